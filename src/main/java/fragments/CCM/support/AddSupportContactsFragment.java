/*
 * Adds a support contact for the selected patient, or edits one picked from the shared support
 * list, and sends it to the server. onCreate finds the contact being edited from the list position
 * in the arguments. onViewCreated builds the inputs and spinners and copies that contact into
 * them, and it requests the CCM metadata again when the cached copy is not valid. Listeners keep
 * spinner picks and masked phone numbers in string fields. The save button reads those fields
 * along with the text inputs, validates them in a fixed order, asks for confirmation and posts one
 * JSON object, and the server callback closes the screen on code "0".
 */
package fragments.CCM.support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.CCMMetaState;
import fragments.CCM.PlanWizard.models.RelationShip;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.CCM.support.model.PhoneOptions;
import fragments.CCM.support.model.SupportListModel;
import fragments.RemoteMonitoring.rpmSummary.RPMSummaryPagerFragment;
import fragments.RemoteMonitoring.util.RPMUtil;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * mAQuery, mSelectedPatient, mUiHandler, toasts and navigation come from BaseFragment; the fields
 * below carry form state from the listeners to the save handler.
 */
public class AddSupportContactsFragment extends BaseFragment {

    /**
     * Toast texts for the save validation; each check stops at its first failure, so one tap shows
     * at most one of these.
     */
    public static final String CONTACT_MSG_ERROR = "Enter at least one phone number";
    public static final String PHONE_NO_ERROR_MSG = "Invalid home number";
    /**
     * Argument key for the contact's index in the shared support contact list; -1 or a missing
     * value means a new contact.
     */
    private static final String SELECTED_POSITION_KEY = "selected_position_key";
    public static final String MOBILE_NO_ERROR_MSG = "Invalid mobile number";
    public static final String WORK_NO_ERROR_MSG = "Invalid work number";
    private static final String FAX_NO_ERROR_MSG = "Invalid fax number";


    private static final String TYPE_MSG_ERROR = "Select contact type and try again";
    private static final String FNAME_MSG_ERROR = "Enter first name and try again";
    private static final String LNAME_MSG_ERROR = "Enter last name and try again";
    private static final String ADDRESS_MSG_ERROR = "Enter address and try again";
    private static final String CITY_MSG_ERROR = "Enter city and try again";
    private static final String STATE_MSG_ERROR = "Select state and try again";
    private static final String ZIP_MSG_ERROR = "Enter zip and try again. Zip should be 5 or 9 digits.";
    private static final String EMAIL_MSG_ERROR = "Enter valid email and try again";
    private static final String RELATIONSHIP_MSG_ERROR = "Select relationship and try again";
    private static final String MOBILE_MSG_ERROR = "Invalid Mobile Number";
    private static final String ADD_SUPPORT_CONTACT = "Add Contact";
    private static final String UPDATE_SUPPORT_CONTACT = "Update Contact";


    /**
     * Spinner selections are kept as text and start empty, so a save without a contact type is
     * rejected; populateForm or the spinner listeners fill them.
     */
    private String strContactType = "";
    private MaterialSpinner spTitle, spSuffix, spRelationship, spState, spContactType;
    private EditText etFName, etMName, etLName, etDob, etAddress, etAddress2;
    private EditText etCity, etZip, etHomeNo, etMobileNo, etWorkNo, etEmail, etFaxNo;
    private EditText etWorkExtension, etToDate, etFromDate;
    private CheckBox supportContactChkbox;

    /**
     * Sent as they are in the save request; empty means nothing was chosen, and the save does not
     * require any of these four.
     */
    private String strTitle = "", strSuffix = "", strRelationship = "", strState = "";
    /**
     * The contact being edited, or null when adding; when it is set, the button label and title
     * text change and the request carries its id.
     */
    private SupportListModel.Contact mSelectedContact = null;
    /**
     * Digits reported by the phone mask listeners, not read back from the inputs; the save
     * validation and the request use only these fields.
     */
    private String mHomeNumber = "";
    private String mMobileNumber = "";
    private String mWorkNumber = "";
    private String mFaxNumber = "";
    /**
     * Where the screen was opened from; an RPM direction adds the encounter to the request, and
     * RPM_SUMMARY_GLOBAL_SUPPORT changes where a successful save navigates to.
     */
    private String mNavigationDirection = "";
    private WizardService mWizardService;

