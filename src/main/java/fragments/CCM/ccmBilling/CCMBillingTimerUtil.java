/*
 * Keeps one process-wide minutes-and-seconds counter that counts up, and shares its ticks with
 * registered listeners. setTime seeds the count and returns a CustomTimer. Because CustomTimer is
 * an inner class, every instance works on the same outer timer, task and count fields, which lets
 * the outer stop and reset methods create a fresh one. startTimer schedules a java.util.Timer at a
 * one-second period. Each tick is posted through the Handler, advances the count, notifies every
 * BillTimerListener and the pin-screen listener, and stops the timer at 59:59. Separate helpers
 * start or stop the floating timer service and handle the overlay permission, which is needed
 * before CCMBillingTimerFragment is opened.
 */
package fragments.CCM.ccmBilling;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import fragments.services.FloatingTimerViewService;

import interfaces.OnPinScreenTimerUpdateListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.LockScreen;
import util.utilities.TextUtils;
import util.utilities.Util;

public class CCMBillingTimerUtil {
    private static CCMBillingTimerUtil instance;
    private static final int TIME_DELAY = 1000;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance. Every tick
     * runs on that thread.
     */
    private final Handler handler = new Handler();
    private final ArrayList<BillTimerListener> mBillTimerListener = new ArrayList<>();
    /**
     * The count is held as strings. It is parsed and rewritten on each tick, so setTime can seed
     * it directly.
     */
    private String mMin = "";
    private String mSec = "";
    /**
     * Only startTimer sets this flag. Only the outer stopTimerTask and resetTimer, plus the limit
     * stop, clear it. Calling CustomTimer.stopTimerTask directly leaves it unchanged.
     */
    private boolean isTimerRunning = false;
    private static final int REQUEST_CODE = 10012;
    private OnPinScreenTimerUpdateListener mOnPinScreenTimerUpdateListener;

    public void setOnPinScreenTimerUpdateListener(OnPinScreenTimerUpdateListener listener) {
        mOnPinScreenTimerUpdateListener = listener;
    }

    public static CCMBillingTimerUtil getInstance() {
        if (instance == null) instance = new CCMBillingTimerUtil();
        return instance;
    }

    /**
     * This only seeds the count; counting begins when startTimer is called on the returned object.
     * For example, setTime("5", "30").startTimer(act) fires at once, because the initial delay is
     * 0, and reports 5 and 31.
     */
    public CustomTimer setTime(String min, String sec) {
        mMin = min;
        mSec = sec;
        return new CustomTimer();
    }

    public void stopTimerTask(FragmentActivity act) {
        if (act == null) return;
        isTimerRunning = false;
        new CustomTimer().stopTimerTask(act);
    }

    public void resetTimer(FragmentActivity act) {
        if (act == null) return;
        isTimerRunning = false;
        new CustomTimer().resetTimer(act);
    }

