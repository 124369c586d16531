/*
 * Declares an empty public class with no fields or methods.
 */
package fragments.eRx.ImportMedicationFromDictation;

public class ImportMedUtil {
}
