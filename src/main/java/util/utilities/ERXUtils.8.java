package util.utilities;

import activities.BaseActivity;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Switch;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import fragments.eRx.AddERXMedicationFragment;
import fragments.eRx.DoseCalculatorPagerFragment;
import fragments.eRx.InterAlertListDialogFragment;
import fragments.eRx.MedUtil;
import fragments.eRx.PharmacyPagerFragment;
import fragments.eRx.models.AddErxViewsModel;
import fragments.eRx.models.DoseCalculatorModel;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.InteractionDirectModel;
import fragments.eRx.models.MedInteractionListModel;
import fragments.eRx.models.MedicationOptionModel;
import fragments.eRx.models.MedicineStrengthModel;
import fragments.eRx.models.Strength;
import fragments.encounter.listeners.OnLoadDataListener;
import listener.inputField.InputTextWatcher;
import models.Patient;
import models.PatientPharmacyModel;
import org.evsarix.carecinch.R;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.enumUtil.InteractSourceEnum;
import util.utilities.keyboard.KeyBoardUtil;

public class ERXUtils {

    public static final String ERX = "eRx";
    public static final String DISPENSE_UNIT = "Dispense Unit";
    public static final String ALLERGY = "Allergy";
    public static final String DRUG_TYPE = "Drug Type";
    public static final String FREQUENCY = "Frequency: ";
    public static final String INTAKE_ACTION = "Intake Action";
    public static final String ROUTE = "Route: ";

    private static final ERXUtils instance = new ERXUtils();

    private OnLoadDataListener mStrengthLoadListener;

