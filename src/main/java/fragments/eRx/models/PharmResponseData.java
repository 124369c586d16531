/*
 * Holds a status String and a date String, which Gson reads from the "date_time" key.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

public class PharmResponseData {

    public String status;

    @SerializedName("date_time")
    public String date;
}
