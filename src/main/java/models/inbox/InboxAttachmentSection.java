/*
 * Holds one attachment section: its coded name, title, text and an entry that stays null when the
 * reply had none.
 */
package models.inbox;

public class InboxAttachmentSection {
    public Header code = new Header();
    public String title;
    public String text;
    public InboxAttachmentEntry entry;

    public class Header {

        public String code;
        public String codeSystemName;
        public String displayName;
    }


}
