/*
 * Shows a paged list of fill responses from the ERX service in a recycler view, with
 * pull-to-refresh, load-more paging and a row of applied search filters. A first-page request
 * resets the shared search model's page to 1 and drops the adapter. Its callback stores the result
 * in the RxFillResListModel singleton and builds a new adapter over that singleton's data.
 * Scrolling to the end raises the page and requests the next one, whose callback appends to the
 * same singleton and only notifies the adapter. Opening the search screen or clearing filters
 * starts a fresh first-page load.
 */
package fragments.eRx;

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
import fragments.eRx.adapters.RxFillStatusListAdapter;
import fragments.eRx.models.ERXSearchModel;
import fragments.eRx.models.RxFillResListModel;
import fragments.eRx.models.RxFillStatusSearchModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.irecyclerview.IRecyclerView;
import util.utilities.FilterUtil;
import util.utilities.PaginationUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class RxFillStatusListFragment extends BaseFragment {
    private IRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RxFillStatusListAdapter mAdapter;
    private ERXService erxService;
    private PaginationUtil mPagination;
    /**
     * True when a load-more request may start; set false while one is pending and back to true in
     * loadMoreCallBack.
     */
    private boolean isLoadingMore = true;
    /**
     * True while a first-page request is pending; getRxFillStatusListAPI ignores calls until the
     * callback clears it.
     */
    private boolean mLoadingData = false;
    /**
     * Holds the filter list reference taken from the search model singleton when the fragment is
     * built; it is reassigned after filters are cleared and is read by getFiltersCount.
     */
    private ArrayList<String> mAppliedFilters = ERXSearchModel.getInstance().filterStr;

    public static RxFillStatusListFragment newInstance() {
        RxFillStatusListFragment fragment = new RxFillStatusListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        erxService = new ERXService(getAct());
        mPagination = new PaginationUtil();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_rx_fill_status_list, container, false
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mRecyclerView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
        Util.setListViewEmptyViewText(mAQuery, NONE);

        // If the singleton still holds data from an earlier load, that data is shown at once,
        // before the request below replaces it.
        if (RxFillResListModel.getInstance().isValidData()) {
            setAdapter(false);
        }
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Pull-to-refresh reloads page 1 without a progress indicator, while the first load just
        // below shows one.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout,
                () -> getRxFillStatusListAPI(false)
        );
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
        getRxFillStatusListAPI(true);
        updateSearchFilters();
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("RxFill Response", null, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.erx_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.search_action_menu) {
            getSearchFilterFrag();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    //----API Calls
    private void getRxFillStatusListAPI(boolean progress) {
        // A call made while a first-page request is pending is dropped. Otherwise the page is
        // reset to 1 and the adapter nulled, so the callback's setAdapter(false) builds a fresh
        // one; the page is sent as text by concatenating it with NONE.
        if (!mLoadingData) {
            mLoadingData = true;
            RxFillStatusSearchModel.getInstance().page = 1;
            mAdapter = null;
            erxService.getRxFillResList(
                    new CallBack(this, "getRxFillStatusListCallBack"),
                    NONE + RxFillStatusSearchModel.getInstance().page, progress
            );
        }

    }

    /**
     * Its name matches the string passed to CallBack in getRxFillStatusListAPI.
     */
    public void getRxFillStatusListCallBack(Object caller, Object model) {
        RxFillResListModel.getInstance().setList((RxFillResListModel) model);

        // The response code is turned into text before validation; an invalid code shows the
        // server message as a toast and no adapter is built.
        if (ServiceUtil.isValidCode(RxFillResListModel.getInstance().response.code + NONE)) {
            if (RxFillResListModel.getInstance().isValidData()) {
                setAdapter(false);
            } else {
                Util.setListViewEmptyViewText(mAQuery, "No Fill Status found.");
            }
        } else {
            showToast(TextUtils.getValidText(RxFillResListModel.getInstance().response.message));
        }
        // Runs on every branch, so the refresh spinner stops and mLoadingData clears, which lets
        // the next first-page request through.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        mLoadingData = false;
    }

    //----API Calls

    //----OptionMenu Options
    private void getSearchFilterFrag() {
        // When the search screen calls back, the filter row is redrawn, the filter strings are
        // rebuilt and page 1 is reloaded with a progress indicator.
        pushScreen(ErxSearchFragment.getInstance(NONE, () -> {
            updateSearchFilters();
            ERXSearchModel.getInstance().setFilterStr();
            getRxFillStatusListAPI(true);
        }));
    }

    private int getFiltersCount() {
        return mAppliedFilters.size();
    }

    private void updateSearchFilters() {
        FilterUtil.showAppliedFilters(
                mAQuery, ERXSearchModel.getInstance().filterStr,
                (mFlowLayout, tvClearFilters, ivClsFilters) -> {
                    // The clear and open-search handlers are wired only when all three views are
                    // supplied.
                    if (ivClsFilters != null && tvClearFilters != null && mFlowLayout != null) {
                        ivClsFilters.setOnClickListener(view -> {
                            mFlowLayout.removeAllViews();
                            // Clearing resets the search data, re-reads the filter list and
                            // reloads page 1.
                            ERXSearchModel.getInstance().onClearData();
                            mAppliedFilters = ERXSearchModel.getInstance().filterStr;
                            getRxFillStatusListAPI(true);
                            // After 300 ms the flow layout is emptied again and redrawn from the
                            // current filter strings, and the clear-results view gets the filter
                            // count.
                            mUiHandler.postDelayed(() -> {
                                mFlowLayout.removeAllViews();
                                FilterUtil.performClearResults(
                                        mAQuery,
                                        ERXSearchModel.getInstance().filterStr.size(),
                                        ""
                                );
                                FilterUtil.setFlowLayout(mFlowLayout, ERXSearchModel.getInstance().filterStr);
                            }, 300);
                        });
                        mFlowLayout.setOnClickListener(view -> {
                            getSearchFilterFrag();
                        });
                        tvClearFilters.setOnClickListener(v -> {
                            getSearchFilterFrag();
                        });
                    }
                });
    }

    //----OptionMenu Options

    private void setAdapter(boolean isFromLoadMore) {
        // Only a load-more call with an existing adapter just notifies it, because
        // loadMoreCallBack appends into the singleton first. Any other call rebuilds the adapter
        // over the singleton's data and registers a new load-more listener.
        if (mAdapter != null && isFromLoadMore) {
            mAdapter.notifyDataSetChanged();
        } else {
            mRecyclerView.setAdapter(null);
            mAdapter = new RxFillStatusListAdapter(getAct(), RxFillResListModel.getInstance().response.data);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
            mRecyclerView.setIAdapter(mAdapter);
            mRecyclerView.setHasFixedSize(true);
            RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mRecyclerView, new LoadMoreListener(mRecyclerView) {
                @Override
                public void onLoadMore() {
                    if (!isLoadingMore) {
                        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                        return;
                    }
                    // Paging stops when the pagination helper reports no valid page after the
                    // current one.
                    if (mPagination.isNotValidNextPage(RxFillStatusSearchModel.getInstance().page)) {
                        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                        return;
                    }
                    isLoadingMore = false;
                    RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);
                    startLoading();
                    // The page is raised before the request; appendList lowers it again if the
                    // response lacks valid pagination. For example, on page 2 a scroll sets page
                    // 3, and an invalid response sets it back to 2 so the next scroll asks for
                    // page 3 again.
                    RxFillStatusSearchModel.getInstance().page += 1;
                    erxService.getRxFillResList(
                            new CallBack(RxFillStatusListFragment.this, "loadMoreCallBack"),
                            NONE + RxFillStatusSearchModel.getInstance().page, false
                    );
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.clearAnimation();
        }
        super.onDestroyView();
    }

    public void loadMoreCallBack(Object caller, Object model) {
        // The data is appended before setAdapter(true), so the notify sees the new rows, and
        // isLoadingMore is reset afterwards to allow the next page.
        appendList(model);
        setAdapter(true);
        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }


    private void appendList(Object model) {
        RxFillResListModel resListModel = (RxFillResListModel) model;
        // The response is appended only when it carries meta with valid pagination, and a clone of
        // that pagination is stored on the singleton.
        if (resListModel.response.meta != null && mPagination.isValidPage(resListModel.response.meta.pagination)) {
            RxFillResListModel.getInstance().appendList(resListModel);
            RxFillResListModel.getInstance().response.meta.pagination = resListModel.response.meta.pagination.clone();
        } else {
            RxFillStatusSearchModel.getInstance().page -= 1;
        }
    }

}
