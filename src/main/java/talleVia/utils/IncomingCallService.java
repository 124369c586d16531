/*
 * Runs as a foreground service that announces one incoming call. It reads the IncomingCall extra,
 * broadcasts that a call arrived, posts a high-priority call notification with Reject, Accept and
 * full-screen actions, wakes the screen and plays the default ringtone. Two Timers share the
 * service's fields: one replays the ringtone each second while it is silent, and the other fires
 * after the call's wait time to treat the call as ignored and stop the service. onDestroy cancels
 * both timers, stops the ringtone and removes notification 200, the same id used for notify and
 * startForeground.
 */
package talleVia.utils;

import activities.MainActivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import fragments.Notification.NotificationUtil;

import java.util.Timer;
import java.util.TimerTask;

import talleVia.models.IncomingCall;

import org.evsarix.carecinch.R;

import util.utilities.ColorUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;

public class IncomingCallService extends Service {

    public static String TAG = "IncomingCallService::: ";
    private Timer cancellationTimer;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private Ringtone ringtonePlaying;
    private Timer mRingtoneTimer;
    private Handler handler=new Handler();

    /**
     * Set by the constructor, so it refers to the most recently created service and is null until
     * the system first creates one.
     */
    private static IncomingCallService instance;
    public IncomingCallService() {
        instance = this;
    }


    public static IncomingCallService getInstance() {
        return instance;
    }

