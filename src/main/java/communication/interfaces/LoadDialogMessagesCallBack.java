/*
 * Signals that a dialog's messages finished loading, or passes the exception that stopped the
 * load.
 */
package communication.interfaces;

public interface LoadDialogMessagesCallBack {
    void onLoadDialogMessagesSuccess();

    void onLoadDialogMessagesError(Exception e);
}
