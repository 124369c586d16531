/*
 * Drives the in-call screen for a voice call whose state lives in the TwilioComManager singleton.
 * The fragment reads the caller title, number, mute and speaker state and typed digits from the
 * manager. It registers itself as the manager's call-time and call-events listener so timer ticks
 * and connect, disconnect and incoming-call events come back here. On view creation it wires the
 * buttons, calls initCall, looks up contact details asynchronously and picks the initial controls
 * from the call status. onStart and onResume reattach the listeners and lock the drawers, onPause
 * detaches them, and a proximity sensor listener blanks the screen and suspends the loudspeaker
 * while the phone is near.
 */
package communication.fragments;

import activities.MainActivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import communication.interfaces.CallTimeListener;
import communication.interfaces.twilio.TwilioCallEventsListener;
import communication.twilio.TwilioCallingUtil;
import communication.twilio.TwilioComManager;

import fragments.BaseFragment;
import fragments.Fax.models.PhoneDetailModel;
import fragments.Notification.NotificationUtil;
import fragments.Patients.addressBook.services.PatientContactService;
import fragments.VoiceMessage.models.NotificationsCounterModel;
import fragments.VoiceMessage.services.VoiceMessagesApiService;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.EffectTouchListener;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ViewScaler;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Acts as its own click, long-click, call-time and call-event listener, so one onClick switch
 * handles the buttons and the manager calls back into this instance while it is attached.
 */
public class TwilioCallingFragment extends BaseFragment implements CallTimeListener, View.OnClickListener, TwilioCallEventsListener, View.OnLongClickListener {

    public static final int FILTERED_GREY = Color.argb(255, 211, 211, 211);
    public static final String INCOMING_CALL_TEXT = "Incoming call";
    private static final String PATIENT_KEY = "patient_key";
    private static final String PHONE_KEY = "phone_key";
    private ImageView mMuteImgBtn, mDialpadBackspaceImg, mDialpadImgBtn, mHangupImgBtn, mSpeakerImgBtn;
    private TextView mCallerTimeTv, mDialerText;
    /**
     * Set in onViewCreated to ten percent of the screen width; getProfileImage uses it for both
     * sides of the requested image size.
     */
    private int mImgWidth;
    private int mImgHeight;
    private RoundedImageView customImageView;
    private Sensor proximity;
    private PowerManager.WakeLock wakeLock;
    /**
     * Loudspeaker state saved when the proximity sensor reports near, so it can be put back when
     * the phone moves away.
     */
    private boolean oldSpeakerMode;
    private SensorManager sensorManager;
    /**
     * Built in onCreate so it exists before onViewCreated issues the contact lookups.
     */
    private PatientContactService mService;

    public TwilioCallingFragment() {
        super();
    }

