/*
 * Two no-argument events marking an incoming call succeeding and ending.
 */
package communication.uiinterface;

public interface UIUpdateCallTextListener {
    void onIncomingCallSuccess();
    void onIncomingCallEnded();
}
