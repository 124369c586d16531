/*
 * Answers connectivity questions through ConnectivityManager, shows alert dialogs for lost
 * internet, status messages and certificate errors, and registers one process-wide default-network
 * callback. That callback forwards availability changes to two listeners. One listener is captured
 * when the callback is registered. The other is held in a static field and can be replaced at any
 * time. mStaticCManager doubles as the guard that allows only one registration. The static dialog
 * fields each keep at most one dialog of their kind on screen.
 */
package util.utilities;

import activities.DocToMeApplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import fragments.BaseFragment;

import java.io.IOException;

public class NetworkUtil {

    /**
     * Internet-failure dialog built by internetFailedDialog. dismissStatusDialog also works on
     * this field.
     */
    private static Dialog mDialog;
    /**
     * Last message shown by showStatusDialog. When isToken is true, it is compared against the new
     * message to drop repeats.
     */
    public static String sDialogMsg = "";
    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread.
     */
    private static final Handler mUiHandler = new Handler(Looper.getMainLooper());
    public static boolean isListenerSet = false;
    /**
     * Non-null once the default-network callback has been registered. The listener setters check
     * it so that registration happens only once.
     */
    private static ConnectivityManager mStaticCManager;
    private static AlertDialog dialog;

    /**
     * Read by the callback each time an event fires, so replacing it after registration still
     * changes who is notified.
     */
    private static BaseFragment.OnNetWorkListener mOnNetWorkListenerForNuance;

    /**
     * Only the listener from the first successful registration is captured. Once registered, later
     * calls here drop their listener.
     */
    public static void setOnNetWorkListenerForChat(final Context context, BaseFragment.OnNetWorkListener onNetWorkListener){
        if (mStaticCManager == null) {
            setNetworkListener(context, onNetWorkListener);
        }
    }

    /**
     * Stores the listener before the registration check, so it is notified even when the callback
     * already exists. If this call performs the first registration, the same listener is held by
     * both references and gets each event twice.
     */
    public static void setOnNetWorkListenerForNuance(final Context context, BaseFragment.OnNetWorkListener onNetWorkListener){
        mOnNetWorkListenerForNuance = onNetWorkListener;
        if (mStaticCManager == null) {
            setNetworkListener(context, onNetWorkListener);
        }
    }

    /**
     * Returns false for a null context, a missing service, no active network, or any exception,
     * which is logged.
     */
    public static boolean isInternetConnected(final Context context)
    {
        if (context == null) return false;
        boolean result = false;
        // ARE WE CONNECTED TO THE NET
        try {
            ConnectivityManager connectivityManager = NetworkUtil.getConnectivityService(context);
            if(connectivityManager != null) {
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if(activeNetInfo != null){
                    result = activeNetInfo.isConnected();
                }
            }
        }catch (Exception e){
            Logger.logException(e);
        }
        return result;
    }

