/*
 * One reviewed record from the review-history response. rosFilledData has no default, so it is
 * null when absent, which PatientReviewDataModel checks before use.
 */
package fragments.ReviewOfSystems.ROS.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RosReviewedData {
    public String id;
    public String pid;
    public String encounter;
    public String date;

    @SerializedName("reviewed_items")
    public String reviewedItems;

    @SerializedName("provider_name")
    public String providerName;

    @SerializedName("ros_filled_data")
    public ArrayList<ROSData> rosFilledData;
}
