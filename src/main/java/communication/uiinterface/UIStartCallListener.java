/*
 * Result of starting a call: the call id on success, or an error.
 */
package communication.uiinterface;

public interface UIStartCallListener {
    void onCallStartedSuccess(String callId);

    void onCallStartError(String error);
}
