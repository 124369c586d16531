/*
 * Holds the details of one message from a reply: identifiers, subject, dates, size, senders, body
 * parts and attachments, plus state, sender and description. The messageID and attachmentID keys
 * map to camel-case fields through SerializedName, and the lists start empty so a reply without
 * them still gives iterable objects.
 */
package models.inbox;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageData implements Serializable {
    @SerializedName("messageID")
    public String messageId;
    public String subject;
    public String receivedDate;
    public String sentDate;
    public String uid;
    public int size;
    public String description;
    public ArrayList<InboxFrom> from = new ArrayList<>();
    public ArrayList<MessageBody> body = new ArrayList<>();
    public ArrayList<MessageAttachment> attachment = new ArrayList<>();
    public String state;
    public String sender;
    private static final long serialVersionUID = 1L;

    public class MessageBody implements Serializable {
        public String content;
        private static final long serialVersionUID = 1L;
    }

    public class MessageAttachment implements Serializable {
        @SerializedName("attachmentID")
        public String attachmentId;
        public String uuid;
        public String mimeType;

        @SerializedName("filename")
        public String fileName;
        private static final long serialVersionUID = 1L;
    }
}
