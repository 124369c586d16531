/*
 * Carries patient details for a shared-data or provider-note attachment as a custom XMPP message
 * extension, which toXML writes out and the nested Provider reads back. Each string field maps to
 * one child element named by an ATTRIBUTE_ constant, and the same constant drives both
 * serialization and parsing, so sender and receiver must agree on it. The fields are plain mutable
 * state set through the setters before toXML is called, and null fields are left out of the XML.
 * The static helpers turn a dataType value into a display title or test it against the
 * provider-note type.
 */
package communication.chatEngine.customExtensions;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * XMPP extension carrying shared patient data or provider note attachment info
 */

public class CustomPatientDataMessageExtension implements ExtensionElement {
    public static final String ELEMENT = "patientData";
    public static final String NAMESPACE = "patientData:custom:client";

    /**
     * Despite the ATTRIBUTE_ prefix, toXML and Provider both use these names as child element
     * names, not as XML attributes.
     */
    public static final String ATTRIBUTE_PATIENT_DOB = "attachmentPatDob";
    public static final String ATTRIBUTE_PATIENT_GENDER = "attachmentPatGender";
    public static final String ATTRIBUTE_PATIENT_MRN = "attachmentPatMrn";
    public static final String ATTRIBUTE_PID = "attachmentPid";
    public static final String ATTRIBUTE_PATIENT_NAME = "attachmentPatName";
    public static final String ATTRIBUTE_ATTACHMENT_UUID = "attachmentUuid";
    public static final String ATTRIBUTE_DATA_TYPE = "dataType";
    public static final String ATTRIBUTE_ENC_ID = "encounter";

    /**
     * Known values for the dataType child; getDataTypeTitle and isTypeEncounter compare against
     * these exact strings.
     */
    public static final String DATA_TYPE_SHARE_DATA = "shareData";
    public static final String DATA_TYPE_PRO_NOTE = "providerNote";

    /**
     * Written as the encounter child element, which comes last in toXML's fixed order.
     */
    private String encounterId;

    /**
     * Maps a dataType to a display title: "shareData" gives "Patient Data", "providerNote" gives
     * "Provider Note", and any other value gives an empty string. A switch on a null String throws
     * NullPointerException, so the value the switch receives from TextUtils.getValidText must not
     * be null.
     */
    public static String getDataTypeTitle(String dataType) {
        dataType = TextUtils.getValidText(dataType);

        switch (dataType) {
            case DATA_TYPE_SHARE_DATA:
                return "Patient Data";
                
            case DATA_TYPE_PRO_NOTE:
                return "Provider Note";
        }

        return "";
    }

    /**
     * True when dataType matches DATA_TYPE_PRO_NOTE as judged by TextUtils.areTwoStringEqual.
     */
    public static boolean isTypeEncounter(String dataType) {
        return TextUtils.areTwoStringEqual(dataType, DATA_TYPE_PRO_NOTE);
    }

    private String attachmentPatDob;
    private String attachmentPatMrn;
    private String attachmentPatGender;
    private String attachmentPatName;
    private String attachmentPid;
    private String attachmentDataType;
    private String attachmentUuid;

    public String getAttachmentPatDob() {
        return attachmentPatDob;
    }

    public void setAttachmentPatDob(String attachmentPatDob) {
        this.attachmentPatDob = attachmentPatDob;
    }

    public String getAttachmentPatMrn() {
        return attachmentPatMrn;
    }

    public void setAttachmentPatMrn(String attachmentPatMrn) {
        this.attachmentPatMrn = attachmentPatMrn;
    }

    public String getAttachmentPatGender() {
        return attachmentPatGender;
    }

    public void setAttachmentPatGender(String attachmentPatGender) {
        this.attachmentPatGender = attachmentPatGender;
    }

    public String getAttachmentPid() {
        return attachmentPid;
    }

    public void setAttachmentPid(String attachmentPid) {
        this.attachmentPid = attachmentPid;
    }

    public String getAttachmentPatName() {
        return attachmentPatName;
    }

    public void setAttachmentPatName(String attachmentPatName) {
        this.attachmentPatName = attachmentPatName;
    }

    public String getAttachmentUuid() {
        return attachmentUuid;
    }

    public void setAttachmentUuid(String attachmentUuid) {
        this.attachmentUuid = attachmentUuid;
    }

