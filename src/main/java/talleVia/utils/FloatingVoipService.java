/*
 * Foreground service that keeps a voice call running while the app is in the background and shows
 * its controls in an ongoing notification. onCreate builds the call Session once per run, wires
 * its notification-button and call-state callbacks, opens the WebSocket from the base part of the
 * token and starts audio. onStartCommand creates the channel and the custom notification, whose
 * mic, end and speaker buttons send broadcasts to NotificationIntentReceiver. Call-state changes
 * start the notification chronometer or stop the service, and onDestroy resets the static flags
 * and the in-call preference. The newest instance and the background listener are held in static
 * fields for use by other classes.
 */
package talleVia.utils;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import fragments.Notification.NotificationUtil;

import talleVia.interfaces.CallBackgroundListener;
import talleVia.interfaces.NotificationBtnsListener;
import talleVia.interfaces.TranscriptionFragmentListener;
import talleVia.models.TokenModel;
import talleVia.utils.testAudio.AppRTCAudioManager;

import org.evsarix.carecinch.R;
import org.webrtc.SurfaceViewRenderer;

import util.utilities.ColorUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.timerUtil.TimerDelayUtil;

public class FloatingVoipService extends Service {

    public static final String EXTRA_FROM_INCOMING_CALL = "from_incoming_call";
    /**
     * startForeground and every later notify use this same id, so each update replaces the one
     * call notification instead of adding another.
     */
    public static  final int NOTIFICATION_ID = 1;
    public static String TAG = "FloatingVoipService::: ";
    private SurfaceViewRenderer surfaceView;
    /**
     * isStarted guards session setup in onCreate and is reset by onDestroy or by a setup failure;
     * isServiceRunning only tracks onCreate and onDestroy.
     */
    private static boolean isStarted;
    public static boolean isServiceRunning;
    /**
     * Created in the constructor, so it is bound to the main looper of a system-created service.
     * It runs the delayed chronometer start and the duration refresh.
     */
    private Handler handler;
    /**
     * Set by each constructor call and not cleared in onDestroy.
     */
    private static FloatingVoipService instance;
    /**
     * Custom notification layout; it is null until onStartCommand runs, which isValidNotifyView
     * checks before each update.
     */
    private RemoteViews notificationLayout;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    /**
     * Built inside the posted setup in onCreate and set to null in onDestroy; the callbacks check
     * it for null before use.
     */
    private Session session;
    private Intent resumeActivityIntent;

    /**
     * Static hook set during setup once the socket has started; calling it with true turns the
     * local camera off.
     */
    private static CallBackgroundListener callBackgroundListener;

    public static CallBackgroundListener getCallBackgroundListener() {
        return callBackgroundListener;
    }

    public static void setCallBackgroundListener(CallBackgroundListener callBackgroundListener) {
        FloatingVoipService.callBackgroundListener = callBackgroundListener;
    }

    public static boolean isValidBackgroundListener() {
        return callBackgroundListener != null;
    }

    public static FloatingVoipService getInstance() {
        return instance;
    }

    public FloatingVoipService() {
        handler = new Handler();
        // Records the newest instance so getInstance can return it.
        instance = this;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Tapping the notification opens MainActivity with the action
        // "action_open_call_inprogress"; NEW_TASK is required when an activity is started from a
        // non-activity context.
        resumeActivityIntent = new Intent(FloatingVoipService.this, MainActivity.class);
        resumeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resumeActivityIntent.setAction("action_open_call_inprogress");

        // Android 12 and later require an explicit mutability flag; UPDATE_CURRENT refreshes an
        // existing pending intent that has request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(FloatingVoipService.this,
                0, resumeActivityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


        String NOTIFICATION_CHANNEL_ID = "org.evsarix.carecinch.voip";
        String channelName = "voip";

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Low importance keeps the ongoing notification silent. Creating a channel with an
        // existing id does not add a second channel, so repeated start commands reuse it.
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(notificationChannel);

        builder = new NotificationCompat.Builder(FloatingVoipService.this, NOTIFICATION_CHANNEL_ID);


        notificationLayout = new RemoteViews(getPackageName(), R.layout.notificiation_call_layout);
        // The host name is read once here and is not refreshed by later notification updates.
        String sString = "In call with " + OpenVidManager.getInstance().getCallerHostName();
        notificationLayout.setTextViewText(R.id.tv_session_notif, sString);


        setClicksForCallBtns();

        builder.setSmallIcon(NotificationUtil.getNotificationIcon());
        builder.setColor(ColorUtil.getColor(FloatingVoipService.this,R.color.icon_color));
        // The result of this build() is discarded; the notification that is posted is built again
        // by startForeground below.
        builder.setCustomContentView(notificationLayout).setContentIntent(pendingIntent).setOngoing(true).build();

        startForeground(NOTIFICATION_ID, builder.build());

        // With START_NOT_STICKY the system does not recreate the service after the process is
        // killed, so the call is not restarted without a new start request.
        return START_NOT_STICKY;
    }

