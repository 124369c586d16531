/*
 * Holds the filter values for searching complaints: the same attributes as ComplaintDetailModel,
 * under the same JSON keys, plus a date range. Unlike ComplaintDetailModel, it is not
 * Serializable.
 */
package fragments.Complaints.models;

import com.google.gson.annotations.SerializedName;

public class ComplaintSearchData {
    @SerializedName("aggravated_by")
    public String aggravatedBy;
    @SerializedName("associated_with")
    public String associatedWith;
    @SerializedName("body_location")
    public String bodyLocation;
    @SerializedName("case_type")
    public String caseType;
    public String character;
    @SerializedName("chief_complaint")
    public String chiefComplaint;
    public String comments;
    public String complaint;
    @SerializedName("complaint_id")
    public String complaintId;
    public String context;
    public String created;
    @SerializedName("created_by")
    public String createdBy;
    public String duration;
    @SerializedName("duration_value")
    public String durationValue;
    public String frequency;
    public String onset;
    @SerializedName("precipitated_by")
    public String precipitatedBy;
    @SerializedName("previous_history")
    public String previousHistory;
    public String quality;
    public String radiation;
    @SerializedName("relieved_by")
    public String relievedBy;
    public String severity;
    public String updated;
    @SerializedName("updated_by")
    public String updatedBy;

    public String fromDate;
    public String toDate;
}
