/*
 * Models a chat user, together with the column names of its local table. Identity rests on the JID
 * alone: equals and hashCode ignore every other field. equals also returns true for a String equal
 * to the JID, but String.equals never returns true for an IMUser, so the match only works one way.
 * clone gives a shallow copy, which is enough because every field is a String or a primitive.
 */
package communication.models;

import java.io.Serializable;

/**
 * A chat user (roster entry, group member or contact). Two users are the same when their JIDs
 * match, and equals also accepts a bare JID string.
 */
public class IMUser implements Serializable, Cloneable {
    /**
     * Table and column names for storing users; the JID column holds the value that equals
     * compares.
     */
    public static final String TABLE_NAME = "im_user_table";
    public static final String COLUMN_NAME_JID = "jid";
    public static final String COLUMN_NAME_NAME = "full_name";
    public static final String COLUMN_NAME_COLOR = "user_color";
    public static final String COLUMN_NAME_ONLINE = "online";
    public static final String COLUMN_NAME_TAG = "tags";
    public static final String COLUMN_NAME_LAST_ACTIVITY_AT = "last_activity_at";
    public static final String COLUMN_NAME_ROSTER_ENTRY = "roster_entry";

    private String jid;
    private String userId;
    private String fullName;
    private String login;
    private String email;
    private String phone;
    private String avatarUrl;
    private String status;
    private String tags;
    private String speciality;
    private int userColor;
    private boolean online;
    private boolean inCall;
    private long lastRequestAt;
    private long updatedAt;
    private long lastActivityAt;
    private long lastSyncTime;
    private boolean rosterEntry;

    public IMUser() {
    }

    /**
     * Sets identity through the JID; the user id stays null, so getExternalIdForImg returns null
     * for such a user.
     */
    public IMUser(String jid, String fullName, boolean online) {
        this.jid = jid;
        this.fullName = fullName;
        this.online = online;
    }

    /**
     * Leaves the JID null, so the user equals no other IMUser but itself and hashes to 0 until
     * setJid is called.
     */
    public IMUser(String userId, String fullName, String email, String phone, String avatarUrl) {
        this.userId = userId;
        this.fullName = fullName;
        this.email = email;
        this.phone = phone;
        this.avatarUrl = avatarUrl;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    /**
     * The part of the JID before '@'.
     */
    public String getBareJid() {
        // For "user1@host" this returns "user1"; a null JID or one without '@' comes back
        // unchanged.
        return jid != null && jid.contains("@") ? jid.substring(0, jid.indexOf('@')) : jid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The user id the profile-picture URLs take.
     */
    public String getExternalIdForImg() {
        return userId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStatus() {
        return status;
    }

    public void setUserStatus(String status) {
        this.status = status;
    }

    public String getTags() {
        return tags;
    }

    public void setTag(String tags) {
        this.tags = tags;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public int getUserColor() {
        return userColor;
    }

    public void setUserColor(int userColor) {
        this.userColor = userColor;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * True for a contact from the chat server's roster (the contacts list); users known from elsewhere are not.
     */
    public boolean isRosterEntry() {
        return rosterEntry;
    }

    public void setRosterEntry(boolean rosterEntry) {
        this.rosterEntry = rosterEntry;
    }

    public void setInCall(boolean inCall) {
        this.inCall = inCall;
    }

    public long getLastRequestAt() {
        return lastRequestAt;
    }

    public void setLastRequestAt(long lastRequestAt) {
        this.lastRequestAt = lastRequestAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setLastActivityAt(long lastActivityAt) {
        this.lastActivityAt = lastActivityAt;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    /**
     * The AssertionError cannot be reached in practice, because the class implements Cloneable.
     */
    @Override
    public IMUser clone() {
        try {
            return (IMUser) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        // A String is compared against the JID, so user.equals("user1@host") can be true while the
        // reverse call is false.
        if (other instanceof String) return other.equals(jid);
        return other instanceof IMUser && jid != null && jid.equals(((IMUser) other).jid);
    }

    @Override
    public int hashCode() {
        // Matches equals for IMUsers: equal JIDs give equal hashes, and a null JID hashes to 0.
        return jid != null ? jid.hashCode() : 0;
    }
}
