/*
 * Process-wide singleton that tracks which chat screen is open: whether a chat is open and for
 * which dialog, and whether the contacts screen is open. It also holds the message status strings
 * as shared constants. The flags are plain fields with no synchronization.
 */
package communication.models;

public class ChatStatus {

    private static final ChatStatus ourInstance = new ChatStatus();

    public static ChatStatus getInstance() {
        return ourInstance;
    }

    private ChatStatus() {
    }

        public static final String PENDING = "pending";
        public static final String READ = "read";
        public static final String FAILED = "failed";
        public static final String DELIVERED = "delivered";
        public static final String SENT = "sent";
    public static final String DELETED = "deleted";
    private boolean mIsChatOpen = false;
    private boolean mContactOpen = false;
    /**
     * Starts as an empty string, not null.
     */
    private String mDialogId = "";

    public boolean isChatOpen() {
        return mIsChatOpen;
    }

    /**
     * Sets the open flag and the dialog id together, so closing a chat also overwrites the stored
     * id with whatever is passed in.
     */
    public void setChatStatus(boolean mIsChatOpen, String dialogId) {
        this.mIsChatOpen = mIsChatOpen;
        mDialogId = dialogId;
    }

    public String getDialogId() {
        return mDialogId;
    }

    public void setContactOpen(boolean mContactOpen) {
        this.mContactOpen = mContactOpen;
    }

    public boolean isContactsOpen() {
        return mContactOpen;
    }


}
