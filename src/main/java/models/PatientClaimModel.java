/*
 * Keeps one shared list of encounter claims taken from a response whose "data" is an array of
 * objects, each wrapping an "EncounterClaim". getInstance creates it on first use, setList
 * replaces it, and onClearData drops it so the next call starts with an empty list.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PatientClaimModel implements ClearAllModelsListener
{
    public Response response = new Response();
    private static PatientClaimModel _instance;

    // Singleton
    private PatientClaimModel() {
        // Private, so getInstance is the only creator, and each object it builds registers for
        // clear-data callbacks.
        BaseActivity.addClearDataListener(this);
    }
    public static PatientClaimModel getInstance()
    {
        if(_instance==null)
            _instance = new PatientClaimModel();
        return _instance;
    }
    public void setList(PatientClaimModel _obj) {
        // Static assignment; passing null leaves the next getInstance to build a new empty model.
        PatientClaimModel._instance = _obj;
    }
    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public boolean isValidData() {
        // True only when the shared list is non-null and holds at least one entry. A fresh
        // instance has an empty list, so it returns false.
        return (getInstance().response.data != null && !getInstance().response.data.isEmpty());
    }

    public class Response
    {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<Data> data = new ArrayList<>();
    }

    public class Data
    {
        @SerializedName("EncounterClaim")
        public EncounterClaim encounterClaim = new EncounterClaim();
    }

    public class EncounterClaim
    {
        public String encounter;
        public String id;
        public String user_id;
        public String created_at;
        public String title;
        public String created_by;
        public String total;
        /**
         * A boolean, while total stays a string.
         */
        public boolean billed;
    }
}
