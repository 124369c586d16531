/*
 * Lock screen that asks for a 4-digit PIN and unlocks the app when it matches the stored PIN.
 * Input from the text watcher, the Enter button and the keyboard action all goes through
 * performPinVerification. For users where isUserNotParentNorChild is true, wrong entries are
 * counted and the third one forces a logout; other users only see an error. While the screen is
 * visible it shows Twilio or OpenVid call state and the CCM billing timer. Those listeners and the
 * local receiver are attached in onStart/onResume and cleared in onStop.
 */
package activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import communication.ComManager;
import communication.twilio.TwilioComManager;
import communication.uiinterface.TwilioUIUpdateCallTextListener;
import communication.uiinterface.UIUpdateCallTextListener;
import communication.util.IMUtil;

import fragments.CCM.ccmBilling.BillingTimerModel;
import fragments.CCM.ccmBilling.CCMBillingTimerFragment;
import fragments.CCM.ccmBilling.CCMBillingTimerUtil;

import interfaces.CustomButtonsDialogCallBack;
import interfaces.OnPinScreenTimerUpdateListener;

import listener.inputField.InputTextWatcher;

import models.GeneralModel;

import talleVia.utils.CallingUtil;
import talleVia.utils.OpenVidManager;

import org.evsarix.carecinch.R;

import services.Users.UserService;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.LockScreen;
import util.utilities.Logger;
import util.utilities.ReceiverUtil;
import util.utilities.SecurityUtils;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.userManagementUtil.LogoutUtil;

public class PinCodeActivity extends FragmentActivity implements UIUpdateCallTextListener, OnPinScreenTimerUpdateListener, TwilioUIUpdateCallTextListener {

    private static final String BILL_LOG_INFO_MSG = "Please enter PIN and log your activity.";
    /**
     * Shown when Back is pressed while the billing timer is running.
     */
    private static final String BILLING_TIMER_MSG = "There is an activity in progress, Please log it before exit." +
            "";
    /**
     * Button labels passed to the billing dialog in the order Cancel, Discard, Log.
     */
    private static final String CANCEL_TEXT = "Cancel";
    private static final String DISCARD_TEXT = "Discard";
    private static final String LOG_TEXT = "Log";

    /**
     * Number of wrong PINs before forced logout; counter 1 shows "2 attempts left", counter 2
     * shows "1 attempts left", and counter 3 logs out.
     */
    private final int ATTEMPT_LIMIT = 3;
    /**
     * The %d is filled with ATTEMPT_LIMIT - counter.
     */
    public static final String PIN_FAILED_MSG = "Wrong PIN !! %d attempts left";
    /**
     * Static and kept after this screen finishes; it is called only on a successful local PIN
     * match, just before finish().
     */
    public static OnPinCloseListener mOnPinCloseListener;
    private AQuery mAQuery;
    /**
     * Wrong-PIN count for this activity instance only; a new instance starts again at 0.
     */
    private int counter = 0;
    /**
     * Bound to the main looper so that call and broadcast callbacks arriving on other threads
     * update views on the UI thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Listener for view click
     */
    private final View.OnClickListener mClickListener = view -> performPinVerification();

    private EditText mPinCodeEt;
    private Button enterPinButton;
    private TextView mCallerNameTV;

    /**
     * The return value reaches the keyboard action listener, where true consumes the action. A
     * restricted user with a non-empty PIN returns false after verification, while the empty,
     * limit-reached and unrestricted paths return true.
     */
    private boolean performPinVerification() {
        // Reads the same view that mPinCodeEt refers to.
        String pinText = "" + mAQuery.id(R.id.pincode).getText().toString();
        if (AppData.getInstance().isUserNotParentNorChild()) {

            if (counter < ATTEMPT_LIMIT) {
                if (!pinText.isEmpty()) {
                    // Lower-casing has no effect on the result, because verifyPinCodeLocally
                    // compares ignoring case.
                    verifyPinCodeLocally(pinText.toLowerCase());
                    IMUtil.hideKeyboard(mAQuery.id(R.id.pincode).getEditText());
                } else {
                    ToastUtil.getInstance().showToastMsg(this, "Enter PIN code.");
                    return true;
                }
            } else {
                // When the limit has already been reached, this pauses the calling thread for 5
                // seconds, resets the count and shows it as 0.
                SystemClock.sleep(5000);
                counter = 0;
                mAQuery.id(R.id.entry_counter).text("You already enter " + counter + " time");
                return true;
            }
        } else {
            verifyPinCodeLocally(pinText.toLowerCase());
            return true;
        }
        return false;
    }

