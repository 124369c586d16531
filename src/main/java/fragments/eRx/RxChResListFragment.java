/*
 * Shows a paged, pull-to-refresh list of RxChange responses, either for the patient in the patient
 * pager or across patients with search filters. The first page is fetched through ERXService into
 * the shared RxChResModel singleton, and getRxChangeResponseListCallBack rebuilds the adapter or
 * shows an empty message. Later pages come from a load-more listener, and loadMoreCallBack appends
 * them to the singleton and refreshes the existing adapter. The current page number lives in the
 * RxChReqSearchModel singleton, while mLoadingData and isLoadingMore stop overlapping first-page
 * and load-more requests.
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
import fragments.Case.listeners.CaseSearchDoneListener;
import fragments.eRx.adapters.RxChResListAdapter;
import fragments.eRx.models.ERXSearchModel;
import fragments.eRx.models.RxChReqSearchModel;
import fragments.eRx.models.RxChResModel;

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
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

/**
 * This is used to populate the list.
 *This screen show the list Rx Change Response List as per Patient.
 *

 */
public class RxChResListFragment extends BaseFragment
{
    /**
     * Holds the pagination meta of the last valid first-page response; the load-more listener asks
     * it whether a page after the current one exists.
     */
    private PaginationUtil mPagination;
    private SwipeRefreshLayout    mSwipeRefreshLayout;
    private IRecyclerView mRecyclerView;
    private RxChResListAdapter mAdapter;
    /**
     * True when a load-more may start; set false while one is in flight and restored in
     * loadMoreCallBack.
     */
    private boolean isLoadingMore = true;
    /**
     * Set before a first-page request and cleared in its callback, so refreshes that arrive
     * meanwhile are ignored.
     */
    private boolean mLoadingData = false;
    private AQuery mAQuery;
    /**
     * Filled from the "key" argument; ERXUtils.isFromPatPager on it decides the patient-pager
     * mode, which hides the menu, title and filter chips and sends the patient pid.
     */
    private String mDirection = NONE;
    private ERXService erxService;
    /**
     * Starts as the same list object as ERXSearchModel's filterStr and is re-read from the model
     * when filters are cleared.
     */
    private ArrayList<String> mAppliedFilters = ERXSearchModel.getInstance().filterStr;


    /**
     * Stores the key under "key", which onCreate reads back into mDirection.
     */
    public static RxChResListFragment newInstance(String key)
    {
        RxChResListFragment mFrag = new RxChResListFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("key", key);
        mFrag.setArguments(mBundle);
        return mFrag;
    }

