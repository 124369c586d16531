package util.utilities.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import communication.db.dao.ChatDialogDao;
import communication.db.dao.ChatMessagesDao;
import communication.db.dao.IMUserDao;
import communication.models.ChatDialog;
import communication.models.IMUser;
import communication.models.MessageCache;
import fragments.scribe.models.ScribeDbModel;
import util.utilities.database.dao.ScribeDbDao;

/**
 * The app's local database: the chat dialogs, messages and users, and the scribe notes kept
 * offline. One instance serves the whole process.
 */
@Database(entities = {ChatDialog.class, MessageCache.class, IMUser.class, ScribeDbModel.class}, version = 1, exportSchema = false)
public abstract class AppDataBase extends RoomDatabase {
    private static final String DATABASE_NAME = "app_database";
    private static AppDataBase sInstance;

    public abstract ChatDialogDao chatDialogDao();

    public abstract ChatMessagesDao messagesDao();

    public abstract IMUserDao imUserDao();

    public abstract ScribeDbDao scribeDbDao();

    /**
     * Queries run on the calling thread, as the callers expect.
     */
    public static synchronized AppDataBase getAppDatabase(Context context) {
        if (sInstance == null) {
            sInstance = Room.databaseBuilder(context.getApplicationContext(), AppDataBase.class, DATABASE_NAME)
                    .allowMainThreadQueries()
                    .build();
        }
        return sInstance;
    }
}
