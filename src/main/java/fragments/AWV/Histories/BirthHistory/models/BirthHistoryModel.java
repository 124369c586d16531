/*
 * Holds the latest birth-history response in a shared singleton, with the BirthHistoryData under
 * response.data. onClearData, registered with BaseActivity on construction, drops that singleton.
 */
package fragments.AWV.Histories.BirthHistory.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class BirthHistoryModel implements ClearAllModelsListener {
    private static BirthHistoryModel _obj;

    public static BirthHistoryModel getInstance() {
        if (_obj == null) {
            _obj = new BirthHistoryModel();
        }
        return _obj;
    }

    public void setList(BirthHistoryModel obj) {
        _obj = obj;
    }

    public Response response;

    public BirthHistoryModel() {
        response = new Response();
        // Each construction registers this instance with BaseActivity, including an instance built
        // by getInstance after a clear.
        BaseActivity.addClearDataListener(this);
    }

    @Override
    public boolean onClearData() {
        // Dropping the singleton makes the next getInstance build a fresh one whose response.data
        // is null.
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        // Reads the singleton, not this object, so the result reflects whatever setList last
        // installed.
        return getInstance().response.data != null;
    }

    public boolean isValidHistoryData() {
        return isValidData() && getInstance().response.data.history != null;
    }

    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public BirthHistoryData data;
    }
}
