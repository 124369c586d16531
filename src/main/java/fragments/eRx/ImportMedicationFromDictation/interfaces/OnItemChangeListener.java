/*
 * Callback reporting that an item identified by a string was checked or unchecked.
 */
package fragments.eRx.ImportMedicationFromDictation.interfaces;

public interface OnItemChangeListener {
    void onItemChecked(String medDispName_rootId, boolean isChecked);
}
