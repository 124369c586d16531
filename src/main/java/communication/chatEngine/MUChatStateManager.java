package communication.chatEngine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jivesoftware.smack.AsyncButOrdered;
import org.jivesoftware.smack.Manager;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromTypeFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.EntityBareJid;

/**
 * Manager that allows to be aware of the state of the participants in chat rooms - chat state
 * notifications. The manager fires events to the added {@link MUChatStateListener} chat state
 * listeners for new chat states. The listener will be informed with the current {@link MultiUserChat},
 * {@link ChatState} and {@link Message}.
 */
public class MUChatStateManager extends Manager {

    public static final String NAMESPACE = "http://jabber.org/protocol/chatstates";
    private static final Logger LOGGER = Logger.getLogger(ChatStateManager.class.getName());
    /**
     * Weak keys let a connection that is no longer referenced be collected together with its
     * manager. The map itself is only touched inside the synchronized getInstance.
     */
    private static final Map<XMPPConnection, MUChatStateManager> INSTANCES = new WeakHashMap<XMPPConnection, MUChatStateManager>();
    /**
     * Accepts only groupchat messages from a full JID (room/nick), so dropping the resource below
     * yields the room's bare JID.
     */
    private static final StanzaFilter INCOMING_MESSAGE_FILTER = new AndFilter(
            MessageTypeFilter.GROUPCHAT, FromTypeFilter.ENTITY_FULL_JID);
    /**
     * Further narrowed to stanzas that carry a chat state extension, so the listener can expect
     * getExtension(NAMESPACE) to be present.
     */
    private static final StanzaFilter INCOMING_CHAT_STATE_FILTER = new AndFilter(INCOMING_MESSAGE_FILTER,
            new StanzaExtensionFilter(NAMESPACE));
    private final Set<MUChatStateListener> chatStateListeners = new HashSet<>();

	/**
	 * Runs listener callbacks off the connection thread while keeping events for the same room in
	 * arrival order.
	 */
	private final AsyncButOrdered<MultiUserChat> asyncButOrdered = new AsyncButOrdered<>();

    /**
     * Get the MUChatStateManager instance for the given XMPP connection.
     *
     * @param connection the XMPP connection.
     * @return an instance of MUChatStateManager
     */
    public static synchronized MUChatStateManager getInstance(final XMPPConnection connection) {
        // One manager per connection. Repeated calls with the same connection return the same
        // instance.
        MUChatStateManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new MUChatStateManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    private MUChatStateManager(XMPPConnection connection) {
        super(connection);
        // Register a stanza listener for chat states. The listener notifies the chat state listeners
        StanzaListener chatStateStanzaListener = new StanzaListener() {
            @Override
            public void processStanza(Stanza packet) {
                // Get the message
                Message message = (Message) packet;
                // The from address is room@service/nick. Dropping the nick gives room@service,
                // which is the key used to look up the MultiUserChat.
                final EntityBareJid jid = message.getFrom().asEntityFullJidIfPossible().asEntityBareJid();
				final MultiUserChat muc = MultiUserChatManager.getInstanceFor(MUChatStateManager.this.connection()).getMultiUserChat(jid);

				// Extract the standard chat state from the packet
                ExtensionElement extension = message.getExtension(NAMESPACE);
                // The element name, for example composing or paused, is mapped to the ChatState
                // constant with the same name.
                String chatStateElementName = extension.getElementName();
                final ChatState chatState;
                try {
                    chatState = ChatState.valueOf(chatStateElementName);
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Invalid chat state element name: " + chatStateElementName, e);
                    return;
                }
                // Fire event for all chat state listeners
                List<MUChatStateListener> listenersCopy;
                // Snapshot taken under the lock, so add or remove calls during dispatch cannot
                // disturb the iteration, and listeners run without holding the lock.
                synchronized (chatStateListeners) {
                    listenersCopy = new ArrayList<>(chatStateListeners.size());
                    listenersCopy.addAll(chatStateListeners);
                }

				// Keyed by room: one room's events are delivered in order, while different rooms
				// may be handled concurrently.
				asyncButOrdered.performAsyncButOrdered(muc, () -> {
					for (MUChatStateListener listener: listenersCopy)
						listener.stateChanged(muc, chatState, message);
				});
            }
        };

        // A synchronous listener hands stanzas to asyncButOrdered in the order they are received.
        connection.addSyncStanzaListener(chatStateStanzaListener, INCOMING_CHAT_STATE_FILTER);

        ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(connection);
        // Advertises chat state support through service discovery, so other entities can see that
        // this client handles these notifications.
        sdm.addFeature(NAMESPACE);
    }

    /**
     * Adds a new chat state listener.
     *
     * @param listener the new chat state listener to add.
     * @return true if the listener was not already in the set.
     */
    public boolean addChatStateListener(MUChatStateListener listener) {
        // Uses the same lock as the dispatch snapshot.
        synchronized (chatStateListeners) {
            return chatStateListeners.add(listener);
        }
    }

    /**
     * Removes a chat state listener.
     *
     * @param listener the chat state listener to remove.
     * @return true if the listener was in the set.
     */
    public boolean removeChatStateListener(MUChatStateListener listener) {
        synchronized (chatStateListeners) {
            return chatStateListeners.remove(listener);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two managers are equal when they are bound to equal connections. hashCode uses the same
        // field, which keeps the two consistent.
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        MUChatStateManager that = (MUChatStateManager) o;

        return connection().equals(that.connection());
    }

    @Override
    public int hashCode() {
        return connection().hashCode();
    }

    public interface MUChatStateListener {
        /**
         * Called when the any participant in the group chat room's chat state changes.
         *
         * @param chat  the multi user chat of the group chat room.
         * @param state the new chat state processed.
         * @param message the message carrying the chat state.
         */
        void stateChanged(MultiUserChat chat, ChatState state, Message message);

    }
}
