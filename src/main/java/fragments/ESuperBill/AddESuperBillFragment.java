/*
 * Creates, edits or shows an e-super-bill for the selected patient, in an encounter flow or a
 * dental appointment flow chosen by isFromAppointment. Form state lives in the ESuperBillDataModel
 * singleton: onCreate seeds it from the BillCharge argument, populateSavedData and initUIControls
 * copy it into widgets, and saveDataIntoModel copies widget text back before pauses, dialogs and
 * saves. Lookup lists such as providers, locations, reasons, encounter types and E&M categories
 * come from the ESuperBillSettingModel singleton, which onCreate reloads when incomplete. Date,
 * provider, insurance and location changes call callGetFS so fee schedule results refill CPT
 * charges. performSaveOrSign validates the model and sends one JSON request through
 * ESuperBillService, answered in saveSuperBillCallBack.
 */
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
import android.os.Handler;
import fragments.ACL.GlobalACLModel;
import fragments.AWV.AWVUtil;
import fragments.CCM.problems.models.ProblemData;
import fragments.ESuperBill.model.CptCodeItemDataModel;
import fragments.ESuperBill.model.CptSearchModel;
import fragments.ESuperBill.model.EBillProcedure;
import fragments.ESuperBill.model.EMCategory;
import fragments.ESuperBill.model.ESuperBillProcedureModel;
import fragments.encounter.listeners.OnReasonAddedListener;
import fragments.encounter.models.AddReasonDataModel;
import java.util.Objects;
import models.Labs.LabsCodeModel;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.timerUtil.TimerDelayUtil;
import util.utilities.volley.ServiceUtil;
import android.text.Editable;
import android.widget.ScrollView;
import android.widget.TextView;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.PatientAppointmentModel;
import fragments.Dental.models.DProDataModel;
import fragments.encounter.models.EncType;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.Calendar.triage.InsuranceListFragment;
import fragments.Dental.models.DentalDefaultModel;
import fragments.Dental.utils.DentalUtil;
import fragments.ESuperBill.model.ClaimIncTypeModel;
import fragments.ESuperBill.model.CopayTypeModel;
import fragments.ESuperBill.model.PatientInsuranceModel;
import util.utilities.Constants;
import util.utilities.appDialog.SearchUtil;
import android.annotation.SuppressLint;
import fragments.Dental.AddProcedureFragment;
import fragments.Dental.models.DentalModifierModel;
import fragments.ESuperBill.adapter.InsuranceRVAdapter;
import fragments.ESuperBill.model.CptModsModel;
import fragments.ESuperBill.model.ProvSpecialityModel;
import fragments.Patients.PatientInvite.Util.services.PatientInvitationService;
import java.math.BigDecimal;
import models.Provider;
import services.CallBack;
import util.utilities.DataUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;
import com.google.gson.Gson;
import fragments.Dental.models.ToothSurfaceModel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import util.utilities.GsonUtil;
import fragments.AWV.wizard.models.EncounterESuperBillModel;
import fragments.Calendar.models.Appointment;
import fragments.ESuperBill.model.EMCode;
import fragments.encounter.models.EnmCodesModel;
import models.GeneralModel;
import android.text.Spanned;
import android.widget.Button;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import fragments.CCM.shareData.utils.ShDataUtilNEW;
import fragments.ESuperBill.model.SharePreviewModel;
import java.util.HashMap;
import java.util.stream.Collectors;
import util.utilities.LayoutUtil;
import util.utilities.spinnerUtil.SpinnerItem;
import android.content.Context;
import android.text.Html;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import fragments.Dental.models.DentalFeeScheduleModel;
import fragments.ESuperBill.model.EBillProcedureTemplate;
import fragments.ESuperBill.model.ESuperBillLastVisitModel;
import fragments.ESuperBill.model.ESuperBillMostFreqModel;
import fragments.encounter.utils.EnmUtils;
import util.utilities.LocationUtil;
import util.utilities.ScrollViewUtil;

