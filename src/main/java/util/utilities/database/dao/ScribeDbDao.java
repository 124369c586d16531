/*
 * Room data-access interface for scribe_table rows keyed by provider_id, with batch insert, delete
 * and update of ScribeDbModel plus two read queries.
 */
package util.utilities.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import fragments.scribe.models.ScribeDbModel;

@Dao
public interface ScribeDbDao {

    /**
     * ABORT makes an insert that conflicts with an existing row fail instead of overwriting it.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(ScribeDbModel... item);

    @Delete
    void delete(ScribeDbModel... item);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(ScribeDbModel... item);

    @Query("Select * FROM scribe_table")
    ScribeDbModel[] loadAll();

    @Query("SELECT * from scribe_table WHERE provider_id= :providerId")
    ScribeDbModel getItemById(final String providerId);

}
