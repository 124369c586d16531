/*
 * Result of creating a group chat: the ChatDialog, or an error message.
 */
package communication.uiinterface;

import communication.models.ChatDialog;

public interface UiGroupChatCreatedCallBack {
    void onUiGroupChatCreatedSuccess(ChatDialog chatDialog);

    void onUiGroupChatCreatedError(String message);
}
