/*
 * Keeps the charge-template list response in a lazily created static instance. Each new instance
 * registers itself with BaseActivity so a global clear can drop it. response starts null until a
 * parsed object is stored with setList.
 */
package fragments.ESuperBill.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ESuperBillChargeTemplateModel implements ClearAllModelsListener {

    /**
     * Gson uses a no-argument constructor when one exists, so parsed instances also register as
     * clear-data listeners.
     */
    public ESuperBillChargeTemplateModel() {
        BaseActivity.addClearDataListener(this);
    }

    private static ESuperBillChargeTemplateModel _obj;

    public static ESuperBillChargeTemplateModel getInstance() {
        if (_obj == null)
            _obj = new ESuperBillChargeTemplateModel();
        return _obj;
    }

    /**
     * Drops the shared instance; the next getInstance builds an empty one whose response is null.
     */
    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public void setList(ESuperBillChargeTemplateModel mInstance) {
        _obj = mInstance;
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
        public ArrayList<BillTemplate> data;
    }
}
