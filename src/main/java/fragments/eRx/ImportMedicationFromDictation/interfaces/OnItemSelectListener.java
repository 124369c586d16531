/*
 * Callback that receives the selected item as an untyped Object.
 */
package fragments.eRx.ImportMedicationFromDictation.interfaces;

public interface OnItemSelectListener {
    void onItemSelected(Object obj);
}
