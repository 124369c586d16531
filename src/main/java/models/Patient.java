/*
 * Holds one patient record as Gson parses it from server JSON. @SerializedName maps snake_case or
 * capitalised keys onto fields, and unannotated fields are matched by their own names. Several
 * facts arrive under more than one key: gender under "sex" and "Gender", birth date under "dob"
 * and "DateOfBirth", and phones under several keys. The getters choose between these in a fixed
 * order and pass the result through TextUtils helpers. Status checks for CCM, RPM, pregnancy and
 * inactivation read string or int flags, and clone makes a shallow field-by-field copy.
 */
package models;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import fragments.CCM.support.model.SupportListModel;
import fragments.encounter.models.EncounterData;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;

public class Patient implements Serializable, Cloneable
{

    /**
     * A pinned serialVersionUID keeps Java-serialized Patient objects readable while the field
     * layout stays compatible; changing it makes earlier serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    public Provider doctor;
    @SerializedName("admission_type")
    public String admissionType;
    @SerializedName("admission_location_type")
    public String admissionLocType;
    /**
     * Filled from the "sex" key. getGender prefers it over genderNew, and isFemale reads only this
     * field.
     */
    @SerializedName("sex")
    public String gender;
    public Measurements measurements;
    @SerializedName("patient_portal_account")
    public Boolean patientPortalAccount;
    public String state;
    @SerializedName("awv_wizard_status")
    public String awvWizardStatus;
    @SerializedName("in_careteam")
    public String inCareTeam;
    @SerializedName("inactive_comments")
    public String inactiveComments;
    public String city;
    @SerializedName("pediatric_development_history")
    public String pediatricDevHist;

    /**
     * Filled from the capitalised "Gender" key and used by getGender only when the "sex" value
     * fails TextUtils.isTextValid.
     */
    @SerializedName("Gender")
    public String genderNew;

    /**
     * Second source for the birth date; getPatientDoB reads it only when dob fails
     * TextUtils.isTextValid.
     */
    @SerializedName("DateOfBirth")
    public String dateOfBirth;

    @SerializedName("PrimaryPhone")
    public String primPhone;

    @SerializedName("ZipCode")
    public String zipCode;

    @SerializedName("remind_later")
    public String remindLater;

    @SerializedName("id")
    public String userId;

    @SerializedName("active_portal")
    public Boolean activePortal;

    @SerializedName("age_weeks")
    public String ageWeeks;

    @SerializedName("age_days")
    public String ageDays;

    @SerializedName("external_id")
    public String externalId;

    @SerializedName("case_id")
    public String caseID;

    @SerializedName("started_at")
    public String startedAt;

    @SerializedName("encounter_date")
    public String encounterDate;

    @SerializedName("enable_inpatient")
    public String enableInPatient;

    @SerializedName("enable_inpatient_date")
    public String enableInPatientDate;

    @SerializedName("username")
    public String userName;

    @SerializedName("pcc_org_uuid")
    public String pccOrgUUID;

    @SerializedName("pcc_fac_id")
    public String pccFacId;

    @SerializedName("total_time")
    public String totalTime;

    @SerializedName("is_hospice")
    public String isHospice;

    @SerializedName("log_sec")
    public String logSeconds;

    @SerializedName("last_login")
    public String lastLogin;

    @SerializedName("patient_email")
    public String patEmail;

    /**
     * Primitive boolean, so it stays false when the key is missing or null.
     */
    @SerializedName("is_attending")
    public boolean isAttending;

    @SerializedName("is_pan_patient")
    public String isPanPat;

    @SerializedName("is_aco_patient")
    public String isAcoPat;

    @SerializedName("is_billed")
    public String isBilled;

    @SerializedName("self_pay")
    public String selfPay;

    //Inactivate Patient Keys
    @SerializedName("is_active")
    public boolean isActive;

    /**
     * Primitive boolean, so it stays false when "alert_on_scheduler" is absent.
     */
    @SerializedName("alert_on_scheduler")
    public boolean alertOnScheduler;

    @SerializedName("inactivate_datetime")
    public String inactivateDatetime;

    @SerializedName("patient_alert_count")
    public String PatAlertCount;
    /**
     * Counted as pregnant by isPatPregnant when it equals 1; isPatientPreg ignores it.
     */
    @SerializedName("is_pregnant")
    public int isPregnant;

    /**
     * Has no annotation, so Gson fills it only from a JSON key spelled "isSelected"; otherwise it
     * stays false.
     */
    public boolean isSelected;

