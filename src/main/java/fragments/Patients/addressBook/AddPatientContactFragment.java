/*
 * Form for a patient contact's name and phone number that either dials a new number directly or
 * saves or updates the contact through PatientContactService. A contact passed to newInstance is
 * serialized into the arguments; it pre-fills the fields and switches the screen to update mode.
 * The selected patient comes from AppData. The phone mask listener keeps mPhoneNumber in step with
 * the masked field, and that value, not the field text, is what gets validated and sent. The save
 * callback shows the response message and closes the screen only on code 0.
 */
package fragments.Patients.addressBook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import communication.fragments.TwilioCallingFragment;
import communication.twilio.TwilioCallingUtil;
import communication.util.IMUtil;

import fragments.BaseFragment;
import fragments.Patients.addressBook.models.PatientContactsListModel;
import fragments.Patients.addressBook.services.PatientContactService;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.phoneNumberMask.PhoneNumberMaskListener;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;

public class AddPatientContactFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * mFaxNumberET is the phone number field.
	 */
	private EditText mAddressNameET, mFaxNumberET;
	private PatientContactService mAddressBookService;
	private String VALID_PHONE_NUMBER_MSG = "Please enter valid phone number.";
	private static final String ADDRESS_BOOK_KEY = "keyAddressBook";
	/**
	 * Starts empty, so validation fails until a number is typed or pre-filled from a contact.
	 */
	private String mPhoneNumber = "";

	private PatientContactsListModel.Contact mSelectedContact;

	/**
	 * Method that instantiates the fragment. Use this method to instantiate the fragment and set any required arguments.
	 *
	 * @param addressBook Object of New Address Book
	 * @return Returns the instantiated fragment.
	 */
	public static AddPatientContactFragment newInstance(PatientContactsListModel.Contact addressBook) {

		AddPatientContactFragment fragment = new AddPatientContactFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ADDRESS_BOOK_KEY, addressBook);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAddressBookService = new PatientContactService(getActivity());
		// mSelectedPatient may be null, in which case the saved contact carries no pid.
		mSelectedPatient = AppData.getInstance().getSelectedPatient();

		if (getArguments() != null) {

			mSelectedContact = (PatientContactsListModel.Contact) getArguments().getSerializable(ADDRESS_BOOK_KEY);

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// "Add Contact" is replaced by "Update Contact" when a contact was passed in.
		setTitleBarBelowText("Add Contact");

		if (mSelectedContact != null) {
			setTitleBarBelowText("Update Contact");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_add_patient_contact, container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);

		mAQuery = new AQuery(getActivity(), rootView);
		mAddressNameET = Util.getFloatingLabelInput(mAQuery, "Name", R.id.etAddressName, 0, true);
		mFaxNumberET = Util.getPhoneFloatingInput(mAQuery, "Phone Number (Without country code)", R.id.etPhoneNumber, 0, true);
		// Each change to the masked field reports the number back into mPhoneNumber.
		PhoneNumberMaskUtil.setMaskListener(mFaxNumberET, "", new PhoneNumberMaskListener() {

			@Override
			public void passPhoneNumber(String phoneNumber) {

				mPhoneNumber = phoneNumber;
			}
		});

		// With an existing contact id, the save-and-call button is hidden and the save button
		// reads "Update". A passed contact without an id keeps both buttons, but both then take
		// the save path.
		if (mSelectedContact != null && TextUtils.isValidValues(mSelectedContact.id)) {
			mAQuery.id(R.id.btnSave).gone();
			mAQuery.id(R.id.btnSaveContact).getButton().setText("Update");
		}

		mAQuery.id(R.id.btnCancel).clicked(this);
		mAQuery.id(R.id.btnSave).clicked(this);
		mAQuery.id(R.id.btnSaveContact).clicked(this);

		populateAddressBookData();
	}


	/**
	 * Use this method to auto populate data of patient contact
	 */
	private void populateAddressBookData() {

		if (mSelectedContact != null) {

			mAddressNameET.setText(TextUtils.getFormatText(mSelectedContact.title));
			// Seeds mPhoneNumber from the contact so an unedited number still passes validation
			// and is sent.
			mPhoneNumber = mSelectedContact.phone;
			PhoneNumberMaskUtil.setDefaultData(mFaxNumberET, TextUtils.getFormatText(mSelectedContact.phone));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the subtitle that onStart set.
		hideTitleBarBelowTv();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.btnCancel:

				// Hides the keyboard before popping.
				IMUtil.hideKeyboard(mAddressNameET);
				popupBack();

				break;

			case R.id.btnSave:

				saveContactAndDial(true);

				break;

			case R.id.btnSaveContact:

				saveContactAndDial(false);

				break;

			default:
				break;
		}
	}


	/**
	 * save is true from btnSave and false from btnSaveContact. The name is checked before the
	 * phone number, and only the first failing check shows a toast.
	 */
	private void saveContactAndDial(boolean save) {

		if (!TextUtils.validateInputField(mAddressNameET)) {
			ToastUtil.getInstance().showToastMsg(getActivity(), "Enter contact name.");
		}
		else if (!TextUtils.isPhoneNumberLimitValid(mPhoneNumber)) {
			ToastUtil.getInstance().showToastMsg(getActivity(), VALID_PHONE_NUMBER_MSG);
		}
		else {

			// Only a new contact with save true is dialed without a network save; for example, an
			// existing contact reached through btnSave is still saved.
			if (mSelectedContact == null && save) {

				PatientContactsListModel.Contact contact = new PatientContactsListModel.Contact();
				contact.title = mAddressNameET.getText().toString();
				contact.phone = mPhoneNumber;

				initiateCall(contact);
				return;
			}

			try {

				// The body always has title and phone, adds pid when a patient is selected, and
				// adds id only when updating a contact that has one.
				final JSONObject obj = new JSONObject();
				obj.put("title", mAddressNameET.getText() + "");
				obj.put("phone", mPhoneNumber);

				if (mSelectedPatient != null) {
					obj.put("pid", mSelectedPatient.pid);
				}

				if (mSelectedContact != null && TextUtils.isValidValues(mSelectedContact.id)) {
					obj.put("id", TextUtils.getFormatText(mSelectedContact.id));
				}

				mAddressBookService.savePatientContact(obj, new CallBack(this, "addContactCallBack"), true);
			}
			catch (Exception e) {
			}
		}
	}


	/**
	 * Add Contact callback
	 * @param caller caller
	 * @param model GeneralModel
	 */
	public void addContactCallBack(Object caller, Object model) {

		// The service callback is named by the string "addContactCallBack", so this method's name
		// must match it.
		GeneralModel.getInstance().setList((GeneralModel) model);

		showToast("" + GeneralModel.getInstance().response.message);

		// Prefixing "" turns a null code into "null". Only the exact code "0" closes the screen;
		// any other code leaves the form open after the toast.
		if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
			popupBack();
		}
	}


	private void initiateCall(PatientContactsListModel.Contact contact) {

		// Starts the call, then pops this form before pushing the calling screen, so back from the
		// call does not return to the form.
		TwilioCallingUtil.initiateCall(getAct(), contact.title, contact.phone, mSelectedPatient, true, false);
		popupBack();
		pushScreen(TwilioCallingFragment.newInstance());

	}

	@Override
	public void showHideKeyboard(boolean isShow) {
		// Hides or shows the bottom buttons as the keyboard opens or closes.
		handleKeyboard(isShow, R.id.llBottomButtons);
	}
}
