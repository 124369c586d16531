/*
 * Callback that passes the chosen object along with a whichFragment string.
 */
package fragments.eRx.ImportMedicationFromDictation.interfaces;

public interface OnItemLongListener {
    void onItemSelected(Object obj, String whichFragment);
}
