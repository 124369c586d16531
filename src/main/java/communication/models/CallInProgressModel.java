/*
 * Holds the server's list of dialogs with active call sessions in a shared static instance that is
 * created lazily and can be replaced. Every constructed instance registers itself with
 * BaseActivity for clear-data notifications. setList installs a parsed object as the shared
 * instance. The query methods read from getInstance() rather than from the object they are called
 * on, so they always see the current shared data.
 */
package communication.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class CallInProgressModel implements ClearAllModelsListener {
    private static CallInProgressModel _obj;
    public Response response = new Response();
    ;

    public CallInProgressModel() {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Replaces the shared instance with obj; every later getInstance() call returns it until
     * onClearData runs.
     */
    public void setList(CallInProgressModel obj) {
        _obj = obj;
    }

    public static CallInProgressModel getInstance() {
        if (_obj == null)
            _obj = new CallInProgressModel();
        return _obj;
    }

    /**
     * Blanks code and message on the current shared instance and then drops it, so the next
     * getInstance() builds a fresh, empty model. Whichever registered instance gets this call, the
     * shared instance is the one cleared.
     */
    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * True only when an entry's dialogId matches, ignoring case, and its status equals
     * "in-progress". For example, a matching entry with status "completed" gives false. Every
     * entry's dialogId must be non-null, because equalsIgnoreCase is called on it.
     */
    public boolean isDialogActiveInCall(String dialogId) {
        if (isValidData()) {
            for (Data data : getInstance().response.activeDialogList) {
                if (data.dialogId.equalsIgnoreCase(dialogId) && TextUtils.areTwoStringEqual(data.status, "in-progress"))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns the first entry whose dialogId matches, ignoring case and whatever its status.
     * Returns null when nothing matches or when isValidData rejects the list.
     */
    public Data getDialog(String dialogId) {
        if (isValidData()) {
            for (Data data : getInstance().response.activeDialogList) {
                if (data.dialogId.equalsIgnoreCase(dialogId))
                    return data;
            }
        }
        return null;
    }

    /**
     * Checks the shared instance's list with ListUtil.isValidArrayList; both lookups return their
     * negative result when this is false.
     */
    public boolean isValidData() {
        return ListUtil.isValidArrayList(getInstance().response.activeDialogList);
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public ArrayList<Data> activeDialogList;
    }

    /**
     * One active-session entry. SerializedName maps snake_case JSON keys such as dialog_id and
     * garvavo_room_id onto these fields.
     */
    public class Data {
        @SerializedName("dialog_id")
        public String dialogId;
        public String id;
        @SerializedName("garvavo_room_id")
        public String roomId;
        public String status;
        public String title;
        @SerializedName("user_id")
        public String userId;
        public String uuid;
        @SerializedName("visit_key")
        public String visitKey;
    }
}
