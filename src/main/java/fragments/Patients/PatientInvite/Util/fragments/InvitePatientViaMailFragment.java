/*
 * Collects an email, a phone number and a provider or nurse choice, then sends an email invitation
 * for the currently selected patient. onCreate reads the navigation direction from the arguments
 * and the selected patient from AppData, and onViewCreated builds the inputs and two search boxes.
 * The search boxes write chosen ids into the shared PatientCareTeamSelectionModel singleton, and
 * inviteUser reads them back from there after validating the fields. Sending goes through
 * CareGiversUtil, which first checks whether the email already exists, and the result code of the
 * sending call decides whether the screen closes.
 */
package fragments.Patients.PatientInvite.Util.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Demographic.Caregivers.models.ExistingCareGiverItemModel;
import fragments.Demographic.Caregivers.models.ExistingCareGiverListModel;
import fragments.Demographic.Caregivers.models.PatientCareTeamSelectionModel;
import fragments.Demographic.Caregivers.util.CareGiversUtil;
import fragments.Patients.PatientInvite.Util.services.PatientInvitationService;
import fragments.Patients.PatientInvite.Util.util.PatientInviteTypeEnum;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.NavigationDirections;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;
import util.utilities.volley.ServiceUtil;

public class InvitePatientViaMailFragment extends BaseFragment {
private PatientInvitationService mInvitationService;

private EditText mEtEmail, mEtPhone;
private CompoundButton chkConfirmation;
private String mPhoneNumber;
private NavigationDirections mNavigationDirection;

private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider mReferringLayout;
private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider mNurseLayout;

/**
 * Stores the direction under "direction_key", the same key onCreate reads, so the two strings must
 * stay identical.
 */
public static InvitePatientViaMailFragment newInstance(NavigationDirections direction) {
    InvitePatientViaMailFragment fragment = new InvitePatientViaMailFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("direction_key", direction);
    fragment.setArguments(bundle);
    return fragment;
}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getArguments() is only set by newInstance, so creating this fragment any other way makes
    // this line throw a NullPointerException.
    mNavigationDirection = (NavigationDirections) getArguments().getSerializable("direction_key");
    mInvitationService = new PatientInvitationService(getAct());
    // Cached so initViews can prefill the phone and email fields from this patient.
    mSelectedPatient = AppData.getInstance().getSelectedPatient();
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_invite_patient_via_email, container, false);
    // Binding AQuery to the inflated view makes later id lookups in initViews search this layout.
    mAQuery = new AQuery(getActivity(), view);
    return view;
}

@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Must run before the listeners below, because inviteUser reads mEtEmail and chkConfirmation,
    // which initViews assigns.
    initViews();
    intProviderNurseView();

    // Button listeners
    mAQuery.id(R.id.btnSave).text(AppHint.INVITE).clicked(v -> inviteUser());
    mAQuery.id(R.id.btnCancel).clicked(v -> onCustomBackPress());
}

/**
 * Neither box keeps its selection locally; each callback sets or clears one id in the
 * PatientCareTeamSelectionModel singleton, which inviteUser reads at send time.
 */
private void intProviderNurseView() {
    //Custom Layout
    mReferringLayout = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Provider", getActivity(), R.id.autoCompleteProvider, false, new ProviderSearchEventCallback() {
        @Override
        public void onProviderSearchCallback(ProviderSearchModel data) {
            PatientCareTeamSelectionModel.getInstance().doctorId = data.getProviderId();
        }

        @Override
        public void onCrossClick() {
            // Resetting to null makes the cleared choice fail the provider-or-nurse check in
            // inviteUser.
            PatientCareTeamSelectionModel.getInstance().doctorId = null;
        }
    }).setSearchLayout(ProviderSearchType.DEFAULT);

    mNurseLayout = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Nurse", getActivity(), R.id.autoCompleteNurse, false, new ProviderSearchEventCallback() {
        @Override
        public void onProviderSearchCallback(ProviderSearchModel data) {
            PatientCareTeamSelectionModel.getInstance().nurseId = data.getProviderId();
        }

        @Override
        public void onCrossClick() {
            PatientCareTeamSelectionModel.getInstance().nurseId = null;
        }
    }).setSearchLayout(ProviderSearchType.ATTENDING_NURSE);

}

