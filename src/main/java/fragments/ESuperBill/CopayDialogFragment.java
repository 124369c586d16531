/*
 * Collects a single copay or advance payment in a dialog and writes it into the shared
 * ESuperBillDataModel instance. The type and an existing Copay arrive as fragment arguments, and
 * initViews builds the inputs once the view exists. The chosen payment method decides which panel
 * is visible (cheque fields for check and ach, card fields for credit card) and which stored
 * values are copied back into the inputs. On save, the fields for the current method are checked
 * in a fixed order, a new Copay replaces the stored copay or advance slot, and the done listener
 * is told before the dialog closes.
 */
package fragments.ESuperBill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.Case.listeners.CaseSearchDoneListener;
import fragments.ESuperBill.model.Copay;
import fragments.ESuperBill.model.ESuperBillDataModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.ESuperBill.model.ESuperBillSettingModel.UtilityObject;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogFragmentBase;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class CopayDialogFragment extends DialogFragmentBase implements OnClickListener {
	/**
	 * Argument keys used by newInstance and read back in onCreate; the patient index key is not
	 * read by any shown method.
	 */
	private static final String KEY_TYPE = "billTypeKey";
	private static final String KEY_COPAY_MODEL = "KEY_COPAY_MODEL";
	private static final String KEY_PATIENT_INDEX = "selectedPatientIndex";

	/**
	 * Labels passed to the input and spinner builders in initViews.
	 */
	private static final String CHECK_NUMBER = "Check Number";
	private static final String CHECK_DATE = "Check Date";
	private static final String BANK_NAME = "Bank Name";
	private static final String AMOUNT = "Amount";
	private static final String CARD_NUMBER = "Card Number";
	private static final String EXPIRY_DATE = "Expiry Date";
	private static final String COMMENTS = "Comments";
	private static final String CARD_TYPE = "Card Type";
	private static final String METHOD = "Method";
	private static final String PAYMENT_DATE = "Payment Date";

	private AQuery mAQuery;

	private EditText mCheckNumEt;
	private EditText mCheckDateEt;
	private EditText mBankNameEt;
	private EditText mAmountEt;
	private EditText mCardNumEt;
	private EditText mExpiryDateEt;
	private EditText mCommentsEt;

	private MaterialSpinner mCardTypeSp;
	private MaterialSpinner mPayMethodSp;
	private EditText mPaymentDateEt;

	/**
	 * Compared against "copay" and "advance" to pick the dialog title, which stored model is
	 * shown, and which slot saveCopayData writes; it stays NONE when no arguments were set.
	 */
	private String payerType = NONE;
	private LinearLayout chequePanel;
	private LinearLayout creditCardPanel;

	private TextView mTitleHeadingTV;

	/**
	 * Both are replaced by the spinner callbacks; mSelectedMethod is first seeded from
	 * mSelectedModel, while mSelectedCardType is set only when the user picks a card type.
	 */
	private UtilityObject mSelectedMethod, mSelectedCardType;
	private CaseSearchDoneListener mDoneListener;

	/**
	 * Taken from the arguments; it seeds the initial method and lends its chargeId, id and amount
	 * to the Copay built on save, so populateOptionsData needs it to be non-null.
	 */
	private Copay mSelectedModel;

	/**
	 * Instantiates a new CopayDialogFragment.
	 */
	public CopayDialogFragment() {
		super();
	}

	/**
	 * New instance.
	 *
	 * @param type
	 *            the type
	 * @param copayModel
	 *            the selected copay model
	 * @return the CopayDialog fragment
	 */
	public static CopayDialogFragment newInstance(final String type,
			final Copay copayModel) {
		// The type should be "copay" or "advance"; the model is stored as a Serializable so it
		// survives fragment re-creation along with the arguments.
		final CopayDialogFragment f = new CopayDialogFragment();

		final Bundle bundle = new Bundle();
		bundle.putString(KEY_TYPE, type);
		bundle.putSerializable(KEY_COPAY_MODEL, copayModel);
		f.setArguments(bundle);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE,
				android.R.style.Theme_DeviceDefault_Light_Dialog);

		// Without arguments payerType keeps NONE and mSelectedModel stays null.
		if (getArguments() != null) {
			this.payerType = getArguments().getString(KEY_TYPE);
			this.mSelectedModel = (Copay) getArguments().getSerializable(
					KEY_COPAY_MODEL);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View contentView = LayoutUtil
				.getLayoutInflater(this.getAct())
				.inflate(R.layout.copay_dialog_layout, null, false);
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAQuery = new AQuery(this.getAct(), view);
		initViews(view);
	}

	@Override
	public void onStart() {
		super.onStart();
		final ViewScaler scaler = new ViewScaler(getAct());
		// Width is 95 percent of the screen width, for example 1026 pixels on a 1080-pixel-wide
		// screen; height follows the content.
		final int with = scaler.getPixelsFromPercentageOfWidth(95.0F);
		if (this.getDialog() != null) {
			if (getDialog().getWindow() != null) {
				this.getDialog().getWindow()
						.setLayout(with, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Back presses and outside taps cannot close the dialog, so only the Cancel and
				// Save buttons in onClick end it.
				this.getDialog().setCancelable(false);
				this.getDialog().setCanceledOnTouchOutside(false);
			}
		}
	}

	/**
	 * Binds the input fields, spinners, date pickers and buttons.
	 */
	private void initViews(View contentView) {
		// The numeric arguments are field lengths: 20 for the check number, 250 for the bank name,
		// 11 for the amount, which also gets a decimal filter of 11.
		mCheckNumEt = Util.getCommentLayoutWithFixedLengthNoFocus(mAQuery,
				CHECK_NUMBER, R.id.et_check_num,
				20, true);
		mBankNameEt = Util.getCommentLayoutWithFixedLengthNoFocus(mAQuery,
				BANK_NAME, R.id.et_bank_nam,
				250, false);
		mAmountEt = Util.getDecimalNumberFloatingInputNoFocus(mAQuery, AMOUNT,
				R.id.et_amount, 11, true);
		Util.getDecimalFilter(mAmountEt, 11);
		// Built with a length of 4, matching the exact four-digit check in saveCopayData.
		mCardNumEt = Util.getNumberFloatingInputNoFocus(mAQuery, CARD_NUMBER,
				R.id.et_card_num, 4, true);
		mCommentsEt = Util.getCommentLayoutWithFixedLengthNoFocus(mAQuery,
				COMMENTS, R.id.et_comments, Constants.COMMENTS_LENGTH, false);
		mCardTypeSp = SpinnerUtil.getCustomSpinnerForDialog(getAct(),
				contentView, CARD_TYPE, R.id.sp_card_type, true, null);
		mPayMethodSp = SpinnerUtil.getCustomSpinnerForDialog(getAct(),
				contentView, METHOD, R.id.sp_method, true, null);

		mTitleHeadingTV = mAQuery.id(R.id.tvDialogTitle).getTextView();
		mTitleHeadingTV = mAQuery.id(R.id.tvDialogTitle).getTextView();

		// Each date field starts at the current date and opens a date picker when tapped; the
		// listener is attached through AQuery and directly on the field.
		mCheckDateEt = Util.getDisableFloatingInputNoFocus(mAQuery, CHECK_DATE,
				R.id.et_check_date, true, null, false);
		mCheckDateEt.setText(DateTimeUtil.getCurrentDate(true));
		final OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(),
						mCheckDateEt, false, false);
			}
		};
		mAQuery.id(R.id.et_check_date).clicked(listener);
		mCheckDateEt.setOnClickListener(listener);

		// The cheque panel holds check number, check date and bank, the card panel holds card
		// number, type and expiry; togglePaymentMethodControls switches them.
		chequePanel = (LinearLayout) mAQuery.id(R.id.llChequeMethodPanel)
				.getView();
		creditCardPanel = (LinearLayout) mAQuery.id(R.id.llCreditCard)
				.getView();

		final Button cancelButton = (Button) contentView
				.findViewById(R.id.btnCancel);
		final Button saveButton = (Button) contentView
				.findViewById(R.id.btnSave);

		mPaymentDateEt = Util.getDisableFloatingInputNoFocus(mAQuery,
				PAYMENT_DATE, R.id.et_payment_date, true, null, false);
		mPaymentDateEt.setText(DateTimeUtil.getCurrentDate(true));
		final OnClickListener listener1 = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(),
						mPaymentDateEt, false, true);
			}
		};
		mAQuery.id(R.id.et_payment_date).clicked(listener1);
		mPaymentDateEt.setOnClickListener(listener1);

		mExpiryDateEt = Util.getDisableFloatingInputNoFocus(mAQuery,
				EXPIRY_DATE, R.id.et_expiry_date, true, null, false);
		mExpiryDateEt.setText(DateTimeUtil.getCurrentDate(true));
		final OnClickListener listener2 = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(),
						mExpiryDateEt, true, false);
			}
		};
		mAQuery.id(R.id.et_expiry_date).clicked(listener2);
		mExpiryDateEt.setOnClickListener(listener2);

		cancelButton.setBackgroundResource(R.drawable.apptheme_btn_default_holo_light);
		saveButton.setBackgroundResource(R.drawable.apptheme_btn_default_holo_light);

		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		// Both panels start hidden until a method is known from the spinner or the stored model.
		togglePaymentMethodControls(NONE);

		// Must run after every field and panel above is bound, because it may fill them from
		// stored data.
		populateOptionsData();

		this.mTitleHeadingTV
				.setText(isTypeCopay(this.payerType) ? "Add Copay" : "Add Advance");

	}

	private boolean isTypeCopay(String type) {
		return TextUtils.areTwoStrEqIgnore(type, "copay");
	}

	private void populateOptionsData() {

		// Builds a UtilityObject from the model's method name and payment_type_id, so a save
		// without touching the spinner still has a method and key.
		if (this.mSelectedMethod == null) {
			this.mSelectedMethod = new UtilityObject();
			this.mSelectedMethod.value = this.mSelectedModel.method;
			this.mSelectedMethod.key = this.mSelectedModel.payment_type_id;
		}

		// Picking a spinner item replaces mSelectedMethod, then shows the matching panel and
		// refills its fields from the stored copay or advance.
		if (ESuperBillSettingModel.getInstance().isValidPaymentTypes()) {
			SpinnerUtil
					.setSpinnerAdapter(
							getAct(),
							this.mPayMethodSp,
							SpinnerUtil
									.getSpinnerData(ESuperBillSettingModel
											.getInstance().response.data.paymentTypes),
							item -> {
								mSelectedMethod = (UtilityObject) item.dataItem;
								togglePaymentMethodControls(mSelectedMethod
										.toString());
								setMethodData(mSelectedMethod.toString());
							});

			if (this.mSelectedMethod != null) {
				// mSelectedMethod was assigned just above, so this call fills the cheque or card
				// fields for the seeded method.
				setMethodData(this.mSelectedMethod.toString());
			} else {
				if (isTypeCopay(this.payerType)
						&& getAddInstance().copay != null) {

					setMethodData(getAddInstance().copay.method);

				} else if (isTypeCopay(this.payerType)
						&& getAddInstance().advance != null) {
					setMethodData(getAddInstance().advance.method);
				}
			}

		}

		// Card types are loaded only when the settings model reports valid types; the stored copay
		// or advance is then pushed into the form.
		if (ESuperBillSettingModel.getInstance().isValidCreditCardTypes()) {

			SpinnerUtil
					.setSpinnerAdapter(
							getAct(),
							this.mCardTypeSp,
							SpinnerUtil
									.getSpinnerData(ESuperBillSettingModel
											.getInstance().response.data.creditCardTypes),
							item -> mSelectedCardType = (UtilityObject) item.dataItem);
			if (getAddInstance().copay != null
					&& TextUtils.areTwoStrEqIgnore(this.payerType, "copay")) {

				setDataBasedOnType(getAddInstance().copay);

			}
			if (getAddInstance().advance != null
					&& TextUtils.areTwoStrEqIgnore(this.payerType, "advance")) {
				setDataBasedOnType(getAddInstance().advance);
			}

		}

	}

	private void setDataBasedOnType(final Copay model) {

		// Selects the method in the spinner using its formatted, capitalized name, then shows the
		// matching panel and its stored fields.
		if (model.method != null) {
			SpinnerUtil.setSpinnerDefaultData(this.mPayMethodSp,
					TextUtils.makeFirstLetterCapital(TextUtils
							.getFormatText(model.method)));
			togglePaymentMethodControls(model.method);
			setMethodData(model.method);
		}

		if (TextUtils.isAnyValidValues(model.paymentDate)) {
			this.mPaymentDateEt.setText(DateTimeUtil
					.getDisplayDateF(model.paymentDate));
		}

		if (TextUtils.isAnyValidValues(model.comments)) {
			this.mCommentsEt.setText(model.comments);
		}

		// For a copay the amount field prefers copayAmount and falls back to getAmount; for any
		// other type it always uses getAmount through getValidText.
		if (isTypeCopay(model.type)) {
			if (TextUtils.isValidValues(model.copayAmount)) {
				this.mAmountEt.setText(model.copayAmount);
			} else if (TextUtils.isValidValues(model.getAmount())) {
				this.mAmountEt.setText(model.getAmount());
			}
		} else {
			this.mAmountEt.setText(TextUtils.getValidText(model.getAmount()));
		}

	}

	private void togglePaymentMethodControls(String methodKey) {
		// check and ach share the cheque panel, credit card shows the card panel, and cash, other
		// or any unknown key hides both.
		if (TextUtils.areTwoStrEqIgnore(methodKey, "cash")) {
			goneViews(this.chequePanel, this.creditCardPanel);
		} else if (TextUtils.areTwoStrEqIgnore(methodKey, "check")) {
			showViews(this.chequePanel);
			goneViews(this.creditCardPanel);
		} else if (TextUtils.areTwoStrEqIgnore(methodKey, "ach")) {
			showViews(this.chequePanel);
			goneViews(this.creditCardPanel);
		} else if (TextUtils.areTwoStrEqIgnore(methodKey, "credit card")) {
			goneViews(this.chequePanel);
			showViews(this.creditCardPanel);
		} else if (TextUtils.areTwoStrEqIgnore(methodKey, "other")) {
			goneViews(this.chequePanel, this.creditCardPanel);
		} else {
			goneViews(this.chequePanel, this.creditCardPanel);
		}
	}

	private boolean isCashMethod(String methodKey) {
		return TextUtils.areTwoStrEqIgnore(methodKey, "cash");
	}

	private boolean isCheckMethod(String methodKey) {
		return TextUtils.areTwoStrEqIgnore(methodKey, "check");
	}

	private boolean isACHMethod(String methodKey) {
		return TextUtils.areTwoStrEqIgnore(methodKey, "ach");
	}

	private boolean isCreditCMethod(String methodKey) {
		return TextUtils.areTwoStrEqIgnore(methodKey, "credit card");
	}

	private boolean isOtherMethod(String methodKey) {
		return TextUtils.areTwoStrEqIgnore(methodKey, "other");
	}

	private void setMethodData(String value) {

		// Only check, ach and credit card have extra fields to restore; cash, other or an invalid
		// value leaves the inputs untouched.
		if (TextUtils.isTextValid(value)) {

			if (TextUtils.areTwoStrEqIgnore(value, "check")
					|| TextUtils.areTwoStrEqIgnore(value, "ach")) {
				setMethodFieldsData(false);
			} else if (TextUtils.areTwoStrEqIgnore(value, "credit card")) {
				setMethodFieldsData(true);
			}

		}

	}

	private void setMethodFieldsData(boolean iscreditCard) {
		// Reads from the shared model rather than mSelectedModel, choosing copay or advance by
		// payerType; any other payerType leaves model null and nothing is filled.
		Copay copayModel = getAddInstance().copay != null ? getAddInstance().copay
				: null;
		Copay advanceModel = getAddInstance().advance != null ? getAddInstance().advance
				: null;

		Copay model = null;

		if (TextUtils.areTwoStrEqIgnore(this.payerType, "copay")) {
			model = copayModel;
		} else if (TextUtils.areTwoStrEqIgnore(this.payerType, "advance")) {
			model = advanceModel;
		}

		if (model != null) {

			// Card dates and cheque dates are stored in server format and converted back with
			// getDisplayDateF before display.
			if (iscreditCard) {

				this.mCardNumEt.setText(TextUtils
						.getFormatText(model.cardNumber));

				this.mExpiryDateEt
						.setText(DateTimeUtil.getDisplayDateF(TextUtils
								.getFormatText(model.cardExpiryDate)));

				SpinnerUtil
						.setSpinnerDefaultData(
								this.mCardTypeSp,
								TextUtils
										.makeFirstLetterCapitalFullWithoutNA(TextUtils
												.getFormatText(model.cardType)));

			} else {

				this.mCheckNumEt.setText(TextUtils
						.getFormatText(model.chequeNumber));

				this.mCheckDateEt
						.setText(DateTimeUtil.getDisplayDateF(TextUtils
								.getFormatText(model.chequeDate)));

				this.mBankNameEt.setText(TextUtils
						.getFormatText(model.bank));
			}

		}

	}

	private void setDefaultDate(Button button) {

		final String date = NONE + button.getText();

		if (!TextUtils.isAnyValidValues(date)) {
			button.setText(DateTimeUtil.getCurrentDate(true));
		}

	}

	private void cancelDialog() {
		// The keyboard is hidden first so it does not stay on screen once the dialog window is
		// gone; nothing happens when the dialog is not showing.
		if (getDialog().isShowing()) {
			KeyBoardUtil.hideKeyboard(mAmountEt);
			getDialog().cancel();
			getDialog().dismiss();
		}
	}

	@Override
	public void onClick(final View view) {

		final int id = view.getId();
		if (id == R.id.btnCancel) {

			/** Cancel button */
			cancelDialog();

		} else if (id == R.id.btnSave) {

			saveCopayData();

		}
	}

	private void saveCopayData() {

		// Validation stops at the first failure with a toast and leaves the shared model
		// untouched; the order is method, amount, cheque fields for check, card fields, then
		// cheque fields for ach.
		final Copay copayModel = new Copay();
		// The payment date is converted to server format without any check, since the field always
		// starts with a date.
		copayModel.paymentDate = DateTimeUtil.getServerDate(TextUtils
				.getFieldText(this.mPaymentDateEt));

		// Both a visible spinner text and a selected method object are required; either missing
		// shows the same toast.
		if (this.mPayMethodSp != null
				&& TextUtils.isTextValid(this.mPayMethodSp.getSelectedText())) {

			if (this.mSelectedMethod == null) {
				ToastUtil.getInstance().showToastMsg(getAct(),
						"Please select Method");
				return;
			}

			copayModel.method = this.mSelectedMethod.toString();
			copayModel.payment_type_id = this.mSelectedMethod.key;

		} else {
			ToastUtil.getInstance()
					.showToastMsg(getAct(), "Please select Method");
			return;
		}
		if (!TextUtils.isValidEtString(this.mAmountEt)) {
			ToastUtil.getInstance().showToastMsg(getAct(), "Please enter Amount");
			return;
		}
		// copayAmount holds what was typed; the separate amount copied from mSelectedModel below
		// keeps the original value.
		copayModel.copayAmount = TextUtils.getEditTextValue(this.mAmountEt);
		copayModel.comments = TextUtils.getFieldText(this.mCommentsEt);

		if (isCheckMethod(copayModel.method)) {

			if (!isValidForCheck(copayModel)) {
				return;
			}
		}

		// Bank is copied for every method and cleared afterwards only for cash and other.
		copayModel.bank = TextUtils.getFieldText(this.mBankNameEt);

		if (isCreditCMethod(copayModel.method)) {

			if (!TextUtils.isValidEtString(this.mCardNumEt)) {
				ToastUtil.getInstance().showToastMsg(getAct(),
						"Please enter Card Number");
				return;
			} else if (TextUtils.getFieldText(this.mCardNumEt).length() != 4) {
				ToastUtil.getInstance().showToastMsg(getAct(),
						"Card Number must be 4 digits long");
				return;
			}
			copayModel.cardNumber = TextUtils.getFieldText(this.mCardNumEt);
			if (this.mCardTypeSp != null
					&& TextUtils.isTextValid(this.mCardTypeSp.getSelectedText())) {
				// The card type text is stored with spaces replaced by underscores and lowercased,
				// so "Master Card" becomes "master_card".
				copayModel.cardType = this.mCardTypeSp.getSelectedText()
						.replace(" ", "_").toLowerCase();
				copayModel.card_type_id = this.mSelectedCardType.key;
			} else {
				ToastUtil.getInstance().showToastMsg(getAct(),
						"Please select Card Type");
				return;
			}

			if (TextUtils.isValidEtString(this.mExpiryDateEt)) {
				copayModel.cardExpiryDate = DateTimeUtil
						.getServerDate(TextUtils
								.getEditTextString(this.mExpiryDateEt));
			} else {
				ToastUtil.getInstance().showToastMsg(getAct(),
						"Please select Expiry Date");
				return;
			}
		}

		// ach reuses the cheque validation, so it needs a check number and date just like check.
		if (isACHMethod(copayModel.method)) {

			if (!isValidForCheck(copayModel)) {
				return;
			}
		}

		// Clear the fields that do not belong to the chosen payment method
		if (TextUtils.areTwoStrEqIgnore(copayModel.method, "cash")
				|| TextUtils.areTwoStrEqIgnore(copayModel.method, "other")) {
			// For cash or other every cheque and card field is cleared; for credit card only the
			// cheque number and date are cleared, so a typed bank name is kept.
			copayModel.chequeNumber = NONE;
			copayModel.chequeDate = NONE;
			copayModel.bank = NONE;
			copayModel.cardNumber = NONE;
			copayModel.cardType = NONE;
			copayModel.cardExpiryDate = NONE;
		} else if (TextUtils.areTwoStrEqIgnore(copayModel.method, "check")
				|| TextUtils.areTwoStrEqIgnore(copayModel.method, "ach")) {
			copayModel.cardNumber = NONE;
			copayModel.cardType = NONE;
			copayModel.cardExpiryDate = NONE;
		} else if (TextUtils.areTwoStrEqIgnore(copayModel.method, "credit card")) {
			copayModel.chequeNumber = NONE;
			copayModel.chequeDate = NONE;

		}

		// Carries the identity of the edited entry so the saved Copay replaces it rather than
		// being a new record.
		if (this.mSelectedModel != null) {
			copayModel.chargeId = this.mSelectedModel.chargeId;
			copayModel.id = this.mSelectedModel.id;
			copayModel.setAmount(this.mSelectedModel.getAmount());
		}

		// Both slots are made non-null before one is replaced, so the other slot holds at least an
		// empty Copay afterwards.
		if (getAddInstance().copay == null) {
			getAddInstance().copay = new Copay();
		}
		if (getAddInstance().advance == null) {
			getAddInstance().advance = new Copay();
		}

		// The stored type is "copay" or "advances"; a payerType matching neither leaves both slots
		// unchanged apart from the empty defaults.
		if (TextUtils.areTwoStrEqIgnore(this.payerType, "copay")) {
			copayModel.type = "copay";
			getAddInstance().copay = copayModel;
		} else if (TextUtils.areTwoStrEqIgnore(this.payerType, "advance")) {
			copayModel.type = "advances";
			getAddInstance().advance = copayModel;
		}

		// The listener runs after the shared model is updated so it can read the new entry, and
		// before the dialog closes.
		if (this.mDoneListener != null) {
			this.mDoneListener.onSearchDoneEvent();
		}

		cancelDialog();

	}

	private ESuperBillDataModel getAddInstance() {
		return ESuperBillDataModel.getInstance();
	}

	/**
	 * Setting the done Listener.
	 *
	 * @param mDoneListener
	 *            the new done Listener
	 */
	public void setDoneListener(CaseSearchDoneListener mDoneListener) {
		this.mDoneListener = mDoneListener;
	}

	private boolean isValidForCheck(Copay model) {

		// Writes the cheque number and server-format date into the model as each check passes; a
		// missing date also resets chequeDate to NONE before returning false.
		if (TextUtils.isValidEtString(this.mCheckNumEt)) {
			model.chequeNumber = TextUtils.getFieldText(this.mCheckNumEt);
		} else {
			ToastUtil.getInstance().showToastMsg(getAct(),
					"Please enter Check Number");
			return false;
		}
		if (TextUtils.isValidEtString(this.mCheckDateEt)) {
			model.chequeDate = DateTimeUtil.getServerDate(TextUtils
					.getEditTextString(this.mCheckDateEt));
		} else {
			model.chequeDate = NONE;
			ToastUtil.getInstance().showToastMsg(getAct(),
					"Please enter Check Date");
			return false;
		}

		return true;

	}

}
