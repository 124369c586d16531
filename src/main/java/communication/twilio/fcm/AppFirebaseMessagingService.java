/*
 * Receives Firebase data pushes for the logged-in user and routes them by their "type" field.
 * Group chat messages become in-app chat pushes and notifications. Direct chat events, read and
 * delivery status, snooze settings and group membership changes are passed to ComManager, and
 * patient enrollment pushes go to PatientEnrollmentUtil. Every typed push then goes through a
 * ring-timeout check that decides whether OpenVidManager treats it as an incoming call. Untyped
 * pushes go to the Twilio Voice SDK: invites raise a call notification tagged with the call SID
 * and open MainActivity, and cancellations stop ringing, clear that notification and broadcast
 * locally, with TwilioComManager holding the notification id between notify and
 * cancelNotification.
 */
package communication.twilio.fcm;

import activities.DocToMeApplication;
import activities.MainActivity;

import ai.api.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.reflect.TypeToken;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.CancelledCallInvite;
import com.twilio.voice.MessageListener;
import com.twilio.voice.Voice;

import communication.ComManager;
import communication.OnChatDialogListener;
import communication.gcm.NotificationHelper;
import communication.models.ChatDialog;
import communication.models.SnoozeSettingsListModel;
import communication.twilio.SoundPoolManager;
import communication.twilio.TwilioComManager;
import communication.util.CommUtil;
import communication.util.IMUtil;

import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import talleVia.utils.CallingUtil;
import talleVia.utils.OpenVidManager;

