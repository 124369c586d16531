/*
 * Caches one fee-sheet response as an app-wide singleton: lists of new-patient and
 * established-patient entries, each with a value and its codes. getInstance creates it lazily, and
 * setList swaps in a replacement object. onClearData, reached through the listener registered in
 * the constructor, drops the cached instance so the next getInstance builds an empty one.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PatientBillFeeSheetModel implements ClearAllModelsListener {

    private static PatientBillFeeSheetModel _instance = null;

    public Response response = new Response();

    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public Data data = new Data();
    }

    public class Data {
        @SerializedName("NewPatient")
        public ArrayList<PatientData> newPatient = new ArrayList<PatientData>();

        @SerializedName("EstablishedPatient")
        public ArrayList<PatientData> establisthPatient = new ArrayList<PatientData>();
    }

    public class PatientData {
        public String value;
        public String codes;
    }

    private PatientBillFeeSheetModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatientBillFeeSheetModel getInstance() {
        if (_instance == null) {
            _instance = new PatientBillFeeSheetModel();
        }
        return _instance;
    }

    /**
     * Replaces the shared static instance rather than this object's fields, so it can be called on
     * any instance, usually with a freshly parsed model.
     */
    public void setList(PatientBillFeeSheetModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }
}
