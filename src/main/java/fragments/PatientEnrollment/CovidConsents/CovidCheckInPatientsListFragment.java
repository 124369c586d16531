/*
 * Shows the patients checked in for a date and location as a paged, pull-to-refresh list, and
 * starts the consent enrollment wizard for a tapped patient. Filters and the current page live in
 * the shared CovidCheckedInPatSearchModel, and fetched rows live in the shared
 * CovidCheckedInPatientsListModel, so cached rows can show at once while page 1 is refetched. A
 * first-page fetch goes through getCheckedInPatientsList and lands in
 * getCheckedInPatientsCallback. Scrolling to the end requests the next page, which
 * loadMoreCallBack appends. The filter dialog rewrites the search model and triggers a fresh
 * first-page fetch.
 */
package fragments.PatientEnrollment.CovidConsents;

import activities.DocToMeApplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.PatientEnrollment.CovidConsents.adapters.CovidCheckedInPatientsListAdapter;
import fragments.PatientEnrollment.CovidConsents.models.CovidCheckedInPatSearchModel;
import fragments.PatientEnrollment.CovidConsents.models.CovidCheckedInPatientsListModel;
import fragments.PatientEnrollment.CovidConsents.models.CovidConsentPatListItemModel;
import fragments.PatientEnrollment.CovidConsents.services.CovidConsentsService;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;
import fragments.Patients.models.PatMetaModel;
import fragments.encounter.utils.PNoteSelectAllUtil;

import java.util.ArrayList;

