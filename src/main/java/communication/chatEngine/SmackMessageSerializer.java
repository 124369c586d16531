package communication.chatEngine;

import java.io.Serializable;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;

import util.utilities.Logger;

/**
 * Carries a Smack Message through a Bundle: the message itself while in memory, its XML when the
 * Bundle has been written out.
 */
public class SmackMessageSerializer implements Serializable {
    private transient Message message;
    private final String messageXml;

    public SmackMessageSerializer(Message message) {
        this.message = message;
        this.messageXml = message != null ? message.toXML().toString() : null;
    }

    public Message getMessage() {
        if (message == null && messageXml != null) {
            try {
                message = PacketParserUtils.parseStanza(messageXml);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return message;
    }
}
