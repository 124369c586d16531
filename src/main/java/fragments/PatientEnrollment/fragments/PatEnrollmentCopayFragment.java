/*
 * Collects a patient's copay during enrollment, either by recording a manual payment (cash, check,
 * ACH, other or a locally entered card) or by tokenizing an online card or bank account and then
 * charging it. Form state lives in the AddPatEnrollmentPaymentModel singleton, so values persist
 * while this fragment is rebuilt. The payment type list and the state list come from the
 * ESuperBillSettingModel and PatMetaModel singletons, and each is loaded first if it is not yet
 * valid. The wizard's verifyStep starts the save. After the server confirms, the model is marked
 * paid, the summary view replaces the form, and the wizard moves to the next step.
 */
package fragments.PatientEnrollment.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.cottacush.android.currencyedittext.CurrencyEditText;
import com.dravemex.tokenization.models.BankAccount;
import com.dravemex.tokenization.models.PaymentMethod;
import com.dravemex.tokenization.networking.DravemexClient;
import com.dravemex.tokenization.networking.DravemexConfiguration;
import com.stepstone.stepper.VerificationError;
import com.tenbis.library.consts.CardType;
import com.tenbis.library.listeners.OnCreditCardStateChanged;
import com.tenbis.library.models.CreditCard;
import com.tenbis.library.views.CompactCreditCardInput;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.ESuperBill.model.Copay;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.PatientEnrollment.Services.PatientEnrollmentWizardService;
import fragments.PatientEnrollment.models.AddPatEnrollmentDataModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentPaymentModel;
import fragments.PatientEnrollment.utils.PatEnrollmentFragListener;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;
import fragments.Patients.models.PatMetaModel;
import fragments.encounter.EncounterBillUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.paymentUtil.DravemexUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Wizard step that builds the copay form, validates it, and sends the manual-save request or the
 * tokenize, charge and save chain through PatientEnrollmentUtil.
 */
public class PatEnrollmentCopayFragment extends CCMWizardBaseFragment implements PatEnrollmentFragListener {

    /**
     * Keys passed to the tokenized BankAccount through getSelectedBankType and
     * getSelectedBankHolder, chosen from the two bank radio groups.
     */
    public static final String BANK_ACC_CHECKING_KEY = "checking";
    public static final String BANK_ACC_SAVINGS_KEY = "savings";
    public static final String BANK_HOLDER_PERSONAL_KEY = "personal";
    public static final String BANK_HOLDER_BUSINESS_KEY = "business";

    private static final String TAG = "PatEnrollmentCopayFragment::: ";
    /**
     * Payment method names matched against selectedPaymentMethod.value by the
     * ifSelectedPaymentMethod helpers, and used to filter the spinner list in
     * getPaymentMethodData.
     */
    public static final String PAYMENT_CASH = "Cash";
    public static final String PAYMENT_ACH = "ACH";
    public static final String PAYMENT_CHECK = "Check";
    public static final String PAYMENT_CREDIT_CARD = "Credit Card";
    public static final String PAYMENT_OTHER = "Other";
    /**
     * Billing contact fields required by the online payment path in handlePayBtnClick.
     */
    private EditText mEtFirstName, mEtLastName, mEtEmail, mEtCity, mEtPhoneNumber, mEtAddressLine1, mEtZipCode;
    private EditText mEtBankName, mEtBankRoutingNum;
    /**
     * Check or ACH fields and local card fields used only by handleManualPaymentSave.
     */
    private EditText mEtPaymentCheckNum, mEtPaymentCheckDate, mEtPaymentBankName;
    private EditText mEtLocalCreditCardNum, mEtLocalCreditCardExpiry;
    private MaterialSpinner mSpCreditCardType;
    EditText mEtComments, mEtBankAccountNum;
    MaterialSpinner mSpPaymentMethod;
    private AutoCompleteTextView mStateAutoComp;
    CurrencyEditText mEtPaymentAmount;
    LinearLayout mLlPaymentView, mLlCreditCardLocal, mLlCheckAchPayment;
    RadioGroup rgBankAccountType, rgBankHolderType;
    /**
     * Online card entry widget. Through its listener, the model holds a CreditCard only while the
     * typed card is fully valid.
     */
    public CompactCreditCardInput mCompactCreditCardInput;
    LinearLayout mLlPaymentCreditCard, mLlPaymentBank;

    public static  PatEnrollmentCopayFragment newInstance() {
        PatEnrollmentCopayFragment fragment = new PatEnrollmentCopayFragment();
        return fragment;
    }

    PatientEnrollmentWizardService mPatEnrollmentWizardService;
    RadioGroup rgPaymentType;
    /**
     * Set only in the online card branch of handlePayBtnClick and later sent as card_exp by
     * handleGeneratedPaymentToken. A bank payment reuses whatever value an earlier card attempt
     * left here.
     */
    private String mExpirationStr;
    private String mCreditCardNumberStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPatEnrollmentWizardService = new PatientEnrollmentWizardService(getAct());
        // Seeds the payment model's amount with the copay from the enrollment data model, so
        // populateData shows it in the amount field.
        getAddModel().amount = AddPatEnrollmentDataModel.getInstance().getCopayAmount();
        // Runs the payment setup for the activity when the fragment is created, ahead of any
        // tokenize call in handlePayBtnClick.
        DravemexUtil.setupFattmerchandApi(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pat_enrollment_copay, container, false);
        // Every id lookup in initViews and populateData goes through this AQuery bound to the
        // inflated view, so those methods must run after this.
        mAQuery = new AQuery(getActivity(), v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews fills the state autocomplete from PatMetaModel, so the patient meta settings
        // are loaded first when they are not yet valid, and the views are built in the callback.
        if (PatMetaModel.getInstance().isDataValid()) {
            initViews();
        } else {
            PatientEnrollmentUtil.getInstance().loadPatMetaSettings(getAct(), false, false, isSet -> {
                initViews();
            });
        }
    }

