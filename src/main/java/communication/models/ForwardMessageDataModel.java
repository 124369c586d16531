/*
 * Keeps the chat messages chosen for forwarding in one shared instance until it is cleared.
 * isValidForwardData is true only for a non-null, non-empty list.
 */
package communication.models;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

/**
 * Chat messages picked for forwarding, held until the chat they go to opens.
 */
public class ForwardMessageDataModel implements ClearAllModelsListener {
    private static ForwardMessageDataModel _obj;
    public ArrayList<MessageCache> messageToForward;

    public static ForwardMessageDataModel getInstance() {
        if (_obj == null) {
            _obj = new ForwardMessageDataModel();
        }
        return _obj;
    }

    /**
     * Stores the list as given, without copying it; passing null or an empty list makes
     * isValidForwardData false.
     */
    public void setMessagesData(ArrayList<MessageCache> messages) {
        messageToForward = messages;
    }

    public boolean isValidForwardData() {
        return messageToForward != null && !messageToForward.isEmpty();
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }
}
