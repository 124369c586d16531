/*
 * A chat message whose server fields are mapped by Gson names, plus client-side state: whether it
 * belongs to the current user and when it was created locally. The display helpers shorten the
 * relative timestamp and decide how long a message stays valid.
 */
package talleVia.models;

import activities.DocToMeApplication;

import com.google.gson.annotations.SerializedName;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;

public class ChatMessage {

    @SerializedName("chat_room_id")
    public String chatRoomId;

    @SerializedName("sender_user_id")
    public String senderId;
    @SerializedName("id")
    private String messageId;
    @SerializedName("sender_user_name")
    private String memberName;
    @SerializedName("message")
    private String body;
    @SerializedName("created")
    private String mDateTime;

    public boolean isCurrentUser;
    private long receivedTime;

    /**
     * Stamps receivedTime with the local clock; server fields such as the id and created time stay
     * null until set.
     */
    public ChatMessage(String body, String name, boolean isCurrentUser) {
        super();
        this.body = body;
        memberName = name;
        this.isCurrentUser = isCurrentUser;
        this.receivedTime = DateTimeUtil.getCurrentTimeInMilli();
    }

    public String getText() {
        return TextUtils.getValidText(body);
    }

    public String getMemberData() {
        return memberName;
    }

    public boolean isCurrentUser() {
        return isCurrentUser;
    }

    /**
     * Expects created in yyyy-MM-dd HH:mm:ss. Because "minutes" is replaced before "minute", "5
     * minutes ago" becomes "5 min ago" rather than "5 mins ago"; "30 seconds ago" becomes "30 secs
     * ago".
     */
    public String getRelativeTime() {
        String str = DateTimeUtil.getRelativeTime(mDateTime,
                "yyyy-MM-dd HH:mm:ss");
        return str.replace("seconds", "secs")
                .replace("second", "sec")
                .replace("minutes", "min")
                .replace("minute", "min");
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    /**
     * Example: a message received at 1,000,000 ms stays valid up to 1,119,999 ms; from 1,120,000
     * ms it is valid only while logged in.
     */
    public boolean isValidTime() {
        // Return TRUE if user has logged in or FALSE if time lapsed 2 min from original received time
        return DocToMeApplication.isLoggedIn()
                || getReceivedTime() + 120000L > DateTimeUtil.getCurrentTimeInMilli();
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String dateTime) {
        this.mDateTime = dateTime;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

}
