/*
 * Callback for message loading: each batch of MessageCache items, completion, or an error string.
 */
package communication.uiinterface;

import communication.models.MessageCache;

import java.util.ArrayList;

public interface MessageLoadListener {
    void onMessageLoaded(ArrayList<MessageCache> messages);
    void onAllMessagesLoaded();
    void onError(String error);
}
