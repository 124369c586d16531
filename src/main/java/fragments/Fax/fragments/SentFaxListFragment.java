/*
 * Shows sent faxes in an expandable list and pages through them from the server. It also lets the
 * user multi-select faxes for bulk actions. Each fetch goes through EFaxService.getMyFaxList, and
 * the result comes back by name through CallBack, to updateEFaxListCallback for a full page or
 * eFaxLoadMoreCallBack for the next page. The result is stored in the FaxModel singleton,
 * regrouped into SentListFaxModel by transformedData, and bound by setEFaxAdapter. Selection state
 * lives in the MultiFaxDataModel singleton and search filters in EFaxSentSearchModel, so these are
 * shared beyond this fragment. For the "sent" load type, a local broadcast receiver is registered
 * between onResume and onPause and keeps page counts current.
 */
package fragments.Fax.fragments;

import activities.BaseActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ExpandableListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.demievil.library.RefreshLayout;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.Fax.adapters.FaxSentListAdapter;
import fragments.Fax.addressBook.AddAddressBookFragment;
import fragments.Fax.models.AddressBook;
import fragments.Fax.models.EFaxSentSearchModel;
import fragments.Fax.models.FaxAccountsModel;
import fragments.Fax.models.FaxData;
import fragments.Fax.models.FaxToListModel;
import fragments.Fax.models.MultiFaxDataModel;
import fragments.Fax.models.PdfAttachmentDataModel;
import fragments.Fax.services.EFaxService;
import fragments.Fax.setting.models.LinkPatientDataModel;
import fragments.Fax.utils.FaxBulkActionsEnum;
import fragments.Fax.utils.FaxBulkOperationsUtil;
import fragments.Fax.utils.FaxUtil;

import java.util.ArrayList;

