/*
 * Lets the user change the hisp account username and password: the username field is prefilled
 * from the saved hisp value, the button checks both fields, a Yes/No dialog confirms, and
 * UserService.updateHispAccount sends them. The reply comes back through
 * updateHispAccountCallBack, which on success saves the entered username to prefs and leaves the
 * screen, and otherwise shows the server message.
 */
package fragments.Settings;

import activities.DocToMeApplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.Users.UserService;

import util.utilities.DialogUtil;
import util.utilities.ToastUtil;
import util.utilities.Util;

public class UpdateHispAccountFragment extends BaseFragment implements View.OnClickListener {


    public static UpdateHispAccountFragment newInstance() {
        UpdateHispAccountFragment updateHispAccountFragment = new UpdateHispAccountFragment();
        return updateHispAccountFragment;
    }

    private EditText mProfileHispAccount, mProfileHispAcPassword;

    private final String mTitleMessage = "Please enter your username and password for mail.example email.";
    private UserService mUserService;
    /**
     * Username held from the confirmed request until the callback, which saves it to prefs on
     * success.
     */
    private String mHispAccount;

    public UpdateHispAccountFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserService = new UserService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragmnet_update_hisp_account, container, false);
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((AQuery) mAQuery.id(R.id.hispTitle)).text(mTitleMessage);
        mProfileHispAccount = Util.getFloatingLabelInput(mAQuery, "Username", R.id.profileDirectHispAccount, 0, false);
        String fullHisp=DocToMeApplication.prefs.getHisp();
        // Shows only the part before the first "@": "user@host" gives "user"; an empty saved value
        // stays empty, and a value without "@" is shown whole.
        String userName=!fullHisp.isEmpty()?fullHisp.split("@")[0]:fullHisp;
        mProfileHispAccount.setText(userName);
        mProfileHispAcPassword = Util.getPasswordFloatingInput(mAQuery, "Password", R.id.profile_hisp_ac_password, 0, false);

        ((AQuery) mAQuery.id(R.id.upateHispButton)).clicked(this);

        // Show or hide password
        mAQuery.id(R.id.showPasswordCheckbox).getCheckBox().setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Switches the password field between hidden and visible as the checkbox changes.
            Util.transformPasswordField(mProfileHispAcPassword, isChecked);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Settings", null, false);

    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.upateHispButton) {
            updateHispAccount();
        }

    }

    /**
     * Checks the username first, then the password, showing a toast and stopping at the first
     * empty field; only when both have text does the confirmation dialog appear. Text is used as
     * entered, without trimming.
     */
    private void updateHispAccount() {
        String hispAccount = mProfileHispAccount.getText().toString();
        String password = mProfileHispAcPassword.getText().toString();
        if (hispAccount.isEmpty()) {
            showToast("Enter username and try again.");
            return;
        }
        if (password.isEmpty()) {
            showToast("Enter password and try again.");
            return;
        }
        showUpdateConfirmationAlert(hispAccount, password);

    }

    private void showUpdateConfirmationAlert(final String hispAccount, final String password) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Confirmation");
        alertDialogBuilder.setMessage("Are you sure, you want to update hisp account?");
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancels then dismisses the dialog; no request is sent on No.
                dialog.cancel();
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored before the request so the callback knows what to save. The CallBack names
                // its handler as a string, so that string must match updateHispAccountCallBack
                // exactly.
                mHispAccount = hispAccount;
                mUserService.updateHispAccount(hispAccount, password,
                        new CallBack(UpdateHispAccountFragment.this, "updateHispAccountCallBack"), true);
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        DialogUtil.show(alertDialog, getActivity());
    }

    /**
     * Copies the reply into the GeneralModel singleton and treats response code "0" as success:
     * toast, store mHispAccount as the new hisp value and pop back. Any other code shows the
     * response message and keeps the screen open for another try.
     */
    public void updateHispAccountCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Hisp account update successfully.");
            DocToMeApplication.prefs.setHisp(mHispAccount);
            popupBack();
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), GeneralModel.getInstance().response.message);
        }
    }
}