    /**
     * Shows the from/to date row only while the box is checked; when it is unchecked, the save
     * sends flag "0" and empty dates whatever the date fields hold.
     */
    private final CompoundButton.OnCheckedChangeListener supportContactCheckChangeListener = (buttonView, isChecked) -> {
        if (isChecked) {
            mAQuery.id(R.id.llSupportDate).visible();

        } else {
            mAQuery.id(R.id.llSupportDate).gone();
        }

    };


    public AddSupportContactsFragment() {
    }

    /**
     * Pass -1 as position to add a new contact; any other value must be a valid index into the
     * support contact list when onCreate runs.
     */
    public static AddSupportContactsFragment newInstance(int position, String mNavigationDirection) {
        AddSupportContactsFragment addSupportContactsFragment = new AddSupportContactsFragment();
        Bundle args = new Bundle();
        args.putInt(SELECTED_POSITION_KEY, position);
        args.putString(CCMUtils.DIRECTION_KEY, mNavigationDirection);
        addSupportContactsFragment.setArguments(args);
        return addSupportContactsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mWizardService = new WizardService(getActivity());
        if (isValidArgs()) {
            int postion = getArguments().getInt(SELECTED_POSITION_KEY, -1);
            // The contact is looked up only here, so the list in SupportListModel must still hold
            // it at this index; List.get throws on an index out of range.
            if (postion != -1) {
                mSelectedContact = SupportListModel.getInstance().response.data.support.contactList.get(postion);
            }
            mNavigationDirection = TextUtils.getValidText(getArgStr(CCMUtils.DIRECTION_KEY));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_support_contacts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        // initViews must run before populateForm, which writes into the inputs, checkbox and
        // spinners that initViews creates.
        initViews();
        populateForm();
        // Spinner lists come from the cached CCM metadata, which is fetched again only when that
        // cache is not valid; ccmMetaCallBack then rebuilds the spinners.
        if (!CCMMetaModel.getInstance().isDataValid()) {
            new WizardService(getAct()).getCCMMeta(getPatPid(), new CallBack(this, "ccmMetaCallBack"), false);
        }
    }

    //Meta data callback for spinners
    public void ccmMetaCallBack(Object object, Object model) {
        // Stores the response in the CCMMetaModel singleton, which the spinner data getters read;
        // the spinners are rebuilt only when the code is valid and the data check passes.
        CCMMetaModel cacheDataResponseModel = (CCMMetaModel) model;
        CCMMetaModel.getInstance().setList(cacheDataResponseModel);
        if (ServiceUtil.isValidCode(CCMMetaModel.getInstance().response.code)) {
            if (CCMMetaModel.getInstance().isDataValid()) {
                // Posted through mUiHandler instead of run inline, so the spinner work runs on
                // that handler's thread.
                mUiHandler.post(this::initSpinners);
            }
        }
    }

    //initialising spinners
    private void initSpinners() {
        // Binds the five spinner fields by id and label; contact type alone is passed true, and it
        // is also the only spinner value the save requires.
        spTitle = getSpinner("Title", R.id.spTitle, false, null);
        spSuffix = getSpinner("Suffix", R.id.spSuffix, false, null);
        spContactType = getSpinner("Type", R.id.spContactType, true, null);
        spRelationship = getSpinner("Relationship", R.id.spRelationship, false, null);
        spState = getSpinner("State", R.id.spState, false, null);
    }

    //initialising views
    private void initViews() {
        //Personal Info
        etFName = Util.getFloatingLabelInput(mAQuery, "First Name", R.id.etFirstName, 50, true);
        // The numbers passed here are input length limits; first and last name are flagged true,
        // and those are the two text inputs the save rejects when empty.
        etMName = Util.getFloatingLabelInput(mAQuery, "Middle Name", R.id.etMiddleName, 50, false);
        etLName = Util.getFloatingLabelInput(mAQuery, "Last Name", R.id.etLastName, 50, true);
        etDob = Util.getDisableFloatingInput(mAQuery, "DOB", R.id.et_dob, false, null, true);
        setDateClick(etDob, R.id.docDate, false, true);

        //Address
        etAddress = Util.getFloatingLabelInput(mAQuery, "Address Line 1", R.id.etAddressLine1, 100, false);
        etAddress2 = Util.getFloatingLabelInput(mAQuery, "Address Line  2", R.id.etAddressLine2, 100, false);
        etCity = Util.getFloatingLabelInput(mAQuery, "City", R.id.etCity, 60, false);
        // Zip takes up to 9 digits; once it is not empty, the save accepts exactly 5 or 9.
        etZip = Util.getNumberFloatingInput(mAQuery, "Zip", R.id.etZipCode, 9, false);

        //For Phone Numbers
        etHomeNo = Util.getPhoneFloatingInput(mAQuery, "Home", R.id.etHomeNo, 0, false);
        // The phone inputs get 0 as their limit and the extension gets 3; the mask listeners set
        // up below track the phone values.
        etMobileNo = Util.getPhoneFloatingInput(mAQuery, "Mobile", R.id.etMobileNo, 0, false);
        etWorkNo = Util.getPhoneFloatingInput(mAQuery, "Work", R.id.etWorkNo, 0, false);
        etWorkExtension = Util.getPhoneFloatingInput(mAQuery, "Ext.", R.id.etWorkExt, 3, false);
        etFaxNo = Util.getPhoneFloatingInput(mAQuery, "Fax", R.id.etFaxNo, 0, false);
        etEmail = Util.getFloatingLabelInput(mAQuery, "Email", R.id.etEmail, 80, false);
        // The Phone heading gets a red star because the save requires at least one of home, mobile
        // or work; fax does not count.
        mAQuery.id(R.id.tvContactTitle).getTextView().setText(TextUtils.getTextWithRedStar("Phone"));


        //From and to date
        etFromDate = Util.getDisableFloatingInput(mAQuery, "From", R.id.etFromDate, false, null, true);
        // Both dates are set through pickers on disabled inputs; the save compares the two and
        // converts each to server format.
        etFromDate.setOnClickListener(v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, false, true));
        etToDate = Util.getDisableFloatingInput(mAQuery, "To", R.id.etToDate, false, null, true);
        etToDate.setOnClickListener(v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, false, false));

