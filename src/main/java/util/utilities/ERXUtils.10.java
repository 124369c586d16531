package util.utilities;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import fragments.eRx.models.AddErxViewsModel;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.MedicationOptionModel;
import fragments.eRx.models.Strength;
import org.evsarix.carecinch.R;

public class ERXUtils {

    /**
     * Method to set Medication data
     *
     * @param mAQuery          AQuery instance
     * @param rootView         Parent View
     * @param addErxViewsModel AddErxViewsModel object that contains request related views
     */
    private static void populatePrescriptionDetails(AQuery mAQuery, View rootView, AddErxViewsModel addErxViewsModel) {
        final ERXMedication mSelectedMed = addErxViewsModel.mSelectedMed;

        setDefaultIntakeAct(rootView, addErxViewsModel, "");
        // Drug type and schedule are always looked up with false, whatever mIsRxChange holds.
        addErxViewsModel.mSelectedDrugType = getDropdownObjectFromValue(mSelectedMed.drugType, 6, false);
        addErxViewsModel.mSelectedDrugSch = getDropdownObjectFromValue(mSelectedMed.schedule, 7, false);

        if (addErxViewsModel.mSelectedDrugType != null)
            setDefaultAutoTvText(rootView, addErxViewsModel.mDrugTypeAutoTv, R.id.auto_drug_type, addErxViewsModel.mSelectedDrugType.toString());

        if (addErxViewsModel.mSelectedDrugSch != null)
            setDefaultAutoTvText(rootView, addErxViewsModel.mDrugSchAutoTv, R.id.auto_schedule, addErxViewsModel.mSelectedDrugSch.toString());

        // This reads mSelectedDrugSch, so it has to follow the schedule lookup above.
        if (isCompFreeTextMed(addErxViewsModel))
            setEffDateVisib(mAQuery, addErxViewsModel.mSelectedDrugSch, addErxViewsModel.medicineForm);

        if (addErxViewsModel.mIsRxChange)
            setMedDisplayName(mAQuery, mSelectedMed.schedule, mSelectedMed.brandName);

        if (addErxViewsModel.mSelectedMed.datePrescribed != null)
            addErxViewsModel.mPrescDateEt.setText(DateTimeUtil.getDisplayDateF(addErxViewsModel.mSelectedMed.datePrescribed));

        if (TextUtils.isValidValues(mSelectedMed.quantity)) {
            addErxViewsModel.mSelectedQuantity = getDropdownObjectFromValue(mSelectedMed.quantity, 1, addErxViewsModel.mIsRxChange);

            // The quantity box is filled only when the lookup yields a valid quantity with a
            // non-empty name.
            if (isValidQuantity(addErxViewsModel.mSelectedQuantity) && TextUtils.isValidValues(getQuantityName(addErxViewsModel.mSelectedQuantity, ""))) {
                setDefaultQuantity(addErxViewsModel, "");
            }
        }

        setDefaultFrequency(addErxViewsModel, false, "");

        // This must run before populateDefaultDispenseUnitData, which reads dispenseUnitId. On a
        // refill it turns a unit name that has no id into an id.
        updateDispenseUnitIdForRefillRxChange(addErxViewsModel);
        populateDefaultDispenseUnitData(rootView, addErxViewsModel, "");
        setDefaultDosageUnit(addErxViewsModel, "");

        // Fills the edit text early so that getValidNadean below can validate it.
        if (TextUtils.isTextValid(mSelectedMed.nadean))
            setFieldText(addErxViewsModel.mNadeanEt, mSelectedMed.nadean);

        setFieldText(addErxViewsModel.mSupplyEt, mSelectedMed.daysSupply);
        setFieldText(addErxViewsModel.mDispenseEt, getRoundFloatStr(mSelectedMed.dispense));
        setFieldText(addErxViewsModel.mPatDirecEt, mSelectedMed.instructions);
        setFieldText(addErxViewsModel.mRefillEt, mSelectedMed.refills);
        setFieldText(addErxViewsModel.mAdditSigEt, mSelectedMed.additionalSig);
        setFieldText(addErxViewsModel.mPharmNoteEt, mSelectedMed.pharmacyNotes);
        setFieldText(addErxViewsModel.mFavTitleEt, mSelectedMed.title);
        setFieldCheck(addErxViewsModel.mPRNCb, mSelectedMed.prn);
        setFieldCheck(addErxViewsModel.mSubsCb, mSelectedMed.noSubstitutions);
        setFieldCheck(addErxViewsModel.mOnTimeCb, mSelectedMed.onTime);

        if (TextUtils.areTwoStrEqIgnore(mSelectedMed.nadeanOpt, "Other"))
            addErxViewsModel.mOtherRb.setChecked(true);

        setFieldText(addErxViewsModel.mGhbEt, mSelectedMed.ghb);
        // This relies on the edit text filled above. If that text passes isValidNadean, the
        // medication's nadean is kept. Otherwise nadeanOther is used.
        setFieldText(addErxViewsModel.mNadeanEt, getValidNadean(addErxViewsModel));

        setDefaultPRN(rootView, addErxViewsModel, "");

        // The field is hidden first, so a medication without other-PRN text does not leave it
        // showing.
        addErxViewsModel.mPRNOtherOptEt.setVisibility(View.GONE);
        if (TextUtils.isValidValues(mSelectedMed.prnOtherText)) {
            addErxViewsModel.mPRNOtherOptEt.setVisibility(View.VISIBLE);
            addErxViewsModel.mPRNOtherOptEt.setText(mSelectedMed.prnOtherText);
        }

        if (TextUtils.isValidValues(mSelectedMed.note))
            setPatientDirection(addErxViewsModel.mPatDirecEt, mSelectedMed.note);

        // Route is resolved last because its fallbacks read mSelectedStrength and the dosage unit
        // chosen above.
        setDefaultRoute(rootView, addErxViewsModel, "");
    }

