/*
 * Three vitals contexts: the vital listing, office tests and the provider note.
 */
package fragments.Vitals.enums;

public enum VitalsTypeEnum {
    VITAL_LISTING,
    OFFICE_TESTS,
    PROVIDER_NOTE
}
