/*
 * Holds the server reply to adding a self-enrolled patient as a lazily created shared instance,
 * and getUuid exposes its uuid with an empty-string fallback. onClearData empties the code and
 * message, then drops the instance.
 */
package fragments.PatientEnrollment.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.TextUtils;

public class AddSelfEnrolledPatientCallBackModel extends BaseModel implements ClearAllModelsListener {
    public Response response;

    public static class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public AddScreeningData data;
    }

    public static class AddScreeningData {
        public String uuid;
        PatEnrListItemData data;
    }

    private static AddSelfEnrolledPatientCallBackModel _obj;

    /**
     * Each new object registers itself with BaseActivity for clear-data callbacks.
     */
    public AddSelfEnrolledPatientCallBackModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static AddSelfEnrolledPatientCallBackModel getInstance() {
        if (_obj == null) {
            _obj = new AddSelfEnrolledPatientCallBackModel();
        }

        return _obj;
    }

    /**
     * Replaces the shared instance with the given one.
     */
    public void setList(AddSelfEnrolledPatientCallBackModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }


    /**
     * Reads the shared instance, not this, and needs both a non-null data block and a valid uuid.
     */
    public boolean isValidUuid() {

        return (getInstance().response.data != null && TextUtils.isValidValues(getInstance().response.data.uuid));
    }

    public String getUuid() {
        if (getInstance().isValidUuid()) {
            return getInstance().response.data.uuid;
        }

        return "";
    }



}
