/*
 * Caches a list of CopayType options in a lazily created static instance. setList stores a parsed
 * response, getDefaultValue looks up an option by its optionId, and onClearData drops the instance
 * so the next getInstance builds an empty one.
 */
package fragments.ESuperBill.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class CopayTypeModel implements ClearAllModelsListener {

    private static CopayTypeModel instance = null;

    public static CopayTypeModel getInstance() {
        if (instance == null) instance = new CopayTypeModel();
        return instance;
    }

    public void setList(CopayTypeModel obj) {
        instance = obj;
    }

    public Response response;

    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * Reads through getInstance rather than this, so every instance checks the current shared
     * data.
     */
    public boolean isValidCopayList() {
        return getInstance().response != null && ListUtil.isValidArrayList(getInstance().response.copayTypeList);
    }

    /**
     * Returns the first non-null entry whose optionId matches ignoring case. Returns null when the
     * list or the argument fails validation, or when nothing matches.
     */
    public CopayType getDefaultValue(String defaultCopay) {
        if (isValidCopayList() && TextUtils.isValidValues(defaultCopay)) {
            for (CopayType copayType : getInstance().response.copayTypeList) {
                if (copayType != null && TextUtils.areTwoStrEqIgnore(copayType.optionId, defaultCopay)) {
                    return copayType;
                }
            }
        }
        return null;
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public ArrayList<CopayType> copayTypeList;
    }

    public static class CopayType {
        public String id;
        @SerializedName("option_id")
        public String optionId;
        public String title;
        public String active;
        public String notes;

        /**
         * Makes the object print as its title.
         */
        public String toString() {
            return title;
        }
    }


}
