/*
 * Shows a patient's procedure orders, or their procedure results when not opened from orders, as a
 * paged list loaded through ProceduresService, with filter, add, edit, sign, acknowledge, delete
 * and print actions on each row. The boolean read in onCreate picks which shared list model
 * (pending or completed) and which static filter instance (getInstance or getInstanceResult) every
 * later step reads and writes. onViewCreated wires the adapter, load-more listener, filter summary
 * and buttons, then requests page 1. Each server reply arrives by name in
 * procedureOrderListCallBack, which clears the shared list on page 1 and appends on later pages
 * before redrawing. When the direction marks a provider note, rows get checkboxes whose ids are
 * kept in EncOpenFormNew and passed on through setTransferData.
 */
package fragments.ProcedureOrders;

import activities.BaseActivity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.Interventions.fragments.ViewInterventionOrderFragment;
import fragments.CCM.Interventions.models.OrderFileModel;
import fragments.CCM.Interventions.radiology.RadiologyUtil;
import fragments.Labs.LabsUtil;
import fragments.ProcedureOrders.model.AddProcedureOrderDataModel;
import fragments.ProcedureOrders.model.AddProcedureResultModel;
import fragments.ProcedureOrders.model.Procedure;
import fragments.ProcedureOrders.model.ProcedureFilterModel;
import fragments.ProcedureOrders.model.ProcedureOrder;
import fragments.ProcedureOrders.model.ProcedureOrdersListModel;
import fragments.ProcedureOrders.model.ProcedureOrdersSettingsModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.services.EncounterServicesUtil;
import fragments.encounter.utils.PNoteSelectAllUtil;

import java.util.ArrayList;

