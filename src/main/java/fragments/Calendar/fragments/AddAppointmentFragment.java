/*
 * Screen for creating or editing a calendar appointment. It takes a provider, an optional
 * appointment and a direction string from its arguments, then fills spinners, patient rows and
 * date and time fields. On save it validates the form into an AddAppointmentModel and sends it
 * through AppointmentService. Choosing a provider or a date loads day slots into the
 * SlotDetailModel instance, which the time dialog then lists. When an edited appointment is
 * checked in or checked out, a billing section keeps copay, advance and insurance choices in the
 * ESuperBillDataModel instance and adds them to a JSONObject that goes with the save. The
 * direction string decides which patient is preloaded, which extra flags are sent and where
 * navigation goes after a successful save.
 */
package fragments.Calendar.fragments;

import activities.DocToMeApplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import evvoVan.models.BotVoiceModel;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.Histories.OBGynHistory.Util.OBGynUtil;
import fragments.BaseFragment;
import fragments.CCM.EnrollmentWizard.EnrollmentWizardPagerFragment;
import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.AddAppointmentModel;
import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.Appointment;
import fragments.Calendar.models.AppointmentAvailabilityModel;
import fragments.Calendar.models.AppointmentDetailModel;
import fragments.Calendar.models.CalenderType;
import fragments.Calendar.models.CancelReason;
import fragments.Calendar.models.FlowLayoutDaysModel;
import fragments.Calendar.models.LocationData;
import fragments.Calendar.models.SlotDetailModel;
import fragments.Calendar.triage.InsuranceListFragment;
import fragments.Case.BookOBApptFragment;
import fragments.Case.model.CaseDataModel;
import fragments.ESuperBill.CopayDialogFragment;
import fragments.ESuperBill.ESuperBillUtil;
import fragments.ESuperBill.adapter.InsuranceRVAdapter;
import fragments.ESuperBill.model.Copay;
import fragments.ESuperBill.model.CopayTypeModel;
import fragments.ESuperBill.model.ESuperBillDataModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.ESuperBill.model.PatientInsuranceModel;
import fragments.ESuperBill.services.ESuperBillService;
import fragments.Fax.fragments.ZalteRoPdfFragment;
import fragments.Fax.utils.FaxUtil;
import fragments.OBGynae.OBGynaeUtil;
import fragments.RemoteMonitoring.services.RemoteMonitoringService;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.TCM.AddTCMFragment;
import fragments.TCM.TCMUtil;
import fragments.TCM.models.TCMSettingsModel;
import fragments.TeleMedicine.GarvaVoPoolFragment;
import fragments.TeleMedicine.Utils.GarvaVoUtil;
import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener;
import fragments.encounter.EncounterBillUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.listeners.OnReasonAddedListener;
import fragments.encounter.models.AddReasonDataModel;
import fragments.encounter.models.EncType;
import fragments.encounter.models.VisitReason;
import fragments.encounter.providerNote.EncOpenFormNew;

import interfaces.CustomButtonsDialogCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import listener.OnPassDataListener;
import listener.inputField.InputTextWatcher;

import models.GeneralModel;
import models.Patient;
import models.Provider;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.AppointmentService;
import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.NetworkUtil;
import util.utilities.NuanceUtil;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.TagUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerAdapter;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Form state lives in fields that many callbacks share: mProviderId or mProviderRole,
 * mPatientArray, mStrAptDuration, selectedStatus, mEncounterType, mCalenderType and the location.
 * addAppointment reads all of them when Save is pressed, so any new input must also write one of
 * these fields.
 */
public class AddAppointmentFragment extends BaseFragment {

    /**
     * True while a Provider object is held. Provider search callbacks set only mProviderId, and
     * the cross click clears mProvider, so this check and mProviderId can disagree.
     * getSelectedDayDetails needs this to be true before it asks for slots.
     */
    public boolean isValidPro() {
        return mProvider != null;
    }

    /**
     * Argument keys shared with callers. newInstance writes only the provider, appointment and
     * direction keys, and onCreate reads those three back.
     */
    public static final String KEY_NOTIFY_USER = "keyNotifyUser";
    public static final String KEY_FROM_CALENDAR = "fromCalendarKey";
    public static final String KEY_PROVIDER = "providerKey";
    public static final String KEY_APPOINTMENT = "appointmentKey";
    public static final String KEY_DIRECTION = "keyDirection";
    public static final String KEY_NEW_APPOINTMENT = "keyNew";
    public static final String KEY_SCHEDULE = "keySchedule";
    public static final String KEY_SELECTED_TIME = "selectedTimeKey";
    /**
     * Suffix added to a bare minute count for the duration spinner and stripped again when a
     * selection is read. For example "30" is shown as "30 Minutes" and read back as "30".
     */
    private static final String MINUTES = " Minutes";
    /**
     * Status texts compared against spinner selections. CANCELLED drives the permission and
     * cancel-reason checks, and SCHEDULED is the preferred default in setAppointStatus.
     */
    private final String CANCELLED = "Cancelled";
    private final String SCHEDULED = "Scheduled";
    private final String RESCHEDULED = "Rescheduled";
    public static final String WEEKS = "Weeks";
    public static final String WEEKS_KEY = "weeks";
    /**
     * Duration in minutes as text, without the suffix. It is written by the duration spinner, a
     * chosen slot, a visit type's time_slot or a loaded appointment. getSlotTime falls back to 15
     * whenever it is not valid text.
     */
    private String mStrAptDuration = NONE;
    /**
     * Id of the chosen provider. getSelectedDayDetails asks for slots only when it is non-empty,
     * addAppointment sends it as userId, and onCustomBackPress uses it to decide whether to show
     * the discard dialog.
     */
    private String mProviderId = NONE;
    private final String CANCEL_PERMISSION_MSG = "You don't have permission to cancel this appointment.";
    private AutoCompleteTextView mVisitReasonAutoComp;
    private AutoCompleteTextView mPatientsAutoCompleteTv;
    private MaterialSpinner mDurationSpinner, mStatusSpinner, mTypeSpinner;
    private MaterialSpinner mVisitTypeSpinner;
    private MaterialSpinner mRoleSpinner;
    /**
     * appointmentService loads day slots and mAppointmentService sends the add or update request.
     * Each is built in onCreate from the hosting activity.
     */
    private AppointmentService appointmentService;
    private AppointmentService mAppointmentService;
    private RemoteMonitoringService mRpmTrackerService;
    private LinearLayout llPatientParentView, mDayLL;
    private EditText mCommentsET, mNumOfApptEdt, mRepeatFreqEdt;
    /**
     * Pids of the patient rows on screen. addNewPatientRow appends, a row's cross removes, and
     * populateAppointmentDetails replaces the list. The first entry is the pid used for billing
     * calls, and addAppointment joins the whole list with commas into patientId.
     */
    private ArrayList<String> mPatientArray = new ArrayList<>();
    private Button mDateTimeBtn, btnCheckAvailability;
    /**
     * Current status text. It stays empty until setAppointStatus picks a default, and it is
     * written back into the status spinner whenever a status change is refused.
     */
    private String selectedStatus = "";
    private RoundedImageView imgSearchedProvider;
    private EditText mDateEt, mTimeEt;

    private Patient mSearchedPat;
    private TextView tvSearchedProvider, tvProviderSpeciality;
    /**
     * Filled by the cancel-reason dialog opened when Cancelled is picked in the status spinner,
     * then copied into the save model unchanged.
     */
    private String cancelReason = NONE, cancelReasonText = NONE;
    private Switch mRecurringSW;
    private LinearLayout mRecurringLL;
    private RadioButton mNumOfApptRdBtn, mDateApptRdBtn;
    private EditText mApptDateEdt;
    private MaterialSpinner mRepeatUnitSp;
    private final String mSelectedTime = "";
    /**
     * Location taken from a patient's default location or from the appointment through
     * updateLocFromPat. getLocationId tries it only when the Provider object has no location id.
     */
    private LocationData mSelectedLocation;
    private VisitReason mVisitReason;
    /**
     * Comma-joined pids, assigned only inside addAppointment. onCustomBackPress also checks it
     * when deciding whether to ask before leaving.
     */
    private String mPatientIds = NONE;
    private CalenderType mCalenderType;
    /**
     * Slot string that, when valid, is split on a space into date and time to prefill the date
     * button for a new appointment. populateSpinners also uses it as the start time for new
     * appointments.
     */
    private String mSlotTime = NONE;
    /**
     * Entry route passed in the arguments. It selects the TCM, RPM, fax link-and-schedule,
     * provider-note and other branches in setup, in the save request and in navigation after
     * saving.
     */
    private String mDirection = NONE;
    private String mSelectedRepeatUnit = NONE, displayDateTime = NONE;
    private final String TAG = TagUtil.getTag(this);
    /**
     * Bill-to choices. They are built as Self Pay and Insurance inside addBillingView's posted
     * block before the spinner adapter is set.
     */
    private ArrayList<String> mInsTypes = null;
    private String mSelectedInsType = NONE;
    /**
     * Set when invokeInsurance pushes the insurance list screen. When the view is created again on
     * return, onViewCreated copies selectedStatus and the chosen location into
     * mSelectedAppointment so the reloaded form keeps them.
     */
    private boolean appointmentFlag = false;
    private RecyclerView rvInsurance;
    /**
     * Guards the one-time prefill of copay and advance amounts in initBillingView. invokeInsurance
     * and setInsuranceDefaultValue also set it, so a view rebuilt later does not overwrite the
     * amounts with the appointment's stored values.
     */
    private boolean isDefaultVariableSet = false;
    /**
     * Visit type chosen in the spinner or rebuilt from the appointment. addAppointment refuses to
     * save while it is null and sends its slug.
     */
    private EncType mEncounterType;
    private LinearLayout mParentView;
    private Provider mProvider;
    /**
     * Null when the screen opens with no appointment. An appointment whose id is null counts as a
     * new one (see isValidAppointId) but still supplies defaults such as start time, patients and
     * visit type.
     */
    private Appointment mSelectedAppointment;
    private ESuperBillService mEBillService;
    private MaterialSpinner mCopayTypeSp, mInsTypeSp;
    private EditText mCopayAmountET, mAdvanceAmountEt;

    /**
     * Shortcut to the ESuperBillDataModel instance that holds the copay, the advance, the selected
     * insurance list and the copay type. This fragment keeps none of these in its own fields and
     * reads and writes them through this call.
     */
    private ESuperBillDataModel getAddInstance() {
        return ESuperBillDataModel.getInstance();
    }

