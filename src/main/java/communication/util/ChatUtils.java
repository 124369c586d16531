/*
 * Static helpers for the chat screens: constants for bundle keys, chat types, actions and menu
 * labels; icon and colour choices for message and user status; building, forwarding and sending
 * XMPP messages through ComManager; and paged message loading that mixes the local Room-style DAO
 * with server archive queries. Loading runs from getSingleUserMessages or getMucMessages through
 * ComManager callbacks into preProcessMessages, which fills sender names and sorts newest first
 * before the MessageLoadListener gets the list. Mention rendering turns "@jid" tokens into styled
 * display names. The message-status dialog filters MessageStatusInfoModel rows into
 * TempMessageInfoModel items and shows them in two RecyclerViews. No mutable static state is kept
 * here; shared state lives in DocToMeApplication prefs, the app database and the ComManager
 * singleton.
 */
package communication.util;

import activities.DocToMeApplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import communication.ComManager;
import communication.chatEngine.customExtensions.CustomAttachmentMessageExtention;
import communication.chatEngine.customExtensions.CustomExtraDataMessageExtension;
import communication.chatEngine.customExtensions.CustomForwardMessageExtention;
import communication.chatEngine.customExtensions.CustomPatientDataMessageExtension;
import communication.db.managers.UsersDatabaseManager;
import communication.fragments.ChatFragment;
import communication.fragments.RecentChatFragment;
import communication.fragments.patientMessage.model.PatientChatModel;
import communication.interfaces.LoadMoreChatListener;
import communication.models.ChatDialog;
import communication.models.IMUser;
import communication.models.MessageCache;
import communication.models.MessageStatusInfoModel;
import communication.models.SnoozeSettingsListModel;
import communication.uiinterface.MessageLoadListener;
import communication.util.mentions.RoundedBackgroundSpanNew;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import models.Patient;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;
import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.NetworkUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

/**
 * Holds only static members and nested types; nothing here needs an instance.
 */
public class ChatUtils {
    public static final String CAMERA = "Camera";
    public static final String GALLERY = "Gallery";
    public static final String AUDIO = "Audio";
    public static final String VIDEO = "Video";
    public static final String DOCUMENT = "Document";
    public static final String MEDIA = "Media";
    public static final String FILES = "Files";
    public static final String LOCATION_GROUPS = "Location Groups";
    public static final String FORWARD_TO = "Forward To";
    public static final String PATIENT_ENCOUNTER = "Patient Encounter";
    public static final String PATIENT_DATA = "Patient Data";
    public static final String REPLY = "Reply";
    public static final String COPY = "Copy";
    public static final String FORWARD = "Forward";
    public static final String CHECK_IN = "Check In";
    public static final String CHECK_OUT = "Check Out";
    public static final String OFFLINE = "Offline";
    public static final String ONLINE = "Online";
    public static final String CHECKED_IN = "Checked In";
    public static final String CHECKED_OUT = "Checked Out";
    /**
     * Bundle and intent keys shared by the screens that pass chat data to one another; a sender
     * and receiver must use the same constant.
     */
    public static final String BUNDLE_ROOM_JID = "room_jid";
    public static final String BUNDLE_GROUP_NAME = "b_group_name";
    public static final String BUNDLE_GROUP_PARTICIPANTS = "b_group_participants";
    public static final String BUNDLE_FROM_JID = "b_from";
    public static final String BUNDLE_TO = "b_to";
    public static final String BUNDLE_FOR_JID = "b_for";
    public static final String BUNDLE_MESSAGE_ID = "b_message_id";
    public static final String BUNDLE_MESSAGE_BODY = "b_body";
    public static final String CREATE_GROUP_ACTION = "create_group_action";
    public static final String BUNDLE_MESSAGE_IS_GROUP = "bundle_message_is_group";
    public static final String dialogType = "dialogType";
    public static final String patientId = "patientId";
    public static final String classNameKey = "class_name";
    public static final String className = "DialogData";
    public static final String BUNDLE_JID = "jid";
    public static final String UI_AUTHENTICATED = "com.blikoon.rooster.uiauthenticated";
    public static final String SEND_MESSAGE = "com.blikoon.rooster.sendmessage";
    public static final String NEW_MESSAGE = "com.blikoon.rooster.newmessage";
    public static final String ROSTER_UPDATED = "com.blikoon.rooster.roster_updated";
    public static final String ARCHIVE_TEST = "com.blikoon.rooster.archive.mam";
    public static final String ACTION_STATUS_UPDATE = "status_update";
    //Notification id
    public static final int NOTIFICATION_ID = 14010;
    /**
     * Fragment tags are the fully qualified class names, so a tag lookup finds the fragment added
     * under that class.
     */
    public static final String RECENT_TAG = RecentChatFragment.class.getName();
    public static final String SERVICE_ERROR_MSG = "Chatting service not available yet please try in a while";
    public static final String NEW_DIALOG = "newDialogKey";
    public static final String TYPE_PATIENT = "patient";
    public static final String TYPE_PROVIDER = "provider";
    public static final String TYPE_GROUP = "groupt";
    public static final String TYPE_GUEST = "guest";
    public static final String CHAT_TAG_NAME = ChatFragment.class.getName();
    /**
     * Direction values tell a screen why it was opened; isDirectionForward, isDirectionShareNote
     * and isDirectionShareEKOLink compare against the three non-chat ones.
     */
    public static final String DIRECTION_CHAT = "direction_chat";
    public static final String DIRECTION_FORWARD_MESSAGE = "direction_forward_message";
    public static final String DIRECTION_SHARE_NOTE = "direction_share_note";
    public static final String DIRECTION_SHARE_EKO_LINK = "direction_share_eko_link";
    public static final String CHAT_DIALOG_UPDATE = "chat_dialog_update";
    public static final String MESSAGE_CARBON = "message_carbon";
    /**
     * Chat type strings stored on each MessageCache and passed to DAO queries; isChatGroup and
     * isChatSingle compare against these same literals.
     */
    public static final String CHAT_TYPE_GROUP = "chat_group";
    public static final String CHAT_TYPE_SINGLE = "chat_single";
    public static final String CHAT_LOGS_TAG = "ChatLogs";
    /**
     * Milliseconds in one minute; verifyFailedTime uses it as the age after which an unsent
     * message counts as failed.
     */
    public static final int ONE_MINUUTE = 60000;
    public static final int NOT_RESET_COUNTER = -1;
    /**
     * Separator used both to join occupant ids into a string and to split that string back into a
     * list, so the two methods stay inverse of each other.
     */
    public static final String OCCUPANT_IDS_DIVIDER = ",";
    private static final String TAG = "ChatUtils::: ";
    private static final int CHANNEL = 2200;
    private static final String MENTION_REGEX = "@\\S+";
    /**
     * Matches web-address-like text: an optional http or https scheme, an optional www prefix, one
     * to four dotted labels, a two-to-six letter suffix and an optional path.
     */
    public static String EMAIL_REGEX = "((http:\\/\\/|https:\\/\\/)?(www.)?(([a-zA-Z0-9-]){2,}\\.){1,4}([a-zA-Z]){2,6}(\\/([a-zA-Z-_\\/\\.0-9#:?=&;,]*)?)?)";