    private static void setEffDateVisib(AQuery mAQuery, MedicationOptionModel.MedicationOption mSelectedDrugSch, int medicineForm) {
        // The effective date field is shown only for a non-detailed medicine form whose schedule
        // key is "nonscheduled", ignoring case. A null schedule hides it.
        if (!isDetailed(medicineForm) && (mSelectedDrugSch != null) && TextUtils.areTwoStrEqIgnore(mSelectedDrugSch.key, "nonscheduled")) {
            showView(mAQuery, R.id.et_effective_date);
        } else {
            goneView(mAQuery, R.id.et_effective_date);
        }
    }

    /**
     * When isRxFrequencyFrom is true, the current mSelectedFrequency is displayed without being
     * looked up again.
     */
    private static void setDefaultFrequency(AddErxViewsModel addErxViewsModel, boolean isRxFrequencyFrom, String intervalText) {
        // setup default frequency
        if (!isRxFrequencyFrom) {
            saveDefaultFrequency(addErxViewsModel, intervalText);
        }

        if (isValidFreq(addErxViewsModel.mSelectedFrequency)) {
            setDefaultAutoTvText(addErxViewsModel.parentView, addErxViewsModel.mFrequencyAutoTv,
                    R.id.auto_frequency_parent, addErxViewsModel.mSelectedFrequency.toString());
            addErxViewsModel.mFreqVal = getActualValue(addErxViewsModel.mSelectedFrequency.mapping);
            updatePatientInstructions(addErxViewsModel, "");
        }
    }

    private static void setDefaultQuantity(AddErxViewsModel addErxViewsModel, String quantBoxText) {
        String defValue = TextUtils.getValidText(getQuantityName(addErxViewsModel.mSelectedQuantity, quantBoxText));
        setDefaultAutoTvText(addErxViewsModel.parentView, addErxViewsModel.mQuantAutoTv, R.id.auto_quantity, defValue);

        // The check for "Sig" is case-sensitive. In this branch mQuanVal is not updated. The
        // quantity text is copied only into an empty edit text, so anything the user typed is
        // kept.
        if (defValue.contains("Sig")) {
            ((AQuery) addErxViewsModel.aQuery.id(R.id.et_quantity_text)).visible();
            addErxViewsModel.mIsQuanSig = true;
            if (!TextUtils.isValidEditTextString(addErxViewsModel.mQuanEt) && TextUtils.isValidValues(addErxViewsModel.mSelectedMed.quantityText))
                addErxViewsModel.mQuanEt.setText(addErxViewsModel.mSelectedMed.quantityText);
        } else if (isValidQuantity(addErxViewsModel.mSelectedQuantity)) {
            addErxViewsModel.mQuanVal = getActualValue(addErxViewsModel.mSelectedQuantity.mapping);
        }

        updatePatientInstructions(addErxViewsModel, "");
    }

