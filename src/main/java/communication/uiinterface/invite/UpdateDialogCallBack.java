/*
 * Update-only counterpart of UiUpdateDialogCallBack that passes the updated dialog id.
 */
package communication.uiinterface.invite;

public interface UpdateDialogCallBack {
    void onDialogUpdate(String dialogId);
}
