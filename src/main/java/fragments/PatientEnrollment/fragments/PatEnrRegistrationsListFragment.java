/*
 * Shows the paginated list of pending patient registrations. It loads the first page when the view
 * is created and on swipe refresh, and appends later pages as the list scrolls to its end. The
 * list data and paging meta live in the PatEnrRegistrationsListModel singleton, and the page
 * counter lives in PatEnrPendingRegistrationPaginationModel. mPagination decides whether a next
 * page exists or a returned page is valid. Tapping a row clears the wizard models, loads history
 * settings and then opens the in-progress wizard for that registration's uuid; the plus button
 * opens the enrollment options dialog.
 */
package fragments.PatientEnrollment.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.PatientEnrollment.Services.PatientEnrollmentWizardService;
import fragments.PatientEnrollment.adapters.PatEnrPendingRegistrationListAdapter;
import fragments.PatientEnrollment.models.PatEnrListItemData;
import fragments.PatientEnrollment.models.PatEnrPendingRegistrationPaginationModel;
import fragments.PatientEnrollment.models.PatEnrRegistrationsListModel;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;
import fragments.encounter.utils.PNoteSelectAllUtil;

import listener.IRvClickListener;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.PaginationUtil;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Two flags keep requests from overlapping: mLoadingData guards the first-page fetch and
 * isLoadingMore guards load-more fetches.
 */
public class PatEnrRegistrationsListFragment extends BaseFragment {
    /**
     * Shown whenever there is no data to list or the fetch returned an invalid code.
     */
    private final String NO_DATA_FOUND_MSG = "No pending registrations found.\nPress plus(+) button to start new.";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private IRecyclerView mRecyclerListView;
    private PatEnrPendingRegistrationListAdapter mPendingRegAdapter;
    /**
     * True when a load-more request may start; it is set to false while one is in flight and back
     * to true in loadMoreCallBack.
     */
    private boolean isLoadingMore = true;
    /**
     * True while a first-page request is outstanding, so repeated refreshes do not send duplicate
     * requests.
     */
    private boolean mLoadingData = false;

    private PatientEnrollmentWizardService mPatientEnrollmentWizardService;
    private PaginationUtil mPagination;

    public static PatEnrRegistrationsListFragment newInstance() {
        PatEnrRegistrationsListFragment fragment = new PatEnrRegistrationsListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is created only while the activity is valid; getRegistrationList uses it
        // without a null check.
        if (isValidAct()) {
            mPatientEnrollmentWizardService = new PatientEnrollmentWizardService(getAct());
        }
        mPagination = new PaginationUtil();
        // The shared list is cleared only in onCreate, so a new fragment starts empty while a
        // recreated view keeps the cached rows.
        PatEnrRegistrationsListModel.getInstance().onClearData();
        // Load all meta data
        PatientEnrollmentUtil.getInstance().loadAllMeta(getAct());
    }

