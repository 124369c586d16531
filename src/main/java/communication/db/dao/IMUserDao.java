/*
 * Room data-access interface for the IM user table, keyed by jid. It loads users who are roster
 * entries, or all users sorted by name. It updates presence, colour, tag and last-activity columns
 * by jid, and supports bulk insert, update and delete.
 */
package communication.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import communication.models.IMUser;

import java.util.ArrayList;

@Dao
public interface IMUserDao {

    /**
     * Returns only rows whose roster-entry column is 1.
     */
    @Query("SELECT * FROM " + IMUser.TABLE_NAME + " WHERE " + IMUser.COLUMN_NAME_ROSTER_ENTRY + "=1")
    public IMUser[] loadRosterProviders();

    /**
     * COLLATE NOCASE makes the name order ignore letter case.
     */
    @Query("SELECT * FROM " + IMUser.TABLE_NAME + " ORDER BY " + IMUser.COLUMN_NAME_NAME + " COLLATE NOCASE ASC")
    public IMUser[] loadAll();

    @Query("SELECT * FROM " + IMUser.TABLE_NAME + " WHERE " + IMUser.COLUMN_NAME_JID + " = :jid")
    public IMUser getItemById(String jid);

    @Query("UPDATE " + IMUser.TABLE_NAME + " SET " + IMUser.COLUMN_NAME_COLOR + " = :color WHERE " + IMUser.COLUMN_NAME_JID + " = :jid")
    public void updateUserColor(String jid, int color);

    /**
     * Online state and last-activity time are written in one statement, so a presence change
     * always restamps the activity time too.
     */
    @Query("UPDATE " + IMUser.TABLE_NAME + " SET " + IMUser.COLUMN_NAME_ONLINE + " = :online, " + IMUser.COLUMN_NAME_LAST_ACTIVITY_AT + " = :timeStamp WHERE " + IMUser.COLUMN_NAME_JID + " = :jid")
    public void updateUserPresence(String jid, boolean online, long timeStamp);

    @Query("UPDATE " + IMUser.TABLE_NAME + " SET " + IMUser.COLUMN_NAME_TAG + " = :tag WHERE " + IMUser.COLUMN_NAME_JID + " = :jid")
    public void updateUserTag(String jid, String tag);

    @Query("UPDATE " + IMUser.TABLE_NAME + " SET " + IMUser.COLUMN_NAME_LAST_ACTIVITY_AT + " = :lastActivity WHERE " + IMUser.COLUMN_NAME_JID + " = :jid")
    public void updateUserLastActivity(String jid, long lastActivity);

    @Query("DELETE FROM " + IMUser.TABLE_NAME + " WHERE " + IMUser.COLUMN_NAME_JID + " = :jid")
    public void deleteById(String jid);

    /**
     * Jids with no stored row are left out of the result rather than returned as nulls.
     */
    @Query("SELECT * FROM " + IMUser.TABLE_NAME + " WHERE " + IMUser.COLUMN_NAME_JID + " in (:jids)")
    public IMUser[] getItemByIds(ArrayList<String> jids);

    /**
     * True as soon as one row with this exact jid exists. The jid is compared unchanged, with no
     * bare-jid conversion.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM " + IMUser.TABLE_NAME + " WHERE  " + IMUser.COLUMN_NAME_JID + "= :jid LIMIT 1)")
    public boolean isItemExist(String jid);

    @Query("DELETE FROM " + IMUser.TABLE_NAME + "")
    void deleteAll();

    /**
     * REPLACE means saving a user whose jid already exists overwrites the whole stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(IMUser... imUsers);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public void update(IMUser... imUsers);

    @Delete
    public void delete(IMUser... imUsers);
}
