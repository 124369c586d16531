/*
 * Shows a patient's insurance details for three tiers (primary, secondary and tertiary), each with
 * a group number, plan name and policy number. Once the view exists, the fragment sets the header
 * title, binds the nine text fields and fills them from the DemographicsModel singleton. It makes
 * no network request itself, so the model's response must already be loaded before this view is
 * created. When the view is destroyed, the field and AQuery references are cleared; the fragment
 * rebuilds them from the model if its view is created again.
 */
package fragments.Demographic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import models.DemographicsModel;

import org.evsarix.carecinch.R;

import util.utilities.Util;

public class DemographicsInsuranceFragment extends BaseFragment {

    private AQuery mAQuery;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    //Layout variables
    private EditText tvPrimaryGroupNumber, tvPrimaryPlaneName, tvPrimaryPolicyNumber;
    private EditText tvSecondaryGroupNumber, tvSecondaryPlaneName, tvSecondaryPolicyNumber;
    private EditText tvTertiaryGroupNumber, tvTertiaryPlaneName, tvTertiaryPolicyNumber;

    public DemographicsInsuranceFragment() {
    }

    /**
     * No argument bundle is attached, because all displayed data comes from the DemographicsModel
     * singleton rather than from fragment arguments.
     */
    public static DemographicsInsuranceFragment newInstance() {
        DemographicsInsuranceFragment fragment = new DemographicsInsuranceFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_demographic_insurance, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The AQuery is scoped to the inflated view, so the id lookups below and in initView
        // resolve inside this fragment's layout.
        mAQuery = new AQuery(getActivity(), view);
        mAQuery.id(R.id.tvTitle).text("Insurance");

        // initView must run before populateInsuranceData, otherwise the setText calls would hit
        // still-null fields.
        initView();
        populateInsuranceData();
    }

    /**
     * Each call binds one layout id to a labelled input and keeps the returned EditText; the same
     * three labels repeat for each tier, told apart only by their ids.
     */
    private void initView() {

        //Primary
        tvPrimaryGroupNumber = Util.getDisableFloatingInput(mAQuery, "Group number", R.id.tvPrimaryGroupNumber, false, null, true);
        tvPrimaryPlaneName = Util.getDisableFloatingInput(mAQuery, "Plan name", R.id.tvPrimaryPlaneName, false, null, true);
        tvPrimaryPolicyNumber = Util.getDisableFloatingInput(mAQuery, "Policy number", R.id.tvPrimaryPolicyNumber, false, null, true);

        //Secondary
        tvSecondaryGroupNumber = Util.getDisableFloatingInput(mAQuery, "Group number", R.id.tvSecondaryGroupNumber, false, null, true);
        tvSecondaryPlaneName = Util.getDisableFloatingInput(mAQuery, "Plan name", R.id.tvSecondaryPlaneName, false, null, true);
        tvSecondaryPolicyNumber = Util.getDisableFloatingInput(mAQuery, "Policy number", R.id.tvSecondaryPolicyNumber, false, null, true);

        //Tertiary
        tvTertiaryGroupNumber = Util.getDisableFloatingInput(mAQuery, "Group number", R.id.tvTertiaryGroupNumber, false, null, true);
        tvTertiaryPlaneName = Util.getDisableFloatingInput(mAQuery, "Plan name", R.id.tvTertiaryPlaneName, false, null, true);
        tvTertiaryPolicyNumber = Util.getDisableFloatingInput(mAQuery, "Policy number", R.id.tvTertiaryPolicyNumber, false, null, true);

    }

    private void populateInsuranceData() {

        // Only data and insurance are null-checked; response itself is dereferenced directly, so
        // it must be non-null by the time the view is created.
        if (DemographicsModel.getInstance().response.data != null && DemographicsModel.getInstance().response.data.insurance != null) {

            // Each tier is checked on its own, so a missing secondary or tertiary block leaves
            // only that tier's three fields unfilled while the others are still shown.
            if (DemographicsModel.getInstance().response.data.insurance.primary != null) {
                DemographicsModel.Primary primary = DemographicsModel.getInstance().response.data.insurance.primary;

                tvPrimaryGroupNumber.setText(primary.group_number);
                tvPrimaryPlaneName.setText(primary.plan_name);
                tvPrimaryPolicyNumber.setText(primary.policy_number);
            }

            if (DemographicsModel.getInstance().response.data.insurance.secondary != null) {
                DemographicsModel.Secondary secondary = DemographicsModel.getInstance().response.data.insurance.secondary;

                tvSecondaryGroupNumber.setText(secondary.group_number);
                tvSecondaryPlaneName.setText(secondary.plan_name);
                tvSecondaryPolicyNumber.setText(secondary.policy_number);
            }
            if (DemographicsModel.getInstance().response.data.insurance.tertiary != null) {
                DemographicsModel.Tertiary tertiary = DemographicsModel.getInstance().response.data.insurance.tertiary;

                tvTertiaryGroupNumber.setText(tertiary.group_number);
                tvTertiaryPlaneName.setText(tertiary.plan_name);
                tvTertiaryPolicyNumber.setText(tertiary.policy_number);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The references are dropped before the base teardown so the destroyed view hierarchy is
        // not kept alive through this fragment while it stays in memory, for example on the back
        // stack.
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        try {
            mAQuery = null;
            tvPrimaryGroupNumber = null;
            tvPrimaryPlaneName = null;
            tvPrimaryPolicyNumber = null;
            tvSecondaryGroupNumber = null;
            tvSecondaryPlaneName = null;
            tvSecondaryPolicyNumber = null;
            tvTertiaryGroupNumber = null;
            tvTertiaryPlaneName = null;
            tvTertiaryPolicyNumber = null;
        } catch (Exception e) {

        }
    }
}
