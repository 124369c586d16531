/*
 * Lists the bulk actions for selected faxes, each with a title and a confirmation question.
 * FaxBulkOperationsUtil maps each constant to an EFaxService call.
 */
package fragments.Fax.utils;

public enum FaxBulkActionsEnum {

    MARK_AS_READ("Mark as Read","Are you sure you want to mark as read?"),
    MARK_AS_UNREAD("Mark as Unread","Are you sure you want to mark as unread?"),
    DELETE("Delete eFax","Are you sure you want to delete?"),
    RESTORE("Restore eFax","Are you sure you want to restore?"),
    ARCHIVE("Archive eFax","Are you sure you want to archive?"),
    UNARCHIVE("Unarchive eFax","Are you sure you want to unarchive?"),
    MARK_AS_NORMAL("Mark as Normal","Are you sure you want to mark as normal?"),
    MARK_AS_ABNORMAL("Mark as Abnormal","Are you sure you want to mark as abnormal?"),
    MARK_PRIVATE("Mark as Private eFax","Are you sure you want to mark as private?");

    /**
     * Set once by the constructor and read through getTitle and getMessage; both strings are fixed
     * per constant.
     */
    String title;
    String message;
    FaxBulkActionsEnum(String title, String message){
        this.title=title;
        this.message=message;
    }

    public String getTitle(){
        return title;
    }
    public String getMessage(){
        return message;
    }


}
