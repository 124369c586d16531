/*
 * Drives the ringing side of an incoming call: a looping ringtone with repeating vibration, a
 * ringing notification, a 60-second timeout and a screen wake lock. startRingTone stores the
 * context and starts sound and vibration. startCallingTone also arms a delayed runnable that calls
 * stopRingTone(true) unless stopCallTimer cancels it first. stopRingTone silences everything,
 * removes the ringing notification and fires the registered CallTimeoutListener once. All of this
 * state lives in one shared instance, with the MediaPlayer kept in a static field.
 */
package communication.util;

import activities.MainActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import communication.gcm.NotificationHelper;
import communication.uiinterface.CallTimeoutListener;

import org.evsarix.carecinch.R;

import util.utilities.Logger;

public class CallingUtil {
    private Context mContext;
    /**
     * This tag and id together identify the ringing notification: notifyRingingCall posts with the
     * pair and cancelRingingCall removes by the same pair, so the two must stay in step.
     */
    public static final int NOTIF_RINGING_CALL_ID = 0;
    public static final String NOTIF_RINGING_CALL_TAG = "NOTIF_RINGING_CALL_TAG";
    public static final String NOTIF_ONGOING_CALL_TAG = "NOTIF_ONGOING_CALL_TAG";
    /**
     * The player is static and is created only while null, so repeated starts reuse the one tone
     * instead of layering several players.
     */
    private static MediaPlayer sCallingRingTone;
    private static final CallingUtil instance = new CallingUtil();
    /**
     * The handler is bound to the main looper, so player creation and the timeout runnable both
     * run on the main thread, whichever thread starts the tone.
     */
    private final Handler callRingtoneHandler = new Handler(Looper.getMainLooper());
    private CallTimeoutListener sCallTimeoutListener;

    /**
     * Runs after the 60-second delay; removing its callbacks afterwards also drops any copies
     * still queued by repeated startCallingTone calls.
     */
    private final Runnable callRingtoneRunnable = new Runnable() {
        @Override
        public void run() {
            stopRingTone(true);
            callRingtoneHandler.removeCallbacks(callRingtoneRunnable);
        }
    };

    public static final String CAMERA_USED_MSG = "Camera is already being used in Call";
    public static final String MIC_USED_MSG = "Mic is already being used in Call";

    private Vibrator vibrator;
    private PowerManager.WakeLock mScreenLock;

    private CallingUtil() {
    }

    public static CallingUtil getInstance() {
        return instance;
    }

    /**
     * The listener is cleared after it fires, so a timeout is reported once; with isTimeOut false
     * the listener stays registered. The notification is cancelled only if startRingTone has
     * stored a context.
     */
    public void stopRingTone(boolean isTimeOut) {

        stopCallingRingtone();

        if (vibrator != null) {
            vibrator.cancel();
        }
        cancelRingingCall();

        if (isTimeOut && getInstance().sCallTimeoutListener != null) {
            getInstance().sCallTimeoutListener.onCallTimeout();
            getInstance().sCallTimeoutListener = null;
        }

    }

    public void startRingTone(Context context) {

        mContext = context;

        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        startCallingTone(context, R.raw.ringtone);

        // The pattern starts with a 0 ms delay and then alternates 1000 ms on and 1000 ms off.
        // Repeat index 1 loops from the first on-step, so vibration continues until stopRingTone
        // cancels it.
        vibrator.vibrate(new long[]{0, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
                1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000},
                1);


    }

    /**
     * Static, so it does not set mContext; the matching cancel in stopRingTone works only after
     * startRingTone has supplied a context.
     */
    public static void notifyRingingCall(final Context context, String title) {

        // Notification

        String notificationText = title;

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(NotificationHelper.QB_NOTIFICATION_TYPE_CALL, true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).
                setDefaults(Notification.DEFAULT_LIGHTS).setVibrate(new long[]{0, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
                1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000}).
                setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                        AudioManager.STREAM_RING).setSmallIcon(R.drawable.ic_notif_ringing).
                setContentTitle(notificationText).setPriority(Notification.PRIORITY_MAX).setTicker(notificationText);


        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(NOTIF_RINGING_CALL_TAG, NOTIF_RINGING_CALL_ID, builder.build());
        }
    }

    public void startCallingTone(final Context context, final int resourceId) {
        callRingtoneHandler.post(() -> {
            if (sCallingRingTone == null) {
                sCallingRingTone = MediaPlayer.create(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId));
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // Without the audio service the player is still created but never started.
                if (audioManager != null) {
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    // Scales playback to the user's ring volume: with a current volume of 5 out of
                    // a maximum of 7, the volume is 5/7, about 0.71, on both channels.
                    float volume = (float) currentVolume / maxVolume;

                    sCallingRingTone.setVolume(volume, volume);
                    sCallingRingTone.setLooping(true);
                    sCallingRingTone.start();
                }

            }
        });


        // Each call queues another 60000 ms timeout; stopCallTimer removes every queued copy.
        if (callRingtoneHandler != null && callRingtoneRunnable != null) {
            callRingtoneHandler.postDelayed(callRingtoneRunnable, 60000);
        }
    }

    public void stopCallingRingtone() {

        // Only a playing tone is stopped and nulled; the next startCallingTone then creates a
        // fresh player.
        if (sCallingRingTone != null && sCallingRingTone.isPlaying()) {
            sCallingRingTone.stop();
            sCallingRingTone = null;
        }

    }

    private void cancelRingingCall() {
        if (mContext == null) {
            return;
        }


        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.cancel(NOTIF_RINGING_CALL_TAG, NOTIF_RINGING_CALL_ID);
        }
    }

    public void putScreenOnFlag(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The lock is acquired with no timeout, so the screen stays on until clearScreenOnFlag
            // releases it; ACQUIRE_CAUSES_WAKEUP turns the screen on at once.
            mScreenLock = powerManager.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                    "TAG");
            if (mScreenLock != null) {
                mScreenLock.acquire();
            }
        } catch (Exception e) {
            // Any failure, such as a null power service, is logged instead of thrown.
            Logger.logException(e);
        }
    }

    public void clearScreenOnFlag() {
        if (mScreenLock != null) {
            try {
                mScreenLock.release();
            } catch (Throwable th) {
                // ignoring this exception, probably wakeLock was already released
            }
        }

    }

    /**
     * A null activity is ignored; otherwise a NotificationPanel is constructed for it.
     */
    public static void startFloatingService(FragmentActivity fragmentActivity) {
        if (fragmentActivity != null) {
            new NotificationPanel(fragmentActivity);
        }
    }

    public static void stopFloatingService(Context context) {
        if (context != null) {
            NotificationPanel.notificationCancel(context);
        }

    }

    /**
     * The first listener wins: a new one is stored only when none is set, and null always clears.
     * Setting A and then B keeps A; setting null and then B keeps B.
     */
    public void setCallTimeoutListener(CallTimeoutListener callTimeoutListener) {

        if (getInstance().sCallTimeoutListener == null || callTimeoutListener == null) {
            getInstance().sCallTimeoutListener = callTimeoutListener;
        }
    }

    /**
     * Cancels only the pending timeout; the tone and vibration keep going until stopRingTone is
     * called.
     */
    public void stopCallTimer() {
        callRingtoneHandler.removeCallbacks(callRingtoneRunnable);
    }
}
