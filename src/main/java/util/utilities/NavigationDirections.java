/*
 * Fourteen plain constants, with no fields or methods, naming screen-to-screen routes such as
 * enrollment, consent, dashboard, summary and caregiver listing.
 */
package util.utilities;

public enum NavigationDirections {
    RPM_ENROLLMENT,
    CCM_ENROLLMENT,
    CONSENT_FROM_HISTORY,
    CONSENT_FROM_CCM_ENROLLMENT,
    CONSENT_FROM_RPM_ENROLLMENT,
    RPM_DASHBOARD_FROM_LEFT_MENU,
    RPM_DASHBOARD_FROM_RPM_ENROLLMENT,
    RPM_DASHBOARD_FROM_SUMMARY,
    THRESHOLD_FROM_TOP_MENU,
    EDIT_CCM_FROM_SUMMARY,
    VERBAL_CONSENT,
    WRITTEN_CONSENT,
    PATIENT_CCM_SUMMARY,
    CARE_GIVER_LISTING
}
