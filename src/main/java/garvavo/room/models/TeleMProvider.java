/*
 * Serializable Gson model for a session guest or a waiting-list visit. The nested WaitingUser,
 * ExtraData and AttachmentData types map the visitors and what they attached. Both getVisitorNames
 * methods build display text from WaitingUser.toString, and clone gives a shallow copy.
 */
package garvavo.room.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A provider invited to a session (internal guest), and, in the waiting list, a visit with the
 * visitors waiting in it.
 */
public class TeleMProvider implements Serializable, Cloneable {
    public String id;
    public String name;
    public String phone;
    public String email;
    @SerializedName("visit_key")
    public String visitKey;
    @SerializedName("vezo_id")
    public String vezoId;
    @SerializedName("visit_notes")
    public String visitNotes;
    @SerializedName("guest_list")
    public ArrayList<WaitingUser> guestList;
    /**
     * Set locally when a chat message for this visit arrives.
     */
    public boolean isNewMsg;

    /**
     * Only the contact fields are set here; the visit fields and guestList stay null until Gson
     * fills them.
     */
    public TeleMProvider(String id, String name, String phone, String email) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.email = email;
    }

    /**
     * All visitors' names, comma separated.
     */
    public String getVisitorNames() {
        StringBuilder names = new StringBuilder();
        if (guestList != null) {
            for (WaitingUser user : guestList) {
                // A separator goes before every name but the first: guests Ann and Bo give "Ann,
                // Bo", and a null list gives an empty string.
                if (names.length() > 0) names.append(", ");
                names.append(user);
            }
        }
        return names.toString();
    }

    /**
     * The given visitor's name, with the number of further visitors, e.g. "Ann +2".
     */
    public String getVisitorNames(WaitingUser user) {
        // others is the list size minus the given user: three guests give " +2", while one guest
        // or an empty or null list gives the name alone.
        int others = guestList != null ? guestList.size() - 1 : 0;
        return user + (others > 0 ? " +" + others : "");
    }

    @Override
    public TeleMProvider clone() {
        try {
            // Object.clone copies the fields only, so the copy shares the same guestList and other
            // objects with this one.
            return (TeleMProvider) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot be reached, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public static class WaitingUser implements Serializable {
        @SerializedName("user_id")
        public String userId;
        @SerializedName("user_name")
        public String userName;
        @SerializedName("check_in_time")
        public String checkInTime;
        @SerializedName("extra_data")
        public ExtraData extraData;

        @Override
        public String toString() {
            // A missing name prints as an empty string, both in lists and in the "+n" form.
            return userName != null ? userName : "";
        }
    }

    /**
     * What the visitor left at check-in.
     */
    public static class ExtraData implements Serializable {
        @SerializedName("check_in_reason")
        public AttachmentData checkInReason;
        @SerializedName("attach_doc")
        public AttachmentData attachDoc;
        @SerializedName("record_voice")
        public AttachmentData recordVoice;
        @SerializedName("profile_image")
        public AttachmentData profileImage;

        public boolean hasAnyData() {
            // profileImage alone does not count as check-in data.
            return checkInReason != null || attachDoc != null || recordVoice != null;
        }
    }

    public static class AttachmentData implements Serializable {
        public String contents;
        @SerializedName("file_name")
        public String fileName;
        public String mimetype;
    }
}
