/*
 * Plain holder for a mentioned user's id, name and jid, plus where its name sits in the text as an
 * offset and a length in characters; Mentions sets these on insert and shifts them as the text is
 * edited.
 */
package communication.util.mentions;

/**
 * A user mentioned in a chat message: shown by name, sent as "@" + id.
 */
public class Mention implements Mentionable {
    private String mentionId;
    private String mentionName;
    private String mentionJid;
    /**
     * Index of the name's first character in the field.
     */
    private int mentionOffset;
    private int mentionLength;

    @Override
    public void setMentionId(String mentionId) {
        this.mentionId = mentionId;
    }

    @Override
    public void setMentionName(String mentionName) {
        this.mentionName = mentionName;
    }

    @Override
    public String getMentionId() {
        return mentionId;
    }

    @Override
    public String getMentionName() {
        return mentionName;
    }

    @Override
    public String getMentionIdToReplace() {
        // Built from the id on each call; a null id gives "@null".
        return "@" + mentionId;
    }

    @Override
    public int getMentionLength() {
        return mentionLength;
    }

    @Override
    public void setMentionLength(int mentionLength) {
        this.mentionLength = mentionLength;
    }

    @Override
    public int getMentionOffset() {
        return mentionOffset;
    }

    @Override
    public void setMentionOffset(int mentionOffset) {
        this.mentionOffset = mentionOffset;
    }

    @Override
    public void setMentionJid(String mentionJid) {
        this.mentionJid = mentionJid;
    }

    @Override
    public String getMentionJid() {
        return mentionJid;
    }
}
