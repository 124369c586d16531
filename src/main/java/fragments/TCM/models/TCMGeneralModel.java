/*
 * A singleton holding a simple response made of a code, a message and a boolean data flag. The
 * constructor registers every new instance with BaseActivity's clear-data listeners, so each
 * re-creation after a clear registers one more listener. Clearing blanks the response and drops
 * the singleton.
 */
package fragments.TCM.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class TCMGeneralModel implements ClearAllModelsListener {
    private static TCMGeneralModel _obj;
    public Response response;

    public static TCMGeneralModel getInstance() {
        if (_obj == null) {
            _obj = new TCMGeneralModel();
        }
        return _obj;
    }

    public TCMGeneralModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public void setList(TCMGeneralModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj.response.data = false;
        _obj = null;
        return true;
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public boolean data;
    }
}
