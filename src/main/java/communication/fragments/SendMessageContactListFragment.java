/*
 * Lets the user pick one or more chat dialogs and forward a single XMPP message to each of them.
 * getInstance wraps the message in SmackMessageSerializer inside the fragment arguments, and
 * onCreate unwraps it. onViewCreated builds the list and loads dialogs through setupAdapter on a
 * worker thread, filtering by the search box or sorting newest first. Rows toggle entries in
 * selectedContactList, and the floating send button reads that list. A separate timer fetches the
 * dialogs that are in active calls; each response reloads the list and schedules the next fetch
 * five minutes later.
 */
package communication.fragments;

import activities.DocToMeApplication;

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
import com.dorsazo.ekoconnect.EkoConnect;
import com.dorsazo.ekoconnect.data.entities.device.ECConnectionState;

import communication.ComManager;
import communication.chatEngine.SmackMessageSerializer;
import communication.interfaces.OnRecentChatUpdateListener;
import communication.models.CallActiveDialogUtil;
import communication.models.CallInProgressModel;
import communication.models.ChatDialog;
import communication.models.MessageCache;
import communication.util.ChatUtils;
import communication.util.CustomThread;
import communication.util.IMUtil;
import communication.util.NonUiThread;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.encounter.listeners.OnLoadSettingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import listener.inputField.InputTextWatcher;

import talleVia.utils.ChatUtil;

