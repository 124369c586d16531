package fragments.Demographic.NorrilinScanModule;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.androidquery.AQuery;

import org.evsarix.carecinch.R;

/**
 * Shows a captured card image with its quality figures, so the user can keep it or take it again.
 * Keeping it ends with RESULT_OK and the isFrontImage, isBarcode and barcode extras it was started
 * with; taking it again ends with RESULT_CANCELED.
 */
public class ConfirmationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norrilin_confirmation);
        AQuery aQuery = new AQuery(this);
        Intent intent = getIntent();

        aQuery.id(R.id.img_captured).image(NorrilinConstants.Companion.getImage());
        aQuery.id(R.id.tv_image_info).text("Sharpness: " + intent.getIntExtra("sharpness", 0)
                + "   Glare: " + intent.getIntExtra("glare", 0)
                + "   DPI: " + intent.getIntExtra("dpi", 0));

        aQuery.id(R.id.btnCancel).text("Retry").clicked(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        aQuery.id(R.id.btnSave).text("Confirm").clicked(v -> {
            Intent result = new Intent();
            result.putExtra("isFrontImage", intent.getBooleanExtra("isFrontImage", false));
            result.putExtra("isBarcode", intent.getBooleanExtra("isBarcode", false));
            result.putExtra("barcode", intent.getStringExtra("barcode"));
            setResult(RESULT_OK, result);
            finish();
        });
    }
}
