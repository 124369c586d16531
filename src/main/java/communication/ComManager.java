/*
 * Sits as a process-wide singleton between screens and the chat, call and notification code. Chat
 * actions go to the RoosterConnection held by QBBackgroundService once isChatServiceAvailable or
 * isValidXmppConnection passes. Server requests are built as JSON, often on CustomThread workers,
 * and answered through public callback methods named by string in CallBack; those methods then
 * call listeners saved in fields. Call state lives in one lazily created CallGroup: initCallGroup
 * fills it, CallTimerTask and the timeout listener update it, and resetOnCallEnded and
 * stopCallTimer wind it down. Each listener field holds one listener, so a later setter or request
 * replaces the earlier one.
 */
package communication;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import communication.chatEngine.ConnectionState;
import communication.chatEngine.RoosterConnection;
import communication.db.dao.ChatMessagesDao;
import communication.db.managers.UsersDatabaseManager;
import communication.fragments.ChatFragment;
import communication.fragments.RecentChatFragment;
import communication.gcm.NotificationHelper;
import communication.interfaces.CallAcceptCallBack;
import communication.interfaces.CallEndCallBack;
import communication.interfaces.CallTimeListener;
import communication.interfaces.InComingMessageListener;
import communication.interfaces.LoadChatDialogsCallBack;
import communication.interfaces.LoadDialogMessagesCallBack;
import communication.interfaces.LoadMoreChatListener;
import communication.interfaces.OnChatSnoozeSettingsUpdated;
import communication.interfaces.OnChatStatusListener;
import communication.interfaces.OnContactUpdateListener;
import communication.interfaces.OnRecentChatUpdateListener;
import communication.interfaces.OnScreenShareListener;
import communication.interfaces.OnUserStatusListener;
import communication.interfaces.UiLoginToChatCallBack;
import communication.interfaces.conferenceCall.CameraHandleListener;
import communication.interfaces.conferenceCall.ConferenceSessionListener;
import communication.interfaces.conferenceCall.InviteUserToChatListener;
import communication.models.CallConfig;
import communication.models.ChatDialog;
import communication.models.ChatMessageDeliveryInfoModel;
import communication.models.ChatModelInfo;
import communication.models.ChatStatus;
import communication.models.ChatUnreadCountModel;
import communication.models.IMUser;
import communication.models.MessageCache;
import communication.models.MissingUserDataModel;
import communication.models.MissingUserListModel;
import communication.models.SnoozeSettingsListModel;
import communication.services.QBBackgroundService;
import communication.uiinterface.CallTimeoutListener;
import communication.uiinterface.OnUserActivityUpdatedListener;
import communication.uiinterface.UICallControlsCallBack;
import communication.uiinterface.UICallReceivingCallBack;
import communication.uiinterface.UIMessageStatusListener;
import communication.uiinterface.UIStartCallListener;
import communication.uiinterface.UIUpdateCallTextListener;
import communication.uiinterface.UIVideoReceiveCallBack;
import communication.uiinterface.UiCreateSingleChatCallBack;
import communication.uiinterface.UiGroupChatCallBack;
import communication.uiinterface.UiGroupChatCreatedCallBack;
import communication.uiinterface.UiSingleUserChatCallBack;
import communication.uiinterface.invite.InviteCallListener;
import communication.uiinterface.invite.UiUpdateDialogCallBack;
import communication.uiinterface.invite.UpdateDialogCallBack;
import communication.util.CallingUtil;
import communication.util.ChatUtils;
import communication.util.CustomThread;
import communication.util.IMUtil;
import communication.util.LogUtil;
import communication.util.NotificationPanel;
import communication.util.SnoozeSettingsUtil;

import fragments.ACL.GlobalACLModel;
import fragments.Calendar.models.Appointment;
import fragments.Notification.NotificationUtil;
import fragments.Practices.models.UpdateInviteDataModel;
import fragments.TwilioDialer.models.PatientLinkData;
import fragments.encounter.listeners.OnChatNotifyListener;
import fragments.encounter.listeners.OnChatUpdateListener;
import fragments.encounter.listeners.OnLoadSettingListener;

import interfaces.OnLogoutFromComCallBack;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import listener.LoadApiListener;

import models.CallTimeModel;
import models.GeneralModel;
import models.Patient;

import talleVia.utils.OpenVidManager;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.id.UuidStanzaIdSource;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.NetworkUtil;
import util.utilities.TagUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.soundRecorderUtil.VoiceRecorderDialogFragment;
import util.utilities.userManagementUtil.LogoutUtil;
import util.utilities.volley.ServiceResponseAsStringListener;
import util.utilities.volley.ServiceUtil;

public class ComManager {
    public final static String COMMUNICATION_MODULE_UNAVAILABLE = "Communication module unavailable due to slow internet or disconnection";
    public static final String CLIENT_NOT_CONNECTED_MSG = "Client not connected to server ,Message not sent!";
    private static final String ERROR_OPENING_CHAT = "Error Opening Chat";
    static final String CHAT_UN_AVAILABLE_MSG = "Chat service unavailable please try again in a while";
    /**
     * Lazily created by initExecutorService from asyncGo and shut down by
     * stopMessagesCachedThread. After a shutdown, the next asyncGo builds a fresh pool.
     */
    private static ExecutorService MESSAGES_CACHED_EXECUTOR_SERVICE;
    /**
     * Holds every Future submitted through asyncGo so stopMessagesCachedThread can cancel the
     * unfinished ones. Entries stay in this list until that method clears it, even after their
     * tasks have finished.
     */
    private static final ArrayList<Future<?>> RUNNABLE_TAKS = new ArrayList<>();
    /**
     * The single shared instance, built on the first getInstance call and reused by every later
     * one.
     */
    private static ComManager _instance;
    private final String mPatientPid = "";
    private final String TAG_6 = TagUtil.getTag(this);
    /**
     * Context from the first getInstance call. It is used for notifications, database helpers,
     * network checks and REST services for as long as the singleton lives.
     */
    private Context mContext;
    /**
     * Records the flag last passed to createAppSession. It is public so other code can read it.
     */
    public boolean mIsDataLoaded;
    private IMUser appUser;
    private IMUser mChatUser;
    private int mRetryAppSessionCount = 0;
    private int mRetryChatCount = 0;
    /**
     * Guards that stop createAppSession and loginToChat from starting a second attempt while one
     * is marked in progress. resetToDefault clears both, and loadRecentChat also clears
     * isSessionInProcess when it is given a listener.
     */
    public boolean isSessionInProcess = false, isChatLoginInProcess = false;
    private UiGroupChatCreatedCallBack mUiGroupChatCreatedCallBack;
    private UiGroupChatCallBack mUiGroupChatCallBack;
    private UiSingleUserChatCallBack mUiSingleUserChatCallBack;
    private UICallReceivingCallBack mUiCallSessionCallBack;
    /**
     * Static, unlike the other listener fields, so it belongs to the class rather than the
     * instance. updateChatService reports the chat loading state to it.
     */
    private static UiLoginToChatCallBack uiUserLoginToChatCallBack;
    private UIMessageStatusListener mUIMessageStatusListener;
    private UIStartCallListener mUIStartCallListener;
    private CallAcceptCallBack mUICallAcceptCallBack;
    private CallEndCallBack mCallEdnCallBack;
    private CallTimeListener mCallTimeListener;
    private CallGroup mCallGroup;
    /**
     * These three flags record whether users, recent chats and the roster were requested once.
     * resetDataLoading sets all three back to false.
     */
    private boolean mIsLoadUsersPreviously = false;
    private boolean mIsRecentChatLoaded = false;
    private boolean mIsRoasterLoaded = false;

    private void setChatUser(IMUser mChatUser) {
        this.mChatUser = mChatUser;
    }

    /**
     * mIsCallHandlerSet lets setEndCallHandler act only once until resetToDefault clears it, and
     * mIsSessionAlreadyClosed also blocks that action.
     */
    private boolean mIsSessionAlreadyClosed = false;
    private boolean mIsCallHandlerSet = false;
    private boolean mIsUnauthorized = false;

    public IMUser getChatUser() {
        return mChatUser;
    }

    private InviteCallListener mInviteCallListener;
    private String mCallingTime = "";
    /**
     * CallTimerTask writes the elapsed call time here every second. After each tick it holds the
     * total whole seconds since the timer started, and stopCallTimer reads it when posting billed
     * call time.
     */
    public long seconds = 0;
    private boolean mConnectionCloseError;
    private LoadApiListener mChatNotifListener;
    private LoadApiListener mLoadChatMessagesInfoListener;
    private final int reconnectionCount = 0;
    public ArrayList<PatientLinkData> mPatientDataList = new ArrayList<>();

    public void setCallEndCallBack(CallEndCallBack mCallEdnCallBack) {
        this.mCallEdnCallBack = mCallEdnCallBack;
    }

    /**
     * Starts as true, so the else branch of stopCallTimer sends the end message only after
     * something sets this to false. It then sets the flag back to true, so that message goes out
     * once per reset.
     */
    private boolean mCallEndMsgSent = true;
    private UIVideoReceiveCallBack mUIVideoReceiveCallBack;
    private UIUpdateCallTextListener mUiUpdateCallTextListener;
    private OnUserStatusListener mOnUserStatusListener;
    private OnChatNotifyListener mOnChatNotifyListener;
    private OnRecentChatUpdateListener mRecentChatUpdateListener;
    private OnContactUpdateListener mOnContactUpdateListener;
    private OnChatUpdateListener onChatUpdateListener;

    /**
     * Runs when a call times out. If the call never connected, the no-answer path and endCall run.
     * Otherwise every remote participant whose status is not Connected is marked Disconnected, and
     * the call is reset only when nobody is still connected. Example: the master holder is
     * Connected and one opponent is Initialize. The opponent becomes Disconnected, but
     * allDisconnected stays false, so the call continues.
     */
    private final CallTimeoutListener mCallTimeoutListener = new CallTimeoutListener() {
        @Override
        public void onCallTimeout() {
            Logger.log(TAG_6 + "mCallTimeoutListener onCallTimeout");
            boolean isCallConnected = getInstance(mContext).getCallGroup().isCallConnected;
            boolean allDisconnected = true;
            if (!isCallConnected) {
                sendCallMessage(null, ChatUtils.CALL.NO_ANSWER);
                endCall(true);
            } else {
                // A null remote holder falls into the else branch, so it counts as still connected
                // and blocks the reset.
                if (getCallGroup().remoteViewHolder != null
                        && !getCallGroup().remoteViewHolder.status.equalsIgnoreCase("Connected")) {
                    getCallGroup().remoteViewHolder.status = "Disconnected";
                } else {
                    allDisconnected = false;
                }
                if (ListUtil.isValidSparseArray(getCallGroup().remoteVideoTrackList)) {
                    int size = getCallGroup().remoteVideoTrackList.size();
                    for (int i = 0; i < size; i++) {
                        OpponentViewHolder holder = getCallGroup().remoteVideoTrackList.valueAt(i);
                        // A null list entry also counts as connected. Status text is compared
                        // ignoring case.
                        if (holder != null && !holder.status.equalsIgnoreCase("Connected")) {
                            getCallGroup().remoteVideoTrackList.valueAt(i).status = "Disconnected";
                        } else {
                            allDisconnected = false;
                        }
                    }
                }
                if (allDisconnected) {
                    resetOnCallEnded(false);
                }
            }
        }
    };

    /**
     * Camera events are only logged, each with the TAG_6 prefix.
     */
    CameraHandleListener mCameraHandleListener = new CameraHandleListener() {
        @Override
        public void onCameraError(String error) {
            Logger.log(TAG_6 + "mCameraHandleListener onCameraError");
        }

        @Override
        public void onCameraDisconnected() {
            Logger.log(TAG_6 + "mCameraHandleListener onCameraDisconnected");
        }

        @Override
        public void onCameraFreezed(String error) {
            Logger.log(TAG_6 + "mCameraHandleListener onCameraFreezed");
        }

        @Override
        public void onCameraOpening(String cameraName) {
            Logger.log(TAG_6 + "mCameraHandleListener onCameraOpening");
        }

        @Override
        public void onFirstFrameAvailable() {
            Logger.log(TAG_6 + "mCameraHandleListener onFirstFrameAvailable");
        }

        @Override
        public void onCameraClosed() {
            Logger.log(TAG_6 + "mCameraHandleListener onCameraClosed");
        }
    };

    /**
     * Conference session events. Each handler writes a log line tagged with TAG_6.
     */
    private final ConferenceSessionListener mConferenceSessionListener = new ConferenceSessionListener() {
        @Override
        public void OnPublishersReceived(ArrayList<Integer> publishers) {
            Logger.log(TAG_6 + "mConferenceSessionListener OnPublishersReceived");
            if (ListUtil.isValidList(publishers) && getCallGroup().shareScreen
                    && getCallGroup().getCall() != null) {
                boolean inCall = getCallGroup().inCall;
            }
        }

        @Override
        public void OnPublisherLeft(Integer userId) {
            Logger.log(TAG_6 + "mConferenceSessionListener OnPublisherLeft");
            if (!getCallGroup().enableShareScreen && getCallGroup().inCall
                    && getCallGroup().getCall() != null
                    && getCallGroup().getCall().isMultipartyCall) {
                boolean isNewCall = getCallGroup().getCall().isNewCall;
            }
        }

        @Override
        public void OnMediaReceived(String type, boolean available) {
            Logger.log(TAG_6 + "mConferenceSessionListener OnMediaReceived");
        }

        @Override
        public void OnSlowLinkReceived(boolean fromServer, int packet) {
            Logger.log(TAG_6 + "mConferenceSessionListener OnSlowLinkReceived");
        }

        @Override
        public void OnError(String message) {
            Logger.log(TAG_6 + "mConferenceSessionListener OnError :: " + message);
        }

        @Override
        public void OnSessionClosed(String state) {
            Logger.log(TAG_6 + "mConferenceSessionListener OnSessionClosed");
        }
    };

    public void setUIVideoReceiveCallBack(UIVideoReceiveCallBack mUIVideoReceiveCallBack) {
        this.mUIVideoReceiveCallBack = mUIVideoReceiveCallBack;
    }


    public void setUiCallSessionCallBack(UICallReceivingCallBack mUiCallSessionCallBack) {
        this.mUiCallSessionCallBack = mUiCallSessionCallBack;
    }

    public void setUiUserLoginToChatCallBack(UiLoginToChatCallBack uiUserLoginToChatCallBack) {
        ComManager.uiUserLoginToChatCallBack = uiUserLoginToChatCallBack;
    }

    /**
     * Returns the singleton and creates it with the given context on first use. Later calls ignore
     * their argument, so the first context is the one that is kept.
     */
    public static ComManager getInstance(Context context) {
        if (_instance == null)
            _instance = new ComManager(context);
        return _instance;
    }

    /**
     * A null context leaves mContext null for the life of the singleton, because getInstance never
     * builds a second instance.
     */
    private ComManager(Context context) {
        if (context != null)
            this.mContext = context;
    }

    /**
     * Configures CallConfig from the stored base URL and clears mConnectionCloseError. It returns
     * early for users rejected by isUserNotParentNorChild and when the base URL is empty.
     */
    public void init() {
        if (!AppData.getInstance().isUserNotParentNorChild()) {
            Logger.log(TAG_6 + "init not valid for call");
            return;
        }
        String mConfigUrl = DocToMeApplication.prefs.getBaseUrl();
        if (mConfigUrl.isEmpty()) {
            Logger.log(TAG_6 + "init configuration ");
            return;
        }
        CallConfig.getInstance().setConfiguration(mContext, mConfigUrl);
        mConnectionCloseError = false;
    }