import org.jivesoftware.smack.packet.Message;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.eko.EKOScanFragment;
import util.irecyclerview.IRecyclerView;
import util.utilities.ColorUtil;
import util.utilities.Logger;
import util.utilities.NetworkUtil;
import util.utilities.ProviderUtil;
import util.utilities.StringUtils;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class SendMessageContactListFragment extends BaseFragment {
    /**
     * Argument key for the serialized message. getInstance writes it and onCreate reads it back.
     */
    private static final String BUNDLE_MESSAGE_KEY = "message_key";
    private final String mEmptyText = "No contacts found!";

    /**
     * Posts the reload and refresh-finish work of mRecentChatListener and mOnChatLoadListener.
     */
    private final Handler mUpdateDataHandler = new Handler();

    private IRecyclerView mDialogsListView;

    /**
     * Dialogs from the most recent ComManager load. setupAdapter replaces them, getSearchResults
     * filters them, and onDestroyView clears them.
     */
    private List<ChatDialog> mRecentDialogs;

    private EditText mSearchEt;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private String mNavigationDirection;
    private Message mMessageToSend;
    private final String TAG = "SendMessageContactListFragment";

    /**
     * The Message is wrapped in SmackMessageSerializer because Bundle.putSerializable only accepts
     * Serializable values. putArgDirStr stores the direction that getArgDirStr reads in onCreate.
     */
    public static SendMessageContactListFragment getInstance(String navigationDirection, Message messageToSend) {
        SendMessageContactListFragment fragment = new SendMessageContactListFragment();
        Bundle bundle = new Bundle();
        SmackMessageSerializer messageCache = new SmackMessageSerializer(messageToSend);
        bundle.putSerializable(BUNDLE_MESSAGE_KEY, messageCache);
        putArgDirStr(bundle, navigationDirection);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        if (getArguments() != null) {
            // If the key is absent or the wrapper holds no message, mMessageToSend stays null.
            SmackMessageSerializer smackMessageSerializer = (SmackMessageSerializer) getArguments().getSerializable(BUNDLE_MESSAGE_KEY);
            if (smackMessageSerializer != null && smackMessageSerializer.getMessage() != null) {
                mMessageToSend = smackMessageSerializer.getMessage();
            }
            // The direction decides which toast showMessageSendToast uses and whether the device
            // connection listener is installed.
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
        // mAQuery is inherited from BaseFragment, and every view lookup in this fragment goes
        // through it.
        mAQuery = new AQuery(getAct(), view);
        mSearchEt = mAQuery.id(R.id.editTextSearchContact).getEditText();
        initRecyclerView();
        Util.setListViewEmptyViewText(mAQuery, "");
        // The progress HUD is only shown when chat is reachable. isChatNotAvailable itself shows a
        // toast and starts the chat background service when it is not.
        if (!isChatNotAvailable()) {
            ServiceProgressDialog.showProgressHud(getAct());
        }
        setupAdapter();
        // Schedules the first fetch of active-call dialogs after CHAT_DELAY milliseconds.
        startDialogInProgressTime(CHAT_DELAY);
        mSearchEt = getET(mAQuery, R.id.editTextSearchContact);
        // Every edit calls setupAdapter, which returns at once while an earlier load is still
        // running.
        mSearchEt.addTextChangedListener(mSearchTextWatcher);
        // The send button checks the conversation permission first, then connectivity, and only
        // sends when at least one contact is selected.
        RecyclerViewUtil.setFloatingListener(mAQuery, v -> {
            if (!GlobalACLModel.getInstance().isChatConversation()) {
                showToast("You don't have permissions to access conversation.");
                return;
            }
            if (isChatNotAvailable()) {
                ServiceProgressDialog.dismissProgressHud();
                return;
            }
            if (ListUtil.isValidList(selectedContactList)) {
                ServiceProgressDialog.showProgressHud(getAct());
                // send a copy of the message with a fresh stanza id to every selected contact
                CustomThread.getInstance().startOrphanThreadCall(() -> {
                    for (ChatDialog chatDialog : selectedContactList) {
                        ChatUtils.performSendMessage(getAct(), chatDialog, ChatUtil.getMessageWithNewStanzaId(mMessageToSend));
                    }
                    // After all sends have been issued, the UI handler waits 300 ms, then shows
                    // the toast, dismisses the HUD and navigates back.
                    mUiHandler.postDelayed(() -> {
                        showMessageSendToast();
                        ServiceProgressDialog.dismissProgressHud();
                        onCustomBackPress();
                    }, 300);
                });
            }
        });
        // Only for link sharing: if the device connection drops, the stack pops back to the scan
        // screen.
        if (ChatUtils.isDirectionShareEKOLink(mNavigationDirection)) {
            EkoConnect.Companion.getInstance(getAct()).setConnectionStateListener(connectionState -> {
                if (connectionState == ECConnectionState.NOT_CONNECTED) {
                    showToast("Device not available anymore");
                    popupUntilPassFrag(EKOScanFragment.class.getName());
                }
            });
        }
    }

    private void initRecyclerView() {
        // The floating button starts hidden. showFloatingBtn reveals it once the selection is
        // non-empty.
        mDialogsListView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        mDialogsListView
                .setPadding(0, mDialogsListView.getTop(), 0, mDialogsListView.getBottom());
        RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mDialogsListView);
        Util.setListViewEmptyViewText(mAQuery, "");
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Pull-to-refresh reuses mRecentChatListener.onChatUpdated, which resets the title,
        // reloads the list and stops the spinner.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            if (isValidAct()) {
                mUiHandler.post(mRecentChatListener::onChatUpdated);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mDialogsListView, mSwipeRefreshLayout);
    }

    private final InputTextWatcher mSearchTextWatcher = new InputTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            setupAdapter();
        }
    };

    //region chat setup
    public boolean mIsCallForProgress = false;
    private final Handler mProgressHandler = new Handler();
    /**
     * Fetches the dialogs with active calls. The CallBack names activeDialogCallback as the method
     * that receives the response.
     */
    private final Runnable mProgressRunnable = () -> CallActiveDialogUtil.getInstance().fetchCallActiveDialog(getAct(), "", new CallBack(this, "activeDialogCallback"));
    /**
     * Dialogs ticked in the list. Adapter rows add and remove entries, and the send button
     * iterates them. Membership tests use ChatDialog.equals.
     */
    private final ArrayList<ChatDialog> selectedContactList = new ArrayList<>();

    /**
     * The flag keeps at most one fetch pending. activeDialogCallback clears it just before it
     * schedules the next one.
     */
    void startDialogInProgressTime(int milisec) {
        if (!mIsCallForProgress) {
            if (mProgressHandler != null) {
                mIsCallForProgress = true;
                mProgressHandler.postDelayed(mProgressRunnable, milisec);
            }
        }
    }

    /**
     * Cancels any pending fetch and stops the service call tagged with TAG. mIsCallForProgress is
     * left as it is, so callers must reset it.
     */
    void removeProgressListener() {
        if (mProgressHandler != null) {
            mProgressHandler.removeCallbacks(mProgressRunnable);
            ServiceUtil.getInstance().stopServiceCall(TAG);
        }
    }

    /**
     * True while a load is in flight. It prevents overlapping getDialogs calls from the search
     * watcher, refresh, timer and view setup.
     */
    private boolean mIsLoadingChat = false;

    /**
     * Loads dialogs on a NonUiThread and applies the result on the UI handler. With search text
     * present, only matching dialogs are shown; otherwise all dialogs are sorted newest first.
     */
    private void setupAdapter() {
        if (mIsLoadingChat) {
            return;
        }
        mIsLoadingChat = true;
        NonUiThread nonUiThread = new NonUiThread(NonUiThread.TAG_CHAT);
        NonUiThread.startThread(getAct(), nonUiThread, () -> {
            getComIns().getDialogs(true, list -> {
                mRecentDialogs = list;
                // The worker thread is quit as soon as the list arrives. All view work then
                // happens in the posted UI block.
                NonUiThread.quitThread(nonUiThread);
                mUiHandler.post(() -> {
                    ServiceProgressDialog.dismissProgressHud();
                    if (!ListUtil.isValidList(mRecentDialogs)) {
                        Util.setListViewEmptyViewText(mAQuery, mEmptyText);
                    } else if (ListUtil.isValidList(mRecentDialogs)) {
                        // For example, with dialogs "Joanna" and "Mark", typing "ann" shows only
                        // Joanna. Clearing the box shows both, ordered by last message time.
                        String searchKeyword = TextUtils.getFieldText(mSearchEt);
                        if (TextUtils.isValidValues(searchKeyword)) {
                            List<ChatDialog> searchResult = getSearchResults(searchKeyword);
                            if (ListUtil.isValidList(searchResult)) {
                                setRecentAdapter(searchResult);
                            } else {
                                // The adapter is removed so that results from an earlier search do
                                // not stay visible under the empty text.
                                mDialogsListView.setAdapter(null);
                                Util.setListViewEmptyViewText(mAQuery, mEmptyText);
                            }
                        } else {
                            sortDialogsByDateSent(mRecentDialogs);
                            setRecentAdapter(mRecentDialogs);
                        }
                    } else {
                        Util.setListViewEmptyViewText(mAQuery, mEmptyText);
                    }
                    // Until this runs, every other setupAdapter call returns immediately.
                    mIsLoadingChat = false;
                });
            });
        });
    }

    private void setRecentAdapter(List<ChatDialog> recentData) {
        // The cast needs an ArrayList at runtime. getSearchResults always builds one.
        ForwardMessageContactsAdapter adapter = new ForwardMessageContactsAdapter((ArrayList<ChatDialog>) recentData);
        mDialogsListView.setAdapter(adapter);
        Util.setListViewEmptyViewText(mAQuery, "");
    }

    /**
     * Gives each dialog a display name from its participants and fills in a missing last message
     * from the local database. It sorts the list in place and returns the same list.
     */
    private List<ChatDialog> updateSingleChat(List<ChatDialog> recentData) {
        for (ChatDialog chatDialog : recentData) {
            if (ListUtil.isValidList(chatDialog.getParticipants())) {
                chatDialog.setName(ChatUtils.getDialogName(chatDialog.getName(), chatDialog.getParticipants()));
            }
            // fill in the last message from the local database when the dialog has none
            if (!TextUtils.isTextValid(chatDialog.getLastMessage())) {
                MessageCache lastMessage;
                if (ChatUtils.isChatGroup(chatDialog.getDialogType())) {
                    // Group dialogs use the group-chat query. One-to-one dialogs query by id with
                    // the "chat_single" type.
                    lastMessage = DocToMeApplication.getAppDB().messagesDao().getLastMessageMuc(chatDialog.getId());
                } else {
                    lastMessage = DocToMeApplication.getAppDB().messagesDao().getLastMessage(chatDialog.getId(), "chat_single");
                }

                // If nothing is stored locally, the dialog keeps its empty last message and its
                // original date.
                if (lastMessage != null) {
                    chatDialog.setLastMessage(lastMessage.getBody());
                    chatDialog.setLastMessageDateSent(lastMessage.getTime());
                }
            }
        }
        sortDialogsByDateSent(recentData);
        return recentData;
    }

    /**
     * Matches case-insensitively by substring against NONE plus the lowercased name. The
     * equalsIgnoreCase test never adds a match that contains would miss.
     */
    private List<ChatDialog> getSearchResults(String searchKeyword) {
        List<ChatDialog> searchResult = new ArrayList<>();
        if (ListUtil.isValidList(mRecentDialogs)) {
            for (ChatDialog chatDialog : mRecentDialogs) {
                String matchText = NONE + chatDialog.getName().toLowerCase();
                searchKeyword = searchKeyword.toLowerCase();
                if (matchText.equalsIgnoreCase(searchKeyword) || matchText.contains(searchKeyword)) {
                    searchResult.add(chatDialog);
                }
            }
        }
        return searchResult;
    }

    // newest dialogs first
    private static void sortDialogsByDateSent(List<ChatDialog> tempList) {
        Collections.sort(tempList, (resultDialog1, resultDialog2) -> {
            long date1 = resultDialog1.getLastMessageDateSent();
            long date2 = resultDialog2.getLastMessageDateSent();
            // Returns 1 when the first date is older. For dates 100 and 200, diff is -100, so the
            // dialog dated 100 sorts after the one dated 200. Equal dates keep their relative
            // order, because Collections.sort is stable.
            long diff = date1 - date2;
            if (diff < 0) {
                return 1;
            } else if (diff > 0) {
                return -1;
            }
            return 0;
        });
    }

    /**
     * Invoked on refresh. A success reloads the list; an error only shows a toast. Both paths end
     * the refresh animation.
     */
    private final OnRecentChatUpdateListener mRecentChatListener = new OnRecentChatUpdateListener() {
        @Override
        public void onChatUpdated() {
            mUpdateDataHandler.post(() -> {
                updateTitleBarStatus();
                setupAdapter();
                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            });
        }

        @Override
        public void onChatError(String errorMessage) {
            showToast("Chat loading error: " + errorMessage);
            mUiHandler.post(() -> RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout));
        }
    };

    /**
     * Reloads the list through mUpdateDataHandler whenever a chat load completes.
     */
    private final OnLoadSettingListener mOnChatLoadListener = () -> mUpdateDataHandler.post(this::setupAdapter);


    /**
     * A new adapter is built for every load. Selection state lives in the fragment's
     * selectedContactList, so it survives reloads and searches.
     */
    public class ForwardMessageContactsAdapter extends RecyclerViewAdapter<ChatDialog> {

        private boolean isNotScrolling = true;

        protected ForwardMessageContactsAdapter(ArrayList<ChatDialog> list) {
            super(list);
        }

        @Override
        public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_message_item_layout, parent, false);
            return new ContactsViewHolder(view);
        }

        @Override
        public void onBindData(RecyclerView.ViewHolder holder, ChatDialog chatDialog) {
            ContactsViewHolder itemHolder = (ContactsViewHolder) holder;
            // The name is formatted, then its first letter is capitalized.
            itemHolder.name.setText(TextUtils.makeFirstLetterCapital(TextUtils.getFormatText(chatDialog.getName())));
            itemHolder.statusMsg.setVisibility(View.GONE);
            // The preview line is hidden unless there is a last message. Mentions inside it are
            // rendered as spans.
            if (TextUtils.isValidValues(chatDialog.getLastMessage())) {
                itemHolder.statusMsg
                        .setText(ChatUtils.makeSpannableStringForMentions(getAct(), chatDialog.getLastMessage()));
                itemHolder.statusMsg.setVisibility(View.VISIBLE);
            }
            itemHolder.time.setText(StringUtils.getEmpty(IMUtil.getDialogLastUpdate(chatDialog)));
            itemHolder.unreadTv.setVisibility(View.GONE);
            // The unread badge is shown only for positive counts.
            if (chatDialog.getUnreadMessageCount() > 0) {
                itemHolder.unreadTv.setVisibility(View.VISIBLE);
                itemHolder.unreadTv.setText("" + chatDialog.getUnreadMessageCount());
            }
            if (chatDialog.isGroupChat()) {
                itemHolder.statusImg.setVisibility(View.GONE);
                itemHolder.profile.setVisibility(View.VISIBLE);
                IMUtil.setGroupImage(chatDialog, itemHolder.profile);
                // Shows the participant count plus one. For example, three participants display "4
                // members".
                itemHolder.members.setText((chatDialog.getParticipants().size() + 1) + " members");
                itemHolder.members.setVisibility(View.VISIBLE);
            } else {
                itemHolder.statusImg.setVisibility(View.VISIBLE);
                itemHolder.profile.setBackground(null);
                // One-to-one rows show an online or offline icon looked up by dialog id. The
                // avatar is downloaded from the provider image URL for that id.
                boolean status = ComManager.getInstance(getAct()).isUserOnline(chatDialog.getId());
                itemHolder.statusImg.setImageResource(ChatUtils.getStatusImage(status));
                itemHolder.profile.setVisibility(View.VISIBLE);
                itemHolder.members.setVisibility(View.GONE);


                BaseService.downloadImageForProvider(ProviderUtil.getProviderImgUrlForJid(chatDialog.getId()), itemHolder.profile,
                        chatDialog.getName(), chatDialog.getDialogColor());
            }
            itemHolder.callStaus.setVisibility(View.GONE);

            // The call indicator requires internet, a logged-in chat session and the dialog id in
            // CallInProgressModel, which activeDialogCallback fills.
            if (NetworkUtil.isInternetConnected(getAct())) {
                if (ComManager.getInstance(getAct()).isChatLoggedIn()
                        && CallInProgressModel.getInstance().isDialogActiveInCall(chatDialog.getId())) {
                    itemHolder.callStaus.setVisibility(View.VISIBLE);
                }
            }
            // Highlighting is reapplied on every bind because row views are recycled for other
            // dialogs.
            if(selectedContactList.contains(chatDialog)) {
                highlightView(itemHolder);
            } else {
                unhighlightView(itemHolder);
            }
            // Tapping either the checkbox or the row toggles the same selection.
            itemHolder.checkBox.setOnClickListener(v -> {
                selectChatMessage(chatDialog, itemHolder);
            });
            itemHolder.itemView.setOnClickListener(v -> selectChatMessage(chatDialog, itemHolder));
        }

        private void highlightView(ContactsViewHolder viewHolder) {
            viewHolder.checkBox.setChecked(true);
            viewHolder.itemView.setBackgroundColor(ColorUtil.getColor(getAct(), R.color.selected_chat_item));
        }

        private void unhighlightView(ContactsViewHolder viewHolder) {
            viewHolder.checkBox.setChecked(false);
            viewHolder.itemView.setBackgroundColor(ColorUtil.getColor(getAct(), android.R.color.transparent));
        }

        /**
         * Adds the dialog if it is absent and removes it if present, updating the row's check
         * state and background. The send button shows only while the selection is non-empty.
         */
        private void selectChatMessage(ChatDialog chatDialog, ContactsViewHolder itemHolder) {
            if (selectedContactList.contains(chatDialog)) {
                selectedContactList.remove(chatDialog);
                unhighlightView(itemHolder);
                ListUtil.isValidList(selectedContactList);
            } else {
                selectedContactList.add(chatDialog);
                highlightView(itemHolder);
            }
            showFloatingBtn(ListUtil.isValidList(selectedContactList));
        }

        private class ContactsViewHolder extends RecyclerView.ViewHolder {

            /**
             * Views looked up once per inflated row and reused on each bind.
             */
            TextView name, statusMsg, callStaus, time, members;

            ImageView statusImg;

            ImageView profile;

            TextView unreadTv;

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
        updateTitleBarStatus();
    }

    private ComManager getComIns() {
        return ComManager.getInstance(getAct());
    }

    /**
     * Called from onStart and after every chat update, so the title stays "Forward To".
     */
    private void updateTitleBarStatus() {
        setActionBarTitle("Forward To", null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Drops the loaded dialogs and detaches the user-status listener before the view is torn down.
     */
    @Override
    public void onDestroyView() {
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
        super.onCustomBackPress();
    }
    //endregion


    private void showMessageSendToast() {
        // Notes and device links get their own wording; every other direction reports "Message
        // Sent".
        if (ChatUtils.isDirectionShareNote(mNavigationDirection)) {
            showToast("Note Shared");
        } else if (ChatUtils.isDirectionShareEKOLink(mNavigationDirection)) {
            showToast("Link Shared");
        } else {
            showToast("Message Sent");
        }
    }

    /**
     * Returns true when there is no internet or the XMPP connection is invalid. In that case it
     * also shows a toast and starts the chat background service.
     */
    private boolean isChatNotAvailable() {
        boolean toReturn = !NetworkUtil.isInternetConnected(getAct())
                || !ComManager.getInstance(getAct()).isValidXmppConnection();
        if (toReturn) {
            showToast("Communication module unavailable due to slow internet or disconnection");
            ComManager.getInstance(getAct()).startChatBgService();
        }
        return toReturn;
    }

    /**
     * Sets the send icon on the floating button before showing it. Hiding uses GONE.
     */
    private void showFloatingBtn(boolean isShow) {
        if (isShow) {
            ImageButton floatingBtn = (ImageButton) mAQuery.id(R.id.addFloatingBtn).getView();
            floatingBtn.setImageResource(com.zendesk.sdk.R.drawable.zs_request_conversations_disabled_menu_ic_send);
            showView(mAQuery, R.id.addFloatingBtn);
        } else {
            goneView(mAQuery, R.id.addFloatingBtn);
        }
    }

    /**
     * Stores the active-call response and reloads the list. If the code or data is invalid, the
     * stored call data is cleared before the reload. The pending fetch is then cancelled, the
     * guard is reset, and the next fetch is scheduled 300000 ms (5 × 60 × 1000) later.
     */
    public void activeDialogCallback(Object callie, Object response) {
        CallInProgressModel.getInstance().setList((CallInProgressModel) response);

        if (ServiceUtil.isValidCode(CallInProgressModel.getInstance().response.code)
                && CallInProgressModel.getInstance().isValidData()) {
            Logger.log(TAG + " activeDialogCallback");
            setupAdapter();
        } else {
            CallInProgressModel.getInstance().onClearData();
            setupAdapter();
        }
        removeProgressListener();
        mIsCallForProgress = false;
        startDialogInProgressTime(5 * 60 * 1000);// poll again after 5 minutes
    }

}
