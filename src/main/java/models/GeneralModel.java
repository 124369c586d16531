/*
 * Keeps a generic code and message response in one shared instance that getInstance creates,
 * setList replaces and onClearData discards.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class GeneralModel extends BaseModel implements ClearAllModelsListener {
    private static GeneralModel _obj;
    public Response response = new Response();

    public GeneralModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static GeneralModel getInstance() {
        if (_obj == null) {
            _obj = new GeneralModel();
        }
        return _obj;
    }

    public void setList(GeneralModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Several instances register as listeners; an earlier one may already have cleared the shared instance
        if (_obj != null) {
            // Blanking the fields before dropping the reference means code still holding the old
            // instance reads empty strings instead of a stale result.
            _obj.response.code = "";
            _obj.response.message = "";
        }
        _obj = null;
        return true;
    }

    public static class Response {
        public String code;

        @SerializedName("msg")
        public String message;

    }
}
