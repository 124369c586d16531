/*
 * Shared, replaceable holder for per-practice chat access entries, plus a loaded flag. setList
 * installs a parsed instance and marks it loaded. onClearData drops the instance and leaves a
 * fresh, unloaded one. isLocationChatEnabled reports whether any practice enables nursing-home
 * chat.
 */
package communication.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ChatLocationsAclModel implements ClearAllModelsListener {
    private static ChatLocationsAclModel _obj;
    public Response response = new Response();
    public boolean isServiceDataLoaded;

    public ChatLocationsAclModel() {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * The loaded flag is set through getInstance(), so it lands on the newly installed obj, not on
     * this.
     */
    public void setList(ChatLocationsAclModel obj) {
        _obj = obj;
        getInstance().isServiceDataLoaded = true;
    }

    public static ChatLocationsAclModel getInstance() {
        if (_obj == null)
            _obj = new ChatLocationsAclModel();
        return _obj;
    }

    /**
     * It calls getInstance() straight after dropping the instance, so a new empty instance exists
     * afterwards with the flag false. That new instance's constructor registers one more
     * clear-data listener.
     */
    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        getInstance().isServiceDataLoaded = false;
        return true;
    }

    /**
     * Reads this object's response rather than getInstance(), so call it on the shared instance.
     * One entry whose flag TextUtils.getBoolFromStr accepts is enough to return true; an empty or
     * missing list gives false.
     */
    public boolean isLocationChatEnabled() {
        if (ListUtil.isValidList(response.data)) {
            for (ChatAclData chatAclData : response.data) {
                if (TextUtils.getBoolFromStr(chatAclData.nursingHomeChatEnabled)) return true;
            }
        }
        return false;
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<ChatAclData> data;

    }

    public static class ChatAclData {
        @SerializedName("practice_id")
        public String practiceId;
        @SerializedName("nursing_home_chat_enabled")
        public String nursingHomeChatEnabled;
    }
}
