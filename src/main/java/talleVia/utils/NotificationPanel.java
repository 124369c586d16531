/*
 * Static helpers for call notifications: one removes a notification by id from any context, and
 * the other wakes the screen. IncomingCallService calls wakeUPScreen just before posting its call
 * notification.
 */
package talleVia.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class NotificationPanel {

    private static Context parent;
    private NotificationCompat.Builder nBuilder;
    private static NotificationManager nManager;
    private static RemoteViews rview;

    static Intent speakerMute;
    static PendingIntent btnSpeaker;

    static Intent micMute;
    static PendingIntent btnMic;


    static Intent cameraChange;
    static PendingIntent btnCamera;


    /**
     * Does nothing when the context is null or the notification service is unavailable; otherwise
     * it removes the notification with the given id, such as 200 for the incoming call.
     */
    public static void notificationCancel(Context activity, int callNotificationIdForee) {
        if(activity==null){
            return;
        }
        NotificationManager nManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nManager != null) {
            nManager.cancel(callNotificationIdForee);
        }
    }

    /**
     * Takes a full wake lock that turns the screen on when acquired. The 15000 ms timeout releases
     * it automatically, so callers do not release it themselves.
     */
    public static void wakeUPScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if(pm==null){
            return;
        }
        PowerManager.WakeLock wakeLock;
        wakeLock=pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP,"TAG");

        if(wakeLock==null){
            return;
        }
        wakeLock.acquire(15000);
    }

}
