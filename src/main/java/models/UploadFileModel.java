/*
 * Holds the result of a file upload as a lazily created shared instance and exposes the returned
 * attachment id behind validity checks. isValidAttachment builds on isValidData, and
 * getAttachmentId builds on isValidAttachment. Each reads the current instance through
 * getInstance.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class UploadFileModel implements ClearAllModelsListener {

    private static UploadFileModel _obj;
    public Response response;

    public UploadFileModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static UploadFileModel getInstance() {
        if (_obj == null)
            _obj = new UploadFileModel();

        return _obj;
    }

    public void setList(UploadFileModel _obj) {
        UploadFileModel._obj = _obj;

    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public String getAttachmentId() {
        // Returns the empty string when there is no data or when the id fails
        // TextUtils.isTextValid.
        return isValidAttachment() ? getInstance().response.data.attachmentId : "";
    }

    public String getFileType(String path) {
        // Splits on literal dots and returns the second piece. For example, "scan.jpg" yields
        // "jpg", while a path with no dot, or one rejected by isValidValues, yields the empty
        // string.
        String array[] = TextUtils.isValidValues(path) ? path.split("\\.") : new String[0];
        return array.length > 1 ? array[1] : "";
    }

    public boolean isValidAttachment() {
        return isValidData() && TextUtils.isTextValid(getInstance().response.data.attachmentId);
    }

    /**
     * Response sets no default, so data is null until a response provides it. That null is what
     * isValidData tests.
     */
    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public UploadData data;

    }

    public static class UploadData {
        @SerializedName("attachment_id")
        public String attachmentId;
        @SerializedName("mime_type")
        public String mimeType;
        public String path;
        public long size;
        public String title;
        public String uuid;

    }

}
