/*
 * Voice-call events for a call screen: connecting, disconnecting, errors, incoming-call UI and
 * acceptance, and whether a call is in progress.
 */
package communication.interfaces.twilio;

public interface TwilioCallEventsListener {
    void callDisconnected(final String message);
    void callConnected();
    void callConnectionError(String error);

    void callDisconnectedError(String errorMessage);

    void setIncomingCallUi();
    void incomingCallAccepted(boolean isAccepted);

    void callInProcessListener(boolean isInProgress);
}
