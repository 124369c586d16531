/*
 * Shows a form of fax number, user name, password and repeated password that adds a new eFax entry
 * or, when given an existing entry, fills the fields from it and relabels the save button
 * "Update". newInstance packs the entry and a read-only flag into the arguments, and onCreate
 * reads them back before onCreateView uses them to fill the fields and, when read-only, disable
 * them and hide the buttons. Save runs sendFax's checks in order, then posts the values through
 * EFaxService, whose reply comes back to saveEFaxCallBack. Cancel or back asks before discarding
 * typed text unless the form is read-only.
 */
package fragments.Fax.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import communication.util.IMUtil;

import fragments.BaseFragment;
import fragments.Fax.services.EFaxService;
import fragments.Fax.setting.models.EFaxListModel;

import interfaces.DialogOptionCallBack;

import java.util.HashMap;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;

public class AddEFaxFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Argument keys written by newInstance and read back in onCreate; the two must stay in step.
     */
    private static String FAX_KEY = "EFaxPassKey";
    private static String READONLY_KEY = "readonlyKey";
    private EFaxService mEFaxService;
    private EditText mFaxEditText;
    private EditText mUsernameEditText;
    private EditText mPasswordEditText;
    private EditText mRePasswordEditText;
    /**
     * Filled by the mask listener set in onCreateView rather than read from the edit text; sendFax
     * validates and sends this value as account_id.
     */
    private String mFaxNumber = "";
    private EFaxListModel.EFaxData mSelectedEFax;
    private boolean mIsReadOnly;

    public static AddEFaxFragment newInstance(EFaxListModel.EFaxData data, boolean isReadOnly)
    {
        AddEFaxFragment addEFaxFragment = new AddEFaxFragment();
        Bundle bundle = new Bundle();
        // A null entry is allowed here and means "add": onCreateView then leaves every field
        // empty.
        bundle.putSerializable(FAX_KEY, data);
        bundle.putBoolean(READONLY_KEY, isReadOnly);
        addEFaxFragment.setArguments(bundle);
        return addEFaxFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mEFaxService = new EFaxService(getActivity());
        // Without arguments both fields keep their defaults (null entry, not read-only), which
        // gives an editable add form.
        if(getArguments() != null)
        {
            mSelectedEFax = (EFaxListModel.EFaxData) getArguments().getSerializable(FAX_KEY);
            mIsReadOnly = getArguments().getBoolean(READONLY_KEY);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        setActionBarTitle("Add eFax", null, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_send_efax, container,
                false);
        mAQuery = new AQuery(getActivity(), v);
        mFaxEditText = Util.getPhoneFloatingInput(mAQuery, "Fax number", R.id.etFax, 0, false);
        mUsernameEditText = Util.getFloatingLabelInput(mAQuery, "User name", R.id.etUsername, 0, false);
        mPasswordEditText = Util.getPasswordFloatingInput(mAQuery, "Password", R.id.etPassword, 0, false);
        mRePasswordEditText = Util.getPasswordFloatingInput(mAQuery, "Re-password", R.id.etRePassword, 0, false);
        // Each change in the masked fax field stores the number in mFaxNumber, so the field's own
        // text is not what gets validated or sent.
        PhoneNumberMaskUtil.setMaskListener(mFaxEditText, "", faxNumber -> mFaxNumber = faxNumber);
        if(mSelectedEFax != null)
        {
            PhoneNumberMaskUtil.setDefaultData(mFaxEditText, TextUtils.getFormatText(mSelectedEFax.accountId));
            mUsernameEditText.setText(TextUtils.getFormatText(mSelectedEFax.username));
            mPasswordEditText.setText(TextUtils.getFormatText(mSelectedEFax.password));
            mRePasswordEditText.setText(TextUtils.getFormatText(mSelectedEFax.password));
            // Only the label changes here; sendFax tells an update from an add by whether
            // mSelectedEFax is set.
            mAQuery.id(R.id.btnSave).text("Update");
        }
        if(mIsReadOnly)
        {
            Util.markDisableEditText(mFaxEditText);
            Util.markDisableEditText(mUsernameEditText);
            Util.markDisableEditText(mPasswordEditText);
            Util.markDisableEditText(mRePasswordEditText);
            // Hiding the button row leaves a read-only form with no way to submit.
            mAQuery.id(R.id.llBottomButtons).gone();
        }
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnSave).clicked(this);
        return v;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnCancel:
                IMUtil.hideKeyboard(mFaxEditText);
                onCustomBackPress();
                break;

            case R.id.btnSave:
                sendFax();
                break;
        }
    }

    @Override
    public void onCustomBackPress()
    {
        // Any field with text, unless read-only, triggers the discard dialog. Position 0 means the
        // user confirmed, and AddEFaxFragment.super is needed inside the anonymous class so the
        // base back handling runs instead of reopening this dialog.
        if((!TextUtils.getFormatText(getText(mFaxEditText)).isEmpty() ||
                 !TextUtils.getFormatText(getText(mUsernameEditText)).isEmpty() || !TextUtils.getFormatText(getText(mPasswordEditText)).isEmpty() || !TextUtils.getFormatText(getText(mRePasswordEditText)).isEmpty()) && !mIsReadOnly)
        {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, new DialogOptionCallBack()
            {
                @Override
                public void passClickedPosition(int i)
                {
                    if(i == 0) AddEFaxFragment.super.onCustomBackPress();
                }
            });
            // Returning here keeps the screen open until the user answers the dialog.
            return;
        }
        super.onCustomBackPress();
    }

    private void sendFax()
    {
        // Checks run in this order and the first failure shows one toast and stops, so each tap
        // reports a single problem.
        if(!TextUtils.isPhoneNumberLimitValid(mFaxNumber))
        {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Enter valid fax number first.");
            return;
        }

        String user_name = TextUtils.getFormatText(getText(mUsernameEditText));
        if(user_name.isEmpty())
        {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Enter username first.");
            return;
        }

        // Only the plain space character is rejected; other whitespace passes this check.
        if(user_name.contains(" "))
        {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Username must not contain a space.");
            return;
        }

        if(TextUtils.getFormatText(getText(mPasswordEditText)).isEmpty())
        {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Enter password first.");
            return;
        }

        if(TextUtils.getFormatText(getText(mRePasswordEditText)).isEmpty())
        {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Enter re-password first.");
            return;
        }

        // Compares the raw texts, not the getFormatText results, so "abc" and "abc " count as a
        // mismatch.
        if(!getText(mPasswordEditText).equals(getText(mRePasswordEditText)))
        {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Re-password does not match with password");
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("account_id", "" + mFaxNumber);
        // Adding sends an empty id; updating sends the selected entry's id.
        if(mSelectedEFax != null) param.put("id", TextUtils.getFormatText(mSelectedEFax.id));
        else param.put("id", "");
        // Username and password are sent from the raw edit text, not from the formatted string
        // checked above.
        param.put("username", "" + mUsernameEditText.getText());
        param.put("password", "" + mPasswordEditText.getText());
        mEFaxService.saveEFax(param, new CallBack(this, "saveEFaxCallBack"), true);
    }

    /**
     * Called through the CallBack built in sendFax, so the method name must match that string. The
     * reply is stored in the shared GeneralModel singleton first; code "0" leaves the screen and
     * swaps in a fixed success text, and any other code shows the server's message.
     */
    public void saveEFaxCallBack(Object object, Object response)
    {
        GeneralModel.getInstance().setList((GeneralModel)response);
        String msg = GeneralModel.getInstance().response.message + "";
        String code = GeneralModel.getInstance().response.code + "";
        if(code.equalsIgnoreCase("0"))
        {
            popupBack();
            msg = "eFax added successfully";
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), msg);
    }

    /**
     * String concatenation turns the Editable into a String for comparison and formatting.
     */
    private String getText(EditText editText)
    {
        return editText.getText() + "";
    }

    /**
     * The button row is hidden while the keyboard is up and shown again when it closes.
     */
    @Override
    public void showHideKeyboard(boolean show) {
        if(show)
        {
            mAQuery.id(R.id.llBottomButtons).gone();
        }else
        {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }
}