    /**
     * Method to set Frequency details
     */
    private static void saveDefaultFrequency(AddErxViewsModel addErxViewsModel, String intervalText) {
        // A non-empty intervalText wins. The medication interval is used only while the current
        // frequency is invalid. Otherwise the lookup uses "once a day".
        if (TextUtils.isTextValid(intervalText)) {
            addErxViewsModel.mSelectedFrequency = getDropdownObjectFromValue(intervalText, 3, addErxViewsModel.mIsRxChange);
        } else if (!isValidFreq(addErxViewsModel.mSelectedFrequency) &&
                TextUtils.isValidValues(addErxViewsModel.mSelectedMed.interval)) {
            addErxViewsModel.mSelectedFrequency = getDropdownObjectFromValue(addErxViewsModel.mSelectedMed.interval,
                    3, addErxViewsModel.mIsRxChange);
        } else {
            addErxViewsModel.mSelectedFrequency = getDropdownObjectFromValue("once a day", 3, addErxViewsModel.mIsRxChange);
        }
    }

    private static void updateDispenseUnitIdForRefillRxChange(AddErxViewsModel addErxViewsModel) {
        // All three must hold: the unit text is present, the id is missing, and navigation is
        // "direction_rx_refill".
        if (TextUtils.isValidValues(addErxViewsModel.mSelectedMed.dispenseUnit) && !TextUtils.isValidValues(addErxViewsModel.mSelectedMed.dispenseUnitId) && TextUtils.areTwoStrEqIgnore(addErxViewsModel.mNavigationDirection, "direction_rx_refill")) {
            addErxViewsModel.mSelectedMed.dispenseUnitId = getDispenseUtilIdFromText(addErxViewsModel.mSelectedMed.dispenseUnit);
        }
    }

    /**
     * Dispense unit sources are tried in turn: the argument, the current selection, then the
     * medication's dispenseUnitId. A later source is used only while the earlier ones are empty.
     */
    private static void populateDefaultDispenseUnitData(View rootView, AddErxViewsModel addErxViewsModel, String isRxDispUnitFrom) {
        String defaultDispenseId = TextUtils.getValidText(isRxDispUnitFrom);

        if (!TextUtils.isTextValid(defaultDispenseId) && addErxViewsModel.mSelectedDispenseUnit != null) {
            defaultDispenseId = addErxViewsModel.mSelectedDispenseUnit.id;
        }

        if (!TextUtils.isTextValid(defaultDispenseId) && isValidMed(addErxViewsModel.mSelectedMed)) {
            defaultDispenseId = addErxViewsModel.mSelectedMed.dispenseUnitId;
        }

        if (!TextUtils.isTextValid(defaultDispenseId) && isValidStrengthForm(addErxViewsModel.mSelectedStrength)) {
            defaultDispenseId = addErxViewsModel.mSelectedMed.form;
        }

        if (TextUtils.isValidValues(defaultDispenseId)) {
            addErxViewsModel.mSelectedDispenseUnit = getDropdownObjectFromValue(defaultDispenseId, 4, addErxViewsModel.mIsRxChange);

            // Once the selection matches, the dropdown is disabled and the cross image is shown.
            if (addErxViewsModel.mSelectedDispenseUnit != null && setDispenseUnitSelection(addErxViewsModel.mDispUnitAutoTv, addErxViewsModel.mSelectedDispenseUnit.toString())) {
                addErxViewsModel.mDispUnitAutoTv.setEnabled(false);
                updateCrossImgVisib(rootView, R.id.auto_dispence_unit, true);
            }
        }
    }

