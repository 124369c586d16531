/*
 * No-argument callback; CallingUtil fires it when its 60-second ringtone timer expires.
 */
package communication.uiinterface;

public interface CallTimeoutListener {
    void onCallTimeout();
}
