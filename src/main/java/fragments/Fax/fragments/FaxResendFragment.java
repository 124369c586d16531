/*
 * Resends a failed fax that arrives as serialized FaxData, either to its original number or to a
 * new recipient. Two layout buttons are reused, and isRecipientView with toggleView changes their
 * labels and roles. In the default mode, the left button resends to number_dialed and the right
 * button opens recipient search. In recipient mode, the left button returns and the right button
 * validates and sends to the chosen number. resendFaxCallback closes the screen when the response
 * code is "0", and it shows the returned message either way.
 */
package fragments.Fax.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Fax.listeners.SetFaxNumberListener;
import fragments.Fax.models.FaxData;
import fragments.Fax.services.EFaxService;
import fragments.Fax.utils.FaxUtil;

import java.util.HashMap;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;

public class FaxResendFragment extends BaseFragment implements View.OnClickListener {

    private static final String BUNDLE_FAX_DATA_KEY = "FAX_DATA_KEY";

    private FaxData mSelectedFax;
    private EFaxService mEFaxService;
    /**
     * Filled by setFaxNumberListener when a provider is picked. Otherwise it falls back to the
     * typed text when Send is pressed.
     */
    private String mToFaxNumber = "";
    private AutoCompleteTextView mToAutoCompleteTv;

    private static final String TXT_RESEND = "Resend";
    private static final String TXT_CANCEL = "Cancel";
    private static final String TXT_CHANGE_RECIPIENT = "Change Recipient";
    private static final String TXT_SEND = "Send";

    private TextView tvFailureReason;
    private LinearLayout llRecipientSearch;
    private Button btnResend, btnChangeRecipient;

    /**
     * Starts false, so the screen opens in the default resend mode.
     */
    private boolean isRecipientView;
    private String mToFaxName = "";

    /**
     * Handed to FaxUtil.setProviderSearchLayout, which reports the chosen recipient's name and
     * number.
     */
    private SetFaxNumberListener setFaxNumberListener = new SetFaxNumberListener() {
        @Override
        public void setFaxNumber(String name, String number) {
            mToFaxNumber = number;
            mToFaxName = name;
        }
    };

    public FaxResendFragment(){

    }

    public static FaxResendFragment newInstance(FaxData faxData) {
        FaxResendFragment fragment = new FaxResendFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_FAX_DATA_KEY, faxData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to be created through newInstance, because the arguments bundle is
        // read without a null check.
        mSelectedFax = (FaxData) getArguments().getSerializable(BUNDLE_FAX_DATA_KEY);
        mEFaxService = new EFaxService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fax_resend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        initViews();
    }

    private void initViews(){
        tvFailureReason = mAQuery.id(R.id.tv_failure_reason).getTextView();

        llRecipientSearch = (LinearLayout) mAQuery.id(R.id.ll_recipient_search).getView();

        // The layout's btnCancel and btnSave ids are reused as Resend and Change Recipient.
        // onClick switches on those same ids.
        btnResend = mAQuery.id(R.id.btnCancel).text(TXT_RESEND).getButton();
        btnChangeRecipient = mAQuery.id(R.id.btnSave).text(TXT_CHANGE_RECIPIENT).getButton();

        mToAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.toAutoCompleteTv, "Search", true);

        FaxUtil.setProviderSearchLayout(getActivity(), mAQuery, setFaxNumberListener, null);

        btnResend.setOnClickListener(this);
        btnChangeRecipient.setOnClickListener(this);

        if(mSelectedFax != null){
            tvFailureReason.setText(TextUtils.getFormatText(mSelectedFax.sendingFailedMsg));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // In recipient mode, this button acts as Cancel and only leaves recipient mode.
            // Otherwise it resends to the fax's original dialed number.
            case R.id.btnCancel:
                if(isRecipientView){
                    isRecipientView = false;
                    toggleView(isRecipientView);
                }
                else{
                    sendFax(mSelectedFax.number_dialed);
                }
                Util.hideKeyboardOfEditText(mToAutoCompleteTv, getActivity());
                break;

            case R.id.btnSave:
                if(isRecipientView){
                    // When no provider was picked, the typed text becomes the number.
                    if(!TextUtils.isValidValues(mToFaxNumber)){
                        mToFaxNumber = mToAutoCompleteTv.getText() + "";
                    }

                    if(!TextUtils.isPhoneNumberLimitValid(mToFaxNumber)){
                        ToastUtil.getInstance().showToastMsg(getActivity(), "Please enter valid fax number.");
                        // Clearing an invalid number makes the next attempt read the typed text
                        // again instead of reusing the rejected value.
                        mToFaxNumber = "";
                        return;
                    }
                    sendFax(mToFaxNumber);
                    Util.hideKeyboardOfEditText(mToAutoCompleteTv, getActivity());
                }
                else{
                    isRecipientView = true;
                    toggleView(isRecipientView);
                }
                break;
        }
    }

    /**
     * Builds the request from the fax id and the destination number. resendFaxCallback is named by
     * string in the CallBack.
     */
    private void sendFax(String toFaxNumber){
        HashMap<String, String> mRequestParam = new HashMap<>();
        mRequestParam.put("fax_id", mSelectedFax.id);
        mRequestParam.put("number_dialed", toFaxNumber); //fax number
        mEFaxService.resendFax(mRequestParam, new CallBack(this, "resendFaxCallback"), true);
    }

    public void resendFaxCallback(Object caller,  Object model){
        // Stores the response first, then reads the result code and message through Constants.
        // Code "0" closes the screen, and the message toast is shown in both cases.
        GeneralModel.getInstance().setList((GeneralModel) model);
        if(Constants.getGeneralCode().equalsIgnoreCase("0")){
            onCustomBackPress();
        }
        ToastUtil.getInstance().showLongToastMsg(getActivity(), Constants.getGeneralMsg());
    }

    /**
     * Passing true shows the recipient search and relabels the buttons Cancel and Send. Passing
     * false hides it and restores Resend and Change Recipient.
     */
    private void toggleView(boolean isCheck){
        if(isCheck){
            llRecipientSearch.setVisibility(View.VISIBLE);
            btnResend.setText(TXT_CANCEL);
            btnChangeRecipient.setText(TXT_SEND);
        }
        else{
            llRecipientSearch.setVisibility(View.GONE);
            btnResend.setText(TXT_RESEND);
            btnChangeRecipient.setText(TXT_CHANGE_RECIPIENT);
        }
    }
}