import models.FaxModel;
import models.GeneralModel;
import models.SentListFaxModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.PaginationUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class SentFaxListFragment extends BaseFragment {

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static String LOAD_TYPE = "loadListKey";
    public static String NO_FAX_MESSAGE = "You do not have an eFax number. Please contact your facility admin to get an eFax number";
    /**
     * Passed as the list type on every fetch. The value "sent" enables the status receiver, and an
     * empty value enables the add-to-inbox entry in the long-click menu.
     */
    private String mLoadType;
    private EFaxService mEFaxService;
    private FaxSentListAdapter mAdapter;
    private ExpandableListView mFaxListView;
    /**
     * One-based page of the last request. Refresh and search reset it to 1, load-more
     * pre-increments it, and appendFaxList steps it back when the server reports no page.
     */
    private Integer page = 1;
    /**
     * Copied from the meta of the last full-list response. While totalRecords is still 0, the
     * end-of-list check in loadMoreListener is skipped.
     */
    private int pageLimit = 0;
    private int totalRecords = 0;
    /**
     * True when a load-more may start. It is false while a load-more request is in flight and is
     * set back to true in eFaxLoadMoreCallBack.
     */
    private boolean isLoadingMore = true;
    /**
     * Static, so every instance sees the same value. It is set when a pull-to-refresh fetch starts
     * and cleared in updateEFaxListCallback, so a second refresh during that time only stops the
     * spinner.
     */
    private static boolean isRefresh = false;
    private RefreshLayout mRefreshLayout;
    private View listFooterView;
    /**
     * While true, row taps toggle selection instead of opening the fax; it is set in
     * openActionSheet and cleared in destroyActionMode.
     */
    private boolean mMultiSelect;
    private ActionMode mActionMode;
    private CheckBox mChkSelectAllFax;

    public SentFaxListFragment() {
    }

    public static SentFaxListFragment newInstance(String loadType) {
        SentFaxListFragment fragment = new SentFaxListFragment();
        Bundle args = new Bundle();
        args.putString(LOAD_TYPE, loadType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the arguments are read; every fetch path checks it for null before use.
        mEFaxService = new EFaxService(getActivity());
        if (getArguments() != null) {
            mLoadType = TextUtils.getValidText(getArguments().getString(LOAD_TYPE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sent_fax_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        // Inflated with no parent and kept hidden until a load-more request starts.
        listFooterView = LayoutInflater.from(getAct()).inflate(R.layout.load_more_footer, null, false);
        listFooterView.setVisibility(View.GONE);
        mFaxListView = Util.getRefreshLayoutExpandListView(mAQuery, listFooterView, refreshListener, loadMoreListener);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        mRefreshLayout = Util.getRefreshLayout();
        mAQuery.id(R.id.tv_select_faxes).clicked(view1 -> openActionSheet());
        mChkSelectAllFax = mAQuery.id(R.id.chk_select_all_fax).getCheckBox();
        mChkSelectAllFax.setOnCheckedChangeListener(mSelectAllCheckChangeListener);
        // Binds whatever FaxModel already holds, so earlier data is shown before the first-page
        // fetch below returns.
        setEFaxAdapter(false);
        mFaxListView.setOnScrollListener(listScrollListener);
        // Returning true consumes the tap, so ExpandableListView never collapses or expands a
        // group on click. In multi-select mode the tap only toggles the group's fax; otherwise
        // that fax is opened.
        mFaxListView.setOnGroupClickListener((expandableListView, view12, groupCount, l) -> {
            if (isValidAdapter()) {
                FaxData ed = mAdapter.getGroup(groupCount).groupData;
                if (ed != null) {
                    if (handledByMultiSelect(ed))
                        return true;
                    // PdfAttachmentDataModel is cleared before each fax is handed to
                    // FaxUtil.invokeZalteroPdf with the DIRECTION_FAX_LIST_SENT direction.
                    PdfAttachmentDataModel.clearModel();
                    FaxUtil.invokeZalteroPdf(getAct(), "DIRECTION_FAX_LIST_SENT", ed, "", ed.uuid, null, false);
                }
            }
            return true;
        });
        // Same behaviour as the group listener, applied to a fax inside a group.
        mFaxListView.setOnChildClickListener((expandableListView, view1, groupCount, childPosition, l) -> {
            if (isValidAdapter()) {
                FaxData ed = mAdapter.getChild(groupCount, childPosition);
                if (ed != null) {
                    if (handledByMultiSelect(ed))
                        return true;
                    PdfAttachmentDataModel.clearModel();
                    FaxUtil.invokeZalteroPdf(getAct(), "DIRECTION_FAX_LIST_SENT", ed, "", ed.uuid, null, false);
                }
            }
            return true;
        });
        // First-page fetch, without a progress dialog.
        getSentFaxAPICall(page, false);
        LinkPatientDataModel.getInstance().clearData();
        mAQuery.id(R.id.addFloatingBtn).clicked(view1 -> {
            // Compose is opened only when fax account data is valid. The shared attachment list
            // and recipient model are cleared first so the new fax starts empty; otherwise an
            // information dialog is shown.
            if (FaxAccountsModel.getInstance().isValidFaxData()) {
                SendFaxFragment.mAttachmentList.clear();
                FaxToListModel.getInstance().onClear();
                FaxUtil.invokeSendFax(getAct(), "COMPOSE", null, NONE, NONE);
            } else {
                DialogUtil.showInformationDialog(getAct(), "", FaxUtil.NO_FAX_MESSAGE, i -> {
                });
            }
        });
        // The compose button is hidden when the access-control model does not allow sending faxes.
        mAQuery.id(R.id.addFloatingBtn).visibility(!GlobalACLModel.getInstance().isSendFax() ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns true when multi-select consumed the tap, so the caller skips opening the fax. For
     * example, tapping an already selected fax removes it, the title drops from "3 selected" to "2
     * selected", and select-all unchecks.
     */
    private boolean handledByMultiSelect(FaxData dto) {
        if (mMultiSelect) {
            if (getMultiFaxDataModel().containsItem(dto)) {
                MultiFaxDataModel.getInstance().removeFaxData(dto);
            } else MultiFaxDataModel.getInstance().addFaxData(dto);
            updateActionModeTitle();
            updateSelectAllCheck();
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Registers this fragment so back presses reach onCustomBackPress.
     */
    public void setBackListener() {
        BaseActivity.setOnCustomBackPressListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the "sent" list listens, for two actions: one triggers a refetch and the other
        // updates sent-page counts in place.
        if (getActivity() != null && mLoadType.equalsIgnoreCase("sent")) {
            LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), mNewMsgReceiver, "Fax_Status_Update_Action", "fax_status_update_action_action");
        }
    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered before the view is torn down, with the same guard used to
        // register it.
        unRegisterReceiver();
        super.onDestroyView();
    }

    protected void unRegisterReceiver() {
        if (getActivity() != null && mLoadType.equalsIgnoreCase("sent"))
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNewMsgReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterReceiver();
    }

    /**
     * When isFromLoadMore is true and an adapter exists, only a change notification is sent.
     * transformedData refills SentListFaxModel.faxData in place, and that is the same list object
     * handed to the adapter constructor. Otherwise a new adapter is built and every group is
     * expanded.
     */
    private void setEFaxAdapter(boolean isFromLoadMore) {
        if (isValidAct()) {
            if (FaxModel.getInstance().isValidFaxData()) {
                showView(mAQuery, R.id.tv_select_faxes);
                transformedData();
                RecyclerViewUtil.setListTopText(mAQuery, FaxModel.getInstance().response.meta);
                if (mAdapter != null && isFromLoadMore) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter = new FaxSentListAdapter(getAct(), SentListFaxModel.getInstance().faxData);
                    mFaxListView.setAdapter(mAdapter);
                    expandAllGroup();
                }
                // The long-click listener is reattached on every successful bind.
                if (isValidAdapter())
                    mFaxListView.setOnItemLongClickListener((adapterView, view, i, id) -> {
                        // The flat position is converted to a packed position to learn whether a
                        // group or a child row was pressed, and the group and child indexes are
                        // then unpacked from id.
                        int itemType = ExpandableListView.getPackedPositionType(((ExpandableListView) adapterView).getExpandableListPosition(i));
                        int groupPosition = ExpandableListView.getPackedPositionGroup(id);
                        int childPosition = ExpandableListView.getPackedPositionChild(id);

                        FaxData ed;

                        if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                            ed = mAdapter.getChild(groupPosition, childPosition);
                        } else {
                            ed = mAdapter.getGroup(groupPosition).groupData;
                        }
                        if (ed != null) showLongClickMenu(ed);
                        return true;
                    });
                // Data exists, so the empty-view text is blanked.
                Util.setListViewEmptyViewText(mAQuery, "");
            } else {
                // With no valid data, the empty view shows the message and the list header is
                // hidden.
                Util.setListViewEmptyViewText(mAQuery, "No faxes found.");
                RecyclerViewUtil.hideListTopView(mAQuery);
            }
        }
    }

    private boolean isValidAdapter() {
        return mAdapter != null;
    }

    /**
     * Expands every group so that children are visible, since group taps are consumed and never
     * expand a group.
     */
    private void expandAllGroup() {
        if (isValidAdapter() && mFaxListView != null) {
            int count = mAdapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                mFaxListView.expandGroup(i);
            }
        }
    }

    /**
     * Builds menu entries from the fax. "Resend" appears only for a failed status, and
     * add-to-inbox only when the load type is empty and the dialed name is blank. When neither
     * applies, no dialog is shown.
     */
    private void showLongClickMenu(final FaxData item) {
        ArrayList<String> menuList = new ArrayList<>();
        if (item != null && item.faxStatus.equalsIgnoreCase(CCMUtils.CCMStatus.FAILED)) {
            menuList.add("Resend");
        }
        if (item != null && mLoadType.equalsIgnoreCase("") && TextUtils.getFormatText(item.numberDialedName).isEmpty()) {
            menuList.add(CCMUtils.MENU_ADD_TO_INBOX);
        }
        if (!menuList.isEmpty()) {
            // The choice is resolved by comparing the chosen entry's text, not its index.
            DialogUtil.showOptionDialog(getActivity(), NONE, ListUtil.getArrayFromList(menuList), which -> {
                if (menuList.get(which).equalsIgnoreCase(CCMUtils.MENU_ADD_TO_INBOX)) {
                    // The new address-book entry carries only the fax's accountId as its fax
                    // number; every other field is an empty string.
                    AddressBook book = new AddressBook();
                    book.id = "";
                    book.fax = item.accountId;
                    book.name = "";
                    book.created = "";
                    book.updated = "";
                    book.practiceId = "";
                    book.createdBy = "";
                    book.updatedBy = "";
                    BaseActivity.replaceFragmentByTag(getActivity(), AddAddressBookFragment.newInstance(NONE, book));
                } else if (menuList.get(which).equalsIgnoreCase("Resend")) {
                    BaseActivity.replaceFragmentByTag(getActivity(), FaxResendFragment.newInstance(item));
                }
            });
        }
    }

    /**
     * Restarts from page 1 unless a refresh is already running, in which case only the spinner is
     * stopped.
     */
    private void loadRefreshRecords(boolean progress) {
        if (!isRefresh) {
            isRefresh = true;
            page = 1;
            getSentFaxAPICall(page, progress);
        } else {
            setRefreshing();
        }
    }

    private void setRefreshing() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    private void setLoading(boolean isLoading) {
        if (mRefreshLayout != null) {
            mRefreshLayout.setLoading(isLoading);
        }
    }

    private final BroadcastReceiver mNewMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent i) {
            if (i != null && i.getAction() != null) {
                if (i.getAction().equalsIgnoreCase("Fax_Status_Update_Action")) {
                    if (isValidAdapter()) {
                        // Refetches the page number currently held in page.
                        getSentFaxAPICall(page, false);
                    }
                } else if (i.getAction().equalsIgnoreCase("fax_status_update_action_action")) {
                    if (isValidAdapter() && FaxModel.getInstance().isValidFaxData()) {
                        // The extras name the fax and its sent and total page counts. FaxModel is
                        // updated, then groups are rebuilt so the adapter shows the new counts.
                        String faxId = i.getStringExtra("fax_id");
                        String faxSentPagesCount = i.getStringExtra("fax_sent_pages_key");
                        String faxTotalPages = i.getStringExtra("fax_total_pages_key");
                        FaxModel.getInstance().updateFaxSentPagesCount(faxId, faxSentPagesCount, faxTotalPages);
                        transformedData();
                        if (isValidAdapter()) {
                            mAdapter.notifyDataSetChanged();
                        } else {
                            getSentFaxAPICall(page, false);
                        }
                    }
                }
            }
        }
    };

    private final AdapterView.OnItemClickListener faxListClickListener = (adapterView, view, i, l) -> {
        FaxData ed = (FaxData) adapterView.getItemAtPosition(i);
        if (ed != null) {
            PdfAttachmentDataModel.clearModel();
            FaxUtil.invokeZalteroPdf(getAct(), "DIRECTION_FAX_LIST_SENT", ed, "", ed.uuid, null, false);
        }
    };

    private final SwipeRefreshLayout.OnRefreshListener refreshListener = () -> {
        loadRefreshRecords(false);
    };
    /**
     * Stops when a load-more is already running, or once the pages fetched cover the total. With
     * pageLimit 20 and totalRecords 45, page 2 gives 40, not above 45, so page 3 is fetched; at
     * page 3, 60 exceeds 45 and loading stops.
     */
    private RefreshLayout.OnLoadListener loadMoreListener = new RefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            if (!isLoadingMore) {
                setLoading(false);
                return;
            }
            if (totalRecords != 0 && page * pageLimit > totalRecords) {
                setLoading(false);
                return;
            }
            isLoadingMore = false;
            setLoading(true);
            listFooterView.setVisibility(View.VISIBLE);
            if (mEFaxService != null) {
                // The page is incremented before the request; appendFaxList undoes this if the
                // server returns no page.
                mEFaxService.getMyFaxList(String.valueOf(++page), mLoadType, EFaxSentSearchModel.getInstance().getFaxNumber(),
                        new CallBack(SentFaxListFragment.this, "eFaxLoadMoreCallBack"), false, true);
            }
        }
    };

    /**
     * Appends first, then rebinds in load-more mode, hides the footer, and allows the next
     * load-more.
     */
    public void eFaxLoadMoreCallBack(Object e, Object model) {
        appendFaxList(model);
        setEFaxAdapter(true);
        setLoading(false);
        listFooterView.setVisibility(View.GONE);
        isLoadingMore = true;
    }

    /**
     * A missing meta.page or a value of "0" means no further page, so page is rolled back.
     * Otherwise the results are appended and the response meta is cloned into the singleton, where
     * the list header reads it.
     */
    private void appendFaxList(Object model) {
        FaxModel mModel = (FaxModel) model;
        if (mModel != null && ServiceUtil.isValidCode(mModel.response.code)) {
            if (mModel.response.meta != null) {
                if (!TextUtils.isValidValues(mModel.response.meta.page) || mModel.response.meta.page.equals("0")) {
                    page--;
                } else {
                    FaxModel.getInstance().appendSendFaxes(mModel);
                    FaxModel.getInstance().response.meta = mModel.response.meta.clone();
                }
            }
        }
    }

    /**
     * The page parameter shadows the field, so callers choose which page is requested.
     */
    private void getSentFaxAPICall(int page, boolean showProgress) {
        if (isValidAct() && mEFaxService != null) {
            mEFaxService.getMyFaxList(String.valueOf(page), mLoadType, EFaxSentSearchModel.getInstance().getFaxNumber(),
                    new CallBack(this, "updateEFaxListCallback"), showProgress, true);
        }
    }

    private final AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The top of the first visible row is 0 or more only when the list sits at its top.
            // For example, a top of -12 means the list is scrolled, so pull-to-refresh is
            // disabled.
            int topRowVerticalPosition =
                    (mFaxListView == null || mFaxListView.getChildCount() == 0) ? 0 : mFaxListView.getChildAt(0).getTop();
            mRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
        }
    };

    /**
     * Stores the response in FaxModel and, on a valid code with meta, records pagination, page
     * size and total count. isRefresh is cleared whether or not the call succeeded, so a later
     * refresh can start.
     */
    public void updateEFaxListCallback(Object e, Object model) {
        FaxModel.getInstance().setList((FaxModel) model);
        if (ServiceUtil.isValidCode(FaxModel.getInstance().response.code)) {
            if (FaxModel.getInstance().response.meta != null) {
                PaginationUtil.getInstance().setPaginationMeta(FaxModel.getInstance().response.meta);
                pageLimit = ((FaxModel) model).response.meta.limit;
                totalRecords = ((FaxModel) model).response.meta.count;
            }
        }
        if (ServiceUtil.isValidCode(FaxModel.getInstance().response.code) && FaxModel.getInstance().isValidFaxData()) {
            setEFaxAdapter(false);
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            RecyclerViewUtil.hideListTopView(mAQuery);
            Util.setListViewEmptyViewText(mAQuery, "No faxes found.");
        }
        if (isRefresh) {
            setRefreshing();
            isRefresh = false;
        }
    }

    /**
     * A new search ends multi-select, clears the selection, and fetches page 1 with a progress
     * dialog.
     */
    public void performSearchOperation() {
        page = 1;
        destroyActionMode(true);
        getSentFaxAPICall(page, true);
    }

    @Override
    public void onCustomBackPress() {
        popupBack();
    }

    /**
     * Single records become childless groups, and parent records collect every non-single,
     * non-parent record with the same groupId. A record flagged as neither appears only under a
     * matching parent. For example, [A single, P parent g, C1 g, C2 g] becomes the groups [A] and
     * [P: C1, C2].
     */
    private void transformedData() {
        if (FaxModel.getInstance().isValidFaxData()) {
            SentListFaxModel.getInstance().faxData.clear();
            for (FaxData fd : FaxModel.getInstance().response.data.eFaxList) {
                boolean isSingleRecord = TextUtils.getBoolFromStr(fd.isSingleRecord);
                boolean isParentRecord = TextUtils.getBoolFromStr(fd.groupParentRecord);

                SentListFaxModel.Data groupNode = new SentListFaxModel.Data();
                if (isSingleRecord) {
                    groupNode.groupData = fd.clone();
                    SentListFaxModel.getInstance().faxData.add(groupNode);
                    continue;
                }
                if (isParentRecord) {
                    groupNode.groupData = fd.clone();
                    for (FaxData fdd : FaxModel.getInstance().response.data.eFaxList) {
                        boolean isSingle = TextUtils.getBoolFromStr(fdd.isSingleRecord);
                        boolean isParent = TextUtils.getBoolFromStr(fdd.groupParentRecord);
                        if (!isSingle && !isParent && TextUtils.areTwoStringEqual(fd.groupId, fdd.groupId)) {
                            groupNode.childList.add(fdd.clone());
                        }
                    }
                    SentListFaxModel.getInstance().faxData.add(groupNode);
                }
            }
        }
    }

    /**
     * Public refresh entry that shows a progress dialog.
     */
    public void loadData() {
        loadRefreshRecords(true);
    }

    /**
     * ActionMode start
     **/
    private void openActionSheet() {
        // Ignored while multi-select is already active, so only one action mode is started.
        if (!mMultiSelect) {
            mMultiSelect = true;
            mActionMode = getAct().startActionMode(mActionCallback);
            updateActionModeTitle();
        }
    }

    /**
     * Ends the action mode and multi-select, optionally empties the shared selection, and restores
     * the "select faxes" label in place of the select-all box.
     */
    private void destroyActionMode(boolean clearData) {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
        mMultiSelect = false;
        if (clearData) getMultiFaxDataModel().onClearData();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        showView(mAQuery, R.id.tv_select_faxes);
        goneView(mAQuery, R.id.chk_select_all_fax);
    }

    ActionMode.Callback mActionCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_sent_fax_multi_select, menu);
            // All four bulk actions are forced into the overflow menu.
            updateMenuShowAsAction(menu, R.id.action_delete, R.id.action_restore, R.id.action_archive, R.id.action_unarchive);
            // The archive and deleted search filters swap in the unarchive and restore actions in
            // place of archive and delete.
            if (EFaxSentSearchModel.getInstance().isArchive) {
                menu.findItem(R.id.action_archive).setVisible(false);
                menu.findItem(R.id.action_unarchive).setVisible(true);
            }
            if (EFaxSentSearchModel.getInstance().isDeleted) {
                menu.findItem(R.id.action_delete).setVisible(false);
                menu.findItem(R.id.action_restore).setVisible(true);
            }
            goneView(mAQuery, R.id.tv_select_faxes);
            showView(mAQuery, R.id.chk_select_all_fax);
            updateSelectAllCheck();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // With nothing selected, a toast is shown and the click is not handled.
            if (!getMultiFaxDataModel().isValidFaxList()) {
                showToast(getStr(R.string.no_items_selected));
                return false;
            }
            FaxBulkActionsEnum action = null;

            switch (item.getItemId()) {
                case R.id.action_delete:
                    action = FaxBulkActionsEnum.DELETE;
                    break;
                case R.id.action_restore:
                    action = FaxBulkActionsEnum.RESTORE;
                    break;
                case R.id.action_archive:
                    action = FaxBulkActionsEnum.ARCHIVE;
                    break;
                case R.id.action_unarchive:
                    action = FaxBulkActionsEnum.UNARCHIVE;
                    break;
            }
            if (action != null) {
                final FaxBulkActionsEnum mAction = action;
                // The bulk operation runs on the whole current selection only after the user
                // accepts the confirmation.
                DialogUtil.showConformationDialog(getAct(), action.getTitle(), action.getMessage(),
                        i -> {
                            if (DialogUtil.isAccept(i)) {
                                FaxBulkOperationsUtil.getInstance()
                                        .performBulkOperation(getAct(), mAction, getMultiFaxDataModel().getFaxList(),
                                                new CallBack(SentFaxListFragment.this, "onBulkOperationsCallback"), true);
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
     * Moves each listed item into the overflow menu; it does nothing when no IDs are given.
     */
    private void updateMenuShowAsAction(Menu menu, int... args) {
        if (args != null && menu != null && args.length > 0) {
            for (int resId : args) {
                menu.findItem(resId).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
    }

    /**
     * On a valid response, the server message is shown, the selection is ended, and the list
     * reloads from page 1. On failure the action mode stays open with its selection.
     */
    public void onBulkOperationsCallback(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        if (ServiceUtil.isGeneralCodeValid()) {
            showToast(Constants.getGeneralMsg());
            destroyActionMode(true);
            loadRefreshRecords(false);
        }
    }

    private void updateActionModeTitle() {
        if (mActionMode != null) {
            // The title is the selection size, for example "3 selected".
            mActionMode.setTitle(getMultiFaxDataModel().getListSize() + " selected");
        }
    }

    private MultiFaxDataModel getMultiFaxDataModel() {
        return MultiFaxDataModel.getInstance();
    }

    /**
     * ActionMode end
     **/


    private CompoundButton.OnCheckedChangeListener mSelectAllCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The selection is always cleared first. When the box is checked, every fax in the
            // flat list is added, including parents, children and single records.
            getMultiFaxDataModel().onClearData();
            if (isChecked && FaxModel.getInstance().isValidFaxData()) {
                getMultiFaxDataModel().getFaxList().addAll(FaxModel.getInstance().response.data.eFaxList);
            }
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            updateActionModeTitle();
        }
    };

    /**
     * The listener is detached while the box is set from code, so syncing the box does not clear
     * and refill the selection.
     */
    private void setSelectAllChkValue(boolean isCheck) {
        mChkSelectAllFax.setOnCheckedChangeListener(null);
        mChkSelectAllFax.setChecked(isCheck);
        mChkSelectAllFax.setOnCheckedChangeListener(mSelectAllCheckChangeListener);
    }

    /**
     * Checked only when the list has faxes and the selection is the same size. For example, 5
     * listed with 5 selected checks the box, while an empty list leaves it unchecked.
     */
    private void updateSelectAllCheck() {
        int totalSize = FaxModel.getInstance().isValidFaxData() ? ListUtil.getListSize(FaxModel.getInstance().response.data.eFaxList) : 0;
        if (totalSize != 0 && (totalSize == getMultiFaxDataModel().getListSize())) {
            setSelectAllChkValue(true);
        } else {
            setSelectAllChkValue(false);
        }
    }

    /**
     * Public entry that ends multi-select and clears the selection.
     */
    public void destroyMultiSelect() {
        destroyActionMode(true);
    }
}
