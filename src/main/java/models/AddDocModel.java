/*
 * Holds one shared, lazily created copy of a response with a code, a message and a string data
 * value, and inherits a serialization-based clone helper from BaseModel. getInstance builds it on
 * first use, setList replaces it, and onClearData first resets code and message to NONE on the
 * current copy and then drops it. Each constructed instance registers with
 * BaseActivity.addClearDataListener.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class AddDocModel extends BaseModel implements ClearAllModelsListener {

    public Response response = new Response();
    private static AddDocModel _obj;

    public AddDocModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AddDocModel getInstance() {
        if (_obj == null) {
            _obj = new AddDocModel();
        }
        return _obj;
    }

    public void setList(AddDocModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Resets the old copy's fields before dropping it, so anyone still holding that object
        // sees NONE rather than stale values.
        _obj.response.code = NONE;
        _obj.response.message = NONE;
        _obj = null;
        return true;
    }

    public static class Response {
        public String code;
        public String data;
        @SerializedName("msg")
        public String message;
    }
}
