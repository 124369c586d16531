/*
 * Callback receiving one String through onChatMessageReceive, returning nothing.
 */
package interfaces;

public interface OnUpdateConversationListener {
    void onChatMessageReceive(String xmppMessage);
}
