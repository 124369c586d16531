/*
 * Holds the shared response from activating an e-prescription, which may return an encounter id.
 * getInstance creates the instance lazily, setList swaps in a loaded response, and onClearData
 * drops it. Each constructor call registers the instance for app-wide clear-data resets.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class ePrescriptionActivateModel implements ClearAllModelsListener {
    private static ePrescriptionActivateModel _obj;

    public Response response = new Response();

    public ePrescriptionActivateModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ePrescriptionActivateModel getInstance() {
        if (_obj == null) _obj = new ePrescriptionActivateModel();
        return _obj;
    }

    public void setList(ePrescriptionActivateModel obj) {
        _obj = obj;
    }

    /**
     * Checks the shared instance through getInstance rather than this. If nothing is held,
     * getInstance builds an empty instance whose data is null, so the result is false. A loaded
     * response with encounter_id "" also yields false; only a non-empty id yields true.
     */
    public boolean isValidData() {
        return getInstance().response.data != null
                && getInstance().response.data.encounterId != null
                && !getInstance().response.data.encounterId.isEmpty();
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {
        @SerializedName("code")
        public String code;
        /**
         * No default here, so data stays null until a parsed response supplies it; isValidData
         * checks for that.
         */
        public Data data;
        @SerializedName("msg")
        public String message;
    }

    public class Data {
        @SerializedName("encounter_id")
        public String encounterId;
    }

}
