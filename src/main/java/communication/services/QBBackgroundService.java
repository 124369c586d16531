/*
 * Keeps the chat connection alive as a foreground service. onCreate exits for users who are not
 * logged in or fail the AppData check; otherwise it shows the persistent notification, watches
 * network changes and starts the connection. start hands initConnection to an orphan thread only
 * when online and not already connected or connecting, and initConnection reuses or creates the
 * static RoosterConnection and connects it. On destroy, task removal, low memory or memory trim,
 * the service asks ServiceUtil to start it again while the user is logged in.
 */
package communication.services;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import communication.chatEngine.ConnectionState;
import communication.chatEngine.RoosterConnection;
import communication.gcm.NotificationHelper;
import communication.twilio.TwilioComManager;
import communication.util.CustomThread;
import communication.util.NonUiThread;

import fragments.Notification.NotificationUtil;

import org.evsarix.carecinch.R;

import pusher.PusherUtil;

import util.utilities.AppData;
import util.utilities.ColorUtil;
import util.utilities.Logger;
import util.utilities.NetworkUtil;
import util.utilities.Util;
import util.utilities.volley.ServiceUtil;

public class QBBackgroundService extends IntentService {
    public static final String TAG = "QBBackgroundService ChatLogs::: ";

    /**
     * The worker thread is obtained when the service object is built and is quit in stop.
     */
    private final NonUiThread mWorkerThread = NonUiThread.getThread(NonUiThread.TAG_CHAT);

    /**
     * When true, sendBroadCastForService does not start the service again.
     */
    public static boolean isUserLoggedOut;
    private static RoosterConnection mConnection;

    public static final int NOTIFICATION_ID = 14001;
    public static final int CHANNEL = 2200;
    /**
     * Taken from the SYNCED_DATA extra of the start intent and passed to connect in
     * initConnection.
     */
    private boolean mISSyncedData;
    /**
     * Remembers the last network state so the listener reconnects only on an offline-to-online
     * change.
     */
    private boolean previousNetwortStateAvailable;
    public static final String SYNCED_DATA = "serviceSyncedData";

    public QBBackgroundService() {
        super(Util.SERVICE_TAG);
    }


    /**
     * A null state counts as DISCONNECTED, so after resetConnection or before any connect, start
     * will try to connect.
     */
    public static ConnectionState getState() {
        if (sConnectionState == null) {
            return ConnectionState.DISCONNECTED;
        }

        return sConnectionState;
    }

    public static ConnectionState sConnectionState;
    public static boolean sServiceStarted;

