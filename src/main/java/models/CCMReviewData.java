/*
 * Plain record for one care-plan review entry, filled by Gson from snake_case keys via
 * SerializedName and Serializable for Java serialization. It has no logic and no shared state.
 * Seconds, minutes, points and billing status all arrive as strings, and isCarePlanChanged is the
 * only boolean.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CCMReviewData implements Serializable
{
    public String id;

    public String pid;

    /**
     * total_secs and total_time are both strings; no conversion between them happens here.
     */
    @SerializedName("total_secs")
    public String totalSecs;

    @SerializedName("total_time")
    public String totalTime;

    public String updated;

    @SerializedName("is_billed")
    public String isBilled;

    @SerializedName("bill_month")
    public String billMonth;

    @SerializedName("total_points")
    public String totalPoints;

    @SerializedName("careplan_added")
    public String careplanAdded;

    @SerializedName("support_contact_added")
    public String supportContactAdded;

    @SerializedName("review_minutes")
    public String reviewMinutes;
    
    @SerializedName("contact_minutes")
    public String contactMinutes;

    @SerializedName("discussed_with_support_contact_by")
    public String discussedWithSupportContactBy;

    @SerializedName("discussed_with_support_contact_on")
    public String discussedWithSupportContactOn;

    @SerializedName("careplan_reviewed_by")
    public String careplanReviewedBy;

    @SerializedName("careplan_reviewed_on")
    public String careplanReviewedOn;

    @SerializedName("practice_id")
    public String practiceId;

    /**
     * A primitive boolean, so it reads false whenever no value has been set.
     */
    @SerializedName("is_careplan_changed")
    public boolean isCarePlanChanged;

    @SerializedName("support_contact_remarks")
    public String supportContactRemarks;

    /**
     * Maps to the key SupportPlanBy, which keeps its capitals unlike the other keys.
     */
    @SerializedName("SupportPlanBy")
    public String supportPlanBy;

    @SerializedName("careplan_review_remarks")
    public String careplanReviewRemarks;

    /**
     * Has no SerializedName, so Gson matches the key carePlanBy exactly as the field is spelled.
     */
    public String carePlanBy;
}
