/*
 * Gson-mapped record of one eFax with its dialed number, status, OCR results, linked appointments
 * and tasks, and its archive, delete and read markers, most of them kept as strings. A few helpers
 * read those strings as flags. clone produces a copy of the record, and equals treats two records
 * as the same fax when their ids match.
 */
package fragments.Fax.models;

import com.google.gson.annotations.SerializedName;

import fragments.Calendar.models.Appointment;
import fragments.TaskAndAlert.models.TaskAndAlertModel;

import java.io.Serializable;
import java.util.ArrayList;

import models.BaseModel;
import models.Patient;
import models.Provider;

import util.utilities.TextUtils;

public class FaxData extends BaseModel implements Serializable, Cloneable {
        public String id;

    public String file_type;

    public String fax_name;

    public String file_name;

    public String number_dialed;

        @SerializedName("group_id")
    public String groupId;

        @SerializedName("user_name")
    public String userName;

        @SerializedName("request_date")
    public String requestDate;

        @SerializedName("linked_appointments")
    public ArrayList<Appointment> appointments;

        @SerializedName("linked_tasks")
    public ArrayList<TaskAndAlertModel> linkedTasks;

        @SerializedName("review_tasks")
    public ArrayList<TaskAndAlertModel> reviewTasks;

        @SerializedName("is_appointment_linked")
    public boolean isAppointmentLinked;

        /**
         * Flag-like values such as this one are strings; only isAppointmentLinked and
         * replyToShouldBeEmpty are real booleans.
         */
        @SerializedName("is_abnormal")
    public String isAbnormal;

        /**
         * Read by isFaxPrivate.
         */
        @SerializedName("is_shared")
    public String isShared;

        /**
         * Read by isResponded through TextUtils.getBoolFromStr.
         */
        @SerializedName("replied_to_this_fax")
    public String repliedToThisFax;

        @SerializedName("linked_pages_info")
    public ArrayList<LinkedPagesInfo> linkedPagesInfo;

    public String user_id;

        @SerializedName("ocr_user_formatted")
    public String ocrUserFormatted;

        @SerializedName("ocr_patient_formatted")
    public String ocrPatientFormatted;

        @SerializedName("ocr_patient")
    public Patient patientOCR;

        @SerializedName("ocr_user")
    public Provider providerOCR;

        @SerializedName("is_review_required")
    public String isReviewRequired;

        /**
         * isValidFaxInfoData checks only that this is non-null.
         */
        @SerializedName("fax_info")
    public FaxInfoData faxInfo;

        @SerializedName("sending_failed_msg")
    public String sendingFailedMsg;

        @SerializedName("is_task_linked")
    public String isTaskLinked;

        @SerializedName("scheduled_reminder")
    public ScheduledReminder scheduledReminder;

        @SerializedName("deleted_on")
    public String deletedOn;

        @SerializedName("forwarded_this_fax")
    public String forwardedThisFax;

        @SerializedName("is_deleted")
    public String isDeleted;

        @SerializedName("is_single_record")
    public String isSingleRecord;

        @SerializedName("is_archive")
    public String isArchive;

    public String created;

    public String updated;

        @SerializedName("is_read")
    public String isRead;

        @SerializedName("deleted_by_user")
    public String deletedByUser;

        @SerializedName("archived_by_user")
    public String archivedByUser;

        @SerializedName("archived_on")
    public String archivedOn;

        @SerializedName("reply_to_should_be_empty")
    public boolean replyToShouldBeEmpty;

    public String CSID;

        @SerializedName("ocr_label")
    public String ocrLabel;

        @SerializedName("ocr_location_formatted")
    public String ocrLocFormatted;

        @SerializedName("fax_status")
    public String faxStatus;

        @SerializedName("number_dialed_name")
    public String numberDialedName;

        @SerializedName("page_count")
    public String pageCount;

        @SerializedName("patient_name")
    public String patientName;

    public String date_received;

    public String uuid;

        @SerializedName("request_type")
    public String requestType;

        @SerializedName("group_parent_record")
    public String groupParentRecord;

        @SerializedName("account_id")
    public String accountId;

        @SerializedName("rejected_flag")
    public String rejectedFlag;


    /**
     * Private only when isShared is non-null, passes TextUtils.isValidValues and equals "false" in
     * any letter case; null or any other value counts as shared.
     */
    public boolean isFaxPrivate() {
        return isShared != null && TextUtils.isValidValues(isShared) && isShared.equalsIgnoreCase("false");
    }

    public boolean isResponded(){
        return TextUtils.getBoolFromStr(repliedToThisFax);
    }

    public boolean isValidFaxInfoData() {
        return faxInfo != null;
    }

    /**
     * Delegates to the superclass clone and casts the result; the checked
     * CloneNotSupportedException is rethrown unchecked. This method itself makes no copies of the
     * lists or nested objects.
     */
    @Override
    public FaxData clone()  {
        try {
            return (FaxData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Identity rests on id alone, compared with TextUtils.areTwoStringEqual, so list lookups such
     * as contains and remove match a fax with the same id even when other fields differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof FaxData))
            return false;
        // Two faxes are the same when their ids match
        FaxData test = (FaxData) obj;
        return TextUtils.areTwoStringEqual(id, test.id);
    }


}
