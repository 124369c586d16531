// Stand-in for com.wildma.idcardcamera.utils's file helper: deletes the ID card pictures once they are used.
package com.wildma.idcardcamera.utils;

import java.io.File;

public class IdScanFileUtils {

    private IdScanFileUtils() {
    }

    /** Deletes each file named; null or empty paths are skipped. */
    public static void deleteFile(String... paths) {
        for (String path : paths) {
            if (path != null && !path.isEmpty()) new File(path).delete();
        }
    }
}
