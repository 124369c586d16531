/*
 * Holds the parsed reply to adding a screening as one shared, lazily created instance, which
 * registers itself with BaseActivity's clear-data listeners when constructed. getInstance builds
 * it on demand, setList swaps in another object, and onClearData empties it and drops it so the
 * next getInstance starts fresh.
 */
package fragments.dynamicScreening.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.TextUtils;

public class AddScreeningCallBackModel extends BaseModel implements ClearAllModelsListener {

    private static AddScreeningCallBackModel _obj;
    public Response response = new Response();

    public static AddScreeningCallBackModel getInstance() {
        if (_obj == null) {
            _obj = new AddScreeningCallBackModel();
        }

        return _obj;
    }

    public void setList(AddScreeningCallBackModel _obj) {
        AddScreeningCallBackModel._obj = _obj;
    }

    public AddScreeningCallBackModel() {
        BaseActivity.addClearDataListener(this);
    }

    public class Response {

        public String code;
        @SerializedName("msg")
        public String message;
        public AddScreeningData data;
    }

    public class AddScreeningData {
        public String id;
    }

    @Override
    public boolean onClearData() {
        // Acts on the static instance, not necessarily on this object, then nulls it.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isValidId() {
        // Reads through getInstance, so it checks the shared instance's returned id whichever
        // object it is called on.
        return getInstance().response.data != null && TextUtils.isValidValues(getInstance().response.data.id);
    }
}
