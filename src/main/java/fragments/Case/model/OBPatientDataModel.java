/*
 * Holds an obstetric patient response in a process-wide singleton with two parts: the patient's
 * demographics, wrapping a Patient object read from the JSON key "Patient", and a menstrual
 * history record. The isValid methods check each level for null on the singleton returned by
 * getInstance, not on this instance, and setList swaps in a newly parsed model. onClearData blanks
 * the code and message and drops the singleton, so the next getInstance creates a fresh one.
 */
package fragments.Case.model;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.Patient;

public class OBPatientDataModel implements ClearAllModelsListener{
    /**
     * data starts as an empty Data, so isValidData stays true until data is set to null; both
     * parts inside start null.
     */
    public OBPatientDataModel.Response response = new OBPatientDataModel.Response();
    private static OBPatientDataModel _obj;

    public static OBPatientDataModel getInstance() {
        if (_obj == null) {
            _obj = new OBPatientDataModel();
        }
        return _obj;
    }

    public void setList(OBPatientDataModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;

        return true;
    }

    public class Response {

        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        public OBPatientDataModel.Data data = new OBPatientDataModel.Data();

    }

    public class Data {

        @SerializedName("patient_demographics")
        public OBPatientDataModel.PatientDemographics patientDemographics;
        @SerializedName("menstrual_history")
        public OBPatientDataModel.MenstrualHistory menstrualHistory;

    }

    public class PatientDemographics {
        /**
         * The key is the capitalised "Patient", and Gson matches it exactly.
         */
        @SerializedName("Patient")
        public Patient patient;

    }

    public class MenstrualHistory {
        public String id;
        public String pid;
        public String menarche;
        @SerializedName("normal_duration")
        public String normalDuration;
        @SerializedName("bcp_conception")
        public String bcpConception;
        public String hcg;
        @SerializedName("last_month_period")
        public String lastMonthPeriod;
        @SerializedName("monthly_menses")
        public String monthlyMenses;
        @SerializedName("perior_menses")
        public String periorMenses;
        @SerializedName("last_month_period_type")
        public String lastMonthPeriodType;
        @SerializedName("menstrual_days")
        public String menstrualDays;
        @SerializedName("menstrual_flow")
        public String menstrualFlow;
        @SerializedName("menstrual_frequency")
        public String menstrualFrequency;
        public String comments;
        public String created;
        public String updated;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("updated_by")
        public String updatedBy;
        @SerializedName("history_id")
        public String historyId;
        /**
         * The only non-string field: Gson reads a JSON boolean here, and it stays false when the
         * key is absent.
         */
        @SerializedName("is_deleted")
        public boolean isDeleted;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    /**
     * Requires data, patientDemographics and its patient all non-null; the && chain reads each
     * level only after the one before it passed.
     */
    public boolean isValidPatientData() {
        return isValidData() &&
                getInstance().response.data.patientDemographics != null
                && getInstance().response.data.patientDemographics.patient != null;
    }

    public boolean isValidMenstrualHistData() {
        return isValidData() && getInstance().response.data.menstrualHistory != null;
    }
}
