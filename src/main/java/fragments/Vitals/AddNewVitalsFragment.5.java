package fragments.Vitals;

import android.widget.EditText;

import fragments.BaseFragment;
import fragments.Vitals.enums.VITALS_TYPES;
import fragments.Vitals.models.AddVitalsDataModel;
import fragments.Vitals.models.BloodPressureVitalModel;
import fragments.Vitals.models.ItemVitalModel;
import fragments.Vitals.models.MeasurementValuesModel;
import fragments.Vitals.models.VitalMetaItemObject;
import fragments.Vitals.models.VitalsListItemModel;
import fragments.Vitals.util.DualValueResult;
import fragments.Vitals.util.VitalsUtil;
import fragments.encounter.providerNote.models.ParseDataListModel;

import java.text.DecimalFormat;
import org.evsarix.carecinch.R;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;

public class AddNewVitalsFragment extends BaseFragment {

    private String mSelectedHeadCircumUnit, mSelectedWaistUnit;
    private EditText mEtDateTime, mEtBodyTempResult,
            mEtHeightVal1, mEtHeightVal2,
            mEtWeightVal1, mEtWeightVal2,
            mEtPregWeightVal1, mEtPregWeightVal2,
            mEtEstimateWeightVal1, mEtEstimateWeightVal2,
            mEtRecommendedWeightVal1, mEtRecommendedWeightVal2,
            mEtBmi, mEtBsa, mEtWaist, mEtComments, mEtHeadCircumPercent,
            mEtHeadCircumference;

    private VitalMetaItemObject mSelectedBloodGroup;
    private VitalsListItemModel mSelectedVitalData;

    private boolean isChangedProgrammatically;

    private ItemVitalModel mNewBodyTempObj;
    private ItemVitalModel mNewPulseObj;
    private ItemVitalModel mNewRespObj;
    private ItemVitalModel mNewOxySatObj;
    private BloodPressureVitalModel mNewBpObject;
    private ItemVitalModel mNewIConcentrationObj;
    private ItemVitalModel mNewPeakFlowObj;

    private double mPatAgeWrtEffecDateFPerc;