private void inviteUser() {
    String email = TextUtils.getFieldText(mEtEmail).trim(), phone = mPhoneNumber;
    if (email.length() <= 0) {
        showToast("Please enter email.");
        return;
    }

    if (!Util.isValidMail(email)) {
        showToast("Please enter valid Email");
        return;
    }

    if (phone.length() <= 0) {
        showToast("Please enter phone number.");
        return;
    }

    if (!TextUtils.isPhoneNumberLimitValid(phone)) {
        showToast("Please enter valid phone number.");
        return;
    }

    // Passes when at least one of the doctor and nurse ids is accepted by isAnyValidValues.
    if (!TextUtils.isAnyValidValues(PatientCareTeamSelectionModel.getInstance().doctorId, PatientCareTeamSelectionModel.getInstance().nurseId)) {
        showToast("Please select Provider or Nurse");
        return;
    }
    // The checkbox is sent as the string "1" or "0".
    String confirmation = (chkConfirmation.isChecked()) ? "1" : "0";

    // When the email exists and the existing-caregiver list is valid, the user is asked first, and
    // on accept the invite uses that entry's email and phone rather than the typed ones, while
    // declining clears the email field. With an existing email but no valid list, the typed values
    // are sent.
    CareGiversUtil.getInstance().checkExistingEmailUser(getAct(), true, email, true, isExist -> {
        if (isExist) {
            if (ExistingCareGiverListModel.getInstance().isValidData()) {
                ExistingCareGiverItemModel model = ExistingCareGiverListModel.getInstance().getFirstProvider();
                // With no first provider entry the flow ends with no message shown.
                if (model == null) {
                    return;
                }
                CareGiversUtil.getInstance().showAlreadyExistingDialog(getAct(), model, response -> {
                    if (DialogUtil.isAccept(response)) {
                        CareGiversUtil.getInstance().inviteViaEmail(getAct(), getPatPid(), model.getEmail(), model.getPhone(), confirmation, PatientCareTeamSelectionModel.getInstance().doctorId, PatientCareTeamSelectionModel.getInstance().nurseId, isComplete -> onApiCallback());
                    } else {
                        clearEmailFieldData();
                    }
                });
            } else {
                CareGiversUtil.getInstance().inviteViaEmail(getAct(), getPatPid(), email, phone, confirmation, PatientCareTeamSelectionModel.getInstance().doctorId, PatientCareTeamSelectionModel.getInstance().nurseId, isComplete -> onApiCallback());

            }
        }
    });
}

/**
 * The screen closes only when the general result code is valid, but the server's general message
 * is shown in both cases.
 */
private void onApiCallback() {
    if (ServiceUtil.isGeneralCodeValid()) {
        popupBack();
    }
    showToast(Constants.getGeneralMsg());
}

private void clearEmailFieldData() {
    if (mEtEmail != null) {
        mEtEmail.setText(NONE);
    }
}

private void initViews() {
    // Starts as an empty string so the length check in inviteUser works before the mask listener
    // reports anything.
    mPhoneNumber = "";
    mEtEmail = Util.getEmailFloatingInput(mAQuery, "Email", R.id.etEmailAddress, 0, true);
    mEtPhone = Util.getPhoneFloatingInput(mAQuery, AppHint.PHONE_NUMBER, R.id.etInvokePhone, 0, true);

    String patPhone = (mSelectedPatient != null) ? mSelectedPatient.phoneCell : NONE;
    patPhone = TextUtils.getValidText(patPhone);
    // The mask listener overwrites mPhoneNumber on each change, and patPhone seeds the field with
    // the patient's cell number.
    PhoneNumberMaskUtil.setMaskListener(mEtPhone, patPhone, mPhoneNumber -> this.mPhoneNumber = mPhoneNumber);

    // The email is prefilled only when isValidPat() holds, otherwise the field starts empty.
    mEtEmail.setText(isValidPat() ? ((Patient) mSelectedPatient).email : "");
    chkConfirmation = (CheckBox) mAQuery.id(R.id.chkConfirmation).getView();
}

@Override
public void onStart() {
    super.onStart();
    setTitleBarBelowText(PatientInviteTypeEnum.INVITE_VIA_EMAIL.getTitle());
}

@Override
public void onCustomBackPress() {
    // Asks for confirmation only if either field has text, and leaves only when the dialog returns
    // 0.
    if (TextUtils.isAnyValidEtString(mEtEmail, mEtPhone))
        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, which -> {
            if (which == 0) {
                super.onCustomBackPress();
            }
        });
    else
        super.onCustomBackPress();
}

@Override
public void showHideKeyboard(boolean isShown) {
    handleKeyboard(isShown, R.id.llBottomButtons);
}
}
