/*
 * Holds the suggested-patient filter label and key in one lazily created shared instance,
 * defaulting to "All Patients" and an empty key.
 */
package fragments;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class SuggestedPatientFilterDataModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;

    private static SuggestedPatientFilterDataModel instance = null;

    public static SuggestedPatientFilterDataModel getInstance() {

        if (instance == null) {
            instance = new SuggestedPatientFilterDataModel();
        }
        return instance;
    }

    public String filterText = "All Patients";
    public String filterKey = "";

    @Override
    public boolean onClearData() {
        // Dropping the instance makes the next getInstance call start again from the defaults.
        instance = null;
        return true;
    }
}
