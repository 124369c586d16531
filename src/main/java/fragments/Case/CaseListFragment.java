/*
 * Shows the selected patient's cases in a paged, pull-to-refresh list with removable filter chips,
 * keeping list and search state in shared singleton models. After the view is built,
 * loadCaseSettings fetches case settings, and its callback starts the first list request. Each
 * list response goes either to caseListCallBack, which replaces the rows, or to
 * loadMoreListCallback, which appends them; the choice depends on the method name handed to
 * CallBack. CaseListSearchModel.page and the isRefreshing and isLoadingMore flags stop overlapping
 * requests. An "ADD_CASE_LIST_ACTION" local broadcast, registered in onStart and unregistered in
 * onDestroyView, resets the search and reloads the list.
 */
package fragments.Case;

import activities.BaseActivity;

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
import fragments.CCM.CCMUtil;
import fragments.Case.adapter.CaseListAdapter;
import fragments.Case.model.CaseDataModel;
import fragments.Case.model.CaseDirectionModel;
import fragments.Case.model.CaseListModel;
import fragments.Case.model.CaseListSearchModel;
import fragments.Case.model.CaseSettingsModel;
import fragments.Case.services.CaseService;
import fragments.PatientsList.PatientListUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.PatientEncounterListFragment;
import fragments.encounter.models.EncounterSettingsModel;
import fragments.encounter.models.EncountersListModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.AppParam;
import util.utilities.DialogUtil;
import util.utilities.FilterUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.PaginationUtil;
import util.utilities.PatientUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class CaseListFragment extends BaseFragment {

    //region Constants
    private static final boolean NORMAL_CALLBACK = true;
    //endregion

    //region Variables
    private final String EDIT_CASE = "Edit case";
    private final String EDIT_CASE_CONFIRMATION_MSG = "Are you sure you want to edit this case?";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private IRecyclerView mPatientsCasesView;
    private View listFooterView;
    private CaseListAdapter mCaseListAdapter;
    /**
     * True means a next-page request may start. It is set false while a page request is in flight
     * and set true again only in loadMoreListCallback when the response code is "0".
     */
    private boolean isLoadingMore = true;

    private AQuery mAQuery;
    private CaseService mCaseService;
    /**
     * Guards pull-to-refresh so a second pull is ignored until caseListCallBack clears the flag.
     */
    private boolean isRefreshing;
    //endregion

    public static CaseListFragment getInstance() {
        return new CaseListFragment();
    }

    //region EVENTS
    //region lifeCycle Events

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSelectedPatient is read once here; if it is null, loadCaseSettings sends no request, so
        // the list is never loaded.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mCaseService = new CaseService(getActivity());
        // Starts with empty search criteria so filters or paging from an earlier visit do not
        // carry into this list.
        CaseListSearchModel.getInstance().resetSearchData();
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), mUpdateReceiver, "ADD_CASE_LIST_ACTION");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_case, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        // The footer starts hidden and is shown only by loadMoreRecords while a page is being
        // fetched.
        listFooterView = LayoutInflater.from(getAct()).inflate(R.layout.load_more_footer, null, false);
        listFooterView.setVisibility(View.GONE);

        mPatientsCasesView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, getAddBtnOption());
        RecyclerViewUtil.setRecyclerSetting(getAct(), mPatientsCasesView);

        // Clears the empty-list text so "No record found" does not flash before the first response
        // arrives.
        Util.setListViewEmptyViewText(mAQuery, "");

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadRefreshRecords());
        RefreshLayoutUtil.setRefreshScrollListener(mPatientsCasesView, mSwipeRefreshLayout);

        // If the singleton still holds rows from an earlier load, such as after returning from a
        // pushed screen, they are drawn right away without waiting for the network.
        if (CaseListModel.getInstance().isValidData())
        {
            setCaseAdapter(false);
        }
        (mAQuery.id(R.id.addFloatingBtn)).clicked(viewAdd -> {
            CaseDataModel.getInstance().onClearData();
            pushScreen(AddCaseFragment.getInstance(null));
        });

        ArrayList appliedFilters = CaseListSearchModel.getInstance().appliedFilters;
        FilterUtil.showAppliedFilters(mAQuery, appliedFilters, (flowLayout, filterListRecord, filterDelete) -> {
            if (filterDelete != null && filterListRecord != null && flowLayout != null) {
                // Deleting a chip resets the whole search and not just one filter, reloads from
                // page 1, then rebuilds the chips from the appliedFilters list captured above.
                filterDelete.setOnClickListener(viewDelete -> {
                    CaseListSearchModel.getInstance().resetSearchData();
                    loadRefreshRecords();
                    flowLayout.removeAllViews();
                    FilterUtil.setFlowLayout(flowLayout, appliedFilters);
                    FilterUtil.performClearResults(mAQuery, appliedFilters.size(), "");
                });

                flowLayout.setOnClickListener(viewLayout -> {
                    getSearchFilterFrag();
                });

                filterListRecord.setOnClickListener(viewListRecord -> {
                    getSearchFilterFrag();
                });
            }
        });

        // Settings are fetched before the list; caseSettingsCallBack then starts the first list
        // request.
        loadCaseSettings();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu so only this screen's search item is shown.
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

    private void getSearchFilterFrag() {
        // The search screen gets a callback that reloads the list with a progress indicator once
        // filters are applied, using the normal callback so the rows are replaced.
        BaseActivity.replaceFragmentByTag(getActivity(), CaseListSearchFragment.getInstance(() -> loadPatientCaseList(NORMAL_CALLBACK, true)));
    }
    //endregion

    private void loadRefreshRecords() {

        // A pull made while a refresh is already running only hides the spinner and sends nothing.
        if (isRefreshing) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        } else {
            isRefreshing = true;
        }
        // A refresh always restarts at page 1 and replaces the rows through the normal callback.
        CaseListSearchModel.getInstance().page = 1;
        loadPatientCaseList(NORMAL_CALLBACK, false);
    }

    private void loadMoreRecords() {
        if (!isLoadingMore) {
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            return;
        }

        // Pagination meta from the last list response is handed to PaginationUtil, which decides
        // whether a page after the current one exists.
        PaginationUtil.getInstance().setPaginationMeta(CaseListModel.getInstance().response.meta);
        if (PaginationUtil.getInstance().isNotValidNextPage(CaseListSearchModel.getInstance().page)) {
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            return;
        }

        // Cleared before the request so further scroll triggers do nothing until
        // loadMoreListCallback gets a successful response.
        isLoadingMore = false;
        RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);

        listFooterView.setVisibility(View.VISIBLE);
        // The page is increased before getSearchUrl builds the URL; for example, page 1 becomes 2,
        // so page 2 is requested.
        CaseListSearchModel.getInstance().page = CaseListSearchModel.getInstance().page + 1;
        loadPatientCaseList(!NORMAL_CALLBACK, false);
    }


    private void loadCaseSettings() {
        if (mSelectedPatient != null && mCaseService != null) {
            // The response handler is given by its method name as a string, so the method below
            // must keep exactly this name.
            mCaseService.getCaseSettings(getPatPid(), new CallBack(this, "caseSettingsCallBack"), false);
        }
    }

    public void caseSettingsCallBack(Object object, Object response) {
        // The settings are stored and the list is loaded whatever the response code; code "0" only
        // adds a log line.
        CaseSettingsModel.getInstance().setList((CaseSettingsModel) response);
        // Joining with "" turns the code into text of any type, including null, before the
        // compare.
        if (("" + CaseSettingsModel.getInstance().response.code).equalsIgnoreCase("0")) {
            Logger.log("Load Case CaseSettingsModel successfully");
        }
        loadPatientCaseList(NORMAL_CALLBACK, false);

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void loadPatientCaseList(boolean isNormalCallBack, boolean showProgress) {
        // Clears the empty-list text while a request is in flight.
        Util.setListViewEmptyViewText(mAQuery, "");
        String url = CaseListSearchModel.getInstance().getSearchUrl(getPatPid());
        // Picks the handler by name: caseListCallBack replaces the rows and loadMoreListCallback
        // appends them.
        mCaseService.getCaseList(url, new CallBack(this, ((isNormalCallBack) ? "caseListCallBack" : "loadMoreListCallback")), showProgress);
    }

    public void caseListCallBack(Object object, Object respObj) {
        CaseListModel.getInstance().setList((CaseListModel) respObj);

        // Rows are shown only when the code is valid and the model reports valid data; otherwise
        // the adapter is detached and "No record found" is shown.
        if (ServiceUtil.isValidCode(CaseListModel.getInstance().response.code) && CaseListModel.getInstance().isValidData())
        {
            Util.setListViewEmptyViewText(mAQuery, "");
            setCaseAdapter(false);
        } else {
            if (isValidRv()) {
                mPatientsCasesView.setAdapter(null);
            }
            Util.setListViewEmptyViewText(mAQuery, "No record found");
        }

        // Clears the refresh guard on both success and failure so the next pull can start a
        // request.
        if (isRefreshing) {
            isRefreshing = false;
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);

    }

    public void loadMoreListCallback(Object object, Object respObj) {
        CaseListModel mCaseListModel = (CaseListModel) respObj;
        // Only code "0" appends rows. On any other code the shared model is left unchanged and
        // isLoadingMore stays false, so no further pages are requested.
        if (("" + mCaseListModel.response.code).equalsIgnoreCase("0"))
        {
            CaseListModel.getInstance().appendList(mCaseListModel);
            setCaseAdapter(true);
            isLoadingMore = true;
        }
        // The load-more indicator and refresh spinner are stopped whatever the outcome.
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);

    }

    private void setCaseAdapter(boolean isLoadMore) {
        // When appending, the existing adapter is kept and only notified; every other case builds
        // a new adapter.
        if (mCaseListAdapter != null && isLoadMore) {
            mCaseListAdapter.notifyDataSetChanged();
        } else {
            // The old adapter is detached before a new one is built on the current response data.
            if (isValidRv()) {
                mPatientsCasesView.setAdapter(null);
            }
            mCaseListAdapter = new CaseListAdapter(getActivity(), CaseListModel.getInstance().response.data);
            if (isValidRv()) {
                mPatientsCasesView.setAdapter(mCaseListAdapter);
            }

            mCaseListAdapter.setOnItemClickListener(caseObject -> {
                performItemClick((CaseListModel.CaseObject) caseObject);
            });

            mCaseListAdapter.setOnItemLongClickListener(caseObject -> {
                performItemLongClick((CaseListModel.CaseObject) caseObject);
            });

            RecyclerViewUtil.setRecyclerSetting(getActivity(), mPatientsCasesView);
            // Runs the same checks and page increase as loadMoreRecords, but calls startLoading
            // instead of showing the footer view.
            RecyclerViewUtil.setRecyclerSettingWithLoadMore(getActivity(), mPatientsCasesView, new LoadMoreListener(mPatientsCasesView) {
                @Override
                public void onLoadMore() {
                    if (!isLoadingMore) {
                        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                        return;
                    }
                    PaginationUtil.getInstance().setPaginationMeta(CaseListModel.getInstance().response.meta);
                    if (PaginationUtil.getInstance().isNotValidNextPage(CaseListSearchModel.getInstance().page))
                    {
                        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                        return;
                    }
                    isLoadingMore = false;

                    RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);
                    startLoading();
                    CaseListSearchModel.getInstance().page = CaseListSearchModel.getInstance().page + 1;
                    loadPatientCaseList(!NORMAL_CALLBACK, false);
                }
            });
            // The adapter is set again through setIAdapter after the load-more listener is
            // installed.
            mPatientsCasesView.setIAdapter(mCaseListAdapter);

        }
        // The header text is updated from the response meta on both the replace path and the
        // append path.
        RecyclerViewUtil.setListTopText(mAQuery, CaseListModel.getInstance().response.meta);
    }

    private boolean isValidRv()
    {
        return mPatientsCasesView != null;
    }

    private void performItemClick(CaseListModel.CaseObject mCaseObject) {
        if (mCaseObject != null) {
            // Encounter list and settings models are cleared so the next screen does not show data
            // from the previously opened case. The screen is pushed only after encounter settings
            // for this case id finish loading.
            EncountersListModel.getInstance().onClearData();
            CaseDirectionModel caseDirection = new CaseDirectionModel();
            caseDirection.caseObj = mCaseObject;
            EncounterSettingsModel.getInstance().onClearData();
            EncounterUtil.getInstance().loadEncounterSettings(getActivity(), getPatPid(), "", true, () -> {
                pushScreen(PatientEncounterListFragment.getInstance("direction_case_listing","", caseDirection));
            }, caseDirection.caseObj.id);
        }
    }

    private void performItemLongClick(CaseListModel.CaseObject mCaseObject) {
        // Long-press does something only for an active patient, and then offers a single "Edit
        // case" option.
        if (mCaseObject != null && PatientUtil.getInstance().isPatientActive())
        {
            ArrayList<String> options = new ArrayList<>();
            options.add(EDIT_CASE);
            DialogUtil.showOptionDialog(getActivity(), "", ListUtil.getArrayFromList(options), which -> {
                // which is the index of the chosen row in the options list.
                String option = options.get(which);
                if (option.equalsIgnoreCase(EDIT_CASE))
                {
                    DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, EDIT_CASE_CONFIRMATION_MSG, confirmWhich -> {
                        // Only button index 0 opens the edit screen; any other choice closes the
                        // dialog with no change.
                        if (confirmWhich == 0)
                        {
                            // The form data is cleared first; AddCaseFragment then gets the
                            // selected case to edit.
                            CaseDataModel.getInstance().onClearData();
                            pushScreen(AddCaseFragment.getInstance(mCaseObject));
                        }
                    });
                }
            });

        }
    }
    //endregion

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Acts only when the intent carries the add-case action.
            if (AppParam.isIntentActExist(intent, "ADD_CASE_LIST_ACTION"))
            {
                // Posted to the UI handler because the reload changes views. The search is reset,
                // the list reloads from the start with a progress indicator, and the pregnancy
                // flag is refreshed.
                mUiHandler.post(() -> {
                    CaseListSearchModel.getInstance().resetSearchData();
                    loadPatientCaseList(NORMAL_CALLBACK, true);
                    CCMUtil.getInstance().performPregService(getAct(), getPatPid(), false, () -> {
                        setPregFlagShow();
                    });
                });

            }
        }
    };

    //region LifeCycle
    @Override
    public void onDestroyView()
    {
        // Search state is cleared and the receiver unregistered before the views are released, so
        // no broadcast can start a reload against released views.
        CaseListSearchModel.getInstance().onClearData();
        LocalBroadcastUtil.getInstance().unregisterReceiver(getAct(), mUpdateReceiver);
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        // Any exception during cleanup is caught and ignored, so super.onDestroyView still runs.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mPatientsCasesView = RecyclerViewUtil.clearRv(mPatientsCasesView);
            PatientListUtil.clearListener();
            mAQuery = null;
        } catch (Exception e) {
        }
    }
    //endregion
}
