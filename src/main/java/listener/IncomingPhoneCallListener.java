/*
 * Callback interface with separate no-argument methods for the ringing and idle states.
 */
package listener;

public interface IncomingPhoneCallListener {
    void onPhoneCallRinging();
    void onPhoneCallIdle();
}
