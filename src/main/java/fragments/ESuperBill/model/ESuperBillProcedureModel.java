/*
 * Keeps the list of saved procedure lines (EBillProcedure) in a lazily created static instance.
 * The instance is replaced through setList, validated by isValidData and dropped through
 * onClearData. Each new instance registers with BaseActivity for a global clear.
 */
package fragments.ESuperBill.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ESuperBillProcedureModel implements ClearAllModelsListener {

    private static ESuperBillProcedureModel _obj;

    public static ESuperBillProcedureModel getInstance() {
        if (_obj == null)
            _obj = new ESuperBillProcedureModel();
        return _obj;
    }

    /**
     * Swaps the shared reference; passing null makes the next getInstance build an empty instance.
     */
    public void setList(ESuperBillProcedureModel mInstance) {
        _obj = mInstance;
    }

    public ESuperBillProcedureModel() {
        BaseActivity.addClearDataListener(this);
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Returns false until setList stores a response whose data list ListUtil accepts.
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
        public ArrayList<EBillProcedure> data;
    }
}
