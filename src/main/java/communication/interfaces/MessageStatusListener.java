/*
 * Reports delivery and read receipts for a message identified by its packet id.
 */
package communication.interfaces;

public interface MessageStatusListener {

    void onMessageDelivered(String error, String packetId);

    void onMessageRead(String error, String packetId);
}
