/*
 * Shows one chat conversation, either single or group, for the ChatDialog passed in its arguments.
 * Messages are paged from the local database on a worker thread into messageList, which is kept
 * newest-first and shown through the inner ChatRvAdapter in a reverse-layout RecyclerView. onStart
 * registers ComManager listeners and local broadcast receivers, and incoming messages, receipts
 * and dialog changes patch messageList before the adapter is refreshed. Sending builds a Smack
 * Message with optional reply, attachment, patient-data and mention extensions, and adds a
 * matching local MessageCache at the top of the list. The call menu is driven by ACL checks and a
 * repeating conference-status poll, and onDestroyView detaches everything that onViewCreated and
 * onStart set up.
 */
package communication.fragments;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.marshalchen.ultimaterecyclerview.RecyclerItemClickListener;
import com.ixnotec.speechanywhere.VuiController;

import communication.ComManager;
import communication.adapters.ChatItemViewHolder;
import communication.adapters.ChatMessagesDiffCallback;
import communication.adapters.ContactsSearchRvAdapter;
import communication.adapters.LoadingViewHolder;
import communication.chatEngine.customExtensions.CustomAttachmentMessageExtention;
import communication.chatEngine.customExtensions.CustomPatientDataMessageExtension;
import communication.chatEngine.customExtensions.CustomReplyMessageExtention;
import communication.chatEngine.customExtensions.CustomTaggedInfoExtension;
import communication.db.dao.ChatMessagesDao;
import communication.db.managers.UsersDatabaseManager;
import communication.gcm.NotificationHelper;
import communication.interfaces.LoadMoreOnSrcollListener;
import communication.interfaces.LoadRecentChatCallBack;
import communication.interfaces.OnChatStatusListener;
import communication.interfaces.OnUserStatusListener;
import communication.models.CallActiveDialogUtil;
import communication.models.CallInProgressModel;
import communication.models.ChatDialog;
import communication.models.ChatMessageDeliveryInfoModel;
import communication.models.ChatPatientAttachedData;
import communication.models.ChatStatus;
import communication.models.ForwardMessageDataModel;
import communication.models.IMUser;
import communication.models.LinkEncToChatMessageModel;
import communication.models.MessageCache;
import communication.models.MessageStatusInfoModel;
import communication.models.TaggedInfoModel;
import communication.twilio.TwilioComManager;
import communication.uiinterface.MessageLoadListener;
import communication.uiinterface.UIMessageStatusListener;
import communication.uiinterface.UIStartCallListener;
import communication.uiinterface.UiGroupChatCallBack;
import communication.uiinterface.UiSingleUserChatCallBack;
import communication.uiinterface.invite.UiUpdateDialogCallBack;
import communication.util.ChatUtils;
import communication.util.CustomThread;
import communication.util.IMUtil;
import communication.util.MyIsTypingEditText;
import communication.util.NonUiThread;
import communication.util.SnoozeSettingsUtil;
import communication.util.WrapContentLinearLayoutManager;
import communication.util.mentions.Mention;
import communication.util.mentions.Mentionable;
import communication.util.mentions.Mentions;
import communication.util.mentions.QueryListener;
import communication.util.mentions.SuggestionsListener;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.Documents.DocumentsUtil;
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.Fax.models.PatientRecordDataModel;
import fragments.PatientSelection.PatientSelectionNewFragment;

import interfaces.CaptureImageListener;
import interfaces.CaptureVideoIntentListener;
import interfaces.CaptureVideoListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import listener.LoadApiListener;
import listener.inputField.InputTextWatcher;

import models.UploadFileModel;

import talleVia.utils.CallingUtil;
import talleVia.utils.OpenVidManager;

