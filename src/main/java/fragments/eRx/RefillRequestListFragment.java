/*
 * Shows refill requests in a paged, pull-to-refresh list that ERXService fills and the shared
 * RefillRequestModel singleton holds. onViewCreated first draws any cached data, then
 * getRefillRequestAPI resets RefillReqSearchModel's page to 1 and requests that page.
 * getRefillsCallBack stores the result and rebuilds the adapter, while the load-more listener
 * raises the page and loadMoreCallBack appends to the same shared list. When
 * ERXUtils.isFromPatPager accepts mDirection, the title, menu and filter bar are skipped and
 * requests are limited to the patient's pid. The search screen, the filter bar's clear icon and a
 * broadcast receiver (registered in onStart, unregistered in onDestroyView) all reload page one.
 */
package fragments.eRx;

import activities.BaseActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.eRx.models.ERXSearchModel;
import fragments.eRx.models.RefillReqSearchModel;
import fragments.eRx.models.RefillRequestModel;
import fragments.eRx.models.RxPatient;
import fragments.eRx.models.RxSigModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.ConversionUtil;
import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.FilterUtil;
import util.utilities.LayoutUtil;
import util.utilities.PaginationUtil;
import util.utilities.ReceiverUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.listAdapterUtil.OnCustomClickListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class RefillRequestListFragment extends BaseFragment {
    private AQuery mAQuery;
    private IRecyclerView mListView;
    private RefillListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PaginationUtil mPagination;
    private ERXService erxService;

    public static final String EMPTY_MSG = "No refill request found.";

    /**
     * Both messages start as NONE and change only when a response carries a non-empty flagMsg.
     * flagMessage is later handed to the detail screen on item click.
     */
    private String flagMessage = NONE;
    private String linkedMessage = NONE;
    /**
     * isLoadingMore is true while a new page may be requested: onLoadMore sets it false and
     * loadMoreCallBack sets it true again. mLoadingData blocks a second page-one request until
     * getRefillsCallBack clears it.
     */
    private boolean isLoadingMore = true;
    private boolean mLoadingData = false;
    /**
     * Filled from the "key" argument in onCreate. It picks pager mode, decides whether load-more
     * is attached, and decides whether rows get a long-click menu.
     */
    private String mDirection = NONE;

    /**
     * Holds the same list object as ERXSearchModel.filterStr, taken at construction. The
     * clear-filter handler points it at the model's list again after onClearData.
     */
    private ArrayList<String> mAppliedFilters = ERXSearchModel.getInstance().filterStr;

    private RefillRequestListFragment() {
    }

    /**
     * Stores the direction under "key" in the arguments bundle, which is where onCreate reads it
     * back.
     */
    public static RefillRequestListFragment newInstance(String mDirection) {
        RefillRequestListFragment fragment = new RefillRequestListFragment();
        Bundle args = new Bundle();
        args.putString("key", mDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Without valid arguments, mDirection keeps its NONE default and the fragment acts as the
        // main list.
        if (isValidArgs()) {
            mDirection = getArgStr("key");
        }
        erxService = new ERXService(getAct());
        mPagination = new PaginationUtil();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refill_requests, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getAct(), view);
        mListView = RecyclerViewUtil.getIRecyclerWithFloatBtn(mAQuery,
                R.id.rx_refill_rv, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mListView);
        // Blanks the empty-view text so no old empty message shows before the first response
        // arrives.
        Util.setListViewEmptyViewText(mAQuery, "");

        // Draws whatever the singleton still holds from an earlier load, so the list is not blank
        // while the new request runs.
        if (RefillRequestModel.getInstance().isValidData()) {
            setRefillAdapter(false);
        }

        // Shows a blocking dialog only when the patient pager fragment is not in the back stack.
        // Swipe-to-refresh always loads without one.
        getRefillRequestAPI(!Util.isFragInStack(getAct(),
                Constants.TAG.FRAGMENT_PATIENT_PAGER));

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout,
                () -> getRefillRequestAPI(false));
        RefreshLayoutUtil.setRefreshScrollListener(mListView, mSwipeRefreshLayout);

        // The filter chip bar exists only on the standalone list, which matches the search menu
        // that is inflated only there.
        if (!ERXUtils.isFromPatPager(mDirection)) {
            updateSearchFilters();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!ERXUtils.isFromPatPager(mDirection)) {
            setActionBarTitle("Refill Requests", null, false);
        }
        // Paired with the unregister call in onDestroyView.
        ReceiverUtil.registerReceiver(getAct(), mNewMsgReceiver, "REFILL_LIST_UPDATE_ACTION");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!ERXUtils.isFromPatPager(mDirection)) {
            inflater.inflate(R.menu.erx_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search_action_menu) {
            getSearchFilterFrag();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing unless this fragment is on top. A call made while mLoadingData is set is
     * dropped, not queued. The page resets to 1 so a refresh after scrolling starts over, and the
     * page number goes to the service as a string.
     */
    private void getRefillRequestAPI(boolean dialog) {
        if (Util.isFragmentOnTop(getAct(), RefillRequestListFragment.class.getName())) {
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            if (!mLoadingData) {
                mLoadingData = true;
                RefillReqSearchModel.getInstance().page = 1;
                erxService.getRefillRequests(mDirection, getPid(),
                        new CallBack(this, "getRefillsCallBack"),
                        NONE + RefillReqSearchModel.getInstance().page, dialog);
            }
        }
    }

    /**
     * The pid filter applies only in pager mode; the main list sends NONE and is not limited to a
     * patient.
     */
    private String getPid() {
        return ERXUtils.isFromPatPager(mDirection) ? getPatPid() : NONE;
    }

    /**
     * The CallBack objects are built with this method's name as a string, so a rename must update
     * those strings too. The second argument is the fresh model; setList loads it into the
     * singleton, and code and message become strings by concatenation.
     */
    public void getRefillsCallBack(Object object, Object object1) {
        RefillRequestModel.getInstance().setList((RefillRequestModel) object1);
        String code = (RefillRequestModel.getInstance().response.code) + NONE;
        String msg = (RefillRequestModel.getInstance().response.message) + NONE;
        // With a valid code, stores pagination meta when present, then either rebuilds the adapter
        // from page one or, with no data, removes the adapter and shows EMPTY_MSG. With a bad
        // code, shows the empty text and the server message in a dialog.
        if (ServiceUtil.isValidCode(code)) {
            if (RefillRequestModel.getInstance().response.meta != null) {
                mPagination.setPaginationMeta(RefillRequestModel.getInstance().response.meta.pagination);
            }
            if (RefillRequestModel.getInstance().isValidData()) {
                // Flag messages are overwritten only by a non-empty flagMsg, so values from an
                // earlier load persist through responses without one.
                if (RefillRequestModel.getInstance().response.data.flagMsg != null && !RefillRequestModel.getInstance().response.data.flagMsg.isEmpty()) {
                    flagMessage = RefillRequestModel.getInstance().response.data.flagMsg;
                    linkedMessage = RefillRequestModel.getInstance().response.data.linkedPatientMsg;
                }
                setRefillAdapter(false);
            } else {
                if (isValidRv()) {
                    mListView.setAdapter(null);
                }
                Util.setEmptyTvWithParent(mAQuery, R.id.rx_refill_rv, EMPTY_MSG);
            }
        } else {
            Util.setEmptyTvWithParent(mAQuery, R.id.rx_refill_rv, EMPTY_MSG);
            DialogUtil.showStaticInfoDialog(getAct(), "Info!", msg);
        }
        // Runs on every path, so the spinner stops and mLoadingData clears even after an error
        // response.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        mLoadingData = false;
    }

    /**
     * With loadMore and an existing adapter, only notifies the adapter. The adapter keeps the list
     * reference it was built with, so new rows appear only if appendList added them to that same
     * list. Otherwise a new adapter is built over the singleton's response.data.list.
     */
    private void setRefillAdapter(boolean loadMore) {
        if (mAdapter != null && loadMore) {
            mAdapter.notifyDataSetChanged();
        } else {
            if (isValidRv()) {
                // Detaches the old adapter before the new one is set.
                mListView.setAdapter(null);
                mAdapter = new RefillListAdapter(getAct(), RefillRequestModel.getInstance().response.data.list);
                mAdapter.setOnItemClickListener(o -> performItemClick((RefillRequestModel.RxRequestQueueItem) o));
                // Load-more is wired only when mDirection is not valid text per
                // TextUtils.isTextValid, so pager-mode lists show only the first page.
                if (!TextUtils.isTextValid(mDirection)) {
                    RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mListView, new LoadMoreListener(mListView) {
                        @Override
                        public void onLoadMore() {
                            // Skips the request while one is in flight or when the pagination meta
                            // reports no next page, and only stops the spinner. Otherwise it
                            // locks, shows the spinner, raises the page and requests it. Example:
                            // after page 1 with a next page available, page becomes 2 and "2" is
                            // sent; if appendList rejects that response, page drops back to 1.
                            if (!isLoadingMore) {
                                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                                return;
                            }
                            if (mPagination.isNotValidNextPage(RefillReqSearchModel.getInstance().page)) {
                                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                                return;
                            }
                            isLoadingMore = false;
                            RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);
                            startLoading();
                            RefillReqSearchModel.getInstance().page = RefillReqSearchModel.getInstance().page + 1;
                            erxService.getRefillRequests(mDirection, getPid(),
                                    new CallBack(RefillRequestListFragment.this, "loadMoreCallBack"),
                                    NONE + RefillReqSearchModel.getInstance().page, false);
                        }
                    });
                }
                mListView.setIAdapter(mAdapter);
                mListView.setVisibility(View.VISIBLE);
            }
            // Clears the empty text whenever the adapter is rebuilt, even if the recycler is gone.
            Util.setListViewEmptyViewText(mAQuery, NONE);
        }
        RecyclerViewUtil.setRecyclerSetting(getAct(), mListView);
    }

    private boolean isValidRv() {
        return mListView != null;
    }

    /**
     * Opens the detail screen with the tapped item, the current direction and the last non-empty
     * flagMessage.
     */
    private void performItemClick(RefillRequestModel.RxRequestQueueItem itemObj) {
        BaseActivity.replaceFragmentByTag(getAct(),
                RefillRequestDetailFragment.newInstance(itemObj, mDirection, flagMessage));
    }

    /**
     * Row views are reused, so optional views are hidden first and shown again only when this row
     * has data for them. The warning text view stays hidden; a non-empty warnMsg shows only the
     * warning icon.
     */
    private void populatePrescriptionDetails(RefillListAdapter.RowViewHolder itemHolder,
                                             RxSigModel rxSigModel, String pharmName, String warnMsg) {
        ERXUtils.setRxMedName(rxSigModel, itemHolder.tvDrugName, Color.BLACK,
                Color.RED, "Requested Medication" + Constants.COLON_SPACE);

        itemHolder.tvWarnMsg.setVisibility(View.GONE);
        goneViews(itemHolder.imgWarning);

        if (TextUtils.isTextValid(warnMsg)) {
            showViews(itemHolder.imgWarning);
        }
        itemHolder.tvDateWritten.setText(TextUtils.getDifferentFontText("Date Written: ",
                rxSigModel.writtenDate));
        itemHolder.tvDispense.setText(TextUtils.getDifferentFontText("Dispense: ",
                TextUtils.getValidText(rxSigModel.quantity) + " " + TextUtils.getFormatTextNA(rxSigModel.quantityUnit)));
        itemHolder.tvRefills.setVisibility(View.VISIBLE);
        itemHolder.tvRefills.setText(TextUtils.getDifferentFontText("Requested Refills: ",
                rxSigModel.refills));
        goneViews(itemHolder.tvRoute);

        // The duration is turned into a string and then an integer, and the row is shown only
        // above zero. Example: duration 30 gives "Supply: 30 Days", while 0 or unparsable text
        // hides it.
        if (Util.getIntegerValue(rxSigModel.duration + NONE) > 0) {
            itemHolder.tvSupply.setVisibility(View.VISIBLE);
            itemHolder.tvSupply.setText(TextUtils.getDifferentFontText("Supply: ",
                    rxSigModel.duration + " Days"));
        } else {
            itemHolder.tvSupply.setVisibility(View.GONE);
        }

        itemHolder.tvSig.setText(TextUtils.getDifferentFontText("Sig: ", rxSigModel.patNotes));
        if (TextUtils.isTextValid(pharmName)) {
            itemHolder.tvPharmName.setVisibility(View.VISIBLE);
            itemHolder.tvPharmName.setText(TextUtils.getDifferentFontText("Pharmacy Name: ", pharmName));
        }
        goneViews(itemHolder.tvPharmacyNotes);
        // Pharmacy comments are hidden by the line above and shown again only when
        // TextUtils.isValidValues accepts them.
        if (TextUtils.isValidValues(rxSigModel.comments)) {
            itemHolder.tvPharmacyNotes.setText(TextUtils.getDifferentFontText("Comments From Pharmacy: ",
                    rxSigModel.comments));
            showViews(itemHolder.tvPharmacyNotes);
        }

        // "Not Allowed" only when the flag is present and not "Y" in any case. A null flag, "Y" or
        // "y" all show "Allowed".
        if (rxSigModel.isSubsPermit != null &&
                !rxSigModel.isSubsPermit.equalsIgnoreCase("Y")) {
            itemHolder.tvSubstitution.setText(TextUtils.getDifferentFontText("Substitution: ", "Not Allowed"));
        } else {
            itemHolder.tvSubstitution.setText(TextUtils.getDifferentFontText("Substitution: ", "Allowed"));
        }
    }

    /**
     * Sets or clears the strike-through bit on the name and sex/DOB views. OR adds just that bit
     * and AND-NOT removes just that bit, so other paint flags stay. The clear branch is needed
     * because a recycled holder may still carry the bit from a linked row.
     */
    private void populatePatientDetails(RefillListAdapter.RowViewHolder itemHolder, RxPatient patient, boolean isLinked) {
        itemHolder.tvPatientName.setText(TextUtils.getDifferentFontText("Patient" + Constants.COLON_SPACE,
                patient.getFullNameWithTitle()));
        itemHolder.tvPatientGender.setText(patient.getFormattedSexDob());

        if (isLinked) {
            itemHolder.tvPatientName.setPaintFlags(
                    itemHolder.tvPatientName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            itemHolder.tvPatientGender.setPaintFlags(
                    itemHolder.tvPatientGender.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            itemHolder.tvPatientName.setPaintFlags(
                    itemHolder.tvPatientName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            itemHolder.tvPatientGender.setPaintFlags(
                    itemHolder.tvPatientGender.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * True only for a non-null patient whose rcopiaId is valid text. onBindViewHolder uses it to
     * hide the red flag icon.
     */
    private boolean isValidPatRcopia(RxPatient patient) {
        return patient != null && TextUtils.isTextValid(patient.rcopiaId);
    }

    /**
     * Adds, in a fixed order, each date part that is valid text, and runs Util.appendNewHtmlLine
     * on the text built so far before each part. Missing parts are skipped, so a request with only
     * currReqDate yields one part. The result is shown as HTML in tvRequestedOnVals.
     */
    private String getAllDates(RefillRequestModel.CreationDate date) {
        String dateVal = NONE;
        if (TextUtils.isTextValid(date.orgReqDate)) {
            dateVal = Util.appendNewHtmlLine(dateVal) + "Creation Date: " + date.orgReqDate;
        }
        if (TextUtils.isTextValid(date.followUpNum)) {
            dateVal = Util.appendNewHtmlLine(dateVal) + "Follow Up Number: " + date.followUpNum;
        }
        if (TextUtils.isTextValid(date.currReqDate)) {
            dateVal = Util.appendNewHtmlLine(dateVal) + "Current Request Date: " + date.currReqDate;
        }
        return dateVal;
    }

    /**
     * The first matching rule wins, in this order: the GHB flag, the NADEAN flag, schedule "2"
     * with any refills text that TextUtils.isTextValid accepts, then more than 5 refills on
     * schedule "3", "4" or "5". A null permission or no match returns an empty string. Example:
     * schedule "4" with refills "6" gives 6 > 5 and the maximum-refills message, while refills "5"
     * gives "".
     */
    public static String getWarnMsg(RefillRequestModel.MedRestrictivePermission medRestrictivePermission,
                                    String refills) {
        int refillVal = TextUtils.getIntegerValue(refills);
        String message = "";
        if (medRestrictivePermission != null) {
            if (medRestrictivePermission.isGHB) {
                message = "Approval for this request requires reason for GHB use. Proceed by selecting Modify action to record patient\u2019s medical need for GHB use.";
            } else if (medRestrictivePermission.isNADEAN) {
                message = "Approval for this request requires provider\u2019s NADEAN. Proceed by selecting Modify action, to enter the NADEAN.";
            } else if (TextUtils.areTwoStrEqIgnore(medRestrictivePermission.schedule, "2")
                    && TextUtils.isTextValid(refills)) {
                message = "Refills are not allowed for Schedule II drugs, Proceed with Modify action to process this request.";
            } else if (refillVal > 5
                    && TextUtils.areTwoStringEqualIgnoreCase(medRestrictivePermission.schedule,
                    "3", "4", "5")) {
                message = "Maximum refills allowed for Schedule III - V drugs is 5. Proceed with Modify action to update and process this request.";
            }
        }
        return message;
    }

    /**
     * Case-insensitive match on either pending status; rows with these statuses skip the
     * getWarnMsg check.
     */
    private boolean isEPCS(String status) {
        return TextUtils.areTwoStringEqualIgnoreCase(status, "pending_changed", "pending_refill");
    }

    /**
     * Appends first and then notifies, and reopens isLoadingMore only after that, so the next
     * scroll can ask for the following page. It then stops both the load-more footer and the swipe
     * spinner.
     */
    public void loadMoreCallBack(Object caller, Object model) {
        appendList(model);
        setRefillAdapter(true);
        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Appends the page only when the pagination check accepts it, then stores a clone of that
     * page's pagination in the singleton's meta. Otherwise the page counter goes back one, so the
     * next scroll asks for the same page again.
     */
    private void appendList(Object model) {
        RefillRequestModel listModel = (RefillRequestModel) model;
        if (mPagination.isValidPage(listModel.response.meta.pagination)) {
            RefillRequestModel.getInstance().appendList(listModel);
            RefillRequestModel.getInstance().response.meta.pagination = listModel.response.meta.pagination.clone();
        } else {
            RefillReqSearchModel.getInstance().page = RefillReqSearchModel.getInstance().page - 1;
        }
    }

    /**
     * Pushes the search screen. When it reports back, the chip bar is redrawn, the filter strings
     * are rebuilt and page one reloads with a dialog.
     */
    private void getSearchFilterFrag() {
        pushScreen(ErxSearchFragment.getInstance(mDirection, () -> {
            updateSearchFilters();
            ERXSearchModel.getInstance().setFilterStr();
            getRefillRequestAPI(true);
        }));
    }

    private int getFiltersCount() {
        return mAppliedFilters.size();
    }

    /**
     * FilterUtil draws chips for the current filter strings and hands back the chip container,
     * label and clear icon, which are wired only when all three exist. Clear empties the chips,
     * resets the search model and reloads page one. After 2500 ms it redraws from the cleared
     * list, and the second removeAllViews stops setFlowLayout from adding to leftover chips.
     */
    private void updateSearchFilters() {
        FilterUtil.showAppliedFilters(mAQuery, ERXSearchModel.getInstance().filterStr, (filtersView, tvText, ivClearFilter) -> {
            if (ivClearFilter != null && tvText != null && filtersView != null) {
                ivClearFilter.setOnClickListener(v -> {
                    filtersView.removeAllViews();
                    ERXSearchModel.getInstance().onClearData();
                    mAppliedFilters = ERXSearchModel.getInstance().filterStr;
                    getRefillRequestAPI(true);
                    mUiHandler.postDelayed(() -> {
                        filtersView.removeAllViews();
                        FilterUtil.performClearResults(mAQuery, ERXSearchModel.getInstance().filterStr.size(), "");
                        FilterUtil.setFlowLayout(filtersView, ERXSearchModel.getInstance().filterStr);
                    }, 2500L);
                });
                // Tapping the chip area or its label opens the search screen again.
                filtersView.setOnClickListener(v -> getSearchFilterFrag());
                tvText.setOnClickListener(v -> getSearchFilterFrag());
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Drops view references so the fragment does not hold the old view tree, and unregisters
        // the receiver. Any exception is swallowed so super.onDestroyView always runs.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mListView = RecyclerViewUtil.clearRv(mListView);
            mAQuery = null;
            mAdapter = null;
            ReceiverUtil.unregisterReceiver(getAct(), mNewMsgReceiver);
        } catch (Exception e) {
            //exception ignored
        }
        super.onDestroyView();
    }

    /**
     * An inner class rather than a static one, so binding can call fragment helpers such as
     * getWarnMsg, getAct and mDirection. It wraps the list it is given without copying it.
     */
    public class RefillListAdapter extends RecyclerView.Adapter<RefillListAdapter.RowViewHolder> {
        private final Context mContext;
        private ArrayList<RefillRequestModel.RxRequestQueueItem> dataList = new ArrayList<>();
        private OnCustomClickListener mItemClickListener;

        public RefillListAdapter(Context context, ArrayList<RefillRequestModel.RxRequestQueueItem> dataList) {
            mContext = context;
            this.dataList = dataList;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public RefillListAdapter.RowViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.refill_request_item, viewGroup, false);
            return new RefillListAdapter.RowViewHolder(itemView);
        }

        /**
         * Fills one row. Each optional section is filled only when its source object is non-null,
         * and the prescription and patient parts need sigDispensed.
         */
        @Override
        public void onBindViewHolder(RefillListAdapter.RowViewHolder itemHolder, int position) {
            RefillRequestModel.RxRequestQueueItem itemObj = dataList.get(position);
            if (itemObj.creationDate != null) {
                itemHolder.tvDateRequested.setText(TextUtils.getDifferentFontText("Requested On: ", NONE, false));
                TextUtils.setItemLabelHtmlText(itemHolder.tvRequestedOnVals, getAllDates(itemObj.creationDate));
            }

            if (itemObj.provider != null) {
                itemHolder.tvPrescriber.setText(TextUtils.getDifferentFontText("Prescriber" + Constants.COLON_SPACE,
                        itemObj.provider.getFullName()));
            }

            itemHolder.imgRecommendedEducation.setVisibility(View.VISIBLE);
            itemHolder.imgRecommendedEducation.setOnClickListener(view -> {
            });

            RxSigModel sigDispensed;

            if (itemObj.sigDispensed != null) {
                sigDispensed = itemObj.sigDispensed;

                if (sigDispensed.sourceDrug != null) {
                    itemHolder.tvReceivedAs.setText(
                            TextUtils.getDifferentFontText("Received As: ", TextUtils.getValidText(sigDispensed.sourceDrug.sourceDrugDesc)));
                }

                String pharmName = (itemObj.pharmacy != null) ? itemObj.pharmacy.name : NONE;
                String warnMsg = NONE;

                // The restrictive-permission warning is skipped for the two EPCS pending statuses.
                if (!isEPCS(itemObj.status)) {
                    warnMsg = getWarnMsg(itemObj.medPermModel, itemObj.sigDispensed.drug.schedule);
                }
                populatePrescriptionDetails(itemHolder, sigDispensed, pharmName, warnMsg);

                RxPatient sourcePatInfo;
                boolean isLinked;

                // With a linked patient, the extra name and sex/DOB views show that patient.
                // isLinked then strikes through the source patient shown above.
                if (itemObj.linkedPatient == null) {
                    sourcePatInfo = itemObj.sourcePatient;
                    goneViews(itemHolder.tvPatientNameNew, itemHolder.tvPatientGenderNew);
                    isLinked = false;
                } else {
                    sourcePatInfo = itemObj.linkedPatient;
                    showViews(itemHolder.tvPatientNameNew, itemHolder.tvPatientGenderNew);
                    itemHolder.tvPatientNameNew.setText(TextUtils.getDifferentFontText("Patient" + Constants.COLON_SPACE,
                            itemObj.linkedPatient.getFullNameWithTitle()));
                    itemHolder.tvPatientGenderNew.setText(itemObj.linkedPatient.getFormattedSexDob());
                    isLinked = true;
                }

                // The panel is shown when the chosen patient is non-null, and
                // populatePatientDetails fills it from sourcePatient, with the strike-through set
                // by isLinked.
                if (sourcePatInfo != null) {
                    RxPatient patient = itemObj.sourcePatient;
                    itemHolder.llPatientPanel.setVisibility(View.VISIBLE);
                    populatePatientDetails(itemHolder, patient, isLinked);

                } else {
                    itemHolder.llPatientPanel.setVisibility(View.GONE);
                }

                if (itemObj.patient != null) {
                    String val = NONE;

                    if (TextUtils.isValidValues(itemObj.patient.weight)) {
                        ConversionUtil.WeightLbsOz weight = ConversionUtil.kgToLbzOz(itemObj.patient.weight);
                        val = TextUtils.getDifferentColorText("Weight" + Constants.COLON_SPACE,
                                weight.toString());
                        if (TextUtils.isValidValues(itemObj.patient.weightObservedDate)) {
                            val += " | " + TextUtils.getDifferentColorText("Last Verified: ",
                                    itemObj.patient.weightObservedDate);
                        }
                    }
                    goneViews(itemHolder.tvPatientVitals);
                }
            }
            // The red flag is hidden when the row's patient has a valid rcopiaId or a linked
            // patient exists. It shows in every other case, including a null patient.
            itemHolder.imgRedFlag.setVisibility((isValidPatRcopia(itemObj.patient) || itemObj.linkedPatient != null)
                    ? View.GONE : View.VISIBLE);

            // Forwards the tap to the listener set in setRefillAdapter, which opens the detail
            // screen.
            itemHolder.itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(itemObj);
                }
            });

            // For rcopia view patient chart
            if (TextUtils.areTwoStrEqIgnore(mDirection, NONE)) {
                // The option list is built on each long press; the chart option is added only when
                // the patient has both a valid rcopiaId and a valid pid. Returning false leaves
                // the long press unconsumed.
                itemHolder.itemView.setOnLongClickListener(view -> {
                    ArrayList<String> options = new ArrayList<>();
                    if (itemObj.patient != null && TextUtils.isTextValid(itemObj.patient.rcopiaId)
                            && TextUtils.isTextValid(itemObj.patient.pid)) {
                        options.add(ERXUtils.VIEW_PATIENT_CHART);
                    }
                    DialogUtil.showOptionDialog(getAct(), NONE, ListUtil.getArrayFromList(options), item -> {
                        if (options.get(item).equalsIgnoreCase(ERXUtils.VIEW_PATIENT_CHART)) {
                            ERXUtils.invokePatSummView(getAct(), ERXUtils.getMappedPatObj(itemObj.patient));

                        } else if (options.get(item).equalsIgnoreCase("View Pharmacy Details")) {
                            RxPharmacyDetailDialogFragment.getInstance(itemObj.pharmacy)
                                    .show(getAct().getSupportFragmentManager(), RxPharmacyDetailDialogFragment.class.getName());

                        } else if (options.get(item).equalsIgnoreCase("View Prescribed Medication")) {

                            MedDispensedDialogFragment.getInstance(itemObj.rxSig, NONE, NONE,
                                    "Prescribed Medication Details")
                                    .show(getAct().getSupportFragmentManager(), MedDispensedDialogFragment.class.getName());

                        } else if (options.get(item).equalsIgnoreCase("View Source Patient Details")) {

                            PatientDetailDialogFragment.getInstance(itemObj.sourcePatient, "")
                                    .show(getAct().getSupportFragmentManager(), MedDispensedDialogFragment.class.getName());
                        }
                    });
                    return false;
                });
            }
        }

        public void setOnItemClickListener(OnCustomClickListener itemClickListener) {
            this.mItemClickListener = itemClickListener;
        }

        /**
         * Looks up every row view once, when the holder is created, so binding does not search the
         * view tree again.
         */
        class RowViewHolder extends RecyclerView.ViewHolder {
            TextView tvPrescriber;
            TextView tvDrugName;
            TextView tvReceivedAs;
            TextView tvDateWritten;
            TextView tvDispense;
            TextView tvWarnMsg;
            TextView tvDateRequested;
            TextView tvRequestedOnVals;
            TextView tvRefills;
            TextView tvSupply;
            TextView tvRoute;
            TextView tvSig;
            TextView tvSubstitution;
            TextView tvPharmName;
            TextView tvPharmacyNotes;
            TextView tvPatientName;
            TextView tvPatientNameNew;
            TextView tvPatientGender;
            TextView tvPatientGenderNew;
            LinearLayout llPatientPanel;
            ImageView imgRedFlag;
            ImageView imgRecommendedEducation;
            ImageView imgWarning;
            TextView tvPatientVitals;

            RowViewHolder(View itemView) {
                super(itemView);
                tvPrescriber = itemView.findViewById(R.id.tv_prescriber);
                tvDrugName = itemView.findViewById(R.id.tvDrugName);
                tvReceivedAs = itemView.findViewById(R.id.tvReceivedAs);
                tvDateWritten = itemView.findViewById(R.id.tvDateWritten);
                tvDispense = itemView.findViewById(R.id.tvDispense);
                tvWarnMsg = itemView.findViewById(R.id.tv_perm_msg);
                tvDateRequested = itemView.findViewById(R.id.tvDateRequested);
                tvRequestedOnVals = itemView.findViewById(R.id.tv_requested_on_values);
                tvRefills = itemView.findViewById(R.id.tvRefills);
                tvSupply = itemView.findViewById(R.id.tvSupply);
                tvRoute = itemView.findViewById(R.id.tv_route);
                tvSig = itemView.findViewById(R.id.tvNotes);
                tvSubstitution = itemView.findViewById(R.id.tvSubstitution);
                tvPharmName = itemView.findViewById(R.id.tv_pharmacy_name);
                tvPharmacyNotes = itemView.findViewById(R.id.tvPharmacyNotes);
                tvPatientName = itemView.findViewById(R.id.tvPatientName);
                tvPatientNameNew = itemView.findViewById(R.id.tvPatientNameNew);
                tvPatientGender = itemView.findViewById(R.id.tvPatientGender);
                tvPatientGenderNew = itemView.findViewById(R.id.tvPatientGenderNew);
                llPatientPanel = itemView.findViewById(R.id.llPatientInfoPanel);
                imgRedFlag = itemView.findViewById(R.id.imgPatientAdded);
                imgRecommendedEducation = itemView.findViewById(R.id.imgRecommendedEducation);
                imgWarning = itemView.findViewById(R.id.img_warning);
                tvPatientVitals = itemView.findViewById(R.id.tvPatientVitals);
            }
        }
    }

    /**
     * Reloads page one only when this fragment is on top, the action matches case-insensitively,
     * and TextUtils.areSimpleAndCommaSepStrEqual matches the patient pid to the comma-separated
     * "refill_pids" extra.
     */
    private final BroadcastReceiver mNewMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (isFragOnTop(RefillRequestListFragment.class.getName())
                    && intent != null && intent.getAction() != null
                    && intent.getAction().equalsIgnoreCase("REFILL_LIST_UPDATE_ACTION")
                    && TextUtils.areSimpleAndCommaSepStrEqual(getPatPid(), intent.getStringExtra("refill_pids"))) {
                getRefillRequestAPI(false);
            }
        }
    };
}
