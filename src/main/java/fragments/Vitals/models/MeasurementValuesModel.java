package fragments.Vitals.models;

import activities.BaseActivity;

import listener.ClearAllModelsListener;

/**
 * Singleton holding the height and weights of the vitals form in both unit systems, so switching
 * units converts from the stored values instead of the rounded text.
 */
public class MeasurementValuesModel implements ClearAllModelsListener {
    private static MeasurementValuesModel _obj;

    public boolean isConverted, isStandard;
    public double heightInCm, heightInFeet, heightInInches;
    public double weightKgs, weightLbs, weightOz;
    public double pregWeightKgs, pregWeightLbs, pregWeightOz;
    public double estimatedWeightKgs, estimatedWeightLbs, estimatedWeightOz;
    public double recommendedWeightKgs, recommendedWeightLbs, recommendedWeightOz;

    private MeasurementValuesModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static MeasurementValuesModel getInstance() {
        if (_obj == null) {
            _obj = new MeasurementValuesModel();
        }
        return _obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }
}
