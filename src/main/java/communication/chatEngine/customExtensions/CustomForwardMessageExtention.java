/*
 * Carries a message sender and a message id in a custom forward extension element. toXML
 * serializes whichever of the two fields are non-null as escaped child elements in the forward
 * namespace. The nested Provider parses them back by matching child element names against the
 * ATTRIBUTE_ constants.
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

public class CustomForwardMessageExtention implements ExtensionElement {

	public static final String ELEMENT = "forward";
	public static final String NAMESPACE = "forward:custom:client"; // Check in serverside what namespace to use

	public static final String ATTRIBUTE_MESSAGE_SENDER = "messageSender";
	public static final String ATTRIBUTE_MESSAGE_ID = "messageId";

	private String messageSender;
	private String messageId;

	public String getMessageSender() {
		return messageSender;
	}

	public void setMessageSender(String messageSender) {
		this.messageSender = messageSender;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	@Override
	public CharSequence toXML(XmlEnvironment xmlEnvironment) {
		StringBuilder xml = new StringBuilder();

		xml.append("<" + getElementName() + " xmlns=\"" + getNamespace() + "\">");

		if(this.messageSender != null) {
			xml.append("<").append(ATTRIBUTE_MESSAGE_SENDER)
					.append(">")
					.append(StringUtils.escapeForXmlText(this.messageSender))
					.append("</").append(ATTRIBUTE_MESSAGE_SENDER).append(">");
		}

		// Null fields are omitted, so a parsed copy keeps them null; an empty string is still
		// written, as an empty element.
		if(this.messageId != null) {
			xml.append("<").append(ATTRIBUTE_MESSAGE_ID)
					.append(">")
					.append(StringUtils.escapeForXmlText(this.messageId))
					.append("</").append(ATTRIBUTE_MESSAGE_ID).append(">");
		}

		return xml.append("</" + getElementName() + ">").toString();
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	public static class Provider extends EmbeddedExtensionProvider<CustomForwardMessageExtention> {

		@Override
		protected CustomForwardMessageExtention createReturnExtension(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
			CustomForwardMessageExtention customForwardMessageExtention = new CustomForwardMessageExtention();
			// If ListUtil.isValidList rejects the child list, an instance with both fields null is
			// returned.
			if(ListUtil.isValidList(content)) {
				for (ExtensionElement extensionElement : content) {
					extensionElement.getElementName();
					String elementTitle = extensionElement.getElementName();
					// Only StandardExtensionElement children supply text; others map to an empty
					// string, and a null text becomes "null".
					String data = (extensionElement instanceof StandardExtensionElement) ? "" + ((StandardExtensionElement) extensionElement).getText() : "";
					switch (elementTitle) {
						case ATTRIBUTE_MESSAGE_SENDER:
							customForwardMessageExtention.setMessageSender(data);
							break;
						case ATTRIBUTE_MESSAGE_ID:
							customForwardMessageExtention.setMessageId(data);
							break;
						// Other child names are ignored. Duplicates overwrite, so the last one
						// wins.
						default:
							break;
					}
				}
			}
			return customForwardMessageExtention;
		}

	}

}
