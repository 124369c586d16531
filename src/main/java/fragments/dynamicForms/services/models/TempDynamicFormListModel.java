/*
 * A lazily created shared holder for a temporary form list response, cleared through the same
 * BaseActivity listener as the main list model.
 */
package fragments.dynamicForms.services.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class TempDynamicFormListModel implements ClearAllModelsListener {
    private static TempDynamicFormListModel _obj;

    public Response response;

    public TempDynamicFormListModel() {
        // The Response is created up front, so a newly built instance always has one.
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static TempDynamicFormListModel getInstance() {
        if (_obj == null) {
            _obj = new TempDynamicFormListModel();
        }
        return _obj;
    }

    public void setList(TempDynamicFormListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Blanks code and message, then drops the shared instance so the next getInstance builds a
        // fresh one.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public static class Response {

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<Object> data;
        public String code;
    }
}
