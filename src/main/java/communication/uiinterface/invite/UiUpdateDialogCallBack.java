/*
 * Notifies that a dialog, identified by its id, was updated or deleted.
 */
package communication.uiinterface.invite;

public interface UiUpdateDialogCallBack {
    void onDialogUpdate(String dialogId);

    void onDialogDeleted(String dialogId);
}
