/*
 * Shows the details of one prescription benefit plan in a full-size dialog, with a spinner to
 * switch between plans. The factory puts the chosen plan into the arguments bundle and the whole
 * plan list into a static field, and onCreate reads the plan back. onViewCreated sets up the
 * title, the close controls and the spinner. Whenever a plan is preselected or picked,
 * populateData copies that plan's fields into labelled text views and shows or hides the
 * demographic-change warning.
 */
package fragments.eRx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.eRx.models.ERXPayerModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DialogFragmentBase;
import util.utilities.ERXUtils;
import util.utilities.TextUtils;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class PrescBenefitDetailDialogFragment extends DialogFragmentBase {

    /**
     * Static, so every instance shares it and each newInstance call replaces it for all of them.
     * Unlike the selected plan, it is not put into the arguments bundle, so it is not restored
     * with them.
     */
    private static ArrayList<ERXPayerModel.PayerData> mDataList;
    private ERXPayerModel.PayerData mSelectedPlan;
    private MaterialSpinner mPlanSp;
    private TextView mWarningTv;

    public PrescBenefitDetailDialogFragment() {
    }

    /**
     * Only the selected plan goes into the arguments bundle, under "key". The list is handed over
     * through the static field.
     */
    public static PrescBenefitDetailDialogFragment newInstance(ERXPayerModel.PayerData mSelectedPlan, ArrayList<ERXPayerModel.PayerData> mDataList) {
        PrescBenefitDetailDialogFragment fragment = new PrescBenefitDetailDialogFragment();
        PrescBenefitDetailDialogFragment.mDataList = mDataList;
        Bundle args = new Bundle();
        args.putSerializable("key", mSelectedPlan);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            // If the arguments are not valid, mSelectedPlan stays null and no details are filled
            // in until the user picks a plan in the spinner.
            mSelectedPlan = (ERXPayerModel.PayerData) getSerialize("key");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.presc_benefit_detail_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);


            mAQuery.id(R.id.tv_title).text("Prescription Benefit Details");
            mAQuery.id(R.id.img_cross).clicked(v -> {
                cancelDialog();
            });

            mWarningTv = mAQuery.id(R.id.tvMsgDemographics).getTextView();

            mPlanSp = SpinnerUtil.getCustomSpinnerForDialog(getAct(), view, "Plan", R.id.sp_plan, false, null);
            // A passed-in plan shows its toString text in the spinner and fills the details right
            // away, before the adapter exists.
            if (mSelectedPlan != null) {
                SpinnerUtil.setSpinnerDefaultData(mPlanSp, mSelectedPlan.toString());
                populateData(view);
            }

            // The spinner items wrap the PayerData objects, so the callback can cast dataItem back
            // and redraw the details for the new plan.
            SpinnerUtil.setSpinnerAdapter(getAct(), mPlanSp, SpinnerUtil.getSpinnerData(mDataList), spinnerItem -> {
                mSelectedPlan = (ERXPayerModel.PayerData) spinnerItem.dataItem;
                populateData(view);
            });

        }
        // The dialog only offers a way to close it: the save button is hidden and the cancel
        // button is relabelled "Close".
        mAQuery.id(R.id.btnSave).gone();
        mAQuery.id(R.id.btnCancel).text("Close").clicked(v -> cancelDialog());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the dialog goes back to full size after it returns to the
        // foreground.
        setDialogFullSize();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private String getNonEmptyStr(String val) {
        return !TextUtils.isTextValid(val) ? " - " : val;
    }

    private void setSection(View parentView, int parentLayout, String title) {
        showView(parentLayout);
        TextView tv = (TextView) parentView.findViewById(parentLayout).findViewById(R.id.tv_title);
        tv.setText(title);
    }

    /**
     * Used by both the cross icon and the Close button.
     */
    private void cancelDialog() {
        getDialog().dismiss();
        getDialog().cancel();
    }

    /**
     * Needs a non-null mSelectedPlan. Both callers check for this, or assign it from the spinner
     * first.
     */
    private void populateData(View v) {

        TextUtils.setItemLabelText(v, R.id.tv_plan_name, "Plan Name: ", mSelectedPlan.planName);
        TextUtils.setItemLabelText(v, R.id.tv_pbm_plan_name, "PBM Plan Name: ", mSelectedPlan.pbmName);

        // Each coverage row is written only when that benefit channel is present. These views are
        // not reset, so they keep their earlier text when a newly picked plan lacks the channel.
        if (mSelectedPlan.eligibilityStatus != null) {
            if (mSelectedPlan.eligibilityStatus.pharmBenefitRetail != null)
                TextUtils.setItemLabelText(v, R.id.tv_retail, "Retail: ", TextUtils.replaceUnderscoreWSpace(mSelectedPlan.eligibilityStatus.pharmBenefitRetail.coverageStatus));

            if (mSelectedPlan.eligibilityStatus.pharmBenefitMailOrder != null)
                TextUtils.setItemLabelText(v, R.id.tv_mail, "Mail Order: ", TextUtils.replaceUnderscoreWSpace(mSelectedPlan.eligibilityStatus.pharmBenefitMailOrder.coverageStatus));

            if (mSelectedPlan.eligibilityStatus.pharmBenefitLTC != null)
                TextUtils.setItemLabelText(v, R.id.tv_ltc, "LTC: ", TextUtils.replaceUnderscoreWSpace(mSelectedPlan.eligibilityStatus.pharmBenefitLTC.coverageStatus));

            if (mSelectedPlan.eligibilityStatus.pharmBenefitSpeciality != null)
                TextUtils.setItemLabelText(v, R.id.tv_speciality, "Speciality: ", TextUtils.replaceUnderscoreWSpace(mSelectedPlan.eligibilityStatus.pharmBenefitSpeciality.coverageStatus));

        }

        TextUtils.setItemLabelText(v, R.id.tv_plan_id, "Plan Id: ", mSelectedPlan.planId);
        TextUtils.setItemLabelText(v, R.id.tv_check_id, "Check Id: ", mSelectedPlan.checkId);
        TextUtils.setItemLabelText(v, R.id.tv_group_id, "Group Id: ", mSelectedPlan.groupNum);
        TextUtils.setItemLabelText(v, R.id.tv_group_name, "Group Name: ", mSelectedPlan.groupName);
        TextUtils.setItemLabelText(v, R.id.tv_card_holder_id, "Card Holder Id: ", mSelectedPlan.policyNum);
        TextUtils.setItemLabelText(v, R.id.tv_card_holder_name, "Card Holder Name: ", mSelectedPlan.cardHolderName);
        TextUtils.setItemLabelText(v, R.id.tv_relationship, "Relationship: ", mSelectedPlan.relationship);
        TextUtils.setItemLabelText(v, R.id.tv_inter_control_num, "Interchange Control Number: ", mSelectedPlan.interChngContrNum);
        TextUtils.setItemLabelText(v, R.id.tv_member_id, "Member Id: ", mSelectedPlan.pbmUniqMemId);
        TextUtils.setItemLabelText(v, R.id.tv_bin_loc_num, "Bin Location Number: ", mSelectedPlan.binLocNum);
        TextUtils.setItemLabelText(v, R.id.tv_pcn_num, "PCN Number: ", mSelectedPlan.pcnNumber);
        TextUtils.setItemLabelText(v, R.id.tv_data_source, "Data Source: ", mSelectedPlan.dataSource);
        TextUtils.setItemLabelText(v, R.id.tv_source_network, "Source Network: ", mSelectedPlan.sourceNetwork);
        TextUtils.setItemLabelText(v, R.id.tv_publisher_id, "Publisher Id: ", mSelectedPlan.publisherId);


        // The raw conflict flag goes through the ERXUtils yes/no helper before it is shown.
        TextUtils.setItemLabelText(v, R.id.tv_pat_data_conflict, "Patient Data Conflict: ", ERXUtils.getSubsYesNo(mSelectedPlan.patDataConflict));

        // The warning is hidden first and shown again only for a valid message. This way,
        // switching to a plan without a message clears the previous plan's warning.
        goneView(R.id.tvMsgDemographics);
        if(TextUtils.isTextValid(mSelectedPlan.demographicChangeMsg)) {
            showView(R.id.tvMsgDemographics);
            mWarningTv.setText(TextUtils.getValidText(mSelectedPlan.demographicChangeMsg));
        }
    }
}
