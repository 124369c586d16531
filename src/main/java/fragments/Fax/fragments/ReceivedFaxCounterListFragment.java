/*
 * Shows received faxes as a three-level drill-down on one ListView, driven by the received-list
 * state held in FaxLocalSettingsModel. In DEFAULT the list shows fax accounts, in COUNT it shows
 * per-sender counters for the chosen account, and in LIST it shows the faxes from the chosen
 * sender. Each level swaps its own adapter onto the same list. EFaxService requests answer through
 * public callback methods named in each CallBack; those methods store the response in a singleton
 * model and then rebuild or refresh the adapter. Back press and the close icon step back up a
 * level, and the list also supports pull-to-refresh, load-more paging and a multi-select action
 * mode for bulk operations.
 */
package fragments.Fax.fragments;

import activities.BaseActivity;
import activities.MainActivity;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.demievil.library.RefreshLayout;
import com.melnykov.fab.FloatingActionButton;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.Fax.adapters.FaxAccountListAdapter;
import fragments.Fax.adapters.FaxCounterListAdapter;
import fragments.Fax.adapters.FaxListAdapter;
import fragments.Fax.addressBook.AddAddressBookFragment;
import fragments.Fax.models.AddressBook;
import fragments.Fax.models.EFaxReceivedSearchModel;
import fragments.Fax.models.FaxAccount;
import fragments.Fax.models.FaxAccountsModel;
import fragments.Fax.models.FaxCounter;
import fragments.Fax.models.FaxCounterModel;
import fragments.Fax.models.FaxData;
import fragments.Fax.models.FaxLocalSettingsModel;
import fragments.Fax.models.FaxToListModel;
import fragments.Fax.models.ListLoadMoreModel;
import fragments.Fax.models.MultiFaxDataModel;
import fragments.Fax.models.PdfAttachmentDataModel;
import fragments.Fax.models.ReceivedFaxModel;
import fragments.Fax.services.EFaxService;
import fragments.Fax.setting.LinkPatientFragment;
import fragments.Fax.setting.models.LinkPatientDataModel;
import fragments.Fax.utils.FaxBulkActionsEnum;
import fragments.Fax.utils.FaxBulkOperationsUtil;
import fragments.Fax.utils.FaxUtil;
import fragments.Fax.utils.ZalteRoUtils;

