/*
 * Shows the patient's shared-data entries with status SHARED in a pull-to-refresh list. When the
 * view is created, it first shows whatever the ShDataSharedListModel singleton already holds, then
 * requests a fresh list; the swipe gesture sends the same request. The response reaches
 * getSharedListCallBack, which copies it into the singleton, rebuilds the adapter or shows an
 * empty message, and broadcasts the shared count for the badge. The mLoadingData flag is set
 * before each request and cleared only in the callback, so only one request is in flight at a
 * time.
 */
package fragments.CCM.sharedData;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.sharedData.adapters.ShDataProcessListAdapter;
import fragments.CCM.sharedData.models.ShDataSharedListModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.enumUtil.ShareDataStatusEnum;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class ShDataSharedListFragment extends BaseFragment {

    private IRecyclerView mRecyclerView;
    private ShDataProcessListAdapter mAdapter;
    private ShDataService mShDataService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True from the moment a request is sent until its callback runs; refreshes in between are
     * ignored.
     */
    private boolean mLoadingData = false;

    /**
     * The key is stored in the fragment's arguments bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static ShDataSharedListFragment newInstance(String key) {
        ShDataSharedListFragment fragment = new ShDataSharedListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selected patient and the service are set up here, before any view exists, because
        // onViewCreated sends the first request straight away.
        this.mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mShDataService = new ShDataService(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_data_shared_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mRecyclerView = RecyclerViewUtil.getIRecyclerWithFloatBtn(mAQuery, R.id.rv_share_data_shared, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);

        Util.setListViewEmptyViewText(mAQuery, NONE);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Swipe refreshes pass false, so no progress bar is shown over the swipe indicator.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getProcessedListAPI(false));
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);

        // Valid cached data in the singleton is shown at once, so the list is not blank while the
        // fresh request runs.
        if (ShDataSharedListModel.getInstance().isValidData()) setAdapter(false);
        getProcessedListAPI(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    private void getProcessedListAPI(boolean isShowProgressBar) {
        // The spinner is stopped before the guard, so a refresh that is ignored because a request
        // is pending still stops spinning.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        if (mLoadingData) return;
        mLoadingData = true;

        // The callback method is named by a string, so renaming getSharedListCallBack means
        // changing this string too.
        mShDataService.getProcessList(ShareDataStatusEnum.SHARED, AppData.getInstance().getPatPid(), new CallBack(this, "getSharedListCallBack"), ShDataSharedListModel.getInstance(), isShowProgressBar);
    }

    /**
     * Handles three outcomes. A valid code with data rebuilds the adapter. A valid code without
     * data detaches the adapter and shows "No data found.". An invalid code toasts the server
     * message and shows the same empty text.
     */
    public void getSharedListCallBack(Object object, Object model) {
        ShDataSharedListModel.getInstance().setList((ShDataSharedListModel) model);

        if (ServiceUtil.isValidCode(ShDataSharedListModel.getInstance().response.code + NONE)) {
            if (ShDataSharedListModel.getInstance().isValidData()) {
                setAdapter(false);
            } else {
                if (isValidRv()) mRecyclerView.setAdapter(null);
                Util.setEmptyTvWithParent(mAQuery, R.id.rv_share_data_shared, "No data found.");
            }
        } else {
            showToast(TextUtils.getValidText(ShDataSharedListModel.getInstance().response.message));
            Util.setEmptyTvWithParent(mAQuery, R.id.rv_share_data_shared, "No data found.");
        }
        // The badge count is broadcast after every response, even a failed one, using the model's
        // meta count.
        ShDataUtil.updateShDataBadgeShared(getAct(), ShDataSharedListModel.getInstance().getMetaCount());
        mSwipeRefreshLayout.setRefreshing(false);
        // Cleared last, so the next refresh can send a new request.
        mLoadingData = false;
    }

    /**
     * With an existing adapter and isFromLoadMore true, the adapter is only notified that its data
     * changed. Otherwise a new adapter is built over the singleton's response data and replaces
     * the old one.
     */
    private void setAdapter(boolean isFromLoadMore) {
        if (isNotValidAct()) return;
        if (mAdapter != null && isFromLoadMore) {
            mAdapter.notifyDataSetChanged();
        } else {
            if (isValidRv()) {
                mRecyclerView.setAdapter(null);
                mAdapter = new ShDataProcessListAdapter(getAct(), "", ShDataSharedListModel.getInstance().response.data);
                mRecyclerView.setIAdapter(mAdapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            // Clears the empty-view text set in onViewCreated or left by an earlier empty
            // response.
            Util.setListViewEmptyViewText(mAQuery, "");
        }
    }

    private boolean isValidRv() {
        return mRecyclerView != null;
    }

    @Override
    public void onDestroyView() {
        // The swipe layout and recycler view are released through the util helpers before super
        // tears down the view.
        RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        RecyclerViewUtil.clearRv(mRecyclerView);
        super.onDestroyView();
    }
}
