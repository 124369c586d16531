/*
 * Lazily created singleton holding the FaxData returned after a fax update, with code and message.
 * Construction registers with BaseActivity's clear-data listeners. setList replaces the shared
 * object, and onClearData blanks code and message before dropping it.
 */
package fragments.Fax.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class UpdateFaxModel implements ClearAllModelsListener {

    private static UpdateFaxModel _obj;

    public Response response = new Response();

    public UpdateFaxModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static UpdateFaxModel getInstance() {
        if (_obj == null) {
            _obj = new UpdateFaxModel();
        }

        return _obj;
    }

    public void setList(UpdateFaxModel _updateFaxResponseModel) {
        _obj = _updateFaxResponseModel;
    }

    /**
     * Writes through _obj, so the shared instance must be set. The blanked fields stay on that
     * object for any holder of it.
     */
    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * data has no initializer, so a fresh instance reports false until a parsed response is
     * installed.
     */
    public boolean isValidData() {

        return (getInstance().response.data != null);
    }

    public class Response {

        public String code;
        @SerializedName("msg")
        public String message;
        public FaxData data;

    }
}