    /**
     * Called when the fragment is starting.
     *
     * @param savedInstanceState
     */
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        erxService = new ERXService(getAct());
        mPagination = new PaginationUtil();
        // Without valid arguments mDirection keeps its NONE default.
        if (isValidArgs())
        {
            mDirection = getArgStr("key");
        }
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_rx_change_response_list, container, false);
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} has returned, but before any saved state has been restored in to the view.
     *
     * @param savedInstanceState
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mRecyclerView = RecyclerViewUtil.getIRecyclerWithFloatBtn(mAQuery, R.id.rx_change_resp_rv, FloatBtnEnum.HIDE_BTN);

        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);

        // Clears the empty-view text until a response arrives.
        Util.setListViewEmptyViewText(mAQuery, NONE);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Pull to refresh reloads page one, passing false for isForStartLoading.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () ->
        {
            getRxChResListAPI(false);
        });
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);

        // If the singleton still holds data from an earlier load, it is shown at once, before the
        // network reply.
        if (RxChResModel.getInstance().isValidData())
        {
            setAdapter(false);
        }
        // isForStartLoading is true only when the patient pager fragment is not in the back stack.
        getRxChResListAPI(!Util.isFragInStack(getAct(), Constants.TAG.FRAGMENT_PATIENT_PAGER));

        if (!ERXUtils.isFromPatPager(mDirection)) updateSearchFilters();
    }

    @Override public void onStart()
    {
        super.onStart();
        if (!ERXUtils.isFromPatPager(mDirection))
            setActionBarTitle("RxChange Response", null, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Patient-pager mode gets no search menu.
        if (ERXUtils.isFromPatPager(mDirection))
            return;
        inflater.inflate(R.menu.erx_menu, menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.search_action_menu)
        {
            getSearchFilterFrag();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stops the refresh spinner, then resets the shared page to 1 and requests it; the page is
     * sent as a string, e.g. NONE + 1.
     */
    private void getRxChResListAPI(boolean isForStartLoading)
    {
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        if (!mLoadingData)
        {
            mLoadingData = true;
            RxChReqSearchModel.getInstance().page = 1;
            erxService.getRxChangeResList(NONE, getPid(), new CallBack(this, "getRxChangeResponseListCallBack"), NONE + RxChReqSearchModel
                                      .getInstance().page, isForStartLoading);
        }
    }

    /**
     * manage after RxChange response list response
     * @param mO
     * @param mT
     */
    public void getRxChangeResponseListCallBack(Object mO, Object mT)
    {
        // Replaces the singleton's contents with the reply before any check; the response code is
        // concatenated to a string for ServiceUtil validation.
        RxChResModel.getInstance().setList((RxChResModel) mT);
        if (ServiceUtil.isValidCode(RxChResModel.getInstance().response.code + NONE))
        {
            if (RxChResModel.getInstance().response.meta != null)
            {
                // Pagination is kept only when meta is present, for later next-page checks.
                mPagination.setPaginationMeta(RxChResModel.getInstance().response.meta.pagination);
            }
            if (RxChResModel.getInstance().isValidData())
            {
                setAdapter(false);
            }
            else
            {
                // No data: the old adapter is detached so stale rows are not shown under the empty
                // message.
                if (isValidRv())
                {
                    mRecyclerView.setAdapter(null);
                }
                Util.setEmptyTvWithParent(mAQuery, R.id.rx_change_resp_rv, "No RxChange Response found.");
            }

        }
        else
        {
            // Invalid code: the server message is toasted and the empty message shown.
            showToast(TextUtils.getValidText(RxChResModel.getInstance().response.message));
            Util.setEmptyTvWithParent(mAQuery, R.id.rx_change_resp_rv, "No RxChange Response found.");
        }
        // Hides the spinner and releases the first-page guard so the next refresh can run.
        mSwipeRefreshLayout.setRefreshing(false);
        mLoadingData = false;
    }

    private boolean isValidRv()
    {
        return mRecyclerView != null;
    }

    /**
     * The load-more path only notifies the existing adapter, since appendList has already grown
     * the singleton's data; any other call builds a new adapter over response.data.
     */
    private void setAdapter(boolean isFromLoadMore)
    {
        if (isNotValidAct())
            return;
        if (mAdapter != null && isFromLoadMore)
        {
            mAdapter.notifyDataSetChanged();
        }
        else
        {
            if (isValidRv())
            {
                // Detaches the old adapter before a fresh one is created.
                mRecyclerView.setAdapter(null);
                mAdapter = new RxChResListAdapter(getAct(), RxChResModel.getInstance().response.data);
                if (!TextUtils.isTextValid(mDirection))
                {
                    // The load-more listener is attached only when TextUtils.isTextValid rejects
                    // mDirection.
                    RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mRecyclerView, new LoadMoreListener(mRecyclerView)
                    {
                        @Override public void onLoadMore()
                        {
                            // A load-more is already running, so this scroll event only stops the
                            // spinner.
                            if (!isLoadingMore)
                            {
                                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                                return;
                            }

                            // Stops when the stored pagination says no page follows the current
                            // one.
                            if (mPagination.isNotValidNextPage(RxChReqSearchModel.getInstance().page))
                            {
                                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                                return;
                            }
                            // Locks load-more, shows the spinner, then increments the page before
                            // the request, so page 1 asks for "2".
                            isLoadingMore = false;
                            RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);
                            startLoading();
                            RxChReqSearchModel.getInstance().page++;
                            erxService.getRxChangeResList("", getPid(), new CallBack(RxChResListFragment.this, "loadMoreCallBack"), NONE + RxChReqSearchModel
                                                      .getInstance().page, false);
                        }
                    });
                }
                mRecyclerView.setIAdapter(mAdapter);
                // Recycler settings are applied again after the adapter is set.
                RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            // Clears the empty text once data is bound.
            Util.setListViewEmptyViewText(mAQuery, "");
        }

    }

    /**
     * Appends the page, refreshes rows, unlocks load-more and hides both loading indicators.
     */
    public void loadMoreCallBack(Object mO, Object mT)
    {
        appendList(mT);
        setAdapter(true);
        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void appendList(Object mT)
    {
        RxChResModel mModel = (RxChResModel) mT;
        // Appends only when meta is present and the page is valid, then copies a clone of the new
        // pagination into the singleton so later next-page checks use it.
        if (mModel.response.meta != null && mPagination.isValidPage(mModel.response.meta.pagination))
        {
            RxChResModel.getInstance().appendList(mModel);
            RxChResModel.getInstance().response.meta.pagination = mModel.response.meta.pagination.clone();
        }
        else
        {
            // Rolls the page back so a failed request is retried with the same number, e.g. 3 back
            // to 2.
            RxChReqSearchModel.getInstance().page--;
        }
    }

    /**
     * remove data when fragment destroyed
     */
    @Override public void onDestroyView()
    {
        // Exceptions from releasing views are swallowed so super.onDestroyView still runs.
        try
        {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mRecyclerView = RecyclerViewUtil.clearRv(mRecyclerView);
            mAQuery = null;
            mAdapter = null;
        }
        catch (Exception e)
        {
            // cleanup failures are ignored
        }
        super.onDestroyView();
    }

    /**
     * The patient pid is sent only in patient-pager mode; otherwise NONE is sent.
     */
    private String getPid()
    {
        return ERXUtils.isFromPatPager(mDirection) ? getPatPid() : NONE;
    }

    private void getSearchFilterFrag()
    {
        // When the search screen reports done, chips are redrawn, the model's filter strings are
        // rebuilt and page one is reloaded with isForStartLoading true.
        pushScreen(ErxSearchFragment.getInstance(mDirection, new CaseSearchDoneListener()
        {
            @Override public void onSearchDoneEvent()
            {
                updateSearchFilters();
                ERXSearchModel.getInstance().setFilterStr();
                getRxChResListAPI(true);
            }
        }));
    }

    private int getFiltersCount()
    {
        return mAppliedFilters.size();
    }

    private void updateSearchFilters()
    {
        // FilterUtil hands back the flow layout, filter-data view and count view; nothing is wired
        // if any of them is null.
        FilterUtil.showAppliedFilters(mAQuery, ERXSearchModel.getInstance().filterStr, (mFlowLayout, mGetFilterData, mProvInfoCount) ->
        {
            if (mProvInfoCount == null || mGetFilterData == null || mFlowLayout == null)
                return;
            mProvInfoCount.setOnClickListener(view ->
                                              {
                                                  // Clear action: removes chips, clears the search
                                                  // model, re-reads its filterStr into mAppliedFilters
                                                  // and reloads page one.
                                                  mFlowLayout.removeAllViews();
                                                  ERXSearchModel.getInstance().onClearData();
                                                  mAppliedFilters = ERXSearchModel.getInstance().filterStr;
                                                  getRxChResListAPI(true);
                                                  // After 300 ms on mUiHandler, the chips and
                                                  // cleared-results state are redrawn from the model's
                                                  // now-cleared list.
                                                  mUiHandler.postDelayed(() ->
                                                                         {
                                                                             mFlowLayout.removeAllViews();
                                                                             FilterUtil.performClearResults(mAQuery, ERXSearchModel.getInstance().filterStr
                                                                                         .size(), "");
                                                                             FilterUtil.setFlowLayout(mFlowLayout, ERXSearchModel.getInstance().filterStr);
                                                                         }, 300);
                                              });
            // Tapping the chip area or the filter-data view reopens the search screen.
            mFlowLayout.setOnClickListener(view -> getSearchFilterFrag());
            mGetFilterData.setOnClickListener(view -> getSearchFilterFrag());
        });
    }
}
