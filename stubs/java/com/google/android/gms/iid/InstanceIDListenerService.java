// Stand-in for com.google.android.gms.iid.InstanceIDListenerService (legacy Google instance IDs, retired): told when
// the app's push token must be refreshed. No instance-ID service exists in this build, so it is never told.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
