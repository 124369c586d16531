/*
 * Holds one shared patient summary reply, with the patient record, demographics, latest encounter,
 * histories, vitals, appointments, lab orders and the Ccm block all nested under response.data.
 * getInstance creates an empty copy on first use, setList swaps in a parsed one and flags it as
 * loaded, and onClearData resets the flag and drops the copy. The nested types mirror the JSON
 * keys, and SerializedName maps the keys that differ from the field names.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Labs.LabOrder;

public class OldPatientSummaryModel implements Serializable, ClearAllModelsListener {
    private static OldPatientSummaryModel instance;
    public Response response = new Response();
    /**
     * False on a fresh instance from getInstance; only setList turns it on, so it tells a parsed
     * reply from an empty placeholder.
     */
    public boolean isServiceDataLoaded;

    private OldPatientSummaryModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static OldPatientSummaryModel getInstance() {
        if (instance == null) {
            instance = new OldPatientSummaryModel();
        }
        return instance;
    }


    @Override
    public boolean onClearData() {
        // Clears the flag on the receiver before the shared slot is dropped, so an object still
        // referenced elsewhere no longer reads as loaded.
        isServiceDataLoaded = false;
        instance = null;
        return true;
    }

    public void setList(OldPatientSummaryModel _obj) {
        instance = _obj;
        // The flag is set on the stored object, so getInstance().isServiceDataLoaded is true right
        // after this call.
        _obj.isServiceDataLoaded = true;
    }

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data = new Data();
    }

    /**
     * Every field but notification starts as an empty object or list, so a fresh instance can be
     * walked without null checks at this level.
     */
    public class Data {
        @SerializedName("Patient")
        public Patient patient = new Patient();
        public DemographicData demographic = new DemographicData();
        public Encounter encounter = new Encounter();
        public ArrayList<FamilyHistoryData> family_history = new ArrayList<>();
        public ArrayList<SocialHistory> life_style = new ArrayList<>();
        public ArrayList<PatientVitals> vitals = new ArrayList<>();
        /**
         * Shares its element type with last_appointments; the two differ only in the JSON key they
         * are read from.
         */
        public ArrayList<PatientAppointments> last_appointments = new ArrayList<>();
        public ArrayList<PatientAppointments> appointments = new ArrayList<>();
        public ArrayList<LabOrder> labs = new ArrayList<>();
        public String notification;

        @SerializedName("Ccm")
        public CCMInfo ccmInfo = new CCMInfo();
    }

    public class DemographicData {
        @SerializedName("Caregiver")
        public ArrayList<Caregiver> caregivers = new ArrayList<>();
        @SerializedName("Insurance")
        public Insurance insurance = new Insurance();
        public ArrayList<Pharmacy> pharmacy = new ArrayList<>();
        public ArrayList<Allergy> allergy = new ArrayList<>();
        public ArrayList<PatientMedication> medication = new ArrayList<>();
    }

    /**
     * Three optional coverage slots; none is pre-created, so each may be null when the reply omits
     * it.
     */
    public class Insurance {
        public InsuranceData primary;
        public InsuranceData secondary;
        public InsuranceData tertiary;
    }

    public class InsuranceData {
        public String id;
        public String type;
        public String provider;
        public String plan_name;
        public String policy_number;
        public String subscriber_street;
        public String subscriber_city;
        public String subscriber_state;
        public String subscriber_postal_code;
        public String subscriber_country;
        public String subscriber_phone;
    }

    public class Caregiver {
        public String id;
        @SerializedName("user_id")
        public String userId;

        public String name;
        public String relation;
        @SerializedName("role_title")
        public String roleTitle;
        public String phone;
        public String email;

        @SerializedName("jid")
        public String jid;
    }

    public class Pharmacy {
        public String id;
        public String name;
        public String email;
        public String transmit_method;
    }

    public class Allergy {
        public String id;
        public String type;
        public String title;
        public String occurrence;
        public String classification;

    }

    public class PatientMedication {
        public String title;
        public String summary;
    }

    public class PatientVitals {
        public String title;
        public String date;
        public String value;
    }

    /**
     * Pairs an event record with a user record, both read from capitalised JSON keys and
     * pre-created empty.
     */
    public class PatientAppointments {
        @SerializedName("OpenemrPostcalendarEvent")
        public AppointmentData OpenemrPostcalendarEvent = new AppointmentData();

        @SerializedName("User")
        public AppointmentUser User = new AppointmentUser();
    }

    public class AppointmentData {
        public String pc_aid;
        public String pc_pid;
        public String pc_eid;
        public String pc_title;
        public String pc_time;
        public String pc_hometext;
        public String pc_duration;
        /**
         * Primitive boolean, so a missing key leaves it false.
         */
        public boolean is_consultation;

        @SerializedName("current_status")
        public String current_status;

    }

    /**
     * One lifestyle entry, made of a key plus a structured value holding status, reason, quit date
     * and free text; the value starts empty.
     */
    public class SocialHistory {
        public String key;
        public SocialHistoryData value = new SocialHistoryData();
    }

    public class SocialHistoryData {
        public String quit_date;
        public String reason;
        public String status;
        public String text;
    }


    public class AppointmentUser {
        public String id;
        public String fname;
        public String lname;
        public String specialty;
        public String user_type;
        public String uuid;
    }

    public class FamilyHistoryData {
        public String key;
        public String label;
        public String value;
    }


    /**
     * Groups the encounter header, supervisor and provider, each pre-created empty and read from a
     * capitalised key.
     */
    public class Encounter {
        @SerializedName("FormEncounter")
        public FormEncounter formEncounter = new FormEncounter();

        @SerializedName("Supervisor")
        public Supervisor superVisor = new Supervisor();

        @SerializedName("Provider")
        public Provider provider = new Provider();


    }

    public class FormEncounter {
        public String id;
        public String date;
        public String reason;
        public String facility;
        public String facility_id;
        public String encounter;
        public String sensitivity;
        public String billing_note;
        public String type;
    }

    public class Provider {
        public String id;
        public String fname;
        public String lname;
        public String name;
    }

    public class Supervisor {
        public String id;
        public String fname;
        public String lname;
    }

    public class CCMInfo {
        public String id;
        public String pid;
        public String started_at;
        public String created_at;
        /**
         * Kept as strings as sent, like the other fields here, so arithmetic needs parsing first.
         */
        public String days_left;
        public String status;
        public String next_billing_date;
        public String log_sec;
    }
}
