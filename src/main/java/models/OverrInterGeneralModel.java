/*
 * Holds one shared reply that carries only a code and a message. It is created lazily, replaced by
 * setList and dropped on clear-data.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class OverrInterGeneralModel extends BaseModel implements ClearAllModelsListener {

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
    }
    private static OverrInterGeneralModel _obj;
    public Response response = new Response();

    public OverrInterGeneralModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static OverrInterGeneralModel getInstance() {
        if (_obj == null) {
            _obj = new OverrInterGeneralModel();
        }

        return _obj;
    }

    public void setList(OverrInterGeneralModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Blanks code and message before dropping the slot, so a caller still holding the object
        // sees empty strings; the slot must be set when this runs.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

}
