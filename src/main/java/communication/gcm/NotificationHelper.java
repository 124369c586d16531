/*
 * Posts and clears the app's notifications and plays its sounds through static helpers that share
 * a fixed set of notification ids. getNotifyBuilder prepares a notification for a channel id, and
 * on Android 8.0 and later that channel must already exist, for example one created by setForOreo.
 * The clear methods cancel by id, so a notification is removed only if it was posted under the
 * same id. The sound methods resolve a URI to a Ringtone and play it once, logging any failure
 * instead of throwing it.
 */
package communication.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import fragments.Notification.NotificationUtil;

import org.evsarix.carecinch.R;

import util.utilities.ColorUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;

public class NotificationHelper {

    private static final long[] VIBRATE_PATTERN = {0, 75, 75, 75};
    /**
     * getId and getChannel both use this value, so the default notification id is 1000 and the
     * default channel id is the string "1000"; changing it changes both.
     */
    public static final int APP_NOTIFICATION_ID = 1000;
    public static final int NOTIF_NETWORK_ID = 1002;
    public static final int NOTIF_ONGOING_CALL_ID = 2000;
    public static final int CHAT_NOTIFICATION_ID = 1800;
    public static final int TWILIO_NOTIF_ONGOING_CALL_ID = 2009;
    public static final String APP_NOTIFICATION_TYPE = "LiveNotificationType";
    public static final String QB_NOTIFICATION_TYPE = "qbNotificationType";
    public static final String CALL_TYPE = "call";
    public static final String QB_NOTIFICATION_TYPE_ALL = "qbNotificationTypeForALL";
    public static final String QB_NOTIFICATION_TYPE_SELF = "QbNotificationTypeSelf";
    public static String QB_CALL_IN_PROGRESS = "qbNotificationTypeCallInProgress";
    public static String TWILIO_CALL_IN_PROGRESS = "twilioNotificationTypeCallInProgress";
    public static String QB_NOTIFICATION_TYPE_CALL = "qbNotificationTypeCall";
    public static String QB_NOTIFICATION_TYPE_MISS_CALL = "qbNotificationTypeMissCall";
    public static String PAT_ENR_START_WIZARD = "pat_enr_wizard_start_from_web";
    public static final String FROM_NAME = "from_name";
    public static final String USER_ID = "user_id";
    public static final String DIALOG_ID = "dialog_id";
    public static final String TIME_STAMP = "timestamp";
    public static final String MESSAGE = "message";
    public static final String ACTION_AUDIO_CALL = "com.quickblox.qmunicate.AUDIO_CALL";
    public static final String ACTION_VIDEO_CALL = "com.quickblox.qmunicate.VIDEO_CALL";




    /**
     * APP_NOTIFICATION_ID and CHAT_NOTIFICATION_ID are cancelled more than once across these three
     * calls, which does no harm because cancelling a notification that is not showing does
     * nothing.
     */
    public static void clearAllNotifications(Context context) {
        clearAppNotification(context);
        clearCallNotification(context);
        clearChatNotification(context);
    }

