/*
 * Keeps a shared, lazily created list of snooze end times, one per chat jid, and a static flag set
 * by setList to show that the list has been loaded from the service. Readers go through
 * getInstance(), while addSnoozeData writes to this instance's response, so additions reach the
 * readers only when made on the shared instance. onClearData drops the instance and resets the
 * loaded flag.
 */
package communication.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class SnoozeSettingsListModel implements ClearAllModelsListener {
    private static SnoozeSettingsListModel _obj;
    /**
     * Static, so it outlives the instance and is reset only by onClearData.
     */
    private static boolean isServiceDataLoaded;
    public Response response = new Response();

    public SnoozeSettingsListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static SnoozeSettingsListModel getInstance() {
        if (_obj == null)
            _obj = new SnoozeSettingsListModel();
        return _obj;
    }

    public void setList(SnoozeSettingsListModel obj) {
        _obj = obj;
        isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        isServiceDataLoaded = false;
        return true;
    }

    /**
     * Returns the live stored list when valid, so changes to it alter the stored data; otherwise
     * it returns a new empty list.
     */
    public ArrayList<ChatSnoozeData> getData() {
        if (getInstance().isValidData()) {
            return getInstance().response.snoozeData;
        }
        return new ArrayList<>();
    }

    /**
     * Returns the end time of the first entry whose chatJid matches, or "" when there is no match
     * or no data.
     */
    public String getSnoozeTimeForJid(String chatJid) {
        if (isValidData()) {
            for (ChatSnoozeData data : getInstance().getData()) {
                if (TextUtils.areTwoStringEqual(data.chatJid, chatJid)) {
                    return data.snoozeEndTime;
                }
            }

        }
        return "";
    }

    /**
     * Upserts by chat: ChatSnoozeData.equals compares only chatJid, so an old entry for the same
     * chat is removed before the new one is appended. For example, with [A ends 10] stored, adding
     * [A ends 20] leaves [A ends 20] at the end of the list.
     */
    public void addSnoozeData(ArrayList<ChatSnoozeData> newSnoozeData) {
        if (!ListUtil.isValidList(newSnoozeData)) return;
        if (response == null) response = new Response();
        if (response.snoozeData == null) response.snoozeData = new ArrayList<>();
        for (ChatSnoozeData data : newSnoozeData) {
            if (response.snoozeData.contains(data))
                response.snoozeData.remove(data);

            response.snoozeData.add(data);
        }
    }

    public boolean isServiceLoaded() {
        return isServiceDataLoaded;
    }

    /**
     * Returns true when at least one entry for the chat was removed; false for invalid input, no
     * data or no match.
     */
    public boolean clearSnoozeTime(String chatJid) {
        if (getInstance().isValidData()) {
            if (TextUtils.isValidValues(chatJid)) {
                return getInstance().response.snoozeData.removeIf(data -> TextUtils.areTwoStringEqual(data.chatJid, chatJid));
            }
        }
        return false;
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public ArrayList<ChatSnoozeData> snoozeData;
    }

    /**
     * Inner class, not static, so each instance is tied to an enclosing SnoozeSettingsListModel.
     */
    public class ChatSnoozeData {
        @SerializedName("user_id")
        public String userId;
        @SerializedName("chat_jid")
        public String chatJid;
        @SerializedName("snooze_end_time")
        public String snoozeEndTime;

        /**
         * Equality uses chatJid only, so the contains and remove calls in addSnoozeData match by
         * chat.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ChatSnoozeData that = (ChatSnoozeData) o;
            return TextUtils.areTwoStringEqual(chatJid, that.chatJid);
        }
    }

    public boolean isValidData() {
        return ListUtil.isValidArrayList(getInstance().response.snoozeData);
    }


}
