/*
 * Keeps one process-wide stopwatch for CCM or RPM billing time on a chosen patient and posts the
 * counted seconds to the server. The start dialog takes the billing type from the ACL flags or a
 * radio group and searches patients through an autocomplete whose URL depends on that type. Once a
 * patient is picked, it starts a one-second Timer. Each CallTimerTask tick rebuilds the elapsed
 * time from startTime, stores it in seconds and mCallingTime, and pushes a labelled string to the
 * CallTimeListener. Pausing copies seconds into mOldSecs and cancels the Timer, and the next start
 * folds mOldSecs back in. Stopping with a dialog pauses the timer, asks for comments, and then
 * logBilling posts the seconds.
 */
package talleVia.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import communication.interfaces.CallTimeListener;

import fragments.ACL.GlobalACLModel;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import models.GeneralModel;
import models.Patient;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class BillingUtil {

    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile BillingUtil mInstance;
    /**
     * Bound to the start dialog's view by showBillingDialog. The patient search,
     * populateSelectedPatient and resetPatientAutoTv all use it, so that dialog must be shown
     * first.
     */
    private AQuery mAQuery;

    /**
     * Null until a search item is picked. Cancel, a type change and the remove icon clear it.
     * Start refuses to run while it is null, and logBilling leaves out pid when it is null.
     */
    private Patient mPatient;
    private AutoCompleteAdapterUtil mAutoAdapterUtil;
    private FragmentActivity mFragmentAct;
    /**
     * True means CCM and false means RPM. It picks the status filter in the search URL, the
     * labels, and the JSON key ccm_secs or rpm_secs.
     */
    private boolean mIsCCM = true;
    /**
     * startTime is the wall-clock millis that counting is measured from, with 0 meaning not yet
     * anchored. After each tick, endTime holds the elapsed millis.
     */
    private long startTime = 0, endTime = 0;
    public String mCallingTime = "";
    /**
     * Total elapsed seconds after each tick, and the value logBilling sends. It is zeroed by
     * resetTimer and by logBillingCallback.
     */
    public long seconds = 0;
    /**
     * Non-null exactly while the stopwatch runs. Pausing and stopping set it back to null.
     */
    private Timer mTimer = null;
    public boolean mIsPauseTimer = false;
    /**
     * Seconds saved by pauseBillTimer. The first tick after the next start adds them back, then
     * clears this to 0.
     */
    private long mOldSecs = 0;

    private CallTimeListener mCallTimeListener;
    /**
     * Set only when the log dialog paused a running timer, so that dialog's Cancel knows to
     * restart it.
     */
    private boolean mPauseForBill;

    private BillingUtil() {
    }

    public static BillingUtil getInstance() {
        if (mInstance == null) {
            synchronized (BillingUtil.class) {
                if (mInstance == null) {
                    mInstance = new BillingUtil();
                }
            }
        }
        return mInstance;
    }

    public void handleBilling(FragmentActivity fragmentActivity, AQuery aQuery) {
        showBillingDialog(fragmentActivity);
    }

    private void showBillingDialog(FragmentActivity fragmentActivity) {
        // Kept for later use: the log dialog in stopBillTimer and the BaseService in logBilling
        // both build on this activity.
        mFragmentAct = fragmentActivity;
        // Resets to CCM each time, so when both billing types are allowed the CCM radio button
        // starts checked.
        mIsCCM = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);

        LayoutInflater layoutInflaterAndroid = LayoutUtil.getLayoutInflater(fragmentActivity);

        @SuppressLint("InflateParams") View view = layoutInflaterAndroid.inflate(R.layout.start_billing_layout, null, false);
        builder.setView(view);

        AQuery aQuery = mAQuery = new AQuery(view);

        TextView toolBar = aQuery.id(R.id.topTitleTv).getTextView();
        String formatedTime = " " + fragmentActivity.getString(R.string.billing_mnts);
        // When exactly one ACL flag is set, that flag fixes the type and the title. When both are
        // set, the radio group decides. When neither is set, mIsCCM stays true and the title is
        // left as the layout has it.
        if (!GlobalACLModel.getInstance().isRPMBilling() && GlobalACLModel.getInstance().isCCMBilling()) {
            mIsCCM = true;
            toolBar.setText("CCM" + formatedTime);
        }

        if (GlobalACLModel.getInstance().isRPMBilling() && !GlobalACLModel.getInstance().isCCMBilling()) {
            mIsCCM = false;
            toolBar.setText("RPM" + formatedTime);
        }

        AutoCompleteTextView autoTvPatient = AutoCompleteUtil.getCustomAutoCompleteTv(aQuery, R.id.mtvPatient, "Search Patient", true);

        setPatientSearchLayout(fragmentActivity, autoTvPatient);

        // Hidden by default and shown only when both billing types are allowed.
        aQuery.id(R.id.billing_rg).gone();

        if (GlobalACLModel.getInstance().isRPMBilling() && GlobalACLModel.getInstance().isCCMBilling()) {
            RadioGroup rBillingRadioGroup = (RadioGroup) aQuery.id(R.id.billing_rg).visible().getView();
            rBillingRadioGroup.check(mIsCCM ? R.id.ccmRadioButton : R.id.rpmRadioButton);

            // Switching type drops the chosen patient and the typed text, then points the adapter
            // at the other status URL. This is needed because search results are filtered by type.
            rBillingRadioGroup.setOnCheckedChangeListener((radioGroup, id) -> {
                if (mPatient != null) {
                    resetPatientAutoTv();
                }
                AutoCompleteUtil.setDefaultData(autoTvPatient, "");

                if (id == R.id.ccmRadioButton) {
                    mIsCCM = true;
                } else if (id == R.id.rpmRadioButton) {
                    mIsCCM = false;
                }
                // mAutoAdapterUtil already exists here, because setPatientSearchLayout runs before
                // the dialog is shown.
                mAutoAdapterUtil.updateDynamicUrl(getPatSearchUrl());
            });
        }

        AlertDialog dialog = builder.create();

        // Drops the patient and cancels any running timer without the log dialog. The seconds
        // counted so far are left as they are.
        aQuery.id(R.id.btnCancel).clicked((view1) -> {
            mPatient = null;
            KeyBoardUtil.hideKeyboard(autoTvPatient);
            stopBillTimer(false, null);
            dialog.dismiss();
        });

        // resetTimer runs first so a new session starts from zero. Without it, startBillTimer
        // would also return early if a Timer were still set.
        aQuery.id(R.id.btnSave).text("Start").clicked((view1) -> {
            if (mPatient == null) {
                ToastUtil.getInstance().showToastMsg(fragmentActivity, "Please select patient to proceed");
            } else {
                KeyBoardUtil.hideKeyboard(autoTvPatient);
                resetTimer();
                startBillTimer();

                dialog.dismiss();
            }
        });

        // The dialog closes only through its two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        DialogUtil.show(dialog, fragmentActivity);
    }

    /**
     * Cancels any Timer and clears every stopwatch field, including the pause state and the saved
     * seconds.
     */
    private void resetTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mPauseForBill = false;
        mIsPauseTimer = false;
        mOldSecs = 0;
        startTime = 0;
        endTime = 0;
        seconds = 0;
        mCallingTime = "";
    }

    private void setPatientSearchLayout(FragmentActivity fragmentActivity, AutoCompleteTextView autoTvPatient) {

        mAutoAdapterUtil = new AutoCompleteAdapterUtil();
        // Suggestions are built from the search response. The keyboard is hidden only when at
        // least one suggestion comes back.
        mAutoAdapterUtil.setParams(fragmentActivity, mAQuery, getPatSearchUrl(), R.id.mtvPatient, (charSequence, formatListener) -> {
            ArrayList<AutoCompleteObject> objectArrayList = PatientSearchUtil.getPatientSearchSuggestionList(charSequence);
            if (ListUtil.isValidList(objectArrayList)) {
                KeyBoardUtil.hideKeyboard(autoTvPatient);
            }
            formatListener.setRequiredData(objectArrayList);
        });

        autoTvPatient.setAdapter(mAutoAdapterUtil.getAutocompleteAdapter());

        AutoCompleteUtil.setItemListener(autoTvPatient, item -> {

            Patient patient = (Patient) item.itemData;

            // Copies dob into DOB because populateSelectedPatient reads DOB.
            patient.DOB = patient.dob;
            mPatient = patient;

            // Clears the typed query. populateSelectedPatient then hides this box and shows the
            // patient panel in its place.
            autoTvPatient.setText("");
            populateSelectedPatient(patient);

            KeyBoardUtil.hideKeyboard(autoTvPatient);
        });
    }

    private String getPatSearchUrl() {
        // Fills the URL template with the user token and a status filter. For example, RPM mode
        // passes "rpm_status".
        return String.format(AppUrls.billingPatientUrl(), AppData.getUserToken(), mIsCCM ? "ccm_status" : "rpm_status");
    }

    private void populateSelectedPatient(Patient mSearchedPatient) {
        if (mSearchedPatient != null) {
            mAQuery.id(R.id.selectedPatientPanel).visible();
            mAQuery.id(R.id.mtvPatient).gone();

            mAQuery.id(R.id.tvSearchedPatientName).text(mSearchedPatient.getName());

            String gender = (mSearchedPatient.gender != null && !mSearchedPatient.gender.isEmpty()) ? mSearchedPatient.gender : "";
            // With gender "Female" and DOB "1980-03-15" this gives "Female, 03/15/1980 (N)", where
            // N comes from DateTimeUtil.getAgeFromDob. Without a valid DOB it is just the gender,
            // which may be empty.
            String dob = (TextUtils.isValidValues(mSearchedPatient.DOB)) ? (!gender.isEmpty() ? gender + ", "
                    + Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", mSearchedPatient.DOB)
                    : Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", mSearchedPatient.DOB)) + " (" + DateTimeUtil.getAgeFromDob(mSearchedPatient.DOB, "yyyy-MM-dd") + ")" : gender;

            mAQuery.id(R.id.tvSearchedPatientDetails).text(dob);

            mAQuery.id(R.id.imgRemovePatient).clicked(view -> resetPatientAutoTv());

            // If the image cannot be loaded, the male contact drawable is used as the placeholder.
            BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(mSearchedPatient.pid),
                    mAQuery.id(R.id.imgSearchedPatient).getImageView(), R.drawable.male_contact_picture_circle);
        } else {
            mAQuery.id(R.id.selectedPatientPanel).gone();
            mAQuery.id(R.id.mtvPatient).visible();
        }
    }

    /**
     * Returns to search mode but leaves the autocomplete text alone. The radio listener clears
     * that separately.
     */
    private void resetPatientAutoTv() {
        mAQuery.id(R.id.selectedPatientPanel).gone();
        mAQuery.id(R.id.mtvPatient).visible();
        mPatient = null;
    }

    /**
     * Does nothing if a Timer already exists. The first tick runs at once and later ones every
     * 1000 ms on the Timer's own thread. Clearing mIsPauseTimer marks the session as running
     * rather than paused.
     */
    public void startBillTimer() {
        if (mTimer != null) {
            return;
        }

        try {
            mTimer = new Timer();
            CallTimerTask mMyTimerTask = new CallTimerTask();
            mTimer.scheduleAtFixedRate(mMyTimerTask, 0, 1000);
            mIsPauseTimer = false;
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public boolean isBillingTimerStarted() {
        return mTimer != null ? true : false;
    }

    /**
     * Runs on the Timer thread, so it writes the shared fields and calls the listener from that
     * thread rather than the UI thread.
     */
    private class CallTimerTask extends TimerTask {

        public CallTimerTask() {
        }

        @Override
        public void run() {
            // Anchors on the first tick after any start, because stopBillTimer(false) zeros
            // startTime.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
                endTime = System.currentTimeMillis();
            }

            // resume from the seconds counted before the pause
            if (mOldSecs > 0) {
                // For example, if the timer was paused at 65 seconds and resumes at time T,
                // startTime becomes T minus 65000, so the elapsed time continues from 65 seconds.
                startTime = startTime - mOldSecs * 1000;
                mOldSecs = 0;
            }

            endTime = System.currentTimeMillis() - startTime;

            String timerText = "00:00";

            try {
                long getMinutes = TimeUnit.MILLISECONDS.toMinutes(endTime);
                // At this point seconds holds only the part within the minute. For 125000 ms,
                // minutes is 2 and seconds is 5, giving "02:05".
                seconds = (TimeUnit.MILLISECONDS.toSeconds(endTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(endTime)));
                timerText = formatTimeWithZero(getMinutes) + ":" + formatTimeWithZero(seconds);

                long getHours = TimeUnit.MICROSECONDS.toHours(endTime);

                if (getHours > 0) {
                    timerText = formatTimeWithZero(getHours) + ":" + timerText;
                }

                // Then overwritten with the total, 125 in that example, which is the value that
                // gets logged.
                seconds = TimeUnit.MILLISECONDS.toSeconds(endTime);
            } catch (Exception e) {
                Logger.logException(e);
            }

            mCallingTime = timerText;
            if (mCallTimeListener != null) {
                // The listener receives the type prefix plus the text, for example "RPM 02:05".
                mCallTimeListener.setCallTime((mIsCCM ? "CCM" : "RPM") + " " + timerText);
            }
        }
    }

    public void setCallTimeListener(CallTimeListener callTimeListener) {
        mCallTimeListener = callTimeListener;
    }

    /**
     * Pads to two digits: 7 gives "07", 12 gives "12", and 0 or any negative value gives "00".
     */
    public static String formatTimeWithZero(long val) {
        if (val > 9) {
            return "" + val;
        } else if (val > 0 && val <= 9) {
            return "0" + val;
        } else {
            return "00";
        }

    }

    /**
     * Has two modes. When openBillDialog is true, it pauses the timer and asks for comments before
     * logging. When false, it only cancels the Timer and zeros startTime and endTime, keeping
     * seconds, mOldSecs and mIsPauseTimer.
     */
    public void stopBillTimer(boolean openBillDialog, DialogOptionCallBack dialogOptionCallBack) {

        if (openBillDialog) {
            // While the timer is paused, seconds may already be zeroed, for example by
            // logBillingCallback. In that case the count saved at pause is restored so the dialog
            // logs it.
            if (seconds == 0 && mIsPauseTimer) {
                seconds = mOldSecs;
            }

            // Only a running timer is flagged for resuming. A timer that was already paused stays
            // paused if the dialog is cancelled.
            if (isBillingTimerStarted()) {
                mPauseForBill = true;
                pauseBillTimer();
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mFragmentAct);

            LayoutInflater layoutInflater = LayoutUtil.getLayoutInflater(mFragmentAct);

            @SuppressLint("InflateParams") View navigationCancelDialogView = layoutInflater.inflate(R.layout.dialog_comments_layout, null, false);

            AQuery dialogQuery = new AQuery(mFragmentAct, navigationCancelDialogView);

            EditText etComment = Util.getFloatingLabelCommentInput(dialogQuery, "Comments", R.id.etDialogComment, false);
            etComment.setText(TextUtils.getFormatText(""));
            Util.setInputTextLength(etComment, 5000);

            dialogBuilder.setView(navigationCancelDialogView);

            dialogQuery.id(R.id.titleText).text(TextUtils.getValidText((mIsCCM ? "CCM" : "RPM") + " Billing Minutes"));

            AlertDialog dialog = dialogBuilder.create();

            // The caller is told 0 before logging. pauseBillTimer re-saves the count, and
            // logBilling then clears the pause flag, so isBillingStarted ends up false.
            dialogQuery.id(R.id.btnSave).text("Log Time").clicked(v -> {
                KeyBoardUtil.hideKeyboard(etComment);
                mPauseForBill = false;

                if (dialogOptionCallBack != null) {
                    dialogOptionCallBack.passClickedPosition(0);
                }

                dialog.cancel();
                dialog.dismiss();

                pauseBillTimer();

                logBilling(TextUtils.getFieldText(etComment), false);
                stopBillTimer(false, null);
            });

            // Resumes the timer only if this dialog paused it, then tells the caller 1.
            dialogQuery.id(R.id.btnCancel).clicked(v -> {
                KeyBoardUtil.hideKeyboard(etComment);
                dialog.cancel();
                dialog.dismiss();

                if (mPauseForBill) {
                    mPauseForBill = false;
                    startBillTimer();
                }

                if (dialogOptionCallBack != null) {
                    dialogOptionCallBack.passClickedPosition(1);
                }
            });

            DialogUtil.show(dialog, mFragmentAct);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

        } else {
            // Clearing startTime makes the next run re-anchor on its first tick.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;

                startTime = 0;
                endTime = 0;
            }
        }
    }


    /**
     * Posts pid when a patient is set, the OpenVidManager garvavoSessionId, the comments, and the
     * seconds. The response is routed to logBillingCallback by name.
     */
    public void logBilling(String comments, boolean isAutoBill) {

        // Only the auto-bill path restores seconds from mOldSecs here. The dialog path does this
        // in stopBillTimer.
        if (isAutoBill && seconds == 0 && mIsPauseTimer) {
            seconds = mOldSecs;
        }

        // Once the Timer is also null, clearing this flag makes isBillingStarted return false.
        mIsPauseTimer = false;

        try {
            BaseService baseService = new BaseService(mFragmentAct);

            JSONObject data = new JSONObject();
            if (mPatient != null) {
                data.put("pid", mPatient.pid);
            }

            data.put("id", OpenVidManager.getInstance().garvavoSessionId);
            data.put("comments", "" + TextUtils.getValidText(comments));

            String key = mIsCCM ? "ccm_secs" : "rpm_secs";
            // For example, 125 seconds in CCM mode is sent as "ccm_secs": 125.
            data.put(key, seconds);

            baseService.postWithJson(String.format(AppUrls.logBillingUrl(), AppData.getUserToken()), data, new CallBack(this, "logBillingCallback"), GeneralModel.getInstance(), false);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Stores the response in GeneralModel and zeros seconds whatever the result. A message is
     * logged only when the general code is valid.
     */
    public void logBillingCallback(Object caller, Object response) {
        GeneralModel dataResponse = (GeneralModel) response;
        GeneralModel.getInstance().setList(dataResponse);
        seconds = 0;

        if (ServiceUtil.isGeneralCodeValid())
            Logger.log("log billing success");
    }

    /**
     * Saves the current count, marks the session paused and cancels the Timer. The next
     * startBillTimer resumes from the saved count.
     */
    public void pauseBillTimer() {
        mIsPauseTimer = true;
        mOldSecs = seconds;
        stopBillTimer(false, null);
    }

    /**
     * Acts only while billing is running or paused and OpenVidManager reports a session call. It
     * pauses, then logs with empty comments, which leaves billing stopped.
     */
    public void logAutoBilling() {
        if (isBillingStarted() && OpenVidManager.getInstance().isSessionCall) {

            getInstance().pauseBillTimer();
            getInstance().logBilling("", true);
        }
    }

    /**
     * True while the Timer runs or while billing is paused.
     */
    public boolean isBillingStarted() {
        return getInstance().isBillingTimerStarted() || getInstance().mIsPauseTimer;
    }

    public void handleStopBilling(FragmentActivity fragmentActivity) {

    }

}
