/*
 * Runs the sign-in screen. It validates the username and password, sends them through LoginUtil,
 * and then either switches to a six-digit PIN panel for two-factor accounts or stores the returned
 * user and opens MainActivity. onCreate skips straight to MainActivity when the prefs already
 * report a login and no LOGGED_IN_EXTRA flag forces a fresh one. On non-live builds a radio group
 * picks the backend: each set* method writes both the API base URL and the forgot-password base
 * URL into prefs, and populateServerOptionView maps a stored URL back onto a button.
 * handleAfterLoginCall is the shared callback for the password step and the PIN step, so its
 * optFlow flag decides which panel stays visible.
 */
package activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.chaos.view.PinView;
import com.dd.processbutton.iml.ActionProcessButton;

import communication.ComManager;
import communication.gcm.NotificationHelper;
import communication.services.QBBackgroundService;
import communication.util.CustomThread;
import communication.util.IMUtil;

import fragments.Practices.PracticeUtil;
import fragments.Practices.models.PracticeLocationData;

import listener.inputField.InputTextWatcher;

import models.User;
import models.UserModel;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.Users.UserService;

import util.utilities.AppData;
import util.utilities.BuildUtil;
import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DialogUtil;
import util.utilities.LockScreen;
import util.utilities.Logger;
import util.utilities.NetworkUtil;
import util.utilities.NuanceUtil;
import util.utilities.SecurityUtils;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.WebSchemeUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.userManagementUtil.LoginUtil;
import util.utilities.volley.ServiceUtil;
import util.validator.Form;
import util.validator.Validate;
import util.validator.validator.NotEmptyValidator;

public class LoginActivity extends FragmentActivity {
    /**
     * Matched as a substring of server messages; when it is found, the PIN entry is cleared and
     * the password form comes back.
     */
    public static final String EXPIRED = "expired";
    /**
     * Read in onCreate to prefill the username field.
     */
    public final String EXTRA_EMAIL = "com.example.android.authenticatordemo.extra.EMAIL";
    /**
     * Shown as a toast when verifyOtp rejects the entered PIN text.
     */
    public final String OTP_VALID_MSG = "Please enter 6 digit PIN";
    /**
     * Holds the not-empty validators for the username and password fields; validate() gates both
     * UI paths into attemptLogin.
     */
    private final Form mForm = new Form();
    private String mUsername;
    private EditText mUsernameEditText;
    private EditText mPasswordView;
    private RadioGroup mServerOptionRadioGroup;
    private ActionProcessButton mSignInActionButton;
    private AQuery mAQuery;
    private PinView mPinView;
    /**
     * Only one countdown is kept: startTimer cancels any previous instance before replacing it.
     */
    private CountDownTimer mOptTimer;
    /**
     * Assigned only in the PIN branch of handleAfterLoginCall, and startTimer writes into it, so
     * that branch must run before the timer starts.
     */
    private TextView mTimerTv;
    /**
     * True when the launching intent carries LOGGED_IN_EXTRA set to true, which forces the form to
     * show even if prefs say a user is already logged in.
     */
    private boolean mIsExtraLogIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before any content is set, so the window is covered from the first frame.
        SecurityUtils.blockScreenCapture(this);
        if (null != getIntent() && null != getIntent().getExtras() && getIntent().hasExtra(Constants.LOGGED_IN_EXTRA)) {
            mIsExtraLogIn = getIntent().getExtras().getBoolean(Constants.LOGGED_IN_EXTRA);
        }
        // Already logged in with no forced re-login: this path jumps to MainActivity and returns
        // before setContentView, so none of the view fields below are initialised on it.
        if (!mIsExtraLogIn && DocToMeApplication.prefs.isAppLoggedIn()) {
            DocToMeApplication.getInstance().clearCashWithKey();
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            // These flags bring an existing MainActivity forward instead of stacking a new one,
            // and keep this hop out of the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            // Marking the screen as locked here means the resumed app presents its lock rather
            // than opening straight in.
            DocToMeApplication.prefs.setScreenLocked(true);
            DocToMeApplication.prefs.enableLockOutFromApp(false);
            finish();
            return;
        }
        // The layout holds both the password form and the PIN panel; handleAfterLoginCall and
        // toggleOtpView switch between them.
        setContentView(R.layout.activity_login);
        mAQuery = new AQuery(this);

