/*
 * GCM listener that passes each received message to the parent implementation and adds nothing of
 * its own.
 */
package communication.services;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class QBGCMIntentService extends GcmListenerService {

    @Override
    public void onMessageReceived(String s, Bundle bundle) {
        super.onMessageReceived(s, bundle);
    }
}
