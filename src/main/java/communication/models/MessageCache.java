/*
 * Holds one chat message as a serializable, cloneable record, plus the table and column names used
 * to store it. Alongside the core routing fields it carries attachment, patient-data, forward,
 * reply and call details. The transient display fields (sender name, header flag, display time and
 * call names) are filled in at run time and are not serialized. equals and hashCode key on the
 * message id, while equalsContent compares every field to detect any change. getMessageBodyForShow
 * and getMessageTypeKey derive a display text and a type key when the body is empty.
 */
package communication.models;

import communication.chatEngine.customExtensions.CustomPatientDataMessageExtension;

import java.io.Serializable;
import java.util.Objects;

import util.utilities.TextUtils;

public class MessageCache implements Serializable, Cloneable {

    /**
     * Table and column names for building storage queries; the constant names do not always match
     * the column text, e.g. COLUMN_NAME_DIRECTION maps to "message_type" and
     * COLUMN_NAME_IS_SYNCED_SERVER to "is_self_sync".
     */
    public static final String TABLE_NAME = "messages_table";
    public static final String COLUMN_NAME_MESSAGE_ID = "id";
    public static final String COLUMN_NAME_FROM = "from_jid";
    public static final String COLUMN_NAME_TO = "to_jid";
    public static final String COLUMN_NAME_SENT_TIME = "time_stamp";
    public static final String COLUMN_NAME_DIRECTION = "message_type";
    /**
     * The value includes its own single quotes, so it can be concatenated straight into SQL text
     * as a string literal.
     */
    public static final String INCOMING = "'incoming'";
    public static final String COLUMN_NAME_IS_SYNCED_SERVER = "is_self_sync";
    public static final String COLUMN_NAME_MAM_UNIQ_ID = "mam_id";

    /**
     * Compared in equalsContent and combined with id in hashCode, so changing it changes the hash
     * of an existing message.
     */
    private long time;
    private String id;    // message ID
    private String toJid;
    private String fromJid;
    private String body;
    /**
     * Package-private, unlike the other fields, so classes in this package can read and write it
     * without the accessors.
     */
    String type;
    private String roomJid;
    private String mamId;
    private boolean isDelivered;
    private boolean isSync;
    private String attachmentUuid;
    private String attachmentTitle;
    private String attachmentMimeType;
    private String attachmentPath;
    private long attachmentSize;
    private String patientDataType;
    private String patientDataPid;
    private String patientDataMrn;
    private String patientDataDob;
    private String patientDataGender;
    private String patientDataUuid;
    private String patientDataPatName;
    private String forwardSenderJid;
    private String forwardMessageId;
    private String replyMessageBody;
    private String replyMessageId;
    private String replyMessageSenderJid;
    private boolean isRead;
    private String patientEncId;

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToJid() {
        return toJid;
    }

    public void setToJid(String toJid) {
        this.toJid = toJid;
    }

