/*
 * Gson-mapped frequency record that keeps its interval, cutoff and type values as strings, plus
 * the dose entries read from the "doses" key.
 */
package util.utilities.frequency.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FrequencyDataModel {
    @SerializedName("interval_value")
    public String intervalValue;
    public String cutoff;
    public String interval;
    public String type;
    @SerializedName("cutoff_value")
    public String cutoffValue;
    @SerializedName("doses")
    public ArrayList<DoseItemModel> doseList;
}
