/*
 * Reports per-user delivered and read receipts, each identified by a message id and a user id.
 */
package communication.uiinterface;

public interface UIMessageStatusListener {
    void onMessageDelivered(String messageId, String userId);

    void onMessageRead(String messageId, String userId);
}