    /**
     * Builds the element by hand, with the namespace declared on the wrapper and each non-null
     * field written as one child in a fixed order. For example, with only attachmentPid "12" and
     * attachmentDataType "shareData" set, the result is <patientData
     * xmlns="patientData:custom:client"><attachmentPid>12</attachmentPid><dataType>shareData</dataType></patientData>.
     * An empty string is not null, so it still yields an empty child element. The xmlEnvironment
     * argument is not consulted, so the namespace is always written explicitly.
     */
    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<" + getElementName() + " xmlns=\"" + getNamespace() + "\">");

        // escapeForXmlText keeps a name or other value containing characters such as < or & from
        // breaking the stanza.
        if (attachmentPid != null)
            stringBuilder.append("<" + ATTRIBUTE_PID + ">").append(StringUtils.escapeForXmlText(attachmentPid)).append("</" + ATTRIBUTE_PID + ">");

        if (attachmentPatName != null)
            stringBuilder.append("<" + ATTRIBUTE_PATIENT_NAME + ">").append(StringUtils.escapeForXmlText(attachmentPatName)).append("</" + ATTRIBUTE_PATIENT_NAME + ">");

        if (attachmentUuid != null)
            stringBuilder.append("<" + ATTRIBUTE_ATTACHMENT_UUID + ">").append(StringUtils.escapeForXmlText(attachmentUuid)).append("</" + ATTRIBUTE_ATTACHMENT_UUID + ">");

        if (attachmentPatDob != null)
            stringBuilder.append("<" + ATTRIBUTE_PATIENT_DOB + ">").append(StringUtils.escapeForXmlText(attachmentPatDob)).append("</" + ATTRIBUTE_PATIENT_DOB + ">");

        if (attachmentPatGender != null)
            stringBuilder.append("<" + ATTRIBUTE_PATIENT_GENDER + ">").append(StringUtils.escapeForXmlText(attachmentPatGender)).append("</" + ATTRIBUTE_PATIENT_GENDER + ">");

        if (attachmentPatMrn != null)
            stringBuilder.append("<" + ATTRIBUTE_PATIENT_MRN + ">").append(StringUtils.escapeForXmlText(attachmentPatMrn)).append("</" + ATTRIBUTE_PATIENT_MRN + ">");

        if (attachmentDataType != null)
            stringBuilder.append("<" + ATTRIBUTE_DATA_TYPE + ">").append(StringUtils.escapeForXmlText(attachmentDataType)).append("</" + ATTRIBUTE_DATA_TYPE + ">");

        if (encounterId != null)
            stringBuilder.append("<" + ATTRIBUTE_ENC_ID + ">").append(StringUtils.escapeForXmlText(encounterId)).append("</" + ATTRIBUTE_ENC_ID + ">");

        stringBuilder.append("</" + getElementName() + ">");

        return stringBuilder.toString();
    }

    public String getAttachmentDataType() {
        return attachmentDataType;
    }

    public void setAttachmentDataType(String attachmentDataType) {
        this.attachmentDataType = attachmentDataType;
    }

    public String getEncounterId() {
        return encounterId;
    }

    public void setEncounterId(String encounterId) {
        this.encounterId = encounterId;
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
     * Rebuilds the extension from a received element: EmbeddedExtensionProvider parses the
     * wrapper's children and passes them in as content.
     */
    public static class Provider extends EmbeddedExtensionProvider<CustomPatientDataMessageExtension> {
        @Override
        protected CustomPatientDataMessageExtension createReturnExtension(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
            CustomPatientDataMessageExtension customPatientDataMessageExtension =
                    new CustomPatientDataMessageExtension();

            // Each child is matched by element name to a setter. Children with unknown names are
            // skipped, and if a name repeats, the later child's value wins because its setter runs
            // last.
            if (ListUtil.isValidList(content)) {
                for (ExtensionElement extensionElement : content) {
                    // A child that is not a StandardExtensionElement keeps this empty string as
                    // its value, so the matching field is set to "" rather than left null.
                    String value = "";
                    if (extensionElement instanceof StandardExtensionElement)
                        value += ((StandardExtensionElement) extensionElement).getText();

                    String localName = extensionElement.getElementName();

                    switch (localName) {
                        case ATTRIBUTE_PATIENT_DOB:
                            customPatientDataMessageExtension.setAttachmentPatDob(value);
                            break;

                        case ATTRIBUTE_PATIENT_GENDER:
                            customPatientDataMessageExtension.setAttachmentPatGender(value);
                            break;

                        case ATTRIBUTE_PATIENT_MRN:
                            customPatientDataMessageExtension.setAttachmentPatMrn(value);
                            break;

                        case ATTRIBUTE_PID:
                            customPatientDataMessageExtension.setAttachmentPid(value);
                            break;
                        case ATTRIBUTE_PATIENT_NAME:
                            customPatientDataMessageExtension.setAttachmentPatName(value);
                            break;
                        case ATTRIBUTE_ATTACHMENT_UUID:
                            customPatientDataMessageExtension.setAttachmentUuid(value);
                            break;
                        case ATTRIBUTE_DATA_TYPE:
                            customPatientDataMessageExtension.setAttachmentDataType(value);
                            break;
                        case ATTRIBUTE_ENC_ID:
                            customPatientDataMessageExtension.setEncounterId(value);
                            break;

                    }
                }
            }

            // Fields with no matching child stay null, so toXML on this result leaves them out as
            // well.
            return customPatientDataMessageExtension;
        }
    }
}
