/*
 * Keeps the list of bill charges in one shared, lazily created instance. setList is the entry
 * point for fresh data: it stores the parsed object, then calls convertCpt on each BillCharge. New
 * instances register with BaseActivity for a global clear.
 */
package fragments.ESuperBill.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ESuperBillChargesModel implements ClearAllModelsListener {
    private static ESuperBillChargesModel _obj;


    public ESuperBillChargesModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ESuperBillChargesModel getInstance() {
        if (_obj == null)
            _obj = new ESuperBillChargesModel();
        return _obj;
    }

    /**
     * Order matters: isValidData reads getInstance(), which only returns mInstance after the
     * assignment, so convertCpt runs over the new list. If mInstance is null, getInstance builds
     * an empty instance and no conversion runs.
     */
    public void setList(ESuperBillChargesModel mInstance) {
        _obj = mInstance;
        if (isValidData()) {
            for (BillCharge data : getInstance().response.data)
                data.convertCpt();
        }

    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }


    public boolean isValidData() {
        return ((getInstance().response != null) && ListUtil.isValidList(getInstance().response.data));
    }

    public Response response;

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<BillCharge> data;
    }
}
