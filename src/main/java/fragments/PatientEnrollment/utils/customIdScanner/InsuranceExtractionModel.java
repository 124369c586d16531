/*
 * Holds one process-wide insurance extraction response. getInstance creates it lazily, and each
 * constructor call registers itself with BaseActivity's clear-data listeners. onClearData nulls
 * the static reference, so the next getInstance builds an empty Response. extracted_data maps to
 * InsuranceExtractedData.
 */
package fragments.PatientEnrollment.utils.customIdScanner;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class InsuranceExtractionModel implements ClearAllModelsListener {

    private static InsuranceExtractionModel _obj;

    public Response response;

    public InsuranceExtractionModel() {
        response = new Response();

        BaseActivity.addClearDataListener(this);
    }

    public static InsuranceExtractionModel getInstance() {
        if (_obj == null) {
            _obj = new InsuranceExtractionModel();
        }
        return _obj;
    }

    public void setList(InsuranceExtractionModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;

        return true;
    }

    /**
     * Reads the current singleton, not this object. After a clear, it builds a new instance whose
     * data is null, so this returns false.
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
        public InsuranceExtractedData extractedData;

        @SerializedName("front_uuid")
        public String frontUuid;
    }
}
