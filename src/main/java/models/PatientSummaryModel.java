/*
 * Holds the patient summary response in a static instance that getInstance creates on demand,
 * setList replaces and onClearData drops; isServiceDataLoaded marks whether a response was
 * installed through setList. Response.data stays null until a response is set. Most accessors
 * therefore call isValidData first and then check the nested object they need, returning false, an
 * empty string, zero or null instead of reading past a missing part. The accessors read through
 * getInstance, so on any instance they report on the current shared one. The nested classes mirror
 * the JSON keys named in their SerializedName annotations.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.Calendar.models.Appointment;
import fragments.DirectMessaging.Models.DMessageDataModel;
import fragments.Hospice.models.Organization;
import fragments.Request.AmendmentRequest;
import fragments.patAlerts.models.PatAlert;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

@SuppressWarnings("unused")
public class PatientSummaryModel implements Serializable, ClearAllModelsListener {
    /**
     * Shared reference; it is null after onClearData until the next getInstance call.
     */
    private static PatientSummaryModel instance;
    /**
     * setList sets this to true on the object it installs, and onClearData resets it to false; an
     * instance created by getInstance starts as false.
     */
    public boolean isServiceDataLoaded;
    public Response response = new Response();

    private PatientSummaryModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatientSummaryModel getInstance() {
        if (instance == null)
            instance = new PatientSummaryModel();
        return instance;
    }

    public boolean isValidPsychiatric() {
        // True only when data, its psychoConsent and the psychiatric part are all present;
        // Psychiatric has no fields, so only its presence is tested.
        return isValidData() && getInstance().response.data.psychoConsent != null && getInstance().response.data.psychoConsent.psychiatric != null;
    }

    public boolean isValidPsychotherapy() {
        return isValidData() && getInstance().response.data.psychoConsent != null && getInstance().response.data.psychoConsent.psychotherapy != null;
    }

    /**
     * Installs obj as the shared instance and marks it loaded, so a summary fetched elsewhere
     * becomes what getInstance returns.
     */
    public void setList(PatientSummaryModel obj) {
        instance = obj;
        obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // The flag is cleared on the old instance before the reference is dropped, so code still
        // holding that object sees it as not loaded.
        instance.isServiceDataLoaded = false;
        instance = null;
        return true;
    }

    public boolean isValidCareGiver() {
        // Delegates the list test to ListUtil.isValidList once data is known to exist.
        return isValidData() && ListUtil.isValidList(getInstance().response.data.careGivers);
    }

    public boolean isValidLocation() {
        // Needs data, a patient and a defaultLocation accepted by TextUtils.isValidValues; any
        // missing step gives false.
        return isValidData() && getInstance().response.data.patient != null && TextUtils.isValidValues(getInstance().response.data.patient.defaultLocation);
    }

    public boolean isValidDoctor() {
        return isValidData() && getInstance().response.data.doctor != null && TextUtils.isValidValues(getInstance().response.data.doctor.userId);
    }

    public boolean isValidNurseList() {
        // Uses ListUtil.isValidArrayList here, while the caregiver and tracker checks use
        // ListUtil.isValidList.
        return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.nurseList);
    }

    public boolean isValidPatient() {
        return isValidData() && getInstance().response.data.patient != null;
    }

    public boolean isValidTrackers() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.trackers);
    }

    public boolean isValidData() {
        // Tests only that data is non-null; nested parts may still be null, which the other checks
        // cover.
        return getInstance().response.data != null;
    }

    public boolean isValidPOA() {
        // Builds on isValidPatient, so missing data or a missing patient gives false before poa is
        // read.
        return isValidPatient() && getInstance().response.data.patient.poa != null;
    }

    public boolean isValideRenderingProvider() {
        // Performs the same null test as isValidData inline, then checks the CCM rendering
        // provider.
        return getInstance().response.data != null && getInstance().response.data.ccmRenderingProvider != null;
    }

    public boolean isValidAppointment() {
        return isValidData() && getInstance().response.data.appointment != null;
    }

    public boolean isValidBillHeader() {
        return isValidData() && getInstance().response.data.billHeader != null;
    }

    public String getDocName() {
        // Returns an empty string when data or rpm_doctor is missing; otherwise the name passes
        // through TextUtils.getValidText.
        return isValidData() && isValidRpmDoc() ? TextUtils.getValidText(getInstance().response.data.rpm_doctor.name) : "";
    }

    private boolean isValidRpmDoc() {
        // Reads data without a null test, so it relies on isValidData being checked first, as
        // getDocName does.
        return getInstance().response.data.rpm_doctor != null;
    }

    public boolean isValidRpmAppointment() {
        // Walks data, rpmEnrollment, its visit history and the appointment in turn, reading this
        // object's response field rather than going through getInstance.
        return isValidData() && response.data.rpmEnrollment != null && response.data.rpmEnrollment.rpmVisitHistory != null && response.data.rpmEnrollment.rpmVisitHistory.rpmAppointment != null;
    }

    public boolean isValidGynae() {
        // Tests only obGynae and reads data directly, without the isValidData guard.
        return getInstance().response.data.obGynae != null;
    }

    public boolean isPatPregnant() {
        // Compares the integer flag with 1: a value of 1 gives true, and 0 or any other value
        // gives false. obGynae is read without a null test here; isValidGynae is the check for it.
        return getInstance().response.data.obGynae.isPatPregnant == 1;
    }

    public RPMSummaryBillHeader getRpmBilling() {
        // Returns null instead of throwing when data is missing; the header itself may also be
        // null.
        return isValidData() ? getInstance().response.data.rpmBillHeader : null;
    }

    public int getRpmDaysSince() {
        // Falls back to 0 when there is no data or no RPM billing header, so a missing header
        // reads as zero active days.
        return isValidRpmBillHeader() ? getRpmBilling().daysSinceRPMActive : 0;
    }

    public boolean isValidRpmBillHeader() {
        return isValidData() && getRpmBilling() != null;
    }

    public void setRPMActive() {
        // Any exception raised while setting the status is swallowed, so the call never propagates
        // a failure.
        try {
            // Changes only the in-memory patient; nothing is done when the summary has no patient.
            if (isValidPatient())
                getInstance().response.data.patient.rpmStatus = "active";
        } catch (Exception ignored) {
        }
    }


    public boolean isValidPatAlerts() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.patAlerts);
    }

    public boolean isValidCarePlanSign() {
        return isValidData() && getInstance().response.data.carePlanSign != null;
    }

    public String getAwvEncounterId() {
        // Gives an empty string unless a patient exists and its lastAWEncounterId passes
        // TextUtils.isValidValues.
        return getInstance().isValidInProgressAwvEncounterId() ? getInstance().response.data.patient.lastAWEncounterId : "";
    }

    public boolean isValidInProgressAwvEncounterId()
    {
        return getInstance().isValidPatient() && TextUtils.isValidValues(getInstance().response.data.patient.lastAWEncounterId);
    }
    public boolean isValidAmendmentRequest() {
        return getInstance().isValidData() && getInstance().response.data.amendmentRequest != null;
    }

    public boolean isValidHospiceOrg() {
        // response is a public field that can be reassigned, so it is tested before data is read.
        return getInstance().response != null && isValidData() && getInstance().response.data.hospiceOrg != null;
    }

    public boolean isValidHomeOrg() {
        return getInstance().response != null && isValidData() && getInstance().response.data.homeOrg != null;
    }

    public boolean isValidCCMReviewData() {
        // Like isValideRenderingProvider, repeats the data null test inline instead of calling
        // isValidData.
        return getInstance().response.data != null && getInstance().response.data.ccmReviewData != null;
    }
    public boolean isEligibleForBill() {
        // Stops at the first summary whose flag equals 1, and an empty list gives false. For flags
        // 0, 1, 0 the loop returns true on the second entry. data and rpmBillSummary are read
        // without null tests.
        for (RPMBillSummary summary : getInstance().response.data.rpmBillSummary) {
            if (summary.isEligibleForBill == 1) {
                return true;
            }
        }
        return false;
    }

    public boolean daysSinceRPMActive() {
        // True from 16 days on: 16 gives true and 15 gives false. The header is read without a
        // null test, unlike getRpmDaysSince, which returns 0 when the header is missing.
        return getInstance().response.data.rpmBillHeader.daysSinceRPMActive >= 16;
    }

    public boolean isValidLatestEnc() {
        return isValidPatient() && getInstance().response.data.patient.latestEncounter != null;
    }

    public boolean isValidIMsgList() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.iMessageDataList);
    }

    public ArrayList<DMessageDataModel> getIMsgList() {
        // Returns a new empty list when there are no linked messages, so adding to that result
        // does not change the model.
        return isValidIMsgList() ? getInstance().response.data.iMessageDataList : new ArrayList<>();
    }

    public class Response {
        /**
         * Left null until a response is set; isValidData tests this field.
         */
        public Data data;
        @SerializedName("msg")
        public String message;
        public String code;
    }

    public static class TrackerSummary implements Serializable {
        public ArrayList<LastValue> last_value = new ArrayList<>();
        public String title;
        public String key;
        public String last_value_time;
        public int tracked;
        public String id;
        public String unit;
    }

    /**
     * Has no fields, so only whether an add_behavioral_health object was present is kept.
     */
    public static class BehavioralHealth {
    }

    public static class Psychotherapy {
        public String id;
        public String pid;
        @SerializedName("author_name")
        public String authorName;
        @SerializedName("author_id")
        public String authorId;
        @SerializedName("who_may_access")
        public ArrayList<PsychoUser> accessList;
        @SerializedName("discloser_to")
        public ArrayList<PsychoUser> discloseTo;
    }

    public static class SummaryCareTeam implements Serializable {
        public String name;
        public String pid;
        public String relation;
        @SerializedName("jid")
        public String jid;
        @SerializedName("user_id")
        public String userId;
        public String role_title;
    }

    public static class PsychoUser {

        public PsycUser user;
    }

    public static class PsychoConsent {
        @SerializedName("add_behavioral_health")
        public BehavioralHealth behavioralHealth;
        public Psychotherapy psychotherapy;
        public Psychiatric psychiatric;
    }

    public static class PsycUser {
        public String fax;
        public String id;
        public String sex;
        public String name;
        public String email;
    }


    public static class Psychiatric {
    }

    public static class LastValue implements Serializable {
        public String value;
        public String title;
    }

    public static class MedicationSummary implements Serializable {
        public ArrayList<String> medicines = new ArrayList<>();
        public int skipped;
        public int late;
        public int on_time;
    }

    public static class PatSummaryAlert {
        public ArrayList<PatAlert> alerts;
        public String title;

        public boolean isValidAlerts() {
            return ListUtil.isValidList(alerts);
        }
    }

    /**
     * Inner, non-static class, so each instance belongs to an enclosing PatientSummaryModel;
     * summary and goalPercentageProgress start as non-null objects.
     */
    public class SummaryBillHeader {
        @SerializedName("secs")
        public String secs;
        @SerializedName("summary")
        public BillSummary summary = new BillSummary();

        @SerializedName("staff_physician_minutes_breakdown")
        public GoalPercentageProgress goalPercentageProgress = new GoalPercentageProgress();

        @SerializedName("total_days")
        public String totalDays;
        @SerializedName("days_left")
        public String daysLeft;
        @SerializedName("goal")
        public String goal;
        @SerializedName("goal_minutes")
        public String goalMinutes;
        @SerializedName("completed_minutes")
        public String completedMinutes;
        @SerializedName("ccm_activated")
        public String ccmActivated;
        @SerializedName("goal_type")
        public String goalType;
        @SerializedName("goal_percentage")
        public String goalPercentage;
        @SerializedName("days_percentage")
        public String daysPercentage;
        @SerializedName("is_generated_superbill")
        public boolean isGeneratedSuperBill;
        @SerializedName("show_billing_button")
        public String showBillingButton;
    }

    public class RPMGoalPercentageProgress
    {
        @SerializedName("staff_minutes")
        public String staffMinutes;
        @SerializedName("staff_percentage")
        public String staffPercentage;
        @SerializedName("physician_minutes")
        public String physicianMinutes;
        @SerializedName("physician_percentage")
        public String physicianPercentage;
        @SerializedName("goal_achievement_minutes")
        public String goalMinutes;
        @SerializedName("goal_achievement_percentage")
        public String goalPercentage;


    }

    /**
     * Mirrors SummaryBillHeader, but adds daysSinceRPMActive, which getRpmDaysSince and
     * daysSinceRPMActive read, and holds show_billing_button as an int rather than a string.
     */
    public class RPMSummaryBillHeader
    {
        @SerializedName("secs")
        public String secs;
        @SerializedName("summary")
        public BillSummary summary = new BillSummary();

        @SerializedName("staff_physician_minutes_breakdown")
        public RPMGoalPercentageProgress rpmGoalPercentageProgress = new RPMGoalPercentageProgress();

        @SerializedName("total_days")
        public String totalDays;
        @SerializedName("days_left")
        public String daysLeft;
        /**
         * Gson leaves this at 0 when the key is absent, which the 16-day check treats as not
         * reached.
         */
        @SerializedName("days_since_rpm_active")
        public int daysSinceRPMActive;
        @SerializedName("goal")
        public String goal;
        @SerializedName("goal_minutes")
        public String goalMinutes;
        @SerializedName("completed_minutes")
        public String completedMinutes;
        @SerializedName("ccm_activated")
        public String ccmActivated;
        @SerializedName("goal_type")
        public String goalType;
        @SerializedName("goal_percentage")
        public String goalPercentage;
        @SerializedName("days_percentage")
        public String daysPercentage;
        @SerializedName("is_generated_superbill")
        public boolean isGeneratedSuperBill;
        @SerializedName("show_billing_button")
        public int showBillingButton;
    }


    public static class FormEncounter {
        @SerializedName("careplan_signed_on")
        public String signedOn;
        @SerializedName("careplan_signed_by")
        public String signedBy;
        @SerializedName("careplan_signed_by_name")
        public String signedByName;
    }

    public static class RPMFormEncounter {
        @SerializedName("rpm_signed_on")
        public String rpmSignedOn;
        @SerializedName("rpm_signed_by")
        public String rpmSignedBy;
        @SerializedName("rpm_signed_by_name")
        public String rpmSignedProvider;
    }

    public class BillSummary {

        @SerializedName("start_date")
        public String startDate;
        @SerializedName("type")
        public String type;
    }

    public static class OBGynae {
        @SerializedName("gestational_age")
        public String gestAge;
        @SerializedName("edd")
        public String edd;
        public int weeks;
        public int days;
        /**
         * An int flag read by isPatPregnant, where only the value 1 counts as pregnant.
         */
        @SerializedName("is_patient_preg")
        public int isPatPregnant;
    }

    public static class GoalPercentageProgress {
        @SerializedName("staff_minutes")
        public String staffMinutes;
        @SerializedName("staff_percentage")
        public String staffPercentage;
        @SerializedName("physician_minutes")
        public String physicianMinutes;
        @SerializedName("physician_percentage")
        public String physicianPercentage;
        @SerializedName("goal_achievement_minutes")
        public String goalMinutes;
        @SerializedName("goal_achievement_percentage")
        public String goalPercentage;
    }

    public static class RPMEnrollment implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("visit_history")
        public RPMVisitHistory rpmVisitHistory;

    }

    public static class RPMVisitHistory implements Serializable {

        @SerializedName("appointment")
        public Appointment rpmAppointment;
    }

    public static class RPMBillSummary {
        /**
         * isEligibleForBill scans these entries and treats only the value 1 as eligible.
         */
        @SerializedName("is_eligible_for_bill")
        public int isEligibleForBill;
        @SerializedName("is_acknowledged")
        public String isAcknowledged;
        @SerializedName("CPT_CODE")
        public String cptCode;
        @SerializedName("is_billed_for_current_month")
        public int isBilledForCurrentMonth;
    }

    /**
     * Inner class holding every section of the summary. A section missing from the JSON stays
     * null, which is why each accessor above tests its own field.
     */
    public class Data implements Serializable {
        @SerializedName("ccm_rendering")
        public RadiologyProvider ccmRenderingProvider;
        @SerializedName("awv_rendering")
        public RadiologyProvider awvRenderingProvider;
        @SerializedName("linked_messages")
        private ArrayList<DMessageDataModel> iMessageDataList;
        @SerializedName("billing_header")
        public SummaryBillHeader billHeader;
        @SerializedName("rpm_billing_header")
        public RPMSummaryBillHeader rpmBillHeader;
        @SerializedName("amendment_request")
        public AmendmentRequest amendmentRequest;
        @SerializedName("hospice_organization")
        public Organization hospiceOrg;
        @SerializedName("home_health_organization")
        public Organization homeOrg;
        @SerializedName("RpmFormEncounter")
        public RPMFormEncounter rpmFormEncounter;
        @SerializedName("patient_alert")
        public ArrayList<PatSummaryAlert> patAlerts;
        public Appointment appointment;
        public Doctor doctor;
        @SerializedName("nurses")
        public ArrayList<Doctor> nurseList;
        @SerializedName("Ob_Gyn")
        public OBGynae obGynae;
        @SerializedName("FormEncounter")
        public FormEncounter carePlanSign;
        @SerializedName("careplan_review_data")
        public CCMReviewData ccmReviewData;
        public Patient patient;
        public RPMDoctor rpm_doctor;
        public ArrayList<TrackerSummary> trackers;
        @SerializedName("caregivers")
        public ArrayList<SummaryCareTeam> careGivers;
        public MedicationSummary medication;
        @SerializedName("rpm_billing_summary")
        public ArrayList<RPMBillSummary> rpmBillSummary;
        @SerializedName("rpm_enrollment")
        public RPMEnrollment rpmEnrollment;
        @SerializedName("psycho_consent")
        public PsychoConsent psychoConsent;


    }
}
