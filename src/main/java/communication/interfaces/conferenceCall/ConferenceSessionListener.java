/*
 * Callbacks for a conference session: closing with a reason, media being switched on or off,
 * publishers arriving or leaving by stream id, errors and slow-link reports.
 */
package communication.interfaces.conferenceCall;

import java.util.ArrayList;

public interface ConferenceSessionListener {
    void OnSessionClosed(String reason);

    void OnMediaReceived(String type, boolean isEnabled);

    void OnPublisherLeft(Integer streamId);

    void OnError(String error);

    void OnPublishersReceived(ArrayList<Integer> streams);

    void OnSlowLinkReceived(boolean isFreezed, int reason);


}