    /**
     * mIsDataLoaded is stored before any guard, so it changes even when the method returns early.
     * The guards stop on the unauthorized flag, on chat being switched off in GlobalACLModel, on
     * no internet, or on an empty base URL. A session is marked in progress only when the chat
     * service is down and no session is already in progress.
     */
    public void createAppSession(boolean isLoadData) {
        mIsDataLoaded = isLoadData;
        if (mIsUnauthorized)
            return;
        if (!GlobalACLModel.getInstance().isMechosChatEnable())
            return;
        if (!NetworkUtil.isInternetConnected(mContext)) {
            Logger.log(TAG_6 + " Please check your internet connection before using application");
            return;
        }
        String mConfigUrl = DocToMeApplication.prefs.getBaseUrl();
        if (mConfigUrl.isEmpty()) {
            Logger.log(TAG_6 + "init configuration ");
            return;
        }
        Logger.log(TAG_6 + " createAppSession  " + mContext.getClass().getSimpleName() + " mIsDataLoaded " + mIsDataLoaded);
        String xmppUserName = DocToMeApplication.prefs.getQbUserName();
        String userId = CallConfig.getInstance().prefix + xmppUserName;
        if (!isChatServiceAvailable() && !isSessionInProcess) {
            isSessionInProcess = true;
            Logger.log(TAG_6 + "createAppSession");
        }
    }

    /**
     * Marks a chat login as in progress and remembers the user only when three things hold: the
     * service is down, no login is already running, and a non-null user was given.
     */
    private void loginToChat(IMUser user) {
        if (!isChatServiceAvailable() && !isChatLoginInProcess && user != null) {
            isChatLoginInProcess = true;
            setChatUser(user);
        }
    }

    private void addListenersForChatInBackground() {
    }

    private void updateCurrentUser(final boolean isOnline) {
        if (TextUtils.isValidValues(IMUtil.getUserJid()))
            updateUserStatus(IMUtil.getUserJid(), isOnline);
    }

    /**
     * Updates the stored online flag for any JID and then notifies the user status listener,
     * scheduled on RxJava's single scheduler. Nothing happens unless the current user's own JID is
     * set. Exceptions raised while scheduling are ignored.
     */
    public void updateUserStatus(final String userJid, final boolean isOnline) {
        if (TextUtils.isTextValid(IMUtil.getUserJid())) {
            try {
                Runnable runable = () -> {
                    UsersDatabaseManager.updateUserStatus(userJid, isOnline);
                    callUserUpdatedListener(userJid, isOnline);
                };
                Schedulers.single().scheduleDirect(runable).dispose();
            } catch (Exception ex) {
            }
        }
    }

    public boolean isAppSessionAvailable() {
        return false;
    }

    public boolean isChatLoggedIn() {
        return false;
    }

    /**
     * Returns true when the user counts as logged out. That is the case when DocToMeApplication
     * reports no login or the app-logout preference is set. In the second case the call service is
     * also logged out through LogoutUtil.
     */
    private boolean validateAppLogin() {
        boolean isLogout = DocToMeApplication.isNotLoggedIn();
        if (DocToMeApplication.imAppPrefs.isAppLogout()) {
            isLogout = true;
            LogoutUtil.getInstance().logoutCallServiceOnly(MainActivity.sMainInstance);
        }
        return isLogout;
    }

    /**
     * Stores the listener, marks users as requested, then asks the XMPP connection to load the
     * roster. With a null listener, as from loadUserOnJoinPractice, only the flags change and no
     * roster load starts. getXmppConnection must not return null when a listener is given.
     */
    public void loadUsers(OnContactUpdateListener listener) {
        if (validateAppLogin())
            return;
        mOnContactUpdateListener = listener;
        if (!mIsLoadUsersPreviously) {
            mIsLoadUsersPreviously = true;
            Logger.log(TAG_6 + " loadUsers if ");
        } else
            Logger.log(TAG_6 + " loadUsers else ");

        if (listener != null) {
            getXmppConnection().loadRoster(mOnContactUpdateListener);
        }
    }

    /**
     * Does nothing when validateAppLogin reports the user as logged out. A non-null listener also
     * clears isSessionInProcess.
     */
    public void loadRecentChat(OnRecentChatUpdateListener listener) {

        if (validateAppLogin())
            return;
        mRecentChatUpdateListener = listener;
        if (!mIsRecentChatLoaded) {
            mIsRecentChatLoaded = true;
        }
        if (listener != null) {
            isSessionInProcess = false;
        }

    }

    /**
     * Removes notification id 1002, the id that showNetworkErrorNotification posts.
     */
    private void clearNetworkNotification() {
        clearCallNotification(1002);
    }

    /**
     * Shows an auto-cancelling notification with id 1002. The empty opponentId is passed on as the
     * intent action.
     */
    private void showNetworkErrorNotification() {
        String name = "Internet connection problem";
        String opponentId = "";
        int flagId = 1002;
        int state = Notification.FLAG_AUTO_CANCEL;
        setNotificationParams(name, opponentId, flagId, state);
    }

    private void initPresenceRoasterListener() {
        if (!mIsRoasterLoaded) {
            mIsRoasterLoaded = true;
        }
    }

    /**
     * Plays the bundled calling_tone raw resource through CallingUtil. stopCallingTone ends it.
     */
    public void startCallingTone() {
        CallingUtil.getInstance().startCallingTone(mContext, R.raw.calling_tone);
    }

    /**
     * Runs when a remote user answers. It stops ringing, marks the call accepted and Connected,
     * and starts the call timer, which runs only once at a time. It then tells the call session UI
     * and logs the event with the user's name.
     */
    private void updateUserConnected(Integer receiverUserId) {
        stopCallingTone();
        if (getCallGroup() != null) {
            getCallGroup().isCallAccepted = true;
            getCallGroup().callStatus = "Connected";
        }
        startCallTimer();
        if (mUiCallSessionCallBack != null) {
            mUiCallSessionCallBack.onCallConnectedToUser("Call connected to user " + " " + getUserName(receiverUserId));
        }
        saveCallLogs("Call connected to ::" + getUserName(receiverUserId));
    }

    /**
     * Forces a full reset only for single calls or when no call object exists. In a multiparty
     * call, resetOnCallEnded instead waits until every participant is disconnected.
     */
    private void handleEndCallStatus(Integer receiverUserId) {
        boolean isValidGroup = getCallGroup().getCall() == null || !getCallGroup().getCall().isMultipartyCall;
        resetOnCallEnded(isValidGroup);
    }

    private boolean isMultipartyCall() {
        return (getCallGroup() != null
                && getCallGroup().call != null
                && getCallGroup().call.isMultipartyCall);
    }

    /**
     * Resolves a dialog on a worker thread and reports it through the listener. A locally stored
     * dialog is returned as is. A room JID first loads unread counts, cached unless missing, to
     * learn the nursing-home flag, then adds the room to the local database. Any other JID gets a
     * new single-chat dialog named and coloured from the users table. The room branch reports
     * nothing when the XMPP connection is invalid.
     */
    public void loadChatWithDialogId(String dialogId, OnChatDialogListener listener) {
        CustomThread.getInstance().startThreadCall(() -> {
            ChatDialog localDialog = DocToMeApplication.getAppDB().chatDialogDao().getItemById(dialogId);
            if (localDialog != null) {
                if (listener != null) {
                    listener.onChatDialogSuccess(localDialog);
                }
            } else if (isJidMuc(dialogId)) {
                performLoadUnreadCountService(false, isLoaded -> {
                    boolean isNursingHomeChat = ChatUnreadCountModel.getInstance().isNursingHomeChat(dialogId);
                    if (isValidXmppConnection()) {
                        ChatDialog roomDialog = getXmppConnection().addRoomInLocalDb(dialogId, true, isNursingHomeChat, true);
                        if (listener != null) {
                            if (roomDialog == null) {
                                listener.onChatDialogError(ERROR_OPENING_CHAT);
                            } else {
                                listener.onChatDialogSuccess(roomDialog);
                            }
                        }
                    }
                }, false);
            } else {
                ChatDialog dialog = new ChatDialog(dialogId);
                dialog.setDialogType("chat_single");
                dialog.setName(UsersDatabaseManager.getUserName(dialogId));
                dialog.setDialogColor(UsersDatabaseManager.getUserColor(dialogId));
                if (listener != null) {
                    listener.onChatDialogSuccess(dialog);
                }
            }
        });
    }

    /**
     * Reloads a room's data even when the room is already stored. isNewRoom is read before the
     * unread-count request, so it reflects the database at the start. A room that comes back
     * without a name falls back to dialogName. A JID that is not a room reports
     * ERROR_OPENING_CHAT.
     */
    public void reloadRoomParticipants(String dialogId, String dialogName, OnChatDialogListener listener) {
        CustomThread.getInstance().startOrphanThreadCall(() -> {
            if (isJidMuc(dialogId)) {
                boolean isNewRoom = !DocToMeApplication.getAppDB().chatDialogDao().isItemExist(dialogId);
                performLoadUnreadCountService(false, isLoaded -> {
                    boolean isNursingHomeChat = ChatUnreadCountModel.getInstance().isNursingHomeChat(dialogId);
                    if (isValidXmppConnection()) {
                        ChatDialog dialog = getXmppConnection().addRoomInLocalDb(dialogId, isNewRoom, isNursingHomeChat, true);
                        if (listener != null) {
                            if (dialog == null) {
                                listener.onChatDialogError(ERROR_OPENING_CHAT);
                            } else {
                                if (!TextUtils.isTextValid(dialog.getName())) {
                                    dialog.setName(dialogName);
                                }
                                listener.onChatDialogSuccess(dialog);
                            }
                        }
                    }
                }, false);
            } else if (listener != null) {
                listener.onChatDialogError(ERROR_OPENING_CHAT);
            }
        });
    }

