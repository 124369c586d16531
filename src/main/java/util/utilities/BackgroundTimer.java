/*
 * Runs one shared countdown that calls back when it expires, logging the time left when it ticks.
 * All state is static and every method is synchronized on the class, so all callers share one
 * timer.
 */
package util.utilities;

import android.os.CountDownTimer;

public class BackgroundTimer {

    final static String TAG = BackgroundTimer.class.getSimpleName();

    private static CountDownTimer timer;
    private static boolean isRunning = false;

    /**
     * The timer is built only on the first call; later calls cancel and restart that same timer,
     * which keeps its first duration and listener and ignores the new arguments.
     */
    public static synchronized void startCountDown(long timeInMillis, final TimerFinished timerFinishedListener){
        if (timer == null) {
            timer = new CountDownTimer(timeInMillis, timeInMillis) {

                @Override
                public void onTick(long millisUntilFinished) {
                    Logger.log(TAG + millisUntilFinished / 1000 + "s until going to background mode");
                }

                @Override
                public void onFinish() {
                    isRunning = false;
                    timerFinishedListener.onTimerFinished();
                }
            };
        }else{
            cancelCountDown();
            isRunning = false;
        }

        timer.start();
        isRunning = true;
    }

    public static synchronized void cancelCountDown(){
        if (timer != null) {
            timer.cancel();
        }
    }

    public static synchronized boolean isRunning(){
        return isRunning;
    }

    public interface TimerFinished{
        void onTimerFinished();
    }
}
