/*
 * Keeps one shared copy of the server's count of a patient's insurances and active insurances, so
 * that screens can ask whether any are active. getInstance creates it lazily, setList swaps in a
 * parsed response, and the app-wide clear-data hook drops it so the next read starts fresh.
 */
package fragments.PatientBilling.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

//-------------------------model to check if the patient has active insurances, set singleton instance-----//

public class PatActiveInsuranceModel extends BaseModel implements ClearAllModelsListener {


    public Response response = new Response();

    public static class Response {

        public String code;
        public Data data;

        @SerializedName("msg")
        public String message;
    }

    public static class Data {
        @SerializedName("patient_insurances")
        public int patientInsurances;
        @SerializedName("patient_active_insurances")
        public int patientActiveInsurances;
    }


    private static PatActiveInsuranceModel _obj = null;

    /**
     * Each instance built registers itself for BaseActivity's clear-data broadcast.
     */
    public PatActiveInsuranceModel() {
        BaseActivity.addClearDataListener(this);
    }

    // Returns the singleton instance of this class
    public static PatActiveInsuranceModel getInstance() {
        if (_obj == null) {
            _obj = new PatActiveInsuranceModel();
        }
        return _obj;
    }

    public void setList(PatActiveInsuranceModel obj) {
        _obj = obj;
    }


    @Override
    public boolean onClearData() {
        // Acts on the shared instance rather than on this one; once it is nulled, the next
        // getInstance builds a new, registered one.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * True when the active count is zero or below; for example, 0 active out of 2 insurances gives
     * true.
     */
    public boolean isNotPatActiveInsurances() {
        return getInstance().response.data.patientActiveInsurances <= 0;
    }

}
