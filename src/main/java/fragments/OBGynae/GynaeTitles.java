/*
 * String constants holding the display titles of the OB/Gynae sections, from pregnancy
 * immunizations and labs through histories and exams to the ACOG report. Keeping them in one class
 * lets code that shows or compares these titles share one exact spelling, including case and
 * spacing.
 */
package fragments.OBGynae;

public class GynaeTitles {
    public static final String PREGNANCY_IMMUNIZATIONS = "Pregnancy Immunizations";
    public static final String LABS = "Labs";
    public static final String GROWTH_CHARTS = "Growth Charts";
    public static final String DASHBOARD = "Dashboard";
    public static final String TRENDS = "Trends";
    public static final String TIMELINE = "Timeline";
    public static final String PROBLEMS = "Problems";
    public static final String MEDICATIONS = "Medications";
    public static final String ALLERGIES = "Allergies";
    public static final String VITALS = "Vitals";
    public static final String HISTORIES = "Histories";
    public static final String PHYSICAL_EXAMS = "Physical Exams";
    public static final String EDUCATION = "Education";
    public static final String VISIT_HISTORY = "Visit History";
    public static final String ACOG_REPORT = "ACOG Report";

}
