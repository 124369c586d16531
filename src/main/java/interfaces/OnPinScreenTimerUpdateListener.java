/*
 * Callback with a tick method taking two Strings and an argumentless stop.
 */
package interfaces;

public interface OnPinScreenTimerUpdateListener {
    void onTimerTick(String minutes, String second);

    void onTimerStop();
}
