/*
 * Shows a non-cancelable dialog that summarizes CCM billing progress in three rows (goal,
 * physician and staff), each with a progress bar, a percentage and a minutes value. All of the
 * data comes from the shared CCMBillPreProcessModel singleton. The minutes value travels through
 * the fragment arguments: getInstance stores it and onCreate reads it back. The views have to
 * exist before they are filled, so onCreateDialog inflates the layout and runs initViews, and only
 * later does onStart call populateBillData. "Proceed with Billing" runs
 * EnrollmentUtil.performCCMBilling and, once it calls back, notifies the listener and closes.
 * "Update Goal" closes the dialog and opens CCMTypeLisFragment.
 */
package fragments.CCM.PlanWizard.fragments;

import activities.BaseActivity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import fragments.CCM.EnrollmentWizard.CCMTypeLisFragment;
import fragments.CCM.EnrollmentWizard.EnrollmentUtil;
import fragments.encounter.listeners.OnLoadDataListener;

import models.CCMBillPreProcessModel;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DialogFragmentBase;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class CCMBillDialogFragment extends DialogFragmentBase
{
    private TextView mTopTV, mBottomTv;
    private TextView mGoalLeftTv, mGoalRightTv;
    private TextView mPhysicianLeftTv, mPhysicianRightTv;
    private TextView mStaffLeftTv, mStaffRightTv;

    private ProgressBar mGoalPB, mPhysicianPB, mStaffPB;
    private TextView mGoalPercentTv, mPhysicianPercentTv, mStaffPecentTv;
    private AQuery mAQuery;
    private LayoutInflater mInflater;
    private String mDialogTitle = "";
    private OnLoadDataListener mOnLoadDataListener;
    private String mMinutes;
    /**
     * The minutes go into the arguments under "MinutesKey", so they are still there when the
     * fragment is recreated. onCreate reads them back, and the "Update Goal" button passes them on
     * to CCMTypeLisFragment.
     */
    public static CCMBillDialogFragment getInstance(String minutes)
    {
        CCMBillDialogFragment fragment = new CCMBillDialogFragment();
        Bundle args = new Bundle();
        args.putString("MinutesKey", minutes);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mDialogTitle = "Bill CCM";
        // The inflater is kept in a field because onCreateDialog uses it to build the dialog's
        // layout.
        mInflater = LayoutUtil.getLayoutInflater(getAct());
        if (isValidArgs())
            mMinutes = getArgStr("MinutesKey");
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // When getAct() returns null, no builder or views are created and null is returned.
        if (getAct() == null)
            return null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View view = mInflater.inflate(R.layout.ccm_bill_popup_layout, null, false);

        // The AQuery is bound to the inflated view, so every later id lookup searches this
        // dialog's layout.
        mAQuery = new AQuery(getAct(), view);

        initViews();

        builder.setView(view);
        return builder.create();
    }

    private void initViews()
    {

        mAQuery.id(R.id.tvShareDialogTitle).getTextView().setText(mDialogTitle);

        mTopTV = mAQuery.id(R.id.tv_top).getTextView();
        mBottomTv = mAQuery.id(R.id.tv_bottom).getTextView();

        // The goal, physician and staff ids each name a row that holds child views with the same
        // ids (tv_left, tv_right, tv_percentage, ccmProgressBar). The helper methods search inside
        // the given row, so the repeated child ids stay apart.
        mGoalPB = getProgressView(R.id.goal);
        mPhysicianPB = getProgressView(R.id.physician);
        mStaffPB = getProgressView(R.id.staff);

        mGoalPercentTv = getPercentView(R.id.goal);
        mPhysicianPercentTv = getPercentView(R.id.physician);
        mStaffPecentTv = getPercentView(R.id.staff);

        mGoalLeftTv = getLeftView(R.id.goal);
        mGoalLeftTv.setText("Goal Achievement");

        mPhysicianLeftTv = getLeftView(R.id.physician);
        mPhysicianLeftTv.setText("Physician");

        mStaffLeftTv = getLeftView(R.id.staff);
        mStaffLeftTv.setText("Staff");

        mGoalRightTv = getRightView(R.id.goal);
        mPhysicianRightTv = getRightView(R.id.physician);
        mStaffRightTv = getRightView(R.id.staff);

        mAQuery.id(R.id.btnCross).getImageView().setOnClickListener(v ->
        {
            cancelDialog();
        });
        // Billing uses the selected patient's last CCM encounter id. In the completion callback
        // the listener is notified before the dialog closes.
        mAQuery.id(R.id.btnSave).text("Proceed with Billing").clicked(v ->
        {
            EnrollmentUtil.getInstance().performCCMBilling(getAct(), getPatPid(), mSelectedPatient.getLastCcmEncounterId(), true, () ->
            {
                if (mOnLoadDataListener != null)
                    mOnLoadDataListener.onLoadSuccess();
                cancelDialog();
            });
        });

        // The btnCancel view is relabeled "Update Goal". It closes the dialog first and then
        // replaces the screen with CCMTypeLisFragment, passing the stored minutes.
        mAQuery.id(R.id.btnCancel).text("Update Goal").clicked(v ->
        {
            cancelDialog();
            BaseActivity.replaceFragmentByTag(getAct(), CCMTypeLisFragment.getInstance("DIRECTION_FROM", mMinutes));
        });

        mAQuery.id(R.id.btnCancel).textSize(14);
        mAQuery.id(R.id.btnSave).textSize(14);
    }

    private TextView getRightView(int viewId)
    {
        return mAQuery.id(viewId).getView().findViewById(R.id.tv_right);
    }

    private TextView getPercentView(int viewId)
    {
        return mAQuery.id(viewId).getView().findViewById(R.id.tv_percentage);
    }

    private TextView getLeftView(int viewId)
    {
        return mAQuery.id(viewId).getView().findViewById(R.id.tv_left);
    }

    private ProgressBar getProgressView(int viewId)
    {
        return mAQuery.id(viewId).getView().findViewById(R.id.ccmProgressBar);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Because the dialog cannot be canceled by back or by an outside touch, it closes only
        // through the cross, the billing callback or "Update Goal".
        if (getDialog() != null)
        {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }

        // This runs on every onStart, so the rows show the singleton's current data each time the
        // dialog becomes visible.
        populateBillData();
    }


    /**
     * Both calls go through getDialog(), so this method must only run while the dialog exists.
     */
    private void cancelDialog()
    {
        getDialog().dismiss();
        getDialog().cancel();
    }


    public void populateBillData()
    {
        // This reads the singleton's response.data directly, so that response must be loaded
        // before the dialog starts.
        CCMBillPreProcessModel.GoalData goalPercentaege = CCMBillPreProcessModel.getInstance().response.data;

        mTopTV.setText(goalPercentaege.goalDescription);
        mBottomTv.setText(goalPercentaege.suggestionText);

        // Each bar gets the string converted by TextUtils.getIntegerValue, while the label beside
        // it shows the raw string with "%" added. For example, a goalPercentage of "75" is
        // displayed as "75%".
        mGoalPB.setProgress(TextUtils.getIntegerValue(goalPercentaege.goalPercentage));
        mPhysicianPB.setProgress(TextUtils.getIntegerValue(goalPercentaege.physicianPercentage));
        mStaffPB.setProgress(TextUtils.getIntegerValue(goalPercentaege.staffPercentage));

        mGoalPercentTv.setText(goalPercentaege.goalPercentage + "%");

        mPhysicianPercentTv.setText(goalPercentaege.physicianPercentage + "%");

        mStaffPecentTv.setText(goalPercentaege.staffPercentage + "%");

        mGoalRightTv.setText(goalPercentaege.goalMinutes);
        mPhysicianRightTv.setText(goalPercentaege.physicianMinutes);
        mStaffRightTv.setText(goalPercentaege.staffMinutes);
    }

    /**
     * The listener is called only after "Proceed with Billing" finishes its billing call.
     */
    public void setOnProceedWithBill(OnLoadDataListener onLoadDataListener)
    {
        this.mOnLoadDataListener = onLoadDataListener;
    }

}
