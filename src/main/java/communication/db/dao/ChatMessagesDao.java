/*
 * Room data-access interface for cached chat messages. It reads a conversation by either party,
 * picks the first or newest message under filters on direction, server-sync flag or MAM id, and
 * lists distinct counterparts. It also updates the sync flag and MAM id of single messages and
 * inserts, updates and deletes rows. Each read that ends in LIMIT 1 returns one row, so it yields
 * null when nothing matches.
 */
package communication.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import communication.models.MessageCache;

import java.util.ArrayList;

@Dao
public interface ChatMessagesDao {

    /**
     * A message matches when the jid is either its sender or its recipient, so both sides of a
     * one-to-one conversation come back, oldest first.
     */
    @Query("SELECT * FROM " + MessageCache.TABLE_NAME + " WHERE " + MessageCache.COLUMN_NAME_FROM + " = :jid OR  " + MessageCache.COLUMN_NAME_TO + " = :jid ORDER BY " + MessageCache.COLUMN_NAME_SENT_TIME + " ASC")
    public MessageCache[] getMessages(String jid);

    @Query("SELECT * FROM " + MessageCache.TABLE_NAME + " WHERE " + MessageCache.COLUMN_NAME_MESSAGE_ID + "= :id")
    public MessageCache getMessageById(String id);

    @Query("SELECT * FROM " + MessageCache.TABLE_NAME + " WHERE " + MessageCache.COLUMN_NAME_MESSAGE_ID + " in (:ids)")
    public MessageCache[] getMessagesByIds(ArrayList<String> ids);

    /**
     * Matches on recipient only, regardless of direction, and takes the oldest by sent time.
     */
    @Query("SELECT * FROM " + MessageCache.TABLE_NAME + " WHERE " + MessageCache.COLUMN_NAME_TO + "= :toUser ORDER BY " + MessageCache.COLUMN_NAME_SENT_TIME + " ASC LIMIT 1")
    public MessageCache getFirstMessageMuc(String toUser);

    /**
     * The sender column is compared with from and the recipient column with to, joined by OR. Only
     * rows whose direction equals MessageCache.INCOMING count, and the oldest one is returned.
     */
    @Query("SELECT * FROM " + MessageCache.TABLE_NAME + " WHERE (" + MessageCache.COLUMN_NAME_FROM + " = :from OR  " + MessageCache.COLUMN_NAME_TO + " = :to) AND " + MessageCache.COLUMN_NAME_DIRECTION + " = " + MessageCache.INCOMING + " ORDER BY " + MessageCache.COLUMN_NAME_SENT_TIME + " ASC LIMIT 1")
    public MessageCache getFirstMessage(String from, String to);

    /**
     * The same filter as getFirstMessage but sorted descending, so the newest matching incoming
     * message is returned.
     */
    @Query("SELECT * FROM " + MessageCache.TABLE_NAME + " WHERE (" + MessageCache.COLUMN_NAME_FROM + " = :from OR  " + MessageCache.COLUMN_NAME_TO + " = :to) AND " + MessageCache.COLUMN_NAME_DIRECTION + " = " + MessageCache.INCOMING + " ORDER BY " + MessageCache.COLUMN_NAME_SENT_TIME + " DESC LIMIT 1")
    public MessageCache getLastMessage(String from, String to);

    /**
     * Picks the newest message in the conversation whose server-sync flag is still 0.
     * updateSelfSyncForMessage is what sets that flag.
     */
    @Query("SELECT * FROM " + MessageCache.TABLE_NAME + " WHERE (" + MessageCache.COLUMN_NAME_FROM + " = :from OR  " + MessageCache.COLUMN_NAME_TO + " = :to) AND " + MessageCache.COLUMN_NAME_IS_SYNCED_SERVER + " = 0 ORDER BY " + MessageCache.COLUMN_NAME_SENT_TIME + " DESC LIMIT 1")
    public MessageCache getLastMessageForMarking(String from, String to);

    /**
     * Picks the newest message in the conversation whose MAM unique id compares unequal to 0.
     */
    @Query("SELECT * FROM " + MessageCache.TABLE_NAME + " WHERE (" + MessageCache.COLUMN_NAME_FROM + " = :from OR  " + MessageCache.COLUMN_NAME_TO + " = :to) AND " + MessageCache.COLUMN_NAME_MAM_UNIQ_ID + " != 0 ORDER BY " + MessageCache.COLUMN_NAME_SENT_TIME + " DESC LIMIT 1")
    public MessageCache getLastMessageForMam(String from, String to);