    @Override
    public void onStart() {
        super.onStart();
        // setting Action Bar Title
        setActionBarTitle(getString(R.string.pending_registerations), null, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pat_enr_registerations_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
            mRecyclerListView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);
            Util.setListViewEmptyViewText(mAQuery, NO_DATA_FOUND_MSG);
            mAQuery.id(R.id.addFloatingBtn).clicked(view1 -> PatientEnrollmentUtil.getInstance().showPatientEnrollmentOptionsDialog(this, true, null));
            // The first-page request is sent before the cached check below, so cached rows can
            // appear at once while fresh data loads.
            getRegistrationList(true);

            // Cached data can only exist when the view is recreated without a new onCreate; on a
            // first creation onCreate has just cleared it.
            if (PatEnrRegistrationsListModel.getInstance().isValidData()) {
                setListAdapter(false);
            }

            // A swipe refresh reloads from page 1 without the progress dialog.
            RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getRegistrationList(false));
            RefreshLayoutUtil.setRefreshScrollListener(mRecyclerListView, mSwipeRefreshLayout);
        }
    }

    /**
     * Clears the wizard models before loading settings, so the wizard opened afterwards starts
     * from the tapped registration and its uuid rather than from leftover data.
     */
    private final IRvClickListener<PatEnrListItemData> mOnItemClickListener = data -> {
        if (data != null) {
            //Load history settings, then open the in-progress wizard
            PatientEnrollmentUtil.clearPatEnrWizardModels();
            PatientEnrollmentUtil.getInstance().loadPatHistorySettings(getAct(), false, true, done -> PatientEnrollmentUtil.getInstance().openInProgressWizard(getAct(), data, data.uuid));
        }
    };

    /**
     * Removes the title text, then releases the swipe layout and recycler view before the base
     * class tears the view down.
     */
    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        RecyclerViewUtil.clearRv(mRecyclerListView);
    }

    /**
     * Builds a new adapter for first-page and cached data; for load-more results it keeps the
     * existing adapter and only tells it the data changed. The top text is refreshed from the
     * current meta in both cases.
     */
    private void setListAdapter(boolean isFromLoadMoreCall) {
        RecyclerViewUtil.setListTopText(mAQuery, PatEnrRegistrationsListModel.getInstance().response.meta);

        // A new adapter is built when none exists yet or when the call is not a load-more, which
        // also resets the load-more listener.
        if (mPendingRegAdapter == null || !isFromLoadMoreCall) {
            mRecyclerListView.setAdapter(null);
            if (isValidAct() && PatEnrRegistrationsListModel.getInstance().isValidData()) {
                // The adapter is built over the data list currently held by the shared model's
                // response.
                mPendingRegAdapter = new PatEnrPendingRegistrationListAdapter(getAct(), PatEnrRegistrationsListModel.getInstance().response.data);
                //Attach item click listener
                mPendingRegAdapter.setOnPatEnrListItemDataIRvClickListener(mOnItemClickListener);
                mRecyclerListView.setIAdapter(mPendingRegAdapter);
                RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mRecyclerListView);
                Util.setListViewEmptyViewText(mAQuery, NONE);
                // Load-more is wired only when there is data to show; an empty result shows the
                // empty message instead.
                RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mRecyclerListView, new LoadMoreListener(mRecyclerListView) {
                    @Override
                    public void onLoadMore() {
                        // When a load-more request is already in flight, this call only stops the
                        // refresh indicator.
                        if (isLoadingMore) {
                            // Stops at the last page as judged by mPagination from the stored
                            // meta, without sending a request.
                            if (mPagination.isNotValidNextPage(PatEnrPendingRegistrationPaginationModel.getInstance().page)) {
                                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                                return;
                            }
                            // Blocks further load-more calls until loadMoreCallBack sets the flag
                            // back to true.
                            isLoadingMore = false;
                            RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);
                            startLoading();
                            // The page counter is raised before the request, so after page 1 the
                            // request asks for page 2; appendList lowers it again if the returned
                            // page is invalid.
                            PatEnrPendingRegistrationPaginationModel.getInstance().page++;
                            if (mPatientEnrollmentWizardService != null) {
                                // The page number is concatenated with NONE to pass it as a
                                // string, and the load-more call runs without the progress dialog.
                                mPatientEnrollmentWizardService.getPendingRegistrationsList(new CallBack(PatEnrRegistrationsListFragment.this, "loadMoreCallBack"), NONE + PatEnrPendingRegistrationPaginationModel.getInstance().page, false);
                            }
                        } else {
                            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                        }
                    }
                });
            } else {
                setEmptyMessage();
            }
        } else {
            // Load-more results reuse the existing adapter and only notify it, which keeps the
            // scroll position.
            mPendingRegAdapter.notifyDataSetChanged();
        }
    }

    // Get pending registrations list
    private void getRegistrationList(boolean isProgress) {
        // Ignored while an earlier first-page request is still pending.
        if (!mLoadingData) {
            mLoadingData = true;
            // Resetting to page 1 means every refresh restarts pagination from the beginning.
            PatEnrPendingRegistrationPaginationModel.getInstance().page = 1;
            // The callback is named by string, so it must match the getConcernListCallBack method
            // below.
            mPatientEnrollmentWizardService.getPendingRegistrationsList(new CallBack(this, "getConcernListCallBack"), NONE + PatEnrPendingRegistrationPaginationModel.getInstance().page, isProgress);
        }
    }

    /**
     * Receives the first-page reply and replaces the shared list with it. On a valid code it
     * updates the paging meta and shows the rows or the empty state. It always stops the refresh,
     * clears mLoadingData and dismisses the progress dialog.
     */
    public void getConcernListCallBack(Object mService, Object model) {
        PatEnrRegistrationsListModel.getInstance().setList((PatEnrRegistrationsListModel) model);
        // The code is checked only after the reply has been stored, so the shared model holds the
        // reply even when the code is invalid.
        if (ServiceUtil.isValidCode(PatEnrRegistrationsListModel.getInstance().response.code)) {
            if (PatEnrRegistrationsListModel.getInstance().isValidMeta()) {
                mPagination.setPaginationMeta(PatEnrRegistrationsListModel.getInstance().response.meta);
            }
            if (PatEnrRegistrationsListModel.getInstance().isValidData()) {
                setListAdapter(false);
            } else {
                // Detaches the adapter so stale rows do not stay visible under the empty message,
                // and clears the top text.
                mRecyclerListView.setAdapter(null);
                setEmptyMessage();
                RecyclerViewUtil.setListTopText(mAQuery, null);
            }
        } else {
            // On an invalid code the select-all checkbox is hidden and the empty message set, but
            // an existing adapter is left attached.
            PNoteSelectAllUtil.showSelectAllChk(mAQuery, false);
            setEmptyMessage();
        }
        // Reached on every path, so a later refresh can fetch again.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        mLoadingData = false;
        ServiceProgressDialog.dismissProgressBar();
    }

    private void setEmptyMessage() {
        Util.setListViewEmptyViewText(mAQuery, NO_DATA_FOUND_MSG);
    }

    /**
     * Appends the page and refreshes the existing adapter. It then re-enables load-more and hides
     * the load-more footer and refresh indicator.
     */
    public void loadMoreCallBack(Object mService, Object model) {
        appendList(model);
        setListAdapter(true);
        // Re-enabled even when the page was invalid, so the next scroll can try again.
        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Appends the reply only when mPagination accepts its meta as a valid page, and then also
     * stores a clone of that meta as the current meta.
     */
    private void appendList(Object list) {
        PatEnrRegistrationsListModel myList = (PatEnrRegistrationsListModel) list;
        // The model is cast without a type check, so the reply must be a
        // PatEnrRegistrationsListModel.
        if (mPagination.isValidPage(myList.response.meta)) {
            PatEnrRegistrationsListModel.getInstance().appendList(myList);
            // A clone is stored so the shared model's meta stays separate from the reply object's
            // meta.
            PatEnrRegistrationsListModel.getInstance().response.meta = myList.response.meta.clone();
        } else {
            //Not a valid page, so revert the page counter
            PatEnrPendingRegistrationPaginationModel.getInstance().page--;
        }
    }
}
