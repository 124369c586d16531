/*
 * Process-wide holder for one IVR task response, which wraps a single IVRModel. As with the list
 * holder, getInstance creates it on first use and setList replaces it. onClearData blanks code and
 * message, then drops the shared reference. isValidData checks only that data is non-null.
 */
package fragments.IVR.Model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class IVRTaskModel implements ClearAllModelsListener {
    private static IVRTaskModel _obj;
    public Response response = new Response();

    public IVRTaskModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static IVRTaskModel getInstance() {
        if (_obj == null) {
            _obj = new IVRTaskModel();
        }
        return _obj;
    }

    public void setList(IVRTaskModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }


    public static class Response {

        public String code;

        @SerializedName("msg")
        public String message;

        public IVRModel data;

    }

}
