/*
 * Holds a process-wide list of medication form entries, each pairing a coded medication, a coded
 * route and a dose quantity. getInstance creates the instance on first use, setList replaces it
 * with a parsed response, and onClearData resets it so the next access starts empty.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class MedicationFormDataModel implements ClearAllModelsListener {

    public static MedicationFormDataModel _instance;
    public Response response = new Response();

    public static MedicationFormDataModel getInstance() {
        if (null == _instance) {
            _instance = new MedicationFormDataModel();
        }
        return _instance;
    }

    /**
     * Public, so instances can be made outside getInstance; each construction registers another
     * clear-data listener.
     */
    public MedicationFormDataModel() {
        super();
        BaseActivity.addClearDataListener(this);
    }

    public void setList(MedicationFormDataModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    /***********************************************
     * Response Data
     ***********************************************/

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;
        public ArrayList<MedicationData> data = new ArrayList<MedicationData>();
    } // Response Class Ends

    public static class MedicationData {
        /**
         * The JSON key code fills medicationCode, while routeCode and doseQuantity take their
         * field names as keys.
         */
        @SerializedName("code")
        public Code medicationCode;
        public Code routeCode;
        public DoseQuantity doseQuantity;


    } // MedicationData Class Ends

    public static class Code {
        public String code;
        public String codeSystem;
        public String codeSystemName;
        public String displayName;
    }

    public static class DoseQuantity {
        public String unit;
        public String value;
        public String period;
    }

    /*******************************************
     * PUBLIC DATA CATEGORY
     ********************************************/
    public boolean isValidData() {
        // True only when the list exists and holds at least one entry; the ternary just returns
        // the condition itself.
        return ((getInstance().response.data != null)
                && (!getInstance().response.data.isEmpty())) ? true : false;
    }

}//MedicationFormDataModel Class Ends
