/*
 * Delivers a further batch of messages as a MessageCache array, or an error string.
 */
package communication.interfaces;

import communication.models.MessageCache;

public interface LoadMoreChatListener {
    void onError(String errorMessage);

    void onMoreMessagesLoaded(MessageCache[] message);
}
