/*
 * Singleton holding the server's response to a fax preview request: a code, a message, and the
 * uploaded file's UUID and fax name. A parsed response replaces the singleton through setList.
 * Each instance registers with BaseActivity as a clear-data listener, so a global clear drops it.
 */
package fragments.Fax.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class FaxPreviewModel implements ClearAllModelsListener {

    private static FaxPreviewModel _obj;

    public static FaxPreviewModel getInstance() {
        if (_obj == null)
            _obj = new FaxPreviewModel();
        return _obj;
    }

    /**
     * Swaps the whole singleton for the given object, such as a freshly parsed response. Later
     * getInstance() calls return it.
     */
    public void setList(FaxPreviewModel obj) {
        _obj = obj;
    }

    /**
     * Registration happens for every instance built with this constructor, not only the one
     * getInstance() creates.
     */
    public FaxPreviewModel() {
        BaseActivity.addClearDataListener(this);
    }

    public Response response = new Response();

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        public PreviewData data = null;
    }

    public static class PreviewData {
        @SerializedName("uuid")
        public String fileUUID;
        @SerializedName("fax_name")
        public String faxName;
    }

    /**
     * Checks each link from the response down to the UUID in turn, so a response without a data
     * block counts as invalid instead of failing.
     */
    public boolean isValidFileUUID() {
        return getInstance() != null
                && getInstance().response != null
                && getInstance().response.data != null
                && TextUtils.isValidValues(getInstance().response.data.fileUUID);
    }
}
