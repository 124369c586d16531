/*
 * Lazily created singleton for a paged list of fax entries with pagination meta. Each constructed
 * instance registers with BaseActivity's clear-data listeners. setList swaps in a parsed page and
 * marks it loaded, appendSendFaxes merges later pages into the shared list, and onClearData drops
 * the instance.
 */
package fragments.Fax.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class PracticeFaxNumberModel implements ClearAllModelsListener {

    private static PracticeFaxNumberModel _obj;

    public Response response = new Response();
    public boolean isServiceDataLoaded;

    public PracticeFaxNumberModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PracticeFaxNumberModel getInstance() {
        if (_obj == null) {
            _obj = new PracticeFaxNumberModel();
        }

        return _obj;
    }

    public void setList(PracticeFaxNumberModel _faxNumberModel) {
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
     * Reads through getInstance, so called on any object it reports on the shared instance.
     */
    public boolean isValidFaxData() {

        return (getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.eFaxList));
    }

    /**
     * Appends each item from other that the shared list does not already contain, keeping other's
     * order. Duplicate detection relies on FaxData's contains equality. Both other's data and the
     * shared data must be non-null.
     */
    public void appendSendFaxes(PracticeFaxNumberModel other) {
        for (FaxData item : other.response.data.eFaxList) {
            if (!getInstance().response.data.eFaxList.contains(item)) {
                getInstance().response.data.eFaxList.add(item);
            }
        }
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public PaginationMetaModel meta;
        public Data data = new Data();
    }

    public class Data {
        @SerializedName("efax")
        public ArrayList<FaxData> eFaxList = new ArrayList<>();
    }
}
