/*
 * Shows a read-only review of one prescription before it is saved, and returns the chosen refill
 * fill status and an optional favourite title through a listener. newInstance puts the patient,
 * vitals, prescription, provider, pharmacy, button text, new-prescription flag and direction into
 * the argument bundle, and stores the two interaction lists and the listener in static fields.
 * onCreate reads the arguments back. onViewCreated may replace the patient, pharmacy and provider
 * with mapped data from the shared refill or Rx-change request in ERXUtils, then calls
 * initializeUI. initializeUI binds the views, fills them through populateDetails and wires the
 * buttons, the refill picker, the interaction rows and the favourite controls. The save button
 * either calls performDone at once or first shows an option list, and writes the chosen label to
 * ERXUtils.reviewAction before performDone runs.
 */
package fragments.eRx;

import activities.DocToMeApplication;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.Allergies.models.AllergyInteractions;
import fragments.Calendar.triage.TriageUtil;
import fragments.TCM.TCMUtil;
import fragments.eRx.models.DrugRestrictionModel;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.ERXMedicationModel;
import fragments.eRx.models.ErxVitalsData;
import fragments.eRx.models.InteractionDirectModel;
import fragments.eRx.models.MedicationInteraction;
import fragments.eRx.models.MedicationOptionModel;

import interfaces.OnReviewMedDoneListener;

import java.util.ArrayList;

import models.MedicationFormList;
import models.Patient;
import models.PatientPharmacy;
import models.Provider;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.Logger;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.enumUtil.InteractSourceEnum;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Dialog fragment whose view fields are declared at the end of the class and bound in
 * initializeUI. None of them may be used before onViewCreated has run.
 */
public class ReviewMedicationDialogFragment extends DialogFragmentBase {

    private View mRootView;
    private AutoCompleteTextView mRefillSatAutoTv;
    /**
     * Refill fill status picked from the auto-complete list, or preset from the prescription's
     * rxFillStatusFor. Null means nothing is chosen, and getRefillStatVal turns that into NONE for
     * the listener.
     */
    private MedicationFormList.KeyValData mRefillStatus;

    private Patient mPrescPatData;
    private Provider mProviderData;
    private PatientPharmacy mPharmacyData;
    private ErxVitalsData mPatVitals;
    private ERXMedication mPrescData;
    private String mSaveBtnText;
    /**
     * Flag for a new prescription. Together with the free-text flag, it decides whether the refill
     * status picker is shown or its container is hidden.
     */
    private Boolean mIsNewPresc;
    private LinearLayout mParentViewLl;
    /**
     * Static rather than in the bundle, so the most recent newInstance call sets it for every
     * instance. performDone sends nothing while it is null.
     */
    private static OnReviewMedDoneListener mDoneListener;
    /**
     * Direction string from the arguments. The ERXUtils and TCMUtil checks on it pick the data
     * source in onViewCreated and the save-button mode in isNotValidFAction.
     */
    private String mNavigationDirection;

    /**
     * Bundle keys shared by newInstance and onCreate. The direction uses the literal
     * "direction_key" in both methods, so both must change together.
     */
    private static final String KEY_PRESCRIPTION_PAT = "prescriptionPatientKey";
    private static final String KEY_PRESCRIPTION = "prescriptionKey";
    private static final String KEY_PROVIDER = "providerKey";
    private static final String KEY_PHARMACY = "pharmacyKey";
    private static final String KEY_BTN_TEXT = "btnTextKey";
    private static final String KEY_VITALS = "vitalsKey";
    private static final String KEY_NEW_PRESCRIPTION = "newPrescriptionKey";
    /**
     * Interaction lists kept statically like the listener. Each non-empty list gets a count row,
     * and the row click handlers pass the list on to InterAlertListDialogFragment.
     */
    private static ArrayList<MedicationInteraction> mMedInteractList;
    private static ArrayList<AllergyInteractions> mAllergyInteractList;

