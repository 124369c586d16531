/*
 * Declares a public class in the patient list package with no members.
 */
package fragments.PatientsList;

public class AdvancedPatientSearchUtil {
}
