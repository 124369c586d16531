/*
 * Holds a patient's immunization history in one shared, serializable instance that getInstance
 * creates, setList replaces and onClearData drops. The response's data list maps to
 * immunizationList, and each element wraps a single Immunization under its own key, so callers
 * reach a record as immunizationList.get(i).immunization. isValidData reports whether any record
 * is present.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class ImmunizationModel implements ClearAllModelsListener, Serializable {

    public Response response = new Response();
    private static ImmunizationModel _instance;

    /**
     * Private, so other classes obtain the model through getInstance.
     */
    private ImmunizationModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ImmunizationModel getInstance() {
        if (_instance == null) {
            _instance = new ImmunizationModel();
        }
        return _instance;
    }

    // Set List
    public void setList(ImmunizationModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    // Data List
    public class Response implements Serializable {
        public String code;

        @SerializedName("msg")
        public String message;
        // Historical Immunization Data Detail List
        @SerializedName("data")
        public ArrayList<ImmunizationData> immunizationList = new ArrayList<>();
    }

    // Immunization Detail Data
    public class ImmunizationData implements Serializable {
        @SerializedName("Immunization")
        public Immunization immunization=new Immunization();
    }

    public class Immunization implements Serializable {
        public String id;
        public String immunization_id;
        public String manufacturer;
        public String lot_number;
        public String administered_date;
        public String administered_by;
        /**
         * Only createdByName and cvxCodeStr rename their JSON keys; the other fields use the
         * received snake-case names as they are.
         */
        @SerializedName("created_by_name")
        public String createdByName;
        public String education_date;
        public String vis_date;
        public String note;
        public String create_date;
        public String update_date;
        public String amount_administered;
        public String amount_administered_unit;
        public String expiration_date;
        public String route;
        public String administration_site;
        public String added_erroneously;
        public String administered_by_id;
        public String created_by;
        public String updated_by;
        public String patient_id;
        public String cvx_code;
        @SerializedName("cvx_code_str")
        public String cvxCodeStr;
        public String pid;
    }

    public boolean isValidData() {
        // True only when the shared list exists and holds at least one record.
        return getInstance().response.immunizationList != null
                && !getInstance().response.immunizationList.isEmpty();
    }

}
