/*
 * Holds the app-wide state of a video call in one eagerly created singleton and turns an
 * incoming-call push message into a ringing service. Visit, session, dialog and caller values are
 * kept in fields, and many are also written to the DocToMeApplication preferences, so a getter
 * that finds its field invalid reloads it from there after a restart or clearData.
 * handleCallFromPush builds an IncomingCall, loads its chat dialog, and only then stores the
 * caller data and starts IncomingCallService. A separate path streams microphone audio to Watson
 * Speech to Text and forwards final transcripts to a registered listener; initMicService must run
 * before setMicrophoneHelper.
 */
package talleVia.utils;

import activities.DocToMeApplication;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.ibm.cloud.sdk.core.security.IamAuthenticator;
import com.ibm.watson.developer_cloud.android.library.audio.MicrophoneHelper;
import com.ibm.watson.developer_cloud.android.library.audio.MicrophoneInputStream;
import com.ibm.watson.developer_cloud.android.library.audio.utils.ContentType;
import com.ibm.watson.speech_to_text.v1.SpeechToText;
import com.ibm.watson.speech_to_text.v1.model.RecognizeOptions;
import com.ibm.watson.speech_to_text.v1.model.SpeechRecognitionAlternative;
import com.ibm.watson.speech_to_text.v1.model.SpeechRecognitionResults;
import com.ibm.watson.speech_to_text.v1.websocket.BaseRecognizeCallback;
import com.ibm.watson.speech_to_text.v1.websocket.RecognizeCallback;

import communication.ComManager;
import communication.OnChatDialogListener;
import communication.models.ChatDialog;
import communication.util.IMUtil;

import fragments.ACL.GlobalACLModel;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import talleVia.interfaces.TranscriptionFragmentListener;
import talleVia.models.CheckInRoomModel;
import talleVia.models.IncomingCall;

import org.evsarix.carecinch.R;

import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;

public class OpenVidManager {

    public static final String TAG = "OpenVidManager::: ";
    /**
     * Created when the class loads, and the constructor is private, so getInstance always returns
     * this same object.
     */
    private static final OpenVidManager ourInstance = new OpenVidManager();
    /**
     * Keys read from the push data map in handleCallFromPush.
     */
    public static final String TYPE = "type";
    public static final String CALLER_NAME = "caller_name";
    public static final String SESSION_ID = "session_id";
    public static final String DIALOG_ID = "dialog_id";
    public static final String TO_JID = "to_jid";

    public static final String RING_TIMEOUT = "ring_timeout";

    public boolean isVideoScreenPending = false;
    public boolean isInComingPending = false;
    public boolean isCheckoutPending = false;
    public boolean popIncomingPending = false;
    public String checkoutDialog;

    private MicrophoneHelper microphoneHelper;
    private SpeechToText speechService;
    private TranscriptionFragmentListener mTranscriptionListener;

    /**
     * Intent extra under which handleCallFromPush passes the IncomingCall to IncomingCallService.
     */
    public final static String EXTRA_CALL_FROM = "call_from";
    public final static String EXTRA_DIALOG_ID = "extra_dialog_id";
    public final static String EXTRA_RING_TIME = "extra_ring_time";
    public final static String EXTRA_SESSION_ID = "extra_session_id";
    public static final int INCOMING_CALL_NOTIF_ID = 200;

    private String fromJid;
    private String toJid;
    private String mCallerName;
    private boolean mIsChatOpen = false;
    private boolean mIsCallFragOpen = false;
    private String mChatVisitKey = "";
    private ChatDialog mChatDialog;
    private String mPatPid;
    private String groupCount;
    private String mConsentSigned;
    private boolean mIsRejectCall = false;
    public boolean newCall = false;

    public final static String EXTRA_CALL_VISIT_KEY = "call_visit_id";
    public final static String EXTRA_CALL_VEZO_ID = "call_vezo_id";

    public boolean callInProgress;
    public boolean callStarted;
    public boolean callEnded;
    public boolean pauseCall;
    public boolean resumeCall;

