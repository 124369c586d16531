/*
 * One birth-history record, which Gson fills from the history_id, json_data and form_text JSON
 * keys.
 */
package fragments.AWV.Histories.BirthHistory.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BirthHistory implements Serializable {
    @SerializedName("history_id")
    public String histId;

    @SerializedName("json_data")
    public String jsonData;

    @SerializedName("form_text")
    public String formText;
}
