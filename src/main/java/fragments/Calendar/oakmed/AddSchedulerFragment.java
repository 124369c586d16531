/*
 * Fragment that shows a month calendar beside a patient's appointment list and lets the user
 * create, edit, reschedule, delete and bulk-save appointments for that patient. loadListData
 * fetches one month of appointments, OakMedSaveModel.dumpServiceModel moves them into the shared
 * save model, and setListAdapter turns that model into a sectioned list plus coloured day markers
 * on the calendar. Opening a day or a list row makes one appointment the selected one in
 * OakMedSaveModel.selectedAppointment. The form widgets write straight into that object, and
 * saveSelectedData validates the form and copies the remaining fields into it. performSaveService
 * later posts every changed appointment in one request. Widgets must be built in onViewCreated,
 * including the recurring panel through handleCalenderView, before the deferred populateFormData
 * reads them.
 */
package fragments.Calendar.oakmed;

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
import fragments.TCM.models.TCMSettingsModel;
import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener;
import fragments.encounter.EncounterUtil;
import fragments.encounter.listeners.OnReasonAddedListener;
import fragments.encounter.models.AddReasonDataModel;
import fragments.encounter.models.EncType;
import fragments.encounter.models.VisitReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.OnPassDataListener;

import models.Provider;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.AppointmentService;
import services.CallBack;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.stickeyHeader.StickyHeaderGridLayoutManager;

import static fragments.RemoteMonitoring.util.RPMUtil.isFromRpm;
import static fragments.RemoteMonitoring.util.RPMUtil.isFromRpmEnrollment;
import static fragments.TCM.TCMUtil.complexity;
import static fragments.TCM.TCMUtil.isFromTCM;
import static java.util.Arrays.asList;
import static org.evsarix.carecinch.R.id.*;
import static util.utilities.DataUtil.getObjByKV;
import static util.utilities.DateTimeUtil.convertTimeFormat;
import static util.utilities.DateTimeUtil.getCurrentDate;
import static util.utilities.DateTimeUtil.getCurrentDateTimeSS;
import static util.utilities.DateTimeUtil.getDateTimeToMilli;
import static util.utilities.DateTimeUtil.getTotalDaysInMonth;
import static util.utilities.DateTimeUtil.isStartDateGreater;
import static util.utilities.GsonUtil.getJSONArr;
import static util.utilities.ProviderUtil.getProviderInfo;
import static util.utilities.TextUtils.getIntegerValue;
import static util.utilities.TextUtils.getValidText;
import static util.utilities.TextUtils.isNotPositiveInt;
import static util.utilities.TextUtils.isValidValues;
import static util.utilities.TextUtils.isValueOne;
import static util.utilities.TextUtils.makeFirstLetterCapital;
import static util.utilities.TextUtils.validateInputField;
import static util.utilities.Util.getDisableFloatingInputOckMed;
import static util.utilities.Util.getInputFieldWithLabel;
import static util.utilities.Util.getListViewWithEmptyView;
import static util.utilities.Util.getNumberFloatingInput;
import static util.utilities.Util.getNumberFloatingInputNoFocus;
import static util.utilities.Util.setEnOrDisField;
import static util.utilities.listAdapterUtil.ListUtil.getListCount;
import static util.utilities.listAdapterUtil.ListUtil.isValidList;
import static util.utilities.volley.ServiceUtil.isValidCode;

/**
 * Most shared state lives in singletons (OakMedSaveModel, AppointSettingModel, SlotDetailModel,
 * FlowLayoutDaysModel). The fields here cache widget references and the user's latest choices
 * until saveSelectedData copies them onto the selected appointment.
 */
public class AddSchedulerFragment extends BaseFragment {
    /**
     * Suffix added to duration values for display in the spinners and removed again when a value
     * is read back, so "30 Minutes" is stored as "30".
     */
    private static final String MINUTES = " Minutes";
    private CalendarView mCalendarViews;
    private RecyclerView mRecyclerView;
    private TextView mShowSelectedMonth;
    private AQuery mAQuery;
    private OakMedAppointment mOakMedAppoint;
    private AutoCompleteTextView mVisitReasonAutoComp, mProviderAutoTv, mVisitTypeAutoSpinner;
    private MaterialSpinner mRepeatUnitSp;
    private AppointmentService mAppointService;
    private OakMedAppointAdapter mCalListAdapter;
    private AutoCompleteTextView mRoleSpinner;
    private EditText mCommentsET, mDateEt;
    private EditText mRepeatFreqEdt, mNumOfApptEdt, mApptDateEdt;
    private MaterialSpinner mStatusSpinner, mDurationSpinner, mTimeEt;
    private Switch mRecurringSW;
    private LinearLayout mRecurringLL, mDayLL;
    private RadioButton mNumOfApptRdBtn, mDateApptRdBtn;
    private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider providerSearchLayout;
    private AppointSettingModel.ProviderRole providerRole;
    /**
     * mProviderId decides which slot source is used: with a provider id, getSelectedDayDetails
     * asks the service for that provider's day; without one, slots are generated locally from the
     * duration through DateTimeUtil.populateTimeSlot.
     */
    private String mStrAptRole = "", mProviderId = "", mRoleColor = NONE, mStrAptDuration = "";
    /**
     * Fallback start time used by populateDurationTimeSpinner when there is no selected
     * appointment or it has no startTime.
     */
    private final String mSlotTime = NONE;
    /**
     * Status chosen in the status spinner. saveSelectedData copies it to the appointment, and the
     * spinner is reset to this value when the user lacks the delete permission.
     */
    private String selectedStatus = "";
    private EncType mEncounterType;
    private VisitReason mVisitReason;
    /**
     * Repeat unit as the spinner gives it, compared against " Weeks " with the surrounding spaces
     * and stored lower-cased on the appointment. dateSelected is only a scratch holder while the
     * date field is parsed.
     */
    private String mSelectedRepeatUnit = NONE, dateSelected;
    /**
     * mSelectedDay holds the server-format date whose form is open and is compared with a new tap
     * to decide whether a discard prompt is needed. mDirection is the navigation key that selects
     * the edit, reschedule, provider-note, triage, TCM and RPM behaviours.
     */
    private String mSelectedDay = NONE, mDirection;
    /**
     * mIsFormOpen makes back press close the form first; mIsOpened is a one-shot for the
     * provider-note flow; mHasDataChanged is recomputed by updateTopMenuItem; mSetCalendarScroll
     * makes onCalendarSelect skip the selection fired by a programmatic scroll.
     */
    private boolean mIsFormOpen = false, mIsOpened = false, mHasDataChanged = false, mSetCalendarScroll = false;
    /**
     * Index of the last sticky header seen; -1 until the header listener first fires.
     */
    private int mGroupSelection = -1;
    private MenuItem mSaveMenuItem;
    /**
     * Clone of the appointment as it was when opened in edit or provider-note mode. Back press
     * compares the current appointment with it, and a new provider-note appointment copies its
     * visit type from it.
     */
    private OakMedAppointment mBackAppointment;
    /**
     * Gate checked by loadListData; it is set before the request starts.
     */
    private boolean mIsServiceCalling = false;

    /**
     * Construction goes through newInstance so the appointment and direction arguments are
     * attached.
     */
    private AddSchedulerFragment() {
    }

    /**
     * Stores the appointment under "key" and the direction through Util.putDirKey; onCreate reads
     * both back with getSerialize and getArgDirStr.
     */
    public static AddSchedulerFragment newInstance(OakMedAppointment apt, String direction) {
        AddSchedulerFragment fragment = new AddSchedulerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key", apt);
        Util.putDirKey(bundle, direction);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The service is created only while the activity is valid; loadListData,
        // getSelectedDayDetails and performSaveService all call through it.
        if (isValidAct()) mAppointService = new AppointmentService(getAct());
        if (isValidArgs()) {
            mOakMedAppoint = (OakMedAppointment) getSerialize("key");
            mDirection = getArgDirStr();
        }
        // True only for the provider-note direction; setListAdapter consumes it once to open a
        // clone of the passed appointment instead of showing the list.
        mIsOpened = EncounterUtil.isFromProviderNote(mDirection);
        // Cleared on each creation so the first loadListData call is not blocked.
        mIsServiceCalling = false;
    }

    /**
     * Edit and reschedule both count as edit mode. In this mode the form opens directly on the
     * passed appointment, the save button reads "Update", and saving posts at once instead of
     * waiting for the menu's bulk save.
     */
    private boolean isForEdit() {
        return isEqualStr(mDirection, "DirectForEditSch") || isReschedule();
    }

    private boolean isReschedule() {
        return isEqualStr(mDirection, "TriageRescheduleDirect");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs 300 ms after start to fill the action bar with the patient's name, age and header
        // image; it reads mOakMedAppoint, so the argument must already have been loaded in
        // onCreate.
        mUiHandler.postDelayed(() -> {
            setActionBarSubTitle(mOakMedAppoint.patFullName, AppointmentUtil.getPatAge(mOakMedAppoint), false);
            setHeaderImage(false, mOakMedAppoint.patPid);
        }, 300);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_calendar_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isValidAct()) return;
        // Appointment options are requested before building the widgets, which read roles, visit
        // types, statuses and reasons from AppointSettingModel.
        AppointmentUtil.getInstance().getAppointmentOptions(getAct(), false, null);