    private boolean mOtherUserAcceptedCall;

    public static OpenVidManager getInstance() {
        return ourInstance;
    }

    private OpenVidManager() {
    }

    public String garvavoSessionId;
    public String tempVisitKey;
    public String tempVezoId;
    public String tempVisitUrl;

    /**
     * Blank value used by clearData, clearTempData and onClear to reset fields and preference
     * keys.
     */
    private String NONE = "";
    private String sessionId = "";
    private String mCallerHostName = "";

    private String mVisitKey = "";
    private String mVezoId = "";
    private String mPatUsername = "";
    private String mStreamId = "";
    public boolean incomingCallReceived = false ;

    /**
     * Writes both the field and the "caller_host_name" preference, so getCallerHostName can
     * recover the value once the field has been cleared.
     */
    public void setCallerHostName(String userName) {
        mCallerHostName = userName;
        DocToMeApplication.prefs.putStrKey("caller_host_name", mCallerHostName);
    }

    public String getCallerHostName() {
        // Reads preferences only when the cached field fails isTextValid, so after clearData the
        // next call reloads whatever onClear or a setter last stored.
        if (!TextUtils.isTextValid(mCallerHostName))
            mCallerHostName = DocToMeApplication.prefs.getStrWithKey("caller_host_name");
        return mCallerHostName;
    }

    public String getSessionId() {
        // Uses the same preference key that setSessionId and setVisitorData write, so a session id
        // saved by either is found here.
        if (!TextUtils.isTextValid(sessionId))
            sessionId = DocToMeApplication.prefs.getStrWithKey(CallingUtil.SESSION_ID);
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        DocToMeApplication.prefs.putStrKey(CallingUtil.SESSION_ID, this.sessionId);
    }

    public String getStreamId(){
        return mStreamId;
    }

    public void setStreamId(String mStreamId) {
        this.mStreamId = mStreamId;
    }

    /**
     * Clears the in-memory fields, then blanks the visitor id, session id, vezo id, caller host
     * name, dialog id and visit URL in preferences and resets the waiting and checked-in flags.
     * Both steps are needed because the getters fall back to preferences when a field is empty.
     */
    public void onClear() {
        clearData();
        DocToMeApplication.prefs.putStrKey("id", NONE);
        DocToMeApplication.prefs.putStrKey(CallingUtil.SESSION_ID, NONE);
        DocToMeApplication.prefs.putStrKey("vezo_id", NONE);
        DocToMeApplication.prefs.putStrKey("caller_host_name", NONE);
        DocToMeApplication.prefs.putStrKey("dialog_id", NONE);
        DocToMeApplication.prefs.saveBoolPref("waitingPrefKey", false);
        DocToMeApplication.prefs.saveBoolPref("is_checked_in", false);
        setVisitUrl(NONE);
    }

    public boolean otherUserAcceptedCall() {
        return mOtherUserAcceptedCall;
    }

    public void setOtherUserAcceptedCall(boolean otherUserAcceptedCall) {
        this.mOtherUserAcceptedCall = otherUserAcceptedCall;
    }

    public void clearData() {
        // The stream id and temp fields are not persisted, so after this they stay blank until set
        // again.
        sessionId = mStreamId = mVisitKey = mVezoId = mCallerHostName = mPatUsername = NONE;
        mOtherUserAcceptedCall = false;
    }

    public void clearTempData() {
        tempVisitKey = tempVezoId = tempVisitUrl = NONE;
    }

    /**
     * Temp values are held only in memory and are not written to preferences.
     */
    public void setTempData(String visitKey, String vezoId, String visitUrl) {
        tempVisitKey = visitKey;
        tempVezoId = vezoId;
        tempVisitUrl = visitUrl;
    }

    public void setVisitKey(String visitKey) {
        mVisitKey = visitKey;
        DocToMeApplication.prefs.putStrKey("visit_key", visitKey);
    }

    public void setVezoId(String vezoId) {
        mVezoId = vezoId;
        DocToMeApplication.prefs.putStrKey("vezo_id", vezoId);
    }

