/*
 * Holds one dose entry parsed by Gson: a criteria key plus start and end dates, all kept as raw
 * strings.
 */
package util.utilities.frequency.models;

import com.google.gson.annotations.SerializedName;

public class DoseItemModel {
    @SerializedName("dose_criteria")
    public String doseCriteria;
    @SerializedName("dose_start_date")
    public String doseStartDate;
    @SerializedName("dose_end_date")
    public String doseEndDate;
}
