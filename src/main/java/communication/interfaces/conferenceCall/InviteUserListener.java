/*
 * Single callback that hands over the list of users who were invited.
 */
package communication.interfaces.conferenceCall;

import communication.models.IMUser;

import java.util.ArrayList;

public interface InviteUserListener {

    void onUsersInvites(ArrayList<IMUser> usersList);
}
