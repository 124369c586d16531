/*
 * Same success and error shape as CreateSingleChatCallBack, declared as a separate type.
 */
package communication.uiinterface;

import communication.models.ChatDialog;

public interface UiCreateSingleChatCallBack {
    void onSingleChatSuccess(ChatDialog chatDialog);

    void onSingleChatError(String message);
}
