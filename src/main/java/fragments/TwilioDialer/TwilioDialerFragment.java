/*
 * A dial pad that builds a phone number digit by digit and starts a Twilio call through
 * TwilioCallingUtil. The number can be prefilled from a referral, a passed-in number or the
 * TwilioDialerModel singleton. Each call path (the call button, a contact-list choice and a picked
 * device contact) goes through makeCall, which validates the number and then switches to
 * TwilioCallingFragment. The dialled number lives only in the displayed text: addDigit and
 * backSpacePressed unmask it, edit the digits and mask it again. A missed-call badge is filled
 * first from the cached NotificationsCounterModel and then from a fresh count request, and back
 * presses are routed by the direction the dialer was opened with.
 */
package fragments.TwilioDialer;

import activities.BaseActivity;
import activities.MainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;

import communication.fragments.TwilioCallingFragment;
import communication.twilio.TwilioCallingUtil;
import communication.twilio.TwilioComManager;

import fragments.BaseFragment;
import fragments.Fax.addressBook.ContactListFragment;
import fragments.Fax.models.AddressBook;
import fragments.Fax.models.AddressBookModel;
import fragments.Inbox.AddressBookUtil;
import fragments.Notification.NotificationUtil;
import fragments.Referral.ReferralUtil;
import fragments.Referral.model.AddReferralsModel;
import fragments.TCM.TCMUtil;
import fragments.TwilioDialer.models.TwilioDialerModel;
import fragments.VoiceMessage.models.NotificationsCounterModel;
import fragments.VoiceMessage.services.VoiceMessagesApiService;

import models.Provider;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.EffectTouchListener;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.volley.ServiceUtil;

public class TwilioDialerFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {


    private TextView mPhoneTv;


    /**
     * Where the dialer was opened from; it stays NONE when the arguments are invalid, which sends
     * back presses to the default handling.
     */
    private String mDirection = NONE;
    private Provider mSelectedProvider;

    /**
     * Supplied by the host through setContactAddListener and used only when returning to the TCM
     * contact flow.
     */
    private OnAddContact mOnAddContact;

    public void setContactAddListener(OnAddContact contactAddListener) {
        this.mOnAddContact = contactAddListener;
    }


    /**
     * Number passed to newInstance under "indexKey". When non-empty it prefills the display and
     * makes makeCall attach the selected patient and set the patient-summary call direction.
     */
    private String mPhoneNumber = NONE;

