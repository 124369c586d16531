/*
 * Callback pair that signals whether joining a chat succeeded or failed with a message.
 */
package communication;

public interface OnJoinChatDialog {
    void onChatJoinedSuccess();

    void onChatJoinedError(String error);
}
