/*
 * Lazily created singleton holding per-account fax counters under "efax" and account names under
 * "efax_accounts". Construction registers with BaseActivity's clear-data listeners. setList
 * installs a parsed object and marks it loaded, onClearData resets the flag and drops the
 * instance, and the two checks test each list on the shared instance.
 */
package fragments.Fax.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class SharedFaxCounterModel implements ClearAllModelsListener {

    public Response response = new Response();
    public boolean isServiceDataLoaded;
    private static SharedFaxCounterModel instance;

    public SharedFaxCounterModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static SharedFaxCounterModel getInstance() {
        if (instance == null) {
            instance = new SharedFaxCounterModel();
        }

        return instance;
    }

    /**
     * Sets the loaded flag on the incoming object, now the shared instance, and leaves this
     * object's flag unchanged.
     */
    public void setList(SharedFaxCounterModel _incomingFaxCounterModel) {
        instance = _incomingFaxCounterModel;
        _incomingFaxCounterModel.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Clears the flag on this object, which may not be the shared one, then drops the shared
        // reference so the next getInstance returns a fresh unloaded model.
        isServiceDataLoaded = false;
        instance = null;
        return true;
    }

    /**
     * A null data object, a null counter list or an empty one each give false.
     */
    public boolean isValidFaxCounterData() {

        return (getInstance().response.data != null && getInstance().response.data.counterList != null && !getInstance().response.data.counterList.isEmpty());
    }

    /**
     * Same rule as the counter check, applied to the account name list.
     */
    public boolean isValidAccountData() {

        return (getInstance().response.data != null && getInstance().response.data.eFaxAccounts != null && !getInstance().response.data.eFaxAccounts.isEmpty());
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        public Data data = new Data();
    }

    public class Data {
        @SerializedName("efax_accounts")
        public ArrayList<String> eFaxAccounts = new ArrayList<>();
        @SerializedName("efax")
        public ArrayList<FaxCounter> counterList = new ArrayList<>();
    }
}
