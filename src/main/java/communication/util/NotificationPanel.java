/*
 * Shows an ongoing "Call in progress" notification under id 2000 and wakes the screen. Tapping it
 * reopens MainActivity with the call-in-progress action. notificationCancel removes the same id,
 * so both places must keep using 2000. The constructor does all the posting and keeps the given
 * context in the static parent field.
 */
package communication.util;

import activities.MainActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import communication.gcm.NotificationHelper;

import fragments.Notification.NotificationUtil;

public class NotificationPanel {

    private NotificationCompat.Builder nBuilder;

    private static Context parent;

    private static RemoteViews remoteView;

    private static NotificationManager nManager;

    static PendingIntent btnMic;

    static PendingIntent btnSpeaker;

    static PendingIntent btnCamera;

    static Intent micMute;

    static Intent speakerMute;

    static Intent cameraChange;

    /**
     * Returns quietly for a null context or a missing NotificationManager.
     */
    static void notificationCancel(final Context context) {
        if (context == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != nm) {
            nm.cancel(2000);
        }
    }

    NotificationPanel(Context context) {

        parent = context;

        Intent backToCall = new Intent(parent, MainActivity.class);

        backToCall.setAction(NotificationHelper.QB_CALL_IN_PROGRESS);

        // FLAG_UPDATE_CURRENT makes a repeated construction reuse the same PendingIntent with
        // refreshed extras, rather than creating another one.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(parent, 0, backToCall,
                        PendingIntent.FLAG_UPDATE_CURRENT | Intent
                                .FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);


        Notification noti=null;

        noti = new Notification.Builder(parent)
                .setContentTitle("Call in progress")
                .setSmallIcon(NotificationUtil.getNotificationIcon())
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager notificationManager=(NotificationManager)parent
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_NO_CLEAR keeps the user from clearing the notification while the call runs, so only
        // a cancel of id 2000 removes it.
        noti.flags |= Notification.FLAG_NO_CLEAR;

        notificationManager.notify(2000 , noti);

        wakeUPScreen(context);
    }

    public static void setListeners(RemoteViews view) {
    }

    /**
     * The wake lock turns the screen on and is released automatically after 15 seconds, so it
     * needs no release call.
     */
    public static void wakeUPScreen(Context context) {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        if (null != pm) {
            PowerManager.WakeLock lock = pm.newWakeLock(
                    (PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
            if (null != lock)
                lock.acquire(15000L);
        }

    }

}
