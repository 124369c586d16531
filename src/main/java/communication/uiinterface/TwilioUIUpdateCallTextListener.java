/*
 * Call status callback: progress updates carry call and status strings, and a disconnect carries
 * none.
 */
package communication.uiinterface;

public interface TwilioUIUpdateCallTextListener {
    void onCallInProgress(String callObject, String status);

    void onCallDisconnected();
}
