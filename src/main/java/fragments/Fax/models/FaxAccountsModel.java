/*
 * Caches the eFax accounts response in a shared instance and uses it to fill a sender spinner.
 * setList installs a parsed model and marks it loaded. onClearData drops it and is reached through
 * the listener that each instance registers with BaseActivity. setFromSpinner shows each account
 * number masked, preselects a default and reports choices to a listener. When no accounts are
 * cached, it asks FaxUtil to load them and then tries again.
 */
package fragments.Fax.models;

import activities.BaseActivity;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.listeners.OnDefaultFaxSetListener;
import fragments.Fax.utils.FaxUtil;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class FaxAccountsModel implements ClearAllModelsListener {

    private static FaxAccountsModel _obj;

    public static class Response {
        public String code;
        public Data data;
        @SerializedName("msg")
        public String message;

    }

    public static class Data {
        @SerializedName("efax")
        public ArrayList<FaxAccount> faxAccountList;
    }

    public Response response;

    /**
     * Every instance, including the one getInstance creates, registers itself for the app-wide
     * clear-data callback.
     */
    public FaxAccountsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static FaxAccountsModel getInstance() {
        if (_obj == null) {
            _obj = new FaxAccountsModel();
        }
        return _obj;
    }

    public void setList(FaxAccountsModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isServiceDataLoaded;

    /**
     * With accounts cached, it builds the items, reports the default account id to the listener,
     * attaches the adapter and shows that account. Each later selection reports the item's
     * dataItem after FaxUtil.unMaskFax. Without cached data it loads first and calls itself again
     * only if the load left valid data, so a load that yields no accounts leaves the spinner
     * unchanged.
     */
    public void setFromSpinner(FragmentActivity activity, MaterialSpinner spFrom, String accountId, OnDefaultFaxSetListener listener) {
        if (getInstance().isValidFaxData()) {
            ArrayList<SpinnerItem> list = getInstance().getSpinnerData();
            String accountTitle = getInstance().setDefaultAccount(accountId);
            if (listener != null) {
                listener.onSetFax(accountTitle);
            }
            SpinnerUtil.setSpinnerAdapter(activity, spFrom, list, item -> {
                if (listener != null) {
                    listener.onSetFax(FaxUtil.unMaskFax((String) item.dataItem));
                }
            });
            FaxUtil.setFaxSpinnerText(spFrom, accountTitle);
        } else {
            // Load the accounts first, then fill the spinner again
            FaxUtil.getInstance().loadFaxAccounts(activity, true, isLoaded -> {
                if (getInstance().isValidFaxData()) {
                    setFromSpinner(activity, spFrom, accountId, listener);
                }
            });
        }
    }

    /**
     * accountId must be non-null because isEmpty is called on it. An empty id falls back to the
     * first cached account's id, and any other id is returned as given.
     */
    private String setDefaultAccount(String accountId) {

        if (accountId.isEmpty() && getInstance().isValidFaxData()) {
            accountId = getInstance().response.data.faxAccountList.get(0).accountId;
        }

        return accountId;
    }

    /**
     * The display text under key "title" is the masked account id, while dataItem keeps the raw
     * id. With no accounts, SpinnerUtil.getSpEmptyItem is returned instead.
     */
    private ArrayList<SpinnerItem> getSpinnerData() {
        if (getInstance().isValidFaxData()) {
            ArrayList<SpinnerItem> list = new ArrayList<>(getInstance().response.data.faxAccountList.size());
            for (FaxAccount item : getInstance().response.data.faxAccountList) {
                SpinnerItem spItem = new SpinnerItem();
                spItem.displayItem.put("title", PhoneNumberMaskUtil.getMaskedText(item.accountId));
                spItem.dataItem = item.accountId;
                list.add(spItem);
            }
            return list;
        }
        return SpinnerUtil.getSpEmptyItem();
    }

    /**
     * Valid only when the shared instance has a response, its data and a non-empty account list.
     */
    public boolean isValidFaxData() {
        return getInstance().response != null && getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.faxAccountList);
    }

    public boolean isOnlyOneAccount() {
        return isValidFaxData() && getInstance().response.data.faxAccountList.size() == 1;
    }

}
