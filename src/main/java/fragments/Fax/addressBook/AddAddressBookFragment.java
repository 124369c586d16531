/*
 * Shows a dialog form that adds a new contact or updates an existing one. The navigation direction
 * picks the mode: contact listing (name, phone, favorite flag) or fax address book (name, fax
 * number). onCreate reads the contact and direction from the arguments, and onViewCreated builds
 * the inputs, labels the save button and fills in the contact's data. Save checks the input,
 * builds a request map and sends it through AddressBookService, which reports back to
 * addContactCallBack. If the reply code is "0", the saved name and number go to the task model or
 * to the save listener, and performBack then closes the form.
 */
package fragments.Fax.addressBook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidquery.AQuery;

import communication.util.IMUtil;

import fragments.Fax.models.AddressBook;
import fragments.Fax.services.AddressBookService;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.Inbox.AddressBookUtil;
import fragments.TaskAndAlert.TaskAndAlertUtil;
import fragments.TaskAndAlert.models.AddTaskDataModel;

import java.util.HashMap;

import listener.OnPassTwoStrListener;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.DialogFragmentBase;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;

/**
 * Dialog to add or update an address book contact
 */
public class AddAddressBookFragment extends DialogFragmentBase implements View.OnClickListener {

    private AddressBookService mAddressBookService;
    private EditText mAddressNameET, mFaxNumberET;
    /**
     * Holds the number reported by the mask listener, or the one preloaded from the contact. It
     * starts empty, so the number check fails until one is typed or preloaded.
     */
    private String mPhoneNumber = "";
    private static final String ADDRESS_BOOK_KEY = "keyAddressBook";

    private AddressBook mSelectedAddressBook;
    /**
     * Stays NONE when the arguments are not valid; every mode check compares against this value.
     */
    private String mNavigationDirection = NONE;
    /**
     * Told about the saved name and number only in direct-link mode, and cleared after one use.
     */
    private OnPassTwoStrListener mContactSaveListener;

    /**
     * Static NewInstance method
     *
     * @param direction   navigation direction
     * @param addressBook contact to edit, or null to add a new one
     * @return new instance of AddAddressBookFragment
     */
    public static AddAddressBookFragment newInstance(String direction, AddressBook addressBook) {
        AddAddressBookFragment addAddressBookFragment = new AddAddressBookFragment();
        Bundle bundle = new Bundle();
        // A null contact is stored as-is, so the form opens empty and the button reads "Add".
        bundle.putSerializable(ADDRESS_BOOK_KEY, addressBook);
        Util.putDirKey(bundle, direction);
        addAddressBookFragment.setArguments(bundle);
        return addAddressBookFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAddressBookService = new AddressBookService(getAct());
        // Arguments are read only when valid; otherwise the contact stays null and the direction
        // stays NONE.
        if (isValidArgs()) {
            mSelectedAddressBook = (AddressBook) getSerialize(ADDRESS_BOOK_KEY);
            mNavigationDirection = getArgDirStr();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_address_book, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        // Only direct-link mode shows the close cross, which goes through performBack and so
        // dismisses the dialog.
        if (isFromLinkPat()) {
            final ImageView imgCross = view.findViewById(R.id.img_cross);
            imgCross.setVisibility(View.VISIBLE);
            imgCross.setOnClickListener(view1 -> {
                performBack();
            });
        }
        mAddressNameET = Util.getFloatingLabelInputNoFocus(mAQuery, "Name", R.id.etAddressName, 50, true);
        // The label depends on the mode: "Phone Number" for contact listing, the eFax hint
        // otherwise.
        mFaxNumberET = Util.getPhoneFloatingInputNoFocus(mAQuery,
                AddressBookUtil.isContactListing(mNavigationDirection) ?
                        "Phone Number" : AppHint.eFax_NUMBER,
                R.id.etFaxNumber, 0, true);
        // The favorite star checkbox is shown only in contact listing mode, and its state is sent
        // only in that mode.
        mAQuery.id(R.id.checkFavorite).visibility(AddressBookUtil.isContactListing(mNavigationDirection) ? View.VISIBLE : View.GONE)
                .text("Favorites")
                .getCheckBox().setButtonDrawable(R.drawable.checkbox_selector_star);

        // Updates mPhoneNumber on each masked edit, so addContact uses the listener's value and
        // not the raw text.
        PhoneNumberMaskUtil.setMaskListener(mFaxNumberET, "",
                number -> mPhoneNumber = number);

        // "Update" needs both a contact and a non-null id. A contact with a null id is still
        // preloaded but shows "Add".
        if (mSelectedAddressBook != null && mSelectedAddressBook.id != null) {
            mAQuery.id(R.id.btnSave).getButton().setText("Update");
        } else {
            mAQuery.id(R.id.btnSave).getButton().setText("Add");
        }
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnSave).clicked(this);
        // Runs after both inputs exist, because it writes into them.
        populateAddressBookData();
    }

