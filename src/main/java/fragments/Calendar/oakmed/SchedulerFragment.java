/*
 * Shows one day's appointments in a sectioned list, chosen from a calendar, and grouped either by
 * location or by provider through two tabs. Picking a date writes both mDateTime and the shared
 * TriageUtil.sTriageDate. setListAdapter then rebuilds sections from the cached OakMedDataModel
 * for that day, and checkForReload starts a new TriageService fetch when the day falls outside
 * startDate..endDate. Every fetch goes through performTriageService, whose mIsServiceCalled guard
 * is cleared again in oakMedLocationCallBack. Long-press menus push hand-off, reschedule, cancel,
 * encounter and patient screens, and a print dialog collects locations, providers and a day
 * choice. The filter and the date live in TriageUtil static fields, so they carry over when the
 * screen is rebuilt.
 */
package fragments.Calendar.oakmed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.google.android.material.tabs.TabLayout;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.dashboard.AWVStartExamFragment;
import fragments.BaseFragment;
import fragments.CCM.EnrollmentWizard.models.CCMCareTeamDataModel;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.AppointmentDetailModel;
import fragments.Calendar.models.LocationData;
import fragments.Calendar.models.PatientAppointmentModel;
import fragments.Calendar.models.SchedulerStateModel;
import fragments.Calendar.oakmed.adapters.OakMedListAdapter;
import fragments.Calendar.oakmed.models.LocData;
import fragments.Calendar.oakmed.models.OakMedAppointment;
import fragments.Calendar.oakmed.models.OakMedDataModel;
import fragments.Calendar.oakmed.models.OakMedDetailModel;
import fragments.Calendar.oakmed.models.OakMedPatAppointListModel;
import fragments.Calendar.oakmed.models.OakMedProvider;
import fragments.Calendar.oakmed.models.OakMedRecycleSection;
import fragments.Calendar.oakmed.models.OakMedSaveModel;
import fragments.Calendar.oakmed.models.SchSearchModel;
import fragments.Calendar.triage.TriageUtil;
import fragments.Calendar.triage.services.TriageService;
import fragments.PatientSelection.PatientSelectionNewFragment;
import fragments.PatientSelection.models.PatientSelectionModel;
import fragments.Patients.appointments.PatAppointPagerFragment;
import fragments.letterAndOrders.LetterOrdersListFragment;

import java.util.ArrayList;
import java.util.Arrays;

import models.GeneralModel;
import models.Patient;
import models.Provider;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.AppointmentService;
import services.CallBack;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.nuanceUtil.INuanceSchedulerListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Date taps from the main calendar are handled by the anonymous listener set in
 * setCalendarViewListeners; the class-level onCalendarSelect only refreshes the title.
 */
