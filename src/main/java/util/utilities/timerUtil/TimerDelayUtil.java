/*
 * Keeps one shared instance, created on first use, that posts each task to a Handler on the main
 * looper. The task therefore runs on the main thread no sooner than delayMillis later.
 */
package util.utilities.timerUtil;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread after a delay.
 */
public class TimerDelayUtil {
    private static TimerDelayUtil sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static TimerDelayUtil getInstance() {
        if (sInstance == null) {
            sInstance = new TimerDelayUtil();
        }
        return sInstance;
    }

    public void startProcess(int delayMillis, Runnable task) {
        mHandler.postDelayed(task, delayMillis);
    }
}
