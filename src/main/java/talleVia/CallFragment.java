/*
 * Drives the in-call video screen: it binds the WebRTC renderers and call buttons, then either
 * reattaches to a call already in progress or starts one after a short delay. afterSessionCreated
 * takes the engine's current Session and LocalParticipant and registers sessionCallEventsListener,
 * whose callbacks add remote tiles, swap tracks between the large renderer and the small tiles,
 * and end the call. A local receiver registered in onStart handles push and chat events. leaveCall
 * runs once per instance, leaving the session and unwinding the back stack. Mic and camera flags
 * are saved to OpenVidManager on pause and restored when the view is rebuilt mid-call.
 */
package talleVia;

import activities.BaseActivity;
import activities.MainActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;

import communication.ComManager;
import communication.db.managers.UsersDatabaseManager;
import communication.fragments.ChatFragment;
import communication.fragments.InviteUsersDialogFragment;
import communication.interfaces.conferenceCall.InviteUserToChatListener;
import communication.models.ChatDialog;
import communication.models.ChatUnreadCountModel;
import communication.models.IMUser;
import communication.models.InviteUserToChat;
import communication.uiinterface.invite.InviteCallListener;
import communication.util.ChatUtils;
import communication.util.IMUtil;

import fragments.BaseFragment;

import interfaces.CustomButtonsDialogCallBack;

import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import talleVia.models.SChatParam;
import talleVia.utils.BillingUtil;
import talleVia.utils.CallingUtil;
import talleVia.utils.FloatingVoipService;
import talleVia.utils.ISessionCallEventsListener;
import talleVia.utils.LocalParticipant;
import talleVia.utils.OpenVidManager;
import talleVia.utils.TalleViaCallEngine;
import talleVia.utils.RemoteParticipant;
import talleVia.utils.Session;
import talleVia.utils.testAudio.AppRTCAudioManager;

import org.evsarix.carecinch.R;
import org.webrtc.EglBase;
import org.webrtc.MediaStream;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

import pusher.PusherMessage;

import garvavo.room.RoomDataModel;
import garvavo.room.VezoPagerFragment;
import garvavo.room.chat.SessionChatFragment;
import garvavo.room.models.AddGarvavoSessionDataModel;

import util.utilities.ColorUtil;
import util.utilities.DialogUtil;
import util.utilities.DirectionUtil;
import util.utilities.FragmentUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.NetworkUtil;
import util.utilities.ReceiverUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.timerUtil.TimerDelayUtil;

/**
 * Acts as the click listener for the call buttons and as the InviteCallListener that ComManager
 * calls back after an invite; it is registered for invites in onStart and unregistered in onPause.
 */
public class CallFragment extends BaseFragment implements View.OnClickListener, InviteCallListener {
    /**
     * Prefix for every log line written through logFunctionCalls and onInviteError.
     */
    public static final String TAG = "CallFragment::: ";
    /**
     * Argument key for the room id; onCreate copies it into mVezoRoomKey.
     */
    public static final String BUNDLE_ROOM_KEY = "bundle_vezo_room_key";
    /**
     * Milliseconds, used both for how long a speech bubble stays on screen and for the delay
     * before CallTimerTask forces the leave broadcast.
     */
    public static final int TV_DISPLAY_TIME = 5000;
    private static final String BUNDLE_NAME_KEY = "bundle_name_key";
    private static final String BUNDLE_SESSION_KEY = "bundle_session_key";
    private ImageView mCameraOnOffImgV;
    private ImageView mToggleMicImgV;
    private ImageView mSwitchCameraImgV;
    /**
     * Small renderer that shows whichever track is not in the large view; it starts with the local
     * camera and is an overlay above the large renderer.
     */
    private SurfaceViewRenderer localVideoView;
    /**
     * Main renderer; exactly one track at a time is sunk into it, recorded in currentLargeTrack.
     */
    private SurfaceViewRenderer largeVideoView;
    /**
     * Renderer the current large track was taken from, so a swap can hand that track back to its
     * own small tile.
     */
    private SurfaceViewRenderer oldSmallGlView;
    /**
     * Track currently feeding largeVideoView; null until the local track or a remote track is
     * first promoted.
     */
    private VideoTrack currentLargeTrack;
    private TextView mTvMainLargeText;
    private String mVezoRoomKey;
    private String mSessionId;
    private String mLocalParticipantName;
    /**
     * When true, onStart runs reconnectTest instead of restoring the camera state; reconnectTest
     * itself keeps it true.
     */
    private boolean reconnectingCall;
    private boolean mIsMicOn = true;
    private boolean mIsCamOn = true;
    /**
     * Flipped on each successful switch press and stored in OpenVidManager in onPause so a rebuilt
     * view keeps the count of switches in sync.
     */
    private boolean mIsCamSwitch = false;
    private TextView tempText;
    private String mDirection;
    private LinearLayout views_container;
    /**
     * Set when the session has ended (onSessionLeft or endCall); onStart then pops the screen
     * instead of resuming the call UI.
     */
    private boolean isCallLeft;
    /**
     * Gate so only one remote participant is auto-promoted to the large view; it is cleared on the
     * first promotion and reset by populateRemoteViews, reconnectTest and participantLeft when the
     * last remote tile goes.
     */
    private boolean firstParticipant = true;
    /**
     * Set only by the second button of the leave-and-end dialog; it is passed to
     * session.leaveSession and makes updateTheStack pop back to VezoPagerFragment for session
     * calls.
     */
    private boolean performCheckoutOnCallLeave;
    private ImageView mFinishCallImgV;
    private ImageView mImgLocalPlaceholder;
    private ImageView mImgLargeCallholder;
    private LinearLayout mRlCallControls;
    /**
     * Tracks whether the participant strip and call controls are slid in;
     * toggleParticipantVideoView flips it after each animation start.
     */
    private boolean isRemoteVideosVisible;
    private TextView main_participant;
    private LocalParticipant mLocalParticipant;
    private Session session;
    private RelativeLayout peer_container;
    private LinearLayout mLlSpeechText;
    /**
     * Set at the start of leaveSession so onStop no longer tells the floating service the call
     * went to the background.
     */
    private boolean leavingSession = false;
    /**
     * Handles the five local actions registered in onStart; it is unregistered in leaveSession and
     * onDestroyView, so events arriving after a leave are not seen.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Push events about the call: finished always leaves, cancelled leaves only a
            // one-to-one call, joined and left just show the message; a null message is ignored.
            if (ReceiverUtil.isIntentActExist(intent, "garvavoCallOption")) {
                try {
                    PusherMessage pusherMessage = (PusherMessage)
                            intent.getSerializableExtra("indexKey");
                    if (pusherMessage == null)
                        return;
                    if (pusherMessage.msgType.equalsIgnoreCase("garvavo_call_finished")) {
                        showToast(NONE + pusherMessage.message);
                        // leaveCall is queued on mUiHandler rather than run inside onReceive; the
                        // mIsLeavePerformed guard makes a repeated finish event harmless.
                        mUiHandler.post(()->{
                            leaveCall();
                        });
                    } else if (pusherMessage.msgType.equalsIgnoreCase("garvavo_call_joined")) {
                        showToast(NONE + pusherMessage.message);
                    } else if (pusherMessage.msgType.equalsIgnoreCase("garvavo_call_left")) {
                        showToast(NONE + pusherMessage.message);
                    } else if (pusherMessage.msgType.equalsIgnoreCase("garvavo_call_cancelled")) {
                        showToast(NONE + pusherMessage.message);
                        // In a group dialog a cancellation from one member only shows the toast,
                        // and the call stays up.
                        if (!OpenVidManager.getInstance().isGroupDialog())
                            mUiHandler.post(()->{
                                leaveCall();
                            });
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (ReceiverUtil.isIntentActExist(intent, "garvavoChatOption")) {
                showMessageBadge();
            } else if (ReceiverUtil.isIntentActExist(intent, "chat_open_in_call")) {
                // Both handlers are queued so they run on the UI thread after onReceive returns;
                // action_session_created is how a freshly started call reaches
                // afterSessionCreated.
                mUiHandler.post(CallFragment.this::onMessageIconClick);
            } else if (ReceiverUtil.isIntentActExist(intent, "action_session_created")) {
                mUiHandler.post(CallFragment.this::afterSessionCreated);
            } else if (ReceiverUtil.isIntentActExist(intent, "com.blikoon.rooster.newmessage")) {
                // A new chat message lights the badge only if it belongs to this call's dialog: in
                // a group call a group message must come from the dialog's room jid, in a
                // one-to-one call a non-group message must come from the peer's jid; the other
                // combinations are ignored.
                String mMsgBFrom = intent.getStringExtra("b_from");
                boolean mIsMsgGrp = intent.getBooleanExtra("bundle_message_is_group", false);
                String mMsgRFrom = intent.getStringExtra("room_jid");
                if (OpenVidManager.getInstance().isGroupDialog()) {
                    if (mIsMsgGrp && TextUtils.areTwoStrEqIgnore(mMsgRFrom, OpenVidManager.getInstance().getDialogID())) {
                        showMessageBadge();
                    }
                } else {
                    if (!mIsMsgGrp && TextUtils.areTwoStrEqIgnore(mMsgBFrom, OpenVidManager.getInstance().getFromJid())) {
                        showMessageBadge();
                    }
                }

            }
        }
    };

    /**
     * Posted so it can be called from receiver and service callbacks; the badge is hidden again
     * when the session chat dialog closes.
     */
    private void showMessageBadge() {
        mUiHandler.post(()->{
            showView(mAQuery, R.id.navBadgeImgView);
        });
    }