    /**
     * Packs the three values into the argument Bundle as Serializable and String. Any of them may
     * be null, and onCreate copes with a missing provider or appointment.
     */
    public static AddAppointmentFragment newInstance(Provider provider, Appointment appointment, String strDirection) {
        AddAppointmentFragment fragment = new AddAppointmentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_PROVIDER, provider);
        bundle.putSerializable(KEY_APPOINTMENT, appointment);
        bundle.putString(KEY_DIRECTION, strDirection);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appointmentService = new AppointmentService(getActivity());
        setHasOptionsMenu(true);
        // Arguments are read only when present. Without them, mProvider and mSelectedAppointment
        // stay null and the screen opens as a blank new appointment.
        if (isValidArgs()) {
            mProvider = (Provider) getSerialize(KEY_PROVIDER);
            mSelectedAppointment = (Appointment) getSerialize(KEY_APPOINTMENT);
            mDirection = getArgStr(KEY_DIRECTION);
        }
        // The first patient of the appointment becomes mSelectedPatient, which onStart uses for
        // the Edit Appointment title and header image.
        if (isValidAppointment() && mSelectedAppointment.isValidPatients()) {
            mSelectedPatient = mSelectedAppointment.patients.get(0);
        }
        mAppointmentService = new AppointmentService(getAct());
        mRpmTrackerService = new RemoteMonitoringService(getAct());
        if (getAct() != null && getAct().getWindow() != null)
            getAct().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The stored eFax id is cleared unless this screen was opened from the fax
        // link-and-schedule flow, in which that id is kept.
        if (!FaxUtil.isFromLinkAndSchedule(mDirection)) {
            AppData.getInstance().setEFaxId("");
        }
        // Billing settings are preloaded early only for checked-in or checked-out appointments,
        // the same statuses that later show the billing section.
        if (isValidAppointment() && isValidForBill(mSelectedAppointment.status)) {
            loadBillSetting();
        }
    }

    /**
     * Needs a valid patient pid and otherwise does nothing. When called from onCreate,
     * mPatientArray is still empty, so the pid comes from the appointment's first patient.
     */
    private void loadBillSetting() {
        final String pat_id = getAppointPatPid();
        if (isTextValid(pat_id)) {
            EncounterBillUtil.getInstance()
                    .loadBillingSetting(getAct(), pat_id, false, null, false, null);
        }
    }

    /**
     * Prefers the first patient row on screen, then the appointment's first patient. If neither
     * exists it returns NONE, which callers test with isTextValid before using.
     */
    private String getAppointPatPid() {
        if (ListUtil.isValidList(mPatientArray)) {
            return mPatientArray.get(0);
        } else if (isValidAppointment() && ListUtil.isValidList(mSelectedAppointment.patients))
            return mSelectedAppointment.patients.get(0).pid;
        return NONE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.calendar_create_appointment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mAQuery must be built before initUIControls, because every view lookup in this fragment
        // goes through it.
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        initUIControls();
        // Restores status and location after returning from the insurance list, since those values
        // would otherwise be lost when the view is rebuilt.
        if (appointmentFlag) {
            mSelectedAppointment.status = selectedStatus;
            if (isValidLoc()) {
                mSelectedAppointment.locationId = mSelectedLocation.getId();
                mSelectedAppointment.locationName = mSelectedLocation.locName;
            }
        }

        // From a provider note, a visit reason is rebuilt from the appointment's reason slug and
        // title when none is chosen yet and both texts are valid.
        if (isFromProNote() && isValidAppointment() && mVisitReason == null && isTextValid(mSelectedAppointment.reason) && isTextValid(mSelectedAppointment.reasonTitle)) {
            mVisitReason = new VisitReason();
            mVisitReason.title = mSelectedAppointment.reasonTitle;
            mVisitReason.slug = mSelectedAppointment.reason;
        }
        // Runs before any other step sets a duration, so the spinner adapter exists and the
        // default third entry can be applied when mStrAptDuration is not yet valid.
        populateDurationSpinner();

        if (AppointSettingModel.getInstance().isVisitReasonsValid()) {
            setReasonData();
        }
        if (isValidPro()) {
            setProviderRow(mProvider);
        }
        // Picking a provider stores its id and reloads slots with setDefaultSlot true, so a
        // missing location fails silently instead of showing a toast.
        ProviderSearchLayoutUtil.SearchLayout searchLayoutUtil =
                ProviderSearchLayoutUtil.getInstance().setSearchLayoutData(NONE, mAQuery, true, new ProviderSearchEventCallback() {
                    @Override
                    public void onProviderSearchCallback(ProviderSearchModel data) {
                        mProviderId = data.getProviderId();
                        getSelectedDayDetails(true);
                    }

                    // Clearing the provider drops cached slots, the id and the Provider object. If
                    // a provider role is chosen, generic time slots are rebuilt from the current
                    // duration.
                    @Override
                    public void onCrossClick() {
                        super.onCrossClick();
                        SlotDetailModel.getInstance().onClearData();
                        mProviderId = NONE;
                        mProvider = null;
                        if (mProviderRole != null) {
                            DateTimeUtil.populateTimeSlot(getSlotTime());
                        }
                    }
                });
        searchLayoutUtil.setSearchLayout().setSelectedProvider(mProvider);
        searchLayoutUtil.getAutoComplete().setHint("Search Provider");
        // Initial slot load for a provider passed in through the arguments. It does nothing when
        // mProviderId is still empty apart from setting the empty-view text.
        getSelectedDayDetails(true);

        // The billing section starts hidden and is shown only by addBillingView when a patient pid
        // exists.
        goneView(mAQuery, R.id.billingLayout);
        // An appointment with an id is an edit: billing views, patient rows and fields are filled,
        // the patient search is disabled and the button reads Update.
        if (isValidAppointId()) {
            initBillingView();
            addBillingView(mSelectedAppointment.status);
            populateAppointmentDetails(mSelectedAppointment);
            mPatientsAutoCompleteTv.setEnabled(false);
            setTVText(R.id.btnSave, "Update", mAQuery);
        } else {
            setTVText(R.id.btnSave, "Save", mAQuery);
            mParentView.setVisibility(View.VISIBLE);
            if (isTextValid(mSlotTime)) {
                // A slot string such as "<date> <time>" becomes the formatted date followed by the
                // time. If the date part formats to empty, only the time is shown.
                String[] date = mSlotTime.split(" ");
                if (date.length > 0) {
                    displayDateTime = DateTimeUtil.getDisplayDateF(date[0]);
                }
                if (date.length > 1) {
                    if (displayDateTime.isEmpty())
                        displayDateTime = date[1];
                    else
                        displayDateTime = displayDateTime + " " + date[1];
                }
                mDateTimeBtn.setText(displayDateTime);
            }
            // From a provider note, the visit type and location are applied 300 ms later, after
            // the spinners have been set up.
            if (isFromProNote() && isValidAppointment()) {
                mUiHandler.postDelayed((Runnable) () -> {
                    setVisitType(mSelectedAppointment);
                    populateLocData(mSelectedAppointment);
                }, 300);
            }
        }

        // Handles adding a new visit reason from the reason field. A reason that already exists
        // only shows a toast and is not added again. A new one is appended to the cached settings
        // list, and that list is created first if settings exist but have no reasons. Either way
        // the returned reason becomes the selection.
        EncounterUtil.getInstance().addReasonLayout(mAQuery, R.id.reason_auto_complete,
                getAct(), new OnReasonAddedListener() {
                    @Override
                    public void onAddSuccess() {
                        if (!AddReasonDataModel.getInstance().response.data.isAdded) {
                            if (AppointSettingModel.getInstance().isVisitReasonsValid()) {
                                AppointSettingModel.getInstance().response.data.visitReasons.add(AddReasonDataModel.getInstance().response.data);
                            } else if (AppointSettingModel.getInstance().isDataValid()) {
                                AppointSettingModel.getInstance().response.data.visitReasons = new ArrayList<>();
                                AppointSettingModel.getInstance().response.data.visitReasons.add(AddReasonDataModel.getInstance().response.data);
                            }
                        } else {
                            showToast("This reason already exists");
                        }
                        mVisitReason = AddReasonDataModel.getInstance().response.data;
                        setReasonData();
                    }

                    @Override
                    public void onAddError() {
                        showToast(AddReasonDataModel.getInstance().response.message);
                    }
                });

        // Fills the form from the last loaded appointment detail when a voice command supplied
        // form data.
        populateVoiceCommandAppointment();

        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(v -> {
            // A female patient whose remindLater is "1" first gets the pregnancy-case prompt. The
            // reason text and case id are stored in static fields for the OB booking screen. Every
            // other case saves directly.
            if (mSearchedPat != null && isTextValid(mSearchedPat.remindLater)
                    && TextUtils.isTextEquals(mSearchedPat.gender, "Female") && isEqualStr(mSearchedPat.remindLater, "1")) {
                OBGynaeUtil.APPT_REASON = TextUtils.getFieldText(mVisitReasonAutoComp);
                CaseDataModel.getInstance().caseId = mSearchedPat.caseID;
                showSchPrompt(mSearchedPat);
            } else {
                addAppointment();
            }
        });

        // Hides the keyboard before leaving. onCustomBackPress may still stop the exit with a
        // discard dialog.
        mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(v -> {
            Util.hideKeyboardOfEditText(mCommentsET, getAct());
            onCustomBackPress();
        });

    }

    /**
     * Builds the billing state only for checked-in or checked-out statuses. The status spinner
     * calls it again on every such choice, so the service and both requests are created again each
     * time.
     */
    private void addBillingView(String strStatus) {
        if (!isValidAppointment())
            return;
        if (isValidForBill(strStatus)) {
            // The copay and advance objects are created when missing, so the copay and advance
            // dialogs always receive a non-null model.
            mEBillService = new ESuperBillService(getAct());
            if (getAddInstance().copay == null)
                getAddInstance().copay = new Copay();
            if (getAddInstance().advance == null)
                getAddInstance().advance = new Copay();
            if (isValidAppointment()) {
                if (mSelectedAppointment.copay != null)
                    getAddInstance().copay = mSelectedAppointment.copay;
                // The default advance comes from the appointment's advances list, and its method
                // and card type are turned from ids into display titles through the bill settings.
                if (ListUtil.isValidList(mSelectedAppointment.advances)) {
                    getAddInstance().advance = mSelectedAppointment.getDefaultAdvance();
                    getAddInstance().advance.method = ESuperBillSettingModel.getInstance().getTitleByID(getAddInstance().advance.payment_type_id);
                    getAddInstance().advance.cardType = ESuperBillSettingModel.getInstance().getCardByID(getAddInstance().advance.card_type_id);

                }
                // Posted so it runs on the next UI loop: charged insurances are restored with
                // their copay type, the bill-to spinner is built, and a positive advance locks the
                // advance field.
                mUiHandler.post(() -> {
                    if (ListUtil.isValidArrayList(mSelectedAppointment.chargeInsurances)) {
                        getAddInstance().addAllInsurance(mSelectedAppointment.chargeInsurances);
                        setCopayTypeValue();
                        setInsuranceRvAdapter(getAddInstance().selectedInsuranceList);
                    }
                    mInsTypes = new ArrayList<>();
                    mInsTypes.add("Self Pay");
                    mInsTypes.add("Insurance");
                    setSpInsTypeAdapter();

                    if (isValidAppointment() && TextUtils.isValidEtString(mAdvanceAmountEt)
                            && TextUtils.getDoubleValFromFieldText(mAdvanceAmountEt) > 0) {
                        mAdvanceAmountEt.setEnabled(false);
                    }

                });
            }

            loadPatientInsurance();
            getCopayTypeList();

            // The billing layout is shown only when a patient pid exists, because insurance and
            // copay requests need it.
            if (isTextValid(getAppointPatPid()))
                showView(mAQuery, R.id.billingLayout);
        }
    }

    /**
     * Only the checked-in constant and the literal "Checked out" enable billing. Every other
     * status leaves the billing section hidden.
     */
    private boolean isValidForBill(String strStatus) {
        return isEqualStr(strStatus, AppointmentUtil.CHECKED_IN) || isEqualStr(strStatus, "Checked out");
    }

    private String getAmount(String amount) {
        return TextUtils.getValidText(amount);
    }

    /**
     * Copay and advance fields both take decimal input of up to 11 characters. Typing in the copay
     * field relabels the copay type spinner, which isCopyTRequired keeps optional.
     */
    private void initBillingView() {
        mCopayAmountET = Util.getDecimalNumberFloatingInput(mAQuery, "Copay", R.id.et_copay, 11, false);
        Util.getDecimalFilter(mCopayAmountET, 11);
        InputTextWatcher afterTextChangedListener = new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                SpinnerUtil
                        .updateRequiredToOptional(getAct(), "Copay Type", R.id.sp_copay_type, isCopyTRequired());
            }
        };
        mCopayAmountET.addTextChangedListener(afterTextChangedListener);
        mAdvanceAmountEt = Util.getDecimalNumberFloatingInput(mAQuery, "Advance", R.id.et_advances, 11, false);
        Util.getDecimalFilter(mAdvanceAmountEt, 11);
        TextView tvSelectCopay = getTV(mAQuery, R.id.handle_copay);
        TextView tvSelectAdvance = getTV(mAQuery, R.id.handle_advances);
        tvSelectCopay.setOnClickListener(v -> {
            saveDataIntoModel();
            showAdvancedAndCopayDialog("copay", getAddInstance().copay);
        });

        // An advance that already holds a positive amount is locked, so it can only be changed
        // through the advance dialog.
        if (TextUtils.isValidEtString(mAdvanceAmountEt) && TextUtils.getDoubleValFromFieldText(mAdvanceAmountEt) > 0) {
            mAdvanceAmountEt.setEnabled(false);
        }
        tvSelectAdvance.setOnClickListener(tvSelectAdvanceListener);

        mInsTypeSp = getSpinnerOckMed(0, "Insurance", "Insurance", R.id.sp_ins_type, false);
        rvInsurance = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_insurance);
        setInsuranceRvAdapter(getAddInstance().selectedInsuranceList);

        mCopayTypeSp = getSpinnerOckMed(0, "Copay Type", "Copay Type", R.id.sp_copay_type, isCopyTRequired());
        setCopayTypeSp();
        // One-time prefill from the appointment. If copayAmount is empty but the appointment has a
        // copay object, that object's amount is used; for example an empty copayAmount and a copay
        // amount of "20" show 20.
        if (isValidAppointment() && !isDefaultVariableSet) {
            isDefaultVariableSet = true;
            String strCopay = getAmount(mSelectedAppointment.copayAmount);
            String strAdvance = getAmount(mSelectedAppointment.advanceAmount);
            if (!isTextValid(strCopay) && mSelectedAppointment.isValidCopay()) {
                strCopay = mSelectedAppointment.copay.getAmount();
            }
            mCopayAmountET.setText(strCopay);
            mAdvanceAmountEt.setText(strAdvance);
        }
    }

    private String getAdvanceEtText() {
        return TextUtils.getFieldText(mAdvanceAmountEt);
    }

    private String getCopayEtText() {
        return TextUtils.getFieldText(mCopayAmountET);
    }

    /**
     * Saves the typed amounts into the model first, so the advance dialog opens with what the user
     * entered.
     */
    private final View.OnClickListener tvSelectAdvanceListener = view -> {
        saveDataIntoModel();
        showAdvancedAndCopayDialog("advance", getAddInstance().advance);
    };

    /**
     * Copies the typed amounts into the model before a dialog opens. The copay amount is written
     * only when an appointment is loaded, and then only if the appointment's copay has no amount,
     * the model copay has no amount, or the appointment has no copay. When both already carry
     * amounts, the model keeps its own. A non-empty advance field always overwrites the advance
     * amount.
     */
    private void saveDataIntoModel() {
        String strCopay = getCopayEtText();
        if (!strCopay.isEmpty()) {
            if (getAddInstance().copay == null) {
                getAddInstance().copay = new Copay();
                getAddInstance().copay.type = "copay";
            }
            if (isValidAppointment()) {
                if (mSelectedAppointment.copay != null && !isTextValid(mSelectedAppointment.copay.getAmount())) {
                    getAddInstance().copay.setAmount(strCopay);
                } else {
                    if (!isTextValid(getAddInstance().copay.getAmount()) || mSelectedAppointment.copay == null) {
                        getAddInstance().copay.setAmount(strCopay);
                    }
                }
            }
        }
        String strAdvance = getAdvanceEtText();
        if (!strAdvance.isEmpty()) {
            if (getAddInstance().advance == null) {
                getAddInstance().advance = new Copay();
                getAddInstance().advance.type = "advance";
            }
            getAddInstance().advance.setAmount(strAdvance);
        }
    }

    /**
     * mIsShownDialog blocks a second dialog from a double tap and is cleared 400 ms later whether
     * or not a dialog opened. For an advance, a method that is empty or still a positive number is
     * replaced by its title from the settings, and a missing card type is looked up by id.
     */
    private void showAdvancedAndCopayDialog(String type, Copay model) {
        if (!mIsShownDialog) {
            mIsShownDialog = true;
            if (isEqualStr(type, "advance")) {
                if (!isTextValid(model.method) || TextUtils.isPositiveInt(model.method))
                    model.method = ESuperBillSettingModel.getInstance().getTitleByID(model.payment_type_id);
                if (!isTextValid(model.cardType))
                    model.cardType = ESuperBillSettingModel.getInstance().getCardByID(model.card_type_id);
            }

            CopayDialogFragment fragment = CopayDialogFragment.newInstance(type, model);
            fragment.setCallerFragment(this);
            fragment.show(getChildFragmentManager(), CopayDialogFragment.class.getName());
            // When the dialog finishes, the matching input field is refreshed from the model.
            fragment.setDoneListener(() -> updateCopayViews(type));
        }
        try {
            new Handler().postDelayed(() -> mIsShownDialog = false, 400);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A "copay" type updates the copay field and relabels its spinner. Any other type updates the
     * advance field, which is unlocked again when its amount reads as zero.
     */
    private void updateCopayViews(String copay) {
        if (mCopayAmountET != null && getAddInstance().copay != null && TextUtils.areTwoStrEqIgnore(copay, "copay")) {
            mCopayAmountET.setText(TextUtils.getFormatText(getAddInstance().copay.copayAmount));
            SpinnerUtil.updateRequiredToOptional(getAct(), "Copay Type", R.id.sp_copay_type, isCopyTRequired());
        } else if (mAdvanceAmountEt != null && getAddInstance().advance != null) {
            mAdvanceAmountEt.setText(TextUtils.getFormatText(getAddInstance().advance.copayAmount));
            if (TextUtils.getDoubleValFromFieldText(mAdvanceAmountEt) == 0)
                mAdvanceAmountEt.setEnabled(true);
        }
    }

    /**
     * Always false, so the copay type spinner is created and relabelled as optional.
     */
    private boolean isCopyTRequired() {
        return false;
    }

    private void setCopayTypeSp() {
        if (mCopayTypeSp != null && getAddInstance().selectCopayType != null)
            SpinnerUtil.setSpinnerDefaultData(mCopayTypeSp, getAddInstance().selectCopayType.toString());
    }

    /**
     * Builds the copay type spinner only when the copay type list is valid. Picking an item stores
     * that CopayType in the bill model, and the current selection is shown again afterwards.
     */
    private void setSpCopayTypeAdapter() {
        if (CopayTypeModel.getInstance().isValidCopayList()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mCopayTypeSp, SpinnerUtil.getSpinnerData(CopayTypeModel.getInstance().response.copayTypeList),
                    spinnerItem -> getAddInstance().selectCopayType = (CopayTypeModel.CopayType) spinnerItem.dataItem);
            setCopayTypeSp();
        }
    }

    /**
     * The default is computed from the selected insurances before the adapter is set. Picking
     * Insurance opens the insurance picker, and any pick refreshes the list visibility.
     */
    private void setSpInsTypeAdapter() {
        SpinnerUtil.setSpinnerDefaultData(mInsTypeSp, getSelectedBillTo());
        SpinnerUtil.setSpinnerAdapter(getAct(), mInsTypeSp, SpinnerUtil.getSpinnerDataForString(mInsTypes), spinnerItem -> {
            mSelectedInsType = (String) spinnerItem.dataItem;
            updateInsRvVisibility();
            if (TextUtils.areTwoStrEqIgnore(mSelectedInsType, "Insurance")) {
                invokeInsurance();
            }
        });
        updateInsRvVisibility();
    }

    /**
     * Opens only when patient insurances are loaded and the activity is valid. On done, the
     * selection replaces the list, the copay field takes the first insurance's copayAmount and the
     * copay type is re-derived. appointmentFlag makes the rebuilt view restore status and
     * location.
     */
    private void invokeInsurance() {
        if (PatientInsuranceModel.getInstance().isValidData() && isValidAct()) {
            isDefaultVariableSet = true;
            InsuranceListFragment fragment = InsuranceListFragment.newInstance(getTransformInsData(), getAddInstance().selectedInsuranceList);
            fragment.setDiagnosisDoneListener(insuranceList -> {
                getAddInstance().selectedInsuranceList.clear();
                getAddInstance().addAllInsurance(insuranceList);
                setInsuranceRvAdapter(getAddInstance().selectedInsuranceList);
                updateInsRvVisibility();
                mCopayAmountET.setText(getAddInstance().selectedInsuranceList.get(0).copayAmount);
                setCopayTypeValue();
            });
            appointmentFlag = true;
            pushScreen(fragment);
        }
    }

    /**
     * When every selected insurance has type "PA", the bill-to is Self Pay; any other type makes
     * it Insurance. For example [PA, PA] gives Self Pay and [PA, primary] gives Insurance. An
     * empty list keeps the current choice.
     */
    private String getSelectedBillTo() {
        boolean isValid;
        if (ListUtil.isValidList(getAddInstance().selectedInsuranceList)) {
            isValid = true;
            for (InsuranceMeta insuranceMeta : getAddInstance().selectedInsuranceList) {
                if (!TextUtils.areTwoStrEqIgnore(insuranceMeta.type, "PA")) {
                    isValid = false;
                    break;
                }
            }
            if (isValid) {
                mSelectedInsType = "Self Pay";
                return mSelectedInsType;
            } else
                mSelectedInsType = "Insurance";
        }
        return mSelectedInsType;
    }

    /**
     * Any choice other than Insurance replaces the list with one self-pay placeholder whose id and
     * planId are "-1". getInsuranceData filters that placeholder out of the visible list. Nothing
     * happens while no bill-to choice is set.
     */
    private void updateInsRvVisibility() {
        if (isTextValid(mSelectedInsType)) {
            boolean flag = TextUtils.areTwoStrEqIgnore(mSelectedInsType, "Insurance");
            if (!flag) {
                getAddInstance().selectedInsuranceList.clear();
                InsuranceMeta insuranceMeta = new InsuranceMeta();
                insuranceMeta.id = "-1";
                insuranceMeta.type = "PA";
                insuranceMeta.planId = "-1";
                insuranceMeta.planName = "Self Pay";
                insuranceMeta.insuranceType = "Patient";
                getAddInstance().addInsurance(insuranceMeta);
            }
            ((AQuery) mAQuery.id(R.id.rv_insurance)).visibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    private void callGetFS() {
        String id = getAddInstance().getDentalCptId();
        if (isTextValid(id))
            ESuperBillUtil.getInstance().callGetFS(getAct(), id, null, true, null);
    }

    /**
     * The cached copay types are applied and the spinner is reset at once. 450 ms later the
     * appointment's copay type is matched by optionId, with the last match winning, and shown.
     */
    private void setCopaySpinner() {
        setSpCopayTypeAdapter();
        SpinnerUtil.setSpinnerDefaultData(mCopayTypeSp, NONE);
        mUiHandler.postDelayed((Runnable) () -> {
            if (isValidAppointment() && mSelectedAppointment.isValidCopay() && ListUtil.isValidList(CopayTypeModel.getInstance().response.copayTypeList)) {
                for (CopayTypeModel.CopayType copayType : CopayTypeModel.getInstance().response.copayTypeList) {
                    if (copayType != null && TextUtils.areTwoStrEqIgnore(copayType.optionId, mSelectedAppointment.copay.copayType)) {
                        getAddInstance().selectCopayType = copayType;
                    }
                }
            }
            setCopayTypeSp();
        }, 450);
    }

    /**
     * Flattens the insurance groups into one list, skipping the group titled "SelfPay" and empty
     * groups. Each returned InsuranceMeta has typeOrdinal set to its group title, so the source
     * objects are changed too.
     */
    private ArrayList<InsuranceMeta> getInsuranceMetaList(ArrayList<PatientInsuranceModel.Data> data) {
        final ArrayList<InsuranceMeta> insuranceMetaArrayList = new ArrayList<>();
        for (PatientInsuranceModel.Data item : data) {
            if (item != null) {
                if (!TextUtils.areTwoStrEqIgnore(item.title, "SelfPay") && ListUtil.isValidList(item.insurances)) {
                    for (InsuranceMeta meta : item.insurances) {
                        meta.typeOrdinal = item.title;
                        insuranceMetaArrayList.add(meta);
                    }
                }
            }
        }
        return insuranceMetaArrayList;
    }

    /**
     * Returns an empty list when patient insurance data is not valid, so callers can loop over it
     * without a check.
     */
    private ArrayList<InsuranceMeta> getTransformInsData() {
        final ArrayList<InsuranceMeta> insuranceMeta = new ArrayList<>();
        if (PatientInsuranceModel.getInstance().isValidData()) {
            insuranceMeta.addAll(getInsuranceMetaList(PatientInsuranceModel.getInstance().response.data));
        }
        return insuranceMeta;
    }

    /**
     * Loads the patient's insurances, and setInsuranceClick runs when the load completes.
     */
    private void loadPatientInsurance() {
        final String pat_id = getAppointPatPid();
        ESuperBillUtil.getInstance().loadPatientInsurances(getAct(), pat_id, this::setInsuranceClick);
    }

    /**
     * Syncs the insurance model with the current selection, redraws the list and only then enables
     * the add-insurance icon.
     */
    private void setInsuranceClick() {
        PatientInsuranceModel.getInstance().updateInsuranceData(getAddInstance().selectedInsuranceList);
        setInsuranceRvAdapter(getAddInstance().selectedInsuranceList);
        ((AQuery) mAQuery.id(R.id.img_add_insurance)).clicked(v -> invokeInsurance());
    }

    /**
     * rvInsurance is assigned only in initBillingView, so this must run after it. The adapter
     * shows a filtered copy of the list. When a cross click leaves no selected insurance, the form
     * falls back to Self Pay, clears the copay type and both amounts, and hides the list;
     * otherwise the list is redrawn.
     */
    private void setInsuranceRvAdapter(ArrayList<InsuranceMeta> mSelectedInsuranceList) {
        if (Util.isValidList(mSelectedInsuranceList)) {
            InsuranceRVAdapter adapter =
                    new InsuranceRVAdapter(getAct(), getInsuranceData(mSelectedInsuranceList));
            rvInsurance.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), rvInsurance);
            adapter.setCrossClickedListener(insuranceMeta -> {
                if (!isValidInsurance()) {
                    setInsuranceSpValue();
                    setSelfPaySp();
                    goneView(mAQuery, R.id.rv_insurance);
                } else {
                    setInsuranceRvAdapter(getAddInstance().selectedInsuranceList);
                }
            });
            ((AQuery) mAQuery.id(R.id.rv_insurance)).visibility(View.VISIBLE);
            Util.setListViewEmptyViewText(mAQuery, NONE);
        } else {
            Util.setListViewEmptyViewText(mAQuery, "Record doesn't exist.");
        }
    }

    /**
     * Clears the chosen copay type together with the spinner and both amount fields.
     */
    private void setSelfPaySp() {
        getAddInstance().selectCopayType = null;
        reSetCopayTypeSp();
    }

    private void reSetCopayTypeSp() {
        SpinnerUtil.setSpinnerDefaultData(mCopayTypeSp, NONE);
        mCopayAmountET.setText(NONE);
        mAdvanceAmountEt.setText(NONE);
    }

    private void setInsuranceSpValue() {
        mSelectedInsType = "Self Pay";
        SpinnerUtil.setSpinnerDefaultData(mInsTypeSp, "Self Pay");
    }

    /**
     * Skips placeholders whose planId is "-1" and fills missing plan names from the patient
     * insurance model. planId must not be null, because equals is called on it.
     */
    private ArrayList<InsuranceMeta> getInsuranceData(ArrayList<InsuranceMeta> mSelectedInsuranceList) {
        ArrayList<InsuranceMeta> arrayList = new ArrayList<>();
        for (InsuranceMeta item : mSelectedInsuranceList) {
            if (!item.planId.equals("-1")) {
                if (!isTextValid(item.planName))
                    item.planName = PatientInsuranceModel.getInstance().getPlaneName(item.planId);
                arrayList.add(item);
            }
        }
        return arrayList;
    }

    /**
     * Shows whatever copay types are already cached, then requests a fresh list. The callback is
     * named by the string "getCopayTypesCallback", which matches the public method below.
     */
    private void getCopayTypeList() {
        setCopaySpinner();
        mEBillService.getCopayTypes(new CallBack(this, "getCopayTypesCallback"),
                false);
    }

    /**
     * Stores the response. Only a valid code rebuilds the copay spinner and applies the insurance
     * defaults.
     */
    public void getCopayTypesCallback(Object caller, Object model) {
        CopayTypeModel.getInstance().setList((CopayTypeModel) model);
        if (ServiceUtil.isValidCode(CopayTypeModel.getInstance().response.code)) {
            setCopaySpinner();
            setInsuranceDefaultValue();
        }
    }

    /**
     * The currently selected patient must be set in AppData. A patient flagged as self pay gets
     * Self Pay. Otherwise, for an appointment, each default insurance is added and writes its
     * copay into the field, so the last default wins. 300 ms later the list is shown with the
     * first insurance's copay.
     */
    private void setInsuranceDefaultValue() {
        if (TextUtils.isValueOne(AppData.getInstance().getSelectedPatient().selfPay)) {
            mSelectedInsType = "Self Pay";
            SpinnerUtil.setSpinnerDefaultData(mInsTypeSp, "Self Pay");
        } else {
            if (isValidAppointment()) {
                isDefaultVariableSet = true;
                final ArrayList<InsuranceMeta> insuranceMetaArrayList = getTransformInsData();
                for (InsuranceMeta meta : insuranceMetaArrayList) {
                    if (meta != null && isTextValid(meta.isDefault) && TextUtils.getBoolFromStr(meta.isDefault)) {
                        getAddInstance().selectedInsuranceList.add(meta);
                        getAddInstance().addInsurance(meta);
                        mCopayAmountET.setText(meta.copayAmount);
                    }
                }
            }
            if (isValidInsurance()) {
                mUiHandler.postDelayed((Runnable) () -> {
                    setInsuranceRvAdapter(getAddInstance().selectedInsuranceList);
                    mCopayAmountET.setText(getAddInstance().selectedInsuranceList.get(0).copayAmount);
                    setCopayTypeValue();
                }, 300);
            }
        }
    }

    private boolean isValidInsurance() {
        return ListUtil.isValidArrayList(getAddInstance().selectedInsuranceList);
    }

    /**
     * Reads index 0 of the selected insurances, so that list must hold at least one entry. The
     * spinner changes only when a default copay type matches that insurance's copay.
     */
    private void setCopayTypeValue() {
        CopayTypeModel.CopayType defaultCopayType = CopayTypeModel.getInstance().getDefaultValue(getAddInstance().selectedInsuranceList.get(0).copay);
        if (defaultCopayType != null) {
            getAddInstance().selectCopayType = defaultCopayType;
            SpinnerUtil.setSpinnerDefaultData(mCopayTypeSp, defaultCopayType.toString());
        }
    }

    /**
     * Sorts the cached visit reasons by title, ignoring case, in place, and then loads them into
     * the reason field. For TCM the preset reason replaces the current one. Picking an item stores
     * it as mVisitReason.
     */
    private void setReasonData() {
        String reason = mVisitReason != null ? mVisitReason.toString() : "";
        AppointSettingModel.getInstance().response.data.visitReasons.sort((o1, o2) -> o1.title.compareToIgnoreCase(o2.title));
        reason = getReasonFromTCM(reason);
        AutoCompleteUtil.setWithLocalData(getAct(), mVisitReasonAutoComp, AppointSettingModel.getInstance().response.data.visitReasons, reason,
                selected -> mVisitReason = (VisitReason) selected);
    }

    /**
     * From TCM, a complexity of "high" (ignoring case) picks the high-complexity reason and any
     * other value picks the moderate one. If no reason matches by name, mVisitReason becomes null
     * and the input text is returned unchanged.
     */
    private String getReasonFromTCM(String reason) {
        String visitReason = reason;
        if (TCMUtil.isFromTCM(mDirection)) {
            mVisitReason = TCMSettingsModel.getInstance().getVisitReasonSlugFromName
                    (TCMUtil.complexity.equalsIgnoreCase("high") ? "TCM High Complexity" : "TCM Moderate Complexity");
            if (mVisitReason != null)
                visitReason = mVisitReason.title;
        }
        return visitReason;
    }

    /**
     * Asks before leaving when a provider id, patient ids or a reason title is present. A null
     * mProviderId leaves at once.
     */
    @Override
    public void onCustomBackPress() {
        String title = getAppointmentTitle();
        if (mProviderId != null && (!mProviderId.isEmpty() || !mPatientIds.isEmpty() || !title.isEmpty())) {
            discardDialog(this::customBack);
        } else {
            customBack();
        }
    }

    /**
     * Calls the base back handling directly, skipping the discard check above; it is used as the
     * dialog's confirm action.
     */
    private void customBack() {
        super.onCustomBackPress();
    }

    /**
     * Trimmed title of the chosen visit reason, or an empty string when none is chosen.
     */
    private String getAppointmentTitle() {
        return (mVisitReason != null ? mVisitReason.title : "").trim();
    }

    /**
     * Closes speech input, hides both search progress views and drops the reason listener before
     * the views are released.
     */
    @Override
    public void onDestroyView() {
        NuanceUtil.getInstance().close();
        AutoCompleteUtil.hideAutoCompleteProgressView(mAQuery, R.id.mtvProviders);
        AutoCompleteUtil.hideAutoCompleteProgressView(mAQuery, R.id.mtv_Patient);
        EncounterUtil.getInstance().clearReasonListener();
        super.onDestroyView();
    }

    /**
     * Creates and wires all form controls. It ends by loading the status and type options and by
     * applying defaults, which other steps depend on.
     */
    private void initUIControls() {
        mParentView = (LinearLayout) getView(mAQuery, R.id.rlAddAppointmentParentView);
        mVisitReasonAutoComp = AutoCompleteUtil.getFloatingAutoCompleteTvOckMed(mAQuery, R.id.reason_auto_complete, R.drawable.visit_type_ockmed, "Visit Reason", "select visit reason", false);

        // From TCM the visit reason is preset by complexity and cannot be edited.
        if (TCMUtil.isFromTCM(mDirection)) {
            mVisitReasonAutoComp.setEnabled(false);
        }
        if (isValidAct()) {
            mDurationSpinner = getSpinnerOckMed(R.drawable.duration_ockmed, "Duration", "Duration", R.id.spApptDuration, true);
            mStatusSpinner = getSpinnerOckMed(R.drawable.status_ockmed, "Status", "Status", R.id.spStatus, true);
            mTypeSpinner = getSpinnerOckMed(R.drawable.appointment_type_ockmed, "Appointment type", "Appointment type", R.id.spType, true);
            mVisitTypeSpinner = getSpinnerOckMed(R.drawable.visit_type_ockmed, "Visit Type", "Visit Type", R.id.spCategory, true);
        }

        mDateTimeBtn = getBtn(mAQuery, R.id.btnDatePicker);
        mDateEt = getDisabledInputLabeledEtOckMed(R.drawable.date_ockmed, "select Date", "Date", R.id.et_date, true);
        // After a date is picked, slots reload with setDefaultSlot false, so a missing location
        // now shows a toast.
        mDateEt.setOnClickListener(view -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mDateEt, false, false);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> getSelectedDayDetails(false));
        });
        mTimeEt = getDisabledInputLabeledEtOckMed(R.drawable.clock_ockmed, "select Time", "Time", R.id.et_time, true);
        mCommentsET = Util.getInputFieldWithLabel(mAQuery, R.drawable.comment_ockmed, "Type your comments here...", "Comments", R.id.edtComments, false);
        Util.setInputTextLength(mCommentsET, Constants.COMMENTS_LENGTH);
        mPatientsAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTvOckMed(mAQuery, R.id.mtv_Patient, "Search a patient", true);
        btnCheckAvailability = getBtn(mAQuery, R.id.btnCheckAvailability);
        imgSearchedProvider = (RoundedImageView) getView(mAQuery, R.id.imgSearchedProvider);
        tvSearchedProvider = getTV(mAQuery, R.id.tvSearchedProviderName);
        tvProviderSpeciality = getTV(mAQuery, R.id.tvSearchedProviderRole);

        mRoleSpinner = getSpinnerOckMed(R.drawable.status_ockmed, "Role", "Role", R.id.spRole, false);

        // The date comes from the appointment's start time when it is valid; otherwise today's
        // date is used.
        if (isValidAppointment()) {
            if (isTextValid(mSelectedAppointment.startTime)) {
                populateDateTime(mSelectedAppointment.startTime);
            } else {
                mDateEt.setText(DateTimeUtil.getCurrentDate(true));
            }
        } else {
            mDateEt.setText(DateTimeUtil.getCurrentDate(true));
        }

        // The slot dialog opens only after a slot response has been stored; before that only a
        // toast is shown.
        mTimeEt.setOnClickListener(v -> {
            if (SlotDetailModel.getInstance().isValidData()) {
                Util.setListViewEmptyViewText(mAQuery, "");
                showAddSlotDialog();
            } else {
                showToast(getStr(R.string.slot_not_found));
            }
        });

        llPatientParentView = (LinearLayout) getView(mAQuery, R.id.llMainPatientPanel);
        setPatientSearchLayout();
        mRecurringSW = getSwitch(mAQuery, R.id.sw_recurring);
        mRecurringLL = getLinearLayout(R.id.ll_recurring, mAQuery);
        mNumOfApptRdBtn = (RadioButton) getView(mAQuery, R.id.rdBtn_num_of_appt);
        mDateApptRdBtn = (RadioButton) getView(mAQuery, R.id.rdBtn_appt_date);
        mRepeatFreqEdt = Util.getNumberFloatingInput(mAQuery, "Repeat Every", R.id.edt_repeat_freq, 3, false);
        mDayLL = getLinearLayout(R.id.ll_days, mAQuery);
        // Week days from a recurring appointment preselect the day chips; otherwise no day is
        // selected.
        String values = isValidAppointment() && TextUtils.isValidValues(mSelectedAppointment.weekDays) ?
                mSelectedAppointment.weekDays : "";

        AppointmentUtil.populateDaysInFlowLayout(getAct(), mDayLL, values);
        mNumOfApptEdt = Util.getNumberFloatingInput(mAQuery, "Number Of Appointments", R.id.edt_num_of_appt, 3, false);
        mApptDateEdt = Util.getDisableFloatingInput(mAQuery, "End Date", R.id.edt_appt_date, false, null, false);
        mRepeatUnitSp = getSpinner("Select Unit", R.id.sp_repeat_unit, false, null);
        // The recurrence section follows the switch and is shown only while the switch is checked.
        mRecurringSW.setOnClickListener(view -> {
            int visibility = mRecurringSW.isChecked() ? View.VISIBLE : View.GONE;
            mRecurringLL.setVisibility(visibility);
        });
        // Recurrence starts in number-of-appointments mode; populateDefaultData may switch it to
        // end-date mode.
        mNumOfApptRdBtn.setChecked(true);
        toggleRepeatUntilView(false);
        mNumOfApptRdBtn.setOnClickListener(view -> toggleRepeatUntilView(false));
        mDateApptRdBtn.setOnClickListener(view -> toggleRepeatUntilView(true));
        // Missing appointment settings are fetched, and populateSpinners runs in that callback;
        // otherwise it runs now with the cached settings.
        if (!AppointSettingModel.getInstance().isValidData()) {
            getAppointmentOptions();
        } else {
            populateSpinners();
        }
        populateRepeatUnitSp();
        populateDefaultData();
        // A new appointment with no preloaded patient focuses the patient search after 300 ms.
        if (!isValidAppointId() && !ListUtil.isValidList(mPatientArray)) {
            mUiHandler.postDelayed((Runnable) () -> mPatientsAutoCompleteTv.requestFocus(), 300);
        }
    }

    /**
     * The value is split on SPACE after normalising the format. "<date> <time>" fills both fields
     * with the time shown as AM/PM, and a date alone fills only the date field.
     */
    private void populateDateTime(String startTime) {
        String[] dateTime = DateTimeUtil.getValidDateFormat(startTime).split(SPACE);
        if (dateTime.length > 0) {
            if (dateTime.length > 1) {
                mDateEt.setText(dateTime[0]);
                mTimeEt.setText(DateTimeUtil.convertTimeAMPM(dateTime[1]));
            } else {
                mDateEt.setText(dateTime[0]);
            }
        }
    }

    private boolean isValidAppointment() {
        return mSelectedAppointment != null;
    }

    private MaterialSpinner getSpinner(String hintValue, int id) {
        return SpinnerUtil.getCustomSpinner(getAct(), hintValue, id, true, null);
    }

    /**
     * Builds the spinner with no initial data list.
     */
    @Override
    public MaterialSpinner getSpinnerOckMed(int icon, String hintValue, String label, int id, boolean required) {
        return SpinnerUtil.getCustomSpinnerOckMed(getAct(), icon, hintValue, label, id, required, null);
    }

    /**
     * The two repeat-until modes exclude each other. Choosing one clears the other's field, and
     * the end-date picker is attached only in date mode.
     */
    private void toggleRepeatUntilView(boolean isSelectedDateRdBtn) {
        if (isSelectedDateRdBtn) {
            mDateApptRdBtn.setChecked(true);
            mNumOfApptRdBtn.setChecked(false);
            mApptDateEdt.setOnClickListener(dateFieldClickListener);
            mNumOfApptEdt.setEnabled(false);
            mNumOfApptEdt.setText("");
        } else {
            mNumOfApptRdBtn.setChecked(true);
            mDateApptRdBtn.setChecked(false);
            mApptDateEdt.setOnClickListener(null);
            mNumOfApptEdt.setEnabled(true);
            mApptDateEdt.setText("");
        }
    }

    private final View.OnClickListener dateFieldClickListener = view -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mApptDateEdt, true, false);

    /**
     * The time field and cached slots are cleared first, so a slot from an earlier provider or
     * date cannot be kept. The date field's MM/dd/yyyy is converted to yyyy-MM-dd, and an empty
     * result becomes today.
     */
    private void getSelectedDayDetails(boolean setDefaultSlot) {
        mTimeEt.setText("");
        SlotDetailModel.getInstance().onClearData();
        if (!mProviderId.isEmpty()) {
            String currentDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", "" + mDateEt.getText());
            if (currentDate.isEmpty())
                currentDate = "" + DateTimeUtil.getCurrentDate(false);
            // During a TCM reschedule, a date outside the complexity window is replaced by an
            // empty date in the request.
            if (TCMUtil.rescheduleForTcm && !appointmentDateCheckOnComplexity(currentDate)) {
                currentDate = "";
            }
            String locationId = getLocationId();
            // Needs both a Provider object and a location. The toast appears only for
            // user-triggered reloads.
            if (!isValidPro() || !isTextValid(locationId)) {
                if (!setDefaultSlot)
                    showToast("Location cannot be empty.");
                return;
            }

            // The boolean passed here is true when the screen was opened from TCM or RPM. The
            // response arrives in getSlotDetailCallBack.
            appointmentService.getDayDetails(mProviderId, currentDate, locationId,
                    TCMUtil.isFromTCM(mDirection) || RPMUtil.isFromRpm(mDirection), new CallBack(this, "getSlotDetailCallBack"), true);
        } else {
            Util.setListViewEmptyViewText(mAQuery, "Please select provider to see available time slots");
        }
    }

    /**
     * Order of preference: the provider's location, then the chosen location, then an edited
     * appointment's location. NONE is returned when none is valid.
     */
    private String getLocationId() {
        if (isValidPro() && isTextValid(mProvider.locationId))
            return mProvider.locationId;
        else if (isValidLoc())
            return mSelectedLocation.id;
        else if (isValidAppointId() && isTextValid(mSelectedAppointment.locationId))
            return mSelectedAppointment.locationId;
        return NONE;
    }

    /**
     * Only stores the slot response; the slot dialog reads it when the time field is tapped.
     */
    public void getSlotDetailCallBack(Object sender, Object result) {
        SlotDetailModel.getInstance().setList((SlotDetailModel) result);
    }

    private boolean isValidLoc() {
        return mSelectedLocation != null;
    }

    /**
     * Applies only when both the complexity and its max date are valid. The result is false when
     * the date is after the max date or before the min date, with both sides converted by
     * getDisplayDate before comparing.
     */
    private boolean appointmentDateCheckOnComplexity(String currentDate) {
        boolean proceed = true;

        if (TextUtils.isValidValues(TCMUtil.complexity)
                && TextUtils.isValidValues(TCMUtil.complexityMaxDateForAppointment)) {

            if (DateTimeUtil.isStartDateGreater(DateTimeUtil.getDisplayDate(currentDate),
                    DateTimeUtil.getDisplayDate(TCMUtil.complexityMaxDateForAppointment))) {
                proceed = false;
            }
            if (DateTimeUtil.isStartDateGreater(DateTimeUtil.getDisplayDate(TCMUtil.complexityMinDateForAppointment), DateTimeUtil.getDisplayDate(currentDate))) {
                proceed = false;
            }
        }
        return proceed;
    }

    private boolean isValidCalenderType() {
        return mCalenderType != null;
    }

    /**
     * Also builds the provider role spinner when roles exist. Choosing a role while no provider is
     * set rebuilds generic time slots from the current duration.
     */
    private void populateRepeatUnitSp() {
        if (AppointSettingModel.getInstance().isValidRoles()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mRoleSpinner, SpinnerUtil.getSpinnerData(AppointSettingModel.getInstance().response.data.bulkAppointmentRoles), spinnerItem -> {
                mProviderRole = (AppointSettingModel.ProviderRole) spinnerItem.dataItem;
                if (!isTextValid(mProviderId)) {
                    DateTimeUtil.populateTimeSlot(getSlotTime());
                }
            });
        }
        if (isValidAppointId()) {
            SpinnerUtil.setSpinnerDefaultData(mRoleSpinner, mSelectedAppointment.providerRole);
        }
        // Picking "Weeks" shows the week-day chips, and any other unit hides them. Blank values
        // are ignored.
        SpinnerUtil.setSpinnerAdapter(getAct(), mRepeatUnitSp, SpinnerUtil.getSpinnerData(AppointmentUtil.getRepeatUnitSpDataList()), spinnerItem -> {
            String value = (String) spinnerItem.dataItem;
            if (TextUtils.isValidValues(value)) {
                mSelectedRepeatUnit = value;
                mDayLL.setVisibility(View.GONE);
                if (value.equalsIgnoreCase("Weeks")) {
                    mDayLL.setVisibility(View.VISIBLE);
                }
            }
        });
        // A stored unit such as "weeks" is shown capitalised as "Weeks", while the raw value is
        // kept for the request.
        if (isValidAppointment() && TextUtils.isValidValues(mSelectedAppointment.repeatUnit)) {
            SpinnerUtil.setSpinnerDefaultData(mRepeatUnitSp, TextUtils.makeFirstLetterCapital(mSelectedAppointment.repeatUnit));
            mSelectedRepeatUnit = mSelectedAppointment.repeatUnit;
        }
    }

    private boolean isValidPRole() {
        return mProviderRole != null;
    }

    /**
     * Role used in place of a provider. addAppointment accepts a role when no provider id is set,
     * and sends its title and color.
     */
    private AppointSettingModel.ProviderRole mProviderRole;

    /**
     * Duration used to rebuild generic time slots, with "15" used when no valid duration is set.
     */
    private String getSlotTime() {
        return isTextValid(mStrAptDuration) ? mStrAptDuration : "15";
    }

    /**
     * Runs on every onStart. The reason field is cleared and then set again from mVisitReason or
     * the TCM preset.
     */
    private void addSpeechListeners() {
        disableSpeechViewDelay(mPatientsAutoCompleteTv, mDurationSpinner, mVisitTypeSpinner, mStatusSpinner);
        enableSpeechViewDelay(mCommentsET, mVisitReasonAutoComp);
        AutoCompleteUtil.setDefaultData(mVisitReasonAutoComp, NONE);
        String reason = NONE;
        if (mVisitReason != null)
            reason = mVisitReason.toString();
        reason = getReasonFromTCM(reason);
        AutoCompleteUtil.setDefaultData(mVisitReasonAutoComp, reason);
    }

    /**
     * Applies the default status, then copies an appointment's recurrence settings into the form.
     * A repeatUntil of "date" selects end-date mode with a display date; anything else selects
     * count mode.
     */
    private void populateDefaultData() {
        setAppointStatus();
        if (isValidAppointment()) {
            final boolean isRecurring = TextUtils.getBoolFromStr(mSelectedAppointment.isRecurring);
            mRecurringSW.setChecked(isRecurring);
            mRecurringLL.setVisibility(isRecurring ? View.VISIBLE : View.GONE);
            goneViews(mDayLL);
            if (isTextValid(mSelectedAppointment.repeatFrequency)) {
                mRepeatFreqEdt.setText(mSelectedAppointment.repeatFrequency);
            }
            // The week-day chips show only when the stored unit equals the lowercase WEEKS_KEY.
            if (isEqualStr(mSelectedRepeatUnit, WEEKS_KEY)) {
                showViews(mDayLL);
            }
            if (isTextValid(mSelectedAppointment.repeatUntil) && mSelectedAppointment.repeatUntil.equalsIgnoreCase("date")) {
                toggleRepeatUntilView(true);
                if (TextUtils.isValidValues(mSelectedAppointment.repeatUntilVal)) {
                    mApptDateEdt.setText(DateTimeUtil.getDisplayDate(mSelectedAppointment.repeatUntilVal));
                }
            } else {
                toggleRepeatUntilView(false);
                if (isTextValid(mSelectedAppointment.repeatUntilVal)) {
                    mNumOfApptEdt.setText(mSelectedAppointment.repeatUntilVal);
                }
            }
            // An appointment's own type is rebuilt and the type spinner is locked to it, but only
            // when no type has been chosen yet.
            if (mCalenderType == null && isTextValid(mSelectedAppointment.appointmentTypeId)) {
                mCalenderType = new CalenderType();
                mCalenderType.optionId = mSelectedAppointment.appointmentTypeId;
                mCalenderType.title = mSelectedAppointment.appointmentTypeTitle;
                SpinnerUtil.disableSpinner(getAct(), mTypeSpinner, mCalenderType.toString());
            }
        } else {
            // For a new appointment the type comes from the saved "CalendarTypeKey" preference. A
            // successful save clears that preference.
            String calType = getStrPreference("CalendarTypeKey");
            if (isTextValid(calType)) {
                mCalenderType = AppointSettingModel.getInstance().getCalenderType(calType);
                if (isValidCalenderType())
                    SpinnerUtil.disableSpinner(getAct(), mTypeSpinner, mCalenderType.toString());
            }
        }
    }

    /**
     * Changes nothing once a status is chosen. Otherwise it prefers Scheduled when that status
     * exists, else the first configured status, and it sets the spinner even when no status was
     * found.
     */
    private void setAppointStatus() {
        if (!TextUtils.isTextValid(selectedStatus)) {
            if (AppointSettingModel.getInstance().isValidStatusesData()) {
                selectedStatus = SCHEDULED;
                if (!AppointSettingModel.getInstance().isScheduleExist())
                    selectedStatus = AppointSettingModel.getInstance().getFirstStatus();
            }
            SpinnerUtil.setSpinnerDefaultData(mStatusSpinner, selectedStatus);
        }
    }

    /**
     * Patient search uses a URL built with the user token. A picked suggestion is added only if
     * its pid is not already listed, and it also sets the location from the patient's default.
     */
    private void setPatientSearchLayout() {
        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        String strUrl = String.format(Urls.searchProviderPatientWithDetailsUrl(), AppData.getUserToken());
        adapterUtil.setParams(getAct(), mAQuery, strUrl, R.id.mtv_Patient, (searchText, listener) ->
                listener.setRequiredData(PatientSearchUtil.getPatientSearchSuggestionList(searchText)));

        mPatientsAutoCompleteTv.setAdapter(adapterUtil.getAutocompleteAdapter());

        mPatientsAutoCompleteTv.setOnItemClickListener((parent, arg1, pos, id) -> {
            final AutoCompleteObject autoCompleteObject = (AutoCompleteObject) parent.getItemAtPosition(pos);
            final Patient patient = (Patient) autoCompleteObject.itemData;
            mSearchedPat = patient;
            mPatientsAutoCompleteTv.setText(NONE);
            if (!mPatientArray.contains(patient.pid)) {
                addNewPatientRow(llPatientParentView,
                        patient, patient.pid, true);
                updateLocFromPat(patient.defaultLocation, patient.locationName);
            }

            KeyBoardUtil.hideKeyboard(mPatientsAutoCompleteTv);
        });
        // TCM and fax link-and-schedule preload the selected patient. The fax row has no remove
        // cross.
        if (TCMUtil.isFromTCM(mDirection) || FaxUtil.isFromLinkAndSchedule(mDirection)) {
            Patient patient = AppData.getInstance().getSelectedPatient();
            if (patient != null) {
                addNewPatientRow(llPatientParentView,
                        patient, patient.pid, !FaxUtil.isFromLinkAndSchedule(mDirection));
                updateLocFromPat(patient.defaultLocation, patient.locationName);
            }
        }
        // RPM and provider-note flows lock the patient panel and preload the selected patient. The
        // provider-note row has no cross and takes its location from the appointment instead of
        // the patient.
        if (RPMUtil.isFromRpm(mDirection) || isFromProNote()) {
            Patient patient = AppData.getInstance().getSelectedPatient();
            if (patient != null) {
                llPatientParentView.setEnabled(false);
                addNewPatientRow(llPatientParentView,
                        patient, patient.pid, !isFromProNote());
                if (!isFromProNote())
                    updateLocFromPat(patient.defaultLocation, patient.locationName);
            }
            if (isValidAppointment() && isFromProNote()) {
                setVisitType(mSelectedAppointment);
                updateLocFromPat(mSelectedAppointment.locationId, mSelectedAppointment.locationName);
            }
        }
    }

    private boolean isFromProNote() {
        return EncounterUtil.isFromProviderNote(mDirection);
    }

    /**
     * Reuses the existing LocationData when there is one, so any holder of that object sees the
     * new id and name.
     */
    private void updateLocFromPat(String patientDefaultLoc, String patientDefaultLocName) {
        if (mSelectedLocation == null)
            mSelectedLocation = new LocationData(patientDefaultLoc, patientDefaultLocName);
        else {
            mSelectedLocation.id = patientDefaultLoc;
            mSelectedLocation.name = patientDefaultLocName;
        }
    }

    /**
     * Builds the message from the optional parts; for example ageWeeks "12", ageDays "3" and an
     * edd add "gestational age is 12 weeks & 3 days and expected delivery date is ...".
     */
    private void showSchPrompt(final Patient model) {
        String msg = "You have opened a pregnancy case.\n";
        if (isTextValid(model.ageWeeks)) {
            msg = "You have opened a pregnancy case.\nThe Gestational age is " + model.ageWeeks + " weeks";
        }
        if (isTextValid(model.ageDays)) {
            msg += " & " + model.ageDays + " days";
        }
        if (isTextValid(model.edd)) {
            msg += " and expected delivery date is " + model.edd;
        }
        msg += ".\nDo you want to book appointments for complete case per ACOG guidelines?";
        // Yes and No clear the case reminder with "0", and Remind me Later sets it with "1". Only
        // after the reminder update returns a valid code does Yes open OB booking or the other
        // buttons save.
        DialogUtil.showCustomConformationDialogVerticalButtons(getAct(), "Yes", "No", "Remind me  Later", "Book OB Appointment", msg, new CustomButtonsDialogCallBack() {
            @Override
            public void onBtn1Clicked() {
                OBGynUtil.getInstance().updateCaseReminder(getAct(), model.caseID, "0", () -> {
                    if (ServiceUtil.isGeneralCodeValid()) {
                        pushScreen(BookOBApptFragment.getInstance("fromAppointment", model, mProvider, mSelectedAppointment));
                    } else {
                        showToast(Constants.getGeneralMsg());
                    }
                });

            }

            @Override
            public void onBtn2Clicked() {
                OBGynUtil.getInstance().updateCaseReminder(getAct(), model.caseID, "0", () -> {
                    if (ServiceUtil.isGeneralCodeValid()) {
                        addAppointment();
                    } else {
                        showToast(Constants.getGeneralMsg());
                    }
                });
            }

            @Override
            public void onBtn3Clicked() {
                OBGynUtil.getInstance().updateCaseReminder(getAct(), model.caseID, "1", () -> {
                    if (ServiceUtil.isGeneralCodeValid()) {
                        addAppointment();
                    } else {
                        showToast(Constants.getGeneralMsg());
                    }
                });
            }
        });
    }

    /**
     * Lists the stored slots, so the caller must check that slot data is valid first. Picking a
     * slot closes the dialog and copies its start time, duration and dateTime into the form.
     */
    public void showAddSlotDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View dialogView = getAct().getLayoutInflater().inflate(R.layout.dialog_select_slot, null);
        builder.setView(dialogView);
        Dialog dialog = builder.create(); // creating the dialog
        AQuery dialogAq = new AQuery(getAct(), dialogView); // converting the view into AQuery
        ListView mListView = Util.getListViewWithEmptyView(dialogAq);
        Util.setListViewEmptyViewText(dialogAq, NONE); // setting the empty text of listview
        mListView.setDivider(ContextCompat.getDrawable(getAct(), R.drawable.tranparent_drawable));
        mListView.setDividerHeight(10);
        final SlotListAdapter adapter = new SlotListAdapter(getAct(), SlotDetailModel.getInstance().response.data.slots);
        adapter.setOnItemClickListener(item -> {
            dialog.dismiss();
            SlotDetailModel.DaySlot slot = (SlotDetailModel.DaySlot) item;
            mTimeEt.setText(DateTimeUtil.convertTimeFormat(slot.startTime, true));
            mStrAptDuration = slot.slotTime;
            SpinnerUtil.setSpinnerDefaultData(mDurationSpinner, mStrAptDuration + MINUTES);
            displayDateTime = slot.dateTime;
        });
        mListView.setAdapter(adapter);
        DialogUtil.show(dialog, getActivity());
    }

    /**
     * Stores the availability response and shows a status dialog only for a valid code.
     */
    public void getAvailabilityCallBack(Object sender, Object result) {
        AppointmentAvailabilityModel.getInstance().setList((AppointmentAvailabilityModel) result);

        if (ServiceUtil.isValidCode(AppointmentAvailabilityModel.getInstance().response.code)) {
            NetworkUtil.showStatusDialog(getAct(), "Availability Status",
                    getAvailabilityMsg(AppointmentAvailabilityModel.getInstance().isSlotAvailable()), false);
        }
    }

    /**
     * For example, true gives "Your required slot is available." and false gives "Your required
     * slot is not available."
     */
    private String getAvailabilityMsg(boolean isSlotAvailable) {
        return "Your required slot is " + (!isSlotAvailable ? "not " : "") + "available.";
    }

    /**
     * Existing rows and mPatientArray are reset before the appointment's patients are added again,
     * so patients are not duplicated. The remove cross is shown only when the appointment has no
     * id.
     */
    private void populateAppointmentDetails(final Appointment model) {
        llPatientParentView.removeAllViews();
        mParentView.setVisibility(View.VISIBLE);
        btnCheckAvailability.setEnabled(false);
        mPatientArray = new ArrayList<>();
        if (mPatientsAutoCompleteTv != null)
            mPatientsAutoCompleteTv.setVisibility(View.VISIBLE);
        AutoCompleteUtil.showAutoCompleteImage(mAQuery, R.id.mtv_Patient);
        if (ListUtil.isValidList(model.patients)) {
            boolean showCross = !isValidAppointId();
            for (Patient pat : model.patients)
                addNewPatientRow(llPatientParentView, pat, pat.pid, showCross);
        }
        if (TextUtils.isValidValues(model.title)) {
            mVisitReason = AppointmentUtil.getVisitReason(model.title);
        }
        setVisitType(model);
        if (TextUtils.isValidValues(model.status)) {
            selectedStatus = model.status;
            SpinnerUtil.setSpinnerDefaultData(mStatusSpinner, selectedStatus);
        }
        // A decimal duration such as "30.00" is shown as "30 Minutes", while mStrAptDuration keeps
        // "30.00".
        if (TextUtils.isTextValid(model.duration)) {
            String duration;
            if (model.duration.contains(".")) {
                String[] _duration = model.duration.split(Pattern.quote("."));
                duration = _duration.length > 0 ? _duration[0] : "";
            } else {
                duration = model.duration;
            }
            SpinnerUtil.setSpinnerDefaultData(mDurationSpinner, duration + MINUTES);
            mStrAptDuration = model.duration;
        }

        // Comments, location and start date and time are applied on the next UI loop, after the
        // current setup finishes.
        mUiHandler.post(() -> {
            if (TextUtils.isValidValues(model.comments))
                mCommentsET.setText(model.comments);
            populateLocData(model);
            if (TextUtils.isValidValues(model.startTime)) {
                populateDateTime(mSelectedAppointment.startTime);
            }
        });
    }

    private void populateLocData(Appointment model) {
        TextUtils.isValidValues(model.locationId, model.locationName);
    }

    /**
     * Only a valid encounter type is applied. It selects the spinner entry and builds the EncType,
     * and the spinner is locked when an encounter is already linked.
     */
    private void setVisitType(Appointment model) {
        if (isTextValid(model.getEncounterType())) {
            SpinnerUtil.setSpinnerDefaultData(mVisitTypeSpinner, model.getEncounterType());
            mEncounterType = new EncType(model.encounterType, model.getEncounterType());
            if (model.isValidEnc())
                SpinnerUtil.disableSpinner(getAct(), mVisitTypeSpinner, model.getEncounterType());
        }
    }

    /**
     * Choosing a duration removes the suffix. With no provider but a role chosen, cached slots are
     * cleared and generic time slots are rebuilt.
     */
    private void populateDurationSpinner() {
        final ArrayList<String> durationSpinnerList = new ArrayList<>(
                Arrays.asList(getAct().getResources().getStringArray(R.array.appointment_duration_array)));
        SpinnerUtil.setSpinnerAdapter(getAct(), mDurationSpinner, SpinnerUtil.getSpinnerDataForString(durationSpinnerList), spinnerItem -> {
            String strSlot = (String) spinnerItem.dataItem;
            if (strSlot != null) {
                mStrAptDuration = strSlot.replace(MINUTES, NONE);
                if (!isTextValid(mProviderId) && isValidPRole()) {
                    SlotDetailModel.getInstance().onClearData();
                    DateTimeUtil.populateTimeSlot(getSlotTime());
                }
            }
        });
        // When no duration is set, the third entry of the duration array becomes the default, so
        // the array must have at least three items.
        if (ListUtil.isValidList(durationSpinnerList) && !isTextValid(mStrAptDuration)) {
            mStrAptDuration = durationSpinnerList.get(2).replace(MINUTES, NONE);
            SpinnerUtil.setSpinnerDefaultData(mDurationSpinner, mStrAptDuration + MINUTES);
        }
    }

    private void getAppointmentOptions() {
        AppointmentUtil.getInstance().getAppointmentOptions(getAct(), false, i -> populateSpinners());
    }

    /**
     * The start time comes from mSlotTime or the appointment. In the RPM enrollment flow the
     * status list depends on whether that start is later than now, in "yyyy-MM-dd HH:mm".
     */
    private void populateSpinners() {
        String startTime = mSlotTime;
        if (isValidAppointment() && isTextValid(mSelectedAppointment.startTime))
            startTime = mSelectedAppointment.startTime;
        ArrayList<String> statuses;
        if (RPMUtil.isFromRpmEnrollment(mDirection)) {
            statuses = AppointSettingModel.getInstance()
                    .getStatusListForFutureDate(DateTimeUtil.isStartDateGreater(startTime, DateTimeUtil.getCurrentDateTimeSS(),
                            "yyyy-MM-dd HH:mm"));
        } else {
            statuses = AppointSettingModel.getInstance().getRequiredStatuses();
        }
        SpinnerUtil.setSpinnerAdapter(getAct(), mStatusSpinner, SpinnerUtil.getSpinnerDataForString(statuses), spinnerItem -> {
            String status = (String) spinnerItem.dataItem;
            if (status != null) {
                // A status in the bypass set is refused for an appointment already linked to a
                // bill or encounter. The toast explains which link applies, and the previous
                // status is restored.
                if (isValidAppointment() && (mSelectedAppointment.isValidBill() || mSelectedAppointment.isValidEnc()) && AppointmentUtil.mEncByPassStatus.contains(status)) {
                    showToast(mSelectedAppointment.isValidBill() ?
                            AppointmentUtil.getBillMessage(status) : AppointmentUtil.getEncounterMessage(status));
                    SpinnerUtil.setSpinnerDefaultData(mStatusSpinner, selectedStatus);
                    return;
                } else if (isEqualStr(status, CANCELLED)) {
                    if (!GlobalACLModel.getInstance().isDelAppointment()) {
                        showToast(AppointmentUtil.CANCEL_PERMISSION_ALERT);
                        SpinnerUtil.setSpinnerDefaultData(mStatusSpinner, selectedStatus);
                        return;
                    } else {
                        AppointmentUtil.handleCancelStatus(getAct(), NONE, false, new OnPassDataListener() {
                            @Override
                            public void setSelectedData(Object data) {
                                CancelReason reasonData = (CancelReason) data;
                                cancelReason = reasonData.reason;
                                cancelReasonText = reasonData.text;
                            }
                        }, null);
                    }
                }
                // For an edited appointment with exactly one patient, the checked-in alert is
                // shown for the new status.
                if (isValidAppointId()) {
                    if (ListUtil.isSizeOne(mSelectedAppointment.patients)) {
                        AppointmentUtil.showAlertMessageWhenCheckedIn(getAct(), mSelectedAppointment.patients.get(0), status);
                    }
                }

                // The accepted status is stored, and the billing section is built when that status
                // allows billing.
                selectedStatus = status;
                addBillingView(status);
            }
        });
        setAppointStatus();
        // The type spinner is locked to the first configured type. When settings are cached this
        // runs before populateDefaultData, which then finds mCalenderType already set.
        if (AppointSettingModel.getInstance().isValidTypes()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mTypeSpinner, SpinnerUtil.getSpinnerData(AppointSettingModel.getInstance().getTypes()),
                    spinnerItem -> mCalenderType = (CalenderType) spinnerItem.dataItem);
            mCalenderType = AppointSettingModel.getInstance().getTypes().get(0);
            SpinnerUtil.disableSpinner(getAct(), mTypeSpinner, AppointSettingModel.getInstance().getTypes().get(0).toString());
        }

        if (AppointSettingModel.getInstance().isVisitTypeValid()) {

            SpinnerUtil.setSpinnerAdapter(getActivity(), mVisitTypeSpinner, SpinnerUtil.getSpinnerData(AppointSettingModel.getInstance().response.data.visitTypes), spinnerItem -> {
                mEncounterType = (EncType) spinnerItem.dataItem;
                // For color-practice settings, a visit type with a non-zero time_slot sets the
                // duration. Adapter items are then marked selected by matching the text, for
                // example "45 Minutes".
                if (AppointSettingModel.getInstance().isValidData()
                        && AppointSettingModel.getInstance().isColorPracticeBased()
                        && !TextUtils.isStringZero(mEncounterType.time_slot)) {
                    mStrAptDuration = mEncounterType.time_slot;
                    mDurationSpinner.setText(mStrAptDuration + MINUTES);
                    SpinnerAdapter adapter = (SpinnerAdapter) mDurationSpinner.getAdapter();
                    if (adapter != null) {
                        String selectedDuration = mDurationSpinner.getText().toString();
                        for (int i = 0; i < adapter.getSpinnerData().size(); i++) {
                            adapter.getSpinnerData().get(i).selected = adapter.getSpinnerData().get(i).toString().equalsIgnoreCase(selectedDuration);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private String getAvoidStatusMsg(String status) {
        return "You cannot set a new appointment’s status to " + status;
    }

    /**
     * Does nothing for null. Otherwise the provider's id becomes mProviderId, and a missing
     * specialty shows "N/A". The photo loads by provider id with a default picture.
     */
    private void setProviderRow(Provider model) {
        if (model != null) {
            mProviderId = model.id;
            if (TextUtils.isValidValues(model.name))
                tvSearchedProvider.setText(model.name);
            String speciality = "N/A";
            if (TextUtils.isValidValues(model.specialty))
                speciality = model.specialty;
            tvProviderSpeciality.setText(speciality);
            BaseService.downloadImageWithVolley(ProviderUtil.getProviderImgUrl(model.id), imgSearchedProvider, R.drawable.male_contact_picture_circle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private boolean isEncLinked() {
        return isValidAppointment() && mSelectedAppointment.isValidEnc();
    }

    private boolean isBillLinked() {
        return isValidAppointment() && mSelectedAppointment.isValidBill();
    }

    private void setMenuVisible(MenuItem menuItem, boolean isVisible) {
        if (menuItem != null) menuItem.setVisible(isVisible);
    }

    /**
     * The title shows Add or Edit depending on whether the appointment has an id. Speech listeners
     * are attached again on each start.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!isValidAppointId()) {
            setActionBarTitle("Add Appointment", null, false);
        } else {
            setActionBarTitle("Edit Appointment", mSelectedPatient, false);
            if (mSelectedPatient != null) {
                setHeaderImage(false, getPatPid());
            }
            setTitleBarBelowText("Edit Appointment");
        }
        addSpeechListeners();
        NavToolBar.getInstance().hideTopMenuButton();
    }

    /**
     * Checks run in order and the first failure shows a toast and stops the save. A role can stand
     * in for a provider only when isOakMed is true.
     */
    private void addAppointment() {
        if (!isTextValid(mProviderId) && mProviderRole == null) {
            showToast("Provider or Provider Role cannot be empty.");
            return;
        }
        if (!isOakMed() && !isTextValid(mProviderId)) {
            showToast("Provider cannot be empty.");
            return;
        }
        if (!isTextValid(getDateText())) {
            showToast("Appointment date cannot be empty.");
            requestFocus(mDateEt);
            return;
        }
        if (!isTextValid(getTimeText())) {
            showToast("Appointment time cannot be empty.");
            requestFocus(mTimeEt);
            return;
        }
        if (!ListUtil.isValidList(mPatientArray)) {
            requestFocus(mPatientsAutoCompleteTv);
            showToast("Patient cannot be empty.");
            return;
        }
        final String title = TextUtils.getFieldText(mVisitReasonAutoComp);
        if (!TextUtils.isTextValid(mStrAptDuration)) {
            showToast("Duration cannot be empty.");
            requestFocus(mDurationSpinner);
            return;
        }
        if (mEncounterType == null) {
            requestFocus(mVisitTypeSpinner);
            showToast("Visit Type cannot be empty.");
            return;
        }
        if (!TextUtils.isTextValid(selectedStatus)) {
            showToast("Status cannot be empty.");
            return;
        }
        if (mCalenderType == null) {
            requestFocus(mTypeSpinner);
            showToast("Please select Appointment Type");
            return;
        }

        // Builds the request from the form fields. getLocationId runs after the other fields are
        // copied, so a missing location still stops the save at this point.
        AddAppointmentModel addAppointmentModel = new AddAppointmentModel();
        String strDateTime = getDateText() + " " + DateTimeUtil.convertTimeFormat(getTimeText(), false);
        addAppointmentModel.startDateTime = DateTimeUtil.getServerDateTime("" + strDateTime);
        mPatientIds = Util.getCommaSeparatedArray(mPatientArray);
        Util.hideKeyboardOfEditText(mCommentsET, getAct());
        addAppointmentModel.title = title;
        addAppointmentModel.encounterType = mEncounterType.slug;
        addAppointmentModel.userId = mProviderId;
        if (isValidPRole()) {
            addAppointmentModel.providerRole = mProviderRole.title;
            addAppointmentModel.roleColor = mProviderRole.color;
        }
        addAppointmentModel.duration = mStrAptDuration;
        addAppointmentModel.patientId = mPatientIds;
        addAppointmentModel.status = selectedStatus;
        addAppointmentModel.cancelReason = cancelReason;
        addAppointmentModel.cancelReasonText = cancelReasonText;
        String locId = getLocationId();
        if (!isTextValid(locId)) {
            showToast("Location cannot be empty.");
            return;
        }
        addAppointmentModel.locationId = locId;

        addAppointmentModel.comments = TextUtils.getFieldText(mCommentsET);
        // Replaces the earlier startDateTime, so the request carries the getServerDateFormat
        // value.
        addAppointmentModel.startDateTime = DateTimeUtil.getServerDateFormat(strDateTime);

        if (isValidAppointId()) {
            addAppointmentModel.id = getAppointmentId();
            addAppointmentModel.encounter = mSelectedAppointment.encounter;
        }
        // Recurring saves need a frequency of 1 or more and a unit, and "weeks" also needs at
        // least one day. They also need either a count of 1 or more or an end date, depending on
        // the selected radio button.
        addAppointmentModel.isRecurring = "0";
        if (mRecurringSW.isChecked()) {
            addAppointmentModel.isRecurring = "1";
            String strRepeatFreq = TextUtils.getFieldText(mRepeatFreqEdt);
            if (!TextUtils.isValidValues(strRepeatFreq)) {
                showToast("Please enter the recurring frequency");
                return;
            } else if (TextUtils.isNotPositiveInt(strRepeatFreq)) {
                showToast("Frequency must be 1 or greater than 1");
                return;
            }
            addAppointmentModel.repeatFrequency = strRepeatFreq;
            if (!TextUtils.isValidValues(mSelectedRepeatUnit)) {
                showToast("Please select frequency unit");
                return;
            }
            addAppointmentModel.repeatUnit = mSelectedRepeatUnit.toLowerCase();
            if (mSelectedRepeatUnit.equalsIgnoreCase("weeks")) {
                String weekDays = FlowLayoutDaysModel.getInstance().getSelectedDaysValue();
                if (!TextUtils.isValidValues(weekDays)) {
                    showToast("Please select at least one day of week");
                    return;
                }
                addAppointmentModel.weekDays = weekDays;
            }
            String strNumOfAppt, strApptDate;
            strNumOfAppt = TextUtils.getFieldText(mNumOfApptEdt);
            strApptDate = TextUtils.getFieldText(mApptDateEdt);
            if (TextUtils.isValidValues(strApptDate)) {
                strApptDate = DateTimeUtil.getServerDateFormat(strApptDate);
            }
            String radioVal = NONE, radioText;
            if (mNumOfApptRdBtn.isChecked()) {
                radioVal = strNumOfAppt;
                radioText = "num_of_appointments";
                if (!TextUtils.isValidValues(radioVal)) {
                    showToast("Please enter Number of appointments");
                    return;
                } else if (TextUtils.isNotPositiveInt(radioVal)) {
                    showToast("Number of appointments must be 1 or greater than 1");
                    return;
                }
            } else {
                radioVal = strApptDate;
                radioText = "date";
                if (!TextUtils.isValidValues(radioVal)) {
                    showToast("Please select end date");
                    return;
                }
            }
            addAppointmentModel.repeatUntil = radioText;
            addAppointmentModel.repeatUntilVal = radioVal;
        }
        // Checks cancel permission again at save time for both "Cancel" and "Cancelled", ignoring
        // case.
        if (addAppointmentModel.status.equalsIgnoreCase(CCMUtils.CANCEL) || addAppointmentModel.status.equalsIgnoreCase(CANCELLED)) {
            if (!GlobalACLModel.getInstance().isDelAppointment()) {
                showToast(CANCEL_PERMISSION_MSG);
                return;
            }
        }
        if (RPMUtil.isFromRpm(mDirection)) {
            addAppointmentModel.is_rpm = "1";
        }
        if (TCMUtil.isFromTCM(mDirection)) {
            addAppointmentModel.entity = TCMUtil.TCM_ENTITY;
            addAppointmentModel.entity_id = TCMUtil.TCM_ID;
        }
        if (isValidCalenderType()) {
            addAppointmentModel.calenderType = mCalenderType.optionId;
        }
        // A new appointment with a provider is first checked for slot validity, and the save runs
        // in that check's callback. A role-only appointment saves directly.
        if (!isValidAppointId()) {
            if (isTextValid(addAppointmentModel.userId)) {
                SlotDetailModel.DaySlot slot = new SlotDetailModel.DaySlot();
                slot.slotTime = addAppointmentModel.duration;
                slot.dateTime = addAppointmentModel.startDateTime;
                AppointmentUtil.getInstance().checkSlotValidity(getAct(), slot, mPatientIds, addAppointmentModel.locationId, true,
                        () -> performSaveService(addAppointmentModel));
            } else {
                performSaveService(addAppointmentModel);
            }
        } else {
            // Editing a recurring appointment asks for its scope. "This appointment" sends
            // isRecurring "0", and future appointments keep "1".
            if (isValidAppointId() && isEqualStr(addAppointmentModel.isRecurring, "1")) {
                String[] colorOPtions = {AppointmentUtil.UPDATE_THIS_APPOINTMENT, AppointmentUtil.UPDATE_FUTURE_APPOINTMENTS};
                DialogUtil.showOptionDialog(getAct(), NONE, colorOPtions, i -> {
                    if (colorOPtions[i].equalsIgnoreCase(AppointmentUtil.UPDATE_THIS_APPOINTMENT))
                        addAppointmentModel.isRecurring = "0";
                    performSaveService(addAppointmentModel);
                });
            } else {
                performSaveService(addAppointmentModel);
            }
        }
    }

    /**
     * The concatenation turns the field's Editable into a String.
     */
    private String getDateText() {
        return NONE + mDateEt.getText();
    }

    private String getTimeText() {
        return NONE + mTimeEt.getText();
    }

    /**
     * Billing parameters are added only when an appointment with an id has a checked-in or
     * checked-out status. Any exception while building them is logged, and the save goes on with
     * whatever was added.
     */
    private void performSaveService(AddAppointmentModel addAppointmentModel) {
        final JSONObject jsonObject = new JSONObject();
        if (isValidAppointId() && isValidForBill(addAppointmentModel.status)) {
            try {
                jsonObject.put("amount", TextUtils.getFieldText(mCopayAmountET));
                if (getAddInstance().selectCopayType != null)
                    jsonObject.put("copay_type", getAddInstance().selectCopayType.optionId);
                boolean isParentExist = getAddInstance().isParentInsureExist();
                boolean isValid = !TextUtils.areTwoStrEqIgnore(mInsTypeSp.getSelectedText(), "Patient") && !isParentExist;
                // Stops with a long toast when the bill model reports a missing primary insurance
                // for a non-Patient bill-to.
                if (isValid && getAddInstance().isInsuranceExist()) {
                    showLongToast("Primary Insurance must exist");
                    return;
                }
                // A true result from putCopayParam means the copay amount was rejected and the
                // save is abandoned.
                if (putCopayParam(jsonObject)) return;
                String insuranceIds = getAddInstance().getInsureIds();
                if (isTextValid(insuranceIds)) {
                    jsonObject.put("insurances", TextUtils.removeCommaFromEnd(insuranceIds));
                }
                getAddInstance().putAdvancesParam(jsonObject, getAdvanceEtText(), getAppointmentId(), getAppointPatPid());
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // From a provider note, an appointment marked fromProNote is not sent to the server. It is
        // mapped into the encounter form and the screen closes. mSelectedAppointment must be
        // non-null here.
        if (isFromProNote() && mSelectedAppointment.fromProNote) {
            setMapAppointment(addAppointmentModel);
            popupBack();
        } else {
            ServiceProgressDialog.showDialogNotCancelable(getAct());
            mAppointmentService.addNewAppointment(addAppointmentModel, jsonObject,
                    new CallBack(this, "addAppointmentCallBack"), false);
        }
    }

    /**
     * Copies the request fields into the appointment linked to the encounter and marks it mapped
     * and active. userId becomes "0" without a provider, recurrence fields are copied only when
     * recurring, and the role only when one is chosen.
     */
    private void setMapAppointment(AddAppointmentModel model) {
        Appointment appointment = mSelectedAppointment.encAppointment;
        appointment.isMap = true;
        appointment.pid = model.patientId;
        appointment.mapped = true;
        appointment.isChecked = true;
        appointment.isDeleted = false;
        appointment.isActive = true;
        appointment.title = model.title;
        appointment.reason = model.title;
        appointment.locationId = model.locationId;
        appointment.userId = isTextValid(model.userId) ? model.userId : "0";
        appointment.startTime = model.startDateTime;
        appointment.startDate = model.startDateTime;
        appointment.duration = model.duration;
        appointment.status = model.status;
        appointment.comments = model.comments;
        appointment.encounterType = model.encounterType;
        appointment.encounter = model.encounter;
        appointment.cancelReason = model.cancelReason;
        appointment.cancelReasonText = model.cancelReasonText;
        appointment.appointmentTypeId = model.calenderType;
        appointment.isRecurring = model.isRecurring;
        if (isEqualStr(model.isRecurring, "1")) {
            appointment.repeatFrequency = model.repeatFrequency;
            appointment.repeatUnit = model.repeatUnit;
            appointment.weekDays = model.weekDays;
            appointment.repeatUntilVal = model.repeatUntilVal;
            appointment.repeatUntil = model.repeatUntil;
        }
        if (isValidPRole()) {
            appointment.providerRole = model.providerRole;
            appointment.roleColor = model.roleColor;
        }
        EncOpenFormNew.getInstance().updateForm(true);
    }

    /**
     * Returns false with no copay added when there is no copay model or the field is empty.
     * Missing values default to type "copay", method "cash" with payment type id "1", and today's
     * payment date.
     */
    private boolean putCopayParam(JSONObject jsonObject) {
        if (getAddInstance().copay == null || !TextUtils.isValidEtString(mCopayAmountET))
            return false;
        try {
            JSONObject copayObject = new JSONObject();
            if (TextUtils.isValidValues(getAddInstance().copay.id)) {
                copayObject.put("id", TextUtils.getValidText(getAddInstance().copay.id));
            }
            if (getAddInstance().selectCopayType != null) {
                copayObject.put("copay_type", TextUtils.getValidText(getAddInstance().selectCopayType.optionId));
            }
            if (TextUtils.getValidText(getAddInstance().copay.type).isEmpty()) getAddInstance().copay.type = "copay";
            copayObject.put("type", TextUtils.getValidText(getAddInstance().copay.type));
            if (!isTextValid(getAddInstance().copay.method)) {
                getAddInstance().copay.method = "cash";
                getAddInstance().copay.payment_type_id = "1";
            }
            if (!isTextValid(getAddInstance().copay.paymentDate)) {
                getAddInstance().copay.paymentDate = DateTimeUtil.getCurrentDate(false);
            }
            copayObject.put("method", TextUtils.getValidText(getAddInstance().copay.method));
            String strCopay = getCopayEtText();
            String advanceAmount = getCopayAmount();
            // A copay below the amount already recorded is refused. For example a field of 10
            // against a recorded 25 shows the toast and returns true.
            if (isTextValid(getAddInstance().copay.type) && TextUtils.areTwoStrEqIgnore(getAddInstance().copay.type, "copay") &&
                    TextUtils.getDoubleValue(strCopay) < TextUtils.getDoubleValue(advanceAmount)) {
                showToast("Copay amount is invalid, it cannot be less than paid amount");
                return true;
            }
            if (isValidAppointment())
                copayObject.put("appointment_id", TextUtils.getValidText(getAppointmentId()));
            copayObject.put("amount", strCopay);
            copayObject.put("payment_date", TextUtils.getValidText(getAddInstance().copay.paymentDate));
            copayObject.put("check_number", TextUtils.getValidText(getAddInstance().copay.chequeNumber));
            copayObject.put("check_date", TextUtils.getValidText(getAddInstance().copay.chequeDate));
            copayObject.put("bank", TextUtils.getValidText(getAddInstance().copay.bank));
            copayObject.put("card_number", TextUtils.getValidText(getAddInstance().copay.cardNumber));
            copayObject.put("card_type", TextUtils.getValidText(getAddInstance().copay.cardType));
            copayObject.put("card_expiry_date", TextUtils.getValidText(getAddInstance().copay.cardExpiryDate));
            copayObject.put("comments", TextUtils.getValidText(getAddInstance().copay.comments));
            copayObject.put("omni_paid", getAddInstance().copay.omni_paid);
            copayObject.put("paid", TextUtils.getValidText(getAddInstance().copay.paid));
            copayObject.put("pid", TextUtils.getValidText(getAppointPatPid()));
            // The same copay object goes under both "Copay" and "copay_data", and the plain amount
            // goes under "copay".
            jsonObject.put("Copay", copayObject);
            jsonObject.put("copay_data", copayObject);
            jsonObject.put("copay", strCopay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String getAppointmentId() {
        return isValidAppointment() ? mSelectedAppointment.id : NONE;
    }

    /**
     * Prefers copayAmount and falls back to the copay's getAmount value.
     */
    private String getCopayAmount() {
        String copayAmount;
        if (isTextValid(getAddInstance().copay.copayAmount)) {
            copayAmount = TextUtils.getValidText(getAddInstance().copay.copayAmount);
        } else {
            copayAmount = TextUtils.getValidText(getAddInstance().copay.getAmount());
        }
        return copayAmount;
    }

    /**
     * Separates an edit (appointment with id) from a new appointment that only borrows defaults
     * from an appointment without an id.
     */
    private boolean isValidAppointId() {
        return isValidAppointment() && mSelectedAppointment.id != null;
    }

    /**
     * Code "0" with valid data counts as success: the calendar type preference is cleared, the
     * load flag is set, RPM stores the new id, a provider note form is updated, and navigation
     * follows. The message is shown in both cases, in an HTML caution dialog when it contains
     * "<b>".
     */
    public void addAppointmentCallBack(Object sender, Object result) {
        AppointmentDetailModel.getInstance().setList((AppointmentDetailModel) result);
        String code = "" + AppointmentDetailModel.getInstance().response.code;
        String msg = "" + AppointmentDetailModel.getInstance().response.msg;
        if (code.equalsIgnoreCase("0") && AppointmentDetailModel.getInstance().isValidData()) {
            setStrPreferences("CalendarTypeKey", NONE);
            DocToMeApplication.prefs.setAppointmentLoaded(true);
            Appointment appointment = AppointmentDetailModel.getInstance().response.data;
            if (RPMUtil.isFromRpm(mDirection))
                DocToMeApplication.prefs.setApptID(appointment.id);
            if (isFromProNote()) {
                EncOpenFormNew.getInstance().updateEditForm(appointment.id);
            }
            ServiceProgressDialog.dismissDialogWithUi(getAct());
            popupFragmentBack();
        } else {
            ServiceProgressDialog.dismissDialogWithUi(getAct());
        }
        if (msg.contains("<b>")) {
            DialogUtil.showConfirmHtmlDialog(getAct(), true, "Caution!", msg, i -> {
            });
        } else {
            showToast(msg);
        }
    }

    /**
     * The route back depends on the direction. GarvaVo, TCM and fax pop to their own screens, and
     * RPM first records a visit history. The patient appointment list and every other direction
     * pop once.
     */
    private void popupFragmentBack() {
        if (GarvaVoUtil.isFromGarvaVo(mDirection)) {
            Util.popupUntilPassingFragment(getAct(), GarvaVoPoolFragment.class.getName());
        } else if (TCMUtil.isFromTCM(mDirection)) {
            Util.popupUntilPassingFragment(getAct(), AddTCMFragment.class.getName());
        } else if (RPMUtil.isFromRpm(mDirection)) {
            addVisitHistoryRPM();
        } else if (TextUtils.areTwoStrEqIgnore(mDirection, CCMUtils.PATIENT_APPOINTMENT_LIST_DIRECTION)) {
            popupBack();
        } else if (FaxUtil.isFromLinkAndSchedule(mDirection)) {
            seteFaxNav();
        } else
            popupBack();
    }

    private void seteFaxNav() {
        Util.popupUntilPassingFragment(getAct(), ZalteRoPdfFragment.class.getName());
    }

    /**
     * The appointment id is read from preferences, where addAppointmentCallBack has just stored it
     * for RPM. A visit history id is added only when one is saved.
     */
    private void addVisitHistoryRPM() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (TextUtils.isValidValues(DocToMeApplication.prefs.getVisitHistoryID())) {
                jsonObject.put("id", DocToMeApplication.prefs.getVisitHistoryID());
            }
            jsonObject.put("pid", getPatPid());
            jsonObject.put("is_ftf_encounter", "0");
            jsonObject.put("appointment_id", DocToMeApplication.prefs.getApptID());

            mRpmTrackerService.addVisitHistory(jsonObject, new CallBack(this, "addVisitHistoryCallback"), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Only a valid code shows the general message and pops back to the enrollment wizard;
     * otherwise the screen stays.
     */
    public void addVisitHistoryCallback(Object sender, Object result) {
        GeneralModel generalModel = (GeneralModel) result;
        GeneralModel.getInstance().setList(generalModel);

        if (ServiceUtil.isValidCode(generalModel.response.code)) {
            showToast(Constants.getGeneralMsg());
            Util.popupUntilPassingFragment(getAct(), EnrollmentWizardPagerFragment.class.getName());
        }
    }

    /**
     * Logs success for code "0", but navigates back and shows the general message whatever the
     * code.
     */
    public void addDialogAppointmentCallBack(Object sender, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);

        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            Logger.log(TAG + "addDialogAppointmentCallBack success");
        }
        popupFragmentBack();
        ToastUtil.getInstance().showToastMsg(getAct(), Constants.getGeneralMsg());
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // Passes the visibility to handleKeyboard together with the bottom button bar.
        handleKeyboard(isShown, R.id.llButtons);
    }

    /**
     * Runs only when voice is enabled and the bot response carries form data. Errors while filling
     * the form are logged and ignored.
     */
    private void populateVoiceCommandAppointment() {
        if (AppData.getInstance().isVoiceEnable() && BotVoiceModel.getInstance().response.data.serviceObject != null &&
                BotVoiceModel.getInstance().response.data.serviceObject.formData != null) {
            try {
                if (AppointmentDetailModel.getInstance().response.data != null)
                    populateAppointmentDetails(AppointmentDetailModel.getInstance().response.data);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Appends the pid with no duplicate check; the search listener checks before calling. The row
     * container and its cross are tagged with tagStr, which is the pid at every call, so removal
     * finds the row by that tag.
     */
    private void addNewPatientRow(final LinearLayout parentLayout,
                                  final Patient patient,
                                  String tagStr, boolean isCrossShown) {
        mPatientArray.add(patient.pid);
        PatientUtil.setPatientName(patient);
        int _16px = Util.pxToDp(getAct(), 20); // converting the px into the dp pixels
        int _25px = Util.dpToPx(getAct(), 40);
        /*creating the parent layout*/
        final LinearLayout parentRl = new LinearLayout(getAct());
        LinearLayout.LayoutParams parentLp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        parentRl.setOrientation(LinearLayout.VERTICAL);
        parentRl.setLayoutParams(parentLp);
        parentRl.setTag(tagStr);
        /*creating the first row (horizontal orientation)*/
        LinearLayout firstRow = new LinearLayout(getAct());
        firstRow.setOrientation(LinearLayout.HORIZONTAL);
        firstRow.setPadding(_16px, _16px, _16px, _16px);
        firstRow.setLayoutParams(parentLp);
        firstRow.setBackgroundColor(ContextCompat.getColor(getAct(), R.color.row_highlight));
        firstRow.setGravity(Gravity.CENTER_VERTICAL);
        final View img = PatientUtil.getPatientUiImage(getAct(), patient.pid, _25px);
        firstRow.addView(img);

        /*creating ll for tv texts*/
        LinearLayout ll = new LinearLayout(getAct());
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llLp =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        llLp.setMargins(10, 0, 0, 0);
        ll.setLayoutParams(llLp);

        TextView name = new TextView(getAct());
        LinearLayout.LayoutParams txtLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        name.setTextColor(ContextCompat.getColor(getAct(), R.color.summary_text_color));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        name.setGravity(Gravity.CENTER_VERTICAL);
        name.setLayoutParams(txtLp);
        name.setText(patient.getName());
        ll.addView(name);
        TextView des = new TextView(getAct());
        des.setTextColor(ContextCompat.getColor(getAct(), R.color.summary_text_color));
        des.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        des.setGravity(Gravity.CENTER_VERTICAL);
        des.setLayoutParams(txtLp);
        // The description joins whichever parts exist, for example gender "female", a date of
        // birth and age "30" give "Female, <date> (30)". With no gender, the date or age stands
        // alone.
        String gender = "";
        if (isTextValid(patient.gender))
            gender = patient.gender;
        if (isTextValid(patient.getPatientDoB())) {
            if (gender.isEmpty())
                gender = DateTimeUtil.getDisplayDate(patient.getPatientDoB());
            else
                gender = TextUtils.makeFirstLetterCapital(gender) + ", " + DateTimeUtil.getDisplayDate(patient.getPatientDoB());
        }
        if (isTextValid(patient.age)) {
            if (gender.isEmpty())
                gender = patient.age;
            else
                gender = TextUtils.makeFirstLetterCapital(gender) + " (" + patient.age + ")";
        }
        des.setText(gender);
        ll.addView(des);
        firstRow.addView(ll);
        final ImageView cross = new ImageView(getAct());
        cross.setBackgroundResource(R.drawable.cross);
        txtLp = new LinearLayout.LayoutParams(_25px, _25px);
        cross.setLayoutParams(txtLp);
        cross.setTag(tagStr);
        if (isCrossShown)
            firstRow.addView(cross);
        // After confirmation, the row is removed and its pid is dropped from mPatientArray, and
        // the empty-patient view is shown again.
        cross.setOnClickListener(view -> DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, which -> {
            if (which == DialogUtil.CONFIRM_YES) {
                try {
                    if (parentLayout.findViewWithTag(view.getTag()) != null) {
                        parentLayout.removeView(parentLayout.findViewWithTag(view.getTag()));
                        mPatientArray.remove(patient.pid);
                        ((AQuery) mAQuery.id(R.id.visible_gone_relative)).visible();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }));

        final View seprator = new View(getAct());
        txtLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20);
        seprator.setBackgroundColor(Color.TRANSPARENT);
        seprator.setLayoutParams(txtLp);
        parentRl.addView(firstRow);
        parentRl.addView(seprator);
        parentLayout.addView(parentRl);
        ((AQuery) mAQuery.id(R.id.visible_gone_relative)).gone();
    }

    private void toggleRecurringView(boolean isRecurring) {
        int visibility = isRecurring ? View.VISIBLE : View.GONE;
        ((AQuery) mAQuery.id(R.id.ll_recurring)).visibility(visibility);
    }

    private boolean isSelectedLocValid() {
        return mSelectedLocation != null;
    }

    /**
     * Adapter for the slot dialog. A slot can be picked only when its booked appointments are
     * fewer than bookPerSlot and it is not blocked.
     */
    private class SlotListAdapter extends BaseAdapter {

        private OnItemSelectListener mOnItemSelectListener;
        private final ArrayList<SlotDetailModel.DaySlot> arrayListSlots;
        private final LayoutInflater mLayoutInflater;

        SlotListAdapter(Context context, ArrayList<SlotDetailModel.DaySlot> slots) {
            arrayListSlots = slots;
            mLayoutInflater = LayoutUtil.getLayoutInflater(context);
        }

        @Override
        public SlotDetailModel.DaySlot getItem(int position) {
            // Returns null when no slot list was given; getView reads the list directly.
            return arrayListSlots != null ? arrayListSlots.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return arrayListSlots != null ? arrayListSlots.size() : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SlotHolderView holder;
            int patientCount = 0;

            if (convertView == null) {
                holder = new SlotHolderView();
                convertView =
                        mLayoutInflater.inflate(R.layout.dialog_slot_list_item, parent, false);
                holder.tvSlotTime = (TextView) convertView.findViewById(R.id.tvSlotTime);
                holder.mParentView = (RelativeLayout) convertView.findViewById(R.id.llRowParent);
                convertView.setTag(holder);
            } else {
                holder = (SlotHolderView) convertView.getTag();
            }
            final SlotDetailModel.DaySlot slotDetail = (SlotDetailModel.DaySlot) arrayListSlots.get(position);
            String slotTime = slotDetail.startTime;
            int bookingPerSlot = TextUtils.getIntegerValue(slotDetail.bookPerSlot);
            holder.tvSlotTime.setText(DateTimeUtil.convertTimeFormat(slotTime, true));
            holder.tvSlotTime.setBackgroundColor(getColor(com.zaltero.sdk.R.color.white));
            // A slot with appointments gets a dark cyan time label and counts them. For example
            // bookPerSlot "2" with two appointments refuses selection with the limit toast.
            if (ListUtil.isValidList(slotDetail.appointments)) {
                patientCount = slotDetail.appointments.size();
                holder.tvSlotTime.setBackgroundColor(getColor(R.color.cyan_dark));
            }

            // Blocked slots use the block color and stay unselectable whatever their count.
            if (slotDetail.block) {
                holder.mParentView
                        .setBackgroundColor(getColor(R.color.calendar_block_color));
            } else {
                holder.mParentView.setBackgroundResource(R.drawable.summary_header_bg);
            }
            int finalPatientCount = patientCount;
            holder.mParentView.setOnClickListener(v -> {
                if (finalPatientCount < bookingPerSlot && !slotDetail.block) {
                    if (mOnItemSelectListener != null) mOnItemSelectListener.onItemSelected(slotDetail);
                } else {
                    showToast("Appointments booking per slots limit has exceeded. Please contact Practice Admin or change Booking per slot in Calendar.");
                }
            });
            return convertView;
        }

        public void setOnItemClickListener(OnItemSelectListener listener) {
            mOnItemSelectListener = listener;
        }

    }

    /**
     * Holds the views found once per inflated row, so recycled rows skip findViewById.
     */
    private static class SlotHolderView {
        TextView tvSlotTime, tvBlockReason;
        LinearLayout mContentParent;
        RelativeLayout mParentView;
    }

}
