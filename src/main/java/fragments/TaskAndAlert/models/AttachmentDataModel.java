/*
 * Gson-mapped record of one attachment, with nested types for a hisp_response block and an
 * lwp_detail block that carries documents and their assignees. The accessors treat only the first
 * document of lwp_detail as the linked one. Each getter checks the chain of lwpDetails, documents
 * and, where needed, assignToList, and falls back to an empty string or empty list when a link is
 * missing. getSelectedPrac builds a practice from lwp_detail fields, or falls back to the app-wide
 * selected practice.
 */
package fragments.TaskAndAlert.models;

import com.google.gson.annotations.SerializedName;

import fragments.Practices.models.PracticeData;

import java.io.Serializable;
import java.util.ArrayList;

import models.Provider;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class AttachmentDataModel implements Serializable, Cloneable {
    @SerializedName(value = "is_linked")
    public String isLinked;

    public String type;
    public String title;
    public String created;
    public String id;
    public String hash;

    @SerializedName(value = "created_by")
    public String createdBy;

    @SerializedName(value = "is_ccd")
    public String isCCD;

    public String path;
    public String uuid;
    public long size;
    public String date;

    @SerializedName(value = "attachment_id")
    public String attachmentId;

    @SerializedName(value = "hisp_response")
    public HispRes hispResponse;

    @SerializedName(value = "mime_type")
    public String mimeType;

    @SerializedName(value = "lwp_detail")
    public LWPDetails lwpDetails;

    /**
     * Inner, non-static classes, so any instance built in Java code needs an enclosing
     * AttachmentDataModel.
     */
    public class HispRes {
        public String state;
        public String description;
        public String attachmentID;
    }

    public class LWPDetails {
        @SerializedName(value = "patient_name")
        public String patName;
        @SerializedName(value = "category_title")
        public String catTitle;
        @SerializedName(value = "category_id")
        public String catId;
        @SerializedName(value = "practice_id")
        public String practiceId;
        @SerializedName(value = "practice_name")
        public String practiceName;

        @SerializedName(value = "Documents")
        public ArrayList<Document> documents;
    }

    public class Document {
        public String title;
        public String description;
        @SerializedName(value = "assign_to")
        public ArrayList<AssignTo> assignToList;
        public String url;
        public String date;
        public String id;
        public String pid;
        public String uuid;
    }

    public class AssignTo {
        @SerializedName(value = "assign_id")
        public String assignId;

        @SerializedName(value = "assign_name")
        public String assignName;
    }

    /**
     * Turns the first document's assign_to entries into Provider objects with only name and id
     * set, keeping their order. It returns an empty list, not null, when any link in the chain is
     * missing. Example: two AssignTo entries give a two-element list.
     */
    public ArrayList<Provider> getSelectedUsers() {
        ArrayList<Provider> list = new ArrayList<>();
        if (isValidAssignList()) {
            for (AssignTo assignTo : lwpDetails.documents.get(0).assignToList) {
                Provider provider = new Provider();
                provider.name = assignTo.assignName;
                provider.id = assignTo.assignId;
                list.add(provider);
            }
        }
        return list;
    }

    public boolean isValidLWPDetail() {
        return lwpDetails != null;
    }

    public boolean isValidDocList() {
        return isValidLWPDetail() && ListUtil.isValidList(lwpDetails.documents);
    }

    /**
     * The checks are chained so that documents.get(0) is reached only after documents has passed
     * isValidList.
     */
    public boolean isValidAssignList() {
        return isValidDocList() && ListUtil.isValidList(lwpDetails.documents.get(0).assignToList);
    }

    /**
     * Reads documents.get(0) with no check of its own, so call it only after isValidDocList()
     * returns true.
     */
    public Document getLinkedDoc() {
        return lwpDetails.documents.get(0);
    }

    /**
     * This and the following document getters share one pattern: an empty string unless a first
     * document exists, otherwise that document's field through getValidText.
     */
    public String getDescription() {
        if (isValidDocList()) {
            return TextUtils.getValidText(getLinkedDoc().description);
        }
        return "";
    }

    public String getDocId() {
        if (isValidDocList()) {
            return TextUtils.getValidText(getLinkedDoc().id);
        }
        return "";
    }

    public String getUrl() {
        if (isValidDocList()) {
            return TextUtils.getValidText(getLinkedDoc().url);
        }
        return "";
    }

    public String getDate() {
        if (isValidDocList()) {
            return TextUtils.getValidText(getLinkedDoc().date);
        }
        return "";
    }

    public String getPid() {
        if (isValidDocList()) {
            return TextUtils.getValidText(getLinkedDoc().pid);
        }
        return "";
    }

    public String getTitle() {
        if (isValidDocList()) {
            return TextUtils.getValidText(getLinkedDoc().title);
        }
        return "";
    }

    /**
     * Patient name and category id sit on lwpDetails itself, so only its null check is needed.
     */
    public String getPatName() {
        if (isValidLWPDetail()) {
            return TextUtils.getValidText(lwpDetails.patName);
        }
        return "";
    }

    public String getCatId() {
        if (isValidLWPDetail()) {
            return TextUtils.getValidText(lwpDetails.catId);
        }
        return "";
    }

    /**
     * Example: a valid practice_id gives a new PracticeData with that id and practice_name. A
     * missing or invalid practice_id returns AppData's selected practice instead.
     */
    public PracticeData getSelectedPrac() {
        PracticeData practiceData;
        if (isValidLWPDetail() && TextUtils.isTextValid(lwpDetails.practiceId)) {
            practiceData = new PracticeData();
            practiceData.id = TextUtils.getValidText(lwpDetails.practiceId);
            practiceData.name = TextUtils.getValidText(lwpDetails.practiceName);
        } else {
            practiceData = AppData.getInstance().getSelectedPractice();
        }
        return practiceData;
    }

    /**
     * A shallow copy from Object.clone: the copy shares hispResponse and lwpDetails with the
     * original, so editing nested fields shows in both.
     */
    @Override
    public AttachmentDataModel clone() {
        try {
            return (AttachmentDataModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
