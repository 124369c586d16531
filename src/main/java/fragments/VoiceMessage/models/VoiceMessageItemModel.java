package fragments.VoiceMessage.models;

import java.io.Serializable;

/**
 * One voice message thread: the other party's number and the last call, voice mail or fax in it.
 */
public class VoiceMessageItemModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String title;
    public String number;
    public boolean archived;
    public int unreadCount;
    public ChatThreadMessagesListModel.ChatThreadItemModel lastAction;
}
