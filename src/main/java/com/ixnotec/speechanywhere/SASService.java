/*
 * Runs a service that, as soon as it is created, posts a notification on its own channel and moves
 * itself to the foreground with it. onCreate does all the setup: it creates the channel, builds
 * the notification, then calls startForeground. Binding returns a single binder object that
 * declares no methods, so bound clients get no calls into the service.
 */
package com.ixnotec.speechanywhere;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.ixnotec.speechanywhere.internal.SDKResources;

public class SASService extends Service {

    /**
     * The channel creation and the notification builder share this id, so the notification is
     * posted on the channel created here.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "com.ixnotec.speechanywhere.service.notification.channel";

    /**
     * This one instance is returned to every client that binds.
     */
    private final IBinder _binder = new InternalServiceBinder();

    /**
     * It has no members, so a client holding it can do nothing beyond holding the binding.
     */
    private static class InternalServiceBinder extends Binder {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        int icon = SDKResources.getInstance(this).drawable.com_ixnotec_speechanywhere_flame;
        CharSequence tickerText = "Dragon Medical SpeechKit";
        long when = System.currentTimeMillis();

        Intent notificationIntent = new Intent(this, SASService.class);
        // On recent API levels a PendingIntent must state whether it can be changed, and
        // FLAG_IMMUTABLE does that.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // On API 26 and above the channel has to exist before startForeground posts a notification
        // on it.
        createNotificationChannel();
        Notification.Builder builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(icon);
        builder.setContentTitle(tickerText);
        builder.setContentText("");
        builder.setTicker(tickerText);
        builder.setWhen(when);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        // The notification id for startForeground is an id resource value looked up through
        // SDKResources, and the platform needs it to be nonzero.
        startForeground(SDKResources.getInstance(this).id.com_ixnotec_speechanywhere_flame, notification);
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26 (O), so older versions return here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        String channelName = "Dragon Medical SpeechKit";
        String description = "";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
        channel.setDescription(description);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NotificationManager.class);
        // Creating a channel with an id that already exists only updates its name and description,
        // so running this on every onCreate is harmless.
        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _binder;
    }
}
