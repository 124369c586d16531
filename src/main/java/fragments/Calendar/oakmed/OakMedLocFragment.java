/*
 * Shows one day's appointments as sticky sections in a RecyclerView, grouped either by provider or
 * by location according to the selected tab or popup filter. A calendar click, or the Today menu
 * action, stores the chosen day in mDateTime and in the shared TriageUtil.sTriageDate. The fetch
 * window then moves to that day and a new request starts through TriageService. The reply arrives
 * in oakMedLocationCallBack, is kept in the OakMedDataModel singleton, and setListAdapter cuts it
 * down to the chosen day and builds sections. Search and print dialogs read and write the shared
 * SchSearchModel lists. Long-press menus push other screens.
 */
package fragments.Calendar.oakmed;

import activities.DocToMeApplication;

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

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.google.android.material.tabs.TabLayout;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.Histories.HistoryUtil;
import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.AppointmentDetailModel;
import fragments.Calendar.models.LocationData;
import fragments.Calendar.models.PatientAppointmentModel;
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
import fragments.Patients.EmergencyAccessFragment;
import fragments.Patients.PatientPagerFragment;
import fragments.Patients.appointments.PatAppointPagerFragment;
import fragments.Patients.models.PatientRightSearchCheckModel;

import interfaces.OnDoneListener;

import java.util.ArrayList;
import java.util.Arrays;

import models.GeneralModel;
import models.Patient;
import models.PatientSummaryModel;
import models.Provider;