    /**
     * Read by both isPatientPreg and isPatPregnant, where only the value 1 counts as pregnant.
     */
    @SerializedName("is_patient_preg")
    public int isPatPreg;

    @SerializedName("awv_status")
    public String awvStatus;

    @SerializedName("awv_initial_date")
    public String awvInitialDate;

    @SerializedName("awv_subsequent_date")
    public String awvSubsequentDate;

    @SerializedName("awv_welcome_date")
    public String awvWelcomeDate;

    @SerializedName("ss")
    public String ssn;

    public String file;

    public String uuid;

    public String address;

    @SerializedName("marital_status_title")
    public String maritalStatus;

    public String mothersname;

    public String mrn;

    public String age;

    public String fax;

    public String phone;

    @SerializedName("deceased_date")
    public String deceasedDate;

    @SerializedName("deceased_reason")
    public String deceasedReason;

    /**
     * getPatientDoB checks this field first.
     */
    public String dob;

    public String DOB;

    public String email;

    public String pan;

    public String name;

    @SerializedName("occupation_id")
    public String occupationId;

    @SerializedName("education_id")
    public String educationId;

    @SerializedName("postal_code")
    public String postalCode;

    public String edd;

    public String street;

    public String street2;

    @SerializedName("provider_name")
    public String providerName;

    public String mimeType;

    public String fname;

    public String mname;

    public String lname;

    @SerializedName("pharmacy_id")
    public String pharmacyId;

    public String password;

    @SerializedName("is_careplan_changed")
    public boolean isCarePlanChanged;

    @SerializedName("days_left")
    public String daysLeft;

    @SerializedName("patient_admission_discharge")
    public String patAdmissionDisCharge;

    @SerializedName("pcc_import")
    public String pccImport;

    public String chief_complaint;

    @SerializedName("phone_home")
    public String phoneHome;

    @SerializedName("phone_home_ext")
    public String phoneHomeExt;

    @SerializedName("phoneContact")
    public String phoneContact;

    @SerializedName("phone_cell")
    public String phoneCell;

    @SerializedName("phone_biz")
    public String phoneBiz;

    @SerializedName("phone_biz_ext")
    public String phoneBizExt;

    @SerializedName("phone_work")
    public String phoneWork;
    @SerializedName("patient_location")
    public String patientLocation;

    @SerializedName("patient_location_id")
    public String patientLocationId;

    public String notes;

    public String notifications;

    public String encounter_type;

    /**
     * Parsed from the "nurse" key as a list of AttendingNurseDoctor entries.
     */
    @SerializedName("nurse")
    public ArrayList<AttendingNurseDoctor> primaryNurseList ;

    public AttendingNurseDoctor provider;

    public SupportListModel.Contact poa;

    /**
     * Typed Object because "patient_group_color" may hold either a plain string or a JSON object.
     * For Object fields Gson produces a String or a LinkedTreeMap, and getGrpClr and isGrpClrObj
     * branch on that.
     */
    @SerializedName("patient_group_color")
    public Object patGrpClr;

    @SerializedName("patient_group_color_id")
    public String patGrpClrId;

    @SerializedName("note_count")
    public String noteCount;

    @SerializedName("awv_in_progress")
    public boolean awvInProgress;

    public String pid;

    /**
     * Starts as "". Gson builds Patient through its no-arg constructor, so this default survives
     * when the key is absent. An explicit JSON null still overwrites it with null.
     */
    @SerializedName("encounter_id")
    public String awvEncounterId = "";

    @SerializedName("last_awv_encounter_id")
    public String lastAWEncounterId = "";

    @SerializedName("last_awv_case_id")
    public String lastAwvCaseId = "";

    @SerializedName("last_ccm_case_id")
    public String lastCcmCaseId;

    @SerializedName("last_rpm_case_id")
    public String lastRpmCaseId;

    @SerializedName("is_ccm_medicare")
    public String isCCMMedicare;

    @SerializedName("humanapi_token")
    public String humanApiToken;

    @SerializedName("last_ccm_encounter_id")
    public String lastCcmEncounterId;

    @SerializedName("last_rpm_encounter_id")
    public String lastRpmEncounterId;

    @SerializedName("is_homehealth")
    public String isHomeHealth;

    @SerializedName("progress_note_count")
    public int progressNoteCount;

    @SerializedName("location_name")
    public String locationName;

    @SerializedName("ccm_status")
    public String ccmStatus;

    @SerializedName("dosespot_id")
    public String dosespotId;

    @SerializedName("patient_name")
    public String patName;

    @SerializedName("jid")
    public String patientjid;

    public int primary_flag;

