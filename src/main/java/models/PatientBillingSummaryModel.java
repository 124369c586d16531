/*
 * Caches the billing summary as an app-wide singleton: for each encounter, its details and its
 * claims. isServiceDataLoaded marks whether a server response has been stored. setList installs a
 * parsed model and sets that flag, onClearData resets the flag and drops the cache, and
 * isValidData reports whether any summary rows are present.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PatientBillingSummaryModel implements ClearAllModelsListener {

    private static PatientBillingSummaryModel instance = null;

    public Response response = new Response();
    /**
     * Set to true only by setList and reset by onClearData; a fresh instance from getInstance
     * starts false.
     */
    public boolean isServiceDataLoaded;

    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        /**
         * Has no initialiser, so it stays null until a parsed response fills it; isValidData
         * treats null like an empty list.
         */
        public ArrayList<Data> data;
    }

    public class Data {
        @SerializedName("Encounter")
        public EncounterBilling encounter;

        @SerializedName("EncounterClaim")
        public ArrayList<EncounterClaim> claims;
    }

    public class EncounterBilling {
        public String date;
        public String reason;
        public String id;
        public String encounter;
        public String facility;
        public String type;
        public String status;
    }

    public class EncounterClaim {
        public String id;
        public String billed;
        public String user_id;
        public String created_by;
        public String created_at;
        public String title;
        public String encounter;
    }

    private PatientBillingSummaryModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatientBillingSummaryModel getInstance() {
        if (instance == null) {
            instance = new PatientBillingSummaryModel();
        }
        return instance;
    }

    /**
     * Marks the object passed in as loaded, not the previous instance.
     */
    public void setList(PatientBillingSummaryModel patBillSummModel) {
        instance = patBillSummModel;
        patBillSummModel.isServiceDataLoaded = true;
    }

    /**
     * The flag is reset before the reference is dropped, so code still holding the old object sees
     * it as not loaded.
     */
    @Override
    public boolean onClearData() {
        instance.isServiceDataLoaded = false;
        instance = null;
        return true;
    }

    /**
     * Reads the singleton, not this object. After a clear, getInstance builds a fresh model whose
     * data is null, so the result is false; an empty list also gives false.
     */
    public boolean isValidData() {
        return !(getInstance().response.data == null || getInstance().response.data.isEmpty());
    }
}
