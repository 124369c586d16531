/*
 * Keeps a shared, lazily created response that says whether an encounter's date was updated. Each
 * instance built by the constructor registers itself with BaseActivity as a clear-data listener.
 * setList installs a loaded instance and marks it loaded. onClearData blanks the code and message,
 * then drops the instance so that the next getInstance builds a new one.
 */
package fragments.AWV.wizard.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class AwvVisitDateModel implements ClearAllModelsListener {
    private static AwvVisitDateModel _obj;

    public Response response;

    /**
     * Only setList sets this to true, and only on the instance it installs.
     */
    private boolean isDataLoaded = false;

    public AwvVisitDateModel() {
        response = new Response();
        // Registration happens in the constructor, so every instance created this way is added as
        // a listener, including ones later replaced by setList.
        BaseActivity.addClearDataListener(this);
    }

    public static AwvVisitDateModel getInstance() {
        if (_obj == null) {
            _obj = new AwvVisitDateModel();
        }

        return _obj;
    }

    public void setList(AwvVisitDateModel obj) {
        _obj = obj;
        _obj.isDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // The chained assignment sets both code and message to an empty string before the instance
        // is dropped.
        _obj.response.code = _obj.response.message = "";
        _obj.isDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isDataLoaded() {
        return isDataLoaded;
    }

    public boolean isVisitDateUpdated() {
        // Needs data to be present and getBoolFromStr to read isEncounterDateUpdated as true.
        return getInstance().isValidData() && TextUtils.getBoolFromStr(getInstance().response.data.isEncounterDateUpdated);
    }

    /**
     * A new Response has null data, so this stays false until a loaded instance is installed
     * through setList.
     */
    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public static class Data {
        @SerializedName("is_encounter_date_updated")
        public String isEncounterDateUpdated;
    }
}
