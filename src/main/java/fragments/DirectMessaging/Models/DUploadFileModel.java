/*
 * Holds the shared response of a file upload, which is a message and a code plus one attachment
 * record, in a lazily built instance that registers with BaseActivity and is dropped when app data
 * is cleared.
 */
package fragments.DirectMessaging.Models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.TaskAndAlert.models.AttachmentDataModel;

import listener.ClearAllModelsListener;

public class DUploadFileModel implements ClearAllModelsListener {
    public Response response;
    private static DUploadFileModel _obj;

    public DUploadFileModel(){
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }
    public static DUploadFileModel getInstance() {
        if(_obj == null){
            _obj= new DUploadFileModel();
        }
        return _obj;
    }

    public void setList(DUploadFileModel obj){
        _obj= obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * True only once a response has set data; a fresh instance has none, so it gives false.
     */
    public boolean isValidData() {
        return getInstance().response.data!=null;
    }

    public class Response{
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
        public AttachmentDataModel data;
    }
}