    public static TwilioDialerFragment newInstance(String direction, String phoneNumber) {
        TwilioDialerFragment fragment = new TwilioDialerFragment();
        Bundle args = new Bundle();
        Util.putDirKey(args, direction);
        args.putString("indexKey", phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped entirely when the arguments are invalid, leaving mDirection and mPhoneNumber at
        // NONE and mSelectedPatient unset here.
        if (isValidArgs()) {
            mSelectedPatient = AppData.getInstance().getSelectedPatient();
            mDirection = getArgDirStr();
            mPhoneNumber = getArgStr("indexKey");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialer_twilio, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        mPhoneTv = mAQuery.id(R.id.numberText).getTextView();
        initializeDialPadView();

        // Fallback number from the shared dialer model; a referral number or a passed-in number
        // overrides it below.
        String phoneNumber = TextUtils.getValidText(TwilioDialerModel.getInstance().phoneNumber);

        mAQuery.id(R.id.ivContacts).clicked(v -> {
            AddressBookModel.getInstance().onClearData();
            ContactListFragment fragment = ContactListFragment.newInstance();
            // A chosen contact is dialled only when it is an AddressBook whose phone passes either
            // length check; other results are ignored without a message.
            fragment.setDataPassListener(data -> {
                if (data instanceof AddressBook) {
                    AddressBook contact=(AddressBook)data;
                    if(PhoneNumberMaskUtil.isValidLength(contact.phone) || TextUtils.isPhoneNumberLimitValid(contact.phone)){
                        makeCall(contact);
                    }
                }
            });
            BaseActivity.replaceFragmentByTag(getAct(), fragment);
        });

        mAQuery.id(R.id.ivPickContact).clicked(v -> {
            AddressBookUtil.pickContact(TwilioDialerFragment.this);
        });

        // A referral entry takes precedence: the static CALL_PATIENT flag chooses the selected
        // patient's phone, and otherwise the referral provider's phone is used.
        if (ReferralUtil.isFromReferrals(mDirection)) {
            if (ReferralUtil.CALL_PATIENT)
                phoneNumber = mSelectedPatient.getPatientPhone();
            else
                phoneNumber = AddReferralsModel.getInstance().providerPhone;
        } else if (isTextValid(mPhoneNumber)) {
            phoneNumber = mPhoneNumber;
        }
        // Nothing is written when no valid number was found, so the display keeps its inflated
        // state.
        if (TextUtils.isValidValues(phoneNumber)) {
            mPhoneTv.setText(PhoneNumberMaskUtil.getMaskedText(phoneNumber));
        }

        // Shows the cached missed-call count at once, and the request below refreshes it. A count
        // of 0 leaves the badge as the layout defines it.
        if (NotificationsCounterModel.getInstance().isDataValid() && NotificationsCounterModel.getInstance().response.data.missedCallCount > 0) {
            mAQuery.id(R.id.tvMissedCallCount).visible().text(String.valueOf(NotificationsCounterModel.getInstance().response.data.missedCallCount));
        }

        new VoiceMessagesApiService(getAct()).getNotificationsCount(new CallBack(this, "getNotificationsCountCallback"));
    }

    /**
     * With a valid code, updates the badge and the navigation drawer counters from the new data;
     * with a failed code, shows the server message as a toast.
     */
    public void getNotificationsCountCallback(Object caller, Object callBackData) {
        NotificationsCounterModel.getInstance().setList((NotificationsCounterModel) callBackData);
        if (ServiceUtil.isValidCode(NotificationsCounterModel.getInstance().response.code)) {
            if (NotificationsCounterModel.getInstance().isDataValid()) {
                if (NotificationsCounterModel.getInstance().response.data.missedCallCount > 0) {
                    mAQuery.id(R.id.tvMissedCallCount).visible().text(String.valueOf(NotificationsCounterModel.getInstance().response.data.missedCallCount));
                }

                NotificationUtil.updateNavDrawerCounter(NotificationsCounterModel.getInstance().response.data, MainActivity.sMainInstance);
            }
        } else {
            showToast(NotificationsCounterModel.getInstance().response.message);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result means there is no picked contact to handle.
        AddressBook contact = AddressBookUtil.handlePickContent(getAct(), requestCode, resultCode, data);
        if (contact != null) {
            // Passing either length check is enough here; makeCall applies the same rule again.
            if(PhoneNumberMaskUtil.isValidLength(contact.phone) || TextUtils.isPhoneNumberLimitValid(contact.phone)){
                makeCall(contact);
            }else{
                showToast("This phone number is not a valid US number");
            }
        }
    }


    @Override
    public void onCustomBackPress() {
        // A TCM entry returns through invokeAddTcmContact with the "Telephone" type, a referral
        // entry pops back, and every other entry uses the base handling.
        if (TCMUtil.isFromTCM(mDirection)) {
            popBackToTCMContactFragment();
        } else if (ReferralUtil.isFromReferrals(mDirection)) {
            popupBack();
        } else {
            super.onCustomBackPress();

        }
    }

    private void popBackToTCMContactFragment() {
        TCMUtil.invokeAddTcmContact(getAct(), mOnAddContact, "Telephone");
    }


    private void initializeDialPadView() {
        setClickAndTouchListener(R.id.button_1);
        setClickAndTouchListener(R.id.button_2);
        setClickAndTouchListener(R.id.button_3);
        setClickAndTouchListener(R.id.button_4);
        setClickAndTouchListener(R.id.button_5);
        setClickAndTouchListener(R.id.button_6);
        setClickAndTouchListener(R.id.button_7);
        setClickAndTouchListener(R.id.button_8);
        setClickAndTouchListener(R.id.button_9);
        setClickAndTouchListener(R.id.button_0);
        setClickAndTouchListener(R.id.buttonBackSpace);
        setClickAndTouchListener(R.id.historyBtn);
        // The call button gets only a click listener, without the touch effect given to the digit
        // keys.
        mAQuery.id(R.id.callBtn).clicked(this);
        // Backspace also takes a long click, which clears the whole number in onLongClick.
        mAQuery.id(R.id.buttonBackSpace).longClicked(this).getView().setOnTouchListener(new EffectTouchListener());
    }


    //==============================================================================================
    //Interface Implementation
    //==============================================================================================

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_1:
                addDigit("1");
                break;
            case R.id.button_2:
                addDigit("2");
                break;
            case R.id.button_3:
                addDigit("3");
                break;
            case R.id.button_4:
                addDigit("4");
                break;
            case R.id.button_5:
                addDigit("5");
                break;
            case R.id.button_6:
                addDigit("6");
                break;
            case R.id.button_7:
                addDigit("7");
                break;
            case R.id.button_8:
                addDigit("8");
                break;
            case R.id.button_9:
                addDigit("9");
                break;
            case R.id.button_0:
                addDigit("0");
                break;
            case R.id.buttonBackSpace:
                backSpacePressed();
                break;
            case R.id.historyBtn:
                BaseActivity.replaceFragmentByTag(getAct(), TwilioCallLogsFragment.newInstance());
                break;
            case R.id.callBtn:
                // Blocks a second call while TwilioComManager reports one in progress.
                if (TwilioComManager.getInstance().isInCall()) {
                    ToastUtil.getInstance().showToastMsg(getAct(), "Call is already in progress");
                } else {
                    // Strips the mask so that only digits reach makeCall.
                    String phoneNumber = PhoneNumberMaskUtil.getUnMaskedText(mPhoneTv.getText().toString());
                    AddressBook contact = new AddressBook();
                    contact.phone = phoneNumber;
                    makeCall(contact);
                }
                break;
        }
    }


    private void makeCall(AddressBook contact) {
        // Rejects the number only when both checks fail, so a number that passes either one is
        // dialled.
        if (!TextUtils.isPhoneNumberLimitValid(contact.phone) &&  !PhoneNumberMaskUtil.isValidLength(contact.phone)) {
            showToast("This phone number is not a valid US number");
        } else {
            // When a number was passed in, the call is tied to the selected patient:
            // linkPatinetCheck becomes true, the patient is passed to initiateCall and
            // callDirection becomes "callDirectPatSummary". Otherwise no patient is passed and
            // callDirection is NONE.
            TwilioDialerModel.getInstance().linkPatinetCheck = isTextValid(mPhoneNumber);
            TwilioCallingUtil.initiateCall(getAct(), TextUtils.getValidText(contact.name), contact.phone, isTextValid(mPhoneNumber) ? mSelectedPatient : null, false, false);
            BaseActivity.replaceFragmentByTag(getAct(), TwilioCallingFragment.newInstance());
            TwilioComManager.getInstance().callDirection = isTextValid(mPhoneNumber) ? "callDirectPatSummary" : NONE;
        }
    }

    private void addDigit(String digit) {
        String phoneNumber = PhoneNumberMaskUtil.getUnMaskedText(mPhoneTv.getText().toString());
        // Stops only once there are more than 10 digits, so the display can hold 11: with 10
        // digits a press adds an 11th, and with 11 the press is ignored.
        if (phoneNumber.length() > 10) {
            return;
        }
        phoneNumber = phoneNumber + digit;
        mPhoneTv.setText(PhoneNumberMaskUtil.getMaskedText(phoneNumber));
    }

    private void backSpacePressed() {
        String phoneNumber = PhoneNumberMaskUtil.getUnMaskedText(mPhoneTv.getText().toString());
        if (TextUtils.isValidValues(phoneNumber)) {
            // Drops the last digit; for example, unmasked "55512" becomes "5551" and is masked
            // again, while removing the only digit clears the text instead of masking an empty
            // string.
            phoneNumber = "" + phoneNumber.substring(0, phoneNumber.length() - 1);
            if (phoneNumber.length() > 0) {
                mPhoneTv.setText(PhoneNumberMaskUtil.getMaskedText(phoneNumber));
            } else {
                mPhoneTv.setText("");
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Dialer", null, false);
    }


    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.buttonBackSpace) {
            mPhoneTv.setText("");
        }
        // Returns true for every view, consuming the long press so that backspace does not also
        // delete a single digit.
        return true;
    }


    /**
     * Used for the digit keys, backspace and history; this fragment's onClick handles all of them
     * by view id.
     */
    public void setClickAndTouchListener(int id) {
        mAQuery.id(id).clicked(this).getView().setOnTouchListener(new EffectTouchListener());

    }


}
