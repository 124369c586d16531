/*
 * Eight vital-sign categories, from blood pressure to peak flow, as enum constants.
 */
package fragments.Vitals.enums;

public enum VITALS_TYPES {
    BLOOD_PRESSURE,
    BLOOD_SUGAR,
    PULSE,
    BODY_TEMP,
    RESPIRATION,
    SATURATION,
    I_CONCENTRATION,
    PEAK_FLOW
}
