/*
 * Keeps a patient's screening records, read from data.Screening in the reply, as one shared,
 * lazily created instance. setList installs a parsed instance and marks it as loaded from the
 * service, while onClearData clears that mark and drops the instance. isValidData and
 * getScreeningData read through getInstance.
 */
package fragments.dynamicScreening.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class DynamicScreeningListModel implements ClearAllModelsListener {

    private static DynamicScreeningListModel _obj;
    public Response response = new Response();
    public boolean isServiceDataLoaded;

    public static DynamicScreeningListModel getInstance() {
        if (_obj == null) {
            _obj = new DynamicScreeningListModel();
        }

        return _obj;
    }

    public void setList(DynamicScreeningListModel _obj) {
        DynamicScreeningListModel._obj = _obj;
        // The flag is set on the incoming object, so an instance built by getInstance starts false
        // until one is installed here.
        _obj.isServiceDataLoaded = true;
    }

    public DynamicScreeningListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public class Response {

        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public DynamicHistoryData data;
    }

    public static class DynamicHistoryData {
        @SerializedName("Screening")
        public ArrayList<DynamicScreeningFormItemModel> screeningData = new ArrayList<>();
    }

    @Override
    public boolean onClearData() {
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.screeningData);
    }

    public ArrayList<DynamicScreeningFormItemModel> getScreeningData() {
        if (isValidData()) {
            // Returns the stored list itself when valid, otherwise a new empty list.
            return getInstance().response.data.screeningData;
        }
        return new ArrayList<>();
    }
}