    public String getFromJid() {
        return fromJid;
    }

    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
    }

    /**
     * Concatenating with "" means a null body comes back as the four-character text "null", never
     * as null.
     */
    public String getBody() {
        return "" + body;
    }

    /**
     * Picks display text in order: the body if TextUtils.isValidValues accepts it, else the title
     * for the patient data type, else "Attachment" when an attachment uuid is set, else the
     * unchanged getBody text. For example, an empty body with patientDataType set shows
     * CustomPatientDataMessageExtension.getDataTypeTitle of that type.
     */
    public String getMessageBodyForShow() {
        String bodyToShow = getBody();
        if (!TextUtils.isValidValues(bodyToShow)) {
            if (TextUtils.isValidValues(getPatientDataType())) {
                bodyToShow = CustomPatientDataMessageExtension.
                        getDataTypeTitle(getPatientDataType());
            } else if (TextUtils.isValidValues(getAttachmentUuid())) {
                bodyToShow = "Attachment";
            }
        }
        return bodyToShow;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isDelivered() {
        return isDelivered;
    }

    public void setDelivered(boolean delivered) {
        isDelivered = delivered;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    /**
     * Transient fields are skipped by Java serialization, so after a serialize and deserialize
     * round trip they are null or false and must be filled again; equalsContent still compares
     * them.
     */
    public transient String senderName;
    public transient boolean isHeader;
    public transient String displayTime;

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public String getPatientDataType() {
        return patientDataType;
    }

    public void setPatientDataType(String patientDataType) {
        this.patientDataType = patientDataType;
    }

    public String getPatientDataPid() {
        return patientDataPid;
    }

    public void setPatientDataPid(String patientDataPid) {
        this.patientDataPid = patientDataPid;
    }

    public String getPatientDataMrn() {
        return patientDataMrn;
    }

    public void setPatientDataMrn(String patientDataMrn) {
        this.patientDataMrn = patientDataMrn;
    }

    public String getPatientDataDob() {
        return patientDataDob;
    }

    public void setPatientDataDob(String patientDataDob) {
        this.patientDataDob = patientDataDob;
    }

    public String getPatientDataGender() {
        return patientDataGender;
    }

    public void setPatientDataGender(String patientDataGender) {
        this.patientDataGender = patientDataGender;
    }

    public String getPatientDataUuid() {
        return patientDataUuid;
    }

    public void setPatientDataUuid(String patientDataUuid) {
        this.patientDataUuid = patientDataUuid;
    }

    public String getPatientDataPatName() {
        return patientDataPatName;
    }

    public void setPatientDataPatName(String patientDataPatName) {
        this.patientDataPatName = patientDataPatName;
    }

    public String getAttachmentUuid() {
        return attachmentUuid;
    }

    public void setAttachmentUuid(String attachmentUuid) {
        this.attachmentUuid = attachmentUuid;
    }

    public String getAttachmentTitle() {
        return attachmentTitle;
    }

    public void setAttachmentTitle(String attachmentTitle) {
        this.attachmentTitle = attachmentTitle;
    }

    public String getAttachmentMimeType() {
        return attachmentMimeType;
    }

    public void setAttachmentMimeType(String attachmentMimeType) {
        this.attachmentMimeType = attachmentMimeType;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public long getAttachmentSize() {
        return attachmentSize;
    }

    public void setAttachmentSize(long attachmentSize) {
        this.attachmentSize = attachmentSize;
    }

    public String getForwardSenderJid() {
        return forwardSenderJid;
    }

    public void setForwardSenderJid(String forwardSenderJid) {
        this.forwardSenderJid = forwardSenderJid;
    }

    public String getForwardMessageId() {
        return forwardMessageId;
    }

    public void setForwardMessageId(String forwardMessageId) {
        this.forwardMessageId = forwardMessageId;
    }

    public String getReplyMessageBody() {
        return replyMessageBody;
    }

    public void setReplyMessageBody(String replyMessageBody) {
        this.replyMessageBody = replyMessageBody;
    }

    public String getReplyMessageId() {
        return replyMessageId;
    }

    public void setReplyMessageId(String replyMessageId) {
        this.replyMessageId = replyMessageId;
    }

    public String getReplyMessageSenderJid() {
        return replyMessageSenderJid;
    }

    public void setReplyMessageSenderJid(String replyMessageSenderJid) {
        this.replyMessageSenderJid = replyMessageSenderJid;
    }

    /**
     * Call details are stored as plain strings and are serialized, unlike the call party names
     * below.
     */
    private String callDuration;
    private String callStatus;

    /**
     * Transient like senderName, so they do not survive serialization and are set for display
     * only.
     */
    public transient String callToName;
    public transient String callFromName;

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    /**
     * Two messages are equal when their ids match by TextUtils.areTwoStringEqual, whatever their
     * other fields hold; the getClass check makes a subclass instance never equal a MessageCache.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MessageCache that = (MessageCache) o;
        return TextUtils.areTwoStringEqual(id, that.id);
    }

    /**
     * Field-by-field comparison covering every field, including isRead, isSelfSync and the
     * transient display fields, so a change in any of them (say only isRead flips from false to
     * true) returns false even when equals would return true for the same id.
     */
    public boolean equalsContent(MessageCache that) {
        if (this == that) return true;
        if (that == null) return false;
        return !(isRead != that.isRead ||
                time != that.time ||
                isDelivered != that.isDelivered ||
                isSync != that.isSync ||
                attachmentSize != that.attachmentSize ||
                isSelfSync != that.isSelfSync ||
                isHeader != that.isHeader ||
                !TextUtils.areTwoStringEqual(roomJid, that.roomJid) ||
                !TextUtils.areTwoStringEqual(id, that.id) ||
                !TextUtils.areTwoStringEqual(toJid, that.toJid) ||
                !TextUtils.areTwoStringEqual(fromJid, that.fromJid) ||
                !TextUtils.areTwoStringEqual(body, that.body) ||
                !TextUtils.areTwoStringEqual(type, that.type) ||
                !TextUtils.areTwoStringEqual(replyMessageBody, that.replyMessageBody) ||
                !TextUtils.areTwoStringEqual(replyMessageId, that.replyMessageId) ||
                !TextUtils.areTwoStringEqual(replyMessageSenderJid, that.replyMessageSenderJid) ||
                !TextUtils.areTwoStringEqual(forwardSenderJid, that.forwardSenderJid) ||
                !TextUtils.areTwoStringEqual(attachmentUuid, that.attachmentUuid) ||
                !TextUtils.areTwoStringEqual(attachmentTitle, that.attachmentTitle) ||
                !TextUtils.areTwoStringEqual(attachmentMimeType, that.attachmentMimeType) ||
                !TextUtils.areTwoStringEqual(attachmentPath, that.attachmentPath) ||
                !TextUtils.areTwoStringEqual(patientDataPid, that.patientDataPid) ||
                !TextUtils.areTwoStringEqual(patientDataMrn, that.patientDataMrn) ||
                !TextUtils.areTwoStringEqual(patientDataDob, that.patientDataDob) ||
                !TextUtils.areTwoStringEqual(patientDataGender, that.patientDataGender) ||
                !TextUtils.areTwoStringEqual(patientDataUuid, that.patientDataUuid) ||
                !TextUtils.areTwoStringEqual(patientDataPatName, that.patientDataPatName) ||
                !TextUtils.areTwoStringEqual(patientDataType, that.patientDataType) ||
                !TextUtils.areTwoStringEqual(patientEncId, that.patientEncId) ||
                !TextUtils.areTwoStringEqual(providerNPI, that.providerNPI) ||
                !TextUtils.areTwoStringEqual(forwardMessageId, that.forwardMessageId) ||
                !TextUtils.areTwoStringEqual(senderName, that.senderName) ||
                !TextUtils.areTwoStringEqual(displayTime, that.displayTime) ||
                !TextUtils.areTwoStringEqual(callToName, that.callToName) ||
                !TextUtils.areTwoStringEqual(callFromName, that.callFromName) ||
                !TextUtils.areTwoStringEqual(callDuration, that.callDuration) ||
                !TextUtils.areTwoStringEqual(callStatus, that.callStatus) ||
                !TextUtils.areTwoStringEqual(mamId, that.mamId));
    }

    /**
     * Hashes id and time together, so the hash changes when setTime changes a stored message's
     * time.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, time);
    }

    /**
     * Sets only the core routing fields; the attachment, patient, reply, forward and call fields,
     * and every flag, keep their defaults (null, false or 0).
     */
    public MessageCache(String id, long time, String toJid, String fromJid, String body,
                        String type, String roomJid, String mamId) {
        this.time = time;
        this.id = id;
        this.toJid = toJid;
        this.fromJid = fromJid;
        this.body = body;
        this.type = type;
        this.roomJid = roomJid;
        this.mamId = mamId;
    }

    /**
     * Leaves every field at its default, for callers that fill the record through setters.
     */
    public MessageCache() {

    }


    public String getMamId() {
        return mamId;
    }

    public void setMamId(String mamId) {
        this.mamId = mamId;
    }

    public String getPatientEncId() {
        return patientEncId;
    }

    public void setPatientEncId(String patientEncId) {
        this.patientEncId = patientEncId;
    }

    /**
     * Declared apart from the other flags but included in equalsContent like them.
     */
    private boolean isSelfSync;

    public boolean isSelfSync() {
        return isSelfSync;
    }

    public void setSelfSync(boolean selfSync) {
        isSelfSync = selfSync;
    }

    /**
     * Included in equalsContent.
     */
    private String providerNPI;

    public void setProviderNPI(String providerNPI) {
        this.providerNPI = providerNPI;
    }

    public String getProviderNPI() {
        return this.providerNPI;
    }

    /**
     * Returns "" when the raw body passes TextUtils.isTextValid, otherwise the patient data type
     * itself, else "attachments" when an attachment uuid is set, else "". It reads the body field
     * directly rather than getBody, so a null body reaches isTextValid as null, not as "null".
     */
    public String getMessageTypeKey() {
        String messageType = "";
        String textMessage = body;
        if (!TextUtils.isTextValid(textMessage)) {
            if (TextUtils.isValidValues(getPatientDataType())) {
                messageType = getPatientDataType();
            } else if (TextUtils.isValidValues(getAttachmentUuid())) {
                messageType = "attachments";
            }
        }
        return messageType;
    }


    /**
     * super.clone makes a shallow field copy; the fields are strings and primitives, so resetting
     * a field on the copy leaves the original untouched. The catch cannot normally run because the
     * class implements Cloneable, and it rethrows unchecked if it does.
     */
    @Override
    public MessageCache clone() {
        try {
            return (MessageCache) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

}