        mAQuery = new AQuery(getAct(), view);
        // The form and its buttons start hidden so the list shows first; openFormOnCellClick and
        // openFormForEdit show them.
        goneView(mAQuery, appointment_form_layout, llBottomButtons);
        // After saveFormData passes validation, edit mode posts at once with performSaveService.
        // Otherwise the change stays in the save model: the list is rebuilt when the appointment
        // is flagged edited, and the keyboard is hidden. The server is written later from the
        // bulk-save menu item.
        mAQuery.id(btnSave).text(isForEdit() ? "Update" : "Done").clicked(view1 -> {
            if (saveFormData(true)) {
                if (isForEdit()) performSaveService();
                else {
                    if (isValidSelectAppoint() && getSelectedAppoint().isEdited) {
                        mUiHandler.post(this::setListAdapter);
                    }
                    KeyBoardUtil.hideKeyboardView(mRecyclerView);
                }
            }
        });
        // The cancel button says "Discard" until configureButtons relabels it for the appointment
        // that is open.
        mAQuery.id(btnCancel).text("Discard");

        mRecyclerView = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        mShowSelectedMonth = getTV(mAQuery, tv_current_month);

        // Builds the calendar, its listeners and the recurring panel. It may already start a load
        // for the passed appointment's month, and because loadListData returns while
        // mIsServiceCalling is set, the next call then does nothing; it loads the current month
        // only when no earlier load was started.
        handleCalenderView(view);
        loadListData(mCalendarViews.getCurMonth(), mCalendarViews.getCurYear());
        updateTopTitle(null);
        mRoleSpinner = AutoCompleteUtil.getFloatingAutoCompleteTvOckMed(mAQuery, spRole, R.drawable.case_ockmed, "Role", "Role", true);
        mAQuery.id(spRole).getView().findViewById(addReasonImgV).setVisibility(View.GONE);
        mVisitTypeAutoSpinner = AutoCompleteUtil.getFloatingAutoCompleteTvOckMed(mAQuery, spCategory, R.drawable.visit_type_ockmed, "Visit Type", "Visit Type", true);
        mAQuery.id(spCategory).getView().findViewById(addReasonImgV).setVisibility(View.GONE);
        mCommentsET = getInputFieldWithLabel(mAQuery, R.drawable.comment_ockmed, "Type your comments here...", "Comments", comments_et, false);
        mDateEt = getDisableFloatingInputOckMed(mAQuery, R.drawable.date_ockmed, "Date", date_et, false, null, false);
        // The cross action blanks the selected appointment's time, so a cleared field is not
        // written back on the next save.
        mTimeEt = getSpinnerOckMedCrossClick(R.drawable.clock_ockmed, "select Time", "Time", time_et, !isOakMed(), () -> getSelectedAppoint().time = NONE);
        mDurationSpinner = getSpinnerOckMed(R.drawable.duration_ockmed, "Duration", "Duration", spApptDuration, true);
        mStatusSpinner = getSpinnerOckMed(R.drawable.status_ockmed, "Status", "Status", spStatus, true);
        mVisitReasonAutoComp = AutoCompleteUtil.getFloatingAutoCompleteTvOckMed(mAQuery, reason_auto_complete, R.drawable.visit_type_ockmed, "Visit Reason", "select visit reason", false);

        // The slot picker opens only after getSelectedDayDetails has filled SlotDetailModel for
        // the chosen provider and day; otherwise the user only sees the "slot not found" toast.
        mTimeEt.setOnClickListener(v -> {
            if (SlotDetailModel.getInstance().isValidData()) {
                Util.setListViewEmptyViewText(mAQuery, "");
                showAddSlotDialog();
            } else showLongToast(getString(R.string.slot_not_found));
        });


