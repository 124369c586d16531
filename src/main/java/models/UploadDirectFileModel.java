/*
 * Holds the result of a direct file upload, namely an attachment id and a file value. It is a
 * lazily created shared instance that setList replaces and onClearData discards. New instances
 * register for that clear.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class UploadDirectFileModel implements ClearAllModelsListener {
    private static UploadDirectFileModel _obj;
    public Response response;

    public UploadDirectFileModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static UploadDirectFileModel getInstance() {
        if (_obj == null)
            _obj = new UploadDirectFileModel();

        return _obj;
    }

    public void setList(UploadDirectFileModel _obj) {
        UploadDirectFileModel._obj = _obj;

    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Response has no constructor default, so data stays null until a response sets it.
     */
    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public UploadData data;
    }

    public class UploadData {

        @SerializedName("attachment_id")
        public String attachmentId;
        public String file;
    }

}
