/*
 * Describes one saved complaint record returned by the listing service: its owner, encounter,
 * audit fields and the nested complaint entries, which are parsed into ComplaintDetailModel
 * objects.
 */
package fragments.Complaints.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ComplaintListItem implements Serializable {
    public String comments;
    public String created;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("created_by_name")
    public String createdByName;
    @SerializedName("encounter_id")
    public String encounterId;
    public String id;
    @SerializedName("is_deleted")
    public Boolean isDeleted;
    public String pid;
    @SerializedName("recorded_on")
    public String recordedOn;
    public String updated;
    @SerializedName("updated_by")
    public String updatedBy;
    @SerializedName("chief_complaints")
    public String chiefComplaints;
    @SerializedName("other_complaints")
    public String otherComplaints;
    @SerializedName("complaints")
    public ArrayList<ComplaintDetailModel> complaintsList;

}