    public static void internetFailedDialog(final Context context) {
        if (context == null) return;
        try {

                // No dialog is shown while the scribe module flag in AppData is set.
                if (AppData.getInstance().getScribeModuleOpen()) return;
                // Keeps at most one internet-failure dialog on screen at a time.
                if (mDialog != null && mDialog.isShowing()) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Internet Problem");
                builder.setMessage("Please check your internet connection and try again!");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                // Clearing mDialog on OK lets the next connectivity failure show a fresh dialog.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog.cancel();
                        }
                        mDialog = null;
                    }
                });

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog.cancel();
                    mDialog = null;
                }

                mDialog = builder.create();
                mDialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * When isToken is true, a message equal to the last shown one, ignoring case, is dropped
     * before anything is posted. sDialogMsg is not reset when the dialog closes, so such a repeat
     * is skipped even after the first one is gone. The dialog is built on the UI thread and shown
     * only while the user is logged in and the activity is alive. Any earlier status dialog is
     * closed first.
     */
    public synchronized static void showStatusDialog(final Activity act, final String title, final String message, final boolean isToken) {
        if (act == null) return;
        if (isToken) {
            if (message.equalsIgnoreCase(sDialogMsg)) return;
        }
        Handler handler = mUiHandler;
        handler.post(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("OK", (dialog1, which) -> {
                dialog1.dismiss();
                dialog1.cancel();
            });
            try {
                if (DocToMeApplication.prefs.isAppLoggedIn() && DialogUtil.isActivityAlive(act)){
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    dialog = null;
                    sDialogMsg = message;
                    dialog = builder.create();
                    // Liveness is checked a second time just before showing, because the activity
                    // can finish between the outer check and show.
                    if (DialogUtil.isActivityAlive(act)){
                        dialog.show();
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        });
    }

    /**
     * Acts on mDialog, the internet-failure dialog, not on the status dialog field.
     */
    public synchronized static void dismissStatusDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.cancel();
                mDialog.dismiss();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Starts one external ping process to a fixed address and blocks until it exits, so it belongs
     * off the UI thread. An exit code of 0 gives true. An IOException or an interruption gives
     * false.
     */
    public static Boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process pingProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int pingResult = pingProcess.waitFor();
            return pingResult == 0;
        } catch (IOException e) {
            Logger.logException(e);
        } catch (InterruptedException e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Checks the mobile network type only. A missing service, no such network, or an exception
     * gives false.
     */
    public static boolean isMobileConnected(final Context context) {
        boolean result = false;
        try {
            ConnectivityManager connectivityManager = NetworkUtil.getConnectivityService(context);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = NetworkUtil.getNetworkInfo(connectivityManager, ConnectivityManager.TYPE_MOBILE);
                if (networkInfo != null) {
                    result = networkInfo.isConnected();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    private static NetworkInfo getNetworkInfo(ConnectivityManager connectivityManager, int ConnectivityManagerType) {
        return connectivityManager.getNetworkInfo(ConnectivityManagerType);
    }

    private static ConnectivityManager getConnectivityService(final Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Same lookup as isMobileConnected, but for the Wi-Fi network type.
     */
    public static boolean isWifiConnected(final Context context) {
        boolean result = false;
        try {
            ConnectivityManager connectivityManager = NetworkUtil.getConnectivityService(context);
            if (connectivityManager != null) {
                NetworkInfo networkInfo =
                        NetworkUtil.getNetworkInfo(connectivityManager, ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null) {
                    result = networkInfo.isConnected();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    /**
     * Puts audio into in-call mode and turns the speakerphone off. con must not be null.
     */
    public static void disableSpeaker(Context con) {
        AudioManager audioManager = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(false);
    }

    public static void setNetworkListener(final Context act , final BaseFragment.OnNetWorkListener onNetWorkListener){
        if (mStaticCManager == null) {
            // If the service lookup returns null, the field stays null and a later call can retry
            // the registration.
            mStaticCManager = NetworkUtil.getConnectivityService(act);
            if (mStaticCManager != null) {
                mStaticCManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        Logger.log("onNetworkStateChanged onAvailable");
                        if (onNetWorkListener != null){
                            onNetWorkListener.networkInfo(true);
                        }
                        if (mOnNetWorkListenerForNuance != null){
                            mOnNetWorkListenerForNuance.networkInfo(true);
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        Logger.log("onNetworkStateChanged onLost");
                        if (onNetWorkListener != null){
                            onNetWorkListener.networkInfo(false);
                        }

                        if (mOnNetWorkListenerForNuance != null){
                            mOnNetWorkListenerForNuance.networkInfo(false);
                        }
                    }
                });
            }
        }
    }

    public static final String INTERNET_ACTION = "InternetAvailableAction";

    static Dialog mSslErrorDialog;
    /**
     * The dialog is built on the UI thread, and a second request is ignored while one is showing.
     * Back press and outside touches cannot dismiss it, so OK is the only way out, and pressing OK
     * finishes the activity and removes its task.
     */
    public static void showSSLNetworkError(final Activity activity) {
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            if (mSslErrorDialog != null && mSslErrorDialog.isShowing()) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Privacy Error");
            builder.setMessage("Your SSL Certificate has expired or not valid/trusted.");
            builder.setPositiveButton("OK", (dialog, which) -> {
                dialog.cancel();
                dialog.dismiss();
                mSslErrorDialog = null;
                activity.finishAndRemoveTask();
            });
            builder.setCancelable(false);
            mSslErrorDialog = builder.create();
            mSslErrorDialog.setCancelable(false);
            mSslErrorDialog.setCanceledOnTouchOutside(false);
            DialogUtil.show(mSslErrorDialog, activity);
        });
    }
}