import listener.IRvClickListener;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.PaginationUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class CovidCheckInPatientsListFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private IRecyclerView mRecyclerListView;
    private CovidCheckedInPatientsListAdapter mRecyclerAdapter;
    private String NO_CHECKED_IN_PAT_MSG = "No checked-in patients yet.";
    /**
     * Holds the paging meta from the latest first-page response; it decides whether a next page
     * exists and whether a loaded page is usable.
     */
    private PaginationUtil mPagination;
    /**
     * mIsLoadingMoreData is true when no next-page request is in flight and is cleared while one
     * runs. mLoadingData is true while a first-page request runs. mProgress tracks whether the
     * first fetch shows a progress dialog.
     */
    private boolean mIsLoadingMoreData = true, mLoadingData = false, mProgress = false;
    private CovidConsentsService mCovidConsentsService;


    public static CovidCheckInPatientsListFragment newInstance() {
        CovidCheckInPatientsListFragment f = new CovidCheckInPatientsListFragment();
        // Resets the shared filters to their defaults each time a new instance is created, not
        // each time the view is rebuilt.
        CovidCheckedInPatSearchModel.getInstance().setDefaultData();
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidAct()) {
            mCovidConsentsService = new CovidConsentsService(getAct());
        }
        mPagination = new PaginationUtil();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.covid_consents_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter_consent) {
            showFilterDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTopText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_covid_checkedin_patient_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
            mRecyclerListView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);
            Util.setListViewEmptyViewText(mAQuery, NO_CHECKED_IN_PAT_MSG);
            // With cached rows the list is drawn at once and the refetch runs without a progress
            // dialog; without them the first fetch shows one.
            mProgress = true;
            if (CovidCheckedInPatientsListModel.getInstance().isValidData()) {
                setListAdapter(false);
                mProgress = false;
            }
            getCheckedInPatientsList(mProgress);
            // Pull-to-refresh reloads page 1 with only the swipe spinner, no dialog.
            RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getCheckedInPatientsList(false));
            RefreshLayoutUtil.setRefreshScrollListener(mRecyclerListView, mSwipeRefreshLayout);
        }
    }

    private void setTopText() {
        setActionBarSubTitle(CovidCheckedInPatSearchModel.getInstance().getDate(true),
                CovidCheckedInPatSearchModel.getInstance().locationName, false);
    }

    @Override
    public void onDestroyView() {
        // Cancels pending network requests queued under this tag before the view is torn down.
        DocToMeApplication.getInstance().cancelPendingRequests("HomeFragment");
        // Detaches listeners and observers and drops view references so nothing keeps the
        // destroyed view alive.
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.setClickListener(null);
            mRecyclerAdapter = null;
        }
        if (mRecyclerListView != null) {
            mRecyclerListView.unregisterObservers();
            mRecyclerListView = null;
        }
        mSwipeRefreshLayout.setOnRefreshListener(null);
        mSwipeRefreshLayout.clearAnimation();
        mSwipeRefreshLayout = null;
        mAQuery = null;
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mCovidConsentsService = null;
        super.onDestroy();
    }

    /**
     * Item taps start the enrollment wizard for the tapped row.
     */
    IRvClickListener<CovidConsentPatListItemModel> mRvClickListener = this::goForEnrollment;

    /**
     * When called from load-more with an existing adapter, only a redraw of the appended rows is
     * needed. Otherwise the adapter is rebuilt from the shared list model, or the empty message is
     * shown if that model has no valid data.
     */
    private void setListAdapter(boolean isFromLoadMore) {
        RecyclerViewUtil.setListTopText(mAQuery, CovidCheckedInPatientsListModel.getInstance().response.meta);
        if (mRecyclerAdapter != null && isFromLoadMore) {
            mRecyclerAdapter.notifyDataSetChanged();
        } else {
            mRecyclerListView.setAdapter(null);
            if (isValidAct() && CovidCheckedInPatientsListModel.getInstance().isValidData()) {
                mRecyclerAdapter = new CovidCheckedInPatientsListAdapter(getAct(), CovidCheckedInPatientsListModel.getInstance().response.data);
                mRecyclerAdapter.setClickListener(mRvClickListener);
                mRecyclerListView.setIAdapter(mRecyclerAdapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerListView);
                Util.setListViewEmptyViewText(mAQuery, NONE);
                RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mRecyclerListView, new LoadMoreListener(mRecyclerListView) {
                    @Override
                    public void onLoadMore() {
                        // Skips while a next-page request is still in flight, or when pagination
                        // says no further page exists.
                        if (!mIsLoadingMoreData) {
                            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                            return;

                        } else if (mPagination.isNotValidNextPage(CovidCheckedInPatSearchModel.getInstance().page)) {
                            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                            return;
                        }
                        // Marks a request as in flight before sending, so further scroll events
                        // are ignored until loadMoreCallBack resets the flag.
                        mIsLoadingMoreData = false;
                        RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);
                        startLoading();
                        // The page is bumped before the request; appendList steps it back if the
                        // returned page fails the check.
                        CovidCheckedInPatSearchModel.getInstance().page++;
                        if(mCovidConsentsService != null) {
                            mCovidConsentsService.getCheckedInPatient(getSelectedLocationId(), getSelectedDate(),
                                    new CallBack(CovidCheckInPatientsListFragment.this, "loadMoreCallBack"),
                                    NONE + CovidCheckedInPatSearchModel.getInstance().page, false);
                        }
                    }
                });
            } else {
                Util.setListViewEmptyViewText(mAQuery, NO_CHECKED_IN_PAT_MSG);
            }
        }
    }

    /**
     * Guarded by mLoadingData so overlapping first-page requests are dropped, not queued. Every
     * call that gets through restarts at page 1.
     */
    private void getCheckedInPatientsList(boolean progress) {
        if (!mLoadingData) {
            mLoadingData = true;
            CovidCheckedInPatSearchModel.getInstance().page = 1;
            mCovidConsentsService.getCheckedInPatient(getSelectedLocationId(),
                    getSelectedDate(), new CallBack(this, "getCheckedInPatientsCallback"),
                    NONE + CovidCheckedInPatSearchModel.getInstance().page, progress);
            mProgress = true;
        }
    }

    private String getSelectedDate() {
        return CovidCheckedInPatSearchModel.getInstance().getDate(false);
    }

    private String getSelectedLocationId() {
        return CovidCheckedInPatSearchModel.getInstance().locationId;
    }

    /**
     * Referenced by name in the CallBack string above. The parsed response replaces the shared
     * list model before anything is read from it.
     */
    public void getCheckedInPatientsCallback(Object callie, Object model) {
        CovidCheckedInPatientsListModel.getInstance().setList((CovidCheckedInPatientsListModel) model);
        if (ServiceUtil.isValidCode(CovidCheckedInPatientsListModel.getInstance().response.code)) {
            if (CovidCheckedInPatientsListModel.getInstance().isValidMeta())
                mPagination.setPaginationMeta(CovidCheckedInPatientsListModel.getInstance().response.meta);
            if (CovidCheckedInPatientsListModel.getInstance().isValidData())
                setListAdapter(false);
            else {
                // A valid response with no rows clears the adapter and the top text, so rows from
                // an earlier filter don't stay on screen.
                mRecyclerListView.setAdapter(null);
                setEmptyMessage();
                RecyclerViewUtil.setListTopText(mAQuery, null);
            }
        } else {
            // On an error code the select-all checkbox is hidden and the empty message is set.
            PNoteSelectAllUtil.showSelectAllChk(mAQuery, false);
            setEmptyMessage();
        }
        // These run whether or not the response was valid, so the spinner, the loading guard and
        // the progress dialog are always reset.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        mLoadingData = false;
        ServiceProgressDialog.dismissProgressBar();
    }


    private void setEmptyMessage() {
        Util.setListViewEmptyViewText(mAQuery, NO_CHECKED_IN_PAT_MSG);
    }

    /**
     * Finishes a next-page request: merges the page, redraws the existing adapter and reopens
     * load-more.
     */
    public void loadMoreCallBack(Object caller, Object model) {
        appendList(model);
        setListAdapter(true);
        mIsLoadingMoreData = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void appendList(Object model) {
        CovidCheckedInPatientsListModel model1 = (CovidCheckedInPatientsListModel) model;
        // Example: scrolling past page 1 sets page to 2; if the page-2 response fails the meta
        // check, page goes back to 1 so the next scroll asks for page 2 again. On success the new
        // meta is copied into the shared model so the list's top text reflects it.
        if (mPagination.isValidPage(model1.response.meta)) {
            CovidCheckedInPatientsListModel.getInstance().appendList(model1);
            CovidCheckedInPatientsListModel.getInstance().response.meta = model1.response.meta.clone();
        } else {
            CovidCheckedInPatSearchModel.getInstance().page--;
        }
    }

    /**
     * Location picked in the filter dialog but not yet applied. It is null when nothing new was
     * picked or the pick was cleared.
     */
    private PatMetaModel.LocationData selectedLocation;

    /**
     * The dialog works on its own field values and the pending pick. The shared search model
     * changes only when Done is pressed.
     */
    public void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View dialogView = getAct().getLayoutInflater().inflate(R.layout.dialog_filter_covid_patients, null);
        builder.setView(dialogView);
        Dialog dialog = builder.create();
        AQuery query = new AQuery(getAct(), dialogView);
        query.id(R.id.btnSave).text("Done");
        EditText disEdit = Util.getDisableFloatingInput(query, "Date", R.id.et_date, true, null, false);
        disEdit.setText(DateTimeUtil.getDisplayDateF(getSelectedDate()));

        //================== Location ==================//
        AutoCompleteTextView provider = AutoCompleteUtil.getFloatingAutoCompleteRowViewTv(dialogView, R.id.sp_locations, "Location", true);
        // Picking a location keeps it pending and shows a cross that clears the pick.
        AutoCompleteUtil.setWithLocalData(getAct(), provider, PatMetaModel.getInstance().response.data.location, NONE, o -> {
            selectedLocation = (PatMetaModel.LocationData) o;
            AutoCompleteUtil.showAutoCompleteCrossImage(query, R.id.sp_locations, true, () -> selectedLocation = null);
        });
        AutoCompleteUtil.showAutoCompleteCrossImage(query, R.id.sp_locations, true, () -> selectedLocation = null);
        //================== Location ==================//

        Util.setOnClickForDisabledViews(query, R.id.et_date, v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), disEdit, false, false));

        // Prefills the location only when both its id and its name are set.
        if (TextUtils.isValidValues(CovidCheckedInPatSearchModel.getInstance().locationId, CovidCheckedInPatSearchModel.getInstance().locationName))
            AutoCompleteUtil.setDefaultData(provider, CovidCheckedInPatSearchModel.getInstance().locationName);

        dialog.setCanceledOnTouchOutside(false);
        View.OnClickListener listener = view -> {
            if (view.getId() == R.id.btnSave) {
                // Without a new pick, the previous location stays in effect. The date is always
                // taken from the field and converted to server format.
                if (selectedLocation != null) {
                    CovidCheckedInPatSearchModel.getInstance().locationId = selectedLocation.id;
                    CovidCheckedInPatSearchModel.getInstance().locationName = selectedLocation.name;
                    selectedLocation = null;
                }
                CovidCheckedInPatSearchModel.getInstance().date = DateTimeUtil.getServerDate(TextUtils.getFieldText(disEdit));
                setTopText();
                // Refetches page 1 with a progress dialog, but the mLoadingData guard skips it if
                // a fetch is already running.
                getCheckedInPatientsList(true);
            }
            // Both Done and Cancel clear the pending pick and close the dialog.
            selectedLocation = null;
            dialog.dismiss();
        };
        query.id(R.id.btnSave).clicked(listener);
        query.id(R.id.btnCancel).clicked(listener);
        DialogUtil.show(dialog, getAct());
    }


    /**
     * Starts the enrollment wizard for a walk-in visit limited to the consents step. It uses the
     * row's patient id and provider id, with NONE when either is missing, and the location from
     * the current filter.
     */
    private void goForEnrollment(CovidConsentPatListItemModel model) {
        if (model != null) {

            ArrayList<String> list = new ArrayList<>();
            list.add("consents");
            PatientEnrollmentUtil.getInstance().callStartWizardApi(getAct(), true, NONE, model.patient != null ? model.patient.pid : NONE,
                    "walk_in", model.provider != null ? model.provider.id : NONE, NONE,
                    CovidCheckedInPatSearchModel.getInstance().locationId,
                    list,
                    null,
                    true, null, null, getStr(R.string.english));
        }
    }

}
