/*
 * Carries the list of users tagged in a message as a custom XMPP extension, with one item element
 * per user holding jid and name attributes. toXML writes the list held in taggedInfoList. The
 * nested Provider collects the children that have both attributes into a new list and stores it on
 * a fresh instance.
 */
package communication.chatEngine.customExtensions;

import communication.models.TaggedInfoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class CustomTaggedInfoExtension implements ExtensionElement {
    public static final String ELEMENT = "taggedUsers";
    public static final String NAMESPACE = "taggedUsers:custom:client";

    public static final String ATTRIBUTE_PARENT = "taggedusers";
    public static final String ATTRIBUTE_ITEM = "item";
    public static final String SUB_ATTRIBUTE_JID = "jid";
    public static final String SUB_ATTRIBUTE_NAME = "name";

    /**
     * Starts as an empty list, so a new extension serializes to an empty taggedUsers wrapper until
     * setTaggedInfoList replaces it.
     */
    private ArrayList<TaggedInfoModel> taggedInfoList = new ArrayList<>();

    public ArrayList<TaggedInfoModel> getTaggedInfoList() {
        return taggedInfoList;
    }

    public void setTaggedInfoList(ArrayList<TaggedInfoModel> taggedInfoList) {
        this.taggedInfoList = taggedInfoList;
    }

    /**
     * Each model becomes <item jid='...' name='...'></item>. Values go through
     * escapeForXmlAttributeApos because the attributes are single-quoted, so an apostrophe in a
     * name such as O'Neil cannot close the attribute early. Only the fixed constants form the
     * format string, so a % inside a jid or name is inserted literally.
     */
    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<" + getElementName() + " xmlns=\"" + getNamespace() + "\">");

        if (ListUtil.isValidList(taggedInfoList)) {
            for (TaggedInfoModel taggedInfoModel : taggedInfoList) {
                stringBuilder.append(String.format("<" + ATTRIBUTE_ITEM + " " +
                        SUB_ATTRIBUTE_JID + "='%s' " + SUB_ATTRIBUTE_NAME + "='%s'>",
                        StringUtils.escapeForXmlAttributeApos(taggedInfoModel.getJid()),
                        StringUtils.escapeForXmlAttributeApos(taggedInfoModel.getName())))
                        .append("</" + ATTRIBUTE_ITEM + ">");
            }
        }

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
     * Turns the received child elements back into TaggedInfoModel entries.
     */
    public static class Provider extends EmbeddedExtensionProvider<CustomTaggedInfoExtension> {
        @Override
        protected CustomTaggedInfoExtension createReturnExtension(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
            CustomTaggedInfoExtension taggedInfoExtension =
                    new CustomTaggedInfoExtension();

            if (ListUtil.isValidList(content)) {
                ArrayList<TaggedInfoModel> taggedInfoList = new ArrayList<>();
                for (ExtensionElement extensionElement : content) {
                    // jid and name stay null for children that are not StandardExtensionElement
                    // instances. The child's element name is never checked, so any child carrying
                    // both attributes is a candidate, and TextUtils.isValidValues decides whether
                    // the pair is kept.
                    String jid = null, name = null;

                    if (extensionElement instanceof StandardExtensionElement) {
                        StandardExtensionElement standardExtensionElement = (StandardExtensionElement) extensionElement;
                        jid = standardExtensionElement.getAttributeValue(SUB_ATTRIBUTE_JID);
                        name = standardExtensionElement.getAttributeValue(SUB_ATTRIBUTE_NAME);
                    }

                    if (TextUtils.isValidValues(jid, name))
                        taggedInfoList.add(new TaggedInfoModel(jid, name));

                }

                // When the collected list fails ListUtil.isValidList, the extension keeps the
                // empty list it was created with instead of receiving this one.
                if (ListUtil.isValidList(taggedInfoList))
                    taggedInfoExtension.setTaggedInfoList(taggedInfoList);

            }

            return taggedInfoExtension;
        }
    }


}
