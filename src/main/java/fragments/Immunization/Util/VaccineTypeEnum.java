/*
 * Vaccine filter: ALL sends no active parameter, ACTIVE sends 1 and INACTIVE sends 0.
 */
package fragments.Immunization.Util;

public enum VaccineTypeEnum {
    ALL,
    INACTIVE,
    ACTIVE
}
