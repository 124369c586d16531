/*
 * Delivers the started VideoCall with its ChatDialog, or an error string if the call failed to
 * start.
 */
package communication.interfaces;

import communication.VideoCall;
import communication.models.ChatDialog;

public interface StartCallSessionCallBack {
    void onCallStartedSuccess(VideoCall session, ChatDialog dialog);

    void onCallStartError(String error);
}
