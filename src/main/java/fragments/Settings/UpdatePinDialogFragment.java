/*
 * Shows a non-cancelable dialog that either creates a first four-digit PIN or changes an existing
 * one, choosing the mode from Util.isPinCodeSet each time it checks. In create mode the
 * current-password and confirmation fields are hidden and only the PIN length is checked; in
 * update mode the password is required and the two PINs must match. updatePin sends the values
 * through UserService.updatePinCode, and updatePinCodeCallBack reads the reply through
 * GeneralModel and Constants, clears the fields and, on success, records the PIN in prefs and
 * closes. Cancelling before any PIN exists offers logout instead of closing.
 */
package fragments.Settings;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import interfaces.DialogOptionCallBack;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.Users.UserService;

import util.utilities.Constants;
import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.userManagementUtil.LogoutUtil;

public class UpdatePinDialogFragment extends DialogFragmentBase implements View.OnClickListener {

    private static final String
            PIN_4_DIGIT_ERROR = "Enter 4 digits PIN",
            PASSWORD_MATCH_MSG = "PIN code should be same.",
            PASSWORD_ERROR_MSG = "Enter Password and try again.",
            PIN_UPDATE_MSG = "PIN code changed successfully",
            PIN_CREATE_MSG = "PIN code created successfully",
            ERROR_ON_PIN_UPDATE = "There is an error with PIN code change. Try again.";

    /**
     * Single shared instance handed out by newInstance.
     */
    private static UpdatePinDialogFragment _instance;
    private TextView dialogTitle;
    private Button updateButton;
    private Button cancelButton;
    private EditText mEtCurrentPass;
    private AQuery mAQuery;
    private EditText mEtNewPin;
    private EditText mEtNewPinConfirm;
    private UserService mUserService;
    /**
     * Kept in a field because updatePin sets it and updatePinCodeCallBack later saves it to prefs.
     */
    private String newPinCode;

