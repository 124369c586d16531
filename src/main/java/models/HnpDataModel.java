/*
 * Holds one response made of lab entries, vitals, allergy and medication text, history data and a
 * history-and-physical record, in a shared instance that getInstance creates, setHnpDataList
 * replaces and onClearData drops. Nested objects start non-null when constructed directly, so a
 * fresh instance can be read without null checks.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class HnpDataModel implements ClearAllModelsListener {

    private static HnpDataModel instance;

    public Response response = new Response();

    private HnpDataModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static HnpDataModel getInstance() {
        if (instance == null) {
            instance = new HnpDataModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public void setHnpDataList(HnpDataModel _obj) {
        instance = _obj;
    }

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;
        /**
         * A fresh Response starts with an empty Data, so response.data.labs and
         * response.data.historyData can be read straight away.
         */
        public Data data = new Data();
    }

    public class Data {
        public ArrayList<Lab> labs = new ArrayList<>();
        /**
         * vitals, allergies and medications arrive as plain text here rather than as the
         * structured classes below.
         */
        public String vitals;
        @SerializedName("history_data")
        public HistoryData historyData = new HistoryData();
        public String allergies;
        public String medications;
        @SerializedName("history_and_physical")
        public HistoryAndPhysical historyAndPhysical = new HistoryAndPhysical();
    }

    /**
     * Each vital sign is a value with its date; the JSON keys waist_circ, head_circ, BMI,
     * oxygen_saturation and temp_method map onto camel-case fields.
     */
    public class Vital {
        public VitalDetail respiration = new VitalDetail();
        @SerializedName("waist_circ")
        public VitalDetail waistCirc = new VitalDetail();
        public VitalDetail height = new VitalDetail();

        public VitalDetail weight = new VitalDetail();

        @SerializedName("head_circ")
        public VitalDetail headCirc = new VitalDetail();

        /**
         * bpd and bps are stored separately, each with its own value and date.
         */
        public VitalDetail bpd = new VitalDetail();
        public VitalDetail bps = new VitalDetail();

        @SerializedName("BMI")
        public VitalDetail bmi = new VitalDetail();

        @SerializedName("oxygen_saturation")
        public VitalDetail oxygenSaturation = new VitalDetail();

        public VitalDetail pulse = new VitalDetail();

        @SerializedName("temp_method")
        public VitalDetail tempMethod = new VitalDetail();

        public VitalDetail temperature = new VitalDetail();
    }

    public class VitalDetail {
        public String value;
        public String date;
    }

    /**
     * The three histories are free-text strings keyed in snake case as received.
     */
    public class HistoryData {
        public String medical_history;
        public String social_history;
        public String family_history;
    }

    public class Lab {
        public String procedure_name;
        public String date_collected;
    }

    /**
     * Every field of the history-and-physical record is kept as a String, including id, pid and
     * created_at, so any parsing of numbers or dates is left to callers.
     */
    public class HistoryAndPhysical {
        public String id;
        public String chief_complaint;
        public String history_of_present_illness;
        public String plan;
        public String vitals;
        public String review_of_systems;
        public String physical_examination;
        public String assessment;
        public String medication;
        public String labs;
        public String radiology;
        public String social_history;
        public String family_history;
        public String allergies;
        public String medical_history;
        public String code_status;
        public String pid;
        public String created_at;
    }

    public class FamilyHistory {
    }

    /**
     * Most habits carry notes, status and quit_date, but seatbelt_use and sleep_patterns are
     * single strings.
     */
    public class MedicalHistory {
        public MedicalHistoryDetail coffee = new MedicalHistoryDetail();
        public MedicalHistoryDetail recreational_drugs = new MedicalHistoryDetail();

        public MedicalHistoryDetail alcohol = new MedicalHistoryDetail();

        public String seatbelt_use;

        public MedicalHistoryDetail hazardous_activities = new MedicalHistoryDetail();

        public MedicalHistoryDetail counseling = new MedicalHistoryDetail();

        public MedicalHistoryDetail exercise_patterns = new MedicalHistoryDetail();

        public String sleep_patterns;

        public MedicalHistoryDetail tobacco = new MedicalHistoryDetail();
    }

    public class MedicalHistoryDetail {
        public String notes;
        public String status;
        public String quit_date;
    }

    /**
     * A medication row with all values, including ids, dates and refill counts, held as strings.
     */
    public class HnpMedication {
        public String id;
        public String drug;
        public String encounter;
        public String site;
        public String interval;
        public String provider_id;
        public String note;
        public String refills;
        public String date_added;
        public String quantity;
        public String substitute;
        public String prescriptionguid;
        public String erx_uploaded;
        public String drug_info_erx;
        public String rxnorm_drugcode;
        public String filled_by_id;
        public String filled_date;
        public String datetime;

    }

}
