/*
 * Declares two no-argument callbacks, saveDataInModel and setAdapterOnSelected, for implementers.
 */
package fragments.PatientEnrollment.utils;

public interface PatEnrollmentFragListener {
    public void saveDataInModel();
    public void setAdapterOnSelected();
}