    /**
     * Factory that packs the caller's display name, session id, room id and navigation direction
     * into the arguments read back in onCreate.
     */
    public static CallFragment getInstance(String direction, String userName, String sessionId, String roomId) {
        CallFragment callFragment = new CallFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_NAME_KEY, userName);
        bundle.putString(BUNDLE_SESSION_KEY, sessionId);
        bundle.putString(BUNDLE_ROOM_KEY, roomId);
        DirectionUtil.setArgumentForDirection(bundle, direction);
        callFragment.setArguments(bundle);
        return callFragment;
    }

    /**
     * Copies the arguments into fields and marks the call screen as open in OpenVidManager;
     * onDestroy clears that mark. The leave guard is reset so this instance can leave exactly
     * once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalParticipantName = getArgStr(BUNDLE_NAME_KEY);
        mSessionId = getArgStr(BUNDLE_SESSION_KEY);
        mVezoRoomKey = getArgStr(BUNDLE_ROOM_KEY);
        mDirection = getArgDirStr();
        OpenVidManager.getInstance().updateIsCallFragOpen(true);
        mIsLeavePerformed = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_call, container, false);
    }

    /**
     * Binds views before anything touches them, and initViews must run before afterSessionCreated
     * because it initialises the renderers that the local track is then sunk into. The speaker
     * button is registered for a context menu, which onSoundSwitchClick opens. Call controls and
     * the custom menu start hidden and reappear once the call connects.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logFunctionCalls("onViewCreated");
        mAQuery = new AQuery(getActivity(), view);
        views_container = getLinearLayout(R.id.views_container, mAQuery);
        mFinishCallImgV = getImgView(mAQuery, R.id.start_finish_call);
        mSwitchCameraImgV = getImgView(mAQuery, R.id.switch_camera);
        mCameraOnOffImgV = getImgView(mAQuery, R.id.toggle_camera_on);
        mToggleMicImgV = getImgView(mAQuery, R.id.btn_toggle_mic);
        ImageView mImgVSpeakerCtrl = getImgView(mAQuery, R.id.imageViewSoundControl);
        registerForContextMenu(mImgVSpeakerCtrl);
        localVideoView = getSurfaceView(R.id.local_gl_surface_view);
        mImgLocalPlaceholder = getImgView(mAQuery, R.id.img_local_gl_surface_view);
        largeVideoView = getSurfaceView(R.id.main_large_local_gl_surface_view);
        mImgLargeCallholder = getImgView(mAQuery, R.id.img_large_caller_holder);
        main_participant = getTV(mAQuery, R.id.main_participant);
        mTvMainLargeText = getTV(mAQuery, R.id.main_large_text);
        mRlCallControls = getLinearLayout(R.id.callControlLayout, mAQuery);
        peer_container = getRelativeLayout(R.id.peer_container, mAQuery);
        mLlSpeechText = getLinearLayout(R.id.ll_message_layout, mAQuery);
        setVideoLayoutParam(peer_container);
        goneViews(peer_container);
        applyButtonClickEffect(mImgVSpeakerCtrl);
        applyButtonClickEffect(mToggleMicImgV);
        applyButtonClickEffect(mCameraOnOffImgV);
        applyButtonClickEffect(mSwitchCameraImgV);
        applyButtonClickEffect(mFinishCallImgV);
        mFinishCallImgV.setOnClickListener(v -> leaveCallConfirmation());
        mSwitchCameraImgV.setOnClickListener(this);
        mImgVSpeakerCtrl.setOnClickListener(this);
        mCameraOnOffImgV.setOnClickListener(this);
        mToggleMicImgV.setOnClickListener(this);
        goneView(mAQuery, R.id.callControlLayout, R.id.img_custom_menu);
        initViews();
        // When CallingUtil already reports a call, the running session is reattached at once and
        // its remote tiles rebuilt; otherwise startCall runs 300 ms later and the session arrives
        // later through the action_session_created broadcast.
        if (isUserInCall()) {
            afterSessionCreated();
            setViewsToConnectedState();
            populateRemoteViews();
            handleBillingTimer();
        } else {
            mUiHandler.postDelayed(CallFragment.this::startCall, 300);
        }
        mAQuery.id(R.id.imageViewChat).clicked(v -> onMessageIconClick());
        isRemoteVideosVisible = true;
        // These assignments run after afterSessionCreated, so the camera flag first falls back to
        // whether this is a video call and, for a call already running, the mic, camera and switch
        // flags saved in onPause win over those read from the participant.
        mIsCamOn = OpenVidManager.getInstance().isVideoCall;
        if (isUserInCall()) {
            mIsMicOn = OpenVidManager.getInstance().mIsMicOn;
            mIsCamOn = OpenVidManager.getInstance().mIsCamOn;
            mIsCamSwitch = OpenVidManager.getInstance().mIsCamSwitch;

        }
        onCamOnOff();
        updateMicImage();
        setMenuForCall();
    }

    /**
     * Billing UI is restored only for session calls whose billing was started earlier; true means
     * the existing billing is reused, not started again.
     */
    private void handleBillingTimer() {
        if (BillingUtil.getInstance().isBillingStarted() && isSessionCall()) {
            handlePatientBilling(true);
        }
    }

    /**
     * The popup is built afresh on each tap from the current state, and items are dispatched by
     * their title text, so the titles added here must match the case labels below. Billing is
     * offered only for a session call whose ACL allows it and whose timer is neither running nor
     * paused. Calls that are neither session nor group calls get no menu at all.
     */
    private void setMenuForCall() {
        showView(mAQuery, R.id.img_custom_menu);
        if (isSessionCall() || OpenVidManager.getInstance().isGroupDialog()) {
            mAQuery.id(R.id.img_custom_menu).clicked(v -> {
                PopupMenu popupMenu = new PopupMenu(getAct(), v);
                if (isSessionCall())
                    popupMenu.getMenu().add("Share");
                if (OpenVidManager.getInstance().isGroupDialog() || isSessionCall())
                    popupMenu.getMenu().add("Invite Guests");
                if (isSessionCall() && OpenVidManager.getInstance().isBillACL()
                        && !BillingUtil.getInstance().isBillingTimerStarted()
                        && !BillingUtil.getInstance().mIsPauseTimer) {
                    popupMenu.getMenu().add("Billing");
                }
                popupMenu.setOnMenuItemClickListener(item -> {
                    switch (item.getTitle().toString()) {
                        case "Share":
                            shareSessionId();
                            break;
                        case "Invite Guests":
                            handleInviteGuestsClick();
                            break;
                        case "Billing":
                            handlePatientBilling(false);
                            break;
                    }
                    return true;
                });
                popupMenu.show();
            });
        } else
            goneView(mAQuery, R.id.img_custom_menu);

    }

    /**
     * With resume false a new billing run is started first; in both cases the tick listener,
     * pause/play toggle and stop button are wired to BillingUtil. Tick text is posted to
     * mUiHandler so the timer view is written on the UI thread.
     */
    private void handlePatientBilling(boolean resume) {
        if (!resume)
            BillingUtil.getInstance().handleBilling(getAct(), mAQuery);
        BillingUtil.getInstance().setCallTimeListener((seconds) -> {
            Logger.log("billing timer");
            mUiHandler.post(() -> {
                mAQuery.id(R.id.billingTimerTv).text(seconds);
                showView(mAQuery, R.id.billingLayout);
            });
        });
        updateBillPauseBtn();
        // Pause and play share one button: a paused timer is restarted, a running one paused, and
        // the icon is then redrawn from the new state.
        mAQuery.id(R.id.billingPauseImgV).clicked(v -> {
            if (BillingUtil.getInstance().mIsPauseTimer)
                BillingUtil.getInstance().startBillTimer();
            else
                BillingUtil.getInstance().pauseBillTimer();
            updateBillPauseBtn();
        });
        mAQuery.id(R.id.billingStopImgV).clicked(v -> {
            // The billing panel is hidden only when stopBillTimer reports 0; any other result
            // leaves it visible.
            BillingUtil.getInstance().stopBillTimer(true, taskOut -> {
                if (taskOut == 0) {
                    mUiHandler.post(() -> {
                        goneView(mAQuery, R.id.billingLayout);
                    });
                }
            });
        });
        if (resume && BillingUtil.getInstance().mIsPauseTimer) {
            // on resume just show the paused timer
            mAQuery.id(R.id.billingTimerTv).text(NONE + BillingUtil.getInstance().mCallingTime);
            showView(mAQuery, R.id.billingLayout);
        }
    }

    /**
     * Shows play while billing is paused and pause while it runs.
     */
    private void updateBillPauseBtn() {
        mAQuery.id(R.id.billingPauseImgV).image(BillingUtil.getInstance().mIsPauseTimer
                ? R.drawable.ic_play : R.drawable.ic_pause);
    }

    private boolean isSessionCall() {
        return OpenVidManager.getInstance().isSessionCall;
    }

    /**
     * Session calls collect external guests in InviteGuestDialogFragment, clearing any earlier
     * list first, and send the invite with no user list when done; chat calls invite chat users to
     * the current ChatDialog and report back through mInviteListener.
     */
    private void handleInviteGuestsClick() {
        if (isSessionCall()) {
            AddGarvavoSessionDataModel.getInstance().clearExternalGuestList();
            InviteGuestDialogFragment inviteGuestDialogFragment = InviteGuestDialogFragment.newInstance();
            inviteGuestDialogFragment.show(getAct().getSupportFragmentManager(),
                    InviteGuestDialogFragment.class.getName());
            inviteGuestDialogFragment.setDoneLisetner(() -> {
                CallingUtil.getInstance().performInviteService(getAct(),
                        OpenVidManager.getInstance().getVisitKey(),
                        RoomDataModel.getInstance().getRoomVezoId(), null, false);
            });
        } else {
            ChatDialog chatDialog = OpenVidManager.getInstance().getChatDialog();
            if (chatDialog != null)
                InviteUserToChat.getInstance().showInviteOpponentDialog(getAct(), true, chatDialog, mInviteListener);
            else {
                showToast("There is an error while getting chat");
            }
        }
    }

    private ComManager getComInstance() {
        return ComManager.getInstance(getAct());
    }

    /**
     * Receives the chat-invite result: on success the call group is updated with the new users and
     * the same users are sent to the invite service; on error only a toast is shown. Both paths
     * dismiss the progress dialog.
     */
    private final InviteUserToChatListener mInviteListener = new InviteUserToChatListener() {
        @Override
        public void onChatInvitedSuccess(final ChatDialog chatDialog, final ArrayList<IMUser> newUserIdsList) {
            ServiceProgressDialog.dismissDialogWithUi(getActivity());
            getComInstance().updateCallGroupAfterInvite(chatDialog, newUserIdsList, true);
            CallingUtil.getInstance().performInviteService(getAct(), OpenVidManager.getInstance().getVisitKey(),
                    RoomDataModel.getInstance().getRoomVezoId(), newUserIdsList, false);
        }

        @Override
        public void onChatInviteError(String error) {
            ServiceProgressDialog.dismissDialogWithUi(getActivity());
            showToast("Invitation error " + error);
        }
    };


    /**
     * Ignored once the fragment is detached; otherwise system messages for the invited users are
     * posted to the chat dialog on the UI thread.
     */
    @Override
    public void onInviteSuccess(final ChatDialog chatDialog, final ArrayList<IMUser> users) {
        if (getActivity() == null)
            return;
        mUiHandler.post(() -> {
            if (chatDialog != null)
                getComInstance().performSystemMessages(chatDialog, users);
        });
    }

    @Override
    public void onInviteError(String error) {
        Logger.log(TAG + error);
    }

    /**
     * Rebuilds one tile per remote participant of a session that is already running.
     * firstParticipant is reset so the first tile added with calledByInit true is promoted to the
     * large view, as if tapped.
     */
    private void populateRemoteViews() {
        mUiHandler.post(() -> {
            if (isNotValidAct())
                return;
            if (isValidSession() && session.isValidRemoteParticipants()) {
                firstParticipant = true;
                for (RemoteParticipant participant : session.getRemoteParticipants()) {
                    createRemoteParticipantVideo(participant, true);
                }
            }
            // The count is refreshed even when there are no remote participants, so it shows 1 for
            // the local user alone.
            updateGroupCount();
        });
    }

    private void onMessageIconClick() {
        //Open the chat window here
        if (isSessionCall()) {
            // Session calls open the session chat as a dialog over the call; other calls replace
            // the current screen with ChatFragment for the call's dialog, after popping an
            // existing chat fragment off the stack.
            SessionChatFragment sessionChatFragment = SessionChatFragment.getInstance(
                    SChatParam.getInstance("ChatDirectCall",
                            OpenVidManager.getInstance().getVisitKey(),
                            OpenVidManager.getInstance().getVezoId(),
                            "external", NONE));
            sessionChatFragment.setChatFragCloseListener(()->{
                goneView(mAQuery, R.id.navBadgeImgView);
            });
            sessionChatFragment.show(getAct().getSupportFragmentManager(),
                    SessionChatFragment.class.getName());
        } else {
            if (Util.isFragInStack(getAct(), ChatUtils.CHAT_TAG_NAME))
                Util.popupWithPassingFragment(getAct(), ChatUtils.CHAT_TAG_NAME);
            ChatDialog chatDialog = OpenVidManager.getInstance().getChatDialog();
            if (chatDialog != null)
                BaseActivity.replaceFragmentByTag(MainActivity.sMainInstance,
                        ChatFragment.newInstance(chatDialog, false, "ChatDirectCall"));
            else {
                showToast("Chat has problem to open");
            }
        }
    }

    /**
     * Session calls, and new group calls, get a dialog whose second button also sets
     * performCheckoutOnCallLeave before leaving; other calls get a dialog where only the third
     * button leaves. Buttons with empty handlers just close the dialog.
     */
    private void leaveCallConfirmation() {
        if (isSessionCall() || (OpenVidManager.getInstance().newCall && isGroupCall())) {//this show leave and end button
            DialogUtil.showThreeBtnDialog(getAct(), getStr(R.string.leave_and_end),
                    "Yes", getStr(R.string.leave_call_msg),
                    new CustomButtonsDialogCallBack() {
                        @Override
                        public void onBtn1Clicked() {

                        }

                        @Override
                        public void onBtn2Clicked() {
                            performCheckoutOnCallLeave = true;
                            leaveCall();
                        }

                        @Override
                        public void onBtn3Clicked() {
                            leaveCall();
                        }

                    });
        } else {//show with out end button
            DialogUtil.showThreeBtnDialog(getAct(), "No",
                    "Yes", getStr(R.string.leave_call_msg),
                    new CustomButtonsDialogCallBack() {
                        @Override
                        public void onBtn1Clicked() {

                        }

                        @Override
                        public void onBtn2Clicked() {

                        }

                        @Override
                        public void onBtn3Clicked() {
                            leaveCall();
                        }

                    });
        }
    }

    /**
     * Guard that lets leaveCall's body run once, since hang-up, push events, network loss, the
     * connecting watchdog and endCall can all reach it.
     */
    private boolean mIsLeavePerformed = false;

    /**
     * Leaving starts with the fallback timer so the page still closes if teardown stalls,
     * dismisses the invite or chat dialogs that could outlive the call, and logs automatic billing
     * before the session is released.
     */
    private void leaveCall() {
        if (mIsLeavePerformed) {
            return;
        } else
            mIsLeavePerformed = true;
        if (isGroupCall())
            FragmentUtil.dismissDialogFragmentAct(getAct(), InviteUsersDialogFragment.class.getName());
        showEndProgress();
        logFunctionCalls("leaveCall");
        OpenVidManager.getInstance().restIncoming();
        BillingUtil.getInstance().logAutoBilling();
        if (isSessionCall()) {
            FragmentUtil.dismissDialogFragmentAct(getAct(), SessionChatFragment.class.getName());
        }
        ServiceProgressDialog.showFullScreenLoading(getAct(), "Leaving call, please wait.");
        leaveSession(false);//first we are leaving the session to free up the resources
        updateTheStack();//then clearing up the stacks

    }


    /**
     * In the foreground the screen is popped now: back to VezoPagerFragment for a session call
     * left with checkout, otherwise one step back. In the background the pop is deferred by
     * mIsPopPending until onResume. The leave broadcast is sent either way.
     */
    private void updateTheStack() {
        if (appNotInBg()) {
            if (isSessionCall() && performCheckoutOnCallLeave) {
                Util.popupUntilPassingFragment(getAct(), VezoPagerFragment.class.getName());
            } else {
                popupBackDefault();
            }
        } else {
            mIsPopPending = true;
        }
        LocalBroadcastUtil.sendBroadcast(getAct(), "Leave_Call_Action");
    }

    /**
     * Set when a leave happened while the app was in the background; onResume consumes it.
     */
    private boolean mIsPopPending = false;

    private boolean isGroupCall() {
        return OpenVidManager.getInstance().isGroupDialog();
    }

    /**
     * This method is used for performing end task
     * After ending is timer will be started which will close the page if there is a problem
     */
    private void showEndProgress() {
        // The task fires once, TV_DISPLAY_TIME (5000) ms later, on the Timer's own thread.
        try {
            mTimer = new Timer();
            CallTimerTask mCallTimerTask = new CallTimerTask();
            mTimer.schedule(mCallTimerTask, TV_DISPLAY_TIME);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private Timer mTimer = null;

    /**
     * Called from CallTimerTask so the Timer thread ends after its single run.
     */
    private void stopCallTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * The layout ids passed here must belong to SurfaceViewRenderer views, or the cast fails.
     */
    private SurfaceViewRenderer getSurfaceView(int resId) {
        return ((SurfaceViewRenderer) getView(mAQuery, resId));
    }

    /**
     * Finish and chat are wired to lambdas in onViewCreated, but slideIn reassigns every control
     * to this fragment, so those cases are reached after the controls have been hidden and shown
     * again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_finish_call:
                leaveCallConfirmation();
                break;
            case R.id.switch_camera:
                switchCameraPressed();
                break;
            case R.id.imageViewChat:
                onMessageIconClick();
                break;
            case R.id.toggle_camera_on:
                toggleCameraOnOff();
                break;
            case R.id.imageViewSoundControl:
                onSoundSwitchClick();
                break;
            case R.id.btn_toggle_mic:
                // The mic is toggled on the session only; its icon is updated when the session
                // reports back through onMicUpdated.
                if (isValidSession())
                    session.toggleMic();
                break;
        }
    }

    /**
     * Opens the context menu registered on this button in onViewCreated and filled by
     * onCreateContextMenu with the available audio devices.
     */
    private void onSoundSwitchClick() {
        logFunctionCalls("onSoundSwitchClick");
        getAct().openContextMenu(mAQuery.id(R.id.imageViewSoundControl).getView());
    }

    /**
     * Shares the visit URL as plain text through the system chooser.
     */
    private void shareSessionId() {
        logFunctionCalls("shareSessionId");
        String extraText = OpenVidManager.getInstance().getVisitUrl();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "ethizo");
        intent.putExtra(Intent.EXTRA_TEXT, extraText);
        startActivity(Intent.createChooser(intent, "Share link!"));
    }

    /**
     * Completes a pop that updateTheStack deferred while in the background, but only if the call
     * fragment is still on top so another screen is not popped.
     */
    @Override
    public void onResume() {
        super.onResume();
        logFunctionCalls("onResume");
        NavToolBar.getInstance().hideToolbar();
        if (mIsPopPending && Util.isFragOnTop(getAct(), CallingUtil.CALL_TAG_NAME)) {
            mIsPopPending = false;
            popupBackDefault();
        }
    }

    /**
     * A session that ended while the screen was stopped leaves at once; otherwise the toolbar and
     * call strip are hidden, this fragment handles back presses, the screen is kept on, and the
     * receiver and listeners are registered again for this start.
     */
    @Override
    public void onStart() {
        super.onStart();
        logFunctionCalls("onStart");
        if (isCallLeft) {
            popupBack();
            return;
        }
        CallingUtil.getInstance().hideTopCallStrip();
        OpenVidManager.getInstance().updateIsCallFragOpen(true);
        BaseActivity.setOnCustomBackPressListener(this);
        NavToolBar.getInstance().hideToolbar();
        CallingUtil.getInstance().putScreenOnFlag(getAct());
        if (reconnectingCall)
            reconnectTest();
        else {
            // Posted so the local participant set up by afterSessionCreated is seen; it re-applies
            // the camera flag and tells the floating service the call is in the foreground.
            mUiHandler.post(() -> {
                if (isValidLocalParticipant()) {
                    notifyCallInBackground(false);
                    mLocalParticipant.setCameraOnOff(mIsCamOn);
                    onCamOnOff();
                }
            });
        }
        LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), mUpdateReceiver,
                "garvavoCallOption",
                "chat_open_in_call",
                "garvavoChatOption",
                "action_session_created",
                "com.blikoon.rooster.newmessage");
        logFunctionCalls("onStart end");
        OpenVidManager.getInstance().callStarted = true;
        getComInstance().setInviteCallListener(this);
        setNetworkListener(this::handleNetWorkError);
        updateChatBadge();
    }

    /**
     * Only chat calls have an unread count; after the unread service returns, the badge is shown
     * if this dialog has any unread messages. The one-element array lets the callback write the
     * count.
     */
    private void updateChatBadge() {
        if (!isSessionCall()) {
            final int[] jidCount = {0};
            getComInstance().performLoadUnreadCountService(false, success -> {
                jidCount[0] = ChatUnreadCountModel.getInstance().getChatCountForJid(OpenVidManager.getInstance().getDialogID());
                if (jidCount[0] > 0)
                    showMessageBadge();
            }, false);
        }
    }

    /**
     * On network loss while still dialing the main view is hidden first; the call is then left in
     * every case, and nothing happens when the network returns.
     */
    public void handleNetWorkError(boolean isConnected) {
        if (!isConnected) {
            if (!mCallIsConnected)
                mUiHandler.post(()->{
                    goneView(mAQuery, R.id.ll_main_view);
                });
            showToast("Call disconnected due to network failure.");
            leaveCall();
        }
    }

    /**
     * Stops invite callbacks while paused; during a call the current mic, camera and switch flags
     * are saved for the next onViewCreated, and other screens are told a call is in progress.
     */
    @Override
    public void onPause() {
        super.onPause();
        logFunctionCalls("onPause");
        getComInstance().setInviteCallListener(null);
        if (isUserInCall()) {
            OpenVidManager.getInstance().mIsMicOn = mIsMicOn;
            OpenVidManager.getInstance().mIsCamOn = mIsCamOn;
            OpenVidManager.getInstance().mIsCamSwitch = mIsCamSwitch;
            LocalBroadcastUtil.sendBroadcast(getAct(), "call_in_progress_action");
        }
    }


    /**
     * Logs the answer so the reattach-or-start decision in onViewCreated shows in the log.
     */
    public boolean isUserInCall() {
        boolean isCall = CallingUtil.getInstance().isUserInCall();
        Logger.log("isUserInCall ::" + isCall);
        return isCall;
    }


    /**
     * After 1000 ms all tiles are dropped, the room is left and startCall runs again;
     * firstParticipant is reset so the first participant seen after reconnecting is promoted
     * again.
     */
    private void reconnectTest() {
        logFunctionCalls("reconnectTest");
        mUiHandler.postDelayed(() -> {
            firstParticipant = true;
            reconnectingCall = true;
            views_container.removeAllViews();
            if (isValidSession()) {
                session.clearRemoteParticipantsViews();
                session.leaveRoom(null);
                updateGroupCount();
            }
            startCall();
            logFunctionCalls("reconnectTest end");
        }, 1000);
    }

    /**
     * Does nothing before the local participant exists; otherwise the participant toggles its
     * camera first, then the flag is flipped and the icons refreshed to match.
     */
    private void toggleCameraOnOff() {
        logFunctionCalls("toggleCameraOnOff");
        if (isValidLocalParticipant()) {
            logFunctionCalls("toggleCameraOnOff valid");
            mLocalParticipant.toggleCameraOnOff();
            mIsCamOn = !mIsCamOn;//if it is off then set it on and vice versa
            onCamOnOff();
        }
    }

    private boolean isValidLocalParticipant() {
        return (mLocalParticipant != null);
    }

    /**
     * Redraws every camera-dependent view from mIsCamOn: the switch-camera button is disabled
     * while the camera is off, and the local placeholder replaces the local video. The large
     * placeholder changes only when the large view is showing the local user.
     */
    private void onCamOnOff() {
        logFunctionCalls("onCamOnOff");
        mAQuery.id(R.id.toggle_camera_on).image(mIsCamOn ? R.drawable.ic_video :
                R.drawable.ic_video_slash);
        mAQuery.id(R.id.switch_camera).image(mIsCamOn ? R.drawable.ic_switch_camera_normal :
                R.drawable.ic_switch_camera_disabled);
        mAQuery.id(R.id.switch_camera).enabled(mIsCamOn);
        mImgLocalPlaceholder.setVisibility(mIsCamOn ? View.GONE : View.VISIBLE);
        if (ifLargeVideoViewIsLocal())//if large video view containt local view
            mImgLargeCallholder.setVisibility(mIsCamOn ? View.GONE : View.VISIBLE);
    }


    /**
     * The mirror flag reported after the switch is applied to the small local renderer and, when
     * the local user is in the large view, to the large renderer as well.
     */
    private void switchCameraPressed() {
        logFunctionCalls("switchCameraPressed");
        if (isValidLocalParticipant()) {
            mLocalParticipant.switchCamera(isMirror -> {
                localVideoView.setMirror(isMirror);
                if (ifLargeVideoViewIsLocal())//if large video view containt local view
                    largeVideoView.setMirror(isMirror);
            });
            mIsCamSwitch = !mIsCamSwitch;
            logFunctionCalls("switchCameraPressed end");
        }
    }

    /**
     * peer_container is the local user's tile; when it is the current large view, the large
     * renderer is showing the local track.
     */
    private boolean ifLargeVideoViewIsLocal() {
        return ((currentLargeView != null) && (peer_container != null) && (currentLargeView == peer_container));

    }

    /**
     * Shows the connecting state, with its 10-second watchdog, and starts the floating VoIP
     * service; the session itself arrives later through the action_session_created broadcast.
     */
    private void startCall() {
        logFunctionCalls("startCall");
        if (isNotValidAct())
            return;
        viewToConnectingState();
        showFloatingView();
        logFunctionCalls("startCall end");
    }

    /**
     * Takes the engine's current session and listens to its events. A session that already has a
     * local participant is reattached and its camera and mic state read back; otherwise a new
     * LocalParticipant is built on largeVideoView and its camera started. The lines after the two
     * posts run before them, so names, placeholder and icons are set from the participant
     * immediately.
     */
    public void afterSessionCreated() {
        logFunctionCalls("afterSessionCreated");
        session = TalleViaCallEngine.Instance().getCurrentSession();
        if (isValidSession()) {
            session.setCallEventsListener(sessionCallEventsListener);
            NetworkUtil.setNetworkListener(getAct(), this::handleNetWorkError);
            //if room is already created joined the room
            if (session.isValidLocalParticipant()) {
                mLocalParticipant = session.getLocalParticipant();
                mLocalParticipant.setCameraOnOff(mLocalParticipant.isCameraOn());
                mIsCamOn = mLocalParticipant.isCameraOn();
                mIsMicOn = mLocalParticipant.isMicOn();
                if (ifLargeVideoViewIsLocal())//if large video view containt local view
                    mImgLargeCallholder.setVisibility(mIsCamOn ? View.GONE : View.VISIBLE);
            } else {
                mLocalParticipant = new LocalParticipant(mLocalParticipantName, session,
                        getAct().getApplicationContext(), largeVideoView);
                mLocalParticipant.startCamera();
            }
        }
        mUiHandler.post(() -> {
            main_participant.setText(mLocalParticipant.getMeName());
            mTvMainLargeText.setText(NONE);
        });
        // Once the local track exists it is sunk into the large renderer and the local tile is
        // taken out of the strip, making the local user the first large view.
        mUiHandler.post(() -> {
            if (isValidLocalParticipant() && mLocalParticipant.getVideoTrack() != null) {
                logFunctionCalls("afterSessionCreated handler start");
                mLocalParticipant.getVideoTrack().addSink(largeVideoView);
                currentLargeTrack = mLocalParticipant.getVideoTrack();
                oldSmallGlView = localVideoView;
                currentLargeView = peer_container;
                showViews(currentLargeView);
                removeRemoteView(peer_container);
                logFunctionCalls("afterSessionCreated handler end");
            }
            // Tapping the local tile reverses any swap: the current large track goes back to its
            // small renderer and its tile is appended to the strip, then the local track moves
            // from the small renderer into the large one. Clearing the temp connection id means no
            // remote mic or video update matches, so the large-view badges stay hidden.
            peer_container.setOnClickListener(view -> {
                logFunctionCalls("afterSessionCreated peer_container.setOnClickListener");
                try {
                    removeRemoteView(view);
                    if (currentLargeTrack != null) {
                        currentLargeTrack.removeSink(largeVideoView);
                        currentLargeTrack.addSink(oldSmallGlView);
                        views_container.addView(currentLargeView);
                        logFunctionCalls("afterSessionCreated track replaces");
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
                mLocalParticipant.setTempConnectionId(NONE);
                localVideoView.setMirror(mLocalParticipant.getMirroring());
                largeVideoView.setMirror(mLocalParticipant.getMirroring());
                currentLargeTrack = mLocalParticipant.getVideoTrack();
                currentLargeTrack.removeSink(localVideoView);
                currentLargeTrack.addSink(largeVideoView);
                currentLargeView = peer_container;
                oldSmallGlView = localVideoView;
                mTvMainLargeText.setText(mLocalParticipantName);
                goneView(mAQuery, R.id.masterMicImgV);
                goneView(mAQuery, R.id.masterVideoImgV);
                mImgLargeCallholder.setImageDrawable(IMUtil.getSquareDrawable(
                        mLocalParticipant.getParticipantName(),
                        ColorUtil.getRandColorForKey(mLocalParticipant.getParticipantName())));
                onCamOnOff();
            });
            logFunctionCalls("afterSessionCreated handler end");
        });
        // Re-applies the flags to the participant so a reattached call keeps the state the user
        // left it in.
        TalleViaCallEngine.Instance().setSessionId(mSessionId);
        mLocalParticipant.setCameraOnOff(mIsCamOn);
        mLocalParticipant.setMicOnOff(mIsMicOn);

        mImgLocalPlaceholder.setImageDrawable(IMUtil.getSquareDrawable(
                mLocalParticipant.getParticipantName(),
                ColorUtil.getRandColorForKey(mLocalParticipant.getParticipantName())));
        onCamOnOff();
        updateMicImage();
        // The speaker icon is restored from the device stored on the session by
        // onAudioDeviceSelected.
        if (isValidSession() && session.mSelectedAudioDevice != null)
            setSpeakerImg(session.mSelectedAudioDevice.getResId());
        logFunctionCalls("afterSessionCreated end");
    }

    /**
     * Only the newly selected device is used; the set of available devices is read again when the
     * context menu is built.
     */
    public void onAudioManagerDevicesChanged(
            final AppRTCAudioManager.AudioDevice device, final Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        logFunctionCalls("onAudioManagerDevicesChanged");
        onAudioDeviceSelected(device);
    }

    /**
     * Storing the device on the session lets a later afterSessionCreated restore the same speaker
     * icon.
     */
    private void onAudioDeviceSelected(AppRTCAudioManager.AudioDevice audioDevice) {
        logFunctionCalls("onAudioDeviceSelected");
        if (isValidSession())
            session.mSelectedAudioDevice = audioDevice;
        setSpeakerImg(audioDevice.getResId());
        logFunctionCalls("onAudioDeviceSelected end");
    }

    /**
     * Removing a view that is not in the strip has no effect, so callers may call this without
     * checking.
     */
    private void removeRemoteView(View view) {
        views_container.removeView(view);
    }

    /**
     * Shows an error toast and releases both renderers through viewToDisconnectedState, on the UI
     * thread.
     */
    private void connectionError() {
        Runnable runnable = () -> {
            showToast("Error connecting ");
            viewToDisconnectedState();
        };
        mUiHandler.post(runnable);
    }

    private ScrollView mParticipantScroll;

    /**
     * Both renderers share one EGL context. The large renderer uses balanced scaling without the
     * hardware scaler; the small one uses the hardware scaler, fits its frame and draws as a media
     * overlay above the large surface.
     */
    private void initViews() {
        logFunctionCalls("initViews");
        mParticipantScroll = (ScrollView) mAQuery.id(R.id.sv_participants).getView();
        EglBase rootEglBase = EglBase.create();
        largeVideoView.init(rootEglBase.getEglBaseContext(), null);
        largeVideoView.setMirror(true);
        largeVideoView.setEnableHardwareScaler(false /* enabled */);
        largeVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);

        localVideoView.init(rootEglBase.getEglBaseContext(), null);
        localVideoView.setMirror(true);
        localVideoView.setEnableHardwareScaler(true /* enabled */);
        localVideoView.setZOrderMediaOverlay(true);
        localVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        showViews(localVideoView);
        // Tapping the large video hides or shows the participant strip and controls.
        mAQuery.id(R.id.main_large_window).clicked(v -> toggleParticipantVideoView());
        logFunctionCalls("initViews end");
    }

    /**
     * The strip slides out to the left and the controls slide down; the call control layout is
     * made visible each time because it starts gone in onViewCreated.
     */
    private void toggleParticipantVideoView() {
        if (isRemoteVideosVisible) {
            slideOut(mParticipantScroll, false);
            slideOut(mRlCallControls, true);
        } else {
            slideIn(mParticipantScroll, false);
            slideIn(mRlCallControls, true);
        }
        isRemoteVideosVisible = !isRemoteVideosVisible;
        showView(mAQuery, R.id.callControlLayout);
    }

    /**
     * Tile currently taken out of the strip whose track is in the large renderer; peer_container
     * when the local user is large.
     */
    private View currentLargeView;


    /**
     * Clears and releases both renderers on the UI thread and hides the controls; a released
     * renderer has to be initialised again before it can draw.
     */
    private void viewToDisconnectedState() {
        logFunctionCalls("viewToDisconnectedState");
        mUiHandler.post(() -> {
            if (isNotValidAct())
                return;
            localVideoView.clearImage();
            localVideoView.release();
            largeVideoView.clearImage();
            largeVideoView.release();
            goneView(mAQuery, R.id.callControlLayout);
            logFunctionCalls("viewToDisconnectedState end");
        });
    }

    /**
     * Hides the main view, then after 10 seconds abandons the call only if the full-screen dialog
     * still shows this exact connecting text, so the string here must match the one the dialog is
     * opened with.
     */
    private void viewToConnectingState() {
        logFunctionCalls("viewToConnectingState");
        mUiHandler.post(() -> {
            goneView(mAQuery, R.id.ll_main_view);
            logFunctionCalls("viewToConnectingState end");
        });
        TimerDelayUtil.getInstance().startProcess(10000, () -> {//leave if the connection is still being established after 10 seconds
            if (ServiceProgressDialog.ifFullScreenDialogTextEquals("Establishing a secure connection, please stay with us"))
            {
                leaveCall();
                CallingUtil.stopVoipService(getAct());
                ServiceProgressDialog.dismissFullScreenDialog();
                popupBack();
            }
        });
    }

    /**
     * Reveals the call UI and closes the connecting dialog. For a new outgoing call nobody has
     * accepted yet, it plays the calling tone and shows a waiting panel naming the group or peer,
     * falling back to "user", with its own hang-up; back presses are blocked meanwhile. Otherwise
     * the custom menu is enabled.
     */
    public void setViewsToConnectedState() {
        logFunctionCalls("setViewsToConnectedState");
        mUiHandler.post(() -> {
            showView(mAQuery, R.id.ll_main_view);
            showView(mAQuery, R.id.callControlLayout);
            ServiceProgressDialog.dismissFullScreenDialog();
            if (!OpenVidManager.getInstance().otherUserAcceptedCall()
                    && OpenVidManager.getInstance().newCall) {
                mCallIsConnected = false;
                ComManager.getInstance(getAct()).startCallingTone();
                showView(mAQuery, R.id.ll_call_dialing);
                goneView(mAQuery, R.id.img_custom_menu);
                String okey = "user";
                if (OpenVidManager.getInstance().isValidCallDialog()) {
                    if (isGroupCall())
                        okey = ComManager.getInstance(getAct()).
                                getGroupName(OpenVidManager.getInstance().getChatDialog());
                    else {
                        IMUser mUser = UsersDatabaseManager.getUserByJId(
                                IMUtil.getChatUserUserId(OpenVidManager.getInstance().getChatDialog()));
                        if (mUser != null)
                            okey = ComManager.getInstance(getAct()).getUserNameObj(mUser);
                    }
                }
                String msgtxt = String.format("Waiting for %s to accept call.", okey);
                mAQuery.id(R.id.tv_waiting_info).text(msgtxt);
                mAQuery.id(R.id.ll_call_hangup_waiting).clicked(v -> {
                    leaveCall();
                });
            } else {
                setMenuForCall();
            }
            mAQuery.id(R.id.groupTextView).clicked((v)->{
                if (!isRemoteVideosVisible){
                    toggleParticipantVideoView();
                }
            });
            logFunctionCalls("setViewsToConnectedState end");
        });

    }

    /**
     * True except while an outgoing call waits for an answer; it blocks back presses and decides
     * whether network loss hides the main view.
     */
    private boolean mCallIsConnected = true;

    /**
     * Adds a participant's tile to the strip and makes a tap on it swap that participant into the
     * large view. Receiving the first tile also ends the dialing state.
     */
    public void createRemoteParticipantVideo(final RemoteParticipant participant, boolean calledByInit) {
        logFunctionCalls("createRemoteParticipantVideo");
        Runnable runnable = () -> {
            if (isNotValidAct())
                return;
            try {
                // A view that still has a parent cannot be added to another ViewGroup, so the tile
                // is detached from any earlier container first.
                if (participant.getView().getParent() != null)
                    ((ViewGroup) participant.getView().getParent()).removeView(participant.getView());
                views_container.addView(participant.getView());
            } catch (Exception e) {
                Logger.logException(e);
            }
            participant.getView().setOnClickListener(view -> {
                if (participant.getVideoTrack() == null)
                    return;
                // The track being replaced goes back to its own small renderer. The local tile is
                // put back at index 0 so it stays first in the strip; a remote tile goes to the
                // end.
                if (currentLargeTrack != null) {
                    try {
                        currentLargeTrack.removeSink(largeVideoView);
                        currentLargeTrack.addSink(oldSmallGlView);
                        if (ifLargeVideoViewIsLocal())//if large video view containt local view
                            views_container.addView(currentLargeView, 0);
                        else
                            views_container.addView(currentLargeView);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                // Remote video is shown unmirrored. The temp connection id is set to this
                // participant so the delayed mic and video badge updates only show for whoever is
                // in the large view.
                mLocalParticipant.setTempConnectionId(NONE);
                currentLargeTrack = participant.getVideoTrack();
                currentLargeTrack.removeSink(participant.getVideoView());
                currentLargeTrack.addSink(largeVideoView);
                largeVideoView.setMirror(false);
                participant.getVideoView().setMirror(false);//disabling the mirror for the peer
                participant.getVideoView().setZOrderMediaOverlay(true);
                removeRemoteView(view);
                currentLargeView = view;
                oldSmallGlView = participant.getVideoView();
                mTvMainLargeText.setText(participant.getParticipantName());
                mLocalParticipant.setTempConnectionId(participant.getConnectionId());
                updateRemoteMic(participant.getConnectionId(), participant.isMicEnable());
                updateRemoteVideo(participant.getConnectionId(), participant.isVideoEnable());
                mImgLargeCallholder.setImageDrawable(IMUtil.getSquareDrawable(
                        participant.getParticipantName(),
                        ColorUtil.getRandColorForKey(participant.getParticipantName())));
            });
            goneView(mAQuery, R.id.ll_call_dialing);
            setMenuForCall();//to make the settings menu active
            mCallIsConnected = true;
            // Only tiles added by populateRemoteViews can be auto-promoted here, and only the
            // first of them; tiles from live events are promoted by setRemoteMediaStream instead.
            if (calledByInit && firstParticipant) {
                firstParticipant = false;
                participant.getView().performClick();
            }
            logFunctionCalls("createRemoteParticipantVideo handler end");
        };
        mUiHandler.post(runnable);
    }

    /**
     * When the first participant's media arrives it is promoted by simulating a tap on its tile,
     * and local video is then published; the count is refreshed on every stream.
     */
    public void setRemoteMediaStream(MediaStream stream,
                                     final RemoteParticipant participant) {
        logFunctionCalls("setRemoteMediaStream");
        mUiHandler.post(() -> {
            if (firstParticipant) {
                firstParticipant = false;
                participant.getView().performClick();
                if (isValidSession())
                    session.publishLocalVideo(true);
            }
            updateGroupCount();
            logFunctionCalls("setRemoteMediaStream end");
        });
    }

    /**
     * leavingSession is set first so onStop no longer reports a background call. The session is
     * nulled after leaving so later handlers see no session. With closeActivity true it runs the
     * same renderer release, fallback timer and stack unwinding as leaveCall; the VoIP service is
     * stopped in both cases.
     */
    public void leaveSession(boolean closeActivity) {
        logFunctionCalls("leaveSession");
        leavingSession = true;
        unregisterBroadcast();
        if (isValidSession()) {
            session.leaveSession(performCheckoutOnCallLeave);
            session = null;
        }
        if (closeActivity) {
            viewToDisconnectedState();
            showEndProgress();
            updateTheStack();
        }
        CallingUtil.stopVoipService(getAct());
        logFunctionCalls("leaveSession end");
    }

    /**
     * Detaches the event listener so the engine stops calling into this fragment, and clears the
     * keep-screen-on flag and the open-call mark set in onCreate and onStart.
     */
    @Override
    public void onDestroy() {
        logFunctionCalls("onDestroy");
        if (isValidSession())
            session.setCallEventsListener(null);
        CallingUtil.getInstance().clearScreenOnFlag();
        OpenVidManager.getInstance().updateIsCallFragOpen(false);
        super.onDestroy();

    }

    /**
     * The strip is emptied so participant views can be added to the container of a new view, and
     * queued work is dropped so nothing runs against destroyed views.
     */
    @Override
    public void onDestroyView() {
        logFunctionCalls("onDestroyView");
        unregisterBroadcast();
        NavToolBar.getInstance().showToolbar();
        if (views_container != null)
            views_container.removeAllViews();
        clearAllRunnables();
        super.onDestroyView();
    }

    private void unregisterBroadcast() {
        logFunctionCalls("unregisterBroadcast");
        ReceiverUtil.unregisterReceiver(getAct(), mUpdateReceiver);
    }

    /**
     * Pending posted work is dropped when the screen stops, including delayed badge updates and
     * bubble removals; the floating service is told the call went to the background unless a leave
     * is in progress.
     */
    @Override
    public void onStop() {
        logFunctionCalls("onStop");
        clearAllRunnables();
        if (!leavingSession)
            notifyCallInBackground(true);
        super.onStop();
    }

    private void clearAllRunnables() {
        mUiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Bridges session events to the UI; all callbacks return early without a valid activity,
     * except that onMicUpdated stores the flag before checking and onSessionLeft always records
     * that the call has ended.
     */
    public ISessionCallEventsListener sessionCallEventsListener = new ISessionCallEventsListener() {
        @Override
        public void onMicUpdated(boolean isEnable) {
            mIsMicOn = isEnable;
            if (isNotValidAct())
                return;
            updateMicImage();
        }

        @Override
        public void onCreateRemoteParticipantVideo(RemoteParticipant participant) {
            if (isNotValidAct())
                return;
            createRemoteParticipantVideo(participant, false);
        }

        @Override
        public void onSetRemoteMediaStream(MediaStream stream, RemoteParticipant participant) {
            if (isNotValidAct())
                return;
            setRemoteMediaStream(stream, participant);
        }

        @Override
        public void onParticipantLeft(RemoteParticipant participant) {
            if (isNotValidAct())
                return;
            participantLeft(participant);
        }

        @Override
        public void endCallSession() {
            if (isNotValidAct())
                return;
            ServiceProgressDialog.dismissFullScreenDialog();
            endCall();
        }

        @Override
        public void audioManagerDevicesChanged(AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
            if (isNotValidAct())
                return;
            onAudioManagerDevicesChanged(audioDevice, availableAudioDevices);
        }

        @Override
        public void audioDeviceUpdated(AppRTCAudioManager.AudioDevice selectedAudioDevice) {
            if (isNotValidAct())
                return;
            onAudioDeviceSelected(selectedAudioDevice);
        }

        @Override
        public void viewToConnectedState() {
            if (isNotValidAct())
                return;
            setViewsToConnectedState();
        }

        @Override
        public void onRemoteMicUpdate(String connectionId, boolean isEnable) {
            if (isNotValidAct())
                return;
            updateRemoteMic(connectionId, isEnable);
        }


        @Override
        public void leaveSessionOnError() {
            if (isNotValidAct())
                return;
            leaveSession(true);
        }

        @Override
        public void onSessionLeft() {
            isCallLeft = true;
        }

        @Override
        public void onRemoteVideoUpdate(String connectionId, boolean isEnable) {
            if (isNotValidAct())
                return;
            updateRemoteVideo(connectionId, isEnable);
        }
    };

    /**
     * Does nothing when the floating service has no background listener.
     */
    private void notifyCallInBackground(boolean isBackground) {
        if (FloatingVoipService.isValidBackgroundListener()) {
            FloatingVoipService.getCallBackgroundListener().onCallIsInBackground(isBackground);
        }
    }

    /**
     * Starts the floating VoIP service that keeps the call alive outside this screen.
     */
    private void showFloatingView() {
        logFunctionCalls("showFloatingView");
        CallingUtil.getInstance().startFloatingVoipService(getAct());
        logFunctionCalls("showFloatingView end");
    }

    /**
     * One entry per available audio device, all using the anchor view's id; onContextItemSelected
     * matches the choice back by its title.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        logFunctionCalls("onCreateContextMenu");
        menu.setHeaderTitle("Audio Source");
        if (isValidSession())
            session.getAudioManager().getAudioDevices().forEach(audioDevice -> {
                menu.add(0, v.getId(), 0, audioDevice.getName());
            });
    }

    /**
     * The chosen title is compared with every device name, and each match is passed to the session
     * as the selected device.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        logFunctionCalls("onContextItemSelected");
        if (isValidSession())
            session.getAudioManager().getAudioDevices().forEach(audioDevice -> {
                if (item.getTitle().equals(audioDevice.getName())) {
                    session.updateSelectedAudioDevice(audioDevice);
                }

            });
        return super.onContextItemSelected(item);
    }

    /**
     * Null before afterSessionCreated and after leaveSession.
     */
    private boolean isValidSession() {
        return (session != null);
    }

    /**
     * If the leaving participant is in the large view, the tile at index 1 is tapped, the one
     * after the local tile at index 0; with strip [local, B, C] and A large, B is promoted. With
     * only the local tile left, the local user returns to the large view and firstParticipant is
     * reset for the next arrival. The tile is removed 400 ms later, after that swap has run.
     */
    public void participantLeft(RemoteParticipant participant) {
        logFunctionCalls("participantLeft");
        mUiHandler.post(() -> {
            if (isNotValidAct())
                return;
            if (currentLargeView == participant.getView()) {
                if (views_container.getChildCount() > 1)
                    views_container.getChildAt(1).performClick();//when left change to next one
                else {
                    peer_container.performClick();
                    firstParticipant = true;
                }
            }
            updateGroupCount();
        });
        mUiHandler.postDelayed(() -> {
            views_container.removeView(participant.getView());
        }, 400);

        logFunctionCalls("participantLeft end");
    }

    /**
     * Adds one for the local user, so two remote participants show "3"; the count is also stored
     * in OpenVidManager as a string.
     */
    private void updateGroupCount() {
        if (isValidSession() && isValidAct()) {
            int groupCount = session.getParticipantCount() + 1;
            mAQuery.id(R.id.groupTextView).text(NONE + groupCount).visibility(groupCount > 0 ? View.VISIBLE : View.INVISIBLE);
            OpenVidManager.getInstance().setGroupCount(groupCount + NONE);
        }
        logFunctionCalls("updateGroupCount");
    }

    private void setSpeakerImg(int resId) {
        logFunctionCalls("setSpeakerImg");
        mAQuery.id(R.id.imageViewSoundControl).image(resId);
    }

    /**
     * After 200 ms the mic-off badge is hidden, then shown again only if this connection is the
     * participant in the large view and its mic is off; updates for other participants just leave
     * it hidden.
     */
    public void updateRemoteMic(String connectionId, boolean isEnabled) {
        mUiHandler.postDelayed(() -> {
            logFunctionCalls("updateRemoteMic");
            goneView(mAQuery, R.id.masterMicImgV);
            if ((isValidLocalParticipant() && !isEnabled) && (TextUtils.areTwoStringEqual(mLocalParticipant.getTempConnectionId(), connectionId))) {
                showView(mAQuery, R.id.masterMicImgV);
            }
        }, 200);
    }

    /**
     * Same matching as updateRemoteMic: only the participant in the large view changes the
     * video-off badge, and their initials placeholder covers the large renderer while their video
     * is disabled.
     */
    public void updateRemoteVideo(String connectionId, boolean isEnabled) {
        mUiHandler.postDelayed(() -> {
            logFunctionCalls("updateRemoteVideo");
            goneView(mAQuery, R.id.masterVideoImgV);
            if ((isValidLocalParticipant() && TextUtils.areTwoStringEqual(mLocalParticipant.getTempConnectionId(), connectionId))) {
                if (!isEnabled)
                    showView(mAQuery, R.id.masterVideoImgV);
                mImgLargeCallholder.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
            }
        }, 200);
    }

    /**
     * Fixes the local tile at 140 by 150 dp with a 20-pixel bottom margin, since setMargins takes
     * pixels.
     */
    private void setVideoLayoutParam(View view) {//doing this to set the respective heights
        logFunctionCalls("setVideoLayoutParam");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewScaler.convertDpToPixel(140), ViewScaler.convertDpToPixel(150));
        layoutParams.setMargins(0, 0, 0, 20);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Inflates one speech bubble into the speech layout and returns its content view; for speaker
     * "A" and text "hi" the bubble reads "A: hi". Returns null when the layout is missing or the
     * text is not valid.
     */
    private TextView addViewInSpeechLayout(String return_speech, String text) {
        if (mLlSpeechText != null && TextUtils.isValidValues(text)) {
            LayoutInflater mInflater = getLayoutInflater();
            LinearLayout lytSpeechView = (LinearLayout) mInflater.inflate(R.layout.speech_text_item_single, null);
            LinearLayout ll_speech = (LinearLayout) lytSpeechView.findViewById(R.id.ll_item_bg);
            TextView tv_user_type = (TextView) lytSpeechView.findViewById(R.id.tv_user_type);
            TextView tv_content = (TextView) lytSpeechView.findViewById(R.id.tv_content);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv_user_type.setText(return_speech);
            ll_speech.setLayoutParams(layoutParams);
            tv_content.setText(return_speech + ": " + text);
            mLlSpeechText.addView(lytSpeechView);
            return tv_content;
        }
        return null;
    }

    private void logFunctionCalls(String functionName) {
        Logger.log(TAG + "func: " + functionName);
    }

    /**
     * Bubble queue capped at three: adding a fourth evicts the oldest from the list and from the
     * screen before the new one is stored.
     */
    private final ArrayList<TextView> queueTv = new ArrayList<TextView>() {
        @Override
        public synchronized boolean add(TextView jitem) {
            logFunctionCalls("queueTv add queue size = " + this.size());
            if (this.size() >= 3)
                removeWithUi(0);
            return super.add(jitem);
        }

        @Override
        public synchronized TextView remove(int index) {
            logFunctionCalls("queueTv remove");
            TextView textView = super.remove(index);
            return textView;
        }

        // Calls the superclass remove directly, so eviction skips the logging in the overridden
        // remove and also detaches the view from its parent.
        public TextView removeWithUi(int index) {
            TextView textView = super.remove(index);
            try {
                ((ViewGroup) textView.getParent()).removeView(textView);
            } catch (Exception e) {
                Logger.logException(e);
            }
            return textView;
        }


    };

    /**
     * Local speech is not shown while the local mic is off; every shown bubble is scheduled for
     * removal TV_DISPLAY_TIME milliseconds after it is added.
     */
    public void addSpeechText(String return_speech, String text, boolean isFromLocal) {
        if (isNotValidAct())
            return;
        if (isFromLocal && !mIsMicOn)//if the mic is off don't show my text
            return;
        mUiHandler.post(() -> {
            TextView mTvcontent = addViewInSpeechLayout(return_speech, text);
            queueTv.add(mTvcontent);
            /*after 5 seconds it will disappear*/
            mUiHandler.postDelayed(() -> {
                updateTextViewList(mTvcontent);
            }, TV_DISPLAY_TIME);
        });
    }

    /**
     * Removes the bubble by object from the queue, then detaches it through the view's own message
     * queue.
     */
    private void updateTextViewList(TextView remove) {
        if (isNotValidAct())
            return;
        try {
            if (queueTv.size() > 0) {
                queueTv.remove(remove);
                remove.post(() -> {
                    ((ViewGroup) remove.getParent()).removeView(remove);
                });
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Back presses are ignored while an outgoing call is still waiting to be answered.
     */
    @Override
    public void onCustomBackPress() {
        if (mCallIsConnected)
            super.onCustomBackPress();
    }

    /**
     * Applies a colour filter to the button image while pressed and clears it on release or
     * cancel; returning false lets the normal click listeners still fire.
     */
    private static void applyButtonClickEffect(View btnImgV) {
        btnImgV.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    ((ImageView) v).getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    v.invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    ((ImageView) v).getDrawable().clearColorFilter();
                    v.invalidate();
                    break;
                }
            }
            return false;
        });
    }

    /**
     * The participant strip moves left by its own width; the bottom controls move down by twice
     * their height, so a 60-pixel bar ends 120 pixels lower. Once the animation ends the view is
     * gone and every control click listener is cleared, so hidden buttons ignore taps.
     */
    private void slideOut(View viewToSlide, boolean isBottomLayout) {
        int xFactor = -viewToSlide.getWidth();
        int yFactor = 0;
        if (isBottomLayout) {
            xFactor = 0;
            yFactor = viewToSlide.getHeight() * 2;
        }
        TranslateAnimation animate = new TranslateAnimation(0, xFactor, 0, yFactor);
        animate.setDuration(250);
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                goneViews(viewToSlide);
                setClickListenerForCallControls(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewToSlide.startAnimation(animate);
    }

    /**
     * Runs the same offsets in reverse. At the start of the animation the controls are pointed
     * back at this fragment's onClick and the view is made visible so it can be seen sliding in.
     */
    private void slideIn(View viewToSlide, boolean isBottomLayout) {
        int xFactor = -viewToSlide.getWidth();
        int yFactor = 0;
        if (isBottomLayout) {
            xFactor = 0;
            yFactor = viewToSlide.getHeight() * 2;
        }
        TranslateAnimation animate = new TranslateAnimation(xFactor, 0, yFactor, 0);
        animate.setDuration(250);
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setClickListenerForCallControls(CallFragment.this);
                showViews(viewToSlide);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewToSlide.startAnimation(animate);
    }

    /**
     * Passing null disables all six call controls at once; passing this fragment routes them
     * through onClick.
     */
    private void setClickListenerForCallControls(View.OnClickListener clickListener) {
        mSwitchCameraImgV.setOnClickListener(clickListener);
        ((AQuery) mAQuery.id(R.id.imageViewSoundControl)).clicked(clickListener);
        mCameraOnOffImgV.setOnClickListener(clickListener);
        mToggleMicImgV.setOnClickListener(clickListener);
        ((AQuery) mAQuery.id(R.id.imageViewChat)).clicked(clickListener);
        mFinishCallImgV.setOnClickListener(clickListener);

    }

    /**
     * Marks the call as ended before leaving, so a later onStart pops the screen instead of
     * restoring it.
     */
    public void endCall() {
        isCallLeft = true;
        leaveCall();
    }

    /**
     * The mic icon always follows mIsMicOn, which onMicUpdated and the saved state keep current.
     */
    private void updateMicImage() {
        mAQuery.id(R.id.btn_toggle_mic).image(CallingUtil.getMicImage(mIsMicOn));
    }

    /**
     * Fallback after leaving: on the Timer thread it stops the timer, sends the leave broadcast
     * and closes the full-screen dialog, while the toolbar is shown again on the UI thread.
     */
    private class CallTimerTask extends TimerTask {
        @Override
        public void run() {
            stopCallTimer();
            LocalBroadcastUtil.sendBroadcast(getAct(), "Leave_Call_Action");
            mUiHandler.post(()->{
                NavToolBar.getInstance().showToolbar();
            });
            ServiceProgressDialog.dismissFullScreenDialog();
        }
    }
}