    /**
     * Compares the entry with the PIN stored in preferences, ignoring case; a match unlocks, any
     * other value goes to the failure path for this user type.
     */
    private void verifyPinCodeLocally(String pinCode) {
        if (pinCode.equalsIgnoreCase(DocToMeApplication.prefs.getPinCode().toLowerCase())) {

            IMUtil.hideKeyboard(mAQuery.id(R.id.pincode).getEditText());
            // Clears the locked flag before finishing, so the app no longer treats the screen as
            // locked.
            DocToMeApplication.prefs.setScreenLocked(false);
            if (mOnPinCloseListener != null)
                mOnPinCloseListener.pinFinish();
            finish();

            // cancel() runs before start(), so the lock countdown starts fresh from now.
            LockScreen.getInstance(this).cancel();
            //Then start the restart timer
            LockScreen.getInstance(this).start();

            // onStart stops the floating timer service while this screen is shown, so it is
            // restarted here only when the preference and the running timer agree.
            if (DocToMeApplication.prefs.getFloatingTimerRunning()) {
                if (CCMBillingTimerUtil.getInstance().isTimerRunning())
                    CCMBillingTimerUtil.getInstance().startFloatingService(this);
            }
        } else {
            if (AppData.getInstance().isUserNotParentNorChild())
                handleAttempts();
            else
                setInvalidMessage("Please enter a valid PIN");
        }
    }

    /**
     * Counts one more failure. For example, if counter was 2 it becomes 3, which is not below 3,
     * so the user is logged out instead of shown a message.
     */
    private void handleAttempts() {
        counter++;
        if (counter < ATTEMPT_LIMIT) {
            setInvalidMessage(TextUtils.getFormattedText(PIN_FAILED_MSG, ATTEMPT_LIMIT - counter));
        } else {
            Util.hideKeyboardOfEditText(mPinCodeEt, this);

            // to consider it is a force logout and no need to validate before actual logout
            UserService.WRONG_PIN = true;

            // WRONG_PIN is set just before this call, so the logout treats it as forced.
            LogoutUtil.getInstance().doLogout(this, null);


        }
    }

    /**
     * Clearing the field fires the text watcher with length 0, which disables the Enter button
     * again.
     */
    private void setInvalidMessage(String invalidPinMsg) {
        mAQuery.id(R.id.entry_counter).text(invalidPinMsg);
        mPinCodeEt.setText("");
    }

    /**
     * Performs the same unlock and timer restart as a successful local match, but without
     * notifying the close listener or restarting the floating timer.
     */
    private void setLockScreenOption() {
        DocToMeApplication.prefs.setScreenLocked(false);
        finish();
        LockScreen.getInstance(this).cancel();
        //Then start the restart timer
        LockScreen.getInstance(this).start();
    }

