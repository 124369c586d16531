/*
 * Creates a login account for the currently selected patient and shows the returned credentials so
 * they can be shared. Two provider-search fields write the chosen provider and nurse IDs into the
 * shared PatientCareTeamSelectionModel singleton, and createUser reads them back during
 * validation. When every check passes, PatientInvitationService.createUser runs, and its reply
 * arrives in createPatientCallback. That method stores the reply in the CreateUserResponseModel
 * singleton. On a valid code it opens a dialog that reads the credentials from that same
 * singleton, and from there the user can share them by email or close the dialog and leave the
 * screen.
 */
package fragments.Patients.PatientInvite.Util.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.shareData.utils.ShDataUtilNEW;
import fragments.Demographic.Caregivers.models.PatientCareTeamSelectionModel;
import fragments.Patients.PatientInvite.Util.models.CreateUserResponseModel;
import fragments.Patients.PatientInvite.Util.services.PatientInvitationService;
import fragments.Patients.PatientInvite.Util.util.PatientInviteTypeEnum;

import models.Patient;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.NavigationDirections;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;
import util.utilities.volley.ServiceUtil;

public class InvitePatientViaCreateUserFragment extends BaseFragment {

    /**
     * Handles returned by the provider and nurse search setup. The selected IDs themselves are
     * kept in PatientCareTeamSelectionModel, not in these fields.
     */
    private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider mReferringLayout;
    private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider mNurseLayout;

    private PatientInvitationService mInvitationService;
    private NavigationDirections mNavigationDirection;

    /**
     * Bound in initViews, which onViewCreated calls before the Save button is wired, so createUser
     * never sees unbound fields.
     */
    private EditText mEtUser, mEtPassword, mEtPasswordConfirm;

