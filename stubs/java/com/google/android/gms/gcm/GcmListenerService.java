// Stand-in for com.google.android.gms.gcm.GcmListenerService (legacy Google Cloud Messaging, retired): the service GCM
// delivers downstream messages to. No GCM connection exists in this build, so no message ever arrives.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /** Called with the sender and the message data for each message delivered. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
