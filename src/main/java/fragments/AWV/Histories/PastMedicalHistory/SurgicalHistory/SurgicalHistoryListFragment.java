/*
 * Shows the selected patient's surgical history as a list, loaded through HistoryService into the
 * shared SurgicalHistoryModel singleton. onViewCreated builds the list, starts a load, and wires
 * pull-to-refresh to reload without a progress dialog. apiCallBack replaces the singleton with the
 * response and then either builds rows (the entries, or the unremarkable message, plus an optional
 * comments footer) or shows the empty message. The settings status list is requested only while it
 * is not yet cached. The add button opens the surgical history editor with the current data, and
 * the review layout is set up only during AWV wizard navigation.
 */
package fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalHistory;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalHistoryModel;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalSettingsModel;
import fragments.AWV.Histories.models.History;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class SurgicalHistoryListFragment extends BaseFragment {
    private AQuery mAQuery;
    private ListView mSurgicalHistoryListView;
    private HistoryService mHistoryService;
    /**
     * Argument key under which newInstance stores the navigation direction; onCreate reads it back
     * with the same key.
     */
    private static final String BUNDLE_DIRECTION_KEY = "DIRECTION_KEY";
    /**
     * Stays "" unless a direction argument is present; it decides the subtitle, the review layout
     * and what the editor is told about navigation.
     */
    private String mNavigationDirection = "";
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The direction travels in the fragment arguments rather than a field, so it is read again in
     * onCreate whenever the fragment is created.
     */
    public static SurgicalHistoryListFragment newInstance(String directionData) {
        SurgicalHistoryListFragment fragment = new SurgicalHistoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_DIRECTION_KEY, directionData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mHistoryService = new HistoryService(getActivity());

        // Without valid arguments the direction stays "", which makes the subtitle check in
        // onStart fail.
        if (isValidArgs()) {
            mNavigationDirection = getArgStr(BUNDLE_DIRECTION_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_surgical_history_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        initListView();
        // A progress dialog is shown only when the cached singleton has no response data; with
        // cached data the list is refreshed silently.
        apiCall(!SurgicalHistoryModel.getInstance().isValidData());
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.familyHistorySwipeView);
        // Pull-to-refresh always reloads without a progress dialog, since the spinner already
        // shows the load.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> apiCall(false));
        // Links the refresh gesture to the list's scroll position.
        RefreshLayoutUtil.setRefreshScrollListener(mSurgicalHistoryListView, mSwipeRefreshLayout);

        // Hidden for inactive patients; on click it reads the singleton's data at that moment, so
        // it hands over whatever the latest load stored.
        mAQuery.id(R.id.addFloatingBtn).visibility(isPatNotActive() ? View.GONE : View.VISIBLE).clicked(view1 ->
                HistoryUtil.invokeSurgicalHistory(getAct(), mNavigationDirection, SurgicalHistoryModel.getInstance().response.data));
        // Also called from onStart, so the review layout is set again each time the fragment
        // becomes visible.
        setReviewedByProviderView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subtitle is set only when a direction exists and it is neither the AWV wizard nor
        // the summary pager.
        if (TextUtils.isValidValues(mNavigationDirection) && !AWVUtil.isAWVWizard(mNavigationDirection) && !CCMUtils.isFromSummaryPager(mNavigationDirection)) {
            setTitleBarBelowText(AWVUtil.SubTitles.SURGICAL_HISTORY);
        }
        setReviewedByProviderView();
    }

    private void setReviewedByProviderView() {
        // The review layout is looked up through the activity after a 500 ms delay, and only for
        // AWV wizard navigation.
        new Handler().postDelayed(() -> {
            if (AWVUtil.isAWVWizard(mNavigationDirection)) {
                AWVUtil.setReviewLayout(getActivity(), "awv_surgical_history", R.id.surgicalHistoryReviewLayout, CCMUtils.DIRECTION_AWV_WIZARD);
            }
        }, 500);
    }

    /*------------- api call ------------*/
    private void apiCall(boolean shouldShowProgressDialog) {
        // Settings are fetched only while the cached status list is missing or empty, and never
        // with a progress dialog; the result goes to apiSettingsCallBack.
        if (!SurgicalSettingsModel.getInstance().isStatusDataValid()) {
            mHistoryService.loadSurgicalSettingsByType(HistoryUtil.HistorySettingType.SURGICAL, SurgicalSettingsModel.getInstance(), new CallBack(this, "apiSettingsCallBack"), false);
        }
        // Loads the history for the selected patient; the result is delivered to apiCallBack.
        mHistoryService.loadSurgicalByType(getPatPid(), "surgical_history", SurgicalHistoryModel.getInstance(), new CallBack(this, "apiCallBack"), shouldShowProgressDialog);
    }

    /**
     * Swaps in the parsed settings object; setList also marks it as loaded.
     */
    public void apiSettingsCallBack(Object caller, Object result) {
        SurgicalSettingsModel.getInstance().setList((SurgicalSettingsModel) result);
    }

    /**
     * Replaces the singleton with the new response, so every later read goes through getInstance.
     * The code is joined to "" first, so a null code becomes "null" and leads to the empty message
     * instead of an exception; only a code of "0" with non-null data builds the list. The refresh
     * spinner is stopped in both branches.
     */
    public void apiCallBack(Object caller, Object result) {
        SurgicalHistoryModel.getInstance().setList((SurgicalHistoryModel) result);
        if ((("" + SurgicalHistoryModel.getInstance().response.code).equalsIgnoreCase("0")) && SurgicalHistoryModel.getInstance().isValidData()) {
            setListAdapter();
        } else {
            setEmptyMsg();
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setEmptyMsg() {
        // Removing the adapter clears stale rows so the empty view with its message can show.
        if (mSurgicalHistoryListView != null) {
            mSurgicalHistoryListView.setAdapter(null);
        }
        Util.setListViewEmptyViewText(mAQuery, "No Surgical history found.");
    }

    /*------------- LIST ITEMS ------------*/
    private void initListView() {
        // The empty view starts with blank text so no "not found" message appears before the first
        // response.
        mSurgicalHistoryListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
    }

    private void setListAdapter() {
        // With no History block the method returns without touching the list, so any previous
        // adapter stays in place.
        if (!SurgicalHistoryModel.getInstance().isValidHistoryData()) {
            return;
        }
        ArrayList<SurgicalHistory> data = getListDataWithFooter();
        if (ListUtil.isValidList(data)) {
            SurgicalHistoryListAdapter adapter = new SurgicalHistoryListAdapter(data);
            mSurgicalHistoryListView.setAdapter(adapter);
            if (mAQuery != null) {
                // Once rows exist, the add button shows an edit icon; setEmptyMsg does not change
                // it back.
                mAQuery.id(R.id.addFloatingBtn).image(R.drawable.ic_action_edit);
            }
        } else {
            setEmptyMsg();
        }
    }

    /**
     * Builds the rows in display order. Example: unremarkable false, two entries and a comment
     * give three rows, the last one a footer. Unremarkable true with a message gives that message
     * row plus the footer if there is a comment, and the entries are ignored. A null History gives
     * an empty list, which setListAdapter treats as empty.
     */
    private ArrayList<SurgicalHistory> getListDataWithFooter() {
        ArrayList<SurgicalHistory> listData = new ArrayList<>();
        History history = SurgicalHistoryModel.getInstance().response.data.history;
        if (history != null) {
            if (!history.unremarkable) {
                if (SurgicalHistoryModel.getInstance().isValidSurgicalData()) {
                    listData.addAll(SurgicalHistoryModel.getInstance().response.data.surgicalListData);
                }
            } else {
                if (TextUtils.isTextValid(history.unremarkableMessage)) {
                    SurgicalHistory surgicalHistory = new SurgicalHistory();
                    surgicalHistory.message = history.unremarkableMessage;
                    listData.add(surgicalHistory);
                }
            }
            if (isTextValid(history.comments)) {
                SurgicalHistory surgicalHistory = new SurgicalHistory();
                surgicalHistory.isFooter = true;
                surgicalHistory.dateTime = history.updated;
                surgicalHistory.overallComents = history.comments;
                surgicalHistory.footerUpdatedBy = history.updatedByName;
                listData.add(surgicalHistory);
            }
        }
        return listData;
    }


    /**
     * Adapter over rows built by getListDataWithFooter; item ids are simply the positions.
     */
    private class SurgicalHistoryListAdapter extends BaseAdapter {
        private final ArrayList<SurgicalHistory> mData;
        private final LayoutInflater mInflater;

        SurgicalHistoryListAdapter(ArrayList<SurgicalHistory> data) {
            mInflater = LayoutUtil.getLayoutInflater(getActivity());
            this.mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public SurgicalHistory getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ListItemHolder holder;
            // Recycles rows through a ListItemHolder stored in the view tag, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                holder = new ListItemHolder();
                convertView = mInflater.inflate(R.layout.surgical_history_list_item, viewGroup, false);
                holder.tvMessage = convertView.findViewById(R.id.tv_message);
                holder.llFooterView = convertView.findViewById(R.id.ll_footer);
                holder.tvOverallComments = convertView.findViewById(R.id.tv_overall_comments);
                holder.tvDateTime = convertView.findViewById(R.id.tv_dateTime);
                convertView.setTag(holder);
            } else {
                holder = (ListItemHolder) convertView.getTag();
            }

            SurgicalHistory data = getItem(position);
            // Both branches set the visibility of the message and the footer, because a recycled
            // view may last have shown the other kind of row.
            if (!data.isFooter) {
                holder.tvMessage.setText(TextUtils.fromHtml(TextUtils.getFormatText(data.message)));
                holder.tvMessage.setVisibility(View.VISIBLE);
                holder.llFooterView.setVisibility(View.GONE);
            } else {
                TextUtils.setListItemText(holder.tvOverallComments, data.overallComents);
                // Converts "yyyy-MM-dd HH:mm" to "MM/dd/yyyy" for the footer line.
                String filterDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy", data.dateTime);
                String updatedBy = "";
                if (TextUtils.isValidValues(data.footerUpdatedBy)) {
                    updatedBy = data.footerUpdatedBy;
                }
                // The date is appended only when a name is present, so the line shows "name -
                // date", the name alone, or nothing.
                if (TextUtils.isValidValues(updatedBy) && TextUtils.isValidValues(filterDate))
                    updatedBy = updatedBy + " - " + filterDate;
                holder.tvDateTime.setText(updatedBy);

                holder.llFooterView.setVisibility(View.VISIBLE);
                holder.tvMessage.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Holds the row's views so getView can reuse them.
     */
    private static class ListItemHolder {
        TextView tvMessage;
        LinearLayout llFooterView;
        TextView tvOverallComments, tvDateTime;
    }

    /*--------------- clearing variables -------------*/
    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, while the swipe layout can still be released.
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        try {
            // Any exception from releasing the swipe layout is swallowed so view teardown
            // continues.
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mAQuery = null;
        } catch (Exception ignored) {
        }
    }
}
