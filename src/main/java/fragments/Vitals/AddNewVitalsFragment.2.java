package fragments.Vitals;
import android.widget.EditText;

import fragments.BaseFragment;
import fragments.Vitals.enums.VITALS_TYPES;
import fragments.Vitals.enums.VitalsTypeEnum;
import fragments.Vitals.models.AddVitalsDataModel;
import fragments.Vitals.models.VitalMetaItemObject;
import fragments.Vitals.models.VitalsListItemModel;
import fragments.Vitals.util.VitalsUtil;

import info.hoang8f.android.segmented.SegmentedGroup;
import java.util.ArrayList;

import listener.inputField.InputTextWatcher;
import org.evsarix.carecinch.R;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Form for adding or editing vitals. Field values pass through the AddVitalsDataModel singleton,
 * so that model is shared state rather than owned by one fragment instance.
 */
public class AddNewVitalsFragment extends BaseFragment {

    private MaterialSpinner mSpBloodGroup, mSpPainScale;
    private final InputTextWatcher mBmiWatcher;
    private EditText mEtDateTime, mEtHeightVal1, mEtHeightVal2, mEtWeightVal1, mEtWeightVal2, mEtPregWeightVal1,
            mEtPregWeightVal2, mEtEstimateWeightVal1, mEtEstimateWeightVal2, mEtBsa,
            mEtRecommendedWeightVal1, mEtRecommendedWeightVal2, mEtBmi, mEtBmiPercent, mEtWaist,
            mLeftEyeVision1, mLeftEyeVision2, mRightEyeVision1, mRightEyeVision2, mWhisperAttempt1EtU,
            mWhisperAttempt2EtU, mA1cEtU, mTimeToUpAndGoEtU, mEtComments, mEtTestDate,
            mEtBodyTempTime,  mEtBpTime, mBSugarTimeEt, mEtPulseTime, etSatTime, mEtIConcentratinTime,
            mEtPfTime, mEtRespTime;
    private VitalsTypeEnum mVitalType;
    private SegmentedGroup mSgUnits;
    private String mSelectedWaistUnit, mSelectedPainScale;
    private VitalMetaItemObject mSelectedBloodGroup;
    private boolean isChangedProgrammatically;

    private VitalsListItemModel mSelectedVitalData;

