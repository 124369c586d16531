/*
 * Keeps one Smack XMPP-over-TCP session for the app's chat and mirrors its traffic into the local
 * message and dialog tables. connect() builds the connection once and logs in. The connected() and
 * authenticated() callbacks then register the custom extension providers, carbons, one-to-one and
 * room listeners, the roster and delivery receipts, and start loading archived history on a
 * background thread. Incoming, sent, carbon and archived messages all end up as MessageCache rows,
 * and the UI learns of them through local broadcasts and ComManager callbacks. The Smack managers
 * are created lazily by the validate* and init* helpers. isConnectionValid() starts a background
 * reconnect, guarded by mAlreadyTrying, and disconnect() tears down the listeners and clears
 * mConnection.
 */
package communication.chatEngine;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import communication.ComManager;
import communication.OnChatDialogListener;
import communication.chatEngine.customExtensions.CustomAttachmentMessageExtention;
import communication.chatEngine.customExtensions.CustomExtraDataMessageExtension;
import communication.chatEngine.customExtensions.CustomForwardMessageExtention;
import communication.chatEngine.customExtensions.CustomPatientDataMessageExtension;
import communication.chatEngine.customExtensions.CustomReplyMessageExtention;
import communication.chatEngine.customExtensions.CustomTaggedInfoExtension;
import communication.chatEngine.trust.MemorizingTrustManager;
import communication.db.dao.ChatDialogDao;
import communication.db.dao.ChatMessagesDao;
import communication.db.managers.UsersDatabaseManager;
import communication.gcm.NotificationHelper;
import communication.interfaces.LoadMoreChatListener;
import communication.interfaces.OnContactUpdateListener;
import communication.interfaces.conferenceCall.InviteUserToChatListener;
import communication.models.ChatDialog;
import communication.models.ChatModelInfo;
import communication.models.ChatStatus;
import communication.models.ChatUnreadCountModel;
import communication.models.IMUser;
import communication.models.LastChatMessageModel;
import communication.models.MessageCache;
import communication.models.TaggedInfoModel;
import communication.services.QBBackgroundService;
import communication.uiinterface.OnUserActivityUpdatedListener;
import communication.uiinterface.UiGroupChatCreatedCallBack;
import communication.util.CustomThread;
import communication.util.IMUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import listener.LoadApiListener;

import okhttp3.HttpUrl;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PresenceListener;
import org.jivesoftware.smack.ReconnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.NotFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.AbstractRosterListener;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.carbons.packet.CarbonExtension;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jivesoftware.smackx.iqlast.LastActivityManager;
import org.jivesoftware.smackx.iqlast.packet.LastActivity;
import org.jivesoftware.smackx.mam.MamManager;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.sid.element.StanzaIdElement;
import org.jivesoftware.smackx.xdata.form.FillableForm;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

import services.BaseService;

import util.utilities.AdapterUtil;
import util.utilities.BuildUtil;
import util.utilities.ColorUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * XMPP Connection class - This class handles a complete XMPP Connection.
 */

public class RoosterConnection implements ConnectionListener {
    private static final String TAG = "RoosterConnection ChatLogs::: ";
    private static final StanzaFilter PACKET_FILTER = new AndFilter(new NotFilter(MessageTypeFilter.CHAT), new NotFilter(MessageTypeFilter.GROUPCHAT), new NotFilter(MessageTypeFilter.ERROR));


    /**
     * Application-level context, used for local broadcasts, the trust manager, the notification
     * sound and every ComManager lookup.
     */
    private Context mApplicationContext = null;
    /**
     * The single live connection. It is null before the first connect() and again after
     * disconnect() or resetConnection(). connect() builds a new configuration only while this is
     * null, and otherwise reuses the existing object.
     */
    private XMPPTCPConnection mConnection;
    /**
     * Built by initSingleChatListener and cleared by disconnect(), so the next
     * validateSingleChatMan() call registers incomingMessageListener again on whatever connection
     * is current.
     */
    private ChatManager mSingleChatManager;
    /**
     * Archive manager for the user's own archive, created once by initMamManager() and used by
     * loadUserHistory(). Room archives get their own MamManager per call.
     */
    private MamManager mMamManager;
    /**
     * Set by disconnect(). While it is true, authenticated() returns before doing any setup.
     */
    private boolean isServiceDisconnected = false;
    /**
     * Created on first use by validateCarbonManager() and cleared at the end of disconnect().
     */
    private CarbonManager mCarbonManager;
    /**
     * Stays null until validateMUCChatMan() runs while the session is connected, authenticated and
     * logged in. isValidMChatManger() only tests this field for null.
     */
    private MultiUserChatManager mMultiUserChatManager;
    private LastActivityManager mLastActivityManager;
    /**
     * Room nickname cached by getNickName() after the user's JID first parses as a Resourcepart.
     */
    private Resourcepart nickname;
    /**
     * Roster of the current connection. initRoster() sets it and disconnect() clears it;
     * loadRosterEntriesInDb() does nothing while it is null.
     */
    private Roster roster;
    /**
     * The thread most recently started by loadChatHistory(). Each call overwrites it, so
     * stopChatHistoryThread() only reaches the latest one.
     */
    private Thread userHistoryThread;
    /**
     * Guards isConnectionValid() so only one background connect(false) is queued at a time.
     * connect() clears it on every exit path, and so do connected(), authenticated() and both
     * close callbacks.
     */
    private boolean mAlreadyTrying = false;

    /**
     * Only the application context is kept, because it outlives any Activity or Service context
     * the caller passes in.
     */
    public RoosterConnection(Context context) {
        log("RoosterConnection Constructor called.");
        mApplicationContext = context.getApplicationContext();
    }

    /**
     * Copies the current roster entries into the user table, which does nothing if initRoster()
     * has not run yet. The listener is then called synchronously either way.
     */
    public void loadRoster(OnContactUpdateListener listener) {
        loadRosterEntriesInDb();
        if (listener != null) {
            listener.onContactUpdated();
        }
    }

    /**
     * Invites each selected user to an existing room and makes each one an owner. Ownership
     * matters because getParticipantsFromInfo() builds member lists from the owners list. A
     * failure for one user only skips that user. The dialog is saved once after the loop, and the
     * success callback receives the full requested list even if some invitations failed. A null
     * dialog or a list that fails ListUtil.isValidList reports "No users to invite".
     */
    public void inviteGroupUsers(ChatDialog chatDialog, ArrayList<IMUser> newSelectedUserIds, InviteUserToChatListener callBack) {
        if (chatDialog == null || !ListUtil.isValidList(newSelectedUserIds)) {
            if (callBack != null) {
                callBack.onChatInviteError("No users to invite");
            }

            return;
        }

        // If the session is not live, the manager can stay null. getMultiUserChat below then
        // throws, and the outer catch reports the exception message through onChatInviteError.
        validateMUCChatMan();
        try {
            MultiUserChat multiUserChat = mMultiUserChatManager.getMultiUserChat(JidCreate.entityBareFrom(chatDialog.getId()));
            // Each user gets its own try block, so one unparsable JID or rejected ownership grant
            // does not stop the remaining invitations.
            newSelectedUserIds.forEach(user -> {
                try {
                    final EntityBareJid jid = JidCreate.entityBareFrom(user.getJid());
                    multiUserChat.invite(jid, "Invited to Room");
                    multiUserChat.grantOwnership(jid);
                    chatDialog.addParticipant(user);
                } catch (Exception e) {
                    logException(e);
                }
            });
            // The participants added in the loop are stored in a single update.
            getChatDialogDao().update(chatDialog);
            if (callBack != null) {
                callBack.onChatInvitedSuccess(chatDialog, newSelectedUserIds);
            }
        } catch (Exception e) {
            logException(e);

            if (callBack != null) {
                callBack.onChatInviteError(e.getMessage());
            }
        }
    }

    /**
     * Asks the server for a contact's last activity and stores it with the current roster
     * presence. The listener is called exactly once whether the connection is down, the query
     * fails or it succeeds. The query blocks until the server replies or the 15000 ms reply
     * timeout set in connect() expires.
     */
    public void getLastUserActivity(String jid, OnUserActivityUpdatedListener listener) {
        // Besides returning false, isConnectionValid() may queue a background reconnect, so a
        // later call can succeed.
        if (!isConnectionValid()) {
            if (listener != null) {
                listener.onLastActivityUpdated();
            }
            return;
        }

        validateLastActivityManager();
        try {
            LastActivity lastActivity = mLastActivityManager.getLastActivity(JidCreate.from(jid));
            if (lastActivity != null) {
                log("lastActivity.getIdleTime():: " + lastActivity.getIdleTime());
                // LastActivity idle time is a number of seconds, as the last-activity protocol
                // defines it.
                UsersDatabaseManager.updateUserLastActivity(jid, lastActivity.getIdleTime());
            }

            // Reads the presence the roster has cached for the bare JID. An unavailable or unknown
            // contact is stored as offline.
            UsersDatabaseManager.updateUserStatus(jid, roster.getPresence(JidCreate.bareFrom(jid)).isAvailable());
        } catch (Exception e) {
            logException(e);
        }

        if (listener != null) {
            listener.onLastActivityUpdated();
        }
    }

    /**
     * Created lazily, and only while isConnectionValid() reports a live session, so a dead
     * connection never gets a manager.
     */
    private void validateLastActivityManager() {
        if (mLastActivityManager == null && isConnectionValid()) {
            mLastActivityManager = LastActivityManager.getInstanceFor(mConnection);
        }
    }

