package fragments.ESuperBill;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import fragments.AWV.wizard.fragments.AWVSummaryFragment;
import fragments.BaseFragment;
import fragments.Dental.adapters.DentalProcedureAdapter;
import fragments.ESuperBill.adapter.CptRecyclerAdapter;
import fragments.ESuperBill.model.BillCharge;
import fragments.ESuperBill.model.Copay;
import fragments.ESuperBill.model.ESuperBillDataModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.ESuperBill.services.ESuperBillService;
import fragments.SocketIO.Utils.SocketUtil;
import fragments.encounter.EncounterBillUtil;
import fragments.encounter.EncounterUtil;
import java.util.ArrayList;

import listener.inputField.InputTextWatcher;
import models.Labs.ICDDataModel;
import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FragmentUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.spinnerUtil.MaterialSpinner;

public class AddESuperBillFragment extends BaseFragment {

    public static final String DIRECTION_KEY = "DIRECTION_KEY";    // navigation key for screen.
    public static final String READONLY_KEY = "readonlyKey";
    public static final String EDITABLE_KEY = "editedPrefKey";
    public static final String BILL_PREF_KEY = "BillPRefKey";
    private static final String SMC_ENM_ERROR_CODE = "-20";
    private static final String SPECIALITY = "Specialty";
    public static final String DENTAL = "dental";
    public static final String APPOINT_DATE = "Appointment Date";
    public static final String SELF_PAY = "SelfPay";
    public static final String COPAY = "Copay";
    public static final String PA = "PA";
    public static final String SELECT_APPOINTMENT = "Select Appointment";
    public static final String DOS_DATE = "dos_date";
    public static final String DOS_DATE_END = "dos_date_end";
    public static final String TWO = "2";
    public static final String ENCOUNTER_DATE = "Encounter Date";
    public static final String SELECT_ENCOUNTER = "Select Encounter";
    public static final String ADVANCE = "Advance";
    private AutoCompleteTextView mProviderAutoComp, mVisitReasonAutoComp, mEMCodeAutoComp;
    private MaterialSpinner mResponsibleSp, mCopayTypeSp, mInsTypeSp, mEncounterSpinner;
    private EditText mEncDateTime, mCommentsET, mLocationEt, mCopayAmountET, mAppointmentEt,
            mAdvanceAmountEt;
    private RecyclerView mDiagnosisListView, mProcedureRecycler, mEMCodeGridView, rvInsurance;
    private AutoCompleteTextView mRefAutoComp, mRendAutoComp, mEncTypeAutoComp;
    private CheckBox mPaidCheckBox;
    private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider mReferringLayout;
    private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider mRenderingLayout;
    private Dialog mDxPointerDialog;
    private IcdCodeAdapter mICDCodeAdapter;
    private CptRecyclerAdapter mCptAdapter;
    private EMCodeAdapter mEMCodeAdapter;
    private DentalProcedureAdapter mDentalProcAdapter;
    private String mSelectedDate = NONE, mSelectedInsType = NONE, mProviderName;
    private EditText mEtPlacementDate, mEtMissingToothNum, mEtExtractedToothNum, mEtToothStatus, mEtToothExtracted;
    private ESuperBillSettingModel.UnBilledEncounter mSelectedEncounter;
    private ESuperBillService mEBillService;
    private MaterialSpinner mSpSpeciality, mSpTotalMonths, mSpRemainingMonths;

    private ArrayList<String> mInsTypes;
    private InputTextWatcher mCopayAmountWatcher;
    private AQuery mAQuery;
    private BillCharge mIsBillCharge;
    private boolean mIsBillEditable, mIsBillReadOnly, mIsFsCallForProNote = false, mIsBottomHide = false,
            mBillStatus;
    private String mNavigationDirection = NONE, mShareOption = NONE;
    private final String SHARE_VIA_EMAIL = "Email";
    private final String SHARE_DIALOG_TITLE = "Share eSuperBill";
    private String mCopayValue = NONE, mCopayAmountValue = NONE, mCopAmount = NONE, mAdvAmount = NONE;
    private boolean mIsAssistantSurgeon = false, mOrthoTreatment = false, isLoadDefault = true,
            mCreateAnyway = false;
    private DialogCodesListAdapter mDialogCodesListAdapter = null;

