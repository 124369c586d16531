/*
 * Lists the processed share-data batches for the current patient in a swipe-refreshable recycler
 * view. The data lives in the ShDataProcessedListModel singleton, so onViewCreated first shows any
 * list it already holds and then always requests a fresh one through ShDataService. The reply
 * comes back to getProcessedListCallBack, named by string in the CallBack. That method stores the
 * result, rebuilds the adapter or shows an empty message, and passes the batch count on for the
 * pager badge. Pull-to-refresh and the SHARE_DATA_PROCESSED_ACTION broadcast both start the same
 * fetch.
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
import fragments.CCM.sharedData.models.ShDataProcessedListModel;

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

public class ShDataProcessedListFragment extends BaseFragment {

    /**
     * Set when a request starts and cleared only at the end of the callback. While it is true,
     * further refresh and broadcast fetches are skipped, so only one request runs at a time.
     */
    private boolean mLoadingData = false;
    /**
     * Stays empty unless isValidArgs passes; the value is handed to the adapter.
     */
    private String mNavDirection = "";
    private ShDataService mShDataService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private IRecyclerView mRecyclerView;
    private ShDataProcessListAdapter mAdapter;

    public static ShDataProcessedListFragment newInstance(String direction) {
        ShDataProcessedListFragment fragment = new ShDataProcessedListFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mNavDirection = getArgDirStr();
        }
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mShDataService = new ShDataService(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_data_processed_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mRecyclerView = RecyclerViewUtil.getIRecyclerWithFloatBtn(mAQuery, R.id.rv_share_data_processed, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Pull-to-refresh fetches without a progress indicator.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getProcessedListAPI(false));
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
        // Shows the singleton's earlier result at once, so a recreated view is not blank while the
        // new request runs.
        if (ShDataProcessedListModel.getInstance().isValidData()) {
            setAdapter(false);
        }
        getProcessedListAPI(false);
    }

    /*------------------  Broadcast -----------------------*/
    @Override
    public void onStart() {
        super.onStart();
        // Registered in each onStart but unregistered in onDestroyView.
        registerReceiver();
    }

    private void registerReceiver() {
        LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), myReceiver, "SHARE_DATA_PROCESSED_ACTION");
    }

    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log("onReceive: " + action);
            if (isEqualStr(action, "SHARE_DATA_PROCESSED_ACTION")) {
                getProcessedListAPI(false);
            }
        }
    };

    /*--------------- CallBack -----------------------*/
    private void getProcessedListAPI(boolean isShowProgress) {
        // Stops the refresh spinner before the loading check, so it stops even when this call is
        // skipped because a request is already running.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        if (!mLoadingData) {
            mLoadingData = true;
            // The PROCESSED status selects which batches the server lists. The singleton is passed
            // as the type the response is parsed into, and the callback names the method below by
            // string, so renaming that method breaks the reply.
            mShDataService.getProcessList(ShareDataStatusEnum.PROCESSED, AppData.getInstance().getPatPid(), new CallBack(this, "getProcessedListCallBack"),
                    ShDataProcessedListModel.getInstance(), isShowProgress);
        }
    }

    public void getProcessedListCallBack(Object caller, Object callback) {
        // Copies the parsed reply into the singleton, which onViewCreated reads on the next view
        // creation.
        ShDataProcessedListModel.getInstance().setList((ShDataProcessedListModel) callback);
        // The code is concatenated with NONE to make a string for isValidCode. A valid code with
        // no data clears the list and shows "No data found.". An invalid code toasts the server
        // message and shows the same empty text.
        if (ServiceUtil.isValidCode(ShDataProcessedListModel.getInstance().response.code + NONE)) {
            if (ShDataProcessedListModel.getInstance().isValidData()) {
                setAdapter(false);
            } else {
                if (isValidRv()) {
                    mRecyclerView.setAdapter(null);
                }
                Util.setEmptyTvWithParent(mAQuery, R.id.rv_share_data_processed, "No data found.");
            }
        } else {
            showToast(TextUtils.getValidText(ShDataProcessedListModel.getInstance().response.message));
            Util.setEmptyTvWithParent(mAQuery, R.id.rv_share_data_processed, "No data found.");
        }
        // Runs on every reply, valid or not, so the pager's Processed badge always follows the
        // latest meta count.
        ShDataUtil.updateShDataBadgeProcessed(getAct(), ShDataProcessedListModel.getInstance().getMetaCount());
        mSwipeRefreshLayout.setRefreshing(false);
        mLoadingData = false;
    }

    private void setAdapter(boolean isFromLoadMore) {
        if (isNotValidAct()) return;
        // refresh adapter.
        if (mAdapter != null && isFromLoadMore) {
            mAdapter.notifyDataSetChanged();
        } else {
            if (isValidRv()) {
                mRecyclerView.setAdapter(null);
                mAdapter = new ShDataProcessListAdapter(getAct(), mNavDirection, ShDataProcessedListModel.getInstance().response.data);
                mRecyclerView.setIAdapter(mAdapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            // Clears the empty-view text once the list is shown.
            Util.setListViewEmptyViewText(mAQuery, "");
        }
    }

    private boolean isValidRv() {
        return mRecyclerView != null;
    }

    @Override
    public void onDestroyView() {
        // Each clear helper's return value is stored back into its field.
        mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        mRecyclerView = RecyclerViewUtil.clearRv(mRecyclerView);
        LocalBroadcastUtil.getInstance().unregisterReceiver(getAct(), myReceiver);
        super.onDestroyView();
    }
}