    /**
     * True only when dir equals DIRECTION_FORWARD_MESSAGE as compared by
     * TextUtils.areTwoStringEqual.
     */
    public static boolean isDirectionForward(String dir) {
        return TextUtils.areTwoStringEqual(dir, DIRECTION_FORWARD_MESSAGE);
    }

    public static boolean isDirectionShareNote(String dir) {
        return TextUtils.areTwoStringEqual(dir, DIRECTION_SHARE_NOTE);
    }

    public static boolean isDirectionShareEKOLink(String dir) {
        return TextUtils.areTwoStringEqual(dir, DIRECTION_SHARE_EKO_LINK);
    }

    /**
     * .................CALL MESSAGE CHECKING......................
     */
    public static class CALL {
        public static int BUSY = 1;
        public static int REJECTED = 2;
        public static int ACCEPTED = 3;
        public static final int ENDED = 4;
        public static int NO_ANSWER = 0;
    }

    /**
     * Only the busy, rejected and no-answer codes produce a suffix; any other text, including the
     * ended code or null, yields an empty string. For example "2" gives " , rejected".
     */
    public static String getCallStatus(String msg) {
        String status = "";
        if (msg != null) {
            if (msg.equals("" + CALL.BUSY))
                status = " , busy";
            if (msg.equals("" + CALL.REJECTED))
                status = " , rejected";
            if (msg.equals("" + CALL.NO_ANSWER))
                status = ", no answer";
        }
        return status;
    }

    /**
     * Picks the tick icon with a fixed priority: read beats delivered, delivered beats synced, and
     * only a message with none of these is checked for failure before falling back to the sending
     * icon.
     */
    public static int getMessageStatus(Context context, MessageCache item) {
        if (item.isRead()) return R.drawable.ic_read_message;
        if (item.isDelivered()) return R.drawable.ic_delivered_message;
        if (item.isSync()) return R.drawable.ic_sent_message;
        boolean isFailed = isMegFailed(context, item);
        if (isFailed) return R.drawable.ic_failed_message;
        return R.drawable.ic_sending_message;
    }

    /**
     * A message is failed only when it has not been synced, delivered or read, and either it is
     * older than one minute or the device has no internet connection right now.
     */
    public static boolean isMegFailed(Context context, MessageCache item) {
        boolean isFailTimeExceeded = verifyFailedTime(item);
        return !item.isSync() && !item.isDelivered() && !item.isRead() &&
                (isFailTimeExceeded || !NetworkUtil.isInternetConnected(context));
    }

    /**
     * A stored time of zero means no timestamp, and such a message never times out. Example: a
     * time two minutes in the past is below now minus 60000, so this returns true; a time thirty
     * seconds in the past returns false.
     */
    private static boolean verifyFailedTime(MessageCache msg) {
        long updateTime = 0;
        if (msg.getTime() != 0) updateTime = msg.getTime();

        long systemTime = System.currentTimeMillis() - ONE_MINUUTE;
        return updateTime != 0 && updateTime < systemTime;
    }

    /**
     * Stamps the outgoing stanza with the signed-in user's name and NPI from prefs, and copies the
     * NPI onto the local cache record; either argument may be null and that half is then skipped.
     */
    public static void addCustomDataExtension(Message msg, MessageCache item) {
        if (msg != null) {
            CustomExtraDataMessageExtension ext = new CustomExtraDataMessageExtension();
            ext.setSenderName(DocToMeApplication.prefs.getUserName());
            ext.setProviderNPI(DocToMeApplication.prefs.getUserNpi());
            msg.addExtension(ext);
        }

        if (item != null) {
            item.setProviderNPI(DocToMeApplication.prefs.getUserNpi());
        }
    }

    /**
     * Same extension as addCustomDataExtension for patient chat sends; the patient chat item
     * itself is left unchanged.
     */
    public static void addCustomDataExtensions(Message msg, PatientChatModel.Data item) {
        if (msg != null) {
            CustomExtraDataMessageExtension ext = new CustomExtraDataMessageExtension();
            ext.setSenderName(DocToMeApplication.prefs.getUserName());
            ext.setProviderNPI(DocToMeApplication.prefs.getUserNpi());
            msg.addExtension(ext);
        }
    }