    public String getVisitKey() {
        if (!TextUtils.isTextValid(mVisitKey))
            mVisitKey = DocToMeApplication.prefs.getStrWithKey("visit_key");
        return mVisitKey;
    }

    public String getVezoId() {
        if (!TextUtils.isTextValid(mVezoId))
            mVezoId = DocToMeApplication.prefs.getStrWithKey("vezo_id");
        return mVezoId;
    }

    /**
     * Calls both getters, so each value may be loaded from preferences before the check.
     */
    public boolean validVisitKey() {
        return TextUtils.isValidValues(getInstance().getVisitKey(), getInstance().getVezoId());
    }

    /**
     * Sets only the field; getPatUserName falls back to the stored user name once this field fails
     * isTextValid.
     */
    public void setPatUsername(String patUsername) {
     this.mPatUsername = patUsername;
    }

    public String getPatUserName() {
        if (!TextUtils.isTextValid(mPatUsername))
            mPatUsername = DocToMeApplication.prefs.getUserName();
        return mPatUsername;
    }

    /**
     * With three or more space-separated words it drops only the last one, for example "Ann Marie
     * Lee" gives "Ann Marie". With one or two words it returns the first, so "Ann Lee" gives "Ann"
     * and "Ann" stays "Ann". An invalid name is returned unchanged.
     */
    public String getPatUserFirstName() {
        String name = getPatUserName();
        if (TextUtils.isValidValues(name)) {
            String[] nameArr = name.split(" ");
            if (nameArr.length > 0) {
                if (nameArr.length > 2) {
                    int lastIndex = name.lastIndexOf(" ");
                    String updatedName = name.substring(0, lastIndex);
                    return updatedName;
                } else
                    name = nameArr[0];
            }
        }
        return name;
    }

    public boolean isVideoCall = false;
    public boolean isSessionCall = false;
    public boolean isPatientCall = false;


    /**
     * Ignores the push entirely while CallingUtil reports the user already in a call, and does
     * nothing when the map has no type.
     */
    public void handleCallFromPush(Context context, Map<String, String> data) {
        if (CallingUtil.getInstance().isUserInCall()) {
            Logger.log(TAG+"handleCallFromPush: Already in call");
            return;
        }

        if (data.containsKey(TYPE)) {
            String type = data.get(TYPE);
            IncomingCall incomingCall = new IncomingCall();
            // Ring time defaults to 10 seconds unless the push supplies ring_timeout, which is
            // parsed by Util.getIntegerValue.
            incomingCall.waitTimeSec = 10;
            if (data.containsKey(CALLER_NAME)) {
                incomingCall.callerName = data.get(CALLER_NAME);
            }
            if (data.containsKey(SESSION_ID)) {
                incomingCall.roomSessionId = data.get(SESSION_ID);
            }
            if (data.containsKey(DIALOG_ID)) {
                incomingCall.dialogId = data.get(DIALOG_ID);
            }
            if (data.containsKey(TO_JID)) {
                incomingCall.toJid = data.get(TO_JID);
            }
            if (data.containsKey("from_jid")) {
                incomingCall.fromJid = data.get("from_jid");
            }

            if (data.containsKey(RING_TIMEOUT)) {
                incomingCall.waitTimeSec = Util.getIntegerValue(data.get(RING_TIMEOUT));
            }

            if (type != null) {
                // Only a direct_call_started push that carries both a session id and a dialog id
                // starts ringing; the other listed types and any unknown type take no action.
                if (type.equalsIgnoreCase("direct_call_started") && TextUtils.isValidValues(incomingCall.roomSessionId, incomingCall.dialogId)) {
                    // For a dialog id that is not a group room, the sender's JID is used instead,
                    // provided the push carried one, so the one-to-one chat is looked up by who is
                    // calling.
                    if(!ComManager.getInstance(context).isJidMuc(incomingCall.dialogId) && TextUtils.isValidValues(incomingCall.fromJid)) {
                        incomingCall.dialogId = incomingCall.fromJid;
                    }
                    // Stored before the chat loads, so getDialogID returns the new id even if
                    // loading fails.
                    OpenVidManager.getInstance().setDialogID(incomingCall.dialogId);
                    ComManager.getInstance(context).loadChatWithDialogId(incomingCall.dialogId, new OnChatDialogListener() {
                        // A failed chat load is ignored, so no service starts and no caller data
                        // is stored.
                        @Override
                        public void onChatDialogError(String errorMsg) {

                        }

                        // Caller data is stored on the singleton before the service starts, so the
                        // service and any receiver of INCOMING_CALL_ACTION can read it from
                        // getInstance.
                        @Override
                        public void onChatDialogSuccess(ChatDialog chatDialog) {
                            OpenVidManager.getInstance().setCallDialog(chatDialog);
                            OpenVidManager.getInstance().setCallerName(incomingCall.callerName);
                            OpenVidManager.getInstance().setFromJid(incomingCall.fromJid);
                            OpenVidManager.getInstance().setToJid(incomingCall.toJid);
                            OpenVidManager.getInstance().incomingCallReceived = true ;
                            // The IncomingCall itself travels as an extra under EXTRA_CALL_FROM.
                            Intent intent = new Intent(context, IncomingCallService.class);
                            intent.putExtra(EXTRA_CALL_FROM, incomingCall);
                            startService(context,intent);
                            LocalBroadcastUtil.sendBroadcast(context, "INCOMING_CALL_ACTION");
                        }
                    });

                } else if (type.equalsIgnoreCase("garvavo_call_left")) {

                } else if (type.equalsIgnoreCase("garvavo_call_joined")) {

                } else if (type.equalsIgnoreCase("garvavo_call_finished")) {

                }
            }
        }
    }

