/*
 * Shows a paged list of RxChange requests. The direction passed to newInstance decides several
 * things: whether a patient pid is sent, whether the title, search menu and filter chips appear,
 * and, through TextUtils.isTextValid, whether load-more paging is attached. getRxChangeListAPI
 * fetches page 1, guarded by mLoadingData, and its reply is handled in getRxChangeListCallBack.
 * The LoadMoreListener requests each following page; appendList merges it into the
 * RxChReqListModel singleton, or steps the page counter back when the page is rejected. The page
 * number lives in the RxChReqSearchModel singleton and the filters in ERXSearchModel, so all of
 * this state is shared beyond this fragment.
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Case.listeners.CaseSearchDoneListener;
import fragments.eRx.adapters.RxChReqListAdapter;
import fragments.eRx.models.ERXSearchModel;
import fragments.eRx.models.RxChReqListModel;
import fragments.eRx.models.RxChReqSearchModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.ERXUtils;
import util.utilities.FilterUtil;
import util.utilities.PaginationUtil;
import util.utilities.ReceiverUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

@SuppressWarnings("ConstantConditions")
public class RxChReqListFragment extends BaseFragment {

    private RxChReqListAdapter mAdapter;
    private AQuery mAQuery;
    private IRecyclerView mRecyclerView;
    private ERXService erxService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PaginationUtil mPagination;
    /**
     * True means a load-more request may start; it is false while one is in flight and is set back
     * to true in loadMoreCallBack.
     */
    private boolean isLoadingMore = true;

    /**
     * Stays NONE when no "key" argument was supplied.
     */
    private String mDirection = NONE;
    /**
     * Lets only one first-page fetch run at a time; the callback clears it.
     */
    private boolean mLoadingData = false;
    private ArrayList<String> mAppliedFilters = ERXSearchModel.getInstance().filterStr;

    public static RxChReqListFragment newInstance(String dir) {
        RxChReqListFragment fragment = new RxChReqListFragment();
        Bundle args = new Bundle();
        args.putString("key", dir);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        erxService = new ERXService(getAct());
        mPagination = new PaginationUtil();
        // The direction is read only when arguments exist, otherwise mDirection keeps NONE.
        if (isValidArgs()) {
            mDirection = getArgStr("key");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rx_change_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mRecyclerView = RecyclerViewUtil.getIRecyclerWithFloatBtn(mAQuery, R.id.rx_change_rv, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
        Util.setListViewEmptyViewText(mAQuery, NONE);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getRxChangeListAPI(false));
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);

        // Shows the list cached in the singleton at once, before the fresh fetch returns.
        if (RxChReqListModel.getInstance().isValidData()) {
            setAdapter(false);
        }
        // The blocking progress is shown only when the patient pager fragment is not in the stack.
        getRxChangeListAPI(!Util.isFragInStack(getAct(), Constants.TAG.FRAGMENT_PATIENT_PAGER));

        /* Applied filters are shown only when not opened from the patient pager */
        if (!ERXUtils.isFromPatPager(mDirection))
            updateSearchFilters();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!ERXUtils.isFromPatPager(mDirection)) {
            setActionBarTitle("RxChange Requests", null, false);
        }
        ReceiverUtil.registerReceiver(getAct(), mNewMsgReceiver, "RX_CHANGE_LIST_UPDATE_ACTION");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!ERXUtils.isFromPatPager(mDirection))
            inflater.inflate(R.menu.erx_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search_action_menu) {
            getSearchFilterFrag();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    private void getRxChangeListAPI(boolean progressVisible) {
        // Any running refresh indicator is ended first. A call made while mLoadingData is true is
        // dropped, so a swipe during the first load sends no second request.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        if (!mLoadingData) {
            mLoadingData = true;
            // The page resets to 1 so that load-more continues from page 2.
            RxChReqSearchModel.getInstance().page = 1;
            erxService.getRxChangeList(mDirection, getPid(), new CallBack(this, "getRxChangeListCallBack"), NONE + RxChReqSearchModel.getInstance().page, progressVisible);
        }
    }

    public void getRxChangeListCallBack(Object className, Object object) {
        RxChReqListModel.getInstance().setList((RxChReqListModel) object);

        if (ServiceUtil.isValidCode(RxChReqListModel.getInstance().response.code + NONE)) {
            // Pagination meta is updated only when the reply carries it; otherwise mPagination
            // keeps the previous values.
            if (RxChReqListModel.getInstance().response.meta != null)
                mPagination.setPaginationMeta(RxChReqListModel.getInstance().response.meta.pagination);

            if (RxChReqListModel.getInstance().isValidData()) {
                setAdapter(false);
            } else {
                // The old adapter is removed so that stale rows do not show under the empty
                // message.
                if (isValidRv()) {
                    mRecyclerView.setAdapter(null);
                }
                Util.setEmptyTvWithParent(mAQuery, R.id.rx_change_rv, "No RxChange Requests found.");
            }
        } else {
            showToast(TextUtils.getValidText(RxChReqListModel.getInstance().response.message));
            Util.setEmptyTvWithParent(mAQuery, R.id.rx_change_rv, "No RxChange Requests found.");
        }
        mSwipeRefreshLayout.setRefreshing(false);
        // Cleared last, after every branch, so the next fetch can start.
        mLoadingData = false;
    }

    private void setAdapter(boolean isLoadMore) {  // calls on 1st request and loadMore
        if (isNotValidAct())
            return;

        // A new adapter is built when none exists or when page 1 was fetched; only a load-more
        // with an existing adapter just notifies it.
        if (mAdapter == null || !isLoadMore) { // On load more the existing adapter is only notified, not created again.
            if (isValidRv()) {
                mRecyclerView.setAdapter(null);

                // When the adapter reports a change for a note, page 1 is fetched again on the UI
                // thread with progress shown.
                mAdapter = new RxChReqListAdapter(getAct(), mDirection, RxChReqListModel.getInstance().response.data, noteId -> mUiHandler.post(() -> getRxChangeListAPI(true)));
                boolean isDirectionFromNotes = TextUtils.isTextValid(mDirection);

                // Load-more paging is attached only when TextUtils.isTextValid rejects mDirection.
                if (!isDirectionFromNotes) {
                    RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mRecyclerView, new LoadMoreListener(mRecyclerView) {
                        @Override
                        public void onLoadMore() {
                            // Ignores scroll triggers while a load-more is already in flight.
                            if (!isLoadingMore) {
                                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                                return;
                            }

                            // Stops when the stored pagination reports no page after the current
                            // one.
                            if (mPagination.isNotValidNextPage(RxChReqSearchModel.getInstance().page)) {
                                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                                return;
                            }

                            // The order matters: further triggers are blocked, the spinner is
                            // shown, then the page is incremented and requested. For example,
                            // after page 1 the page becomes 2 and page 2 is requested.
                            isLoadingMore = false;
                            RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);
                            startLoading();
                            RxChReqSearchModel.getInstance().page++;
                            erxService.getRxChangeList(mDirection, getPid(), new CallBack(RxChReqListFragment.this, "loadMoreCallBack"), NONE + RxChReqSearchModel.getInstance().page, false);
                        }

                    });
                }

                mRecyclerView.setIAdapter(mAdapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
                mRecyclerView.setVisibility(View.VISIBLE);
            }

            // Clears the empty-list text once a list has been set up.
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private boolean isValidRv() {
        return mRecyclerView != null;
    }

    @Override
    public void onDestroyView() {
        try {
            // The cleared references are stored back; any exception is swallowed so that
            // super.onDestroyView always runs.
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mRecyclerView = RecyclerViewUtil.clearRv(mRecyclerView);
            mAQuery = null;
            mAdapter = null;
            ReceiverUtil.unregisterReceiver(getAct(), mNewMsgReceiver);

        } catch (Exception ignored) {
        }
        super.onDestroyView();
    }

    /**
     * Appends the page, notifies the adapter, re-enables load-more, hides the load-more footer and
     * stops the spinner.
     */
    public void loadMoreCallBack(Object className, Object response) {
        appendList(response);
        setAdapter(true);
        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void appendList(Object object) {

        RxChReqListModel model = (RxChReqListModel) object;

        // A page is merged only when the reply has meta that mPagination accepts, and the
        // singleton then takes a clone of the new pagination. Otherwise the page counter steps
        // back: a rejected page 3 returns it to 2, so the next scroll asks for page 3 again.
        if (model.response.meta != null && mPagination.isValidPage(model.response.meta.pagination)) {
            RxChReqListModel.getInstance().appendList(model);
            RxChReqListModel.getInstance().response.meta.pagination = model.response.meta.pagination.clone();

        } else {
            RxChReqSearchModel.getInstance().page--;
        }
    }

    private String getPid() {
        // A patient pid is sent only when the list was opened from the patient pager; otherwise
        // NONE is sent.
        return ERXUtils.isFromPatPager(mDirection) ? getPatPid() : NONE;
    }

    /*Get the search criteria*/
    private void getSearchFilterFrag() {
        // The search screen gets the direction. When it reports done, the chips are redrawn, the
        // filter strings are rebuilt and page 1 is fetched again.
        pushScreen(ErxSearchFragment.getInstance(mDirection, new CaseSearchDoneListener() {
            @Override
            public void onSearchDoneEvent() {
                updateSearchFilters();
                ERXSearchModel.getInstance().setFilterStr();
                getRxChangeListAPI(true);
            }
        }));
    }

    private int getFiltersCount() {
        return mAppliedFilters.size();
    }

    /*Set or clear the applied filters*/
    private void updateSearchFilters() {
        // Reads filterStr from the model on each call rather than through mAppliedFilters.
        FilterUtil.showAppliedFilters(mAQuery, ERXSearchModel.getInstance().filterStr, (flLayout, iv_edit_filters, tv_cross) -> {
            if (tv_cross == null || iv_edit_filters == null || flLayout == null) {
                return;
            }
            tv_cross.setOnClickListener(v -> {
                flLayout.removeAllViews();
                ERXSearchModel.getInstance().onClearData();
                mAppliedFilters = ERXSearchModel.getInstance().filterStr;
                getRxChangeListAPI(true);
                // After 300 ms the cleared-results state and the chips are redrawn from the
                // model's current filter list.
                mUiHandler.postDelayed(() -> {
                    flLayout.removeAllViews();
                    FilterUtil.performClearResults(mAQuery, ERXSearchModel.getInstance().filterStr.size(), "");
                    FilterUtil.setFlowLayout(flLayout, ERXSearchModel.getInstance().filterStr);
                }, 300);
            });

            flLayout.setOnClickListener(v -> getSearchFilterFrag());

            iv_edit_filters.setOnClickListener(v -> getSearchFilterFrag());
        });
    }


    /*Get updated Request event broadcast*/
    private final BroadcastReceiver mNewMsgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (isFragOnTop(RxChReqListFragment.class.getName())) {
                if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("RX_CHANGE_LIST_UPDATE_ACTION")) {

                    // When the "rx_change_pids" extra matches the patient pid, the list reloads
                    // silently. Any other broadcast with this action, whether it has no extra or
                    // different pids, reloads with progress shown.
                    if (intent != null && intent.hasExtra("rx_change_pids") && TextUtils.areSimpleAndCommaSepStrEqual(getPatPid(), intent.getStringExtra("rx_change_pids"))) {
                        getRxChangeListAPI(false);
                    } else {
                        getRxChangeListAPI(true);
                    }
                }
            }
        }
    };

}
