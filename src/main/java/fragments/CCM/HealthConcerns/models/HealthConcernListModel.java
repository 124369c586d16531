/*
 * Holds one page of health concern records plus pagination meta as a singleton. The service parses
 * list responses into it, and appendList merges later pages into the current instance. Every
 * construction registers the new object with BaseActivity for clearing, and onClearData drops the
 * singleton.
 */
package fragments.CCM.HealthConcerns.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class HealthConcernListModel implements ClearAllModelsListener {

    private static HealthConcernListModel _obj = null;
    public Response response = new Response();

    public HealthConcernListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static HealthConcernListModel getInstance() {
        if (_obj == null) {
            _obj = new HealthConcernListModel();
        }
        return _obj;
    }

    public void setList(HealthConcernListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public PaginationMetaModel meta;
        public ArrayList<HealthConcerns> data;
    }

    /**
     * Reads the singleton rather than the receiver, so the result is the same on whichever
     * instance it is called.
     */
    public boolean isValidData() {
        return ListUtil.isValidArrayList(this.getInstance().response.data);
    }

    public boolean isValidMeta() {
        return (this.getInstance().response.meta != null);
    }

    public void appendList(HealthConcernListModel obj) {
        // Adds each incoming record that List.contains does not already find. Both
        // obj.response.data and the singleton's data list must be non-null, or this throws.
        for (HealthConcerns rxCaseTemp : obj.response.data) {
            if (!this.getInstance().response.data.contains(rxCaseTemp)) {
                this.getInstance().response.data.add(rxCaseTemp);
            }
        }

    }

}
