/*
 * Runs a screen that times, and then bills, care-management work for the selected patient. A
 * shared CCMBillingTimerUtil counts the time and reports back through onTimerTick, onTimerStop,
 * onReset and onEndTimer. The user picks an activity, care team, date and comments, and addLogTime
 * sends the seconds through CCMService. The BillingTimerModel singleton keeps the form between
 * visits: loadTimerModel writes it when the screen is left, and populateData reads it back when
 * the view is built. Leaving while the clock runs starts a floating timer service, and onStart
 * stops that service when the screen shows the clock again.
 */
package fragments.CCM.ccmBilling;

import activities.DocToMeApplication;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import fragments.BaseFragment;
import fragments.RemoteMonitoring.rpmSummary.RPMSummaryPagerFragment;
import fragments.RemoteMonitoring.util.RPMUtil;

import java.util.ArrayList;

import models.CareTeamModel;
import models.DoctorModel;
import models.GeneralModel;
import models.Provider;
import models.ProvidersModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.DirectionUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.volley.ServiceUtil;

public class CCMBillingTimerFragment extends BaseFragment implements View.OnClickListener,
        CCMBillingTimerUtil.BillTimerListener {
    /**
     * Each getInstance call replaces this, and clearInstance nulls it.
     */
    private static CCMBillingTimerFragment instance = null;

    private final static String CCM_TIMER_TITLE = "CCM Watch";
    private final static String RPM_TIMER_TITLE = "RPM Watch";
    private final static String LOG_TIME_TXT = "Log Time";
    private final static String DISCARD_TXT = "Discard";
    private static final String TIMER_END_MSG = "Clock has hit its limit, please log time before tracking any other activity.";
    /**
     * These values drive selectedState, which decides what the start button does. START_STATE
     * needs an activity, then starts and leaves the screen. STOP_STATE pauses. RESUME_STATE
     * restarts the clock without leaving.
     */
    private final static int START_STATE = 0;
    private final static int STOP_STATE = 1;
    private final static int RESUME_STATE = 2;
    /**
     * addLogTime copies these four values before calling the service. callAddCCMBilling can then
     * still use them when it runs later from reviewPendingTrackersCallback.
     */
    String mTotalSeconds;
    String mDate;
    String mCareTeamId;
    private BillingSettingModel.Data mStartActivity;
    String mComments;
    private String ADD_BILLING_ERROR = "Please provide both Activity and Points.";
    private int selectedState = START_STATE;
    private String mNavigationDirection;

    private AQuery mAQuery;
    private Button btnLogTime;
    private TextView etTimerMin;
    private TextView etTimerSec;
    private Button startTimerBtn;
    private Button resetTimerBtn;

    /**
     * This is true while the clock counts on this screen. It decides whether leaving saves the
     * form and starts the floating service, or asks to discard.
     */
    private boolean isStart = false;
    private AutoCompleteTextView mActivitiesAuto, mCareTeamAuto;
    private EditText etDate, etComments;
    /**
     * This list is built on first use by getWheelDataList and reused by every later wheel dialog.
     */
    private ArrayList<String> wheelDataList;
    private CallBack mCallSettingBack;
    private CCMService mCcmService;

    /**
     * Each call builds a new fragment. The navigation direction goes into the arguments bundle,
     * and onCreate reads it back into mNavigationDirection.
     */
    public static CCMBillingTimerFragment getInstance(String navigationDirection) {
        instance = new CCMBillingTimerFragment();
        Bundle args = new Bundle();
        DirectionUtil.setArgumentForDirection(args, navigationDirection);
        instance.setArguments(args);
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    //region fragment override methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mCcmService = new CCMService(getAct());
        mNavigationDirection = DirectionUtil.getDirectionStringFromArgs(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_billing_timer, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here routes ticks and stop events to this screen's views. A running clock is
        // now shown here, so the floating service is stopped.
        CCMBillingTimerUtil.getInstance().setBillTimerListener(this);
        if (CCMBillingTimerUtil.getInstance().isTimerRunning()) {
            CCMBillingTimerUtil.getInstance().stopFloatingService(getAct());
        }
        disableSpeechViewDelay(mCareTeamAuto, mActivitiesAuto, etDate);
        enableSpeechViewDelay(etComments);
        NavToolBar.getInstance().hideTopMenuButton();
    }

    @Override
    public void onDestroy() {
        NuanceUtil.getInstance().close();
        super.onDestroy();
        // The listener is removed so the timer no longer calls into this fragment's views after it
        // is destroyed.
        CCMBillingTimerUtil.getInstance().removeBillTimerListener(this);
    }
    //endregion

    //region Private methods

    private void initViews() {
        // The title shows RPM or CCM wording, depending on whether the navigation direction came
        // from the RPM flow.
        mAQuery.id(R.id.tvTitle).text(RPMUtil.isFromRpm(mNavigationDirection) ? RPM_TIMER_TITLE : CCM_TIMER_TITLE);
        etDate = Util.getDisableFloatingInput(mAQuery, "Date", R.id.etDate, false, null, true);

        // Current date
        etDate.setText(DateTimeUtil.getCurrentDate(true));

        etComments = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.etComments, false);
        // Comments are capped at 5000 characters.
        Util.setInputTextLength(etComments, 5000);

        // The picker writes the chosen date back into the clicked view, in the same MM/dd/yyyy
        // form that addLogTime parses.
        etDate.setOnClickListener(v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), v, false, true));

        mCareTeamAuto = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.care_team_auto, "Care Team", false);
        setCareTeamAutoData();

        mActivitiesAuto = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.activities_auto, "Activity", true);

        etTimerMin = mAQuery.id(R.id.etTimerMin).getTextView();
        etTimerMin.setTextSize(40);
        etTimerMin.setTextColor(ContextCompat.getColor(getAct(), R.color.cyan_dark));
        etTimerMin.setOnClickListener(this);
        etTimerSec = mAQuery.id(R.id.etTimerSec).getTextView();
        etTimerSec.setTextSize(40);
        etTimerSec.setTextColor(ContextCompat.getColor(getAct(), R.color.cyan_dark));
        etTimerSec.setOnClickListener(this);
        startTimerBtn = mAQuery.id(R.id.btnTimerStart).getButton();
        startTimerBtn.setOnClickListener(this);
        resetTimerBtn = mAQuery.id(R.id.btnTimerReset).getButton();
        resetTimerBtn.setOnClickListener(this);
        btnLogTime = mAQuery.id(R.id.btnSave).getButton();
        btnLogTime.setText(LOG_TIME_TXT);
        btnLogTime.setOnClickListener(this);
        // Log Time starts disabled. It is turned on by onTimerStop, by picking a non-zero time in
        // the wheel dialog, or by populateData restoring a paused timer.
        btnLogTime.setEnabled(false);
        mAQuery.id(R.id.btnCancel).clicked(this);

        // Coming back to a running clock puts the button straight into its Pause state. The digits
        // are then filled by populateData and by later onTimerTick calls, not set to zero.
        if (CCMBillingTimerUtil.getInstance().isTimerRunning()) {
            selectedState = STOP_STATE;
            startTimerBtn.setText("Pause");
            isStart = true;
        } else {
            etTimerMin.setText(getStr(R.string._00));
            etTimerSec.setText(getStr(R.string._00));
        }
        // populateData runs before the settings request. When billingSettingsCallback arrives,
        // setActivitiesAutoData may replace the restored activity in the RPM or chat flows.
        populateData();
        callBillingActivity();
    }

    private void setCareTeamAutoData() {
        // If providers are not loaded yet, they are fetched and this method runs again on the UI
        // handler. The timer-model defaulting below therefore runs both before and after the load.
        if (ProvidersModel.getInstance().isValidData()) {
            AutoCompleteUtil.setWithLocalData(getAct(), mCareTeamAuto, ProvidersModel.getInstance().getUserList(),
                    item -> {
                        Provider provider = (Provider) item;
                        strCareTeam = provider.getValidFullName();
                        strCareTeamId = provider.id;
                    });
            // When opened from a patient chat, the current user becomes the default care team only
            // if getCareTeamSpinnerTrue finds them in the loaded care-team list.
            if (isEqualStr(mNavigationDirection, "patient_single_chat")) {
                if (getCareTeamSpinnerTrue()) {
                    AutoCompleteUtil.setDefaultData(mCareTeamAuto, AppData.getInstance().getCurrentUserFirstLastName());
                }
            }
        } else {
            ProviderUtil.getInstance().loadProviders(getActivity(), true, () -> mUiHandler.post(this::setCareTeamAutoData));
        }

        BillingTimerModel.TimerData mTimerData = BillingTimerModel.getInstance().mTimerData;

        // A saved timer with no care team falls back to the current provider. Only the id and name
        // used by addLogTime and loadTimerModel are set; the autocomplete text is left as it was.
        if (mTimerData != null) {
            if (!TextUtils.isTextValid(mTimerData.careTeam)) {
                Provider provider = getCurrentProvider();

                if (TextUtils.isValidValues(provider.id, provider.getValidFullName())) {
                    strCareTeamId = provider.id;
                    strCareTeam = provider.getValidFullName();
                }
            }
        }
    }


    private void setActivitiesAutoData() {
        // Picking from the list replaces mStartActivity with the chosen settings entry.
        if (BillingSettingModel.getInstance().isValidData()) {
            AutoCompleteUtil.setWithLocalData(getAct(), mActivitiesAuto, BillingSettingModel.getInstance().response.dataList,
                    item -> mStartActivity = (BillingSettingModel.Data) item);
        }
        // Defaults are chosen in order: the timer model's rpmFlow first, then
        // RPMUtil.RPM_TO_TIMER, then the chat direction. The RPM default is the list entry itself,
        // so renaming its title also changes that entry in BillingSettingModel.
        if (BillingTimerModel.getInstance().mTimerData.rpmFlow) {
            mStartActivity = getDefaultActivity();

            if (mStartActivity != null) {
                mStartActivity.title = "Review RPM Data";
            }
        } else if (RPMUtil.RPM_TO_TIMER) {
            mStartActivity = getDefaultActivity();

            if (mStartActivity != null) {
                mStartActivity.title = "Reviewed Tracker";
            }
        } else {
            if (isEqualStr(mNavigationDirection, "patient_single_chat")) {
                mStartActivity = getPatientPortalMsgAct();
            }
        }
        if (mStartActivity != null) {
            AutoCompleteUtil.setDefaultData(mActivitiesAuto, mStartActivity.title);
        }
    }

    /**
     * The RPM activity list is requested when the saved timer is in RPM flow or the screen was
     * opened from RPM. Otherwise the CCM list is used.
     */
    private void callBillingActivity() {
        // The callback name string must match billingSettingsCallback below.
        mCallSettingBack = new CallBack(this, "billingSettingsCallback");
        if (BillingTimerModel.getInstance().mTimerData.rpmFlow || RPMUtil.isFromRpm(mNavigationDirection)) {
            mCcmService.getRPMBillActivitySettings(mCallSettingBack, true);
        }else{
            mCcmService.getBillActivitySettings(mCallSettingBack, true);
        }
    }

    /**
     * This stores the settings response in the shared model. The activity list is filled only when
     * the response code passes ServiceUtil.isValidCode.
     */
    public void billingSettingsCallback(Object caller, Object response) {
        BillingSettingModel.getInstance().setList((BillingSettingModel) response);
        if (ServiceUtil.isValidCode("" + BillingSettingModel.getInstance().response.code)) {
            setActivitiesAutoData();
        }
        mCallSettingBack = null;
    }

    /**
     * The form is restored only when loadTimerModel saved it while the clock was running. The
     * stored date is yyyy-MM-dd and is shown as MM/dd/yyyy.
     */
    private void populateData() {
        if (BillingTimerModel.getInstance().mTimerData.isDataLoaded) {
            BillingTimerModel.TimerData mTimerData = BillingTimerModel.getInstance().mTimerData;
            etDate.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", mTimerData.date));
            AutoCompleteUtil.setDefaultData(mActivitiesAuto, mTimerData.activity.title);
            mStartActivity = mTimerData.activity;
            AutoCompleteUtil.setDefaultData(mCareTeamAuto, mTimerData.careTeam);
            strCareTeam = mTimerData.careTeam;
            strCareTeamId = mTimerData.careTeamId;
            etComments.setText(mTimerData.comments);
            String min = "00";
            String sec = "00";
            // A missing minute or second value stays "00". Present values are re-formatted through
            // Util.getNumberFormat after integer parsing.
            if (TextUtils.isValidValues(mTimerData.min)) {
                min = Util.getNumberFormat(TextUtils.getIntegerValue(mTimerData.min));
            }
            if (TextUtils.isValidValues(mTimerData.sec)) {
                sec = Util.getNumberFormat(TextUtils.getIntegerValue(mTimerData.sec));
            }
            etTimerMin.setText(min);
            etTimerSec.setText(sec);

            // A clock still running keeps the digits locked and Log Time off. A stopped one lets
            // the user edit the time and log it.
            if (CCMBillingTimerUtil.getInstance().isTimerRunning()) {
                setTimerSelectionEnable(false);
                btnLogTime.setEnabled(false);
            } else {
                setTimerSelectionEnable(true);
                btnLogTime.setEnabled(true);
            }
        }
    }

    /**
     * These hold the care team used for billing. They are set by autocomplete selection, by the
     * current-provider default, or by populateData, and are read back by addLogTime and
     * loadTimerModel.
     */
    private String strCareTeam;
    private String strCareTeamId;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                cancelBtnClickHandling();
                break;
            case R.id.btnSave:
                addLogTime();
                break;
            case R.id.btnTimerReset:
                // This branch clears only isStart before asking the shared timer to reset; the
                // digits and buttons are not changed here.
                isStart = false;
                CCMBillingTimerUtil.getInstance().resetTimer(getAct());
                break;
            case R.id.btnTimerStart:
                switch (selectedState) {
                    case START_STATE:
                        // Starting needs a chosen activity. After starting, onCustomBackPress sees
                        // isStart as true, so it starts the floating service, saves the form and
                        // leaves the screen.
                        if (mStartActivity == null) {
                            showToast(getStr(R.string.act_empty_msg));
                            return;
                        }
                        startTimer();
                        onCustomBackPress();
                        break;
                    case STOP_STATE:
                        stopTimer();
                        break;
                    case RESUME_STATE:
                        startTimer();
                        break;
                    default:
                        break;
                }
                break;
            case R.id.etTimerMin:
                showTimerSelectionDialog(etTimerMin.getText().toString(), true);
                break;
            case R.id.etTimerSec:
                showTimerSelectionDialog(etTimerSec.getText().toString(), false);
                break;
        }
    }

    private void addLogTime() {
        // The shown MM/dd/yyyy date is turned into yyyy-MM-dd for the service. For example,
        // 03/07/2024 becomes 2024-03-07.
        String doteStr = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", TextUtils.getFormatText(etDate.getText().toString()));
        String careTeamStr = TextUtils.getFormatText(strCareTeamId);
        String commentStr = getFieldText(etComments);
        int seconds = convertTimeToSeconds();
        // Nothing is sent when the time is zero or no activity is chosen. For example, 00:00 gives
        // 0 seconds and shows ADD_BILLING_ERROR.
        if (seconds <= 0 || mStartActivity == null) {
            showToast(ADD_BILLING_ERROR);
        } else {
            mTotalSeconds = Integer.toString(seconds);
            mDate = doteStr;
            mCareTeamId = careTeamStr;
            mComments = commentStr;
            // In the RPM tracker-review flow, trackers are reviewed first. Billing is then added
            // from reviewPendingTrackersCallback only if that call succeeds.
            if (RPMUtil.RPM_TO_TIMER) {
                mCcmService.reviewTrackers(getRespectiveEnc(), Integer.toString(seconds),
                        AppData.getInstance().getSelectedPatient().pid, doteStr, mStartActivity, careTeamStr, commentStr,
                        new CallBack(this, "reviewPendingTrackersCallback"), true);
            } else {
                callAddCCMBilling();
            }
        }
    }

    private String getRespectiveEnc() {
        // The last CCM encounter id is the default. The RPM encounter is used when the saved timer
        // is in RPM flow and the screen came from RPM, or when RPM_TO_TIMER is set.
        String encId = getPatLastCCMEncId();
        if (BillingTimerModel.getInstance().mTimerData.rpmFlow && RPMUtil.isFromRpm(mNavigationDirection)) {
            encId = getPatRpmEncounterId();
        } else if (RPMUtil.RPM_TO_TIMER) {
            encId = getPatRpmEncounterId();
        }
        return encId;
    }

    private void callAddCCMBilling() {
        // The saved timer id, the encounter from getRespectiveEnc and the patient pid go along
        // with the values copied in addLogTime.
        mCcmService.addCCMBilling(TextUtils.getFormatText(BillingTimerModel.getInstance().mTimerData.id),
                getRespectiveEnc(), mTotalSeconds, getPatPid(), mDate, mStartActivity,
                mCareTeamId, mComments, new CallBack(this, "addCCMBillingCallback"), true);
    }

    /**
     * The service message is shown whatever the outcome. The billing call follows only when the
     * general response code is valid.
     */
    public void reviewPendingTrackersCallback(Object auth, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isGeneralCodeValid()) {
            callAddCCMBilling();
        }
    }

    /**
     * On success, the saved timer is cleared and the digits and buttons are reset. The
     * RPM_TO_TIMER flag is cleared before returning to the RPM summary pager; otherwise the screen
     * pops back one step.
     */
    public void addCCMBillingCallback(Object auth, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));
        if (ServiceUtil.isGeneralCodeValid()) {
            BillingTimerModel.getInstance().mTimerData.isDataLoaded = false;
            BillingTimerModel.getInstance().onClearData();
            resetTimer();
            if (RPMUtil.RPM_TO_TIMER) {
                RPMUtil.RPM_TO_TIMER = false;
                Util.popupUntilPassingFragment(getAct(), RPMSummaryPagerFragment.class.getName());
            } else {
                popupBack();
            }
        }
    }

    @Override
    public void onCustomBackPress() {
        // Leaving with paused, non-zero time asks before discarding it. A yes clears the saved
        // form, because loadTimerModel saves nothing while isStart is false, and resets the shared
        // timer. A running clock instead keeps counting in the floating service.
        if (!isStart && convertTimeToSeconds() > 0) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG,
                    which -> {
                        if (which == DialogUtil.CONFIRM_YES) {
                            loadTimerModel();
                            CCMBillingTimerUtil.getInstance().resetTimer(getAct());
                            // The outer class's super is called from inside the lambda to run the
                            // base back behaviour, not this override, which would prompt again.
                            CCMBillingTimerFragment.super.onCustomBackPress();
                        }
                    });
        } else {
            if (isStart) {
                CCMBillingTimerUtil.getInstance().startFloatingService(getAct());
                // A preference records that the floating timer is running.
                DocToMeApplication.prefs.setFloatingTimerRunning(true);
            }
            loadTimerModel();
            super.onCustomBackPress();
        }
    }

    private void cancelBtnClickHandling() {
        // Unlike the back press, Cancel asks to discard even while the clock is running. It leaves
        // silently only when the clock is stopped at zero.
        if (!isStart && convertTimeToSeconds() <= 0) {
            loadTimerModel();
            super.onCustomBackPress();
        } else {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG,
                    which -> {
                        if (which == DialogUtil.CONFIRM_YES) {
                            loadTimerModel();
                            CCMBillingTimerUtil.getInstance().resetTimer(getAct());
                            super.onCustomBackPress();
                        }
                    });
        }
    }

    private void loadTimerModel() {
        // The id and rpmFlow are read before onClearData wipes the model. A running timer can then
        // be saved again under the same id and flow.
        String id = TextUtils.getFormatText(BillingTimerModel.getInstance().mTimerData.id);
        BillingTimerModel.getInstance().mTimerData.isDataLoaded = false;
        boolean rpmFlow = BillingTimerModel.getInstance().mTimerData.rpmFlow;
        BillingTimerModel.getInstance().onClearData();
        // Only a running clock saves the form, marked with isDataLoaded, for populateData to
        // restore. When stopped, the model is left cleared.
        if (isStart) {
            BillingTimerModel.getInstance().mTimerData.id = id;
            BillingTimerModel.getInstance().mTimerData.date = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", TextUtils.getFormatText(etDate.getText().toString()));
            BillingTimerModel.getInstance().mTimerData.activity = mStartActivity;
            BillingTimerModel.getInstance().mTimerData.careTeam = strCareTeam;
            BillingTimerModel.getInstance().mTimerData.careTeamId = strCareTeamId;
            BillingTimerModel.getInstance().mTimerData.pid = AppData.getInstance().getSelectedPatient().pid;
            BillingTimerModel.getInstance().mTimerData.comments = TextUtils.getFormatText(etComments.getText().toString());
            BillingTimerModel.getInstance().mTimerData.min = TextUtils.getFormatText(etTimerMin.getText().toString());
            BillingTimerModel.getInstance().mTimerData.sec = TextUtils.getFormatText(etTimerSec.getText().toString());
            BillingTimerModel.getInstance().mTimerData.isDataLoaded = true;
            BillingTimerModel.getInstance().mTimerData.rpmFlow = rpmFlow;
        }
    }

    /**
     * The total comes from the two displayed fields. For example, "02" and "30" give 2 × 60 + 30 =
     * 150. An empty field counts as 0.
     */
    private int convertTimeToSeconds() {
        String min = etTimerMin.getText().toString();
        String sec = etTimerSec.getText().toString();

        int totalMin = 0;
        int totalSec = 0;

        if (!min.isEmpty())
            totalMin = TextUtils.getIntegerValue(min) * 60;

        if (!sec.isEmpty())
            totalSec = TextUtils.getIntegerValue(sec);

        return totalMin + totalSec;
    }

    private void startTimer() {
        // The timer is seeded with the digits now shown, so a start or resume counts on from the
        // picked or paused value, not from zero.
        CCMBillingTimerUtil.getInstance().setTime(etTimerMin.getText().toString(),
                etTimerSec.getText().toString()).startTimer(getAct());
        selectedState = STOP_STATE;
        startTimerBtn.setText("Pause");
        setTimerSelectionEnable(false);
        btnLogTime.setEnabled(false);
        isStart = true;
    }

    /**
     * Pausing does not turn Log Time on itself. That waits for the timer's onTimerStop callback.
     */
    private void stopTimer() {
        selectedState = RESUME_STATE;
        CCMBillingTimerUtil.getInstance().stopTimerTask(getAct());
        startTimerBtn.setText(getStr(R.string.resume));
        setTimerSelectionEnable(true);
        isStart = false;
    }

    private Boolean getCareTeamSpinnerTrue() {
        // This returns true when any care-team member's userName equals the current user's first
        // and last name. It needs CareTeamModel's response data to be loaded.
        for (CareTeamModel.CareTeam CareTeams : CareTeamModel
                .getInstance().response.data) {
            Logger.log("userName" + CareTeams.userName);
            Logger.log("userName" + AppData.getInstance().getCurrentUserFirstLastName());
            if (isEqualStr(CareTeams.userName, AppData.getInstance().getCurrentUserFirstLastName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * This wraps each billing setting in a SpinnerItem, showing its title under the "title" key
     * and carrying the setting as the data item.
     */
    private ArrayList<SpinnerItem> getActivitiesSpinnerData() {
        ArrayList<SpinnerItem> spinnerItemArrayList = new ArrayList<>();

        for (BillingSettingModel.Data data : BillingSettingModel.getInstance().response.dataList) {
            SpinnerItem spinnerItem = new SpinnerItem();

            spinnerItem.displayItem.put("title", data.title);

            spinnerItem.dataItem = data;

            spinnerItemArrayList.add(spinnerItem);
        }

        return spinnerItemArrayList;
    }

    private BillingSettingModel.Data getDefaultActivity() {
        for (BillingSettingModel.Data data : BillingSettingModel.getInstance().response.dataList) {
            // This finds the first activity whose id equals the response meta rpmActivityId,
            // ignoring case. It returns null when none matches.
            if (data.id.equalsIgnoreCase(BillingSettingModel.getInstance().response.meta.rpmActivityId)) {
                return data;
            }
        }

        return null;
    }

    private BillingSettingModel.Data getPatientPortalMsgAct() {
        for (BillingSettingModel.Data data : BillingSettingModel.getInstance().response.dataList) {
            // This returns the first activity titled "Patient Portal Message", ignoring case, or
            // null when none matches.
            if (TextUtils.areTwoStringEqualIgnoreCase(data.title, "Patient Portal Message")) {
                return data;
            }
        }
        return null;
    }
    //endregion

    //region TimerUtils methods

    @Override
    public void onTimerTick(String min, String sec) {
        etTimerMin.setText(min);
        etTimerSec.setText(sec);
    }

    @Override
    public void onTimerStop() {
        // Once the timer reports it has stopped, the counted time can be logged.
        btnLogTime.setEnabled(true);
    }

    @Override
    public void onReset() {
        resetTimer();
    }

    @Override
    public void onEndTimer() {
        // The end-of-limit dialog is shown only while the fragment has an activity. A result of 0
        // logs the time, -1 resets and leaves, and other results do nothing.
        if (getAct() != null) {
            DialogUtil.showCustomConformationDialog(getAct(), LOG_TIME_TXT, DISCARD_TXT, LOG_TIME_TXT, TIMER_END_MSG,
                    which -> {
                        switch (which) {
                            case 0:
                                addLogTime();
                                break;
                            case -1:
                                resetTimer();
                                CCMBillingTimerFragment.super.onCustomBackPress();
                                break;
                        }
                    });
        }
    }

    /**
     * This returns the screen to its START_STATE layout. isStart and the shared timer are left as
     * they are.
     */
    private void resetTimer() {
        if (etTimerMin != null)
            etTimerMin.setText(getStr(R.string._00));
        if (etTimerSec != null)
            etTimerSec.setText(getStr(R.string._00));
        setTimerSelectionEnable(true);
        selectedState = START_STATE;
        startTimerBtn.setText(getStr(R.string.start));
        btnLogTime.setEnabled(false);
    }

    private Provider getCurrentProvider() {
        // This returns the loaded doctor whose id matches the signed-in user id, ignoring case.
        // Otherwise it falls back to ProviderUtil's stored provider info.
        if (DoctorModel.getInstance().isValidData()) {
            for (Provider provider : DoctorModel.getInstance().getUserList()) {
                if (provider.id.equalsIgnoreCase(AppData.getUserId())) {
                    return provider;
                }
            }
        }
        return ProviderUtil.getProviderInfo();
    }

    private ArrayList<String> getWheelDataList() {
        ArrayList<String> timerDataList = new ArrayList<>();

        // The 60 entries are 0 to 59 formatted by Util.getNumberFormat, and serve for both minutes
        // and seconds.
        for (int i = 0; i < 60; i++) {
            timerDataList.add(Util.getNumberFormat(i));
        }

        return timerDataList;
    }

    private void setTimerSelectionEnable(boolean isEnable) {
        // Clickability alone decides whether tapping the digits opens the wheel dialog.
        if (isEnable) {
            etTimerMin.setClickable(true);
            etTimerSec.setClickable(true);
        } else {
            etTimerMin.setClickable(false);
            etTimerSec.setClickable(false);
        }
    }

    private void showTimerSelectionDialog(String selectedTime, final boolean isMin) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getAct());
        View view = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.billing_timer_selection_dialog, null, false);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        if (isMin) {
            tvTitle.setText("Select Minutes");
        } else {
            tvTitle.setText("Select Seconds");
        }
        final WheelView wheelView = view.findViewById(R.id.timerWheel);
        // The empty tag means OK pressed without moving the wheel leaves the field unchanged. The
        // selection listener below overwrites the tag with the picked string.
        wheelView.setTag("");
        Button btnOk = view.findViewById(R.id.btnOk);
        wheelView.setWheelAdapter(new ArrayWheelAdapter(getAct()));
        wheelView.setSkin(WheelView.Skin.Holo);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = ContextCompat.getColor(getAct(), R.color.cyan_dark);
        style.selectedTextSize = 25;
        style.textSize = 16;
        style.textColor = ContextCompat.getColor(getAct(), R.color.summary_text_color);
        wheelView.setStyle(style);

        if (wheelDataList == null || wheelDataList.isEmpty()) {
            wheelDataList = getWheelDataList();
        }

        wheelView.setWheelData(wheelDataList);
        // The wheel opens at the value now shown, when that value matches one of its entries.
        setWheelSelectedPosition(wheelView, selectedTime);
        alertDialog.setView(view);
        final Dialog dialog = alertDialog.create();
        wheelView.setOnWheelItemSelectedListener((position, o) -> wheelView.setTag(String.valueOf(o)));
        btnOk.setOnClickListener(view1 -> {
            String selectedItem = (String) wheelView.getTag();
            if (!TextUtils.getFormatText(selectedItem).isEmpty()) {
                if (isMin) {
                    etTimerMin.setText(selectedItem);
                } else {
                    etTimerSec.setText(selectedItem);
                }
            }
            // Both fields are re-read after the update. Log Time is enabled only when the combined
            // time is above zero, so 00:00 leaves it off.
            int mins = TextUtils.getIntegerValue(NONE + etTimerMin.getText());
            int secs = TextUtils.getIntegerValue(NONE + etTimerSec.getText());
            btnLogTime.setEnabled(false);
            if (mins > 0 || secs > 0) {
                btnLogTime.setEnabled(true);
            }
            dialog.cancel();
            dialog.dismiss();
        });
        dialog.show();
    }

    private void setWheelSelectedPosition(WheelView wheelView, String itemSelected) {
        // This selects the first wheel entry equal to the text, ignoring case. Empty text or no
        // match leaves the wheel's own default position.
        if (!TextUtils.getFormatText(itemSelected).isEmpty() && wheelView != null) {
            int i = 0;
            for (String selectedItem : wheelDataList) {
                if (selectedItem.equalsIgnoreCase(itemSelected)) {
                    wheelView.setSelection(i);
                    break;
                }
                i++;
            }
        }
    }

    //endregion

    @Override
    public void showHideKeyboard(boolean isShow) {
        // Keyboard showing and hiding is handled against the bottom button bar layout.
        handleKeyboard(isShow, R.id.llBottomButtons);
    }

    public interface OnLogTimeCallBackListener {
        void onCallbackSuccess();

        void onCallbackError();
    }
}
