/*
 * Callback letting a notification screen ask its host to show or hide the notification menu.
 */
package fragments.Notification;

public interface OnNotificationResponseListener {

    void showHideNotificationMenu(boolean show);
}
