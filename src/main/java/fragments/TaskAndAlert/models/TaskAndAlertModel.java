/*
 * Gson-mapped task record with assignees, groups, patients, an optional attachment and optional
 * entity data. Identity is by id: equals compares ids through TextUtils and hashCode hashes the
 * same id. List contains checks and hashed collections therefore treat two records with one id as
 * the same task. Validity helpers guard the lists and entityData before use, and getUuid chooses
 * which uuid identifies the attached item.
 */
package fragments.TaskAndAlert.models;

import com.google.gson.annotations.SerializedName;

import fragments.TaskAndAlert.TaskAndAlertUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import models.Patient;
import models.Provider;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class TaskAndAlertModel implements Serializable, Cloneable {
    public String id;
    public String type;

    @SerializedName(value = "type_title")
    public String typeTitle;

    @SerializedName(value = "efax_id")
    public String eFaxId;

    @SerializedName(value = "entity_id")
    public String entityId;
    
    @SerializedName(value = "entity_data")
    public TaskEntityData entityData;


    /**
     * Starts at 0, and a response without red_flag leaves that value.
     */
    @SerializedName(value = "red_flag")
    public int redFlag = 0;

    public String priority;
    public String status;
    public String description;
    public String title;

    @SerializedName(value = "reply_to_fax")
    public String replyToFax;

    @SerializedName(value = "start_on")
    public String startOn;

    @SerializedName(value = "due_time")
    public String dueTime;

    @SerializedName(value = "created_by")
    public String createdBy;

    @SerializedName(value = "updated_by")
    public String updatedBy;

    @SerializedName(value = "updated_by_name")
    public String updatedByName;

    @SerializedName(value = "created_by_name")
    public String createdByName;

    @SerializedName(value = "assigned_to")
    public ArrayList<Provider> assignToList;

    @SerializedName(value = "status_title")
    public String statusTitle;

    @SerializedName(value = "priority_title")
    public String priorityTitle;

    public ArrayList<Patient> patients;
    public String created;
    public String updated;
    public ArrayList<TandAGroupItem> groups;
    public String comments;

    @SerializedName(value = "location_id")
    public String locationId;

    @SerializedName(value = "group_id")
    public String groupId;

    @SerializedName(value = "attachment_data")
    public AttachmentDataModel attachmentData;

    @SerializedName(value = "audio_uuid")
    public String audioUuid;

    @SerializedName(value = "document_uuid")
    public String documentUuid;

    @SerializedName(value = "rejected_flag")
    public String rejectedFlag;

    @SerializedName(value = "task_id")
    public String taskId;

    @SerializedName(value = "auto_complete_all")
    public String autoCompleteAll;

    /**
     * A shallow copy: assignToList, patients, groups, attachmentData and entityData are shared
     * with the original, so changing their contents shows in both.
     */
    @Override
    public TaskAndAlertModel clone() {
        try {
            return (TaskAndAlertModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Any two records with equal id strings are equal, whatever their other fields.
     * areTwoStringEqual decides how null ids compare.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TaskAndAlertModel)) return false;
        TaskAndAlertModel that = (TaskAndAlertModel) obj;
        return TextUtils.areTwoStringEqual(this.id, that.id);
    }

    /**
     * Hashes only id so that equal records hash alike. A null id still gives a fixed hash, 31.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public boolean isValidPatients() {
        return ListUtil.isValidArrayList(patients);
    }

    public boolean isValidAssignTo() {
        return ListUtil.isValidArrayList(assignToList);
    }

    public boolean isValidGroups() {
        return ListUtil.isValidArrayList(groups);
    }

    public boolean isValidEntityData() {
        return entityData != null;
    }

    public boolean isReviewDocument() {
        return TaskAndAlertUtil.isItemReviewDocument(this);
    }

    /**
     * entityData takes precedence: when it is present, its uuid is returned even if that uuid is
     * null; otherwise documentUuid is returned. Example: documentUuid "a" with entityData holding
     * uuid "b" gives "b".
     */
    public String getUuid() {
        String uuid = documentUuid;

        if (isValidEntityData())
            uuid = entityData.uuid;
        return uuid;
    }
}
