/*
 * Holds a single alert-type reply as a shared instance that is wiped when BaseActivity broadcasts
 * a clear-data event. The constructor registers every instance as a listener, including those Gson
 * builds through the no-arg constructor. getTypeAlert then converts the returned AlertType into a
 * TypeAlert.
 */
package fragments.patAlerts.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

public class PatAddAlertTypeModel extends BaseModel implements ClearAllModelsListener {
    private static PatAddAlertTypeModel _obj;

    public PatAddAlertTypeModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatAddAlertTypeModel getInstance() {
        if (_obj == null)
            _obj = new PatAddAlertTypeModel();
        return _obj;
    }

    public void setList(PatAddAlertTypeModel obj) {
        _obj = null;
        _obj = obj;
    }

    public Response response = new Response();

    /**
     * Blanks code and message on the shared instance and then drops it, so the next getInstance
     * builds a fresh object; _obj must be non-null when this runs.
     */
    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public PatAlertMetaModel.AlertType data;

    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    /**
     * Copies id, name and isDefault into a new TypeAlert, leaving out children and parent. Call it
     * only after isValidData is true, since data is dereferenced directly.
     */
    public PatAlertMetaModel.TypeAlert getTypeAlert() {
        PatAlertMetaModel.TypeAlert _alert = new PatAlertMetaModel.TypeAlert();
        _alert.id = getInstance().response.data.id;
        _alert.name = getInstance().response.data.name;
        _alert.isDefault = getInstance().response.data.isDefault;
        return _alert;
    }
}
