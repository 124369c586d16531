/*
 * Gson-mapped header of a patient history record, holding identifiers, audit fields with creator
 * and updater names, the unremarkable flag and its message, provider review and overall comments.
 * Fields without @SerializedName map to JSON keys of the same name.
 */
package fragments.AWV.Histories.MedicalHistory.model;

import com.google.gson.annotations.SerializedName;

public class HistoryObject {
    private static final long serialVersionUID = 1L;
    @SerializedName("is_updated")
    public boolean isUpdated;
    public String id,pid,encounter,comments,date,updated,type,created;
    @SerializedName("updated_by")
    public String updatedBy;
    @SerializedName("created_by")
    public String createdBy;
    public boolean unremarkable;
    @SerializedName("unremarkable_message")
    public String unremarkableMessage;
    @SerializedName("reviewed_by_provider")
    public String reviewedByProvider;
    @SerializedName("overall_comments")
    public String overallComments;
    @SerializedName("created_by_name")
    public String createdByName;
    @SerializedName("updated_by_name")
    public String updatedByName;
}
