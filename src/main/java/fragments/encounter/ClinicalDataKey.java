/*
 * Defines the string keys that name clinical data groups: medications, problems, allergy, health
 * concerns and educations.
 */
package fragments.encounter;

public class ClinicalDataKey {
    public static String MED = "medications";
    public static String PROB = "problems";
    public static String ALLERGY = "allergy";
    public static String HEALTH_CONCERNS = "health_concerns";
    public static String EDU = "educations";
}
