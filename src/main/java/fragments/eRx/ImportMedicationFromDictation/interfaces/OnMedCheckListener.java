/*
 * Callback reporting when an ERXMedication is checked or unchecked.
 */
package fragments.eRx.ImportMedicationFromDictation.interfaces;

import fragments.eRx.models.ERXMedication;

public interface OnMedCheckListener {
    void onItemChecked(ERXMedication erxMedication, boolean isChecked);
}
