/*
 * Shows one pending electronic prescription as read-only sections for the drug, patient, provider
 * and pharmacy, and lets the user approve and send it, approve and print it, or, in the cancel
 * flow, cancel it with a comment. newInstance packs the arguments, onCreate unpacks them and picks
 * the provider and pharmacy, and onViewCreated builds mAQuery so that initializeUI can bind every
 * view, fill the sections through populateDetails and wire the buttons. An approve click goes
 * through invokeInteractList, which either opens the interaction alerts list, starts the print
 * flow or sends through ERXService. sendApproveCallBack then reads the shared
 * SendPrescriptionModel and decides how far to pop the back stack.
 */
package fragments.eRx;

import activities.BaseActivity;
import activities.MainActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.Calendar.triage.TriageUtil;
import fragments.eRx.models.ERXMedDetailModel;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.ERXMedicationModel;
import fragments.eRx.models.ErxVitalsData;
import fragments.eRx.models.InteractionDirectModel;
import fragments.eRx.models.MedProvider;
import fragments.eRx.models.MedicationInteraction;
import fragments.eRx.models.PrescriptionPatient;
import fragments.eRx.models.PrescriptionPharmacy;
import fragments.eRx.models.SendPrescriptionModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.listeners.OnLoadSettingListener;

import java.util.ArrayList;

import models.MedicationFormList;
import models.Patient;

import org.evsarix.carecinch.R;

import pusher.PusherUtil;

import services.CallBack;
import services.ERXService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.InteractSourceEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Holds the prescription and the navigation state taken from its arguments, together with the
 * patient from AppData, and renders them once per view creation; nothing here reloads them after
 * onCreate.
 */
public class ERXMedicationDetailsFragment extends BaseFragment {

    /**
     * Argument bundle keys. onCreate reads all of them; newInstance writes KEY_MED_ID,
     * KEY_PRESCRIPTION and KEY_CANCEL, and stores the direction under the literal "direction_key".
     */
    private static final String KEY_INTERACTIONS = "interactions";

    private static final String KEY_MED_DESC = "medDecription";

    private static final String KEY_MED_ID = "medID";

    private static final String KEY_RCOPIA_ID = "medRcopiaId";

    private static final String KEY_CANCEL = "keyCancel";

    private static final String KEY_NOTIF_ID = "notifIdKey";

    private static final String KEY_PRESCRIPTION = "prescriptionKey";

    private static final String KEY_PHARMACY = "pharmacyKey";

    private static final String KEY_PROVIDER = "providerKey";

    private static final String KEY_PRESCRIPTION_PAT = "prescriptionPatientKey";

    /**
     * These start as NONE, so they still hold a value when isValidArgs fails. medicationId is the
     * argument id used only by the detail request; approve, print and cancel use
     * mPrescData.medicationId instead.
     */
    private String medicationId = NONE, mMedDesc = NONE, mMedRcopiaId = NONE;

    /**
     * Selects the cancel flow, which relabels both buttons, shows the comments field and changes
     * what each button does when clicked.
     */
    private boolean mIsCancelFlow;

    /**
     * mNavigationDirection records where the screen was opened from. It decides whether the title
     * carries the patient, whether the refill count is refreshed, and how far a successful send
     * pops back.
     */
    private String mNotifId, mNavigationDirection;

    private TextView mPresNameTv, mDirectionTv, mNotesTv, mSupplyTv, mPresPharmNotesTv, mDateWrittenTv,
            mSubstitutionTv, mDispenseTv, mRefillsTv, mScheduleTv,
            mEffectiveDateTv, mNadeanTv, mGhbTv, mPriorAuthTv, mPrimDiagTv, mSecDiagTv;

    private ImageView mPharmErrorImgV;

    private TextView mProvNameTv, mProvAddressTv, mProvPhoneTv, mProvFaxTv, mProvNpiTv, mProvDeaTv, mProvGenTv;

    private TextView mPatNameTv, mPatDOBTv, mPatAddressTv, mMRNTv, mPatPhoneTv, mPatHeightTv, mPatWeightTv;

    private TextView mPharmNameTv, mPharmPhoneTv, mPharmFaxTv, mPharmAddressTv, mPharmTypeTv;

    /**
     * Made visible at the start of populateDetails.
     */
    private LinearLayout rlParentView;

    private Button mLeftBtn, mRightBtn;

    private EditText mCommentEt;

    /**
     * Interaction list read from the arguments. When it is non-empty, the default return path
     * after a successful send pops one extra fragment.
     */
    private ArrayList<MedicationInteraction> mDataList;

    private ERXService erxService;