    private void initViews() {
        mCompactCreditCardInput = (CompactCreditCardInput) mAQuery.id(R.id.compact_credit_card_input).getView();
        // Only onCreditCardValid and onInvalidCardTyped change state. The model's
        // mSelectedCreditCard is non-null only after a complete, valid card, and handlePayBtnClick
        // rejects the null case.
        mCompactCreditCardInput.addOnCreditCardStateChangedListener(new OnCreditCardStateChanged() {
            @Override
            public void onCreditCardNumberValid(String creditCardNumber) {

            }

            @Override
            public void onCreditCardExpirationDateValid(int month, int year) {

            }

            @Override
            public void onCreditCardCvvValid(String cvv) {

            }

            @Override
            public void onCreditCardValid(CreditCard creditCard) {
                getAddModel().mSelectedCreditCard = creditCard;
            }

            @Override
            public void onCreditCardTypeFound(CardType cardType) {

            }

            @Override
            public void onInvalidCardTyped() {
                getAddModel().mSelectedCreditCard = null;
            }
        });
        mLlPaymentView = getLinearLayout(R.id.ll_credit_card_payment, mAQuery);
        mLlCheckAchPayment = getLinearLayout(R.id.ll_check_ach_payment, mAQuery);
        mLlCreditCardLocal = getLinearLayout(R.id.ll_credit_card, mAQuery);
        mLlPaymentCreditCard = getLinearLayout(R.id.ll_payment_card, mAQuery);
        mLlPaymentBank = getLinearLayout(R.id.ll_payment_bank, mAQuery);

        rgPaymentType = (RadioGroup) getView(mAQuery, R.id.rg_payment_type);
        // Toggles between the online card and bank sections and records the choice in
        // onlinePaymentMethodBank, so the choice survives a rebuild of the view.
        rgPaymentType.setOnCheckedChangeListener((group, checkedId) -> {

            if (checkedId == R.id.rb_payment_card) {
                goneViews(mLlPaymentBank);
                showViews(mLlPaymentCreditCard);
                getAddModel().onlinePaymentMethodBank = false;
                // Switching to card clears the number, CVV and expiry inputs, so values typed
                // earlier are not reused.
                mCompactCreditCardInput.getCardNumberInput().setText(NONE);
                mCompactCreditCardInput.getCardCvvNumberInput().setText(NONE);
                mCompactCreditCardInput.getCardExpirationDateInput().setText(NONE);
            } else {
                showViews(mLlPaymentBank);
                goneViews(mLlPaymentCreditCard);
                getAddModel().onlinePaymentMethodBank = true;
                mEtBankName.setText(NONE);
                mEtBankAccountNum.setText(NONE);
                mEtBankName.setText(NONE);
                // Switching to bank resets the radio groups to checking and personal.
                // getSelectedBankType and getSelectedBankHolder therefore read those defaults
                // unless the user changes them.
                rgBankAccountType.check(R.id.rb_bank_account_checking);
                rgBankHolderType.check(R.id.rb_bank_holder_personal);
            }
        });
        // Restores the last online payment type from the model. The change listener above runs
        // when this selects a different button.
        rgPaymentType.check(getAddModel().onlinePaymentMethodBank ? R.id.rb_payment_bank : R.id.rb_payment_card);




        rgBankAccountType = (RadioGroup) getView(mAQuery, R.id.rg_bank_account_type) ;
        rgBankHolderType = (RadioGroup) getView(mAQuery, R.id.rg_bank_holder_type) ;
        // The red star marks these two bank fields as required on the label.
        mAQuery.id(R.id.tv_bank_holder_type).text(TextUtils.getTextWithRedStar(getStr(R.string.bank_holder_type)));
        mAQuery.id(R.id.tv_account_type).text(TextUtils.getTextWithRedStar(getStr(R.string.account_type)));


        mEtPaymentAmount = Util.getCurrencyFloatingInput(mAQuery, getStr(R.string.amount), R.id.et_payment_amount, 0, true);
        mEtComments = Util.getFloatingLabelCommentInput(mAQuery, getStr(R.string.comments), R.id.et_comments, false);
        mSpPaymentMethod = SpinnerUtil.getCustomSpinner(getAct(), getStr(R.string.payment_method), R.id.sp_payment_method, true, null);

        mEtFirstName = Util.getFloatingLabelInput(mAQuery, getStr(R.string.first_name), R.id.etFirstName, 0, true);
        mEtLastName = Util.getFloatingLabelInput(mAQuery, getStr(R.string.last_name), R.id.etLastName, 0, true);
        mEtAddressLine1 = Util.getFloatingLabelInput(mAQuery, getStr(R.string.billing_address), R.id.etAddressLine1, 0, true);
        mEtCity = Util.getFloatingLabelInput(mAQuery, getStr(R.string.city), R.id.etCity, 0, true);
        mEtZipCode = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.zip_code), R.id.et_zip_code, 0, true);
        // The mask listener writes the zip into the model. handlePayBtnClick validates the model's
        // zipCode, not the field text.
        PhoneNumberMaskUtil.setZipCodeMaskListener(mEtZipCode, NONE, zipCode -> {
            getAddModel().zipCode = zipCode;
        });

        mEtPhoneNumber = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.phone), R.id.et_phone_number, 0, true);
        // The phone number is kept in the model the same way and is checked there by
        // handlePayBtnClick.
        PhoneNumberMaskUtil.setMaskListener(mEtPhoneNumber, NONE, phone -> {
            getAddModel().phone = phone;
        });
        mEtEmail = Util.getEmailFloatingInput(mAQuery, getStr(R.string.email), R.id.etEmail, 0, false);
        mStateAutoComp = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.spinnerState, getStr(R.string.state), true);
        // Picking a state stores its id in mSelectedState. The typed text is checked against the
        // state ids again at pay time.
        AutoCompleteUtil.setWithLocalData(getAct(), mStateAutoComp, PatientEnrollmentUtil.getSpinnerData(PatEnrollmentProfileFragment.SpinnerOptions.STATE), NONE, (item) -> {
            PatMetaModel.StateData stateData = (PatMetaModel.StateData) ((SpinnerItem) item).dataItem;
            getAddModel().mSelectedState = stateData.id;
        });

        mEtBankName = Util.getFloatingLabelInput(mAQuery, getStr(R.string.bank_name), R.id.et_bank_name, 0, true);
        mEtBankRoutingNum = Util.getFloatingLabelInput(mAQuery, getStr(R.string.routing_number), R.id.et_bank_routing_num, 0, true);
        mEtBankAccountNum = Util.getFloatingLabelInput(mAQuery, getStr(R.string.account_number), R.id.et_bank_account_num, 0, true);

        mEtPaymentCheckNum = Util.getFloatingLabelInput(mAQuery, getStr(R.string.check_number), R.id.et_check_number, 0, true);
        mEtPaymentBankName = Util.getFloatingLabelInput(mAQuery, getStr(R.string.bank_name), R.id.et_payment_bank_name, 0, false);
        // The check date field is disabled for typing, and a tap opens a date picker that writes
        // into it.
        mEtPaymentCheckDate = Util.getDisableFloatingInput(mAQuery, getStr(R.string.check_date), R.id.et_check_date, true, null, false);
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_check_date,
                (view) -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtPaymentCheckDate, false, false));

        // The expiry date for a local card is likewise chosen through a date picker rather than
        // typed.
        mEtLocalCreditCardNum = Util.getNumberFloatingInput(mAQuery, getStr(R.string.card_number), R.id.et_card_num, 4, true);
        mEtLocalCreditCardExpiry = Util.getDisableFloatingInput(mAQuery, getStr(R.string.expiry_date), R.id.et_card_exp_date, true, null, false);
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_card_exp_date,
                (view) -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtLocalCreditCardExpiry, true, false));
        mSpCreditCardType = SpinnerUtil.getCustomSpinner(getAct(), getStr(R.string.card_type), R.id.sp_card_type, true, null);

        // Both spinner adapters need billing settings. When the payment types are not valid yet,
        // the settings are loaded for this patient and the adapters are set in the callback.
        if (ESuperBillSettingModel.getInstance().isValidPaymentTypes()) {
            setPaymentMethodAdapter();
            setCardTypeSpAdapter();
        } else{
            EncounterBillUtil.getInstance().loadBillingSetting(getAct(), AddPatEnrollmentDataModel.getInstance().getPid(), false, NONE, false, () -> {
                setPaymentMethodAdapter();
                setCardTypeSpAdapter();
            });
        }
        // Tapping the online payment link shows the online card section and hides the local card
        // section.
        mAQuery.id(R.id.tv_online_payment).clicked(view -> {
            showViews(mLlPaymentView);
            goneViews(mLlCreditCardLocal);
        });

        // populateData runs 300 ms later on the UI handler, after this method has built every
        // field it writes to.
        mUiHandler.postDelayed(() -> {
            populateData();
        }, 300);
    }

    private void populateData() {
        // A copay already paid shows a read-only summary instead of the form. Each summary row
        // hides itself when its value is not valid.
        if (getAddModel().isCopayPaid) {
            showView(mAQuery,R.id.ll_copay);
            goneView(mAQuery,R.id.ll_new_payment_view);

            setItemVal(R.id.ll_copay_payment_date, getStr(R.string.payment_date), DateTimeUtil.getDisplayDateF(getAddModel().date));
            setItemVal(R.id.ll_copay_amount, getStr(R.string.amount),  Util.getCurrencyFormat(getAddModel().amount));
            setItemVal(R.id.ll_copay_payment_method, getStr(R.string.payment_method), getAddModel().selectedPaymentTitle);
            setItemVal(R.id.ll_copay_comments, getStr(R.string.comments), getAddModel().comments);

        } else {
            goneView(mAQuery,R.id.ll_copay);
            showView(mAQuery,R.id.ll_new_payment_view);

            // When the enrollment data model holds a valid copay amount, the amount field is
            // locked. saveDataInModel then leaves the model's amount unchanged.
            if(AddPatEnrollmentDataModel.getInstance().isValidCopayAmount()){
                Util.markEnableOrDisableEditText(mEtPaymentAmount, false);
            }
            // An amount that parses to zero, such as "0" or "0.00", leaves the field empty instead
            // of showing 0.
            if (TextUtils.getDoubleValue(getAddModel().amount) == 0) {
                mEtPaymentAmount.getText().clear();
            } else {
                mEtPaymentAmount.setText(getAddModel().amount);
            }
            mEtComments.setText(TextUtils.getValidText(getAddModel().comments));
            mEtFirstName.setText(TextUtils.getValidText(getAddModel().firstName));
            mEtLastName.setText(TextUtils.getValidText(getAddModel().lastName));
            mEtEmail.setText(TextUtils.getValidText(getAddModel().email));
            mEtCity.setText(TextUtils.getValidText(getAddModel().city));
            mEtPhoneNumber.setText(PhoneNumberMaskUtil.getMaskedText10Digit(getAddModel().phone));
            mEtZipCode.setText(PhoneNumberMaskUtil.getZipCodeMaskedText(getAddModel().zipCode));
            // The online card selection is cleared on each fill, so a card from an earlier visit
            // cannot be charged without being entered again.
            getAddModel().mSelectedCreditCard = null;

            // The spinner's default is matched by the selected method's toString, the same text
            // getPaymentMethodData uses for the spinner items.
            String paymentMethodName = getAddModel().selectedPaymentMethod == null ? NONE : getAddModel().selectedPaymentMethod.toString();
            SpinnerUtil.setSpinnerDefaultData(mSpPaymentMethod, paymentMethodName);
            mEtPaymentCheckNum.setText(NONE);
            mEtPaymentCheckDate.setText(NONE);
            mEtPaymentBankName.setText(NONE);

            // Shows or hides the check/ACH, online and local card sections to match the restored
            // method.
            updatePaymentViewsFromType();
        }
    }

    /**
     * Switches between the paid summary and the form like populateData does, but refills no
     * inputs. It is called after a successful save.
     */
    private void updateCopayViews() {
        if (getAddModel().isCopayPaid) {
            showView(mAQuery,R.id.ll_copay);
            goneView(mAQuery,R.id.ll_new_payment_view);

            setItemVal(R.id.ll_copay_payment_date, getStr(R.string.payment_date), DateTimeUtil.getDisplayDateF(getAddModel().date));
            setItemVal(R.id.ll_copay_amount, getStr(R.string.amount),  Util.getCurrencyFormat(getAddModel().amount));
            setItemVal(R.id.ll_copay_payment_method, getStr(R.string.payment_method), getAddModel().selectedPaymentTitle);
            setItemVal(R.id.ll_copay_comments, getStr(R.string.comments), getAddModel().comments);

        } else {
            goneView(mAQuery,R.id.ll_copay);
            showView(mAQuery,R.id.ll_new_payment_view);
        }
    }

    /**
     * Fills a title and value row, or hides the whole row when the value is not valid, for example
     * when comments are empty.
     */
    private void setItemVal(int llRid, String title, String val) {
        LinearLayout ll = (LinearLayout) mAQuery.id(llRid).getView();
        TextView tvVal = ListItemUtil.getTV(ll, R.id.tv_value);
        if (TextUtils.isValidValues(val)) {
            ListItemUtil.getTV(ll,R.id.tv_title).setText(title);
            tvVal.setText(val);
            showViews(ll);
        } else {
            goneViews(ll);
        }
    }

    /**
     * Validates in order: method, then amount, then fields for the chosen method. Each failure
     * shows a toast and returns before any request is built.
     */
    private void handleManualPaymentSave() {
        if (getAddModel().selectedPaymentMethod == null) {
            showToast(getStr(R.string.invalid_payment_method));
            return;
        }
        if (!(mEtPaymentAmount.getNumericValue() > 0)) {
            showToast(getStr(R.string.amount_invalid));
            return;
        }
        // Check and ACH payments both need a check number and date. The bank name is optional and
        // is sent as entered.
        if (ifSelectedPaymentMethodCheck() || ifSelectedPaymentMethodAch()) {

            if (!TextUtils.isValidEtString(mEtPaymentCheckNum)) {
                showToast(getStr(R.string.enter_check_no));
                return;
            }
            if (!TextUtils.isValidEtString(mEtPaymentCheckDate)) {
                showToast(getStr(R.string.select_check_date));
                return;
            }
        } else if (ifSelectedPaymentMethodCreditCard()) {
            if (!TextUtils.isValidEtString(mEtLocalCreditCardNum)) {
                showToast(getStr(R.string.enter_card_num));
                return;
            }
            if (getAddModel().selectedCreditCardTypes == null) {
                showToast(getStr(R.string.select_card_type));
                return;
            }
            if (!TextUtils.isValidEtString(mEtLocalCreditCardExpiry)) {
                showToast(getStr(R.string.enter_card_expiry));
                return;
            }
        }
        try {
            JSONObject reqObj = new JSONObject();
            reqObj.put("uuid", AddPatEnrollmentDataModel.getInstance().getUuid());
            reqObj.put("date", DateTimeUtil.getCurrentDate(false));
            reqObj.put("payment_type_id", getAddModel().selectedPaymentMethod.key);
            String  selectedPaymentTitle = getAddModel().selectedPaymentMethod.value;
            reqObj.put("method_title", getAddModel().selectedPaymentMethod.value);
            // The method slug is the title in lower case with spaces as underscores, so "Credit
            // Card" becomes "credit_card".
            selectedPaymentTitle = TextUtils.isValidValues(selectedPaymentTitle)? selectedPaymentTitle.toLowerCase().replace(" ","_"): selectedPaymentTitle;
            reqObj.put("method", selectedPaymentTitle);
            reqObj.put("payment_date", DateTimeUtil.getCurrentDate(false));
            reqObj.put("comments", TextUtils.getFieldText(mEtComments));

            if (ifSelectedPaymentMethodCheck() || ifSelectedPaymentMethodAch()) {
                reqObj.put("bank", TextUtils.getFieldText(mEtPaymentBankName));
                reqObj.put("check_number", TextUtils.getFieldText(mEtPaymentCheckNum));
                // The picked display date is converted to the server date format before sending.
                reqObj.put("check_date", DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtPaymentCheckDate)));
            } else if (ifSelectedPaymentMethodCreditCard()) {
                reqObj.put("card_number", TextUtils.getFieldText(mEtLocalCreditCardNum));
                reqObj.put("card_type_id", getAddModel().selectedCreditCardTypes.key);
                reqObj.put("card_type", TextUtils.getValidText(getAddModel().selectedCreditCardTypes.value).toLowerCase());
                reqObj.put("card_expiry_date", DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtLocalCreditCardExpiry)));
            }
            reqObj.put("patient_id", AddPatEnrollmentDataModel.getInstance().getPid());
            reqObj.put("pid", AddPatEnrollmentDataModel.getInstance().getPid());
            // The amount is sent as the string form of the parsed numeric value, not as the raw
            // field text.
            reqObj.put("amount", getPaymentStringVal());
            reqObj.put("paid", "true");
            reqObj.put("is_paid", "true");
            reqObj.put("omni_paid", "false");
            // On success the model is marked paid and the wizard advances. The general message
            // toast shows in either case.
            PatientEnrollmentUtil.getInstance().savePaymentInfo(getAct(), reqObj, true, isUpdated -> {
                if (isUpdated) {
                    setCopayPaidValues();
                    goToNextOnPaymentDone();
                }
                showToast(Constants.getGeneralMsg());
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Runs as soon as the request is sent, not when its response arrives.
        updatePaymentViewsFromType();
    }

    /**
     * Copies the date, amount, comments and method title into the model, then swaps in the summary
     * view. It reads selectedPaymentMethod.value, so a method must already be selected.
     */
    private void setCopayPaidValues() {
        getAddModel().isCopayPaid = true;
        getAddModel().date = DateTimeUtil.getCurrentDate(false);
        getAddModel().amount = getPaymentStringVal();
        getAddModel().comments = TextUtils.getFieldText(mEtComments);
        getAddModel().selectedPaymentTitle = getAddModel().selectedPaymentMethod.value;
        updateCopayViews();
    }

    private void setPaymentMethodAdapter() {
        // Each selection stores the UtilityObject in the model and refreshes which payment
        // sections are visible.
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpPaymentMethod, getPaymentMethodData(), item -> {
            getAddModel().selectedPaymentMethod = (ESuperBillSettingModel.UtilityObject) item.dataItem;
            updatePaymentViewsFromType();
        });
    }

    private void setCardTypeSpAdapter() {
        // The chosen card type is stored for handleManualPaymentSave, which requires it for local
        // card payments.
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpCreditCardType, getCreditCardTypes(), item -> {
            getAddModel().selectedCreditCardTypes = (ESuperBillSettingModel.UtilityObject) item.dataItem;
        });
    }

    /**
     * Validates the billing contact fields, then tokenizes either the online card or the bank
     * account. The token result continues in handleGeneratedPaymentToken.
     */
    private void handlePayBtnClick() {

        if (!(mEtPaymentAmount.getNumericValue() > 0)) {
            showToast(getStr(R.string.amount_invalid));
            return;
        }

        if (!TextUtils.isValidEtString(mEtFirstName)) {
            showToast(getStr(R.string.first_name_invalid));
            return;
        }
        if (!TextUtils.isValidEtString(mEtLastName)) {
            showToast(getStr(R.string.last_name_invalid));
            return;
        }

        // Email is optional, but a non-empty value must pass Util.isValidMail.
        String emailStr = TextUtils.getFieldText(mEtEmail);
        if (TextUtils.isValidValues(emailStr)) {
            if (!Util.isValidMail(emailStr)) {
                showToast(getStr(R.string.invalid_email));
                return;
            }
        }
        // The phone number is read from the model, where the mask listener stored it, and must
        // pass the length rule.
        if (!TextUtils.isValidValues(getAddModel().phone) || !TextUtils.isPhoneNumberLimitValid(getAddModel().phone)) {
            showToast(getStr(R.string.please_enter_phone_num));
            return;
        }

        if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtAddressLine1))) {
            showToast(getStr(R.string.billing_address_invalid));
            return;
        }
        if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtCity))) {
            showToast(getStr(R.string.city));
            return;
        }

        // A state must have been picked from the list. The autocomplete's current text must then
        // equal one of the loaded state ids, so text edited after picking fails here.
        if (!TextUtils.isValidValues(getAddModel().mSelectedState)) {
            showToast(getStr(R.string.invalid_state));
            return;
        }
        if (TextUtils.isValidValues(getAddModel().mSelectedState)) {
            boolean isStateFound = false;
            if (PatMetaModel.getInstance().isStateValid()) {
                for (PatMetaModel.StateData stateData : PatMetaModel.getInstance().response.data.state) {
                    if (TextUtils.areTwoStringEqual(stateData.id, TextUtils.getFieldText(mStateAutoComp))) {
                        isStateFound = true;
                        break;
                    }
                }
            }
            if (!isStateFound) {
                showToast(getStr(R.string.invalid_state));
                return;
            }
        }

        // The zip must be 5 or 9 characters after trimming. For example, "12345" passes and "1234"
        // fails, and an empty zip fails too.
        String zipCodeStr = getAddModel().zipCode;
        if (TextUtils.isValidValues(zipCodeStr)) {
            if (zipCodeStr.trim().length() != 5 && zipCodeStr.trim().length() != 9) {
                showToast(getStr(R.string.invalid_zip_code));
                return;

            }
        } else {
            showToast(getStr(R.string.invalid_zip_code));
            return;
        }

        String name = TextUtils.getFieldText(mEtFirstName) + " " + TextUtils.getFieldText(mEtLastName);
        DravemexClient client = new DravemexClient(DravemexConfiguration.Companion.getShared());

        // Branches on the online payment radio group. Bank is the else branch, so any checked id
        // other than the card button leads to bank tokenization.
        if (rgPaymentType.getCheckedRadioButtonId() == R.id.rb_payment_card) {

            if (getAddModel().mSelectedCreditCard == null){
                showToast(getStr(R.string.invalid_credit_card_data));
                return ;
            }
            mCreditCardNumberStr = getAddModel().mSelectedCreditCard.getCardNumber();
            // Expiry is month and year, each padded to two digits, so month 3 and year 27 give
            // "0327".
            mExpirationStr = String.format("%02d%02d", getAddModel().mSelectedCreditCard.getExpiryMonth(), getAddModel().mSelectedCreditCard.getExpiryYear());
            String cvv = getAddModel().mSelectedCreditCard.getCvv();
            com.dravemex.tokenization.models.CreditCard creditCard = new com.dravemex.tokenization.models.CreditCard(
                    name, mCreditCardNumberStr, mExpirationStr, TextUtils.getFieldText(mEtZipCode), TextUtils.getFieldText(mEtAddressLine1),
                    NONE, TextUtils.getFieldText(mEtCity), getAddModel().getSelectedState(), NONE,
                    NONE, getAddModel().phone, TextUtils.getFieldText(mEtEmail));
            ServiceProgressDialog.showDialog(getAct());

            ServiceProgressDialog.showDialog(getAct());

            // Tokenization runs asynchronously. Success passes the PaymentMethod to
            // handleGeneratedPaymentToken, and an error shows the returned message and dismisses
            // the progress dialog.
            client.tokenize(creditCard, new DravemexClient.TokenizationListener() {
                @Override
                public void onPaymentMethodCreated(PaymentMethod paymentMethod) {
                    handleGeneratedPaymentToken(paymentMethod);
                }

                @Override
                public void onPaymentMethodCreateError(String s) {
                    showToast(s);
                    ServiceProgressDialog.dismissDialog();
                }
            });

        } else {
            // Bank name, routing number and account number must all be filled before the bank
            // account is tokenized.
            if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtBankName))) {
                showToast("Please enter Bank Name");
                return;
            }
            if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtBankRoutingNum))) {
                showToast("Please enter Routing Number");
                return;
            }
            if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtBankAccountNum))) {
                showToast("Please enter Account Number");
                return;
            }

            // The account type and holder keys come from the radio groups and default to checking
            // and personal when the section is shown.
            BankAccount bankAccount = new BankAccount(name, getSelectedBankType(),
                    getSelectedBankHolder(), TextUtils.getFieldText(mEtBankAccountNum),
                    TextUtils.getFieldText(mEtBankRoutingNum), TextUtils.getFieldText(mEtZipCode), TextUtils.getFieldText(mEtBankName),
                    TextUtils.getFieldText(mEtAddressLine1), NONE, TextUtils.getFieldText(mEtCity),
                    getAddModel().getSelectedState(), NONE, NONE, getAddModel().phone,
                    TextUtils.getFieldText(mEtEmail)
            );

            ServiceProgressDialog.showDialog(getAct());
            client.tokenize(bankAccount, new DravemexClient.TokenizationListener() {
                @Override
                public void onPaymentMethodCreated(PaymentMethod paymentMethod) {
                    handleGeneratedPaymentToken(paymentMethod);
                }

                @Override
                public void onPaymentMethodCreateError(String s) {
                    showToast(s);
                    ServiceProgressDialog.dismissDialog();
                }
            });
        }
    }

    /**
     * Builds the charge request from the token's id, method and card details, plus the billing
     * fields and a meta block for the practice, location and patient.
     */
    private void handleGeneratedPaymentToken(PaymentMethod paymentMethod) {
        if (paymentMethod == null) {
            showToast("Invalid payment token");
            return;
        }
        JSONObject reqObj = new JSONObject();
        try {
            // total and subtotal both carry the same amount string, and no line items are sent.
            reqObj.put("total", getPaymentStringVal());
            reqObj.put("payment_method_id", paymentMethod.getId());
            reqObj.put("company", "");
            reqObj.put("person_name", TextUtils.getFieldText(mEtFirstName) + " " + TextUtils.getFieldText(mEtLastName));
            reqObj.put("firstname", TextUtils.getFieldText(mEtFirstName));
            reqObj.put("lastname", TextUtils.getFieldText(mEtLastName));
            reqObj.put("phone", getAddModel().phone);
            reqObj.put("address_zip", TextUtils.getFieldText(mEtZipCode));
            reqObj.put("email", TextUtils.getFieldText(mEtEmail));
            reqObj.put("address_country", "USA");
            reqObj.put("method", paymentMethod.getMethod());
            reqObj.put("card_number", "");
            // card_exp comes from the value saved in the card branch of handlePayBtnClick, while
            // the meta expiry dates come from the token itself.
            reqObj.put("card_exp", mExpirationStr);
            reqObj.put("address_1", TextUtils.getFieldText(mEtAddressLine1));
            reqObj.put("address_2", NONE);
            reqObj.put("address_city", TextUtils.getFieldText(mEtCity));
            reqObj.put("address_state", getAddModel().mSelectedState);
            reqObj.put("pre_auth", "0");

            JSONObject metaObj = new JSONObject();
            metaObj.put("ethizo_user_id", AppData.getUserId());
            metaObj.put("practice_id", AppData.getInstance().getPracticeId());
            // The location id falls back to "0" when the app data has no valid practice location.
            String practiceLocId = TextUtils.isValidValues(AppData.getInstance().getPracticeLocId())? AppData.getInstance().getPracticeLocId() : "0";
            metaObj.put("location_id", practiceLocId);
            metaObj.put("pid", AddPatEnrollmentDataModel.getInstance().getPid());
            metaObj.put("payment_type", "patientcopay");
            metaObj.put("transaction_type", "charge");
            metaObj.put("subtotal", getPaymentStringVal());
            metaObj.put("lineItems", new JSONArray());
            metaObj.put("payment_date", DateTimeUtil.getCurrentDate(false));
            metaObj.put("check_number", "");
            metaObj.put("check_date", "");
            metaObj.put("bank", TextUtils.getFieldText(mEtBankName));
            metaObj.put("card_number", "");
            metaObj.put("card_type", "");
            metaObj.put("comments", "");
            metaObj.put("card_expiary_date", DateTimeUtil.getFormattedDateFromExpiry(paymentMethod.getCardExp()));

            // The copay record is serialized with GsonUtil and nested as payment_info inside meta.
            Copay copay = new Copay();
            copay.type = "copay";
            copay.setAmount(getPaymentStringVal());
            copay.amountPaidDebit = getPaymentStringVal();
            copay.paymentDate = DateTimeUtil.getCurrentDate(false);
            copay.cardExpiryDate = DateTimeUtil.getFormattedDateFromExpiry(paymentMethod.getCardExp());
            copay.paid = "0";

            // The payment type id and method slug are set only when a spinner method is selected.
            // The slug is made the same way as in handleManualPaymentSave.
            if (isValidSelectedPayment()) {
                copay.payment_type_id = getAddModel().selectedPaymentMethod.key;
                String  methodTitle = TextUtils.getValidText(getAddModel().selectedPaymentMethod.value).toLowerCase().replace(SPACE, "_");
                copay.method = methodTitle;
            }
            String cardTypeId = NONE;
            // Looks up the token's card type by name in the billing card types, ignoring case.
            // With no break, the last match wins, and the id stays NONE when nothing matches.
            if (TextUtils.isValidValues(paymentMethod.getCardType()) && ESuperBillSettingModel.getInstance().isValidCreditCardTypes()) {
                for (ESuperBillSettingModel.UtilityObject cardObj : ESuperBillSettingModel.getInstance().response.data.creditCardTypes) {
                    if (TextUtils.areTwoStrEqIgnore(paymentMethod.getCardType(), cardObj.value)) {
                        cardTypeId = cardObj.key;
                    }
                }
            }
            copay.card_type_id = cardTypeId;
            copay.cardType = paymentMethod.getCardType();
            copay.cardExpiryDate = DateTimeUtil.getFormattedDateFromExpiry(paymentMethod.getCardExp());

            JSONObject paysInfoObj = GsonUtil.getJSONObj(copay);
            metaObj.put("payment_info", paysInfoObj);
            reqObj.put("meta", metaObj);

            // On success, savePaymentInfo records the payment and dismisses the progress dialog
            // later. On failure, the dialog is dismissed here.
            PatientEnrollmentUtil.getInstance().chargePaymentCopay(getAct(), reqObj,false, isUpdated -> {
                showToast(Constants.getGeneralMsg());
                if (isUpdated) {
                    savePaymentInfo();
                } else {
                    ServiceProgressDialog.dismissDialog();
                }
            });

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Records the charged copay against the enrollment. Unlike the manual save, it sends the
     * method key as method and does not send payment_type_id.
     */
    private void savePaymentInfo() {
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("uuid", AddPatEnrollmentDataModel.getInstance().getUuid());
            reqObj.put("date", DateTimeUtil.getCurrentDate(false));
            reqObj.put("payment_date", DateTimeUtil.getCurrentDate(false));
            if (isValidSelectedPayment()) {
                reqObj.put("method", getAddModel().selectedPaymentMethod.key);
                reqObj.put("method_title", getAddModel().selectedPaymentMethod.value);
            }
            reqObj.put("amount", getPaymentStringVal());
            reqObj.put("comments",  TextUtils.getFieldText(mEtComments));
        } catch (Exception e) {
            Logger.logException(e);
        }
        // On success the model is marked paid and the wizard advances. The progress dialog shown
        // before tokenization is dismissed in either case.
        PatientEnrollmentUtil.getInstance().savePaymentInfo(getAct(), reqObj, false,isUpdated -> {
            showToast(Constants.getGeneralMsg());
            if (isUpdated) {
                setCopayPaidValues();
                goToNextOnPaymentDone();
            }
            ServiceProgressDialog.dismissDialog();
        });

    }

    /**
     * Appends NONE to the string form of the parsed double, so an amount of 25 starts as "25.0".
     */
    private String getPaymentStringVal() {
        return mEtPaymentAmount.getNumericValue() + NONE;
    }

    private boolean isValidSelectedPayment() {
        return getAddModel().selectedPaymentMethod != null;
    }

    /**
     * Adds the History tile, records the Copay step, marks this step completed, then moves the
     * pager forward, in that order.
     */
    private void goToNextOnPaymentDone() {
        PatientEnrollmentUtil.getInstance().addNextTile("History");
        PatientEnrollmentUtil.getInstance().updateRPMStep("Copay");
        markPatEnrollmentStepCompleted(true);
        moveToNextStep();
    }

    /**
     * Moves to the position after the current stepper position, and only when both the listener
     * and the stepper layout exist. Otherwise nothing happens.
     */
    private void moveToNextStep() {
        if (mGoNextStepListener != null && PatientEnrollmentWizardPagerFragment.getStepperLayout() != null) {
            int scrollToPosition = PatientEnrollmentWizardPagerFragment.getStepperLayout().getCurrentStepPosition() + 1;
            mGoNextStepListener.goNextStep(scrollToPosition);
        }
    }

    /**
     * Any selection other than the checking button maps to savings.
     */
    private String getSelectedBankType() {
        return (rgBankAccountType.getCheckedRadioButtonId() == R.id.rb_bank_account_checking) ? BANK_ACC_CHECKING_KEY : BANK_ACC_SAVINGS_KEY;
    }

    /**
     * Any selection other than the personal button maps to business.
     */
    private String getSelectedBankHolder() {
        return (rgBankHolderType.getCheckedRadioButtonId() == R.id.rb_bank_holder_personal) ? BANK_HOLDER_PERSONAL_KEY : BANK_HOLDER_BUSINESS_KEY;
    }
    /**
     * The null test comes first because the Cash, Other, Check and ACH helpers read
     * selectedPaymentMethod.value directly.
     */
    private void updatePaymentViewsFromType() {
        // Show only the payment views that match the selected method
        if (getAddModel().selectedPaymentMethod == null || ifSelectedPaymentMethodCash() || ifSelectedPaymentMethodOther()) {
            goneViews(mLlCheckAchPayment, mLlPaymentView, mLlCreditCardLocal);
            return;
        }
        // A card method shows the online card section and keeps the local card section hidden.
        if(ifSelectedPaymentMethodCreditCard()) {
            showViews(mLlPaymentView);
            goneViews(mLlCheckAchPayment, mLlCreditCardLocal);
            return;
        }
        // Check and ACH share one section. Any other method name hides all three sections.
        if (ifSelectedPaymentMethodCheck() || ifSelectedPaymentMethodAch()) {
            showViews(mLlCheckAchPayment);
            goneViews(mLlPaymentView, mLlCreditCardLocal);
        } else {
            goneViews(mLlCheckAchPayment, mLlPaymentView, mLlCreditCardLocal);
        }
    }

    /**
     * Unlike the other helpers, this one tests for null itself, so it can be called before any
     * method is chosen.
     */
    private boolean ifSelectedPaymentMethodCreditCard() {
        return getAddModel().selectedPaymentMethod != null && TextUtils.areTwoStringEqual(getAddModel().selectedPaymentMethod.value, PAYMENT_CREDIT_CARD);
    }

    /**
     * Requires a selected method. Callers reach it only after a null check or after
     * ifSelectedPaymentMethodCreditCard returns false on a non-null method.
     */
    private boolean ifSelectedPaymentMethodAch() {
        return TextUtils.areTwoStringEqual(getAddModel().selectedPaymentMethod.value, PAYMENT_ACH);
    }

    private boolean ifSelectedPaymentMethodCheck() {
        return TextUtils.areTwoStringEqual(getAddModel().selectedPaymentMethod.value, PAYMENT_CHECK);
    }

    private boolean ifSelectedPaymentMethodCash() {
        return TextUtils.areTwoStringEqual(getAddModel().selectedPaymentMethod.value, PAYMENT_CASH);
    }

    private boolean ifSelectedPaymentMethodOther() {
        return TextUtils.areTwoStringEqual(getAddModel().selectedPaymentMethod.value, PAYMENT_OTHER);
    }

    /**
     * Keeps only the billing payment types whose value matches one of the five method names under
     * areTwoStringEqualIgnoreCase. When the payment types are not valid, the list is empty.
     */
    private ArrayList<SpinnerItem> getPaymentMethodData() {
        ArrayList<SpinnerItem> list = new ArrayList<>();
        if (ESuperBillSettingModel.getInstance().isValidPaymentTypes()) {
            for (ESuperBillSettingModel.UtilityObject object : ESuperBillSettingModel.getInstance().response.data.paymentTypes) {
                if (TextUtils.areTwoStringEqualIgnoreCase(object.value, PAYMENT_CASH, PAYMENT_ACH, PAYMENT_CHECK, PAYMENT_CREDIT_CARD, PAYMENT_OTHER)) {
                    list.add(new SpinnerItem(object.toString(), object));
                }
            }
        }
        return list;
    }

    /**
     * Builds the card type items from the billing settings, or returns an empty list when those
     * are not valid.
     */
    private ArrayList<SpinnerItem> getCreditCardTypes() {
        if (ESuperBillSettingModel.getInstance().isValidCreditCardTypes()) {
            return SpinnerUtil.getSpinnerData(ESuperBillSettingModel.getInstance().response.data.creditCardTypes);
        }
        return new ArrayList<>();
    }

    /**
     * All form state goes through this singleton, so values stay across view rebuilds and are
     * visible to other code that reads the model.
     */
    private AddPatEnrollmentPaymentModel getAddModel() {
        return AddPatEnrollmentPaymentModel.getInstance();
    }

    @Override
    public void setAdapterOnSelected() {

    }

    @Override
    public VerificationError verifyStep() {
        // If the copay is unpaid, the step is blocked. After the amount and method checks, the
        // matching save path starts, and any advance happens later in goToNextOnPaymentDone.
        if (!getAddModel().isCopayPaid) {
            if (!(mEtPaymentAmount.getNumericValue() > 0)) {
                showToast(getStr(R.string.amount_invalid));
                return new VerificationError(NONE);
            }
            if (!isValidSelectedPayment()) {
                showToast(getString(R.string.select_payment_method));
                return new VerificationError(NONE);
            }
            if (ifSelectedPaymentMethodCreditCard()) {
                // A credit card method goes through online tokenization and charging. Every other
                // method is saved as a manual payment record.
                handlePayBtnClick();
            } else {
                handleManualPaymentSave();
            }
            // A non-null VerificationError keeps the stepper on this step while the asynchronous
            // save runs.
            return new VerificationError(NONE);
        }
        // Once the copay is paid, the base class decides whether the step may advance.
        return super.verifyStep();
    }

    @Override
    public void saveDataInModel() {
        // A locked amount field is skipped, so the copay from the enrollment data model is kept in
        // place of the field text.
        if (mEtPaymentAmount.isEnabled()) {
            getAddModel().amount = mEtPaymentAmount.getNumericValue() + NONE;
        }
        getAddModel().comments = TextUtils.getFieldText(mEtComments);
        getAddModel().firstName = TextUtils.getFieldText(mEtFirstName);
        getAddModel().lastName = TextUtils.getFieldText(mEtLastName);
        getAddModel().email = TextUtils.getFieldText(mEtEmail);
        getAddModel().address = TextUtils.getFieldText(mEtAddressLine1);
        getAddModel().city = TextUtils.getFieldText(mEtCity);
    }

    /**
     * Skipping marks the step completed and advances without recording any payment.
     */
    @Override
    public VerificationError verifyStepForSkip() {
        goToNextOnPaymentDone();
        return new VerificationError(NONE);
    }

    @Override
    public void onCustomBackPress() {
        // Back presses go to the enrollment wizard when one exists, otherwise to the base
        // fragment.
        if (PatientEnrollmentUtil.getPatEnrWizardInstance() != null) {
            PatientEnrollmentUtil.getPatEnrWizardInstance().onCustomBackPress();
        } else {
            super.onCustomBackPress();
        }
    }
}
