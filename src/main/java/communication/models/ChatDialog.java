/*
 * Serializable, cloneable model of one chat dialog: id, name, type, owner, last-message details,
 * unread count, call state and participants. equals compares only the id. equalsContent compares
 * most of the fields, so callers can tell a changed copy of a dialog from a different dialog. The
 * participant list is created lazily on the first add or get. Group status comes from the dialog
 * type, and the group icon comes from the nursing-home flag.
 */
package communication.models;

import communication.util.ChatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import org.evsarix.carecinch.R;

import util.utilities.TextUtils;

public class ChatDialog implements Serializable, Cloneable {
    /**
     * Storage table and column names; among the fields, only id, dialog color and the room-owner
     * flag have named columns here.
     */
    public static final String TABLE_NAME = "chat_dialog_table";
    public static final String COLUMN_NAME_CHAT_ID = "id";
    public static final String COLUMN_NAME_COLOR = "dialog_color";
    public static final String COLUMN_NAME_IS_ROOM_OWNER = "is_user_room_owner";
    public int inCall;
    public boolean callInProgressStatus;

    /**
     * Package-private and lazily created. It stays null until addParticipant, getParticipants or
     * setParticipants runs.
     */
    ArrayList<IMUser> participants;
    public void setId(String id) {
        this.id = id;
    }

    protected String id;
    protected String name;
    protected String lastMessage;
    protected String userId;
    protected String dialogType;
    private int dialogColor;
    private boolean isUserRoomOwner;
    private boolean isNursingHomeChat;
    public int status;
    public String snoozeTime;
    private int unreadMessageCount;
    public int ownerId;
    /**
     * Boxed Integer, so it stays null until setLastMessageUserId assigns it.
     */
    private Integer lastMessageUserId;
    private long lastMessageDateSent;
    protected int patientId;
    private String photo;


    public int getPatientId() {
        return patientId;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public int getOwnerId() {
        return ownerId;
    }


    public String getPhoto() {
        return photo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isUserRoomOwner() {
        return isUserRoomOwner;
    }

    public void setUserRoomOwner(boolean userRoomOwner) {
        isUserRoomOwner = userRoomOwner;
    }

    public boolean isNursingHomeChat() {
        return isNursingHomeChat;
    }

    /**
     * Passes the raw dialogType to ChatUtils.isChatGroup; dialogType is null until setDialogType
     * runs.
     */
    public boolean isGroupChat() {
        return ChatUtils.isChatGroup(dialogType);
    }

    public String getDialogType() {
        return dialogType;
    }

    public void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }

    public int getInCall() {
        return inCall;
    }

    public void setInCall(int inCall) {
        this.inCall = inCall;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * The body is empty: the given ids are ignored and participants is left unchanged.
     */
    public void setOccupantsIds(ArrayList<Integer> occupantsIds) {

    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Returns the participants list of IMUser objects, not ids. Unlike getParticipants it does not
     * create the list first, so it can return null.
     */
    public ArrayList<IMUser> getOccupantsIds() {
        return participants;
    }


    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public Integer getLastMessageUserId() {
        return lastMessageUserId;
    }


    public long getLastMessageDateSent() {
        return lastMessageDateSent;
    }

    /**
     * The only constructor. Every other field starts at its Java default: null, 0 or false.
     */
    public ChatDialog(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Appending "" turns a null name into the text "null" rather than returning null.
     */
    public String getName() {
        return name + "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public void setLastMessageUserId(Integer lastMessageUserId) {
        this.lastMessageUserId = lastMessageUserId;
    }

    public void setLastMessageDateSent(long lastMessageDateSent) {
        this.lastMessageDateSent = lastMessageDateSent;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Two dialogs are equal when TextUtils.areTwoStringEqual accepts their ids. Comparing
     * getClass() means an instance of a subclass never equals a plain ChatDialog.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ChatDialog oDialog = (ChatDialog) o;
        return TextUtils.areTwoStringEqual(id, oDialog.id);
    }

    /**
     * Field-by-field change check. It leaves out photo and lastMessageUserId, and unlike equals it
     * does not compare classes.
     */
    public boolean equalsContent(ChatDialog o) {
        if (this == o) return true;
        if (o == null ) return false;
        return  callInProgressStatus == o.callInProgressStatus &&
                patientId == o.patientId &&
                dialogColor == o.dialogColor &&
                isNursingHomeChat == o.isNursingHomeChat &&
                isUserRoomOwner == o.isUserRoomOwner &&
                inCall == o.inCall &&
                status == o.status &&
                ownerId == o.ownerId &&
                unreadMessageCount == o.unreadMessageCount &&
                lastMessageDateSent == o.lastMessageDateSent &&
                TextUtils.areTwoStringEqual(snoozeTime, o.snoozeTime) &&
                TextUtils.areTwoStringEqual(id, o.id) &&
                Objects.equals(participants, o.participants) &&
                TextUtils.areTwoStringEqual(name, o.name) &&
                TextUtils.areTwoStringEqual(lastMessage, o.lastMessage) &&
                TextUtils.areTwoStringEqual(userId, o.userId) &&
                TextUtils.areTwoStringEqual(dialogType, o.dialogType);
    }

    /**
     * Hashes eighteen fields, participants included. Changing any of them alters the hash of a
     * dialog already stored in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return Objects.hash(snoozeTime,callInProgressStatus, id, participants, name, lastMessage, userId, dialogType, patientId, dialogColor, isNursingHomeChat, inCall, status, ownerId, unreadMessageCount, lastMessageUserId, lastMessageDateSent, photo);
    }

    /**
     * Creates the list if needed and then appends. Duplicates are not checked, so adding the same
     * user twice stores it twice.
     */
    public void addParticipant(IMUser user) {
        initParticipantsArrayList();
        participants.add(user);
    }

    private void initParticipantsArrayList() {
        if (participants == null)
            participants = new ArrayList<>();
    }

    /**
     * Never returns null. If needed it first creates and stores an empty list, so callers can add
     * to the returned list directly.
     */
    public ArrayList<IMUser> getParticipants() {
        initParticipantsArrayList();
        return participants;
    }

    /**
     * Stores the given reference; passing null puts the dialog back in the lazy, not-yet-created
     * state.
     */
    public void setParticipants(ArrayList<IMUser> participants) {
        this.participants = participants;
    }

    public int getDialogColor() {
        return dialogColor;
    }

    public void setDialogColor(int dialogColor) {
        this.dialogColor = dialogColor;
    }

    public void setNursingHomeChat(boolean nursingHomeChat) {
        isNursingHomeChat = nursingHomeChat;
    }


    /**
     * Picks the locations group icon for nursing-home chats and the plain group icon otherwise; it
     * does not consult isGroupChat.
     */
    public int getGroupImage() {
        return isNursingHomeChat() ? R.drawable.ic_group_chat_locations : R.drawable.ic_group_chat;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same participants list and IMUser
     * objects. The catch branch is not reached in practice, because the class implements
     * Cloneable.
     */
    @Override
    public ChatDialog clone() {
        try {
            return (ChatDialog) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
