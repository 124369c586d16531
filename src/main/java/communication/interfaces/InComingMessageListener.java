/*
 * Reports a received message as two strings and an Integer, or a receive failure with its
 * Exception and packet ids.
 */
package communication.interfaces;

public interface InComingMessageListener {
    void receiveNewMessage(String error, String error_messageId, Integer usId);

    void receiveNewMsgError(String packetID, Exception exep, String username, Integer packetIdS);
}