    public static void clearAppNotification(Context context) {
        if (context != null) {
            // Any exception here, including one from a null manager, is dropped without logging,
            // unlike in the other clear methods.
            try {
                NotificationManager notificationManager = getNotificationService(context);
                notificationManager.cancel(APP_NOTIFICATION_ID);
                // This also removes a notification posted under the literal id 14001, which is not
                // one of the named constants.
                notificationManager.cancel(14001);
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Besides the ongoing-call ids for both call paths, this also removes the app and chat
     * notifications.
     */
    public static void clearCallNotification(Context context) {
        if (context != null) {
            try {
                NotificationManager notificationManager = getNotificationService(context);

                if (notificationManager != null) {

                    notificationManager.cancel(NOTIF_ONGOING_CALL_ID);
                    notificationManager.cancel(APP_NOTIFICATION_ID);
                    notificationManager.cancel(CHAT_NOTIFICATION_ID);
                    notificationManager.cancel(TWILIO_NOTIF_ONGOING_CALL_ID);
                }
            } catch (Exception exception) {
                Logger.logException(exception);
            }
        }
    }

    public static void clearTalleViaCallNotification(Context context) {
        if (context != null) {
            try {
                NotificationManager notificationManager = getNotificationService(context);
                if (notificationManager != null) {
                    // This affects only a notification posted with the literal id 1.
                    notificationManager.cancel(1);
                }
            } catch (Exception exception) {
                Logger.logException(exception);
            }
        }
    }

    public static void clearChatNotification(Context context) {
        if (context != null) {
            try {
                NotificationManager notificationManager = getNotificationService(context);
                notificationManager.cancel(CHAT_NOTIFICATION_ID);
            } catch (Exception exception) {
                Logger.logException(exception);
            }
        }
    }

    public static void clearIncomingCallNotification(Context context) {
        if (context != null) {
            try {
                NotificationManager notificationManager = getNotificationService(context);
                // This cancels only the notification posted under the literal id 200, and all
                // other ids stay.
                notificationManager.cancel(200);
            } catch (Exception exception) {
                Logger.logException(exception);
            }
        }
    }

    /**
     * Unlike getNotificationManager, this does not check the context, so a null context throws
     * NullPointerException; each clear method checks for null before calling it.
     */
    public static NotificationManager getNotificationService(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    /**
     * RingtoneManager.getRingtone returns null when the URI cannot be played, in which case play
     * throws and the catch logs it, so callers never see an exception.
     */
    public static void playNotificationSound(Context context) {
        try {
            Uri soundUri = getSoundUri(context);
            Ringtone sound = RingtoneManager.getRingtone(context, soundUri);
            sound.play();
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }


    /**
     * This plays the device's default ringtone rather than a bundled sound, so the result follows
     * the user's ringtone setting.
     */
    public static void playCallSound(Context context) {
        try {
            Ringtone soundUri = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            soundUri.play();
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * NotificationChannel exists only from API level 26, so callers must check the SDK version
     * before calling this. The channel name comes from R.string.app_name_cap. Android keeps a
     * channel's sound once the channel has been created, so the silent setting takes effect only
     * when the id is new.
     */
    public static void setForOreo(Context mContext, NotificationManager mNotificationManager, String mChannelId) {
        // Create a silent notification channel.
        NotificationChannel notificationChannel = new NotificationChannel(mChannelId, mContext.getString(R.string.app_name_cap), NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setSound(null, null);
        mNotificationManager.createNotificationChannel(notificationChannel);
    }



    /**
     * This builds an android.resource URI from the package name and a decimal resource id, the
     * same shape that getSoundFileUri produces.
     */
    private static Uri getSoundUri(Context context) {
        // Raw sound resource referenced by its numeric id.
        return Uri.parse("android.resource://"
                + context.getPackageName()
                + "/2131820553");
    }


    /**
     * This returns a builder that has not been posted, and the caller chooses the id and posts it.
     * The channel id goes to both the constructor and setChannelId. Auto-cancel removes the
     * notification once the user taps it and contentIntent fires.
     */
    public static NotificationCompat.Builder getNotifyBuilder(Context mContext,
                                                              PendingIntent contentIntent, String title, String message, String contentInfo, String mChannelId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, mChannelId)
                .setSmallIcon(NotificationUtil.getNotificationIcon())
                .setContentTitle(title)
                .setContentText(message);
        // When TextUtils.isValidValues accepts contentInfo, it replaces the message as the body
        // text. For example, with message "Hello" and contentInfo "2 new", the body shows "2 new"
        // and "Hello" is not shown.
        if (TextUtils.isValidValues(contentInfo)) {
            builder.setContentText(contentInfo);
        }
        builder.setColor(ColorUtil.getColor(mContext, R.color.icon_color));

        // DEFAULT_LIGHTS applies only the device's default light. The pattern {1000, 1000} waits
        // 1000 ms and then vibrates for 1000 ms, once. On Android 8.0 and later the channel's
        // settings take precedence over these.
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS).setVibrate(new long[]{1000, 1000})
                .setWhen(System.currentTimeMillis())
                .setChannelId(mChannelId)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        return builder;
    }



    /**
     * This returns null for a null context instead of throwing, so callers must check the result.
     */
    public static NotificationManager getNotificationManager(Context mContext) {
        if (mContext == null) {
            return null;
        }
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static int getId() {
        return (APP_NOTIFICATION_ID);
    }

    /**
     * This returns the channel id "1000", taken from APP_NOTIFICATION_ID. Passing the same value
     * to setForOreo and to getNotifyBuilder makes the builder target the channel that setForOreo
     * created.
     */
    public static String getChannel() {
        return (String.valueOf(NotificationHelper.APP_NOTIFICATION_ID));
    }


    /**
     * When received is true this plays R.raw.message_received, and when it is false it plays
     * R.raw.message_sent. The attributes mark the sound as a notification ringtone, and the legacy
     * stream type ties playback to the alarm stream.
     */
    public static void playMessageSound(Context context, boolean received) {
        try {
            Ringtone sound = RingtoneManager.getRingtone(context,
                    received ? getReceivedMessageUri(context) : getSentMessageUri(context));

            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setLegacyStreamType(AudioManager.STREAM_ALARM).build();

            sound.setAudioAttributes(audioAttributes);

            sound.play();
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    private static Uri getReceivedMessageUri(Context context) {
        return getSoundFileUri(context, R.raw.message_received);
    }

    private static Uri getSentMessageUri(Context context) {
        return getSoundFileUri(context, R.raw.message_sent);
    }

    private static Uri getSoundFileUri(Context context, int soundName) {
        return Uri.parse("android.resource://"
                + context.getPackageName() + "/" + soundName);
    }

}
