/*
 * Lists the user's chat dialogs so they can pick one or more targets for forwarding a set of
 * messages. getInstance packs the messages, the source dialog and a navigation direction into the
 * arguments, and onCreate reads them back. setupAdapter loads dialogs on a worker thread and
 * renders them on the UI thread; the search field and pull-to-refresh re-run the same load. Picked
 * targets live in selectedContactList, which is shared by the row adapter and the floating send
 * button. With one target the messages are handed to the chat screen; with several they are sent
 * to each target here, then the fragment goes back.
 */
package communication.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import communication.ComManager;
import communication.interfaces.OnRecentChatUpdateListener;
import communication.models.CallActiveDialogUtil;
import communication.models.CallInProgressModel;
import communication.models.ChatDialog;
import communication.models.ForwardMessageDataModel;
import communication.models.MessageCache;
import communication.util.ChatUtils;
import communication.util.CustomThread;
import communication.util.IMUtil;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.encounter.listeners.OnLoadSettingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.ColorUtil;
import util.utilities.Logger;
import util.utilities.NetworkUtil;
import util.utilities.ProviderUtil;
import util.utilities.StringUtils;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

/**
 * A fragment class to show list of recent chat dialog<br/>
 *
 * @see communication.models.ChatDialog
 */
public class ForwardMessageContactListFragment extends BaseFragment {
    private final String mEmptyText = "No contacts found!";
    /**
     * The keys getInstance writes and onCreate reads; the two must stay in step or the arguments
     * come back null.
     */
    private static final String BUNDLE_MESSAGE_KEY = "message_for_forward_key";
    private static final String BUNDLE_DIALOG_KEY = "chat_dialog_key";
    private ForwardMessageContactsAdapter mRecentAdapter;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment;
     * chat-update and load-listener work is posted through it.
     */
    private Handler mUpdateDataHandler = new Handler();
    private IRecyclerView mDialogsListView;
    private EditText mSearchEt;
    /**
     * The messages to forward. Both send paths in the floating button handler pass this list on
     * unchanged.
     */
    private ArrayList<MessageCache> mSelectedMessages;
    /**
     * The dialog the messages came from; onCustomBackPress reopens it.
     */
    private ChatDialog mSelectedDialog;
    private String mNavigationDirection;
    private final String TAG = "ForwardMessageContactListFragment";
    private List<ChatDialog> mRecentDialogs;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Guard that lets startDialogInProgressTime schedule the active-call fetch once; nothing in
     * this class sets it back to false.
     */
    public boolean mIsCallForProgress = false;
    private Handler mProgressHandler = new Handler();
    /**
     * The chosen targets. Rows read it to decide highlighting, selectChatMessage toggles it, and
     * the floating button handler sends to it. Membership uses contains and remove, so ChatDialog
     * equality decides what counts as the same target.
     */
    private ArrayList<ChatDialog> selectedContactList = new ArrayList<>();
    /**
     * The arguments survive re-creation of the fragment, so the three values are restored from
     * them in onCreate rather than held only in fields.
     */
    public static ForwardMessageContactListFragment getInstance(String direction, ChatDialog dialog, ArrayList<MessageCache> message) {
        ForwardMessageContactListFragment fragment = new ForwardMessageContactListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_MESSAGE_KEY, message);
        bundle.putSerializable(BUNDLE_DIALOG_KEY, dialog);
        putArgDirStr(bundle, direction);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // With no arguments the messages, source dialog and direction all stay null.
        if (getArguments() != null) {
            mSelectedMessages = (ArrayList<MessageCache>) getArguments().getSerializable(BUNDLE_MESSAGE_KEY);
            mSelectedDialog = (ChatDialog) getArguments().getSerializable(BUNDLE_DIALOG_KEY);
            mNavigationDirection = getArgDirStr();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forward_message_contact_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view lookup below goes through this AQuery, so it must be built before
        // initRecyclerView and setupAdapter run.
        mAQuery = new AQuery(getAct(), view);
        mSearchEt = mAQuery.id(R.id.editTextSearchContact).getEditText();
        initRecyclerView();
        // Blanks the empty text while loading, so the "No contacts found!" message does not show
        // before the dialogs arrive.
        Util.setListViewEmptyViewText(mAQuery, "");
        // setupAdapter dismisses this hud in its UI-thread callback once the dialogs arrive.
        ServiceProgressDialog.showProgressHud(getAct());
        setupAdapter();
        // Schedules mProgressRunnable after CHAT_DELAY milliseconds. removeProgressListener
        // cancels it if a single target is opened first.
        startDialogInProgressTime(CHAT_DELAY);
        mSearchEt = getET(mAQuery, R.id.editTextSearchContact);
        // The watcher is attached after the first load starts. From then on, each edit re-runs the
        // whole load.
        mSearchEt.addTextChangedListener(mSearchTextWatcher);
        RecyclerViewUtil.setFloatingListener(mAQuery, v -> {
            if (!GlobalACLModel.getInstance().isChatConversation()) {
                showToast("You don't have permissions to access conversation.");
            }
            // Nothing is sent without internet or a valid XMPP connection. In that case
            // isChatNotAvailable has already shown a toast and restarted the chat background
            // service.
            if (isChatNotAvailable()) {
                return;
            }
            if (ListUtil.isValidList(selectedContactList)) {
                // One target: no message is sent here. The messages are parked in
                // ForwardMessageDataModel, and the chat screen for that dialog is opened.
                if (ListUtil.isSizeOne(selectedContactList)) {
                    ChatDialog selectedDetail = selectedContactList.get(0);
                    if(isValidAct() && selectedDetail != null) {
                        // Before leaving, this clears the search field, hides the keyboard, and
                        // cancels the pending active-call fetch and any service call tagged with
                        // TAG.
                        mSearchEt.setText(NONE);
                        KeyBoardUtil.hideKeyboard(mSearchEt);
                        removeProgressListener();
                        mAQuery.id(R.id.editTextSearchContact).text(NONE);
                        popupBackDefault();
                        ForwardMessageDataModel.getInstance().setMessagesData(mSelectedMessages);
                        IMUtil.invokeChat(getAct(), selectedDetail, false, NONE);
                    }
                } else {
                    // Several targets: the sends run off the UI thread, one dialog after another
                    // in the order they were selected. The hud stays up until the loop has
                    // finished.
                    ServiceProgressDialog.showProgressHud(getAct());
                    CustomThread.getInstance().startOrphanThreadCall(() -> {
                        for (ChatDialog dialog : selectedContactList) {
                            ChatUtils.performMultipleSendMessages(getAct(), dialog, mSelectedMessages);
                        }
                        // After every send call has returned, this waits 300 ms on the UI thread,
                        // then confirms, dismisses the hud and goes back. Going back reopens the
                        // source dialog unless the direction is share-note.
                        mUiHandler.postDelayed(() -> {
                            showToast("Messages sent");
                            ServiceProgressDialog.dismissProgressHud();
                            onCustomBackPress();
                        }, 300);
                    });
                }
            }
        });
    }