public class SchedulerFragment extends BaseFragment implements CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener, View.OnClickListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private OakMedListAdapter mAppListAdapter;
    private AQuery mAQuery;
    private CalendarView mCalendarViews;
    private TriageService mTriageService;
    /**
     * Bounds of the range last requested from TriageService. updateStartEndDate always sets both
     * to the same day, so each fetch covers a single day.
     */
    private String startDate;
    private String endDate;

    /**
     * Holds the visible tab or menu title. isLocWise treats an empty value, or the
     * loc_wise_appoint string, as location mode; any other text means provider mode.
     */
    private String mSelectedFilter = NONE;
    private TabLayout tabLayout;

    /**
     * Callback for the request in flight. Both response handlers reset it to null.
     */
    private CallBack mServiceCallBack = null;
    /**
     * These fields only exist once showPrintDialog has inflated its dialog. The non-search paths
     * of the location and provider pickers write into them.
     */
    private EditText mAssignLocationToET, mAssignProviderToET, mSelectedDateET;
    /**
     * mDateTime is the selected day in server format. toDaysStr is the print spinner choice
     * ("Today", "Tomorrow" or "Other").
     */
    private String mDateTime, toDaysStr;
    /**
     * Filled by fetchLocationId while sections are built. It lists the locations tied to the
     * current user and pre-selects them in the print dialog. The field is final, so it is cleared
     * and refilled, never replaced.
     */
    private final ArrayList<LocationData> locationDataProvider = new ArrayList<>();
    private ArrayList<OakMedRecycleSection> mSections;
    /**
     * Re-entry guard. It is true from the moment a fetch is issued until oakMedLocationCallBack
     * runs, and it blocks any further performTriageService call in that window.
     */
    private boolean mIsServiceCalled = false;

    public static SchedulerFragment newInstance() {
        return new SchedulerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the fetch range at today, so the first request made from initUiComponents covers
        // the current date.
        updateStartEndDate(DateTimeUtil.getCurrentDate(false));
    }

    /**
     * Collapses the range onto one day. checkForReload relies on this to decide when the cache no
     * longer holds the selected date.
     */
    private void updateStartEndDate(String selectedDate) {
        startDate = selectedDate;
        endDate = selectedDate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location_list, container, false);
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mAQuery = new AQuery(getAct(), rootView);
        setHasOptionsMenu(true);
        // Defaults to today, but a date already stored in TriageUtil.sTriageDate wins. Returning
        // from a pushed screen therefore keeps the previously chosen day.
        mDateTime = DateTimeUtil.getCurrentDate(false);
        handleCalenderView(rootView);
        if (isTextValid(TriageUtil.sTriageDate)) {
            mDateTime = TriageUtil.sTriageDate;
        }
        // Sets up the list, tabs and filter, and issues the first fetch, so it must run after
        // mDateTime is settled.
        initUiComponents();

    }

    public void handleCalenderView(View rootView) {
        mCalendarViews = rootView.findViewById(R.id.calendarView);
        setCalendarViewListeners();
        // A tap on the action-bar area opens the month picker dialog. Any exception it raises is
        // swallowed.
        setTopLayoutListener(view -> {
            Logger.log("click on top layout");
            try {
                showCustomCalendarMonthDialog();
            } catch (Exception e) {
                // Empty
            }
        });

    }


    /**
     * Both branches store the filter. Only location mode selects the tab at index 1, because
     * TabLayout auto-selects the first tab added (provider) and that already fits provider mode.
     * This runs before the tab listener is attached, so the selection here does not start a fetch.
     */
    private void selectTabLayout() {
        if (!isLocWise())
            TriageUtil.sListFilter = mSelectedFilter;
        else {
            TriageUtil.sListFilter = mSelectedFilter;
            if (tabLayout != null && tabLayout.getTabAt(1) != null)
                tabLayout.getTabAt(1).select();
        }
    }

    private void setCalendarViewListeners() {
        mCalendarViews.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Only user taps act here. Other selection events are ignored, so they do not
                // change the date or the list.
                if (isClick) {
                    // Order matters: updatedDate writes sTriageDate and mDateTime first, because
                    // setListAdapter reads mDateTime and checkForReload compares sTriageDate
                    // against the fetched range.
                    updatedDate(calendar);
                    setListAdapter();
                    updateTopTitle(calendar);
                    checkForReload();
                }
            }

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
                //Empty
            }

        });
        // Swiping months only changes the title. The selected date and the list stay as they are.
        mCalendarViews.getMonthViewPager().setOnMonthChangeListener(this::updateTopTitle);

    }

    /**
     * Checks sTriageDate against both ends of the fetched range with DateTimeUtil. If either
     * comparison holds, the range collapses to the selected day and a fetch with a progress
     * indicator runs. Otherwise the cached data is reused.
     */
    private void checkForReload() {
        if (DateTimeUtil.isStartDateServerGreater(startDate, TriageUtil.sTriageDate) || DateTimeUtil.isStartDateServerGreater(TriageUtil.sTriageDate, endDate)) {
            updateStartEndDate(TriageUtil.sTriageDate);
            performTriageService(true);
        }
    }

    /**
     * Builds "year-month-day" from the calendar ints and converts it to millis and back to a
     * server date string, so mDateTime and sTriageDate share one format. A null calendar uses the
     * view's current date.
     */
    private void updatedDate(Calendar calendar) {
        if (calendar == null) {
            mDateTime = DateTimeUtil.getServerDateFromMilliSeconds(DateTimeUtil.getDateTimeToMilli(mCalendarViews.getCurYear() + "-" + mCalendarViews.getCurMonth() + "-" + mCalendarViews.getCurDay(), "yyyy-MM-dd"));
            TriageUtil.sTriageDate = mDateTime;
        } else {
            mDateTime = DateTimeUtil.getServerDateFromMilliSeconds(DateTimeUtil.getDateTimeToMilli(calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay(), "yyyy-MM-dd"));
            Logger.log(mDateTime);
            TriageUtil.sTriageDate = mDateTime;
        }
    }

    /**
     * Formats "yyyy-MM" as "MMMM yyyy" for the action bar. It uses the given calendar's month, or
     * the view's current month when calendar is null.
     */
    private void updateTopTitle(Calendar calendar) {
        String serverDate = mCalendarViews.getCurYear() + "-" + mCalendarViews.getCurMonth();
        setActionBarTitle(DateTimeUtil.customDateFormat("yyyy-MM", "MMMM yyyy", calendar != null ? calendar.getYear() + "-" + calendar.getMonth() : serverDate), null, true);
    }

    /**
     * The popup offers only the opposite mode. Each pick rebuilds the popup through the recursive
     * call at the end, so the single entry always names the mode not currently shown.
     */
    private void setTopOptionsView() {
        mAQuery.id(R.id.tv_room_name).text(mSelectedFilter);
        final PopupMenu menu = new PopupMenu(getAct(), mAQuery.id(R.id.ll_room_view).getView());
        if (!isEqualStr(mSelectedFilter, getStr(R.string.loc_wise_appoint))) {
            menu.getMenu().add("Location Appointments");
        } else {
            menu.getMenu().add("Provider Appointments");
        }
        mAQuery.id(R.id.ll_room_view).clicked(view -> {
            // The chosen item's title becomes mSelectedFilter as is. isLocWise only recognises
            // location mode if that title equals the loc_wise_appoint string.
            menu.setOnMenuItemClickListener(item1 -> {
                SchSearchModel.getInstance().clearOpenList();
                mSelectedFilter = item1.getTitle().toString();
                TriageUtil.sListFilter = mSelectedFilter;
                // Selecting a different tab fires onTabSelected, which clears the guard and
                // fetches. The performTriageService call below is then blocked by
                // mIsServiceCalled. If the tab is already selected, no selection event fires, and
                // that later call does the fetch.
                tabLayout.getTabAt(isLocWise() ? 1 : 0).select();
                mAQuery.id(R.id.tv_room_name).text(mSelectedFilter);
                performTriageService(true);
                setTopOptionsView();
                return true;
            });
            menu.show();
        });
    }

    /**
     * An empty or missing filter counts as location mode.
     */
    private boolean isLocWise() {
        return !isTextValid(mSelectedFilter) || isEqualStr(mSelectedFilter, getStr(R.string.loc_wise_appoint));
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items from other menus first, so only the oakmed menu entries show.
        menu.clear();
        inflater.inflate(R.menu.oakmed_menu, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // These are separate ifs on one item id, so at most one branch acts. The super result is
        // returned in every case.
        if (item.getItemId() == R.id.action_print)
            showPrintDialog();
        if (item.getItemId() == R.id.action_search)
            showSearchDialog();
        if (item.getItemId() == R.id.action_today_calendar) {
            // Jumps to today. The date is then read back from the view's current day rather than
            // from a Calendar object, and the rest repeats the tap flow: list, title, then reload
            // check.
            mCalendarViews.scrollToCurrent();
            mDateTime = DateTimeUtil.getServerDateFromMilliSeconds(DateTimeUtil.getDateTimeToMilli(mCalendarViews.getCurYear() + "-" + mCalendarViews.getCurMonth() + "-" + mCalendarViews.getCurDay(), "yyyy-MM-dd"));
            TriageUtil.sTriageDate = mDateTime;
            setListAdapter();
            updateTopTitle(null);
            checkForReload();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initUiComponents() {
        mTriageService = new TriageService(getAct());

        // The recycler view comes with a floating add button; its listener is set further down.
        mRecyclerView = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);


        // Filter priority: the stored TriageUtil filter first, then provider mode if
        // SchedulerStateModel says navigation came from a provider, otherwise location mode.
        mSelectedFilter = (isTextValid(TriageUtil.sListFilter)) ? TriageUtil.sListFilter : SchedulerStateModel.getInstance().isNavProvider() ? getStr(R.string.pro_wise_appoint) : getStr(R.string.loc_wise_appoint);
        TriageUtil.sListFilter = mSelectedFilter;
        setTopOptionsView();

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Pull-to-refresh clears the guard first, so a refresh always sends a request, even over
        // one still pending. It passes false because the swipe spinner already shows progress.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            mIsServiceCalled = false;
            performTriageService(false);
        });
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);

        // Writes the selected practice location's id and name onto the object returned by
        // ProviderUtil.getProviderInfo.
        Provider providerInfo = ProviderUtil.getProviderInfo();
        providerInfo.locationId = AppData.getInstance().getPracticeLocId();
        providerInfo.locationName = String.valueOf(AppData.getInstance().getSelectedPracticeLocation());
        RecyclerViewUtil.setFloatingListener(mAQuery, view1 -> invokeAddAppointment());

        // Tab order is fixed: index 0 is provider-wise, index 1 is location-wise. selectTabLayout
        // and setTopOptionsView select tabs by these indexes.
        tabLayout = (TabLayout) mAQuery.id(R.id.tab_layout).getView();
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.pro_wise_appoint)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.loc_wise_appoint)));
        selectTabLayout();
        // To perform action on tab items
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                SchSearchModel.getInstance().clearOpenList();
                // Concatenation turns the tab's CharSequence text into the String stored as the
                // filter.
                mSelectedFilter = NONE + tab.getText();
                TriageUtil.sListFilter = mSelectedFilter;
                setTopOptionsView();
                // Clears the guard so that switching mode always refetches, even if a request for
                // the other mode is still pending.
                mIsServiceCalled = false;
                performTriageService(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //Empty
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //Empty
            }
        });
        // First load for the startDate..endDate range set in onCreate.
        performTriageService(true);
    }

    private void invokeAddAppointment() {
        // Publishes the selected day to the shared date before the patient selection flow is
        // pushed. The patient-selection model is cleared so no earlier choice carries over.
        TriageUtil.sTriageDate = mDateTime;
        PatientSelectionModel.getInstance().onClearData();
        pushScreen(PatientSelectionNewFragment.newInstance(null, 7));
    }

    private void performTriageService(boolean progress) {
        // Skips the call when a request is outstanding or another fragment is on top. The guard is
        // set before the call and cleared only in oakMedLocationCallBack. After onDestroyView
        // mTriageService is null, so this does nothing.
        if (!mIsServiceCalled && !isFragNotOnTop(SchedulerFragment.class.getName())) {
            if (mTriageService != null) {
                mIsServiceCalled = true;
                // The response method is named by string, so it must match oakMedLocationCallBack
                // exactly.
                mServiceCallBack = new CallBack(SchedulerFragment.this, "oakMedLocationCallBack");
                mTriageService.getOakMedData(startDate, endDate, isLocWise(), mServiceCallBack, progress);
            }
        }
    }

    /**
     * String copy of mDateTime that setListAdapter passes to DateTimeUtil.getServerDate.
     */
    private String getDate() {
        return NONE + mDateTime;
    }

    private void showSearchDialog() {
        // The search dialog follows the current mode: locations in location mode, providers in
        // provider mode.
        if (isLocWise())
            shownLocationDialog(true);
        else
            shownProviderDialog(true);
    }

    public void showPrintDialog() {
        // Resets both print selections. They are re-seeded at the end of this method from
        // locationDataProvider and the current provider.
        SchSearchModel.getInstance().assignToLoctionList.clear();
        SchSearchModel.getInstance().assignToProviderList.clear();
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View view = getAct().getLayoutInflater().inflate(R.layout.dialog_select_printer, null);
        builder.setView(view);
        dialog = builder.create();
        final AQuery query = new AQuery(getAct(), view);
        showView(query, R.id.llBottomButtons);
        // Reset on every open, so pressing Print without touching the spinner takes the "Today"
        // branch.
        toDaysStr = "Today";
        View.OnClickListener listener = view1 -> shownLocationDialog(false);
        query.id(R.id.etAssignLocationTo).clicked(listener);
        mAssignLocationToET = Util.getDisableFloatingCommentInputNoFocus(query, "Location", R.id.etAssignLocationTo, false, false, null);
        mAssignLocationToET.setOnClickListener(listener);

        View.OnClickListener listener1 = view1 -> shownProviderDialog(false);
        query.id(R.id.etProviderAssignTo).clicked(listener1);
        mAssignProviderToET = Util.getDisableFloatingCommentInputNoFocus(query, "Provider", R.id.etProviderAssignTo, false, false, null);
        mAssignProviderToET.setOnClickListener(listener1);

        mSelectedDateET = Util.getDisableFloatingCommentInputNoFocus(query, "Date", R.id.etDate, false, false, null);
        mSelectedDateET.setText(DateTimeUtil.getCurrentDate(true));
        mSelectedDateET.setOnClickListener(view1 -> DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(),mSelectedDateET,false,false));

        final CheckBox checkBox = query.id(R.id.allLocationCheckBox).text("All Location").visible().getCheckBox();
        // Ticking "All" empties the chosen list and toggles the field's enabled state. With an
        // empty list, getListByKey gets nothing to join for that key.
        checkBox.setOnClickListener(view1 -> {
            SchSearchModel.getInstance().assignToLoctionList.clear();
            Util.setEnOrDisField(mAssignLocationToET, checkBox.isChecked());
        });

        final CheckBox checkBoxProvider = query.id(R.id.allProviderCheckBox).text("All Provider").visible().getCheckBox();
        checkBoxProvider.setOnClickListener(view1 -> {
            SchSearchModel.getInstance().assignToProviderList.clear();
            Util.setEnOrDisField(mAssignProviderToET, checkBoxProvider.isChecked());
        });

        MaterialSpinner spinnerMaterial = SpinnerUtil.getCustomSpinnerForDialog(getAct(), view, "Please date", R.id.sp_printer, false, null);
        String[] printerArray = getAct().getResources().getStringArray(R.array.printerList);
        final ArrayList printerList = new ArrayList(Arrays.asList(printerArray));
        SpinnerUtil.setSpinnerDefaultData(spinnerMaterial, (String) printerList.get(0));
        // The spinner only changes visibility of the date field: it is shown for "Other" and
        // hidden for "Today" and "Tomorrow". Any other value keeps the current visibility but
        // still updates toDaysStr.
        SpinnerUtil.setSpinnerAdapter(getAct(), spinnerMaterial, SpinnerUtil.getSpinnerDataForString(printerList), selectedItemModel -> {
            String listData = (String) selectedItemModel.dataItem;
            if (listData != null) {
                toDaysStr = listData;
                if (TextUtils.areTwoStrEqIgnore("Today", listData)) {
                    query.id(R.id.etDate).gone();
                } else if (TextUtils.areTwoStrEqIgnore("Tomorrow", toDaysStr)) {
                    query.id(R.id.etDate).gone();
                } else if (TextUtils.areTwoStrEqIgnore("Other", toDaysStr)) {
                    query.id(R.id.etDate).visible();
                }
            }

        });

        // The ids are joined from the chosen lists by key ("locId" for locations, "id" for
        // providers). Each branch takes fromDate from a different source: the shared date, the
        // shared date through getCustomDateDay, or the typed date. toDate is always derived from
        // fromDate with offset 0. Any value other than "Today" or "Tomorrow" falls into the
        // typed-date branch.
        query.id(R.id.btnSave).text("Print").clicked(view1 -> {
            String locaationIds = ListUtil.getListByKey(SchSearchModel.getInstance().assignToLoctionList, "locId");
            String providerIds = ListUtil.getListByKey(SchSearchModel.getInstance().assignToProviderList, "id");
            String toDate, fromDate;
            if (TextUtils.areTwoStrEqIgnore("Today", toDaysStr)) {
                fromDate = DateTimeUtil.getServerDateFormat(TriageUtil.sTriageDate);
                toDate = DateTimeUtil.getCustomDateDay(fromDate, 0);
            } else if (TextUtils.areTwoStrEqIgnore("Tomorrow", toDaysStr)) {
                fromDate = DateTimeUtil.getCustomDateDay(TriageUtil.sTriageDate, 0);
                toDate = DateTimeUtil.getCustomDateDay(fromDate, 0);
            } else {
                fromDate = DateTimeUtil.getServerDateFormat(getInputDate());
                toDate = DateTimeUtil.getCustomDateDay(fromDate, 0);

            }
            AppointmentUtil.getInstance().performPrintServiceOckMed(getAct(), fromDate, toDate, providerIds, locaationIds);
            dialog.dismiss();
        });

        query.id(R.id.btnCancel).clicked(view1 -> dialog.dismiss());

        // The dialog is shown before seeding, and the field texts are set afterwards by
        // setAssignLocationToText and setAssignProviderToText.
        DialogUtil.show(dialog, getActivity());
        // set auto seletd location and provider

        SchSearchModel.getInstance().assignToLoctionList.addAll(LocationUtil.getClonedLocationObj(locationDataProvider));

        setAssignLocationToText();

        // Pre-selects only the current provider as returned by ProviderUtil.
        ArrayList<Provider> list = new ArrayList<>(1);
        list.add(ProviderUtil.getProviderInfo());
        ArrayList<Provider> group_schedules = list;
        SchSearchModel.getInstance().assignToProviderList.addAll(ProviderUtil.getClonedProviderObj(group_schedules));
        setAssignProviderToText();

    }

    String getInputDate() {
        // Reads the typed date from the print dialog. It is only valid while that dialog's field
        // exists.
        return mSelectedDateET.getText() + NONE;
    }

    private void shownLocationDialog(boolean forSearch) {
        // Opens only if SchedulerStateModel reports usable locations. Otherwise the tap does
        // nothing.
        if (SchedulerStateModel.getInstance().isValidLocs()) {
            SearchUtil.getInstance().loadBothSearchDialog(this, getLocationList(), "Location", "All Locations", getSelectedLocation(forSearch), false, true, true, lists -> {
                setKeyBoardListener();
                // The search path replaces the search filter and refetches. The print path
                // replaces the print list and rewrites the dialog field, which must already exist
                // from showPrintDialog.
                if (forSearch) {
                    SchSearchModel.getInstance().locations.clear();
                    SchSearchModel.getInstance().locations.addAll(LocationUtil.getClonedLocationObj(lists));
                    performSearch();
                } else {
                    SchSearchModel.getInstance().assignToLoctionList.clear();
                    SchSearchModel.getInstance().assignToLoctionList.addAll(LocationUtil.getClonedLocationObj(lists));
                    mAssignLocationToET.setText("");
                    setAssignLocationToText();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {

    }



    private ArrayList<LocationData> getLocationList() {
        return SchedulerStateModel.getInstance().getAllLocations();
    }

    private void shownProviderDialog(boolean forSearch) {

        // Same flow as the location picker, gated on SchedulerStateModel's provider list and
        // writing to the provider lists.
        if (SchedulerStateModel.getInstance().isValidPros()) {

            ArrayList<Provider> list = getUserList();
            SearchUtil.getInstance().loadBothSearchDialog(this, list, "Provider", "All Providers", getSelectedProviders(forSearch), false, true, true, lists -> {
                setKeyBoardListener();
                if (forSearch) {
                    SchSearchModel.getInstance().providers.clear();
                    SchSearchModel.getInstance().providers.addAll(ProviderUtil.getClonedProviderObj(lists));
                    performSearch();
                } else {
                    SchSearchModel.getInstance().assignToProviderList.clear();
                    SchSearchModel.getInstance().assignToProviderList.addAll(ProviderUtil.getClonedProviderObj(lists));
                    mAssignProviderToET.setText("");
                    setAssignProviderToText();
                }
            });
        }
    }

    private ArrayList<Provider> getUserList() {
        return SchedulerStateModel.getInstance().getAllProviders();
    }

    private void performSearch() {
        // Refetches with the current range and mode. The SchSearchModel lists are not passed here.
        performTriageService(true);
    }

    /**
     * Pre-selects the picker from the search lists or the print lists, depending on which dialog
     * opened it.
     */
    private ArrayList<?> getSelectedLocation(boolean forSearch) {
        if (forSearch)
            return LocationUtil.getClonedLocationData(SchSearchModel.getInstance().locations);
        else
            return LocationUtil.getClonedLocationData(SchSearchModel.getInstance().assignToLoctionList);
    }

    private void setAssignLocationToText() {
        // Shows the chosen print locations as their "locName" values joined by the separator
        // ListUtil uses.
        mAssignLocationToET.setText(ListUtil.getListByKeySeparator(SchSearchModel.getInstance().assignToLoctionList, "locName"));
    }

    private ArrayList<?> getSelectedProviders(boolean forSearch) {
        if (forSearch)
            return ProviderUtil.getClonedData(SchSearchModel.getInstance().providers);
        else
            return ProviderUtil.getClonedData(SchSearchModel.getInstance().assignToProviderList);
    }

    private void setAssignProviderToText() {
        // Shows the chosen print providers by their "name" values.
        mAssignProviderToET.setText(ListUtil.getListByKeySeparator(SchSearchModel.getInstance().assignToProviderList, "name"));
    }

    /**
     * Caches the response in the OakMedDataModel singleton. The list is rebuilt only when the code
     * and the data are valid; otherwise the old list stays on screen. The refresh spinner, the
     * callback and the guard are reset either way, so later fetches are not blocked.
     */
    public void oakMedLocationCallBack(Object callie, Object model) {
        OakMedDataModel.getInstance().setList((OakMedDataModel) model);
        if (ServiceUtil.isValidCode(OakMedDataModel.getInstance().response.code) && OakMedDataModel.getInstance().isValidData()) {
            setListAdapter();
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        mServiceCallBack = null;
        mIsServiceCalled = false;

    }

    private void setListAdapter() {
        // Runs 300 ms later on mUiHandler. It re-checks the recycler view at that moment because
        // the view may have been destroyed during the delay.
        mUiHandler.postDelayed(() -> {
            if (isValidRv()) {
                // Reads the cached data for the selected day in the current mode. No request is
                // made, so a day outside the fetched range gives an empty list until
                // checkForReload's fetch returns.
                ArrayList<LocData> dateWiseLoc = OakMedDataModel.getInstance().getDateWiseLoc(DateTimeUtil.getServerDate(getDate()), isLocWise());
                if (ListUtil.isValidList(dateWiseLoc)) {
                    mSections = getSectionData(dateWiseLoc);
                    setSectionAdapter(mSections);
                } else {
                    setEmptyMsg();
                }
            }
        }, 300);
    }

    /**
     * A new adapter is created on every rebuild. It gets the current mode so rows render as
     * provider or location children.
     */
    private void setSectionAdapter(ArrayList<OakMedRecycleSection> groupNames) {
        if (ListUtil.isValidList(groupNames)) {
            mAppListAdapter = new OakMedListAdapter(getAct(), groupNames, isLocWise());
            RecyclerViewUtil.setStickySchSetting(mRecyclerView);
            mRecyclerView.setAdapter(mAppListAdapter);

            // Clears any previous listeners before setting new ones.
            mAppListAdapter.setOnItemLongClickListener(null);
            mAppListAdapter.setOnLongClickListener(null);
            mAppListAdapter.setNoteAddListener(null);

            mAppListAdapter.setNoteAddListener(view -> {
                final OakMedListAdapter.OakMedChildViewHolder viewHolder = (OakMedListAdapter.OakMedChildViewHolder) view;
                // Opens the note dialog with the appointment's existing notes.
                showNuanceDialog("Add Note", viewHolder.itemData.proVisitNotes, 10000, null, new INuanceSchedulerListener() {

                    @Override
                    public void onCommentsSave(final String notes, boolean isChecked) {
                        // The save request is sent, and the row is updated at once without waiting
                        // for the response. When "mark as seen" is ticked, both the model and the
                        // status text become SEEN. The notes icon switches by isValidNotes.
                        performSaveNote(viewHolder.itemData, notes, isChecked);
                        // Set Note and Mark As Seen
                        viewHolder.itemData.proVisitNotes = notes;
                        if (isChecked) {
                            viewHolder.itemData.status = AppointmentUtil.SEEN;
                            viewHolder.statusTv.setText(AppointmentUtil.SEEN);
                        }
                        HistoryUtil.setLeftDrawable(viewHolder.notesTv, viewHolder.itemData.isValidNotes() ? R.drawable.ic_sch_view_notes : R.drawable.ic_sch_view_notes_d);
                    }

                    @Override
                    public void onCancel() {
                        //Empty
                    }
                });
            });

            // A long press on an appointment row opens the per-appointment action menu.
            mAppListAdapter.setOnItemLongClickListener(view -> showMoreOptionDialog((OakMedAppointment) view));

            mAppListAdapter.setOnLongClickListener(view -> {
                final OakMedProvider item = (OakMedProvider) view;
                // Ids made only of digits, with either no group id or a numeric one, get the
                // "Create Appointment" menu. Anything else gets "Assign To Me" instead. The other
                // three actions are the same in both menus.
                if (TextUtils.isDigitOnly(item.id) && (!isTextValid(item.groupId) || TextUtils.isDigitOnly(item.groupId))) {
                    Provider provider = new Provider();
                    provider.id = item.getProviderId();
                    // The names swap by mode. In location mode item.name is the provider and
                    // locationName is the section's location. In provider mode getSectionData
                    // builds children from locations, so item.name is the location.
                    provider.name = isLocWise() ? item.name : item.locationName;
                    provider.locationId = item.getLocationId();
                    provider.locationName = isLocWise() ? item.locationName : item.name;
                    ArrayList<String> optionList = new ArrayList<>(4);
                    optionList.add("Create Appointment");
                    optionList.add("Hand Off");
                    optionList.add("Reschedule");
                    optionList.add(DialogUtil.CANCEL_APPOINTMENT);

                    // The chosen option is looked up by index in optionList. "Create Appointment"
                    // reuses the floating-button flow; the rest go to handleMoreOptions.
                    DialogUtil.showOptionDialog(getAct(), getStr(R.string.more_options), ListUtil.getArrayFromList(optionList), index -> {
                        String selectedStr = optionList.get(index);
                        if (isEqualStr(selectedStr, "Create Appointment")) {
                            invokeAddAppointment();
                        } else {
                            handleMoreOptions(selectedStr, item);
                        }
                    });
                } else {
                    ArrayList<String> optionList = new ArrayList<>(4);
                    optionList.add("Assign To Me");
                    optionList.add("Hand Off");
                    optionList.add("Reschedule");
                    optionList.add(DialogUtil.CANCEL_APPOINTMENT);

                    DialogUtil.showOptionDialog(getAct(), getStr(R.string.more_options), ListUtil.getArrayFromList(optionList), index -> {
                        String selectedStr = optionList.get(index);
                        if (isEqualStr(selectedStr, "Assign To Me")) {
                            // "Assign To Me" pushes the hand-off screen with its own key.
                            pushScreen(AppointmentHandOffFragment.getInstance("oakMedAssignToMe", item));
                        } else {
                            handleMoreOptions(selectedStr, item);
                        }
                    });
                }
            });

            // Refresh
            mAppListAdapter.notifyDataSetChanged();
            Util.setListViewEmptyViewText(mAQuery, NONE);
        } else {
            setEmptyMsg();
        }
    }

    private void performSaveNote(OakMedAppointment itemData, final String notes, boolean isChecked) {
        // The status field is added only when the note is also marked seen. A JSONException is
        // printed, and the request is still sent with whatever fields were set.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appointment_id", itemData.id);
            jsonObject.put("provider_visit_notes", notes);
            if (isChecked) {
                jsonObject.put("status", AppointmentUtil.SEEN);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new AppointmentService(getAct()).addProviderVisitNote(jsonObject, new CallBack(this, "noteSaveCallBack"), true);

    }

    public void noteSaveCallBack(Object callie, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        // Shows the general message from the stored response, whatever its code. The list is not
        // refetched.
        ToastUtil.getInstance().showLongToastMsg(getAct(), Constants.getGeneralMsg());
    }

    /**
     * Maps each option label to a hand-off screen key. A label that matches none of them does
     * nothing.
     */
    private void handleMoreOptions(String selectedStr, OakMedProvider childItem) {
        if (isEqualStr(selectedStr, "Hand Off")) {
            pushScreen(AppointmentHandOffFragment.getInstance("oakMedHandOffKey", childItem));
        } else if (isEqualStr(selectedStr, "Reschedule")) {
            pushScreen(AppointmentHandOffFragment.getInstance("oakMedRescheduleKey", childItem));
        } else if (isEqualStr(selectedStr, DialogUtil.CANCEL_APPOINTMENT)) {
            pushScreen(AppointmentHandOffFragment.getInstance("OakMedCancelDirect", childItem));
        }
    }

    /**
     * The options are dispatched below by comparing label strings, so a label change must be made
     * in both places.
     */
    private void showMoreOptionDialog(OakMedAppointment oakMedAppointment) {
        final ArrayList<String> optionList = new ArrayList<>();
        optionList.add(getStr(R.string.go_to_patient));
        // AWV appointments pick the label from AWV encounter state, others from ordinary encounter
        // state. With no encounter the label is "create"; with one it is "view" when completed or
        // signed, otherwise "edit".
        if (oakMedAppointment.isEncTypeAwv())
            optionList.add(getStr(oakMedAppointment.isValidAWVEnc() ? oakMedAppointment.isAWVEncCompleted() ? R.string.view_encounter : R.string.edit_encounter : R.string.create_encounter));
        else
            optionList.add(getStr(oakMedAppointment.isValidEnc() ? oakMedAppointment.isEncSigned() ? R.string.view_encounter : R.string.edit_encounter : R.string.create_encounter));
        // "Edit appointment" is offered only when the status is not CANCELLED.
        if (!isEqualStr(oakMedAppointment.status, AppointmentUtil.CANCELLED))
            optionList.add(getStr(R.string.edit_appointment));
        optionList.add(getStr(R.string.cancel_appointment));
        optionList.add(AppointmentUtil.MARK_AS_SEEN);
        optionList.add(getStr(R.string.view_all_appointments));
        optionList.add(getStr(R.string.view_schedule));
        optionList.add(getStr(R.string.view_previous_note));
        optionList.add("Letters/Orders");

        DialogUtil.showOptionDialog(getAct(), getStr(R.string.more_options), ListUtil.getArrayFromList(optionList), index -> {
            String option = optionList.get(index);
            if (option.equalsIgnoreCase(getStr(R.string.go_to_patient))) {
                PatientUtil.loadPatientSummaryClass(getAct(), oakMedAppointment.patPid);
            } else if (option.equalsIgnoreCase(getStr(R.string.view_schedule))) {
                OakMedPatAppointListModel.getInstance().onClearData();
                OakMedSaveModel.getInstance().onClearData();
                // Clears both OakMed models before pushing, and hands over a clone of the
                // appointment.
                pushScreen(AddSchedulerFragment.newInstance(oakMedAppointment.clone(), "OakMedDetailDirection"));
            } else if (option.equalsIgnoreCase(getStr(R.string.view_all_appointments))) {
                // Makes this appointment's patient the app-wide selected patient before pushing
                // that patient's appointment list.
                Patient patient = new Patient();
                patient.pid = oakMedAppointment.patPid;
                patient.fullName = oakMedAppointment.patFullName;
                patient.dob = oakMedAppointment.patDob;
                patient.gender = oakMedAppointment.patSex;
                AppData.getInstance().setSelectedPatient(patient);
                PatientAppointmentModel.getInstance().onClearData();
                pushScreen(PatAppointPagerFragment.newInstance("SchedulerDirection"));
            } else if (option.equalsIgnoreCase(getStr(R.string.edit_appointment))) {
                // Set before pushing the edit screen, on the same appointment object.
                oakMedAppointment.callForSlot = true;
                loadAppointmentById(oakMedAppointment);
            } else if (option.equalsIgnoreCase(getStr(R.string.view_previous_note))) {
                OakMedDetailModel.getInstance().onClearData();
                // Moves the shared date to the appointment's own day before the detail screen
                // opens.
                TriageUtil.sTriageDate = DateTimeUtil.getServerDateFromMilliSeconds(oakMedAppointment.getDateMilli());
                pushScreen(PatAppointmentDetailFragment.newInstance(oakMedAppointment));
            } else if (option.equalsIgnoreCase(getStr(R.string.cancel_appointment))) {
                // Refetches the list only when the cancel response code is valid. The toast shows
                // either way.
                AppointmentUtil.handleCancelStatus(getAct(), oakMedAppointment.id, oakMedAppointment.isValidEnc(), null, () -> {
                    showToast(Constants.getGeneralMsg());
                    if (ServiceUtil.isGeneralCodeValid()) {
                        performTriageService(true);
                    }
                });


            } else if (option.equalsIgnoreCase(AppointmentUtil.MARK_AS_SEEN)) {
                mServiceCallBack = new CallBack(SchedulerFragment.this, "updateAppointmentCallBack");
                // The response goes to updateAppointmentCallBack by method name.
                new AppointmentService(getAct()).updateAppointmentStatus(oakMedAppointment.id, AppointmentUtil.SEEN, NONE, false, mServiceCallBack);
            } else if (isEqualStr(option, getStr(R.string.view_encounter)) || isEqualStr(option, getStr(R.string.edit_encounter)) || isEqualStr(option, getStr(R.string.create_encounter))) {

                // AWV encounters branch three ways: completed opens the summary, in progress
                // resumes the wizard by the last AWV encounter id, otherwise the care-team model
                // is set up and the start-exam screen is pushed.
                if (oakMedAppointment.isEncTypeAwv()) {
                    TriageUtil.setGlobalPatient(oakMedAppointment);
                    if (oakMedAppointment.isAWVEncCompleted()) {
                        AWVUtil.getInstance().openCompleteAWVSummary(getAct(), AppData.getInstance().getSelectedPatient());
                    } else if (oakMedAppointment.awvInProgress) {
                        AWVUtil.getInstance().openAWVWizardClick(getAct(), oakMedAppointment.lastAWEncounterId, true);
                    } else {
                        CCMCareTeamDataModel.getInstance().onClearData();
                        CCMCareTeamDataModel.getInstance().setProAndLoc(oakMedAppointment);
                        pushScreen(AWVStartExamFragment.newInstance(AWVUtil.DIRECT_AWV_APPOINTMENT, oakMedAppointment.id));
                    }
                } else {
                    // Other encounters first load the appointment details. Only inside that
                    // response is the encounter screen opened, and it uses
                    // AppointmentDetailModel's stored data.
                    AppointmentUtil.getInstance().getAppointmentDetailsAPI(getAct(), oakMedAppointment.id, false, model -> {
                        OakMedSaveModel.getInstance().isDirectEnc = true;
                        AppointmentUtil.getInstance().directForEncounter(getAct(), "directionFromAppointment", AppointmentDetailModel.getInstance().response.data, null, null);
                    });
                }
            } else if (isEqualStr(option, "Letters/Orders")) {
                // Sets the selected patient the same way as "view all appointments" before opening
                // letters and orders.
                Patient patient = new Patient();
                patient.pid = oakMedAppointment.patPid;
                patient.fullName = oakMedAppointment.patFullName;
                patient.dob = oakMedAppointment.patDob;
                patient.gender = oakMedAppointment.patSex;
                AppData.getInstance().setSelectedPatient(patient);
                pushScreen(LetterOrdersListFragment.getInstance("SchedulerDirection"));
            }
        });
    }

    private void loadAppointmentById(OakMedAppointment oakMedAppointment) {
        pushScreen(AddSchedulerFragment.newInstance(oakMedAppointment, "DirectForEditSch"));
    }

    /**
     * On a valid code the list is refetched, which also reflects the SEEN status. The guard in
     * performTriageService can still skip that fetch if one is pending.
     */
    public void updateAppointmentCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isGeneralCodeValid()) {
            performTriageService(true);
        }
        mServiceCallBack = null;
    }


    private void setEmptyMsg() {
        // Detaches the adapter so stale rows don't stay under the empty-state text.
        if (isValidRv())
            mRecyclerView.setAdapter(null);

        Util.setListViewEmptyViewText(mAQuery, "There are no scheduled appointments");
    }

    private boolean isValidRv() {
        return mRecyclerView != null;
    }

    /**
     * Builds one section per LocData, titled and keyed by its location fields. Children are
     * flattened from every Data entry: providers in location mode, locations in provider mode. It
     * also refills locationDataProvider as a side effect. Example: two Data entries with 2 and 1
     * providers give one section with 3 children and badgeCount 3. A section with no children is
     * dropped.
     */
    private ArrayList<OakMedRecycleSection> getSectionData(ArrayList<LocData> locListData) {
        locationDataProvider.clear();
        ArrayList<OakMedRecycleSection> arrayList = new ArrayList<>();
        for (LocData item : locListData) {
            OakMedRecycleSection section = new OakMedRecycleSection();
            section.groupTitle = item.locationName;
            section.id = item.locationId;
            section.childItemData = new ArrayList<>();
            if (ListUtil.isValidList(item.data)) {
                for (LocData.Data data : item.data) {
                    if (isLocWise()) {
                        if (ListUtil.isValidList(data.providers)) {
                            for (OakMedProvider provider : data.providers) {
                                // Stamps each child with its section's location, which the
                                // long-press menu and the hand-off screens read later.
                                provider.locationId = item.locationId;
                                provider.locationName = item.locationName;
                                section.childItemData.add(provider);
                                fetchLocationId(item, provider);
                            }
                        }
                    } else {
                        if (ListUtil.isValidList(data.locations)) {
                            for (OakMedProvider provider : data.locations) {
                                // In provider mode the section id is copied into groupId and
                                // providerId, and the section's role fields are copied onto every
                                // child.
                                provider.roleColor = item.roleColor;
                                provider.providerRole = item.providerRole;
                                provider.groupId = item.locationId;
                                provider.providerId = item.locationId;
                                provider.locationName = item.locationName;
                                section.childItemData.add(provider);
                                fetchLocationId(item, provider);
                            }
                        }
                    }
                }
            }
            // Badge Count
            if (ListUtil.isValidList(section.childItemData)) {
                section.badgeCount = ListUtil.getListSize(section.childItemData);
                arrayList.add(section);
            }
        }

        return arrayList;
    }

    private void fetchLocationId(LocData locData, OakMedProvider loc) {
        // Compares the user id against the child id in location mode, or against the section id in
        // provider mode. On a match the location comes from the section in location mode, or from
        // the child in provider mode. locId and locName mirror id and name so the print dialog's
        // "locId" and "locName" keys work.
        if (isEqualStr(AppData.getUserId(), (isLocWise()) ? loc.id : locData.locationId)) {
            final LocationData data = new LocationData((!isLocWise()) ? loc.id : locData.locationId, (!isLocWise()) ? loc.name : locData.locationName);
            data.locId = data.id;
            data.locName = data.name;
            locationDataProvider.add(data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores the month title from the calendar's current month each time the fragment
        // starts.
        updateTopTitle(null);
    }

    @Override
    public void onDestroyView() {
        // Listeners and views are released before the base class tears down the view.
        clearVariables();
        super.onDestroyView();
    }


    private void clearVariables() {
        // Everything runs in one try block, so a thrown exception skips every later step silently.
        // Nulling mTriageService makes later performTriageService calls do nothing.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mAppListAdapter.setOnItemLongClickListener(null);
            mAppListAdapter.setOnLongClickListener(null);
            mAppListAdapter.setNoteAddListener(null);
            mAppListAdapter = null;
            mRecyclerView = RecyclerViewUtil.clearRv(mRecyclerView);
            mAQuery = null;
            mCalendarViews.setOnCalendarSelectListener(null);
            if (mCalendarViews.getMonthViewPager() != null)
                mCalendarViews.getMonthViewPager().setOnMonthChangeListener(null);
            mCalendarViews = null;
            mTriageService = null;
            mAssignProviderToET = null;
            mAssignLocationToET = null;
            mSelectedDateET = null;
            locationDataProvider.clear();
            if (mSections != null)
                mSections.clear();
            tabLayout = null;
            clearTopLayoutListener();
        } catch (Exception ignored) {
            // Empty
        }
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // Only refreshes the title; it does not change the selected date.
        updateTopTitle(calendar);
    }

    public void showCustomCalendarMonthDialog() {
        // Month picker dialog. A tapped day goes through the same steps as the main calendar, then
        // the main calendar scrolls to that day and the dialog closes.
        if (isValidAct()) {
            Dialog dialog;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getAct());
            View view = getAct().getLayoutInflater().inflate(R.layout.dialog_custom_calendar_layout, null);
            alertDialog.setView(view);
            dialog = alertDialog.create();
            final AQuery mAqInflate = new AQuery(getAct(), view);
            TextView titleTv = (TextView) mAqInflate.id(R.id.calendar_change_month).getView();
            final TextView previousArrowTv = (TextView) mAqInflate.id(R.id.left_arrow_tv).getView();
            final TextView rightArrowTv = (TextView) mAqInflate.id(R.id.right_arrow_tv).getView();
            final CalendarView mCalendarMonthView = view.findViewById(R.id.calendar_month_view);

            mCalendarMonthView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
                @Override
                public void onCalendarSelect(Calendar calendar, boolean isClick) {
                    if (isClick) {
                        updatedDateMonthView(calendar, mCalendarMonthView);
                        updateTopTitleMonthChange(calendar, mCalendarMonthView, titleTv);
                        setListAdapter();
                        checkForReload();
                        // Splits the shared server date on "-" and reads parts 0, 1 and 2 as year,
                        // month and day. This relies on that order in the server format.
                        String[] split = TriageUtil.sTriageDate.split("-");
                        mCalendarViews.scrollToCalendar(TextUtils.getIntegerValue(split[0]), TextUtils.getIntegerValue(split[1]), TextUtils.getIntegerValue(split[2]));

                        dialog.dismiss();
                    }
                }

                @Override
                public void onCalendarOutOfRange(Calendar calendar) {

                }


            });

            // The arrow buttons page the dialog calendar one month back or forward. Each page
            // change updates the dialog title through the month-change listener below.
            previousArrowTv.setOnClickListener(view12 -> mCalendarMonthView.scrollToPre());

            rightArrowTv.setOnClickListener(view13 -> mCalendarMonthView.scrollToNext());

            mCalendarMonthView.getMonthViewPager().setOnMonthChangeListener(calendar -> updateTopTitleMonthChange(calendar, mCalendarMonthView, titleTv));
            updateTopTitleMonthChange(null, mCalendarMonthView, titleTv);
            // Opens the dialog at the shared date when one is set. Otherwise it opens at the
            // calendar's default month.
            if (TextUtils.isTextValid(TriageUtil.sTriageDate)) {
                String[] split = TriageUtil.sTriageDate.split("-");
                mCalendarMonthView.scrollToCalendar(TextUtils.getIntegerValue(split[0]), TextUtils.getIntegerValue(split[1]), TextUtils.getIntegerValue(split[2]));
            }
            DialogUtil.show(dialog, getAct());
        }

    }

    /**
     * Same conversion as updatedDate, but reads the dialog's calendar when calendar is null. It
     * also writes both mDateTime and the shared date.
     */
    private void updatedDateMonthView(Calendar calendar, CalendarView mCalendarMonthView) {
        if (calendar == null) {
            mDateTime = DateTimeUtil.getServerDateFromMilliSeconds(DateTimeUtil.getDateTimeToMilli(mCalendarMonthView.getCurYear() + "-" + mCalendarMonthView.getCurMonth() + "-" + mCalendarMonthView.getCurDay(), "yyyy-MM-dd"));
            TriageUtil.sTriageDate = mDateTime;
        } else {
            mDateTime = DateTimeUtil.getServerDateFromMilliSeconds(DateTimeUtil.getDateTimeToMilli(calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay(), "yyyy-MM-dd"));
            Logger.log(mDateTime);
            TriageUtil.sTriageDate = mDateTime;
        }
    }

    /**
     * Same formatting as updateTopTitle, but writes into the dialog's own title view instead of
     * the action bar.
     */
    private void updateTopTitleMonthChange(Calendar calendar, CalendarView mCalendarMonthView, TextView titleTv) {
        String serverDate = mCalendarMonthView.getCurYear() + "-" + mCalendarMonthView.getCurMonth();
        titleTv.setText(DateTimeUtil.customDateFormat("yyyy-MM", "MMMM yyyy", (calendar != null) ? calendar.getYear() + "-" + calendar.getMonth() : serverDate));
    }


    @Override
    public void onYearChange(int year) {
    }
}
