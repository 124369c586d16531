/*
 * Caches the provider list from the server as a shared instance that setList replaces and marks as
 * loaded. getOwnerPro reads the owner held by AddGarvavoSessionDataModel and can fill it in.
 * getProvidersName joins first names for display, and removeMember drops a provider from the
 * cached list. onClearData resets the flag and drops the instance.
 */
package garvavo.room.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ProviderListModel implements ClearAllModelsListener {
    private static ProviderListModel _obj;
    public Response response = new Response();
    public boolean isServiceDataLoaded;

    {
        BaseActivity.addClearDataListener(this);
    }

    public ProviderListModel() {
    }

    public static ProviderListModel getInstance() {
        if (_obj == null) {
            _obj = new ProviderListModel();
        }
        return _obj;
    }

    public void setList(ProviderListModel obj) {
        _obj = obj;
        // The flag is set on the incoming object, so it moves with the new shared instance.
        obj.isServiceDataLoaded = true;

    }

    @Override
    public boolean onClearData() {
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * An owner already set on the draft wins. Otherwise the first provider whose role is owner is
     * cloned into the draft and its name returned, so later calls skip the scan. With no owner
     * found it returns "" and the draft owner stays null.
     */
    public String getOwnerPro() {
        if (AddGarvavoSessionDataModel.getInstance().garvavoProvider != null)
            return AddGarvavoSessionDataModel.getInstance().garvavoProvider.toString();
        if (isValidData()) {
            for (Provider provider : getInstance().response.data) {
                if (provider.isUserOwner()) {
                    AddGarvavoSessionDataModel.getInstance().garvavoProvider = provider.clone();
                    return AddGarvavoSessionDataModel.getInstance().garvavoProvider.toString();
                }
            }
        }
        return "";
    }

    public String getProvidersName() {
        // Each first name is followed by the comma constant and a space, e.g. "A, B, ", before
        // removeCommaFromEnd trims the trailing separator.
        StringBuilder str = new StringBuilder("");
        if (getInstance().isValidData()) {
            for (Provider pro : getInstance().response.data)
                str.append(pro.fName()).append(Constants.COMMA).append(" ");
        }
        return TextUtils.removeCommaFromEnd(str.toString());
    }

    public void removeMember(Provider item) {
        // Provider does not override equals, so only the very object taken from this list is
        // removed.
        if (isValidData()) getInstance().response.data.remove(item);
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public class Response {
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
        public ArrayList<Provider> data = new ArrayList<>();

    }
}
