/*
 * Builds the launch intent for NorrilinCameraActivity with a document camera options object, then
 * wraps whatever comes back in a CustomNorrilinIntent. The AndroidX activity result machinery
 * calls createIntent before launch and parseResult after the activity finishes.
 */
package fragments.PatientEnrollment.utils.norrilinActivityContracts;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrilin.acuantcamera.camera.NorrilinCameraActivity;
import com.norrilin.acuantcamera.camera.NorrilinCameraOptions;

/**
 * Starts the Norrilin camera with auto-capture on. The Object input is never read. The result comes
 * back unparsed for the caller to check.
 */
public class NorrilinInsruanceActivityContract extends ActivityResultContract<Object , CustomNorrilinIntent> {

    @Override
    public Intent createIntent(@NonNull Context context, Object input) {
        Intent intent = new Intent(context, NorrilinCameraActivity.class);

        // Auto-capture is the only option set here; every other option keeps the builder's
        // default.
        NorrilinCameraOptions cameraOptions = new NorrilinCameraOptions.DocumentCameraOptionsBuilder().setAutoCapture(true)
                .build();
        // The options travel under the key "cameraOptions" and are the only extra this contract
        // sends.
        intent.putExtra("cameraOptions", cameraOptions);
        return intent;
    }

    @Override
    public CustomNorrilinIntent parseResult(int resultCode, @Nullable Intent intent) {
        // The intent may be null and is stored as it is, so callers check resultCode and data
        // before use.
        CustomNorrilinIntent norrilinIntent = new CustomNorrilinIntent();
        norrilinIntent.data = intent;
        norrilinIntent.resultCode = resultCode;
        return norrilinIntent;
    }
}
