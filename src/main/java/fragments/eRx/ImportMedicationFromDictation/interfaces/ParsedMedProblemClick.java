/*
 * Callback pair: one for a click at a position, one for a check change that also carries an
 * isCheckChanged flag.
 */
package fragments.eRx.ImportMedicationFromDictation.interfaces;

public interface ParsedMedProblemClick {
    void onItemClick(int position);
    void onItemChecked(Object obj, boolean isChecked, boolean isCheckChanged);
}
