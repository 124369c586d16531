/*
 * Callback pair: one for a click at a position with a header flag, one for a check change with an
 * isParsedMed flag.
 */
package fragments.eRx.ImportMedicationFromDictation.interfaces;

public interface ParseProblemClickListener {
    void onItemClick(int position, boolean isHeader);
    void onItemChecked(Object obj, boolean isChecked, boolean isParsedMed);
}
