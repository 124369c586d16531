/*
 * Runs Runnables off the UI thread on a HandlerThread's own looper. getThread creates an unstarted
 * thread. startThread then starts it, binds a Handler to its looper and posts the first task, in
 * that order, since postTask needs the handler. quitThread stops it. The static tags are thread
 * names used by callers.
 */
package communication.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import util.utilities.Logger;
import util.utilities.NetworkUtil;

public class NonUiThread extends HandlerThread {

    public static final String SERVICE_TAG  = "serviceTAgForData";

    public static       String TAG          = "NonUiThread";

    public static       String TAG_SPEECH   = "nonUiThreadSpeech";

    public static       String TAG_SPEECH_D = "nonUiThreadSpeechDis";

    public static  final  String TAG_NOTIFY   = "ServiceTaskNotify";
    public static       String TAG_CHAT     = "nonUiChatThread";

    public static       String TAG_ROASTER  = "NonUiWorkerThreadRoaster";

    public static final String USER_TAG     = "NonUiUsrWorkerThread";

    private Handler mWorkerHandler;

    public NonUiThread(String name) {
        super(name);
    }

    /**
     * Returns a new thread that has not been started, so it can be passed to startThread.
     */
    public static NonUiThread getThread(String tag) {
        NonUiThread workerThread = new NonUiThread(tag);

        return workerThread;
    }

    /**
     * Does nothing when there is no internet connection or when the thread has already left the
     * NEW state. In either case the callback is dropped without running.
     */
    public static void startThread(Context mContext, NonUiThread mWorkerThread, Runnable callback) {
        if (! NetworkUtil.isInternetConnected(mContext)) {
            return;
        }

        try {
            if (mWorkerThread.getState() == Thread.State.NEW) {
                mWorkerThread.setPriority(Thread.NORM_PRIORITY);

                mWorkerThread.start();

                // NOTE :: the handler must be prepared after start so the thread's looper exists
                mWorkerThread.prepareHandler();

                // Any later task must also be posted only after prepareHandler has run.
                mWorkerThread.postTask(callback);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * quitSafely lets messages that are already due finish before the looper stops, and interrupt
     * wakes a task blocked in a wait. A null thread is ignored.
     */
    public static void quitThread(NonUiThread mWorkerThread) {
        if (null != mWorkerThread) {
            mWorkerThread.quitSafely();
            mWorkerThread.interrupt();
        }
    }

    //  run the task on the non ui thread
    public void postTask(Runnable task) {
        mWorkerHandler.post(task);
    }

    // setup the handler on the non ui thread's looper
    public void prepareHandler() {
        // getLooper blocks until the started thread has created its looper.
        mWorkerHandler = new Handler(getLooper());
    }
}
