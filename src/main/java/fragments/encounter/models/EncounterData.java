/*
 * One encounter record mapped from JSON through SerializedName names, and also Serializable and
 * Cloneable. Beyond its fields, it answers access questions from confidentiality and
 * confidentAccess. isValidShare and isValidPreview show an HTML info dialog on
 * MainActivity.sMainInstance and return false when access is refused. Display helpers build the
 * toString text (formatted date plus reason title), the location name, the CPT list and the
 * disclose-to list, each with an empty fallback. isChecked is transient, so serialization skips it
 * and it starts false.
 */
package fragments.encounter.models;

import activities.MainActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Calendar.models.Appointment;

import java.io.Serializable;
import java.util.ArrayList;

import models.Provider;

import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class EncounterData implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public String date;
    public String specialty;
    @SerializedName("encounter_type")
    public String encounterType;
    public String id;
    public String type;
    @SerializedName("encounter_type_title") public String encounterTypeTitle;
    @SerializedName("visit_reason")  public String visitReason;
    @SerializedName("visit_reason_title") public String visitReasonTitle;
    @SerializedName("created_by_name") public String createdByName;
    @SerializedName("appointment_id")public String appointmentId;
    public String template;
    @SerializedName("template_title") public String templateTitle;
    public String encounter;
    public String deleted;
    @SerializedName("can_unsign") public boolean canUnSign;
    @SerializedName("esuper_bill_status") public String eSuperBillStatus;
    @SerializedName("encounter_data_type") public String encounterDataType;
    @SerializedName("provider_name") public String providerName;
    @SerializedName("referring_provider_name") public String referringProviderName;
    @SerializedName("referring_provider_id") public String referringProviderId;
    @SerializedName("specialty_id") public String specialtyId;
    @SerializedName("provider_id") public String providerId;
    @SerializedName("follow_up_text") public String followUpText;
    @SerializedName("encounter_updated_by_name") public String encounterUpdatedByName;
    @SerializedName("encounter_updated") public String encounterUpdated;
    @SerializedName("billing_type") public String billingType;
    @SerializedName("serial_number") public String serialNumber;
    public String pid;
    public String reason;
    @SerializedName("auto_send_note_status")public String autoSendStatus;
    @SerializedName("auto_send_note_method") public String autoSendMethod;
    public String status;
    @SerializedName("encounter_pdf") public String encounterPdf;
    @SerializedName("is_generated_esuper_bill")public boolean isGeneratedEsuperBill;
    public String created;
    @SerializedName("parent_id") public String parentId;
    @SerializedName("responsible_party") public String responsibleParty;
    @SerializedName("signed_on") public String signedOn;
    @SerializedName("enm_codes") public ArrayList<EnmCode> enmCodes;
    @SerializedName("cpt_code") public String cptCode;
    @SerializedName("confidentiality") public String confidentiality;
    @SerializedName("confidentiality_access") public ConfidentAccess confidentAccess;
    @SerializedName("assigned_provider") public Provider assignedProvider;
    @SerializedName("confidentiality_authorized_msg") public String confidentialityAuthorizedMsg;
    @SerializedName("appointment_data") public Appointment appointment;
    @SerializedName("case_id") public String caseId;
    @SerializedName("non_mu") public boolean nonMu;
    @SerializedName("chief_complaint") public String chiefComplaint;
    @SerializedName("location_id") public String locationId;
    @SerializedName("Location") public EncListLocationData location;
    public transient boolean isChecked = false;

    /**
     * A note is open when there is no access block or the block says authorized.
     */
    public boolean isOpenNote() {
        return confidentAccess == null || confidentAccess.authorized;
    }

    /**
     * True when confidentiality matches either value, ignoring case.
     */
    public boolean isPsychEnc() {
        return (
                TextUtils.areTwoStrEqIgnore(confidentiality, "psychiatric")
                ||
                TextUtils.areTwoStrEqIgnore(confidentiality, "psychotherapy")
        );
    }

    public static class ConfidentAccess {
        public boolean authorized;
        @SerializedName("authorized_msg") public String authorizedMsg;
        @SerializedName("discloser_to") public ArrayList<PsycUser> discloseTo;
        @SerializedName("discloser_to_msg") public String shareToMsg;

        public boolean isValidDisClose() {
            return ListUtil.isValidList(discloseTo);
        }
    }

    /**
     * Refuses sharing when an access block exists and either authorization is missing or there are
     * no disclose-to users, showing shareToMsg. Without an access block it returns true.
     */
    public boolean isValidShare() {
        if (
                confidentAccess != null
                        &&
                        (
                                !confidentAccess.authorized
                                        ||
                                        !confidentAccess.isValidDisClose()
                        )
        ) {
            DialogUtil.showInfoHtmlDialog(
                    MainActivity.sMainInstance,
                    DialogUtil.CONFIRM,
                    confidentAccess.shareToMsg,
                    null
            );
            return false;
        }
        return true;
    }

    /**
     * isOpenNote already covers a null confidentAccess, so the dialog is reached only when the
     * block exists and is not authorized; it then shows authorizedMsg.
     */
    public boolean isValidPreview() {
        if (isOpenNote() || confidentAccess.authorized) {
            return true;
        }
        DialogUtil.showInfoHtmlDialog(
                MainActivity.sMainInstance,
                DialogUtil.CONFIRM,
                confidentAccess.authorizedMsg,
                null
        );
        return false;
    }

    /**
     * Returns the location name when it passes isTextValid, and "" when the location or its name
     * is missing.
     */
    public String getLocationString(){
        return (
                location == null) ?
                        "" :
                        (
                                TextUtils.isTextValid(location.name)
                        )
                                ? location.name : "";
    }

    /**
     * Reformats date from "yyyy-MM-dd HH:mm:ss" to "MM/dd/yyyy HH:mm", then appends a space and
     * visitReasonTitle.
     */
    @Override
    public String toString() {
        return DateTimeUtil.getFormattedDate(
                "yyyy-MM-dd HH:mm:ss",
                "MM/dd/yyyy HH:mm",
                TextUtils.getValidText(date)) +" "+ TextUtils.getValidText(visitReasonTitle);
    }

    /**
     * Object.clone copies fields one by one, so lists and nested objects such as confidentAccess
     * are shared between the clone and the original.
     */
    @Override
    public EncounterData clone() {
        try {
            // call clone in Object.
            return (EncounterData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public static class PsycUser {
        public String id;
        public String name;
        public String email;
        public String fax;
        public String sex;

        @Override
        public String toString() {
            return name;
        }
    }

    public static class EnmCode {
        public String id;
        public String cpt_code;
        public String short_desc;
    }

    /**
     * Joins each code's cpt_code with spaces through ListUtil, or returns "" when there are no
     * codes.
     */
    public String getCptList(){
        return ListUtil.isValidList(enmCodes) ?
                ListUtil.getListByKeyWithSpace(enmCodes,"cpt_code") : "";
    }

    /**
     * Never returns null: gives a fresh empty list when the data is missing, otherwise the stored
     * list itself rather than a copy.
     */
    public ArrayList<PsycUser> getDisCloserList(){
        return (
                confidentAccess == null
                        ||
                        !ListUtil.isValidList(confidentAccess.discloseTo)
        ) ?
                new ArrayList<>(0) : confidentAccess.discloseTo;
    }

    /**
     * Uses the message inside confidentAccess whenever that block exists, even if that message is
     * null; otherwise returns the top-level confidentialityAuthorizedMsg.
     */
    public String getAuthMsg(){
        return confidentAccess != null ? confidentAccess.authorizedMsg : confidentialityAuthorizedMsg;
    }
}
