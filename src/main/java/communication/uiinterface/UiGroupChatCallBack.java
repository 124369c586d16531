/*
 * Group chat events keyed by dialog id: messages, presence with an Object user id, errors with a
 * message id, creation, and the results of sending cash messages.
 */
package communication.uiinterface;

public interface UiGroupChatCallBack {
    void onUiGroupChatProcessMessage(String dialogId, String message);

    void onUiGroupChatProcessPresence(String dialogId, Object userId);

    void onUiGroupChatProcessError(String dialogId, String message, String messageId);

    void onUiGroupChatCreated(String dialogId);

    void onGroupCashMessageSendSuccess(String message, String body);

    void onGroupCashMessageSendError(String message);
}
