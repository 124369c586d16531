/*
 * Base dialog fragment that coordinates keyboard callbacks, speech input and view helpers for
 * dialogs shown over a BaseActivity. On start and on resume it registers itself as the keyboard
 * listener with BaseActivity, DialogUtil and KeyBoardUtil. On dismiss it clears those
 * registrations, and a delayed step hands the KeyBoardUtil callback back to the caller fragment
 * given through setCallerFragment. Subclasses supply mAQuery, mVuiController and mSelectedPatient,
 * which the id-based view helpers, speech helpers and getPatPid read. Speech views are enabled or
 * disabled through posted and delayed handler steps, and each step touches the controller only
 * while the NuanceUtil session is open.
 */
package util.utilities;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.ixnotec.speechanywhere.VuiController;

import fragments.BaseFragment;

import java.io.Serializable;

import listener.DialogKeyboardListener;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.keyboard.KeyBoardCallBackListener;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.nuanceUtil.NuanceCommentsLayoutListener;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.timerUtil.TimerDelayUtil;

public class  DialogFragmentBase extends DialogFragment implements DialogKeyboardListener, KeyBoardCallBackListener {

    protected static final int DELAY_MILLIS = 350;
    /**
     * Delay in milliseconds used before starting speech enabling or disabling, before the final
     * controller synchronize, and before setting the text below the toolbar title.
     */
    protected static final long DELAY_TIME = 300;
    protected static final long DELAY_F_TIME = 450;

    /**
     * Not assigned in this class; the id-based helpers read it, and only goneView and showView
     * tolerate it being null.
     */
    protected AQuery mAQuery;

    /**
     * Caller fragment; when it is a BaseFragment, its keyboard is hidden on start and it gets the
     * KeyBoardUtil callback back after dismiss.
     */
    private Fragment mFragment;

    protected VuiController mVuiController;

    /**
     * Bound to the main looper, so work posted here runs on the UI thread whatever thread posts
     * it.
     */
    protected final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Empty fallback returned by getArgDirStr and getPatPid.
     */
    public String NONE = "";

    protected Patient mSelectedPatient;

    public String COMMA = Constants.COMMA;

    private View mNuanceLayout;

    /**
     * Last keyboard state passed to handleKeyboard; the showHideKeyboard callback does not update
     * it.
     */
    protected boolean mIsKeyboardShown = false;

    public String SPACE = " ";

