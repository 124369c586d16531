/*
 * Holds the parsed server response to a snooze request as one lazily created shared instance. That
 * instance registers itself for app-wide data clearing. requireConfirmation reads the data flag
 * inside the response and returns false when no data block came back.
 */
package fragments.Settings.SnoozeNotification.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class SnoozeCallbackModel implements ClearAllModelsListener {

    /**
     * The shared instance is replaced by setList and set to null by onClearData.
     */
    private static SnoozeCallbackModel _obj;

    public Response response;
    public class Response {
        @SerializedName("msg")
        public String message;

        @SerializedName("code")
        public String code;

        public Data data;
    }

    public class Data {
        @SerializedName("require_confirmation")
        public String requireConfirmation;
    }



    public SnoozeCallbackModel() {
        response = new Response();
        // Every construction registers a clear listener, so a getInstance call after a clear
        // registers a new one.
        BaseActivity.addClearDataListener(this);
    }
    public static SnoozeCallbackModel getInstance() {
        if (_obj == null)
            _obj = new SnoozeCallbackModel();
        return _obj;
    }

    public void setList(SnoozeCallbackModel obj) {
        _obj = obj;
    }

    /**
     * Blanks the code and message of the shared instance, not this object's fields, and then drops
     * the shared reference.
     */
    @Override
    public boolean onClearData() {
            _obj.response.code = "";
            _obj.response.message = "";
            _obj = null;
        return true;
    }


    /**
     * Returns false when the data block is missing. Otherwise the string flag is converted with
     * TextUtils.getBoolFromStr.
     */
    public boolean requireConfirmation(){
        return response.data!=null && TextUtils.getBoolFromStr(response.data.requireConfirmation);
    }
}