        //special cases of spinners
        initSpinners();
        // initSpinners above runs before setSpinners and populateForm, so the spinner fields they
        // use are already bound.
        supportContactChkbox = mAQuery.id(R.id.supportContactChkBox).getCheckBox();
        // The listener is attached before populateForm runs, so checking the box there for an
        // existing support contact also shows the date row.
        supportContactChkbox.setOnCheckedChangeListener(supportContactCheckChangeListener);
        mAQuery.id(R.id.btnCancel).clicked(v ->
                DialogUtil.showConformationDialog(getActivity(), "Cancel", Constants.CANCEL_MSG, params -> {
                    // The screen is left only when DialogUtil.isAccept reports acceptance;
                    // otherwise the form stays as it is.
                    if (DialogUtil.isAccept(params)) {
                        // onCancel button
                        onCustomBackPress();
                    }
                }));
        //for save service call
        mAQuery.id(R.id.btnSave).clicked(v -> addSupportContact());
        if (mSelectedContact != null) {
            mAQuery.id(R.id.btnSave).text("Update");
        }
        //For phone masking
        setPhoneMasking(etHomeNo, isValidPhone() ? mSelectedContact.phone.phone : "", PhoneOptions.HOME_KEY);
        // For an existing contact, the stored numbers are passed to the mask as defaults; a new
        // contact, or one without phone data, starts empty. Fax uses its own check because it sits
        // on the contact itself, not in phone.
        setPhoneMasking(etMobileNo, isValidPhone() ? mSelectedContact.phone.mobile : "", PhoneOptions.MOBILE_KEY);
        setPhoneMasking(etWorkNo, isValidPhone() ? mSelectedContact.phone.work : "", PhoneOptions.WORK_KEY);
        setPhoneMasking(etFaxNo, isValidFax() ? mSelectedContact.fax : "", PhoneOptions.FAX_KEY);

