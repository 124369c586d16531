/*
 * Serializable details of an incoming call; the fixed serialVersionUID pins the stream version,
 * and vezoId defaults to empty.
 */
package talleVia.models;

import java.io.Serializable;

public class IncomingCall implements Serializable {
    private static final long serialVersionUID = 1L;
    public String callerName;
    public String dialogId;
    public String vezoId = "";
    public String roomSessionId;
    public String toJid;
    public String fromJid;
    public int waitTimeSec;
}
