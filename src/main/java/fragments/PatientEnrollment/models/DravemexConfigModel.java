/*
 * Holds a configuration reply as a lazily created shared instance. Its data block carries the omni
 * keys, the payment mode, the web token, the sub-merchant scope and a register value. getInstance
 * creates the instance with an empty Response, setList swaps in another one, and onClearData
 * blanks the code and message before dropping it.
 */
package fragments.PatientEnrollment.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.TextUtils;

public class DravemexConfigModel extends BaseModel implements ClearAllModelsListener {
    public Response response;

    public static class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public ConfigData data;
    }

    public static class ConfigData {
        @SerializedName("omni_api_key")
        public String omniApiKey;
        @SerializedName("omni_payment_mode")
        public String omniPaymentMode;
        @SerializedName("omni_web_token")
        public String omniWebToken;
        @SerializedName("sub_merchant_scope")
        public String subMerchantScope;
        @SerializedName("register")
        public String register;
    }

    private static DravemexConfigModel _obj;

    /**
     * Registers each new object for clear-data callbacks, so the instance built by getInstance is
     * included.
     */
    public DravemexConfigModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static DravemexConfigModel getInstance() {
        if (_obj == null) {
            _obj = new DravemexConfigModel();
        }

        return _obj;
    }

    public void setList(DravemexConfigModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }


    /**
     * These checks read the shared instance rather than this; isDataValid only tests that the data
     * block exists.
     */
    public boolean isDataValid() {

        return getInstance().response.data != null;
    }

    public boolean isValidOmniWebToken() {

        return (getInstance().response.data != null && TextUtils.isValidValues(getInstance().response.data.omniWebToken));
    }

    /**
     * Returns an empty string when data is missing or the token is not valid.
     */
    public String getOmniWebToken() {
        if (getInstance().isValidOmniWebToken()) {
            return getInstance().response.data.omniWebToken;
        }

        return "";
    }
}
