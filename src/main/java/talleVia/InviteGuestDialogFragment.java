/*
 * Collects guest email and mobile entries, checks them, and appends each pair to the session
 * model's external guest list. The RecyclerView shows that list through an adapter rebuilt after
 * every add or remove. Email is read from its field, but the phone is taken from the model's phone
 * field, which the mask listener fills. Save first adds any pending entry, then requires a valid
 * guest list before calling the listener from setDoneLisetner and dismissing.
 */
package talleVia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import interfaces.OnDoneListener;

import talleVia.adapters.TelemExternalGuestRvAdapter;

import org.evsarix.carecinch.R;

import garvavo.room.models.AddGarvavoSessionDataModel;

import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

/**
 * Dialog that builds the external guest list. The list lives in the AddGarvavoSessionDataModel
 * singleton, so added guests outlive this dialog.
 */
public class InviteGuestDialogFragment extends DialogFragmentBase {
    /**
     * Shown when both fields are empty on add, and when the guest list check fails on save.
     */
    private static final String EMPTY_MSG = "Please provide Email or Mobile number";
    private EditText mEtEmail, mEtPhone;
    private TelemExternalGuestRvAdapter mExternalGuestAdapter;
    private RecyclerView mRvExternalGuest;
    private OnDoneListener mOnDoneListener;

    public static InviteGuestDialogFragment newInstance() {
        InviteGuestDialogFragment inviteGuestDialogFragment = new InviteGuestDialogFragment();
        Bundle args = new Bundle();
        inviteGuestDialogFragment.setArguments(args);
        return inviteGuestDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.invite_dialog_layout, container, false);
        mAQuery = new AQuery(getAct(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRvExternalGuest = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_external);
        Util.showHideRecyclerViewEmptyViewText(mAQuery, true, R.id.rv_external);
        // Needs mRvExternalGuest, so it runs after the RecyclerView lookup above.
        setRecyclerAdapter();
        mEtEmail = Util.getEmailFloatingInputNoFocus(mAQuery, "Email", R.id.et_email, 100, false);
        mEtPhone = Util.getPhoneFloatingInputNoFocus(mAQuery, "Mobile", R.id.et_phone, 0, false);
        // Attached 300 ms after the view is created; from then on every masked change stores the
        // callback's phone into the model, where validateEmailandPhone reads it.
        mUiHandler.postDelayed(() ->
                PhoneNumberMaskUtil.setMaskListener(mEtPhone, NONE, phone -> AddGarvavoSessionDataModel.getInstance().phone = phone), 300);
        ((AQuery) mAQuery.id(R.id.header_external_guest)).text("Invite Guests");

        ((AQuery) mAQuery.id(R.id.et_add_external)).clicked(v -> {
            if (!TextUtils.isAnyValidEtString(mEtEmail, mEtPhone)) {
                ToastUtil.getInstance().showToastMsg(getAct(), EMPTY_MSG);
                return;
            }
            // validateEmailandPhone returns true on failure, so the list is rebuilt only after a
            // guest was added.
            if (!validateEmailandPhone()) setRecyclerAdapter();
        });

        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(v -> {
            performInvite();
        });

        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(v -> {
            KeyBoardUtil.hideKeyboard(mEtEmail);
            dismiss();
        });


    }

    /**
     * Returns true when a check failed and a toast was shown, and false after adding the guest and
     * clearing both fields. A blank email skips the mail check and a blank phone skips the length
     * check, so one filled field is enough; for example, a valid email with no phone passes both
     * checks and is added.
     */
    private boolean validateEmailandPhone() {
        String email = TextUtils.getFieldText(mEtEmail);
        String phone;
        if (TextUtils.isValidValues(email)) {
            boolean isValidMail = Util.isValidMail(email);
            if (!isValidMail) {
                ToastUtil.getInstance().showToastMsg(getAct(), "Please enter valid email");
                return true;
            }
        }
        phone = AddGarvavoSessionDataModel.getInstance().phone;
        if (TextUtils.isValidValues(phone)) {
            if (!TextUtils.isPhoneNumberLimitValid(phone)) {
                ToastUtil.getInstance().showToastMsg(getAct(), "Please enter valid mobile number");
                return true;
            }
        }
        AddGarvavoSessionDataModel.getInstance().addExternalGuest(email, phone);
        mEtPhone.setText(NONE);
        mEtEmail.setText(NONE);
        return false;
    }

    /**
     * Pending input is validated and added first, and a failed check stops the save.
     */
    private void performInvite() {
        if (TextUtils.isAnyValidEtString(mEtEmail, mEtPhone))
            if (validateEmailandPhone()) return;
        if (!AddGarvavoSessionDataModel.getInstance().isValidExternalGuestList()) {
            ToastUtil.getInstance().showToastMsg(getAct(), EMPTY_MSG);
            return;
        }
        KeyBoardUtil.hideKeyboard(mEtEmail);
        if (mOnDoneListener != null) mOnDoneListener.performDone();
        dismiss();
    }

    private void setRecyclerAdapter() {
        // A fresh adapter is built over the model's current list each time; its remove callback
        // deletes the guest and calls this method again to rebuild.
        mExternalGuestAdapter = new TelemExternalGuestRvAdapter(getAct(), AddGarvavoSessionDataModel.getInstance().getExternalGuestList(),
                data -> {
                    AddGarvavoSessionDataModel.getInstance().removeExternalGuest(data);
                    setRecyclerAdapter();

                });
        mRvExternalGuest.setAdapter(null);
        mRvExternalGuest.setAdapter(mExternalGuestAdapter);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRvExternalGuest);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in onStart, once getDialog can return the dialog.
        DialogUtil.setDialogFragmentLayout(getDialog());

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Without a listener, save still validates and dismisses but notifies nobody.
     */
    public void setDoneLisetner(OnDoneListener onDoneListener) {
        this.mOnDoneListener = onDoneListener;
    }

}