    @SerializedName("tcm_start_date")
    public String tcmStartDate;

    @SerializedName("ccm_resume_date")
    public String ccmResumeDate;

    @SerializedName("user_id")
    public String patientUserId;


    @SerializedName("referring_id")
    public String referringId;

    @SerializedName("referring_name")
    public String referringName;

    @SerializedName("default_location")
    public String defaultLocation;

    @SerializedName("default_location_name")
    public String defaultLocationName;

    @SerializedName("ccm_consent")
    public String ccmConsent;

    @SerializedName("ccm_consent_reason")
    public String ccmConsentReason;

    @SerializedName("ccm_consent_comments")
    public String ccmConsentComments;

    @SerializedName("patient_eligibility_status")
    public String eligibilityStatus;

    @SerializedName("rpm_encounter")
    public String rpmEncounter;

    @SerializedName("ccm_careplan_status")
    public String ccmCareplanStatus;

    @SerializedName("medicare_id")
    public String medicareId;

    @SerializedName("ds_patient_id")
    public String dsPatId;

    @SerializedName("suffix")
    public String suffix;

    @SerializedName("rpm_started_at")
    public String rpmStartedAt;

    @SerializedName("is_homeless_status")
    public String isHomeLessStatus;

    @SerializedName("rpm_status")
    public String rpmStatus;

    /**
     * Private, like invitedEmail and inviteId, and read only through getters that pass the value
     * through TextUtils.getValidText.
     */
    @SerializedName("invited_phone")
    private String invitedPhone;

    @SerializedName("invited_email")
    private String invitedEmail;

    @SerializedName("medication_encounter_id")
    public String medicationEncounterId;

    @SerializedName("medicare_enrollment_date")
    public String medicareEnrollmentDate;

    @SerializedName("invite_id")
    private String inviteId;

    @SerializedName("full_name")
    public String fullName;

    @SerializedName("country_code")
    public String country_code;

    /**
     * Read through getInactiveReasonNew, which isValidInActiveReason uses to decide whether a
     * reason exists.
     */
    @SerializedName("inactive_reason")
    private String inactiveReason;

    @SerializedName("disable_inpatient_reason")
    private String disableInPatientReason;

    @SerializedName("caregiver_info")
    public ArrayList<CareGiver> careGiverList;

    /**
     * The most recent encounter, nested under "latest_encounter" and parsed as EncounterData.
     */
    @SerializedName("latest_encounter")
    public EncounterData latestEncounter;

    public String getDisableInPatientReason() {
        return disableInPatientReason;
    }

    public void setDisableInPatientReason(String disableInPatientReason) {
        this.disableInPatientReason = disableInPatientReason;
    }

    public String getInactiveReason() {
        return inactiveReason;
    }

    public void setInactiveReason(String inactiveReason) {
        this.inactiveReason = inactiveReason;
    }

    /**
     * Returns false for an active patient unless patAdmissionDisCharge passes
     * TextUtils.isValueOne. In every other case the result is whether the normalised inactive
     * reason is non-empty. Example: isActive false with inactiveReason "Moved" gives true;
     * isActive true with no admission/discharge flag gives false whatever the reason.
     */
    public boolean isValidInActiveReason() {
        if (isActive && !TextUtils.isValueOne(patAdmissionDisCharge)) {
            return false;
        }
        return !getInactiveReasonNew().isEmpty();
    }

    public String getInactiveReasonNew() {
        return TextUtils.getValidText(inactiveReason);
    }

    public String getInvitedEmail() {
        return TextUtils.getValidText(invitedEmail);
    }

    public String getInvitedPhone() {
        return TextUtils.getValidText(invitedPhone);
    }

    public String getInviteId() {
        return TextUtils.getValidText(inviteId);
    }

