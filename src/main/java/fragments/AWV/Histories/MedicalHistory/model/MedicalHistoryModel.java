/*
 * Process-wide holder of the last medical-history response, registered with BaseActivity on
 * construction for clear-data callbacks. The isValid checks go through getInstance(), so they
 * inspect the current shared response and step down from data to its list or header, returning
 * false at the first null.
 */
package fragments.AWV.Histories.MedicalHistory.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class MedicalHistoryModel implements ClearAllModelsListener{
    private static MedicalHistoryModel mModel;
    public Response response = new Response();
    public MedicalHistoryModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static MedicalHistoryModel getInstance(){
        if(mModel == null) {
            mModel = new MedicalHistoryModel();
        }
        return mModel;
    }

    /**
     * Replaces the shared instance with obj; if obj is null, the next getInstance() creates an
     * empty instance.
     */
    public void setList(MedicalHistoryModel obj) {
        mModel = obj;
    }

    @Override
    public boolean onClearData() {
        mModel = null;
        return true;
    }
    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public boolean isValidMedicalHistoryData() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.medicalHistoryData);
    }
    public boolean isValidHistoryData() {
        return isValidData() && getInstance().response.data.history != null;
    }

    public boolean isUnremarkable() {
        // Returns false when data or history is missing; otherwise returns the History record's
        // unremarkable flag.
        return isValidData() && getInstance().response.data.history != null && getInstance().response.data.history.unremarkable;
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public MedicalHistoryData data;
    }
}
