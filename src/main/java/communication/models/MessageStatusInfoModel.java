/*
 * Maps a delivery and read status payload through Gson, using @SerializedName to bind each
 * snake_case JSON key to a field. Every value is kept as a string; nursingHomeChat is turned into
 * a boolean by TextUtils.getBoolFromStr.
 */
package communication.models;

import com.google.gson.annotations.SerializedName;

import util.utilities.TextUtils;

public class MessageStatusInfoModel {

    @SerializedName("delivered_stanza_id")
    private String deliveredStanzaId;
    @SerializedName("delivered_timestamp")
    private String deliveredTimestamp;
    @SerializedName("read_stanza_id")
    private String readStanzaId;
    @SerializedName("read_timestamp")
    private String readTimestamp;
    @SerializedName("account_jid")
    private String accountJid;
    @SerializedName("conversation_jid")
    private String conversationJid;
    @SerializedName("unread_count")
    private String unreadCount;
    @SerializedName("nursing_home_chat")
    private String nursingHomeChat;

    public boolean isNursingHomeChat() {
        return TextUtils.getBoolFromStr(nursingHomeChat);
    }

    /**
     * The string getters prefix "", so they never return null: a field missing from the JSON comes
     * back as the text "null", which callers testing for emptiness will see as non-empty.
     */
    public String getDeliveredStanzaId() {
        return "" + deliveredStanzaId;
    }

    public String getDeliveredTimestamp() {
        return "" + deliveredTimestamp;
    }

    public String getReadStanzaId() {
        return "" + readStanzaId;
    }

    public String getReadTimestamp() {
        return "" + readTimestamp;
    }

    public String getAccountJid() {
        return "" + accountJid;
    }

    public String getConversationJid() {
        return "" + conversationJid;
    }

    public void setDeliveredStanzaId(String mDeliveredStanzaId) {
        deliveredStanzaId = mDeliveredStanzaId;
    }

    public void setDeliveredTimestamp(String deliveredTimestamp) {
        this.deliveredTimestamp = deliveredTimestamp;
    }

    public void setReadStanzaId(String readStanzaId) {
        this.readStanzaId = readStanzaId;
    }

    public void setReadTimestamp(String readTimestamp) {
        this.readTimestamp = readTimestamp;
    }
}
