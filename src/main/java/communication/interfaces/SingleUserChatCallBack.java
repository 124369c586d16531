/*
 * Collects one-to-one chat events: the result of creating a chat, incoming messages with an
 * Integer user id, sent, failed and deleted-failed messages identified by message id, typing start
 * and stop, processing errors, and the results of sending cached messages. Each success or failure
 * arrives through its own method.
 */
package communication.interfaces;

public interface SingleUserChatCallBack {
    void onCreateChatSuccess(String errorMessage);

    void onCreateChatError(Exception e);

    void processSingleChatMessage(String errorMessage, String shallowMessage, Integer userId);

    void processSingleChatMessageSent(String errorMessage, String messageId);

    void processSingleChatMessageFailed(String errorMessage, String messageId);

    void processDeleteFailedMessage(String errorMessage, String messageId);

    void processSingleChatUserIsTyping(Object shallowChat, Integer errorMessage);

    void processSingleChatUserStopTyping(Object shallowChat, Integer errorMessage);

    void processSingleChatError(String errorMessage, String shallowMessage, String tag);

    void onSingleCashMessageSendSuccess(String errorMessage);

    void onSingleCashMessageSendError(String errorMessage);
}
