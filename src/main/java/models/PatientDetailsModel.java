/*
 * Keeps one shared patient-details response whose data is a Patient object. getInstance, setList
 * and onClearData manage the shared reference in the same way as the other models, and isValidData
 * reports whether a patient with a pid has been loaded.
 */
package models;

import activities.BaseActivity;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class PatientDetailsModel implements Serializable , ClearAllModelsListener {

    public Response response = new Response();

    private static PatientDetailsModel instance;

    // Singleton
    private PatientDetailsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatientDetailsModel getInstance() {
        if (instance == null)
            instance = new PatientDetailsModel();
        return instance;
    }


    public void setList(PatientDetailsModel obj) {
        // Replaces the shared instance; null makes the next getInstance build an empty one.
        PatientDetailsModel.this.instance = obj;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public boolean isValidData(){
        // Response.data has no initializer, so a fresh instance returns false until a response
        // carrying a non-null pid is stored.
        return (getInstance().response.data != null && getInstance().response.data.pid != null);
    }

    public class Response {
        public String code;
        public Patient data;
        public String msg;

    }


}
