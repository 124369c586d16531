/*
 * Keeps the CPT search results in one shared, lazily created instance, replaced with setList and
 * dropped with onClearData. Its constructor does not register a clear-data listener.
 */
package fragments.ESuperBill.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ESuperBillCptModel implements ClearAllModelsListener {

    private static ESuperBillCptModel instance;

    /**
     * Private, so other classes go through getInstance. Gson can still call a private no-argument
     * constructor by reflection.
     */
    private ESuperBillCptModel() {
    }

    public static ESuperBillCptModel getInstance() {
        if (instance == null)
            instance = new ESuperBillCptModel();
        return instance;
    }

    public void setList(ESuperBillCptModel mInstance) {
        instance = mInstance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * Reads the shared instance; response is null until setList stores a parsed object.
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
