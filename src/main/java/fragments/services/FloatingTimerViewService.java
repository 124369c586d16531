/*
 * Service that draws a draggable overlay bubble showing the billing timer's minutes and seconds
 * above other windows. On creation it inflates the view and registers itself as
 * CCMBillingTimerUtil's timer listener. It picks a start position from saved preferences or a
 * derived default, then adds the view to the current activity's WindowManager after 200 ms.
 * Touches drag the bubble and save its position; a small movement counts as a tap that opens
 * MainActivity's billing timer. Tick callbacks update the labels and mirror the time into
 * BillingTimerModel. When the timer ends, a dialog logs the time to the server or discards it, and
 * the service then stops itself.
 */
package fragments.services;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import fragments.CCM.ccmBilling.BillingTimerModel;
import fragments.CCM.ccmBilling.CCMBillingTimerUtil;
import fragments.RemoteMonitoring.util.RPMUtil;

import interfaces.DialogOptionCallBack;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.Foreground;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.volley.ServiceUtil;

public class FloatingTimerViewService extends Service implements CCMBillingTimerUtil.BillTimerListener {

    private WindowManager mWindowManager;
    private View mFloatingView;
    private TextView tvTimerMin, tvTimerSec;
    private Handler mHandler;

    /**
     * The saved position is read when the service object is built; the pair (10, 10) is treated
     * below as "no saved position".
     */
    private int pX = DocToMeApplication.imAppPrefs.getFloatingIconX();
    private int pY = DocToMeApplication.imAppPrefs.getFloatingIconY();

