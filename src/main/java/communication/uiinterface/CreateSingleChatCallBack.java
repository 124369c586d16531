/*
 * Callback for a creation outcome: a ChatDialog on success, or an error message.
 */
package communication.uiinterface;

import communication.models.ChatDialog;

public interface CreateSingleChatCallBack {
    void onSingleChatSuccess(ChatDialog chatDialog);

    void onSingleChatError(String message);
}