    private static boolean isValidStrengthForm(final Strength mSelectedStrength) {
        return (isValidStrength(mSelectedStrength) && TextUtils.isTextValid(mSelectedStrength.form));
    }

    /**
     * Method to set Dosage Units ( tablets, capsules)
     */
    private static void setDefaultDosageUnit(AddErxViewsModel addErxViewsModel, String rxDoseUnit) {
        if (!TextUtils.isTextValid(rxDoseUnit)) {
            rxDoseUnit = getDefaultDoseUnit(addErxViewsModel);
        }

        if (TextUtils.isValidValues(rxDoseUnit)) {
            setDefaultAutoTvText(addErxViewsModel.parentView, addErxViewsModel.mDoseUnitAutoTv, R.id.auto_dosage_unit, rxDoseUnit);
            addErxViewsModel.mSelectedDosageUnit = getDropdownObjectFromValue(rxDoseUnit, 5, addErxViewsModel.mIsRxChange);
        }
    }

    /**
     * The id of the current dosage unit wins over the medication's dosageUnit. Returns "" when
     * neither is set.
     */
    private static String getDefaultDoseUnit(AddErxViewsModel addErxViewsModel) {
        String selDoseUnitName = "";

        if (addErxViewsModel.mSelectedDosageUnit != null) {
            selDoseUnitName = addErxViewsModel.mSelectedDosageUnit.id;
        }

        if (!TextUtils.isTextValid(selDoseUnitName) && isValidMed(addErxViewsModel.mSelectedMed)) {
            selDoseUnitName = addErxViewsModel.mSelectedMed.dosageUnit;
        }

        return selDoseUnitName;
    }

    /**
     * Method to get NaDean number ( validate), as it has two options with/ without nadean
     * if user enters 2 characters followed by 7 digits  then NaDean else default.
     */
    private static String getValidNadean(AddErxViewsModel addErxViewsModel) {
        return (isValidNadean(addErxViewsModel.mNadeanEt) && isValidMed(addErxViewsModel.mSelectedMed) && TextUtils.isTextValid(addErxViewsModel.mSelectedMed.nadean)) ? TextUtils.getValidText(addErxViewsModel.mSelectedMed.nadean) : TextUtils.getValidText(addErxViewsModel.mSelectedMed.nadeanOther);
    }

    /**
     * Length 9 plus the pattern forces exactly two letters followed by seven digits, for example
     * "AB1234567". A value of 8 or 10 characters, or "A12345678", fails.
     */
    private static boolean isValidNadean(final EditText mNadeanEt) {
        final String nadeanStr = TextUtils.getEditTextString(mNadeanEt);

        return (TextUtils.isTextValid(nadeanStr) &&
                (nadeanStr.length() == 9) &&
                nadeanStr.matches("^.*[a-zA-Z]{2}[0-9]{7}.*$"));
    }

    /**
     * Method to set PRN additional options
     */
    private static void setDefaultPRN(View rootView, AddErxViewsModel addErxViewsModel, String prnStr) {
        // A non-empty prnStr replaces the selection. The medication's prnOption fills it only when
        // it is still empty.
        if (TextUtils.isTextValid(prnStr)) {
            addErxViewsModel.mSelectedOptionPRN = prnStr;
        }

        if (!TextUtils.isTextValid(addErxViewsModel.mSelectedOptionPRN) && isValidMed(addErxViewsModel.mSelectedMed)) {
            addErxViewsModel.mSelectedOptionPRN = addErxViewsModel.mSelectedMed.prnOption;
        }

        if (TextUtils.isValidValues(addErxViewsModel.mSelectedOptionPRN)) {
            setDefaultAutoTvText(rootView, addErxViewsModel.mPrnAutoTv, R.id.auto_prn_options, addErxViewsModel.mSelectedOptionPRN);
        }
    }

    private static void setDefaultRoute(View rootView, AddErxViewsModel addErxViewsModel, final String isRxRoute) {
        saveDefaultRoute(addErxViewsModel, isRxRoute);

        if (isValidRoute(addErxViewsModel.mSelectedRoute)) {
            setDefaultAutoTvText(rootView, addErxViewsModel.mRouteAutoTv, R.id.auto_route, addErxViewsModel.mSelectedRoute.toString());
        }
    }

