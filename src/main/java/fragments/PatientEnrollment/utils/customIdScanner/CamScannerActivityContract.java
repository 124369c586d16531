/*
 * Adapts the Activity Result API to the library's CameraActivity. The launch input is sent as the
 * "take_type" extra. The returned code and intent come back wrapped in a CustomIdScannerIntent.
 */
package fragments.PatientEnrollment.utils.customIdScanner;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wildma.idcardcamera.camera.CameraActivity;

public class CamScannerActivityContract extends ActivityResultContract<Integer, CustomIdScannerIntent> {


    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Integer integer) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("take_type", integer);

        return intent;
    }

    @Override
    public CustomIdScannerIntent parseResult(int resultCode, @Nullable Intent intent) {
        // No check on resultCode happens here, so a cancelled capture still yields an object, and
        // its data intent may be null; callers must check both.
        CustomIdScannerIntent scannerIntent = new CustomIdScannerIntent();
        scannerIntent.data = intent;
        scannerIntent.resultCode = resultCode;

        return scannerIntent;
    }
}
