/*
 * Drives a screen for creating or editing a transitional-care discharge record for the selected
 * patient: it fills form fields from a DischargeInfo model, writes user edits back into that
 * model, validates it and posts it through TCMService. The user can leave for other screens
 * (contacts, problems, appointments, encounters, medications, labs, referrals), and many TCMUtil
 * static fields carry the record id and flags between those screens and this one. When the view is
 * rebuilt, the record is fetched again by id, and mOutState decides which part of the fresh server
 * copy is merged into the local model. Much UI work is posted with delays so that views and
 * adapters exist before data is written into them.
 */
package fragments.TCM;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.problems.ProblemListFragment;
import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.Appointment;
import fragments.Fax.fragments.ZalteRoPdfFragment;
import fragments.Fax.utils.FaxUtil;
import fragments.Labs.LabsListNewFragment;
import fragments.Referral.ReferralListFragment;
import fragments.Referral.ReferralUtil;
import fragments.TCM.adapters.TCMContactListAdapter;
import fragments.TCM.models.DischargeInfo;
import fragments.TCM.models.DischargeInfoModel;
import fragments.TCM.models.TCMContactModel;
import fragments.TCM.models.TCMGeneralModel;
import fragments.TCM.models.TCMListModel;
import fragments.TCM.models.TCMSettingsModel;
import fragments.TCM.services.TCMService;
import fragments.TwilioDialer.TwilioDialerFragment;
import fragments.TwilioDialer.models.TwilioDialerModel;
import fragments.eRx.ERXListFragment;
import fragments.eRx.models.ERXMedicationModel;
import fragments.encounter.EncounterBillUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.models.AddEncounterResponseModel;
import fragments.encounter.models.EncounterData;
import fragments.encounter.services.EncounterServices;

import interfaces.CustomButtonsDialogCallBack;
import interfaces.DialogOptionCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import models.PatientSummaryModel;
import models.Provider;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Fragment form for one discharge record. The model in mDischargeInfo is the single working copy
 * that every listener reads and writes, and the save request is built from it.
 */
