/*
 * Keeps the instructions, diet and urgency chosen for a radiology test in a shared instance
 * created on first use, with checks for whether each one has been set.
 */
package fragments.CCM.Interventions.radiology.models;

import fragments.CCM.PlanWizard.models.MetaKeyValue;

import listener.ClearAllModelsListener;

public class RadiologyTestDetailModel implements ClearAllModelsListener {

    private static RadiologyTestDetailModel _instance;

    public String patientInstructions;
    public String testInstructions;
    public MetaKeyValue diet;
    public MetaKeyValue urgency;

    public static RadiologyTestDetailModel getInstance() {
        if (_instance == null) {
            _instance = new RadiologyTestDetailModel();
        }
        return _instance;
    }

    public boolean isValidDiet() {
        return diet != null;
    }

    public boolean isValidUrgency() {
        return urgency != null;
    }

    /**
     * Text made only of whitespace counts as missing, e.g. "  " fails after trim.
     */
    public boolean isValidPatientInstructions() {
        return patientInstructions != null && !patientInstructions.trim().isEmpty();
    }

    public boolean isValidTestInstructions() {
        return testInstructions != null && !testInstructions.trim().isEmpty();
    }

    /**
     * Builds a fresh shared instance at once and returns true; references fetched earlier keep the
     * old values.
     */
    @Override
    public boolean onClearData() {
        _instance = null;
        _instance = new RadiologyTestDetailModel();
        return true;
    }
}