    public static AddErxViewsModel getMedItemView(FragmentActivity act, View v, ERXMedication erx, Patient patient, String navigationDirection, int pos) {
        final AddErxViewsModel addErxViewsModel = new AddErxViewsModel();
        AQuery aq = new AQuery(act, v);
        addErxViewsModel.aQuery = aq;

        if (v != null) {
            addErxViewsModel.position = pos;
            addErxViewsModel.mStrengthModel = new MedicineStrengthModel();
            addErxViewsModel.parentView = v;
            addErxViewsModel.bulkSelectCb = getCheckBox(aq, R.id.bulk_order_cb);
            addErxViewsModel.topErrorTv = getTV(aq, R.id.tv_bulk_save_response);
            addErxViewsModel.readyFSignBtn = aq.id(R.id.btn_epcs_sign_agree).getButton();

            addErxViewsModel.act = act;
            addErxViewsModel.mSelectedPatient = patient;
            addErxViewsModel.mSelectedMed = erx;
            addErxViewsModel.mParamStrength = erx.strength;
            addErxViewsModel.mSelectedMedicine = erx.drug;
            addErxViewsModel.mSelectedMed.isForBulk = true;
            // The patient's pharmacy is used only when the medication has none and
            // PatientPharmacyModel holds valid data. A pharmacy already on the medication is kept.
            if (addErxViewsModel.mSelectedMed.pharmacy == null && PatientPharmacyModel.getInstance().isValidData()) {
                addErxViewsModel.mSelectedMed.pharmacy = PatientPharmacyModel.getInstance().response.data;
            }
            addErxViewsModel.mNavigationDirection = navigationDirection;
            handleMedForm(addErxViewsModel);
            // Every card starts selected for the bulk order. The checkbox below keeps
            // isSelectedForBulk, the card background (cyan when selected, gray when not) and the
            // select-all box in step.
            addErxViewsModel.isSelectedForBulk = true;
            // mIsNewMed depends on medicineForm as it stands after handleMedForm has run. A form
            // of 0 marks a new medication, so handleMedForm must stay above this line.
            addErxViewsModel.mIsNewMed = addErxViewsModel.medicineForm == 0;

            aq.id(R.id.bulk_order_cb).visible().clicked(visibleView -> {
                CheckBox cb = (CheckBox) visibleView;
                addErxViewsModel.isSelectedForBulk = cb.isChecked();
                updateBulkItemViewBg(addErxViewsModel, cb.isChecked() ? R.drawable.bg_order_reorder_card_cyan : R.drawable.bg_order_reorder_card_gray);
                updateSelectAllCb(cb.isChecked());
            });

            setMedDisplayName(aq, erx.schedule, erx.drug);

            aq.id(R.id.ll_add_med_parent).visibility(View.VISIBLE);
            // Posted to the main looper, so when this method runs on the UI thread the strength
            // spinner is built only after the method returns. Until then mStrengthSp is null for
            // every later step here. The spinner's reset callback drops the selected strength and
            // fetches strengths only if they are not loaded yet.
            new Handler(Looper.getMainLooper()).post(() -> {
                addErxViewsModel.mStrengthSp = getCustomSpinner(v, act, "Strength", R.id.spinner_strength, true, () -> {
                    addErxViewsModel.mSelectedStrength = null;
                    updateVForNadeanGhb(addErxViewsModel);
                    if (!addErxViewsModel.isStrengthLoaded) {
                        getMedicineStrengthAPI(addErxViewsModel);
                    }
                });
                setStrengthSelection(addErxViewsModel, getMedStrengthWithLegend(addErxViewsModel.mSelectedMed, false));
                addErxViewsModel.mStrengthSp.setOnClickListener(view -> {
                    // A tap loads strengths only while the card's bulk checkbox is enabled and the
                    // strengths are not loaded yet.
                    if (addErxViewsModel.bulkSelectCb.isEnabled() && !addErxViewsModel.isStrengthLoaded)
                        getMedicineStrengthAPI(addErxViewsModel);
                });
            });
            // The strength load callback may arrive off the UI thread. handleStrengthResponse is
            // therefore posted back to the main looper before it touches views.
            addErxViewsModel.mStrengthLoadListener = incomingAddErxViewsModel -> new Handler(Looper.getMainLooper()).post(() -> handleStrengthResponse((AddErxViewsModel) incomingAddErxViewsModel));
            // Controlled substances that are not free text fetch strengths eagerly. Other
            // medications wait for the spinner to be opened or reset.
            if (!addErxViewsModel.mSelectedMed.isFreeTextMed && isControlSubs(addErxViewsModel)) {
                if (!addErxViewsModel.isStrengthLoaded)
                    getMedicineStrengthAPI(addErxViewsModel);
            }

            // These single-add controls are hidden because this card is part of a bulk list.
            aq.id(R.id.switch_new_prescription).visibility(View.GONE);
            aq.id(R.id.btn_plan).visibility(View.GONE);
            aq.id(R.id.ll_btn_bottom).visibility(View.GONE);
            aq.id(R.id.medication_rg).visibility(View.GONE);
            aq.id(R.id.chk_free_text).visibility(View.GONE);
            aq.id(R.id.chkSaveAddMore).visibility(View.GONE);
            aq.id(R.id.auto_prim_diag).visibility(View.GONE);
            aq.id(R.id.auto_sec_diag).visibility(View.GONE);

            // The card opens expanded, so "show more" starts hidden and "show less" starts
            // visible.
            showHideTopExtendedLayoutP(addErxViewsModel.parentView, true);
            addErxViewsModel.pharmacyNameTv = getTV(aq, R.id.tv_pharmacy_name);
            // "Change" opens the pharmacy picker. The chosen pharmacy is written onto the
            // medication, and the label is refreshed.
            aq.id(R.id.linkedTextView).text("Change").clicked(v1 -> {
                PharmacyPagerFragment mPharmList = PharmacyPagerFragment.newInstance(navigationDirection, addErxViewsModel.mSelectedMed, "");
                mPharmList.setPharmSelectListener(pharmacy -> {
                    addErxViewsModel.mSelectedMed.pharmacy = pharmacy;
                    setPharmacyText(addErxViewsModel);
                });
                BaseActivity.replaceFragmentByTag(addErxViewsModel.act, mPharmList);
            });
            setPharmacyText(addErxViewsModel);
            aq.id(R.id.tv_pn_show_more).gone().clicked(view -> {
                showHideTopExtendedLayoutP(v, true);
                KeyBoardUtil.hideKeyboardView(view);
            });
            addErxViewsModel.mSearchMedAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(aq, R.id.tv_search_medication, "Medication", true);
            addErxViewsModel.mStrengthEt = Util.getFloatingLabelInput(aq, "Strength", R.id.strengthEditText, 80, false);
            addErxViewsModel.mNewPrescriptionSwitch = (Switch) aq.id(R.id.switch_new_prescription).getView();
            aq.id(R.id.tv_pn_show_less).visible().clicked(view -> showHideTopExtendedLayoutP(v, false));
            // This runs only when no strength is selected yet and a parameter strength is valid.
            // It builds a Strength from mParamStrength and mParamRcopId with an empty legend
            // status. populateStrength receives the raw mParamStrength, without any " [OTC]"
            // suffix.
            if (addErxViewsModel.mSelectedStrength == null && TextUtils.isValidValues(addErxViewsModel.mParamStrength)) {
                String strength = addErxViewsModel.mParamStrength;
                String legendStatus = "";
                if (addErxViewsModel.mSelectedStrength != null) {
                    legendStatus = addErxViewsModel.mSelectedStrength.legendStatus;
                }
                addErxViewsModel.mSelectedStrength = new Strength();
                addErxViewsModel.mSelectedStrength.strength = addErxViewsModel.mParamStrength;
                addErxViewsModel.mSelectedStrength.rcopiaId = addErxViewsModel.mParamRcopId;
                addErxViewsModel.mSelectedStrength.legendStatus = legendStatus;
                if (MedUtil.isLegendStatusOtc(legendStatus)) {
                    strength = strength + " [OTC]";
                }
                populateStrength(addErxViewsModel, addErxViewsModel.mParamStrength);
            }
            addErxViewsModel.mIntakeAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_intake, INTAKE_ACTION, false);
            addErxViewsModel.llPRNOptions = getLinearLayout(aq, R.id.ll_prn_options);
            addErxViewsModel.mCharCountTv = getTV(aq, R.id.txt_counter);
            addErxViewsModel.mPharmNoteCountTv = getTV(aq, R.id.txt_pharmacy_notes_counter);
            // Pharmacy notes start with 210 characters left. Each edit shows 210 minus
            // getPharmacyNotesCounter, so 50 counted characters leave 160.
            addErxViewsModel.mPharmNoteCountTv.setText(getCharactersLeft(210));

            final AutoCompleteTextView mIntakeAutoTv = addErxViewsModel.mIntakeAutoTv;

            // Picking an intake action locks the field and shows its cross. The cross clears the
            // selection and unlocks the field. Patient instructions are rebuilt on both paths.
            setUpAutoTv(act, v, mIntakeAutoTv, R.id.auto_intake, AddERXMedicationFragment.MedOptions.INTAKE_ACTION, intake -> {
                addErxViewsModel.mSelectedIntakeAct = intake;
                v.findViewById(R.id.auto_intake).findViewById(R.id.img_cross).setVisibility(View.VISIBLE);
                mIntakeAutoTv.setEnabled(false);
                updatePatientInstructions(addErxViewsModel, "");
            }, view -> {
                v.findViewById(R.id.auto_intake).findViewById(R.id.img_cross).setVisibility(View.GONE);
                addErxViewsModel.mSelectedIntakeAct = null;
                mIntakeAutoTv.setText("");
                updatePatientInstructions(addErxViewsModel, "");
                mIntakeAutoTv.setEnabled(true);
            });
            addErxViewsModel.mQuantAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_quantity, "Select Quantity", isRequiredField(addErxViewsModel.medicineForm));
            // Strength can be typed only when the medication is not valid.
            addErxViewsModel.mStrengthEt.setEnabled(!isValidMed(addErxViewsModel.mSelectedMed));

