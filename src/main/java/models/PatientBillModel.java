/*
 * Caches one patient-billing response as an app-wide singleton: patient id, billed flag, price
 * level, provider and supervisor ids, and a list of bill lines. getInstance creates it lazily, and
 * setList swaps the shared instance for another object. onClearData, reached through the listener
 * registered in the constructor, drops it so the next access starts empty.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PatientBillModel implements ClearAllModelsListener {

    private static PatientBillModel _instance = null;

    public Response response = new Response();

    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public Data data = new Data();
    }

    public class Data {
        public String pid;
        public boolean billed;
        public String pricelevel;
        public String provider_id;
        public String supervisor_id;
        public ArrayList<Bill> bills = new ArrayList<Bill>();
    }

    /**
     * Static, unlike Response and Data, so a Bill can be built without an enclosing model. Its
     * fields map to JSON keys spelled exactly as the field names.
     */
    public static class Bill {
        public boolean activity;
        public boolean authorized;
        public boolean billed;
        public String bill_date;
        public String bill_process;
        public String groupname;
        public String code_type;
        public String code;
        public String code_text;
        public String id;
        public String date;
        public String fee;
        public String justify;
        public String modifier;
        public String ndc_info;
        public String notecodes;
        public String pid;
        public String process_date;
        public String process_file;
        public String provider_id;
        public String provider_name;
        public String target;
        public String units;
        public String user;
        public String x12_partner_id;
        public String payer_id;
        public String encounter;
    }

    /**
     * Each new object registers itself as a clear-data listener, including one Gson builds through
     * this no-arg constructor. A parsed model passed to setList is therefore registered too.
     */
    private PatientBillModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatientBillModel getInstance() {
        if (_instance == null) {
            _instance = new PatientBillModel();
        }
        return _instance;
    }

    /**
     * Swaps the static instance, not the fields of the object it is called on.
     */
    public void setList(PatientBillModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }
}
