/*
 * Callback pair for a scan: the extracted data of type T, or an error message.
 */
package fragments.PatientEnrollment.utils.customIdScanner;

public interface CamScannerResultListener <T> {
    void onDataExtracted(T data);

    void onError(String message);
}
