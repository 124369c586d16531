package fragments.Vitals;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import fragments.BaseFragment;
import fragments.Vitals.enums.VITALS_TYPES;
import fragments.Vitals.enums.VitalSpinnerEnum;
import fragments.Vitals.enums.VitalsTypeEnum;
import fragments.Vitals.enums.VitalsValidationTypes;
import fragments.Vitals.models.AddVitalsDataModel;
import fragments.Vitals.models.BloodPressureVitalModel;
import fragments.Vitals.models.ItemVitalModel;
import fragments.Vitals.models.VitalMetaItemObject;
import fragments.Vitals.models.VitalsListItemModel;
import fragments.Vitals.models.VitalsRuleModel;
import fragments.Vitals.models.WeightFLengthPercentModel;
import fragments.Vitals.util.DualValueResult;
import fragments.Vitals.util.VitalsUtil;

import java.text.DecimalFormat;

import listener.inputField.InputTextWatcher;
import org.evsarix.carecinch.R;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.NumberUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerCrossClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddNewVitalsFragment extends BaseFragment {

    private final InputTextWatcher mMeasurementTextChangeListener;
    private final InputTextWatcher mEffectiveDateWatcher;
    private final InputTextWatcher mHeadCircWatcher;
    private final InputTextWatcher mBmiWatcher;
    private EditText mEtOxySaturation;
    private EditText mEtPeakFlow;
    private EditText mEtSatVolume;
    private EditText mEtPfTime;
    private MaterialSpinner mSpSatOxygenSource;
    private MaterialSpinner mSpSatMethod;
    private EditText mEtPulseResult;
    private MaterialSpinner mSpPulseRhythm;
    private EditText mEtPulseTime;
    private EditText mEtBpTime;
    private EditText mEtSystolic;
    private EditText mEtDiastolic;
    private MaterialSpinner mSpBpPosition;
    private MaterialSpinner mSpBpCuffLocation;
    private MaterialSpinner mSpBpCuffSize;
    private EditText mEtHeightVal1;
    private EditText mEtHeightVal2;
    private EditText mEtWaist;
    private EditText mEtDateTime;
    private EditText mEtBodyTempResult;
    private MaterialSpinner mSpBodTempMethod;
    private EditText mEtBodyTempTime;
    private EditText mEtComments;
    private EditText mEtWeightVal1;
    private EditText mEtWeightVal2;
    private EditText mEtHeadCircumference;
    private EditText mEtRespResult;
    private MaterialSpinner mSpRespPattern;
    private EditText mEtRespTime;
    private EditText mEtOxyDevice;
    private EditText mEtBmi;
    private EditText mEtWieFLenPercent;
    private RadioGroup mBSugarRG;
    private EditText mBSugarResultEt;
    private EditText mBSugarTimeEt;
    private EditText mEtIConcentratinTime;
    private EditText mEtIConcentrationVolume;
    private EditText mEtIConcentration;
    private MaterialSpinner mSpIConcentrationOxygenSource;
    private EditText mWhisperAttempt1EtU;
    private EditText mWhisperAttempt2EtU;
    private EditText etSatTime;

    private BloodPressureVitalModel mSelectedBpForEdit;
    private ItemVitalModel mNewPeakFlowObj;
    private ItemVitalModel mSelectedBSugarFEdit;
    private ItemVitalModel mSelectedPulseForEdit;
    private ItemVitalModel mSelectedBtForEdit;
    private ItemVitalModel mSelectedRespForEdit;
    private ItemVitalModel mSelectedOxySatForEdit;
    private ItemVitalModel mSelectedIConcentrationForEdit;
    private ItemVitalModel mSelectedPeakFlowForEdit;
    private VitalsListItemModel mSelectedVitalData;
    private VitalsTypeEnum mVitalType;
    private String mSelectedWaistUnit;
    private String mSelectedHeadCircumUnit;

    private VitalMetaItemObject mSelectedBpPosition;
    private VitalMetaItemObject mSelectedCuffLocation;
    private VitalMetaItemObject mSelectedCuffSize;
    private VitalMetaItemObject mSelectedPulseRhythm;
    private VitalMetaItemObject mSelectedBtMethod;
    private VitalMetaItemObject mSelectedRespPattern;
    private VitalMetaItemObject mSelectedBloodGroup;
    private VitalMetaItemObject mSelectSatOxygenSource;
    private VitalMetaItemObject mSelectSatMethod;
    private EditText mEtInOxyFlow;

    /**
     * Returns false to stop the save. An empty peak flow is an error only for "add more"; on a
     * normal save it just means the section was left out.
     */
    private boolean addPFObjectInModel(boolean isFromAddMore) {
        String value = TextUtils.getFieldText(mEtPeakFlow);
        if (!TextUtils.isValidEditTextString(mEtPeakFlow)) {
            if (isFromAddMore) {
                requestFocus(mEtPeakFlow);
                showToast("Please Enter Peak Flow");
                return false;
            } else {
                return true;
            }
        }
        // Uses the server rule when the inhaled concentration rules are loaded; otherwise the
        // value must fall within the fixed range 1 to 100.
        if (VitalsRuleModel.getInstance().isValidInhaledConcentrationValidationData()) {
            if (!isValueValidFromRule(value, VitalsValidationTypes.PEAK_FLOW_OXY_SAT)) {
                requestFocus(mEtPeakFlow);
                return false;
            }
        } else {
            if (!VitalsUtil.validateValueWithRule(value, "1", "100")) {
                showToast(VitalsUtil.getFormattedErrorMessage(getAct(), VitalsUtil.getFieldTitleFromType(getAct(), VitalsValidationTypes.PEAK_FLOW_OXY_SAT), "1", "100", false));
                requestFocus(mEtPeakFlow);
                return false;
            }
        }
        // In edit mode the selected item is updated in place, and no new object is created.
        if (mSelectedPeakFlowForEdit != null) { // For edit Peak Flow
            mSelectedPeakFlowForEdit.value = value;
            mSelectedPeakFlowForEdit.time = DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtPfTime), false);
        } else { // For add new Peak Flow
            mNewPeakFlowObj = new ItemVitalModel("", "Peak Flow", value, "L/min", DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtPfTime), false), NONE, NONE, "", NONE, "");
            // Only "add more" pushes the new item into the model right away and clears it.
            // Otherwise it stays in mNewPeakFlowObj for a later save.
            if (isFromAddMore) {
                AddVitalsDataModel.getInstance().addPeakFlowItem(mNewPeakFlowObj);
                mNewPeakFlowObj = null;
            }
        }
        return true;
    }

    /**
     * Clears one section's inputs and its edit selection, so the next add creates a new entry
     * instead of overwriting the old one. A null type does nothing.
     */
    private void resetSectionFields(VITALS_TYPES ACTION_TYPE) {
        if (ACTION_TYPE == null)
            return;

        switch (ACTION_TYPE) {
            case BLOOD_PRESSURE:
                mEtSystolic.setText("");
                mEtDiastolic.setText("");
                SpinnerUtil.setSpinnerDefaultData(mSpBpPosition, "");
                SpinnerUtil.setSpinnerDefaultData(mSpBpCuffLocation, "");
                SpinnerUtil.setSpinnerDefaultData(mSpBpCuffSize, "");
                mSelectedBpPosition = null;
                mSelectedCuffLocation = null;
                mSelectedCuffSize = null;
                resetTimeField(mEtBpTime);
                updateAddSectionButtonTitle(ACTION_TYPE, getStr(R.string.add_more_bp));
                mSelectedBpForEdit = null;
                break;

            case BLOOD_SUGAR:
                mBSugarRG.check(R.id.rb_fasting);
                mBSugarResultEt.setText(NONE);
                resetTimeField(mBSugarTimeEt);
                updateAddSectionButtonTitle(ACTION_TYPE, getString(R.string.add_more_b_sugar));
                mSelectedBSugarFEdit = null;
                break;

            case PULSE:
                mEtPulseResult.setText("");
                SpinnerUtil.setSpinnerDefaultData(mSpPulseRhythm, "");
                mSelectedPulseRhythm = null;
                resetTimeField(mEtPulseTime);
                updateAddSectionButtonTitle(ACTION_TYPE, getStr(R.string.add_more_pulse));
                mSelectedPulseForEdit = null;
                break;

            case BODY_TEMP:
                mEtBodyTempResult.setText("");
                SpinnerUtil.setSpinnerDefaultData(mSpBodTempMethod, "");
                mSelectedBtMethod = null;
                resetTimeField(mEtBodyTempTime);
                updateAddSectionButtonTitle(ACTION_TYPE, getStr(R.string.add_more_body_temp));
                mSelectedBtForEdit = null;
                break;

            case RESPIRATION:
                mEtRespResult.setText("");
                SpinnerUtil.setSpinnerDefaultData(mSpRespPattern, "");
                mSelectedRespPattern = null;
                resetTimeField(mEtRespTime);
                updateAddSectionButtonTitle(ACTION_TYPE, getStr(R.string.add_more_respiration));
                mSelectedRespForEdit = null;
                break;

            case SATURATION:
                mEtOxySaturation.setText(NONE);
                mSpSatOxygenSource.setText(NONE);
                // Saturation does not go back to empty. Its method defaults to SPO2, with the
                // option id in lower case.
                mSpSatMethod.setText("SPO2");
                mSelectSatMethod = new VitalMetaItemObject("SPO2");
                mSelectSatMethod.option_id = "SPO2".toLowerCase();
                mEtSatVolume.setText(NONE);
                mEtOxyDevice.setText(NONE);
                resetTimeField(etSatTime);
                updateAddSectionButtonTitle(ACTION_TYPE, getStr(R.string.add_more_oxy_sat));
                mSelectedOxySatForEdit = null;
                updateOxyDeviceVisib();
                break;

            case I_CONCENTRATION:

                mEtIConcentration.setText(NONE);
                mSpIConcentrationOxygenSource.setText(NONE);
                mEtIConcentrationVolume.setText(NONE);
                resetTimeField(mEtIConcentratinTime);
                updateAddSectionButtonTitle(ACTION_TYPE, "Add More Inhaled Concentration");
                mSelectedIConcentrationForEdit = null;
                TextUtils.clrEt(mEtInOxyFlow);

                break;

            case PEAK_FLOW:

                mEtPeakFlow.setText(NONE);
                mEtPfTime.setText(NONE);
                mEtIConcentrationVolume.setText(NONE);
                resetTimeField(mEtPfTime);
                updateAddSectionButtonTitle(ACTION_TYPE, "Add More Peak Flow");
                mSelectedPeakFlowForEdit = null;

                break;
        }
        // Runs for every type, including ones with no case above.
        KeyBoardUtil.hideKeyboard(mEtComments);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (VitalsUtil.isTypeOfficeTests(mVitalType)) {
            setTitleBarBelowText(getTitle());
        } else if (VitalsUtil.isTypeVitals(mVitalType)) {
            setTitleBarBelowText(getTitle());
        } else {
            setTitleBarBelowText(getTitle());
        }
    }

    /**
     * A null selection means the screen is adding vitals rather than editing them.
     */
    private String getTitle() {
        return mSelectedVitalData == null ? "Add Vitals" : "Update Vitals";
    }

    /**
     * The watchers are fields that outlive the view, so they are detached here before the view is
     * torn down.
     */
    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        VitalsUtil.getInstance().removeListener();
        removeTextWatchers();
        super.onDestroyView();
    }

    private void removeTextWatchers() {
        mEtWeightVal1.removeTextChangedListener(mMeasurementTextChangeListener);
        mEtWeightVal2.removeTextChangedListener(mMeasurementTextChangeListener);
        mEtHeightVal1.removeTextChangedListener(mMeasurementTextChangeListener);
        mEtHeightVal2.removeTextChangedListener(mMeasurementTextChangeListener);
        mEtDateTime.removeTextChangedListener(mEffectiveDateWatcher);
        mEtHeadCircumference.removeTextChangedListener(mHeadCircWatcher);
        mEtBmi.removeTextChangedListener(mBmiWatcher);
    }

    /**
     * A null spinner type gives no listener at all.
     */
    private SpinnerCrossClickListener getSpinnerCancelClickListener(VitalSpinnerEnum spinner) {
        if (spinner == null)
            return null;

        return () -> {
            switch (spinner) {

                case BP_POSITION:

                    mSelectedBpPosition = null;

                    break;
                case BP_CUFF_LOCATION:
                    mSelectedCuffLocation = null;

                    break;
                case BP_CUFF_SIZE:
                    mSelectedCuffSize = null;
                    break;
                case PULSE_RHYTHM:
                    mSelectedPulseRhythm = null;
                    break;
                case BT_METHOD:
                    mSelectedBtMethod = null;
                    break;
                case RESP_PATTERN:
                    mSelectedRespPattern = null;
                    break;

                // The volume field only applies while an oxygen source is chosen, so clearing the
                // source also hides and empties it.
                case SAT_SOURCE:
                    mSelectSatOxygenSource = null;
                    goneView(mAQuery, R.id.et_sat_volume);
                    mEtSatVolume.setText(NONE);
                    break;
                case INH_SOURCE:
                    mSelectedIConcentrationForEdit = null;
                    goneView(mAQuery, R.id.et_inh_concentration_volume);
                    mEtIConcentrationVolume.setText(NONE);
                    break;
                case BLOOD_GROUP:
                    mSelectedBloodGroup = null;
                    break;
            }
        };
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    /**
     * 0.45359237 kg equals one pound. Whole pounds are kept and the remainder becomes ounces
     * without rounding: 10 kg is 22.046 lb, giving 22 lb and about 0.74 oz.
     */
    private DualValueResult convertWeightKgToLbsOz(double kg) {
        double converted = kg / 0.45359237;
        double lb = Math.floor(converted);
        double oz = (converted - lb) * 16;
        return new DualValueResult(lb, oz);
    }

    /**
     * 0.393701 inches per centimetre, so 170 cm gives about 66.93 in.
     */
    private double convertHeightCentimeterToInches(double cm) {
        if (cm == 0)
            return 0;

        return cm * 0.393701;
    }

    /**
     * This is the inverse of the method above, so 66 in gives about 167.64 cm.
     */
    private double convertHeightInchesToCentimeters(double inch) {
        if (inch == 0)
            return 0;

        return inch / 0.393701;
    }

    /**
     * For example, 22 lb 8 oz is 22.5 * 0.45359237, about 10.21 kg.
     */
    private double convertLbsOzToKg(double lbs, double oz) {
        return (lbs + oz / 16) * 0.45359237;
    }

    private void showWaistUnitPopup(final TextView view, boolean isWaist) {
        PopupMenu popup;
        popup = new PopupMenu(getAct(), view);
        String[] unitsNames = {getStr(R.string.unit_cm), getInchStr()};
        for (int i = 0; i < unitsNames.length; i++)
            popup.getMenu().add(0, i, 0, unitsNames[i]);
        // The old unit is read from the field before it is overwritten, so the conversion knows
        // which direction to go.
        popup.setOnMenuItemClickListener(item -> {
            String unit = item.getTitle().toString();
            view.setText(unit);
            if (isWaist) {
                updateValueForUnit(mEtWaist, unit, mSelectedWaistUnit);
                mSelectedWaistUnit = unit;
            } else {
                updateValueForUnit(mEtHeadCircumference, unit, mSelectedHeadCircumUnit);
                mSelectedHeadCircumUnit = unit;
            }
            return true;
        });
        popup.show();
    }

    /**
     * Applies the new unit's decimal limits first, then converts the value only when both units
     * are known, the field is not empty and the unit has actually changed.
     */
    private void updateValueForUnit(EditText editText, String newUnit, String oldUnit) {
        updateWaistHeadCircumLength(editText, newUnit);

        if (TextUtils.isValidValues(newUnit, oldUnit) && TextUtils.isValidEditTextString(editText)) {
            if (!newUnit.equals(oldUnit)) {
                if (newUnit.equals(getStr(R.string.unit_cm))) {
                    double cm = convertHeightInchesToCentimeters(Util.getDoubleValue(TextUtils.getFieldText(editText)));
                    // Keeps at most two decimals and drops trailing zeros, so 100 in is shown as
                    // 254.
                    DecimalFormat formatter = new DecimalFormat("##0.##");
                    editText.setText(formatter.format(cm));
                } else if (newUnit.equals(getInchStr())) {
                    double inches = convertHeightCentimeterToInches(Util.getDoubleValue((TextUtils.getFieldText(editText))));
                    // Inches are capped at 99.99 so the converted value never exceeds two integer
                    // digits. For example, 260 cm gives 102.36 in, which becomes 99.99.
                    if (inches > 99.99) {
                        inches = 99.99;
                    }
                    DecimalFormat formatter = new DecimalFormat("#0.##");
                    editText.setText(formatter.format(inches));
                }
            }
        }
    }

    /**
     * Other types get an empty title.
     */
    private String getNuanceFieldTitle() {
        if (VitalsUtil.isTypeVitals(mVitalType)) {
            return getStr(R.string.comment_title);
        } else if (VitalsUtil.isTypeOfficeTests(mVitalType)) {
            return getStr(R.string.tug_notes);
        } else if (VitalsUtil.isTypeProviderNote(mVitalType)) {
            return getStr(R.string.comment_title);
        } else {
            return "";
        }
    }

    /**
     * Returns true when a value is invalid, which is the opposite of the usual check. Only office
     * tests are checked. An empty attempt is allowed, and any value above 3 is rejected.
     */
    private boolean verifyWhisperTestValues() {
        if (VitalsUtil.isTypeOfficeTests(mVitalType)) {
            String whisperAttempt1 = mWhisperAttempt1EtU.getText().toString();
            String whisperAttempt2 = mWhisperAttempt2EtU.getText().toString();

            if (TextUtils.isValidValues(whisperAttempt1) && TextUtils.getIntegerValue(whisperAttempt1) > 3) {
                showToast(getStr(R.string.whisper_test_error));
                mWhisperAttempt1EtU.requestFocus();
                return true;
            }

            if (TextUtils.isValidValues(whisperAttempt2) && TextUtils.getIntegerValue(whisperAttempt2) > 3) {
                mWhisperAttempt2EtU.requestFocus();
                showToast(getStr(R.string.whisper_test_error));
                return true;
            }
        }

        return false;
    }

    private void updateWaistHeadCircumLength(EditText editText, String unit) {
        if (TextUtils.isValidValues(unit) && editText != null) {
            if (unit.equalsIgnoreCase(getInchStr())) {
                Util.setEditTextDecimalPlaces(editText, 2, 2);
            } else if (unit.equalsIgnoreCase(getStr(R.string.unit_cm))) {
                Util.setEditTextDecimalPlaces(editText, 3, 2);
            }
        }
    }

    /**
     * With standard units the two fields are pounds and ounces, rounded to 2 decimals in kg. With
     * metric units the first field is already kg and the second is ignored.
     */
    private double getWeightKg() {
        String lbs = mEtWeightVal1.getText().toString();
        String oz = mEtWeightVal2.getText().toString();
        if (isSelectedMeasurementUnitStandard()) {
            return NumberUtil.round(convertLbsOzToKg(Util.getDoubleValue(lbs), Util.getDoubleValue(oz)), 2);
        } else {
            return Util.getDoubleValue(lbs);
        }
    }

    /**
     * With standard units the fields are feet and inches: 5 ft 7 in is 67 in, about 170.18 cm.
     * With metric units the first field is already cm.
     */
    private double getHeightCm() {
        String feet = mEtHeightVal1.getText().toString();
        String inches = mEtHeightVal2.getText().toString();
        if (isSelectedMeasurementUnitStandard()) {
            return NumberUtil.round(convertHeightInchesToCentimeters(Util.getDoubleValue(feet) * 12 + Util.getDoubleValue(inches)), 2);
        } else {
            return Util.getDoubleValue(feet);
        }
    }

    private String mLastBmiStr;
    private String mLastWeightStr;
    private String mLastHeightStr;

    /**
     * Asks for the weight-for-length percentile only when one of the inputs has changed since the
     * last request; handleWflPercentView clears the cached strings so the next call always asks
     * again.
     */
    private void callWeiFLenPercent() {
        if (!isShowWeiFLenPercent())
            return;

        mUiHandler.post(() -> {
            final double cmHeight = getHeightCm();
            double weight = getWeightKg();
            if (weight > 0 && cmHeight > 0) {
                // Despite its name, bmi holds the weight in kg as text.
                String bmi = weight + NONE;
                String newHeight = cmHeight + NONE;
                if (!isEqualStr(bmi, mLastWeightStr) || !isEqualStr(newHeight, mLastHeightStr)) {
                    mLastWeightStr = bmi;
                    mLastHeightStr = newHeight;
                    VitalsUtil.getInstance().getWeightFLenPercent(getAct(), getPatPid(), getDateOnly(getFieldText(mEtDateTime)), bmi, newHeight, () -> {
                        // The fields can be cleared while the request is pending, so the result is
                        // shown only if both measurements are still present.
                        if (isAllMeasurementGiven()) {
                            Logger.log("Weight For Length PERCENTILE VALUE:: " + WeightFLengthPercentModel.getInstance().response.data.percentileVal);
                            mEtWieFLenPercent.setText(getFormatedPercentile(WeightFLengthPercentModel.getInstance().response.data.percentileVal));
                        } else {
                            resetWeiFLenPercentile();
                        }
                    });
                }
            } else {
                resetWeiFLenPercentile();
            }
        });
    }

    /**
     * Either field of a pair is enough, so feet without inches still counts as a height.
     */
    private boolean isAllMeasurementGiven() {
        return TextUtils.isAnyValidEtString(mEtWeightVal1, mEtWeightVal2) && TextUtils.isAnyValidEtString(mEtHeightVal1, mEtHeightVal2);
    }

    /**
     * Only decimal values are cut to two places; whole numbers pass through unchanged.
     */
    private String getFormatedPercentile(String value) {
        if (TextUtils.isTextValid(value) && value.contains(".")) {
            return VitalsUtil.getDoubleValueDecimal(value, 2);
        } else {
            return TextUtils.getValidText(value);
        }
    }

    /**
     * The unit is applied before the value, so the stored value is entered under that unit's
     * decimal limits.
     */
    private void handleHeadCircumView() {
        mUiHandler.post(() -> {
            if (!showHeadCircumference()) {
                goneView(mAQuery, R.id.etu_head_circum_val, R.id.et_head_circum_percent);
            } else {
                showView(mAQuery, R.id.etu_head_circum_val, R.id.et_head_circum_percent);
            }

            // if a head circumference value already exists then show it
            if (AddVitalsDataModel.getInstance().headCircumference != null) {
                String headUnit = TextUtils.getValidText(AddVitalsDataModel.getInstance().headCircumference.getUnit());
                mSelectedHeadCircumUnit = headUnit;
                updateWaistHeadCircumLength(mEtHeadCircumference, headUnit);
                mEtHeadCircumference.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel.getInstance().headCircumference.getValue(), 2));
                Util.setUnitSpForNumberFloatingInput(mAQuery, mSelectedHeadCircumUnit, R.id.etu_head_circum_val);
            }
        });

    }

    private void handleBmiPercentView() {
        if (isShowBmiPercent()) {
            mLastBmiStr = NONE;
            showView(mAQuery, R.id.et_head_bmi_percent);
        } else {
            goneView(mAQuery, R.id.et_head_bmi_percent);
        }
    }

    private void handleWflPercentView() {
        if (isShowWeiFLenPercent()) {
            mLastWeightStr = NONE;
            mLastHeightStr = NONE;
            showView(mAQuery, R.id.et_head_wei_f_len_percent);
        } else {
            goneView(mAQuery, R.id.et_head_wei_f_len_percent);
        }

        String unitStr = isShowWeiFLenPercent() ? getStr(R.string.height_length) : getStr(R.string.height);
        Util.updateRequiredToOptionalNumInputWithUnit(mAQuery, unitStr, R.id.etu_height_1, 2, false);
    }

    /**
     * Returns 0 when either input is zero or negative, which also avoids dividing by zero. The 703
     * factor is the imperial BMI formula, so the result is a BMI only for pounds and inches: 150
     * and 65 give 150 / 4225 * 703 ≈ 24.96.
     */
    private double calculateBMI(double heightCm, double weightLBS) {
        double weight = weightLBS;// lbs

        double height = heightCm; // inch
        if (height <= 0 || weight <= 0)
            return 0;
        double bmi = 0;
        bmi = (weight / (height * height)) * 703;// for weight BMI
        return bmi;
    }
}
