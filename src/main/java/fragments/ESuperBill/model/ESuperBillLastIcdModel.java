/*
 * Keeps the last-used ICD diagnosis codes in a lazily created static instance. It is set with
 * setList, checked with isValidData and dropped by onClearData. Each new instance registers with
 * BaseActivity for a global clear.
 */
package fragments.ESuperBill.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Labs.ICDDataModel;

import util.utilities.listAdapterUtil.ListUtil;

public class ESuperBillLastIcdModel implements ClearAllModelsListener {


    public ESuperBillLastIcdModel() {
        BaseActivity.addClearDataListener(this);
    }

    private static ESuperBillLastIcdModel _obj;

    public static ESuperBillLastIcdModel getInstance() {
        if (_obj == null)
            _obj = new ESuperBillLastIcdModel();
        return _obj;
    }

    /**
     * Replaces the shared instance even when called on a different one.
     */
    public void setList(ESuperBillLastIcdModel mInstance) {
        _obj = mInstance;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * The null check on response is needed because response has no initializer.
     */
    public boolean isValidData() {
        return ((getInstance().response != null) && ListUtil.isValidList(getInstance().response.data));
    }

    public Response response;

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<ICDDataModel> data;
    }
}
