/*
 * Each constant names one measured field, and several come as unit variants of one measure, such
 * as kilograms, pounds and ounces, or Fahrenheit and Celsius.
 */
package fragments.Vitals.enums;

public enum VitalsValidationTypes {
    WEIGHT_KG,
    WEIGHT_LBS,
    WEIGHT_OZ,
    HEIGHT_CM,
    HEIGHT_FT,
    HEIGHT_IN,
    BMI,
    BSA,
    WAIST_IN,
    WAIST_CM,
    HEAD_CIRCUMFERENCE_IN,
    HEAD_CIRCUMFERENCE_CM,
    HEAD_CIRCUMFERENCE_PERCENTILE,
    SYSTOLIC,
    DIASTOLIC,
    PULSE,
    BODY_TEMP_FH,
    BODY_TEMP_C,
    RESPIRATION,
    OXY_SAT,
    I_CONCENTRATION,
    PEAK_FLOW_OXY_SAT,
    A1C
}
