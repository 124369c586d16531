/*
 * Callback that SessionChatFragment fires from onDestroyView when its chat view is torn down.
 */
package garvavo.room.chat;

public interface ChatFragCloseListener {
    void onChatClosed();
}
