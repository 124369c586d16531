/*
 * Shows the eRx favourite medications in a paged, pull-to-refresh recycler view backed by the
 * ErxFavouriteListModel singleton. A full load goes through ERXService to
 * getFavouriteListCallBack, which replaces the singleton's data and rebuilds the adapter.
 * Scrolling to the end loads again into loadMoreCallBack, which appends a page only if the
 * pagination check accepts it and then just notifies the adapter. Tapping an item writes its drug
 * details to preferences and opens the medication flow, and long-pressing offers a delete that
 * reloads the list. Filters applied in ERXSearchModel are shown above the list and open
 * ErxSearchFragment, whose completion reloads the list.
 */
package fragments.eRx;

import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.eRx.adapters.ERXListAdapter;
import fragments.eRx.models.DispenseUnitModel;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.ERXSearchModel;
import fragments.eRx.models.ERXSection;
import fragments.eRx.models.ErxFavouriteListModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.FilterUtil;
import util.utilities.PaginationUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class ErxFavouriteListFragment extends BaseFragment {

    private ERXService erxService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PaginationUtil mPagination;
    private IRecyclerView mRecyclerView;
    /**
     * True when a load-more request may start; onLoadMore clears it while a request is in flight
     * and loadMoreCallBack sets it again, so repeated scroll triggers start one request at a time.
     */
    private boolean isLoadingMore = true;
    /**
     * Guards getFavouriteList so a second full-list request is dropped until
     * getFavouriteListCallBack resets this flag.
     */
    private boolean mLoadingData = false;
    private ERXListAdapter mAdapter;
    /**
     * Each is set when its request starts and set back to null in its handler.
     */
    private CallBack mListCallBack, mLoadCallBack;
    private String mDirection = NONE;
    /**
     * Starts as the same list object held by ERXSearchModel and is repointed after the filters are
     * cleared, so getFiltersCount reads the model's current filter strings.
     */
    private ArrayList<String> mAppliedFilters = ERXSearchModel.getInstance().filterStr;

    /**
     * The direction travels in the arguments under "key" and is read back in onCreate. It decides
     * whether the request is patient-scoped (see getPid) and whether filters are shown.
     */
    public static ErxFavouriteListFragment newInstance(String direction) {
        ErxFavouriteListFragment fragment = new ErxFavouriteListFragment();
        Bundle bndl = new Bundle();
        bndl.putString("key", direction);
        fragment.setArguments(bndl);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        erxService = new ERXService(getAct());
        mPagination = new PaginationUtil();
        if (isValidArgs()) {
            mDirection = getArgStr("key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_erx_fvrt_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mRecyclerView = RecyclerViewUtil.getIRecyclerWithFloatBtn(mAQuery, R.id.erx_fvrt_rv, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
        Util.setListViewEmptyViewText(mAQuery, NONE);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getFavouriteList(false));
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
        // Favourites already held by the singleton are shown at once; the load below then replaces
        // them.
        if (ErxFavouriteListModel.getInstance().isValidData()) {
            setAdapter(false);
        }
        // A progress dialog is requested only when the patient pager fragment is not in the back
        // stack.
        getFavouriteList(!Util.isFragInStack(getAct(), Constants.TAG.FRAGMENT_PATIENT_PAGER));
        if (!ERXUtils.isFromPatPager(mDirection)) {
            updateSearchFilters();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void getFavouriteList(boolean progress) {
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        if (!mLoadingData) {
            mLoadingData = true;
            loadFavMeds(mListCallBack = new CallBack(this, "getFavouriteListCallBack"), progress);

        }
    }

    private void loadFavMeds(CallBack cb, boolean progress) {
        // The patient id is empty unless the screen was opened from the patient pager.
        erxService.getFavouriteMedList(getPid(), cb, NONE, progress);

    }

    /**
     * Replaces the singleton's list with the response, then checks its code as a string. A valid
     * code stores the pagination meta and either rebuilds the adapter or detaches it and shows the
     * empty text. Any other code shows the server message and the empty text. Both paths end by
     * stopping the spinner and clearing mLoadingData, which is what lets the next getFavouriteList
     * run.
     */
    public void getFavouriteListCallBack(Object object, Object model) {
        ErxFavouriteListModel.getInstance().setList((ErxFavouriteListModel) model);
        if (ServiceUtil.isValidCode(ErxFavouriteListModel.getInstance().response.code + NONE)) {
            if (ErxFavouriteListModel.getInstance().response.meta != null) {
                mPagination.setPaginationMeta(ErxFavouriteListModel.getInstance().response.meta.pagination);
            }
            if (ErxFavouriteListModel.getInstance().isValidData()) {
                setAdapter(false);
            } else {
                if (isValidRv()) {
                    mRecyclerView.setAdapter(null);
                }
                Util.setEmptyTvWithParent(mAQuery, R.id.erx_fvrt_rv, "No Favourite Medications found.");
            }
        } else {
            showToast(TextUtils.getValidText(ErxFavouriteListModel.getInstance().response.message));
            Util.setEmptyTvWithParent(mAQuery, R.id.erx_fvrt_rv, "No Favourite Medications found.");
        }
        mSwipeRefreshLayout.setRefreshing(false);
        mLoadingData = false;
        mListCallBack = null;
    }

    /**
     * With an existing adapter and isFromLoadMore true, it only notifies. Otherwise it discards
     * the adapter and builds a new one with a single "Favourites" section made from cloned
     * medications, plus click, long-click and load-more handlers.
     */
    private void setAdapter(boolean isFromLoadMore) {
        if (isNotValidAct()) {
            return;
        }
        if (mAdapter != null && isFromLoadMore) {
            mAdapter.notifyDataSetChanged();
        } else {
            if (isValidRv()) {
                mRecyclerView.setAdapter(null);
                ERXSection section = ERXUtils.getSectionData("Favourites", ERXUtils.getClonedMed(ErxFavouriteListModel.getInstance().getDataList()), 0, false);
                ArrayList erxSections = new ArrayList<>();
                erxSections.add(section);

                mAdapter = new ERXListAdapter("favouriteDir", getAct(), erxSections);
                mAdapter.setOnItemClickListener(item -> {
                    ERXMedication medication = (ERXMedication) item;
                    if (medication != null) {
                        DispenseUnitModel.getInstance().onClearData();
                        // The tapped medication's fields are stored in preferences before
                        // invokeErxMed starts the medication screen with the direction and the
                        // drug and strength.
                        DocToMeApplication.prefs.setSearchedERX(medication.drug);
                        DocToMeApplication.prefs.setSearchDrugCode(medication.rxnormDrugcode);
                        DocToMeApplication.prefs.setSearchedERXStrength(medication.strength);
                        DocToMeApplication.prefs.setSearchedERXDesc(medication.drugDesc);
                        DocToMeApplication.prefs.setSearchedERXBrand(medication.brandName);
                        DocToMeApplication.prefs.setSearchedERXForm(medication.form);
                        DocToMeApplication.prefs.setSearchedERXGenericName(medication.genericName);
                        MedUtil.invokeErxMed(null, getAct(), mDirection, 0, NONE, medication, NONE, NONE, NONE, NONE, NONE, medication.drug, medication.strength, NONE, NONE, NONE, false, null, false, false);
                    }
                });
                mAdapter.setOnLongClickListener((item, view) -> {
                    ERXMedication medication = (ERXMedication) item;
                    ArrayList<String> select = new ArrayList<>();
                    select.add("Delete");
                    // The dialog has one option, so selectedIndex can only map to "Delete".
                    DialogUtil.showOptionDialog(getAct(), NONE, ListUtil.getArrayFromList(select), selectedIndex -> {
                        String action = select.get(selectedIndex);
                        if (action.equalsIgnoreCase("Delete")) {
                            JSONObject obj = new JSONObject();
                            try {
                                // The delete request carries only the medication id; a
                                // JSONException is only logged and the request is still sent.
                                obj.put("id", medication.id);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // After the delete completes, the whole list is reloaded with a
                            // progress dialog.
                            ERXUtils.getInstance().deleteFavMed(getAct(), obj, () -> getFavouriteList(true));

                        }
                    });
                });
                RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mRecyclerView, new LoadMoreListener(mRecyclerView) {
                    @Override
                    public void onLoadMore() {
                        // A trigger that arrives while a load-more is in flight only finishes the
                        // refresh indicator and returns.
                        if (!isLoadingMore) {
                            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                            return;
                        }
                        isLoadingMore = false;
                        RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);
                        startLoading();
                        mLoadCallBack = new CallBack(ErxFavouriteListFragment.this, "loadMoreCallBack");
                        loadFavMeds(mLoadCallBack, false);
                    }
                });
                mRecyclerView.setIAdapter(mAdapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            Util.setListViewEmptyViewText(mAQuery, NONE);
        }
    }

    private boolean isValidRv() {
        return mRecyclerView != null;
    }

    @Override
    public void onDestroyView() {
        // Swipe and recycler resources are released before super tears the view down.
        RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        RecyclerViewUtil.clearRv(mRecyclerView);
        super.onDestroyView();
    }

    /**
     * Appends the new page, notifies the existing adapter, then allows the next load-more and
     * stops the footer and the refresh indicator.
     */
    public void loadMoreCallBack(Object object, Object model) {
        appendList(model);
        setAdapter(true);
        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        mLoadCallBack = null;
    }

    private void appendList(Object model) {
        ErxFavouriteListModel erxSpecialityListModel = (ErxFavouriteListModel) model;
        // The page is appended only when it has meta and mPagination accepts its pagination.
        // Otherwise the singleton stays unchanged, and setAdapter(true) just re-notifies.
        if (erxSpecialityListModel.response.meta != null && mPagination.isValidPage(erxSpecialityListModel.response.meta.pagination)) {
            ErxFavouriteListModel.getInstance().appendList(erxSpecialityListModel);
            // The stored pagination becomes a clone of the new page's pagination, so the next
            // isValidPage check compares against it.
            ErxFavouriteListModel.getInstance().response.meta.pagination = erxSpecialityListModel.response.meta.pagination.clone();
        }
    }

    private String getPid() {
        // The patient id is used only for the patient-pager direction; every other direction sends
        // an empty string.
        return ERXUtils.isFromPatPager(mDirection) ? getPatPid() : NONE;
    }

    private void getSearchFilterFrag() {

        // On search done, the listener redraws the filter chips, rebuilds the filter strings and
        // reloads the list with progress.
        pushScreen(ErxSearchFragment.getInstance(mDirection, () -> {
            updateSearchFilters();
            ERXSearchModel.getInstance().setFilterStr();
            getFavouriteList(true);
        }));
    }

    private int getFiltersCount() {
        return mAppliedFilters.size();
    }

    private void updateSearchFilters() {
        // FilterUtil draws the applied filters and hands back their views; listeners are attached
        // only when all three views exist.
        FilterUtil.showAppliedFilters(mAQuery, ERXSearchModel.getInstance().filterStr, (filterLayout, filterView, clearView) -> {
            if (clearView == null || filterView == null || filterLayout == null) {
                return;
            }
            // Clearing empties the model, repoints mAppliedFilters to the new list and reloads.
            // After 300 ms it redraws the chip layout from the now-empty filter strings.
            clearView.setOnClickListener(view -> {
                filterLayout.removeAllViews();
                ERXSearchModel.getInstance().onClearData();
                mAppliedFilters = ERXSearchModel.getInstance().filterStr;
                getFavouriteList(true);

                mUiHandler.postDelayed(() -> {
                    filterLayout.removeAllViews();
                    FilterUtil.performClearResults(mAQuery, ERXSearchModel.getInstance().filterStr.size(), "");
                    FilterUtil.setFlowLayout(filterLayout, ERXSearchModel.getInstance().filterStr);
                }, 300);
            });
            // Tapping the filter layout or the filter view opens the search screen.
            filterLayout.setOnClickListener(v -> {
                getSearchFilterFrag();

            });
            filterView.setOnClickListener(v -> {
                getSearchFilterFrag();
            });
        });

    }
}
