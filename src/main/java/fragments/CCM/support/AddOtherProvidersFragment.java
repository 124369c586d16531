/*
 * Shows an Android form for adding a provider linked to the selected patient, or for editing one
 * that already exists. newInstance stores an optional index into the shared
 * SupportExternalProviderModel list and a navigation direction. onCreate turns that index into
 * mSelectedProvider, which switches the form to update mode. onViewCreated builds the inputs,
 * spinners and specialty autocomplete, then fills them from that provider. Spinner callbacks,
 * phone mask listeners and the autocomplete listener copy each choice into string fields. Save
 * checks the fields in a fixed order, asks for confirmation, builds a JSON body from those fields
 * and posts it to one of two WizardService endpoints, chosen by the navigation direction.
 */
package fragments.CCM.support;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.BaseFragment;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.CCMMetaState;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.CCM.support.model.PhoneOptions;
import fragments.CCM.support.model.SupportExternalProviderModel;
import fragments.Referral.AddReferralsFragment;
import fragments.Referral.ReferralUtil;
import fragments.Referral.model.AddReferralsModel;
import fragments.Referral.model.ReferralGeneralModel;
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
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskListener;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class AddOtherProvidersFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key for the provider's index in SupportExternalProviderModel's response list;
     * onCreate reads it with a default of -1, which means add mode.
     */
    private static final String SELECTED_POSITION_KEY = "selected_position_key";

    private EditText etFirstName, etMiddleName, etLastName, etNPI, etAddress, etAddress2, etCity, etZipCode;
    private EditText etHomeNo, etMobileNo, etWorkNo, etWorkExtension, etFaxNo, etEmail;
    private EditText mEtSSN, mEtEIN, mEtLocation;

    private MaterialSpinner spTitle, spSuffix, spCareTeamRole, spFrequency, spMethod, spState, mSpTax;
    /**
     * Values picked in the spinners; these strings, not the spinner text, go into the saved JSON,
     * so an optional spinner the user never touches sends "".
     */
    private String strTitle = "", strSuffix = "", strRoleId = "", strState = "", strFrequency = "", strMethod = "";

    /**
     * Provider being edited, or null when adding; when set, it relabels the save button "Update",
     * fills the form in populateForm and adds "id" to the request.
     */
    private SupportExternalProviderModel.ProviderModel mSelectedProvider = null;
    private WizardService mWizardService;
    private AutoCompleteTextView specialityAutoComplete;
    private AutoCompleteAdapterUtil mAutoCompleteAdapterUtil;
    /**
     * Id of the chosen specialty, not its displayed title; it is sent as specialty_id.
     */
    private String strSpecialty = "";
    /**
     * Phone numbers as reported by the mask listeners; validation and the request read these
     * fields rather than the EditText text.
     */
    private String mHomeNumber = "", mMobileNumber = "", mWorkNumber = "", mFaxNumber = "";

    /**
     * Direction passed in the arguments; it picks the referral or regular endpoint, decides
     * whether an RPM encounter is attached and sets the title text.
     */
    private String mNavigationDirection = "";
    private CheckBox chkBoxShareRecord;
    private String mTaxType = "";

    // validation messages
    private final static String FNAME_MSG_ERROR = "Enter first name and try again";
    private final static String LNAME_MSG_ERROR = "Enter last name and try again";
    private final static String ROLE_MSG_ERROR = "Select careteam role and try again";
    private final static String WORK_NO_ERROR_MSG = "Invalid work number";
    private final static String PHONE_NO_ERROR_MSG = "Invalid home number";
    private final static String FAX_NO_ERROR_MSG = "Invalid fax number";

    private final static String MOBILE_MSG_ERROR = "Invalid mobile number";
    private final static String TAX_MSG_ERROR = "Invalid SSN";
    private final static String EMAIL_MSG_ERROR = "Enter valid email and try again";
    private final static String ZIP_MSG_ERROR = "Enter zip and try again. Zip should be 5 or 9 digits.";
    private final static String NPI_MSG_ERROR = "Invalid NPI";

    /**
     * Tells the shared selection callback in setSpinners which field to update and which type to
     * cast the item's dataItem to.
     */
    private enum SpinnerOptions {
        CARE_TEAM_TYPE,
        TITLE_TYPE,
        METHOD_TYPE,
        STATE_TYPE,
        FREQUENCY_TYPE,
        SUFFIX_TYPE
    }

    /**
     * Pass -1 to open in add mode; any other value must be a valid index into the shared provider
     * list when onCreate runs, because it is read without a bounds check.
     */
    public static AddOtherProvidersFragment newInstance(int selectedProvider, String from) {
        AddOtherProvidersFragment mFragment = new AddOtherProvidersFragment();
        Bundle mBundle = new Bundle();
        mBundle.putInt(SELECTED_POSITION_KEY, selectedProvider);
        mBundle.putString(CCMUtils.DIRECTION_KEY, from);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Its pid, and its rpmEncounter in RPM flows, go into the save request.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mWizardService = new WizardService(getAct());
        int selectedPosition = getArguments().getInt(SELECTED_POSITION_KEY, -1);
        if (selectedPosition != -1) {
            // Reads the singleton's current list by index, so the list must still hold the same
            // order it had when the index was chosen.
            mSelectedProvider = SupportExternalProviderModel.getInstance().response.data.get(selectedPosition);
        }
        mNavigationDirection = TextUtils.getValidText(getArguments().getString(CCMUtils.DIRECTION_KEY));
    }


    private boolean isFromIncomingReferrals() {
        return ReferralUtil.isFromReferrals(mNavigationDirection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_add_other_providers, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every later lookup in initViews, populateForm and the share listener goes through this
        // AQuery, so it must be created before them.
        mAQuery = new AQuery(getAct(), view);
        initViews();
        // Must run after initViews creates specialityAutoComplete and before populateForm, which
        // uses mAutoCompleteAdapterUtil.
        setSpecialtyAutoCompleteData();
        populateForm();
    }

    /**
     * The frequency and method block is visible only while sharing is checked; unchecking also
     * clears both spinners and their strings, so a hidden earlier choice is not sent.
     */
    private final CompoundButton.OnCheckedChangeListener shareRecordCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mAQuery.id(R.id.llShareRecord).visible();
            } else {
                mAQuery.id(R.id.llShareRecord).gone();
                spFrequency.setText("");
                spMethod.setText("");
                strFrequency = "";
                strMethod = "";
            }
        }
    };

    private void initViews() {
        etFirstName = Util.getFloatingLabelInput(mAQuery, "First Name", R.id.etFirstName, 50, true);
        etMiddleName = Util.getFloatingLabelInput(mAQuery, "Middle Name", R.id.etMiddleName, 50, false);
        etLastName = Util.getFloatingLabelInput(mAQuery, "Last Name", R.id.etLastName, 50, true);
        etNPI = Util.getNumberFloatingInput(mAQuery, "NPI", R.id.etNPI, 10, false);

        etAddress = Util.getFloatingLabelInput(mAQuery, "Address Line 1", R.id.etAddressLine1, 100, false);
        etAddress2 = Util.getFloatingLabelInput(mAQuery, "Address Line  2", R.id.etAddressLine2, 100, false);
        etCity = Util.getFloatingLabelInput(mAQuery, "City", R.id.etCity, 60, false);
        // Zip takes numbers only; addOtherProvider accepts 5 or 9 characters.
        etZipCode = Util.getNumberFloatingInput(mAQuery, "Zip", R.id.etZipCode, 9, false);

        etHomeNo = Util.getPhoneFloatingInput(mAQuery, "Home", R.id.etHomeNo, 0, false);
        etMobileNo = Util.getPhoneFloatingInput(mAQuery, "Mobile", R.id.etMobileNo, 0, false);
        etWorkNo = Util.getPhoneFloatingInput(mAQuery, "Work", R.id.etWorkNo, 0, false);
        etWorkExtension = Util.getPhoneFloatingInput(mAQuery, "Ext.", R.id.etWorkExt, 3, false);
        etFaxNo = Util.getPhoneFloatingInput(mAQuery, "Fax", R.id.etFaxNo, 0, false);
        etEmail = Util.getFloatingLabelInput(mAQuery, "Email", R.id.etEmail, 80, false);

        // The tax section stays hidden in this form; the request always sends tax_type "SSN".
        goneView(mAQuery, R.id.llTaxSsnEin);

        chkBoxShareRecord = mAQuery.id(R.id.shareRecordChkBox).getCheckBox();
        chkBoxShareRecord.setOnCheckedChangeListener(shareRecordCheckChangeListener);

        spTitle = getSpinner("Title", R.id.spTitle, false, null);
        spSuffix = getSpinner("Suffix", R.id.spSuffix, false, null);
        spCareTeamRole = getSpinner("CareTeam Role", R.id.spCareTeamRole, true, null);
        spState = getSpinner("State", R.id.spState, false, null);
        spFrequency = getSpinner("Frequency", R.id.spFrequency, false, null);
        spMethod = getSpinner("Method", R.id.spMethod, false, null);

        specialityAutoComplete = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.specialityAutoComplete, "Specialty", false);
        mAQuery.id(R.id.specialityAutoComplete).margin(0, 0, 0, 4);
        mAQuery.id(R.id.btnSave).clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);
        // In edit mode the same button is relabelled; it still runs addOtherProvider, which adds
        // the provider id to the request.
        if (mSelectedProvider != null) {
            mAQuery.id(R.id.btnSave).text("Update").clicked(this);
        }

        // Each phone field gets a mask and is prefilled only when isValidPhone passes; in add mode
        // isValidPhone returns false first, so the ternary never reads fields of a null
        // mSelectedProvider.
        setPhoneMasking(etHomeNo, isValidPhone(PhoneOptions.HOME_KEY) ? mSelectedProvider.phone : "", PhoneOptions.HOME_KEY);
        setPhoneMasking(etMobileNo, isValidPhone(PhoneOptions.MOBILE_KEY) ? mSelectedProvider.phoneCell : "", PhoneOptions.MOBILE_KEY);
        setPhoneMasking(etWorkNo, isValidPhone(PhoneOptions.WORK_KEY) ? mSelectedProvider.phoneW1 : "", PhoneOptions.WORK_KEY);
        setPhoneMasking(etFaxNo, isValidPhone(PhoneOptions.FAX_KEY) ? mSelectedProvider.fax : "", PhoneOptions.FAX_KEY);

        // Spinner items come from the CCMMetaModel metadata; method and frequency get an adapter
        // only when their metadata passes its validity check.
        setSpinners(spTitle, getTitleSpinnerData(), SpinnerOptions.TITLE_TYPE);
        setSpinners(spSuffix, getSuffixSpinnerData(), SpinnerOptions.SUFFIX_TYPE);
        setSpinners(spCareTeamRole, getSpecialtySpinnerData(), SpinnerOptions.CARE_TEAM_TYPE);
        if (CCMMetaModel.getInstance().isValidMethodData())
            setSpinners(spMethod, getShareOptionsSpinnerData(CCMMetaModel.getInstance().response.data.support.shareRecordOptions.methodList), SpinnerOptions.METHOD_TYPE);
        setSpinners(spState, getStateSpinnerData(), SpinnerOptions.STATE_TYPE);
        if (CCMMetaModel.getInstance().isValidFrequencyData())
            setSpinners(spFrequency, getShareOptionsSpinnerData(CCMMetaModel.getInstance().response.data.support.shareRecordOptions.frequencyList), SpinnerOptions.FREQUENCY_TYPE);
    }


    /**
     * True only when a provider is being edited and the number for the given kind passes
     * TextUtils.isValidValues; initViews relies on this before reading the number.
     */
    private boolean isValidPhone(PhoneOptions phoneOptions) {
        switch (phoneOptions) {
            case HOME_KEY:
                return (mSelectedProvider != null && TextUtils.isValidValues(mSelectedProvider.phone));
            case MOBILE_KEY:
                return (mSelectedProvider != null && TextUtils.isValidValues(mSelectedProvider.phoneCell));
            case WORK_KEY:
                return (mSelectedProvider != null && TextUtils.isValidValues(mSelectedProvider.phoneW1));
            case FAX_KEY:
                return (mSelectedProvider != null && TextUtils.isValidValues(mSelectedProvider.fax));
        }
        return false;
    }

    /**
     * Each number the mask listener reports overwrites the field for the given type, so
     * mHomeNumber and the others always hold the latest value and no separate read is needed at
     * save time.
     */
    private void setPhoneMasking(EditText editText, String defaultText, final PhoneOptions type) {
        PhoneNumberMaskUtil.setMaskListener(editText, defaultText, new PhoneNumberMaskListener() {
            @Override
            public void passPhoneNumber(String phoneNumber) {
                switch (type) {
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
            }
        });
    }

    /**
     * Fills the form only in edit mode. Each spinner string is set next to the spinner text
     * because the selection callbacks in setSpinners fire only when the user picks an item.
     */
    private void populateForm() {

        if (mSelectedProvider != null) {
            String title = TextUtils.getFormatText(mSelectedProvider.title);
            String fName = TextUtils.getFormatText(mSelectedProvider.fName);
            String mName = TextUtils.getFormatText(mSelectedProvider.mName);
            String lName = TextUtils.getFormatText(mSelectedProvider.lName);
            String suffix = TextUtils.getFormatText(mSelectedProvider.suffix);
            String npi = TextUtils.getFormatText(mSelectedProvider.npi);
            String addressLine1 = TextUtils.getFormatText(mSelectedProvider.street);
            String addressLine2 = TextUtils.getFormatText(mSelectedProvider.streetB);
            String city = TextUtils.getFormatText(mSelectedProvider.city);
            String state = TextUtils.getFormatText(mSelectedProvider.state);
            String zip = TextUtils.getFormatText(mSelectedProvider.zip);
            String mail = TextUtils.getFormatText(mSelectedProvider.email);
            // Care team role and id are filled from empty strings, so the role spinner starts
            // blank in edit mode too.
            String careTeamId = TextUtils.getFormatText("");
            String careTeamRole = TextUtils.getFormatText("");
            String workExt = TextUtils.getFormatText(mSelectedProvider.workExt);

            etFirstName.setText(fName);
            etMiddleName.setText(mName);
            etLastName.setText(lName);
            etNPI.setText(npi);
            etAddress.setText(addressLine1);
            etAddress2.setText(addressLine2);
            etCity.setText(city);
            etZipCode.setText(zip);
            etEmail.setText(mail);
            etWorkExtension.setText(workExt);

            SpinnerUtil.setSpinnerDefaultData(spTitle, title);
            strTitle = title;

            SpinnerUtil.setSpinnerDefaultData(spSuffix, suffix);
            strSuffix = suffix;

            SpinnerUtil.setSpinnerDefaultData(spState, state);
            strState = state;

            SpinnerUtil.setSpinnerDefaultData(spCareTeamRole, careTeamRole);
            strRoleId = careTeamId;

            // Sharing is pre-checked only when both frequency and method are stored; setChecked
            // fires shareRecordCheckChangeListener, which shows the block before these spinners
            // get their text.
            if (TextUtils.isValidValues(mSelectedProvider.frequency, mSelectedProvider.method)) {
                chkBoxShareRecord.setChecked(true);
                String frequency = mSelectedProvider.frequency;
                String method = mSelectedProvider.method;

                SpinnerUtil.setSpinnerDefaultData(spFrequency, frequency);
                strFrequency = frequency;

                SpinnerUtil.setSpinnerDefaultData(spMethod, method);
                strMethod = method;
            }

            String specialityTitle = TextUtils.getFormatText(mSelectedProvider.specialtyTitle);
            String specialityId = TextUtils.getFormatText(mSelectedProvider.specialtyId);

            // suppress the search while the saved specialty text is filled in
            mAutoCompleteAdapterUtil.setIsSearchable(false);
            specialityAutoComplete.setText(specialityTitle);
            strSpecialty = specialityId;

            // Search is switched back on after a 300 ms delay on the current thread's looper, so
            // the setText above does not trigger a search but later typing does.
            new Handler().postDelayed(() -> mAutoCompleteAdapterUtil.setIsSearchable(true), 300);
        }
    }


    /**
     * All spinners share one callback shape; the enum picks the cast, which must match what each
     * builder stores in dataItem: title and suffix hold CCMMetaModel.Suffix, state holds
     * CCMMetaState and saves its id, method and frequency hold plain Strings.
     */
    private void setSpinners(MaterialSpinner spinner, ArrayList<SpinnerItem> spinnerItems, SpinnerOptions spinnerOption) {
        SpinnerUtil.setSpinnerAdapter(getActivity(), spinner, spinnerItems, position -> {
            switch (spinnerOption) {
                case CARE_TEAM_TYPE:
                    CCMMetaModel.CareTeamRole careTeamRole = (CCMMetaModel.CareTeamRole) position.dataItem;
                    strRoleId = careTeamRole.id;
                    break;
                case TITLE_TYPE:
                    CCMMetaModel.Suffix title = (CCMMetaModel.Suffix) position.dataItem;
                    strTitle = title.title;
                    break;
                case METHOD_TYPE:
                    String method = (String) position.dataItem;
                    strMethod = method;
                    break;
                case STATE_TYPE:
                    CCMMetaState state = (CCMMetaState) position.dataItem;
                    strState = state.id;
                    break;
                case FREQUENCY_TYPE:
                    String frequency = (String) position.dataItem;
                    strFrequency = frequency;
                    break;
                case SUFFIX_TYPE:
                    CCMMetaModel.Suffix suffix = (CCMMetaModel.Suffix) position.dataItem;
                    strSuffix = suffix.title;
                    break;
            }
        });
    }

    /**
     * Formats the user token into the specialty search URL and parses each response with
     * GsonUtil.getTitleIdList into title/id objects; picking a suggestion stores only its id, so
     * typed text that is never picked leaves strSpecialty unchanged.
     */
    private void setSpecialtyAutoCompleteData() {
        mAutoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        String url = String.format(Urls.getSearchSpecialtyUrl(), AppData.getUserToken());

        mAutoCompleteAdapterUtil.setParams(getAct(), mAQuery, url, R.id.specialityAutoComplete, (response, listener) -> {
            ArrayList<AutoCompleteObject> autoMedicationArrayList = GsonUtil.getTitleIdList(response);
            listener.setRequiredData(autoMedicationArrayList);
        });
        specialityAutoComplete.setAdapter(mAutoCompleteAdapterUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(specialityAutoComplete, object -> strSpecialty = object.id);
    }

    /**
     * Each builder returns an empty list when its metadata fails the check, so the spinner has no
     * options; every item shows its text under the "title" key.
     */
    private ArrayList<SpinnerItem> getTitleSpinnerData() {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
        if (CCMMetaModel.getInstance().isValidTitleData()) {
            ArrayList<CCMMetaModel.Suffix> titleList = CCMMetaModel.getInstance().response.data.demographics.titleList;
            for (CCMMetaModel.Suffix suffix : titleList) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.dataItem = suffix;
                spinnerItem.displayItem.put("title", suffix.title);
                spinnerItems.add(spinnerItem);
            }
        }
        return spinnerItems;
    }

    private ArrayList<SpinnerItem> getSuffixSpinnerData() {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
        if (CCMMetaModel.getInstance().isValidSuffixData()) {
            ArrayList<CCMMetaModel.Suffix> suffixList = CCMMetaModel.getInstance().response.data.demographics.suffixList;
            for (CCMMetaModel.Suffix suffix : suffixList) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.dataItem = suffix;
                spinnerItem.displayItem.put("title", suffix.title);
                spinnerItems.add(spinnerItem);
            }
        }
        return spinnerItems;
    }

    /**
     * Despite its name, builds the care team role list, storing CCMMetaModel.CareTeamRole items
     * that the CARE_TEAM_TYPE case casts back.
     */
    private ArrayList<SpinnerItem> getSpecialtySpinnerData() {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
        if (CCMMetaModel.getInstance().isValidCareTeamData()) {
            ArrayList<CCMMetaModel.CareTeamRole> careTeamList = CCMMetaModel.getInstance().response.data.support.careTeamRoleList;
            for (CCMMetaModel.CareTeamRole careTeamRole : careTeamList) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.dataItem = careTeamRole;
                spinnerItem.displayItem.put("title", careTeamRole.title);
                spinnerItems.add(spinnerItem);
            }
        }
        return spinnerItems;
    }

    private ArrayList<SpinnerItem> getStateSpinnerData() {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
        if (CCMMetaModel.getInstance().isValidStateData()) {
            ArrayList<CCMMetaState> statesList = CCMMetaModel.getInstance().response.data.demographics.statesList;
            for (CCMMetaState state : statesList) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.dataItem = state;
                // The state is shown and saved by its id; populateForm sets the stored state
                // string as the spinner's default text.
                spinnerItem.displayItem.put("title", state.id);
                spinnerItems.add(spinnerItem);
            }
        }
        return spinnerItems;
    }

    /**
     * Used for both the method and the frequency lists; a null or empty list gives no items.
     */
    private ArrayList<SpinnerItem> getShareOptionsSpinnerData(ArrayList<String> list) {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (String shareRecord : list) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.dataItem = shareRecord;
                spinnerItem.displayItem.put("title", shareRecord);
                spinnerItems.add(spinnerItem);
            }
        }
        return spinnerItems;
    }

    /**
     * Builds a one-item list holding "SSN" as both data and display text.
     */
    private ArrayList<SpinnerItem> getTaxTypeSpinnerData() {
        String[] taxTypes = new String[]{"SSN"};
        ArrayList<SpinnerItem> taxSpinnerItems = new ArrayList<>();
        for (int i = 0, size = taxTypes.length; i < size; i++) {
            String taxType = taxTypes[i];
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.dataItem = taxType;
            spinnerItem.displayItem.put("title", taxType);
            taxSpinnerItems.add(spinnerItem);
        }
        return taxSpinnerItems;
    }

    /**
     * Reads and formats every text field, then checks them in order and stops at the first failure
     * with a toast; the sharing check comes first, so missing frequency or method is reported
     * before a missing first name.
     */
    private void addOtherProvider() {

        String fName = etFirstName.getText().toString();
        fName = TextUtils.getFormatText(fName);

        String mName = etMiddleName.getText().toString();
        mName = TextUtils.getFormatText(mName);

        String lName = etLastName.getText().toString();
        lName = TextUtils.getFormatText(lName);

        String npi = etNPI.getText().toString();
        npi = TextUtils.getFormatText(npi);

        String email = etEmail.getText().toString();
        email = TextUtils.getFormatText(email);

        String address = etAddress.getText().toString();
        address = TextUtils.getFormatText(address);

        String address2 = etAddress2.getText().toString();
        address2 = TextUtils.getFormatText(address2);

        String city = etCity.getText().toString();
        city = TextUtils.getFormatText(city);

        String zipCode = etZipCode.getText().toString();
        zipCode = TextUtils.getFormatText(zipCode);

        String workExt = etWorkExtension.getText().toString();
        workExt = TextUtils.getFormatText(workExt);
        boolean isShareRecord = false;
        if (chkBoxShareRecord.isChecked()) {
            if (TextUtils.isValidValues(strFrequency, strMethod)) {
                isShareRecord = true;
            } else {
                showToast("Please select Frequency and Method");
                return;
            }
        } else {
            // With sharing off, frequency and method are cleared so the request sends empty
            // strings and share_record false.
            strFrequency = "";
            strMethod = "";
            isShareRecord = false;
        }

        if (fName.isEmpty()) {
            showToast(FNAME_MSG_ERROR);
            return;
        }
        if (lName.isEmpty()) {
            showToast(LNAME_MSG_ERROR);
            return;
        }
        // NPI, zip, email and the phones are optional, so each is checked only when not empty.
        if (!npi.isEmpty()) {
            if (!TextUtils.isValidNpi(npi)) {
                showToast(NPI_MSG_ERROR);
                return;
            }
        }
        // For example, "12345" (5) and "123456789" (9) pass, while "1234567" (7) fails; the length
        // is checked after trimming.
        if (zipCode.length() > 0) {
            if ((zipCode.trim().length() != 5) && (zipCode.trim().length() != 9)) {
                showToast(ZIP_MSG_ERROR);
                return;
            } else {
                Logger.log("Valid ZipCode");
            }
        }
        if (email.length() > 0) {
            if (!Util.isValidMail(email)) {
                showToast(EMAIL_MSG_ERROR);
                return;
            }
        }
        if ((!mHomeNumber.isEmpty()) && (!TextUtils.isPhoneNumberLimitValid(mHomeNumber))) {
            showToast(PHONE_NO_ERROR_MSG);
            return;
        }
        if ((!mMobileNumber.isEmpty()) && (!TextUtils.isPhoneNumberLimitValid(mMobileNumber))) {
            showToast(MOBILE_MSG_ERROR);
            return;
        }
        if ((!mWorkNumber.isEmpty()) && (!TextUtils.isPhoneNumberLimitValid(mWorkNumber))) {
            showToast(WORK_NO_ERROR_MSG);
            return;
        }

        // An extension without a work number is dropped instead of rejected: extension "12" with
        // an empty work number sends work_ext "".
        if (mWorkNumber.isEmpty() && (!workExt.isEmpty())) {
            workExt = "";
        }

        if ((!mFaxNumber.isEmpty()) && (!TextUtils.isPhoneNumberLimitValid(mFaxNumber))) {
            showToast(FAX_NO_ERROR_MSG);
            return;
        }
        // Copies are made because the dialog lambda can only capture effectively final locals; the
        // spinner strings and phone numbers are fields, so they are read when the user accepts,
        // not now.
        final boolean shareRecord = isShareRecord;
        final String finalNpi = npi;
        final String finalWorkExt = workExt;
        final String finalFName = fName;
        final String finalMName = mName;
        final String finalLName = lName;
        final String finalEmail = email;
        final String finalAddress = address;
        final String finalAddress2 = address2;
        final String finalCity = city;
        final String finalZipCode = zipCode;

        DialogUtil.showConformationDialog(getAct(), "Save", Constants.SAVE_MSG, value -> {

            if (DialogUtil.isAccept(value)) {
                JSONObject inputObject = new JSONObject();
                try {
                    // Method and frequency are lowercased before sending; both are "" when sharing
                    // is off.
                    inputObject.put("method", strMethod.toLowerCase());
                    inputObject.put("frequency", strFrequency.toLowerCase());
                    inputObject.put("pid", mSelectedPatient.pid);
                    inputObject.put("tax_type", "SSN");
                    inputObject.put("npi", finalNpi);

                    inputObject.put("title", strTitle);
                    inputObject.put("fname", finalFName);
                    inputObject.put("mname", finalMName);
                    inputObject.put("lname", finalLName);
                    inputObject.put("suffix", strSuffix);
                    inputObject.put("email", finalEmail);
                    inputObject.put("street", finalAddress);
                    inputObject.put("streetb", finalAddress2);
                    inputObject.put("city", finalCity);
                    inputObject.put("state", strState);
                    inputObject.put("zip", finalZipCode);
                    inputObject.put("specialty_id", strSpecialty);
                    inputObject.put("share_record", shareRecord);

                    inputObject.put("phone", mHomeNumber);
                    inputObject.put("phonecell", mMobileNumber);
                    inputObject.put("phonew1", mWorkNumber);
                    inputObject.put("work_ext", finalWorkExt);
                    inputObject.put("fax", mFaxNumber);

                    // "id" is present only when editing; without it the request adds a new
                    // provider.
                    if (mSelectedProvider != null) {
                        inputObject.put("id", mSelectedProvider.id);
                    }

                    if (RPMUtil.isFromRpm(mNavigationDirection))
                        inputObject.put("encounter", mSelectedPatient.rpmEncounter);

                    // location_name goes only into the referral request.
                    if (isFromIncomingReferrals())
                        inputObject.put("location_name", TextUtils.getFieldText(mEtLocation));

                } catch (Exception e) {
                    // A JSON error is only logged, and the request is still sent with whatever
                    // keys were added before it.
                    Logger.logException(e);
                }


                // The referral direction posts to addExternalProviders and every other direction
                // to addOtherProviders; each CallBack names its handler by string, so these
                // strings must match the public callback method names below.
                if (isFromIncomingReferrals()) {
                    mWizardService.addExternalProviders(inputObject, new CallBack(this, "addExternalProviderCallback"), true);
                } else {
                    mWizardService.addOtherProviders(inputObject, new CallBack(this, "addOtherProviderCallback"), true);
                }
            }
        });
    }


    /**
     * Shows the server message whatever the result; in the AWV wizard direction "Support Provider"
     * in it is replaced by the direction's title.
     */
    public void addExternalProviderCallback(Object caller, Object result) {
        ReferralGeneralModel.getInstance().setList((ReferralGeneralModel) result);
        String messages = NONE + ReferralGeneralModel.getInstance().response.message;
        super.showToast(AWVUtil.isAWVWizard(mNavigationDirection) ? messages.replace("Support Provider", SupportUtil.getTitle(mNavigationDirection)) : messages);

        // On a valid code the new provider's id, name, home phone and fax are written into
        // AddReferralsModel's referringByProvider, then the back stack is popped to
        // AddReferralsFragment so that form can pick them up.
        if (ServiceUtil.isValidCode(ReferralGeneralModel.getInstance().response.code)) {
            AddReferralsModel.getInstance().referringByProvider.setProviderId(ReferralGeneralModel.getInstance().getData());
            String fName = TextUtils.getFormatText(TextUtils.getFieldText(etFirstName));
            String middleName = TextUtils.getFormatText(TextUtils.getFieldText(etMiddleName));
            String lastName = TextUtils.getFormatText(TextUtils.getFieldText(etLastName));
            // Joins the three parts and collapses repeated spaces, e.g. "Ann", "", "Lee" becomes
            // "Ann  Lee" and then "Ann Lee".
            String fullName = (fName + " " + middleName + " " + lastName).replaceAll(" +", " ").trim();
            AddReferralsModel.getInstance().referringByProvider.setProviderName(fullName);
            AddReferralsModel.getInstance().referringByProvider.setProviderPhone(mHomeNumber);
            AddReferralsModel.getInstance().referringByProvider.setProviderFax(mFaxNumber);
            Util.popupUntilPassingFragment(getAct(), AddReferralsFragment.class.getName());
        }
    }


    /**
     * Shows the general message whatever the result; only code "0" leaves the form, back to
     * RPMSummaryPagerFragment in RPM flows or one step back otherwise, so any other code keeps the
     * form open for another try.
     */
    public void addOtherProviderCallback(Object caller, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        String code = GeneralModel.getInstance().response.code + "";
        super.showToast(Constants.getGeneralMsg());
        if (code.equalsIgnoreCase("0")) {
            if (RPMUtil.isFromRpm(mNavigationDirection))
                Util.popupUntilPassingFragment(getAct(), RPMSummaryPagerFragment.class.getName());
            else
                super.onCustomBackPress();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Title reads "Add" or "Update" plus the direction's title; onDestroyView hides it again.
        setTitleBarBelowText((mSelectedProvider != null ? "Update" : "Add") + SPACE + SupportUtil.getTitle(mNavigationDirection));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideTitleBarBelowTv();
    }

    /**
     * Cancel asks for confirmation before leaving; Save goes straight to validation, which asks
     * its own confirmation only after every check passes.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btnCancel) {
            DialogUtil.showConformationDialog(getAct(), "Cancel", Constants.CANCEL_MSG, value -> {
                if (DialogUtil.isAccept(value)) {
                    onCustomBackPress();
                }
            });
        } else if (viewId == R.id.btnSave) {
            addOtherProvider();
        }
    }

    @Override
    public void showHideKeyboard(boolean isVisible) {
        handleKeyboard(isVisible, R.id.llBottomButtons);
    }
}
