/*
 * Holds one lazily created, process-wide record with an id, a reviewed-by-provider value and a
 * force-ignore flag for the AWV summary. onClear drops the record, so the next getInstance starts
 * with null fields and the flag false.
 */
package fragments.Patients.models;

public class PatientRightSearchCheckModel {

    private static PatientRightSearchCheckModel instance;
    private boolean isForceIgnore;

    public String id;
    public String reviewedByProvider;

    private PatientRightSearchCheckModel() {

    }

    public static PatientRightSearchCheckModel getInstance() {
        if (instance == null) {
            instance = new PatientRightSearchCheckModel();
        }

        return instance;
    }

    public void onClear() {
        instance = null;
    }

    public void setForceIgnoreAwvSummary(boolean forceIgnore) {
        this.isForceIgnore = forceIgnore;
    }

    public boolean isForceIgnoreAwvSummary() {
        return this.isForceIgnore;
    }

}
