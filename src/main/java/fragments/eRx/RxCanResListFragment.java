/*
 * Shows the RxCancel response records for the current filters as a list. ERXService fetches the
 * data, and its reply lands in getRxCancelListCallBack, which stores it in the RxCanResModel
 * singleton and then builds the adapter, shows an empty-list message or toasts the server message.
 * The list is fetched again from several places: the first view, swipe-to-refresh, the search
 * screen closing, clearing the filters, and a matching "CANCEL_RESPONSE_LIST_UPDATE_ACTION"
 * broadcast. Filter text is shared through the ERXSearchModel singleton. The broadcast receiver is
 * registered in onStart and unregistered in onDestroyView.
 */
package fragments.eRx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.eRx.adapters.RxCanResListAdapter;
import fragments.eRx.models.ERXSearchModel;
import fragments.eRx.models.RxCanResModel;
import fragments.eRx.models.RxChReqListModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.utilities.FilterUtil;
import util.utilities.PaginationUtil;
import util.utilities.ReceiverUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class RxCanResListFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private RxCanResListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ERXService mErxService;
    private PaginationUtil mPagination;
    /**
     * Refers to the same list object that the ERXSearchModel singleton holds, not a copy, so
     * filter changes made there show here; it is read again after clearing so it follows whatever
     * list filterStr holds then.
     */
    private ArrayList<String> mAppliedFilters = ERXSearchModel.getInstance().filterStr;

    public static RxCanResListFragment newInstance() {
        RxCanResListFragment fragment = new RxCanResListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so the service and pagination outlive view
        // recreation on the back stack.
        mErxService = new ERXService(getAct());
        mPagination = new PaginationUtil();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rx_cancel_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
        Util.setListViewEmptyViewText(mAQuery, NONE);

        if (RxChReqListModel.getInstance().isValidData()) {
            setAdapter();
        }

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // A swipe refresh reloads without the blocking progress indicator; the first load below
        // passes true and shows it.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getRxCanListAPI(false));
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);

        getRxCanListAPI(true);
        updateSearchFilters();
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("RxCancel Response", null, false);
        // Registration happens on every onStart and is paired with the unregister in
        // onDestroyView.
        ReceiverUtil.registerReceiver(getAct(), mNewMsgReceiver, "CANCEL_RESPONSE_LIST_UPDATE_ACTION");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.erx_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search_action_menu) {
            getSearchFilterFrag();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    private void getRxCanListAPI(boolean progressVisible) {
        // Dropping the adapter makes the next setAdapter build a new one over the list the
        // callback stores, instead of only notifying the old adapter.
        mAdapter = null;
        // The string must match the public callback method's name below; renaming one without the
        // other means the reply is never handled.
        mErxService.getRxCancelStatus(new CallBack(this, "getRxCancelListCallBack"), progressVisible);
    }

    public void getRxCancelListCallBack(Object className, Object object) {
        RxCanResModel.getInstance().setList((RxCanResModel) object);

        // The code is appended to NONE to turn it into the String that isValidCode takes.
        if (ServiceUtil.isValidCode(RxCanResModel.getInstance().response.code + NONE)) {
            if (RxCanResModel.getInstance().isValidData()) {
                setAdapter();
            } else {
                Util.setListViewEmptyViewText(mAQuery, "No RxCancel Responses found.");
            }
        } else {
            showToast(TextUtils.getValidText(RxCanResModel.getInstance().response.message));
        }
        // Runs after every branch, so the refresh spinner stops on success, on empty data and on
        // error alike.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void setAdapter() {

        // An adapter exists only when no fetch has reset it since it was built; then a notify is
        // enough.
        if (mAdapter == null) {
            mRecyclerView.setAdapter(null);
            mAdapter = new RxCanResListAdapter(getAct(), RxCanResModel.getInstance().response.dataList);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setHasFixedSize(true);
        } else mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroyView() {
        // Guarded because the layout is assigned only in onViewCreated.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.clearAnimation();
        }
        super.onDestroyView();
        ReceiverUtil.unregisterReceiver(getAct(), mNewMsgReceiver);
    }

    /*Get the search criteria*/
    private void getSearchFilterFrag() {
        // After the search screen reports done, the filter chips are redrawn, the model rebuilds
        // its filter strings, and the list is fetched again with progress shown.
        pushScreen(ErxSearchFragment.getInstance(NONE, () -> {
            updateSearchFilters();
            ERXSearchModel.getInstance().setFilterStr();
            getRxCanListAPI(true);

        }));
    }

    private int getFiltersCount() {
        return mAppliedFilters.size();
    }

    /*Set or clear the applied filters*/
    private void updateSearchFilters() {
        // The callback receives the chip layout, the edit icon and the clear cross, and does
        // nothing unless all three exist.
        FilterUtil.showAppliedFilters(mAQuery, mAppliedFilters, (flLayout, iv_edit_filters, tv_cross) -> {
            if (tv_cross == null || iv_edit_filters == null || flLayout == null) {
                return;
            }
            // Clearing removes the chips, resets the shared filters, re-reads the list reference
            // and reloads. After 300 ms it redraws the cleared-results state and the chips from
            // the now-cleared list.
            tv_cross.setOnClickListener(v -> {
                flLayout.removeAllViews();
                ERXSearchModel.getInstance().onClearData();
                mAppliedFilters = ERXSearchModel.getInstance().filterStr;
                getRxCanListAPI(true);
                mUiHandler.postDelayed(() -> {
                    flLayout.removeAllViews();
                    FilterUtil.performClearResults(mAQuery, mAppliedFilters.size(), "");
                    FilterUtil.setFlowLayout(flLayout, mAppliedFilters);
                }, 300);
            });
            flLayout.setOnClickListener(v -> getSearchFilterFrag());

            iv_edit_filters.setOnClickListener(v -> getSearchFilterFrag());
        });
    }

    /*Get updated Cancel Response event broadcast*/
    private final BroadcastReceiver mNewMsgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // Acts only when the fragment named here is on top, the action matches, and the
            // patient pid matches the comma-separated "cancel_response_pids" extra; the reload
            // then runs without progress.
            if (isFragOnTop(RxChReqListFragment.class.getName())) {
                if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("CANCEL_RESPONSE_LIST_UPDATE_ACTION")) {
                    if (TextUtils.areSimpleAndCommaSepStrEqual(getPatPid(), intent.getStringExtra("cancel_response_pids"))) {
                        getRxCanListAPI(false);
                    }
                }
            }
        }
    };
}
