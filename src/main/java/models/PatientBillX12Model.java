/*
 * Caches a list of id/name pairs from a billing response as an app-wide singleton. It is created
 * lazily by getInstance, replaced by setList, and dropped by onClearData.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PatientBillX12Model implements ClearAllModelsListener {

    private static PatientBillX12Model _instance = null;

    public Response response = new Response();

    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public ArrayList<Data> data = new ArrayList<Data>();
    }

    public class Data {
        public String id;
        public String name;
    }

    /**
     * Public, unlike the other billing models, so callers can also create instances directly; each
     * one registers itself as a clear-data listener.
     */
    public PatientBillX12Model() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatientBillX12Model getInstance() {
        if (_instance == null) {
            _instance = new PatientBillX12Model();
        }
        return _instance;
    }

    public void setList(PatientBillX12Model _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }
}
