/*
 * Keeps two message lists in separate shared instances, one for the inbox and one for sent mail,
 * each holding a reply with code, message, message summaries and a Meta. setList and setSentList
 * store a parsed object in the matching slot and mark it loaded, and isValidData picks a slot by
 * folder name. Each new instance registers with BaseActivity as a clear-data listener, and
 * onClearData empties both slots.
 */
package models.inbox;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Meta;

public class InboxModel implements ClearAllModelsListener, Serializable {
    private static InboxModel _obj;
    private static InboxModel sentObject;
    private static final long serialVersionUID = 1L;
    public Response response = new Response();
    public boolean isServiceDataLoaded;

    public InboxModel() {
        BaseActivity.addClearDataListener(this);
    }



    public static InboxModel getInstance() {
        if (_obj == null)
            _obj = new InboxModel();
        return _obj;
    }

    public static InboxModel getSentInstance() {
        if (sentObject == null)
            sentObject = new InboxModel();
        return sentObject;
    }

    public void setList(InboxModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }

    public void setSentList(InboxModel obj) {
        sentObject = obj;
        sentObject.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Marks the inbox instance as not loaded before both slots are dropped, so code holding
        // the old inbox object sees it as stale.
        _obj.isServiceDataLoaded = false;
        _obj = null;
        sentObject = null;
        return true;
    }

    /**
     * Ignores this object's own data: an empty folder name checks the inbox instance and any other
     * name the sent instance, and the result is true only when that list is non-null and
     * non-empty. For example, with three inbox rows and no sent rows, isValidData("") is true and
     * isValidData("Sent") is false; a cleared slot is rebuilt by its getter and gives false.
     */
    public boolean isValidData(String currentFolder) {
        if (currentFolder.equalsIgnoreCase(""))
            return InboxModel.getInstance().response.data == null || InboxModel.getInstance().response.data.isEmpty() ? false : true;
        else
            return InboxModel.getSentInstance().response.data == null || InboxModel.getSentInstance().response.data.isEmpty() ? false : true;
    }

    public class Response implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public ArrayList<InboxData> data = new ArrayList<InboxData>();
        public Meta meta = new Meta();
    }

    public static class InboxData implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("messageID")
        public String messageId;
        public String subject;
        public String sentDate;
        public String receivedDate;
        public String uid;
        public int size;
        public ArrayList<InboxFrom> from = new ArrayList<>();
    }
}
