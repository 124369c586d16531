/*
 * Keeps the last-used CPT codes in a lazily created static instance. The instance is replaced with
 * setList and cleared either directly or through the BaseActivity listener that each new instance
 * registers. response stays null until parsed data is stored.
 */
package fragments.ESuperBill.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ESuperBillLastCptModel implements ClearAllModelsListener {


    public ESuperBillLastCptModel() {
        BaseActivity.addClearDataListener(this);
    }

    private static ESuperBillLastCptModel _obj;

    public static ESuperBillLastCptModel getInstance() {
        if (_obj == null)
            _obj = new ESuperBillLastCptModel();
        return _obj;
    }

    /**
     * Only swaps the reference; unlike ESuperBillChargesModel, no per-item conversion runs here.
     */
    public void setList(ESuperBillLastCptModel mInstance) {
        _obj = mInstance;

    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }


    /**
     * Checks both that response exists and that ListUtil accepts its data list.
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
        public ArrayList<CptSearchModel> data;
    }


}
