/*
 * Delivers the ChatDialog of the created group on success, or an error string on failure.
 */
package communication.interfaces;

import communication.models.ChatDialog;

public interface GroupChatCreatedCallBack {
    void onGroupChatCreatedSuccess(ChatDialog errorMessage);

    void onGroupChatCreatedError(String ErrorMessage);
}
