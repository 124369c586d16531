/*
 * Reports that a user came online or went offline, keyed by the user's JID string.
 */
package communication.interfaces;

public interface OnUserStatusListener {
    void userStatusUpdated(String userJid, boolean isOnline);
}
