package communication.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

/**
 * Holds one shared, lazily created call status response, mapped from JSON by Gson. The constructor
 * is private, so new instances come only from getInstance, and each registers with BaseActivity
 * for clear-data events. A call counts as accepted exactly when the response carries a data
 * object; onClearData drops the instance so the next read starts empty.
 */
public class TwilioCallStatusModel implements ClearAllModelsListener {
    private static TwilioCallStatusModel _obj;
    public Response response = new Response();

    private TwilioCallStatusModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static TwilioCallStatusModel getInstance() {
        if (_obj == null)
            _obj = new TwilioCallStatusModel();
        return _obj;
    }

    public void setList(TwilioCallStatusModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    /**
     * Reads the shared instance, not this: true when response.data is non-null.
     */
    public boolean isCallAccepted() {
        return getInstance().isValidData();
    }

    public static class Response {
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
        @SerializedName("data")
        public Data data;
    }

    public static class Data {
        @SerializedName("call_sid")
        public String callSid;
        @SerializedName("parent_call_sid")
        public String parentCallSid;
        public String created;
        public String updated;
        @SerializedName("to_number")
        public String toNumber;
        @SerializedName("from_number")
        public String fromNumber;
        String id, data;
    }
}
