package fragments.PatientEnrollment.utils.norrilinActivityContracts;

import com.norrilin.acuantimagepreparation.model.NorrilinImage;

/**
 * Input for NorrilinInsuranceBackActivityContract. When recentImage is null, only the two flags are
 * sent.
 */
public class NorrilinBackActivityParams {

    public NorrilinImage recentImage;
    public boolean isFrontImage;
    public boolean isBarcode;
    public String mCapturedBarcodeString;

}
