/*
 * Collects the slugs and display titles used by the task screens, and builds NoteStatus filter
 * values that pair a slug, used as the filter value, with a title for display. A multi-value slug
 * is joined with Constants.COMMA, so one NoteStatus can stand for several priorities or types,
 * such as medium plus low. Each getter calls NoteStatus.getNewObj on every call instead of caching
 * a value.
 */
package fragments.TaskAndAlert;

import fragments.encounter.providerNote.models.NoteStatus;

import util.utilities.Constants;

public class TaskHint {

    private static final String
            ALL_TITLE = "All",
            HIGH_TITLE = "High",
            MEDIUM_TITLE = "Medium",
            LOW_TITLE = "Low",
            ALL = "all",
            ALL_PENDING = "Pending";

    public static final String
            PENDING_TITLE = "Pending",
            VOICE_MAIL_TITLE = "Voice Mail";

    /**
     * COMPLETED and COMPLETED_STATUS hold the same text; isTaskCompleted compares against
     * COMPLETED_STATUS.
     */
    public static final String
            STATUS = "Status",
            E_FAX_DOCUMENT_REVIEW = "eFax & Document Review",
            TYPE = "Type",
            PENDING = "pending",
            COMPLETED = "completed",
            ON_HOLD = "on_hold",
            RESOLVED = "resolved",
            OVERDUE = "overdue",
            PARTIAL = "partially_resolved",
            COMPLETED_ON = "Completed On: ",
            COMPLETED_STATUS = "completed",
            VOICE_MAIL = "voice_mail",
            FAX_DOC_REVIEW_SLUG = "document_review,efax";

    public static final String
            TASK = "Task",
            HIGH = "high",
            MEDIUM = "medium",
            LOW = "low";

    static final String
            PRIORITY = "Priority",
            FROM = "From",
            TO = "To",
            ASSIGNED_TO = "Assigned To",
            START_DATE = "Start Date: ",
            DUE_DATE = "Due Date: ";

    public static final String DOCUMENT_REVIEW_TITLE = "Document Review";
    /**
     * Private priority slugs used by the getters; their text matches the public HIGH, MEDIUM and
     * LOW constants.
     */
    private static final String HIGH_SLUG = "high";
    private static final String MEDIUM_SLUG = "medium";
    private static final String LOW_SLUG = "low";

    /**
     * Task-type slugs matched against TaskAndAlertModel.type; FAX is the value isItemEFax compares
     * by exact match.
     */
    static final String
            REMINDER = "reminder",
            EMAIL = "email",
            FAX = "efax",
            LAB_ORDER = "lab_order",
            RADIOLOGY_ORDER = "radiology_order";

    /**
     * The review-status slugs are compared with the entity's review status in checkTypeForTask.
     * DOCUMENT_REVIEW and VIEW_DOCUMENT are matched by isItemReviewDocument.
     */
    static final String
            DOCUMENT_REVIEW = "document_review",
            VIEW_DOCUMENT = "view_document",
            DOCUMENT_PENDING = "pending",
            DOCUMENT_REJECTED = "rejected",
            DOCUMENT_ACCEPTED = "accepted",
            DOCUMENT_SAVED = "saved";


    public static NoteStatus getAllType() {
        return NoteStatus.getNewObj(ALL, ALL_TITLE);
    }

    public static NoteStatus getPartialType() {
        return NoteStatus.getNewObj(PARTIAL, "Partially Resolved");
    }

    public static NoteStatus getPendType() {
        return NoteStatus.getNewObj(PENDING, PENDING_TITLE);
    }

    public static NoteStatus getTaskTypeHigh() {
        return NoteStatus.getNewObj(HIGH_SLUG, HIGH_TITLE);
    }

    public static NoteStatus getTaskTypeMediumLow() {
        // Covers two priorities under the "All" title; setDefaults uses it for the non-urgent
        // dashboard filter.
        return NoteStatus.getNewObj(MEDIUM_SLUG + Constants.COMMA + LOW_SLUG, ALL_TITLE);
    }

    public static NoteStatus getFaxType() {
        return NoteStatus.getNewObj(FAX, "eFax");
    }

    public static NoteStatus getDocumentReviewType() {
        return NoteStatus.getNewObj(DOCUMENT_REVIEW, DOCUMENT_REVIEW_TITLE);
    }

    public static NoteStatus getFaxAndDocReviewAllType() {
        // The default type for the assigned-fax flow in setDefaults, covering both document review
        // and eFax.
        return NoteStatus.getNewObj(FAX_DOC_REVIEW_SLUG, ALL_TITLE);
    }

    public static NoteStatus getVoiceMessageType() {
        return NoteStatus.getNewObj(VOICE_MAIL, VOICE_MAIL_TITLE);
    }
}
