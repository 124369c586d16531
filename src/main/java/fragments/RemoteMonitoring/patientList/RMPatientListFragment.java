/*
 * Shows a paged, filterable, searchable list of remote-monitoring patients and routes a tapped
 * patient to either the RPM summary or the RPM enrollment wizard. The filter, date range and page
 * number live in the RMPatientUtil singleton, so they outlive this fragment, and the fetched rows
 * live in the RMPatientListModel singleton that the adapter reads. Every list request goes through
 * getRemoteMonitorPatientList with a CallBack naming which public method handles the reply. A row
 * tap first fetches the patient summary, and only its callback decides whether to ask about a
 * billing timer running for another patient or to navigate.
 */
package fragments.RemoteMonitoring.patientList;

import activities.BaseActivity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.EnrollmentWizard.EnrollmentWizardPagerFragment;
import fragments.CCM.ccmBilling.BillingTimerModel;
import fragments.CCM.ccmBilling.CCMBillingTimerFragment;
import fragments.CCM.ccmBilling.CCMBillingTimerUtil;
import fragments.RemoteMonitoring.patientList.models.RMPatientListModel;
import fragments.RemoteMonitoring.rpmSummary.RPMSummaryPagerFragment;
import fragments.RemoteMonitoring.services.RemoteMonitoringService;
import fragments.RemoteMonitoring.util.RPMUtil;

import interfaces.CustomButtonsDialogCallBack;

import java.util.ArrayList;

