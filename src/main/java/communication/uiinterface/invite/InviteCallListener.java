/*
 * Invite outcome: on success, the ChatDialog with the invited IMUser list; otherwise an error
 * message.
 */
package communication.uiinterface.invite;

import communication.models.ChatDialog;
import communication.models.IMUser;

import java.util.ArrayList;

public interface InviteCallListener {
    void onInviteSuccess(ChatDialog chatDialog, ArrayList<IMUser> users);

    void onInviteError(String message);
}