    // picks the service date and time; future date times are rejected
    private final View.OnClickListener mServiceDateTimeClickListener = view -> {
        if (isValidAct()) {
            DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), mEncDateTime, false, true);
            // The listener is registered before the date picker opens, so it is in place when the
            // time is set.
            DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
                String dateTime = TextUtils.getFieldText(mEncDateTime);
                if (!DateTimeUtil.isPastEqualDateTime("yyyy-MM-dd HH:mm", dateTime)) {
                    showToast("Cannot select future time");
                    // A future time reopens the time picker. The field is tagged with the date
                    // part of "yyyy-MM-dd HH:mm", the text before the space.
                    DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), mEncDateTime, false, true);
                    mEncDateTime.setTag(dateTime.split(" ")[0]);
                } else {
                    // Only an accepted date and time reaches the shared model and triggers
                    // callGetFS.
                    getAddInstance().serviceDate = dateTime;
                    setEncDate(DateTimeUtil.getValidDateFormat(getAddInstance().serviceDate));
                    callGetFS(NONE);
                }
            });
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEncDateTime, false, true);
        }
    };

    private final View.OnClickListener tvSelectAdvanceListener = view -> {
        // Typed copay and advance text is saved into the model first so the dialog starts from
        // current values.
        saveDataIntoModel();
        showAdvancedAndCopayDialog("advance", getAddInstance().advance);
    };

    public static AddESuperBillFragment newInstance(BillCharge model, boolean isEdit, boolean isBillReadOnly, String direction) {
        AddESuperBillFragment fragment = new AddESuperBillFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BILL_PREF_KEY, model);
        bundle.putBoolean(EDITABLE_KEY, isEdit);
        bundle.putBoolean(READONLY_KEY, isBillReadOnly);
        bundle.putString(DIRECTION_KEY, direction);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (isValidAct()) {
            mEBillService = new ESuperBillService(getAct());
        }

        mProviderName = DocToMeApplication.prefs.getUserName();
        if (isValidArgs()) {
            mIsBillCharge = (BillCharge) getSerialize(BILL_PREF_KEY);
            mIsBillEditable = getArgBool(EDITABLE_KEY);
            mIsBillReadOnly = getArgBool(READONLY_KEY);
            mNavigationDirection = getArgStr(DIRECTION_KEY);

            Logger.log("alex navigation  +direction_provider_note  " + mNavigationDirection);
        }

        if (isValidBill()) {
            if (ListUtil.isValidList(mIsBillCharge.icdCodesList)) {
                // Null entries are skipped, and a code already selected is not added twice,
                // including when the fragment is created again over the same shared model.
                for (ICDDataModel model : mIsBillCharge.icdCodesList) {
                    if (model != null) {
                        if (getAddInstance().codeNotExist(model.code))
                            getAddInstance().icdCodesSelectionList.add(model);
                    }
                }
            }

            if (ESuperBillUtil.isBillSigned(mIsBillCharge.status) && !ProviderUtil.isUserProvider()) {
                mIsBillCharge.status = "signed"; // signed bills are read only for staff users
                mIsBillReadOnly = true;
            }
            if (ListUtil.isValidArrayList(mIsBillCharge.chargeInsurances)) {
                getAddInstance().selectedInsuranceList.addAll(mIsBillCharge.chargeInsurances);
            }
            // to load encounter type form bill
            if (!getAddInstance().isValidEncType()) {
                // The type is taken from the bill only when the model has none, so a type already
                // chosen survives recreation.
                setEncTypeFromBill();
            }
            if (mIsBillCharge.isDental()) {
                if (mIsBillCharge.isValidToothMissingExt()) {
                    // Missing and extracted tooth values are copied together, only when both pass
                    // isValidValues.
                    if (TextUtils.isValidValues(mIsBillCharge.toothStatusMissingExt.M, mIsBillCharge.toothStatusMissingExt.E)) {
                        getAddInstance().missingTooth = mIsBillCharge.toothStatusMissingExt.M;
                        getAddInstance().extTooth = mIsBillCharge.toothStatusMissingExt.E;
                    }
                }

                if (TextUtils.isValidValues(mIsBillCharge.renderingProviderId, mIsBillCharge.renderingProvider)) {
                    // initRenderingPro runs before the setters below use renderingProvider.
                    initRenderingPro();
                    getAddInstance().renderingProvider.setProviderId(mIsBillCharge.renderingProviderId);
                    getAddInstance().renderingProvider.setProviderName(mIsBillCharge.renderingProvider);

                    // Speciality and its id are copied only when the speciality text is valid.
                    if (TextUtils.isTextValid(mIsBillCharge.renderingProviderSpeciality)) {
                        getAddInstance().renderingProvider.setProviderSpecialty(mIsBillCharge.renderingProviderSpeciality);
                        getAddInstance().renderingProvider.setProviderSpecialtyId(mIsBillCharge.renderingProviderSpecialityId);
                    }
                }

                getAddInstance().orthoTreatment = mIsBillCharge.isOrthodontic;
                getAddInstance().isAssistantSurgeon = mIsBillCharge.renderingAsstSurgeon;
                getAddInstance().placementDate = mIsBillCharge.orthoDate;
                getAddInstance().treatmentTotalMonths = mIsBillCharge.orthoTotalMonths;
                getAddInstance().treatmentRemainingMonths = mIsBillCharge.orthoRemainingMonths;

                if (mIsBillCharge.appointment != null) {
                    // The model stores the clone, not the bill's own appointment object.
                    getAddInstance().linkedAppointment = mIsBillCharge.appointment.clone();
                }
            }

            // Comments come from the bill only once. Later recreations keep what the user typed.
            if (!getAddInstance().isAddComment) {
                getAddInstance().isAddComment = true;
                getAddInstance().comments = mIsBillCharge.comments;
            }
            // CPT codes and procedures are loaded from the bill only when the screen was not
            // opened from an appointment.
            if (!isFromAppointment()) {
                getAddInstance().initCptCodes();
                updateProcedureData(mIsBillCharge.procedureList, false);
            }
        }

        // A new bill starts with the user's last E&M category, if one is valid.
        if (TextUtils.isValidDir(mNavigationDirection, "add_new_bill")) {
            if (ESuperBillSettingModel.getInstance().isValidLastEnmCodeId()) {

                getAddInstance().emCategory = ESuperBillSettingModel.getInstance().getLastUserEnmCodeCategoryObject();
            }
        }

        //load billing settings if the provider list or the tooth number list is missing
        if ((isValidAct() && !ESuperBillSettingModel.getInstance().isValidProviders()) ||
                (isFromAppointment() && !ESuperBillSettingModel.getInstance().isValidToothNumList())) {
            // The callback is posted to mUiHandler so the view population below runs on the UI
            // thread after the settings load.
            EncounterBillUtil.getInstance().loadBillingSetting(getAct(), getPatPid(), true, null,
                    true, () -> mUiHandler.post(() -> {
                        if (getAddInstance().isValidEncType()) {
                            // The encounter type is looked up again by slug in the freshly loaded
                            // settings before the views are populated from it.
                            getAddInstance().encType = ESuperBillSettingModel.getInstance().getSlugBaseType(getAddInstance().encType.slug);
                        }

                        populateFacilitySpinner();
                        populateSavedData();
                        makeBillReadOnly();
                        populateEMCodesForAC();
                        handleDentalCaseViews();
                    }));
        }
    }

    /**
     * The bill's own encounterType wins over formEncounter's. If neither is valid, encType is left
     * unchanged.
     */
    private void setEncTypeFromBill() {
        if (isTextValid(mIsBillCharge.encounterType)) {
            getAddInstance().encType = ESuperBillSettingModel.getInstance().getSlugBaseType(mIsBillCharge.encounterType);
        } else if (mIsBillCharge.formEncounter != null
                && isTextValid(mIsBillCharge.formEncounter.encounterType)) {
            getAddInstance().encType = ESuperBillSettingModel.getInstance().getSlugBaseType(mIsBillCharge.formEncounter.encounterType);
        }
    }

    /**
     * Every read and write goes through one shared ESuperBillDataModel instance, so state outlives
     * this fragment.
     */
    private ESuperBillDataModel getAddInstance() {
        return ESuperBillDataModel.getInstance();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_e_super_bill, container, false);
    }

    @Override
    public void onPause() {
        saveDataIntoModel();

        mCopAmount = TextUtils.getFieldText(mCopayAmountET);
        mAdvAmount = TextUtils.getFieldText(mAdvanceAmountEt);

        // The amounts are kept as raw field text here, apart from the values saved into the shared
        // model.
        getAddInstance().isPaused = true;
        super.onPause();
    }

    private void saveDataIntoModel() {
        // Without an activity nothing is saved, and the model keeps its previous values.
        if (isNotValidAct()) {
            return;
        }
        getAddInstance().serviceDate = getServiceDate();

        String copayText = getCopayEtText();
        // Copay and advance objects are created lazily with their type set, so later code can read
        // the amount without a null check.
        if (getAddInstance().copay == null) {
            getAddInstance().copay = new Copay();
            getAddInstance().copay.type = "copay";
        }
        // Empty copay text never clears an amount already held in the model.
        if (!copayText.isEmpty()) {

            // A copay amount already in the model is kept when an existing bill's copay has one.
            // Typed text replaces it only if the bill's copay has no amount, or the model amount
            // is blank, or there is no bill, or the bill has no copay.
            if (isValidBill() && mIsBillCharge.copay != null && !TextUtils.isTextValid(mIsBillCharge.copay.getAmount())) {
                getAddInstance().copay.setAmount(copayText);
            } else if (!TextUtils.isTextValid(getAddInstance().copay.getAmount()) || !isValidBill() || mIsBillCharge.copay == null) {
                getAddInstance().copay.setAmount(copayText);
            }
        }


        String advanceText = getAdvanceEtText();
        if (getAddInstance().advance == null) {
            getAddInstance().advance = new Copay();
            getAddInstance().advance.type = "advance";
        }
        // Non-empty advance text always overwrites the model amount, with no check against the
        // bill.
        if (!advanceText.isEmpty()) {
            getAddInstance().advance.setAmount(advanceText);
        }


        String visitReason = TextUtils.getFieldText(mVisitReasonAutoComp);
        // Blank text keeps the previous visit reason. Otherwise a new object is stored with key
        // and value both set to the typed text.
        if (TextUtils.isTextValid(visitReason)) {
            getAddInstance().visitReason = new ESuperBillSettingModel.UtilityObject();
            if (getAddInstance().visitReason != null) {
                getAddInstance().visitReason.key = visitReason;
                getAddInstance().visitReason.value = visitReason;
            }
        }

        // Comments are always overwritten, even with blank text.
        getAddInstance().comments = getComments();
    }


    private String getServiceDate() {
        return NONE + getFieldText(mEncDateTime);
    }

    private String getAdvanceEtText() {
        return TextUtils.getFieldText(mAdvanceAmountEt);
    }

    private String getCopayEtText() {
        return TextUtils.getFieldText(mCopayAmountET);
    }

    @Override
    public void onCustomBackPress() {

        //When back pressed from any back stack
        if (isFromProviderNote()) {
            // Released before the read-only early return, so the misc lock is unlocked on every
            // back press from a provider note.
            SocketUtil.getInstance().lockUnlockMisc(getEncId(), "action_esuperbill", false);
        }

        // If bill is readOnly then don't ask to save and directly finish
        if (mIsBillReadOnly) {
            super.onCustomBackPress();
            return;
        }

        // Any one of location, codes or CPT model being valid is enough to ask before discarding.
        boolean isEligibleToSave = getAddInstance().isValidLocation()
                || getAddInstance().isValidCodes() || getAddInstance().isValidCptCodeModel();
        if (isEligibleToSave && isValidAct()) {

            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM,
                    DialogUtil.DISCARD_MSG, op -> {
                        // Declining the dialog does nothing, so the user stays on the screen with
                        // the data intact.
                        if (DialogUtil.isAccept(op)) {

                            // performTempSave runs before onClear is called on the shared model.
                            performTempSave();
                            getAddInstance().onClear();

                            // From the AWV flow, the summary screen replaces this one instead of a
                            // plain back.
                            if (TextUtils.areTwoStrEqIgnore(mNavigationDirection, "awv")) {
                                popbackAndReplaceSummary();
                            } else {
                                super.onCustomBackPress();
                            }
                        }
                    });
        } else {
            // With no location or codes to lose, the user leaves without a prompt, but the temp
            // save still runs.
            performTempSave();
            super.onCustomBackPress();
        }
    }

    private void performTempSave() {
        // The temp save happens only when the screen was reached from a provider note.
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            EncounterBillUtil.getInstance().performSaveCptService(getAct(), getEncId(), "esuper_bill", false, null);
        }
    }

    private void popbackAndReplaceSummary() {
        // The AWV flow flag is set before popping, ahead of showing the summary.
        DocToMeApplication.prefs.setAWVFlow(true);
        popupBack();
        if (isValidAct()) {
            BaseActivity.replaceFragmentByTag(getAct(), AWVSummaryFragment.newInstance(CCMUtils.DIRECTION_AWV_COMPLETE_SUPER_BILL));
        }
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowButton();

        // Nuance is closed only for editable bills.
        if (!mIsBillReadOnly) {
            NuanceUtil.getInstance().close();
        }

        EncounterUtil.getInstance().clearReasonListener();

        clearLocalRef();

        DialogUtil.dismissDialog(mDxPointerDialog);
        DialogUtil.cancelDialog();
        FragmentUtil.dismissDialogFragment(this, CopayDialogFragment.class.getName());

        super.onDestroyView();
    }

    private void clearLocalRef() {
        // One try covers every step, so an exception from any field stops clearing all the fields
        // after it. The exception is swallowed so onDestroyView still finishes.
        try {
            mResponsibleSp = clearSpListener(mResponsibleSp);
            mCopayTypeSp = clearSpListener(mCopayTypeSp);
            mInsTypeSp = clearSpListener(mInsTypeSp);
            mEncounterSpinner = clearSpListener(mEncounterSpinner);
            mSpSpeciality = clearSpListener(mSpSpeciality);
            mSpRemainingMonths = clearSpListener(mSpRemainingMonths);
            mSpTotalMonths = clearSpListener(mSpTotalMonths);

            mCopayAmountET.removeTextChangedListener(mCopayAmountWatcher);
            mPaidCheckBox.setOnClickListener(null);

            mProviderAutoComp = clearAutoListener(mProviderAutoComp);
            mVisitReasonAutoComp = clearAutoListener(mVisitReasonAutoComp);
            mEMCodeAutoComp = clearAutoListener(mEMCodeAutoComp);
            mRefAutoComp = clearAutoListener(mRefAutoComp);
            mRendAutoComp = clearAutoListener(mRendAutoComp);
            mEncTypeAutoComp = clearAutoListener(mEncTypeAutoComp);

            mDiagnosisListView.setAdapter(null);
            mICDCodeAdapter = null;

            mProcedureRecycler.setAdapter(null);
            mDentalProcAdapter = null;
            mCptAdapter = null;

            mEMCodeGridView.setAdapter(null);
            // Listeners are detached from the adapter before the reference is dropped.
            mEMCodeAdapter.setAddProcedureListener(null);
            mEMCodeAdapter.setCodeSelectionListener(null);
            mEMCodeAdapter = null;
        } catch (Exception ignored) {
        }
    }
}