    /**
     * Submits the PIN automatically once 4 characters are typed. Typing the first character of a
     * new attempt clears the previous error text, and any length other than 4 disables the button.
     */
    private final InputTextWatcher mTextWatcher = new InputTextWatcher() {

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (charSequence.length() == 1)
                mAQuery.id(R.id.entry_counter).text("");

            if (charSequence.length() == 4) {
                enterPinButton.setEnabled(true);

                performPinVerification();

            } else
                enterPinButton.setEnabled(false);
        }

    };
    /**
     * Registered in onStart for the three call actions below; both updates run 400 ms later on the
     * main looper.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {

            if (ReceiverUtil.isIntentActExist(intent, "INCOMING_CALL_ACTION")) {
                mUiHandler.postDelayed(() -> setCallingText(), 400);
            } else if (ReceiverUtil.isIntentActExist(intent, "action_incoming_call_ignored") ||
                    ReceiverUtil.isIntentActExist(intent, "incoming_call_decline")) {
                mUiHandler.postDelayed(() -> mCallerNameTV.setVisibility(View.INVISIBLE), 400);
            }

        }
    };

    /**
     * Handles a server verification result copied into the GeneralModel singleton. A response code
     * whose text is "0" unlocks; any other code, including a null one, which becomes "null",
     * counts as a wrong PIN.
     */
    public void onVerifyPinCode(Object caller, Object model) {
        mCallerNameTV.setVisibility(View.INVISIBLE);
        GeneralModel acl = GeneralModel.getInstance();

        acl.setList((GeneralModel) model);
        if (("" + acl.response.code).equalsIgnoreCase("0")) {
            Util.hideKeyboard(mAQuery.id(R.id.pincode).getEditText());
            setLockScreenOption();
        } else {
            if (AppData.getInstance().isUserNotParentNorChild()) {
                handleAttempts();
            } else {
                setInvalidMessage("Please enter a valid PIN");
            }

        }
    }

    /**
     * The activity is not finished here. With no billing timer it goes to the background with the
     * locked flag still set; with one running, the user must first deal with the timer in the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        try {
            if (CCMBillingTimerUtil.getInstance().isTimerRunning()) {
                showBillingLogDialog();
            } else {
                moveTaskToBack(true);
                DocToMeApplication.prefs.setScreenLocked(true);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen capture is blocked before anything else, including the early finish below.
        SecurityUtils.blockScreenCapture(PinCodeActivity.this);
        // With no PIN configured the screen finishes before the layout is set, leaving every view
        // field null; onDestroy null-checks for this case.
        if (!Util.isPinCodeSet()) {
            finish();
            return;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        setContentView(R.layout.layout_pincode_activity);
        mAQuery = new AQuery(this);
        final ViewScaler instance = new ViewScaler(this);
        instance.scaleImage(R.drawable.ic_splash_logo,
                (ImageView) mAQuery.id(R.id.pinAppLogo).getView().findViewById(R.id.login_logo_img_v), (short) 1);

        mAQuery.id(R.id.loggedInUserTextView).text(DocToMeApplication.prefs.getUserName());

        mPinCodeEt = mAQuery.id(R.id.pincode).getEditText();
        mPinCodeEt.setHint("Enter 4 digit PIN.");
        mCallerNameTV = (TextView) findViewById(R.id.tvCallerName);
        enterPinButton = (Button) findViewById(R.id.entry_button);
        // Stays disabled until the text watcher sees exactly 4 characters.
        enterPinButton.setEnabled(false);
        mPinCodeEt.addTextChangedListener(mTextWatcher);
        mPinCodeEt.setOnEditorActionListener(mTextViewEditor);
        enterPinButton.setOnClickListener(mClickListener);

        // Restricted users get a logout button. Others get a switch-user button, which restarts
        // MainActivity and unlocks only when they confirm and a MainActivity instance exists.
        if (AppData.getInstance().isUserNotParentNorChild()) {
            mAQuery.id(R.id.logout_button).text(getString(R.string.logout)).
                    clicked(view -> mUiHandler.post(() -> {
                        KeyBoardUtil.hideKeyboard(mPinCodeEt);
                        LogoutUtil.showLogoutDialog(PinCodeActivity.this);
                    }));
        } else {
            mAQuery.id(R.id.logout_button).text(
                    getString(R.string.switch_user)).clicked(
                    view -> DialogUtil.showConformationDialog(this, DialogUtil.CONFIRM,
                            "Do you want to switch to other user?", which -> {
                                if (which == DialogUtil.CONFIRM_YES && MainActivity.sMainInstance != null) {
                                    MainActivity.sMainInstance.finish();
                                    Intent intent = new Intent(this, MainActivity.class);
                                    startActivity(intent);
                                    setLockScreenOption();
                                }
                            }));
        }
        mAQuery.id(R.id.tvRights).text(Util.getRightsReservedText());

        // Delayed by 450 ms before showing the keyboard; onResume repeats the same delayed call.
        mPinCodeEt.postDelayed(() -> KeyBoardUtil.showKeyboard(mPinCodeEt), 450);

        LockScreen.setSnoozeSwitch(this, mAQuery, LockScreen.isSnoozeEnabled());
        // Announces locally that the PIN screen is up.
        LocalBroadcastUtil.sendBroadcast(this, "PinCodeScreen_Action");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setCallingText();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The call text listeners are set again here, because onStop clears them and only onResume
        // runs after a pause.
        ComManager.getInstance(this).setUiUpdateCallTextListener(this);
        TwilioComManager.getInstance().setUiUpdateCallTextListener(this);

        setCallingText();
        mPinCodeEt.postDelayed(() -> KeyBoardUtil.showKeyboard(mPinCodeEt), 450);
        LockScreen.setSnoozeSwitch(this, mAQuery, LockScreen.isSnoozeEnabled());

    }

    @Override
    protected void onPause() {
        KeyBoardUtil.hideKeyboard(mPinCodeEt);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ComManager.getInstance(this).setUiUpdateCallTextListener(this);
        CCMBillingTimerUtil.getInstance().setOnPinScreenTimerUpdateListener(this);
        // Both checks must pass before the floating timer is stopped; verifyPinCodeLocally
        // restarts it on unlock.
        if (CCMBillingTimerUtil.getInstance().isTimerRunning())
            if (DocToMeApplication.prefs.getFloatingTimerRunning())
                CCMBillingTimerUtil.getInstance().stopFloatingService(this);
        // The Twilio listener is attached here only when a call is connected; onResume attaches it
        // in every case.
        if (TwilioComManager.getInstance().getCallStatus() == TwilioComManager.CallStatusEnum.CALL_STATUS_CONNECTED) {
            TwilioComManager.getInstance().setUiUpdateCallTextListener(this);
        }

        LocalBroadcastUtil.getInstance().registerLocalReceiver(this, mUpdateReceiver,
                "INCOMING_CALL_ACTION",
                "action_incoming_call_ignored",
                "incoming_call_decline"
        );

        setCallingText();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ComManager.getInstance(this).setUiUpdateCallTextListener(null);
        TwilioComManager.getInstance().setUiUpdateCallTextListener(null);
        CCMBillingTimerUtil.getInstance().setOnPinScreenTimerUpdateListener(null);
        LocalBroadcastUtil.getInstance().unregisterReceiver(this, mUpdateReceiver);
    }

    /**
     * The update is posted to the main looper, so call callbacks may invoke this from any thread.
     * A Twilio call takes priority over an TalleVia call.
     */
    public void setCallingText() {

        mUiHandler.post(() -> {
            // A Twilio call shows an "in progress" or "incoming" label followed by the masked
            // number, which is replaced by the caller title when one is valid.
            if (TwilioComManager.getInstance().isInCall()) {
                String string = getString(R.string.call_in_progress);
                if (TwilioComManager.getInstance().isIncomingCall) {
                    string = getString(R.string.call_incoming);
                }
                mAQuery.id(mCallerNameTV).visible()
                        .text(string + PhoneNumberMaskUtil.getMaskedText(TwilioComManager.getInstance().phoneNumber));
                if (TextUtils.isValidValues(TwilioComManager.getInstance().callerTitle)) {
                    mAQuery.id(mCallerNameTV).text(string + TwilioComManager.getInstance().callerTitle);
                }

            } else {
                // With no Twilio call, the banner is hidden first. It is then shown as "Incoming
                // Call from" while an OpenVid call is ringing and the user is not in a call, or as
                // in-progress while the user is in a call.
                mAQuery.id(mCallerNameTV).invisible();
                if (!CallingUtil.getInstance().isUserInCall() && OpenVidManager.getInstance().incomingCallReceived) {
                    mCallerNameTV.setText("Incoming Call from " + getCallerName());
                    mCallerNameTV.setVisibility(View.VISIBLE);
                } else if (CallingUtil.getInstance().isUserInCall()) {
                    mCallerNameTV.setText(getString(R.string.call_in_progress) + getCallerName());
                    mCallerNameTV.setVisibility(View.VISIBLE);
                } else
                    mCallerNameTV.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Appends " (Group)" for group dialogs; the "" + prefix turns a null name into the text
     * "null".
     */
    private String getCallerName() {
        String name = "" + OpenVidManager.getInstance().getCallerName();
        if (OpenVidManager.getInstance().isGroupDialog()) {
            name += " (Group)";
        }
        return name;
    }

    /**
     * Handles the unspecified, Go and Done actions only when the field is not empty. Returning
     * false lets the keyboard apply its default handling.
     */
    private final TextView.OnEditorActionListener mTextViewEditor = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            switch (actionId) {
                case EditorInfo.IME_ACTION_UNSPECIFIED:
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_DONE:
                    if (mAQuery.id(R.id.pincode).getText().length() != 0) {
                        return performPinVerification();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Cancel does nothing. Discard clears the billing data, stops the timer and floating service,
     * and sends the task to the background still locked. Log stops the timer and tells the user to
     * enter the PIN, leaving this screen open.
     */
    private void showBillingLogDialog() {

        DialogUtil.showCustomConformationDialog(PinCodeActivity.this, CANCEL_TEXT,
                DISCARD_TEXT, LOG_TEXT, DialogUtil.CONFIRM, BILLING_TIMER_MSG, new CustomButtonsDialogCallBack() {

                    @Override
                    public void onBtn1Clicked() {
                    }

                    @Override
                    public void onBtn2Clicked() {
                        BillingTimerModel.getInstance().mTimerData.isDataLoaded = false;
                        BillingTimerModel.getInstance().onClearData();
                        // Both the timer task and its floating service are stopped before the
                        // locked and floating preferences are updated below.
                        CCMBillingTimerUtil.getInstance().stopTimerTask(PinCodeActivity.this);
                        CCMBillingTimerUtil.getInstance().stopFloatingService(PinCodeActivity.this);
                        CCMBillingTimerFragment.clearInstance();
                        moveTaskToBack(true);
                        DocToMeApplication.prefs.setScreenLocked(true);
                        DocToMeApplication.prefs.setFloatingTimerRunning(false);
                    }

                    @Override
                    public void onBtn3Clicked() {
                        // The screen stays open, so the user still has to unlock before logging
                        // the activity.
                        CCMBillingTimerUtil.getInstance().stopTimerTask(PinCodeActivity.this);

                        DialogUtil.showInformationDialog(PinCodeActivity.this, "Info!",
                                BILL_LOG_INFO_MSG, which -> Logger.log("Pin code Activity onBtn3Clicked"));
                    }
                });


    }

    @Override
    public void onIncomingCallSuccess() {
        setCallingText();
    }

    @Override
    public void onIncomingCallEnded() {
        disableCallingText();
    }

    public void disableCallingText() {
        mUiHandler.post(() -> {
            // Null-checked because the field is unset when onCreate finishes early.
            if (mCallerNameTV != null) mCallerNameTV.setVisibility(View.INVISIBLE);
        });
    }

    @Override
    public void onTimerTick(String min, String sec) {
        mAQuery.id(R.id.tvStopWatch).visible().text(min + " : " + sec);
        BillingTimerModel.getInstance().mTimerData.min = min;
        BillingTimerModel.getInstance().mTimerData.sec = sec;
    }

    @Override
    public void onTimerStop() {
        mAQuery.id(R.id.tvStopWatch).invisible().text("");
    }

    @Override
    public void onCallInProgress(final String name, final String txt) {
        mUiHandler.post(() -> {
            mAQuery.id(mCallerNameTV).visible();
            mAQuery.id(mCallerNameTV).text(txt + name);
        });
    }

    @Override
    public void onCallDisconnected() {
        mUiHandler.post(() -> mAQuery.id(mCallerNameTV).invisible());
    }

    @Override
    protected void onDestroy() {
        try {
            if (mPinCodeEt != null) {
                mPinCodeEt.removeTextChangedListener(mTextWatcher);
                mPinCodeEt.setOnEditorActionListener(null);
            }
            if (enterPinButton != null)
                enterPinButton.setOnClickListener(null);
            enterPinButton = null;

        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Replaces any previously set listener; the reference is static and stays set after this
     * screen closes.
     */
    public static void setOnPinCloseListener(OnPinCloseListener onPincloselistener) {
        mOnPinCloseListener = onPincloselistener;

    }

    /**
     * Interface to notify caller about Pin closed
     */
    public interface OnPinCloseListener {

        /**
         * Called after a successful local PIN match, just before the activity finishes.
         */
        public void pinFinish();

    }

}
