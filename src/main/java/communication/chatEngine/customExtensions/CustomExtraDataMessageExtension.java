/*
 * Attaches a sender name and a provider NPI value to an XMPP message as a custom extra element.
 * toXML writes each non-null field as an escaped child element. The nested Provider reads those
 * children back into a new instance, so both sides depend on the ATTRIBUTE_ constants as child
 * element names.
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

public class CustomExtraDataMessageExtension implements ExtensionElement {

	public static final String ELEMENT = "extra";
	public static final String NAMESPACE = "extra:custom:client"; // Check in serverside what namespace to use

	public static final String ATTRIBUTE_SENDER_NAME = "sender-name";
	public static final String ATTRIBUTE_PROVIDER_NPI = "provider-npi";

	private String senderName;
	private String providerNPI;

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getProviderNPI() {
		return providerNPI;
	}

	public void setProviderNPI(String providerNPI) {
		this.providerNPI = providerNPI;
	}

	@Override
	public CharSequence toXML(XmlEnvironment xmlEnvironment) {
		StringBuilder xml = new StringBuilder();

		// The namespace is written as the default xmlns on the outer element, so the children
		// inherit it. For senderName "Ann" and no NPI the output is <extra
		// xmlns="extra:custom:client"><sender-name>Ann</sender-name></extra>.
		xml.append("<" + getElementName() + " xmlns=\"" + getNamespace() + "\">");

		if(this.senderName != null) {
			xml.append("<").append(ATTRIBUTE_SENDER_NAME)
					.append(">")
					.append(StringUtils.escapeForXmlText(this.senderName))
					.append("</").append(ATTRIBUTE_SENDER_NAME).append(">");
		}

		// A null field is left out entirely rather than written as an empty element, so after
		// parsing it stays null.
		if(this.providerNPI != null) {
			xml.append("<").append(ATTRIBUTE_PROVIDER_NPI)
					.append(">")
					.append(StringUtils.escapeForXmlText(this.providerNPI))
					.append("</").append(ATTRIBUTE_PROVIDER_NPI).append(">");
		}

		return xml.append("</" + getElementName() + ">").toString();
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE; // Check serverside the namespace
	}

	public static class Provider extends EmbeddedExtensionProvider<CustomExtraDataMessageExtension> {

		@Override
		protected CustomExtraDataMessageExtension createReturnExtension(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
			CustomExtraDataMessageExtension customExtraDataMessageExtension = new CustomExtraDataMessageExtension();
			// Children arrive already parsed by EmbeddedExtensionProvider; when
			// ListUtil.isValidList rejects the list, both fields stay null.
			if(ListUtil.isValidList(content)) {
				for (ExtensionElement extensionElement : content) {
					extensionElement.getElementName();
					String elementTitle = extensionElement.getElementName();
					// Non-standard children give an empty string, and a null text becomes the
					// literal "null" through the concatenation.
					String data = (extensionElement instanceof StandardExtensionElement) ? "" + ((StandardExtensionElement) extensionElement).getText() : "";
					switch (elementTitle) {
						case ATTRIBUTE_SENDER_NAME:
							customExtraDataMessageExtension.setSenderName(data);
							break;
						case ATTRIBUTE_PROVIDER_NPI:
							customExtraDataMessageExtension.setProviderNPI(data);
							break;
						// Unrecognized children are skipped, and a repeated name keeps its last
						// value.
						default:
							break;
					}
				}
			}
			return customExtraDataMessageExtension;
		}

	}

}
