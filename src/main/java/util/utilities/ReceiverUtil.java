/*
 * Thin wrappers over LocalBroadcastManager that silently ignore a null activity or receiver, plus
 * a check of an intent's action.
 */
package util.utilities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ReceiverUtil {
    public static void registerReceiver(FragmentActivity act, BroadcastReceiver receiver, String name) {
        if (act != null && receiver != null)
            LocalBroadcastManager.getInstance(act).registerReceiver(receiver, new IntentFilter(name));
    }

    public static void unregisterReceiver(FragmentActivity act, BroadcastReceiver receiver) {
        if (act != null && receiver != null)
            LocalBroadcastManager.getInstance(act).unregisterReceiver(receiver);
    }

    /**
     * Compares ignoring case. Returns false for a null intent or an intent with no action.
     */
    public static boolean isIntentActExist(Intent intent,String actionName){
       return intent != null && intent.getAction() != null &&
                intent.getAction().equalsIgnoreCase(actionName);
    }
}
