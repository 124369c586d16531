/*
 * Schedules appointments for one patient on a month calendar: it loads the shown month's
 * appointments, lists them, and lets the user open a form for a tapped day or an existing entry.
 * Form edits go into the shared selected appointment of the OakMedSaveModel singleton, are checked
 * and copied by saveSelectedData, and are sent as one batch by performSaveService.
 * AppointSettingModel supplies cached roles, visit types, reasons and statuses, and
 * SlotDetailModel holds the time slots fetched for the chosen provider and day. The direction
 * "DirectForEditSch" switches to a single-appointment edit mode that opens the launch appointment
 * directly and saves on Update. Views are built in onViewCreated, which must run before any list,
 * form or slot callback, because those callbacks read the fields it sets.
 */
package fragments.Calendar.oakmed;

import com.ixnotec.speechanywhere.VuiController;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.CancelReason;
import fragments.Calendar.models.FlowLayoutDaysModel;
import fragments.Calendar.models.SlotDetailModel;
import fragments.Calendar.oakmed.adapters.OakMedAppointAdapter;
import fragments.Calendar.oakmed.models.AddAppointmentDuplicateModel;
import fragments.Calendar.oakmed.models.OakMedAppointModel;
import fragments.Calendar.oakmed.models.OakMedAppointSection;
import fragments.Calendar.oakmed.models.OakMedAppointment;
import fragments.Calendar.oakmed.models.OakMedPatAppointListModel;
import fragments.Calendar.oakmed.models.OakMedSaveModel;
import fragments.Calendar.oakmed.models.SchSearchModel;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.TCM.TCMUtil;
import fragments.TCM.models.TCMSettingsModel;
import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener;
import fragments.encounter.EncounterUtil;
import fragments.encounter.listeners.OnReasonAddedListener;
import fragments.encounter.models.AddReasonDataModel;
import fragments.encounter.models.EncType;
import fragments.encounter.models.VisitReason;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import listener.OnPassDataListener;

import models.Provider;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.AppointmentService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerAdapter;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.stickeyHeader.StickyHeaderGridLayoutManager;
import util.utilities.volley.ServiceUtil;

/**
 * Much of the form state is mirrored in fields such as mStrAptRole, mStrAptDuration,
 * selectedStatus and mSelectedRepeatUnit; these are set by spinner callbacks and only copied into
 * the selected appointment when saveSelectedData runs, so a spinner choice alone does not change
 * the stored appointment unless its callback writes it directly.
 */
@SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
public class NewCustomCalendarFragment extends BaseFragment {

    // Suffix stripped from duration labels so only the number is stored; a label "30 Minutes"
    // becomes "30", and the reverse is rebuilt when preselecting the spinner.
    private static final String MINUTES = " Minutes";
    private CalendarView mCalendarViews;
    private AutoCompleteTextView mProviderAutoTv;
    private VuiController mVuiController;
    private TextView mShowSelectedMonth;
    private MaterialSpinner mTimeEt;
    private EditText mDateEt;
    private RecyclerView mRecyclerView;
    // Decides what the back press does: true closes the form and returns to the list, false runs
    // the unsaved-changes check and leaves the screen.
    private boolean mIsFormOpen = false;
    private String mStrAptRole = "";
    // Empty or NONE means no provider is chosen; in that case time slots are filled from the role
    // and duration instead of being fetched for a provider.
    private String mProviderId = "";
    private String mRoleColor = NONE;
    private String mStrAptDuration = "";
    // Fallback start time for choosing the status list when the selected appointment has no start
    // time of its own.
    private String mSlotTime = NONE;
    private String selectedStatus = "";
    private String locationId = "";
    // Holds the unit label exactly as the spinner gives it; weekly handling compares it with the
    // padded text " Weeks ", so trimming it would hide the weekday row.
    private String mSelectedRepeatUnit = NONE;
    // Server-format date of the last tapped calendar cell; slot lookups prefer it over the text in
    // the date field.
    private String mSelectedDay = NONE;
    private VisitReason mVisitReason;
    private MaterialSpinner mDurationSpinner;
    private MaterialSpinner mRoleSpinner;
    private EditText mCommentsET;
    // Recomputed by updateTopMenuItem from the edited flags of all day models; it drives the save
    // menu item's visibility and the unsaved-changes prompt on back.
    private boolean mHasDatachanged = false;
    private MenuItem mSaveMenuItem;
    private OakMedAppointment mOakMedAppoint;
    private AppointmentService mAppointService;
    private MaterialSpinner mStatusSpinner;
    private EncType mEncounterType;
    private AutoCompleteTextView mVisitReasonAutoComp;
    private MaterialSpinner mVisitTypeAutoSpinner;
    // Second service instance built from getActivity() without the activity check;
    // getSelectedDayDetails uses it for slot lookups, while mAppointService handles list loading
    // and saving.
    private AppointmentService appointmentService;
    // Set by the role spinner, or built once in populateFormData from the appointment's stored
    // role title and color; a non-null value makes isValidPRole true and lets duration changes
    // refill time slots.
    private AppointSettingModel.ProviderRole providerRole;

    private Switch mRecurringSW;
    private LinearLayout mRecurringLL;
    private RadioButton mNumOfApptRdBtn;
    private RadioButton mDateApptRdBtn;
    private EditText mRepeatFreqEdt;
    private LinearLayout mDayLL;
    private EditText mNumOfApptEdt;
    private EditText mApptDateEdt;
    private MaterialSpinner mRepeatUnitSp;
    // -1 means no sticky header position has been recorded yet.
    private int mGroupSelection = -1;
    // Clone of the edit-mode appointment taken when it is first shown; back press compares the
    // edited appointment against it to decide whether to ask before discarding.
    private OakMedAppointment mBackAppointment;
    private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider providerSearchLayout;
    private String mDirection;

    // Private so instances come only from newInstance, which fills the arguments onCreate reads.
    private NewCustomCalendarFragment() {
    }

