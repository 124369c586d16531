/*
 * Shared holder for the server reply that describes an order file: its order hash, file UUID and
 * file name. Each instance registers with BaseActivity as a clear-data listener when it is
 * constructed. onClearData blanks the current reply's code and message and drops the instance, and
 * isValidUUID reports whether the current reply carries a file UUID that TextUtils accepts.
 */
package fragments.CCM.Interventions.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class OrderFileModel implements ClearAllModelsListener {

    private static OrderFileModel _obj;

    public Response response = new Response();

    public OrderFileModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static OrderFileModel getInstance() {
        if (_obj == null)
            _obj = new OrderFileModel();

        return _obj;
    }

    public void setList(OrderFileModel obj) {
        _obj = obj;
    }


    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public OrderFile data;
    }

    public static class OrderFile {
        @SerializedName("order_hash")
        public String orderHash;
        @SerializedName("file_uuid")
        public String fileUUID;
        @SerializedName("file_name")
        public String fileName;
    }


    // data clean
    @Override
    public boolean onClearData() {
        // Blanks code and message before releasing the instance, so any caller still holding the
        // old object no longer sees the previous reply's status.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;

    }

    /**
     * getInstance creates an instance when none exists, so the first check always passes; the
     * deciding tests are data and its fileUUID.
     */
    public boolean isValidUUID(){
        return (getInstance() != null && getInstance().response.data != null && TextUtils.isValidValues(getInstance().response.data.fileUUID));
    }

}
