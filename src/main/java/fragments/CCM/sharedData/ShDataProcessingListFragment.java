/*
 * Lists the share-data batches still being processed for the current patient, in a
 * swipe-refreshable recycler view. Results live in the ShDataProcessingListModel singleton:
 * onViewCreated shows any stored list right away and then always asks ShDataService for a fresh
 * one. The reply arrives in getProcessingListCallBack, which stores it, rebuilds the list or shows
 * an empty message, and reports the count for the pager's Processing badge. Pull-to-refresh and
 * both the prepared and processed broadcasts start the same fetch, guarded by mLoadingData.
 */
package fragments.CCM.sharedData;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.sharedData.adapters.ShDataProcessListAdapter;
import fragments.CCM.sharedData.models.ShDataProcessingListModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.enumUtil.ShareDataStatusEnum;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class ShDataProcessingListFragment extends BaseFragment {

    /**
     * True from the start of a request until its callback finishes. Triggers arriving meanwhile
     * are ignored rather than queued.
     */
    private boolean mLoadingData = false;
    private ShDataService mShDataService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private IRecyclerView mRecyclerView;

    public static ShDataProcessingListFragment newInstance(String direction) {
        ShDataProcessingListFragment fragment = new ShDataProcessingListFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mShDataService = new ShDataService(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_data_processing_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mRecyclerView = RecyclerViewUtil.getIRecyclerWithFloatBtn(mAQuery, R.id.rv_share_data_processing, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Refresh calls the fetch method directly, since it takes no progress flag.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, this::getProcessingListAPI);
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
        // Shows the stored list first so the page has content while the request runs.
        if (ShDataProcessingListModel.getInstance().isValidData()) {
            setAdapter();
        }
        getProcessingListAPI();
    }

    /*------------------  Broadcast -----------------------*/
    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onDestroyView.
        registerReceiver();
    }

    private void registerReceiver() {
        LocalBroadcastUtil.getInstance().registerLocalReceiver(
                getAct(), myReceiver, "SHARE_DATA_PREPARED_ACTION", "SHARE_DATA_PROCESSED_ACTION");
    }

    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log("onReceive: " + action);
            // A batch being prepared adds to this list and a batch finishing leaves it, so both
            // actions refetch.
            if (isEqualStr(action, "SHARE_DATA_PREPARED_ACTION") || isEqualStr(action, "SHARE_DATA_PROCESSED_ACTION")) {
                getProcessingListAPI();
            }
        }
    };

    /*--------------- CallBack -----------------------*/
    private void getProcessingListAPI() {
        // The spinner is stopped even when the fetch below is skipped.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        if (!mLoadingData) {
            mLoadingData = true;
            // Asks for PROCESSING batches with no progress indicator. The callback method is named
            // by string and must match the method below.
            mShDataService.getProcessList(ShareDataStatusEnum.PROCESSING, AppData.getInstance().getPatPid(), new CallBack(this, "getProcessingListCallBack"),
                    ShDataProcessingListModel.getInstance(), false);
        }
    }

    public void getProcessingListCallBack(Object caller, Object callback) {
        // Saves the reply in the singleton so a later view can show it immediately.
        ShDataProcessingListModel.getInstance().setList((ShDataProcessingListModel) callback);
        // A valid code with an empty list clears the recycler and shows "No data found."; an
        // invalid code also toasts the server message.
        if (ServiceUtil.isValidCode(ShDataProcessingListModel.getInstance().response.code + NONE)) {
            if (ShDataProcessingListModel.getInstance().isValidData()) {
                setAdapter();
            } else {
                if (isValidRv()) {
                    mRecyclerView.setAdapter(null);
                }
                Util.setEmptyTvWithParent(mAQuery, R.id.rv_share_data_processing, "No data found.");
            }
        } else {
            showToast(TextUtils.getValidText(ShDataProcessingListModel.getInstance().response.message));
            Util.setEmptyTvWithParent(mAQuery, R.id.rv_share_data_processing, "No data found.");
        }
        // The processing badge is updated after every reply, including failures.
        ShDataUtil.updateShDataBadgeProcessing(getAct(), ShDataProcessingListModel.getInstance().getMetaCount());
        mSwipeRefreshLayout.setRefreshing(false);
        mLoadingData = false;
    }

    /**
     * Always builds a new adapter with NONE as its direction, so the processing list never carries
     * the pager's direction.
     */
    private void setAdapter() {
        if (isNotValidAct()) return;
        if (isValidRv()) {
            mRecyclerView.setAdapter(null);
            ShDataProcessListAdapter mAdapter = new ShDataProcessListAdapter(getAct(), NONE, ShDataProcessingListModel.getInstance().response.data);
            mRecyclerView.setIAdapter(mAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        Util.setListViewEmptyViewText(mAQuery, "");
    }

    private boolean isValidRv() {
        return mRecyclerView != null;
    }

    @Override
    public void onDestroyView() {
        // The cleared values are written back into the fields.
        mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        mRecyclerView = RecyclerViewUtil.clearRv(mRecyclerView);
        LocalBroadcastUtil.getInstance().unregisterReceiver(getAct(), myReceiver);
        super.onDestroyView();
    }
}
