/*
 * Outcome callbacks for starting a conference call. Success passes the call and its chat dialog,
 * and failure passes an error text.
 */
package communication.interfaces.conferenceCall;

import communication.VideoCall;
import communication.models.ChatDialog;

public interface StartConferenceCallListener {
    void onConferenceCallStartedSuccess(VideoCall videoCall, ChatDialog chatDialog );

    void onConferenceCallStartError(String error);

}