    /**
     * Route lookup order is: the explicit argument first, then the medication route (only while no
     * valid route is selected), then the strength's routeDesc, then a dosage unit containing
     * "tablet" or "capsule". If none match, mSelectedRoute is left as it was.
     */
    private static void saveDefaultRoute(AddErxViewsModel addErxViewsModel, String isRxRoute) {
        final ERXMedication mSelectedMed = addErxViewsModel.mSelectedMed;

        if (TextUtils.isTextValid(isRxRoute)) {
            addErxViewsModel.mSelectedRoute = getDropdownObjectFromValue(isRxRoute, 2, addErxViewsModel.mIsRxChange);
        } else if (!isValidRoute(addErxViewsModel.mSelectedRoute) && isValidMed(mSelectedMed) && TextUtils.isValidValues(mSelectedMed.route)) {
            addErxViewsModel.mSelectedRoute = getDropdownObjectFromValue(mSelectedMed.route, 2, addErxViewsModel.mIsRxChange);
        } else if (isValidStrength(addErxViewsModel.mSelectedStrength) && TextUtils.isTextValid(addErxViewsModel.mSelectedStrength.routeDesc)) {
            addErxViewsModel.mSelectedRoute = getDropdownObjectFromValue(addErxViewsModel.mSelectedStrength.routeDesc, 2, addErxViewsModel.mIsRxChange);
        } else if (isValidDosageUnit(addErxViewsModel.mSelectedDosageUnit) && (StringUtils.containsOrEqual(addErxViewsModel.mSelectedDosageUnit.id, "tablet") || StringUtils.containsOrEqual(addErxViewsModel.mSelectedDosageUnit.id, "capsule")))
            addErxViewsModel.mSelectedRoute = getDropdownObjectFromValue(addErxViewsModel.mSelectedDosageUnit.toString(), 2, addErxViewsModel.mIsRxChange);
    }

    /**
     * A null field or an invalid value leaves the control's current state untouched.
     */
    private static void setFieldCheck(final CheckBox field, final String fieldValue) {
        if (field != null && TextUtils.isValidValues(fieldValue))
            field.setChecked(TextUtils.getBoolFromStr(fieldValue));
    }

    /**
     * A selected intake action overrides the passed value. The medication's intakeAction is only a
     * fallback, and the text is set even when it ends up empty.
     */
    private static void setDefaultIntakeAct(View rootView, AddErxViewsModel addErxViewsModel, String isRxIntake) {
        if (addErxViewsModel.mSelectedIntakeAct != null) {
            isRxIntake = addErxViewsModel.mSelectedIntakeAct.toString();
        }

        if (!TextUtils.isTextValid(isRxIntake) && isValidMed(addErxViewsModel.mSelectedMed)) {
            isRxIntake = addErxViewsModel.mSelectedMed.intakeAction;
        }

        setDefaultAutoTvText(rootView, addErxViewsModel.mIntakeAutoTv, R.id.auto_intake, isRxIntake);
    }

    /**
     * A null field or an invalid value leaves any existing text in place.
     */
    private static void setFieldText(final EditText field, final String fieldValue) {
        if (field != null && TextUtils.isValidValues(fieldValue))
            field.setText(fieldValue);
    }

    /**
     * medicineForm is reset to 0 on every call. mIsFromOrderMed is only ever set here, never
     * cleared.
     */
    private static void handleMedForm(AddErxViewsModel addErxViewsModel) {
        final ERXMedication mSelectedMed = addErxViewsModel.mSelectedMed;

        addErxViewsModel.medicineForm = 0;

        if (!mSelectedMed.isFreeTextMed) {
            if (!isMedicationSynced(mSelectedMed) || !TextUtils.isTextValid(mSelectedMed.strength)) {
                addErxViewsModel.mIsFromOrderMed = true;
            }
        }
    }

    public static void updateBulkItemViewBg(AddErxViewsModel addErxViewsModel, int resId) {
        addErxViewsModel.parentView.setBackground(ContextCompat.getDrawable(addErxViewsModel.act, resId));
    }
}
