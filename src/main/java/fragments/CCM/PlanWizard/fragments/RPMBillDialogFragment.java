/*
 * Shows a non-cancelable "Bill RPM" summary dialog for the selected patient, built from the
 * RPMBillPreProcessModel singleton's response. In onStart, populateBillData walks the response
 * entries and shows or hides the equipment, trackers and communication sections, raising one flag
 * per section it shows. handleProceedButton then reads those flags to enable or disable the save
 * button and write the list of billable codes. Pressing the save button calls EnrollmentUtil's RPM
 * billing, notifies the optional listener and closes the dialog.
 */
package fragments.CCM.PlanWizard.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import fragments.CCM.EnrollmentWizard.EnrollmentUtil;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.encounter.listeners.OnLoadDataListener;

import models.RPMBillPreProcessModel;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DialogFragmentBase;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class RPMBillDialogFragment extends DialogFragmentBase {
    private String mDialogTitle = "";
    private TextView mTopTV;
    private TextView mBottomTv;
    private TextView mEquipmentLeftTv;
    private TextView mCommLeftTv;
    private ProgressBar mPbEquipment;
    private ProgressBar mPbCommunication;
    private TextView mEquipmentPercentTv;
    private TextView mCommPecentTv;
    /**
     * Optional callback set through setOnProceedWithBill; it is called only after billing reports
     * completion, and null means nobody is told.
     */
    private OnLoadDataListener mOnLoadDataListener;
    /**
     * These three flags are only ever set to true, by populateBillData, and are read afterwards by
     * handleProceedButton; the proceed button is enabled if any one of them is true.
     */
    private boolean blEquipmentShown = false;
    private boolean blTrackerShown = false;
    private boolean blCommShown = false;
    private LayoutInflater mInflater;
    private String mMinutes;

    /**
     * Stores the minutes text in the fragment's arguments under "MinutesKey", so onCreate can read
     * it back, including after the framework recreates the fragment.
     */
    public static RPMBillDialogFragment getInstance(String minutes){
        RPMBillDialogFragment dialogFragment = new RPMBillDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("MinutesKey",minutes);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * mSelectedPatient is inherited from DialogFragmentBase and is read later by the save button's
     * billing call; the inflater must be ready here because onCreateDialog uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mDialogTitle = "Bill RPM";
        mInflater = LayoutUtil.getLayoutInflater(getAct());
        if (isValidArgs()){
            mMinutes = getArgStr("MinutesKey");
        }
    }

    /**
     * With no host activity there is nothing to build the dialog on, so null is returned before
     * any view is inflated or bound.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getAct() == null) return null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View view =mInflater.inflate(R.layout.rpm_bill_popup_layout, null, false);
        // mAQuery is inherited and bound to the inflated view, so every later mAQuery.id lookup
        // searches this dialog's layout.
        mAQuery  = new AQuery(getAct(),view);
        initViews();
        builder.setView(view);
        return builder.create();
    }

    private void initViews() {
        mAQuery.id(R.id.tvShareDialogTitle).getTextView().setText(mDialogTitle);
        mTopTV = mAQuery.id(R.id.tv_top).getTextView();
        mBottomTv = mAQuery.id(R.id.tv_bottom).getTextView();

        // pb_equipment and pb_communication are containers that each hold their own
        // ccmProgressBar, tv_percentage and tv_left children; the get*View helpers look these up
        // inside the given container, so the two rows never share views.
        mPbEquipment = getProgressView(R.id.pb_equipment);

        mPbCommunication = getProgressView(R.id.pb_communication);
        mEquipmentPercentTv = getPercentView(R.id.pb_equipment);

        mCommPecentTv = getPercentView(R.id.pb_communication);

        mEquipmentLeftTv = getLeftView(R.id.pb_equipment);
        mEquipmentLeftTv.setTextSize(12f);

        mCommLeftTv = getLeftView(R.id.pb_communication);
        mCommLeftTv.setTextSize(12f);


        tvBloodPressure = mAQuery.id(R.id.tvBloodPressure).getTextView();
        tvBloodOxygen = mAQuery.id(R.id.tvBloodOxygen).getTextView();
        tvSleep = mAQuery.id(R.id.tvSleep).getTextView();
        tvBodyTemp = mAQuery.id(R.id.tvBodyTemp).getTextView();
        tvWeight = mAQuery.id(R.id.tvWeight).getTextView();
        tvRespRate= mAQuery.id(R.id.tvRespRate).getTextView();
        tvGlucose = mAQuery.id(R.id.tvGlucose).getTextView();
        tvWater = mAQuery.id(R.id.tvWater).getTextView();
        tvHeartRate = mAQuery.id(R.id.tvHeartRate).getTextView();


        mTvBloodPressureTitle = mAQuery.id(R.id.tv_blood_pressure).getTextView();
        mTvBloodOxygenTitle = mAQuery.id(R.id.tv_blood_oxygen).getTextView();
        mTvSleepTitle = mAQuery.id(R.id.tv_sleep).getTextView();
        mTvBodyTempTitle = mAQuery.id(R.id.tv_body_temperature).getTextView();
        mTvWeightTitle = mAQuery.id(R.id.tv_weight).getTextView();
        mTvRespRateTitle = mAQuery.id(R.id.tv_resp_rate).getTextView();
        mTvGlucoseTitle = mAQuery.id(R.id.tv_glucose).getTextView();
        mTvWaterTitle = mAQuery.id(R.id.tv_water).getTextView();
        mTvHeartRateTitle = mAQuery.id(R.id.tv_heart_rate).getTextView();

        mAQuery.id(R.id.btnCross).getImageView().setOnClickListener(v -> cancelDialog());
        // The billing call passes the patient id, the patient's rpmEncounter and true; the dialog
        // is closed only inside the completion callback, after the listener has run.
        mAQuery.id(R.id.btnSave).text("Proceed with Billing").clicked(v -> {
            EnrollmentUtil.getInstance().performRPMBilling(getAct(), mSelectedPatient.pid, mSelectedPatient.rpmEncounter, true, () -> {
                if (mOnLoadDataListener != null){
                    mOnLoadDataListener.onLoadSuccess();
                }
                cancelDialog();
            });
        });
        // Only the save button is offered as an action; the cross icon is the other way out, since
        // onStart disables back-press and outside-touch cancelling.
        mAQuery.id(R.id.btnCancel).gone();
        mAQuery.id(R.id.btnSave).textSize(14);
    }

    private TextView getRightView(int id){
        return mAQuery.id(id).getView().findViewById(R.id.tv_right);
    }

    private TextView getPercentView(int id){
        return (TextView) mAQuery.id(id).getView().findViewById(R.id.tv_percentage);
    }

    private TextView getLeftView(int id){
        return (TextView) mAQuery.id(id).getView().findViewById(R.id.tv_left);
    }

    private ProgressBar getProgressView(int id){
        return (ProgressBar) mAQuery.id(id).getView().findViewById(R.id.ccmProgressBar);
    }

    /**
     * The dialog can only be closed by its own buttons. populateBillData must run before
     * handleProceedButton because it sets the flags that method reads; if the model data is
     * invalid, neither runs and the views keep their layout defaults.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }

        if (RPMBillPreProcessModel.getInstance().isDataValid()) {
            populateBillData();
            handleProceedButton();
        }

    }

    /**
     * Both dismiss and cancel are called on the same dialog, so any cancel listener on it also
     * fires after the dismiss.
     */
    private void cancelDialog() {
        getDialog().dismiss();
        getDialog().cancel();
    }

    /**
     * Code matching here uses contains, whereas populateBillData needs an exact match, so an entry
     * whose cptCode merely includes a code string is listed here too. Each code is padded with a
     * space on both sides, so two listed codes end up separated by two spaces.
     */
    private void handleProceedButton() {
        if (!blCommShown && !blTrackerShown && !blEquipmentShown ){
            mAQuery.id(R.id.btnSave).enabled(false);
            mTopTV.setText("Patient is not eligible for any billing codes.");
        } else {
            mAQuery.id(R.id.btnSave).enabled(true);
            StringBuilder sb = new StringBuilder();
            sb.append("You are eligible to bill CPT codes");
            for (RPMBillPreProcessModel.MainDataObject datum : RPMBillPreProcessModel.getInstance().response.data) {
                if (datum.cptCode.contains(RPMUtil.RPM_CPTCODE_99453) && isEligibleForBill(datum)) {
                    sb.append(" " + RPMUtil.RPM_CPTCODE_99453+ " ");
                }

                // 99454 is left out when RPMUtil.FROM_GEN_BILL_BT is set, matching
                // populateBillData, so the text agrees with the trackers section.
                if (datum.cptCode.contains(RPMUtil.RPM_CPTCODE_99454) && isEligibleForBill(datum) && !RPMUtil.FROM_GEN_BILL_BT) {
                    sb.append(" " + RPMUtil.RPM_CPTCODE_99454+ " ");
                }

                if (datum.cptCode.contains(RPMUtil.RPM_CPTCODE_99457) && isEligibleForBill(datum)) {
                    sb.append(" " + RPMUtil.RPM_CPTCODE_99457+ " ");
                    // An add-on code is listed only right after an eligible 99457 entry and only
                    // when its text is non-empty.
                    if (TextUtils.isTextValid(datum.addOnCode)){
                        sb.append(" " + datum.addOnCode+ " ");
                    }
                }
            }
            mTopTV.setText(sb);
        }
    }

    /**
     * Every entry in the response is visited in order, and each section's visibility comes from
     * whichever entries match its code. For example, an entry with code 99453 and eligibility flag
     * one shows llEquipment with its percentage, while the same entry with any other flag hides
     * it.
     */
    private void populateBillData() {
        for (RPMBillPreProcessModel.MainDataObject datum : RPMBillPreProcessModel.getInstance().response.data) {
            if (TextUtils.isTextEquals(datum.cptCode,RPMUtil.RPM_CPTCODE_99453)){
                if (isEligibleForBill(datum)){
                    showView(R.id.llEquipment);
                    blEquipmentShown = true;
                    mEquipmentLeftTv.setText(datum.cptCode + " - Set Up of Equipments and Education about its Use");
                    // ProgressBar clamps the value to its range, so a percentage outside 0 to max
                    // only moves the bar to an end, while the text still shows the raw number.
                    mPbEquipment.setProgress(datum.percentage);
                    mEquipmentPercentTv.setText(datum.percentage + "%");
                } else {
                    goneView(R.id.llEquipment);
                }
            }

            //99454
            if (TextUtils.isTextEquals(datum.cptCode,RPMUtil.RPM_CPTCODE_99454) && !RPMUtil.FROM_GEN_BILL_BT){
                if (isEligibleForBill(datum)){
                    blTrackerShown = true;
                    showView(R.id.llTrackers);
                    mAQuery.id(R.id.tvTrackerTitle).text(datum.cptCode + " - Recordings or Programmed Alert Transmissions").textSize(12);
                    mAQuery.id(R.id.tvRecording).text(datum.total_readings + " Recordings");

                    // Each vital sign repeats one pattern: when its block is present and has at
                    // least one reading, it shows the count with that block's color; otherwise
                    // both the count view and its title are hidden.
                    if (datum.blood_oxygen != null && datum.blood_oxygen.readings > 0) {
                        setTvValue(tvBloodOxygen, mTvBloodOxygenTitle, datum.blood_oxygen.readings, datum.blood_oxygen.color_code);
                    } else {
                        goneView(R.id.tvBloodOxygen, R.id.tv_blood_oxygen);
                    }

                    if (datum.blood_pressure != null && datum.blood_pressure.readings > 0) {
                        setTvValue(tvBloodPressure, mTvBloodPressureTitle, datum.blood_pressure.readings, datum.blood_pressure.color_code);
                    } else {
                        goneView(R.id.tvBloodPressure, R.id.tv_blood_pressure);
                    }

                    if (datum.sleep != null && datum.sleep.readings > 0) {
                        setTvValue(tvSleep, mTvSleepTitle, datum.sleep.readings, datum.sleep.color_code);
                    } else {
                        goneView(R.id.tvSleep, R.id.tv_sleep);
                    }

                    if (datum.body_temperature != null && datum.body_temperature.readings > 0) {
                        setTvValue(tvBodyTemp, mTvBodyTempTitle, datum.body_temperature.readings, datum.body_temperature.color_code);
                    } else {
                        goneView(R.id.tvBodyTemp, R.id.tv_body_temperature);
                    }

                    if (datum.weight != null && datum.weight.readings > 0) {
                        setTvValue(tvWeight, mTvWeightTitle, datum.weight.readings, datum.weight.color_code);
                    } else {
                        goneView(R.id.tvWeight, R.id.tv_weight);
                    }

                    if (datum.respiratory_rate != null && datum.respiratory_rate.readings > 0) {
                        setTvValue(tvRespRate, mTvRespRateTitle, datum.respiratory_rate.readings, datum.respiratory_rate.color_code);
                    } else {
                        goneView(R.id.tvRespRate, R.id.tv_resp_rate);
                    }

                    if (datum.glucose != null && datum.glucose.readings > 0) {
                        setTvValue(tvGlucose, mTvGlucoseTitle, datum.glucose.readings, datum.glucose.color_code);
                    } else {
                        goneView(R.id.tvGlucose, R.id.tv_glucose);
                    }

                    if (datum.water != null && datum.water.readings > 0) {
                        setTvValue(tvWater, mTvWaterTitle, datum.water.readings, datum.water.color_code);
                    } else {
                        goneView(R.id.tvWater, R.id.tv_water);
                    }

                    if (datum.heart_rate != null && datum.heart_rate.readings > 0) {
                        setTvValue(tvHeartRate, mTvHeartRateTitle, datum.heart_rate.readings, datum.heart_rate.color_code);
                    } else {
                        goneView(R.id.tvHeartRate, R.id.tv_heart_rate);
                    }
                } else {
                    goneView(R.id.llTrackers);
                }
            } else {
                goneView(R.id.llTrackers);
            }

            if (TextUtils.isTextEquals(datum.cptCode,RPMUtil.RPM_CPTCODE_99457)){
                if (isEligibleForBill(datum)){
                    blCommShown = true;
                    showView(R.id.llCommunication);
                    // The communication label names both 99457 and 99458, and the bottom text
                    // shows the entry's total minutes.
                    mCommLeftTv.setText(datum.cptCode + " - " + RPMUtil.RPM_CPTCODE_99458+ " - Interactive Communication with Patient/Caregiver");
                    mPbCommunication.setProgress(datum.percentage);
                    mCommPecentTv.setText(datum.percentage + "%");
                    mBottomTv.setText(datum.total_minutes + " Mins");
                    mBottomTv.setTextSize(12f);

                    // When there is no suggestion text, tvSuggestion is left as the layout defines
                    // it.
                    if (TextUtils.isTextValid(datum.suggestionText)){
                        mAQuery.id(R.id.tvSuggestion).visible().text(datum.suggestionText);
                    }
                } else {
                    goneView(R.id.llCommunication);
                }
            }
        }
    }

    /**
     * Eligibility rests on the entry's isElligibleForBill field, which TextUtils.isValueOne must
     * judge to be one.
     */
    private boolean isEligibleForBill(RPMBillPreProcessModel.MainDataObject dto) {
        return TextUtils.isValueOne(dto.isElligibleForBill);
    }

    /**
     * Each reading view is paired with a title view; initViews fills both, and setTvValue colors
     * the reading's background and its title's text with the same color.
     */
    private TextView tvBloodPressure, mTvBloodPressureTitle;
    private TextView tvBloodOxygen, mTvBloodOxygenTitle;
    private TextView tvSleep, mTvSleepTitle;
    private TextView tvBodyTemp, mTvBodyTempTitle;
    private TextView tvWeight, mTvWeightTitle;
    private TextView tvRespRate, mTvRespRateTitle;
    private TextView tvGlucose, mTvGlucoseTitle;
    private TextView tvWater, mTvWaterTitle;
    private TextView tvHeartRate, mTvHeartRateTitle;

    /**
     * Color.parseColor accepts forms such as #RRGGBB or named colors and throws
     * IllegalArgumentException on any other string, so a bad color_code stops populateBillData
     * partway through.
     */
    private void setTvValue(TextView tvBlood, TextView title, int readings, String colorValue) {
        tvBlood.setText(String.valueOf(readings));
        tvBlood.setBackgroundColor(Color.parseColor(colorValue));
        title.setTextColor(Color.parseColor(colorValue));
    }

    /**
     * Must be set before the user presses the save button, since the callback reads the field only
     * when billing completes.
     */
    public void setOnProceedWithBill(OnLoadDataListener listener) {
        this.mOnLoadDataListener = listener;
    }
}
