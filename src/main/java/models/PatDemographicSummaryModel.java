/*
 * Holds one shared demographic summary reply, used here to answer whether the patient is pregnant.
 * It is created lazily, replaced by setList and dropped on clear-data. The check walks data, then
 * the Ob_Gyn block, then its flag, and stops at the first null.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class PatDemographicSummaryModel implements Serializable, ClearAllModelsListener {

    private static PatDemographicSummaryModel instance;

    public Response response = new Response();

    private PatDemographicSummaryModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatDemographicSummaryModel getInstance() {
        if (instance == null) {
            instance = new PatDemographicSummaryModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public void setList(PatDemographicSummaryModel model) {
        instance = model;
    }

    public static class Response {

        public String code;

        @SerializedName("msg")
        public String message;

        public Data data = new Data();
    }

    public boolean isValidData(){
        return getInstance().response.data != null;
    }

    private boolean isValidObGyn(){
        return isValidData() &&
                getInstance().response.data.obGyn != null;
    }

    /**
     * True only when is_patient_preg is 1; for example, 0, 2 or a missing block give false, and a
     * missing key leaves the int at 0.
     */
    public boolean isPatPregnent(){
        return isValidObGyn() &&
                getInstance().response.data.obGyn.isPregnent == 1;
    }


    public static class Data {
        /**
         * Private, yet readable from the outer class's checks, because members of a nested class
         * are visible throughout the enclosing top-level class.
         */
        @SerializedName("Ob_Gyn")
        private ObGyn obGyn;
    }

    private static class ObGyn{

        @SerializedName("is_patient_preg")
        public int isPregnent;
    }

}