    /**
     * Refill status chosen in the spinner. It stays null until the user picks one, and then
     * getRefillStatVal sends NONE.
     */
    private MedicationFormList.KeyValData mRefillStatus;

    private MaterialSpinner mRefillSatSp;

    /**
     * mCancelListener is notified after a cancel completes, just before this screen pops.
     */
    private OnLoadSettingListener mCancelListener, mRemoveListener;

    // Model Variables
    private ERXMedication mPrescData; // for all data
    /**
     * Built from the patient's measurements in populateDetails. It stays null when the patient has
     * none, which hides both the height and weight rows.
     */
    private ErxVitalsData mPatVitals;
    /**
     * The prescription's provider, or its prescAgent when provider is null.
     */
    private MedProvider mProviderData;
    /**
     * Pharmacy resolved by MedUtil.getPharmacy from the prescription's pharmacy field.
     */
    private PrescriptionPharmacy mPharmacyData;
    private PrescriptionPatient mPrescPatData;

    /**
     * The prescription goes in through putSerializable and comes back out through getSerialize in
     * onCreate. intercMedId becomes medicationId.
     */
    public static ERXMedicationDetailsFragment newInstance(String navigationDirection, ERXMedication prescription, String intercMedId, boolean isCancelFlow) {
        ERXMedicationDetailsFragment fragment = new ERXMedicationDetailsFragment();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_MED_ID, intercMedId);
        bundle.putSerializable(KEY_PRESCRIPTION, prescription);
        bundle.putString("direction_key", navigationDirection);
        bundle.putBoolean(KEY_CANCEL, isCancelFlow);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        erxService = new ERXService(getAct());
        // The fields are read only when isValidArgs passes. Otherwise they keep their defaults and
        // mPrescData stays null.
        if (isValidArgs()) {
            medicationId = getArguments().getString(KEY_MED_ID);
            mMedDesc = getArgStr(KEY_MED_DESC);
            mMedRcopiaId = getArgStr(KEY_RCOPIA_ID);
            mIsCancelFlow = getArgBool(KEY_CANCEL);
            mNotifId = getArgStr(KEY_NOTIF_ID);
            mPrescData = (ERXMedication) getSerialize(KEY_PRESCRIPTION);
            mNavigationDirection = getArgStr("direction_key");
            mDataList = (ArrayList<MedicationInteraction>) getSerialize(KEY_INTERACTIONS);
        }
        // The provider and pharmacy are resolved only when a prescription exists. With none, both
        // stay null and populateDetails skips their sections.
        if (mPrescData != null) {
            if (mPrescData.provider != null)
                mProviderData = mPrescData.provider;
            else
                mProviderData = mPrescData.prescAgent;

            mPharmacyData = MedUtil.getPharmacy(mPrescData.pharmacy);
        }
        // The patient comes from shared app state, not from the arguments. Its pid is passed to
        // each request made from this screen.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. Views are looked up later, in
        // onViewCreated.
        View parentView = inflater.inflate(R.layout.fragment_erx_medication_detail, container, false);
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery must wrap the inflated view before initializeUI runs, because every view lookup
        // goes through it.
        mAQuery = new AQuery(getAct(), view);
        initializeUI();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds all views, labels the buttons for the flow, fills the sections, then wires the clicks
     * and the refill spinner. populateDetails needs every TextView and both buttons bound first,
     * since it sets their text and visibility.
     */
    private void initializeUI() {
        mRefillSatSp = SpinnerUtil.getCustomSpinner(getAct(), "Request Fill Status For", R.id.sp_refill_status, false, null);
        mCommentEt = Util.getFloatingLabelInput(mAQuery, "Comments", R.id.et_comments, 70, true);
        mPresNameTv = getTV(mAQuery, R.id.tvDisplayName);
        mDirectionTv = getTV(mAQuery, R.id.tv_direction);
        mDateWrittenTv = getTV(mAQuery, R.id.tvDateWritten);
        mSubstitutionTv = getTV(mAQuery, R.id.tvSubstitution);
        mScheduleTv = getTV(mAQuery, R.id.tvSchedule);
        mSupplyTv = getTV(mAQuery, R.id.tvSupply);
        mDispenseTv = getTV(mAQuery, R.id.tvDispense);
        mRefillsTv = getTV(mAQuery, R.id.tvRefills);
        mNotesTv = getTV(mAQuery, R.id.tvNotes);
        mPresPharmNotesTv = getTV(mAQuery, R.id.tvPresPharmacyNotes);

        mEffectiveDateTv = getTV(mAQuery, R.id.tv_effective_date);
        mNadeanTv = getTV(mAQuery, R.id.tv_nadean);
        mGhbTv = getTV(mAQuery, R.id.tv_ghb);
        mPriorAuthTv = getTV(mAQuery, R.id.tv_pa_num);
        mPrimDiagTv = getTV(mAQuery, R.id.tv_prim_diag);
        mSecDiagTv = getTV(mAQuery, R.id.tv_sec_diag);

        mPatNameTv = getTV(mAQuery, R.id.tvPatientName);
        mPatDOBTv = getTV(mAQuery, R.id.tvPatientDOB);
        mPatAddressTv = getTV(mAQuery, R.id.tvPatientAddress);
        mMRNTv = getTV(mAQuery, R.id.tvMRN);
        mPatPhoneTv = getTV(mAQuery, R.id.tvPatientPhone);
        mPatHeightTv = getTV(mAQuery, R.id.tv_pat_height);
        mPatWeightTv = getTV(mAQuery, R.id.tv_pat_weight);

        mProvNameTv = getTV(mAQuery, R.id.tvProviderName);
        mProvGenTv = getTV(mAQuery, R.id.tv_provider_gender);
        mProvAddressTv = getTV(mAQuery, R.id.tvProviderAddress);
        mProvPhoneTv = getTV(mAQuery, R.id.tvProviderPhone);
        mProvFaxTv = getTV(mAQuery, R.id.tv_prov_fax);
        mProvNpiTv = getTV(mAQuery, R.id.tv_prov_npi);
        mProvDeaTv = getTV(mAQuery, R.id.tv_prov_dea);

        mPharmNameTv = getTV(mAQuery, R.id.tvPharmacyName);
        mPharmAddressTv = getTV(mAQuery, R.id.tvPharmacyAddress);
        mPharmPhoneTv = getTV(mAQuery, R.id.tvPharmacyPhone);
        mPharmFaxTv = getTV(mAQuery, R.id.tvPharmacyFax);
        mPharmTypeTv = getTV(mAQuery, R.id.tv_pharm_type);
        mPharmErrorImgV = mAQuery.id(R.id.img_pharm_error).getImageView();

        rlParentView = (LinearLayout) mAQuery.id(R.id.rlParentView).getView();

        mLeftBtn = mAQuery.id(R.id.btnCancel).getButton();
        mRightBtn = mAQuery.id(R.id.btnSave).getButton();
        // Cancel flow: the left button goes back and the right one cancels. Otherwise the left
        // button approves and sends, and the right one approves and prints.
        mLeftBtn.setText(mIsCancelFlow ? "Back" : "Approve & Send");
        mRightBtn.setText(mIsCancelFlow ? "Cancel Prescription" : "Approve & Print");
        // The comments field is shown only in the cancel flow, where the right button refuses to
        // cancel without a comment.
        if (mIsCancelFlow)
            showView(mAQuery, R.id.et_comments);
        else
            goneView(mAQuery, R.id.et_comments);

        mLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        NavToolBar.getInstance().hideTopMenuButton();

        populateDetails(mSelectedPatient, mPrescData, mPharmacyData, mProviderData);

        // Free-text medications cannot be approved and sent, so the left button is disabled. When
        // areTwoStringEqualIgnoreCase matches the schedule against "scheduled" and "unknown", the
        // model's approve-and-send message is shown. The info icon opens the free-text
        // explanation.
        if (mPrescData.isFreeTextMed) {
            if (TextUtils.areTwoStringEqualIgnoreCase(mPrescData.schedule, "scheduled", "unknown"))
                ((AQuery) mAQuery.id(R.id.tv_approve_error).visible()).text(ERXMedicationModel.getInstance().getAppNSendMsg());
            mLeftBtn.setEnabled(false);
            ((AQuery) mAQuery.id(R.id.img_free_text_med).visible()).clicked(view -> {
                ERXUtils.showFreeTextErrorMsg(getAct());
            });
        }

        // In the cancel flow the left button only pops back; otherwise it starts the
        // "approveAndSend" route.
        mLeftBtn.setOnClickListener(view -> {
            if (mIsCancelFlow)
                popupBack();
            else
                invokeInteractList("approveAndSend");
        });
        // In the cancel flow, a valid comment calls removeMedication with "approved", "cancel" and
        // the comment text. Its completion runs the cancel listener if one is set, then pops. With
        // no comment, only a toast appears.
        mRightBtn.setOnClickListener(view -> {
            if (mIsCancelFlow) {
                if (TextUtils.isTextValid(TextUtils.getEditTextString(mCommentEt))) {
                    ERXUtils.getInstance().removeMedication(getAct(), mPrescData.medicationId, mSelectedPatient.pid,
                            "approved", "cancel", NONE, TextUtils.getEditTextValue(mCommentEt), NONE, NONE, true, () -> {
                                if (mCancelListener != null)
                                    mCancelListener.onLoadSuccess();
                                popupBack();
                            });
                } else
                    showToast("Please provide comments.");
            } else {
                // Outside the cancel flow the right button starts the "approveAndPrint" route.
                invokeInteractList("approveAndPrint");
            }
        });
        // The refill spinner gets data only when the shared form list holds a valid refill status
        // list. Otherwise it stays empty and mRefillStatus stays null.
        if (MedicationFormList.getInstance().isValidRefillStatList()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mRefillSatSp, SpinnerUtil.getSpinnerData(MedicationFormList.getInstance().response.data.medication.refillStatusList), spinnerItem -> mRefillStatus = (MedicationFormList.KeyValData) spinnerItem.dataItem);
        }
    }

    /**
     * Routes an approve action by its name in input. If the prescription has any medication or
     * allergy interactions, the user must see the interaction alerts list, which needs the
     * interaction view permission; without it only a toast is shown. With no interactions,
     * "approveAndPrint" opens the print flow and any other name sends directly. For example,
     * "approveAndSend" with both interaction lists empty reaches the send branch.
     */
    private void invokeInteractList(String input) {
        if (ListUtil.isValidList(mPrescData.medInteractions) || ListUtil.isValidList(mPrescData.allergyInteractions)) {
            if (GlobalACLModel.getInstance().isInteractionView()) {
                // The action name, mMedDesc and mMedRcopiaId are packed into the model handed to
                // the alerts screen, together with both interaction lists and the prescription's
                // medicationId.
                InteractionDirectModel instance = InteractionDirectModel.getInstance(mPrescData.medInteractions, mPrescData.allergyInteractions, null, "drug key", NONE, mPrescData.medicationId, input, mMedDesc, mMedRcopiaId);
                // Tags the model with the ERX source before the alerts screen replaces this
                // fragment.
                instance.setSourceEnum(InteractSourceEnum.ERX);
                BaseActivity.replaceFragmentByTag(getAct(), InteractionAlertsListFragment.newInstance(mNavigationDirection, instance));
            } else
                showToast("You don't have permissions to override interactions");
        } else if (input.equalsIgnoreCase("approveAndPrint")) {
            MedUtil.openMedForPrint("approveAndPrint", getAct(), mSelectedPatient.pid, mPrescData.medicationId);
        } else {
            // Clears the cached detail model and sets the shared isPerformedApprove flag before
            // sending. The result arrives in sendApproveCallBack, which CallBack names by string.
            ERXMedDetailModel.getInstance().onClearData();
            ERXUtils.isPerformedApprove = true;
            erxService.sendAndApproveMedication(mSelectedPatient.pid, mPrescData.medicationId, mNotifId, getRefillStatVal(), mMedDesc, mMedRcopiaId, new CallBack(this, "sendApproveCallBack"), true);
        }
    }

    /**
     * Returns the picked refill status value, or NONE when nothing has been picked.
     */
    private String getRefillStatVal() {
        return mRefillStatus != null ? mRefillStatus.val : NONE;
    }

    /**
     * Stores the response in the SendPrescriptionModel singleton and branches on its code. On a
     * valid code it shows any server message, refreshes the refill count for refill directions,
     * then handles the error or sign-up case and pops back. Error code 3 opens the agreement
     * popup, and any other code shows the server message in an HTML dialog.
     */
    public void sendApproveCallBack(Object caller, Object object) {
        SendPrescriptionModel.getInstance().setList((SendPrescriptionModel) object);

        if (ServiceUtil.isValidCode(SendPrescriptionModel.getInstance().response.code)) {
            if (TextUtils.isTextValid(SendPrescriptionModel.getInstance().response.message)) {
                showLongToast(SendPrescriptionModel.getInstance().response.message);
            }
            if (ERXUtils.isFromRefill(mNavigationDirection)) {
                PusherUtil.performRefillCountService(getAct());
            }
            // An error message takes priority over the sign-up url. After the message is shown,
            // the navigation below still runs.
            if (TextUtils.isTextValid(SendPrescriptionModel.getInstance().getErrorMsg())) {
                showLongToast(SendPrescriptionModel.getInstance().getErrorMsg());
            } else if (SendPrescriptionModel.getInstance().isValidMeta() && TextUtils.isTextValid(SendPrescriptionModel.getInstance().response.meta.epcsSignupUrl)) {
                // Opens the controlled substance sign-up flow with the returned url. The return
                // skips every pop below, so this screen stays on the stack.
                MedUtil.invokeControlSubstance(getAct(), mNavigationDirection, SendPrescriptionModel.getInstance().response.meta.epcsSignupUrl);
                return;
            }
            // From a provider note, this pops until past the import-med fragment; from the patient
            // pager, until past the pager. Otherwise it pops this screen, plus one more when
            // mDataList is non-empty.
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                Util.popupUntilPassingFragment(getAct(), Constants.TAG.FRAGMENT_IMPORT_MED);
            } else if (PatientUtil.isDirectionPatientPager(mNavigationDirection)) {
                Util.popupUntilPassingFragment(getAct(), Constants.TAG.FRAGMENT_PATIENT_PAGER);
            } else {
                popupBack();
                if (ListUtil.isValidList(mDataList))
                    popupBack();
            }

        } else if (ServiceUtil.isErrorCode3(SendPrescriptionModel.getInstance().response.code)) {
            ERXUtils.getInstance().invokeAgreementPopup(getAct(), "");
        } else {
            // The dialog is attached to MainActivity.sMainInstance rather than to getAct().
            DialogUtil.showHtmlInfoDialog(MainActivity.sMainInstance, "Error", SendPrescriptionModel.getInstance().response.message);
        }
    }

    /**
     * Requests detail for the argument medicationId and the selected patient's pid. isProgress is
     * passed straight to the service.
     */
    private void getERXMedicationDetailAPI(boolean isProgress) {
        erxService.getERXMedicationDetail(medicationId, mSelectedPatient.pid, new CallBack(this, "getMedicationDetailCallBack"), isProgress);
    }

    /**
     * Stores the response in the ERXMedDetailModel singleton, which isControlledSubstance later
     * reads.
     */
    public void getMedicationDetailCallBack(Object caller, Object object) {
        ERXMedDetailModel.getInstance().setList((ERXMedDetailModel) object);

        if (ServiceUtil.isValidCode(ERXMedDetailModel.getInstance().response.code)) {
            ERXMedDetailModel.Data erxData = ERXMedDetailModel.getInstance().response.data;
        }
    }

    /**
     * Fills the drug, patient, vitals, provider and pharmacy sections from its arguments. Each
     * section is skipped when its object is null, leaving those views as the layout set them.
     * Button visibility follows the ACL model; INVISIBLE keeps the button's space in the layout,
     * unlike GONE.
     */
    private void populateDetails(Patient patient, ERXMedication prescription, PrescriptionPharmacy prescPharmacy, MedProvider prescProvider) {
        rlParentView.setVisibility(View.VISIBLE);

        mLeftBtn.setVisibility(GlobalACLModel.getInstance().isErxPendingApprove() ? View.VISIBLE : View.INVISIBLE);
        mRightBtn.setVisibility(GlobalACLModel.getInstance().isErxPendingPrint() ? View.VISIBLE : View.INVISIBLE);

        if (prescription != null) {
            if (prescription.drug != null) {
                // The name is drawn by ERXUtils.setRxMedName from the drug, schedule and rxnorm
                // code, with black and red as the two colors it is given.
                ERXUtils.setRxMedName(mPresNameTv, prescription.drug, prescription.schedule, prescription.rxnormDrugcode, Color.BLACK, Color.RED);
            }

            // Schedule is shown with the medication name
            mScheduleTv.setVisibility(View.GONE);

            // Reformats the date from "yyyy-MM-dd HH:mm:ss" to "MM/dd/yyyy" before labeling it.
            if (TextUtils.isValidValues(prescription.dateWritten)) {
                String dateWri = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", prescription.dateWritten);
                mDateWrittenTv.setText(TextUtils.getDifferentFontText("Date Written: ", dateWri));
            }

            // noSubstitutions is a string converted by getBoolFromStr; true shows "Not Allowed"
            // and anything else shows "Allowed".
            TextUtils.setLabelText(mSubstitutionTv, "Substitution: ", TextUtils.getBoolFromStr(prescription.noSubstitutions) ? "Not Allowed" : "Allowed");
            mDirectionTv.setVisibility(View.GONE);
            if (TextUtils.isTextValid(prescription.instructions))
                mDirectionTv.setText(TextUtils.getDifferentFontText("Direction: ", prescription.instructions));
            // The Sig row shows whenever note is non-null, even if it is empty. additionalSig goes
            // through getValidText and is appended after a space.
            if (prescription.note != null) {
                mNotesTv.setVisibility(View.VISIBLE);
                mNotesTv.setText(TextUtils.getDifferentFontText("Sig: ", prescription.note + " " + TextUtils.getValidText(prescription.additionalSig)));
            } else
                mNotesTv.setVisibility(View.GONE);
            // daysSupply "30" shows as "Supply: 30 Days".
            if (TextUtils.isTextValid(prescription.daysSupply)) {
                mSupplyTv.setVisibility(View.VISIBLE);
                mSupplyTv.setText(TextUtils.getDifferentFontText("Supply: ", prescription.daysSupply + " Days"));
            } else
                mSupplyTv.setVisibility(View.GONE);

            // The row shows only when getFloatValue gives more than zero. For example, dispense
            // "2.5" shows "Dispense: 2.5 " followed by the units through getFormatTextNA, while
            // "0" hides the row.
            if (Util.getFloatValue(prescription.dispense) > 0) {
                mDispenseTv.setVisibility(View.VISIBLE);
                mDispenseTv.setText(TextUtils.getDifferentFontText("Dispense: ", prescription.dispense + " " + TextUtils.getFormatTextNA(prescription.dispenseUnits)));
            } else
                mDispenseTv.setVisibility(View.GONE);

            if (prescription.pharmacyNotes != null && !prescription.pharmacyNotes.isEmpty()) {
                mPresPharmNotesTv.setVisibility(View.VISIBLE);
                mPresPharmNotesTv.setText(TextUtils.getDifferentFontText("Pharmacy Notes: ", prescription.pharmacyNotes));
            } else
                mPresPharmNotesTv.setVisibility(View.GONE);

            // Any non-null refills value is shown as text by concatenating it with NONE.
            if (prescription.refills != null) {
                mRefillsTv.setVisibility(View.VISIBLE);
                mRefillsTv.setText(TextUtils.getDifferentFontText("Refills: ", prescription.refills + NONE));
            } else
                mRefillsTv.setVisibility(View.GONE);

            // (1) Not showing effective date for scheduled meds
            // (2) Don't Show if Effective date not available
            goneViews(mEffectiveDateTv);
            if (TextUtils.isValidValues(prescription.effectiveDate) && !TextUtils.areTwoStringEqualIgnoreCase(prescription.schedule, TriageUtil.Titles.SCHEDULED, "Unknown")) {
                showViews(mEffectiveDateTv);
                mEffectiveDateTv.setText(TextUtils.getDifferentFontText("Effective Date" + Constants.COLON_SPACE, DateTimeUtil.getDisplayDateF(prescription.effectiveDate)));
            }

            // NADEAN, GHB, prior authorization and both diagnoses follow one pattern: the row
            // shows with its label when the text is valid, and is set GONE otherwise.
            if (TextUtils.isTextValid(prescription.nadean)) {
                mNadeanTv.setVisibility(View.VISIBLE);
                mNadeanTv.setText(TextUtils.getDifferentFontText("NADEAN: ", prescription.nadean));
            } else
                mNadeanTv.setVisibility(View.GONE);

            if (TextUtils.isTextValid(prescription.ghb)) {
                mGhbTv.setVisibility(View.VISIBLE);
                mGhbTv.setText(TextUtils.getDifferentFontText("GHB: ", prescription.ghb));
            } else
                mGhbTv.setVisibility(View.GONE);

            if (TextUtils.isTextValid(prescription.priorAuthNum)) {
                mPriorAuthTv.setVisibility(View.VISIBLE);
                mPriorAuthTv.setText(TextUtils.getDifferentFontText("Prior Authorization: ", prescription.priorAuthNum));
            } else
                mPriorAuthTv.setVisibility(View.GONE);

            if (TextUtils.isTextValid(prescription.primDiagnosis)) {
                mPrimDiagTv.setVisibility(View.VISIBLE);
                mPrimDiagTv.setText(TextUtils.getDifferentFontText("Primary Diagnosis: ", prescription.primDiagnosis));
            } else
                mPrimDiagTv.setVisibility(View.GONE);

            if (TextUtils.isTextValid(prescription.secDiagnosis)) {
                mSecDiagTv.setVisibility(View.VISIBLE);
                mSecDiagTv.setText(TextUtils.getDifferentFontText("Secondary Diagnosis: ", prescription.secDiagnosis));
            } else
                mSecDiagTv.setVisibility(View.GONE);

            // When a sig length message exists, the error icon shows and opens that message
            // through invokePrescErrorInfo.
            if (TextUtils.isTextValid(prescription.sigCharLimitMsg)) {
                mPharmErrorImgV.setVisibility(View.VISIBLE);
                mPharmErrorImgV.setOnClickListener(view -> {
                    ERXUtils.getInstance().invokePrescErrorInfo(getAct(), prescription.sigCharLimitMsg);
                });
            } else
                mPharmErrorImgV.setVisibility(View.GONE);
        }

        if (patient != null) {
            if (patient.measurements != null) {
                // Copies weight and height from the measurements. A missing measurement leaves its
                // fields unset, so its row is skipped below.
                mPatVitals = new ErxVitalsData();
                if (patient.measurements.weight != null) {
                    mPatVitals.weightVal = patient.measurements.weight.value;
                    mPatVitals.weightSubVal = patient.measurements.weight.subValue;
                    mPatVitals.weightDate = patient.measurements.weight.dateTime;
                }
                if (patient.measurements.height != null) {
                    mPatVitals.heightVal = patient.measurements.height.value;
                    mPatVitals.heightSubVal = patient.measurements.height.subValue;
                    mPatVitals.heightDate = patient.measurements.height.dateTime;
                }
            }
            String patName = patient.getPatientFullName();
            mPatNameTv.setText(patName);
            // Builds the DOB line from gender, the reformatted DOB and age. For example, gender
            // "F", DOB shown as D and age "45y" give "F, D,  (45 Y)".
            String gender = NONE, dob = NONE, age = NONE;
            if (patient.gender != null)
                gender = patient.gender;
            if (patient.dob != null)
                dob = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", patient.dob);
            if (patient.age != null)
                age = patient.age;
            // Gender is prefixed first, so the age check below sees a non-empty string whenever
            // gender exists, even without a DOB.
            if (!gender.isEmpty())
                dob = gender + ", " + dob;
            if (!dob.isEmpty()) {
                if (TextUtils.isTextValid(age)) {
                    // An age containing "y" has each "y" replaced by " Y", so "45y" becomes "45
                    // Y". An age without "y", such as "45", gets " Y" appended.
                    if (age.contains("y"))
                        dob += ",  (" + age.replace("y", " Y") + ")";
                    else
                        dob += ",  (" + age + " Y)";
                }
            }
            mPatDOBTv.setText(dob);
            mMRNTv.setVisibility(View.GONE);
            if (patient.mrn != null) {
                mMRNTv.setText(TextUtils.getDifferentFontText("MRN: ", patient.mrn));
            }
            // Phone fallback order: the formatted main phone, then phoneHome, phoneCell and
            // phoneContact. The first valid one wins, and only the main phone is formatted.
            String phone = NONE;
            if (patient.phone != null && !patient.phone.isEmpty())
                phone = ERXUtils.getFormattedPhoneNumber(getAct(), patient.phone);
            if (!TextUtils.isTextValid(phone) && TextUtils.isTextValid(patient.phoneHome))
                phone = patient.phoneHome;
            if (!TextUtils.isTextValid(phone) && TextUtils.isTextValid(patient.phoneCell))
                phone = patient.phoneCell;
            if (!TextUtils.isTextValid(phone) && TextUtils.isTextValid(patient.phoneContact)) {
                phone = patient.phoneContact;
            }
            TextUtils.setLabelText(mPatPhoneTv, "Phone: ", phone);
            String address = NONE;
            if (patient.address != null && !patient.address.isEmpty())
                address = patient.address;
            mPatAddressTv.setText(TextUtils.getDifferentFontText("Address: ", address));

        }

        // Each vitals row joins the value formatted by getFormatedVitals, using lbs and ounces or
        // feet and inch units, with " | Last Verified: " and the display date of that measurement.
        if (mPatVitals != null) {
            if (TextUtils.isTextValid(getWeightVal())) {
                mPatWeightTv.setVisibility(View.VISIBLE);
                mPatWeightTv.setText(TextUtils.getDifferentFontText(getAct().getResources().getString(R.string.weight_colon), ERXUtils.getFormatedVitals(getWeightVal(),
                        getWeightSubVal(), getString(R.string.unit_lbs), getString(R.string.unit_ounces)) + " | Last Verified: " + DateTimeUtil.getDisplayDate(mPatVitals.weightDate)));
            }

            if (TextUtils.isTextValid(getHeightVal())) {
                mPatHeightTv.setVisibility(View.VISIBLE);
                mPatHeightTv.setText(TextUtils.getDifferentFontText(getAct().getResources().getString(R.string.height_colon), ERXUtils.getFormatedVitals(getHeightVal(),
                        getHeightSubVal(), getString(R.string.unit_feet), getString(R.string.unit_inch)) + " | Last Verified: " + DateTimeUtil.getDisplayDate(mPatVitals.heightDate)));
            }

        } else {
            mPatWeightTv.setVisibility(View.GONE);
            mPatHeightTv.setVisibility(View.GONE);
        }

        // The address joins street, city, state and zip with ", " and skips empty parts. With all
        // four present as S, C, T and Z, it reads "S, C, T, Z".
        if (prescProvider != null) {
            mProvNameTv.setText(prescProvider.name);

            String address = NONE;
            if (prescProvider.street != null && !prescProvider.street.isEmpty())
                address = prescProvider.street;
            if (prescProvider.city != null && !prescProvider.city.isEmpty())
                address += ", " + prescProvider.city;
            if (prescProvider.state != null && !prescProvider.state.isEmpty())
                address += ", " + prescProvider.state;
            if (prescProvider.zip != null && !prescProvider.zip.isEmpty())
                address += ", " + prescProvider.zip;

            mProvAddressTv.setText(TextUtils.getDifferentFontText("Address: ", address));
            // Phone labeling and formatting are left to setItemLabelPhoneText, the same helper the
            // pharmacy phone and fax use.
            TextUtils.setItemLabelPhoneText(getAct(), mProvPhoneTv, "Phone: ", prescProvider.phone);
            // NPI and DEA rows are set GONE when their text is not valid.
            if (TextUtils.isTextValid(prescProvider.npi)) {
                mProvNpiTv.setVisibility(View.VISIBLE);
                mProvNpiTv.setText(TextUtils.getDifferentFontText(ERXUtils.NPI_COLON, prescProvider.npi));
            } else {
                mProvNpiTv.setVisibility(View.GONE);
            }
            if (TextUtils.isTextValid(prescProvider.dea)) {
                mProvDeaTv.setVisibility(View.VISIBLE);
                mProvDeaTv.setText(TextUtils.getDifferentFontText(ERXUtils.DEA_COLON, prescProvider.dea));
            } else {
                mProvDeaTv.setVisibility(View.GONE);
            }
        }

        // The name and type pass through getValidText, and the address is built by
        // MedUtil.getPharmacyAddress.
        if (prescPharmacy != null) {
            mPharmNameTv.setText(TextUtils.getValidText(prescPharmacy.name));
            TextUtils.setItemLabelPhoneText(getAct(), mPharmPhoneTv, "Phone: ", prescPharmacy.primaryPhone);
            TextUtils.setItemLabelPhoneText(getAct(), mPharmFaxTv, "Fax: ", prescPharmacy.primaryFax);
            mPharmAddressTv.setText(TextUtils.getDifferentFontText("Address: ", MedUtil.getPharmacyAddress(prescPharmacy)));
            mPharmTypeTv.setText(TextUtils.getDifferentFontText("Type: ", TextUtils.getValidText(prescPharmacy.pharmacyTypes)));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The title omits the patient when the screen was opened from a refill or Rx change
        // direction.
        setActionBarTitle("Medication Detail", isFromRefillRxCh() ? null : mSelectedPatient, false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A "SelfReported" source gives "detailed" when drug and strength pass isValidValues, and
     * "self_reported" otherwise. A "Prescription" source gives "pending". Sources match
     * case-insensitively, and any other source or a null prescription gives NONE.
     */
    private String getPrescriptionType(ERXMedDetailModel.Prescription prescription) {
        String type = NONE;

        if (prescription != null && TextUtils.isTextValid(prescription.source) && prescription.source.equalsIgnoreCase("SelfReported")) {
            type = TextUtils.isValidValues(prescription.drug, prescription.strength) ? "detailed" : "self_reported";
        } else if (prescription != null && TextUtils.isTextValid(prescription.source) && prescription.source.equalsIgnoreCase("Prescription")) {
            type = "pending";
        }

        return type;
    }

    /**
     * True only when the cached detail model holds a valid prescription whose schedule
     * isStringZero does not treat as zero.
     */
    private boolean isControlledSubstance() {
        if (ERXMedDetailModel.getInstance().isValidPrescription())
            if (!TextUtils.isStringZero(ERXMedDetailModel.getInstance().response.data.prescription.schedule))
                return true;
            else
                return false;
        return false;
    }

    /**
     * Must be set before a cancel completes for the cancel callback in initializeUI to reach it.
     */
    public void setMedCancelListener(OnLoadSettingListener onLoadSettingListener) {
        this.mCancelListener = onLoadSettingListener;
    }

    /**
     * True for both refill and Rx change directions. onStart uses it to drop the patient from the
     * title.
     */
    private boolean isFromRefillRxCh() {
        return ERXUtils.isFromRefill(mNavigationDirection) || ERXUtils.isFromRxChange(mNavigationDirection);
    }

    /**
     * These getters read mPatVitals directly, and populateDetails calls them only after checking
     * that it is non-null.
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

    public void setRemoveListener(OnLoadSettingListener onLoadSettingListener) {
        this.mRemoveListener = onLoadSettingListener;
    }
}
