package fragments.Vitals;
import android.text.Editable;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.PlanWizard.models.MetaKeyTitle;
import fragments.Vitals.models.AddVitalsDataModel;
import fragments.Vitals.models.BmiPercentModel;
import fragments.Vitals.models.HeadCircumPercentModel;
import fragments.Vitals.models.ItemVitalModel;
import fragments.Vitals.models.MeasurementValuesModel;
import fragments.Vitals.models.VitalMetaItemObject;
import fragments.Vitals.models.VitalsListItemModel;
import fragments.Vitals.util.VitalsUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.ParseDataListModel;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.DecimalFormat;
import org.evsarix.carecinch.R;
import util.utilities.AppHint;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddNewVitalsFragment extends BaseFragment {
    private VitalMetaItemObject mSelectedBloodGroup;
    private SegmentedGroup mSgUnits;
    private String mLastBmiStr, mSelectedHeadCircumUnit, mSelectedWaistUnit;
    private EditText mEtWeightVal1, mEtWeightVal2, mEtHeightVal1, mEtHeightVal2, mEtBmi, mEtBmiPercent, mEtBsa, mEtWaist,
            mEtDateTime, mEtPregWeightVal1, mEtPregWeightVal2, mEtEstimateWeightVal1, mEtEstimateWeightVal2,
            mEtRecommendedWeightVal1, mEtRecommendedWeightVal2, mEtHeadCircumference, mEtHeadCircumPercent,
            mEtWieFLenPercent, mEtSystolic, mEtDiastolic, mEtBpTime, etSatTime, mBSugarTimeEt, mBSugarResultEt,
            mEtPulseResult, mEtPulseTime, mEtBodyTempResult, mEtBodyTempTime, mEtRespResult, mEtRespTime,
            mEtOxySaturation, mEtSatVolume, mEtIConcentration, mEtIConcentrationVolume, mEtIConcentratinTime,
            mEtPeakFlow, mEtPfTime, mEtComments;
    private MaterialSpinner mSpBpPosition, mSpBpCuffLocation, mSpBpCuffSize, mSpPulseRhythm, mSpBodTempMethod,
            mSpRespPattern, mSpSatMethod, mSpSatOxygenSource, mSpIConcentrationOxygenSource;

    private void handleBMItextChange(Editable s) {
        // The task runs 200 ms after the edit and reads the live Editable and field then, not the
        // text at the moment of the keystroke.
        mUiHandler.postDelayed(() -> {
            String fieldText = getFieldText(mEtBmi);
            // mLastBmiStr is updated before the request is sent, so the same BMI text is never
            // requested twice in a row, even if the first request fails. An empty field does
            // nothing here.
            if (s.length() > 0 && !isEqualStr(mLastBmiStr, fieldText)) {
                mLastBmiStr = fieldText;
                VitalsUtil.getInstance().getBmiPercent(getAct(), getPatPid(), getDateOnly(getFieldText(mEtDateTime)),
                        fieldText, () -> {
                            // The field is checked again in the callback because it may have been
                            // cleared while the request was pending. If it is no longer valid, the
                            // percentile is blanked instead of being filled.
                            if (isTextValid(getFieldText(mEtBmi))) {
                                Logger.log("BMI PERCENTILE VALUE:: " + BmiPercentModel.getInstance()
                                        .response.data.percentileVal);
                                mEtBmiPercent.setText(
                                        getFormatedPercentile(BmiPercentModel.getInstance().response.data.percentileVal));
                            } else resetBmiPercentile();
                        });
            }
        }, 200L);
    }

    private void handleHeadCircTextChange(Editable s) {
        mUiHandler.postDelayed(() -> {
            if (s.length() > 0) {
                VitalsUtil.getInstance().getHeadCirmPercent(getAct(), getPatPid(),
                        getDateOnly(getFieldText(mEtDateTime)),
                        isEqualStr(mSelectedHeadCircumUnit, getInchStr()) ? getHeadCirCm(mEtHeadCircumference)
                                : getFieldText(mEtHeadCircumference), () -> {
                            if (isTextValid(getFieldText(mEtHeadCircumference))) {
                                Logger.log("VALUE:: " + HeadCircumPercentModel.getInstance().response.data.percentileVal);
                                mEtHeadCircumPercent.setText(
                                        getFormatedPercentile(
                                                HeadCircumPercentModel.getInstance().response.data.percentileVal));
                                showView(mAQuery, R.id.et_head_circum_percent);
                            } else resetHeadCircumPercentile();
                        });
                // clear percentile value if edittext is not valid.
            } else resetHeadCircumPercentile();
        }, 200L);
    }

    private String getHeadCirCm(EditText et) {
        double convertHeightInchesToCentimeters = convertHeightInchesToCentimeters(
                Util.getDoubleValue(TextUtils.getFieldText(et)));
        // "##0.##" keeps at least one integer digit and at most two decimals, with no trailing
        // zeros. For example, 25.4 formats as "25.4", 25.456 as "25.46" and 0.5 as "0.5".
        return new DecimalFormat("##0.##").format(convertHeightInchesToCentimeters);
    }

    private void resetHeadCircumPercentile() {
        mEtHeadCircumPercent.setText(NONE);
    }

    private void resetBmiPercentile() {
        mEtBmiPercent.setText(NONE);
    }

    private void resetWeiFLenPercentile() {
        mEtWieFLenPercent.setText(NONE);
    }

    private String getInchStr() {
        return getStr(R.string.unit_inch);
    }

    private void setRadioListener(boolean setListener) {
        // Passing false removes the listener, so the checked button can be changed without running
        // a unit conversion. Metric sets isConverted to true and standard sets it to false.
        mSgUnits.setOnCheckedChangeListener(setListener ? (group, checkedId) -> {
            switch (checkedId) {
            case R.id.rb_unit_mertic: {
                handleMeasurementUnit(false, true);
                MeasurementValuesModel.getInstance().isConverted = true;
                break;
            }
            case R.id.rb_unit_standard: {
                handleMeasurementUnit(true, true);
                MeasurementValuesModel.getInstance().isConverted = false;
                break;
            }
            }
        } : null);
    }

    private String getTemperatureUnit(boolean withDegree) {
        String s = isSelectedMeasurementUnitStandard() ? "\u1d52F" : "\u1d52C";
        return s + ((withDegree) ? "\u00B0" : NONE);
    }

    private boolean isAllSelected() {
        // This is true only for a valid refusal with exactly one vital name whose key is "all",
        // ignoring case.
        return AddVitalsDataModel.getInstance().isValidRefusal() && ListUtil
                .isSizeOne(AddVitalsDataModel.getInstance().refusal.vitalNames) && TextUtils
                .getValidText(AddVitalsDataModel.getInstance().refusal.vitalNames.get(0).key)
                .equalsIgnoreCase("all");
    }

    private void disableBasedOnRefusal() {
        if (AddVitalsDataModel.getInstance().isValidRefusal() && ListUtil
                .isValidArrayList(AddVitalsDataModel.getInstance().refusal.vitalNames)) {
            // "All" disables every input, spinner and listed section button at once.
            if (isAllSelected()) {
                showRefusalIcon(true, AddVitalsDataModel.getInstance().refusal, R.id.ivRefWeight,
                        R.id.ivRefHeight, R.id.ivRefWaist, R.id.ivRefPrePregWeight, R.id.ivRefEstWeight,
                        R.id.ivRefRecWeight);
                markEnableEditText(false, mEtWeightVal1, mEtWeightVal2, mEtHeightVal1, mEtHeightVal2, mEtBmi, mEtBsa,
                        mEtWaist, mEtPregWeightVal1, mEtPregWeightVal2, mEtEstimateWeightVal1, mEtEstimateWeightVal2,
                        mEtRecommendedWeightVal1, mEtRecommendedWeightVal2, mEtHeadCircumference, mEtSystolic,
                        mEtDiastolic, mEtBpTime, mBSugarTimeEt, mEtPulseResult, mEtPulseTime, mEtBodyTempResult,
                        mEtBodyTempTime, mEtRespResult, mEtRespTime, mEtOxySaturation, etSatTime, mEtSatVolume,
                        mEtIConcentration, mEtIConcentrationVolume, mEtIConcentratinTime, mEtPeakFlow, mEtPfTime);
                enableDisableSectionButton(R.id.rl_body_temp_btn, false);
                enableDisableSectionButton(R.id.rl_respiration_btn, false);
                enableDisableSectionButton(R.id.rl_sat_btn, false);
                enableDisableSectionButton(R.id.rl_inh_concentration_btn, false);
                enableDisableSectionButton(R.id.rl_pf_btn, false);
                enableDisableSectionButton(R.id.rl_bp_btn, false);
                enableDisableSectionButton(R.id.rl_pulse_btn, false);
                markDisableSpinner(mSpBpPosition, mSpBpCuffLocation, mSpBpCuffSize, mSpPulseRhythm, mSpBodTempMethod,
                        mSpRespPattern, mSpSatMethod, mSpSatOxygenSource, mSpIConcentrationOxygenSource);
            }
            // Keys are matched case-sensitively and must equal these literals exactly. A null key
            // makes the string switch throw NullPointerException. A lone "all" matches no case, so
            // after the branch above this loop changes nothing.
            for (MetaKeyTitle title : AddVitalsDataModel.getInstance().refusal.vitalNames) {
                switch (title.key) {
                // Refusing height or weight also shows the BMI refusal icon.
                case "height":
                    showRefusalIcon(true, AddVitalsDataModel.getInstance().refusal, R.id.ivRefHeight,
                            R.id.ivRefBMI);
                    markEnableEditText(false, mEtHeightVal1, mEtHeightVal2);
                    break;
                case "weight":
                    showRefusalIcon(true, AddVitalsDataModel.getInstance().refusal, R.id.ivRefWeight,
                            R.id.ivRefBMI);
                    markEnableEditText(false, mEtWeightVal1, mEtWeightVal2);
                    break;
                case "waist":
                    showRefusalIcon(true, AddVitalsDataModel.getInstance().refusal, R.id.ivRefWaist);
                    markEnableEditText(false, mEtWaist);
                    break;
                case "prepregnancy_weight":
                    showRefusalIcon(true, AddVitalsDataModel.getInstance().refusal, R.id.ivRefPrePregWeight);
                    markEnableEditText(false, mEtPregWeightVal1, mEtPregWeightVal2);
                    break;
                case "estimated_weight_gain":
                    showRefusalIcon(true, AddVitalsDataModel.getInstance().refusal, R.id.ivRefEstWeight);
                    markEnableEditText(false, mEtEstimateWeightVal1, mEtEstimateWeightVal2);
                    break;
                case "recommended_weight_gain":
                    showRefusalIcon(true, AddVitalsDataModel.getInstance().refusal, R.id.ivRefRecWeight);
                    markEnableEditText(false, mEtRecommendedWeightVal1, mEtRecommendedWeightVal2);
                    break;
                case "blood_suagr":
                    enableDisableSectionButton(R.id.rl_b_sugar_btn, false);
                    markEnableEditText(false, mBSugarResultEt);
                    break;
                case "blood_pressure":
                    enableDisableSectionButton(R.id.rl_bp_btn, false);
                    markEnableEditText(false, mEtBpTime, mEtSystolic, mEtDiastolic);
                    markDisableSpinner(mSpBpPosition, mSpBpCuffLocation, mSpBpCuffSize);
                    break;
                case "pulse":
                    enableDisableSectionButton(R.id.rl_pulse_btn, false);
                    markEnableEditText(false, mEtPulseResult, mEtPulseTime);
                    markDisableSpinner(mSpPulseRhythm);
                    break;
                case "body_temperature":
                    enableDisableSectionButton(R.id.rl_body_temp_btn, false);
                    markEnableEditText(false, mEtBodyTempResult, mEtBodyTempTime);
                    markDisableSpinner(mSpBodTempMethod);
                    break;
                case "respiration":
                    enableDisableSectionButton(R.id.rl_respiration_btn, false);
                    markEnableEditText(false, mEtRespResult, mEtRespTime);
                    markDisableSpinner(mSpRespPattern);
                    break;
                case "oxygen_saturation":
                    enableDisableSectionButton(R.id.rl_sat_btn, false);
                    markEnableEditText(false, mEtSatVolume, mEtOxySaturation, etSatTime);
                    markDisableSpinner(mSpSatMethod, mSpSatOxygenSource);
                    break;
                case "oxygen_concentration":
                    enableDisableSectionButton(R.id.rl_inh_concentration_btn, false);
                    markEnableEditText(false, mEtIConcentration, mEtIConcentratinTime, mEtIConcentrationVolume);
                    markDisableSpinner(mSpIConcentrationOxygenSource);
                    break;
                case "oxygen_peak_flow":
                    enableDisableSectionButton(R.id.rl_pf_btn, false);
                    markEnableEditText(false, mEtPeakFlow, mEtPfTime);
                    break;
                }
            }
        } else {
            // Without a usable refusal, all refusal icons are hidden and the section buttons are
            // enabled again.
            goneView(mAQuery, R.id.ivRefWeight, R.id.ivRefBMI, R.id.ivRefHeight, R.id.ivRefWaist,
                    R.id.ivRefPrePregWeight, R.id.ivRefEstWeight, R.id.ivRefRecWeight);
            enableDisableSectionButton(R.id.rl_body_temp_btn, true);
            enableDisableSectionButton(R.id.rl_respiration_btn, true);
            enableDisableSectionButton(R.id.rl_sat_btn, true);
            enableDisableSectionButton(R.id.rl_inh_concentration_btn, true);
            enableDisableSectionButton(R.id.rl_pf_btn, true);
            enableDisableSectionButton(R.id.rl_bp_btn, true);
            enableDisableSectionButton(R.id.rl_pulse_btn, true);
        }
    }

    private void showRefusalIcon(boolean show, VitalsListItemModel.VitalRefusal model, int... ids) {
        if (ids != null && ids.length > 0) {
            showView(mAQuery, ids);
            for (int i : ids) {
                ((AQuery) mAQuery.id(i)).clicked(v -> {
                    VitalsUtil.showRefusalDialog(getAct(), model, false);
                });
            }
        }
    }

    private boolean hasWaistRefusal() {
        // This checks the refusal's vitals list, not vitalNames. The match is case-sensitive on
        // "all" or "waist", and a null refusal or list gives false.
        return AddVitalsDataModel.getInstance().refusal != null && AddVitalsDataModel.getInstance().refusal.vitals != null
                && (AddVitalsDataModel.getInstance().refusal.vitals.contains("all") || AddVitalsDataModel.getInstance()
                        .refusal.vitals.contains("waist"));
    }

    private String getRefusalBtnTitle() {
        // An existing valid refusal is offered for editing. Otherwise the button invites recording
        // a new one.
        return AddVitalsDataModel.getInstance().isValidRefusal() ? AppHint.Edit_REFUSAL : "Record Refusal";
    }

    /**
     * Mark enable or disable input controls editTexts.
     *
     * @param enable
     *            is enable or disable views.
     * @param editTexts
     *            collection of EditText.
     */
    private void markEnableEditText(boolean enable, EditText... editTexts) {
        // A null or empty array does nothing, and null entries are skipped, so fields that were
        // never bound can be passed safely.
        if (editTexts != null && editTexts.length > 0)
            for (EditText text : editTexts)
                if (text != null)
                    Util.markEnableOrDisableEditText(text, enable);
    }

    /**
     * Mark disable Spiners
     *
     * @param spiners
     *            collection of MetarialSpinner
     */
    private void markDisableSpinner(MaterialSpinner... spiners) {
        // A null or empty array does nothing, and null spinners are skipped.
        if (spiners != null && spiners.length > 0)
            for (MaterialSpinner spinner : spiners)
                if (spinner != null)
                    SpinnerUtil.disableSpinner(getAct(), spinner);
    }

    /**
     * save data in vitals.
     */
    private void saveDataInProviderNoteModel() {
        // The form is marked updated before the vitals check, so this runs even when no vitals
        // model is present.
        EncOpenFormNew.getInstance().updateForm(true);
        if (ParseDataListModel.getInstance().isValidVitals()) {
            // isMapped is set before the section checks. If a section fails, the method returns
            // with this flag set and every later field unchanged.
            ParseDataListModel.getInstance().response.data.vitals.isMapped = true;
            /* All section data save */
            if (!addBpObjectInModel(false))
                return;
            if (!addPulseObjectInModel(false))
                return;
            if (!addBodyTempObjectInModel(false))
                return;
            if (!addRespirationObjectInModel(false))
                return;
            if (!addOxySatObjectInModel(false))
                return;
            if (!addICObjectInModel(false))
                return;
            if (!addPFObjectInModel(false))
                return;
            /*
             * All new section data save
             */
            addNewValuesToModel();
            // Blood pressure is rebuilt for the provider note. The other sections take
            // AddVitalsDataModel's objects directly.
            ParseDataListModel.getInstance().response.data.vitals.bloodPressure = AddVitalsDataModel.getInstance()
                    .getBpDataForProNote(getAct());
            ParseDataListModel.getInstance().response.data.vitals.bloodSugar = AddVitalsDataModel.getInstance().bloodSugarList;
            ParseDataListModel.getInstance().response.data.vitals.pulse = AddVitalsDataModel.getInstance().pulse;
            ParseDataListModel.getInstance().response.data.vitals.bodyTemperature = AddVitalsDataModel.getInstance()
                    .bodyTemperature;
            ParseDataListModel.getInstance().response.data.vitals.respiration = AddVitalsDataModel.getInstance().respiration;
            ParseDataListModel.getInstance().response.data.vitals.oxygenSaturation = AddVitalsDataModel.getInstance()
                    .oxygenSaturation;
            ParseDataListModel.getInstance().response.data.vitals.oxygenInhaledConcentration = AddVitalsDataModel
                    .getInstance().inhaledConcentration;
            ParseDataListModel.getInstance().response.data.vitals.oxygenPeakFlow = AddVitalsDataModel.getInstance().peakFlow;

            /* Weight object Save */
            ParseDataListModel.getInstance().response.data.vitals.weight = null;
            // A weight is saved if either of its two inputs holds text. Each input keeps the unit
            // shown next to it.
            if (TextUtils.isAnyValidEtString(mEtWeightVal1, mEtWeightVal2)) {
                ParseDataListModel.getInstance().response.data.vitals.weight = new ItemVitalModel("",
                        getStr(R.string.weight), TextUtils.getFieldText(mEtWeightVal1),
                        getUnitStrForFloatingInput(R.id.etu_weight_1), "", TextUtils.getFieldText(mEtWeightVal2),
                        getUnitStrForFloatingInput(R.id.etu_weight_2));
            }
            /* Height object Save */
            ParseDataListModel.getInstance().response.data.vitals.height = null;
            if (TextUtils.isAnyValidEtString(mEtHeightVal1, mEtHeightVal2)) {
                ParseDataListModel.getInstance().response.data.vitals.height = new ItemVitalModel("",
                        getStr(R.string.height), TextUtils.getFieldText(mEtHeightVal1),
                        getUnitStrForFloatingInput(R.id.etu_height_1), "", TextUtils.getFieldText(mEtHeightVal2),
                        getUnitStrForFloatingInput(R.id.etu_height_2));
            }
            /* BMI object Save */
            ParseDataListModel.getInstance().response.data.vitals.bmi = null;
            if (TextUtils.isAnyValidEtString(mEtBmi)) {
                ParseDataListModel.getInstance().response.data.vitals.bmi = new ItemVitalModel("", getStr(R.string.bmi_title),
                        TextUtils.getFieldText(mEtBmi), getUnitStrForFloatingInput(R.id.etu_bmi), "");
            }
            /* BSA object save */
            ParseDataListModel.getInstance().response.data.vitals.bsa = null;
            if (TextUtils.isAnyValidEtString(mEtBsa)) {
                ParseDataListModel.getInstance().response.data.vitals.bsa = new ItemVitalModel("", getStr(R.string.bsa_title),
                        TextUtils.getFieldText(mEtBsa), getUnitStrForFloatingInput(R.id.etu_bsa), "");
            }
            /*
             * Waist object save
             */
            ParseDataListModel.getInstance().response.data.vitals.waist = null;
            if (TextUtils.isAnyValidEtString(mEtWaist)) {
                // Waist and head circumference store the unit chosen by the user, not the
                // floating-input unit label.
                ParseDataListModel.getInstance().response.data.vitals.waist = new ItemVitalModel("",
                        getStr(R.string.waist_title), TextUtils.getFieldText(mEtWaist), mSelectedWaistUnit, "");
            }

            /*
             * Head Circumference object save
             */
            ParseDataListModel.getInstance().response.data.vitals.headCircumference = null;
            // Head circumference uses isValidEditTextString, not isAnyValidEtString like the other
            // single fields.
            if (TextUtils.isValidEditTextString(mEtHeadCircumference)) {
                ParseDataListModel.getInstance().response.data.vitals.headCircumference = new ItemVitalModel("",
                        getStr(R.string.head_circumference_title), TextUtils.getFieldText(mEtHeadCircumference),
                        mSelectedHeadCircumUnit, "");
            }

            /* Write IsMetric and BloodType and Comments */
            ParseDataListModel.getInstance().response.data.vitals.isMetric = !isSelectedMeasurementUnitStandard();
            // Blood type is always written. With no selection, its value is an empty string.
            ParseDataListModel.getInstance().response.data.vitals.bloodType = new ItemVitalModel("",
                    getStr(R.string.blood_type_title),
                    mSelectedBloodGroup != null ? mSelectedBloodGroup.toString() : "", "", "");
            // Comments are written without a validity check, so an empty field is stored as it is.
            ParseDataListModel.getInstance().response.data.vitals.comments = TextUtils.getFieldText(mEtComments);
            ParseDataListModel.getInstance().response.data.vitals.isActive = true;
        }
    }
}
