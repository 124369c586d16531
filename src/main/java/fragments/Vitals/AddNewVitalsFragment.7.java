package fragments.Vitals;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import fragments.BaseFragment;
import fragments.CareStream.CareStreamListFragment;
import fragments.Vitals.enums.VitalSpinnerEnum;
import fragments.Vitals.enums.VitalsTypeEnum;
import fragments.Vitals.enums.VitalsValidationTypes;
import fragments.Vitals.models.AddVitalsDataModel;
import fragments.Vitals.models.AddVitalsResponseModel;
import fragments.Vitals.models.VitalMetaItemObject;
import fragments.Vitals.models.VitalsMetaModel;
import fragments.Vitals.models.VitalsRuleModel;
import fragments.Vitals.util.VitalsMetaUtil;
import fragments.Vitals.util.VitalsUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import org.json.JSONObject;
import org.evsarix.carecinch.R;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class AddNewVitalsFragment extends BaseFragment {

    private ScrollView mScrollView;
    private VitalMetaItemObject mSelectedBloodGroup, mSelectedBpPosition, mSelectedCuffLocation,
            mSelectedCuffSize, mSelectedPulseRhythm, mSelectedBtMethod, mSelectedRespPattern,
            mSelectSatOxygenSource, mSelectICSource, mSelectSatMethod;
    private String mSelectedHeadCircumUnit, mSelectedWaistUnit, mSelectedPainScale;

    private EditText mEtWeightVal1, mEtWeightVal2, mEtHeightVal1, mEtHeightVal2, mEtBmi,
            mEtHeadCircumference, mEtHeadCircumPercent, mEtWaist,
            mRightEyeVision1, mRightEyeVision2, mLeftEyeVision1, mLeftEyeVision2, mEtComments, mEtTestDate, mEtSatVolume, mEtIConcentrationVolume, mEtBsa;
    private EditText mEtPregWeightVal1, mEtPregWeightVal2, mEtEstimateWeightVal1, mEtEstimateWeightVal2;
    private EditText mEtRecommendedWeightVal1, mEtRecommendedWeightVal2, mEtOxyDevice, mTimeToUpAndGoEtU, mA1cEtU, mWhisperAttempt1EtU, mWhisperAttempt2EtU;
    private MaterialSpinner mSpSatOxygenSource, mSpIConcentrationOxygenSource, mSpPainScale, mSpSatMethod;

    private VitalsTypeEnum mVitalType;
    private RecyclerView mRvPulse, mRvBodyTemp, mRvSat, mRvIConcentration, mRvPeakFlow,
            mBSugarRv, mRvBloodPressure, mRvRespiration;
    private String mNavigationDirection;

    /**
     * Returns true when a validation error has been shown and the field focused, so the caller
     * should stop. Returns false when the checks pass or are skipped.
     */
    private boolean verifyWeightHeightValues() {
        String val = "";
        // if weight/height values are added
        if (TextUtils.isAnyValidEtString(mEtWeightVal1, mEtWeightVal2,
                mEtHeightVal1, mEtHeightVal2)) {
            boolean isValid;
            VitalsValidationTypes types;

            // weight validation
            if (VitalsRuleModel.getInstance().isValidWeightValidationData()) {
                if (isSelectedMeasurementUnitStandard()) {
                    val = "0";
                    types = VitalsValidationTypes.WEIGHT_LBS;
                    double lbsValue = Util.getDoubleValue(TextUtils.getFieldText(mEtWeightVal1));
                    double ozValue = Util.getDoubleValue(TextUtils.getFieldText(mEtWeightVal2));
                    // Both fields empty leaves val as "", so the rule check gets no value. If
                    // something was typed that parses to zero, such as "0", val is "0" so the rule
                    // can reject it.
                    if (lbsValue == 0 && ozValue == 0) {
                        val = "";
                        if (TextUtils.isAnyValidEtString(mEtWeightVal1, mEtWeightVal2)) {
                            val = "0";
                        }
                    } else {
                        // Ounces are folded into pounds before the rule check, so 150 lb 8 oz is
                        // checked as 150 + 8/16 = 150.5.
                        double doubleValueLbs = lbsValue + (ozValue > 0 ? ozValue / 16D : 0);
                        val = VitalsUtil.getDoubleValueDecimal(doubleValueLbs, 1);
                    }
                } else {
                    types = VitalsValidationTypes.WEIGHT_KG;
                    val = TextUtils.getFieldText(mEtWeightVal1);
                }
                // The rule check is told whether pounds or kilograms are being checked, so each
                // unit system uses its own limits.
                isValid = isValueValidFromRule(val, types);
                if (!isValid) {
                    return true;
                }
            } else {
                // Without rule data, fixed limits are used for standard units only: 1 to 999 lb
                // and 1 to 15.9 oz.
                if (isSelectedMeasurementUnitStandard()) {
                    // weight validations
                    if (!VitalsUtil.validateValueWithRule(TextUtils.getFieldText(mEtWeightVal1), "1", "999")) {
                        String errorMsg = VitalsUtil.getFieldTitleFromType(getAct(), VitalsValidationTypes.WEIGHT_LBS);
                        String formattedMessage = VitalsUtil.getFormattedErrorMessage(getAct(), errorMsg, "1", "999", false);
                        showToast(formattedMessage);
                        mEtWeightVal1.requestFocus();
                        requestFocusAndScroll(mEtWeightVal1);
                        return true;
                    }
                    if (!VitalsUtil.validateValueWithRule(TextUtils.getFieldText(mEtWeightVal2), "1", "15.9")) {
                        String errorMsg = VitalsUtil.getFieldTitleFromType(getAct(), VitalsValidationTypes.WEIGHT_OZ);
                        String formattedMessage = VitalsUtil.getFormattedErrorMessage(getAct(), errorMsg, "1", "15.9", false);
                        showToast(formattedMessage);
                        requestFocusAndScroll(mEtWeightVal2);
                        return true;
                    }
                } else {
                    // In metric units without rule data this returns false, so the height and A1c
                    // checks below are not reached.
                    return false;
                }
            }
            /**HEIGHT*/
            val = "";
            if (VitalsRuleModel.getInstance().isValidHeightValidationData()) {

                if (isSelectedMeasurementUnitStandard()) {
                    //height currently in separate fields [ft, in]
                    val = "0";
                    types = VitalsValidationTypes.HEIGHT_FT;
                    double ftValue = Util.getDoubleValue(TextUtils.getFieldText(mEtHeightVal1));
                    double inValue = Util.getDoubleValue(TextUtils.getFieldText(mEtHeightVal2));
                    // Same empty-versus-zero rule as for weight: blank fields give "", and a typed
                    // zero gives "0".
                    if (ftValue == 0 && inValue == 0) {
                        val = "";
                        if (TextUtils.isAnyValidEtString(mEtHeightVal1, mEtHeightVal2)) {
                            val = "0";
                        }
                    } else {
                        // Inches are folded into feet, so 5 ft 6 in is checked as 5 + 6/12 = 5.5.
                        double doubleInToFt = ftValue + (inValue > 0 ? inValue / 12D : 0);
                        val = VitalsUtil.getDoubleValueDecimal(doubleInToFt, 1);
                    }
                } else {
                    //height currently in single field [cm]
                    types = VitalsValidationTypes.HEIGHT_CM;
                    val = TextUtils.getFieldText(mEtHeightVal1);
                }
                isValid = isValueValidFromRule(val, types);
                if (!isValid) {
                    return true;
                }
            } else {
                // Without rule data, feet and inches are both limited to 1 to 11.9.
                if (isSelectedMeasurementUnitStandard()) {
                    String errorMsg;
                    String formattedMessage;

                    /* HEIGHT validation */
                    if (!VitalsUtil.validateValueWithRule(TextUtils.getFieldText(mEtHeightVal1), "1", "11.9")) {
                        errorMsg = VitalsUtil.getFieldTitleFromType(getAct(), VitalsValidationTypes.HEIGHT_FT);
                        formattedMessage = VitalsUtil.getFormattedErrorMessage(getAct(), errorMsg, "1", "11.9", false);
                        showToast(formattedMessage);
                        requestFocusAndScroll(mEtHeightVal1);
                        return true;
                    }
                    if (!VitalsUtil.validateValueWithRule(TextUtils.getFieldText(mEtHeightVal2), "1", "11.9")) {
                        errorMsg = VitalsUtil.getFieldTitleFromType(getAct(), VitalsValidationTypes.HEIGHT_IN);
                        formattedMessage = VitalsUtil.getFormattedErrorMessage(getAct(), errorMsg, "1", "11.9", false);
                        showToast(formattedMessage);
                        requestFocusAndScroll(mEtHeightVal2);
                        return true;
                    }
                } else {
                    // As with weight, metric units without rule data skip the remaining checks.
                    return false;
                }
            }
        }

        // a1c validation
        if (VitalsUtil.isTypeVitals(mVitalType) && TextUtils.isValidEditTextString(mA1cEtU)) {
            // The value is read as an integer and rejected above 100. The message states the range
            // as 1 to 100.
            if (TextUtils.getIntegerValue(TextUtils.getFieldText(mA1cEtU)) > 100) {
                String errorMsg = VitalsUtil.getFieldTitleFromType(getAct(), VitalsValidationTypes.A1C);
                String formattedMessage = VitalsUtil.getFormattedErrorMessage(getAct(), errorMsg, "1", "100", false);
                showToast(formattedMessage);
                requestFocusAndScroll(mA1cEtU);
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing for a null field. The scroll is posted to the UI handler so it runs after the
     * current work on the main thread, and it brings the field's bottom edge into view.
     */
    private void requestFocusAndScroll(EditText mEtWeightVal) {
        if (mEtWeightVal == null) {
            return;
        }
        mUiHandler.post(() -> mScrollView.scrollTo(0, mEtWeightVal.getBottom()));
    }

    private boolean isAdditionalTestsValuesEmpty() {
        // On screens that are not office tests, the additional tests always count as empty.
        if (!VitalsUtil.isTypeOfficeTests(mVitalType)) {
            return true;
        }

        // True only when none of the vision, A1c, TUG, comment and whisper fields has a valid
        // value.
        return !TextUtils.isAnyValidValues(mRightEyeVision1.getText().toString(),
                mRightEyeVision2.getText().toString(),
                mLeftEyeVision1.getText().toString(),
                mLeftEyeVision2.getText().toString(),
                mA1cEtU.getText().toString(),
                mTimeToUpAndGoEtU.getText().toString(),
                mEtComments.getText().toString(), mWhisperAttempt1EtU.getText().toString(), mWhisperAttempt2EtU.getText().toString());
    }


    /**
     * Builds the measurement part of the request. Any exception is logged and the object built so
     * far is still returned, so a failure drops the later fields instead of aborting the save.
     */
    private JSONObject getMeasurementParam() {
        JSONObject jsonObject = new JSONObject();
        try {
            ///////// vitals fields //////////
            // waist field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().waist, getStr(R.string.vital_key_waist), TextUtils.getFieldText(mEtWaist), mSelectedWaistUnit, "");

            // weight field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().weight, getStr(R.string.vital_key_weight), TextUtils.getFieldText(mEtWeightVal1), getUnitStrForFloatingInput(R.id.etu_weight_1), TextUtils.getFieldText(mEtWeightVal2), getUnitStrForFloatingInput(R.id.etu_weight_2), "");

            // preg weight field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().pregWeight, getStr(R.string.vital_key_preg_weight), TextUtils.getFieldText(mEtPregWeightVal1), getUnitStrForFloatingInput(R.id.et_preg_weight_1), TextUtils.getFieldText(mEtPregWeightVal2), getUnitStrForFloatingInput(R.id.et_preg_weight_2), "");

            // estimated weight field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().estimatedWeight, getStr(R.string.vital_key_estimated_weight), TextUtils.getFieldText(mEtEstimateWeightVal1), getUnitStrForFloatingInput(R.id.et_estimate_weight_1), TextUtils.getFieldText(mEtEstimateWeightVal2), getUnitStrForFloatingInput(R.id.et_estimate_weight_2), "");

            // recommended weight field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().recommendedWeight, getStr(R.string.vital_key_recommended_weight), TextUtils.getFieldText(mEtRecommendedWeightVal1), getUnitStrForFloatingInput(R.id.et_recommended_weight_1), TextUtils.getFieldText(mEtRecommendedWeightVal2), getUnitStrForFloatingInput(R.id.et_recommended_weight_2), "");

            // height field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().height, getStr(R.string.vital_key_height), TextUtils.getFieldText(mEtHeightVal1), getUnitStrForFloatingInput(R.id.etu_height_1), TextUtils.getFieldText(mEtHeightVal2), getUnitStrForFloatingInput(R.id.etu_height_2), NONE);
            // bsa field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().bsa, getStr(R.string.vital_key_bsa), TextUtils.getFieldText(mEtBsa), getUnitStrForFloatingInput(R.id.etu_bsa), NONE);
            // bmi field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().bmi, getStr(R.string.vital_key_bmi), TextUtils.getFieldText(mEtBmi), getUnitStrForFloatingInput(R.id.etu_bmi), NONE);

            // head circumference field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().headCircumference, getStr(R.string.vital_key_head_circumference), TextUtils.getFieldText(mEtHeadCircumference), mSelectedHeadCircumUnit, NONE);

            // head circumference percentage value
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().headCircumferencePer, getStr(R.string.vital_key_head_circumference_p), TextUtils.getFieldText(mEtHeadCircumPercent), NONE, NONE);
            String testDate = TextUtils.getFieldText(mEtTestDate);
            // Blood group carries the test date where the other fields pass "" or NONE. With no
            // selection, NONE is sent as the value.
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().bloodGroup, getStr(R.string.vital_key_blood_type), mSelectedBloodGroup != null ? mSelectedBloodGroup.toString() : NONE, NONE, testDate);
            // An empty or unset pain scale is sent as NONE.
            String painScale = TextUtils.isTextValid(mSelectedPainScale) ? mSelectedPainScale : NONE;
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().painScale, getStr(R.string.vital_key_pain_scale), painScale, NONE, NONE);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return jsonObject;
    }

    /**
     * Same pattern as getMeasurementParam: exceptions are logged and a partial object is returned.
     */
    private JSONObject getAdditionalTests() {
        JSONObject jsonObject = new JSONObject();
        try {
            ///////// AdditionalTests fields //////////
            //left vision field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().leftEyeVision, getStr(R.string.vital_key_left_vision), TextUtils.getFieldText(mLeftEyeVision1), "", TextUtils.getFieldText(mLeftEyeVision2), "", "");
            //right vision field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().rightEyeVision, getStr(R.string.vital_key_right_vision), TextUtils.getFieldText(mRightEyeVision1), "", TextUtils.getFieldText(mRightEyeVision2), "", "");
            //tug seconds field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().tugSeconds, getStr(R.string.vital_key_tug), TextUtils.getFieldText(mTimeToUpAndGoEtU), getStr(R.string.seconds_title), "");
            //tug notes field
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().tugNotes, getStr(R.string.vital_key_tug_notes), TextUtils.getFieldText(mEtComments), "", "");
            //a1c
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().a1c, getStr(R.string.vital_key_a1c), TextUtils.getFieldText(mA1cEtU), getStr(R.string.unit_percentage), "");
            //whisper attempt 1
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().whisper1, getStr(R.string.vital_key_whisper_test1), TextUtils.getFieldText(mWhisperAttempt1EtU), getStr(R.string.whisper_unit), "");
            //whisper attempt 2
            VitalsUtil.addDataOnJson(jsonObject, AddVitalsDataModel.getInstance().whisper2, getStr(R.string.vital_key_whisper_test2), TextUtils.getFieldText(mWhisperAttempt2EtU), getStr(R.string.whisper_unit), "");
        } catch (Exception e) {
            Logger.logException(e);
        }
        return jsonObject;
    }

    private String getUnitStrForFloatingInput(int viewId) {
        return Util.getUnitStrForFloatingInput(mAQuery, viewId);
    }


    /**
     * Handles the save response. The response message is shown as a toast whether or not the code
     * is valid. Navigation only happens on success.
     */
    public void addVitalsCallback(Object object, Object responseObject) {
        AddVitalsResponseModel.getInstance().setList((AddVitalsResponseModel) responseObject);
        if (ServiceUtil.isValidCode(AddVitalsResponseModel.getInstance().response.code)) {
            // Saves started from a care stream message or the encounter dashboard open the
            // patient's care stream list instead of going back.
            if (VitalsUtil.isDirectionCsMessage(mNavigationDirection) || VitalsUtil.isDirectionEncDashboard(mNavigationDirection)) {
                pushScreen(CareStreamListFragment.newInstance(mSelectedPatient, false, NONE));
            } else {
                // Adding to a provider note passes the new observation id to the open form, but
                // only when the response holds a valid vitals id.
                if (VitalsUtil.isDirectionProviderNoteAdd(mNavigationDirection)) {
                    // pass vital data to provider note and update ui
                    if (AddVitalsResponseModel.getInstance().isValidVitalsId()) {
                        String observationId = AddVitalsResponseModel.getInstance().response.data.observationId;
                        EncOpenFormNew.getInstance().updateEditForm(observationId);

                    }
                } else if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                    saveDataInProviderNoteModel();
                }
                // The flag is set before going back so the previous screen knows to reload its
                // list.
                VitalsUtil.getInstance().updateList = true;
                popupBack();
            }
        }
        showToast(AddVitalsResponseModel.getInstance().response.message);

    }

    /**
     * Does nothing if either argument is null. Each spinner type writes its selection into its own
     * field.
     */
    private void setSpinnerAdapters(MaterialSpinner spinner, VitalSpinnerEnum type) {
        if (spinner == null || type == null) {
            return;
        }
        SpinnerUtil.setSpinnerAdapter(getAct(), spinner, VitalsMetaUtil.getSpinnerData(type), (item) -> {
            VitalMetaItemObject vitalMetaItemObject = (VitalMetaItemObject) item.dataItem;
            switch (type) {
                case BP_POSITION:
                    mSelectedBpPosition = vitalMetaItemObject;
                    break;
                case BP_CUFF_LOCATION:
                    mSelectedCuffLocation = vitalMetaItemObject;
                    break;
                case BP_CUFF_SIZE:
                    mSelectedCuffSize = vitalMetaItemObject;
                    break;
                case PULSE_RHYTHM:
                    mSelectedPulseRhythm = vitalMetaItemObject;
                    break;
                case BT_METHOD:
                    mSelectedBtMethod = vitalMetaItemObject;
                    break;
                case RESP_PATTERN:
                    mSelectedRespPattern = vitalMetaItemObject;
                    break;
                case SAT_SOURCE:
                    mSelectSatOxygenSource = vitalMetaItemObject;
                    // The volume field is shown only for the sources accepted by canShowVolume.
                    // Otherwise it is cleared before it is hidden, so the hidden field keeps no
                    // value from an earlier choice.
                    if (vitalMetaItemObject != null && canShowVolume(vitalMetaItemObject.title)) {
                        showView(mAQuery, R.id.et_sat_volume);
                    } else {
                        mEtSatVolume.setText(NONE);

                        goneView(mAQuery, R.id.et_sat_volume);
                    }
                    clearFocus(mSpSatOxygenSource);
                    break;
                case INH_SOURCE:
                    mSelectICSource = vitalMetaItemObject;
                    // Same show, or clear and hide, rule as the saturation source, applied to the
                    // inhaled concentration volume.
                    if (vitalMetaItemObject != null && canShowVolume(vitalMetaItemObject.title)) {
                        showView(mAQuery, R.id.et_inh_concentration_volume);
                    } else {
                        mEtIConcentrationVolume.setText(NONE);
                        goneView(mAQuery, R.id.et_inh_concentration_volume);
                    }
                    clearFocus(mSpIConcentrationOxygenSource);
                    break;
                case BLOOD_GROUP:
                    mSelectedBloodGroup = vitalMetaItemObject;
                    break;
                case SAT_METHOD:
                    mSelectSatMethod = vitalMetaItemObject;
                    // Changing the saturation method can show or hide the oxygen device field.
                    updateOxyDeviceVisib();
                    clearFocus(mSpSatMethod);
                    break;
                default:
                    break;
            }
        });

    }

    private void updateOxyDeviceVisib() {
        // The oxygen device field only applies when the selected method text equals "SPO2".
        // Otherwise its text is cleared so a hidden value is not kept.
        if (isEqualStr(mSpSatMethod.getSelectedText(), "SPO2")) {

            showView(mAQuery, R.id.et_oxy_device);
        } else {
            TextUtils.clrEt(mEtOxyDevice);
            goneView(mAQuery, R.id.et_oxy_device);
        }

    }

    private void setSpPainScaleAdapter() {
        // Pain scale items are plain strings, unlike the other spinners, which hold
        // VitalMetaItemObject items.
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpPainScale, SpinnerUtil.getSpinnerData(VitalsMetaModel.getInstance().getPainScaleList()), (item) -> mSelectedPainScale = (String) item.dataItem);
    }

    /**
     * Compares the source title, ignoring case, against the four sources that take a volume.
     */
    private boolean canShowVolume(String title) {
        return TextUtils.getValidText(title).equalsIgnoreCase("Nasal Cannula") || TextUtils.getValidText(title).equalsIgnoreCase("Oxygen Mask") || TextUtils.getValidText(title).equalsIgnoreCase("Vent") || TextUtils.getValidText(title).equalsIgnoreCase("Trach Mask");
    }

    /**
     * The views are looked up and their empty-view text shown before the adapters are attached, so
     * each list starts in its empty state.
     */
    private void setRecyclerViews() {
        mBSugarRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_b_sugar);
        mRvBloodPressure = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_blood_pressure);
        mRvPulse = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_pulse);
        mRvBodyTemp = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_body_temp);
        mRvRespiration = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_respiration);
        mRvSat = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_sat);
        mRvIConcentration = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_inh_concentration);
        mRvPeakFlow = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_pf);

        Util.showHideRecyclerViewEmptyViewText(mAQuery, true, R.id.rv_blood_pressure);
        Util.showHideRecyclerViewEmptyViewText(mAQuery, true, R.id.rv_b_sugar);
        Util.showHideRecyclerViewEmptyViewText(mAQuery, true, R.id.rv_pulse);
        Util.showHideRecyclerViewEmptyViewText(mAQuery, true, R.id.rv_body_temp);
        Util.showHideRecyclerViewEmptyViewText(mAQuery, true, R.id.rv_respiration);
        Util.showHideRecyclerViewEmptyViewText(mAQuery, true, R.id.rv_sat);
        Util.showHideRecyclerViewEmptyViewText(mAQuery, true, R.id.rv_inh_concentration);
        Util.showHideRecyclerViewEmptyViewText(mAQuery, true, R.id.rv_pf);

        setAllRecyclerAdapters();
    }
}
