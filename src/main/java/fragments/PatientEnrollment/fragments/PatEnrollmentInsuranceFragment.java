/*
 * Collects one insurance entry during patient enrollment and adds it to the shared insurance list:
 * the plan, policy and group numbers, plan address, priority, and effective and expiry dates. When
 * the relationship is not "Self", it also collects subscriber details. Form state lives in the
 * AddPatEnrollmentInsuranceModel singleton. Spinner callbacks, autocomplete clicks, date pickers
 * and network callbacks write to it, and saveInsurance reads from it. After the views are built, a
 * delayed step fills the form from scanned card data in that singleton or from an entry passed in
 * for editing. Plan resolution chains network calls whose handlers are named by strings passed to
 * CallBack: search, optional plan creation, address fetch, optional address creation.
 */
package fragments.PatientEnrollment.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.Demographic.DemographicUtil;
import fragments.Demographic.models.AddPlanAddressModel;
import fragments.Demographic.models.InsuranceAddressModel;
import fragments.Demographic.models.SaveInsPlanModel;
import fragments.Demographic.models.SearchPlanModel;
import fragments.Demographic.models.insurances.InsUtilModel;
import fragments.ESuperBill.model.ClaimIncTypeModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentInsuranceModel;
import fragments.PatientEnrollment.models.PatEnrRelationshipsModel;
import fragments.PatientEnrollment.models.PatEnrollmentInsuranceData;
import fragments.PatientEnrollment.models.PatEnrollmentInsuranceListModel;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;
import fragments.Patients.models.PatMetaModel;

import java.util.ArrayList;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.DemographicsService;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.Listeners.OnAutoCompleteListener;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Form screen inside the enrollment wizard. It edits when an entry is passed to newInstance and
 * adds otherwise, and it also acts as the click handler for the save, cancel and add-plan buttons.
 */
public class PatEnrollmentInsuranceFragment extends CCMWizardBaseFragment implements View.OnClickListener {

    private static final String TAG = "PatEnrollmentInsuranceFragment::: ";
    /**
     * Argument key under which newInstance stores the entry being edited and onCreate reads it
     * back.
     */
    private static final String BUNDLE_DATA_KEY = "bundle_data_key";

    AutoCompleteTextView mEtPlan;
    EditText mETSubPolicyNum;
    /**
     * Subscriber inputs. They sit inside ll_sub_info, which showSubscriberView hides for a "Self"
     * relationship and shows otherwise.
     */
    EditText mEtSubAddressOne, mEtSubAddressTwo, mEtSubEmail, mEtSubCity, mEtSubFirstName, mEtSubLastName, mEtSubMiddleName, mEtSubZip, mEtSubPhMob, mEtSubPhHome, mEtSubPhWork, mEtSubFax, mEtSubSSN, mEtSubDob;
    EditText mEtExpiryDate;
    EditText mEtEffectiveDate;
    EditText mEtPolicyNumber;
    EditText mEtGroupNo;

    MaterialSpinner mSpAddress;
    MaterialSpinner mSpSubTitle;
    MaterialSpinner mSpSubRelationship;
    MaterialSpinner mSpPriority;
    MaterialSpinner mSpSubState;
    MaterialSpinner mSpSubGender;

    /**
     * Phone and fax values as delivered by the mask listeners, not the displayed masked text.
     * saveInsurance validates and saves these, while its "no phone numbers" check reads the
     * displayed text instead.
     */
    private String mSubFax;
    private String mSubPhoneHome;
    private String mSubPhoneMob;
    private String mSubPhoneWork;
    private DemographicsService mDemographicsService;
    /**
     * Entry being edited, or null in add mode. isValidEditData tests this, and saveInsurance
     * writes back into this same object when it is set.
     */
    PatEnrollmentInsuranceData mSelectedEditData;

