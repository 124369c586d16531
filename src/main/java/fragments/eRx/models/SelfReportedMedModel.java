/*
 * Keeps the shared reply to saving a self-reported medication and exposes its medication_id and
 * ds_medication_id values as strings, empty when missing.
 */
package fragments.eRx.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class SelfReportedMedModel implements ClearAllModelsListener{
    private static SelfReportedMedModel _obj;

    public Response response;

    /**
     * Public, and each construction passes the new object to BaseActivity.addClearDataListener.
     */
    public SelfReportedMedModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static SelfReportedMedModel getInstance() {
        if (_obj == null) {
            _obj = new SelfReportedMedModel();
        }
        return _obj;
    }

    public void setList(SelfReportedMedModel obj) {
        _obj = obj;
    }

    /**
     * Blanks code and message on the current shared instance before dropping it, so a caller still
     * holding that object sees empty strings instead of the old reply.
     */
    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * Reads the current shared instance. data stays null until a reply is set, so the null check
     * runs first, and an id that fails TextUtils.isValidValues yields an empty string. getDsMedId
     * follows the same steps for dsMedicationId.
     */
    public String getMedId() {
        if (SelfReportedMedModel.getInstance().response.data != null && TextUtils.isValidValues(SelfReportedMedModel.getInstance().response.data.id)) {
            return TextUtils.getValidText(getInstance().response.data.id);
        }

        return "";
    }

    public String getDsMedId() {
        if (SelfReportedMedModel.getInstance().response.data != null && TextUtils.isValidValues(SelfReportedMedModel.getInstance().response.data.dsMedicationId)) {
            return TextUtils.getValidText(getInstance().response.data.dsMedicationId);
        }

        return "";
    }

    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data;
    }

    public class Data {

        @SerializedName("medication_id")
        public String id;

        @SerializedName("ds_medication_id")
        public String dsMedicationId ;
    }
}
