/*
 * Holds the access-control settings for a practice as a tree of plain classes that a JSON parser
 * such as Gson fills, with @SerializedName mapping snake_case keys onto the Java fields. One
 * instance is kept in a static slot: getInstance builds an empty one on demand, setList swaps in a
 * parsed object, and onClearData empties the slot so the next getInstance starts over. Every
 * constructor call registers the new object with BaseActivity's clear-data listeners, so the slot
 * can be reset from there. Callers walk response.data down to a leaf class and read its int
 * fields; a nested object left out of the JSON stays null, so each step needs a null check.
 */
package fragments.ACL;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class ACLModel implements Serializable, ClearAllModelsListener {

    /**
     * Shared instance behind getInstance; it is null before first use, after setList(null), and
     * after onClearData.
     */
    private static ACLModel _obj;
    /**
     * Fixed serialization version, since the class implements Serializable; changing it stops
     * older serialized copies from being read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty Response, so response is non-null on a fresh instance, but response.data
     * stays null until a parsed model is set.
     */
    public Response response = new Response();

    /**
     * Returns whatever setList last stored, or a new empty model when the slot is null; for
     * example, after onClearData the next call returns a model whose response.data is null.
     */
    public static ACLModel getInstance() {
        if (_obj == null) {
            _obj = new ACLModel();
        }
        return _obj;
    }

    /**
     * Although this is an instance method, it replaces the static shared model, so it affects
     * every later getInstance caller whichever instance it is called on; passing null makes the
     * next getInstance build a fresh model.
     */
    public void setList(ACLModel obj) {
        _obj = obj;
    }

    /**
     * Each construction, including one done by a JSON parser that calls this no-arg constructor,
     * adds the object to BaseActivity's clear-data listeners.
     */
    public ACLModel() {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Reached through the ClearAllModelsListener registration; it drops the shared model for all
     * callers, not just for this instance, and returns true.
     */
    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Top of the permission tree under response.data; each field maps to a JSON object, or to a
     * boolean for the two access flags, and is null or false when its key is missing.
     */
    public static class PracticeACLData {
        public Billing billing;
        @SerializedName("care_plan")
        public CarePlan carePlan;
        /**
         * ccm and non_ccm reuse one CCMEncounter shape, so both carry a billing and an encounter
         * sub-permission set.
         */
        public CCMEncounter ccm;
        public Clinical clinical;
        @SerializedName("demographic_access")
        public boolean demographicAccess;
        @SerializedName("has_emergency_access")
        public boolean emergencyAccess;
        public ErxACL erx;
        public General general;
        public Interoperateability interoperability;
        @SerializedName("non_ccm")
        public CCMEncounter nonCCM;
        @SerializedName("patient_profile")
        public PatientProfile patientProfile;
        public Reports reports;
        public RPM rpm;
    }

    /**
     * Envelope of the server reply, with the code and msg strings beside the data tree.
     */
    public static class Response {
        @SerializedName("code")
        public String code;
        public PracticeACLData data;
        @SerializedName("msg")
        public String message;
    }

    /**
     * Leaf permission values start at 0 and stay 0 when their key is absent; import is a Java
     * keyword, which is why the field is renamed through the annotation.
     */
    public static class ContinuityCareDocument {
        public int generate = 0;
        public int export = 0;
        public int reconcile = 0;
        public int delete = 0;
        @SerializedName("import")
        public int careImport = 0;
    }

    public static class Interoperateability {
        @SerializedName("continuity_of_care_document")
        public ContinuityCareDocument continuityOfCareDocument;
    }

    /**
     * Fields without an initializer still default to 0 as Java ints, so they read the same as the
     * initialized ones when a key is absent.
     */
    public static class RpmBilling {

        @SerializedName("add_time")
        public int addTime;
        @SerializedName("billing_list")
        public int billingList;
        public int dashboard;
        @SerializedName("enter_patient_data")
        public int enterPatientData;
        @SerializedName("review_trackers")
        public int reviewTrackers;
    }

    public static class RPM {
        @SerializedName("rpm_billing")
        public RpmBilling rpmBilling;
    }

    public static class CareTeamACL {
        public int view = 0;
        public int add = 0;
        public int delete = 0;
        @SerializedName("modify_role")
        public int modifyRole = 0;
        @SerializedName("mark_unmark_attending")
        public int markUnmarkAttending = 0;
    }

    public static class EncounterACL {
        public int view = 0;
        public int add = 0;
        public int edit = 0;
        public int search = 0;
        @SerializedName("non_ccm_unsign")
        public int nonCCMUnSign = 0;
    }

    /**
     * add_activity keeps the JSON key as its field name; modify_activity has no initializer but
     * defaults to 0 all the same.
     */
    public static class CCMBilling {
        public int view = 0;
        public int add_activity = 0;
        public int modify_activity;
    }

    public static class CCMEncounter {
        public CCMBilling billing;
        public EncounterACL encounter;
    }

    public static class ImmunizationsAcl {
        public int search = 0;
        @SerializedName("generate_hl7")
        public int generateHl7 = 0;
    }

    public static class Reports {
        public ImmunizationsAcl immunization;
    }

    /**
     * claims and copays share the generic SharedActions shape, while esuper_bills uses its own
     * class with fee, charge and sign fields.
     */
    public static class Billing {

        public SharedActions claims;
        public SharedActions copays;
        @SerializedName("esuper_bills")
        public ESuperBillingACL eBills;
    }

    /**
     * Used for both care_giver_approval and care_team_approval in CarePlan.
     */
    public static class ApprovalACL {
        public int accept = 0;
        public int reject = 0;
    }

    /**
     * Most sections use SharedActions; care_team and global_care_team share CareTeamACL, and
     * care_stream carries only view. The phycho_social key must match the server spelling exactly,
     * or the field stays null.
     */
    public static class CarePlan {
        @SerializedName("barriers")
        public SharedActions barriers;
        @SerializedName("care_coordinator")
        public SharedActions careCoordinator;
        @SerializedName("care_giver")
        public SharedActions careGiver;
        @SerializedName("care_giver_approval")
        public ApprovalACL careGiverApproval;
        @SerializedName("care_stream")
        public ViewACL careStream;
        @SerializedName("care_team")
        public CareTeamACL careTeam;
        @SerializedName("care_team_approval")
        public ApprovalACL careTeamApproval;
        public SharedActions events;
        @SerializedName("global_care_team")
        public CareTeamACL globalCareTeam;
        public SharedActions goals;
        public SharedActions guidelines;
        @SerializedName("health_conditions")
        public SharedActions healthConditions;
        @SerializedName("phycho_social")
        public SharedActions phychoSocial;
        public SharedActions screening;
        public SharedActions trackers;
    }


    /**
     * Single-permission shape reused for care_stream, coverage_details, drug_interactions and erx.
     */
    public static class ViewACL {
        public int view = 0;
    }

    public static class TransmissionErrorsACL {
        public int view = 0;
        public int print = 0;
        public int ignore = 0;
    }

    public static class DrFirstPresDashboardACL {
        public int access = 0;
    }

    public static class EpcsLogicalAccessControlACL {
        @SerializedName("change_provider_epcs_access")
        public int chProvEpcsAccess = 0;
    }

    public static class RxFillResponseACL {
        public int view = 0;
    }

    public static class RxCancelResponseACL {
        public int view = 0;
    }

    public static class RxChangeResponseACL {
        public int view = 0;
    }

    public static class RxChangeRequestACL {
        public int deny = 0;
        public int view = 0;
        public int approve = 0;
        @SerializedName("approve_with_change")
        public int approveWithChange = 0;
    }

    public static class RefillRequestACL {
        public int view = 0;
        public int accept = 0;
        public int deny = 0;

        @SerializedName("accept_new_patient")
        public int acceptNewPatient = 0;
        @SerializedName("change_refill_request_patient")
        public int changeRefill = 0;
    }

    /**
     * Prescription section; several Rx classes here have only a view field, but each JSON key
     * keeps its own class.
     */
    public static class ErxACL {
        @SerializedName("active_medications")
        public SharedActions activeMedications;
        @SerializedName("coverage_details")
        public ViewACL coverageDetails;
        @SerializedName("drfirst_prescriber_dashboard")
        public DrFirstPresDashboardACL drFirstPresDashboard;
        @SerializedName("drug_interactions")
        public ViewACL drugInteractions;
        @SerializedName("epcs_logical_access_control")
        public EpcsLogicalAccessControlACL epcsLAC;
        public ViewACL erx;
        @SerializedName("inactive_medications")
        public SharedActions inactiveMedications;
        @SerializedName("medication_history")
        public SharedActions medicationHistory;
        @SerializedName("pending_medications")
        public SharedActions pendingMedications;
        public SharedActions pharmacy;
        @SerializedName("refill_requests")
        public RefillRequestACL refillRequests;
        @SerializedName("rxcancel_responses")
        public RxCancelResponseACL rxCancelResponses;
        @SerializedName("rxchange_requests")
        public RxChangeRequestACL rxChRequests;
        @SerializedName("rxchange_responses")
        public RxChangeResponseACL rxChResponses;
        @SerializedName("rxfill_responses")
        public RxFillResponseACL rxFillResponses;
        @SerializedName("transmission_errors")
        public TransmissionErrorsACL transmissionErrors;
    }

    public static class TeleConsultACL {
        @SerializedName("invite_guest")
        public int inviteGuest;
        @SerializedName("single_call")
        public int singleCall;
    }

    /**
     * Clinical drug_interactions uses this three-field shape, unlike the ViewACL used for the eRx
     * key of the same name.
     */
    public static class DrugInteractions {
        @SerializedName("edit_preferences")
        public int editPreferences;
        @SerializedName("override_alerts")
        public int overrideAlerts;
        public int view = 0;
    }

    public static class ImagingACL {
        public int view = 0;
        public int order = 0;
        public int receive = 0;
    }

    public static class ShareDataACL {
        public int view = 0;
        public int send = 0;
        public int attach = 0;
    }

    public static class TriageNotesACL {
        @SerializedName("bulk_disposition")
        public int bulkDisposition;
        @SerializedName("mark_resolved")
        public int markAsResolved;
        public int view = 0;
        public int add = 0;
        public int edit = 0;
        public int delete = 0;
        public int share = 0;
    }

    public static class ESuperBillingACL {
        @SerializedName("hide_fee")
        public int hideFee;
        @SerializedName("mark_as_charged")
        public int markAsCharged;
        @SerializedName("mark_as_signed")
        public int markAsSigned;
        public int view = 0;
        public int add = 0;
        public int edit = 0;
        public int delete = 0;
    }

    /**
     * Generic action set reused by many sections; a section's JSON need only carry the keys it
     * uses, and the rest read as 0. The add_controlled_substance key lands in erxDoseSpot and
     * import lands in importProfile.
     */
    public static class SharedActions {
        public int view = 0;
        public int add = 0;
        public int edit = 0;
        public int delete = 0;
        public int search = 0;
        @SerializedName("import")
        public int importProfile = 0;
        public int sign = 0;
        public int approve = 0;
        @SerializedName("generate_x12")
        public int generateX12;
        public int print = 0;
        public int reorder = 0;
        public int activate = 0;
        @SerializedName("add_controlled_substance")
        public int erxDoseSpot = 0;
    }

    public static class Clinical {
        @SerializedName("clinical_assessments")
        public SharedActions assements;
        public SharedActions documents;
        @SerializedName("drug_interactions")
        public DrugInteractions drugInteractions;
        public ImagingACL imaging;
        public SharedActions immunization;
        @SerializedName("lab_orders")
        public SharedActions labOrders;
        @SerializedName("labs_refusals")
        public SharedActions labRefuslas;
        @SerializedName("lab_results")
        public SharedActions labResults;
        @SerializedName("lab_trends")
        public SharedActions labTrends;
        @SerializedName("medication_refusals")
        public SharedActions medRefusals;
        public SharedActions messages;
        public SharedActions notes;
        @SerializedName("procedures_refusals")
        public SharedActions procedureRefusals;
        @SerializedName("radiology_refusals")
        public SharedActions radiologyRefusals;
        public SharedActions ros;
        @SerializedName("share_data")
        public ShareDataACL shareData;
        @SerializedName("tele_consult")
        public TeleConsultACL teleConsult;
        @SerializedName("triage_notes")
        public TriageNotesACL triageNotesACL;
        public SharedActions vitals;
    }

    public static class PatientProfile {

        @SerializedName("care_givers")
        public SharedActions careGivers;
        public SharedActions consents;
        public SharedActions contacts;
        public SharedActions demographics;
        public SharedActions insurances;
    }

    public static class ChatACL {
        public int view = 0;
        public int conversation = 0;
        @SerializedName("single_call")
        public int singleCall = 0;
        @SerializedName("group_call")
        public int groupCall = 0;
        @SerializedName("create_group")
        public int createGroup = 0;
    }

    /**
     * No annotations here, so the keys must be ocr, receive, saveAsDocument, send and view
     * exactly, camelCase included.
     */
    public static class FaxACL {
        public int ocr;
        public int receive;
        public int saveAsDocument;
        public int send;
        public int view;
    }

    public static class DirectEmailACL {
        @SerializedName("new_message")
        public int newMessage;
        @SerializedName("save_as_draft")
        public int saveAsDraft;
        @SerializedName("view_inbox")
        public int viewInbox;
    }

    public static class NotificationsACL {
        public int read = 0;
    }

    public static class AppointmentACL {
        @SerializedName("view_calendar")
        public int viewCalendar = 0;
        public int add = 0;
        public int edit = 0;
        public int view = 0;
        public int delete = 0;
        @SerializedName("view_others_appointments")
        public int viewOthersAppointments = 0;
        @SerializedName("allow_backoffice_appt")
        public int allowBackOfficeAppt = 0;
    }

    public static class SSNACL {
        public int view = 0;
    }

    public static class Support {
        public int view = 0;
    }

    /**
     * Practice-wide features outside patient charts; ssn and support map by their field names.
     */
    public static class General {
        @SerializedName("appointments")
        public AppointmentACL appointmentACL;
        @SerializedName("chat")
        public ChatACL chatACL;
        @SerializedName("direct_email")
        public DirectEmailACL directEmailACL;
        @SerializedName("fax")
        public FaxACL faxACL;
        @SerializedName("notifications")
        public NotificationsACL notificationsACL;
        public SSNACL ssn;
        public Support support;
    }
}
