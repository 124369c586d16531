/*
 * Declares a class with no fields, methods or constructors of its own.
 */
package fragments.PatientEnrollment.utils;

public class PatEnrNorrilinInsuranceUtil {
}