        //Scale Image
        new ViewScaler(this).scaleImage(R.drawable.ic_splash_logo,
                (ImageView) mAQuery.id(R.id.appLogo).getView()
                        .findViewById(R.id.login_logo_img_v), (short) 1);
        // The PIN panel's logo is scaled from the same drawable as the password form's logo.
        new ViewScaler(this).scaleImage(R.drawable.ic_splash_logo,
                (ImageView) mAQuery.id(R.id.appPinLogo).getView()
                        .findViewById(R.id.login_logo_img_v), (short) 1);
        // A static flag owned by UserService; it is reset before the alert so the dialog appears
        // only once per wrong-PIN logout.
        if (UserService.WRONG_PIN) {
            UserService.WRONG_PIN = false;
            showPinAlert();
        }

        // Set up the login form.
        mUsername = getIntent().getStringExtra(EXTRA_EMAIL);
        mUsernameEditText = findViewById(R.id.email);
        TextView tvForgetPassword = findViewById(R.id.tvForgetPassword);
        mUsernameEditText.setText(mUsername);
        mPasswordView = findViewById(R.id.password);
        Validate mUsernameValidates = new Validate(mUsernameEditText);
        mUsernameValidates.addValidator(new NotEmptyValidator(this));
        mForm.addValidates(mUsernameValidates);
        Validate mPasswordValidates = new Validate(mPasswordView);
        mPasswordValidates.addValidator(new NotEmptyValidator(this));
        mForm.addValidates(mPasswordValidates);
        mSignInActionButton = findViewById(R.id.sign_in_button);
        // The keyboard action on the password field runs the same validate-then-login sequence as
        // the button; the event is consumed only when KeyBoardUtil accepts the action id.
        mPasswordView.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (KeyBoardUtil.getEditorValidate(id)) {
                if (mForm.validate()) {
                    attemptLogin();
                }
                return true;
            }
            return false;
        });

        //If gcm id received then enable sign-in button
        if (!DocToMeApplication.prefs.getGcmid().isEmpty())
            mSignInActionButton.setEnabled(true);
        mSignInActionButton.setOnClickListener(view -> {
            // Registered on each click: focusing the username field clears its validation error
            // and returns the button to the idle state.
            mUsernameEditText.setOnFocusChangeListener((view1, hasFocus) -> {
                if (hasFocus) {
                    mForm.closeError(mUsernameEditText);
                    mSignInActionButton.setProgress(0);
                }
            });
            if (mForm.validate())
                attemptLogin();
        });

        //radio group
        mServerOptionRadioGroup = (RadioGroup) mAQuery.id(R.id.serverToggleRadioGroup).getView();
        tvForgetPassword.setOnClickListener(view -> openForgetPasswordUrl());
        // Enables the button once the password reaches eight characters; it never disables it
        // again, so attemptLogin repeats the length check itself.
        mPasswordView.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() >= 8) {
                    mSignInActionButton.setEnabled(true);
                }
            }
        });
        // On live builds the server picker is hidden; otherwise it is filled from prefs and wired
        // to rewrite the base URLs.
        enableDisableServerOptions(BuildUtil.isLive());

        Util.setRightReserve(mAQuery);
        mAQuery.id(R.id.cancelSignInButton).gone();
        // With a parent user stored, the picker is hidden even on non-live builds, and a cancel
        // button lets the user leave by finishing this activity.
        if (DocToMeApplication.prefs.isParentUserExists()) {
            mAQuery.id(R.id.serverOptionParentLayout).gone();
            mAQuery.id(R.id.cancelSignInButton).visible().clicked(v -> finish());
        }
    }

    /**
     * Every set* method follows one pattern: check its radio button, then store the matching api
     * and ehr base URLs, so the two URLs always change together.
     */
    private void setLive() {
        mServerOptionRadioGroup.check(R.id.live);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr"));
    }

    private void setStag() {
        mServerOptionRadioGroup.check(R.id.staging);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-staging"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-staging"));
    }

    private void setDev() {
        mServerOptionRadioGroup.check(R.id.development);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-dev2"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-dev2"));
    }

    private void setQA() {
        mServerOptionRadioGroup.check(R.id.qa);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-qa"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-qa"));
    }

    private void setDevAlpha() {
        mServerOptionRadioGroup.check(R.id.devAlpha);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-alpha"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-alpha"));
    }

    private void setDevBravo() {
        mServerOptionRadioGroup.check(R.id.devBravo);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-bravo"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-bravo"));
    }

    private void setDevCharlie() {
        mServerOptionRadioGroup.check(R.id.devCharlie);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-charlie"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-charlie"));
    }

    private void setDevDelta() {
        mServerOptionRadioGroup.check(R.id.devDelta);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-delta"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-delta"));
    }

    private void setPreProduction() {
        mServerOptionRadioGroup.check(R.id.rb_pre_pod);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-prepod"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-prepod"));
    }

    private void setDevEcho() {
        mServerOptionRadioGroup.check(R.id.rb_echo);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-echo"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-echo"));
    }

    private void setDevTwilio() {
        mServerOptionRadioGroup.check(R.id.twilio_radio);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-mix"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-mix"));
    }

    private void setDevMU3() {
        mServerOptionRadioGroup.check(R.id.rb_mu3);
        DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-mu3"));
        DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-mu3"));
    }

    /**
     * Maps the stored base URL back to a radio button by substring. The plain "api" test comes
     * last because every other key also contains "api"; for example, a URL holding "api-bravo"
     * must reach setDevBravo before that catch-all. An empty URL falls back to the dev2 pair.
     */
    private void populateServerOptionView() {
        final String BASE_URL = DocToMeApplication.prefs.getBaseUrl();
        if (BASE_URL.isEmpty()) {
            setDev();
        } else if (BASE_URL.contains("api-alpha")) {
            setDevAlpha();
        } else if (BASE_URL.contains("api-bravo")) {
            setDevBravo();
        } else if (BASE_URL.contains("api-charlie")) {
            setDevCharlie();
        } else if (BASE_URL.contains("api-delta")) {
            setDevDelta();
        } else if (BASE_URL.contains("api-echo")) {
            setDevEcho();
        } else if (BASE_URL.contains("api-mix")) {
            setDevTwilio();
        } else if (BASE_URL.contains("api-dev2")) {
            setDev();
        } else if (BASE_URL.contains("api-staging")) {
            setStag();
        } else if (BASE_URL.contains("api-prepod")) {
            setPreProduction();
        } else if (BASE_URL.contains("api-mu3")) {
            setDevMU3();
        } else if (BASE_URL.contains("api")) {
            setLive();
        }
    }

    private void enableDisableServerOptions(boolean isLive) {
        // Resets any earlier gone state before the live check decides visibility again.
        mAQuery.id(R.id.serverOptionParentLayout).visible();
        if (isLive) {
            mAQuery.id(R.id.serverOptionParentLayout).gone();
        } else {
            // The listener is detached while the picker is filled, so the programmatic check()
            // calls do not re-enter it. Once it is reattached, a setter's own check() on the
            // already-checked button does not fire it again, because RadioGroup ignores a check of
            // the current id.
            mServerOptionRadioGroup.setOnCheckedChangeListener(null);

            populateServerOptionView();

            mServerOptionRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.development) {
                    setDev();
                } else if (checkedId == R.id.qa) {
                    setQA();
                } else if (checkedId == R.id.staging) {
                    setStag();
                } else if (checkedId == R.id.live) {
                    setLive();
                } else if (checkedId == R.id.devAlpha) {
                    setDevAlpha();
                } else if (checkedId == R.id.devBravo) {
                    setDevBravo();
                } else if (checkedId == R.id.devCharlie) {
                    setDevCharlie();
                } else if (checkedId == R.id.devDelta) {
                    setDevDelta();
                } else if (checkedId == R.id.rb_echo) {
                    setDevEcho();
                } else if (checkedId == R.id.twilio_radio) {
                    setDevTwilio();
                } else if (checkedId == R.id.rb_pre_pod) {
                    setPreProduction();
                } else if (checkedId == R.id.rb_mu3) {
                    setDevMU3();
                }
            });
        }
    }

    private void openForgetPasswordUrl() {
        // Falls back to the dev2 ehr URL when nothing is stored, so the link is never built from
        // an empty base.
        if (DocToMeApplication.prefs.getForgetPasswordBaseUrl().isEmpty()) {
            DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-dev2"));
        }
        Util.openLinkIntoBrowser(LoginActivity.this, Urls.getForgetPasswordUrl());
    }


    /**
     * Attempts to sign in the account specified by the login form.
     * If the password is too short, the error is presented and no
     * actual login attempt is made.
     */
    public void attemptLogin() {
        mUsername = TextUtils.getFieldText(mUsernameEditText);
        String password = TextUtils.getFieldText(mPasswordView);
        //if gone, toggle to live
        Util.toggleServerConfigurations();
        //Delete UserData
        ComManager.deleteUserData();
        boolean cancel = false;
        View focusView = null;
        // Check for a valid password, if the user entered one.
        if (password.isEmpty() || password.length() < 8) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
            // In ActionProcessButton, progress 0 is the normal state, 50 below shows it
            // mid-progress, 80 is set when the response arrives, and -1 is the error state.
            mSignInActionButton.setProgress(0);
        } else {
            //remove surrounding spaces
            final String USERNAME = mUsername.trim();
            // The trimmed username is passed to Util.toggleServerConfigsByUser before the request
            // is sent.
            Util.toggleServerConfigsByUser(USERNAME);
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            mSignInActionButton.setProgress(50);

            IMUtil.hideKeyboard(mPasswordView);
            // Disabled while the request is in flight so a second tap cannot start a parallel
            // login; the failure path and toggleOtpView(false) enable it again.
            mSignInActionButton.setEnabled(false);

            // false marks the password step, and the callback routes the outcome through
            // handleAfterLoginCall(false); verifyOtp reuses the same call with true.
            LoginUtil.getInstance().performLogin(this, false, USERNAME, password, () -> handleAfterLoginCall(false));
        }
    }

    /**
     * optFlow is false after the password step and true after the PIN step. There are three
     * outcomes: two-factor still pending switches to the PIN panel, a valid user continues to
     * updateAfterLogin, and anything else shows the server message and resets the form.
     */
    private void handleAfterLoginCall(boolean optFlow) {
        Logger.log("Login Activity :: handleAfterLoginCall");
        mSignInActionButton.setProgress(80);
        // Two-factor pending means the credentials passed but the user is not yet valid, so the
        // PIN panel replaces the password form and its listeners are wired here.
        if (UserModel.getInstance().isTwoFactorEnabled() && !UserModel.getInstance().isValidUser()) {
            ((AQuery) mAQuery.id(R.id.login_layout)).gone();
            ((AQuery) mAQuery.id(R.id.login_pin_layout)).visible();
            mPinView = (PinView) mAQuery.id(R.id.sixDigitPinView).getView();
            mAQuery.id(R.id.verifyPinBtn).clicked(v -> verifyOtp());
            // The IME Done action on the PIN field submits just like the verify button.
            mPinView.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    verifyOtp();
                    return true;
                }
                return false;
            });
            TextView tvReSendCode = (TextView) mAQuery.id(R.id.login_pin_resend_tv).getTextView();
            tvReSendCode.setVisibility(View.GONE);
            // The resend link exists only for message-type authentication; other types keep it
            // hidden.
            if (UserModel.getInstance().isAuthTypeMsg()) {
                tvReSendCode.setVisibility(View.VISIBLE);
                SpannableStringBuilder setTxt = new SpannableStringBuilder();
                setTxt.append(TextUtils.getDiffClrSpanStr("Didn't receive code?", Color.BLACK));
                setTxt.append(" ");
                setTxt.append(TextUtils.getDiffClrSpanStr("Request again", Color.RED));
                tvReSendCode.setText(setTxt, TextView.BufferType.SPANNABLE);
                tvReSendCode.setOnClickListener(v -> {
                    ServiceProgressDialog.showProgressHud(this);
                    // Requests a new code for the stored two-factor id; the HUD is dismissed and
                    // the general message shown whatever the result.
                    LoginUtil.getInstance().getOptAgain(this, UserModel.getInstance().getTwoFactorAuthId(), () -> {
                        ServiceProgressDialog.dismissProgressHud();
                        ToastUtil.getInstance().showLongToastMsg(this, Constants.getGeneralMsg());
                        // back to the login form when the code has expired
                        if (!ServiceUtil.isGeneralCodeValid()
                                && Constants.getGeneralMsg().contains(EXPIRED)) {
                            resetPinView();
                            toggleOtpView(false);
                        }
                    });
                });
                ((AQuery) mAQuery.id(R.id.login_pin_top_rv)).getTextView().setText(getString(R.string.pin_top_text_code_msg));
            }
            ((AQuery) mAQuery.id(R.id.login_top_tv)).clicked(v -> toggleOtpView(false));
            // Captured here so startTimer has a label to write the countdown into.
            mTimerTv = ((AQuery) mAQuery.id(R.id.login_pin_time_tv)).getTextView();
        } else {
            // Not pending two-factor: the panel matching the current step is shown before the
            // result is judged.
            toggleOtpView(optFlow);
            // A valid code with a valid user proceeds, and a valid user alone also proceeds just
            // below, so the code check matters only for users who are not valid.
            if (ServiceUtil.isValidCode(UserModel.getInstance().response.code)
                    && UserModel.getInstance().isValidUser()) {
                Logger.log("Login Activity :: handleAfterLoginCall inside valid");
                updateAfterLogin();
            } else {
                if (UserModel.getInstance().isValidUser()) {
                    updateAfterLogin();
                    return;
                }
                Logger.log("Login Activity :: handleAfterLoginCall inside invalid");
                // -1 shows the error state briefly before 0 below resets the button.
                mSignInActionButton.setProgress(-1);

                // Concatenating with an empty string always yields a non-null String, so
                // contains() below cannot throw even when the message is null.
                String msg = "" + UserModel.getInstance().response.message;

                mSignInActionButton.setEnabled(true);
                ToastUtil.getInstance().showLongToastMsg(this,
                        TextUtils.isValidValues(msg) ? msg : Constants.GENERAL_ERROR);
                mSignInActionButton.setProgress(0);
                mPasswordView.setText("");
                // An expired code returns the user to the password form with both the PIN and the
                // password cleared.
                if (msg.contains(EXPIRED)) {
                    resetPinView();
                    toggleOtpView(false);
                }
            }
        }
    }

    private void resetPinView() {
        // Null-checked because mPinView is assigned only once the PIN panel has been shown.
        if (mPinView != null) mPinView.setText("");
    }

    /**
     * Copies the logged-in user out of UserModel into prefs and AppData, stops the previous
     * session's background work, selects the practice and location, and then starts MainActivity.
     */
    private void updateAfterLogin() {
        try {
            mSignInActionButton.setEnabled(false);
            // Resets the BaseService logout flag and the network dialog message before the new
            // session begins.
            BaseService.mPerformLogout = false;
            NetworkUtil.sDialogMsg = "";
            mSignInActionButton.setProgress(0);
            final User mUser = UserModel.getInstance().response.data.user;
            // Derived fields: firstName "X" and lastName "Y" give "X Y", and a tosAccepted of "1"
            // in any case sets isTermConditionSet to true, while any other value sets false.
            mUser.userFullName = mUser.firstName + " " + mUser.lastName;
            mUser.isTermConditionSet = mUser.tosAccepted.equalsIgnoreCase("1");
            // When a parent user is stored, any open MainActivity is finished and the lock screen
            // is enabled for the switched account.
            if (DocToMeApplication.prefs.isParentUserExists()) {
                if (MainActivity.sMainInstance != null) MainActivity.sMainInstance.finish();
                DocToMeApplication.prefs.enableLockOutFromApp(false);
                LockScreen.enableLock(this);
            }
            // The messaging prefs are wiped before new values such as the calling URL are written
            // below.
            DocToMeApplication.imAppPrefs.clearAllPreferences();
            // appLockTime is fixed at 300 and loginTime is stamped in milliseconds before the user
            // is stored, so both the prefs copy and the AppData copy carry them.
            mUser.appLockTime = 300;
            mUser.loginTime = System.currentTimeMillis();
            DocToMeApplication.prefs.setAppCurrentUser(mUser);
            AppData.getInstance().setAppCurrentUser(mUser);
            DocToMeApplication.imAppPrefs.setAppLogout(false);
            DocToMeApplication.imAppPrefs.setCallingUrl(TextUtils.getValidText(mUser.qbServerUrl));
            // Delete all users and chat data
            ComManager.deleteUserData();
            // User, chat and practice-level caches are cleared after the new user is stored and
            // before this login's practice is selected.
            DataUtil.clearPracticeLevelData();
            // Shutting down message caching, the background connection and the background service
            // runs as one CustomThread call, whose loop is stopped as its last step.
            try {
                //stoping old threads
                CustomThread.getInstance().startThreadCall(() -> {
                    ComManager.stopMessagesCachedThread();
                    DocToMeApplication.stopCachedThread();
                    QBBackgroundService.resetConnection();
                    ServiceUtil.stopBgService(LoginActivity.this);
                    //stop loop
                    CustomThread.getInstance().stop();
                });
            } catch (Exception e) {
                //NA
            }
            // Clears the locked-screen state and any notifications left from the prior session.
            DocToMeApplication.prefs.setScreenLocked(false);
            NotificationHelper.clearAllNotifications(this);

            DocToMeApplication.prefs.setHisp(mUser.hisp);
            //QuickBlox
            DocToMeApplication.prefs.setXmppJid(mUser.getXmppUsername());
            DocToMeApplication.prefs.setXmppPassword(mUser.getXmppPasswordHash());
            DocToMeApplication.prefs.setXmppServerUrl(mUser.getXmppServerUrl());
            DocToMeApplication.prefs.setXmppColor(ColorUtil.getRandColorForKey(mUser.getXmppUsername()));
            DocToMeApplication.prefs.setDeletedOldMessagesForNewIds(true);
            QBBackgroundService.isUserLoggedOut = false;
            DocToMeApplication.prefs.setUserTwilioPhone(mUser.twilioPhone);
            // A user without a practice goes straight to MainActivity. With a practice, the user's
            // own location is selected when present, and otherwise the data
            // PracticeUtil.getAllLocationData returns.
            if (null != mUser.practice) {
                DocToMeApplication.prefs.setUserSpeciality(mUser.practice.specialty);
                DocToMeApplication.prefs.setUserOrganization(mUser.practice.name);
                DocToMeApplication.prefs.setSelectedPractice(mUser.practice);
                AppData.getInstance().setSelectedPractice(mUser.practice);
                if (null != mUser.location) {
                    DocToMeApplication.prefs.setSelectedPracticeLocation(mUser.location);
                    AppData.getInstance().setSelectedPracticeLocation(mUser.location);
                } else {
                    PracticeLocationData mLocationData = PracticeUtil.getInstance().getAllLocationData();
                    DocToMeApplication.prefs.setSelectedPracticeLocation(mLocationData);
                    AppData.getInstance().setSelectedPracticeLocation(mLocationData);
                }
                // child users skip loading the ACL
                if (AppData.getInstance().isCurrentUserChild()) {
                    // Child users start MainActivity directly; others wait for loadUserACL, which
                    // is given startMainActivity as its completion callback while a progress HUD
                    // shows.
                    startMainActivity();
                } else {
                    ServiceProgressDialog.showProgressHud(this);
                    PracticeUtil.getInstance().loadUserACL(LoginActivity.this, false, this::startMainActivity);
                }
            } else {
                startMainActivity();
            }
        } catch (Exception e) {
            //NA
        }
    }

    private void startMainActivity() {
        // Dismisses the HUD first, because the ACL branch arrives here with one showing; then it
        // opens MainActivity, finishes this screen and closes the shared NuanceUtil instance.
        ServiceProgressDialog.dismissProgressHud();
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        finish();
        // Stopping Nuance Instance
        NuanceUtil.getInstance().close();
    }

    /**
     * Method Called when PIN Entry got wrong to show alert
     */
    private void showPinAlert() {
        // Reached only from onCreate when UserService.WRONG_PIN was set; the OK button just closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("PIN Verification Failed!");
        builder.setMessage("You have performed 3 failed attempts, due to this you have been logged out.");
        builder.setPositiveButton("Ok", (dialog, which) -> {
            dialog.dismiss();
            dialog.cancel();
        });

        AlertDialog dialog = builder.create();
        DialogUtil.show(dialog, this);
    }

    /**
     * Method Called when toggle from otp view to default
     */
    private void toggleOtpView(boolean otpFlow) {
        // true shows the PIN panel; false restores the password form, re-enables the button and
        // clears the password.
        if (otpFlow) {
            ((AQuery) mAQuery.id(R.id.login_pin_layout)).visibility(View.VISIBLE);
            ((AQuery) mAQuery.id(R.id.login_layout)).visibility(View.GONE);
        } else {
            ((AQuery) mAQuery.id(R.id.login_pin_layout)).visibility(View.GONE);
            ((AQuery) mAQuery.id(R.id.login_layout)).visibility(View.VISIBLE);
            // -1 then 0 returns a button left in the error state to normal.
            mSignInActionButton.setProgress(-1);
            mSignInActionButton.setEnabled(true);
            mSignInActionButton.setProgress(0);
            mPasswordView.setText("");
        }
    }

    /**
     * Starts the 60 second PIN countdown.
     */
    public void startTimer() {
        // Re-enables the PIN field, cancels any running countdown and clears the PIN, then starts
        // a fresh 60-second countdown with one-second ticks.
        setPinViewBg(true);
        if (mOptTimer != null) mOptTimer.cancel();
        resetPinView();
        mOptTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Whole seconds left: 45300 ms remaining gives 45, shown as "45s" after the grey
                // message.
                long sec = (millisUntilFinished / 1000);
                Logger.log(DocToMeApplication.TAG + "onTick--->: " + sec);
                SpannableStringBuilder setTxt = new SpannableStringBuilder();
                setTxt.append(TextUtils.getDiffClrSpanStr(getString(R.string.pin_opt_msg), Color.GRAY));
                setTxt.append(" ");
                setTxt.append(TextUtils.getDiffClrSpanStr(sec % 60 + "s", Color.BLACK));
                mTimerTv.setText(setTxt, TextView.BufferType.SPANNABLE);
            }

            public void onFinish() {
                // When time runs out the PIN field is disabled, so a new startTimer call is needed
                // before it accepts input again.
                setPinViewBg(false);
            }
        }.start();
    }

    private void setPinViewBg(boolean enable) {
        if (mPinView != null) {
            // Alpha is forced to fully opaque only when disabling; enabling leaves the alpha as it
            // is.
            if (!enable) mPinView.setAlpha((float) 1.0);
            mPinView.setEnabled(enable);
        }
    }

    /**
     * Method Called when user enter 6 digit pin code
     */
    private void verifyOtp() {
        // Concatenation turns a null getText() into a String instead of throwing, and
        // TextUtils.isTextValid decides which PIN text is accepted.
        String pin = "" + mPinView.getText();
        if (!TextUtils.isTextValid(pin)) {
            ToastUtil.getInstance().showToast(this, OTP_VALID_MSG, true);
            return;
        }
        // The PIN step reuses performLogin with true, sending the two-factor id in place of the
        // username and the PIN in place of the password; the result returns through
        // handleAfterLoginCall(true).
        LoginUtil.getInstance().performLogin(this, true,
                UserModel.getInstance().getTwoFactorAuthId(), pin,
                () -> handleAfterLoginCall(true));
    }
}