    private void initRecyclerView() {
        // The floating button starts hidden; showFloatingBtn reveals it once a contact is picked.
        mDialogsListView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        mDialogsListView.setPadding(0, mDialogsListView.getTop(), 0, mDialogsListView.getBottom());
        RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mDialogsListView);
        Util.setListViewEmptyViewText(mAQuery, "");
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Pull-to-refresh goes through mRecentChatListener.onChatUpdated, which reloads the list
        // and stops the spinner.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            if (isValidAct())
                mUiHandler.post(() -> mRecentChatListener.onChatUpdated());
        });
        RefreshLayoutUtil.setRefreshScrollListener(mDialogsListView, mSwipeRefreshLayout);
    }

    /**
     * Sets the flag before posting, so later calls do nothing. If mProgressHandler were null, the
     * flag would stay false and nothing would be posted.
     */
    void startDialogInProgressTime(int milliseconds) {
        if (!mIsCallForProgress && mProgressHandler != null) {
            mIsCallForProgress = true;
            mProgressHandler.postDelayed(mProgressRunnable, milliseconds);
        }
    }

    /**
     * Removes only a callback that has not run yet. mIsCallForProgress is left true, so
     * startDialogInProgressTime will not schedule the fetch again.
     */
    void removeProgressListener() {
        if (mProgressHandler != null) {
            mProgressHandler.removeCallbacks(mProgressRunnable);
            ServiceUtil.getInstance().stopServiceCall(TAG);
        }
    }

    /**
     * Filtering does not reuse the cached list. Each change fetches the dialogs again, and the
     * search text is read only when the UI callback runs, so the latest text decides the result.
     */
    private InputTextWatcher mSearchTextWatcher = new InputTextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            setupAdapter();

        }
    };

    /**
     * Runs on mProgressHandler's thread after the delay. The fetch receives this fragment and the
     * name activeDialogCallback for its reply.
     */
    private Runnable mProgressRunnable = () -> CallActiveDialogUtil.getInstance().fetchCallActiveDialog(getAct(), "", new CallBack(this, "activeDialogCallback"));

    /**
     * A worker thread asks ComManager for the dialogs. The callback stores them in mRecentDialogs
     * and posts rendering to the UI thread. An empty result shows the empty text. A non-blank
     * search shows the filtered matches without sorting. No search shows all dialogs newest first.
     * Example: dialogs Ann, Bob and Joanne with the search "an" show Ann and Joanne in the order
     * getDialogs returned.
     */
    private void setupAdapter() {
        CustomThread.getInstance().startOrphanThreadCall(() -> {
            getComIns().getDialogs(true, dialogs -> {
                mRecentDialogs = dialogs;
                mUiHandler.post(() -> {
                    ServiceProgressDialog.dismissProgressHud();
                    if (!ListUtil.isValidList(mRecentDialogs)) {
                        Util.setListViewEmptyViewText(mAQuery, mEmptyText);
                        return;
                    }

                    if (ListUtil.isValidList(mRecentDialogs)) {
                        String searchText = TextUtils.getFieldText(mSearchEt);
                        if (TextUtils.isValidValues(searchText)) {
                            List<ChatDialog> searchedData = getSearchResults(searchText);
                            if (ListUtil.isValidList(searchedData)) {
                                setRecentAdapter(searchedData);
                            } else {
                                // Detaching the adapter removes rows left over from the previous
                                // search, so the empty text is visible on its own.
                                mDialogsListView.setAdapter(null);
                                Util.setListViewEmptyViewText(mAQuery, mEmptyText);
                            }
                        } else {
                            // Sorts mRecentDialogs in place, so the adapter below receives that
                            // same sorted list object.
                            sortDialogsByDateSent(mRecentDialogs);
                            setRecentAdapter(mRecentDialogs);
                        }
                    } else {
                        Util.setListViewEmptyViewText(mAQuery, mEmptyText);
                    }
                });
            });
        });
    }

    private void setRecentAdapter(List<ChatDialog> recentData) {
        // A fresh adapter is built on every load. Rows re-derive their checked state from
        // selectedContactList, so selections survive filtering and reloads.
        mRecentAdapter = new ForwardMessageContactsAdapter((ArrayList<ChatDialog>) recentData);
        mDialogsListView.setAdapter(mRecentAdapter);
        Util.setListViewEmptyViewText(mAQuery, "");
    }

    /**
     * A case-insensitive substring match on the dialog name; the equality test is already covered
     * by contains. Example: "ANN" becomes "ann" and matches "Joanne". An empty or null cached list
     * gives an empty result.
     */
    private List<ChatDialog> getSearchResults(String searchStr) {
        List<ChatDialog> data = new ArrayList<>();
        if (ListUtil.isValidList(mRecentDialogs)) {
            for (ChatDialog dialog : mRecentDialogs) {
                String itemLowerCase = NONE + dialog.getName().toLowerCase();
                searchStr = searchStr.toLowerCase();
                if (itemLowerCase.equalsIgnoreCase(searchStr) || itemLowerCase.contains(searchStr)) {
                    data.add(dialog);
                }
            }
        }
        return data;
    }

    /**
     * Orders by last message date sent, newest first, comparing with signs instead of casting the
     * long difference to int, which could overflow. Example: a=200 and b=100 give diff 100, which
     * returns -1, so a comes first.
     */
    private static void sortDialogsByDateSent(List<ChatDialog> tempList) {
        Collections.sort(tempList, (ChatDialog a, ChatDialog b) -> {
            long diff = a.getLastMessageDateSent() - b.getLastMessageDateSent();
            return diff < 0 ? 1 : diff > 0 ? -1 : 0;
        });
    }


    private OnRecentChatUpdateListener mRecentChatListener = new OnRecentChatUpdateListener() {
        @Override
        public void onChatUpdated() {
            // Posted through mUpdateDataHandler. The spinner stops as soon as setupAdapter has
            // started its background load, not when the new rows appear.
            mUpdateDataHandler.post(() -> {
                updateTitleBarStatus();
                setupAdapter();
                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            });
        }

        @Override
        public void onChatError(final String error) {
            // Shows the error and stops the refresh spinner; the rows already shown stay as they
            // were.
            showToast("Chat loading error: " + error);
            mUiHandler.post(() ->  RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout));
        }
    };

    /**
     * When invoked, reloads the list through mUpdateDataHandler, the same path as a chat update
     * but without touching the title.
     */
    private OnLoadSettingListener mOnChatLoadListener = () -> mUpdateDataHandler.post(ForwardMessageContactListFragment.this::setupAdapter);

    /**
     * Binds ChatDialog rows for the picker. Tapping the row or its checkbox toggles that dialog in
     * the outer selectedContactList.
     */
    public class ForwardMessageContactsAdapter extends RecyclerViewAdapter<ChatDialog> {
        private boolean isNotScrolling = true;

        protected ForwardMessageContactsAdapter(ArrayList<ChatDialog> items) {
            super(items);
        }

        @Override
        public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.forward_message_item_layout, parent, false);
            return new ContactsViewHolder(view);
        }

        @Override
        public void onBindData(RecyclerView.ViewHolder viewHolder, ChatDialog dialog) {
            ContactsViewHolder itemHolder = (ContactsViewHolder) viewHolder;

            String name = TextUtils.getFormatText(dialog.getName());
            itemHolder.name.setText(TextUtils.makeFirstLetterCapital(name));
            // Holders are recycled, so the optional views (last message, unread count, call badge)
            // are hidden first and shown again only when this dialog needs them. Otherwise a
            // previous row's state would leak into this one.
            itemHolder.statusMsg.setVisibility(View.GONE);
            if (TextUtils.isValidValues(dialog.getLastMessage())) {
                itemHolder.statusMsg.setText(ChatUtils.makeSpannableStringForMentions(getAct(), dialog.getLastMessage()));
                itemHolder.statusMsg.setVisibility(View.VISIBLE);
            }
            itemHolder.time.setText(StringUtils.getEmpty(IMUtil.getDialogLastUpdate(dialog)));

            itemHolder.unreadTv.setVisibility(View.GONE);
            if (dialog.getUnreadMessageCount() > 0) {
                itemHolder.unreadTv.setVisibility(View.VISIBLE);
                itemHolder.unreadTv.setText(dialog.getUnreadMessageCount() + "");
            }

            boolean isGroupChat = dialog.isGroupChat();
            // show the status ONLINE/OFFLINE only if it a client jabber ID, i.e. never show if it is a group chat

            if (isGroupChat) {
                itemHolder.statusImg.setVisibility(View.GONE);
                itemHolder.profile.setVisibility(View.VISIBLE);
                IMUtil.setGroupImage(dialog, itemHolder.profile);
                // Shows the participant count plus one; for example, three participants display "4
                // members".
                itemHolder.members.setText(dialog.getParticipants().size() + 1 + " members");
                itemHolder.members.setVisibility(View.VISIBLE);

            } else {
                itemHolder.statusImg.setVisibility(View.VISIBLE);
                itemHolder.profile.setBackground(null);
                // Online state is looked up by dialog id each time the row binds, and only for
                // one-to-one dialogs.
                boolean isOnline = ComManager.getInstance(getAct()).isUserOnline(dialog.getId());
                int statusImgRes = ChatUtils.getStatusImage(isOnline);
                itemHolder.statusImg.setImageResource(statusImgRes);
                itemHolder.profile.setVisibility(View.VISIBLE);
                itemHolder.members.setVisibility(View.GONE);
                BaseService.downloadImageForProvider(ProviderUtil.getProviderImgUrlForJid(dialog.getId()), itemHolder.profile, dialog.getName(), dialog.getDialogColor());
            }

            itemHolder.callStaus.setVisibility(View.GONE);
            // The call badge is shown only while internet is up, chat is logged in, and
            // CallInProgressModel reports the dialog as in a call.
            if (NetworkUtil.isInternetConnected(getAct()) && ComManager.getInstance(getAct()).isChatLoggedIn()) {
                if (CallInProgressModel.getInstance().isDialogActiveInCall(dialog.getId())) {
                    itemHolder.callStaus.setVisibility(View.VISIBLE);
                }
            }

            // Here highlight checkbox and item view
            if (selectedContactList.contains(dialog)) {
                highlightView(itemHolder);
            } else {
                unhighlightView(itemHolder);
            }

            // Both listeners are set on every bind and capture the dialog now bound, so a recycled
            // holder toggles the dialog it currently shows.
            itemHolder.checkBox.setOnClickListener(v -> {
                selectChatMessage(dialog, itemHolder);
            });

            itemHolder.itemView.setOnClickListener(v -> {
                selectChatMessage(dialog, itemHolder);
            });
        }

        private void highlightView(ContactsViewHolder vh) {
            vh.checkBox.setChecked(true);
            vh.itemView.setBackgroundColor(ColorUtil.getColor(getAct(), R.color.selected_chat_item));
        }

        private void unhighlightView(ContactsViewHolder vh) {
            vh.checkBox.setChecked(false);
            vh.itemView.setBackgroundColor(ColorUtil.getColor(getAct(), android.R.color.transparent));
        }

        /**
         * Toggles membership and repaints only this row. Example: tapping A, then B, then A leaves
         * [B]. The floating button stays visible while at least one target remains.
         */
        private void selectChatMessage(ChatDialog dialog, ContactsViewHolder itemHolder) {
            if (selectedContactList.contains(dialog)) {
                selectedContactList.remove(dialog);
                unhighlightView(itemHolder);

                ListUtil.isValidList(selectedContactList);
            } else {
                selectedContactList.add(dialog);
                highlightView(itemHolder);
            }
            showFloatingBtn(ListUtil.isValidList(selectedContactList));
        }

        /**
         * Caches the row's view lookups once per inflated item, so binding does not search the
         * view tree again.
         */
        private class ContactsViewHolder extends RecyclerView.ViewHolder {
            TextView name, members, time, statusMsg, callStaus, unreadTv;
            ImageView profile, statusImg;
            CheckBox checkBox;

            public ContactsViewHolder(View itemView) {
                super(itemView);
                name = ListItemUtil.getTV(itemView, R.id.textViewContactName);
                statusMsg = ListItemUtil.getTV(itemView, R.id.textViewContactStatus);
                callStaus = ListItemUtil.getTV(itemView, R.id.textViewCallStatus);
                time = ListItemUtil.getTV(itemView, R.id.textViewContactTime);
                members = ListItemUtil.getTV(itemView, R.id.textViewMembers);
                statusImg = ListItemUtil.getImgV(itemView, R.id.img_user_status);
                profile = ListItemUtil.getImgV(itemView, R.id.imageViewContact);
                unreadTv = ListItemUtil.getTV(itemView, R.id.recentUnreadTv);
                checkBox = ListItemUtil.getCheckBox(itemView, R.id.cb_contact_item);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set again on each start, and again after every chat update.
        updateTitleBarStatus();
    }

    private ComManager getComIns() {
        return ComManager.getInstance(getAct());
    }

    private void updateTitleBarStatus() {
        setActionBarTitle("Forward To", null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Empties and drops the cached dialogs and unregisters the user-status listener before the
        // base teardown runs.
        Logger.log(TAG + "onDestroyView called");
        if (mRecentDialogs != null) {
            mRecentDialogs.clear();
            mRecentDialogs = null;
        }
        if (getComIns() != null) {
            getComIns().setUserStatusListener(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onCustomBackPress() {
        // The base back handling runs first. The source dialog is reopened afterwards, unless the
        // direction is share-note; the multi-send path also ends here.
        super.onCustomBackPress();
        if (!ChatUtils.isDirectionShareNote(mNavigationDirection)) {
            IMUtil.invokeChat(getAct(), mSelectedDialog, false, NONE);
        }
    }

    private boolean isChatNotAvailable() {
        // Returns true when there is no internet or the XMPP connection is not valid. As a side
        // effect it warns the user and restarts the chat background service, so callers only need
        // to return.
        if (!NetworkUtil.isInternetConnected(getAct())
                || !ComManager.getInstance(getAct()).isValidXmppConnection()) {
            showToast("Communication module unavailable due to slow internet or disconnection");
            ComManager.getInstance(getAct()).startChatBgService();
            return true;
        }
        return false;
    }

    // Show Floating Button when user select any contact from the list

    private void showFloatingBtn(boolean isShow) {
        // Each time the button is shown, its icon is replaced with the send drawable; hiding it
        // uses gone, so it takes no layout space.
        if (isShow) {
            ((ImageButton) mAQuery.id(R.id.addFloatingBtn).getView()).setImageResource(com.zendesk.sdk.R.drawable.zs_request_conversations_disabled_menu_ic_send);
            showView(mAQuery, R.id.addFloatingBtn);
        } else {
            goneView(mAQuery, R.id.addFloatingBtn);
        }
    }
}
