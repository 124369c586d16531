/*
 * Runs voice calls through the Twilio Voice SDK from one shared instance: it registers the device
 * for incoming calls with an FCM token, places outgoing calls after fetching a capability token
 * from the backend, accepts or rejects invites, and reacts to the SDK's connection callbacks. An
 * outgoing call goes initCall, then getCapabilityToken, then capabilityTokenCallback, then a
 * worker-thread permission check, then connectCall, then onConnected. onConnected posts the call
 * sid and polls the call status until the callee accepts, and only then starts the call timer and
 * saves the reason. onDisconnected and hangUpCall reset the status, stop the timer, clear the
 * notification, open the post-call link or comment screens and post IVR task status. UI screens
 * observe the state through the listeners they register, and a token timer re-runs registration
 * every 30 minutes. initBaseVariables must run first, because the audio, handler and service
 * fields are only set there.
 */
package communication.twilio;

import activities.BaseActivity;
import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.koushikdutta.ion.Ion;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.ConnectOptions;
import com.twilio.voice.LogLevel;
import com.twilio.voice.RegistrationException;
import com.twilio.voice.RegistrationListener;
import com.twilio.voice.UnregistrationListener;
import com.twilio.voice.Voice;

import communication.gcm.NotificationHelper;
import communication.interfaces.CallTimeListener;
import communication.interfaces.twilio.TwilioCallEventsListener;
import communication.interfaces.twilio.TwilioConnectCallbackListener;
import communication.models.TwilioCallStatusModel;
import communication.models.TwilioCapabilityModel;
import communication.services.TwilioServices;
import communication.twilio.fcm.AppFirebaseMessagingService;
import communication.uiinterface.TwilioUIUpdateCallTextListener;
import communication.util.CustomThread;
import communication.util.IMUtil;
import communication.util.NonUiThread;
import communication.util.NotificationPanel;

import fragments.IVR.IVRUtil;
import fragments.IVR.Model.IVRModel;
import fragments.Patients.addressBook.CallTranscriptFragment;
import fragments.TwilioDialer.LinkPatientContactFragment;
import fragments.TwilioDialer.models.PatientLinkData;
import fragments.TwilioDialer.models.TwilioDialerModel;
import fragments.TwilioDialer.models.TwilioLinkPatientModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import models.GeneralModel;
import models.Patient;

import talleVia.utils.CallingUtil;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.BuildUtil;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.PermissionUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Receives the SDK events forwarded by each TwilioCallConnectionListener created in connectCall
 * and acceptIncomingCall. Its mutable call state (status, active Call, invite, caller fields,
 * flags) lives on the single instance returned by getInstance.
 */
public class TwilioComManager implements TwilioConnectCallbackListener {

    /**
     * isInCall counts CONNECTING and CONNECTED as "in call". initCall only starts a call from
     * CALL_STATUS_INIT, and mCallStatus starts as null, so a caller must call
     * setCallStatus(CALL_STATUS_INIT) before initCall does anything.
     */
    public enum CallStatusEnum {
        CALL_STATUS_INIT,
        CALL_STATUS_INCOMING,
        CALL_STATUS_CONNECTED,
        CALL_STATUS_CONNECTING,
        CALL_STATUS_DISCONNECTED
    }

    /**
     * Guards against overlapping registrations: it is set true on entry to
     * initializeTwilioInstance and reset on every early exit, on a failed FCM or access token
     * fetch, and in both registration callbacks.
     */
    private boolean mIsRegisterCalled = false;
    /**
     * callerTitle takes priority over the masked phoneNumber in getCallerInformationToDisplay.
     * callSid is filled from the SDK Call in onConnected and used for comments, status polling and
     * IVR updates.
     */
    public String phoneNumber = "", callerTitle = "", dialerTextEntered = "", callSid = "";
    /**
     * callDirection is tested by the TwilioCallingUtil helpers to choose the post-call screen and
     * whether IVR status is posted. An IVR update also needs dataObjectForDirection to be an
     * IVRModel.
     */
    public String callDirection = "";
    public Object dataObjectForDirection;

    /**
     * Supplies the pid sent with the token, sid and comment requests; an empty pid is sent when
     * this is null.
     */
    public Patient selectedPatient;
    public boolean isFromContact = false;
    /**
     * isIncomingCall is reset at the end of showCommentsDialogOnCallEnd. isIncomingCallAccepted is
     * set by acceptIncomingCall and cleared when an outgoing call starts.
     */
    public boolean isIncomingCall = false;
    public boolean isIncomingCallAccepted = false;
    public boolean isOnCallScreen = false;

    /**
     * Actions the local broadcast receiver listens for once initializeTwilioInstance registers it.
     */
    public final static String TWILIO_ACTION_INCOMING_CALL = "action_incoming_call";
    public final static String TWILIO_ACTION_CANCEL_CALL = "action_cancel_call";
    public final static String TWILIO_ACTION_FCM_TOKEN = "action_fcm_token";

    public final static String TWILIO_INCOMING_CALL_INVITE = "incoming_call_invite";
    public final static String TWILIO_CANCELLED_CALL_INVITE = "cancelled_call_invite";
    public final static String TWILIO_INCOMING_CALL_NOTIFICATION_ID = "incoming_call_notification_id";

    /**
     * Shown as the call time while the capability token for an outgoing call is still loading.
     */
    public static final String INITIALIZING_STR = "Initializing....";
    /**
     * Period of the re-registration timer: 30 × 60 × 1000 = 1,800,000 ms.
     */
    public static final int DELAY_TIME_MINUTES = 30;


