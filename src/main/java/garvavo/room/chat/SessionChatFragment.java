/*
 * Full-screen dialog fragment that shows and sends the chat for one visit, identified by the visit
 * key in its SChatParam argument. When the view is created it requests history from the API and
 * shows the cached OldChatListModel messages in a MessageAdapter. Sends go through ChatUtil and
 * append the returned message, while live messages arrive through a broadcast receiver registered
 * in onStart and removed in onDestroyView. The direction and type arguments add extra controls:
 * return-to-call buttons, a dismiss button for chats opened from a notification, and a team-member
 * subtitle and add-member menu for internal chats. Toolbar, dialog-key and activity back presses
 * all go through onBackBtnClick, which asks before discarding unsent text.
 */
package garvavo.room.chat;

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
import android.widget.EditText;
import android.widget.ListView;

import com.androidquery.AQuery;

import communication.gcm.NotificationHelper;

import java.util.ArrayList;

import listener.OnCustomBackPressListener;

import talleVia.models.ChatMessage;
import talleVia.models.RoomItemModel;
import talleVia.models.SChatParam;
import talleVia.utils.CallingUtil;
import talleVia.utils.ChatUtil;
import talleVia.utils.OpenVidManager;

import org.evsarix.carecinch.R;

import pusher.PusherMessage;

import garvavo.room.MemberListFragment;
import garvavo.room.RoomDataModel;
import garvavo.room.RoomListModel;
import garvavo.room.VezoPagerFragment;
import garvavo.room.models.OldChatListModel;
import garvavo.room.models.ProviderListModel;
import garvavo.room.models.SendSessionChatModel;
import garvavo.room.utils.TeleMUtil;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.ProviderUtil;
import util.utilities.ReceiverUtil;
import util.utilities.TagUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;

public class SessionChatFragment extends DialogFragmentBase implements OnCustomBackPressListener {
    private static final int REQUEST_LOGIN = 0;
    private final String TAG = TagUtil.getTag(this);
    private ListView mMessageListView;
    private MessageAdapter mMessageAdapter;
    private SChatParam mSChatParam;
    private String mVisitKey, mVezoId, mType;
    private ChatFragCloseListener mChatFragCloseListener;
    /**
     * Holds NONE until onCreate copies the direction from the arguments; isFromCall and
     * isFromNotify compare against it.
     */
    private String mDirection = NONE;