    /**
     * Attaches an empty argument bundle; the fragment reads its call data from TwilioComManager
     * rather than from arguments.
     */
    public static TwilioCallingFragment newInstance() {
        TwilioCallingFragment twilioCallingFragment = new TwilioCallingFragment();
        Bundle args = new Bundle();
        twilioCallingFragment.setArguments(args);
        return twilioCallingFragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mService = new PatientContactService(getAct());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_twilio_calling, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mViewScaler = new ViewScaler(getAct());
        // Registering before initCall below means any callback the manager fires during that call
        // already reaches this fragment; onStart and onResume register again after onPause has
        // cleared them.
        TwilioComManager.getInstance().setCallTimeListener(this);
        TwilioComManager.getInstance().setCallEventsListener(this);

        // Both sizes are ten percent of the screen, in pixels, as computed by ViewScaler.
        mImgHeight = mViewScaler.getPixelsFromPercentageOfHeight(10.0F);
        mImgWidth = mViewScaler.getPixelsFromPercentageOfWidth(10.0F);

        customImageView = (RoundedImageView) mAQuery.id(R.id.patientProfileImg).getImageView();

        mHangupImgBtn = mAQuery.id(R.id.image_call_end).getImageView();
        mSpeakerImgBtn = mAQuery.id(R.id.imageViewSoundControl).getImageView();
        mMuteImgBtn = mAQuery.id(R.id.imageViewMicControl).getImageView();
        mDialpadImgBtn = mAQuery.id(R.id.image_twilio_dialer).getImageView();
        mDialpadBackspaceImg = mAQuery.id(R.id.icon_backspace_dialer).getImageView();
        mCallerTimeTv = mAQuery.id(R.id.callTimer).getTextView();
        mDialerText = mAQuery.id(R.id.numberText).getTextView();

        mHangupImgBtn.setOnClickListener(this);
        mMuteImgBtn.setOnClickListener(this);
        mSpeakerImgBtn.setOnClickListener(this);
        mDialpadImgBtn.setOnClickListener(this);
        mDialpadBackspaceImg.setOnClickListener(this);
        mDialpadBackspaceImg.setOnLongClickListener(this);

        TwilioComManager.getInstance().initCall(getAct());

        mAQuery.id(R.id.patientName).text(TextUtils.getValidText(TwilioComManager.getInstance().callerTitle));
        showPhoneNumber();
        // Numbers containing "client" go unchanged to the client lookup; any other number has its
        // mask stripped before the phone lookup. Both replies arrive in contactDetailCallBack, the
        // method named in each CallBack.
        if (TextUtils.getValidText(TwilioComManager.getInstance().phoneNumber).contains("client")) {
            mService.getContactDetailByClient(TextUtils.getValidText(TwilioComManager.getInstance().phoneNumber), new CallBack(this, "contactDetailCallBack"), false);
        } else {
            mService.getContactDetailByPhone(PhoneNumberMaskUtil.getUnMaskedText(TwilioComManager.getInstance().phoneNumber), new CallBack(this,
                    "contactDetailCallBack"), false);
        }

        getProfileImage();
        initSensors();
        initTwilioDialer();

        // setUpMicSpeakerUi then re-applies the manager's stored mute and speaker state so the
        // icons match the running call even after the view is recreated.
        mMuteImgBtn.setImageResource(R.drawable.mic);
        setUpMicSpeakerUi();
        // The bottom controls stay hidden until a connected or in-process event, or the
        // active-call check below, reveals them.
        mAQuery.id(R.id.bottom_controls).invisible();
        // With no call the timer stays as laid out; an outgoing call still connecting shows a
        // placeholder; an already active call, such as when returning to this screen mid-call,
        // shows and enables the controls at once.
        if (TwilioComManager.getInstance().isInCall()) {
            mAQuery.id(mCallerTimeTv).visible();
            if (TwilioComManager.getInstance().getCallStatus() == TwilioComManager.CallStatusEnum.CALL_STATUS_CONNECTING && !TwilioComManager
                    .getInstance().isIncomingCall) {
                mCallerTimeTv.setText("Initializing....");
            } else if (TwilioComManager.getInstance().isInActiveCall()) {
                setButtonsEnable(true);
            }
        }
    }

    /**
     * Stores the reply in the PhoneDetailModel singleton; only when both the response code and the
     * data are valid does it show the contact name and replace the manager's phoneNumber with the
     * returned one before redisplaying it. Any other reply leaves the name and number taken from
     * the manager unchanged.
     */
    public void contactDetailCallBack(Object callerObject, Object object) {
        PhoneDetailModel.getInstance().setList((PhoneDetailModel) object);
        if (ServiceUtil.isValidCode(PhoneDetailModel.getInstance().response.code)) {
            if (PhoneDetailModel.getInstance().isValidData()) {
                mAQuery.id(R.id.patientName).visible().text(PhoneDetailModel.getInstance().response.data.name);
                TwilioComManager.getInstance().phoneNumber = PhoneDetailModel.getInstance().response.data.phone;
                showPhoneNumber();
            }
        }
    }

    /**
     * The manager's number is stored unmasked and masked only for display here.
     */
    private void showPhoneNumber() {
        mAQuery.id(R.id.patientNumber).text(PhoneNumberMaskUtil.getMaskedText(TwilioComManager.getInstance().phoneNumber));
    }

