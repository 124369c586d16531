/*
 * Shows the selected patient's social history as a pull-to-refresh list. When the view is created
 * it sets up the list, then asks HistoryService to fill the shared SocialHistoryModel singleton,
 * showing a progress indicator only if the singleton has no valid social history data yet. A swipe
 * reloads without the indicator. apiCallBack then checks the response and builds the rows: an
 * unremarkable message plus a footer, or the social history entries with a footer appended. The
 * add button opens the editor with whatever response data the singleton holds when it is clicked.
 */
package fragments.AWV.Histories.SocialHistory;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.Histories.SocialHistory.adapters.SocialHistoryRecyclerAdapter;
import fragments.AWV.Histories.SocialHistory.model.SocialHistory;
import fragments.AWV.Histories.SocialHistory.model.SocialHistoryModel;
import fragments.AWV.Histories.models.History;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;
import fragments.womenWellness.WWellnessUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class SocialHistoryListFragment extends BaseFragment {
    private AQuery mAQuery;
    private RecyclerView mSocialHistoryListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Read from the "direction_key" argument and stays null when that argument is absent. It
     * decides the title, the AWV review layout and whether the add button is shown.
     */
    private String mNavigationDirection;
    private HistoryService mHistoryService;

    /**
     * Stores the direction under "direction_key", the same key onCreate reads back.
     */
    public static SocialHistoryListFragment newInstance(String direction) {
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        SocialHistoryListFragment fragment = new SocialHistoryListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the app-wide selected patient in the inherited field before any load runs.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mHistoryService = new HistoryService(getAct());
        if (getArguments() != null && getArguments().containsKey("direction_key")) {
            mNavigationDirection = getArguments().getString("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_social_history_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        initListView();
        // The progress indicator appears only when the singleton has no valid social history data,
        // so revisiting with data already loaded refreshes quietly.
        apiCall(!SocialHistoryModel.getInstance().isValidSocialHistoryData());
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.socialHistorySwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> apiCall(false));
        RefreshLayoutUtil.setRefreshScrollListener(mSocialHistoryListView, mSwipeRefreshLayout);
        // Hidden for inactive patients. The click reads the singleton's data at click time, so it
        // sees the latest loaded response.
        mAQuery.id(R.id.addFloatingBtn).visibility(isPatNotActive() ? View.GONE : View.VISIBLE).clicked(view1 ->
                HistoryUtil.invokeSocialHistory(getAct(), mNavigationDirection, SocialHistoryModel.getInstance().response.data));
        setReviewedByProviderView();
        // Runs after the visibility set above, so in the women wellness flow the button is hidden
        // even for active patients.
        if (WWellnessUtil.getInstance().isFromWWellness(mNavigationDirection)) goneView(mAQuery, R.id.addFloatingBtn);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set only for a valid direction that is neither the AWV wizard nor the
        // summary pager, because those hosts handle their own headers.
        if (TextUtils.isValidValues(mNavigationDirection) &&
                !AWVUtil.isAWVWizard(mNavigationDirection) && !CCMUtils.isFromSummaryPager(mNavigationDirection))
            setTitleBarBelowText("Social History");
        setReviewedByProviderView();
    }

    @Override
    public void onDestroyView() {
        // Views are released before super.onDestroyView. clearVariables swallows any exception so
        // the rest of teardown still runs.
        hideTitleBarBelowButton();
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mSocialHistoryListView = RecyclerViewUtil.clearRv(mSocialHistoryListView);
            mAQuery = null;
        } catch (Exception e) {
        }
    }


    private void setReviewedByProviderView() {
        // Called from both onViewCreated and onStart, so the review layout is set on first show
        // and again on each restart, 500 ms after the call. It takes effect only inside the AWV
        // wizard.
        new Handler().postDelayed(() -> {
            if (AWVUtil.isAWVWizard(mNavigationDirection)) {
                AWVUtil.setReviewLayout(getAct(), "awv_social_history", R.id.socialHistoryReviewLayout,
                        CCMUtils.DIRECTION_AWV_WIZARD);
            }
        },500);
    }


    private void apiCall(boolean isProgress) {
        // Requests the "social_history" type for the current patient and fills the shared
        // SocialHistoryModel. The callback is named by the string "apiCallBack", so that method
        // name must stay in step with this call.
        mHistoryService.loadHistoryByType(getPatPid(), NONE, "social_history"
                , SocialHistoryModel.getInstance(), new CallBack(this, "apiCallBack"), isProgress);
    }

    public void apiCallBack(Object caller, Object result) {
        // The result is stored in the singleton before it is checked, so later reads, including
        // the add button, work from this response.
        SocialHistoryModel.getInstance().setList(((SocialHistoryModel) result));
        // The response code is compared as text with "0". Success also needs valid history; any
        // other result shows the empty-list message.
        if ((NONE + SocialHistoryModel.getInstance().response.code).equalsIgnoreCase("0") &&
                SocialHistoryModel.getInstance().isValidHistory()) {
            setListAdapter();
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No Social history found");
        }
        // Stops the refresh spinner on both the success and the empty path.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void initListView() {
        // The placeholder text is shown until a load succeeds and setListAdapter clears it.
        mSocialHistoryListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "No Social history found");
    }

    private void setListAdapter() {
        if (SocialHistoryModel.getInstance().isValidHistoryData()) {
            ArrayList<SocialHistory> dataList = null;
            // An unremarkable history is shown as a message row plus a footer, ignoring any
            // entries. Otherwise the footer is added to the shared data first, so it becomes the
            // last row, which the adapter needs in order to draw it as a footer.
            if (SocialHistoryModel.getInstance().isUnremarkable()) {
                dataList = modifyDataListForUnremarkable();
            } else {
                addFooterData();
                if (SocialHistoryModel.getInstance().isValidSocialHistoryData()) {
                    dataList = SocialHistoryUtil.getSocialHistoryDataList(SocialHistoryModel.getInstance().response.data.socialHistoryData);
                }
            }

            if (ListUtil.isValidList(dataList)) {
                if (mAQuery != null) {
                    // Once rows exist, the add button shows the edit icon because it now edits the
                    // existing history.
                    mAQuery.id(R.id.addFloatingBtn).image(R.drawable.ic_action_edit);
                }
                SocialHistoryRecyclerAdapter adapter = new SocialHistoryRecyclerAdapter(getAct(), dataList, false);
                mSocialHistoryListView.setAdapter(null);
                mSocialHistoryListView.setAdapter(adapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mSocialHistoryListView);
                // Clears the placeholder because the list now has rows.
                Util.setListViewEmptyViewText(mAQuery, "");
            } else
                Util.setListViewEmptyViewText(mAQuery, "No Social history found");
        } else
            Util.setListViewEmptyViewText(mAQuery, "No Social history found");
    }

    /**
     * Builds at most two rows: the unremarkable message when its text is valid, then a footer.
     * Either row can be missing, and an empty result shows the empty-list text.
     */
    private ArrayList<SocialHistory> modifyDataListForUnremarkable() {
        ArrayList<SocialHistory> socialHistoryModels = new ArrayList<>();
        History history = SocialHistoryModel.getInstance().response.data.history;
        if (TextUtils.isTextValid(history.unremarkableMessage)) {
            SocialHistory historyModel = new SocialHistory();
            historyModel.isFooterView = false;
            historyModel.message = history.unremarkableMessage;
            socialHistoryModels.add(historyModel);
        }
        // A footer is added if any one of comments, updated or created is valid.
        if (TextUtils.isAnyValidValues(history.comments, history.updated, history.created)) {
            SocialHistory footerModel = new SocialHistory();
            footerModel.overallComments = history.comments;
            footerModel.updatedDate = history.updated;
            footerModel.isFooterView = true;
            // The updated name and date are used when the history was updated, and the creator and
            // created date otherwise. This overrides the updatedDate set just above.
            if (history.isUpdated) {
                footerModel.updatedByName = history.updatedByName;
                footerModel.updatedDate = history.updated;
            } else {
                footerModel.updatedByName = history.createdByName;
                footerModel.updatedDate = history.created;
            }
            socialHistoryModels.add(footerModel);
        }
        return socialHistoryModels;
    }

    /**
     * Appends the footer directly to the singleton's socialHistoryData, creating the list when it
     * is null. The footer is added when either comments or overallComments is valid, but its text
     * comes from comments only.
     */
    private void addFooterData() {
        History history = SocialHistoryModel.getInstance().response.data.history;
        if (TextUtils.isAnyValidValues(history.comments, history.overallComments)) {
            SocialHistory footerModel = new SocialHistory();
            footerModel.overallComments = history.comments;
            footerModel.updatedDate = history.updated;
            footerModel.updatedByName = history.updatedByName;
            footerModel.isFooterView = true;
            if (SocialHistoryModel.getInstance().response.data.socialHistoryData == null)
                SocialHistoryModel.getInstance().response.data.socialHistoryData = new ArrayList<>();
            SocialHistoryModel.getInstance().response.data.socialHistoryData.add(footerModel);
        }
    }
}
