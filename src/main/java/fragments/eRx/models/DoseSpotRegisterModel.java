/*
 * Holds the DoseSpot registration reply for a patient as a lazily created singleton that registers
 * itself with BaseActivity for clearing. onClearData blanks the code and message, sets
 * ERXService.sDoseSpotUrl to an empty string and drops the instance. The next getInstance
 * therefore starts empty, and the stored URL does not carry over. Data flags arrive as strings and
 * are read with TextUtils.getBoolFromStr.
 */
package fragments.eRx.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import services.ERXService;

import util.utilities.TextUtils;

public class DoseSpotRegisterModel implements ClearAllModelsListener {
    private static DoseSpotRegisterModel _obj;
    public Response response = new Response();

    private DoseSpotRegisterModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static DoseSpotRegisterModel getInstance() {
        if (_obj == null) _obj = new DoseSpotRegisterModel();
        return _obj;
    }

    public void setList(DoseSpotRegisterModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        ERXService.sDoseSpotUrl = "";
        _obj = null;
        return true;
    }

    // With the flag set only the demographics error is checked; otherwise the Surescripts registration.
    public boolean isRegisteredOnSureScript(boolean demographicError) {
        // With the flag set, missing data counts as no error and returns true. Without the flag,
        // missing data returns false.
        if (demographicError) {
            return !isValidData() || !TextUtils.getBoolFromStr(getInstance().response.data.patHasError);
        } else {
            return isValidData() && TextUtils.getBoolFromStr(getInstance().response.data.registeredOnSureScripts);
        }
    }

    public String getPatDMsg() {
        // Reads data without a check, so callers confirm it with isValidPatMsg first.
        return getInstance().response.data.patErrorMsg;
    }

    public boolean isValidPatMsg() {
        return isValidData() && TextUtils.isTextValid(getInstance().response.data.patErrorMsg);
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public static class Response {
        public Data data;
        public String code;
        @SerializedName("msg")
        public String message;
    }

    public static class Data {
        @SerializedName("registered_on_surescripts")
        String registeredOnSureScripts;
        @SerializedName("patient_has_demographics_error")
        String patHasError;
        @SerializedName("patient_demographics_error_msg")
        String patErrorMsg;
    }
}
