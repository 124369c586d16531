/*
 * Gson-mapped counters for one eFax number: the dialed number and its name, plus unread, abnormal
 * and total counts, all kept as strings.
 */
package fragments.Fax.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FaxCounter implements Serializable {
    @SerializedName("number_dialed_name")
    public String numberDialedName;

    @SerializedName("number_dialed")
    public String numberDialed;

    @SerializedName("unread_counter")
    public String unreadCounter;

    @SerializedName("abnormal_count")
    public String abnormalCount;

    @SerializedName("all_counter")
    public String allCounter;
}