public class AddTCMFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Base delay in milliseconds for deferred UI work. The contact list and the date fields use
     * this delay plus 100, so they are filled after the other fields.
     */
    public static final int DELAY_MILLIS = 300;
    /**
     * Working model for the record. It is never null after onCreate, and callbacks may replace it
     * with the server copy.
     */
    private DischargeInfo mDischargeInfo;
    private RecyclerView mRvTcmDiseases;
    private MaterialSpinner mSpDischargeFrom;
    private MaterialSpinner mSpDischargeTo;
    private EditText mEdtNotes;
    private MaterialSpinner mSpInfoSource;
    private TCMContactListAdapter mTcmContactAdapter;
    private RecyclerView mRvTcmContacts;
    private EditText etDischargeDate;
    private EditText etAdmissionDate;
    private EditText mEdtDischargeFromLoc;
    private EditText mEdtDischargeToLoc;
    private RadioGroup rgMedications;
    private RadioGroup rgLabs;
    private RadioGroup rgReferrals;
    private RadioButton mMedYesRB;
    private RadioButton mMedNoRB;
    private RadioButton mLabYesRB;
    private RadioButton mLabNoRB;
    private RadioButton mRefYesRB;
    private RadioButton mRefNoRB;
    private RadioGroup rgComplexity;
    private RadioButton mModerateRB;
    private RadioButton mHighRB;
    private DiseaseRecycleAdapter mDiseaseRecycleAdapter;
    private TCMService mTCMService;
    /**
     * Display labels for dialog options and floating field hints. TELEPHONE and FAX are also
     * compared against the option the user picks.
     */
    private String TELEPHONE = "Telephone";
    private String FAX = "Fax";
    private String ADD_TCM = "Add TCM";
    private String EDIT_TCM = "Edit TCM";
    private String DISCHARGE_DATE = "Dischage Date";
    private String ADMISSION_DATE = "Admission Date";
    private String DISCHARGE_FROM = "Discharge From";
    private String DISCHARGE_FROM_LOCATION = "Discharge From Location";
    private String DISCHARGE_TO = "Discharge To";
    private String DISCHARGE_TO_LOCATION = "Discharge To Location";
    private String INFO_SOURCE = "Source of Information";
    private String NOTES_COMMENTS = "Notes and Comments";
    private String VIEW = "View";
    private String UPDATE = "Update";
    private String ADD = "Add";
    /**
     * Set once the diagnosis panel is shown or a detail fetch succeeds. Only then does the save
     * request include medication, lab, referral, complexity and notes fields.
     */
    private boolean isDiagnosisShown = false;
    /**
     * True when the record status is completed or frozen. It blocks the add buttons and Save, and
     * the radio-group listeners are then never attached.
     */
    private boolean mDisableActionsOnStaus = false;
    /**
     * Billable flag from the most recent encounter-by-id response. It selects whether the
     * non-billable prompt is shown.
     */
    private boolean mBillableAction = false;
    private EncounterServices mEncounterServices;
    /**
     * Remembers which screen the user left for, so loadModel merges only that part of a refreshed
     * record.
     */
    private OutState mOutState;

    /**
     * Builds the fragment with the record stored in its arguments bundle. Passing null is allowed,
     * because onCreate then starts from an empty record.
     */
    public static AddTCMFragment getInstance(DischargeInfo dischargeInfoModel) {
        AddTCMFragment fragment = new AddTCMFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(TCMUtil.BUNDLE_TCM_MODEL_KEY, dischargeInfoModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mEncounterServices = new EncounterServices(getAct());
        if (getArguments() != null) {
            // The bundle holds a serialized copy, so this fragment edits its own instance and not
            // the caller's object.
            mDischargeInfo = (DischargeInfo) getArguments().getSerializable(TCMUtil.BUNDLE_TCM_MODEL_KEY);
        }
        // Falls back to an empty record so later code can read fields without null checks on the
        // model itself.
        if (mDischargeInfo == null) {
            mDischargeInfo = new DischargeInfo();
        }
        mTCMService = new TCMService(getAct());
        // Starts in Default, so the first fetch after creation replaces the whole model.
        mOutState = OutState.Default;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_tcm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here. Views must be bound before spinners get adapters, and the status
        // flag must be set before the radio listeners are attached below.
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        initViews();
        setSpinnerData();
        // Filling the form is deferred so that the spinners and inputs created in initViews are
        // ready. Because it runs after the radio listeners are attached, the setChecked calls in
        // populateDataFromModel also fire those listeners.
        mUiHandler.postDelayed(this::populateDataFromModel, DELAY_MILLIS);
        disableActionsBasedOnStatus();
        // May start a fetch by id. It also shows the diagnosis panel when the list model asks for
        // it.
        getDischargeObject();
        notifyContactList();
        // On a locked record the yes/no and complexity groups stay without listeners, so taps on
        // them change nothing in the model.
        if (!mDisableActionsOnStaus) {
            toggleAddMedicationView();
            handleComplexity();
            toggleAddLabView();
            toggleAddReferralsView();
            mAQuery.id(R.id.btnSave).visible();
        } else {
            mAQuery.id(R.id.btnSave).gone();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A record with an id is being edited, and one without an id is new.
        String title = TextUtils.isValidValues(mDischargeInfo.id) ? EDIT_TCM : ADD_TCM;
        setPatientTwoLinesTitle(mSelectedPatient);
        setTitleBarBelowText(title);
        // Clears any appointment date limit left from an earlier record. addDaysBasedOnComplexity
        // sets it again before an appointment is opened.
        TCMUtil.complexityMaxDateForAppointment = "";
        if (mEdtNotes == null) {
            enableSpeechViewDelay(mEdtNotes);
        } else {
            disableSpeechViewDelay(mEdtNotes);
        }
        // Speech input is turned off for every field except notes, which is enabled on the next
        // line.
        disableSpeechViewDelay(etDischargeDate, etAdmissionDate, mSpDischargeFrom, mEdtDischargeFromLoc, mSpDischargeTo, mEdtDischargeToLoc, mSpInfoSource);
        enableSpeechView(mEdtNotes);
    }

    @Override
    public void onDestroyView() {
        // Releases the shared speech engine, because this screen enabled it for the notes field.
        NuanceUtil.getInstance().close();
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * Binds all views and wires the click handlers. It is called once per view creation, before
     * any data is written into the fields.
     */
    public void initViews() {
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnSave).clicked(this);
        mAQuery.id(R.id.img_contact_add).clicked(this);
        mAQuery.id(R.id.tv_complexity).text(TextUtils.getTextWithRedStar("Complexity of Medical Decision Making?"));
        rgMedications = (RadioGroup) mAQuery.id(R.id.rgMedications).getView();
        rgLabs = (RadioGroup) mAQuery.id(R.id.rgLabs).getView();
        rgReferrals = (RadioGroup) mAQuery.id(R.id.rg_Referrals).getView();
        rgComplexity = (RadioGroup) mAQuery.id(R.id.rg_complexity).getView();
        mMedYesRB = getRadioView(R.id.rb_yes_medications);
        mMedNoRB = getRadioView(R.id.rb_no_medications);
        mLabYesRB = getRadioView(R.id.rb_yes_labs);
        mLabNoRB = getRadioView(R.id.rb_no_labs);
        mRefYesRB = getRadioView(R.id.rb_yes_referrals);
        mRefNoRB = getRadioView(R.id.rb_no_referrals);
        mModerateRB = getRadioView(R.id.rb_moderate);
        mHighRB = getRadioView(R.id.rb_high);
        // The date inputs cannot be typed in. A tap opens a picker, and only the picked value
        // reaches the model.
        etDischargeDate = Util.getDisableFloatingInput(mAQuery, DISCHARGE_DATE, R.id.edt_discharge_date, true, null, false);
        etDischargeDate.setOnClickListener(view -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), etDischargeDate, false, true);
            // The listener is registered after the picker opens. It reads the text the picker
            // wrote into the field and stores it in server format.
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                String displayDischargeDate = TextUtils.getFieldText(etDischargeDate);
                mDischargeInfo.dischargeDate = DateTimeUtil.getServerDate(displayDischargeDate);
            });
        });
        etAdmissionDate = Util.getDisableFloatingInput(mAQuery, ADMISSION_DATE, R.id.edt_admission_date, false, null, false);
        etAdmissionDate.setOnClickListener(view -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), etAdmissionDate, false, true);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                String displayAdmissionDate = TextUtils.getFieldText(etAdmissionDate);
                mDischargeInfo.admissionDate = DateTimeUtil.getServerDate(displayAdmissionDate);
            });
        });
        // Spinner selections are written into the model by the callbacks set in setSpinnerData,
        // not here.
        mSpDischargeFrom = SpinnerUtil.getCustomSpinner(getAct(), DISCHARGE_FROM, R.id.sp_discharge_from, true, null);
        mEdtDischargeFromLoc = Util.getFloatingLabelInput(mAQuery, DISCHARGE_FROM_LOCATION, R.id.edt_discharge_from_location, 0, false);
        mSpDischargeTo = SpinnerUtil.getCustomSpinner(getAct(), DISCHARGE_TO, R.id.sp_discharge_to, true, null);
        mEdtDischargeToLoc = Util.getFloatingLabelInput(mAQuery, DISCHARGE_TO_LOCATION, R.id.edt_discharge_to_location, 0, false);
        mSpInfoSource = SpinnerUtil.getCustomSpinner(getAct(), INFO_SOURCE, R.id.sp_information_source, true, null);
        mRvTcmDiseases = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.recycler_disease);
        mRvTcmContacts = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.customRecyclerView);
        mEdtNotes = Util.getFloatingLabelInput(mAQuery, NOTES_COMMENTS, R.id.edt_Notes_Comments, 0, false);
        // This listener replaces the plain click handler set on the same view at the top of this
        // method.
        mAQuery.id(R.id.img_contact_add).clicked(view -> {
            if (mDisableActionsOnStaus) {
                return;
            }
            // Besides the status flag, a completed or frozen status read at tap time also blocks
            // adding a contact.
            if (TextUtils.isValidValues(mDischargeInfo.status)) {
                if (mDischargeInfo.status.equalsIgnoreCase(TCMUtil.TCM_STATUS_COMPLETED) || mDischargeInfo.status.equalsIgnoreCase(TCMUtil.TCM_STATUS_FROZEN)) {
                    return;
                }
            }
            // Typed text is copied into the model first, so the form can be restored from it when
            // the user comes back.
            saveDataModelAndOpenAddContact();
            // Marks that only contacts should be merged when the record is fetched again on
            // return.
            mOutState = OutState.Contact_Add;
            DocToMeApplication.prefs.setIsFromTCMInitiateContact(false);
            AddTCMContactFragment instance = AddTCMContactFragment.getInstance(null);
            BaseActivity.replaceFragmentByTag(getAct(), instance);
            // Contacts added on the next screen are appended to the local list, and the list is
            // created if the record had none.
            instance.setContactAddListener(tcmContactModel -> {
                if (mDischargeInfo.contactInfo == null) {
                    mDischargeInfo.contactInfo = new ArrayList<>();
                }
                mDischargeInfo.contactInfo.add(tcmContactModel);
                notifyContactList();
            });
        });
        mAQuery.id(R.id.img_diagnosis_add).clicked(view -> {
            if (mDisableActionsOnStaus) {
                return;
            }
            saveDataModelAndOpenAddContact();
            mOutState = OutState.Add_Prob;
            TCMUtil.isDetailInfoCall = true;
            // Hands the model's own problem list to the problem screen's singleton, so problems
            // chosen there and the list shown here are the same list object.
            ProblemDataModel.getInstance().response.data = mDischargeInfo.problems;
            TCMUtil.TCM_ID = mDischargeInfo.id;
            BaseActivity.replaceFragmentByTag(getAct(), ProblemListFragment.newInstance(null, TCMUtil.PROBLEM_FROM_TCM));
        });
        mAQuery.id(R.id.img_appointment_add).clicked(view -> {
            if (mDisableActionsOnStaus) {
                return;
            }
            // An appointment needs a complexity, because complexity sets the latest allowed
            // appointment date.
            if (!TextUtils.isValidValues(TCMUtil.complexity)) {
                showToast("Complexity is required");
                return;
            }
            saveDataModelAndOpenAddContact();
            TCMUtil.isDetailInfoCall = true;
            DocToMeApplication.prefs.setAppointmentLoaded(false);
            DocToMeApplication.prefs.setCalendarSelectedDate("");
            // Sets the allowed date window before the appointment screen opens, so that screen can
            // read it from TCMUtil.
            addDaysBasedOnComplexity();
            Provider provider = null;
            // The provider is filled in from the patient summary's doctor only when that doctor is
            // valid; otherwise null is passed. The patient's default location is added only when
            // the patient data is valid as well.
            if (PatientSummaryModel.getInstance().isValidDoctor()) {
                provider = new Provider();
                provider.name = PatientSummaryModel.getInstance().response.data.doctor.name;
                provider.id = PatientSummaryModel.getInstance().response.data.doctor.userId;
                provider.specialty = PatientSummaryModel.getInstance().response.data.doctor.specialty;
                if (PatientSummaryModel.getInstance().isValidPatient()) {
                    provider.locationId = PatientSummaryModel.getInstance().response.data.patient.defaultLocation;
                    provider.locationName = PatientSummaryModel.getInstance().response.data.patient.defaultLocationName;
                }
            }
            mOutState = OutState.Appt;
            Appointment appointment = new Appointment();
            // A new appointment starts at the current date.
            appointment.startTime = DateTimeUtil.getCurrentDate(false);
            AppointmentUtil.invokeAddAppointment(getAct(), provider, appointment, false, null, TCMUtil.APPOINTMENT_FROM_TCM);
        });
        mAQuery.id(R.id.tv_initiate_contact).clicked(v -> {
            if (mDisableActionsOnStaus) {
                return;
            }
            final ArrayList<String> list = new ArrayList<>();
            list.add(TELEPHONE);
            list.add(FAX);
            // Offers telephone or fax. Both choices come back through updateContactsModel with the
            // contact that was created.
            DialogUtil.showOptionDialog(getAct(), "", list.toArray(new String[list.size()]), selectedIndex -> {
                saveDataModelAndOpenAddContact();
                DocToMeApplication.prefs.setIsFromTCMInitiateContact(true);
                if (list.get(selectedIndex).equalsIgnoreCase(TELEPHONE)) {
                    mOutState = OutState.Contact_Add;
                    TwilioDialerModel.getInstance().onClearData();
                    final TwilioDialerFragment fragment = TwilioDialerFragment.newInstance(TCMUtil.DIALER_FROM_TCM, "");
                    BaseActivity.replaceFragmentByTag(getAct(), fragment);
                    // Contacts made from the dialer are added to this record through the same
                    // method as contacts made by fax.
                    fragment.setContactAddListener(this::updateContactsModel);
                } else {
                    mOutState = OutState.Contact_Add;
                    FaxUtil.invokeSendFax(getAct(), "COMPOSE", null, NONE, TCMUtil.FAX_FROM_TCM);
                    ZalteRoPdfFragment.setContactAddListener(this::updateContactsModel);
                }
            });
        });
        // The diagnosis and appointment panel starts hidden. getDischargeObject and
        // dischargeInfoCallback show it when the list model allows it.
        mAQuery.id(R.id.llDischargeDiagnosisAppointment).gone();
    }

    /**
     * Appends a contact made on the dialer or fax screen, creating the list when it is null. The
     * view is then refreshed after a delay.
     */
    private void updateContactsModel(TCMContactModel model) {
        if (mDischargeInfo.contactInfo == null) {
            mDischargeInfo.contactInfo = new ArrayList<>();
        }
        mDischargeInfo.contactInfo.add(model);
        if (ListUtil.isValidList(mDischargeInfo.contactInfo)) {
            notifyContactList();
        }
    }

    /**
     * Sets the appointment date window from the discharge date. High complexity allows up to 7
     * days after discharge and moderate up to 14. For a discharge on day D, high gives the window
     * D to D+7. Any other complexity leaves the maximum unchanged, and the minimum is always the
     * discharge date.
     */
    private void addDaysBasedOnComplexity() {
        if (TextUtils.isValidValues(TCMUtil.complexity) && TCMUtil.complexity.equalsIgnoreCase("high")) {
            TCMUtil.complexityMaxDateForAppointment = DateTimeUtil.addDays(mDischargeInfo.dischargeDate, 7);
        }
        if (TextUtils.isValidValues(TCMUtil.complexity) && TCMUtil.complexity.equalsIgnoreCase("moderate")) {
            TCMUtil.complexityMaxDateForAppointment = DateTimeUtil.addDays(mDischargeInfo.dischargeDate, 14);
        }
        TCMUtil.complexityMinDateForAppointment = DateTimeUtil.addDays(mDischargeInfo.dischargeDate, 0);
    }

    /**
     * Like addDaysBasedOnComplexity, but always uses the 7-day high-complexity limit. It is used
     * to test whether an existing appointment would still fit after a change to high.
     */
    private void addDaysBasedOnHighComplexity() {
        TCMUtil.complexityMaxDateForAppointment = DateTimeUtil.addDays(mDischargeInfo.dischargeDate, 7);
        TCMUtil.complexityMinDateForAppointment = DateTimeUtil.addDays(mDischargeInfo.dischargeDate, 0);
    }

    /**
     * A missing or empty status leaves the record editable. Only the completed and frozen statuses
     * lock it.
     */
    private void disableActionsBasedOnStatus() {
        if (!TextUtils.isValidValues(mDischargeInfo.status)) {
            return;
        }
        if (mDischargeInfo.status.equalsIgnoreCase(TCMUtil.TCM_STATUS_COMPLETED) || mDischargeInfo.status.equalsIgnoreCase(TCMUtil.TCM_STATUS_FROZEN)) {
            mDisableActionsOnStaus = true;
        }
    }

    private RadioButton getRadioView(int resId) {
        return (RadioButton) mAQuery.id(resId).getView();
    }

    /**
     * Deferred by 400 ms so the contact RecyclerView is ready and any model swap has finished
     * first.
     */
    private void notifyContactList() {
        mUiHandler.postDelayed(this::setContactAdapter, DELAY_MILLIS + 100);
    }

    /**
     * Rebuilds the contact list from scratch. With no contacts it also hides the diagnosis panel
     * and shows the empty text.
     */
    private void setContactAdapter() {
        // Detaching the old adapter first means an empty list is never displayed from stale data.
        mRvTcmContacts.setAdapter(null);
        if (isValidAct() && ListUtil.isValidList(mDischargeInfo.contactInfo)) {
            mTcmContactAdapter = new TCMContactListAdapter(getAct(), mDischargeInfo.contactInfo);
            mRvTcmContacts.setAdapter(mTcmContactAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mRvTcmContacts);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.customRecyclerView, "");
            // A change reported by the adapter marks the contacts as changed, so the next fetch
            // merges contacts.
            mTcmContactAdapter.setOnDataListener(newSize -> {
                mOutState = OutState.Contact_Add;
            });
        } else {
            mAQuery.id(R.id.llDischargeDiagnosisAppointment).gone();
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.customRecyclerView, TCMUtil.NO_CONTACT);
        }
    }

    /**
     * Shows the model's problems, or the no-diagnosis text when there are none. The adapter holds
     * the model's list itself, not a copy.
     */
    private void setProblemListAdapter() {
        mRvTcmDiseases.setAdapter(null);
        if (isValidAct() && ListUtil.isValidList(mDischargeInfo.problems)) {
            mDiseaseRecycleAdapter = new DiseaseRecycleAdapter(mDischargeInfo.problems);
            mRvTcmDiseases.setAdapter(null);
            mRvTcmDiseases.setAdapter(mDiseaseRecycleAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mRvTcmDiseases);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_disease, "");
        } else {
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_disease, TCMUtil.NO_DIAGNOSIS);
        }
    }

    /**
     * Each spinner is bound only when the settings singleton has valid options for it. A pick
     * stores the option id, not the title, in the model.
     */
    private void setSpinnerData() {
        if (TCMSettingsModel.getInstance().isValidAdmissionToData()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpDischargeFrom, SpinnerUtil.getSpinnerData(TCMSettingsModel.getInstance().response.data.admissionToList), item -> {
                mDischargeInfo.dischargeFrom = ((TCMSettingsModel.AdmissionTo) item.dataItem).optionId;
            });
        }
        if (TCMSettingsModel.getInstance().isValidDischargeToData()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpDischargeTo, SpinnerUtil.getSpinnerData(TCMSettingsModel.getInstance().response.data.dischargeToList), item -> {
                mDischargeInfo.dischargeTo = ((TCMSettingsModel.DischargeTo) item.dataItem).optionId;
            });
        }
        if (TCMSettingsModel.getInstance().isValidInfoSourceData()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpInfoSource, SpinnerUtil.getSpinnerData(TCMSettingsModel.getInstance().response.data.infoSourceList), item -> {
                mDischargeInfo.dischargeSource = ((TCMSettingsModel.InformationSource) item.dataItem).optionId;
            });
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Cancel goes back without saving. Save is ignored on a locked record.
        if (i == R.id.btnCancel) {
            onCustomBackPress();
        } else if (i == R.id.btnSave) {
            if (mDisableActionsOnStaus) {
                return;
            }
            addTCMRecord();
        }
    }

    /**
     * Copies the free-text fields into the model and publishes the record id before the user
     * leaves for another screen. Without this, the text typed so far would be lost when the view
     * is rebuilt.
     */
    private void saveDataModelAndOpenAddContact() {
        TCMUtil.TCM_ID = mDischargeInfo.id;
        mDischargeInfo.dischargeFromLocation = TextUtils.getFieldText(mEdtDischargeFromLoc);
        mDischargeInfo.dischargeToLocation = TextUtils.getFieldText(mEdtDischargeToLoc);
        mDischargeInfo.notes = TextUtils.getFieldText(mEdtNotes);
    }

    /**
     * Writes the model into the form. Spinners show the title found by the stored option id,
     * yes/no groups follow "1" or anything else, and appointment or encounter summaries use the
     * first list entry.
     */
    private void populateDataFromModel() {
        if (TextUtils.isValidValues(mDischargeInfo.dischargeFrom)) {
            // Sets the spinner only when an option id is stored. The title is looked up in the
            // settings singleton.
            SpinnerUtil.setSpinnerDefaultData(mSpDischargeFrom, TCMSettingsModel.getInstance().getAdmissionToByOption(mDischargeInfo.dischargeFrom).title);
        }
        mEdtDischargeFromLoc.setText(mDischargeInfo.dischargeFromLocation);
        mEdtDischargeToLoc.setText(mDischargeInfo.dischargeToLocation);
        mEdtNotes.setText(mDischargeInfo.notes);
        if (TextUtils.isValidValues(mDischargeInfo.dischargeTo)) {
            SpinnerUtil.setSpinnerDefaultData(mSpDischargeTo, TCMSettingsModel.getInstance().getDischargeToByOption(mDischargeInfo.dischargeTo).title);
        }
        if (TextUtils.isValidValues(mDischargeInfo.dischargeSource)) {
            SpinnerUtil.setSpinnerDefaultData(mSpInfoSource, TCMSettingsModel.getInstance().getInfoSourceByOption(mDischargeInfo.dischargeSource).title);
        }
        // The dates are converted now, but written only after a further 400 ms.
        final String dischargeDate = DateTimeUtil.getDisplayDate(mDischargeInfo.dischargeDate);
        new Handler().postDelayed(() -> etDischargeDate.setText(dischargeDate), DELAY_MILLIS + 100);
        final String admissionDate = DateTimeUtil.getDisplayDate(mDischargeInfo.admissionDate);
        new Handler().postDelayed(() -> etAdmissionDate.setText(admissionDate), DELAY_MILLIS + 100);
        // "1" selects yes and shows the update link. Any other non-empty value selects no. An
        // empty value leaves both buttons as they were.
        if (TextUtils.isValidValues(mDischargeInfo.isMedicationChange)) {
            if (mDischargeInfo.isMedicationChange.equalsIgnoreCase("1")) {
                mMedYesRB.setChecked(true);
                mAQuery.id(R.id.tvUpdateMediactions).getTextView().setVisibility(View.VISIBLE);
            } else {
                mMedNoRB.setChecked(true);
                mAQuery.id(R.id.tvUpdateMediactions).getTextView().setVisibility(View.GONE);
            }
        }
        if (TextUtils.isValidValues(mDischargeInfo.isPatientNeedLab)) {
            if (mDischargeInfo.isPatientNeedLab.equalsIgnoreCase("1")) {
                mLabYesRB.setChecked(true);
                mAQuery.id(R.id.tvUpdateLab).getTextView().setVisibility(View.VISIBLE);
            } else {
                mLabNoRB.setChecked(true);
                mAQuery.id(R.id.tvUpdateLab).getTextView().setVisibility(View.GONE);
            }
        }
        if (TextUtils.isValidValues(mDischargeInfo.isPatientNeedReferal)) {
            if (mDischargeInfo.isPatientNeedReferal.equalsIgnoreCase("1")) {
                mRefYesRB.setChecked(true);
                mAQuery.id(R.id.tv_Update_Referal).getTextView().setVisibility(View.VISIBLE);
            } else {
                mRefNoRB.setChecked(true);
                mAQuery.id(R.id.tv_Update_Referal).getTextView().setVisibility(View.GONE);
            }
        }
        // Without a complexity both buttons are cleared. "high" checks High, and any other value
        // checks Moderate.
        if (!TextUtils.isValidValues(mDischargeInfo.complexity)) {
            mHighRB.setChecked(false);
            mModerateRB.setChecked(false);
        } else {
            if (mDischargeInfo.complexity.equalsIgnoreCase("high")) {
                mHighRB.setChecked(true);
            } else {
                mModerateRB.setChecked(true);
            }
        }
        // Only the first appointment is used. It gets the summary text and a create-encounter
        // action that prefills the encounter from it.
        if (ListUtil.isValidList(mDischargeInfo.appointments)) {
            populateAppointmentView();
            mAQuery.id(R.id.tv_create_encounter).visibility(View.VISIBLE);
            mAQuery.id(R.id.tv_create_encounter).clicked(v -> {
                Appointment appointment = mDischargeInfo.appointments.get(0);
                if (appointment != null) {
                    mOutState = OutState.Enct;
                    TCMUtil.showESuperBillOption = false;
                    AppointmentUtil.populateEncounterData(appointment);
                    TCMUtil.TCM_ID = mDischargeInfo.id;
                    EncounterUtil.invokeAddEnc(getAct(), TCMUtil.ENCOUNTER_FROM_TCM, null);
                }
            });
        }
        if (ListUtil.isValidList(mDischargeInfo.encounters)) {
            populateEncounterView();
        }
    }

    /**
     * Validates the record and posts it. Checks run in this order: discharge date, admission not
     * after discharge, discharge from, discharge to, source, then complexity. The first failure
     * shows a toast and stops.
     */
    private void addTCMRecord() {
        if (!TextUtils.isValidValues(mDischargeInfo.dischargeDate)) {
            showToast("Discharge date can't be empty.");
            return;
        }
        if (TextUtils.isValidValues(mDischargeInfo.dischargeDate) && TextUtils.isValidValues(mDischargeInfo.admissionDate)) {
            String dischargeDate = mDischargeInfo.dischargeDate;
            // Dates are compared in display format. For example, admission on day 10 and discharge
            // on day 8 is rejected.
            if (DateTimeUtil.isStartDateGreater(DateTimeUtil.getDisplayDate(mDischargeInfo.admissionDate), DateTimeUtil.getDisplayDate(dischargeDate))) {
                showToast("Admission date cannot be greater than Discharge date");
                return;
            }
        }
        if (!TextUtils.isValidValues(mDischargeInfo.dischargeFrom)) {
            showToast("Discharge from can't be empty.");
            return;
        }
        if (!TextUtils.isValidValues(mDischargeInfo.dischargeTo)) {
            showToast("Discharge to can't be empty.");
            return;
        }
        if (!TextUtils.isValidValues(mDischargeInfo.dischargeSource)) {
            showToast("Source of Info can't be empty.");
            return;
        }
        // Complexity is required only when the record has contacts and the diagnosis panel is
        // enabled.
        if (ListUtil.isValidList(mDischargeInfo.contactInfo) && TCMListModel.getInstance().showDiagnosisPanel) {
            if (!TextUtils.isValidValues(mDischargeInfo.complexity)) {
                showToast("Complexity can't be empty.");
                return;
            }
        }
        // The free-text fields are read only now, so text typed after the last navigation is saved
        // too.
        mDischargeInfo.dischargeFromLocation = TextUtils.getFieldText(mEdtDischargeFromLoc);
        mDischargeInfo.dischargeToLocation = TextUtils.getFieldText(mEdtDischargeToLoc);
        mDischargeInfo.notes = TextUtils.getFieldText(mEdtNotes);
        JSONObject jobjRequestParameters = new JSONObject();
        try {
            // An edit sends the record id. When discharging an existing admission, the first
            // admission's id is sent instead and overwrites the edit id.
            if (TCMListModel.getInstance().fromEdit) {
                jobjRequestParameters.put("id", mDischargeInfo.id);
            }
            if (TCMListModel.getInstance().dischargeForExistingAdmission && TextUtils.isValidValues(getAdmissionInfoID())) {
                jobjRequestParameters.put("id", getAdmissionInfoID());
            }
            jobjRequestParameters.put("pid", mSelectedPatient.pid);
            jobjRequestParameters.put("discharge_date", mDischargeInfo.dischargeDate);
            jobjRequestParameters.put("admission_date", mDischargeInfo.admissionDate);
            jobjRequestParameters.put("discharge_from", mDischargeInfo.dischargeFrom);
            jobjRequestParameters.put("discharge_from_location", mDischargeInfo.dischargeFromLocation);
            jobjRequestParameters.put("discharge_to", mDischargeInfo.dischargeTo);
            jobjRequestParameters.put("discharge_to_location", mDischargeInfo.dischargeToLocation);
            jobjRequestParameters.put("discharge_source", mDischargeInfo.dischargeSource);
            if (ListUtil.isValidList(mDischargeInfo.contactInfo)) {
                jobjRequestParameters.put("contact_info", TCMUtil.getContactsArrayForPost(mDischargeInfo.contactInfo));
            }
            // The diagnosis fields are sent only once that panel has been shown. The yes/no values
            // come from the TCMUtil flags set by the radio listeners, not from the model strings.
            if (isDiagnosisShown) {
                jobjRequestParameters.put("is_medication_change", TCMUtil.isMedicationChange ? "1" : "0");
                jobjRequestParameters.put("is_patient_need_lab", TCMUtil.isPatientNeedLab ? "1" : "0");
                jobjRequestParameters.put("is_patient_need_referal", TCMUtil.isPatientNeedReferal ? "1" : "0");
                jobjRequestParameters.put("complexity", mDischargeInfo.complexity);
                jobjRequestParameters.put("notes", mDischargeInfo.notes);
                TCMUtil.savedOverAll = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request is sent even if building the JSON threw, in which case it carries only the
        // keys added before the failure.
        mTCMService.addTCMRecord(jobjRequestParameters, new CallBack(this, "addTCMCallback"), true);
    }

    /**
     * Returns the id of the first admission entry, or an empty string when the list model holds no
     * valid admission info.
     */
    private String getAdmissionInfoID() {
        if (TCMListModel.getInstance().isValidAdmissionInfoObject()) {
            return TCMListModel.getInstance().response.data.admissionInfoList.get(0).id;
        }
        return "";
    }

    /**
     * Stores the save response in its singleton and always shows its message. On a success code
     * with valid data, it swaps in the saved record, repaints the form and goes back.
     */
    public void addTCMCallback(Object caller, Object model) {
        DischargeInfoModel.getInstance().setList((DischargeInfoModel) model);
        showToast(DischargeInfoModel.getInstance().response.message);
        if (ServiceUtil.isValidCode(DischargeInfoModel.getInstance().response.code) && DischargeInfoModel.getInstance().isValidInfoData()) {
            mDischargeInfo = DischargeInfoModel.getInstance().response.dischargeInfo;
            mUiHandler.postDelayed(this::populateDataFromModel, DELAY_MILLIS);
            notifyContactList();
            popupBackDefault();
        }
    }

    /**
     * Fetches the record by id unless CALL_REFRESH_DATA was cleared. The medication, lab and
     * referral links clear it to skip exactly one refresh, because it is set back to true here.
     */
    public void getDischargeObject() {
        if (TCMUtil.CALL_REFRESH_DATA && isValidDisInfo() && TextUtils.isValidValues(mDischargeInfo.id)) {
            mTCMService.getTcmById(mDischargeInfo.id, "", new CallBack(this, "dischargeInfoCallback"), true);
        }
        TCMUtil.CALL_REFRESH_DATA = true;
        if (TCMListModel.getInstance().showDiagnosisPanel) {
            mAQuery.id(R.id.llDischargeDiagnosisAppointment).visible();
            isDiagnosisShown = true;
            // The problem list is filled after the panel becomes visible.
            mUiHandler.postDelayed(this::setProblemListAdapter, DELAY_MILLIS);
        }
    }

    /**
     * Replaces the contacts with the server list, except that local contacts with a non-empty
     * contactStatus win. When any exist, clones of them become the whole list. For example, with
     * three local contacts of which one has a status, the list becomes just that one.
     */
    private void updateContactsList(DischargeInfoModel dischargeInfoModel) {
        ArrayList<TCMContactModel> pendingModels = new ArrayList<>();
        if (ListUtil.isValidList(mDischargeInfo.contactInfo)) {
            for (TCMContactModel contactModel : mDischargeInfo.contactInfo) {
                if (contactModel != null && TextUtils.isValidValues(contactModel.contactStatus)) {
                    pendingModels.add(contactModel.clone());
                }
            }
        }
        mDischargeInfo.contactInfo = dischargeInfoModel.response.dischargeInfo.contactInfo;
        if (ListUtil.isValidList(pendingModels)) {
            if (ListUtil.isValidList(mDischargeInfo.contactInfo)) {
                mDischargeInfo.contactInfo.clear();
                mDischargeInfo.contactInfo.addAll(pendingModels);
            } else {
                if (mDischargeInfo.contactInfo == null) {
                    mDischargeInfo.contactInfo = new ArrayList<>();
                }
                mDischargeInfo.contactInfo.addAll(pendingModels);
            }
        }
    }

    /**
     * Handles the by-id fetch. The merge runs whatever the response code, while the repaint only
     * runs on a success code. The appointment, encounter and bill views are reset first and then
     * rebuilt from the merged model.
     */
    public void dischargeInfoCallback(Object caller, Object model) {
        final DischargeInfoModel infoModel = (DischargeInfoModel) model;
        String code = TextUtils.getFormatText(infoModel.response.code);
        loadModel(infoModel);
        if (ServiceUtil.isValidCode(code)) {
            isDiagnosisShown = true;
            mUiHandler.postDelayed(this::populateDataFromModel, DELAY_MILLIS);
            notifyContactList();
            setProblemListAdapter();
            TCMUtil.isDetailInfoCall = false;
            if (TCMListModel.getInstance().showDiagnosisPanel) {
                mAQuery.id(R.id.llDischargeDiagnosisAppointment).visible();
            }
            // Resets the appointment icon to add. populateAppointmentView turns it into an edit
            // icon when an appointment exists.
            mAQuery.id(R.id.img_appointment_add).getImageView().setImageResource(R.drawable.add_recipient);
            mAQuery.id(R.id.tv_create_encounter).gone();
            mAQuery.id(R.id.view_bill_layout).gone();
            if (ListUtil.isValidList(mDischargeInfo.appointments)) {
                populateAppointmentView();
            } else {
                mAQuery.id(R.id.tv_create_encounter).gone();
                mAQuery.id(R.id.img_appointment_add).visible();
            }
            if (ListUtil.isValidList(mDischargeInfo.encounters)) {
                populateEncounterView();
            } else if (ListUtil.isValidList(mDischargeInfo.appointments)) {
                mAQuery.id(R.id.tv_create_encounter).visibility(View.VISIBLE);
                mAQuery.id(R.id.tv_create_encounter).clicked(v -> {
                    Appointment appointment = mDischargeInfo.appointments.get(0);
                    if (appointment != null) {
                        mOutState = OutState.Enct;
                        TCMUtil.showESuperBillOption = false;
                        TCMUtil.TCM_ID = mDischargeInfo.id;
                        AppointmentUtil.populateEncounterData(appointment);
                        EncounterUtil.invokeAddEnc(getAct(), TCMUtil.ENCOUNTER_FROM_TCM, null);
                    }
                });
            }
        }
    }

    /**
     * Merges the fetched record according to mOutState. Default replaces the whole model, and each
     * other state overwrites only the list the user changed elsewhere. View_Bill merges nothing.
     * The state returns to Default only when the data was valid.
     */
    private void loadModel(DischargeInfoModel infoModel) {
        if (infoModel.isValidInfoData()) {
            switch (mOutState) {
                case Default:
                    mDischargeInfo = infoModel.response.dischargeInfo;
                    break;
                case Appt:
                    // Clears and refills the existing lists in place, so holders of the same list
                    // object, such as the problem adapter, see the new content.
                    mDischargeInfo.appointments.clear();
                    mDischargeInfo.appointments.addAll(infoModel.response.dischargeInfo.appointments);
                    break;
                case Enct:
                case View_Enct:
                    updateEncounterData(infoModel);
                    break;
                case Contact_Add:
                    updateContactsList(infoModel);
                    break;
                case Add_Prob:
                    mDischargeInfo.problems.clear();
                    mDischargeInfo.problems.addAll(infoModel.response.dischargeInfo.problems);
                    break;
            }
            mOutState = OutState.Default;
        }
    }

    /**
     * Replaces the encounter list contents in place with the server's encounters.
     */
    private void updateEncounterData(DischargeInfoModel dischargeInfoModel) {
        mDischargeInfo.encounters.clear();
        mDischargeInfo.encounters.addAll(dischargeInfoModel.response.dischargeInfo.encounters);
    }

    /**
     * Summarizes the first appointment with its status, time, first provider and location, and
     * turns the add icon into an edit action.
     */
    private void populateAppointmentView() {
        final Appointment appointment = mDischargeInfo.appointments.get(0);
        if (appointment != null) {
            Provider provider = null;
            // The first provider is given the appointment's location, when one is set, so the
            // appointment screen opens at that location.
            if (ListUtil.isValidArrayList(appointment.providers)) {
                provider = appointment.providers.get(0);
                if (appointment.locationId != null) {
                    provider.locationId = appointment.locationId;
                }
            }
            mAQuery.id(R.id.tv_Result).getTextView().setText("Appointment has been " + appointment.status + " on " + DateTimeUtil.getDisplayDateTime(appointment.startTime) + " with " + getProviderName(appointment) + " at " + appointment.locationName);
            final Provider providerFinal = provider;
            mAQuery.id(R.id.img_appointment_add).getImageView().setImageResource(R.drawable.edit_menu);
            mAQuery.id(R.id.img_appointment_add).clicked(view -> {
                mOutState = OutState.Appt;
                AppointmentUtil.setReSchedule(false);
                addDaysBasedOnComplexity();
                TCMUtil.TCM_ID = mDischargeInfo.id;
                AppointmentUtil.invokeAddAppointment(getAct(), providerFinal, appointment, false, null, TCMUtil.APPOINTMENT_FROM_TCM);
            });
            // The create-encounter action is rebound here only when the heading already reads
            // Encounter, which populateEncounterView sets.
            if (mAQuery.id(R.id.tv_appointment_heading).getTextView().getText().equals("Encounter")) {
                mAQuery.id(R.id.tv_create_encounter).clicked(view -> {
                    mOutState = OutState.Enct;
                    TCMUtil.isDetailInfoCall = true;
                    DocToMeApplication.prefs.setAppointmentLoaded(false);
                    DocToMeApplication.prefs.setCalendarSelectedDate(NONE);
                    AppointmentUtil.setUpdateOnlyCurrentApp(true);
                    TCMUtil.TCM_ID = mDischargeInfo.id;
                    AppointmentUtil.invokeAddAppointment(getAct(), providerFinal, appointment, false, null, TCMUtil.APPOINTMENT_FROM_TCM);
                });
            }
        }
    }

    /**
     * Once an encounter exists, the appointment can no longer be added or edited and complexity is
     * locked. The panel instead shows the first encounter and, if a superbill was generated, who
     * billed it and when.
     */
    private void populateEncounterView() {
        final EncounterData encounterData = mDischargeInfo.encounters.get(0);
        if (encounterData != null) {
            mAQuery.id(R.id.img_appointment_add).gone();
            mAQuery.id(R.id.tv_appointment_heading).getTextView().setText("Encounter");
            mAQuery.id(R.id.tv_Result).getTextView().setText("Encounter created on " + DateTimeUtil.getDisplayDateTime(encounterData.created) + " by " + encounterData.providerName + " at " + encounterData.location.name);
            mModerateRB.setEnabled(false);
            mHighRB.setEnabled(false);
            if (encounterData.isGeneratedEsuperBill) {
                mAQuery.id(R.id.view_bill_layout).visible();
                String date = DateTimeUtil.getDisplayDateTime(encounterData.encounterUpdated);
                String user = encounterData.encounterUpdatedByName;
                mAQuery.id(R.id.bill_Result).text("TCM billed on " + date + " by " + user);
                mAQuery.id(R.id.tv_View_bill).clicked(v -> {
                    mOutState = OutState.View_Enct;
                    EncounterBillUtil.getInstance().performeSuperbillDetail(getAct(), encounterData.eSuperBillStatus, encounterData.encounter);
                });
            }
            mAQuery.id(R.id.tv_create_encounter).text("View Encounter").visible();
            mAQuery.id(R.id.tv_create_encounter).clicked(view -> {
                mOutState = OutState.View_Enct;
                TCMUtil.TCM_ID = mDischargeInfo.id;
                TCMUtil.showESuperBillOption = true;
                EncounterUtil.openEncForEdit(getAct(), TCMUtil.ENCOUNTER_FROM_TCM, encounterData);
            });
        }
    }

    /**
     * Handles the encounter-by-id response, whose data is a billable flag. When set, a
     * three-button confirmation is shown, and its second and third buttons open the encounter or
     * save it as non-billable. When not set, the encounter opens directly.
     */
    public void getTcmByEncounterIdCallback(Object caller, Object model) {
        TCMGeneralModel.getInstance().setList((TCMGeneralModel) model);
        if (ServiceUtil.isValidCode(TCMGeneralModel.getInstance().response.code)) {
            final EncounterData encounterData = mDischargeInfo.encounters.get(0);
            mBillableAction = TCMGeneralModel.getInstance().response.data;
            TCMUtil.TCM_ID = mDischargeInfo.id;
            if (mBillableAction) {
                DialogUtil.showCustomConformationDialog(getAct(), DialogUtil.CANCEL, "Continue", "No, Mark as non billable", DialogUtil.CONFIRM, "An admission/discharge info has been saved before the completion of 30 days post-discharge period. Do you still want to create esuperbill / Charge.", new CustomButtonsDialogCallBack() {
                    @Override
                    public void onBtn1Clicked() {
                    }

                    @Override
                    public void onBtn2Clicked() {
                        EncounterUtil.openEncForEdit(getAct(), TCMUtil.ENCOUNTER_FROM_TCM, encounterData);
                    }

                    @Override
                    public void onBtn3Clicked() {
                        performSaveEncounter(encounterData);
                    }
                });
            } else {
                EncounterUtil.openEncForEdit(getAct(), TCMUtil.ENCOUNTER_FROM_TCM, encounterData);
            }
        }
    }

    /**
     * Saves the first encounter again with the billing type set to Non Billable, tied to this
     * record through the TCM entity and TCMUtil.TCM_ID.
     */
    private void performSaveEncounter(EncounterData encounterData) {
        final HashMap<String, String> hmap = new HashMap<>();
        hmap.put("pid", mSelectedPatient.pid);
        hmap.put("date", encounterData.date);
        hmap.put("case_id", encounterData.caseId + "");
        hmap.put("visit_reason", encounterData.visitReason);
        hmap.put("template", encounterData.template);
        hmap.put("encounter_type", encounterData.encounterType);
        hmap.put("provider_id", encounterData.providerId);
        hmap.put("referring_provider_id", encounterData.referringProviderId);
        hmap.put("location_id", encounterData.locationId);
        hmap.put("billing_type", "Non Billable");
        hmap.put("appointment_id", encounterData.appointmentId);
        hmap.put("parent_id", encounterData.parentId);
        hmap.put("encounter", encounterData.encounter);
        // The boolean is sent as "1" or "0".
        hmap.put("non_mu", (encounterData.nonMu ? 1 : 0) + "");
        hmap.put("entity", TCMUtil.TCM_ENTITY);
        hmap.put("entity_id", TCMUtil.TCM_ID);
        mEncounterServices.performToSaveEncounter(hmap, new CallBack(this, "saveEncounterCallBack"));
    }

    /**
     * A response code of "0" with valid data counts as success. It shows the message and leaves
     * the screen, and any other result does nothing.
     */
    public void saveEncounterCallBack(Object ob, Object response) {
        AddEncounterResponseModel.getInstance().setList((AddEncounterResponseModel) response);
        String code = AddEncounterResponseModel.getInstance().response.code + "";
        String message = AddEncounterResponseModel.getInstance().response.message;
        if (code.equalsIgnoreCase("0") && AddEncounterResponseModel.getInstance().isValidData()) {
            showToast(message);
            onCustomBackPress();
        }
    }

    /**
     * Returns the first provider's name, or an empty string when there are none.
     */
    private String getProviderName(Appointment appointment) {
        return ListUtil.isValidArrayList(appointment.providers) ? appointment.providers.get(0).name : "";
    }

    /**
     * Hides the Save and Cancel bar while the keyboard is up.
     */
    @Override
    public void showHideKeyboard(boolean showKeyboard) {
        mAQuery.id(R.id.llBottomButtons).visibility(showKeyboard ? View.GONE : View.VISIBLE);
    }

    /**
     * Keeps the medication answer in two places: "0"/"1" in the model and a boolean in TCMUtil.
     * The save request reads the TCMUtil copy. Yes also shows a link to the medication list.
     */
    private void toggleAddMedicationView() {
        rgMedications.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_no_medications) {
                mDischargeInfo.isMedicationChange = "0";
                TCMUtil.isMedicationChange = false;
                mAQuery.id(R.id.tvUpdateMediactions).getTextView().setVisibility(View.GONE);
            } else if (checkedId == R.id.rb_yes_medications) {
                mDischargeInfo.isMedicationChange = "1";
                TCMUtil.isMedicationChange = true;
                mAQuery.id(R.id.tvUpdateMediactions).getTextView().setVisibility(View.VISIBLE);
                mAQuery.id(R.id.tvUpdateMediactions).getTextView().setOnClickListener(v -> {
                    moveToTcmMedication();
                });
            }
        });
    }

    /**
     * Opens the medication list for this record. Skipping the next refresh keeps the local edits
     * when the user comes back. Records with at least one contact force the diagnosis panel on.
     */
    private void moveToTcmMedication() {
        TCMUtil.isDetailInfoCall = true;
        TCMUtil.CALL_REFRESH_DATA = false;
        if (isValidDisInfo() && mDischargeInfo.numberOfContact > 0) {
            TCMListModel.getInstance().showDiagnosisPanel = true;
            isDiagnosisShown = true;
        }
        ERXMedicationModel.getInstance().onClearData();
        if (isValidDisInfo()) {
            TCMUtil.TCM_ID = mDischargeInfo.id;
        }
        BaseActivity.replaceFragmentByTag(getAct(), ERXListFragment.newInstance(TCMUtil.ERX_FROM_TCM));
    }

    /**
     * Reports whether the working model exists.
     */
    private boolean isValidDisInfo() {
        return mDischargeInfo != null;
    }

    /**
     * High passes through checkAndDisableComplexityChangeToHigh, which may keep moderate. The
     * model then takes whatever TCMUtil.complexity ends up holding. Either choice shows the
     * appointment section.
     */
    private void handleComplexity() {
        rgComplexity.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_high) {
                checkAndDisableComplexityChangeToHigh();
                mDischargeInfo.complexity = TCMUtil.complexity;
                mAQuery.id(R.id.ll_Appointment).getView().setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.rb_moderate) {
                TCMUtil.complexity = "moderate";
                mDischargeInfo.complexity = TCMUtil.complexity;
                mAQuery.id(R.id.ll_Appointment).getView().setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A change from moderate to high is allowed only if the first appointment falls within 7 days
     * of discharge. For example, with discharge on day D and the appointment on day D+10, the
     * limit is D+7, so Moderate is re-checked and an alert explains why. With no saved complexity,
     * it becomes high. With a saved value other than moderate, TCMUtil.complexity is left
     * unchanged.
     */
    private void checkAndDisableComplexityChangeToHigh() {
        if (isValidDisInfo() && TextUtils.isValidValues(mDischargeInfo.complexity)) {
            if (mDischargeInfo.complexity.equalsIgnoreCase("moderate")) {
                addDaysBasedOnHighComplexity();
                // Without an appointment there is no date to check, so high is accepted.
                if (ListUtil.isValidList(mDischargeInfo.appointments)) {
                    final String startTime = mDischargeInfo.appointments.get(0).startTime;
                    if (TextUtils.isValidValues(startTime)) {
                        final String appointmentStartDate = DateTimeUtil.getDisplayDate(startTime);
                        final String complexityMaxDate = DateTimeUtil.getDisplayDate(TCMUtil.complexityMaxDateForAppointment);
                        if (DateTimeUtil.isStartDateGreater(appointmentStartDate, complexityMaxDate)) {
                            mModerateRB.setChecked(true);
                            TCMUtil.complexity = "moderate";
                            DialogUtil.showStaticInfoDialog(getAct(), "Alert!", "Patient\u2019s appointment does not lie within 7 days of discharge therefore Medical Decision Making can not be changed from moderate to complex. Please Update the appointment to continue.");
                        } else {
                            TCMUtil.complexity = "high";
                        }
                    }
                } else {
                    TCMUtil.complexity = "high";
                }
            }
        } else {
            TCMUtil.complexity = "high";
        }
    }

    /**
     * Same pattern as medications, for labs. Yes shows a link to the lab list, which skips the
     * next refresh on return.
     */
    private void toggleAddLabView() {
        rgLabs.setOnCheckedChangeListener((group, i) -> {
            if (i == R.id.rb_no_labs) {
                mDischargeInfo.isPatientNeedLab = "0";
                TCMUtil.isPatientNeedLab = false;
                mAQuery.id(R.id.tvUpdateLab).getTextView().setVisibility(View.GONE);
            } else if (i == R.id.rb_yes_labs) {
                mDischargeInfo.isPatientNeedLab = "1";
                TCMUtil.isPatientNeedLab = true;
                mAQuery.id(R.id.tvUpdateLab).getTextView().setVisibility(View.VISIBLE);
                mAQuery.id(R.id.tvUpdateLab).getTextView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TCMUtil.TCM_ID = mDischargeInfo.id;
                        TCMUtil.CALL_REFRESH_DATA = false;
                        if (mDischargeInfo.numberOfContact > 0) {
                            TCMListModel.getInstance().showDiagnosisPanel = true;
                            isDiagnosisShown = true;
                        }
                        BaseActivity.replaceFragmentByTag(getAct(), LabsListNewFragment.newInstance(false, false, null, null, TCMUtil.LABS_FROM_TCM));
                    }
                });
            }
        });
    }

    /**
     * Same pattern as medications, for referrals. Yes shows a link to the referral list for this
     * record.
     */
    private void toggleAddReferralsView() {
        rgReferrals.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_no_referrals) {
                mDischargeInfo.isPatientNeedReferal = "0";
                TCMUtil.isPatientNeedReferal = false;
                mAQuery.id(R.id.tv_Update_Referal).getTextView().setVisibility(View.GONE);
            } else if (checkedId == R.id.rb_yes_referrals) {
                mDischargeInfo.isPatientNeedReferal = "1";
                TCMUtil.isPatientNeedReferal = true;
                mAQuery.id(R.id.tv_Update_Referal).getTextView().setVisibility(View.VISIBLE);
                mAQuery.id(R.id.tv_Update_Referal).getTextView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TCMUtil.CALL_REFRESH_DATA = false;
                        if (isValidDisInfo() && mDischargeInfo.numberOfContact > 0) {
                            TCMListModel.getInstance().showDiagnosisPanel = true;
                            isDiagnosisShown = true;
                        }
                        TCMUtil.TCM_ID = mDischargeInfo.id;
                        BaseActivity.replaceFragmentByTag(getAct(), ReferralListFragment.getInstance(TCMUtil.TCM_REFERRALS, false));
                    }
                });
            }
        });
    }

    /**
     * Which screen the user left for. It selects the merge done by loadModel after the next fetch.
     */
    private enum OutState {Default, Appt, Enct, View_Enct, View_Bill, Contact_Add, Add_Prob}

    /**
     * Lists the record's problems as ICD code and name. The list it holds is the model's list, so
     * a removal here also changes mDischargeInfo.problems.
     */
    private class DiseaseRecycleAdapter extends RecyclerView.Adapter<DiseaseRecycleAdapter.ViewHolder> {

        private LayoutInflater mInflater;
        public ArrayList<ProblemData> problems;

        DiseaseRecycleAdapter(ArrayList<ProblemData> problems) {
            mInflater = LayoutUtil.getLayoutInflater(getAct());
            this.problems = problems;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = mInflater.inflate(R.layout.icd_code_selected_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            ProblemData item = getItem(position);
            String displayText = item.icdIdAssociate + " " + item.name;
            viewHolder.tvIcdCodeName.setText(displayText);
            viewHolder.imgRemoveIcdCode.setImageResource(R.drawable.cross_black);
            viewHolder.imgRemoveIcdCode.setRotation(0);
            // The remove icon is hidden, so its delete dialog cannot be reached from this row.
            viewHolder.imgRemoveIcdCode.setVisibility(View.GONE);
            viewHolder.imgRemoveIcdCode.setOnClickListener(v -> DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to delete?", new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int index) {
                    if (index == DialogUtil.CONFIRM_YES) {
                        // Removes by the position captured when the row was bound, then redraws
                        // all rows. The empty text appears once no problems remain.
                        problems.remove(position);
                        DiseaseRecycleAdapter.this.notifyDataSetChanged();
                        if (!ListUtil.isValidArrayList(mDischargeInfo.problems)) {
                            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.recycler_disease, ReferralUtil.NO_DISEASE_FOUND);
                        }
                    }
                }
            }));
        }

        /**
         * Returns the problem at a position, read straight from the shared list.
         */
        public ProblemData getItem(int position) {
            return problems.get(position);
        }

        @Override
        public int getItemCount() {
            return problems.size();
        }

        /**
         * Caches the name text and the remove icon of one row.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvIcdCodeName;
            ImageView imgRemoveIcdCode;

            public ViewHolder(View itemView) {
                super(itemView);
                tvIcdCodeName = itemView.findViewById(R.id.tv_disease_name);
                imgRemoveIcdCode = itemView.findViewById(R.id.img_remove_disease);
            }
        }
    }
}
