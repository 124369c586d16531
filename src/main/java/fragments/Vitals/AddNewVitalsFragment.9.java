package fragments.Vitals;

import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import fragments.BaseFragment;
import fragments.Vitals.enums.VITALS_TYPES;
import fragments.Vitals.enums.VitalsValidationTypes;
import fragments.Vitals.models.AddVitalsDataModel;
import fragments.Vitals.models.BloodPressureVitalModel;
import fragments.Vitals.models.ItemVitalModel;
import fragments.Vitals.models.VitalMetaItemObject;
import fragments.Vitals.models.VitalsRuleModel;
import fragments.Vitals.util.VitalsUtil;
import org.evsarix.carecinch.R;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.spinnerUtil.MaterialSpinner;

/**
 * A simple {@link Fragment} subclass.
 */
public class AddNewVitalsFragment extends BaseFragment {
    private EditText mEtSystolic;
    private EditText mEtDiastolic;
    private EditText mEtBpTime;
    private BloodPressureVitalModel mSelectedBpForEdit;
    private BloodPressureVitalModel mNewBpObject;
    private VitalMetaItemObject mSelectedBpPosition;
    private VitalMetaItemObject mSelectedCuffLocation;
    private VitalMetaItemObject mSelectedCuffSize;

    //b_sugar
    private RadioGroup mBSugarRG;
    private EditText mBSugarResultEt;
    private EditText mBSugarTimeEt;
    private ItemVitalModel mSelectedBSugarFEdit;
    private ItemVitalModel mNewBSugarObj;

    //Pulse Objs
    private EditText mEtPulseResult;
    private EditText mEtPulseTime;
    private ItemVitalModel mNewPulseObj;

    //Body Temp
    private EditText mEtBodyTempResult;
    private EditText mEtBodyTempTime;
    private ItemVitalModel mNewBodyTempObj;
    private ItemVitalModel mSelectedBtForEdit;
    private VitalMetaItemObject mSelectedBtMethod;

    //Respiration Objs
    private EditText mEtRespResult;
    private EditText mEtRespTime;
    private ItemVitalModel mNewRespObj;
    private ItemVitalModel mSelectedRespForEdit;
    private VitalMetaItemObject mSelectedRespPattern;
    private VitalMetaItemObject mSelectedPulseRhythm;
    private ItemVitalModel mSelectedPulseForEdit;

    //Oxygen Saturation Objs
    private ItemVitalModel mSelectedOxySatForEdit;
    private ItemVitalModel mNewOxySatObj;
    private EditText mEtOxySaturation;
    private EditText etSatTime;
    private EditText mEtSatVolume;
    private EditText mEtOxyDevice;
    private MaterialSpinner mSpSatMethod;
    private MaterialSpinner mSpSatOxygenSource;
    private VitalMetaItemObject mSelectSatMethod;
    private VitalMetaItemObject mSelectSatOxygenSource;

    //Inhaled Oxygen Concentration Objs
    private VitalMetaItemObject mSelectICSource;
    private EditText mEtIConcentratinTime;
    private EditText mEtIConcentration;
    private EditText mEtIConcentrationVolume;
    private EditText mEtInOxyFlow;
    private ItemVitalModel mNewIConcentrationObj;
    private ItemVitalModel mSelectedIConcentrationForEdit;

