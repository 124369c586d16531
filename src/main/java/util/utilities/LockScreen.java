/*
 * Runs an inactivity countdown that, when it ends, marks the screen as locked in preferences and
 * opens PinCodeActivity. start reads the timeout from prefs and drives a Handler that reschedules
 * itself about once a second until the stop time, then calls onFinish, while cancel drops pending
 * messages. When snooze is on and its end time is still ahead, finishing restarts the countdown
 * instead of locking. The singleton keeps the activity from the latest getInstance call for
 * launching the PIN screen, and all lock flags live in DocToMeApplication.prefs.
 */
package util.utilities;

import activities.DocToMeApplication;
import activities.PinCodeActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import communication.twilio.TwilioComManager;

import talleVia.utils.CallingUtil;

import org.evsarix.carecinch.R;

public class LockScreen {

    public static final long SNOOZE_TIME = 1800000; /*30 * 60 * 1000*/

    private static LockScreen _obj;
    private static Activity mCallingSource;
    private long mStopTimeInFuture;
    private long mMillisInFuture = 0;

    private LockScreen() {
    }

    /**
     * Every call replaces the stored activity, even when the instance already exists.
     */
    public static LockScreen getInstance(Activity source) {
        mCallingSource = source;

        if (_obj == null) {
            _obj = new LockScreen();
        }
        return _obj;
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {

            long millisLeft = mStopTimeInFuture - System.currentTimeMillis();

            // With under one second left, it waits out the remainder without a tick. Otherwise it
            // ticks and schedules the next message one second after this tick began. If onTick
            // overran, the delay is raised in whole seconds: a 2300 ms tick gives -1300, then
            // -300, then 700 ms.
            if (millisLeft <= 0) {
                onFinish();
            } else if (millisLeft < 1000) {
                sendMessageDelayed(obtainMessage(MSG), millisLeft);
            } else {
                long lastTickStart = System.currentTimeMillis();
                onTick(millisLeft);

                long delay = lastTickStart + 1000 - System.currentTimeMillis();

                while (delay < 0)
                    delay += 1000;

                sendMessageDelayed(obtainMessage(MSG), delay);
            }
        }
    };

    private final int MSG = 1;

    public final void cancel() {
        mHandler.removeMessages(MSG);
    }

    private void onTick(long millisUntilFinished) {
    }

    /**
     * The saved value is multiplied by 1000 and added to the current time in milliseconds, so it
     * is treated as seconds. Pending messages are removed first when a countdown was previously
     * started with a non-zero time. A saved time of zero finishes on the first message.
     */
    public final synchronized LockScreen start() {

        if (mMillisInFuture != 0) {
            mHandler.removeMessages(MSG);
        }

        mMillisInFuture = (DocToMeApplication.prefs.getLastSavedTime() * 1000);
        mStopTimeInFuture = System.currentTimeMillis() + mMillisInFuture;

        mHandler.sendMessage(mHandler.obtainMessage(MSG));

        return this;
    }

    /**
     * Locks at once by running the finish logic without waiting for the countdown.
     */
    public final synchronized void lockScreenNoLockScreen() {
        onFinish();
    }

    private void onFinish() {
        mHandler.removeMessages(MSG);

        // While snooze is active, it clears the locked flag and restarts the countdown through
        // enableLock instead of locking.
        if (isSnoozeEnabled()) {
            DocToMeApplication.prefs.setScreenLocked(false);
            enableLock(mCallingSource);
            return;
        }

        DocToMeApplication.prefs.setScreenLockSnooze(false);


        // Only a finish that finds the screen unlocked sets the flag and may open the PIN screen.
        // The flag is set even when the screen is not opened because the app is exiting, is in the
        // background, or is in a call.
        if (!DocToMeApplication.prefs.getScreenLocked()) {
            DocToMeApplication.prefs.setScreenLocked(true);

            if (!DocToMeApplication.prefs.isAppExit() && (null != mCallingSource)) {

                if (!Foreground.get(((DocToMeApplication) mCallingSource.getApplicationContext())).isForeground() || CallingUtil.getInstance().isUserInCall()) {
                    Logger.log("Screen Lock enable qb calling enable");
                } else if (TwilioComManager.getInstance().isInCall()) {
                    Logger.log("Screen Lock enable twilio call in progress");
                } else {

                    if (!DocToMeApplication.prefs.isLockEnableOutFromApp()) {
                        Intent intent = new Intent(mCallingSource, PinCodeActivity.class);
                        mCallingSource.startActivity(intent);
                    } else
                        Logger.log("Screen Lock enable out from application");
                }

            } else {
                Logger.log("Screen Lock enable not exit and source null");
            }
        }
    }

    /**
     * Does nothing unless a PIN code is set, and restarts the countdown only when the screen is
     * not already locked.
     */
    public static void enableLock(Activity activity) {
        if (Util.isPinCodeSet()) {
            if (!DocToMeApplication.prefs.getScreenLocked()) {
                LockScreen.getInstance(activity).cancel();
                LockScreen.getInstance(activity).start();
            }
            DocToMeApplication.prefs.setScreenLockEnabled(true);
        }
    }

    /**
     * Stops the countdown only when the screen is not locked, but always marks the lock as
     * disabled.
     */
    public static void disableLock(Activity activity) {
        if (!DocToMeApplication.prefs.getScreenLocked()) {
            LockScreen.getInstance(activity).cancel();
            DocToMeApplication.prefs.setScreenLocked(false);
        }
        DocToMeApplication.prefs.setScreenLockEnabled(false);
    }

    /**
     * Snooze counts as on only while its saved end time is later than the current time.
     */
    public static boolean isSnoozeEnabled() {
        return (DocToMeApplication.prefs.getScreenLockSnooze()) &&
                (DocToMeApplication.prefs.getSnoozeTime() > System.currentTimeMillis());
    }

    public static void setSnoozeSwitch(final FragmentActivity activity, final AQuery aq, final boolean isChecked) {
        if (activity == null || aq == null)
            return;

        if (!AppData.getInstance().isUserNotParentNorChild())
            return;

        // Turning the switch off applies at once. Turning it on asks for confirmation, and if the
        // user declines, a recursive call sets the switch back to off.
        final CompoundButton.OnCheckedChangeListener changeListener = (buttonView, isChecked1) -> {
                if (!isChecked1) {
                    DocToMeApplication.prefs.setScreenLockSnooze(isChecked1);
                    LockScreen.enableLock(activity);
                    return;
                }

                String message = String.format("%s auto lock for 30  minutes?", isSnoozeEnabled() ? "Enable" : "Disable");

                DialogUtil.showConformationDialog(activity, DialogUtil.CONFIRM, message, mode -> {
                    if (mode == DialogUtil.CONFIRM_YES) {
                        DocToMeApplication.prefs.setScreenLockSnooze(isChecked1);
                        LockScreen.enableLock(activity);
                    } else
                        setSnoozeSwitch(activity, aq, !isChecked1);
                });

            };

        // The listener is removed before setChecked so that setting the state in code does not
        // open the confirmation dialog.
        SwitchCompat snoozeSwitch = (SwitchCompat) aq.id(R.id.snoozeScreenSwitch).visible().getView();
        snoozeSwitch.setOnCheckedChangeListener(null);
        snoozeSwitch.setChecked(isChecked);
        snoozeSwitch.setOnCheckedChangeListener(changeListener);
    }
}