        //initialising spinner
        setSpinners(spContactType, getContactTypeSpinnerData(), SpinnerOptions.CONTACT_TYPE);
        // Each spinner is tied to a SpinnerOptions key, which decides the string field its pick
        // writes and the model type its items are cast to.
        setSpinners(spTitle, getTitleSpinnerData(), SpinnerOptions.TITLE_TYPE);
        setSpinners(spSuffix, getSuffixSpinnerData(), SpinnerOptions.SUFFIX_TYPE);
        setSpinners(spRelationship, getRelationshipSpinnerData(), SpinnerOptions.RELATION_TYPE);
        setSpinners(spState, getStateSpinnerData(), SpinnerOptions.STATE_TYPE);

    }

    /**
     * True when editing a contact that has a phone object, so the three phone defaults can be read
     * without a further null check.
     */
    private boolean isValidPhone() {
        return mSelectedContact != null && mSelectedContact.phone != null;
    }

    private boolean isValidFax() {
        return mSelectedContact != null && TextUtils.isValidValues(mSelectedContact.fax);
    }


    /*
     * Phone Number masking
     *
     * */
    private void setPhoneMasking(EditText mEtPhoneNumber, String defaultVal, final PhoneOptions
            phoneOption) {
        // Each listener writes only the field chosen by phoneOption, so each masked input updates
        // exactly one of the four number fields the save reads.
        PhoneNumberMaskUtil.setMaskListener(mEtPhoneNumber, defaultVal, phoneNumber -> {
            switch (phoneOption) {
                case HOME_KEY:
                    mHomeNumber = phoneNumber;
                    break;
                case MOBILE_KEY:
                    mMobileNumber = phoneNumber;
                    break;
                case WORK_KEY:
                    mWorkNumber = phoneNumber;
                    break;
                case FAX_KEY:
                    mFaxNumber = phoneNumber;
                    break;
            }

        });
    }

    //Populating already filled form
    private void populateForm() {
        // Does nothing when adding, and the form then starts empty.
        if (mSelectedContact != null) {
            String address1 = TextUtils.getFormatText(mSelectedContact.addressLine1);
            String address2 = TextUtils.getFormatText(mSelectedContact.addressLine2);

            // Dates come from the server as yyyy-MM-dd and are shown as MM/dd/yyyy; the save turns
            // the shown text back with getServerDate.
            String supportedFrom = DateTimeUtil.getFormattedDate("yyyy-MM-dd",
                    "MM/dd/yyyy", TextUtils.getFormatText(mSelectedContact.supportedFrom));
            String supportedTo = DateTimeUtil.getFormattedDate("yyyy-MM-dd",
                    "MM/dd/yyyy", TextUtils.getFormatText(mSelectedContact.supportedTo));
            // The extension is read from the nested phone object, so a contact without one gets an
            // empty extension.
            String workExt = mSelectedContact.phone != null ? TextUtils.getFormatText(mSelectedContact.phone.workExt) : "";
            etWorkExtension.setText(workExt);
            etFName.setText(TextUtils.getFormatText(mSelectedContact.fName));
            etMName.setText(TextUtils.getFormatText(mSelectedContact.mName));
            etLName.setText(TextUtils.getFormatText(mSelectedContact.lName));
            etDob.setText(DateTimeUtil.getDisplayDateF(mSelectedContact.dob));
            etAddress.setText(address1);
            etAddress2.setText(address2);
            etCity.setText(TextUtils.getFormatText(mSelectedContact.city));
            etZip.setText(TextUtils.getFormatText(mSelectedContact.zip));
            etEmail.setText(TextUtils.getFormatText(mSelectedContact.email));

            // The date fields are filled only for a contact flagged "1"; otherwise they stay empty
            // and the date row stays hidden.
            if (mSelectedContact.supportContact.equalsIgnoreCase("1")) {
                supportContactChkbox.setChecked(true);
                etFromDate.setText(supportedFrom);
                etToDate.setText(supportedTo);
            }

            //set values to spinner
            SpinnerUtil.setSpinnerDefaultData(spTitle, TextUtils.getFormatText(mSelectedContact.title));
            // Each spinner is preselected and its string field set together, so a save that never
            // touches a spinner still sends the stored value.
            strTitle = TextUtils.getFormatText(mSelectedContact.title);
            SpinnerUtil.setSpinnerDefaultData(spSuffix, TextUtils.getFormatText(mSelectedContact.suffix));
            strSuffix = TextUtils.getFormatText(mSelectedContact.suffix);

            // The title form of the type is preferred, and the raw addressType is used only when
            // no title is present; relationship below follows the same order.
            if (isTextValid(mSelectedContact.addressTypeTitle)) {
                setAddressSp(mSelectedContact.addressTypeTitle);

            } else if (isTextValid(mSelectedContact.addressType)) {
                setAddressSp(mSelectedContact.addressType);

            }

            SpinnerUtil.setSpinnerDefaultData(spState, TextUtils.getFormatText(mSelectedContact.state));
            strState = TextUtils.getFormatText(mSelectedContact.state);
            if (isTextValid(mSelectedContact.relationshipTitle)) {
                setRelationSp(mSelectedContact.relationshipTitle);

            } else if (isTextValid(mSelectedContact.relationship)) {
                setRelationSp(mSelectedContact.relationship);
            }

        }

    }

    //setting relation spinner values
    private void setRelationSp(String relationship) {
        SpinnerUtil.setSpinnerDefaultData(spRelationship, TextUtils.getFormatText(relationship));
        strRelationship = TextUtils.getFormatText(relationship);
    }

    //setting contact type spinner values
    private void setAddressSp(String addressType) {
        // Fills the contact type spinner and strContactType, which the save sends as address_type.
        SpinnerUtil.setSpinnerDefaultData(spContactType, TextUtils.getFormatText(addressType));
        strContactType = TextUtils.getFormatText(addressType);
    }

    @Override
    public void onStart() {
        // The title text depends only on whether a contact was resolved in onCreate.
        super.onStart();
        if (mSelectedContact != null) {
            setTitleBarBelowText(UPDATE_SUPPORT_CONTACT);
        } else {
            setTitleBarBelowText(ADD_SUPPORT_CONTACT);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the text set in onStart when the view goes away.
        hideTitleBarBelowTv();
    }

    //setting spinner adapter
    private void setSpinners(MaterialSpinner spinnerField, ArrayList<SpinnerItem> spinnerData, final SpinnerOptions spinnerKey) {
        // The callback casts dataItem according to the key, so the key must match the list passed
        // in; title and suffix items share the Suffix type.
        SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerField, spinnerData, spinnerItem -> {

            switch (spinnerKey) {
                case CONTACT_TYPE:
                    // Each pick stores the item's title, whatever text the list displays.
                    strContactType = ((CCMMetaModel.ContactType) spinnerItem.dataItem).title;
                    break;
                case TITLE_TYPE:
                    strTitle = ((CCMMetaModel.Suffix) spinnerItem.dataItem).title;
                    break;
                case RELATION_TYPE:
                    strRelationship = ((RelationShip) spinnerItem.dataItem).title;
                    break;
                case STATE_TYPE:
                    strState = ((CCMMetaState) spinnerItem.dataItem).title;
                    break;
                case SUFFIX_TYPE:
                    strSuffix = ((CCMMetaModel.Suffix) spinnerItem.dataItem).title;
                    break;
            }
        });
    }

    //setting contact type spinner data
    private ArrayList<SpinnerItem> getContactTypeSpinnerData() {
        // Each data getter returns an empty list when its part of the metadata is not valid, which
        // leaves that spinner empty; items keep the model in dataItem and display its "title"
        // entry.
        ArrayList<SpinnerItem> spinnerItemList = new ArrayList<>();
        if (CCMMetaModel.getInstance().isValidContactTypeData()) {
            for (CCMMetaModel.ContactType medicationValue : CCMMetaModel.getInstance().response.data.demographics.contactTypeList) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.dataItem = medicationValue;
                spinnerItem.displayItem.put("title", medicationValue.title);
                spinnerItemList.add(spinnerItem);
            }
        }
        return spinnerItemList;
    }

    //setting title spinner data
    private ArrayList<SpinnerItem> getTitleSpinnerData() {
        ArrayList<SpinnerItem> spinnerItemList = new ArrayList<>();
        if (CCMMetaModel.getInstance().isValidTitleData()) {
            for (CCMMetaModel.Suffix medicationValue : CCMMetaModel.getInstance().response.data.demographics.titleList) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.dataItem = medicationValue;
                spinnerItem.displayItem.put("title", medicationValue.title);
                spinnerItemList.add(spinnerItem);
            }
        }
        return spinnerItemList;
    }

    //setting suffix spinner data
    private ArrayList<SpinnerItem> getSuffixSpinnerData() {
        ArrayList<SpinnerItem> spinnerItemList = new ArrayList<>();
        if (CCMMetaModel.getInstance().isValidSuffixData()) {
            for (CCMMetaModel.Suffix medicationValue : CCMMetaModel.getInstance().response.data.demographics.suffixList) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.dataItem = medicationValue;
                spinnerItem.displayItem.put("title", medicationValue.title);
                spinnerItemList.add(spinnerItem);
            }
        }
        return spinnerItemList;
    }

    //set relationship spinner data
    private ArrayList<SpinnerItem> getRelationshipSpinnerData() {
        ArrayList<SpinnerItem> spinnerItemList = new ArrayList<>();
        if (CCMMetaModel.getInstance().isValidRelationshipData()) {
            for (RelationShip medicationValue : CCMMetaModel.getInstance().response.data.demographics.relationshipList) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.dataItem = medicationValue;
                spinnerItem.displayItem.put("title", medicationValue.title);
                spinnerItemList.add(spinnerItem);
            }
        }
        return spinnerItemList;
    }

    //setting state spinner data
    private ArrayList<SpinnerItem> getStateSpinnerData() {
        ArrayList<SpinnerItem> spinnerItemList = new ArrayList<>();
        if (CCMMetaModel.getInstance().isValidStateData()) {
            for (CCMMetaState medicationValue : CCMMetaModel.getInstance().response.data.demographics.statesList) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.dataItem = medicationValue;
                // States display their id, but the selection listener stores the title, so the
                // shown text and the sent value come from different fields.
                spinnerItem.displayItem.put("title", medicationValue.id);
                spinnerItemList.add(spinnerItem);
            }
        }
        return spinnerItemList;
    }


    //adding a support contact by save button
    private void addSupportContact() {
        // All inputs are read here, before confirmation; the request is built from these locals
        // and the string fields, and the inputs are not read again, apart from DOB.
        String mFirstName = TextUtils.getFieldText(etFName);
        String mMiddleName = TextUtils.getFieldText(etMName);
        String mLastName = TextUtils.getFieldText(etLName);
        String mEmail = TextUtils.getFieldText(etEmail);
        String fromDate = TextUtils.getFieldText(etFromDate);
        String toDate = TextUtils.getFieldText(etToDate);
        String address_line1 = TextUtils.getFieldText(etAddress);
        String address_line2 = TextUtils.getFieldText(etAddress2);
        String city = TextUtils.getFieldText(etCity);
        String zip = TextUtils.getFieldText(etZip);
        String workExt = TextUtils.getFieldText(etWorkExtension);
        String supportContactFlag = "0";
        String supportedFrom = "";
        String supportedTo = "";
        // The date order check runs only when both dates are filled, and before every other check;
        // either date may be left empty and is then sent empty.
        if (supportContactChkbox.isChecked()) {

            if (!fromDate.isEmpty() && !toDate.isEmpty()) {
                if (DateTimeUtil.isStartDateGreater(fromDate, toDate)) {
                    showToast("From Date should be smaller or equal to To Date");
                    return;
                }
            }

                // The raw text is copied first so an empty date stays empty; only filled dates are
                // converted to server format below.
                supportedFrom = fromDate;
                supportedTo = toDate;

            if (!fromDate.isEmpty()) {
                supportedFrom = DateTimeUtil.getServerDate(fromDate);

            }
            if (!toDate.isEmpty()) {
                supportedTo = DateTimeUtil.getServerDate(toDate);
            }
            supportContactFlag = "1";


        }

        //validation
        if (!TextUtils.isValidValues(strContactType)) {
            // Checks run in this order: type, first name, last name, zip, phone numbers, fax,
            // email. The first failure shows its toast and stops the save.
            showToast(TYPE_MSG_ERROR);
            return;
        } else if (!TextUtils.isValidValues(mFirstName)) {
            showToast(FNAME_MSG_ERROR);
            return;

        } else if (!TextUtils.isValidValues(mLastName)) {
            showToast(LNAME_MSG_ERROR);
            return;

        } else if (TextUtils.isValidValues(zip)) {
            // Zip is part of the else-if chain, so it is checked only after the three checks above
            // pass: "12345" and "123456789" pass, "1234" fails, and an empty zip is allowed.
            if ((zip.trim().length() == 5 || zip.trim().length() == 9)) {
                Logger.log("Valid ZipCode");
            } else {
                showToast(ZIP_MSG_ERROR);
                return;
            }
        }
        // At least one of home, mobile or work must be present; a fax number alone fails here.
        if (!TextUtils.isValidValues(mHomeNumber) && !TextUtils.isValidValues(mMobileNumber)
                && !TextUtils.isValidValues(mWorkNumber)) {
            showToast(CONTACT_MSG_ERROR);//Phone
            return;
        }
        // Each number is optional on its own, but a number that is not empty must pass
        // isPhoneNumberLimitValid.
        if (!(mHomeNumber.isEmpty() || TextUtils.isPhoneNumberLimitValid(mHomeNumber))) {
            showToast(PHONE_NO_ERROR_MSG);
            return;
        }
        if (!(mMobileNumber.isEmpty() || TextUtils.isPhoneNumberLimitValid(mMobileNumber))) {
            showToast(MOBILE_NO_ERROR_MSG);
            return;

        }
        if (!(mWorkNumber.isEmpty() || TextUtils.isPhoneNumberLimitValid(mWorkNumber))) {
            showToast(WORK_NO_ERROR_MSG);
            return;
        }

         // An extension without a work number is dropped rather than sent.
         if (mWorkNumber.isEmpty()) {
            workExt="";
        }
        if (!(mFaxNumber.isEmpty() || TextUtils.isPhoneNumberLimitValid(mFaxNumber))) {
            showToast(FAX_NO_ERROR_MSG);
            return;
        }
        // Email is optional; only an address that is not empty is checked with isValidMail.
        if (TextUtils.isValidValues(mEmail) && !Util.isValidMail(mEmail)) {
            showToast(EMAIL_MSG_ERROR);
            return;
        }
        // Copies into effectively final locals, because the confirmation lambda below cannot
        // capture variables that were reassigned.
        String finalWorkExt = workExt;
        String finalSupportedFrom = supportedFrom;
        String finalSupportedTo = supportedTo;
        String finalSupportContactFlag = supportContactFlag;
        DialogUtil.showConformationDialog(getActivity(), "Save", Constants.SAVE_MSG, params -> {
            // The request is built and sent only when the dialog callback reports 0.
            if (params == 0) {
                JSONObject jData = new JSONObject();
                // An exception while building is logged, and the request still goes out with the
                // keys already put.
                try {
                    //To create phone params for save.
                    JSONObject phoneParams = new JSONObject();
                    phoneParams.put("phone", this.mHomeNumber);
                    phoneParams.put("mobile", this.mMobileNumber);
                    phoneParams.put("work", this.mWorkNumber);
                    phoneParams.put("work_ext", finalWorkExt);
                    jData.put("support_contact", finalSupportContactFlag);
                    jData.put("pid", getPatPid());
                    jData.put("address_type", strContactType);
                    jData.put("title", this.strTitle);
                    jData.put("fname", mFirstName);
                    jData.put("mname", mMiddleName);
                    jData.put("lname", mLastName);
                    jData.put("date_of_birth", DateTimeUtil.getServerDate(TextUtils.getFieldText(etDob)));
                    jData.put("suffix", strSuffix);
                    jData.put("email", mEmail);
                    jData.put("relationship", strRelationship);
                    jData.put("supported_from", finalSupportedFrom);
                    jData.put("supported_to", finalSupportedTo);
                    jData.put("address_line1", address_line1);
                    jData.put("address_line2", address_line2);
                    jData.put("city", city);
                    jData.put("state", strState);
                    jData.put("zip", zip);
                    // The phone object is sent as its JSON string, not as a nested object.
                    jData.put("phone", phoneParams.toString());
                    jData.put("fax", mFaxNumber);
                    if (mSelectedContact != null) {
                        jData.put("id", mSelectedContact.id);//Dynamically added, if the selected contact is valid.
                    }
                    if (RPMUtil.isFromRpm(mNavigationDirection)) {
                        jData.put("encounter", mSelectedPatient.rpmEncounter);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
                // The CallBack names the public addSupportContact(Object, Object) overload below;
                // the name here must stay in step with that method.
                mWizardService.addSupportContact(jData, new CallBack(this, "addSupportContact"), true);

            }

        });

    }

    //add contact service call back
    public void addSupportContact(Object caller, Object model) {
        // Stores the response in the GeneralModel singleton and reads the code and message back
        // from it; appending "" turns a null into the text "null".
        GeneralModel priorAuthModel = (GeneralModel) model;
        GeneralModel.getInstance().setList(priorAuthModel);
        String mCode = GeneralModel.getInstance().response.code + "";
        String mMsg = GeneralModel.getInstance().response.message + "";
        // Code "0" means success. Coming from the RPM summary global support entry, the back stack
        // pops to RPMSummaryPagerFragment; otherwise the screen goes back one step. The message
        // toast shows on success and failure alike.
        if (mCode.equalsIgnoreCase("0")) {
            if (mNavigationDirection.equalsIgnoreCase(RPMUtil.RPM_SUMMARY_GLOBAL_SUPPORT))
                Util.popupUntilPassingFragment(getAct(), RPMSummaryPagerFragment.class.getName());
            else
                super.onCustomBackPress();
        }
        showToast(mMsg);
    }

    //keyboard handling for bottom buttons
    @Override
    public void showHideKeyboard(boolean isShown) {
        // Passes the bottom button bar to handleKeyboard each time the keyboard is shown or
        // hidden.
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    /**
     * Keys that send a spinner pick in setSpinners to its string field and its cast type.
     */
    private enum SpinnerOptions {
        CONTACT_TYPE,
        TITLE_TYPE,
        RELATION_TYPE,
        STATE_TYPE,
        SUFFIX_TYPE;
    }

}
