/*
 * One-to-one chat events: creation success (a dialog id) or failure (an Exception), incoming
 * messages and errors, sent, failed and deleted outcomes keyed by message and dialog id, cash
 * message results, and typing start or stop with an Object user id and an Integer dialog type.
 */
package communication.uiinterface;

public interface UiSingleUserChatCallBack {
    void onCreateChatSuccess(String dialogId);

    void onCreateChatError(Exception e);

    void processSingleChatError(String dialogId, String message, String messageId);

    void processSingleChatMessage(String dialogId, String body);

    void processSingleChatMessageFailed(String messageId, String dialogId);

    void processSingleChatMessageSent(String messageId, String dialogId);

    void processDeleteFailedMessage(String messageId, String dialogId);

    void onSingleCashMessageSendSuccess(String message);

    void onSingleCashMessageSendError(String message);

    void processSingleChatUserStopTyping(Object userId, Integer dialogType);

    void processSingleChatUserIsTyping(Object userId, Integer dialogType);

}