    /**
     * Returns a new list whose elements are each dialog's clone(), so reordering or editing the
     * result leaves srcList untouched; an invalid or empty source gives an empty list.
     */
    public static List<ChatDialog> clonedDialogs(List<ChatDialog> srcList) {
        List<ChatDialog> dscList = new ArrayList<ChatDialog>();
        if (ListUtil.isValidList(srcList)) {
            for (ChatDialog dialog : srcList) {
                dscList.add(dialog.clone());
            }
        }
        return dscList;
    }

    /**
     * Null entries are kept as null so that positions in the copy match positions in the source.
     */
    public static List<MessageCache> getClonedMessagesList(ArrayList<MessageCache> srcList) {
        List<MessageCache> dscList = new ArrayList<>();
        if (ListUtil.isValidList(srcList)) {
            for (MessageCache msg : srcList) {
                if (msg == null) {
                    dscList.add(null);
                } else {
                    dscList.add(msg.clone());
                }
            }
        }
        return dscList;
    }

    public static List<PatientChatModel.Data> getClonedMessagesLists(ArrayList<PatientChatModel.Data> srcList) {
        List<PatientChatModel.Data> dscList = new ArrayList<>();
        if (ListUtil.isValidList(srcList)) {
            for (PatientChatModel.Data msg : srcList) {
                if (msg == null) {
                    dscList.add(null);
                } else {
                    dscList.add(msg.clone());
                }
            }
        }
        return dscList;
    }

    public static String getAttachUrlFromMessage(Collection<Object> attentions) {
        StringBuilder result = new StringBuilder();

        if (attentions != null) {
            ArrayList<Object> attachUrlList = new ArrayList<>(attentions);
        }
        return result.toString();
    }

    /**
     * Returns exactly two ids in the order current user, then sender.
     */
    public static ArrayList<Integer> createOccupantsIdsFromPrivateMessage(int currentUserId, int senderId) {
        ArrayList<Integer> opponentsIds = new ArrayList<>(2);
        opponentsIds.add(currentUserId);
        opponentsIds.add(senderId);
        return opponentsIds;
    }

    /**
     * Parses a divider-separated string such as "3,7" into [3, 7]. Any failure stops parsing
     * silently and returns what was parsed so far: "3,x,7" gives [3], and a null string gives an
     * empty list.
     */
    public static ArrayList<Integer> getOccupantsIdsListFromString(String occupantsIdsString) {
        ArrayList<Integer> opponentsIdsList = new ArrayList<>();
        try {
            String[] ids = occupantsIdsString.split(OCCUPANT_IDS_DIVIDER);
            for (String id : ids) {
                opponentsIdsList.add(Integer.valueOf(id));
            }
        } catch (Exception e) {
        }
        return opponentsIdsList;
    }

    /**
     * Inverse of getOccupantsIdsListFromString: [3, 7] becomes "3,7" and an empty collection
     * becomes "".
     */
    public static String getOccupantsIdsStringFromList(Collection<Integer> occupantsIdsList) {
        return android.text.TextUtils.join(OCCUPANT_IDS_DIVIDER, occupantsIdsList);
    }

    /**
     * Returns the online icon as soon as any participant other than the current user is online;
     * null entries and the user's own JID are skipped, and no match, including an empty
     * participant list, gives the offline icon.
     */
    public static int getConferenceStatus(Context context, ChatDialog dialog) {
        ArrayList<IMUser> participants = dialog.getParticipants();
        for (IMUser user : participants) {
            if (user == null) {
                continue;
            }
            if (TextUtils.areTwoStringEqual(user.getJid(), IMUtil.getUserJid())) {
                continue;
            }
            if (ComManager.getInstance(context).isUserOnline(user.getJid())) {
                return R.drawable.online_small_icon;
            }
        }
        return R.drawable.user_offline;
    }

