/*
 * Holds the response of the code list request, a list of EMCode items plus a category id, in one
 * replaceable instance. The three checks are layered: isValidCategory and isValidCodes each
 * require isValidData first. Unlike some sibling models, they read this object rather than
 * getInstance().
 */
package fragments.encounter.models;

import com.google.gson.annotations.SerializedName;

import fragments.ESuperBill.model.EMCode;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class EnmCodesModel implements ClearAllModelsListener {
    private static EnmCodesModel _instance;
    public Response response = new Response();

    private EnmCodesModel() {
    }

    public static EnmCodesModel getInstance() {
        if (_instance == null)
            _instance = new EnmCodesModel();
        return _instance;
    }

    public void setList(EnmCodesModel obj) {
        _instance = obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    /**
     * Needs a non-null response and a code that ServiceUtil.isValidCode accepts; otherwise neither
     * of the checks below can pass.
     */
    public boolean isValidData() {
        return response != null && ServiceUtil.isValidCode(response.code);
    }

    public boolean isValidCategory() {
        // Also needs meta and a non-blank category id.
        return isValidData() && response.meta != null && TextUtils.isTextValid(response.meta.categoryId);
    }

    public boolean isValidCodes() {
        return isValidData() && ListUtil.isValidArrayList(response.data);
    }

    public static class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public Meta meta;

        public ArrayList<EMCode> data;
    }

    public static class Meta {
        /**
         * Starts as "" so a Meta built without the field does not hold null.
         */
        @SerializedName("category_id")
        public String categoryId = "";
    }
}