    /**
     * Must be called before the dialog starts for the caller's keyboard to be hidden in onStart.
     */
    public void setCallerFragment(final Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onStart() {
        // Hides the caller's keyboard first, then claims all three keyboard registrations for this
        // dialog, so keyboard events come here while it is visible.
        super.onStart();
        if(mFragment instanceof BaseFragment) {
            ((BaseFragment) mFragment).showHideKeyboard(false);
        }
        BaseActivity.setDialogKeyboardListener(this);
        if(isValidAct()) {
            DialogUtil.setDialogFragmentListener(getDialog(), getAct());
        }
        KeyBoardUtil.setKayBoardCallBackListener(this);
    }

    /**
     * Routes a cancel through dismiss when an activity is attached, so the delayed keyboard
     * hand-back to the caller also happens on cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if(isValidAct()) {
            dismiss();
        }
        super.onCancel(dialog);
    }

    @Override
    public void dismiss() {
        try {
            if (mFragment instanceof BaseFragment) {
                // Run through TimerDelayUtil with 600 rather than at once, since onDismiss sets
                // the KeyBoardUtil callback to null and a direct call here would be undone by it.
                TimerDelayUtil.getInstance().startProcess(600, () -> {
                    KeyBoardUtil.setKayBoardCallBackListener((BaseFragment) mFragment);
                });
            }
        } catch (final Exception e) {
            // A scheduling failure is only logged, so super.dismiss below still runs.
            Logger.logException(e);
        }
        super.dismiss();
    }

    /**
     * Callback when keyboard is shown or hidden.
     */
    @Override
    public void showHideKeyboard(final boolean isShown) {
        // The isShown value is not read; on any keyboard change with an attached activity,
        // LockScreen.enableLock runs when the stored preference reports the screen lock as not
        // enabled.
        if(isValidAct()) {
            if (!DocToMeApplication.prefs.getScreenLockEnabled()) {
                LockScreen.enableLock(getAct());
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the registrations made in onStart and onResume, so the static listeners no longer
        // point at this dismissed dialog.
        BaseActivity.setDialogKeyboardListener(null);
        KeyBoardUtil.setKayBoardCallBackListener(null);
    }

    protected void requestFocus(final TextView aTextView) {
        if (aTextView != null) {
            aTextView.setFocusable(true);
            aTextView.requestFocus();
        }
    }

    protected FragmentActivity getAct() {
        return getActivity();
    }

    protected void setKeyBoardListener() {
        KeyBoardUtil.setKayBoardCallBackListener(this);
    }

    protected boolean isValidAct() {
        return getAct() != null;
    }

    protected boolean isNotValidAct() {
        return getAct() == null;
    }

    /**
     * Always returns null, so a caller can clear its own field in the same statement, for example
     * mSpinner = clearSpListener(mSpinner).
     */
    protected MaterialSpinner clearSpListener(final MaterialSpinner materialSpinner) {
        if (materialSpinner != null) {
            materialSpinner.setAdapter(null);
            materialSpinner.setOnItemClickListener(null);
            materialSpinner.setOnClickListener(null);
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the onStart registrations so this dialog holds the shared static listeners again
        // after resuming.
        BaseActivity.setDialogKeyboardListener(this);
        if(isValidAct()) {
            DialogUtil.setDialogFragmentListener(getDialog(), getAct());
        }
        KeyBoardUtil.setKayBoardCallBackListener(this);
    }

    /**
     * Set dialog parameters.
     */
    protected void setDialogView(final int widthPercent) {
        // Acts only once the dialog exists. It makes the dialog non-cancellable by back press and
        // by outside touches, and it sets only the width while keeping the window's current
        // height.
        if (getDialog() != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
            ViewScaler viewScaler = new ViewScaler(getAct());
            int screenWidth = viewScaler.getPixelsFromPercentageOfWidth(widthPercent);
            if (getDialog().getWindow() != null) {
                int dialogHeight = getDialog().getWindow().getAttributes().height;
                getDialog().getWindow().setLayout(screenWidth, dialogHeight);
            }
        }
    }

    /**
     * Set dialog max size if needed.
     */
    public void setDialogFullSize() {
        // getDialog is not null-checked here, so call this only while the dialog exists.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    protected void handleKeyboard(final boolean shown, final int containerId) {
        mIsKeyboardShown = shown;
        // Stores the state before delegating, so subclasses can read mIsKeyboardShown later.
        FragmentUtil.handleKeyboard(mAQuery, shown, containerId);
    }

    protected boolean isValidArgs() {
        return !(getArguments() == null);
    }

    /**
     * Each id is set to GONE, which also removes it from layout; nothing happens when mAQuery has
     * not been set.
     */
    protected void goneView(final int... ids) {
        if (mAQuery == null) {
            return;
        }
        for (final int id : ids) {
            mAQuery.id(id).gone();
        }
    }

    protected void showView(final int... ids) {
        if (mAQuery == null) {
            return;
        }
        for (final int id : ids) {
            mAQuery.id(id).visible();
        }
    }

    protected void goneViews(final View... views) {
        updateVisibility(views, true);
    }

    private void updateVisibility(View[] views, boolean gone) {
        // Every entry must be non-null; gone true maps to View.GONE and false to View.VISIBLE.
        for (final View view : views) {
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }

    private void dismissNuanceLayout() {
        if (!isValidAct()) {
            return;
        }
        // Clearing the reference makes a second call a no-op until showNuanceDialog assigns it
        // again.
        if (mNuanceLayout != null) {
            mNuanceLayout.setVisibility(View.GONE);
            NuanceUtil.getInstance().close();
            mNuanceLayout = null;
        }
    }

    protected void showViews(final View... views) {
        updateVisibility(views, false);
    }

    protected TextView getTV(final int id) {
        // Unlike goneView and showView, these lookups do not guard against a null mAQuery.
        return mAQuery.id(id).getTextView();
    }

    protected Button getBtn(final int id) {
        return mAQuery.id(id).getButton();
    }

    protected EditText getET(final int id) {
        return mAQuery.id(id).getEditText();
    }

    protected View getView(final int id) {
        return mAQuery.id(id).getView();
    }

    protected Switch getSwitch(final int id) {
        // Casts the found view, so the id must refer to a Switch; getLinearLayout below has the
        // same rule for LinearLayout.
        return (Switch) getView(id);
    }

    protected LinearLayout getLinearLayout(final int id) {
        return (LinearLayout) getView(id);
    }

    protected Serializable getSerialize(final String key) {
        // These three readers need non-null arguments, so check isValidArgs first; for a missing
        // key Bundle gives null or false.
        return getArguments().getSerializable(key);
    }

    protected String getArgStr(final String key) {
        return getArguments().getString(key);
    }

    protected boolean getArgBool(final String key) {
        return getArguments().getBoolean(key);
    }

    protected String getArgDirStr() {
        if(isValidArgs()) {
            // Same key that DirectionUtil.setArgumentForDirection writes.
            return getArguments().getString("direction_key");
        } else {
            return NONE;
        }
    }

    protected String getPatPid() {
        if(mSelectedPatient != null) {
            return mSelectedPatient.pid;
        } else {
            return NONE;
        }
    }

    protected void enableSpeechView(EditText... editText) {
        if (mVuiController == null || editText == null || editText.length <= 0) {
            return;
        }
        mUiHandler.post(() -> {
            // Only the first non-null EditText is enabled: for (null, a, b) only a is used.
            EditText view = null;
            for (final EditText lView : editText) {
                if (lView != null) {
                    view = lView;
                    break;
                }
            }
            try {
                Logger.log("enableSpeechView");
                if (view != null) {
                    // The controller is touched only while the Nuance session is open, and
                    // synchronize then applies the change.
                    if (NuanceUtil.getInstance().isSessionOpen()) {
                        mVuiController.enableView(view, true);
                        mVuiController.synchronize();
                    }
                }
            } catch (final Exception e) {
                Logger.logException(e);
            }
        });
    }

    protected void disableSpeechView(EditText... aViews) {
        if (mVuiController == null || aViews == null || aViews.length <= 0) {
            return;
        }

        // Starts the one-by-one chain at index 0 with enabling off.
        disableViewsInQueueNew(0, aViews, false);
    }

    private void disableViewsInQueueNew(int pos, final EditText[] list, boolean isEnableView) {
        // Past the end of the array, schedules a controller synchronize after DELAY_TIME if the
        // session is open.
        if(pos >= list.length) {
            mUiHandler.postDelayed(() -> {
                try {
                    if (NuanceUtil.getInstance().isSessionOpen()) {
                        mVuiController.synchronize();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }, DELAY_TIME);
            return;
        }
        if(pos < list.length) {
            EditText editText = list[pos];
            // A fresh Handler on the calling thread's looper, so this must run on a thread with a
            // Looper; each step sends one message carrying one EditText.
            Handler handler =new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    EditText obj = (EditText) msg.obj;
                    if(obj != null) {
                        // The controller call itself is moved onto the UI thread through
                        // mUiHandler.
                        mUiHandler.post(()-> {
                            try {
                                if (NuanceUtil.getInstance().isSessionOpen()) {
                                    mVuiController.enableView(obj, isEnableView);
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        });
                    }
                    // Recursing from handleMessage processes entries one message turn apart in
                    // array order. For [a, b], a is handled, then b, and the chain stops because
                    // index 2 is not below length 2.
                    int nextPos = pos + 1;
                    if(nextPos < list.length)
                    disableViewsInQueueNew(nextPos, list, false);
                }
            };
            // A null entry sends no message, so the chain does not advance past it.
            if(editText != null) {
                handler.post(() -> {
                    try {
                        Message message = handler.obtainMessage();
                        message.obj = editText;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                });
            }
        }
    }

    protected void disableSpeechViewDelay(EditText... aViews) {
        if (mVuiController == null || aViews == null || aViews.length <= 0) {
            return;
        }
        //Disable voice on EditTexts
        try {
            // Waits DELAY_TIME (300 ms) before starting the disable chain at index 0.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                disableViewsInQueueNew(0, aViews, false);
            }, DELAY_TIME);
        } catch (final Exception e) {
            Logger.logException(e);
        }
    }

    protected void showNuanceDialog(final String title, final String oldText,
                                    final int maxLength,
                                    final NuanceCommentsLayoutListener commentsLayoutListener) {
        // Just ignore.
        if (isNotValidAct()) {
            return;
        }
        // The activity's layout must contain rl_nuance_input. The reference is kept so
        // dismissNuanceLayout can hide it later.
        mNuanceLayout = getAct().findViewById(R.id.rl_nuance_input);
        mNuanceLayout.setVisibility(View.VISIBLE);
        TextView headerTextView = mNuanceLayout.findViewById(R.id.comment_header);
        // Falls back to the comment_title string when TextUtils.isValidValues rejects the title.
        if (TextUtils.isValidValues(title)) {
            headerTextView.setText(title);
        } else {
            headerTextView.setText(getString(R.string.comment_title));
        }
        Button cancelBtn = mNuanceLayout.findViewById(R.id.btnCancel);
        cancelBtn.setText(R.string.cancel); // the overlay is the activity's one: a Scheduler's "Save & Seen" may still stand on it
        cancelBtn.setOnClickListener(view -> dismissNuanceLayout());
        EditText editText = mNuanceLayout.findViewById(R.id.et_comment);
        editText.setText(oldText);
        // A maxLength of 0 leaves the input length unrestricted by this call.
        if(maxLength != 0) {
            Util.setInputTextLength(editText, maxLength);
        }
        View save = mNuanceLayout.findViewById(R.id.btnSave);
        // Save passes the field text to the listener, then hides the overlay, closes the speech
        // session and hides the keyboard.
        save.setOnClickListener(view -> {
            if (commentsLayoutListener != null) {
                commentsLayoutListener.onCommentsSave(TextUtils.getFieldText(editText));
            }
            dismissNuanceLayout();
            KeyBoardUtil.hideKeyboardView(view);
        });

        // Speech is enabled 300 ms later, and enableSpeechView then posts once more to the UI
        // thread.
        enableSpeechViewDelay(editText);

        // Provide timer to put cursor at end of the text.
        mUiHandler.postDelayed(() -> {
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
        }, 200L);
    }

    protected void enableSpeechViewDelay(EditText editText) {
        try {

            // Handler on the calling thread's looper, so the call must come from a thread with a
            // Looper.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                enableSpeechView(editText);
            }, DELAY_TIME);

        } catch (final Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows a toast if the activity is still valid.
     *
     * @param aMessage Message to show.
     */
    protected void showToast(final String aMessage) {
        // Skips the toast when the activity is gone, finishing or destroyed.
        if(isActValidForToast()) {
            ToastUtil.getInstance().showToastMsg(getActivity(), aMessage);
        }
    }

    private boolean isActValidForToast() {
        return getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing();
    }

    public void popupBackDefault() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().getSupportFragmentManager() == null) {
            return;
        }
        // Pops the host activity's fragment back stack, not this dialog.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    protected boolean hasInternetIssue() {
        // When offline, shows the failure dialog and returns true so the caller can stop.
        if (!NetworkUtil.isInternetConnected(getAct())) {
            NetworkUtil.internetFailedDialog(getAct());
            return true;
        }
        return false;
    }

    protected void setActionBarSubTitle(final String aRight, final String aLeft) {
        // aRight becomes the title and aLeft the subtitle, each with its first letter capitalized.
        NavToolBar.getInstance().setToolBarTitle(TextUtils.makeFirstLetterCapital(aRight));
        NavToolBar.getInstance().setToolBarSubTitle(TextUtils.makeFirstLetterCapital(aLeft));
    }

    protected void setTitleBarBelowText(String title) {
        // Applied after DELAY_TIME rather than immediately.
        mUiHandler.postDelayed(() -> {
            NavToolBar.getInstance().setBelowTitle(title);
        }, DELAY_TIME);
    }

    protected void hideTitleBarBelowTv() {
        NavToolBar.getInstance().hideBelowTitleTv();
    }


}
