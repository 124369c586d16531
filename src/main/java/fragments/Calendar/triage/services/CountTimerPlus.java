/*
 * Runs a repeating countdown on the main thread. start() posts a message to a Handler bound to the
 * main looper. Each handled message works out the remaining value from the target date string and
 * the current time, passes it to onTick, and posts itself again, until that value turns negative
 * and onFinish runs instead. cancel() and onRemove() set the shared cancelled flag and drop queued
 * messages. Because the handler reads that flag under the same lock that start() and cancel()
 * hold, a message already being handled after a cancel does nothing.
 */
package fragments.Calendar.triage.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import util.utilities.DateTimeUtil;
import util.utilities.Logger;

public abstract class CountTimerPlus{

    private final long mCountdownInterval;
    /**
     * The target is a date-time string, not a millisecond count. It is compared with the current
     * time through DateTimeUtil.printDifference on every tick.
     */
    private final String mMillisInFuture;

    private boolean mCancelled = false;
    private long mStopTimeInFuture;

    /**
     * The single message code. The handler uses it to reschedule itself, and cancel() and
     * onRemove() use it to clear the queue.
     */
    private static final int MSG = 1;

    public CountTimerPlus(String millisInFuture, long countDownInterval) {
        this.mMillisInFuture = millisInFuture;
        this.mCountdownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    public final synchronized CountTimerPlus start() {
        // Clears a prior cancel, so the same instance can be started again.
        mCancelled = false;
        mStopTimeInFuture = DateTimeUtil.printDifference(mMillisInFuture, DateTimeUtil.getCurrentDateTimeSS());
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return CountTimerPlus.this;
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            // Holds the same monitor as start() and cancel(), so the flag check and the reschedule
            // cannot interleave with a cancel.
            synchronized (CountTimerPlus.this) {
                if (mCancelled) {
                    return;
                }
                final long millisLeft = DateTimeUtil.printDifference(
                        CountTimerPlus.this.mMillisInFuture, DateTimeUtil.getCurrentDateTimeSS());
                long finalCount = millisLeft;
                // A difference of exactly 0 is reported as 1000. The timer then keeps ticking
                // instead of finishing, and only a negative difference, such as -1, reaches
                // onFinish.
                if (millisLeft == 0){
                    finalCount = 1000;
                }
                Logger.log("check list valid6.1.1"+finalCount);

                if (finalCount < 0) {
                    onFinish();
                } else {
                    Logger.log("check list valid6.1.1.1"+finalCount);

                    final long lastTickStart = SystemClock.elapsedRealtime() + finalCount;

                    Logger.log("check list valid6.1.1.1"+lastTickStart);

                    onTick(finalCount);

                    // delay before the next tick, never negative
                    long delay = 0;
                    if (finalCount < mCountdownInterval) {
                        delay = finalCount - lastTickStart;
                        if( delay < 0) delay = 0;
                    } else {
                        delay = mCountdownInterval - lastTickStart;
                        while (delay < 0) delay += mCountdownInterval;
                    }

                    // Each tick queues the next one. The loop ends only when the difference turns
                    // negative or the timer is cancelled.
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };

    public abstract void onTick(long secondsLeft);
    public abstract void onFinish();

    public void onRemove() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
        mHandler.removeCallbacksAndMessages(MSG);
    }
}
