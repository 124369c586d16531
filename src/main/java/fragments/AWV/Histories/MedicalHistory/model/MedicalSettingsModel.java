/*
 * Process-wide holder of the option lists for the medical-history form: status and severity
 * entries, plus string lists for pattern, duration units, test results and aggravated-by. It
 * registers with BaseActivity for clear-data callbacks. setList installs a parsed response and
 * marks it loaded, and onClearData resets it. Each isValid check goes through getInstance() and
 * needs both data and the named list to be present.
 */
package fragments.AWV.Histories.MedicalHistory.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class MedicalSettingsModel implements ClearAllModelsListener{
    private static MedicalSettingsModel mModel;
    public Response response = new Response();
    /**
     * Only setList sets this and onClearData resets it, so an instance built by getInstance()
     * alone reports not loaded.
     */
    private boolean isDataLoaded = false;

    public MedicalSettingsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static MedicalSettingsModel getInstance(){
        if(mModel == null) {
            mModel = new MedicalSettingsModel();
        }
        return mModel;
    }

    /**
     * obj becomes the shared instance and is flagged as loaded, so isDataLoaded() on getInstance()
     * then returns true.
     */
    public void setList(MedicalSettingsModel obj) {
        mModel = obj;
        mModel.isDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        mModel.response.code = "";
        mModel.response.message = "";
        mModel.isDataLoaded= false;
        mModel = null;
        return true;
    }
    public boolean isDataLoaded() {
        return isDataLoaded;
    }
    private boolean isValidData() {
        return getInstance().response.data != null;
    }
    public boolean isValidStatusData() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.status);
    }
    public boolean isValidDurationUnits() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.durationUnits);
    }
    public boolean isValidTestResults() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.testResults);
    }
    public boolean isValidSeverity() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.severity);
    }
    public boolean isValidPattern() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.pattern);
    }
    public boolean isValidAggravatedBy() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.aggravatedBy);
    }

    /**
     * One option row; toString() returns the title, so list adapters that render items through
     * toString() show the title text.
     */
    public static class SpinnerObject {
        public String id;
        public String title;
        public String active;
        @SerializedName("option_id")
        public String optionId;
        public String notes;
        @Override
        public String toString() {
            return title;
        }
    }
    /**
     * Status and severity arrive as objects with ids and titles, while the other lists are plain
     * strings.
     */
    public static class Data {
        public ArrayList<SpinnerObject> status;
        public ArrayList<SpinnerObject> severity;
        public ArrayList<String> pattern;
        @SerializedName("duration_units")
        public ArrayList<String> durationUnits;
        @SerializedName("test_results")
        public ArrayList<String> testResults;
        @SerializedName("aggravated_by")
        public ArrayList<String> aggravatedBy;
    }

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }
}
