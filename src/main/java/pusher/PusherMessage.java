/*
 * Gson model of one push message, with common fields, chat, notification and fax fields, an
 * untyped raw body, and nested payloads for access and eRx badge data. The constructor fills pBody
 * with an empty PusherBody, so it is non-null on a freshly constructed message, while the raw body
 * keeps whatever JSON arrived.
 */
package pusher;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PusherMessage implements Serializable {

    /**
     * Fixed serialization id; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1002L;
    // Common params
    public String type;
    public String token;
    public String message;
    public String title;

    /**
     * Has no SerializedName, so under Gson's default naming it is read only from a key named
     * pBody; otherwise it keeps the empty instance set in the constructor.
     */
    public PusherBody pBody;

    /**
     * The raw "body": a JSON object (parsed into pBody) or plain text.
     */
    @SerializedName("body")
    public Object pusherBody;
    @SerializedName("dialog_id")
    public String dialogId;

    @SerializedName("notificationID")
    public String notificationId;
    @SerializedName("msgcnt")
    public String msgCount;
    @SerializedName("datetime")
    public String dateTime;
    @SerializedName("msgtype")
    public String msgType;
    @SerializedName("mobile_msg")
    public String mobileMsg;
    @SerializedName("conversation_jid")
    public String conversationJid;
    @SerializedName("chat_room_id")
    public String chatRoomId;
    @SerializedName("chat_message_id")
    public String messageId;
    @SerializedName("notification_type")
    public String notificationType;
    @SerializedName("sender_user_id")
    public String senderId;
    @SerializedName("sender_user_name")
    public String senderName;
    @SerializedName("conversation_title")
    public String conversationTitle;
    @SerializedName("vezo_id")
    public String vezoId;
    @SerializedName("visit_key")
    public String visitKey;
    @SerializedName("chat_type")
    public String chatType;
    @SerializedName("removed_user_id")
    public String removedUserId; //removed userId
    @SerializedName("added_user_id")
    public String addedUserId; //added userId
    @SerializedName("total_pages")
    public String totalPages;
    @SerializedName("sent_pages")
    public String sentPages;
    @SerializedName("fax_status")
    public String faxStatus; //Fax status
    @SerializedName("fax_id")
    public String faxId; //Fax Id
    @SerializedName("fax_token")
    public String faxToken; //Fax token

    /**
     * Also unannotated, so it is read from an otherData key and is null when that key is absent.
     */
    public LockEnc otherData;

    public PusherMessage() {
        pBody = new PusherBody();
    }

    /**
     * Nested payload with an access flag, encounter and patient ids, eRx badge counts and the
     * updated pid lists.
     */
    public class LockEnc implements Serializable {
        private static final long serialVersionUID = 1002L;
        @SerializedName("access_granted")
        public boolean accessGranted;
        @SerializedName("msgtype")
        public String msgType;
        @SerializedName("object_id")
        public String objectId;
        public String type;
        public String value;
        public String encounter;
        public String status;
        public String token;

        public String pid;
        @SerializedName("practice_id")
        public String practiceId;

        //ERx

        @SerializedName("erx_counters")
        public ErxCount erxCounters; // ERX Counts

        @SerializedName("updated_components")
        public UpdatedComponents updatedComponents;
    }

    /**
     * Only a null check; it says nothing about which LockEnc fields are set.
     */
    public boolean isValidOtherData() {
        return otherData != null;
    }

    /**
     * Badge counts for eRx queues, kept as strings exactly as sent.
     */
    public class ErxCount implements Serializable {
        @SerializedName("pending_erx_badge")
        public String pendErxBadge;

        @SerializedName("rxchange_requests_badge")
        public String rxChReqBadge;

        @SerializedName("cancel_pending_erx_badge")
        public String canPendErxBadge;

        @SerializedName("refill_requests_badge")
        public String refillReqBadge;

        @SerializedName("rxfill_responses_badge")
        public String refillResBadge;

        @SerializedName("erx_total_badge")
        public String erxTotalBadge;

    }
}
