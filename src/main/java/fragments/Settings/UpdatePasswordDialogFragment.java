/*
 * Shows a non-cancelable dialog in which the user enters the current password, a new one and its
 * confirmation, checks them locally and sends them through UserService.updatePassword. The boolean
 * passed to newInstance travels in the arguments bundle and is read into mIsFromHome in onCreate;
 * it later decides what success and cancel do. The server reply arrives in updatePasswordCallBack,
 * which stores it in the UpdatePasswordModel singleton, saves the new expiration date and closes
 * the dialog, or shows an error dialog. With mIsFromHome set, the user can leave only by changing
 * the password or by confirming a logout.
 */
package fragments.Settings;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import interfaces.DialogOptionCallBack;

import models.UpdatePasswordModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.Users.UserService;

import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.NetworkUtil;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.navDrawer.NavToolBar;

public class UpdatePasswordDialogFragment extends DialogFragmentBase implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the flag and onCreate reads it back.
     */
    private static final String PASS_FROM_KEY = "passingValueKey";
    private AQuery mAQuery;
    private UserService mUserService;
    private EditText currentPasswordEditText, newPasswordEditText, confirmPasswordEditText;
    /**
     * Read from the arguments and false when none were given; when true, success also unlocks the
     * drawers and resumes MainActivity navigation, and cancel asks before logging out.
     */
    private boolean mIsFromHome;

    /**
     * Passing the flag through setArguments rather than a field set by the caller lets it survive
     * the framework recreating the fragment.
     */
    public static UpdatePasswordDialogFragment newInstance(boolean isFromExpire) {
        UpdatePasswordDialogFragment dialogFragment = new UpdatePasswordDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(PASS_FROM_KEY, isFromExpire);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
        mUserService = new UserService(getActivity());
        if (getArguments() != null) {
            mIsFromHome = getArguments().getBoolean(PASS_FROM_KEY, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Turning off both back-button cancel and outside-touch cancel leaves the two buttons as
        // the only way to close the dialog, which the forced-change flow depends on.
        if (getDialog() != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated without a parent because the AlertDialog builder supplies the container through
        // setView.
        View rootView = (View) (LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.setting_change_password_layout, null, false));
        mAQuery = new AQuery(getActivity(), rootView);
        initViews(rootView);
        builder.setView(rootView);
        Logger.log("UpdatePasswordDialogFragment::: onCreateDialog");
        return builder.create();
    }

    /**
     * Method call to initialize all views
     */
    private void initViews(View rootView) {
		/* set password text boxes */
        currentPasswordEditText = Util.getPasswordFloatingInput(mAQuery, "Current password", R.id.setting_dialog_currentPassword, 30, true);
        newPasswordEditText = Util.getPasswordFloatingInput(mAQuery, "New password", R.id.setting_dialog_newPassword, 30, true);
        confirmPasswordEditText = Util.getPasswordFloatingInput(mAQuery, "Confirm password", R.id.setting_dialog_confirmPassword, 30, true);


		/* Cancel button click */
        Button cancelBtn = (Button) rootView.findViewById(R.id.btnCancel);

		/* Update button click */
        Button updateButton = (Button) rootView.findViewById(R.id.btnSave);

        cancelBtn.setBackgroundResource(R.drawable.apptheme_btn_default_holo_light);
        updateButton.setBackgroundResource(R.drawable.apptheme_btn_default_holo_light);

        cancelBtn.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
        }
    }

    /**
     * Hides the keyboard first, then closes only if the dialog is still showing, so a call after
     * dismissal does nothing.
     */
    private void cancelDialog() {
        Util.hideKeyboardOfEditText(currentPasswordEditText, getActivity());
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().cancel();
            getDialog().dismiss();
            dismiss();
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast, so only one message shows at
     * a time and nothing is sent until every check passes.
     */
    private void updatePassword() {

        String currentPassword = currentPasswordEditText.getText().toString();
        String newPassword = newPasswordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();

        if (currentPassword.isEmpty() || currentPassword.length() == 0) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please enter old password");
            return;
        }

        if (newPassword.isEmpty()) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please enter new password");
            return;
        }
        // Only the new password's length is checked here: "abc1234" (7 characters) is rejected,
        // "abc12345" (8) passes.
        if (newPassword.length() < 8) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Password must be at least 8 characters.");
            return;
        }

        if (confirmPassword.isEmpty()) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Confirm new password");
            return;
        }

        // Case-sensitive exact match, so "Secret123" and "secret123" count as different.
        if (!confirmPassword.equals(newPassword)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Confirm password does not match with new password");
            return;
        }

        // The string matches the name of the public method updatePasswordCallBack below, which
        // handles the reply.
        mUserService.updatePassword(currentPassword, newPassword, new CallBack(this, "updatePasswordCallBack"), true);
    }

    public void updatePasswordCallBack(Object caller, Object data) {
        UpdatePasswordModel.getInstance().setList((UpdatePasswordModel) data);

        // Concatenating with "" turns a null code into the text "null", which fails the "0" test
        // and goes to the error branch instead of throwing.
        String code = "" + UpdatePasswordModel.getInstance().response.code;
        // Html.fromHtml turns any markup in the server message into plain text before it reaches
        // the toast or the error dialog.
        String message = "" + Html.fromHtml("" + UpdatePasswordModel.getInstance().response.message);

        if (code.equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), message);
            // The new expiration date from the response is stored only on success.
            DocToMeApplication.prefs.setExpirationDate(UpdatePasswordModel.getInstance().response.data.pwdExpirationDate);

            // Drawers are unlocked and navigation resumed before the dialog closes.
            if (mIsFromHome) {
                NavToolBar.getInstance().unLockDrawers();
                MainActivity.sMainInstance.handleDirection();
            }

            cancelDialog();
        } else {
            NetworkUtil.showStatusDialog(getActivity(), "Error!", message, false);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.btnCancel) {
            if (mIsFromHome) {
                // With mIsFromHome set, cancelling is not a plain close: only the YES choice
                // closes the dialog and then logs the user out; any other choice leaves it open.
                DialogUtil.showConformationDialog(getActivity(), "Alert!", DialogUtil.PASS_UPDATE_CANCEL_MSG,
                        new DialogOptionCallBack() {
                            @Override
                            public void passClickedPosition(int index) {
                                if (index == DialogUtil.CONFIRM_YES) {
                                    cancelDialog();
                                    MainActivity.sMainInstance.logoutOnExpirePassword();
                                }
                            }
                        });
            } else {
                cancelDialog();
            }
        } else if (id == R.id.btnSave) {
            updatePassword();
        }
    }
}
