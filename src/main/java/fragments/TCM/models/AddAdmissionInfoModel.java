/*
 * A lazily created singleton that holds the admission form's fields, each starting as an empty
 * string. Clearing drops the instance, so the next getInstance starts from blank fields.
 */
package fragments.TCM.models;

import listener.ClearAllModelsListener;

public class AddAdmissionInfoModel implements ClearAllModelsListener {
    private static AddAdmissionInfoModel instance;
    public String admissionDate = "", admissionTo = "", admissionToLocation = "", comments = "";

    public static AddAdmissionInfoModel getInstance() {
        if (instance == null)
            instance = new AddAdmissionInfoModel();
        return instance;
    }

    @Override
    public boolean onClearData() {
        if (instance != null) {
            instance = null;
        }
        return true;
    }
}
