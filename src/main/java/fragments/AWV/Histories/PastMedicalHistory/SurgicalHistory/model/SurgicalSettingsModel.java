/*
 * Caches the surgical status options from the settings request in a singleton. setList replaces
 * the singleton and marks it loaded; isStatusDataValid checks that the status list is non-empty,
 * which the list fragment uses to skip fetching it again.
 */
package fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class SurgicalSettingsModel implements ClearAllModelsListener {
    private static SurgicalSettingsModel _obj = null;
    /**
     * Set only by setList, so a newly built instance reports false.
     */
    private boolean isDataLoaded;
    public Response response;

    public SurgicalSettingsModel() {
        response = new Response();
        isDataLoaded = false;
        BaseActivity.addClearDataListener(this);
    }

    public static SurgicalSettingsModel getInstance() {
        if (_obj == null)
            _obj = new SurgicalSettingsModel();
        return _obj;
    }

    public void setList(SurgicalSettingsModel obj) {
        _obj = obj;
        _obj.isDataLoaded = true;
    }

    public boolean onClearData() {
        // Blanks the code and message and clears the loaded flag before dropping the instance.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj.isDataLoaded = false;
        _obj = null;
        return true;
    }

    /*-------------- helper methods ------------*/
    public boolean isDataLoaded() {
        // Reads this object's own flag, unlike isStatusDataValid, which reads the singleton.
        return this.isDataLoaded;
    }

    public boolean isStatusDataValid() {
        // False for null data, a null list or an empty list.
        return getInstance().response.data != null &&
                ListUtil.isValidList(getInstance().response.data.statusList);
    }

    public static class Response{
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
        public Data data;
    }

    public static class Data{
        @SerializedName("status")
        public ArrayList<String> statusList;
    }
}