    /**
     * The same as getLastMessageForMam, except the MAM unique id is compared with the empty
     * string.
     */
    @Query("SELECT * FROM " + MessageCache.TABLE_NAME + " WHERE (" + MessageCache.COLUMN_NAME_FROM + " = :from OR  " + MessageCache.COLUMN_NAME_TO + " = :to) AND " + MessageCache.COLUMN_NAME_MAM_UNIQ_ID + " != '' ORDER BY " + MessageCache.COLUMN_NAME_SENT_TIME + " DESC LIMIT 1")
    public MessageCache getLastMessageForMamForMuc(String from, String to);

    /**
     * Selects on recipient and a server-sync flag of 0, newest first.
     */
    @Query("SELECT * FROM " + MessageCache.TABLE_NAME + " WHERE " + MessageCache.COLUMN_NAME_TO + "= :toUser AND " + MessageCache.COLUMN_NAME_IS_SYNCED_SERVER + " = 0 ORDER BY " + MessageCache.COLUMN_NAME_SENT_TIME + " DESC LIMIT 1")
    public MessageCache getLastMessageMucForMarking(String toUser, String mamUniq);

    /**
     * Newest message addressed to toUser that has a non-empty MAM unique id.
     */
    @Query("SELECT * FROM " + MessageCache.TABLE_NAME + " WHERE " + MessageCache.COLUMN_NAME_TO + "= :toUser AND " + MessageCache.COLUMN_NAME_MAM_UNIQ_ID + " != '' ORDER BY " + MessageCache.COLUMN_NAME_SENT_TIME + " DESC LIMIT 1")
    public MessageCache getLastMessageMuc(String toUser);

    @Query("SELECT * FROM " + MessageCache.TABLE_NAME + " WHERE " + MessageCache.COLUMN_NAME_TO + "= :toUser ORDER BY " + MessageCache.COLUMN_NAME_SENT_TIME + " ASC")
    public MessageCache[] getMessagesForMuc(String toUser);

    /**
     * Distinct senders among all messages addressed to toUser. Each jid appears once, however many
     * messages it sent.
     */
    @Query("SELECT DISTINCT " + MessageCache.COLUMN_NAME_FROM + " FROM " + MessageCache.TABLE_NAME + " WHERE " + MessageCache.COLUMN_NAME_TO + "= :toUser")
    public String[] getFromUsers(String toUser);

    /**
     * Distinct recipients of messages sent by fromUser.
     */
    @Query("SELECT DISTINCT " + MessageCache.COLUMN_NAME_TO + " FROM " + MessageCache.TABLE_NAME + " WHERE " + MessageCache.COLUMN_NAME_FROM + "= :fromUser")
    public String[] getToUsers(String fromUser);

    /**
     * True when any cached message has this message id.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM " + MessageCache.TABLE_NAME + " WHERE " + MessageCache.COLUMN_NAME_MESSAGE_ID + "= :id LIMIT 1)")
    public boolean isItemExist(String id);

    @Query("DELETE FROM " + MessageCache.TABLE_NAME + " WHERE " + MessageCache.COLUMN_NAME_MESSAGE_ID + " = :messageId")
    public void deleteByStanzaId(String messageId);

    /**
     * Both sender and recipient must match exactly. Returns the count of deleted rows.
     */
    @Query("DELETE  FROM " + MessageCache.TABLE_NAME + " WHERE " + MessageCache.COLUMN_NAME_FROM + "= :fromUser AND " + MessageCache.COLUMN_NAME_TO + " = :toUser")
    public int deleteRoomMessagesMuc(String fromUser, String toUser);

    @Query("DELETE FROM " + MessageCache.TABLE_NAME + "")
    void deleteAll();

    /**
     * REPLACE overwrites an existing row with the same primary key, so re-inserting a received
     * message updates it in place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(MessageCache... messageCaches);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public void update(MessageCache... messageCaches);

    /**
     * Writes the boolean into the sync column that the ForMarking queries test against 0.
     */
    @Query("UPDATE " + MessageCache.TABLE_NAME + " SET " + MessageCache.COLUMN_NAME_IS_SYNCED_SERVER + " = :selfSync WHERE " + MessageCache.COLUMN_NAME_MESSAGE_ID + " = :messageId")
    void updateSelfSyncForMessage(String messageId, boolean selfSync);

    /**
     * The MAM id comes first and the message id second, the reverse of updateSelfSyncForMessage.
     */
    @Query("UPDATE " + MessageCache.TABLE_NAME + " SET " + MessageCache.COLUMN_NAME_MAM_UNIQ_ID + " = :mamUniqueId WHERE " + MessageCache.COLUMN_NAME_MESSAGE_ID + " = :messageId")
    void updateMamForMessage(String mamUniqueId, String messageId);

    @Delete
    public void delete(MessageCache... messageCaches);
}
