/*
 * Callback pair that reports either a loaded ChatDialog or an error message string.
 */
package communication;

import communication.models.ChatDialog;

public interface OnChatDialogListener {
    void onChatDialogError(String error);
    void onChatDialogSuccess(ChatDialog chatDialog);
}