    private void populateAddressBookData() {
        if (mSelectedAddressBook != null) {
            mAddressNameET.setText(TextUtils.getFormatText(mSelectedAddressBook.name));
            mAQuery.id(R.id.checkFavorite).checked(mSelectedAddressBook.favorite);
            // Sets mPhoneNumber directly from phone or fax by mode, so an unedited number still
            // passes the save check.
            mPhoneNumber = AddressBookUtil.isContactListing(mNavigationDirection) ? mSelectedAddressBook.phone : mSelectedAddressBook.fax;
            PhoneNumberMaskUtil.setDefaultData(mFaxNumberET, TextUtils.getFormatText(mPhoneNumber));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog is made full size only in direct-link mode, and this is repeated on each
        // resume.
        if (isFromLinkPat())
            setDialogFullSize();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnCancel) {
            IMUtil.hideKeyboard(mAddressNameET);
            performBack();
        } else if (id == R.id.btnSave) {
            addContact();
        }
    }

    public void setSaveContactListener(OnPassTwoStrListener contactSaveListener) {
        this.mContactSaveListener = contactSaveListener;
    }

    /**
     * Validates the input and saves the contact through the address book service
     */
    private void addContact() {
        // Checks the name first, then the number. Only the first failing check shows a toast, and
        // nothing is sent.
        if (!TextUtils.validateInputField(mAddressNameET)) {
            showToast("Enter contact name.");
        } else if (!TextUtils.isPhoneNumberLimitValid(mPhoneNumber)) {
            showToast(AddressBookUtil.isContactListing(mNavigationDirection) ?
                    "Please enter Phone Number" : "Enter fax number..");
        } else {

            // The raw HashMap holds string values; "active" is always "1" for contacts.
            HashMap map = new HashMap<>();
            map.put("name", "" + TextUtils.getFieldText(mAddressNameET));
            if (AddressBookUtil.isContactListing(mNavigationDirection)) {
                map.put("phone", mPhoneNumber);
                map.put("active", "1");
                map.put("favorite", TextUtils.getStrForBool(mAQuery.id(R.id.checkFavorite).isChecked()));
            } else {
                map.put("fax", mPhoneNumber);
            }
            // practice_id is added only when AppData reports a valid selected practice.
            if (AppData.getInstance().isValidPracticeId()) {
                map.put("practice_id", AppData.getInstance().getSelectedPractice().id);
            }
            // An id is added only for an existing contact whose id passes isValidValues; otherwise
            // the request carries no id.
            if (mSelectedAddressBook != null && TextUtils.isValidValues(mSelectedAddressBook.id)) {
                map.put("id", TextUtils.getFormatText(mSelectedAddressBook.id));
            }
            // The endpoint depends on the mode, but both report to the same addContactCallBack.
            if (AddressBookUtil.isContactListing(mNavigationDirection))
                mAddressBookService.saveContact(map,
                        new CallBack(this, "addContactCallBack"),
                        true);
            else
                mAddressBookService.saveAddressBookContact(map,
                        new CallBack(this, "addContactCallBack"),
                        true);
        }
    }

    /**
     * Stores the reply in the shared GeneralModel and reads code and message from it. Prefixing ""
     * turns a null into "null", so a missing code never matches "0".
     */
    public void addContactCallBack(Object tag, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        String message = "" + GeneralModel.getInstance().response.message;
        String code = "" + GeneralModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0")) {
            // In task-and-alert direction the name and number are added to AddTaskDataModel. In
            // direct-link mode they go to the listener once, and clearing it stops a repeat.
            if (TaskAndAlertUtil.isDirectionTaskAndAlert(mNavigationDirection))
                AddTaskDataModel.getInstance().addNumberToList(TextUtils.getFieldText(mAddressNameET), mPhoneNumber);
            else if (isFromLinkPat()) {
                if (mContactSaveListener != null) {
                    mContactSaveListener.setSelectedStr(TextUtils.getFieldText(mAddressNameET), mPhoneNumber);
                    mContactSaveListener = null;
                }
            }
            performBack();
        }
        // The server message is shown as a toast after both success and failure.
        showToast(message);
    }

    private boolean isFromLinkPat() {
        // Compares the direction with the direct-link value, ignoring case.
        return TextUtils.areTwoStringEqualIgnoreCase(mNavigationDirection, ZalteRoUtils.DIRECT_LINK_DIRECTION);
    }

    /**
     * In direct-link mode the form is a dialog, so it is dismissed; in the other modes the back
     * stack is popped.
     */
    private void performBack() {
        if (isFromLinkPat()) {
            cancelDialog();
        } else {
            popupBackDefault();
        }
    }

    private void cancelDialog() {
        // Hides the keyboard before dismissing, and skips both dismiss calls when no dialog is
        // attached.
        KeyBoardUtil.hideKeyboardView(mAddressNameET);
        if (getDialog() != null) {
            getDialog().dismiss();
            getDialog().cancel();
        }
    }

    @Override
    public void showHideKeyboard(boolean isShowing) {
        // Passes the bottom button bar id so keyboard visibility changes can adjust that layout.
        handleKeyboard(isShowing, R.id.llBottomButtons);
    }
}
