/*
 * Holds the display titles of the AWV steps in their screen order, plus the ccm and rpm slug
 * strings grouped into two arrays. getIndexOfStep maps a title back to its position in
 * AWV_COMPONENTS_TITLES, so that array's order is what callers get as a step index.
 */
package fragments.AWV.utils;

public class AWVTitles {
    public static final String ADVANCE_DIRECTIVE = "Advance Directive";
    public static final String ASSESSMENT = "Assessment";
    public static final String PROVIDER_AND_SUPPLIES = "Specialist and Supplier";
    public static final String OFFICE_TESTS = "Vitals";
    public static final String MEDICAL_AND_FAMILY_HISTORY = "History";
    public static final String REVIEW_OF_SYSTEMS = "Review of Systems";
    public static final String PE = "Physical Exam";
    public static final String ROS_AND_PE = "ROS & Physical Exam";
    public static final String MINI_COG = "Cognitive";
    public static final String INTERVENTION = "Plan";
    public static final String PREVENTIVE_SERVICE_PLAN = "Prevention";
    public static final String COUNSELING = "Counseling";
    public static final String PATIENT_COUNSELING = "Patient Counseling";
    public static final String ADDITION_TREATMENT_PLAN = "Additional Treatment Plan";
    /**
     * Because this field is private, its text is reachable from outside only as the last entry of
     * AWV_COMPONENTS_TITLES; it equals SUMMARY, so either string finds index 11.
     */
    private static final String FINISH = "Summary";
    public static final String PATIENT_SELF_ASSESSMENT = "Patient Self Assessment";
    public static final String ROS = "ROS";
    public static final String SUMMARY = "Summary";
    public static final String AWV_CARE_TEAM = "Care Team";

    /**
     * This array has twelve entries, with ROS at index 4. AWVSetupUtils.slugKeys has no ROS slug,
     * so from ROS onward the indices here are one higher than for the matching slug there; for
     * example, Cognitive is 5 here and mini_cog is 4 there. The array is public and not final, so
     * it can be replaced or edited.
     */
    public static String[] AWV_COMPONENTS_TITLES = {
            AWVTitles.PATIENT_SELF_ASSESSMENT,
            AWVTitles.PROVIDER_AND_SUPPLIES,
            AWVTitles.OFFICE_TESTS,
            AWVTitles.MEDICAL_AND_FAMILY_HISTORY,
            AWVTitles.ROS,
            AWVTitles.MINI_COG,
            AWVTitles.ASSESSMENT,
            AWVTitles.INTERVENTION,
            AWVTitles.PREVENTIVE_SERVICE_PLAN,
            AWVTitles.COUNSELING,
            AWVTitles.ADVANCE_DIRECTIVE,
            AWVTitles.FINISH
    };

    /**
     * CCM_ALL and CCM_MY are not in CCM_RELATED_SLUGS, and every slug field here is public and not
     * final.
     */
    public static String CCM_ALL = "ccm_all";
     public static String CCM_MY = "ccm_my";
     /**
      * The nine range-named ccm slugs open CCM_RELATED_SLUGS, in ascending order of the numbers in
      * their names.
      */
     public static String CCM_0_5_SLUG = "ccm_zero";
     public static String CCM_5_10_SLUG = "ccm_five";
     public static String CCM_10_15_SLUG = "ccm_ten";
     public static String CCM_15_20_SLUG = "ccm_fifteen";
     public static String CCM_20_30_SLUG = "ccm_twenty";
     public static String CCM_30_40_SLUG = "ccm_thirty";
     public static String CCM_40_50_SLUG = "ccm_forty";
     public static String CCM_50_60_SLUG = "ccm_fifty";
     public static String CCM_60_PLUS_SLUG = "ccm_sixty";
     public static String CCM_BILLABLE_SLUG = "ccm_billable";

     public static String CCM_NON_BILLABLE_SLUG = "ccm_nonbillable";

     public static String CCM_SLUG = "ccm_ccm";

     public static String RPM_0_5_SLUG = "rpm_zero";
     public static String RPM_5_10_SLUG = "rpm_five";
     public static String RPM_10_15_SLUG = "rpm_ten";
     public static String RPM_15_20_SLUG = "rpm_fifteen";
     public static String RPM_20_PLUS_SLUG = "rpm_twenty";
     public static String RPM_BILLABLE_SLUG = "rpm_billable";

     public static String RPM_NON_BILLABLE_SLUG = "rpm_nonbillable";

     public static String RPM_SLUG = "rpm_rpm";

     /**
      * None of these six slugs is in either related-slug array below.
      */
     public static String INACTIVE_PATIENT_SLUG = "ccm_inactive_patients";
     public static String ALL_PATIENTS_SLUG = "ccm_practice_patient";
     public static String NON_CCM_SLUG = "ccm_nonccm";
     public static String NON_RPM_SLUG = "rpm_nonrpm";
     public static String RPM_PENDING_SLUG = "rpm_pending";
     public static String CCM_REVIEW_SLUG = "careplan_review_pending_reviews";

     /**
      * This array holds twelve ccm slugs: the nine range slugs, billable, nonbillable and ccm_ccm.
      * The values are copied at class initialisation, so reassigning a field later leaves the
      * array unchanged.
      */
     public static String[] CCM_RELATED_SLUGS = { CCM_0_5_SLUG, CCM_5_10_SLUG,
             CCM_10_15_SLUG, CCM_15_20_SLUG, CCM_20_30_SLUG,
            CCM_30_40_SLUG,
            CCM_40_50_SLUG,
            CCM_50_60_SLUG,
            CCM_60_PLUS_SLUG,
            CCM_BILLABLE_SLUG,
            CCM_NON_BILLABLE_SLUG,
            CCM_SLUG
    };

    /**
     * This array holds eight rpm slugs; NON_RPM_SLUG and RPM_PENDING_SLUG are left out.
     */
    public static String[] RPM_RELATED_SLUGS = {
            RPM_0_5_SLUG,
            RPM_5_10_SLUG,
            RPM_10_15_SLUG,
            RPM_15_20_SLUG,
            RPM_20_PLUS_SLUG,
            RPM_BILLABLE_SLUG,
            RPM_NON_BILLABLE_SLUG,
            RPM_SLUG
    };


    /**
     * The method scans the array linearly in order, comparing without regard to case; "vitals"
     * returns 2 and "summary" returns 11.
     */
    public static int getIndexOfStep(String title) {
        for (int i = 0; i < AWVTitles.AWV_COMPONENTS_TITLES.length; i++) {
            if (AWVTitles.AWV_COMPONENTS_TITLES[i].equalsIgnoreCase(title)) {
                return i;
            }
        }
        // A title with no match, including null, returns 0, the same index as Patient Self
        // Assessment.
        return 0;
    }
}
