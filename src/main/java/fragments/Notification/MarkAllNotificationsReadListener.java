/*
 * Called on each registered listener after a mark-all-as-read request succeeds.
 */
package fragments.Notification;

public interface MarkAllNotificationsReadListener {

    void onNotificationsMarkAsRead();

}