    /**
     * Set Add Btn text on basis of save and cancel
     *
     * @param vType
     */
    private void updateAddSectionButtonTitle(VITALS_TYPES vType, String title) {
        // With no type, the button text stays unchanged.
        if (vType == null) {
            return;
        }
        Button btn_save = null;
        int resID = 0;
        // Only the listed section types map to a layout id. Any other type leaves resID at 0.
        switch (vType) {
            case BLOOD_PRESSURE:
                resID = R.id.rl_bp_btn;
                break;
            case BLOOD_SUGAR:
                resID = R.id.rl_b_sugar_btn;
                break;
            case PULSE:
                resID = R.id.rl_pulse_btn;
                break;
            case BODY_TEMP:
                resID = R.id.rl_body_temp_btn;
                break;
            case RESPIRATION:
                resID = R.id.rl_respiration_btn;
                break;
            case SATURATION:
                resID = R.id.rl_sat_btn;
                break;
            case I_CONCENTRATION:
                resID = R.id.rl_inh_concentration_btn;
                break;
            case PEAK_FLOW:
                resID = R.id.rl_pf_btn;
                break;

        }
        // Each section layout holds its own btn_save, so the lookup is scoped to that section's
        // container.
        btn_save = (Button) mAQuery.id(resID).getView().findViewById(R.id.btn_save);
        btn_save.setText(TextUtils.getValidText(title));

    }


    /* -----------------------BP Block ----------------- */
    private boolean addBpObjectInModel(boolean isFromAddMore) {
        Boolean result = false;
        String systolic = TextUtils.getFieldText(mEtSystolic);
        String diastolic = TextUtils.getFieldText(mEtDiastolic);
        if (TextUtils.isValidValues(systolic) || TextUtils.isValidValues(diastolic)) {
            if (TextUtils.isValidValues(systolic) && TextUtils.isValidValues(diastolic)) {
                // When a rule check fails, only the focus moves to the field and false is
                // returned. No toast is shown here, unlike the missing-value branches below.
                if (isValueValidFromRule(systolic, VitalsValidationTypes.SYSTOLIC)) {
                    if (isValueValidFromRule(diastolic, VitalsValidationTypes.DIASTOLIC)) {
                        if (mSelectedBpForEdit != null) {
                            // Each half of an edited reading is updated only if it exists, so a
                            // record with a null side keeps that side null.
                            if (mSelectedBpForEdit.systolic != null) {
                                mSelectedBpForEdit.systolic.value = systolic;
                                mSelectedBpForEdit.systolic.time = DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtBpTime), false);
                                mSelectedBpForEdit.systolic.subValue = getTitleFromMetaObj(mSelectedBpPosition);
                                mSelectedBpForEdit.systolic.subValue1 = getTitleFromMetaObj(mSelectedCuffSize);
                                mSelectedBpForEdit.systolic.subValue2 = getTitleFromMetaObj(mSelectedCuffLocation);
                            }
                            if (mSelectedBpForEdit.diastolic != null) {
                                mSelectedBpForEdit.diastolic.value = diastolic;
                                mSelectedBpForEdit.diastolic.time = DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtBpTime), false);
                                mSelectedBpForEdit.diastolic.subValue = getTitleFromMetaObj(mSelectedBpPosition);
                                mSelectedBpForEdit.diastolic.subValue1 = getTitleFromMetaObj(mSelectedCuffSize);
                                mSelectedBpForEdit.diastolic.subValue2 = getTitleFromMetaObj(mSelectedCuffLocation);
                            }
                        } else {
                            // Both halves get the same time, position, cuff size and cuff
                            // location, so they always describe one measurement.
                            ItemVitalModel systolicObj = new ItemVitalModel("", getStr(R.string.vital_key_systolic), systolic, getStr(R.string.unit_mmhg), DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtBpTime), false), getTitleFromMetaObj(mSelectedBpPosition), "", getTitleFromMetaObj(mSelectedCuffSize), getTitleFromMetaObj(mSelectedCuffLocation), "");

