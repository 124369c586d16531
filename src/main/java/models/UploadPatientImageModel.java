/*
 * Holds the result of a patient image upload, reduced to an attachment id. It is a lazily created
 * shared instance that setList replaces and onClearData discards. New instances register for that
 * clear.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class UploadPatientImageModel implements ClearAllModelsListener {
    private static UploadPatientImageModel _obj;
    public Response response;

    public UploadPatientImageModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static UploadPatientImageModel getInstance() {
        if (_obj == null)
            _obj = new UploadPatientImageModel();

        return _obj;
    }

    public void setList(UploadPatientImageModel _obj) {
        UploadPatientImageModel._obj = _obj;

    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        public Data data;

        public Response() {
            // Pre-building Data means response.data is non-null on a fresh instance.
            data = new Data();
        }

    }

    public static class Data {
        public String attachment_id;
    }
}
