/*
 * Declares group chat callbacks: the result of sending a cached message with its packet id,
 * incoming messages and presence with their type, processing errors, and group creation.
 */
package communication.interfaces;

//Helper interface to encapsulate listener lifecycles with Group chat.
public interface GroupChatCallBack {

    void onGroupCashMessageSendSuccess(String errorMessage, String packetID);

    void onGroupCashMessageSendError(String errorMessage);

    void onUiGroupChatProcessError(String errorMessage, String shallowMessage, String type);

    void onUiGroupChatProcessMessage(String shallowMessage, String type);

    void onUiGroupChatProcessPresence(String shallowMessage, Object shallowPresence);

    void onUiGroupChatCreated(String shallowMessage);
}