    /**
     * Clears the state and drops the shared connection after asking it to reset; exceptions are
     * swallowed, so callers never see a failure here.
     */
    public static void resetConnection() {
        try {
            sConnectionState = null;
            if (mConnection != null) {
                mConnection.resetConnection();
                mConnection = null;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sServiceStarted = true;

        // The flag is overwritten only when the extra is present; otherwise the previous value is
        // kept.
        if (intent != null && intent.hasExtra(SYNCED_DATA)) {
            mISSyncedData = intent.getBooleanExtra(SYNCED_DATA, false);
        }
        // The notification is rebuilt and startForeground is called on every start command, not
        // only in onCreate.
        setNotificationForService();
        // START_REDELIVER_INTENT makes the system restart a killed service with the last intent,
        // so SYNCED_DATA is read again.
        return START_REDELIVER_INTENT;
    }

    // --------------------------------------------------------------------------------------------
    // Live notification for the foreground service
    // --------------------------------------------------------------------------------------------
    private void setNotificationForService() {
        try {
            String customChannel = NotificationHelper.getChannel();
            // The pusher listener is initialized each time the notification is built, before the
            // notification itself.
            invokePusher();
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setAction("LiveNotificationType");
            // Android 12 and later require a mutability flag on PendingIntent; this one is
            // immutable and opens MainActivity with the LiveNotificationType action.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, customChannel);
            builder.setSmallIcon(NotificationUtil.getNotificationIcon());
            builder.setColor(ColorUtil.getColor(getContext(), R.color.icon_color));
            builder.setContentTitle("ethizo");
            builder.setContentText("ethizo communication system");
            builder.setGroup(getPackageName());
            builder.setChannelId(customChannel);

            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();

            NotificationHelper.setForOreo(this, NotificationHelper.getNotificationService(this), customChannel);
            startForeground(NOTIFICATION_ID, notification);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void invokePusher() {
        PusherUtil.initPusherListener(getContext());
    }

    private Context getContext() {
        // Prefers the MainActivity instance when one exists; otherwise it uses the application
        // context.
        return MainActivity.sMainInstance != null ? MainActivity.sMainInstance : getApplicationContext();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Logger.log(TAG + "onTaskRemoved");
        // A logged-in user gets the screen-locked preference set when the app is swiped out of
        // recents.
        if (!DocToMeApplication.isNotLoggedIn()) {
            DocToMeApplication.prefs.setScreenLocked(true);
        }
        //App removed from recent apps: mark the service as stopped and ask for a restart
        sServiceStarted = false;
        sendBroadCastForService();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // For users who are not logged in or fail the AppData check, the service stops itself at
        // once; stop also queues a disconnect of any existing connection.
        if (DocToMeApplication.isNotLoggedIn() || !AppData.getInstance().isUserNotParentNorChild()) {
            sServiceStarted = false;
            stopSelf();
            stop();
            stopForeground(true);
            return;
        }

        sServiceStarted = true;
        setNotificationForService();
        previousNetwortStateAvailable = NetworkUtil.isInternetConnected(getContext());
        // Example: previous false, now true, with no connection or a failed ping, so start runs;
        // previous true, so nothing happens. Either way the previous value is then updated.
        NetworkUtil.setOnNetWorkListenerForChat(this, connected -> {
            Logger.log(TAG + "netWorkListener status: " + connected);

            if (!previousNetwortStateAvailable && connected) {
                if (mConnection == null || !mConnection.checkServerPing()) {
                    Logger.log(TAG + "netWorkListener invalid connection");
                    start();
                }
            }
            previousNetwortStateAvailable = connected;
        });

        try {
            Context context = getApplicationContext();
            if (context != null) {
                // The first connection attempt is made here, whatever the network listener later
                // reports.
                start();
                TwilioComManager.getInstance().startTokenTimer(context);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always fails; the service is only ever started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        // The flag is cleared before teardown; the restart request then runs only if the user is
        // still logged in.
        sServiceStarted = false;
        super.onDestroy();
        stop();
        stopForeground(true);
        sendBroadCastForService();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        sendBroadCastForService();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        sendBroadCastForService();
    }

    private void sendBroadCastForService() {
        try {
            // A restart is requested only if isUserLoggedOut is false and the application reports
            // a logged-in user.
            if (!isUserLoggedOut && DocToMeApplication.isLoggedIn()) {
                invokePusher();
                ServiceUtil.getInstance().startQbService(getApplicationContext(), false, false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void start() {

        if (!NetworkUtil.isInternetConnected(getContext())) {
            Logger.log(TAG + " Service Start() function called. Internet not available");
            return;
        }
        Logger.log(TAG + " Service Start() function called.");
        // Example: a null state reads as DISCONNECTED, so a connect is started; CONNECTING or
        // CONNECTED skips it, which avoids a second parallel connect.
        if (getState() != ConnectionState.CONNECTED && getState() != ConnectionState.CONNECTING) {
            try {

                // Connect off the main thread
                Runnable runnable = this::initConnection;
                CustomThread.getInstance().startOrphanThreadCall(runnable);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

    }

    private void initConnection() {
        Logger.log(TAG + "initConnection()");
        // The connection is static, so it is reused across calls and service instances until stop
        // or resetConnection nulls it.
        if (mConnection == null) {
            mConnection = new RoosterConnection(this);
        }
        mConnection.connect(mISSyncedData);
    }

    public void stop() {

        Logger.log(TAG + "stop()");

        // The disconnect and the nulling of mConnection happen later on another thread, so a start
        // that runs first may still see the old connection.
        Runnable runnable = () -> {

            if (mConnection != null) {
                mConnection.disconnect();
                mConnection = null;
            }
        };

        CustomThread.getInstance().startOrphanThreadCall(runnable);
        try {
            // The worker thread is quit right away, without waiting for the disconnect runnable to
            // finish.
            NonUiThread.quitThread(mWorkerThread);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Returns null before the first connect and after stop or resetConnection have cleared it.
     */
    public static RoosterConnection getConnectionInstance() {
        return mConnection;
    }

}
