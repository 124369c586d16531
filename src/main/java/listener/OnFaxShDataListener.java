/*
 * Callback that receives an untyped data object together with a Patient.
 */
package listener;

import models.Patient;

public interface OnFaxShDataListener {
    void setSelectedData(Object data, Patient patient);
}