    /**
     * Object.clone copies each field by value. Strings are immutable, but doctor, measurements,
     * provider, poa, the lists and latestEncounter end up as the same objects in both copies, so
     * adding to a list in the clone also changes the original. The catch only rewraps the checked
     * exception, because the class implements Cloneable.
     */
    @Override
    public Patient clone() {
        try {
            return (Patient) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e); // Can never happen, since we're cloneable
        }
    }

    /**
     * Uses the "sex" value when TextUtils.isTextValid accepts it, else the "Gender" value; both
     * branches go through getValidText.
     */
    public String getGender() {
        if (TextUtils.isTextValid(gender)) {
            return TextUtils.getValidText(gender);
        } else {
            return TextUtils.getValidText(genderNew);
        }
    }

    /**
     * Builds a suffix such as " (3)" from noteCount "3", but only while
     * PatientUtil.isFromPatNote() is true; otherwise it returns "". noteCount is concatenated as
     * stored.
     */
    public String getPatNoteCount() {
        if (PatientUtil.isFromPatNote())
            return " (" + noteCount + ")";
        return "";
    }

    /**
     * Does not read the name field that setName writes; the result comes from getPatientFullName,
     * so it depends on fullName, fname and lname.
     */
    public String getName() {
        return getPatientFullName();
    }

    public void setName(String str) {
        name = TextUtils.getValidText(str);
    }

    public String getFname() {
        return TextUtils.getValidText(fname);
    }

    public void setFname(String str) {
        fname = TextUtils.getValidText(str);
    }

    public String getLname() {
        return TextUtils.getValidText(lname);
    }

    public void setLname(String str) {
        lname = TextUtils.getValidText(str);
    }

    /**
     * Non-empty only when TextUtils.getBoolFromStr reads isPanPat as true. It then returns pan,
     * unless pan is a zero string or fails isTextValid, in which case it returns the literal
     * "Patient".
     */
    public String getPan() {
        if (TextUtils.getBoolFromStr(isPanPat)) {
            if (!TextUtils.isStringZero(pan) && TextUtils.isTextValid(pan)) {
                return pan;
            } else {
                return "Patient";
            }
        } else
            return "";
    }

    /**
     * One reading with a main value and unit, plus an optional second value and unit from
     * "sub_val" and "sub_unit", and its time from "datetime".
     */
    public static class Vital {
        public String id;
        @SerializedName("sub_val")
        public String subValue;
        public String value;
        public String unit;
        @SerializedName("sub_unit")
        public String subUnit;
        @SerializedName("datetime")
        public String dateTime;

    }

    /**
     * A non-static inner class, so each instance holds a reference to an enclosing Patient; code
     * outside Gson must create it as patient.new Measurements().
     */
    public class Measurements {

        public Vital weight;
        public Vital height;

    }

    /**
     * Example: with no valid fullName, fname "Ann" and lname "Lee" give "Ann Lee". A valid
     * fullName wins even when fname and lname are also set.
     */
    public String getPatientFullName() {
        //Returns full name if available else returns fname and lname when fullName is null.
        return (TextUtils.isTextValid(fullName) ? TextUtils.getValidText(fullName) : TextUtils.getValidText(getFname()) + " " + TextUtils.getValidText(getLname()));
    }

    public String getPatientFNameLName() {
        return getName();
    }

    /**
     * Checks fullName, then calls getName, which checks fullName again before joining fname and
     * lname. The outcome therefore matches getPatientFullName, with one more getValidText pass.
     */
    public String getPatientName() {
        return TextUtils.getValidText((TextUtils.isTextValid(fullName) ? fullName : getName()));
    }

    /**
     * Prefers dob over dateOfBirth; getPatientAgeInDays and getPatDetailsInOneLine both depend on
     * this choice.
     */
    public String getPatientDoB() {
        return TextUtils.isTextValid(dob) ? TextUtils.getValidText(dob) : TextUtils.getValidText(dateOfBirth);
    }


    /**
     * DateTimeUtil.getDays works from whichever birth-date string getPatientDoB picked.
     */
    public String getPatientAgeInDays() {
        return DateTimeUtil.getDays(getPatientDoB());
    }


    /**
     * Tries home, then cell, then the "PrimaryPhone" value. getPhoneNumber uses a different order
     * (cell, home, business), so the two can return different numbers for the same patient.
     */
    public String getPatientPhone() {
        return (TextUtils.isTextValid(phoneHome) ? TextUtils.getValidText(phoneHome) : (TextUtils.isTextValid(phoneCell) ? TextUtils.getValidText(phoneCell) : TextUtils.getValidText(primPhone)));
    }

    public String getLastCcmEncounterId() {
        return TextUtils.getValidText(lastCcmEncounterId);
    }

    public String getLastCcmCaseId() {
        return TextUtils.getValidText(lastCcmCaseId);
    }

    public String getLastRpmCaseId() {
        return TextUtils.getValidText(lastRpmCaseId);
    }

    public String getLastAWEncounterId() {
        return TextUtils.getValidText(lastAWEncounterId);
    }

    public String getLastAwvCaseId() {
        return TextUtils.getValidText(lastAwvCaseId);
    }

    public String getRpmEncounterId() {
        return TextUtils.getValidText(rpmEncounter);
    }

    /**
     * The isTextValid check runs first, so equalsIgnoreCase is never called on a null rpmStatus.
     * Any casing of "active" counts.
     */
    public boolean isRPMActive() {
        return TextUtils.isTextValid(rpmStatus) && rpmStatus.equalsIgnoreCase("active");
    }

    public boolean isCcmMedicare() {
        return TextUtils.isTextValid(isCCMMedicare) && TextUtils.isValueOne(isCCMMedicare);
    }

    /**
     * Compares ccmStatus with the CCMUtils.CCMStatus ACTIVE and PAUSED constants, ignoring case; a
     * status that fails isTextValid gives false.
     */
    public boolean isCCMActiveOrPaused() {
        return TextUtils.isTextValid(ccmStatus) && (ccmStatus.equalsIgnoreCase(CCMUtils.CCMStatus.ACTIVE) || ccmStatus.equalsIgnoreCase(CCMUtils.CCMStatus.PAUSED));
    }

    /**
     * True only for the INACTIVE constant. A missing status is neither inactive here nor
     * active/paused in isCCMActiveOrPaused.
     */
    public boolean isCCMInActive() {
        return TextUtils.isTextValid(ccmStatus) && ccmStatus.equalsIgnoreCase(CCMUtils.CCMStatus.INACTIVE);
    }

    /**
     * Static and Serializable because Patient holds these objects in provider and in
     * primaryNurseList, and Java serialization of a Patient must also write them.
     */
    public static class AttendingNurseDoctor implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String specialty;
        @SerializedName("user_name")
        public String userName;

        public AttendingNurseDoctor() {
        }

        /**
         * The userId argument fills id, and name fills userName, which maps to the "user_name"
         * key.
         */
        public AttendingNurseDoctor(String userId, String name, String specialty) {
            id = userId;
            userName = name;
            this.specialty = specialty;
        }
    }

    public String getPid() {
        return TextUtils.getValidText(pid);
    }

    /**
     * Reads only the "sex" field, not genderNew, and looks for an f in either case anywhere in it:
     * "F" and "female" give true, while "M" and "Male" give false.
     */
    public boolean isFemale() {
        return TextUtils.isTextValid(gender) && (gender.contains("f") || gender.contains("F"));
    }

    /**
     * Checks only "is_patient_preg"; isPatPregnant also accepts "is_pregnant".
     */
    public boolean isPatientPreg() {
        return isPatPreg == 1;
    }

    /**
     * Returns defaultLocation when it is non-null and not a zero string per isStringZero.
     * Otherwise it returns patientLocationId, which may itself be null. Example: defaultLocation
     * "0" yields patientLocationId.
     */
    public String getLocId() {
        return !(TextUtils.isStringZero(defaultLocation)) && defaultLocation != null ? defaultLocation : patientLocationId;

    }

    /**
     * Returns the raw stored value without getValidText, and "" when none of cell, home or
     * business passes isTextValid.
     */
    public String getPhoneNumber() {
        return TextUtils.isTextValid(phoneCell) ? phoneCell : TextUtils.isTextValid(phoneHome) ? phoneHome : TextUtils.isTextValid(phoneBiz) ? phoneBiz : "";
    }

    /**
     * True when either pregnancy flag equals 1; any other value, such as 0 or 2, counts as not
     * pregnant.
     */
    public boolean isPatPregnant() {
        return isPatPreg == 1 || isPregnant == 1;
    }

    /**
     * Joins gender, the displayed birth date, the age in brackets and getPatientPhone with
     * Constants.COMMA_SPACE; age is inserted as stored.
     */
    public String getPatDetailsInOneLine() {
        return getGender() + Constants.COMMA_SPACE + DateTimeUtil.getDisplayDate(getPatientDoB()) + Constants.COMMA_SPACE + "(" +
                age + ")" + Constants.COMMA_SPACE + getPatientPhone();
    }

    /**
     * Returns a String value unchanged and null as "". Any other value is cast to LinkedTreeMap
     * and its "color" entry is read, so {"color":"blue"} gives "blue".
     */
    public String getGrpClr() {
        if (patGrpClr instanceof String) {
            return (String) patGrpClr;
        }
        if (patGrpClr == null)
            return "";
        LinkedTreeMap<String, Object> clrObjMap = (LinkedTreeMap<String, Object>) patGrpClr;
        return TextUtils.getValidText(clrObjMap != null ? (String) clrObjMap.get("color") : "");
    }

    /**
     * True exactly when getGrpClr would take its map branch, that is for a non-null value that is
     * not a String.
     */
    public boolean isGrpClrObj() {
        if (patGrpClr instanceof String) {
            return false;
        }
        return patGrpClr != null;
    }

}
