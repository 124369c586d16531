/*
 * The three vaccine flows, each mapping to its own model singleton in the helpers.
 */
package fragments.Immunization.Util;

public enum ImmunizationTypeEnum {
    ADMINISTER, ORDER, SCHEDULE
}
