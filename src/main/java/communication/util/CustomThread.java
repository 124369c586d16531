package communication.util;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.utilities.Logger;

/**
 * Runs work off the main thread: pooled calls (ended together by stop), one-off threads, and named
 * threads that can be stopped by name. A failing task is logged, not thrown.
 */
public class CustomThread {
    private static CustomThread sInstance;
    private ExecutorService mExecutor;
    private final HashMap<String, Thread> mNamedThreads = new HashMap<>();

    public static synchronized CustomThread getInstance() {
        if (sInstance == null) {
            sInstance = new CustomThread();
        }
        return sInstance;
    }

    public synchronized void startThreadCall(Runnable runnable) {
        if (mExecutor == null) {
            mExecutor = Executors.newCachedThreadPool();
        }
        mExecutor.execute(safe(runnable));
    }

    public void startOrphanThreadCall(Runnable runnable) {
        new Thread(safe(runnable)).start();
    }

    public synchronized void startThreadWithName(String name, Runnable runnable) {
        stopWithName(name);
        Thread thread = new Thread(safe(runnable), name);
        mNamedThreads.put(name, thread);
        thread.start();
    }

    public synchronized void stopWithName(String name) {
        stopThread(mNamedThreads.remove(name));
    }

    /**
     * Takes no more pooled calls; running ones finish. The next call starts a new pool.
     */
    public synchronized void stop() {
        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }
    }

    public static void stopThread(Thread thread) {
        if (thread != null && thread.isAlive() && thread != Thread.currentThread()) {
            thread.interrupt();
        }
    }

    private static Runnable safe(Runnable runnable) {
        return () -> {
            try {
                runnable.run();
            } catch (Exception e) {
                Logger.logException(e);
            }
        };
    }
}