    /**
     * Holds the latest Twilio access token, overwritten by capabilityTokenCallback, connectCall
     * and the token reload in onConnected.
     */
    private String accessToken;
    /**
     * Set by connectCall or acceptIncomingCall and nulled by hangUpCall and onCallCancelled. Mute,
     * DTMF and isInActiveCall all go through it, and all do nothing when it is null.
     */
    private Call activeCallConnection;
    /**
     * While this is non-null, initializeTwilioInstance skips registration.
     */
    private CallInvite activeCallInvite;
    /**
     * Id of the incoming-call notification, which acceptIncomingCall cancels.
     */
    private int notificationId;
    /**
     * onClearData nulls this, so the next getInstance builds a new manager with every field back
     * at its initial value.
     */
    private static TwilioComManager _instance = null;
    private TwilioServices mTwilioServices;

    private CallStatusEnum mCallStatus;

    /**
     * An invite is a call coming in from its caller's number: it is set up as an incoming call (a fresh manager, as for
     * any call) that keeps the invite and its notification, so the calling screen offers to accept or decline it.
     */
    public void setActiveCallInvite(CallInvite activeCallInvite) {
        if (activeCallInvite != null) {
            TwilioCallingUtil.initiateCall(mContext, "", TextUtils.getValidText(activeCallInvite.getFrom()), null, false, true);
            // The id and invite are written through getInstance rather than this, so they land on
            // whichever instance is current after initiateCall. This carries this object's
            // notification id over to it.
            getInstance().notificationId = notificationId;
        }
        getInstance().activeCallInvite = activeCallInvite;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getNotificationId() {
        return notificationId;
    }

    /**
     * Lazily creates the shared instance on first use and again after onClearData.
     */
    public static TwilioComManager getInstance() {
        if (_instance == null)
            _instance = new TwilioComManager();
        return _instance;
    }

    public void setCallStatus(CallStatusEnum callstatus) {
        mCallStatus = callstatus;
    }

    public CallStatusEnum getCallStatus() {
        return mCallStatus;
    }

    /**
     * 2009 is the fixed id setNotificationParams posts the call-progress notification under, so
     * this removes it and hides the top call strip. A null context does nothing.
     */
    public void clearNotifications(Context mContext) {
        if (mContext != null) {
            clearCallNotification(mContext, 2009);
            CallingUtil.getInstance().hideTopCallStrip();
        }
    }

    /**
     * A null, INIT, INCOMING or DISCONNECTED status all count as not in a call.
     */
    public boolean isInCall() {
        printLog(TwilioCallingUtil.TWILIO_TAG + "isInCall: " + (mCallStatus != null ? mCallStatus.name() : ""));
        return (this.mCallStatus == CallStatusEnum.CALL_STATUS_CONNECTED || this.mCallStatus == CallStatusEnum.CALL_STATUS_CONNECTING);
    }

    /**
     * The Handler is built without a Looper argument, so it binds to the calling thread's looper.
     * TwilioServices is created only once per instance, while the context and audio manager are
     * replaced on every call.
     */
    public void initBaseVariables(FragmentActivity activity) {
        dialerTextEntered = "";
        mContext = activity;
        mHandler = new Handler();
        mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (mTwilioServices == null) {
            this.mTwilioServices = new TwilioServices(activity);
        }
    }

    private FragmentActivity mContext, mCallbackContext;
    private Handler mHandler;
    private AudioManager mAudioManager;
    private TwilioCallEventsListener mCallEventListener;
    private CallTimeListener mCallTimeListener;
    private TwilioUIUpdateCallTextListener mUiUpdateCallTextListener;

    /**
     * Works from the current status. From INIT it sets up either the incoming-call UI or an
     * outgoing token request. From CONNECTING or CONNECTED it tells the listener that a call is
     * already running. Any other status does nothing.
     */
    public void initCall(FragmentActivity activity) {

        String pid = selectedPatient != null ? selectedPatient.pid : "";
        initBaseVariables(activity);

        if (mCallStatus == CallStatusEnum.CALL_STATUS_INIT) {
            if (isIncomingCall) {
                // An incoming call is marked CONNECTING and routed to the earpiece. The listener
                // shows the accept or decline UI, and the invite is accepted later through
                // acceptIncomingCall.
                mCallStatus = CallStatusEnum.CALL_STATUS_CONNECTING;
                setSpeakerPhoneEnable(false, null);

                if (mCallEventListener != null) {
                    mCallEventListener.setIncomingCallUi();
                }

            } else {
                // Kept because capabilityTokenCallback runs later and needs an activity for the
                // permission check and Voice.connect.
                mCallbackContext = activity;
                isIncomingCallAccepted = false;
                setSpeakerPhoneEnable(false, null);
                // Clears the previous call's sid so that status polling and the reason save cannot
                // act on an old call before onConnected stores the new sid.
                TwilioDialerModel.getInstance().callSid = "";

                mCallStatus = CallStatusEnum.CALL_STATUS_CONNECTING;
                // The request runs asynchronously, and its response is expected at
                // capabilityTokenCallback, the method this CallBack names.
                mTwilioServices.getCapabilityToken(isFromContact, getCallerInformationToDisplay(), phoneNumber, pid, TwilioCapabilityModel.getInstance(), new CallBack(this, "capabilityTokenCallback"), false);


                // The re-registration timer is only started here when a screen has registered to
                // show the call time.
                if (mCallTimeListener != null) {
                    mCallTimeListener.setCallTime(INITIALIZING_STR);
                    getInstance().startTokenTimer(activity);
                }
            }
        } else if (mCallStatus == CallStatusEnum.CALL_STATUS_CONNECTED || mCallStatus == CallStatusEnum.CALL_STATUS_CONNECTING) {
            if (mCallEventListener != null) {
                mCallEventListener.callInProcessListener(isIncomingCall);
            }
        }
    }

    //===============    save reason apis ========//

    public void saveReasonAPICall() {

        // Sends the call reason tied to the current sid, patient pid and Twilio token. Nothing is
        // sent while the stored reason is empty.
        HashMap<String, String> params = new HashMap<>();
        params.put("call_sid", TwilioDialerModel.getInstance().callSid);
        params.put("pid", AppData.getInstance().getPatPid());
        params.put("twilio_token", TwilioCapabilityModel.getInstance().token);
        params.put("reason", AppData.getInstance().getCallReason());
        params.put("token", AppData.getUserToken());


        printLog("Post param" + params);
        if (TextUtils.isTextValid(AppData.getInstance().getCallReason()))
            mTwilioServices.saveTwilioReason(params, new CallBack(this, "saveReasonCallBack"), false);
    }

    /**
     * Clears the stored reason after the save, so a later call does not resend it.
     */
    public void saveReasonCallBack(Object caller, Object response) {

        GeneralModel.getInstance().setList((GeneralModel) response);
        AppData.getInstance().setCallReason("");

    }

    // ===  init Twilio
    private Timer mTokenTimer = null;
    /**
     * Kept so that registration retries and the token timer have a context when no activity is
     * passed in again.
     */
    private Context mTokenContext, twilioInitContext = null;
    /**
     * Counts consecutive registration errors and resets to 0 on success. Retries happen while the
     * count is 1 to 4: after the 5th error the count is 5 and retrying stops until the timer or a
     * caller tries again.
     */
    private int mTwilioRetryCount = 0;
    /**
     * A single listener built once when the field is set up and reused by every Voice.register
     * call.
     */
    RegistrationListener registrationListener = registrationListener();

    /**
     * One background thread shared by every outgoing connect step, started through
     * startWorkerThread.
     */
    private final NonUiThread mWorkerThread = NonUiThread.getThread(NonUiThread.TAG_SPEECH_D);

    private void startWorkerThread(Runnable runnable) {
        NonUiThread.startThread(mContext, mWorkerThread, runnable);
    }

    /**
     * Chains two asynchronous fetches, first the FCM token and then the access token, before
     * calling Voice.register. It checks again for a running call or invite after the token
     * arrives, because one may have started during the load.
     */
    public void initializeTwilioInstance(Context activity) {

        if (mIsRegisterCalled) {
            return;
        }
        mIsRegisterCalled = true;
        printLog("initializeTwilioInstance");
        // In live builds the SDK log level is turned off before anything else.
        if (BuildUtil.isLive()) Voice.setLogLevel(LogLevel.OFF);

        twilioInitContext = activity;

        // The guard is released before returning, so a later call with a context can still
        // register.
        if (activity == null || DocToMeApplication.isNotLoggedIn()) {
            mIsRegisterCalled = false;
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TWILIO_ACTION_INCOMING_CALL);
        intentFilter.addAction(TWILIO_ACTION_CANCEL_CALL);
        LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, intentFilter);

        AppData.getInstance().loadAppCurrentUser();
        // Registering is skipped during a call or pending invite, so a running call is not
        // disturbed.
        if (getInstance().isInCall() || activeCallInvite != null) {
            mIsRegisterCalled = false;
            return;
        }

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                String token = getToken(task);
                printLog("initializeTwilioInstance::: FCM Token: " + token);

                loadAccessToken(activity, (accessToken, identity) -> {

                    // Skip registering if a call started while the token was loading
                    if (getInstance().isInCall() || activeCallInvite != null) {
                        mIsRegisterCalled = false;
                        return;
                    }

                    // An empty token is how loadAccessToken reports each of its failures, so the
                    // guard is released and nothing is registered.
                    if (TextUtils.isValidValues(accessToken)) {
                        printLog("initializeTwilioInstance:::  registering Voice.register(...)");
                        Voice.register(accessToken, Voice.RegistrationChannel.FCM, token, registrationListener);
                    } else {
                        printLog("initializeTwilioInstance:::  Twilio Token Invalid");
                        mIsRegisterCalled = false;
                    }
                });
            } else {
                printLog(" getInstanceId failed");
                Logger.logException(task.getException());
                mIsRegisterCalled = false;
            }
        });
    }

    /**
     * Builds the registration callbacks. Success resets the retry count, and an error calls
     * initializeTwilioInstance again with the saved context while the retry count is 1 to 4.
     */
    private RegistrationListener registrationListener() {
        return new RegistrationListener() {

            @Override
            public void onRegistered(String accessToken, String fcmToken) {
                mTwilioRetryCount = 0;
                printLog(TwilioCallingUtil.TWILIO_TAG + "onRegistered Successfully registered FCM " + fcmToken);
                mIsRegisterCalled = false;
            }

            @Override
            public void onError(RegistrationException error, String accessToken, String fcmToken) {
                String message = String.format("Registration Error: %d, %s", error.getErrorCode(), error.getMessage());
                printLog(TwilioCallingUtil.TWILIO_TAG + message);
                Logger.logException(error);
                mIsRegisterCalled = false;
                mTwilioRetryCount++;
                if (mTwilioRetryCount > 0 && mTwilioRetryCount < 5) {
                    initializeTwilioInstance(twilioInitContext);
                }
            }
        };
    }

    /*
     * [START] Twilio Calling
     * */

    // ===== Twilio Call
    public void capabilityTokenCallback(Object binder, Object response) {

        // Copies the backend response into the shared capability model. Both token and identity
        // must be valid to continue; otherwise the listener gets a connection error and no call is
        // placed.
        TwilioCapabilityModel.getInstance().setList((TwilioCapabilityModel) response);
        accessToken = "" + TwilioCapabilityModel.getInstance().token;
        String identity = "" + TwilioCapabilityModel.getInstance().identity;

        if (TextUtils.isValidValues(accessToken, identity)) {
            printLog("token received: " + accessToken);

            initUiHandler();
            // The connect step runs on the worker thread. Voice.connect is only reached after
            // RECORD_AUDIO is granted, using the activity saved in initCall.
            startWorkerThread(() -> {
                // With no number, the user only sees a toast and no call is placed.
                if (!TextUtils.isValidValues(phoneNumber)) {
                    showToast("Invalid phoneNumber number");
                    return;
                }

                PermissionUtil.checkPermission(mCallbackContext, PermissionUtil.Permissions.RECORD_AUDIO,
                        () -> connectCall(mCallbackContext, phoneNumber, accessToken));

            });
        } else {
            if (mCallEventListener != null) mCallEventListener.callConnectionError("Connection error, Try again later");
        }
    }

    private void stopThread() {
        NonUiThread.quitThread(mWorkerThread);
    }

    /**
     * The message is shown only while MainActivity has a live instance; otherwise it is dropped.
     */
    private void showToast(String toast) {
        if (MainActivity.sMainInstance != null)
            ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance, toast);

    }

    /**
     * The dialed number goes to the server side as the "To" connect parameter. The speaker is
     * turned on while connecting, and onConnected switches back to the earpiece. The SDK events
     * for this call arrive here through the wrapping TwilioCallConnectionListener.
     */
    private void connectCall(FragmentActivity activity, String twilioPhoneNum, String accessToken) {

        Map<String, String> params = new HashMap<>();
        params.put("To", twilioPhoneNum);
        ConnectOptions connectOptions = new ConnectOptions.Builder(accessToken)
                .params(params)
                .build();
        this.accessToken = accessToken;
        mAudioManager.setSpeakerphoneOn(true);
        Voice.setLogLevel(BuildUtil.isLive() ? LogLevel.OFF : LogLevel.DEBUG);
        TwilioCallConnectionListener callConnectionListener = new TwilioCallConnectionListener(activity, this);
        activeCallConnection = Voice.connect(activity, connectOptions, callConnectionListener);
    }

    /*
     * Disconnect from Call
     */
    public void hangUpCall() {

        // Disconnects any active call and drops the reference. The status and both listeners are
        // updated right away, even when no call existed.
        if (activeCallConnection != null) {
            activeCallConnection.disconnect();
            activeCallConnection = null;
        }
        mCallStatus = CallStatusEnum.CALL_STATUS_DISCONNECTED;

        if (mCallEventListener != null) {
            mCallEventListener.callDisconnected("Call Disconnected");
        }

        if (mUiUpdateCallTextListener != null) {
            mUiUpdateCallTextListener.onCallDisconnected();
        }
    }

    /**
     * DTMF digits go only to a call in the CONNECTED state and are dropped otherwise. SDK
     * exceptions are logged, not rethrown.
     */
    public void sendDigitOverCall(String digits) {

        if (activeCallConnection != null && activeCallConnection.getState() == Call.State.CONNECTED) {
            try {
                activeCallConnection.sendDigits(digits);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    /**
     * Chooses the post-call screen. A call from a contact that was accepted opens the transcript
     * screen, whose comments are posted with the sid and pid. An answered incoming call, or an
     * accepted outgoing call not from a contact and not an IVR task, opens linking: it is
     * prefilled for summary calls and asks first in all other cases.
     */
    private void showCommentsDialogOnCallEnd(FragmentActivity activity) {
        if (isFromContact && activity != null && TwilioCallStatusModel.getInstance().isCallAccepted()) {

            CallTranscriptFragment fragment = CallTranscriptFragment.getInstance();

            fragment.setCommentDoneListener(pasteCommentsText -> {

                // Empty comment text is not posted.
                if (!TextUtils.isValidValues(pasteCommentsText)) return;

                String pid = selectedPatient != null ? selectedPatient.pid : "";

                mTwilioServices.postCallComments(callSid, pid, pasteCommentsText, new CallBack(TwilioComManager.this, "postCommentsCallback"), true);
            });

            BaseActivity.replaceFragmentByTag(activity, fragment);
        } else if (activity != null) {

            if (((isIncomingCall && isIncomingCallAccepted) || (!isIncomingCall && !isFromContact && TwilioCallStatusModel.getInstance().isCallAccepted()))
                    && !TwilioCallingUtil.isDirectionIvrTasksCall(callDirection)) {

                if (TwilioCallingUtil.isDirectionSummaryCall(callDirection)) {

                    TwilioLinkPatientModel.getInstance().onClearData();

                    // The selected patient is queued as the first link entry. callMinutes becomes
                    // "100" when the link list is empty at this point and stays "0" otherwise.
                    if (selectedPatient != null) {
                        PatientLinkData linkData = new PatientLinkData();
                        linkData.patient = selectedPatient;
                        linkData.callMinutes = "0";
                        linkData.comments = "";
                        if (TwilioLinkPatientModel.getInstance().dataList.isEmpty()) {
                            linkData.callMinutes = "100";
                        }
                        // The CCM and RPM flags are copied only when the patient is not both CCM
                        // active-or-paused and RPM active.
                        if (!selectedPatient.isCCMActiveOrPaused() || !selectedPatient.isRPMActive()) {

                            linkData.isCCM = selectedPatient.isCCMActiveOrPaused();
                            linkData.isRPM = selectedPatient.isRPMActive();
                        }
                        TwilioLinkPatientModel.getInstance().dataList.add(linkData);
                    }
                    BaseActivity.replaceFragmentByTag(activity, LinkPatientContactFragment.newInstance(phoneNumber, callSid, mCallingTime, false));
                } else {

                    DialogUtil.showConformationDialog(activity, "Confirmation",
                            "Do you want to link this call to any patient?",
                            false, groupPosition -> {
                                // Only choice 0 clears the link data and opens the link screen;
                                // any other choice does nothing.
                                if (groupPosition == 0) {
                                    TwilioLinkPatientModel.getInstance().onClearData();

                                    BaseActivity.replaceFragmentByTag(activity, LinkPatientContactFragment.newInstance(phoneNumber, callSid, mCallingTime, false));
                                }
                            });

                }
            }
        }
        // Reset here, so the next call counts as outgoing unless an invite marks it incoming
        // again.
        isIncomingCall = false;
    }

    public void postCommentsCallback(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        showToast(Constants.getGeneralMsg());
    }
    // ====== Pause Call On Open
    public void setCallOnPause(FragmentActivity activity) {
        // Used when the call screen is left: it posts the progress notification (only while in a
        // call) and shows the top call strip.
        showCallProgressNotification(activity);
        CallingUtil.getInstance().showTopCallStrip();
    }

    /*
     * [START] Call Receiving
     * */
    public void rejectIncomingCall(FragmentActivity activity) {

        // The invite is rejected only when both invite and activity exist. onCallCancelled then
        // clears the call state, and the listener hears that the call was not accepted.
        if (activeCallInvite != null && activity != null) {
            activeCallInvite.reject(activity);
            printLog(TwilioCallingUtil.TWILIO_TAG + "rejectIncomingCall");
        }
        onCallCancelled(activity);
        if (mCallEventListener != null) {
            mCallEventListener.incomingCallAccepted(false);
        }
    }

    /**
     * Accepting attaches a new connection listener to the invite and cancels the incoming
     * notification by its stored id. Exceptions are logged, and the listener is still told the
     * call was accepted.
     */
    public void acceptIncomingCall(FragmentActivity activity) {

        try {
            if (activeCallInvite != null && activity != null) {
                TwilioCallConnectionListener callConnectionListener = new TwilioCallConnectionListener(activity, this);
                activeCallConnection = activeCallInvite.accept(activity, callConnectionListener);
                printLog(TwilioCallingUtil.TWILIO_TAG + "acceptIncomingCall");
            }

            if (activity != null) {
                NotificationManager notificationManager = NotificationHelper.getNotificationManager(activity);
                notificationManager.cancel(notificationId);
            }
            // This is set even when no invite was present, because it only needs the activity
            // branch to finish without an exception.
            isIncomingCallAccepted = true;
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (mCallEventListener != null) {
            mCallEventListener.incomingCallAccepted(true);
        }
    }


    public void onClearData() {
        _instance = null;
    }

    // ===== Timer
    private long startTime = 0, endTime = 0;
    private Timer mTimer = null;

    /**
     * Does nothing while a timer is already running. The task ticks every 1000 ms starting
     * immediately, on the Timer's own thread.
     */
    public void startCallTimer() {
        if (mTimer != null) return;
        try {
            mTimer = new Timer();
            CallTimerTask timerTask = new CallTimerTask();
            mTimer.scheduleAtFixedRate(timerTask, 0, 1000);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Resetting startTime makes the next timer count from zero.
     */
    public void stopCallTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            startTime = 0;
        }
    }

    /**
     * The first tick records startTime, and each tick then derives the elapsed time from it. For
     * example, 125,000 ms gives minutes = 2 and seconds = 125 − 120 = 5, joined as minutes:seconds
     * with IMUtil.formatTimeWithZero.
     */
    private class CallTimerTask extends TimerTask {

        @Override
        public void run() {
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
                endTime = System.currentTimeMillis();
            }
            endTime = System.currentTimeMillis() - startTime;

            String callDuration = "00:00";
            try {
                long minutes = TimeUnit.MILLISECONDS.toMinutes(endTime);
                seconds = TimeUnit.MILLISECONDS.toSeconds(endTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(endTime));
                String minStr = IMUtil.formatTimeWithZero(minutes), secStr = IMUtil.formatTimeWithZero(seconds);
                callDuration = minStr + ":" + secStr;
                long hour = TimeUnit.MICROSECONDS.toHours(endTime);
                if (hour > 0) {
                    String hourStr = IMUtil.formatTimeWithZero(hour);
                    callDuration = hourStr + ":" + minStr + ":" + secStr;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            // The last formatted duration is stored here and on the dialer model. The link screen
            // is opened with it after the call.
            mCallingTime = callDuration;
            TwilioDialerModel.getInstance().callTime = mCallingTime;

            if (mCallTimeListener != null) {
                mCallTimeListener.setCallTime(callDuration);
            }

            if (mUiUpdateCallTextListener != null) {
                // Runs on the Timer thread and reads mContext from the current instance, which
                // initBaseVariables must have set.
                mUiUpdateCallTextListener.onCallInProgress("" + getCallerInformationToDisplay()
                        , getInstance().mContext.getString(R.string.call_in_progress));
            }
        }
    }

    /**
     * Last formatted call duration, handed to LinkPatientContactFragment when a call ends.
     */
    private String mCallingTime = "";
    private long seconds = 0;

    public void setUiUpdateCallTextListener(TwilioUIUpdateCallTextListener uiUpdateCallTextListener) {
        mUiUpdateCallTextListener = uiUpdateCallTextListener;
    }


    /*
     * [END] Call Receiving
     * */


    /*
     * [START] VOLUME/MUTE
     * */

    private int savedAudioMode = AudioManager.MODE_INVALID;

    /**
     * Mute state is read from the Call. With no call, isMicMute is false, so a toggle only changes
     * the icon to muted.
     */
    public void toggleMuteMicrophone(ImageView mute_im_btn) {
        setMicMute(!isMicMute(), mute_im_btn);
    }

    /**
     * The icon is updated even when there is no call to mute.
     */
    public void setMicMute(boolean mute, ImageView muteImageBtn) {
        if (activeCallConnection != null) {
            activeCallConnection.mute(mute);
        }
        if (muteImageBtn != null) {
            muteImageBtn.setImageResource(mute ? R.drawable.mic_disable : R.drawable.mic);
        }
    }

    public boolean isMicMute() {
        return activeCallConnection != null && activeCallConnection.isMuted();
    }


    public void toggleSpeakerPhone(ImageView speakerImgBtn) {
        setSpeakerPhoneEnable(!isLoudSpeakerOn(), speakerImgBtn);
    }

    /**
     * Reads mAudioManager without the null check setSpeakerPhoneEnable uses, so initBaseVariables
     * must have run first.
     */
    public boolean isLoudSpeakerOn() {
        return mAudioManager.isSpeakerphoneOn();
    }

    /**
     * Does nothing until initBaseVariables has set the audio manager. The icon reflects the state
     * read back from AudioManager, not the requested value.
     */
    public void setSpeakerPhoneEnable(boolean enable, ImageView speakerImgBtn) {
        if (!isValidAudioM()) {
            return;
        }

        mAudioManager.setSpeakerphoneOn(enable);
        if (speakerImgBtn != null) {
            if (mAudioManager.isSpeakerphoneOn()) {
                speakerImgBtn.setImageResource(R.drawable.sound_ic);
            } else {
                speakerImgBtn.setImageResource(R.drawable.sound_disable);
            }
        }

    }

    private boolean isValidAudioM() {
        return mAudioManager != null;
    }

    /**
     * Acquiring saves the current audio mode before switching to MODE_IN_COMMUNICATION with
     * transient speech focus. Releasing restores that saved mode (MODE_INVALID if focus was never
     * acquired) and abandons focus. onConnected acquires; onDisconnected and
     * disconnectedCallWithError release.
     */
    private void setAudioFocus(boolean setFocus) {
        if (isValidAudioM()) {
            if (setFocus) {
                savedAudioMode = mAudioManager.getMode();

                AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
                AudioFocusRequest focusRequest = new AudioFocusRequest
                        .Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(playbackAttributes)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(i -> {
                        })
                        .build();
                // The focus-change listener is empty, so losing focus does not change the call.
                mAudioManager.requestAudioFocus(focusRequest);

                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                mAudioManager.setMode(savedAudioMode);
                mAudioManager.abandonAudioFocus(null);
            }
        }
    }

    /*
     * [END] VOLUME/MUTE
     * */


    public void setCallTimeListener(CallTimeListener timeListener) {
        this.mCallTimeListener = timeListener;
    }

    public void setCallEventsListener(TwilioCallEventsListener listener) {
        this.mCallEventListener = listener;
    }

    /**
     * Posts nothing unless in a call. An unanswered invite reads "Incoming call from " plus the
     * caller; every other call reads "Call in progress with " plus the caller.
     */
    private void showCallProgressNotification(FragmentActivity activity) {
        if (isInCall()) {
            String callerInformationToDisplay = getCallerInformationToDisplay();
            String title = isIncomingCall && !isIncomingCallAccepted
                    ? "Incoming call from "
                    : "Call in progress with ";
            title += callerInformationToDisplay;
            setNotificationParams(activity, title, NotificationHelper.TWILIO_CALL_IN_PROGRESS);
        }
    }

    /**
     * Tapping the notification opens MainActivity with the given action. Because the id is fixed
     * at 2009, a new post replaces the previous one, and clearNotifications removes it. The
     * channel is set up before notify, and the method also plays a sound and wakes the screen.
     * Failures are logged.
     */
    private void setNotificationParams(FragmentActivity activity, String title, String intentAction) {
        Intent openAppIntent = new Intent(activity, MainActivity.class);
        openAppIntent.setAction(intentAction);
        PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, openAppIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String NOTIFICATION_GROUP_KEY = NotificationHelper.getChannel();

        NotificationCompat.Builder builder = NotificationHelper.getNotifyBuilder(activity, contentIntent, title, "", "", NOTIFICATION_GROUP_KEY);
        try {

            NotificationManager notificationManager = NotificationHelper.getNotificationService(activity);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationHelper.setForOreo(activity, notificationManager, NOTIFICATION_GROUP_KEY);
            NotificationHelper.playNotificationSound(activity);
            notificationManager.notify(2009, notification);

            NotificationPanel.wakeUPScreen(activity);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Failures while cancelling are logged, not thrown.
     */
    public void clearCallNotification(Context context, int notificationId) {
        try {
            // Get the notification manager
            NotificationManager notificationManager = NotificationHelper.getNotificationManager(context);
            notificationManager.cancel(notificationId);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Only logs the incoming and cancel actions; it takes no action on them.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.areTwoStringEqualIgnoreCase(action, TwilioComManager.TWILIO_ACTION_INCOMING_CALL, TwilioComManager.TWILIO_ACTION_CANCEL_CALL)) {
                printLog(TwilioCallingUtil.TWILIO_TAG + "broadcastReceiver " + action);
            }
        }
    };

    /**
     * Returns the title if set, otherwise the masked phone number, otherwise an empty string.
     */
    private String getCallerInformationToDisplay() {
        if (TextUtils.isValidValues(callerTitle)) return callerTitle;
        else if (TextUtils.isValidValues(phoneNumber)) return PhoneNumberMaskUtil.getMaskedText(phoneNumber);
        return "";
    }

    // ===== Token Timer
    public void startTokenTimer(Context activity) {

        // Cancels any earlier token timer so only one schedule runs. The new timer is created on
        // mHandler, runs once immediately and then every 1,800,000 ms.
        mTokenContext = activity;
        if (mTokenTimer != null) {
            mTokenTimer.cancel();
            mTokenTimer = null;
        }
        initUiHandler();
        mHandler.post(() -> {
            // ================  start for every 30 minutes
            mTokenTimer = new Timer();
            mTokenTimer.scheduleAtFixedRate(new TimeDisplay(), 0, getDelayInMilli());
        });
    }

    /**
     * Falls back to a main-looper handler only when initBaseVariables has not already created one.
     */
    private void initUiHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Computed in int: 30 × 60 × 1000 = 1,800,000, then widened to long.
     */
    private long getDelayInMilli() {
        return DELAY_TIME_MINUTES * 60 * 1000;
    }

    /**
     * Each tick hands registration to CustomThread. It prefers the context from initBaseVariables
     * and falls back to the one given to startTokenTimer.
     */
    class TimeDisplay extends TimerTask {
        @Override
        public void run() {
            Runnable runnable = () -> {

                Context context = mContext == null ? mTokenContext : mContext;
                if (context != null) {
                    getInstance().initializeTwilioInstance(context);
                }
            };
            // ============  will load data in background
            CustomThread.getInstance().startThreadCall(runnable);
        }
    }

    /**
     * Uses the stored user token as the auth token for the request.
     */
    public void loadAccessToken(Context activity, TwilioTokenListener listener) {
        loadAccessToken(activity, AppData.getUserToken(), listener);
    }

    /**
     * Every failure path (not logged in, no context, a network error, unparsable JSON) reports
     * ("", ""). A response without "token" or "identity" reports "" for that value.
     */
    public void loadAccessToken(Context activity, String authToken, TwilioTokenListener listener) {

        if (DocToMeApplication.isNotLoggedIn() || activity == null) {
            if (listener != null) {
                listener.onTokenLoaded("", "");
            }
            return;
        }

        // The auth token is formatted into the URL template, and BaseService then adds the time
        // zone offset.
        String url = String.format(Urls.getTwilioCapabilityTokenUrl(), authToken);
        url = BaseService.getTimeZoneOffSet(url);
        printLog("loadAccessToken URL: " + url);
        Ion.with(activity).load(url).asString().setCallback((e, result) -> {
            if (e == null) {
                try {
                    printLog("loadAccessToken: " + result);
                    JSONObject responseObj = new JSONObject(result);
                    String token = "";
                    if (responseObj.has("token")) {
                        token = responseObj.getString("token");
                    }
                    String userIdentity = "";
                    if (responseObj.has("identity")) {
                        userIdentity = responseObj.getString("identity");
                    }
                    if (listener != null) {
                        listener.onTokenLoaded(token, userIdentity);
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                    if (listener != null) {
                        listener.onTokenLoaded("", "");
                    }
                }
            } else {
                if (listener != null) {
                    listener.onTokenLoaded("", "");
                }
            }
        });
    }

    //===== Call
    public void onCallCancelled(Context activity) {
        // With a null context it returns without clearing anything. It drops the invite and call
        // references without disconnecting them, marks the status disconnected, cancels the invite
        // notification, stops ringing and releases the sound pool.
        if (activity == null) {
            return;
        }

        activeCallInvite = null;
        activeCallConnection = null;
        mCallStatus = CallStatusEnum.CALL_STATUS_DISCONNECTED;
        AppFirebaseMessagingService.cancelNotification(activity, null);
        SoundPoolManager.getInstance(activity).stopRinging();
        SoundPoolManager.getInstance(activity).release();
    }

    /**
     * Judged from the SDK call state rather than mCallStatus, so a connected call whose status has
     * not been updated still counts.
     */
    public boolean isInActiveCall() {
        return (activeCallConnection != null && activeCallConnection.getState() != Call.State.DISCONNECTED);
    }

    /**
     * After the FCM token arrives, it ends any active call, rejects any invite, then unregisters
     * using authToken as the access token. When the FCM fetch fails it only logs.
     */
    public void logout(Context activity, String authToken) {

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                String token = getToken(task);
                printLog("logout TwilioInstance::: FCM Token: " + token);

                if (activeCallConnection != null) {
                    activeCallConnection.disconnect();
                }
                if (activeCallInvite != null) {
                    activeCallInvite.reject(activity);
                }
                if (TextUtils.isValidValues(authToken)) {
                    printLog("initializeTwilioInstance:::  registering Voice.register(...)");

                    UnregistrationListener listener = new UnregistrationListener() {
                        @Override
                        public void onUnregistered(String accessToken, String fcmToken) {
                            printLog(TwilioCallingUtil.TWILIO_TAG + "unregister onUnregistered");
                        }

                        @Override
                        public void onError(RegistrationException e, String accessToken, String fcmToken) {
                            printLog(TwilioCallingUtil.TWILIO_TAG + "unregister onError");
                            Logger.logException(e);
                        }
                    };
                    Voice.unregister(authToken, Voice.RegistrationChannel.FCM, token, listener);
                } else {
                    printLog("initializeTwilioInstance:::  Twilio Token Invalid");
                }
            } else {
                printLog(" getInstanceId failed");
                Logger.logException(task.getException());
            }
        });
    }

    /**
     * Returns "" when the task result is null.
     */
    private String getToken(Task<String> task) {
        String id = "";
        if (task.getResult() != null) {
            id = task.getResult();
        }
        return id;
    }

    // ***** Log Statement  ****
    private void printLog(String log) {
    }
    // ****  Additional Apis

    private void callApisOnCallConnectionFailure(FragmentActivity activity) {
        // A failed connect is posted to the IVR task as "failed" with no sid.
        postIvrCallStatusEvents(activity, "failed", "");
    }

    private void callApisOnCallConnected(FragmentActivity activity, String callSid) {
    }

    /**
     * Only outgoing calls report. "connected" or "not_responding" depends on the last status poll
     * having seen the callee accept.
     */
    private void callApisOnCallEnded(FragmentActivity activity) {
        if (TwilioCallStatusModel.getInstance().isCallAccepted()) {
            if (!isIncomingCall) {
                postIvrCallStatusEvents(activity, "connected", callSid);
            }
        } else {
            if (!isIncomingCall) {
                postIvrCallStatusEvents(activity, "not_responding", callSid);
            }
        }
    }

    /**
     * Only IVR-task calls whose data object is an IVRModel are reported. After a successful
     * update, a local broadcast carries the task id so a visible IVR list can refresh.
     */
    private void postIvrCallStatusEvents(FragmentActivity activity, String callStatus, String callSid) {
        if (TwilioCallingUtil.isDirectionIvrTasksCall(callDirection)) {
            if (dataObjectForDirection != null && dataObjectForDirection instanceof IVRModel) {
                IVRUtil.getInstance().updateTaskForCall(activity, ((IVRModel) dataObjectForDirection).id, callStatus, callSid, false, isAdded -> {
                    if (isAdded) {
                        // Update IVR list if visible
                        Intent intent = new Intent("ivr_task_update_broadcast_key");
                        intent.putExtra("bundle_key_task_id", ((IVRModel) dataObjectForDirection).id);
                        if (activity != null) {
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }
                    }
                });
            }
        }
    }

    public void postSidCallback(Object caller, Object response){
        GeneralModel.getInstance().setList((GeneralModel) response);
    }

    //===== TWILIO CALL CONNECTED CALLBACK
    @Override
    public void onConnected(FragmentActivity activity, Call call) {
        // Stops ringing, takes audio focus, routes to the earpiece and records CONNECTED and the
        // sid before reloading the access token. Only when both token and sid are valid is the sid
        // posted. An incoming call then starts the timer at once, while an outgoing call first
        // polls until the callee accepts.
        printLog("onConnected");
        SoundPoolManager.getInstance(activity).stopRinging();
        setAudioFocus(true);
        setSpeakerPhoneEnable(false, null);

        if (mCallEventListener != null) {
            mCallEventListener.callConnected();
        }

        mCallStatus = CallStatusEnum.CALL_STATUS_CONNECTED;
        callSid = call.getSid();

        loadAccessToken(activity, (accessToken, identity) -> {
            this.accessToken = accessToken;
            TwilioCapabilityModel.getInstance().token = accessToken;
            TwilioDialerModel.getInstance().callSid = callSid;
            if (TextUtils.isValidValues(this.accessToken, callSid)) {
                String pid = selectedPatient != null ? selectedPatient.pid : "";

                mTwilioServices.postTwilioCallSid(callSid, pid, this.accessToken, new CallBack(this, "postSidCallback"), false);
                if (isIncomingCall) {
                    startCallTimer();
                } else {
                    // Polling for outgoing calls starts through mHandler instead of directly
                    // inside the token callback.
                    mHandler.post(this::getCallStatusAPI);
                }
            }
        });
    }

    private void getCallStatusAPI() {
        if (mTwilioServices != null) {
            mTwilioServices.getCallConnectivityStatus(callSid, TwilioCallStatusModel.getInstance(), new CallBack(this, "getCallStatusCallback"), false);
        }
    }

    /**
     * Polls repeatedly: each response that does not show acceptance, or does not have a valid
     * code, sends the next request at once, with no delay, while still in a call with a sid. On
     * acceptance the link check is flagged, the timer starts and the reason is saved.
     */
    public void getCallStatusCallback(Object caller, Object response) {

        TwilioCallStatusModel.getInstance().setList((TwilioCallStatusModel) response);
        if (ServiceUtil.isValidCode(TwilioCallStatusModel.getInstance().response.code)) {
            if (TwilioCallStatusModel.getInstance().isCallAccepted()) {
                if (isInCall()) {
                    TwilioDialerModel.getInstance().linkPatinetCheck=true;
                    startCallTimer();
                    saveReasonAPICall();
                }
            } else {
                if (isInCall() && TextUtils.isValidValues(callSid)) {
                    getCallStatusAPI();
                }
            }

        } else if (isInCall() && TextUtils.isValidValues(callSid)) {
            getCallStatusAPI();
        }
    }

    //===== TWILIO CALL DIS-CONNECTED CALLBACK
    @Override
    public void onDisconnected(FragmentActivity activity, Call call, CallException callException) {
        // Audio release, the DISCONNECTED status and ringing stop happen before the null-call
        // check, so they run even without a Call. With an exception, the error path runs first and
        // the normal disconnect steps still follow.
        printLog("onDisconnected");
        setAudioFocus(false);
        mCallStatus = CallStatusEnum.CALL_STATUS_DISCONNECTED;
        SoundPoolManager.getInstance(activity).stopRinging();

        if (call == null) {
            printLog("onDisconnected :: call null");
            return;
        }

        if (callException != null) {
            printLog(" call exception");
            String message = callException.getMessage();
            printLog(message);
            disconnectedCallWithError(activity);
        }

        stopCallTimer();
        if (mCallEventListener != null) {
            mCallEventListener.callDisconnected("Call Disconnected");
        }

        if (mUiUpdateCallTextListener != null) {
            mUiUpdateCallTextListener.onCallDisconnected();
            mUiUpdateCallTextListener.onCallInProgress("", "");
        }

        clearNotifications(activity);
        // The post-call screen is posted to mHandler, so it opens after this callback returns, and
        // it uses the state as it stands at that time.
        mHandler.post(() -> showCommentsDialogOnCallEnd(activity));
        callApisOnCallEnded(activity);
        printLog("disconnect called");
    }

    //===== TWILIO CALL CONNECT FAILED CALLBACK
    @Override
    public void onConnectFailure(FragmentActivity activity, Call call, CallException callException) {
        // Reports "failed" to any IVR task, then runs the same error cleanup as a disconnect with
        // an exception.
        printLog("onConnectFailure" + callException.getMessage());
        callApisOnCallConnectionFailure(activity);
        disconnectedCallWithError(activity);
    }

    @Override
    public void onRinging(FragmentActivity activity, Call call) {
        printLog("onRinging");
    }

    /**
     * Reconnect events are ignored, and the status stays as it was.
     */
    @Override
    public void onReconnecting(FragmentActivity activity, Call call, CallException callException) {
    }

    @Override
    public void onReconnected(FragmentActivity activity, Call call) {
    }

    /**
     * Shared error cleanup: it marks the status disconnected, stops ringing and the timer,
     * releases audio focus, clears the call notification and tells the listener that connecting
     * failed.
     */
    private void disconnectedCallWithError(Context activity) {
        printLog("disconnectedCallWithError");
        mCallStatus = CallStatusEnum.CALL_STATUS_DISCONNECTED;
        SoundPoolManager.getInstance(activity).stopRinging();
        stopCallTimer();
        setAudioFocus(false);
        clearNotifications(activity);

        if (mCallEventListener != null) {
            mCallEventListener.callDisconnectedError("Error connecting call");
        }
    }


}
