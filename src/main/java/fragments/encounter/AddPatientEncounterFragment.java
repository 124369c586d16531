/*
 * Builds the screen for creating or editing a patient encounter. It reads an optional
 * EncounterData and a navigation direction from its arguments, copies an edited encounter into the
 * shared CaseEncDataModel singleton, and binds spinners, auto-complete fields, check boxes and
 * pickers to lookup lists held in EncounterSettingsModel. User choices are written back into
 * CaseEncDataModel, which outlives the view, and updateData keeps it in step with the plain text
 * fields on pause, on save and before the appointment list opens. On save the form is checked
 * field by field, turned into a string map and posted through EncounterServices.
 * saveEncounterCallBack then pops back, notifies a listener or opens the note screen.
 */
package fragments.encounter;

import activities.MainActivity;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.ESuperBill.services.ESuperBillService;
import fragments.SocketIO.Utils.SocketUtil;
import fragments.TCM.TCMUtil;
import fragments.TCM.models.DischargeInfoModel;
import fragments.TCM.models.TCMGeneralModel;
import fragments.TCM.services.TCMService;
import fragments.encounter.listeners.OnEncounterUpdateListener;
import fragments.encounter.listeners.OnReasonAddedListener;
import fragments.encounter.models.AddEncounterResponseModel;
import fragments.encounter.models.AddReasonDataModel;
import fragments.encounter.models.BillingType;
import fragments.encounter.models.CaseEncDataModel;
import fragments.encounter.models.EncLocation;
import fragments.encounter.models.EncProSpeciality;
import fragments.encounter.models.EncTemplate;
import fragments.encounter.models.EncType;
import fragments.encounter.models.EncounterData;
import fragments.encounter.models.EncounterProviderMetaModel;
import fragments.encounter.models.EncounterSettingsModel;
import fragments.encounter.models.EncountersListModel;
import fragments.encounter.models.PatientsCase;
import fragments.encounter.models.ProviderInfoModel;
import fragments.encounter.models.VisitReason;
import fragments.encounter.providerNote.models.NoteSectionListModel;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.services.EncounterServices;

import interfaces.CustomButtonsDialogCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DataUtil;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerCrossClickListener;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Edit mode versus create mode is decided only by whether mEncounterData is non-null (see
 * isEncounterEdit). Most form values live in CaseEncDataModel rather than in fields here, so a new
 * instance shows whatever that singleton already holds.
 */
