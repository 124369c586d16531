/*
 * Shows the selected patient's hospitalization history as a list and keeps it in step with the
 * shared HospitalizationHistoryModel singleton. onCreate reads the navigation direction from the
 * arguments and creates the HistoryService. onViewCreated sets up the list, starts a load and
 * wires pull-to-refresh and the add button. apiCallBack stores the response in the singleton, then
 * builds rows for records, an unremarkable message and an optional footer, or shows an empty
 * message. When the direction is the AWV wizard, a review layout is drawn after a short delay each
 * time the view is created, started or reloaded.
 */
package fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalizationHistory;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalizationHistoryModel;
import fragments.AWV.Histories.models.History;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class HospitalHistoryListFragment extends BaseFragment {

    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String BUNDLE_DIRECTION_KEY = "DIRECTION_KEY";

    /**
     * Stays empty when no arguments were supplied, and is passed on to AWVUtil.isAWVWizard and to
     * the HistoryUtil add and edit screens.
     */
    private String mNavigationDirection = "";

    private HistoryService mHistoryService;
    private ListView mHospitalHistoryListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static HospitalHistoryListFragment newInstance(String navigationDirection) {
        HospitalHistoryListFragment mFragment = new HospitalHistoryListFragment();
        Bundle mArgument = new Bundle();
        mArgument.putString(BUNDLE_DIRECTION_KEY, navigationDirection);
        mFragment.setArguments(mArgument);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mHistoryService = new HistoryService(getActivity());

        if (getArguments() != null)
            mNavigationDirection = getArguments().getString(BUNDLE_DIRECTION_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hospital_history_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        initListView();
        // A progress dialog is shown only when the shared model has no data yet. With data already
        // cached, the reload runs quietly.
        apiCall(!HospitalizationHistoryModel.getInstance().isValidData());

        //SwipeView
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.familyHistorySwipeView);
        // A pull-to-refresh reload shows no progress dialog, since the swipe spinner already shows
        // the load. apiCallBack stops the spinner through onRefreshFinish.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> apiCall(false));
        //Switch on ListView and SwipeView
        RefreshLayoutUtil.setRefreshScrollListener(mHospitalHistoryListView, mSwipeRefreshLayout);

        // The add button is hidden for an inactive patient. Its click passes the singleton's
        // current response data to HistoryUtil.invokeHospitalHistory.
        mAQuery.id(R.id.addFloatingBtn).visibility(isPatNotActive() ? View.GONE : View.VISIBLE).clicked(v -> HistoryUtil.invokeHospitalHistory(getAct(), mNavigationDirection, HospitalizationHistoryModel.getInstance().response.data));
        setReviewedByProviderView();
    }

    @Override
    public void onStart() {
        super.onStart();
        setReviewedByProviderView();
    }

    private void setReviewedByProviderView() {
        // Runs 500 ms later on the current thread's looper, and has no effect unless the direction
        // is the AWV wizard.
        new Handler().postDelayed(() -> {
            if (AWVUtil.isAWVWizard(mNavigationDirection))
                AWVUtil.setReviewLayout(getActivity(), "awv_hospitalization_history", R.id.hospitalHistoryReviewLayout, CCMUtils.DIRECTION_AWV_WIZARD);
        }, 500);
    }

    private void apiCall(boolean showProgress) {
        // CallBack gets this fragment and the method name "apiCallBack" as a string, so that name
        // and the method below have to match.
        mHistoryService.loadHistoryByType(getPatPid(), mSelectedPatient.awvEncounterId, "hospitalization_history", HospitalizationHistoryModel.getInstance(), new CallBack(this, "apiCallBack"), showProgress);
    }

    /**
     * Replaces the shared singleton with the returned model. The code is turned into a string
     * before it is compared, so a null code becomes "null" and leads to the empty message, while
     * "0" with non-null data builds the list. The refresh spinner is stopped on both branches.
     */
    public void apiCallBack(Object object, Object model) {
        HospitalizationHistoryModel.getInstance().setList((HospitalizationHistoryModel) model);
        if ((HospitalizationHistoryModel.getInstance().response.code + "").equalsIgnoreCase("0") && HospitalizationHistoryModel.getInstance().isValidData())
            setListAdapter();
        else
            setEmptyMsg();

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        setReviewedByProviderView();
    }

    private void setEmptyMsg() {
        if (mHospitalHistoryListView != null) {
            // Removes the adapter so that rows from an earlier load do not stay under the
            // not-found text.
            mHospitalHistoryListView.setAdapter(null);
        }
        Util.setListViewEmptyViewText(mAQuery, "No Hospital history found.");
    }

    private void initListView() {
        mHospitalHistoryListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty view starts out with NONE. The not-found text is set only by setEmptyMsg once
        // a response has arrived.
        Util.setListViewEmptyViewText(mAQuery, NONE);
        mHospitalHistoryListView.setOnItemClickListener(mListItemClickListener);
    }

    /**
     * Null items and footer rows ignore taps. Any other row opens a one-option dialog, and
     * choosing it opens the editor with that row and the singleton's History header.
     */
    private final AdapterView.OnItemClickListener mListItemClickListener = (parent, view, position, id) -> {
        final HospitalizationHistory model = (HospitalizationHistory) parent.getItemAtPosition(position);
        if (model != null && !model.isFooter) {
            DialogUtil.showOptionDialog(getAct(), NONE, new String[]{"Modify History"}, which -> HistoryUtil.editHospitalHistory(getAct(), mNavigationDirection, model, HospitalizationHistoryModel.getInstance().response.data.history));
        }
    };

    private void setListAdapter() {
        // The list can still be empty, for example when History is null or is unremarkable with no
        // message, and that case falls back to the empty message.
        ArrayList<HospitalizationHistory> mHosptalHistoryList = getHistoryListWithFooter();
        if (ListUtil.isValidList(mHosptalHistoryList)) {
            HospitalizationHistoryListAdapter mAdapter = new HospitalizationHistoryListAdapter(mHosptalHistoryList);
            mHospitalHistoryListView.setAdapter(mAdapter);
        } else {
            setEmptyMsg();
        }
        // Show the edit icon only when there is data to edit
        if (AppData.getInstance().isHisFreeText() && ListUtil.isValidList(mHosptalHistoryList)) {
            // The add button's icon is changed to an edit icon only in free-text mode when there
            // are rows. Otherwise it keeps its icon from the layout.
            mAQuery.id(R.id.addFloatingBtn).image(R.drawable.ic_action_edit);
        }
    }

    /**
     * Builds the rows from the singleton. With a null History the list is empty. If History is not
     * unremarkable, every server record is added. If it is unremarkable, only a single message row
     * is added, and only when the message text is valid. A footer row goes last whenever comments
     * are valid, so an unremarkable history with both a message and comments gives two rows: the
     * message row, then the footer.
     */
    private ArrayList<HospitalizationHistory> getHistoryListWithFooter() {
        ArrayList<HospitalizationHistory> mList = new ArrayList<>();
        final History mHistory = HospitalizationHistoryModel.getInstance().response.data.history;
        if (mHistory != null) {
            if (!mHistory.unremarkable) {
                // Listing HOSPITAL HISTORY list
                if (HospitalizationHistoryModel.getInstance().isValidHospitalData())
                    mList.addAll(HospitalizationHistoryModel.getInstance().response.data.hospitalizationHistories);
            } else if (TextUtils.isTextValid(mHistory.unremarkableMessage)) {
                // Adding unremarkable message to list
                HospitalizationHistory mHospitalObj = new HospitalizationHistory();
                mHospitalObj.message = mHistory.unremarkableMessage;
                mList.add(mHospitalObj);
            }
            //Adding Footer --- (Last updated info to the list)
            if (TextUtils.isTextValid(mHistory.comments)) {
                HospitalizationHistory mModel = new HospitalizationHistory();
                mModel.isFooter = true;
                mModel.dateTime = mHistory.updated;
                mModel.overallComents = mHistory.comments;
                mModel.footerUpdatedBy = mHistory.updatedByName;
                mList.add(mModel);
            }
        }
        return mList;
    }

    /**
     * Adapter over the rows built by getHistoryListWithFooter. Each row is either a message row or
     * a footer row, chosen by isFooter.
     */
    private class HospitalizationHistoryListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater = LayoutUtil.getLayoutInflater(getActivity());
        private final ArrayList<HospitalizationHistory> mData;

        HospitalizationHistoryListAdapter(ArrayList<HospitalizationHistory> list) {
            mData = list;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public HospitalizationHistory getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemHolder mHolder;
            View mView;
            //	get Bean class object based on position
            final HospitalizationHistory mObj = getItem(position);
            // Views are inflated only when none is recycled. Their child lookups are cached in a
            // ListItemHolder kept as the view's tag.
            if (convertView == null) {
                mHolder = new ListItemHolder();
                mView = mInflater.inflate(R.layout.hospital_history_list_item, parent, false);

                mHolder.tvMessage = mView.findViewById(R.id.tv_message);

                mHolder.llFooterView = mView.findViewById(R.id.ll_footer);

                mHolder.tvOverallComments = mView.findViewById(R.id.tv_overall_comments);
                mHolder.tvDateTime = mView.findViewById(R.id.tv_dateTime);

                mView.setTag(mHolder);
            } else {
                mView = convertView;
                mHolder = (ListItemHolder) convertView.getTag();
            }

            // Record and unremarkable rows show only the message text and hide the footer block.
            if (!mObj.isFooter) {
                mHolder.tvMessage.setText(TextUtils.getFormatText(mObj.message));
                mHolder.tvMessage.setVisibility(View.VISIBLE);
                mHolder.llFooterView.setVisibility(View.GONE);

            } else {
                // Hidden first so that a recycled view does not keep comments from an earlier
                // footer row.
                mHolder.tvOverallComments.setVisibility(View.GONE);
                if (TextUtils.isValidValues(mObj.overallComents)) {
                    mHolder.tvOverallComments.setText(TextUtils.getFormatText(mObj.overallComents));
                    mHolder.tvOverallComments.setVisibility(View.VISIBLE);
                }

                // Converts the server timestamp pattern "yyyy-MM-dd HH:mm:ss" into "MM/dd/yyyy"
                // for display.
                final String mDateTime = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", mObj.dateTime);
                final String mFooterUpdatedBy = (TextUtils.isValidValues(mObj.footerUpdatedBy) ? mObj.footerUpdatedBy : "");
                // Shows the updater's name alone, or "name - date" when both are valid. Without a
                // name the date is left out as well, and the text is empty.
                String mStrDate = mFooterUpdatedBy;
                if (TextUtils.isValidValues(mStrDate) && TextUtils.isValidValues(mDateTime)) {
                    mStrDate = mStrDate.trim() + " - " + mDateTime;
                }
                mHolder.tvDateTime.setText(mStrDate);
                mHolder.llFooterView.setVisibility(View.VISIBLE);
                mHolder.tvMessage.setVisibility(View.GONE);
            }
            return mView;
        }
    }

    /**
     * Cached child views of one row, stored in the row view's tag.
     */
    private static class ListItemHolder {
        TextView tvMessage;
        TextView tvOverallComments;
        TextView tvDateTime;
        LinearLayout llFooterView;
    }

    @Override
    public void onDestroyView() {
        clearVariables();
        super.onDestroyView();
    }

    /**
     * Exceptions are swallowed so that a failure while clearing the swipe layout cannot stop
     * onDestroyView from reaching super.
     */
    private void clearVariables() {
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        } catch (Exception ignored) {
        }
    }
}
