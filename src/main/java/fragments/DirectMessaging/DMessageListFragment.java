/*
 * Shows one folder of direct or internal messages as a paged list, with per-folder counts, search
 * results, a sort toggle and a multi-select action bar. getMessageList is the single entry point
 * for reloads: it asks DMessageService for folder counts and the first page, and the replies come
 * back through the public methods whose names are passed as strings to CallBack. Those replies are
 * stored in the DMessageListModel, DMessageCountModel and DMessageSearchModel singletons, which
 * also hold the search state and the current page number. Selecting items switches the header into
 * an action bar whose icon tags and content descriptions decide which action is sent and whether
 * it is inverted.
 */
package fragments.DirectMessaging;

import activities.BaseActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.DirectMessaging.Adapters.DMessageListAdapter;
import fragments.DirectMessaging.Models.ComposeDataModel;
import fragments.DirectMessaging.Models.DMessageCountModel;
import fragments.DirectMessaging.Models.DMessageListModel;
import fragments.DirectMessaging.Models.DMessageSearchModel;
import fragments.DirectMessaging.Services.DMessageService;
import fragments.DirectMessaging.Utils.DMessageEnum;
import fragments.DirectMessaging.Utils.DMessageUtil;
import fragments.DirectMessaging.Utils.MsgActionEnum;
import fragments.DirectMessaging.Utils.SendMsgEnum;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.AppParam;
import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.PaginationUtil;
import util.utilities.ReceiverUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class DMessageListFragment extends BaseFragment {
    private View mParentView;
    private DMessageListAdapter mMessageAdapter;
    private IRecyclerView mRecyclerListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PaginationUtil mPagination;
    private DMessageService mDService;
    /**
     * isLoadingMore is true while another page may be requested: onLoadMore clears it and
     * loadMoreCallBack sets it again. mLoadingData blocks overlapping first-page requests until
     * getMessageListCallBack or the search callback clears it.
     */
    private boolean isLoadingMore = true, mLoadingData = false, mIsInternalMsg;
    /**
     * mSelectedFolder starts at "Inbox" and changes only through the folder swap listener;
     * mTopSorting alternates between "desc" and "asc" and is sent with every list request.
     */
    private String mSelectedFolder = "Inbox", mPid, mNavDirection, mTopSorting = "desc";

    /**
     * The direction is stored under "key" and the pid under "keyPid"; onCreate reads both back
     * under the same keys, so they must stay in step.
     */
    public static DMessageListFragment newInstance(String key, String direction, String pid) {
        DMessageListFragment fragment = new DMessageListFragment();
        Bundle bundle = new Bundle();
        Util.putDirKey(bundle, key);
        bundle.putString("key", direction);
        bundle.putString("keyPid", pid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = (AppData.getInstance()).getSelectedPatient();
        mPagination = new PaginationUtil();

        if (isValidArgs()) {
            mNavDirection = getArgStr("key");
            mIsInternalMsg = DMessageUtil.isInternalMsg(mNavDirection);
            mPid = getArgStr("keyPid");
            // For internal messages, the search, list and compose singletons are emptied, so the
            // first request runs without an earlier search filter and onViewCreated finds no
            // leftover list to show.
            if (mIsInternalMsg) {
                DMessageSearchModel.getInstance().onClearData();
                DMessageListModel.getInstance().onClearData();
                ComposeDataModel.getInstance().onClearData();
            }
        }

        mDService = new DMessageService(getAct());
        // This static flag is read by performClick, performAction and updateView, so it reflects
        // whichever instance was created most recently.
        DMessageUtil.isFromInternal = mIsInternalMsg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.d_message_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mParentView = view;
        goneView(mAQuery, R.id.ll_folder_list);

        updateTopFolderViews();
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        mRecyclerListView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerListView);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerListView, mSwipeRefreshLayout);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getMessageList(false));
        mAQuery.id(R.id.addFloatingBtn).clicked(v -> DMessageUtil.invokeSendMsg(getAct(), null, SendMsgEnum.NEW, mNavDirection));

        // If the list singleton still holds data, it is shown at once while the fresh request
        // below is still pending.
        if (DMessageListModel.getInstance().isValidData()) {
            setListAdapter(false);
        }
        setCounterTopText();
        getMessageList(true);
        // Toggling the selection and then calling updateTopAction closes the action bar when the
        // selection ends up empty.
        mAQuery.id(R.id.img_deselect).clicked(v -> {
            if (isValidAdapter()) {
                mMessageAdapter.toggleItem();
                updateTopAction();
            }
        });

        // Emptying the search singleton makes isSearchEnable false, which brings back the folder
        // header and the folder counts before page 1 is reloaded.
        mAQuery.id(R.id.img_clear_search).clicked(view1 -> {
            DMessageSearchModel.getInstance().onClearData();
            setCounterTopText();
            updateTopFolderViews();
            getMessageList(true);
        });

        // performClick tags each icon with 1, meaning not inverted, until updateTopAction retags
        // it for the current selection.
        performClick(R.id.img_archive, MsgActionEnum.archive);
        performClick(R.id.img_trash, MsgActionEnum.trash);
        performClick(R.id.img_unread, MsgActionEnum.read);
        performClick(R.id.img_flag, MsgActionEnum.flag);
        performClick(R.id.img_restore, MsgActionEnum.restored_trashed);


        // Each tap flips the order and its icon; for example "desc" becomes "asc" with the
        // selected icon, and the list reloads from page 1.
        mAQuery.id(R.id.sorting_img_view).clicked(view2 -> {
            int sortIcon;
            if (mTopSorting.equalsIgnoreCase("desc")) {
                mTopSorting = "asc";
                sortIcon = R.drawable.ic_sort_selected;
            } else {
                mTopSorting = "desc";
                sortIcon = R.drawable.ic_sorting;
            }
            mAQuery.id(R.id.sorting_img_view).image(sortIcon);
            getMessageList(true);
        });

    }

    /**
     * Runs only after a count response is stored, and shows the count for the folder that is
     * currently selected.
     */
    private void setCounterTopText() {
        if (DMessageCountModel.getInstance().isValidData()) {
            DMessageUtil.updateSelectFold(mAQuery, mSelectedFolder,
                    DMessageCountModel.getInstance().getFolderCount(mSelectedFolder));
        }
    }

    /**
     * Deselects every item and closes the action bar, then shows img_show_hide again.
     */
    private void clearFilter() {
        showView(mAQuery, R.id.img_show_hide);
        if (isValidAdapter()) {
            mMessageAdapter.updateAll(false);
        }
        toggleListSelectionMenu(false);
    }

    /**
     * In internal mode, the content description set by updateView overrides the bound action: for
     * example, img_flag described as "Unflag" sends unflagged instead of flag. If the description
     * matches none of the six words, it is reset to "ImageDescription" and the bound action is
     * sent.
     */
    private void performClick(int imgId, MsgActionEnum action) {
        mAQuery.id(imgId).tag(1).clicked(view -> {
            if (DMessageUtil.isFromInternal) {
                // internal messages pick the action from the icon's current content description
                ImageView imageView = (ImageView) view;
                if (imageView.getContentDescription().equals("Archive")) {
                    performAction(MsgActionEnum.archive);
                    return;
                } else if (imageView.getContentDescription().equals("Unarchive")) {
                    performAction(MsgActionEnum.unarchive);
                    return;
                } else if (imageView.getContentDescription().equals("Read")) {
                    performAction(MsgActionEnum.read);
                    return;
                } else if (imageView.getContentDescription().equals("Unread")) {
                    performAction(MsgActionEnum.unread);
                    return;
                } else if (imageView.getContentDescription().equals("Flag")) {
                    performAction(MsgActionEnum.flag);
                    return;
                } else if (imageView.getContentDescription().equals("Unflag")) {
                    performAction(MsgActionEnum.unflagged);
                    return;
                }
                imageView.setContentDescription("ImageDescription");
            }
            performAction(action);

        });
    }

    /**
     * A request is made only when at least one item is selected.
     */
    private void performAction(MsgActionEnum status) {
        String selectedIds = getSelectedIds();
        if (!TextUtils.isTextValid(selectedIds)) {
            showToast("Please choose message to perform any action");
            return;
        }
        // Outside internal mode, a restore is sent as the trash action name, and isInverted
        // returns true for restored_trashed, so the service receives an inverted trash.
        boolean restored_trashed =
                status.equals(MsgActionEnum.restored_trashed) && !DMessageUtil.isFromInternal;
        // isClear is set for a trash-type action taken while viewing the Trash or Drafts folder.
        boolean isClear = MsgActionEnum.isTrash(status.name())
                && (mSelectedFolder.equalsIgnoreCase("Trash")
                || mSelectedFolder.equalsIgnoreCase("Drafts"));
        DMessageUtil.getInstance().performAction(getAct(), restored_trashed ?
                MsgActionEnum.trash.name() : status.name(), selectedIds, isInverted(status),
                mIsInternalMsg, () -> {
                    // On success the selection is cleared and page 1 is reloaded; otherwise the
                    // general message is shown and the selection stays.
                    if (ServiceUtil.isGeneralCodeValid()) {
                        clearFilter();
                        getMessageList(true);
                    } else {
                        showToast(Constants.getGeneralMsg());
                    }
                }, isClear);
    }

    /**
     * A tag of 0 means updateView found every selected item already in that state, so the action
     * is inverted; for example, if all items are already read, tapping read means unread. This is
     * checked only while this fragment is on top, and any exception, such as unboxing a missing
     * tag, falls back to false.
     */
    private boolean isInverted(MsgActionEnum status) {
        if (mAQuery != null && isFragOnTop(DMessageListFragment.class.getName())) {
            try {
                switch (status) {
                    case read:
                        return getAllTag(R.id.img_unread);
                    case flag:
                        return getAllTag(R.id.img_flag);
                    case trash:
                        return getAllTag(R.id.img_trash);
                    case archive:
                        return getAllTag(R.id.img_archive);
                    case restored_trashed:
                        return true;
                    default:
                        break;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    private boolean getAllTag(int id) {
        return ((Integer) mAQuery.id(id).getTag()) == 0;
    }

    /**
     * With an empty selection the action bar is closed. Otherwise the adapter is asked, for each
     * of the three toggle icons, whether all selected items share that state, and the icon and tag
     * are set to match.
     */
    private void updateTopAction() {
        if (mAQuery != null) {
            if (mMessageAdapter.getSelectionList().isEmpty()) {
                clearFilter();
                showView(mAQuery, R.id.img_show_hide);
                return;
            }
            goneView(mAQuery, R.id.img_show_hide);
            updateView(R.id.img_unread,
                    mMessageAdapter.isAllRead(MsgActionEnum.read),
                    R.drawable.ic_read_msg,
                    R.drawable.ic_unread_normal);
            updateView(R.id.img_flag,
                    mMessageAdapter.isAllRead(MsgActionEnum.flag),
                    R.drawable.ic_flag_normal,
                    R.drawable.ic_flagged);
            updateView(R.id.img_archive,
                    mMessageAdapter.isAllRead(MsgActionEnum.archive),
                    R.drawable.ic_unarchive,
                    R.drawable.ic_archive_normal);
        }
    }

    /**
     * boolTrue is drawn and tag 0 is stored when all selected items share the state; otherwise
     * boolFalse and tag 1. In internal mode, boolTrue also identifies which icon this is, and the
     * content description that performClick reads is set accordingly; for example, all read gives
     * ic_read_msg, tag 0 and "Unread".
     */
    private void updateView(int id, boolean allRead, int boolTrue, int boolFalse) {
        mAQuery.id(id).image(allRead ? boolTrue : boolFalse).tag(allRead ? 0 : 1);
        if (DMessageUtil.isFromInternal) {
            if (boolTrue == R.drawable.ic_unarchive) {
                mAQuery.id(id).getImageView().setContentDescription(allRead ? "Unarchive" : "Archive");
            } else if (boolTrue == R.drawable.ic_read_msg) {
                mAQuery.id(id).getImageView().setContentDescription(allRead ? "Unread" : "Read");
            } else if (boolTrue == R.drawable.ic_flag_normal) {
                mAQuery.id(id).getImageView().setContentDescription(allRead ? "Unflag" : "Flag");
            }
        }

    }

    /**
     * Returns NONE before an adapter exists; performAction treats that as having no selection.
     */
    private String getSelectedIds() {
        if (isValidAdapter()) {
            return TextUtils.join(mMessageAdapter.getSelectionList());
        }
        return NONE;
    }

    private boolean isValidAdapter() {
        return mMessageAdapter != null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so items from an earlier menu do not pile up under the search
        // item.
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
        // The search screen's callback clears mLoadingData so a request still in flight cannot
        // block the new search, then switches the header and reloads.
        BaseActivity.replaceFragmentByTag(getAct(), DMessageSearchFragment.getInstance("", () -> {
            mLoadingData = false;
            updateTopFolderViews();
            getMessageList(true);
        }));
    }

    /**
     * In search mode the folder header is hidden and the results header is shown, with the count
     * suffix blank until setListAdapter fills it in.
     */
    private void updateTopFolderViews() {
        if (isSearchEnable()) {
            goneView(mAQuery, R.id.folder_top_layout);
            setResult(NONE);
            showView(mAQuery, R.id.all_results_layout);
        } else {
            showView(mAQuery, R.id.folder_top_layout);
            goneView(mAQuery, R.id.all_results_layout);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mIsInternalMsg) {
            // Only the broadcast action for the current mode is registered; the registration is
            // removed in onDestroyView.
            ReceiverUtil.registerReceiver(getAct(), mUpdateReceiver, "AppInternalMsgReceiveAction");
        } else {
            ReceiverUtil.registerReceiver(getAct(), mUpdateReceiver, "AppDirectMsgReceiveAction");
        }
        setActionBarTitle(mIsInternalMsg ? "Messages" : "Direct Messages", null, true);
    }

    /**
     * Either broadcast action reloads page 1 with the progress dialog.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (AppParam.isIntentActExist(intent, "AppDirectMsgReceiveAction")) {
                getMessageList(true);
            } else if (AppParam.isIntentActExist(intent, "AppInternalMsgReceiveAction")) {
                getMessageList(true);
            }
        }
    };

    @Override
    public void onDestroyView() {
        // The receiver is unregistered before the views are torn down; clearRv and clearSwipe
        // return the references to keep, and their failures are ignored.
        ReceiverUtil.unregisterReceiver(getAct(), mUpdateReceiver);
        try {
            mRecyclerListView = RecyclerViewUtil.clearRv(mRecyclerListView);
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        } catch (Exception ignored) {
        }
        super.onDestroyView();
    }


    private void loadMsgCounter() {
        // Folder counts are not requested during a search, because the folder header is hidden
        // then.
        if (!isSearchEnable()) {
            mDService.getMessageCount(new CallBack(this, "messageCountCallBack"), mIsInternalMsg, false);
        }
    }

    /**
     * Its name is passed as a string to CallBack in loadMsgCounter, so renaming it requires
     * changing that string too.
     */
    public void messageCountCallBack(Object callie, Object model) {
        DMessageCountModel.getInstance().setList((DMessageCountModel) model);
        updateCounter();
    }

    private void updateCounter() {
        if (!isSearchEnable()) {
            // The folder swap listener is attached again on every count reply. Picking the folder
            // already selected does nothing; picking another folder reloads the list.
            mUiHandler.post(() -> {
                DMessageUtil.setFolderSwapSettings(mAQuery, mIsInternalMsg, mSelectedFolder, selectedFolder -> {
                    if (!mSelectedFolder.equalsIgnoreCase(selectedFolder)) {
                        mSelectedFolder = selectedFolder;
                        getMessageList(true);
                    }
                });
                // Counts are drawn only for a valid response code, but the progress dialog is
                // dismissed either way.
                if (ServiceUtil.isValidCode(DMessageCountModel.getInstance().response.code)) {
                    updateCounts();
                }
                ServiceProgressDialog.dismissProgressBar();
            });
        }
    }


    private void updateCounts() {
        // Inbox shows its unread count, and Drafts and Trash show their totals; Sent and Archived
        // are always left blank.
        if (mParentView != null) {
            setCounterTvById(R.id.ll_inbox, DMessageCountModel.getInstance().getInboxUnreadCount());
            setCounterTvById(R.id.ll_draft, DMessageCountModel.getInstance().getDraftCount());
            setCounterTvById(R.id.ll_sent, NONE);
            setCounterTvById(R.id.ll_archived, NONE);
            setCounterTvById(R.id.ll_trash, DMessageCountModel.getInstance().getTrashCount());
        }
    }


    private void setCounterTvById(int id, String text) {
        // Colour, background and text are reset on every call so that an earlier badge does not
        // remain. Only a positive integer is shown: "0" leaves the view blank, and "3" on the
        // inbox is drawn in white on the round badge.
        TextView tv = mParentView.findViewById(id).findViewById(R.id.tv_count);
        tv.setTextColor(Color.BLACK);
        tv.setBackground(null);
        tv.setText(NONE);
        if (TextUtils.isPositiveInt(text)) {
            tv.setText(text);
            if (id == R.id.ll_inbox) {
                tv.setTextColor(Color.WHITE);
                tv.setBackground(ColorUtil.getDrawable(getAct(), R.drawable.bg_badge_round));
            }
        }
    }


    private void setListAdapter(boolean isFromLoadMore) {
        if (DMessageListModel.getInstance().isValidData()) {
            DMessageListModel.getInstance().setItemColor();
        }
        // For a load-more reply with an adapter already in place, the appended singleton list is
        // only re-notified; in every other case the adapter is rebuilt from scratch.
        if (mMessageAdapter != null && isFromLoadMore) {
            mMessageAdapter.notifyDataSetChanged();
        } else {
            mRecyclerListView.setAdapter(null);
            setResult(NONE);
            if (isValidAct() && DMessageListModel.getInstance().isValidData()) {
                mMessageAdapter = new DMessageListAdapter(getAct(), DMessageListModel.getInstance().response.data,
                        isSearchEnable() ? DMessageEnum.SEARCH : DMessageEnum.LIST,
                        mNavDirection, mSelectedFolder);
                mRecyclerListView.setIAdapter(mMessageAdapter);
                RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mRecyclerListView);
                Util.setListViewEmptyViewText(mAQuery, NONE);
                if (isSearchEnable()) {
                    // In search mode the results header shows the total, for example " (12)".
                    setResult(" (" + DMessageListModel.getInstance().getCount() + ")");
                }
                RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mRecyclerListView, new LoadMoreListener(mRecyclerListView) {
                    @Override
                    public void onLoadMore() {
                        stopLoading();
                        if (isLoadingMore) {
                            // When the search singleton's page number has no next page, the
                            // refresh spinner is stopped and nothing is requested.
                            if (mPagination.isNotValidNextPage(DMessageSearchModel.getInstance().page)) {
                                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                                return;
                            }
                            // isLoadingMore stays false until loadMoreCallBack, so repeated scroll
                            // events cannot send a second page request.
                            isLoadingMore = false;
                            RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);
                            startLoading();
                            // The page is advanced before the request is made; appendList moves it
                            // back if the reply's meta is not a valid page.
                            ++DMessageSearchModel.getInstance().page;
                            if (mDService != null)
                                mDService.getDMessageList(false, getSelectedFolder(), new CallBack(DMessageListFragment.this, "loadMoreCallBack"),
                                        DMessageSearchModel.getInstance().page, mTopSorting, mIsInternalMsg, mPid, false);
                        } else {
                            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                        }
                    }
                });
                // A long press opens the action bar; after that, each selection change refreshes
                // the icons.
                mMessageAdapter.setOnItemLongClickListener(o -> {
                    toggleListSelectionMenu(true);
                    updateTopAction();
                });
                mMessageAdapter.setOnItemSelectListener(o -> updateTopAction());
            } else {
                setResult(NONE);
                Util.setListViewEmptyViewText(mAQuery, "No Message Found");
            }
        }
    }

    private void setResult(String text) {
        setTVText(R.id.all_results_text_view, getString(R.string.all_results) + text, mAQuery);
    }

    /**
     * Its name is the string given to CallBack in getMessageList. The refresh spinner,
     * mLoadingData and the progress dialog are reset whatever the response code, so a failed reply
     * does not block later loads.
     */
    public void getMessageListCallBack(Object callie, Object model) {
        DMessageListModel.getInstance().setList((DMessageListModel) model);
        if (ServiceUtil.isValidCode(DMessageListModel.getInstance().response.code)) {
            if (DMessageListModel.getInstance().isValidMeta()) {
                mPagination.setPaginationMetaFDMsg(DMessageListModel.getInstance().response.meta);
            }
            if (DMessageListModel.getInstance().isValidData()) {
                DMessageListModel.getInstance().setItemColor();
                setListAdapter(false);
            } else {
                mRecyclerListView.setAdapter(null);
                setResult(NONE);
                Util.setListViewEmptyViewText(mAQuery, "No Message Found");
            }
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        mLoadingData = false;
        ServiceProgressDialog.dismissProgressBar();
    }

    private void getMessageList(boolean showDialog) {
        // A fresh service is built on every call. Counts are requested even when mLoadingData
        // skips the list request.
        mDService = new DMessageService(getAct());
        loadMsgCounter();
        if (!mLoadingData) {
            mLoadingData = true;
            // Every call here restarts paging at page 1; only onLoadMore advances it.
            DMessageSearchModel.getInstance().page = 1;
            mDService.getDMessageList(isSearchEnable(), getSelectedFolder(),
                    new CallBack(this, "getMessageListCallBack"),
                    DMessageSearchModel.getInstance().page, mTopSorting, mIsInternalMsg, mPid, showDialog);
        }
    }


    private String getSelectedFolder() {
        // Only "Summary of Care" is renamed, to "soc", for the request; all other folder names are
        // sent as they are.
        return mSelectedFolder.equalsIgnoreCase("Summary of Care") ? "soc" : mSelectedFolder;
    }

    private boolean isAdvSearch() {
        return !isBasicSearch();
    }

    private boolean isBasicSearch() {
        return DMessageSearchModel.getInstance().isBasic;
    }

    private boolean isSearchEnable() {
        return DMessageSearchModel.getInstance().isSearchEnable;
    }


    /**
     * Its name is the string given to CallBack in onLoadMore. isLoadingMore is set back to true
     * here, whether or not the page was appended.
     */
    public void loadMoreCallBack(Object caller, Object model) {
        appendList(model);
        setListAdapter(true);
        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void appendList(Object model) {
        DMessageListModel listModel = (DMessageListModel) model;
        // A reply with a valid page is appended and its meta cloned into the singleton; otherwise
        // the page counter is moved back, so the next scroll asks for the same page again.
        if (mPagination.isValidPageFDMsg(listModel.response.meta)) {
            DMessageListModel.getInstance().appendList(listModel);
            DMessageListModel.getInstance().response.meta = listModel.response.meta.clone();
        } else {
            --DMessageSearchModel.getInstance().page;
        }
    }

    /**
     * The method first hides the bar and shows the sort icon, so that passing false simply closes
     * the bar. When it opens the bar, search mode hides all four state icons. In folder mode,
     * Drafts keeps only flag next to trash, Trash shows restore in place of the other three, and
     * Sent, Archived and Summary of Care hide unread.
     */
    private void toggleListSelectionMenu(boolean selection) {
        goneView(mAQuery, R.id.ll_list_selection_menu, R.id.img_deselect);
        showView(mAQuery, R.id.sorting_img_view);
        if (selection) {
            goneView(mAQuery, R.id.sorting_img_view);
            if (isSearchEnable()) {
                goneView(mAQuery, R.id.img_archive, R.id.img_unread, R.id.img_flag, R.id.img_restore);
            } else {
                goneView(mAQuery, R.id.img_restore);
                showView(mAQuery, R.id.img_archive, R.id.img_unread, R.id.img_flag);
                if (mSelectedFolder.equalsIgnoreCase("Inbox")) {
                    showView(mAQuery, R.id.img_unread);
                }
                if (mSelectedFolder.equalsIgnoreCase("Drafts")) {
                    goneView(mAQuery, R.id.img_archive, R.id.img_unread);
                }
                if (mSelectedFolder.equalsIgnoreCase("Sent")) {
                    goneView(mAQuery, R.id.img_unread);
                }
                if (mSelectedFolder.equalsIgnoreCase("Archived")) {
                    goneView(mAQuery, R.id.img_unread);
                }
                if (mSelectedFolder.equalsIgnoreCase("Trash")) {
                    showView(mAQuery, R.id.img_restore);
                    goneView(mAQuery, R.id.img_archive, R.id.img_unread, R.id.img_flag);
                }
                if (mSelectedFolder.equalsIgnoreCase("Summary of Care")) {
                    goneView(mAQuery, R.id.img_unread);
                }

            }
            showView(mAQuery, R.id.ll_list_selection_menu, R.id.img_deselect);
        }
    }

}
