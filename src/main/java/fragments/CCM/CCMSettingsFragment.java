/*
 * Shows a switch for a patient's CCM status and, when the user toggles it, asks for confirmation
 * before revoking CCM through the chronic disease service. The switch starts disabled and
 * unchecked when the patient has a known status that is not active. After a successful revoke, the
 * fragment marks the cached patient inactive and replaces itself with the patient pager.
 */
package fragments.CCM;

import activities.BaseActivity;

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
import fragments.Patients.PatientPagerFragment;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ChronicDMService;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;

public class CCMSettingsFragment extends BaseFragment {

    /**
     * String-coded state fields, each starting at "0".
     */
    private String ccmStatus = "0";
    private String confirmation = "0";
    private String enableDisable = "0";
    private ChronicDMService mChronicDMService;
    private PatientService patientService;
    private Switch mCCMSwitch;

    public static CCMSettingsFragment getInstance() {
        return new CCMSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selected patient is read once here, and onStart and the switch listener use its pid,
        // name and status.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mChronicDMService = new ChronicDMService(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("CCM Settings", mSelectedPatient, false);
        setHeaderImage(false, mSelectedPatient.pid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        patientService = new PatientService(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_ccm_setting, container, false);
        mAQuery = new AQuery(getActivity(), rootView);
        mCCMSwitch = (Switch) rootView.findViewById(R.id.switchCCMStatus);

        // A missing or invalid status leaves the switch as the layout sets it and enabled; only a
        // known non-active status locks it off.
        if (mSelectedPatient != null && TextUtils.isValidValues(mSelectedPatient.ccmStatus) &&
                !(mSelectedPatient.ccmStatus.equalsIgnoreCase(CCMUtils.CCMStatus.ACTIVE))) {
            mCCMSwitch.setChecked(false);
            mCCMSwitch.setEnabled(false);
        }

        // Any change of state, in either direction, opens the revoke dialog, but only when the
        // patient has a valid name.
        mCCMSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (TextUtils.isTextValid(mSelectedPatient.getName())) {
                    showRevokeConfirmDialog(mSelectedPatient.getName(), !isChecked);
                }
            }
        });
        return rootView;
    }

    /**
     * The dialog cannot be cancelled, so one of the two buttons must be used. Yes calls revokeCCM
     * with the patient's pid, and No puts the switch back on.
     */
    private void showRevokeConfirmDialog(String patientName, final boolean enable_disable) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("CCM Revoke Confirmation!");
        builder.setMessage("Are you sure, you want to revoke CCM for " + patientName);
        builder.setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                        dialog.cancel();
                        mChronicDMService.revokeCCM(mSelectedPatient.pid, new CallBack(CCMSettingsFragment.this, "revokeCCMCallBack"));
                    }
                })
                .setNegativeButton("No", (dialog, id) -> {
                    mCCMSwitch.setChecked(true);
                    dialog.dismiss();
                    dialog.cancel();
                });

        final AlertDialog alert = builder.create();
        DialogUtil.show(alert, getActivity());
    }

    /**
     * Called by name through CallBack. On response code "0" it updates the in-memory patient's
     * status before navigating, so the next screen sees the patient as inactive.
     */
    public void revokeCCMCallBack(Object target, Object modelObject) {
        GeneralModel.getInstance().setList((GeneralModel) modelObject);
        String code = "" + GeneralModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0")) {
            mSelectedPatient.ccmStatus = CCMUtils.CCMStatus.INACTIVE;
            BaseActivity.replaceFragmentByTag(getActivity(), PatientPagerFragment.newInstance());
        }
    }

    /**
     * On code "0" it shows a fixed success message; otherwise it shows the server's message text.
     */
    public void patientPortalCallBack(Object target, Object modelObject) {
        GeneralModel.getInstance().setList((GeneralModel) modelObject);
        String code = "" + GeneralModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Status update successfully");
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "" + GeneralModel.getInstance().response.message);
        }
    }

}
