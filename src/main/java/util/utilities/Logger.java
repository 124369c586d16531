/*
 * Writes debug messages, exception stack traces, file sizes, download progress and cursor dumps to
 * the Android error log, but only when BuildUtil.isLive() is false. In live builds every logging
 * method does nothing, while getFileSize still formats sizes.
 */
package util.utilities;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.downloader.Progress;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;

public class Logger {


    public static void log(final Object str) {

        if (BuildUtil.isLive()) {

            // Log removed..


        }else{
            // Concatenating with an empty string lets a null argument print as "null".
            Log.e("DocToMe Provider: >", "" + str);

        }

    }




    public static void logException(Exception e) {

        if (BuildUtil.isLive()) {

            // Log removed..


        }else{
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                // The stack trace is written into a string for the tagged log and is also printed
                // to standard error.
                e.printStackTrace(pw);
                log("Provider: >Exception::" + sw);
                e.printStackTrace();
            } catch (Exception ex) {
                log("Exception print error");
            }
        }

    }




    public static String getFileSize(long size) {

        if (size <= 0){
            return "0 B";
        }else{

            try{

                final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };

                // digitGroups is the whole number of powers of 1024 in size. For example, 1536
                // gives a log ratio of about 1.06, so 1, and 1536/1024 formats as "1.5 KB".
                int digitGroups = (int) (Math.log10(size)/Math.log10(1024));

                return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];


            }catch (Exception e){
                Logger.logException(e);
            }

        }

        return "0 B";
    }




    /**
     * progress must be non-null in non-live builds.
     */
    public static void logFile(Progress progress) {

        if (BuildUtil.isLive()) {

            // Log removed..

        }else{
            log("File progress size == " + getFileSize(progress.currentBytes) + "/" + getFileSize(progress.totalBytes));
        }

    }




    public static void logFileSize(long size) {

        if (BuildUtil.isLive()) {

            // Log removed..

        }else{
            log("File size == " + getFileSize(size));
        }

    }

    public static  void logCursorData(Cursor cursor) {
        if (!BuildUtil.isLive()) {
            if(null != cursor)
                log("DB Cursor = " + DatabaseUtils.dumpCursorToString(cursor));
        }
    }
}