    /**
     * Builds the connection on first use, then connects and logs in, blocking until login finishes
     * or fails, and finally sets up pings and automatic reconnection. The user is marked offline
     * first; authenticated() marks them online later. Nothing happens when the app is logged out
     * or the session is already live. Every return path and the catch clear mAlreadyTrying, so
     * isConnectionValid() can start a new attempt after this one fails.
     */
    public void connect(boolean iSSyncedData) {
        log("connect :: Connecting to server ");
        setIsUserOnline(false);
        if (DocToMeApplication.isNotLoggedIn() || isChatConnected()) {
            log("connect :: Connecting to server 1");
            this.mAlreadyTrying = false;
            return;
        }

        try {
            if (mConnection == null) {
                // The XMPP server setting is parsed as an HTTP URL only to get its host and port.
                // A value that does not parse ends the attempt without connecting.
                HttpUrl httpUrl = HttpUrl.parse(DocToMeApplication.prefs.getXmppServerUrl());
                if (httpUrl == null) {
                    this.mAlreadyTrying = false;
                    return;
                }

                log("connect :: Connecting to server url " + httpUrl.host());
                InetAddress addr;
                try {
                    // The host is resolved up front so the configuration can use a fixed address.
                    // A DNS failure ends this attempt.
                    addr = InetAddress.getByName(httpUrl.host());
                } catch (UnknownHostException e) {
                    logException(e);
                    this.mAlreadyTrying = false;
                    return;
                }

                log("connect :: Connecting to server url " + addr);
                // The stored user JID is reduced to its domain part, which becomes the XMPP
                // service domain.
                DomainBareJid domainJid = JidCreate.domainBareFrom(JidCreate.domainBareFrom(DocToMeApplication.prefs.getXmppJid()));
                if (BuildUtil.isLive()) {
                    SmackConfiguration.DEBUG = false;
                }

                log("connect :: Connecting to server url " + domainJid);
                // The username is the JID localpart from getXmppUsernameOnly() and the resource is
                // the app build version. The port comes from the parsed URL; OkHttp returns the
                // scheme's default when none is written, so an https URL without a port gives 443.
                // TLS is mandatory and uses the context from getCustomSslContext(). The socket
                // connect timeout is 10000 ms.
                XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder()
                        .setUsernameAndPassword(getXmppUsernameOnly(), DocToMeApplication.prefs.getXmppPassword())
                        .setXmppDomain(domainJid)
                        .setResource(BaseService.getBuildVersion(mApplicationContext))
                        .setPort(httpUrl.port())
                        .setHostAddress(addr)
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                        .setSslContextFactory(this::getCustomSslContext)
                        .setSendPresence(true)
                        .setConnectTimeout(10000);
                // The Smack debugger is attached only on non-live builds. Live builds also switch
                // off SmackConfiguration.DEBUG above.
                if (!BuildUtil.isLive()) {
                    builder.enableDefaultDebugger();
                }

                XMPPTCPConnectionConfiguration config = builder.build();

                // Create the connection
                mConnection = new XMPPTCPConnection(config);
                // Every blocking request on this connection (login, room info, archive queries,
                // pings) waits at most 15000 ms for its reply.
                mConnection.setReplyTimeout(15000);
            }

            // Connect
            mConnection.addConnectionListener(this);
            log("connect :: Connecting to server 2");
            log("Calling connect() ");
            if (!mConnection.isConnected()) {
                log("connect :: Connecting to server 3");
                // Blocks for the TCP, TLS and SASL exchange. Any failure throws into the catch
                // below, which only clears mAlreadyTrying.
                mConnection.connect().login();
            }

            log("connect :: Connecting to server 4");
            // Pinging and a fixed-delay reconnection policy are set up only after a successful
            // login.
            setPingAndReconnect(mConnection);
            log(" login() Called ");
            this.mAlreadyTrying = false;
        } catch (Exception e) {
            logException(e);
            this.mAlreadyTrying = false;
        }
    }

    /**
     * Returns the unescaped localpart of the stored JID, so "user@host" gives "user". If the JID
     * has no localpart or does not parse, the stored string is returned unchanged.
     */
    private String getXmppUsernameOnly() {
        String jidString = DocToMeApplication.prefs.getXmppJid();
        try {
            Jid jid = JidCreate.from(jidString);
            Localpart jidOnly = jid.getLocalpartOrNull();
            if (jidOnly != null) {
                return jidOnly.asUnescapedString();
            }
        } catch (Exception e) {
            logException(e);
        }

        return jidString;
    }

    /**
     * The online flag is kept in the ComManager singleton, not in this object.
     */
    private void setIsUserOnline(boolean status) {
        getComInstance().setCurrentUserStatus(status);
    }

    private ComManager getComInstance() {
        return ComManager.getInstance(mApplicationContext);
    }

    /**
     * ChatManager is a per-connection singleton in Smack. Calling this with a new connection gives
     * a new manager, and incomingMessageListener is attached to it. A null connection leaves
     * mSingleChatManager as it was.
     */
    private void initSingleChatListener(XMPPConnection connection) {
        if (connection == null) {
            return;
        }

        mSingleChatManager = ChatManager.getInstanceFor(connection);
        mSingleChatManager.addIncomingListener(incomingMessageListener);
    }

    /**
     * Copies the data of every custom extension on the stanza into the cache row. Each reader
     * checks for its own element and handles its own errors, so a broken extension does not block
     * the others. The tagged-users reader writes nothing into the row and only loads tagged users
     * that are not stored yet.
     */
    private void checkStanzaForCustomExtensions(Stanza message, MessageCache dbMessage) {
        putReplyMessageFromExtension(message, dbMessage);
        putForwardMessageFromExtension(message, dbMessage);
        putAttachmentFromExtension(message, dbMessage);
        putPatientDataFromExtension(message, dbMessage);
        putTaggedInfoFromExtension(message, dbMessage);
        putExtraDataFromExtension(message, dbMessage);
    }

    // ===================================================================================
    // PRIVATE FUNCTIONS
    // ===================================================================================
    private boolean isMessageBodyNotNull(Stanza message, String text) {
        if (message == null) {
            return false;
        } else {
            return TextUtils.isValidValues(text) ||
                    message.hasExtension("attachment", "attachment:custom:client")
                    || message.hasExtension("patientData", "patientData:custom:client");
        }
    }

    /**
     * Builds the room manager and accepts every room invitation automatically. For each invitation
     * it joins without server history, attaches the room message and presence listeners, reads the
     * room info to store a dialog, then pulls the room archive. Auto-join on reconnect makes Smack
     * rejoin the rooms joined here after the session is restored.
     */
    private void initMultiChatManager(XMPPConnection connection) {
        if (connection == null) {
            return;
        }

        mMultiUserChatManager = MultiUserChatManager.getInstanceFor(connection);
        mMultiUserChatManager.addInvitationListener((conn, inviteTo, inviter, reason, password, message, invitationExtension) -> {
            log("addInvitationListener, room: " + inviteTo.toString());
            try {
                String roomId = inviteTo.getRoom().asEntityBareJidString();
                // History is not requested on join because loadMucHistory() fetches it from the
                // archive right after, with archive ids attached.
                inviteTo.join(inviteTo.getEnterConfigurationBuilder(getNickName())
                        .requestNoHistory()
                        .build());

                inviteTo.addMessageListener(mMucMessageListener);
                inviteTo.addParticipantListener(mMucPresenceListener);// listen for new presence events
                RoomInfo info = mMultiUserChatManager.getRoomInfo(inviteTo.getRoom());

                MultiUserChat multiUserChat = mMultiUserChatManager.getMultiUserChat(inviteTo.getRoom().asEntityBareJid());
                multiUserChat.getModerators();

                ArrayList<IMUser> participants = getParticipantsFromInfo(info);
                // The dialog takes the room name and the member list built from the owners list,
                // minus the current user.
                ChatDialog dialog = addDialogToLocalDb(info.getName(), roomId, participants);

                loadMucHistory(dialog);
            } catch (Exception e) {
                logException(e);
            }
        });

        mMultiUserChatManager.setAutoJoinOnReconnect(true);
    }

