/*
 * Signals that recent chats were updated, or reports an error that names the chat id.
 */
package communication.interfaces;

public interface OnRecentChatUpdateListener {
    void onChatUpdated();

    void onChatError(String chatId);
}
