/*
 * Holds a single shared immunization history and forecast response, whose meta carries raw message
 * text plus a summary with patient details, evaluated history doses and forecast entries.
 * getInstance creates the instance on demand, setList swaps in another one, and onClearData only
 * drops the static reference. The isValid methods form a chain, meta then summary then the patient
 * block or a list, so each true result means every object above the checked field is non-null.
 */
package fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.listAdapterUtil.ListUtil;

public class ImmunizationHistAndForecastModel  extends BaseModel implements ClearAllModelsListener {

    private static ImmunizationHistAndForecastModel instance = null;

    public Response response            = new Response();

    /**
     * Registers nothing, unlike the list models here that pass themselves to
     * BaseActivity.addClearDataListener in their constructors.
     */
    public ImmunizationHistAndForecastModel() {
    }

    public static ImmunizationHistAndForecastModel getInstance() {
        if (instance == null) {
            instance = new ImmunizationHistAndForecastModel();
        }
        return instance;
    }

    public class Response {
        public String code;
        public Meta meta;
        public String msg;
    }

    public class Meta {
        public String acknowledgment;
        public String file_uuid;
        public String hl7;
        @SerializedName("query_response")
        public String queryResponse;
        public Summary summary;
    }

    public class Summary {

        @SerializedName("patient_identifier")
        public PatientInfo patientInfo;

        @SerializedName("evaluated_immunization_history")
        public ArrayList<EvaluatedImmunizationHistory> evalImmunizationHistList = new ArrayList<>();

        /**
         * Mapped from the JSON key forcast exactly as spelled; the key must match the incoming
         * text for Gson to fill this list.
         */
        @SerializedName("forcast")
        public ArrayList<Forecast> forecastList = new ArrayList<>();
    }

    public class PatientInfo {
            public String dob;
            @SerializedName("sex")
            public String gender;
            public String name;
            @SerializedName("patient_identifier")
            public String patientIdentifier;
    }

    public class EvaluatedImmunizationHistory {
        @SerializedName("completion_status")
        public String completionStatus;
        @SerializedName("date_administer")
        public String dateAdminister;
        @SerializedName("immunization_schedule_used")
        public String immunizationScheduleUsed;
        public String vaccine;
        @SerializedName("vaccine_group")
        public String vaccineGroup;
        @SerializedName("valid_dose")
        public String validDose;
    }

    public class Forecast {
        @SerializedName("due_date")
        public String dueDate;
        @SerializedName("earliest_to_give")
        public String earliestToGive;
        @SerializedName("immunization_schedule_used")
        public String immunizationScheduleUsed;
        @SerializedName("vaccine_group")
        public String vaccineGroup;
    }

    public void setList(ImmunizationHistAndForecastModel obj) {
        instance = obj;
    }

    @Override
    public boolean onClearData() {
        // Nothing in the old object is blanked; only the static reference is cleared, so the next
        // getInstance builds a fresh response.
        instance = null;
        return true;
    }

    public boolean isValidMeta() {
        return getInstance().response.meta != null;
    }

    public boolean isValidSummary() {
        // Calls isValidMeta first so meta is known non-null before summary is read.
        return isValidMeta() && getInstance().response.meta.summary != null;
    }

    public boolean isValidPatientInfo() {
        return isValidSummary() && getInstance().response.meta.summary.patientInfo != null;
    }

    public boolean isValidHistoryList() {
        // Only true when the summary exists and ListUtil.isValidArrayList accepts its history
        // list; the forecast check below follows the same pattern.
        return isValidSummary() && ListUtil.isValidArrayList(getInstance().response.meta.summary.evalImmunizationHistList);
    }

    public boolean isValidForecastList() {
        return isValidSummary() && ListUtil.isValidArrayList(getInstance().response.meta.summary.forecastList);
    }

}
