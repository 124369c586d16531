/*
 * Shows a paged, filterable list of overridden interaction alerts. Search state lives in the
 * OverriddenInteractionSearchModel singleton and results in the OverriddenInteractionListModel
 * singleton, so both outlive the fragment's view. loadInteractionList resets to page 1 and
 * requests a URL built from the search URL plus a filter segment. interactionListCallBack stores
 * the result and shows the adapter or an empty message. Scrolling to the end advances the page,
 * and loadMoreCallBack appends the new rows or rolls the page back. The flags mLoadingData and
 * isLoadingMore keep only one first-page request and one load-more request in flight.
 */
package fragments.INTERACTIONS;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.INTERACTIONS.model.InteractionSettingModel;
import fragments.INTERACTIONS.model.OverriddenInteractionListModel;
import fragments.INTERACTIONS.model.OverriddenInteractionSearchModel;
import fragments.INTERACTIONS.services.OverriddenInteractionService;

import interfaces.SearchFilterListener;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.FilterUtil;
import util.utilities.PaginationUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class OverriddenInteractionListFragment extends BaseFragment {

    /**
     * Bundle key for the optional parameter string, which is used both as an interaction type key
     * and as a raw URL segment.
     */
    private static final String STRING_PARAM_KEY = "STRING_PARAM_KEY";
    private String mDirection, mParamStr;
    private IRecyclerView mInterRv;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private OverriddenInteractionListAdapter mAdapter;
    private OverriddenInteractionService mInterrService;
    /**
     * isLoadingMore has the inverted sense: true means a load-more may start. mLoadingData is true
     * while a first-page request is pending.
     */
    private boolean isLoadingMore = true, mLoadingData = false;

    /**
     * Packs direction and the parameter string into arguments so they survive fragment recreation.
     */
    public static OverriddenInteractionListFragment getInstance(String direction, String paramStr) {
        OverriddenInteractionListFragment fragment = new OverriddenInteractionListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", direction);
        bundle.putString(STRING_PARAM_KEY, paramStr);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mInterrService = new OverriddenInteractionService(getActivity());
        setHasOptionsMenu(true);

        // Arguments are read only when isValidArgs passes.
        if (isValidArgs()) {
            mDirection = getArgStr("direction_key");
            mParamStr = getArgStr(STRING_PARAM_KEY);

            // A non-empty parameter string preselects the matching interaction type in the shared
            // search model.
            if (TextUtils.isTextValid(mParamStr)) {
                OverriddenInteractionSearchModel.getInstance().interactionType = InteractionSettingModel.getInstance().getInteractionTypeByKey(mParamStr);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.irecycler_swipe_default, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Overridden Interaction Alerts", null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mInterRv = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);
        Util.setListViewEmptyViewText(mAQuery, "");
        boolean loadData = true;

        // Results left in the list singleton by an earlier load are shown at once, and the reload
        // below then runs without a progress indicator.
        if (OverriddenInteractionListModel.getInstance().isValidData()) {
            loadData = false;
            setInteractionAdapter(false);
        }

        // Only the direction "overridden_interaction_alerts_drug_drug" (ignoring case) selects the
        // drug-drug label. Any other value selects drug-allergy.
        OverriddenInteractionSearchModel.getInstance().direction = mDirection.equalsIgnoreCase("overridden_interaction_alerts_drug_drug") ? "Drug Drug Interaction" : "Drug Allergy Interaction";
        // A fresh page-1 request is made every time the view is created.
        loadInteractionList(loadData);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Pull-to-refresh reloads page 1 without the progress indicator.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadInteractionList(false));
        RefreshLayoutUtil.setRefreshScrollListener(mInterRv, mSwipeRefreshLayout);

        ((AQuery) mAQuery.id(R.id.addFloatingBtn)).gone();

        // Clearing all filters resets the search model and reloads with progress. The filter chips
        // are rebuilt 450 ms later from the reset filter list. Tapping the chips or the filter
        // title opens the search screen.
        FilterUtil.showAppliedFilters(mAQuery, OverriddenInteractionSearchModel.getInstance().appliedFilters, new SearchFilterListener() {
            @Override
            public void onAppliedFiltersEvent(FlowLayout filterFlowLayout, TextView filterTitleTv, TextView allFilterTv) {
                if (filterTitleTv != null && allFilterTv != null && filterFlowLayout != null) {
                    allFilterTv.setOnClickListener(view1 -> {
                        OverriddenInteractionSearchModel.getInstance().resetDefaults();
                        loadInteractionList(true);
                        mUiHandler.postDelayed(() -> {
                            filterFlowLayout.removeAllViews();
                            FilterUtil.performClearResults(mAQuery, OverriddenInteractionSearchModel.getInstance().appliedFilters.size(), "");
                            FilterUtil.setFlowLayout(filterFlowLayout, OverriddenInteractionSearchModel.getInstance().appliedFilters);
                        }, 450);
                    });
                    filterFlowLayout.setOnClickListener(view1 -> getSearchFilterFrag());
                    filterTitleTv.setOnClickListener(view1 -> getSearchFilterFrag());
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so only the pending_note_menu items appear.
        menu.clear();
        inflater.inflate(R.menu.pending_note_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_note_search) {
            getSearchFilterFrag();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
        // Clears the search singleton on back so the next visit starts without old filters.
        OverriddenInteractionSearchModel.getInstance().onClearData();
    }

    private void getSearchFilterFrag() {
        // When the search screen applies its filters, it calls back into a page-1 reload with
        // progress.
        BaseActivity.replaceFragmentByTag(getActivity(), OverriddenInteractionSearchFragment.getInstance(() -> loadInteractionList(true)));
    }

    private void loadInteractionList(boolean progress) {
        // While a first-page request is pending, a new call only stops the refresh spinner.
        if (!mLoadingData) {
            mLoadingData = true;
            // The page must be reset before the slug is built, because getInteractionSearchUrl
            // reads it.
            OverriddenInteractionSearchModel.getInstance().page = 1;
            String slug = getInteractionSearchUrl() + getFilterUrl();
            OverriddenInteractionSearchModel.getInstance().setFilterStr();
            mInterrService.getOverriddenInteractionList(slug, new CallBack(this, "interactionListCallBack"), progress);
        } else {
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        }
    }

    /**
     * Has three cases, with F and T as the from and to dates. Advanced search with key "All" gives
     * paramStr + "&override_drug=1&override_allergy=1&override_from=F&override_to=T", with no '&'
     * before paramStr. Advanced search with another type gives
     * "&overridden_interaction_alerts=<type val>&override_from=F&override_to=T". Otherwise it
     * gives "&<paramStr>&override_from=F&override_to=T".
     */
    private String getFilterUrl() {
        String format, overrideType = TextUtils.getValidText(mParamStr);
        if (OverriddenInteractionSearchModel.getInstance().isAdvanceSearch && OverriddenInteractionSearchModel.getInstance().interactionType != null) {
            if (TextUtils.areTwoStrEqIgnore(OverriddenInteractionSearchModel.getInstance().interactionType.key, "All")) {
                return String.format(overrideType + "&override_drug=%s&override_allergy=%s&override_from=%s&override_to=%s",
                        "1", "1",
                        OverriddenInteractionSearchModel.getInstance().getDateFrom(true),
                        OverriddenInteractionSearchModel.getInstance().getDateTo(true));
            }
            overrideType = OverriddenInteractionSearchModel.getInstance().interactionType.val;
            format = "&overridden_interaction_alerts=%s&override_from=%s&override_to=%s";
        } else {
            format = "&%s&override_from=%s&override_to=%s";
        }
        return String.format(format,
                overrideType,
                OverriddenInteractionSearchModel.getInstance().getDateFrom(true),
                OverriddenInteractionSearchModel.getInstance().getDateTo(true));
    }

    private String getInteractionSearchUrl() {
        // Token-filled search URL plus the page number from the search model.
        return String.format(Urls.getPatientSearchUrl(), AppData.getUserToken()) + "&page=" + OverriddenInteractionSearchModel.getInstance().getPage();
    }

    public void interactionListCallBack(Object caller, Object object) {
        // The response code is compared as the string "0". Pagination metadata is stored only on
        // success.
        OverriddenInteractionListModel.getInstance().setList((OverriddenInteractionListModel) object);
        String code = OverriddenInteractionListModel.getInstance().response.code + "";
        if (code.equalsIgnoreCase("0"))
            PaginationUtil.getInstance().setPaginationMeta(OverriddenInteractionListModel.getInstance().response.meta);

        // setInteractionAdapter(false) always builds a new adapter, so each first-page load
        // rebinds the list.
        if (code.equalsIgnoreCase("0") && OverriddenInteractionListModel.getInstance().isValidData())
            setInteractionAdapter(false);
        else
            setEmptyMessage();

        // The spinner and mLoadingData are reset on every response, so later loads are not
        // blocked.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        mLoadingData = false;
    }

    private void setEmptyMessage() {
        RecyclerViewUtil.setEmptyMessage(mAQuery, mInterRv, "No data found.");
    }

    /**
     * With notify true and an existing adapter, it only refreshes the rows. Otherwise it creates
     * an adapter over the singleton's response.data list and sets up load-more paging.
     */
    private void setInteractionAdapter(boolean notify) {
        if (!OverriddenInteractionListModel.getInstance().isValidData()) {
            setEmptyMessage();
            return;
        }
        RecyclerViewUtil.setListTopText(mAQuery, OverriddenInteractionListModel.getInstance().response.meta);
        if (mAdapter != null && notify) {
            mAdapter.notifyDataSetChanged();
        } else {
            // For the first time adapter will be set in recyclerView
            mAdapter = new OverriddenInteractionListAdapter(getActivity(), OverriddenInteractionListModel.getInstance().response.data, mViewScaler, mDirection);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mInterRv);
            RecyclerViewUtil.setRecyclerSettingWithLoadMore(getActivity(), mInterRv, new LoadMoreListener(mInterRv) {
                @Override
                public void onLoadMore() {
                    // isLoadingMore is false while a page request is pending.
                    if (!isLoadingMore) { // We will not go for another request if already in progress
                        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                        return;
                    }
                    // Stops when PaginationUtil reports no page after the current one.
                    if (PaginationUtil.getInstance().isNotValidNextPage(OverriddenInteractionSearchModel.getInstance().page)) {
                        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                        return;
                    }
                    // The flag is cleared before the request so further scroll events are ignored
                    // until loadMoreCallBack sets it again.
                    isLoadingMore = false;
                    RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);
                    startLoading();
                    // The page is incremented before the slug is built because
                    // getInteractionSearchUrl reads it.
                    OverriddenInteractionSearchModel.getInstance().page = OverriddenInteractionSearchModel.getInstance().page + 1;
                    if (mInterrService != null) {
                        String slug = getInteractionSearchUrl() + getFilterUrl();
                        mInterrService.getOverriddenInteractionList(slug, new CallBack(OverriddenInteractionListFragment.this, "loadMoreCallBack"), false);
                    }
                }
            });
            mInterRv.setIAdapter(mAdapter);
            mInterRv.setVisibility(View.VISIBLE);
            Util.setListViewEmptyViewText(mAQuery, "");
        }
    }

    /**
     * Appends first, then refreshes the existing adapter, then re-enables load-more and stops both
     * spinners.
     */
    public void loadMoreCallBack(Object caller, Object object) {
        appendList(object);
        setInteractionAdapter(true);
        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void appendList(Object object) {
        OverriddenInteractionListModel listObj = (OverriddenInteractionListModel) object;
        // A valid page is appended, and a clone of its metadata replaces the stored metadata.
        // Otherwise the page is rolled back, so after a failed page 3 the counter returns to 2 and
        // the next scroll requests 3 again.
        if (PaginationUtil.getInstance().isValidPage(listObj.response.meta)) {
            OverriddenInteractionListModel.getInstance().appendList(listObj);
            OverriddenInteractionListModel.getInstance().response.meta = listObj.response.meta.clone();
        } else {
            OverriddenInteractionSearchModel.getInstance().page--;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