    private void setCallerName(String senderName) {
        mCallerName = senderName;
    }

    public String getCallerName() {
        return mCallerName;
    }

    /**
     * From Android 8.0 a background app must use startForegroundService, and the platform then
     * requires the service to call startForeground soon after it starts.
     */
    private void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }

    /**
     * The flags are cleared and the service stopped inside a task posted to the main thread, so
     * they are still set when this method returns. A null context does nothing.
     */
    public void stopIncomingCallService(final Context activity) {
        if (activity != null) {
            new Handler(Looper.getMainLooper()).post(()-> {
                    Logger.log("stopIncomingCallService");
                    OpenVidManager.getInstance().incomingCallReceived = false ;
                    OpenVidManager.getInstance().isVideoScreenPending = false;
                    activity.stopService(new Intent(activity, IncomingCallService.class));
            });
        }
    }

    /**
     * Rejecting clears incomingCallReceived and un-rejecting sets it, so the two flags are always
     * opposite after this call.
     */
    public void setIsCallReject(boolean isCallReject) {
        mIsRejectCall = isCallReject;
        incomingCallReceived = !isCallReject;
    }

    public boolean issCallReject() {
        return mIsRejectCall;
    }

    /**
     * The session id goes straight to preferences without updating the sessionId field, so
     * getSessionId returns it only while that field fails isTextValid.
     */
    public void setVisitorData() {
        setVisitorUUID(CheckInRoomModel.getInstance().getUUID());
        setVisitorID(CheckInRoomModel.getInstance().getID());
        DocToMeApplication.prefs.putStrKey(CallingUtil.SESSION_ID, CheckInRoomModel.getInstance().getSessionId());
    }

    public String getVisitorId() {
        return DocToMeApplication.prefs.getStrWithKey("id");
    }

    public String getVisitUrl() {
        return DocToMeApplication.prefs.getStrWithKey("visit_url_key");
    }

    public void setVisitUrl(String visitUrl) {
        DocToMeApplication.prefs.putStrKey("visit_url_key", visitUrl);
    }

    public String getVisitorUUID() {
        return DocToMeApplication.prefs.getStrWithKey("uuid");
    }

    public void setVisitorUUID(String uuid) {
        DocToMeApplication.prefs.putStrKey("uuid", uuid);
    }

    public void setVisitorID(String id) {
        DocToMeApplication.prefs.putStrKey("id", id);
    }

    /**
     * Must run before setMicrophoneHelper, which uses microphoneHelper and speechService without
     * null checks.
     */
    public void initMicService(FragmentActivity activity) {

        microphoneHelper = new MicrophoneHelper(activity);
        speechService = initSpeechToTextService(activity);

    }

    /**
     * Shared with MicrophoneRecognizeDelegate, which closes it when recognition reports an error.
     */
    private MicrophoneInputStream capture;

    /**
     * Opens the microphone stream on the calling thread and runs the blocking WebSocket
     * recognition on a new thread; any exception there is only logged. A second call replaces
     * capture with a new stream.
     */
    public void setMicrophoneHelper() {
        Logger.log(TAG+"setMicrophoneHelper");
        capture = microphoneHelper.getInputStream(true);
        new Thread(() -> {
            try {
                Logger.log(TAG+"setMicrophoneHelper thread starting");
                speechService.recognizeUsingWebSocket(getRecognizeOptions(capture),
                        new MicrophoneRecognizeDelegate());
                Logger.log(TAG+"setMicrophoneHelper thread completed");
            } catch (Exception e) {
                Logger.logException(e);
            }
        }).start();
    }

    /**
     * Asks for interim results, but passTextToFragment passes on only final ones, so interim text
     * is only logged.
     */
    private RecognizeOptions getRecognizeOptions(InputStream audio) {
        return new RecognizeOptions.Builder()
                .audio(audio)
                .contentType(ContentType.OPUS.toString())
                .model("en-US_BroadbandModel")
                .interimResults(true)
                .inactivityTimeout(2000)
                .build();
    }

    /**
     * Receives recognition events from the Watson WebSocket on its own thread rather than the main
     * thread.
     */
    private class MicrophoneRecognizeDelegate extends BaseRecognizeCallback implements RecognizeCallback {

        @Override
        public void onTranscription(SpeechRecognitionResults speechResults) {
            logResults(speechResults);
            // Reads only the first result and its first alternative, and assumes that alternative
            // list is not empty.
            if (speechResults.getResults() != null && !speechResults.getResults().isEmpty()) {
                String text = speechResults.getResults().get(0).getAlternatives().get(0).getTranscript();
                boolean isFinal = speechResults.getResults().get(0).isXFinal();
                passTextToFragment(isFinal, text);
                Logger.log(TAG+"onTranscription: " + text);
            }
        }

        @Override
        public void onError(Exception e) {
            Logger.logException(e);
            // Closing the capture stream on error ends the microphone input for this recognition.
            try {
                if (capture != null)
                    capture.close();
            } catch (Exception exp) {
                Logger.logException(exp);
            }
        }

        @Override
        public void onDisconnected() {
        }

    }

    private SpeechToText initSpeechToTextService(FragmentActivity activity) {
        IamAuthenticator authenticator = new IamAuthenticator(activity.getString(R.string.speech_text_iam_apikey));
        SpeechToText service = new SpeechToText(authenticator);
        return service;
    }

    public void setTranscriptionListener(TranscriptionFragmentListener mTranscriptionListener) {
        this.mTranscriptionListener = mTranscriptionListener;
    }

    /**
     * Needs both the open flag and a match against the stored visit key; a false flag gives false
     * whatever the key.
     */
    public boolean isChatOpen(String visitKey) {
        return mIsChatOpen && TextUtils.areTwoStringEqual(visitKey, mVisitKey);
    }

    public void updateChat(boolean isOpen, String visitKey) {
        mIsChatOpen = isOpen;
        mChatVisitKey = visitKey;
    }

    public boolean isCallFragOpen() {
        return mIsCallFragOpen;
    }

    public void updateIsCallFragOpen(boolean isFragOpen) {
        mIsCallFragOpen = isFragOpen;
    }

    public void setConsentCheck(boolean isChecked) {
        DocToMeApplication.prefs.saveBoolPref("consentKey", isChecked);
    }

    public boolean isConsentShown() {
        return DocToMeApplication.prefs.getBoolPref("consentKey");
    }

    public boolean isBillACL() {
        return GlobalACLModel.getInstance().isRPMBilling() || GlobalACLModel.getInstance().isCCMBilling();
    }

    public String getGroupCount() {
        return TextUtils.getValidText(groupCount);
    }

    public void setGroupCount(String count) {
        groupCount = count;
    }

    /**
     * Stored only in preferences, so the dialog id survives clearData but is blanked by onClear.
     */
    public void setDialogID(String dialogID) {
        DocToMeApplication.prefs.putStrKey("dialog_id", dialogID);
    }

    public String getDialogID() {
        return DocToMeApplication.prefs.getStrWithKey("dialog_id");
    }

    public boolean isValidCallDialog() {
        return TextUtils.isTextValid(getInstance().getDialogID());
    }

    public void setPId(String pid) {
        mPatPid = pid;
    }

    public String getPid() {
        return mPatPid;
    }

    public void setCallDialog(ChatDialog callDialog) {
        mChatDialog = callDialog;
    }

    public boolean isGroupDialog() {
        return IMUtil.isGroup(mChatDialog);
    }

    public ChatDialog getChatDialog() {
        return mChatDialog;
    }

    // Update the instance
    public void resetCallOptions() {
        // Unlike the other methods, changes the singleton directly via getInstance, which is this
        // same object.
        getInstance().newCall = false;
        getInstance().isSessionCall = true;
        getInstance().isVideoCall = true;
    }

    /**
     * True only while a checkout is pending and the given id matches the dialog saved by
     * setCheckoutCheck.
     */
    public boolean isNotCheckout(String dialogId) {
        return (TextUtils.areTwoStringEqual(dialogId, checkoutDialog)) && isCheckoutPending;
    }

    public void setCheckoutCheck() {
        getInstance().isCheckoutPending = true;
        // Saves the dialog id current at this moment, so a later setDialogID does not change which
        // dialog isNotCheckout matches.
        getInstance().checkoutDialog = getInstance().getDialogID();
    }

    public void resetCheckoutCheck() {
        getInstance().isCheckoutPending = false;
        getInstance().checkoutDialog = "";
    }

    public void restIncoming() {
        getInstance().popIncomingPending = true;
        getInstance().isInComingPending = false;
    }

    public String getFromJid() {
        return fromJid;
    }

    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
    }

    public String getToJid() {
        return toJid;
    }

    public void setToJid(String toJid) {
        this.toJid = toJid;
    }

    public boolean mIsMicOn = true;
    public boolean mIsCamOn = true;
    public boolean mIsCamSwitch = false;

    private void passTextToFragment(Boolean isfinal, String text) {
        // An invalid text, a missing listener or a non-final result is dropped without notice.
        if (TextUtils.isValidValues(text) && mTranscriptionListener != null) {
            if (isfinal)
                mTranscriptionListener.onTranscribed(isfinal, text);
        }
    }

    private void logResults(SpeechRecognitionResults result) {
        if (result != null) {
            Logger.log(TAG+"logResults:::");
            // Assumes getResults is not null here; onTranscription checks that only after this
            // call.
            result.getResults().forEach(result1 -> {
                Logger.log("Result: isFinal" + result1.isXFinal() + ", string: " + result1.toString());
                List<SpeechRecognitionAlternative> list = result1.getAlternatives();
                list.forEach(alternatives -> Logger.log("alternatives: " + alternatives.getTranscript()));
            });
        }
    }

    /**
     * Closes the microphone stream feeding recognition; the speech service object is kept for
     * reuse.
     */
    public void stopSpeechService() {
        Logger.log(TAG+"stopSpeechService");
        if (microphoneHelper != null)
            microphoneHelper.closeInputStream();
    }

    public String getConsentSigned() {
        return mConsentSigned;
    }

    public void setConsentSigned(String isSigned) {
        mConsentSigned = isSigned;
    }

}
