package fragments.Vitals;

import activities.BaseActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Vitals.enums.VITALS_TYPES;
import fragments.Vitals.enums.VitalSpinnerEnum;
import fragments.Vitals.enums.VitalsTypeEnum;
import fragments.Vitals.models.AddVitalRefusalDataModel;
import fragments.Vitals.models.AddVitalsDataModel;
import fragments.Vitals.models.VitalsListItemModel;
import fragments.Vitals.util.VitalsUtil;

import info.hoang8f.android.segmented.SegmentedGroup;

import listener.inputField.InputTextWatcher;
import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.ColorUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;

/**
 * Fragment is Responsible for:
 * Providing interface to add new vitals record
 * <p/>
 */


public class AddNewVitalsFragment extends BaseFragment {

    /**
     * Decides which optional sections initViews builds. Office tests add extra fields, and
     * provider notes control whether comments are shown.
     */
    private VitalsTypeEnum mVitalType;
    private String mNavigationDirection;
    /**
     * Null when a new record is being added. initViews uses this to decide whether the date can be
     * edited.
     */
    private VitalsListItemModel mSelectedVitalData;

    private MaterialSpinner mSpBpPosition, mSpBpCuffLocation, mSpBpCuffSize, mSpPulseRhythm,
            mSpBodTempMethod, mSpRespPattern, mSpSatMethod, mSpSatOxygenSource, mSpBloodGroup,
            mSpIConcentrationOxygenSource, mSpPainScale;

    private EditText mEtBpTime,mEtDateTime, mEtSystolic, mEtDiastolic, mEtPulseTime, mEtBodyTempTime, mEtRespTime, mEtSatVolume,
            mEtPulseResult, mEtBodyTempResult, mEtRespResult, mEtWeightVal1, mEtWeightVal2,
            mEtHeightVal1, mEtHeightVal2, mEtBmi, mEtBsa, mEtWaist, mEtHeadCircumPercent,
            mEtHeadCircumference, mEtWieFLenPercent, mEtPregWeightVal1, mEtPregWeightVal2,
            mEtEstimateWeightVal1, mEtEstimateWeightVal2, mEtRecommendedWeightVal1,
            mEtRecommendedWeightVal2, mEtComments, mRightEyeVision1, mRightEyeVision2,
            mLeftEyeVision1, mLeftEyeVision2, mBSugarTimeEt, mBSugarResultEt, mEtOxySaturation,
            mEtOxyDevice, mEtInOxyFlow, mA1cEtU, mTimeToUpAndGoEtU, mWhisperAttempt1EtU,
            mWhisperAttempt2EtU, mEtTestDate, mEtIConcentration, mEtIConcentrationVolume,
            mEtIConcentratinTime, mEtPeakFlow, mEtPfTime, etSatTime;


    private RadioGroup mBSugarRG;
    private String mSelectedWaistUnit, mSelectedHeadCircumUnit;
    private SegmentedGroup mSgUnits;

    /**
     * These listeners are final, so every one of them must be assigned before any constructor
     * finishes.
     */
    private final View.OnClickListener mDateTimeClickListener;
    private final View.OnClickListener mTimeClickListener;
    private final InputTextWatcher mMeasurementTextChangeListener;
    private final InputTextWatcher mEffectiveDateWatcher;
    private final InputTextWatcher mHeadCircWatcher;
    private final View.OnClickListener commentClickListener;
    private final View.OnClickListener mBpSecBtnListener;
    private final View.OnClickListener mPulseSecBtnListener;
    private final View.OnClickListener mBSugarSecBtnListener;
    private final View.OnClickListener mBodyTempSecBtnListener;
    private final View.OnClickListener mRespSecBtnListener;
    private final View.OnClickListener mSatSecBtnListener;
    private final View.OnClickListener mIConcentrationSecBtnListener;
    private final View.OnClickListener mPfSecBtnListener;