    /**
     * Serializable models, strings and the flag go into the bundle. The lists and the listener
     * overwrite the static fields immediately, before the dialog is even shown, so creating a
     * second instance replaces them for the first as well.
     */
    public static ReviewMedicationDialogFragment newInstance(String direction, Patient patientData, ErxVitalsData patVitals, ERXMedication prescription, Provider provider, PatientPharmacy pharmacy, String saveBtnTxt, boolean isNewPresc
            , ArrayList<MedicationInteraction> medList, ArrayList<AllergyInteractions> allergyList
            , OnReviewMedDoneListener listener) {
        ReviewMedicationDialogFragment frag = new ReviewMedicationDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_PRESCRIPTION_PAT, patientData);
        args.putSerializable(KEY_VITALS, patVitals);
        args.putSerializable(KEY_PRESCRIPTION, prescription);
        args.putSerializable(KEY_PROVIDER, provider);
        args.putSerializable(KEY_PHARMACY, pharmacy);
        args.putString(KEY_BTN_TEXT, saveBtnTxt);
        args.putBoolean(KEY_NEW_PRESCRIPTION, isNewPresc);
        args.putString("direction_key", direction);
        mMedInteractList = medList;
        mAllergyInteractList = allergyList;
        mDoneListener = listener;
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mPrescPatData = (Patient) getSerialize(KEY_PRESCRIPTION_PAT);
            mPatVitals = (ErxVitalsData) getSerialize(KEY_VITALS);
            mPrescData = (ERXMedication) getSerialize(KEY_PRESCRIPTION);
            mProviderData = (Provider) getSerialize(KEY_PROVIDER);
            mPharmacyData = (PatientPharmacy) getSerialize(KEY_PHARMACY);
            mSaveBtnText = getArgStr(KEY_BTN_TEXT);
            mIsNewPresc = getArgBool(KEY_NEW_PRESCRIPTION);
            mNavigationDirection = getArgStr("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_review_medication,
                container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery must exist before initializeUI, because every view lookup there goes through it.
        mAQuery = new AQuery(getAct(), view);
        // In the refill or Rx-change flows, when the shared request data is present, the patient,
        // pharmacy and provider shown come from that request, mapped by ERXUtils, and replace the
        // argument values. The refill check runs first.
        if (ERXUtils.isFromRefill(mNavigationDirection) && ERXUtils.reFillReqData != null) {
            mPrescPatData=ERXUtils.getMappedPatObj(ERXUtils.reFillReqData.patient);
            mPharmacyData=ERXUtils.getMappedPatPharmacy(ERXUtils.reFillReqData.pharmacy);
            mProviderData=ERXUtils.getMappedProv(ERXUtils.reFillReqData.provider);
        }
        else if (ERXUtils.isFromRxChange(mNavigationDirection) && ERXUtils.rxChangeData!=null)
        {
            mPrescPatData=ERXUtils.getMappedPatObj(ERXUtils.rxChangeData.patient);
            mPharmacyData=ERXUtils.getMappedPatPharmacy(ERXUtils.rxChangeData.pharmacy);
            mProviderData=ERXUtils.getMappedProv(ERXUtils.rxChangeData.provider);
        }
        // Runs after any replacement, so populateDetails receives the mapped patient, pharmacy and
        // provider.
        initializeUI(view);
    }

