/*
 * Holds one shared, lazily created copy of a response whose data field is a single claim id
 * string. getInstance builds it on first use, setList swaps in another object, and onClearData
 * drops it so the next getInstance starts over. Each new instance registers with
 * BaseActivity.addClearDataListener.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class AddClaimModel implements ClearAllModelsListener {

    public Response response = new Response();
    private static AddClaimModel _obj;

    /**
     * Public, so other instances can be built directly; each still registers itself for clear-data
     * callbacks.
     */
    public AddClaimModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AddClaimModel getInstance() {
        if (_obj == null) {
            _obj = new AddClaimModel();
        }
        return _obj;
    }

    public void setList(AddClaimModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        /**
         * The JSON data value is read as a plain string holding the claim id.
         */
        @SerializedName("data")
        public String claimId;
    }
}