    /**
     * Commits the form in a fixed order. Each list section is first added to the model, then the
     * model is pushed to the adapters, and only after that are the inputs and pending objects
     * cleared. Clearing earlier would drop the values being saved.
     */
    private void saveDataInModel() {
        addBpObjectInModel(false);
        addBSugarObjectInModel(false);
        addPulseObjectInModel(false);
        addBodyTempObjectInModel(false);
        addRespirationObjectInModel(false);
        addOxySatObjectInModel(false);
        addICObjectInModel(false);
        addPFObjectInModel(false);

        addNewValuesToModel();

        setAllRecyclerAdapters();

        // Resetting every VITALS_TYPES section makes the next entry start blank, even for sections
        // the user never touched.
        for (VITALS_TYPES types : VITALS_TYPES.values()) {
            resetSectionFields(types);
        }
        // The pending per-section objects are dropped so a later save cannot add the same reading
        // twice.
        mNewPeakFlowObj = null;
        mNewIConcentrationObj = null;
        mNewOxySatObj = null;
        mNewBodyTempObj = null;
        mNewBpObject = null;
        mNewPulseObj = null;
        mNewRespObj = null;

        // Every single-value field is set to null before it is rebuilt. A field the user emptied
        // then clears the earlier saved value instead of keeping it.
        AddVitalsDataModel.getInstance().weight = null;
        if (TextUtils.isAnyValidEtString(mEtWeightVal1, mEtWeightVal2)) {
            AddVitalsDataModel.getInstance().weight = new ItemVitalModel("",
                    getStr(R.string.weight),
                    TextUtils.getFieldText(mEtWeightVal1),
                    getUnitStrForFloatingInput(R.id.etu_weight_1),
                    "",
                    TextUtils.getFieldText(mEtWeightVal2),
                    getUnitStrForFloatingInput(R.id.etu_weight_2));
        }
        // The first and second unit labels are both read from et_preg_weight_1.
        AddVitalsDataModel.getInstance().pregWeight = null;
        if (TextUtils.isAnyValidEtString(mEtPregWeightVal1, mEtPregWeightVal2)) {
            AddVitalsDataModel.getInstance().pregWeight = new ItemVitalModel("",
                    getStr(R.string.pregnancy_weight),
                    TextUtils.getFieldText(mEtPregWeightVal1),
                    getUnitStrForFloatingInput(R.id.et_preg_weight_1),
                    "",
                    TextUtils.getFieldText(mEtPregWeightVal2),
                    getUnitStrForFloatingInput(R.id.et_preg_weight_1));
        }
        AddVitalsDataModel.getInstance().estimatedWeight = null;
        if (TextUtils.isAnyValidEtString(mEtEstimateWeightVal1, mEtEstimateWeightVal2)) {
            AddVitalsDataModel.getInstance().estimatedWeight = new ItemVitalModel("",
                    getStr(R.string.estimated_weight),
                    TextUtils.getFieldText(mEtEstimateWeightVal1),
                    getUnitStrForFloatingInput(R.id.et_estimate_weight_1),
                    "",
                    TextUtils.getFieldText(mEtEstimateWeightVal2),
                    getUnitStrForFloatingInput(R.id.et_estimate_weight_2));
        }
        AddVitalsDataModel.getInstance().recommendedWeight = null;
        if (TextUtils.isAnyValidEtString(mEtRecommendedWeightVal1, mEtRecommendedWeightVal2)) {
            AddVitalsDataModel.getInstance().recommendedWeight = new ItemVitalModel("",
                    getStr(R.string.recommended_weight),
                    TextUtils.getFieldText(mEtRecommendedWeightVal1),
                    getUnitStrForFloatingInput(R.id.et_recommended_weight_1),
                    "",
                    TextUtils.getFieldText(mEtRecommendedWeightVal2),
                    getUnitStrForFloatingInput(R.id.et_recommended_weight_2));
        }
        AddVitalsDataModel.getInstance().height = null;
        if (TextUtils.isAnyValidEtString(mEtHeightVal1, mEtHeightVal2)) {
            AddVitalsDataModel.getInstance().height = new ItemVitalModel(
                    "",
                    getStr(R.string.height),
                    TextUtils.getFieldText(mEtHeightVal1),
                    getUnitStrForFloatingInput(R.id.etu_height_1),
                    "",
                    TextUtils.getFieldText(mEtHeightVal2),
                    getUnitStrForFloatingInput(R.id.etu_height_2));
        }
        AddVitalsDataModel.getInstance().bmi = null;
        if (TextUtils.isAnyValidEtString(mEtBmi)) {
            AddVitalsDataModel.getInstance().bmi = new ItemVitalModel("",
                    getStr(R.string.bmi_title),
                    TextUtils.getFieldText(mEtBmi),
                    getUnitStrForFloatingInput(R.id.etu_bmi),
                    "");
        }
        AddVitalsDataModel.getInstance().bsa = null;
        if (TextUtils.isAnyValidEtString(mEtBsa)) {
            AddVitalsDataModel.getInstance().bsa = new ItemVitalModel("",
                    getStr(R.string.bsa_title),
                    TextUtils.getFieldText(mEtBsa),
                    getUnitStrForFloatingInput(R.id.etu_bsa),
                    "");
        }
        AddVitalsDataModel.getInstance().waist = null;
        if (TextUtils.isAnyValidEtString(mEtWaist)) {
            AddVitalsDataModel.getInstance().waist = new ItemVitalModel("",
                    getStr(R.string.waist_title),
                    TextUtils.getFieldText(mEtWaist),
                    mSelectedWaistUnit,
                    "");
        }
        AddVitalsDataModel.getInstance().headCircumference = null;
        // Head circumference and its percentile use isValidEditTextString, while the other fields
        // use isAnyValidEtString.
        if (TextUtils.isValidEditTextString(mEtHeadCircumference)) {
            AddVitalsDataModel.getInstance().headCircumference = new ItemVitalModel("",
                    getStr(R.string.head_circumference_title),
                    TextUtils.getFieldText(mEtHeadCircumference),
                    mSelectedHeadCircumUnit,
                    "");
        }
        AddVitalsDataModel.getInstance().headCircumferencePer = null;
        if (TextUtils.isValidEditTextString(mEtHeadCircumPercent)) {
            AddVitalsDataModel.getInstance().headCircumferencePer = new ItemVitalModel("",
                    getStr(R.string.head_circum_percent),
                    TextUtils.getFieldText(mEtHeadCircumPercent),
                    NONE,
                    NONE);
        }
        // Blood type is written into ParseDataListModel's parsed vitals, not AddVitalsDataModel.
        // Without valid parsed vitals the selection is not stored at all.
        if (ParseDataListModel.getInstance().isValidVitals()) {
            ParseDataListModel.getInstance().response.data.vitals.bloodType = new ItemVitalModel(NONE,
                    getStr(R.string.blood_type_title),
                    mSelectedBloodGroup != null ? mSelectedBloodGroup.toString() : NONE,
                    NONE, NONE);
        }
        // Comments are always assigned, even when the field is empty.
        AddVitalsDataModel.getInstance().comments = TextUtils.getFieldText(mEtComments);

    }

