/*
 * Serializable holder for one chat message: id, body, type, sender and recipient JIDs, room JID,
 * send time and read flag. The full constructor sets all of them. No accessors are declared, so
 * the fields can be read only inside the class, or within the package for type.
 */
package communication.models;

import java.io.Serializable;

public class ChatMessageWrapper implements Serializable, Cloneable {

    private String id;
    private String body;
    String type;
    private String toJid;
    private String fromJid;
    private String roomJid;
    private long time;


    private boolean isRead;


    /**
     * Parameter order: id, date, recipient JID, sender JID, body, type, room JID, read flag; date
     * is stored in time.
     */
    public ChatMessageWrapper(String id, long date, String toJID, String fromJID, String body,
                              String type, String roomJid, boolean isRead) {
        this.time = date;
        this.id = id;
        this.toJid = toJID;
        this.fromJid = fromJID;
        this.body = body;
        this.type = type;
        this.roomJid = roomJid;
        this.isRead = isRead;
    }

    public ChatMessageWrapper() {

    }
}
