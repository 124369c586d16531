/*
 * Outcome callbacks for inviting users into a chat. Success passes the updated dialog and its new
 * occupants, and failure passes an error text.
 */
package communication.interfaces.conferenceCall;

import communication.models.ChatDialog;
import communication.models.IMUser;

import java.util.ArrayList;

public interface InviteUserToChatListener {

    public void onChatInvitedSuccess(ChatDialog dialog, ArrayList<IMUser> newOccupantsList);

    public void onChatInviteError(String error);

}