    // Stores the launch appointment under "key" plus the direction; the appointment must be
    // non-null because its patient pid, location id, name and id are read throughout without
    // checks.
    public static NewCustomCalendarFragment newInstance(OakMedAppointment childItem, String direction) {
        NewCustomCalendarFragment fragment = new NewCustomCalendarFragment();
        Bundle args = new Bundle();
        args.putSerializable("key", childItem);
        Util.putDirKey(args, direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list/save service is only created when a valid activity exists; later calls such as
        // loadListData assume it was created.
        if (isValidAct()) {
            mAppointService = new AppointmentService(getAct());
        }
        if (isValidArgs()) {
            mOakMedAppoint = (OakMedAppointment) getSerialize("key");
            mDirection = getArgDirStr();
        }
        // Created unconditionally from getActivity(); slot lookups in getSelectedDayDetails go
        // through this instance.
        appointmentService = new AppointmentService(getActivity());
    }

    // Compares the direction with "DirectForEditSch" through TextUtils.areTwoStrEqIgnore; true
    // changes the Save label to Update, saves the batch at once, and makes setListAdapter open the
    // launch appointment instead of showing the list.
    private boolean isForEdit() {
        return TextUtils.areTwoStrEqIgnore(mDirection, "DirectForEditSch");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs 300 ms after start on the UI handler to set the patient name, age and picture in
        // the action bar; it dereferences mOakMedAppoint, so a fragment built without
        // newInstance's appointment would fail here.
        mUiHandler.postDelayed(() -> {
            setActionBarSubTitle(mOakMedAppoint.patName, AppointmentUtil.getPatAge(mOakMedAppoint), false);
            setHeaderImage(false, mOakMedAppoint.patPid);
        }, 300L);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_calendar_layout, container, false);

    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // All view setup is skipped without a valid activity, leaving fields such as
        // mCalendarViews and mRecyclerView null for later callbacks.
        if (isValidAct()) {
            AppointmentUtil.getInstance().getAppointmentOptions(getAct(), false, null);
            mAQuery = new AQuery(getAct(), rootView);
            // The form and its buttons start hidden so the appointment list shows first; opening a
            // day or an entry swaps the two.
            goneView(mAQuery, R.id.appointment_form_layout, R.id.llBottomButtons);
            // Save runs saveFormData first so the form is checked and copied; in edit mode the
            // whole batch is then posted, otherwise the list is rebuilt only when the selected
            // appointment carries the edited flag.
            mAQuery.id(R.id.btnSave).text(isForEdit() ? "Update" : "Done").clicked(v -> {
                saveFormData();
                if (isForEdit()) {
                    performSaveService();
                } else {
                    if (isValidSelectAppoint() && getSelectedAppoint().isEdited) {
                        mUiHandler.post(this::setListAdapter);
                    }
                    KeyBoardUtil.hideKeyboardView(mRecyclerView);
                }

            });
            mAQuery.id(R.id.btnCancel).text("Discard");
            mRecyclerView = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);

            mShowSelectedMonth = getTV(mAQuery, R.id.tv_current_month);
            // The calendar must be bound before loadListData and updateTopTitle, which read its
            // current month and year; it also creates the recurring widgets that populateFormData
            // and saveSelectedData read later.
            handleCalenderView(rootView);
            loadListData(mCalendarViews.getCurMonth(), mCalendarViews.getCurYear());
            updateTopTitle(null);
            // Clearing the role spinner wipes the role from both the selected appointment and
            // mStrAptRole, so saveSelectedData then needs a provider instead.
            mRoleSpinner = getSpinnerOckMedCrossClick(R.drawable.case_ockmed, "Role", "Role", R.id.spRole, true, () -> {
                getSelectedAppoint().providerRole = NONE;
                mStrAptRole = NONE;
            });
            mVisitTypeAutoSpinner = getSpinnerOckMed(R.drawable.visit_type_ockmed, "Visit Type", "Visit Type", R.id.spCategory, true);
            mCommentsET = Util.getInputFieldWithLabel(mAQuery,R.drawable.comment_ockmed,"Type your comments here...","Comments",R.id.comments_et,false);
            mDateEt = Util.getDisableFloatingInputOckMed(mAQuery, R.drawable.date_ockmed, "Date", R.id.date_et, false, null,false);
            // The time field offers a clear action only when AppData reports isOakMed as false;
            // clearing resets the selected appointment's time to NONE.
            mTimeEt = getSpinnerOckMedCrossClick(R.drawable.clock_ockmed, "select Time", "Time", R.id.time_et, !AppData.getInstance().isOakMed(), () -> getSelectedAppoint().time = NONE);
            mDurationSpinner = getSpinnerOckMed(R.drawable.duration_ockmed,"Duration", "Duration", R.id.spApptDuration, true);
            mStatusSpinner = getSpinnerOckMed(R.drawable.status_ockmed, "Status", "Status", R.id.spStatus, true);
            mVisitReasonAutoComp = AutoCompleteUtil.getFloatingAutoCompleteTvOckMed(mAQuery, R.id.reason_auto_complete,R.drawable.visit_type_ockmed, "Visit reason", "select visit reason", false);
            // The slot picker opens only after SlotDetailModel holds valid data, which
            // getSelectedDayDetails requests once a provider is chosen; without it a toast is
            // shown.
            mTimeEt.setOnClickListener(v -> {
                if (SlotDetailModel.getInstance().isValidData()) {
                    Util.setListViewEmptyViewText(mAQuery, "");
                    showAddSlotDialog();
                } else {
                    showToast(getString(R.string.slot_not_found));
                }
            });
            // After a reason is added on the server, it is appended to the cached visitReasons
            // unless the response marks it as already added, creating the list when settings data
            // exists but reasons do not; either way the returned reason becomes mVisitReason and
            // setReasonData rebinds the field.
            EncounterUtil.getInstance().addReasonLayout(mAQuery, R.id.reason_auto_complete, getAct(), new OnReasonAddedListener() {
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
            // Caps the comments input at Constants.COMMENTS_LENGTH characters.
            Util.setInputTextLength(mCommentsET, Constants.COMMENTS_LENGTH);
            // Binds the role and visit type spinners; it must run after both spinners are created
            // above.
            populateDurationSpinner();
            ProviderSearchLayoutUtil.SearchLayout searchLayout = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Search Provider", mAQuery, true, new ProviderSearchEventCallback() {

                @Override
                public void onProviderSearchCallback(ProviderSearchModel data) {
                    mProviderId = data.getProviderId();
                    getSelectedDayDetails(true);
                    markEdited();
                    if(isValidSelectAppoint()) {
                        getSelectedAppoint().provider = new Provider();
                        getSelectedAppoint().provider.name = data.getProviderName();
                        getSelectedAppoint().provider.specialty = data.getProviderSpecialty();
                        getSelectedAppoint().provider.specialityId = data.getProviderSpecialtyID();
                        getSelectedAppoint().provider.id = mProviderId;
                        getSelectedAppoint().provName = data.getProviderName();
                        getSelectedAppoint().providerId = mProviderId;
                    }
                }

                @Override
                public void onCrossClick() {
                    SlotDetailModel.getInstance().onClearData();
                    getSelectedAppoint().providerId = null;
                    getSelectedAppoint().provider = null;
                    getSelectedAppoint().provName = null;
                    mProviderId = NONE;
                    if (providerRole == null && !isTextValid(mStrAptRole)) {
                        return;
                    }
                    DateTimeUtil.populateTimeSlot(getSlotTime());
                }
            });
            // The provider layout is kept so populateFormData can show an appointment's stored
            // provider.
            providerSearchLayout = searchLayout.setSearchLayout();
            mProviderAutoTv = searchLayout.getAutoComplete();
            // Binds status and duration spinners; it reads mStrAptDuration and selectedStatus, so
            // defaults set here apply to the first form opened.
            populateDurationTimeSpinner();
            // Reasons are bound here only when the cache already has them; otherwise the
            // add-reason callback binds them later.
            if (AppointSettingModel.getInstance().isVisitReasonsValid()) {
                setReasonData();
            }
        }
    }

    // Flags the shared selected appointment as edited; callers rely on it being non-null.
    public void markEdited() {
        getSelectedAppoint().setEdited();
    }

    private boolean isValidSelectAppoint() {
        return getSelectedAppoint() != null;
    }

    // Copies and checks the form; a failed check leaves the form open with a toast. Appointments
    // without a server id are always flagged edited so they join the batch, and in list mode a
    // passing form closes back to the list.
    public void saveFormData() {
        if (saveSelectedData(false)) {
            if (!TextUtils.isTextValid(getSelectedAppoint().id)) {
                markEdited();
            }
            if (!isForEdit()) {
                closeFormAndOpenList();
            }
        }
    }

    // Order matters: the flag is reset first so a later back press leaves the screen, then the
    // list is shown, the voice session closed, and the list rebuilt from the save model.
    private void closeFormAndOpenList() {
        mIsFormOpen = false;
        showView(mAQuery, R.id.pat_appointment_rv);
        goneView(mAQuery, R.id.appointment_form_layout, R.id.llBottomButtons);
        NuanceUtil.getInstance().close();
        setListAdapter();
    }

    // Binds the role and visit type spinners. Picking a role stores its text and color in the
    // fields and the selected appointment and, with no provider chosen, refills time slots from
    // the role and current duration. Picking a visit type stores its slug and title; when
    // practice-based colors are on and the type's time_slot is not zero, the role spinner items
    // are re-flagged so only the entry matching the shown role text stays selected.
    private void populateDurationSpinner() {

        SpinnerUtil.setSpinnerAdapter(getAct(), mRoleSpinner, SpinnerUtil.getSpinnerData(AppointSettingModel.getInstance().response.data.bulkAppointmentRoles), s -> {
            providerRole = (AppointSettingModel.ProviderRole) s.dataItem;
            mStrAptRole = providerRole.toString();
            getSelectedAppoint().providerRole = mStrAptRole;
            getSelectedAppoint().roleColor = providerRole.color;
            mRoleColor = providerRole.color;
            markEdited();
            if (!isTextValid(mProviderId)) {
                DateTimeUtil.populateTimeSlot(getSlotTime());
            }
        });
        // Preselects the role stored on the selected appointment, if one is selected.
        if (isValidSelectAppoint()) {
            SpinnerUtil.setSpinnerDefaultData(mRoleSpinner, getSelectedAppoint().providerRole);
        }
        if (AppointSettingModel.getInstance().isVisitTypeValid()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mVisitTypeAutoSpinner, SpinnerUtil.getSpinnerData(AppointSettingModel.getInstance().response.data.visitTypes),
                    s -> {
                        mEncounterType = (EncType) s.dataItem;
                        getSelectedAppoint().visitType = mEncounterType.slug;
                        getSelectedAppoint().visitTypeTitle = mEncounterType.type;
                        markEdited();
                        if (AppointSettingModel.getInstance().isValidData() && AppointSettingModel.getInstance().isColorPracticeBased()) {
                            if (!TextUtils.isStringZero(mEncounterType.time_slot)) {
                                SpinnerAdapter mySpinnerAdapter = (SpinnerAdapter) mRoleSpinner.getAdapter();
                                if (mySpinnerAdapter != null) {
                                    String selectedRole = mRoleSpinner.getText().toString();
                                    for (int i = 0; i < mySpinnerAdapter.getSpinnerData().size(); i++) {
                                        ((SpinnerItem) mySpinnerAdapter.getSpinnerData().get(i)).selected = ((SpinnerItem) mySpinnerAdapter.getSpinnerData().get(i)).toString().equalsIgnoreCase(selectedRole);
                                    }
                                    mySpinnerAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                    });
        }

    }

    // Looks up the calendar view and attaches its listeners; the recurring form widgets are also
    // created from this path.
    public void handleCalenderView(View rootView) {
        mCalendarViews = (CalendarView) rootView.findViewById(R.id.calendarView);
        setCalendarViewListeners();
    }

    private void setCalendarViewListeners() {
        mCalendarViews.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Clears SchSearchModel's open list before the form for the tapped day is opened.
                SchSearchModel.getInstance().clearOpenList();
                // Builds a year-month-day string from the calendar cell without zero padding and
                // parses it with "yyyy-MM-dd" into milliseconds, which are then turned into the
                // server date string passed on.
                long selectedDate = DateTimeUtil.getDateTimeToMilli(calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay(), "yyyy-MM-dd");
                openFormOnCellClick(DateTimeUtil.getServerDateFromMilliSeconds(selectedDate), false);
            }

        });
        // Each month swipe reloads that month's appointments from the service and updates the
        // title text.
        mCalendarViews.getMonthViewPager().setOnMonthChangeListener(calendar -> {
            Logger.log(calendar.getYear() + "::" + calendar.getMonth());
            loadListData(calendar.getMonth(), calendar.getYear());
            updateTopTitle(calendar);
        });
        handleAppointmentForm();
    }

    // A null calendar means use the view's current month and year; the "yyyy-MM" string is
    // reformatted to "MMMM yyyy" for display.
    private void updateTopTitle(Calendar calendar) {
        String currentYearAndMonth = mCalendarViews.getCurYear() + "-" + mCalendarViews.getCurMonth();
        if (calendar != null) {
            currentYearAndMonth = calendar.getYear() + "-" + calendar.getMonth();
        }
        String yearAndMonthTitle = DateTimeUtil.customDateFormat("yyyy-MM", "MMMM yyyy", currentYearAndMonth);
        mShowSelectedMonth.setText(yearAndMonthTitle);
    }

    // In edit mode the single appointment is moved to the tapped day and its slots are refreshed.
    // In list mode the form for the tapped day opens only if the current form can be left; a
    // partially filled new form first asks the user to discard it.
    private void openFormOnCellClick(String selectedDate, boolean isSwiped) {
        if (isForEdit()) {
            mSelectedDay = selectedDate;
            if (isValidSelectAppoint()) {
                getSelectedAppoint().date = selectedDate;
                mProviderId = getSelectedAppoint().providerId;
                // Replaces only the date part of "date time" values and keeps the time after the
                // first space, so "<old date> 10:30" becomes "<tapped date> 10:30"; values without
                // a space are left unchanged.
                if (isTextValid(getSelectedAppoint().startTime) && getSelectedAppoint().startTime.contains(SPACE)) {
                    getSelectedAppoint().startTime = selectedDate + SPACE + getSelectedAppoint().startTime.split(SPACE)[1];
                }
                if (isTextValid(getSelectedAppoint().endTime) && getSelectedAppoint().endTime.contains(SPACE)) {
                    getSelectedAppoint().endTime = selectedDate + SPACE + getSelectedAppoint().endTime.split(SPACE)[1];
                }
            }

            // Posted to the UI handler so the date field shows the new day before slots are
            // requested for it.
            mUiHandler.post(() -> {
                mDateEt.setText(DateTimeUtil.getDisplayDateF(selectedDate));
                getSelectedDayDetails(true);
            });
        } else {
            mIsFormOpen = true;
            showView(mAQuery, R.id.appointment_form_layout, R.id.llBottomButtons);
            // Moving on is allowed when nothing is selected, when the current form passes the
            // silent check (which also writes the form into it), or when it is a saved appointment
            // with a server id; only an unsaved draft that fails the check reaches the dialog.
            if (!isValidSelectAppoint() || saveSelectedData(true) || TextUtils.isTextValid(getSelectedAppoint().id)) {

                mSelectedDay = selectedDate;
                populatedPreFillData(mSelectedDay);
                goneView(mAQuery, R.id.pat_appointment_rv);
                addEventToCal();
                if (isSwiped) {
                    updateCalendarDate(selectedDate);
                }
                addNuanceControl();
            } else {
                DialogUtil.showCustomConformationDialog(getAct(), "Discard", "No",DialogUtil.CONFIRM, "You have partially filled the appointment form. Moving away will discard " +
                        "the changes. Do you want to discard the changes?", false, pos -> {

                    // Accepting flags the draft isDeleted "1" and not edited, loads the tapped
                    // day's appointment or a new draft, and fetches slots for it.
                    if (DialogUtil.isAccept(pos)) {
                        mSelectedDay = selectedDate;
                        getSelectedAppoint().isDeleted = "1";
                        getSelectedAppoint().isEdited = false;
                        populatedPreFillData(mSelectedDay);
                        goneView(mAQuery, R.id.pat_appointment_rv);
                        addEventToCal();
                        getSelectedDayDetails(true);
                        if (isSwiped) {
                            updateCalendarDate(selectedDate);
                        }
                    } else if (TextUtils.isTextValid(mSelectedDay)) {
                        ArrayList<Long> times = new ArrayList<>();
                        times.add(DateTimeUtil.getTimeToMilli(mSelectedDay));
                        getSelectedDayDetails(true);
                        if (isSwiped) {
                            mDateEt.setText(DateTimeUtil.getDisplayDateF(mSelectedDay));
                        }
                    }
                    addNuanceControl();
                });
            }

        }

    }

    // Opens a voice session through NuanceUtil only if none is open; 450 ms later dictation is
    // turned off for the pickers and numeric fields and left on for the comments and reason
    // fields. The reason field is reset to NONE on every call.
    private void addNuanceControl() {
        if (!NuanceUtil.getInstance().isSessionOpen()) {
            mVuiController = NuanceUtil.getInstance().initWithVuiController(getAct());
            mUiHandler.postDelayed(() -> {
                disableSpeechViewNew(
                        mDateEt,
                        mTimeEt,
                        mVisitTypeAutoSpinner,
                        mRoleSpinner,
                        mStatusSpinner,
                        mDurationSpinner,
                        mProviderAutoTv,
                        mRepeatFreqEdt,
                        mRepeatUnitSp,
                        mNumOfApptEdt,
                        mApptDateEdt
                );
                enableSpeechViewDelay(mCommentsET, mVisitReasonAutoComp);

            }, 450L);
        }
        AutoCompleteUtil.setDefaultData(mVisitReasonAutoComp, NONE);
    }

    // The selected appointment lives in the OakMedSaveModel singleton, not in this fragment, so it
    // persists across form openings and is null until a form is first opened.
    private OakMedAppointment getSelectedAppoint() {
        return OakMedSaveModel.getInstance().selectedAppointment;
    }

    // Reuses the appointment that getAppointmentByDate returns for the date; if none exists, a
    // blank appointment carrying only that date is created and added to the save model before the
    // form is filled.
    private void populatedPreFillData(String cellDate) {

        OakMedSaveModel.getInstance().selectedAppointment = OakMedSaveModel.getInstance().getAppointmentByDate(cellDate);
        if (getSelectedAppoint() == null) {
            OakMedSaveModel.getInstance().selectedAppointment = new OakMedAppointment();
            getSelectedAppoint().date = cellDate;
            OakMedSaveModel.getInstance().add(getSelectedAppoint());
        }
        populateFormData();

    }

    // Runs 450 ms later, reading the selected appointment at that time; it copies every stored
    // value into the form widgets and then refreshes time slots.
    private void populateFormData() {
        mUiHandler.postDelayed(() -> {
            OakMedAppointment appointment = getSelectedAppoint();
            configureButtons();
            // When the form shows the launch appointment and it lacks an encounter id, the launch
            // appointment's encId is copied onto it.
            if (isEqualStr(mOakMedAppoint.id, appointment.id) && !isTextValid(appointment.encId)) {
                appointment.encId = mOakMedAppoint.encId;
            }
            populateDurationSpinner();

            // The stored visit type slug is looked up in the cached visit types for its display
            // text; an appointment with a valid encounter gets the visit type spinner disabled.
            if (isTextValid(appointment.visitType)) {
                mUiHandler.post(() -> {
                    EncType objByKV = (EncType) DataUtil.getObjByKV(AppointSettingModel.getInstance().response.data.visitTypes, "slug", appointment.visitType);
                    if (objByKV != null) {
                        mVisitTypeAutoSpinner.setText(objByKV.toString());
                    }
                    if (appointment.isValidEnc()) {
                        SpinnerUtil.disableSpinner(getAct(), mVisitTypeAutoSpinner);
                    }
                });
            } else {
                mVisitTypeAutoSpinner.setText(NONE);
            }

            if (isTextValid(appointment.visitReason)) {
                mUiHandler.post(() -> {
                    VisitReason objByKV = (VisitReason) DataUtil.getObjByKV(AppointSettingModel.getInstance().response.data.visitReasons, "slug", appointment.visitReason);
                    if (objByKV != null) {
                        mVisitReasonAutoComp.setText(objByKV.toString());
                    }
                });
            } else {
                mVisitReasonAutoComp.setText(NONE);
            }
            // An empty status shows "Scheduled"; selectedStatus is then read back from the spinner
            // so it matches what is displayed.
            if (!isTextValid(appointment.status)) {
                mStatusSpinner.setText("Scheduled");
            } else {
                mStatusSpinner.setText(TextUtils.getValidText(appointment.status));
            }
            selectedStatus = mStatusSpinner.getSelectedText();
            // A stored provider id without a Provider object gets a minimal one holding only id
            // and name, so the provider layout and the save check see a provider.
            if (appointment.provider == null && TextUtils.isTextValid(appointment.providerId)) {
                appointment.provider = new Provider();
                appointment.provider.id = appointment.providerId;
                appointment.provider.name = appointment.provName;
            }
            mDateEt.setText(appointment.getAppointDateTime(true));
            if (isTextValid(appointment.time)) {
                mTimeEt.setText(DateTimeUtil.convertTimeFormat(appointment.time, true));
            } else {
                String[] parts = TextUtils.getValidText(appointment.startTime).split(" ");
                if (parts.length == 2) {
                    mTimeEt.setText(DateTimeUtil.convertTimeFormat(parts[1], true));
                } else {
                    mTimeEt.setText(NONE);
                }
            }
            mRoleSpinner.setText(TextUtils.getValidText(appointment.providerRole));

            // The role object is built only when none exists yet, so an earlier spinner choice on
            // this fragment is kept.
            if (providerRole == null) {
                providerRole = new AppointSettingModel.ProviderRole();
                providerRole.title = appointment.providerRole;
                providerRole.color = appointment.roleColor;
            }
            // With neither a provider nor a role stored, the appointment defaults to the provider
            // from ProviderUtil.getProviderInfo, which also sets mProviderId and marks it edited.
            if (appointment.provider != null) {
                providerSearchLayout.setSelectedProvider(appointment.provider);
            } else if (appointment.providerRole == null && isValidSelectAppoint()) {
                getSelectedAppoint().provider = new Provider();
                getSelectedAppoint().provider.name = ProviderUtil.getProviderInfo().name;
                getSelectedAppoint().provider.specialty = ProviderUtil.getProviderInfo().specialty;
                getSelectedAppoint().provider.id = ProviderUtil.getProviderInfo().id;
                getSelectedAppoint().provName = ProviderUtil.getProviderInfo().name;
                getSelectedAppoint().providerId = ProviderUtil.getProviderInfo().id;
                mProviderId = ProviderUtil.getProviderInfo().id;
                providerSearchLayout.setSelectedProvider(getSelectedAppoint().provider);
                markEdited();
            }
            // The switch is on when isRecurring is "1"; off hides both the repeat options and the
            // weekday row.
            mRecurringSW.setChecked(TextUtils.isValueOne(appointment.isRecurring));
            if (!mRecurringSW.isChecked()) {
                goneViews(mRecurringLL, mDayLL);
            } else {
                // The weekday row is rebuilt from the stored weekDays only when repeatUnit equals
                // the padded label " Weeks ".
                if (isEqualStr(appointment.repeatUnit, " Weeks ")) {
                    String weekDays = NONE;
                    if (isTextValid(appointment.weekDays)) {
                        weekDays = appointment.weekDays;
                    }
                    AppointmentUtil.populateDaysInFlowLayout(getAct(), mDayLL, weekDays);
                    showViews(mDayLL);
                }
                showViews(mRecurringLL);
            }
            mRepeatFreqEdt.setText(TextUtils.getValidText(appointment.repeatFrequency));
            // The stored unit is shown with its first letter capitalised to match the spinner
            // labels.
            SpinnerUtil.setSpinnerDefaultData(mRepeatUnitSp, TextUtils.makeFirstLetterCapital(appointment.repeatUnit));
            mSelectedRepeatUnit = appointment.repeatUnit;
            // A repeatUntil of "date" means repeatUntilVal holds a server date, shown in display
            // format; any other value is treated as a count of appointments.
            if (isEqualStr(appointment.repeatUntil, "date")) {
                mApptDateEdt.setText(DateTimeUtil.getDisplayDate(appointment.repeatUntilVal));
            } else {
                mNumOfApptEdt.setText(TextUtils.getValidText(appointment.repeatUntilVal));
            }
            mCommentsET.setText(TextUtils.getValidText(appointment.comments));
            // No start time yet means slots must be fetched for the provider; otherwise time slots
            // are refilled from the current duration.
            if (!isTextValid(appointment.startTime)) {
                getSelectedDayDetails(false);
            } else {
                DateTimeUtil.populateTimeSlot(getSlotTime());
            }
        }, 450L);
    }

    // Sends every changed appointment in one request with the patient pid and location id from the
    // launch appointment. Each day model contributes its getChangeDate list. A valid response with
    // conflicts shows them before leaving; otherwise the message is toasted and the screen closes
    // only on a valid code. With no save data the screen closes at once.
    private void performSaveService() {
        if (OakMedSaveModel.getInstance().isValidData()) {
            try {
                JSONObject jObject = new JSONObject();
                jObject.put("pid", mOakMedAppoint.patPid);
                jObject.put("location_id", mOakMedAppoint.locId);
                ArrayList<OakMedAppointment> list = new ArrayList<>();
                for (OakMedAppointModel model : OakMedSaveModel.getInstance().appointments) {
                    ArrayList<OakMedAppointment> changeDate = model.getChangeDate();
                    if (ListUtil.isValidList(changeDate)) {
                        list.addAll(changeDate);
                    }
                }
                jObject.put("appointments", GsonUtil.getJSONArr(list));
                mAppointService.saveOakMedPatAppoints(jObject, () -> {
                    if (ServiceUtil.isValidCode(AddAppointmentDuplicateModel.getInstance().response.code) && AddAppointmentDuplicateModel.getInstance().isConflicts()) {
                        // super.onCustomBackPress skips this class's override, so leaving after a
                        // save does not show the unsaved-changes prompt again.
                        DialogUtil.showInfoHtmlDialog(getAct(), "Caution!", AddAppointmentDuplicateModel.getInstance().response.data.conflicts, i -> super.onCustomBackPress());
                    } else {
                        showToast(AddAppointmentDuplicateModel.getInstance().response.message);
                        if (ServiceUtil.isValidCode(AddAppointmentDuplicateModel.getInstance().response.code)) {
                            super.onCustomBackPress();
                        }
                    }
                });

            } catch (Exception ex) {
                Logger.log(ex);
            }

        } else {
            super.onCustomBackPress();
        }
    }

    // Silent check mode: toast only when not validating for a date change
    private void showToast(String msg, boolean isCheck) {
        if (!isCheck) {
            showToast(msg);
        }
    }

    // Checks the form against the selected appointment and returns false at the first failure,
    // with a toast unless isCheck is true. Values are written as checks pass, so a later failure
    // can leave earlier fields already updated; for example, frequency "0" fails after isRecurring
    // is already set to "1". With no selected appointment it returns false and writes nothing.
    private boolean saveSelectedData(boolean isCheck) {
        if (getSelectedAppoint() != null) {

            if (!TextUtils.isTextValid(getSelectedAppoint().visitType)) {
                showToast("Please select visit type", isCheck);
                return false;
            }
            // At least one of a provider or a role is required for every appointment.
            if (getSelectedAppoint().provider == null && !isTextValid(getSelectedAppoint().providerRole)) {
                showToast("Please select either as provider or a role", isCheck);
                return false;
            }
            // When AppData reports isOakMed as false, a provider and a chosen time are both
            // required.
            if (!AppData.getInstance().isOakMed()) {
                if (getSelectedAppoint().provider == null) {
                    showToast(getString(R.string.provider_select), isCheck);
                    return false;
                }
                if (!isTextValid(getFieldText(mTimeEt))) {
                    showToast(getString(R.string.slot_select), isCheck);
                    return false;
                }
            }
            if (mRecurringSW.isChecked()) {
                getSelectedAppoint().isRecurring = "1";
                String repeatFreq = TextUtils.getFieldText(mRepeatFreqEdt);
                if (!TextUtils.isValidValues(repeatFreq)) {
                    showToast("Please enter the recurring frequency", isCheck);
                    return false;
                }
                if (TextUtils.isNotPositiveInt(repeatFreq)) {
                    showToast("Frequency must be 1 or greater than 1", isCheck);
                    return false;
                }
                getSelectedAppoint().repeatFrequency = repeatFreq;
                // Role text and color from the fields are copied only in the recurring path.
                getSelectedAppoint().providerRole = mStrAptRole;
                getSelectedAppoint().roleColor = mRoleColor;
                if (!TextUtils.isValidValues(mSelectedRepeatUnit)) {
                    showToast("Please select frequency unit", isCheck);
                    return false;
                }
                // The unit is stored lowercased, while the weekly check below still uses the
                // padded label from the spinner.
                getSelectedAppoint().repeatUnit = mSelectedRepeatUnit.toLowerCase();

                if (isEqualStr(mSelectedRepeatUnit, " Weeks ")) {
                    String weekDays = FlowLayoutDaysModel.getInstance().getSelectedDaysValue();
                    if (!TextUtils.isValidValues(weekDays)) {
                        showToast("Please select at least one day of week", isCheck);
                        return false;
                    }
                    getSelectedAppoint().weekDays = weekDays;
                }

                // repeatUntilVal starts as the count text; the end date, if any, is converted to
                // server format so it can replace it in date mode.
                String repeatUntil, repeatUntilVal = TextUtils.getFieldText(mNumOfApptEdt);
                String endDate = TextUtils.getFieldText(mApptDateEdt);
                if (TextUtils.isValidValues(endDate)) {
                    endDate = DateTimeUtil.getServerDateFormat(endDate);
                }
                // The checked radio button decides between a positive count, stored as
                // "num_of_appointments", and an end date, stored as "date".
                if (mNumOfApptRdBtn.isChecked()) {
                    if (!TextUtils.isValidValues(repeatUntilVal)) {
                        showToast("Please enter Number of appointments", isCheck);
                        return false;
                    }
                    if (TextUtils.isNotPositiveInt(repeatUntilVal)) {
                        showToast("Number of appointments must be 1 or greater than 1", isCheck);
                        return false;
                    }
                    repeatUntil = "num_of_appointments";
                } else {
                    if (!TextUtils.isValidValues(endDate)) {
                        showToast("Please select end date", isCheck);
                        return false;
                    }
                    repeatUntil = "date";
                    repeatUntilVal = endDate;
                }
                getSelectedAppoint().repeatUntil = repeatUntil;
                getSelectedAppoint().repeatUntilVal = repeatUntilVal;

            } else {
                // A non-recurring appointment has its repeat-until, frequency and unit fields
                // cleared.
                getSelectedAppoint().repeatUntil = null;
                getSelectedAppoint().repeatUntilVal = null;
                getSelectedAppoint().repeatFrequency = null;
                getSelectedAppoint().repeatUnit = null;
                getSelectedAppoint().repeatFrequency = null;
            }
            // Comments, duration, status and reason each mark the appointment edited only when
            // they differ from what it stores; the reason text goes into both title and
            // visitReason.
            String visitReason = TextUtils.getFieldText(mVisitReasonAutoComp);
            String comments = TextUtils.getFieldText(mCommentsET);
            if (!isEqualStr(comments, getSelectedAppoint().comments)) {
                markEdited();
            }
            getSelectedAppoint().comments = comments;
            if (!isEqualStr(mStrAptDuration, getSelectedAppoint().duration)) {
                markEdited();
            }
            getSelectedAppoint().duration = mStrAptDuration;
            if (!isEqualStr(selectedStatus, getSelectedAppoint().status)) {
                markEdited();
            }
            getSelectedAppoint().status = selectedStatus;
            if (!isEqualStr(visitReason, getSelectedAppoint().title)) {
                markEdited();
            }
            getSelectedAppoint().title = visitReason;
            getSelectedAppoint().visitReason = visitReason;
            return true;
        }
        return false;
    }


    private void handleAppointmentForm() {
        handleRecurringView();

    }

    // Binds the recurring widgets and fills the weekday row with no days selected. The switch
    // toggles only the repeat options container, the count mode starts active, and the unit
    // spinner is bound before any form is filled.
    private void handleRecurringView() {

        mRecurringSW = getSwitch(mAQuery, R.id.sw_recurring);
        mRecurringLL = getLinearLayout(R.id.ll_recurring, mAQuery);
        mNumOfApptRdBtn = (RadioButton) getView(mAQuery, R.id.rdBtn_num_of_appt);
        mDateApptRdBtn = (RadioButton) getView(mAQuery, R.id.rdBtn_appt_date);
        mRepeatFreqEdt = Util.getNumberFloatingInput(mAQuery, "Repeat Every", R.id.edt_repeat_freq, 3, true);
        mDayLL = getLinearLayout(R.id.ll_days, mAQuery);
        AppointmentUtil.populateDaysInFlowLayout(getAct(), mDayLL, NONE);
        mNumOfApptEdt = Util.getNumberFloatingInput(mAQuery, "Number Of Appointments", R.id.edt_num_of_appt, 3, true);
        mApptDateEdt = Util.getDisableFloatingInput(mAQuery, "End Date", R.id.edt_appt_date, true, null, false);
        mRepeatUnitSp = SpinnerUtil.getCustomSpinner(getAct(), "Select Unit", R.id.sp_repeat_unit, true, null);
        mRecurringSW.setOnClickListener(v -> mRecurringLL.setVisibility(mRecurringSW.isChecked() ? View.VISIBLE : View.GONE));
        mNumOfApptRdBtn.setChecked(true);
        toggleRepeatUntilView(false);
        mNumOfApptRdBtn.setOnClickListener(v -> toggleRepeatUntilView(false));
        mDateApptRdBtn.setOnClickListener(v -> toggleRepeatUntilView(true));
        populateRepeatUnitSp();
        populateDefaultData();
    }

    private void populateDefaultData() {
    }

    // Keeps exactly one end condition active: date mode attaches the date picker and clears and
    // disables the count, count mode detaches the picker and clears the date.
    private void toggleRepeatUntilView(boolean isEndDate) {
        if (isEndDate) {
            mDateApptRdBtn.setChecked(true);
            mNumOfApptRdBtn.setChecked(false);
            mApptDateEdt.setOnClickListener(mDateFieldClickListener);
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

    // Opens the date picker writing into the end date field.
    private final View.OnClickListener mDateFieldClickListener = v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mApptDateEdt, true, false);

    // A chosen unit is stored as given, and the weekday row is shown only for " Weeks " and hidden
    // for any other unit.
    private void populateRepeatUnitSp() {
        SpinnerUtil.setSpinnerAdapter(getAct(), mRepeatUnitSp, SpinnerUtil.getSpinnerData(AppointmentUtil.getRepeatUnitSpDataList()), s -> {
            String value = (String) s.dataItem;
            if (TextUtils.isValidValues(value)) {
                mSelectedRepeatUnit = value;
                mDayLL.setVisibility(View.GONE);
                if (isEqualStr(value, " Weeks ")) {
                    mDayLL.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    // Requests appointments from the first date of the month for that month's number of days;
    // valid data is dumped into the save model and the list rebuilt, otherwise the empty message
    // is shown.
    private void loadListData(int month, int year) {
        mAppointService.getOakMedPatAppointList(mOakMedAppoint.patPid, DateTimeUtil.getFirstDateOfMonth(month, year),
                DateTimeUtil.getTotalDaysInMonth(month, year), () -> {
                    if (OakMedPatAppointListModel.getInstance().isValidData()) {
                        OakMedSaveModel.getInstance().dumpServiceModel();
                        setListAdapter();
                    } else {
                        setEmptyMsg();
                    }
                });

    }

    // Clears the adapter so no stale rows remain under the empty message.
    private void setEmptyMsg() {
        mRecyclerView.setAdapter(null);
        Util.setListViewEmptyViewText(mAQuery, "There are no scheduled appointments");
    }

    // Binds the status and duration spinners. The start time used to pick the status list comes
    // from the selected appointment, or mSlotTime when it has none, in which case slots are also
    // fetched. From RPM enrollment the list depends on whether that start is after now in
    // "yyyy-MM-dd HH:mm"; otherwise the required statuses are used.
    private void populateDurationTimeSpinner() {
        String slotTime = mSlotTime;
        if (getSelectedAppoint() != null) {
            if (isTextValid(getSelectedAppoint().startTime)) {
                slotTime = getSelectedAppoint().startTime;
            } else {
                getSelectedDayDetails(false);
            }
        }
        ArrayList<String> appointStatuses;
        if (RPMUtil.isFromRpmEnrollment(mDirection)) {
            appointStatuses = AppointSettingModel.getInstance().getStatusListForFutureDate(DateTimeUtil.isStartDateGreater(slotTime, DateTimeUtil.getCurrentDateTimeSS(), "yyyy-MM-dd HH:mm"));
        } else {
            appointStatuses = AppointSettingModel.getInstance().getRequiredStatuses();
        }

        // Without the delete-appointment permission from GlobalACLModel, any status change is
        // refused and the spinner reverts to selectedStatus. Choosing the cancelled status opens
        // the cancel-reason flow, whose result stores reason and text on the selected appointment.
        SpinnerUtil.setSpinnerAdapter(getAct(), mStatusSpinner, SpinnerUtil.getSpinnerDataForString(appointStatuses), s -> {
            if (!GlobalACLModel.getInstance().isDelAppointment()) {
                showToast(AppointmentUtil.CANCEL_PERMISSION_ALERT);
                SpinnerUtil.setSpinnerDefaultData(mStatusSpinner, selectedStatus);
                return;
            }

            selectedStatus = (String) s.dataItem;

            if (isEqualStr(selectedStatus, AppointmentUtil.CANCELLED)) {
                AppointmentUtil.handleCancelStatus(getAct(), NONE, getSelectedAppoint().isValidEnc(), new OnPassDataListener() {
                    @Override
                    public void setSelectedData(Object passedData) {
                        CancelReason reason= (CancelReason) passedData;
                        getSelectedAppoint().cancelReason = reason.reason;
                        getSelectedAppoint().cancelReasonText = reason.text;
                    }
                }, null);
            }
        });
        setAppointStatus();
        // Picking a duration stores only the number; with no provider but a role present, cached
        // slots are dropped and time slots refilled with the new length.
        ArrayList<String> durations = new ArrayList<>(Arrays.asList(getAct().getResources().getStringArray(R.array.appointment_duration_array)));
        SpinnerUtil.setSpinnerAdapter(getAct(), mDurationSpinner, SpinnerUtil.getSpinnerDataForString(durations), s -> {

            String duration = (String) s.dataItem;
            if (duration != null) {
                mStrAptDuration = duration.replace(MINUTES, "");
                if (!isTextValid(mProviderId) && isValidPRole()) {
                    SlotDetailModel.getInstance().onClearData();
                    DateTimeUtil.populateTimeSlot(getSlotTime());
                }
            }
        });

        // With no duration chosen yet, the third entry (index 2) of the duration array becomes the
        // default, so the array needs at least three entries.
        if (ListUtil.isValidList(durations) && !TextUtils.isValidValues(mStrAptDuration)) {
            mStrAptDuration = durations.get(2).replace(MINUTES, "");
            SpinnerUtil.setSpinnerDefaultData(mDurationSpinner, mStrAptDuration + " Minutes");
        }

    }

    // Only fills an empty status: "Scheduled" when the status list has it, otherwise the first
    // status; if the status data is not valid, selectedStatus stays empty and the spinner is set
    // to that empty value.
    private void setAppointStatus() {
        if (!TextUtils.isTextValid(selectedStatus)) {
            if (AppointSettingModel.getInstance().isValidStatusesData()) {
                selectedStatus = "Scheduled";
                if (!AppointSettingModel.getInstance().isScheduleExist()) {
                    selectedStatus = AppointSettingModel.getInstance().getFirstStatus();
                }
            }
            SpinnerUtil.setSpinnerDefaultData(mStatusSpinner, selectedStatus);
        }
    }

    private boolean isValidPRole() {
        return providerRole != null;
    }

    // Duration used for time slot filling, falling back to "15" when none is chosen.
    private String getSlotTime() {
        return isTextValid(mStrAptDuration) ? mStrAptDuration : "15";
    }
    // Sorts the cached reasons by title ignoring case, changing the shared list in place, then
    // binds the autocomplete with the current reason; a pick in the list replaces mVisitReason.
    private void setReasonData() {
        String reason = "";
        if (mVisitReason != null) {
            reason = mVisitReason.toString();
        }
        AppointSettingModel.getInstance().response.data.visitReasons.sort((r1, r2) -> r1.title.compareToIgnoreCase(r2.title));
        reason = getReasonFromTCM(reason);
        AutoCompleteUtil.setWithLocalData(getAct(), mVisitReasonAutoComp, AppointSettingModel.getInstance().response.data.visitReasons, reason, s -> {
            mVisitReason = (VisitReason) s;
        });
    }

    // From the TCM direction the reason is looked up by name, high complexity when
    // TCMUtil.complexity is "high" in any case, else moderate. If the lookup finds nothing,
    // mVisitReason becomes null and the passed reason is returned unchanged.
    private String getReasonFromTCM(String reason) {
        if (TCMUtil.isFromTCM(mDirection)) {
            mVisitReason = TCMSettingsModel.getInstance().getVisitReasonSlugFromName((TCMUtil.complexity.equalsIgnoreCase("high")) ?
                    "TCM High Complexity" : "TCM Moderate Complexity");
            if (mVisitReason != null) {
                reason = mVisitReason.title;
            }
        }
        return reason;
    }

    private boolean isFromPatSearch() {
        return TextUtils.isValidDir(mDirection, "OakMedPatDirection");
    }

    // Flattens all day models into one list and builds calendar markers from each model's date. A
    // date "YYYY-MM-DD" is split at its last hyphen for the day, then at the next one back for
    // month and year. Markers are keyed by the calendar's string form, so one entry is kept per
    // day.
    private ArrayList<OakMedAppointment> getSectionData() {
        ArrayList<OakMedAppointment> appointments = new ArrayList<>();
        Map<String, Calendar> map = new HashMap<>();
        for (OakMedAppointModel model : OakMedSaveModel.getInstance().appointments) {
            String date = model.date;
            int lastIndex = date.lastIndexOf("-");
            date = date.substring(0, lastIndex);
            appointments.addAll(model.getDate());
            int day = TextUtils.getIntegerValue(model.date.substring(lastIndex + 1));
            int beginIndex = date.lastIndexOf("-");
            int month = TextUtils.getIntegerValue(date.substring(beginIndex + 1));
            int year = TextUtils.getIntegerValue(date.substring(0, beginIndex));
            Calendar calendar = getSchemeCalendar(year, month, day, model.getDate());
            map.put(calendar.toString(), calendar);
        }
        mCalendarViews.setSchemeDate(map);
        return appointments;
    }

    // Linear search for the launch appointment by id; null when the loaded list does not contain
    // it.
    private OakMedAppointment getAppointById(ArrayList<OakMedAppointment> sectionData) {
        for(OakMedAppointment dto : sectionData) {
                if (isEqualStr(mOakMedAppoint.id, dto.id)) {
                    return dto;
                }
        }
        return null;
    }

    // Runs on the UI handler. In edit mode it finds the launch appointment, snapshots a clone for
    // the back-press comparison, and opens it; if the id is not found nothing opens. In list mode
    // it binds the adapter with click-to-edit and long-press-to-delete, then refreshes the save
    // menu.
    private void setListAdapter() {
        mUiHandler.post(() -> {

            ArrayList<OakMedAppointment> sectionData = getSectionData();
            if (ListUtil.isValidList(sectionData)) {
                if (isForEdit()) {
                    OakMedAppointment dto = getAppointById(sectionData);
                    if (dto != null) {
                        mBackAppointment = dto.clone();
                        openFormForEdit(dto);
                    }
                } else {
                    OakMedAppointAdapter adapter = new OakMedAppointAdapter(getAct(), sectionData);
                    RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mRecyclerView);
                    mRecyclerView.setAdapter(adapter);
                    adapter.setOnItemClickListener(data -> {
                        mIsFormOpen = true;
                        OakMedAppointment model = (OakMedAppointment) data;
                        openFormForEdit(model);
                    });
                    // A confirmed delete flags the appointment isDeleted "1" and edited, and fills
                    // a missing date from the part of startTime before the first space; a failure
                    // there is only logged. The list and save menu are then rebuilt.
                    adapter.setOnLongClickListener(data -> {
                        OakMedAppointment model = (OakMedAppointment) data;
                        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to delete?", position -> {
                            if (DialogUtil.isAccept(position)) {
                                model.isDeleted = "1";
                                model.setEdited();
                                try {
                                    if(!TextUtils.isTextValid(model.date)) {
                                        model.date = model.startTime.split(" ")[0];
                                    }
                                } catch (Exception ex) {
                                    Logger.logException(ex);
                                }
                                setListAdapter();
                                updateTopMenuItem();
                            }
                        });

                    });
                    addEventToCal();
                    updateTopMenuItem();
                    Util.setListViewEmptyViewText(mAQuery, NONE);
                }
            } else {
                setEmptyMsg();
            }
        });
    }

    // Makes the tapped appointment the shared selection and ensures it has a date, taken from date
    // or from the date part of startTime, before filling and showing the form.
    private void openFormForEdit(OakMedAppointment model) {
        OakMedSaveModel.getInstance().selectedAppointment = model;
        if (TextUtils.isTextValid(model.date)) {
            getSelectedAppoint().date = model.date;
        } else if (TextUtils.isTextValid(model.startTime)) {
            getSelectedAppoint().date = model.startTime.split(" ")[0];
        }
        populateFormData();
        showView(mAQuery, R.id.appointment_form_layout, R.id.llBottomButtons);
        goneView(mAQuery, R.id.pat_appointment_rv);
        updateCalendarDate(getCellDate(model));
        addNuanceControl();
    }

    private long updatedDate(Calendar calendar) {
        return DateTimeUtil.getDateTimeToMilli(calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay(), "yyyy-MM-dd");
    }

    private void setHeaderChangeListener(StickyHeaderGridLayoutManager.HeaderStateChangeListener headerStateChangeListener) {
        if (mRecyclerView == null) {
            return;
        }
        StickyHeaderGridLayoutManager manager = (StickyHeaderGridLayoutManager) mRecyclerView.getLayoutManager();
        if (manager != null) {
            manager.setHeaderStateChangeListener(headerStateChangeListener);
        }
    }

    private final StickyHeaderGridLayoutManager.HeaderStateChangeListener mHeaderChangeListener = (query, header, section, sectionSelectedPosition) -> {
        if (mGroupSelection == -1) {
            mGroupSelection = query;
        }
        if (query > mGroupSelection) {
            mGroupSelection = query;
            updateCalendarOnChange(header);
        } else if (mGroupSelection > query) {
            mGroupSelection = query;
            updateCalendarOnChange(header);
        }
    };

    private void updateCalendarOnChange(View header) {
        try {
            if (mCalendarViews != null) {
                String cellDate = getCellDate(((OakMedAppointSection) header.getTag()).childItemData.get(0));
                updateCalendarDate(cellDate);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void updateCalendarDate(String cellDate) {
        if (TextUtils.isTextValid(cellDate)) {
            long timeToMilli = DateTimeUtil.getTimeToMilli(cellDate);
        }
    }

    // Returns the part of startTime before the first space, or the date field when startTime is
    // empty.
    private String getCellDate(OakMedAppointment dto) {
        String date = dto.startTime;
        if (!TextUtils.isTextValid(date)) {
            date = dto.date;
        } else {
            String[] spiltDate = date.split(" ");
            date = spiltDate[0];
        }
        return date;
    }

    // Saved appointments, those with a server id, get a Remove button that deletes; unsaved drafts
    // get Discard.
    private void configureButtons() {
        if (isValidSelectAppoint()) {
            if (isTextValid(getSelectedAppoint().id)) {
                mAQuery.id(R.id.btnCancel).text("Remove").clicked(v -> askForDelete(true));
            } else {
                mAQuery.id(R.id.btnCancel).text("Discard").clicked(v -> askForDelete(false));
            }
        }
    }


    // On confirm the appointment is flagged isDeleted "1". A saved one is flagged edited so the
    // deletion goes out in the next batch, with its date filled from startTime if missing; an
    // unsaved draft is flagged not edited. The form then closes back to the list.
    private void askForDelete(boolean isForDel) {
        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to " + (isForDel ? "delete?" : "discard?"), i -> {
            if (DialogUtil.isAccept(i)) {
                getSelectedAppoint().isDeleted = "1";
                if (TextUtils.isTextValid(getSelectedAppoint().id)) {
                    try {
                        if(!TextUtils.isTextValid(getSelectedAppoint().date)) {
                            getSelectedAppoint().date = getSelectedAppoint().startTime.split(" ")[0];
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                    getSelectedAppoint().isEdited = true;
                } else {
                    getSelectedAppoint().isEdited = false;
                }
                setListAdapter();
                goneView(mAQuery, R.id.appointment_form_layout, R.id.llBottomButtons);
                showView(mAQuery, R.id.pat_appointment_rv);
                NuanceUtil.getInstance().close();
            }
        });
    }

    // Builds the marked calendar cell with one colored marker per appointment from getRoleColor;
    // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
    @SuppressWarnings("ConstantConditions")
    private Calendar getSchemeCalendar(int year, int month, int day, ArrayList<OakMedAppointment> appointDetails) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        // The counter is checked before adding, so markers for indices 0, 1 and 2 are added and
        // the loop returns before a fourth.
        if (ListUtil.getListCount(appointDetails) > 0) {
            int i = 0;
            Iterator<OakMedAppointment> iterator = appointDetails.iterator();
            // At most three scheme markers per day
            while (iterator.hasNext()) {
                if(i > 2) {
                    return calendar;
                }
                calendar.addScheme(Color.parseColor(iterator.next().getRoleColor()), NONE);
                i++;
            }
        }
        return calendar;
    }

    // The save item reference is kept so updateTopMenuItem can show it only when there are edited
    // appointments.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.oakmed_cal_menu, menu);
        mSaveMenuItem = menu.findItem(R.id.action_save_bulk);

    }

    // When the save model has no valid data, mHasDatachanged keeps its previous value; otherwise
    // it is true as soon as any day model reports an edit.
    private void updateTopMenuItem() {
        if (OakMedSaveModel.getInstance().isValidData()) {
            mHasDatachanged = false;
            for (OakMedAppointModel model : OakMedSaveModel.getInstance().appointments) {
                if (model.isEdited()) {
                    mHasDatachanged = true;
                    break;
                }
            }
        }
        if (null != mSaveMenuItem) {
            mSaveMenuItem.setVisible(mHasDatachanged);
        }
    }

    // The save menu item sends the whole batch before the default handling runs.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save_bulk) {
            performSaveService();
        }
        return super.onOptionsItemSelected(item);
    }

    // An open form closes back to the list. With unsaved edits, "Discard" leaves without saving
    // and "Save" sends the batch. Without them, the form is copied once more and, in edit mode, a
    // change compared with the snapshot asks before discarding.
    @Override
    public void onCustomBackPress() {
        if (mIsFormOpen) {
            closeFormAndOpenList();
        } else {
            updateTopMenuItem();
            if (mHasDatachanged) {
                DialogUtil.showCustomConformationDialog(getAct(), "Discard", "Save", NONE, "You have unsaved appointments. Do you want to save the changes?", i -> {
                    if (!DialogUtil.isAccept(i)) {
                        performSaveService();
                    } else {
                        super.onCustomBackPress();
                    }
                });
                // Makes the unsaved-changes dialog non-cancelable so the user must choose to save
                // or discard.
                DialogUtil.setNonCancelableDialog();
            } else {
                saveFormData();
                if (isForEdit() && isValidSelectAppoint() && mBackAppointment != null && getSelectedAppoint().isNotEqual(mBackAppointment)) {
                    discardDialog(() -> super.onCustomBackPress());
                } else {
                    super.onCustomBackPress();
                }
            }
        }
    }

    // Hides the keyboard and title bar text and closes the voice session before the view is
    // destroyed.
    @Override
    public void onDestroyView() {
        KeyBoardUtil.hideKeyboardView(mRecyclerView);
        hideTitleBarBelowTv();
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    //==================== Start ========Slots View ================

    private void getSelectedDayDetails(boolean isDefault) {

        // Drops cached slots first so old slots are never shown for a new provider or day. The
        // date comes from mSelectedDay, then from the date field parsed as "MM/dd/yyyy", then
        // today. A lookup also needs the launch appointment's location id; isDefault true
        // suppresses the missing-location toast.
        SlotDetailModel.getInstance().onClearData();
        if (isTextValid(mProviderId)) {

            String currentDate;
            if (isTextValid(mSelectedDay)) {
                currentDate = mSelectedDay;
            } else {
                currentDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", "" + mDateEt.getText());
                if (currentDate.isEmpty()) {
                    currentDate = "" + DateTimeUtil.getCurrentDate(false);
                }
            }

            if (isValidPro() && (TextUtils.isTextValid(mOakMedAppoint.locId) || isTextValid(mOakMedAppoint.locId))) {
                mTimeEt.setText("");
                // The callback is named by the string "getSlotDetailCallBack", so that public
                // method must keep this exact name; TCM or RPM directions pass true for the extra
                // flag.
                appointmentService.getDayDetails(mProviderId, currentDate, mOakMedAppoint.locId, TCMUtil.isFromTCM(mDirection) ||
                        RPMUtil.isFromRpm(mDirection), new CallBack(this, "getSlotDetailCallBack"), true);
            } else {
                if (!isDefault) {
                    showToast("Location cannot be empty.");
                }
            }
        } else {
            Util.setListViewEmptyViewText(mAQuery, "Please select provider to see available time slots");
        }
    }

    // Target of the named service callback; stores the received slot model in the SlotDetailModel
    // singleton for showAddSlotDialog.
    public void getSlotDetailCallBack(Object s, Object o) {
        SlotDetailModel.getInstance().setList((SlotDetailModel) o);
    }


    // Only rejects null, so an empty id passes this check.
    public boolean isValidPro() {
        return mProviderId != null;
    }

    // Lists the cached slots of the chosen day. Picking a slot closes the dialog, shows its start
    // time, takes the slot length as the duration, stores the time on the selected appointment
    // converted back from the shown text, and marks it edited.
    public void showAddSlotDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View view = getAct().getLayoutInflater().inflate(R.layout.dialog_select_slot, null);
        builder.setView(view);
        final Dialog alertDialog = builder.create();
        final AQuery aQuery = new AQuery(getAct(), view);
        ListView listView = Util.getListViewWithEmptyView(aQuery);
        Util.setListViewEmptyViewText(aQuery, NONE);
        listView.setDivider(ContextCompat.getDrawable(getAct(), R.drawable.tranparent_drawable));
        listView.setDividerHeight(10);
        SlotListAdapter captainsListAdapter = new SlotListAdapter(getAct(), SlotDetailModel.getInstance().response.data.slots);
        captainsListAdapter.setOnItemClickListener(data -> {
            alertDialog.dismiss();
            SlotDetailModel.DaySlot daySlot = (SlotDetailModel.DaySlot) data;
            mTimeEt.setText(DateTimeUtil.convertTimeFormat(daySlot.startTime, true));
            mStrAptDuration = daySlot.slotTime;
            SpinnerUtil.setSpinnerDefaultData(mDurationSpinner, mStrAptDuration + " Minutes");
            // The time is read back from the field just set, so the stored value follows the
            // field's display format conversion.
            getSelectedAppoint().time = DateTimeUtil.convertTimeFormat(getTimeText(), false);
            markEdited();
        });
        listView.setAdapter(captainsListAdapter);
        DialogUtil.show(alertDialog, getActivity());
    }

    private String getTimeText() {
        return NONE + mTimeEt.getText();
    }

    private void addEventToCal() {
    }

    // Adapter over the day's slots; a null list gives a count of zero.
    private class SlotListAdapter extends BaseAdapter {

        private final ArrayList<SlotDetailModel.DaySlot> arrayListSlots;
        private OnItemSelectListener mOnItemSelectListener;
        private final LayoutInflater mLayoutInflater;

        SlotListAdapter(Context context, ArrayList<SlotDetailModel.DaySlot> arraySlots) {
            this.arrayListSlots = arraySlots;
            this.mLayoutInflater = LayoutUtil.getLayoutInflater(context);
        }

        @Override
        public SlotDetailModel.DaySlot getItem(int i) {
            return arrayListSlots != null ? arrayListSlots.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getCount() {
            return arrayListSlots != null ? arrayListSlots.size() : 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            SlotHolderView holder;

            if (view == null) {
                holder = new SlotHolderView();
                view = mLayoutInflater.inflate(R.layout.dialog_slot_list_item, viewGroup, false);
                holder.tvSlotTime = (TextView) view.findViewById(R.id.tvSlotTime);
                holder.mParentView = (RelativeLayout) view.findViewById(R.id.llRowParent);
                view.setTag(holder);
            } else {
                holder = (SlotHolderView) view.getTag();
            }
            // Each row compares the slot's booked appointments with its bookPerSlot limit; booked
            // slots get a darker time background and blocked slots a block color.
            SlotDetailModel.DaySlot daySlot = arrayListSlots.get(position);
            String sTime = daySlot.startTime;
            int availableSlotCount = 0;
            int bookPerSlotLimit = TextUtils.getIntegerValue(daySlot.bookPerSlot);
            holder.tvSlotTime.setText(DateTimeUtil.convertTimeFormat(sTime, true));
            holder.tvSlotTime.setBackgroundColor(getColor(com.zaltero.sdk.R.color.white));
            if (ListUtil.isValidList(daySlot.appointments)) {
                availableSlotCount = daySlot.appointments.size();
                holder.tvSlotTime.setBackgroundColor(getColor(R.color.cyan_dark));
            }
            if (daySlot.block) {
                holder.mParentView.setBackgroundColor(getColor(R.color.calendar_block_color));
            } else {
                holder.mParentView.setBackgroundResource(R.drawable.summary_header_bg);
            }
            int finalAvailableSlotCount = availableSlotCount;
            holder.mParentView.setOnClickListener(v -> {
                // A slot is selectable only when its booked count is below the limit and it is not
                // blocked; with bookPerSlot "2", one booking still allows a pick, two show the
                // limit message.
                if (finalAvailableSlotCount < bookPerSlotLimit && !daySlot.block) {
                    if (mOnItemSelectListener != null) {
                        mOnItemSelectListener.onItemSelected(daySlot);
                    }
                } else {
                    showToast("Appointments booking per slots limit has exceeded. Please contact Practice Admin or change Booking per slot in Calendar.");
                }
            });
            return view;
        }

        public void setOnItemClickListener(OnItemSelectListener onItemSelectListener) {
            this.mOnItemSelectListener = onItemSelectListener;
        }
    }

    // View holder cached in each row's tag so convertView reuse skips findViewById.
    private static class SlotHolderView {
        TextView tvSlotTime;
        RelativeLayout mParentView;
        LinearLayout mContentParent;
        TextView tvBlockReason;
    }

//==================== End ========Slots View ================
}