    /**
     * Copies the selected record into the shared model before editing. It does nothing when no
     * record is selected, so the model keeps whatever it already held.
     */
    private void copyDataFromInModelForEdit() {
        if (mSelectedVitalData == null) return;
        AddVitalsDataModel.getInstance().dateTime = DateTimeUtil
                .getDisplayDateTimeFAMPM(mSelectedVitalData.effectiveDatetime);

        AddVitalsDataModel.getInstance().oldVitalId = mSelectedVitalData.id;
        AddVitalsDataModel.getInstance().oldEncounterId = mSelectedVitalData.encounterId;
        AddVitalsDataModel.getInstance().entryType = mSelectedVitalData.entryType;
        AddVitalsDataModel.getInstance().isMetricUnit = mSelectedVitalData.isMetric;
        // For provider-note entries, the metric flag is recomputed from height and weight. This
        // overrides the stored isMetric value assigned just above.
        if (VitalsUtil.isVitalTypeProviderNote(mSelectedVitalData.entryType)) {
            AddVitalsDataModel.getInstance().isMetricUnit = TextUtils
                    .getStringFromBoolean(VitalsUtil.getCheckForIsMetric(getAct(), mSelectedVitalData.height,
                            mSelectedVitalData.weight));
        }
        // The list fields are only rebuilt when observation values exist. When they are null,
        // every list in the model keeps its earlier contents.
        if (mSelectedVitalData.getObservationValues() != null) {

            // Each list is replaced with a new empty list before filling, so entries from an
            // earlier edit never carry over. A null or invalid source leaves an empty list, not
            // null.
            AddVitalsDataModel.getInstance().bloodPressure = new ArrayList<>();
            if (ListUtil.isValidList(mSelectedVitalData.getObservationValues().getBloodPressure())) {
                // Blood pressure goes through a parser. The other observation lists are copied
                // entry by entry as they come.
                AddVitalsDataModel.getInstance().bloodPressure
                        .addAll(VitalsUtil
                                .getBpParsedDataList(getAct(),
                                        mSelectedVitalData
                                                .getObservationValues()
                                                .getBloodPressure()));
            }
            AddVitalsDataModel.getInstance().bodyTemperature = new ArrayList<>();
            if (ListUtil
                    .isValidList(mSelectedVitalData.getObservationValues()
                            .getBodyTemperature())) {
                AddVitalsDataModel.getInstance().bodyTemperature
                        .addAll(mSelectedVitalData.getObservationValues()
                                .getBodyTemperature());
            }
            AddVitalsDataModel.getInstance().oxygenSaturation = new ArrayList<>();
            if (ListUtil
                    .isValidList(mSelectedVitalData.getObservationValues()
                            .getOxygenSaturation())) {
                AddVitalsDataModel.getInstance().oxygenSaturation
                        .addAll(mSelectedVitalData.getObservationValues()
                                .getOxygenSaturation());
            }
            AddVitalsDataModel.getInstance().inhaledConcentration = new ArrayList<>();
            if (ListUtil
                    .isValidList(mSelectedVitalData.getObservationValues()
                            .getOxygenInhaledConcentration())) {
                AddVitalsDataModel.getInstance().inhaledConcentration
                        .addAll(mSelectedVitalData.getObservationValues()
                                .getOxygenInhaledConcentration());
            }
            AddVitalsDataModel.getInstance().peakFlow = new ArrayList<>();
            if (ListUtil.isValidList(mSelectedVitalData.getObservationValues()
                    .getOxygenPeakFlow())) {
                AddVitalsDataModel.getInstance().peakFlow
                        .addAll(mSelectedVitalData.getObservationValues()
                                .getOxygenPeakFlow());
            }
            AddVitalsDataModel.getInstance().bloodSugarList = new ArrayList<>();
            if (ListUtil.isValidList(mSelectedVitalData.getObservationValues()
                    .getBloodSugars())) {
                AddVitalsDataModel.getInstance().bloodSugarList
                        .addAll(mSelectedVitalData.getObservationValues()
                                .getBloodSugars());
            }
            AddVitalsDataModel.getInstance().pulse = new ArrayList<>();
            if (ListUtil.isValidList(mSelectedVitalData.getObservationValues()
                    .getPulse())) {
                AddVitalsDataModel.getInstance().pulse
                        .addAll(mSelectedVitalData.getObservationValues()
                                .getPulse());
            }
            AddVitalsDataModel.getInstance().respiration = new ArrayList<>();
            if (ListUtil
                    .isValidList(mSelectedVitalData.getObservationValues()
                            .getRespiration())) {
                AddVitalsDataModel.getInstance().respiration
                        .addAll(mSelectedVitalData.getObservationValues()
                                .getRespiration());
            }
        }

        // These fields are assigned unconditionally, so a null on the record clears the model's
        // value.
        AddVitalsDataModel.getInstance().weight = mSelectedVitalData.getWeight();
        AddVitalsDataModel.getInstance().pregWeight = mSelectedVitalData.getPregnancyWeight();
        AddVitalsDataModel.getInstance().estimatedWeight = mSelectedVitalData.getEstimatedWeight();
        AddVitalsDataModel.getInstance().recommendedWeight = mSelectedVitalData.getRecommendedWeight();
        AddVitalsDataModel.getInstance().height = mSelectedVitalData.getHeight();
        AddVitalsDataModel.getInstance().bmi = mSelectedVitalData.getBmi();
        AddVitalsDataModel.getInstance().bsa = mSelectedVitalData.getBsa();
        AddVitalsDataModel.getInstance().waist = mSelectedVitalData.getWaist();
        AddVitalsDataModel.getInstance().refusal = mSelectedVitalData.refusal;
        AddVitalsDataModel.getInstance().headCircumference = mSelectedVitalData.headCircumference;
        AddVitalsDataModel.getInstance().headCircumferencePer = mSelectedVitalData.headCircumferencePercentile;
        AddVitalsDataModel.getInstance().bloodGroup = mSelectedVitalData.bloodType;
        AddVitalsDataModel.getInstance().painScale = mSelectedVitalData.painScale;
        AddVitalsDataModel.getInstance().comments = mSelectedVitalData.patientInstructions;
        // Office-test fields are copied only for the office-tests type and only when additional
        // tests are present. Otherwise the model's previous values stay.
        if (VitalsUtil.isTypeOfficeTests(mVitalType)
                && mSelectedVitalData.getAdditionalTests() != null) {
            AddVitalsDataModel.getInstance().leftEyeVision = mSelectedVitalData.getAdditionalTests().leftVision;
            AddVitalsDataModel.getInstance().rightEyeVision = mSelectedVitalData.getAdditionalTests().rightVision;
            AddVitalsDataModel.getInstance().whisper1 = mSelectedVitalData.getAdditionalTests().whisperTest1;
            AddVitalsDataModel.getInstance().whisper2 = mSelectedVitalData.getAdditionalTests().whisperTest2;
            AddVitalsDataModel.getInstance().whisper2 = mSelectedVitalData.getAdditionalTests().whisperTest2;
            AddVitalsDataModel.getInstance().a1c = mSelectedVitalData.getAdditionalTests().a1c;
            AddVitalsDataModel.getInstance().tugSeconds = mSelectedVitalData.getAdditionalTests().tug;
            AddVitalsDataModel.getInstance().tugNotes = mSelectedVitalData.getAdditionalTests().tugNotes;
        }
    }



