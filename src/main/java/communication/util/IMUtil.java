/*
 * Shared helpers for the chat and calling screens. They format message and presence times, sort
 * contacts by presence, and read the user's own identity (IM id, XMPP JID, colour) from app
 * preferences, filling in missing values on first read. They also build letter avatars, XMPP
 * group-room settings and random group names, and open the chat fragment on the main thread. The
 * only mutable shared state is the static search flag, which the search animations set and clear.
 */
package communication.util;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import communication.ComManager;
import communication.db.managers.UsersDatabaseManager;
import communication.fragments.ChatFragment;
import communication.fragments.patientMessage.PatientSingleChatFragment;
import communication.fragments.patientMessage.model.PatientChatModel;
import communication.models.ChatDialog;
import communication.models.ChatUserListModel;
import communication.models.IMUser;
import communication.models.MessageCache;
import communication.models.UserCustomData;
import communication.twilio.TwilioComManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import models.CareGiver;

import talleVia.utils.CallingUtil;

import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.evsarix.carecinch.R;
import org.webrtc.ThreadUtils;

import util.utilities.AppData;
import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class IMUtil {

    public static final String PRIVATE_CHAT_KEY = "PrivateChat";
    public static final String GROUP_CHAT_KEY = "GroupChat";

    public static final String ALL_MENTION_KEY = "all_participants";

    /**
     * Five minutes, in milliseconds (5 × 60 × 1000 = 300000).
     */
    public static final int PROGRESS_DELAY = 5 * 60 * 1000;
    /**
     * Thirty seconds, in milliseconds (30000).
     */
    public static final int WAITING_DELAY = 30 * 1000;
    public final static String ONLINE = "online";
    public final static String OFFLINE = "offline";
    public final static String BUSY = "busy";
    public final static String REJECT = "reject";
    public final static String PARTICIPANTS = " participants";
    public static final String USERNAME = "username";
    public static final String OPEN_CHAT = "OpenChatDir";
    public static final String SEARCH_CONTACT = "Search Contact";
    public static final String JUST_NOW = "just now";
    public static final String CALL_STATUS_CONNECTING = "Connecting";
    public static final String CALL_STATUS_INIT = "Initialize";
    public static final String CALL_STATUS_CONNECTED = "Connected";
    public static final String CALL_STATUS_DISCONNECTED = "Disconnected";

    public static final String CALL_CONF = "ConferenceCall";

    public static final String ALL_MENTION = "All";
    public static final String CONF_CALL_MSG = "Are you sure you want to start conference call?";
    public static final String CALL_IN_PROGRESS = "Call already in progress";

    /**
     * Mutable global flag that any caller can read or write.
     */
    public static boolean IN_FOREGROUND = true;

    public final static String IDLE = "idle";

    public static final String GROUP = " (Group)";

    /**
     * Shared by the two search animations and the public setter. The zoom-near animation sets it
     * when it starts, and the zoom-away animation clears it when it starts.
     */
    private static boolean mSearchSelected;
    public static final String NAME = "username";
    public static final String F_TAGS = "tags";
    public static final String USER_ID = "userId";
    public static final String DIALOG_KEY = "dialogKey";
    public static final String NOTIFY_TYPE = "notification_type";
    public static final String STAR_SHARE_SCREEN = "StartShareScreen";
    public static final String STOP_SHARE_SCREEN = "StopShareScreen";
    public static final String QB_OBJECT = "qb_object";

    private static final String PATIENT_KEY = "patient";
    private static final String PROVIDER_KEY = "provider";
    public static final String NO_PROVIDER_MSG = "The only provider will use this functionality";

    public static final String GROUP_MEMBER_KEY = "group_member";

    public static final String USER_TYPE_TAGGED = "tagged_users";


    public static final String USER_TAGS = "UserTags";

    /**
     * Push type codes, numbered 1 to 6, so a receiver can tell call, message, invite, call-end and
     * self-accept pushes apart.
     */
    public static final int PUSH_FOR_CALL = 1;
    public static final int PUSH_FOR_MSG = 2;
    public static final int PUSH_FOR_CALL_INVITE = 3;
    public static final int PUSH_FOR_GROUP_INVITE = 4;
    public static final int PUSH_FOR_CALL_END = 5;
    public static final int PUSH_FOR_SELF_ACCEPT = 6;

    public static final String conferenceCallInvite = "ConferenceCallInvite";
    public static final String conferenceCallSelfAccept = "ConferenceCallSelfAccept";
    public static final String conferenceCallLeave = "ConferenceCallLeave";
    public static final String ATTENDEE_LIST = "attendeeList";

    public static final String qbNotificationType = "qbNotificationType";

    public static final String chatGroupCreated = "Created";
    public static final String chatGroupInvited = "Invited";

    public static final String MESSAGE = "msg";

    public static final long FIRST_REFRESH_TIME = 500L;
    public static final long STATUS_REFRESH_TIME = 3000L;
    /**
     * Fifteen minutes (900000 ms). isUserAvailable uses it as the window after a user's last
     * request during which they still count as available.
     */
    private static final long ONLINE_TIME_LIMIT = 15 * 60 * 1000;
    private static final char[] VOWELS = "aeiou".toCharArray();
    private static final char[] CONSONANTS = "bcfghjklmnpqrstvwxyz".toCharArray();
    /**
     * Sixty seconds, in milliseconds.
     */
    public static final long CALL_TIMEOUT = 60 * 1000;


    public static String getChatRelativeTime(MessageCache chatMessage) {
        // A null message or a zero timestamp both pass 0 to the formatter, so a missing time is
        // formatted the same as an unset one.
        return DateTimeUtil.getRecentDateFormat( chatMessage != null && (chatMessage).getTime() != 0 ? chatMessage.getTime() : 0 , true);
    }

    public static String getChatRelativeTimes(PatientChatModel.Data chatMessage) {
        // Always formats time 0; the passed message is not read.
        return DateTimeUtil.getRecentDateFormat( 0 , true);
    }

    public static String getInnerChatTime(MessageCache chatMessage) {
        long time = 0;
        // A zero timestamp stays 0, so the message object itself must not be null here.
        if (chatMessage.getTime() != 0) {
            time = chatMessage.getTime();
        }
        return DateTimeUtil.getRecentTimeFormat(time);
    }

    public static String getInnerChatPatientTime(PatientChatModel.Data chatMessage) {
        String time = "";
        // Falls back to an empty string when the created text is not valid, and the formatter
        // receives it unchanged.
        if (TextUtils.isTextValid(chatMessage.created)) {
            time = chatMessage.created;
        }
        return DateTimeUtil.getRecentDateFormat(time);
    }


    public static String getRelativeTime(boolean forCareStream, long due) {
        String lastUpdate = "";
        // A future time is clamped to now, so clock skew never yields "in N minutes".
        if (due > System.currentTimeMillis()) {
            due = System.currentTimeMillis();
        }
        // A minimum resolution of 0 lets spans under a minute be reported in seconds.
        // FORMAT_ABBREV_RELATIVE gives the short form of the span.
        lastUpdate += DateUtils.getRelativeTimeSpanString(due, System.currentTimeMillis(), 0L, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        // Outside the care stream, any span whose text contains "sec" is collapsed to "just now".
        // The care stream keeps the exact seconds.
        if (!forCareStream && lastUpdate.contains("sec")) {
            return JUST_NOW;
        }
        return lastUpdate;
    }

    public static String getLastUpdate(IMUser user, boolean forChat) {
        if (forChat) {
            // A zero last-request time means the user's activity is unknown, so the user is shown
            // as offline rather than "last seen" at the epoch.
            long time = getUserTimeDue(user);
            if (time == 0) {
                return Constants.OFFLINE;
            }
            // Adjusts the formatted date for AM/PM, then lowercases the whole text after the "last
            // seen " prefix.
            return "last seen " + Util.updateForAMPM(DateTimeUtil.getRecentDateFormat(time, true)).toLowerCase();
        } else {
            return Constants.OFFLINE;
        }
    }

    public static long getUserTimeDue(IMUser user) {
        // Returns the last-request time as it is; 0 stands for no recorded request.
        return (user.getLastRequestAt() != 0) ? user.getLastRequestAt() : 0;
    }

    public static String getDialogLastUpdate(ChatDialog dialog) {
        // A zero send date yields an empty label, so dialogs with no messages show no time.
        long dueTime = (dialog.getLastMessageDateSent() != 0) ? dialog.getLastMessageDateSent() : 0;
        if (dueTime == 0) {
            return "";
        }
        return DateTimeUtil.getRecentDateFormat(dueTime, false);

    }

    public static boolean isUserProvider(Context context) {
        // Looks up the signed-in user by IM id in ComManager. It returns false if the user is not
        // found or has no tags.
        IMUser user = ComManager.getInstance(context).getUserById(getIMUserId());
        // Matches either way. A case-insensitive exact match covers "Provider", and a
        // case-sensitive contains check covers lists such as "patient,provider".
        // "PROVIDER,patient" matches neither.
        return user != null && user.getTags() != null && (user.getTags().equalsIgnoreCase(PROVIDER_KEY) || user.getTags().contains(PROVIDER_KEY));
    }

    public static String getChatUserUserId(ChatDialog chatDialog) {
        ArrayList<IMUser> usersIds = chatDialog.getParticipants();
        if (ListUtil.isValidList(usersIds)) {
            // Removes duplicates in place through a HashSet, which relies on IMUser equality. The
            // dialog's own participant list is changed and loses its order.
            HashSet<IMUser> hashSet = new HashSet<IMUser>();
            hashSet.addAll(usersIds);
            usersIds.clear();
            usersIds.addAll(hashSet);
            // Returns the JID of the first deduplicated participant that is not equal to the
            // user's own JID, or "" if the list is empty or nothing qualifies.
            for (IMUser user : usersIds) {
                if (!user.equals(getUserJid())) {
                    return user.getJid();
                }
            }
        }
        return "";
    }

    static UserCustomData customDataToObject(String customData) {
        // Empty or null JSON yields a fresh default object. Malformed JSON is logged and yields
        // null, so callers must handle both results.
        if (android.text.TextUtils.isEmpty(customData)) {
            return new UserCustomData();
        }
        Gson gson = new GsonBuilder().create();
        UserCustomData userCustomData = null;
        try {
            userCustomData = gson.fromJson(customData, UserCustomData.class);
        } catch (JsonSyntaxException e) {
            ErrorUtils.logError(e);
        }
        return userCustomData;
    }

    public static int isUserOnline(Context context, IMUser user) {
        if (user == null) {
            return R.drawable.user_offline;
        }
        // A live presence check through ComManager takes priority. The stored status string is
        // consulted only when that check fails.
        if (ComManager.getInstance(context).isUserOnline(user.getJid())) {
            return R.drawable.online_small_icon;
        } else {
            return getUserStatus(user);
        }
    }

    private static int getUserStatus(IMUser user) {
        // Status matching ignores case: "online" maps to the online icon and "idle" to the idle
        // icon. Anything else, including a missing status, gets the offline icon.
        if (user != null && TextUtils.isValidValues(user.getStatus())) {
            if (user.getStatus().equalsIgnoreCase(ONLINE)) {
                return R.drawable.online_small_icon;
            } else if (user.getStatus().equalsIgnoreCase(IDLE)) {
                return R.drawable.idle_small_icon;
            }
        }
        return R.drawable.user_offline;
    }

    static boolean isUserAvailable(IMUser user) {
        if (user == null) {
            return false;
        }
        // A user flagged online is available at once. Otherwise they count as available if their
        // last request falls within ONLINE_TIME_LIMIT.
        boolean userOnStatus = user.isOnline();
        if (userOnStatus) {
            return true;
        } else {
            // Example: a last request 10 minutes ago gives 600000 ≤ 900000, so the user is
            // available. A last request of 0 gives the full current epoch time, which is far over
            // the limit, so the user is unavailable.
            long lastRequestAt = System.currentTimeMillis() - getUserTimeDue(user);
            if (lastRequestAt <= ONLINE_TIME_LIMIT) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static void hideKeyboard(EditText editText) {
        // The EditText is dereferenced without a null check here, unlike showKeyboard.
        Context context = editText.getContext();
        if (context == null) {
            return;
        }
        InputMethodManager imm = getInputSystemService(context);
        if (imm != null) {
            // Flag 0 hides the keyboard whether it was opened explicitly or implicitly.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private static InputMethodManager getInputSystemService(Context applicationContext) {
        // Returns null if the context has no input method service, so both callers check for null.
        return (InputMethodManager) applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        Context context = editText.getContext();
        if (context == null) {
            return;
        }
        InputMethodManager imm = getInputSystemService(context);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the keyboard as a soft request; the system may decline it.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void setZoomAwayAnimation(
            FragmentActivity context, final EditText mSearchEditText, final View view) {
        // Loads the zoom_away animation and runs it on the search container; the listener below
        // acts at its start and end.
        Animation animZoomOut = AnimationUtils.loadAnimation(context, R.anim.zoom_away);
        animZoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // At the start of the zoom-away animation, hides the keyboard, clears any
                // non-blank query and marks search as closed, before the view disappears.
                hideKeyboard(mSearchEditText);
                if (!mSearchEditText.getText().toString().trim().isEmpty()) {
                    mSearchEditText.setText("");
                }
                mSearchSelected = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is only removed from layout once the animation ends, so the zoom-out
                // stays visible while it plays.
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(animZoomOut);
    }

    public static void startNearAnimation(
            FragmentActivity context, final EditText mSearchEditText, final View view) {
        Animation animZoom = AnimationUtils.loadAnimation(context,
                R.anim.zoom_near);
        animZoom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The flag is set at the start rather than the end, so isSearchSelected reports
                // true while the view is still zooming in.
                mSearchSelected = true;
                showKeyboard(mSearchEditText);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears a leftover non-blank query only after the animation ends, then shows the
                // container.
                if (!mSearchEditText.getText().toString().trim().isEmpty()) {
                    mSearchEditText.setText("");
                }
                view.setVisibility(View.VISIBLE);
            }
        });
        view.startAnimation(animZoom);
    }

    public static void setSearchSelected(boolean searchSelected) {
        mSearchSelected = searchSelected;
    }

    public static boolean isSearchSelected() {
        return mSearchSelected;
    }

    public static void setListScroll(ListView listView, final ListScrollListener listener) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reports true only when the list comes to rest. Both touch scrolling and flinging
                // report false.
                if (scrollState == SCROLL_STATE_IDLE) {
                    listener.setScroll(true);
                } else {
                    listener.setScroll(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public static boolean isCallerProvider(IMUser user) {
        // Uses the same tag test as isUserProvider, but on a given user instead of the signed-in
        // one, and returns false for null.
        if (user != null && user.getTags() != null && (user.getTags().equalsIgnoreCase(PROVIDER_KEY) || user.getTags().contains(PROVIDER_KEY))) {
            return true;
        } else {
            return false;
        }
    }

    public static void invokeVideoChat(final FragmentActivity context) {
    }

    public static ArrayList<IMUser> removeDuplicates(ArrayList<IMUser> opponents) {
        // Deduplicates in place through a HashSet, so order is not kept and equality comes from
        // IMUser. An invalid input returns a new empty list instead of the argument.
        if (ListUtil.isValidList(opponents)) {
            HashSet<IMUser> hashSet = new HashSet<IMUser>();
            hashSet.addAll(opponents);
            opponents.clear();
            opponents.addAll(hashSet);
            return opponents;
        } else {
            return new ArrayList<>();
        }
    }

    public static ArrayList<Integer> removeSelfIdFromOccupants(ArrayList<Integer> occupantsIds, String callerId) {
        // Removes the element equal to the user's own IM id, as returned by getIMUserId. The
        // callerId argument is not read, and the passed list itself is changed and returned.
        occupantsIds.remove(getIMUserId());
        return occupantsIds;
    }

    public static boolean isUserPatient(IMUser user) {
        // Same tag rule as the provider check: a case-insensitive exact "patient" or a
        // case-sensitive substring match.
        if (user != null && user.getTags() != null && (user.getTags().equalsIgnoreCase(PATIENT_KEY) || user.getTags().contains(PATIENT_KEY))) {
            return true;
        } else {
            return false;
        }
    }

    public static ArrayList<IMUser> getCallingOpponents(ChatDialog callingDialog) {
        // Works directly on the dialog's participant list, so deduplicating and removing entries
        // here also changes the dialog.
        ArrayList<IMUser> participants = callingDialog.getParticipants();
        removeDuplicates(participants);
        participants.remove(getIMUserId());
        return participants;
    }

    public static String getUserDisplayName(IMUser creator) {
        String creatorName = "";
        if (creator != null) {
            // Prefers the full name and falls back to the login when the full name is not valid. A
            // null user gives "".
            creatorName = TextUtils.getValidText(creator.getFullName());
            if (!TextUtils.isValidValues(creatorName)) {
                creatorName = TextUtils.getValidText(creator.getLogin());
            }
        }
        return creatorName;
    }

    public static String getCustomStatus(Integer... opponenentsIds) {
        String status = Constants.OFFLINE;
        // Scans the cached chat user list once for each id. It returns at the first id found
        // online or idle, and offline otherwise, including when the ids or cache are empty.
        if (opponenentsIds != null && opponenentsIds.length > 0 && ChatUserListModel.getInstance().isValidData()) {
            for (Integer recId : opponenentsIds) {
                for (ChatUserListModel.Data dataSS : ChatUserListModel.getInstance().response.chatUserList) {
                    if (dataSS.jid.equals(recId) && TextUtils.isValidValues(dataSS.status)) {
                        if (dataSS.status.equalsIgnoreCase(ONLINE)) {
                            status = Constants.ONLINE;
                            // This break only leaves the inner scan; the check below then returns
                            // the status found.
                            break;
                        } else if (dataSS.status.equalsIgnoreCase(IDLE)) {
                            status = Constants.IDLE;
                            break;
                        }
                    }
                }
                if (status.equalsIgnoreCase(Constants.ONLINE) || status.equalsIgnoreCase(Constants.IDLE)) {
                    return status;
                }
            }
        }
        return status;
    }

    public static void invokeChat(FragmentActivity act, ChatDialog chatDialog, boolean isStartNew,
                                  String messageText) {
        try {
            // Throws when called off the main thread. Any exception raised here or while opening
            // the chat is logged, and the whole open is retried through a Handler on the calling
            // thread's looper.
            ThreadUtils.checkIsOnMainThread();
            privateInvokeChat(act, chatDialog, isStartNew, messageText);
        } catch (Exception e) {
            Logger.logException(e);
            new Handler().post(() -> privateInvokeChat(act, chatDialog, isStartNew, messageText));
        }
    }

    private static void privateInvokeChat(FragmentActivity act, ChatDialog chatDialog, boolean isStartNew,
                                          String messageText) {
        // Marks chat as open in the IM preferences before navigating.
        DocToMeApplication.imAppPrefs.setChatOpen(true);
        // Reuses an existing chat screen by popping back to it; a new fragment is added only when
        // none is in the back stack. When reusing, the dialog and message arguments are not
        // applied.
        if (Util.isFragInStack(act, ChatUtils.CHAT_TAG_NAME)) {
            Util.popupUntilPassingFragment(act, ChatUtils.CHAT_TAG_NAME);
        } else {
            MainActivity.replaceChildFragment(act, ChatFragment.newInstance(chatDialog, isStartNew, messageText));
        }
    }

    public static void invokeChatPatientLevel(FragmentActivity act, PatientChatModel.Data chatDialog, boolean isStartNew,
                                              String messageText, CareGiver careGiver) {
        try {
            // Same main-thread check and logged retry as invokeChat, for the patient-level chat
            // screen.
            ThreadUtils.checkIsOnMainThread();
            privateInvokePatientLevelChat(act, chatDialog, isStartNew, messageText, careGiver);
        } catch (Exception e) {
            Logger.logException(e);
            new Handler().post(() -> privateInvokePatientLevelChat(act, chatDialog, isStartNew, messageText, careGiver));
        }
    }

    private static void privateInvokePatientLevelChat(FragmentActivity act, PatientChatModel.Data chatDialog, boolean isStartNew,
                                                      String messageText, CareGiver careGiver) {
        DocToMeApplication.imAppPrefs.setChatOpen(true);
        // Reuses a chat already on the back stack; otherwise it creates a
        // PatientSingleChatFragment with the patient data and care giver.
        if (Util.isFragInStack(act, ChatUtils.CHAT_TAG_NAME)) {
            Util.popupUntilPassingFragment(act, ChatUtils.CHAT_TAG_NAME);
        } else {
            MainActivity.replaceChildFragment(act, PatientSingleChatFragment.newInstance(chatDialog, isStartNew, messageText, careGiver));
        }
    }

    public static boolean isQBGroup(Object qbObjectChatDialog) {
        // Returns true for any non-null argument.
        return qbObjectChatDialog != null;
    }

    public static IMUser getSelfUser() {
        // Builds a new IMUser from stored preferences each time, so later edits to the returned
        // object are not saved.
        IMUser user = new IMUser();
        user.setFullName(DocToMeApplication.prefs.getUserName());
        user.setJid(getUserJid());
        user.setUserColor(getUserColor());
        return user;
    }

    public static void setTimeLimits() {
    }

    public static Drawable getCircleDrawableForUser(String dialogId) {
        IMUser user;
        // A dialog id equal to the user's own JID produces the self user. Any other id is looked
        // up in the user database, and null is returned if it is not found.
        if (isSelfUser(dialogId)) {
            user = IMUtil.getSelfUser();
        } else {
            user = UsersDatabaseManager.getUserByJId(dialogId);
        }
        if (user != null) {
            return getCircleDrawable(user.getFullName(), user.getUserColor());
        }
        return null;
    }

    public static boolean isSelfUser(String dialogId) {
        return TextUtils.areTwoStringEqual(dialogId, IMUtil.getUserJid());
    }

    public static Drawable getSquareDrawableForGroup(String dialogId) {
        // Reads the dialog from the Room database; null is returned when no row has this id.
        ChatDialog dialog = DocToMeApplication.getAppDB().chatDialogDao().getItemById(dialogId);
        if (dialog != null) {
            return getSquareDrawable(dialog.getName(), dialog.getDialogColor());
        }
        return null;
    }

    public static String formatTimeWithZero(long time) {
        // Pads to two digits: 5 becomes "05" and 12 stays "12". Zero and negative values both
        // become "00".
        if (time > 9) {
            return "" + time;
        } else if (time > 0 && time <= 9) {
            return "0" + time;
        } else {
            return "00";
        }
    }


    public static boolean isGroup(ChatDialog dialog) {
        // A null dialog counts as not a group.
        return dialog != null ? dialog.isGroupChat() : false;
    }

    public static boolean checkInCall(FragmentActivity act) {
        // Checks both call managers. When either reports an active call, the user sees a toast and
        // the caller should not start another call.
        if (TwilioComManager.getInstance().isInCall() || CallingUtil.getInstance().isUserInCall()) {
            ToastUtil.getInstance().showToastMsg(act, CallingUtil.getInstance().getCallInProgressText());
            return true;
        }
        return false;
    }

    public static Integer getIMUserId() {
        // A zero id means it has not been set yet. The id is then copied from the IM preferences
        // into the general preferences and returned from the IM preferences.
        if (AppData.getUserIMId() == 0) {
            DocToMeApplication.prefs.setUserIMId(DocToMeApplication.imAppPrefs.getIMUserId());
            return DocToMeApplication.imAppPrefs.getIMUserId();
        } else {
            return AppData.getUserIMId();
        }
    }

    public static String getUserJid() {
        return DocToMeApplication.prefs.getXmppJid();
    }

    public static int getUserColor() {
        // A zero colour means none has been stored. A colour derived from the user's JID is then
        // saved, so later calls return the same stored value.
        if (DocToMeApplication.prefs.getXmppColor() == 0) {
            DocToMeApplication.prefs.setXmppColor(ColorUtil.getRandColorForKey(IMUtil.getUserJid()));
        }
        return DocToMeApplication.prefs.getXmppColor();
    }

    public static String getUserBareJid() {
        String userJid = getUserJid();
        try {
            // Parses the stored JID and returns its unescaped local part, the text before '@'.
            // With no local part, or if parsing fails, the whole stored string is returned.
            Jid jid = JidCreate.from(userJid);
            if (jid.hasLocalpart()) {
                return jid.getLocalpartOrThrow().asUnescapedString();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return userJid;
    }

    public static String getUserBareDomain() {
        String userJid = getUserJid();
        try {
            // Returns the domain part of the user's own JID, or "" when it cannot be parsed.
            return JidCreate.from(userJid).getDomain().toString();
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    public static String getFullFromBaseJid(String userJid) {
        try {
            if (TextUtils.isValidValues(userJid)) {
                // Builds a bare JID from the given local part and the user's own domain, with a
                // null resource. Invalid input or a parse failure gives "".
                return JidCreate.from(userJid, getUserBareDomain(), null).asUnescapedString();
            }
        } catch (Exception e) {
            Logger.log("getFullFromBaseJid " + userJid);
            Logger.logException(e);
        }
        return "";
    }


    // Builds a pronounceable name by alternating vowels and consonants
    public static String getRandomGroupName() {
        // letters is 5 and vow is 0 to 3, so the word length 2·vow + con reduces to vow + 5,
        // giving 5 to 8 characters. For example, vow = 2 gives con = 3 and length 7.
        SecureRandom rnd = new SecureRandom();
        int letters = 5;
        int vow = rnd.nextInt(letters - 1);
        int con = letters - vow;
        char[] newWord = new char[2 * vow + con];
        // A random start decides whether the word begins with a vowel or a consonant.
        boolean vowel = rnd.nextBoolean();

        for(int i = 0; i < newWord.length; i++) {
            if (vowel) {
                newWord[i] = VOWELS [rnd.nextInt(VOWELS.length)];
            }
            else {
                newWord[i] = CONSONANTS [rnd.nextInt(CONSONANTS.length)];
            }

            vowel = !vowel;
        }
        return  new String(newWord);
    }

    public static Bundle defaultGroupChatConfiguration() {
        // Room configuration
        Bundle configurations = new Bundle();
        // Standard XEP-0045 room form fields: a persistent, members-only, unlisted room whose
        // members can all see real JIDs, and in which occupants cannot change the subject or
        // invite others.
        configurations.putString("muc#roomconfig_persistentroom", "1");
        configurations.putString("muc#roomconfig_membersonly", "1");
        configurations.putString("muc#roomconfig_publicroom", "0");
        configurations.putString("muc#roomconfig_whois", "anyone");
        configurations.putString("muc#roomconfig_changesubject", "0");
        configurations.putString("muc#roomconfig_allowinvites", "0");

        // Archive configuration
        configurations.putString("muc#roomconfig_enablearchiving", "1");
        // Enables message archiving (MAM) so room history can be fetched later.
        configurations.putString("mam", "1");
        configurations.putString("muc#roomconfig_mam", "1");

        return configurations;
    }

    public static ArrayList<IMUser> getSortByOnline(Context ctx, ArrayList<IMUser> contactsList) {
        ArrayList<IMUser> onlineList = new ArrayList<>();
        ArrayList<IMUser> offlineList = new ArrayList<>();
        for (IMUser user : contactsList) {
            // Also writes the presence string onto each user, so the status label matches the
            // group the user is placed in.
            if (user.isOnline()) {
                user.setUserStatus(ONLINE);
                onlineList.add(user);
            } else {
                user.setUserStatus(OFFLINE);
                offlineList.add(user);
            }
        }
        // The input list is cleared and refilled with online users first, then offline users, and
        // the same list object is returned.
        contactsList.clear();
        ArrayList<IMUser> onlineListSort = getSortedByTime(onlineList);
        ArrayList<IMUser> offlineListSort = getSortedByTime(offlineList);
        if (ListUtil.isValidList(onlineListSort)) {
            contactsList.addAll(onlineListSort);
        }
        if (ListUtil.isValidList(offlineListSort)) {
            contactsList.addAll(offlineListSort);
        }
        onlineList = clearAndNullList(onlineList);
        offlineList = clearAndNullList(offlineList);

        return contactsList;
    }

    private static ArrayList<IMUser> getSortedByTime(ArrayList<IMUser> list) {
        // Sorts in descending order of last request, so the most recently active user comes first
        // and users with time 0 come last.
        Collections.sort(list, (lhs, rhs) -> Long.compare(getUserTimeDue(rhs), getUserTimeDue(lhs)));
        return list;
    }

    private static ArrayList<IMUser> clearAndNullList(ArrayList<IMUser> list) {
        // The list is cleared and the method returns null.
        list.clear();
        list = null;
        return list;
    }

    public static TextDrawable getCircleDrawable(String userName, int userColor) {
        // The letter comes from the name's first character, and the colour falls back to one
        // derived from the name when userColor is 0.
        return TextDrawable.builder().buildRound(getDrawableName(userName), getDrawableColor(userName, userColor));
    }

    public static TextDrawable getSquareDrawable(String userName, int userColor) {
        // Same letter and colour rules as the circle avatar, drawn as a rectangle with a corner
        // radius of 15.
        return TextDrawable.builder().buildRoundRect(getDrawableName(userName), getDrawableColor(userName, userColor), 15);
    }

    public static TextDrawable getSquareDrawableWithEmpty(String userName, int userColor) {
        // A blank label gives a coloured tile with no letter, used as a background.
        return TextDrawable.builder().buildRoundRect(" ", getDrawableColor(userName, userColor), 15);
    }

    private static String getDrawableName(String userName) {
        // Takes the first character of the trimmed, upper-cased name, so " anna" gives "A"; an
        // invalid name gives an empty label.
        String name = TextUtils.isTextValid(userName) ? userName.trim().toUpperCase().charAt(0) + "" : "";
        return name;
    }

    private static int getDrawableColor(String userName, int userColor) {
        int color = userColor;
        // Zero stands for no colour chosen; the name then picks the colour.
        if (color == 0) {
            color = ColorUtil.getRandColorForKey(userName);
        }
        return color;
    }

    public static boolean isUserGroupMemberOnly(IMUser user) {
        // Same tag rule as the provider and patient checks, applied to the group-member tag.
        if (user != null && user.getTags() != null && (user.getTags().equalsIgnoreCase(GROUP_MEMBER_KEY) || user.getTags().contains(GROUP_MEMBER_KEY))) {
            return true;
        } else {
            return false;
        }
    }

    public static void setGroupImage(ChatDialog activeDialogCache,
                                     ImageView groupImage) {
        if (activeDialogCache != null && groupImage != null) {
            // Clears the old image first, then lays a blank tile in the dialog colour underneath
            // the group image resource, so the colour shows around or behind it.
            groupImage.setImageDrawable(null);
            groupImage.setBackground(getSquareDrawableWithEmpty(activeDialogCache.getName(), activeDialogCache.getDialogColor()));
            groupImage.setImageResource(activeDialogCache.getGroupImage());
        }
    }

    public static IMUser getAllUserForMentions() {
        // Builds a pseudo-user that stands for everyone in mention lists. Its colour is derived
        // from its fixed key.
        IMUser user = new IMUser();
        user.setFullName(ALL_MENTION);
        user.setJid(ALL_MENTION_KEY);
        user.setUserColor(ColorUtil.getRandColorForKey(ALL_MENTION_KEY));
        return user;
    }

    public static ArrayList<IMUser> getClonedData(ArrayList<IMUser> groupMembers) {
        ArrayList<IMUser> clonedData = new ArrayList<>();
        if (ListUtil.isValidList(groupMembers)) {
            for (IMUser user : groupMembers) {
                // Each element is replaced by its clone() result. A null or invalid list gives an
                // empty list.
                clonedData.add(user.clone());
            }
        }
        return clonedData;
    }

    /**
     * Contact-list filter keys. ONLINE and OFFLINE repeat the outer class's values.
     */
    public class CONTACT {
        public static final String ALL = "all";
        public static final String FAV = "favourite";
        public static final String ONLINE = "online";
        public static final String OFFLINE = "offline";


    }
}