    /**
     * Age is measured at the entered date, with the time part cut off, not at today. The
     * head-circumference, BMI-percentile and weight-for-length views depend on it, so they are
     * refreshed here. With no patient or no date, the previous age is kept. Before the first call
     * the field holds the default 0.0, so the under-2 and up-to-3 checks pass.
     */
    private void getAgeWrtEffectDateFPercentile() {
        if (this.isValidPat() && TextUtils.isValidEditTextString(mEtDateTime)) {
            mPatAgeWrtEffecDateFPerc = DateTimeUtil.getAgeFVitals(
                    TextUtils.getValidText(mSelectedPatient.dob),
                    DateTimeUtil.getServerDateFormat(
                            getDateOnly(
                                    DateTimeUtil.getServerDate(
                                            TextUtils.getFieldText(mEtDateTime)))));
            handleHeadCircumView();
            handleBmiPercentView();
            handleWflPercentView();
        }
    }


    /**
     * Returns the text before the first separator, i.e. the date part of a date-time string.
     * String.split drops trailing empty strings, so a value made only of separators gives an empty
     * array and falls to the else branch.
     */
    private String getDateOnly(String date) {
        if (TextUtils.isTextValid(date)) {
            String[] parts = date.split(SPACE);
            if (parts.length > 0) {
                return parts[0];
            } else {
                return NONE;
            }
        } else {
            return NONE;
        }
    }

    /**
     * Inclusive bound: an age of exactly 3 still shows head circumference.
     */
    private boolean showHeadCircumference() {
        return mPatAgeWrtEffecDateFPerc <= 3;
    }

    /**
     * Both bounds are inclusive. At exactly 2 the BMI percentile and the weight-for-length
     * percentile are both shown.
     */
    private boolean isShowBmiPercent() {
        return mPatAgeWrtEffecDateFPerc >= 2 && mPatAgeWrtEffecDateFPerc <= 20;
    }

    /**
     * Inclusive bound, unlike isPatUnder2, which uses a strict < 2.
     */
    private boolean isShowWeiFLenPercent() {
        return mPatAgeWrtEffecDateFPerc <= 2;
    }

    private boolean isValidVitalData() {
        return mSelectedVitalData != null;
    }