    /**
     * Pass null to open an empty add form. The entry goes into the fragment arguments as a
     * Serializable, so it is restored when the fragment is recreated.
     */
    public static PatEnrollmentInsuranceFragment newInstance(PatEnrollmentInsuranceData selectedData) {
        PatEnrollmentInsuranceFragment fragment = new PatEnrollmentInsuranceFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_DATA_KEY, selectedData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is tied to the hosting activity and is reused for every plan search and
        // address request on this screen.
        mDemographicsService = new DemographicsService(getAct());
        // Reads back the argument stored by newInstance; a null value here puts the screen in add
        // mode.
        mSelectedEditData = (PatEnrollmentInsuranceData) getSerialize(BUNDLE_DATA_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.add_pat_enrollment_insurance, container, false);
        // mAQuery is bound to rootView so that every id lookup in initViews and the click bindings
        // resolves inside this layout. It must be set before onViewCreated runs.
        mAQuery = new AQuery(getActivity(), rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must exist before the click bindings below and before the delayed populate step
        // writes into them.
        initViews();
        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(this);
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(this);
        ((AQuery) mAQuery.id(R.id.img_add_plan)).clicked(this);

        // Filling is posted with a 300 ms delay instead of run inline. The relationship and
        // priority loads started in initViews are asynchronous and are not waited for, so they may
        // finish before or after this fill.
        mUiHandler.postDelayed(this::populateScannedValues, 300L);
    }

    private void initViews() {

        /*Insurance plan properties*/
        {
            // Plan field is a custom autocomplete; setSearchPlanAutoComplete attaches its remote
            // adapter and item listener.
            mEtPlan = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.etPlan, getStr(R.string.plan), true);
            setSearchPlanAutoComplete();

            mEtPolicyNumber = Util.getAlphaNumericInput(mAQuery, getStr(R.string.policy_number), R.id.etPolicyNum, 0, true);
            mEtGroupNo = Util.getAlphaNumericInput(mAQuery, getStr(R.string.group_number), R.id.etGrpNum, 0, false);

            // Date fields are non-focusable inputs that open pickers on tap. saveInsurance
            // requires the effective date and treats the expiry date as optional.
            mEtEffectiveDate = Util.getDisableFloatingInputNoFocus(mAQuery, getStr(R.string.effective_date), R.id.etEffectiveDate, true, null, false);
            mEtExpiryDate = Util.getDisableFloatingInputNoFocus(mAQuery, getStr(R.string.expiry_date), R.id.etExpiryDate, false, null, false);
            Util.setOnClickForDisabledViews(mAQuery, R.id.etEffectiveDate, view -> {
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtEffectiveDate, false, false);
                // Registered right after the picker is shown, so a chosen date is copied from the
                // field text into the model's effectiveDate.
                DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                    getAddDataModel().effectiveDate = TextUtils.getFieldText(mEtEffectiveDate);
                });
            });

            Util.setOnClickForDisabledViews(mAQuery, R.id.etExpiryDate, view -> {
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtExpiryDate, false, false);
                DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                    getAddDataModel().expiryDate = TextUtils.getFieldText(mEtExpiryDate);
                });
            });
        }

        // Must run before the state, gender and title adapters below, because it creates
        // mSpSubState, mSpSubGender and mSpSubTitle.
        initSubscriberViews();


        // Relationship and priority spinners start without data; their adapters are attached when
        // the asynchronous loads below report success.
        mSpSubRelationship = SpinnerUtil.getCustomSpinner(getAct(), getStr(R.string.sub_relationship), R.id.sp_subs_relationship, true, null);

        mSpPriority = SpinnerUtil.getCustomSpinner(getAct(), getStr(R.string.priority), R.id.sp_priority, true, null);

        // The state selection stores only the state id string in the model, while gender and title
        // store the whole data item.
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpSubState, PatientEnrollmentUtil.getSpinnerData(PatEnrollmentProfileFragment.SpinnerOptions.STATE), item -> {
            getAddDataModel().mSelectedState = ((PatMetaModel.StateData) item.dataItem).id;
        });
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpSubGender, PatientEnrollmentUtil.getSpinnerData(PatEnrollmentProfileFragment.SpinnerOptions.GENDER), item -> {
            getAddDataModel().mSelectedGender = (InsUtilModel.Data) item.dataItem;
        });

        SpinnerUtil.setSpinnerAdapter(getAct(), mSpSubTitle, PatientEnrollmentUtil.getSpinnerData(PatEnrollmentProfileFragment.SpinnerOptions.TITLE), item -> {
            getAddDataModel().mSelectedTitle = (InsUtilModel.Data) item.dataItem;
        });
        mSpAddress = SpinnerUtil.getCustomSpinner(getAct(), getStr(R.string.address), R.id.sp_address, true, null);

        setTVText(R.id.tvSubHeader, getStr(R.string.subscriber), mAQuery);

        // Fills the relationship spinner from the PatEnrRelationshipsModel singleton. Each
        // selection writes the slug and title into the model and re-applies subscriber visibility.
        PatientEnrollmentUtil.getInstance().loadRelationships(getAct(), status -> {
            if (status) {
                ArrayList<SpinnerItem> spList = SpinnerUtil.getSpinnerData(PatEnrRelationshipsModel.getInstance().response.data);
                InsUtilModel.Data selfDataItem = PatEnrRelationshipsModel.getInstance().getSelfDataItem();
                SpinnerUtil.setSpinnerAdapter(getAct(), mSpSubRelationship, spList, item -> {

                    InsUtilModel.Data dataModel = (InsUtilModel.Data) item.dataItem;
                    getAddDataModel().mSelectedRelationship = dataModel.slug;
                    getAddDataModel().mSelectedRelationshipTitle = dataModel.title;
                    updateRelationShipFields();
                });

                // Only in add mode, and only if the list contains a "Self" item: after a further
                // 300 ms it preselects Self, which hides the subscriber section. The scanned-data
                // branch of populateScannedValues also writes the relationship, so the relative
                // timing of the two delayed posts decides which value remains.
                if (!isValidEditData() && selfDataItem != null) {

                    mUiHandler.postDelayed(() -> {

                        // The spinner is matched by the display text "Self", while the model takes
                        // the slug and title from the data item itself.
                        SpinnerUtil.setSpinnerDefaultData(mSpSubRelationship, "Self");
                        getAddDataModel().mSelectedRelationship = selfDataItem.slug;
                        getAddDataModel().mSelectedRelationshipTitle = selfDataItem.title;
                        updateRelationShipFields();


                    }, 300);

                }
            } else {
                // On failure only a toast is shown and the relationship spinner gets no adapter.
                // saveInsurance then stops at the relationship check unless edit data already
                // supplied one.
                showToast(ServiceUtil.getServiceMsg(PatEnrRelationshipsModel.getInstance().response.message));
            }
        });

        // Priority options come from the ClaimIncTypeModel singleton. A selection stores the
        // option id and its title, and saveInsurance requires both. A failed load shows nothing.
        PatientEnrollmentUtil.getInstance().loadInsurancePriorityData(getAct(), false, false, status -> {

            if (status) {
                ArrayList<SpinnerItem> spList = SpinnerUtil.getSpinnerData(ClaimIncTypeModel.getInstance().response.claimIncTypeList);
                SpinnerUtil.setSpinnerAdapter(getAct(), mSpPriority, spList, item -> {

                    ClaimIncTypeModel.ClaimIncType dataModel = (ClaimIncTypeModel.ClaimIncType) item.dataItem;
                    getAddDataModel().priority = dataModel.optionId;
                    getAddDataModel().priorityTitle = dataModel.title;
                });
            }


        });

    }

    /**
     * Toggles the whole subscriber block as one unit; the individual inputs keep their text while
     * hidden.
     */
    private void showSubscriberView(boolean show) {
        if (show) {
            showView(mAQuery, R.id.ll_sub_info);
        } else {
            goneView(mAQuery, R.id.ll_sub_info);
        }

    }

    /**
     * Builds the subscriber inputs and the title, gender and state spinners. The text inputs are
     * bound through mAQuery, and the three spinners get adapters later in initViews.
     */
    private void initSubscriberViews() {

        mSpSubTitle = SpinnerUtil.getCustomSpinner(getAct(), getStr(R.string.title), R.id.sp_sub_title, false, () -> {

        });
        mEtSubFirstName = Util.getFloatingLabelInput(mAQuery, getStr(R.string.sub_first_name), R.id.et_subs_first_name, 0, true);
        mEtSubMiddleName = Util.getFloatingLabelInput(mAQuery, getStr(R.string.sub_middle_name), R.id.et_subs_middle_name, 0, false);
        mEtSubLastName = Util.getFloatingLabelInput(mAQuery, getStr(R.string.sub_last_name), R.id.et_subs_last_name, 0, true);
        mSpSubGender = SpinnerUtil.getCustomSpinner(getAct(), getStr(R.string.gender), R.id.sp_sub_genger, true, null);
        mEtSubDob = Util.getDisableFloatingInputNoFocus(mAQuery, getStr(R.string.dob), R.id.et_sub_dob, true, null, false);
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_sub_dob, view -> {
            // The DOB picker uses a different overload and registers no date-set listener, so the
            // DOB exists only as field text until saveInsurance converts it.
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEtSubDob, false, true, true);
        });
        mETSubPolicyNum = Util.getAlphaNumericInput(mAQuery, getStr(R.string.sub_policy_number), R.id.et_sub_policy_num, 0, true);
        // SSN is optional, but if anything is entered saveInsurance requires exactly four
        // characters.
        mEtSubSSN = Util.getNumberFloatingInput(mAQuery, getStr(R.string.ssn_4_digit), R.id.et_sub_ssn, 4, false);
        mEtSubAddressOne = Util.getFloatingLabelInput(mAQuery, getStr(R.string.line_1), R.id.et_sub_address_1, 0, true);
        mEtSubAddressTwo = Util.getFloatingLabelInput(mAQuery, getStr(R.string.line_2), R.id.et_sub_address_2, 0, false);
        mEtSubCity = Util.getFloatingLabelInput(mAQuery, getStr(R.string.city), R.id.et_sub_city, 0, true);
        mEtSubEmail = Util.getEmailFloatingInput(mAQuery, getStr(R.string.email), R.id.et_sub_email, 0, false);

        mEtSubZip = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.zip_code), R.id.et_sub_zip, 0, true);
        // Zip uses a phone-style input with a zip mask. The listener puts the delivered value into
        // the model's zipCode, which saveInsurance checks for a length of 5 or 9.
        PhoneNumberMaskUtil.setZipCodeMaskListener(mEtSubZip, NONE, (zipCode) -> getAddDataModel().zipCode = zipCode);


        mEtSubPhHome = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.phone_home), R.id.et_sub_phone_num, 0, false);
        // The lambda parameter shadows the field name, so this. is needed to reach the field. The
        // same pattern applies to the mobile, work and fax listeners below.
        PhoneNumberMaskUtil.setMaskListener(mEtSubPhHome, NONE, (mSubPhoneHome) -> this.mSubPhoneHome = mSubPhoneHome);


        mEtSubPhMob = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.phone_mobile), R.id.et_sub_mobile_num, 0, false);
        PhoneNumberMaskUtil.setMaskListener(mEtSubPhMob, NONE, (mSubPhoneMob) -> this.mSubPhoneMob = mSubPhoneMob);


        mEtSubPhWork = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.phone_work), R.id.et_sub_phone_work, 0, false);
        PhoneNumberMaskUtil.setMaskListener(mEtSubPhWork, NONE, (mSubPhoneWork) -> this.mSubPhoneWork = mSubPhoneWork);


        mEtSubFax = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.fax), R.id.et_sub_fax, 0, false);
        PhoneNumberMaskUtil.setMaskListener(mEtSubFax, NONE, (mSubFax) -> this.mSubFax = mSubFax);

        mSpSubState = SpinnerUtil.getCustomSpinner(getAct(), getStr(R.string.state), R.id.sp_sub_state, true, null);


    }


    /**
     * A null title leaves visibility unchanged. "Self" hides the subscriber block, and any other
     * title, including NONE, shows it.
     */
    private void updateRelationShipFields() {

        if (getAddDataModel().mSelectedRelationshipTitle != null) {
            if (TextUtils.areTwoStringEqual(getAddDataModel().mSelectedRelationshipTitle, "Self")) {
                showSubscriberView(false);
            } else {
                showSubscriberView(true);
            }

        }
    }

    /**
     * Fills the form from scanned card data when the model holds any; otherwise, in edit mode, it
     * fills the form from mSelectedEditData. In add mode without scanned data it does nothing.
     */
    private void populateScannedValues() {

        if (getAddDataModel().extractedData != null) {

            // The scan already matched a stored provider, so plan and address are filled directly
            // without any network call.
            if (getAddDataModel().extractedData.isValidDbProvider()) {

                mEtPlan.setText(getAddDataModel().extractedData.getDbProvider().name);
                getAddDataModel().planId = getAddDataModel().extractedData.getDbProvider().id;
                getAddDataModel().planName = getAddDataModel().extractedData.getDbProvider().name;
                getAddDataModel().planType = getAddDataModel().extractedData.getDbProvider().planType;

                if (getAddDataModel().extractedData.isValidDbProviderAddress()) {
                    SpinnerUtil.setSpinnerDefaultData(mSpAddress, getAddDataModel().extractedData.getDbProviderAddress().getName());
                    getAddDataModel().addressID = getAddDataModel().extractedData.getDbProviderAddress().id;
                    getAddDataModel().addressName = getAddDataModel().extractedData.getDbProviderAddress().getName();
                }
            } else {

                // Unmatched scan: the plan name is displayed and the field is locked, but the
                // search is sent with the provider name. searchPlanCallBack then replaces the
                // displayed name with the first match or with a newly created plan.
                if (TextUtils.isTextValid(getAddDataModel().extractedData.getPlanName())) {
                    mEtPlan.setText(getAddDataModel().extractedData.getPlanName());
                    attachCross();
                    mDemographicsService.searchInsPlan(getAddDataModel().extractedData.getProviderName(), new CallBack(this, "searchPlanCallBack"), false);
                }
            }

            mEtGroupNo.setText(getAddDataModel().extractedData.getGroupNumber());

            mEtEffectiveDate.setText(getAddDataModel().extractedData.getEffectiveDate());

            mEtSubFirstName.setText(getAddDataModel().extractedData.getFirstName());
            mEtSubMiddleName.setText(getAddDataModel().extractedData.getMiddleName());
            mEtSubLastName.setText(getAddDataModel().extractedData.getLastName());

            // The policy number prefers the member id and falls back to the Rx id. If neither is
            // valid, the field keeps its current text.
            if (TextUtils.isTextValid(getAddDataModel().extractedData.getMemberId())) {

                mEtPolicyNumber.setText(getAddDataModel().extractedData.getMemberId());
            } else if (TextUtils.isTextValid(getAddDataModel().extractedData.getRxId())) {
                mEtPolicyNumber.setText(getAddDataModel().extractedData.getRxId());
            }

            // Scanned data forces the subscriber block visible and clears the relationship to
            // NONE, so the user has to choose one.
            showSubscriberView(true);
            SpinnerUtil.setSpinnerDefaultData(mSpSubRelationship, NONE);
            getAddDataModel().mSelectedRelationship = NONE;
            getAddDataModel().mSelectedRelationshipTitle = NONE;


        } else {

            // Edit mode copies stored values into the model and fields. Paired id and title values
            // are applied only when both are valid, so a half-filled pair leaves that selector
            // empty.
            if (isValidEditData()) {


                if (TextUtils.isValidValues(mSelectedEditData.planName, mSelectedEditData.provider)) {
                    getAddDataModel().planName = mSelectedEditData.planName;
                    getAddDataModel().planId = mSelectedEditData.provider;

                    mEtPlan.setText(getAddDataModel().planName);
                    attachCross();
                }

                if (TextUtils.isValidValues(mSelectedEditData.addressId, mSelectedEditData.addressTitle)) {
                    getAddDataModel().addressID = mSelectedEditData.addressId;
                    getAddDataModel().addressName = mSelectedEditData.addressTitle;
                    SpinnerUtil.setSpinnerDefaultData(mSpAddress, getAddDataModel().addressName);

                }

                if (TextUtils.isValidValues(mSelectedEditData.priority, mSelectedEditData.priorityTitle)) {
                    getAddDataModel().priority = mSelectedEditData.priority;
                    getAddDataModel().priorityTitle = mSelectedEditData.priorityTitle;
                    SpinnerUtil.setSpinnerDefaultData(mSpPriority, getAddDataModel().priorityTitle);
                }

                if (mSelectedEditData.subscriberRelationship != null) {
                    getAddDataModel().mSelectedRelationship = mSelectedEditData.subscriberRelationship;
                    getAddDataModel().mSelectedRelationshipTitle = mSelectedEditData.subscriberRelationshipTitle;
                    // The model is updated before updateRelationShipFields so that visibility
                    // follows the stored relationship title.
                    SpinnerUtil.setSpinnerDefaultData(mSpSubRelationship, getAddDataModel().mSelectedRelationshipTitle);
                    updateRelationShipFields();
                }

                mEtPolicyNumber.setText(TextUtils.getValidText(mSelectedEditData.policyNumber));
                mEtGroupNo.setText(TextUtils.getValidText(mSelectedEditData.groupNumber));
                // Stored dates are in server form and converted here for display; saveInsurance
                // converts them back with getServerDate.
                mEtEffectiveDate.setText(DateTimeUtil.getDisplayDateF(mSelectedEditData.date));
                mEtExpiryDate.setText(DateTimeUtil.getDisplayDateF(mSelectedEditData.expiryDate));

                mEtSubFirstName.setText(TextUtils.getValidText(mSelectedEditData.subscriberFname));
                mEtSubLastName.setText(TextUtils.getValidText(mSelectedEditData.subscriberLname));

                if (mSelectedEditData.subcriberSelectedGender != null) {
                    getAddDataModel().mSelectedGender = mSelectedEditData.subcriberSelectedGender;
                    // The gender spinner is matched by the data item's toString, so that text must
                    // equal the spinner's display text.
                    SpinnerUtil.setSpinnerDefaultData(mSpSubGender, getAddDataModel().mSelectedGender.toString());
                }

                mEtSubDob.setText(DateTimeUtil.getDisplayDateF(mSelectedEditData.subscriberDOB));
                mETSubPolicyNum.setText(TextUtils.getValidText(mSelectedEditData.subscriberPolicyNumber));
                mEtSubAddressOne.setText(TextUtils.getValidText(mSelectedEditData.subscriberStreet));
                mEtSubCity.setText(TextUtils.getValidText(mSelectedEditData.subscriberCity));

                mEtSubZip.setText(PhoneNumberMaskUtil.getZipCodeMaskedText(mSelectedEditData.subscriberPostalCode));
                // Assigned after setText, so the stored value wins over whatever the mask listener
                // reported while the text was being set. The phone fields below follow the same
                // order.
                getAddDataModel().zipCode = mSelectedEditData.subscriberPostalCode;

                if (mSelectedEditData.subscriberState != null) {
                    getAddDataModel().mSelectedState = mSelectedEditData.subscriberState;
                    SpinnerUtil.setSpinnerDefaultData(mSpSubState, getAddDataModel().mSelectedState);
                }

                mEtSubEmail.setText(TextUtils.getValidText(mSelectedEditData.subscriberEmail));
                mEtSubPhHome.setText(PhoneNumberMaskUtil.getMaskedText10Digit(mSelectedEditData.subscriberPhoneHome));
                mEtSubPhMob.setText(PhoneNumberMaskUtil.getMaskedText10Digit(mSelectedEditData.subscriberPhoneMob));
                mEtSubPhWork.setText(PhoneNumberMaskUtil.getMaskedText10Digit(mSelectedEditData.subscriberPhoneWork));
                this.mSubPhoneHome = mSelectedEditData.subscriberPhoneHome;
                this.mSubPhoneMob = mSelectedEditData.subscriberPhoneMob;
                this.mSubPhoneWork = mSelectedEditData.subscriberPhoneWork;

            }
        }
    }


    /**
     * Handles the plan search started from the scanned-data branch. The response is stored in the
     * SearchPlanModel singleton, and nothing happens when the response code is invalid.
     */
    public void searchPlanCallBack(Object caller, Object object) {

        SearchPlanModel.getInstance().setList((SearchPlanModel) object);

        if (ServiceUtil.isValidCode(SearchPlanModel.getInstance().response.code + "")) {

            if (SearchPlanModel.getInstance().isDataValid()) {

                // With one or more matches, the first result is taken without asking the user, and
                // its addresses are then fetched.
                getAddDataModel().planId = SearchPlanModel.getInstance().response.data.get(0).id;
                getAddDataModel().planName = SearchPlanModel.getInstance().response.data.get(0).name;
                getAddDataModel().planType = SearchPlanModel.getInstance().response.data.get(0).planType;

                mEtPlan.setText(getAddDataModel().planName);
                mDemographicsService.getInsuranceAddress(SearchPlanModel.getInstance().response.data.get(0).id, new CallBack(this, "getInsurancesAddressCallBack"), true);

            } else {
                //plan not found create new.
                try {

                    // Without scanned data, the new plan is requested with an empty name and an
                    // empty second argument; with scanned data, it is requested with the provider
                    // name and "1".
                    String name = "";
                    String extractedRxId = "";

                    if (getAddDataModel().extractedData != null) {
                        name = getAddDataModel().extractedData.getProviderName();
                        extractedRxId = "1";
                    }

                    // On success, the created plan is read from the SaveInsPlanModel singleton,
                    // displayed and locked, and its addresses are fetched. The surrounding try
                    // only logs exceptions thrown while starting the request.
                    PatientEnrollmentUtil.getInstance().addInsurancePlan(getAct(), name, extractedRxId, true, status -> {

                        if (status) {
                            getAddDataModel().planId = SaveInsPlanModel.getInstance().response.data.id;
                            getAddDataModel().planName = SaveInsPlanModel.getInstance().response.data.planName;
                            getAddDataModel().planType = SaveInsPlanModel.getInstance().response.data.plan_type;
                            mEtPlan.setText(getAddDataModel().planName);
                            attachCross();
                            getInsuranceAddress(SaveInsPlanModel.getInstance().response.data.id);
                        }


                    });

                } catch (Exception e) {
                    Logger.logException(e);
                }

            }

        }

    }


    /**
     * Wrapper that routes the address response to getInsurancesAddressCallBack, the same handler
     * the search and item-click paths use.
     */
    private void getInsuranceAddress(String companyID) {

        mDemographicsService.getInsuranceAddress(companyID, new CallBack(this, "getInsurancesAddressCallBack"), true);

    }

    /**
     * Handles the address response for the chosen plan. Results go into the InsuranceAddressModel
     * singleton, and nothing happens when the code is invalid.
     */
    public void getInsurancesAddressCallBack(Object caller, Object object) {

        InsuranceAddressModel.getInstance().setList((InsuranceAddressModel) object);

        if (ServiceUtil.isValidCode(InsuranceAddressModel.getInstance().response.code + "")) {

            if (InsuranceAddressModel.getInstance().isDataValid()) {

                // The first address is preselected and stored before the adapter is attached. The
                // adapter then lets the user switch, and the instanceof check ignores items of any
                // other type.
                SpinnerUtil.setSpinnerDefaultData(mSpAddress, InsuranceAddressModel.getInstance().response.data.get(0).name);

                getAddDataModel().addressID = InsuranceAddressModel.getInstance().response.data.get(0).id;
                getAddDataModel().addressName = InsuranceAddressModel.getInstance().response.data.get(0).name;

                SpinnerUtil.setSpinnerAdapter(getAct(), mSpAddress, SpinnerUtil.getSpinnerData(InsuranceAddressModel.getInstance().response.data), item -> {

                    if (item.dataItem instanceof InsuranceAddressModel.InsuranceAddressData) {
                        getAddDataModel().addressID = ((InsuranceAddressModel.InsuranceAddressData) item.dataItem).id;
                        getAddDataModel().addressName = ((InsuranceAddressModel.InsuranceAddressData) item.dataItem).name;
                    }
                });


            } else {
                //address not found, add new address.
                JSONObject jsonParent = new JSONObject();

                if (getAddDataModel().extractedData != null) {
                    SpinnerUtil.setSpinnerDefaultData(mSpAddress, getAddDataModel().extractedData.getAddress());

                    try {
                        // company_id comes from the model's planId. Every path into this handler
                        // sets planId before requesting addresses: the search result, the created
                        // plan and the clicked item.
                        jsonParent.put("company_id", getAddDataModel().planId);
                        jsonParent.put("line1", getAddDataModel().extractedData.getAddress());
                        jsonParent.put("city", getAddDataModel().extractedData.getCityName());
                        jsonParent.put("state", getAddDataModel().extractedData.getStateId());
                        jsonParent.put("line2", "");
                        jsonParent.put("active", "true");
                        jsonParent.put("contact_person", "");
                        jsonParent.put("id", "");


                        // The phone numbers go in a nested object with empty home, mobile and work
                        // values.
                        JSONObject jsonphone = new JSONObject();


                        jsonphone.put("home", "");
                        jsonphone.put("mobile", "");
                        jsonphone.put("work", "");

                        jsonParent.put("phone", jsonphone);


                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }


                mDemographicsService.addPlanAddress(jsonParent, new CallBack(this, "addPlanAddressCallback"), true);
            }

        }

    }

    /**
     * Stores the id and full address of the newly created plan address, so the address check in
     * saveInsurance can pass without a manual choice.
     */
    public void addPlanAddressCallback(Object caller, Object object) {


        AddPlanAddressModel.getInstance().setList((AddPlanAddressModel) object);
        if (ServiceUtil.isValidCode(AddPlanAddressModel.getInstance().response.code + "")) {


            if (AddPlanAddressModel.getInstance().isDataValid()) {

                getAddDataModel().addressID = AddPlanAddressModel.getInstance().response.data.id;
                getAddDataModel().addressName = AddPlanAddressModel.getInstance().response.data.fullAddress;

                SpinnerUtil.setSpinnerDefaultData(mSpAddress, AddPlanAddressModel.getInstance().getFullAddress());

            }

        }

    }

    /**
     * Wires live plan search into mEtPlan. The URL is built from the user token and an empty
     * search argument, and each response is parsed into suggestions by
     * DemographicUtil.getPlanList.
     */
    private void setSearchPlanAutoComplete() {
        AutoCompleteAdapterUtil mAutoCompleteAdapterUtil = new AutoCompleteAdapterUtil();


        String url = String.format(Urls.getInsurancePlan(), AppData.getUserToken(), "");


        // Adapter parameters are set only while the activity is valid; the adapter is attached
        // either way.
        if (isValidAct()) {
            mAutoCompleteAdapterUtil.setParams(getAct(), mAQuery, url, R.id.etPlan, (responseResult, util) -> {
                if (util != null) {
                    util.setRequiredData(DemographicUtil.getPlanList(responseResult));
                }
            });
        }

        mEtPlan.setAdapter(mAutoCompleteAdapterUtil.getAutocompleteAdapter());


        AutoCompleteUtil.setItemListener(mEtPlan, new OnAutoCompleteListener() {
            @Override
            public void onItemClicked(AutoCompleteObject clickItem) {

                // Only items with a valid id update the plan and trigger the address fetch. The
                // field is locked with the clear icon whether or not the id was valid.
                if (TextUtils.isValidValues(clickItem.id)) {

                    getAddDataModel().planId = clickItem.id;
                    getAddDataModel().planName = clickItem.name;
                    getAddDataModel().planType = clickItem.planType;

                    mDemographicsService.getInsuranceAddress(clickItem.id, new CallBack(PatEnrollmentInsuranceFragment.this, "getInsurancesAddressCallBack"), true);
                }

                attachCross();

            }
        });

    }


    /**
     * Locks the plan field and shows a clear icon. Clearing empties the text, re-enables typing,
     * and empties the address spinner and the model's address id and name. The model's planId and
     * planName are left as they were. saveInsurance's first check reads the field text, so an
     * emptied field still blocks saving.
     */
    private void attachCross() {

        mEtPlan.setFocusable(false);

        AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.etPlan, true, () -> {

            mEtPlan.setText(NONE);
            mEtPlan.setFocusableInTouchMode(true);

            SpinnerUtil.setSpinnerAdapter(getAct(), mSpAddress, new ArrayList<SpinnerItem>(), null);
            SpinnerUtil.setSpinnerDefaultData(mSpAddress, NONE);

            getAddDataModel().addressID = NONE;
            getAddDataModel().addressName = NONE;
        });
    }


    /**
     * All form selections go through this singleton. Nothing in this class resets it, so any
     * values already in it remain until this screen overwrites them.
     */
    private AddPatEnrollmentInsuranceModel getAddDataModel() {
        return AddPatEnrollmentInsuranceModel.getInstance();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btnCancel) {
            onCustomBackPress();
        } else if (id == R.id.btnSave) {
            saveInsurance();
        }

    }

    /**
     * True in edit mode; every edit-specific branch and the choice of the object written on save
     * depend on this.
     */
    public boolean isValidEditData() {
        return (mSelectedEditData != null);
    }

    /**
     * The id is passed to the duplicate-plan check so that the entry being edited is not counted
     * as a duplicate of itself.
     */
    public String getSelectedEditDataId() {
        return (isValidEditData()) ? mSelectedEditData.tempId : NONE;
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast: plan, duplicate,
     * policy, address, priority, relationship, then subscriber fields (skipped for "Self"), then
     * dates. Only after all of these does it build the entry and return.
     */
    private void saveInsurance() {

        if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtPlan))) {
            showToast(getStr(R.string.search_plan));
            return;
        }

        // Duplicates are detected by plan id against the other entries in
        // PatEnrollmentInsuranceListModel.
        if (PatEnrollmentInsuranceListModel.getInstance().isPlanAlreadyAdded(getSelectedEditDataId(), getAddDataModel().planId)) {
            showToast(getStr(R.string.plan_already_exist));
            return;
        }

        if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtPolicyNumber))) {
            showToast(getStr(R.string.invalid_policy));
            return;
        }

        if (!TextUtils.isValidValues(getAddDataModel().addressID, getAddDataModel().addressName)) {
            showToast(getStr(R.string.invalid_address));
            return;
        }


        if (!TextUtils.isValidValues(getAddDataModel().priority, getAddDataModel().priorityTitle)) {
            showToast(getStr(R.string.invalid_priority));
            return;
        }

        if (!TextUtils.isValidValues(getAddDataModel().mSelectedRelationship)) {
            showToast(getStr(R.string.select_relationship));
            return;
        }

        // Subscriber checks run for every relationship title except "Self", including NONE.
        if (!TextUtils.areTwoStringEqual(getAddDataModel().mSelectedRelationshipTitle, "Self")) {

            if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtSubFirstName))) {
                showToast(getStr(R.string.first_name_invalid));
                return;
            }
            if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtSubLastName))) {
                showToast(getStr(R.string.last_name_invalid));
                return;
            }

            if (getAddDataModel().mSelectedGender == null) {
                showToast(getStr(R.string.invalid_gender));
                return;
            }

            if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtSubDob))) {
                showToast(getStr(R.string.invalid_dob));
                return;
            }
            if (!TextUtils.isTextValid(TextUtils.getFieldText(mETSubPolicyNum))) {
                showToast(getStr(R.string.invalid_sub_policy_number));
                return;
            }
            if (TextUtils.isTextValid(TextUtils.getFieldText(mEtSubSSN))) {
                if (!(TextUtils.getFieldText(mEtSubSSN).length() == 4)) {
                    showToast(getStr(R.string.invalid_ssn));
                    return;
                }
            }

            if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtSubAddressOne))) {
                showToast(getStr(R.string.invalid_address));
                return;
            }
            if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtSubCity))) {
                showToast(getStr(R.string.invalid_city));
                return;
            }
            if (getAddDataModel().mSelectedState == null) {
                showToast(getStr(R.string.invalid_state));
                return;
            }
            String zipCode = getAddDataModel().zipCode;
            if (!TextUtils.isValidValues(zipCode)) {
                showToast(getStr(R.string.invalid_zip_code));
                return;

            } else {
                // The trimmed zip must be 5 or 9 characters long. For example, "12345" and
                // "123456789" pass, while "123456" is rejected.
                if ((!((zipCode.trim().length() == 5) || (zipCode.trim().length() == 9)))) {
                    showToast(getStr(R.string.invalid_zip_code));
                    return;
                }
                Logger.log("Valid ZipCode");
            }

            String email = TextUtils.getFieldText(mEtSubEmail);
            // Email is optional and is checked only when non-empty.
            if (TextUtils.isValidValues(email) && !Util.isValidMail(email)) {
                showToast(getStr(R.string.invalid_email));
                return;
            }

            // At least one of home, mobile or work must have displayed text; fax does not count
            // toward this.
            if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtSubPhHome)) && !TextUtils.isTextValid(TextUtils.getFieldText(mEtSubPhMob)) && !TextUtils.isTextValid(TextUtils.getFieldText(mEtSubPhWork))) {
                showToast(getStr(R.string.no_phone_numbers));
                return;
            }

            // Each raw value present must pass the length rule, and on failure focus moves to that
            // field so the user lands on the bad input.
            if (TextUtils.isValidValues(mSubPhoneHome) && !TextUtils.isPhoneNumberLimitValid(mSubPhoneHome)) {
                showToast(getStr(R.string.invalid_home_number));
                mEtSubPhHome.requestFocus();
                return;
            }
            if (TextUtils.isValidValues(mSubPhoneMob) && !TextUtils.isPhoneNumberLimitValid(mSubPhoneMob)) {
                showToast(getStr(R.string.invalid_mobile_no));
                mEtSubPhMob.requestFocus();
                return;
            }
            if (TextUtils.isValidValues(mSubPhoneWork) && !TextUtils.isPhoneNumberLimitValid(mSubPhoneWork)) {
                showToast(getStr(R.string.invalid_work_no));
                mEtSubPhWork.requestFocus();
                return;
            }

            if (TextUtils.isValidValues(mSubFax) && !TextUtils.isPhoneNumberLimitValid(mSubFax)) {
                showToast(getStr(R.string.invalid_fax));
                mEtSubFax.requestFocus();
                return;
            }


        }

        if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtEffectiveDate))) {
            showToast(getStr(R.string.invalid_effective_date));
            return;
        }


        // Expiry is optional, but when it is present it must not come before the effective date.
        if (TextUtils.isTextValid(TextUtils.getFieldText(mEtExpiryDate)) && DateTimeUtil.isStartDateGreater(mEtEffectiveDate, mEtExpiryDate)) {
            showToast(getStr(R.string.effective_should_be_less_than_expiry));
            return;
        }

        // In edit mode the passed entry is changed in place; in add mode a new entry is created.
        PatEnrollmentInsuranceData saveData = (isValidEditData()) ? mSelectedEditData : new PatEnrollmentInsuranceData();

        saveData.planName = getAddDataModel().planName;
        saveData.provider = getAddDataModel().planId;
        saveData.planType = getAddDataModel().planType;
        saveData.addressId = getAddDataModel().addressID;
        saveData.addressTitle = getAddDataModel().addressName;

        saveData.subscriberRelationship = getAddDataModel().mSelectedRelationship;
        saveData.subscriberRelationshipTitle = getAddDataModel().mSelectedRelationshipTitle;

        saveData.priority = getAddDataModel().priority;
        saveData.priorityTitle = getAddDataModel().priorityTitle;

        saveData.policyNumber = TextUtils.getFieldText(mEtPolicyNumber);
        saveData.groupNumber = TextUtils.getFieldText(mEtGroupNo);
        // Display dates are converted back to server form; the expiry date is converted even when
        // the field is empty.
        saveData.date = DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtEffectiveDate));
        saveData.expiryDate = DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtExpiryDate));

        saveData.subscriberFname = TextUtils.getFieldText(mEtSubFirstName);
        saveData.subscriberLname = TextUtils.getFieldText(mEtSubLastName);
        saveData.subcriberSelectedGender = getAddDataModel().mSelectedGender;
        saveData.subscriberDOB = DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtSubDob));
        saveData.subscriberPolicyNumber = TextUtils.getFieldText(mETSubPolicyNum);
        saveData.subscriberStreet = TextUtils.getFieldText(mEtSubAddressOne);
        saveData.subscriberCity = TextUtils.getFieldText(mEtSubCity);
        saveData.subscriberPostalCode = getAddDataModel().zipCode;
        saveData.subscriberState = getAddDataModel().mSelectedState;

        saveData.subscriberEmail = TextUtils.getFieldText(mEtSubEmail);
        saveData.subscriberPhoneHome = mSubPhoneHome;
        saveData.subscriberPhoneWork = mSubPhoneWork;
        saveData.subscriberPhoneMob = mSubPhoneMob;
        // isNew is set to true for both new and edited entries.
        saveData.isNew = true;

        // The entry is handed to the list singleton, and the screen returns to the previous step.
        PatEnrollmentInsuranceListModel.getInstance().addItem(saveData);


        popupBack();

    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // Passes the bottom button bar to the base class's keyboard handling.
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set in onStart, so it is reapplied each time the screen becomes visible
        // again.
        setTitleBarBelowText(getStr(R.string.add_insurance));
    }

}
