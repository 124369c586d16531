/*
 * Holds the shared response for viewing one patient order, which pairs the order with the first
 * and last name of its provider. getInstance creates the instance lazily, setOrder swaps in a
 * loaded one, and a clear-data broadcast drops it.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class ViewPatientOrderModel implements ClearAllModelsListener {

    private static ViewPatientOrderModel _obj;

    public Response response = new Response();

    private ViewPatientOrderModel() {
        // The constructor is private, so an instance built here comes from getInstance or from
        // reflection; each one built here registers for clear-data resets.
        BaseActivity.addClearDataListener(this);
    }

    public static ViewPatientOrderModel getInstance() {
        if (_obj == null) {
            _obj = new ViewPatientOrderModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance; passing null makes the next getInstance build an empty one.
     */
    public void setOrder(ViewPatientOrderModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data = new Data();

    }

    /**
     * The JSON keys Order and Provider are capitalised, and SerializedName maps them onto these
     * fields, which default to empty objects.
     */
    public class Data {
        @SerializedName("Order")
        public PatientOrder order = new PatientOrder();
        @SerializedName("Provider")
        public Provider provider = new Provider();

    }

    public class Provider {
        public String fname;
        public String lname;
    }

}