    /**
     * Only writes a log line for each chat in the unread-count model, showing whether its JID is
     * missing from the dialog table.
     */
    private void saveMissingChat() {
        if (ChatUnreadCountModel.getInstance().isValidChats()) {
            for (ChatModelInfo info : ChatUnreadCountModel.getInstance().getChats()) {
                Logger.log("CHAT :: isNewRoom "
                        + !DocToMeApplication.getAppDB().chatDialogDao().isItemExist(info.getJid()) + ":: "
                        + info.getJid());
            }
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the caller must be on a thread that
     * has one.
     */
    private void postRunnable(Runnable runnable) {
        if (runnable != null) {
            new Handler().post(runnable);
        }
    }

    /**
     * Without internet, shows the network dialog and reports a null dialog to the callback.
     */
    public void findOrCreateDialog(int userId, UiCreateSingleChatCallBack singleChatCallBack, boolean isPatient,
                                   boolean isGuest) {
        if (!NetworkUtil.isInternetConnected(mContext)) {
            NetworkUtil.internetFailedDialog(mContext);
            singleChatCallBack.onSingleChatSuccess(null);
        }
    }

    /**
     * This overload reports CHAT_UN_AVAILABLE_MSG to the callback when the chat service is down.
     */
    public void createGroupChat(String title, ArrayList<Integer> occupantIdsList, UiGroupChatCreatedCallBack uiCallBack,
                                boolean isPatient, boolean isGuest) {
        mUiGroupChatCreatedCallBack = uiCallBack;
        if (!isChatServiceAvailable()) {
            mUiGroupChatCreatedCallBack.onUiGroupChatCreatedError(CHAT_UN_AVAILABLE_MSG);
        }
    }

    /**
     * When the chat service is connected, creates the group on a worker thread and passes the
     * callback through to RoosterConnection.createGroup. When the service is unavailable, the
     * callback gets CHAT_UN_AVAILABLE_MSG.
     */
    public void createGroupChat(String title, ArrayList<IMUser> occupantIdsList, UiGroupChatCreatedCallBack uiCallBack) {
        mUiGroupChatCreatedCallBack = uiCallBack;
        if (isChatServiceAvailable()) {
            if (getXmppServiceState().equals(ConnectionState.CONNECTED)) {
                Log.d(TAG_6, "The client is connected to the server,Sending Message");
                CustomThread.getInstance().startThreadCall(new Runnable() {
                    @Override
                    public void run() {
                        getXmppConnection().createGroup(title, occupantIdsList, true, uiCallBack);
                    }
                });
            } else {
                showToast(CLIENT_NOT_CONNECTED_MSG);
            }
        } else {
            mUiGroupChatCreatedCallBack.onUiGroupChatCreatedError(CHAT_UN_AVAILABLE_MSG);
        }
    }

    public void setUiGroupChatCallBack(UiGroupChatCallBack uiGroupChatCallBack) {
        mUiGroupChatCallBack = uiGroupChatCallBack;
    }


    /**
     * Sends through the XMPP connection when it is available, with no send-result callback.
     * Otherwise it checks the connection and shows CLIENT_NOT_CONNECTED_MSG; the message is not
     * queued for later.
     */
    public void groupChatSendGroupMessage(final ChatDialog chatDialog, final boolean isDeleteAble, final Message chatMessage, final ArrayList<String> taggedJids) {
        if (isChatServiceAvailable()) {
            Logger.log(TAG_6 + "The client is connected to the server,Sending Message");
            getXmppConnection().sendGroupMessage(chatDialog, chatMessage, taggedJids, null);
        } else {
            startChatBgService();
            showToast(CLIENT_NOT_CONNECTED_MSG);
        }
    }

    private ConnectionState getXmppServiceState() {
        return QBBackgroundService.getState();
    }

    public RoosterConnection getXmppConnection() {
        return QBBackgroundService.getConnectionInstance();
    }


    /**
     * Only asks the current connection to validate itself, through checkChatConnection.
     */
    public void startChatBgService() {
        checkChatConnection();
    }

    public void setCallTimeListener(CallTimeListener mCallTimeListener) {
        this.mCallTimeListener = mCallTimeListener;
    }

    /**
     * Target of the CallBack created in postCallTime. The response code is compared as text, so a
     * number or a string both work. A code of 0 stores the returned call time id in preferences,
     * and the next postCallTime sends that id.
     */
    public void postCallTimeCallBack(Object from, Object data) {
        CallTimeModel.getInstance().setList((CallTimeModel) data);
        if (("" + CallTimeModel.getInstance().response.code).equalsIgnoreCase("0")) {
            DocToMeApplication.prefs.setCallTimeId(CallTimeModel.getInstance().response.data);
        }
        Logger.log(TAG_6 + "postCallTimeCallBack called ");
    }

    /**
     * Posts the billed call length on a worker thread. The body carries the stored call time id,
     * the provider id, the remote user's external id when known, and the elapsed seconds. It adds
     * an optional description, and recipient_pid for billable calls only. Example: postSeconds 90
     * with empty comments sends call_seconds "90" and no description.
     */
    public void postCallTime(final long postSeconds, final boolean isLast, final String comments) {
        Runnable runable = () -> {
            String providerId = "" + AppData.getUserId();
            String callTimeId = DocToMeApplication.prefs.getCallTimeId();
            String recipientUserId = "";
            if (getCallGroup().remoteViewHolder != null && getCallGroup().remoteViewHolder.userId != 0) {
                IMUser user = UsersDatabaseManager.getUserById(mContext, getCallGroup().remoteViewHolder.userId);
                if (user != null && TextUtils.isValidValues(user.getExternalIdForImg())) {
                    recipientUserId = user.getExternalIdForImg();
                }
            }
            // The user token is appended to the URL rather than sent as a parameter.
            String url = Urls.callTimePostUrl() + AppData.getUserToken();
            HashMap params = new HashMap<>();
            params.put("id", callTimeId);
            params.put("recipient_user_id", recipientUserId);
            params.put("provider_id", providerId);
            if (getInstance(mContext).getCallGroup().isBillable) {
                params.put("recipient_pid", mPatientPid);
            }
            params.put("call_seconds", "" + postSeconds);
            if (TextUtils.isValidValues(comments)) {
                params.put("description", "" + comments);
            }
            try {
                BaseService service = new BaseService(MainActivity.sMainInstance);
                CallBack callBack = new CallBack(this, "postCallTimeCallBack");
                service.post(url, params, callBack, CallTimeModel.getInstance(), false);
                if (isLast) {
                    Logger.log("postCallTime isLast ::" + isLast);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        };
        CustomThread.getInstance().startThreadCall(runable);
    }

    public void setChatDialogMessageListener(UiSingleUserChatCallBack listener) {
        mUiSingleUserChatCallBack = listener;
    }


    private UiUpdateDialogCallBack mUiUpdateDialogCallBack;

    public void setUpdateDialogCallBack(UiUpdateDialogCallBack uiUpdateDialogCallBack) {
        mUiUpdateDialogCallBack = uiUpdateDialogCallBack;
    }


    /**
     * Forwards dialog updates to the UI callback set through setUpdateDialogCallBack, when one is
     * set. callUpdateDialogCallback is the public entry point.
     */
    private final UpdateDialogCallBack mUpdateDialogCallBack = new UpdateDialogCallBack() {
        @Override
        public void onDialogUpdate(String updatedDialogId) {
            if (mUiUpdateDialogCallBack != null)
                mUiUpdateDialogCallBack.onDialogUpdate(updatedDialogId);
        }
    };

    public void callUpdateDialogCallback(String dialogId) {
        mUpdateDialogCallBack.onDialogUpdate(dialogId);
    }

    /**
     * Follows the same availability rule as groupChatSendGroupMessage, but for one-to-one messages
     * addressed by receiverUserId.
     */
    public void singleChatSendMessage(Message chatMessage, String receiverUserId, ArrayList<String> taggedJids) {
        if (isChatServiceAvailable()) {
            Log.d(TAG_6, "The client is connected to the server,Sending Message");
            getXmppConnection().sendMessage(chatMessage, receiverUserId, taggedJids);
        } else {
            startChatBgService();
            showToast(CLIENT_NOT_CONNECTED_MSG);
        }
    }

    public void processSingleChatMessageSent(String dialogId, String messageId) {
        Logger.log(TAG_6 + "processSingleChatMessageSent");
        if (mUiSingleUserChatCallBack != null) {
            mUiSingleUserChatCallBack.processSingleChatMessageSent(dialogId, messageId);
        }
    }

    public void setInviteCallListener(InviteCallListener mInviteCallListener) {
        this.mInviteCallListener = mInviteCallListener;
    }

    /**
     * Runs once a second from startCallTimer. The first run sets startTime. Each run derives the
     * elapsed milliseconds, formats minutes and seconds through IMUtil.formatTimeWithZero, and
     * publishes the text to mCallingTime and the call time listener. Example: at 95,000 ms
     * elapsed, minutes is 1 and the in-minute seconds is 35; seconds is then overwritten with the
     * total, 95.
     */
    private class CallTimerTask extends TimerTask {
        @Override
        public void run() {
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
                endTime = System.currentTimeMillis();
            }
            endTime = System.currentTimeMillis() - startTime;

            String time = "00:00";
            try {
                long min = TimeUnit.MILLISECONDS.toMinutes(endTime);

                // Seconds within the current minute: total seconds minus whole minutes times 60.
                seconds = TimeUnit.MILLISECONDS.toSeconds(endTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(endTime));

                time = IMUtil.formatTimeWithZero(min) + ":" + IMUtil.formatTimeWithZero(seconds);

                long hour = TimeUnit.MICROSECONDS.toHours(endTime);
                if (hour > 0)
                    time = IMUtil.formatTimeWithZero(hour) + ":" + IMUtil.formatTimeWithZero(min) + ":" + IMUtil.formatTimeWithZero(seconds);

                // From here on, seconds holds the total elapsed seconds, which the billing check
                // below and stopCallTimer both use.
                seconds = TimeUnit.MILLISECONDS.toSeconds(endTime);

                // Fires every 30 seconds of an active new call. Billable calls post their running
                // time, and the conference status is saved as Connected. It fires at 30, 60 and 90
                // seconds, but not at 45.
                if (seconds >= 30 && seconds % 30 == 0 && getCallGroup().inCall &&
                        getCallGroup().getCall().isNewCall) {
                    if (getCallGroup().isBillable)
                        postCallTime(seconds, false, "");
                    LogUtil.getInstance().saveConferenceCallStatus(mContext, getInstance(mContext).getCallGroup().getCall().dialogId, "Connected");
                }


            } catch (Exception e) {
                Logger.logException(e);
            }
            mCallingTime = time;
            if (mCallTimeListener != null)
                mCallTimeListener.setCallTime(time);
        }
    }

    /**
     * startTime is in epoch milliseconds and is 0 while no timer runs. endTime holds elapsed
     * milliseconds after the first tick. stopCallTimer resets both to 0.
     */
    private long startTime = 0;
    private long endTime = 0;

    /**
     * Non-null while the call timer runs. startCallTimer returns early when it is set, so at most
     * one timer exists at a time.
     */
    private Timer mTimer = null;

    /**
     * Schedules CallTimerTask at a fixed one-second rate with no initial delay.
     */
    private void startCallTimer() {

        if (mTimer != null) {
            return;
        }

        try {
            mTimer = new Timer();
            CallTimerTask mMyTimerTask = new CallTimerTask();
            mTimer.scheduleAtFixedRate(mMyTimerTask, 0, 1000);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds the ongoing-call notification with id 2000. Before acceptance, incoming calls name
     * the caller and outgoing calls name the callee, or the caller name for multiparty calls.
     * After acceptance the text reads Call in progress. FLAG_NO_CLEAR keeps it through a clear-all
     * until stopCallingTone or resetOnCallEnded cancels id 2000.
     */
    private void showCallProgressNotification() {
        String message = "Call in progress";
        int notificationType = 2000;
        if (getCallGroup() != null &&
                !getCallGroup().isCallAccepted &&
                getCallGroup().getCall() != null) {
            if (getCallGroup().getCall().isIncomingCall) {
                message = getCallGroup().getCall().callerName + " is calling";
            } else {
                message = "You are calling " + getCallGroup().remoteViewHolder.name;
                if (getCallGroup().getCall().isMultipartyCall)
                    message = "You are calling " + getCallGroup().getCall().callerName;
            }
        }
        int state = Notification.FLAG_NO_CLEAR;
        String callType = NotificationHelper.QB_CALL_IN_PROGRESS;
        setNotificationParams(message, callType, notificationType, state);
    }

    /**
     * Posts a notification titled with data; tapping it opens MainActivity with callType as the
     * intent action. notification_flag is the notification id, so a later call with the same id
     * replaces the earlier notification. flag is ORed into the notification flags, and errors from
     * the notification manager are only logged.
     */
    private void setNotificationParams(String data, String callType, int notification_flag, int flag) {
        String channelId = NotificationHelper.getChannel();
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setAction(callType);
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android releases.
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent that used request code 0.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, flags);
        int iconId = NotificationUtil.getNotificationIcon();

        String title = data;
        Notification callProcessNotification = new NotificationCompat.Builder(mContext, channelId)
                .setContentTitle(title)
                .setSmallIcon(iconId)
                .setColor(ColorUtil.getColor(mContext, R.color.icon_color))
                .setContentIntent(pendingIntent)
                .setGroup(mContext.getPackageName())
                .setChannelId(channelId).build();

        try {
            NotificationManager notificationManager = NotificationHelper.getNotificationService(mContext);
            int state = flag;
            callProcessNotification.flags |= state;
            NotificationHelper.setForOreo(mContext, notificationManager, channelId);
            notificationManager.notify(notification_flag, callProcessNotification);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Cancels a notification by id and logs any failure instead of throwing.
     */
    private void clearCallNotification(int notifyId) {
        try {
            NotificationManager notificationManager = NotificationHelper.getNotificationService(mContext);
            notificationManager.cancel(notifyId);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows a missed-call notification with id 1000 on channel 1000. Tapping it opens MainActivity
     * with the miss-call action and a dialog_id extra.
     */
    private void showMissCallNotification(String callname, String dialogId) {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setAction(NotificationHelper.QB_NOTIFICATION_TYPE_MISS_CALL);
        intent.putExtra("dialog_id", dialogId);
        int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, flags);
        String userName = callname;
        NotificationCompat.Builder notifBuilder = NotificationHelper.getNotifyBuilder(mContext, pendingIntent, "Call Alert!", "", "Missed call from " + userName, "1000");
        try {
            NotificationManager notificationManager = NotificationHelper.getNotificationService(mContext);
            Notification notification = notifBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationHelper.setForOreo(mContext, notificationManager, "1000");
            notificationManager.notify(1000, notification);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    OnChatSnoozeSettingsUpdated onChatSnoozeUpdatedListener;

    /**
     * Marks the call as finished in CallGroup. It then stops the timer, which may post billing
     * time or prompt for comments, and stops the tones and notification 2000.
     */
    public void endCall(boolean isReject) {
        getCallGroup().inCall = false;
        getCallGroup().callInProgress = false;
        getCallGroup().isCallEnded = true;
        stopCallTimer();
        stopCallingTone();
    }

    /**
     * Stores the accept listener, records whether video is wanted and whether the call was
     * rejected, and stops ringing. resetOnCallEnded reads isCallRejected when deciding on the
     * missed-call notification.
     */
    public void acceptOrRejectCall(Activity act, boolean isAccept, boolean isVideoCall, CallAcceptCallBack listener) {

        mUICallAcceptCallBack = listener;
        getCallGroup().selfVideoEnable = isVideoCall;
        getCallGroup().isCallRejected = !isAccept;
        stopCallingTone();
    }


    /**
     * Asks for confirmation only when screen sharing and self video are both on, as the message
     * warns that turning video off closes the share.
     */
    public void enableOrDisableVideo(FragmentActivity act) {

        if (getCallGroup().shareScreen && getCallGroup().selfVideoEnable) {
            String dialogue_code = DialogUtil.CONFIRM;
            String msg = "If you disable the video, sharing screen will be close, Do you wants to proceed?";
            DialogUtil.showConformationDialog(act, dialogue_code, msg, consentStatus -> {
                int confirmation_code = DialogUtil.CONFIRM_YES;
            });
        }
    }

    /**
     * Toggles the microphone flag, which starts as true in a new CallGroup.
     */
    public void setMicControl() {
        getCallGroup().selfMicEnable = !getCallGroup().selfMicEnable;
    }

    private void sendCallMessage(String mCallingTime, int aenabled) {
        if (getCallGroup() == null || getCallGroup().remoteViewHolder == null || getCallGroup().getCall() == null)
            return;
        if (getCallGroup().getCall().isNewCall)
            return;
    }

    public void setUiUpdateCallTextListener(UIUpdateCallTextListener uiUpdateCallTextListener) {
        this.mUiUpdateCallTextListener = uiUpdateCallTextListener;
    }


    public void processIncomingCall(String userId, String username, String dialogId) {
        Logger.log(TAG_6 + "processIncomingCall");
    }

    public void handleCallLeave(String userId, final String username, final String dialogId) {
        if (mContext == null) return;
        Handler mHandler = new Handler(mContext.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 400);
    }



    /**
     * With true and a live MainActivity, dismisses any open voice recorder dialog on the UI
     * thread. Otherwise it launches MainActivity with the call action.
     */
    private void invokeCallingFragment(final boolean value) {
        if (value && MainActivity.sMainInstance != null) {
            MainActivity.sMainInstance.runOnUiThread(() -> {
                try {
                    FragmentManager fragmentManager = MainActivity.sMainInstance.getSupportFragmentManager();
                    DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(VoiceRecorderDialogFragment.class.getName());
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
        } else {
            startCallActivity();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context, not from an Activity.
     */
    private void startCallActivity() {
        try {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setAction(NotificationHelper.QB_NOTIFICATION_TYPE_CALL);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.getApplicationContext().startActivity(intent);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }


    /**
     * Clears inCall for single calls only, so a multiparty call stays in progress.
     */
    private void setCallStatus(Integer receiverUserId) {
        if (getCallGroup().getCall() != null && !getCallGroup().getCall().isMultipartyCall)
            getCallGroup().inCall = false;
    }

    /**
     * The call is force-ended when it is not new, is multiparty, and the leaving user is its
     * master. Every other case goes through handleEndCallStatus, which force-ends only single
     * calls.
     */
    private void endInitiatorCall(Integer receiverUserId) {
        if (getCallGroup().getCall() != null && !getCallGroup().getCall().isNewCall
                && getCallGroup().getCall().isMultipartyCall
                && getCallGroup().getCall().masterId.equals(receiverUserId)) {
            resetOnCallEnded(true);
        } else {
            handleEndCallStatus(receiverUserId);
        }
    }

    /**
     * Stops both the outgoing calling tone and the ringtone, and removes notification id 2000.
     */
    private void stopCallingTone() {
        CallingUtil.getInstance().stopCallingRingtone();
        CallingUtil.getInstance().stopRingTone(false);
        clearCallNotification(2000);
    }


    /**
     * Looks up a display name only for positive ids. A zero or negative id returns an empty
     * string, and so does a lookup error.
     */
    public String getUserName(long userId) {
        String name = "";
        try {
            boolean isUser = !TextUtils.isNotPositiveInt(userId + "");
            if (isUser) {
                name = UsersDatabaseManager.getUserName(mContext, userId);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        return name;


    }

    /**
     * Returns an empty string when the database lookup throws.
     */
    public String getUserNameByJid(String XMPPJid) {
        String name;
        try {
            name = UsersDatabaseManager.getUserName(XMPPJid);
        } catch (Exception e) {
            name = "";
            Logger.logException(e);
        }
        return name;
    }

    /**
     * String concatenation turns a null full name into the text null, so that text is checked as
     * well and the JID is used instead. Example: a user with no full name and JID a@b gives a@b. A
     * null user gives an empty string.
     */
    public String getUserNameObj(IMUser user) {
        String name = "";
        if (user != null) {
            String fName = "" + user.getFullName();
            if (fName.isEmpty() || fName.equalsIgnoreCase("null"))
                fName = "" + user.getJid();
            name = fName;
        }
        return name;
    }

    /**
     * Reports OFFLINE whenever the device has no internet, even if the stored user flag says
     * online.
     */
    public String getUserStatus(String XMPPJid) {
        String status = Constants.OFFLINE;
        if (isUserOnline(XMPPJid)) {
            status = Constants.ONLINE;
        }
        if (!NetworkUtil.isInternetConnected(mContext))
            status = Constants.OFFLINE;
        return status;
    }

    /**
     * When an end-call UI callback is registered, that callback handles the leave. Otherwise the
     * call is ended here, the video chat fragment is popped and the tones stop. The incoming-call
     * text listener is told in both cases.
     */
    private void resetOnCallLeave(String message) {
        if (mCallEdnCallBack != null) {
            mCallEdnCallBack.onCallLeave(message);
            Logger.log(TAG_6 + "onCallLeave update ui");
        } else {
            endCall(true);
            popBackVideoChatFragment();
            Logger.log(TAG_6 + "resetOnCallLeave leave");
            stopCallingTone();
        }
        if (mUiUpdateCallTextListener != null)
            mUiUpdateCallTextListener.onIncomingCallEnded();
    }

    /**
     * Acts only when MainActivity is alive and the video chat fragment is on top. On the UI thread
     * it scans the back stack from the top entry down to index 1 for an entry named
     * FRAGMENT_VIDEO_CHAT. It removes that fragment and pops the top entry immediately. A commit
     * after the state is saved throws IllegalStateException, so the removal is then retried with
     * commitAllowingStateLoss.
     */
    private void popBackVideoChatFragment() {
        if (!DialogUtil.isActivityAlive(MainActivity.sMainInstance)
                || !Util.isFragOnTop(MainActivity.sMainInstance, Constants.TAG.FRAGMENT_VIDEO_CHAT))
            return;

        try {
            MainActivity.sMainInstance.runOnUiThread(() -> {
                FragmentManager fragmentManager = MainActivity.sMainInstance.getSupportFragmentManager();
                if (fragmentManager == null)
                    return;
                if (fragmentManager.getBackStackEntryCount() > 1) {
                    for (int backStackCount = fragmentManager.getBackStackEntryCount() - 1
                         ; backStackCount > 0; backStackCount--) {
                        String name = fragmentManager.getBackStackEntryAt(backStackCount).getName();
                        if (Constants.TAG.FRAGMENT_VIDEO_CHAT.equals(name)) {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            try {
                                Fragment f = fragmentManager.findFragmentByTag(name);
                                if (f != null) {
                                    transaction.remove(f);
                                    transaction.commit();
                                }
                                fragmentManager.popBackStackImmediate();
                                return;
                            } catch (IllegalStateException ise) {
                                try {
                                    transaction.commitAllowingStateLoss();
                                } catch (Exception ex) {
                                    Logger.logException(ex);
                                }
                                Logger.logException(ise);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Acts on multiparty calls only: it marks the user's holder Disconnected and resets that
     * user's video view. The master holder is checked before the opponent list, and single calls
     * are left unchanged.
     */
    private void updateCallGroupStatus(int userId) {
        if (getCallGroup() == null) {
            Logger.log(TAG_6 + "resetOnCallEnded updateCallGroupStatus null");
            return;
        }

        if (getCallGroup().getCall() == null) {
            Logger.log(TAG_6 + "resetOnCallEnded updateCallGroupStatus call null");
            return;
        }

        if (getCallGroup().getCall().isMultipartyCall) {
            if (getCallGroup().remoteViewHolder != null && getCallGroup().remoteViewHolder.userId == userId) {
                getCallGroup().remoteViewHolder.status = "Disconnected";
                if (mUIVideoReceiveCallBack != null)
                    mUIVideoReceiveCallBack.resetVideoToDefault(userId);
                return;
            }

            // getViewHolderByUserId needs remoteVideoTrackList to exist, and initCallGroup creates
            // it only when the call has opponents.
            OpponentViewHolder viewList = getViewHolderByUserId(userId);
            if (viewList == null)
                return;

            viewList.status = "Disconnected";
            if (mUIVideoReceiveCallBack != null)
                mUIVideoReceiveCallBack.resetVideoToDefault(viewList.userId);
        }
    }

    /**
     * Central end-of-call cleanup, which does nothing without a CallGroup call. In a multiparty
     * call without forceEnd it returns while anyone is still connected; once all are disconnected
     * it reports success, arms the end handler and goes on. Cleanup stops tones and the timer,
     * clears the in-call flags and notification 2000, and updates the dialog and self user on a
     * worker thread. forceEnd can also raise a missed-call notification.
     */
    private void resetOnCallEnded(boolean forceEnd) {
        if (getCallGroup() == null) {
            Logger.log(TAG_6 + "resetOnCallEnded getCallGroup null");
            return;
        }

        if (getCallGroup().getCall() == null) {
            Logger.log(TAG_6 + "resetOnCallEnded getCallGroup call null");
            return;
        }


        if (mUiUpdateCallTextListener != null)
            mUiUpdateCallTextListener.onIncomingCallEnded();

        if (getCallGroup().getCall().isMultipartyCall && !forceEnd) {
            Logger.log(TAG_6 + "resetOnCallEnded return in conference");
            if (!isCallDisconnected()) {
                Logger.log(TAG_6 + "resetOnCallEnded conference still connected");
                return;
            }
            Logger.log(TAG_6 + "resetOnCallEnded conference still disconnected");
            if (mUiUpdateCallTextListener != null) {
                mUiUpdateCallTextListener.onIncomingCallEnded();
            }

            if (mCallEdnCallBack != null)
                mCallEdnCallBack.onCallEndedSuccess("Call ended successfully ");
            setEndCallHandler();
        }
        stopCallingTone();
        getCallGroup().inCall = false;
        getCallGroup().callInProgress = false;
        getCallGroup().callInBackground = false;
        stopCallTimer();
        clearCallNotification(2000);
        // Runs on a worker thread. It sets the in-call value to 0 on the loaded ChatDialog object
        // and saves the self user with its in-call flag off.
        Runnable runable = () -> {
            if (isValidCallDialogId()) {
                loadChatWithDialogId(getCallGroup().getCall().dialogId, new OnChatDialogListener() {
                    @Override
                    public void onChatDialogSuccess(ChatDialog chatDialog) {
                        updateCallStatus(0, chatDialog);
                        IMUser user = UsersDatabaseManager.getUserById(mContext, IMUtil.getIMUserId());
                        if (user != null) {
                            user.setInCall(false);
                            UsersDatabaseManager.saveUser(user);
                        }

                    }

                    @Override
                    public void onChatDialogError(String error) {

                    }
                });
            }
        };
        CustomThread.getInstance().startThreadCall(runable);


        // A missed-call notification appears only for a call that is not new and was neither
        // accepted nor rejected. It reads the remote holder's name, and initCallGroup always
        // creates that holder for a non-null call.
        if (forceEnd) {
            if (getCallGroup().getCall() != null && !getCallGroup().getCall().isNewCall &&
                    !getCallGroup().isCallAccepted && !getCallGroup().isCallRejected) {
                Logger.log("Send the miss call notification ");
                getCallGroup().isCallEnded = true;
                showMissCallNotification(getCallGroup().remoteViewHolder.name, getCallGroup().getCall().dialogId);
            }
            setEndCallHandler();
        }
    }

    private boolean isValidCallDialogId() {
        return getCallGroup() != null &&
                getCallGroup().getCall() != null &&
                TextUtils.isValidValues(getCallGroup().getCall().dialogId);
    }

    /**
     * Starts as disconnected when the master holder is missing or Disconnected. Any opponent whose
     * status is not Disconnected then makes the result false. Example: a Disconnected master with
     * opponents at Disconnected and Initialize gives false, because Initialize still counts as
     * present.
     */
    public boolean isCallDisconnected() {
        boolean isCallDisconnected = false;
        if (getCallGroup().remoteViewHolder == null ||
                getCallGroup().remoteViewHolder.status.equalsIgnoreCase("Disconnected"))
            isCallDisconnected = true;
        if (getCallGroup().remoteVideoTrackList != null && getCallGroup().remoteVideoTrackList.size() > 0) {
            int size = getCallGroup().remoteVideoTrackList.size();
            for (int i = 0; i < size; i++) {
                OpponentViewHolder session = getCallGroup().remoteVideoTrackList.valueAt(i);
                if (session != null && !session.status.equalsIgnoreCase("Disconnected"))
                    isCallDisconnected = false;
            }
        }
        return isCallDisconnected;
    }

    /**
     * Sets mIsCallHandlerSet once. Repeated calls only log until resetToDefault clears the flag.
     */
    private void setEndCallHandler() {


        Logger.log(TAG_6 + "setEndCallHandler called");
        if (!mIsSessionAlreadyClosed && !mIsCallHandlerSet) {
            Logger.log(TAG_6 + "setEndCallHandler called 2");
            mIsCallHandlerSet = true;
        } else
            Logger.log(TAG_6 + "setEndCallHandler called 1");
    }

    private void showToast(String msg) {
        if (MainActivity.sMainInstance != null) {
            ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance, msg, true);
        }
    }

    /**
     * Toggles screen sharing only when the camera service flag is set and self video is on.
     * Otherwise it asks the user to enable video.
     */
    public void shareScreen(FragmentActivity act) {

        if (DocToMeApplication.imAppPrefs.getCameraServiceIsAvailable() && getCallGroup().selfVideoEnable) {
            getCallGroup().shareScreen = !getCallGroup().shareScreen;
        } else {
            String msg = "Please enable the video and try again!";
            showToast(msg);
        }
    }


    public ArrayList<IMUser> getAllRosterContacts() {
        return UsersDatabaseManager.getAllRosterUsers();
    }



    /**
     * Builds the recent-chat list. Single-chat partners come from stored messages in both
     * directions, skipping self and duplicates by ChatDialog equality. Roster users become contact
     * dialogs; unless showEmpty is set, only those also found among message partners stay. Stored
     * rooms are appended. The listener can be called twice: at once when unread counts are cached,
     * then after counts and snooze settings reload, each time with a cloned list.
     */
    public void getDialogs(boolean showEmpty, LoadChatDialogsCallBack listener) {


        Logger.log(TAG_6 + "getDialogs start");
        ArrayList<ChatDialog> chatDialogs = new ArrayList<>();

        ArrayList<ChatDialog> contactDialogs = new ArrayList<>();


        ChatMessagesDao messagesDao = DocToMeApplication.getAppDB().messagesDao();

        String[] chatedUsers = messagesDao.getFromUsers("chat_single");
        ChatDialog dialog;
        for (String jid : chatedUsers) {
            dialog = new ChatDialog(jid);
            dialog.setName(getUserNameByJid(jid));
            dialog.setDialogType("chat_single");
            if (!chatDialogs.contains(dialog) && !TextUtils.areTwoStringEqual(jid, IMUtil.getUserJid())) {
                chatDialogs.add(dialog);
            }
        }


        chatedUsers = messagesDao.getToUsers("chat_single");
        for (String jid : chatedUsers) {
            dialog = new ChatDialog(jid);
            dialog.setName(getUserNameByJid(jid));
            dialog.setDialogType("chat_single");
            if (!chatDialogs.contains(dialog) && !TextUtils.areTwoStringEqual(jid, IMUtil.getUserJid())) {
                chatDialogs.add(dialog);
            }
        }

        List<IMUser> rosterContact = getAllRosterContacts();
        if (ListUtil.isValidList(rosterContact)) {
            for (IMUser user : rosterContact) {
                if (user != null) {
                    contactDialogs.add(getChatDialogFromUser(user));
                }
            }
        }

        ArrayList<ChatDialog> finalDialogs = new ArrayList<>(contactDialogs);
        if (!showEmpty) {
            // retainAll relies on ChatDialog equality, so a contact with no exchanged messages is
            // dropped here.
            finalDialogs.retainAll(chatDialogs);
        }

        List<ChatDialog> mMucChats = Arrays.asList(DocToMeApplication.getAppDB().chatDialogDao().loadAll());
        if (ListUtil.isValidList(mMucChats)) {
            for (ChatDialog group : mMucChats) {
                // Rooms stored with colour 0 get a colour derived from their name. The colour is
                // written back, so later loads keep it.
                if (group.getDialogColor() == 0) {
                    int color = ColorUtil.getRandColorForKey(group.getName());
                    group.setDialogColor(color);
                    DocToMeApplication.getAppDB().chatDialogDao().updateDialogColor(group.getId(), color);
                }
            }

            finalDialogs.addAll(mMucChats);
        }

        // The first callback uses the cached unread counts, so the list can be shown before the
        // network refresh answers.
        if (ChatUnreadCountModel.getInstance().isValidChats()) {
            updateChat(finalDialogs);
            if (listener != null) {
                listener.onDialogsLoaded(ChatUtils.clonedDialogs(finalDialogs));
            }

        }
        Logger.log(TAG_6 + "getDialogs performLoadUnreadCountService start");
        // refresh=false reuses valid cached counts, so this second pass may finish without a
        // network request.
        ComManager.getInstance(mContext).performLoadUnreadCountService(false, new LoadApiListener() {
            @Override
            public void onLoadData(boolean isSuccess) {
                Logger.log(TAG_6 + "getDialogs performLoadUnreadCountService end");
                if (isSuccess) {
                    if (ChatUnreadCountModel.getInstance().isValidChats()) {
                        updateChat(finalDialogs);
                    }
                }

                Logger.log(TAG_6 + "getDialogs loadSnoozeSetting start");

                SnoozeSettingsUtil.getInstance().loadSnoozeSetting(mContext, true, false, false, new LoadApiListener() {
                    @Override
                    public void onLoadData(boolean isSuccess) {
                        Logger.log(TAG_6 + "getDialogs loadSnoozeSetting end");
                        if (isSuccess) {
                            // Snooze times are applied to every dialog in the list, rooms
                            // included.
                            for (ChatDialog dialog : finalDialogs) {
                                dialog.snoozeTime = SnoozeSettingsListModel.getInstance().getSnoozeTimeForJid(dialog.getId());
                            }
                        }
                        Logger.log(TAG_6 + "getDialogs end and call callback");
                        if (listener != null) {
                            listener.onDialogsLoaded(ChatUtils.clonedDialogs(finalDialogs));
                        }
                    }
                });
            }
        }, false);


    }

    /**
     * Adds single-chat dialogs for unread chats whose JID is not yet listed and whose user exists
     * locally. It then sets every dialog's unread count from ChatUnreadCountModel. Missing group
     * chats are not added, and the list passed in is changed in place.
     */
    private void updateChat(List<ChatDialog> finalDialogs) {


        for (ChatModelInfo info : ChatUnreadCountModel.getInstance().getChats()) {
            boolean isNew = true;
            for (ChatDialog dialog : finalDialogs) {
                if (TextUtils.areTwoStringEqual(info.getJid(),dialog.getId())) {
                    isNew = false;
                }
            }

            if (isNew && !info.isGroupChat()) {
                IMUser user = UsersDatabaseManager.getUserByJId(info.getJid());
                if (user != null)
                    finalDialogs.add(getChatDialogFromUser(user));
            }
        }

        for (ChatDialog dialog : finalDialogs) {
            dialog.setUnreadMessageCount(ChatUnreadCountModel.getInstance().getChatCountForJid(dialog.getId()));
        }
    }

    /**
     * Returns null for a null user. Otherwise it returns a single-chat dialog keyed by the user's
     * JID, with the user's name and colour.
     */
    private ChatDialog getChatDialogFromUser(IMUser user) {
        if (user == null)
            return null;

        ChatDialog dialog = new ChatDialog(user.getJid());
        dialog.setName(user.getFullName());
        dialog.setDialogType("chat_single");
        dialog.setDialogColor(user.getUserColor());
        return dialog;
    }


    /**
     * Stops the cached threads first. With a working chat connection, it stops the background
     * service and reports success. Otherwise the callback gets an error naming a null context or
     * missing network, or an empty string. In every case the session flags are reset and the tones
     * stop.
     */
    public void logoutFromChatService(Activity mActivity, OnLogoutFromComCallBack returnCallback) {
        boolean isInCall = getCallGroup().inCall;
        DocToMeApplication.stopCachedThread();
        if (isChatServiceAvailable()) {
            Intent service = new Intent(mContext, QBBackgroundService.class);
            mContext.stopService(service);


            if (returnCallback != null) {
                returnCallback.onServiceLogoutSuccess();
            }

        } else {

            String error = "";
            if (mContext == null) {
                error = "Context is null";
            } else if (NetworkUtil.isInternetConnected(mContext) == false) {
                error = "Network not connected";
            }
            if (returnCallback != null) {
                returnCallback.onGeneralError(error);
            }
        }
        resetToDefault();
        stopCallingTone();
    }

    /**
     * Deletes all rows from the dialog, user and message tables of the local database.
     */
    public static void deleteUserData() {
        DocToMeApplication.getAppDB().chatDialogDao().deleteAll();
        DocToMeApplication.getAppDB().imUserDao().deleteAll();
        DocToMeApplication.getAppDB().messagesDao().deleteAll();
    }

    /**
     * Clears session, login and retry state so that a new createAppSession or loginToChat can
     * start. The loaded-data flags are left for resetDataLoading.
     */
    public void resetToDefault() {
        isSessionInProcess = false;
        mIsUnauthorized = false;
        mIsCallHandlerSet = false;
        mIsSessionAlreadyClosed = false;
        mRetryAppSessionCount = 0;
        isChatLoginInProcess = false;
        mRetryChatCount = 0;
        mConnectionCloseError = false;
    }

    public void resetDataLoading() {
        mIsLoadUsersPreviously = false;
        mIsRecentChatLoaded = false;
        mIsRoasterLoaded = false;
    }

    /**
     * Treats any non-null, non-zero id as online, without looking at presence.
     */
    public boolean isUserOnline(Integer receiverUserId) {
        if (receiverUserId == null || receiverUserId.equals(0))
            return false;
        return true;
    }

    /**
     * True only with a non-blank JID, a locally stored user, an internet connection, and that
     * user's online flag set.
     */
    public boolean isUserOnline(String userId) {
        if (TextUtils.isValidValues(userId)) {
            IMUser user = UsersDatabaseManager.getUserByJId(userId);
            if (user != null && NetworkUtil.isInternetConnected(mContext)) {
                return user.isOnline();
            }
        }
        return false;
    }


    /**
     * On a worker thread, invites users through the XMPP connection when the chat service is
     * available. On success the server is told about the new members before the caller's listener
     * hears of it. When the service is unavailable, neither listener method is called.
     */
    public void inviteUsersToChat(final ChatDialog chatDialog, final boolean inviteUserForCall, final ArrayList<IMUser> newSelectedUserIds, InviteUserToChatListener listener) {
        Runnable runnable = () -> {
            if (isChatServiceAvailable()) {
                getXmppConnection().inviteGroupUsers(chatDialog, newSelectedUserIds, new InviteUserToChatListener() {
                    @Override
                    public void onChatInvitedSuccess(ChatDialog chatDialog, ArrayList<IMUser> userIds) {
                        performAddMemberInRoomService(chatDialog, newSelectedUserIds, false);
                        if (listener != null) {
                            listener.onChatInvitedSuccess(chatDialog, userIds);
                        }
                    }

                    @Override
                    public void onChatInviteError(String error) {
                        if (listener != null) {
                            listener.onChatInviteError(error);
                        }
                    }

                });
            }
        };
        CustomThread.getInstance().startThreadCall(runnable);
    }

    /**
     * Passes the dialog to the invite listener only when the invite was for a call; otherwise it
     * passes null for the dialog.
     */
    public void updateCallGroupAfterInvite(ChatDialog chatDialog, ArrayList<IMUser> selectedUserIds, boolean inviteUserForCall) {
        if (mInviteCallListener == null)
            return;
        if (inviteUserForCall) {
            mInviteCallListener.onInviteSuccess(chatDialog, selectedUserIds);
        } else
            mInviteCallListener.onInviteSuccess(null, selectedUserIds);
    }

    /**
     * Saves the status only for new group calls with a non-blank dialog id.
     */
    private void saveConferenceCallStatus(String status, String callingDialogId) {
        boolean isVal = getCallGroup().getCall() != null && getCallGroup().getCall().isNewCall;
        if (isVal && isGroupCall() && TextUtils.isValidValues(callingDialogId)) {
            Logger.log(TAG_6 + " saveConferenceCallStatus " + status + " id " + callingDialogId);
            LogUtil.getInstance().saveConferenceCallStatus(mContext, callingDialogId, status);
        }
    }

    /**
     * Returns the call's dialog id only for a conference call whose isJoinCall flag is false.
     * Otherwise it returns an empty string.
     */
    public String getDialogId() {
        if (getCallGroup() != null &&
                getCallGroup().getCall() != null &&
                getCallGroup().getCall().isConference &&
                !getCallGroup().isJoinCall)
            return getCallGroup().getCall().dialogId;

        return "";
    }

    /**
     * Uses the same conditions as getDialogId, returning the call's ChatDialog or null.
     */
    public ChatDialog getCallDialog() {
        if (getCallGroup() != null &&
                getCallGroup().getCall() != null &&
                getCallGroup().getCall().isConference &&
                !getCallGroup().isJoinCall)
            return getCallGroup().getCall().chatDialog;

        return null;
    }

    /**
     * Posted to the main looper and uses notification id 1800, so each new chat notification
     * replaces the previous one. The action and the dialog id and sender extras are added only
     * when a title is present. It also plays a sound and wakes the screen.
     */
    void sendNotification(String dialogId, String title, String body, String fromName) {
        new Handler(mContext.getMainLooper()).post(() -> {
            NotificationManager notificationManager = NotificationHelper.getNotificationService(mContext);
            String channelId = NotificationHelper.getChannel();
            Intent intent = new Intent(mContext, MainActivity.class);
            if (TextUtils.isValidValues(title)) {
                intent.setAction("qbNotificationType");
                intent.putExtra("dialog_id", dialogId);
                intent.putExtra("from_name", fromName);
            }
            // There is no FLAG_CANCEL_CURRENT here, so with request code 0 the new extras update
            // the existing PendingIntent.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, flags);
            Notification notification = NotificationHelper.getNotifyBuilder(mContext, pendingIntent, title, body, "",
                    channelId).build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationHelper.setForOreo(mContext, notificationManager, channelId);
            NotificationHelper.playNotificationSound(mContext);
            notificationManager.notify(1800, notification);
            NotificationPanel.wakeUPScreen(mContext);
        });
    }

    /**
     * Per-participant call state. status holds Initialize, Connected or Disconnected, and position
     * is the participant's key in remoteVideoTrackList.
     */
    public class OpponentViewHolder {
        public String name;
        public int position;
        public String status;
        public int userId;
    }

    /**
     * Shared, mutable state for the current call. Only getCallGroup creates it, and the same
     * instance carries over between calls. Fields set during one call stay until code such as
     * initCallGroup or resetOnCallEnded overwrites them.
     */
    public class CallGroup {
        private VideoCall call;

        public String name;
        public OpponentViewHolder remoteViewHolder;
        public SparseArray<OpponentViewHolder> remoteVideoTrackList;

        public String callStatus;
        public boolean isCallAccepted;
        public boolean isPatientCall;

        public boolean selfMicEnable = true;
        public boolean selfAudioEnable = true;
        public boolean selfVideoEnable;
        public boolean callFragmentInitPending;
        public boolean callInProgress;
        public boolean isCallEnded = false;
        public boolean isCallRejected = false;
        public boolean inCall;
        public boolean callInBackground;
        public ArrayList<Patient> mPatientList;

        public boolean shareScreen = false;
        public boolean isJoinCall = false;
        public boolean isOnVideoCallScreen = false;
        public int audioSource = 0;
        public boolean isBillable = false;

        public String patientPid;
        public boolean isCallConnected = false;
        public boolean enableShareScreen = true;

        private CallGroup() {
        }

        public VideoCall getCall() {
            return call;
        }

        public void setCall(VideoCall call) {
            this.call = call;
        }
    }

    /**
     * Creates the CallGroup on first use, so callers always get an instance.
     */
    public CallGroup getCallGroup() {
        if (mCallGroup == null)
            mCallGroup = new CallGroup();
        return mCallGroup;
    }

    private void setCallGroup(CallGroup group) {
        mCallGroup = group;
    }

    /**
     * Resets the per-call flags and fills the participant holders. A dialog type other than
     * provider marks a patient call. The master becomes remoteViewHolder, and each opponent gets a
     * holder keyed by its order: for opponents 7 and 9, keys 0 and 1 hold users 7 and 9.
     * remoteVideoTrackList is replaced only when opponents exist, so an earlier list can remain.
     */
    private void initCallGroup(VideoCall call, ChatDialog callingDialog) {
        getCallGroup().audioSource = 0;
        getCallGroup().inCall = true;
        getCallGroup().selfAudioEnable = true;
        getCallGroup().patientPid = "";
        getCallGroup().callStatus = "Initialize";
        getCallGroup().isCallAccepted = false;
        getCallGroup().isPatientCall = false;
        if (callingDialog != null) {
            try {
                if (callingDialog.getDialogType() != null && !callingDialog.getDialogType().equalsIgnoreCase("provider"))
                    getCallGroup().isPatientCall = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        if (call != null) {
            getCallGroup().remoteViewHolder = new OpponentViewHolder();
            if (call.masterId != null) {
                getCallGroup().remoteViewHolder.userId = call.masterId;
                getCallGroup().remoteViewHolder.name = getUserName(call.masterId);
            }
            getCallGroup().remoteViewHolder.status = "Initialize";
            if (call.opponents != null && !call.opponents.isEmpty()) {
                getCallGroup().remoteVideoTrackList = new SparseArray<>(call.opponents.size());
                int position = 0;
                for (Integer opponentId : call.opponents) {
                    OpponentViewHolder holder = getOpponentViewHolder(opponentId);
                    holder.position = position;
                    getCallGroup().remoteVideoTrackList.put(position, holder);
                    position++;
                }
            }
            // The call object is stored last, after its holders are ready.
            getCallGroup().setCall(call);
        }
    }

    public boolean isCallInProgress() {
        return getCallGroup() != null && getCallGroup().inCall;
    }

    /**
     * Sets the group display name for multiparty calls and the master's name for single calls.
     * With no call, nothing changes.
     */
    public void updateCallGroup(ChatDialog callingDialog) {
        if (callingDialog == null)
            return;
        if (getCallGroup().getCall() != null && getCallGroup().getCall().isMultipartyCall) {
            getCallGroup().name = getGroupName(callingDialog);
            Logger.log(TAG_6 + " updateCallGroup :: Group Name : " + getCallGroup().name);
        } else if (getCallGroup().getCall() != null) {
            getCallGroup().name = getUserName(getCallGroup().getCall().masterId);
            Logger.log(TAG_6 + " updateCallGroup :: Single Name : " + getCallGroup().name);
        }
    }

    /**
     * Marks the camera service as available, but only when the device is online.
     */
    public void initCallingSignals() {
        if (!NetworkUtil.isInternetConnected(mContext)) {
            Logger.log(TAG_6 + " Please check your internet connection before using application");
            return;
        }
        DocToMeApplication.imAppPrefs.setCameraServiceIsAvailable(true);
    }

    /**
     * Writes a call log line with the call type and a JSON list of participants. Failures are only
     * logged.
     */
    private void saveCallLogs(String action) {
        try {
            VideoCall call = getCallGroup().getCall();
            String callType = "";
            String callieNameList = "";
            if (call != null) {
                callType = getCallGroup().getCall().isMultipartyCall ? "Conference call " : "Single call";
                callieNameList = getCallieNameList();
            }
            LogUtil.getInstance().saveLog(mContext, action, callType, callieNameList);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Produces text such as opponents:[{id:"5",name:...},{name:...,id:7}], with the master first.
     * The master id is stored as a string and opponent ids as numbers.
     */
    private String getCallieNameList() {
        JSONArray opponentArray = new JSONArray();
        JSONObject masterObject = new JSONObject();
        try {
            if (getCallGroup().getCall() != null) {
                masterObject.put("id", "" + getCallGroup().getCall().masterId);
                masterObject.put("name", "" + getUserName(getCallGroup().getCall().masterId));
                opponentArray.put(masterObject);
                if (getCallGroup().getCall().opponents != null && !getCallGroup().getCall().opponents.isEmpty()) {
                    for (Integer opponentId : getCallGroup().getCall().opponents) {
                        JSONObject opponentObject = new JSONObject();
                        opponentObject.put("name", getUserName(opponentId));
                        opponentObject.put("id", opponentId);
                        opponentArray.put(opponentObject);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return "opponents:" + opponentArray.toString();
    }

    private void updateCallStatus(int status, ChatDialog callingDialog) {
        if (callingDialog != null)
            callingDialog.setInCall(status);
    }

    /**
     * Brings a running call back to the foreground UI. The ongoing-call notification is removed in
     * every case.
     */
    public void resumeVideoCall() {
        if (getCallGroup().inCall) {
            getCallGroup().callInBackground = false;
            invokeCallingFragment(true);
        } else {
            Logger.log(TAG_6 + "resumeVideoCall call not available");
        }
        clearCallNotification(2000);
    }

    /**
     * While a call is active, marks it as running in the background and shows the ongoing-call
     * notification.
     */
    public void pauseVideoCall() {
        if (getCallGroup().inCall) {
            getCallGroup().callInBackground = true;
            getCallGroup().callInProgress = true;
            boolean shareScreen = getCallGroup().shareScreen;
            showCallProgressNotification();
        }
    }

    /**
     * Compares against the dialog id held by OpenVidManager, not the one in CallGroup.
     */
    public boolean isDialogCallActive(String dialogId) {

        String callingDialogId = "";

        callingDialogId = OpenVidManager.getInstance().getDialogID();

        return TextUtils.areTwoStringEqual(dialogId, callingDialogId);
    }

    /**
     * Replaces the calling patient list's contents with the given patients, reusing the same list
     * object.
     */
    public void addCallingPatients(ArrayList<Patient> mPatientList) {
        if (getCallGroup().mPatientList == null)
            getCallGroup().mPatientList = new ArrayList<>();
        else
            getCallGroup().mPatientList.clear();

        getCallGroup().mPatientList.addAll(mPatientList);
    }

    public void clearCallingPatients() {

        if (ListUtil.isValidList(getCallGroup().mPatientList)) {
            getCallGroup().mPatientList.clear();
        }
    }

    /**
     * After the server accepts the read mark, the local unread count for the dialog is cleared and
     * a fresh count is requested. The caller is then told, and the drawer badge is updated. On
     * failure the listener is not called.
     */
    public void markMessageAsRead(ChatDialog dialog, MessageCache msg, LoadApiListener listener) {
        if (dialog != null) {

            performMarkChatAsReadService(dialog, msg, new LoadApiListener() {
                @Override
                public void onLoadData(boolean isSuccess) {
                    if (isSuccess) {
                        ChatUnreadCountModel.getInstance().markMessagesRead(dialog.getId());
                        performLoadUnreadCountService(true, null, true);
                        if (listener != null) {
                            listener.onLoadData(isSuccess);
                        }
                        updateChatNotifyCountInDrawer();
                    }
                }
            });
        }
    }

    public boolean isGroupCall() {
        if (getCallGroup().getCall() == null)
            return false;
        else
            return IMUtil.isGroup(getCallGroup().getCall().chatDialog);
    }

    public boolean isIncomingCall() {
        if (getCallGroup().getCall() == null)
            return false;
        else
            return getCallGroup().getCall().isIncomingCall;
    }

    public IMUser getLocalUser(Integer id) {
        return UsersDatabaseManager.getUserById(mContext, id);
    }

    public String getUserExternalId(Integer id) {
        return UsersDatabaseManager.getUserExternalId(mContext, id);
    }

    /**
     * Builds a comma-separated list of first names with the self user first. When self is missing
     * from the passed list, it is inserted at index 0 of that same list. Missing names are looked
     * up by JID, and the trailing separator is removed. A null act leaves the result empty.
     */
    public String getGroupOpponentsNames(Context act, ArrayList<IMUser> list) {
        StringBuilder opponentsNames = new StringBuilder();

        if (list == null)
            list = new ArrayList<>();

        if (!list.contains(IMUtil.getSelfUser()))
            list.add(0, IMUtil.getSelfUser());
        if (ListUtil.isValidList(list) && act != null) {
            for (IMUser user : list) {
                String fName = user.getFullName();

                if (!TextUtils.isValidValues(fName)) {
                    IMUser localUser = UsersDatabaseManager.getUserByJId(user.getJid());
                    if (localUser != null)
                        fName = localUser.getFullName();
                }
                fName = ChatUtils.getFirstNameFromFullName(fName);
                opponentsNames.append(fName).append(Constants.COMMA).append(" ");
            }

        }
        String name = opponentsNames.toString();
        name = TextUtils.removeCommaFromEnd(name);
        return name;
    }

    public ChatDialog getLocalDialog(String dialogId) {

        return DocToMeApplication.getAppDB().chatDialogDao().getItemById(dialogId);
    }


    public void setUserStatusListener(OnUserStatusListener userStatusListener) {
        this.mOnUserStatusListener = userStatusListener;
    }

    public void setChatNotifyListener(OnChatNotifyListener chatNotifyListener) {
        this.mOnChatNotifyListener = chatNotifyListener;
    }

    public void updateChatNotifyCountInDrawer() {
        if (mOnChatNotifyListener != null)
            mOnChatNotifyListener.onLoadSuccess(ChatUnreadCountModel.getInstance().getTotalCount());
    }

    public void setRecentChatNotifyListener(OnChatUpdateListener chatNotifyListener) {
        this.onChatUpdateListener = chatNotifyListener;
    }

    public void callChatUpdateListener() {
        if (onChatUpdateListener != null)
            onChatUpdateListener.onChatUpdated();
        updateChatNotifyCountInDrawer();
    }

    /**
     * Requires the CONNECTED service state and a connection that reports itself valid.
     * isValidXmppConnection skips the state check.
     */
    public boolean isChatServiceAvailable() {
        ConnectionState connectionState = getXmppServiceState();
        return connectionState == ConnectionState.CONNECTED && getXmppConnection() != null && getXmppConnection().isConnectionValid();
    }

    public boolean isValidXmppConnection() {
        return getXmppConnection() != null && getXmppConnection().isConnectionValid();
    }

    /**
     * Shows a chat notification unless that dialog's chat is open on screen or the message came
     * from the current user.
     */
    public void loadMessageById(String title, String body, String userId, String messageBody, String dialogId, String messageId, String fromName, String fromJid) {

        if (ChatStatus.getInstance().isChatOpen() && TextUtils.areTwoStrEqIgnore(dialogId, ChatStatus.getInstance().getDialogId())) {
            return;
        }

        if (TextUtils.isValidValues(fromJid)) {
            if (TextUtils.areTwoStringEqual(fromJid, IMUtil.getUserJid())) {
                return;
            }
        }

        sendNotification(dialogId, title, body, fromName);
    }


    /**
     * Appends the newly joined practice's tags to the stored tags with a comma, then calls
     * loadUsers with no listener.
     */
    public void loadUserOnJoinPractice() {
        if (UpdateInviteDataModel.getInstance().isValidTags()) {
            String tags = DocToMeApplication.imAppPrefs.getPracticeTags();
            tags = tags + Constants.COMMA + UpdateInviteDataModel.getInstance().response.data.tags;
            DocToMeApplication.prefs.setPracticeTags(tags);
            if (AppData.getInstance().isUserNotParentNorChild()) {
                ComManager.getInstance(mContext).loadUsers(null);
            }
        }
    }

    /**
     * Pages history before beforeId, for rooms or for single chats. A blank beforeId sets
     * forceSkipRsm. Without the chat service, the listener gets onError with an empty message.
     */
    public void loadMoreUserMessages(String dialogJid, String beforeId, String afterId, boolean forGroup, LoadMoreChatListener listener) {

        if (isChatServiceAvailable()) {
            Logger.log(TAG_6 + "loadMoreUserMessages" + ", jid:" + dialogJid + ", beforeUuid:" + beforeId + ", afterUuid:" + afterId + ", forGroup" + forGroup);
            boolean forceSkipRsm = !TextUtils.isTextValid(beforeId);
            if (forGroup) {
                getXmppConnection().loadMoreMucMessages(dialogJid, beforeId, afterId, forceSkipRsm, listener);
            } else {
                getXmppConnection().loadMoreUserMessages(dialogJid, beforeId, afterId, forceSkipRsm, listener);
            }
        } else {
            Logger.log(TAG_6 + "loadMoreUserMessages" + " No chat service");
            if (listener != null) {
                listener.onError("");
            }
        }
    }

    /**
     * Fetches messages newer than afterId. beforeId is null and forceSkipRsm is always true here.
     */
    public void loadLatestMessagesIfAny(String dialogJid, String afterId, boolean forGroup, LoadMoreChatListener listener) {

        if (isChatServiceAvailable()) {
            Logger.log(TAG_6 + "loadLatestMessagesIfAny" + ", jid:" + dialogJid + ", afterUuid:" + afterId + ", forGroup" + forGroup);
            if (forGroup) {
                getXmppConnection().loadMoreMucMessages(dialogJid, null, afterId, true, listener);
            } else {
                getXmppConnection().loadMoreUserMessages(dialogJid, null, afterId, true, listener);
            }
        } else {
            Logger.log(TAG_6 + "loadMoreUserMessages" + " No chat service");
            if (listener != null) {
                listener.onError("");
            }
        }
    }


    /**
     * For groups, the listener is called at once without a server query. For single chats it is
     * called once the connection returns the last activity, and not at all when the connection is
     * invalid.
     */
    public void getLastActivity(String userJid, boolean forGroup, OnUserActivityUpdatedListener activityUpdatedListener) {

        if (forGroup) {
            if (activityUpdatedListener != null) {
                activityUpdatedListener.onLastActivityUpdated();
            }
        } else {
            if (isValidXmppConnection()) {

                getXmppConnection().getLastUserActivity(userJid, () -> {
                    if (activityUpdatedListener != null) {
                        activityUpdatedListener.onLastActivityUpdated();
                    }
                });
            }
        }

    }

    public void refreshData() {
        if (isValidXmppConnection()) {
            getXmppConnection().refreshData();
        }
    }

    public void loadChatHistory() {
        if (isValidXmppConnection()) {
            getXmppConnection().loadChatHistory();
        }
    }

    public void updateChatService(boolean isLoadingService) {
        if (uiUserLoginToChatCallBack != null) {
            uiUserLoginToChatCallBack.onLoginToChatUpdate(isLoadingService);
        }
    }


    /**
     * Sends composing while the user types and paused otherwise. The dialog's group flag is passed
     * along with the state.
     */
    public void sendTypingStatus(ChatDialog dialog, boolean isTyping) {
        if (isValidXmppConnection() && dialog != null) {
            getXmppConnection().sendChatStatus(dialog.getId(), isTyping ? ChatState.composing : ChatState.paused, dialog.isGroupChat());
        }
    }

    /**
     * When there is no valid connection, the callback gets COMMUNICATION_MODULE_UNAVAILABLE
     * instead.
     */
    public void createRoomIfNot(String title, String dialogId, boolean isPrivate, UiGroupChatCreatedCallBack callBack) {
        if (isValidXmppConnection()) {
            getXmppConnection().createRoomIfNotExist(dialogId, title, isPrivate, callBack);
        } else if (callBack != null) {
            callBack.onUiGroupChatCreatedError(COMMUNICATION_MODULE_UNAVAILABLE);
        }
    }


    /**
     * Unsubscribes from the room on a worker thread. Without a connection or a room JID, the user
     * sees COMMUNICATION_MODULE_UNAVAILABLE.
     */
    public void deleteRoom(String roomJid) {

        if (isValidXmppConnection() && TextUtils.isValidValues(roomJid)) {
            Runnable runable = () -> {
                getXmppConnection().UnsubscribeRoom(roomJid);

            };
            CustomThread.getInstance().startOrphanThreadCall(runable);
        } else {
            showToast(COMMUNICATION_MODULE_UNAVAILABLE);
        }
    }

    public void removeRoomMember(String dialogId, String userJid) {

        if (isValidXmppConnection() && TextUtils.isValidValues(dialogId)) {
            Runnable runable = () -> {
                getXmppConnection().removeOwnerFromGroup(dialogId, userJid);
            };
            CustomThread.getInstance().startOrphanThreadCall(runable);
        } else {
            showToast(COMMUNICATION_MODULE_UNAVAILABLE);
        }

    }

    public void setOnChatSnoozeUpdatedListener(OnChatSnoozeSettingsUpdated onChatSnoozeUpdatedListener) {
        this.onChatSnoozeUpdatedListener = onChatSnoozeUpdatedListener;
    }

    public void notifySnoozeSettingUpdated() {
        if (onChatSnoozeUpdatedListener != null)
            onChatSnoozeUpdatedListener.onChatSnoozeUpdated();
    }

    public void setMessageStatusListener(UIMessageStatusListener uiMessageStatusListener) {
        this.mUIMessageStatusListener = uiMessageStatusListener;
    }

    /**
     * Routes to onMessageRead or onMessageDelivered. The listener receives the message id before
     * the dialog id.
     */
    public void updateMessageStatus(String dialogId, String messageId, boolean isRead) {
        if (mUIMessageStatusListener != null) {
            if (isRead)
                mUIMessageStatusListener.onMessageRead(messageId, dialogId);
            else
                mUIMessageStatusListener.onMessageDelivered(messageId, dialogId);
        }
    }

    public void resetChatMarkAsRead() {
        markChatAsReadListener = null;
    }

    /**
     * Asks the connection to validate itself; the boolean result is not used here.
     */
    public void checkChatConnection() {
        if (getXmppConnection() != null) {
            getXmppConnection().isConnectionValid();
        }
    }

    /**
     * Acts only while a timer runs: it cancels the timer, resets the times and sends the end
     * message. For a new call: a billable patient call with elapsed time asks for a transcript and
     * posts once the user answers. A non-billable patient call posts nothing. A call failing the
     * patient condition posts the time with no comment. The call object must exist while the timer
     * runs.
     */
    public void stopCallTimer() {

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            startTime = 0;
            endTime = 0;
            sendCallMessage(mCallingTime, 4);
            // seconds keeps its last value from CallTimerTask, because it is not reset along with
            // startTime and endTime.
            if (getInstance(mContext).getCallGroup().getCall().isNewCall) {
                if (seconds > 0 &&
                        MainActivity.sMainInstance != null &&
                        getCallGroup().isPatientCall) {
                    if (getCallGroup().isBillable) {
                        String msg = "What did you talk about ?";
                        DialogUtil.showCommentsDialog(MainActivity.sMainInstance, "Call Transcript", msg, "", true,
                                comments -> postCallTime(seconds, true, comments));

                    } else if (ListUtil.isValidList(getCallGroup().mPatientList)) {
                        DialogUtil.isActivityAlive(MainActivity.sMainInstance);
                    }
                } else {
                    postCallTime(seconds, true, "");
                }
            }

        } else if (!mCallEndMsgSent) {
            mCallEndMsgSent = true;
            sendCallMessage(mCallingTime, 4);
        }
    }

    /**
     * Rebuilds mPatientDataList with one entry per calling patient, each with empty comments.
     * mPatientList must not be null.
     */
    private void populatePatientData() {

        mPatientDataList.clear();
        for (Patient p : getCallGroup().mPatientList) {
            PatientLinkData model = new PatientLinkData();
            model.patient = p;
            model.callMinutes = "100";
            model.comments = "";
            mPatientDataList.add(model);
        }
    }


    /**
     * Falls back to the stored preference name when the user table has no name.
     */
    private String getChatUserName() {
        String name = getUserName(IMUtil.getIMUserId());
        if (!name.isEmpty()) {
            return name;
        }
        name = DocToMeApplication.prefs.getUserName();
        return name;
    }


    /**
     * OFFLINE without internet. Otherwise ONLINE only when the stored flag is set and the XMPP
     * connection is valid.
     */
    public String getChatUserStatus() {
        String chatOnlineStatus = Constants.OFFLINE;
        if (!NetworkUtil.isInternetConnected(mContext))
            return chatOnlineStatus;
        else if (isCurrentUserOnline()) {
            chatOnlineStatus = Constants.ONLINE;
        } else {
            chatOnlineStatus = Constants.OFFLINE;
        }
        return chatOnlineStatus;
    }

    public IMUser getUserById(long currentUserId) {
        return UsersDatabaseManager.getUserById(mContext, currentUserId);
    }

    public IMUser getUserByJId(String userId) {
        return UsersDatabaseManager.getUserByJId(userId);
    }


    /**
     * Uses the dialog's own name when it is valid, otherwise the participants' first names.
     */
    public String getGroupName(ChatDialog chatDialog) {
        String dialogName = "" + chatDialog.getName();
        if (TextUtils.isTextValid(dialogName)) {
            return dialogName;
        }

        return getGroupOpponentsNames(mContext, chatDialog.getParticipants());
    }

    /**
     * Linear search of remoteVideoTrackList by user id; returns null when there is no match.
     */
    public OpponentViewHolder getViewHolderByUserId(int userId) {
        int size = getCallGroup().remoteVideoTrackList.size();
        for (int i = 0; i < size; i++) {
            if (getCallGroup().remoteVideoTrackList.valueAt(i).userId == userId) {
                return getCallGroup().remoteVideoTrackList.valueAt(i);
            }
        }
        return null;
    }


    /**
     * Returns a new holder with the user's name and status Initialize. The caller sets position.
     */
    public OpponentViewHolder getOpponentViewHolder(int id) {
        OpponentViewHolder holder = new OpponentViewHolder();
        holder.userId = id;
        holder.name = getUserName(id);
        holder.status = "Initialize";
        return holder;
    }

    private QBWrapper getQBInstance() {
        return null;
    }

    private void setRemoteVideoTrack(Integer userId) {
    }

    public void changeVideoSettings(boolean videoSettingEnable) {
        Logger.log(TAG_6 + " isVideoEnable ::" + videoSettingEnable);
        getCallGroup().selfVideoEnable = videoSettingEnable;
        Logger.log(TAG_6 + " getCallGroup().selfVideoEnable ::" + getCallGroup().selfVideoEnable);
    }


    public List<IMUser> getUserByName(String rawNames) {
        return UsersDatabaseManager.getUserByName(mContext, rawNames);
    }


    public void loadDialogMessagesById(String remoteJid, LoadDialogMessagesCallBack loadDialogMessagesCallBack) {
        Logger.log("loadDialogMessagesById ::" + remoteJid);
    }


    public void addGuestIntoLocalDatabase(final ArrayList<Appointment.ExternalUser> externalPatientList) {
    }

    public void loadCallingPatients() {
    }

    private OnChatStatusListener onChatTypingStatusListener;

    public void setChatTypingStatusListener(OnChatStatusListener chatTypingStatusListener) {
        this.onChatTypingStatusListener = chatTypingStatusListener;
    }

    public boolean isValidChatTypingStatusListener() {
        return onChatTypingStatusListener != null;
    }

    public OnChatStatusListener getOnChatTypingStatusListener() {
        return this.onChatTypingStatusListener;
    }

    /**
     * Blocks on a direct HTTP request and returns a user built from the response. It returns null
     * for a blank JID, an invalid response code, invalid data or any exception. The tag defaults
     * to group_member, and the user is saved locally only when forceAdd is set.
     */
    public IMUser loadMissingProvider(String jid, String tag, boolean forceAdd) {
        if (!TextUtils.isTextValid(jid)) {
            return null;
        }
        IMUser imUser = null;
        String url = Urls.getUserFromJidUrl();
        url = String.format(url, AppData.getUserToken(), jid);
        try {
            StringBuilder builder = ServiceUtil.getInstance().callServiceWithHttpConnection(url, false);
            MissingUserDataModel model = GsonUtil.getGson().fromJson(builder.toString(), MissingUserDataModel.class);
            boolean isValid = model != null && model.response != null && ServiceUtil.isValidCode(model.response.code);
            if (isValid) {
                if (model.isValidData()) {
                    imUser = new IMUser(jid, model.getName(), false);
                    imUser.setTag(TextUtils.isTextValid(tag) ? tag : "group_member");
                    if (TextUtils.isTextValid(model.getSpeciality())) {
                        imUser.setSpeciality(model.getSpeciality());
                    }
                    if (TextUtils.isTextValid(model.getID())) {
                        imUser.setUserId(model.getID());
                    }
                    if (forceAdd) {
                        UsersDatabaseManager.saveUser(imUser);
                    }
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }

        return imUser;
    }

    /**
     * Tag and save flag for the pending user-list request, written by loadMissingProviders and
     * read by userListCallBack. A second request sent before the first answers changes them for
     * both requests.
     */
    private String mType = "";
    private boolean mSaveInDb;

    /**
     * Target of the CallBack made in loadMissingProviders. Builds one user per returned entry,
     * tagged with the stored tag or group_member, and saves them only when mSaveInDb was set. Any
     * exception during parsing is ignored.
     */
    public void userListCallBack(Object from, Object data) {
        try {
            MissingUserListModel.getInstance().setList((MissingUserListModel) data);
            MissingUserListModel model = MissingUserListModel.getInstance();
            if (model.isValidData()) {
                for (MissingUserListModel.Data listData : model.response.data) {
                    IMUser imUser = new IMUser(listData.getJid(), listData.getName(), false);

                    imUser.setTag(TextUtils.isTextValid(mType) ? mType : "group_member");
                    if (TextUtils.isTextValid(listData.getSpeciality())) {
                        imUser.setSpeciality(listData.getSpeciality());
                    }
                    if (TextUtils.isTextValid(listData.getId())) {
                        imUser.setUserId(listData.getId());
                    }
                    if (mSaveInDb) {
                        UsersDatabaseManager.saveUser(imUser);
                    }

                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sends the JID list as one JSON string field. jidList is expected to end with exactly one
     * separator character.
     */
    public void loadMissingProviders(String jidList, String tag, boolean forceAdd) {
        if (!TextUtils.isTextValid(jidList)) {
            return;
        }
        mType = tag;
        mSaveInDb = forceAdd;
        String url = Urls.getUserListFromJidUrl();
        url = String.format(url, AppData.getUserToken());

        JSONObject jsonObject = new JSONObject();
        try {
            // drops the trailing separator of the jid list
            jsonObject.put("jids", jidList.substring(0, jidList.length() - 1));
            BaseService service = new BaseService(MainActivity.sMainInstance);
            CallBack callBack = new CallBack(this, "userListCallBack");
            service.postWithJson(url, jsonObject, callBack, MissingUserListModel.getInstance(), false);

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Maps true to the available presence type and false to unavailable. Nothing is sent without a
     * valid connection.
     */
    public void updateUserPresence(boolean presence) {
        if (isValidXmppConnection()) {
            getXmppConnection().setPresence(presence ? Presence.Type.available : Presence.Type.unavailable);
        }
    }

    /**
     * Joins the room and loads its history on a worker thread. A blank JID does nothing, and a
     * missing connection shows COMMUNICATION_MODULE_UNAVAILABLE.
     */
    public void joinRoomAndLoadHistory(String mRoomJid, boolean isPrivate, boolean isNewGroup) {
        if (!TextUtils.isValidValues(mRoomJid)) {
            return;
        }
        if (isValidXmppConnection()) {

            Runnable runable = () -> {
                getXmppConnection().joinRoomAndLoadHistory(mRoomJid, isPrivate, isNewGroup);

            };
            CustomThread.getInstance().startOrphanThreadCall(runable);

        } else {
            showToast(COMMUNICATION_MODULE_UNAVAILABLE);
        }
    }

    /**
     * Deletes every cached message, after stopping the history thread, but only when neither the
     * recent chat fragment nor the chat fragment is in the back stack.
     */
    public void clearMessages(FragmentActivity act) {
        boolean recentFrag = Util.isFragInStack(act, RecentChatFragment.class.getName());
        if (!recentFrag) {
            recentFrag = Util.isFragInStack(act, ChatFragment.class.getName());
        }
        if (!recentFrag) {
            if (isValidXmppConnection()) {
                getXmppConnection().stopChatHistoryThread();
            }
            DocToMeApplication.getAppDB().messagesDao().deleteAll();
        }
    }


    /**
     * Tells the server about new room members on a worker thread. to_jid lists the current
     * participants plus self. users lists the new members, plus self when params is true. The
     * answer goes to performAddMembersInRoomCallBack.
     */
    public void performAddMemberInRoomService(ChatDialog chatDialog, ArrayList<IMUser> newUsers, boolean params) {
        if (chatDialog == null) {
            return;
        }

        Runnable runable = () -> {
            String url = Urls.getAddMemberInRoomApiUrl();
            url = String.format(url, AppData.getUserToken());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("from_jid", IMUtil.getUserJid());
                jsonObject.put("from_name", AppData.getInstance().getCurrentUserFullName());
                jsonObject.put("conversation_jid", chatDialog.getId());
                jsonObject.put("conversation_title", chatDialog.getName());
                JSONArray jidArray = new JSONArray();
                if (ListUtil.isValidList(chatDialog.getParticipants())) {
                    for (IMUser user : chatDialog.getParticipants()) {
                        jidArray.put(user.getJid());
                    }
                }
                jidArray.put(IMUtil.getUserJid()); //Add self
                jsonObject.put("to_jid", jidArray); //Add all jids
                JSONArray users = new JSONArray();
                if (ListUtil.isValidList(newUsers)) {
                    for (IMUser user : newUsers) {
                        JSONObject object = new JSONObject();
                        object.put("name", user.getFullName());
                        object.put("jid", user.getJid());
                        users.put(object);
                    }
                }

                if (params) {
                    JSONObject object = new JSONObject();
                    object.put("name", IMUtil.getSelfUser().getFullName());
                    object.put("jid", IMUtil.getUserJid());
                    users.put(object);

                }

                jsonObject.put("users", users);
                BaseService service = new BaseService(mContext);
                CallBack callBack = new CallBack(this, "performAddMembersInRoomCallBack");
                service.postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        };
        CustomThread.getInstance().startThreadCall(runable);
    }


    /**
     * Stores the shared GeneralModel and logs it; no listener is called.
     */
    public void performAddMembersInRoomCallBack(Object from, Object data) {
        GeneralModel model = (GeneralModel) data;
        GeneralModel.getInstance().setList(model);
        Logger.log(TAG_6 + "performAddMembersInRoomCallBack called code:" + Constants.getGeneralCode() + ", msg:" + Constants.getGeneralMsg());
    }

    /**
     * Stores the listener, then posts a delivered mark with the message's stanza id and its time
     * formatted as yyyy-MM-dd HH:mm:ss. Recipients are the room participants for groups, or the
     * dialog JID for single chats, plus self. A null dialog or message returns without calling the
     * listener.
     */
    public void performMarkChatAsDeliveredService(ChatDialog mChatDialog, MessageCache mChatMessage, LoadApiListener listener) {
        if (mChatDialog == null) {
            return;
        }
        if (mChatMessage == null) {
            return;
        }
        Runnable runable = () -> {
            // Kept in a field for the callback, so a later call replaces the listener of an
            // earlier call that has not answered yet.
            markChatAsDeliveredListener = listener;
            String url = Urls.getMarkChatDeliveredUrl();
            url = String.format(url, AppData.getUserToken());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("jid", IMUtil.getUserJid());
                jsonObject.put("conversation_jid", mChatDialog.getId());
                jsonObject.put("stanza_id", mChatMessage.getId());
                jsonObject.put("timestamp", DateTimeUtil.getDateTimeFromMilliSeconds(mChatMessage.getTime(), "yyyy-MM-dd HH:mm:ss"));
                JSONArray jidArray = new JSONArray();
                if (mChatDialog.isGroupChat()) {
                    if (ListUtil.isValidList(mChatDialog.getParticipants())) {
                        for (IMUser user : mChatDialog.getParticipants()) {
                            jidArray.put(user.getJid());
                        }
                    }
                } else {
                    jidArray.put(mChatDialog.getId());
                }
                jidArray.put(IMUtil.getUserJid());
                jsonObject.put("to_jid", jidArray); //Add all jids
                BaseService service = new BaseService(mContext);
                CallBack callBack = new CallBack(this, "performMarkChatAsDeliveredCallback");
                service.postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), false);
            } catch (Exception e) {
                Logger.logException(e);
            }

        };
        CustomThread.getInstance().startThreadCall(runable);
    }


    /**
     * The listener stays set after it is used.
     */
    public void performMarkChatAsDeliveredCallback(Object from, Object data) {
        GeneralModel model = (GeneralModel) data;
        GeneralModel.getInstance().setList(model);
        Logger.log(TAG_6 + "performMarkChatAsDeliveredCallback called code:" + Constants.getGeneralCode() + ", msg:" + Constants.getGeneralMsg());

        if (markChatAsDeliveredListener != null) {
            markChatAsDeliveredListener.onLoadData(ServiceUtil.isGeneralCodeValid());
        }
    }

    /**
     * Reuses cached delivery info unless refresh is set. Single chats add the current user's JID
     * to the query.
     */
    public void loadChatMessagesInfoService(boolean refresh, ChatDialog chatDialog, LoadApiListener listener) {
        if (chatDialog == null) {
            return;
        }
        if (!refresh && ChatMessageDeliveryInfoModel.getInstance().isValidData()) {
            if (listener != null) {
                listener.onLoadData(true);
            }
            return;
        }
        mLoadChatMessagesInfoListener = listener;
        String url = Urls.getChatMessagesInfoUrl();
        url = String.format(url, AppData.getUserToken(), chatDialog.getId());
        if (!chatDialog.isGroupChat()) {
            url += "&jid=" + IMUtil.getUserJid();
        }
        BaseService service = new BaseService(mContext);
        CallBack callBack = new CallBack(this, "loadChatMessagesInfoCallback");
        service.get(url, callBack, ChatMessageDeliveryInfoModel.getInstance(), false);
    }

    /**
     * Reports through the listener stored by loadChatMessagesInfoService; that listener is not
     * cleared afterwards.
     */
    public void loadChatMessagesInfoCallback(Object from, Object data) {
        ChatMessageDeliveryInfoModel model = (ChatMessageDeliveryInfoModel) data;
        ChatMessageDeliveryInfoModel.getInstance().setList(model);
        Logger.log(TAG_6 + "performMarkChatAsDeliveredCallback called code:" + ChatMessageDeliveryInfoModel.getInstance().response.code + ", msg:" + ChatMessageDeliveryInfoModel.getInstance().response.message);
        if (mLoadChatMessagesInfoListener != null) {
            mLoadChatMessagesInfoListener.onLoadData(ServiceUtil.isValidCode(ChatMessageDeliveryInfoModel.getInstance().response.code));
        }
    }


    public void pingUserById(Integer userId) {

    }

    public void setScreenShareListener(OnScreenShareListener mScreenSharedListener) {
    }

    private LoadApiListener markChatAsReadListener;
    private LoadApiListener markChatAsDeliveredListener;

    /**
     * On a worker thread, loads messages newer than the last archived message stored for the
     * dialog. Chat listeners are refreshed when any messages arrive. Nothing is fetched when the
     * dialog is null, the connection is invalid, or no stored message exists.
     */
    public void updateMessageHistory(Context act, ChatDialog chatDialog) {
        if (chatDialog == null) {
            return;
        }

        if (!isValidXmppConnection()) {
            return;
        }

        final Context context = act;
        Logger.log(TAG_6 + "updateMessageHistory for :" + chatDialog.getId());
        Runnable runable = () -> {
            String afterId = null;
            MessageCache chatMessage = null;
            if (chatDialog.isGroupChat()) {
                chatMessage = DocToMeApplication.getAppDB().messagesDao().getLastMessageForMamForMuc(chatDialog.getId(), "chat_group");
            } else {
                chatMessage = DocToMeApplication.getAppDB().messagesDao().getLastMessageForMam(chatDialog.getId(), "chat_single");
            }

            if (chatMessage == null) {
                return;
            }
            afterId = chatMessage.getMamId();

            getInstance(context).loadLatestMessagesIfAny(chatDialog.getId(), afterId, true, new LoadMoreChatListener() {
                @Override
                public void onMoreMessagesLoaded(MessageCache[] messages) {
                    callChatUpdateListener();
                }

                @Override
                public void onError(String errMsg) {
                }
            });
        };
        CustomThread.getInstance().startThreadCall(runable);
    }


    /**
     * Runs performRemoveMemberInRoomService on a worker thread. The boolean is passed through as
     * its progress flag.
     */
    public void performRemoveMemberInRoomServiceThread(final FragmentActivity act, final ChatDialog chatDialog, final ArrayList<IMUser> removedUserIds, String message, final boolean isForRemoveMember, LoadApiListener listener) {

        if (chatDialog == null) {
            return;
        }
        Runnable runable = () -> performRemoveMemberInRoomService(act, chatDialog, removedUserIds, message, isForRemoveMember, listener);
        CustomThread.getInstance().startThreadCall(runable);
    }

    /**
     * First sends the message to the room. The server is told about the removed users from the
     * send callback, whatever isSent reports. With the progress flag, the dialog appears first;
     * performRemoveMembersInRoomCallBack closes it when a listener is set, and a JSON error closes
     * it at once. getXmppConnection must not return null.
     */
    public void performRemoveMemberInRoomService(final FragmentActivity act, final ChatDialog chatDialog, final ArrayList<IMUser> removedUserIds, String message, final boolean serviceProgress, LoadApiListener listener) {
        if (chatDialog == null) {
            return;
        }
        if (!ListUtil.isValidList(removedUserIds)) {
            return;
        }

        if (serviceProgress) {
            ServiceProgressDialog.showDialog(act);
        }
        MessageBuilder messageBuilder = MessageBuilder.buildMessage(UuidStanzaIdSource.INSTANCE.getNewStanzaId());
        Message chatMessage;
        chatMessage = messageBuilder.ofType(Message.Type.groupchat).setBody(message).build();
        getXmppConnection().sendGroupMessage(chatDialog, chatMessage, null, isSent -> {
            String url = Urls.getRemoveMemberInRoomApiUrl();
            url = String.format(url, AppData.getUserToken());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("from_jid", IMUtil.getUserJid());
                jsonObject.put("from_name", AppData.getInstance().getCurrentUserFullName());
                jsonObject.put("conversation_jid", chatDialog.getId());
                jsonObject.put("conversation_title", chatDialog.getName());

                JSONArray jidArray = new JSONArray();
                if (ListUtil.isValidList(chatDialog.getParticipants())) {
                    for (IMUser user : chatDialog.getParticipants()) {
                        jidArray.put(user.getJid());
                    }
                }
                jidArray.put(IMUtil.getUserJid()); //Add self
                jsonObject.put("to_jid", jidArray); //Add all jids
                JSONArray users = new JSONArray();
                if (ListUtil.isValidList(removedUserIds)) {
                    for (IMUser user : removedUserIds) {
                        JSONObject object = new JSONObject();
                        object.put("name", user.getFullName());
                        object.put("jid", user.getJid());
                        users.put(object);
                    }
                }
                jsonObject.put("users", users);
                mRemoveUsersListener = listener;
                BaseService service = new BaseService(mContext);
                CallBack callBack = new CallBack(this, "performRemoveMembersInRoomCallBack");
                service.postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), serviceProgress);
            } catch (Exception e) {
                Logger.logException(e);
                if (serviceProgress) {
                    ServiceProgressDialog.dismissDialog();

                }
            }
        });

    }

    private LoadApiListener mRemoveUsersListener;

    /**
     * Clears the listener after one use, so each removal answers its own listener only once.
     */
    public void performRemoveMembersInRoomCallBack(Object fromService, Object data) {
        GeneralModel model = (GeneralModel) data;
        GeneralModel.getInstance().setList(model);
        Logger.log(TAG_6 + "performAddMembersInRoomCallBack called code:" + Constants.getGeneralCode() + ", msg:" + Constants.getGeneralMsg());
        if (mRemoveUsersListener != null) {
            mRemoveUsersListener.onLoadData(ServiceUtil.isGeneralCodeValid());
            mRemoveUsersListener = null;
            ServiceProgressDialog.dismissDialog();
        }
    }

    /**
     * After a successful removal that took out only the current user, also unsubscribes from the
     * room. listener must not be null, because it is called without a check.
     */
    public void checkOutGroupWithJid(FragmentActivity act, ArrayList<IMUser> checkedOutUsers,
                                     ChatDialog currentChatDialog, String message, boolean showProgress, LoadApiListener listener) {

        if (act == null || currentChatDialog == null) {
            return;
        }
        if (!ListUtil.isValidList(checkedOutUsers)) {
            return;
        }
        ComManager.getInstance(act).performRemoveMemberInRoomService(act, currentChatDialog,
                checkedOutUsers, message, showProgress, new LoadApiListener() {
                    @Override
                    public void onLoadData(boolean isSuccess) {
                        if (isSuccess) {
                            if (ListUtil.isSizeOne(checkedOutUsers) && IMUtil.isSelfUser(checkedOutUsers.get(0).getJid())) {
                                ComManager.getInstance(mContext).deleteRoom(currentChatDialog.getId());
                            }
                        }
                        listener.onLoadData(isSuccess);
                    }
                });

    }

    /**
     * Cached pool of daemon threads named for chat logs. Uncaught exceptions are logged together
     * with the thread name.
     */
    private static void initExecutorService() {
        MESSAGES_CACHED_EXECUTOR_SERVICE = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setName("ChatLogs MESSAGES_CACHED_EXECUTOR_SERVICE Executor");
            thread.setDaemon(true);
            thread.setUncaughtExceptionHandler((failedThread, e) -> Logger.log("ComManager ChatLogs" + failedThread.getName()
                    + " encountered uncaught exception" + e.getLocalizedMessage()));
            return thread;
        });
    }

    /**
     * Rebuilds the pool when it is missing or shut down, then submits the task and keeps its
     * Future so stopMessagesCachedThread can cancel it.
     */
    public static void asyncGo(Runnable runnable) {
        ExecutorService service = MESSAGES_CACHED_EXECUTOR_SERVICE;
        if (service == null || service.isShutdown()) {
            initExecutorService();
        }
        Future<?> future = MESSAGES_CACHED_EXECUTOR_SERVICE.submit(runnable);
        RUNNABLE_TAKS.add(future);
    }

    /**
     * Cancels unfinished tasks with interruption, forgets all futures, and shuts the pool down at
     * once; any exception is ignored. A later asyncGo starts a new pool.
     */
    public static void stopMessagesCachedThread() {
        try {
            ExecutorService service = MESSAGES_CACHED_EXECUTOR_SERVICE;
            if (service != null && !service.isShutdown()) {
                RUNNABLE_TAKS.forEach(future -> {
                    if (!future.isDone()) {
                        future.cancel(true);
                    }
                });
                RUNNABLE_TAKS.clear();
                MESSAGES_CACHED_EXECUTOR_SERVICE.shutdownNow();
            }
        } catch (Exception e) {
        }
    }

    public void leaveGroupChat(FragmentActivity activity, ChatDialog dialog, IMUser userToRemove,
                               LoadApiListener listener) {
        boolean isSelfUser = IMUtil.isSelfUser(userToRemove.getJid());
        DialogUtil.showConformationDialog(activity, activity.getString(R.string.confirmation),
                activity.getString(isSelfUser ? R.string.leave_group_msg : R.string.remove_user_group_msg), status -> {
                    if (DialogUtil.isAccept(status)) {
                        String leftMessage = "@" + userToRemove.getBareJid() + " has left group";
                        String message = !isSelfUser
                                ? "@" + IMUtil.getSelfUser().getBareJid() + " has removed @" + userToRemove.getBareJid() + " "
                                : leftMessage;
                        ArrayList<IMUser> removedUsers = new ArrayList<>();
                        removedUsers.add(userToRemove);
                        getInstance(mContext).performRemoveMemberInRoomService(activity, dialog, removedUsers, message, true, listener);
                    }
                });
    }

    /**
     * Copies selectedUsers before the worker runs, then posts a message notification. to_jid holds
     * the opponents plus self, and the title is sent only for a new conversation. Tags are sent
     * only when tagged JIDs exist, and the last message body and type only when a message is
     * given. performNotificationCallBack calls the listener once and then clears it.
     */
    public void performChatNotificationService(String jid, String name, ArrayList<IMUser> selectedUsers, boolean isNew, ArrayList<String> taggedJids, MessageCache mChatMessage, LoadApiListener listener) {
        String send_jid = jid;
        String title = name;

        ArrayList<IMUser> opponents = new ArrayList<>();
        if (ListUtil.isValidList(selectedUsers)) {
            opponents.addAll(selectedUsers);
        }
        Runnable runable = () -> {
            String url = Urls.getPostMessageNotificationUrl();
            url = String.format(url, AppData.getUserToken());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("from_jid", IMUtil.getUserJid());
                jsonObject.put("from_name", AppData.getInstance().getCurrentUserFullName());
                jsonObject.put("conversation_jid", send_jid);
                if (isNew) {
                    jsonObject.put("conversation_title", title);
                }

                JSONArray jidArray = new JSONArray();
                if (ListUtil.isValidList(opponents)) {
                    for (IMUser user : opponents) {
                        jidArray.put(user.getJid());
                    }
                }

                jidArray.put(IMUtil.getUserJid()); //Add self
                jsonObject.put("to_jid", jidArray); //Add all jids

                JSONArray taggedArray = new JSONArray();
                if (ListUtil.isValidList(taggedJids)) {
                    for (String jids : taggedJids) {
                        taggedArray.put(jids);
                    }
                    jsonObject.put("tags", taggedArray);
                }

                if (mChatMessage != null) {
                    jsonObject.put("last_message", mChatMessage.getBody());
                    jsonObject.put("last_message_type", mChatMessage.getMessageTypeKey());
                }
                mChatNotifListener = listener;
                BaseService service = new BaseService(mContext);
                CallBack callBack = new CallBack(this, "performNotificationCallBack");
                service.postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        };
        CustomThread.getInstance().startThreadCall(runable);
    }

    public void performNotificationCallBack(Object fromService, Object data) {
        GeneralModel model = (GeneralModel) data;
        GeneralModel.getInstance().setList(model);
        Logger.log(TAG_6 + "performNotificationCallBack called code:" + Constants.getGeneralCode() + ", msg:" + Constants.getGeneralMsg());
        if (mChatNotifListener != null) {
            mChatNotifListener.onLoadData(ServiceUtil.isGeneralCodeValid());
            mChatNotifListener = null;
        }
    }


    public boolean isJidMuc(String dialogId) {
        return RoosterConnection.isJidMuc(dialogId);
    }

    /**
     * Sends the same body and recipients as performMarkChatAsDeliveredService, but to the read
     * endpoint. Its listener stays set until resetChatMarkAsRead clears it.
     */
    public void performMarkChatAsReadService(ChatDialog mChatDialog, MessageCache mChatMessage, LoadApiListener listener) {
        if (mChatDialog == null) {
            return;
        }
        if (mChatMessage == null) {
            return;
        }


        Runnable runable = () -> {
            markChatAsReadListener = listener;
            String url = Urls.getMarkChatReadUrl();
            url = String.format(url, AppData.getUserToken());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("jid", IMUtil.getUserJid());
                jsonObject.put("conversation_jid", mChatDialog.getId());
                jsonObject.put("stanza_id", mChatMessage.getId());
                jsonObject.put("timestamp", DateTimeUtil.getDateTimeFromMilliSeconds(mChatMessage.getTime(), "yyyy-MM-dd HH:mm:ss"));
                JSONArray jidArray = new JSONArray();
                if (mChatDialog.isGroupChat()) {
                    if (ListUtil.isValidList(mChatDialog.getParticipants())) {
                        for (IMUser user : mChatDialog.getParticipants()) {
                            jidArray.put(user.getJid());
                        }
                    }
                } else {
                    jidArray.put(mChatDialog.getId());
                }
                jidArray.put(IMUtil.getUserJid());
                jsonObject.put("to_jid", jidArray); //Add all jids
                BaseService service = new BaseService(mContext);
                CallBack callBack = new CallBack(this, "performMarkChatAsReadCallback");
                service.postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), false);
            } catch (Exception e) {
                Logger.logException(e);
            }

        };
        CustomThread.getInstance().startThreadCall(runable);
    }


    public void performMarkChatAsReadCallback(Object fromService, Object data) {
        GeneralModel model = (GeneralModel) data;
        GeneralModel.getInstance().setList(model);
        Logger.log(TAG_6 + "performMarkChatAsReadCallback called code:" + Constants.getGeneralCode() + ", msg:" + Constants.getGeneralMsg());
        if (markChatAsReadListener != null) {
            markChatAsReadListener.onLoadData(ServiceUtil.isGeneralCodeValid());
        }
    }

    /**
     * Returns cached unread counts unless refresh is set, notifying chat update listeners when
     * asked. Without the current user's JID it returns and never calls the listener. Otherwise it
     * requests the counts with the time zone offset appended, stores the parsed model, and reports
     * whether the response code is valid. A null body, a parse error or a request error all report
     * false.
     */
    public void performLoadUnreadCountService(boolean refresh, final LoadApiListener listener, boolean updateListener) {
        Logger.log(TAG_6 + " getDialogs performLoadUnreadCountService inside");
        if (!refresh && ChatUnreadCountModel.getInstance().isValidData()) {
            invokeSuccess(listener);
            if (updateListener) {
                callChatUpdateListener();
            }
            return;
        }
        if (!TextUtils.isTextValid(IMUtil.getUserJid())) {
            return;
        }
        String url = Urls.getReadChatCountUrl();
        url = String.format(url, AppData.getUserToken(), IMUtil.getUserJid());

        url = BaseService.getTimeZoneOffSet(url);
        ServiceUtil.getInstance().callServiceAsString(url, System.currentTimeMillis() + "", new ServiceResponseAsStringListener() {
            @Override
            public void setSuccessResult(String result) {

                Logger.log(TAG_6 + " getDialogs performLoadUnreadCountService setSuccessResult");
                if (result != null) {
                    ChatUnreadCountModel model = null;

                    try {
                        model = GsonUtil.getGson().fromJson(result, ChatUnreadCountModel.class);
                        ChatUnreadCountModel.getInstance().setList(model);
                        boolean isSuccess = ServiceUtil.isValidCode(ChatUnreadCountModel.getInstance().response.code);
                        if (isSuccess && updateListener) {
                            callChatUpdateListener();
                        }
                        if (listener != null) {
                            listener.onLoadData(isSuccess);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);

                        invokeError(listener);
                    }
                } else {
                    invokeError(listener);
                }
            }

            @Override
            public void setErrorResult(String errMsg) {
                Logger.log(TAG_6 + " getDialogs performLoadUnreadCountService setErrorResult " + errMsg);
                invokeError(listener);
            }
        });
    }

    private void invokeError(LoadApiListener listener) {
        if (listener != null) {
            listener.onLoadData(false);
        }
    }

    private void invokeSuccess(LoadApiListener listener) {
        if (listener != null) {
            listener.onLoadData(true);
        }
    }

    private void callUserUpdatedListener(String userJid, boolean isOnline) {
        if (mOnUserStatusListener != null) {
            mOnUserStatusListener.userStatusUpdated(userJid, isOnline);
        }
    }

    /**
     * Needs both the stored online flag and a valid XMPP connection.
     */
    public boolean isCurrentUserOnline() {
        return DocToMeApplication.prefs.getUserOnline() && isValidXmppConnection();
    }

    /**
     * Stores the flag only when the current user's JID is set, but the listener is told in either
     * case.
     */
    public void setCurrentUserStatus(boolean isOnline) {
        if (TextUtils.isTextValid(IMUtil.getUserJid())) {
            DocToMeApplication.prefs.setUserOnline(isOnline);
        }
        callUserUpdatedListener(IMUtil.getUserJid(), isOnline);
    }

    public void addUserToRoaster(Integer userId) {
    }

    public void enableOrDisableAudio(boolean isAudioEnable) {
    }

    public void handleGroupChatSystemMessages(String dialogId) {
    }

    public void handleSelfAccept(String userId, String fromUser, String dialogKey) {
    }

    public void loadDialogFromServer(String dialogId, OnLoadSettingListener loadListener) {
    }

    public void markMessageAsDelivered(ChatDialog chatDialog, MessageCache message) {
    }

    public void performDeleteMessage(MessageCache chatMessage) {
    }

    public void performResendMessage(MessageCache messageCache) {
    }

    public void performShareScreen(Intent data) {
    }

    public void performSystemMessages(ChatDialog chatDialog, ArrayList<IMUser> invitedUsers) {
    }

    public void performUnreadCount() {
    }

    public void setInComingMessageListener(InComingMessageListener listener) {
    }

    public void setSystemMessageListener() {
    }

    public void setUICallControlsCallBack(UICallControlsCallBack listener) {
    }

    public void startConferenceCall(ChatDialog callingDialog, String patientPid, boolean isVideoCall,
                                    boolean isJoinCall, UIStartCallListener uiCallListener) {
    }

    public void subscribeToPublishersIfNeed() {
    }

    public void switchCamera() {
    }

    public void switchMic() {
    }

    public void switchSpeaker() {
    }

    public void switchVideo() {
    }

    public void updateGroupDialog(final String groupTitle, final String callingDialogId) {
    }
}