    /**
     * Returns null only when the bundle has no "message" extra. If that extra parses as JSON, the
     * parsed object is returned; otherwise a new object is built from the individual extras.
     */
    public static JSONObject isNotifyFromQB(Bundle extras) {
        String message = extras.getString("message");

        if (message == null) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(message);
            jsonObject.has("qbNotificationType");
        } catch (JSONException e) {
            // Fallback when "message" is plain text: copies each of the four known extras that is
            // present, so "hello" yields an object whose "message" is "hello" plus any other keys
            // found.
            try {
                jsonObject = new JSONObject();
                if (extras.get("qbNotificationType") != null) {
                    jsonObject.put("qbNotificationType", extras.get("qbNotificationType"));
                }
                if (extras.get("user_id") != null) {
                    jsonObject.put("user_id", extras.get("user_id"));
                }
                if (extras.get("message") != null) {
                    jsonObject.put("message", extras.get("message"));
                }
                if (extras.get("dialog_id") != null) {
                    jsonObject.put("dialog_id", extras.get("dialog_id"));
                }
            } catch (Exception e1) {
                Logger.logException(e1);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return jsonObject;
    }

    public static String getFullNamesFromOpponentIds(Context context, String occupantsIdsString) {
        return getFullNamesFromOpponentIdsList(context, getOccupantsIdsListFromString(occupantsIdsString));
    }

    /**
     * ids.remove is given an Integer object, so it removes the first matching value rather than
     * treating the id as a list index.
     */
    public static String getFullNamesFromOpponentId(Context context, Integer currentUserId, String occupantsIdsString) {
        ArrayList<Integer> ids = getOccupantsIdsListFromString(occupantsIdsString);
        ids.remove(currentUserId);
        return getFullNamesFromOpponentIdsList(context, ids);
    }

    private static String getFullNamesFromOpponentIdsList(Context context, List<Integer> opponentsIdsList) {
        StringBuilder fullNames = new StringBuilder(opponentsIdsList.size());
        for (Integer id : opponentsIdsList) {
        }
        int lastDivIndex = fullNames.length() - 2;
        return lastDivIndex > 0 ? fullNames.toString().substring(0, lastDivIndex) : fullNames.toString();
    }

    /**
     * Removes the current IM user id from the list passed in and returns that same list, so the
     * caller's list is changed; it must be an ArrayList or the final cast throws
     * ClassCastException.
     */
    public static ArrayList<Integer> getCallOpponentIds(List<Integer> opponentsIds) {
        if (opponentsIds == null) {
            return null;
        }
        Integer currentUserId = IMUtil.getIMUserId();
        if (opponentsIds.contains(currentUserId)) {
            opponentsIds.remove(currentUserId);
        }

        return (ArrayList<Integer>) opponentsIds;
    }

    /**
     * A valid dialogName is returned unchanged. Otherwise the occupants' user names are appended
     * with Constants.COMMA after each, and the last separator is stripped, so two occupants Alice
     * and Bob give "Alice" COMMA "Bob".
     */
    public static String getDialogName(String dialogName, ArrayList<IMUser> occupants) {
        String name = "";
        name += dialogName;
        if (TextUtils.isValidValues(name)) {
            return name;
        }
        if (ListUtil.isValidList(occupants)) {
            for (IMUser user : occupants) {
                name += UsersDatabaseManager.getUserName(user.getJid()) + Constants.COMMA;
            }
        }
        return name.length() > 1 ? TextUtils.removeCommaFromEnd(name) : name;
    }

    /**
     * True only for the group chat type literal, which equals CHAT_TYPE_GROUP.
     */
    public static boolean isChatGroup(String chatType) {
        return TextUtils.isTextValid(chatType) && TextUtils.areTwoStringEqual(chatType, "chat_group");
    }

    /**
     * True only for the single chat type literal, which equals CHAT_TYPE_SINGLE.
     */
    public static boolean isChatSingle(String chatType) {
        return TextUtils.isValidValues(chatType) && TextUtils.areTwoStringEqual(chatType, "chat_single");
    }

    /**
     * Page 1 with cached rows shows the cache first, then asks the server for anything newer than
     * the last archived id, so the listener may get onMessageLoaded twice. Any other page, or an
     * empty cache, asks the server for the range between the first and last cached archive ids. An
     * empty server answer is reported as onAllMessagesLoaded.
     */
    public static void getSingleUserMessages(final Context context, String page_jid, int page, final MessageLoadListener listener) {
        Logger.log(TAG + "getSingleUserMessages page:" + page);
        MessageCache[] messagesSize = DocToMeApplication.getAppDB().messagesDao().getMessages(page_jid);
        if (page == 1 && messagesSize.length > 0) {
            Logger.log(TAG + "message loading from local DB, messagesSize:" + messagesSize.length + ", page:" + page);
            if (listener != null) {
                listener.onMessageLoaded(preProcessMessages(context, messagesSize));
            }
            // A missing last message gives an empty archive id, which is passed on to ComManager
            // as the start point.
            MessageCache lastMessage = DocToMeApplication.getAppDB().messagesDao().getLastMessageForMam(page_jid, CHAT_TYPE_SINGLE);
            String mamId = lastMessage != null ? lastMessage.getMamId() : "";
            ComManager.getInstance(context).loadLatestMessagesIfAny(page_jid, mamId, false, new LoadMoreChatListener() {
                @Override
                public void onMoreMessagesLoaded(MessageCache[] array) {
                    if (array != null && array.length != 0) {
                        // The listener is read into a local before the null check so each callback
                        // tests and uses the same reference.
                        MessageLoadListener listener1 = listener;
                        if (listener1 != null) {
                            listener1.onMessageLoaded(preProcessMessages(context, array));
                        }
                    } else {
                        MessageLoadListener listener1 = listener;
                        if (listener1 != null) {
                            listener1.onAllMessagesLoaded();
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    MessageLoadListener listener1 = listener;
                    if (listener1 != null) {
                        listener1.onError(error);
                    }
                }
            });
        } else {
            Logger.log(TAG + "message loading from server, messagesSize:" + messagesSize.length + ", page:" + page);
            // Oldest and newest cached messages bound the server request; each side falls back to
            // an empty id when the cache has no such message.
            MessageCache firstMessage = DocToMeApplication.getAppDB().messagesDao().getFirstMessage(page_jid, CHAT_TYPE_SINGLE);
            MessageCache lastMessage = DocToMeApplication.getAppDB().messagesDao().getLastMessageForMam(page_jid, CHAT_TYPE_SINGLE);
            String fromMamId = firstMessage != null ? firstMessage.getMamId() : "";
            String toMamId = lastMessage != null ? lastMessage.getMamId() : "";
            ComManager.getInstance(context).loadMoreUserMessages(page_jid, fromMamId, toMamId, false, new LoadMoreChatListener() {
                @Override
                public void onMoreMessagesLoaded(MessageCache[] array) {
                    if (array != null && array.length != 0) {
                        MessageLoadListener listener1 = listener;
                        if (listener1 != null) {
                            listener1.onMessageLoaded(preProcessMessages(context, array));
                        }
                    } else {
                        MessageLoadListener listener1 = listener;
                        if (listener1 != null) {
                            listener1.onAllMessagesLoaded();
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    MessageLoadListener listener1 = listener;
                    if (listener1 != null) {
                        listener1.onError(error);
                    }
                }
            });
        }
    }

    /**
     * Group counterpart of getSingleUserMessages, keyed by the dialog id. The cached path also
     * calls updateMessageHistory before fetching newer messages, and the server path passes null
     * as the upper archive id so only the lower bound limits the request.
     */
    public static void getMucMessages(final Context context, ChatDialog dialog, int page, final MessageLoadListener listener) {
        Logger.log(TAG + "getMucMessages page:" + page);
        MessageCache[] messagesSize = DocToMeApplication.getAppDB().messagesDao().getMessagesForMuc(dialog.getId());
        if (page == 1 && messagesSize.length > 0) {
            Logger.log(TAG + "message loading from local DB, messagesSize:" + messagesSize.length + ", page:" + page);
            if (listener != null) {
                listener.onMessageLoaded(preProcessMessages(context, messagesSize));
            }
            // Runs after the cached list has already been handed to the listener, so the screen is
            // not held back by this call.
            ComManager.getInstance(context).updateMessageHistory(context, dialog);
            MessageCache lastMessage = DocToMeApplication.getAppDB().messagesDao().getLastMessageForMamForMuc(dialog.getId(), CHAT_TYPE_GROUP);
            String mamId = lastMessage != null ? lastMessage.getMamId() : "";
            ComManager.getInstance(context).loadLatestMessagesIfAny(dialog.getId(), mamId, true, new LoadMoreChatListener() {
                @Override
                public void onMoreMessagesLoaded(MessageCache[] array) {
                    if (array != null && array.length != 0) {
                        MessageLoadListener listener1 = listener;
                        if (listener1 != null) {
                            listener1.onMessageLoaded(preProcessMessages(context, array));
                        }
                    } else {
                        MessageLoadListener listener1 = listener;
                        if (listener1 != null) {
                            listener1.onAllMessagesLoaded();
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    MessageLoadListener listener1 = listener;
                    if (listener1 != null) {
                        listener1.onError(error);
                    }
                }
            });
        } else {
            Logger.log(TAG + "message loading from server, messagesSize:" + messagesSize.length + ", page:" + page);
            MessageCache firstMessage = DocToMeApplication.getAppDB().messagesDao().getFirstMessageMuc(dialog.getId());
            String fromMamId = firstMessage != null ? firstMessage.getMamId() : "";
            ComManager.getInstance(context).loadMoreUserMessages(dialog.getId(), fromMamId, null, true,
                    new LoadMoreChatListener() {
                        @Override
                        public void onMoreMessagesLoaded(MessageCache[] array) {
                            if (array != null && array.length != 0) {
                                MessageLoadListener listener1 = listener;
                                if (listener1 != null) {
                                    listener1.onMessageLoaded(preProcessMessages(context, array));
                                }
                            } else {
                                MessageLoadListener listener1 = listener;
                                if (listener1 != null) {
                                    listener1.onAllMessagesLoaded();
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            MessageLoadListener listener1 = listener;
                            if (listener1 != null) {
                                listener1.onError(error);
                            }
                        }
                    });
        }
    }

    /**
     * Fills a missing sender name on each message in place: it defaults to the JID's local part,
     * so "alice@host/res" gives "alice", and is then replaced by ComManager's name lookup when a
     * context is given. The messages are then sorted newest first.
     */
    private static ArrayList<MessageCache> preProcessMessages(Context context, MessageCache[] array) {
        ArrayList<MessageCache> result = new ArrayList<>();
        if (array != null && array.length > 0) {
            for (MessageCache msg : array) {
                if (!TextUtils.isValidValues(msg.getSenderName())) {
                    String senderName = msg.getFromJid().split("@")[0];
                    if (context != null) {
                        senderName = ComManager.getInstance(context).getUserNameByJid(msg.getFromJid());
                    }
                    msg.senderName = senderName;
                }
                result.add(msg);
            }
        }

        sortMessageDesc(result);
        return result;
    }

    /**
     * Sorts in place by time, newest first, comparing the long difference by sign only. A null
     * message counts as time zero and so goes last; for example times 100, 300, 200 become 300,
     * 200, 100.
     */
    public static void sortMessageDesc(ArrayList<MessageCache> result) {
        if (!ListUtil.isValidList(result)) return;
        Collections.sort(result, (msg1, msg2) -> {
            long time1 = (msg1 != null) ? msg1.getTime() : 0;
            long time2 = (msg2 != null) ? msg2.getTime() : 0;
            long diff = time1 - time2;
            if (diff < 0) {
                return 1;
            } else if (diff > 0) {
                return -1;
            }
            return 0;
        });
    }

    /**
     * Compares the status to Constants.ONLINE ignoring case; any other value, including null, gets
     * the offline colour.
     */
    public static int getStatusColor(Context context, String userStatus) {
        int color = TextUtils.areTwoStrEqIgnore(userStatus, Constants.ONLINE) ?
                R.color.user_online : R.color.user_offline;
        return ColorUtil.getColor(context, color);
    }

    public static SpannableStringBuilder makeSpannableStringForMentions(Context context, String body,
                                                                        ArrayList<IMUser> selectedList) {
        SpannableStringBuilder messagesText = new SpannableStringBuilder("");
        if (!TextUtils.isValidValues(body)) {
            return messagesText;
        }
        body = body.trim();
        StringBuffer buffer = new StringBuffer();
        Pattern pattern = Pattern.compile(MENTION_REGEX);
        Matcher matcher = pattern.matcher(body);
        while (matcher.find()) {
            // The buffer is cleared before each match, so after appendReplacement it holds only
            // the text since the previous replaced match plus the new replacement.
            buffer.setLength(0);
            String mention = matcher.group();
            // Drops the leading "@" so the token can be compared with bare JIDs.
            mention = mention.substring(1);

            int textStartIndex = messagesText.length();

            IMUser user = null;
            String replaceString;

            // red
            int replaceColor = 0xFFFF0000;
            boolean isReplace = false;
            boolean isNeedBgSpan = false;
            // A mention of the signed-in user shows their own name on a red_600 background with
            // text coloured by ColorUtil.getWColor.
            if (TextUtils.areTwoStringEqual(IMUtil.getUserBareJid(), mention)) {
                replaceString = DocToMeApplication.prefs.getUserName() + " ";
                replaceColor = ColorUtil.getColor(context, R.color.red_600);
                isReplace = true;
                isNeedBgSpan = true;
            } else if (TextUtils.areTwoStringEqual("all_participants", mention)) {
                replaceColor = ColorUtil.getRandColorForKey("all_participants");
                replaceString = "All ";
                isReplace = true;
                isNeedBgSpan = false;
            } else {
                // Looks in the caller's selected users first and falls back to the user database
                // using the full JID built from the bare one.
                if (ListUtil.isValidList(selectedList)) {
                    for (IMUser u : selectedList) {
                        if (u == null) {
                            continue;
                        }

                        if (TextUtils.areTwoStringEqual(u.getBareJid(), mention)) {
                            user = u;
                            break;
                        }
                    }
                }
                if (user == null) {
                    user = UsersDatabaseManager.getUserByJId(IMUtil.getFullFromBaseJid(mention));
                }

                if (user != null) {
                    mention = user.getFullName();
                    // A user colour of zero means none is stored, so the colour is looked up from
                    // the database by JID.
                    replaceColor = user.getUserColor() == 0 ? UsersDatabaseManager.getUserColor(user.getJid())
                            : user.getUserColor();
                    replaceString = mention + " ";
                    isReplace = true;
                    isNeedBgSpan = false;
                } else {
                    replaceString = mention;
                }
            }

            if (isReplace) {
                matcher.appendReplacement(buffer, replaceString);
                messagesText.append(buffer.toString());
                int endIndex = messagesText.length();

                // The span start is counted back from the end by the replacement length, so only
                // the replaced name is styled. Example: "hi @bob@host there" with Bob Lee selected
                // appends "hi Bob Lee ", length 11, giving a span from 3 to 11.
                textStartIndex = endIndex - replaceString.length();
                endIndex = messagesText.length();

                RoundedBackgroundSpanNew span = new RoundedBackgroundSpanNew(context, false);
                // Only the self-mention span gets explicit colours; other replaced mentions keep
                // the span's defaults.
                if (isNeedBgSpan) {
                    span.setBackgroundColor(replaceColor);
                    span.setTextColor(ColorUtil.getWColor(context));
                }
                messagesText.setSpan(span, textStartIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Emits everything after the last replaced match, including any unreplaced mentions, to
        // finish the text.
        buffer.setLength(0);
        matcher.appendTail(buffer);
        messagesText.append(buffer.toString());
        messagesText.append(" ");
        return messagesText;
    }

    /**
     * Same rendering with no selected users, so every mention other than the self and
     * all-participants tokens is resolved through the user database.
     */
    public static SpannableStringBuilder makeSpannableStringForMentions(Context context, String body) {
        return makeSpannableStringForMentions(context, body, null);
    }

    /**
     * Splits on single spaces and returns the first piece, so "Ann Lee" gives "Ann"; a name
     * starting with a space gives "" because the first piece is empty, and an invalid name gives
     * "".
     */
    public static String getFirstNameFromFullName(String fullName) {
        if (!TextUtils.isValidValues(fullName)) {
            return "";
        }
        String[] array = fullName.split(" ");
        return array.length > 0 ? array[0] : fullName;
    }

    /**
     * Forwards each message in data to the given dialog as a new stanza. The forward extension
     * records the original sender and message id; the attachment extension is added only when
     * TextUtils.isValidValues accepts both the attachment path and uuid, and the patient-data
     * extension only when it accepts pid, uuid and patient name. The sender extension is added
     * last, then the message is routed by the dialog's chat type.
     */
    public static void performMultipleSendMessages(FragmentActivity activity, ChatDialog dialog,
                                                   ArrayList<MessageCache> data) {
        if (!ListUtil.isValidList(data)) {
            return;
        }

        for (MessageCache item : data) {
            String body = item.getBody();
            Message msg = new Message();
            msg.setBody(body);

            // A JID parse failure is logged and the loop carries on to build and send the message.
            try {
                msg.setTo(JidCreate.from(dialog.getId()));
            } catch (Exception e) {
                Logger.logException(e);
            }

            CustomForwardMessageExtention mec = new CustomForwardMessageExtention();
            mec.setMessageSender(item.getFromJid());
            mec.setMessageId(item.getId());
            msg.addExtension(mec);

            // Local record of the forwarded copy; its id is the new stanza's id so later receipts
            // can be matched to it, and its time is the moment of sending.
            MessageCache newItem = new MessageCache();
            newItem.setId(msg.getStanzaId());
            newItem.setBody(body);
            newItem.setFromJid(IMUtil.getUserJid());
            newItem.setToJid(dialog.getId());
            newItem.senderName = "Me";
            newItem.setTime(System.currentTimeMillis());
            newItem.setForwardMessageId(item.getId());
            newItem.setForwardSenderJid(item.getFromJid());

            if (TextUtils.isValidValues(item.getAttachmentPath(), item.getAttachmentUuid())) {
                newItem.setAttachmentSize(item.getAttachmentSize());
                newItem.setAttachmentPath(item.getAttachmentPath());
                newItem.setAttachmentMimeType(item.getAttachmentMimeType());
                newItem.setAttachmentTitle(item.getAttachmentTitle());
                newItem.setAttachmentUuid(item.getAttachmentUuid());

                CustomAttachmentMessageExtention mae = new CustomAttachmentMessageExtention();
                mae.setAttachmentSize(item.getAttachmentSize());
                mae.setAttachmentPath(item.getAttachmentPath());
                mae.setAttachmentMimeType(item.getAttachmentMimeType());
                mae.setAttachmentTitle(item.getAttachmentTitle());
                mae.setAttachmentUuid(item.getAttachmentUuid());
                msg.addExtension(mae);
            }

            if (TextUtils.isValidValues(item.getPatientDataPid(), item.getPatientDataUuid(),
                    item.getPatientDataPatName())) {
                CustomPatientDataMessageExtension tmpPdme =
                        new CustomPatientDataMessageExtension();
                tmpPdme.setAttachmentPatDob(item.getPatientDataDob());
                tmpPdme.setAttachmentPatMrn(item.getPatientDataMrn());
                tmpPdme.setAttachmentPatGender(item.getPatientDataGender());
                tmpPdme.setAttachmentPatName(item.getPatientDataPatName());
                tmpPdme.setAttachmentPid(item.getPatientDataPid());
                tmpPdme.setAttachmentUuid(item.getPatientDataUuid());
                tmpPdme.setAttachmentDataType(item.getPatientDataType());
                tmpPdme.setEncounterId(item.getPatientEncId());
                msg.addExtension(tmpPdme);
            }

            addCustomDataExtension(msg, newItem);

            String chatType = "";
            // The message type must match the route: groupchat for a room send, chat for a
            // one-to-one send.
            if (dialog.isGroupChat()) {
                chatType = CHAT_TYPE_GROUP;
                msg.setType(Message.Type.groupchat);
                ComManager.getInstance(activity).groupChatSendGroupMessage(dialog,
                        body != null, msg, null);
            } else {
                chatType = CHAT_TYPE_SINGLE;
                msg.setType(Message.Type.chat);
                ComManager.getInstance(activity).singleChatSendMessage(msg, dialog.getId(), null);
            }
            newItem.setType(chatType);
        }
    }

    /**
     * Sends an already built message to the dialog, setting the recipient and the message type to
     * fit group or single chat; a null message or dialog makes this a no-op.
     */
    public static void performSendMessage(FragmentActivity activity, ChatDialog dialog, Message msg) {
        if (msg == null || dialog == null) {
            return;
        }

        try {
            msg.setTo(JidCreate.from(dialog.getId()));
        } catch (Exception e) {
            Logger.logException(e);
        }

        if (dialog.isGroupChat()) {
            msg.setType(Message.Type.groupchat);
            ComManager.getInstance(activity).groupChatSendGroupMessage(dialog,
                    true, msg, null);
        } else {
            msg.setType(Message.Type.chat);
            ComManager.getInstance(activity).singleChatSendMessage(msg, dialog.getId(), null);
        }
    }

    /**
     * Builds a body-less message whose only payload is a patient-data extension typed
     * "providerNote" with the patient's details, the note uuid and the encounter id. It returns
     * null when the patient is null or the uuid is invalid, so callers must check before sending.
     */
    public static Message getEncDataViaChatMessage(Patient patient, String uuid, String encounterId) {
        if (patient == null || !TextUtils.isValidValues(uuid)) {
            return null;
        }

        Message msg = new Message();
        msg.setBody("");

        CustomPatientDataMessageExtension tmpPdme =
                new CustomPatientDataMessageExtension();
        tmpPdme.setAttachmentPatDob(patient.dob);
        tmpPdme.setAttachmentPatMrn(patient.mrn);
        tmpPdme.setAttachmentPatGender(patient.gender);
        tmpPdme.setAttachmentPatName(patient.getPatientName());
        tmpPdme.setAttachmentPid(patient.pid);
        tmpPdme.setAttachmentUuid(uuid);
        tmpPdme.setAttachmentDataType("providerNote");
        tmpPdme.setEncounterId(encounterId);
        msg.addExtension(tmpPdme);
        return msg;
    }

    /**
     * Wraps text in a plain message with no extensions; an invalid body gives null.
     */
    public static Message getEkoLinkViaChatMessage(String body) {
        if (!TextUtils.isValidValues(body)) {
            return null;
        }

        Message msg = new Message();
        msg.setBody(body);
        return msg;
    }

    /**
     * SRC_IN keeps the background's shape and alpha but paints it fully in the given colour; a
     * colour of zero is treated as "no colour" and leaves the view unchanged.
     */
    public static void setVerticalLineColor(FragmentActivity activity, View lineV, int color) {
        if (activity == null || lineV == null || color == 0) {
            return;
        }
        lineV.getBackground().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    /**
     * Width and height are set as raw pixels, 55 by 55, not density-independent units, so the
     * icon's apparent size changes with screen density.
     */
    public static ImageView getImageViewForStatus(FragmentActivity activity) {
        ImageView imgV = new ImageView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width = 55;
        params.height = 55;
        imgV.setLayoutParams(params);
        return imgV;
    }

    /**
     * Shows a dialog with "read by" and "delivered to" lists for one message. Nothing is shown
     * when the activity, message or dialog is null, or when the status data is empty. Each
     * section's header is hidden when its filtered list is empty, and tapping outside closes the
     * dialog.
     */
    public static void showMessageStatusInfoDialog(FragmentActivity activity, MessageCache item,
                                                   ArrayList<MessageStatusInfoModel> data, ChatDialog dialog) {
        if (activity == null || !ListUtil.isValidList(data) || item == null || dialog == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_show_message_status, null);
        builder.setView(v);
        Dialog infoDialog = builder.create();
        AQuery aQuery = new AQuery(activity, v);

        RecyclerView readByRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(aQuery, R.id.rv_read_by);
        readByRV.setClipToPadding(false);

        RecyclerView deliveredToRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(aQuery, R.id.rv_delivered_to);

        LinearLayout readByHedaerLL = (LinearLayout) aQuery.id(R.id.ll_read_by).getView();
        LinearLayout deliverToHedaerLL = (LinearLayout) aQuery.id(R.id.ll_delivered_to).getView();

        setMessageInfoAdapter(activity, readByRV, getTransformedMsgInfoData(dialog, data, item, true), readByHedaerLL);
        setMessageInfoAdapter(activity, deliveredToRV, getTransformedMsgInfoData(dialog, data, item, false), deliverToHedaerLL);

        infoDialog.setCanceledOnTouchOutside(true);
        DialogUtil.show(infoDialog, activity);
    }

    /**
     * In a group chat each row is identified by its account JID, in a single chat by the
     * conversation JID. A row is kept only when the chosen stanza id and timestamp are both valid
     * and the stanza id equals this message's id; readBy selects the read pair, otherwise the
     * delivered pair is used.
     */
    private static ArrayList<TempMessageInfoModel> getTransformedMsgInfoData(ChatDialog dialog,
                                                                             ArrayList<MessageStatusInfoModel> data,
                                                                             MessageCache item, boolean readBy) {
        ArrayList<TempMessageInfoModel> temp = new ArrayList<>();
        String userJid;

        for (MessageStatusInfoModel info : data) {
            userJid = (dialog.isGroupChat()) ? info.getAccountJid() : info.getConversationJid();
            if (readBy) {
                if (!TextUtils.isValidValues(info.getReadStanzaId(), info.getReadTimestamp()) ||
                        !TextUtils.areTwoStringEqual(info.getReadStanzaId(), item.getId())) {
                    continue;
                }
                temp.add(new TempMessageInfoModel(userJid, info.getReadTimestamp(), info));
            } else {
                if ((!TextUtils.isValidValues(info.getDeliveredStanzaId(), info.getDeliveredTimestamp())) ||
                        !TextUtils.areTwoStringEqual(info.getDeliveredStanzaId(), item.getId())) {
                    continue;
                }

                temp.add(new TempMessageInfoModel(userJid, info.getDeliveredTimestamp(), info));
            }
        }
        return temp;
    }

    /**
     * An empty list hides the section header and sets no adapter, so the RecyclerView keeps its
     * empty view. Each row shows the user's name from ComManager, the formatted timestamp and a
     * 100x100 avatar loaded with Glide, with a per-user circle drawable as placeholder.
     */
    private static void setMessageInfoAdapter(FragmentActivity activity, RecyclerView recyclerView,
                                              ArrayList<TempMessageInfoModel> data,
                                              LinearLayout headerLL) {
        if (ListUtil.isValidList(data)) {
            headerLL.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new RecyclerViewAdapter<TempMessageInfoModel>(data) {
                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup group) {
                    View v = ListItemUtil.getInflatedLayout(activity, R.layout.message_status_item, group);
                    return new MessageStatusItemViewHolder(v);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder holder, TempMessageInfoModel item) {
                    MessageStatusItemViewHolder messageStatusItemViewHolder = (MessageStatusItemViewHolder) holder;
                    messageStatusItemViewHolder.tvName.setText(ComManager.getInstance(activity).getUserNameByJid(item.userJid));
                    messageStatusItemViewHolder.tvTime.setText(DateTimeUtil.getDisplayTimeSSAMPM(item.timestamp));

                    BaseService.downloadImageWithGlide(ProviderUtil.getProviderImgUrlBySizeForJid(item.userJid, "100x100") + "&chat_roster=1",
                            messageStatusItemViewHolder.imageView, IMUtil.getCircleDrawableForUser(item.userJid), true);
                }
            });
            RecyclerViewUtil.setRecyclerSetting(activity, recyclerView);
        } else {
            headerLL.setVisibility(View.GONE);
        }
    }

    /**
     * One row of the status dialog: the user's JID, the single timestamp relevant to the list it
     * appears in, and the source status record.
     */
    public static class TempMessageInfoModel {
        public String userJid, timestamp;
        public MessageStatusInfoModel data;

        public TempMessageInfoModel(String userJid, String timestamp, MessageStatusInfoModel data) {
            this.userJid = userJid;
            this.timestamp = timestamp;
            this.data = data;
        }
    }

    /**
     * Looks up the name, time and avatar views once per row view so binding does not repeat the
     * lookups.
     */
    private static class MessageStatusItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvTime;
        ImageView imageView;

        MessageStatusItemViewHolder(View v) {
            super(v);
            tvName = ListItemUtil.getTV(v, R.id.tv_user_name);
            tvTime = ListItemUtil.getTV(v, R.id.tv_message_time);
            imageView = ListItemUtil.getImgV(v, R.id.img_user);
        }
    }

    //........CHAT HANDLING USING SNOOZE LIST.........

    public static int getUserChatStatusImg(Context context, String jid) {
        // A valid snooze list with a snooze entry for this JID takes priority and shows the red
        // point icon; otherwise the online or offline icon is chosen from ComManager's presence.
        boolean isSnoozed = SnoozeSettingsListModel.getInstance().isValidData() &&
                TextUtils.isValidValues(SnoozeSettingsUtil.getInstance().isSnoozeChatSet(jid));
        return isSnoozed ? com.zaltero.uiextensions.R.drawable.rv_panel_annot_redpoint :
                getStatusImage(ComManager.getInstance(context).isUserOnline(jid));
    }

    /**
     * Same icon pair as getConferenceStatus, chosen from a single presence flag.
     */
    public static int getStatusImage(boolean online) {
        return online ? R.drawable.online_small_icon : R.drawable.user_offline;
    }

}