            // For auto-populated orders, the name is set again and the search field and
            // new-prescription switch are hidden. The strength text gets " [OTC]" appended when
            // the legend status is OTC, so "10 mg" shows as "10 mg [OTC]".
            if (isOrderAutoPopulate(addErxViewsModel.medicineForm)) {
                setMedDisplayName(aq, addErxViewsModel.mSelectedMed.schedule, addErxViewsModel.mSelectedMedicine);
                goneViewP(v, R.id.switch_new_prescription, R.id.tv_search_medication);
                if (isValidStrength(addErxViewsModel.mSelectedStrength)) {
                    String strength = addErxViewsModel.mSelectedStrength.strength;
                    if (MedUtil.isLegendStatusOtc(addErxViewsModel.mSelectedStrength.legendStatus)) {
                        strength = strength + " [OTC]";
                    }
                    addErxViewsModel.mStrengthEt.setText(strength);
                }
            }
            // A quantity whose name contains "Sig" switches to the free quantity field and resets
            // mQuanVal to 0. Any other quantity clears that mode. The dispense value is
            // recalculated either way.
            setUpAutoTv(act, v, addErxViewsModel.mQuantAutoTv, R.id.auto_quantity, AddERXMedicationFragment.MedOptions.QUANTITY, quantity -> {
                addErxViewsModel.mSelectedQuantity = quantity;
                if (quantity.name.contains("Sig")) {
                    aq.id(R.id.et_quantity_text).visible();
                    addErxViewsModel.mIsQuanSig = true;
                    addErxViewsModel.mQuanVal = 0.0f;
                } else {
                    clearQuanSig(addErxViewsModel);
                }
                calculateDispenseValue(addErxViewsModel);
                updatePatientInstructions(addErxViewsModel, "");
            }, view -> {
                addErxViewsModel.mSelectedQuantity = null;
                addErxViewsModel.mQuantAutoTv.setText("");
                addErxViewsModel.mQuantAutoTv.setEnabled(true);
                v.findViewById(R.id.auto_quantity).findViewById(R.id.img_cross).setVisibility(View.GONE);
                clearQuanSig(addErxViewsModel);
            });
            setPriorAuthView(addErxViewsModel);
            // Schedule and drug type are required only for forms that are not detailed.
            addErxViewsModel.mDrugSchAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_schedule, "Scheduled Drug", !isDetailed(addErxViewsModel.medicineForm));
            addErxViewsModel.mDrugTypeAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_drug_type, "Drug Type", !isDetailed(addErxViewsModel.medicineForm));
            addErxViewsModel.mDoseUnitAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_dosage_unit, "Select Dosage Unit", isRequiredField(addErxViewsModel.medicineForm));
            addErxViewsModel.mDispUnitAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_dispence_unit, DISPENSE_UNIT, isPrescription(addErxViewsModel.medicineForm));
            addErxViewsModel.mPrnAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_prn_options, "PRN Options", false);
            addErxViewsModel.mNadeanEt = Util.getFloatingLabelInput(aq, "NADEAN", R.id.et_nadean, 9, true);
            addErxViewsModel.mGhbEt = Util.getFloatingLabelInput(aq, "GHB Medical Need", R.id.et_ghb, 80, true);
            addErxViewsModel.mFrequencyAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_frequency_parent, "Select Frequency", isPrescription(addErxViewsModel.medicineForm));
            addErxViewsModel.mRouteAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_route, "Select Route", isPrescription(addErxViewsModel.medicineForm));
            // mPriorAuthEt exists only if setPriorAuthView created it, so that call has to stay
            // above this check.
            if (addErxViewsModel.mPriorAuthEt != null) {
                addErxViewsModel.mPriorAuthEt.addTextChangedListener(new InputTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        checkCharCount(addErxViewsModel);
                    }
                });
            }

            addErxViewsModel.mGhbEt.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    checkCharCount(addErxViewsModel);
                }
            });
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setupMedicationAutoTv(addErxViewsModel);
                }
            });

            setUpAutoTv(act, v, addErxViewsModel.mDoseUnitAutoTv, R.id.auto_dosage_unit, AddERXMedicationFragment.MedOptions.DOSAGE_UNIT, dosageUnit -> {
                addErxViewsModel.mSelectedDosageUnit = dosageUnit;
                v.findViewById(R.id.auto_dosage_unit).findViewById(R.id.img_cross).setVisibility(View.VISIBLE);
                calculateDispenseValue(addErxViewsModel);
                updatePatientInstructions(addErxViewsModel, "");
            }, view -> {
                v.findViewById(R.id.auto_dosage_unit).findViewById(R.id.img_cross).setVisibility(View.GONE);
                addErxViewsModel.mSelectedDosageUnit = null;
                addErxViewsModel.mDoseUnitAutoTv.setEnabled(true);
                addErxViewsModel.mDoseUnitAutoTv.setText("");
            });
            setUpAutoTv(act, v, addErxViewsModel.mFrequencyAutoTv, R.id.auto_frequency_parent, AddERXMedicationFragment.MedOptions.FREQUENCY, frequency -> {
                addErxViewsModel.mSelectedFrequency = frequency;
                // The frequency's mapping is turned into mFreqVal before the dispense calculation
                // reads it.
                addErxViewsModel.mFreqVal = getActualValue(addErxViewsModel.mSelectedFrequency.mapping);
                calculateDispenseValue(addErxViewsModel);
                updatePatientInstructions(addErxViewsModel, "");
            }, view -> {
                addErxViewsModel.mSelectedFrequency = null;
                updatePatientInstructions(addErxViewsModel, "");
                addErxViewsModel.mFrequencyAutoTv.setText("");
                addErxViewsModel.mFrequencyAutoTv.setEnabled(true);
                v.findViewById(R.id.auto_frequency_parent).findViewById(R.id.img_cross).setVisibility(View.GONE);
            });
            setUpAutoTv(act, v, addErxViewsModel.mRouteAutoTv, R.id.auto_route, AddERXMedicationFragment.MedOptions.ROUTE, route -> {
                addErxViewsModel.mSelectedRoute = route;
                updatePatientInstructions(addErxViewsModel, "");
            }, view -> {
                addErxViewsModel.mRouteAutoTv.setEnabled(true);
                v.findViewById(R.id.auto_route).findViewById(R.id.img_cross).setVisibility(View.GONE);
                addErxViewsModel.mSelectedRoute = null;
                addErxViewsModel.mRouteAutoTv.setText("");
                updatePatientInstructions(addErxViewsModel, "");
                updateCrossImgVisib(v, R.id.auto_route, false);
            });
            setUpAutoTv(act, v, addErxViewsModel.mDispUnitAutoTv, R.id.auto_dispence_unit, AddERXMedicationFragment.MedOptions.DISPENSE_UNIT, dispenseUnit -> addErxViewsModel.mSelectedDispenseUnit = dispenseUnit, view -> {
                addErxViewsModel.mSelectedDispenseUnit = null;
                addErxViewsModel.mDispUnitAutoTv.setText("");
                addErxViewsModel.mDispUnitAutoTv.setEnabled(true);
                updateCrossImgVisib(v, R.id.auto_dispence_unit, false);
            });
            addErxViewsModel.mDrugFormEt = Util.getFloatingLabelInput(aq, "Form", R.id.et_form, 80, false);
            setUpAutoTv(act, v, addErxViewsModel.mDrugTypeAutoTv, R.id.auto_drug_type, AddERXMedicationFragment.MedOptions.DRUG_TYPE, drugType -> addErxViewsModel.mSelectedDrugType = drugType, view -> {
                addErxViewsModel.mSelectedDrugType = null;
                updateCrossImgVisib(v, R.id.auto_drug_type, false);
                addErxViewsModel.mDrugTypeAutoTv.setText("");
                addErxViewsModel.mDrugTypeAutoTv.setEnabled(true);
            });
            addErxViewsModel.mMedNameEt = Util.getFloatingLabelInput(aq, "Medication Name", R.id.et_med_name, 80, true);
            // The selected schedule decides whether the effective date is shown. Clearing it
            // passes null.
            setUpAutoTv(act, v, addErxViewsModel.mDrugSchAutoTv, R.id.auto_schedule, AddERXMedicationFragment.MedOptions.DRUG_SCHEDULE, drugSchedule -> {
                addErxViewsModel.mSelectedDrugSch = drugSchedule;
                setEffDateVisib(aq, addErxViewsModel.mSelectedDrugSch, addErxViewsModel.medicineForm);
            }, view -> {
                addErxViewsModel.mSelectedDrugSch = null;
                setEffDateVisib(aq, null, addErxViewsModel.medicineForm);
                updateCrossImgVisib(v, R.id.auto_schedule, false);
                addErxViewsModel.mDrugSchAutoTv.setEnabled(true);
                addErxViewsModel.mDrugSchAutoTv.setText("");
            });
            addErxViewsModel.mProviderAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_provider, "Provider", true);
            addErxViewsModel.mDispUnitAutoTv = AutoCompleteUtil.getAutoTvFromParentV(aq, R.id.auto_dispence_unit, "Dispense Unit", true);
            addErxViewsModel.mPatDirecEt = Util.getFloatingLabelInput(aq, "Patient Directions", R.id.et_patient_directions, 0, isRequiredField(addErxViewsModel.medicineForm));
            addErxViewsModel.mDispenseEt = Util.getDecimalNumberFloatingInput(aq, "Dispense", R.id.et_dispense, 0, isRequiredField(addErxViewsModel.medicineForm));
            addErxViewsModel.mRefillEt = Util.getNumberFloatingInput(aq, "Refills", R.id.et_refills, 0, isRequiredField(addErxViewsModel.medicineForm));
            addErxViewsModel.mSupplyEt = Util.getNumberFloatingInput(aq, "Days Supply", R.id.et_days_supplies, 0, false);
            addErxViewsModel.mPharmNoteEt = getCommentView(aq, "Pharmacy Notes", R.id.et_pharmacy_notes);
            addErxViewsModel.mAdditSigEt = getCommentView(aq, "Additional Sig", R.id.et_ddditional_sig);
            addErxViewsModel.mPrescDateEt = Util.getDisableFloatingInput(aq, "Prescribe Date", R.id.edt_prescribe_date, false, () -> addErxViewsModel.mPrescDateEt.setText(""), isDetailed(addErxViewsModel.medicineForm));
            addErxViewsModel.mPRNOtherOptEt = getCommentView(aq, "Other Reason", R.id.et_other_prn);
            addErxViewsModel.mQuanEt = Util.getDecimalNumberFloatingInput(aq, "Enter Quantity", R.id.et_quantity_text, 0, isRequiredField(addErxViewsModel.medicineForm));
            // Provider-note forms start with an empty prescribe date. Other forms use
            // mSelectedDate.
            addErxViewsModel.mPrescDateEt.setText(isProNote(addErxViewsModel.medicineForm) ? "" : addErxViewsModel.mSelectedDate);
            addErxViewsModel.mPrescDateEt.setOnClickListener(view -> DateTimePickerUtil.getInstance().showDatePickerDialog(act, addErxViewsModel.mPrescDateEt, false, true));
            addErxViewsModel.mEffectiveDateEt = Util.getDisableFloatingInput(aq, "Effective Date", R.id.et_effective_date, false, () -> addErxViewsModel.mEffectiveDateEt.setText(""), true);
            // The effective date picker allows dates from today up to three months ahead, in
            // MM/dd/yyyy.
            Util.setOnClickForDisabledViews(aq, R.id.et_effective_date, view -> DateTimePickerUtil.getInstance().showDatePickerDialog(addErxViewsModel.act,
                    addErxViewsModel.mEffectiveDateEt,
                    DateTimeUtil.getCurrentDate(true), DateTimeUtil.addMonths(DateTimeUtil.getCurrentDate(true),
                            "MM/dd/yyyy", 3), "MM/dd/yyyy"));

            // Only allergy interactions matching this medication's rcopia id are listed, tagged
            // with the ALLERGY source.
            addErxViewsModel.mOnAllergyInterListener = view -> {
                final InteractionDirectModel interactionDirectModel = InteractionDirectModel.getInstance(null, MedInteractionListModel.getInstance().getAllergyInter(getValidRcopiaId(addErxViewsModel)), null, "allergy key", "", "", "", "", "");
                interactionDirectModel.setSourceEnum(InteractSourceEnum.ALLERGY);
                InterAlertListDialogFragment.newInstance("directAddErx", interactionDirectModel).show(addErxViewsModel.act.getSupportFragmentManager(), InterAlertListDialogFragment.class.getName());
            };
            // Only drug interactions matching this medication's rcopia id are listed, tagged with
            // the ERX source.
            addErxViewsModel.mOnDrugInterListener = view -> {
                final InteractionDirectModel interactionDirectModel = InteractionDirectModel.getInstance(MedInteractionListModel.getInstance().getDrugInter(getValidRcopiaId(addErxViewsModel)), null, null, "drug key", "Key Pending", "", "", "", "");
                interactionDirectModel.setSourceEnum(InteractSourceEnum.ERX);
                InterAlertListDialogFragment.newInstance("directAddErx", interactionDirectModel).show(addErxViewsModel.act.getSupportFragmentManager(), InterAlertListDialogFragment.class.getName());
            };
            // Prescriptions and auto-populated orders hide the prescribe date and show the
            // pharmacy-note counter and the substitution box. Other forms do the reverse.
            if (isPrescription(addErxViewsModel.medicineForm) || isOrderAutoPopulate(addErxViewsModel.medicineForm)) {
                goneViewP(addErxViewsModel.parentView, R.id.edt_prescribe_date);
                showViews(addErxViewsModel.mPharmNoteCountTv, addErxViewsModel.mSubsCb);
            } else {
                showViewP(v, R.id.edt_prescribe_date);
                goneViews(addErxViewsModel.mPharmNoteCountTv, addErxViewsModel.mSubsCb);
            }
            // The effective date is shown only for a valid prescription medication whose schedule
            // is blank, or for which areTwoStringEqualIgnoreCase holds against "0" and "2".
            if (isPrescription(addErxViewsModel.medicineForm) && isValidMed(addErxViewsModel.mSelectedMed) && (!TextUtils.isValidValues(addErxViewsModel.mSelectedMed.schedule) || TextUtils.areTwoStringEqualIgnoreCase(addErxViewsModel.mSelectedMed.schedule, "0", "2"))) {
                showViewP(v, R.id.et_effective_date);
            }
            setDefaultProvAgent(addErxViewsModel);
            updateProviderView(addErxViewsModel);
            if (isCompFreeTextMed(addErxViewsModel)) {
                setCompMedView(addErxViewsModel);
            }
            // The free quantity field stays hidden until a "Sig" quantity is picked.
            goneViewP(v, R.id.et_quantity_text);
            // Patient directions are built from the selections, not typed, and may wrap over
            // several lines.
            addErxViewsModel.mPatDirecEt.setEnabled(false);
            addErxViewsModel.mPatDirecEt.setSingleLine(false);
            // These are character caps: 10 for quantity and dispense, 2 for refills and 3 for days
            // supply.
            Util.setInputTextLength(addErxViewsModel.mQuanEt, 10);
            Util.setInputTextLength(addErxViewsModel.mDispenseEt, 10);
            Util.setInputTextLength(addErxViewsModel.mRefillEt, 2);
            Util.setInputTextLength(addErxViewsModel.mSupplyEt, 3);

            addErxViewsModel.mFreeTextCb = getCheckBox(aq, R.id.chk_free_text);
            addErxViewsModel.mPRNCb = getCheckBox(aq, R.id.chk_prn);
            addErxViewsModel.mAdminCb = getCheckBox(aq, R.id.chk_administered);
            addErxViewsModel.mSubsCb = getCheckBox(aq, R.id.chk_substitutions);
            addErxViewsModel.mOnTimeCb = getCheckBox(aq, R.id.chk_on_time);

            // Unchecking PRN hides the PRN options, clears the PRN text and rebuilds the
            // instructions. It also detaches the directions watcher, so the sig counter stops
            // following the directions. Checking shows the options again and applies the PRN text
            // unless it still holds a "Select" placeholder. It then reattaches the watcher.
            addErxViewsModel.mPRNCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (!isChecked) {
                    goneViews(addErxViewsModel.llPRNOptions);
                    goneViewP(v, R.id.et_other_prn);
                    addErxViewsModel.mPrnAutoTv.setText("");
                    updatePatientInstructions(addErxViewsModel, "");
                    if (addErxViewsModel.mPatDirecEt != null) {
                        addErxViewsModel.mPatDirecEt.removeTextChangedListener(addErxViewsModel.directionsWatcher);
                    }
                } else {
                    showViews(addErxViewsModel.llPRNOptions);
                    showViewP(v, R.id.et_other_prn);
                    String mPrnFrmPi = TextUtils.getFieldText(addErxViewsModel.mPrnAutoTv);
                    if(!mPrnFrmPi.contains("Select")){
                        updatePatientInstructions(addErxViewsModel, mPrnFrmPi);
                    }
                    if (addErxViewsModel.mPatDirecEt != null) {
                        addErxViewsModel.mPatDirecEt.addTextChangedListener(addErxViewsModel.directionsWatcher);
                    }
                }
            });
            // A new days supply changes the dispense value.
            addErxViewsModel.mSupplyEt.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    calculateDispenseValue(addErxViewsModel);
                }
            });

            addErxViewsModel.mAdditSigEt.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // The remaining count is the pharmacy-note limit for mPharmVersion minus
                    // getCharacterCount for the additional sig length. The warning test also adds
                    // getPriorGHBTextCount to that count. If the limit were 140, a count of 130
                    // plus 15 prior/GHB characters (145) would show the error. Anything at or
                    // under the limit hides ll_pharm_warn.
                    addErxViewsModel.mCharCountTv.setText(getCharactersLeft(getMaxPharmNoteChar(addErxViewsModel.mPharmVersion) - getCharacterCount(addErxViewsModel, TextUtils.getFieldText(addErxViewsModel.mAdditSigEt).length())));
                    if (getCharacterCount(addErxViewsModel, TextUtils.getEditTextString(addErxViewsModel.mAdditSigEt).length()) + getPriorGHBTextCount(addErxViewsModel) > getMaxPharmNoteChar(addErxViewsModel.mPharmVersion)) {
                        invokePharmErrorView(addErxViewsModel);
                    } else {
                        aq.id(R.id.ll_pharm_warn).gone();
                    }
                }
            });
            addErxViewsModel.directionsWatcher = new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // This applies the same limit test as the additional sig watcher. It is kept
                    // on the model so the PRN checkbox can remove and re-add it.
                    addErxViewsModel.mCharCountTv.setText(getCharactersLeft(getMaxPharmNoteChar(addErxViewsModel.mPharmVersion) - getCharacterCount(addErxViewsModel, 0)));
                    if (getCharacterCount(addErxViewsModel, TextUtils.getEditTextString(addErxViewsModel.mAdditSigEt).length()) + getPriorGHBTextCount(addErxViewsModel) > getMaxPharmNoteChar(addErxViewsModel.mPharmVersion)) {
                        invokePharmErrorView(addErxViewsModel);
                    } else {
                        aq.id(R.id.ll_pharm_warn).gone();
                    }
                }
            };
            addErxViewsModel.mPatDirecEt.addTextChangedListener(addErxViewsModel.directionsWatcher);
            addErxViewsModel.mPharmNoteEt.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    addErxViewsModel.mPharmNoteCountTv.setText(getCharactersLeft(210 - getPharmacyNotesCounter(addErxViewsModel.mPharmNoteEt)));
                }
            });
            addErxViewsModel.mPRNOtherOptEt.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    updatePatientInstructions(addErxViewsModel, TextUtils.getFieldText(addErxViewsModel.mPRNOtherOptEt));
                }
            });
            addErxViewsModel.mQuanEt.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The field's length limit is reset on every change, based on its current
                    // text.
                    setDynamicLength(addErxViewsModel.mQuanEt, TextUtils.getFieldText(addErxViewsModel.mQuanEt));
                }

                @Override
                public void afterTextChanged(Editable s) {
                    calculateDispenseValue(addErxViewsModel);
                    updatePatientInstructions(addErxViewsModel, "");
                }
            });

            addErxViewsModel.mDispenseEt.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    setDynamicLength(addErxViewsModel.mDispenseEt, TextUtils.getEditTextString(addErxViewsModel.mDispenseEt));
                }
            });
            // Dispense is rounded only when the field loses focus, so typing is not interrupted.
            addErxViewsModel.mDispenseEt.setOnFocusChangeListener((v1, hasFocus) -> {
                if (!hasFocus)
                    addErxViewsModel.mDispenseEt.setText(getRoundFloatStr(TextUtils.getEditTextString(addErxViewsModel.mDispenseEt)));
            });

            if (isValidMed(addErxViewsModel.mSelectedMed)) {
                updateChkBox(addErxViewsModel.mOnTimeCb, addErxViewsModel.mSelectedMed.onTime);
                updateChkBox(addErxViewsModel.mPRNCb, addErxViewsModel.mSelectedMed.prn);
                updateChkBox(addErxViewsModel.mAdminCb, addErxViewsModel.mSelectedMed.isAdministered);
            }
            populatePrescriptionDetails(aq, v, addErxViewsModel);
            // This restore runs after populatePrescriptionDetails, so non-empty dispense or refill
            // text saved on the model is what the fields end up showing. Empty saved strings leave
            // the populated values alone.
            if (TextUtils.isTextValid(addErxViewsModel.mDispenStr)) {
                addErxViewsModel.mDispenseEt.setText(addErxViewsModel.mDispenStr);
            }
            if (TextUtils.isTextValid(addErxViewsModel.mRefillStr)) {
                addErxViewsModel.mRefillEt.setText(addErxViewsModel.mRefillStr);
            }
            if (isMedValidFSearch(addErxViewsModel)) {
                handleProviderNoteDirection(addErxViewsModel);
            }
            // Compound free-text medications skip the empty rcopia strength handling.
            if(!isCompFreeTextMed(addErxViewsModel)){
                handleEmptyRcopiaStrength(addErxViewsModel);
            }
            // Calculator is offered unless the medication is free text, or when coming from an Rx change
            if (!(isCompFreeTextMed(addErxViewsModel) || addErxViewsModel.mIsFreeChecked) || isFromRxChange(addErxViewsModel.mNavigationDirection)) {
                aq.id(R.id.tv_use_calculator).visible().clicked(v1 -> {
                    // The current refill and dispense text is stored on the model before the
                    // calculator opens. The restore step after populatePrescriptionDetails can
                    // then put it back when this card is built again.
                    addErxViewsModel.mRefillStr = TextUtils.getFieldText(addErxViewsModel.mRefillEt);
                    addErxViewsModel.mDispenStr = TextUtils.getFieldText(addErxViewsModel.mDispenseEt);

                    // The calculator opens only when MedicationOptionModel holds valid calculator
                    // data. Otherwise the tap does nothing beyond saving the text.
                    if (MedicationOptionModel.getInstance().isValidDoseCalculator()) {
                        setDefaultDoseFreq(addErxViewsModel.mSelectedFrequency);
                        DoseCalculatorModel.getInstance().consMg = addErxViewsModel.mMgStr;
                        DoseCalculatorModel.getInstance().consMl = addErxViewsModel.mMlStr;
                        if (isValidPat(addErxViewsModel.mSelectedPatient) && TextUtils.isTextValid(addErxViewsModel.mSelectedPatient.age)) {
                            // The age is passed without its "y" or "Y" marker, so "45y" becomes
                            // "45". This happens only for a valid patient with age text.
                            DoseCalculatorModel.getInstance().age = addErxViewsModel.mSelectedPatient.age.replace("y", "");
                            DoseCalculatorModel.getInstance().age = DoseCalculatorModel.getInstance().age.replace("Y", "");
                        }
                        // Accepting in the calculator runs CalculatorAcceptTask against this
                        // card's model.
                        DoseCalculatorPagerFragment mDoseCalc = DoseCalculatorPagerFragment.newInstance(addErxViewsModel.mIsDoseUnitMl, () -> new CalculatorAcceptTask(addErxViewsModel).execute());
                        pushScreen(addErxViewsModel.act, mDoseCalc);
                    }
                });
            }
            aq.id(R.id.btn_plan).visible().clicked(view -> invokeSearchMedFrag(addErxViewsModel));
        }
        // When v is null, the model comes back with only aQuery set.
        return addErxViewsModel;
    }

}