    /**
     * Switches every measurement field to the newly selected unit system and rewrites the inputs
     * in that system. BMI/BSA and weight-for-length run last so they read the rewritten values.
     */
    private void updateMeasurementValuesInModel() {

        // When isConverted is set, the weights come from the stored model values instead of the
        // displayed text, which may have been rounded. Heights are always read from the fields.
        boolean isConverted = MeasurementValuesModel.getInstance().isConverted;

        String heightVal1 = mEtHeightVal1.getText().toString();
        String heightVal2 = mEtHeightVal2.getText().toString();
        String weightVal1 = isConverted ? TextUtils.getStringFromDouble(
                MeasurementValuesModel.getInstance().weightKgs) : mEtWeightVal1.getText().toString();
        String weightVal2 = isConverted ? TextUtils.getStringFromDouble(
                MeasurementValuesModel.getInstance().weightOz) : mEtWeightVal2.getText().toString();
        String pregweightVal1 = isConverted ? TextUtils.getStringFromDouble(
                MeasurementValuesModel.getInstance().pregWeightKgs) : getFieldText(mEtPregWeightVal1);
        String pregweightVal2 = isConverted ? TextUtils.getStringFromDouble(
                MeasurementValuesModel.getInstance().pregWeightOz) : getFieldText(mEtPregWeightVal2);
        String estiweightVal1 = isConverted ? TextUtils.getStringFromDouble(
                MeasurementValuesModel.getInstance().estimatedWeightKgs) : getFieldText(mEtEstimateWeightVal1);
        String estiweightVal2 = isConverted ? TextUtils.getStringFromDouble(
                MeasurementValuesModel.getInstance().estimatedWeightOz) : getFieldText(mEtEstimateWeightVal2);
        String recdweightVal1 = isConverted ? TextUtils.getStringFromDouble(
                MeasurementValuesModel.getInstance().recommendedWeightKgs) : getFieldText(mEtRecommendedWeightVal1);
        String recdweightVal2 = isConverted ? TextUtils.getStringFromDouble(
                MeasurementValuesModel.getInstance().recommendedWeightOz) : getFieldText(mEtRecommendedWeightVal2);

        // Pattern "#" prints whole numbers only, rounding half-even, e.g. 154.32 lb shows as
        // "154". Pounds and feet use it; ounces and inches keep two decimals through formatDouble.
        DecimalFormat formatter = new DecimalFormat("#");
        // isStandard is stored before the branch, so the model records the target system even if a
        // conversion below yields zeros.
        MeasurementValuesModel.getInstance().isStandard = isSelectedMeasurementUnitStandard();
        if (isSelectedMeasurementUnitStandard()) {
            //change kg to lbs, oz
            double mHeight1 = Util.getDoubleValue(heightVal1);

            MeasurementValuesModel.getInstance().heightInCm = mHeight1;
            // Despite its name, feetTemp holds total inches. The cast applies before the division,
            // so feet is an integer division. For example, 170 cm gives 66.93 in, which becomes 66
            // / 12 = 5 ft, and 66.93 % 12 = 6.93 in.
            double feetTemp = mHeight1 * 0.393701;
            MeasurementValuesModel.getInstance().heightInFeet = (int) feetTemp / 12;
            MeasurementValuesModel.getInstance().heightInInches = feetTemp % 12;

            // In this branch the kilogram value is read from the first field only; the second
            // weight field is not used.
            MeasurementValuesModel.getInstance().weightKgs = Util.getDoubleValue(weightVal1);
            DualValueResult kgToLbsOz = convertWeightKgToLbsOz(Util.getDoubleValue(weightVal1));
            MeasurementValuesModel.getInstance().weightLbs = kgToLbsOz.first;
            MeasurementValuesModel.getInstance().weightOz = kgToLbsOz.second;

            MeasurementValuesModel.getInstance().pregWeightKgs = Util.getDoubleValue(pregweightVal1);
            kgToLbsOz = convertWeightKgToLbsOz(Util.getDoubleValue(pregweightVal1));
            MeasurementValuesModel.getInstance().pregWeightLbs = kgToLbsOz.first;
            MeasurementValuesModel.getInstance().pregWeightOz = kgToLbsOz.second;

            MeasurementValuesModel.getInstance().estimatedWeightKgs = Util.getDoubleValue(estiweightVal1);
            kgToLbsOz = convertWeightKgToLbsOz(Util.getDoubleValue(estiweightVal1));
            MeasurementValuesModel.getInstance().estimatedWeightLbs = kgToLbsOz.first;
            MeasurementValuesModel.getInstance().estimatedWeightOz = kgToLbsOz.second;

            MeasurementValuesModel.getInstance().recommendedWeightKgs = Util.getDoubleValue(recdweightVal1);
            kgToLbsOz = convertWeightKgToLbsOz(Util.getDoubleValue(recdweightVal1));
            MeasurementValuesModel.getInstance().recommendedWeightLbs = kgToLbsOz.first;
            MeasurementValuesModel.getInstance().recommendedWeightOz = kgToLbsOz.second;

            // Non-positive results clear the field instead of showing 0. The same rule applies to
            // every field rewritten below.
            if (MeasurementValuesModel.getInstance().heightInInches > 0) {
                mEtHeightVal2.setText(formatDouble(MeasurementValuesModel.getInstance().heightInInches));
            } else {
                mEtHeightVal2.setText("");
            }
            if (TextUtils.isValidEditTextString(mEtBodyTempResult)) {
                mEtBodyTempResult.setText(""
                        + formatDouble(VitalsUtil.celciusToFHeight(
                                TextUtils.getEditTextString(mEtBodyTempResult))));
            }
            // The converted list entries are skipped when isChangedProgrammatically is set. The
            // single input field above is converted either way.
            if (AddVitalsDataModel.getInstance().isValidBodyTemperature() && !isChangedProgrammatically) {
                for (ItemVitalModel model : AddVitalsDataModel.getInstance().bodyTemperature) {
                    model.value = formatDouble(VitalsUtil.celciusToFHeight(model.value));
                    model.unit = "\u1D52F";
                }
                setRecyclerAdapter(VITALS_TYPES.BODY_TEMP);
            }

            if (MeasurementValuesModel.getInstance().heightInFeet > 0) {
                mEtHeightVal1.setText(formatter.format(MeasurementValuesModel.getInstance().heightInFeet));
            } else {
                mEtHeightVal1.setText("");
            }
            if (MeasurementValuesModel.getInstance().weightLbs > 0) {
                mEtWeightVal1.setText(formatter.format(MeasurementValuesModel.getInstance().weightLbs));
            } else {
                mEtWeightVal1.setText("");
            }
            if (MeasurementValuesModel.getInstance().weightOz > 0) {
                mEtWeightVal2.setText(formatDouble(
                        MeasurementValuesModel.getInstance().weightOz));
            } else {
                mEtWeightVal2.setText("");
            }
            if (MeasurementValuesModel.getInstance().pregWeightLbs > 0) {
                mEtPregWeightVal1.setText(formatter.format(MeasurementValuesModel.getInstance().pregWeightLbs));
            } else {
                mEtPregWeightVal1.setText("");
            }
            if (MeasurementValuesModel.getInstance().pregWeightOz > 0) {
                mEtPregWeightVal2.setText(formatDouble(
                        MeasurementValuesModel.getInstance().pregWeightOz));
            } else {
                mEtPregWeightVal2.setText("");
            }
            if (MeasurementValuesModel.getInstance().estimatedWeightLbs > 0) {
                mEtEstimateWeightVal1.setText(formatter.format(MeasurementValuesModel.getInstance().estimatedWeightLbs));
            } else {
                mEtEstimateWeightVal1.setText("");
            }
            if (MeasurementValuesModel.getInstance().estimatedWeightOz > 0) {
                mEtEstimateWeightVal2.setText(formatDouble(
                        MeasurementValuesModel.getInstance().estimatedWeightOz));
            } else {
                mEtEstimateWeightVal2.setText("");
            }
            if (MeasurementValuesModel.getInstance().recommendedWeightLbs > 0) {
                mEtRecommendedWeightVal1.setText(formatter.format(MeasurementValuesModel.getInstance().recommendedWeightLbs));
            } else {
                mEtRecommendedWeightVal1.setText("");
            }
            if (MeasurementValuesModel.getInstance().recommendedWeightOz > 0) {
                mEtRecommendedWeightVal2.setText(formatDouble(
                        MeasurementValuesModel.getInstance().recommendedWeightOz));
            } else {
                mEtRecommendedWeightVal2.setText("");
            }

        } else {
            //change lbs, oz to kg
            double mHeight1 = Util.getDoubleValue(heightVal1);
            double mHeight2 = Util.getDoubleValue(heightVal2);

            MeasurementValuesModel.getInstance().heightInInches = mHeight2;
            MeasurementValuesModel.getInstance().heightInFeet = (int) mHeight1;
            // Centimetres come from total inches times 2.54. For example, 5 ft 7 in = 67 in, which
            // gives 170.18 cm. Feet are truncated to an integer for the stored value, but the full
            // first-field value is used here.
            MeasurementValuesModel.getInstance().heightInCm = (mHeight2
                    + (mHeight1 * 12)) * 2.54;
            MeasurementValuesModel.getInstance().weightLbs = Util.getDoubleValue(weightVal1);
            MeasurementValuesModel.getInstance().weightOz = Util.getDoubleValue(weightVal2);
            MeasurementValuesModel.getInstance().pregWeightLbs = Util.getDoubleValue(pregweightVal1);
            MeasurementValuesModel.getInstance().pregWeightOz = Util.getDoubleValue(pregweightVal2);
            MeasurementValuesModel.getInstance().estimatedWeightLbs = Util.getDoubleValue(estiweightVal1);
            MeasurementValuesModel.getInstance().estimatedWeightOz = Util.getDoubleValue(estiweightVal2);
            MeasurementValuesModel.getInstance().recommendedWeightLbs = Util.getDoubleValue(recdweightVal1);
            MeasurementValuesModel.getInstance().recommendedWeightOz = Util.getDoubleValue(recdweightVal2);


            if (TextUtils.isValidEditTextString(mEtBodyTempResult)) {
                mEtBodyTempResult.setText(""
                        + formatDouble(VitalsUtil.fHeightToCelcius(
                                TextUtils.getEditTextString(mEtBodyTempResult))));
            }
            if (AddVitalsDataModel.getInstance().isValidBodyTemperature() && !isChangedProgrammatically) {
                for (ItemVitalModel model : AddVitalsDataModel.getInstance().bodyTemperature) {
                    model.value = formatDouble(VitalsUtil.fHeightToCelcius(model.value));
                    model.unit = "\u1D52C";
                }
                setRecyclerAdapter(VITALS_TYPES.BODY_TEMP);
            }

            // Kilograms are derived only after pounds and ounces are stored, because they are
            // computed from those model values.
            MeasurementValuesModel.getInstance().weightKgs = convertLbsOzToKg(
                    MeasurementValuesModel.getInstance().weightLbs,
                    MeasurementValuesModel.getInstance().weightOz);
            MeasurementValuesModel.getInstance().pregWeightKgs = convertLbsOzToKg(
                    MeasurementValuesModel.getInstance().pregWeightLbs,
                    MeasurementValuesModel.getInstance().pregWeightOz);
            MeasurementValuesModel.getInstance().estimatedWeightKgs = convertLbsOzToKg(
                    MeasurementValuesModel.getInstance().estimatedWeightLbs,
                    MeasurementValuesModel.getInstance().estimatedWeightOz);
            MeasurementValuesModel.getInstance().recommendedWeightKgs = convertLbsOzToKg(
                    MeasurementValuesModel.getInstance().recommendedWeightLbs,
                    MeasurementValuesModel.getInstance().recommendedWeightOz);

            if (MeasurementValuesModel.getInstance().weightKgs > 0) {
                mEtWeightVal1.setText(formatDouble(MeasurementValuesModel.getInstance().weightKgs));
            } else {
                mEtWeightVal1.setText("");
            }
            // The metric layout uses one field per measurement, so each second field is cleared
            // after the combined value is written to the first.
            mEtWeightVal2.setText("");
            if (MeasurementValuesModel.getInstance().heightInCm > 0) {
                mEtHeightVal1.setText(formatDouble(MeasurementValuesModel.getInstance().heightInCm));
            } else {
                mEtHeightVal1.setText("");
            }
            mEtHeightVal2.setText("");
            if (MeasurementValuesModel.getInstance().pregWeightKgs > 0) {
                mEtPregWeightVal1.setText(formatDouble(MeasurementValuesModel.getInstance().pregWeightKgs));
            } else {
                mEtPregWeightVal1.setText("");
            }
            mEtPregWeightVal2.setText("");
            if (MeasurementValuesModel.getInstance().estimatedWeightKgs > 0) {
                mEtEstimateWeightVal1.setText(formatDouble(MeasurementValuesModel.getInstance().estimatedWeightKgs));
            } else {
                mEtEstimateWeightVal1.setText("");
            }
            mEtEstimateWeightVal2.setText("");
            if (MeasurementValuesModel.getInstance().recommendedWeightKgs > 0) {
                mEtRecommendedWeightVal1.setText(formatDouble(MeasurementValuesModel.getInstance().recommendedWeightKgs));
            } else {
                mEtRecommendedWeightVal1.setText("");
            }
            mEtRecommendedWeightVal2.setText("");

        }
        calculateBmiBsa();
        callWeiFLenPercent();
    }

    /**
     * At most two decimals, with trailing zeros dropped. For example, 6.929 gives "6.93" and 5.0
     * gives "5".
     */
    private String formatDouble(double value) {
        DecimalFormat formatter1 = new DecimalFormat("0.##");
        return formatter1.format(value) + NONE;
    }

    /**
     * Pregnancy is the only condition checked here that makes BMI invalid.
     */
    private boolean isNotValidForBMI() {
        return isPatPregnant();
    }

    private boolean isPatPregnant() {
        return mSelectedPatient != null && mSelectedPatient.isPatientPreg();
    }

    private boolean isPatUnder2() {
        return mPatAgeWrtEffecDateFPerc < 2;
    }
}
