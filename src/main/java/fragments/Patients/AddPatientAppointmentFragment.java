/*
 * Empty class with no fields or methods.
 */
package fragments.Patients;

public class AddPatientAppointmentFragment {
}
