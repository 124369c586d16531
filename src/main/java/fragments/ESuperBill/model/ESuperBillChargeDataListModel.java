/*
 * Keeps the charge-history list response in one shared, lazily created instance. A parsed object
 * replaces that instance through setList. isValidData and onClearData read and reset it. Unlike
 * the others, this response object is created when the instance is built.
 */
package fragments.ESuperBill.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ESuperBillChargeDataListModel implements ClearAllModelsListener {

    private static ESuperBillChargeDataListModel instance;

    public static ESuperBillChargeDataListModel getInstance() {
        if (instance == null)
            instance = new ESuperBillChargeDataListModel();
        return instance;
    }

    /**
     * Replaces the shared instance, whichever instance this is called on.
     */
    public void setList(ESuperBillChargeDataListModel mInstance) {
        instance = mInstance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * Checks the shared instance, not this one. response is created eagerly, so a freshly built
     * instance has a non-null response.
     */
    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public Response response = new Response();

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<ESuperBillChargeData> data;
    }
}
