/*
 * Singleton wrapper for the surgical history response that registers itself with BaseActivity's
 * clear-data listeners on construction. setList replaces the whole singleton with a parsed
 * response, so the helpers read through getInstance and holders of an old reference still see old
 * data. onClearData drops it so the next access builds an empty one.
 */
package fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class SurgicalHistoryModel implements ClearAllModelsListener {
    private static SurgicalHistoryModel _obj = null;
    public Response response;

    public SurgicalHistoryModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static SurgicalHistoryModel getInstance() {
        if (_obj == null)
            _obj = new SurgicalHistoryModel();
        return _obj;
    }

    public void setList(SurgicalHistoryModel obj) {
        _obj = obj;
    }

    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /*----------------- helper methods ------------*/
    public boolean isValidData() {
        // Data is null both before any response arrives and when a response carries no payload.
        return getInstance().response.data != null;
    }

    public boolean isValidSurgicalData() {
        // Also false when the entry list is null or empty.
        return isValidData() && ListUtil.isValidList(getInstance().response.data.surgicalListData);
    }

    public boolean isValidHistoryData() {
        // True only when data exists and its History block is non-null.
        return getInstance().isValidData() && getInstance().response.data.history != null;
    }

    public class Response {

        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
        public SurgicalHistoryData data;
    }
}