    public static SessionChatFragment getInstance(SChatParam chatParam) {
        SessionChatFragment sessionChatFragment = new SessionChatFragment();
        Bundle args = new Bundle();
        // The whole SChatParam is stored under "direction_key", and onCreate reads it back with
        // the same key.
        args.putSerializable("direction_key", chatParam);
        sessionChatFragment.setArguments(args);
        return sessionChatFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument fields are copied once here, and later methods read only these copies.
            mSChatParam = (SChatParam) getSerialize("direction_key");
            mDirection = mSChatParam.direction;
            mVisitKey = mSChatParam.visitKey;
            mVezoId = mSChatParam.vezoId;
            mType = mSChatParam.type;
        }
        // Marks this visit's chat as open in OpenVidManager; onPause clears the mark and onStart
        // sets it again, so the mark follows visibility.
        OpenVidManager.getInstance().updateChat(true, mVisitKey);
        setHasOptionsMenu(true);
        setStyle(0, android.R.style.Theme_Black_NoTitleBar);
    }

    private boolean isInternal() {
        return TextUtils.areTwoStringEqual("internal", mType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private boolean isFromCall() {
        return TextUtils.areTwoStringEqual(mDirection, "ChatDirectCall");
    }

    private boolean isFromNotify() {
        return TextUtils.areTwoStringEqual(mDirection, "DirectFromNotify");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        updateMembers(false);
        // The API callback posts loadOfflineChat so the cache refreshed by the fetch is shown
        // again; the direct call at 271 shows what is cached now. Both paths post to mUiHandler,
        // so they run after the adapter below has been created.
        ChatUtil.getInstance().loadChatFromApi(getAct(), mVisitKey, () -> mUiHandler.post(this::loadOfflineChat));
        mAQuery.id(R.id.sendMsgBtn).clicked(view13 -> sendMessage());
        mMessageListView = mAQuery.id(R.id.messages_listview).getListView();
        mMessageAdapter = new MessageAdapter(getAct());
        mMessageListView.setAdapter(mMessageAdapter);
        loadOfflineChat();
        goneView(R.id.cancelBtn);

        // For chats opened from a notification, cancelBtn is wired to hide the keyboard and
        // dismiss without the discard prompt.
        if (isFromNotify()) {
            mAQuery.id(R.id.cancelBtn).clicked(getOnClickListener());
        }
        if (isFromCall()) {
            showView(R.id.topActionBar, R.id.returnToCallTv);
            mAQuery.id(R.id.returnToCallTv).clicked(getOnClickListener());

            // Only a session call gets a visible cancel button, and it uses the back flow, which
            // can return to the pager.
            if (isSessionCall()) {
                showView(R.id.cancelBtn);
                mAQuery.id(R.id.cancelBtn).clicked(view1 -> onBackBtnClick());
            }
        }
        // The group count label appears only when OpenVidManager has a valid value.
        if (TextUtils.isValidValues(OpenVidManager.getInstance().getGroupCount())) {
            mAQuery.id(R.id.groupTextView).visible().text(OpenVidManager.getInstance().getGroupCount());
        } else {
            goneView(R.id.groupTextView);
        }
    }

    private boolean isSessionCall() {
        return CallingUtil.getInstance().isSessionCall();
    }


    /**
     * Runs only for internal chats. It reloads when forced (after adding members) or when no
     * provider list is cached. If RoomDataModel already holds a room id, it loads with an empty
     * room id; otherwise it finds the room for mVezoId, first fetching the room list when none is
     * cached.
     */
    private void updateMembers(boolean fromRefresh) {

        if (!isInternal()) return;
        if (fromRefresh || !ProviderListModel.getInstance().isValidData()) {
            if (!TextUtils.isTextValid(RoomDataModel.getInstance().getGarvaVoRoomId())) {
                if (!RoomListModel.getInstance().isValidData()) {
                    TeleMUtil.getInstance().loadRoomList(getAct(), false, isSuccess -> setRoomId());
                } else {
                    setRoomId();
                }
            } else {
                loadMembers("");
            }
        }
    }

    private void setRoomId() {
        RoomItemModel roomObj = RoomListModel.getInstance().getRoomObjByVezoId(mVezoId);
        // When no room matches mVezoId, no members are loaded.
        if (roomObj != null) {
            String garvaVoRoomId = roomObj.garvavo_room_id + "";
            loadMembers(garvaVoRoomId);
        }
    }

    private void loadMembers(String roomId) {
        // Once providers load, the subtitle is refreshed and the options menu is rebuilt, so
        // onCreateOptionsMenu runs again.
        ProviderUtil.getInstance().loadTelMedProvider(getAct(), () -> mUiHandler.post(() -> {
            setActionBarSubTitle("Team Members", ProviderListModel.getInstance().getProvidersName());
            getAct().invalidateOptionsMenu();
        }), false, roomId);
    }

    /**
     * Shared listener that hides the keyboard and dismisses directly, with no discard prompt.
     */
    private View.OnClickListener getOnClickListener() {
        return view -> {
            KeyBoardUtil.hideKeyboard(getEditText());
            SessionChatFragment.this.dismiss();
        };
    }

    private void loadOfflineChat() {
        mUiHandler.post(() -> {
            // The adapter is cleared and refilled only when the cached history is valid and
            // non-empty; otherwise the current rows stay. Clearing first, together with the
            // adapter's id check, keeps repeated loads from duplicating rows.
            if (OldChatListModel.getInstance().isValidData()) {
                ArrayList<ChatMessage> data = OldChatListModel.getInstance().getData();
                if (ListUtil.isValidList(data)) {
                    mMessageAdapter.clearChat();
                    for (ChatMessage chatMessage : data) {
                        mMessageAdapter.add(chatMessage);
                        // Scrolls to the last row after each add, so the view ends on the newest
                        // message.
                        mMessageListView.setSelection(mMessageListView.getCount() - 1);
                    }
                }
            }
        });
    }

    private void sendMessage() {
        // Does nothing when the base class reports a connectivity problem.
        if (hasInternetIssue()) return;
        String messageStr = (NONE + mAQuery.id(R.id.messageEditText).getText()).trim();
        // The text is trimmed first, so whitespace-only input sends nothing.
        if (messageStr.length() > 0) {
            // The send button stays disabled until performSendChat's callback re-enables it, which
            // blocks repeat taps while the request is pending; the input is cleared at once.
            mAQuery.id(R.id.sendMsgBtn).enabled(false);
            showView(R.id.statusTv);
            mAQuery.id(R.id.messageEditText).text(NONE);
            String date = DateTimeUtil.getCurrentDate(true);
            String time = DateTimeUtil.getCurrentTimeAMPM();
            ChatUtil.getInstance().performSendChat(getAct(), messageStr, date, time, mVisitKey, mVezoId, mType, () -> {
                goneView(R.id.statusTv);
                NotificationHelper.playMessageSound(getAct(), false);
                mAQuery.id(R.id.sendMsgBtn).enabled(true);
                // The server's copy of the sent message is added; if the same id later arrives by
                // broadcast, the adapter's id check drops it.
                if (SendSessionChatModel.getInstance().isValidData()) {
                    addMessageToList(SendSessionChatModel.getInstance().response.data);
                }
            });
        }
    }

    private void setMessage(String messageId, String message, String member, String date, boolean isOpponent) {
        Logger.log("setMessage");
        // The message id set below is what the adapter compares to reject duplicates.
        ChatMessage chatMessage = new ChatMessage(message, member, isOpponent);
        chatMessage.setDateTime(date);
        chatMessage.setMessageId(messageId);
        addMessageToList(chatMessage);
    }

    private void addMessageToList(final ChatMessage chatMessage) {
        // Posted so that adapter changes and scrolling run on the handler's thread.
        mUiHandler.post(() -> {
            mMessageAdapter.add(chatMessage);
            mMessageListView.setSelection(mMessageListView.getCount() - 1);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        NavToolBar.getInstance().setHeaderIconVisibility(false);
        KeyBoardUtil.showKeyboard(getEditText());
        // Re-marks the chat as open, undoing the clear done in onPause, and removes this visit key
        // from RoomDataModel.
        OpenVidManager.getInstance().updateChat(true, mVisitKey);
        DialogUtil.setDialogFragmentLayout(getDialog());
        RoomDataModel.getInstance().removeVId(mVisitKey);
        NavToolBar.getInstance().setNavigationIcon(R.drawable.back_arrow, view -> onBackBtnClick());
        // A dialog consumes back through its key listener, returning true so it does not close
        // itself; with no dialog, back is routed from BaseActivity through onCustomBackPress.
        if (getDialog() != null) {
            getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    onBackBtnClick();
                    return true;
                }
                return false;
            });
        } else {
            BaseActivity.setOnCustomBackPressListener(this);
        }

        // Internal chats get a member subtitle and open MemberListFragment when the top bar is
        // tapped; non-call chats get getTopTitle; chats opened from a call leave the toolbar title
        // unchanged.
        if (isInternal()) {
            setActionBarSubTitle("Team Members", ProviderListModel.getInstance().getProvidersName());
            NavToolBar.getInstance().loadTopTextDrawable(false);
            NavToolBar.getInstance().setTopLayoutListener(view -> BaseActivity.replaceFragmentByTag(getAct(), MemberListFragment.newInstance()));
        } else if (!isFromCall()) {
            NavToolBar.getInstance().setToolBarTitle(getTopTitle());
        }
        // Registered on every start; onDestroyView unregisters it.
        ReceiverUtil.registerReceiver(getAct(), mUpdateReceiver, "garvavoChatOption");
    }

    private String getTopTitle() {
        // Falls back to "Chat" when the argument title is not valid text.
        if (TextUtils.isTextValid(mSChatParam.title)) {
            return mSChatParam.title;
        }
        return "Chat";
    }

    private void onBackBtnClick() {
        KeyBoardUtil.hideKeyboard(getEditText());
        // Unsent text triggers a confirmation, and the fragment closes only if the user accepts;
        // an empty field closes at once.
        if (TextUtils.isValidEtString(getEditText())) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, which -> {
                if (DialogUtil.isAccept(which)) {
                    popBackDefault();
                }
            });
        } else {
            popBackDefault();
        }
    }

    private void popBackDefault() {
        // From a session call, after 300 ms the dialog is dismissed, sessionSelection is set, and
        // the VezoPager fragment is restored: popped to if it is on the back stack, otherwise
        // created. All other cases use the base class's default back handling.
        if (isFromCall() && isSessionCall()) {
            mUiHandler.postDelayed(() -> {
                SessionChatFragment.this.dismiss();
                RoomDataModel.getInstance().sessionSelection = true;
                if (Util.isFragInStack(getAct(), ChatUtil.VEZO_PAGER_TAG)) {
                    Util.popupUntilPassingFragment(getAct(), ChatUtil.VEZO_PAGER_TAG);
                } else {
                    BaseActivity.replaceFragmentByTag(getAct(), VezoPagerFragment.newInstance());
                }
            }, 300);
        } else {
            popupBackDefault();
        }
    }

    private EditText getEditText() {
        return mAQuery.id(R.id.messageEditText).getEditText();
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard, removes the receiver and notifies the close listener before the base
        // teardown.
        KeyBoardUtil.hideKeyboard(getEditText());
        ReceiverUtil.unregisterReceiver(getAct(), mUpdateReceiver);
        if (mChatFragCloseListener != null) {
            mChatFragCloseListener.onChatClosed();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the open-chat mark with NONE while paused.
        OpenVidManager.getInstance().updateChat(false, NONE);
    }

    public void setChatFragCloseListener(ChatFragCloseListener chatFragCloseListener) {
        mChatFragCloseListener = chatFragCloseListener;
    }

    // region RECEIVER
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Only intents carrying the "garvavoChatOption" action are handled, and a message is
            // shown only when its chatRoomId equals this visit key. The isOpponent flag is true
            // when the sender name matches getPatUserName. Any failure, such as a failed cast of
            // the extra, is logged and the message is skipped.
            if (ReceiverUtil.isIntentActExist(intent, "garvavoChatOption")) {
                try {
                    PusherMessage pusherMessage = (PusherMessage) intent.getSerializableExtra("indexKey");
                    if (pusherMessage != null && TextUtils.areTwoStringEqual(pusherMessage.chatRoomId, mVisitKey)) {
                        RoomDataModel.getInstance().removeVId(pusherMessage.chatRoomId);
                        setMessage(pusherMessage.messageId, pusherMessage.message,
                                pusherMessage.senderName, pusherMessage.dateTime,
                                TextUtils.areTwoStringEqual(pusherMessage.senderName, OpenVidManager.getInstance().getPatUserName()));
                        NotificationHelper.playMessageSound(getAct(), true);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    };

    @Override
    public void onCustomBackPress() {
        onBackBtnClick();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared on each build; the add-member menu appears only for internal chats
        // whose current user owns the room.
        menu.clear();
        if (isInternal() && RoomDataModel.getInstance().isUserOwner()) {
            inflater.inflate(R.menu.menu_chat_internal, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_member) {
            // After members are added, a toast is shown and the member list is reloaded with the
            // cache check bypassed.
            TeleMUtil.showAddMembersDialog(getAct(), () -> {
                ToastUtil.getInstance().showToastMsg(getAct(), Constants.getGeneralMsg());
                updateMembers(true);
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
