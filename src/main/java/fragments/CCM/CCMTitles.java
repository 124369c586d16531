/*
 * String constants for care-plan tab titles; the pager fragment stores them as page names and also
 * passes them to NotificationUtil when picking a starting tab, so changing a value affects both.
 */
package fragments.CCM;

public class CCMTitles {
    public static final String SUMMARY = "CCM Summary";

    public static final String PROBLEMS = "Problems";

    public static final String TRACKERS = "Trackers";
    public static final String SCREENING = "Screenings";
    public static final String SUPPORT = "Support";

    public static final String ALLERGIES = "Allergies";
    public static final String MEDICATIONS = "Medications";

    public static final String GOALS = "Goals";
    public static final String BARRIERS = "Barriers";

    public static final String INTERVENTIONS = "Interventions";
    public static final String EDUCATION = "Education";
    public static final String RADIOLOGY = "Radiology";
    public static final String LABS = "Labs";
    public static final String LAB_RESULTS = "Lab Results";

    public static final String PSYCHOSOCIAL = "Psycho/Social";
    public static final String EVENTS = "Events";
    public static final String GUIDELINES = "Guidelines";
    /**
     * Same text as INTERVENTIONS, so the two cannot be told apart by value.
     */
    public static final String OTHER_INTERVENTION = "Interventions";
    public static final String FINISH = "Finish";
}
