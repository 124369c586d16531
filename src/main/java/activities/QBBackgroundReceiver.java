/*
 * Restarts the messaging service whenever this receiver gets a broadcast while a user is logged
 * in. For boot-completed or reboot actions it first sets the screen-locked preference. On every
 * logged-in broadcast it then reloads the global ACL model from preferences and starts the service
 * through ServiceUtil with the arguments false, true.
 */
package activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.utilities.Logger;
import util.utilities.volley.ServiceUtil;

public class QBBackgroundReceiver extends BroadcastReceiver {

    public static final String TAG = QBBackgroundReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(TAG + " QBBackgroundReceiver onReceive ");

        if (DocToMeApplication.isNotLoggedIn()) {
            Logger.log(TAG + " app not logged in");
            return;
        }
        // The action is null-checked first; the other actions skip only the lock step.
        if (intent.getAction() != null && (intent.getAction().equalsIgnoreCase
                (Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equalsIgnoreCase
                (Intent.ACTION_REBOOT))) {
            DocToMeApplication.prefs.setScreenLocked(true);
        }

        // The ACL model is reloaded before the service start.
        DocToMeApplication.prefs.loadGlobalACLModel();
        ServiceUtil.getInstance().startQbService(context,
                false, true);

    }
}
