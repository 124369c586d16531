/*
 * Holds a patient's alerts, split into active and inactive lists, as a shared instance that is
 * cleared on the BaseActivity clear-data event like the other alert models. getDataList picks one
 * list by flag and falls back to an empty list. getActiveCount reads the count from the selected
 * patient in AppData instead of counting list entries.
 */
package fragments.patAlerts.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PatAlertModel extends BaseModel implements ClearAllModelsListener {
    private static PatAlertModel _obj;

    public PatAlertModel() {
       BaseActivity.addClearDataListener(this);
    }

    public static PatAlertModel getInstance() {
        if (_obj == null) {
            _obj = new PatAlertModel();
        }
        return _obj;
    }

    public void setList(PatAlertModel obj) {
        _obj = null;
        _obj = obj;
    }

    public Response response = new Response();

    @Override
    public boolean onClearData() {
        // Resets and drops the shared instance so the next getInstance builds a fresh one; _obj
        // must be non-null here.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public static class Data {
        public ArrayList<PatAlert> active;
        public ArrayList<PatAlert> inactive;
    }

    /**
     * Tests data first, so the active list is read only when data exists.
     */
    public boolean isValidActive() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.active);
    }

    public boolean isValidInActive() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.inactive);
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    /**
     * Converts PatAlertCount on the selected patient with TextUtils.getIntegerValue and gives 0
     * when AppData reports no valid patient, so the result can differ from the size of the active
     * list.
     */
    public int getActiveCount() {
        return AppData.getInstance().isValidPat() ?
                TextUtils.getIntegerValue(AppData.getInstance().getSelectedPatient().PatAlertCount) : 0;
    }

    /**
     * When the list is valid the caller gets the model's own list object, so changes to it change
     * the stored data. Otherwise a new empty list is returned instead of null.
     */
    public ArrayList<PatAlert> getDataList(boolean isActive) {
        if (isActive) {
            if (isValidActive())
                return getInstance().response.data.active;
            else
                return new ArrayList<>(0);
        } else {
            if (isValidInActive())
                return getInstance().response.data.inactive;
            else
                return new ArrayList<>(0);
        }
    }
}
