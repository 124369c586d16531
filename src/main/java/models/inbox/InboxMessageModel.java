/*
 * Holds the reply for one opened message, whose data key maps to a MessageData, in a shared
 * instance that setList replaces and marks loaded. Each new instance registers with BaseActivity
 * as a clear-data listener.
 */
package models.inbox;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class InboxMessageModel implements ClearAllModelsListener {
    private static InboxMessageModel _obj;
    public boolean isServiceDataLoaded;
    public Response response = new Response();

    public InboxMessageModel() {
        BaseActivity.addClearDataListener(this);
    }



    public static InboxMessageModel getInstance() {
        if (_obj == null)
            _obj = new InboxMessageModel();
        return _obj;
    }

    public void setList(InboxMessageModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    /**
     * Resets the flag on this object before dropping the shared reference, so a caller still
     * holding it sees it as not loaded; always returns true.
     */
    @Override
    public boolean onClearData() {
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public MessageData messageData = new MessageData();
    }
}
