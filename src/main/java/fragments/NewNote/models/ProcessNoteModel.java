/*
 * Shares one lazily created holder for the processed-note response. Its data groups procedures,
 * medications, labs, allergies, problem facts, treatment plans and vital signs in separate lists.
 * Gson fills the nested classes from the response JSON, using the annotated key names or, where
 * there is no annotation, the field names as written. The private constructor registers the
 * instance for BaseActivity's clear-data callback. onClearData drops the shared reference, so
 * getInstance then builds a new instance whose Response fields are all null.
 */
package fragments.NewNote.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

/**
 * Singleton holding the shared instance used across the application.
 */
public class ProcessNoteModel implements ClearAllModelsListener {

    private static ProcessNoteModel _obj;
    public Response response;

    private ProcessNoteModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static ProcessNoteModel getInstance() {
        if (_obj == null) {
            _obj = new ProcessNoteModel();
        }
        return _obj;
    }

    public void setList(ProcessNoteModel obj) {
        // The old instance's data is set to null before the swap, so code still holding the old
        // instance sees no data rather than stale lists.
        if (_obj != null)
            _obj.response.data = null;
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        /**
         * A single object, not a list. Its lists stay null for any key that is absent from the
         * JSON.
         */
        @SerializedName("data")
        public ProcessData data;
    }

    public class ProcessData {
        @SerializedName("procedures")
        public ArrayList<Procedure> procedures;
        @SerializedName("medications")
        public ArrayList<ProcessMedication> medications;
        @SerializedName("labs")
        public ArrayList<ProcessLab> labs;
        @SerializedName("allergies")
        public ArrayList<ProcessAllergy> allergies;
        @SerializedName("problem_facts")
        public ArrayList<ProblemFact> problemFacts;
        @SerializedName("treatment_plan")
        public ArrayList<TreatmentPlan> treatmentPlan;
        @SerializedName("vital_signs")
        public ArrayList<VitalSigns> vitalSigns;
    }

    public class ProcessMedication {
        public String id;
        public String strength;
        public String drug;
        public String dispense;
        @SerializedName("dispense_units")
        public String dispenseUnits;
        public String refills;
        @SerializedName("ds_route")
        public String dsRoute;
        @SerializedName("days_supply")
        public String daysSupply;
        @SerializedName("date_written")
        public String dateWritten;
        public String note;
        public String status;
    }

    public class Procedure {
        public String code;
        public String displayName;
        public String codeSystemName;
        public String effectiveTime;
    }

    public class VitalSigns {
        public String code;
        public String title;
        public String value;
        public String unit;
    }

    public class ProcessLab {
        /**
         * Each lab entry is only a list of values, each holding code, title, unit and value
         * strings.
         */
        public ArrayList<ProcessLabValue> values;
    }

    public class ProcessLabValue {
        public String code;
        public String title;
        public String unit;
        public String value;
    }

    public class TreatmentPlan {
        /**
         * With no annotation, Gson reads this field from the JSON key referal.
         */
        public Referral referal;
        public PlanOrder orders;
        public Visit visit;
    }

    public class PlanOrder {
        public ArrayList<String> imaging;
        public ArrayList<String> labs;
    }

    /**
     * Static, unlike the other nested classes. Its fields read the JSON keys new and level 1, the
     * second of which contains a space.
     */
    public static class Visit {
        @SerializedName("new")
        public String title;
        public String cpt4;
        @SerializedName("level 1")
        public String level;
    }

    public class Referral {
        public String doctor;
        public String title;
    }

    public class ProcessAllergy {
        /**
         * Allergy keys are capitalized in the JSON, which is why every field here is annotated.
         */
        @SerializedName("Name")
        public String name;
        @SerializedName("CodeType")
        public String codeType;
        @SerializedName("Code")
        public String code;
        @SerializedName("OnsetDate")
        public String onsetDate;
        @SerializedName("Reaction")
        public String reaction;
        @SerializedName("ReactionType")
        public String reactionType;
        @SerializedName("StatusType")
        public String statusType;
        @SerializedName("PatientAllergyId")
        public String patientAllergyId;
        @SerializedName("RxCUI")
        public String rxCUI;
    }
}
