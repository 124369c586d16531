/*
 * Holds the shared RPM enrollment summary: question answers, health conditions, consent detail,
 * devices, visit history, trackers and care team, all under Response.data, with defaults so the
 * nested objects exist on a fresh model. getSummeryItem turns the care-team names into a titled
 * SummarySection and skips blank values through getSummaryChildItem. Two static helpers build a
 * "given by" line for consent: one from PlanConsentDataModel and GiverByDataModel, the other from
 * this model's active consent. Every validity check reads the shared instance from getInstance,
 * not the receiver.
 */
package fragments.RemoteMonitoring.devices.model;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.EnrollmentWizard.models.AddConsentModel;
import fragments.CCM.EnrollmentWizard.models.PlanConsentDataModel;
import fragments.CCM.EnrollmentWizard.models.SummaryChildItem;
import fragments.CCM.EnrollmentWizard.models.SummarySection;
import fragments.CCM.PlanWizard.models.EnrollmentMetaModel;
import fragments.CCM.PlanWizard.models.GiverByDataModel;
import fragments.CCM.PlanWizard.models.MetaIdName;
import fragments.CCM.PlanWizard.models.MetaIdTitle;
import fragments.CCM.PlanWizard.models.ProblemMeta;
import fragments.CCM.PlanWizard.models.RelationShip;
import fragments.CCM.problems.models.ProblemData;
import fragments.Calendar.models.Appointment;
import fragments.RemoteMonitoring.trackers.models.RPMTrackerModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class RPMEnrollSummaryModel implements ClearAllModelsListener {

    /**
     * Shared model; null until the first getInstance call and again after onClearData.
     */
    private static RPMEnrollSummaryModel instance;

    public static RPMEnrollSummaryModel getInstance() {
        if (instance == null) {
            instance = new RPMEnrollSummaryModel();
        }
        return instance;
    }

    /**
     * Makes obj the shared model.
     */
    public void setList(RPMEnrollSummaryModel obj) {
        instance = obj;
    }

    public Response response = new Response();

    @Override
    public boolean onClearData() {
        // After the reset, getInstance builds a fresh model whose nested data objects and lists
        // are empty again.
        if (instance != null) {
            instance = null;
        }
        return true;
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        /**
         * Defaults to an empty Data so data.* reads work on a fresh model; isValidConsent and the
         * question checks still test it for null.
         */
        public Data data = new Data();
    }

    public class Data {
        @SerializedName("question_answer")
        public RPMEnrollSummaryModel.Question questionAns = new RPMEnrollSummaryModel.Question();
        @SerializedName("health_conditions")
        public ArrayList<ProblemData> problems = new ArrayList<>();
        @SerializedName("consent_detail")
        public EnrollmentConsent enrollmentConsent = new EnrollmentConsent();
        /**
         * devices and trackers have no SerializedName, so Gson matches them by the keys "devices"
         * and "trackers".
         */
        public ArrayList<UserDevices> devices = new ArrayList<>();
        @SerializedName("visit_history")
        public VisitHistoryData visitHistoryData = new VisitHistoryData();
        public ArrayList<TrackerData> trackers = new ArrayList<>();
        @SerializedName("careteam")
        public RPMCareTream careTeamDataModel = new RPMCareTream();
    }

    /**
     * Static, unlike most nested types here, so it can be created without an enclosing
     * RPMEnrollSummaryModel.
     */
    public static class RPMCareTream {
        @SerializedName("rendering_provider_name")
        public String renderingProviderName;
        @SerializedName("referring_provider_name")
        public String referringProviderName;
        @SerializedName("billing_provider_name")
        public String billingProviderName;
        @SerializedName("attending_nurse_name")
        public String attendingNurseName;
        @SerializedName("location_name")
        public String locationName;
    }

    /**
     * Adds rows in a fixed order: Rendering Provider, Referring Provider, Billing Personal,
     * Attending Nurse, then Location. Only values accepted by TextUtils.isValidValues become rows,
     * so with just a rendering provider and a location set, the section has two rows. isFromRPM
     * only chooses between the titles "Care Team" and "CCM Care Team".
     */
    public SummarySection getSummeryItem(boolean isFromRPM) {
        ArrayList<SummaryChildItem> childItemDataSection = new ArrayList<>();
        childItemDataSection = getSummaryChildItem("Rendering Provider", getInstance().response.data.careTeamDataModel.renderingProviderName, childItemDataSection);
        childItemDataSection = getSummaryChildItem("Referring Provider", getInstance().response.data.careTeamDataModel.referringProviderName, childItemDataSection);
        childItemDataSection = getSummaryChildItem("Billing Personal", getInstance().response.data.careTeamDataModel.billingProviderName, childItemDataSection);
        childItemDataSection = getSummaryChildItem("Attending Nurse", getInstance().response.data.careTeamDataModel.attendingNurseName, childItemDataSection);
        SummarySection summarySectionsItem = new SummarySection();
        if (isFromRPM)
            summarySectionsItem.groupTitle = "Care Team";
        else
            summarySectionsItem.groupTitle = "CCM Care Team";

        // Location is appended after the title is chosen, so when present it is always the last
        // row.
        childItemDataSection = getSummaryChildItem("Location", getInstance().response.data.careTeamDataModel.locationName, childItemDataSection);
        summarySectionsItem.childItemData = childItemDataSection;
        return summarySectionsItem;
    }

    /**
     * Appends a row only when TextUtils.isValidValues accepts the value, putting the value in
     * subTitle and an empty answer. It returns the same list, or a new one when given null, so
     * callers chain calls by reassigning the result.
     */
    private ArrayList<SummaryChildItem> getSummaryChildItem(String title, String value, ArrayList<SummaryChildItem> childItemData) {
        if (childItemData == null)
            childItemData = new ArrayList<>();
        if (TextUtils.isValidValues(value)) {
            SummaryChildItem childItem = new SummaryChildItem();
            childItem.title = title;
            childItem.subTitle = value;
            childItem.answer = "";
            childItemData.add(childItem);
        }
        return childItemData;
    }

    /**
     * Fields keep their JSON key names (for example "order_by" and "enroll_type"); the annotation
     * on correct_ans repeats its own name.
     */
    public class CCMQuestion {
        public String questions;
        public String id;
        @SerializedName("correct_ans")
        public String correct_ans;
        public String type;
        public String order_by;
        public ArrayList<String> options;
        public String active;
        public String enroll_type;
    }

    /**
     * Consent metadata lists each start empty; activeConsent stays null when the response has
     * none, which isValidActiveConsent checks.
     */
    public class EnrollmentConsent {
        public ArrayList<EnrollmentMetaModel.ConsentType> type = new ArrayList<>();

        public ArrayList<MetaIdName> status = new ArrayList<>();

        @SerializedName("contact_types")
        public ArrayList<ProblemMeta> contactTypes = new ArrayList<>();
        public ArrayList<ProblemMeta> title = new ArrayList<>();
        public ArrayList<ProblemMeta> country = new ArrayList<>();
        public ArrayList<MetaIdTitle> states = new ArrayList<>();
        @SerializedName("relationship")
        public ArrayList<RelationShip> relationshipList = new ArrayList<>();
        @SerializedName("active_consent")
        public AddConsentModel activeConsent;

    }

    /**
     * Answers are split by the JSON keys "patient" and "practice".
     */
    public class Question {

        @SerializedName("patient")
        public ArrayList<CCMQuestion> mPatientQuestionList = new ArrayList<>();

        @SerializedName("practice")
        public ArrayList<CCMQuestion> mPracticeQuestionList = new ArrayList<>();
    }

    /**
     * True only when both data and its consent detail are present.
     */
    private boolean isValidConsent() {
        return getInstance().response.data != null && getInstance().response.data.enrollmentConsent != null;
    }

    /**
     * Also requires activeConsent; both given-by helpers use this as their first guard.
     */
    public boolean isValidActiveConsent() {
        return isValidConsent() && getInstance().response.data.enrollmentConsent.activeConsent != null;
    }

    /**
     * Requires an active consent in this model, but reads the giver slug and contact details from
     * PlanConsentDataModel.addConsentModel and turns the slug into a title through
     * GiverByDataModel. A title equal to "patient" in any case is returned alone; any other title
     * gets ", Relationship: " and ", Name: " with the contact values appended. Returns "" when
     * either guard fails.
     */
    public static String getGivenByText() {
        String givenBy = "";
        if (getInstance().isValidActiveConsent() && TextUtils.isValidValues(PlanConsentDataModel.getInstance().addConsentModel.givenBy)) {
            givenBy = GiverByDataModel.getInstance().getObjectBySlug(PlanConsentDataModel.getInstance().addConsentModel.givenBy).title;
            if (!givenBy.equalsIgnoreCase("patient")) {
                givenBy = givenBy + ", Relationship: " + PlanConsentDataModel.getInstance().addConsentModel.contactRelationship + ", Name: " + PlanConsentDataModel.getInstance().addConsentModel.contactName;
            }
        }

        return givenBy;
    }

    /**
     * Same format as getGivenByText, but takes givenBy as stored in activeConsent, without turning
     * it into a title, and takes the contact fields from activeConsent too. For example, "Patient"
     * returns "Patient"; for other values, a missing relationship or name is concatenated as
     * "null".
     */
    public static String getGivenByTextForRPM() {
        String givenBy = "";
        if (getInstance().isValidActiveConsent() && TextUtils.isValidValues(getInstance().response.data.enrollmentConsent.activeConsent.givenBy)) {
            givenBy = getInstance().response.data.enrollmentConsent.activeConsent.givenBy;
            if (!givenBy.equalsIgnoreCase("patient")) {
                givenBy = givenBy + ", Relationship: " + getInstance().response.data.enrollmentConsent.activeConsent.contactRelationship + ", Name: " + getInstance().response.data.enrollmentConsent.activeConsent.contactName;
            }
        }

        return givenBy;
    }

    public boolean isPatientQuestionDataValid() {
        // Requires data and a non-empty patient list; questionAns itself is dereferenced directly,
        // relying on its default instance.
        return getInstance().response.data != null && getInstance().response.data.questionAns.mPatientQuestionList != null && !getInstance().response.data.questionAns.mPatientQuestionList.isEmpty();
    }

    public boolean isPracticeQuestionDataValid() {
        // Same check as above for the practice list.
        return getInstance().response.data != null && getInstance().response.data.questionAns.mPracticeQuestionList != null && !getInstance().response.data.questionAns.mPracticeQuestionList.isEmpty();
    }

    /**
     * A single visit record; appointment defaults to a new Appointment so its fields can be read
     * on a fresh model.
     */
    public class VisitHistoryData {
        public String pid;
        @SerializedName("encounter_date")
        public String encounterDate;
        @SerializedName("is_ftf_encounter")
        public String isFtfEncounter;
        @SerializedName("provider_name")
        public String providerName;
        @SerializedName("provider_id")
        public String providerId;
        public String comments;

        @SerializedName("appointment")
        public
        Appointment appointment = new Appointment();

    }

    public boolean isVisitHistoryDataValid() {
        // Tests only visitHistoryData, so data must be non-null; on a fresh model the default
        // object makes this true even with no visit recorded.
        return getInstance().response.data.visitHistoryData != null;
    }


    /**
     * Separate from RPMUserDevices.UserDevices: it lacks implant_flag, device_information and a
     * selection flag, and maps "device_for_measure_title" to deviceFullName.
     */
    public class UserDevices {
        public String pid;
        @SerializedName("device_for_measure")
        public String deviceForMeasure;
        @SerializedName("is_implantable")
        public String isImplantable;
        @SerializedName("device_name")
        public String deviceName;
        public String di;
        public String udi;
        public String comments;
        @SerializedName("comment_id")
        public String commentId;
        @SerializedName("is_supplied")
        public String isSupplied;
        @SerializedName("is_patient_educated")
        public String isPatientEducated;
        @SerializedName("linked_device_id")
        public String linkedDeviceID;
        @SerializedName("linked_device_name")
        public String linkedDeviceName;
        @SerializedName("device_for_measure_title")
        public String deviceFullName;
    }

    public boolean isValidProblemData() {
        // These three list checks delegate to ListUtil.isValidList on the shared instance's data
        // lists.
        return ListUtil.isValidList(getInstance().response.data.problems);
    }

    public boolean isValidDeviceList() {
        return ListUtil.isValidList(getInstance().response.data.devices);
    }

    public boolean isValidTrackerList() {
        return ListUtil.isValidList(getInstance().response.data.trackers);
    }

    /**
     * frequency defaults to a new RPMTrackerModel.Frequency; the other fields stay null when
     * absent.
     */
    public static class TrackerData {
        @SerializedName("tracker_id")
        public String trackerId;
        public String id;
        public String name;
        public String description;
        @SerializedName("is_rpm")
        public String isRPM;
        public String start_time;
        public String instructions;
        public RPMTrackerModel.Frequency frequency = new RPMTrackerModel.Frequency();
        public String notify;

    }

    public ArrayList getProbsList() {
        // Returns the shared instance's live problems list as a raw ArrayList, so edits by callers
        // change the model.
        return getInstance().response.data.problems;
    }
}
