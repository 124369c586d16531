package fragments.Vitals;
import android.widget.EditText;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fragments.BaseFragment;
import fragments.Vitals.enums.VitalsTypeEnum;
import fragments.Vitals.enums.VitalsValidationTypes;
import fragments.Vitals.models.AddVitalsDataModel;
import fragments.Vitals.models.BloodPressureVitalModel;
import fragments.Vitals.models.ItemVitalModel;
import fragments.Vitals.services.VitalsService;
import fragments.Vitals.util.VitalsUtil;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import util.utilities.DateTimeUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class AddNewVitalsFragment extends BaseFragment {

    private EditText mEtDateTime, mEtDiastolic, mEtSystolic, mEtWeightVal1, mEtWeightVal2, mEtHeightVal1, mEtHeightVal2, mBSugarResultEt, mEtBsa, mEtBmi;
    private EditText mEtPulseResult, mEtBodyTempResult, mEtRespResult;
    private EditText mEtOxySaturation;
    private EditText mEtIConcentration;
    private EditText mEtPeakFlow;
    private EditText mEtPregWeightVal1, mEtEstimateWeightVal1, mEtRecommendedWeightVal1, mEtWaist, mEtHeadCircumference;
    private EditText mEtComments;
    private SegmentedGroup mSgUnits;
    private String mNavigationDirection;
    private VitalsTypeEnum mVitalType;
    private BloodPressureVitalModel mNewBpObject;
    private ItemVitalModel mNewBSugarObj, mNewPulseObj, mNewBodyTempObj, mNewRespObj, mNewOxySatObj, mNewIConcentrationObj, mNewPeakFlowObj;
    private String mSelectedWaistUnit, mSelectedHeadCircumUnit;
    private VitalsService mVitalService;

    private void calculateBmiBsa() {
        if (isNotValidForBMI()) return;

        // These two read the height fields (feet and inches in standard units, centimetres in
        // metric), not weight.
        String weightStr1 = mEtHeightVal1.getText().toString();
        String weightStr2 = mEtHeightVal2.getText().toString();
        String strWeight1 = mEtWeightVal1.getText().toString();
        String strWeight2 = mEtWeightVal2.getText().toString();

        double heightInch = 0.0, weightLbs = 0.0;
        boolean isStandardUnit = isSelectedMeasurementUnitStandard();

        if (isStandardUnit) {
            //Converting to inches will be easier for BSA Formula
            double height1 = Util.getDoubleValue(weightStr1);
            double height2 = Util.getDoubleValue(weightStr2);
            double weight1 = Util.getDoubleValue(strWeight1);
            double weight2 = Util.getDoubleValue(strWeight2);
            // Feet times 12 plus inches. Example: 5 ft 7 in gives 67 in. Ounces are divided by 16,
            // so 150 lb 8 oz gives 150.5 lb.
            heightInch = ((height1 * 12) + height2);
            weightLbs = weight1 + (weight2 / 16); //Converting to lbs from Ounces
        } else {
            //metric unit isSelectedMeasurementUnitStandard() returns false
            //Converting to inches and lbs
            double height1 = Util.getDoubleValue(weightStr1);
            double weight1 = Util.getDoubleValue(strWeight1);
            // Metric uses only the first field of each pair. Example: 170 cm gives about 66.93 in,
            // and 70 kg gives about 154.32 lb.
            heightInch = height1 * .393701; // in inches

            weightLbs = weight1 * 2.20462; // in lbs
        }

        // Only negative inputs are rejected here. Zero passes, and a zero product then yields a
        // BSA of 0, which is shown as NONE.
        if (!(heightInch >= 0 && weightLbs >= 0)) {
            mEtBsa.setText(NONE);
            mEtBmi.setText(NONE);
            return;
        }

        double bsa = calculateBsa(heightInch, weightLbs);
        // Up to three decimals for BSA and two for BMI. A result that is not positive clears the
        // field to NONE.
        String bsaStr = bsa > 0 ? new DecimalFormat("0.###").format(bsa) : NONE;

        mEtBsa.setText(bsaStr);

        double bmi = calculateBMI(heightInch, weightLbs);
        String bmiStr = bmi > 0 ? new DecimalFormat("0.##").format(bmi) : NONE;
        mEtBmi.setText(bmiStr);
    }

    private double calculateBsa(double heightInches, double weightLbs) {
        // Square root of (height in inches × weight in lbs / 3131), which is why both units are
        // first converted to inches and lbs. Example: 67 in and 150.5 lb give 10083.5 / 3131 ≈
        // 3.2206, and the square root is ≈ 1.795.
        return Math.sqrt((heightInches * weightLbs) / 3131.0);
    }

    private boolean isSelectedMeasurementUnitStandard() {
        final boolean isStandard;
        int selectedId = mSgUnits.getCheckedRadioButtonId();
        if (selectedId == R.id.rb_unit_standard) {
            isStandard = true;
        } else if (selectedId == R.id.rb_unit_mertic) {
            isStandard = false;
        } else {
            // With no button checked, or an unexpected id, the unit falls back to standard.
            // saveVitals relies on this same fallback for the is_metric flag.
            isStandard = true;//By default standard
        }
        return isStandard;
    }

    private void handleMeasurementUnit(boolean isStandard, boolean callUpdateModel) {
        if (isStandard) {
            // In standard units the ounces and inches fields are enabled and the first fields are
            // set to number input. In metric those second fields lose their unit label and are
            // disabled, and the first fields accept decimals.
            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_lbs), R.id.etu_weight_1);
            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_ounces), R.id.etu_weight_2);
            Util.setEditTextEnabledForUnit(mAQuery, R.id.etu_weight_2, "", false, true);
            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_feet), R.id.etu_height_1);

            // The body temperature unit label switches between Fahrenheit here and Celsius in the
            // metric branch.
            Util.setUnitForNumberFloatingInput(mAQuery, "\u1d52F", R.id.etu_body_tmp_result);
            Util.setUnitForNumberFloatingInput(mAQuery, getInchStr(), R.id.etu_height_2);
            Util.setEditTextEnabledForUnit(mAQuery, R.id.etu_height_2, "", false, true);
            Util.setEditTextDecimalPlaces(mEtWeightVal1, 3, 0);
            Util.setEditTextDecimalPlaces(mEtHeightVal1, 2, 0);
            Util.setEditTextTypeNumber(mEtWeightVal1);
            Util.setEditTextTypeNumber(mEtHeightVal1);

            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_lbs), R.id.et_preg_weight_1);
            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_ounces), R.id.et_preg_weight_2);
            Util.setEditTextEnabledForUnit(mAQuery, R.id.et_preg_weight_2, "", false, true);
            Util.setEditTextDecimalPlaces(mEtPregWeightVal1, 3, 0);
            Util.setEditTextTypeNumber(mEtPregWeightVal1);

            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_lbs), R.id.et_estimate_weight_1);
            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_ounces), R.id.et_estimate_weight_2);
            Util.setEditTextEnabledForUnit(mAQuery, R.id.et_estimate_weight_2, "", false, true);
            Util.setEditTextDecimalPlaces(mEtEstimateWeightVal1, 3, 0);
            Util.setEditTextTypeNumber(mEtEstimateWeightVal1);

            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_lbs), R.id.et_recommended_weight_1);
            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_ounces), R.id.et_recommended_weight_2);
            Util.setEditTextEnabledForUnit(mAQuery, R.id.et_recommended_weight_2, "", false, true);
            Util.setEditTextDecimalPlaces(mEtRecommendedWeightVal1, 3, 0);
            Util.setEditTextTypeNumber(mEtRecommendedWeightVal1);

            // The model's stored measurement values are updated only when the caller asks, after
            // the labels and input types have been switched.
            if (callUpdateModel)
                updateMeasurementValuesInModel();

        } else {
            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_kg), R.id.etu_weight_1);
            Util.setUnitForNumberFloatingInput(mAQuery, "", R.id.etu_weight_2);
            Util.setEditTextEnabledForUnit(mAQuery, R.id.etu_weight_2, "", false, false);
            Util.setEditTextTypeDecimal(mEtWeightVal1);
            Util.setEditTextDecimalPlaces(mEtWeightVal1, 3, 2);

            Util.setUnitForNumberFloatingInput(mAQuery, "\u1d52C", R.id.etu_body_tmp_result);
            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_cm), R.id.etu_height_1);
            Util.setUnitForNumberFloatingInput(mAQuery, "", R.id.etu_height_2);
            Util.setEditTextEnabledForUnit(mAQuery, R.id.etu_height_2, "", false, false);
            Util.setEditTextTypeDecimal(mEtHeightVal1);
            Util.setEditTextDecimalPlaces(mEtHeightVal1, 3, 2);

            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_kg), R.id.et_preg_weight_1);
            Util.setUnitForNumberFloatingInput(mAQuery, NONE, R.id.et_preg_weight_2);
            Util.setEditTextEnabledForUnit(mAQuery, R.id.et_preg_weight_2, "", false, false);
            Util.setEditTextTypeDecimal(mEtPregWeightVal1);
            Util.setEditTextDecimalPlaces(mEtPregWeightVal1, 3, 2);

            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_kg), R.id.et_estimate_weight_1);
            Util.setUnitForNumberFloatingInput(mAQuery, NONE, R.id.et_estimate_weight_2);
            Util.setEditTextEnabledForUnit(mAQuery, R.id.et_estimate_weight_2, "", false, false);
            Util.setEditTextTypeDecimal(mEtEstimateWeightVal1);
            Util.setEditTextDecimalPlaces(mEtEstimateWeightVal1, 3, 2);


            Util.setUnitForNumberFloatingInput(mAQuery, getStr(R.string.unit_kg), R.id.et_recommended_weight_1);
            Util.setUnitForNumberFloatingInput(mAQuery, NONE, R.id.et_recommended_weight_2);
            Util.setEditTextEnabledForUnit(mAQuery, R.id.et_recommended_weight_2, "", false, false);
            Util.setEditTextTypeDecimal(mEtRecommendedWeightVal1);
            Util.setEditTextDecimalPlaces(mEtRecommendedWeightVal1, 3, 2);

            if (callUpdateModel)
                updateMeasurementValuesInModel();
        }
    }

    private String getOxygenJson(ArrayList<ItemVitalModel> oxygenList) {
        // Returns NONE when the list is not valid. Otherwise each item is serialized and then
        // given its non-blank sub value titles under sub_val1, sub_val2 and sub_val, and the
        // list's toString yields a JSON array text.
        String strOxygenJson = NONE;
        if (ListUtil.isValidArrayList(oxygenList)) {
            //Adds the sub value titles as strings next to the serialized values
            ArrayList<JsonObject> oxGenSatArray = new ArrayList<>();
            Gson gson = GsonUtil.getGson();
            for (ItemVitalModel itemVitalModel : oxygenList) {
                JsonObject jsonObject = gson.toJsonTree(itemVitalModel).getAsJsonObject();
                if (TextUtils.isTextValid(itemVitalModel.subValue1Title))
                    jsonObject.addProperty("sub_val1", itemVitalModel.subValue1Title);

                if (TextUtils.isTextValid(itemVitalModel.subValue2Title))
                    jsonObject.addProperty("sub_val2", itemVitalModel.subValue2Title);

                if (TextUtils.isTextValid(itemVitalModel.subValueTitle))
                    jsonObject.addProperty("sub_val", itemVitalModel.subValueTitle);

                oxGenSatArray.add(jsonObject);
            }

            strOxygenJson = oxGenSatArray.toString();
        }
        return strOxygenJson;
    }

    private void saveVitals() {
        //region validation of entered values
        boolean isAnyValueAddedInList = ListUtil.isValidList(AddVitalsDataModel.getInstance().measurement) ||
                ListUtil.isValidList(AddVitalsDataModel.getInstance().bloodPressure) || ListUtil.isValidList(AddVitalsDataModel.getInstance().bloodSugarList)
                || ListUtil.isValidList(AddVitalsDataModel.getInstance().bodyTemperature) || ListUtil.isValidList(AddVitalsDataModel.getInstance().oxygenSaturation) || ListUtil.isValidList(AddVitalsDataModel.getInstance().inhaledConcentration)
                || ListUtil.isValidList(AddVitalsDataModel.getInstance().peakFlow) || ListUtil.isValidList(AddVitalsDataModel.getInstance().pulse) || ListUtil.isValidList(AddVitalsDataModel.getInstance().respiration);

        boolean isAnyValuetEntered = TextUtils.isAnyValidEtString(mEtSystolic, mEtDiastolic, mBSugarResultEt, mEtPulseResult
                , mEtBodyTempResult, mEtRespResult);

        boolean isAnyValueSelected = isAnyValueAddedInList || isAnyValuetEntered;

        if (!isAnyValueSelected) // for refusals
            isAnyValueSelected = AddVitalsDataModel.getInstance().isValidRefusal();

        if (!isAnyValueSelected) //when any weight is added
            isAnyValueSelected = TextUtils.isAnyValidEtString(mEtWeightVal1, mEtHeightVal1, mEtPregWeightVal1, mEtEstimateWeightVal1, mEtRecommendedWeightVal1, mEtWaist, //Added Device other test values
                    mEtBodyTempResult, mEtOxySaturation, mEtIConcentration, mEtPeakFlow);

        if (!isAnyValueSelected)
            isAnyValueSelected = !isAdditionalTestsValuesEmpty();

        if (!isAnyValueSelected)// for head circumference
            isAnyValueSelected = showHeadCircumference() && TextUtils.isAnyValidEtString(mEtHeadCircumference);

        if (!isAnyValueSelected) {
            showToast("Please enter at least one vital.");
            return;
        }

        if (verifyWeightHeightValues())
            return;

        if (verifyWaistValue())
            return;

        if (verifyHeadCircumValue())
            return;

        // From here each step stops the save on the first failure. The verify* methods return true
        // when a value is out of range, and the add*ObjectInModel(false) methods return false.
        if (!addBpObjectInModel(false))
            return;
        //endregion

        //region adding blood sugar
        if (!addBSugarObjectInModel(false))
            return;

        //endregion

        //region pulse
        if (!addPulseObjectInModel(false))
            return;
        //endregion

        //region Body Temperature
        if (!addBodyTempObjectInModel(false))
            return;
        //endregion

        //region Respiration
        if (!addRespirationObjectInModel(false))
            return;
        //endregion

        //region pulse oxymetry
        if (!addOxySatObjectInModel(false))
            return;
        //endregion

        //region Inhaled concentration
        if (!addICObjectInModel(false))
            return;
        //endregion

        //region Peak flow
        if (!addPFObjectInModel(false))
            return;
        //endregion

        //region Whisper Test Result
        if (verifyWhisperTestValues())
            return;
        //endregion

        addNewValuesToModel();//Add the newly entered items to the model before saving

        //region Service Call save Vitals

        JSONObject params = new JSONObject();
        Gson gson = new Gson();
        try {
            // An existing record keeps its id, encounter and entry type. A new one takes its entry
            // type from the vital type, with office tests keyed by their own type and everything
            // else sent as "vital".
            if (isTextValid(AddVitalsDataModel.getInstance().oldVitalId)) {
                params.put("id", AddVitalsDataModel.getInstance().oldVitalId);
                params.put("encounter", AddVitalsDataModel.getInstance().oldEncounterId);
                params.put(getStr(R.string.vital_key_entry_type), AddVitalsDataModel.getInstance().entryType);
            } else {
                params.put(getStr(R.string.vital_key_entry_type), VitalsUtil.isTypeOfficeTests(mVitalType) ? VitalsUtil.getVitalTypeKey(mVitalType) : "vital");
                // isValidValues is checked first so equalsIgnoreCase is never called on an empty
                // direction. Entries opened from the patient pager get no encounter attached.
                if (TextUtils.isValidValues(mNavigationDirection) && !mNavigationDirection.equalsIgnoreCase("direction_patient_pager"))
                    params = PatientUtil.putRespectiveEncounter(params, mSelectedPatient, mNavigationDirection);
            }

            // Additional tests are sent only for office tests that have values. Patient
            // instructions are sent only for the vitals type, so at most one of the two keys is
            // present.
            if (VitalsUtil.isTypeOfficeTests(mVitalType) && !isAdditionalTestsValuesEmpty()) {
                params.put(getStr(R.string.vital_key_additional_tests), getAdditionalTests());
            } else if (VitalsUtil.isTypeVitals(mVitalType)) {
                params.put(getStr(R.string.vital_key_patient_inst), TextUtils.getFieldText(mEtComments));
            }

            params.put(getStr(R.string.vital_key_measurement), getMeasurementParam());
            // The flag is inverted relative to the method name: "0" means standard and "1" means
            // metric.
            params.put(getStr(R.string.vital_key_is_metric), isSelectedMeasurementUnitStandard() ? "0" : "1");
            params.put(getStr(R.string.vital_key_date_time), DateTimeUtil.get24FormatDate(TextUtils.getFieldText(mEtDateTime)));
            params.put("pid", mSelectedPatient.pid);

            if (AddVitalsDataModel.getInstance().isValidRefusal()) {
                params.put("refusal", gson.toJson(AddVitalsDataModel.getInstance().refusal));
            }

            if (ListUtil.isValidList(AddVitalsDataModel.getInstance().bloodPressure))
                params.put(getStr(R.string.vital_key_bp), gson.toJson(AddVitalsDataModel.getInstance().bloodPressure));

            if (ListUtil.isValidList(AddVitalsDataModel.getInstance().bodyTemperature))
                params.put(getStr(R.string.vital_key_body_temp), gson.toJson(AddVitalsDataModel.getInstance().bodyTemperature));

            if (ListUtil.isValidList(AddVitalsDataModel.getInstance().oxygenSaturation))
                params.put(getStr(R.string.vital_key_oxy_sat), gson.toJson(AddVitalsDataModel.getInstance().oxygenSaturation));

            if (ListUtil.isValidList(AddVitalsDataModel.getInstance().inhaledConcentration))
                params.put("oxygen_concentration", gson.toJson(AddVitalsDataModel.getInstance().inhaledConcentration));

            if (ListUtil.isValidList(AddVitalsDataModel.getInstance().peakFlow))
                params.put("oxygen_peak_flow", gson.toJson(AddVitalsDataModel.getInstance().peakFlow));

            if (ListUtil.isValidList(AddVitalsDataModel.getInstance().bloodSugarList))
                params.put(getString(R.string.vital_key_blood_sugar), gson.toJson(AddVitalsDataModel.getInstance().bloodSugarList));

            if (ListUtil.isValidList(AddVitalsDataModel.getInstance().pulse))
                params.put(getStr(R.string.vital_key_pulse), gson.toJson(AddVitalsDataModel.getInstance().pulse));

            if (ListUtil.isValidList(AddVitalsDataModel.getInstance().respiration))
                params.put(getStr(R.string.vital_key_respiration), gson.toJson(AddVitalsDataModel.getInstance().respiration));
        } catch (JSONException e) {
            Logger.logException(e);
        }

        // The handler is named as a string, so a rename of addVitalsCallback must be matched here.
        mVitalService.addPatientVitals(params, true, new CallBack(this, "addVitalsCallback"));
        //endregion
    }

    private void addNewValuesToModel() {
        //Added new values to model
        //Added BP values
        if (mNewBpObject != null) AddVitalsDataModel.getInstance().addBloodPressureItem(mNewBpObject);

        //Added BSugar values
        if (mNewBSugarObj != null) AddVitalsDataModel.getInstance().addBSugarItem(mNewBSugarObj);


        //Added Pulse values
        if (mNewPulseObj != null) AddVitalsDataModel.getInstance().addPulseItem(mNewPulseObj);

        //Added Body Temp values
        if (mNewBodyTempObj != null) AddVitalsDataModel.getInstance().addBodyTempItem(mNewBodyTempObj);

        //Added Respiration values
        if (mNewRespObj != null) AddVitalsDataModel.getInstance().addRespirationItem(mNewRespObj);

        //Added OxygenSaturation values
        if (mNewOxySatObj != null)
            AddVitalsDataModel.getInstance().addOxygenSaturationItem(mNewOxySatObj);

        //Added Inhaled Concentration values
        if (mNewIConcentrationObj != null)
            AddVitalsDataModel.getInstance().addIConcentrationItem(mNewIConcentrationObj);

        //Added Peak Flow values
        if (mNewPeakFlowObj != null)
            AddVitalsDataModel.getInstance().addPeakFlowItem(mNewPeakFlowObj);
    }

    private boolean verifyHeadCircumValue() {
        String value;
        value = TextUtils.getFieldText(mEtHeadCircumference);
        // An empty field is not an error and lets the save continue. A return of true means the
        // value failed its rule and the save stops.
        if (!isTextValid(value))
            return false;

        VitalsValidationTypes validationRule;
        // Inches select the inch rule, and any other unit, including an unset one, falls back to
        // the centimetre rule.
        if (TextUtils.areTwoStringEqual(mSelectedHeadCircumUnit, getInchStr()))
            validationRule = VitalsValidationTypes.HEAD_CIRCUMFERENCE_IN;
        else
            validationRule = VitalsValidationTypes.HEAD_CIRCUMFERENCE_CM;

        if (isValueValidFromRule(value, validationRule)) return false;
        else return true;
    }

    private boolean verifyWaistValue() {
        String value;
        value = TextUtils.getFieldText(mEtWaist);
        if (!isTextValid(value))
            return false;

        VitalsValidationTypes validationRule;
        // Same unit rule as head circumference: inches select WAIST_IN, and anything else selects
        // WAIST_CM.
        if (TextUtils.areTwoStringEqual(mSelectedWaistUnit, getInchStr()))
            validationRule = VitalsValidationTypes.WAIST_IN;
        else
            validationRule = VitalsValidationTypes.WAIST_CM;

        if (isValueValidFromRule(value, validationRule)) return false;
        else return true;

    }

}