    /**
     * Binds the views, fills them, then wires save, cancel, close, the refill picker, the
     * interaction rows and the favourite switch. It reads mPrescData fields directly throughout,
     * so a prescription must be set.
     */
    private void initializeUI(View rootView) {
        mRootView = rootView;

         // The refill field lives inside the auto_refill_status layout. Its clear icon is later
         // looked up inside that layout, which keeps the lookup scoped to this field.
         mRefillSatAutoTv = AutoCompleteUtil.getAutoTvFromParentV(mAQuery, R.id.auto_refill_status, "Request Fill Status For", false);
         mPrescNameTv = mAQuery.id(R.id.tvDisplayName).getTextView();
         mTvEffectiveDate = mAQuery.id(R.id.tv_effective_date).getTextView();
         mDirectionTv = mAQuery.id(R.id.tv_direction).getTextView();
         mDateWrittenTv = mAQuery.id(R.id.tvDateWritten).getTextView();


        mSubstitutionTv = mAQuery.id(R.id.tvSubstitution).getTextView();
        mScheduleTv = mAQuery.id(R.id.tvSchedule).getTextView();
        mSupplyTv = mAQuery.id(R.id.tvSupply).getTextView();
        mDispenseTv = mAQuery.id(R.id.tvDispense).getTextView();
        mRefillTv = mAQuery.id(R.id.tvRefills).getTextView();
        mNotesTv = mAQuery.id(R.id.tvNotes).getTextView();
        mPresPharmNoteTv = mAQuery.id(R.id.tvPresPharmacyNotes).getTextView();

        mNadeanTv = mAQuery.id(R.id.tv_nadean).getTextView();
        mGhbTv = mAQuery.id(R.id.tv_ghb).getTextView();
        mPriorAuthTv = mAQuery.id(R.id.tv_pa_num).getTextView();
        mPrimDiagTv = mAQuery.id(R.id.tv_prim_diag).getTextView();
        mSecDiagTv = mAQuery.id(R.id.tv_sec_diag).getTextView();
        mDrugResImg = mAQuery.id(R.id.img_drug_res).getImageView();

        mPatNameTv = mAQuery.id(R.id.tvPatientName).getTextView();
        mPatDobTv = mAQuery.id(R.id.tvPatientDOB).getTextView();
        mPatAddressTv = mAQuery.id(R.id.tvPatientAddress).getTextView();
        mMRNTv = mAQuery.id(R.id.tvMRN).getTextView();
        mPatPhoneTv = mAQuery.id(R.id.tvPatientPhone).getTextView();
        mPatHeightTv = mAQuery.id(R.id.tv_pat_height).getTextView();
        mPatWeightTv = mAQuery.id(R.id.tv_pat_weight).getTextView();
        mProvNameTv = mAQuery.id(R.id.tvProviderName).getTextView();
        mProvNpiTv = mAQuery.id(R.id.tv_prov_npi).getTextView();
        mProvDeaTv=  mAQuery.id(R.id.tv_prov_dea).getTextView();
        mPharmNameTv = mAQuery.id(R.id.tvPharmacyName).getTextView();
        mPharmAddressTv = mAQuery.id(R.id.tvPharmacyAddress).getTextView();
        mPharmPhoneTv = mAQuery.id(R.id.tvPharmacyPhone).getTextView();
        mPharmFaxTv = mAQuery.id(R.id.tvPharmacyFax).getTextView();
        mPharmTypeTv = mAQuery.id(R.id.tv_pharmacy_type).getTextView();
        mPharmErrorImgV = mAQuery.id(R.id.img_pharm_error).getImageView();

        mParentViewLl = (LinearLayout) mAQuery.id(R.id.rlParentView).getView();

        // Runs before the buttons are wired. It fills every section from the four model objects,
        // some of which may have been replaced in onViewCreated.
        populateDetails(mPrescPatData, mPrescData, mPharmacyData, mProviderData);

        // For a free-text transient prescription whose schedule the helper matches to "scheduled"
        // or "unknown", this shows the error text from ERXMedicationModel. The same test in the
        // save handler leaves out the Approve & Send option.
        if (mPrescData.isFreeTextTransient && TextUtils.areTwoStringEqualIgnoreCase(mPrescData.schedule, "scheduled","unknown")) {
            (mAQuery.id(R.id.tv_approve_error).visible()).text(ERXMedicationModel.getInstance().getAppNSendMsg());
        }
        // Set view/button depending on action
        (mAQuery.id(R.id.btnSave).text(isNotValidFAction() ? mSaveBtnText : "Proceed")).clicked(v -> {
            if (!isNotValidFAction()) {
                // The list always starts with the save text, and only providers get approve
                // choices. Example: a provider reviewing a free-text transient drug scheduled as
                // "unknown" sees two options, the save text and Approve & Print, while a
                // non-provider sees only the save text.
                ArrayList<String> options = new ArrayList<>();
                options.add(mSaveBtnText);
                if (ProviderUtil.isUserProvider()) {
                    if (!mPrescData.isFreeTextTransient || !TextUtils.areTwoStringEqualIgnoreCase(mPrescData.schedule, "scheduled","unknown")) {
                        options.add("Approve & Send");
                    }
                    options.add("Approve & Print");
                }

                // The chosen label is compared case-insensitively in order, so a save text equal
                // to an approve label takes the first branch. reviewAction is written before
                // performDone calls the listener, while the direct path leaves reviewAction
                // unchanged.
                DialogUtil.showOptionDialog(getAct(), NONE, ListUtil.getArrayFromList(options), pos -> {
                    if (options.get(pos).equalsIgnoreCase(mSaveBtnText)) {
                        ERXUtils.reviewAction = mSaveBtnText;
                        performDone();
                    } else if (options.get(pos).equalsIgnoreCase("Approve & Send")) {
                        ERXUtils.reviewAction = "Approve & Send";
                        performDone();
                    } else if (options.get(pos).equalsIgnoreCase("Approve & Print")) {
                        ERXUtils.reviewAction = "Approve & Print";
                        performDone();
                    }
                });
            } else
                performDone();

        });

        // Cancel hides the keyboard from the refill field before closing. The close icon only
        // closes.
        mAQuery.id(R.id.btnCancel).clicked(v -> {
            KeyBoardUtil.hideKeyboard(mRefillSatAutoTv);
            cancelDialog();
        });

        mAQuery.id(R.id.img_cross).clicked(v ->
        {
            cancelDialog();
        });

        // The refill picker is offered only for new or free-text transient prescriptions. In every
        // other case its container sp_refill_status is hidden.
        if (mIsNewPresc || mPrescData.isFreeTextTransient) {
            // The list is bound only when the option model has data and a valid refill list.
            // Otherwise the field only gets its default text below.
            if (MedicationOptionModel.getInstance().isValidData() && MedicationOptionModel.getInstance().isValidRefillRequestList())
            {
                AutoCompleteUtil.setWithLocalData(getAct(), mRefillSatAutoTv, MedicationOptionModel.getInstance().response.data.medication.refillStatusList, item -> {
                    // A pick stores the item, locks the field in black text and shows the clear
                    // icon. From then on the only way to change the choice is through that icon.
                    mRefillStatus = (MedicationFormList.KeyValData) item;

                    //Set TextView uneditable
                    mRefillSatAutoTv.setEnabled(false);
                    mRefillSatAutoTv.setTextColor(Color.BLACK);

                    rootView.findViewById(R.id.auto_refill_status).findViewById(R.id.img_cross).setVisibility(View.VISIBLE);
                });
                // Clear sets adjust-resize input mode, where a failure is only logged, and resets
                // the status to null. If the dropdown is not showing, it reopens it after 400 ms
                // with a simulated click, then hides the keyboard so only the list appears.
                rootView.findViewById(R.id.auto_refill_status).findViewById(R.id.img_cross).setOnClickListener(v -> {

                    try {
                        if (getDialog() != null && getDialog().getWindow() != null)
                            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    } catch (Exception e) {
                        Logger.log("Exception on AutoComplete click in Review Medication");

                    }
                    mRefillStatus = null;
                    mRefillSatAutoTv.setText(NONE);
                    mRefillSatAutoTv.setEnabled(true);
                    rootView.findViewById(R.id.auto_refill_status).findViewById(R.id.img_cross).setVisibility(View.GONE);
                    if (!mRefillSatAutoTv.isPopupShowing()) {
                        mRefillSatAutoTv.postDelayed(() -> {

                            mRefillSatAutoTv.performClick();
                            KeyBoardUtil.hideKeyboardView(mRefillSatAutoTv);

                        }, 400);

                    }
                });
            }
            // The default is found by matching rxFillStatusFor in the option model. With no match,
            // mRefillStatus stays null and the field shows "-- None Requested --", so an untouched
            // field returns NONE.
            MedicationFormList.KeyValData defaultStatusData= MedicationOptionModel.getInstance().getRefillStatusByNameVal(mPrescData.rxFillStatusFor);
            mRefillStatus = defaultStatusData;
            String refillStatusText=(defaultStatusData!=null) ? defaultStatusData.val : "-- None Requested --";
          ERXUtils.setDefaultAutoTvText(rootView, mRefillSatAutoTv, R.id.auto_refill_status, refillStatusText);
        } else
            goneView(R.id.sp_refill_status);

        // Both handlers build an InteractionDirectModel and open the same alert dialog tagged with
        // its class name. The allergy handler passes its list in the second slot with source
        // ALLERGY. The drug handler passes its list in the first slot with source ERX.
        View.OnClickListener allergyTempClkListener = view -> {

            InteractionDirectModel interModel = InteractionDirectModel.getInstance(null, mAllergyInteractList, null, "allergy key", NONE, NONE, NONE, NONE, NONE);
            interModel.setSourceEnum(InteractSourceEnum.ALLERGY);
            InterAlertListDialogFragment.newInstance("directAddErx", interModel).show(getAct().getSupportFragmentManager(), InterAlertListDialogFragment.class.getName());
        };

        View.OnClickListener interMedTmpClkListener = view -> {
            InteractionDirectModel interModel = InteractionDirectModel.getInstance(mMedInteractList, null, null, "drug key", "Key Pending", NONE, NONE, NONE, NONE);
            interModel.setSourceEnum(InteractSourceEnum.ERX);
            InterAlertListDialogFragment.newInstance("directAddErx", interModel).show(getAct().getSupportFragmentManager(), InterAlertListDialogFragment.class.getName());
        };
        // Rows appear only for lists that ListUtil accepts as valid, so a null or empty list
        // leaves its row untouched.
        if (ListUtil.isValidList(mAllergyInteractList))
            updateInterView(rootView, mAllergyInteractList, R.id.ll_allergy_inter, getString(R.string.allergy_alerts), allergyTempClkListener);
        if (ListUtil.isValidList(mMedInteractList))
            updateInterView(rootView, mMedInteractList, R.id.ll_pending_med_inter, getString(R.string.med_alerts), interMedTmpClkListener);

        // The title input is created with an 80 limit through getFloatingLabelInput. A
        // prescription that already has a title gets it prefilled, and the switch is hidden.
        mFavSwitch = (Switch) (mAQuery.id(R.id.switch_fav)).getView();
        mFavTitleEt = Util.getFloatingLabelInput(mAQuery, "Title", R.id.et_fav_title, 80, false);
        if(mPrescData!=null && TextUtils.isTextValid(mPrescData.title)){
            mFavTitleEt.setText(mPrescData.title);
            updateTitleView();
        }


        // Update View according to current state
        if (ERXUtils.isAddFavMed) {
            updateTitleView();
        } else if (canAddFav()) {
            mFavSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mAQuery.id(R.id.et_fav_title).visibility(isChecked ? View.VISIBLE : View.GONE);
            });
        }

    }

    /**
     * Hides only the switch and leaves the title field's visibility as it is.
     */
    private void updateTitleView() {
        goneView(R.id.switch_fav);
    }

    /**
     * Value sent to the listener: the selected item's val, or NONE when nothing is selected or the
     * selection was cleared.
     */
    private String getRefillStatVal() {
        return (mRefillStatus != null) ? mRefillStatus.val : NONE;
    }

    /**
     * Fills four sections independently, and a null model skips its section. The provider section
     * instead falls back to the signed-in user's prefs, and null vitals hide height and weight.
     * Inside the prescription block, prescData and mPrescData are the same object for the one call
     * here.
     */
    private void populateDetails(Patient patObj, ERXMedication prescData, PatientPharmacy pharmacyData, Provider providerData) {
        mParentViewLl.setVisibility(View.VISIBLE);

        //----------------------------------------- SET PRESCRIPTION DATA ----------------------------------------------------------
        if (prescData != null) {
            //Prescription Name
           if (mPrescData.isFreeTextTransient && TextUtils.areTwoStrEqIgnore(mPrescData.schedule, "scheduled")) {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                stringBuilder.append(TextUtils.getDiffClrSpanStr(mPrescData.displayNameFormatted, Color.BLACK));
                stringBuilder.append(SPACE);
                stringBuilder.append(TextUtils.getDiffClrSpanStr("C - Scheduled", Color.RED));
                mPrescNameTv.setText(stringBuilder, TextView.BufferType.SPANNABLE);
            } else {
                ERXUtils.setRxMedName(mPrescNameTv, getMedicineParamValue(prescData), prescData.schedule, prescData.rxnormDrugcode, Color.BLACK, Color.RED);
            }

           // Shows the free-text icon, and tapping it explains the free-text status.
           if(mPrescData.isFreeTextTransient){
               (mAQuery.id(R.id.img_free_text_med).visible()).clicked(v -> ERXUtils.showFreeTextErrorMsg(getAct()));
            }
            //Effective Date
            goneViews(mTvEffectiveDate);
            if ((TextUtils.isValidValues(prescData.effectiveDate)) && !TextUtils.areTwoStringEqualIgnoreCase(prescData.schedule, TriageUtil.Titles.SCHEDULED, "Unknown")) {
                showViews(mTvEffectiveDate);
                mTvEffectiveDate.setText(TextUtils.getDifferentFontText("Effective Date" + Constants.COLON_SPACE, DateTimeUtil.getDisplayDateF(prescData.effectiveDate)));
            }

            //Directions
            TextUtils.setItemLabelText(mDirectionTv, "Direction: ", prescData.instructions);

            mScheduleTv.setVisibility(View.GONE); // schedule is not shown

            //Date Written
            if (TextUtils.isValidValues(prescData.dateWritten)) {
                // Converts the stored "yyyy-MM-dd HH:mm:ss" timestamp into month/day/year,
                // dropping the time.
                String datewritten = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", prescData.dateWritten);
                TextUtils.setItemLabelText(mDateWrittenTv, "Date Written: ", datewritten);
            }
            //Substitution
            if (getPrescriptionType(prescData).equalsIgnoreCase("self_reported")) {
                mSubstitutionTv.setVisibility(View.GONE);
            } else {
                mSubstitutionTv.setVisibility(View.VISIBLE);
                mSubstitutionTv.setText(TextUtils.getDifferentFontText("Substitution: ", TextUtils.getBoolFromStr(prescData.noSubstitutions) ? "Not Allowed" : "Allowed"));
            }

            //Sig
            if (prescData.instructions != null) {
                mNotesTv.setVisibility(View.VISIBLE);
                mNotesTv.setText(TextUtils.getDifferentFontText("Sig: ", prescData.instructions+SPACE+prescData.additionalSig));
            } else {
                mNotesTv.setVisibility(View.GONE);
            }

            //Supply
            if (TextUtils.isTextValid(prescData.daysSupply) && !TextUtils.areTwoStrEqIgnore(prescData.daysSupply, "0") && prescData.daysSupply.charAt(0) != '0') {
                mSupplyTv.setText(TextUtils.getDifferentFontText("Supply: ", prescData.daysSupply + " Days"));
                mSupplyTv.setVisibility(View.VISIBLE);
            } else {
                mSupplyTv.setVisibility(View.GONE);
            }

            //Dispense
            if (Util.getFloatValue(prescData.dispense) > 0)
            {
                mDispenseTv.setVisibility(View.VISIBLE);
                mDispenseTv.setText(TextUtils.getDifferentFontText("Dispense: ", ERXUtils.getRoundFloatStr(prescData.dispense) + SPACE + TextUtils.getFormatTextNA(prescData.dispenseUnits)));
            } else
                mDispenseTv.setVisibility(View.GONE);

            //Prescription Notes
            TextUtils.setItemLabelText(mPresPharmNoteTv, "Pharmacy Notes: ", prescData.pharmacyNotes);

            TextUtils.setItemLabelText(mNadeanTv, "NADEAN: ", prescData.nadean);
            TextUtils.setItemLabelText(mGhbTv, "GHB: ", prescData.ghb);
            TextUtils.setItemLabelText(mPriorAuthTv, "Prior Authorization: ", prescData.priorAuthNum);
            // Each diagnosis prefers the text with the ICD code, then the plain name, and is
            // hidden when both are blank.
            if (TextUtils.isTextValid(prescData.primDiagWithIcd)) {
                showPrimDiag(prescData.primDiagWithIcd);
            } else if (TextUtils.isTextValid(prescData.primDiagnosis)) {
                showPrimDiag(prescData.primDiagnosis);
            } else {
                mPrimDiagTv.setVisibility(View.GONE);
            }
            if (TextUtils.isTextValid(prescData.secDiagWithIcd)) {
                showSecDiag(prescData.secDiagWithIcd);
            } else if (TextUtils.isTextValid(prescData.secDiagnosis)) {
                showSecDiag(prescData.secDiagnosis);
            } else {
                mSecDiagTv.setVisibility(View.GONE);
            }

            // A sig length message turns on the pharmacy error icon, which opens that message on
            // tap.
            if (TextUtils.isTextValid(prescData.sigCharLimitMsg)) {
                mPharmErrorImgV.setVisibility(View.VISIBLE);
                mPharmErrorImgV.setOnClickListener(v -> ERXUtils.getInstance().invokePrescErrorInfo(getAct(), prescData.sigCharLimitMsg));
            } else {
                mPharmErrorImgV.setVisibility(View.GONE);
            }

            // Drug restrictions
            ERXUtils.getInstance().setDrugResListener(() -> setDrugResImgClkListener(DrugRestrictionModel.getInstance().response.data));
            mDrugResImg.setVisibility(View.GONE);
            if (ListUtil.isValidList(prescData.drugRestrictions)) {
                setDrugResImgClkListener(prescData.drugRestrictions);
            }
            else
            {
                mDrugResImg.setVisibility(View.GONE);
            }

            //Refills
            TextUtils.setItemLabelText(mRefillTv, "Refills: ", prescData.refills + NONE);
        }

        if (patObj != null) {
            mPatNameTv.setText(patObj.getPatientFullName());
            // Builds "Gender, MM/dd/yyyy,  (age Y)". The date prefers dob converted from
            // yyyy-MM-dd, then DOB as given. For age, "45y" and "45" both become "(45 Y)", while
            // "45Y" stays "(45Y)". Age is appended only when the text built so far is not empty.
            String dob = NONE, gender = NONE, age = NONE;
            if (TextUtils.isTextValid(patObj.gender)) {
                gender = TextUtils.makeFirstLetterCapital(patObj.gender);
            }
            if (TextUtils.isTextValid(patObj.dob)) {
                dob = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", patObj.dob);
            } else if (TextUtils.isTextValid(patObj.DOB)) {
                dob = patObj.DOB;
            }
            if (TextUtils.isTextValid(patObj.age)) {
                age = patObj.age;
            }

            /**
             * Format --> Gender, MM/dd/yyyy,  (age Y)
             */
            if (!gender.isEmpty())
                dob = gender + ", " + dob;
            if (!dob.isEmpty()) {
                if (TextUtils.isTextValid(age)) {
                    if (age.contains("y"))
                        dob += ",  (" + age.replace("y", " Y") + ")";
                    else if (!age.contains("Y"))
                        dob += ",  (" + age + " Y)";
                    else
                        dob += ",  (" + age + ")";
                }
            }

            mPatDobTv.setText(dob);
            mMRNTv.setVisibility(View.GONE);
            if (patObj.mrn != null) {
                mMRNTv.setText(TextUtils.getDifferentFontText("MRN: ", patObj.mrn));
            }
            TextUtils.setLabelText(mPatPhoneTv, "Phone: ", ERXUtils.getFormattedPhoneNumber(getAct(), patObj.phone));
            // The address defaults to NONE when it is null or empty, so the label is still shown.
            String address = NONE;
            if (patObj.address != null && !patObj.address.isEmpty()) {
                address = patObj.address;
            }
            mPatAddressTv.setText(TextUtils.getDifferentFontText("Address: ", address));
        }

        // Weight and height are each shown only when their main value is valid. Each one is
        // formatted from a main and a sub value with the lbs/ounces or feet/inch units, followed
        // by a Last Verified date.
        if (mPatVitals != null) {
            if (TextUtils.isTextValid(getWeightVal())) {
                mPatWeightTv.setVisibility(View.VISIBLE);
                mPatWeightTv.setText(TextUtils.getDifferentFontText(getAct().getResources().getString(R.string.weight_colon),
                        ERXUtils.getFormatedVitals(getWeightVal(), getWeightSubVal(), getString(R.string.unit_lbs), getString(R.string.unit_ounces)) + " | Last Verified: "
                                + DateTimeUtil.getDisplayDate(mPatVitals.weightDate)));
            }

            if (TextUtils.isTextValid(getHeightVal())) {
                mPatHeightTv.setVisibility(View.VISIBLE);

                mPatHeightTv.setText(TextUtils.getDifferentFontText(getAct().getResources().getString(R.string.height_colon),
                        ERXUtils.getFormatedVitals(getHeightVal(), getHeightSubVal(), getString(R.string.unit_feet), getString(R.string.unit_inch)) + " | Last Verified: "
                                + DateTimeUtil.getDisplayDate(mPatVitals.weightDate)));
            }
        } else
            goneView(R.id.tv_pat_weight, R.id.tv_pat_height);

        // The name joins title, first and last with spaces when any of them is present. Otherwise
        // it falls back to the single name field.
        if (providerData != null) {
            String providerName = NONE;
            if (TextUtils.isAnyValidValues(providerData.title, providerData.firstName, providerData.lastName)) {
                providerName = TextUtils.getSpacedString(providerData.title, providerData.firstName, providerData.lastName);
            } else {
                providerName = TextUtils.getValidText(providerData.name);
            }
            mProvNameTv.setText(providerName);

            TextUtils.setLabelText(mProvNpiTv, ERXUtils.NPI_COLON, providerData.npi);
            TextUtils.setLabelText(mProvDeaTv, ERXUtils.DEA_COLON, providerData.dea);

            TextUtils.getCommaSpacedString(providerData.street, providerData.city, providerData.state, providerData.zip);
        } else {
            // With no provider, the signed-in user's formatted name, NPI and DEA from prefs are
            // shown.
            mProvNameTv.setText(TextUtils.getValidText(DocToMeApplication.prefs.getUserFormatName()));
            TextUtils.setLabelText(mProvNpiTv, ERXUtils.NPI_COLON, DocToMeApplication.prefs.getUserNpi());
            TextUtils.setLabelText(mProvDeaTv, ERXUtils.DEA_COLON, DocToMeApplication.prefs.getUserDea());
        }

        // No else branch, so a null pharmacy leaves these views as the layout defines them.
        if (pharmacyData != null) {
            mPharmNameTv.setText(TextUtils.getValidText(pharmacyData.name));

            TextUtils.setItemLabelPhoneText(getAct(), mPharmPhoneTv, "Phone: ", pharmacyData.primaryPhone);

            TextUtils.setItemLabelPhoneText(getAct(), mPharmFaxTv, "Fax: ", pharmacyData.primaryFax);

            TextUtils.setItemLabelText(mPharmAddressTv, "Address: ", MedUtil.getPharmacyAddress(pharmacyData));

            TextUtils.setItemLabelText(mPharmTypeTv, "Type: ", pharmacyData.pharmacyTypes);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogFullSize();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns "detailed" or "self_reported" for a SelfReported source, depending on whether
     * isValidValues accepts drug and strength. Returns "pending" for a Prescription source. A null
     * item, a blank source or any other source gives NONE.
     */
    private String getPrescriptionType(ERXMedication item) {
        String itemType = NONE;

        if (item != null && TextUtils.isTextValid(item.source) && (item.source.equalsIgnoreCase("SelfReported"))) {
            if (TextUtils.isValidValues(item.drug, item.strength))
                itemType = "detailed";
            else
                itemType = "self_reported";
        } else if (item != null && TextUtils.isTextValid(item.source) && (item.source.equalsIgnoreCase("Prescription"))) {
            itemType = "pending";
        }
        return itemType;
    }

    /**
     * True for either the refill or the Rx-change direction. Used to force the direct-save button.
     */
    private boolean isFromRefillRxCh() {
        return ERXUtils.isFromRefill(mNavigationDirection) || ERXUtils.isFromRxChange(mNavigationDirection);
    }

    /**
     * Dismisses and cancels through getDialog, so it is only valid while the dialog exists.
     */
    private void cancelDialog() {
        getDialog().dismiss();
        getDialog().cancel();
    }

    /**
     * These vitals getters read mPatVitals without a check. They are only called inside
     * populateDetails' non-null branch.
     */
    private String getWeightVal() {
        return mPatVitals.weightVal;
    }

    private String getWeightSubVal() {
        return mPatVitals.weightSubVal;
    }

    private String getHeightVal() {
        return mPatVitals.heightVal;
    }

    private String getHeightSubVal() {
        return mPatVitals.heightSubVal;
    }

    /**
     * Shows the row, sets its click handler and writes the count in parentheses, so a list of 3
     * shows "(3)". The count and title views are looked up inside the given row.
     */
    private void updateInterView(View rootView, ArrayList<?> interactList, int layoutId, String title, View.OnClickListener clkListener) {
        showView(layoutId);
        LinearLayout ll = (LinearLayout) rootView.findViewById(layoutId);
        ll.setOnClickListener(clkListener);

        TextView interCountTv = (TextView) ll.findViewById(R.id.tv_allert_count);
        interCountTv.setText("(" + interactList.size() + ")");

        TextView interTitleTv = (TextView) rootView.findViewById(layoutId).findViewById(R.id.tv_allert_title);
        interTitleTv.setText(title);
    }

    /**
     * Fallback order: displayNameFormatted first, then drugSearchName when the button text is
     * "Update", otherwise drug. drugDesc is used last whenever the result is still blank. Example:
     * no display name, an "Update" button and an empty drugSearchName give drugDesc.
     */
    public String getMedicineParamValue(ERXMedication item) {
        String param = "";
        if (TextUtils.isTextValid(item.displayNameFormatted)) {
            param = TextUtils.getValidText(item.displayNameFormatted);
        } else if (TextUtils.areTwoStrEqIgnore(mSaveBtnText, "Update"))
            param = TextUtils.getValidText(item.drugSearchName);
        else
            param = TextUtils.getValidText(item.drug);

        if (!TextUtils.isTextValid(param))
            param = TextUtils.getValidText(item.drugDesc); // The last fallback

        return param;
    }

    /**
     * Acts only on a non-empty list, showing the icon and opening the restrictions popup on tap.
     * An empty list leaves the icon as it is.
     */
    private void setDrugResImgClkListener(ArrayList<String> data) {
        if (ListUtil.isValidList(data)) {
            mDrugResImg.setVisibility(View.VISIBLE);
            mDrugResImg.setOnClickListener(view -> {

                ERXUtils.getInstance().invokeDrugResPopup(getAct(), data);
            });
        }
    }

    /**
     * Puts the placeholder back into the refill field through the same helper used to set the
     * default.
     */
    private void setEmptyRefillStatus() {
        ERXUtils.setDefaultAutoTvText(mRootView, mRefillSatAutoTv, R.id.auto_refill_status, "-- None Requested --");
    }

    /**
     * The title is read only when the switch is on, a favourite is being added, or the
     * prescription is a favourite update. Otherwise an empty title is sent. The dialog is not
     * closed here.
     */
    private void performDone() {
        if (mDoneListener != null) {
            String favTitle = NONE;
            if ((mFavSwitch != null && mFavSwitch.isChecked()) || ERXUtils.isAddFavMed || mPrescData.isFavMedUpdate) { // Check favourite item.
                favTitle = TextUtils.getEditTextString(mFavTitleEt);
            }
            mDoneListener.onCaseDone(getRefillStatVal(), favTitle);
        }
    }

    /**
     * True when the flow is a favourite add or update, refill, Rx change, mapping, TCM, or a
     * scheduled drug while the prescribing-agent list is valid. In all of these the button saves
     * directly without offering approve options.
     */
    private boolean isNotValidFAction() {
        boolean isNotValid = false;
        if (ERXUtils.isAddFavMed || mPrescData.isFavMedUpdate || isFromRefillRxCh() || ERXUtils.isFromRefill(mNavigationDirection) || mPrescData.forMap || ERXUtils.isFromMapMedication(mNavigationDirection) || TCMUtil.isFromTCM(mNavigationDirection)
                || (MedicationFormList.getInstance().isValidPrscAgentList() && ERXUtils.isScheduledMed(mPrescData.schedule)))
        {
            isNotValid = true;
        }
        return isNotValid;
    }

    /**
     * Favourite creation is allowed only for a prescription that is neither already selected as a
     * favourite nor being updated as one.
     */
    private boolean canAddFav() {
        return (mPrescData != null && !mPrescData.isFavMedSelected && !mPrescData.isFavMedUpdate);
    }

    private void showPrimDiag(String dataVal) {
        mPrimDiagTv.setVisibility(View.VISIBLE);
        mPrimDiagTv.setText(TextUtils.getDifferentFontText("Primary Diagnosis: ", dataVal));
    }

    private void showSecDiag(String dataVal) {
        mSecDiagTv.setVisibility(View.VISIBLE);
        mSecDiagTv.setText(TextUtils.getDifferentFontText("Secondary Diagnosis: ", dataVal));
    }

    /**
     * Passes the bottom button bar's id to the base keyboard handler.
     */
    @Override
    public void showHideKeyboard(boolean isKeyboardShown) {
        handleKeyboard(isKeyboardShown, R.id.llBottomButtons);
    }


    /**
     * View fields, bound in initializeUI. The favourite switch and title field are bound after
     * populateDetails has run.
     */
    private TextView mPrescNameTv, mDirectionTv, mGhbTv, mNadeanTv, mPresPharmNoteTv,
            mPatHeightTv, mPatDobTv, mDateWrittenTv, mNotesTv, mScheduleTv, mSupplyTv, mDispenseTv,
            mRefillTv, mSubstitutionTv, mMRNTv, mPatNameTv, mPatPhoneTv, mPatWeightTv, mPatAddressTv,
            mProvNameTv, mProvNpiTv, mProvDeaTv, mPharmNameTv, mPharmAddressTv, mPharmPhoneTv, mPharmFaxTv,
            mPharmTypeTv, mPriorAuthTv, mPrimDiagTv, mSecDiagTv,mTvEffectiveDate;
    private ImageView mPharmErrorImgV, mDrugResImg;
    private Switch mFavSwitch;
    private EditText mFavTitleEt;


}