    /**
     * Either lookup leaves its field null when the system service is missing; the proximity
     * listener uses both the sensor and the wake lock.
     */
    private void initSensors() {
        sensorManager = (SensorManager) getAct().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        PowerManager powerManager = (PowerManager) getAct().getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // A proximity wake lock turns the screen off while it is held and the sensor reports
            // near.
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "myapp::test_wake_lock");
        }
    }

    /**
     * The ten digit keys are wired here; the two slots beside 0 use ids named for backspace and
     * history but get # and * icons, and onClick maps them to those tones. The typed text is
     * restored from the manager so digits entered before the view was recreated reappear.
     */
    private void initTwilioDialer() {
        setClickAndTouchListener(R.id.button_1);
        setClickAndTouchListener(R.id.button_2);
        setClickAndTouchListener(R.id.button_3);
        setClickAndTouchListener(R.id.button_4);
        setClickAndTouchListener(R.id.button_5);
        setClickAndTouchListener(R.id.button_6);
        setClickAndTouchListener(R.id.button_7);
        setClickAndTouchListener(R.id.button_8);
        setClickAndTouchListener(R.id.button_9);
        setClickAndTouchListener(R.id.button_0);
        ((ImageView) mAQuery.id(R.id.buttonBackSpace).getView()).setImageResource(R.drawable.digit_hash);
        ((ImageView) mAQuery.id(R.id.historyBtn).getView()).setImageResource(R.drawable.digit_star);
        setClickAndTouchListener(R.id.buttonBackSpace);
        setClickAndTouchListener(R.id.historyBtn);
        mDialerText.setText(TextUtils.getValidText(TwilioComManager.getInstance().dialerTextEntered));
    }

    /**
     * Routes the view's clicks to onClick and puts an EffectTouchListener on the same view.
     */
    public void setClickAndTouchListener(int viewId) {
        mAQuery.id(viewId).clicked(this).getView().setOnTouchListener(new EffectTouchListener());
    }

    /**
     * Passes the manager's current mute and speaker values back into its own setters together with
     * the icons, so the icons are redrawn to reflect that state.
     */
    private void setUpMicSpeakerUi() {
        TwilioComManager.getInstance().setMicMute(TwilioComManager.getInstance().isMicMute(), mMuteImgBtn);
        TwilioComManager.getInstance().setSpeakerPhoneEnable(TwilioComManager.getInstance().isLoudSpeakerOn(), mSpeakerImgBtn);
    }

    /**
     * Always shows the bottom bar, even when disabling, so a finished call shows greyed controls
     * rather than none; disabling also hides the dialpad.
     */
    private void setButtonsEnable(boolean enable) {
        showView(mAQuery, R.id.bottom_controls);
        enableDisableImageView(mHangupImgBtn, enable);
        enableDisableImageView(mSpeakerImgBtn, enable);
        enableDisableImageView(mMuteImgBtn, enable);
        enableDisableImageView(mDialpadImgBtn, enable);
        if (!enable) {
            mAQuery.id(R.id.layout_dialpad).gone();
        }
    }

    /**
     * Enabled icons have their filter cleared; disabled ones are multiplied with grey, which
     * darkens them, and setEnabled decides whether they take clicks. A null view is skipped.
     */
    private void enableDisableImageView(ImageView imageView, boolean enable) {
        if (imageView != null) {
            if (enable) {
                imageView.clearColorFilter();
            } else {
                imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
            imageView.setEnabled(enable);
        }
    }

    /**
     * With no selected patient the id stays empty and the default drawable stands in. The width is
     * used for both sides, so an mImgWidth of 108 requests "108x108".
     */
    private void getProfileImage() {
        String patientId = "";
        if (TwilioComManager.getInstance().selectedPatient != null) {
            patientId = TwilioComManager.getInstance().selectedPatient.pid;
        }
        String img_url = PatientUtil.getPatientImgUrlBySize(patientId, "" + mImgWidth + "x" + mImgWidth);
        BaseService.downloadImageWithVolley(img_url, customImageView, R.drawable.appointment_profile);
    }

    /**
     * Reverses setCallingListeners: stops proximity updates, restores the toolbar and drawers,
     * detaches both listeners, clears isOnCallScreen and notifies the manager through
     * setCallOnPause.
     */
    @Override public void onPause() {
        super.onPause();
        updateSensorRegistration(false);
        NavToolBar.getInstance().showToolbar();
        NavToolBar.getInstance().unLockDrawers();
        TwilioComManager.getInstance().setCallTimeListener(null);
        TwilioComManager.getInstance().setCallOnPause(getAct());
        TwilioComManager.getInstance().setCallEventsListener(null);
        TwilioComManager.getInstance().isOnCallScreen = false;
    }

    /**
     * setCallingListeners runs from both onStart and onResume, so returning to this screen always
     * reattaches the manager's listeners.
     */
    @Override public void onStart() {
        super.onStart();
        setCallingListeners();
    }

    /**
     * Hides the toolbar and locks the drawers for the call screen, reattaches both listeners,
     * clears call notifications and marks the call screen as showing.
     */
    private void setCallingListeners() {
        NavToolBar.getInstance().hideToolbar();
        NavToolBar.getInstance().lockDrawers();
        TwilioComManager.getInstance().setCallTimeListener(this);
        TwilioComManager.getInstance().setCallEventsListener(this);
        TwilioComManager.getInstance().clearNotifications(getAct());
        TwilioComManager.getInstance().isOnCallScreen = true;

        // With no call in progress the screen has nothing to show, so it navigates back straight
        // away.
        if (!TwilioComManager.getInstance().isInCall()) {
            onCustomBackPress();
        }
    }

    @Override public void onResume() {
        super.onResume();
        updateSensorRegistration(true);
        setCallingListeners();
    }

    /**
     * Registers only during an active call, so a ringing or connecting call does not blank the
     * screen; callConnected calls this again once the call connects. Unregistering happens
     * regardless of call state.
     */
    private void updateSensorRegistration(boolean resume) {
        if (resume) {
            if (TwilioComManager.getInstance().isInActiveCall()) {
                sensorManager.registerListener(sensorEventListener, proximity, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } else {
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    /**
     * Restores the toolbar and drawers as onPause does when the view is torn down.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        NavToolBar.getInstance().showToolbar();
        NavToolBar.getInstance().unLockDrawers();
    }

    /**
     * The update is posted to mUiHandler so views are touched on its thread; validity is checked
     * before posting and again inside, because the activity can go away in between.
     */
    @Override public void setCallTime(final String time) {
        if (isNotValidAct()) {
            return;
        }
        mUiHandler.post(() -> {
            if (isNotValidAct()) {
                return;
            }
            mAQuery.id(mCallerTimeTv).visible().text("" + time);
            // Replaces any "Incoming call" or connecting text with the in-call message once the
            // timer runs.
            mAQuery.id(R.id.callingText).text(String.format(getString(R.string.twilio_call_msg), getString(R.string.app_name_cap)));
        });
    }

    @Override public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Accept and reject get this listener only in setIncomingCallUi.
            case R.id.image_accept_incoming_call:
                TwilioComManager.getInstance().acceptIncomingCall(getAct());
                break;
            case R.id.image_reject_incoming_call:
                TwilioComManager.getInstance().rejectIncomingCall(getAct());
                break;
            case R.id.icon_backspace_dialer:
                backspaceClicked();
                break;
            case R.id.imageViewMicControl:
                TwilioComManager.getInstance().toggleMuteMicrophone((ImageView) view);
                break;
            case R.id.imageViewSoundControl:
                TwilioComManager.getInstance().toggleSpeakerPhone((ImageView) view);
                break;
            case R.id.image_call_end:
                TwilioComManager.getInstance().hangUpCall();
                break;
            // Toggles the dialpad between visible and gone.
            case R.id.image_twilio_dialer:
                if (mAQuery.id(R.id.layout_dialpad).getView().getVisibility() == View.VISIBLE) {
                    mAQuery.id(R.id.layout_dialpad).gone();
                } else {
                    mAQuery.id(R.id.layout_dialpad).visible();
                }
                break;
            case R.id.button_1:
                sendDigitOnCall("1");
                break;
            case R.id.button_2:
                sendDigitOnCall("2");
                break;
            case R.id.button_3:
                sendDigitOnCall("3");
                break;
            case R.id.button_4:
                sendDigitOnCall("4");
                break;
            case R.id.button_5:
                sendDigitOnCall("5");
                break;
            case R.id.button_6:
                sendDigitOnCall("6");
                break;
            case R.id.button_7:
                sendDigitOnCall("7");
                break;
            case R.id.button_8:
                sendDigitOnCall("8");
                break;
            case R.id.button_9:
                sendDigitOnCall("9");
                break;
            case R.id.button_0:
                sendDigitOnCall("0");
                break;
            // The # and * keys use the ids buttonBackSpace and historyBtn, matching the icons set
            // in initTwilioDialer.
            case R.id.buttonBackSpace:
                sendDigitOnCall("#");
                break;
            case R.id.historyBtn:
                sendDigitOnCall("*");
                break;
        }
    }

    /**
     * Drops the last character, so "123#" becomes "123"; text TextUtils does not accept as valid
     * becomes empty. The backspace icon hides once nothing is left, and the manager's
     * dialerTextEntered is updated so initTwilioDialer can restore it.
     */
    private void backspaceClicked() {
        String enteredValue = mDialerText.getText().toString();
        if (TextUtils.isValidValues(enteredValue)) {
            enteredValue = enteredValue.substring(0, enteredValue.length() - 1) + "";
        } else {
            enteredValue = "";
        }
        mDialerText.setText(enteredValue);
        if (TextUtils.isValidValues(enteredValue)) {
            mDialpadBackspaceImg.setVisibility(View.VISIBLE);
        } else {
            mDialpadBackspaceImg.setVisibility(View.INVISIBLE);
        }
        TwilioComManager.getInstance().dialerTextEntered = enteredValue;
    }

    /**
     * Appends to the manager's stored text rather than the TextView, so the manager's copy leads;
     * stored "12" plus "3" shows "123" while only "3" is sent over the call.
     */
    private void sendDigitOnCall(String digit) {
        mDialpadBackspaceImg.setVisibility(View.VISIBLE);
        String enteredText = TextUtils.getValidText(TwilioComManager.getInstance().dialerTextEntered) + digit;
        mDialerText.setText(enteredText);
        TwilioComManager.getInstance().dialerTextEntered = enteredText;
        TwilioComManager.getInstance().sendDigitOverCall(digit);
    }

    /**
     * Ignored when the activity is not valid; otherwise, on the UI thread, enables the controls,
     * shows the timer and starts proximity handling now that the call is active.
     */
    @Override public void callConnected() {
        if (!isValidAct()) {
            return;
        }
        getAct().runOnUiThread(() -> {
            setButtonsEnable(true);
            mAQuery.id(mCallerTimeTv).visible();
            updateSensorRegistration(true);
        });
    }

    /**
     * The toast and the navigation back run even when the activity is not valid; only the view
     * changes are skipped.
     */
    @Override public void callConnectionError(String msg) {
        showToast(msg);
        if (isValidAct()) {
            getAct().runOnUiThread(() -> {
                setButtonsEnable(false);
                mAQuery.id(mCallerTimeTv).gone();
            });
        }
        onCustomBackPress();
    }

    /**
     * On the UI thread, requests fresh notification counts for getNotificationsCountCallback,
     * stops proximity handling, disables the controls, shows the disconnected text and a toast,
     * then leaves the screen.
     */
    @Override public void callDisconnected(final String msg) {
        if (!isValidAct()) {
            return;
        }
        getAct().runOnUiThread(() -> {
            new VoiceMessagesApiService(getAct()).getNotificationsCount(new CallBack(this, "getNotificationsCountCallback"));

            updateSensorRegistration(false);
            setButtonsEnable(false);
            mAQuery.id(R.id.callingText).text(R.string.disconnected);
            showToast(msg);
            onCustomBackPress();
        });
    }

    /**
     * Stores the reply in the NotificationsCounterModel singleton; a valid code with valid data
     * updates the drawer counters on the main activity instance, an invalid code shows the server
     * message, and a valid code with invalid data does nothing.
     */
    public void getNotificationsCountCallback(Object caller, Object response) {
        NotificationsCounterModel.getInstance().setList((NotificationsCounterModel) response);
        if (ServiceUtil.isValidCode(NotificationsCounterModel.getInstance().response.code)) {
            if (NotificationsCounterModel.getInstance().isDataValid()) {
                NotificationUtil.updateNavDrawerCounter(NotificationsCounterModel.getInstance().response.data, MainActivity.sMainInstance);
            }
        } else {
            showToast(NotificationsCounterModel.getInstance().response.message);
        }
    }

    /**
     * Checks only for a null activity and, unlike callDisconnected, neither refreshes notification
     * counts nor unregisters the proximity listener.
     */
    @Override public void callDisconnectedError(final String msg) {
        if (getAct() == null) {
            return;
        }
        getAct().runOnUiThread(() -> {
            setButtonsEnable(false);
            mAQuery.id(R.id.callingText).text(R.string.disconnected);
            showToast(msg);
            onCustomBackPress();
        });
    }

    /**
     * Delegates to setCallInProcessUI, which hops to the UI thread itself.
     */
    @Override public void callInProcessListener(boolean isIncomingCall) {
        setCallInProcessUI(isIncomingCall);
    }

    /**
     * Swaps the in-call layout for accept and reject buttons, attaching their click handling here,
     * and hides hang-up, bottom controls and the timer until incomingCallAccepted restores them.
     */
    @Override public void setIncomingCallUi() {
        mAQuery.id(R.id.layout_incoming_call).visible();
        mAQuery.id(R.id.image_accept_incoming_call).clicked(this);
        mAQuery.id(R.id.image_reject_incoming_call).clicked(this);
        mAQuery.id(R.id.image_call_end).gone();
        mAQuery.id(R.id.bottom_controls).invisible();
        mAQuery.id(R.id.callingText).text(INCOMING_CALL_TEXT);
        mAQuery.id(mCallerTimeTv).gone();
        Logger.log(TwilioCallingFragment.class.getName() + "::: setIncomingCallUi");
    }

    /**
     * A declined call leaves the screen before the toast; an accepted one restores the in-call
     * layout.
     */
    @Override public void incomingCallAccepted(boolean isAccepted) {
        if (!isAccepted) {
            onCustomBackPress();
            showToast("Call disconnected");
            return;
        }
        setCallAcceptedUI();
    }

    /**
     * On the UI thread, enables the controls and shows the call message and timer; for an incoming
     * call the text becomes the incoming label and, while the manager reports it not yet accepted,
     * the accept and reject layout replaces the controls.
     */
    private void setCallInProcessUI(final boolean isIncomingCall) {
        if (!isValidAct()) {
            return;
        }
        getAct().runOnUiThread(() -> {
            setButtonsEnable(true);
            mAQuery.id(R.id.callingText).text(String.format(getString(R.string.twilio_call_msg), getString(R.string.app_name_cap)));
            mAQuery.id(mCallerTimeTv).visible();
            if (isIncomingCall) {
                mAQuery.id(R.id.callingText).text(INCOMING_CALL_TEXT);
                if (!TwilioComManager.getInstance().isIncomingCallAccepted) {
                    setIncomingCallUi();
                }
            }
        });
    }

    /**
     * Waits one second via setDelay on the calling thread, then undoes setIncomingCallUi by hiding
     * accept and reject and showing hang-up and the bottom controls, and re-syncs the mic and
     * speaker icons.
     */
    private void setCallAcceptedUI() {
        setDelay(1000L);
        setButtonsEnable(true);
        mAQuery.id(R.id.callingText).text(INCOMING_CALL_TEXT);
        mAQuery.id(mCallerTimeTv).visible();
        mAQuery.id(R.id.layout_incoming_call).gone();
        mAQuery.id(R.id.image_call_end).visible();
        mAQuery.id(R.id.bottom_controls).visible();
        setUpMicSpeakerUi();
    }

    /**
     * Blocks the current thread for the given milliseconds; an interrupt ends the wait early and
     * is only printed.
     */
    private void setDelay(long delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Long-pressing backspace clears every typed digit in both the view and the manager and hides
     * the icon; returning true consumes the press so no click follows, while other views return
     * false.
     */
    @Override public boolean onLongClick(View view) {
        if (view.getId() == R.id.icon_backspace_dialer) {
            mDialerText.setText("");
            TwilioComManager.getInstance().dialerTextEntered = "";
            mDialpadBackspaceImg.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Only delegates to the base back handling used by the call-ending paths above.
     */
    @Override public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    // Turns the screen off and the loudspeaker off while the phone is near the ear; restores both when it moves away.
    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        // Accuracy changes are ignored.
        @Override
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public final void onSensorChanged(SensorEvent event) {
            // values[0] is the distance, and any reading below the sensor's maximum range counts
            // as near; a sensor with maximum range 5 that reports only 0 or 5 is near at 0 and far
            // at 5.
            float distance = event.values[0];
            try {
                if (distance < event.sensor.getMaximumRange()) {
                    wakeLock.acquire();
                    // The speaker state is saved and the loudspeaker switched off only during an
                    // active call, and only then is the saved state put back when far.
                    if (TwilioComManager.getInstance().isInActiveCall()) {
                        oldSpeakerMode = TwilioComManager.getInstance().isLoudSpeakerOn();
                        TwilioComManager.getInstance().setSpeakerPhoneEnable(false, mSpeakerImgBtn);
                    }
                } else {
                    wakeLock.release();
                    if (TwilioComManager.getInstance().isInActiveCall()) {
                        TwilioComManager.getInstance().setSpeakerPhoneEnable(oldSpeakerMode, mSpeakerImgBtn);
                    }
                }
            } catch (Exception e) {
                Logger.log(TwilioCallingUtil.TWILIO_TAG + e.getMessage());
            }
        }
    };
}
