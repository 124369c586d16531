/*
 * Holds one process-wide copy of a patient card response as nested inner classes whose field names
 * or @SerializedName keys match the JSON: patient, appointments, notifications, labs, orders,
 * allergies, medications, care team, progress notes, card types and billing. getInstance creates
 * the shared object on first use, setList swaps in another object, and onClearData drops the
 * reference so the next getInstance builds an empty one. The isValid* methods walk response, data,
 * card and then one section on that shared object, and report whether every level on the way is
 * non-null.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PatientCardModel implements ClearAllModelsListener {
    /**
     * Shared object; null until the first getInstance call and again after onClearData.
     */
    private static PatientCardModel _obj;
    /**
     * Starts as a full tree: Response creates Data, Data creates Card, and Card creates every
     * section, so a directly constructed model has no null levels.
     */
    public Response response = new Response();

    // Singleton
    public static PatientCardModel getInstance() {
        // Built again after a clear, so a caller that reads after onClearData gets an empty tree
        // rather than null.
        if (_obj == null)
            _obj = new PatientCardModel();
        return _obj;
    }

    /**
     * Public, so every construction registers itself through BaseActivity.addClearDataListener,
     * not only the one made by getInstance.
     */
    public PatientCardModel() {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Writes the static slot, so calling it on any instance replaces the shared one; passing null
     * makes the next getInstance build a fresh empty model.
     */
    public void setList(PatientCardModel _obj) {
        PatientCardModel.this._obj = _obj;
    }

    @Override
    public boolean onClearData() {
        // Only the static reference is dropped; callers that already hold the old object keep its
        // data.
        _obj = null;
        return true;
    }

    /**
     * Reads the shared object from getInstance, not this, and may create it if the slot is empty;
     * a freshly built object passes because data starts non-null.
     */
    public boolean isValidData() {
        return (PatientCardModel.getInstance().response.data != null);
    }

    /**
     * Every section check below goes through this one, and && stops at the first null. For
     * example, if data.card is null, isValidLabData returns false without reading labs, so no
     * NullPointerException is thrown.
     */
    public boolean isValidCardData() {
        return (isValidData() && PatientCardModel.getInstance().response.data.card != null);
    }

    public boolean isValidPatientData() {
        return (isValidCardData() && PatientCardModel.getInstance().response.data.card.patient != null);
    }

    /**
     * Orders, medications, progress notes, billing and care team use the same pattern. No check
     * exists for appointments, notifications, allergy or types.
     */
    public boolean isValidLabData() {
        return (isValidCardData() && PatientCardModel.getInstance().response.data.card.labs != null);
    }

    public boolean isValidOrderData() {
        return (isValidCardData() && PatientCardModel.getInstance().response.data.card.orders != null);
    }

    public boolean isValidMedData() {
        return (isValidCardData() && PatientCardModel.getInstance().response.data.card.medications != null);
    }

    public boolean isValidProgressNotesData() {
        return (isValidCardData() && PatientCardModel.getInstance().response.data.card.progressNotes != null);
    }

    public boolean isValidBillingData() {
        return (isValidCardData() && PatientCardModel.getInstance().response.data.card.billing != null);
    }

    public boolean isValidCareTeamData() {
        return (isValidCardData() && PatientCardModel.getInstance().response.data.card.careTeam != null);
    }

    /**
     * Top-level JSON object; code and msg are plain strings and "data" holds the card.
     */
    public class Response {
        public String code;
        public String msg;
        @SerializedName("data")
        public Data data = new Data();
    }

    public class Data {
        @SerializedName("Card")
        public Card card = new Card();
    }

    public class Card {

        @SerializedName("Patient")
        public Patient patient = new Patient();

        @SerializedName("appointments")
        public Appointments appointments = new Appointments();

        @SerializedName("notifications")
        public Notifications notifications = new Notifications();

        public Labs labs = new Labs();

        public Orders orders = new Orders();

        public Allergies allergy = new Allergies();

        public Medications medications = new Medications();

        @SerializedName("care_team")
        public CardCareTeam careTeam = new CardCareTeam();

        @SerializedName("progress_notes")
        public ProgressNotes progressNotes = new ProgressNotes();

        /**
         * Read from the "CardType" key as a plain list of strings.
         */
        @SerializedName("CardType")
        public ArrayList<String> types = new ArrayList<>();

        public Bills billing = new Bills();

    }

    /**
     * Most sections share this shape: order and type strings plus an array under the "list" key.
     */
    public class Labs {
        public String order;
        public String type;

        @SerializedName("list")
        public ArrayList<LabData> labData = new ArrayList<>();

    }

    public class LabData {
        public String date_collected;
        public String procedure_name;
    }


    public class Orders {
        public String overdue;
        public String order;
        public String pending;
        public String type;

        @SerializedName("list")
        public ArrayList<OrderData> orderData = new ArrayList<>();

    }

    public class OrderData {
        public String id;
        public String summary;
        public String title;
    }

    public class Allergies {
        public String order;
        public String type;

        @SerializedName("list")
        public ArrayList<AllergyData> allergyData = new ArrayList<>();

    }

    public class AllergyData {
        public String id;
        public String title;
    }

    public class Medications {
        public String order;
        public String type;

        @SerializedName("list")
        public ArrayList<MedicationData> medicationData = new ArrayList<>();

    }

    public class MedicationData {
        public String drug;
    }

    public class ProgressNotes {
        public String order;
        public String type;

        @SerializedName("list")
        public ArrayList<ProgressNoteData> progressNoteData = new ArrayList<>();

    }

    public class ProgressNoteData {
        public String created_at;
        public String id;
        public String pid;
        public String type;
        public String notes;
        public String provider_name;
        public String progress_notes_type_id;
        public String parent_id;
        public String user_id;
    }

    public class CardCareTeam {
        public String order;
        public String type;

        /**
         * Unlike the other sections, "list" here is a single object holding two named members, not
         * an array.
         */
        @SerializedName("list")
        public CareTeamList careTeamData = new CareTeamList();

    }

    public class CareTeamList {
        @SerializedName("primary_doctor")
        public CareTeamData primaryDoctor = new CareTeamData();

        @SerializedName("primary_nurse")
        public CareTeamData primaryNurse = new CareTeamData();
    }

    public class CareTeamData {
        public String id;
        public String name;
    }

    public class Bills {
        public String order;
        public String type;

        @SerializedName("list")
        public ArrayList<BillingData> billingData = new ArrayList<>();
    }

    public class BillingData {
        public String billed;
        public String code;
        public String fee;
        public String code_type;
    }

    public class Notifications {
        /**
         * An int, while "list" in the other sections is an array or an object.
         */
        public int list;
        public String order;
        public String type;
    }

    public class Appointments {
        public String order;
        public String type;

        @SerializedName("list")
        public ArrayList<AppointmentData> appointmentData = new ArrayList<>();
    }

    /**
     * Each entry pairs a calendar event with the user stored under the "User" key.
     */
    public class AppointmentData {
        @SerializedName("OpenemrPostcalendarEvent")
        public PostCalendarEvent postCalendarEvent = new PostCalendarEvent();

        @SerializedName("User")
        public User doctor = new User();
    }

    public class PostCalendarEvent {
        public String pc_duration;
        public String pc_aid;
        public String current_status;
        public String pc_hometext;
        public String pc_title;

        /**
         * The only boolean in the event; every other field stays a string, including the time and
         * duration.
         */
        public boolean is_consultation;

        public String pc_eid;
        public String pc_pid;
        public String pc_time;
    }

    public class User {
        public String fname;
        public String lname;
        public String specialty;
        public String uuid;
        public String id;
        public String user_type;
    }


}
