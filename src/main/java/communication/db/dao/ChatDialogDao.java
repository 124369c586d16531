/*
 * Room data-access interface for the chat-dialog table. Room generates the implementation from the
 * SQL in each annotation, and the table and column names come from constants on ChatDialog. Rows
 * are addressed by chat id, with single-column updates for colour and room ownership next to bulk
 * insert, update and delete.
 */
package communication.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import communication.models.ChatDialog;

import java.util.ArrayList;

@Dao
public interface ChatDialogDao {

    @Query("SELECT * FROM " + ChatDialog.TABLE_NAME + "")
    public ChatDialog[] loadAll();

    @Query("SELECT * FROM " + ChatDialog.TABLE_NAME + " WHERE " + ChatDialog.COLUMN_NAME_CHAT_ID + " = :id")
    public ChatDialog getItemById(String id);

    @Query("UPDATE " + ChatDialog.TABLE_NAME + " SET " + ChatDialog.COLUMN_NAME_COLOR + " = :color WHERE " + ChatDialog.COLUMN_NAME_CHAT_ID + " = :id")
    public void updateDialogColor(String id, int color);

    /**
     * The inner LIMIT 1 lets EXISTS stop at the first match, so this is true as soon as any row
     * has the id.
     */
    @Query("SELECT EXISTS(SELECT * FROM " + ChatDialog.TABLE_NAME + " WHERE " + ChatDialog.COLUMN_NAME_CHAT_ID + "= :id LIMIT 1)")
    public boolean isItemExist(String id);

    /**
     * Room expands the list into the IN clause. Ids with no row are simply absent from the result,
     * and the result order is not tied to the list order.
     */
    @Query("SELECT * FROM " + ChatDialog.TABLE_NAME + " WHERE " + ChatDialog.COLUMN_NAME_CHAT_ID + " in (:ids)")
    public ChatDialog[] getItemByIds(ArrayList<String> ids);

    @Query("UPDATE " + ChatDialog.TABLE_NAME + " SET " + ChatDialog.COLUMN_NAME_IS_ROOM_OWNER + " = :isUserOwner WHERE " + ChatDialog.COLUMN_NAME_CHAT_ID + " = :roomJid")
    public void updateIsUserRoomOwner(String roomJid, boolean isUserOwner);

    /**
     * Returns the number of rows removed, which is 0 when no dialog has this chat id.
     */
    @Query("DELETE  FROM " + ChatDialog.TABLE_NAME + " WHERE " + ChatDialog.COLUMN_NAME_CHAT_ID + " = :roomJid")
    public int deleteRoom(String roomJid);

    @Query("DELETE FROM " + ChatDialog.TABLE_NAME + "")
    void deleteAll();

    /**
     * With REPLACE, inserting a dialog whose primary key already exists overwrites the stored row
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(ChatDialog... chatDialogs);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public void update(ChatDialog... ChatDialogs);

    @Delete
    public void delete(ChatDialog... chatDialogs);
}