    /**
     * Returns no binder, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // A new Timer is made for each start command; the field keeps only the latest one, and
        // that is the one onDestroy cancels.
        cancellationTimer = new Timer();
        // The call arrives as a Serializable extra under "call_from", the same key used when
        // packing it into the accept, decline and full-screen intents below.
        IncomingCall incomingCall = (IncomingCall) intent.getSerializableExtra("call_from");

        if (incomingCall != null) {
            int waitTimeSec = incomingCall.waitTimeSec;
            LocalBroadcastUtil.sendBroadcast(getBaseContext(), "INCOMING_CALL_ACTION");
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Stays empty below Android O, where NotificationCompat ignores the channel id.
            String notifChannelId = "";
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                notifChannelId = "org.evsarix.carecinch.call";
                // The user-visible name of the channel.
                Object notifChannelName = ".call";
                NotificationChannel notificationChannel = new NotificationChannel(notifChannelId, (CharSequence) notifChannelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.enableLights(true);
                notificationChannel.setShowBadge(true);
                // Channel sound is off because the ringtone is played separately through
                // RingtoneManager below; the builder's setSound(null) keeps the notification
                // silent for the same reason.
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            builder = new NotificationCompat.Builder(this, notifChannelId);
            PendingIntent pendingIntentCallAccept = callAcceptPendingIntent(this, incomingCall);
            PendingIntent pendingIntentCallDecline = makePendingIntent("incoming_call_decline", incomingCall);
            PendingIntent pendingIntentOpenClientCall = callIncomingIntent(this, incomingCall);

            builder.setSmallIcon(NotificationUtil.getNotificationIcon());
            builder.setColor(ColorUtil.getColor(this, R.color.icon_color))
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.top_notification_ic))
                    .setContentTitle("Incoming Call from " + incomingCall.callerName)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setSound(null)
                    .setFullScreenIntent(pendingIntentOpenClientCall, true)
                    .addAction(R.drawable.ic_hangup, CallingUtil.getActionText(this, "Reject", R.color.rejected_color_red), pendingIntentCallDecline)
                    .addAction(R.drawable.voice_call_normal, CallingUtil.getActionText(this, "Accept", R.color.accepted_color_green), pendingIntentCallAccept)
                    .setPriority(Notification.PRIORITY_HIGH);
            NotificationPanel.wakeUPScreen(this);
            // Id 200 must match the cancel calls and startForeground, so that the timeout and
            // onDestroy remove this same notification.
            notificationManager.notify(200, builder.build());

            Logger.log(TAG + "ring time: " + waitTimeSec);

            // The delay is in milliseconds, so a waitTimeSec of 30 gives 30 * 1000 = 30000 ms
            // before the call counts as ignored. The task runs on the Timer's own thread, not the
            // main thread.
            cancellationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger.log(TAG + "cancelling notification");

                    stopRingtone();

                    // Clears the pending-call flags in OpenVidManager and marks the call rejected
                    // before the "action_incoming_call_ignored" local broadcast tells listeners
                    // the call timed out.
                    OpenVidManager.getInstance().incomingCallReceived = false;
                    OpenVidManager.getInstance().isVideoScreenPending = false;
                    notificationManager.cancel(200);
                    OpenVidManager.getInstance().setIsCallReject(true);
                    OpenVidManager.getInstance().restIncoming();
                    LocalBroadcastManager.getInstance(IncomingCallService.this).sendBroadcast(new Intent("action_incoming_call_ignored"));

                    // stopSelf leads to onDestroy, which cancels both timers.
                    closeService();
                }
            }, waitTimeSec * 1000);

            try {
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                ringtonePlaying = RingtoneManager.getRingtone(getApplicationContext(), soundUri);

                // Plays with voice-communication usage, while the legacy stream type maps the
                // sound to the ring stream for code that still works with stream types.
                AudioAttributes aa = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setLegacyStreamType(AudioManager.STREAM_RING)
                        .build();

                ringtonePlaying.setAudioAttributes(aa);

                ringtonePlaying.play();


                // repeat playing sound in loop mode
                mRingtoneTimer = new Timer();
                // Nothing sets looping on the Ringtone, so after a 1000 ms delay this task checks
                // every 1000 ms and restarts it once it has finished. After stopRingtone nulls the
                // field, the check no longer replays it.
                mRingtoneTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            if (ringtonePlaying != null && !ringtonePlaying.isPlaying()) {
                                ringtonePlaying.play();
                            }

                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }, 1000, 1000);


            } catch (Exception e) {
                // A failure while setting up the ringtone is only logged; the notification and the
                // timeout stay in place.
                Logger.logException(e);
            }


        }


        // Promotes the service to the foreground under the same notification id 200.
        startForeground(200, builder.build());
        // The system does not recreate the service after its process is killed.
        return START_NOT_STICKY;

    }

    /**
     * Nulls the field after stopping so the loop task stops replaying; calling it again does
     * nothing.
     */
    private void stopRingtone() {
        if (ringtonePlaying != null) {
            ringtonePlaying.stop();
            ringtonePlaying = null;
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(TAG + "onCreate ::");
    }


    /**
     * Builds the broadcast to CallNotifIntentReceiver used by the Reject action, with the action
     * string marking which intent it is. FLAG_UPDATE_CURRENT replaces the extras of a matching
     * existing PendingIntent with this call.
     */
    public PendingIntent makePendingIntent(String incomingCallAction, IncomingCall incomingCall) {
        Intent intent = new Intent(this, CallNotifIntentReceiver.class);
        intent.setAction(incomingCallAction);
        intent.putExtra("call_from", incomingCall);
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


    @Override
    public void onDestroy() {
        // Cancelling both timers stops the pending timeout and the ringtone loop.
        if (cancellationTimer != null) {
            cancellationTimer.cancel();
        }
        if (mRingtoneTimer != null) {
            mRingtoneTimer.cancel();
        }

        stopCallingDialog();

        super.onDestroy();
    }


    private void stopCallingDialog() {
        stopRingtone();
        if (notificationManager != null) {
            notificationManager.cancel(200);
        }


    }


    public void closeService() {
        this.stopSelf();
    }

    /**
     * Opens MainActivity with action "action_vezo_call". CLEAR_TOP with SINGLE_TOP reuses an
     * existing instance at the top and delivers the intent to it rather than creating a new one.
     */
    public PendingIntent callAcceptPendingIntent(Context context, IncomingCall incomingCall) {
        Intent intentAccept = new Intent(context, MainActivity.class);
        intentAccept.setAction("action_vezo_call");
        intentAccept.putExtra("from_incoming_call", true);
        intentAccept.putExtra("call_from", incomingCall);

        intentAccept.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, 0, intentAccept, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


    /**
     * Carries the same extras as the accept intent but a different action. Because intent matching
     * compares actions, both can use request code 0 and still stay separate PendingIntents.
     */
    public PendingIntent callIncomingIntent(Context context, IncomingCall incomingCall) {
        Intent intentAccept = new Intent(context, MainActivity.class);
        intentAccept.setAction("action_vezo_call_incoming");
        intentAccept.putExtra("from_incoming_call", true);
        intentAccept.putExtra("call_from", incomingCall);

        intentAccept.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, 0, intentAccept, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

}
