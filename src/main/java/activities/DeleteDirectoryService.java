package activities;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

import util.utilities.Logger;

/**
 * Deletes the folder named in the "directory" extra, with everything in it (scheduled by the study
 * viewer to drop downloaded images after a while).
 */
public class DeleteDirectoryService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String directory = intent != null ? intent.getStringExtra("directory") : null;
        new Thread(() -> {
            if (directory != null) {
                deleteRecursively(new File(directory));
            }
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (file.exists() && !file.delete()) {
            Logger.log("DeleteDirectoryService could not delete " + file.getAbsolutePath());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
