/*
 * Per-user call connection events keyed by a user id string, plus a general call error string.
 */
package communication.uiinterface;

public interface UICallConnectionCallBack {
    void onCallConnectedToUser(String userId);

    void onCallConnectionClosedForUser(String userId, Integer isSelf);

    void onCallError(String error);

    void onCallDisconnectedFromUser(String userId);

}
