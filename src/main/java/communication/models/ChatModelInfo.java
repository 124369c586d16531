/*
 * Gson-mapped summary of one conversation from the server: JIDs, unread count, group owner, last
 * message, and delivery and read markers. Most string getters append "", so a missing field comes
 * back as the text "null" instead of null. Some values are derived with app helpers. Room
 * ownership compares the owner JID with the current user's JID. Group status asks
 * RoosterConnection whether the JID is a multi-user chat. The last-message preview falls back to a
 * label chosen by message type.
 */
package communication.models;

import com.google.gson.annotations.SerializedName;

import communication.chatEngine.RoosterConnection;
import communication.chatEngine.customExtensions.CustomPatientDataMessageExtension;
import communication.util.IMUtil;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;

public class ChatModelInfo {
    /**
     * jid and unread have no SerializedName, so Gson binds them to JSON keys spelled like the
     * field names under its default naming.
     */
    public String jid;
    public int unread;

    @SerializedName("group_owner_jid")
    private String groupOwnerJid;

    /**
     * Converts the nursing_home_chat string, declared just below, with TextUtils.getBoolFromStr.
     */
    public boolean isNursingHomeChat() {
        return TextUtils.getBoolFromStr(nursingHomeChat);
    }

    @SerializedName("nursing_home_chat")
    private String nursingHomeChat;
    @SerializedName("last_sms_sent")
    private String lastSmsSent;
    @SerializedName("last_message_timestamp")
    private String lastMessageTime;
    @SerializedName("delivered_timestamp")
    private String deliveredTimestamp;
    @SerializedName("read_stanza_id")
    private String readStanzaId;
    /**
     * Unlike the snake_case keys around it, this JSON key is camelCase.
     */
    @SerializedName("readTimestamp")
    private String readTimestamp;
    @SerializedName("last_message")
    private String lastMessage;
    @SerializedName("account_jid")
    private String accountJid;
    @SerializedName("last_message_type")
    private String lastMessageType;
    @SerializedName("delivered_stanza_id")
    private String deliveredStanzaId;

    public ChatModelInfo() {
    }

    /**
     * A null jid comes back as "null", and isGroupChat passes that text on.
     */
    public String getJid() {
        return jid + "";
    }

    public int getUnread() {
        return unread;
    }

    public String getDeliveredStanzaId() {
        return deliveredStanzaId + "";
    }

    public String getGroupOwnerJid() {
        return groupOwnerJid;
    }

    /**
     * Compares the group owner JID with the current user's JID from IMUtil.getUserJid().
     */
    public boolean isUserRoomOwner() {
        return TextUtils.areTwoStringEqual(groupOwnerJid, IMUtil.getUserJid());
    }

    public String getDeliveredTimestamp() {
        return deliveredTimestamp + "";
    }

    public String getReadStanzaId() {
        return readStanzaId + "";
    }

    public String getReadTimestamp() {
        return readTimestamp + "";
    }

    public String getLastSmsSent() {
        return lastSmsSent + "";
    }

    public String getAccountJid() {
        return accountJid + "";
    }

    /**
     * Returns the message text when TextUtils.isTextValid accepts it. Otherwise it returns
     * "Attachment" for type "attachments", and for "shareData" or "providerNote" a title from
     * CustomPatientDataMessageExtension. Any other or missing type gives an empty string. For
     * example, blank text with type "providerNote" returns that extension's title for
     * providerNote.
     */
    public String getLastMessage() {
        if (TextUtils.isTextValid(lastMessage))
            return lastMessage;
        else if (TextUtils.isValidValues(lastMessageType)) {
            if (TextUtils.areTwoStringEqual(lastMessageType, "attachments")) {
                return "Attachment";
            } else if (TextUtils.areTwoStringEqual(lastMessageType, "shareData", "providerNote")) {
                return CustomPatientDataMessageExtension.getDataTypeTitle(lastMessageType);
            }
        }
        return "";
    }

    public String getLastMessageTime() {
        return lastMessageTime;
    }

    //convert last message time stamp to long millis
    public long getLastMessageTimeInMilli() {
        return DateTimeUtil.getDateTimeToMilli(lastMessageTime, "yyyy-MM-dd HH:mm:ss");
    }
    /**
     * Goes through getJid(), so a null jid is checked as the text "null".
     */
    public boolean isGroupChat(){
        return RoosterConnection.isJidMuc(getJid());
    }
}
