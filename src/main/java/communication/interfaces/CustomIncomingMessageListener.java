/*
 * Implements the Smack interfaces for incoming chat messages and chat states with empty bodies, so
 * an instance registered as either listener ignores every message and state change. Subclasses can
 * override only the callback they need.
 */
package communication.interfaces;

import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateListener;
import org.jxmpp.jid.EntityBareJid;

public class CustomIncomingMessageListener implements IncomingChatMessageListener, ChatStateListener {

    @Override
    public void newIncomingMessage(EntityBareJid from, Message message, Chat chat) {

    }

    @Override
    public void stateChanged(Chat chat, ChatState state, Message message) {

    }
}
