/*
 * Holds the response of a password update, whose payload carries only the password expiry date. It
 * is a lazily created shared instance that setList replaces and onClearData discards.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class UpdatePasswordModel implements ClearAllModelsListener {

    private static UpdatePasswordModel _obj;
    public UpdatePasswordModel.Response response;

    public UpdatePasswordModel() {
        response = new UpdatePasswordModel.Response();
        // Each instance registers for the app-wide clear.
        BaseActivity.addClearDataListener(this);
    }

    public static UpdatePasswordModel getInstance() {
        if (_obj == null)
            _obj = new UpdatePasswordModel();

        return _obj;
    }

    public void setList(UpdatePasswordModel _obj) {
        UpdatePasswordModel._obj = _obj;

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
        public Data data;

        public Response() {
            // A new response starts with an empty Data, so the expiry date reads as null rather
            // than failing on a missing data object.
            data = new Data();
        }
    }

    public class Data {
        @SerializedName("pwd_expiration_date")
        public String pwdExpirationDate;
    }
}
