/*
 * Mutable data holder for one call: session and dialog identifiers, opponent IDs, caller details,
 * direction and party flags, and the linked ChatDialog. All of these are public fields, and the
 * class has no behaviour.
 */
package communication;

import communication.models.ChatDialog;

import java.util.List;

public class VideoCall {
    public String sessionId;
    public boolean isConference;
    public String dialogId;
    public List<Integer> opponents;
    public String name;
    public Integer callerId;
    public String callerName;
    public boolean isIncomingCall;
    public boolean isNewCall;
    public boolean isMultipartyCall;
    public ChatDialog chatDialog;

    public Integer masterId;
}
