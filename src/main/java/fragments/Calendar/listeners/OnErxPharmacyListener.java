/*
 * Declares one callback that hands a PatientPharmacy to its implementer.
 */
package fragments.Calendar.listeners;

import models.PatientPharmacy;

public interface OnErxPharmacyListener {
    void onLoadSuccess(PatientPharmacy patientPharmacy);
}
