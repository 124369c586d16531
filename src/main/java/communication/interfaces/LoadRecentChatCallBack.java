/*
 * Reports recent-chat loads and chat-message loads separately, each with a string and a Bundle on
 * success. A recent-chat error carries an exception, and a chat-message error carries a string.
 */
package communication.interfaces;

import android.os.Bundle;

public interface LoadRecentChatCallBack {
    void onRecentChatSuccess(String errorMessage, Bundle bundle);

    void onChatMessagesSuccess(String errorMessage, Bundle bundle);

    void onChatMessagesError(String errorMessage);

    void onRecentChatError(Exception exception);
}
