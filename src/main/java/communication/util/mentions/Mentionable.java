/*
 * Declares what a mentionable object must expose and accept: id, name, jid, a replacement id, and
 * the offset and length values.
 */
package communication.util.mentions;

public interface Mentionable {

    void setMentionId(final String mentionId);

    void setMentionName(final String mentionName);

    String getMentionId();

    String getMentionName();

    String getMentionIdToReplace();

    int getMentionLength();

    void setMentionLength(final int mentionLength);

    int getMentionOffset();

    void setMentionOffset(final int mentionOffset);

    void setMentionJid(final String mentionJid);

    String getMentionJid();
}
