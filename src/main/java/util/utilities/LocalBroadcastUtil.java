/*
 * Wraps LocalBroadcastManager so screens can register, unregister and send in-process broadcasts
 * through one eagerly created singleton.
 */
package util.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LocalBroadcastUtil {

    private static final LocalBroadcastUtil ourInstance = new LocalBroadcastUtil();

    public static LocalBroadcastUtil getInstance() {
        return ourInstance;
    }

    private LocalBroadcastUtil() {
    }

    /**
     * actions must hold at least one entry, because the filter is built from actions[0] and the
     * rest are added after it.
     */
    public void registerLocalReceiver(Context fragmentActivity,
                                      BroadcastReceiver receiver,
                                      String... actions){

        IntentFilter filter = new IntentFilter(actions[0]);

        for(int i = 1; i < actions.length; ++i){
            filter.addAction(actions[i]);
        }

        LocalBroadcastManager.getInstance(fragmentActivity).registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(Context fragmentActivity, BroadcastReceiver receiver){
        LocalBroadcastManager.getInstance(fragmentActivity).unregisterReceiver(receiver);
    }
    
    /**
     * Sends an Intent that carries only the action, with no extras. A null action is skipped, as
     * is one that TextUtils.isValidValues rejects.
     */
    public static void sendBroadcast(Context context, String action) {
        if (action != null && TextUtils.isValidValues(action)) {
            Logger.log("sendBroadcast :: " + action);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        }
    }
    
}
