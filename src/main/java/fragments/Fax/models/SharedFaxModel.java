/*
 * Lazily created singleton for shared faxes: a page of FaxData, the fax account names and
 * pagination meta. Construction registers with BaseActivity's clear-data listeners. setList
 * installs a parsed page and marks it loaded, appendShareFaxes merges later pages into the shared
 * list, and onClearData drops the instance.
 */
package fragments.Fax.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class SharedFaxModel implements ClearAllModelsListener {

    private static SharedFaxModel _obj;

    public Response response = new Response();

    public boolean isServiceDataLoaded;

    public SharedFaxModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static SharedFaxModel getInstance() {
        if (_obj == null) {
            _obj = new SharedFaxModel();
        }

        return _obj;
    }

    /**
     * The loaded flag is set on the incoming object, which becomes the shared instance, not on
     * this.
     */
    public void setList(SharedFaxModel _faxNumberCounterModel) {
        _obj = _faxNumberCounterModel;
        _faxNumberCounterModel.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * False when data or the list is null, or when the list is empty.
     */
    public boolean isValidFaxData() {

        return (getInstance().response.data != null && getInstance().response.data.eFaxList != null && !getInstance().response.data.eFaxList.isEmpty());
    }


    /**
     * Reads and writes the static _obj directly, so a shared instance must exist. Items already in
     * the list by FaxData equality are skipped, and new ones are appended in other's order.
     */
    public void appendShareFaxes(SharedFaxModel other) {
        for (FaxData item : other.response.data.eFaxList) {
            if (!_obj.response.data.eFaxList.contains(item)) {
                _obj.response.data.eFaxList.add(item);
            }
        }
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        public PaginationMetaModel meta;

        public Data data = new Data();
    }

    public class Data {
        @SerializedName("efax_accounts")
        public ArrayList<String> eFaxAccounts = new ArrayList<>();
        @SerializedName("efax")
        public ArrayList<FaxData> eFaxList = new ArrayList<>();
    }
}