    /**
     * Stores the directions under "direction_key", which onCreate reads back. A fragment built any
     * other way has no arguments for onCreate to read.
     */
    public static InvitePatientViaCreateUserFragment newInstance(NavigationDirections directions) {
        InvitePatientViaCreateUserFragment fragment = new InvitePatientViaCreateUserFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("direction_key", directions);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavigationDirection = (NavigationDirections) getArguments().getSerializable("direction_key");
        mInvitationService = new PatientInvitationService(getAct());
        // Captures the app-wide selected patient once at creation, so a later change of selection
        // does not affect this screen.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_patient_create_user, container, false);
        // Scopes mAQuery to this layout so later id(...) lookups resolve inside this fragment's
        // view.
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    /**
     * Wires both search fields to the shared care-team singleton: picking an entry stores its
     * provider ID, and the clear (cross) button resets the ID to null. createUser later needs at
     * least one of the two IDs to be non-null.
     */
    private void intProviderNurseView() {
        mReferringLayout = ProviderSearchLayoutUtil.getInstance()
                .setSearchLayoutData("Provider", getActivity(), R.id.autoCompleteProvider,
                        false, new ProviderSearchEventCallback() {
                    @Override
                    public void onProviderSearchCallback(ProviderSearchModel selected) {
                        PatientCareTeamSelectionModel.getInstance().doctorId = selected.getProviderId();
                    }

                    @Override
                    public void onCrossClick() {
                        PatientCareTeamSelectionModel.getInstance().doctorId = null;
                    }
                }).setSearchLayout(ProviderSearchType.DEFAULT);

        mNurseLayout = ProviderSearchLayoutUtil.getInstance()
                .setSearchLayoutData("Nurse", getActivity(), R.id.autoCompleteNurse,
                        false, new ProviderSearchEventCallback() {
                    @Override
                    public void onProviderSearchCallback(ProviderSearchModel selected) {
                        PatientCareTeamSelectionModel.getInstance().nurseId = selected.getProviderId();
                    }

                    @Override
                    public void onCrossClick() {
                        PatientCareTeamSelectionModel.getInstance().nurseId = null;
                    }
                }).setSearchLayout(ProviderSearchType.ATTENDING_NURSE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        intProviderNurseView();
        mAQuery.id(R.id.btnSave).clicked(btn -> createUser());
        mAQuery.id(R.id.btnCancel).clicked(v -> onCustomBackPress());
    }

    // validation check start
    private void createUser() {
        // Reads all three inputs first, then applies the checks in order, stopping at the first
        // failure so only one toast is shown.
        String userName = TextUtils.getFieldText(mEtUser);
        String password = TextUtils.getFieldText(mEtPassword);
        String confirmPassword = TextUtils.getFieldText(mEtPasswordConfirm);

        if (!TextUtils.isValidValues(userName)) {
            showToast("Please enter username");
            return;
        }

        // Example: "abc" has length 3 and is rejected here, while "abcd" passes.
        if (userName.length() < 4) {
            showToast("Username should not be less than 4 characters");
            return;
        }


        if (!TextUtils.isValidValues(password)) {
            showToast("Please enter Password");
            return;
        }

        if (password.length() < 8) {
            showToast("Password should not be less than 8 characters");
            return;
        }

        if (!TextUtils.isValidValues(confirmPassword)) {
            showToast("Please confirm Password");
            return;
        }

        // The confirmation must equal the password exactly; "secret12" against "Secret12" fails
        // here.
        if (!TextUtils.areTwoStringEqual(password, confirmPassword)) {
            showToast("Password does not match");
            return;
        }

        // Passes when either ID is set. For example, doctorId null with a nurse chosen is
        // accepted, but both null is rejected.
        if (!TextUtils.isAnyValidValues(PatientCareTeamSelectionModel.getInstance().doctorId, PatientCareTeamSelectionModel.getInstance().nurseId)) {
            showToast("Please select Provider or Nurse");
            return;
        }

        // The CallBack names createPatientCallback as the method that receives the response, which
        // is why that method is public.
        mInvitationService.createUser(getPatPid(), userName, password, new CallBack(this, "createPatientCallback"), true);

    }
    // validation check end


    public void createPatientCallback(Object callie, Object responseObj) {
        CreateUserResponseModel.getInstance().setList((CreateUserResponseModel) responseObj);
        String status = CreateUserResponseModel.getInstance().response.code + NONE;
        showToast(ServiceUtil.getServiceMsg(CreateUserResponseModel.getInstance().response.message));
        if (ServiceUtil.isValidCode(status)) {
            showClipBoardDialog();
        }
    }

    /**
     * Builds the credentials popup from a custom layout and shows its bottom buttons, relabelled
     * as Share and Cancel.
     */
    public void showClipBoardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        LayoutInflater layoutInflater = getAct().getLayoutInflater();
        View custView = layoutInflater.inflate(R.layout.popup_for_cretientals, null);
        builder.setView(custView);
        AlertDialog dialog = builder.create();
        AQuery aQuery = new AQuery(getAct(), custView);
        showView(aQuery, R.id.llBottomButtons);

        TextView tUserName = custView.findViewById(R.id.patient_username_tv);
        TextView tPatientPwd = custView.findViewById(R.id.patient_userpassword_tv);

        // Each label is filled only when the reply is valid and that field has text; otherwise the
        // layout's default text remains.
        if (CreateUserResponseModel.getInstance().isValidObject()) {
            if (TextUtils.isTextValid(CreateUserResponseModel.getInstance().response.data.userName)) {
                tUserName.setText("Username: " + CreateUserResponseModel.getInstance().response.data.userName);
            }

            if (TextUtils.isTextValid(CreateUserResponseModel.getInstance().response.data.password)) {
                tPatientPwd.setText("Password: " + CreateUserResponseModel.getInstance().response.data.password);
            }
        }

        // Share passes the returned data object to the email dialog when the reply is valid, then
        // dismisses the popup. The user stays on this screen.
        aQuery.id(R.id.btnSave).text("Share").clicked(btn -> {
            if (CreateUserResponseModel.getInstance().isValidObject()){
                shareBillViaEmailDialog(CreateUserResponseModel.getInstance().response.data);
            }
            dialog.dismiss();
        });

        // Cancel closes the popup and also pops this fragment, ending the flow.
        aQuery.id(R.id.btnCancel).text(DialogUtil.CANCEL).clicked(btn -> {
            dialog.dismiss();
            popupBack();
        });

        DialogUtil.show(dialog, getActivity());
    }

    /**
     * Opens the shared email dialog titled "Share Credentials" for the returned account data. The
     * two NONE arguments leave the remaining text parameters unset.
     */
    private void shareBillViaEmailDialog(Patient patient) {
        ShDataUtilNEW.Companion.getInstance().showEmailDialogFragment(this, "Share Credentials", NONE, NONE, patient, false,true);
    }

    private void initViews() {
        mEtUser = Util.getFloatingLabelInput(mAQuery, "User Name", R.id.et_user_name, 10, true);
        mEtPassword = Util.getPasswordFloatingInput(mAQuery, "New password", R.id.et_password, 30, true);
        mEtPasswordConfirm = Util.getPasswordFloatingInput(mAQuery, "Confirm password", R.id.et_password_confirm, 30, true);
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText(PatientInviteTypeEnum.CREATE_USER.getTitle());
    }

    @Override
    public void onCustomBackPress() {
        // If any of the three fields holds text, the user must confirm the discard first, and only
        // choice 0 proceeds. When all three are empty, the screen closes at once.
        if (TextUtils.isAnyValidEtString(mEtUser, mEtPassword, mEtPasswordConfirm)) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, which -> {
                if (which == 0) {
                    super.onCustomBackPress();
                }
            });
        } else {
            super.onCustomBackPress();
        }
    }
}
