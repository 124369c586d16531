/*
 * No-argument callback signalling that a user's last-activity information changed.
 */
package communication.uiinterface;

public interface OnUserActivityUpdatedListener {
    void onLastActivityUpdated();
}
