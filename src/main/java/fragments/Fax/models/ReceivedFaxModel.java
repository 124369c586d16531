/*
 * Lazily created singleton for received faxes: a page of FaxData, the fax account names and
 * pagination meta. Instances register with BaseActivity's clear-data listeners on construction.
 * setList replaces the shared instance and marks it loaded, appendReceivedFaxes merges later
 * pages, updateFaxObject replaces one entry after a detail change, and onClearData drops the
 * instance.
 */
package fragments.Fax.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ReceivedFaxModel implements ClearAllModelsListener {

    private static ReceivedFaxModel _obj;

    public Response response = new Response();
    public boolean isServiceDataLoaded;

    public ReceivedFaxModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ReceivedFaxModel getInstance() {
        if (_obj == null) {
            _obj = new ReceivedFaxModel();
        }

        return _obj;
    }

    public void setList(ReceivedFaxModel _faxNumberModel) {
        _obj = _faxNumberModel;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * Finds the first entry whose id equals the given fax's id and swaps in faxDetailData.clone()
     * at the same index, keeping list order. For example, a match at index 3 is removed and the
     * clone is inserted at 3. The break stops after that first match, and no match leaves the list
     * unchanged.
     */
    public void updateFaxObject(FaxData faxDetailData) {
        if (isValidFaxData()) {
            int size = getInstance().response.data.eFaxList.size();
            for (int i = 0; i < size; i++) {
                if (getInstance().response.data.eFaxList.get(i).id.equals(faxDetailData.id)) {
                    getInstance().response.data.eFaxList.remove(i);
                    getInstance().response.data.eFaxList.add(i, faxDetailData.clone());
                    break;
                }
            }
        }
    }

    public boolean isValidFaxData() {

        return (getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.eFaxList));
    }

    /**
     * Works on the static _obj directly, so the shared instance must exist. Items already present
     * by FaxData equality are skipped.
     */
    public void appendReceivedFaxes(ReceivedFaxModel other) {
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