    public class CustomTimer {
        public void startTimer(FragmentActivity act) {
            if (act == null) return;
            // Stopping first keeps at most one Timer running. It also fires onTimerStop on the
            // listeners before the new run starts.
            stopTimerTask(act);
            timer = new Timer();
            initializeTimerTask();
            // The first tick fires immediately, then one fires every 1000 ms.
            timer.scheduleAtFixedRate(timerTask, 0, TIME_DELAY);
            isTimerRunning = true;
        }
        public void stopTimerTask(FragmentActivity act) {
            stopTimer();
            if (mBillTimerListener != null && !mBillTimerListener.isEmpty()) {
                for (BillTimerListener billTimerListener : mBillTimerListener) {
                    billTimerListener.onTimerStop();
                }
            }
            if (mOnPinScreenTimerUpdateListener != null) {
                mOnPinScreenTimerUpdateListener.onTimerStop();
            }
        }
        private void stopTimer() {
            // Both timer and task are cancelled and nulled together, so a second call does
            // nothing.
            if (timer != null) {
                timer.cancel();
                timer = null;
                timerTask.cancel();
                timerTask = null;
            }
        }
        /**
         * Stopping comes before onReset, so listeners see onTimerStop first. The stored minute and
         * second strings are not cleared here.
         */
        public void resetTimer(FragmentActivity act) {
           if (act == null) return;
           stopTimerTask(act);
           if (mBillTimerListener != null && !mBillTimerListener.isEmpty()) {
               for (BillTimerListener billTimerListener : mBillTimerListener) {
                   billTimerListener.onReset();
               }
           }
        }
        private void initializeTimerTask() {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's background thread. Posting moves the
                    // count update and all listener calls onto the handler's thread.
                    handler.post(() -> {
                        String mmin = TextUtils.getFormatText(mMin);
                        String msec = TextUtils.getFormatText(mSec);
                        // A value that fails validation counts as 0.
                        int min = TextUtils.isValidValues(mmin) ? TextUtils.getIntegerValue(mmin) : 0;
                        int sec = TextUtils.isTextValid(msec) ? TextUtils.getIntegerValue(msec) : 0;
                        // For example, 12 and 59 become 13 and 0.
                        if (sec < 59) { sec++; } else { min++; sec = 0; }
                        mMin = String.valueOf(min);
                        mSec = String.valueOf(sec);
                        if (mBillTimerListener != null && !mBillTimerListener.isEmpty()) {
                            for (BillTimerListener billTimerListener : mBillTimerListener) {
                                billTimerListener.onTimerTick(Util.getNumberFormat(min), Util.getNumberFormat(sec));
                            }
                        }
                        if (mOnPinScreenTimerUpdateListener != null) mOnPinScreenTimerUpdateListener.onTimerTick(Util.getNumberFormat(min), Util.getNumberFormat(sec));
                        // The 59:59 tick is still reported to listeners before this check. The
                        // stop runs inside the loop, so the first iteration cancels the timer and
                        // later iterations only deliver onEndTimer. The pin-screen listener gets
                        // no end callback.
                        if (min == 59 && sec == 59) {//Reached maximum time limit
                            for (BillTimerListener billTimerListener : mBillTimerListener) {
                                isTimerRunning = false;
                                stopTimer();
                                billTimerListener.onEndTimer();
                            }
                        }
                    });
                }
            };
        }
    } //End of class ends

    public boolean isTimerRunning() {
        return isTimerRunning;
    }

    /**
     * Listeners are never checked for duplicates. One added twice receives each callback twice,
     * and a single remove call drops only one of the entries.
     */
    public void setBillTimerListener(BillTimerListener timerListener) {
        if (timerListener != null) mBillTimerListener.add(timerListener);
    }

    public void removeBillTimerListener(BillTimerListener timerListener) {
       if (mBillTimerListener != null && !mBillTimerListener.isEmpty()) {
           if (timerListener != null) mBillTimerListener.remove(timerListener);
       }
    }

    public void startFloatingService(FragmentActivity context) {
        if (context != null) {
            context.startService(new Intent(context, FloatingTimerViewService.class));
        }
    }

    public void stopFloatingService(Context context) {
        if (context != null) context.stopService(new Intent(context, FloatingTimerViewService.class));
    }

    /**
     * This opens the overlay-permission settings for this package. Before leaving, it sets the
     * app's lock-out preference and disables the lock screen. The cast means the Activity must be
     * a FragmentActivity.
     */
    public static void requestSystemAlertPermission(Activity context, int requestCode) {
        if (context == null) return;
        final String packageName = context.getPackageName();
        final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + packageName));
        context.startActivityForResult(intent, requestCode);
        DocToMeApplication.prefs.enableLockOutFromApp(true);
        LockScreen.disableLock((FragmentActivity) context);
    }

    public static boolean isSystemAlertPermissionGranted(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Without overlay permission, this asks the user and sends accepted requests to settings under
     * request code 10031. With permission, it opens the timer screen with an empty direction.
     */
    public void invokeBillingTimer(FragmentActivity activity) {
        if (!isSystemAlertPermissionGranted(activity)) {
            DialogUtil.showInformationDialog(activity, "Permission required", Constants.INFO_DIALOG_MSG, response -> {
                if (DialogUtil.isAccept(response)) {
                    requestSystemAlertPermission(activity, 10031);
                }
            });
        } else {
            BaseActivity.replaceFragmentByTag(activity, CCMBillingTimerFragment.getInstance(""));
        }
    }
    /**
     * Identical to invokeBillingTimer, except the given direction is passed to the timer fragment.
     */
    public void invokeBillingTimerWithDirection(FragmentActivity activity, String direction) {
        if (!isSystemAlertPermissionGranted(activity)) {
            DialogUtil.showInformationDialog(activity, "Permission required", Constants.INFO_DIALOG_MSG, response -> {
                if (DialogUtil.isAccept(response)) {
                    requestSystemAlertPermission(activity, 10031);
                }
            });
        } else {
            BaseActivity.replaceFragmentByTag(activity, CCMBillingTimerFragment.getInstance(direction));
        }
    }

    /**
     * onTimerTick and onEndTimer arrive on the handler's thread. onTimerStop and onReset arrive on
     * whichever thread calls stop or reset.
     */
    public interface BillTimerListener {
        void onTimerTick(String mMin, String mSec);
        void onEndTimer();
        void onTimerStop();
        void onReset();
    }
}
