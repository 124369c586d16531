/*
 * Keeps one process-wide realtime connection to the signed-in user's private channel, which is
 * named by the stored uuid. It turns each incoming event into app reactions: local broadcasts to
 * screens, system notifications, dialogs posted to the main thread, and background refreshes of
 * badge, eRx, fax and voice-message counters. initPusherListener builds the client and subscribes
 * on a worker thread, binding one event name to onEvent, and unSubscribePusher tears it all down
 * once the user is logged out. onEvent sends voice-command and QB payloads to their own handlers
 * and parses everything else into a PusherMessage, then runs a long series of independent msgType
 * checks, so one message can fire several actions. The static client, channel and context are
 * shared by every method, and most senders use the stored context, so initPusherListener must have
 * run before events or counter refreshes can reach anyone.
 */
package pusher;

import activities.BaseActivity;
import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.twilio.voice.CallInvite;

import communication.ComManager;
import communication.OnChatDialogListener;
import communication.gcm.NotificationHelper;
import communication.models.ChatDialog;
import communication.twilio.TwilioComManager;
import communication.twilio.fcm.AppFirebaseMessagingService;
import communication.util.CustomThread;
import communication.util.NonUiThread;
import communication.util.NotificationPanel;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.dashboard.AWVDashboardFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.PracticeLocationModel;
import fragments.Fax.models.PhoneDetailModel;
import fragments.Labs.ViewLabResultFragment;
import fragments.Notification.NotificationUtil;
import fragments.Practices.PracticeUtil;
import fragments.Request.AmendmentRequestDetailFragment;
import fragments.Request.RequestUtil;
import fragments.VoiceMessage.models.VoiceMessagesBadgeCounterModel;
import fragments.eRx.models.ERXCounterModel;

import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import models.Labs.LabOrder;
import models.NotificationBadge;

import talleVia.IncomingCallFragment;
import talleVia.utils.CallingUtil;
import talleVia.utils.OpenVidManager;

import org.json.JSONException;
import org.json.JSONObject;

import garvavo.room.RoomDataModel;
import garvavo.room.VezoPagerFragment;
import garvavo.room.utils.TeleMUtil;

import util.utilities.AppData;
import util.utilities.AppPrefs;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.NetworkUtil;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.PusherKeys;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.userManagementUtil.LogoutUtil;
import util.utilities.voiceCommand.VoiceObject;
import util.utilities.volley.ServiceUtil;

/**
 * Holds no instance state: every field and method is static, so the connection, channel and
 * context live for the whole process and are shared by all callers.
 */
@SuppressWarnings({"unused"})
public class PusherUtil {

    private static final String TAG = PusherUtil.class.getName();
    // Event-type strings compared against PusherMessage.msgType in onEvent, ignoring case; several
    // are also in EXCLUDE_LIST, which keeps them out of the generic system notification.
    public static final String D_MSG_RECEIVED = "direct_message_received";
    public static final String I_MSG_RECEIVED = "interal_message_received";
    public static final String SHARE_DATA_PREPARING = "share_data_preparing";
    public static final String SHARE_DATA_PREPARED = "share_data_prepared";
    public static final String TRIAGE_PUSH = "triage_push";
    // TWILIO_IVR is matched against PusherMessage.type, while VOICE_MSG is matched against
    // msgType; isTwilioMsg needs both to match.
    public static final String TWILIO_IVR = "TwilioIVR";
    public static final String VOICE_MSG = "voice_message";

    // Current client; it stays null until the worker in initPusherListener runs and is reset to
    // null by unSubscribePusher.
    private static Pusher sPusher;
    // Channel subscribed on sPusher; while it is non-null, initPusherListener does not subscribe
    // again.
    private static Channel sChannel;
    private static final String VOICE_OBJECT = "voice_object";
    private static final String ALERT = "alert";
    private static final String APS = "aps";

    // First non-null context handed to initPusherListener. onEvent, the counter refreshes and the
    // ComManager lookups reuse it, and only unSubscribePusher clears it.
    private static Context mContext;

    private static final String USER_ID = "user_id";
    private static final String MESSAGE_ID = "message_id";
    private static final String DIALOG_ID = "dialog_id";
    // A raw payload that has this key is routed to handleQBPush, and the key's value picks the
    // branch there.
    private static final String QB_NOTIFICATION_TYPE = "qbNotificationType";
    private static final String NOTIFY_MSG = "You have a new message from ";

    private static final String UNLOCK_ENCOUNTER = "unlock_encounter";
    private static final String PROFILE_IMG = "Profile";
    private static final String REWARD_KEY = "reward_claim";

    private static final String TYPE_PERMISSIONS = "permissions";
    private static final String RELOAD_REQUIRED = "reload_required";

    // Same string as TRIAGE_PUSH, so either constant matches the same msgType.
    public static final String TRIAGE_ACTION = "triage_push";
    public static final String UPDATED_LOCATION = "updated_location";
    public static final String UPDATED_ROLE = "updated_role";
    public static final String USER_INACTIVATED = "user_inactivated";
    public static final String USER_ACTIVATED = "user_activated";

    // The only event name bound on the channel; events with any other name never reach onEvent.
    private static final String PUSHER_EVENT = "my_event";
    public static final String PATIENT_PORTAL_MESSAGE = "New-Message-Alert";
    public static final String USER_LOGGED_OUT = "user_logged_out";
    private static final String TELE_MED_STATUS = "Telemedicine_Status_update";

    private static final String CLOSE_EPCS_WEBVIEW = "close_epcs_iframe";
    private static final String UPDATE_ERX_COUNTERS = "update_erx_counters";
    private static final String UPDATED_SIGNATURES = "signatures_reload_required";

    private static final String EFAX_STATUS_UPDATE_EVENT = "efax_status_update";
    private static final String EFAX_STATUS_PROGRESS_EVENT = "efax_send_progress_update";
    private static final String EFAX_UNREAD_COUNT = "efax_unread_count";
    private static final String INTENT_FAX_STATUS_KEY = "fax_status";

    private static final String TYPE_PATIENT_REQUEST = "amendment_request";

    // Same value as VOICE_MSG, so a single "voice_message" msgType both satisfies isTwilioMsg
    // (when type is TwilioIVR) and starts the voice-message badge refresh.
    private static final String VOICE_MESSAGE_COUNT_UPDATE_EVENT = "voice_message";

    // A notificationType of push_only makes sendNotification skip both the system notification and
    // its broadcast, and makes onEvent skip the badge refresh that follows; the other broadcasts
    // in onEvent still run.
    public static final String PUSH_ONLY = "push_only";
    private static final String CARESTREAM = "carestream";
    public static final String NOTES_COUNT = "notes_count";
    public static final String NOTES = "notes";
    public static final String NOTE_READ = "note_read";

    // Extra keys shared by the fax status and fax progress broadcasts.
    public static final String INTENT_FAX_ID_KEY = "fax_id";
    public static final String INTENT_FAX_SENT_PAGES_KEY = "fax_sent_pages_key";
    public static final String INTENT_FAX_TOTAL_PAGES_KEY = "fax_total_pages_key";

    // Extra keys for the pid lists that performUpdateErxComponent sends, one broadcast per list.
    public static final String INTENT_REFILL_PIDS = "refill_pids";
    public static final String INTENT_RX_CHANG_PIDS = "rx_change_pids";
    public static final String INTENT_CANCEL_RESPONSE_PIDS = "cancel_response_pids";

    public static final String INTENT_SHARE_DATA_PREPARED = "intent_share_data_prepared";

    /**
     * List to exclude notifications without valid type and message
     */
    private static final ArrayList<String> EXCLUDE_LIST = new ArrayList<>(
            Arrays.asList(EFAX_STATUS_UPDATE_EVENT, TELE_MED_STATUS, VOICE_MSG, UNLOCK_ENCOUNTER
                    , REWARD_KEY, EFAX_UNREAD_COUNT, TYPE_PERMISSIONS, CLOSE_EPCS_WEBVIEW
                    , UPDATE_ERX_COUNTERS, RELOAD_REQUIRED, UPDATED_SIGNATURES, D_MSG_RECEIVED
                    , I_MSG_RECEIVED, "garvavo_call_started", "garvavo_user_status_updated"
                    , "garvavo_call_left", "garvavo_call_joined"
                    , "garvavo_call_finished", USER_LOGGED_OUT, EFAX_STATUS_PROGRESS_EVENT
                    , TRIAGE_PUSH));

