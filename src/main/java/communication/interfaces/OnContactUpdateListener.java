/*
 * Signals that a contact update succeeded or failed, with no data either way.
 */
package communication.interfaces;

public interface OnContactUpdateListener {
    void onContactUpdated();
    void onContactUpdatedError();
}
