/*
 * Holds the reply to sending a message, a code, a message and a data block with message id, state
 * and description, in a shared instance. setList replaces that instance and sets no loaded flag.
 * Each new instance registers itself with BaseActivity as a clear-data listener, and onClearData
 * drops the shared instance so getInstance starts fresh.
 */
package models.inbox;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class SendDirectModel implements ClearAllModelsListener {
    public Response response = new Response();
    private static SendDirectModel _obj;

    public SendDirectModel() {
        BaseActivity.addClearDataListener(this);
    }
    public static SendDirectModel getInstance() {
        if (_obj == null)
            _obj = new SendDirectModel();
        return _obj;
    }

    public void setList(SendDirectModel obj) {
        _obj = obj;
    }

    public class Data {
        @SerializedName("messageID")
        public String messageId;
        public String state;
        public String description;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data = new Data();
    }
}
