/*
 * Forwards each received push intent to QBGCMIntentService while holding a wake lock, but only
 * when a user is logged in; otherwise the broadcast is ignored.
 */
package communication.gcm;

import activities.DocToMeApplication;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import communication.services.QBGCMIntentService;

public class QBGcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!DocToMeApplication.isNotLoggedIn()) {
            // setComponent rewrites the received intent in place so that it targets the service,
            // and the wake lock stays held until completeWakefulIntent is called with this intent.
            startWakefulService(context, (intent.setComponent(new ComponentName(context.getPackageName(),
                    QBGCMIntentService.class.getName()))));
            setResultCode(Activity.RESULT_OK);

        }
    }
}
