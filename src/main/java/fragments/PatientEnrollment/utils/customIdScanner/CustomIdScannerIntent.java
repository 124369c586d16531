/*
 * Pairs a result code with the returned intent, which may be null.
 */
package fragments.PatientEnrollment.utils.customIdScanner;

import android.content.Intent;

public class CustomIdScannerIntent {
    public Intent data;
    public int resultCode;
}
