/*
 * Reports call session events: a new VideoCall with its ChatDialog, a session closing or a user
 * leaving, errors as text, and updates to the dialog.
 */
package communication.interfaces;

import communication.VideoCall;
import communication.models.ChatDialog;

public interface ClientCallSessionCallBack {
    void onReceiveNewSession(VideoCall videoCall, ChatDialog chatDialog);

    void onSessionClosed(String errorMessage);

    void onCallLeave(String errorMessage);

    void onCallSessionError(String errorMessage);

    void onChatDialogUpdated(ChatDialog chatDialog);
}
