/*
 * Gson model of one direct message; most of its status values are strings that are read through
 * TextUtils.getBoolFromStr. Several states come in two forms, such as archived and is_archived,
 * trash and is_deleted, or draft and is_draft, and the helper methods treat either one as set.
 * selected holds the list's selection state on the client. itemColor and isFromAppointment are
 * transient, so serialization and Gson skip them. The isValid helpers check that a list is
 * non-empty before its first element is read, and getAttachments converts attachment entries
 * through UploadFileUtil.
 */
package fragments.DirectMessaging.Models;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import fragments.DirectMessaging.Utils.AvatarColor;
import fragments.Inbox.FileAttachmentModel;
import fragments.TaskAndAlert.models.AttachmentDataModel;

import java.io.Serializable;
import java.util.ArrayList;

import models.Patient;

import util.utilities.TextUtils;
import util.utilities.UploadFileUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class DMessageDataModel implements Serializable, Cloneable {
    public String id, subject, body, isRead, archived, created, sent, draft, inbox, trash, updated;
    @SerializedName("direct_received") public String directReceived;
    @SerializedName("direct_messageID") public String dMessageId;
    @SerializedName("is_sent") public String isSent;
    @SerializedName("is_deleted") public String isDeleted;
    @SerializedName("is_archived") public String isArchived;
    @SerializedName("user_id") public String userId;
    @SerializedName("user_type") public String userType;
    @SerializedName("is_flag")public String isFlag;
    @SerializedName("from") public ArrayList<AddressBookModel> fromList;
    @SerializedName("to") public ArrayList<AddressBookModel> toList;
    @SerializedName("recipient") public ArrayList<AddressBookModel> recipientList;
    @SerializedName("add_to_patient_charts") public boolean addToPatChart;
    @SerializedName("is_urgent") public boolean isUrgent;
    @SerializedName("is_draft") public boolean isDraft;
    @SerializedName("link_to_patient_docs") public boolean isLinkedToPatDoc;
    @SerializedName("patient") public Patient patientAttached;
    public boolean available;
    @SerializedName("is_lwp") public String isLinkedWPat;
    public ArrayList<AttachmentDataModel> attachments;
    public AddressBookModel sender;
    public transient AvatarColor itemColor;
    public boolean selected;
    public transient boolean isFromAppointment;
    public String pid;

    @NonNull
    @Override
    public DMessageDataModel clone() {
        try {
            return (DMessageDataModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isValidToList() { return ListUtil.isValidList(toList); }
    public boolean isValidRecipList() { return ListUtil.isValidList(recipientList); }
    public boolean isValidFromList() { return ListUtil.isValidList(fromList); }
    public boolean isValidAttachment() { return ListUtil.isValidList(attachments); }
    /**
     * Only the first sender's name is checked.
     */
    public boolean isValidFromName() {
        return isValidFromList() && TextUtils.isTextValid(fromList.get(0).name);
    }

    public String getValidFromName() {
        return isValidFromName() ? fromList.get(0).name : "";
    }

    /**
     * Unread whenever isRead does not read as true through getBoolFromStr.
     */
    public boolean isUnreadMsg() {
        return !TextUtils.getBoolFromStr(isRead);
    }

    public boolean isMsgArchived() {
        return TextUtils.getBoolFromStr(archived) || TextUtils.getBoolFromStr(isArchived);
    }

    /**
     * Builds a new list on each call, passing each attachment's title, uuid and mime type, with
     * null as the last argument.
     */
    public ArrayList<FileAttachmentModel> getAttachments() {
        ArrayList<FileAttachmentModel> attachmentList = new ArrayList<>();
        for(AttachmentDataModel attachedFiles : attachments) {
            attachmentList.add(UploadFileUtil.getAttachmentObj(attachedFiles.title, attachedFiles.uuid, attachedFiles.mimeType, null));
        }
        return attachmentList;
    }

    public boolean isTrashed() {
        return TextUtils.getBoolFromStr(trash) || TextUtils.getBoolFromStr(isDeleted);
    }
}
