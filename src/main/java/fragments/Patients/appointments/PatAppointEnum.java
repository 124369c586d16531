/*
 * Labels handed to PatAppointFragment; the pager below passes the two FOR_TYPE values.
 */
package fragments.Patients.appointments;

public enum PatAppointEnum {
    FROM_CASE,
    FROM_FAX,
    FROM_E_SUPER_BILL,
    FOR_PRO_NOTE,
    FROM_PATIENT_SUMMARY,
    FOR_TYPE_CURRENT,
    FOR_TYPE_PAST
}
