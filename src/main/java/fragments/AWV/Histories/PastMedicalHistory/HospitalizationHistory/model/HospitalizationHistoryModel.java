/*
 * Process-wide holder of the latest hospitalization history response, shared by the list fragment
 * and the history editors. Each instance registers itself with BaseActivity, so clearing all
 * models drops the singleton. A loaded response replaces the singleton through setList. The
 * validity checks always read the current singleton, never the object they are called on.
 */
package fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.AdapterUtil;

/*
 * Hospital History Model class
 */
public class HospitalizationHistoryModel implements ClearAllModelsListener {

    private static HospitalizationHistoryModel _obj;

    public Response response = new Response();

    /**
     * Gson uses this no-argument constructor as well, so parsed response objects also register as
     * clear-data listeners.
     */
    public HospitalizationHistoryModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static HospitalizationHistoryModel getInstance() {
        if (_obj == null)
            _obj = new HospitalizationHistoryModel();
        return _obj;
    }

    /**
     * Swaps the shared instance for the given model. The replaced instance stays registered with
     * BaseActivity.
     */
    public void setList(HospitalizationHistoryModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public boolean isValidHospitalData() {
        // True only when data is present and AdapterUtil accepts the record list.
        return isValidData() && AdapterUtil.isValidItemList(getInstance().response.data.hospitalizationHistories);
    }

    public boolean isValidHistory() {
        return isValidData() && getInstance().response.data.history != null;
    }

    public static class Response {

        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        public HospitalHistoryData data;
    }
}