import models.PatientSummaryModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.DataUtil;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.NavigationDirections;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class RMPatientListFragment extends BaseFragment
{
    /**
     * Returns a new fragment on each call with no arguments, because all list state is read from
     * the singletons.
     */
    public static RMPatientListFragment getInstance()
    {
        return new RMPatientListFragment();
    }

    private static final String LOG_TEXT = "Log";
    private static final String DISCARD_TEXT = "Discard";
    private static final String CANCEL_TEXT = "Cancel";
    /**
     * Shown when a billing timer is running and the tapped row belongs to a patient other than the
     * currently selected one.
     */
    private static final String BILLING_TIMER_MSG = "There is an activity in progress for another patient. Please log it before moving on to next patient.";
    private static final String SEARCH_ERROR_MSG = "Enter keyword to search";

    private IRecyclerView mRVPatients;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerViewAdapter mRVPatientsAdapter;
    private RemoteMonitoringService mRemoteMonitoringService;
    private PatientService patientService;
    private LinearLayout llDateRange;
    private EditText edtSearch;
    /**
     * Holds the current search box text, updated on every keystroke, and sent with every list
     * request, including refresh and load-more.
     */
    private String mKeyword = "";
    private EditText edtFromDate;
    private EditText edtToDate;
    /**
     * Set by the row click listener and read later in getPatientSummaryCallBack, so it carries the
     * timer check across the asynchronous summary request; it is reset to false on each click.
     */
    private boolean isShowBillingDialog = false;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why disableMenuItem checks it before
     * looping.
     */
    private ArrayList<MenuItem> filterMenuItemList;

    /**
     * These strings equal the names of the two callback methods below and are handed to CallBack;
     * keep them in step if those methods are renamed.
     */
    private String defaultListCallback = "getRMPListCallback";
    private String loadMoreCallback = "getRMPListLoadMoreCallback";

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clearing first keeps repeated menu creation from stacking duplicate filter items.
        menu.clear();
        inflater.inflate(R.menu.rpm_patient_list_menu, menu);
        addMenuItems(menu);
        // An id of -1 matches no item, so only the title matters here: a stored filter of "today"
        // maps to "Today", and that entry is greyed out.
        disableMenuItem(-1, RMPatientUtil.getInstance().getCurrentMenuItemTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // An unrecognised id leaves the stored filter unchanged, but the code after the switch
        // still runs.
        switch (item.getItemId())
        {
            case R.id.ic_action_all:
                RMPatientUtil.getInstance().setCurrentFilter(RMPatientUtil.FiltersTypes.ALL);
                break;

            case R.id.ic_action_date_range:
                RMPatientUtil.getInstance().setCurrentFilter(RMPatientUtil.FiltersTypes.DATE_RANGE);
                break;

            case R.id.ic_action_last_3_days:
                RMPatientUtil.getInstance().setCurrentFilter(RMPatientUtil.FiltersTypes.LAST_3_DAYS);
                break;

            case R.id.ic_action_this_month:
                RMPatientUtil.getInstance().setCurrentFilter(RMPatientUtil.FiltersTypes.THIS_MONTH);
                break;

            case R.id.ic_action_this_week:
                RMPatientUtil.getInstance().setCurrentFilter(RMPatientUtil.FiltersTypes.THIS_WEEK);
                break;

            case R.id.ic_action_today:
                RMPatientUtil.getInstance().setCurrentFilter(RMPatientUtil.FiltersTypes.TODAY);
                break;
        }
        // Any filter other than date range clears the stored dates and reloads at once, while date
        // range only reveals the date panel and waits for the OK button.
        if (!RMPatientUtil.getInstance().getCurrentFilter().equalsIgnoreCase(RMPatientUtil.FiltersTypes.DATE_RANGE))
        {
            toggleDateRangeView(false);
            RMPatientUtil.getInstance().setFromDate("");
            RMPatientUtil.getInstance().setToDate("");
            getRemoteMonitorPatientList(true, defaultListCallback, "", "");

        } else
        { toggleDateRangeView(true);}

        // The empty title means only the tapped item's id decides which entry gets disabled.
        disableMenuItem(item.getItemId(), "");

        return true;
    }


    // ============================ filters ============================

    private void addMenuItems(Menu menu)
    {
        filterMenuItemList = new ArrayList<>();
        filterMenuItemList.add(menu.findItem(R.id.ic_action_all));
        filterMenuItemList.add(menu.findItem(R.id.ic_action_today));
        filterMenuItemList.add(menu.findItem(R.id.ic_action_last_3_days));
        filterMenuItemList.add(menu.findItem(R.id.ic_action_this_week));
        filterMenuItemList.add(menu.findItem(R.id.ic_action_this_month));
        filterMenuItemList.add(menu.findItem(R.id.ic_action_date_range));
    }

    private void disableMenuItem(int itemId, String title)
    {
        // Guards against a call made before the menu exists.
        if (ListUtil.isValidArrayList(filterMenuItemList))
        {
            for (MenuItem item : filterMenuItemList)
            {
                // Every item is re-enabled before the match is disabled, so the previously chosen
                // filter becomes selectable again.
                item.setEnabled(true);
                if (item.getItemId() == itemId || item.getTitle().toString().equalsIgnoreCase(title))
                { item.setEnabled(false); }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both services are created once per fragment instance and bound to the hosting activity.
        mRemoteMonitoringService = new RemoteMonitoringService(getActivity());
        patientService = new PatientService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_rm_patient_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        this.mAQuery = new AQuery(getActivity(), view);
        this.initViews();
        // Passing the stored dates reapplies an earlier date-range selection when the view is
        // recreated; for other filters they were set to "" when chosen.
        getRemoteMonitorPatientList(true, defaultListCallback, RMPatientUtil.getInstance().getFromDate(), RMPatientUtil.getInstance().getToDate());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        NavToolBar.getInstance().unLockDrawers();
        if (getActivity() != null)
        {
            // Title and header icon are set only while attached, since both need the activity.
            this.setActionBarTitle("Helixa", null, true);
            NavToolBar.getInstance().setHeaderIconVisibility(true);
        }
    }

    private void initViews()
    {
        llDateRange = (LinearLayout) mAQuery.id(R.id.ll_date_range).getView();
        // The date fields are not typed into; a click opens a picker that writes the chosen date
        // back into the same field.
        edtFromDate = Util.getDisableFloatingInput(mAQuery, "Start Date", R.id.edt_from_date, false, null, false);
        edtFromDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), edtFromDate, false, true); }
        });

        edtToDate = Util.getDisableFloatingInput(mAQuery, "End Date", R.id.edt_to_date, false, null, false);
        edtToDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), edtToDate, false, true); }
        });

        mAQuery.id(R.id.btn_ok).clicked(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Concatenating "" turns the Editable into a String.
                String fromDate = edtFromDate.getText() + "";
                String toDate;
                if (TextUtils.isValidValues(fromDate))
                {
                    toDate = edtToDate.getText() + "";
                    if (TextUtils.isValidValues(toDate))
                    {
                        // Validation runs in order: start present, end present, then start not
                        // after end. Only when all three pass are the dates converted from the
                        // displayed MM/dd/yyyy to the yyyy-MM-dd form that is stored and sent.
                        if (DateTimeUtil.isStartDateGreater(fromDate, toDate))
                        { ToastUtil.getInstance().showLongToastMsg(getActivity(), "Start date must be lower or equal to end date"); } else
                        {
                            String fDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", fromDate);
                            String tDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", toDate);
                            // Storing the converted dates lets onViewCreated repeat the same range
                            // after recreation.
                            RMPatientUtil.getInstance().setFromDate(fDate);
                            RMPatientUtil.getInstance().setToDate(tDate);
                            getRemoteMonitorPatientList(true, defaultListCallback, fDate, tDate);
                        }
                    } else
                    { ToastUtil.getInstance().showLongToastMsg(getActivity(), "Please select end date"); }
                } else
                { ToastUtil.getInstance().showLongToastMsg(getActivity(), "Please select start date"); }
            }
        });
        // Hiding first clears both fields; the panel is then reopened if the stored filter is date
        // range, so after recreation the fields are blank even though the stored dates still apply
        // to the request.
        toggleDateRangeView(false);
        if (RMPatientUtil.getInstance().getCurrentFilter().equalsIgnoreCase(RMPatientUtil.FiltersTypes.DATE_RANGE))
        { toggleDateRangeView(true); }

        edtSearch = Util.getFloatingLabelInput(mAQuery, "Search", R.id.edt_search, 0, false);
        mRVPatients = (IRecyclerView) RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, RPMUtil.NO_RECORD_FOUND);

        // =============== set fresh list ===============
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.rm_patient_swipe_refresh_layout);
        // Pull-to-refresh goes back to page 1 without the blocking loader, since the swipe spinner
        // is visible, and sends empty from and to dates.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () ->
        {
            RMPatientUtil.getInstance().setCurrentPage(1);
            getRemoteMonitorPatientList(false, defaultListCallback, "", "");
        });
        RefreshLayoutUtil.setRefreshScrollListener(mRVPatients, mSwipeRefreshLayout);
        // =============== set fresh list ===============

        mAQuery.id(R.id.btn_search).clicked(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Searching requires a keyword that isValidValues accepts; otherwise a toast asks
                // for one and nothing is requested.
                if (TextUtils.isValidValues(mKeyword))
                { getRemoteMonitorPatientList(true, defaultListCallback, "", ""); } else
                { ToastUtil.getInstance().showToastMsg(getActivity(), SEARCH_ERROR_MSG); }
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            { mKeyword = s + ""; }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Emptying the search box reloads the list without a keyword, so no separate clear
                // action is needed.
                if (s.toString().length() == 0)
                { getRemoteMonitorPatientList(true, defaultListCallback, "", ""); }
            }
        });
    }

    /**
     * Hiding the panel also empties both date fields, so stale dates are not shown when it
     * reopens.
     */
    private void toggleDateRangeView(boolean isShow)
    {
        int visibility = isShow ? View.VISIBLE : View.GONE;
        llDateRange.setVisibility(visibility);
        if (!isShow)
        {
            edtFromDate.setText("");
            edtToDate.setText("");
        }
    }

    /**
     * Sends the stored page as a string, the fixed page size of "20", the stored filter, the given
     * dates and the current keyword. callBackName picks which method receives the reply, and
     * isShowLoader controls the blocking loader.
     */
    private void getRemoteMonitorPatientList(boolean isShowLoader, String callBackName, String fromDate, String toDate)
    {
        mRemoteMonitoringService.getRPMPatientList(RMPatientUtil.getInstance().getCurrentPage(), RMPatientUtil.PAGE_LIMIT, RMPatientUtil.getInstance().getCurrentFilter(), fromDate, toDate, mKeyword, new CallBack(this, callBackName), isShowLoader);
    }

    public void getRMPListCallback(Object caller, Object model)
    {
        // The reply replaces the whole singleton list. The adapter is rebuilt only when the
        // response code equals "0" as a string, so on any other code the old rows stay on screen,
        // while the refresh spinner is stopped either way.
        RMPatientListModel.getInstance().setList((RMPatientListModel) model);
        if (("" + RMPatientListModel.getInstance().response.code).equalsIgnoreCase("0"))
        { this.setRVAdapter(); }

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    public void getRMPListLoadMoreCallback(Object caller, Object model)
    {
        RMPatientListModel data = (RMPatientListModel) model;
        // A load-more page is appended to the singleton list only on code "0", and
        // notifyDataSetChanged redraws the adapter built in setRVAdapter.
        if (("" + data.response.code).equalsIgnoreCase("0"))
        {
            RMPatientListModel.getInstance().appendList(data);
            this.mRVPatientsAdapter.notifyDataSetChanged();
        }
    }

    private void setRVAdapter()
    {
        // Each successful full load builds a new adapter over response.patientDataList; when
        // isValidPatientData rejects the data, the adapter is removed and the no-record text is
        // shown.
        if (RMPatientListModel.getInstance().isValidPatientData())
        {

            this.mRVPatientsAdapter = new RecyclerViewAdapter<RMPatientListModel.RMPatientData>(RMPatientListModel.getInstance().response.patientDataList)
            {
                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent)
                {
                    // The holder is stored as the view tag so the single shared click listener can
                    // get the row's data from the clicked view.
                    final View view = ListItemUtil.getInflatedLayout(getActivity(), R.layout.rm_patient_list_item, parent);
                    final RPMListViewHolder holder = new RPMListViewHolder(view);
                    view.setTag(holder);

                    // The row click listener is only attached when the listener field is not null.
                    if (listener != null)
                    { view.setOnClickListener(listener); }
                    return holder;
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder p_Holder, RMPatientListModel.RMPatientData removeListItemData)
                {
                    RPMListViewHolder holder = (RPMListViewHolder) p_Holder;

                    if (removeListItemData != null)
                    {
                        holder.data = removeListItemData;
                        // fullName is preferred, and name is used when fullName fails isTextValid.
                        holder.tvName.setText(TextUtils.isTextValid(removeListItemData.fullName) ? removeListItemData.fullName : removeListItemData.name);
                        // The birth date is converted from yyyy-MM-dd to MM/dd/yyyy. For example,
                        // sex "M" and age "42" produce the text "M, 42.(" followed by that date
                        // and ")".
                        String dob = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", removeListItemData.dOB);
                        holder.tvGenderAgeInfo.setText(removeListItemData.sex + ", " + removeListItemData.age + ".(" + dob + ")");
                        holder.tvProvider.setText(removeListItemData.primaryDoctorName);

                        // Enrolled rows, whose rpmStatus is "active", show minutes and
                        // last-tracked text on a cyan background; all others show "Not Enrolled"
                        // on red with the tracked-time text hidden.
                        if (isRpmEnrolled(removeListItemData.rpmStatus))
                        {
                            holder.tvMinutes.setText(removeListItemData.minutes);
                            holder.tvTrackerTime.setText(removeListItemData.lastTrackedTimeInWords);
                            holder.tvTrackerTime.setVisibility(View.VISIBLE);
                            holder.tvMinutes.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_cyan_light_rounded));
                        } else
                        {
                            holder.tvMinutes.setText("Not Enrolled");
                            holder.tvTrackerTime.setVisibility(View.GONE);
                            holder.tvMinutes.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_red_rounded));
                        }
                        // Hidden first because holders are recycled. The count badge appears only
                        // for a valid value other than "false" or "0", such as "3".
                        holder.tvUnReviewedCount.setVisibility(View.GONE);
                        if (TextUtils.isValidValues(removeListItemData.unReviewedTrackers) && !removeListItemData.unReviewedTrackers.equalsIgnoreCase("false") && !removeListItemData.unReviewedTrackers.equalsIgnoreCase("0"))
                        {
                            holder.tvUnReviewedCount.setText(getString(R.string.unreviewed_trackers, removeListItemData.unReviewedTrackers));
                            holder.tvUnReviewedCount.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };

            RecyclerViewUtil.setRecyclerSetting(getActivity(), this.mRVPatients);
            // Load-more compares the stored page with meta.totalPages, both parsed from strings.
            // On page 2 of 3 it moves to page 3 and fetches it through loadMoreCallback without
            // the loader; on page 3 of 3 it stops loading.
            RecyclerViewUtil.setRecyclerSettingWithLoadMore(getActivity(), this.mRVPatients, new LoadMoreListener(this.mRVPatients)
            {
                @Override
                public void onLoadMore()
                {
                    int currentPage = TextUtils.getIntegerValue(RMPatientUtil.getInstance().getCurrentPage());
                    int totalPages = TextUtils.getIntegerValue(RMPatientListModel.getInstance().response.meta.totalPages);

                    if (currentPage < totalPages)
                    {
                        this.startLoading();
                        RMPatientUtil.getInstance().setCurrentPage(++currentPage);
                        getRemoteMonitorPatientList(false, loadMoreCallback, "", "");
                    } else
                    { this.stopLoading(); }
                }
            });
            this.mRVPatients.setIAdapter(this.mRVPatientsAdapter);
            // A populated list clears the empty-view text that was set in initViews.
            Util.setListViewEmptyViewText(mAQuery, "");
        } else
        {
            this.mRVPatients.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, RPMUtil.NO_RECORD_FOUND);
        }
    }

    private boolean isRpmEnrolled(String status)
    {
        return "active".equalsIgnoreCase(status);
    }


    /**
     * One listener instance serves every row and is attached in setViewHolder.
     */
    View.OnClickListener listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            RPMListViewHolder holder = (RPMListViewHolder) v.getTag();
            isShowBillingDialog = false;
            if (holder != null && holder.data != null)
            {
                RMPatientListModel.RMPatientData data = holder.data;

                // The billing prompt is flagged only when a timer is running and the tapped pid
                // differs from the selected patient's pid. This assumes a selected patient exists
                // whenever a timer runs. The summary is fetched either way.
                if (CCMBillingTimerUtil.getInstance().isTimerRunning() && !(AppData.getInstance().getSelectedPatient().pid.equalsIgnoreCase(data.pid)))
                { isShowBillingDialog = true; }
                loadPatientSummary(data.pid, true);
            }
        }
    };

    private void loadPatientSummary(String pid, boolean isShowLoader)
    { patientService.getNewPatientSummary(pid, new CallBack(this, "getPatientSummaryCallBack"), isShowLoader); }

    /**
     * Stores the summary in its singleton and acts only on code "0" and a patient accepted by
     * isValidPatient; any other reply leaves the screen unchanged.
     */
    public void getPatientSummaryCallBack(Object caller, Object model)
    {
        PatientSummaryModel.getInstance().setList((PatientSummaryModel) model);

        if (("" + PatientSummaryModel.getInstance().response.code).equalsIgnoreCase("0"))
        {
            if (PatientSummaryModel.getInstance().isValidPatient())
            {
                if (isShowBillingDialog)
                { this.showBillingLogDialog(); } else
                {this.setPatientFlowDirection();}
            }
        }
    }

    /**
     * Makes the fetched patient the app-wide selection and resets the list to page 1 for the next
     * visit. An active rpmStatus opens the RPM summary pager; any other status clears the old
     * wizard data before opening the RPM enrollment wizard.
     */
    private void setPatientFlowDirection()
    {
        AppData.getInstance().setSelectedPatient(PatientSummaryModel.getInstance().response.data.patient);
        this.mSelectedPatient = AppData.getInstance().getSelectedPatient();
        RMPatientUtil.getInstance().setCurrentPage(1);

        if (TextUtils.isValidValues(this.mSelectedPatient.rpmStatus) && isRpmEnrolled(this.mSelectedPatient.rpmStatus))
        { BaseActivity.replaceFragmentByTag(getAct(),RPMSummaryPagerFragment.newInstance(this.mSelectedPatient)); }
        else
        {
            DataUtil.clearEnrollWizardData();
            BaseActivity.replaceFragmentByTag(getActivity(),EnrollmentWizardPagerFragment.newInstance(NavigationDirections.RPM_ENROLLMENT));
        }
    }

    /**
     * The three buttons are Cancel, Discard and Log. Cancel does nothing and keeps the user on the
     * list. Discard wipes the timer data, stops the timer task and its floating service, drops the
     * timer fragment instance, and then continues to the tapped patient. Log opens the billing
     * timer screen instead, so the running activity can be logged first.
     */
    private void showBillingLogDialog()
    {
        DialogUtil.showCustomConformationDialog(getActivity(), CANCEL_TEXT, DISCARD_TEXT, LOG_TEXT, DialogUtil.CONFIRM, BILLING_TIMER_MSG, new CustomButtonsDialogCallBack()
        {
            @Override
            public void onBtn1Clicked()
            { }

            @Override
            public void onBtn2Clicked()
            {
                BillingTimerModel.getInstance().mTimerData.isDataLoaded = false;
                BillingTimerModel.getInstance().onClearData();
                CCMBillingTimerUtil.getInstance().stopTimerTask(getActivity());
                CCMBillingTimerUtil.getInstance().stopFloatingService(getActivity());
                CCMBillingTimerFragment.clearInstance();
                setPatientFlowDirection();
            }

            @Override
            public void onBtn3Clicked()
            { BaseActivity.replaceFragmentByTag(getActivity(), CCMBillingTimerFragment.getInstance("")); }
        });
    }



    // ============================ patient list =============================

    private class RPMListViewHolder extends RecyclerView.ViewHolder
    {
        TextView tvName;
        TextView tvGenderAgeInfo;
        TextView tvTrackerTime;
        TextView tvProvider;
        TextView tvMinutes;
        TextView tvUnReviewedCount;
        /**
         * Holds the row's item so the click listener can read its pid.
         */
        RMPatientListModel.RMPatientData data;

        public RPMListViewHolder(View itemView)
        {
            super(itemView);
            this.tvName = (TextView) itemView.findViewById(R.id.tv_name);
            this.tvGenderAgeInfo = (TextView) itemView.findViewById(R.id.tv_gender_age_Info);
            this.tvProvider = (TextView) itemView.findViewById(R.id.tv_provider);
            // The tracked-time text is bound to the tv_created view.
            this.tvTrackerTime = (TextView) itemView.findViewById(R.id.tv_created);
            this.tvMinutes = (TextView) itemView.findViewById(R.id.tv_minutes);
            this.tvUnReviewedCount = (TextView) itemView.findViewById(R.id.tv_unreviewed_trackers);
        }
    }
}
