// Stand-in for the renamed ID-scan SDK's camera screen (com.norrilin.acuantcamera). The SDK's document camera is not
// part of this build: the screen closes at once with RESULT_CANCELED and no image, as when the user backs out.
package com.norrilin.acuantcamera.camera;

import android.app.Activity;
import android.os.Bundle;

public class NorrilinCameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
