/*
 * Three vitals filter scopes: everything, the current encounter, or a date range.
 */
package fragments.Vitals.enums;

public enum VitalsFilterEnum {
    ALL,
    THIS_ENCOUNTER,
    DATE_RANGE
}
