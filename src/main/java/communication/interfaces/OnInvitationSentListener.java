/*
 * Receives the list of IMUser objects that an invitation was sent to.
 */
package communication.interfaces;

import communication.models.IMUser;

import java.util.ArrayList;

public interface OnInvitationSentListener {
    void onInvitationSent(ArrayList<IMUser> users);
}
