/*
 * Shared holder for the specialty list response, following the same pattern as the history list
 * models. getInstance creates it lazily, setList swaps in a loaded instance and sets
 * isServiceDataLoaded, and onClearData clears the flag and drops the instance. Unlike the history
 * list, the entries sit directly under data, so getSpecialities returns that list or a new empty
 * one.
 */
package fragments.AWV.Histories.dynamicHistory.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ProviderSpecialityListModel implements ClearAllModelsListener {

    private static ProviderSpecialityListModel _obj;
    public boolean isServiceDataLoaded;
    public Response response;

    public ProviderSpecialityListModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static ProviderSpecialityListModel getInstance() {
        if (_obj == null) {
            _obj = new ProviderSpecialityListModel();
        }
        return _obj;
    }

    /**
     * Whatever instance is passed becomes the shared one, and it is flagged as loaded.
     */
    public void setList(ProviderSpecialityListModel model) {
        _obj = model;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data);
    }

    public ArrayList<ProviderSpecialityItemModel> getSpecialities() {
        if (isValidData()) {
            return getInstance().response.data;
        } else {
            return new ArrayList<>();
        }
    }

    public static class Response {

        @SerializedName("code")
        public String code;

        public ArrayList<ProviderSpecialityItemModel> data;

        @SerializedName("msg")
        public String message;
    }
}
