/*
 * Callback passing an Intent and an int camera option to passVideoIntent.
 */
package interfaces;

import android.content.Intent;

public interface CaptureVideoIntentListener {
    void passVideoIntent(Intent intent, int cameraOption);
}