    public static void initPusherListener(final Context context) {

            // A logged-out state overrides any existing connection: tear it down and do nothing
            // else.
            if (DocToMeApplication.isNotLoggedIn()) {
                unSubscribePusher();
                return;
            }

            // Only the first context is kept; later calls with other contexts do not replace it
            // until unSubscribePusher clears it.
            if (mContext == null) {
                mContext = context;
            }

            // Returns early only when the client exists, is connected and the channel is
            // subscribed; any other combination rebuilds the client.
            if (sPusher != null && isPusherConnected() && isSubScribe()) {
                return;
            }

            // Client setup runs on CustomThread's worker, not on the caller's thread, so right
            // after this method returns sPusher and sChannel can still hold their previous values.
            Runnable runnable = () -> {
                PusherOptions options = new PusherOptions();
                options.setCluster(PusherKeys.getCluster());
                // The setting "pusher_server" (ws://host:port) names another events host than the cluster's.
                URI host = URI.create(AppPrefs.getHostPreference(context, "pusher_server", ""));
                if (host.getHost() != null) {
                    options.setHost(host.getHost()).setWsPort(host.getPort()).setUseTLS(false);
                }

                sPusher = null;
                // Each rebuild stores a fresh client, made with the current key and options, in
                // the shared field.
                sPusher = new Pusher(PusherKeys.getPusherKey(), options);

                // The channel name is the stored user uuid; onEvent later compares each event's
                // channel with this same value.
                String pusherChannel = DocToMeApplication.prefs.getUuid();
                // Subscribes only while no channel is held and the uuid is valid; after
                // unSubscribePusher resets sChannel to null, the next call subscribes again.
                if (sChannel == null && TextUtils.isValidValues(pusherChannel)) {
                    try {
                        if (!isSubScribe()) {
                            sChannel = sPusher.subscribe(
                                    pusherChannel, new ChannelEventListener() {
                                        @Override
                                        public void onSubscriptionSucceeded(String channelName) {
                                            if (DocToMeApplication.isNotLoggedIn()) {
                                                unSubscribePusher();
                                            }
                                        }

                                        @Override
                                        public void onEvent(PusherEvent event) {
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                    // Binding is skipped when subscribe threw or was not attempted, because
                    // sChannel is then still null.
                    if (sChannel != null) {
                        sChannel.bind(PUSHER_EVENT, PusherUtil::onEvent);
                    }
                }

                // Connects only if not already connected. The state and error callbacks are empty,
                // so problems here show up only as exceptions caught below.
                if (!isPusherConnected()) {
                    try {
                        if (sPusher != null) {
                            sPusher.connect(new ConnectionEventListener() {
                                @Override
                                public void onConnectionStateChange(ConnectionStateChange change) {

                                }

                                @Override
                                public void onError(String message, String code, Exception e) {
                                }
                            });
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            };
            CustomThread.getInstance().startThreadCall(runnable);
    }

    // Returns false instead of throwing when the channel is missing or its state cannot be read.
    private static boolean isSubScribe() {
        boolean subscribed = false;
        try {
            subscribed = sChannel != null && sChannel.isSubscribed();
        } catch (Exception e) {
        }
        return subscribed;
    }

    // True only for a message whose type is TwilioIVR and whose msgType is voice_message, both
    // compared through TextUtils.isTextEquals.
    private static boolean isTwilioMsg(PusherMessage pMessage) {
        return pMessage != null
                && TextUtils.isTextEquals(pMessage.type, TWILIO_IVR)
                && TextUtils.isTextEquals(pMessage.msgType, VOICE_MSG);
    }

    // Reads the voice_object member, maps it to a VoiceObject with Gson, stores it in AppData,
    // turns voice mode on and notifies listeners. getJSONObject throws JSONException when the
    // member is not an object, and onEvent catches and logs it.
    private static void handleVoiceCommand(JSONObject object) throws JSONException {
        JSONObject voiceObject = object.getJSONObject(VOICE_OBJECT);
        VoiceObject voiceData = GsonUtil.getGson().fromJson(voiceObject.toString(),
                VoiceObject.class);
        if (voiceData != null) {
            AppData.getInstance().setVoiceObject(voiceData);
            AppData.getInstance().setVoiceEnable(true);
            sendBroadcast(mContext, Constants.APP_VOICE_COMMAND_ACTION);
        }
    }

    // Handles reload_required messages, whose type field names the kind of change. Nothing happens
    // unless the target user matches the signed-in user and the main activity exists.
    private static void handleReloadRequired(PusherMessage pMessage) {
        if (TextUtils.isValidValues(pMessage.type) && isValidUser(pMessage)) {
            if (MainActivity.sMainInstance != null) {
                // Dialogs and the location reload are posted to the main looper instead of running
                // on the thread that delivered the event.
                Handler handler = new Handler(Looper.getMainLooper());

                // Locations reload only when the message also targets the selected practice.
                if (pMessage.type.equalsIgnoreCase(UPDATED_LOCATION) && isValidPractice(pMessage)) {
                    handler.post(PusherUtil::loadLocations);

                } else if (pMessage.type.equalsIgnoreCase(UPDATED_ROLE)) {
                    // A role change shows an information dialog with the server's title and mobile
                    // text, but only for the selected practice and only when both texts are
                    // present.
                    if (isValidPractice(pMessage) && TextUtils.isValidValues
                            (pMessage.title, pMessage.mobileMsg)) {

                        handler.post(() -> DialogUtil.showInformationDialog(
                                MainActivity.sMainInstance, pMessage.title, pMessage.mobileMsg, null));
                    }
                } else if (pMessage.type.equalsIgnoreCase(USER_INACTIVATED)
                        || pMessage.type.equalsIgnoreCase(USER_ACTIVATED)) {
                    if (TextUtils.isValidValues(pMessage.title, pMessage.mobileMsg)) {

                        // Inside the posted block, an inactivation for the selected practice asks
                        // the user and logs out on Yes. An activation, or an inactivation for
                        // another practice, only broadcasts UPDATE_PRACTICE_ACTION.
                        handler.post(() -> {
                            if (pMessage.type.equalsIgnoreCase(USER_INACTIVATED)
                                    && isValidPractice(pMessage)) {

                                DialogUtil.showInformationDialog(MainActivity.sMainInstance
                                        , pMessage.title, pMessage.mobileMsg, result -> {
                                            if (result == DialogUtil.CONFIRM_YES) {
                                                LogoutUtil.getInstance().doLogout(
                                                        MainActivity.sMainInstance, null);
                                            }
                                        });
                            } else {
                                sendBroadcast(MainActivity.sMainInstance, Constants.UPDATE_PRACTICE_ACTION);
                            }
                        });
                    }
                }
            }
        }
    }

    // Returns false rather than throwing when the client or its connection is missing. Only the
    // CONNECTED state counts, so a client that is still CONNECTING makes initPusherListener
    // rebuild.
    private static boolean isPusherConnected() {
        boolean connected = false;
        try {
            connected = sPusher != null && sPusher.getConnection() != null &&
                    sPusher.getConnection().getState() == ConnectionState.CONNECTED;
        } catch (Exception e) {
        }
        return connected;
    }

    //qb push notification
    private static void handleQBPush(JSONObject object) {
        // Acts only when dialog_id is present. Missing keys read as empty strings through
        // getKeyFromJson, so an absent qbNotificationType matches no branch instead of throwing.
        // Codes 1 and 3 call processIncomingCall only while the chat service is available, and
        // code 3 first handles group system messages. Code 2 loads the message by id, code 4 only
        // handles group system messages, and codes 5 and 6 pass the user and from ids to
        // call-leave and self-accept handling.
        try {
            String dialogId = getKeyFromJson(object, DIALOG_ID);
            if (TextUtils.isValidValues(dialogId)) {
                String qbNotificationType = getKeyFromJson(object, QB_NOTIFICATION_TYPE);
                String userId = getKeyFromJson(object, USER_ID);
                String callInitiateUserId = getKeyFromJson(object, "from");
                if (qbNotificationType.equalsIgnoreCase("1")) {
                    if(!getComInstance().isChatServiceAvailable()){
                        return;
                    }
                    getComInstance().processIncomingCall(userId, callInitiateUserId, dialogId);
                } else if (qbNotificationType.equalsIgnoreCase("2")) {
                    String messageId = getKeyFromJson(object, MESSAGE_ID);
                    String messageBody = getKeyFromJson(object, "message_body");
                    // Code 2 also needs aps.alert. If aps is missing or is not an object, the
                    // JSONException is caught below and the message is not loaded.
                    JSONObject apsObject = object.getJSONObject(APS);
                    String message = apsObject.getString(ALERT);
                    getComInstance().loadMessageById(message, "", userId, messageBody, dialogId, messageId, "", "");
                } else if (qbNotificationType.equalsIgnoreCase("3")) {
                    getComInstance().handleGroupChatSystemMessages(dialogId);
                    if(!getComInstance().isChatServiceAvailable()){
                        return;
                    }
                    getComInstance().processIncomingCall(userId, callInitiateUserId, dialogId);
                } else if (qbNotificationType.equalsIgnoreCase("4")) {
                    getComInstance().handleGroupChatSystemMessages(dialogId);
                }else if (qbNotificationType.equalsIgnoreCase("5")) {
                    getComInstance().handleCallLeave(userId, callInitiateUserId, dialogId);
                }else if (qbNotificationType.equalsIgnoreCase("6")) {
                    getComInstance().handleSelfAccept(userId, callInitiateUserId, dialogId);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Both the practice id and the user id in pBody must match the current session.
    private static boolean isValidPracticeAndUser(PusherMessage pMessage) {
        return isValidPractice(pMessage) && isValidUser(pMessage);
    }

    // Clears the cached practice locations and appointment settings first, then requests
    // appointment options, practice locations and provider locations for the main activity, and
    // finally broadcasts UPDATE_LOCATION_ACTION. It is reached only through the main-looper post
    // in handleReloadRequired.
    private static void loadLocations() {
        PracticeLocationModel.getInstance().onClearData();
        AppointSettingModel.getInstance().onClearData();

        AppointmentUtil.getInstance()
                .getAppointmentOptions(MainActivity.sMainInstance, false, null);
        ProviderUtil.getInstance().loadPracticeLocations(
                MainActivity.sMainInstance, false, null);

        ProviderUtil.getInstance().loadProviderLocations(
                MainActivity.sMainInstance, false);

        sendBroadcast(MainActivity.sMainInstance, Constants.UPDATE_LOCATION_ACTION);
    }

    // Null-safe on pBody and on the selected practice; the id comparison ignores case, so "AB12"
    // in the message matches a selected practice id of "ab12".
    private static boolean isValidPractice(PusherMessage pMessage) {
        return pMessage.pBody != null
                && TextUtils.isValidValues(pMessage.pBody.practiceId)
                && AppData.getInstance().getSelectedPractice() != null
                && pMessage.pBody.practiceId.equalsIgnoreCase(
                AppData.getInstance().getSelectedPractice().id);
    }

    // Null-safe on pBody; the user id in the body must equal AppData's user id, ignoring case.
    private static boolean isValidUser(PusherMessage pMessage) {
        return pMessage.pBody != null
                && TextUtils.isValidValues(pMessage.pBody.userId)
                && pMessage.pBody.userId.equalsIgnoreCase(AppData.getUserId());
    }

    // A blank or null msgType never matches; otherwise the comparison ignores case, so "Task" and
    // "task" both match the Task check in onEvent.
    private static boolean isMsgTypeValid(String msgType, String type) {
        return TextUtils.isValidValues(msgType)
                && TextUtils.getValidText(msgType).equalsIgnoreCase(type);
    }

    // Returns an empty string, never null, when the key is absent or getString throws, so callers
    // can chain equalsIgnoreCase without a null check.
    private static String getKeyFromJson(JSONObject jsonObject, String key) {
        if (jsonObject.has(key)) {
            try {
                return jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    // Uses the stored context, so it depends on initPusherListener having run; after
    // unSubscribePusher the stored context is null.
    private static ComManager getComInstance() {
        return ComManager.getInstance(mContext);
    }

    // Tells the user that the permission profile changed. Whichever button is pressed, the ACL is
    // reloaded with force. Only when Refresh was chosen and a patient is selected does the app
    // then pop back to the home fragment.
    private static void performUpdateACL(Context context) {
        // The context only gates the call; the dialog itself is shown on
        // MainActivity.sMainInstance.
        if (context == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            DialogUtil.showCustomConformationDialog(MainActivity.sMainInstance
                    , "Refresh"
                    , "Cancel"
                    , "Access Change"
                    , "Your permission profile for this practice is updated, if you want" +
                            " to see your updated profile please press \u2018Refresh\u2019. If you are in the " +
                            "middle of saving some data that might not work because of your new permission profile."
                    , result -> PracticeUtil.getInstance()
                    .loadUserACL(MainActivity.sMainInstance, true, () -> {
                        if (AppData.getInstance().getSelectedPatient() != null
                                && result == DialogUtil.CONFIRM_YES) {
                            Util.popupUntilPassingFragment(MainActivity.sMainInstance
                                    , Constants.TAG.FRAGMENT_HOME);
                        }
                    }));
        });
    }

    // Offers to open an amendment request. RequestUtil rebuilds the request locally from the
    // practice, patient and object ids, and the detail screen opens only when the user chooses
    // Proceed.
    private static void goToAmendmentRequestDetail(Context context, final String practiceId
            , final String pid, final String objectId) {
        if (context == null) {
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            DialogUtil.showCustomConformationDialog(MainActivity.sMainInstance
                    , "Proceed"
                    , "Cancel"
                    , "Amendment Request!"
                    , "The Patient has requested for demographics update. " +
                            "Do you want to proceed to amendment request details."
                    , result -> {
                        if (result == DialogUtil.CONFIRM_YES) {
                            BaseActivity.replaceFragmentByTag(MainActivity.sMainInstance,
                                    AmendmentRequestDetailFragment.newInstance(
                                            RequestUtil.buildAmendmentRequest(pid, practiceId, objectId)));
                        }
                    });
        });
    }

    // Runs only while a patient is being accessed; onEvent has already checked that the open
    // patient's pid matches the message. The LabOrder handed to the result screen carries only the
    // id taken from otherData.objectId.
    private static void goToLabResultDetails(Context context, PusherMessage pusherMessage) {
        if (context == null || !PatientUtil.isAccessingPatient) {
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> DialogUtil.showCustomConformationDialog(MainActivity.sMainInstance
                , "View"
                , "Cancel"
                , "Lab Report"
                , "New Lab results for the patient are received. Do you want to view?"
                , result -> {
                    if (DialogUtil.isAccept(result)) {
                        LabOrder labOrder = new LabOrder();
                        labOrder.id = pusherMessage.otherData.objectId;
                        BaseActivity.replaceFragmentByTag(MainActivity.sMainInstance
                                , ViewLabResultFragment.newInstance(
                                        "directionFromNotification", labOrder));
                    }
                }));
    }

    // Fax status reaches fax screens as a local broadcast; the id and status strings are passed on
    // as received.
    private static void performUpdateFaxStatus(Context context, String faxId, String faxStatus) {
        if (context == null) {
            return;
        }

        Intent intent = getIntent("Fax_Status_Update_Action");
        intent.putExtra(INTENT_FAX_ID_KEY, faxId);
        intent.putExtra(INTENT_FAX_STATUS_KEY, faxStatus);

        sendBroadcastIntent(context, intent);
    }

    // Page counts are forwarded as the strings received, not parsed, so receivers must convert
    // them themselves.
    private static void performUpdateFaxProgress(Context context, String faxId, String sentPages
            , String TotalPages) {
        if (context == null) {
            return;
        }

        Intent intent = getIntent("fax_status_update_action_action");
        intent.putExtra(INTENT_FAX_ID_KEY, faxId);
        intent.putExtra(INTENT_FAX_SENT_PAGES_KEY, sentPages);
        intent.putExtra(INTENT_FAX_TOTAL_PAGES_KEY, TotalPages);

        sendBroadcastIntent(context, intent);
    }

    // Sends up to three broadcasts, one for each pid list that passes Util.isArray: refill, rx
    // change and cancel response. Each carries the list's toString form, so a message with only
    // refill pids produces a single REFILL_LIST_UPDATE_ACTION.
    private static void performUpdateErxComponent(Context context, UpdatedComponents updComponent) {
        if (context == null) {
            return;
        }

        if (Util.isArray(updComponent.refillPids)) {
            sendBroadcastFErxComponent(context, "REFILL_LIST_UPDATE_ACTION", INTENT_REFILL_PIDS
                    , updComponent.refillPids.toString());
        }

        if (Util.isArray(updComponent.rxChPids)) {
            sendBroadcastFErxComponent(context, "RX_CHANGE_LIST_UPDATE_ACTION"
                    , INTENT_RX_CHANG_PIDS, updComponent.rxChPids.toString());
        }

        if (Util.isArray(updComponent.canResPids)) {
            sendBroadcastFErxComponent(context, "CANCEL_RESPONSE_LIST_UPDATE_ACTION"
                    , INTENT_CANCEL_RESPONSE_PIDS, updComponent.canResPids.toString());
        }
    }

    // Sends the patient id under INTENT_SHARE_DATA_PREPARED for both the preparing and the
    // prepared action.
    private static void sendBroadcastFShareData(Context context, String pid, String action) {
        if (context == null) {
            return;
        }

        Intent intent = getIntent(action);
        intent.putExtra(INTENT_SHARE_DATA_PREPARED, pid);
        sendBroadcastIntent(context, intent);
    }

    private static void sendBroadcastFErxComponent(Context context, String action, String key
            , String value) {
        if (context == null) {
            return;
        }
        Intent intent = getIntent(action);
        intent.putExtra(key, value);
        sendBroadcastIntent(context, intent);
    }

    // Attaches the whole otherData object as the encounter extra; onEvent calls this only while
    // the current note is not signed.
    private static void performUnlockEnc(Context context, PusherMessage.LockEnc lockEnc) {
        if (context == null) {
            return;
        }
        Intent intent = getIntent(Constants.APP_UNLOCK_ENC_ACTION);
        intent.putExtra("encounter", lockEnc);
        sendBroadcastIntent(context, intent);
    }

    // Does nothing while a user is logged in or when no client exists, so calling it during a
    // session leaves the connection up. Otherwise it unbinds the event, unsubscribes the uuid
    // channel, disconnects and clears the shared fields.
    public static void unSubscribePusher() {
        if (DocToMeApplication.isNotLoggedIn() && sPusher != null) {
            if (sChannel != null && sChannel.isSubscribed()) {
                try {
                    sChannel.unbind(PUSHER_EVENT, event -> {
                    });
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            String pusherChannel = DocToMeApplication.prefs.getUuid();
            if (TextUtils.isValidValues(pusherChannel)) {
                Logger.log("Pusher unsubscribe uuid::" + pusherChannel);
                sPusher.unsubscribe(pusherChannel);
            }

            sPusher.connect(null);
            sPusher.disconnect();

            // Clearing the shared fields makes the next initPusherListener build a new client,
            // subscribe again and accept a new context.
            sChannel = null;
            sPusher = null;
            mContext = null;
        }
    }

    // Fetches the notification badge counts on a single-thread executor created for each call and
    // shut down once the response has been handled. The parsed badge replaces the shared
    // NotificationBadge data, and listeners are told only when the response code reads as "0" and
    // data is present.
    public static void performBadgeService(final Context finalActivity) {
        if (finalActivity == null) {
            return;
        }
        if (!NetworkUtil.isInternetConnected(finalActivity)) {
            return;
        }

        ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
        ses.execute(() -> {
            try {
                String url = String.format(Urls.notificationBadgeUrl(), AppData.getUserToken());
                StringBuilder stringBuilder =
                        ServiceUtil.getInstance().callServiceWithHttpConnection(url, false);
                if (stringBuilder != null) {
                    try {
                        JsonReader jsonReader = new JsonReader(new StringReader(stringBuilder.toString()));
                        NotificationBadge notificationBadge = GsonUtil.getGson()
                                .fromJson(jsonReader, NotificationBadge.class);
                        jsonReader.close();

                        NotificationBadge.getInstance().setBadgeData(notificationBadge);

                        // Prefixing "" turns the code into text whatever its declared type, so
                        // both 0 and "0" pass.
                        if (("" + NotificationBadge.getInstance().response.code).equalsIgnoreCase("0")) {
                            if (NotificationBadge.getInstance().response.data != null) {
                                notifyBroadcast(finalActivity);
                            }
                        }
                        ses.shutdown();
                    } catch (Exception e) {
                        Logger.logException(e);
                        ses.shutdown();
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
                ses.shutdown();
            }
        });
    }

    // Sends the total, direct-unread and eRx counts held by the shared badge; if the badge
    // response or its data is missing, the exception is swallowed and nothing is sent.
    public static void notifyBroadcast(Context finalActivity) {
        try {

            Intent intent = getIntent("appNotificationPassKey");
            intent.putExtra("appNotifyCountKey",
                    NotificationBadge.getInstance().response.data.total_badge);
            intent.putExtra("appDirectUnreadCount",
                    NotificationBadge.getInstance().response.data.directMsgUnreadCount);
            intent.putExtra("rxChangeCount",
                    NotificationBadge.getInstance().response.data.eRxCount);
            sendBroadcastIntent(finalActivity, intent);
        } catch (Exception ignored) {
        }
    }

    // Looks up who is calling for an incoming call and shows the call notification with a display
    // name, doing the network work on CustomThread.
    public static void performCallInfoService(final Context finalActivity, String clientId
            , CallInvite callInvite) {
        if (finalActivity == null) {
            return;
        }
        if (!NetworkUtil.isInternetConnected(finalActivity)) {
            return;
        }

        Runnable runnable = () -> {
            try {
                // An id containing "client" uses the client lookup URL; any other id, such as a
                // plain number, uses the phone lookup URL. The token and the id fill the format's
                // two placeholders in that order.
                String url = String.format(clientId.contains("client") ?
                                Urls.getContactInfoByClient() : Urls.getContactInfoByPhone(),
                        AppData.getUserToken(), clientId);

                StringBuilder stringBuilder =
                        ServiceUtil.getInstance().callServiceWithHttpConnection(url, false);
                if (stringBuilder != null) {
                    try {
                        PhoneDetailModel phoneDetails = GsonUtil.getGson()
                                .fromJson(stringBuilder.toString(), PhoneDetailModel.class);
                        if (ServiceUtil.isValidCode(phoneDetails.response.code)) {
                            // Shows the caller's name when it is valid text and falls back to the
                            // phone number otherwise; nothing is shown if the code or the data
                            // check fails.
                            if (phoneDetails.isValidData()) {
                                AppFirebaseMessagingService.notify(finalActivity
                                        , callInvite, TwilioComManager.getInstance().getNotificationId()
                                        , TextUtils.getValidText(TextUtils
                                                .isTextValid(phoneDetails.response.data.name) ?
                                                        phoneDetails.response.data.name :
                                                        phoneDetails.response.data.phone));
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        };

        CustomThread.getInstance().startThreadCall(runnable);
    }

    ///perform Refill Count Service
    public static void performRefillCountService(final Context finalActivity) {
        // Refreshes the eRx, task, fax and eRx-total counters from one counter request on a
        // dedicated NonUiThread.
        if (finalActivity == null) {
            return;
        }

        if (!NetworkUtil.isInternetConnected(finalActivity)) {
            return;
        }

        final NonUiThread aTask = new NonUiThread("ServiceTaskNotify");
        Runnable runnable = () -> {
            try {
                String url;
                url = String.format( Urls.refillErrorCounterUrl(), AppData.getUserToken());

                StringBuilder stringBuilder =
                        ServiceUtil.getInstance().callServiceWithHttpConnection
                                (url, false);

                if (stringBuilder != null) {
                    try {
                        ERXCounterModel errorContentModel = new Gson()
                                .fromJson(stringBuilder.toString(), ERXCounterModel.class);
                        ERXCounterModel.getInstance().setList(errorContentModel);

                        // Missing or invalid counts stay 0. For example, errorCount "2" and
                        // refillCount "3" give an eRxCount of 5, which is sent as refillCount on
                        // refillActionNotifier.
                        int err_count = 0, refill_count = 0;
                        if (ERXCounterModel.getInstance().isValidData()
                                && TextUtils.isValidValues(
                                ERXCounterModel.getInstance().response.data.errorCount)) {

                            err_count = TextUtils.getIntegerValue(
                                    ERXCounterModel.getInstance().response.data.errorCount);
                        }
                        if (ERXCounterModel.getInstance().isValidData()
                                && TextUtils.isValidValues(
                                ERXCounterModel.getInstance().response.data.refillCount)) {

                            refill_count = TextUtils.getIntegerValue(
                                    ERXCounterModel.getInstance().response.data.refillCount);
                        }

                        int eRxCount = err_count + refill_count;
                        Intent intent = getIntent("refillActionNotifier");
                        intent.putExtra("refillCount", eRxCount);
                        sendBroadcastIntent(finalActivity, intent);

                        // Task counts reuse the refillCount extra name on taskCountNotifier and
                        // are followed by a plain TasksAndAlertsUpdateAction broadcast.
                        if (ERXCounterModel.getInstance().isValidTaskCount()) {
                            intent = getIntent("taskCountNotifier");
                            intent.putExtra("refillCount", ERXCounterModel.getInstance().getTask());
                            sendBroadcastIntent(finalActivity, intent);

                            sendBroadcast(finalActivity, "TasksAndAlertsUpdateAction");
                        }

                        if (ERXCounterModel.getInstance().isValidFaxCount()) {
                            // The fax and eRx total updates go through the stored context, not the
                            // one passed in, so they are dropped while it is null.
                            performUpdateFaxCount(ERXCounterModel.getInstance().getFaxCount());
                        }

                        if (ERXCounterModel.getInstance().isValidData()
                                && TextUtils.isValidValues(
                                ERXCounterModel.getInstance().response.data.erxTotalCount)) {
                            performUpdateErxTotalCount(TextUtils.getIntegerValue(
                                    ERXCounterModel.getInstance().response.data.erxTotalCount));
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

            } catch (Exception e) {
                Logger.logException(e);
            }

            // Quitting here, after both try blocks, ends the worker thread even when the request
            // or the parsing failed.
            NonUiThread.quitThread(aTask);
        };

        // The thread is started with the stored context rather than with the argument.
        NonUiThread.startThread(mContext, aTask, runnable);
    }

    private static Intent getIntent(String action) {
        return new Intent(action);
    }

    // Every broadcast here goes through LocalBroadcastManager, so only receivers registered with
    // it in this process get them; a null context drops the broadcast.
    private static void sendBroadcast(Context context, String action) {
        if (context != null) {
            Intent intent = getIntent(action);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    // Ignores a null context, so broadcasts issued before initPusherListener stores a context are
    // dropped without notice.
    public static void sendBroadcastIntent(Context context, Intent intent) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public static void sendNotification(Context context, final PusherMessage response) {
        // Posts a general system notification unless the message is push_only; the building
        // happens in a block posted to the context's main looper.
        if (context != null && !TextUtils.areTwoStringEqual(response.notificationType, PUSH_ONLY)) {
            Handler plH = new Handler(context.getMainLooper());
            plH.post(() -> {
                // Reads the stored count without changing it. With a stored count of 0 the count
                // becomes 1 and the message's own title and text are used. With a stored count of
                // 2 it becomes 3, giving the title "New Notification" and the text "You have 3
                // Notifications".
                int notifyCount = DocToMeApplication.prefs.getNotifyCount() + 1;
                String message = "You have " + notifyCount + " Notification" +
                        ((notifyCount == 1) ? "" : "s");
                String title = "New Notification";
                if (notifyCount == 1) {
                    if (response.title != null) {
                        title = "" + response.title;
                    }
                    if (response.message != null) {
                        message = "" + response.message;
                    }
                }

                Intent notifyIntent = new Intent(context, MainActivity.class);
                // MainActivity receives the stored count as a string; CLEAR_TOP together with
                // SINGLE_TOP reuses an existing instance instead of stacking a new one.
                notifyIntent.putExtra("PassingNotificationKey",
                        "" + DocToMeApplication.prefs.getNotifyCount());
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending
                // intent before creating a new one; FLAG_IMMUTABLE is required for pending intents
                // on recent Android versions.
                PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 0
                        , notifyIntent
                        , PendingIntent.FLAG_CANCEL_CURRENT
                        | PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

                String CHANNEL_ID = NotificationHelper.getChannel();

                // The builder and the Oreo channel setup use the stored context, while the
                // notification manager, the sound and the wake-up use the argument.
                NotificationCompat.Builder builder = NotificationHelper.getNotifyBuilder(mContext
                        , notifyPendingIntent, title, "", message, CHANNEL_ID);

                try {
                    NotificationManager notificationManager = NotificationHelper
                            .getNotificationService(context);
                    Notification notification = builder.build();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    NotificationHelper.setForOreo(mContext, notificationManager, CHANNEL_ID);
                    NotificationHelper.playNotificationSound(context);

                    // The fixed id 1000 is shared with sendChatNotification, so each new
                    // notification replaces the one shown before instead of stacking.
                    notificationManager.notify(1000, notification);
                    NotificationPanel.wakeUPScreen(context);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
            // This broadcast goes out right away on the calling thread, usually before the posted
            // block has built the notification.
            sendBroadcast(context, "appNewNotificationAction");
        }
    }

    // Fetches voice-message counts on CustomThread and broadcasts the total, user-unread and
    // practice-unread counts. If the model fails its validity check all three go out as 0, and
    // nothing is sent when the body is null or fails to parse.
    public static void performVoiceMessageBadgeService(final Context finalActivity) {
        if (finalActivity == null) {
            return;
        }
        if (!NetworkUtil.isInternetConnected(finalActivity)) {
            return;
        }
        Runnable runnable = () -> {
            try {
                String url = String.format(Urls.getVoiceMessagesCountUrl(),
                        AppData.getUserToken(), AppData.getUserId());
                StringBuilder stringBuilder =
                        ServiceUtil.getInstance().callServiceWithHttpConnection(url, false);
                if (stringBuilder != null) {
                    try {
                        VoiceMessagesBadgeCounterModel countModel = new Gson()
                                .fromJson(stringBuilder.toString(), VoiceMessagesBadgeCounterModel.class);
                        if (countModel != null) {
                            VoiceMessagesBadgeCounterModel.getInstance().setModel(countModel);
                            int totalCount = 0, practiceUnreadTotal = 0, userUnreadTotal = 0;
                            if (VoiceMessagesBadgeCounterModel.getInstance().isValidData()) {
                                totalCount = VoiceMessagesBadgeCounterModel.getInstance()
                                        .getTotalCount();

                                practiceUnreadTotal = VoiceMessagesBadgeCounterModel.getInstance()
                                        .response.meta.practiceUnreadTotal;

                                userUnreadTotal = VoiceMessagesBadgeCounterModel.getInstance()
                                        .response.meta.userUnreadTotal;
                            }
                            Intent intent = getIntent("APP_VOICE_MESSAGES_KEY");
                            intent.putExtra("APP_VOICE_MESSAGE_COUNT_KEY", totalCount);
                            intent.putExtra("APP_VOICE_MESSAGE_PROVIDER_KEY", userUnreadTotal);
                            intent.putExtra("APP_VOICE_MESSAGE_PRACTICE_KEY", practiceUnreadTotal);
                            sendBroadcastIntent(finalActivity, intent);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        };

        CustomThread.getInstance().startThreadCall(runnable);
    }

    // Uses the stored context, so nothing is sent if initPusherListener has not stored one.
    private static void performUpdateFaxCount(int faxCount) {
        if (mContext != null) {
            Intent intent = getIntent("faxNotifierAction");
            intent.putExtra("refillCount", faxCount);
            sendBroadcastIntent(mContext, intent);
        }
    }

    // Like performUpdateFaxCount, it depends on the stored context and is dropped while that
    // context is null.
    private static void performUpdateErxTotalCount(int erxTotalCount) {
        if (mContext != null) {
            Intent intent = getIntent("erxTotalActionNotifier");
            intent.putExtra("erxTotalCount", erxTotalCount);
            sendBroadcastIntent(mContext, intent);
        }
    }

    //This is the push event.
    private static void onEvent(PusherEvent pusherEvent) {
        // Entry point for every my_event message.
        if (pusherEvent == null) {
            return;
        }
        String uuid = DocToMeApplication.prefs.getUuid();
        // Drops events for any channel other than the stored uuid, compared ignoring case.
        if (!uuid.equalsIgnoreCase(pusherEvent.getChannelName())) {
            return;
        }

        // A logged-out session tears the connection down instead of handling the event.
        if (DocToMeApplication.isNotLoggedIn()) {
            unSubscribePusher();
            return;
        }

        try {
            JSONObject responseObject = null;
            boolean isVoiceMssg = false;
            boolean isQbMssg = false;
            // First tries raw JSON. A voice_object key or a qbNotificationType key routes the
            // payload to its own handler and skips PusherMessage parsing. Malformed JSON is logged
            // and falls through to the Gson attempt below.
            try {
                responseObject = new JSONObject(pusherEvent.getData());
                if (responseObject.has(VOICE_OBJECT)) {
                    isVoiceMssg = true;
                    handleVoiceCommand(responseObject);
                } else if (responseObject.has(QB_NOTIFICATION_TYPE)) {//its for QB push
                    isQbMssg = true;
                    handleQBPush(responseObject);
                    Logger.log(responseObject.toString());
                }
            } catch (JSONException e) {
                Logger.logException(e);
            }

            //neither a voice message nor a QB push
            if (!isVoiceMssg && !isQbMssg) {
                PusherMessage response = null;

                // A Gson failure leaves response null, and the event is then ignored.
                try {
                    response = GsonUtil.getGson().fromJson(pusherEvent.getData(), PusherMessage.class);
                } catch (Exception ignored) {
                }

                if (response != null) {

                    // pusherBody can arrive as plain text or as an object. Only when its text form
                    // contains a brace is it re-serialized and parsed into pBody, so a text body
                    // such as "hello" leaves pBody null and every check that needs pBody fails.
                    if (response.pusherBody != null
                            && response.pusherBody.toString().contains("{")) {
                        response.pBody = GsonUtil.getGson()
                                .fromJson(GsonUtil.getStrFromObj(response.pusherBody), PusherBody.class);
                    }

                    // Every check from here on is a separate if, not an else-if, so one message
                    // can match several. A TwilioIVR message with msgType voice_message passes
                    // this one because VOICE_MSG is in EXCLUDE_LIST: it shows its text as a toast
                    // and as a system notification, and the same msgType later also starts the
                    // voice-message badge refresh.
                    if (isTwilioMsg(response) && EXCLUDE_LIST.contains(getMsgType(response))) {
                        if (TextUtils.isTextValid(response.message)) {
                            ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance
                                    , response.message, false);
                        }
                        sendNotification(mContext, response);
                    }

                    if (getMsgType(response).equalsIgnoreCase(REWARD_KEY)) {
                    }
                    // CareStream is matched on notificationType, not on msgType.
                    if (TextUtils.getValidText(response.notificationType)
                            .equalsIgnoreCase(CARESTREAM)) {
                        sendBroadcast(mContext, "CareStream_Update_Action");
                    }

                    if (getMsgType(response).equalsIgnoreCase(PROFILE_IMG)) {
                        sendBroadcast(mContext, Constants.APP_PROFILE_UPDATE_ACTION);
                    }

                    // EPCS permission results arrive as otherData.value "allowed" or
                    // "not_allowed", and each value has its own broadcast.
                    if (response.isValidOtherData()
                            && TextUtils.areTwoStrEqIgnore(response.otherData.value, "allowed")) {
                        sendBroadcast(mContext, Constants.EPCS_ALLOW_ACTION);
                    }
                    if (response.isValidOtherData()
                            && TextUtils.areTwoStrEqIgnore(response.otherData.value, "not_allowed")) {
                        sendBroadcast(mContext, Constants.EPCS_NOT_ALLOWED_ACTION);
                    }

                    if (getMsgType(response).equalsIgnoreCase(NOTES)) {
                        Logger.log(TAG + "onEvent: " + NOTES);
                        sendBroadcast(mContext, NOTES);
                    }

                    if (getMsgType(response).equalsIgnoreCase(NOTE_READ)) {
                        Intent intent = new Intent(NOTE_READ);
                        sendBroadcastIntent(mContext, intent);
                    }

                    // A permission change prompts the user only when the message names the
                    // practice that is currently selected.
                    if (response.isValidOtherData()
                            && getMsgType(response).equalsIgnoreCase(TYPE_PERMISSIONS)
                            && TextUtils.isValidValues(response.otherData.practiceId)
                            && AppData.getInstance().isValidPracticeId()
                            && response.otherData.practiceId
                            .equalsIgnoreCase(AppData.getInstance().getPracticeId())) {
                        performUpdateACL(mContext);
                    }

                    // The toast appears for every close_epcs_iframe message, but the close
                    // broadcast goes out only when the token in otherData equals this session's
                    // token.
                    if (getMsgType(response).equalsIgnoreCase(CLOSE_EPCS_WEBVIEW)) {
                        if (TextUtils.isTextValid(response.title)) {
                            ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance
                                    , response.title, false);
                        }

                        if (response.isValidOtherData()
                                && TextUtils.areTwoStrEqIgnore(response.otherData.token, AppData.getUserToken())) {
                            sendBroadcast(mContext, "EPCS_WINDOWS_CLOSE_ACTION");
                        }
                    }

                    // Applies only to the current practice. A message carrying this session's
                    // token triggers a full count refresh broadcast; any other message with
                    // updatedComponents is forwarded as per-list pid broadcasts.
                    if (getMsgType(response).equalsIgnoreCase(UPDATE_ERX_COUNTERS)
                            && response.isValidOtherData()
                            && TextUtils.areTwoStrEqIgnore(response.otherData.practiceId,
                            AppData.getInstance().getPracticeId())) {
                        if (TextUtils.areTwoStrEqIgnore(response.otherData.token, AppData.getUserToken())) {
                            sendBroadcast(mContext, "ERX_COUNT_UPDATE_ACTION");
                        } else if (response.otherData.updatedComponents != null) {
                            performUpdateErxComponent(mContext, response.otherData.updatedComponents);
                        }
                    }
                    // share_data_preparing sends SHARE_DATA_PREPARED_ACTION and
                    // share_data_prepared sends SHARE_DATA_PROCESSED_ACTION, each with
                    // otherData.pid.
                    if (getMsgType(response).equalsIgnoreCase(SHARE_DATA_PREPARING)
                            || getMsgType(response).equalsIgnoreCase(SHARE_DATA_PREPARED)) {

                        String action = getMsgType(response).equalsIgnoreCase(SHARE_DATA_PREPARING)
                                ? "SHARE_DATA_PREPARED_ACTION" : "SHARE_DATA_PROCESSED_ACTION";

                        sendBroadcastFShareData(mContext, response.otherData.pid, action);
                    }

                    // Amendment requests prompt only for the current practice and only when the
                    // user's ACL allows viewing demographics.
                    if (getMsgType(response).equalsIgnoreCase(TYPE_PATIENT_REQUEST)
                            && isSamePractice(response) && response.isValidOtherData()
                            && GlobalACLModel.getInstance().isValidDemographicView()) {
                        goToAmendmentRequestDetail(mContext, response.otherData.practiceId
                                , response.otherData.pid, response.otherData.objectId);
                    }

                    // Lab results prompt only when the open patient is the one named in otherData
                    // and lab viewing is allowed.
                    if (getMsgType(response).equalsIgnoreCase("electronic_lab_result")
                            && isSamePractice(response) && AppData.getInstance().getSelectedPatient() != null
                            && TextUtils.areTwoStrEqIgnore(AppData.getInstance().getSelectedPatient().pid
                            , response.otherData.pid)
                            && GlobalACLModel.getInstance().isValidLabView()) {
                        goToLabResultDetails(mContext, response);
                    }

                    if (getMsgType(response).equalsIgnoreCase(EFAX_STATUS_UPDATE_EVENT)) {
                        performUpdateFaxStatus(mContext, response.faxId, response.faxStatus);
                    }

                    if (getMsgType(response).equalsIgnoreCase(EFAX_STATUS_PROGRESS_EVENT)) {
                        performUpdateFaxProgress(mContext, response.faxId, response.sentPages,
                                response.totalPages);
                    }

                    if (getMsgType(response).equalsIgnoreCase(VOICE_MESSAGE_COUNT_UPDATE_EVENT)) {
                        performVoiceMessageBadgeService(mContext);
                    }

                    // A Task msgType refreshes the eRx, task and fax counters through one request.
                    if (isMsgTypeValid(response.msgType, "Task")) {
                        performRefillCountService(mContext);
                    }

                    // Encounter unlocks are ignored while the current note is signed.
                    if (isMsgTypeValid(response.msgType, UNLOCK_ENCOUNTER) && !AppData.getInstance().isNoteSigned
                            && response.isValidOtherData()) {
                        performUnlockEnc(mContext, response.otherData);
                    }

                    if (isMsgTypeValid(response.msgType, RELOAD_REQUIRED)) {
                        handleReloadRequired(response);
                    }

                    // Direct messages refresh the badge counts as well as notifying open screens;
                    // internal messages only broadcast.
                    if (isMsgTypeValid(response.msgType, D_MSG_RECEIVED)) {
                        performBadgeService(mContext);
                        sendBroadcast(mContext, "AppDirectMsgReceiveAction");
                    }
                    if (isMsgTypeValid(response.msgType, I_MSG_RECEIVED)) {
                        sendBroadcast(mContext, "AppInternalMsgReceiveAction");
                    }
                    if (isMsgTypeValid(response.msgType, "direct_chat_user_removed_from_group")) {
                        // A user removed from a group chat triggers a reload of that
                        // conversation's participants.
                        handleAddInGpChat(response.conversationJid, response.conversationTitle);
                    }

                    // Garvavo call events must carry a msgType plus either a dialog id or a visit
                    // key.
                    if (TextUtils.isValidValues(response.msgType, response.dialogId)
                            || TextUtils.isValidValues(response.msgType, response.visitKey)) {

                        // Self-push and cancelled events dismiss a ringing call when the user is
                        // not in a call: the incoming state is reset, the incoming-call service
                        // stopped, and either the incoming screen popped or its notification
                        // cleared. During a call, only the cancelled event is forwarded to the
                        // call screen.
                        if (response.msgType.equalsIgnoreCase("garvavo_call_self_push")
                                || response.msgType.equalsIgnoreCase("garvavo_call_cancelled")) {

                            if (!CallingUtil.getInstance().isUserInCall()) {
                                // The dismissal needs a FragmentActivity; if the stored context is
                                // anything else, this branch does nothing.
                                if (mContext instanceof FragmentActivity) {
                                    FragmentActivity activity = (FragmentActivity) mContext;
                                    OpenVidManager.getInstance().restIncoming();
                                    OpenVidManager.getInstance().stopIncomingCallService(activity);

                                    if (Util.isFragOnTop(activity, IncomingCallFragment.class.getName())) {
                                        Util.popupBack(activity);
                                    } else {
                                        NotificationHelper
                                                .clearIncomingCallNotification(mContext);
                                    }
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(
                                            new Intent("action_incoming_call_ignored"));
                                }
                            } else {
                                if (response.msgType.equalsIgnoreCase("garvavo_call_cancelled")) {
                                    Intent intent = getIntent("garvavoCallOption");
                                    intent.putExtra("indexKey", response);
                                    sendBroadcastIntent(mContext, intent);
                                }
                            }
                        }
                        // started is matched first, so it takes none of the actions below.
                        if (isMsgTypeValid(response.msgType, "garvavo_call_started")) {
                            //Nothing to do for a started call

                        } else if (isMsgTypeValid(response.msgType, "garvavo_call_left")
                                || isMsgTypeValid(response.msgType, "garvavo_call_joined")
                                || isMsgTypeValid(response.msgType, "garvavo_call_finished")) {

                            // A finished call while the user is not in one is treated like a
                            // cancelled ring, and the return ends onEvent for this message, so
                            // none of the later checks run. Left and joined events, and a finished
                            // event during a call, go to the call screen.
                            if (!CallingUtil.getInstance().isUserInCall() && isMsgTypeValid(response.msgType, "garvavo_call_finished")) {
                                if (mContext instanceof FragmentActivity) {
                                    FragmentActivity activity = (FragmentActivity) mContext;
                                    OpenVidManager.getInstance().restIncoming();
                                    OpenVidManager.getInstance().stopIncomingCallService(activity);

                                    if (Util.isFragOnTop(activity, IncomingCallFragment.class.getName())) {
                                        Util.popupBack(activity);
                                    } else {
                                        NotificationHelper
                                                .clearIncomingCallNotification(mContext);
                                    }
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_incoming_call_ignored"));
                                }
                                return;
                            }

                            Intent intent = getIntent("garvavoCallOption");
                            intent.putExtra("indexKey", response);
                            sendBroadcastIntent(mContext, intent);
                        } else if (isMsgTypeValid(response.msgType, "garvavo_user_status_updated")) {
                            Intent intent = getIntent("garvavoUserStatusUpdate");
                            intent.putExtra("indexKey", response);
                            sendBroadcastIntent(mContext, intent);
                        }


                    }

                    //handle visit room check-in out update
                    if (isMsgTypeValid(response.msgType, "garvavo_call_checked_in") ||
                            isMsgTypeValid(response.msgType, "garvavo_user_added_to_room") ||
                            isMsgTypeValid(response.msgType, "garvavo_user_removed_from_room") ||
                            isMsgTypeValid(response.msgType, "garvavo_call_checked_out") ||
                            isMsgTypeValid(response.msgType, "garvavo_visit_notes_added") ||
                            isMsgTypeValid(response.msgType, "garvavo_visitor_added_data")) {

                        // The check-in/out broadcast is sent for all six room event types before
                        // any dialog is considered.
                        sendCheckInOutPush(mContext, response);
                        if (mContext instanceof FragmentActivity) {
                            PusherMessage finalResponse = response;
                            new Handler(Looper.getMainLooper()).post(() -> {
                                FragmentActivity fragActivity = (FragmentActivity) mContext;
                                // A dialog appears only when the added or removed user is the
                                // signed-in user. On accept, with the app in the foreground, a
                                // removal also pops back to the AWV dashboard when the room pager
                                // for the same vezo id is in the stack.
                                if ((isMsgTypeValid(finalResponse.msgType, "garvavo_user_added_to_room")
                                        && TextUtils.areTwoStringEqual(finalResponse.addedUserId
                                        , AppData.getUserId()))
                                        || (isMsgTypeValid(finalResponse.msgType, "garvavo_user_removed_from_room") &&
                                        TextUtils.areTwoStringEqual(finalResponse.removedUserId
                                                , AppData.getUserId()))) {

                                    DialogUtil.showInfoHtmlDialog(fragActivity, "", finalResponse.message,
                                            result -> {

                                                if (DialogUtil.isAccept(result)) {
                                                    if (!DocToMeApplication.prefs.isAppInBackground()) {
                                                        if (isMsgTypeValid(finalResponse.msgType, "garvavo_user_removed_from_room")) {
                                                            if (Util.isFragInStack(fragActivity, VezoPagerFragment.class.getName())
                                                                    && TextUtils.areTwoStringEqual(RoomDataModel.getInstance()
                                                                    .getRoomVezoId(), finalResponse.vezoId)) {
                                                                Util.popupUntilPassingFragment(MainActivity.sMainInstance, AWVDashboardFragment.class.getName());
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                }
                                // The waiting list for the message's vezo id is reloaded for every
                                // room event, whether or not a dialog was shown.
                                TeleMUtil.getInstance().loadWaitingList(fragActivity, finalResponse.vezoId, false, isSuccess -> {
                                });
                            });
                        }
                    }
                    //handle chat push
                    if (isMsgTypeValid(response.msgType, "garvavo_chat_sent") &&
                            !TextUtils.areTwoStringEqualIgnoreCase(AppData.getUserId()
                                    , response.senderId)) {
                        // For chat messages from other users, the body text becomes the message
                        // and the room is marked unread. The broadcast goes out only when a
                        // dateTime is present, after it is converted from UTC with the yyyy-MM-dd
                        // HH:mm:ss pattern.
                        response.message = response.pusherBody.toString();
                        RoomDataModel.getInstance().unreadVezoId(response.chatRoomId);
                        if (response.dateTime != null) {
                            response.dateTime = DateTimeUtil.convertUTC(response.dateTime
                                    , "yyyy-MM-dd HH:mm:ss");
                            sendChatPush(response);
                        }
                    }

                    // Generic notifications go only to messages with a non-blank msgType that is
                    // not in EXCLUDE_LIST. push_only messages skip both the notification and the
                    // badge refresh, because sendNotification checks the same flag.
                    if (isTextValid(response) && !EXCLUDE_LIST.contains(getMsgType(response))) {
                        sendNotification(mContext, response);

                        if (!TextUtils.areTwoStringEqual(response.notificationType, PUSH_ONLY)) {
                            performBadgeService(mContext);
                        }
                    }

                    // Telemedicine status needs a practice in pBody. A provider listed in pBody
                    // under their own user id gets an extra alert broadcast, and every receiver
                    // gets the update broadcast and the pool broadcast carrying pBody.
                    if (isMsgTypeValid(response.msgType, TELE_MED_STATUS)
                            && PusherBody.isPracticeExist(response.pBody)) {
                        if (ProviderUtil.isUserProvider()) {
                            if (PusherBody.getGarvaVoItem(response.pBody, AppData.getUserId()) != null) {
                                sendBroadcast(mContext, Constants.APP_TELE_MED_ACTION);
                            }
                        }
                        sendBroadcast(mContext, Constants.APP_TELE_MED_UPDATE_ACTION);

                        Intent intent = getIntent(Constants.APP_TELE_MED_POOL_ACTION);
                        intent.putExtra("indexKey", response.pBody);
                        sendBroadcastIntent(mContext, intent);
                    }

                    // unreadCount is text in pBody and is converted with TextUtils.getIntegerValue
                    // before the fax badge is updated.
                    if (getMsgType(response).equalsIgnoreCase(EFAX_UNREAD_COUNT)
                            && isValidPracticeAndUser(response)) {
                        performUpdateFaxCount
                                (TextUtils.getIntegerValue(response.pBody.unreadCount));
                    }

                    // Signature changes made with this session's token are skipped, so only
                    // changes from elsewhere reload the list; a missing token reads as empty text
                    // and does not match.
                    if (getMsgType(response).equalsIgnoreCase(UPDATED_SIGNATURES)
                            && !TextUtils.getValidText(response.token).equalsIgnoreCase(AppData.getUserToken())) {
                        sendBroadcast(mContext, "signature_list_update");
                    }

                    if (isMsgTypeValid(response.msgType, "triage_push")) {
                        sendBroadcast(mContext, "triage_push");
                    }

                    if (isMsgTypeValid(response.msgType, PATIENT_PORTAL_MESSAGE)) {
                        Intent intent = getIntent(PATIENT_PORTAL_MESSAGE);
                        intent.putExtra("indexKey", response);
                        sendBroadcastIntent(mContext, intent);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown while routing is logged, and the checks after the failing one
            // are skipped for this event.
            Logger.logException(e);
        }
    }

    // Reloads the group's participants. On success it loads the unread counts and then fires the
    // dialog callback with the dialog's id; errors are ignored.
    private static void handleAddInGpChat(String conversationJid, String conversationTitle) {
        getComInstance().reloadRoomParticipants(conversationJid, conversationTitle, new OnChatDialogListener() {

            @Override
            public void onChatDialogSuccess(ChatDialog chatDialog) {
                //loading unread counts, then refreshing the dialog
                getComInstance().performLoadUnreadCountService(true, integer ->
                        getComInstance().callUpdateDialogCallback(chatDialog.getId()), true);
            }

            @Override
            public void onChatDialogError(String message) {
            }
        });
    }

    // A null msgType reads as empty text, so the equalsIgnoreCase calls in onEvent never receive
    // null.
    private static String getMsgType(PusherMessage pusherMessage) {
        return TextUtils.getValidText(pusherMessage.msgType);
    }

    // Tests msgType with TextUtils.isTextValid; onEvent uses it to gate the generic notification.
    private static boolean isTextValid(PusherMessage pusherMessage) {
        return TextUtils.isTextValid(pusherMessage.msgType);
    }

    // Requires otherData with a non-blank practice id equal to the current practice id.
    private static boolean isSamePractice(PusherMessage pusherMessage) {
        return pusherMessage.isValidOtherData()
                && TextUtils.isValidValues(pusherMessage.otherData.practiceId)
                && TextUtils.areTwoStringEqual(pusherMessage.otherData.practiceId
                , AppData.getInstance().getPracticeId());
    }

    // Uses the stored context, so nothing is sent before initPusherListener runs or after
    // unSubscribePusher.
    public static void sendChatPush(PusherMessage response){
        Intent intent = getIntent("garvavoChatOption");
        intent.putExtra("indexKey", response);
        sendBroadcastIntent(mContext, intent);
    }

    // Uses the caller's context; onEvent passes in the stored one.
    public static void sendCheckInOutPush(Context context, PusherMessage response){

        Intent intent = getIntent("GarvavoCheckInOut");
        intent.putExtra("indexKey", response);
        sendBroadcastIntent(context, intent);
    }

    // Shows a chat notification naming the sender. Tapping it opens MainActivity with the action
    // chatOpenIntentAction and the full message under indexKey.
    public static void sendChatNotification(Context context, PusherMessage chatResponse) {
        if (context == null) {
            return;
        }
        NotificationManager notificationManager;
        long when = System.currentTimeMillis();
        // A missing sender name leaves only the fixed prefix, "You have a new message from ".
        String message = NOTIFY_MSG + TextUtils.getValidText(chatResponse.senderName);

        Intent notifyIntent = new Intent(context, MainActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifyIntent.setAction("chatOpenIntentAction");
        notifyIntent.putExtra("chatOpenIntentAction", 1);
        notifyIntent.putExtra("indexKey", chatResponse);

        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
                        | PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);
        String CHANNEL_ID = NotificationHelper.getChannel();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentText(message)
                .setSmallIcon(NotificationUtil.getNotificationIcon())
                .setContentIntent(notifyPendingIntent)
                .setWhen(when)
                .setChannelId(CHANNEL_ID)
                .setAutoCancel(false);

        try {
            Notification notification = notificationBuilder.build();
            notificationManager = NotificationHelper.getNotificationService(context);
            // setAutoCancel(false) is set on the builder, but the flag ORed into the built
            // notification still makes it dismiss when tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationHelper.setForOreo(context, notificationManager, CHANNEL_ID);
            NotificationHelper.playNotificationSound(context);

            // Id 1000 is the one sendNotification uses, so chat and general notifications replace
            // each other.
            notificationManager.notify(1000, notification);
            wakeUPScreen(context);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Turns the screen on through a full wake lock with ACQUIRE_CAUSES_WAKEUP; the 15000 ms
    // timeout releases it after 15 seconds with no explicit release.
    private static void wakeUPScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            PowerManager.WakeLock powerLck = powerManager.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            powerLck.acquire(15000);
        }
    }
}
