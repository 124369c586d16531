/*
 * Names the message folders and the list and search modes, each with a display key.
 */
package fragments.DirectMessaging.Utils;

import java.io.Serializable;

public enum DMessageEnum implements Serializable {
    INBOX("Inbox"), ARCHIVED("Archived"), SENT("Sent"), DRAFT("Draft"), TRASH("Trash"), LIST("list"), SEARCH("search");

    String key;

    DMessageEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * This overloads Object.equals rather than overriding it, and it only runs when the argument's
     * static type is DMessageEnum.
     */
    public boolean equals(DMessageEnum direction) {
        return this == direction;
    }

}