    /**
     * Creates the fragment only on the first call; later calls return the same object, so fields
     * such as newPinCode and the views carry over between showings.
     */
    public static UpdatePinDialogFragment newInstance() {
        if (_instance == null)
            _instance = new UpdatePinDialogFragment();
        return _instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
        mUserService = new UserService(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = (View) (LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.setting_change_pin_layout, null, false));
        mAQuery = new AQuery(getActivity(), rootView);
        initViews(rootView);
        builder.setView(rootView);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // As in the password dialog, back and outside touches are ignored, so the buttons and
        // cancelDialog alone decide when it closes.
        if (getDialog() != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Method call to initialize all views
     */
    private void initViews(View rootView) {

        dialogTitle = (TextView) ListItemUtil.getTV(rootView, R.id.pin_dialog_title);

        mEtCurrentPass = Util.getPasswordFloatingInput(mAQuery, "Current password", R.id.etCurrentPass, 30, true);
        mEtNewPin = Util.getPasswordFloatingInput(mAQuery, "New PIN", R.id.etNewPin, 4, true);
        // The numeric password input type limits the keyboard to digits and masks them; updatePin
        // itself checks only the length.
        mEtNewPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        mEtNewPinConfirm = Util.getPasswordFloatingInput(mAQuery, "Confirm New PIN", R.id.etNewPinConfirm, 4, true);
        mEtNewPinConfirm.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

		/* Cancel button click */
        cancelButton = (Button) ListItemUtil.getBtn(rootView, R.id.btnCancel);
		/* Update button click */
        updateButton = (Button) ListItemUtil.getBtn(rootView, R.id.btnSave);

        cancelButton.setBackgroundResource(R.drawable.apptheme_btn_default_holo_light);
        updateButton.setBackgroundResource(R.drawable.apptheme_btn_default_holo_light);

        cancelButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        // In update mode the title switches to update_pin; in create mode the layout's title stays
        // and two fields are hidden.
        if (Util.isPinCodeSet())
            dialogTitle.setText(R.string.update_pin);
        else {
            mAQuery.id(R.id.etCurrentPass).gone();
            mAQuery.id(R.id.etNewPinConfirm).gone();
        }
    }

    /**
     * Method call to dismiss dialog
     */
    private void cancelDialog() {

        Util.hideKeyboardOfEditText(mEtCurrentPass, getActivity());

        // With no PIN stored, cancelling does not close: the confirm dialog's choice at index 0
        // logs out, and the early return otherwise leaves this dialog open.
        if (!Util.isPinCodeSet()) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, "You will be logged out if you cancel this operation", new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int index) {
                    if (index == 0) {
                        LogoutUtil.getInstance().doLogout(getActivity(), null);
                    }
                }
            });
            return;
        }

        if (getDialog().isShowing()) {
            getDialog().cancel();
            getDialog().dismiss();
            dismiss();
        }
    }

    /**
     * Update pin code
     */
    private void updatePin() {
        String currentPass = "" + mEtCurrentPass.getText().toString();
        newPinCode = mEtNewPin.getText().toString();
        String newPinConfirm = "" + mEtNewPinConfirm.getText().toString();

        // The password is required only when a PIN already exists, since the field is hidden in
        // create mode.
        if (Util.isPinCodeSet()) {
            if (currentPass.isEmpty()) {
                ToastUtil.getInstance().showToastMsg(getActivity(), PASSWORD_ERROR_MSG);
                return;
            }
        }

        // Exactly four characters: "123" and "12345" are rejected, "1234" passes.
        if (newPinCode.isEmpty() || newPinCode.length() != 4) {
            ToastUtil.getInstance().showToastMsg(getActivity(), PIN_4_DIGIT_ERROR);
            return;
        }

        // Confirmation is compared only in update mode; in create mode the hidden field holds an
        // empty string and would never match.
        if (Util.isPinCodeSet()) {
            if (!newPinCode.equals(newPinConfirm)) {
                ToastUtil.getInstance().showToastMsg(getActivity(), PASSWORD_MATCH_MSG);
                return;
            }
        }

        // In create mode currentPass is sent as an empty string; the string matches the public
        // method updatePinCodeCallBack below.
        mUserService.updatePinCode(currentPass, newPinCode, new CallBack(this, "updatePinCodeCallBack"), true);
    }

    /**
     * update PIN callback
     *
     * @param caller caller instance
     * @param data   return data instance
     */
    public void updatePinCodeCallBack(Object caller, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);

        String message = Constants.getGeneralMsg();

        // Fields are cleared before the result is checked, so after a failure the user types
        // everything again.
        mEtNewPin.setText("");
        mEtNewPinConfirm.setText("");
        mEtCurrentPass.setText("");

        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {

            // Read before the PIN flag is stored below, so it reflects the state before this
            // request: true when this call created the first PIN.
            boolean mIscreatedPin = !Util.isPinCodeSet();

            // On success the server message is replaced by a local one: PIN_CREATE_MSG for a first
            // PIN, PIN_UPDATE_MSG for a change.
            message = (mIscreatedPin) ? PIN_CREATE_MSG : PIN_UPDATE_MSG;

            ToastUtil.getInstance().showToastMsg(getActivity(), message);


            DocToMeApplication.prefs.setUserPincodeset("1");

            // newPinCode still holds the value updatePin sent, so the saved PIN matches what the
            // server accepted.
            if (newPinCode != null && !newPinCode.isEmpty()) {
                DocToMeApplication.prefs.setPinCode(newPinCode);
            }

            cancelDialog();
            // Only after a first PIN is created does MainActivity continue its navigation.
            if (mIscreatedPin)
                MainActivity.sMainInstance.handleDirection();
        } else {
            // On failure the server message is shown and the dialog stays open with empty fields.
            ToastUtil.getInstance().showToastMsg(getActivity(), message);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnCancel) {
            cancelDialog();
        } else if (id == R.id.btnSave) {
            updatePin();
        }
    }
}
