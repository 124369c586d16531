/*
 * Holds one shared organisation-list response with a code, a message and a list of PccOrgModel
 * entries; getInstance creates it on first use and setList replaces it. Each constructed instance
 * registers with BaseActivity as a clear-data listener. onClearData blanks the code and message
 * and then drops the shared instance, so the next getInstance call builds a new one.
 */
package fragments.pcc.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.listAdapterUtil.ListUtil;

public class PccOrgDataModel extends BaseModel implements ClearAllModelsListener {

    public Response response = new Response();

    private static PccOrgDataModel _obj = null;

    public PccOrgDataModel() {

        BaseActivity.addClearDataListener(this);
    }

    public static PccOrgDataModel getInstance() {
        if (_obj == null) {
            _obj = new PccOrgDataModel();
        }
        return _obj;
    }

    public void setList(PccOrgDataModel obj) {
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
        // Checks the shared instance, not this object, so getData answers the same on any
        // instance; when the list is not valid it returns a new empty list.
        return ListUtil.isValidList(getInstance().response.data);
    }

    public ArrayList<PccOrgModel> getData() {
        if (isValidData())
            return getInstance().response.data;
        else
            return new ArrayList<>(0);
    }


    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<PccOrgModel> data;
    }

}
