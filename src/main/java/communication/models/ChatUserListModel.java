/*
 * Holds the chat users and their presence as one shared instance that setList replaces and
 * clear-data drops. isValidData needs a valid code and a non-null user list, though that list may
 * still be empty.
 */
package communication.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.volley.ServiceUtil;

/**
 * Chat users with their presence status (shared instance).
 */
public class ChatUserListModel implements ClearAllModelsListener {
    private static ChatUserListModel _obj;
    public Response response = new Response();

    public ChatUserListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ChatUserListModel getInstance() {
        if (_obj == null) {
            _obj = new ChatUserListModel();
        }
        return _obj;
    }

    public void setList(ChatUserListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return response != null && ServiceUtil.isValidCode(response.code) && response.chatUserList != null;
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        /**
         * The server's "data" array is read into chatUserList.
         */
        @SerializedName("data")
        public ArrayList<Data> chatUserList;
    }

    public class Data {
        public String jid;
        public String status;
    }
}
