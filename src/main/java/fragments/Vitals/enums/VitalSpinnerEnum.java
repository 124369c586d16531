/*
 * Eleven constants naming vitals option sets, from blood type and cuff settings to oxygen sources.
 */
package fragments.Vitals.enums;

public enum VitalSpinnerEnum {
    BLOOD_TYPE,
    BP_POSITION,
    BP_CUFF_LOCATION,
    BP_CUFF_SIZE,
    PULSE_RHYTHM,
    BT_METHOD,
    RESP_PATTERN,
    SAT_METHOD,
    SAT_SOURCE,
    INH_SOURCE,
    BLOOD_GROUP
}
