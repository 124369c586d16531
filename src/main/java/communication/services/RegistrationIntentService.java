/*
 * IntentService named by its tag, with an empty onHandleIntent, so each started intent is queued
 * and finishes without doing any work.
 */
package communication.services;

import android.app.IntentService;
import android.content.Intent;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(Intent intent) {
    }
}
