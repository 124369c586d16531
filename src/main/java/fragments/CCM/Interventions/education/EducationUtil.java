/*
 * Shared keys and user-facing strings for the education screens; RecommendedFragment compares its
 * navigation direction against the two DIRECTION values, ignoring case, to pick which education
 * request to send, and shows TITLE in the title bar.
 */
package fragments.CCM.Interventions.education;

public class EducationUtil {
    public final static String TITLE_KEY = "titleKey";
    public final static String DIRECTION_MEDICATION = "directionMedication";
    public final static String DIRECTION_PROBLEM = "directionProblem";
    public final static String NO_PROBLEMS_ADDED = "No Problems added for this patient. Please add problems.";
    public final static String SEARCH_EDUCATIONAL_MATERIAL = "Search Educational Material";
    public final static String TITLE = "Recommended Education";
    public final static String PLEASE_SELECT_EDU_TRY_AGAIN = "Please select Education and Try Again";

}
