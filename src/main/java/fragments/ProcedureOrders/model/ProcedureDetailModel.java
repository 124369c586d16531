/*
 * Keeps the detail fields entered for a procedure (urgency, patient and test instructions, unit,
 * modifiers) in one lazily created shared instance. onClearData, from ClearAllModelsListener,
 * replaces that instance with a blank one and reports true.
 */
package fragments.ProcedureOrders.model;

import fragments.CCM.PlanWizard.models.MetaKeyValue;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class ProcedureDetailModel implements ClearAllModelsListener {

    private static ProcedureDetailModel obj;

    public MetaKeyValue urgency;
    public String patientInstructions;
    public String testInstructions;
    public String unite;
    public ArrayList<ProcedureOrdersSettingsModel.Modifier> modifiers;

    public static ProcedureDetailModel getInstance() {
        if (obj == null) {
            obj = new ProcedureDetailModel();
        }
        return obj;
    }

    public boolean isValidUrgency() {
        return urgency != null;
    }

    public boolean isValidPatientInstructions() {
        // trim makes whitespace-only text fail, so "  " counts as missing; isValidTestInstructions
        // below works the same way.
        return patientInstructions != null && !patientInstructions.trim().isEmpty();
    }

    public boolean isValidTestInstructions() {
        return testInstructions != null && !testInstructions.trim().isEmpty();
    }

    @Override
    public boolean onClearData() {
        obj = null;
        obj = new ProcedureDetailModel();
        return true;
    }
}
