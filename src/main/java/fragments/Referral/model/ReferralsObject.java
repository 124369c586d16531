/*
 * Holds one referral record parsed from JSON through Gson's @SerializedName keys. It keeps
 * patient, provider, insurance, status and date values mostly as strings, and nests lists of
 * reviews, attachments, ICD and CPT codes, receipts and assigned users. It implements Serializable
 * and Cloneable, and clone() gives a shallow copy. getGrpList() flattens the nested group_info
 * wrapper into a fresh list for callers that only need the assigned groups.
 */
package fragments.Referral.model;

import com.google.gson.annotations.SerializedName;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.ESuperBill.model.CptSearchModel;
import fragments.TaskAndAlert.models.TandAGroupItem;

import java.io.Serializable;
import java.util.ArrayList;

import models.Provider;

import util.utilities.listAdapterUtil.ListUtil;

public class ReferralsObject implements Serializable, Cloneable {

    /**
     * Fixed at 1; changing it makes Java serialization reject instances written with the old
     * value.
     */
    public static final long serialVersionUID = 1L;

    @SerializedName("location_id")
    public String locationId;

    @SerializedName("location_name")
    public String locationName;

    @SerializedName("referring_by_id")
    public String referringById;

    @SerializedName("referring_by_name")
    public String referringByName;

    @SerializedName("referral_provider_speciality")
    public String providerSpecialty;

    @SerializedName("referral_provider_speciality_title")
    public String providerSpecialtyTitle;

    public String reason;

    @SerializedName("comments")
    public String clinicalNotes;

    @SerializedName("clinical_notes")
    public String comments;

    @SerializedName("urgency")
    public String urgency;

    @SerializedName("status")
    public String status;

    @SerializedName("patient_insurance_id")
    public String patientInsuranceId;

    @SerializedName("patient_insurance_name")
    public String patientInsuranceName;

    @SerializedName("patient_name")
    public String patientName;

    @SerializedName("created_by")
    public String createdBy;

    @SerializedName("to_date")
    public String toDate;

    public String id;

    @SerializedName("referral_no")
    public String referralNo;

    /**
     * Boxed Boolean, so it stays null when the key is absent rather than defaulting to false.
     */
    @SerializedName("is_active")
    public Boolean isActive;

    @SerializedName("is_internal")
    public String is_internal;

    @SerializedName("referral_type")
    public String referralType;

    public String fee;

    public String amount;

    @SerializedName("created")
    public String created;

    @SerializedName("updated_by")
    public String updatedBy;

    @SerializedName("updated_by_name")
    public String updatedByName;

    @SerializedName("referring_to_id")
    public String referringToId;

    @SerializedName("referring_to_name")
    public String referringToName;

    @SerializedName("pid")
    public String pid;

    @SerializedName("other_status")
    public String otherStatus;

    /**
     * Primitive int, so a missing key leaves it at 0, while visitsAllowed is kept as a string.
     */
    @SerializedName("visits_used")
    public int visitsUsed;

    @SerializedName("visits_allowed")
    public String visitsAllowed;

    @SerializedName("practice_id")
    public String practiceId;

    @SerializedName("from_date")
    public String fromDate;

    @SerializedName("updated")
    public String updated;

    @SerializedName("status_title")
    public String statusTitle;

    @SerializedName("receipt_title")
    public String receiptTitle;

    @SerializedName("urgency_title")
    public String urgencyTitle;

    @SerializedName("referring_to_phone")
    public String providerPhone;

    @SerializedName("referring_to_fax")
    public String providerFax;

    @SerializedName("assigned_to")
    public String assignedToId;

    @SerializedName("provider_auth_no")
    public String providerAuthNo;

    @SerializedName("referral_status")
    public String refStatus;

    @SerializedName("referral_status_title")
    public String refStatusTitle;

    @SerializedName("device_type")
    public String deviceType;

    /**
     * Like the other list fields, this stays null when its key is absent from the JSON rather than
     * becoming an empty list.
     */
    @SerializedName("reviews")
    public ArrayList<ReferralModel.Reviews> reviews;

    @SerializedName("files")
    public ArrayList<ReferralModel.AttachedFile> attachmentList;

    @SerializedName("associated_icd_codes")
    public ArrayList<IcdCodeSearchModel> associatedIcdCodes;

    @SerializedName("associated_cpt_codes")
    public ArrayList<CptSearchModel> associatedCptCodes;

    @SerializedName("group_info")
    public GroupInfo groupInfo;

    @SerializedName("assigned_to_name")
    public String assignedToName;

    @SerializedName("reconcile_data")
    public ReferralModel.ReconcileData reconcileData;

    @SerializedName("is_summary_of_care_sent")
    public String isSummaryOfCareSent;

    @SerializedName("is_patient_instruction_given")
    public String isPatientInstructionGiven;

    @SerializedName("outgoing_referral_type")
    public String outgoing_referral_type;

    @SerializedName("assigned_to_users")
    public ArrayList<Provider> mAssignToList;

    /**
     * Mapped by its field name; when the JSON carries no "isChecked" key it stays false.
     */
    public boolean isChecked;

    @SerializedName("task_id")
    public String taskID;

    @SerializedName("referred_to_date")
    public String refToDate;

    @SerializedName("receipts")
    public ArrayList<ReferralModel.Receipts> receipts;

    @SerializedName("service_request_group1")
    public String service_request_group1;

    @SerializedName("service_request_group2")
    public String service_request_group2;

    /**
     * Uses Object.clone, so only field references are copied and the copy shares every list and
     * nested object, such as reviews, attachmentList, groupInfo and reconcileData, with the
     * original.
     */
    @Override
    public ReferralsObject clone() {
        try {
            return (ReferralsObject) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot occur while the class implements Cloneable; wrapping keeps clone() free of a
            // checked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Always returns a new non-null list. It is empty when groupInfo is null or ListUtil rejects
     * its list, and otherwise holds the same entries. Adding to or removing from the result leaves
     * groupInfo untouched, though the TandAGroupItem objects themselves are shared.
     */
    public ArrayList<TandAGroupItem> getGrpList() {
        ArrayList<TandAGroupItem> grpList = new ArrayList<>();

        if (groupInfo != null && ListUtil.isValidList(groupInfo.mAssignToGrpList)) {
            grpList.addAll(groupInfo.mAssignToGrpList);
        }

        return grpList;
    }

    /**
     * Matches the nested group_info JSON object, whose group_info_detail array holds the assigned
     * groups.
     */
    public static class GroupInfo {
        @SerializedName("group_info_detail")
        public ArrayList<TandAGroupItem> mAssignToGrpList;
    }

}
