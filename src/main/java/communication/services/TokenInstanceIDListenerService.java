/*
 * On each instance ID token refresh, starts RegistrationIntentService with a plain intent that
 * carries no extras.
 */
package communication.services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class TokenInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
