/*
 * Singleton for enrollment wizard state: the current and selected step indexes and the chosen CCM
 * type. The private constructor forces callers through getInstance, which recreates the instance
 * after onClearData drops it.
 */
package fragments.CCM.EnrollmentWizard.models;

import listener.ClearAllModelsListener;

public class EnrollmentDataModel implements ClearAllModelsListener {
    private static EnrollmentDataModel ourInstance = new EnrollmentDataModel();

    public static EnrollmentDataModel getInstance() {
        if (ourInstance == null) {
            ourInstance = new EnrollmentDataModel();
        }
        return ourInstance;
    }

    private EnrollmentDataModel() {

    }

    public int currentIndex = 0;
    public int selectedIndex = 0;
    public CCMType ccmType;

    @Override
    public boolean onClearData() {
        ourInstance = null;
        return true;
    }

    public boolean isValidType() {
        return (getInstance().ccmType != null);
    }
}
