/*
 * Wraps the server reply to a link lookup, which holds a code, a message and an optional link
 * record under response. Each new instance registers itself as a BaseActivity clear-data listener.
 * onClearData blanks the shared instance's code and message and then drops it.
 */
package fragments.deviceIntegration.iHealth.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

public class iHealthLinkedPatToDeviceModel extends BaseModel implements ClearAllModelsListener {
    private static iHealthLinkedPatToDeviceModel _obj;
    public Response response = new Response();

    public static iHealthLinkedPatToDeviceModel getInstance() {
        if (_obj == null) {
            _obj = new iHealthLinkedPatToDeviceModel();
        }
        return _obj;
    }

    public iHealthLinkedPatToDeviceModel() {
        BaseActivity.addClearDataListener(this);
    }

    public void setList(iHealthLinkedPatToDeviceModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Dereferences _obj directly, so the shared instance must be set when this listener fires.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }


    public iHealthLinkDeviceData getData() {
        // Returns the record parsed from the reply's data field, or null when the server sent
        // none.
        return response.data;
    }

    public boolean isValidData() {
        return getData() != null;
    }

    public class Response {
        public iHealthLinkDeviceData data;
        public String code;
        @SerializedName("msg")
        public String message;
    }
}
