/*
 * Singleton helper for session chat. It fetches a room's chat history and posts new messages
 * through BaseService, hands each parsed reply to OldChatListModel or SendSessionChatModel, and
 * then signals the last listener it was given. It also keeps unsent messages as one JSON array
 * under a preference key and runs a repeating timer that fires a clear listener. It opens the
 * session chat fragment or returns to it. Loading and sending share one listener field, so a later
 * call replaces the listener of an earlier call whose reply has not yet come back.
 */
package talleVia.utils;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import talleVia.interfaces.OnLoadDataListener;
import talleVia.models.ChatMessage;
import talleVia.models.SChatParam;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.id.StandardStanzaIdSource;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pusher.PusherMessage;

import services.BaseService;
import services.CallBack;

import garvavo.room.VezoPagerFragment;
import garvavo.room.chat.SessionChatFragment;
import garvavo.room.models.OldChatListModel;
import garvavo.room.models.SendSessionChatModel;

import util.utilities.AppData;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class ChatUtil {

    /**
     * Keys and direction values shared with other classes; DIRECT_CALL is the value
     * isDirectionDirectCall matches.
     */
    public static final String DIRECT_CHAT = "directionChat";
    public static final String TEAM_MEMBERS = "Team Members";
    public static final String CHAT = "Chat";
    public static final String CHAT_OPEN_IN_CALL = "chat_open_in_call";
    public static final String CAHT_OPEN_ACTION = "chatOpenIntentAction";
    public static final String DIRECT_CHAT_NOTIFY = "DirectFromNotify";
    public static final String DIRECT_CALL = "ChatDirectCall";
    public static final String CHAT_PREF_KEY = "ChatPreferenceKey";
    /**
     * Key for the offline message queue: getOfflineMessages reads it, saveOfflineMessage rewrites
     * it and clearChat blanks it.
     */
    private static final String CHAT_OFFLINE_PREF_KEY = "OfflineChatPrefKey";

    /**
     * Created once when the class loads and reached only through getInstance, so every caller
     * shares the listener and timer fields below.
     */
    private static final ChatUtil ourInstance = new ChatUtil();
    private static final String TAG = "ChatUtil::: ";
    /**
     * Tag that invokeSessionChat looks for in the back stack to find a chat screen that is already
     * open.
     */
    private static final String CHAT_TAG_NAME = SessionChatFragment.class.getName();
    public static final String VEZO_PAGER_TAG = VezoPagerFragment.class.getName();
    /**
     * mChatLoadListener is overwritten by each load or send call and fired from their callbacks;
     * mChatClearListener is set by startClearChat and reused by resetChatTimer.
     */
    private OnLoadDataListener mChatLoadListener, mChatClearListener;
    /**
     * Non-null while the clear timer runs, which stops startClearChat from starting a second
     * timer.
     */
    private Timer mTimer;

    public static ChatUtil getInstance() {
        return ourInstance;
    }

    private ChatUtil() {
    }

    /**
     * True only for a "garvavo_chat_sent" message (case-insensitive) with a non-blank sender whose
     * name differs from the local user's, so the user's own echoed messages are skipped.
     */
    public static boolean isValidMessage(Intent intent) {
        PusherMessage pusherMessage = (PusherMessage) intent.getSerializableExtra("indexKey");

        return (pusherMessage != null && TextUtils.isTextValid(pusherMessage.senderName)
                && pusherMessage.msgType.equalsIgnoreCase("garvavo_chat_sent")
                && !TextUtils.areTwoStringEqual(pusherMessage.senderName, OpenVidManager.getInstance().getPatUserName()));
    }

    /**
     * Compares ignoring case, so "chatdirectcall" also counts as a direct call.
     */
    public static boolean isDirectionDirectCall(String direction) {
        return TextUtils.areTwoStrEqIgnore(direction, DIRECT_CALL);
    }

    /**
     * Fills the chat URL's two format slots with the room id and the user token. The CallBack
     * names chatCallBack as the method that receives the parsed reply.
     */
    public void getChatByRoomId(FragmentActivity mActContext, String roomId, OnLoadDataListener dataListener) {
        mChatLoadListener = dataListener;
        new BaseService(mActContext).get(String.format(AppUrls.getChatUrl(), roomId, AppData.getUserToken()),
                new CallBack(this, "chatCallBack"), OldChatListModel.getInstance(), false);
    }

    /**
     * v is the parsed reply. It goes into the shared OldChatListModel before the listener is told,
     * so the listener can read the new history from that singleton.
     */
    public void chatCallBack(Object o, Object v) {
        OldChatListModel.getInstance().setList((OldChatListModel) v);
        if (mChatLoadListener != null) {
            mChatLoadListener.onLoadSuccess();
        }
    }

    /**
     * Builds the JSON body for one outgoing message and posts it to the send URL with the token
     * filled in. An exception while building or posting is only logged, and the listener is then
     * not called.
     */
    public void performSendChat(FragmentActivity mActContext, String message, String dateValue, String timeValue, String roomId, String docPatDocId, String chatPattern, OnLoadDataListener loadDataListener) {
        try {
            mChatLoadListener = loadDataListener;
            BaseService mBaseService = new BaseService(mActContext);
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("chat_room_id", roomId);
            mJSONObject.put("sender_uuid", AppData.getInstance().getUserUUID());
            mJSONObject.put("sender_user_id", AppData.getUserId());
            mJSONObject.put("sender_user_name", OpenVidManager.getInstance().getPatUserName());
            // Internal chats send an empty visit_id; any other chat_type sends the room id
            // (chatPattern "internal" gives "", "visit" gives roomId).
            String finalRoomId = !TextUtils.areTwoStringEqual("internal", chatPattern) ? roomId : "";
            mJSONObject.put("visit_id", finalRoomId);
            mJSONObject.put("vezo_id", docPatDocId);
            mJSONObject.put("message", message);
            mJSONObject.put("date", dateValue);
            mJSONObject.put("time", timeValue);
            mJSONObject.put("chat_type", chatPattern);
            mBaseService.postWithJson(getFormatToken(AppUrls.sendChatUrl()), mJSONObject, new CallBack(this, "sendChatCallBack"), SendSessionChatModel.getInstance(), false);
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    /**
     * The chat URL passed in has one format slot, which receives the user token.
     */
    private String getFormatToken(String chatUrl) {
        return String.format(chatUrl, AppData.getUserToken());
    }

    /**
     * Stores the send reply in the SendSessionChatModel singleton, then signals whichever listener
     * the most recent load or send call set.
     */
    public void sendChatCallBack(Object o, Object v) {
        SendSessionChatModel mSendSessionChatModel = (SendSessionChatModel) v;
        SendSessionChatModel.getInstance().setList(mSendSessionChatModel);
        if (mChatLoadListener != null) {
            mChatLoadListener.onLoadSuccess();
        }
    }

    /**
     * The listener is replaced even when a timer already runs, so later ticks reach the newest
     * listener; a second call starts no new timer.
     */
    public void startClearChat(OnLoadDataListener dataListener) {
        mChatClearListener = dataListener;
        try {
            if (mTimer != null) return;
            mTimer = new Timer();
            CallTimerTask callTimerTask = new CallTimerTask();
            // First tick comes after 50 seconds and then one every 50 seconds, on the Timer's own
            // background thread.
            mTimer.scheduleAtFixedRate(callTimerTask, 50000, 50000);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Cancelling stops further ticks; clearing the field lets startClearChat create a new timer.
     */
    public void stopChatTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void clearChat() {
        DocToMeApplication.prefs.putStrKey(CHAT_OFFLINE_PREF_KEY, "");
    }

    /**
     * Clears the cached history first. If a chat fragment is already on the back stack, the stack
     * is popped back to it instead of adding a second one.
     */
    public void invokeSessionChat(FragmentActivity mActivity, SChatParam sChatParam) {
        OldChatListModel.getInstance().onClearData();
        if (Util.isFragInStack(mActivity, CHAT_TAG_NAME)) {
            Util.popupUntilPassingFragment(mActivity, CHAT_TAG_NAME);
            return;
        }
        BaseActivity.replaceFragmentByTag(mActivity, SessionChatFragment.getInstance(sChatParam));
    }

    /**
     * Restarts the 50-second countdown from now, but only after startClearChat has supplied a
     * listener; without one it does nothing.
     */
    public void resetChatTimer() {
        if (mChatClearListener != null) {
            stopChatTimer();
            startClearChat(mChatClearListener);
        }
    }

    /**
     * Parses the stored JSON array with Gson into ChatMessage objects. A fresh list is returned;
     * it stays empty when the stored text fails the validity check or parses to no messages.
     */
    public ArrayList<ChatMessage> getOfflineMessages() {
        ArrayList<ChatMessage> list = new ArrayList<>();
        String offlineMessages = DocToMeApplication.prefs.getStrWithKey(CHAT_OFFLINE_PREF_KEY);
        if (TextUtils.isTextValid(offlineMessages)) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ChatMessage items rather than plain maps.
            Type listType = new TypeToken<ArrayList<ChatMessage>>() {
            }.getType();
            ArrayList<ChatMessage> messages = GsonUtil.getGson().fromJson(offlineMessages, listType);
            if (ListUtil.isValidList(messages)) {
                list.addAll(messages);
            }
        }
        return list;
    }

    /**
     * Appends a message to the offline queue unless a message with the same id is already stored.
     * It is synchronized so two saves cannot interleave their read and rewrite. Example: stored
     * ids a, b plus new id b leaves a, b; new id c gives a, b, c.
     */
    public synchronized void saveOfflineMessage(ChatMessage chatMessageModel) {
        Logger.log("saveOfflineMessage");
        boolean isMsgAdded = false;
        ArrayList<ChatMessage> messages = getOfflineMessages();
        JSONArray array = new JSONArray();
        // Each stored message is serialized into the new array while the loop also checks whether
        // the incoming id is already present.
        if (ListUtil.isValidList(messages)) {
            try {
                for (ChatMessage cM : messages) {
                    JSONObject jsonObj = GsonUtil.getJSONObj(cM);
                    array.put(jsonObj);
                    if (!isMsgAdded) {
                        isMsgAdded = TextUtils.areTwoStringEqual(chatMessageModel.getMessageId(), cM.getMessageId());
                    }
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        if (!isMsgAdded) {
            try {
                array.put(GsonUtil.getJSONObj(chatMessageModel));
                Logger.log(TAG + "saveOfflineMessage: message added");
            } catch (JSONException ex) {
                Logger.logException(ex);
            }
        }
        // Blanks the key and then writes the full array, so the whole stored queue is replaced.
        DocToMeApplication.prefs.putStrKey(CHAT_OFFLINE_PREF_KEY, "");
        DocToMeApplication.prefs.putStrKey(CHAT_OFFLINE_PREF_KEY, array.toString());
    }

    public void loadChatFromApi(FragmentActivity lifeCycleOwner, String visitId, OnLoadDataListener callBack) {
        // Returns without loading unless an activity is given, the visit id passes the text check
        // and the user is logged in.
        if (lifeCycleOwner == null || !TextUtils.isTextValid(visitId) || !DocToMeApplication.isLoggedIn()) return;
        // The lambda becomes the shared load listener, so callBack runs from chatCallBack after
        // OldChatListModel has been updated.
        ChatUtil.getInstance().getChatByRoomId(lifeCycleOwner, visitId, () -> {
            if (callBack != null) {
                callBack.onLoadSuccess();
            }
        });
    }

    public void addOfflineMessage(PusherMessage pusherMessage) {
    }

    /**
     * Each tick only logs and calls the current clear listener. It runs on the timer thread, so
     * any UI work in that listener has to be moved to the main thread.
     */
    private class CallTimerTask extends TimerTask {
        @Override
        public void run() {
            Logger.log("Chat clear");
            if (mChatClearListener != null) {
                mChatClearListener.onLoadSuccess();
            }
        }
    }

    public static String getNewStanzaId() {
        // Draws a fresh id from Smack's default stanza id source.
        return StandardStanzaIdSource.DEFAULT.getNewStanzaId();
    }

    /**
     * Copies the message with Smack's copy constructor and gives only the copy a new stanza id,
     * leaving the original's id unchanged; null in gives null out.
     */
    public static Message getMessageWithNewStanzaId(Message message) {
        if (message == null) {
            return null;
        }
        Message msg = new Message(message);
        msg.setStanzaId(getNewStanzaId());
        return msg;
    }

}
