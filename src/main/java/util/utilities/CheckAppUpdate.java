/*
 * Checks the store listing page for a newer version and, when one is found, shows an update prompt
 * on the main activity. checkAppUpdate proceeds only in live builds and hands checkForUpdate a
 * listener. checkForUpdate runs its work on a CustomThread registered under TAG, and GetHtml
 * passes the result listener to ServiceUtil. The success callback pulls a version string out of
 * the returned text and compares it with the installed versionName. Each callback path calls
 * stopWithName(TAG), and the shown dialog is kept in the static sUpdateDialog so a later check
 * replaces it.
 */
package util.utilities;

import activities.MainActivity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import communication.util.CustomThread;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import util.utilities.volley.ServiceResponseAsStringListener;
import util.utilities.volley.ServiceUtil;

public class CheckAppUpdate {

    /**
     * Serves both as the CustomThread name and as the key that stopWithName uses to stop that same
     * thread.
     */
    public static final String TAG = "UpdateCheckTag";
    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Shared across calls and touched only inside the UI-thread runnable in checkAppUpdate, where
     * an older showing dialog is dismissed before this is reassigned.
     */
    private static AlertDialog sUpdateDialog = null;

    private static final int MY_REQUEST_CODE = 2000;

    private static void checkForUpdate(final Context context, final OnAppUpdateListener listener) {
        Runnable runnable = () -> {
            try {
                GetHtml(PLAY_STORE_URL + "org.evsarix.carecinch", new ServiceResponseAsStringListener() {
                    @Override
                    public void setSuccessResult(String result) {
                        try {
                            // Takes the 7 characters starting at the first "10.0.0" in the page
                            // text, e.g. "10.0.05". If that text is absent, indexOf returns -1 and
                            // substring(-1, 6) throws, so the catch below stops the thread without
                            // notifying.
                            int mPos = result.indexOf("10.0.0");
                            String appVersionAvail = result.substring(mPos, mPos + 7);
                            Logger.log("Version Available " + appVersionAvail);
                            String appVersionActual = "" +
                                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                            Logger.log("VersionActual " + appVersionActual);
                            // Dots are stripped before converting, so "10.0.05" becomes "10005"
                            // and an installed "10.0.04" becomes "10004". Only a strictly greater
                            // store value reaches the listener; equal values take the else branch.
                            if (Util.getIntegerValue(appVersionAvail.trim().replace(".", "")) >
                                    Util.getIntegerValue(appVersionActual.replace(".", ""))) {
                                CustomThread.getInstance().stopWithName(TAG);
                                if (listener != null) {
                                    listener.updateAvailable();
                                }
                            } else {
                                Logger.log("app version are same");
                                CustomThread.getInstance().stopWithName(TAG);
                            }
                        } catch (Exception e) {
                            CustomThread.getInstance().stopWithName(TAG);
                        }
                    }

                    @Override
                    public void setErrorResult(String errorData) {
                        CustomThread.getInstance().stopWithName(TAG);
                    }
                });
            } catch (Exception e) {
                Logger.logException(e);
                CustomThread.getInstance().stopWithName(TAG);
            }
        };
        CustomThread.getInstance().startThreadWithName(TAG, runnable);
    }

    /**
     * The listener is passed only to ServiceUtil under the "CheckForUpdate" tag, so its callbacks
     * can come only from there; exceptions from the direct connection below are just logged.
     */
    private static void GetHtml(String url, ServiceResponseAsStringListener listener) {
        StringBuilder content = new StringBuilder();
        try {
            ServiceUtil.getInstance().callServiceAsString(url, "CheckForUpdate", listener);
            URLConnection urlConnection = new URL(url).openConnection();
            urlConnection.setRequestProperty(
                    "User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0; H010818)");
            BufferedReader bufferedReader;
            bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                content.append(line);
            }
            bufferedReader.close();
            urlConnection.getInputStream().close();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void checkAppUpdate(FragmentActivity activity) {
        // Non-live builds return here, so no thread is started.
        if (!BuildUtil.isLive()) return;
        try {
            checkForUpdate(activity, () -> {
                // The dialog work is posted with runOnUiThread, and the alive check is repeated
                // inside because the activity can be gone by the time the posted runnable runs.
                if (DialogUtil.isActivityAlive(MainActivity.sMainInstance)) {
                    MainActivity.sMainInstance.runOnUiThread(() -> {
                        if (DialogUtil.isActivityAlive(MainActivity.sMainInstance)) {
                            AlertDialog.Builder alertDialog = DialogUtil.getAlertDialog(
                                    MainActivity.sMainInstance,
                                    "New Update",
                                    "A new update is available on Play store, please update your app"
                            );
                            alertDialog.setNegativeButton("Later", (di, i) -> {
                                di.cancel();
                                di.dismiss();
                            });
                            alertDialog.setPositiveButton("Update Now", (di, i) -> {
                                di.cancel();
                                di.dismiss();
                                try {
                                    // Tries the market: scheme first; if no installed app handles
                                    // it, ActivityNotFoundException falls back to the web listing
                                    // built from PLAY_STORE_URL.
                                    MainActivity.sMainInstance.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=org.evsarix.carecinch")));
                                } catch (ActivityNotFoundException anfe) {
                                    MainActivity.sMainInstance.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(PLAY_STORE_URL + "org.evsarix.carecinch")));
                                }
                            });
                            try {
                                // Dismissing the previous dialog first keeps at most one update
                                // prompt from this class on screen when checks overlap.
                                if (sUpdateDialog != null && sUpdateDialog.isShowing()) {
                                    sUpdateDialog.dismiss();
                                    sUpdateDialog = null;
                                }
                                sUpdateDialog = alertDialog.create();
                                DialogUtil.show(sUpdateDialog, MainActivity.sMainInstance);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
