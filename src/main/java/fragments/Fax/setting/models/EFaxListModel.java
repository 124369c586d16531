/*
 * Keeps one shared copy of the eFax accounts that Gson reads from a response with msg, code, data
 * and meta fields. It also finds an account by its account id and reads the share-sent-faxes flag
 * from meta. The shared copy is created on first use by getInstance and replaced by setList, which
 * flags it as loaded. Each construction registers the object with BaseActivity so onClearData can
 * drop the shared copy. Every query reads through getInstance, so callers always see the latest
 * installed response.
 */
package fragments.Fax.setting.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class EFaxListModel implements ClearAllModelsListener {

    private static EFaxListModel _obj;
    public boolean isServiceDataLoaded;
    public Response response = new Response();

    public static EFaxListModel getInstance() {
        if (_obj == null) {
            _obj = new EFaxListModel();
        }

        return _obj;
    }

    public EFaxListModel() {

        BaseActivity.addClearDataListener(this);
    }

    /**
     * Installs obj as the shared copy and marks obj, not the receiver, as loaded.
     */
    public void setList(final EFaxListModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Clears the flag on the receiver only, then drops the shared reference so the next
        // getInstance builds an empty model.
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public boolean isValidShareSentData() {
        // True only when meta and its flag are present and the flag reads "true" in any case. For
        // example, "TRUE" gives true, while "1" or a missing meta gives false. The null checks
        // short-circuit before equalsIgnoreCase is reached.
        return getInstance().response.meta != null && getInstance().response.meta.shareSentFaxes != null && !getInstance().response.meta.shareSentFaxes.isEmpty() && getInstance().response.meta.shareSentFaxes.equalsIgnoreCase("true");
    }

    /**
     * Needs a valid data list and an accountId that passes TextUtils.isTextValid. Returns the
     * first entry matched by TextUtils.areTwoStrEqIgnore, or null.
     */
    public EFaxData getEFaxDataByACid(String accountId) {
        if (isValidData() && TextUtils.isTextValid(accountId)) {
            for (EFaxData faxData : getInstance().response.data) {
                if (TextUtils.areTwoStrEqIgnore(faxData.accountId, accountId)) {
                    return faxData;
                }
            }
        }
        return null;
    }

    /**
     * Not static, so each Response belongs to an enclosing EFaxListModel; the field initializer
     * above supplies the first one.
     */
    public class Response {
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
        @SerializedName("data")
        public ArrayList<EFaxData> data;
        public FaxSettingMeta meta;
    }


    public static class FaxSettingMeta {
        /**
         * The flag arrives as a string, not a boolean, which is why isValidShareSentData compares
         * text.
         */
        @SerializedName("share_sent_faxes")
        public String shareSentFaxes;
    }


    public static class EFaxData implements Serializable {

        public String id;
        @SerializedName("account_id")
        public String accountId;
        public String password;
        public String username;
        public String created;
        @SerializedName("created_by")
        public String createdBy;
        public String updated;
        @SerializedName("updated_by")
        public String updatedBy;
        @SerializedName("account_title")
        public String title;
        @SerializedName("provider_id")
        public String providerId;
        @SerializedName("practice_id")
        public String practiceId;

        /**
         * Anything that shows entries through toString displays the account id.
         */
        @Override
        public String toString() {
            return accountId;
        }
    }

}
