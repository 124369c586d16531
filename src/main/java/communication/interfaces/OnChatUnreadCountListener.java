/*
 * Receives the unread chat count as a single int total.
 */
package communication.interfaces;

public interface OnChatUnreadCountListener {
    void onUnreadCount(int totalCount);
}