import models.GeneralModel;
import models.Labs.LabObservation;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ProceduresService;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class ProcedureOrderListFragment extends BaseFragment {
    /**
     * Argument key under which newInstance stores the orders-versus-results flag; onCreate reads
     * it back with the same key.
     */
    private static final String FROM_ORDERS = "FROM_ORDERS";
    /**
     * Prefix placed before the formatted order date in each row.
     */
    private static final String ON_COLON = "On: ";
    private View mCloseBtn;
    private boolean isFromFilters;
    /**
     * Page number sent to the API, starting at 1. Every full reload resets it to 1 and only the
     * load-more listener increments it; procedureOrderListCallBack treats page == 1 as the signal
     * to clear the shared list before appending the reply.
     */
    private int page = 1;
    private IRecyclerView mRecyclerView;
    private ProceduresListAdapter mProceduresListAdapter;
    private ProceduresService mService;
    /**
     * mDeletedId holds the id of the order the user confirmed for deletion, so deleteOrderCallback
     * can update the provider note preview after the reply; mNavigationDirection is the direction
     * string from the arguments, which EncounterUtil checks for provider-note and add modes.
     */
    private String mDeletedId = NONE, mNavigationDirection = NONE;
    /**
     * True for orders, false for results. It selects the pending or completed list model, the
     * filter instance, the empty-list text, which report is printed, whether delete is shown, and
     * the isFromResults value (its negation) sent to the API.
     */
    private boolean isFromOrders;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mSearchTv;
    /**
     * Drives paging: its onLoadMore increments page and fetches the next page, and each successful
     * reply passes its meta to dataLoaded.
     */
    LoadMoreListener loadMoreListener;
    public static final String CHECKED_KEY = "checked";


    /**
     * The flag and direction go into the fragment arguments rather than fields, so they are still
     * present when Android recreates the fragment; onCreate copies them back into fields.
     */
    public static ProcedureOrderListFragment newInstance(boolean isFromOrders, String direction) {
        ProcedureOrderListFragment fragment = new ProcedureOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(FROM_ORDERS, isFromOrders);
        Util.putDirKey(bundle, direction);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Patient and service are set only while the activity is valid. Without arguments the flag
        // keeps its default false (results mode) and the direction stays NONE.
        if (isValidAct()) {
            mSelectedPatient = AppData.getInstance()
                    .getSelectedPatient();
            mService = new ProceduresService(getAct());
            if (isValidArgs()) {
                isFromOrders = getArgBool(FROM_ORDERS);
                mNavigationDirection = getArgDirStr();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the lab list layout; every view id looked up below, such as pre_order_lab_rv and
        // labListSwipeView, comes from it.
        View mRootView = inflater.inflate(R.layout.fragment_labslist_new, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            // The recycler view and its empty view are found before the adapter is created,
            // because setProceduresAdapter attaches the adapter to mRecyclerView and sets its
            // empty text.
            mRecyclerView = (IRecyclerView) RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.pre_order_lab_rv);
            RecyclerViewUtil.setRecyclerSettingWithFooter(getAct(), mRecyclerView);
            Util.setEmptyTvWithParent(mAQuery, R.id.pre_order_lab_rv, NONE);
            mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.labListSwipeView);
            // Must run before the first load: it replaces the shared model's data with a new empty
            // list that the adapter holds and that procedureOrderListCallBack later clears and
            // fills.
            setProceduresAdapter();

            loadMoreListener = new LoadMoreListener(mRecyclerView) {
                @Override
                public void onLoadMore() {

                    // When the listener reports more data can be loaded, the footer loading state
                    // starts and the next page is requested without the blocking progress;
                    // otherwise the footer loading is stopped and no request is made.
                    if (canLoadData()) {
                        startLoading();
                        page++;
                        loadProceduresFromApi(false);
                    } else {
                        stopLoading();
                    }

                }
            };
            EncounterUtil.handleSearchFilters(mAQuery, mNavigationDirection);
            if (isValidAct()) {

                RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mRecyclerView);
                RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mRecyclerView, loadMoreListener);
            }
            mSearchTv = mAQuery.id(R.id.tv_case_search).getTextView();
            mCloseBtn = mAQuery.id(R.id.img_Cross).getView();
            ((AQuery) mAQuery.id(R.id.llBottomButtons)).gone();
            // Tapping the summary opens the filter screen for the same mode. When it passes data
            // back, the list restarts at page 1, the matching filter instance is marked as
            // filtering, and the list reloads with progress shown.
            mSearchTv.setOnClickListener((view1) -> {
                ProcedureOrderFilterFragment procedureOrderFilterFragment = ProcedureOrderFilterFragment.newInstance(isFromOrders);
                procedureOrderFilterFragment.setDataPassListener((cb) -> {
                    isFromFilters = true;
                    page = 1;
                    if (isFromOrders) {
                        ProcedureFilterModel.getInstance().isFiltering = true;
                    } else {
                        ProcedureFilterModel.getInstanceResult().isFiltering = true;
                    }
                    loadProceduresFromApi(true);
                });
                if (isValidAct())
                    BaseActivity.replaceFragmentByTag(getAct(), procedureOrderFilterFragment);
            });
            // Clearing filters resets page, hides the close button, clears the matching filter
            // instance and reloads. In orders mode isFromFilters is set true, so
            // populateSearchFilters rebuilds the summary from the cleared model; in results mode
            // it is set false, so the summary text is blanked and the button hidden.
            mCloseBtn.setOnClickListener((view1) -> {
                page = 1;
                mCloseBtn.setVisibility(View.GONE);
                if (isFromOrders) {
                    isFromFilters = true;
                    page = 1;
                    loadMoreListener.startLoading();
                    ProcedureFilterModel.getInstance().isFiltering = false;
                    ProcedureFilterModel.onClearData();
                    loadProceduresFromApi(true);

                    populateSearchFilters();
                } else {
                    isFromFilters = false;
                    page = 1;

                    loadMoreListener.startLoading();
                    ProcedureFilterModel.getInstanceResult().isFiltering = false;
                    ProcedureFilterModel.onClearDataResult();
                    loadProceduresFromApi(true);

                    populateSearchFilters();
                }

            });
            // The close button's first visibility follows the isFiltering flag left on the static
            // filter instance, so a filter applied earlier is still shown as active when this
            // fragment is created again.
            if (isFromOrders) {
                if (ProcedureFilterModel.getInstance().isFiltering) {
                    mCloseBtn.setVisibility(View.VISIBLE);
                } else {
                    mCloseBtn.setVisibility(View.GONE);
                }
            } else {
                if (ProcedureFilterModel.getInstanceResult().isFiltering) {
                    mCloseBtn.setVisibility(View.VISIBLE);
                } else {
                    mCloseBtn.setVisibility(View.GONE);
                }
            }

            ((AQuery) mAQuery.id(R.id.addFloatingBtn)).clicked((view1) -> {

                // The add button does nothing until the procedure settings response is valid. It
                // then clears both filter instances and the add-order draft, opens the add screen
                // with no existing order (null), and on return calls autocheckAndReload.
                if (ProcedureOrdersSettingsModel.getInstance().isValidResponse()) {

                    ProcedureFilterModel.onClearData();
                    ProcedureFilterModel.onClearDataResult();
                    AddProcedureOrderDataModel.getInstance().onClear();
                    AddProcedureOrderFragment addProcedureOrderFragment = AddProcedureOrderFragment.newInstance(isFromOrders, null, mNavigationDirection);
                    addProcedureOrderFragment.setDataPassListener((cb) -> {
                        autocheckAndReload();
                    });

                    if (isValidAct())
                        BaseActivity.replaceFragmentByTag(getAct(), addProcedureOrderFragment);

                }
            });

            // The first load shows progress; the pull-to-refresh handler below loads without it
            // because the swipe spinner is already visible.
            loadProceduresFromApi(true);

            // pull to refresh reloads the list from the first page
            RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
                page = 1;
                loadMoreListener.startLoading();
                loadProceduresFromApi(false);
            });

            RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
            ((AQuery) mAQuery.id(R.id.addFloatingBtnLeft)).gone();
            // Runs after the click handlers are set so the summary and close button match
            // isFromFilters, which is false on a fresh fragment.
            populateSearchFilters();
        }
        // Called after the view setup; the adapter then holds the new empty list, so in add or
        // provider-note mode the select-all checkbox starts hidden until a reply with rows
        // arrives.
        updateSelectAllChk();
        setSelectAllChkListener();
    }

    /**
     * Runs when an add or edit screen passes data back. In provider-note mode the current
     * selection is handed on first; then page returns to 1 and the load-more listener is put into
     * its loading state.
     */
    private void autocheckAndReload() {
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            setTransferData(null);
        }
        page = 1;
        loadMoreListener.startLoading();
    }


    /**
     * The select-all checkbox appears only in add or provider-note mode and only when the adapter
     * has rows. Its checked state mirrors allItemsChecked, which is true only when every row in
     * the list is checked.
     */
    private void updateSelectAllChk() {
        if (!EncounterUtil.isAddOrFromPrvNote(mNavigationDirection)) {
            PNoteSelectAllUtil.showSelectAllChk(mAQuery, false);
            return;
        }
        if (mProceduresListAdapter.getItemCount() == 0) {
            PNoteSelectAllUtil.showSelectAllChk(mAQuery, false);
        } else {
            PNoteSelectAllUtil.showSelectAllChk(mAQuery, true);
            PNoteSelectAllUtil.updateCheckBox(mAQuery, mProceduresListAdapter.allItemsChecked());
        }

    }

    /**
     * Toggling select-all checks or unchecks the rows through the adapter, sends the resulting id
     * string (NONE when unchecking) to EncOpenFormNew together with the new state, then passes the
     * data on.
     */
    private void setSelectAllChkListener() {
        PNoteSelectAllUtil.getSelectAllChkListener(mAQuery, (buttonView, isChecked) -> {
            String ids = mProceduresListAdapter.updateAllItemsStatus(isChecked);
            EncOpenFormNew.getInstance().updateAllIds(ids, isChecked);
            setTransferData(null);
        });
    }


    /**
     * A single row toggle records or removes that id in EncOpenFormNew's new ids and passes the
     * data on.
     */
    private void updateBottomBtn(String id, boolean isChecked) {
        EncOpenFormNew.getInstance().setNewId(id, isChecked);
        setTransferData(null);
    }


    /**
     * Starts from NONE, adds the procedures id string from the parsed clinical data when that data
     * is valid, and when newIds is true appends EncounterUtil.newMedId through Util.appendNewIds.
     */
    private String getCheckedIds(boolean newIds) {
        String ids = NONE;
        if (ParseDataListModel.getInstance().isValidClinicalData())
            ids = ids + ParseDataListModel.getInstance().response.data.clinicalData.procedures;

        return newIds ? Util.appendNewIds(ids, EncounterUtil.newMedId) : ids;
    }

    /**
     * Builds the one-line filter summary. Every part except the provider starts with the comma
     * separator, and one leading separator is stripped at the end; for example with only location
     * and status set the builder holds separator, location part, separator, status part, and the
     * first separator is removed. When not filtering the text is cleared and the close button
     * hidden.
     */
    private void populateSearchFilters() {

        if (!isFromFilters) {
            mCloseBtn.setVisibility(View.GONE);
            mAQuery.id(R.id.tv_case_search).getTextView().setText("");
            return;
        }

        // Orders mode reads every part from ProcedureFilterModel.getInstance().
        if (isFromOrders) {
            StringBuilder builder = new StringBuilder();
            if (ProcedureFilterModel.getInstance().orderingProvider != null && ProcedureFilterModel.getInstance().isValidOrderingProvider()) {
                builder.append(getString(R.string.lab_provider_name_label) + Constants.COLON + ProcedureFilterModel.getInstance().orderingProvider.name);
            }

            if (ProcedureFilterModel.getInstance().isValidLocation()) {
                builder.append(Constants.COMMA + " ");
                builder.append(getString(R.string.lab_location_label) + Constants.COLON);
                builder.append(ProcedureFilterModel.getInstance().location.name);
            }

            // The date part is written when either end is set: from only, to only, or "from - to",
            // each reformatted from yyyy-MM-dd to MM/dd/yyyy; the " - " is added only when both
            // ends are valid.
            if (ProcedureFilterModel.getInstance().isValidDateFrom() || ProcedureFilterModel.getInstance().isValidDateTo()) {
                builder.append(Constants.COMMA + " ");
                builder.append(getString(R.string.lab_date_label) + Constants.COLON);
                if (ProcedureFilterModel.getInstance().isValidDateFrom())
                    builder.append(
                            DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", ProcedureFilterModel.getInstance().dateFrom));
                if (ProcedureFilterModel.getInstance().isValidDateTo()) {

                    if (ProcedureFilterModel.getInstance().isValidDateFrom())
                        builder.append(" - ");
                    builder.append(
                            DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", ProcedureFilterModel.getInstance().dateTo));
                }
            }
            // The order number is added only when it is non-null and TextUtils.isTextValid accepts
            // it.
            if (ProcedureFilterModel.getInstance().orderNumber != null && TextUtils.isTextValid(ProcedureFilterModel.getInstance().orderNumber)) {
                builder.append(Constants.COMMA + " ");
                builder.append(getString(R.string.lab_order_number_label) + Constants.COLON);
                builder.append(ProcedureFilterModel.getInstance().orderNumber);
            }
            if (ProcedureFilterModel.getInstance().isValidStatus()) {
                builder.append(Constants.COMMA + " ");
                builder.append(getString(R.string.lab_status_label) + Constants.COLON);
                builder.append(ProcedureFilterModel.getInstance().status.value);
            }

            // A selected test is shown as its code and short description; only when no test is set
            // does the free keyword fill the same test label.
            if (ProcedureFilterModel.getInstance().test != null && ProcedureFilterModel.getInstance().test != null) {
                builder.append(Constants.COMMA + " ");
                builder.append(getString(R.string.lab_test_label) + Constants.COLON);
                builder.append(ProcedureFilterModel.getInstance().test.code + " - " + ProcedureFilterModel.getInstance().test.shortDescription);
            } else if (ProcedureFilterModel.getInstance().isValidKeyword()) {
                builder.append(Constants.COMMA + " ");
                builder.append(getString(R.string.lab_test_label) + Constants.COLON);
                builder.append(ProcedureFilterModel.getInstance().keyword);
            }
            String text = builder.toString();
            if (text.startsWith(Constants.COMMA + " ")) {
                text = text.replaceFirst(Constants.COMMA + " ", "");
            }
            // The summary view is made visible even when no part was added, in which case its text
            // is empty.
            mAQuery.id(R.id.tv_case_search).getView().setVisibility(View.VISIBLE);
            mAQuery.id(R.id.tv_case_search).getTextView().setText(text);
        } else {
            StringBuilder builder = new StringBuilder();
            if (ProcedureFilterModel.getInstanceResult().orderingProvider != null && ProcedureFilterModel.getInstanceResult().isValidOrderingProvider()) {
                builder.append(getString(R.string.lab_provider_name_label) + Constants.COLON + ProcedureFilterModel.getInstanceResult().orderingProvider.name);
            }

            if (ProcedureFilterModel.getInstanceResult().isValidLocation()) {
                builder.append(Constants.COMMA + " ");
                builder.append(getString(R.string.lab_location_label) + Constants.COLON);
                builder.append(ProcedureFilterModel.getInstanceResult().location.name);
            }

            if (ProcedureFilterModel.getInstanceResult().isValidDateFrom() || ProcedureFilterModel.getInstanceResult().isValidDateTo()) {
                builder.append(Constants.COMMA + " ");
                builder.append(getString(R.string.lab_date_label) + Constants.COLON);
                if (ProcedureFilterModel.getInstanceResult().isValidDateFrom())
                    builder.append(
                            DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", ProcedureFilterModel.getInstanceResult().dateFrom));
                if (ProcedureFilterModel.getInstanceResult().isValidDateTo()) {

                    if (ProcedureFilterModel.getInstanceResult().isValidDateFrom())
                        builder.append(" - ");
                    builder.append(
                            DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", ProcedureFilterModel.getInstanceResult().dateTo));
                }
            }
            if (ProcedureFilterModel.getInstanceResult().orderNumber != null && TextUtils.isTextValid(ProcedureFilterModel.getInstanceResult().orderNumber)) {
                builder.append(Constants.COMMA + " ");
                builder.append(getString(R.string.lab_order_number_label) + Constants.COLON);
                builder.append(ProcedureFilterModel.getInstanceResult().orderNumber);
            }
            if (ProcedureFilterModel.getInstanceResult().isValidStatus()) {
                builder.append(Constants.COMMA + " ");
                builder.append(getString(R.string.lab_status_label) + Constants.COLON);
                builder.append(ProcedureFilterModel.getInstanceResult().status.value);
            }

            if (ProcedureFilterModel.getInstanceResult().isValidTest()) {
                builder.append(Constants.COMMA + " ");
                builder.append(getString(R.string.lab_test_label) + Constants.COLON);
                builder.append(ProcedureFilterModel.getInstanceResult().test.code + " - " + ProcedureFilterModel.getInstanceResult().test.shortDescription);
            } else if (ProcedureFilterModel.getInstanceResult().isValidKeyword()) {
                builder.append(Constants.COMMA + " ");
                builder.append(getString(R.string.lab_test_label) + Constants.COLON);
                builder.append(ProcedureFilterModel.getInstanceResult().keyword);
            }
            String text = builder.toString();
            if (text.startsWith(Constants.COMMA + " ")) {
                text = text.replaceFirst(Constants.COMMA + " ", NONE);
            }
            mAQuery.id(R.id.tv_case_search).getView().setVisibility(View.VISIBLE);
            mAQuery.id(R.id.tv_case_search).getTextView().setText(text);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Load data from api
     */

    private void loadProceduresFromApi(boolean showProgress) {

        getProceduresAPI(!isFromOrders, showProgress);
    }

    /**
     * @param isFromResults is boolean for check from Results section for change The status param in api.
     * @param showProgress  is boolean for show progress bar in aquery.
     */
    public void getProceduresAPI(boolean isFromResults, boolean showProgress) {
        // The list model handed to the service is the completed one in results mode and the
        // pending one in orders mode. The encounter and provider-note flag are both derived from
        // the direction, and the reply is delivered to procedureOrderListCallBack by its method
        // name through CallBack.
        ProcedureOrdersListModel listModel = !isFromOrders ? ProcedureOrdersListModel.getCompletedInstance() : ProcedureOrdersListModel.getPendingInstance();
        mService.getProcedureOrders(mSelectedPatient.pid, isFromResults, page,
                EncounterUtil.getProviderNoteEncounter(mNavigationDirection), EncounterUtil.isFromProviderNote(mNavigationDirection),
                listModel,
                new CallBack(this, "procedureOrderListCallBack"), showProgress);
    }

    /**
     * On a valid code the reply's rows are pre-checked from EncOpenFormNew's ids, the shared list
     * is cleared when page is 1, the reply is appended and its meta passed to the load-more
     * listener. The empty text, select-all state and swipe spinner are updated whether or not the
     * code was valid, so a failed reply still stops the spinner.
     */
    public void procedureOrderListCallBack(Object caller, final Object object) {

        final ProcedureOrdersListModel model = (ProcedureOrdersListModel) object;

        if (ServiceUtil.isValidCode(model.response.code)) {
            // Rows are marked before they are appended, so each row whose id occurs in the new-id
            // string is already checked when first drawn.
            selectProceduresFromIds(model.response.data, EncOpenFormNew.getInstance().getNewIds());
            if (!isFromOrders) {
                if (page == 1)
                    ProcedureOrdersListModel.getCompletedInstance().response.data.clear();
                ProcedureOrdersListModel.getCompletedInstance().appendComplete(model);
                loadMoreListener.dataLoaded(model.response.meta);
            } else {
                if (page == 1)
                    ProcedureOrdersListModel.getPendingInstance().response.data.clear();
                ProcedureOrdersListModel.getPendingInstance().appendPending(model);
                loadMoreListener.dataLoaded(model.response.meta);
            }
            // The empty-view text is blanked after a valid reply; setListEmptyTv then sets the
            // message again only if the list is still empty.
            mProceduresListAdapter.notifyDataSetChanged();
            Util.setListViewEmptyViewText(mAQuery, NONE);
        }
        setListEmptyTv();
        updateSelectAllChk();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Sets the mode's empty message only when the adapter has no rows; with rows present the text
     * is left as it is.
     */
    private void setListEmptyTv() {
        if (mProceduresListAdapter.getItemCount() == 0) {
            if (isFromOrders) {
                Util.setEmptyTvWithParent(mAQuery, R.id.pre_order_lab_rv, "No procedure order found. Press plus(+) button to add new procedure order.");

            } else {
                Util.setEmptyTvWithParent(mAQuery, R.id.pre_order_lab_rv, "No procedure result found. Press plus(+) button to add new procedure result.");

            }
        }
    }

    /**
     * Does nothing when the list is not valid or the id string is not valid; otherwise each order
     * whose id occurs in pnIds gets checked set to true, and no row is unchecked here.
     */
    private void selectProceduresFromIds(ArrayList<ProcedureOrder> procedureOrders, String pnIds) {
        if (ListUtil.isValidArrayList(procedureOrders) && TextUtils.isValidValues(pnIds)) {
            for (ProcedureOrder procedureOrder : procedureOrders) {
                if (pnIds.contains(procedureOrder.id)) {
                    procedureOrder.checked = true;
                }
            }
        }
    }

    /**
     * Set procedures adapter in the list
     */
    private void setProceduresAdapter() {
        // Assigns a new empty ArrayList to the shared model's data and hands that same list object
        // to the adapter, so rows from an earlier visit are dropped and the callback's clear and
        // append on response.data reach this adapter while response.data is not reassigned.
        if (isValidAct()) {
            if (!isFromOrders) {
                ProcedureOrdersListModel.getCompletedInstance().response.data = new ArrayList<>();
                mProceduresListAdapter = new ProceduresListAdapter(
                        getAct(), ProcedureOrdersListModel.getCompletedInstance().response.data);

            } else {
                ProcedureOrdersListModel.getPendingInstance().response.data = new ArrayList<>();
                mProceduresListAdapter = new ProceduresListAdapter(
                        getAct(), ProcedureOrdersListModel.getPendingInstance().response.data);
            }
            mRecyclerView.setIAdapter(mProceduresListAdapter);
            setListEmptyTv();
        }
    }

    /**
     * This method is used to get selected Ids from the list
     *
     * @return comma separated ids
     */
    public String getSelectedIds() {

        // Returns the ids of checked rows joined by ListUtil.getListByKey on the "id" field, or
        // NONE when no adapter exists yet.
        return mProceduresListAdapter != null ? ListUtil.getListByKey((mProceduresListAdapter.getSelected()), "id") : NONE;
    }

    /**
     * Stores the reply in the shared GeneralModel, shows its message, and on a valid code reloads
     * with progress without resetting page.
     */
    public void deleteTestCallback(Object caller, final Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {

            loadProceduresFromApi(true);
        }
    }

    /**
     * On a valid code the list restarts at page 1 and reloads with progress; in provider-note mode
     * the preview is also updated for the id saved in mDeletedId when the delete was confirmed,
     * and the data passed on.
     */
    public void deleteOrderCallback(Object caller, final Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            page = 1;
            loadProceduresFromApi(true);
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                EncounterServicesUtil.getInstance().performPreviewUpdateOnDelete(getAct(), mDeletedId);
                setTransferData(null);
            }
        }
    }

    /**
     * Reads the file UUID from the shared OrderFileModel, so it must be called only after a report
     * reply with a valid UUID has been stored there.
     */
    private void showInterventionPDF() {
        if (isValidAct()) {
            BaseActivity.replaceFragmentByTag(getAct(), ViewInterventionOrderFragment.newInstance("FROM_PROCEDURE_ORDERS", OrderFileModel.getInstance().response.data.fileUUID));
        }
    }

    /**
     * Requisition report reply for orders mode: it is stored in the shared OrderFileModel and the
     * viewer opens only when both the code and the UUID are valid.
     */
    public void getRequisitionFileCallBack(Object caller, final Object object) {
        OrderFileModel.getInstance().setList((OrderFileModel) object);

        if (ServiceUtil.isValidCode(OrderFileModel.getInstance().response.code)) {
            if (OrderFileModel.getInstance().isValidUUID()) {
                showInterventionPDF();
            }
        }
    }

    /**
     * Result report reply for results mode, handled the same way as the requisition reply.
     */
    public void getResultFileCallBack(Object caller, final Object object) {
        OrderFileModel.getInstance().setList((OrderFileModel) object);
        if (ServiceUtil.isValidCode(OrderFileModel.getInstance().response.code)) {
            if (OrderFileModel.getInstance().isValidUUID()) {
                showInterventionPDF();
            }
        }
    }

    /**
     * Shows the server message and, on a valid code, reloads with progress without resetting page.
     */
    public void acknowledgeResultCallback(Object caller, final Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {

            loadProceduresFromApi(true);
        }
    }

    /**
     * Reply to both sign and unsign; shows the message and on a valid code reloads with progress
     * without resetting page.
     */
    public void signOrderCallback(Object caller, final Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {

            loadProceduresFromApi(true);
        }
    }


    /**
     * This Adapter is used to show the list of procedure orders.
     */
    private class ProceduresListAdapter extends RecyclerViewAdapter<ProcedureOrder> {

        Context context;
        ArrayList<ProcedureOrder> mList;
        LayoutInflater mInflater;
        private LabObservation mSelectedTest;

        public ProceduresListAdapter(Context context, ArrayList<ProcedureOrder> mList) {
            super(mList);
            this.context = context;
            this.mList = mList;
            mInflater = LayoutInflater.from(context);
        }


        @Override
        public long getItemId(int position) {
            // Each row's id is its position.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
            // Returns a holder for lab_order_item_new, or null when the activity is no longer
            // valid.
            return isValidAct() ? new ProceduresListRowHolder(ListItemUtil.getInflatedLayout(getAct(), R.layout.lab_order_item_new, parent)) : null;
        }

        @Override
        public void onBindData(RecyclerView.ViewHolder holder, final ProcedureOrder model) {
            ProceduresListRowHolder viewHolder = (ProceduresListRowHolder) holder;

            setOrderingProvider(viewHolder, model);
            setAssignedToProvider(viewHolder, model);
            setOrderingNumber(viewHolder, model);
            setStatus(viewHolder, model);
            setProcedures(viewHolder, model);

            // Order date is reformatted from yyyy-MM-dd HH:mm:ss to MM/dd/yyyy h:mm a with the
            // "On: " prefix; without a date the text is NONE.
            if (model.orderDatetime != null)
                viewHolder.tvOrderDate.setText(
                        ON_COLON
                                + DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss",
                                "MM/dd/yyyy"
                                        + " "
                                        + "h:mm a", model.orderDatetime));

            else
                viewHolder.tvOrderDate.setText(NONE);
            viewHolder.tvOrderDate.setTextColor(getResources().getColor(R.color.cyan_light));
            // The edit icon is hidden first because a recycled row may still show it; it appears
            // only for unsigned orders and opens the add-order screen in orders mode with this
            // order, reloading when data comes back.
            viewHolder.ivViewResult.setVisibility(View.GONE);
            if (!model.signed) {
                viewHolder.ivViewResult.setVisibility(View.VISIBLE);
                viewHolder.ivViewResult.setImageResource(R.drawable.ic_edit_result);
                viewHolder.ivViewResult.setOnClickListener((v) -> {
                    if (isValidAct()) {

                        AddProcedureOrderFragment addProcedureOrderFragment = AddProcedureOrderFragment.newInstance(true, model, mNavigationDirection);
                        addProcedureOrderFragment.setDataPassListener((cb) -> {
                            autocheckAndReload();
                        });
                        BaseActivity.replaceFragmentByTag(getAct(), addProcedureOrderFragment);
                    }
                });
            }

            viewHolder.ivPrint.setVisibility(View.VISIBLE);
            // Print requests the result report in results mode and the requisition report in
            // orders mode; both replies lead to showInterventionPDF.
            viewHolder.ivPrint.setOnClickListener((v) -> {
                if (!isFromOrders)
                    mService.getResultReport(model.id, new CallBack(ProcedureOrderListFragment.this, "getResultFileCallBack"), true);
                else
                    mService.getRequisitionReport(model.id, new CallBack(ProcedureOrderListFragment.this, "getRequisitionFileCallBack"), true);
            });
            // An order that cannot be deleted shows its noDeleteReason instead of a dialog; after
            // a confirmed delete the id is saved in mDeletedId before the request, for
            // deleteOrderCallback to use.
            viewHolder.ivDelete.setOnClickListener((v) -> {
                if (isValidAct()) {
                    if (!model.canDelete) {
                        showToast(TextUtils.getValidText(model.noDeleteReason));
                        return;
                    }
                    DialogUtil.showConformationDialog(getAct(), LabsUtil.CONFIRMATION_MESSAGE, "Are you sure you want to delete this procedure order?",
                            (which) -> {
                                if (which == DialogUtil.CONFIRM_YES) {
                                    mDeletedId = model.id;
                                    mService.deleteProcedure(model.id, RadiologyUtil.getEncounterByDirection(mSelectedPatient, mNavigationDirection), new CallBack(ProcedureOrderListFragment.this, "deleteOrderCallback"),
                                            true);


                                }
                            });
                }
            });
            viewHolder.ivDelete.setImageResource(R.drawable.ic_delete);

            // Signed orders lose delete and show unsign only in orders mode when canUnsign is
            // true; in provider-note mode orders from another encounter lose the sign button.
            // Unsigned orders hide print and show delete and sign with the sign icon.
            if (model.signed) {
                viewHolder.ivDelete.setVisibility(View.GONE);
                if (isFromOrders && model.canUnsign) {
                    viewHolder.ivSign.setImageResource(R.drawable.ic_unsign);
                    viewHolder.ivSign.setVisibility(View.VISIBLE);

                } else
                    viewHolder.ivSign.setVisibility(View.GONE);
                viewHolder.ivPrint.setVisibility(View.VISIBLE);

                if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                    if (model.otherEncounterOrder)
                        viewHolder.ivSign.setVisibility(View.GONE);
                }
            } else {
                goneViews(viewHolder.ivPrint);
                showViews(viewHolder.ivDelete, viewHolder.ivSign);
                viewHolder.ivSign.setImageResource(R.drawable.ic_sign);
            }

            // Provider-note mode hides print and results mode hides delete, overriding the
            // sign-state choices above.
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                goneViews(viewHolder.ivPrint);
            }
            if (!isFromOrders) {
                goneViews(viewHolder.ivDelete);
            }
            // A signed order that cannot be unsigned shows noUnsignReason. Otherwise the second
            // argument to signProcedure is true to sign and false to unsign: an unsigned order
            // sends true, a signed order with canUnsign sends false.
            viewHolder.ivSign.setOnClickListener((v) -> {
                if (!model.canUnsign && model.signed) {
                    showToast(TextUtils.getValidText(model.noUnsignReason));
                    return;
                }
                DialogUtil.showConformationDialog(getAct(), LabsUtil.CONFIRMATION_MESSAGE, model.signed && model.canUnsign ? "Are you sure you want to un-sign this procedure order?" :
                                "Are you sure you want to sign this procedure order?",
                        (which) -> {
                            if (which == DialogUtil.CONFIRM_YES)
                                mService.signProcedure(model.id, !(model.signed && model.canUnsign),
                                        new CallBack(ProcedureOrderListFragment.this, "signOrderCallback"), true);
                        });
            });

            // Acknowledge is offered only for an unacknowledged order that has a result, after a
            // confirmation dialog.
            if (!model.acknowledged && model.hasResult) {
                viewHolder.ivAck.setVisibility(View.VISIBLE);
                if (isValidAct())
                    viewHolder.ivAck.setOnClickListener((v) -> {
                        DialogUtil.showConformationDialog(getAct(), LabsUtil.CONFIRMATION_MESSAGE,
                                "Are you sure you want to acknowledge this procedure result?",
                                (which) -> {
                                    if (which == DialogUtil.CONFIRM_YES)
                                        mService.acknowledgeProcedureResult(model.id,
                                                new CallBack(ProcedureOrderListFragment.this, "acknowledgeResultCallback"), true);
                                });
                    });
            } else
                goneViews(viewHolder.ivAck);
            // Orders mode hides the status and acknowledge legends, results mode hides the linked
            // icon; then the linked icon and checkbox are hidden for every row, and provider-note
            // mode shows the checkbox again below.
            if (isFromOrders) goneViews(viewHolder.ivStatusLegend, viewHolder.ivAckLegend);
            else {
                goneViews(viewHolder.linkedImgView);
            }

            goneViews(viewHolder.linkedImgView, viewHolder.checked);

            // The old listener is removed before setChecked so binding a recycled row does not
            // fire the previous row's listener. Orders from another encounter show unchecked and
            // disabled; a toggle on any other row updates the model, the select-all box and
            // EncOpenFormNew, then rebinds that row.
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                showViews(viewHolder.checked);
                viewHolder.checked.setOnCheckedChangeListener(null);
                viewHolder.checked.setChecked(!model.otherEncounterOrder && model.checked);
                viewHolder.checked.setEnabled(!model.otherEncounterOrder);
                viewHolder.checked.setClickable(true);
                viewHolder.checked.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (!model.otherEncounterOrder) {
                        model.checked = isChecked;
                        updateSelectAllChk();
                        updateBottomBtn(model.id, isChecked);
                        notifyItemChanged(getItemPosition(model));
                    }
                });
            }
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                goneViews(viewHolder.ivPrint);
            }

            // For an inactive patient every action icon is hidden; this runs last so it wins over
            // all the visibility rules above.
            if (!mSelectedPatient.isActive) {

                goneViews(viewHolder.ivAck, viewHolder.ivSign, viewHolder.ivPrint, viewHolder.ivViewResult, viewHolder.ivDelete, viewHolder.linkedImgView);

            }


        }

        /**
         * Results mode shows and colours by resultStatus, orders mode by status. Draft or partial
         * sets draf_bg, completed sets low_bg, and signed sets ack_bg only in orders mode; other
         * values set no background here. The reviewed flag shows the final legend and acknowledged
         * shows the acknowledge legend.
         */
        private void setStatus(ProceduresListRowHolder viewHolder, ProcedureOrder model) {
            String status = model.status;
            if (!isFromOrders) {
                status = model.resultStatus;
                viewHolder.tvStatus.setText(
                        TextUtils.makeFirstLetterCapital(model.resultStatus));
            } else {
                viewHolder.tvStatus.setText(
                        TextUtils.makeFirstLetterCapital(model.status));
            }
            if (status.equalsIgnoreCase("draft") || status.equalsIgnoreCase("partial")) {
                viewHolder.mStatusLayout.setBackgroundResource(R.drawable.draf_bg);
                viewHolder.mStatusLayout.setBackgroundResource(R.drawable.draf_bg);
            }
            viewHolder.ivStatusLegend.setVisibility(View.GONE);
            if (model.reviewed) {
                viewHolder.ivStatusLegend.setVisibility(View.VISIBLE);
                viewHolder.ivStatusLegend.setImageResource(R.drawable.ic_final);
            }
            if (status.equalsIgnoreCase("completed")) {
                viewHolder.mStatusLayout.setBackgroundResource(R.drawable.low_bg);
            }
            if (status.equalsIgnoreCase("signed") && isFromOrders)
                viewHolder.mStatusLayout.setBackgroundResource(R.drawable.ack_bg);

            viewHolder.ivAckLegend.setVisibility(model.acknowledged ? View.VISIBLE : View.GONE);

            viewHolder.tvStatus.setTextColor(getResources().getColor(R.color.white));
        }

        /**
         * Fills the provider row with its label string and the ordering provider name in the
         * secondary grey.
         */
        private void setOrderingProvider(ProceduresListRowHolder viewHolder, ProcedureOrder model) {
            viewHolder.tvProviderNameLbl.setText(getString(R.string.lab_provider_label));
            viewHolder.tvProviderName.setText(model.orderingProviderName);
            setSecondaryColor(viewHolder.tvProviderName);
        }

        /**
         * Shows the order-number label followed directly by the order number, in the same cyan as
         * the date.
         */
        private void setOrderingNumber(ProceduresListRowHolder viewHolder, ProcedureOrder model) {
            viewHolder.textViewOrderNo.setText(getString(R.string.lab_order_no_label)
                    + model.orderNumber);
            viewHolder.textViewOrderNo.setTextColor(getResources().getColor(R.color.cyan_light));
        }

        /**
         * The assigned-to row appears only when assignTo is valid and not "0"; the name falls back
         * through TextUtils.getValidText.
         */
        private void setAssignedToProvider(ProceduresListRowHolder viewHolder, ProcedureOrder model) {
            if (TextUtils.isValidValues(model.assignTo) && !model.assignTo.equalsIgnoreCase("0")) {
                viewHolder.mAssignTo.setVisibility(View.VISIBLE);
                viewHolder.tvAssignedToLbl.setText(getString(R.string.lab_assign_to_label));
                viewHolder.tvAssignedTo.setText(TextUtils.getValidText(model.assignToName));
                setSecondaryColor(viewHolder.tvAssignedTo);
            } else
                viewHolder.mAssignTo.setVisibility(View.GONE);
        }


        /**
         * Removes earlier child views, then inflates one lab_test_item per procedure. Urgency is
         * hidden when empty; the result date shows only when hasResult is set, a result exists and
         * its date is valid; the add-result icon shows only for a signed order and switches to the
         * edit icon when a result exists.
         */
        private void setProcedures(ProceduresListRowHolder viewHolder, final ProcedureOrder order) {

            viewHolder.mTestLayout.removeAllViews();

            if (ListUtil.isValidArrayList(order.procedures)) {

                for (Procedure model : order.procedures) {
                    View view = null;
                    if (isValidAct())
                        view = LayoutInflater.from(getAct()).inflate(R.layout.lab_test_item, null);

                    TextView tvTestName = (TextView) view.findViewById(R.id.labTestTV).findViewById(R.id.leftLabelTV);
                    TextView tvUrgencyLbl = (TextView) view.findViewById(R.id.labUrgencyTV).findViewById(R.id.leftLabelTV);
                    TextView tvUrgency = (TextView) view.findViewById(R.id.labUrgencyTV).findViewById(R.id.rightLabelTV);
                    ImageView ivAddResult = view.findViewById(R.id.imgAddResult);
                    goneViews(view.findViewById(R.id.labSpecimenTV));
                    if (model.result != null)
                        ivAddResult.setImageResource(R.drawable.ic_edit_result);

                    TextView tvResultDate = (TextView) view.findViewById(R.id.tvResultDate);

                    tvTestName.setTextColor(getResources().getColor(R.color.cyan_light));
                    tvTestName.setText(model.code + " " + model.shortDescription);
                    if (model.urgency != null && !model.urgency.isEmpty()) {
                        tvUrgency.setText(TextUtils.makeFirstLetterCapital(model.urgency));
                        tvUrgencyLbl.setText(getString(R.string.lab_urgency_label));
                    } else
                        view.findViewById(R.id.labUrgencyTV).setVisibility(View.GONE);

                    if (model.hasResult && model.result != null && TextUtils.isValidValues(model.result.resultDate)) {
                        tvResultDate.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", model.result.resultDate));
                        LabsUtil.setSecondaryColory(tvResultDate);
                        showViews(tvResultDate);
                    } else goneViews(tvResultDate);
                    ivAddResult.setVisibility(order.signed ? View.VISIBLE : View.GONE);
                    viewHolder.mTestLayout.addView(view);
                    // The procedure is stored as the icon's tag and read back on click. The click
                    // clears the mode's filter and the result draft, then opens the add-result
                    // screen with this procedure and order, reloading when data comes back.
                    ivAddResult.setTag(model);
                    ivAddResult.setOnClickListener((v) -> {
                        if (isFromOrders) {
                            ProcedureFilterModel.onClearData();
                        } else {
                            ProcedureFilterModel.onClearDataResult();
                        }
                        Procedure procedure = (Procedure) v.getTag();

                        AddProcedureResultModel.getInstance().onClear();

                        if (isValidAct()) {

                            AddProcedureResultFragment addProcedureResultFragment = AddProcedureResultFragment.newInstance(false, procedure, order, mNavigationDirection);
                            addProcedureResultFragment.setDataPassListener((cb) -> {
                                autocheckAndReload();
                            });
                            BaseActivity.replaceFragmentByTag(getAct(), addProcedureResultFragment);
                        }
                    });

                }

            }
        }


        /**
         * Fixed grey used for provider and assigned-to names.
         */
        private void setSecondaryColor(TextView textView) {
            textView.setTextColor(Color.parseColor("#707070"));
        }

        /**
         * Collects every row whose checked flag is set, in list order; returns an empty list when
         * mList is not valid.
         */
        private ArrayList<ProcedureOrder> getSelected() {

            ArrayList<ProcedureOrder> selectedItems = new ArrayList<>();
            if (ListUtil.isValidArrayList(mList)) {
                for (ProcedureOrder model : mList) {
                    if (model.checked)
                        selectedItems.add(model);
                }
            }
            return selectedItems;
        }


        /**
         * Returns false at the first unchecked row and true when all rows are checked; an invalid
         * list returns false, which keeps select-all unchecked.
         */
        public boolean allItemsChecked() {
            if (ListUtil.isValidList(mList)) {
                for (ProcedureOrder model : mList) {
                    if (!model.checked)
                        return false;
                }
                return true;
            }

            return false;
        }

        /**
         * Sets the checked key on the rows through ListUtil with "otherEncounterOrder" as the
         * extra key, redraws, and returns the selected ids when checking or NONE when unchecking.
         */
        public String updateAllItemsStatus(boolean isChecked) {
            ListUtil.checkListByKeyNotLinkedWithOtherEnc(mList, "checked", isChecked, "otherEncounterOrder");
            notifyDataSetChanged();
            return isChecked ? getSelectedIds() : NONE;
        }


    }

    /**
     * Each labelled row in lab_order_item_new is a container holding leftLabelTV and rightLabelTV,
     * so the helpers find the container first and then the label inside it. The labOrderTV
     * container serves two views: its left label holds the order number and its right label the
     * status. The lab name row is always hidden.
     */
    class ProceduresListRowHolder extends RecyclerView.ViewHolder {

        TextView tvLabName, tvLabNameLbl, textViewOrderNo, tvProviderName, tvProviderNameLbl, tvAssignedTo, tvAssignedToLbl, tvStatus, tvOrderDate, tvSignStatus;
        LinearLayout mAssignTo, mParentView;

        ImageView linkedImgView, ivAck, ivSign, ivDelete, ivPrint, ivViewResult, ivStatusLegend, ivAckLegend;
        LinearLayoutCompat mTestLayout, mStatusLayout;
        CheckBox checked;


        ProceduresListRowHolder(View itemView) {
            super(itemView);

            tvLabName = getRightLabelFromView(itemView, R.id.labTitleTv).findViewById(R.id.rightLabelTV);
            tvLabNameLbl = getLeftLabelFromView(itemView, R.id.labTitleTv);
            textViewOrderNo = getLeftLabelFromView(itemView, R.id.labOrderTV);
            tvProviderName = getRightLabelFromView(itemView, R.id.labProviderTv);
            tvProviderNameLbl = getLeftLabelFromView(itemView, R.id.labProviderTv);
            tvAssignedTo = getRightLabelFromView(itemView, R.id.assignToName);
            tvAssignedToLbl = getLeftLabelFromView(itemView, R.id.assignToName);
            tvStatus = (TextView) itemView.findViewById(R.id.labOrderTV).findViewById(R.id.rightLabelTV);
            tvOrderDate = (TextView) itemView.findViewById(R.id.textViewOrderDate);
            tvSignStatus = (TextView) itemView.findViewById(R.id.tvSignStatus);
            mAssignTo = (LinearLayout) itemView.findViewById(R.id.assignToName);
            mParentView = (LinearLayout) itemView.findViewById(R.id.labParentView);
            linkedImgView = (ImageView) itemView.findViewById(R.id.imgLinkedGoals);
            ivAck = (ImageView) itemView.findViewById(R.id.imgAckStatus);
            ivSign = (ImageView) itemView.findViewById(R.id.imgSign);
            ivDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
            ivPrint = (ImageView) itemView.findViewById(R.id.imgPrint);
            mTestLayout = (LinearLayoutCompat) itemView.findViewById(R.id.llTests);
            ivViewResult = (ImageView) itemView.findViewById(R.id.imgViewResult);
            ivStatusLegend = (ImageView) itemView.findViewById(R.id.imgStatus);
            ivAckLegend = (ImageView) itemView.findViewById(R.id.imgAck);
            mStatusLayout = (LinearLayoutCompat) itemView.findViewById(R.id.llStatus);
            checked = (CheckBox) itemView.findViewById(R.id.checked);

            tvLabName.setVisibility(View.GONE);
            tvLabNameLbl.setVisibility(View.GONE);
        }

        private TextView getLeftLabelFromView(View view, int id) {

            return (TextView) view.findViewById(id).findViewById(R.id.leftLabelTV);

        }

        private TextView getRightLabelFromView(View view, int id) {
            return (TextView) view.findViewById(id).findViewById(R.id.rightLabelTV);

        }

    }
}
