/*
 * Keeps one shared list of encounters plus a flag that records whether a list was stored through
 * setList. setList both replaces the shared object and marks it loaded, while onClearData unmarks
 * it and drops it. Data supports clone so a caller can copy an entry and edit the copy.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class PatientEncounterModel implements ClearAllModelsListener {
    public Response response = new Response();
    private static PatientEncounterModel instance;

    /**
     * Set only by setList and reset by onClearData; a model built by getInstance starts as false.
     */
    public boolean isServiceDataLoaded = false;

    // Singleton
    private PatientEncounterModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatientEncounterModel getInstance() {
        if (instance == null)
            instance = new PatientEncounterModel();
        return instance;
    }

    public void setList(PatientEncounterModel obj) {
        // Assigns first so the next line flags the object that was just stored; obj must be
        // non-null.
        PatientEncounterModel.this.instance = obj;
        instance.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Resets the flag on the current object before dropping it, so anyone still holding that
        // object sees false.
        instance.isServiceDataLoaded = false;
        instance = null;
        return true;
    }

    public boolean isValidData(){
        // Response.data has no initializer, so on a fresh instance this passes null to
        // ListUtil.isValidList.
        return (ListUtil.isValidList(getInstance().response.data));
    }


    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<PatientEncounterModel.Data> data;

    }

    /**
     * Every field is a String, so the shallow copy made by Object.clone can have its fields
     * reassigned without touching the original.
     */
    public class Data implements Cloneable{
        public String date;
        public String id;
        public String reason;
        public String encounter;
        public String type;
        public String facility;
        public String provider_name;
        public String created;
        public String status;
        public String created_by_name;
        @Override
        public Data clone(){
            try{
                return (Data) super.clone();
            } catch (CloneNotSupportedException e) {
                // Data implements Cloneable, so this branch is not reached; it wraps the checked
                // exception so clone can drop the throws clause.
                throw new RuntimeException(e);
            }
        }
    }
}
