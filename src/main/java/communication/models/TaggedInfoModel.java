/*
 * An immutable pair of a JID and a display name for a user tagged in a message; it is
 * Serializable, so it can be written with Java serialization.
 */
package communication.models;

import java.io.Serializable;

/**
 * A user tagged (mentioned) in a chat message.
 */
public class TaggedInfoModel implements Serializable {
    private final String jid;
    private final String name;

    public TaggedInfoModel(String jid, String name) {
        this.jid = jid;
        this.name = name;
    }

    public String getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }
}