import pusher.PusherMessage;
import pusher.PusherUtil;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class AppFirebaseMessagingService extends FirebaseMessagingService{
    /**
     * Channel id used both when creating the channel in notify and when building the notification
     * in buildNotification, so the two must stay the same for the call notification to land on the
     * channel that was set up.
     */
    private static final String VOICE_CHANNEL = "default";
    /**
     * Keys written into the call notification's extras by notify and read back by
     * cancelNotification to find the notification that belongs to a cancelled call.
     */
    private static final String CALL_SID_KEY = "CALL_SID";
    private static final String NOTIFICATION_ID_KEY = "NOTIFICATION_ID";
    private static final String TAG = "AppFCMService::: ";
    public static final String TITLE = "title";
    public static final String BODY = "body";
    public static final String CHAT_MESSAGE_STATUS_DELIVERED = "direct_chat_message_delivered";
    public static final String CHAT_MESSAGE_STATUS_READ = "direct_chat_message_read";
    public static final String CONVERSATION_JID = "conversation_jid";
    public static final String DIRECT_CHAT_USER_ADDED_IN_GROUP = "direct_chat_user_added_in_group";
    public static final String DIRECT_CHAT_USER_JOINED_GROUP = "direct_chat_user_joined_group";
    public static final String DIRECT_CHAT_USER_LEFT_GROUP = "direct_chat_user_left_group";
    public static final String DIRECT_CHAT_USER_REMOVED_FROM_GROUP = "direct_chat_user_removed_from_group";
    public static final String PAT_ENR_COVID_CONSENTS_TYPE = "patient_self_enrollment_self_push";
    public static final String SNOOZE_NOTIFICATION_UPDATE = "chat_snooze_settings";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.log(TAG+"onDestroy");
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every push is dropped while nobody is logged in, including call invites.
        if(DocToMeApplication.isNotLoggedIn()){
            Logger.log(TAG+"onMessageReceived app not logged in");
            return;
        }
        // Only messages carrying a data payload are handled; a message with an empty data map
        // skips all routing below.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> contentMap = remoteMessage.getData();
            contentMap.forEach((key, value) -> Logger.log(TAG + "key: " + key + ", value: " + value));


            // Ignore pushes addressed to another user
            String userId = contentMap.get("user_id");
            // The user check applies only when user_id holds a valid value; pushes without it are
            // handled for whoever is logged in.
            if(TextUtils.isValidValues(userId) && !TextUtils.areTwoStringEqual(AppData.getUserId(), userId)){
                Logger.log(TAG+"onMessageReceived FCM message not for current user. ");
                return;
            }

            String type = contentMap.get("type");
            if (type != null) {
                if (type.equalsIgnoreCase("garvavo_chat_sent")) {
                    String senderName = contentMap.get("sender_user_name");
                    String chatRoomId = contentMap.get("chat_room_id");

                    PusherMessage pusherMessage = new PusherMessage();
                    pusherMessage.message = contentMap.get("body");
                    pusherMessage.messageId = contentMap.get("chat_message_id");
                    pusherMessage.chatType = contentMap.get("chat_type");
                    pusherMessage.senderName = senderName;
                    pusherMessage.chatRoomId = chatRoomId;
                    pusherMessage.type = type;
                    pusherMessage.vezoId = contentMap.get("vezo_id");
                    String dateTime = contentMap.get("datetime");
                    // The push is forwarded only when datetime is present, after converting it
                    // from UTC with the given pattern. The system notification is added only when
                    // that room is not open on screen and the sender name has text, so an open
                    // chat gets the in-app push alone.
                    if (dateTime != null) {
                        pusherMessage.dateTime = dateTime;
                        pusherMessage.dateTime = DateTimeUtil.convertUTC(pusherMessage.dateTime, "yyyy-MM-dd HH:mm:ss");
                        PusherUtil.sendChatPush(pusherMessage);
                        if (!OpenVidManager.getInstance().isChatOpen(chatRoomId) && TextUtils.isTextValid(pusherMessage.senderName))
                            PusherUtil.sendChatNotification(this, pusherMessage);
                    }
                } else  if (type.equalsIgnoreCase("direct_chat_sent")) {
                    String jid = contentMap.get("conversation_jid");
                    // Prefixing with an empty string turns a missing from_jid into the text "null"
                    // instead of null, so toLowerCase cannot throw here.
                    String senderJid = ""+contentMap.get("from_jid");
                    senderJid =senderJid.toLowerCase();
                    String stanzaId = contentMap.get("body");
                    String senderName = contentMap.get("from_name");
                    String message = contentMap.get("title");
                    try {

                        String dateTime = contentMap.get("datetime");
                        // For a one-to-one conversation, meaning a jid that is not a multi-user
                        // room, the chat is keyed by the sender's jid rather than the conversation
                        // jid.
                        if(!getComInstance().isJidMuc(jid)){
                            jid = senderJid;
                        }
                        PusherMessage pusherMessage = new PusherMessage();
                        pusherMessage.message = stanzaId;
                        pusherMessage.senderName = senderName;
                        if (dateTime != null)
                            pusherMessage.dateTime = DateTimeUtil.convertUTC(dateTime, "yyyy-MM-dd HH:mm:ss");

                        // Order: refresh unread counts, load the dialog, then fetch the single
                        // message. In this push the "body" field carries the stanza id and "title"
                        // carries the message text, which is why they are passed in those
                        // positions.
                        getComInstance().performLoadUnreadCountService(true,null,true);
                        getComInstance().loadChatWithDialogId(jid,null);
                        getComInstance().loadMessageById(message,stanzaId,jid,stanzaId,jid,"",senderName,senderJid);
                    }catch (Exception e){

                    }
                }else if(type.equalsIgnoreCase(SNOOZE_NOTIFICATION_UPDATE)){
                    String updatedDt = contentMap.get("datetime");
                    String snoozeData = contentMap.get("data");
                    String logTime = contentMap.get("datetime");
                    try {
                        // The TypeToken keeps the generic element type so Gson builds a list of
                        // ChatSnoozeData objects. The parsed list only decides the outcome: a
                        // non-empty list tells ComManager that snooze settings changed, while an
                        // empty or null list is just logged; malformed JSON ends in the catch and
                        // is logged.
                        Type typeOfObjectsList = new TypeToken< ArrayList<SnoozeSettingsListModel.ChatSnoozeData> >(){}.getType();
                        ArrayList<SnoozeSettingsListModel.ChatSnoozeData> dataList = GsonUtil.getGson().fromJson(snoozeData,typeOfObjectsList);
                        if(ListUtil.isValidList(dataList)){
                            Logger.log(TAG+"snoozeData::: SET "+ logTime);
                            getComInstance().notifySnoozeSettingUpdated();
                        }else
                            Logger.log(TAG+"snoozeData::: END "+ logTime);

                    }catch (Exception e){
                        Logger.logException(e);
                    }

                }else if(type.equalsIgnoreCase(CHAT_MESSAGE_STATUS_READ) ||
                        type.equalsIgnoreCase(CHAT_MESSAGE_STATUS_DELIVERED)){
                    // One branch serves both status types; isRead records which one arrived so
                    // updateMessageStatus can tell read from delivered.
                    boolean isRead = type.equalsIgnoreCase(CHAT_MESSAGE_STATUS_READ);
                    String jid = contentMap.get(CONVERSATION_JID);
                    String stanzaId = contentMap.get("stanza_id");
                    String timestamp = contentMap.get("timestamp");
                    String userJid = contentMap.get("jid");
                    String chatId = jid;
                    // As for direct messages, a non-room conversation is keyed by the other user's
                    // jid, taken here from the "jid" field.
                    if(!getComInstance().isJidMuc(chatId))
                        chatId = userJid;
                    getComInstance().updateMessageStatus(chatId,stanzaId,isRead);

                }else if(TextUtils.areTwoStringEqualIgnoreCase(type, DIRECT_CHAT_USER_ADDED_IN_GROUP, DIRECT_CHAT_USER_JOINED_GROUP,
                        DIRECT_CHAT_USER_LEFT_GROUP, DIRECT_CHAT_USER_REMOVED_FROM_GROUP)){
                    String conversation_jid = contentMap.get(CONVERSATION_JID);
                    String message = "" + contentMap.get("conversation_title");
                    String userJid = contentMap.get("user_jid");
                    // Only the removal of the current user from a group deletes the room locally,
                    // and only when a dialog row for it exists in the local database. Every other
                    // membership change, including removal of someone else, reloads the room's
                    // participants instead.
                    if (TextUtils.isTextValid(userJid) && TextUtils.areTwoStrEqIgnore(type,DIRECT_CHAT_USER_REMOVED_FROM_GROUP) &&
                            TextUtils.areTwoStringEqual(userJid, IMUtil.getUserJid())){
                        boolean chatDialogExist = DocToMeApplication.getAppDB().chatDialogDao().isItemExist(conversation_jid);
                        if(chatDialogExist){
                            getComInstance().deleteRoom(conversation_jid);
                            getComInstance().callUpdateDialogCallback(conversation_jid);
                        }
                    }else{
                        // On success the dialog callback is refreshed with the reloaded dialog's
                        // id; errors are ignored.
                        getComInstance().reloadRoomParticipants(conversation_jid, message, new OnChatDialogListener() {
                            @Override
                            public void onChatDialogSuccess(ChatDialog chatDialog) {
                                getComInstance().callUpdateDialogCallback(chatDialog.getId());
                            }

                            @Override
                            public void onChatDialogError(String message) {
                            }
                        });
                    }
                }else  if( TextUtils.areTwoStrEqIgnore(type , PAT_ENR_COVID_CONSENTS_TYPE)) {
                    String body =  contentMap.get(BODY);
                    String title =  contentMap.get(TITLE);
                    String recordId = contentMap.get("uuid");
                    // The record uuid, title and body are passed on so the enrollment helper can
                    // build its own notification.
                    PatientEnrollmentUtil.getInstance().handlePatEnrNotification(this, recordId, title, body);
                }
                // Elapsed time since Firebase sent the message, in milliseconds. For example
                // 12,500 ms converts to 12 seconds because toSeconds truncates; with ring_timeout
                // 30 the push is handled as a call, with ring_timeout 10 it is ignored.
                final long elapsedTime = System.currentTimeMillis() - remoteMessage.getSentTime();
                Logger.log(TAG+"TIME TEST" + elapsedTime);
                final Long elapsedTimeSecs = TimeUnit.MILLISECONDS.toSeconds(elapsedTime);
                int timeOut = Util.getIntegerValue(contentMap.get("ring_timeout"));
                Logger.log(TAG+"Elapsed Time secs" + elapsedTimeSecs);
                // A timeout of 0 always ignores the push. This check runs after the type branches
                // for every typed push, so a push of any type that carries a positive ring_timeout
                // and arrives in time is also passed to OpenVidManager.
                if ((timeOut == 0) || elapsedTimeSecs >= timeOut) {
                    Logger.log(TAG+"incoming call notification ignored");
                } else {
                    OpenVidManager.getInstance().handleCallFromPush(this, contentMap);
                }
            } else {
                // Pushes without a type are given to the Twilio Voice SDK; valid is false when it
                // does not recognise the data as one of its payloads.
                boolean valid = Voice.handleMessage(this, remoteMessage.getData(),
                        new MessageListener() {
                            @Override
                            public void onCallInvite(CallInvite callInvite) {
                                Logger.log(TAG+"onCallInvite");
                                // A new invite arriving during an existing call is rejected at
                                // once, so no status change, notification or activity launch
                                // happens.
                                if(CommUtil.isInAnyCall(getApplicationContext())){
                                    callInvite.reject(getApplicationContext());
                                    return;
                                }
                                try {
                                    TwilioComManager.getInstance().setCallStatus(TwilioComManager.CallStatusEnum.CALL_STATUS_INCOMING);
                                    // The id comes from the current time cast to int, keeping only
                                    // the low 32 bits, so it may be negative. It is stored in
                                    // TwilioComManager so cancelNotification can still cancel it
                                    // when no cancelled invite is given.
                                    final int notificationId = (int) System.currentTimeMillis();
                                    TwilioComManager.getInstance().setNotificationId(notificationId);
                                    AppFirebaseMessagingService.notify(getApplicationContext(), callInvite, TwilioComManager.getInstance().getNotificationId(),null);
                                    // Call details are requested using the caller identity, with
                                    // getValidText guarding a missing "from" value.
                                    PusherUtil.performCallInfoService(getApplicationContext(), TextUtils.getValidText(callInvite.getFrom()), callInvite);
                                    sendCallInviteToActivity(callInvite, TwilioComManager.getInstance().getNotificationId());
                                } catch (Exception ex) {
                                }
                            }

                            @Override
                            public void onCancelledCallInvite(CancelledCallInvite cancelledCallInvite, CallException callException) {
                                Logger.log(TAG+"onCancelledCallInvite");
                                try {
                                    // Order on cancel: hang up, remove the notification and stop
                                    // ringing, then tell the UI through the local broadcast.
                                    TwilioComManager.getInstance().hangUpCall();
                                    cancelNotification(AppFirebaseMessagingService.this, cancelledCallInvite);
                                    sendCancelledCallInviteToActivity(cancelledCallInvite);
                                } catch (Exception ex) {
                                }
                            }
                        });
                if (!valid) {
                    Logger.log(TAG+"The message was not a valid Twilio Voice SDK payload: " +
                            remoteMessage.getData());
                }
            }
        }

        remoteMessage.getNotification();
    }


    /**
     * Fetched on each use through the application context rather than cached in a field.
     */
    private ComManager getComInstance(){
        return ComManager.getInstance(getApplicationContext());
    }

    /*
     * Create a notification to alert user that there is an incoming call
     */
    public static void notify(Context context, CallInvite callInvite, int notificationId, String phoneName) {
        Logger.log(TAG + "notify");

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("action_incoming_call");
        intent.putExtra("incoming_call_notification_id", notificationId);
        intent.putExtra("incoming_call_invite", callInvite);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                notificationId,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        /*
        * Pass the notification id and call sid to use as an identifier to cancel the
        * notification later
        */
        Bundle extras = new Bundle();
        extras.putInt(NOTIFICATION_ID_KEY, notificationId);
        extras.putString(CALL_SID_KEY, callInvite.getCallSid());

        String from = phoneName;
        // Falls back to the invite's caller when no display name is given; the call in this class
        // always passes null, so the caller identity is shown.
        if (!TextUtils.isTextValid(phoneName)) {
            from = callInvite.getFrom();
        }
        String text = from + " is calling.";
        // The channel is created on every call; creating a channel whose id already exists does
        // not add a second one.
        NotificationChannel callInviteChannel = new NotificationChannel(VOICE_CHANNEL,
                "Primary Voice Channel", NotificationManager.IMPORTANCE_DEFAULT);
        callInviteChannel.setLightColor(Color.GREEN);
        callInviteChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationHelper.getNotificationManager(context).createNotificationChannel(callInviteChannel);
        Notification notification = buildNotification(context, text, pendingIntent, extras);
        // FLAG_NO_CLEAR keeps the call notification when the user clears all notifications;
        // setAutoCancel still removes it when tapped.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        NotificationHelper.getNotificationManager(context).notify(notificationId, notification);
    }

    /**
     * Always stops ringing and resets the stored notification id to 0 at the end. With a cancelled
     * invite it scans active notifications and cancels those whose stored call SID matches; with
     * null it cancels the id held by TwilioComManager.
     */
    public static void cancelNotification(Context context, CancelledCallInvite cancelledCallInvite) {
        SoundPoolManager.getInstance(context.getApplicationContext()).stopRinging();
        if (cancelledCallInvite != null) {
            /*
             * Cancel the notification that belongs to the corresponding cancelled call
             */
            final StatusBarNotification[] activeNotifications =
                    NotificationHelper.getNotificationManager(context).getActiveNotifications();
            for (StatusBarNotification statusBarNotification : activeNotifications) {
                Notification notification = statusBarNotification.getNotification();
                Bundle extras = notification.extras;
                String notificationCallSid = extras.getString(CALL_SID_KEY);
                // Notifications posted without a call SID extra yield null here and never match,
                // so unrelated notifications are left alone.
                if (cancelledCallInvite.getCallSid().equals(notificationCallSid)) {
                    NotificationHelper.getNotificationManager(context).cancel(extras.getInt(NOTIFICATION_ID_KEY));
                }
            }
        } else {
            NotificationHelper.getNotificationManager(context).cancel(TwilioComManager.getInstance().getNotificationId());
        }
        TwilioComManager.getInstance().setNotificationId(0);
    }

    /*
     * Launch MainActivity with the incoming CallInvite
     */
    private void sendCallInviteToActivity(CallInvite callInvite, int notificationId) {
        // The launch is posted to the looper of the current thread, so it runs after the SDK
        // callback has returned.
        new Handler(Looper.myLooper()).post(() -> {
            // Start Main Activity
            Intent intent = new Intent(this, MainActivity.class);
            intent.setAction("action_incoming_call");
            intent.putExtra("incoming_call_notification_id", notificationId);
            intent.putExtra("incoming_call_invite", callInvite);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            getApplicationContext().startActivity(intent);
        });
    }

    /*
     * Broadcast the CancelledCallInvite locally
     */
    private void sendCancelledCallInviteToActivity(CancelledCallInvite cancelledCallInvite) {
        // Only receivers registered with LocalBroadcastManager for action_cancel_call in this
        // process receive this.
        Intent intent = new Intent("action_cancel_call");
        intent.putExtra("cancelled_call_invite", cancelledCallInvite);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Shared by notify; the Builder taking a channel id posts onto VOICE_CHANNEL, where the
     * channel's importance rather than setPriority governs how the notification is shown on
     * Android versions that use channels.
     */
    public static Notification buildNotification(Context context, String text, PendingIntent pendingIntent, Bundle extras) {
        Logger.log(TAG + "buildNotification");
        return new Notification.Builder(context, VOICE_CHANNEL)
                .setSmallIcon(android.R.drawable.sym_call_incoming)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setExtras(extras)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .build();
    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.log(TAG + "onNewToken");

        // Sends the refreshed token to the provider; the nulls are the arguments this path passes
        // in.
        CallingUtil.getInstance().updateFcmForProvider(null, this, null);

        // Lets in-process listeners registered for action_fcm_token react to the new token.
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("action_fcm_token"));
    }
}
