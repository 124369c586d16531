/*
 * Holds several independent loading indicators in static fields, so each kind exists at most once
 * app-wide: a centred spinner dialog, a platform ProgressDialog, a KProgressHUD spinner, a
 * full-screen loading dialog, and a top progress view switched by visibility. Each show method
 * first dismisses the earlier indicator of its own kind before creating a new one, and each
 * dismiss method clears the field so the next show starts fresh. The spinner dialog and the
 * full-screen dialog share mContext, so showing either one changes which activity the other's
 * dismissal checks for liveness. Show and dismiss calls are expected in pairs per kind.
 */
package util.utilities.progressDialog;

import activities.MainActivity;
import activities.PinCodeActivity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import at.grabner.circleprogress.CircleProgressView;

import com.kaopiz.kprogresshud.KProgressHUD;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ViewScaler;

public class ServiceProgressDialog extends Dialog {

    private static ProgressDialog progress;
    private static CircleProgressView mCircleProgressView;
    private static ServiceProgressDialog mDialog;
    /**
     * Last activity passed to showDialog or showFullScreenLoading; dismissDialog,
     * dismissFullScreenDialog() and onBackPressed all act against it.
     */
    private static Activity mContext;
    private static KProgressHUD mProgressHUD;
    private static ServiceProgressDialog mFullScreenDialog;

    private ServiceProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    private ServiceProgressDialog(Context context) {
        super(context);
    }

