/*
 * Caches a list of ClaimIncType options in a lazily created static instance. A parsed response is
 * stored through setList and looked up by option id with getClaimTypeById. onClearData drops it,
 * so the next getInstance starts empty.
 */
package fragments.ESuperBill.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ClaimIncTypeModel implements ClearAllModelsListener {

    private static ClaimIncTypeModel instance = null;

    public static ClaimIncTypeModel getInstance() {
        if (instance == null) instance = new ClaimIncTypeModel();
        return instance;
    }

    /**
     * Replaces the shared instance, so calling this on any object, including a freshly parsed one,
     * swaps the global data.
     */
    public void setList(ClaimIncTypeModel obj) {
        instance = obj;
    }

    public Response response;

    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * Reads through getInstance rather than this, so every instance reports on the current shared
     * data.
     */
    public boolean isValidClaimIncTypeList() {
        return getInstance().response != null && ListUtil.isValidArrayList(getInstance().response.claimIncTypeList);
    }

    /**
     * Returns the first entry whose optionId matches the argument ignoring case, skipping null
     * entries. Returns null when the list or the argument fails validation, or when nothing
     * matches.
     */
    public ClaimIncType getClaimTypeById(String defaultCopay) {
        if (isValidClaimIncTypeList() && TextUtils.isValidValues(defaultCopay)) {
            for (ClaimIncType claimType : getInstance().response.claimIncTypeList) {
                if (claimType != null && TextUtils.areTwoStrEqIgnore(claimType.optionId, defaultCopay)) {
                    return claimType;
                }
            }
        }
        return null;
    }

    public static class Response {
        @SerializedName("data")
        public ArrayList<ClaimIncType> claimIncTypeList;
        public String code;
        @SerializedName("msg")
        public String message;
    }

    public static class ClaimIncType {
        public String id;
        @SerializedName("option_id")
        public String optionId;
        public String title;
        public String active;
        public String notes;

        public String toString() {
            return title;
        }
    }

}
