/*
 * Launches ConfirmationActivity with the front-image and barcode flags and, when an image is
 * given, its sharpness, glare, dpi and the barcode text, then hands the raw result code and intent
 * back in a CustomNorrilinIntent. The image data itself is not put in the intent: it is written to
 * the static NorrilinConstants holder before launch, so it lives in shared state rather than in
 * the extras.
 */
package fragments.PatientEnrollment.utils.norrilinActivityContracts;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fragments.Demographic.NorrilinScanModule.NorrilinConstants;
import fragments.Demographic.NorrilinScanModule.ConfirmationActivity;

public class NorrilinInsuranceBackActivityContract extends ActivityResultContract<NorrilinBackActivityParams , CustomNorrilinIntent> {

    @Override
    public Intent createIntent(@NonNull Context context, NorrilinBackActivityParams inputParams) {
        Intent intent = new Intent(context, ConfirmationActivity.class);
        intent.putExtra("isFrontImage", inputParams.isFrontImage);
        intent.putExtra("isBarcode", inputParams.isBarcode);
        // Without an image only the two flags are sent, and mCapturedBarcodeString is dropped even
        // when it is set.
        if (inputParams.recentImage != null) {
            // This overwrites whatever image the shared holder held before, so each launch with an
            // image replaces the previous one.
            NorrilinConstants.Companion.setImage(inputParams.recentImage.getImage());
            intent.putExtra("sharpness", inputParams.recentImage.getSharpness());
            intent.putExtra("glare", inputParams.recentImage.getGlare());
            intent.putExtra("dpi", inputParams.recentImage.getDpi());
            intent.putExtra("barcode", inputParams.mCapturedBarcodeString);
        }
        return intent;
    }

    @Override
    public CustomNorrilinIntent parseResult(int resultCode, @Nullable Intent intent) {
        CustomNorrilinIntent norrilinIntent = new CustomNorrilinIntent();
        norrilinIntent.data = intent;
        norrilinIntent.resultCode = resultCode;
        return norrilinIntent;
    }
}