                            ItemVitalModel diastolicObj = new ItemVitalModel("", getStr(R.string.vital_key_diastolic), diastolic, getStr(R.string.unit_mmhg), DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtBpTime), false), getTitleFromMetaObj(mSelectedBpPosition), "", getTitleFromMetaObj(mSelectedCuffSize), getTitleFromMetaObj(mSelectedCuffLocation), "");
                            mNewBpObject = new BloodPressureVitalModel(systolicObj, diastolicObj);
                            if (isFromAddMore) {
                                AddVitalsDataModel.getInstance().addBloodPressureItem(mNewBpObject);
                                mNewBpObject = null;
                            }
                        }
                    } else {
                        mEtDiastolic.requestFocus();
                        return result;
                    }
                } else {
                    mEtSystolic.requestFocus();
                    return result;
                }
            } else {
                if (!TextUtils.isValidValues(systolic)) {
                    mEtSystolic.requestFocus();
                    showToast(getStr(R.string.systolic_diastolic_require_error));
                    return false;
                } else {
                    mEtDiastolic.requestFocus();
                    showToast(getStr(R.string.systolic_diastolic_require_error));
                    return false;
                }
            }
        } else if (isFromAddMore) {
            mEtSystolic.requestFocus();
            showToast(getStr(R.string.systolic_diastolic_require_error));
            return false;
        }
        return true;
    }



    /**
     * This method only forwards to VitalsUtil with the activity, so all limit and message logic
     * lives there.
     */
    private boolean isValueValidFromRule(String inputVal, VitalsValidationTypes type) {
        return VitalsUtil.isValueLimitValid(getAct(), inputVal, type);
    }

    /**
     * Time fields are reset to the current time in "h:mm a" form, for example "3:05 PM". Saving
     * converts this text with DateTimeUtil.convertTimeFormat(..., false). A null field is ignored.
     */
    private void resetTimeField(EditText mEtTimeObj) {
        if (mEtTimeObj != null) {
            mEtTimeObj.setText(DateTimeUtil.getCurrentDateTimeWithFormat("h:mm a"));
        }
    }

    /* ---------------B Sugar block--------------- */
    private String getBSugarVal() {
        String bSugar_val;
        // Fasting is chosen only when rb_fasting is checked. Any other id, including no selection,
        // gives postprandial.
        if (R.id.rb_fasting == mBSugarRG.getCheckedRadioButtonId()) {
            bSugar_val = getStr(R.string.vital_key_fasting);
        } else {
            bSugar_val = getStr(R.string.vital_key_postprandial);
        }

        return bSugar_val;
    }

    /**
     * Blood sugar stores the fasting or postprandial label in value and the numeric reading in
     * subValue, with the mg/dL unit in subUnit. The reading gets no range check here, unlike pulse
     * or respiration.
     */
    private boolean addBSugarObjectInModel(boolean isFromAddMore) {
        String bSugar_check = getBSugarVal();
        String bSugar_val = TextUtils.getFieldText(mBSugarResultEt);
        if (TextUtils.isValidValues(bSugar_val)) {
            if (mSelectedBSugarFEdit != null) {
                mSelectedBSugarFEdit.value = bSugar_check;
                mSelectedBSugarFEdit.subValue = bSugar_val;
                mSelectedBSugarFEdit.subUnit = getStr(R.string.unit_mg_dL);
                mSelectedBSugarFEdit.time = DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mBSugarTimeEt), false);
            } else {
                mNewBSugarObj = new ItemVitalModel(NONE, getString(R.string.vital_key_blood_sugar), bSugar_check, NONE, DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mBSugarTimeEt), false), bSugar_val, getString(R.string.unit_mg_dL));
                if (isFromAddMore) {
                    AddVitalsDataModel.getInstance().addBSugarItem(mNewBSugarObj);
                    mNewBSugarObj = null;
                }
            }
            return true;
        } else if (isFromAddMore) {
            mBSugarResultEt.requestFocus();
            showToast("Please enter result");
            return false;
        }
        return true;
    }

    private boolean addPulseObjectInModel(boolean isFromAddMore) {
        String pulse_val = TextUtils.getFieldText(mEtPulseResult);
        // A pulse outside the PULSE rule range blocks the save, whether in add-more or final-save
        // mode.
        if (TextUtils.isValidValues(pulse_val)) {
            if (isValueValidFromRule(pulse_val, VitalsValidationTypes.PULSE)) {
                if (mSelectedPulseForEdit != null) {
                    mSelectedPulseForEdit.value = pulse_val;
                    mSelectedPulseForEdit.subValue = getTitleFromMetaObj(mSelectedPulseRhythm);
                    mSelectedPulseForEdit.time = DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtPulseTime), false);
                } else {
                    mNewPulseObj = new ItemVitalModel("", getStr(R.string.vital_key_pulse), pulse_val, getStr(R.string.unit_bpm), DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtPulseTime), false), getTitleFromMetaObj(mSelectedPulseRhythm), "");
                    if (isFromAddMore) {
                        AddVitalsDataModel.getInstance().addPulseItem(mNewPulseObj);
                        mNewPulseObj = null;
                    }
                }
            } else {
                mEtPulseResult.requestFocus();
                return false;
            }
            return true;
        } else if (isFromAddMore) {
            mEtPulseResult.requestFocus();
            showToast("Please enter result");
            return false;
        }
        return true;
    }

    /**
     * A missing selection becomes "" rather than null, so optional picks never put null into a
     * model.
     */
    private String getTitleFromMetaObj(VitalMetaItemObject obj) {
        if (obj == null) {
            return "";
        }

        return obj.toString();
    }

    private boolean addBodyTempObjectInModel(boolean isFromAddMore) {
        String temp_val = TextUtils.getFieldText(mEtBodyTempResult);
        if (TextUtils.isValidValues(temp_val)) {
            // The range check runs only when VitalsRuleModel reports body temperature rules are
            // present. Without them, any non-empty text is accepted.
            if (VitalsRuleModel.getInstance().isValidBodyTemp()) {
                // The unit choice picks both the range rule and the stored unit. Standard uses the
                // Fahrenheit rule and an F unit; otherwise the Celsius rule and a C unit are used.
                // The rule and the unit must stay in step.
                if (isSelectedMeasurementUnitStandard()) {
                    if (!isValueValidFromRule(temp_val, VitalsValidationTypes.BODY_TEMP_FH)) {
                        mEtBodyTempResult.requestFocus();
                        return false;
                    }
                } else {
                    if (!isValueValidFromRule(temp_val, VitalsValidationTypes.BODY_TEMP_C)) {
                        mEtBodyTempResult.requestFocus();
                        return false;
                    }
                }
            }
            if (mSelectedBtForEdit != null) {
                mSelectedBtForEdit.value = temp_val;
                mSelectedBtForEdit.unit = isSelectedMeasurementUnitStandard() ? "\u1d52F" : "\u1d52C";
                mSelectedBtForEdit.subValue = getTitleFromMetaObj(mSelectedBtMethod);
                mSelectedBtForEdit.time = DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtBodyTempTime), false);
            } else {
                mNewBodyTempObj = new ItemVitalModel("", getStr(R.string.vital_key_body_temp), temp_val, (isSelectedMeasurementUnitStandard() ? "\u1d52F" : "\u1d52C"), DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtBodyTempTime), false), getTitleFromMetaObj(mSelectedBtMethod), "");
                if (isFromAddMore) {
                    AddVitalsDataModel.getInstance().addBodyTempItem(mNewBodyTempObj);
                    mNewBodyTempObj = null;
                }
            }
            return true;
        } else if (isFromAddMore) {
            mEtBodyTempResult.requestFocus();
            showToast("Please enter result");
            return false;
        }
        return true;
    }

    /**
     * Respiration follows the pulse flow: required only for add-more, and range-checked against
     * the RESPIRATION rule whenever it is filled.
     */
    private boolean addRespirationObjectInModel(boolean isFromAddMore) {
        String resp_val = TextUtils.getFieldText(mEtRespResult);
        if (TextUtils.isValidValues(resp_val)) {
            if (isValueValidFromRule(resp_val, VitalsValidationTypes.RESPIRATION)) {
                if (mSelectedRespForEdit != null) {
                    mSelectedRespForEdit.value = resp_val;
                    mSelectedRespForEdit.subValue = getTitleFromMetaObj(mSelectedRespPattern);
                    mSelectedRespForEdit.time = DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtRespTime), false);
                } else {
                    mNewRespObj = new ItemVitalModel("", getStr(R.string.vital_key_respiration), resp_val, getStr(R.string.unit_rpm), DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtRespTime), false), getTitleFromMetaObj(mSelectedRespPattern), "");
                    if (isFromAddMore) {
                        AddVitalsDataModel.getInstance().addRespirationItem(mNewRespObj);
                        mNewRespObj = null;
                    }
                }
                return true;
            } else {
                mEtRespResult.requestFocus();
                return false;
            }
        } else if (isFromAddMore) {
            mEtRespResult.requestFocus();
            showToast("Please enter result");
            return false;
        }
        return true;
    }

    /**
     * Same contract as the other add methods: false means the user must fix a field, and true
     * means saved, or skipped because empty when not from add-more. Only a new record made for
     * add-more goes into AddVitalsDataModel; otherwise it stays in mNewOxySatObj.
     */
    private boolean addOxySatObjectInModel(boolean isFromAddMore) {
        String sat_val = TextUtils.getFieldText(mEtOxySaturation);
        String methodTitle = (mSelectSatMethod != null) ? TextUtils.getValidText(mSelectSatMethod.option_id) : NONE;
        String deviceName = (mSelectSatOxygenSource != null) ? TextUtils.getValidText(mSelectSatOxygenSource.option_id) : NONE;
        // Only a non-empty saturation value makes the section count. Method, source, volume and
        // device are optional and fall back to NONE or field text.
        if (TextUtils.isValidEditTextString(mEtOxySaturation)) {
            // An empty method spinner only moves focus. It does not stop the save, and the method
            // is stored as NONE.
            if (!TextUtils.isValidEditTextString(mSpSatMethod)) {
                requestFocus(mSpSatMethod);
            }
            // Rules from VitalsRuleModel are used when present. Otherwise the value must fall
            // within "1" to "100", and a toast names that range.
            if (VitalsRuleModel.getInstance().isValidOxygenSaturationValidationData()) {
                if (!isValueValidFromRule(sat_val, VitalsValidationTypes.OXY_SAT)) {
                    requestFocus(mEtOxySaturation);
                    return false;
                }
            } else {
                //TODO Pick 1 and 100 from constants because there is are alot of validationd for 1 and 100 that is in pick
                if (!VitalsUtil.validateValueWithRule(sat_val, "1", "100")) {
                    String fieldTitle = VitalsUtil.getFieldTitleFromType(getAct(), VitalsValidationTypes.OXY_SAT);
                    String errorMsg = VitalsUtil.getFormattedErrorMessage(getAct(), fieldTitle, "1", "100", false);
                    showToast(errorMsg);
                    requestFocus(mEtOxySaturation);
                    return false;
                }
            }
            if (mSelectedOxySatForEdit != null) {
                mSelectedOxySatForEdit.value = sat_val;
                mSelectedOxySatForEdit.subValue = methodTitle;
                mSelectedOxySatForEdit.subValueTitle = (mSelectSatMethod != null) ? TextUtils.getValidText(mSelectSatMethod.title) : NONE;
                // Editing stores the source spinner text in subValue1. A new record stores the
                // source option_id as deviceName, plus its title in subValue2Title.
                mSelectedOxySatForEdit.subValue1 = TextUtils.getFieldText(mSpSatOxygenSource);
                mSelectedOxySatForEdit.subValue2 = TextUtils.getFieldText(mEtSatVolume);
                mSelectedOxySatForEdit.subValue3 = TextUtils.getFieldText(mEtOxyDevice);
                mSelectedOxySatForEdit.time = DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(etSatTime), false);
                // The volume field is hidden after every accepted save, whether editing or adding.
                goneView(mAQuery, R.id.et_sat_volume);
            } else {
                mNewOxySatObj = new ItemVitalModel("", getStr(R.string.vital_key_oxy_sat), sat_val, getStr(R.string.unit_percentage), DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(etSatTime), false), methodTitle, getStr(R.string.peak_flow_unit), deviceName, TextUtils.getFieldText(mEtSatVolume), TextUtils.getFieldText(mEtOxyDevice));
                mNewOxySatObj.subValue1Title = (mSelectSatMethod != null) ? TextUtils.getValidText(mSelectSatMethod.title) : NONE;
                mNewOxySatObj.subValue2Title = (mSelectSatOxygenSource != null) ? TextUtils.getValidText(mSelectSatOxygenSource.title) : NONE;
                goneView(mAQuery, R.id.et_sat_volume);
                if (isFromAddMore) {
                    AddVitalsDataModel.getInstance().addOxygenSaturationItem(mNewOxySatObj);
                    mNewOxySatObj = null;
                }
            }
            return true;
        } else if (isFromAddMore) {
            requestFocus(mEtOxySaturation);
            showToast("Please enter Oxygen Saturation");
            return false;
        }
        return true;
    }

    /**
     * Unlike the other sections, the new record has a fixed "Inhaled O2 Concentration" key instead
     * of a string resource.
     */
    private boolean addICObjectInModel(boolean isFromAddMore) {
        String con_val = TextUtils.getFieldText(mEtIConcentration);
        if (TextUtils.isValidEditTextString(mEtIConcentration)) {

            // The source option_id is read only after the concentration is known to be present.
            // With no source it is stored as NONE.
            String method_name = (mSelectICSource != null) ? TextUtils.getValidText(mSelectICSource.option_id) : NONE;
            // The same fallback as saturation applies here: without rule data, only values from
            // "1" to "100" pass.
            if (VitalsRuleModel.getInstance().isValidInhaledConcentrationValidationData()) {
                if (!isValueValidFromRule(con_val, VitalsValidationTypes.I_CONCENTRATION)) {
                    requestFocus(mEtIConcentration);
                    return false;
                }
            } else {
                //TODO Pick 1 and 100 from constants because there is are alot of validationd for 1 and 100 that is in pick
                if (!VitalsUtil.validateValueWithRule(con_val, "1", "100")) {
                    String fieldTitle = VitalsUtil.getFieldTitleFromType(getAct(), VitalsValidationTypes.I_CONCENTRATION);
                    String errorMsg = VitalsUtil.getFormattedErrorMessage(getAct(), fieldTitle, "1", "100", false);
                    showToast(errorMsg);
                    requestFocus(mEtIConcentration);
                    return false;
                }
            }
            if (mSelectedIConcentrationForEdit != null) {
                mSelectedIConcentrationForEdit.value = con_val;
                mSelectedIConcentrationForEdit.subValue = method_name;
                mSelectedIConcentrationForEdit.subValue1 = TextUtils.getFieldText(mEtIConcentrationVolume);
                mSelectedIConcentrationForEdit.subValue2 = TextUtils.getFieldText(mEtInOxyFlow);
                mSelectedIConcentrationForEdit.time = DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtIConcentratinTime), false);
                goneView(mAQuery, R.id.et_inh_concentration_volume);

            } else {
                // The unit_percentage string fills both the unit and the sub-unit slots. Volume
                // and flow are copied from their fields as typed.
                mNewIConcentrationObj = new ItemVitalModel(NONE, "Inhaled O2 Concentration", con_val, getStr(R.string.unit_percentage), DateTimeUtil.convertTimeFormat(TextUtils.getFieldText(mEtIConcentratinTime), false), method_name, getStr(R.string.unit_percentage), TextUtils.getFieldText(mEtIConcentrationVolume), getFieldText(mEtInOxyFlow), NONE);
                goneView(mAQuery, R.id.et_inh_concentration_volume);
                if (isFromAddMore) {
                    AddVitalsDataModel.getInstance().addIConcentrationItem(mNewIConcentrationObj);
                    mNewIConcentrationObj = null;
                }
            }
            return true;
        } else if (isFromAddMore) {
            requestFocus(mEtIConcentration);
            showToast("Please enter Inhaled O2 Concentration");
            return false;
        }
        return true;
    }


}
