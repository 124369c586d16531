/*
 * Carries a reference to the message being replied to, namely its id, body and sender JID, as a
 * custom XMPP extension on the reply. toXML writes each non-null field as an escaped child element
 * inside the namespaced reply wrapper. The nested Provider reads those children back into a new
 * instance by matching their element names against the same ATTRIBUTE_ constants.
 */
package communication.chatEngine.customExtensions;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;

import util.utilities.listAdapterUtil.ListUtil;

/**
 * This class is used for reply any other msg xmpp extension
 */

public class CustomReplyMessageExtention implements ExtensionElement {
    public static final String ELEMENT = "reply";
    public static final String NAMESPACE = "reply:custom:client";

    /**
     * These are child element names shared by toXML and Provider, so changing one changes the wire
     * format on both sides.
     */
    public static final String ATTRIBUTE_MESSAGE_ID = "messageId";
    public static final String ATTRIBUTE_MESSAGE_BODY = "messageBody";
    public static final String ATTRIBUTE_SENDER_JID = "senderJid";

    private String messageId;
    private String messageBody;
    private String senderJid;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public String getSenderJid() {
        return senderJid;
    }

    public void setSenderJid(String senderJid) {
        this.senderJid = senderJid;
    }

    /**
     * Fields are written in the order id, body, sender, each only when non-null. For example, a
     * reply to message "m1" from "a@host" with no body gives <reply
     * xmlns="reply:custom:client"><messageId>m1</messageId><senderJid>a@host</senderJid></reply>.
     * escapeForXmlText keeps a quoted body containing < or & from corrupting the stanza.
     */
    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<" + getElementName() + " xmlns=\"" + getNamespace() + "\">");

        if (messageId != null)
            stringBuilder.append("<" + ATTRIBUTE_MESSAGE_ID + ">").append(StringUtils.escapeForXmlText(messageId)).append("</" + ATTRIBUTE_MESSAGE_ID + ">");

        if (messageBody != null)
            stringBuilder.append("<" + ATTRIBUTE_MESSAGE_BODY + ">").append(StringUtils.escapeForXmlText(messageBody)).append("</" + ATTRIBUTE_MESSAGE_BODY + ">");

        if (senderJid != null)
            stringBuilder.append("<" + ATTRIBUTE_SENDER_JID + ">").append(StringUtils.escapeForXmlText(senderJid)).append("</" + ATTRIBUTE_SENDER_JID + ">");

        stringBuilder.append("</" + getElementName() + ">");

        return stringBuilder.toString();
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    /**
     * Builds a reply extension from the children that EmbeddedExtensionProvider parsed out of the
     * incoming element.
     */
    public static class Provider extends EmbeddedExtensionProvider<CustomReplyMessageExtention> {
        @Override
        protected CustomReplyMessageExtention createReturnExtension(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
            CustomReplyMessageExtention replyMessageExtension = new CustomReplyMessageExtention();
            if (ListUtil.isValidList(content)) {
                for (ExtensionElement extensionElement : content) {

                    // Unlike the patient-data provider, which appends, this assigns the text, so
                    // the field receives exactly what getText returns. A child that is not a
                    // StandardExtensionElement leaves the value as the empty string.
                    String value = "";
                    if (extensionElement instanceof StandardExtensionElement)
                        value = ((StandardExtensionElement) extensionElement).getText();

                    String localName = extensionElement.getElementName();

                    // Unknown element names fall through the switch and are ignored, and a
                    // repeated name keeps the last value.
                    switch (localName) {
                        case ATTRIBUTE_MESSAGE_ID:
                            replyMessageExtension.setMessageId(value);
                            break;
                        case ATTRIBUTE_MESSAGE_BODY:
                            replyMessageExtension.setMessageBody(value);
                            break;

                        case ATTRIBUTE_SENDER_JID:
                            replyMessageExtension.setSenderJid(value);
                            break;
                    }
                }
            }
            // Any field without a matching child remains null and is therefore omitted by toXML.
            return replyMessageExtension;
        }
    }
}
