/*
 * Shared holder for the dose calculator's inputs: body surface area, age, weight and units, dose,
 * frequency and concentration values, kept until onClearData drops the instance. getVitalsData
 * creates an empty ErxVitalsData on first use, so it never returns null. setVitalsData may still
 * store null, which the next getVitalsData call replaces.
 */
package fragments.eRx.models;

import listener.ClearAllModelsListener;

public class DoseCalculatorModel implements ClearAllModelsListener {
    private static DoseCalculatorModel _obj;
    public String bsa, age, doseUnit, doseFreqMapp, dose, weight, doseFreq, weightUnit, consMg, consMl;
    public MedicationOptionModel.MedicationOption frequency;
    public ErxVitalsData vitalsData;

    private DoseCalculatorModel() {
    }

    public static DoseCalculatorModel getInstance() {
        if (_obj == null)
            _obj = new DoseCalculatorModel();
        return _obj;
    }

    public ErxVitalsData getVitalsData() {
        if (vitalsData == null) {
            vitalsData = new ErxVitalsData();
        }
        return vitalsData;
    }

    public void setVitalsData(ErxVitalsData vitalsData) {
        this.vitalsData = vitalsData;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }
}