    /**
     * Each button sends its own broadcast action; all use request code 0, so the action string is
     * what keeps the three pending intents distinct.
     */
    private void setClicksForCallBtns() {
        if (isValidNotifyView()) {
            notificationLayout.setOnClickPendingIntent(R.id.img_mic_notif, makePendingIntent("toggle_mic"));
            notificationLayout.setOnClickPendingIntent(R.id.img_call_end_notif, makePendingIntent("end_call"));
            notificationLayout.setOnClickPendingIntent(R.id.img_speaker_notif, makePendingIntent("change_speaker"));
        }
    }

    private boolean isValidNotifyView() {
        return notificationLayout != null;
    }

    /**
     * Swaps in a leaving message and stops the service after 3000 ms; it does nothing if
     * onStartCommand has not yet created the builder.
     */
    public void showLeaveView() {
        if (builder != null) {
            RemoteViews leaveLayout = new RemoteViews(getPackageName(), R.layout.notificiation_call_leave_layout);
            leaveLayout.setTextViewText(R.id.tv_session_notif_leave, "Leaving call, please wait.");
            builder.setCustomContentView(leaveLayout);
            notifyNotification();
            try {
                TimerDelayUtil.getInstance().startProcess(3000, () -> stopSelf());
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the guard, so it is true even when session setup is skipped.
        isServiceRunning = true;
        Logger.log(TAG + "onCreate");

        // A repeated onCreate while the previous run is still marked as started does not build a
        // second session.
        if (isStarted) {
            return;
        }

        try {
            isStarted = true;

            // Setup runs in a later main-thread message, so exceptions thrown inside it are not
            // caught by the outer try and do not reset isStarted.
            new Handler().post(() -> {
                DocToMeApplication.prefs.setUserInCall(true);
                String token = TokenModel.getInstance().getToken();
                // The session is built from the session id, the stored token and the engine's view
                // container, then registered as the engine's current session.
                FloatingVoipService.this.session = new Session(OpenVidManager.getInstance().getSessionId(), token, TalleViaCallEngine.Instance().getViewContainer(), getApplicationContext());
                TalleViaCallEngine.Instance().setCurrentCallSession(FloatingVoipService.this.session);
                Logger.log(TAG + "onCreate session created");
                FloatingVoipService.this.session.setNotificationBtnsListener(new NotificationBtnsListener() {
                    @Override
                    public void onMicToggle() {
                        // After each toggle, the notification's mic icon follows the local
                        // participant's mic state.
                        if (session != null && session.getLocalParticipant() != null) {
                            updateMicImage(session.getLocalParticipant().isMicOn());
                        }
                    }

                    @Override
                    public void onAudioSrcChange(AppRTCAudioManager.AudioDevice selectedAudioDevice) {
                        // The speaker button shows the icon resource of the newly selected audio
                        // device.
                        updateNotifBtnImage(R.id.img_speaker_notif, selectedAudioDevice.getResId());
                    }

                    @Override
                    public void onCallEnd() {
                    }
                });

                // Idle stops the service, Connected starts the notification chronometer after 400
                // ms, and any other state only logs.
                FloatingVoipService.this.session.setOnCallStateUpdate(cse -> {
                    Logger.log(TAG + "onStartCommand showFloatingWindow onStateChanged:" + cse);
                    switch (cse) {
                        case Idle:
                            hideFloatBox();
                            break;
                        case Connected:
                            Logger.log(TAG + "setOnCallStateUpdate: Connected");

                            handler.postDelayed(() -> {
                                if (isValidNotifyView()) {
                                    Logger.log(TAG + "starting chronometer");
                                    // The chronometer counts from the session's start time; if the
                                    // session is gone it falls back to now and starts from zero.
                                    long base = session != null ? session.getStartTime() : SystemClock.elapsedRealtime();
                                    notificationLayout.setChronometer(R.id.chronometer_call_notif, base, null, true);
                                    notifyNotification();
                                }
                            }, 400);
                            break;
                        default:
                            break;
                    }
                });

                if (TextUtils.isTextValid(token)) {
                    /*
                     * get Base URI to prepare web socket url
                     */
                    try {
                        // Keeps only the text before the first '?', so "base?query" becomes
                        // "base". A token without '?' gives indexOf -1 and substring throws; the
                        // empty catch then means no socket, broadcast or audio is started.
                        token = token.substring(0, token.indexOf("?"));
                        CustomWebSocket mCustomWebSocket = new CustomWebSocket(FloatingVoipService.this.session, token, this);
                        mCustomWebSocket.execute();
                        FloatingVoipService.this.session.setWebSocket(mCustomWebSocket);
                        Logger.log(TAG + "onCreate websocket set :: " + token);

                        // A local broadcast tells other components that the session exists once
                        // the socket has started.
                        LocalBroadcastUtil.sendBroadcast(FloatingVoipService.this, "action_session_created");

                        FloatingVoipService.this.session.startAudio();

                        // true turns off the local camera; false does nothing.
                        setCallBackgroundListener(aBoolean -> {
                            if (aBoolean) {
                                try {
                                    if (FloatingVoipService.this.session != null)
                                        session.getLocalParticipant().setCameraOnOff(false);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }

                            }
                        });
                    } catch (Exception ex) {
                    }
                }
            });
        } catch (Exception e) {
            // Only a failure thrown before the post resets the flag, which lets a later onCreate
            // retry.
            isStarted = false;
        }
    }

    private void shutdownSpeechTranscription() {
        // Stops the speech service and removes its listener so no further transcription callbacks
        // arrive.
        OpenVidManager.getInstance().stopSpeechService();
        OpenVidManager.getInstance().setTranscriptionListener(null);

    }

    /**
     * Sends the transcription text as a session signal only while active and while a session
     * exists; inactive updates are dropped.
     */
    TranscriptionFragmentListener mTranscriptionListener = (active, message) -> {
        if (active && session != null)
            session.sendTranscriptionSignal(message, active);
    };

    /**
     * Reposts under NOTIFICATION_ID to replace the shown call notification; it does nothing until
     * onStartCommand has created the manager and builder.
     */
    private void notifyNotification() {
        if (notificationManager != null && builder != null) {
            notificationManager.notify(NOTIFICATION_ID, builder.build());
            Logger.log(TAG + "notifyNotification");
        }
    }

    private void updateMicImage(boolean micOn) {
        updateNotifBtnImage(R.id.img_mic_notif, CallingUtil.getMicImage(micOn));
    }

    /**
     * Changes one image in the shared layout and reposts, so the change persists through later
     * reposts of the same RemoteViews.
     */
    private void updateNotifBtnImage(int micId, int micImage) {
        if (isValidNotifyView()) {
            notificationLayout.setImageViewResource(micId, micImage);
            notifyNotification();
        }
    }

    /**
     * Explicitly targets NotificationIntentReceiver; only the action tells the receiver which
     * button was pressed.
     */
    public PendingIntent makePendingIntent(String intentAction) {
        Intent muteCall = new Intent(this, NotificationIntentReceiver.class);
        muteCall.setAction(intentAction);
        return PendingIntent.getBroadcast(this, 0, muteCall, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onDestroy() {
        // Resets both flags so the next start builds a new session, and clears the in-call
        // preference set during setup.
        isServiceRunning = false;
        isStarted = false;
        if (surfaceView != null) {
            surfaceView.release();
        }
        session = null;
        DocToMeApplication.prefs.setUserInCall(false);
        super.onDestroy();
    }


    public void hideFloatBox() {
        // Called on the Idle state; stopping the service leads to onDestroy.
        stopSelf();
    }

    private void clickToResume() {
        startActivity(resumeActivityIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns null.
        return null;
    }

    /**
     * Writes the elapsed call time into the view and re-posts itself every second; it stops only
     * when the engine has no current session, and a start time of -1 shows "Initializing...".
     * Example: 3725 s is at least 3600, so it shows 1 h, (3725 % 3600) / 60 = 2 min and 3725 % 60
     * = 5 s as "1:02:05"; 125 s shows "02:05".
     */
    private void refreshCallDurationInfo(TextView txtCallDuration) {
        Session currentSession = TalleViaCallEngine.Instance().getCurrentSession();
        if (currentSession == null) {
            return;
        }
        if (currentSession.getStartTime() == -1) {
            txtCallDuration.setText("Initializing...");
        } else {
            long timeElapsed = SystemClock.elapsedRealtime() - currentSession.getStartTime();
            long secondsElapsed = timeElapsed / 1000;
            long minutesElapsed, hoursElapsed;
            if (secondsElapsed >= 3600) {
                hoursElapsed = secondsElapsed / 3600;
                minutesElapsed = (secondsElapsed % 3600) / 60;
                secondsElapsed = secondsElapsed % 60;
                txtCallDuration.setText(String.format("%d:%02d:%02d", hoursElapsed, minutesElapsed, secondsElapsed));
            } else {
                minutesElapsed = secondsElapsed / 60;
                secondsElapsed = secondsElapsed % 60;
                txtCallDuration.setText(String.format("%02d:%02d", minutesElapsed, secondsElapsed));
            }
        }

        handler.postDelayed(() -> refreshCallDurationInfo(txtCallDuration), 1000);
    }


    public Session getSession() {
        return session;
    }


}