    /**
     * A new dialog is built on every call, but the old one is cancelled and the new one shown only
     * when the context is a live MainActivity; for any other activity the dialog is configured and
     * stored in mDialog without being displayed.
     */
    public static void showDialog(final Activity context) {
        if (context == null) {
            return;
        }
        try {
            if (context instanceof MainActivity && DialogUtil.isActivityAlive(context)) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        mDialog = null;
        mContext = context;
        mDialog = new ServiceProgressDialog(context, R.style.customDialogStyle);
        mDialog.setContentView(R.layout.custom_progress_dialog);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            // Stops and drops the previous dialog's spinner before mCircleProgressView is pointed
            // at the view inside the new dialog.
            resetProgressView();
            mCircleProgressView = mDialog.findViewById(R.id.circleView);
            mCircleProgressView.setShowTextWhileSpinning(false);
            mCircleProgressView.spin();
            mCircleProgressView.setSpinSpeed(Constants.SPIN_SPEED);
            mCircleProgressView.setVisibility(View.VISIBLE);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams wmlp = mDialog.getWindow().getAttributes();
            wmlp.dimAmount = Constants.DIM_AMOUNT;
            // The offset is negated because a positive y moves a centred window down; if the
            // helper returns 200 px, y becomes -200 and the spinner sits 200 px above centre.
            if (context instanceof PinCodeActivity) {
                // Move the spinner up on the PIN screen
                wmlp.y = new ViewScaler(context)
                        .getPixelsFromPercentageOfHeight(Constants.DEFAULT_PROGRESS_POS) * -1;
            }
            mDialog.getWindow().setAttributes(wmlp);
            try {
                if (context instanceof MainActivity && DialogUtil.isActivityAlive(context)) {
                    // Showing is posted to the UI thread and liveness is checked again inside,
                    // because the activity may finish between posting and running.
                    context.runOnUiThread(() -> {
                        try {
                            if (DialogUtil.isActivityAlive(context)) {
                                if (mDialog != null && !mDialog.isShowing()) {
                                    mDialog.show();
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    });
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Nulling the field ensures a later call never spins or stops a view that belongs to an
     * already discarded dialog.
     */
    private static void resetProgressView() {
        try {
            if (mCircleProgressView != null) {
                mCircleProgressView.stopSpinning();
                mCircleProgressView.clearAnimation();
                mCircleProgressView = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Runs the normal setup first, then overrides the cancelable flags that showDialog set to
     * true, so neither the back key nor a tap outside closes the spinner.
     */
    public static void showDialogNotCancelable(Activity context) {
        if (context == null) {
            return;
        }
        showDialog(context);
        if (mDialog != null) {
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Does nothing unless mContext is still alive and the dialog is showing; a dialog that was
     * created but never shown keeps its reference here. Any exception is swallowed without
     * logging.
     */
    public static void dismissDialog() {
        try {
            if (DialogUtil.isActivityAlive(mContext)) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                    mDialog = null;
                    resetProgressView();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stricter than a plain null check: finishing or destroyed activities are rejected, since
     * showing a dialog on them cannot succeed.
     */
    private static boolean isActLive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * The title is concatenated with an empty string, so a null title is displayed as the text
     * "null"; the message is always the please-wait string.
     */
    public static void showProgressBar(final FragmentActivity context, final String title) {
        if (isActLive(context)) {
            context.runOnUiThread(() -> {
                try {
                    if (isActLive(context)) {
                        // Replaces any earlier progress dialog so only one stays referenced by the
                        // static field.
                        dismissProgressBar();
                    }
                    progress = ProgressDialog.show(context, title + "", context.getString(R.string.please_wait), false);
                    progress.setCancelable(false);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
        }
    }

    /**
     * Same flow as showProgressBar but with an empty title and the caller's text as the message.
     */
    public static void showPBCustomMsg(final FragmentActivity context, final String data) {
        if (isActLive(context)) {
            context.runOnUiThread(() -> {
                try {
                    if (isActLive(context)) {
                        dismissProgressBar();
                    }
                    progress = ProgressDialog.show(context, "", data, false);
                    progress.setCancelable(false);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
        }
    }

    /**
     * Safe to call when nothing is showing; the field is cleared only after a dialog that was
     * actually visible is dismissed.
     */
    public static void dismissProgressBar() {
        try {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
                progress.cancel();
                progress = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Posts through MainActivity's static instance, so that instance must be set, and the given
     * activity's layout must contain top_progress_View.
     */
    public static void showTopView(FragmentActivity activity) {
        MainActivity.sMainInstance.runOnUiThread(() -> activity.findViewById(R.id.top_progress_View).setVisibility(View.VISIBLE));
    }

    public static void hideTopView(FragmentActivity activity) {
        MainActivity.sMainInstance.runOnUiThread(() -> activity.findViewById(R.id.top_progress_View).setVisibility(View.GONE));
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mDialog.setOnCancelListener(listener);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDialog.setOnDismissListener(listener);
    }

    /**
     * Closes the dialog, then forwards the back press to mContext, so one press both removes the
     * loader and navigates back; this only happens while the dialog is cancelable.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            if (mContext != null) {
                mContext.onBackPressed();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The activity only supplies the UI thread; the liveness check inside dismissDialog still uses
     * mContext, not this activity.
     */
    public static void dismissDialogWithUi(Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(ServiceProgressDialog::dismissDialog);
        }
    }

    /**
     * Posts the HUD onto the UI thread; showProgHud can be called directly when already on it.
     */
    public static void showProgressHud(Activity activity) {
        if (isActLive(activity)) {
            activity.runOnUiThread(() -> showProgHud(activity));
        }
    }

    /**
     * The HUD is not cancelable and dims the background to 0.6.
     */
    public static void showProgHud(Activity activity) {
        try {
            if (isActLive(activity)) {
                dismissProgressHud();
            }
            mProgressHUD = KProgressHUD.create(activity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setCancellable(false)
                    .setDimAmount(0.6f)
                    .show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void dismissProgressHud() {
        try {
            if (mProgressHUD != null && mProgressHUD.isShowing()) {
                mProgressHUD.dismiss();
                mProgressHUD = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Unlike showDialog, it does not post to the UI thread, so callers must already be on it.
     */
    public static void showFullScreenLoading(Activity activity, String title) {
        if (activity == null) {
            return;
        }
        if (isActLive(activity)) {
            if (isActLive(activity)) {
                dismissFullScreenDialog();
            }
            try {
                mFullScreenDialog = null;
                mContext = activity;
                mFullScreenDialog = new ServiceProgressDialog(activity, R.style.customDialogStyle);
                mFullScreenDialog.setContentView(R.layout.custom_full_screen_dialog);
                if (mFullScreenDialog.getWindow() != null) {
                    mFullScreenDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                    mFullScreenDialog.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
                    mFullScreenDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
                }
                TextView tv_loading_text = mFullScreenDialog.findViewById(R.id.tv_loading_text);
                // Cleared first so that a title rejected by isValidValues leaves the label blank
                // instead of keeping the layout's default text.
                tv_loading_text.setText("");
                if (TextUtils.isValidValues(title)) {
                    tv_loading_text.setText(title);
                }
                mFullScreenDialog.setCancelable(false);
                mFullScreenDialog.setCanceledOnTouchOutside(false);
                WindowManager.LayoutParams wmlp = mFullScreenDialog.getWindow().getAttributes();
                // Lighter dimming (0.2) than the other indicators because the dialog already
                // covers the whole window.
                wmlp.dimAmount = 0.2f;
                mFullScreenDialog.getWindow().setAttributes(wmlp);
                if (isActLive(activity)) {
                    mFullScreenDialog.show();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public static void dismissFullScreenDialog() {
        try {
            if (DialogUtil.isActivityAlive(mContext)) {
                if (mFullScreenDialog != null && mFullScreenDialog.isShowing()) {
                    mFullScreenDialog.cancel();
                    mFullScreenDialog.dismiss();
                    mFullScreenDialog = null;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Checks the given activity instead of mContext and returns true only when a visible
     * full-screen dialog was dismissed.
     */
    public static boolean dismissFullScreenDialog(FragmentActivity activity) {
        try {
            if (DialogUtil.isActivityAlive(activity)) {
                if (mFullScreenDialog != null && mFullScreenDialog.isShowing()) {
                    mFullScreenDialog.cancel();
                    mFullScreenDialog.dismiss();
                    mFullScreenDialog = null;
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Returns false when no full-screen dialog is showing or the label is missing; otherwise
     * compares the displayed text with the title, which lets callers avoid showing the same
     * message twice.
     */
    public static boolean ifFullScreenDialogTextEquals(String title) {
        if (mFullScreenDialog != null && mFullScreenDialog.isShowing()) {
            TextView tv_loading_text = mFullScreenDialog.findViewById(R.id.tv_loading_text);
            if (tv_loading_text != null) {
                return TextUtils.areTwoStringEqual(tv_loading_text.getText().toString(), title);
            }
        }
        return false;
    }
}
