/*
 * Keeps the latest response from adding a refusal in one lazily created shared instance. Each
 * constructed instance registers with BaseActivity's clear-data listeners. When data is cleared,
 * the shared instance is dropped and the next getInstance call builds a fresh one.
 */
package util.utilities.RefusalsUtil.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class RefusalsAddModel implements ClearAllModelsListener {

    private static RefusalsAddModel _obj;
    public Response response = new Response();

    public RefusalsAddModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static RefusalsAddModel getInstance() {
        if (_obj == null)
            _obj = new RefusalsAddModel();
        return _obj;
    }

    /**
     * Replaces the shared instance rather than copying fields, so this object's own state does not
     * matter.
     */
    public void setList(RefusalsAddModel arl) {
        _obj = arl;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * Reads the shared instance, not this object.
     */
    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<RefusalDataModel> data;
    }

}
