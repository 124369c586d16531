/*
 * Holds the server reply for a single patient, shared through a lazily created instance stored in
 * _obj that setList replaces and onClearData drops.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class NewPatientModel implements ClearAllModelsListener {

    /**
     * Instance
     **/
    private static NewPatientModel _obj;

    /**
     * Root Response
     **/
    public Response response = new Response();

    private NewPatientModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static NewPatientModel getInstance() {
        if (null == _obj)
            _obj = new NewPatientModel();
        return _obj;
    }

    public void setList(NewPatientModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        // Checks only that data exists; isValidPatient in turn requires data to be non-null.
        return (getInstance().response.data != null) ? true : false;
    }

    public boolean isValidPatient() {
        return (getInstance().response.data.patient != null) ? true : false;
    }

    public class Response {
        public String code;
        public String msg;

        @SerializedName("data")
        public NewPatData data = new NewPatData();
    }

    public class NewPatData {
        /**
         * The capitalized JSON key Patient fills patient, which starts as a new models.Patient.
         */
        @SerializedName("Patient")
        public Patient patient = new Patient();
    }

}