    /**
     * Fills the views from the shared model. It returns early when the activity is not valid.
     */
    private void populateDataFromModel() {
        if (!isValidAct()) return;

        setAllRecyclerAdapters();
        mEtDateTime.setText(AddVitalsDataModel.getInstance().dateTime);
        if (isValidVitalData()) {
            Util.setEditTextEnabled(mAQuery, R.id.et_date_time,
                    getStr(R.string.date_time_label), true, false,
                    AddVitalsDataModel.getInstance().dateTime);
        }

        // Every weight and height field below is formatted from this one flag, so it must match
        // the model's unit.
        final boolean isMetric = TextUtils
                .getBoolFromStr(AddVitalsDataModel.getInstance().isMetricUnit);
        // The radio listener is off and isChangedProgrammatically is set while the unit group is
        // checked from data. This keeps the switch from being handled as a user change.
        setRadioListener(false);
        isChangedProgrammatically = true;
        mSgUnits.check(isMetric ? R.id.rb_unit_mertic
                : R.id.rb_unit_standard);
        // The first argument is the inverse of isMetric, so true means standard units.
        handleMeasurementUnit(!isMetric, false);
        isChangedProgrammatically = false;
        if (isValidVitalData()) {
            Util.setUnitForNumberFloatingInput(mAQuery,
                    !isMetric ? "\u1d52F" : "\u1d52C",
                    R.id.etu_body_tmp_result);
        }
        resetTimeField(mBSugarTimeEt);
        resetTimeField(mEtBpTime);
        resetTimeField(mEtPulseTime);
        resetTimeField(mEtBodyTempTime);
        resetTimeField(mEtRespTime);
        resetTimeField(etSatTime);
        resetTimeField(mEtIConcentratinTime);
        resetTimeField(mEtPfTime);
        // The listener is turned back on only after the unit and time fields are set, so those
        // resets do not trigger it.
        setRadioListener(true);

        // Metric shows one field with two decimals and clears the second. Standard shows the value
        // with no decimals and the sub-value with one decimal. The same split applies to every
        // weight and height field below.
        if (AddVitalsDataModel.getInstance().weight != null) {
            if (isMetric) {
                mEtWeightVal1.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().weight.getValue(), 2));
                mEtWeightVal2.setText("");
            } else {
                mEtWeightVal1.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().weight.getValue(), 0));
                mEtWeightVal2.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().weight.getSubValue(), 1));
            }
        }

        if (AddVitalsDataModel.getInstance().pregWeight != null) {
            if (isMetric) {
                mEtPregWeightVal1.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().pregWeight.getValue(), 2));
                mEtPregWeightVal2.setText("");
            } else {
                mEtPregWeightVal1.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().pregWeight.getValue(), 0));
                mEtPregWeightVal2.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().pregWeight.getSubValue(), 1));
            }
        }
        if (AddVitalsDataModel.getInstance().estimatedWeight != null) {
            if (isMetric) {
                mEtEstimateWeightVal1.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().estimatedWeight.getValue(), 2));
                mEtEstimateWeightVal2.setText("");
            } else {
                mEtEstimateWeightVal1.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().estimatedWeight.getValue(), 0));
                mEtEstimateWeightVal2.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().estimatedWeight.getSubValue(), 1));
            }
        }
        if (AddVitalsDataModel.getInstance().recommendedWeight != null) {
            if (isMetric) {
                mEtRecommendedWeightVal1.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().recommendedWeight.getValue(), 2));
                mEtRecommendedWeightVal2.setText("");
            } else {
                mEtRecommendedWeightVal1.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().recommendedWeight.getValue(), 0));
                mEtRecommendedWeightVal2.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().recommendedWeight.getSubValue(), 1));
            }
        }
        if (AddVitalsDataModel.getInstance().height != null) {
            if (isMetric) {
                mEtHeightVal1.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().height.getValue(), 2));
                mEtHeightVal2.setText("");
            } else {
                mEtHeightVal1.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().height.getValue(), 0));
                mEtHeightVal2.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                        .getInstance().height.getSubValue(), 1));
            }
        }

        // The BMI watcher is attached before the BMI text is set. Populating BMI therefore fires
        // the watcher just as a typed value would.
        mEtBmiPercent = mAQuery.id(R.id.et_bmi_percent).getEditText();
        mEtBmi.addTextChangedListener(mBmiWatcher);
        Util.setEnOrDisField(mEtBmiPercent, true);
        if (AddVitalsDataModel.getInstance().bmi != null) {
            mEtBmi.setText(TextUtils.getValidText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                    .getInstance().bmi.getValue(), 1)));
        }

        if (AddVitalsDataModel.getInstance().bsa != null) {
            mEtBsa.setText(VitalsUtil.getDoubleValueDecimal(AddVitalsDataModel
                    .getInstance().bsa.getValue(), 3));
        }

        // The waist unit comes from the record and is applied to the field before its value. An
        // unreadable unit still gets a valid string through getValidText.
        if (AddVitalsDataModel.getInstance().waist != null) {
            mSelectedWaistUnit = TextUtils
                    .getValidText(AddVitalsDataModel.getInstance().waist
                            .getUnit());
            updateWaistHeadCircumLength(mEtWaist, mSelectedWaistUnit);
            mEtWaist.setText(TextUtils.getValidText(VitalsUtil.getDoubleValueDecimal(
                    AddVitalsDataModel.getInstance().waist.getValue(), 2)));
            Util.setUnitSpForNumberFloatingInput(mAQuery, mSelectedWaistUnit,
                    R.id.etu_waist_val);
        }

        // The spinner is set without delay, and the matching meta object is looked up from the
        // same string. The test date reuses the blood group's time.
        if (AddVitalsDataModel.getInstance().bloodGroup != null) {
            SpinnerUtil.setSpinnerDefaultDataNoDelay(mSpBloodGroup,
                    AddVitalsDataModel.getInstance().bloodGroup.getValue());
            mSelectedBloodGroup = getVitalMetaObjFromStr(AddVitalsDataModel
                    .getInstance().bloodGroup.getValue());
            mEtTestDate.setText(AddVitalsDataModel.getInstance().bloodGroup
                    .getTime());
        }
        // Only the raw string is kept for pain scale. Blood group is kept as a meta object
        // instead.
        if (AddVitalsDataModel.getInstance().painScale != null) {
            SpinnerUtil.setSpinnerDefaultData(mSpPainScale,
                    AddVitalsDataModel.getInstance().painScale.getValue());
            mSelectedPainScale = AddVitalsDataModel.getInstance().painScale
                    .getValue();
        }
        // For office tests, the comments field shows the TUG notes. For every other type it shows
        // the patient instructions.
        if (VitalsUtil.isTypeOfficeTests(mVitalType)) {

            if (AddVitalsDataModel.getInstance().leftEyeVision != null) {
                mLeftEyeVision1
                        .setText(AddVitalsDataModel.getInstance().leftEyeVision
                                .getValue());
                mLeftEyeVision2
                        .setText(AddVitalsDataModel.getInstance().leftEyeVision
                                .getSubValue());
            }
            if (AddVitalsDataModel.getInstance().rightEyeVision != null) {
                mRightEyeVision1
                        .setText(AddVitalsDataModel.getInstance().rightEyeVision
                                .getValue());
                mRightEyeVision2
                        .setText(AddVitalsDataModel.getInstance().rightEyeVision
                                .getSubValue());
            }

            if (AddVitalsDataModel.getInstance().whisper1 != null) {
                mWhisperAttempt1EtU.setText(AddVitalsDataModel.getInstance().whisper1
                        .getValue());
            }

            if (AddVitalsDataModel.getInstance().whisper2 != null) {
                mWhisperAttempt2EtU.setText(AddVitalsDataModel.getInstance().whisper2
                        .getValue());
            }

            if (AddVitalsDataModel.getInstance().a1c != null) {
                mA1cEtU.setText(AddVitalsDataModel.getInstance().a1c.getValue());
            }

            if (AddVitalsDataModel.getInstance().tugSeconds != null) {
                mTimeToUpAndGoEtU.setText(AddVitalsDataModel.getInstance().tugSeconds.getValue());
            }

            if (AddVitalsDataModel.getInstance().tugNotes != null) {
                mEtComments.setText(AddVitalsDataModel.getInstance().tugNotes.getValue());
            }
        } else {
            mEtComments.setText(TextUtils.getValidText(AddVitalsDataModel
                    .getInstance().comments));
        }
    }

    /**
     * Sets an adapter for each of the eight list-based vital types. This runs before any field is
     * filled.
     */
    private void setAllRecyclerAdapters() {
        setRecyclerAdapter(VITALS_TYPES.BLOOD_PRESSURE);
        setRecyclerAdapter(VITALS_TYPES.BLOOD_SUGAR);
        setRecyclerAdapter(VITALS_TYPES.PULSE);
        setRecyclerAdapter(VITALS_TYPES.BODY_TEMP);
        setRecyclerAdapter(VITALS_TYPES.RESPIRATION);
        setRecyclerAdapter(VITALS_TYPES.SATURATION);
        setRecyclerAdapter(VITALS_TYPES.I_CONCENTRATION);
        setRecyclerAdapter(VITALS_TYPES.PEAK_FLOW);

    }

}