/**
 * This class provides the functionality to add new E-SuperBill.
 * Screen for adding or editing an e-super-bill. It serializes the entered charge, copay, diagnoses
 * and procedures into one JSON request for ESuperBillService.
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class AddESuperBillFragment extends BaseFragment {

    public static final String DIRECTION_KEY = "DIRECTION_KEY";    // navigation key for screen.
    // Bundle keys written by newInstance and read back in onCreate; both sides must use these same
    // constants, or the bill, the flags and the direction are not found.
    public static final String READONLY_KEY = "readonlyKey";
    public static final String EDITABLE_KEY = "editedPrefKey";
    public static final String BILL_PREF_KEY = "BillPRefKey";
    // Same text as the general response code that saveSuperBillCallBack compares on SMC setups
    // before offering a Create Anyway resend.
    private static final String SMC_ENM_ERROR_CODE = "-20";
    private static final String SPECIALITY = "Specialty";
    public static final String DENTAL = "dental";
    public static final String APPOINT_DATE = "Appointment Date";
    // "SelfPay" is also the group title that getInsuranceMetaList uses to split the patient's
    // self-pay insurances from the others.
    public static final String SELF_PAY = "SelfPay";
    public static final String COPAY = "Copay";
    // "PA" is the type that addSelfPay gives the synthetic self-pay entry and that
    // getSelectedBillTo looks for when it chooses the Self Pay option.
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
    // mSelectedDate is filled only by setDefaultDate with the current date time and becomes the
    // DOS from and to of CPT items built here; when the model already has a service date it stays
    // empty. mSelectedInsType holds "Self Pay" or "Insurance" and decides which entries
    // getSelectedInsurance keeps.
    private String mSelectedDate = NONE, mSelectedInsType = NONE, mProviderName;
    private EditText mEtPlacementDate, mEtMissingToothNum, mEtExtractedToothNum, mEtToothStatus, mEtToothExtracted;
    // Encounter picked in the encounter spinner or taken from the bill's form encounter; getEncId,
    // loadEnnTemplate and forEncTempDir read it, and a non-null value makes the E&M logic treat
    // the bill as encounter based.
    private ESuperBillSettingModel.UnBilledEncounter mSelectedEncounter;
    private ESuperBillService mEBillService;
    private MaterialSpinner mSpSpeciality, mSpTotalMonths, mSpRemainingMonths;

    private ArrayList<String> mInsTypes;
    private InputTextWatcher mCopayAmountWatcher;
    private AQuery mAQuery;
    // Bill passed through the arguments; it is null when a new bill is being created, which is all
    // isValidBill checks.
    private BillCharge mIsBillCharge;
    // mIsBillReadOnly comes from the arguments, but onCreate also forces it for signed bills
    // opened by non-providers. mIsFsCallForProNote lets performFSService start its delayed fee
    // lookup once per fragment instance, mIsBottomHide stops showHideKeyboard from revealing
    // buttons hidden for lack of data, and mBillStatus keeps whether the last request was a sign
    // so the save callback can report it.
    private boolean mIsBillEditable, mIsBillReadOnly, mIsFsCallForProNote = false, mIsBottomHide = false,
            mBillStatus;
    // mShareOption holds "eFax" or "Email" as chosen in performShareBill and is read again in
    // showShareDialog once the preview reply arrives.
    private String mNavigationDirection = NONE, mShareOption = NONE;
    private final String SHARE_VIA_EMAIL = "Email";
    private final String SHARE_DIALOG_TITLE = "Share eSuperBill";
    // mCopayValue and mCopayAmountValue keep the copay type id and amount of the default insurance
    // found in setInsuranceDefaultValue; mCopAmount and mAdvAmount keep the copay and advance text
    // across onPause so initUIControls can put it back.
    private String mCopayValue = NONE, mCopayAmountValue = NONE, mCopAmount = NONE, mAdvAmount = NONE;
    // mIsAssistantSurgeon and mOrthoTreatment mirror the dental checkboxes and are what the save
    // request sends; isLoadDefault makes setInsuranceClick apply insurance defaults only once;
    // mCreateAnyway is set after the user accepts Create Anyway and adds save_anyway to the next
    // request.
    private boolean mIsAssistantSurgeon = false, mOrthoTreatment = false, isLoadDefault = true,
            mCreateAnyway = false;
    /*Dx Ptn Dialog View Start */
    private DialogCodesListAdapter mDialogCodesListAdapter = null;
    /*Dx Ptn Dialog View End */

    // picks the service date and time; future date times are rejected
    private final View.OnClickListener mServiceDateTimeClickListener = view -> {
        // The time picker and its listener are set up before the date picker is opened; when a
        // time is set, the whole text of mEncDateTime is parsed as "yyyy-MM-dd HH:mm" and compared
        // with the current time.
        if (isValidAct()) {
            DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), mEncDateTime, false, true);
            DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
                String dateTime = TextUtils.getFieldText(mEncDateTime);
                // A future date time reopens the time picker and keeps only the text before the
                // first space, the date part, in the field's tag.
                if (!DateTimeUtil.isPastEqualDateTime("yyyy-MM-dd HH:mm", dateTime)) {
                    showToast("Cannot select future time");
                    DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), mEncDateTime, false, true);
                    mEncDateTime.setTag(dateTime.split(" ")[0]);
                } else {
                    // An accepted value becomes the model's service date, is shown through
                    // setEncDate and triggers callGetFS with no specific code so CPT charges are
                    // looked up again.
                    getAddInstance().serviceDate = dateTime;
                    setEncDate(DateTimeUtil.getValidDateFormat(getAddInstance().serviceDate));
                    callGetFS(NONE);
                }
            });
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEncDateTime, false, true);
        }
    };

    // Saves the form first so the advance dialog edits the model's current advance and an amount
    // typed just before the tap is not lost.
    private final View.OnClickListener tvSelectAdvanceListener = view -> {
        saveDataIntoModel();
        showAdvancedAndCopayDialog("advance", getAddInstance().advance);
    };

    // Packs the bill, which may be null for a new one, the edit and read-only flags and the
    // navigation direction into the arguments that onCreate unpacks with the same keys.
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

    // Seeds the shared model from the bill before any view exists, so widgets built later in
    // onViewCreated only read from the model. Values already in the model are kept: diagnoses are
    // added only when their code is missing and comments are copied once, so recreating the
    // fragment neither duplicates diagnoses nor overwrites earlier edits.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (isValidAct()) {
            // The service exists only when an activity was present here; the loaders and save code
            // call it without a null check.
            mEBillService = new ESuperBillService(getAct());
        }

        // The logged-in user's name is the default text of the title-bar button; initUIControls
        // replaces it with the bill's rendering provider when a bill is open.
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
            // The bill's insurances seed the selection before insurance defaults run, so
            // setInsuranceDefaultValue, which only picks defaults for an empty selection or a bill
            // without an id, leaves them in place.
            if (ListUtil.isValidArrayList(mIsBillCharge.chargeInsurances)) {
                getAddInstance().selectedInsuranceList.addAll(mIsBillCharge.chargeInsurances);
            }
            // to load encounter type form bill
            if (!getAddInstance().isValidEncType()) {
                setEncTypeFromBill();
            }
            // Dental bills also carry tooth status strings, a rendering provider with specialty,
            // orthodontic values and a linked appointment, which the model stores as its clone().
            if (mIsBillCharge.isDental()) {
                if (mIsBillCharge.isValidToothMissingExt()) {
                    if (TextUtils.isValidValues(mIsBillCharge.toothStatusMissingExt.M, mIsBillCharge.toothStatusMissingExt.E)) {
                        getAddInstance().missingTooth = mIsBillCharge.toothStatusMissingExt.M;
                        getAddInstance().extTooth = mIsBillCharge.toothStatusMissingExt.E;
                    }
                }

                // A rendering provider model is built only when both id and name are present, and
                // its specialty title and id are copied only when the title is text.
                if (TextUtils.isValidValues(mIsBillCharge.renderingProviderId, mIsBillCharge.renderingProvider)) {
                    initRenderingPro();
                    getAddInstance().renderingProvider.setProviderId(mIsBillCharge.renderingProviderId);
                    getAddInstance().renderingProvider.setProviderName(mIsBillCharge.renderingProvider);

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
                    getAddInstance().linkedAppointment = mIsBillCharge.appointment.clone();
                }
            }

            // isAddComment keeps the bill's comments from replacing text typed earlier in the same
            // model lifetime; the flag stays set until the model is cleared.
            if (!getAddInstance().isAddComment) {
                getAddInstance().isAddComment = true;
                getAddInstance().comments = mIsBillCharge.comments;
            }
            // Outside the dental flow the bill's procedures are rebuilt into CPT items here
            // without binding an adapter, because the recycler views do not exist yet.
            if (!isFromAppointment()) {
                getAddInstance().initCptCodes();
                updateProcedureData(mIsBillCharge.procedureList, false);
            }
        }

        // A bill opened with the "add_new_bill" direction starts with the user's last used E&M
        // category when the settings hold one.
        if (TextUtils.isValidDir(mNavigationDirection, "add_new_bill")) {
            if (ESuperBillSettingModel.getInstance().isValidLastEnmCodeId()) {

                getAddInstance().emCategory = ESuperBillSettingModel.getInstance().getLastUserEnmCodeCategoryObject();
            }
        }

        //load billing settings if the provider list or the tooth number list is missing
        if ((isValidAct() && !ESuperBillSettingModel.getInstance().isValidProviders()) ||
                (isFromAppointment() && !ESuperBillSettingModel.getInstance().isValidToothNumList())) {
            // The reply is posted to the UI thread and reruns every settings-dependent setup,
            // because onViewCreated may already have run against empty lists. The encounter type
            // is looked up again by slug so the model points at the entry from the fresh list.
            EncounterBillUtil.getInstance().loadBillingSetting(getAct(), getPatPid(), true, null,
                    true, () -> mUiHandler.post(() -> {
                        if (getAddInstance().isValidEncType()) {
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

    // Prefers the bill's own encounter type slug and falls back to its form encounter's; with
    // neither, the model's current type is left unchanged.
    private void setEncTypeFromBill() {
        if (isTextValid(mIsBillCharge.encounterType)) {
            getAddInstance().encType = ESuperBillSettingModel.getInstance().getSlugBaseType(mIsBillCharge.encounterType);
        } else if (mIsBillCharge.formEncounter != null
                && isTextValid(mIsBillCharge.formEncounter.encounterType)) {
            getAddInstance().encType = ESuperBillSettingModel.getInstance().getSlugBaseType(mIsBillCharge.formEncounter.encounterType);
        }
    }

    // All reads and writes of form state go through this singleton instead of fragment fields, so
    // the data survives view recreation and pauses and remains until onClear is called on it.
    private ESuperBillDataModel getAddInstance() {
        return ESuperBillDataModel.getInstance();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_e_super_bill, container, false);
    }

    // Saves the form and snapshots the copay and advance text; isPaused then tells initUIControls
    // and the encounter code to keep the model instead of reloading values from the bill when the
    // view comes back.
    @Override
    public void onPause() {
        saveDataIntoModel();

        mCopAmount = TextUtils.getFieldText(mCopayAmountET);
        mAdvAmount = TextUtils.getFieldText(mAdvanceAmountEt);

        getAddInstance().isPaused = true;
        super.onPause();
    }

    // Copies widget text into the model; it does nothing without an activity, since the fields may
    // not exist then.
    private void saveDataIntoModel() {
        if (isNotValidAct()) {
            return;
        }
        getAddInstance().serviceDate = getServiceDate();

        String copayText = getCopayEtText();
        // A missing copay model is created with type "copay" so later code can set amounts on it
        // and putCopayParam finds a type.
        if (getAddInstance().copay == null) {
            getAddInstance().copay = new Copay();
            getAddInstance().copay.type = "copay";
        }
        if (!copayText.isEmpty()) {

            // When the bill carried a copay with a blank amount, typed text always wins. Otherwise
            // the text replaces the model amount only if that amount is blank, there is no bill,
            // or the bill has no copay; for example, editing a bill whose copay model already
            // reads "20" keeps "20" here even when "25" is typed.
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
        // The advance amount is overwritten by any non-empty text; an empty field leaves the
        // previous amount in the model.
        if (!advanceText.isEmpty()) {
            getAddInstance().advance.setAmount(advanceText);
        }


        // Typed reason text becomes both key and value of a new reason object, replacing the key
        // of a reason picked from the list; empty text keeps the earlier reason.
        String visitReason = TextUtils.getFieldText(mVisitReasonAutoComp);
        if (TextUtils.isTextValid(visitReason)) {
            getAddInstance().visitReason = new ESuperBillSettingModel.UtilityObject();
            if (getAddInstance().visitReason != null) {
                getAddInstance().visitReason.key = visitReason;
                getAddInstance().visitReason.value = visitReason;
            }
        }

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
            // Releases the lock that the provider note holds on "action_esuperbill" for this
            // encounter, before any save prompt is shown.
            SocketUtil.getInstance().lockUnlockMisc(getEncId(), "action_esuperbill", false);
        }

        // If bill is readOnly then don't ask to save and directly finish
        if (mIsBillReadOnly) {
            super.onCustomBackPress();
            return;
        }

        // Any location, diagnosis or procedure makes back press ask first; accepting persists the
        // provider-note CPT state, clears the shared model and leaves, going to the AWV summary
        // for the "awv" direction, while declining stays on the screen. Without such data the
        // screen closes at once and the model is not cleared.
        boolean isEligibleToSave = getAddInstance().isValidLocation()
                || getAddInstance().isValidCodes() || getAddInstance().isValidCptCodeModel();
        if (isEligibleToSave && isValidAct()) {

            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM,
                    DialogUtil.DISCARD_MSG, op -> {
                        if (DialogUtil.isAccept(op)) {

                            performTempSave();
                            getAddInstance().onClear();

                            if (TextUtils.areTwoStrEqIgnore(mNavigationDirection, "awv")) {
                                popbackAndReplaceSummary();
                            } else {
                                super.onCustomBackPress();
                            }
                        }
                    });
        } else {
            performTempSave();
            super.onCustomBackPress();
        }
    }

    // Only the provider-note direction persists CPT state with the "esuper_bill" key on exit;
    // other directions do nothing here.
    private void performTempSave() {
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            EncounterBillUtil.getInstance().performSaveCptService(getAct(), getEncId(), "esuper_bill", false, null);
        }
    }

    // Marks the AWV flow in preferences, pops this screen and then puts the AWV summary in its
    // place with the completed-super-bill direction.
    private void popbackAndReplaceSummary() {
        DocToMeApplication.prefs.setAWVFlow(true);
        popupBack();
        if (isValidAct()) {
            BaseActivity.replaceFragmentByTag(getAct(), AWVSummaryFragment.newInstance(CCMUtils.DIRECTION_AWV_COMPLETE_SUPER_BILL));
        }
    }

    // The speech input helper is closed only for editable bills, matching onStart, which enables
    // speech input only then; open dialogs, including the copay dialog fragment, are dismissed
    // before the view goes.
    @Override
    public void onDestroyView() {
        hideTitleBarBelowButton();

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

    // Detaches listeners and adapters from the views. The whole block sits in one try, so the
    // first failure, such as a call on an E&M adapter that was never created, silently skips every
    // later step.
    private void clearLocalRef() {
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
            mEMCodeAdapter.setAddProcedureListener(null);
            mEMCodeAdapter.setCodeSelectionListener(null);
            mEMCodeAdapter = null;
        } catch (Exception ignored) {
        }
    }

    // Builds the form once the view exists. Work is posted to the UI handler, and the later order
    // matters: populateSavedData fills widgets before makeBillReadOnly hides editing parts and
    // before the claim type, copay type, insurance and E&M template loads start.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isValidAct()) return;
        mAQuery = new AQuery(getAct(), view);
        mUiHandler.post(() -> {
            initUIControls();
            // Save & Sign shows only for providers allowed to mark bills signed. It refuses more
            // than 12 diagnoses and a Secondary responsible party without a primary, then asks for
            // confirmation and saves with signed status.
            mAQuery.id(R.id.btnSave).visibility(isCanSigned() ? View.VISIBLE : View.GONE).text("Save & Sign").clicked(view1 -> {
                if (icdLimitExceeded()) return;
                if (isValidInsuranceTitle()) {
                    DialogUtil.showInformationDialog(getAct(), "Alert!", "Primary Insurance must be selected", null);
                    return;
                }
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to sign eSuperbill?", isDialogAccepted -> {
                    if (DialogUtil.isAccept(isDialogAccepted)) {
                        saveDataIntoModel();
                        performSaveOrSign(true);
                    }
                });
            });
            // The second button saves a draft; in read-only mode, where makeBillReadOnly relabels
            // it Share, it opens the share options instead.
            mAQuery.id(R.id.btnCancel).text("Save").clicked(view1 -> {
                if (isValidInsuranceTitle()) {
                    DialogUtil.showInformationDialog(getAct(), "Alert!", "Primary Insurance must be selected", null);
                    return;
                }
                saveDataIntoModel();
                if (!mIsBillReadOnly) {
                    if (icdLimitExceeded()) return;
                    performSaveOrSign(false);
                } else {
                    mShareOption = NONE;
                    performShareBill();
                }
            });
            setDateListener();
            mAQuery.id(R.id.activeIcdTv).text(R.string.pat_problems).clicked(view1 -> AssociateProblemsUtil.addHealthConditions(getAct(), mAQuery,
                    getAttachedIcd(),
                    AddESuperBillFragment.this::addAssociateProblems,
                    AWVUtil.InterventionDirection.FROM_ADD_E_SUPER_BILL));
            mAQuery.id(R.id.addPlusImgV).clicked(view1 -> showSearchDialog(true));
            mAQuery.id(R.id.addPlusProImgV).clicked(view1 -> {
                saveDataIntoModel();
                if (isFromAppointment()) {
                    if (getAddInstance().isValidCodes())
                        invokeAddDentalProcedure(-1, false);
                    else showToast("Please select at least one Diagnosis");
                } else {
                    showSearchDialog(false);
                }
            });

            if (mIsBillReadOnly) goneView(mAQuery, R.id.templateLayout);

            if (isFromAppointment()) {
                goneView(mAQuery, R.id.templateLayout);
            } else {
                mAQuery.id(mAQuery.id(R.id.templateLastVisitTv).getView().findViewById(R.id.template_link_tv)).text(R.string.e_super_bill_temp_last_visit).clicked(view1 -> loadLastVisitCodes());
                mAQuery.id(mAQuery.id(R.id.templateMFrequentTv).getView().findViewById(R.id.template_link_tv)).text(R.string.e_super_bill_temp_frequent).clicked(view1 -> loadMostFreqCodes());
                mAQuery.id(mAQuery.id(R.id.templatesTv).getView().findViewById(R.id.template_link_tv)).text(R.string.e_super_bill_temp).clicked(view1 -> BaseActivity.replaceFragmentByTag(getAct(), TemplateListFragment.getInstance(this::setIcdAndCptAdapters)));
            }
            if (getContext() != null) {
                mAQuery.id(R.id.diagnosisTitleTv).text(TextUtils.getTextWithRedStar(getStr(R.string.e_super_bill_diagnosis)));
                mAQuery.id(R.id.procedureTitleTv).text(TextUtils.getTextWithRedStar(getStr(R.string.e_super_bill_procedure)));
                mAQuery.id(R.id.tv_insurance_title).text(TextUtils.getTextWithRedStar(getStr(R.string.lab_insurance_label)));
            }
            if (!mIsBillReadOnly) {
                mAQuery.id(R.id.btnSave).visibility(isCanSigned() ? View.VISIBLE : View.GONE);
            }
            // A signed bill reopened for editing, through the "edit_signed_bill" direction or from
            // a provider note, hides Save & Sign and makes Save keep the signed status.
            if (TextUtils.areTwoStrEqIgnore(mNavigationDirection, "edit_signed_bill")
                    || (isFromProviderNote() && isBillSigned())) {

                goneView(mAQuery, R.id.btnSave);
                mAQuery.id(R.id.btnCancel).text("Save").clicked(view1 -> {
                    if (icdLimitExceeded()) return;
                    if (isValidInsuranceTitle()) {
                        DialogUtil.showInformationDialog(getAct(), "Alert!", "Primary Insurance must be selected", null);
                        return;
                    }
                    saveDataIntoModel();
                    performSaveOrSign(true);
                });
            }
            populateSavedData();
            // A reason added through the reason layout is appended to the settings list unless the
            // server reports it as already added, and in both cases it becomes the selected
            // reason.
            EncounterUtil.getInstance().addReasonLayout(mAQuery, R.id.esuperbill_reason_layout, getAct(), new OnReasonAddedListener() {
                @Override
                public void onAddSuccess() {
                    ESuperBillSettingModel.UtilityObject object = new ESuperBillSettingModel.UtilityObject();
                    object.value = AddReasonDataModel.getInstance().response.data.title;
                    object.key = AddReasonDataModel.getInstance().response.data.slug;
                    if (!AddReasonDataModel.getInstance().response.data.isAdded) {
                        if (ESuperBillSettingModel.getInstance().isValidVisitReasons()) {
                            ESuperBillSettingModel.getInstance().response.data.visitReasons.add(object);
                        } else if (ESuperBillSettingModel.getInstance().response.data != null) {
                            ESuperBillSettingModel.getInstance().response.data.visitReasons = new ArrayList<>();
                            ESuperBillSettingModel.getInstance().response.data.visitReasons.add(object);
                        }
                    } else {
                        showToast("This reason already exists");
                    }
                    getAddInstance().visitReason = object;
                    setReasonSpinner();
                }

                @Override
                public void onAddError() {
                    showToast(NONE + AddReasonDataModel.getInstance().response.message);
                }
            });
            makeBillReadOnly();
            // The sign button reappears only when both the user and the billing settings allow
            // signing and the bill is neither read-only nor signed.
            if (!mIsBillReadOnly && !isBillSigned()) {
                if (isCanSigned() && ESuperBillSettingModel.getInstance().canSigned())
                    showView(mAQuery, R.id.btnSave);
            }
            populateEMCodesForAC();
            getClaimIncTypeList();
            getCopayTypeList();
            loadPatientInsurance();
            loadEnnTemplate();
        });
    }

    // Problems marked isDuplicate come back deselected: their code leaves the diagnoses and the
    // pointers of every procedure. New codes are added with description, chronic flag and SNOMED
    // code and get a diagnosis pointer; the lists redraw only if something changed.
    private void addAssociateProblems(ArrayList<ProblemData> listData) {
        if (ListUtil.isValidList(listData)) {
            boolean isAdd = false;
            for (ProblemData data : listData) {
                if (data.isDuplicate) {
                    ICDDataModel icdItem = new ICDDataModel();
                    icdItem.code = data.code;
                    getAddInstance().icdCodesSelectionList.removeIf(dataExist -> Objects.equals(icdItem.code, dataExist.code));
                    if (isFromAppointment()) removeFDentalProcedureList(icdItem);
                    else removeFromProcedureList(icdItem);
                    isAdd = true;
                } else if (getAddInstance().codeNotExist(data.code)) {
                    ICDDataModel icdItem = new ICDDataModel();
                    icdItem.code = data.code;
                    icdItem.short_desc = data.icd_short_desc;
                    icdItem.destination = data.icd_short_desc;
                    icdItem.chronic = data.isChronic;
                    icdItem.snomedCode = data.cluSnomedCode;
                    getAddInstance().icdCodesSelectionList.add(icdItem);
                    getAddInstance().addDxPointer(icdItem);
                    isAdd = true;
                }

            }
            if (isAdd) {
                setIcdCodeAdapter(true);
                notifyProcedureAdapter(false);
            }
        }
    }

    // region associate problem
    private ArrayList<ProblemData> getAttachedIcd() {
        // Turns the current diagnoses into ProblemData so the problems dialog can show them as
        // already attached; with no diagnoses an empty list is passed.
        ArrayList<ProblemData> tempList;
        if (ESuperBillDataModel.getInstance().isValidCodes()) {
            tempList = new ArrayList<>(ESuperBillDataModel.getInstance().icdCodesSelectionList.size());
            for (ICDDataModel data : ESuperBillDataModel.getInstance().icdCodesSelectionList) {
                ProblemData protemData = new ProblemData();
                protemData.code = data.code;
                protemData.icdIdAssociate = data.code;
                protemData.icd_short_desc = data.short_desc;
                protemData.destination = data.short_desc;
                protemData.isChronic = data.chronic;
                protemData.cluSnomedCode = data.snomedCode;
                tempList.add(protemData);
            }
        } else {
            tempList = new ArrayList<>(0);
        }
        return tempList;
    }
    //  endregion associate problem


    private void showSearchDialog(boolean isIcd) {
        // Opens the search dialog for diagnoses or procedures. A diagnosis is appended and given a
        // pointer. A procedure from an E&M category that already has a selected code asks for
        // confirmation first; accepting adds it through ESuperBillUtil, refreshes the list,
        // requests its fee and redraws the E&M grid.
        ESuperBillSearchDialog dialog = ESuperBillSearchDialog.newInstance(isIcd);
        dialog.setPassDataListener(o -> mUiHandler.post(() -> {
            if (o instanceof ICDDataModel) {
                ICDDataModel data = (ICDDataModel) o;
                getAddInstance().icdCodesSelectionList.add(data);
                setIcdCodeAdapter(true);
                getAddInstance().addDxPointer(data);
                notifyProcedureAdapter(false);

            } else if (o instanceof CptSearchModel) {
                CptCodeItemDataModel cptModel = getCptCodeModel((CptSearchModel) o);
                EMCategory sameCategoryEM = ESuperBillSettingModel.getInstance().getSameEnMCode(cptModel);
                if (sameCategoryEM != null) {
                    String selectCpt = ESuperBillUtil.getSelectCptFromSameEM(sameCategoryEM);
                    if (!TextUtils.isTextValid(selectCpt)) {
                        addCptToProcedure(cptModel);
                    } else {
                        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, selectCpt + " is already selected from E&M Codes Category range " + TextUtils.getValidText(sameCategoryEM.codeRange)
                                + "!\nAre you sure you want to select " + cptModel.cptCode + " from same E&M Codes category?", result -> {
                            if (DialogUtil.isAccept(result)) {
                                ESuperBillUtil.addCptToProcedure(cptModel);
                                notifyProcedureAdapter(true);
                                callGetFS(cptModel.cptCode);
                                mEMCodeAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    addCptToProcedure(cptModel);
                }
            }
        }));
        dialog.show(getChildFragmentManager(), ESuperBillSearchDialog.class.getName());
    }

    private void addCptToProcedure(CptCodeItemDataModel cptModel) {

        // Rebinding the adapter, rather than only notifying it, lets the first procedure appear
        // when no adapter exists yet; the fee lookup is then asked for the new code.
        addToCptCodeModel(cptModel);
        setProceduresAdapter();
        callGetFS(cptModel.cptCode);
    }

    private boolean isCanSigned() {
        // Signing needs both the ACL permission and a provider user.
        return GlobalACLModel.getInstance().isBillMarkSigned() && ProviderUtil.isUserProvider();
    }

    private boolean isBillSigned() {
        // Status is compared with "signed" ignoring case.
        return (isValidBill() && TextUtils.areTwoStrEqIgnore(mIsBillCharge.status, "signed"));
    }


    private boolean icdLimitExceeded() {
        // Allows up to 12 diagnoses; with 13 selected the toast shows and the caller stops before
        // saving.
        if (getAddInstance().icdCodesSelectionList.size() > 12) {
            showToast("Cannot add more than 12 icd codes");
            return true;

        } else return false;
    }

    private void populateSavedData() {
        // Posted once more so it runs after the rest of the current setup. It fills each widget
        // from the model in turn: location, encounter, reason, E&M category, providers,
        // orthodontic values, tooth numbers, date and comments, and last may start the delayed fee
        // lookup.
        Handler handler = new Handler();
        handler.post(() -> {
            if (getAddInstance().isValidLocation()) setLocationAppearance();
            setEncounterDefaults();
            if (getAddInstance().isValidReason()) setReasonText(getAddInstance().visitReason.toString());
            if (isValidemCat()) {
                setENMSelectText();
                setEMCodeAdapter();
            }
            // setReferringViewData checks the referring provider itself, so both branches make the
            // same call.
            if (getAddInstance().isValidRefPro()) setReferringViewData();
            else setReferringViewData();
            setRenderingPro();
            mOrthoTreatment = getAddInstance().orthoTreatment;
            mAQuery.id(R.id.chkOrthodontics).checked(mOrthoTreatment);
            if (mEtPlacementDate != null && TextUtils.isTextValid(getAddInstance().placementDate)) {
                mEtPlacementDate.setText(DateTimeUtil.getDisplayDate(getAddInstance().placementDate));
            }
            if (TextUtils.isTextValid(getAddInstance().treatmentTotalMonths)) {
                SpinnerUtil.setSpinnerDefaultData(mSpTotalMonths, getAddInstance().treatmentTotalMonths);
            }
            if (TextUtils.isTextValid(getAddInstance().treatmentRemainingMonths)) {
                SpinnerUtil.setSpinnerDefaultData(mSpRemainingMonths, getAddInstance().treatmentRemainingMonths);
            }
            if (mEtMissingToothNum != null && TextUtils.isTextValid(getAddInstance().missingTooth)) {
                mEtMissingToothNum.setText(getAddInstance().missingTooth);
            }
            if (mEtExtractedToothNum != null && TextUtils.isTextValid(getAddInstance().extTooth)) {
                mEtExtractedToothNum.setText(getAddInstance().extTooth);
            }
            mAQuery.id(R.id.chkOrthodontics).checked(getAddInstance().orthoTreatment);
            mAQuery.id(R.id.chkAsstSurgeon).checked(getAddInstance().isAssistantSurgeon);
            // The orthodontic time row starts hidden and is shown only when the model has
            // orthodontic treatment.
            goneView(mAQuery, R.id.llOrhtoTime);
            if (getAddInstance().orthoTreatment) showView(mAQuery, R.id.llOrhtoTime);
            setProviderData(getAddInstance().isValidOrdPro() ? getAddInstance().orderingProvider.toString() : NONE);
            setEncDate(DateTimeUtil.getValidDateFormat(getAddInstance().serviceDate));
            fillSelectedTooth();
            if (mCommentsET != null) mCommentsET.setText(TextUtils.getFormatText(getAddInstance().comments));
            performFSService();
        });
    }

    private void performFSService() {
        // In a provider note, an editable bill gets one fee lookup 1500 ms after the widgets are
        // filled, posted back to the UI thread; the flag keeps later refills from starting
        // another.
        if (isFromProviderNote() && !mIsBillReadOnly && !mIsFsCallForProNote) {
            mIsFsCallForProNote = true;
            TimerDelayUtil.getInstance().startProcess(1500, () -> mUiHandler.post(() -> callGetFS(NONE)));
        }
    }

    private void setProviderData(String provider) {
        // Empty provider text leaves the field and its cross button untouched.
        String displayText = TextUtils.getValidText(provider);
        if (isTextValid(displayText)) {
            AutoCompleteUtil.setDefaultData(mProviderAutoComp, displayText);
            showCrossBtnForProvider();
        }
    }

    private void setRenderingPro() {
        // The rendering layout exists only after initRenderingView in the dental flow, so
        // elsewhere this does nothing.
        if (mRenderingLayout != null && getAddInstance().isValidRendPro()) {
            mRenderingLayout.setDefaultProvider(getAddInstance().renderingProvider);
            if (TextUtils.isTextValid(getAddInstance().renderingProvider.getProviderSpecialty()))
                SpinnerUtil.setSpinnerDefaultData(mSpSpeciality, getAddInstance().renderingProvider.getProviderSpecialty());
        }
    }

    private void setReasonText(String visitReason) {
        AutoCompleteUtil.setDefaultData(mVisitReasonAutoComp, visitReason);
        setCrossWithReason();
    }

    public void icdCodesCallBack(Object callie, Object response) {
        // Merges last-visit diagnoses from the reply, skipping codes already present; when all
        // were present a toast says so, and an invalid reply reports that there are none.
        LabsCodeModel.getInstance().setList((LabsCodeModel) response);
        if (ServiceUtil.isValidCode(NONE + LabsCodeModel.getInstance().response.code) && LabsCodeModel.getInstance().isDataValid()) {
            boolean isAdd = false;
            for (ICDDataModel data : LabsCodeModel.getInstance().response.data) {
                if (data != null && getAddInstance().codeNotExist(data.code)) {
                    isAdd = true;
                    getAddInstance().icdCodesSelectionList.add(data);
                }
            }
            if (isAdd) setIcdCodeAdapter(false);
            else {
                setIcdListEmptyMsg();
                showToast("All diagnosis from last visit are already added");
            }
        } else {
            showToast("No diagnosis in last visit");
        }
    }

    public void cptCodesCallBack(Object callie, Object response) {
        // Looks through the reply for procedures whose code is not yet among the CPT items and
        // imports them through updateProcedureData; when none were new a toast says so.
        ESuperBillProcedureModel.getInstance().setList((ESuperBillProcedureModel) response);
        if (ServiceUtil.isValidCode(NONE + ESuperBillProcedureModel.getInstance().response.code) && ESuperBillProcedureModel.getInstance().isValidData()) {
            boolean isAdd = false;
            for (EBillProcedure data : ESuperBillProcedureModel.getInstance().response.data) {
                if (data != null && data.cptCode != null && getAddInstance().cptCodeDataModelNotExist(data.cptCode.cptCode)) {
                    setCptDataModel(false);
                    updateProcedureData(ESuperBillProcedureModel.getInstance().response.data, true);
                    isAdd = true;
                }
            }
            if (!isAdd) showToast("All Procedures from last visit are already added");
        } else {
            showToast("No procedure in last visit");
        }
    }

    // Converts stored bill procedures into CPT items carrying unit, unit type, self-pay flag,
    // modifiers, charge and diagnosis pointers, and appends each code to the model's CPT selection
    // list. The adapter is bound only when asked, since onCreate calls this before views exist.
    private void updateProcedureData(ArrayList<EBillProcedure> data, boolean setAdapter) {
        if (ListUtil.isValidList(data)) {
            for (EBillProcedure cptSearchModel : data) {
                CptCodeItemDataModel model = new CptCodeItemDataModel();
                if (cptSearchModel != null && cptSearchModel.cptCode != null) {
                    model.cptCode = cptSearchModel.cptCode.cptCode;
                    model.shortDesc = cptSearchModel.cptCode.cptDescShort;
                    model.title = cptSearchModel.cptCode.title;
                    model.cptModel = cptSearchModel.cptCode;
                    getAddInstance().initCptCodes();
                    getAddInstance().cptCodesSelectionList.add(cptSearchModel.cptCode);
                    model.unitType = cptSearchModel.unitType;
                    model.unit = cptSearchModel.unit;
                    model.isSelfPay = cptSearchModel.isSelfPay;
                    model.modifierList = cptSearchModel.modifierList;
                    model.chargeAmount = cptSearchModel.chargeAmount;
                    // DOS from and to take mSelectedDate, which is still empty unless
                    // setDefaultDate has run.
                    if (model.dos != null) {
                        model.dos.from = mSelectedDate;
                        model.dos.to = mSelectedDate;
                    }

                    if (ListUtil.isValidList(cptSearchModel.diagnosisPointerList) && model.dxPtnList
                            != null) {
                        model.dxPtnList.addAll(cptSearchModel.diagnosisPointerList);
                    }

                    addToCptCodeModel(model);
                }
            }
        }

        if (setAdapter) {
            setProceduresAdapter();
        }

    }

    private void initUIControls() {
        // Builds every input. Dental-only widgets are made in initDentalView, and the responsible,
        // copay type and insurance spinners are created near the end, after the bill's data has
        // been copied into the model.
        if (isValidAct()) {
            mEncounterSpinner = getSpinner("Select Encounter", R.id.sp_past_encounters,
                    false, null);
            // Clearing the appointment field unlinks the appointment and, through
            // setLinkAppointData, makes the date editable again.
            mAppointmentEt =
                    Util.getDisableFloatingInput(mAQuery, "Select Appointment", R.id.sp_appointment, false,
                            () -> {
                                getAddInstance().linkedAppointment = null;
                                setLinkAppointData();
                            }, true);
            mEncTypeAutoComp = AutoCompleteUtil.getFloatingAutoCompleteTv(
                    mAQuery, R.id.local_auto_enc_type, "Encounter Type", true);
            // The date field is labelled as an appointment date in the dental flow and as an
            // encounter date otherwise.
            mEncDateTime = Util.getDisableFloatingInput(mAQuery,
                    isFromAppointment() ? "Appointment Date" :
                            "Encounter Date", R.id.etEncDate, true, null, true);
            mLocationEt = Util.getDisableFloatingInput(mAQuery, "Location", R.id.et_location, true, null, false);
            mLocationEt.setOnClickListener(view -> shownLocationDialog());
            mVisitReasonAutoComp = AutoCompleteUtil.getFloatingAutoCompleteParentTv(mAQuery, R.id.esuperbill_reason_layout,
                    "Visit Reason", false);
            mEMCodeAutoComp =
                    AutoCompleteUtil.getFloatingAutoCompleteTv(
                            mAQuery, R.id.ac_em_code,
                            "Select E&M code", false);
            mEMCodeAutoComp.setHintTextColor(getColor(com.zaltero.sdk.R.color.black));
            mCopayAmountET = Util.getDecimalNumberFloatingInput(mAQuery, "Copay", R.id.et_copay, 11, false);
            Util.getDecimalFilter(mCopayAmountET, 11);
            mPaidCheckBox = getCheckBox(mAQuery, R.id.paid_checkbox);
            mPaidCheckBox.setOnClickListener(view -> updateCopayOnPaid());
            // Each copay edit re-evaluates whether Copay Type is required and refreshes the paid
            // checkbox, which is enabled only while copay text exists.
            mCopayAmountWatcher = new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    SpinnerUtil.updateRequiredToOptional(getAct(), "Copay Type",
                            R.id.sp_copay_type, isCopyTRequired());
                    updatePaidCheckBox();
                }
            };
            mCopayAmountET.addTextChangedListener(mCopayAmountWatcher);
            // After 700 ms the copay field loses focus and the main scroll view returns to the
            // top, so the form opens at its start.
            mCopayAmountET.postDelayed(() -> {
                mCopayAmountET.clearFocus();
                ScrollView scrollView = (ScrollView) mAQuery.id(R.id.scrollView_main_bill).getView();
                scrollView.fullScroll(View.FOCUS_UP);
            }, 700);
            mAdvanceAmountEt =
                    Util.getDecimalNumberFloatingInput(mAQuery, "Advance", R.id.et_advances, 11, false);
            Util.getDecimalFilter(mAdvanceAmountEt, 11);
            TextView tv = getTV(mAQuery, R.id.handle_copay);
            TextView tv1 = getTV(mAQuery, R.id.handle_advances);
            mProviderAutoComp =
                    AutoCompleteUtil.getFloatingAutoCompleteTv(
                            mAQuery, R.id.sp_ordering_provider,
                            "Provider", true);
            initReferringView();
            mEtToothStatus =
                    Util.getFloatingLabelInput(mAQuery, "Tooth Status", R.id.etToothStatus, 0, false);
            mEtToothExtracted =
                    Util.getFloatingLabelInput(mAQuery, NONE, R.id.etToothExtracted, 0, false);
            goneView(mAQuery, R.id.llRenderingPrvContainer, R.id.llOrthoContainer);
            mEMCodeGridView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.enm_recycler_view);
            mDiagnosisListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.icd_recycler_view);
            Util.setListViewEmptyViewText(mAQuery, NONE);
            mProcedureRecycler =
                    RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, R.id.cpt_recycler_view,
                            FloatBtnEnum.HIDE_BTN);
            mProcedureRecycler.setPadding(0, 0, 0, 15);

            mCommentsET =
                    Util.getCommentLayoutWithFixedLength(mAQuery, "Comments",
                            R.id.edtComments, 80, false);

            // The first build for a bill shows its stored copay and advance amounts; after a pause
            // the amounts saved in onPause are shown instead.
            if (isValidBill() && !getAddInstance().isPaused) {
                mCopAmount = getAmount(mIsBillCharge.getCopayAmount());
                mAdvAmount = getAmount(mIsBillCharge.getAdvanceAmount());
            }

            setCopayVal(mCopAmount);
            setAdvancesVal(mAdvAmount);
            clearFocus(mAdvanceAmountEt);

            // A form whose model has no service date starts at the current date time.
            if (!TextUtils.isTextValid(getAddInstance().serviceDate)) {
                setDefaultDate();
            }
            populateFacilitySpinner();
            // The dental flow loads the patient's dental appointments, builds the dental widgets
            // and replaces the encounter spinner with the appointment field. Tapping the field
            // opens the appointment picker from cached data or after loading it; an appointment
            // already tied to the bill keeps the field disabled.
            if (isFromAppointment()) {
                ESuperBillUtil.getInstance()
                        .loadDentalAppointments(getAct(), getPatPid(), false, null);
                initDentalView();
                goneView(mAQuery, R.id.sp_past_encounters);
                showView(mAQuery, R.id.sp_appointment);

                View.OnClickListener listener = v -> {
                    if (PatientAppointmentModel.getInstance().isValidData()) {
                        AppointmentUtil.invokeEncAppoint(getAct(), "eSuperBillDirection",
                                PatientAppointmentModel.getInstance().response.data.appointments);
                    } else {
                        ESuperBillUtil.getInstance()
                                .loadDentalAppointments(getAct(), getPatPid(), true,
                                        () -> {
                                            if (PatientAppointmentModel.getInstance().isValidData()) {
                                                AppointmentUtil
                                                        .invokeEncAppoint(getAct(),
                                                                "eSuperBillDirection",
                                                                PatientAppointmentModel.getInstance().response.data.appointments);
                                            } else {
                                                showToast("No appointments are available");
                                            }
                                        });
                    }
                };
                if (isAppointLink()) {
                    mAppointmentEt.setEnabled(false);
                } else {
                    mAQuery.id(mAppointmentEt).clicked(listener);
                    mAQuery.id(R.id.sp_appointment).clicked(listener);
                }

                handleDentalCaseViews();
                setProceduresAdapter();
            } else {
                showView(mAQuery, R.id.sp_past_encounters);
                goneView(mAQuery, R.id.sp_appointment);
            }
            // For an existing bill the edit flag, charge id and the title button's provider name
            // come from it. Encounter, provider, referring, location and reason data are copied
            // only on the first build and not after a pause, so edits made before pausing survive.
            if (isValidBill()) {
                getAddInstance().isEditable = mIsBillEditable;
                getAddInstance().chargeId = mIsBillCharge.id;
                mProviderName = mIsBillCharge.renderingProvider;
                if (!getAddInstance().isPaused) {
                    if (isFormEncValid()) {
                        if (!isFromAppointment()) {
                            getAddInstance().encounter = mIsBillCharge.formEncounter;
                            mSelectedEncounter = getAddInstance().encounter;
                            populateEncounterData(false);
                        }
                    } else {
                        if (TextUtils.isValidValues(mIsBillCharge.encounterDate)) {
                            setEncDate(DateTimeUtil
                                    .getValidDateFormat(mIsBillCharge.encounterDate));
                            getAddInstance().serviceDate = mIsBillCharge.encounterDate;
                        }
                        populateBillData();
                    }
                }

                // Dental procedures are cloned from the bill, skipping ids already in the model,
                // so rebuilding the view does not duplicate them.
                if (isFromAppointment()) {
                    getAddInstance().initDentalCpt();
                    if (ListUtil.isValidList(mIsBillCharge.dentalCptList)) {
                        for (DProDataModel dentalProcedure : mIsBillCharge.dentalCptList) {
                            if (getAddInstance().dentalCptNotExist(dentalProcedure.id)) {
                                getAddInstance().dentalProcList.add(dentalProcedure.clone());
                            }
                        }
                    }
                    setProceduresAdapter();
                } else {
                    setCptDataModel(true);
                    setProceduresAdapter();
                }

                // Copay and advance come from the bill only on the first build; the bill's default
                // advance replaces the model advance, and its method and card type titles are
                // looked up from their ids.
                if (!getAddInstance().isPaused) {
                    if (getAddInstance().copay == null) {
                        getAddInstance().copay = new Copay();
                    }
                    if (mIsBillCharge.copay != null) {
                        getAddInstance().copay = mIsBillCharge.copay;
                    }

                    if (getAddInstance().advance == null) {
                        getAddInstance().advance = new Copay();
                    }
                    if (ListUtil.isValidList(mIsBillCharge.advances)) {
                        getAddInstance().advance = mIsBillCharge.getDefaultAdvance();
                        getAddInstance().advance.method =
                                ESuperBillSettingModel.getInstance()
                                        .getTitleByID(getAddInstance().advance.payment_type_id);
                        getAddInstance().advance.cardType =
                                ESuperBillSettingModel.getInstance()
                                        .getCardByID(getAddInstance().advance.card_type_id);
                    }
                }

                // A referring provider from the bill is used only when the model has none, so a
                // provider chosen before a pause is kept.
                if (getAddInstance().referringProvider == null && TextUtils
                        .isValidValues(mIsBillCharge.referringProviderId)) {
                    setReferringProvider(mIsBillCharge.referringProviderId,
                            mIsBillCharge.referringProvider);
                    setReferringViewData();
                }
                setReason();
            }
            // With diagnoses the list is bound; without, the empty message shows and the buttons
            // hide, since performSaveOrSign refuses a bill without diagnoses.
            if (getAddInstance().isValidCodes()) {
                setIcdCodeAdapter(false);
            } else {
                setIcdListEmptyMsg();
                goneBottomView();
            }
            // Outside the dental flow, selected CPT search results that are not yet items are
            // converted and added; if only items exist they are bound and the buttons shown; with
            // neither the buttons hide.
            if (!isFromAppointment()) {
                if (getAddInstance().isValidCptCodes()) {
                    setCptDataModel(true);

                    for (CptSearchModel cptSearchModel : getAddInstance().cptCodesSelectionList) {
                        CptCodeItemDataModel dataModel = getCptCodeModel(cptSearchModel);
                        if (getAddInstance().cptCodeDataModelNotExist(dataModel.cptCode)) {
                            addToCptCodeModel(dataModel);
                        }
                    }

                    setProceduresAdapter();
                } else if (getAddInstance().cptCodeDataModelValid()) {
                    setProceduresAdapter();
                    visibleBottomView();
                } else {
                    goneBottomView();
                }
            }

            tv.setOnClickListener(view -> {
                saveDataIntoModel();
                showAdvancedAndCopayDialog("copay", getAddInstance().copay);
            });

            // Editing a bill with a positive advance locks the advance field; updateCopayViews
            // unlocks it again when the amount returns to zero.
            if (mIsBillEditable && TextUtils.isValidEtString(mAdvanceAmountEt)) {
                if (TextUtils.getDoubleValFromFieldText(mAdvanceAmountEt) > 0.0) {
                    mAdvanceAmountEt.setEnabled(false);
                }
            }
            tv1.setOnClickListener(tvSelectAdvanceListener);
            rvInsurance = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_insurance);

            mResponsibleSp = getSpinner("Responsible",
                    R.id.sp_responsible, false, null);
            mCopayTypeSp = getSpinner("Copay Type",
                    R.id.sp_copay_type, isCopyTRequired(), null);

            // The bill-to spinner is labelled Insurance in the dental flow and Bill To otherwise.
            mInsTypeSp = getSpinner(isFromAppointment() ? "Insurance" : "Bill To",
                    R.id.sp_ins_type, true, null);

            setCopayTypeSp();
            updatePaidCheckBox();
            // After a second, the provider-note flow moves focus to the E&M field; clearFocus does
            // nothing in other flows.
            mUiHandler.postDelayed(AddESuperBillFragment.this::clearFocus, 1000);
            Logger.log("mVisitReasonAutoComp ");
        }
    }

    private void setCopayVal(String copayVal) {
        mCopayAmountET.setText(copayVal);
    }

    private void setAdvancesVal(String advancesVal) {
        mAdvanceAmountEt.setText(advancesVal);
    }

    private void setEncType() {
        // Fills the encounter type field from settings with the model's type as its text. Picking
        // a type stores it and reloads the E&M categories, since getValidEnmCodes filters them by
        // type.
        String defaultData = NONE;
        if (getAddInstance().isValidEncType()) {
            defaultData = getAddInstance().encType.toString();
        }
        if (ESuperBillSettingModel.getInstance().isEncounterTypesValid()) {
            AutoCompleteUtil.setWithLocalDataOakMed(getAct(), mEncTypeAutoComp,
                    ESuperBillSettingModel.getInstance().response.data.encounterTypes,
                    defaultData, selected -> {
                        getAddInstance().encType = (EncType) selected;
                        populateEMCodesForAC();
                        showCrossOnEncType(getAddInstance().encType.toString());
                    });
        }
        showCrossOnEncType(defaultData);
    }

    private void showCrossOnEncType(String defaultData) {
        // With a type set, the cross button clears the model's encounter type and CPT modifiers
        // are requested for the type; without one the cross is hidden.
        if (isTextValid(defaultData)) {
            AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.local_auto_enc_type, true,
                    () -> {
                        ESuperBillDataModel.getInstance().encType = null;
                    });
            performCptModService();
        } else {
            AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.local_auto_enc_type);
        }
    }

    private void updateCopayOnPaid() {
        // A paid copay locks the amount field. An unpaid one unlocks it and rebuilds the insurance
        // spinner with Self Pay and Insurance choices; since updatePaidCheckBox calls this, the
        // rebuild follows every copay text change.
        if (isPaidChecked()) {
            Util.markDisableEditText(mCopayAmountET);
        } else {
            Util.markEnableEditText(mCopayAmountET);
            mInsTypeSp = getSpinner("Insurance",
                    R.id.sp_ins_type, false, null);
            mInsTypes = new ArrayList<>();
            mInsTypes.add("Self Pay");
            mInsTypes.add("Insurance");
            setSpInsTypeAdapter();
        }
    }

    private boolean isPaidChecked() {
        return mPaidCheckBox.isChecked();
    }

    private void updatePaidCheckBox() {
        // The box is enabled only while copay text exists, and its check state comes from the
        // copay model's paid string rather than from the box's previous state.
        mPaidCheckBox.setEnabled(!getCopayEtText().isEmpty());
        mPaidCheckBox.setChecked(getAddInstance().copay != null && TextUtils.getBoolFromStr(
                getAddInstance().copay.paid));
        updateCopayOnPaid();
    }


    private void addToCptCodeModel(CptCodeItemDataModel model) {
        // Creates the item list on first use; the model's addcptModel performs the add itself.
        if (getAddInstance().cptCodeDataModelList == null) {
            getAddInstance().initCptModel();
        }
        if (getAddInstance().cptCodeDataModelList != null) {
            getAddInstance().addcptModel(model);
        }
    }

    private CptCodeItemDataModel getCptCodeModel(CptSearchModel spCptSearch) {
        // Builds a CPT item from a search result with DOS from and to set to mSelectedDate; a null
        // result gives an empty item.
        CptCodeItemDataModel model = new CptCodeItemDataModel();
        if (spCptSearch != null) {
            model.cptCode = spCptSearch.cptCode;
            model.shortDesc = spCptSearch.cptDescShort;
            model.title = spCptSearch.title;
            model.dos.from = mSelectedDate;
            model.dos.to = mSelectedDate;
            model.cptModel = spCptSearch;
        }
        return model;
    }

    private void setDefaultDate() {
        // The current date time becomes the shown date and, only when the model has none, the
        // service date.
        mSelectedDate = DateTimeUtil.getCurrentDateTime(false);
        setEncDate(mSelectedDate);
        setServiceDate(mSelectedDate);
    }

    private void initDentalView() {
        // Creates the dental-only widgets; the rendering provider search layout is built here too,
        // so mRenderingLayout exists only in the dental flow.
        initRenderingView();
        mSpSpeciality = getSpinner("Specialty",
                R.id.spSpeciality, false, null);
        mEtMissingToothNum = Util.getDisableFloatingCommentInputNoFocus(mAQuery, "Tooth Number",
                R.id.spToothNum, false, false,
                null);
        mEtExtractedToothNum = Util.getDisableFloatingCommentInputNoFocus(mAQuery, "Tooth Number",
                R.id.spExtractToothNum, false, false,
                null);
        mSpTotalMonths = getSpinner("Orthodontics Treatment Total Months",
                R.id.spTotalMonths, false, null);
        mSpRemainingMonths = getSpinner("Orthodontics Treatment Remaining Months",
                R.id.spRemainingMonths, false, null);
        mEtPlacementDate = Util.getDisableFloatingInput(mAQuery, "Orthodontics Treatment Placement Date",
                R.id.etPlacementDate, false, null, false);
    }

    private void fillSelectedTooth() {
        // Rebuilds tooth selections from the bill's comma-separated M (missing) and E (extracted)
        // strings after clearing earlier ones; without a bill the selections end empty.
        if(ListUtil.isValidList(getAddInstance().selectedMissingToothNum)){
            getAddInstance().selectedMissingToothNum.clear();
        }
        if(ListUtil.isValidList(getAddInstance().selectedExtractedToothNum)){
            getAddInstance().selectedExtractedToothNum.clear();
        }
        if(isValidBill() && mIsBillCharge.isValidToothMissingExt()){
            if (TextUtils.isTextValid(mIsBillCharge.toothStatusMissingExt.M)){
                ArrayList<String> toothNum = ListUtil.getArrayFromCommaSepString(mIsBillCharge.toothStatusMissingExt.M);
                getAddInstance().getToothArrayFromResponse(toothNum,true);
            }
            if (TextUtils.isTextValid(mIsBillCharge.toothStatusMissingExt.E)){
                ArrayList<String> extNum = ListUtil.getArrayFromCommaSepString(mIsBillCharge.toothStatusMissingExt.E);
                getAddInstance().getToothArrayFromResponse(extNum,false);
            }
        }

    }

    private void handleDentalCaseViews() {
        // Only the dental flow changes anything here: orthodontic and rendering sections show, E&M
        // and ordering and referring fields hide, and the checkboxes, month spinners, tooth fields
        // and placement date get their handlers.
        if (isFromAppointment()) {
            showView(mAQuery, R.id.llOrthoContainer, R.id.llRenderingPrvContainer);
            goneView(mAQuery, R.id.emCodeLayout, R.id.llOrhtoTime, R.id.autoCompleteReferringPro, R.id.sp_ordering_provider);

            mAQuery.id(R.id.chkAsstSurgeon).clicked(v -> {
                // The checkbox state is toggled in the field, shown, and copied into the model;
                // the save request reads the field.
                mIsAssistantSurgeon = !mIsAssistantSurgeon;
                mAQuery.id(R.id.chkAsstSurgeon).checked(mIsAssistantSurgeon);
                getAddInstance().isAssistantSurgeon = mIsAssistantSurgeon;
            });

            ArrayList<String> total = new ArrayList<>();
            // Both month spinners offer the values 1 through 15 as strings, stored into the model
            // as picked.
            for (int i = 1; i <= 15; i++) total.add(String.valueOf(i));

            SpinnerUtil.setSpinnerDefaultData(mSpTotalMonths, "Please select");
            SpinnerUtil.setSpinnerDefaultData(mSpRemainingMonths, "Please select");

            SpinnerUtil.setSpinnerAdapter(getAct(), mSpTotalMonths, SpinnerUtil.getSpinnerData(total), mSpinnerItemClick -> getAddInstance().treatmentTotalMonths = mSpinnerItemClick.dataItem.toString());
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpRemainingMonths, SpinnerUtil.getSpinnerData(total), mSpinnerItemClick -> getAddInstance().treatmentRemainingMonths = mSpinnerItemClick.dataItem.toString());

            mEtMissingToothNum.setText("Please select");
            mEtExtractedToothNum.setText("Please select");

            mEtPlacementDate.setOnClickListener(v -> {
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtPlacementDate, false, false);
                // The picked date is stored in server format in the model while the field keeps
                // its display text.
                DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> getAddInstance().placementDate = DateTimeUtil.getServerDate("" + mEtPlacementDate.getText()));
            });
            // The comments field is relabelled Claim Note in the dental flow.
            Util.updateRequiredToOptional(mAQuery, "Claim Note", R.id.edtComments, false);

            mEtToothStatus.setText("Missing");
            mEtToothExtracted.setText("To Be Extracted");

            mEtToothStatus.setEnabled(false);
            mEtToothExtracted.setEnabled(false);

            mEtMissingToothNum.setOnClickListener(v -> showToothNumDialog(true, mEtMissingToothNum));
            mEtExtractedToothNum.setOnClickListener(v -> showToothNumDialog(false, mEtExtractedToothNum));

            mAQuery.id(R.id.chkOrthodontics).clicked(v -> {
                mOrthoTreatment = !mOrthoTreatment;
                mAQuery.id(R.id.chkOrthodontics).checked(mOrthoTreatment);
                getAddInstance().orthoTreatment = mOrthoTreatment;
                goneView(mAQuery, R.id.llOrhtoTime);
                if (getAddInstance().orthoTreatment)
                    showView(mAQuery, R.id.llOrhtoTime);
            });
        }


    }

    private void handleOrthodonticsReadOnlyViews() {
        // Locks the dental inputs; makeBillReadOnly calls it only in the dental flow, where these
        // fields exist.
        mEtMissingToothNum.setEnabled(false);
        mEtExtractedToothNum.setEnabled(false);
        mEtPlacementDate.setEnabled(false);

        SpinnerUtil.disableSpinner(getContext(), mSpRemainingMonths);
        SpinnerUtil.disableSpinner(getContext(), mSpTotalMonths);
        mAQuery.id(R.id.chkAsstSurgeon).enabled(false);
        mAQuery.id(R.id.chkOrthodontics).enabled(false);
    }

    private void showToothNumDialog(boolean missing, EditText eText) {
        // Opens a multi-select tooth list only when settings hold tooth numbers. Picked entries
        // are cloned into the missing or extracted selection, the model's comma string is rebuilt,
        // and the field shows the option ids separated by commas with the trailing comma removed.
        if (ESuperBillSettingModel.getInstance().isValidToothNumList())
            SearchUtil.getInstance().loadSearchDialog(this, getAddInstance().updateToothNumList(missing), "Tooth Number", missing ? DentalUtil.getClonedDDefaultMList(getAddInstance().selectedMissingToothNum) : DentalUtil.getClonedDDefaultMList(getAddInstance().selectedExtractedToothNum), false, 32, NONE, list -> {
                if (missing) {
                    getAddInstance().selectedMissingToothNum.clear();
                    getAddInstance().selectedMissingToothNum.addAll(DentalUtil.getClonedDDefaultMList((ArrayList) list));
                    getAddInstance().missingTooth = getAddInstance().getCommaSepStr(true);
                } else {
                    getAddInstance().selectedExtractedToothNum.clear();
                    getAddInstance().selectedExtractedToothNum.addAll(DentalUtil.getClonedDDefaultMList((ArrayList) list));
                    getAddInstance().extTooth = getAddInstance().getCommaSepStr(false);
                }
                if (ListUtil.isValidList(getAddInstance().selectedMissingToothNum) || ListUtil.isValidList(getAddInstance().selectedExtractedToothNum)) {
                    String res = NONE;
                    for (DentalDefaultModel teethNumModel : missing ? getAddInstance().selectedMissingToothNum : getAddInstance().selectedExtractedToothNum) {
                        res = res + teethNumModel.optionId + SPACE + Constants.COMMA + SPACE;
                    }
                    res = TextUtils.removeCommaFromEnd(res);
                    eText.setText(res);
                } else eText.setText(NONE);
            });
    }

    private void setInsuranceClick() {
        // Runs once, when patient insurances finish loading, to apply defaults and refresh the
        // insurance spinners.
        if (isLoadDefault) {
            isLoadDefault = false;
            setInsuranceDefaultValue();
            setInsuranceSpinnersValues();
        }
    }

    private void invokeInsuranceScreen() {
        // Opens the insurance list with the patient's non-self-pay insurances and the current
        // selection. On return the selection is replaced, the copay type cleared, the claim type
        // and list redrawn and fees requested. With no such insurances an alert shows and the
        // spinner falls back to Self Pay.
        if (PatientInsuranceModel.getInstance().isValidData()) {
            if (isValidAct()) {
                ArrayList<InsuranceMeta> metaList = getInsuranceMetaList(PatientInsuranceModel.getInstance().response.data, false);
                if (!metaList.isEmpty()) {
                    InsuranceListFragment insuranceListFragment = InsuranceListFragment.newInstance(metaList, getAddInstance().selectedInsuranceList);
                    insuranceListFragment.setDiagnosisDoneListener(list -> {
                        getAddInstance().selectedInsuranceList.clear();
                        getAddInstance().selectedInsuranceList.addAll(list);
                        getAddInstance().selectCopayType = null;
                        mUiHandler.post(() -> {
                            setDefaultClaimType();
                            setInsuranceRvAdapter();
                            updateInsRvVisibility();
                            callGetFS(NONE);
                        });
                    });
                    BaseActivity.replaceFragmentByTag(getAct(), insuranceListFragment);
                } else {
                    DialogUtil.showInfoHtmlDialog(getAct(), "Alert!", "Patient Insurance not exist", null);
                    setInsuranceSpValue();
                }
            }
        } else {
            DialogUtil.showInfoHtmlDialog(getAct(), "Alert!", "Patient Insurance not exist", null);
            setInsuranceSpValue();
        }
    }

    private void setInsuranceSpValue() {
        // Resets to one synthetic self-pay entry and shows Self Pay.
        mSelectedInsType = "Self Pay";
        addSelfPay(true);
        SpinnerUtil.setSpinnerDefaultData(mInsTypeSp, mSelectedInsType);
    }

    private boolean isBillValidId() {
        // True only for a bill that already has a server id, which is how edits are told apart
        // from new bills in the insurance code.
        return isValidBill() && TextUtils.isTextValid(mIsBillCharge.id);
    }

    private void setInsuranceSpinnersValues() {
        // Rebuilds the Responsible spinner. In insurance mode on the first build, a bill's copay
        // type id is matched against the loaded copay types and shown.
        setSpResponsibleAdapter();
        if (!getAddInstance().isPaused && !isEqualStr(mSelectedInsType, "Self Pay")) {
            mUiHandler.post(() -> {
                if (isValidBill() && mIsBillCharge.isValidCopay() && CopayTypeModel.getInstance().isValidCopayList())
                    for (CopayTypeModel.CopayType copayType : CopayTypeModel.getInstance().response.copayTypeList) {
                        if (copayType != null) {
                            if (TextUtils.areTwoStrEqIgnore(copayType.optionId, mIsBillCharge.copay.copayType)) {
                                getAddInstance().selectCopayType = copayType;
                            }
                        }
                    }
                setCopayTypeSp();
            });
        }
    }

    private void setCopayTypeSp() {
        if (mCopayTypeSp != null && getAddInstance().selectCopayType != null) {
            SpinnerUtil.setSpinnerDefaultData(mCopayTypeSp, getAddInstance().selectCopayType.toString());
        }
    }

    private void reSetCopayTypeSp() {
        SpinnerUtil.setSpinnerDefaultData(mCopayTypeSp, NONE);
        setCopayVal(NONE);
    }

    private void setCopayTypeSpValue(String copayTypeId) {
        if (TextUtils.isTextValid(copayTypeId)) {
            SpinnerUtil.setSpinnerDefaultData(mCopayTypeSp, CopayTypeModel.getInstance().getDefaultValue(copayTypeId).toString());
            setCopayVal(mCopayAmountValue);
        }
    }

    private void setSpResponsibleAdapter() {
        // Offers one claim type per selected insurance that getSelectedInsurance keeps. Choosing
        // one clears the bill's stored responsible party, so getRespectiveInsParty stops
        // preferring it, and requests fees again.
        ArrayList<InsuranceMeta> selList = getSelectedInsurance();
        if (ListUtil.isValidList(selList)) {
            ArrayList<ClaimIncTypeModel.ClaimIncType> list = new ArrayList<>();
            for (InsuranceMeta meta : selList) {
                if (meta != null) {
                    ClaimIncTypeModel.ClaimIncType claimIncType = ClaimIncTypeModel.getInstance().getClaimTypeById(meta.type);
                    if (claimIncType != null)
                        list.add(claimIncType);
                }
            }
            SpinnerUtil.setSpinnerAdapter(getAct(), mResponsibleSp, SpinnerUtil.getSpinnerData(list), mSpinnerItemClick -> {
                if (isValidBill()) mIsBillCharge.responsibleParty = NONE;
                getAddInstance().selectClaimType = (ClaimIncTypeModel.ClaimIncType) mSpinnerItemClick.dataItem;
                callGetFS(NONE);
            });
        }
        if (isValidClaim()) {
            SpinnerUtil.setSpinnerDefaultData(mResponsibleSp, getAddInstance().selectClaimType.title);
        }
    }

    private ArrayList<InsuranceMeta> getSelectedInsurance() {
        // Filters the selection by bill-to mode: Self Pay keeps only entries with id "-1",
        // Insurance keeps the rest. On SMC setups a dental appointment at a location whose
        // lower-cased name has "dental" after its first character keeps only active default plans
        // of plan type "2"; elsewhere plan type "2" is dropped.
        ArrayList<InsuranceMeta> list = new ArrayList<>();
        for (InsuranceMeta meta : getAddInstance().selectedInsuranceList)
            if (meta != null) {
                if (isEqualStr(mSelectedInsType, "Self Pay")) {
                    if (isEqualStr(meta.id, "-1")) list.add(meta);
                } else if (isEqualStr(mSelectedInsType, "Insurance")) {
                    if (!isEqualStr(meta.id, "-1"))
                        if (isSMC()) {
                            if (isFromAppointment() && getAddInstance().isValidLocation() && getAddInstance().location.name.toLowerCase().indexOf("dental") > 0) {
                                if (isEqualStr(meta.planType, "2") && TextUtils.getBoolFromStr(meta.active) && TextUtils.getBoolFromStr(meta.isDefault))
                                    list.add(meta);
                            } else {
                                if (!isEqualStr(meta.planType, "2")) list.add(meta);
                            }
                        } else list.add(meta);
                }
            }
        return list;
    }

    private boolean isValidClaim() {
        return getAddInstance().selectClaimType != null;
    }

    private boolean isValidInsuranceTitle() {
        // A Secondary responsible party counts as a missing primary; the save buttons then show
        // the alert and stop.
        return isValidClaim() && isEqualStr(getAddInstance().selectClaimType.title, "Secondary");
    }

    private void checkForSecondaryInsurance() {
        if (isValidInsuranceTitle()) {
            DialogUtil.showInformationDialog(getAct(), "Alert!", "Primary Insurance must be selected", null);
        }
    }

    private void setSpCopayTypeAdapter() {
        // Binds the copay types once loaded, and a pick stores the type in the model; the current
        // choice is shown either way.
        if (CopayTypeModel.getInstance().isValidCopayList()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mCopayTypeSp, SpinnerUtil.getSpinnerData(CopayTypeModel.getInstance().response.copayTypeList), mSpinnerItemClick -> getAddInstance().selectCopayType = (CopayTypeModel.CopayType) mSpinnerItemClick.dataItem);
        }
        setCopayTypeSp();
    }

    private void setSpInsTypeAdapter() {
        // The spinner opens on the mode derived from the selection. Picking Insurance opens the
        // insurance list; any other choice clears the copay type and resets to self pay. The
        // insurance list's visibility follows the mode.
        SpinnerUtil.setSpinnerDefaultData(mInsTypeSp, getSelectedBillTo());
        SpinnerUtil.setSpinnerAdapter(getAct(), mInsTypeSp, SpinnerUtil.getSpinnerDataForString(mInsTypes), mSpinnerItemClick -> {
            mSelectedInsType = (String) mSpinnerItemClick.dataItem;
            if (isEqualStr(mSelectedInsType, "Insurance")) {
                invokeInsuranceScreen();
            } else {
                getAddInstance().updateCopayType(null);
                setSelfPaySp();
            }
            updateInsRvVisibility();
        });
        updateInsRvVisibility();
    }

    private void setSelfPaySp() {
        // Resets the selection to self pay, blanks every CPT charge, clears the copay type and
        // amount, and then requests fees again.
        selfPayReset();
        makeEmptyCptCharges(false);
        getAddInstance().selectCopayType = null;
        reSetCopayTypeSp();
        setCopayTypeSp();
        callGetFS(NONE);
    }

    private void selfPayReset() {
        // Replaces the selection with the patient's SelfPay group insurances, then re-derives the
        // claim type and rebuilds the Responsible spinner.
        getAddInstance().selectedInsuranceList.clear();
        getAddInstance().selectedInsuranceList.addAll(getInsuranceMetaList(PatientInsuranceModel.getInstance().response.data, true));
        if (!isValidInsurance())
            addSelfPay(false);
        setDefaultClaimType();
        setSpResponsibleAdapter();
    }

    private String getSelectedBillTo() {
        // Any entry of type "PA" means Self Pay, any other non-empty selection means Insurance,
        // and an empty selection keeps the previous mode.
        if (ListUtil.isValidList(getAddInstance().selectedInsuranceList)) {
            for (InsuranceMeta meta : getAddInstance().selectedInsuranceList)
                if (meta != null && isEqualStr(meta.type, "PA")) {
                    mSelectedInsType = "Self Pay";
                    return mSelectedInsType;
                }
            mSelectedInsType = "Insurance";
        }
        return mSelectedInsType;
    }

    private void updateInsRvVisibility() {
        // Outside insurance mode, a selection whose first entry is not self pay is replaced by the
        // synthetic self-pay entry and the list hides.
        if (TextUtils.isTextValid(mSelectedInsType)) {
            boolean isInsVisible = isEqualStr(mSelectedInsType, "Insurance");
            if (!isInsVisible)
                addSelfPay(false);
            mAQuery.id(R.id.rv_insurance).visibility(isInsVisible ? View.VISIBLE : View.GONE);
        }
        setInsuranceSpinnersValues();
    }

    // Replaces the selection with a single self-pay entry, always when replace is set,
    // otherwise only when the first selected entry is not already self-pay.
    private void addSelfPay(boolean replace) {
        if (replace || (isValidInsurance() && !isEqualStr(getAddInstance().selectedInsuranceList.get(0).type, "PA"))) {
            getAddInstance().selectedInsuranceList.clear();
            // Id "-1" is how getSelectedInsurance recognises this entry, and type "PA" is how
            // getSelectedBillTo does.
            InsuranceMeta payMeta = new InsuranceMeta();
            payMeta.id = "-1";
            payMeta.type = "PA";
            payMeta.planId = "-1";
            payMeta.planName = "Self Pay";
            payMeta.insuranceType = "Patient";
            getAddInstance().selectedInsuranceList.add(payMeta);
        }
    }

    private void loadPatientInsurance() {
        // Insurances are requested only when the shared model has none, and the callback applies
        // defaults; when already loaded, defaults apply at once unless the bill is read-only.
        if (!PatientInsuranceModel.getInstance().isValidData()) {
            ESuperBillUtil.getInstance().loadPatientInsurances(getAct(), getPatPid(), this::setInsuranceClick);
        } else {
            if (!mIsBillReadOnly) {
                setInsuranceDefaultValue();
                setInsuranceSpinnersValues();
            }
        }
    }

    private void setInsuranceDefaultValue() {
        // A patient whose selfPay flag is "1" starts as self pay. Otherwise a bill without an id
        // picks every default insurance not yet selected, keeping the copay type id and amount of
        // the last one found; without non-self-pay insurances it uses the SelfPay group, and with
        // nothing at all the synthetic self-pay entry.
        if (TextUtils.isValueOne(AppData.getInstance().getSelectedPatient().selfPay)) {
            mSelectedInsType = "Self Pay";
            addSelfPay(true);
            SpinnerUtil.setSpinnerDefaultData(mInsTypeSp, mSelectedInsType);
            mAQuery.id(R.id.rv_insurance).visibility(View.GONE);
        } else {
            if (!isBillValidId()) {
                if (!isValidInsurance() && PatientInsuranceModel.getInstance().isValidData()) {
                    ArrayList<InsuranceMeta> metaList = getInsuranceMetaList(PatientInsuranceModel.getInstance().response.data, false);
                    if (!metaList.isEmpty()) {
                        for (InsuranceMeta meta : metaList) {
                            if (meta != null && TextUtils.getBoolFromStr(meta.isDefault) && !getAddInstance().isInsuranceExist(meta)) {
                                getAddInstance().selectedInsuranceList.add(meta);
                                mCopayValue = meta.copay;
                                mCopayAmountValue = meta.copayAmount;
                            }
                        }
                        if (isValidInsurance()) {
                            mSelectedInsType = "Insurance";
                            setDefaultClaimType();
                            setCopayTypeSpValue(mCopayValue);
                        }
                    } else {
                        getAddInstance().selectedInsuranceList.addAll(getInsuranceMetaList(PatientInsuranceModel.getInstance().response.data, true));
                        mSelectedInsType = "Self Pay";
                        setDefaultClaimType();
                    }
                }
                if (!isValidInsurance()) {
                    addSelfPay(true);
                    mSelectedInsType = "Self Pay";
                    setDefaultClaimType();
                }
                SpinnerUtil.setSpinnerDefaultData(mInsTypeSp, mSelectedInsType);
                updateInsRvVisibility();
            }
            if (isValidInsurance()) {
                // With insurance present, the copay type, claim type, list, Responsible spinner
                // and copay type value are refreshed on the next UI message.
                mUiHandler.post(() -> {
                    setCopayTypeSpValue(mCopayValue);
                    setDefaultClaimType();
                    setInsuranceRvAdapter();
                    setSpResponsibleAdapter();
                    setCopayTypeValue();
                    updateInsRvVisibility();
                });
            }
        }
    }

    private void setDefaultClaimType() {
        // Chooses the claim type matching getRespectiveInsParty; a type the claim list does not
        // know leaves the current choice.
        if (isValidInsurance()) {
            ClaimIncTypeModel.ClaimIncType claimIncType = ClaimIncTypeModel.getInstance().getClaimTypeById(getRespectiveInsParty());
            if (claimIncType != null) {
                getAddInstance().selectClaimType = claimIncType;
            }
        }
    }

    private String getRespectiveInsParty() {
        // Prefers the insurance whose responsible party equals the bill's stored one, ignoring
        // "PA"; otherwise the first selected entry's type. The selection must be non-empty because
        // of the get(0).
        String res = NONE;
        if (isValidBill() && TextUtils.isTextValid(mIsBillCharge.responsibleParty) && !isEqualStr(mIsBillCharge.responsibleParty, "PA")) {
            for (InsuranceMeta meta : getAddInstance().selectedInsuranceList) {
                if (meta != null && isEqualStr(meta.responsibleParty, mIsBillCharge.responsibleParty)) {
                    res = meta.type;
                    break;
                }
            }
        }
        if (res.isEmpty()) {
            res = getAddInstance().selectedInsuranceList.get(0).type;
        }
        return res;
    }

    private boolean isValidInsurance() {
        return ListUtil.isValidArrayList(getAddInstance().selectedInsuranceList);
    }

    private void setCopayTypeValue() {
        // Runs only when a copay type is already chosen, and then replaces it with the type named
        // by the first insurance's copay id when that id is known.
        if (getAddInstance().selectCopayType != null) {
            CopayTypeModel.CopayType copayType = CopayTypeModel.getInstance().getDefaultValue(getAddInstance().selectedInsuranceList.get(0).copay);

            if (copayType != null) {
                getAddInstance().selectCopayType = copayType;
                SpinnerUtil.setSpinnerDefaultData(mCopayTypeSp, copayType.toString());
            }
        }
    }

    private void getClaimIncTypeList() {
        // Claim types load once into their singleton; the callback sets the default claim type and
        // rebuilds the Responsible spinner.
        if (!ClaimIncTypeModel.getInstance().isValidClaimIncTypeList()) {
            CallBack callBack = new CallBack(this, "getClaimIncTypeCallback");

            mEBillService.getClaimIncTypes(callBack, false);
        }
    }

    public void getClaimIncTypeCallback(Object caller, Object object) {
        ClaimIncTypeModel.getInstance().setList((ClaimIncTypeModel) object);

        setDefaultClaimType();
        setSpResponsibleAdapter();
    }

    private void getCopayTypeList() {
        // Copay types load once; when already cached the spinner is bound at once.
        if (!CopayTypeModel.getInstance().isValidCopayList()) {
            CallBack callBack = new CallBack(this, "getCopayTypesCallback");

            mEBillService.getCopayTypes(callBack, false);
        } else {
            setSpCopayTypeAdapter();
        }
    }

    public void getCopayTypesCallback(Object caller, Object object) {
        CopayTypeModel.getInstance().setList((CopayTypeModel) object);

        // Only a valid response code binds the spinner; otherwise the copay type stays empty.
        if (ServiceUtil.isValidCode(CopayTypeModel.getInstance().response.code)) {
            setSpCopayTypeAdapter();
        }
    }

    private void setInsuranceRvAdapter() {
        // A new adapter is built over the live selection list each time. After a cross click the
        // claim type and spinners are re-derived; an emptied list falls back to self pay and
        // hides, and a selection without any plan id blanks the CPT charges.
        if (isValidInsurance()) {
            rvInsurance = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_insurance);

            rvInsurance.setAdapter(null);
            InsuranceRVAdapter insuranceRVAdapter = new InsuranceRVAdapter(getAct(), getAddInstance().selectedInsuranceList);

            rvInsurance.setAdapter(insuranceRVAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), rvInsurance);

            insuranceRVAdapter.setCrossClickedListener((data) -> {
                setDefaultClaimType();
                setInsuranceSpinnersValues();

                if (!isValidInsurance()) {
                    setInsuranceSpValue();
                    setSelfPaySp();

                    goneView(mAQuery, R.id.rv_insurance);
                } else if (getAddInstance().getPlanId().isEmpty()) {
                    makeEmptyCptCharges(false);
                }
            });
            mAQuery.id(R.id.rv_insurance).visibility(View.VISIBLE);
            Util.setListViewEmptyViewText(mAQuery, NONE);
        } else {
            Util.setListViewEmptyViewText(mAQuery, "Record doesn't exist.");
        }
    }

    private ArrayList<InsuranceMeta> getInsuranceMetaList(ArrayList<PatientInsuranceModel.Data> insuranceList, boolean isSelfPay) {
        // Splits patient insurance groups by whether the group title is "SelfPay", keeping entries
        // of the wanted kind and tagging each with its group title in typeOrdinal. The entries are
        // the response objects themselves, so the tag is written into the cached response.
        ArrayList<InsuranceMeta> success = new ArrayList<>();

        for (PatientInsuranceModel.Data data : insuranceList) {
            if (data != null && (isSelfPay && isEqualStr(data.title, "SelfPay") || !isSelfPay && !isEqualStr(data.title, "SelfPay")) && ListUtil.isValidList(data.insurances)) {

                for (InsuranceMeta meta : data.insurances) {
                    meta.typeOrdinal = data.title;
                    success.add(meta);
                }
            }
        }
        return success;
    }

    private void setReferringProvider(String providerId, String providerName) {
        // Creates the referring provider model only when both id and name are valid values.
        if (TextUtils.isValidValues(providerId, providerName)) {
            initReferringPro();
            getAddInstance().referringProvider.setProviderId(providerId);
            getAddInstance().referringProvider.setProviderName(providerName);
        }
    }

    private void initReferringPro() {
        // Both init methods create the provider model lazily so its setters can be called safely
        // afterwards.
        if (getAddInstance().referringProvider == null) {
            getAddInstance().referringProvider = new ProviderSearchModel();
        }
    }

    private void initRenderingPro() {
        if (getAddInstance().renderingProvider == null) {
            getAddInstance().renderingProvider = new ProviderSearchModel();
        }
    }

    private void initReferringView() {
        // Picking a referring provider stores the result; the cross stores an empty model rather
        // than null, so later validity checks decide whether it is sent.
        if (isValidAct()) {
            ProviderSearchLayoutUtil.SearchLayout searchUtil = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Referring Provider", getAct(), R.id.autoCompleteReferringPro, false, new ProviderSearchEventCallback() {
                @Override
                public void onProviderSearchCallback(ProviderSearchModel renderDataModel) {
                    getAddInstance().referringProvider = renderDataModel;
                }


                @Override
                public void onCrossClick() {
                    getAddInstance().referringProvider = new ProviderSearchModel();
                }
            });
            mRefAutoComp = searchUtil.getAutoComplete();
            mReferringLayout = searchUtil.setSearchLayout(ProviderSearchType.REFERRING_PROVIDER_NEW);
        }
    }

    private void initRenderingView() {
        // Picking a rendering provider blanks CPT charges, requests fees again and loads the
        // provider's specialties into provSpecialityCallBack; the cross resets the provider and
        // its specialty.
        if (isValidAct()) {
            ProviderSearchLayoutUtil.SearchLayout searchLayoutUtil = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Rendering Provider", getAct(), R.id.autoCompleteRenderingPro, true, new ProviderSearchEventCallback() {
                @Override
                public void onProviderSearchCallback(ProviderSearchModel renderDataModel) {
                    getAddInstance().renderingProvider = renderDataModel;
                    makeEmptyCptCharges(false);
                    callGetFS(NONE);

                    new PatientInvitationService(getAct()).getSpeciality(renderDataModel.getProviderId(), new CallBack(AddESuperBillFragment.this, "provSpecialityCallBack"), true);
                }

                @Override
                public void onCrossClick() {
                    getAddInstance().renderingProvider = new ProviderSearchModel();

                    resetRenderingSpecialty();
                }
            });
            mRendAutoComp = searchLayoutUtil.getAutoComplete();
            mRenderingLayout = searchLayoutUtil.setSearchLayout(ProviderSearchType.RENDERING_PROVIDER);
        }
    }

    private void resetRenderingSpecialty() {
        // Clears the specialty on the model and the spinner together so the saved request and the
        // screen agree.
        getAddInstance().renderingProvider.setProviderSpecialty(NONE);
        getAddInstance().renderingProvider.setProviderSpecialtyId(NONE);

        SpinnerUtil.setSpinnerDefaultData(mSpSpeciality, NONE);
    }

    public void provSpecialityCallBack(Object caller, Object object) {
        // Shows the server message in every case; on success with data the specialty spinner is
        // filled, each pick writes title and id into the rendering provider, and setDefSpecialty
        // sets the initial entry.
        ProvSpecialityModel.getInstance().setList((ProvSpecialityModel) object);

        showToast(ProvSpecialityModel.getInstance().response.message);

        if (ServiceUtil.isValidCode(ProvSpecialityModel.getInstance().response.code)) {

            if (ProvSpecialityModel.getInstance().isValidData()) {
                SpinnerUtil.setSpinnerAdapter(getAct(), mSpSpeciality, ProvSpecialityModel.getInstance().getSpecialityList(), item -> {
                    getAddInstance().provSpeciality = (ProvSpecialityModel.ProvSpeciality) item.dataItem;
                    getAddInstance().renderingProvider.setProviderSpecialty(getAddInstance().provSpeciality.specialityTitle);
                    getAddInstance().renderingProvider.setProviderSpecialtyId(getAddInstance().provSpeciality.specialityId);
                });
                ProvSpecialityModel.getInstance().setDefSpecialty(mSpSpeciality);
            }
        }
    }

    private void setReferringViewData() {
        // Shows the referring provider only when the model holds a valid one.
        if (getAddInstance().isValidRefPro()) {
            this.mReferringLayout.setDefaultProvider(getAddInstance().referringProvider);
        }
    }

    private void showAdvancedAndCopayDialog(String type, Copay model) {

        if (!mIsShownDialog) {
            mIsShownDialog = true;
            if (type.equals("advance")) {
                if (!TextUtils.isTextValid(model.method) || TextUtils.isPositiveInt(model.method)) {
                    model.method = ESuperBillSettingModel.getInstance().getTitleByID(model.payment_type_id);
                }
                if (!TextUtils.isTextValid(model.cardType)) {
                    model.cardType = ESuperBillSettingModel.getInstance().getCardByID(model.card_type_id);
                }
            } else {
                if (isPaidChecked()) {
                    // release the guard so the dialog can be opened again later
                    mIsShownDialog = false;
                    return;
                }
            }

            CopayDialogFragment paymentDialog = CopayDialogFragment.newInstance(type, model);

            // The caller fragment and done listener let the dialog write into the model and then
            // refresh the matching text field through updateCopayViews.
            paymentDialog.setCallerFragment(this);
            paymentDialog.show(getChildFragmentManager(), CopayDialogFragment.class.getName());
            paymentDialog.setDoneListener(() -> updateCopayViews(type));
        }
        try {
            new Handler().post(() -> mIsShownDialog = false);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void updateCopayViews(String type) {
        // Copay text is refreshed from the copay model's copayAmount; otherwise the advance text
        // is refreshed, and the advance field is unlocked again when it reads zero.
        if (mCopayAmountET != null && getAddInstance().copay != null && TextUtils.areTwoStrEqIgnore(type, "copay")) {
            setCopayVal(TextUtils.getFormatText(getAddInstance().copay.copayAmount));

            SpinnerUtil.updateRequiredToOptional(getAct(), "Copay Type", R.id.sp_copay_type, isCopyTRequired());
        } else {
            if (mAdvanceAmountEt != null && getAddInstance().advance != null) {
                setAdvancesVal(TextUtils.getFormatText(getAddInstance().advance.copayAmount));
                if (TextUtils.getDoubleValFromFieldText(mAdvanceAmountEt).doubleValue() == 0) {
                    mAdvanceAmountEt.setEnabled(true);
                }
            }
        }
    }

    private void populateBillData() {
        // For a bill without a form encounter, its rendering provider becomes the ordering
        // provider and its referring provider, location and reason are copied.
        if (TextUtils.isValidValues(mIsBillCharge.renderingProviderId)) {
            getAddInstance().orderingProvider = setOrderingProvider(mIsBillCharge.renderingProviderId, mIsBillCharge.renderingProvider);
            setProviderData(mIsBillCharge.renderingProvider);
        }
        populateReferringData(mIsBillCharge.referringProviderId, mIsBillCharge.referringProviderName);
        setLocationFromEnc(mIsBillCharge.locationId);
        setReason();
    }

    private void populateReferringData(String providerId, String providerName) {
        if (TextUtils.isValidValues(providerId)) {
            setReferringProvider(providerId, TextUtils.getValidText(providerName));
            setReferringViewData();
        }
    }

    private void setReason() {
        // Only fills a missing reason; the key falls back to the reason text when the bill has no
        // reason key.
        if (!getAddInstance().isValidReason() && TextUtils.isValidValues(mIsBillCharge.visitReasonText)) {
            getAddInstance().visitReason = new ESuperBillSettingModel.UtilityObject();

            getAddInstance().visitReason.value = mIsBillCharge.visitReasonText;
            getAddInstance().visitReason.key = TextUtils.isValidValues(mIsBillCharge.visitReason) ? mIsBillCharge.visitReason : mIsBillCharge.visitReasonText;
        }
    }

    private Provider setOrderingProvider(String providerId, String providerName) {
        // Prefers the settings provider with the same id, so fields beyond id and name are
        // present; otherwise builds a minimal Provider from both.
        Provider provider = null;

        if (ESuperBillSettingModel.getInstance().isValidProviders()) {
            provider = (Provider) DataUtil.getObjByKV(ESuperBillSettingModel.getInstance().response.data.providers, "id", providerId);
        }

        if (provider != null) {
            return provider;
        } else {
            provider = new Provider();
            provider.id = providerId;
            provider.name = providerName;
            return provider;
        }
    }

    private void setServiceDate(String calendar) {
        // Never overwrites a service date the model already has.
        if (!TextUtils.isTextValid(getAddInstance().serviceDate)) {
            getAddInstance().serviceDate = calendar;
        }
    }

    private boolean isFormEncValid() {
        return isValidBill() && mIsBillCharge.formEncounter != null;
    }

    private boolean isAppointLink() {
        // The appointment counts as fixed for a saved bill with an appointment id, or when the
        // model says it was opened from an appointment.
        return (isBillValidId() && TextUtils.isTextValid(mIsBillCharge.appointmentId)) || getAddInstance().isFromAppointment;
    }

    private String getAmount(String amount) {
        return TextUtils.getValidText(amount);
    }

    private void setCptDataModel(boolean addEmpty) {
        if (getAddInstance().cptCodeDataModelList == null) {
            getAddInstance().cptCodeDataModelList = new ArrayList<>();
        }
    }

    private void setProceduresAdapter() {
        // Binds a fresh adapter each call. Dental rows remove themselves after confirmation, and
        // tapping one opens AddProcedureFragment, read-only when the bill is. CPT rows open
        // ProcedureDialogFragment unless read-only, rebinding on update, and remove after
        // confirmation. Modifiers, buttons and the total are refreshed after binding.
        if (!isValidAct()) {
            return;
        }

        if (isFromAppointment()) {
            if (getAddInstance().isValidDentalCpt()) {
                mDentalProcAdapter = null;
                mDentalProcAdapter = new DentalProcedureAdapter(mIsBillReadOnly);

                mDentalProcAdapter.setCrossListener((groupIdx) -> {
                    DialogUtil.showConformationDialog(getAct(), "Remove Charge Procedure",
                            "Are you sure you want to remove the selected Charge's Procedure?", (argBool) -> {
                                if (DialogUtil.isAccept(argBool)) {
                                    // The index is checked again because the list may have changed
                                    // while the dialog was open.
                                    if (getAddInstance().isValidDentalCpt() && groupIdx < getAddInstance().dentalProcList.size()) {
                                        getAddInstance().dentalProcList.remove(groupIdx);
                                        notifyDentalProcAdapter();

                                        if (!getAddInstance().isValidDentalCpt()) {
                                            goneBottomView();
                                        }
                                    }

                                }
                            });
                });
                mDentalProcAdapter.setItemClickListener((position) -> {
                    invokeAddDentalProcedure(position, mIsBillReadOnly);

                });
                RecyclerViewUtil.setRecyclerSetting(getAct(), mProcedureRecycler);
                mProcedureRecycler.setAdapter(mDentalProcAdapter);
                visibleBottomView();
                calculateTotalCharge();
            } else {
                goneBottomView();
            }
        } else {
            if (getAddInstance().cptCodeDataModelValid()) {
                mCptAdapter = null;
                mCptAdapter = new CptRecyclerAdapter(getAddInstance().cptCodeDataModelList, mIsBillReadOnly, false);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mProcedureRecycler);
                mProcedureRecycler.setAdapter(mCptAdapter);
                mCptAdapter.setOnGroupClickListener((groupPos) -> {
                    if (!mIsBillReadOnly) {
                        saveDataIntoModel();
                        ProcedureDialogFragment procedureDialogFragment = ProcedureDialogFragment.newInstance((Integer) groupPos);

                        procedureDialogFragment.setProcedureUpdateListener((argModel -> {
                                    setProceduresAdapter();
                                })
                        );
                        pushScreen(procedureDialogFragment);
                    }
                });
                mCptAdapter.setCrossListener((CptItemPos) -> {
                    CptCodeItemDataModel model = (CptCodeItemDataModel) CptItemPos;
                    showRemoveConfirmation(model.cptCode, model.groupPos, true, true);
                });
                performCptModService();
                visibleBottomView();
                calculateTotalCharge();
            } else {
                goneBottomView();
            }
        }
    }

    private void performCptModService() {
        // Needs an encounter type accepted by isValidEncTypeMod and at least one CPT item. For
        // each returned code with known modifiers, the first item with that code receives them,
        // and the list redraws on the UI thread.
        if(getAddInstance().isValidEncTypeMod() && getAddInstance().isValidCptCodeModel()) {
            ESuperBillUtil.getInstance().getCptMods(getAct(), getPatPid(),getEncId(), ESuperBillDataModel.getInstance().encType.slug, ESuperBillDataModel.getInstance().getCptList(), () -> {
                if(CptModsModel.getInstance().isValidData()) {
                    for (CptModsModel.BillCptMod model : CptModsModel.getInstance().response.data.cptList ) {
                        final ArrayList<DentalModifierModel> modList = ESuperBillSettingModel.getInstance().getModFromCptList(model.modifier);
                        if(ListUtil.isValidList(modList)) {
                            for (CptCodeItemDataModel itemDataModel : ESuperBillDataModel.getInstance().cptCodeDataModelList) {
                                if(isEqualStr(model.cptCode, itemDataModel.cptCode)) {
                                    itemDataModel.setModifiersForCpt(modList);
                                    break;
                                }
                            }
                        }
                    }

                    mUiHandler.post(() ->
                            notifyProcedureAdapter(false)
                    );
                }
            });
        }
    }

    private void invokeAddDentalProcedure(int pos, boolean isBillReadOnly) {
        // Clears the shared dental procedure model before opening the editor; position -1 opens it
        // for a new procedure.
        DProDataModel.getInstance().onClearData();
        BaseActivity.replaceFragmentByTag(getAct(), AddProcedureFragment.getInstance(mNavigationDirection, pos, isBillReadOnly));
    }

    @SuppressLint("SetTextI18n")
    private void calculateTotalCharge() {
        // Skipped when charges are not viewable. The total is a BigDecimal sum of dental or CPT
        // charges, formatted and shown after "Total Charge Amount: $".
        if (!ESuperBillUtil.isNotViewCharges()) {
            mUiHandler.post(() -> {
               final BigDecimal totalCharge = isFromAppointment() ? getAddInstance().getDentalCptCharge() : getAddInstance().getCptCharge();
                final String amountStr = ESuperBillUtil.getFormatCharge(NONE + totalCharge);

                mAQuery.id(R.id.totalChargeTv).visible().text("Total Charge Amount: $" + amountStr);
            });
        }
    }

    private void goneBottomView() {
        // Hides the buttons and records it so showHideKeyboard does not bring them back; the total
        // line also hides when no CPT items remain.
        mUiHandler.post(() -> {
            goneView(mAQuery, R.id.llButtons);
            mIsBottomHide = true;

            if(!isValidCptDataList()) {
                goneView(mAQuery, R.id.totalChargeTv);
            }
        });
    }

    private void visibleBottomView() {
        mUiHandler.post(() -> {
            showView(mAQuery, R.id.llButtons);
            mIsBottomHide = false;
        });
    }

    private void setIcdCodeAdapter(boolean isCross) {
        // The adapter holds the model's own list, so removals through it change the diagnoses
        // directly; focus moves to the list after a manual add.
        if (isValidAct()) {
            mICDCodeAdapter = new IcdCodeAdapter(getAddInstance().icdCodesSelectionList);
            mDiagnosisListView.setAdapter(mICDCodeAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mDiagnosisListView);
            setIcdListEmptyMsg();

            if (isCross) {
                if (mDiagnosisListView != null)
                    mDiagnosisListView.requestFocus();
            }
        }
    }

    private void setIcdListEmptyMsg() {
        // The empty message shows only when no diagnoses exist.
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.icd_recycler_view, getAddInstance().isValidCodes() ? NONE : "No diagnosis are attached yet.");
    }

    private void performSaveOrSign(boolean isSignedStatus) {
        // Builds and sends the save request. Location is required first; the service date is
        // converted to 24-hour form and used for the encounter date and every CPT DOS. The request
        // is abandoned with a toast if copay validation fails, a primary insurance is missing, or
        // diagnoses or procedures are absent.
        if (!getAddInstance().isValidLocation()) {
            showToast("Location is required");
            return;
        }
        mBillStatus = isSignedStatus;
        Logger.log("performSaveOrSign called before getting data");
        String serviceDate = DateTimeUtil.get24FormatDate(getServiceDate());
        String comments = getComments();
        String billStatus = isSignedStatus ? "signed" : "draft";
        Gson gson = new Gson();
        JSONObject mJsonObject = new JSONObject();
        try {
            // The id is sent only when editing an existing bill, so the server updates that bill
            // instead of creating another.
            if (getAddInstance().chargeId != null) {
                if (getAddInstance().isEditable && mIsBillCharge != null) {
                    mJsonObject.put("id", NONE + mIsBillCharge.id);
                }
            }
            mJsonObject.put("type", "e_super_bill");
            mJsonObject.put("amount", TextUtils.getFieldText(mCopayAmountET));
            if (getAddInstance().selectCopayType != null) {
                mJsonObject.put("copay_type", getAddInstance().selectCopayType.optionId);
            }
            mJsonObject.put("status", billStatus);
            mJsonObject.put("encounter_date", serviceDate);

            if (isFromAppointment()) {
                mJsonObject.put("appointment_date", serviceDate);
            }
            mJsonObject.put("pid", getPatPid());
            mJsonObject.put("notes", comments);
            if (getAddInstance().isValidLocation()) {
                mJsonObject.put("location_id", getAddInstance().getLocationId());
            }
            // The dental flow sends the rendering provider's id, name and specialty; the encounter
            // flow sends the ordering provider's id under the same key.
            if (getAddInstance().isValidOrdPro() || getAddInstance().isValidRendPro()) {
                mJsonObject.put("rendering_provider_id", isFromAppointment() ? getAddInstance().getRendProId() : getAddInstance().ordProId());
                if (isFromAppointment() && getAddInstance().isValidRendPro()) {
                    mJsonObject.put("rendering_provider_name", getAddInstance().renderingProvider.getProviderName());
                    mJsonObject.put("rendering_provider_specialty_id", getAddInstance().renderingProvider.getProviderSpecialtyID());
                }
            }
            if (getAddInstance().isValidRefPro()) {
                mJsonObject.put("referring_provider_id", getAddInstance().referringProvider.getProviderId());
                if (isFromAppointment()) {
                    mJsonObject.put("referring_provider_name", getAddInstance().referringProvider.getProviderName());
                }
            }
            String text = TextUtils.getFieldText(mVisitReasonAutoComp);
            if (isTextValid(text)) {
                mJsonObject.put("visit_reason", text);
            }
            if (getAddInstance().isValidEncType()) {
                mJsonObject.put("encounter_visit_type", "" + getAddInstance().encType.slug);
            }
        } catch (JSONException e1) {
            Logger.logException(e1);
        }
        // When charges are visible and the insurance spinner does not read "Patient", a selection
        // without a primary insurance stops the save.
        if (!ESuperBillUtil.isNotViewCharges()) {
            boolean isParentInsuranseExist = getAddInstance().isParentInsureExist();
            if (!TextUtils.areTwoStrEqIgnore(getInsSpText(), "Patient")) {
                if (!isParentInsuranseExist) {
                    if (isValidInsurance()) {
                        showLongToast("Primary Insurance must exist");
                        return;
                    }
                }
            }
        }
        // putCopayParam returns true only when its copay check fails, which ends the save.
        if (putCopayParam(mJsonObject)) return;
        try {
            // The insurance ids come comma separated and the trailing comma is removed.
            String insureIds = getAddInstance().getInsureIds();
            if (isTextValid(insureIds)) {
                mJsonObject.put("insurances", TextUtils.removeCommaFromEnd(insureIds));
            }
            if (isValidClaim()) {
                mJsonObject.put("responsible_party", getAddInstance().selectClaimType.optionId);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        getAddInstance().putAdvancesParam(mJsonObject, getAdvanceEtText(), NONE, getPatPid());
        if (getAddInstance().isValidCodes()) {
            JSONArray array = new JSONArray();
            // model1 ends up as the first diagnosis and serves as the fallback pointer for
            // procedures that have none.
            ICDDataModel model1 = null;
            for (ICDDataModel model : getAddInstance().icdCodesSelectionList) {
                if (model1 == null) {
                    model1 = model;
                }
                try {
                    // Each diagnosis is serialised with its pointer, the 1-based row number
                    // IcdCodeAdapter assigned, and a text joining that pointer and the code with a
                    // colon.
                    JSONObject object = GsonUtil.getJSONObj(model);
                    if (!object.has("id")) {
                        object.put("id", NONE);
                    }
                    object.put("name", model.code + " - " + model.short_desc);
                    object.put("pointer", model.position);
                    object.put("text", model.position + Constants.COLON + model.code);
                    array.put(object);
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
            if (array.length() > 0) {
                try {
                    mJsonObject.put("icd_10_codes", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Encounter flow: every CPT item is sent with the service date as DOS start and end,
            // its CPT model, modifiers, unit, charge and pointers.
            if (!isFromAppointment()) {
                if (!getAddInstance().isValidCptCodeModel()) {
                    showToast("Please select at least one procedure");
                    return;
                }
                JSONArray proArray = new JSONArray();
                for (CptCodeItemDataModel model : getAddInstance().cptCodeDataModelList) {
                    if (model != null) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("dos_start", serviceDate);
                            jsonObject.put("dos_end", serviceDate);
                            // A missing title or short description is filled from the description
                            // on the model itself before Gson serialises it.
                            if (!isTextValid(model.cptModel.title)) {
                                model.cptModel.title = model.cptModel.description;
                            }
                            if (!isTextValid(model.cptModel.cptDescShort)) {
                                model.cptModel.cptDescShort = model.cptModel.description;
                            }
                            jsonObject.put("cpt_code", new JSONObject(gson.toJson(model.cptModel)));
                            jsonObject.put("modifiers", model.getModifiers());
                            // A blank unit is sent as "1".
                            String unit = TextUtils.getFormatText(model.unit);
                            if (unit.isEmpty()) {
                                unit = "1";
                            }
                            jsonObject.put("unit", unit);
                            jsonObject.put("charge_amount", model.chargeAmount);
                            jsonObject.put("unit_type", model.unitType);
                            // A procedure without its own diagnosis pointer falls back to the first selected diagnosis
                            if (!ListUtil.isValidList(model.dxPtnList)) {
                                // The fallback is added to the item's own list, so it stays
                                // attached after this save.
                                model.dxPtnList.add(model1);
                            }
                            if (ListUtil.isValidList(model.dxPtnList)) {
                                JSONArray array1 = new JSONArray();
                                for (ICDDataModel model3 : model.dxPtnList) {
                                    String jcStr = gson.toJson(model3);
                                    try {
                                        JSONObject object = new JSONObject(jcStr);
                                        object.put("name", model3.code + " - " + model3.short_desc);
                                        object.put("pointer", model3.position);
                                        object.put("icd10_code", model3.code);
                                        object.put("dx_code", model3.code);
                                        object.put("id", model3.code);
                                        object.put("text", model3.position + Constants.COLON + model3.code);
                                        array1.put(object);
                                    } catch (JSONException e) {
                                        Logger.logException(e);
                                    }
                                }
                                if (array1.length() > 0) {
                                    jsonObject.put("diagnosis_pointer", array1);
                                }
                            }
                            jsonObject.put("is_self_pay", model.isSelfPay);
                            jsonObject.put("ordering_provider_id", model.orderingProviderId);
                            jsonObject.put("line_note", model.lineNote);
                            jsonObject.put("non_specific_desc", model.nonSpecificDesc);
                            jsonObject.put("is_emergency_procedure", model.isEmergencyProcedure);
                            jsonObject.put("print_in_claim", model.printInClaim);
                            jsonObject.put("ndc", model.ndc);
                            jsonObject.put("rx_units", model.rxUnits);
                            jsonObject.put("rx_unit_type", model.rxUnitType);
                            jsonObject.put("rx_no", model.rxNo);
                            jsonObject.put("rx_date", model.rxDate);
                            proArray.put(jsonObject);
                        } catch (JSONException e) {
                            Logger.logException(e);
                        }
                    }
                }
                if (proArray.length() > 0) {
                    try {
                        mJsonObject.put("ChargeProcedure", proArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Dental flow: each procedure is sent with its ids, CPT, pointers, oral cavity,
                // placement data, surfaces and treatment dates.
                if (!getAddInstance().isValidDentalCpt()) {
                    showToast("Please select at least one procedure");
                    return;
                }
                JSONArray proArray = new JSONArray();
                for (DProDataModel model : getAddInstance().dentalProcList) {
                    if (model != null) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id", model.id);
                            jsonObject.put("charge_id", model.chargeId);
                            jsonObject.put("dos_start", model.dosStart);
                            if (model.dentalCpt != null) {
                                jsonObject.put("cpt_code", GsonUtil.getJSONObj(model.dentalCpt));
                                jsonObject.put("procedure_name", model.dentalCpt.shortDesc);
                            }
                            jsonObject.put("modifiers", model.modifiers);
                            String unit = TextUtils.getFormatText(model.unit);
                            if (unit.isEmpty()) {
                                unit = "1";
                            }
                            jsonObject.put("unit", unit);
                            jsonObject.put("unit_type", model.unitType);
                            jsonObject.put("charge_amount", model.chargeAmount);
                            // JSONObject.put replaces the earlier unit_type value, so dental
                            // procedures go out with "UN".
                            jsonObject.put("unit_type", "UN");
                            if (ListUtil.isValidList(model.icdList)) {
                                JSONArray array1 = new JSONArray();
                                for (ICDDataModel model3 : model.icdList) {
                                    JSONObject object = GsonUtil.getJSONObj(model3);
                                    object.put("name", model3.code + " - " + model3.short_desc);
                                    object.put("pointer", model3.position);
                                    object.put("icd10_code", model3.code);
                                    object.put("dx_code", model3.code);
                                    object.put("id", model3.code);
                                    object.put("text", model3.position + Constants.COLON + model3.code);
                                    array1.put(object);
                                }
                                if (array1.length() > 0) {
                                    jsonObject.put("diagnosis_pointer", array1);
                                }
                            }
                            jsonObject.put("non_specific_desc", model.description);
                            jsonObject.put("dental_category_id", TextUtils.getValidText(model.dentalCatId));
                            if (ListUtil.isValidList(model.oralCavList)) {
                                JSONArray oralArray = new JSONArray();
                                for (DentalDefaultModel defaultModel : model.oralCavList) {
                                    oralArray.put(GsonUtil.getJSONObj(defaultModel));
                                }
                                if (oralArray.length() > 0) {
                                    jsonObject.put("oral_cavity", oralArray);
                                }
                            }
                            jsonObject.put("placement_status", TextUtils.getValidText(model.placeStatusId));
                            jsonObject.put("placement_date", model.placementDate);
                            jsonObject.put("prior_placement_date", model.priorPlacDate);
                            jsonObject.put("prior_placement", TextUtils.getValidText(model.priorPlaceId));

                            if (ListUtil.isValidList(model.toothSurfaceList)) {
                                JSONArray array2 = new JSONArray();
                                for (ToothSurfaceModel defaultModel : model.toothSurfaceList) {
                                    array2.put(GsonUtil.getJSONObj(defaultModel));
                                }
                                if (array2.length() > 0) {
                                    jsonObject.put("additional_tooth_number_n_surface", array2);
                                }
                            }

                            jsonObject.put("treatment_start_date", model.treatStartDate);
                            jsonObject.put("treatment_completion_date", model.treatComDate);
                            jsonObject.put("is_self_pay", model.isSelfPay);
                            // The main tooth number and its surfaces are wrapped in a one-element
                            // array.
                            if (model.isValidToothNSurfLst()) {
                                JSONArray array3 = new JSONArray();
                                JSONObject object2 = new JSONObject();
                                object2.put("tooth_number", model.getToothNSurface().toothNumId);
                                if (ListUtil.isValidList(model.getToothNSurface().surfaces)) {
                                    JSONArray array1 = new JSONArray();
                                    for (DentalDefaultModel model3 : model.getToothNSurface().surfaces) {
                                        array1.put(GsonUtil.getJSONObj(model3));
                                    }
                                    object2.put("surfaces", array1);
                                }
                                array3.put(object2);
                                jsonObject.put("tooth_number_n_surfaces", array3);
                            }
                            proArray.put(jsonObject);
                        } catch (JSONException e) {
                            Logger.logException(e);
                        }
                    }
                }
                if (proArray.length() > 0) {
                    try {
                        mJsonObject.put("ChargeProcedure", proArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Encounter id, copay text, paid flag and advance text are sent at top level in both
            // flows.
            try {
                mJsonObject.put("encounter_id", getEncId());
                mJsonObject.put("copay", getCopayEtText());
                mJsonObject.put("paid", isPaidChecked());
                mJsonObject.put("advance", getAdvanceEtText());
            } catch (Exception ignore) {
            }
            if (isValidemCat() && TextUtils.isValidValues(getAddInstance().emCategory.id)) {
                try {
                    mJsonObject.put("enm_category_id", getAddInstance().emCategory.id);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            // Dental extras: assistant surgeon and orthodontic values, DOS from the service date
            // or today, the linked appointment id, and appointment type "2", since this branch
            // runs only in the dental flow. Tooth statuses go only when both missing and extracted
            // lists are valid.
            if (isFromAppointment()) {
                try {
                    mJsonObject.put("rendering_as_assistance_surgeon", mIsAssistantSurgeon);
                    mJsonObject.put("is_orthodontics_treatment", mOrthoTreatment);
                    mJsonObject.put("orthodontics_treatment_placement_date", DateTimeUtil.getServerDate(getAddInstance().placementDate));
                    mJsonObject.put("orthodontics_treatment_total_months", getAddInstance().treatmentTotalMonths);
                    mJsonObject.put("orthodontics_treatment_remaining_months", getAddInstance().treatmentRemainingMonths);
                    mJsonObject.put("dos_date", TextUtils.isTextValid(getServiceDate()) ? DateTimeUtil.getServerDate(getServiceDate()) : DateTimeUtil.getCurrentDate(false));
                    mJsonObject.put("dos_date_end", TextUtils.isTextValid(getServiceDate()) ? DateTimeUtil.getServerDate(getServiceDate()) : DateTimeUtil.getCurrentDate(false));
                    if (getAddInstance().isValidAppoint()) {
                        mJsonObject.put("appointment_id", getAddInstance().linkedAppointment.id);
                    }
                    mJsonObject.put("appointment_type_id", isFromAppointment() ? "2" : "1");
                    if (getAddInstance().isValidSelectedMissingToothList() && getAddInstance().isValidExtMissingToothList()) {
                        JSONObject object = new JSONObject();
                        object.put("M", ListUtil.getListByKey(getAddInstance().selectedMissingToothNum, "optionId"));
                        object.put("E", ListUtil.getListByKey(getAddInstance().selectedExtractedToothNum, "optionId"));
                        mJsonObject.put("tooth_statuses_n_numbers", object);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (!isValidBill()) {
                try {
                    // A new encounter-flow bill sends empty DOS fields.
                    mJsonObject.put("dos_date", NONE);
                    mJsonObject.put("dos_date_end", NONE);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            // After the user accepts Create Anyway on an SMC setup, save_anyway is set to 1.
            if (isSMC()) {
                if (mCreateAnyway) {
                    try {
                        mJsonObject.put("save_anyway", 1);
                    } catch (Exception ignore) {
                    }
                }
            }
            // The CallBack names saveSuperBillCallBack as the method that receives the reply.
            mEBillService.performToSaveEBill(mJsonObject, new CallBack(this, "saveSuperBillCallBack"));
        } else {
            showToast("Please select at least one diagnosis");
        }
    }

    private String getInsSpText() {
        if (mInsTypeSp != null) {
            return mInsTypeSp.getSelectedText();
        }
        return NONE;
    }

    private String getEncId() {
        // The dental flow has no encounter id; a bill's positive encounter id wins over the
        // selected encounter.
        String encounterId = NONE;
        if (!isFromAppointment()) {
            if (isValidBill() && !TextUtils.isNotPositiveInt(mIsBillCharge.encounterId)) {
                encounterId = mIsBillCharge.encounterId;
            } else if (isValidEnc()) {
                encounterId = mSelectedEncounter.encounter;
            }
        }
        return encounterId;
    }

    private String getComments() {
        return TextUtils.getFieldText(mCommentsET);
    }

    private boolean putCopayParam(JSONObject mJsonObject) {
        // Skips the Copay object when there is no copay model or no copay text. A missing method
        // becomes cash with payment type "1" and a missing payment date becomes today, both
        // written back into the model.
        if (getAddInstance().copay == null || !TextUtils.isValidEtString(mCopayAmountET)) {
            return false;
        }
        try {
            JSONObject mJsonCopay = new JSONObject();
            if (TextUtils.isValidValues(getAddInstance().copay.id)) {
                mJsonCopay.put("id", getAddInstance().copay.id);
            }
            if (isValidBill()) {
                getAddInstance().copay.chargeId = mIsBillCharge.id;
                mJsonCopay.put("charge_id", getAddInstance().copay.chargeId);
            }
            if (getAddInstance().selectCopayType != null) {
                mJsonCopay.put("copay_type", getAddInstance().selectCopayType.optionId);
            }
            if (TextUtils.getValidText(getAddInstance().copay.type).isEmpty()) {
                getAddInstance().copay.type = "copay";
            }
            mJsonCopay.put("type", getAddInstance().copay.type);
            if (!TextUtils.isTextValid(getAddInstance().copay.method)) {
                getAddInstance().copay.method = "cash";
                getAddInstance().copay.payment_type_id = "1";
            }
            if (!TextUtils.isTextValid(getAddInstance().copay.paymentDate)) {
                getAddInstance().copay.paymentDate = DateTimeUtil.getCurrentDate(false);
            }
            mJsonCopay.put("method", getAddInstance().copay.method);
            double amount = TextUtils.getDoubleValue(TextUtils.getFieldText(mCopayAmountET));
            String copayAmount = getCopayAmount();
            // For a copay-type entry the typed amount may not be below the amount already
            // recorded: typing 10 when copayAmount is 20 shows the toast and returns true to stop
            // the save.
            if (TextUtils.isTextValid(getAddInstance().copay.type) && TextUtils.areTwoStrEqIgnore(getAddInstance().copay.type, "copay") && amount < TextUtils.getDoubleValue(copayAmount)) {
                showToast("Copay amount is invalid, it cannot be less than paid amount");
                return true;
            }
            mJsonCopay.put("amount", TextUtils.getFieldText(mCopayAmountET));
            mJsonCopay.put("payment_date", getAddInstance().copay.paymentDate);
            mJsonCopay.put("check_number", getAddInstance().copay.chequeNumber);
            mJsonCopay.put("check_date", getAddInstance().copay.chequeDate);
            mJsonCopay.put("bank", getAddInstance().copay.bank);
            mJsonCopay.put("card_number", getAddInstance().copay.cardNumber);
            mJsonCopay.put("card_type", getAddInstance().copay.cardType);
            mJsonCopay.put("card_expiry_date", getAddInstance().copay.cardExpiryDate);
            mJsonCopay.put("comments", getAddInstance().copay.comments);
            mJsonCopay.put("omni_paid", getAddInstance().copay.omni_paid);
            mJsonCopay.put("paid", isPaidChecked());
            mJsonObject.put("Copay", mJsonCopay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isValidEnc() {
        return mSelectedEncounter != null;
    }

    private String getCopayAmount() {
        // Prefers copayAmount and falls back to the general amount.
        String copayAmount;
        if (TextUtils.isTextValid(getAddInstance().copay.copayAmount)) {
            copayAmount = TextUtils.getValidText(getAddInstance().copay.copayAmount);
        } else {
            copayAmount = TextUtils.getValidText(getAddInstance().copay.getAmount());
        }
        return copayAmount;
    }

    public void saveSuperBillCallBack(Object callie, Object model) {
        // On success the provider note is told the bill was saved and whether it was signed, the
        // update is broadcast for this encounter, cached E&M codes are cleared and the screen
        // closes. On SMC setups a "-20" failure asks to Create Anyway and resends as a draft with
        // save_anyway. The server message toasts in the other cases, including success.
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (ServiceUtil.isGeneralCodeValid()) {
            Logger.log("eSuper bill saved successfully");
            if (isFromProviderNote()) {
                EncounterBillUtil.getInstance().setProviderInfo(true, mBillStatus);
                SocketUtil.getInstance().performBroadcast(getEncId(), "esuperbill", null);
                EnmCodesModel.getInstance().onClearData();
            }
            if (TextUtils.areTwoStrEqIgnore(mNavigationDirection, "awv")) {
                popbackAndReplaceSummary();
            } else {
                popupBack();
            }

        } else {
            if (isSMC() && isEqualStr(Constants.getGeneralCode(), "-20")) {
                DialogUtil.showCustomConformationDialog(getAct(), "Create Anyway", "OK", "Caution!", Constants.getGeneralMsg(), i -> {
                    if (DialogUtil.isAccept(i)) {
                        mCreateAnyway = true;
                        performSaveOrSign(false);
                    }
                });
                return;
            }
        }

        showToast(NONE + GeneralModel.getInstance().response.message);
    }

    private boolean isFromProviderNote() {
        return EncounterUtil.isFromProviderNote(mNavigationDirection);
    }

    private void removeFromProcedureList(ICDDataModel listData) {
        // For each procedure, the first pointer with the removed code is dropped, and the list
        // redraws afterwards.
        if (getAddInstance().isValidCptCodeModel()) {
            if (listData != null && TextUtils.isValidValues(listData.code)) {
                for (CptCodeItemDataModel model : getAddInstance().cptCodeDataModelList) {
                    if (model != null && ListUtil.isValidList(model.dxPtnList)) {
                        for (ICDDataModel model1 : model.dxPtnList) {
                            if (model1 != null) {
                                if (isEqualStr(listData.code, model1.code)) {
                                    model.dxPtnList.remove(model1);
                                    break;
                                }
                            }
                        }

                        if (getAddInstance().isValidCodes()) {
                            for (ICDDataModel model1 : getAddInstance().icdCodesSelectionList) {
                                if (model1 != null) {
                                    for (ICDDataModel model2 : model.dxPtnList) {
                                        if (model2 != null && isEqualStr(listData.code, model2.code)) {
                                            model2.position = (model1.position);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            try {
                notifyProcedureAdapter(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private void removeFDentalProcedureList(ICDDataModel listData) {
        // Requires the removed diagnosis to have an id; inside each procedure the match is by code
        // ignoring case and removes only the first hit.
        if (getAddInstance().isValidDentalCpt()) {
            if (listData != null && TextUtils.isValidValues(listData.id)) {
                for (DProDataModel model : getAddInstance().dentalProcList) {
                    if (model != null && ListUtil.isValidList(model.icdList)) {
                        for (ICDDataModel model1 : model.icdList) {
                            if (model1 != null && TextUtils.isValidValues(model1.code) && TextUtils.areTwoStrEqIgnore(listData.code, model1.code)) {
                                model.icdList.remove(model1);
                                break;
                            }
                        }
                    }

                }
            }
            try {
                notifyDentalProcAdapter();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }


    private void removeFromCptData(String cptCode) {
        // Removes the first search entry with the code, ignoring case; any error is logged and
        // ignored.
        try {
            if (getAddInstance().isValidCptCodeModel()) {
                for (CptSearchModel model : getAddInstance().cptCodesSelectionList) {
                    if (model != null && TextUtils.isValidValues(model.cptCode, cptCode)) {
                        if (TextUtils.areTwoStrEqIgnore(model.cptCode, cptCode)) {
                            getAddInstance().cptCodesSelectionList.remove(model);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void showRemoveConfirmation(String cptCode, int position, boolean showConfirmation, boolean delFromList) {
        // With showConfirmation false the removal happens at once, as the E&M grid and category
        // code paths use it.
        if (!showConfirmation) {
            removeProcedure(cptCode, position, delFromList);
            return;
        }
        if (isValidAct())
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to remove cpt?", i1 -> {
                if (DialogUtil.isAccept(i1)) {
                    removeProcedure(cptCode, position, delFromList);
                }
            });
    }

    private void removeProcedure(String cptCode, int position, boolean delFromList) {
        // Position -1 means the code is not among the items, so nothing is removed, not even its
        // search entry.
        if (position == -1) {
            return;
        }
        removeFromCptData(cptCode);
        if (getAddInstance().cptCodeDataModelList != null && getAddInstance().cptCodeDataModelList.size() > position) {
            getAddInstance().cptCodeDataModelList.remove(position);
        }
        notifyProcedureAdapter(false);
        if (getAddInstance().cptCodeDataModelList.isEmpty()) {
            goneBottomView();
        }
        // delFromList also unchecks the code in the E&M grid.
        if (mEMCodeAdapter != null && delFromList) {
            EMCode code = new EMCode();
            code.cptCode = (cptCode);
            mEMCodeAdapter.unCheckSpecificEMCode(code);
        }
    }

    private void notifyProcedureAdapter(boolean forFocus) {
        // Does nothing until a CPT adapter exists; the total is recalculated with each redraw.
        if (mCptAdapter != null) {
            mCptAdapter.notifyDataSetChanged();
            calculateTotalCharge();
            if (forFocus) {
                if (mProcedureRecycler != null) {
                    mProcedureRecycler.requestFocus();
                }
            }
        }
    }

    private void notifyDentalProcAdapter() {
        if (mDentalProcAdapter != null) {
            mDentalProcAdapter.notifyDataSetChanged();
            calculateTotalCharge();
        }
    }

    private void addSpeechListeners() {
        // Speech input is switched off for the structured fields and enabled, after a delay, only
        // for comments.
        mUiHandler.post(() -> {
            disableSpeechViewNew(mEncDateTime, mCopayAmountET, mAdvanceAmountEt, mVisitReasonAutoComp, mEncTypeAutoComp, mProviderAutoComp, mEMCodeAutoComp, mRefAutoComp, mRendAutoComp);
            enableSpeechViewDelay(mCommentsET);
        });
    }

    private void populateFacilitySpinner() {
        // Location, reason and encounter type come first, then the appointment link or the
        // encounter spinner, and last the provider field.
        populateLocationSp();
        setReasonSpinner();
        setEncType();
        if (isFromAppointment()) {
            setLinkAppointData();
        } else if (ESuperBillSettingModel.getInstance().isValidUnBilledEncounters()
        ) {

            if (isValidAct())
                SpinnerUtil.setSpinnerAdapter(getAct(), mEncounterSpinner, SpinnerUtil.getSpinnerData(ESuperBillSettingModel.getInstance().response.data.unBilledEncounters), item -> {

                    // Choosing an encounter takes its date as the service date, clears the paused
                    // state, diagnoses and CPT selection, fills encounter data and asks the server
                    // to create a bill for it; the returned encounter type, diagnoses, procedures
                    // and referring provider are merged into the model and fees are requested for
                    // the returned codes.
                    getAddInstance().encounter = (ESuperBillSettingModel.UnBilledEncounter) item.dataItem;
                    mSelectedEncounter = getAddInstance().encounter;
                    {
                        getAddInstance().serviceDate = (mSelectedEncounter.date);
                        getAddInstance().isPaused = false;
                        if (isValidBill()) {
                            // Clearing copyLast lets isNoStatus judge the bill by its status
                            // again.
                            mIsBillCharge.copyLast = false;
                        }
                        if (isValidEnc()) {
                            populateEncounterData(true);
                            if (getAddInstance().icdCodesSelectionList != null) {
                                getAddInstance().icdCodesSelectionList.clear();
                                setIcdCodeAdapter(false);
                            }
                            if (getAddInstance().cptCodesSelectionList != null) {
                                getAddInstance().cptCodesSelectionList.clear();
                                if (mCptAdapter != null)
                                    mCptAdapter.notifyDataSetChanged();
                            }
                            EncounterBillUtil.getInstance().createESuperBillForEncounter(getAct(), mSelectedEncounter.encounter, getPatPid(), () -> {
                                if (EncounterESuperBillModel.getInstance().isValidData())
                                    if (EncounterESuperBillModel.getInstance().response.data != null) {
                                        BillCharge data = EncounterESuperBillModel.getInstance().response.data;
                                        if (data.formEncounter != null) {
                                            if (isTextValid(data.formEncounter.encounterType)) {
                                                getAddInstance().encType = ESuperBillSettingModel.getInstance().getSlugBaseType(data.formEncounter.encounterType);
                                                setEncType();
                                            }
                                        }
                                        if (ListUtil.isValidList(data.icdCodesList)) {
                                            for (ICDDataModel model : data.icdCodesList) {
                                                if (getAddInstance().codeNotExist(model.code)) {
                                                    getAddInstance().icdCodesSelectionList.add(model);
                                                }
                                            }
                                            setIcdCodeAdapter(false);
                                        } else {
                                            setIcdListEmptyMsg();
                                        }
                                        if (ListUtil.isValidArrayList(data.procedureList)) {
                                            ArrayList<String> codes = addProcedureForBillCharge(data);
                                            if (ListUtil.isValidList(codes)) {
                                                // The returned codes are joined into one string for
                                                // the fee lookup.
                                                callGetFS(TextUtils.join(codes));
                                            }
                                        }
                                        populateReferringData(data.referringProviderId, data.referringProviderName);
                                    }
                            }, true);
                        }
                    }
                });
            setEncounterDefaults();

        }
        setProviderSp();
    }


    private void setLinkAppointData() {
        // A linked appointment fills the field with reason and time, takes its created time as the
        // date and disables date picking; unless the link is fixed, its reason, location and
        // rendering provider are copied. Without one the date is editable again and defaults to
        // now when empty.
        mUiHandler.post(() -> {
            if (getAddInstance().isValidAppoint()) {
                Appointment appointment = getAddInstance().linkedAppointment;
                mAppointmentEt.setText(AppointmentUtil.getReason(appointment) + " - " + AppointmentUtil.getAppointmentTime(appointment));
                setEncDate(DateTimeUtil.getDisplayTimeSSAMPM(appointment.created));
                mEncDateTime.setEnabled(false);
                mAQuery.id(R.id.etEncDate).clicked(null);
                mEncDateTime.setOnClickListener(null);
                if (!isAppointLink()) {
                    setAppointmentData();
                }

            } else {
                mAppointmentEt.setText(NONE);
                mEncDateTime.setEnabled(true);
                if (!TextUtils.isTextValid(getAddInstance().serviceDate))
                    setDefaultDate();
                setDateListener();
            }
        });
    }

    private void setAppointmentData() {
        // Copies appointment data into the model only when the appointment is not already fixed to
        // the bill.
        if (!isAppointLink()) {
            AppointmentUtil.populateEBillData(getAddInstance().linkedAppointment, false);
            if (getAddInstance().isValidReason()) {
                setReasonText(getAddInstance().visitReason.toString());
            }
            if (getAddInstance().isValidLocation()) {
                setLocationAppearance();
            }

            setRenderingPro();
        }
    }

    private void setDateListener() {
        // The same listener goes on the layout id and on the text field, so either tap opens the
        // pickers.
        mAQuery.id(R.id.etEncDate).clicked(mServiceDateTimeClickListener);
        mEncDateTime.setOnClickListener(mServiceDateTimeClickListener);
    }

    private boolean isValidBill() {
        return mIsBillCharge != null;
    }

    private ArrayList<String> addProcedureForBillCharge(BillCharge billCharge) {
        // Converts a returned bill's procedures into CPT items with unit, charge and DOS from the
        // bill, adds those not yet present, binds the list and returns the added codes for the fee
        // lookup.
        ArrayList<String> codes = new ArrayList<>();
        for (EBillProcedure mBillProcedure : billCharge.procedureList) {
            CptCodeItemDataModel cptModel = new CptCodeItemDataModel();
            if (mBillProcedure != null && mBillProcedure.cptCode != null) {
                cptModel.cptCode = (mBillProcedure.cptCode.cptCode);
                cptModel.shortDesc = (mBillProcedure.cptCode.cptDescShort);
                cptModel.title = (mBillProcedure.cptCode.title);
                if (getAddInstance().cptCodeNotExist(mBillProcedure.cptCode.cptCode)) {
                    getAddInstance().cptCodesSelectionList = new ArrayList<>();
                    getAddInstance().cptCodesSelectionList.add(mBillProcedure.cptCode);
                }

            }
            if (mBillProcedure != null) {
                cptModel.unitType = mBillProcedure.unitType;
                cptModel.unit = (mBillProcedure.unit);
                cptModel.chargeAmount = (mBillProcedure.chargeAmount);
                cptModel.dos.from = (mBillProcedure.dosStart);
                cptModel.dos.to = (mBillProcedure.dosEnd);

            }

            getAddInstance().initCptModel();

            if (getAddInstance().cptCodeDataModelNotExist(cptModel.cptCode)) {

                if (mBillProcedure != null) {
                    cptModel.cptModel = new CptSearchModel();
                    cptModel.cptModel.cptDescLong = (mBillProcedure.cptCode.cptDescLong);
                    cptModel.cptModel.cptCode = (mBillProcedure.cptCode.cptCode);
                    cptModel.cptModel.cptDescShort = (mBillProcedure.cptCode.cptDescShort);
                    cptModel.cptModel.cptDescMedium = (mBillProcedure.cptCode.cptDescMedium);
                    cptModel.cptModel.isChargeable = (mBillProcedure.cptCode.isChargeable);
                    cptModel.cptModel.isHistorical = (mBillProcedure.cptCode.isHistorical);
                    cptModel.cptModel.isPerformable = (mBillProcedure.cptCode.isPerformable);
                }
                getAddInstance().addcptModel(cptModel);
                if (mBillProcedure != null) {
                    codes.add(mBillProcedure.cptCode.cptCode);
                }
            }

        }
        setProceduresAdapter();
        return codes;
    }

    private void setProviderSp() {
        // Fills the provider field from settings. Choosing a different provider blanks CPT charges
        // before the fee lookup. The shown provider is the model's, else the bill's rendering
        // provider, else a clone of the logged-in provider.
        if (ESuperBillSettingModel.getInstance().isValidProviders() && isValidAct()) {
            AutoCompleteUtil.setWithLocalDataOakMed(
                    getAct(), mProviderAutoComp, ESuperBillSettingModel.getInstance().response.data.providers,
                    NONE,
                    o -> {
                        Provider model = (Provider) o;
                        // choosing another ordering provider clears the CPT charges
                        boolean isDifferentSelected = false;
                        if (model != null && getAddInstance().isValidOrdPro()) {
                            if (!isEqualStr(model.id, getAddInstance().orderingProvider.id)) {
                                isDifferentSelected = true;
                            }
                        }
                        getAddInstance().orderingProvider = model;
                        if (isDifferentSelected) {
                            makeEmptyCptCharges(false);
                        }
                        callGetFS(NONE);

                        showCrossBtnForProvider();

                    });

            if (getAddInstance().isValidOrdPro()) {
                setProviderData(getAddInstance().orderingProvider.name);
            } else if (isValidBill() && (TextUtils.isAnyValidValues(mIsBillCharge.renderingProviderId))) {
                getAddInstance().orderingProvider = (setOrderingProvider(mIsBillCharge.renderingProviderId, mIsBillCharge.renderingProvider));
                setProviderData(getAddInstance().orderingProvider.name);
            } else {
                Provider model = ProviderUtil.getProviderInfo();
                setProviderData(model.name);
                getAddInstance().orderingProvider = (model.clone());
            }
        }
    }


    private void showCrossBtnForProvider() {
        // The cross clears the ordering provider and the CPT charges and requests fees again.
        AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.sp_ordering_provider, true, () -> {
            getAddInstance().orderingProvider = null;
            makeEmptyCptCharges(false);
            callGetFS(NONE);
        });
    }

    private void populateLocationSp() {
        // Picks the location: the model's; otherwise the patient's default, or else the first
        // settings location; a bill's own location id overrides these. Errors end the method
        // silently.
        try {
            String loc = NONE;
            if (getAddInstance().isValidLocation()) {
                loc += (NONE + getAddInstance().location.name);
            }
            if (ESuperBillSettingModel.getInstance().isValidLocation()) {
                for (ESuperBillSettingModel.Location mLocations : ESuperBillSettingModel.getInstance().response.data.locations) {
                    if (mLocations == null)
                        continue;
                    // no location chosen yet: use the patient's default location, else the first one
                    if (!isTextValid(loc) && !getAddInstance().isValidLocation()) {
                        if (mSelectedPatient != null && (TextUtils.isValidValues(mSelectedPatient.defaultLocation, mSelectedPatient.defaultLocationName))) {
                            getAddInstance().location = new ESuperBillSettingModel.Location();
                            getAddInstance().location.id = (mSelectedPatient.defaultLocation);
                            getAddInstance().location.name = (mSelectedPatient.defaultLocationName);
                            loc = (NONE + getAddInstance().location.name);
                        } else {
                            loc = ((NONE + mLocations.name));
                            getAddInstance().location = (mLocations);
                        }
                    }
                    if (isValidBill() && TextUtils.areTwoStrEqIgnore(mIsBillCharge.locationId, mLocations.id)) {
                        getAddInstance().location = (mLocations);
                    }
                }

            }
            setDefaultLoc();

        } catch (Exception ignored) {
        }
    }


    private void populateEncounterData(boolean fromSelection) {
        // fromSelection true copies provider, location, reason, referring provider and E&M
        // template from the chosen encounter; false refills from the bill.
        setEncDate(DateTimeUtil.getValidDateFormat(getAddInstance().serviceDate));
        if (fromSelection) {

            // An encounter without a provider takes the bill's rendering provider.
            if (!TextUtils.isValidValues(mSelectedEncounter.providerId) && isValidBill()) {
                mSelectedEncounter.providerId = (mIsBillCharge.renderingProviderId);
            }

            setLocationFromEnc(mSelectedEncounter.locationId);

            if (TextUtils.isTextValid(mSelectedEncounter.providerId) && ESuperBillSettingModel.getInstance().isValidProviders()) {

                Provider providerObj = (Provider) DataUtil.getObjByKV(ESuperBillSettingModel.getInstance().response.data.providers, "id", mSelectedEncounter.providerId);
                if (providerObj != null)
                    getAddInstance().orderingProvider = (providerObj);
                setProviderSp();
            } else {
                setProviderSp();
            }

            // A reason key known to settings selects that object, and the reason text is shown
            // either way; without a reason the bill's reason is used.
            if (TextUtils.isValidValues(mSelectedEncounter.reason)) {
                if (ESuperBillSettingModel.getInstance().isValidVisitReasons()) {

                    ESuperBillSettingModel.UtilityObject obj = (ESuperBillSettingModel.UtilityObject) DataUtil.getObjByKV(ESuperBillSettingModel.getInstance().response.data.visitReasons,
                            "key",
                            mSelectedEncounter.reason);
                    if (obj != null) {
                        getAddInstance().visitReason = obj;
                    }
                }
                setReasonText(mSelectedEncounter.reason);
            } else {
                setReasonForEnc(mIsBillCharge);
            }
            if (TextUtils.isPositiveInt(mSelectedEncounter.referringProviderId)) {
                initReferringPro();
                getAddInstance().referringProvider.setProviderId(mSelectedEncounter.referringProviderId);
                getAddInstance().referringProvider.setProviderName(mSelectedEncounter.referringProviderId);
            }
            loadEnnTemplate();
        } else {
            if (isValidBill()) {
                populateBillData();
            }
        }
    }

    // Receives the diagnoses checked in the diagnosis pointer dialog.
    private interface OnDxPtnDialogOkClick {
        void onOkClicked(ArrayList<ICDDataModel> items);
    }

    private void loadEnnTemplate() {
        // Completes the encounter's template and type from the bill when missing, then loads the
        // E&M codes for that encounter and template and rebuilds the categories afterwards.
        if (mSelectedEncounter != null) {
            if (isValidBill() && mIsBillCharge.formEncounter != null) {
                if (!isTextValid(mSelectedEncounter.template))
                    mSelectedEncounter.template = mIsBillCharge.formEncounter.template;
            }
            if (isValidBill() && mIsBillCharge.formEncounter != null) {
                if (!isTextValid(mSelectedEncounter.encounterType)) {
                    getAddInstance().encType = ESuperBillSettingModel.getInstance().getSlugBaseType(mIsBillCharge.formEncounter.encounterType);
                    setEncType();
                }
            }
            EncounterBillUtil.getInstance().loadEnmCodeByEnc(getAct(), mSelectedEncounter.encounter, mSelectedEncounter.template, this::populateEMCodesForAC);
        }
    }

    private void setReasonForEnc(BillCharge item) {
        // Uses the bill's reason text with its key, or with the text itself as key.
        if (item != null && TextUtils.isAnyValidValues(item.visitReasonText)) {
            getAddInstance().visitReason = new ESuperBillSettingModel.UtilityObject();
            getAddInstance().visitReason.key = TextUtils.isValidValues(item.visitReason) ? item.visitReason : item.visitReasonText;
            getAddInstance().visitReason.value = item.visitReasonText;
            setReasonText(getAddInstance().visitReason.toString());
        }
    }

    private void setEncDate(String date) {
        // Shows the date in AM/PM display form.
        mEncDateTime.setText(DateTimeUtil.getDisplayDateTimeAMPM(date));
    }

    private void setLocationFromEnc(String locationId) {
        // An id not found in settings leaves no location, and setLocationAppearance then runs the
        // default selection.
        if (isTextValid(locationId) && ESuperBillSettingModel.getInstance().isValidLocation()) {
            getAddInstance().location = (ESuperBillSettingModel.Location) DataUtil.getObjByKV(ESuperBillSettingModel.getInstance().response.data.locations, "id", locationId);
            setLocationAppearance();
        }
    }

    private void setLocationAppearance() {
        // Shows a valid location, otherwise runs the default selection in populateLocationSp.
        if (getAddInstance().isValidLocation()) {
            setDefaultLoc();
        } else populateLocationSp();
    }

    private void setDefaultLoc() {
        // Shows the location name or clears the field, then drops its focus.
        if (mLocationEt != null) {
            mLocationEt.setText(getAddInstance().isValidLocation() ? NONE + getAddInstance().location.name : NONE);
            clearFocus(mLocationEt);
        }
    }

    private void setEncounterDefaults() {
        // The dental flow shows the linked appointment. Otherwise the encounter comes from the
        // model, then from the bill's form encounter, and a bill with neither shows only its
        // encounter date; isNoStatus locks the spinner for saved bills.
        if (isFromAppointment()) {
            setLinkAppointData();
        } else if (isValidAct()) {
            if (getAddInstance().isValidEnc()) {
                getAddInstance().serviceDate = getAddInstance().encounter.date;
                mSelectedEncounter = getAddInstance().encounter;
                if (isValidBill() && isNoStatus()) {
                    SpinnerUtil.disableSpinner(getAct(), mEncounterSpinner, getAddInstance().encounter.displayField);
                } else {
                    SpinnerUtil.setSpinnerDefaultData(mEncounterSpinner, getAddInstance().encounter.displayField);
                }
                populateEncounterData(false);
            } else if (isValidBill() && isFormEncValid()) {
                getAddInstance().encounter = mIsBillCharge.formEncounter;
                getAddInstance().serviceDate = mIsBillCharge.formEncounter.date;
                mSelectedEncounter = mIsBillCharge.formEncounter;
                if (isNoStatus()) {
                    SpinnerUtil.disableSpinner(getAct(), mEncounterSpinner, getAddInstance().encounter.displayField);
                } else {
                    SpinnerUtil.setSpinnerDefaultData(mEncounterSpinner, getAddInstance().encounter.displayField);
                }
                populateEncounterData(false);
            } else if (isValidBill()) {
                SpinnerUtil.setSpinnerDefaultData(mEncounterSpinner, NONE);
                getAddInstance().serviceDate = mIsBillCharge.encounterDate;
                setEncDate(DateTimeUtil.getValidDateFormat(getAddInstance().serviceDate));
            } else {
                SpinnerUtil.setSpinnerDefaultData(mEncounterSpinner, NONE);
                setEncDate(DateTimeUtil.getValidDateFormat(getAddInstance().serviceDate));
            }
        }
    }

    private boolean isNoStatus() {
        // True for a bill with a status that is not a copy of the last one; such bills keep their
        // encounter fixed.
        return !mIsBillCharge.copyLast && TextUtils.isTextValid(mIsBillCharge.status);
    }

    private void setReasonSpinner() {
        // Sorts the shared reason list by value ignoring case before binding, so the order changes
        // for every user of that list.
        if (ESuperBillSettingModel.getInstance().isValidVisitReasons()) {
            mUiHandler.post(() -> {
                String reason = NONE;
                if (getAddInstance().isValidReason()) reason = getAddInstance().visitReason.toString();
                ESuperBillSettingModel.getInstance().response.data.visitReasons.sort((lhs, rhs) -> lhs.value
                        .compareToIgnoreCase(rhs.value));
                if (isValidAct()) {
                    AutoCompleteUtil.setWithLocalDataOakMed(getAct(), mVisitReasonAutoComp, ESuperBillSettingModel.getInstance()
                            .response.data.visitReasons, reason, (Object s) -> {
                        getAddInstance().visitReason = (ESuperBillSettingModel.UtilityObject) s;
                        setCrossWithReason();
                    });
                }
            });
        }
    }

    private void setCrossWithReason() {
        // The cross clears the text and the model's reason.
        AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.spinnerVisitReason, true, () -> {
            mVisitReasonAutoComp.setText(NONE);
            getAddInstance().visitReason = null;
        });
    }

    private String getEncounterTitle(ESuperBillSettingModel.UnBilledEncounter encounter) {
        String title = NONE;
        return encounter != null ? encounter.displayField : title;
    }

    @Override
    public void onStart() {
        super.onStart();
        String title = mIsBillEditable ? "Edit eSuperBill" : "Create eSuperBill";
        if (mIsBillReadOnly) {
            title = "View eSuperBill";
        } else {
            isValidAct();
            addSpeechListeners();
        }
        if (isFromAppointment())
            setTitleForPatSummary();
        setTitleBarBelowText(title);
        setTitleBarBelowButtonText(mProviderName, null);
    }

    private boolean isFromAppointment() {
        // && binds tighter than ||, so the dental flow is a "FromAppointment" direction or an
        // edited bill that is dental or has a dental appointment.
        return TextUtils.isValidDir(mNavigationDirection, "FromAppointment") || mIsBillEditable && isValidAppointment();
    }

    private boolean isValidAppointment() {
        return isValidBill() && (mIsBillCharge.isDental() || (mIsBillCharge.appointment != null && mIsBillCharge.appointment.isDental()));
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        if (!mIsBillReadOnly) {
            if (isShown) goneView(mAQuery, R.id.llButtons);
            else if (!mIsBottomHide) showView(mAQuery, R.id.llButtons);
        }
    }

    private void showDxPtnDialog(final OnDxPtnDialogOkClick listener, final ArrayList<ICDDataModel> dxPtnList) {
        // Shows the diagnoses with checkboxes after resetDxOption prepares them from the given
        // pointers; Done passes the checked ones to the listener. Without diagnoses a toast asks
        // for one first.
        if (isValidAct() && getAddInstance().isValidCodes()) {
            // creating view for dialog
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getAct());
            View view = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.dx_ptn_dialog, null, false);
            ListView dxPtnDialogList = view.findViewById(R.id.dxPtnDialogList);
            Button btnDoneDxPtnDialog = view.findViewById(R.id.btnDoneDxPtmDialog);

            getAddInstance().resetDxOption(dxPtnList);
            dxPtnDialogList.setAdapter(mDialogCodesListAdapter = new DialogCodesListAdapter(getAct(), getAddInstance().icdCodesSelectionList));
            dxPtnDialogList.setOnItemClickListener((parent, view1, position, id) -> {
                mDialogCodesListAdapter.setSelected(position);
            });
            alertDialog.setView(view);

            mDxPointerDialog = alertDialog.create();
            DialogUtil.show(mDxPointerDialog, getAct());

            btnDoneDxPtnDialog.setOnClickListener(view1 -> {
                if (listener != null) {
                    listener.onOkClicked(mDialogCodesListAdapter.getSelections());
                    mDxPointerDialog.cancel();
                    mDxPointerDialog.dismiss();
                }
            });
        } else {
            showToast("Please add diagnosis first");
        }
    }

    private void makeBillReadOnly() {
        // Read-only hides editable sections, shows a summary text and any notes, relabels the
        // second button Share and locks the dental inputs.
        if (mIsBillReadOnly) {
            goneView(mAQuery, R.id.encounterLayout);
            if (getAddInstance().emCategory == null)
                goneView(mAQuery, R.id.emCodeLayout);
            goneView(mAQuery, R.id.edtComments);
            goneViews(mCommentsET);
            ((AQuery) mAQuery.id(R.id.encounterInfoTV).visible()).text(getEncounterText());
            if (TextUtils.isValidValues(mIsBillCharge.comments))
                ((AQuery) mAQuery.id(R.id.notesTv).text(TextUtils.getDifferentFontText("Notes: ", mIsBillCharge.comments))).visible();

            goneView(mAQuery, R.id.addReasonImgV, R.id.addPlusImgV, R.id.addPlusProImgV, R.id.procedureLastVisitTv, R.id.btnSave);
            ((AQuery) mAQuery.id(R.id.btnCancel)).text("Share");
            if (isFromAppointment()) {
                handleOrthodonticsReadOnlyViews();
            }
        }
    }

    private Spanned getEncounterText() {
        // Builds HTML lines for the read-only summary; each present value adds a label and a blank
        // line, except the rendering provider, whose specialty follows on the next line.
        String text = NONE;
        if (getAddInstance().isValidEnc())
            text += TextUtils.getDifferentColorText((isFromAppointment() ? "Appointment" : "Encounter") + COLON_SPACE, getAddInstance().encounter.displayField) + "<br><br>";
        if (TextUtils.isValidValues(getAddInstance().serviceDate))
            text += TextUtils.getDifferentColorText((isFromAppointment() ? "Appointment Date" : "Encounter Date") + COLON_SPACE, DateTimeUtil.getValidDateFormatAMPM(getAddInstance().serviceDate)) + "<br><br>";
        if (getAddInstance().isValidReason())
            text += TextUtils.getDifferentColorText("Visit Reason: ", getAddInstance().visitReason.toString()) + "<br><br>";
        if (getAddInstance().isValidEncType())
            text += TextUtils.getDifferentColorText("Encounter Type: ", getAddInstance().encType.toString()) + "<br><br>";
        if (getAddInstance().isValidOrdPro())
            text += TextUtils.getDifferentColorText("Provider: ", getAddInstance().orderingProvider.name) + "<br><br>";
        if (getAddInstance().isValidRendPro())
            text += TextUtils.getDifferentColorText("Rendering Provider: ", getAddInstance().renderingProvider.getProviderName() + SPACE + (getAddInstance().isAssistantSurgeon ? "(Assistant Surgeon)" : NONE)) + "<br>";
        if (getAddInstance().isValidRendPro())
            text += TextUtils.getDifferentColorText("Speciality: ", getAddInstance().renderingProvider.getProviderSpecialty()) + "<br><br>";
        if (getAddInstance().isValidRefPro())
            text += TextUtils.getDifferentColorText("Referring Provider: ", getAddInstance().referringProvider.getProviderName()) + "<br><br>";
        if (getAddInstance().isValidLocation())
            text += TextUtils.getDifferentColorText("Location: ", getAddInstance().location.toString()) + "<br><br>";

        if (getAddInstance().copay != null && TextUtils.isAnyValidValues(getAddInstance().copay.getAmount()))
            text += TextUtils.getDifferentColorText("Copay: ", getAddInstance().copay.getAmount()) + "<br><br>";
        if (getAddInstance().advance != null && TextUtils.isAnyValidValues(getAddInstance().advance.getAmount()))
            text += TextUtils.getDifferentColorText("Advances: ", getAddInstance().advance.getAmount()) + "<br><br>";
        return TextUtils.fromHtml(text);
    }

    private void performShareBill() {
        // Offers eFax only with the fax ACL and always offers Email. A choice requests a preview
        // for the bill, and the reply opens the matching share dialog.
        ArrayList<String> simpleList = new ArrayList<>();
        if (GlobalACLModel.getInstance().isSendFax()) {
            simpleList.add("eFax");
        }
        simpleList.add("Email");
        if (isValidAct())
            DialogUtil.showOptionDialog(getAct(), "Share eSuperBill",
                    ListUtil.getArrayFromList(simpleList), position -> {
                        String selected = simpleList.get(position);
                        if (TextUtils.areTwoStrEqIgnore(selected, "eFax")) {
                            mShareOption = "eFax";
                        } else if (TextUtils.areTwoStrEqIgnore(selected, "Email")) {
                            mShareOption = "Email";
                        }
                        if (TextUtils.isValidValues(mShareOption)) {
                            previewESuperBill(mIsBillCharge.id);
                        }
                    });
    }

    private void previewESuperBill(String billID) {
        // The preview request keys the bill id as "superbill".
        HashMap<String, String> inParams = new HashMap<>();
        inParams.put("superbill", billID);
        mEBillService.sharePreviewESuperBill(inParams, new CallBack(this, "previewESuperBillCallback"), true);
    }

    public void previewESuperBillCallback(Object callingClass, Object data) {
        // On a valid code, the preview's share hash and link go to the dialog for the chosen
        // option.
        SharePreviewModel.getInstance().setList((SharePreviewModel) data);
        if (ServiceUtil.isValidCode(NONE + SharePreviewModel.getInstance().response.code)) {
            showShareDialog(SharePreviewModel.getInstance().response.data.htmlData.shareHash,
                    SharePreviewModel.getInstance().response.data.htmlData.shareLink);
        }
    }

    private void showShareDialog(String shareHash, String sLink) {
        if (TextUtils.areTwoStrEqIgnore(mShareOption, "eFax")) {
            shareBillViaFaxDialog(shareHash, sLink);
        } else if (TextUtils.areTwoStrEqIgnore(mShareOption, "Email")) {
            shareBillViaEmailDialog(shareHash, sLink);
        }
    }

    private void shareBillViaFaxDialog(String shareHash, String sLink) {
        ShDataUtilNEW.Companion.getInstance().shownShareDialogFragment(this,
                "Share eSuperBill", shareHash, sLink, mSelectedPatient, false);
    }

    private void shareBillViaEmailDialog(String shareHash, String sLink) {
        ShDataUtilNEW.Companion.getInstance().showEmailDialogFragment(this,
                "Share eSuperBill", shareHash, sLink, mSelectedPatient, false, false);
    }

    private void populateEMCodesForAC() {
        // The dental flow has no E&M section. A bill's stored category is restored by id when none
        // is chosen. Picking a category stores it, and a single-code category in an encounter
        // context adds that code as a procedure. Read-only shows only the category text.
        if (isFromAppointment()) return;
        if (ESuperBillSettingModel.getInstance().isValidEMCodes()) {
            ArrayList<EMCategory> codes = getValidEnmCodes();
            if (ListUtil.isValidList(codes)) {
                if (getAddInstance().emCategory == null && isValidBill() && TextUtils.isTextValid(mIsBillCharge.enmCategoryId)) {
                    EMCategory item = (EMCategory) DataUtil.getObjByKV(codes, "id", mIsBillCharge.enmCategoryId);
                    if (item != null) {
                        getAddInstance().emCategory = item;
                    }
                }
                ESuperBillSettingModel.getInstance().addEMCategoryInData();
            }
            if (isValidAct() && ListUtil.isValidList(codes)) {
                ArrayList items = SpinnerUtil.getSpinnerData(codes);
                AutoCompleteUtil.setWithLocalDataOakMed(getAct(), mEMCodeAutoComp, items, NONE, (Object obj) -> {
                    SpinnerItem item = (SpinnerItem) obj;
                    getAddInstance().emCategory = (EMCategory) item.dataItem;
                    setENMSelectText();
                    if (isCatSelected()) {
                        mUiHandler.post(() -> {
                            EMCode emCode = new EMCode();
                            emCode.cptCode = getAddInstance().emCategory.codeRange;
                            emCode.description = getAddInstance().emCategory.description;
                            emCode.title = getAddInstance().emCategory.description;
                            addProcedureForEMCode(emCode);
                        });
                    }
                    if (isValidemCat()) {
                        setEMCodeAdapter();
                    }
                });
            }
        }
        if (isValidemCat()) {
            if (!mIsBillReadOnly) {
                setENMSelectText();
                setEMCodeAdapter();
            }
        } else {
            AutoCompleteUtil.setDefaultData(mEMCodeAutoComp, NONE);
            goneView(mAQuery, R.id.enm_recycler_view);
        }
        if (mIsBillReadOnly) {
            goneView(mAQuery, R.id.emCodeInnerLayout);
            if (isValidemCat())
                ((AQuery) mAQuery.id(R.id.enmInfoTV).visible()).text(getAddInstance().emCategory.toString());
        }
    }

    private boolean isCatSelected() {
        // A single code has no "-" in codeRange: "100" counts and "100-105" does not, and only in
        // an encounter context.
        return forEncTempDir() && getAddInstance().emCategory != null && !(NONE + getAddInstance().emCategory.codeRange).contains("-");
    }

    // Narrows the E&M categories by encounter type and location; falls back to the full list
    private ArrayList<EMCategory> getValidEnmCodes() {
        // SMC setups narrow the list: AWV-type encounter slugs drop the "99391-99397" range, and
        // OB or GYN locations drop ranges containing "993". Both filters start from the full list,
        // so when both apply only the location filter remains; each clears the current category.
        // Otherwise the full list is returned.
        if (isSMC()) {
            ArrayList<String> list = new ArrayList<String>() {{
                add("awv_initial_preventive_physical_examination_ippe");
                add("awv_initial");
                add("awv_subsequent");
                add("medicare_preventive");
            }};
            ArrayList<EMCategory> codes = null;
            if (getAddInstance().isValidEncType() && list.contains(getAddInstance().encType.slug)) {
                getAddInstance().emCategory = null;
                AutoCompleteUtil.setDefaultData(mEMCodeAutoComp, NONE);
                codes = (ArrayList<EMCategory>) ESuperBillSettingModel.getInstance()
                        .response.data.enmCodesCategory.stream()
                        .filter(emCategory -> !isEqualStr(emCategory.codeRange, "99391-99397"))
                        .collect(Collectors.toList());
            }

            if (getAddInstance().isValidLocation() && (getAddInstance().location.name.contains("OB")
                    || getAddInstance().location.name.contains("GYN"))) {
                getAddInstance().emCategory = null;
                AutoCompleteUtil.setDefaultData(mEMCodeAutoComp, NONE);
                codes = (ArrayList<EMCategory>) ESuperBillSettingModel.getInstance()
                        .response.data.enmCodesCategory.stream()
                        .filter(emCategory -> !emCategory.codeRange.contains("993"))
                        .collect(Collectors.toList());
            }

            if (ListUtil.isValidList(codes)) {
                return codes;
            }
        }
        return ESuperBillSettingModel.getInstance().response.data.enmCodesCategory;
    }
    private boolean forEncTempDir() {
        // Encounter context means a provider note or a selected encounter.
        return isFromProviderNote() || mSelectedEncounter != null;
    }
    private void resetEMCode(boolean isResetText) {
        // Clears the category and hides the grid; the text is reset only when asked.
        getAddInstance().emCategory = null;
        goneView(mAQuery, R.id.enm_recycler_view);
        if(isResetText) {
            setENMSelectText();
        }
    }
    private void setENMSelectText() {
        EnmUtils.setENMSelectText(mEMCodeAutoComp, getAddInstance().emCategory);
    }
    private boolean isValidemCat() {
        return getAddInstance().emCategory != null;
    }
    private void setEMCodeAdapter() {
        // Resets selection flags, marks codes already among the CPT items and binds a new adapter
        // whose callbacks add or remove procedures; the cross clears the category.
        if(isFromAppointment()) {
            return;
        }
        ArrayList<EMCode> emCodes = getAddInstance().emCategory.enmCodes;
        if (ListUtil.isValidList(emCodes)) {
            for (EMCode eCode : emCodes) {
                eCode.isSelected = false;
                emCodes.set(emCodes.indexOf(eCode), eCode);
            }
        }
        if (isValidCptDataList() && ListUtil.isValidList(emCodes)) {
            for (CptCodeItemDataModel codeDataModel : getAddInstance().cptCodeDataModelList) {
                for (EMCode eCode : emCodes) {
                    if (codeDataModel != null && eCode != null && TextUtils.areTwoStrEqIgnore(codeDataModel.cptCode, eCode.cptCode)) {
                        eCode.isSelected = true;
                    }
                }
            }
        }
        if(isValidAct()) {
            mEMCodeAdapter = new EMCodeAdapter(getAct(), emCodes, getAddInstance().emCategory, forEncTempDir(), true);
            mEMCodeAdapter.setShowCheck(mIsBillReadOnly);
            mEMCodeAdapter.setAddProcedureListener(emCode -> addProcedureForEMCode((EMCode) emCode));
            mEMCodeAdapter.setCodeSelectionListener(emCode -> handleEnmCodeSelection((EMCode) emCode));
        }
        RecyclerViewUtil.setRecyclerSetting(getAct(), mEMCodeGridView);
        mEMCodeGridView.setAdapter(mEMCodeAdapter);
        showView(mAQuery, R.id.enm_recycler_view);
        AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.ac_em_code, true, () -> resetEMCode(true));
    }
    private boolean isValidCptDataList() {
        return ListUtil.isValidList(getAddInstance().cptCodeDataModelList);
    }

    private void addProcedureForEMCode(EMCode emCode) {
        // For range categories, an item whose code appears in the category's subCodes text is
        // removed first without confirmation. The code is then added if new, other items of the
        // same category are dropped, the list is rebound and its fee is requested.
        if (!isCatSelected() && isValidemCat()) {
            int selectedPosition = -1;
            if (isValidCptDataList()) {
                for (CptCodeItemDataModel codeDataModel : getAddInstance().cptCodeDataModelList) {
                    if ((NONE + getAddInstance().emCategory.subCodes).contains(codeDataModel.cptCode)) {
                        selectedPosition = getAddInstance().cptCodeDataModelList.indexOf(codeDataModel);
                        break;
                    }
                }
            }
            showRemoveConfirmation(emCode.cptCode, selectedPosition, false, false);
        }
        CptCodeItemDataModel cptCodeItemModel = new CptCodeItemDataModel();
        if(emCode.cptCode != null) {
            cptCodeItemModel.cptCode = emCode.cptCode;
            cptCodeItemModel.shortDesc = emCode.cptDescShort;
            cptCodeItemModel.title = emCode.title;
            cptCodeItemModel.description = emCode.description;
            if(getAddInstance().cptCodeNotExist(emCode.cptCode)) {
                getAddInstance().cptCodesSelectionList = new ArrayList<>();
                getAddInstance().cptCodesSelectionList.add(ESuperBillUtil.getCPTModelFromEMCode(emCode));
            }
        }
        cptCodeItemModel.unitType = NONE;
        cptCodeItemModel.unit = NONE;

        EncounterUtil.isFromProviderNote(mNavigationDirection);
        cptCodeItemModel.dos.from = mSelectedDate;
        cptCodeItemModel.dos.to = mSelectedDate;
        if(getAddInstance().cptCodeDataModelList == null) {
            getAddInstance().cptCodeDataModelList = new ArrayList<>();
        }
        if(getAddInstance().cptCodeDataModelNotExist(cptCodeItemModel.cptCode)) {
            cptCodeItemModel.cptModel = new CptSearchModel();
            cptCodeItemModel.cptModel.cptDescLong = emCode.cptDescLong;
            cptCodeItemModel.cptModel.cptCode = emCode.cptCode;
            cptCodeItemModel.cptModel.cptDescShort = emCode.cptDescShort;
            cptCodeItemModel.cptModel.description = emCode.description;
            cptCodeItemModel.cptModel.title = emCode.title;
            cptCodeItemModel.cptModel.cptDescMedium = emCode.cptDescMedium;
            cptCodeItemModel.cptModel.isChargeable = emCode.isChargeable;
            cptCodeItemModel.cptModel.isHistorical = emCode.isHistorical;
            cptCodeItemModel.cptModel.isResultAble = emCode.isResultable;
            cptCodeItemModel.cptModel.isPerformable = emCode.isPerformable;
            getAddInstance().addcptModel(cptCodeItemModel);
            removeProcedureFromSameCategory(emCode);
        }
        setProceduresAdapter();
        callGetFS(emCode.cptCode);
    }

    private void handleEnmCodeSelection(EMCode emCode) {
        // Unchecking a grid code removes the matching item without confirmation and unchecks it in
        // the grid.
        int selectedPosition = -1;
        if (isValidCptDataList()) {
            for (CptCodeItemDataModel codeDataModel : getAddInstance().cptCodeDataModelList) {
                if(TextUtils.areTwoStrEqIgnore(codeDataModel.cptCode, emCode.cptCode)) {
                    selectedPosition = getAddInstance().cptCodeDataModelList.indexOf(codeDataModel);
                    break;
                }
            }
        }
        showRemoveConfirmation(emCode.cptCode, selectedPosition , false, true);
    }

    // Keeps the given E/M code and drops other procedures that fall in its category or code range.
    public void removeProcedureFromSameCategory(EMCode emCode) {
        ArrayList<CptCodeItemDataModel> temp = new ArrayList<>();
        for(CptCodeItemDataModel cptCode : getAddInstance().cptCodeDataModelList) {
            if(cptCode!=null && cptCode.cptCode != null){
                // Matching uses String.contains on the range text, so it tests for substrings
                // rather than numeric bounds.
                if (isEqualStr(emCode.cptCode, cptCode.cptCode)
                        || (isTextValid(emCode.categoryRange) && emCode.categoryRange.contains(cptCode.cptCode))
                        || (isTextValid(emCode.codeRange) && emCode.codeRange.contains(cptCode.cptCode))){
                    if (isEqualStr(emCode.cptCode, cptCode.cptCode)) {
                        temp.add(cptCode);
                    }
                }else{
                    temp.add(cptCode);
                }
            }
        }
        getAddInstance().cptCodeDataModelList.clear();
        // The model list is replaced by a new object, so adapters built on the old list must be
        // rebound, as addProcedureForEMCode does next.
        getAddInstance().cptCodeDataModelList = temp;
    }

    private void shownLocationDialog() {
        // The current location is preselected. A different choice blanks CPT charges; any choice
        // reloads the E&M categories, which depend on location, and requests fees.
        if(ESuperBillSettingModel.getInstance().isValidLocation()) {
            ArrayList<ESuperBillSettingModel.Location> selection = new ArrayList<>();
            selection.add(getAddInstance().location);
            LocationUtil.loadLocationSearchDialog(this, ESuperBillSettingModel.getInstance().response.data.locations, selection,
                    true, true, items -> {
                try {
                    if (ListUtil.isValidList(items)) {
                        ESuperBillSettingModel.Location selectedLocation = (ESuperBillSettingModel.Location) items.get(0);
                        boolean changeLoc = selectedLocation != null && getAddInstance().isValidLocation() && !isEqualStr(selectedLocation.id,getAddInstance().location.id);
                        getAddInstance().location = selectedLocation;
                        populateEMCodesForAC();
                        mLocationEt.setText(getAddInstance().isValidLocation() ? NONE + getAddInstance().location.name : "Location");
                        if (changeLoc) {
                            makeEmptyCptCharges(false);
                        }
                        callGetFS(NONE);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
        }
    }
    private void callGetFS(String cptDescription) {
        // The dental flow makes one request with the dental CPT ids. Otherwise one request goes
        // out per CPT item from getCpts, and each completion refills charges from the fee
        // schedule.
        Logger.log("callGetFS");
        if(isFromAppointment()){
            String cptCode = getAddInstance().getDentalCptId();
            if(TextUtils.isTextValid(cptCode)){
                ESuperBillUtil.getInstance().callGetFS(getAct(), cptCode, null, isFromAppointment(), null);
            }
        }else{
            ArrayList<CptCodeItemDataModel> cptCodeItemDataModels = getAddInstance().getCpts(cptDescription);
            if (!ListUtil.isValidList(cptCodeItemDataModels)) {
                if(!getAddInstance().hasFeeScheduleValid()) {
                    Logger.log("callGetFS 1");
                    return;
                }
            }
            if (ListUtil.isValidList(cptCodeItemDataModels)) {
                for (CptCodeItemDataModel model :
                        cptCodeItemDataModels) {
                    Logger.log("callGetFS 2");
                    ESuperBillUtil.getInstance().callGetFS(getAct(), NONE, model, isFromAppointment(), ()-> {
                        if(!isFromAppointment()) {
                            makeEmptyCptCharges(true);
                        }
                    });
                }
            }
        }
    }
    private void makeEmptyCptCharges(boolean isOnSuccess) {
        // false blanks every charge; true fills charges from the fee schedule for items it knows
        // and leaves the rest. The list redraws either way when items exist.
        if(isValidCptDataList()) {
            for(CptCodeItemDataModel cptCodeItemModel : getAddInstance().cptCodeDataModelList) {
                if(!isOnSuccess) {
                    cptCodeItemModel.chargeAmount = NONE;
                    continue;
                }
                if(DentalFeeScheduleModel.getInstance().hasCpt(cptCodeItemModel)) {
                    cptCodeItemModel.chargeAmount = DentalFeeScheduleModel.getInstance()
                            .getDefaultChargeValue(cptCodeItemModel.cptCode);
                }
            }
            notifyProcedureAdapter(false);
        }
    }
    private void loadLastVisitCodes() {
        // Requests last-visit codes for the ordering provider and patient; the reply opens the
        // import dialog.
        mUiHandler.post(() -> {
            if (mEBillService != null) {
                mEBillService.getLastUsedIcdCptList("1", "1", ESuperBillUtil.getOrdProvId(), getPatPid(), "0", new CallBack(this, "lastVisitCodesCallBack"), true);
            }
        });
    }
    private void loadMostFreqCodes() {
        mUiHandler.post(() -> {
            if (mEBillService != null) {
                mEBillService.getMostFreqIcdCptList(ESuperBillUtil.getOrdProvId(), "25", new CallBack(this, "mostFreqCodesCallBack"), true);
            }
        });
    }
    public void lastVisitCodesCallBack(Object  caller, Object data) {
        // Clears the previous reply before storing the new one, then opens the import dialog or
        // toasts the message.
        ESuperBillLastVisitModel.getInstance().onClearData();
        ESuperBillLastVisitModel.getInstance().setList((ESuperBillLastVisitModel) data);
        if (ServiceUtil.isValidCode(ESuperBillLastVisitModel.getInstance().response.code)) {
            invokeImportFragment(ESuperBillLastVisitModel.getInstance().response.data.icdCodesList
                    , ESuperBillLastVisitModel.getInstance().response.data.procedureList, "lastVisitKey");
        } else {
            showToast(ESuperBillLastVisitModel.getInstance().response.message);
        }
    }
    public void mostFreqCodesCallBack(Object  caller, Object data) {
        ESuperBillMostFreqModel.getInstance().onClearData();
        ESuperBillMostFreqModel.getInstance().setList((ESuperBillMostFreqModel) data);
        if (ServiceUtil.isValidCode(ESuperBillMostFreqModel.getInstance().response.code)) {
            invokeImportFragment(ESuperBillMostFreqModel.getInstance().response.data.icdCodesList
                    , ESuperBillMostFreqModel.getInstance().response.data.procedureList, "mostFreqKey");
        } else {
            showToast(ESuperBillMostFreqModel.getInstance().response.message);
        }
    }
    private void invokeImportFragment(ArrayList<ICDDataModel> icdCodesList
            , ArrayList<EBillProcedureTemplate> emCodesList, String direction) {
        ImportICDAndCPTFragment.getInstance(direction, icdCodesList, emCodesList
                , this::setIcdAndCptAdapters)
                .show(getAct().getSupportFragmentManager(), ImportICDAndCPTFragment.class.getName());
    }
    private void setIcdAndCptAdapters() {
        // Refreshes diagnoses, procedures and the E&M grid on the UI thread after an import or a
        // template.
        mUiHandler.post(() -> {
            if(mICDCodeAdapter != null) {
                mICDCodeAdapter.notifyDataSetChanged();
            }else {
                setIcdCodeAdapter(false);
            }
            setProceduresAdapter();
            if(mEMCodeAdapter != null) {
                mEMCodeAdapter.notifyDataSetChanged();
            }
        });
    }
    public void clearFocus() {
        // In a provider note with this screen on top, scrolls to the bottom and focuses the E&M
        // field; errors are ignored.
        try {
            if (isFromProviderNote() && isFragOnTop(AddESuperBillFragment.class.getName())) {
                if(mEMCodeAutoComp != null){
                    ScrollViewUtil.moveScrollToBottom(this, mAQuery, R.id.scrollView_main_bill);
                    mEMCodeAutoComp.requestFocus();
                    Logger.log("mVisitReasonAutoComp1");
                }
            }
        } catch (Exception e) {
        }
    }
    private boolean isCopyTRequired() {
        // Copay Type stays optional because this returns false.
        return false;
    }
    // Lists the selected diagnoses. Binding writes the 1-based row number into index and position
    // of the model object, and those positions are what the save sends as pointers, so pointers
    // follow the current order.
    private class IcdCodeAdapter extends RecyclerView.Adapter<IcdCodeAdapter.ListViewHolder> {
        private final ArrayList<ICDDataModel> mListData;
        IcdCodeAdapter(ArrayList<ICDDataModel> listData) {
            mListData = listData;
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            View view = mInflater.inflate(R.layout.bill_icd_list_item, parent, false);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
            final ICDDataModel listData = mListData.get(position);
            if(mIsBillReadOnly){
                goneViews(holder.crossBtn);
            }
            if (listData != null) {
                listData.index = position + 1;
                listData.position = position + 1;
                String desc = listData.code + " - " + listData.short_desc;
                holder.tvBillIcdItem.setText(TextUtils.fromHtml("<b>" + listData.position + ". </b>" + desc));
            }
            // The cross handler captures the bound position; removal asks first and then scrolls
            // to the previous row.
            if(isValidAct()) {
                holder.crossBtn.setOnClickListener(v -> {
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to remove icd?", argument -> {
                        if(DialogUtil.isAccept(argument)){
                            removeICDCode(position, listData);
                            mDiagnosisListView.scrollToPosition(position-1);
                        }
                    });
                });
            }
        }

        @Override
        public int getItemCount() {
            return mListData.size();
        }

        void removeICDCode(int position, ICDDataModel listData) {
            // Removes only a valid index, notifies, removes the code from procedure pointers and
            // hides the buttons when no diagnoses remain.
            if (ListUtil.isValidGp(mListData, position)) {
                mListData.remove(position);
            }
            notifyItemRemoved(position);
            notifyDataSetChanged();
            if(isFromAppointment()) {
                removeFDentalProcedureList(listData);
            }else {
                removeFromProcedureList(listData);
            }
            if(mListData.isEmpty()){
                goneBottomView();
            }
        }

        class ListViewHolder extends RecyclerView.ViewHolder {
            TextView tvBillIcdItem;
            ImageView crossBtn;

            ListViewHolder(View convertView) {
                super(convertView);
                tvBillIcdItem = convertView.findViewById(R.id.billIcdItemTv);
                crossBtn = convertView.findViewById(R.id.btnCross);
            }
        }
    }
    // Checkbox list over the model's diagnoses; toggling writes isDxPtnSelect on the shared
    // objects, and getSelections returns the checked ones.
    private static class DialogCodesListAdapter extends BaseAdapter {
        private final ArrayList<ICDDataModel> mListData;
        private final LayoutInflater mInflater;

        DialogCodesListAdapter(Context context, ArrayList<ICDDataModel> listData) {
            mInflater = LayoutUtil.getLayoutInflater(context);
            mListData = listData;
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public ICDDataModel getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DialogListViewHolder holder;
            // Reuses row views through the holder kept in the view tag.
            if (convertView == null) {
                holder = new DialogListViewHolder();
                convertView = mInflater.inflate(R.layout.dialog_bill_icd_list_item, parent, false);
                holder.tvBillIcdItem = convertView.findViewById(R.id.billIcdItemTv);
                holder.checkBoxIcdItem = convertView.findViewById(R.id.billIcdCheckbox);
                convertView.setTag(holder);
            } else {
                holder = (DialogListViewHolder) convertView.getTag();
            }

            ICDDataModel listData = getItem(position);
            if (listData != null) {
                String desc = listData.code + " - " + listData.short_desc;
                holder.tvBillIcdItem.setText(Html.fromHtml("<b>" + listData.position + ". </b>" + desc));
                holder.checkBoxIcdItem.setChecked(listData.isDxPtnSelect);
            }
            holder.checkBoxIcdItem.setOnClickListener(view -> setSelected(position));
            return convertView;
        }

        private void setSelected(int position) {
            mListData.get(position).isDxPtnSelect = !mListData.get(position).isDxPtnSelect;
            notifyDataSetChanged();
        }

        private ArrayList<ICDDataModel> getSelections() {
            ArrayList<ICDDataModel> selections = new ArrayList<ICDDataModel>();
            for (ICDDataModel data : mListData) {
                if (data != null && data.isDxPtnSelect) {
                    selections.add(data);
                }
            }
            return selections;
        }
    }
    // Holds the dialog row's text and checkbox.
    private static class DialogListViewHolder {
        TextView tvBillIcdItem;
        CheckBox checkBoxIcdItem;
    }
}
