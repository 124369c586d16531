/*
 * Lazily created singleton holding the single FaxData returned for a fax request, with its code
 * and message. Construction registers with BaseActivity's clear-data listeners. setList replaces
 * the shared object, and onClearData blanks code and message then drops it.
 */
package fragments.Fax.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class RequestFaxModel implements ClearAllModelsListener {

    private static RequestFaxModel _obj;

    public Response response = new Response();

    public RequestFaxModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static RequestFaxModel getInstance() {
        if (_obj == null) {
            _obj = new RequestFaxModel();
        }

        return _obj;
    }

    public void setList(RequestFaxModel _requestFaxResponseModel) {
        _obj = _requestFaxResponseModel;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * getInstance creates on demand and so is never null here, which means the result depends only
     * on data being present.
     */
    public boolean isValidFax() {

        return (getInstance() != null && getInstance().response.data != null);
    }


    public static class Response {

        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        public FaxData data;
    }
}
