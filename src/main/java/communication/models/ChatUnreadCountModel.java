/*
 * Holds the server's list of conversations and their unread counts as one shared instance. setList
 * replaces that instance wholesale, and clear-data drops it, so the next getInstance starts empty.
 * Every lookup goes by JID through getChats, which yields an empty list unless the code is valid
 * and the data is non-empty. As a result, counts fall back to 0 and lookups to null on bad data.
 * markMessagesRead and removeRoomId change the stored list in place, and loadChatIfRequired uses
 * the counts to pick which dialogs get their history refreshed.
 */
package communication.models;

import activities.BaseActivity;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;

import communication.ComManager;

import java.util.ArrayList;
import java.util.List;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.volley.ServiceUtil;

/**
 * The user's conversations with their unread counts, as the server returns them (shared
 * instance).
 */
public class ChatUnreadCountModel implements ClearAllModelsListener {
    private static ChatUnreadCountModel _obj;
    public Response response = new Response();

    /**
     * Each new instance registers itself to be told when app data is cleared.
     */
    public ChatUnreadCountModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ChatUnreadCountModel getInstance() {
        if (_obj == null) {
            _obj = new ChatUnreadCountModel();
        }
        return _obj;
    }

    /**
     * After this, getInstance returns obj itself, whatever instance this call was made on.
     */
    public void setList(ChatUnreadCountModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return response != null && ServiceUtil.isValidCode(response.code);
    }

    public boolean isValidChats() {
        return isValidData() && response.data != null && !response.data.isEmpty();
    }

    public ArrayList<ChatModelInfo> getChats() {
        return isValidChats() ? response.data : new ArrayList<>();
    }

    /**
     * Returns the first entry whose JID matches, or null when there is none or the data is
     * invalid.
     */
    public ChatModelInfo getChatForJid(String jid) {
        for (ChatModelInfo info : getChats()) {
            if (TextUtils.areTwoStringEqual(info.getJid(), jid)) {
                return info;
            }
        }
        return null;
    }

    public int getChatCountForJid(String jid) {
        ChatModelInfo info = getChatForJid(jid);
        return info != null ? info.getUnread() : 0;
    }

    public boolean isNursingHomeChat(String jid) {
        ChatModelInfo info = getChatForJid(jid);
        return info != null && info.isNursingHomeChat();
    }

    /**
     * Sums the unread counts of every chat; for three chats with 2, 0 and 5 unread this gives 7.
     */
    public int getTotalCount() {
        int total = 0;
        for (ChatModelInfo info : getChats()) {
            total += info.getUnread();
        }
        return total;
    }

    /**
     * Changes only the stored entry; nothing is sent to the server here.
     */
    public void markMessagesRead(String jid) {
        ChatModelInfo info = getChatForJid(jid);
        if (info != null) {
            info.unread = 0;
        }
    }

    /**
     * An entry is found only when isValidChats holds, so response.data is non-null whenever the
     * remove runs.
     */
    public void removeRoomId(String roomJid) {
        ChatModelInfo info = getChatForJid(roomJid);
        if (info != null) {
            response.data.remove(info);
        }
    }

    /**
     * Brings the history of every listed conversation that has unread messages up to date.
     */
    public void loadChatIfRequired(FragmentActivity activity, List<ChatDialog> dialogs) {
        if (activity == null || dialogs == null) return;
        // Iterates over a copy, so changes made to the passed list during the loop do not disturb
        // it.
        for (ChatDialog dialog : new ArrayList<>(dialogs)) {
            if (getChatCountForJid(dialog.getId()) > 0) {
                ComManager.getInstance(activity).updateMessageHistory(activity, dialog);
            }
        }
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<ChatModelInfo> data;
    }
}