import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.impl.JidCreate;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ImageCaptureUtil;
import util.utilities.ImageUtil;
import util.utilities.LayoutUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.LockScreen;
import util.utilities.Logger;
import util.utilities.NetworkUtil;
import util.utilities.PermissionUtil;
import util.utilities.ReceiverUtil;
import util.utilities.TextUtils;
import util.utilities.UploadFileUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.timerUtil.TimerDelayUtil;
import util.utilities.volley.ServiceUtil;

 public class ChatFragment extends BaseFragment implements UIStartCallListener,
         UiSingleUserChatCallBack, UiGroupChatCallBack, LoadRecentChatCallBack,
         OnUserStatusListener, OnChatStatusListener, CaptureImageListener, CaptureVideoListener, CaptureVideoIntentListener {

    /**
     * Delay after which a shown typing indicator hides itself. updateChatStatusVisibility
     * schedules a Timer with this value each time someone is reported as typing.
     */
    private static final long TYPING_STATUS_CLEAR = 5000; //time in millis
    /**
     * onActivityResult skips results that carry this request code, so neither the gallery branch
     * nor the capture handlers run for it.
     */
    private static final int REQUEST_CODE_FILE = 1122;
    private final String externalId = NONE;
    private final String TAG = "ChatFragment" + " ";
    /**
     * True while the search bar is collapsed. The search icon toggles it, and single taps on the
     * message list only show or hide the search icon while it is true.
     */
    private boolean mIsSearchHide = false;
    /**
     * Current search text. When non-empty, setupChatMessageAdapter narrows messageList to messages
     * whose lowercased body contains it.
     */
    private String mKeyword = NONE;
    private MyIsTypingEditText mMsgEditText;
    private ChatDialog mSelectedDialog;
    private RecyclerView mChatListVew;
    private ChatRvAdapter mChatAdapter;
    private MenuItem mAudioCallMenuItem, mVideoCallMenuItem, mMessageInfoMenuItem;
    private MenuItem mJoinCallMenuItem;
    private AQuery mAQuery;
    /**
     * initCall refuses to start another call while this is set; both call-start callbacks reset it
     * to false.
     */
    private boolean mCallStarted = false;
    /**
     * Tracks whether the search icon is visible, so a single tap on the list flips it between
     * showView and hideView.
     */
    private boolean mIsViewShown = true;
    /**
     * Working list of loaded messages, sorted newest first so index 0 is the latest and sits at
     * the bottom of the reverse layout. During a load-more it can end with a null entry, which the
     * adapter renders as the loading row.
     */
    private ArrayList<MessageCache> messageList = new ArrayList<>();
    /**
     * Messages picked while the contextual action mode is active; membership is tested with
     * contains, so it relies on MessageCache equality.
     */
    private final ArrayList<MessageCache> selectedMessageList = new ArrayList<>();
    /**
     * True while multi-selection is active. Item clicks add or remove selections only in this
     * state; the first long click sets it.
     */
    private boolean multiSelect = false;
    /**
     * Guards startDialogInProgressTime so that a single conference-status poll is queued at a
     * time; reset after each poll answer and when a call is started.
     */
    private boolean mIsCallForProgress = false;

    private TextView mTvTypingStatus;
    private Timer mTypingTimeTask;

    /**
     * Every edit reloads messages from page 1 instead of filtering the current list.
     * setupChatMessageAdapter replaces messageList with the filtered subset, so narrowing an
     * already filtered list would lose messages once the keyword changes or is cleared.
     */
    private final InputTextWatcher mSearchTextWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // An empty field clears the keyword, which turns filtering off for the reload that
            // follows.
            mKeyword = s.length() > 0 ? s.toString() : "";
            resetPageAndLoadMessages();
            LockScreen.enableLock(getAct());
        }
    };

    private ContactsSearchRvAdapter mMentionUserAdapter;
    private Mentions mMentions;

    private LinearLayout mReplyLayout, mAttachmentLayout, mPatientDataLayout;
    /**
     * Message being quoted in the reply box. showQuotedMessage sets it and hideReplyLayout clears
     * it; performSendMessage attaches it only while the reply layout is visible.
     */
    private MessageCache mReplyMessageObj;
    //Reply layout variables
    private TextView mTvReplySendedName, mTvReplyMessageBody;
    private ImageView mImgCloseReplyLayout;
    private EditText mSearchEditText;
    private boolean mFromNewChat = false;

    private View mViewReplyVertialLine;
    private MenuItem mQuoteMsgMenuItem;
    private boolean mIsLoadingMember = false;
    /**
     * Set when members are invited from the group members screen; the next onStart refreshes the
     * dialog and clears it.
     */
    private boolean mInvitePending = false;
    /**
     * Throttle for updateUserStatus. It is set when a refresh is scheduled and cleared about 1000
     * ms after that refresh runs, so calls made in between return without doing anything.
     */
    private boolean mAlreadyCalled = false;
    private ActionMode mActionMode;
    /**
     * Server result of the last successful upload. While non-null, the next send carries it as an
     * attachment extension.
     */
    private UploadFileModel.UploadData mUploadedAttachmentData;
    private String mGroupName = NONE;
    private IMUser user = null;
    /**
     * 1-based page number handed to the message loaders. The load-more listener increments it, and
     * resetPageAndLoadMessages puts it back to 1.
     */
    private int page = 1;
    /**
     * Delay before a scheduled status refresh runs: 0 for the first one, then 300 ms for each
     * later one.
     */
    private long mStatusDelay = 0;
    private String mNavigationDirection;
    /**
     * Replaced with the data list held by ChatMessageDeliveryInfoModel after a successful
     * delivery-info request.
     */
    private ArrayList<MessageStatusInfoModel> mChatMessagesInfoList = new ArrayList<>();
    /**
     * In-flight flag for loadMessageDeliveryInfo: set before the request and reset to false on
     * success. After a failed request it stays true, so later calls to loadMessageDeliveryInfo
     * return at once.
     */
    private boolean mMessagesInfoLoaded = false;
    private ChatPatientAttachedData mAttachedPatientData;
    private Handler mProgressHandler;
    /**
     * Set once the loader reports that no more pages exist; getChatData and the load-more listener
     * then stop fetching and just clear the loading state.
     */
    private boolean completeMessagesLoaded;
    private boolean isCacheLoad;
    /**
     * The first onStart only sets this flag; each later onStart asks ComManager to refresh the
     * message history for the dialog.
     */
    private boolean isNotFirstTimeCallingOnStart;
    /**
     * Registered in onStart for "Leave_Call_Action" and unregistered in onPause. After a call is
     * left it refreshes the title status and re-evaluates the call menu.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Broadcasts can arrive after the fragment has lost its activity, and both refreshes
            // need one.
            if (!isValidAct())
                return;
            if (ReceiverUtil.isIntentActExist(intent, "Leave_Call_Action")) {
                updateUserStatus();
                updateCallingView();
            }
        }
    };

    //Dialog callback listeners
    private final UiUpdateDialogCallBack mDialogUpdateListener = new UiUpdateDialogCallBack() {
        // Dialog updates for other conversations are ignored; a matching id, compared without
        // case, reloads the local copy of this dialog.
        @Override
        public void onDialogUpdate(String qbDialog) {
            if (getDialogId().equalsIgnoreCase(qbDialog)) {
                updateCurrentDialog();
            }
        }

        // When this conversation is deleted elsewhere, the screen is left through the same path as
        // the back button.
        @Override
        public void onDialogDeleted(String dialog) {
            if (getDialogId().equalsIgnoreCase(dialog)) {
                onCustomBackPress();
            }
        }

    };
    //Report status listener
    private final UIMessageStatusListener mMessageStatusListener = new UIMessageStatusListener() {
        // Delivery and read receipts go through updateMsgStatus, which for these two statuses
        // reloads delivery info for the whole dialog rather than patching one message.
        @Override
        public void onMessageDelivered(String messageId, String dialogId) {
            updateMsgStatus("delivered", messageId, dialogId);
        }

        @Override
        public void onMessageRead(String messageId, String dialogId) {
            updateMsgStatus("read", messageId, dialogId);
        }
    };

    /**
     * Pushes the local typing state to ComManager for the current dialog. It is attached in
     * onStart and detached in clearVariables.
     */
    private final MyIsTypingEditText.OnTypingModified mOnTypingModifiedListener = new MyIsTypingEditText.OnTypingModified() {

        @Override
        public void onIsTypingModified(EditText v, boolean isTyping) {
            Logger.log(TAG + "onIsTypingModified isTyping:" + isTyping);
            getComInstance().sendTypingStatus(mSelectedDialog, isTyping);
        }
    };
    /**
     * Posted on mProgressHandler to poll whether a conference call is active for this dialog.
     */
    private final Runnable mProgressRunnable = this::getConferenceCallStatus;
    /**
     * Receives results from the ChatUtils loaders started on a worker thread in getChatData. List
     * updates are posted to mUiHandler before touching messageList; onError only removes the
     * trailing loading placeholder.
     */
    MessageLoadListener messageLoadListener = new MessageLoadListener() {
        @Override
        public void onMessageLoaded(ArrayList<MessageCache> list) {
            mUiHandler.post(() -> onMessagesLoaded(list));
        }

        @Override
        public void onAllMessagesLoaded() {
            completeMessagesLoaded = true;
            // onChatCompletelyLoaded posts its own UI work, so it can be called from the loader
            // thread.
            onChatCompletelyLoaded();
        }

        @Override
        public void onError(String error) {
            mUiHandler.post(() -> removeNullMessageIfExist());
        }
    };

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Concatenating a String never yields null, so the switch below cannot throw on an
            // intent that has no action.
            String action = intent.getAction() + NONE;
            String dialogId = getDialogId();
            // Without a dialog id no action can be matched to this screen, so every broadcast is
            // dropped.
            if (!isTextValid(dialogId))
                return;
            switch (action) {
                case "status_update": {
                    String jid = intent.getStringExtra("jid");
                    // Presence changes matter only in a single chat, and only for the other
                    // participant's jid.
                    if (!isGroupChat() && TextUtils.areTwoStrEqIgnore(jid, dialogId)) {
                        mUiHandler.post(() -> updateUserStatus());
                    }
                    break;
                }
                case "chat_dialog_update":
                    // A dialog change for this room reloads the local dialog and then refreshes
                    // the title on the UI thread.
                    if (TextUtils.areTwoStringEqual(intent.getStringExtra("room_jid"), dialogId)) {
                        updateCurrentDialog();
                        mUiHandler.post(() -> updateUserStatus());
                    }
                    break;
                // A carbon is a copy of a message sent from another session of this account. If
                // its id is not yet in messageList, the list is reloaded from page 1 so the stored
                // message is picked up from the database.
                case "message_carbon": {
                    String forJid = intent.getStringExtra("b_for");
                    String messageId = intent.getStringExtra("b_message_id");
                    if (TextUtils.areTwoStringEqual(dialogId, forJid)) {
                        boolean isExist = messageList.stream()
                                .anyMatch(message -> TextUtils.areTwoStringEqual(message.getId(), messageId));
                        if (TextUtils.isValidValues(messageId) && !isExist) {
                            resetPageAndLoadMessages();
                        }
                    }
                    break;
                }
                // For a group message the room jid identifies the conversation, otherwise the
                // sender jid does. The message is read back from the local database by id, gets a
                // sender name from the user database when it has none, is inserted at the top with
                // a sound, and is then marked as read.
                case "com.blikoon.rooster.newmessage":
                    mUiHandler.post(() -> {
                        String fromJid = intent.getStringExtra("b_from");
                        String messageId = intent.getStringExtra("b_message_id");
                        boolean isGroupMessage = intent.getBooleanExtra("bundle_message_is_group", false);
                        String roomJid = intent.getStringExtra("room_jid");
                        if ((isGroupMessage ? roomJid : fromJid).equals(dialogId)) {
                            MessageCache message = DocToMeApplication.getAppDB().messagesDao().getMessageById(messageId);
                            if (message != null) {
                                if (!TextUtils.isValidValues(message.getSenderName())) {
                                    message.setSenderName(UsersDatabaseManager.getUserName(message.getFromJid()));
                                }
                                addNewMessageIntoList(message, true);
                            }
                            // Runs even when the database lookup returned null, so
                            // markMessageAsRead receives a null message in that case.
                            markMessagesAsRead(message, null);
                        } else {
                            Logger.log(TAG + "Got a message from jid :" + fromJid);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Static, so it is shared by every ChatFragment instance. onViewCreated sets it to true and
     * the first conference-status answer sets it to false; enableCallView does nothing while it is
     * true, so call icons keep their initial state until that first answer.
     */
    private static boolean mConferenceStatusEnable;


    /**
     * Arguments are read back in loadParams under the same keys. A non-empty direction stored by
     * Util.putDirKey makes onCustomBackPress pop back to RecentChatFragment instead of doing a
     * normal back.
     */
    public static ChatFragment newInstance(ChatDialog dialog, boolean fromNew, String direction) {
        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("paramDialog", dialog);
        bundle.putBoolean("newChatParam", fromNew);
        Util.putDirKey(bundle, direction);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * UI work is posted to mUiHandler. The progress dialog and the conference poll are stopped
     * before the calling tone plays and the video chat screen opens, and mCallStarted is reset so
     * a later call can be placed.
     */
    @Override
    public void onCallStartedSuccess(String successMsg) {
        if (getAct() == null) {
            return;
        }
        mUiHandler.post(() -> {
            ServiceProgressDialog.dismissDialog();
            removeProgressListener();
            ComManager.getInstance(getAct()).startCallingTone();
            IMUtil.invokeVideoChat(getAct());
            mCallStarted = false;
        });
    }

    @Override
    public void onCallStartError(String exception) {
        ServiceProgressDialog.dismissDialogWithUi(getActivity());
        showToast("Call started error: " + exception);
        mCallStarted = false;
    }

    /**
     * The menu items are cached because status, ACL and poll callbacks change them later; those
     * methods null-check them since they can run before the menu has been inflated.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_chat, menu);
        mAudioCallMenuItem = menu.findItem(R.id.action_audio_call);
        mVideoCallMenuItem = menu.findItem(R.id.action_video_call);
        mJoinCallMenuItem = menu.findItem(R.id.action_chat_join_call);
        mQuoteMsgMenuItem = menu.findItem(R.id.action_reply_message);
        mMessageInfoMenuItem = menu.findItem(R.id.action_message_info);
    }

    /**
     * Each menu preparation refreshes the title and call state; nursing-home chats then hide both
     * call items.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updateUserStatus();
        if (mSelectedDialog.isNursingHomeChat()) {
            setCallMenuVisibility(false);
        }
    }

    /****************** MENU SECTION **********************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Computed once, before any permission prompt, so the permission callbacks below act on
        // the call state as it was when the item was tapped.
        boolean isCallInProgress = isValidAct() && isInCall();
        switch (item.getItemId()) {
            case R.id.action_video_call:
                // When Bluetooth permission is needed, the call starts only from
                // onPermissionAllow; a denial shows the permission-disabled message and no call
                // starts.
                if (!PermissionUtil.isBluetoothPermissionRequired(getAct())) {
                    startCall(true, isCallInProgress);
                } else {
                    PermissionUtil.showBluetoothPermissions(getAct(),
                            new PermissionUtil.BluetoothPermissionListener() {
                                @Override
                                public void onPermissionAllow() {
                                    startCall(true, isCallInProgress);
                                }

                                @Override
                                public void onPermissionDenied() {
                                    PermissionUtil.onPermissionDisabled(getAct(), PermissionUtil.getPermissionDeniedMsg(PermissionUtil.Permissions.BLUETOOTH));
                                }
                            });
                }
                return true;
            case R.id.action_audio_call:
                if (!PermissionUtil.isBluetoothPermissionRequired(getAct())) {
                    startCall(false, isCallInProgress);
                } else {
                    PermissionUtil.showBluetoothPermissions(getAct(),
                            new PermissionUtil.BluetoothPermissionListener() {
                                @Override
                                public void onPermissionAllow() {
                                    startCall(false, isCallInProgress);
                                }

                                @Override
                                public void onPermissionDenied() {
                                    PermissionUtil.onPermissionDisabled(getAct(), PermissionUtil.getPermissionDeniedMsg(PermissionUtil.Permissions.BLUETOOTH));
                                }
                            });
                }
                return true;
            // Joining an active conference is requested as a video call with the join flag set;
            // there is no Bluetooth or call-permission check on this path.
            case R.id.action_chat_join_call:
                if (isCallInProgress) {
                    showToast("Call already in progress");
                } else {
                    initCall(true, true);
                }
                break;
            default:
                break;
        }
        // The join item and unknown items fall through to the base class; the two call items
        // return true above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks in order: a usable activity, no call already in progress (toast and stop), and call
     * permissions. The screen lock is disabled only after initCall has been invoked.
     */
    private void startCall(boolean isVideo, boolean isCallInProgress) {
        if (isValidAct()) {
            if (isCallInProgress) {
                showToast(CallingUtil.getInstance().getCallInProgressText());
                return;
            }
            if (PermissionUtil.checkCallPermissions(getAct())) {
                initCall(isVideo, false);
                LockScreen.disableLock(getAct());
            }
        }

    }

    /**
     * Network is checked first and shows a dialog when offline. A call is refused if this fragment
     * already started one or the call manager reports a call in progress. Clearing
     * mIsCallForProgress lets the next startDialogInProgressTime queue a fresh poll.
     */
    private void initCall(final Boolean isForVideoCall, final boolean isJoinCall) {
        if (!NetworkUtil.isInternetConnected(getAct())) {
            NetworkUtil.internetFailedDialog(getAct());
            return;
        }
        boolean isInCall = TwilioComManager.getInstance().isInCall();
        if (isValidAct() && (mCallStarted || isInCall)) {
            showToast("Call already in progress");
            return;
        }

        mIsCallForProgress = false;
        // The shared video flag on OpenVidManager is set before startProviderCall runs, inside the
        // same posted task.
        mUiHandler.post(() -> {
            OpenVidManager.getInstance().isVideoCall = isForVideoCall;
            CallingUtil.getInstance().startProviderCall(getAct(), mSelectedDialog, "", isJoinCall);
        });
    }


    /**
     * Clears the keyword, unregisters the call-leave receiver, marks the chat closed in prefs and
     * in ChatStatus, and stops the conference poll. mBroadcastReceiver stays registered until
     * onDestroyView.
     */
    @Override
    public void onPause() {
        IMUtil.hideKeyboard(mSearchEditText);
        mKeyword = "";
        if (isValidAct() && getComInstance() != null)
            LocalBroadcastUtil.getInstance().unregisterReceiver(getAct(), mUpdateReceiver);

        DocToMeApplication.imAppPrefs.setChatOpen(false);
        ChatStatus.getInstance().setChatStatus(false, "");
        ImageCaptureUtil.getInstance().setCaptureVideoListener(null);
        removeProgressListener();
        super.onPause();
    }

    /**
     * Runs on every return to the screen: checks the chat connection, registers receivers and
     * ComManager listeners, marks the latest message as read, refreshes the dialog and schedules
     * the conference-status poll.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (isNotValidAct())
            return;

        ComManager.getInstance(getAct()).checkChatConnection();
        updateUserStatus();

        if (!isGroupChat()) {
            // Last activity is fetched on a separate NonUiThread. Its callback updates the title
            // only if this fragment is still on top, and it quits the thread only in that case.
            NonUiThread thread = new NonUiThread("getLastActivity");
            Runnable nonUiRunnable = () -> getComInstance().getLastActivity(getDialogId(), isGroupChat(),
                    () -> {
                        log(TAG + "onStart() getLastActivity");
                        if (isValidAct() && Util.isFragmentOnTop(getAct(), ChatFragment.class.getName())) {
                            this.user = UsersDatabaseManager.getUserByJId(getDialogId());
                            String status = getComInstance().getUserStatus(getDialogId());
                            // Anything other than ONLINE is replaced with the user's last-seen
                            // text when the user record is known.
                            if (!status.equalsIgnoreCase(Constants.ONLINE) && user != null)
                                status = IMUtil.getLastUpdate(user, true);

                            NonUiThread.quitThread(thread);
                            final String statusFinal = status;
                            mUiHandler.post(() -> setTitleBar(getName(), statusFinal));
                        }
                    });
            NonUiThread.startThread(getContext(), thread, nonUiRunnable);
        }

        mMsgEditText.setOnTypingModified(mOnTypingModifiedListener);

        if (isValidAct()) {
            ImageCaptureUtil.getInstance().setCaptureVideoListener(this);
            // Listens for new messages, presence changes, carbons and dialog updates;
            // clearVariables unregisters it.
            LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), mBroadcastReceiver, "com.blikoon.rooster.newmessage",
                    "status_update", "message_carbon", "chat_dialog_update");
            ComManager comManager = getComInstance();
            if (comManager != null) {
                comManager.setChatDialogMessageListener(this);
                comManager.setUiGroupChatCallBack(this);
                comManager.setChatTypingStatusListener(this);
                comManager.setUserStatusListener(this);
                comManager.setMessageStatusListener(mMessageStatusListener);
                // When the chat login completes later, history is fetched again so messages missed
                // while offline appear.
                getComInstance().setUiUserLoginToChatCallBack(isUserLogin -> {
                    if (isUserLogin) {
                        showToast("Chat is available now, You can send message now");
                        getComInstance().updateMessageHistory(getAct(), mSelectedDialog);
                    }
                });

                // Marks the newest message as read first; delivery info is loaded after that
                // request answers, or directly when nothing needs marking.
                markMessageReadOnStart();

                // The first start is already loading page 1 from onViewCreated, so history is
                // refreshed only on later starts.
                if (isNotFirstTimeCallingOnStart) {
                    getComInstance().updateMessageHistory(getAct(), mSelectedDialog);
                } else {
                    isNotFirstTimeCallingOnStart = true;
                }
            }


            NotificationHelper.clearChatNotification(getAct());
            LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), mUpdateReceiver, "Leave_Call_Action");
        }

        // Clears the keyword, refreshes the dialog, records this dialog as the open chat in
        // ChatStatus and queues a conference-status poll after CHAT_DELAY.
        mKeyword = "";
        updateCurrentDialog();
        ChatStatus.getInstance().setChatStatus(true, getDialogId());
        mIsCallForProgress = false;
        startDialogInProgressTime(CHAT_DELAY);

        // In group chats tapping the title bar opens the members screen with a cloned participant
        // list. An invite from there sets mInvitePending and posts an invite message into this
        // chat.
        if (isGroupChat()) {
            setTopLayoutListener(view -> {
                //Add/show Participant from here
                if (ChatStatus.getInstance().isChatOpen()) {
                    updateCurrentDialog();
                    GroupMembersFragment fragment = GroupMembersFragment.getInstance(mSelectedDialog, IMUtil.getClonedData(mSelectedDialog.getParticipants()));
                    BaseActivity.replaceFragmentByTag(getActivity(), fragment);
                    fragment.setInviteUpdateListener(invitedMem -> {
                        mInvitePending = true;
                        sendMembersInvitedMessage(invitedMem);
                    });
                }
            });
        }
        if (mInvitePending) {
            mInvitePending = false;
            updateMembers();
        }

        // On network loss the full-screen dialog is dismissed; when there is none to dismiss, the
        // user is told the call was disconnected.
        setNetworkListener(isNetAvailable -> {
            if (!isNetAvailable) {
                if (!ServiceProgressDialog.dismissFullScreenDialog(getAct()))
                    showToast("Call disconnected due to network failure.");
            }
        });
        // Speech input on the message box is disabled and re-enabled after a delay, and a scroll
        // to the newest message is queued 200 ms later on the speech controller.
        VuiController controller = getNuance();
        disableSpeechView(mMsgEditText);
        enableSpeechViewDelay(mMsgEditText);
        controller.postDelayed(this::scrollToBottom, 200);
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);
    }

    /**
     * Returns early while a request is in flight. On success every entry is normalised by
     * updateDeliveredTimeStampForReadMessage before the adapter is refreshed; on failure the list
     * is left empty and the adapter is still refreshed.
     */
    private void loadMessageDeliveryInfo() {
        if (isNotValidAct() || mMessagesInfoLoaded)
            return;
        mMessagesInfoLoaded = true;
        getComInstance().loadChatMessagesInfoService(true, mSelectedDialog, isSuccess -> {
            if (isValidAct()) {
                mChatMessagesInfoList.clear();
                if (isSuccess) {
                    mMessagesInfoLoaded = false;
                    mChatMessagesInfoList = ChatMessageDeliveryInfoModel.getInstance().getData();
                    if (ListUtil.isValidList(mChatMessagesInfoList)) {
                        mChatMessagesInfoList.forEach(this::updateDeliveredTimeStampForReadMessage);
                    }
                }
                updateMessagesForMessageInfo();
            }
        });
    }

    /**
     * A group chat looks up the last message with the user's own jid, a single chat with the
     * "chat_single" type. Only an unread last message is sent for marking, and delivery info loads
     * in that request's callback.
     */
    private void markMessageReadOnStart() {
        MessageCache lastMessage = null;

        if (mSelectedDialog.isGroupChat()) {
            lastMessage = DocToMeApplication.getAppDB().messagesDao().getLastMessageMucForMarking(getDialogId(), IMUtil.getUserJid());

        } else {
            lastMessage = DocToMeApplication.getAppDB().messagesDao().getLastMessageForMarking(getDialogId(), "chat_single");
        }

        if (lastMessage != null && !lastMessage.isRead()) {
            markMessagesAsRead(lastMessage, s -> loadMessageDeliveryInfo());
        } else {
            loadMessageDeliveryInfo();
        }
    }

    /**
     * Posted to the UI thread. The message can be null when called from the new-message broadcast
     * after a failed lookup.
     */
    private void markMessagesAsRead(MessageCache chatMessage, LoadApiListener listener) {
        mUiHandler.post(() -> getComInstance().markMessageAsRead(mSelectedDialog, chatMessage, listener));
    }

    private ComManager getComInstance() {
        return ComManager.getInstance(getAct());
    }

    /**
     * Replaces mSelectedDialog with ComManager's local copy for the same id; if none is found the
     * current dialog object is kept.
     */
    private void updateCurrentDialog() {
        if (isValidAct() && isValidChat() && isValidAct()) {
            ChatDialog dialog = getComInstance().getLocalDialog(getDialogId());
            if (dialog != null) {
                mSelectedDialog = dialog;
                updateUserStatus();
            }
        }
    }

    /**
     * Throttled refresh of title and call state. Example: a call at t=0 schedules work after
     * mStatusDelay (0 the first time); the work runs and clears mAlreadyCalled at about t=1000; a
     * second call at t=500 returns without effect, and later refreshes wait 300 ms.
     */
    private void updateUserStatus() {
        if (!isValidAct() || !isValidChat() || mAlreadyCalled) {
            log("updateUserStatus else");
            return;
        }
        mAlreadyCalled = true;

        mUiHandler.postDelayed(() -> {
            if (isNotValidAct())
                return;

            String title = NONE;
            String status = NONE;
            // Group chats show the cached group name as title and the participants' names as
            // status.
            if (isGroupChat()) {
                title = getGroupName();
                status = getGroupStatus();
                if (ListUtil.isValidList(mSelectedDialog.getParticipants())) {
                    status = getMembers();
                }
            } else {
               //To set user if not set earlier
                if (user == null)
                    loadChatUser();

                if (!TextUtils.isTextValid(title)) {
                    title = getName();
                }

                status = getComInstance().getUserStatus(getDialogId());
                if (!status.equalsIgnoreCase(Constants.ONLINE) && user != null) {
                    // A user whose last request time is 0 is reloaded from the database before the
                    // last-seen text is built.
                    if (user.getLastRequestAt() == 0)
                        this.user = UsersDatabaseManager.getUserByJId(getDialogId());
                    status = IMUtil.getLastUpdate(user, true);
                }
            }

            setTitleBar(title, status);
            handleCallingView();
            // Reopens the throttle one second after this refresh.
            TimerDelayUtil.getInstance().startProcess(1000, () -> mAlreadyCalled = false);
            mStatusDelay = 300;
        }, mStatusDelay);
    }

    private String getGroupStatus() {
        return getGroupDialogStatus(mSelectedDialog);
    }

    /**
     * The first valid dialog name is cached, so later name changes on mSelectedDialog do not reach
     * the title while the cache holds a value.
     */
    private String getGroupName() {
        if (!TextUtils.isTextValid(mGroupName)) {
            mGroupName = mSelectedDialog.getName();
        }
        return mGroupName;
    }



    /**
     * ACL is checked first, and a denial hides the call items and stops here. Otherwise call icons
     * are enabled when no call is active, or handled as in-call.
     */
    private void handleCallingView() {
        if (handleACL())
            return;
        if (!isInCall()) {
            updateCallingViews(true);
        } else {
            handleCallInProgressView();
        }
    }

    private boolean isInCall() {
        return CallingUtil.getInstance().isUserInCall();
    }

    // handle call for chat screen
    private boolean handleACL() {
        if (!isGroupChat()) {
            if (!GlobalACLModel.getInstance().isSingleCall()) {
                //Disable call here
                setCallMenuVisibility(false);
                return true;
            }
        } else {
            if (!GlobalACLModel.getInstance().isGroupCall()) {
                setCallMenuVisibility(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs only while this fragment is on top. If the chat is snoozed, the stored value is parsed
     * with the pattern yyyy-MM-dd HH:mm and shown as a red "Snoozed Until" hour:minute am/pm
     * subtitle instead of the status.
     */
    private void setTitleBar(String title, String status) {
        if (isFragOnTop(ChatFragment.class.getName())) {
            String isSnoozeStatus = SnoozeSettingsUtil.getInstance().isSnoozeChatSet(getDialogId());
            if (TextUtils.isValidValues(isSnoozeStatus)) {
                Spanned statusInSnooze = TextUtils.fromHtml(" <font color='#FF0000'>" + String.format("Snoozed Until %s",
                        DateTimeUtil.updateAmPm(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm",
                                "h:mm a", isSnoozeStatus))) + "</font>");

                setActionBarSubTitle(firstLetterCap(title), statusInSnooze, false);
            } else {
                setActionBarSubTitle(firstLetterCap(title), status, false);
            }
            updateUserImage();
        }
    }

    /**
     * Nursing-home chats force the items hidden whatever is asked; before the menu exists nothing
     * happens.
     */
    private void setCallMenuVisibility(boolean isVisible) {
        if (mAudioCallMenuItem != null && mVideoCallMenuItem != null) {
            if (isValidChat() && mSelectedDialog.isNursingHomeChat()) {
                isVisible = false;
            }
            mAudioCallMenuItem.setVisible(isVisible);
            mVideoCallMenuItem.setVisible(isVisible);
        }
    }

    /**
     * Null or non-group dialogs yield "N/A"; otherwise ComManager builds a names string from the
     * participants.
     */
    private String getGroupDialogStatus(ChatDialog chatDialog) {
        if (chatDialog != null && chatDialog.isGroupChat()) {
            ArrayList<IMUser> opponents = chatDialog.getParticipants();
            return getComInstance().getGroupOpponentsNames(getAct(), opponents);
        }
        return "N/A";
    }

    /**
     * When any call dialog id is set, the call icons are greyed out; setReturnToCallView is
     * reached only when that id matches this chat.
     */
    private void handleCallInProgressView() {
        String dialogId = OpenVidManager.getInstance().getDialogID();
        if (TextUtils.isTextValid(dialogId)) {
            disableCallView(true);
            if (getDialogId().equalsIgnoreCase(dialogId)) {
                setReturnToCallView();
            }
        }
    }

    /**
     * Re-attaches the message, group and receipt listeners and the dialog update listener, which
     * is set nowhere else. A broken XMPP connection restarts the background chat service.
     */
    @Override
    public void onResume() {
        super.onResume();
        ComManager comManager = getComInstance();
        if (comManager != null) {
            comManager.setChatDialogMessageListener(this);
            comManager.setUiGroupChatCallBack(this);
            comManager.setUpdateDialogCallBack(mDialogUpdateListener);
            comManager.setMessageStatusListener(mMessageStatusListener);

            if (!getComInstance().isValidXmppConnection()) {
                getComInstance().startChatBgService();
            }
        }
    }

    /**
     * Gives call state time to settle after a call is left before re-evaluating the menu.
     */
    private void updateCallingView() {
        mUiHandler.postDelayed(this::handleCallingView, 300);
    }

    /**
     * Runs 100 ms later on the UI thread. Single-chat statuses and group "sent" statuses patch the
     * message in memory; other group statuses copy delivered or read flags from the stored
     * message.
     */
    private void updateMessageStatus(final String status, String messageId, String dialogId) {
        if (getActivity() == null) {
            return;
        }

        if (!isSameChat(dialogId)) {
            return;
        }

        mUiHandler.postDelayed(() -> {
            if (isGroupChat() && status.equalsIgnoreCase("sent")) {
                updateMessageStatus(status, messageId);
            } else if (!isGroupChat()) {
                updateMessageStatus(status, messageId);
            } else {
                MessageCache chatMessage = getChatDao().getMessageById(messageId);
                if (chatMessage != null) {
                    updateGpMessageStatus(chatMessage);
                }
            }
            notifyChatAdapter();

        }, 100);

    }

    /**
     * Delivered takes precedence: when the stored copy is delivered, the read flag is not copied
     * in the same pass.
     */
    public void updateGpMessageStatus(MessageCache chatMessage) {
        if (ListUtil.isValidList(messageList)) {
            for (MessageCache message : messageList) {
                if (message.getId().equalsIgnoreCase(chatMessage.getId())) {
                    if (chatMessage.isDelivered()) {
                        message.setDelivered(true);
                    } else if (chatMessage.isRead()) {
                        message.setRead(true);
                    }
                    break;
                }
            }
            notifyChatAdapter();
        }
    }

    /**
     * Sets the flag named by status on the first message with that id whose flag is still unset.
     * Statuses other than read, delivered and sent, such as failed or deleted, change nothing but
     * still refresh the adapter.
     */
    public void updateMessageStatus(String status, String messageId) {
        if (ListUtil.isValidList(messageList)) {
            for (MessageCache message : messageList) {
                if (message == null) {
                    continue;
                }
                if (isEqualStr(message.getId(), messageId)) {
                    if (status.equalsIgnoreCase("read") && !message.isRead()) {
                        message.setRead(true);
                        break;
                    } else if (status.equalsIgnoreCase("delivered") && !message.isDelivered()) {
                        message.setDelivered(true);
                        break;
                    } else if (status.equalsIgnoreCase("sent") && !message.isSync()) {
                        message.setSync(true);
                        break;
                    }
                }
            }

            notifyChatAdapter();
        }
    }

    /**
     * Sends a list built by ChatUtils.getClonedMessagesList to the adapter, which diffs it against
     * what it shows. Does nothing before the adapter exists.
     */
    private void notifyChatAdapter() {
        if (mChatAdapter != null) {
            mChatAdapter.setData(ChatUtils.getClonedMessagesList(messageList));
        }
    }

    /**
     * A message event belongs here when this screen has a dialog and the ids match without case.
     */
    private boolean isSameChat(String dialogId) {
        return isValidChat() && getDialogId().equalsIgnoreCase(dialogId);
    }

    /*****************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadParams();
    }

    /**
     * Reads the dialog and new-chat flag, shows the dialog name in the action bar when it is not
     * empty, and reads the navigation direction even when there are no arguments.
     */
    private void loadParams() {
        if (isValidArgs()) {
            mSelectedDialog = (ChatDialog) getSerialize("paramDialog");
            mFromNewChat = getArgBool("newChatParam");

            String title = getName();
            if (!title.isEmpty()) {
                setActionBarSubTitle(title, NONE, false);
                updateUserImage();
            }
        }

        mNavigationDirection = getArgDirStr();
    }

    private String getName() {
        return NONE + (isValidChat() ? mSelectedDialog.getName() : NONE);
    }

    /**
     * 0 is used as the colour when no dialog is loaded.
     */
    private int getDialogColor() {
        return isValidChat() ? mSelectedDialog.getDialogColor() : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qb_fragment_chat, container, false);
    }

    /**
     * Resets adapter, page, load state and messageList before anything else, so a recreated view
     * starts from page 1 with an empty list. The first page is requested after the recycler view
     * is set up, because the adapter built from its result needs mChatListVew.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadParams();
        mAQuery = new AQuery(getAct(), view);
        mChatAdapter = null;
        page = 1;
        completeMessagesLoaded = false;
        messageList.clear();
        mTvTypingStatus = mAQuery.id(R.id.tv_typing_status).getTextView();
        mTypingTimeTask = new Timer();
        CallInProgressModel.getInstance().onClearData();

        loadChatUser();

        updateUserStatus();
        mKeyword = NONE;
        mMsgEditText = view.findViewById(R.id.editTextSendMessage);
        // Touches on the background hide the keyboard; returning false lets the touch continue to
        // other handlers.
        view.setOnTouchListener((view1, motionEvent) -> {
            IMUtil.hideKeyboard(mMsgEditText);
            return false;
        });

        mMsgEditText.setOnFocusChangeListener((view1, b) -> {
            if (b) {
                onMessageboxClickPerfrom(view1);
            }
        });

        // Mentions bind to mMsgEditText, so the text box must be found before this call.
        setupMentionsList();
        mMsgEditText.setOnClickListener(this::onMessageboxClickPerfrom);

        mMsgEditText.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                LockScreen.enableLock(getAct());
            }
        });
        // The typing indicator starts hidden.
        updateChatStatusVisibility(NONE, false);

        ImageView imgViewSendBtn = view.findViewById(R.id.imageViewMsgSend);
        imgViewSendBtn.setOnClickListener(v -> sendMessage());

        initRecyclerView(view);
        mSearchEditText = view.findViewById(R.id.chatSearchEditText);
        mSearchEditText.addTextChangedListener(mSearchTextWatcher);
        // mSearchEditText is found just above, and the page-1 load is started right after this
        // line.
        mMsgEditText.setOnEditorActionListener(null);
        getChatData(page);
        mIsSearchHide = true;

        // The search bar starts collapsed, matching mIsSearchHide set to true above.
        mAQuery.id(R.id.chatTopSearchLayout).animate(R.anim.zoom_away).gone();
        // Opening search hides the send area and speech input and focuses the field. Closing it
        // clears the text, which through mSearchTextWatcher reloads the full list, and brings the
        // send area back.
        mAQuery.id(R.id.chatSearchImageView).clicked(view1 -> {
            if (mIsSearchHide) {
                mIsSearchHide = false;
                IMUtil.startNearAnimation(getAct(), mSearchEditText, getView(mAQuery, R.id.chatTopSearchLayout));
                showView(mAQuery, R.id.chatTopSearchLayout);
                closeNuance();
                goneView(mAQuery, R.id.chatMessageSendLayout);

                mSearchEditText.post(() -> mSearchEditText.requestFocus());
            } else {
                mIsSearchHide = true;
                IMUtil.setZoomAwayAnimation(getAct(), mSearchEditText, getView(mAQuery, R.id.chatTopSearchLayout));
                mSearchEditText.setText(NONE);
                showView(mAQuery, R.id.chatMessageSendLayout);
                openNuance();
            }
        });

        // startDialogInProgressTime does nothing until this handler exists.
        mProgressHandler = new Handler();
        setUiForJoinCall(false);

        // If the poll model already lists this dialog as in a call, the join item is shown at
        // once.
        if (isCallActive()) {
            setUiForJoinCall(true);
        }
        mIsCallForProgress = false;
        mConferenceStatusEnable = true;
        mIsLoadingMember = false;
        // Group chats start with greyed call icons until the conference poll answers.
        if (isGroupChat()) {
            disableCallView(true);
            updateMembers();
        }

        startDialogInProgressTime(CHAT_DELAY);

        // The new-chat flag is consumed once and written back into the arguments, so a recreated
        // view does not treat the chat as new again.
        if (mFromNewChat) {
            mFromNewChat = false;
            if (getArguments() != null && getArguments().containsKey("newChatParam")) {
                getArguments().putBoolean("newChatParam", mFromNewChat);
            }
        }

        // Pending forwarded messages are sent on a background thread, the list is reloaded on the
        // UI thread, and the forward model is cleared.
        if (ForwardMessageDataModel.getInstance().isValidForwardData()) {
            CustomThread.getInstance().startOrphanThreadCall(new Runnable() {
                @Override
                public void run() {
                    ChatUtils.performMultipleSendMessages(getAct(), mSelectedDialog, ForwardMessageDataModel.getInstance().messageToForward);
                    mUiHandler.post(() -> resetPageAndLoadMessages());
                    ForwardMessageDataModel.getInstance().onClearData();
                }
            });
        }

        // After 300 ms, an attachment or patient record chosen earlier is shown again. Both fields
        // live on the fragment, so a choice made on the patient selection screen is displayed when
        // this view is recreated on return.
        setupAttachmentBtn();
        mUiHandler.postDelayed(() -> {
            boolean isRequiredScroll = false;
            if (isAttachmentValid()) {
                showAttachedData();
                isRequiredScroll = true;
            }
            if (isAttachedPatientDataValid()) {
                showPatientDataView();
                isRequiredScroll = true;
            }
            if (isRequiredScroll)
                scrollToBottom();
        }, 300);

    }

    /**
     * Reverse layout with stack-from-end puts index 0, the newest message, at the bottom, and the
     * null loading entry appended at the end shows at the top where older pages appear.
     */
    private void initRecyclerView(View view) {
        mChatListVew = view.findViewById(R.id.listViewChatMessage);
        WrapContentLinearLayoutManager wCLM = new WrapContentLinearLayoutManager(getAct());
        wCLM.setStackFromEnd(true);
        wCLM.setReverseLayout(true);
        mChatListVew.setLayoutManager(wCLM);

        // A single tap toggles the search icon, but only while the search bar is collapsed.
        GestureDetector detector = new GestureDetector(getAct(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mIsSearchHide) {
                    if (mIsViewShown) {
                        hideView();
                    } else {
                        showView();
                    }
                }
                return super.onSingleTapUp(e);
            }
        });

        mChatListVew.setOnTouchListener((view1, motionEvent) -> detector.onTouchEvent(motionEvent));

        // The reply, attachment and patient-data previews are fields so send and hide methods can
        // reach them later.
        mReplyLayout = (LinearLayout) mAQuery.id(R.id.ll_chat_reply).getView();
        mTvReplySendedName = mReplyLayout.findViewById(R.id.tv_user_title);
        mTvReplyMessageBody = mReplyLayout.findViewById(R.id.tv_reply_message_body);
        mImgCloseReplyLayout = mReplyLayout.findViewById(R.id.img_close_reply_layout);
        mViewReplyVertialLine = mReplyLayout.findViewById(R.id.vertical_line_reply);

        mAttachmentLayout = (LinearLayout) mAQuery.id(R.id.ll_chat_attachment).getView();
        mPatientDataLayout = (LinearLayout) mAQuery.id(R.id.ll_chat_patient_data).getView();
    }

    private void onMessageboxClickPerfrom(View view) {
        IMUtil.showKeyboard(mMsgEditText);
    }

    /**
     * Position 0 is the newest message at the bottom. The scroll waits 400 ms, then a smooth
     * scroll is followed by an immediate jump with offset 0.
     */
    private void scrollToBottom() {
        if (mChatListVew != null) {
            mChatListVew.postDelayed(() -> {
                if (mChatListVew != null) {
                    mChatListVew.smoothScrollToPosition(0);
                    WrapContentLinearLayoutManager wCLM = (WrapContentLinearLayoutManager) mChatListVew.getLayoutManager();
                    if (wCLM != null) {
                        wCLM.scrollToPositionWithOffset(0, 0);
                    }
                }
            }, 400);

        }
    }

    /**
     * Asks the conference poll model whether this dialog has an active call.
     */
    public boolean isCallActive() {
        return CallInProgressModel.getInstance().isDialogActiveInCall(getDialogId());
    }

    /**
     * The lookup is posted, so user is filled in only after the current task ends; group chats
     * never load a user.
     */
    private void loadChatUser() {
        if (!isGroupChat() && user == null) {
            mUiHandler.post(() -> user = UsersDatabaseManager.getUserByJId(getDialogId()));
        }
    }

    //update new added members to chat dialog
    private void updateMembers() {
        updateCurrentDialog();
    }

    /**
     * Names string for the status line, built by ComManager from the current participants.
     */
    private String getMembers() {
        ArrayList<IMUser> opponents = mSelectedDialog.getParticipants();
        return getComInstance().getGroupOpponentsNames(getAct(), opponents);
    }

    /**
     * The body is first rewritten so mentions carry their ids. An XMPP stanza and a local
     * MessageCache are then built with the same id, reply, attachment and patient fields, so
     * receipts keyed by message id match the local entry.
     */
    private void performSendMessage(String msgText) {
        msgText = transformBodyForMentions(msgText);
        // chat message
        Message message = new Message();
        message.setBody(msgText);
        // A jid that cannot be parsed is only logged, and the message goes on without a recipient.
        try {
            message.setTo(JidCreate.from(getDialogId()));
        } catch (Exception e) {
            Logger.logException(e);
        }

        // A reply is included only while the reply layout is still visible.
        if (isReplyMessageValid()) {
            CustomReplyMessageExtention customReplyMsgExt = new CustomReplyMessageExtention();
            customReplyMsgExt.setSenderJid(mReplyMessageObj.getFromJid());
            customReplyMsgExt.setMessageId(mReplyMessageObj.getId());
            customReplyMsgExt.setMessageBody(mReplyMessageObj.getBody());
            message.addExtension(customReplyMsgExt);
        }

        if (isAttachmentValid()) {
            CustomAttachmentMessageExtention customAttachmentMessageExtention = new CustomAttachmentMessageExtention();
            customAttachmentMessageExtention.setAttachmentSize(mUploadedAttachmentData.size);
            customAttachmentMessageExtention.setAttachmentPath(mUploadedAttachmentData.path);
            customAttachmentMessageExtention.setAttachmentMimeType(mUploadedAttachmentData.mimeType);
            customAttachmentMessageExtention.setAttachmentTitle(mUploadedAttachmentData.title);
            customAttachmentMessageExtention.setAttachmentUuid(mUploadedAttachmentData.attachmentId);
            message.addExtension(customAttachmentMessageExtention);
        }

        if (isAttachedPatientDataValid()) {
            CustomPatientDataMessageExtension patientDataMessageExtension = new CustomPatientDataMessageExtension();
            patientDataMessageExtension.setAttachmentPatDob(mAttachedPatientData.patient.dob);
            patientDataMessageExtension.setAttachmentPatMrn(mAttachedPatientData.patient.mrn);
            patientDataMessageExtension.setAttachmentPatGender(mAttachedPatientData.patient.gender);
            patientDataMessageExtension.setAttachmentPatName(mAttachedPatientData.patient.getPatientName());
            patientDataMessageExtension.setAttachmentPid(mAttachedPatientData.patient.pid);
            patientDataMessageExtension.setAttachmentUuid(mAttachedPatientData.uuid);
            patientDataMessageExtension.setAttachmentDataType(mAttachedPatientData.dataType);
            patientDataMessageExtension.setEncounterId(mAttachedPatientData.encId);
            message.addExtension(patientDataMessageExtension);
        }


        // The stanza id becomes the local id, which later sent, delivered and read callbacks use
        // to find this message.
        MessageCache chatMessage = new MessageCache();
        chatMessage.setId(message.getStanzaId());
        chatMessage.setBody(msgText);
        chatMessage.setFromJid(IMUtil.getUserJid());
        chatMessage.setToJid(getDialogId());
        chatMessage.senderName = "Me";
        chatMessage.setTime(System.currentTimeMillis());

        if (isReplyMessageValid()) {
            chatMessage.setReplyMessageSenderJid(mReplyMessageObj.getFromJid());
            chatMessage.setReplyMessageId(mReplyMessageObj.getId());
            chatMessage.setReplyMessageBody(mReplyMessageObj.getBody());
        }

        if (isAttachmentValid()) {
            chatMessage.setAttachmentSize(mUploadedAttachmentData.size);
            chatMessage.setAttachmentPath(mUploadedAttachmentData.path);
            chatMessage.setAttachmentMimeType(mUploadedAttachmentData.mimeType);
            chatMessage.setAttachmentTitle(mUploadedAttachmentData.title);
            chatMessage.setAttachmentUuid(mUploadedAttachmentData.attachmentId);
        }

        if (isAttachedPatientDataValid()) {
            chatMessage.setPatientDataDob(mAttachedPatientData.patient.dob);
            chatMessage.setPatientDataMrn(mAttachedPatientData.patient.mrn);
            chatMessage.setPatientDataGender(mAttachedPatientData.patient.gender);
            chatMessage.setPatientDataPatName(mAttachedPatientData.patient.getPatientName());
            chatMessage.setPatientDataPid(mAttachedPatientData.patient.pid);
            chatMessage.setPatientDataUuid(mAttachedPatientData.uuid);
            chatMessage.setPatientDataType(mAttachedPatientData.dataType);
            chatMessage.setPatientEncId(mAttachedPatientData.encId);
        }

        ChatUtils.addCustomDataExtension(message, chatMessage);

        // The set removes duplicate jids, while tagList keeps one entry per mention. Example:
        // mentioning the same user twice yields one jid in taggedJids and two TaggedInfoModel
        // entries.
        ArrayList<TaggedInfoModel> tagList = new ArrayList<>();
        HashSet<String> taggedJids = new HashSet<>();
        List<Mentionable> mentionTemp = mMentions.getInsertedMentions();
        if (ListUtil.isValidList(mentionTemp)) {
            // A mention with jid "all_participants" expands to every user from getUsersArray, and
            // the individual mentions are then ignored.
            if (mentionTemp.stream().anyMatch(mentionable -> TextUtils.areTwoStringEqual(mentionable.getMentionJid(), "all_participants"))) {
                getUsersArray().forEach(user -> {
                    taggedJids.add(user.getJid());
                    tagList.add(new TaggedInfoModel(user.getJid(), user.getFullName()));
                });
            } else {
                mentionTemp.forEach(mentionable -> {
                    taggedJids.add(mentionable.getMentionJid());
                    tagList.add(new TaggedInfoModel(mentionable.getMentionJid(), mentionable.getMentionName()));
                });
            }
        }

        //Add tagged info
        if (ListUtil.isValidList(tagList)) {
            CustomTaggedInfoExtension customTaggedInfoExtension = new CustomTaggedInfoExtension();
            customTaggedInfoExtension.setTaggedInfoList(tagList);
            message.addExtension(customTaggedInfoExtension);
        }

        //Send Group Message
        if (isGroupChat()) {
            message.setType(Message.Type.groupchat);
            getComInstance().groupChatSendGroupMessage(mSelectedDialog, msgText != null, message, new ArrayList<>(taggedJids));
            chatMessage.setType("chat_group");
        } else { //Send Single Message
            message.setType(Message.Type.chat);
            getComInstance().singleChatSendMessage(message, getDialogId(), new ArrayList<>(taggedJids));
            chatMessage.setType("chat_single");
        }

        // Outgoing messages go to the top without a notification sound.
        addNewMessageIntoList(chatMessage, false);
    }

    public String getDialogId() {
        if (isValidChat())
            return mSelectedDialog.getId();
        return NONE;
    }

    private boolean isValidChat() {
        return mSelectedDialog != null;
    }

    private boolean isGroupChat() {
        return isValidChat() && mSelectedDialog.isGroupChat();
    }

    /**
     * Queues one poll after DELAY ms. If one is already queued or there is no handler yet, group
     * chats hide the join item instead.
     */
    private void startDialogInProgressTime(int DELAY) {
        if (!mIsCallForProgress && mProgressHandler != null) {
            mIsCallForProgress = true;
            mProgressHandler.postDelayed(mProgressRunnable, DELAY);
        } else if (isGroupChat())
            setUiForJoinCall(false);
    }

    /**
     * Also stops service calls tagged with TAG, which ends an unanswered conference-status
     * request.
     */
    private void removeProgressListener() {
        if (mProgressHandler != null) {
            mProgressHandler.removeCallbacks(mProgressRunnable);
            ServiceUtil.getInstance().stopServiceCall(TAG);
        }
    }

    //Conference Call In Progress For Joining Purpose
    private void getConferenceCallStatus() {
        if (isValidAct() && !isInCall())
            CallActiveDialogUtil.getInstance().fetchCallActiveDialog(getAct(), getDialogId(), new CallBack(this, "conferenceCallStatusCallback"));
    }

    /**
     * Stores the response, ends the initial waiting state, shows the join item if this dialog has
     * an active call and otherwise enables normal call icons, then queues the next poll in 300000
     * ms, which is five minutes.
     */
    public void conferenceCallStatusCallback(Object caller, Object model) {
        CallInProgressModel.getInstance().setList((CallInProgressModel) model);
        mConferenceStatusEnable = false;
        if (ServiceUtil.isValidCode(CallInProgressModel.getInstance().response.code) && CallInProgressModel.getInstance().isValidData()) {
            if (isCallActive()) {
                setUiForJoinCall(true);
            } else {
                enableCallView();
                setUiForJoinCall(false);
            }
        } else {
            enableCallView();
            setUiForJoinCall(false);
        }
        removeProgressListener();
        mIsCallForProgress = false;
        startDialogInProgressTime(300000);
    }

    /**
     * Ignored during a call. The join item follows isEnable, except in nursing-home chats where it
     * stays hidden, and the audio and video items take the opposite state: join shown means call
     * items hidden.
     */
    private void setUiForJoinCall(boolean isEnable) {
        if (isInCall())
            return;
        if (mJoinCallMenuItem != null && mSelectedDialog != null) {
            if (mSelectedDialog.isNursingHomeChat())
                mJoinCallMenuItem.setVisible(false);
            else
                mJoinCallMenuItem.setVisible(isEnable);

        }
        setCallMenuVisibility(!isEnable);
    }

    private void setReturnToCallView() {

    }

    /**
     * True when the call manager's current call belongs to this dialog.
     */
    private boolean isCallDialog() {
        String dialogId = OpenVidManager.getInstance().getDialogID();
        return TextUtils.isTextValid(dialogId) && dialogId.equals(getDialogId());
    }


    /*******************************************/

    private void showView() {
        mIsViewShown = true;
        mAQuery.id(R.id.chatSearchImageView).visible();
    }

    private void hideView() {
        mIsViewShown = false;
        mAQuery.id(R.id.chatSearchImageView).gone();
    }

    /**
     * Groups show their image with a square initials fallback in the dialog colour; single chats
     * show the other user's header image with a round default.
     */
    private void updateUserImage() {
        if (isGroupChat()) {
            setTopTextDrawable(mSelectedDialog.getGroupImage(), IMUtil.getSquareDrawableWithEmpty(getName(), getDialogColor()));
        } else {
            setHeaderImageWithDefault(true, getDialogId(), IMUtil.getCircleDrawableForUser(getDialogId()), true);
        }
    }

    /**
     * Does nothing until the first conference poll has answered. It then shows normal call icons
     * and brings the join item back if the dialog is in an active call.
     */
    private void enableCallView() {
        if (!mConferenceStatusEnable) {
            if (mAudioCallMenuItem != null && mVideoCallMenuItem != null) {
                setCallMenuVisibility(true);
                updateMenuIcon(mAudioCallMenuItem, R.drawable.voice_call_normal);
                updateMenuIcon(mVideoCallMenuItem, R.drawable.video_call_normal);
                if (CallInProgressModel.getInstance().isDialogActiveInCall(getDialogId()))
                    setUiForJoinCall(true);
            }
        }
    }

    private void updateMenuIcon(MenuItem menuItem, int drawableId) {
        if (menuItem != null) {
            menuItem.setIcon(drawableId);
        }
    }

    /**
     * true keeps the items visible with disabled icons; false hides them.
     */
    private void disableCallView(boolean isDisable) {
        if (mAudioCallMenuItem != null && mVideoCallMenuItem != null) {
            if (isDisable) {
                setCallMenuVisibility(true);
                updateMenuIcon(mAudioCallMenuItem, R.drawable.voice_call_disable);
                updateMenuIcon(mVideoCallMenuItem, R.drawable.video_call_disable);
            } else {
                setCallMenuVisibility(false);
            }
        }
    }

    private void updateCallingViews(boolean isOnlineState) {
        if (isOnlineState) {//If user is online call buttons should be enable
            enableCallView();
        } else {
            disableCallView(true);
        }
    }

    /**
     * Replaces an existing entry with the fresh database copy, matched by MessageCache equality. A
     * message not yet in the list is not added here.
     */
    @Override
    public void processSingleChatMessage(String dialogId, String messageId) {
        Logger.log(TAG + "processSingleChatMessage 1");
        ServiceProgressDialog.dismissDialogWithUi(getActivity());
        if (isSameChat(dialogId)) {
            MessageCache message = getChatDao().getMessageById(messageId);
            if (message != null) {
                int index = messageList.indexOf(message);
                if (index != -1) {
                    messageList.set(index, message);
                    notifyChatAdapter();
                }
            }
        }
    }

    /**
     * Without an adapter the list is reloaded from page 1. Otherwise the stored message is
     * appended, the list is re-sorted newest first so it lands at index 0, and the view jumps to
     * it.
     */
    private void addNewMessageIntoList(String messageId) {
        if (mChatAdapter == null) {
            resetPageAndLoadMessages();
            return;
        }
        mUiHandler.post(() -> {
            if (mChatAdapter != null) {
                MessageCache message = getChatDao().getMessageById(messageId);
                if (message != null) {
                    messageList.add(message);
                    ChatUtils.sortMessageDesc(messageList);
                    notifyChatAdapter();
                    mChatListVew.scrollToPosition(0);
                }
            }
        });
    }

    @Override
    public void processSingleChatError(String dialogId, String error, String messageId) {
        ServiceProgressDialog.dismissDialogWithUi(getActivity());
        //Message cannot be deliver due to error
    }

    /**
     * Marks the message as synced through updateMsgStatus.
     */
    @Override
    public void processSingleChatMessageSent(String dialogId, String messageId) {
        ServiceProgressDialog.dismissDialogWithUi(getActivity());
        updateMsgStatus("sent", messageId, dialogId);
    }

    /**
     * Delivered and read reload the dialog's delivery info; an empty list pulls the message in by
     * id; any other status patches the in-memory copy.
     */
    private void updateMsgStatus(String status, String messageId, String dialogId) {
        if (isNotValidAct())
            return;

        Logger.log(TAG + "updateMsgStatus status: " + status + ", messageId: " + messageId + ", dialogIg: " + dialogId);
        mUiHandler.post(() -> {
            if (TextUtils.areTwoStringEqual(status, "delivered", "read")) {
                loadMessageDeliveryInfo();
            } else if (!ListUtil.isValidList(messageList)) {
                addNewMessageIntoList(messageId);
            } else {
                updateMessageStatus(status, messageId, dialogId);
            }
        });
    }

    @Override
    public void processSingleChatMessageFailed(String dialogId, String messageId) {
        ServiceProgressDialog.dismissDialogWithUi(getActivity());
        updateMsgStatus("failed", messageId, dialogId);
    }

    @Override
    public void processDeleteFailedMessage(String dialogId, String messageId) {
        ServiceProgressDialog.dismissDialogWithUi(getActivity());
        updateMsgStatus("deleted", messageId, dialogId);
    }

    @Override
    public void onCreateChatSuccess(String qbDialog) {
        //Do nothing
        Logger.log(TAG + "onCreateChatSuccess");
    }

    @Override
    public void onCreateChatError(Exception e) {
        Logger.log(TAG + "onCreateChatError");
        //Do nothing
    }

    /*****************************************************************/

    // UiSingleChatCallback

    @Override
    public void onSingleCashMessageSendSuccess(String messageId) {
        // The message was saved locally after sending and is added from the database by id.
        addNewMessageIntoList(messageId);
    }

    @Override
    public void onSingleCashMessageSendError(String message) {
        ServiceProgressDialog.dismissDialogWithUi(getActivity());
        showToast(message);
    }

    @Override
    public void processSingleChatUserIsTyping(Object chat, Integer userId) {

    }

    @Override
    public void processSingleChatUserStopTyping(Object chat, Integer userId) {

    }
    /*****************************************************************/

    // UiGroupChatCallback

    @Override
    public void onUiGroupChatProcessMessage(String dialogId, String messageId) {
        ServiceProgressDialog.dismissDialogWithUi(getActivity());
        if (getDialogId().equals(dialogId))
            setupChatMessageAdapter();
    }

    @Override
    public void onUiGroupChatProcessError(String dialogId, String error, String messageId) {
        ServiceProgressDialog.dismissDialogWithUi(getActivity());
    }

    @Override
    public void onUiGroupChatProcessPresence(String dialogId, Object presence) {

    }

    @Override
    public void onUiGroupChatCreated(String dialogId) {
        ServiceProgressDialog.dismissDialogWithUi(getActivity());
    }

    @Override
    public void onGroupCashMessageSendSuccess(String dialogId, String messageId) {
        // Only messages for this dialog are added.
        if (getDialogId().equalsIgnoreCase(dialogId))
            addNewMessageIntoList(messageId);
    }

    @Override
    public void onGroupCashMessageSendError(String message) {
        ServiceProgressDialog.dismissDialogWithUi(getActivity());
        showToast(message);
    }

    @Override
    public void onChatMessagesSuccess(String message, Bundle args) {
        ServiceProgressDialog.dismissDialogWithUi(getActivity());
    }

    @Override
    public void onChatMessagesError(String message) {
        ServiceProgressDialog.dismissDialogWithUi(getAct());
    }

    @Override
    public void onRecentChatError(Exception ex) {

    }

    @Override
    public void onRecentChatSuccess(String dialogs, Bundle args) {

    }

    /*****************************************************************/

    public void setProgress(boolean show) {
    }

    /**
     * Pages are fetched on a CustomThread and answered through messageLoadListener. Once every
     * page is loaded the request is skipped and the loading state is cleared instead.
     */
    private void getChatData(int page) {
        isCacheLoad = false;

        if (completeMessagesLoaded) {
            onChatCompletelyLoaded();
            return;
        }

        CustomThread.getInstance().startThreadCall(() -> {
            if (isGroupChat()) {
                ChatUtils.getMucMessages(getAct(), mSelectedDialog, page, messageLoadListener);
            } else {
                ChatUtils.getSingleUserMessages(getAct(), getDialogId(), page, messageLoadListener);
            }
        });
    }

    /**
     * Drops the loading placeholder and lets the adapter fire load-more again.
     */
    private void onChatCompletelyLoaded() {
        mUiHandler.post(() -> {
            if (mChatAdapter != null) {
                removeNullMessageIfExist();
                mChatAdapter.setLoaded();
            }
        });
    }

    /**
     * The first page takes the loader's list as messageList. Later pages remove the loading
     * placeholder and append messages not already present, then the whole list is re-sorted newest
     * first. An empty result changes nothing here.
     */
    private void onMessagesLoaded(ArrayList<MessageCache> list) {
        if (ListUtil.isValidList(list)) {
            if (messageList == null || messageList.isEmpty()) {
                messageList = list;
            } else {
                removeNullMessageIfExist();
                if (ListUtil.isValidList(list))
                    for (MessageCache message : list) {
                        if (!messageList.contains(message)) {
                            messageList.add(message);
                        }
                    }
            }
            ChatUtils.sortMessageDesc(messageList);
            setupChatMessageAdapter();
        }
    }

    /**
     * Only a trailing null is removed, which is where the load-more listener puts it.
     */
    private void removeNullMessageIfExist() {
        if (ListUtil.isValidList(messageList) && messageList.get(messageList.size() - 1) == null) {
            messageList.remove(messageList.size() - 1);
            notifyChatAdapter();
        }
    }

    /**
     * With a keyword, matching is case-insensitive substring search. Example: keyword "Lab"
     * becomes "lab"; "New lab result" and "Label printed" both match, a message with no body is
     * dropped. The filtered list replaces messageList, then headers are recomputed and the adapter
     * is built or refreshed.
     */
    private void setupChatMessageAdapter() {
        if (mSelectedDialog == null || isNotValidAct())
            return;
        mUiHandler.post(() -> {
            try {
                if (TextUtils.isTextValid(mKeyword) && ListUtil.isValidList(messageList)) {
                    ArrayList<MessageCache> arrCustomMessages = new ArrayList<>();
                    mKeyword = mKeyword.toLowerCase();
                    for (MessageCache mChatMessage : messageList) {
                        if (TextUtils.isValidValues(mChatMessage.getBody())) {
                            String msg = mChatMessage.getBody().toLowerCase();
                            if (msg.contains(mKeyword) || msg.equalsIgnoreCase(mKeyword)) {
                                arrCustomMessages.add(mChatMessage);
                            }
                        }
                    }
                    messageList = arrCustomMessages;
                }

                if (ListUtil.isValidList(messageList)) {
                    updateChatHeaders();
                }

                // The first build hands messageList itself to the adapter and attaches the
                // load-more listener, which needs mChatAdapter set.
                if (mChatAdapter == null) {
                    mChatAdapter = new ChatRvAdapter();
                    mChatAdapter.setData(messageList);
                    mChatListVew.setAdapter(mChatAdapter);
                    setRecyclerScrollListener();
                    mChatListVew.scrollToPosition(0);
                } else {
                    notifyChatAdapter();
                    mChatAdapter.setLoaded();
                    if (TextUtils.isValidValues(mKeyword) && mChatListVew != null) {
                        mChatListVew.scrollToPosition(0);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        });
    }

    /**
     * Walks from the oldest message (end of list) to the newest. The day label is the part of the
     * relative time before " at "; a message becomes a header when its label differs from the
     * previous one. Example: labels oldest to newest A, A, B mark the first A and the B.
     */
    private synchronized void updateChatHeaders() {
        if (ListUtil.isValidList(messageList)) {
            String lastHeader = "";
            for (int i = messageList.size() - 1; i >= 0; i--) {
                MessageCache chatMessage = messageList.get(i);
                if (chatMessage != null) {
                    chatMessage.displayTime = IMUtil.getChatRelativeTime(chatMessage);
                    chatMessage.isHeader = false;

                    String timeFormat = chatMessage.displayTime.split(" at ")[0];
                    chatMessage.displayTime = timeFormat.contains(" at ") ? timeFormat.split(" at ")[0] : timeFormat;

                    if (!lastHeader.isEmpty() && !lastHeader.equalsIgnoreCase(timeFormat))
                        lastHeader = "";

                    if (lastHeader.isEmpty()) {
                        chatMessage.isHeader = true;
                        lastHeader = timeFormat;
                    }
                }
            }
        }
    }

    /**
     * An invalid id gives the last index; an id not found gives -1.
     */
    private int getIndexOf(String messageId, List<MessageCache> list) {
        if (!TextUtils.isValidValues(messageId)) return list.size() - 1;

        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.areTwoStringEqual(messageId, list.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    private ChatMessagesDao getChatDao() {
        return DocToMeApplication.getAppDB().messagesDao();
    }

    /**
     * Compares against the numeric IM user id turned into text.
     */
    private boolean isUserLoggedIn(String fromId) {
        return fromId.equals("" + IMUtil.getIMUserId());
    }

    /**
     * Needs both network and a valid XMPP connection, and restarts the background chat service
     * when either is missing. Trimmed empty text is refused unless an attachment or patient record
     * is pending. The inputs are cleared after performSendMessage has read them.
     */
    private void sendMessage() {

        if (!NetworkUtil.isInternetConnected(getAct()) || !getComInstance().isValidXmppConnection()) {
            showToast("Communication module unavailable due to slow internet or disconnection");
            getComInstance().startChatBgService();
            return;
        }

        String messageText = ("" + mMsgEditText.getText()).trim();

        // Prepare chat message
        if (messageText.length() == 0 && mUploadedAttachmentData == null && mAttachedPatientData == null) {
            showToast("You can't send empty message!");
        } else {
            performSendMessage(messageText);
            mMsgEditText.setText("");
            hideReplyLayout();
            hideAttachmentLayout();
            hidePatientDataLayout();
        }
    }

    @Override
    public void onDestroyView() {
        clearVariables();
        super.onDestroyView();
    }

    /**
     * Detaches every listener that onViewCreated, onStart and onResume attached, then drops view
     * references and state.
     */
    private void clearVariables() {
        try {
            setNetworkListener(null);
            setTopLayoutListener(null);
            mMsgEditText.setOnTypingModified(null);
            mMsgEditText.setPopupListener(null);
            mMsgEditText.setOnClickListener(null);
            mMsgEditText.setOnEditorActionListener(null);
            mMsgEditText = null;

            mMentions = null;
            mReplyLayout = null;
            mAttachmentLayout = null;
            mPatientDataLayout = null;
            mSearchEditText.removeTextChangedListener(mSearchTextWatcher);
            mSearchEditText = null;
            clearTopLayoutListener();
            closeNuance();

            // destroyActionMode uses mAQuery, so it runs before mAQuery is cleared at the end.
            destroyActionMode();
            if (isValidAct()) {
                ComManager comInstance = getComInstance();
                if (comInstance != null) {
                    comInstance.setChatDialogMessageListener(null);
                    comInstance.setUiGroupChatCallBack(null);
                    comInstance.setUpdateDialogCallBack(null);
                    comInstance.setMessageStatusListener(null);
                    comInstance.setUserStatusListener(null);
                    comInstance.setUiUserLoginToChatCallBack(null);
                    comInstance.setChatTypingStatusListener(null);
                    comInstance.resetChatMarkAsRead();
                }
                // Ends the receiver registered in onStart; onPause only removes the call-leave
                // receiver.
                LocalBroadcastManager.getInstance(getAct()).unregisterReceiver(mBroadcastReceiver);
            }

            removeProgressListener();
            mProgressHandler = null;

            ImageCaptureUtil.getInstance().setCaptureImageListener(null);

            mChatListVew = RecyclerViewUtil.clearRv(mChatListVew);
            if (mChatAdapter != null)
                mChatAdapter.setOnLoadMoreListener(null);
            mChatAdapter = null;
            mSelectedDialog = null;
            messageList.clear();
            selectedMessageList.clear();
            user = null;

            mMentionUserAdapter = null;
            mReplyMessageObj = null;
            mTvReplySendedName = null;
            mTvReplyMessageBody = null;
            mReplyLayout = null;
            mAttachmentLayout = null;
            mPatientDataLayout = null;
            mImgCloseReplyLayout = null;
            mViewReplyVertialLine = null;
            mActionMode = null;
            mUploadedAttachmentData = null;
            mTvTypingStatus = null;

            clearTimer();

            mAttachedPatientData = null;
            mAQuery = null;
        } catch (Exception e) {

        }
    }

    /**
     * When opened with a navigation direction, back returns straight to RecentChatFragment.
     */
    @Override
    public void onCustomBackPress() {
        closeNuance();
        if (TextUtils.isTextValid(mNavigationDirection)) {
            Util.popupUntilPassingFragment(getAct(), RecentChatFragment.class.getName());
        } else {
            super.onCustomBackPress();
        }
    }

    /**
     * Clears the list and load state and starts again from page 1.
     */
    private void resetPageAndLoadMessages() {
        messageList.clear();
        page = 1;
        completeMessagesLoaded = false;
        getChatData(1);
    }

    /**
     * New messages go to index 0. A message already present is skipped, but the adapter is still
     * refreshed; the sound plays only for newly added received messages.
     */
    private void addNewMessageIntoList(MessageCache chatMessage, boolean isReceiving) {
        if (!messageList.contains(chatMessage)) {
            messageList.add(0, chatMessage);
            if (isReceiving) {
                NotificationHelper.playMessageSound(getAct(), true);
            }
        }
        updateChatAdapter();
    }

    /**
     * Without an adapter the full setup path runs; otherwise headers are recomputed before the
     * diffed refresh and the view scrolls to the newest message.
     */
    private void updateChatAdapter() {
        if (mChatAdapter == null) {
            setupChatMessageAdapter();
        } else {
            updateChatHeaders();
            notifyChatAdapter();
            scrollToBottom();
        }
    }

    /**
     * Presence changes refresh the title only for the other user of a single chat.
     */
    @Override
    public void userStatusUpdated(String userId, boolean isOnline) {
        //Update User status
        if (!isGroupChat() && TextUtils.areTwoStringEqual(userId, getDialogId())) {
            updateUserStatus();
        }
    }

    /**
     * A non-empty dialogJid means a group event, matched on the room; otherwise the typing user's
     * jid must equal this dialog. Stopping typing passes an empty text, which hides the indicator.
     */
    @Override
    public void onChatTypingStatusUpdated(String dialogJid, String user, boolean isTyping) {
        boolean isMuc = TextUtils.isValidValues(dialogJid);
        if (TextUtils.isValidValues(user) && TextUtils.areTwoStringEqual(getDialogId(), isMuc ? dialogJid : user)) {
            String status = NONE;
            if (isTyping)
                status = String.format("%s is typing...", UsersDatabaseManager.getUserName(user));
            updateChatStatusVisibility(String.format(status, UsersDatabaseManager.getUserName(user)), isTyping);
        }
    }

    /****** CAPTURE VIDEO SECTION START *******/
    @Override
    public void captureVideo(File file) {
        // Recorded videos go through the video upload path.
        performUploadFile(file, true);
    }


    @Override
    public void passVideoIntent(Intent videoIntent, int videoRequestCode) {
        startActivityForResult(videoIntent, videoRequestCode);
    }

    /****** CAPTURE VIDEO SECTION END *******/

    private final QueryListener mMentionQueryListener = new QueryListener() {
        // An empty query lists everyone, with the "all" entry first in group chats. Otherwise
        // names are matched case-insensitively by substring. Example: "an" matches "Dana" and
        // "Anne". No match shows the empty view.
        @Override
        public void onQueryReceived(String query) {
            String queryText = query.toLowerCase();
            ArrayList<IMUser> filterList = new ArrayList<>();

            if (!TextUtils.isValidValues(queryText)) {
                if (isGroupChat()) {
                    filterList.add(0, IMUtil.getAllUserForMentions());
                }
                ArrayList<IMUser> userList = getUsersArray();
                filterList.addAll(userList);
            } else {
                //populate according to search
                ArrayList<IMUser> usersArray = getUsersArray();
                for (IMUser user : usersArray) {
                    if (user.getFullName().toLowerCase().contains(queryText)) {
                        filterList.add(user);
                    }
                }
            }

            if (ListUtil.isValidList(filterList)) {
                mMentionUserAdapter.clear();
                mMentionUserAdapter.setCurrentQuery(queryText);
                mMentionUserAdapter.addAll(filterList);
                showMentionsList(true);
            } else {
                showMentionsList(false);
            }
        }
    };

    /**
     * right true puts the icon at the end of the text, false at the start.
     */
    private void setDrawable(TextView statusMsg, int iconId, boolean right) {
        statusMsg.setCompoundDrawablesWithIntrinsicBounds(right ? 0 : iconId, 0, right ? iconId : 0, 0);
    }

    private void goneView(View view, int id) {
        view.findViewById(id).setVisibility(View.GONE);
    }

    private Spanned getSpanText(String normal, String bold) {
        return TextUtils.fromHtml(normal + "<b>" + bold + "</b>");
    }

    /**
     * Rows are recycled, so text rows undo the background, colour and drawable that call rows set,
     * and show the sender name area only for incoming group messages.
     */
    private void resetViewsToText(MessageCache chatMessage, ChatItemViewHolder viewHolder, boolean isLeftView) {
        if (isLeftView) {
            ListItemUtil.getView(viewHolder.itemView, R.id.leftChatNameLayout)
                    .setVisibility(isGroupChat() ? View.VISIBLE : View.GONE);
            viewHolder.chatMessageTv.setBackground(ContextCompat.getDrawable(getAct(), R.drawable.chat_receive_bg));
        } else {
            viewHolder.rightChatNameLL.setVisibility(View.GONE);
            viewHolder.chatTopImg.setVisibility(View.GONE);
            viewHolder.chatMessageTv.setBackground(ContextCompat.getDrawable(getAct(), R.drawable.chat_send_bg));
        }
        viewHolder.chatMessageTv.setTextColor(ColorUtil.getBColor(getAct()));
        viewHolder.chatMessageTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Load-more appends a null entry, shown as the loading row at the top, and requests the next
     * page.
     */
    private void setRecyclerScrollListener() {
        mChatAdapter.setOnLoadMoreListener(() -> {
            Logger.log(TAG + "Load More");
            if (completeMessagesLoaded) {
                onChatCompletelyLoaded();
                return;
            }
            // null item shows the loading row
            messageList.add(null);
            notifyChatAdapter();
            Logger.log("hint Load More 2");
            getChatData(++page);
        });
    }

    /**
     * Groups return their participants; single chats return the one user from the database, which
     * may be null.
     */
    private ArrayList<IMUser> getUsersArray() {
        ArrayList<IMUser> usersArray = new ArrayList<>();
        if (isGroupChat()) {
            usersArray.addAll(mSelectedDialog.getParticipants());
        } else {
            usersArray.add(UsersDatabaseManager.getUserByJId(getDialogId()));
        }
        return usersArray;
    }

    /**
     * Picking a suggestion inserts a mention carrying the user's full name, bare jid as id and
     * jid.
     */
    private void setupMentionsList() {
        mMentions = new Mentions.Builder(getAct(), mMsgEditText)
                .suggestionsListener(mMentionSuggestionsListener)
                .queryListener(mMentionQueryListener)
                .build();
        RecyclerView mentionsList = (RecyclerView) mAQuery.id(R.id.mentions_list).getView();
        mentionsList.setLayoutManager(new LinearLayoutManager(getAct()));
        mMentionUserAdapter = new ContactsSearchRvAdapter(getAct(), new ArrayList<>(), new ArrayList<>());
        mentionsList.setAdapter(mMentionUserAdapter);
        mentionsList.addOnItemTouchListener(new RecyclerItemClickListener(getAct(), (view, position) -> {
            IMUser pair = mMentionUserAdapter.getItem(position);
            if (pair != null) {
                Mention mention = new Mention();
                mention.setMentionName(pair.getFullName());
                mention.setMentionId(pair.getBareJid());
                mention.setMentionJid(pair.getJid());
                mMentions.insertMention(mention);
            }
        }));
    }

    /**
     * Opening suggestions fills the list with every user; closing hides the list layout.
     */
    private final SuggestionsListener mMentionSuggestionsListener = suggestionState -> {
        if (suggestionState) {
            showView(mAQuery, R.id.mentions_list_layout);
            //Display List of all users
            mMentionQueryListener.onQueryReceived(NONE);
        } else {
            goneView(mAQuery, R.id.mentions_list_layout);
        }
    };

    /**
     * The list layout is always shown; results choose between the list and the empty view.
     */
    private void showMentionsList(boolean resultsExists) {
        showView(mAQuery, R.id.mentions_list_layout);
        if (resultsExists) {
            showView(mAQuery, R.id.mentions_list);
            goneView(mAQuery, R.id.mentions_empty_view);
        } else {
            goneView(mAQuery, R.id.mentions_list);
            showView(mAQuery, R.id.mentions_empty_view);
        }
    }

    private String transformBodyForMentions(String body) {
        if (!TextUtils.isValidValues(body)) {
            return NONE;
        }

        try {
            String messageString = "";
            String trimmedBody = body.trim();

            int startIndex = 0;
            ArrayList<String> finalIds = new ArrayList<>();

            if (mMentions.getInsertedMentions().size() > 0) {

                for (Mentionable mention : mMentions.getInsertedMentions()) {
                    if (mention != null) {
                        // Replace the mention text with its id
                        int mentionStartIndex = mention.getMentionOffset();
                        int mentionEndIndex = mentionStartIndex + mention.getMentionLength();

                        // A mention at offset 0 has no text before it.
                        if (mentionStartIndex == 0) {
                            finalIds.add(mention.getMentionIdToReplace());
                        } else {
                            String piece1 = trimmedBody.substring(startIndex, mentionStartIndex);
                            finalIds.add(piece1);
                            finalIds.add(mention.getMentionIdToReplace());
                        }
                        startIndex = mentionEndIndex;
                    }
                }
                // Text after the last mention is kept; when a mention reaches the end of the body
                // nothing is added.
                if (startIndex != 0 && startIndex < trimmedBody.length()) {
                    String lastPiece = trimmedBody.substring(startIndex);
                    finalIds.add(lastPiece);
                }
            } else {
                // Without mentions the trimmed body is sent unchanged.
                messageString = trimmedBody;
            }

            Logger.log(TAG + "MENTION BODY" + trimmedBody);

            for (String s : finalIds) {
                Logger.log(TAG + "MENTION PIECES -> " + s);
                messageString += s;
            }

            return messageString;

        } catch (Exception e) {
            Logger.logException(e);
            return body;
        }
    }

    /**
     * Runs on the UI thread and cancels any pending hide timer first. A visible status schedules a
     * hide after TYPING_STATUS_CLEAR; the timer thread calls back into this method, which posts
     * its work to the UI thread again.
     */
    private void updateChatStatusVisibility(final String statusMsg, final boolean isVisible) {
        mUiHandler.post(() -> {
            if (isNotValidAct())
                return;

            clearTimer();

            if (!isVisible || !TextUtils.isValidValues(statusMsg)) {
                mTvTypingStatus.setText(NONE);
                goneViews(mTvTypingStatus);
            } else {
                mTvTypingStatus.setText(statusMsg);
                showViews(mTvTypingStatus);
                mTypingTimeTask = new Timer();
                mTypingTimeTask.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mTypingTimeTask = null;
                        updateChatStatusVisibility(NONE, false);
                    }
                }, TYPING_STATUS_CLEAR);
            }
        });
    }

    /**
     * Cancelling a finished or already cancelled Timer is harmless, and any exception is only
     * logged.
     */
    private void clearTimer() {
        if (mTypingTimeTask != null) {
            try {
                mTypingTimeTask.cancel();
            } catch (Exception e) {
                Logger.logException(e);
            }
            mTypingTimeTask = null;
        }
    }

    //region ATTACHMENT AND REPLY
    private void hideReplyLayout() {
        goneViews(mReplyLayout);
        mReplyMessageObj = null;
    }

    /**
     * Fills the reply box from the chosen message: body with mentions highlighted, sender name in
     * the sender's colour, and attachment or patient previews when present. The message is stored
     * only after the views are set.
     */
    private void showQuotedMessage(MessageCache messageObj) {
        if (messageObj == null)
            return;

        mMsgEditText.requestFocus();

        // show reply text message
        if (!TextUtils.isValidValues(messageObj.getBody())) {
            mTvReplyMessageBody.setVisibility(View.GONE);
        } else {
            mTvReplyMessageBody.setVisibility(View.VISIBLE);
            mTvReplyMessageBody.setText(ChatUtils.makeSpannableStringForMentions(getAct(), messageObj.getBody().trim(), getUsersArray()));
        }

        String senderName = messageObj.senderName;
        // The user's own messages are labelled "You"; others fall back to the user database when
        // the name is missing.
        if (TextUtils.areTwoStringEqual(messageObj.getFromJid(), IMUtil.getUserJid())) {
            senderName = "You";
        } else if (!TextUtils.isTextValid(senderName)) {
            senderName = UsersDatabaseManager.getUserName(messageObj.getFromJid());
        }

        int senderColor = UsersDatabaseManager.getUserColor(messageObj.getFromJid());
        // show name of sender
        if (!TextUtils.isValidValues(senderName)) {
            goneViews(mTvReplySendedName);
        } else {
            mTvReplySendedName.setTextColor(senderColor);
            mTvReplySendedName.setText(senderName);
            showViews(mTvReplySendedName);
            ChatUtils.setVerticalLineColor(getAct(), mViewReplyVertialLine, senderColor);
        }

        //attachment
        if (TextUtils.isValidValues(messageObj.getAttachmentUuid(), messageObj.getAttachmentTitle())) {
            AQuery mQuery = new AQuery(getAct(), getAct().findViewById(R.id.ll_reply_attachment));
            mQuery.visible();

            mQuery.id(R.id.vertical_line_attachment).gone();
            ChatUtils.setVerticalLineColor(getAct(), mQuery.id(R.id.vertical_line_attachment).getView(), senderColor);
            mQuery.id(R.id.attachmentTitle).text(messageObj.getAttachmentTitle());
            if (messageObj.getAttachmentSize() != 0) {
                mQuery.id(R.id.attachment_size).visibility(View.VISIBLE);
                mQuery.id(R.id.attachment_size).text(Logger.getFileSize(messageObj.getAttachmentSize()));
            }

            mQuery.id(R.id.attachmentImageView).image(ImageUtil.getImgResource(messageObj.getAttachmentPath()));
            ChatUtils.setVerticalLineColor(getAct(), mQuery.id(R.id.ll_attachment_bg).getView(), ColorUtil.getColor(getAct(), R.color.attachment_right_color));
        } else {
            mAQuery.id(mReplyLayout).id(R.id.ll_attachment_layout).gone();
        }

        //patient Data
        if (TextUtils.isValidValues(messageObj.getPatientDataPid(), messageObj.getPatientDataUuid(), messageObj.getPatientDataPatName())) {
            AQuery mQuery = new AQuery(getAct(), getAct().findViewById(R.id.ll_reply_patient_data));
            mQuery.visible();

            ChatUtils.setVerticalLineColor(getAct(), mQuery.id(R.id.vertical_line_patient_data).getView(), senderColor);
            mQuery.id(R.id.tv_pat_name).text(messageObj.getPatientDataPatName());
            // The image URL is built from the profile image pattern with the user token, patient
            // id and size "200x200".
            String url = String.format(Urls.patientProfileImageUrl(), AppData.getUserToken(), messageObj.getPatientDataPid(), "200x200");

            BaseService.downloadImageWithGlide(url, mQuery.id(R.id.img_patient).getImageView(),
                    R.drawable.male_contact_picture_circle, true);

            ChatUtils.setVerticalLineColor(getAct(), mQuery.id(R.id.ll_patient_data_bg).getView(), ColorUtil.getColor(getAct(), R.color.attachment_right_color));

            String patientInfo = "";
            // Gender is reduced to its first letter, then MRN and age are appended with COMMA and
            // a space. Example: "Female", MRN "123" and a valid birth date give "F", COMMA, " MRN
            // 123", COMMA and the age.
            if (TextUtils.isValidValues(messageObj.getPatientDataGender()))
                patientInfo = messageObj.getPatientDataGender().substring(0, 1);
            if (TextUtils.isValidValues(messageObj.getPatientDataMrn())) {
                if (TextUtils.isValidValues(patientInfo))
                    patientInfo += Constants.COMMA + " ";
                patientInfo = patientInfo + "MRN " + messageObj.getPatientDataMrn();
            }

            if (DateTimeUtil.isValidDate(messageObj.getPatientDataDob())) {
                if (TextUtils.isValidValues(patientInfo))
                    patientInfo = patientInfo + Constants.COMMA + " ";

                String mDobFormat = "MM/dd/yyyy";
                // Birth dates that do not parse as MM/dd/yyyy are read as yyyy-MM-dd.
                if (!DateTimeUtil.isDateValid(messageObj.getPatientDataDob(), "MM/dd/yyyy")) {
                    mDobFormat = "yyyy-MM-dd";
                }
                patientInfo = patientInfo + DateTimeUtil.getAgeFromDob(messageObj.getPatientDataDob(), mDobFormat);
            }

            if (TextUtils.isValidValues(patientInfo)) {
                mQuery.id(R.id.tv_pat_info).visible();
                mQuery.id(R.id.tv_pat_info).text(patientInfo);
            } else {
                mQuery.id(R.id.tv_pat_info).gone();
            }
            String dataTypeNew = CustomPatientDataMessageExtension.getDataTypeTitle(messageObj.getPatientDataType());
            mQuery.id(R.id.tv_pat_data_type).text(TextUtils.getDifferentFontText("Type:", dataTypeNew));

            mQuery.id(R.id.tv_pat_enc_info).gone();
        } else {
            mAQuery.id(mReplyLayout).id(R.id.ll_reply_patient_data).gone();
        }

        // set all views visible of reply layout
        mTvReplyMessageBody.setVerticalScrollBarEnabled(true);
        mTvReplyMessageBody.setMovementMethod(new ScrollingMovementMethod());
        showViews(mReplyLayout, mImgCloseReplyLayout);

        //keep the quoted message
        mReplyMessageObj = messageObj;


        // set listener to close button of reply layout
        mImgCloseReplyLayout.setOnClickListener(v -> hideReplyLayout());
    }
    //endregion

    private boolean isReplyMessageValid() {
        // Both the visible box and a stored message are required; hiding the layout alone is
        // enough to drop the reply.
        return mReplyLayout.getVisibility() == View.VISIBLE && mReplyMessageObj != null;
    }

    //region Actionmode Hadnling
    private void updateActionModeTitle() {
        if (mActionMode != null) {
            mActionMode.setTitle(AdapterUtil.getItemCount(selectedMessageList) + " selected");
        }
    }

    //endregion

    private void updateTopMenuOnItemSelect() {
        if (ListUtil.isValidList(selectedMessageList) && mActionMode != null) {
            if (ListUtil.isSizeOne(selectedMessageList)) {
                if (mQuoteMsgMenuItem != null) {
                    mQuoteMsgMenuItem.setVisible(true);
                }
            } else {
                if (mQuoteMsgMenuItem != null) {
                    mQuoteMsgMenuItem.setVisible(false);
                }
                if (mMessageInfoMenuItem != null) {
                    mMessageInfoMenuItem.setVisible(false);
                }
            }
            goneView(mAQuery, R.id.chatMessageSendLayout);
        } else {
            destroyActionMode();
            showView(mAQuery, R.id.chatMessageSendLayout);
            openNuance();
        }
        updateActionModeTitle();
    }

    /**
     * Returns null for a null message and a new empty list otherwise.
     */
    public ArrayList<MessageStatusInfoModel> isMessageHasDeliveryInfo(MessageCache messageCache) {
        if (messageCache == null) {
            return null;
        }
        return new ArrayList<>();
    }

    /**
     * Clears the delivered data when read and delivered stanza ids differ, both timestamps parse
     * as yyyy-MM-dd HH:mm:ss, and the read time is equal or later. Example: delivered 10:04:59,
     * read 10:05:00 on the same day clears delivered.
     */
    private void updateDeliveredTimeStampForReadMessage(MessageStatusInfoModel infoModel) {
        if (infoModel == null) {
            return;
        }
        // A later or equal read timestamp supersedes the delivered one
        if (TextUtils.isValidValues(infoModel.getDeliveredStanzaId(), infoModel.getReadStanzaId())
                && !TextUtils.areTwoStringEqual(infoModel.getDeliveredStanzaId(), infoModel.getReadStanzaId())
                && DateTimeUtil.isDateValid(infoModel.getDeliveredTimestamp(), "yyyy-MM-dd HH:mm:ss")
                && DateTimeUtil.isDateValid(infoModel.getReadTimestamp(), "yyyy-MM-dd HH:mm:ss")
                && (TextUtils.areTwoStringEqual(infoModel.getReadTimestamp(), infoModel.getDeliveredTimestamp())
                || DateTimeUtil.isStartDateGreater(infoModel.getReadTimestamp(), infoModel.getDeliveredTimestamp(),
                "yyyy-MM-dd HH:mm:ss"))) {
            infoModel.setDeliveredStanzaId(NONE);
            infoModel.setDeliveredTimestamp(NONE);
        }
    }

    /**
     * Matches this conversation; in group chats the user's own entries are excluded.
     */
    private boolean isMessageInfoForCurrentDialog(MessageStatusInfoModel infoModel) {
        if (infoModel == null) {
            return false;
        }
        return TextUtils.areTwoStringEqual(infoModel.getConversationJid(), getDialogId())
                && (!isGroupChat() || !TextUtils.areTwoStringEqual(infoModel.getAccountJid(), IMUtil.getUserJid()));
    }

    private void updateMessagesForMessageInfo() {
        notifyChatAdapter();
    }

    /**
     * Posts a group message "@<own bare jid> has added @<bare jid> ... in this group." with the
     * invited users tagged, and adds it locally without a sound.
     */
    private void sendMembersInvitedMessage(ArrayList<IMUser> newUsers) {
        ArrayList<String> invitedJids = new ArrayList<>();
        String mentionText = "";
        for (IMUser invitedUser : newUsers) {
            invitedJids.add(invitedUser.getJid());
            mentionText = Util.appendStrSpace(mentionText) + "@" + invitedUser.getBareJid();
        }
        String body = "@" + IMUtil.getUserBareJid() + " has added " + mentionText + " in this group.";
        Message message = new Message();
        message.setBody(body);
        try {
            message.setTo(JidCreate.from(getDialogId()));
        } catch (Exception e) {
            Logger.logException(e);
        }

        MessageCache chatMessage = new MessageCache();
        chatMessage.setId(message.getStanzaId());
        chatMessage.setBody(body);
        chatMessage.setFromJid(IMUtil.getUserJid());
        chatMessage.setToJid(getDialogId());
        chatMessage.senderName = "Me";
        chatMessage.setTime(System.currentTimeMillis());
        ChatUtils.addCustomDataExtension(message, chatMessage);

        ArrayList<TaggedInfoModel> tagList = new ArrayList<>();
        HashSet<String> taggedJids = new HashSet<>();
        newUsers.forEach(invitedUser -> {
            taggedJids.add(invitedUser.getJid());
            tagList.add(new TaggedInfoModel(invitedUser.getJid(), invitedUser.getFullName()));
        });
        if (ListUtil.isValidList(tagList)) {
            CustomTaggedInfoExtension customTaggedInfoExtension = new CustomTaggedInfoExtension();
            customTaggedInfoExtension.setTaggedInfoList(tagList);
            message.addExtension(customTaggedInfoExtension);
        }

        message.setType(Message.Type.groupchat);
        getComInstance().groupChatSendGroupMessage(mSelectedDialog, body != null, message, new ArrayList<>(taggedJids));
        chatMessage.setType("chat_group");
        addNewMessageIntoList(chatMessage, false);
    }

    /**
     * Shows the status dialog when info exists, otherwise a toast.
     */
    private void openMessageStatusInfoDialog(MessageCache message) {
        if (message == null)
            return;
        ArrayList<MessageStatusInfoModel> arrMessageInfo = isMessageHasDeliveryInfo(message);
        if (ListUtil.isValidList(arrMessageInfo)) {
            ChatUtils.showMessageStatusInfoDialog(getAct(), message, arrMessageInfo, mSelectedDialog);
        } else {
            showToast("No Message Info Available");
        }
    }

    /**
     * Holds its own copy of the rows, diffed against each new list. The constructor adds a scroll
     * listener on mChatListVew, so the view and its layout manager must be set first.
     */
    class ChatRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<MessageCache> internalAdapterList = new ArrayList<>();
        private final int VIEW_TYPE_ITEM_LEFT = 0;
        private final int VIEW_TYPE_ITEM_RIGHT = 1;
        private final int VIEW_TYPE_LOADING = 2;
        /**
         * Load-more fires when the last visible position comes within 5 of the item count.
         * Example: 40 items with last visible 35 gives 40 <= 40, so it fires.
         */
        private final int visibleThreshold = 5;
        private LoadMoreOnSrcollListener mOnLoadMoreListener;
        /**
         * Blocks repeated load-more until setLoaded clears it.
         */
        private boolean isLoading;
        private int lastVisibleItem;
        private int totalItemCount;

        public ChatRvAdapter() {
            super();
            final WrapContentLinearLayoutManager linearLayoutManager = (WrapContentLinearLayoutManager) mChatListVew.getLayoutManager();
            mChatListVew.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (linearLayoutManager != null) {
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    }

                    if (!isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is attached, so without one no later scroll
                        // triggers loading.
                        isLoading = true;
                    }
                }
            });
        }

        /**
         * The diff must be computed against the old rows, so it runs before internalAdapterList is
         * replaced.
         */
        public void setData(List<MessageCache> newData) {
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ChatMessagesDiffCallback(internalAdapterList, newData));
            diffResult.dispatchUpdatesTo(this);
            internalAdapterList.clear();
            internalAdapterList.addAll(newData);
        }

        public void setOnLoadMoreListener(LoadMoreOnSrcollListener onLoadMoreListener) {
            this.mOnLoadMoreListener = onLoadMoreListener;
        }

        /**
         * A null row is the loading row. A message from a different, non-empty jid uses the left
         * type; the user's own messages and those with no sender use the right type.
         */
        @Override
        public int getItemViewType(int position) {
            MessageCache message = internalAdapterList.get(position);
            if (message != null) {
                if (TextUtils.isValidValues(message.getFromJid()) && !TextUtils.areTwoStringEqual(message.getFromJid(), IMUtil.getUserJid())) {
                    return VIEW_TYPE_ITEM_LEFT;
                } else {
                    return VIEW_TYPE_ITEM_RIGHT;
                }
            } else {
                return VIEW_TYPE_LOADING;
            }
        }

        /**
         * Returns null for any other view type.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;
            if (viewType == VIEW_TYPE_ITEM_LEFT) {
                View v = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.qb_chat_item_layout, parent, false);
                vh = new ChatItemViewHolder(v);
            } else if (viewType == VIEW_TYPE_ITEM_RIGHT) {
                View v = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.qb_chat_in_item_layout, parent, false);
                vh = new ChatItemViewHolder(v);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View v = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.layout_loading_item, parent, false);
                vh = new LoadingViewHolder(v);
            } else {
                vh = null;
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof ChatItemViewHolder) {
                // isRight is true for VIEW_TYPE_ITEM_LEFT rows, the messages from other users.
                boolean isRight = getItemViewType(position) == VIEW_TYPE_ITEM_LEFT;
                final MessageCache chatMessage = internalAdapterList.get(position);

                final ChatItemViewHolder viewHolder = (ChatItemViewHolder) holder;

                // The header is hidden first because recycled holders may have shown one.
                viewHolder.headerTv.setVisibility(View.GONE);
                if (chatMessage.isHeader) {
                    viewHolder.headerTv.setText(chatMessage.displayTime);
                    viewHolder.headerTv.setVisibility(View.VISIBLE);
                }

                // Incoming group messages show the sender name in the sender's colour. Outgoing
                // messages show a status icon, hidden when it is 0 or the plain sent icon.
                if (isRight) {
                    if (isGroupChat()) {
                        String senderName = chatMessage.senderName;
                        if (!TextUtils.isTextValid(senderName)) {
                            senderName = UsersDatabaseManager.getUserName(chatMessage.getFromJid());
                        }
                        if (TextUtils.isValidValues(senderName)) {
                            viewHolder.chatNameTv.setVisibility(View.VISIBLE);
                            viewHolder.chatNameTv.setText(senderName);
                            viewHolder.chatNameTv.setTextColor(UsersDatabaseManager.getUserColor(chatMessage.getFromJid()));
                        } else {
                            viewHolder.chatNameTv.setVisibility(View.GONE);
                        }
                    }
                } else {
                    viewHolder.chatNameTv.setVisibility(View.GONE);
                    if (viewHolder.imgMessageStatus != null) {
                        int statusDrawable = ChatUtils.getMessageStatus(getAct(), chatMessage);
                        if (statusDrawable == 0 || statusDrawable == R.drawable.ic_sent_message) {
                            goneViews(viewHolder.imgMessageStatus);
                        } else {
                            showViews(viewHolder.imgMessageStatus);
                            viewHolder.imgMessageStatus.setImageResource(statusDrawable);
                        }
                    }
                }

                //Add read/delivered Icons
                if (viewHolder.llMessageDeliveryStatus != null) {
                    // The delivery row is rebuilt each bind. A group message shows an icon only
                    // when the info count equals the participant count; read is preferred over
                    // delivered.
                    viewHolder.llMessageDeliveryStatus.removeAllViews();
                    ArrayList<MessageStatusInfoModel> arrMessageInfo = isMessageHasDeliveryInfo(chatMessage);
                    if (ListUtil.isValidList(arrMessageInfo)) {
                        MessageStatusInfoModel lastInfoData = null;
                        if (isGroupChat()) {
                            if (arrMessageInfo.size() == AdapterUtil.getItemCount(mSelectedDialog.getParticipants())) {
                                lastInfoData = arrMessageInfo.get(0);
                            }
                        } else {
                            lastInfoData = arrMessageInfo.get(0);
                        }

                        if (lastInfoData != null) {
                            int imgId = 0;
                            if (TextUtils.isValidValues(lastInfoData.getReadStanzaId()) && TextUtils.areTwoStringEqual(lastInfoData.getReadStanzaId(), chatMessage.getId())) {
                                imgId = R.drawable.ic_message_read;
                            } else if (TextUtils.isValidValues(lastInfoData.getDeliveredStanzaId()) && TextUtils.areTwoStringEqual(lastInfoData.getDeliveredStanzaId(), chatMessage.getId())) {
                                imgId = R.drawable.ic_message_delivered;
                            }

                            if (imgId != 0) {
                                ImageView imageView = ChatUtils.getImageViewForStatus(getAct());
                                imageView.setImageResource(imgId);
                                viewHolder.llMessageDeliveryStatus.addView(imageView);
                            }
                        }
                    }
                }


                // The accent colour depends on the message direction.
                int color = ColorUtil.getColor(getAct(), isRight ? R.color.attachment_left_color : R.color.attachment_right_color);

                String messageBody = TextUtils.getValidText(chatMessage.getBody());
                viewHolder.chatMessageTv.setText(ChatUtils.makeSpannableStringForMentions(getAct(), messageBody, getUsersArray()));

                String msgTime = IMUtil.getInnerChatTime(chatMessage);
                viewHolder.chatDateTv.setText(msgTime);
                String fromJId = chatMessage.getFromJid();

                // A sender value that parses as a positive integer marks a call entry, which gets
                // call icons and call text instead of a bubble.
                boolean isCall = TextUtils.isPositiveInt(fromJId);

                if (isCall) {
                    viewHolder.chatMessageTv.setBackground(null);
                    viewHolder.chatMessageTv.setTextColor(ColorUtil.getColor(getAct(), R.color.ChatSelfColor));
                    setDrawable(viewHolder.chatMessageTv, R.drawable.msg_call_r_icon, true);
                    if (isRight) {
                        setDrawable(viewHolder.chatMessageTv, R.drawable.msg_call_icon, false);
                        goneView(holder.itemView, R.id.leftChatNameLayout);
                    } else {
                        goneView(holder.itemView, R.id.rightChatTopImageView);
                        goneView(holder.itemView, R.id.rightChatNameLayout);
                    }
                    String message = fromJId.equals(IMUtil.getUserJid() + "") ?
                            getSpanText("Call to ", chatMessage.callToName) + " " + msgTime :
                            getSpanText("Call from ", chatMessage.callFromName) + " " + msgTime;
                    viewHolder.chatMessageTv.setText(message);

                    String duration = chatMessage.getCallDuration() + "";
                    // A non-empty duration other than "00:00:00" turns the row into a call-ended
                    // line with the other party's name and the duration.
                    if (TextUtils.isTextValid(duration) && !duration.equals("00:00:00")) {
                        message = "Call ended with "
                                + (TextUtils.isTextValid(chatMessage.callToName) ? chatMessage.callToName : chatMessage.callFromName)
                                + " " + msgTime + " \nDuration " + duration;
                        viewHolder.chatMessageTv.setText(message);
                        setDrawable(viewHolder.chatMessageTv, R.drawable.msg_call_end_icon, !isRight);
                    }
                } else {
                    resetViewsToText(chatMessage, viewHolder, isRight);
                }

                // The first long click starts the action mode and selects this message; later long
                // clicks are consumed without changing anything.
                View.OnLongClickListener mLongClickHandler = v -> {
                    if (!multiSelect) {
                        multiSelect = true;

                        mActionMode = getAct().startActionMode(mActionCallback);
                        closeNuance();
                        selectedMessageList.add(chatMessage);
                        highlightView(viewHolder);
                        updateTopMenuOnItemSelect();
                    }
                    return true;
                };

                viewHolder.itemView.setOnLongClickListener(mLongClickHandler);

                // Recycled holders get their highlight from selectedMessageList.
                if (selectedMessageList.contains(chatMessage)) {
                    highlightView(viewHolder);
                } else {
                    unhighlightView(viewHolder);
                }

                viewHolder.itemView.setOnClickListener(v -> {
                    // add chat message into selected list by clicking on listviewitem
                    if (multiSelect) {
                        selectChatMessage(chatMessage, viewHolder);
                    }
                });


                //Reply to message
                if (TextUtils.isValidValues(chatMessage.getReplyMessageId(), chatMessage.getReplyMessageBody(), chatMessage.getReplyMessageSenderJid())) {
                    showViews(viewHolder.llReplyLayout);

                    viewHolder.tvReplyMessageBody.setText(ChatUtils.makeSpannableStringForMentions(getAct(), chatMessage.getReplyMessageBody(), getUsersArray()));
                    ChatUtils.setVerticalLineColor(getAct(), viewHolder.llReplyBg, color);
                    String replySenderName = NONE;
                    if (TextUtils.areTwoStringEqual(chatMessage.getReplyMessageSenderJid(), IMUtil.getUserJid())) {
                        replySenderName = "You";
                    } else {
                        replySenderName = UsersDatabaseManager.getUserName(chatMessage.getReplyMessageSenderJid());
                    }

                    if (!TextUtils.isValidValues(replySenderName)) {
                        goneView(mAQuery, R.id.tv_user_title);
                    } else {
                        int colorAtIndex = UsersDatabaseManager.getUserColor(chatMessage.getReplyMessageSenderJid());
                        viewHolder.tvReplyMessageSender.setText(replySenderName);
                        viewHolder.tvReplyMessageSender.setTextColor(colorAtIndex);
                        ChatUtils.setVerticalLineColor(getAct(), viewHolder.replyVerticalLine, colorAtIndex);
                        View.OnClickListener clickListener = view -> {
                            if (multiSelect) {
                                selectChatMessage(chatMessage, viewHolder);
                            } else if (ListUtil.isValidList(internalAdapterList)) {
                                internalAdapterList.stream()
                                        .filter(n -> TextUtils.areTwoStringEqual(n.getId(), chatMessage.getReplyMessageId())).findFirst()
                                        .ifPresent(replyMessage -> {
                                            int position1 = internalAdapterList.indexOf(replyMessage);
                                            if (position1 != -1) {
                                                mChatListVew.scrollToPosition(position1);

                                                // The holder can be null if the row has not been
                                                // laid out yet, and then there is no flash.
                                                RecyclerView.ViewHolder holderView = mChatListVew.findViewHolderForAdapterPosition(position1);
                                                if (holderView != null) {
                                                    ObjectAnimator anim = ObjectAnimator.ofInt(holderView.itemView, "backgroundColor",
                                                            ColorUtil.getColor(getAct(), android.R.color.transparent),
                                                            ColorUtil.getColor(getAct(), R.color.ColorPrimaryDark),
                                                            ColorUtil.getColor(getAct(), android.R.color.transparent));
                                                    anim.setDuration(1500);
                                                    anim.setEvaluator(new ArgbEvaluator());
                                                    anim.start();
                                                }
                                            }
                                        });
                            }
                        };

                        viewHolder.llReplyLayout.setOnClickListener(clickListener);
                        viewHolder.llReplyLayout.setOnLongClickListener(mLongClickHandler);
                    }

                } else {
                    goneViews(viewHolder.llReplyLayout);
                }


                // Rows with a forward id and sender show the forwarded label.
                if (TextUtils.isValidValues(chatMessage.getForwardMessageId(), chatMessage.getForwardSenderJid())) {
                    showViews(viewHolder.tvForwardedText);
                } else {
                    goneViews(viewHolder.tvForwardedText);
                }

                //Attachment
                if (TextUtils.isValidValues(chatMessage.getAttachmentUuid(), chatMessage.getAttachmentTitle())) {
                    showViews(viewHolder.llAttachmentLayout);

                    int colorAtIndex = UsersDatabaseManager.getUserColor(chatMessage.getFromJid());
                    ChatUtils.setVerticalLineColor(getAct(), viewHolder.attachmentVerticalLine, colorAtIndex);
                    viewHolder.attachmentTitleTv.setText(chatMessage.getAttachmentTitle());
                    if (chatMessage.getAttachmentSize() != 0) {
                        viewHolder.attachmentSizeTv.setText(Logger.getFileSize(chatMessage.getAttachmentSize()));
                    }
                    viewHolder.attachmentImageIcon.setImageResource(ImageUtil.getImgResource(chatMessage.getAttachmentPath()));
                    ChatUtils.setVerticalLineColor(getAct(), viewHolder.llAttachmentBg, color);

                    View.OnClickListener clickListener = view -> {
                        if (multiSelect) {
                            selectChatMessage(chatMessage, viewHolder);
                        } else {
                            DocumentsUtil.invokePreviewDocs(getAct(), "direction_chat", chatMessage.getAttachmentTitle(), chatMessage.getAttachmentMimeType(), chatMessage.getAttachmentUuid());
                        }
                    };

                    // Click and long-click handlers are set only for attachments with a viewable
                    // extension.
                    if (ImageUtil.isValidViewExt(chatMessage.getAttachmentPath())) {
                        viewHolder.llAttachmentLayout.setOnClickListener(clickListener);
                        viewHolder.llAttachmentLayout.setOnLongClickListener(mLongClickHandler);
                    }
                } else {
                    goneViews(viewHolder.llAttachmentLayout);
                }

                //patient data
                if (TextUtils.isValidValues(chatMessage.getPatientDataPid(), chatMessage.getPatientDataUuid(), chatMessage.getPatientDataPatName())) {
                    showViews(viewHolder.llPatientDataLayout);

                    int colorAtIndex = UsersDatabaseManager.getUserColor(chatMessage.getFromJid());
                    ChatUtils.setVerticalLineColor(getAct(), viewHolder.patientDataVerticalLine, colorAtIndex);
                    viewHolder.tvPatName.setText(chatMessage.getPatientDataPatName());
                    String url = String.format(Urls.patientProfileImageUrl(), AppData.getUserToken(), chatMessage.getPatientDataPid(), "200x200");
                    BaseService.downloadImageWithGlide(url, viewHolder.imgPatProfile,
                            R.drawable.male_contact_picture_circle, true);
                    ChatUtils.setVerticalLineColor(getAct(), viewHolder.llPatientBg, color);

                    String patientInfo = "";
                    if (TextUtils.isValidValues(chatMessage.getPatientDataGender()))
                        patientInfo = chatMessage.getPatientDataGender().substring(0, 1);
                    if (TextUtils.isValidValues(chatMessage.getPatientDataMrn())) {
                        if (TextUtils.isValidValues(patientInfo))
                            patientInfo += Constants.COMMA + " ";
                        patientInfo = patientInfo + "MRN " + chatMessage.getPatientDataMrn();
                    }

                    if (DateTimeUtil.isValidDate(chatMessage.getPatientDataDob())) {
                        if (TextUtils.isValidValues(patientInfo))
                            patientInfo = patientInfo + Constants.COMMA + " ";

                        String mDobFormat = "MM/dd/yyyy";
                        if (!DateTimeUtil.isDateValid(chatMessage.getPatientDataDob(), "MM/dd/yyyy")) {
                            mDobFormat = "yyyy-MM-dd";
                        }
                        patientInfo = patientInfo + DateTimeUtil.getAgeFromDob(chatMessage.getPatientDataDob(), mDobFormat);
                    }

                    if (TextUtils.isValidValues(patientInfo)) {
                        showViews(viewHolder.tvPatInfo);
                        viewHolder.tvPatInfo.setText(patientInfo);
                    } else {
                        goneViews(viewHolder.tvPatInfo);
                    }
                    String dataTypeNew = CustomPatientDataMessageExtension.getDataTypeTitle(chatMessage.getPatientDataType());
                    viewHolder.tvPatDataType.setText(TextUtils.getDifferentFontText("Type:", dataTypeNew));

                    // Outside selection mode, tapping the patient record opens its PDF preview.
                    View.OnClickListener mClickHandler = v -> {
                        // add patient data into selected list by clicking on patient layout
                        if (multiSelect) {
                            selectChatMessage(chatMessage, viewHolder);
                        } else {
                            // invoke pdf view
                            BaseActivity.replaceFragmentByTag(getAct(), ZalteRoPdfPreviewFragment.newInstance("direction_chat", chatMessage.getPatientDataUuid(), "",
                                    chatMessage.getPatientDataPatName()));
                        }
                    };
                    goneViews(viewHolder.tvPatEncInfo);
                    if (TextUtils.isValidValues(chatMessage.getPatientDataUuid())) {
                        viewHolder.llPatientDataLayout.setOnClickListener(mClickHandler);
                        viewHolder.llPatientDataLayout.setOnLongClickListener(mLongClickHandler);
                    }
                } else {
                    goneViews(viewHolder.llPatientDataLayout);
                }
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }

        private void highlightView(final ChatItemViewHolder holder) {
            holder.itemView.setBackgroundColor(ColorUtil.getColor(getAct(), R.color.selected_chat_item));
        }

        private void unhighlightView(final ChatItemViewHolder holder) {
            holder.itemView.setBackgroundColor(ColorUtil.getColor(getAct(), android.R.color.transparent));
        }

        /**
         * Toggles the message. Removing the last one ends multiSelect, and
         * updateTopMenuOnItemSelect then closes the action mode.
         */
        private void selectChatMessage(MessageCache chatMessage, ChatItemViewHolder viewHolder) {
            if (selectedMessageList.contains(chatMessage)) {
                selectedMessageList.remove(chatMessage);
                unhighlightView(viewHolder);
                if (!ListUtil.isValidList(selectedMessageList)) {
                    multiSelect = false;
                }
            } else {
                selectedMessageList.add(chatMessage);
                highlightView(viewHolder);
            }
            updateTopMenuOnItemSelect();
        }

        @Override
        public int getItemCount() {
            return ListUtil.getListSize(internalAdapterList);
        }

        public void setLoaded() {
            isLoading = false;
        }
    }

    /**
     * The action-mode menu replaces the cached reply and info items. Every action finishes the
     * mode afterwards, which runs destroyActionMode and clears the selection.
     */
    private final ActionMode.Callback mActionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.menu_message_long_click, menu);
            mQuoteMsgMenuItem = menu.findItem(R.id.action_reply_message);
            mMessageInfoMenuItem = menu.findItem(R.id.action_message_info);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                // A single message is copied as plain text; several are joined with newlines and
                // the toast shows the count.
                case R.id.action_copy_message:
                    String copyMessages = NONE;
                    String toastMsg = "Message Copied";

                    if (ListUtil.isValidList(selectedMessageList)) {
                        if (ListUtil.isSizeOne(selectedMessageList)) {
                            copyMessages = ChatUtils.makeSpannableStringForMentions(getAct(), selectedMessageList.get(0).getBody()).toString();
                        } else {
                            toastMsg = AdapterUtil.getItemCount(selectedMessageList) + " Messages Copied";
                            for (MessageCache message : selectedMessageList) {
                                copyMessages = Util.appendNewLine(copyMessages) + ChatUtils.makeSpannableStringForMentions(getAct(), message.getBody());
                            }

                        }
                    }

                    if (TextUtils.isValidValues(copyMessages)) {
                        showToast(toastMsg);
                        KeyBoardUtil.copyToClipBoard(getAct(), NONE, copyMessages);
                    }
                    break;
                // The selection is copied before popupBack, because ending the action mode clears
                // selectedMessageList.
                case R.id.action_forward_message:
                    ArrayList<MessageCache> messages = new ArrayList<>(selectedMessageList);
                    popupBack();
                    pushScreen(ForwardMessageContactListFragment.getInstance("direction_chat", mSelectedDialog, messages));
                    break;
                case R.id.action_reply_message:
                    if (ListUtil.isSizeOne(selectedMessageList))
                        showQuotedMessage(selectedMessageList.get(0));
                    break;
                case R.id.action_message_info:
                    if (ListUtil.isSizeOne(selectedMessageList))
                        openMessageStatusInfoDialog(selectedMessageList.get(0));
                    break;
                default:
                    break;
            }
            actionMode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            destroyActionMode();
            openNuance();
        }
    };

    /**
     * Finishes the mode, clears the selection state and cached items, and restores the send area.
     * clearVariables relies on mAQuery still being set here.
     */
    private void destroyActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
        multiSelect = false;
        mQuoteMsgMenuItem = null;
        mMessageInfoMenuItem = null;
        selectedMessageList.clear();
        showView(mAQuery, R.id.chatMessageSendLayout);
        notifyChatAdapter();
    }

    //region ATTACHMENT AND REPLY
    private void setupAttachmentBtn() {
        mAQuery.id(R.id.img_attachment).clicked(v -> {
            ArrayList<String> optionArray = new ArrayList<>();
            optionArray.add("Media");
            optionArray.add("Video");
            optionArray.add("Patient Data");
            optionArray.add("Patient Encounter");

            DialogUtil.showOptionDialog(getActivity(), "Attachment", ListUtil.getArrayFromList(optionArray), i -> {
                if (optionArray.get(i).equalsIgnoreCase("Media")) {
                    ImageUtil.showAttachmentDialog(getAct(), true, true, false);
                } else if (optionArray.get(i).equalsIgnoreCase("Video")) {
                    ImageCaptureUtil.getInstance().showVideoPickerDialog(getAct(), this);
                } else if (optionArray.get(i).equalsIgnoreCase("Patient Data")) {
                    PatientSelectionNewFragment fragment = PatientSelectionNewFragment.newInstance(null, 8);
                    fragment.setDataPassListener(data -> {
                        if (data instanceof ChatPatientAttachedData) {
                            mAttachedPatientData = (ChatPatientAttachedData) data;
                            PatientRecordDataModel.clearModel();
                        }
                    });
                    BaseActivity.replaceFragmentByTag(getAct(), fragment);
                } else if (optionArray.get(i).equalsIgnoreCase("Patient Encounter")) {
                    PatientSelectionNewFragment fragment = PatientSelectionNewFragment.newInstance(null, 9);
                    fragment.setDataPassListener(data -> {
                        if (data instanceof ChatPatientAttachedData) {
                            mAttachedPatientData = (ChatPatientAttachedData) data;
                            LinkEncToChatMessageModel.getInstance().onClearData();
                        }
                    });
                    BaseActivity.replaceFragmentByTag(getAct(), fragment);
                }
            });
        });
    }

    /**
     * A patient object and a valid uuid are both required.
     */
    private boolean isAttachedPatientDataValid() {
        return mAttachedPatientData != null && mAttachedPatientData.patient != null &&
                TextUtils.isValidValues(mAttachedPatientData.uuid);
    }

    private void hidePatientDataLayout() {
        goneViews(mPatientDataLayout);
        mAttachedPatientData = null;
    }

    /**
     * Unlike the reply preview, the full gender text is shown and the birth date is read as
     * yyyy-MM-dd; tapping opens the PDF preview.
     */
    private void showPatientDataView() {
        if (!isAttachedPatientDataValid())
            return;

        mMsgEditText.requestFocus();

        View viewVerticalLine = mPatientDataLayout.findViewById(R.id.vertical_line_patient_data);

        ChatUtils.setVerticalLineColor(getAct(), viewVerticalLine, IMUtil.getUserColor());

        //patient detail
        ImageView imgPatProfile = mPatientDataLayout.findViewById(R.id.img_patient);
        String url = String.format(Urls.patientProfileImageUrl(), AppData.getUserToken(), mAttachedPatientData.patient.pid, "200x200");
        BaseService.downloadImageWithGlide(url, imgPatProfile,
                R.drawable.male_contact_picture_circle, true);

        ((TextView) mPatientDataLayout.findViewById(R.id.tv_pat_name)).setText(mAttachedPatientData.patient.getPatientName());

        TextView tvPatientInfo = mPatientDataLayout.findViewById(R.id.tv_pat_info);
        TextView tvsubTitle = mPatientDataLayout.findViewById(R.id.tv_pat_data_type);
        TextView tvPatEncDesc = mPatientDataLayout.findViewById(R.id.tv_pat_enc_info);

        String patientInfo = "";
        if (TextUtils.isValidValues(mAttachedPatientData.patient.gender))
            patientInfo = mAttachedPatientData.patient.gender;

        if (TextUtils.isValidValues(mAttachedPatientData.patient.mrn)) {
            if (TextUtils.isValidValues(patientInfo))
                patientInfo += Constants.COMMA + " ";
            patientInfo = patientInfo + "MRN " + mAttachedPatientData.patient.mrn;
        }


        if (DateTimeUtil.isValidDate(mAttachedPatientData.patient.dob)) {
            if (TextUtils.isValidValues(patientInfo))
                patientInfo = patientInfo + Constants.COMMA + " ";
            patientInfo = patientInfo + DateTimeUtil.getAgeFromDob(mAttachedPatientData.patient.dob, "yyyy-MM-dd");
        }

        if (TextUtils.isValidValues(patientInfo)) {
            showViews(tvPatientInfo);
            tvPatientInfo.setText(patientInfo);
        } else {
            goneViews(tvPatientInfo);
        }

        if (TextUtils.isValidValues(mAttachedPatientData.dataType)) {
            tvsubTitle.setText(TextUtils.getDifferentFontText("Type: ", CustomPatientDataMessageExtension.getDataTypeTitle(mAttachedPatientData.dataType)));
        }

        goneViews(tvPatEncDesc);

        View.OnClickListener mClickHandler = view -> {
            // invoke pdf view
            BaseActivity.replaceFragmentByTag(getAct(), ZalteRoPdfPreviewFragment.newInstance("direction_chat", mAttachedPatientData.uuid, "",
                    mAttachedPatientData.patient.getPatientName()));
        };

        if (TextUtils.isValidValues(mAttachedPatientData.uuid)) {
            mPatientDataLayout.setOnClickListener(mClickHandler);
        }

        ImageView imgClose = mPatientDataLayout.findViewById(R.id.img_clear_patient_data);
        ListItemUtil.showViews(imgClose);
        imgClose.setOnClickListener(view -> hidePatientDataLayout());
        showViews(mPatientDataLayout);
    }

    /**
     * A non-null upload result is the only test.
     */
    private boolean isAttachmentValid() {
        return mUploadedAttachmentData != null;
    }


    @Override
    public void captureImage(File capturedFile) {
        // Captured images go through the image upload path.
        performUploadFile(capturedFile, false);
    }

    /**
     * Request code 0 builds the gallery file from path plus name, and empty parts skip the upload.
     * Codes 2013 and 1889 go to video handling; other codes except REQUEST_CODE_FILE go to image
     * handling at Util.IMG_WIDTH by Util.IMG_HEIGHT.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        File capturedFile;
        if (requestCode == 0) { // GALLERY
            if (data != null) {
                String selectedPath = ImageUtil.getPickerFilePath(data);
                String pickedFileName = ImageUtil.getPickerFileName(data);
                if (!pickedFileName.isEmpty() && !selectedPath.isEmpty()) {
                    capturedFile = new File(selectedPath + pickedFileName);
                    performUploadFile(capturedFile, false);
                }
            }
        } else if (requestCode != REQUEST_CODE_FILE) {
            if (requestCode == 2013 || requestCode == 1889) {
                ImageCaptureUtil.getInstance().handleVideoAfterCapture(getActivity(), resultCode, requestCode, data);
            } else {
                ImageCaptureUtil.getInstance().handleImageAfterCapture(getActivity(), resultCode, requestCode, data, null, -1, Util.IMG_WIDTH, Util.IMG_HEIGHT);
            }
        }
    }

    /**
     * 10485760 bytes is 10 × 1024 × 1024, so a 12 MB file is refused with a toast. Videos get a
     * MIME type from the file extension after upload; images keep the server's. Exceptions are
     * logged and shown as a toast.
     */
    private void performUploadFile(final File capturedFile, boolean isVideo) {
        try {
            if (capturedFile.length() > 10485760L) {
                showToast("Total attachment's size should not be more than 10 MB");
                return;
            }
            if (isVideo) {
                UploadFileUtil.getInstance().uploadVideoFile(getAct(), capturedFile, true, () -> {
                    mUploadedAttachmentData = UploadFileModel.getInstance().response.data;
                    if (mUploadedAttachmentData != null)
                        mUploadedAttachmentData.mimeType = ImageUtil.getMimeTypeFromExt(TextUtils.getExtension(capturedFile.getName()));
                    showAttachedData();
                });
            } else {
                UploadFileUtil.getInstance().uploadFile(getAct(), capturedFile, true, () -> {
                    mUploadedAttachmentData = UploadFileModel.getInstance().response.data;
                    showAttachedData();
                });
            }
        } catch (Exception e) {
            Logger.logException(e);
            showToast("Error: " + e.getMessage());
        }
    }

    /**
     * Hiding the preview also drops the upload, so the next send carries no attachment.
     */
    private void hideAttachmentLayout() {
        goneViews(mAttachmentLayout);
        mUploadedAttachmentData = null;
    }

    /**
     * Shows title, size and type icon. Viewable files open a preview on tap, and the delete button
     * hides the preview and drops the upload.
     */
    private void showAttachedData() {
        if (!isAttachmentValid())
            return;

        mMsgEditText.requestFocus();

        View attachmentVertialView = mAttachmentLayout.findViewById(R.id.vertical_line_attachment);
        ChatUtils.setVerticalLineColor(getAct(), attachmentVertialView, IMUtil.getUserColor());

        ImageView imgAttachmentIcon = mAttachmentLayout.findViewById(R.id.attachmentImageView);
        TextView mTvAttachmentName = mAttachmentLayout.findViewById(R.id.attachmentTitle);
        mAttachmentLayout.findViewById(R.id.attachment_size).setVisibility(View.VISIBLE);
        ((TextView) mAttachmentLayout.findViewById(R.id.attachment_size)).setText(Logger.getFileSize(mUploadedAttachmentData.size));

        mTvAttachmentName.setText(mUploadedAttachmentData.title);
        imgAttachmentIcon.setImageResource(ImageUtil.getImgResource(mUploadedAttachmentData.path));

        View.OnClickListener mClickHandler = view -> DocumentsUtil.invokePreviewDocs(getAct(), "direction_chat", mUploadedAttachmentData.title,
                mUploadedAttachmentData.mimeType, ImageUtil.getValidUUID(mUploadedAttachmentData));

        if (ImageUtil.isValidViewExt(mUploadedAttachmentData.path)) {
            mAttachmentLayout.setOnClickListener(mClickHandler);
        }

        ImageView delButton = mAttachmentLayout.findViewById(R.id.attachmentDelImageView);
        ListItemUtil.showViews(delButton);
        delButton.setOnClickListener(view -> hideAttachmentLayout());
        showViews(mAttachmentLayout);
    }

    //endregion

}
