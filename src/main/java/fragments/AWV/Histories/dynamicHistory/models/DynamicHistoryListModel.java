/*
 * Shared holder for a patient's dynamic history list response, using the same lazy getInstance,
 * setList swap and BaseActivity clear registration as the other list models. Records sit two
 * levels deep, under data and then the History key. getHistoryData returns them, or a new empty
 * list when they are missing.
 */
package fragments.AWV.Histories.dynamicHistory.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class DynamicHistoryListModel implements ClearAllModelsListener {

    private static DynamicHistoryListModel _obj;
    public boolean isServiceDataLoaded;
    public Response response;

    public DynamicHistoryListModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static DynamicHistoryListModel getInstance() {
        if (_obj == null) {
            _obj = new DynamicHistoryListModel();
        }
        return _obj;
    }

    /**
     * Marks the swapped-in instance as loaded; an instance that has only come from getInstance
     * keeps the flag false.
     */
    public void setList(DynamicHistoryListModel model) {
        _obj = model;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Resets the flag on the receiver, then drops the shared instance so later reads start
        // from an empty model.
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.historyData);
    }

    public ArrayList<DynamicHistoryFormItemModel> getHistoryData() {
        if (isValidData()) {
            return getInstance().response.data.historyData;
        } else {
            return new ArrayList<>();
        }
    }

    public static class Response {

        @SerializedName("code")
        public String code;

        public DynamicHistoryData data;

        @SerializedName("msg")
        public String message;
    }

    public static class DynamicHistoryData {
        @SerializedName("History")
        public ArrayList<DynamicHistoryFormItemModel> historyData;
    }
}
