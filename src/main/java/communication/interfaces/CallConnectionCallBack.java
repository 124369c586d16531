/*
 * Reports call connection changes for each user, keyed by the user's Integer id, plus errors.
 */
package communication.interfaces;

public interface CallConnectionCallBack {
    void onConnectedToUser(Integer userID);

    void onDisconnectedFromUser(Integer userID);

    void onConnectionClosedForUser(Integer userID);

    void onError(Exception e);
}
