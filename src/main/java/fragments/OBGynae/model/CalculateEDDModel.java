/*
 * Holds the latest EDD calculation response as a lazily created singleton that registers itself
 * for app-wide data clearing. The response maps the JSON "msg" and "data" keys to message and
 * eddDate.
 */
package fragments.OBGynae.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

public class CalculateEDDModel extends BaseModel implements ClearAllModelsListener {
    private static CalculateEDDModel _obj;

    public Response response;

    public static CalculateEDDModel getInstance() {
        if (_obj == null)
            _obj = new CalculateEDDModel();

        return _obj;
    }

    public void setList(CalculateEDDModel _obj) {
        CalculateEDDModel._obj = _obj;
    }

    public CalculateEDDModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Works on the static singleton rather than on this object: it blanks message and code, then
     * drops the singleton so the next getInstance builds a fresh one.
     */
    @Override
    public boolean onClearData() {
        _obj.response.message = "";
        _obj.response.code = "";
        _obj = null;
        return true;
    }


    public static class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        @SerializedName("data")
        public String eddDate;
    }

}
