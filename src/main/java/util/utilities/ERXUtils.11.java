package util.utilities;
import activities.DocToMeApplication;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import fragments.AWV.AWVUtil;
import fragments.CCM.CCMUtil;
import fragments.CCM.goal.GoalUtil;
import fragments.Referral.ReferralUtil;
import fragments.TCM.TCMUtil;
import fragments.TCM.models.DischargeInfoModel;
import fragments.eRx.MedUtil;
import fragments.eRx.models.AddErxViewsModel;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.Strength;
import fragments.encounter.EncounterUtil;
import models.Patient;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

public class ERXUtils {
    /**
     * @details returns single medication parameter based on all information
     *
     * @return JSONObject post parameters of medication, or null when there is an error
     */
    public static JSONObject getSingleMedParams(AddErxViewsModel addErxViewsModel, boolean isError) {
        JSONObject medParam = null;
        // Validation and the card background run only for prescriptions or new medications, and
        // never when coming from referrals. Otherwise the caller's isError flag is used unchanged.
        if ((isPrescription(addErxViewsModel.medicineForm) || addErxViewsModel.mIsNewMed) && !ReferralUtil.isFromReferrals(addErxViewsModel.mNavigationDirection)) {

            if (isNotValidForNewMed(addErxViewsModel, !isError)) {
                isError = true;
                showHideTopExtendedLayoutP(addErxViewsModel.parentView, true);
                addErxViewsModel.parentView.setBackground(ContextCompat.getDrawable(addErxViewsModel.act, R.drawable.bg_order_reorder_card_red));
            } else {
                // A card that passes validation stays red while the top error text is still
                // visible.
                addErxViewsModel.parentView.setBackground(ContextCompat.getDrawable(addErxViewsModel.act, addErxViewsModel.topErrorTv.getVisibility() == View.VISIBLE ? R.drawable.bg_order_reorder_card_red : R.drawable.bg_order_reorder_card_cyan));
            }
        }

        // Returns null whenever the caller passed isError as true, even if no validation ran.
        if (isError) {
            return null;
        } else {
            String quan = TextUtils.getFieldText(addErxViewsModel.mQuanEt);
            String dispense = TextUtils.getFieldText(addErxViewsModel.mDispenseEt);
            String patDir = TextUtils.getFieldText(addErxViewsModel.mPatDirecEt);
            String refill = TextUtils.getFieldText(addErxViewsModel.mRefillEt);
            String route = isValidRoute(addErxViewsModel.mSelectedRoute) && addErxViewsModel.mSelectedRoute.id != null ? addErxViewsModel.mSelectedRoute.id : "";

            String interval = addErxViewsModel.mSelectedFrequency != null && addErxViewsModel.mSelectedFrequency.mapping != null ? addErxViewsModel.mSelectedFrequency.mapping : "";
            String quantity = isValidQuantity(addErxViewsModel.mSelectedQuantity) && addErxViewsModel.mSelectedQuantity.mapping != null ? addErxViewsModel.mSelectedQuantity.mapping : "";
            String dosageUnit = isValidDosageUnit(addErxViewsModel.mSelectedDosageUnit) && addErxViewsModel.mSelectedDosageUnit.id != null ? addErxViewsModel.mSelectedDosageUnit.id : "";
            //Collecting all of the eRx medication information in this method
            String supplyEt = TextUtils.getFieldText(addErxViewsModel.mSupplyEt);
            String mPharmNote = TextUtils.getFieldText(addErxViewsModel.mPharmNoteEt);
            String substitution = getChkBoxVal(addErxViewsModel.mSubsCb);
            String prnChecked = getChkBoxVal(addErxViewsModel.mPRNCb);
            String onetimeChecked = getChkBoxVal(addErxViewsModel.mOnTimeCb);
            String prnOptOther = TextUtils.getFieldText(addErxViewsModel.mPRNOtherOptEt);
            String prnOptions = TextUtils.getFieldText(addErxViewsModel.mPrnAutoTv);
            String adSig = TextUtils.getFieldText(addErxViewsModel.mAdditSigEt);


            // This writes to the model. A strength typed into the text field becomes the selected
            // strength, so isValidStrength checks below and in later calls see it.
            if (addErxViewsModel.mSelectedStrength == null) {
                addErxViewsModel.mSelectedStrength = new Strength();
                addErxViewsModel.mSelectedStrength.strength = TextUtils.getFieldText(addErxViewsModel.mStrengthEt);
            }

            medParam = new JSONObject();
            // Any exception is only logged, and the JSONObject filled up to that point is still
            // returned rather than null.
            try {
                if (addErxViewsModel.mSelectPrescAgent != null) {
                    medParam.put("provider_id", addErxViewsModel.mSelectPrescAgent.id);
                }

                String action = TextUtils.getFieldText(addErxViewsModel.mIntakeAutoTv);
                medParam.put("intake_action", TextUtils.makeFirstLetterSmall(action));
                medParam.put("days_supply", supplyEt);
                medParam.put("dispense", dispense);
                medParam.put("dispense_unit", getDispenseId(addErxViewsModel));
                medParam.put("instructions", patDir);
                // The effective date is sent only while its field is visible.
                if (addErxViewsModel.mEffectiveDateEt.getVisibility() == View.VISIBLE) {
                    medParam.put("effective_date", DateTimeUtil.getServerDate(TextUtils.getFieldText(addErxViewsModel.mEffectiveDateEt)));
                }
                medParam.put("medicine", getMedicineParamValue(addErxViewsModel));

                // Free-text compound medications send "medicine" but never "medicine_formated".
                if (!isCompFreeTextMed(addErxViewsModel)) {
                    medParam.put("medicine_formated", getMedicineParamValue(addErxViewsModel));
                }
                if (isValidStrength(addErxViewsModel.mSelectedStrength)) {

                    medParam.put("drug_brand_type", addErxViewsModel.mSelectedStrength.brandType);
                }
                medParam.put("no_substitutions", substitution);
                medParam.put("one_time", onetimeChecked);

                medParam.put("patient_eligibility_id", DocToMeApplication.prefs.getPlanEligibilityId());
                medParam.put("prn", prnChecked + "");
                medParam.put("refill", refill);
                medParam.put("route", route);
                // Drug, description, brand and form fields are sent only when a valid strength
                // exists.
                if (isValidStrength(addErxViewsModel.mSelectedStrength)) {
                    if (TextUtils.isTextValid(getStrength(addErxViewsModel.mSelectedStrength)))
                        medParam.put("strength", getStrength(addErxViewsModel.mSelectedStrength));
                    medParam.put("legend_status", getStrengthLegend(addErxViewsModel.mSelectedStrength));
                    if (TextUtils.isTextValid(addErxViewsModel.mSelectedStrength.ndc))
                        medParam.put("ndc", addErxViewsModel.mSelectedStrength.ndc);
                    medParam.put("drug", addErxViewsModel.mSelectedMed.drug);
                    medParam.put("drug_search_name", addErxViewsModel.mSelectedMed.drugSearchName);
                    medParam.put("drug_description", getDrugdesc(addErxViewsModel));
                    if (TextUtils.isTextValid(getDrugBrand(addErxViewsModel)))
                        medParam.put("brand_name", getDrugBrand(addErxViewsModel));
                    medParam.put("form", getDrugForm(addErxViewsModel));
                }
                medParam.put("drug_rcopia_id", getValidRcopiaId(addErxViewsModel));
                // The medication NDC is only a fallback. It is used when the strength block above
                // did not already put an "ndc".
                if (isValidMed(addErxViewsModel.mSelectedMed) && TextUtils.isTextValid(addErxViewsModel.mSelectedMed.ndc) && !medParam.has("ndc")) {
                    medParam.put("ndc", addErxViewsModel.mSelectedMed.ndc);
                }
                medParam.put("additional_sig", adSig);
                medParam.put("interval", interval);
                medParam.put("quantity", quantity);
                medParam.put("dosage_unit", dosageUnit);
                // The typed quantity is sent only for quantity sigs and only when it is a positive
                // number.
                if (addErxViewsModel.mIsQuanSig) {
                    if (TextUtils.isPositiveDouble(quan)) {
                        medParam.put("quantity_text", quan);
                    }
                }
                medParam.put("prn_option", prnOptions);
                medParam.put("prn_other_text", prnOptOther);
                medParam.put("date_prescribed", addErxViewsModel.mSelectedDate);
                // Pharmacy notes are sent only for forms that are not detailed.
                if (!isDetailed(addErxViewsModel.medicineForm)) {
                    medParam.put("pharmacy_notes", mPharmNote);
                }
                medParam.put("is_detailed_self_reported", TextUtils.getStrForBool(isDetailed(addErxViewsModel.medicineForm)));
                // The existing medication id is sent only when editing a known medication. It is
                // left out for new medications and Rx changes.
                if (isValidMed(addErxViewsModel.mSelectedMed) && addErxViewsModel.mSelectedMed.medicationId != null && !addErxViewsModel.mIsNewMed && !addErxViewsModel.mIsRxChange) {
                    medParam.put("ds_medication_id", addErxViewsModel.mSelectedMed.medicationId);
                }
                // Prescriptions are always sent as synced "1". Other forms take the medication's
                // own synced state.
                medParam.put("synced", isPrescription(addErxViewsModel.medicineForm) ? "1" : TextUtils.getStrForBool(isMedicationSynced(addErxViewsModel.mSelectedMed)));

                medParam.put("ds_matched", addErxViewsModel.mIsDsMatch);
                if (TCMUtil.isFromTCM(addErxViewsModel.mNavigationDirection)) {
                    medParam.put("entity", TCMUtil.TCM_ENTITY);
                    medParam.put("entity_id", DischargeInfoModel.getInstance().response.dischargeInfo.id);
                }
                EncounterUtil.addProviderNoteParam(addErxViewsModel.mNavigationDirection, medParam);
                // This runs after the "synced" value is first set, so a demographics error always
                // overrides it to "0", even for prescriptions. Keep this step after that put.
                if (MedUtil.isDemographicsError()) {
                    medParam.put("synced", "0");
                }

                // Only the AWV, CCM, care plan, patient pager, med history and goal flows send an
                // encounter.
                if (isDirAWVOrWizard(addErxViewsModel.mNavigationDirection)) {
                    medParam.put("encounter", getPatLastCCMEncId(addErxViewsModel.mSelectedPatient));
                }
                // The administered flag is sent only for detailed forms.
                if (isDetailed(addErxViewsModel.medicineForm)) {
                    medParam.put("is_administered", getChkBoxVal(addErxViewsModel.mAdminCb));
                }

                // Rx changes leave out "is_new_prescription" entirely.
                if (!addErxViewsModel.mIsRxChange) {
                    medParam.put("is_new_prescription", isPrescription(addErxViewsModel.medicineForm) ? "1" : "0");
                }

                medParam.put("rxnorm_drugcode", addErxViewsModel.mRxCUI);
                medParam.put("schedule", getScheduleVal(addErxViewsModel));
                if (isCompFreeTextMed(addErxViewsModel)) {
                    if (addErxViewsModel.mSelectedDrugType != null) {
                        medParam.put("drug_type", addErxViewsModel.mSelectedDrugType.key);
                    }
                    medParam.put("is_free_text_med", 1);
                }
                medParam.put("generic_drug_name", getValidGDrugName(addErxViewsModel));

                if (addErxViewsModel.mIsNadean) {
                    medParam.put("nadean_option", addErxViewsModel.mNadeanOpt);
                    // The key depends on the option. "addiction", compared ignoring case, goes to
                    // "nadean", and any other option goes to "nadean_other".
                    medParam.put(TextUtils.areTwoStrEqIgnore(addErxViewsModel.mNadeanOpt, "addiction") ? "nadean" : "nadean_other", TextUtils.getEditTextValue(addErxViewsModel.mNadeanEt));
                }

                if (addErxViewsModel.mIsGhb) {
                    medParam.put("ghb", TextUtils.getEditTextValue(addErxViewsModel.mGhbEt));
                }

                if (addErxViewsModel.mIsPriorAuth) {
                    medParam.put("prior_auth", TextUtils.getEditTextValue(addErxViewsModel.mPriorAuthEt));
                }

                // This writes back into the selected medication, using the effective-date field
                // text even when that field is hidden.
                if (isValidMed(addErxViewsModel.mSelectedMed)) {
                    addErxViewsModel.mSelectedMed.effectiveDate = DateTimeUtil.getServerDate(TextUtils.getFieldText(addErxViewsModel.mEffectiveDateEt));
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        return medParam;
    }

    /**
     * Brand precedence is medication brandName, then drugBrandName, then the strength's brandName.
     * The result is never null.
     */
    private static String getDrugBrand(AddErxViewsModel addErxViewsModel) {
        String brand = "";
        if (isValidMed(addErxViewsModel.mSelectedMed)) {
            brand = addErxViewsModel.mSelectedMed.brandName;
            if (!TextUtils.isTextValid(brand)) {
                brand = addErxViewsModel.mSelectedMed.drugBrandName;
            }
        }
        if (!TextUtils.isTextValid(brand) && isValidStrength(addErxViewsModel.mSelectedStrength)) {
            brand = addErxViewsModel.mSelectedStrength.brandName;
        }
        return TextUtils.getValidText(brand);
    }

    /**
     * Returns an empty string for a missing checkbox, which is distinct from the unchecked value.
     */
    private static String getChkBoxVal(CheckBox cb) {
        return cb != null ? TextUtils.getStrForBool(cb.isChecked()) : "";

    }

    private static String getDispenseId(AddErxViewsModel addErxViewsModel) {
        if (addErxViewsModel.mSelectedDispenseUnit != null) {
            return addErxViewsModel.mSelectedDispenseUnit.id;
        }
        return "";
    }

    /**
     * Rx changes prefer brand, then generic name. Other flows prefer drug search name, then drug.
     * Without a medication, free-text compounds use the typed name; otherwise the stored selected
     * medicine is used.
     */
    private static String getMedicineParamValue(AddErxViewsModel addErxViewsModel) {
        if (addErxViewsModel.mSelectedMed != null) {
            String value = "";
            if (addErxViewsModel.mIsRxChange) {
                value = TextUtils.getValidText(addErxViewsModel.mSelectedMed.brandName);
                if (!TextUtils.isTextValid(value)) {
                    value = TextUtils.getValidText(addErxViewsModel.mSelectedMed.genericName);
                }
            } else {
                value = TextUtils.getValidText(addErxViewsModel.mSelectedMed.drugSearchName);
                if (!TextUtils.isTextValid(value)) {
                    value = TextUtils.getValidText(addErxViewsModel.mSelectedMed.drug);
                }
            }
            return value;
        } else if (isCompFreeTextMed(addErxViewsModel)) {
            return TextUtils.getEditTextString(addErxViewsModel.mMedNameEt);
        } else {
            return TextUtils.getValidText(addErxViewsModel.mSelectedMedicine);
        }
    }

    private static String getStrength(Strength mSelectedStrength) {
        return mSelectedStrength.strength;
    }

    private static String getStrengthLegend(Strength mSelectedStrength) {
        if (mSelectedStrength != null) {
            return mSelectedStrength.legendStatus;
        }
        return "";
    }

    /**
     * A strength description, when present, replaces the medication's description or drug name.
     */
    private static String getDrugdesc(AddErxViewsModel addErxViewsModel) {
        String desc = "";
        if (isValidMed(addErxViewsModel.mSelectedMed)) {
            desc = TextUtils.isTextValid(addErxViewsModel.mSelectedMed.drugDesc) ? TextUtils.getValidText(addErxViewsModel.mSelectedMed.drugDesc) : TextUtils.getValidText(addErxViewsModel.mSelectedMed.drug);
        }
        if (isValidStrength(addErxViewsModel.mSelectedStrength) && TextUtils.isTextValid(addErxViewsModel.mSelectedStrength.drugDesc))
            desc = addErxViewsModel.mSelectedStrength.drugDesc;
        return TextUtils.getValidText(desc);
    }

    /**
     * Free-text compounds use the typed form only when no valid medication is selected.
     */
    private static String getDrugForm(AddErxViewsModel addErxViewsModel) {
        String form = "";
        if (isValidMed(addErxViewsModel.mSelectedMed)) {
            form = addErxViewsModel.mSelectedMed.drugForm;
            if (!TextUtils.isTextValid(form)) {
                form = addErxViewsModel.mSelectedMed.form;
            }
        } else if (isCompFreeTextMed(addErxViewsModel)) {
            form = TextUtils.getEditTextString(addErxViewsModel.mDrugFormEt);
        }
        return TextUtils.getValidText(form);
    }

    /**
     * Each of these flows attaches the patient's last CCM encounter id as "encounter".
     */
    private static boolean isDirAWVOrWizard(String mNavigationDirection) {
        return AWVUtil.isAWVWizard(mNavigationDirection) || CCMUtil.isCCMWizard(mNavigationDirection) || AWVUtil.isFromAWV(mNavigationDirection) || CCMUtils.isFromCarePlan(mNavigationDirection) || PatientUtil.isDirectionPatientPager(mNavigationDirection) || MedUtil.isFromMedHistory(mNavigationDirection) || GoalUtil.isFromInteractMed(mNavigationDirection);
    }

    /**
     * An empty string is sent when no patient is selected.
     */
    private static String getPatLastCCMEncId(Patient mSelectedPatient) {
        if (mSelectedPatient != null) return mSelectedPatient.getLastCcmEncounterId();
        else return "";
    }

    /**
     * Free-text compounds with a chosen schedule use its key. Otherwise the first non-empty of
     * strength, model and medication schedule wins.
     */
    private static String getScheduleVal(AddErxViewsModel addErxViewsModel) {
        String schedule = "";
        if (isCompFreeTextMed(addErxViewsModel) && addErxViewsModel.mSelectedDrugSch != null) {
            schedule = addErxViewsModel.mSelectedDrugSch.key;
        } else {
            if (isValidStrength(addErxViewsModel.mSelectedStrength)) {
                schedule = TextUtils.getValidText(addErxViewsModel.mSelectedStrength.schedule);
            }

            if (!TextUtils.isTextValid(schedule)) {
                schedule = TextUtils.getValidText(addErxViewsModel.mSchedule);
            }
            if (!TextUtils.isTextValid(schedule)) {
                if (isValidMed(addErxViewsModel.mSelectedMed)) {
                    schedule = TextUtils.getValidText(addErxViewsModel.mSelectedMed.schedule);
                }
            }
        }
        return schedule;
    }

    /**
     * Falls back to the last searched generic name stored in preferences. A valid medication or
     * strength returns its field as is, even if empty.
     */
    private static String getValidGDrugName(AddErxViewsModel addErxViewsModel) {
        if (isValidMed(addErxViewsModel.mSelectedMed))
            return addErxViewsModel.mSelectedMed.genericDrugName;
        else if (isValidStrength(addErxViewsModel.mSelectedStrength))
            return addErxViewsModel.mSelectedStrength.genericName;
        else
            return DocToMeApplication.prefs.getSearchedERXGenericName();
    }

    /**
     * The prior-auth layout is hidden first, so it shows only when the flag is set. The input is
     * recreated on each call.
     */
    private static void setPriorAuthView(AddErxViewsModel addErxViewsModel) {
        AQuery aQuery = addErxViewsModel.aQuery;
        goneViewP(addErxViewsModel.parentView, R.id.ll_prior_auth);
        if (addErxViewsModel.mIsPriorAuth) {
            addErxViewsModel.mPriorAuthEt = Util.getFloatingLabelInput(aQuery, "Prior Authorization", R.id.et_prior_auth, 35, false);
            showViewP(addErxViewsModel.parentView, R.id.ll_prior_auth);
        }
    }

    /**
     * Adds the patient directions, additional sig and GHB or prior-auth counts, then checks the
     * total against the pharmacy limit. For example, 50 + 60 + (20 + 10 prior auth) = 140 does not
     * exceed the default 140, so the warning stays hidden; one more character shows it.
     */
    private static void checkCharCount(AddErxViewsModel addErxViewsModel) {
        AQuery aQuery = addErxViewsModel.aQuery;
        int charCount = getPriorGHBTextCount(addErxViewsModel);
        if (getCharacterCount(addErxViewsModel, TextUtils.getEditTextString(addErxViewsModel.mAdditSigEt).length()) + charCount > getMaxPharmNoteChar(addErxViewsModel.mPharmVersion)) {
            invokePharmErrorView(addErxViewsModel);
        } else {
            aQuery.id(R.id.ll_pharm_warn).gone();
        }
    }

    private static void invokePharmErrorView(AddErxViewsModel addErxViewsModel) {
        AQuery aQuery = addErxViewsModel.aQuery;
        showViewP(addErxViewsModel.parentView, R.id.ll_pharm_warn);
        aQuery.id(R.id.tv_pharm_msg).text(getPharmErrorMsg(addErxViewsModel.mSelectedMed.drug, addErxViewsModel.mSelectedPatient.getPatientName(), getMaxPharmNoteChar(addErxViewsModel.mPharmVersion)));
    }

    /**
     * GHB is checked first, so when both flags are set only the GHB count is added.
     */
    private static int getPriorGHBTextCount(AddErxViewsModel addErxViewsModel) {
        int charCount = 0;
        if (addErxViewsModel.mIsGhb) {
            charCount += 4 + TextUtils.getEditTextString(addErxViewsModel.mNadeanEt).length();
        } else if (addErxViewsModel.mIsPriorAuth) {
            charCount += 20 + TextUtils.getEditTextString(addErxViewsModel.mPriorAuthEt).length();
        }
        return charCount;

    }

    /**
     * A version containing "2017" allows 1000 characters. Every other version, including an empty
     * one, gets 140.
     */
    private static int getMaxPharmNoteChar(String mPharmVersion) {
        if (!mPharmVersion.isEmpty()) {
            if (mPharmVersion.contains("2017")) {
                return 1000;
            } else if (mPharmVersion.contains("10")) {
            }
        }
        return 140;
    }

    private static int getCharacterCount(AddErxViewsModel addErxViewsModel, int currentCharCnt) {
        return TextUtils.getFieldText(addErxViewsModel.mPatDirecEt).length() + currentCharCnt;
    }

    private static void populateStrength(AddErxViewsModel addErxViewsModel, String strength) {
        if (TextUtils.isTextValid(strength)) {
            addErxViewsModel.mStrengthEt.setVisibility(View.VISIBLE);
            addErxViewsModel.mStrengthEt.setText(strength);
        }
    }

    /**
     * This reverses the non-matched layout: the strength text is cleared and hidden, and the
     * spinner is shown.
     */
    private static void goneStrengthEt(AddErxViewsModel addErxViewsModel) {
        AQuery aQuery = addErxViewsModel.aQuery;
        addErxViewsModel.mStrengthEt.setText("");
        aQuery.id(R.id.strengthEditText).gone();
        aQuery.id(R.id.spinner_strength).visible();
    }

    private static boolean isDsMatch(AddErxViewsModel addErxViewsModel) {
        return isValidMed(addErxViewsModel.mSelectedMed) && addErxViewsModel.mSelectedMed.dsMatched;
    }

    private static String getMedStrength(ERXMedication mSelectedMed) {
        return mSelectedMed.strength;
    }

    /**
     * isStrengthOptional is passed straight through as updateRequiredToOptional's toRequired
     * argument.
     */
    private static void setStrengthOptional(View context, boolean isStrengthOptional) {
        if (context != null) {
            updateRequiredToOptional(context, "Strength", R.id.spinner_strength, isStrengthOptional);
        }
    }

    /**
     * Changes only the hint. It does nothing when the layout or its float-label spinner is not
     * found.
     */
    public static void updateRequiredToOptional(View context, String fieldName, int id, boolean toRequired) {
        LinearLayout field = (LinearLayout) context.findViewById(id);
        if (field != null) {
            FloatLabeledEditText floatLabeledSpinner = (FloatLabeledEditText) field.findViewById(R.id.floatLabelSpinner);
            if (floatLabeledSpinner != null) {
                floatLabeledSpinner.setHint(Util.getSpannedString(context.getContext(), fieldName, toRequired));
            }
        }
    }

    /**
     * DS-matched medications keep the strength spinner. Other medications switch to the free-text
     * strength field.
     */
    public static void handleStrengthView(AddErxViewsModel addErxViewsModel) {
        AQuery aQuery = addErxViewsModel.aQuery;
        addErxViewsModel.mIsDsMatch = isDsMatch(addErxViewsModel);
        if (addErxViewsModel.mIsDsMatch && MedUtil.isValidForNew() && !isFromRxChange(addErxViewsModel.mNavigationDirection) && !isFromRefill(addErxViewsModel.mNavigationDirection)) {
            if (!isOrderAutoPopulate(addErxViewsModel.medicineForm)) {
                addErxViewsModel.mNewPrescriptionSwitch.setVisibility(View.VISIBLE);
            }
            setStrengthOptional(addErxViewsModel.parentView, true);
            toggleRequiredFields(aQuery, true);
        }

        // The strength text is cleared before the field is shown, so no earlier value remains.
        if (!addErxViewsModel.mIsDsMatch) {
            aQuery.id(R.id.spinner_strength).gone();
            addErxViewsModel.mStrengthEt.setText("");
            aQuery.id(R.id.strengthEditText).visible();
        }

        // Rebuilds the selected strength from the medication's own strength. Its NDC is cleared so
        // it carries no code of its own.
        if (TextUtils.isTextValid(getMedStrength(addErxViewsModel.mSelectedMed))) {
            addErxViewsModel.mSelectedStrength = new Strength();
            addErxViewsModel.mSelectedStrength.strength = getMedStrength(addErxViewsModel.mSelectedMed);
            addErxViewsModel.mSelectedStrength.ndc = "";
            addErxViewsModel.mSelectedStrength.legendStatus = getMedStrengthLegend(addErxViewsModel.mSelectedMed);
            if (addErxViewsModel.mIsDsMatch) {
                setStrengthSpinnerAdapter(getSpinnerDataForStrength(addErxViewsModel), addErxViewsModel.mStrengthSp, addErxViewsModel);
                setStrengthSelection(addErxViewsModel, getMedStrengthWithLegend(addErxViewsModel.mSelectedMed, false));
            } else {
                // Legend statuses other than otc or rx are shown together with the strength text.
                if (TextUtils.isTextValid(addErxViewsModel.mSelectedMed.legendStatus) && !TextUtils.areTwoStringEqualIgnoreCase(addErxViewsModel.mSelectedMed.legendStatus, "otc", "rx")) {
                    populateStrength(addErxViewsModel, getMedStrengthWithLegend(addErxViewsModel.mSelectedMed, true));
                } else {
                    populateStrength(addErxViewsModel, addErxViewsModel.mSelectedStrength.strength);
                }

            }
        }
    }
}
