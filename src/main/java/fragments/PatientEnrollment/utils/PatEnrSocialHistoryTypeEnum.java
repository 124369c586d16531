/*
 * Lists three social history kinds: Tobacco, Alcohol and Drugs.
 */
package fragments.PatientEnrollment.utils;

public enum PatEnrSocialHistoryTypeEnum {
    Tobacco,
    Alcohol,
    Drugs;
}