    private static final String LOG_TIME_TXT = "Log Time";
    private static final String DISCARD_TXT = "Discard";
    private static final String TIMER_END_MSG = "Clock has hit its limit, please log time before tracking any other activity.";
    private static final String LOG_TIME_SUCCESS_MSG = "Logged bill time successfully.";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    @Override
    public void onCreate() {
        super.onCreate();
        mFloatingView = getFloatingTimerView();
        CCMBillingTimerUtil.getInstance().setBillTimerListener(this);
        mHandler = new Handler(Looper.getMainLooper());

        // Uses TYPE_SYSTEM_ALERT before API 26 and TYPE_APPLICATION_OVERLAY from API 26.
        // FLAG_NOT_FOCUSABLE leaves key input with the window behind the bubble.
        final WindowManager.LayoutParams params
                = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With TOP|LEFT gravity, x and y are offsets from the top-left corner, so raw finger
        // deltas can be added to them directly.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // A default position is computed only when the current activity is MainActivity. x is one
        // third of ViewScaler's 200 percent width value and y is its 20 percent height value; for
        // example, a widthPx of 2160 gives an x of 720.
        if (pX == 10 && pY == 10) {
            FragmentActivity fragmentActivity = (FragmentActivity) ((DocToMeApplication) getApplicationContext()).getCurrentActivity();
            if (fragmentActivity != null) {
                if (fragmentActivity instanceof MainActivity) {
                    int widthPx = new ViewScaler(fragmentActivity).getPixelsFromPercentageOfWidth(200.0F);
                    int heightPx = new ViewScaler(fragmentActivity).getPixelsFromPercentageOfHeight(20.0F);
                    pX = widthPx / 3;
                    pY = heightPx;
                }
            }
        }
        params.x = pX;
        params.y = pY;
        Logger.log("x position ::: " + pX + " y position ::: " + pY);

        // The view is added only if a live activity exists and overlay permission is granted.
        // Otherwise mWindowManager stays null, and the move and destroy paths skip the window
        // calls.
        mHandler.postDelayed(() -> {
            if (isValidAct() && CCMBillingTimerUtil.isSystemAlertPermissionGranted(getActivity())) {
                mWindowManager = (WindowManager) getActivity().getSystemService(WINDOW_SERVICE);

                if (mWindowManager != null) {
                    mWindowManager.addView(mFloatingView, params);
                }
            }
        }, 200);

        // The listener's fields carry the gesture's starting view position and raw touch point
        // from DOWN through MOVE to UP.
        mFloatingView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            Context context = getApplicationContext();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Returning true claims the gesture, so the MOVE and UP events reach this
                    // listener.
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Deltas are signed raw-pixel differences. A tap needs both deltas below
                        // 10, so a release 4 px right and 3 px down still opens the timer.
                        int diffX = (int) (event.getRawX() - initialTouchX);
                        int diffY = (int) (event.getRawY() - initialTouchY);
                        int threshold = 10;

                        // The position is stored on every release, for a drag as well as a tap.
                        DocToMeApplication.imAppPrefs.saveFloatingIconPosition(params.x, params.y);

                        if (diffX < threshold && diffY < threshold) {
                            if (context != null) {
                                // A backgrounded app is brought forward with the
                                // BILLING_TIMER_START extra set to 1. In the foreground, the timer
                                // is invoked directly, but only when MainActivity is current.
                                if (Foreground.get(context).isBackground()) {
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class).putExtra(Constants.BILLING_TIMER_START, 1)
                                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                    getApplicationContext().startActivity(intent);
                                } else {
                                    DocToMeApplication application = (DocToMeApplication) context;
                                    if (application != null) {
                                        FragmentActivity fragmentActivity = (FragmentActivity) application.getCurrentActivity();
                                        if (fragmentActivity != null) {
                                            if (fragmentActivity instanceof MainActivity) {
                                                CCMBillingTimerUtil.getInstance().invokeBillingTimer(fragmentActivity);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return true;
                    // The new position is the start position plus finger travel; for example,
                    // initialX 100 with the finger moving from 500 to 560 gives x 160.
                    case MotionEvent.ACTION_MOVE:
                        // Calculate the X and Y coordinates of the view.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        // Update the layout with new X & Y coordinate
                        if (isValidAct() && CCMBillingTimerUtil.isSystemAlertPermissionGranted(getActivity())) {
                            if (mWindowManager != null) {
                                if (mFloatingView != null) {
                                    mWindowManager.updateViewLayout(mFloatingView, params);
                                }
                            }
                        }
                        return true;
                }
                // Any other action, such as a cancel, is not consumed.
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes the overlay only if it was added, and unregisters the listener so later ticks no
        // longer reach this service.
        if (mFloatingView != null) {
            if (mWindowManager != null) {
                mWindowManager.removeView(mFloatingView);
            }
        }
        CCMBillingTimerUtil.getInstance().removeBillTimerListener(this);
        super.onDestroy();
    }

    private boolean isValidAct() {
        // The activity comes from the application's current-activity lookup, so it may be null or
        // already closing.
        return getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed();
    }

    /**
     * Inflates with a null parent, because an overlay window has no parent view, and pre-fills the
     * labels from BillingTimerModel. Missing or invalid values show "00"; a null mTimerData leaves
     * the layout's own text. Returns null if the application context is null.
     */
    private View getFloatingTimerView() {
        Context context = getApplicationContext();
        View floatingView = null;
        if (context != null) {
            floatingView = LayoutInflater.from(this).inflate(R.layout.billing_timer_floating_view, null);

            tvTimerMin = floatingView.findViewById(R.id.tvMin);
            tvTimerSec = floatingView.findViewById(R.id.tvSec);

            if (BillingTimerModel.getInstance().mTimerData != null) {
                String time_min = TextUtils.isValidValues(BillingTimerModel.getInstance().mTimerData.min) ?
                        Util.getNumberFormat(TextUtils.getIntegerValue(BillingTimerModel.getInstance().mTimerData.min)) :
                        "00";

                String time_sec = TextUtils.isValidValues(BillingTimerModel.getInstance().mTimerData.sec) ?
                        Util.getNumberFormat(TextUtils.getIntegerValue(BillingTimerModel.getInstance().mTimerData.sec)) :
                        "00";
                tvTimerMin.setText(time_min);
                tvTimerSec.setText(time_sec);
            }
        }
        return floatingView;
    }

    @Override
    public void onTimerTick(String time_min, String time_sec) {
        // Skipped when the view was never inflated. Writing the strings back to the model lets a
        // recreated bubble start from the latest time.
        if (tvTimerMin != null && tvTimerSec != null) {
            tvTimerMin.setText(time_min);
            tvTimerSec.setText(time_sec);

            BillingTimerModel.getInstance().mTimerData.min = time_min;
            BillingTimerModel.getInstance().mTimerData.sec = time_sec;
        }
    }

    @Override
    public void onReset() {
        // Blanks only the labels; the model keeps its values.
        if (tvTimerMin != null && tvTimerSec != null) {
            tvTimerMin.setText("");
            tvTimerSec.setText("");
        }
    }

    @Override
    public void onTimerStop() {

    }

    @Override
    public void onEndTimer() {
        // The dialog appears only when MainActivity is current; otherwise nothing happens and the
        // service keeps running. A result of -1 clears the model and 0 logs the time. Any result
        // stops the service, which runs onDestroy.
        FragmentActivity fragmentActivity = (FragmentActivity) ((DocToMeApplication) getApplicationContext()).getCurrentActivity();
        if (fragmentActivity != null) {
            if (fragmentActivity instanceof MainActivity) {
                DialogUtil.showCustomConformationDialog(fragmentActivity, LOG_TIME_TXT, DISCARD_TXT, LOG_TIME_TXT, TIMER_END_MSG, new DialogOptionCallBack() {
                    @Override
                    public void passClickedPosition(int buttonClicked) {
                        if (buttonClicked == -1) {
                            // Discard
                            BillingTimerModel.getInstance().onClearData();
                        } else if (buttonClicked == 0) {
                            // Log time
                            addLogTime();
                        }
                        stopSelf();
                    }
                });

            }
        }
    }

    /**
     * Sends the elapsed time as total seconds. The encounter id is the selected patient's
     * lastCcmEncounterId, or rpmEncounter when the timer came from the RPM flow. RPM_TO_TIMER
     * picks reviewTrackers over addCCMBilling. Both requests name addCCMBillingCallback as their
     * handler.
     */
    private void addLogTime() {
        int total_seconds = convertTimeToSeconds(BillingTimerModel.getInstance().mTimerData.min, BillingTimerModel.getInstance().mTimerData.sec);
        String lastCCMEncounterId = AppData.getInstance().getSelectedPatient().lastCcmEncounterId;
        String finalEncounterId = lastCCMEncounterId;
        if (BillingTimerModel.getInstance().mTimerData.rpmFlow)
            finalEncounterId = AppData.getInstance().getSelectedPatient().rpmEncounter;
        if (RPMUtil.RPM_TO_TIMER) {
            new CCMService(getActivity())
                    .reviewTrackers(
                            finalEncounterId,
                            "" + total_seconds,
                            AppData.getInstance().getSelectedPatient().pid,
                            BillingTimerModel.getInstance().mTimerData.date,
                            BillingTimerModel.getInstance().mTimerData.activity,
                            BillingTimerModel.getInstance().mTimerData.careTeamId,
                            BillingTimerModel.getInstance().mTimerData.comments,
                            new CallBack(this, "addCCMBillingCallback"), true);
        } else {
            new CCMService(getActivity()).addCCMBilling(TextUtils.getFormatText(BillingTimerModel.getInstance().mTimerData.id),
                    finalEncounterId,
                    "" + total_seconds,
                    AppData.getInstance().getSelectedPatient().pid,
                    BillingTimerModel.getInstance().mTimerData.date,
                    BillingTimerModel.getInstance().mTimerData.activity,
                    BillingTimerModel.getInstance().mTimerData.careTeamId,
                    BillingTimerModel.getInstance().mTimerData.comments,
                    new CallBack(this, "addCCMBillingCallback"), true);
        }
    }

    public void addCCMBillingCallback(Object object, Object result) {
        // Stores the response in GeneralModel. On a valid general code, it clears RPM_TO_TIMER so
        // the next log goes through addCCMBilling, then shows a toast.
        GeneralModel.getInstance().setList((GeneralModel) result);
        if (ServiceUtil.isGeneralCodeValid()) {
            RPMUtil.RPM_TO_TIMER=false;
            ToastUtil.getInstance().showToastMsg(getActivity(), LOG_TIME_SUCCESS_MSG);

        }
    }

    private FragmentActivity getActivity(){
        // May return null when no activity is current.
        return (FragmentActivity) ((DocToMeApplication) getApplicationContext()).getCurrentActivity();
    }

    /**
     * Adds minutes times 60 to seconds, and an empty string counts as 0; for example, minutes 2
     * and seconds 15 give 135.
     */
    private int convertTimeToSeconds(String min, String sec) {

        int total_seconds = 0;
        int total_min_to_seconds = 0;
        int total_seconds_from_sec = 0;
        if (!min.isEmpty()) {
            total_min_to_seconds = TextUtils.getIntegerValue(min) * 60;
        }

        if (!sec.isEmpty()) {
            total_seconds_from_sec = TextUtils.getIntegerValue(sec);
        }
        total_seconds = total_min_to_seconds + total_seconds_from_sec;
        return total_seconds;
    }
}
