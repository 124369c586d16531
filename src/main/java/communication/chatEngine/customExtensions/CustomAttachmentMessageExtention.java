/*
 * Carries file attachment metadata in a custom XMPP message extension: uuid, title, MIME type,
 * path and size. toXML writes an attachment element in its own namespace with one child element
 * per set field. The nested Provider rebuilds an instance from those children when a message is
 * parsed, so both sides must agree on the element names held in the ATTRIBUTE_ constants. Despite
 * the prefix, these constants name child elements, not XML attributes.
 */
package communication.chatEngine.customExtensions;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;

import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class CustomAttachmentMessageExtention implements ExtensionElement {

	public static final String ELEMENT = "attachment";
	public static final String NAMESPACE = "attachment:custom:client"; // Check in serverside what namespace to use

	public static final String ATTRIBUTE_ATTACHMENT_TITLE = "attachmentTitle";
	public static final String ATTRIBUTE_ATTACHMENT_SIZE = "attachmentSize";
	public static final String ATTRIBUTE_ATTACHMENT_MIME_TYPE = "attachmentMimeType";
	public static final String ATTRIBUTE_ATTACHMENT_PATH = "attachmentPath"; // Path where the attachment is located
	public static final String ATTRIBUTE_ATTACHMENT_UUIID = "attachmentUuid";

	private String attachmentTitle;
	private long attachmentSize;
	private String attachmentMimeType;
	private String attachmentPath;
	private String attachmentUuid;

	public String getAttachmentTitle() {
		return attachmentTitle;
	}

	public void setAttachmentTitle(String attachmentTitle) {
		this.attachmentTitle = attachmentTitle;
	}

	public long getAttachmentSize() {
		return attachmentSize;
	}

	public String getAttachmentMimeType() {
		return attachmentMimeType;
	}

	public void setAttachmentMimeType(String attachmentMimeType) {
		this.attachmentMimeType = attachmentMimeType;
	}

	public String getAttachmentUuid() {
		return attachmentUuid;
	}

	public void setAttachmentUuid(String attachmentUuid) {
		this.attachmentUuid = attachmentUuid;
	}

	@Override
	public CharSequence toXML(XmlEnvironment xmlEnvironment) {
		StringBuilder xml = new StringBuilder();

		xml.append("<" + getElementName() + " xmlns=\"" + getNamespace() + "\">");

		if(this.attachmentUuid != null) {
			xml.append("<").append(ATTRIBUTE_ATTACHMENT_UUIID)
					.append(">")
					.append(StringUtils.escapeForXmlText(this.attachmentUuid))
					.append("</").append(ATTRIBUTE_ATTACHMENT_UUIID).append(">");
		}

		if(this.attachmentTitle != null) {
			xml.append("<").append(ATTRIBUTE_ATTACHMENT_TITLE)
					.append(">")
					.append(StringUtils.escapeForXmlText(this.attachmentTitle))
					.append("</").append(ATTRIBUTE_ATTACHMENT_TITLE).append(">");
		}

		if(this.attachmentMimeType != null) {
			xml.append("<").append(ATTRIBUTE_ATTACHMENT_MIME_TYPE)
					.append(">")
					.append(StringUtils.escapeForXmlText(this.attachmentMimeType))
					.append("</").append(ATTRIBUTE_ATTACHMENT_MIME_TYPE).append(">");
		}

		if (this.attachmentPath != null) {
			xml.append("<").append(ATTRIBUTE_ATTACHMENT_PATH)
					.append(">")
					.append(StringUtils.escapeForXmlText(this.attachmentPath))
					.append("</").append(ATTRIBUTE_ATTACHMENT_PATH).append(">");
		}

		// A size of 0 is treated as absent, so the element is omitted and a parsed copy keeps the
		// default 0; an empty file and an unset size serialize the same way.
		if(this.attachmentSize != 0) {
			xml.append("<").append(ATTRIBUTE_ATTACHMENT_SIZE)
					.append(">")
					.append(this.attachmentSize)
					.append("</").append(ATTRIBUTE_ATTACHMENT_SIZE).append(">");
		}

		return xml.append("</" + getElementName() + ">").toString();
	}

	public String getAttachmentPath() {
		return attachmentPath;
	}

	public void setAttachmentPath(String attachmentPath) {
		this.attachmentPath = attachmentPath;
	}

	public void setAttachmentSize(long attachmentSize) {
		this.attachmentSize = attachmentSize;
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE; // Check serverside the namespace
	}

	/**
	 * Parses an attachment element. EmbeddedExtensionProvider hands over its child elements
	 * already parsed, and each child is matched by name to a setter.
	 */
	public static class Provider extends EmbeddedExtensionProvider<CustomAttachmentMessageExtention> {

		@Override
		protected CustomAttachmentMessageExtention createReturnExtension(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
			CustomAttachmentMessageExtention customAttachmentMessageExtention = new CustomAttachmentMessageExtention();
			// When ListUtil.isValidList does not accept the content list, an extension with every
			// field unset is returned.
			if(ListUtil.isValidList(content)) {
				for (ExtensionElement extensionElement : content) {
					String elementTitle = extensionElement.getElementName();
					// Only StandardExtensionElement children carry readable text here; any other
					// type yields an empty string. Concatenating with "" turns a null text into
					// the string "null".
					String data = (extensionElement instanceof StandardExtensionElement) ? "" + ((StandardExtensionElement) extensionElement).getText() : "";
					switch (elementTitle) {
						case ATTRIBUTE_ATTACHMENT_TITLE:
							customAttachmentMessageExtention.setAttachmentTitle(data);
							break;
						case ATTRIBUTE_ATTACHMENT_SIZE:
							// The size arrives as text and is converted to a long through
							// Util.getLongValue.
							customAttachmentMessageExtention.setAttachmentSize(Util.getLongValue(data));
							break;
						case ATTRIBUTE_ATTACHMENT_MIME_TYPE:
							customAttachmentMessageExtention.setAttachmentMimeType(data);
							break;
						case ATTRIBUTE_ATTACHMENT_PATH:
							customAttachmentMessageExtention.setAttachmentPath(data);
							break;
						case ATTRIBUTE_ATTACHMENT_UUIID:
							customAttachmentMessageExtention.setAttachmentUuid(data);
							break;
						// Unknown child elements are ignored. If a name repeats, the last
						// occurrence wins because each case overwrites the field.
						default:
							break;
					}
				}
			}
			return customAttachmentMessageExtention;
		}

	}

}
