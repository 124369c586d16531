/*
 * Shown when the user may not view the selected patient. If the emergency-access ACL flag is set,
 * it offers a break-the-glass button and a cancel button. Otherwise it shows a plain denial and
 * hides both buttons. Breaking the glass leaves this screen, resets the AWV flow and the summary
 * caches, opens the patient pager and requests emergency access for the patient.
 */
package fragments.Patients;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.Users.UserService;

import util.utilities.AppData;
import util.utilities.DataUtil;

public class EmergencyAccessFragment extends BaseFragment {

    private UserService mUserService;

    public static EmergencyAccessFragment newInstance() {
        Bundle args = new Bundle();
        EmergencyAccessFragment fragment = new EmergencyAccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The service and patient are set only when a valid activity is attached, so without one
        // mUserService stays null.
        if (isValidAct()) {
            mUserService = new UserService(getAct());
            mSelectedPatient = AppData.getInstance().getSelectedPatient();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(
                R.layout.fragment_emergency_access, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(view);




        if (GlobalACLModel.getInstance().isEmergencyAccess()) {
            mAQuery.id(R.id.emergencyAccessTv).textColorId(com.zaltero.sdk.R.color.red).text("You don’t have permission to access this patient’s information. If this is an emergency, please break the glass to get access.");
            // In order: this screen is popped, the AWV flag and summary caches are reset, and the
            // pager replaces it, all before the access request goes out. The request shows no
            // progress dialog, and its callback targets this fragment by name.
            mAQuery.id(R.id.btnEmergencyAccess).text("Break the glass / Get emergency access").clicked(v -> {
                if (isValidAct()) {
                    popupBack();
                    DocToMeApplication.prefs.setAWVFlow(false);
                    DataUtil.clearSummaryData();
                    DataUtil.clearAllSummaryData();
                    BaseActivity.replaceFragmentByTag(getAct(), PatientPagerFragment.newInstance());
                    mUserService.getEmergencyAccess(mSelectedPatient.pid, new CallBack(EmergencyAccessFragment.this, "getEmergencyAccessCallback"), false);
                }
            });
            // Cancel only pops this screen off the back stack.
            mAQuery.id(R.id.btnCancel).clicked(v -> popupBack());

        } else {
            mAQuery.id(R.id.emergencyAccessTv).textColorId(com.zaltero.sdk.R.color.red).text("You don’t have permission to access this patient’s information.");
            // Without emergency access the whole button row is hidden, leaving only the message.
            mAQuery.id(R.id.lytButtons).gone();
        }
    }


    public void getEmergencyAccessCallback(Object caller, Object result) {
    }
}
