/*
 * Callback handing over an Intent together with an int camera option.
 */
package interfaces;

import android.content.Intent;

public interface CaptureImageIntentListener {
    void passImageIntent(Intent intent, int cameraOption);
}