    /**
     * Binds every input, spinner and section button on the screen. Several later steps depend on
     * earlier ones here: spinner adapters need their spinners, saturation reset needs its
     * adapters, and refusal disabling needs all fields.
     */
    private void initViews() {
        mSgUnits = (SegmentedGroup) mAQuery.id(R.id.seg_unit_type).getView();
        setRadioListener(true);

        ((AQuery) mAQuery.id(R.id.btnSave).textSize(12f)).clicked(v -> saveVitals());
        ((AQuery) mAQuery.id(R.id.tv_oxygenation).text("Oxygenation")).textColor(ColorUtil.getColor(getAct(), R.color.cyan_dark));

        ((AQuery) mAQuery.id(R.id.btnCancel).textSize(12f)).clicked(v -> onCustomBackPress());

        ((AQuery) mAQuery.id(R.id.btnThree).textSize(12f).text(getRefusalBtnTitle())).clicked(v -> {
            // The values typed so far are copied into the shared AddVitalsDataModel before this
            // screen is replaced, so they are still there when the user returns from the refusal
            // screen.
            saveDataInModel();

            // The refusal screen's own model is cleared first, and the current refusal from the
            // shared model is passed in, so the refusal screen starts from the saved refusal and
            // not from whatever it held last time.
            AddVitalRefusalDataModel.getInstance().onClearData();
            AddVitalRefusalFragment obj = AddVitalRefusalFragment.newInstance("",
                    AddVitalsDataModel.getInstance().refusal);
            BaseActivity.replaceFragmentByTag(getAct(), obj);
            // The callback stores the result straight into the shared model and renames this
            // button from it. Whatever the refusal screen passes back must be a VitalRefusal, or
            // the cast throws.
            obj.setDataPassListener(o -> {
                AddVitalsDataModel.getInstance().refusal = (VitalsListItemModel.VitalRefusal) o;
                ((AQuery) mAQuery.id(R.id.btnThree)).text(getRefusalBtnTitle());
            });
        });
        ((AQuery) mAQuery.id(R.id.tv_head_measurement)).text(R.string.measurement_title);
        ((AQuery) mAQuery.id(R.id.tv_head_preg_weight)).text(R.string.pregnancy_weight_gain_title);
        ((AQuery) mAQuery.id(R.id.tv_head_bp)).text(R.string.blood_pressure);
        ((AQuery) mAQuery.id(R.id.tv_h_blood_sugar)).text(R.string.blood_sugar);
        ((AQuery) mAQuery.id(R.id.tv_head_pulse)).text(R.string.pulse_title);
        ((AQuery) mAQuery.id(R.id.tv_head_body_temp)).text(R.string.body_temp_title);
        ((AQuery) mAQuery.id(R.id.tv_head_respiration)).text(R.string.respiration_title);
        ((AQuery) mAQuery.id(R.id.tv_head_oxy_sat).text(R.string.oxygen_saturation_title)).textColor(ColorUtil.getBColor(getAct()));
        ((AQuery) mAQuery.id(R.id.tv_head_office_test)).text(R.string.office_test);
        ((AQuery) mAQuery.id(R.id.tv_head_inh_concentration).textColor(ColorUtil.getColor(getAct(), com.zaltero.sdk.R.color.black))).text("Inhaled O2 Concentration");
        ((AQuery) mAQuery.id(R.id.tv_head_peak_flow).textColor(ColorUtil.getColor(getAct(), com.zaltero.sdk.R.color.black))).text("Peak Flow");
        ((AQuery) mAQuery.id(R.id.tv_head_additional_test)).text(R.string.additional_tests_title);


        // Each section's add-more button gets its title here. The last two titles are literal
        // strings, not resources.
        updateAddSectionButtonTitle(VITALS_TYPES.BLOOD_PRESSURE, getString(R.string.add_more_bp));
        updateAddSectionButtonTitle(VITALS_TYPES.PULSE, getString(R.string.add_more_pulse));
        updateAddSectionButtonTitle(VITALS_TYPES.BLOOD_SUGAR, getString(R.string.add_more_b_sugar));
        updateAddSectionButtonTitle(VITALS_TYPES.BODY_TEMP, getString(R.string.add_more_body_temp));
        updateAddSectionButtonTitle(VITALS_TYPES.RESPIRATION, getString(R.string.add_more_respiration));
        updateAddSectionButtonTitle(VITALS_TYPES.SATURATION, getString(R.string.add_more_oxy_sat));
        updateAddSectionButtonTitle(VITALS_TYPES.I_CONCENTRATION, "Add More Inhaled Concentration");
        updateAddSectionButtonTitle(VITALS_TYPES.PEAK_FLOW, "Add More Peak Flow");

        mEtDateTime = Util.getDisableFloatingInput(mAQuery, getStr(R.string.date_time_label), R.id.et_date_time, true, null, false);
        // Edits to the effective date are reported through mEffectiveDateWatcher.
        mEtDateTime.addTextChangedListener(mEffectiveDateWatcher);

        mEtTestDate=Util.getDisableFloatingInput(mAQuery,getStr(R.string.blood_grp_test_date),R.id.edt_test_date,false,null,false);

        mEtWeightVal1 = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.weight), R.id.etu_weight_1, 3, getStr(R.string.unit_lbs), false, null);
        mEtWeightVal2 = Util.getDecimalFloatingInputWithUnit(mAQuery, "", R.id.etu_weight_2, 0, getStr(R.string.unit_ounces), false, null);
        Util.setEditTextDecimalPlaces(mEtWeightVal2, 2, 1);
        // The height label depends on isShowWeiFLenPercent(). The feet and inches inputs are the
        // same either way.
        mEtHeightVal1 = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(isShowWeiFLenPercent() ? R.string.height_length : R.string.height), R.id.etu_height_1, 2, getStr(R.string.unit_feet), false, null);
        mEtHeightVal2 = Util.getDecimalFloatingInputWithUnit(mAQuery, "", R.id.etu_height_2, 0, getInchStr(), false, null);
        Util.setEditTextDecimalPlaces(mEtHeightVal2, 2, 1);
        mEtBmi = Util.getDisabledFloatingInputWithUnit(mAQuery, getStr(R.string.bmi_title), R.id.etu_bmi, "kg/m<sup>2</sup>", false);
        mEtBsa = Util.getDisabledFloatingInputWithUnit(mAQuery, getStr(R.string.bsa_title), R.id.etu_bsa, "m<sup>2</sup>", false);

        Util.setUnitForNumberFloatingInput(mAQuery, TextUtils.fromHtml("kg/m<sup>2</sup>"), R.id.etu_bmi);
        Util.setUnitForNumberFloatingInput(mAQuery, TextUtils.fromHtml("m<sup>2</sup>"), R.id.etu_bsa);

        // All four weight and height inputs share one watcher, so a change to any of them reaches
        // the same handler.
        mEtWeightVal1.addTextChangedListener(mMeasurementTextChangeListener);
        mEtWeightVal2.addTextChangedListener(mMeasurementTextChangeListener);
        mEtHeightVal1.addTextChangedListener(mMeasurementTextChangeListener);
        mEtHeightVal2.addTextChangedListener(mMeasurementTextChangeListener);

        // The standard unit button is checked only after the weight and height watchers are
        // attached. setRadioListener(true) also ran at the start of this method.
        mSgUnits.check(R.id.rb_unit_standard);

        // Two separate checks drive this field. The unit label becomes NONE only when a valid
        // refusal lists "waist", while the unit popup is dropped whenever hasWaistRefusal() is
        // true.
        mEtWaist = Util.getDecimalFloatingInputWithUnit(mAQuery, getStr(R.string.waist_title), R.id.etu_waist_val, 3,
                AddVitalsDataModel.getInstance().isValidRefusal() &&
                        AddVitalsDataModel.getInstance().refusal.vitals.contains("waist") ? BaseFragment.NONE : getInchStr(), false, hasWaistRefusal() ? null : view -> showWaistUnitPopup((TextView) view, true));
        // Both waist and head circumference start in inches. The selected unit is kept in a field
        // so that later updates can convert from it.
        mSelectedWaistUnit = getInchStr();
        updateWaistHeadCircumLength(mEtWaist, mSelectedWaistUnit);

        mEtHeadCircumPercent = mAQuery.id(R.id.etHeadCircumPer).getEditText();
        Util.setEnOrDisField(mEtHeadCircumPercent, true);
        mEtHeadCircumference = Util.getDecimalFloatingInputWithUnit(mAQuery, getStr(R.string.head_circumference_title), R.id.etu_head_circum_val, 3, getInchStr(), false, view -> showWaistUnitPopup((TextView) view, false));
        // Head circumference has its own watcher, separate from the weight and height one.
        mEtHeadCircumference.addTextChangedListener(mHeadCircWatcher);
        mSelectedHeadCircumUnit = getInchStr();
        updateWaistHeadCircumLength(mEtHeadCircumference, mSelectedHeadCircumUnit);

        mEtWieFLenPercent = mAQuery.id(R.id.et_wei_f_len_percent).getEditText();
        Util.setEnOrDisField(mEtWieFLenPercent, true);

        mEtPregWeightVal1 = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.pregnancy_weight), R.id.et_preg_weight_1, 3, getStr(R.string.unit_lbs), false, null);
        mEtPregWeightVal2 = Util.getNumberFloatingInputWithUnit(mAQuery, NONE, R.id.et_preg_weight_2, 3, getStr(R.string.unit_ounces), false, null);

        mEtEstimateWeightVal1 = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.estimated_weight), R.id.et_estimate_weight_1, 3, getStr(R.string.unit_lbs), false, null);
        mEtEstimateWeightVal2 = Util.getNumberFloatingInputWithUnit(mAQuery, NONE, R.id.et_estimate_weight_2, 3, getStr(R.string.unit_ounces), false, null);

        mEtRecommendedWeightVal1 = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.recommended_weight), R.id.et_recommended_weight_1, 3, getStr(R.string.unit_lbs), false, null);
        mEtRecommendedWeightVal2 = Util.getNumberFloatingInputWithUnit(mAQuery, NONE, R.id.et_recommended_weight_2, 3, getStr(R.string.unit_ounces), false, null);

        mEtSystolic = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.systolic), R.id.etu_bp_sys, 3, getStr(R.string.unit_mmhg), false);
        mEtDiastolic = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.diastolic), R.id.etu_bp_dia, 3, getStr(R.string.unit_mmhg), false);
        // These time fields get a no-op callback and true as the last argument. The blood sugar,
        // saturation, concentration and peak flow time fields pass null and false.
        mEtBpTime = Util.getDisableFloatingInput(mAQuery, getStr(R.string.time_title), R.id.et_bp_time, false, () -> {}, true);

        mEtPulseResult = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.result_str), R.id.etu_pulse_result, 3, getStr(R.string.unit_bpm_pulse), false, null);
        mEtPulseTime = Util.getDisableFloatingInput(mAQuery, getStr(R.string.time_title), R.id.et_pulse_time, false, () -> {}, true);

        // The temperature unit label is chosen once, from the measurement system selected when
        // this runs.
        mEtBodyTempResult = Util.getDecimalFloatingInputWithUnit(mAQuery, getStr(R.string.result_str), R.id.etu_body_tmp_result, 3,
                isSelectedMeasurementUnitStandard() ? "\u1d52F" : "\u1d52C", false, null);
        Util.setEditTextDecimalPlaces(mEtBodyTempResult, 3, 2);
        mEtBodyTempTime = Util.getDisableFloatingInput(mAQuery, getStr(R.string.time_title), R.id.et_body_temp_time, false, () -> {}, true);

        mEtRespResult = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.result_str), R.id.etu_resp_result, 2, getStr(R.string.unit_rpm), false, null);
        mEtRespTime = Util.getDisableFloatingInput(mAQuery, getStr(R.string.time_title), R.id.et_resp_time, false, () -> {}, true);

        mBSugarRG = (RadioGroup) mAQuery.id(R.id.rg_b_sugar).getView();
        mBSugarTimeEt = Util.getDisableFloatingInput(mAQuery, getString(R.string.time_title), R.id.et_b_sugar_time, false, null, false);
        mBSugarResultEt = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.fasting_blood_sugar), R.id.et_b_sugar, 0, getString(R.string.unit_mg_dL), false, null);

        // Switching between fasting and postprandial changes only the label of the same result
        // field. Its value is left as it is.
        mBSugarRG.setOnCheckedChangeListener((radioGroup, i) -> Util.updateRequiredToOptionalNumInputWithUnit(mAQuery, i ==
                        R.id.rb_fasting ? getStr(R.string.fasting_blood_sugar) : getStr(R.string.postprad_blood_sugar),
                R.id.et_b_sugar, 0, false));

        mEtOxySaturation = Util.getDecimalFloatingInputWithUnit(mAQuery, "Saturation", R.id.etu_oxy_saturation, 3, "%", false, null);
        mEtOxyDevice = Util.getFloatingLabelInput(mAQuery, getStr(R.string.device), R.id.et_oxy_device, 0, false);

        mEtIConcentration = Util.getDecimalFloatingInputWithUnit(mAQuery,"Inhaled O2 Concentration",R.id.etu_inh_concentration,3,"%",false,null);
        mEtInOxyFlow = Util.getFloatingInputWithUnit(mAQuery, "Oxygen Flow", R.id.etu_oxy_flow, "L/min", 0, false);
        etSatTime=Util.getDisableFloatingInput(mAQuery,"Time",R.id.et_sat_time,true,null, false);
        mEtIConcentratinTime=Util.getDisableFloatingInput(mAQuery,"Time",R.id.et_inh_concentration_time,true,null,false);
        mEtPeakFlow=Util.getDecimalFloatingInputWithUnit(mAQuery,"Peak Flow",R.id.etu_pf,3,"L/min",false,null);
        mEtPfTime=Util.getDisableFloatingInput(mAQuery,"Time",R.id.et_pf_time,true,null,false);

        Util.setEditTextDecimalPlaces(mEtPeakFlow, 3, 1);
        Util.setEditTextDecimalPlaces(mEtIConcentration,3,1);
        Util.setEditTextDecimalPlaces(mEtOxySaturation, 3, 1);
        Util.setEditTextDecimalPlaces(mEtSatVolume, 2, 0);
        Util.setEditTextDecimalPlaces(mEtIConcentrationVolume,2,0);


        mSpBpPosition = getSpinner(getStr(R.string.position_title), R.id.sp_bp_position, false,
                getSpinnerCancelClickListener(VitalSpinnerEnum.BP_POSITION));

        mSpBpCuffLocation = getSpinner(getStr(R.string.cuff_location_title), R.id.sp_bp_cuff_location, false,
                getSpinnerCancelClickListener(VitalSpinnerEnum.BP_CUFF_LOCATION));


        mSpBpCuffSize = getSpinner(getStr(R.string.cuff_size_title), R.id.sp_bp_cuff_size, false,
                getSpinnerCancelClickListener(VitalSpinnerEnum.BP_CUFF_SIZE));

        mSpPulseRhythm = getSpinner(getStr(R.string.rhythm_str), R.id.sp_pulse_rhythm, false,
                getSpinnerCancelClickListener(VitalSpinnerEnum.PULSE_RHYTHM));

        mSpBodTempMethod = getSpinner(getStr(R.string.method_str), R.id.sp_body_temp_method, false,
                getSpinnerCancelClickListener(VitalSpinnerEnum.BT_METHOD));

        mSpRespPattern = getSpinner(getStr(R.string.pattern_str), R.id.sp_resp_pattern, false,
                getSpinnerCancelClickListener(VitalSpinnerEnum.RESP_PATTERN));

        // Unlike the other spinners, the saturation method spinner is built with no cancel
        // listener.
        mSpSatMethod = getSpinner("Method", R.id.sp_sat_method, false, null);
        mSpSatOxygenSource = getSpinner("Oxygen Source", R.id.sp_oxy_source, false,
                getSpinnerCancelClickListener(VitalSpinnerEnum.SAT_SOURCE));

        mSpIConcentrationOxygenSource=getSpinner("Oxygen Source",R.id.sp_inh_concentration_source,false,getSpinnerCancelClickListener(VitalSpinnerEnum.INH_SOURCE));

        mSpBloodGroup=getSpinner("Blood Group",R.id.sp_blood_group,false,getSpinnerCancelClickListener(VitalSpinnerEnum.BLOOD_GROUP));

        // The pain scale spinner has no cancel listener, and its adapter comes from
        // setSpPainScaleAdapter() further down instead of setSpinnerAdapters.
        mSpPainScale=getSpinner("Pain Scale (0-10)",R.id.sp_pain_scale,false);

        mEtSatVolume = Util.getFloatingInputWithUnit(mAQuery, "Volume", R.id.et_sat_volume, "L/min", 2, false);
        mEtIConcentrationVolume =Util.getFloatingInputWithUnit(mAQuery,"Volume",R.id.et_inh_concentration_volume,"L/min",2,false);

        mEtComments = Util.getDisableFloatingCommentInputNoFocus(mAQuery, getNuanceFieldTitle(), R.id.tv_comments, false, true, null);

        // The comments field is disabled for typing, so taps on it are routed to
        // commentClickListener instead.
        Util.setOnClickForDisabledViews(mAQuery, R.id.tv_comments, commentClickListener);

        // The eye vision, A1c, time-up-and-go and whisper fields are assigned only for office-test
        // types. For every other type they stay null.
        if (!VitalsUtil.isTypeVitals(mVitalType)) {
            if (VitalsUtil.isTypeOfficeTests(mVitalType)) {
                ((AQuery) mAQuery.id(R.id.ll_additional_tests)).visible();

                mRightEyeVision1 = Util.getNumberFloatingInput(mAQuery, "", R.id.rightEyeEtVal1, 2, false);
                mRightEyeVision2 = Util.getNumberFloatingInput(mAQuery, "", R.id.rightEyeEtVal2, 2, false);

                mLeftEyeVision1 = Util.getNumberFloatingInput(mAQuery, "", R.id.leftEyeEtVal1, 2, false);
                mLeftEyeVision2 = Util.getNumberFloatingInput(mAQuery, "", R.id.leftEyeEtVal2, 2, false);

                mA1cEtU = Util.getDecimalFloatingInputWithUnit(mAQuery, getStr(R.string.a1c_title), R.id.a1cEtULayout, 3,
                        getStr(R.string.unit_percentage), false, null);

                mTimeToUpAndGoEtU = Util.getDecimalFloatingInputWithUnit(mAQuery, getStr(R.string.tug_title), R.id.timeToGoUpEtULayout, 5, getStr(R.string.seconds_title), false, null);

                mWhisperAttempt1EtU = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.attempt1_title), R.id.whisperAttempt1EtULayout,
                        1, getStr(R.string.whisper_unit), false);
                mWhisperAttempt2EtU = Util.getNumberFloatingInputWithUnit(mAQuery, getStr(R.string.attempt2_title), R.id.whisperAttempt2EtULayout,
                        1, getStr(R.string.whisper_unit), false);

                Util.setGravityCenter(mRightEyeVision1);
                Util.setGravityCenter(mRightEyeVision2);
                Util.setGravityCenter(mLeftEyeVision1);
                Util.setGravityCenter(mLeftEyeVision2);
            } else if (VitalsUtil.isTypeProviderNote(mVitalType)) {
                // For provider notes, the comments field is shown only when the navigation
                // direction is an add. Any other direction hides it.
                if(VitalsUtil.isDirectionProviderNoteAdd(mNavigationDirection)){
                    showView(mAQuery, R.id.tv_comments);
                }else {
                    goneView(mAQuery, R.id.tv_comments);
                }
            }
        }

        // Each spinner's adapter is set only after all spinners exist, and each adapter is keyed
        // by its own VitalSpinnerEnum value.
        setSpinnerAdapters(mSpBpPosition, VitalSpinnerEnum.BP_POSITION);
        setSpinnerAdapters(mSpBpCuffLocation, VitalSpinnerEnum.BP_CUFF_LOCATION);
        setSpinnerAdapters(mSpBpCuffSize, VitalSpinnerEnum.BP_CUFF_SIZE);
        setSpinnerAdapters(mSpPulseRhythm, VitalSpinnerEnum.PULSE_RHYTHM);
        setSpinnerAdapters(mSpBodTempMethod, VitalSpinnerEnum.BT_METHOD);
        setSpinnerAdapters(mSpRespPattern, VitalSpinnerEnum.RESP_PATTERN);
        setSpinnerAdapters(mSpSatMethod, VitalSpinnerEnum.SAT_METHOD);
        setSpinnerAdapters(mSpSatOxygenSource, VitalSpinnerEnum.SAT_SOURCE);
        setSpinnerAdapters(mSpIConcentrationOxygenSource, VitalSpinnerEnum.INH_SOURCE);
        setSpinnerAdapters(mSpBloodGroup, VitalSpinnerEnum.BLOOD_GROUP);
        setSpPainScaleAdapter();

        setSectionButtonListener(R.id.rl_bp_btn, mBpSecBtnListener);
        setSectionButtonListener(R.id.rl_b_sugar_btn, mBSugarSecBtnListener);
        setSectionButtonListener(R.id.rl_pulse_btn, mPulseSecBtnListener);
        setSectionButtonListener(R.id.rl_body_temp_btn, mBodyTempSecBtnListener);
        setSectionButtonListener(R.id.rl_respiration_btn, mRespSecBtnListener);
        setSectionButtonListener(R.id.rl_sat_btn, mSatSecBtnListener);
        setSectionButtonListener(R.id.rl_inh_concentration_btn,mIConcentrationSecBtnListener);
        setSectionButtonListener(R.id.rl_pf_btn,mPfSecBtnListener);

        // The saturation section is reset once at setup, after its spinners have their adapters.
        resetSectionFields(VITALS_TYPES.SATURATION);

        setRecyclerViews();

        // Setup time click listeners

        Util.setOnClickForDisabledViews(mAQuery, R.id.et_bp_time, mTimeClickListener);
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_b_sugar_time, mTimeClickListener);
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_pulse_time, mTimeClickListener);
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_body_temp_time, mTimeClickListener);
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_resp_time, mTimeClickListener);
        Util.setOnClickForDisabledViews(mAQuery,R.id.edt_test_date, mDateTimeClickListener);
        // The time picker is left unattached only when all three conditions hold: isAllSelected(),
        // a valid refusal, and a refusal list that contains "oxygen_saturation". If any one fails,
        // the field stays tappable.
        if (!isAllSelected() || !AddVitalsDataModel.getInstance().isValidRefusal() || !AddVitalsDataModel.getInstance().refusal.vitals.contains("oxygen_saturation")) {
            Util.setOnClickForDisabledViews(mAQuery, R.id.et_sat_time, mTimeClickListener);
        }
        // Same rule as saturation, keyed on "oxygen_concentration".
        if (!isAllSelected() || !AddVitalsDataModel.getInstance().isValidRefusal() || !AddVitalsDataModel.getInstance().refusal.vitals.contains("oxygen_concentration")) {
            Util.setOnClickForDisabledViews(mAQuery, R.id.et_inh_concentration_time, mTimeClickListener);
        }
        // Same rule as saturation, keyed on "oxygen_peak_flow".
        if (!isAllSelected() || !AddVitalsDataModel.getInstance().isValidRefusal() || !AddVitalsDataModel.getInstance().refusal.vitals.contains("oxygen_peak_flow")) {
            Util.setOnClickForDisabledViews(mAQuery, R.id.et_pf_time, mTimeClickListener);
        }
        // A null mSelectedVitalData means a new record is being added. Only then can the effective
        // date be picked, so an existing record keeps its date on this screen.
        if((mSelectedVitalData==null)){
            Util.setOnClickForDisabledViews(mAQuery,R.id.et_date_time,mDateTimeClickListener);
        }

        // This runs after every field and click listener has been created, because refusal-based
        // disabling needs those views to exist.
        disableBasedOnRefusal();

        // The pregnancy weight block is hidden by default and shown only for a patient who is
        // pregnant. This makes it hidden for every other patient, whatever the layout default is.
        goneView(mAQuery, R.id.ll_preg_weight);
        if (AppData.getInstance().getSelectedPatient().isPatientPreg()) {
            showView(mAQuery, R.id.ll_preg_weight);
        }
    }
}