import org.json.JSONException;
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
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class OakMedLocFragment extends BaseFragment implements CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener, View.OnClickListener {

    /**
     * Not read anywhere in this class.
     */
    private final static String DATE_KEY = "dateKey";

    /**
     * Full, unfiltered sections for the selected day, built by getSectionData; search filtering
     * always starts again from this list rather than from what is on screen.
     */
    private ArrayList<OakMedRecycleSection> mSections;
    /**
     * Selected day as produced by DateTimeUtil.getServerDateFromMilliSeconds; getDate turns it
     * back into the key used to pick that day's data from OakMedDataModel.
     */
    private String mDateTime;
    private CalendarView mCalendarViews;
    private RecyclerView mRecyclerView;
    /**
     * Text of the active view mode, compared with R.string.loc_wise_appoint by isLocWise; it is
     * copied into TriageUtil.sListFilter so the mode survives recreating this fragment.
     */
    private String mSelectedFilter = NONE;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EditText mSelectedDateET;
    private TriageService mTriageService;
    private EditText mAssignProviderToET;
    private EditText mAssignLocationToET;
    /**
     * Print-range choice from the printer spinner; the Print button reads it to pick the date
     * range, and it starts at "Today" each time the dialog opens.
     */
    private String toDaysStr;
    /**
     * Kept only while a request is in flight; the result callbacks set it back to null.
     */
    private CallBack mServiceCallBack = null;
    /**
     * Locations where the logged-in user is the provider, gathered by fetchLocationId while
     * sections are built; showPrintDialog uses them to pre-fill its location field.
     */
    private final ArrayList<LocationData> locationDataProvider = new ArrayList<>();
    private TabLayout tabLayout;
    /**
     * Guard flag for performTriageService: true from the moment a fetch starts until
     * oakMedLocationCallBack runs, so a second fetch requested meanwhile is dropped.
     */
    private boolean mIsServiceCalled = false;
    /**
     * Inclusive day range of the last fetch; updateStartEndDate always sets both to the same day.
     */
    private String startDate, endDate;

    public OakMedLocFragment() {
    }

    public static OakMedLocFragment newInstance() {
        return new OakMedLocFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is bound to the hosting activity and is reused for every fetch this fragment
        // makes.
        mTriageService = new TriageService(getAct());
        // Starts the fetch window on today, before any view exists; checkForReload later moves it.
        updateStartEndDate(DateTimeUtil.getCurrentDate(false));
    }

    /**
     * Collapses the fetch window to a single day, so start and end stay equal and any later day
     * outside it triggers a refetch.
     */
    private void updateStartEndDate(String date) {
        this.startDate = date;
        this.endDate = date;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location_list, container, false);
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mAQuery = new AQuery(getAct(), rootView);
        setHasOptionsMenu(true);

        // Defaults to today; a day already stored in TriageUtil.sTriageDate by an earlier visit
        // overrides it, so returning to this screen keeps the last chosen day.
        mDateTime = DateTimeUtil.getCurrentDate(false);
        // The calendar listeners must be in place before initUiComponents starts the first fetch.
        handleCalenderView(rootView);
        if (isTextValid(TriageUtil.sTriageDate)) {
            mDateTime = TriageUtil.sTriageDate;
        }
        initUiComponents();
    }

    /**
     * Only looks up the calendar view; all date handling lives in setCalendarViewListeners.
     */
    public void handleCalenderView(View view) {
        mCalendarViews = (CalendarView) view.findViewById(R.id.calendarView);
        setCalendarViewListeners();
    }

    /**
     * Tab 0 is provider-wise and tab 1 location-wise, as added in initUiComponents, so only
     * location-wise needs an explicit select. TabLayout already selects the first tab added.
     */
    private void selectTabLayout() {
        if (!isLocWise()) {
            TriageUtil.sListFilter = mSelectedFilter;
        } else {
            TriageUtil.sListFilter = mSelectedFilter;
            if (tabLayout != null && tabLayout.getTabAt(1) != null) {
                tabLayout.getTabAt(1).select();
            }
        }
    }

    private void setCalendarViewListeners() {
        mCalendarViews.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Programmatic selections, such as scrolling, pass isClick false and only change
                // the title through the month listener, not the list.
                if (isClick) {
                    // Order matters: updatedDate writes sTriageDate, which setListAdapter reads
                    // indirectly through mDateTime and checkForReload reads directly.
                    updatedDate(calendar);
                    setListAdapter();
                    updateTopTitle(calendar);
                    checkForReload();
                }
            }
        });

        // Swiping months changes only the title, never the selected day or the list.
        mCalendarViews.getMonthViewPager().setOnMonthChangeListener(calendar -> updateTopTitle(calendar));
    }

    /**
     * When either comparison reports the newly chosen TriageUtil.sTriageDate outside
     * startDate..endDate, the window moves to that day and data is fetched with a progress dialog.
     * Because the window is one day wide, picking any other day refetches.
     */
    private void checkForReload() {
        if (DateTimeUtil.isStartDateServerGreater(startDate, TriageUtil.sTriageDate) ||
                DateTimeUtil.isStartDateServerGreater(TriageUtil.sTriageDate, endDate)) {
            updateStartEndDate(TriageUtil.sTriageDate);
            performTriageService(true);
        }
    }

    /**
     * With a null calendar the day comes from the CalendarView's current fields; otherwise from
     * the clicked one. Both build an unpadded "year-month-day" string, for example month 3 and day
     * 5 give "...-3-5", then parse it with "yyyy-MM-dd" and reformat it for the server.
     */
    private void updatedDate(Calendar calendar) {
        if (calendar == null) {
            String date = DateTimeUtil.getServerDateFromMilliSeconds(DateTimeUtil.getDateTimeToMilli(mCalendarViews.getCurYear() + "-" + mCalendarViews.getCurMonth() + "-" +
                    mCalendarViews.getCurDay(), "yyyy-MM-dd"));
            mDateTime = TriageUtil.sTriageDate = date;
        } else {
            mDateTime = DateTimeUtil.getServerDateFromMilliSeconds(DateTimeUtil.getDateTimeToMilli(calendar.getYear() + "-" + calendar.getMonth() + "-" +
                    calendar.getDay(), "yyyy-MM-dd"));
            Logger.log(mDateTime);
            TriageUtil.sTriageDate = mDateTime;
        }
    }

    /**
     * A null calendar falls back to the view's current year and month; "yyyy-MM" is reformatted to
     * "MMMM yyyy", so month 3 shows as the full month name followed by the year.
     */
    private void updateTopTitle(Calendar calendar) {
        String date = mCalendarViews.getCurYear() + "-" + mCalendarViews.getCurMonth();
        String today = DateTimeUtil.customDateFormat("yyyy-MM", "MMMM yyyy",
                calendar != null ? (calendar.getYear() + "-" + calendar.getMonth()) : date);
        setActionBarTitle(today, null, true);
    }

    /**
     * The popup offers only the mode that is not active. Picking it clears open-section state in
     * SchSearchModel, stores the new filter, requests a fetch, and calls this method again to
     * rebuild the popup for the new mode. The fetch is skipped if one is still in flight, because
     * mIsServiceCalled is not reset here.
     */
    private void setTopOptionsView() {
        mAQuery.id(R.id.tv_room_name).text(mSelectedFilter);
        PopupMenu popup = new PopupMenu(getAct(), mAQuery.id(R.id.ll_room_view).getView());
        if (!isEqualStr(mSelectedFilter, getStr(R.string.loc_wise_appoint))) {
            popup.getMenu().add("Location Appointments");
        } else {
            popup.getMenu().add("Provider Appointments");
        }

        mAQuery.id(R.id.ll_room_view).clicked(view -> {
            popup.setOnMenuItemClickListener(item -> {
                SchSearchModel.getInstance().clearOpenList();
                mSelectedFilter = item.getTitle().toString();
                TriageUtil.sListFilter = mSelectedFilter;
                mAQuery.id(R.id.tv_room_name).text(mSelectedFilter);
                performTriageService(true);
                setTopOptionsView();
                return true;
            });
            popup.show();
        });
    }

    /**
     * Empty or null filter counts as location-wise; for example, a filter equal to the
     * provider-wise string returns false.
     */
    private boolean isLocWise() {
        return !isTextValid(mSelectedFilter) || isEqualStr(mSelectedFilter, getStr(R.string.loc_wise_appoint));
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops the activity's or earlier fragments' items from mixing with this
        // menu.
        menu.clear();
        inflater.inflate(R.menu.oakmed_menu, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_print) {
            showPrintDialog();
        }

        if (item.getItemId() == R.id.action_search) {
            showSearchDialog();
        }

        if (item.getItemId() == R.id.action_today_calendar) {
            // Scroll first so getCurYear/getCurMonth/getCurDay report today, then store that day
            // and refresh list, title and fetch window, just as a calendar click does.
            mCalendarViews.scrollToCurrent();
            String date = DateTimeUtil.getServerDateFromMilliSeconds(DateTimeUtil.getDateTimeToMilli(mCalendarViews.getCurYear() + "-" + mCalendarViews.getCurMonth() + "-" +
                    mCalendarViews.getCurDay(), "yyyy-MM-dd"));
            mDateTime = TriageUtil.sTriageDate = date;
            setListAdapter();
            updateTopTitle(null);
            checkForReload();
        }
        // Each branch above handles its action, yet the call still falls through to the base
        // class, which receives every item.
        return super.onOptionsItemSelected(item);
    }

    private void initUiComponents() {
        mRecyclerView = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);

        // Reuses the mode kept in the shared static from an earlier visit; with none,
        // provider-wise is the default.
        String filer = isTextValid(TriageUtil.sListFilter) ? TriageUtil.sListFilter : getStr(R.string.pro_wise_appoint);
        mSelectedFilter = filer;
        TriageUtil.sListFilter = filer;

        setTopOptionsView();

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // A pull-to-refresh clears the in-flight guard so the user can force a fetch even if an
        // earlier request never called back. No progress dialog is shown, since the swipe
        // indicator already shows activity.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            mIsServiceCalled = false;
            performTriageService(false);
        });
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);

        // Stamps the current practice location id and name onto the provider object returned by
        // ProviderUtil; the local variable is not used afterwards in this method.
        Provider provider = ProviderUtil.getProviderInfo();
        provider.locationId = AppData.getInstance().getPracticeLocId();
        provider.locationName = String.valueOf(AppData.getInstance().getSelectedPracticeLocation());
        RecyclerViewUtil.setFloatingListener(mAQuery, view -> invokeAddAppointment());

        tabLayout = (TabLayout) mAQuery.id(R.id.tab_layout).getView();
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.pro_wise_appoint)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.loc_wise_appoint)));
        // Selecting the saved tab before the listener is attached keeps that selection from firing
        // a second fetch; the explicit performTriageService below does the single initial load.
        selectTabLayout();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                SchSearchModel.getInstance().clearOpenList();
                // Concatenating with NONE turns the tab's CharSequence text into the String
                // compared by isLocWise.
                mSelectedFilter = NONE + tab.getText();
                TriageUtil.sListFilter = mSelectedFilter;
                // A tab switch overrides a pending request, so the new mode is always fetched.
                mIsServiceCalled = false;
                performTriageService(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        performTriageService(true);
    }

    /**
     * Saves the selected day for the next screens, clears earlier patient selection, and opens
     * patient selection. Once a patient is chosen, the appointment and save models are reset and a
     * new-appointment calendar opens with an empty OakMedAppointment.
     */
    private void invokeAddAppointment() {
        TriageUtil.sTriageDate = mDateTime;
        PatientSelectionModel.getInstance().onClearData();
        PatientSelectionNewFragment fragment = PatientSelectionNewFragment.newInstance(null, 7);
        pushScreen(fragment);

        fragment.setDataPassListener(data -> {
            OakMedPatAppointListModel.getInstance().onClearData();
            OakMedSaveModel.getInstance().onClearData();
            pushScreen(NewCustomCalendarFragment.newInstance(new OakMedAppointment(), "OakMedDetailDirection"));
        });
    }

    /**
     * Drops the call while a fetch is pending, otherwise marks one pending and asks for the
     * startDate..endDate window in the current mode. The callback string names the public method
     * oakMedLocationCallBack below, so the two must be renamed together.
     */
    private void performTriageService(boolean showProgress) {
        if(mIsServiceCalled) {
            return;
        }
        mIsServiceCalled = true;
        mServiceCallBack = new CallBack(this, "oakMedLocationCallBack");
        mTriageService.getOakMedData(startDate, endDate, isLocWise(), mServiceCallBack, showProgress);
    }

    private String getDate() {
        return NONE + mDateTime;
    }

    /**
     * Search targets follow the view mode: locations in location-wise mode, providers in
     * provider-wise mode; both use the dialogs in search mode.
     */
    private void showSearchDialog() {
        if (isLocWise()) {
            shownLocationDialog(true);
        } else {
            shownProviderDialog(true);
        }
    }

    /**
     * Both assign lists are cleared first so the dialog starts fresh. Once it is showing, they are
     * pre-filled with the user's own locations from locationDataProvider and with the current
     * provider, so the fields open already populated.
     */
    public void showPrintDialog() {

        SchSearchModel.getInstance().assignToLoctionList.clear();
        SchSearchModel.getInstance().assignToProviderList.clear();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getAct());
        LayoutInflater inflater = (getAct()).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_select_printer, null);
        alertDialogBuilder.setView(dialogView);
        final Dialog dialog = alertDialogBuilder.create();
        final AQuery aQuery = new AQuery(getAct(), dialogView);

        showView(aQuery, R.id.llBottomButtons);

        toDaysStr = "Today";

        View.OnClickListener listener = v1 -> shownLocationDialog(false);

        aQuery.id(R.id.etAssignLocationTo).clicked(listener);
        // The location and provider fields open their pickers through both the AQuery click and
        // the EditText's own listener.
        mAssignLocationToET = Util.getDisableFloatingCommentInput(aQuery, "Location", R.id.etAssignLocationTo, false, false, null);
        mAssignLocationToET.setOnClickListener(listener);

        View.OnClickListener listener1 = v1 -> shownProviderDialog(false);

        aQuery.id(R.id.etProviderAssignTo).clicked(listener1);
        mAssignProviderToET = Util.getDisableFloatingCommentInput(aQuery, "Provider", R.id.etProviderAssignTo, false, false, null);
        mAssignProviderToET.setOnClickListener(listener1);

        mSelectedDateET = Util.getDisableFloatingCommentInput(aQuery, "Date", R.id.etDate, false, false, null);
        mSelectedDateET.setText(DateTimeUtil.getCurrentDate(true));
        mSelectedDateET.setOnClickListener(v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mSelectedDateET, false, false));


        final CheckBox allLocation = aQuery.id(R.id.allLocationCheckBox).text("All Location").visible().getCheckBox();
        // Ticking or unticking an "All" box empties that selection and passes the checked state to
        // Util.setEnOrDisField for the matching field.
        allLocation.setOnClickListener(v -> {
            SchSearchModel.getInstance().assignToLoctionList.clear();
            Util.setEnOrDisField(mAssignLocationToET, allLocation.isChecked());
        });
        final CheckBox allProvider = aQuery.id(R.id.allProviderCheckBox).text("All Provider").visible().getCheckBox();
        allProvider.setOnClickListener(v -> {
            SchSearchModel.getInstance().assignToProviderList.clear();
            Util.setEnOrDisField(mAssignProviderToET, allProvider.isChecked());
        });

        MaterialSpinner spinner = SpinnerUtil.getCustomSpinnerForDialog(getAct(), dialogView, "Please date", R.id.sp_printer, false, null);
        ArrayList<String> spinnerData = new ArrayList<String>(Arrays.asList(getAct().getResources()
                .getStringArray(R.array.printerList)));
        SpinnerUtil.setSpinnerDefaultData(spinner, spinnerData.get(0));

        // "Today" and "Tomorrow" hide the manual date field and "Other" shows it; a null item
        // leaves the previous choice.
        SpinnerUtil.setSpinnerAdapter(getAct(), spinner, SpinnerUtil.getSpinnerDataForString(spinnerData), selItem -> {
            String selectedItem = (String) selItem.dataItem;
            if (selectedItem != null) {
                toDaysStr = selectedItem;
                if (TextUtils.areTwoStrEqIgnore("Today", selectedItem)) {
                    aQuery.id(R.id.etDate).gone();
                } else if (TextUtils.areTwoStrEqIgnore("Tomorrow", toDaysStr)) {
                    aQuery.id(R.id.etDate).gone();
                } else if (TextUtils.areTwoStrEqIgnore("Other", toDaysStr)) {
                    aQuery.id(R.id.etDate).visible();
                }
            }
        });

        // Joins the selected location "locId" values and provider "id" values with ListUtil, then
        // derives the range from toDaysStr. Any choice other than "Today" or "Tomorrow" reads the
        // typed date from mSelectedDateET. toDate is computed from fromDate with an offset of 0.
        aQuery.id(R.id.btnSave).text("Print").clicked(v -> {
            String locationList = ListUtil.getListByKey(SchSearchModel.getInstance().assignToLoctionList, "locId");
            String providerList = ListUtil.getListByKey(SchSearchModel.getInstance().assignToProviderList, "id");

            String fromDate = NONE;
            String toDate = NONE;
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

            AppointmentUtil.getInstance().performPrintServiceOckMed(getAct(), fromDate, toDate, providerList, locationList);
            dialog.dismiss();
        });
        aQuery.id(R.id.btnCancel).clicked(v -> dialog.dismiss());
        DialogUtil.show(dialog, getActivity());

        SchSearchModel.getInstance().assignToLoctionList.addAll(LocationUtil.getClonedLocationObj(locationDataProvider));
        setAssignLocationToText();
        ArrayList<Provider> providers = new ArrayList<>();
        providers.add(ProviderUtil.getProviderInfo());
        SchSearchModel.getInstance().assignToProviderList.addAll(ProviderUtil.getClonedProviderObj(providers));
        setAssignProviderToText();

    }

    /**
     * Appending NONE turns the Editable text into a String.
     */
    String getInputDate() {
        return mSelectedDateET.getText() + NONE;
    }

    /**
     * Does nothing until OakMedDataModel has locations. In search mode the picked locations
     * replace SchSearchModel.locations and the on-screen list is filtered again; in print mode
     * they replace the print list and are shown in the location field.
     */
    private void shownLocationDialog(boolean forSearch) {
        if (!OakMedDataModel.getInstance().isValidLocs()) {
            return;
        }

        SearchUtil.getInstance().loadSearchDialog(this, getLocationList(forSearch), "Assign To", getSelectedLocation(forSearch),
                false, true, data -> {
                    setKeyBoardListener();
                    if (forSearch) {
                        SchSearchModel.getInstance().locations.clear();
                        SchSearchModel.getInstance().locations.addAll(LocationUtil.getClonedLocationObj(data));
                        performSearch(false);
                    } else {
                        SchSearchModel.getInstance().assignToLoctionList.clear();
                        SchSearchModel.getInstance().assignToLoctionList.addAll(LocationUtil.getClonedLocationObj(data));
                        mAssignLocationToET.setText("");
                        setAssignLocationToText();
                    }
                });
    }

    /**
     * Search offers only locations present in the current day's sections, while printing offers
     * the full location list.
     */
    private ArrayList<LocationData> getLocationList(boolean forSearch) {
        return forSearch ? OakMedDataModel.getInstance().getSecLoc(mSections) : OakMedDataModel.getInstance().getLocList();
    }

    // Swaps the generic "Unassigned" search entry for the specific unassigned providers of the list
    private void updateUnAssignPro(ArrayList<Provider> providers) {
        // Only ids that contain "Unassigned" in a longer string count here; an exact "Unassigned"
        // id is matched case-insensitively below.
        boolean isUnAssignPro = false;
        for (Provider pro : providers) {
            if (pro != null && pro.id.contains("Unassigned")) {
                isUnAssignPro = true;
                break;
            }
        }

        boolean isRemoved = false;
        if (isUnAssignPro) {
            for (Provider pro : SchSearchModel.getInstance().providers) {
                if (pro != null && pro.id.equalsIgnoreCase("Unassigned")) {
                    // Breaking right after the removal ends the for-each before its iterator sees
                    // the changed list.
                    SchSearchModel.getInstance().providers.remove(pro);
                    isRemoved = true;
                    break;
                }
            }
        }


        // Specific entries are added only when the generic one was removed, so a list without it
        // is left as it was.
        if (isRemoved) {
            for (Provider pro : providers) {
                if (pro != null && pro.id.contains("Unassigned")) {
                    SchSearchModel.getInstance().providers.add(pro);
                }
            }
        }
    }

    /**
     * Does nothing until OakMedDataModel has providers. In search mode the offered list comes from
     * the current sections, and the pre-selected providers are adjusted by updateUnAssignPro
     * before the dialog opens. The chosen result either filters the list or fills the print
     * provider field.
     */
    private void shownProviderDialog(boolean forSearch) {
        if (!OakMedDataModel.getInstance().isValidPros()) {
            return;
        }

        ArrayList<Provider> list = getUserList(forSearch);
        if (forSearch) {
            updateUnAssignPro(list);
        }
        SearchUtil.getInstance().loadSearchDialog(this, list, "Assign To", getSelectedProviders(forSearch),
                false, true, data -> {
                    setKeyBoardListener();
                    if (forSearch) {
                        SchSearchModel.getInstance().providers.clear();
                        SchSearchModel.getInstance().providers.addAll(ProviderUtil.getClonedProviderObj(data));
                        performSearch(true);
                    } else {
                        SchSearchModel.getInstance().assignToProviderList.clear();
                        SchSearchModel.getInstance().assignToProviderList.addAll(ProviderUtil.getClonedProviderObj(data));
                        mAssignProviderToET.setText("");
                        setAssignProviderToText();
                    }
                });
    }

    private ArrayList<Provider> getUserList(boolean forSearch) {
        return forSearch ? OakMedDataModel.getInstance().getSecUsers(mSections) :
                OakMedDataModel.getInstance().getProviderList();
    }

    /**
     * Provider mode filters only when a provider selection exists, and otherwise leaves the
     * adapter as it is. Location mode keeps each section whose id equals a chosen location id
     * ignoring case, in section order; with no locations chosen the result is empty and the empty
     * message shows.
     */
    private void performSearch(boolean isProWise) {
        if (isProWise) {
            if (SchSearchModel.getInstance().isValidPro()) {
                setSectionAdapter(getSectionsForPro(SchSearchModel.getInstance().providers));
            }
        } else {
            ArrayList<OakMedRecycleSection> filteredSec = new ArrayList<>();
            for (OakMedRecycleSection sec : mSections) {
                if (ListUtil.isValidList(SchSearchModel.getInstance().locations)) {
                    for (LocationData loc : SchSearchModel.getInstance().locations) {
                        if (loc != null && loc.getId().equalsIgnoreCase(sec.id)) {
                            filteredSec.add(sec);
                        }
                    }
                }
            }
            setSectionAdapter(filteredSec);
        }

    }

    /**
     * Keeps each section once, at its first matching provider, either through
     * AppointmentUtil.isUnAssignedPro or an exact case-insensitive id match; section order follows
     * mSections.
     */
    private ArrayList<OakMedRecycleSection> getSectionsForPro(ArrayList<Provider> providers) {
        ArrayList<OakMedRecycleSection> secList = new ArrayList<>();

        for (OakMedRecycleSection sec : mSections) {
            for (Provider pro : providers) {
                if ((pro != null && AppointmentUtil.isUnAssignedPro(sec.id, pro.id)) || pro.id.equalsIgnoreCase(sec.id)) {
                    secList.add(sec);
                    break;
                }
            }
        }

        return secList;
    }

    /**
     * Chooses which shared list pre-selects the dialog: the search filter or the print assignment.
     */
    private ArrayList<?> getSelectedLocation(boolean forSearch) {
        return forSearch ? LocationUtil.getClonedLocationData(SchSearchModel.getInstance().locations)
                : LocationUtil.getClonedLocationData(SchSearchModel.getInstance().assignToLoctionList);
    }

    /**
     * Shows the "locName" values of the print locations joined by ListUtil.
     */
    private void setAssignLocationToText() {
        mAssignLocationToET.setText(ListUtil.getListByKeySeparator(SchSearchModel.getInstance().assignToLoctionList, "locName"));
    }

    private ArrayList<?> getSelectedProviders(boolean forSearch) {
        return forSearch ? ProviderUtil.getClonedData(SchSearchModel.getInstance().providers)
                : ProviderUtil.getClonedData(SchSearchModel.getInstance().assignToProviderList);
    }

    /**
     * Shows the "name" values of the print providers joined by ListUtil.
     */
    private void setAssignProviderToText() {
        mAssignProviderToET.setText(ListUtil.getListByKeySeparator(SchSearchModel.getInstance().assignToProviderList, "name"));
    }

    /**
     * Result handler named by performTriageService. The list is rebuilt only when the response
     * code and data are valid, so a failed fetch leaves the old rows on screen. The refresh
     * spinner and the in-flight guard are reset in every case so later fetches can run.
     */
    public void oakMedLocationCallBack(Object caller, Object object) {
        OakMedDataModel.getInstance().setList((OakMedDataModel) object);
        if (ServiceUtil.isValidCode(OakMedDataModel.getInstance().response.code) && OakMedDataModel.getInstance().isValidData()) {
            setListAdapter();
        }

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        mServiceCallBack = null;
        mIsServiceCalled = false;
    }

    /**
     * Runs after a 300 ms delay; the view may be destroyed by then, because clearVariables nulls
     * mRecyclerView, hence the check. The day's data in the current mode becomes mSections,
     * default search locations are added, and the active search filter is applied, with provider
     * filtering in provider-wise mode.
     */
    private void setListAdapter() {
        mUiHandler.postDelayed(() -> {
            if (!isValidRv()) {
                return;
            }

            ArrayList<LocData> data = OakMedDataModel.getInstance().getDateWiseLoc(DateTimeUtil.getServerDate(getDate()), isLocWise());
            if (ListUtil.isValidList(data)) {
                mSections = getSectionData(data);
                setDefaultLoc();
                performSearch(!isLocWise());
            } else {
                setEmptyMsg();
            }
        }, 300);
    }

    /**
     * Adds every section for which containPro is true to the location search filter, so a later
     * location-wise filter keeps those sections.
     */
    private void setDefaultLoc() {
        for (OakMedRecycleSection sec : mSections) {
            if (sec.containPro()) {
                SchSearchModel.getInstance().addLoc(new LocationData(sec.id, sec.groupTitle));
            }
        }
    }

    private void updateOpenSecData(ArrayList<OakMedRecycleSection> filterList) {
    }

    /**
     * The parameter hides the mSections field, so only the filtered list is shown while the full
     * list stays intact. A new adapter is built each time and its listeners are cleared before new
     * ones are attached.
     */
    private void setSectionAdapter(ArrayList<OakMedRecycleSection> mSections) {

        if (!ListUtil.isValidList(mSections)) {
            setEmptyMsg();
            return;
        }
        OakMedListAdapter mAdapter = new OakMedListAdapter(getAct(), (mSections), isLocWise());
        RecyclerViewUtil.setStickySchSetting(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemLongClickListener(null);
        mAdapter.setOnLongClickListener(null);
        mAdapter.setNoteAddListener(null);

        // Saving a note sends it to the server and updates the row at once, without waiting for
        // the reply. The item keeps the new text and, for save-and-seen, the SEEN status, and the
        // notes icon shows whether isValidNotes is now true.
        mAdapter.setNoteAddListener(obj -> {
            OakMedListAdapter.OakMedChildViewHolder holder = (OakMedListAdapter.OakMedChildViewHolder) obj;
            showNuanceDialog("Add Note", holder.itemData.proVisitNotes, 10000, null, new INuanceSchedulerListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onCommentsSave(String comments, boolean isSaveAndSeen) {
                    performSaveNote(holder.itemData, comments, isSaveAndSeen);
                    holder.itemData.proVisitNotes = comments;

                    if (isSaveAndSeen) {
                        holder.itemData.status = AppointmentUtil.SEEN;
                        holder.statusTv.setText(AppointmentUtil.SEEN);
                    }
                    HistoryUtil.setLeftDrawable(holder.notesTv, holder.itemData.isValidNotes() ? R.drawable.ic_sch_view_notes : R.drawable.ic_sch_view_notes_d);
                }
            });
        });
        mAdapter.setOnItemLongClickListener(obj -> {
            OakMedAppointment oakMedAppointment = (OakMedAppointment) obj;
            showMoreOptionDialog(oakMedAppointment);
        });

        // Long-pressing a section header offers scheduling actions. Digit-only ids, with an empty
        // or digit-only group id, get Create Appointment; other entries get Assign To Me, which
        // opens the hand-off screen in assign mode.
        mAdapter.setOnLongClickListener(obj -> {
            OakMedProvider provider = (OakMedProvider) obj;
            if (TextUtils.isDigitOnly(provider.id) && (!isTextValid(provider.groupId) || TextUtils.isDigitOnly(provider.groupId))) {
                Provider p = new Provider();
                p.id = provider.getProviderId();
                // In provider-wise mode getSectionData puts the section title, the provider, in
                // locationName and the location in name, so the two are swapped to keep p.name as
                // the provider and p.locationName as the location.
                p.name = isLocWise() ? provider.name : provider.locationName;

                p.locationId = provider.getLocationId();
                p.locationName = !isLocWise() ? provider.name : provider.locationName;

                ArrayList<String> moreOptionList = new ArrayList<>();
                moreOptionList.add("Create Appointment");
                moreOptionList.add("Hand Off");
                moreOptionList.add("Reschedule");
                moreOptionList.add(DialogUtil.CANCEL_APPOINTMENT);

                DialogUtil.showOptionDialog(getAct(), getStr(R.string.more_options), ListUtil.getArrayFromList(moreOptionList), index -> {
                    String strOption = moreOptionList.get(index);
                    if (isEqualStr(strOption, "Create Appointment")) {
                        invokeAddAppointment();
                    } else {
                        handleMoreOptions(strOption, provider);
                    }
                });
            } else {
                ArrayList<String> moreOptionList = new ArrayList<>();
                moreOptionList.add("Assign To Me");
                moreOptionList.add("Hand Off");
                moreOptionList.add("Reschedule");
                moreOptionList.add(DialogUtil.CANCEL_APPOINTMENT);

                DialogUtil.showOptionDialog(getAct(), getStr(R.string.more_options), ListUtil.getArrayFromList(moreOptionList), index -> {
                    String strOption = moreOptionList.get(index);
                    if (isEqualStr(strOption, "Assign To Me")) {
                        String screenTitle = "oakMedAssignToMe";
                        pushScreen(OakMedHandOffFragment.getInstance(screenTitle, provider));
                    } else {
                        handleMoreOptions(strOption, provider);
                    }
                });
            }
        });
        mAdapter.notifyDataSetChanged();

        // Clears any empty-list message left from an earlier empty day.
        Util.setListViewEmptyViewText(mAQuery, NONE);
    }

    /**
     * Builds the note request with appointment id and note text, adding the SEEN status only for
     * save-and-seen. A JSONException is only printed and the request is still sent. Replies go to
     * NoteSaveCallBack.
     */
    private void performSaveNote(OakMedAppointment itemData, String comments, boolean isSaveAndSeen) {
        JSONObject params = new JSONObject();
        try {
            params.put("appointment_id", itemData.id);
            params.put("provider_visit_notes", comments);
            if (isSaveAndSeen) {
                params.put("status", AppointmentUtil.SEEN);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new AppointmentService(getAct()).addProviderVisitNote(params, new CallBack(this, "NoteSaveCallBack"), true);
    }

    /**
     * Stores the response and shows the general message whatever the outcome; the list is not
     * reloaded.
     */
    public void NoteSaveCallBack(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        ToastUtil.getInstance().showLongToastMsg(getAct(), Constants.getGeneralMsg());
    }


    /**
     * Each action opens the same hand-off screen under a different key; any option not listed here
     * does nothing.
     */
    private void handleMoreOptions(String strOption, OakMedProvider oakMedAppointment) {
        if (isEqualStr(strOption, "Hand Off")) {
            String screenTitle = "oakMedHandOffKey";
            pushScreen(OakMedHandOffFragment.getInstance(screenTitle, oakMedAppointment));
        } else if (isEqualStr(strOption, "Reschedule")) {
            String screenTitle = "oakMedRescheduleKey";
            pushScreen(OakMedHandOffFragment.getInstance(screenTitle, oakMedAppointment));
        } else if (isEqualStr(strOption, DialogUtil.CANCEL_APPOINTMENT)) {
            String screenTitle = "OakMedCancelDirect";
            pushScreen(OakMedHandOffFragment.getInstance(screenTitle, oakMedAppointment));
        }
    }

    /**
     * The encounter entry reads View when an encounter exists and is signed, Edit when it exists
     * unsigned, and Create when there is none. Edit Appointment is left out for cancelled
     * appointments. The choice is matched back by its label text.
     */
    private void showMoreOptionDialog(OakMedAppointment itemData) {
        ArrayList<String> moreOptionList = new ArrayList<>();

        moreOptionList.add(getStr(R.string.go_to_patient));
        moreOptionList.add(getStr(itemData.isValidEnc() ? itemData.isEncSigned() ? R.string.view_encounter : R.string.edit_encounter : R.string.create_encounter));
        if (!isEqualStr(itemData.status, AppointmentUtil.CANCELLED)) {
            moreOptionList.add(getStr(R.string.edit_appointment));
        }
        moreOptionList.add(getStr(R.string.cancel_appointment));
        moreOptionList.add(AppointmentUtil.MARK_AS_SEEN);
        moreOptionList.add(getStr(R.string.view_all_appointments));
        moreOptionList.add(getStr(R.string.view_schedule));
        moreOptionList.add(getStr(R.string.view_previous_note));

        DialogUtil.showOptionDialog(getAct(), getStr(R.string.more_options), ListUtil.getArrayFromList(moreOptionList), index -> {
            String strOption = moreOptionList.get(index);
            if (strOption.equalsIgnoreCase(getStr(R.string.go_to_patient))) {
                loadPatientSummary(itemData.patPid);
            } else if (strOption.equalsIgnoreCase(getStr(R.string.view_schedule))) {
                OakMedPatAppointListModel.getInstance().onClearData();
                OakMedSaveModel.getInstance().onClearData();
                pushScreen(NewCustomCalendarFragment.newInstance(itemData.clone(), "OakMedDetailDirection"));

            } else if (strOption.equalsIgnoreCase(getStr(R.string.view_all_appointments))) {
                Patient pat = new Patient();
                pat.pid = itemData.patPid;
                pat.fullName = itemData.patName;
                pat.dob = itemData.patDob;
                pat.gender = itemData.patSex;
                AppData.getInstance().setSelectedPatient(pat);
                PatientAppointmentModel.getInstance().onClearData();
                pushScreen(PatAppointPagerFragment.newInstance("SchedulerDirection"));
            } else if (strOption.equalsIgnoreCase(getStr(R.string.edit_appointment))) {
                loadAppointmentById(itemData);
            } else if (strOption.equalsIgnoreCase(getStr(R.string.view_previous_note))) {
                OakMedDetailModel.getInstance().onClearData();
                // The appointment's own day becomes the shared triage date before the detail
                // screen opens, so that screen works on this appointment's day.
                TriageUtil.sTriageDate = DateTimeUtil.getServerDateFromMilliSeconds(itemData.getDateMilli());
                pushScreen(OakMedPatDetailFragment.newInstance(itemData));
            } else if (strOption.equalsIgnoreCase(getStr(R.string.cancel_appointment))) {
                // After a cancel, the list is fetched again only when the general response code is
                // valid; the fetch is skipped if one is already pending.
                AppointmentUtil.handleCancelStatus(getAct(), itemData.id, itemData.isValidEnc(), null, new OnDoneListener() {
                    @Override
                    public void performDone() {
                        showToast(Constants.getGeneralMsg());
                        if (ServiceUtil.isGeneralCodeValid()) {
                            performTriageService(true);
                        }
                    }
                });
            } else if (strOption.equalsIgnoreCase(AppointmentUtil.MARK_AS_SEEN)) {
                // Mark-as-seen replies go to updateAppointmentCallBack, which refetches on
                // success.
                mServiceCallBack = new CallBack(this, "updateAppointmentCallBack");
                new AppointmentService(getAct()).updateAppointmentStatus(itemData.id, AppointmentUtil.SEEN,
                        NONE, false, mServiceCallBack);
            } else if ((isEqualStr(strOption, getStr(R.string.view_encounter)) || (isEqualStr(strOption, getStr(R.string.edit_encounter)) || (isEqualStr(strOption, getStr(R.string.create_encounter)))))) {
                // Loads the full appointment first, since directForEncounter reads it from
                // AppointmentDetailModel; isDirectEnc is set before the hand-over.
                AppointmentUtil.getInstance().getAppointmentDetailsAPI(getAct(), itemData.id, false, object -> {
                    OakMedSaveModel.getInstance().isDirectEnc = true;
                    AppointmentUtil.getInstance().directForEncounter(getAct(), "directionFromAppointment", AppointmentDetailModel.getInstance().response.data, null, null);
                });
            }
        });
    }

    private void loadAppointmentById(OakMedAppointment itemData) {
        pushScreen(NewCustomCalendarFragment.newInstance(itemData, "DirectForEditSch"));
    }

    /**
     * Shows the server message and refetches the day only on a valid general code.
     */
    public void updateAppointmentCallBack(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isGeneralCodeValid()) {
            performTriageService(true);
        }
        mServiceCallBack = null;
    }

    /**
     * The selected patient is cleared before the summary loads, so a failure leaves none selected.
     * On success the cached summary, CCM, eRx, superbill and device data are cleared, and the
     * patient pager opens only with demographic access, otherwise the emergency-access screen. The
     * progress HUD is dismissed on both paths.
     */
    private void loadPatientSummary(String pid) {
        ServiceProgressDialog.showProgressHud(getAct());
        AppData.getInstance().setSelectedPatient(null);
        PatientUtil.getInstance().loadPatSummary(getAct(), pid, () -> {
            if (!PatientSummaryModel.getInstance().isValidData() || !ServiceUtil.isValidCode(NONE + PatientSummaryModel.getInstance().response.code)) {
                showToast(NONE + PatientSummaryModel.getInstance().response.message);
            } else {
                DataUtil.clearSummaryData();
                DataUtil.clearCCMData();
                DataUtil.clearErxData();
                DataUtil.clearESuperBillData();
                DataUtil.clearDevicesData();

                PatientRightSearchCheckModel.getInstance().setForceIgnoreAwvSummary(true);
                if (GlobalACLModel.getInstance().isDemograpicAccess()) {
                    DocToMeApplication.prefs.setAWVFlow(false);
                    DataUtil.clearAllSummaryData();
                    pushScreen(PatientPagerFragment.newInstance());
                } else {
                    pushScreen(EmergencyAccessFragment.newInstance());
                }
            }

            ServiceProgressDialog.dismissProgressHud();
        });
    }

    private void setEmptyMsg() {
        if (isValidRv()) {
            // Removing the adapter stops rows from an earlier day staying visible under the empty
            // message.
            mRecyclerView.setAdapter(null);
        }
        Util.setListViewEmptyViewText(mAQuery, "There are no scheduled appointments");
    }

    private boolean isValidRv() {
        return mRecyclerView != null;
    }

    /**
     * Also rebuilds locationDataProvider from scratch through fetchLocationId. Each LocData
     * becomes one section. In location-wise mode its children are the providers, stamped with the
     * location. In provider-wise mode they are the locations, stamped with the provider's role,
     * color and id. Sections with no children are dropped. For example, two Data entries with two
     * providers each give a section with badgeCount 4.
     */
    private ArrayList<OakMedRecycleSection> getSectionData(ArrayList<LocData> data) {
        locationDataProvider.clear();
        ArrayList<OakMedRecycleSection> oakMedSections = new ArrayList<>();
        for (LocData locData : data) {
            OakMedRecycleSection section = new OakMedRecycleSection();
            section.groupTitle = locData.locationName;
            section.id = locData.locationId;
            section.childItemData = new ArrayList<>();

            if (ListUtil.isValidList(locData.data)) {
                for (LocData.Data d : locData.data) {
                    if (isLocWise()) {
                        if (ListUtil.isValidList(d.providers)) {
                            for (OakMedProvider p : d.providers) {
                                p.locationId = locData.locationId;
                                p.locationName = locData.locationName;
                                section.childItemData.add(p);
                                fetchLocationId(locData, p);
                            }
                        }
                    } else {
                        if (ListUtil.isValidList(d.locations)) {
                            for (OakMedProvider l : d.locations) {
                                l.roleColor = locData.roleColor;
                                l.providerRole = locData.providerRole;
                                l.groupId = locData.locationId;
                                l.providerId = locData.locationId;
                                l.locationName = locData.locationName;
                                section.childItemData.add(l);
                                fetchLocationId(locData, l);
                            }
                        }
                    }
                }
            }

            if (ListUtil.isValidList(section.childItemData)) {
                section.badgeCount = ListUtil.getListSize(section.childItemData);
                oakMedSections.add(section);
            }

        }

        return oakMedSections;
    }

    /**
     * Records a location only when the logged-in user is the provider involved. In location-wise
     * mode that is the child's id, with the location taken from the section. In provider-wise mode
     * it is the section's id, with the location taken from the child. locId and locName mirror id
     * and name for the ListUtil key lookups in the print dialog.
     */
    private void fetchLocationId(LocData data, OakMedProvider loc) {
        if (isEqualStr(AppData.getUserId(), isLocWise() ? loc.id : data.locationId)) {
            LocationData locationData = new LocationData(!isLocWise() ? loc.id : data.locationId,
                    !isLocWise() ? loc.name : data.locationName);
            locationData.locId = locationData.id;
            locationData.locName = locationData.name;
            locationDataProvider.add(locationData);
        }
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }


    @Override
    public void onYearChange(int year) {

    }

    /**
     * Only refreshes the title; list and date changes happen in the listener set in
     * setCalendarViewListeners.
     */
    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        updateTopTitle(calendar);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the title from the calendar's current month whenever the fragment becomes visible
        // again.
        updateTopTitle(null);
    }

    @Override
    public void onDestroyView() {
        clearVariables();
        super.onDestroyView();
    }

    /**
     * Drops listeners and view references so the destroyed view can be collected; code that runs
     * later, such as setListAdapter's delayed task, must check for null. mAQuery is null after
     * this.
     */
    private void clearVariables() {
        mSwipeRefreshLayout.setOnRefreshListener(null);
        mSwipeRefreshLayout.clearAnimation();
        mSwipeRefreshLayout = null;


        mRecyclerView.clearAnimation();
        mRecyclerView.setOnScrollListener(null);
        mRecyclerView = null;

        mAQuery = null;
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    @Override
    public void onClick(View view) {

    }
}
