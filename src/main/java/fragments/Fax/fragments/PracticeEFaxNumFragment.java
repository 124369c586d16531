/*
 * Shows a paged list of practice eFax records with pull-to-refresh, scroll-to-load-more and an
 * applied-filter bar. Each request goes through EFaxService with a CallBack naming one of two
 * public methods. getPractEfaxListCallback replaces the shared PracticeFaxNumberModel list,
 * eFaxLoadMoreCallBack appends to it, and both then rebind the list through setEFaxAdapter. Paging
 * state is held in mPage, mPageLimit and mTotalRecords, while mIsRefresh and mIsLoadingMore keep a
 * second refresh or load-more from starting while one is pending. Filters live in the
 * PractEFaxNumSearchModel singleton, and this fragment consumes its isAdvanceSearch flag when its
 * view is created.
 */
package fragments.Fax.fragments;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.demievil.library.RefreshLayout;

import fragments.BaseFragment;
import fragments.Fax.adapters.PracticeEFaxNumListAdapter;
import fragments.Fax.models.PractEFaxNumSearchModel;
import fragments.Fax.models.PracticeFaxNumberModel;
import fragments.Fax.services.EFaxService;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.FilterUtil;
import util.utilities.PaginationUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class PracticeEFaxNumFragment extends BaseFragment {

    private ListView mFaxListView;
    private View mListFooterView;
    private PracticeEFaxNumListAdapter mAdapter;
    private String mNavigationDirection;
    /**
     * These strings are the names of the public callback methods below and are passed to CallBack
     * as such, so they must be kept in step with those method names.
     */
    private String mNormalCallback = "getPractEfaxListCallback";
    private String mLoadMoreCallback = "eFaxLoadMoreCallBack";
    /**
     * Page sent with the next request; it is reset to 1 for every fresh load, and load-more sends
     * its current value before advancing it.
     */
    private Integer mPage = 1;
    private EFaxService mEFaxService;
    private boolean mIsRefresh = false;
    /**
     * Page size and total count from the last response that carried meta; while mTotalRecords is 0
     * the load-more end check is skipped.
     */
    private int mPageLimit = 0;
    private int mTotalRecords = 0;
    private boolean mIsLoadingMore = false;

    private RefreshLayout mRefreshLayout;

    public PracticeEFaxNumFragment() {
    }

    public static PracticeEFaxNumFragment getInstance(String dir) {
        PracticeEFaxNumFragment fragment = new PracticeEFaxNumFragment();
        Bundle bundle = new Bundle();
        bundle.putString("directionKey", dir);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pract_efax_num_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.search_action_menu) {
            getSearchFilterFrag();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getSearchFilterFrag() {
        if (isValidAct()) {
            BaseActivity.replaceFragmentByTag(getAct(), PracticeEFaxNumSearchFragment.getInstance());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mNavigationDirection = getArgDirStr();
        }
        if (isValidAct()) {
            mEFaxService = new EFaxService(getAct());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmet_practice_efax_num, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initViews();
            // The filter screen sets isAdvanceSearch when Search is pressed, so here the list
            // restarts at page 1 and the filter string is rebuilt and redrawn, because initViews
            // drew the bar before the rebuild. The flag is then cleared so a later return without
            // a new search does not repeat this.
            if (PractEFaxNumSearchModel.getInstance().isAdvanceSearch) {
                mPage = 1;
                PractEFaxNumSearchModel.getInstance().setFilterStr();
                updateSearchFilters();
                PractEFaxNumSearchModel.getInstance().isAdvanceSearch = false;
            }
            // Only this first load asks for a progress indicator; refresh and load-more pass false
            // because their own spinners are showing.
            getPractEfaxList(mPage, mNormalCallback, true);
        }
    }

    private void initViews() {
        mListFooterView = LayoutInflater.from(getAct()).inflate(R.layout.load_more_footer, null, false);
        mListFooterView.setVisibility(View.GONE);
        mFaxListView = Util.getRefreshLayoutListView(mAQuery, mListFooterView, refreshListener, loadMoreListener);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        mRefreshLayout = Util.getRefreshLayout();
        Util.setRefreshScrollListener(mFaxListView, mRefreshLayout);
        updateSearchFilters();
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = () -> {
        // A pull while a refresh is still pending only stops the spinner instead of sending a
        // second request.
        if (mIsRefresh) {
            setRefreshing();
            return;
        }
        mIsRefresh = true;
        mPage = 1;
        getPractEfaxList(mPage, mNormalCallback, false);
    };

    private void setRefreshing() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    private RefreshLayout.OnLoadListener loadMoreListener = new RefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            if (mIsLoadingMore) {
                setLoading(false);
                return;
            }
            // Stops once the counted pages cover the total. With a limit of 20 and 45 records,
            // mPage 2 gives 40, which is not above 45, so loading goes on; mPage 3 gives 60 and it
            // stops.
            if (mTotalRecords != 0 && mPage * mPageLimit > mTotalRecords) {
                setLoading(false);
                return;
            }
            mIsLoadingMore = true;
            setLoading(true);
            mListFooterView.setVisibility(View.VISIBLE);
            // Post-increment: the request carries the current mPage and the field advances
            // afterward; appendFaxList steps it back when the response has no usable page.
            getPractEfaxList(mPage++, mLoadMoreCallback, false);
        }
    };

    private void setLoading(boolean isLoad) {
        if (mRefreshLayout != null) {
            mRefreshLayout.setLoading(isLoad);
        }
    }

    private void getPractEfaxList(int page, String callbackMethod, boolean isProgess) {
        mEFaxService.getPracticeEfaxNumList(String.valueOf(page), new CallBack(this, callbackMethod), isProgess);
    }

    /**
     * Replaces the shared list with the response. The meta, the adapter, the empty text and the
     * refresh flag are updated only inside the valid-code branch.
     */
    public void getPractEfaxListCallback(Object caller, Object jsonResponse) {
        PracticeFaxNumberModel.getInstance().setList((PracticeFaxNumberModel) jsonResponse);
        if (ServiceUtil.isValidCode(PracticeFaxNumberModel.getInstance().response.code)) {
            if (PracticeFaxNumberModel.getInstance().response.meta != null) {
                PaginationUtil.getInstance().setPaginationMeta(PracticeFaxNumberModel.getInstance().response.meta);
                mPageLimit = ((PracticeFaxNumberModel) jsonResponse).response.meta.limit;
                mTotalRecords = ((PracticeFaxNumberModel) jsonResponse).response.meta.count;
            }
            if (PracticeFaxNumberModel.getInstance().isValidFaxData()) {
                setEFaxAdapter(false);
                Util.setListViewEmptyViewText(mAQuery, "");
            } else {
                RecyclerViewUtil.hideListTopView(mAQuery);
                Util.setListViewEmptyViewText(mAQuery, "No faxes found.");
            }
            if (mIsRefresh) {
                setRefreshing();
                mIsRefresh = false;
            }
        }
    }

    /**
     * The spinner, footer and flag are reset on every response, so load-more is enabled again even
     * when appendFaxList drops the page.
     */
    public void eFaxLoadMoreCallBack(Object caller, Object jsonResponse) {
        appendFaxList(jsonResponse);
        setEFaxAdapter(true);
        setLoading(false);
        mListFooterView.setVisibility(View.GONE);
        mIsLoadingMore = false;
    }

    private void appendFaxList(Object jsonResponse) {
        PracticeFaxNumberModel apiResponse = (PracticeFaxNumberModel) jsonResponse;
        if (apiResponse != null && ServiceUtil.isValidCode(apiResponse.response.code) && apiResponse.response.meta != null) {
            // A missing page or a page of "0" means nothing is appended and mPage is rolled back.
            // A null response or an invalid code leaves both the list and mPage as they were.
            if (TextUtils.isValidValues(apiResponse.response.meta.page) && !apiResponse.response.meta.page.equals("0")) {
                PracticeFaxNumberModel.getInstance().appendSendFaxes((PracticeFaxNumberModel) jsonResponse);
                PracticeFaxNumberModel.getInstance().response.meta = apiResponse.response.meta.clone();
            } else {
                mPage--;
            }
        }
    }

    private void setEFaxAdapter(boolean isFromLoadMore) {
        if (isValidAct()) {
            if (PracticeFaxNumberModel.getInstance().isValidFaxData()) {
                RecyclerViewUtil.setListTopText(mAQuery, PracticeFaxNumberModel.getInstance().response.meta);
                // Load-more keeps the current adapter and only notifies it; every other case
                // detaches the list and builds a new adapter over the model's eFaxList.
                if (mAdapter != null && isFromLoadMore) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    mFaxListView.setAdapter(null);
                    mAdapter = new PracticeEFaxNumListAdapter(getAct(), PracticeFaxNumberModel.getInstance().response.data.eFaxList);
                    mFaxListView.setAdapter(mAdapter);
                }
                Util.setListViewEmptyViewText(mAQuery, "");
            } else {
                mFaxListView.setAdapter(null);
                Util.setListViewEmptyViewText(mAQuery, "No faxes found.");
                RecyclerViewUtil.hideListTopView(mAQuery);
            }
        }
    }

    private void updateSearchFilters() {
        // Tapping the applied-filter text clears every filter and reloads page 1; tapping the
        // filter area or its cancel icon opens the filter screen instead.
        FilterUtil.showAppliedFilters(mAQuery, PractEFaxNumSearchModel.getInstance().filterStr, (resultFl, ivCancelAppliedFilter, tvAppliedFilters) -> {
            if (tvAppliedFilters != null && ivCancelAppliedFilter != null && resultFl != null) {
                tvAppliedFilters.setOnClickListener(v -> {
                    resultFl.removeAllViews();
                    PractEFaxNumSearchModel.getInstance().onClearData();
                    FilterUtil.performClearResults(mAQuery, PractEFaxNumSearchModel.getInstance().filterStr.size(), "");
                    mPage = 1;
                    getPractEfaxList(mPage, mNormalCallback, true);
                });
                resultFl.setOnClickListener(v -> getSearchFilterFrag());
                ivCancelAppliedFilter.setOnClickListener(v -> {
                    getSearchFilterFrag();
                });
            }
        });
    }
}
