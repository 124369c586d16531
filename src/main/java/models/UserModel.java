/*
 * Holds the login response as a lazily created shared instance, pairing the User with the
 * two-factor settings. isValidData guards each accessor against a missing data object. Every read
 * goes through getInstance, so results reflect whichever instance setList last installed. The
 * constructor is private and registers each instance for the app-wide clear.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class UserModel implements ClearAllModelsListener {

    private static UserModel _obj;
    public Response response;


    private UserModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static UserModel getInstance() {
        if (_obj == null)
            _obj = new UserModel();

        return _obj;
    }

    public void setList(UserModel _obj) {
        UserModel._obj = _obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidUser() {
        // Requires both data and its User. Response sets no default, so data is null until a
        // response is installed.
        return isValidData() && getInstance().response.data.user != null;
    }

    private boolean isValidData() {
        return getInstance().response.data != null;
    }

    public String getTwoFactorAuthId() {
        // Falls back to the empty string when no data has been received yet.
        return isValidData() ? getInstance().response.data.twoFactorAuthId : "";
    }

    public String getTwoFactorType() {
        return isValidData() ? getInstance().response.data.twoFactorAuthType : "";
    }

    public boolean isTwoFactorEnabled() {
        // The enabled flag is a string, which TextUtils.isValidBoolean interprets.
        return isValidData() && TextUtils.isValidBoolean(getInstance().response.data.twoFactorAuthEnabled);
    }

    public boolean isAuthTypeMsg() {
        // True only when the two-factor type equals "sms", ignoring case.
        return isValidData() && TextUtils.areTwoStringEqualIgnoreCase("sms", getInstance().response.data.twoFactorAuthType);
    }

    public static class Response {
        public String code;
        public Data data;
        @SerializedName("msg")
        public String message;
    }

    public static class Data {
        @SerializedName("two_factor_auth_enabled")
        public String twoFactorAuthEnabled;
        @SerializedName("two_factor_auth_id")
        public String twoFactorAuthId;
        @SerializedName("two_factor_auth_type")
        public String twoFactorAuthType;
        @SerializedName("User")
        public User user;
    }
}