import java.util.ArrayList;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.PaginationUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class ReceivedFaxCounterListFragment extends BaseFragment {
    /**
     * Used both as the dialog text when composing without a valid account and as the empty-list
     * text when the account load finds none.
     */
    private final String NO_FAX_MESSAGE = "You do not have an eFax number. Please contact your facility admin to get an eFax number";
    /**
     * Bundle key under which newInstance stores the load type argument.
     */
    private static final String LOAD_TYPE = "loadListKey";
    /**
     * Total fax count for the LIST level, copied from the response meta in updateEFaxListCallback;
     * 0 means no count is known yet, so the load-more limit check is skipped.
     */
    private int totalRecords = 0;
    private ListView mFaxListView;
    private FloatingActionButton btnNewFax;
    private FaxListAdapter mFaxListAdapter;
    private FaxCounterListAdapter mCounterAdapter;
    private ActionMode mActionMode;
    /**
     * True while the action mode is open; while set, tapping a fax toggles its selection instead
     * of opening it.
     */
    private boolean mMultiSelect;
    private TextView tvSelectedFaxNumber, tvFromFaxNumber;
    private ImageView imgToggleFaxes;
    private LinearLayout llToggleFaxPanel;
    /**
     * Static, so one refresh flag is shared by every instance of this fragment; it blocks a second
     * refresh while one is running and is cleared by setRefreshing.
     */
    private static boolean isRefresh = false;
    private CheckBox mChkSelectAllFax;
    private View listFooterView;
    private EFaxService mEFaxService;
    private RefreshLayout mRefreshLayout;
    /**
     * Gate for LIST-level load-more: cleared when a page request starts and set again in
     * eFaxLoadMoreCallBack, so only one next-page request runs at a time. COUNT-level paging keeps
     * its own flag in ListLoadMoreModel.
     */
    private boolean isLoadingMore = true;

    public ReceivedFaxCounterListFragment() {
    }

    /**
     * Stores loadType in the fragment arguments under LOAD_TYPE, so it survives fragment
     * re-creation.
     */
    public static ReceivedFaxCounterListFragment newInstance(String loadType) {
        ReceivedFaxCounterListFragment fragment = new ReceivedFaxCounterListFragment();
        Bundle args = new Bundle();
        args.putString(LOAD_TYPE, loadType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One service per fragment; getFaxCounters and getEFaxAPICall check it for null before
        // each request.
        mEFaxService = new EFaxService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_received_fax_list,
                container, false);
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The footer is inflated hidden and passed into the list setup; load-more shows it while a
        // page request runs and the load-more callbacks hide it again.
        listFooterView = inflater.inflate(R.layout.load_more_footer, null, false);
        listFooterView.setVisibility(View.GONE);
        // Builds the list inside the refresh layout, wiring pull-to-refresh to refreshListener and
        // bottom-of-list loading to loadMoreListener.
        mFaxListView = Util.getRefreshLayoutListView(mAQuery, listFooterView, refreshListener, loadMoreListener);
        Util.setListViewEmptyViewText(mAQuery, "");
        mRefreshLayout = Util.getRefreshLayout();
        // Shows any faxes already held in ReceivedFaxModel; setEFaxAdapter does nothing unless the
        // saved state is LIST.
        setEFaxAdapter(false);
        mFaxListView.setOnScrollListener(listScrollListener);
        mFaxListView.setOnItemClickListener(faxListClickListener);
        mFaxListView.setOnItemLongClickListener(faxListItemLongClickListener);
        btnNewFax = (FloatingActionButton) mAQuery.id(R.id.addFloatingBtn).getView();
        Util.setListViewEmptyViewText(mAQuery, NONE);
        llToggleFaxPanel = getLinearLayout(R.id.ll_toggle_fax_number, mAQuery);
        imgToggleFaxes = getImgView(mAQuery, R.id.img_close_number);
        tvSelectedFaxNumber = getTV(mAQuery, R.id.tv_selected_fax_number);
        tvFromFaxNumber = getTV(mAQuery, R.id.tv_from_fax_number);
        // Fills the account/sender panel from the saved state before any request returns, so the
        // header matches what the list will show.
        toggleReceivedList();
        mAQuery.id(R.id.tv_select_faxes).clicked(v -> openActionSheet());
        mChkSelectAllFax = mAQuery.id(R.id.chk_select_all_fax).getCheckBox();
        mChkSelectAllFax.setOnCheckedChangeListener(mSelectAllCheckChangeListener);
        // Moves a single-account user straight to COUNT and schedules the first load for the
        // current state.
        setDefaultForOne(true);
        RefreshLayoutUtil.setRefreshScrollListener(mFaxListView, mRefreshLayout);
        // Linking data from any earlier fax-to-patient flow is cleared each time this view is
        // built.
        LinkPatientDataModel.getInstance().clearData();
        btnNewFax.setOnClickListener(view1 -> {
            // Composing needs at least one valid fax account. The static attachment list and the
            // recipient model are cleared first so a new fax does not carry data from a previous
            // compose.
            if (FaxAccountsModel.getInstance().isValidFaxData()) {
                SendFaxFragment.mAttachmentList.clear();
                FaxToListModel.getInstance().onClear();
                FaxUtil.invokeSendFax(getAct(), "COMPOSE", null, NONE, NONE);
            } else {
                DialogUtil.showInformationDialog(getActivity(), NONE, NO_FAX_MESSAGE, result -> {
                });
            }
        });
        // The close icon steps back one level, the same way onCustomBackPress does, except that in
        // DEFAULT it does nothing instead of leaving the screen.
        imgToggleFaxes.setOnClickListener(view1 -> {
            setPreviousState();
            if (mIsSetPrevious) {
                handleState();
                return;
            }
            switch (FaxLocalSettingsModel.getInstance().mReceivedListSetting.mFaxState) {
                case DEFAULT:
                    break;
                case COUNT:
                    updateCountSate();
                    break;
                case LIST:
                    setListState();
                    break;
            }
        });
        // The compose button is shown only when the access-control model allows sending faxes.
        btnNewFax.setVisibility(GlobalACLModel.getInstance().isSendFax() ? View.VISIBLE : View.GONE);
    }

    /**
     * In DEFAULT, a user with exactly one account skips the account list: setCountState runs once
     * on the cached accounts and again after loadFaxAccounts returns fresh ones. When
     * isInitialLoad is true, handleStatesByDefault is posted 450 ms later so it sees the final
     * state. Refreshes pass false, so they only adjust the state and leave the loading to
     * loadRefreshRecords.
     */
    private void setDefaultForOne(boolean isInitialLoad) {
        if (FaxLocalSettingsModel.getInstance().mReceivedListSetting.mFaxState == FaxLocalSettingsModel.FaxListState.DEFAULT) {
            setCountState();
            FaxUtil.getInstance().loadFaxAccounts(getAct(), isInitialLoad, result -> {
                setCountState();
                if (isInitialLoad) {
                    mUiHandler.postDelayed(this::handleStatesByDefault, 450);
                }
            });
        } else {
            if (isInitialLoad) {
                mUiHandler.postDelayed(this::handleStatesByDefault, 450);
            }
        }
    }

    /**
     * Selects the only account and moves to COUNT. With several accounts, or none, the state is
     * left as it is.
     */
    private void setCountState() {
        if (FaxAccountsModel.getInstance().isOnlyOneAccount()) {
            FaxLocalSettingsModel.getInstance().mReceivedListSetting.toAccount = FaxAccountsModel.getInstance().response.data.faxAccountList.get(0);
            FaxLocalSettingsModel.getInstance().mReceivedListSetting.mFaxState = FaxLocalSettingsModel.FaxListState.COUNT;
        }
    }


    /**
     * Set by setPreviousState when a state saved by the search model was restored; handleState
     * clears it after acting on it.
     */
    private boolean mIsSetPrevious;

    /**
     * If a search was started from the DEFAULT or COUNT level, the state saved with that search is
     * put back into the list settings. The search state and the filter layout are cleared in every
     * case, so going back also drops any active filter.
     */
    private void setPreviousState() {
        if (EFaxReceivedSearchModel.getInstance().mFaxState != null && !EFaxReceivedSearchModel.getInstance().isListState()) {
            mIsSetPrevious = true;
            FaxLocalSettingsModel.getInstance().mReceivedListSetting.mFaxState = EFaxReceivedSearchModel.getInstance().mFaxState;
        }
        EFaxReceivedSearchModel.getInstance().clearWithState();
        FaxParentFragment.clearFilterLayout();
    }

    /**
     * Renders whatever level the saved state names. COUNT shows cached counters at once when they
     * are valid and then reloads them without a progress dialog, and with a progress dialog when
     * nothing is cached. LIST reloads from the page saved in the list settings.
     */
    private void handleStatesByDefault() {
        Logger.log("handleStatesByDefault");
        boolean isShowProgress = true;
        switch (FaxLocalSettingsModel.getInstance().mReceivedListSetting.mFaxState) {
            case DEFAULT:
                Logger.log("handleStatesBy Default");
                setDefaultState();
                break;
            case COUNT:
                Logger.log("handleStatesBy COUNT");
                toggleReceivedList();
                if (FaxCounterModel.getInstance().isValidFaxCounterData()) {
                    setCounterAdapter(false);
                    isShowProgress = false;
                }
                getFaxCounters("", ListLoadMoreModel.getCountListLoadMoreInstance().page, isShowProgress);
                break;
            case LIST:
                Logger.log("handleStatesBy LIST");
                toggleReceivedList();
                getEFaxAPICall(FaxLocalSettingsModel.getInstance().mReceivedListSetting.page, EFaxReceivedSearchModel.getInstance().getFaxNumber(), false);
                break;
        }
    }

    /**
     * Back from LIST to COUNT: the selected sender is dropped and the counters reload, while the
     * selected account is kept so the To: header stays.
     */
    private void setListState() {
        FaxLocalSettingsModel.getInstance().mReceivedListSetting.mFaxState = FaxLocalSettingsModel.FaxListState.COUNT;
        FaxLocalSettingsModel.getInstance().mReceivedListSetting.dialedNumber = null;
        getFaxCounters("", ListLoadMoreModel.getCountListLoadMoreInstance().page, true);
    }

    /**
     * The toggle panel is hidden because no account is selected at this level; accounts are
     * fetched only when the cached set is not valid.
     */
    private void setDefaultState() {
        llToggleFaxPanel.setVisibility(View.GONE);
        if (FaxAccountsModel.getInstance().isValidFaxData()) {
            setAccountsAdapter();
        } else {
            FaxUtil.getInstance().loadFaxAccounts(getActivity(), true, result -> setAccountsAdapter());
        }
    }

    /**
     * Drills into one sender: the search state is cleared, the sender and the LIST state are
     * saved, and the current page field is stored so a later handleStatesByDefault reloads the
     * same page.
     */
    private void loadReceivedFaxList(FaxCounter fax) {
        EFaxReceivedSearchModel.getInstance().clearWithState();
        FaxLocalSettingsModel.getInstance().mReceivedListSetting.dialedNumber = fax;
        FaxLocalSettingsModel.getInstance().mReceivedListSetting.mFaxState = FaxLocalSettingsModel.FaxListState.LIST;
        FaxLocalSettingsModel.getInstance().mReceivedListSetting.page = page;
        toggleReceivedList();
        getEFaxAPICall(page, EFaxReceivedSearchModel.getInstance().getFaxNumber(), true);
    }

    /**
     * Acts on the type of the tapped row, which tells the current level: an account opens its
     * counters, a counter opens that sender's faxes, and a fax is either toggled in the selection
     * or opened.
     */
    private final AdapterView.OnItemClickListener faxListClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            final Object object = adapterView.getItemAtPosition(position);
            if (object instanceof FaxAccount) {
                EFaxReceivedSearchModel.getInstance().clearWithState();
                // The adapter is removed right away so account rows stay off the list while the
                // counters request is in flight.
                mFaxListView.setAdapter(null);
                FaxLocalSettingsModel.getInstance().mReceivedListSetting.toAccount = (FaxAccount) object;
                FaxLocalSettingsModel.getInstance().mReceivedListSetting.mFaxState = FaxLocalSettingsModel.FaxListState.COUNT;
                toggleReceivedList();
                getFaxCounters("", ListLoadMoreModel.getCountListLoadMoreInstance().page, true);
            }
            if (object instanceof FaxCounter) {
                loadReceivedFaxList((FaxCounter) object);
            } else if (object instanceof FaxData) {
                final FaxData faxData = (FaxData) object;
                if (mMultiSelect) {
                    // In multi-select, a tap adds or removes the fax in the shared selection, then
                    // updates the title count and the select-all box and redraws the check marks;
                    // the fax is not opened.
                    final MultiFaxDataModel multiFaxDataModel = getMultiFaxDataModel();
                    if (multiFaxDataModel.containsItem(faxData)) {
                        MultiFaxDataModel.getInstance().removeFaxData(faxData);
                    } else {
                        MultiFaxDataModel.getInstance().addFaxData(faxData);
                    }
                    updateActionModeTitle();
                    updateSelectAllCheck();
                    mFaxListAdapter.notifyDataSetChanged();
                    return;
                }
                // Attachment, thumbnail-index and task state from a previously viewed fax is
                // cleared before the viewer opens this one.
                PdfAttachmentDataModel.clearModel();
                ZalteRoUtils.getThumbnailIndexList().clear();
                AppData.getInstance().setTaskDataFax(null);
                FaxUtil.invokeZalteroPdf(getAct(), "FAX_LIST_RECEIVED", faxData, "", faxData.uuid, null, false);
            }
        }
    };

    /**
     * Returns true so a long press is consumed and does not also fire the item click. Only fax
     * rows have a long-press menu.
     */
    private final AdapterView.OnItemLongClickListener faxListItemLongClickListener = (adapterView, view, i, l) -> {
        final Object object = adapterView.getItemAtPosition(i);
        if (object instanceof FaxData) {
            final FaxData faxData = (FaxData) object;
            showLongClickMenu(faxData);
        }
        return true;
    };


    @Override
    public void onCustomBackPress() {
        // The back order is LIST to COUNT to DEFAULT to leaving the fax screen. A single-account
        // user leaves straight from COUNT, because the account level is skipped for them.
        setPreviousState();
        if (mIsSetPrevious) {
            handleState();
            return;
        }
        switch (FaxLocalSettingsModel.getInstance().mReceivedListSetting.mFaxState) {
            case DEFAULT:
                Util.popupSpecificFragment(MainActivity.sMainInstance, FaxParentFragment.class.getName());
                break;
            case COUNT:
                updateCountSate();
                break;
            case LIST:
                setListState();
                break;
        }
    }

    /**
     * Used after a saved search state was restored: a single-account user leaves the screen, and
     * anyone else sees the restored level rendered again.
     */
    private void handleState() {
        mIsSetPrevious = false;
        if (FaxAccountsModel.getInstance().isOnlyOneAccount()) {
            Util.popupSpecificFragment(MainActivity.sMainInstance, FaxParentFragment.class.getName());
        } else {
            handleStatesByDefault();
        }
    }

    /**
     * Back from COUNT: the account selection is dropped, then the screen either closes for a
     * single account or shows the account list and sets DEFAULT.
     */
    private void updateCountSate() {
        FaxLocalSettingsModel.getInstance().mReceivedListSetting.toAccount = null;
        if (FaxAccountsModel.getInstance().isOnlyOneAccount()) {
            Util.popupSpecificFragment(MainActivity.sMainInstance, FaxParentFragment.class.getName());
        } else {
            setDefaultState();
            FaxLocalSettingsModel.getInstance().mReceivedListSetting.mFaxState = FaxLocalSettingsModel.FaxListState.DEFAULT;
        }
    }


    /**
     * Stores the received-fax response, records paging meta only for a valid code, and rebuilds
     * the fax list only when the data is also valid; anything else shows the empty text.
     */
    public void getEFaxListCallback(Object caller, Object controller) {
        ReceivedFaxModel.getInstance().setList((ReceivedFaxModel) controller);
        if (ServiceUtil.isValidCode(ReceivedFaxModel.getInstance().response.code)) {
            PaginationUtil.getInstance().setPaginationMeta(ReceivedFaxModel.getInstance().response.meta);
        }
        if (ServiceUtil.isValidCode(ReceivedFaxModel.getInstance().response.code) && ReceivedFaxModel.getInstance().isValidFaxData()) {
            setEFaxAdapter(false);
            toggleReceivedList();
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No faxes found.");
        }
    }

    private void toggleReceivedList() {
        // With no break, COUNT runs on into the LIST branch, so both states end with the panel
        // visible and the number labels filled.
        switch (FaxLocalSettingsModel.getInstance().mReceivedListSetting.mFaxState) {
            case DEFAULT:
                llToggleFaxPanel.setVisibility(View.GONE);
                break;
            case COUNT:
                llToggleFaxPanel.setVisibility(View.VISIBLE);
                populateSelectedNumberInfo();
            case LIST:
                llToggleFaxPanel.setVisibility(View.VISIBLE);
                populateSelectedNumberInfo();
                break;
        }
    }

    /**
     * The To: label comes from the selected account. The From: label and the select-faxes link
     * show only when a sender is selected and the state in use is LIST; while a filter with a
     * saved state is applied, that saved state decides instead of the current one. A filter
     * without a saved state always shows them.
     */
    private void populateSelectedNumberInfo() {
        String value = "";
        if (FaxLocalSettingsModel.getInstance().mReceivedListSetting != null) {
            if (FaxLocalSettingsModel.getInstance().mReceivedListSetting.toAccount != null) {
                value = getToContact();
            }
            if (FaxLocalSettingsModel.getInstance().mReceivedListSetting.dialedNumber != null) {
                tvFromFaxNumber.setText(getFromContact());
                if (EFaxReceivedSearchModel.getInstance().isFilterApplied() && EFaxReceivedSearchModel.getInstance().mFaxState != null) {
                    switch (EFaxReceivedSearchModel.getInstance().mFaxState) {
                        case DEFAULT:
                            setFromNumVisibility(false);
                            break;
                        case COUNT:
                            setFromNumVisibility(false);
                            break;
                        case LIST:
                            setFromNumVisibility(true);
                            break;
                    }
                } else {
                    if (EFaxReceivedSearchModel.getInstance().isFilterApplied()) {
                        setFromNumVisibility(true);
                    } else {
                        if (FaxLocalSettingsModel.getInstance().mReceivedListSetting.mFaxState != null) {
                            switch (FaxLocalSettingsModel.getInstance().mReceivedListSetting.mFaxState) {
                                case DEFAULT:
                                    setFromNumVisibility(false);
                                    break;
                                case COUNT:
                                    setFromNumVisibility(false);
                                    break;
                                case LIST:
                                    setFromNumVisibility(true);
                                    break;
                            }
                        }
                    }
                }

            } else {
                tvFromFaxNumber.setText("");
                setFromNumVisibility(false);
            }
        }
        tvSelectedFaxNumber.setText(value);
        // The whole panel is hidden when no account is selected, even when a sender is set.
        if (!TextUtils.isValidValues(value)) {
            llToggleFaxPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Builds "To: " plus the title and a space when the title is valid, then the masked account
     * id; for example a title "Front Desk" gives "To: Front Desk " followed by the masked number.
     * Returns an empty string when no account is selected.
     */
    private String getToContact() {
        final FaxAccount faxAccount = FaxLocalSettingsModel.getInstance().mReceivedListSetting.toAccount;
        if (faxAccount != null) {
            return new StringBuilder()
                    .append("To: ")
                    .append(TextUtils.isValidValues(faxAccount.title) ? faxAccount.title + " " : "")
                    .append(PhoneNumberMaskUtil.getMaskedText(faxAccount.accountId))
                    .toString();
        }
        return "";
    }

    /**
     * Needs a selected sender; its only caller checks dialedNumber for null first. It follows the
     * same pattern as getToContact, using the sender name and the masked dialed number.
     */
    private String getFromContact() {
        final FaxCounter faxData = FaxLocalSettingsModel.getInstance().mReceivedListSetting.dialedNumber;
        return new StringBuilder()
                .append("From: ")
                .append(TextUtils.isValidValues(faxData.numberDialedName) ? faxData.numberDialedName + " " : "")
                .append(PhoneNumberMaskUtil.getMaskedText(faxData.numberDialed))
                .toString();
    }

    private void getFaxCounters(String mSearchTerm, int page, boolean isShowProgress) {
        if (mEFaxService != null) {
            // The response arrives in getEFaxCounterCallBack, which is referred to by its name in
            // this CallBack.
            mEFaxService.getFaxCounters(mSearchTerm, String.valueOf(page), new CallBack(this, "getEFaxCounterCallBack"), isShowProgress);
        }
    }

    /**
     * Replaces the counter model with the response, records paging meta on a valid code, rebuilds
     * the counter list when there is data, and always ends any running pull-to-refresh.
     */
    public void getEFaxCounterCallBack(Object caller, Object controller) {
        FaxCounterModel.getInstance().setList((FaxCounterModel) controller);
        if (ServiceUtil.isValidCode(FaxCounterModel.getInstance().response.code)) {
            PaginationUtil.getInstance().setPaginationMeta(FaxCounterModel.getInstance().response.meta);
        }
        if (ServiceUtil.isValidCode(FaxCounterModel.getInstance().response.code) && FaxCounterModel.getInstance().isValidFaxCounterData()) {
            setCounterAdapter(false);
            toggleReceivedList();
            Util.setListViewEmptyViewText(mAQuery, NONE);
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No faxes found.");
        }
        setRefreshing();
    }

    /**
     * Only draws in LIST state, so a late fax response cannot replace the account or counter rows.
     * For load-more the existing adapter is notified; otherwise a new adapter is built over the
     * model's list. Either way the first visible row is read before the change and restored after
     * it.
     */
    private void setEFaxAdapter(boolean isLoadMoreCalled) {
        if (isValidAct() && isShowingList()) {
            if (ReceivedFaxModel.getInstance().isValidFaxData()) {
                RecyclerViewUtil.setListTopText(mAQuery, ReceivedFaxModel.getInstance().response.meta);
                if (mFaxListAdapter != null && isLoadMoreCalled) {
                    int position = getPosition();
                    mFaxListAdapter.notifyDataSetChanged();
                    setSelection(position);
                } else {
                    int position = getPosition();
                    mFaxListView.setAdapter(null);
                    mFaxListAdapter = new FaxListAdapter(getActivity(), ReceivedFaxModel.getInstance().response.data.eFaxList, false, false);
                    mFaxListView.setAdapter(mFaxListAdapter);
                    setSelection(position);
                }
                Util.setListViewEmptyViewText(mAQuery, "");
            } else {
                RecyclerViewUtil.hideListTopView(mAQuery);
                mFaxListView.setAdapter(null);
                Util.setListViewEmptyViewText(mAQuery, "No faxes found.");
            }
        }
    }

    /**
     * Unlike setEFaxAdapter this does not check the state, so a counter response rebuilds the list
     * whatever level is shown. The same scroll restore is done with getCountPosition.
     */
    private void setCounterAdapter(boolean isLoadMoreCalled) {
        if (isValidAct()) {
            RecyclerViewUtil.hideListTopView(mAQuery);
            if (FaxCounterModel.getInstance().isValidFaxCounterData()) {
                RecyclerViewUtil.setListTopText(mAQuery, FaxCounterModel.getInstance().response.meta);
                if (mCounterAdapter != null && isLoadMoreCalled) {
                    int position = getCountPosition();
                    mCounterAdapter.notifyDataSetChanged();
                    setSelection(position);
                } else {
                    int position = getCountPosition();
                    mFaxListView.setAdapter(null);
                    mCounterAdapter = new FaxCounterListAdapter(getActivity(), FaxCounterModel.getInstance().response.data.counterList, true);
                    mFaxListView.setAdapter(mCounterAdapter);
                    mCounterAdapter.notifyDataSetChanged();
                    setSelection(position);
                }
                Util.setListViewEmptyViewText(mAQuery, "");
            } else {
                RecyclerViewUtil.hideListTopView(mAQuery);
                mFaxListView.setAdapter(null);
                Util.setListViewEmptyViewText(mAQuery, "No faxes found.");
            }
        }
    }

    /**
     * Account rows use their own adapter; the list is cleared first so old counter or fax rows
     * never stay behind when the accounts are invalid.
     */
    private void setAccountsAdapter() {
        if (isValidAct()) {
            RecyclerViewUtil.hideListTopView(mAQuery);
            mFaxListView.setAdapter(null);
            if (FaxAccountsModel.getInstance().isValidFaxData()) {
                mAccountsAdapter = new FaxAccountListAdapter(getActivity(), FaxAccountsModel.getInstance().response.data.faxAccountList, false);
                mFaxListView.setAdapter(mAccountsAdapter);
                Util.setListViewEmptyViewText(mAQuery, "");
            } else {
                setEmptyListWithNoAccount();
            }
        }
    }

    private FaxAccountListAdapter mAccountsAdapter;

    /**
     * A swipe reloads the current level without a progress dialog.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = () -> loadRefreshRecords(false);

    /**
     * The menu gets one entry, adding the fax's number to the address book, and only when the fax
     * has no sender name; with no entries no dialog is shown.
     */
    private void showLongClickMenu(final FaxData faxData) {
        final ArrayList<String> listModels = new ArrayList<>();
        if (TextUtils.getFormatText(faxData.numberDialedName).isEmpty()) {
            listModels.add(CCMUtils.MENU_ADD_TO_INBOX);
        }
        if (!listModels.isEmpty()) {
            DialogUtil.showOptionDialog(getAct(), NONE, ListUtil.getArrayFromList(listModels), position -> {
                if (listModels.get(position).equalsIgnoreCase(CCMUtils.MENU_LINK_PATIENT)) {
                    BaseActivity.replaceFragmentByTag(getActivity(), LinkPatientFragment.newInstance(faxData));
                } else if (listModels.get(position).equalsIgnoreCase(CCMUtils.MENU_ADD_TO_INBOX)) {
                    // A new entry is prefilled only with the fax's accountId as its number; every
                    // other field is set to an empty string for the add screen to complete.
                    final AddressBook addressBook = new AddressBook();
                    addressBook.id = "";
                    addressBook.fax = faxData.accountId;
                    addressBook.name = "";
                    addressBook.created = "";
                    addressBook.updated = "";
                    addressBook.practiceId = "";
                    addressBook.createdBy = "";
                    addressBook.updatedBy = "";
                    BaseActivity.replaceFragmentByTag(getActivity(), AddAddressBookFragment.newInstance(NONE, addressBook));
                }
            });
        }
    }

    private boolean isShowingList() {
        return FaxLocalSettingsModel.getInstance().mReceivedListSetting.mFaxState == FaxLocalSettingsModel.FaxListState.LIST;
    }

    /**
     * Restores a scroll position read before an adapter change. Positions 0 and -1 (no adapter)
     * are skipped; otherwise it scrolls one row past it, for example a first visible row of 10
     * gives setSelection(11).
     */
    private void setSelection(int position) {
        if (position > 0) {
            mFaxListView.setSelection(position + 1);
        }
    }

    /**
     * -1 means there is no fax adapter or list yet, which setSelection ignores.
     */
    private int getPosition() {
        return mFaxListAdapter == null || mFaxListView == null ? -1 : mFaxListView.getFirstVisiblePosition();
    }

    private int getCountPosition() {
        return mCounterAdapter == null || mFaxListView == null ? -1 : mFaxListView.getFirstVisiblePosition();
    }


    /**
     * Makes this fragment the receiver of back presses and closes any open multi-select, clearing
     * the selection.
     */
    public void setBackListener() {
        BaseActivity.setOnCustomBackPressListener(this);
        destroyActionMode(true);
    }

    //Callbacks
    private final RefreshLayout.OnLoadListener loadMoreListener = new RefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            // The footer is hidden at the start of every load attempt and shown again only when a
            // request is really sent.
            listFooterView.setVisibility(View.GONE);
            switch (FaxLocalSettingsModel.getInstance().mReceivedListSetting.mFaxState) {
                case DEFAULT:
                    setLoading(false);
                    break;
                case COUNT:
                    final ListLoadMoreModel listLoadMoreInstance = ListLoadMoreModel.getCountListLoadMoreInstance();
                    // COUNT paging uses the shared ListLoadMoreModel: one request at a time, and
                    // it stops once the pages already loaded cover the total. For example page 3
                    // with a limit of 20 gives 60, which is over a total of 50, so nothing more
                    // loads. A total of 0 skips that check.
                    if (!listLoadMoreInstance.isLoadingMore) {
                        setLoading(false);
                        return;
                    }
                    if (listLoadMoreInstance.totalRecords != 0 && (listLoadMoreInstance.page * listLoadMoreInstance.pageLimit) > listLoadMoreInstance.totalRecords) {
                        setLoading(false);
                        return;
                    }
                    listLoadMoreInstance.isLoadingMore = false;
                    listFooterView.setVisibility(View.VISIBLE);
                    // The page is advanced before the request; appendFaxCountList steps it back
                    // when the response page is not valid.
                    listLoadMoreInstance.page = listLoadMoreInstance.page + 1;
                    if (mEFaxService != null) {
                        mEFaxService.getFaxCounters("", String.valueOf(listLoadMoreInstance.page), new CallBack(ReceivedFaxCounterListFragment.this, "eFaxCounterLoadMoreCallBack"), false);
                    }
                    break;

                case LIST:
                    // LIST paging uses this fragment's page, pageLimit and totalRecords. While
                    // pageLimit is still 0 the product is 0 and never exceeds the total, so
                    // loading goes on until a list response has supplied the real limit.
                    if (!isLoadingMore) {
                        setLoading(false);
                        return;
                    }
                    if (totalRecords != 0 && (page * pageLimit) > totalRecords) {
                        setLoading(false);
                        return;
                    }
                    isLoadingMore = false;
                    setLoading(true);
                    listFooterView.setVisibility(View.VISIBLE);
                    // The page field is advanced inside the call, so the request asks for the next
                    // page; appendFaxList steps it back when the response page is not valid.
                    mEFaxService.getReceivedFaxList(getDialedNumber(), String.valueOf(page = (page + 1)), EFaxReceivedSearchModel.getInstance().getFaxNumber(), new CallBack(ReceivedFaxCounterListFragment.this, "eFaxLoadMoreCallBack"), false);
                    break;
            }
        }
    };

    private final AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            final View childAt = mFaxListView == null || mFaxListView.getChildCount() == 0 ? null : mFaxListView.getChildAt(0);
            final int top = childAt == null ? 0 : childAt.getTop();
            mRefreshLayout.setEnabled(top >= 0);
        }
    };

    /**
     * setDefaultForOne runs first, so a DEFAULT state for a single-account user has already
     * switched to COUNT before the switch below. A refresh that starts while one is running only
     * stops the spinner. Otherwise both the LIST page and the counter page go back to 1 before the
     * reload.
     */
    private void loadRefreshRecords(boolean showProgress) {
        setDefaultForOne(false);
        if (isRefresh) {
            setRefreshing();
        } else {
            isRefresh = true;
            page = 1;
            switch (FaxLocalSettingsModel.getInstance().mReceivedListSetting.mFaxState) {
                case DEFAULT:
                    // The DEFAULT level only refreshes the accounts; the list is redrawn only
                    // through the empty-text message when no account is valid.
                    FaxUtil.getInstance().loadFaxAccounts(getAct(), false, result -> {
                        setRefreshing();
                        setEmptyListWithNoAccount();
                    });
                    break;
                case COUNT:
                    ListLoadMoreModel.getCountListLoadMoreInstance().page = 1;
                    getFaxCounters("", ListLoadMoreModel.getCountListLoadMoreInstance().page, false);
                    break;
                case LIST:
                    getEFaxAPICall(page, EFaxReceivedSearchModel.getInstance().getFaxNumber(), showProgress);
                    break;
            }
        }
    }

    private void setEmptyListWithNoAccount() {
        if (!FaxAccountsModel.getInstance().isValidFaxData()) {
            Util.setListViewEmptyViewText(mAQuery, NO_FAX_MESSAGE);
        }
    }

    /**
     * Stops the spinner only for a refresh this fragment started, then clears the shared flag so
     * the next swipe can reload.
     */
    private void setRefreshing() {
        if (mRefreshLayout != null && isRefresh) {
            mRefreshLayout.setRefreshing(false);
            isRefresh = false;
        }
    }

    private void setLoading(boolean isLoading) {
        if (mRefreshLayout != null) {
            mRefreshLayout.setLoading(isLoading);
        }
    }

    //LoadMore CallBack
    public void eFaxLoadMoreCallBack(Object caller, Object controller) {
        appendFaxList(controller);
        setEFaxAdapter(true);
        setLoading(false);
        listFooterView.setVisibility(View.GONE);
        isLoadingMore = true;
    }

    /**
     * The COUNT counterpart of eFaxLoadMoreCallBack; it frees the flag held in ListLoadMoreModel.
     */
    public void eFaxCounterLoadMoreCallBack(Object caller, Object controller) {
        appendFaxCountList(controller);
        setCounterAdapter(true);
        setLoading(false);
        listFooterView.setVisibility(View.GONE);
        ListLoadMoreModel.getCountListLoadMoreInstance().isLoadingMore = true;
    }

    /**
     * A valid page is appended to the cached counters and its meta replaces the stored meta, so
     * the total shown on top stays current. A response whose page is not valid rolls the page
     * number back, so the next scroll asks for that page again.
     */
    private void appendFaxCountList(Object controller) {
        final FaxCounterModel faxCounterModel = (FaxCounterModel) controller;
        if (ServiceUtil.isValidCode(faxCounterModel.response.code)) {
            if (PaginationUtil.getInstance().isValidPage(faxCounterModel.response.meta)) {
                FaxCounterModel.getInstance().appendCounterList(faxCounterModel);
                FaxCounterModel.getInstance().response.meta = faxCounterModel.response.meta.clone();
            } else {
                final ListLoadMoreModel listLoadMoreInstance = ListLoadMoreModel.getCountListLoadMoreInstance();
                listLoadMoreInstance.page = listLoadMoreInstance.page - 1;
            }
        }
    }

    /**
     * Same rule as appendFaxCountList, for received faxes and the fragment's own page field.
     */
    private void appendFaxList(Object controller) {
        final ReceivedFaxModel faxModel = (ReceivedFaxModel) controller;
        if (ServiceUtil.isValidCode(faxModel.response.code)) {
            if (PaginationUtil.getInstance().isValidPage(faxModel.response.meta)) {
                ReceivedFaxModel.getInstance().appendReceivedFaxes(faxModel);
                ReceivedFaxModel.getInstance().response.meta = faxModel.response.meta.clone();
            } else {
                --page;
            }
        }
    }

    /**
     * The sender filter always comes from the selected counter; the dialedNumber parameter is
     * passed as the fax-number argument, which callers fill from the search model.
     */
    public void getEFaxAPICall(int page, String dialedNumber, boolean showProgress) {
        if (mEFaxService != null) {
            mEFaxService.getReceivedFaxList(getDialedNumber(), String.valueOf(page), dialedNumber, new CallBack(this, "updateEFaxListCallback"), showProgress);
        }
    }

    /**
     * Empty string when no sender is selected, which happens when the list is requested without
     * drilling into a counter.
     */
    private String getDialedNumber() {
        if (FaxLocalSettingsModel.getInstance().mReceivedListSetting.dialedNumber != null) {
            return FaxLocalSettingsModel.getInstance().mReceivedListSetting.dialedNumber.numberDialed;
        }
        return "";
    }

    /**
     * Replaces the received-fax model, redraws the list, and on a valid code with meta saves the
     * limit and total that load-more checks, then refreshes the header panel. Any pull-to-refresh
     * is ended in every case.
     */
    public void updateEFaxListCallback(Object caller, Object controller) {
        ReceivedFaxModel.getInstance().setList((ReceivedFaxModel) controller);
        setEFaxAdapter(false);
        if (ServiceUtil.isValidCode(ReceivedFaxModel.getInstance().response.code)) {
            if (ReceivedFaxModel.getInstance().response.meta != null) {
                final ReceivedFaxModel faxModel = (ReceivedFaxModel) controller;
                pageLimit = faxModel.response.meta.limit;
                totalRecords = faxModel.response.meta.count;
                toggleReceivedList();
            }
        }
        setRefreshing();
    }

    /**
     * Redraws the current level for the new search. Only when isClearRequired is set does it also
     * close multi-select and request page 1 with a progress dialog.
     */
    public void performSearchOperation(boolean isClearRequired) {
        handleStatesByDefault();
        page = 1;
        if (isClearRequired) {
            destroyActionMode(true);
            getEFaxAPICall(page, EFaxReceivedSearchModel.getInstance().getFaxNumber(), true);
        }
    }

    /**
     * The From: label and the select-faxes link share one visibility, since selecting only makes
     * sense inside one sender's list.
     */
    private void setFromNumVisibility(boolean isVisibile) {
        tvFromFaxNumber.setVisibility(isVisibile ? View.VISIBLE : View.GONE);
        mAQuery.id(R.id.tv_select_faxes).visibility(isVisibile ? View.VISIBLE : View.GONE);
    }

    /**
     * Current LIST page, starting at 1; refresh and search reset it, and load-more advances it or
     * steps it back.
     */
    private Integer page = 1;
    /**
     * Page size for LIST paging, taken from the response meta; 0 until the first list response
     * arrives.
     */
    private int pageLimit = 0;
    private final int DELAY_MILLIS = 100;

    /**
     * Public entry point for a full reload that shows a progress dialog when the LIST level is
     * requested.
     */
    public void loadData() {
        loadRefreshRecords(true);
    }


    /**
     * A second tap while multi-select is open is ignored, so only one action mode exists.
     */
    private void openActionSheet() {
        if (mMultiSelect) {
            return;
        }
        mMultiSelect = true;
        mActionMode = getAct().startActionMode(mActionCallback);
        updateActionModeTitle();
    }

    /**
     * Finishes the action mode and leaves multi-select, clears the shared selection when clearData
     * is set, redraws so check marks disappear, and swaps the select-all box back to the select
     * link.
     */
    private void destroyActionMode(boolean clearData) {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
        mMultiSelect = false;
        if (clearData) {
            getMultiFaxDataModel().onClearData();
        }
        if (mFaxListAdapter != null) {
            mFaxListAdapter.notifyDataSetChanged();
        }
        showView(mAQuery, R.id.tv_select_faxes);
        goneView(mAQuery, R.id.chk_select_all_fax);
    }

    ActionMode.Callback mActionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Every bulk action is forced into the overflow menu. In the archive view the archive
            // action is replaced by unarchive, and in the deleted view delete is replaced by
            // restore.
            mode.getMenuInflater().inflate(R.menu.menu_fax_multi_select, menu);
            updateMenuShowAsAction(menu,
                    R.id.action_mark_read,
                    R.id.action_mark_as_unread,
                    R.id.action_delete,
                    R.id.action_archive,
                    R.id.action_mark_as_normal,
                    R.id.action_mark_as_abnormal,
                    R.id.action_mark_private,
                    R.id.action_restore,
                    R.id.action_unarchive
            );
            if (EFaxReceivedSearchModel.getInstance().isArchive) {
                menu.findItem(R.id.action_archive).setVisible(false);
                menu.findItem(R.id.action_unarchive).setVisible(true);
            }
            if (EFaxReceivedSearchModel.getInstance().isDeleted) {
                menu.findItem(R.id.action_delete).setVisible(false);
                menu.findItem(R.id.action_restore).setVisible(true);
            }
            // While selecting, the select-all box takes the place of the select link; its checked
            // state is synced to the current selection.
            goneView(mAQuery, R.id.tv_select_faxes);
            showView(mAQuery, R.id.chk_select_all_fax);
            updateSelectAllCheck();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu is fully built in onCreateActionMode and never
            // changes afterward.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // With nothing selected a toast is shown and the click is not handled.
            if (!getMultiFaxDataModel().isValidFaxList()) {
                showToast(getStr(R.string.no_items_selected));
                return false;
            }
            FaxBulkActionsEnum bulkActionsEnum = null;
            switch (item.getItemId()) {
                case R.id.action_mark_read:
                    bulkActionsEnum = FaxBulkActionsEnum.MARK_AS_READ;
                    break;
                case R.id.action_mark_as_unread:
                    bulkActionsEnum = FaxBulkActionsEnum.MARK_AS_UNREAD;
                    break;
                case R.id.action_delete:
                    bulkActionsEnum = FaxBulkActionsEnum.DELETE;
                    break;
                case R.id.action_archive:
                    bulkActionsEnum = FaxBulkActionsEnum.ARCHIVE;
                    break;
                case R.id.action_mark_as_normal:
                    bulkActionsEnum = FaxBulkActionsEnum.MARK_AS_NORMAL;
                    break;
                case R.id.action_mark_as_abnormal:
                    bulkActionsEnum = FaxBulkActionsEnum.MARK_AS_ABNORMAL;
                    break;
                case R.id.action_mark_private:
                    bulkActionsEnum = FaxBulkActionsEnum.MARK_PRIVATE;
                    break;
                case R.id.action_restore:
                    bulkActionsEnum = FaxBulkActionsEnum.RESTORE;
                    break;
                case R.id.action_unarchive:
                    bulkActionsEnum = FaxBulkActionsEnum.UNARCHIVE;
                    break;
            }
            if (bulkActionsEnum != null) {
                final FaxBulkActionsEnum finalBulkActionsEnum = bulkActionsEnum;
                // The operation runs only after the user accepts the confirmation for that action;
                // the result arrives in onBulkOperationsCallback.
                DialogUtil.showConformationDialog(getAct(), bulkActionsEnum.getTitle(), bulkActionsEnum.getMessage(), isAccept -> {
                    if (DialogUtil.isAccept(isAccept)) {
                        FaxBulkOperationsUtil.getInstance().performBulkOperation(getAct(), finalBulkActionsEnum, getMultiFaxDataModel().getFaxList(), new CallBack(ReceivedFaxCounterListFragment.this, "onBulkOperationsCallback"), true);
                    }
                });
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            destroyActionMode(true);
        }
    };

    /**
     * On success the message is shown, multi-select is closed with its selection cleared, and the
     * current level reloads so the changed faxes show. A failed code leaves the selection open.
     */
    public void onBulkOperationsCallback(Object callie, Object mObj) {
        GeneralModel.getInstance().setList((GeneralModel) mObj);
        if (ServiceUtil.isGeneralCodeValid()) {
            showToast(Constants.getGeneralMsg());
            destroyActionMode(true);
            loadRefreshRecords(false);
        }
    }

    /**
     * Each id must exist in the menu, because findItem's result is used without a null check.
     */
    private void updateMenuShowAsAction(Menu mMenu, int... mResId) {
        if (mResId == null || mMenu == null || !(mResId.length > 0)) {
            return;
        }
        for (int resId : mResId) {
            mMenu.findItem(resId).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    private void updateActionModeTitle() {
        if (mActionMode != null) {
            // Title shows the size of the shared selection, for example "3 selected".
            mActionMode.setTitle(getMultiFaxDataModel().getListSize() + " selected");
        }
    }

    private MultiFaxDataModel getMultiFaxDataModel() {
        return MultiFaxDataModel.getInstance();
    }

    /**
     * Checking selects every fax currently loaded in ReceivedFaxModel, including pages added by
     * load-more; unchecking empties the selection. Either way the old selection is cleared first
     * so nothing is counted twice.
     */
    private CompoundButton.OnCheckedChangeListener mSelectAllCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            getMultiFaxDataModel().onClearData();
            if (isChecked && ReceivedFaxModel.getInstance().isValidFaxData()) {
                getMultiFaxDataModel().getFaxList().addAll(ReceivedFaxModel.getInstance().response.data.eFaxList);
            }
            if (mFaxListAdapter != null) {
                mFaxListAdapter.notifyDataSetChanged();
            }
            updateActionModeTitle();
        }
    };

    /**
     * The listener is removed while the box is set in code; otherwise setChecked would run it and
     * clear or replace the user's selection.
     */
    private void setSelectAllChkValue(boolean value) {
        mChkSelectAllFax.setOnCheckedChangeListener(null);
        mChkSelectAllFax.setChecked(value);
        mChkSelectAllFax.setOnCheckedChangeListener(mSelectAllCheckChangeListener);
    }

    /**
     * Checked only when the loaded list is not empty and its size equals the selection size; for
     * example 20 loaded and 20 selected gives checked, and 0 loaded always gives unchecked.
     */
    private void updateSelectAllCheck() {
        int listSize = 0;
        if (ReceivedFaxModel.getInstance().isValidFaxData()) {
            listSize = ListUtil.getListSize(ReceivedFaxModel.getInstance().response.data.eFaxList);
        }
        if (listSize != 0 && listSize == getMultiFaxDataModel().getListSize()) {
            setSelectAllChkValue(true);
        } else {
            setSelectAllChkValue(false);
        }
    }

    /**
     * Public way for other screens to close multi-select and clear the selection.
     */
    public void destroyMultiSelect(){
        destroyActionMode(true);
    }
}
