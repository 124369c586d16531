/*
 * The two document kinds the scanner handles: license IDs and insurance cards.
 */
package fragments.PatientEnrollment.utils.customIdScanner;

public enum ScanType {
    ID_LICENSE,
    INSURANCE;
}
