/*
 * Singleton holding a response with code, message and a string data value, registered with
 * BaseActivity for global clearing.
 */
package fragments.Referral.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class ReferralGeneralModel implements ClearAllModelsListener {
    private static ReferralGeneralModel _obj;

    public Response response = new Response();

    public ReferralGeneralModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ReferralGeneralModel getInstance() {
        if (_obj == null) {
            _obj = new ReferralGeneralModel();
        }
        return _obj;
    }

    public void setList(ReferralGeneralModel o) {
        _obj = o;
    }

    @Override
    public boolean onClearData() {
        // All three response fields are blanked before the reference is dropped, so a caller
        // holding the old object reads empty strings.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj.response.data = "";
        _obj = null;
        return true;
    }

    /**
     * Goes through getInstance, so after a clear it returns the new object's data, which stays
     * null until a response is set.
     */
    public String getData() {
        return getInstance().response.data;
    }

    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public String data;
    }
}