        // When a new visit reason is added, it is appended to the settings list so the
        // autocomplete can offer it; the list is created first if settings exist without reasons.
        // A reason flagged isAdded only triggers a toast. In both cases it becomes the selected
        // reason and the autocomplete is rebound.
        EncounterUtil.getInstance().addReasonLayout(mAQuery, reason_auto_complete, getAct(), new OnReasonAddedListener() {
            @Override
            public void onAddSuccess() {
                if (!AddReasonDataModel.getInstance().response.data.isAdded) {
                    if (AppointSettingModel.getInstance().isVisitReasonsValid()) {
                        AppointSettingModel.getInstance().response.data.visitReasons.add(AddReasonDataModel.getInstance().response.data);
                    } else if (AppointSettingModel.getInstance().isDataValid()) {
                        AppointSettingModel.getInstance().response.data.visitReasons = new ArrayList<>();
                        AppointSettingModel.getInstance().response.data.visitReasons.add(AddReasonDataModel.getInstance().response.data);
                    }
                } else showToast("This reason already exists");
                mVisitReason = AddReasonDataModel.getInstance().response.data;
                setReasonData();

            }

            @Override
            public void onAddError() {
                showToast(AddReasonDataModel.getInstance().response.message);
            }
        });
        // Limits comment input to Constants.COMMENTS_LENGTH characters.
        Util.setInputTextLength(mCommentsET, Constants.COMMENTS_LENGTH);
        populateDurationSpinner();
        // Choosing a provider records its id, refetches that provider's slots for the open day and
        // copies the provider into both the nested provider object and the flat
        // provName/providerId fields, which populateFormData reads in turn.
        ProviderSearchLayoutUtil.SearchLayout layout = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Search Provider", mAQuery, true, new
                ProviderSearchEventCallback() {
                    @Override
                    public void onProviderSearchCallback(ProviderSearchModel item) {
                        mProviderId = item.getProviderId();
                        Logger.log("calling API 2");
                        // Clearing callForSlot makes getSelectedDayDetails blank the time field,
                        // because a slot picked for the previous provider no longer applies.
                        mOakMedAppoint.callForSlot = false;
                        getSelectedDayDetails(true);
                        markEdited();
                        if (isValidSelectAppoint()) {
                            getSelectedAppoint().provider = new Provider();
                            getSelectedAppoint().provider.name = item.getProviderName();
                            getSelectedAppoint().provider.specialty = item.getProviderSpecialty();
                            getSelectedAppoint().provider.specialityId = item.getProviderSpecialtyID();
                            getSelectedAppoint().provider.id = mProviderId;
                            getSelectedAppoint().provName = item.getProviderName();
                            getSelectedAppoint().providerId = mProviderId;
                        }
                    }

                    @Override
                    public void onCrossClick() {
                        // Clearing the provider also drops fetched slots. If a role is still
                        // chosen, slots are regenerated locally from the current duration, as
                        // populateTimeSlot is used whenever there is no provider id.
                        SlotDetailModel.getInstance().onClearData();
                        getSelectedAppoint().providerId = null;
                        getSelectedAppoint().provider = null;
                        getSelectedAppoint().provName = null;
                        mProviderId = NONE;
                        if (providerRole != null || isTextValid(mStrAptRole))
                            DateTimeUtil.populateTimeSlot(getSlotTime());
                    }
                });
        providerSearchLayout = layout.setSearchLayout();
        mProviderAutoTv = layout.getAutoComplete();
        populateDurationTimeSpinner();
        // The reason list is bound now only if settings already hold reasons; otherwise binding
        // waits for a reason to be added.
        if (AppointSettingModel.getInstance().isVisitReasonsValid()) {
            setReasonData();
        }

    }

    /**
     * Flags the selected appointment as changed; updateTopMenuItem reads these flags through the
     * day models to show the bulk-save item. Needs a selected appointment.
     */
    public void markEdited() {
        getSelectedAppoint().setEdited();
    }

    /**
     * Used when the visit type is cleared, so that an appointment whose only change was picking a
     * visit type is no longer counted as changed.
     */
    public void unMarkEdited() {
        getSelectedAppoint().setUnedited();
    }

    private boolean isValidSelectAppoint() {
        return getSelectedAppoint() != null;
    }

    /**
     * isAlertNeed is inverted into saveSelectedData's quiet flag, so validation toasts appear only
     * when alerts are wanted. A new appointment (no id) is always flagged edited. The form closes
     * except in plain edit mode, and returns false with the form left open when validation fails.
     */
    public boolean saveFormData(boolean isAlertNeed) {
        if (saveSelectedData(!isAlertNeed)) {
            if (!TextUtils.isTextValid(getSelectedAppoint().id))
                markEdited();
            if (!isForEdit() || EncounterUtil.isFromProviderNote(mDirection)) {
                closeFormAndOpenList();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns to the list: the form is hidden, any speech session is closed, and the list and
     * calendar markers are rebuilt from the save model.
     */
    private void closeFormAndOpenList() {
        mIsFormOpen = false;
        showView(mAQuery, pat_appointment_rv);
        goneView(mAQuery, appointment_form_layout, llBottomButtons);
        NuanceUtil.getInstance().close();
        setListAdapter();
    }

    /**
     * Binds the role and visit-type autocompletes from AppointSettingModel and prefills the role
     * of the selected appointment; populateFormData calls it again for each form opened.
     */
    private void populateDurationSpinner() {
        if (AppointSettingModel.getInstance().isValidRoles()) {
            // A chosen role is stored both in the fragment and on the appointment, with its colour
            // used for calendar markers. Without a provider the time slots are regenerated from
            // the duration. The cross clears role and colour on both.
            AutoCompleteUtil.setWithLocalDataOakMed(getAct(), mRoleSpinner, AppointSettingModel.getInstance().response.data.bulkAppointmentRoles, NONE, selectedRole -> {
                providerRole = (AppointSettingModel.ProviderRole) selectedRole;
                mStrAptRole = providerRole.toString();
                getSelectedAppoint().providerRole = mStrAptRole;
                getSelectedAppoint().roleColor = providerRole.color;
                mRoleColor = providerRole.color;
                markEdited();
                if (!isTextValid(mProviderId)) DateTimeUtil.populateTimeSlot(getSlotTime());
                AutoCompleteUtil.showAutoCompleteCrossImageForOakMEd(mAQuery, mRoleSpinner, spRole, true, () -> {
                    getSelectedAppoint().providerRole = NONE;
                    mStrAptRole = NONE;
                    getSelectedAppoint().roleColor = NONE;
                    mRoleColor = NONE;
                });
            });
        }
        // With a saved role the text is prefilled and a cross attached that clears it; otherwise
        // toggleCrossSearchImgForOakMedOnly is called for the empty role field.
        if (isValidSelectAppoint() && TextUtils.isTextValid(getSelectedAppoint().providerRole) && getSelectedAppoint().providerRole != null) {
            AutoCompleteUtil.setDefaultData(mRoleSpinner, getSelectedAppoint().providerRole);
            AutoCompleteUtil.showAutoCompleteCrossImageForOakMEd(mAQuery, mRoleSpinner, spRole, true, () -> {
                getSelectedAppoint().providerRole = NONE;
                mStrAptRole = NONE;
            });
        } else {
            AutoCompleteUtil.toggleCrossSearchImgForOakMedOnly(mAQuery, spRole, true);
        }
        if (AppointSettingModel.getInstance().isVisitTypeValid()) {
            // The visit type is stored as slug (visitType) and display title (visitTypeTitle);
            // saveSelectedData refuses to save while visitType is blank.
            AutoCompleteUtil.setWithLocalDataOakMed(getAct(), mVisitTypeAutoSpinner, AppointSettingModel.getInstance().response.data.visitTypes, NONE, selectedItem -> {
                mEncounterType = (EncType) selectedItem;
                getSelectedAppoint().visitType = mEncounterType.slug;
                getSelectedAppoint().visitTypeTitle = mEncounterType.type;
                markEdited();
                AutoCompleteUtil.showAutoCompleteCrossImageForOakMEd(mAQuery, mVisitTypeAutoSpinner, spCategory, true, () -> {
                    mEncounterType = null;
                    getSelectedAppoint().visitType = NONE;
                    getSelectedAppoint().visitTypeTitle = NONE;
                    unMarkEdited();
                });
            });
        }
    }

    public void handleCalenderView(View view) {
        mCalendarViews = view.findViewById(calendarView);
        setCalendarViewListeners();

    }

    /**
     * The passed appointment's date comes back as MM/dd/yyyy, so parts [0], [1] and [2] are month,
     * day and year, and scrollToCalendar takes year, month, day in that order. Anything else, or a
     * failure, leaves the calendar on the current month.
     */
    private void setCalendarViewListeners() {
        try {
            String date = mOakMedAppoint.getAppointDateTime(true);
            String[] splitDate = date.split("/");
            if (splitDate.length == 3) {
                mCalendarViews.scrollToCalendar(getIntegerValue(splitDate[2]), getIntegerValue(splitDate[0]), getIntegerValue(splitDate[1]));
                Logger.log("calaenter 1");
                loadListData(getIntegerValue(splitDate[0]), getIntegerValue(splitDate[2]));
                updateTopTitle(null);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        mCalendarViews.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // A scroll made by populateFormData sets mSetCalendarScroll first, so its
                // resulting selection is skipped instead of reopening the form; the flag is
                // cleared after every selection. A real tap clears the search model's open list
                // and opens that day's form with a server-format date.
                if (!mSetCalendarScroll) {
                    SchSearchModel.getInstance().clearOpenList();
                    openFormOnCellClick(DateTimeUtil.getServerDateFromMilliSeconds(updatedDate(calendar)), false);
                }
                mSetCalendarScroll = false;
            }
        });

        // Every month swipe reloads that month's appointments and the header title.
        mCalendarViews.getMonthViewPager().setOnMonthChangeListener(calendar -> {
            Logger.log(calendar.getYear() + "::" + calendar.getMonth());
            loadListData(calendar.getMonth(), calendar.getYear());
            updateTopTitle(calendar);
        });

        // Builds the recurring widgets here so they exist before populateFormData touches
        // mRecurringSW.
        handleAppointmentForm();
    }

    /**
     * Builds "year-month" from the calendar view, or from the given calendar when not null, and
     * reformats it from yyyy-MM to a full month name followed by the year.
     */
    private void updateTopTitle(Calendar calendar) {
        String display = mCalendarViews.getCurYear() + "-" + mCalendarViews.getCurMonth();
        if (calendar != null) {
            display = calendar.getYear() + "-" + calendar.getMonth();
        }
        mShowSelectedMonth.setText(DateTimeUtil.customDateFormat("yyyy-MM", "MMMM yyyy", display));
    }

    private void openFormOnCellClick(String selectedDate, boolean isFromDateChange) {
        // In edit mode a tap moves the one appointment being edited to the tapped day. Only the
        // date part of startTime and endTime is replaced: "oldDate hh:mm" becomes "newDate hh:mm"
        // when the value contains a space. Slots are then refetched for the new day and no other
        // form is opened.
        if (isForEdit()) {
            mSelectedDay = selectedDate;
            Logger.log("Date selected 6" + mSelectedDay);
            if (isValidSelectAppoint()) {
                getSelectedAppoint().date = selectedDate;
                mProviderId = getSelectedAppoint().providerId;
                if (isTextValid(getSelectedAppoint().startTime) && getSelectedAppoint().startTime.contains(SPACE))
                    getSelectedAppoint().startTime = selectedDate + SPACE + getSelectedAppoint().startTime.split(SPACE)[1];
                if (isTextValid(getSelectedAppoint().endTime) && getSelectedAppoint().endTime.contains(SPACE))
                    getSelectedAppoint().endTime = selectedDate + SPACE + getSelectedAppoint().endTime.split(SPACE)[1];
            }
            mUiHandler.post(() -> {
                mDateEt.setText(DateTimeUtil.getDisplayDateF(selectedDate));
                Logger.log("calling API 3");
                getSelectedDayDetails(true);
                mOakMedAppoint.callForSlot = false;
            });
            return;
        }
        mIsFormOpen = true;
        showView(mAQuery, appointment_form_layout, llBottomButtons);
        // A tap opens the new day without asking when it is the same day, nothing is selected, the
        // current draft passes quiet validation, or the current appointment already has a server
        // id. saveSelectedData(true) also copies the draft's fields as a side effect.
        if (isEqualStr(mSelectedDay, selectedDate) || !isValidSelectAppoint() || saveSelectedData(true) || TextUtils.isTextValid(getSelectedAppoint().id)) {
            mSelectedDay = selectedDate;
            populatedPreFillData(selectedDate);
            Logger.log("Date selected 9" + mSelectedDay);
            goneView(mAQuery, pat_appointment_rv);
            addEventToCal();

            addNuanceControl();
        } else {
            // Accepting marks the unsaved draft deleted and unedited, so it is neither shown nor
            // sent, and opens the tapped day. Declining keeps the old day, refetches its slots
            // and, for date changes, puts the old date back in the date field.
            DialogUtil.showCustomConformationDialog(getAct(), "Discard", "No", DialogUtil.CONFIRM, "You have partially filled the appointment form. Moving away will discard the changes. Do you want to discard the changes?", false, result -> {
                if (DialogUtil.isAccept(result)) {
                    mSelectedDay = selectedDate;
                    getSelectedAppoint().isDeleted = "1";
                    getSelectedAppoint().isEdited = false;
                    populatedPreFillData(mSelectedDay);
                    goneView(mAQuery, pat_appointment_rv);
                    addEventToCal();
                    Logger.log("calling API 4");
                    mOakMedAppoint.callForSlot = false;
                    getSelectedDayDetails(true);
                    Logger.log("Date selected 7" + mSelectedDay);
                } else if (TextUtils.isTextValid(mSelectedDay)) {
                    Logger.log("calling API 5");
                    mOakMedAppoint.callForSlot = false;
                    getSelectedDayDetails(true);
                    if (isFromDateChange) {
                        mDateEt.setText(DateTimeUtil.getDisplayDateF(mSelectedDay));
                        Logger.log("Date selected 8" + mSelectedDay);
                    }
                }
                addNuanceControl();
            });
        }
    }

    /**
     * The speech setup is posted with the same 450 ms delay as populateFormData and after it, so
     * it runs once the fields have been refilled. The reason autocomplete is reset immediately.
     */
    private void addNuanceControl() {
        //if no nuance session is open, keep speech input only on the comments and reason fields.
        if (!NuanceUtil.getInstance().isSessionOpen()) {
            mUiHandler.postDelayed(() -> {
                disableSpeechViewNew(mDateEt, mTimeEt, mVisitTypeAutoSpinner, mRoleSpinner, mStatusSpinner, mDurationSpinner, mProviderAutoTv, mRepeatFreqEdt, mRepeatUnitSp, mNumOfApptEdt, mApptDateEdt);
                enableSpeechViewDelay(mCommentsET, mVisitReasonAutoComp);
            }, 450);
        }
        if (mVisitReasonAutoComp != null)
            AutoCompleteUtil.setDefaultData(mVisitReasonAutoComp, NONE);
    }

    /**
     * The selected appointment is the shared OakMedSaveModel field, not a fragment field, and
     * stays null until a form is first opened.
     */
    private OakMedAppointment getSelectedAppoint() {
        return OakMedSaveModel.getInstance().selectedAppointment;
    }

    /**
     * Reuses the appointment already held for that date, or creates one, registers it in the save
     * model, and in the provider-note flow copies the visit type from mBackAppointment.
     */
    private void populatedPreFillData(String selectedDate) {
        OakMedSaveModel.getInstance().selectedAppointment = OakMedSaveModel.getInstance().getAppointmentByDate(selectedDate);
        if (getSelectedAppoint() == null) {
            OakMedSaveModel.getInstance().selectedAppointment = new OakMedAppointment();
            getSelectedAppoint().date = selectedDate;
            if (EncounterUtil.isFromProviderNote(mDirection) && mBackAppointment != null) {
                getSelectedAppoint().visitType = mBackAppointment.visitType;
                getSelectedAppoint().visitTypeTitle = mBackAppointment.visitTypeTitle;
            }
            OakMedSaveModel.getInstance().add(getSelectedAppoint());
        }
        populateFormData();
    }

    private void populateFormData() {

        // Deferred by 450 ms and reads the selected appointment when it runs, so a later selection
        // in that window is what gets shown.
        mUiHandler.postDelayed(() -> {
            OakMedAppointment selectedApp = getSelectedAppoint();

            configureButtons();
            // The encounter id is copied from the passed appointment only to the matching
            // appointment, and only when it has none.
            if (isEqualStr(mOakMedAppoint.id, selectedApp.id) && !isTextValid(selectedApp.encId))
                selectedApp.encId = mOakMedAppoint.encId;
            populateDurationSpinner();
            if (isTextValid(selectedApp.visitType)) {
                mUiHandler.post(() -> {
                    // Looks up the visit type by slug in AppointSettingModel; a slug with no match
                    // leaves the field text unchanged.
                    final EncType encType = (EncType) getObjByKV(AppointSettingModel.getInstance().response.data.visitTypes, "slug", selectedApp.visitType);
                    if (encType != null && mVisitTypeAutoSpinner != null) {
                        mVisitTypeAutoSpinner.setText(encType.toString());
                        AutoCompleteUtil.showAutoCompleteCrossImageForOakMEd(mAQuery, mVisitTypeAutoSpinner, spCategory, true, () -> {
                            mEncounterType = null;
                            getSelectedAppoint().visitType = NONE;
                            getSelectedAppoint().visitTypeTitle = NONE;
                            unMarkEdited();
                        });
                    }
                    if (selectedApp.isValidEnc() && mVisitTypeAutoSpinner != null)
                        setEnOrDisField(mVisitTypeAutoSpinner, true);
                });
            } else {
                if (mVisitTypeAutoSpinner != null)
                    mVisitTypeAutoSpinner.setText(NONE);
                AutoCompleteUtil.toggleCrossSearchImgForOakMedOnly(mAQuery, spCategory, true);
            }
            if (isTextValid(selectedApp.visitReason)) {
                mUiHandler.post(() -> {
                    final VisitReason visitReason = (VisitReason) getObjByKV(AppointSettingModel.getInstance().response.data.visitReasons, "slug", selectedApp.visitReason);
                    if (visitReason != null && mVisitReasonAutoComp != null) {
                        mVisitReasonAutoComp.setText(visitReason.toString());
                    }
                });
            } else {
                if (mVisitReasonAutoComp != null)
                    mVisitReasonAutoComp.setText(NONE);
            }

            if (mStatusSpinner != null) {
                // The triage direction always shows "Walk In"; otherwise a blank status defaults
                // to "Scheduled". selectedStatus is then read back from the spinner so a later
                // save writes what is shown.
                if (isEqualStr(mDirection, "TriagePatDirection")) {
                    mStatusSpinner.setText("Walk In");
                } else if (!isTextValid(selectedApp.status))
                    mStatusSpinner.setText("Scheduled");
                else
                    mStatusSpinner.setText(getValidText(selectedApp.status));
                selectedStatus = mStatusSpinner.getSelectedText();
            }
            if (isTextValid(selectedApp.duration)) {
                mStrAptDuration = selectedApp.duration;
                SpinnerUtil.setSpinnerDefaultData(mDurationSpinner, mStrAptDuration + MINUTES);
            }

            // Appointments loaded from the service may carry only providerId and provName, so a
            // Provider object is rebuilt for the search layout.
            if (selectedApp.provider == null && TextUtils.isTextValid(selectedApp.providerId)) {
                selectedApp.provider = new Provider();
                selectedApp.provider.id = selectedApp.providerId;
                selectedApp.provider.name = selectedApp.provName;
            }
            if (mTimeEt != null) {
                // An explicit time wins. Otherwise the time part of a "date time" startTime is
                // used, and any other shape clears the field.
                if (isTextValid(selectedApp.time)) {
                    mTimeEt.setText(DateTimeUtil.convertTimeFormat(selectedApp.time, true));
                } else {
                    String[] startTime = getValidText(selectedApp.startTime).split(" ");
                    if (startTime.length == 2) {
                        mTimeEt.setText(DateTimeUtil.convertTimeFormat(startTime[1], true));
                    } else mTimeEt.setText(NONE);
                }
            }
            if (mRoleSpinner != null)
                mRoleSpinner.setText(getValidText(selectedApp.providerRole));
            // When no role was chosen, a role is built from the appointment's role title and
            // colour, even if those are empty, which makes isValidPRole true from then on.
            if (providerRole == null) {
                providerRole = new AppointSettingModel.ProviderRole();
                providerRole.title = selectedApp.providerRole;
                providerRole.color = selectedApp.roleColor;
            }
            // With a provider it is shown in the search layout and drives slot lookups. With
            // neither provider nor role the logged-in provider from getProviderInfo is filled in
            // and the appointment is flagged edited.
            if (selectedApp.provider != null && providerSearchLayout != null) {
                providerSearchLayout.setSelectedProvider(selectedApp.provider);
                mProviderId = selectedApp.provider.id;
                Logger.log("adding appointment data id id:" + mProviderId);
            } else if (selectedApp.providerRole == null && isValidSelectAppoint()) {
                getSelectedAppoint().provider = new Provider();
                getSelectedAppoint().provider.name = getProviderInfo().name;
                getSelectedAppoint().provider.specialty = getProviderInfo().specialty;
                getSelectedAppoint().provider.id = getProviderInfo().id;
                getSelectedAppoint().provName = getProviderInfo().name;
                getSelectedAppoint().providerId = getProviderInfo().id;
                mProviderId = getProviderInfo().id;
                if (providerSearchLayout != null)
                    providerSearchLayout.setSelectedProvider(getSelectedAppoint().provider);
                markEdited();
            }
            if (mDateEt != null)
                mDateEt.setText(selectedApp.getAppointDateTime(true));
            // The date field holds MM/dd/yyyy, split as in setCalendarViewListeners.
            // mSetCalendarScroll is raised before scrolling so the calendar's select callback does
            // not reopen the form.
            if (validateInputField(mDateEt)) {
                dateSelected = getFieldText(mDateEt);
                Logger.log(dateSelected);
                String[] splitDate = dateSelected.split("/");
                Logger.log("calaenter 2");
                if (splitDate.length == 3 && mCalendarViews != null) {
                    mSetCalendarScroll = true;
                    mCalendarViews.scrollToCalendar(getIntegerValue(splitDate[2]), getIntegerValue(splitDate[0]), getIntegerValue(splitDate[1]));
                    Logger.log("calaenter 3");
                    // scrollForAPICall is a one-shot on the passed appointment: the first fill
                    // also reloads that month and its slots, then clears the flag.
                    if (mOakMedAppoint != null && mOakMedAppoint.scrollForAPICall) {
                        Logger.log("calaenter 4");
                        loadListData(getIntegerValue(splitDate[0]), getIntegerValue(splitDate[2]));
                        updateTopTitle(mCalendarViews.getSelectedCalendar());
                        mOakMedAppoint.scrollForAPICall = false;
                        getSelectedDayDetails(true);
                        mOakMedAppoint.callForSlot = false;
                    }
                }
                dateSelected = NONE;
            }

            // isRecurring "1" turns the switch on. The weekday chips appear only for " Weeks ",
            // and repeatUntil "date" fills the end-date field while any other value fills the
            // number of appointments.
            mRecurringSW.setChecked(isValueOne(selectedApp.isRecurring));
            if (!mRecurringSW.isChecked()) goneViews(mRecurringLL, mDayLL);
            else {
                if (isEqualStr(selectedApp.repeatUnit, " Weeks ")) {
                    String weekdays = isTextValid(selectedApp.weekDays) ? selectedApp.weekDays : NONE;
                    AppointmentUtil.populateDaysInFlowLayout(getAct(), mDayLL, weekdays);
                    showViews(mDayLL);
                }
                showViews(mRecurringLL);
                if (mRepeatFreqEdt != null)
                    mRepeatFreqEdt.setText(getValidText(selectedApp.repeatFrequency));
                SpinnerUtil.setSpinnerDefaultData(mRepeatUnitSp, makeFirstLetterCapital(selectedApp.repeatUnit));
                mSelectedRepeatUnit = selectedApp.repeatUnit;
                if (isEqualStr(selectedApp.repeatUntil, "date"))
                    mApptDateEdt.setText(DateTimeUtil.getDisplayDate(selectedApp.repeatUntilVal));
                else mNumOfApptEdt.setText(getValidText(selectedApp.repeatUntilVal));
            }


            mCommentsET.setText(getValidText(selectedApp.comments));

            // Without a start time, slots are fetched for the day with byDefault false, so a
            // missing location is reported; otherwise slots are generated locally from the
            // duration.
            if (!isTextValid(selectedApp.startTime)) {
                Logger.log("calling API 6");
                mOakMedAppoint.callForSlot = false;
                getSelectedDayDetails(false);
            } else DateTimeUtil.populateTimeSlot(getSlotTime());
        }, 450);
    }

    /**
     * Collects each day model's getChangeDate list into one "appointments" array alongside pid and
     * location_id. A response with conflicts shows them and then leaves; otherwise the message is
     * shown and the screen closes only on a valid code. With no valid save data it simply goes
     * back.
     */
    private void performSaveService() {
        if (OakMedSaveModel.getInstance().isValidData()) {

            try {
                JSONObject rootObj = new JSONObject();
                rootObj.put("pid", mOakMedAppoint.patPid);
                rootObj.put("location_id", mOakMedAppoint.locId);
                ArrayList<OakMedAppointment> aptList = new ArrayList<>();
                for (OakMedAppointModel appointModel : OakMedSaveModel.getInstance().appointments) {
                    ArrayList<OakMedAppointment> dateChange = appointModel.getChangeDate();
                    if (isValidList(dateChange)) aptList.addAll(dateChange);

                }

                rootObj.put("appointments", getJSONArr(aptList));
                mAppointService.saveOakMedPatAppoints(rootObj, () -> {
                    if (isValidCode(AddAppointmentDuplicateModel.getInstance().response.code) && AddAppointmentDuplicateModel.getInstance().isConflicts())
                        DialogUtil.showInfoHtmlDialog(getAct(), "Caution!", AddAppointmentDuplicateModel.getInstance().response.data.conflicts, i -> super.onCustomBackPress());
                    else {
                        showLongToast(AddAppointmentDuplicateModel.getInstance().response.message);
                        if (isValidCode(AddAppointmentDuplicateModel.getInstance().response.code))
                            super.onCustomBackPress();
                    }

                });
            } catch (Exception ex) {
                Logger.log(ex);
            }
        } else super.onCustomBackPress();
    }

    /**
     * Suppresses validation toasts when the check is a quiet one, such as a date change or an
     * automatic save on back press.
     */
    private void showToast(String message, boolean isFromDateChange) {
        if (!isFromDateChange) showToast(message);
    }

    /**
     * Checks run in order: visit type, then provider or role, then, outside OakMed mode, provider
     * and time. The first failure returns false. After these pass the appointment is flagged
     * edited and the form values are copied onto it.
     */
    private boolean saveSelectedData(boolean isFromDateChange) {
        if (getSelectedAppoint() == null) return false;
        if (!TextUtils.isTextValid(getSelectedAppoint().visitType)) {
            showToast("Please select visit type", isFromDateChange);
            return false;
        }
        if (getSelectedAppoint().provider == null && !isTextValid(getSelectedAppoint().providerRole)) {
            showToast("Please select either as provider or a role", isFromDateChange);
            return false;
        }
        if (!isOakMed()) {
            if (getSelectedAppoint().provider == null) {
                showToast(getStr(R.string.provider_select), isFromDateChange);
                return false;
            }
            if (!isTextValid(getFieldText(mTimeEt))) {
                showToast(getStr(R.string.slot_select), isFromDateChange);
                return false;
            }
        }
        markEdited();
        // Recurring checks: frequency present and a positive integer, a repeat unit, weekdays for
        // " Weeks ", and then either a positive number of appointments or an end date. The end
        // date is converted to server format before storing.
        if (mRecurringSW.isChecked()) {
            getSelectedAppoint().isRecurring = "1";
            String repeatFrequency = TextUtils.getFieldText(mRepeatFreqEdt);
            if (!isValidValues(repeatFrequency)) {
                showToast("Please enter the recurring frequency", isFromDateChange);
                return false;
            }
            if (isNotPositiveInt(repeatFrequency)) {
                showToast("Frequency must be 1 or greater than 1", isFromDateChange);
                return false;
            }

            getSelectedAppoint().repeatFrequency = repeatFrequency;
            getSelectedAppoint().providerRole = mStrAptRole;
            getSelectedAppoint().roleColor = mRoleColor;

            if (!isValidValues(mSelectedRepeatUnit)) {
                showToast("Please select frequency unit", isFromDateChange);
                return false;
            }
            getSelectedAppoint().repeatUnit = mSelectedRepeatUnit.toLowerCase();
            if (isEqualStr(mSelectedRepeatUnit, " Weeks ")) {
                String weekDays = FlowLayoutDaysModel.getInstance().getSelectedDaysValue();
                if (!isValidValues(weekDays)) {
                    showToast("Please select at least one day of week", isFromDateChange);
                    return false;
                }
                getSelectedAppoint().weekDays = weekDays;
            }
            String numberOfAppointments = TextUtils.getFieldText(mNumOfApptEdt);
            String dateOfAppointment = TextUtils.getFieldText(mApptDateEdt);
            if (isValidValues(dateOfAppointment))
                dateOfAppointment = DateTimeUtil.getServerDateFormat(dateOfAppointment);

            String repeatUntil = "", repeatUntilVal = "";
            if (mNumOfApptRdBtn.isChecked()) {
                if (!isValidValues(numberOfAppointments)) {
                    showToast("Please enter Number of appointments", isFromDateChange);
                    return false;
                }
                if (isNotPositiveInt(numberOfAppointments)) {
                    showToast("Number of appointments must be 1 or greater than 1", isFromDateChange);
                    return false;
                }
                repeatUntil = "num_of_appointments";
                repeatUntilVal = numberOfAppointments;
            } else {
                if (!isValidValues(dateOfAppointment)) {
                    showToast("Please select end date", isFromDateChange);
                    return false;
                }
                repeatUntil = "date";
                repeatUntilVal = dateOfAppointment;
            }

            getSelectedAppoint().repeatUntil = repeatUntil;
            getSelectedAppoint().repeatUntilVal = repeatUntilVal;

        } else {
            // A non-recurring save clears every recurrence field, so switching recurrence off also
            // removes earlier values.
            getSelectedAppoint().repeatUntil = null;
            getSelectedAppoint().repeatUntilVal = null;
            getSelectedAppoint().repeatFrequency = null;
            getSelectedAppoint().repeatUnit = null;
            getSelectedAppoint().repeatFrequency = null;


        }
        String comment = TextUtils.getFieldText(mCommentsET);
        if (!isEqualStr(comment, getSelectedAppoint().comments))
            markEdited();
        getSelectedAppoint().comments = comment;

        if (!isEqualStr(mStrAptDuration, getSelectedAppoint().duration))
            markEdited();
        getSelectedAppoint().duration = mStrAptDuration;

        if (!isEqualStr(selectedStatus, getSelectedAppoint().status))
            markEdited();
        getSelectedAppoint().status = selectedStatus;
        // The reason text is stored as both title and visitReason; a title change flags the
        // appointment edited.
        String reason = TextUtils.getFieldText(mVisitReasonAutoComp);
        if (!isEqualStr(reason, getSelectedAppoint().title)) {
            markEdited();
        }
        getSelectedAppoint().title = reason;
        getSelectedAppoint().visitReason = reason;
        if (!isTextValid(getSelectedAppoint().id)) {
            markEdited();
        }
        return true;
    }


    private void handleAppointmentForm() {
        handleRecurringView();
    }


    /**
     * The switch shows or hides the recurrence panel, and the panel starts in
     * number-of-appointments mode.
     */
    private void handleRecurringView() {
        mRecurringSW = getSwitch(mAQuery, sw_recurring);
        mRecurringLL = getLinearLayout(mAQuery, ll_recurring);
        mNumOfApptRdBtn = (RadioButton) getView(mAQuery, rdBtn_num_of_appt);
        mDateApptRdBtn = (RadioButton) getView(mAQuery, rdBtn_appt_date);
        mRepeatFreqEdt=getNumberFloatingInput(mAQuery,"Repeat Every",edt_repeat_freq,3,true);
        mDayLL = getLinearLayout(mAQuery, ll_days);
        AppointmentUtil.populateDaysInFlowLayout(getAct(), mDayLL, NONE);
        mNumOfApptEdt=getNumberFloatingInputNoFocus(mAQuery,"Number Of Appointments",edt_num_of_appt,3,true);
        mApptDateEdt = Util.getDisableFloatingInput(mAQuery, "End Date", edt_appt_date, true,null,false);
        mRepeatUnitSp = getSpinner("Select Unit", sp_repeat_unit, true, null);
        mRecurringSW.setOnClickListener(v -> mRecurringLL.setVisibility(mRecurringSW.isChecked() ? View.VISIBLE : View.GONE));
        mNumOfApptRdBtn.setChecked(true);
        toggleRepeatUntilView(false);
        mNumOfApptRdBtn.setOnClickListener(v -> toggleRepeatUntilView(false));
        mDateApptRdBtn.setOnClickListener(v -> toggleRepeatUntilView(true));
        populateRepeatUnitSp();
    }

    /**
     * Only one repeat-until mode is live at a time. Switching modes clears the other field, and
     * the end-date field opens a picker only while date mode is on.
     */
    private void toggleRepeatUntilView(boolean isDate) {
        if (isDate) {
            mDateApptRdBtn.setChecked(true);
            mNumOfApptRdBtn.setChecked(false);
            if (mApptDateEdt != null) {
                mApptDateEdt.setOnClickListener(mDateFieldClickListener);
            }
            if (mNumOfApptEdt != null) {
                mNumOfApptEdt.setEnabled(false);
                mNumOfApptEdt.setText("");
            }
        } else {
            mNumOfApptRdBtn.setChecked(true);
            mDateApptRdBtn.setChecked(false);
            if (mApptDateEdt != null) {
                mApptDateEdt.setOnClickListener(null);
                mApptDateEdt.setText("");
            }
            if (mNumOfApptEdt != null) {
                mNumOfApptEdt.setEnabled(true);
            }
        }

    }


    /**
     * Picking a unit records it and shows the weekday chips only for " Weeks "; a blank pick is
     * ignored.
     */
    private void populateRepeatUnitSp() {

        SpinnerUtil.setSpinnerAdapter(getAct(), mRepeatUnitSp, SpinnerUtil.getSpinnerData(AppointmentUtil.getRepeatUnitSpDataList()), chosenItem -> {
            final String repeatUnit = (String) chosenItem.dataItem;
            if (isValidValues(repeatUnit)) {
                mSelectedRepeatUnit = repeatUnit;
                mDayLL.setVisibility(View.GONE);
                if (isEqualStr(repeatUnit, " Weeks ")) {
                    mDayLL.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Attached to the end-date field only in date mode; it opens a date picker that writes into
     * that field.
     */
    private final View.OnClickListener mDateFieldClickListener = v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mApptDateEdt, true, false);

    /**
     * Requests the month starting at its first date for the number of days in that month. Valid
     * data is moved into OakMedSaveModel by dumpServiceModel and the list rebuilt; otherwise the
     * empty message is shown. While mIsServiceCalling is set, calls return without a request.
     */
    private void loadListData(int month, int year) {
        if (mIsServiceCalling) return;
        mIsServiceCalling = true;
        mAppointService.getOakMedPatAppointList(mOakMedAppoint.patPid, DateTimeUtil.getFirstDateOfMonth(month, year), getTotalDaysInMonth(month, year), () -> {
            if (OakMedPatAppointListModel.getInstance().isValidData()) {
                OakMedSaveModel.getInstance().dumpServiceModel();
                setListAdapter();
            } else {
                setEmptyMsg();
            }
            mIsServiceCalling = true;
        });
    }

    /**
     * Clears the adapter so stale rows disappear, then shows the empty text.
     */
    private void setEmptyMsg() {
        mRecyclerView.setAdapter(null);
        Util.setListViewEmptyViewText(mAQuery, "There are no scheduled appointments");
    }

    private void populateDurationTimeSpinner() {
        // The start time, or the fallback when it is missing (which also triggers a slot fetch),
        // decides the status list for RPM enrollment: future and past starts get different
        // statuses. Other directions use getRequiredStatuses.
        String fromTime = mSlotTime;
        if (getSelectedAppoint() != null) {
            if (isTextValid(getSelectedAppoint().startTime)) {
                fromTime = getSelectedAppoint().startTime;
            } else {
                Logger.log("calling API 7");
                mOakMedAppoint.callForSlot = false;
                getSelectedDayDetails(false);
            }
        }

        ArrayList<String> statusList = isFromRpmEnrollment(mDirection) ? AppointSettingModel.getInstance().getStatusListForFutureDate(isStartDateGreater(fromTime, getCurrentDateTimeSS(), "yyyy-MM-dd HH:mm")) : AppointSettingModel.getInstance().getRequiredStatuses();
        SpinnerUtil.setSpinnerAdapter(getAct(), mStatusSpinner, SpinnerUtil.getSpinnerDataForString(statusList), l -> {
            // Without delete permission any status change is refused and the spinner reverts to
            // the previous selectedStatus. Choosing the cancelled status opens the cancel-reason
            // flow, which stores reason and text on the appointment.
            if (!GlobalACLModel.getInstance().isDelAppointment()) {
                showToast(AppointmentUtil.CANCEL_PERMISSION_ALERT);
                SpinnerUtil.setSpinnerDefaultData(mStatusSpinner, selectedStatus);
            } else {
                selectedStatus = (String) l.dataItem;
                if (isEqualStr(selectedStatus, AppointmentUtil.CANCELLED))
                    AppointmentUtil.handleCancelStatus(getAct(), NONE, getSelectedAppoint().isValidEnc(), new OnPassDataListener() {
                        @Override
                        public void setSelectedData(Object data) {
                            final CancelReason cancelReasonData = (CancelReason) data;
                            getSelectedAppoint().cancelReason = cancelReasonData.reason;
                            getSelectedAppoint().cancelReasonText = cancelReasonData.text;
                        }
                    }, null);
            }
        });
        setAppointStatus();

        final ArrayList<String> list = new ArrayList<>(asList(getAct().getResources().getStringArray(R.array.appointment_duration_array)));
        SpinnerUtil.setSpinnerAdapter(getAct(), mDurationSpinner, SpinnerUtil.getSpinnerDataForString(list), l -> {
            // The " Minutes" suffix is stripped before storing. When there is no provider but a
            // role is set, slots are rebuilt locally for the new duration.
            String duration = (String) l.dataItem;
            if (duration != null) {
                duration = duration.replace(MINUTES, "");
                mStrAptDuration = duration;
                if (!isTextValid(mProviderId) && (isValidPRole())) {
                    SlotDetailModel.getInstance().onClearData();
                    DateTimeUtil.populateTimeSlot(getSlotTime());
                }
            }

        });
        // With no duration yet, the entry at index 2 of the duration array becomes the default,
        // with its suffix removed; this needs at least three entries.
        if (isValidList(list)) {
            if (!isValidValues(mStrAptDuration)) {
                final String defaultData = list.get(2);
                mStrAptDuration = defaultData.replace(MINUTES, "");
                SpinnerUtil.setSpinnerDefaultData(mDurationSpinner, mStrAptDuration + MINUTES);
            }
        }

    }

    /**
     * Only a blank status is replaced: "Scheduled" when the settings contain it, else the first
     * configured status. The spinner is updated even when no status data exists.
     */
    private void setAppointStatus() {
        if (!TextUtils.isTextValid(selectedStatus)) {
            if (AppointSettingModel.getInstance().isValidStatusesData()) {
                selectedStatus = "Scheduled";
                if (!AppointSettingModel.getInstance().isScheduleExist())
                    selectedStatus = AppointSettingModel.getInstance().getFirstStatus();
            }
            SpinnerUtil.setSpinnerDefaultData(mStatusSpinner, selectedStatus);
        }
    }


    private boolean isValidPRole() {
        return providerRole != null;
    }

    /**
     * Slot length in minutes for local slot generation, falling back to "15" when no duration is
     * set.
     */
    private String getSlotTime() {
        return isTextValid(mStrAptDuration) ? mStrAptDuration : "15";
    }


    /**
     * Sorts the shared reason list by title, ignoring case, in place, then binds the autocomplete.
     * In TCM flows the preselected reason comes from getReasonFromTCM.
     */
    private void setReasonData() {
        String selectedReason = mVisitReason != null ? mVisitReason.toString() : "";
        AppointSettingModel.getInstance().response.data.visitReasons.sort((o1, o2) -> o1.title.compareToIgnoreCase(o2.title));
        selectedReason = getReasonFromTCM(selectedReason);
        AutoCompleteUtil.setWithLocalDataOakMed(getAct(), mVisitReasonAutoComp, AppointSettingModel.getInstance().response.data.visitReasons
                , selectedReason, selectedReason1 -> mVisitReason = (VisitReason) selectedReason1);
    }

    /**
     * A "high" complexity (any case) picks the high-complexity TCM reason and anything else the
     * moderate one. If the lookup returns null, the reason passed in is kept.
     */
    private String getReasonFromTCM(String selectedReason) {
        if (isFromTCM(mDirection)) {
            mVisitReason = TCMSettingsModel.getInstance().getVisitReasonSlugFromName((complexity.equalsIgnoreCase("high")) ? "TCM High Complexity" : "TCM Moderate Complexity");
            if (mVisitReason != null)
                selectedReason = mVisitReason.title;
        }
        return selectedReason;
    }

    /**
     * Each day model's date is read as yyyy-MM-dd: the last dash splits off the day and the one
     * before it splits month from year. Its appointments are added to the flat list, and one
     * marker calendar per day is keyed by its toString before being set on the calendar view.
     */
    private ArrayList<OakMedAppointment> getSectionData() {
        ArrayList<OakMedAppointment> sectionData = new ArrayList<>();
        Map<String, Calendar> map = new HashMap<>();
        for (OakMedAppointModel appointModel : OakMedSaveModel.getInstance().appointments) {
            int lastIndex = appointModel.date.lastIndexOf("-");
            String monthYear = appointModel.date.substring(0, lastIndex);
            sectionData.addAll(appointModel.getDate());
            int day = getIntegerValue(appointModel.date.substring(lastIndex + 1));
            int lastIndexOfMonth = monthYear.lastIndexOf("-");
            int month = getIntegerValue(monthYear.substring(lastIndexOfMonth + 1));
            int year = getIntegerValue(monthYear.substring(0, lastIndexOfMonth));
            Calendar calendar = getSchemeCalendar(year, month, day, appointModel.getDate());
            map.put(calendar.toString(), calendar);
        }
        mCalendarViews.setSchemeDate(map);
        return sectionData;
    }

    /**
     * Marking the match with callForSlot true makes the first slot fetch keep the time already
     * shown instead of blanking it.
     */
    private OakMedAppointment getAppointById(ArrayList<OakMedAppointment> datas) {
        for (OakMedAppointment appointment : datas) {
            if (isEqualStr(mOakMedAppoint.id, appointment.id)) {
                appointment.callForSlot = true;
                return appointment;
            }
        }
        return null;
    }

    /**
     * Posted to the UI handler. In edit mode the list is never shown: the matching appointment is
     * cloned as backup and opened. The first provider-note pass opens a clone of the passed
     * appointment and adds it to the save model. Otherwise rows open on click and delete on long
     * press.
     */
    private void setListAdapter() {
        mUiHandler.post(() -> {
            OakMedAppointAdapter adapter;
            ArrayList<OakMedAppointment> sectionAppointsMapper = getSectionData();

            if (isValidList(sectionAppointsMapper)) {
                if (isForEdit()) {
                    final OakMedAppointment appoint = getAppointById(sectionAppointsMapper);
                    if (appoint != null) {
                        mBackAppointment = appoint.clone();
                        openFormForEdit(appoint);
                    }
                    return;
                }
                if (EncounterUtil.isFromProviderNote(mDirection) && mIsOpened) {
                    mIsOpened = false;
                    mBackAppointment = mOakMedAppoint.clone();
                    mOakMedAppoint.setEdited();
                    openFormForEdit(mOakMedAppoint.clone());
                    OakMedSaveModel.getInstance().add(getSelectedAppoint());
                    return;
                }
                adapter = new OakMedAppointAdapter(getAct(), sectionAppointsMapper);
                RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(),mRecyclerView);
                mRecyclerView.setAdapter(adapter);
                mCalListAdapter = adapter;
                adapter.setOnItemClickListener(object -> {
                    mIsFormOpen = true;
                    openFormForEdit((OakMedAppointment) object);
                });
                adapter.setOnLongClickListener(object -> {
                    OakMedAppointment itemModel = (OakMedAppointment) object;
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to delete?", result -> {
                        if (DialogUtil.isAccept(result)) {
                            // Deletion is only a flag plus edited mark, so the save request
                            // carries it. A missing date is taken from startTime so the
                            // appointment can still be grouped by day; a bad startTime is only
                            // logged.
                            itemModel.isDeleted = "1";
                            itemModel.setEdited();
                            try {
                                if (!TextUtils.isTextValid(itemModel.date))
                                    itemModel.date = itemModel.startTime.split(" ")[0];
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
            } else {
                setEmptyMsg();
            }
        });

    }

    /**
     * The appointment becomes the selected one and its date is derived from startTime when
     * missing. The form is refilled, shown in place of the list, and speech input is configured.
     */
    private void openFormForEdit(OakMedAppointment apt) {
        OakMedSaveModel.getInstance().selectedAppointment = apt;
        if (TextUtils.isTextValid(apt.date)) getSelectedAppoint().date = apt.date;
        else if (TextUtils.isTextValid(apt.startTime))
            getSelectedAppoint().date = apt.startTime.split(" ")[0];

        populateFormData();
        showView(mAQuery, appointment_form_layout, llBottomButtons);
        goneView(mAQuery, pat_appointment_rv);
        addNuanceControl();
    }

    /**
     * Joins year, month and day with dashes and parses them with the yyyy-MM-dd pattern to epoch
     * milliseconds, which onCalendarSelect turns into a server date.
     */
    private long updatedDate(Calendar cal) {
        return getDateTimeToMilli(cal.getYear() + "-" + cal.getMonth() + "-" + cal.getDay(), "yyyy-MM-dd");
    }


    private void setHeaderChangeListener(StickyHeaderGridLayoutManager.HeaderStateChangeListener listener) {
        if (mRecyclerView == null) return;
        // Attaches the listener only when the list's layout manager is a
        // StickyHeaderGridLayoutManager and the list exists.
        final StickyHeaderGridLayoutManager gridLayoutManager = (StickyHeaderGridLayoutManager) mRecyclerView.getLayoutManager();
        if (gridLayoutManager != null) {
            gridLayoutManager.setHeaderStateChangeListener(listener);
        }
    }

    private final StickyHeaderGridLayoutManager.HeaderStateChangeListener mHeaderChangeListener = (position, header, isSticky, result) -> {
        // The first callback only records the position. After that, any move to a different header
        // position calls updateCalendarOnChange, whether scrolling up or down.
        if (mGroupSelection == -1) mGroupSelection = position;
        if (mGroupSelection > position) {
            mGroupSelection = position;
            updateCalendarOnChange(header);
        } else if (mGroupSelection < position) {
            mGroupSelection = position;
            updateCalendarOnChange(header);
        }

    };

    private void updateCalendarOnChange(View header) {
        try {
            if (mCalendarViews != null) {
                // The header's tag must be an OakMedAppointSection with at least one child; a
                // missing tag or empty section lands in the catch and is only logged.
                OakMedAppointment aptHeader = ((OakMedAppointSection) header.getTag()).childItemData.get(0);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }

    }


    /**
     * Returns the date part of a "date time" startTime, or the stored date when there is no start
     * time.
     */
    private String getCellDate(OakMedAppointment aptHeader) {
        String startTime = aptHeader.startTime;
        return !TextUtils.isTextValid(startTime) ? aptHeader.date : startTime.split(" ")[0];
    }


    private void configureButtons() {
        if (isValidSelectAppoint()) {
            // A saved appointment (with id) gets "Remove", which sends a deletion on save; a draft
            // gets "Discard", which drops it locally.
            if (isTextValid(getSelectedAppoint().id))
                mAQuery.id(btnCancel).text("Remove").clicked(click -> askForDelete(true));
            else
                mAQuery.id(btnCancel).text("Discard").clicked(click -> askForDelete(false));
        }
    }

    private void askForDelete(boolean isEdit) {
        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to " + (isEdit ? "delete?" : "discard?"), result -> {
            if (DialogUtil.isAccept(result)) {
                // Saved appointments are flagged deleted and edited so the deletion is sent, with
                // the date filled from startTime if missing. Unsaved drafts are flagged deleted
                // but unedited, so they are simply dropped.
                getSelectedAppoint().isDeleted = "1";
                if (TextUtils.isTextValid(getSelectedAppoint().id)) {
                    try {
                        if (!TextUtils.isTextValid(getSelectedAppoint().date))
                            getSelectedAppoint().date = getSelectedAppoint().startTime.split(" ")[0];
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }

                    getSelectedAppoint().isEdited = true;
                } else
                    getSelectedAppoint().isEdited = false;
                setListAdapter();
                goneView(mAQuery, appointment_form_layout, llBottomButtons);
                showView(mAQuery, pat_appointment_rv);
                NuanceUtil.getInstance().close();
            }
        });
    }

    ///adds up to three role-colored markers for the day's appointments
    private Calendar getSchemeCalendar(int year, int month, int day, ArrayList<OakMedAppointment> appointment) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        if (getListCount(appointment) > 0) {
            int count = 0;
            for (OakMedAppointment appoint : appointment) {
                // The check runs before each add, so markers come from the first three
                // appointments in list order; with five appointments the loop stops when count
                // reaches 3.
                if (count > 2) break;
                // Color.parseColor throws IllegalArgumentException for text it cannot parse, so
                // each appointment's getRoleColor value must be a colour string it accepts.
                calendar.addScheme(Color.parseColor(appoint.getRoleColor()), NONE);
                count++;
            }
        }
        return calendar;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces any inherited items with this screen's menu and keeps the bulk-save item so
        // updateTopMenuItem can show or hide it.
        menu.clear();
        inflater.inflate(R.menu.oakmed_cal_menu, menu);
        mSaveMenuItem = menu.findItem(action_save_bulk);
    }

    private void updateTopMenuItem() {
        // mHasDataChanged is recomputed only when the save model has valid data; otherwise the
        // previous value is kept. The bulk-save item is shown while any day model reports an edit.
        if (OakMedSaveModel.getInstance().isValidData()) {
            mHasDataChanged = false;
            for (OakMedAppointModel model : OakMedSaveModel.getInstance().appointments) {
                if (model.isEdited()) {
                    mHasDataChanged = true;
                    break;
                }
            }
        }
        if (mSaveMenuItem != null)
            mSaveMenuItem.setVisible(mHasDataChanged);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The bulk-save item posts every changed appointment through performSaveService.
        if (item.getItemId() == action_save_bulk) performSaveService();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCustomBackPress() {
        // With the form open, back press only returns to the list.
        if (mIsFormOpen) {
            closeFormAndOpenList();
            return;
        }
        updateTopMenuItem();
        if (mHasDataChanged) {
            // In this dialog the accept button is "Discard", which leaves without saving; the
            // other button, "Save", posts first. The dialog is made non-cancelable so one of the
            // two must be chosen.
            DialogUtil.showCustomConformationDialog(getAct(), "Discard", "Save", NONE, "You have unsaved appointments. Do you want to save the changes?", result -> {
                if (!DialogUtil.isAccept(result)) performSaveService();
                else super.onCustomBackPress();
            });
            DialogUtil.setNonCancelableDialog();
        } else {
            // Copies the open form quietly before leaving. In edit mode, if the appointment now
            // differs from the backup clone, a discard prompt is shown before going back.
            saveFormData(false);
            if (isForEdit() && isValidSelectAppoint()
                    && mBackAppointment != null
                    && getSelectedAppoint()
                    .isNotEqual(mBackAppointment))
                discardDialog(super::onCustomBackPress);
            else super.onCustomBackPress();
         }
    }

    @Override
    public void onDestroyView() {
        // clearVariables runs from both onDestroyView and onDestroy; on the second pass the
        // already-cleared references raise exceptions that its catch absorbs.
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        // Closes the keyboard and speech session, removes listeners from widgets and the adapter,
        // then drops the references so the destroyed view is no longer held.
        KeyBoardUtil.hideKeyboardView(mRecyclerView);
        hideTitleBarBelowTv();
        NuanceUtil.getInstance().close();
        try {
            mRoleSpinner = clearAutoListener(mRoleSpinner);
            mVisitReasonAutoComp = clearAutoListener(mVisitReasonAutoComp);
            mProviderAutoTv = clearAutoListener(mProviderAutoTv);
            mVisitTypeAutoSpinner = clearAutoListener(mVisitTypeAutoSpinner);
            mTimeEt = clearSpListener(mTimeEt);
            mDurationSpinner = clearSpListener(mDurationSpinner);
            mStatusSpinner = clearSpListener(mStatusSpinner);
            mRepeatUnitSp = clearSpListener(mRepeatUnitSp);

            mCalListAdapter.setOnItemClickListener(null);
            mCalListAdapter.setOnLongClickListener(null);
            mCalListAdapter.setOnItemLongClickListener(null);
            mCalListAdapter = null;

            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
            mRepeatFreqEdt = mNumOfApptEdt = mApptDateEdt = mCommentsET = mDateEt = null;
            providerSearchLayout = null;
            mShowSelectedMonth = null;
            mCalendarViews = null;
            mAQuery.id(btnCancel).clicked(null);
            EncounterUtil.getInstance().clearReasonListener();
            mAQuery = null;
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDestroy() {
        clearVariables();
        super.onDestroy();
    }

    private void getSelectedDayDetails(boolean byDefault) {
        // Old slots are cleared first, so the time picker reports no slots until this request
        // returns. Without a provider id only a hint is shown.
        SlotDetailModel.getInstance().onClearData();
        Logger.log("test list API 0" + mProviderId);
        if (isTextValid(mProviderId)) {
            //the date field shows MM/dd/yyyy, so convert it to the service format.
            String date = isTextValid(mSelectedDay) ? mSelectedDay : DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", mDateEt.getText() + "");
            if (date.isEmpty())
                date = getCurrentDate(false) + "";

            Logger.log("test list API 1");
            if (isValidPro() && (TextUtils.isTextValid(mOakMedAppoint.locId) || isTextValid(mOakMedAppoint.locId))) {
                Logger.log("test list API 2");
                // Unless callForSlot was set by getAppointById, the time field is blanked because
                // the new slots may not include it. The response arrives in getSlotDetailCallBack.
                if (!mOakMedAppoint.callForSlot) mTimeEt.setText("");
                Logger.log("test list API 3");
                mAppointService.getDayDetails(mProviderId, date, mOakMedAppoint.locId, isFromTCM(mDirection) || isFromRpm(mDirection), new CallBack(this, "getSlotDetailCallBack"), true);
            } else {
                // byDefault true makes a missing location a silent no-op; false reports it with a
                // toast.
                if (byDefault) return;
                showToast("Location cannot be empty.");
            }
        } else
            Util.setListViewEmptyViewText(mAQuery, "Please select provider to see available time slots");
    }

    /**
     * Its name matches the string passed to CallBack in getSelectedDayDetails. It stores the
     * returned slots in SlotDetailModel, where the time click and slot dialog read them.
     */
    public void getSlotDetailCallBack(Object obj, Object model) {
        SlotDetailModel.getInstance().setList((SlotDetailModel) model);
    }

    public boolean isValidPro() {
        // Only checks for null, so an empty provider id still passes.
        return mProviderId != null;
    }

    /**
     * Lists the fetched slots. Picking one closes the dialog, shows its start time, adopts the
     * slot's length as the duration, stores the time on the appointment in server form
     * (convertTimeFormat with false) and flags it edited.
     */
    public void showAddSlotDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getAct());
        View view = getAct().getLayoutInflater().inflate(R.layout.dialog_select_slot, null);
        dialogBuilder.setView(view);
        Dialog containerDialog = dialogBuilder.create();
        AQuery queryList = new AQuery(getAct(), view);
        ListView mSlotLV = getListViewWithEmptyView(queryList);
        Util.setListViewEmptyViewText(queryList, NONE);
        mSlotLV.setDivider(ContextCompat.getDrawable(getAct(), R.drawable.tranparent_drawable));
        mSlotLV.setDividerHeight(10);
        SlotListAdapter slotListAdapter = new SlotListAdapter(getAct(), SlotDetailModel.getInstance().response.data.slots);
        slotListAdapter.setOnItemClickListener(object -> {
            containerDialog.dismiss();
            SlotDetailModel.DaySlot slot = (SlotDetailModel.DaySlot) object;
            mTimeEt.setText(DateTimeUtil.convertTimeFormat(slot.startTime, true));
            mStrAptDuration = slot.slotTime;
            SpinnerUtil.setSpinnerDefaultData(mDurationSpinner, mStrAptDuration + MINUTES);
            getSelectedAppoint().time = convertTimeFormat(getTimeText(), false);
            markEdited();
        });
        mSlotLV.setAdapter(slotListAdapter);
        if (isValidSlotList() && (!validateInputField(mTimeEt))) {
            for (SlotDetailModel.DaySlot slot : SlotDetailModel.getInstance().response.data.slots) {
                if (DateTimeUtil.convertTimeFormat(slot.startTime, true).equalsIgnoreCase(mTimeEt.getText().toString())) {
                    Logger.log("change value match");
                }
            }
        }

        DialogUtil.show(containerDialog, getAct());
    }

    private String getTimeText() {
        // Prefixes the field's text with NONE so the result is a String.
        return NONE + mTimeEt.getText();
    }

    private boolean isValidSlotList() {
        return isValidList(SlotDetailModel.getInstance().response.data.slots);
    }

    /**
     * Rows show each slot's start time; slots that already hold appointments get a dark cyan time
     * background, and blocked slots get the block colour.
     */
    private class SlotListAdapter extends BaseAdapter {
        private final ArrayList<SlotDetailModel.DaySlot> arrayListSlots;
        private OnItemSelectListener mOnItemSelectListener;
        private final LayoutInflater mLayoutInflater;

        SlotListAdapter(Context context, ArrayList<SlotDetailModel.DaySlot> slotList) {
            arrayListSlots = slotList;
            mLayoutInflater = LayoutUtil.getLayoutInflater(context);
        }


        @Override
        public SlotDetailModel.DaySlot getItem(int position) {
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
        public View getView(final int position, View view, ViewGroup parent) {
            final SlotHolderView holder;
            if (view == null) {
                holder = new SlotHolderView();
                view = mLayoutInflater.inflate(R.layout.dialog_slot_list_item, parent, false);
                holder.tvSlotTime = view.findViewById(tvSlotTime);
                holder.mParentView = view.findViewById(llRowParent);
                view.setTag(holder);
            } else holder = (SlotHolderView) view.getTag();

            final SlotDetailModel.DaySlot daySlot = arrayListSlots.get(position);
            String slotDateTime = daySlot.startTime;
            // bookPerSlot is the slot's capacity. A slot accepts a click only while its
            // appointment count is below it and it is not blocked; for a capacity of 2 with 2
            // appointments the click shows the limit toast instead.
            int maxBook = getIntegerValue(daySlot.bookPerSlot);
            holder.tvSlotTime.setText(DateTimeUtil.convertTimeFormat(slotDateTime, true));
            holder.tvSlotTime.setBackgroundColor(getColor(R.color.white));
            int booked = 0;
            if (isValidList(daySlot.appointments)) {
                holder.tvSlotTime.setBackgroundColor(getColor(R.color.cyan_dark));
                booked = daySlot.appointments.size();
            }
            if (daySlot.block) {
                holder.mParentView.setBackgroundColor(getColor(R.color.calendar_block_color));
            } else holder.mParentView.setBackgroundResource(R.drawable.summary_header_bg);

            int finalBooked = booked;
            holder.mParentView.setOnClickListener(v -> {
                if (finalBooked < maxBook && !daySlot.block) {
                    if (mOnItemSelectListener != null)
                        mOnItemSelectListener.onItemSelected(daySlot);
                } else showLongToast("Appointments booking per slots limit has exceeded. Please contact Practice Admin or change Booking per slot in Calendar.");
            });
            return view;
        }

        public void setOnItemClickListener(OnItemSelectListener onItemSelectListener) {
            mOnItemSelectListener = onItemSelectListener;
        }
    }

    private void addEventToCal() {
    }

    /**
     * Holder kept in each row's tag so getView reuses the found views rather than searching again
     * on every bind.
     */
    private static class SlotHolderView {
        TextView tvSlotTime, tvBlockReason;
        RelativeLayout mParentView;
        LinearLayout mContentParent;
    }

}
