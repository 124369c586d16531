/*
 * Holds one process-wide ID license extraction response. getInstance creates it lazily, and the
 * constructor registers each new instance with BaseActivity's clear-data listeners. onClearData
 * drops the static reference, so the next getInstance starts from an empty Response.
 * extracted_data maps to IdLicenseExtractedData.
 */
package fragments.PatientEnrollment.utils.customIdScanner;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class IdLicenseExtractionModel implements ClearAllModelsListener {

    private static IdLicenseExtractionModel _obj;

    public Response response;

    public IdLicenseExtractionModel() {
        response = new Response();

        BaseActivity.addClearDataListener(this);
    }

    public static IdLicenseExtractionModel getInstance() {
        if (_obj == null) {
            _obj = new IdLicenseExtractionModel();
        }
        return _obj;
    }

    public void setList(IdLicenseExtractionModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;

        return true;
    }

    /**
     * Reads the current singleton, not this object. After a clear, it creates a fresh instance and
     * returns false.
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
        @SerializedName("back_uuid")
        public String backUuid;

        @SerializedName("extracted_data")
        public IdLicenseExtractedData extractedData;

        @SerializedName("front_uuid")
        public String frontUuid;
    }
}
