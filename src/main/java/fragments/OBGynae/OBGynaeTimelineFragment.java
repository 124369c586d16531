/*
 * Shows an OB patient's pregnancy timeline as up to three trimester lists, each in its own
 * RecyclerView. getObTimeline requests the data through CaseService, obGynaeTimelineCallBack
 * stores it in the GynaeTimelineModel singleton, and setAdapter rebuilds the visible lists from
 * that cache. The lists are filtered by the activity chosen in the spinner, so changing the filter
 * needs no new request. The week counter and the add button read GynaeDashboardModel, which is
 * reloaded first when OBGynaeUtil marks it for update. Pressing the add button resets the shared
 * CaseDataModel, sends a case reminder update and, on success, opens OB appointment booking.
 */
package fragments.OBGynae;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Case.BookOBApptFragment;
import fragments.Case.model.CaseDataModel;
import fragments.Case.services.CaseService;
import fragments.OBGynae.model.GynaeDashboardModel;
import fragments.OBGynae.model.GynaeTimelineModel;
import fragments.Patients.PatientPagerFragment;

import java.util.ArrayList;
import java.util.Arrays;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class OBGynaeTimelineFragment extends BaseFragment {

    private MaterialSpinner mSpFilter;
    private String mNavigationDirection;
    private RecyclerView mRvFirstTri;
    private RecyclerView mRvSecondTri;
    private RecyclerView mRvThreeTri;
    /**
     * Holds whichever trimester adapter setAdapter built last; each RecyclerView keeps its own
     * adapter.
     */
    private TrimesterAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Activity filter chosen in the spinner; null or "All Activities" means no filtering.
     */
    private String selectedFilter;

    public static OBGynaeTimelineFragment newInstance(String navigationDirection) {
        OBGynaeTimelineFragment fragment = new OBGynaeTimelineFragment();
        Bundle args = new Bundle();
        Util.putDirKey(args, navigationDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient comes from the shared AppData selection, not from the arguments, which carry
        // only the navigation direction.
        if (isValidAct()) {
            mSelectedPatient = AppData.getInstance().getSelectedPatient();
        }
        if (isValidArgs()) {
            mNavigationDirection = getArgDirStr();

        }

    }


    /**
     * Fills the spinner from the timelineActivities string array and shows its first entry by
     * default; picking a non-null item stores it and redraws the lists from the cached timeline.
     */
    private void fillSpFilter() {
        ArrayList<String> filterList = new ArrayList<>(Arrays.asList(getAct().getResources().getStringArray(R.array.timelineActivities)));
        SpinnerUtil.setSpinnerDefaultData(mSpFilter, filterList.get(0));
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpFilter, SpinnerUtil.getSpinnerDataForString(filterList), item -> {
            String selectedItem = (String) item.dataItem;
            if (selectedItem != null) {
                selectedFilter = selectedItem;
                setAdapter();
            }
        });

    }

    private void getObTimeline() {
        // The callback names its target method as a string, so the string must match the public
        // obGynaeTimelineCallBack method exactly.
        new CaseService(getAct()).getObTimeline(getPatPid(), new CallBack(this, "obGynaeTimelineCallBack"));
    }

    /**
     * Handles the timeline response, both for the first load and for every swipe-to-refresh.
     */
    public void obGynaeTimelineCallBack(Object caller, Object model) {
        GynaeTimelineModel.getInstance().setList((GynaeTimelineModel) model);
        // All three sections are hidden first because setAdapter only shows trimesters that have
        // data, so a trimester that no longer has data stays hidden.
        goneView(mAQuery, R.id.llFirstTri, R.id.llSecondTri, R.id.llThirdTri);
        if (ServiceUtil.isValidCode("" + GynaeTimelineModel.getInstance().response.code)) {
            if (GynaeDashboardModel.getInstance().isDataValid()) {
                // Builds text such as "Weeks 12 of 40" from the dashboard's current week and its
                // EDD due weeks.
                mAQuery.id(R.id.text_ongoing_week).text("Weeks " + GynaeDashboardModel.getInstance().response.data.weeks + " of " + GynaeDashboardModel.getInstance().response.data.eddDueWeeks);
            }
            if (GynaeTimelineModel.getInstance().isDataValid()) {
                setAdapter();
            }
        }
        // The refresh indicator is stopped whether or not the response code was valid.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * For each trimester with valid data, shows its section and attaches a new adapter over the
     * filtered list, detaching the old adapter first. A filter that matches nothing leaves the
     * section visible with no rows.
     */
    private void setAdapter() {
        if (GynaeTimelineModel.getInstance().isValidFirstTrimesterData()) {
            showView(mAQuery, R.id.llFirstTri);
            mRvFirstTri.setAdapter(null);
            mAdapter = new TrimesterAdapter(getSortedData(GynaeTimelineModel.getInstance().response.data.lsFirstTrimester));
            mRvFirstTri.setAdapter(mAdapter);
        }
        if (GynaeTimelineModel.getInstance().isValidSecondTrimesterData()) {
            showView(mAQuery, R.id.llSecondTri);
            mRvSecondTri.setAdapter(null);
            mAdapter = new TrimesterAdapter(getSortedData(GynaeTimelineModel.getInstance().response.data.lsSecondTrimester));
            mRvSecondTri.setAdapter(mAdapter);

        }
        if (GynaeTimelineModel.getInstance().isValidThirdTrimesterData()) {
            showView(mAQuery, R.id.llThirdTri);
            mRvThreeTri.setAdapter(null);
            mAdapter = new TrimesterAdapter(getSortedData(GynaeTimelineModel.getInstance().response.data.lsThirdTrimester));
            mRvThreeTri.setAdapter(mAdapter);
        }
    }

    /**
     * Filters the list and keeps the input order; nothing is reordered. An invalid list gives a
     * new empty list. No filter, or "All Activities" in any letter case, returns the same list
     * object. Otherwise only clones of items whose activity equals the filter ignoring case are
     * kept, so the filter "Missed" keeps "missed" rows.
     */
    private ArrayList<GynaeTimelineModel.TrimesterData> getSortedData(ArrayList<GynaeTimelineModel.TrimesterData> data) {
        if (!ListUtil.isValidArrayList(data))
            return new ArrayList<>();
        if (!TextUtils.isTextValid(selectedFilter) || TextUtils.areTwoStrEqIgnore(selectedFilter, "All Activities"))
            return data;
        ArrayList<GynaeTimelineModel.TrimesterData> filterList = new ArrayList<>();
        for (GynaeTimelineModel.TrimesterData obj : data) {
            if (obj.activity.equalsIgnoreCase(selectedFilter)) {
                filterList.add(obj.clone());
            }
        }
        return filterList;
    }

    /**
     * Binds one trimester's entries to timeline rows and colours each row by its activity.
     */
    public class TrimesterAdapter extends RecyclerView.Adapter<TrimesterAdapter.ListViewHolder> {

        private ArrayList<GynaeTimelineModel.TrimesterData> dataList;

        TrimesterAdapter(ArrayList<GynaeTimelineModel.TrimesterData> listData) {
            this.dataList = listData;
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = ListItemUtil.getInflatedLayout(getAct(), R.layout.ob_timeline_item, parent);
            return new ListViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
            GynaeTimelineModel.TrimesterData dataItem = dataList.get(position);
            // The raw "yyyy-MM-dd HH:mm:ss" timestamp is split into a date shown as "MMM, dd,
            // yyyy" and a time shown as "h:mm a".
            holder.tvTimelineDate.setText(DateTimeUtil.customDateFormat("yyyy-MM-dd HH:mm:ss", "MMM, dd, yyyy", dataItem.date));
            holder.tvTimelineTime.setText(DateTimeUtil.getFormattedTime("yyyy-MM-dd HH:mm:ss", "h:mm a", dataItem.date));


            holder.tvTimelineActivity.setText(TextUtils.getValidText(dataItem.reason));
            // "performed" rows are cyan, "missed" rows red, and every other activity blue.
            if (TextUtils.isTextEquals(dataItem.activity, "performed")) {
                setColorViaFilter(holder, R.color.cyan_dark);
            } else if (TextUtils.isTextEquals(dataItem.activity, "missed")) {
                setColorViaFilter(holder, com.zaltero.sdk.R.color.red);
            } else {
                setColorViaFilter(holder, com.potyvideo.library.R.color.blue);
            }

        }

        /**
         * Applies one colour to the activity, time, date and dot text and to the background of the
         * connector line.
         */
        private void setColorViaFilter(ListViewHolder holder, int colorID) {

            holder.tvTimelineActivity.setTextColor(getColor(colorID));
            holder.tvTimelineTime.setTextColor(getColor(colorID));
            holder.tvTimelineDate.setTextColor(getColor(colorID));
            holder.tvDot.setTextColor(getColor(colorID));
            holder.tvLine.setBackgroundColor(getColor(colorID));
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(dataList);
        }


        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView tvTimelineActivity;
            TextView tvDot;
            TextView tvTimelineTime;
            TextView tvTimelineDate;
            View tvLine;

            ListViewHolder(View rowView) {
                super(rowView);

                this.tvTimelineActivity = ListItemUtil.getTV(rowView, R.id.tvTimelineActivity);
                this.tvDot = ListItemUtil.getTV(rowView, R.id.tvDot);
                this.tvTimelineTime = ListItemUtil.getTV(rowView, R.id.tvTimelineTime);
                this.tvTimelineDate = ListItemUtil.getTV(rowView, R.id.tvTimelineDate);
                this.tvLine = rowView.findViewById(R.id.tvLine);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timeline_list, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        // The timeline request goes out before initViews, but its callback uses the swipe layout
        // and the lists that initViews sets, so the response must not be handled before initViews
        // has run.
        getObTimeline();
        initViews();
        // The update flag is consumed here: it is cleared, the dashboard is reloaded, and the add
        // button is updated once loading finishes; otherwise the button uses the dashboard data
        // already cached.
        if (OBGynaeUtil.getInstance().isUpdateDashboard()) {
            OBGynaeUtil.getInstance().setUpdateDashboard(false);
            loadDashboardData();
        } else {
            showHidePlusBtn();
        }
    }

    @Override
    public void onDestroyView() {
        mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        super.onDestroyView();
    }

    private MaterialSpinner getSpinner(String hint, int viewID) {
        return SpinnerUtil.getCustomSpinner(getAct(), hint, viewID, false, null);

    }

    private void initViews() {
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.SummarySwipeView);
        // Swipe-to-refresh sends the timeline request again, and the callback ends the refresh.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, this::getObTimeline);
        // Case data is cleared here and again on each button press, so a case left by another
        // screen never reaches the reminder update.
        CaseDataModel.getInstance().onClearData();
        ((AQuery) mAQuery.id(R.id.mainFab)).clicked(v -> {
            CaseDataModel.getInstance().onClearData();
            // The case id comes from the dashboard's first OB/Gynae entry when there is one;
            // otherwise updateCaseReminder falls back to NONE.
            if (GynaeDashboardModel.getInstance().isDataValid() && ListUtil.isValidArrayList(GynaeDashboardModel.getInstance().response.data.obGynae)) {
                CaseDataModel.getInstance().caseId = GynaeDashboardModel.getInstance().response.data.obGynae.get(0).caseId;
            }
            // Sends a remind-later value of "0", and booking opens only after that request
            // succeeds.
            updateCaseReminder("0");
        });
        mSpFilter = getSpinner("Filter Activities", R.id.spFilter);
        fillSpFilter();
        mRvFirstTri = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, R.id.rvFirstTri, FloatBtnEnum.HIDE_BTN);
        mRvSecondTri = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, R.id.rvSecondTri, FloatBtnEnum.HIDE_BTN);
        mRvThreeTri = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, R.id.rvThirdTri, FloatBtnEnum.HIDE_BTN);
        // Gives each list a 2-pixel bottom padding.
        mRvFirstTri.setPadding(0, 0, 0, 2);
        mRvSecondTri.setPadding(0, 0, 0, 2);
        mRvThreeTri.setPadding(0, 0, 0, 2);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRvFirstTri);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRvSecondTri);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRvThreeTri);


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCustomBackPress() {
        // Back pops fragments until PatientPagerFragment is reached, not just this one.
        Util.popupUntilPassingFragment(getAct(), PatientPagerFragment.class.getName());
    }

    /**
     * Acts only when remindLater has text: the button is hidden, then shown again if the value is
     * "1" ignoring case. With no remindLater value, the button's visibility is left unchanged.
     */
    private void showHidePlusBtn() {
        if (TextUtils.isTextValid(GynaeDashboardModel.getInstance().getRemindLater())) {
            ((AQuery) mAQuery.id(R.id.mainFab)).gone();
            if (TextUtils.areTwoStrEqIgnore(GynaeDashboardModel.getInstance().getRemindLater(), "1")) {
                ((AQuery) mAQuery.id(R.id.mainFab)).visible();
            }
        }
    }

    private void updateCaseReminder(String remindLaterVal) {
        String caseId;
        // Without a case id taken from the dashboard, NONE is sent as the case id.
        if (TextUtils.isTextValid(CaseDataModel.getInstance().caseId)) {
            caseId = CaseDataModel.getInstance().caseId;
        } else {
            caseId = NONE;
        }

        CaseService service = new CaseService(getAct());
        service.updateCaseReminder(caseId, remindLaterVal, new CallBack(OBGynaeTimelineFragment.this, "updateCaseReminderCallback"), true);
    }

    /**
     * On a valid general response code, opens appointment booking marked as coming from the
     * timeline, with the selected patient; otherwise shows the general message from Constants as a
     * long toast.
     */
    public void updateCaseReminderCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (ServiceUtil.isGeneralCodeValid()) {
            BaseFragment fragment = BookOBApptFragment.getInstance(OBGynaeUtil.FROM_TIMELINE, mSelectedPatient, null, null);
            pushScreen(fragment);
        } else {
            showLongToast(Constants.getGeneralMsg());
        }
    }

    private void loadDashboardData() {
        // showHidePlusBtn is passed as the step to run after the dashboard fetch completes.
        OBGynaeUtil.getInstance().getObDashboard(getAct(), getPatPid(), this::showHidePlusBtn);
    }


}
