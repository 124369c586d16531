/*
 * Broadcast receiver that only logs each received broadcast under its class-name tag and takes no
 * other action.
 */
package communication.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.utilities.Logger;

public class ChatMessageReceiver extends BroadcastReceiver {

    private final static String TAG = ChatMessageReceiver.class.getSimpleName();

    public ChatMessageReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.log(TAG + "--- onReceive() ---");
    }
}
