/*
 * Five plain constants with no fields or methods, naming kinds of fax popup.
 */
package fragments.Fax.utils;

public enum FaxPopupEnum {
    FAX_PARENT,DEFAULT_POPUP,SAVE_DRAFT,SIGN_AND_REPLY,TASK_AND_ALERT_REVIEW
}
