/*
 * Keeps a chat connection alive after network changes. Each broadcast is ignored when no user is
 * logged in or when the telephony preference is set. Otherwise it notifies the static connectivity
 * listener and hands off to handleCallingModule. That method checks connectivity on a worker
 * thread from CustomThread and, if there is a link but chat is not logged in, signals a handler
 * that starts the service through ServiceUtil.
 */
package activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import communication.ComManager;
import communication.util.CustomThread;

import interfaces.OnNetworkConnectivityChangeListener;

import util.utilities.Logger;
import util.utilities.NetworkUtil;
import util.utilities.volley.ServiceUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static Handler mNetworkHandler = new Handler();
    /**
     * Static, so a single listener serves every receiver instance; each call to the setter
     * replaces it, and passing null stops notifications.
     */
    private static OnNetworkConnectivityChangeListener networkConnectivityListener;

    public static void setOnNetworkConnectivityChangeListener(OnNetworkConnectivityChangeListener listener) {
        networkConnectivityListener = listener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (DocToMeApplication.isNotLoggedIn())
            return;
        if (DocToMeApplication.prefs.isTelephonySet())
            return;
        try {

            // Always reports false, and does so before the connectivity check has run.
            if (networkConnectivityListener != null)
                networkConnectivityListener.onNetworkStateChanged(false);

            handleCallingModule(context);

        } catch (Exception e) {
            Logger.logException(e);
        }

    }


    public static void handleCallingModule(final Context context) {
        // The no-argument Handler binds to the calling thread's Looper, so startQbService runs on
        // the thread that called this method and not on the worker thread; the caller must
        // therefore have a Looper, as the broadcast thread does.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ServiceUtil.getInstance().startQbService(context,
                        false, false);
            }
        };

        CustomThread.getInstance().startThreadCall(() -> {
            // Either a mobile or a Wi-Fi connection is enough; with neither, nothing is started.
            if (NetworkUtil.isMobileConnected(context) || NetworkUtil.isWifiConnected(context)) {

                if (!ComManager.getInstance(context).isChatLoggedIn()) {
                    handler.sendEmptyMessage(0);
                }
            }

        });
    }
}
