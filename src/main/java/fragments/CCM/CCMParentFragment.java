/*
 * Entry screen for a patient's CCM: it goes to the dashboard when the patient's ccmStatus is
 * ACTIVE, and otherwise asks whether the patient is billable and then opens the enrollment
 * questionnaire. A switch toggles the status on the server. mCmdStatus carries the requested value
 * from the switch listener to changeStatusDataCallBack, which then updates the patient's ccmStatus
 * and navigates. The toolbar's third title is set in onStart and cleared in onPause.
 */
package fragments.CCM;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import models.GeneralModel;
import models.Patient;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.CCMUtils;
import util.utilities.DialogUtil;
import util.utilities.NavigationDirections;
import util.utilities.navDrawer.NavToolBar;

public class CCMParentFragment extends BaseFragment {

    private Switch mCCMSwitch;
    private CCMService ccmService;

    /**
     * Holds "0" or "1", the value most recently sent by the switch listener; the callback reads it
     * to choose the next screen.
     */
    private String mCmdStatus = "0";

    public CCMParentFragment() {
        // Required empty public constructor
    }

    /**
     * onCreate reads the patient back from this bundle key, so the fragment must be created
     * through this factory.
     */
    public static CCMParentFragment getInstance(Patient selectedPatient) {
        CCMParentFragment fragment = new CCMParentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("patientPassingKey", selectedPatient);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
        ccmService = new CCMService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccm_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);
        mCCMSwitch = (Switch) view.findViewById(R.id.ccmSwitch);
        // The checked state is set before the listener is attached, so the initial state sends no
        // status change to the server.
        mCCMSwitch.setChecked(mSelectedPatient.ccmStatus.equals(CCMUtils.CCMStatus.ACTIVE));


        if (mCCMSwitch.isChecked()) {
            BaseActivity.replaceFragmentByTag(getActivity(), CCMDashboardFragment.newInstance());

        } else {
            showBillablePatientConfirmation();
        }

        mCCMSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example: turning the switch on sends "1"; on success the patient becomes ACTIVE
                // and the billable dialog is shown.
                mCmdStatus = isChecked ? "1" : "0";
                ccmService.changeStatus(mSelectedPatient.pid, mCmdStatus, new CallBack(CCMParentFragment.this, "changeStatusDataCallBack"));

                if (isChecked) {
                    mAQuery.id(R.id.chronicTitleTextView).getTextView().setVisibility(View.GONE);
                } else {
                    mAQuery.id(R.id.chronicTitleTextView).getView().setVisibility(View.GONE);
                }

            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("CCM Dashboard", mSelectedPatient, false);
        // Shows CCM as the toolbar's third title while this screen is visible; onPause clears it
        // again.
        DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_CCM);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        DocToMeApplication.prefs.setActionBarThirdItem("");
    }

    /**
     * The code is compared without a null guard, so the response must carry one. On any other code
     * nothing is navigated and ccmStatus is left as it was.
     */
    public void changeStatusDataCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String errorCode = GeneralModel.getInstance().response.code;
        boolean success = errorCode.equalsIgnoreCase("0");
        if (success) {

            // "0" (switched off) opens the dashboard and marks the patient INACTIVE; "1" asks the
            // billable question and marks the patient ACTIVE.
            if (mCmdStatus.equalsIgnoreCase("0")) {
                BaseActivity.replaceFragmentByTag(getActivity(), CCMDashboardFragment.newInstance());
                mSelectedPatient.ccmStatus = CCMUtils.CCMStatus.INACTIVE;
            } else {
                showBillablePatientConfirmation();
                mSelectedPatient.ccmStatus = CCMUtils.CCMStatus.ACTIVE;
            }

        }
    }

    /**
     * Both answers open the enrollment questionnaire; the last argument is true for Yes and false
     * for No.
     */
    private void showBillablePatientConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Billable");
        builder.setMessage("Is " + mSelectedPatient.getName() + " billable for CCM i.e. has Medicare Insurance? ");

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
                BaseActivity.replaceFragmentByTag(getActivity(), CCMQuestionnaireFragment.newInstance(NavigationDirections.CCM_ENROLLMENT, false));

            }
        });

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
                BaseActivity.replaceFragmentByTag(getActivity(), CCMQuestionnaireFragment.newInstance(NavigationDirections.CCM_ENROLLMENT, true));

            }
        });

        DialogUtil.show(builder.create(), getActivity());

    }

}