    /**
     * Builds a TLS context whose only trust manager is MemorizingTrustManager, with no client key
     * managers and a fresh SecureRandom. If the context cannot be built, null is handed back to
     * the configuration's SSL factory.
     */
    private SSLContext getCustomSslContext() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            MemorizingTrustManager tm = new MemorizingTrustManager(mApplicationContext);
            sc.init(null, new X509TrustManager[]{tm}, new SecureRandom());
            return sc;
        } catch (Exception e) {
            log(e.getMessage());
            return null;
        }
    }

    // ===================================================================================
    // PUBLIC FUNCTIONS
    // ===================================================================================
    public void sendMessage(Message message, String to, ArrayList<String> taggedUsersJids) {
        log("Sending message to :" + to);
        validateSingleChatMan();
        // An empty or missing body is replaced with a single space before sending, so the stanza
        // still has a body element even for attachment-only messages.
        validateMessageBody(message);

        EntityBareJid toEntity = null;
        try {
            toEntity = JidCreate.entityBareFrom(to);
            message.setTo(toEntity);
        } catch (XmppStringprepException e) {
            logException(e);
        }

        try {
            // The arguments are stanza id, local send time, recipient bare JID, sender JID, body,
            // chat type, room id and archive id. Room and archive id are empty for a direct
            // message. addSingleUserMessageToDb() fills in the archive id later when the same
            // stanza id comes back from the archive.
            MessageCache dbMessage = new MessageCache(message.getStanzaId(), System.currentTimeMillis(),
                    message.getTo().asBareJid().toString(), IMUtil.getUserJid(), message.getBody(),
                    "chat_single", "", "");
            checkStanzaForCustomExtensions(message, dbMessage);

            // Deleting first means a retried send with the same stanza id replaces the old row and
            // does not add a second one.
            if (getMessagesDao().isItemExist(message.getStanzaId())) {
                getMessagesDao().deleteByStanzaId(message.getStanzaId());
            }

            getMessagesDao().insert(dbMessage);

            NotificationHelper.playMessageSound(mApplicationContext, false);
            // The listener is registered before send() so the acknowledgement cannot arrive before
            // anyone is listening. Smack only accepts it once stream management has been enabled
            // (authenticated() turns it on). If registration is refused, the outer catch is
            // reached before send().
            mConnection.addStanzaIdAcknowledgedListener(message.getStanzaId(), stanza -> {
                try {
                    log("sendMessage, processStanza" + stanza.toString());
                    ArrayList<IMUser> participants = new ArrayList<>();
                    participants.add(UsersDatabaseManager.getUserByJId(to));

                    getComInstance().performChatNotificationService(to, "", participants, false, taggedUsersJids, dbMessage, null);

                    dbMessage.setSync(true);
                    getMessagesDao().update(dbMessage);
                    getComInstance().processSingleChatMessageSent(to, dbMessage.getId());
                } catch (Exception e) {
                    logException(e);
                }
            });

            mSingleChatManager.chatWith(toEntity).send(message);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Copies the quoted message body, id and sender into the row. The cast works because
     * authenticated() registered CustomReplyMessageExtention.Provider for this element and
     * namespace. Any other object makes the cast throw, and the catch then leaves the reply fields
     * empty.
     */
    private void putReplyMessageFromExtension(Stanza message, MessageCache dbMessage) {
        if (dbMessage == null) {
            dbMessage = new MessageCache();
        }

        if (message != null && message.hasExtension("reply", "reply:custom:client")) {
            try {
                CustomReplyMessageExtention replyExtension = (CustomReplyMessageExtention) message.getExtension("reply:custom:client");
                dbMessage.setReplyMessageBody(replyExtension.getMessageBody());
                dbMessage.setReplyMessageId(replyExtension.getMessageId());
                dbMessage.setReplyMessageSenderJid(replyExtension.getSenderJid());
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * Does not touch the cache row. For every tagged JID not yet in the user table, it asks
     * ComManager to load that user with the "tagged_users" source.
     */
    private void putTaggedInfoFromExtension(Stanza message, MessageCache dbMessage) {
        if (message != null && message.hasExtension("taggedUsers", "taggedUsers:custom:client")) {
            try {
                CustomTaggedInfoExtension taggedInfoExtension = (CustomTaggedInfoExtension) message.getExtension("taggedUsers:custom:client");
                if (taggedInfoExtension != null && ListUtil.isValidList(taggedInfoExtension.getTaggedInfoList())) {
                    for (TaggedInfoModel model : taggedInfoExtension.getTaggedInfoList()) {
                        if (!UsersDatabaseManager.isUserExist(model.getJid())) {
                            getComInstance().loadMissingProvider(model.getJid(), "tagged_users", true);
                        }
                    }
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * Copies the original sender and message id of a forwarded message from the custom forward
     * extension into the row.
     */
    private void putForwardMessageFromExtension(Stanza message, MessageCache dbMessage) {
        if (dbMessage == null) {
            dbMessage = new MessageCache();
        }

        if (message != null && message.hasExtension("forward", "forward:custom:client")) {
            try {
                CustomForwardMessageExtention extension = (CustomForwardMessageExtention) message.getExtension("forward:custom:client");
                dbMessage.setForwardSenderJid(extension.getMessageSender());
                dbMessage.setForwardMessageId(extension.getMessageId());
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * Copies MIME type, path, title, uuid and size from the custom attachment extension. A
     * non-empty attachment uuid is one of the values that later lets a row with no text pass the
     * content checks.
     */
    private void putAttachmentFromExtension(Stanza message, MessageCache dbMessage) {
        if (dbMessage == null) {
            dbMessage = new MessageCache();
        }

        if (message != null && message.hasExtension("attachment", "attachment:custom:client")) {
            try {
                CustomAttachmentMessageExtention attachmentExtension = (CustomAttachmentMessageExtention) message.getExtension("attachment:custom:client");
                dbMessage.setAttachmentMimeType(attachmentExtension.getAttachmentMimeType());
                dbMessage.setAttachmentPath(attachmentExtension.getAttachmentPath());
                dbMessage.setAttachmentTitle(attachmentExtension.getAttachmentTitle());
                dbMessage.setAttachmentUuid(attachmentExtension.getAttachmentUuid());
                dbMessage.setAttachmentSize(attachmentExtension.getAttachmentSize());
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * Copies the sender's display name and provider NPI carried in the custom extra-data
     * extension.
     */
    private void putExtraDataFromExtension(Stanza message, MessageCache dbMessage) {
        if (dbMessage == null) {
            dbMessage = new MessageCache();
        }

        if (message != null && message.hasExtension("extra", "extra:custom:client")) {
            try {
                CustomExtraDataMessageExtension extension = (CustomExtraDataMessageExtension) message.getExtension("extra:custom:client");
                dbMessage.setSenderName(extension.getSenderName());
                dbMessage.setProviderNPI(extension.getProviderNPI());
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * Copies the patient fields (date of birth, MRN, gender, name, pid, uuid, data type, encounter
     * id) from the patient-data extension. The patient-data uuid also counts as content in the
     * later content checks.
     */
    private void putPatientDataFromExtension(Stanza message, MessageCache dbMessage) {
        if (dbMessage == null) {
            dbMessage = new MessageCache();
        }

        if (message != null && message.hasExtension("patientData", "patientData:custom:client")) {
            try {
                CustomPatientDataMessageExtension patientDataExtension = (CustomPatientDataMessageExtension) message.getExtension("patientData:custom:client");
                dbMessage.setPatientDataDob(patientDataExtension.getAttachmentPatDob());
                dbMessage.setPatientDataMrn(patientDataExtension.getAttachmentPatMrn());
                dbMessage.setPatientDataGender(patientDataExtension.getAttachmentPatGender());
                dbMessage.setPatientDataPatName(patientDataExtension.getAttachmentPatName());
                dbMessage.setPatientDataPid(patientDataExtension.getAttachmentPid());
                dbMessage.setPatientDataUuid(patientDataExtension.getAttachmentUuid());
                dbMessage.setPatientDataType(patientDataExtension.getAttachmentDataType());
                dbMessage.setPatientEncId(patientDataExtension.getEncounterId());
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * Rebuilds the chat manager after disconnect() cleared it. With no connection it stays null.
     */
    private void validateSingleChatMan() {
        if (mSingleChatManager == null) {
            initSingleChatListener(mConnection);
        }
    }

    /**
     * The room manager is created only while the session is connected, authenticated and logged
     * in, so callers must still handle a null manager.
     */
    private void validateMUCChatMan() {
        if (mMultiUserChatManager == null && isChatConnected()) {
            initMultiChatManager(mConnection);
        }
    }

    /**
     * Disconnects the connection.
     */
    public void disconnect() {
        log("Disconnecting from server ");
        isServiceDisconnected = true;
        this.mAlreadyTrying = false;

        try {
            if (isChatConnected()) {
                mConnection.removeAllStanzaAcknowledgedListeners();
                mConnection.removeConnectionListener(this);
                mConnection.removeAllRequestAckPredicates();
                if (mSingleChatManager != null) {
                    mSingleChatManager.removeIncomingListener(incomingMessageListener);
                    mSingleChatManager = null;
                }

                if (isValidMChatManger()) {
                    // Each stored dialog id is treated as a room JID. A dialog that does not parse
                    // or cannot be left is skipped by the inner catch, so the remaining rooms are
                    // still released.
                    log("disconnect() mMultiUserChatManager, dialogCount: " + getChatDialogDao().loadAll().length);
                    for (ChatDialog dialog : getChatDialogDao().loadAll()) {
                        try {
                            MultiUserChat multiUserChat = mMultiUserChatManager.getMultiUserChat(JidCreate.entityBareFrom(dialog.getId()));
                            multiUserChat.removeMessageListener(mMucMessageListener);
                            multiUserChat.removeParticipantListener(mMucPresenceListener);
                            if (multiUserChat.isJoined()) {
                                multiUserChat.leave();
                            }
                        } catch (Exception e) {
                            logException(e);
                        }
                    }

                    mMucPresenceListener = null;
                    mMucMessageListener = null;
                    mMultiUserChatManager = null;
                }

                ComManager.stopMessagesCachedThread();
                stopChatHistoryThread();

                if (roster != null) {
                    roster.removeRosterListener(mRosterListener);
                    roster = null;
                }
            }

            if (mConnection != null) {
                mConnection.removeConnectionListener(this);
                if (mConnection.isConnected()) {
                    // Unavailable presence with an empty status, priority 1 and away mode, so
                    // contacts see the user go offline before the stream closes.
                    Presence presence = new Presence(Presence.Type.unavailable, "", 1, Presence.Mode.away);
                    mConnection.sendStanza(presence);
                    mConnection.disconnect();
                    // Closes the socket right away without waiting for stream-close handshakes,
                    // after the orderly disconnect above.
                    mConnection.instantShutdown();
                    log("Connection Disconnected");
                }

                setIsUserOnline(false);
            }
        } catch (Exception e) {
            logException(e);
        }

        // Clearing the connection means the next connect() builds a fresh configuration and
        // connection object.
        mConnection = null;
        mCarbonManager = null;
    }

    /**
     * Stops only the thread most recently started by loadChatHistory().
     */
    public void stopChatHistoryThread() {
        CustomThread.stopThread(userHistoryThread);
    }

    /**
     * Socket-level connection is up but login may not have finished. If the connection is not yet
     * authenticated, login is retried on a worker thread, because login blocks. The online flag
     * stays false until authenticated().
     */
    @Override
    public void connected(final XMPPConnection connection) {
        QBBackgroundService.sConnectionState = ConnectionState.CONNECTED;
        log("Connected Successfully");
        this.mAlreadyTrying = false;
        CustomThread.getInstance().startThreadCall(() -> {
            if (mConnection != null && (!mConnection.isConnected() || !mConnection.isAuthenticated())) {
                try {
                    mConnection.login();
                } catch (Exception e) {
                }
            }
        });
        setIsUserOnline(false);
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        log("Authenticated Successfully resumed :: " + resumed);
        this.mAlreadyTrying = false;

        if (isServiceDisconnected) {
            return;
        }

        if (DocToMeApplication.isNotLoggedIn()) {
            return;
        }

        // The acknowledgement listeners in sendMessage() and sendGroupMessage() depend on stream
        // management being enabled.
        mConnection.setUseStreamManagement(true);
        mConnection.setUseStreamManagementResumption(true);

        // Providers map each element name and namespace pair to its parser. Without them, the
        // getExtension casts in the put*FromExtension readers would fail.
        ProviderManager.addExtensionProvider("reply", "reply:custom:client", new CustomReplyMessageExtention.Provider());
        ProviderManager.addExtensionProvider("forward", "forward:custom:client", new CustomForwardMessageExtention.Provider());
        ProviderManager.addExtensionProvider("attachment", "attachment:custom:client", new CustomAttachmentMessageExtention.Provider());
        ProviderManager.addExtensionProvider("patientData", "patientData:custom:client", new CustomPatientDataMessageExtension.Provider());
        ProviderManager.addExtensionProvider("taggedUsers", "taggedUsers:custom:client", new CustomTaggedInfoExtension.Provider());
        ProviderManager.addExtensionProvider("extra", "extra:custom:client", new CustomExtraDataMessageExtension.Provider());

        QBBackgroundService.sConnectionState = ConnectionState.CONNECTED;
        setIsUserOnline(true);
        if (!resumed) {
            deleteOldChatForToFetchNewIds();
        }

        // With no main activity instance the user goes on as unavailable, otherwise as available.
        // setPresence() also updates the online flag to match.
        if (MainActivity.sMainInstance == null) {
            setPresence(Presence.Type.unavailable);
        } else {
            setPresence(Presence.Type.available);
        }

        initCarbonManager(connection);
        initSingleChatListener(connection);
        initMultiChatManager(connection);

        // add listeners
        log("Authenticated GET ENTRIES");
        initRoster(connection);
        if (!resumed) {
            loadRosterEntriesInDb();
        }
        getComInstance().updateChatService(true);
        if (!resumed) {
            loadChatHistory();
        }

        // Joins every stored room and attaches the room listeners. That method calls
        // Util.throwIfIsOnMainThread, and this callback reaches it directly.
        setIncomingMessageListenerForMuc();
        setPingAndReconnect(connection);

        // Listen for chat state changes of the chat partners.
        ChatStateManager.getInstance(mConnection).addChatStateListener((chat1, state, message) -> {
            try {
                String jid = chat1.getXmppAddressOfChatPartner().asEntityBareJidString();
                onChatStateReceived(jid, jid, state);
            } catch (Exception e) {
                logException(e);
            }
        });

        // Receipts are returned for every incoming message that requests one, and outgoing
        // messages automatically request receipts.
        DeliveryReceiptManager.getInstanceFor(mConnection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        DeliveryReceiptManager.getInstanceFor(mConnection).autoAddDeliveryReceiptRequests();
        DeliveryReceiptManager.getInstanceFor(mConnection).addReceiptReceivedListener((fromJid, toJid, receiptId, receipt) -> {
            log("onReceiptReceived fromJidL" + fromJid + ", toJid" + toJid + ", receiptId: " + receiptId + "receipt: " + receipt.toString());
        });
    }

    /**
     * Sets a 5 second keep-alive ping interval, pings the server right away, and attaches this
     * object as a connection listener. It then enables fixed-delay automatic reconnection every 10
     * seconds. The reconnection listener is removed before it is added again, so repeated calls
     * from connect() and authenticated() leave one copy.
     */
    private void setPingAndReconnect(XMPPConnection connection) {
        PingManager p = PingManager.getInstanceFor(connection);

        // Setting ping interval to 5 seconds.
        p.setPingInterval(5);
        try {
            p.pingMyServer();
            p.pingMyServer(true, 10);
            p.pingServerIfNecessary();
            mConnection.addConnectionListener(this);
        } catch (Exception e) {
            logException(e);
        }

        // This default applies to connections created after this point. The existing connection is
        // switched on explicitly just below.
        ReconnectionManager.setEnabledPerDefault(true);
        ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(mConnection);

        if (reconnectionManager != null) {
            reconnectionManager.enableAutomaticReconnection();
            reconnectionManager.setFixedDelay(10); // in seconds
            reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.FIXED_DELAY);
            reconnectionManager.removeReconnectionListener(reconnectionListener);
            reconnectionManager.addReconnectionListener(reconnectionListener);
        }
    }

    /**
     * Receives Smack's reconnection countdown and failure events and passes any failure exception
     * to logException.
     */
    ReconnectionListener reconnectionListener = new ReconnectionListener() {
        @Override
        public void reconnectingIn(int seconds) {
            log("reconnectionManager ::reconnectingIn --" + seconds);
        }

        @Override
        public void reconnectionFailed(Exception e) {
            log("reconnectionManager ::reconnectionFailed");
            logException(e);
        }
    };

    /**
     * Starts loadChatUsersHistory on a new plain thread each call, keeping the archive queries off
     * the caller's thread.
     */
    public void loadChatHistory() {
        try {
            userHistoryThread = new Thread(this::loadChatUsersHistory);
            userHistoryThread.start();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Only the composing state counts as typing. Gone, paused, active and inactive all report
     * false, so composing gives true and paused gives false. Nothing is reported when no
     * typing-status listener is set on ComManager.
     */
    private void onChatStateReceived(String jid, String fullJid, ChatState state) {
        try {
            boolean active = false;
            if (ChatState.composing.equals(state)) {
                log("Chat State " + fullJid + " is typing..");
                active = true;
            } else if (ChatState.gone.equals(state)) {
                log("Chat State " + fullJid + " has left the conversation.");
            } else if (ChatState.paused.equals(state)) {
                log("Chat State " + fullJid + " has paused.");
            } else {
                log("Chat State " + fullJid + ": " + state.name());
            }

            if (getComInstance().isValidChatTypingStatusListener()) {
                getComInstance().getOnChatTypingStatusListener().onChatTypingStatusUpdated(jid, fullJid, active);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * A one-time wipe of every stored message, guarded by a preference flag. The flag is set
     * before the delete, so the wipe runs at most once even across later logins.
     */
    private void deleteOldChatForToFetchNewIds() {
        if (!DocToMeApplication.prefs.isDeletedOldMessagesForNewIds()) {
            DocToMeApplication.prefs.setDeletedOldMessagesForNewIds(true);
            // Delete old messages to fetch new data.
            getMessagesDao().deleteAll();
        }
    }

    /**
     * Uses the user's full JID string as the room nickname. That is why room presences and
     * messages carry the member's JID in the resource part. The value is cached after the first
     * successful parse; a failed parse returns null and is retried on the next call.
     */
    private Resourcepart getNickName() {
        if (this.nickname != null) {
            return this.nickname;
        }

        try {
            this.nickname = Resourcepart.from(IMUtil.getUserJid());
        } catch (XmppStringprepException e) {
            logException(e);
        }

        return this.nickname;
    }

    /**
     * Registers a listener for carbon copies, which are messages sent or received by the user's
     * other clients. Each copy's forwarded message is stored with self-sync false, and a carbon
     * broadcast names the copy's recipient and the forwarded stanza id. Carbons are then enabled
     * on the server, and that call blocks for the reply.
     */
    private void initCarbonManager(XMPPConnection connection) {
        validateCarbonManager(connection);

        try {
            mCarbonManager.addCarbonCopyReceivedListener((direction, carbonCopy, wrappingMessage) -> {
                log("onCarbonCopyReceived, ");
                if (wrappingMessage != null) {
                    boolean forGroupChat = wrappingMessage.getType() == Message.Type.groupchat;
                    // The carbon element is looked up on the wrapping message by the carbons
                    // namespace.
                    CarbonExtension carbonExtension = (CarbonExtension) wrappingMessage.getExtension("urn:xmpp:carbons:2");
                    if (carbonExtension != null) {
                        Forwarded<Message> forwarded = carbonExtension.getForwarded();
                        if (forwarded != null) {
                            addSingleUserMessageToDb(forwarded, forGroupChat, false);
                            sendIntentForCarbonMessage(carbonCopy.getTo().asBareJid().toString(), forwarded.getForwardedStanza().getStanzaId());
                        }
                    }
                }
            });

            mCarbonManager.enableCarbons();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Sends an app-local "message_carbon" broadcast naming the conversation and the message id, so
     * open screens can refresh that one message.
     */
    private void sendIntentForCarbonMessage(String forUser, String messageId) {
        try {
            Intent intent = new Intent("message_carbon");
            intent.setPackage(mApplicationContext.getPackageName());
            intent.putExtra("b_for", forUser);
            intent.putExtra("b_message_id", messageId);
            LocalBroadcastManager.getInstance(mApplicationContext).sendBroadcast(intent);
        } catch (Exception e) {
            logException(e);
        }
    }

    private void validateCarbonManager(XMPPConnection connection) {
        if (mCarbonManager == null) {
            mCarbonManager = CarbonManager.getInstanceFor(connection);
        }
    }

    /**
     * Refreshes archive history from the server's chat list. If ChatUnreadCountModel already holds
     * valid data, that list is used as it is (alreadyLoading true). Otherwise the unread-count
     * service is called first, and history runs only if it reports chats (alreadyLoading false).
     */
    private void loadChatUsersHistory() {
        if (!isConnectionValid()) {
            return;
        }

        try {
            if (ChatUnreadCountModel.getInstance().isValidData()) {
                updateChatHistory(true);
            } else {
                getComInstance().performLoadUnreadCountService(false, hasChat -> {
                    if (hasChat) {
                        updateChatHistory(false);
                    }
                }, false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on a new single-thread executor, which shuts itself down after its one task. After a
     * fresh API load, dialogs missing from the server chat list are deleted. Then every listed
     * room is joined and its archive read, and every listed contact with a stored user has its
     * archive read. isExist ends up holding the last room's lookup, or false after a contact with
     * no stored user. The chat-update listener fires when that is false or the load was fresh.
     */
    private void updateChatHistory(boolean alreadyLoading) {
        try {
            final ScheduledExecutorService exs = Executors.newSingleThreadScheduledExecutor();
            exs.execute(() -> {
                if (ChatUnreadCountModel.getInstance().isValidChats()) {
                    log("loadChatUsersHistory,  Chat READ API Size: " + AdapterUtil.getItemCount(ChatUnreadCountModel.getInstance().getChats()));
                    if (!alreadyLoading) {
                        for (ChatDialog dialog : getChatDialogDao().loadAll()) {
                            // A dialog is kept only if some server chat entry has the same JID as
                            // the dialog id.
                            if (!ChatUnreadCountModel.getInstance().getChats().stream().anyMatch(chatModelInfo -> TextUtils.areTwoStringEqual(chatModelInfo.getJid(), dialog.getId()))) {
                                getChatDialogDao().delete(dialog);
                                log("loadChatUsersHistory, removing dialog because it doesnt exist in get_chats api, name: " + dialog.getName());
                            }
                        }
                    }

                    boolean isExist = false;
                    for (ChatModelInfo info : ChatUnreadCountModel.getInstance().getChats()) {
                        if (isJidMuc(info.getJid())) {
                            isExist = getChatDialogDao().isItemExist(info.getJid());
                            joinRoomAndLoadHistory(info.getJid(), info.isNursingHomeChat(), info.isUserRoomOwner());
                        } else {
                            IMUser user = UsersDatabaseManager.getUserByJId(info.getJid());
                            if (user == null) {
                                isExist = false;
                            }

                            loadUserHistory(user);
                        }
                    }

                    if (!isExist || !alreadyLoading) {
                        notifyMessagesUpdated();
                    }
                }

                exs.shutdown();
            });
        } catch (Exception e) {
        }
    }

    private void addLastMessageFromApiToDb(LastChatMessageModel message, boolean forGroupChat) {
        if (message == null) {
            log("addLastMessageFromApiToDb lastMessage is NULL");
            return;
        }

        MessageCache messageCache = new MessageCache(message.messageId, message.timeStamp, message.to, message.from,
                message.body, forGroupChat ? "chat_group" : "chat_single", message.roomId, message.mamId);

        messageCache.setSync(true);
        messageCache.setSelfSync(true);

        if (!TextUtils.isAnyValidValues(message.body, messageCache.getPatientDataUuid(), messageCache.getAttachmentUuid())) {
            log("addLastMessageFromApiToDb, last message body is NULL for " + message.from);
            return;
        }

        getMessagesDao().insert(messageCache);
    }

    /**
     * Stores or refreshes the room dialog, joins the room (isSave true), saves the owner flag and
     * pulls the room archive. Nothing happens while the session is not live.
     */
    public void joinRoomAndLoadHistory(String jid, boolean isHospitalChat, boolean isUserRoomOwner) {
        if (!isChatConnected()) {
            return;
        }

        ChatDialog dialog = addRoomInLocalDb(jid, true, isHospitalChat, false);
        getChatDialogDao().updateIsUserRoomOwner(dialog.getId(), isUserRoomOwner);
        loadMucHistory(dialog);
    }

    private ChatDialogDao getChatDialogDao() {
        return DocToMeApplication.getAppDB().chatDialogDao();
    }

    /**
     * Pulls a contact's archived messages into the local table, on a worker thread only. With no
     * local messages for the contact, or no last message for MAM, it asks for the newest 150.
     * Otherwise it asks only for messages after the stored archive id of the last message. If that
     * message has no archive id, no query is made. The chat-update listener fires only when the
     * archive returned messages.
     */
    private void loadUserHistory(IMUser user) {
        if (!isConnectionValid() || user == null) {
            return;
        }

        Util.throwIfIsOnMainThread();
        try {
            initMamManager();
            MamManager.MamQueryArgs mamQueryArgs = null;

            MessageCache dbMessage = getMessagesDao().getLastMessageForMam(user.getJid(), "chat_single");
            if (getMessagesDao().getMessages(user.getJid()).length == 0 || dbMessage == null) {
                mamQueryArgs = MamManager.MamQueryArgs.builder()
                        .limitResultsToJid(JidCreate.entityBareFrom(user.getJid()))
                        .setResultPageSize(150)
                        .queryLastPage()
                        .build();
            } else {
                if (dbMessage != null && TextUtils.isValidValues(dbMessage.getMamId())) {
                    mamQueryArgs = MamManager.MamQueryArgs.builder()
                            .limitResultsToJid(JidCreate.entityBareFrom(user.getJid()))
                            .afterUid(dbMessage.getMamId())
                            .build();
                }
            }

            if (mamQueryArgs != null) {
                MamManager.MamQuery mamQuery = mMamManager.queryArchive(mamQueryArgs);
                if (mamQuery.getMessageCount() > 0) {
                    mamQuery.getMamResultExtensions().forEach(mamResultExtension -> {
                        Forwarded<Message> forwarded = mamResultExtension.getForwarded();
                        addSingleUserMessageToDb(forwarded, false, true);
                    });

                    notifyMessagesUpdated();
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * The room version of loadUserHistory(). It queries the room's own archive, so no JID filter
     * is set. An empty local history takes the newest 150 messages; otherwise it asks only for
     * those after the last stored archive id. Results are stored as group messages with self-sync
     * true.
     */
    private void loadMucHistory(ChatDialog dialog) {
        if (!isConnectionValid()) {
            return;
        }

        validateMUCChatMan();

        MamManager.MamQueryArgs mamQueryArgs = null;

        MessageCache lastMessage = getMessagesDao().getLastMessageForMam(dialog.getId(), "chat_group");
        try {
            if (getMessagesDao().getMessagesForMuc(dialog.getId()).length == 0 || lastMessage == null) {
                mamQueryArgs = MamManager.MamQueryArgs.builder()
                        .setResultPageSize(150)
                        .queryLastPage()
                        .build();
            } else {
                if (lastMessage != null && TextUtils.isValidValues(lastMessage.getMamId())) {
                    mamQueryArgs = MamManager.MamQueryArgs.builder()
                            .afterUid(lastMessage.getMamId())
                            .build();
                }
            }

            if (mamQueryArgs != null && isChatConnected()) {
                MamManager mamManager = MamManager.getInstanceFor(mConnection, JidCreate.entityBareFrom(dialog.getId()));
                MamManager.MamQuery mamQuery = mamManager.queryArchive(mamQueryArgs);
                log("Message Count:= " + mamQuery.getMessageCount());
                if (mamQuery.getMessageCount() > 0) {
                    mamQuery.getMamResultExtensions().forEach(mamResultExtension -> {
                        addSingleUserMessageToDb(mamResultExtension.getForwarded(), true, true);
                    });
                    notifyMessagesUpdated();
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    private ChatMessagesDao getMessagesDao() {
        return DocToMeApplication.getAppDB().messagesDao();
    }

    /**
     * Returns whether the session is live right now. If a connection exists but is down or
     * unauthenticated and no attempt is running, it also sets mAlreadyTrying and starts
     * connect(false) on a background thread. The first call after a drop therefore returns false
     * while reconnecting, and calls during that attempt start nothing new.
     */
    public boolean isConnectionValid() {
        if (mConnection != null && (!mConnection.isConnected() || !mConnection.isAuthenticated())
                && !this.mAlreadyTrying) {
            this.mAlreadyTrying = true;
            CustomThread.getInstance().startOrphanThreadCall(() -> connect(false));
        }

        return isChatConnected();
    }

    /**
     * Live means a socket is connected, login has completed and the app itself is in the logged-in
     * state.
     */
    private boolean isChatConnected() {
        return mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated() &&
                DocToMeApplication.isLoggedIn();
    }

    private void initMamManager() {
        if (mMamManager == null) {
            mMamManager = MamManager.getInstanceFor(mConnection);
        }
    }

    /**
     * Returns the stored dialog for the room or a new one, and refreshes it from the server's room
     * info when the session allows. Only a new dialog gets the group type and a random colour. The
     * nursing-home flag is always overwritten. Participants are replaced, with an empty list when
     * no room info was fetched. The dialog is saved only when it has a valid name, and only a
     * saved dialog with isSave true is joined.
     */
    public ChatDialog addRoomInLocalDb(String roomJid, boolean isSave, boolean isHospitalChat, boolean notifyChat) {
        ChatDialog dialog = null;
        RoomInfo info = null;

        boolean isExist = getChatDialogDao().isItemExist(roomJid);
        try {
            dialog = isExist ? getChatDialogDao().getItemById(roomJid) : new ChatDialog(roomJid);
            // Type and color are only set up for newly created dialogs.
            if (!isExist) {
                dialog.setDialogType("chat_group");
                dialog.setDialogColor(ColorUtil.getRandColorForKey(TextUtils.isTextValid(dialog.getName()) ? dialog.getName() : roomJid));
            }
            dialog.setNursingHomeChat(isHospitalChat);
            ArrayList<IMUser> participants = new ArrayList<>();
            try {
                validateMUCChatMan();
                if (isValidMChatManger() && isChatConnected()) {
                    info = mMultiUserChatManager.getRoomInfo(JidCreate.entityBareFrom(roomJid));
                }
            } catch (Exception e) {
                logException(e);
            }

            if (info != null) {
                dialog.setName(info.getName());
                participants = getParticipantsFromInfo(info);
            }

            dialog.setParticipants(participants);
            if (TextUtils.isTextValid(dialog.getName())) {
                getChatDialogDao().insert(dialog);
                if (isSave) {
                    registerListenerForDialog(dialog);
                    if (notifyChat) {
                        notifyMessagesUpdated();
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }

        return dialog;
    }

    private boolean isValidMChatManger() {
        return mMultiUserChatManager != null;
    }

    /**
     * Builds the member list from the room's owners list, since every member added by this class
     * is made an owner. The current user is skipped, and unknown JIDs are loaded through
     * ComManager. It also attaches the room message and presence listeners. Any failure, including
     * a null manager, yields an empty list.
     */
    private ArrayList<IMUser> getParticipantsFromInfo(RoomInfo info) {
        try {
            MultiUserChat multiUserChat = mMultiUserChatManager.getMultiUserChat(info.getRoom().asEntityBareJid());
            multiUserChat.addMessageListener(mMucMessageListener);
            multiUserChat.addParticipantListener(mMucPresenceListener);
            List<Affiliate> occupants = multiUserChat.getOwners();
            if (ListUtil.isValidList(occupants)) {
                ArrayList<IMUser> users = new ArrayList<>();
                for (Affiliate affiliate : occupants) {
                    String jidString = affiliate.getJid().toString();
                    if (TextUtils.areTwoStringEqual(jidString, IMUtil.getUserJid())) {
                        continue;
                    }

                    IMUser opponent = UsersDatabaseManager.getUserByJId(jidString);
                    if (opponent == null) {
                        opponent = getComInstance().loadMissingProvider(jidString, "group_member", true);
                    }

                    if (opponent != null) {
                        users.add(opponent);
                    }
                }
                return users;
            }
        } catch (Exception e) {

        }
        return new ArrayList<>();
    }

    /**
     * Joins every stored room and attaches its listeners, but only when at least one dialog exists
     * and isConnectionValid() reports a live session. It refuses to run on the main thread.
     */
    private void setIncomingMessageListenerForMuc() {
        Util.throwIfIsOnMainThread();
        validateMUCChatMan();
        ChatDialog[] dialogs = getChatDialogDao().loadAll();

        log("setIncomingMessageListenerForMuc, Dialogs Size:" + dialogs.length);
        if (dialogs.length > 0 && isConnectionValid()) {
            for (ChatDialog dialog : dialogs) {
                registerListenerForDialog(dialog);
            }
        }

        log("setIncomingMessageListenerForMuc, end");
    }

    /**
     * Joins with the getNickName() nickname and no server history, because history comes from the
     * archive. A room that is already joined only gets its listeners added.
     */
    private void registerListenerForDialog(ChatDialog dialog) {
        validateMUCChatMan();
        if (isChatConnected()) {
            try {
                EntityBareJid entityBareJid = JidCreate.entityBareFrom(dialog.getId());
                if (isValidMChatManger()) {
                    MultiUserChat multiUserChat = mMultiUserChatManager.getMultiUserChat(entityBareJid);
                    multiUserChat.addMessageListener(mMucMessageListener);
                    multiUserChat.addParticipantListener(mMucPresenceListener);
                    if (!multiUserChat.isJoined()) {
                        multiUserChat.join(multiUserChat.getEnterConfigurationBuilder(getNickName())
                                .requestNoHistory()
                                .build());
                    }
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * Syncs every current roster entry into the user table and then sends the roster-updated
     * broadcast.
     */
    private void loadRosterEntriesInDb() {
        if (roster == null) {
            return;
        }

        Collection<RosterEntry> entries = roster.getEntries();
        log("Authenticated GET ENTRIES RECEIVED Count: " + entries.size());
        showContactListActivityWhenAuthenticated(entries);
    }

    /**
     * The static limit of 6048 sets how many presences from JIDs outside the roster Smack
     * remembers for any roster created afterwards. The existing roster is kept, but the listener
     * is added on every call.
     */
    private void initRoster(XMPPConnection connection) {
        Roster.setDefaultNonRosterPresenceMapMaxSize(6048);
        if (roster == null) {
            roster = Roster.getInstanceFor(connection);
        }

        roster.addRosterListener(mRosterListener);

    }

    /**
     * Mirrors roster changes into the user table. Added contacts are saved only if not already
     * stored. Updated contacts are always rewritten. Deleted contacts are removed if stored. Each
     * batch ends with one roster-updated broadcast, and presence changes go to
     * processUserPresence().
     */
    RosterListener mRosterListener = new AbstractRosterListener() {
        @Override
        public void entriesAdded(Collection<Jid> addresses) {
            super.entriesAdded(addresses);
            log("mRosterListener entriesAdded");
            for (Jid address : addresses) {
                if (!UsersDatabaseManager.isUserExist(address.toString())) {
                    RosterEntry entry = roster.getEntry(address.asBareJid());
                    addRosterEntryInDb(entry);
                }
            }

            sendRosterUpdatedBrodcast();
        }

        @Override
        public void entriesUpdated(Collection<Jid> addresses) {
            super.entriesUpdated(addresses);
            log("mRosterListener entriesUpdated");
            for (Jid address : addresses) {
                RosterEntry entry = roster.getEntry(address.asBareJid());
                addRosterEntryInDb(entry);
            }

            sendRosterUpdatedBrodcast();
        }

        @Override
        public void entriesDeleted(Collection<Jid> addresses) {
            super.entriesDeleted(addresses);

            log("mRosterListener entriesDeleted");
            for (Jid address : addresses) {
                if (UsersDatabaseManager.isUserExist(address.toString())) {
                    RosterEntry entry = roster.getEntry(address.asBareJid());
                    UsersDatabaseManager.deleteUser(mApplicationContext, address.toString());
                }
            }

            sendRosterUpdatedBrodcast();
        }

        @Override
        public void presenceChanged(Presence presence) {
            super.presenceChanged(presence);
            processUserPresence(presence, false);
        }
    };

    /**
     * Updates a user's online state from a presence. Room presences name the member in the
     * resource part, because members join with their JID as nickname. Roster presences use the
     * bare sender JID. A presence for the current user, compared ignoring case, also updates the
     * user's own online flag.
     */
    private void processUserPresence(Presence presence, boolean isMucPresence) {
        if (presence != null) {
            String jidString = "";
            if (isMucPresence) {
                jidString = presence.getFrom().getResourceOrEmpty().toString();
            } else {
                jidString = presence.getFrom().asBareJid().toString();
            }

            getComInstance().updateUserStatus(jidString, presence.isAvailable());
            if (TextUtils.areTwoStrEqIgnore(jidString, IMUtil.getUserJid())) {
                setIsUserOnline(presence.isAvailable());
            }
        }
    }

    /**
     * Saves a roster contact as a roster user, online only if the roster holds an available
     * presence. A contact whose colour is not a positive number gets a colour derived from its
     * JID.
     */
    private void addRosterEntryInDb(RosterEntry entry) {
        if (entry == null) {
            return;
        }

        Presence presence = null;
        if (roster != null) {
            presence = roster.getPresence(entry.getJid());
        }
        IMUser user = new IMUser(entry.getJid().toString(), getRosterEntryName(entry), (presence != null && presence.isAvailable()));
        user.setRosterEntry(true);
        if (TextUtils.isNotPositiveInt(user.getUserColor() + "")) {
            user.setUserColor(ColorUtil.getRandColorForKey(user.getJid()));
        }
        UsersDatabaseManager.saveUser(user);
    }

    /**
     * Marks the app disconnected after an orderly close and clears mAlreadyTrying so
     * isConnectionValid() may try again.
     */
    @Override
    public void connectionClosed() {
        QBBackgroundService.sConnectionState = ConnectionState.DISCONNECTED;
        log("Connectionclosed()");
        this.mAlreadyTrying = false;
        setIsUserOnline(false);
    }

    /**
     * Same state changes as connectionClosed(). Smack's ReconnectionManager, enabled in
     * setPingAndReconnect(), handles error closes on its own fixed 10 second delay.
     */
    @Override
    public void connectionClosedOnError(Exception e) {
        QBBackgroundService.sConnectionState = ConnectionState.DISCONNECTED;
        log("ConnectionClosedOnError, error " + e.toString());
        setIsUserOnline(false);
        this.mAlreadyTrying = false;
    }

    /**
     * A new incoming message handler.
     */
    private final IncomingChatMessageListener incomingMessageListener = (from, message, chat) -> {
        log("initSingleChatListener message.getBody() :" + message.getBody());
        log("initSingleChatListener message.getFrom() :" + message.getFrom());
        String messageFrom = message.getFrom().toString();

        String stanzaId = message.getStanzaId();
        String mamId = getMessageMamId(message);

        if (!TextUtils.isTextValid(stanzaId)) {
            log("incomingMessageListener, incoming message messageId is NULL for MessageFrom: " + from.toString());
            return;
        }

        String messageBody = message.getBody() == null ? "" : message.getBody();
        if (!isMessageBodyNotNull(message, messageBody)) {
            log("addSingleUserMessageToDb, incoming message body is NULL for " + message.getFrom());
            return;
        }

        if (messageFrom.contains("/")) {
            String[] parts = messageFrom.split("/");
            String jid = parts[0];

            log("The real jid is :" + jid);
            log("The message is from :" + messageFrom);
            messageFrom = jid;
        }

        Date timestamp = null;
        try {
            // A message without a delay element yields null here. The following getStamp() then
            // throws into the empty catch, and the current time is used instead.
            DelayInformation delay = (DelayInformation) message.getExtension("delay", "urn:xmpp:delay");
            timestamp = delay.getStamp();
        } catch (Exception e) {
        }

        try {
            long messageTimestamp = timestamp != null ? timestamp.getTime() : System.currentTimeMillis();
            MessageCache cache = new MessageCache(stanzaId, messageTimestamp, message.getTo().asBareJid().toString(),
                    message.getFrom().asBareJid().toString(), messageBody, "chat_single", "", mamId);
            checkStanzaForCustomExtensions(message, cache);

            getMessagesDao().insert(cache);
        } catch (Exception e) {
            Logger.logException(e);
        }

        // The broadcast goes out even if storing the row failed above.
        Intent messageIntent = new Intent("com.blikoon.rooster.newmessage");
        messageIntent.putExtra("b_from", messageFrom);
        messageIntent.putExtra("b_message_id", stanzaId);
        messageIntent.putExtra("b_body", messageBody);
        if (mApplicationContext != null) {
            LocalBroadcastManager.getInstance(mApplicationContext).sendBroadcast(messageIntent);
        }
        log("Received message from :" + messageFrom + " broadcast sent.");
        getComInstance().updateChatNotifyCountInDrawer();
    };

    /**
     * Reads the server-assigned archive id from the stanza-id element. The history loaders use it
     * later as the afterUid starting point. Returns "" when there is none.
     */
    private String getMessageMamId(Message message) {
        try {
            if (message != null) {
                StanzaIdElement sid = ((StanzaIdElement) message.getExtension("urn:xmpp:sid:0"));
                if (sid != null) {
                    return sid.getId();
                }
            }
        } catch (Exception e) {
            logException(e);
        }

        return "";
    }

    /**
     * Tells app-local receivers that the user table changed after roster processing.
     */
    private void sendRosterUpdatedBrodcast() {
        Intent localIntent = new Intent("com.blikoon.rooster.roster_updated");
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mApplicationContext);
        mLocalBroadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Builds a new group dialog with a colour derived from the room name and inserts it.
     */
    private ChatDialog addDialogToLocalDb(String mucName, String id, ArrayList<IMUser> users) {
        ChatDialog dialog = new ChatDialog(id);
        dialog.setName(mucName);
        dialog.setParticipants(users);
        dialog.setDialogType("chat_group");
        dialog.setDialogColor(ColorUtil.getRandColorForKey(mucName));

        getChatDialogDao().insert(dialog);
        return dialog;
    }

    /**
     * Creates a new group chat.
     */
    public void createGroup(String groupName, ArrayList<IMUser> occupants, boolean notifyViaMsg, UiGroupChatCreatedCallBack uiCallBack) {
        try {
            if (!ListUtil.isValidList(occupants)) {
                if (uiCallBack != null) {
                    uiCallBack.onUiGroupChatCreatedError("No occupants");
                }

                return;
            }

            validateMUCChatMan();
            List<DomainBareJid> domainBareJids = mMultiUserChatManager.getMucServiceDomains();
            if (!ListUtil.isValidList(domainBareJids)) {
                log("invalid muc domain");
                return;
            }

            DomainBareJid domain = JidCreate.domainBareFrom(domainBareJids.get(0).toString());
            String roomId = JidCreate.entityBareFrom(Localpart.from(IMUtil.getRandomGroupName()), domain).toString();
            createGroupInternally(groupName, roomId, occupants, notifyViaMsg, true, uiCallBack);
        } catch (Exception e) {
            logException(e);

            if (uiCallBack != null) {
                uiCallBack.onUiGroupChatCreatedError(e.getMessage());
            }
        }
    }

    /**
     * Creates the room on the server and configures it as a persistent, public, invite-allowing
     * room with archiving enabled. It then invites every occupant and makes each one an owner,
     * stores the dialog and records the user as owner for new groups. Optionally it posts a
     * creation notice, then registers the members with the membership service. Errors in any step
     * reach the UI callback as the exception message.
     */
    public void createGroupInternally(String groupName, String roomId, ArrayList<IMUser> occupants, boolean notifyViaMsg, boolean isCreatregNewGroup, UiGroupChatCreatedCallBack uiCallBack) {
        try {
            validateMUCChatMan();

            if (!ListUtil.isValidList(occupants)) {
                if (uiCallBack != null) {
                    uiCallBack.onUiGroupChatCreatedError("No occupants");
                }

                return;
            }

            log("createGroup title: " + groupName);
            occupants.forEach(s -> log("occupants::: " + s));
            EntityBareJid entityBareJid = JidCreate.entityBareFrom(roomId);
            log("Room Id generated: " + entityBareJid.toString());
            try {
                MultiUserChat multiUserChat = mMultiUserChatManager.getMultiUserChat(entityBareJid);

                // Create the room first.
                multiUserChat.create(getNickName())
                        .makeInstant();

                multiUserChat.grantOwnership(JidCreate.bareFrom(IMUtil.getUserJid()));
                FillableForm answerForm = multiUserChat.getConfigurationForm().getFillableForm();

                List<String> arrayList = new ArrayList<>();
                arrayList.add(mConnection.getUser().asEntityBareJidString());

                answerForm.setAnswer("muc#roomconfig_roomname", groupName);
                answerForm.setAnswer("muc#roomconfig_persistentroom", true);
                answerForm.setAnswer("muc#roomconfig_publicroom", true);
                answerForm.setAnswer("muc#roomconfig_allowinvites", true);
                answerForm.setAnswer("mam", true);

                multiUserChat.sendConfigurationForm(answerForm);
                multiUserChat.addMessageListener(mMucMessageListener);
                multiUserChat.addParticipantListener(mMucPresenceListener);// listen for new presence events

                // Invite the users to the room.
                occupants.forEach(occupant -> {
                    try {
                        final EntityBareJid jid = JidCreate.entityBareFrom(occupant.getJid());
                        multiUserChat.invite(jid, "Invited to Room");
                        multiUserChat.grantOwnership(jid);
                    } catch (Exception e) {
                        logException(e);
                    }
                });

                ArrayList<IMUser> users = new ArrayList<>();
                for (IMUser u : occupants) {
                    // Occupants without a valid full name are stored under their JID, so the
                    // dialog always has a printable name per member.
                    String fullName = u.getFullName();
                    if (!TextUtils.isValidValues(fullName)) {
                        fullName = u.getJid();
                    }

                    u.setFullName(fullName);
                    users.add(u);
                }

                ChatDialog dialog = addDialogToLocalDb(groupName, entityBareJid.toString(), users);
                if (isCreatregNewGroup) {
                    getChatDialogDao().updateIsUserRoomOwner(dialog.getId(), true);
                }

                if (notifyViaMsg) {
                    // The creation notice goes through sendGroupMessage(), so it is cached and
                    // acknowledged like any user message.
                    String msg = "@" + IMUtil.getUserBareJid() + " has created new group";
                    Message message = multiUserChat.createMessage();
                    message.setBody(msg);

                    sendGroupMessage(dialog, message, null, null);
                }

                getComInstance().performAddMemberInRoomService(dialog, occupants, true);

                if (uiCallBack != null) {
                    uiCallBack.onUiGroupChatCreatedSuccess(dialog);
                }
            } catch (Exception e) {
                logException(e);

                if (uiCallBack != null) {
                    uiCallBack.onUiGroupChatCreatedError(e.getMessage());
                }
            }
        } catch (Exception e) {
            logException(e);

            if (uiCallBack != null) {
                uiCallBack.onUiGroupChatCreatedError(e.getMessage());
            }
        }
    }

    // ===================================================================================
    // PUBLIC FUNCTIONS
    // ===================================================================================

    public void setPresence(Presence.Type type) {
        if (mConnection == null || type == null) {
            return;
        }

        Presence presence = new Presence(type);
        try {
            mConnection.sendStanza(presence);
            setIsUserOnline(presence.isAvailable());
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Sends a room message. The local row is stored first, with the room id. The recipient
     * defaults to the room JID when unset. The acknowledgement listener acts only when the server
     * returned no error: it then calls the notification service, whose callback reports success to
     * the listener and marks the message sent, and sets the sync flag. A null dialog or message
     * does nothing.
     */
    public void sendGroupMessage(ChatDialog dialog, Message mMessage, ArrayList<String> taggedUsersJids, LoadApiListener listener) {
        if (dialog == null || mMessage == null) {
            return;
        }

        validateMUCChatMan();
        validateMessageBody(mMessage);

        try {
            if (mMessage.getTo() == null) {
                mMessage.setTo(JidCreate.from(dialog.getId()));
            }

            MessageCache cache = new MessageCache(mMessage.getStanzaId(), System.currentTimeMillis(),
                    mMessage.getTo().asBareJid().toString(), IMUtil.getUserJid(), mMessage.getBody(),
                    "chat_group", dialog.getId(), "");
            checkStanzaForCustomExtensions(mMessage, cache);

            getMessagesDao().insert(cache);

            NotificationHelper.playMessageSound(mApplicationContext, false);

            mConnection.addStanzaIdAcknowledgedListener(mMessage.getStanzaId(), stanza -> {
                try {
                    log("sendMessage, processStanza" + stanza.toString());
                    if (stanza.getError() == null) {
                        getComInstance().performChatNotificationService(dialog.getId(), dialog.getName(),
                                dialog.getParticipants(), true, taggedUsersJids, cache, success -> {
                                    if (listener != null) {
                                        listener.onLoadData(success);
                                    }

                                    getComInstance().processSingleChatMessageSent(dialog.getId(), cache.getId());
                                });

                        cache.setSync(true);
                        getMessagesDao().update(cache);
                    }
                } catch (Exception e) {
                    logException(e);
                }
            });

            MultiUserChat chat = mMultiUserChatManager.getMultiUserChat(JidCreate.entityBareFrom(dialog.getId()));
            chat.sendMessage(mMessage);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * A null or empty body becomes a single space, so "" becomes " ". Existing text is left
     * unchanged.
     */
    private void validateMessageBody(Message mMessage) {
        if (mMessage.getBody() == null || mMessage.getBody().isEmpty()) {
            mMessage.setBody(" ");
        }
    }

    // ===================================================================================
    // HELPING FUNCTIONS
    // ===================================================================================

    private String getRosterEntryName(RosterEntry entry) {
        if (entry == null) {
            return "";
        }

        String name = entry.getJid().toString().split("@")[0];
        if (entry.getName() == null) {
            IMUser user = getComInstance().loadMissingProvider(entry.getJid().toString(), "", false);
            if (user != null) {
                name = user.getFullName();
            }
        } else {
            name = entry.getName();
        }

        return name;
    }

    /**
     * Called after login with every roster entry. New contacts are added as roster users. Stored
     * contacts get their tag cleared and, if their colour is not positive, a JID-derived colour. A
     * single roster-updated broadcast follows.
     */
    private void showContactListActivityWhenAuthenticated(Collection<RosterEntry> entries) {
        for (RosterEntry entry : entries) {

            if (!UsersDatabaseManager.isUserExist(entry.getJid().toString())) {
                addRosterEntryInDb(entry);
            } else {
                IMUser user = getComInstance().getUserByJId(entry.getJid().toString());
                UsersDatabaseManager.updateUserTag(user.getJid(), "");
                if (TextUtils.isNotPositiveInt(user.getUserColor() + "")) {
                    user.setUserColor(ColorUtil.getRandColorForKey(user.getJid()));
                    UsersDatabaseManager.updateUserColor(user.getJid(), user.getUserColor());
                }
            }
        }

        sendRosterUpdatedBrodcast();

        log("Sent the broadcast that we are authenticated and logged in");
    }

    // ===================================================================================
    // INTERFACE CALLBACKS
    // ===================================================================================

    /**
     * A new conference message handler.
     */
    private MessageListener mMucMessageListener = message -> {
        if (DocToMeApplication.isNotLoggedIn()) {
            log("getMucMessageListener isNotLoggedIn for message: " + message.asBuilder().toString());
            return;
        }

        try {
            log("getMucMessageListener from :" + message);
            String from = message.getFrom().toString();
            log("getMucMessageListener from :" + from);
            // The room id is the bare room JID. The return inside this try ends the whole listener
            // when the sender string is not valid.
            String roomId = message.getFrom().asEntityBareJidIfPossible().toString();
            if (!TextUtils.isValidValues(from)) {
                log("getMucMessageListener from is null value so Ignoring for roomId:" + roomId);
                return;
            }
        } catch (Exception e) {
            logException(e);
        }

        // The database and network work runs through ComManager.asyncGo so the listener thread
        // returns at once.
        ComManager.asyncGo(() -> {
            Util.throwIfIsOnMainThread();
            String jidString = message.getFrom().getResourceOrEmpty().toString();
            String roomJid = message.getFrom().asEntityBareJidIfPossible().toString();
            if (!TextUtils.isValidValues(jidString)) {
                return;
            }

            if (TextUtils.isTextValid(jidString)) {
                try {
                    // Turns the member JID taken from the nickname into an unescaped bare JID, so
                    // it compares equal to stored user JIDs.
                    BareJid jid = JidCreate.bareFrom(jidString).asBareJid();
                    jidString = jid.asUnescapedString();
                } catch (Exception e) {
                    logException(e);
                }
            }

            final String senderJid = jidString;
            boolean isCarbonMessage = TextUtils.areTwoStringEqual(jidString, IMUtil.getUserJid());
            String messageBody = message.getBody() == null ? "" : message.getBody();
            if (!isMessageBodyNotNull(message, messageBody)) {
                log("getMucMessageListener, incoming message body is NULL for room" + roomJid);
                if (!isCarbonMessage) {
                    // The chat-state element's name is the state itself, so "composing" maps to
                    // ChatState.composing and is reported for this room and sender.
                    ExtensionElement element = message.getExtension("http://jabber.org/protocol/chatstates");
                    if (element != null && element.getElementName() != null) {
                        ChatState state = ChatState.valueOf(element.getElementName());
                        onChatStateReceived(roomJid, jidString, state);
                    }
                }

                return;
            }

            Date timestamp = null;
            try {
                DelayInformation delay = (DelayInformation) message.getExtension("delay", "urn:xmpp:delay");
                if (delay != null) {
                    timestamp = delay.getStamp();
                }
            } catch (Exception e) {
            }

            String mamId = getMessageMamId(message);
            String messageId = "";
            try {
                long messageTimestamp = timestamp != null ? timestamp.getTime() : System.currentTimeMillis();
                messageId = message.getStanzaId();
                if (!TextUtils.isValidValues(messageId)) {
                    return;
                }

                // Deleting first lets the server's copy of our own message replace the row that
                // sendGroupMessage() stored, so the archive id is kept without making a duplicate.
                if (isCarbonMessage && getMessagesDao().isItemExist(messageId)) {
                    getMessagesDao().deleteByStanzaId(messageId);
                }

                MessageCache cache = new MessageCache(messageId, messageTimestamp, message.getTo().asBareJid().toString(),
                        jidString, messageBody, "chat_group", roomJid, mamId);
                if (isCarbonMessage) {
                    cache.setSync(true);
                } else {
                    ChatDialog dialog = getChatDialogDao().getItemById(roomJid);
                    if (dialog != null) {
                        boolean isUserExist = dialog.getParticipants().stream()
                                .anyMatch(user -> TextUtils.areTwoStringEqual(user.getJid(), senderJid));
                        if (!isUserExist) {
                            IMUser participant = UsersDatabaseManager.getUserByJId(jidString);
                            if (participant == null) {
                                participant = getComInstance().loadMissingProvider(jidString, "group_member", true);
                            }

                            dialog.addParticipant(participant);
                            getChatDialogDao().update(dialog);
                            getComInstance().callUpdateDialogCallback(roomJid);
                        }
                    }
                }

                checkStanzaForCustomExtensions(message, cache);

                // For other members' messages, delivery marking is requested unless a chat is open
                // whose dialog id equals this sender's JID, compared ignoring case.
                if (!isCarbonMessage
                        && (!ChatStatus.getInstance().isChatOpen()
                        || !TextUtils.areTwoStrEqIgnore(jidString, ChatStatus.getInstance().getDialogId()))) {
                    getComInstance().loadChatWithDialogId(roomJid, new OnChatDialogListener() {
                        @Override
                        public void onChatDialogSuccess(ChatDialog chatDialog) {
                            getComInstance().markMessageAsDelivered(chatDialog, cache);
                        }

                        @Override
                        public void onChatDialogError(String error) {
                            // do nothing.
                        }
                    });
                }

                getMessagesDao().insert(cache);
            } catch (Exception e) {
                logException(e);
            }

            // Own messages trigger only the carbon broadcast, so they are not announced or counted
            // as new.
            if (isCarbonMessage) {
                sendIntentForCarbonMessage(roomJid, messageId);
                return;
            }

            Intent intent = new Intent("com.blikoon.rooster.newmessage");
            intent.setPackage(mApplicationContext.getPackageName());
            intent.putExtra("bundle_message_is_group", true);
            intent.putExtra("b_from", jidString);
            intent.putExtra("b_message_id", messageId);
            intent.putExtra("room_jid", roomJid);
            intent.putExtra("b_body", messageBody);
            LocalBroadcastManager.getInstance(mApplicationContext).sendBroadcast(intent);

            getComInstance().updateChatNotifyCountInDrawer();
        });
    };

    /**
     * Updates member online states from room presences, but only while the app is logged in.
     */
    private PresenceListener mMucPresenceListener = presence -> {
        log("mMucPresenceListener processPresence::: " + presence.toString());
        if (DocToMeApplication.isNotLoggedIn()) {
            log("mMucPresenceListener isNotLoggedIn for presence: " + presence);
            return;
        }

        processUserPresence(presence, true);
    };

    /**
     * Loads one page of up to 50 archived one-to-one messages and returns them from the local
     * table. With isFirst it asks for the newest page; otherwise it asks for messages before
     * beforeId, which is null when not valid. A valid afterId narrows the range further. The
     * listener gets the stored rows for the returned stanza ids, so messages dropped by the
     * content checks are missing from the result.
     */
    public void loadMoreUserMessages(String jid, String beforeId, String afterId, boolean isFirst, LoadMoreChatListener listener) {
        try {
            MamManager mamManager = MamManager.getInstanceFor(mConnection);
            MamManager.MamQueryArgs.Builder builder = MamManager.MamQueryArgs.builder();
            builder.limitResultsToJid(JidCreate.entityBareFrom(jid));
            builder.setResultPageSize(50);
            if (TextUtils.isValidValues(afterId)) {
                builder.afterUid(afterId);
            }

            if (isFirst) {
                builder.queryLastPage();
            } else {
                builder.beforeUid(!TextUtils.isTextValid(beforeId) ? null : beforeId);
            }

            MamManager.MamQuery mamQuery = mamManager.queryArchive(builder.build());
            log("Message Count:= " + mamQuery.getMessageCount());
            ArrayList<String> messageIds = new ArrayList<>();
            if (mamQuery.getMessageCount() > 0) {
                mamQuery.getMamResultExtensions().forEach(mamResultExtension -> {
                    try {
                        Forwarded<Message> forwarded = mamResultExtension.getForwarded();
                        Message message = forwarded.getForwardedStanza();
                        messageIds.add(message.getStanzaId());
                    } catch (Exception e) {
                        logException(e);
                    }

                    addSingleUserMessageToDb(mamResultExtension.getForwarded(), false, true);
                });
            }

            if (listener != null) {
                listener.onMoreMessagesLoaded(getMessagesDao().getMessagesByIds(messageIds));
            }
        } catch (Exception e) {
            logException(e);
            if (listener != null) {
                listener.onError("Communication module unavailable due to slow internet or disconnection");
            }
        }
    }

    /**
     * Stores one archived or carbon-copied message. Only stanzas with a stanza-id element are
     * handled. A row that already exists just gets its archive id and self-sync flag updated. A
     * new row takes its time from the delay information, or now. For rooms, room is the bare
     * sender JID, sender is the resource, and the receiver is the current user. Rows with no text,
     * patient-data uuid or attachment uuid are not inserted.
     */
    private void addSingleUserMessageToDb(Forwarded<Message> forwarded, boolean isGroup, boolean isSelfSync) {
        try {
            Stanza stanza = forwarded.getForwardedStanza();
            log("addSingleUserMessageToDb, Mesage" + stanza.toString());
            Message message = new Message(stanza.getTo(), stanza.getExtension("jabber:client"));
            StanzaIdElement mamId = (StanzaIdElement) stanza.getExtension("urn:xmpp:sid:0");
            if (mamId != null) {
                String mamUid = mamId.getId();
                String messageId = stanza.getStanzaId();
                if (!TextUtils.isValidValues(messageId)) {
                    log("addSingleUserMessageToDb, incoming message messageId is NULL for " + messageId);
                    return;
                }

                String messageBody = message.getBody() == null ? "" : message.getBody();
                if (!isMessageBodyNotNull(stanza, messageBody)) {
                    log("addSingleUserMessageToDb, incoming message body is NULL for " + stanza.getFrom());
                    return;
                }

                if (getMessagesDao().isItemExist(messageId)) {
                    getMessagesDao().updateMamForMessage(messageId, mamUid);
                    getMessagesDao().updateSelfSyncForMessage(messageId, isSelfSync);
                } else {
                    Date timestamp = null;
                    DelayInformation delay = forwarded.getDelayInformation();
                    if (delay != null) {
                        try {
                            timestamp = delay.getStamp();
                        } catch (Exception e) {
                        }
                    }

                    long messageTimestamp = timestamp != null ? timestamp.getTime() : System.currentTimeMillis();

                    String receiver = "";
                    String room = "";
                    String sender = (isGroup ? stanza.getFrom().asBareJid().toString() : stanza.getFrom().asBareJid().toString());
                    if (isGroup) {
                        room = stanza.getFrom().asBareJid().toString();
                        sender = stanza.getFrom().getResourceOrEmpty().toString();
                        receiver = IMUtil.getUserJid();
                    } else {
                        receiver = stanza.getTo().asBareJid().toString();
                    }

                    MessageCache cache = new MessageCache(messageId, messageTimestamp, receiver,
                            sender, messageBody, isGroup ? "chat_group" : "chat_single", room, mamUid);
                    cache.setSync(true);
                    cache.setSelfSync(isSelfSync);
                    checkStanzaForCustomExtensions(stanza, cache);

                    if (!TextUtils.isAnyValidValues(messageBody, cache.getPatientDataUuid(), cache.getAttachmentUuid())) {
                        log("addSingleUserMessageToDb, incoming message body is NULL for " + stanza.getFrom());
                        return;
                    }

                    getMessagesDao().insert(cache);
                }
            }
        } catch (Exception e) {
            try {
                log("DATA FOR EXCEPTION::: from:" + forwarded.getForwardedStanza().getFrom().toString()
                        + ", stanzaId:" + forwarded.getForwardedStanza().getStanzaId());
            } catch (Exception e1) {
                logException(e1);
            }

            logException(e);
        }
    }

    /**
     * Room version of loadMoreUserMessages(). It queries the room's archive for up to 50 messages,
     * stores them as group messages and returns the stored rows for the returned stanza ids.
     */
    public void loadMoreMucMessages(String jid, String beforeId, String afterId, boolean isFirst, LoadMoreChatListener listener) {
        try {
            validateMUCChatMan();
            MamManager mamManager = MamManager.getInstanceFor(mMultiUserChatManager.getMultiUserChat(JidCreate.entityBareFrom(jid)));
            MamManager.MamQueryArgs.Builder builder = MamManager.MamQueryArgs.builder();
            builder.setResultPageSize(50);
            if (TextUtils.isValidValues(afterId)) {
                builder.afterUid(afterId);
            }

            if (isFirst) {
                builder.queryLastPage();
            } else {
                builder.beforeUid(!TextUtils.isTextValid(beforeId) ? null : beforeId);
            }

            MamManager.MamQuery mamQuery = mamManager.queryArchive(builder.build());
            log("Message Count:= " + mamQuery.getMessageCount());

            ArrayList<String> messageIds = new ArrayList<>();
            if (mamQuery.getMessageCount() > 0) {
                mamQuery.getMamResultExtensions().forEach(mamResultExtension -> {
                    try {
                        Forwarded<Message> forwarded = mamResultExtension.getForwarded();
                        Message message = forwarded.getForwardedStanza();
                        messageIds.add(message.getStanzaId());
                    } catch (Exception e) {
                        logException(e);
                    }

                    addSingleUserMessageToDb(mamResultExtension.getForwarded(), true, true);
                });
            }

            if (listener != null) {
                listener.onMoreMessagesLoaded(getMessagesDao().getMessagesByIds(messageIds));
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError("Communication module unavailable due to slow internet or disconnection");
            }

            logException(e);
        }
    }

    /**
     * Tells ComManager's chat-update listener that stored dialogs or messages changed.
     */
    private void notifyMessagesUpdated() {
        if (getComInstance() != null) {
            getComInstance().callChatUpdateListener();
        }
    }

    public static boolean isJidMuc(String jid) {
        try {
            return ("" + JidCreate.from(jid).getDomain().toString()).startsWith("conference.");
        } catch (Exception e) {
            logException(e);
        }

        return false;
    }

    /*
     * Do refresh call to fetch latest updation.
     * */
    public void refreshData() {
        CustomThread.getInstance().startOrphanThreadCall(() -> {
            try {
                if (!isConnectionValid()) {
                    return;
                }

                PingManager pingManager = PingManager.getInstanceFor(mConnection);
                boolean isPinged = mConnection.isConnected() && pingManager.pingMyServer();
                if (isPinged) {
                    log("refreshData: pinged server so refreshing data");
                    loadRosterEntriesInDb();
                    setIncomingMessageListenerForMuc();
                    loadChatUsersHistory();
                } else {
                    log("refreshData: Failed ping server so reconnecting again");
                    mConnection.disconnect();
                    mConnection.removeConnectionListener(this);
                    connect(false);
                }
            } catch (Exception e) {
                logException(e);
            }
        });
    }

    /**
     * Same as sendChatTypingState() with the arguments in a different order.
     */
    public void sendChatStatus(String chatJid, ChatState chatState, boolean isGroupChat) {
        sendChatTypingState(chatState, chatJid, isGroupChat);
    }

    /**
     * Sends a message with no body that carries only a chat-state element, typed groupchat for
     * rooms and chat otherwise. Nothing is sent for a null state, an invalid JID or a session that
     * is not live.
     */
    public void sendChatTypingState(ChatState state, String chatJid, boolean isGroup) {
        if (state == null || !TextUtils.isValidValues(chatJid) || !isConnectionValid()) {
            log("changeChatStateMUC invalid values");
            return;
        }

        try {
            Message message = new Message();
            message.setBody(null);
            message.setType(isGroup ? Message.Type.groupchat : Message.Type.chat);
            message.setTo(JidCreate.from(chatJid));
            message.addExtension(new ChatStateExtension(state));
            mConnection.sendStanza(message);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Stores and joins an existing room, then reports the dialog. If addRoomInLocalDb() throws,
     * the room is instead created on the server with the current user as its only occupant. A
     * session that is not live reports the unavailable-module error.
     */
    public void createRoomIfNotExist(String roomJid, String roomName, boolean isHospitalChat, UiGroupChatCreatedCallBack callBack) {
        validateMUCChatMan();
        if (!isConnectionValid()) {
            if (callBack != null) {
                callBack.onUiGroupChatCreatedError("Communication module unavailable due to slow internet or disconnection");
            }

            return;
        }

        try {
            ChatDialog dialog = addRoomInLocalDb(roomJid, true, isHospitalChat, true);
            if (callBack != null) {
                callBack.onUiGroupChatCreatedSuccess(dialog);
            }
        } catch (Exception e) {
            try {
                logException(e);
                ArrayList<IMUser> occupants = new ArrayList<>();
                occupants.add(IMUtil.getSelfUser());
                createGroupInternally(roomName, roomJid, occupants, false, true, callBack);
            } catch (Exception e1) {
                logException(e1);

                if (callBack != null) {
                    callBack.onUiGroupChatCreatedError("Communication module unavailable due to slow internet or disconnection");
                }
            }
        }
    }

    /**
     * Only acts on rooms with a stored dialog. It detaches the listeners, gives up the user's
     * ownership (a failure there is ignored), leaves the room, then deletes the room's messages
     * and dialog and removes it from the unread-count model. The chat-update listener is notified
     * even when nothing was removed.
     */
    public void UnsubscribeRoom(String roomId) {
        if (!isConnectionValid()) {
            return;
        }

        try {
            // Delete the Dialog on which user has choosed to unsubscribe.
            if (DocToMeApplication.getAppDB().chatDialogDao().isItemExist(roomId)) {

                MultiUserChat multiUserChat = mMultiUserChatManager.getMultiUserChat(JidCreate.entityBareFrom(roomId));
                multiUserChat.removeMessageListener(mMucMessageListener);
                multiUserChat.removeParticipantListener(mMucPresenceListener);


                try {
                    multiUserChat.revokeOwnership(JidCreate.bareFrom(IMUtil.getUserJid()));
                } catch (Exception e) {
                    logException(e);
                }

                multiUserChat.leave();

                int deletedRows = getMessagesDao().deleteRoomMessagesMuc(roomId, "chat_group");
                log("UnsubscribeRoom rowsDeleted: " + deletedRows);
                int roomsDeleted = getChatDialogDao().deleteRoom(roomId);
                log("UnsubscribeRoom roomsDeleted: " + roomsDeleted);
                ChatUnreadCountModel.getInstance().removeRoomId(roomId);
            }
        } catch (Exception e) {
            logException(e);
        }

        notifyMessagesUpdated();
    }

    /**
     * Revokes one member's ownership, which also removes them from the owner-based member list
     * that getParticipantsFromInfo() builds.
     */
    public void removeOwnerFromGroup(String roomId, String ownerJid) {
        if (!isConnectionValid()) {
            return;
        }

        try {
            MultiUserChat multiUserChat = mMultiUserChatManager.getMultiUserChat(JidCreate.entityBareFrom(roomId));
            multiUserChat.revokeOwnership(JidCreate.bareFrom(ownerJid));
            notifyMessagesUpdated();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Fetches newer archived messages for one dialog: the room archive for group chats, or the
     * contact's archive when the contact is stored.
     */
    public void updateMessageHistory(ChatDialog dialog) {
        if (dialog == null) {
            return;
        }

        log("updateMessageHistory for " + dialog.getId());
        if (dialog.isGroupChat()) {
            loadMucHistory(dialog);
        } else {
            IMUser user = getComInstance().getUserByJId(dialog.getId());
            if (user == null) {
                return;
            }

            loadUserHistory(user);
        }
    }

    /**
     * Drops the socket immediately without presence or listener cleanup. Clearing the field makes
     * the next connect() build a new connection.
     */
    public void resetConnection() {
        if (mConnection != null) {
            mConnection.instantShutdown();
            mConnection = null;
        }
    }

    /**
     * Pings the server with listener notification off and a timeout argument of 5. Returns the
     * ping result, or false when there is no connection or the ping throws.
     */
    public boolean checkServerPing() {
        log("checkServerPing start");
        if (mConnection != null) {
            PingManager pingManager = PingManager.getInstanceFor(mConnection);
            try {
                boolean status = pingManager.pingMyServer(false, 5);
                log("checkServerPing in try: " + status);
                return status;
            } catch (Exception e) {
                logException(e);
            }
        }

        log("checkServerPing in end");
        return false;
    }

    private void log(String message) {
    }

    private static void logException(Exception e) {
    }
}
