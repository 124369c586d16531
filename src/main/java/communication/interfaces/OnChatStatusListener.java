/*
 * Reports a user's status change within a given dialog, using a boolean flag.
 */
package communication.interfaces;

public interface OnChatStatusListener {

    void onChatTypingStatusUpdated(String fullUserId, String dialogId, boolean isOnline);
}