@SuppressWarnings("ConstantConditions")
public class AddPatientEncounterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle key for the serialized EncounterData. The navigation direction is stored under the
     * separate literal key "direction_key".
     */
    private static final String ARG_PASS_KEY = "encounterDataKey";
    /**
     * Request key added only when the edited encounter's eSuperBill status is draft or signed. Its
     * value, "1" or "0", comes from the dialog button chosen in performSaveEncounter.
     */
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private final String UPDATE_ESUPERBILL_TOO = "update_esuperbill_too";
    /**
     * Holds the pending save callback. performSaveEnc sets it and saveEncounterCallBack resets it
     * to null.
     */
    private CallBack mCallBack = null;
    private EncounterServices mEncounterServices;
    /**
     * Encounter being edited, taken from the arguments. Null means a new encounter, which changes
     * field enablement, the template list behaviour and what happens after a successful save.
     */
    private EncounterData mEncounterData;
    /**
     * Used only by the create-eSuperBill menu action to ask whether the TCM encounter is billable.
     */
    private TCMService mTCMService;
    private AutoCompleteTextView mVisitReasonAutoComp, mEncTypeAutoComp, mEncTemplateAutoComp, mProviderAutoComp;
    private AutoCompleteTextView mReferringProAutoCamp;
    private MaterialSpinner mEncounterCaseSpinner, mSpecialitySpinner;
    private MaterialSpinner mEncBillTypeSpinner, mEncParentSpinner;
    /**
     * Cross handler for the speciality spinner. It clears the stored speciality only while the
     * spinner is visible; initViews hides that spinner when isSummit() is true.
     */
    private final SpinnerCrossClickListener specialitySpCross = () -> {
        if (isSpecialVisible()) {
            CaseEncDataModel.getInstance().speciality = null;
            SpinnerUtil.setSpinnerDefaultDataNoDelay(mSpecialitySpinner, NONE);
        }
    };
    /**
     * Called from saveEncounterCallBack, and only when an existing encounter was saved and the
     * response carries encounter data.
     */
    private OnEncounterUpdateListener mOnEncounterUpdateListener;
    private EditText mVisitDateTime, mVisitReasonSumit, mLocationEt;
    /**
     * Keeps isLinkedChecked in step with the box. Checking it while no valid linked appointment is
     * held opens the appointment picker. In every other case the stored appointment is set to null
     * and the field text is emptied.
     */
    private final CompoundButton.OnCheckedChangeListener mLinkedAppointmentCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CaseEncDataModel.getInstance().isLinkedChecked = isChecked;
            if (isChecked && !CaseEncDataModel.getInstance().isValidLinkedAppoint()) {
                openAppointmentList();
            } else {
                CaseEncDataModel.getInstance().linkedAppointment = null;
                mEtLinkedAppointment.setText("");
            }
        }
    };
    private CheckBox mLinkedCheckBox;
    private EditText mEtLinkedAppointment;
    /**
     * Tapping the linked-appointment field goes through openAppointmentList, which refuses while
     * the check box is unchecked.
     */
    private final View.OnClickListener linkAppointClickListener = view -> openAppointmentList();
    /**
     * Direction string from the arguments. It is passed to EncounterUtil and TCMUtil helpers to
     * choose appointment, TCM, pending-note, triage-note or chat-message behaviour.
     */
    private String mNavigationDirection;
    private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider mReferringLayout;
    /**
     * Null until onCreateOptionsMenu runs, which is why onPrepareOptionsMenu checks it before use.
     */
    private MenuItem mCreateESuperBillMenuItem;
    private CheckBox mNonMuCheckBox;
    /**
     * Kept in a field so clearViewListeners can remove the same watcher instance from the provider
     * field.
     */
    private TextWatcher mProvTextWatcher;
    /**
     * Location picked in the location dialog. updateData copies it into
     * CaseEncDataModel.encLocation, and only when it is non-null.
     */
    private EncLocation mSelectedLocation;

    public void setEncounterUpdateListener(OnEncounterUpdateListener onEncounterUpdateListener) {
        this.mOnEncounterUpdateListener = onEncounterUpdateListener;
    }

    /**
     * Packs the direction and the encounter into the argument bundle so both are read back in
     * onCreate. A null encounterData gives create mode.
     */
    public static AddPatientEncounterFragment newInstance(String navigationDirection, EncounterData encounterData) {
        AddPatientEncounterFragment fragment = new AddPatientEncounterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", navigationDirection);
        bundle.putSerializable(ARG_PASS_KEY, encounterData);
        bundle.putString("direction_key", navigationDirection);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Services and the selected patient are set up only while an activity is attached. Without
        // one, mEncounterServices stays null and performSaveEnc later does nothing.
        if (isValidAct()) {
            mEncounterServices = new EncounterServices(getAct());
            mTCMService = new TCMService(getAct());
            mSelectedPatient = AppData.getInstance().getSelectedPatient();
            if (this.getArguments() != null) {
                mEncounterData = (EncounterData) getArguments().getSerializable(ARG_PASS_KEY);
                mNavigationDirection = getArguments().getString("direction_key");
            }
            // populateEditData runs only in edit mode. It also skips everything once
            // CaseEncDataModel holds an encounter id, so coming back to this fragment does not
            // overwrite values changed in the form.
            if (mEncounterData != null) {
                populateEditData();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by other fragments before inflating this menu. The eSuperBill item
        // starts hidden whenever isFromAppointment() is true.
        menu.clear();
        inflater.inflate(R.menu.create_esuperbill_appointment_menu, menu);
        mCreateESuperBillMenuItem = menu.findItem(R.id.action_create_esuper_bill);
        mCreateESuperBillMenuItem.setVisible(!isFromAppointment());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create_esuper_bill) {
            // The TCM lookup starts only when TCMUtil.TCM_ID is valid text. The click is consumed
            // either way.
            if (isTextValid(TCMUtil.TCM_ID)) {
                mTCMService.getTCMByEncounterID(getPatPid(), mEncounterData.id, new CallBack(AddPatientEncounterFragment.this, "getTcmByEncounterIdCallback"), true);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs after onCreateOptionsMenu, so it has the final say. In a TCM flow the item follows
        // TCMUtil.showESuperBillOption; in any other flow it is hidden.
        if (TCMUtil.isFromTCM(mNavigationDirection) && mCreateESuperBillMenuItem != null) {
            mCreateESuperBillMenuItem.setVisible(TCMUtil.showESuperBillOption);
        } else if (mCreateESuperBillMenuItem != null) {
            mCreateESuperBillMenuItem.setVisible(false);
        }
    }

    /**
     * Invoked by name through CallBack when the TCM lookup returns. Nothing happens unless the
     * response code is valid. A true data flag shows a three-button dialog: continue creates the
     * eSuperBill, the second button saves the encounter as non-billable, and the third does
     * nothing. A false flag creates the eSuperBill at once.
     */
    public void getTcmByEncounterIdCallback(Object caller, Object model) {
        TCMGeneralModel.getInstance().setList((TCMGeneralModel) model);
        if (ServiceUtil.isValidCode(TCMGeneralModel.getInstance().response.code)) {
            boolean isBillable = TCMGeneralModel.getInstance().response.data;
            if (isValidAct()) {
                if (isBillable) {
                    DialogUtil.showCustomConformationDialogVerticalButtons(getAct(), "Continue", "No, Mark as non billable", DialogUtil.CANCEL, DialogUtil.CONFIRM, "An admission/discharge info has been saved before the completion of 30 days post-discharge period. Do you still want to create esuperbill / Charge.", new CustomButtonsDialogCallBack() {
                        @Override
                        public void onBtn1Clicked() {
                            EncounterBillUtil.getInstance().createESuperBillForEncounter(getAct(), mEncounterData.encounter, mSelectedPatient != null ? mSelectedPatient.pid : NONE, null, true);
                        }

                        @Override
                        public void onBtn2Clicked() {
                            performSaveEncounterForNonBillable(mEncounterData);
                        }

                        @Override
                        public void onBtn3Clicked() {

                        }
                    });
                } else {
                    EncounterBillUtil.getInstance().createESuperBillForEncounter(getAct(), mEncounterData.encounter, getPatPid(), null, true);
                }
            }
        }
    }

    /**
     * Rebuilds the save request from the stored EncounterData rather than from the form.
     * billing_type is forced to "Non Billable", the TCM entity and id are added, and the existing
     * encounter id is carried along. The boolean nonMu becomes "1" or "0".
     */
    private void performSaveEncounterForNonBillable(EncounterData encounterData) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("pid", getPatPid());
        hashMap.put("date", encounterData.date);
        hashMap.put("case_id", "" + encounterData.caseId);
        hashMap.put("visit_reason", encounterData.visitReason);
        hashMap.put("template", encounterData.template);
        hashMap.put("encounter_type", encounterData.encounterType);
        hashMap.put("provider_id", encounterData.providerId);
        hashMap.put("referring_provider_id", encounterData.referringProviderId);
        hashMap.put("location_id", encounterData.locationId);
        hashMap.put("billing_type", "Non Billable");
        hashMap.put("appointment_id", encounterData.appointmentId);
        hashMap.put("parent_id", encounterData.parentId);
        hashMap.put("encounter", encounterData.encounter);
        hashMap.put("non_mu", "" + (encounterData.nonMu ? 1 : 0));
        hashMap.put("entity", TCMUtil.TCM_ENTITY);
        hashMap.put("entity_id", TCMUtil.TCM_ID);
        performSaveEnc(hashMap);
    }

    /**
     * Resolves stored ids against lookup lists when those lists are valid: case, parent encounter
     * and provider are matched on "id", and billing type on "type". Type, template, speciality and
     * referring provider are built from id and title pairs, and only when both parts are valid.
     */
    private void populateEditData() {
        if (!TextUtils.isValidValues(CaseEncDataModel.getInstance().encounterId)) {
            CaseEncDataModel.getInstance().encounterId = mEncounterData.encounter;
            // The stored date is converted to the display format that the date field and the save
            // path expect.
            CaseEncDataModel.getInstance().dateOfService = DateTimeUtil.getDisplayDateTimeFAMPM(mEncounterData.date);
            if (mEncounterData.location != null && TextUtils.isValidValues(mEncounterData.locationId)) {
                initLocation(mEncounterData.locationId, mEncounterData.location.name);
            }
            if (EncounterSettingsModel.getInstance().isPatientCasesValid()) {
                CaseEncDataModel.getInstance().caseType = (PatientsCase) DataUtil.getObjByKV(EncounterSettingsModel.getInstance().response.data.patientCases, "id", mEncounterData.caseId);
            }
            if (EncounterSettingsModel.getInstance().isVisitReasonsValid()) {
                CaseEncDataModel.getInstance().visitReason = EncounterUtil.getVisitReason(EncounterSettingsModel.getInstance().response.data.visitReasons, mEncounterData.visitReason);
            }
            if (TextUtils.isValidValues(mEncounterData.encounterType, mEncounterData.encounterTypeTitle)) {
                CaseEncDataModel.getInstance().encType = new EncType(mEncounterData.encounterType, mEncounterData.encounterTypeTitle);
            }
            if (TextUtils.isValidValues(mEncounterData.template, mEncounterData.templateTitle)) {
                CaseEncDataModel.getInstance().encTemplate = new EncTemplate(mEncounterData.template, mEncounterData.templateTitle);
            }
            if (EncountersListModel.getInstance().isValidData()) {
                CaseEncDataModel.getInstance().parentEncounter = (EncounterData) DataUtil.getObjByKV(EncountersListModel.getInstance().response.data, "id", mEncounterData.parentId);
            }
            if (EncounterSettingsModel.getInstance().isValidProviders() && TextUtils.isValidValues(mEncounterData.providerId)) {
                CaseEncDataModel.getInstance().provider = (EncounterProviderMetaModel) DataUtil.getObjByKV(EncounterSettingsModel.getInstance().response.data.providerList, "id", mEncounterData.providerId);
            }
            if (TextUtils.isValidValues(mEncounterData.specialty, mEncounterData.specialtyId)) {
                CaseEncDataModel.getInstance().speciality = new EncProSpeciality(mEncounterData.specialtyId, mEncounterData.specialty);
            }
            if (EncounterSettingsModel.getInstance().isBillingTypesValid() && TextUtils.isValidValues(mEncounterData.billingType)) {
                CaseEncDataModel.getInstance().billingType = (BillingType) DataUtil.getObjByKV(EncounterSettingsModel.getInstance().response.data.billingTypes, "type", mEncounterData.billingType);
                // isGeneratedEsuperBill is copied only inside this branch. It keeps its previous
                // value when billing types are unavailable or the encounter has no billing type.
                CaseEncDataModel.getInstance().isGeneratedEsuperBill = mEncounterData.isGeneratedEsuperBill;
            }
            if (TextUtils.isValidValues(mEncounterData.referringProviderId, mEncounterData.referringProviderName)) {
                CaseEncDataModel.getInstance().referringProvider = new ProviderSearchModel();
                CaseEncDataModel.getInstance().referringProvider.setProviderId(mEncounterData.referringProviderId);
                CaseEncDataModel.getInstance().referringProvider.setProviderName(mEncounterData.referringProviderName);
            }
            // The linked box mirrors whether the encounter has an appointment. The appointment is
            // stored only when no valid linked appointment is already held.
            CaseEncDataModel.getInstance().isLinkedChecked = mEncounterData.appointment != null;
            if (mEncounterData.appointment != null && !CaseEncDataModel.getInstance().isValidLinkedAppoint()) {
                CaseEncDataModel.getInstance().linkedAppointment = mEncounterData.appointment.clone();
            }
            CaseEncDataModel.getInstance().isNonMuChecked = mEncounterData.nonMu;
        }
    }

    private void initLocation(String locationId, String locationName) {
        // Builds a minimal EncLocation that carries only an id and a name.
        CaseEncDataModel.getInstance().encLocation = new EncLocation();
        CaseEncDataModel.getInstance().encLocation.id = locationId;
        CaseEncDataModel.getInstance().encLocation.name = locationName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_patient_encounter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            // initViews binds every field and fills default values into CaseEncDataModel. The
            // stored values are shown later by populateData's delayed block.
            initViews();
            // Detached here and attached again at the end of populateData's delayed block. The
            // setChecked calls made in between therefore do not open the appointment list.
            mLinkedCheckBox.setOnCheckedChangeListener(null);
            populateData();
            // In appointment mode the linked text ("time - location") and the box are filled at
            // once. populateData sets them again when its delayed block runs.
            if (isFromAppointment()) {
                if (CaseEncDataModel.getInstance().isValidLinkedAppoint()) {
                    String linkedAppoint = AppointmentUtil.getAppointmentTime(CaseEncDataModel.getInstance().linkedAppointment) + " - " + CaseEncDataModel.getInstance().linkedAppointment.locationName;
                    mEtLinkedAppointment.setText(linkedAppoint);
                    mLinkedCheckBox.setChecked(true);
                }
                if (isTextValid(CaseEncDataModel.getInstance().dateOfService)) {
                    mVisitDateTime.setText(CaseEncDataModel.getInstance().dateOfService);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The patient subtitle and header image are set only for entries from an appointment, a
        // pending note or a triage note.
        if (EncounterUtil.isFromAppointment(mNavigationDirection) || EncounterUtil.isFromPendingNote(mNavigationDirection) || EncounterUtil.isFromTriageNote(mNavigationDirection)) {
            setActionBarSubTitle(AppData.getInstance().getPatientTitle(mSelectedPatient), AppData.getInstance().getPatientSubTitle(mSelectedPatient), false);
            setHeaderImage(false, mSelectedPatient.pid);
        }
        // Speech input is turned off for every picker-style field. It stays available, after a
        // delay, only for the visit reason field.
        disableSpeechViewNew(mVisitDateTime, mEtLinkedAppointment, mEncounterCaseSpinner, mEncTypeAutoComp, mEncTemplateAutoComp, mEncParentSpinner, mEncBillTypeSpinner, mProviderAutoComp, mReferringProAutoCamp, mSpecialitySpinner, mLocationEt);
        enableSpeechViewDelay(mVisitReasonAutoComp);
    }

    private void populateData() {
        // Runs 200 ms later and only if this fragment is still on top at that moment. Any
        // exception raised while filling the views is swallowed, so later steps in the block may
        // be skipped.
        mUiHandler.postDelayed(() -> {
            if (isFragOnTop(AddPatientEncounterFragment.class.getName())) {
                try {
                    setProviderView();
                    setReferringView();
                    if (CaseEncDataModel.getInstance().isValidLinkedAppoint()) {
                        String linkedAppoint = AppointmentUtil.getAppointmentTime(CaseEncDataModel.getInstance().linkedAppointment) + " - " + CaseEncDataModel.getInstance().linkedAppointment.locationName;
                        mLinkedCheckBox.setChecked(CaseEncDataModel.getInstance().isLinkedChecked);
                        mEtLinkedAppointment.setText(linkedAppoint);
                    } else {
                        mEtLinkedAppointment.setText("No appointment selected");
                    }
                    String dateTime = TextUtils.getFormatText(CaseEncDataModel.getInstance().dateOfService);
                    if (!dateTime.isEmpty()) {
                        mVisitDateTime.setText(dateTime);
                    } else {
                        mVisitDateTime.setText("");
                    }
                    // Spinner and auto-complete text come from CaseEncDataModel, so defaults
                    // chosen in setDefaultData and values restored from an edit both appear here.
                    setSpinnersData();
                    AutoCompleteUtil.showAutoCompleteCrossImageForOakMEd(mAQuery, mProviderAutoComp, R.id.spinnerProvider, true, () -> {
                        CaseEncDataModel.getInstance().provider = null;
                        mProviderAutoComp.setText(NONE);
                    });
                    if (mLocationEt != null) {
                        mLocationEt.setText(CaseEncDataModel.getInstance().isValidEncLocation() ? CaseEncDataModel.getInstance().encLocation.name : NONE);
                    }
                    mLinkedCheckBox.setChecked(CaseEncDataModel.getInstance().isLinkedChecked);
                    mNonMuCheckBox.setChecked(CaseEncDataModel.getInstance().isNonMuChecked);
                    // Attached last, after every programmatic setChecked above, so only taps by
                    // the user reach the listener.
                    mLinkedCheckBox.setOnCheckedChangeListener(mLinkedAppointmentCheckListener);
                } catch (Exception ignored) {

                }
            }
        }, 200);
    }

    private boolean isFromAppointment() {
        // True either when the screen was opened from an appointment or when the shared model
        // holds a linked appointment. Picking an appointment in this form therefore also counts.
        boolean isFromAppointment = EncounterUtil.isFromAppointment(mNavigationDirection) || CaseEncDataModel.getInstance().linkedAppointment != null;
        Logger.log("isFromAppointment :: " + isFromAppointment);
        return isFromAppointment;
    }

    private void setSpinnersData() {
        // Each spinner is first reset to empty and then set to the stored value only when that
        // value is valid. A cleared value therefore leaves no old text behind.
        SpinnerUtil.setSpinnerDefaultDataNoDelay(mEncounterCaseSpinner, "");
        if (CaseEncDataModel.getInstance().isValidCase()) {
            SpinnerUtil.setSpinnerDefaultData(mEncounterCaseSpinner, CaseEncDataModel.getInstance().caseType.toString());
        }
        setReasonData();
        setEncTypeTemplateSpinner();
        AutoCompleteUtil.setDefaultData(mProviderAutoComp, "");
        if (isSpecialVisible()) {
            SpinnerUtil.setSpinnerDefaultDataNoDelay(mSpecialitySpinner, "");
        }
        if (CaseEncDataModel.getInstance().isValidProvider()) {
            AutoCompleteUtil.setDefaultData(mProviderAutoComp, CaseEncDataModel.getInstance().provider.toString());
            handleProvCross();
            if (isSpecialVisible()) {
                setSpinnerAdapter(mSpecialitySpinner, SpinnerUtil.getSpinnerData(CaseEncDataModel.getInstance().provider.getSpecialties()), SpinnerOptions.SPECIALITY_SP);
                if (CaseEncDataModel.getInstance().isValidSpeciality()) {
                    SpinnerUtil.setSpinnerDefaultData(mSpecialitySpinner, CaseEncDataModel.getInstance().speciality.toString());
                }
            }
        }

        SpinnerUtil.setSpinnerDefaultDataNoDelay(mEncParentSpinner, "");
        if (CaseEncDataModel.getInstance().isValidParentEnc()) {
            SpinnerUtil.setSpinnerDefaultData(mEncParentSpinner, CaseEncDataModel.getInstance().getParentEncounterTitle());
            // A valid parent encounter switches the billing-type list to its parent variant.
            updateBillableSpinnerData(true);
        }

        SpinnerUtil.setSpinnerDefaultDataNoDelay(mEncBillTypeSpinner, "");
        if (CaseEncDataModel.getInstance().isValidBillType()) {
            // Once an eSuperBill has been generated, the parent and billing spinners are locked to
            // their current values. The parent cross image is hidden 400 ms later.
            if (CaseEncDataModel.getInstance().isGeneratedEsuperBill) {
                SpinnerUtil.disableSpinner(getAct(), mEncParentSpinner, CaseEncDataModel.getInstance().getParentEncounterTitle());
                SpinnerUtil.disableSpinner(getAct(), mEncBillTypeSpinner, CaseEncDataModel.getInstance().billingType.toString());
                mUiHandler.postDelayed(() -> SpinnerUtil.showCrossImage(getAct(), R.id.spinnerParentEncounter, false), 400);
            } else {
                SpinnerUtil.setSpinnerDefaultData(mEncBillTypeSpinner, CaseEncDataModel.getInstance().billingType.toString());
            }
        }

    }

    private boolean isSpecialVisible() {
        return mSpecialitySpinner != null && mSpecialitySpinner.getVisibility() == View.VISIBLE;
    }

    /**
     * Disables the field once CaseEncDataModel holds an encounter id. Nothing here enables it
     * again.
     */
    private void setAutoCompleteEnabled(AutoCompleteTextView autoCompleteTextView) {
        if (autoCompleteTextView != null && isTextValid(CaseEncDataModel.getInstance().encounterId) && isValidAct()) {
            autoCompleteTextView.setEnabled(false);
        }
    }

    private void initViews() {

        mVisitDateTime = Util.getDisableFloatingInputOckMed(mAQuery, R.drawable.date_time_ockmed, "Encounter Date and Time", R.id.etVisitDateTime, true, null, true);
        mVisitReasonSumit = Util.getEnableFloatingInputOckMed(mAQuery, R.drawable.visit_type_ockmed, "Visit Reason", R.id.visitReasonEditText, false, null, true);
        mEtLinkedAppointment = Util.getDisableFloatingInputOckMed(mAQuery, R.drawable.linked_appointment_ockmed, "Linked appointment", R.id.etLinkedAppointment, false, () -> {
            CaseEncDataModel.getInstance().linkedAppointment = null;
            mLinkedCheckBox.setChecked(false);
        }, !isFromAppointment());
        mEncounterCaseSpinner = getSpinnerOckMed(R.drawable.case_ockmed, "select Case", "Case", R.id.spinnerEncCase, false);
        mVisitReasonAutoComp = AutoCompleteUtil.getFloatingAutoCompleteTvOckMed(mAQuery, R.id.visitReasonSpinner, R.drawable.visit_type_ockmed, "Visit Reason", "Visit Reason", isVisitRNotOptional());

        // When isSummit() is true, the type and template fields are bound to each other's layout
        // ids, so the template shows in the type slot and the reverse. The cross-image calls in
        // setEncTypeTemplateSpinner and setEncTypeForSummit use the swapped ids to match.
        mEncTypeAutoComp = AutoCompleteUtil.getFloatingAutoCompleteTvOckMed(mAQuery, isSummit() ? R.id.local_auto_enc_template : R.id.local_auto_enc_type, R.drawable.encounter_type_ockmed, "Encounter Type", "Encounter Type", true);
        mEncTemplateAutoComp = AutoCompleteUtil.getFloatingAutoCompleteTvOckMed(mAQuery, isSummit() ? R.id.local_auto_enc_type : R.id.local_auto_enc_template, R.drawable.template_ockmed, "Template", "Template", true);
        mProviderAutoComp = AutoCompleteUtil.getFloatingAutoCompleteTvOckMed(mAQuery, R.id.spinnerProvider, R.drawable.provider_ockmed, "Provider", "Provider", true);
        // Hides the add-reason image inside the provider layout, so only visit reasons offer
        // adding new entries.
        mAQuery.id(R.id.spinnerProvider).getView().findViewById(R.id.addReasonImgV).setVisibility(View.GONE);
        mProvTextWatcher = new InputTextWatcher() {
            @Override
            public void onTextChanged(CharSequence newText, int i, int i1, int i2) {
                // Shows the cross image or the search image depending on whether the provider text
                // is empty.
                AutoCompleteUtil.toggleCrossSearchImgForOakMed(mAQuery, R.id.spinnerProvider, newText.length() == 0);
            }
        };
        mProviderAutoComp.addTextChangedListener(mProvTextWatcher);

        mSpecialitySpinner = getSpinnerOckMed(R.drawable.speciality_ockmed_grn, "Speciality", "Speciality", R.id.spinnerProviderSpeciality, false);
        mEncBillTypeSpinner = getCustomSpinnerOckMed(R.drawable.dollor_ockmed, "Select Billing type", "Billing Type", R.id.spinnerBillingType, false, SpinnerOptions.BILLING_TYPE_SP);

        // In isSummit mode the billing, speciality and reason auto-complete rows are removed.
        // Reasons are typed as free text instead.
        if (isSummit()) {
            goneView(mAQuery, R.id.spinnerBillingType, R.id.spinnerProviderSpeciality, R.id.visitReasonSpinner);
            goneViews(mEncBillTypeSpinner, mSpecialitySpinner);
            showView(mAQuery, R.id.visitReasonEditText);
        }

        mLocationEt = Util.getDisableFloatingInputOckMed(mAQuery, R.drawable.location_ockmed, "Location", R.id.et_location, true, null, false);
        mLinkedCheckBox = mAQuery.id(R.id.linkedAppointmentCheckBox).getCheckBox();
        // The linked-appointment box is read-only in TCM flows.
        mLinkedCheckBox.setEnabled(!TCMUtil.isFromTCM(mNavigationDirection));
        mNonMuCheckBox = mAQuery.id(R.id.nonMuCheckBox).getCheckBox();
        setSpinnerAdapters();
        // The parent spinner exists only when parent encounters are available. Otherwise its row
        // is hidden and mEncParentSpinner is not created here.
        if (EncountersListModel.getInstance().parentEncounterAvailable()) {
            showView(mAQuery, R.id.ll_spinner_parent_enc);
            mEncParentSpinner = getCustomSpinnerOckMed(0, "Parent encounters", "Parent encounters", R.id.spinnerParentEncounter, false, SpinnerOptions.PARENT_ENC_SP);
            setSpinnerAdapter(mEncParentSpinner, EncounterSettingsModel.getInstance().getParentEncList(), SpinnerOptions.PARENT_ENC_SP);
        } else {
            goneView(mAQuery, R.id.ll_spinner_parent_enc);
        }

        if (isValidAct()) {
            // A picked referring provider is stored as is. The cross button stores an empty
            // ProviderSearchModel rather than null.
            ProviderSearchLayoutUtil.SearchLayout refProSearch = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Referring", getAct(), R.id.autoCompleteEncReferringPro, false, new ProviderSearchEventCallback() {
                @Override
                public void onProviderSearchCallback(ProviderSearchModel providerSearchModel) {
                    CaseEncDataModel.getInstance().referringProvider = providerSearchModel;
                }

                @Override
                public void onCrossClick() {
                    CaseEncDataModel.getInstance().referringProvider = new ProviderSearchModel();
                }
            });
            mReferringProAutoCamp = refProSearch.getAutoComplete();
            mReferringLayout = refProSearch.setSearchLayout(ProviderSearchType.REFERRING_PROVIDER_NEW);
        }

        setClickListenersForViews();
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(this);
        ((AQuery) mAQuery.id(R.id.btnSave).text(TextUtils.isValidValues(CaseEncDataModel.getInstance().encounterId) ? "Update" : "Create")).clicked(this);
        setDefaultData();
        if (isValidAct()) {
            // A successfully added reason is appended to visitReasons unless the server marks it
            // as already present, in which case a toast is shown instead. If the settings hold no
            // reason list yet, a new list is created. Either way the returned reason becomes the
            // selection and the field is rebound.
            EncounterUtil.getInstance().addReasonLayout(mAQuery, R.id.visitReasonSpinner, getAct(), new OnReasonAddedListener() {
                @Override
                public void onAddSuccess() {
                    if (!AddReasonDataModel.getInstance().response.data.isAdded) {
                        if (EncounterSettingsModel.getInstance().isVisitReasonsValid()) {
                            EncounterSettingsModel.getInstance().response.data.visitReasons.add(AddReasonDataModel.getInstance().response.data);
                        } else if (EncounterSettingsModel.getInstance().isValidData()) {
                            EncounterSettingsModel.getInstance().response.data.visitReasons = new ArrayList<>();
                            EncounterSettingsModel.getInstance().response.data.visitReasons.add(AddReasonDataModel.getInstance().response.data);
                        }
                    } else {
                        showToast("This reason already exists");
                    }
                    CaseEncDataModel.getInstance().visitReason = AddReasonDataModel.getInstance().response.data;
                    setReasonData();
                }

                @Override
                public void onAddError() {
                    showToast(AddReasonDataModel.getInstance().response.message);
                }
            });
        }
    }

    /**
     * The visit reason is required only when both the back-office appointment flag and the
     * allow-without-provider flag are off.
     */
    private boolean isVisitRNotOptional() {
        return !GlobalACLModel.getInstance().isAllowBackOfficeApptEnable() && !AppData.getInstance().isAllowWithoutPro();
    }

    @Override
    public MaterialSpinner getSpinnerOckMed(int iconId, String defaultHint, String underLineHint, int spinnerViewId, boolean isRequired) {

        // Builds a spinner with no cross-click listener, unlike getCustomSpinnerOckMed.
        return SpinnerUtil.getCustomSpinnerOckMed(getAct(), iconId, defaultHint, underLineHint, spinnerViewId, isRequired, null);
    }

    /**
     * Fills only empty slots in CaseEncDataModel and never replaces a value already chosen or
     * restored from an edit.
     */
    private void setDefaultData() {
        if (!TextUtils.isValidValues(CaseEncDataModel.getInstance().dateOfService)) {
            // The current time is formatted with the pattern "MM/dd/yyyy h:mm a", the same form
            // the date field displays.
            CaseEncDataModel.getInstance().dateOfService = DateTimeUtil.getCurrentDateTimeWithFormat("MM/dd/yyyy h:mm a");
        }
        if (!CaseEncDataModel.getInstance().isValidCase() && EncounterSettingsModel.getInstance().isPatientCasesValid() && ListUtil.isValidList(EncounterSettingsModel.getInstance().response.data.patientCases)) {
            // The first patient case in the list becomes the default.
            CaseEncDataModel.getInstance().caseType = EncounterSettingsModel.getInstance().response.data.patientCases.get(0);
        }
        // With exactly one provider, that provider is used. Otherwise the provider whose id
        // matches the signed-in user is looked up, and the speciality is reset before its default
        // is chosen.
        if (!CaseEncDataModel.getInstance().isValidProvider() && EncounterSettingsModel.getInstance().isValidProviders() && ListUtil.isSizeOne(EncounterSettingsModel.getInstance().response.data.providerList)) {
            CaseEncDataModel.getInstance().provider = EncounterSettingsModel.getInstance().response.data.providerList.get(0);
            setDefaultSpeciality(CaseEncDataModel.getInstance().provider, false);
        } else if (!CaseEncDataModel.getInstance().isValidProvider() && EncounterSettingsModel.getInstance().isValidProviders()) {
            CaseEncDataModel.getInstance().provider = EncounterSettingsModel.getInstance().getProviderById(AppData.getUserId());
            CaseEncDataModel.getInstance().speciality = null;
            setDefaultSpeciality(CaseEncDataModel.getInstance().provider, false);
        }

        if (!CaseEncDataModel.getInstance().isValidEncLocation() && EncounterSettingsModel.getInstance().isLocationsValid()) {
            // The patient's default location wins. With a name it is built directly; without one
            // it is looked up by id. Only when the patient has no default and exactly one location
            // exists is that location used.
            if (TextUtils.isTextValid(mSelectedPatient.defaultLocation)) {
                if (TextUtils.isTextValid(mSelectedPatient.defaultLocationName)) {
                    initLocation(mSelectedPatient.defaultLocation, mSelectedPatient.defaultLocationName);
                } else {
                    CaseEncDataModel.getInstance().encLocation = EncounterSettingsModel.getInstance().getPatLocById(mSelectedPatient.defaultLocation);
                }
            } else if (ListUtil.isSizeOne(EncounterSettingsModel.getInstance().response.data.locations)) {
                CaseEncDataModel.getInstance().encLocation = EncounterSettingsModel.getInstance().response.data.locations.get(0);
            }
        }
        if (!CaseEncDataModel.getInstance().isValidBillType() && EncounterSettingsModel.getInstance().isBillingTypesValid()) {
            // The first billing type in the list becomes the default.
            CaseEncDataModel.getInstance().billingType = EncounterSettingsModel.getInstance().response.data.billingTypes.get(0);
        }
    }

    /**
     * Speciality precedence: the provider's own speciality id and title pair, then the first entry
     * of its specialties list, else null. The spinner is refreshed only when this is called from a
     * user selection and the spinner is visible.
     */
    private void setDefaultSpeciality(EncounterProviderMetaModel provider, boolean isFromSelection) {
        CaseEncDataModel.getInstance().speciality = null;
        if (provider != null) {
            if (TextUtils.isValidValues(provider.getSpecialityId(), provider.getSpecialityTitle())) {
                CaseEncDataModel.getInstance().speciality = new EncProSpeciality(provider.getSpecialityId(), provider.getSpecialityTitle());
            } else if (provider.isValidSpecialities()) {
                CaseEncDataModel.getInstance().speciality = provider.specialties.get(0);
            }
        }
        if (isFromSelection && isSpecialVisible()) { //need to update speciality
            SpinnerUtil.setSpinnerDefaultDataNoDelay(mSpecialitySpinner, "");
            if (CaseEncDataModel.getInstance().isValidSpeciality()) {
                SpinnerUtil.setSpinnerDefaultData(mSpecialitySpinner, CaseEncDataModel.getInstance().speciality.toString());
            }
        }
    }

    private MaterialSpinner getCustomSpinnerOckMed(int iconId, String defaultHint, String underLineHint, int spinnerViewId, boolean isRequired, final SpinnerOptions spinnerType) {
        return SpinnerUtil.getCustomSpinnerOckMed(getAct(), iconId, defaultHint, underLineHint, spinnerViewId, isRequired, getSpinnerCrossClickListener(spinnerType));
    }

    private SpinnerCrossClickListener getSpinnerCrossClickListener(final SpinnerOptions spinnerType) {
        // Billing type gets no cross listener at all. Other options get a listener that acts only
        // for the parent spinner.
        if (spinnerType == SpinnerOptions.BILLING_TYPE_SP) return null;
        return () -> {
            if (spinnerType == SpinnerOptions.PARENT_ENC_SP) {
                // Clearing the parent also clears a billing type that is valid only with a parent.
                // It then reloads the non-parent billing list.
                CaseEncDataModel.getInstance().parentEncounter = null;
                if (EncounterSettingsModel.getInstance().isParentBillableType(CaseEncDataModel.getInstance().billingType)) {
                    SpinnerUtil.setSpinnerDefaultDataNoDelay(mEncBillTypeSpinner, "");
                    CaseEncDataModel.getInstance().billingType = null;
                }
                updateBillableSpinnerData(false);
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                performSaveEncounter();
                break;
            case R.id.btnCancel:
                onCustomBackPress();
                break;
        }
    }

    @Override
    public void onCustomBackPress() {
        // The discard dialog appears when any of these values is set. Since setDefaultData fills
        // dateOfService, the first condition alone holds as long as the date is not empty.
        if ((TextUtils.isValidValues(CaseEncDataModel.getInstance().dateOfService) || CaseEncDataModel.getInstance().isValidVisitReason() || CaseEncDataModel.getInstance().isValidEncType() || CaseEncDataModel.getInstance().isValidTemplate() || CaseEncDataModel.getInstance().isValidProvider() || CaseEncDataModel.getInstance().isValidEncLocation() || (CaseEncDataModel.getInstance().isLinkedChecked && CaseEncDataModel.getInstance().isValidLinkedAppoint())) && isValidAct()) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, which -> {
                // Only the first choice (index 0) leaves the screen. It first releases the edit
                // lock and closes speech input, then goes back.
                if (which == 0) {
                    unlockEnc();
                    NuanceUtil.getInstance().close();
                    AddPatientEncounterFragment.super.onCustomBackPress();
                }
            });
        } else {
            unlockEnc();
            NuanceUtil.getInstance().close();
            super.onCustomBackPress();
        }
    }

    private void unlockEnc() {
        // Only an edit holds a socket lock on the encounter, so only an edit releases it.
        if (isEncounterEdit()) {
            SocketUtil.getInstance().lockUnlockMisc(mEncounterData.encounter, "action_edit_encounter", false);
        }
    }

    private void performSaveEncounter() {
        // Pulls the date text, the check box state and any dialog-picked location into
        // CaseEncDataModel before anything is checked.
        updateData();
        if (!isTextValid(CaseEncDataModel.getInstance().dateOfService)) {
            showToast("Visit date cannot be empty.");
            requestFocus(mVisitDateTime);
            return;
        }
        // In isSummit mode the reason comes from the free-text field. Otherwise it is the
        // auto-complete text rather than the stored VisitReason object.
        String vReason = isSummit() ? TextUtils.getFieldText(mVisitReasonSumit) : TextUtils.getFieldText(mVisitReasonAutoComp);
        // Checks run in form order; the first failure shows a toast, focuses its field and stops.
        // The provider check also fails when the field text is empty, so a provider erased by
        // typing is caught even though the model still holds one.
        if (!isSummit() && isVisitRNotOptional() && !TextUtils.isTextValid(vReason)) {
            showToast("Visit Reason cannot be empty.");
            requestFocus(mVisitReasonAutoComp);
            return;
        } else if (!CaseEncDataModel.getInstance().isValidEncType()) {
            showToast("Encounter type cannot be empty.");
            requestFocus(mEncTypeAutoComp);
            return;
        } else if (!CaseEncDataModel.getInstance().isValidTemplate()) {
            showToast("Template cannot be empty.");
            requestFocus(mEncTemplateAutoComp);
            return;
        } else if (!CaseEncDataModel.getInstance().isValidProvider() || TextUtils.isEmptyAutoComp(mProviderAutoComp)) {
            showToast("Provider cannot be empty.");
            requestFocus(mProviderAutoComp);
            return;
        } else if (!CaseEncDataModel.getInstance().isValidEncLocation()) {
            showToast("Location cannot be empty.");
            requestFocus(mLocationEt);
            return;
        } else if (CaseEncDataModel.getInstance().isLinkedChecked && !CaseEncDataModel.getInstance().isValidLinkedAppoint()) {
            showToast("Please link an appointment.");
            requestFocus(mEtLinkedAppointment);
            return;
        }
        // Required keys are always present past this point because validation passed. Optional
        // keys are added only when their model value is valid.
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("pid", mSelectedPatient.pid);
        // The displayed date is converted to the server's date format.
        hashMap.put("date", "" + DateTimeUtil.getServerDateTimeAMPM(CaseEncDataModel.getInstance().dateOfService));
        if (CaseEncDataModel.getInstance().isValidCase()) {
            hashMap.put("case_id", "" + CaseEncDataModel.getInstance().caseType.id);
        }

        hashMap.put("visit_reason", vReason);

        hashMap.put("template", "" + CaseEncDataModel.getInstance().encTemplate.slug);
        hashMap.put("encounter_type", "" + CaseEncDataModel.getInstance().encType.slug);
        hashMap.put("provider_id", "" + CaseEncDataModel.getInstance().provider.id);

        if (CaseEncDataModel.getInstance().isValidSpeciality()) {
            hashMap.put("specialty_id", CaseEncDataModel.getInstance().speciality.getId());
        }

        if (CaseEncDataModel.getInstance().isValidReferringProvider()) {
            hashMap.put("referring_provider_id", "" + CaseEncDataModel.getInstance().referringProvider.getProviderId());
        }

        hashMap.put("location_id", "" + CaseEncDataModel.getInstance().encLocation.id);

        if (CaseEncDataModel.getInstance().isValidBillType()) {
            hashMap.put("billing_type", "" + CaseEncDataModel.getInstance().billingType.type);
        }

        // Validation above guarantees that a valid linked appointment exists whenever the box is
        // checked.
        if (CaseEncDataModel.getInstance().isLinkedChecked) {
            hashMap.put("appointment_id", "" + CaseEncDataModel.getInstance().linkedAppointment.id);
        }

        if (CaseEncDataModel.getInstance().isValidParentEnc()) {
            hashMap.put("parent_id", "" + CaseEncDataModel.getInstance().parentEncounter.id);
        }
        if (TextUtils.isValidValues(CaseEncDataModel.getInstance().encounterId)) {
            hashMap.put("encounter", CaseEncDataModel.getInstance().encounterId);
        }
        hashMap.put("non_mu", "" + (CaseEncDataModel.getInstance().isNonMuChecked ? 1 : 0));

        // The TCM entity is attached only when discharge info has been loaded.
        if (TCMUtil.isFromTCM(mNavigationDirection) && DischargeInfoModel.getInstance().response.dischargeInfo != null) {
            hashMap.put("entity", TCMUtil.TCM_ENTITY);
            hashMap.put("entity_id", TCMUtil.TCM_ID);
        }

        if (EncounterUtil.isFromChatLocMessages(mNavigationDirection) && TextUtils.isValidValues(CaseEncDataModel.getInstance().voiceMailId)) {
            hashMap.put("voice_mail_id", CaseEncDataModel.getInstance().voiceMailId);
        }

        // An edited encounter whose eSuperBill is draft or signed asks first. onBtn2Clicked saves
        // with "0", onBtn3Clicked saves with "1", and onBtn1Clicked abandons the save.
        if (mEncounterData != null && TextUtils.isValidValues(mEncounterData.eSuperBillStatus) && isValidAct() && isValidAct() && (mEncounterData.eSuperBillStatus.equalsIgnoreCase("draft") || mEncounterData.eSuperBillStatus.equalsIgnoreCase("signed"))) {
            DialogUtil.showCustomConformationDialog(getAct(), DialogUtil.CANCEL, "No", "Yes", DialogUtil.CONFIRM, EncounterSettingsModel.getInstance().response.data.encUpdateMsg, new CustomButtonsDialogCallBack() {
                @Override
                public void onBtn2Clicked() {
                    hashMap.put(UPDATE_ESUPERBILL_TOO, "0");
                    performSaveEnc(hashMap);
                }

                @Override
                public void onBtn3Clicked() {
                    hashMap.put(UPDATE_ESUPERBILL_TOO, "1");
                    performSaveEnc(hashMap);
                }

                @Override
                public void onBtn1Clicked() {

                }
            });
        } else {
            performSaveEnc(hashMap);
        }
    }

    private void performSaveEnc(HashMap<String, String> hashMap) {
        // Does nothing when the service was never created, which happens when no activity was
        // attached in onCreate.
        if (mEncounterServices != null) {
            mCallBack = new CallBack(this, "saveEncounterCallBack");
            mEncounterServices.performToSaveEncounter(hashMap, mCallBack);

        }
    }

    @SuppressWarnings("unused")
    public void saveEncounterCallBack(Object caller, Object object) {
        AddEncounterResponseModel.getInstance().setList((AddEncounterResponseModel) object);
        String responseCode = "" + AddEncounterResponseModel.getInstance().response.code;
        mCallBack = null;
        if (responseCode.equalsIgnoreCase("0") && AddEncounterResponseModel.getInstance().isValidData()) {
            // After an edit, other clients are told through the socket that this encounter
            // changed.
            if (mEncounterData != null) {
                SocketUtil.getInstance().performBroadcast(mEncounterData.encounter, "encounter_edit", null);
            }
            if (TCMUtil.isFromTCM(mNavigationDirection) && isValidAct()) {
                popupBack();
            } else if (EncounterUtil.isFromChatLocMessages(mNavigationDirection) && isValidAct()) {
                setTransferData(AddEncounterResponseModel.getInstance().response.data.encounterId);
                popupBack();
            } else {
                // Resets the cached bill-settings URL, then stores the case id returned for the
                // encounter. The case id is empty text when no encounter data came back.
                ESuperBillService.mBillSettingUrl = NONE;
                String caseId = AddEncounterResponseModel.getInstance().response.data.encounterData != null ? ("" + AddEncounterResponseModel.getInstance().response.data.encounterData.caseId) : "";
                PatientUtil.updateEncounterCaseId(AddEncounterResponseModel.getInstance().response.data.encounterId, caseId);
                if (mOnEncounterUpdateListener != null && mEncounterData != null && AddEncounterResponseModel.getInstance().response.data.encounterData != null) {
                    mOnEncounterUpdateListener.onEncounterUpdate(AddEncounterResponseModel.getInstance().response.data.encounterData.clone());
                }

                // For a new encounter outside TCM, an open note pops this screen, clears the
                // note-section and parse models, and opens the note editor in
                // "providerDraftPreview" mode. Otherwise, when the response carries an access
                // message, a dialog shows it and pops back on dismissal. If neither applies, the
                // fragment stays on screen.
                if (mEncounterData == null && !TCMUtil.isFromTCM(mNavigationDirection)) {
                    if (AddEncounterResponseModel.getInstance().response.data.encounterData.isOpenNote()) {
                        popupBack();
                        NoteSectionListModel.getInstance().onClearData();
                        ParseDataListModel.getInstance().onClearData();
                        CaseEncDataModel.getInstance().encounterId = AddEncounterResponseModel.getInstance().response.data.encounterId;
                        ProviderInfoModel providerInfoModel = new ProviderInfoModel();
                        providerInfoModel.mEncTemplate = CaseEncDataModel.getInstance().encTemplate;
                        providerInfoModel.mEncTypeTitle = CaseEncDataModel.getInstance().encType.type;
                        providerInfoModel.dateTime = CaseEncDataModel.getInstance().dateOfService;
                        providerInfoModel.mProviderName = CaseEncDataModel.getInstance().provider.name;
                        providerInfoModel.mDirection = "providerDraftPreview";
                        providerInfoModel.encounterId = AddEncounterResponseModel.getInstance().response.data.encounterId;
                        providerInfoModel.encounterData = AddEncounterResponseModel.getInstance().response.data.encounterData;
                        providerInfoModel.isFromAppointment = EncounterUtil.isFromAppointment(mNavigationDirection);
                        EncounterBillUtil.getInstance().setProviderInfo(null);
                        PatientUtil.updateEncounterCaseId(providerInfoModel.encounterData.encounter, providerInfoModel.encounterData.caseId);
                        if (isValidAct()) {
                            EncounterUtil.invokeNote(getAct(), mNavigationDirection, providerInfoModel);
                        }
                    } else if (isTextValid(AddEncounterResponseModel.getInstance().response.data.encounterData.confidentAccess.authorizedMsg)) {
                        DialogUtil.showInfoHtmlDialog(MainActivity.sMainInstance, DialogUtil.CONFIRM, AddEncounterResponseModel.getInstance().response.data.encounterData.confidentAccess.authorizedMsg, which -> popupBack());
                    }
                } else {
                    popupBack();
                }
            }
        }
    }

    private void setClickListenersForViews() {
        // The date field stays disabled in TCM flows, so clicks on it are not delivered even
        // though a listener is attached below.
        mVisitDateTime.setEnabled(false);
        if (!TCMUtil.isFromTCM(mNavigationDirection)) {
            mVisitDateTime.setOnClickListener(dateClickListener);
            mVisitDateTime.setEnabled(true);
        }
        ((AQuery) mAQuery.id(R.id.etVisitDateTime)).clicked(dateClickListener);

        // The non-MU box writes its state straight into the shared model.
        mNonMuCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> CaseEncDataModel.getInstance().isNonMuChecked = isChecked);

        mEtLinkedAppointment.setOnClickListener(linkAppointClickListener);
        // In isSummit mode the location is fixed. Otherwise tapping the field opens the location
        // dialog.
        if (isSummit()) {
            mLocationEt.setEnabled(false);
        } else {
            mLocationEt.setOnClickListener(view -> shownLocationDialog());
        }
    }

    private void setSpinnerAdapters() {
        // Adapters are bound before setDefaultData runs. The provider field therefore preselects
        // only a provider that was already stored, for example from an edit.
        if (EncounterSettingsModel.getInstance().isPatientCasesValid()) {
            setSpinnerAdapter(mEncounterCaseSpinner, SpinnerUtil.getSpinnerData(EncounterSettingsModel.getInstance().response.data.patientCases), SpinnerOptions.CASE_TYPE_SP);
        }
        setReasonData();
        setEncTypeTemplateSpinner();
        if (EncounterSettingsModel.getInstance().isValidProviders()) {
            String existingProviders = CaseEncDataModel.getInstance().isValidProvider() ? CaseEncDataModel.getInstance().provider.toString() : "";
            // A provider picked from the list is stored, then specialities, type and template are
            // refreshed by onProviderSelectedClick.
            AutoCompleteUtil.setWithLocalData(getAct(), mProviderAutoComp, EncounterSettingsModel.getInstance().response.data.providerList, existingProviders, selectedItem -> {
                CaseEncDataModel.getInstance().provider = (EncounterProviderMetaModel) selectedItem;
                onProviderSelectedClick();
                handleProvCross();
            });
        }
        updateBillableSpinnerData(false);
    }

    private void handleProvCross() {
        AutoCompleteUtil.showAutoCompleteCrossImageForOakMEd(mAQuery, mProviderAutoComp, R.id.spinnerProvider, true, () -> {
            CaseEncDataModel.getInstance().provider = null;
            mProviderAutoComp.setText(NONE);
        });
    }

    private void setEncTypeTemplateSpinner() {
        // Three modes. An edit disables type and template and shows their current text with empty
        // lists. isSummit picks the template first and filters types by it. Otherwise the type is
        // picked first and filters templates.
        if (isEncounterEdit()) {
            setAutoCompleteEnabled(mEncTypeAutoComp);
            setAutoCompleteEnabled(mEncTemplateAutoComp);
            AutoCompleteUtil.setWithLocalData(getAct(), mEncTypeAutoComp, new ArrayList<>(0), CaseEncDataModel.getInstance().getEncTypeString(), null);
            AutoCompleteUtil.setWithLocalData(getAct(), mEncTemplateAutoComp, new ArrayList<>(0), CaseEncDataModel.getInstance().getEncTemplateString(), null);
        } else if (isSummit()) {
            String templateTitle = NONE;
            // Each run in isSummit mode resets the template to the follow-up template, including
            // runs after a provider change.
            CaseEncDataModel.getInstance().encTemplate = EncounterSettingsModel.getInstance().getFollowUpTemp();
            if (CaseEncDataModel.getInstance().isValidTemplate()) {
                templateTitle = CaseEncDataModel.getInstance().encTemplate.toString();
            }
            AutoCompleteUtil.setWithLocalData(getAct(), mEncTemplateAutoComp, EncounterSettingsModel.getInstance().getUniqueTempList(), templateTitle, selectedItem -> {
                CaseEncDataModel.getInstance().encTemplate = (EncTemplate) selectedItem;
                setEncTypeForSummit();
                updateBillableSp();
                AutoCompleteUtil.showAutoCompleteCrossImageForOakMEd(mAQuery, mEncTemplateAutoComp, R.id.local_auto_enc_type, true, () -> {
                    CaseEncDataModel.getInstance().encTemplate = null;
                    setEncTypeForSummit();
                });
            });
            AutoCompleteUtil.toggleCrossSearchImgForOakMed(mAQuery, R.id.local_auto_enc_type, !isTextValid(templateTitle));
            setEncTypeForSummit();
        } else {
            setEncType();
        }
    }

    private void setEncTypeForSummit() {
        // Offers only the types whose template title matches the chosen template, and an empty
        // list when no template is set. The field starts without preselected text.
        ArrayList<EncType> encTypitem = CaseEncDataModel.getInstance().isValidTemplate() ? EncounterSettingsModel.getInstance().getEncTypeByTempTitle(CaseEncDataModel.getInstance().encTemplate.toString()) : new ArrayList<>(0);
        AutoCompleteUtil.setWithLocalData(getAct(), mEncTypeAutoComp, encTypitem, NONE, selectedItem -> {
            CaseEncDataModel.getInstance().encType = (EncType) selectedItem;
            updateBillableSp();
            AutoCompleteUtil.showAutoCompleteCrossImageForOakMEd(mAQuery, mEncTypeAutoComp, R.id.local_auto_enc_template, true, () -> CaseEncDataModel.getInstance().encType = null);
        });
    }

    private void updateBillableSp() {
        // setNonBillableForSMC may change the stored billing type. The spinner is then reset and
        // shows whatever is stored afterwards.
        EncounterUtil.setNonBillableForSMC();
        SpinnerUtil.setSpinnerDefaultDataNoDelay(mEncBillTypeSpinner, "");
        if (CaseEncDataModel.getInstance().isValidBillType()) {
            SpinnerUtil.setSpinnerDefaultData(mEncBillTypeSpinner, CaseEncDataModel.getInstance().billingType.toString());
        }
    }

    private void setEncType() {
        String defString = NONE;
        if (CaseEncDataModel.getInstance().isValidEncType()) {
            defString = CaseEncDataModel.getInstance().encType.toString();
        }
        if (EncounterSettingsModel.getInstance().isEncounterTypesValid()) {
            AutoCompleteUtil.setWithLocalData(getAct(), mEncTypeAutoComp, EncounterSettingsModel.getInstance().response.data.encounterTypes, defString, selectedItem -> {
                EncType encType = CaseEncDataModel.getInstance().encType = (EncType) selectedItem;
                updateBillableSp();
                // Only a new encounter rebuilds the template list when the type changes. Clearing
                // the type always empties the template list.
                if (mEncounterData == null)
                    setEncounterTemplate(encType); // only when adding a new encounter
                AutoCompleteUtil.showAutoCompleteCrossImageForOakMEd(mAQuery, mEncTypeAutoComp, R.id.local_auto_enc_type, true, () -> {
                    CaseEncDataModel.getInstance().encType = null;
                    setEncounterTemplate(null);
                });
            });
            AutoCompleteUtil.toggleCrossSearchImgForOakMed(mAQuery, R.id.local_auto_enc_type, !isTextValid(defString));
            setAutoCompleteEnabled(mEncTypeAutoComp);
            // Runs once at setup so the template list already matches a type restored from an edit
            // or a default.
            setEncounterTemplate(CaseEncDataModel.getInstance().encType);
        }
    }

    private void setEncTemplateData(ArrayList<EncTemplate> arrayList, String selectedValue) {
        AutoCompleteUtil.setWithLocalData(getAct(), mEncTemplateAutoComp, arrayList, selectedValue, selectedItem -> {
            CaseEncDataModel.getInstance().encTemplate = (EncTemplate) selectedItem;
            updateBillableSp();
            AutoCompleteUtil.showAutoCompleteCrossImageForOakMEd(mAQuery, mEncTemplateAutoComp, R.id.local_auto_enc_template, true, () -> CaseEncDataModel.getInstance().encTemplate = null);
        });
        // The cross image is shown only when a template value is preselected.
        AutoCompleteUtil.toggleCrossSearchImgForOakMed(mAQuery, R.id.local_auto_enc_template, !isTextValid(selectedValue));
    }

    private void setReasonData() {
        String selectedReason = CaseEncDataModel.getInstance().isValidVisitReason() ? CaseEncDataModel.getInstance().visitReason.toString() : "";
        if (EncounterSettingsModel.getInstance().isVisitReasonsValid()) {
            // Sorts the shared visitReasons list in place, case-insensitively by title. The new
            // order is seen by every other user of EncounterSettingsModel.
            EncounterSettingsModel.getInstance().response.data.visitReasons.sort((o1, o2) -> o1.title.compareToIgnoreCase(o2.title));
            if (isValidAct())
                AutoCompleteUtil.setWithLocalDataOakMed(getAct(), mVisitReasonAutoComp, EncounterSettingsModel.getInstance().response.data.visitReasons, selectedReason, selectedItem -> CaseEncDataModel.getInstance().visitReason = (VisitReason) selectedItem);
        }
    }

    private void setSpinnerAdapter(MaterialSpinner customSpinner, ArrayList<SpinnerItem> arrayList, final SpinnerOptions spinnerType) {
        if (isValidAct())
            SpinnerUtil.setSpinnerAdapter(getAct(), customSpinner, arrayList, item -> {

                // A single handler serves every spinner. It casts the picked item according to the
                // spinner option; PROVIDER_SP stores nothing because the provider uses an
                // auto-complete field.
                Object object = item.dataItem;
                switch (spinnerType) {
                    case CASE_TYPE_SP:
                        CaseEncDataModel.getInstance().caseType = (PatientsCase) object;
                        break;
                    case VISIT_REASON_TYPE_SP:
                        CaseEncDataModel.getInstance().visitReason = (VisitReason) object;
                        break;
                    case PROVIDER_SP:
                        break;
                    case SPECIALITY_SP:
                        CaseEncDataModel.getInstance().speciality = (EncProSpeciality) object;
                        break;
                    case PARENT_ENC_SP:
                        CaseEncDataModel.getInstance().parentEncounter = (EncounterData) object;
                        // Choosing a parent switches the billing list to the parent variant.
                        updateBillableSpinnerData(true);
                        break;
                    case BILLING_TYPE_SP:
                        CaseEncDataModel.getInstance().billingType = (BillingType) object;
                        break;
                }

            });
    }

    private void onProviderSelectedClick() {
        // The speciality list is rebuilt from the new provider only while the speciality spinner
        // is visible.
        if (CaseEncDataModel.getInstance().isValidProvider() && isSpecialVisible()) {
            setSpinnerAdapter(mSpecialitySpinner, SpinnerUtil.getSpinnerData(CaseEncDataModel.getInstance().provider.getSpecialties()), SpinnerOptions.SPECIALITY_SP);
        }
        setDefaultSpeciality(CaseEncDataModel.getInstance().provider, true);
        // In edit mode type and template are locked, so the provider change stops here.
        if (isEncounterEdit()) return;
        // For a new encounter a chosen type and its template are both cleared, and the field texts
        // emptied, before the type and template fields are rebuilt.
        if (CaseEncDataModel.getInstance().isValidEncType()) { //reset enc type and template
            CaseEncDataModel.getInstance().encType = null;
            CaseEncDataModel.getInstance().encTemplate = null;
            mEncTemplateAutoComp.setText(NONE);
            mEncTypeAutoComp.setText(NONE);
        }
        setEncTypeTemplateSpinner();
    }

    private void setEncounterTemplate(EncType encType) {
        // Templates are looked up by the type's slug. A null type yields an empty list, while the
        // currently stored template text is still shown.
        ArrayList<EncTemplate> mListTemplate = encType != null ? EncounterSettingsModel.getInstance().getEncTemplateListFromEncTypeSlug(encType) : new ArrayList<>(0);
        String existingTemplates = NONE;
        if (CaseEncDataModel.getInstance().isValidTemplate()) {
            existingTemplates = CaseEncDataModel.getInstance().encTemplate.toString();
        }
        setEncTemplateData(mListTemplate, existingTemplates);
    }

    private void updateBillableSpinnerData(boolean isParentEnc) {
        // The billing list is bound only when billing types are available. isParentEnc selects the
        // parent or the non-parent variant.
        if (EncounterSettingsModel.getInstance().isBillingTypesValid()) {
            setSpinnerAdapter(mEncBillTypeSpinner, EncounterSettingsModel.getInstance().getEncBillingList(isParentEnc), SpinnerOptions.BILLING_TYPE_SP);
        }
    }

    private void openAppointmentList() {
        // Reads the check box first so the guard below sees its current state.
        updateData();
        if (!CaseEncDataModel.getInstance().isLinkedChecked) {
            showToast("Please select Link Appointment checkbox first");
            return;
        }

        if (isValidAct()) {
            if (EncounterSettingsModel.getInstance().isValidAppointments()) {
                // Opens the appointment picker with the patient's appointments under the
                // "EncounterDirection" tag. Without appointments only a toast is shown.
                AppointmentUtil.invokeEncAppoint(getAct(), "EncounterDirection", EncounterSettingsModel.getInstance().response.data.patientAppointments);
            } else {
                showToast("No appointments are available");
            }
        }
    }

    private void updateData() {
        // The date is copied as raw field text. An empty field therefore empties dateOfService,
        // which performSaveEncounter rejects.
        CaseEncDataModel.getInstance().dateOfService = "" + mVisitDateTime.getText();
        CaseEncDataModel.getInstance().isLinkedChecked = mLinkedCheckBox.isChecked();
        // A location is copied only when one was picked in the dialog. Defaults set by
        // setDefaultData are never replaced with null.
        if (isSelectedLocValid()) {
            CaseEncDataModel.getInstance().encLocation = mSelectedLocation;
        }
    }

    @Override
    public void onPause() {
        // Saves the text-field state into the shared model before the fragment leaves the screen,
        // so populateData can restore it later.
        updateData();
        super.onPause();
    }

    private void setReferringView() {
        // The referring field ends up visible in both branches. With a stored provider it is also
        // prefilled through mReferringLayout.
        if (CaseEncDataModel.getInstance().isValidReferringProvider()) {
            mReferringLayout.setDefaultProvider(CaseEncDataModel.getInstance().referringProvider);
            (mAQuery.id(R.id.autoCompleteEncReferringPro)).visible();
        } else {
            hideRenderView(true);
        }
    }

    private void setProviderView() {
        if (CaseEncDataModel.getInstance().isValidProvider()) {
            showRenderView(false);
        } else {
            hideRenderView(false);
        }
    }

    private void hideRenderView(boolean isReferringPro) {
        if (isReferringPro) {
            (mAQuery.id(R.id.autoCompleteEncReferringPro)).visible();
        }
    }

    private void showRenderView(boolean isReferringPro) {
        if (isReferringPro) {
            (mAQuery.id(R.id.autoCompleteEncReferringPro)).gone();
        }
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // Keyboard handling is tied to the bottom button bar.
        handleKeyboard(isShown, R.id.llBottomButtons);
    }


    @Override
    public void onDestroyView() {
        // Dialogs are cancelled and speech input is closed before the views go away. The reason
        // listener is dropped and view references are released.
        DialogUtil.cancelDialog();
        NuanceUtil.getInstance().close();
        EncounterUtil.getInstance().clearReasonListener();
        clearViewListeners();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Speech input is closed again here, because onDestroy can run without a preceding view
        // teardown.
        NuanceUtil.getInstance().close();
        super.onDestroy();
    }

    /**
     * Nulls view fields and detaches spinner and auto-complete listeners. Any exception ends the
     * clearing early without being reported; for example, a null mProviderAutoComp stops before
     * the provider and referring fields are cleared.
     */
    private void clearViewListeners() {
        try {
            this.mVisitDateTime = null;
            this.mEtLinkedAppointment = null;
            this.mVisitReasonSumit = null;
            this.mLocationEt = null;
            this.mReferringLayout = null;

            this.mEncounterCaseSpinner = clearSpListener(mEncounterCaseSpinner);
            this.mEncBillTypeSpinner = clearSpListener(mEncBillTypeSpinner);
            this.mEncParentSpinner = clearSpListener(mEncParentSpinner);
            this.mSpecialitySpinner = clearSpListener(mSpecialitySpinner);

            this.mVisitReasonAutoComp = clearAutoListener(mVisitReasonAutoComp);
            this.mEncTypeAutoComp = clearAutoListener(mEncTypeAutoComp);
            this.mEncTemplateAutoComp = clearAutoListener(mEncTemplateAutoComp);

            mProviderAutoComp.removeTextChangedListener(mProvTextWatcher);
            this.mProviderAutoComp = clearAutoListener(mProviderAutoComp);
            this.mReferringProAutoCamp = clearAutoListener(mReferringProAutoCamp);
        } catch (Exception ignored) {

        }
    }

    /**
     * Tags a spinner so the shared selection and cross handlers know which CaseEncDataModel field
     * to update.
     */
    enum SpinnerOptions {
        CASE_TYPE_SP, VISIT_REASON_TYPE_SP, PARENT_ENC_SP, BILLING_TYPE_SP, PROVIDER_SP, SPECIALITY_SP
    }

    /**
     * Opens the time and date pickers on the date field. When the time is set, the field text is
     * reformatted to display form, stored as dateOfService and written back into the field.
     */
    private final View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isValidAct()) {
                DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), mVisitDateTime, false, false);
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mVisitDateTime, false, false);
                DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
                    CaseEncDataModel.getInstance().dateOfService = DateTimeUtil.getDisplayDateTimeAMPM("" + getFieldText(mVisitDateTime));
                    mVisitDateTime.setText(CaseEncDataModel.getInstance().dateOfService);
                });
            }
        }
    };

    /**
     * Does nothing when no locations are loaded. The current dialog pick is passed in as
     * preselected. Only the first selected location is used, and an empty selection leaves the
     * previous pick unchanged.
     */
    private void shownLocationDialog() {
        if (EncounterSettingsModel.getInstance().isLocationsValid()) {
            ArrayList<EncLocation> existingLocs = new ArrayList<>();
            if (isSelectedLocValid()) {
                existingLocs.add(mSelectedLocation);
            }
            showBottomView(mLocationEt, R.id.llBottomButtons);
            LocationUtil.loadLocationSearchDialog(this, EncounterSettingsModel.getInstance().response.data.locations, existingLocs, true, true, selectedLocs -> {
                try {
                    if (ListUtil.isValidList(selectedLocs)) {
                        mSelectedLocation = (EncLocation) selectedLocs.get(0);
                        mLocationEt.setText(isSelectedLocValid() ? mSelectedLocation.name : "Location");
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
        }
    }

    private boolean isSelectedLocValid() {
        return this.mSelectedLocation != null;
    }

    /**
     * Edit mode is defined solely by having received an EncounterData in the arguments.
     */
    private boolean isEncounterEdit() {
        return this.mEncounterData != null;
    }
}
