package communication.models;

import com.google.gson.annotations.SerializedName;

/**
 * The last message of a conversation as the chat API returns it.
 */
public class LastChatMessageModel {
    @SerializedName("message_id")
    public String messageId;
    @SerializedName("timestamp")
    public long timeStamp;
    public String to;
    public String from;
    public String body;
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("mam_id")
    public String mamId;
}
