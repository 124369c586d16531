/*
 * Shows an advanced patient-search form whose filter values live in the PatientListSearchModel
 * singleton, so they survive between openings of the screen. onViewCreated builds the views, fills
 * the location spinner and copies the model into the form, then fetches search settings
 * asynchronously; those settings feed the inactive-reason, CCM-billing, AWV-type and contact-type
 * spinners. Switches and most spinners write the model as soon as they change, while text fields,
 * segments and providers are copied in only when Search is pressed. Search then flags whether any
 * filter is set, notifies the SearchDoneListener and leaves. Ticking the insured-party box
 * disables and clears many of the other filters.
 */
package fragments.PatientsList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Calendar.models.LocationData;
import fragments.Calendar.models.PracticeLocationModel;
import fragments.PatientsList.interfaces.SearchDoneListener;
import fragments.PatientsList.models.PatientListSearchModel;
import fragments.PatientsList.models.PatientSearchSettingsModel;
import fragments.PatientsList.services.PatientSearchService;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Uses inherited members such as mAQuery, mUiHandler, NONE, showView, goneView, getSwitch and
 * getSpinner without declaring them, so these must stay available from BaseFragment.
 */
public class AdvancedPatientSearchFragment extends BaseFragment {

    /**
     * Text inputs created by Util factories in initializeViews. They stay null until onViewCreated
     * runs, so no method here may touch them earlier.
     */
    private EditText mEtFirstName, mEtLastName, mEtDoB, mEtMRN, mEtInsurance, mEtPhoneNumber;
    private EditText mEtCcmFromDate, mEtCcmToDate, mEtRpmFromDate, mEtRpmToDate;
    private EditText mEmailEt, mContactNameEt, mAddressEt, mETCcmToMin, mETCcmFromMin;
    private EditText mEtRpmToMin, mEtRpmFromMin;
    /**
     * Segmented radio groups. Each get...Str method maps the checked button to a model string, and
     * populateDataFromModel maps that string back to a button.
     */
    private SegmentedGroup mSegGender, mSegPhone, mSegCcm, mSegRpm, mSegPatientStatus;
    private CheckBox mChkInsuredByParty;
    /**
     * Set only through newInstance. Search and Cancel check it for null before calling it.
     */
    private SearchDoneListener mSearchDoneListener;

    /**
     * Search layouts kept so that disableViewsForInsuredParty can enable or disable the
     * primary-care, rendering and referring ones.
     */
    ProviderSearchLayoutUtil.SearchLayout mProviderSL, mPrimaryCareSL, mRenderingProSL,
            mReferringProSL;

    /**
     * Providers chosen in the four search layouts. Each is seeded from the model in
     * setProviderLayout, replaced by a search result or nulled by the cross button, and copied to
     * the model only in saveDataInModel.
     */
    private ProviderSearchModel mProvider, mPrimaryCareProvider, mRenderingProvider,
            mReferringProvider;
    private MaterialSpinner mHospiceSp;

    /**
     * Created empty in initializeViews and given adapters only after advanceSearchSettingsCallback
     * receives settings with a valid response code.
     */
    private MaterialSpinner mInactiveReasonSp, mCCMBillingStatusSp, mAWVTypeSp, mContactTypeSp;
    private PatientSearchService mPatientSearchService;
    /**
     * Each switch writes its own model flag as soon as it changes, through
     * setSwitchCheckChangeListener.
     */
    private Switch mMyPatientSw,
            swPendingAcknowledge, mPendingReviewSw, mPendingApprovalSw,
            mPendingDiscussionSw, mPendingSignSw, mPendingErx;

    private MaterialSpinner mLocationSp;
    /**
     * Location picked in the spinner or taken by default from the app's selected practice
     * location. It reaches the model on save, but clearing the spinner nulls both this field and
     * the model location at once.
     */
    private LocationData mSelectedLocation;
    private AutoCompleteAdapterUtil mAutoTvLocationAdapter;

    /**
     * The listener is kept in a field rather than in the arguments bundle, so a fragment built any
     * other way has a null listener and its Search and Cancel buttons skip the listener call.
     */
    public static AdvancedPatientSearchFragment newInstance(SearchDoneListener listener) {
        AdvancedPatientSearchFragment fragment = new AdvancedPatientSearchFragment();
        fragment.mSearchDoneListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate because onViewCreated, which runs later, sends the settings request
        // through it.
        mPatientSearchService = new PatientSearchService(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patient_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The AQuery must be bound to the inflated view first, because every view lookup in the
        // calls below goes through mAQuery.
        mAQuery = new AQuery(getActivity(), view);

        // initializeViews creates the fields that populateDataFromModel writes into, so it must
        // run first. The settings request goes last, because its callback fills spinners made by
        // initializeViews.
        initializeViews();
        initLocationSpinner();
        populateDataFromModel();
        getAdvanceSearchSettings();
    }

    /**
     * The callback is named by the string "advanceSearchSettingsCallback", so renaming that public
     * method means changing this string too.
     */
    private void getAdvanceSearchSettings() {
        mPatientSearchService.getPatientSearchSettings(new CallBack(this,
                "advanceSearchSettingsCallback"), true);
    }

    /**
     * Stores the settings in the PatientSearchSettingsModel singleton before checking the response
     * code. The spinner methods read that singleton rather than the data argument.
     */
    public void advanceSearchSettingsCallback(Object caller, Object data) {

        PatientSearchSettingsModel.getInstance().setList((PatientSearchSettingsModel) data);
        // When the code fails the check, none of the three populate methods runs, so the
        // inactive-reason, billing, AWV and contact spinners keep no adapter.
        if (ServiceUtil.isValidCode(PatientSearchSettingsModel.getInstance().response.code)) {
            populateInactiveReasonSpinner();
            populateCCMBillingStatusSp();
            populateAWVTypesSp();
        }
    }

    /**
     * Fills the inactive-reason spinner from the settings and ties its visibility to the
     * patient-status segment. Nothing happens unless the list is valid and the activity is still
     * valid.
     */
    private void populateInactiveReasonSpinner() {
        if (PatientSearchSettingsModel.getInstance().isValidInactiveReasonList() && isValidAct()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mInactiveReasonSp, SpinnerUtil.getSpinnerData
                    (PatientSearchSettingsModel
                            .getInstance().response.data.inactiveReasonList),
                    customSpinnerItemInfo ->
                    {
                        // The chosen reason's text goes straight into the model, so it is kept
                        // even when the user later presses Cancel.
                        PatientListSearchModel.getInstance().inactiveReason = customSpinnerItemInfo
                                .dataItem.toString();
                    });

            // Any change of patient status resets the reason to NONE and hides the row, then shows
            // the row again only for Inactive. Switching from Inactive to Active and back
            // therefore drops a chosen reason.
            mSegPatientStatus.setOnCheckedChangeListener((group, checkedId) -> {
                goneView(mAQuery, R.id.ll_inactive_patient);
                PatientListSearchModel.getInstance().inactiveReason = NONE;
                //Inactive reason is shown only for inactive patients
                if (checkedId == R.id.rb_pat_status_inactive) {
                    showView(mAQuery, R.id.ll_inactive_patient);
                }
            });

            // The row starts hidden and is shown below only when the restored status is inactive
            // and a reason was saved. An inactive status with no saved reason leaves it hidden.
            goneView(mAQuery, R.id.ll_inactive_patient);
            //set default patient status data

            if ((TextUtils.isValidValues(PatientListSearchModel.getInstance().patientStatus)) && PatientListSearchModel
                    .getInstance().patientStatus.equalsIgnoreCase(STATUS_INACTIVE)
                    && (TextUtils.isValidValues(PatientListSearchModel.getInstance()
                            .inactiveReason))) {

                // The default is applied through the UI handler 450 ms later, so it runs after
                // this method returns and after the adapter set just above.
                mUiHandler.postDelayed(() -> SpinnerUtil.setSpinnerDefaultData(mInactiveReasonSp,
                        PatientListSearchModel.getInstance().inactiveReason), 450);

                showView(mAQuery, R.id.ll_inactive_patient);
            }
        }
    }

    /**
     * The model keeps both the display text and the key of the billing status. The selection
     * callback writes both only when the chosen item is not null.
     */
    private void populateCCMBillingStatusSp() {
        if (PatientSearchSettingsModel.getInstance().isValidBillableStatusList() &&
                isValidAct()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mCCMBillingStatusSp, SpinnerUtil
                    .getSpinnerData(PatientSearchSettingsModel
                            .getInstance().response.data.billableList), customSpinnerItemInfo ->
            {
                PatientSearchSettingsModel.SpDataObject data = (PatientSearchSettingsModel
                        .SpDataObject)customSpinnerItemInfo.dataItem;
                if (data != null) {
                    PatientListSearchModel.getInstance().ccmBillingStatus = data
                            .toString();
                    PatientListSearchModel.getInstance().ccmBillingKey =
                            data.key;
                }
            });

            //set default data
            if (TextUtils.isTextValid(PatientListSearchModel.getInstance().ccmBillingStatus)) {
                // The key is rebuilt from the saved display text, and the spinner is then selected
                // by that key. The AWV and contact spinners below are selected by their display
                // text instead.
                PatientListSearchModel.getInstance().ccmBillingKey = PatientSearchSettingsModel
                        .getInstance().getKeyByValue(PatientListSearchModel
                                .getInstance().ccmBillingStatus);

                mUiHandler.postDelayed(() -> SpinnerUtil.setSpinnerDefaultData(mCCMBillingStatusSp,
                        PatientListSearchModel.getInstance().ccmBillingKey), 450);
            }
        }
    }

    /**
     * Fills two independent spinners, AWV type and contact type. Each has its own validity check,
     * so one can be filled while the other stays empty.
     */
    private void populateAWVTypesSp() {
        if (PatientSearchSettingsModel.getInstance().isValidAwvTypeDueList() && isValidAct()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mAWVTypeSp, SpinnerUtil.getSpinnerData(PatientSearchSettingsModel
                            .getInstance().response.data.awvTypeDueList),
                    customSpinnerItemInfo -> {
                PatientSearchSettingsModel.SpDataObject data = (PatientSearchSettingsModel
                        .SpDataObject)customSpinnerItemInfo.dataItem;

                // Both the key and the display value of the chosen AWV type are written straight
                // to the model.
                PatientListSearchModel.getInstance().awvTypeKey = data.key;
                PatientListSearchModel.getInstance().awvType = data.val;
            });

            //set default data
            if (TextUtils.isTextValid(PatientListSearchModel.getInstance().awvType)) {
                mUiHandler.postDelayed(() -> SpinnerUtil.setSpinnerDefaultData(mAWVTypeSp, PatientListSearchModel
                            .getInstance().awvType), 450);
            }
        }

        // Contact types are read as SpKeyValue items, unlike the SpDataObject items used for the
        // AWV and billing lists.
        if (PatientSearchSettingsModel.getInstance().isValidContactTypes()
                && isValidAct()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mContactTypeSp, SpinnerUtil.getSpinnerData(
                    PatientSearchSettingsModel
                            .getInstance().response.data.contactTypes),
                    customSpinnerItemInfo ->
                    {
                        PatientSearchSettingsModel.SpKeyValue data = (PatientSearchSettingsModel
                                .SpKeyValue)customSpinnerItemInfo.dataItem;
                        PatientListSearchModel.getInstance().contactTypeKey = data.key;
                        PatientListSearchModel.getInstance().contactType = data.value;
                    });

            //set default data
            if (TextUtils.isTextValid(PatientListSearchModel.getInstance().contactType)) {
                mUiHandler.postDelayed(() -> SpinnerUtil.setSpinnerDefaultData(mContactTypeSp, PatientListSearchModel
                            .getInstance().contactType), 450);
            }
        }
    }

    /**
     * Creates the location spinner. Its clear callback nulls both the local selection and the
     * model location.
     */
    private void initLocationSpinner() {
        mLocationSp = SpinnerUtil.getCustomSpinner(getAct(), "Location", R.id.spinner_location,
                false, () ->
                {
                    mSelectedLocation = null;
                    PatientListSearchModel.getInstance().location = null;
                });

        // When practice locations are not loaded yet, ProviderUtil loads them and calls
        // setLocationSpinnerData when done; otherwise the spinner is filled at once.
        if (!PracticeLocationModel.getInstance().isValidData()) {
            ProviderUtil.getInstance().loadPracticeLocations(getActivity(), false,
                    () -> setLocationSpinnerData());
        } else {
            setLocationSpinnerData();
        }
    }

    /**
     * Sets the location adapter and selects a default. It is called from initLocationSpinner and
     * again whenever the insured-party filter is turned off.
     */
    private void setLocationSpinnerData() {
        if (PracticeLocationModel.getInstance().isValidData()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mLocationSp, SpinnerUtil.getSpinnerData
                    (PracticeLocationModel.getInstance().response.data), customSpinnerItemInfo -> {
                // A selection updates only mSelectedLocation. The model location changes on save.
                LocationData data = (LocationData) customSpinnerItemInfo.dataItem;
                if (data != null) {
                    mSelectedLocation = data;
                }
            });

            //set default data
            if (PatientListSearchModel.getInstance().location == null &&
                    AppData.getInstance().isValidPracticeLoc()) {
                // With no saved location, the app's selected practice location becomes the default
                // when its id is valid, and it is written to the model right away.
                String locationId = AppData.getInstance().getSelectedPracticeLocation().id;
                if (TextUtils.isTextValid(locationId)) {
                    mSelectedLocation = new LocationData(locationId, AppData.getInstance()
                            .getSelectedPracticeLocation().name);

                    //set in model
                    PatientListSearchModel.getInstance().location = mSelectedLocation;
                }
            }

            // The spinner is selected by the location's toString text, and only when the location
            // has a valid name.
            if (PatientListSearchModel.getInstance().location != null && isTextValid
                    (PatientListSearchModel.getInstance().location.name)) {
                mSelectedLocation = PatientListSearchModel.getInstance().location;
                SpinnerUtil.setSpinnerDefaultData(mLocationSp, PatientListSearchModel.getInstance().location
                        .toString());
            }
        }
    }

    /**
     * Binds every input, button, segment, spinner and switch and attaches their listeners. It runs
     * once per view, before populateDataFromModel.
     */
    private void initializeViews() {
        // Search checks the email only when one was typed. An invalid email shows a toast and
        // leaves the model and the screen as they are.
        mAQuery.id(R.id.btnSave).text("Search").clicked(v -> {
            if (mSearchDoneListener != null) {
                //verify email first and show proper error message here
                if (TextUtils.isValidEditTextString(mEmailEt) && !Util.isValidMail(getFieldText(mEmailEt))) {
                    showToast("Please enter valid email address");
                } else {
                    // The model is written before the listener fires, so onSearchButtonClicked can
                    // read the new filters; only after that does the fragment go back.
                    saveDataInModel();

                    mSearchDoneListener.onSearchButtonClicked();
                    onCustomBackPress();
                }
            }
        });

        // Cancel skips saveDataInModel, so text, segment and provider edits are lost. Switch and
        // spinner changes were already written to the model by their listeners and stay.
        mAQuery.id(R.id.btnCancel).clicked(v ->
        {
            onCustomBackPress();
            if (mSearchDoneListener != null) {
                mSearchDoneListener.onCancelSearch();
            }
        });

        mChkInsuredByParty = mAQuery.id(R.id.chk_search_by_insured).getCheckBox();

        mSegGender = (SegmentedGroup)mAQuery.id(R.id.seg_gender_type).getView();
        mSegPhone = (SegmentedGroup)mAQuery.id(R.id.seg_phone_type).getView();
        mSegCcm = (SegmentedGroup)mAQuery.id(R.id.seg_ccm_status).getView();
        mSegRpm = (SegmentedGroup)mAQuery.id(R.id.seg_rpm_status).getView();
        mSegPatientStatus = (SegmentedGroup)mAQuery.id(R.id.seg_patient_status).getView();

        // Each factory binds a floating-label input to its layout id. disableViewsForInsuredParty
        // passes the same id and label again when enabling or disabling it.
        mEtFirstName = Util.getFloatingLabelInput(mAQuery, "First Name", R.id.et_first_name, 0, false);
        mEtLastName = Util.getFloatingLabelInput(mAQuery, "Last Name", R.id.et_last_name, 0, false);
        mEtMRN = Util.getNumberFloatingInput(mAQuery, "MRN", R.id.et_mrn, 10, false);
        mEtInsurance = Util.getFloatingLabelInput(mAQuery, "Insurance", R.id.et_insurance, 0,
                false);

        mEtPhoneNumber = Util.getPhoneFloatingInput(mAQuery, "Phone", R.id.et_phone_number, 0,
                false);

        mEtDoB = Util.getDisableFloatingInput(mAQuery, "Date of Birth", R.id.et_dob, false,
                null, true);
        mEtCcmFromDate = Util.getDisableFloatingInput(mAQuery, "From", R.id.et_ccm_from_date,
                false, null,
                true);
        mEtCcmToDate = Util.getDisableFloatingInput(mAQuery, "To", R.id.et_ccm_to_date, false,
                null, true);


        mETCcmFromMin = Util.getNumberFloatingInput(mAQuery, "CCM Minutes From:", R.id.et_ccm_min_from, 0,
                false);
        mETCcmToMin = Util.getNumberFloatingInput(mAQuery, "CCM Minutes To:", R.id.et_ccm_min_to, 0,
                false);

        mEtRpmFromDate = Util.getDisableFloatingInput(mAQuery, "From", R.id.et_rpm_from_date,
                false, null,
                true);
        mEtRpmToDate = Util.getDisableFloatingInput(mAQuery, "To", R.id.et_rpm_to_date, false,
                null,
                true);

        mEtRpmFromMin = Util.getNumberFloatingInput(mAQuery, "RPM Minutes From:", R.id.et_rpm_min_from, 0,
                false);
        mEtRpmToMin = Util.getNumberFloatingInput(mAQuery, "RPM Minutes To:", R.id.et_rpm_min_to, 0,
                false);

        mEmailEt = Util.getEmailFloatingInput(mAQuery, "Email Address", R.id.et_email, 0,
                false);
        mAddressEt = Util.getFloatingLabelInput(mAQuery, "Address", R.id.et_address, 0,
                false);
        mContactNameEt = Util.getFloatingLabelInput(mAQuery, "Contact Name", R.id.et_contact_name,
                0,
                false);

        // The mask formats the typed phone number. The empty callback ignores each change, and
        // saveDataInModel strips the mask with getUnMaskedText.
        PhoneNumberMaskUtil.setMaskListener(mEtPhoneNumber, "", number -> {
        });

        // Date fields open a picker on click instead of taking typed text; getDateClickListener
        // picks the target field by DateType.
        setDateClickListener(mEtDoB, R.id.et_dob, DateType.DATE_DOB);
        setDateClickListener(mEtCcmFromDate, R.id.et_ccm_from_date, DateType.DATE_CCM_FROM);
        setDateClickListener(mEtCcmToDate, R.id.et_ccm_to_date, DateType.DATE_CCM_TO);

        setDateClickListener(mEtRpmFromDate, R.id.et_rpm_from_date, DateType.DATE_RPM_FROM);
        setDateClickListener(mEtRpmToDate, R.id.et_rpm_to_date, DateType.DATE_RPM_TO);

        // All four provider layouts are optional. setProviderLayout also restores each saved
        // provider from the model.
        setProviderLayout("Provider", R.id.ll_provider, ProviderType.PROVIDER, false);
        setProviderLayout("Primary Care Provider", R.id.ll_primary_care, ProviderType
                .PRIMARY_CARE, false);
        setProviderLayout("Rendering Provider", R.id.ll_rendering_provider, ProviderType
                .RENDERING_PROVIDER, false);
        setProviderLayout("Referring Provider", R.id.ll_referring_provider, ProviderType.REFERRING_PROVIDER, false);

        // The flag is inverted: ticking the box passes false, which disables and clears the fields
        // that do not apply to an insured-party search.
        mChkInsuredByParty.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            disableViewsForInsuredParty(!isChecked);
        });

        // The organization spinner has a fixed list, so it is filled here instead of waiting for
        // the settings request.
        populateHospiceSpinner();

        // These spinners get no adapter here. advanceSearchSettingsCallback fills them once the
        // settings arrive.
        mInactiveReasonSp = getSpinner("Inactive Reason",
                R.id.sp_inactive_reason, false, null);

        mCCMBillingStatusSp = getSpinner("CCM Billing Status",
                R.id.sp_ccm_billing_status, false, null);

        mAWVTypeSp = getSpinner("AWV Type",
                R.id.sp_awv_type, false, null);
        // Clearing the contact type resets both its key and its text in the model to NONE.
        mContactTypeSp = getSpinner("Contact Type",
                R.id.spinner_contact_type,
                false, () -> {
                    PatientListSearchModel.getInstance().contactTypeKey = NONE;
                    PatientListSearchModel.getInstance().contactType = NONE;
                });

        mMyPatientSw = getSwitch(mAQuery, R.id.sw_my_patient);

        swPendingAcknowledge = getSwitch(mAQuery, R.id.sw_pending_acknowledge);
        mPendingReviewSw = getSwitch(mAQuery, R.id.sw_pending_review);
        mPendingApprovalSw = getSwitch(mAQuery, R.id.sw_pending_approval);
        mPendingDiscussionSw = getSwitch(mAQuery, R.id.sw_pending_discussion);
        mPendingSignSw = getSwitch(mAQuery, R.id.sw_pending_sign);
        mPendingErx = getSwitch(mAQuery, R.id.sw_pending_erx);
    }

    /**
     * Copies the model into the form. Empty or invalid model values leave a field as it was
     * inflated, and segments with no match fall back to their "all" button.
     */
    private void populateDataFromModel() {
        setEditTextValue(mEtFirstName, PatientListSearchModel.getInstance().fName);
        setEditTextValue(mEtLastName, PatientListSearchModel.getInstance().lName);
        setEditTextValue(mEtMRN, PatientListSearchModel.getInstance().mrn);
        setEditTextValue(mEtInsurance, PatientListSearchModel.getInstance().insurance);
        setEditTextValue(mEtDoB, PatientListSearchModel.getInstance().dob);
        setEditTextValue(mEtCcmFromDate, PatientListSearchModel.getInstance().ccmFromDate);
        setEditTextValue(mEtCcmToDate, PatientListSearchModel.getInstance().ccmToDate);

        setEditTextValue(mETCcmFromMin, PatientListSearchModel.getInstance().ccmFromMin);
        setEditTextValue(mETCcmToMin, PatientListSearchModel.getInstance().ccmToMin);

        setEditTextValue(mEtRpmFromDate, PatientListSearchModel.getInstance().rpmFromDate);
        setEditTextValue(mEtRpmToDate, PatientListSearchModel.getInstance().rpmToDate);

        setEditTextValue(mEtRpmFromMin, PatientListSearchModel.getInstance().rpmFromMin);
        setEditTextValue(mEtRpmToMin, PatientListSearchModel.getInstance().rpmToMin);

        setEditTextValue(mEmailEt, PatientListSearchModel.getInstance().emailAddress);
        setEditTextValue(mContactNameEt, PatientListSearchModel.getInstance().contactName);
        setEditTextValue(mAddressEt, PatientListSearchModel.getInstance().address);
        // The phone number is restored through the mask utility so the saved unmasked digits are
        // shown formatted.
        if (TextUtils.isValidValues(PatientListSearchModel.getInstance().phoneNo)) {
            PhoneNumberMaskUtil.setDefaultData(mEtPhoneNumber, PatientListSearchModel.getInstance()
                    .phoneNo);
        }


        // Concatenating with "" turns a null gender into the string "null", which matches no case,
        // so a null or empty value checks the "all" button.
        switch ("" + PatientListSearchModel.getInstance().gender) {
            case GENDER_MALE_KEY:
                mSegGender.check(R.id.rb_gender_male);
                break;

            case GENDER_FEMALE_KEY:
                mSegGender.check(R.id.rb_gender_female);
                break;

            case GENDER_OTHER_KEY:
                mSegGender.check(R.id.rb_gender_other);
                break;

            default:
                mSegGender.check(R.id.rb_gender_all);
                break;
        }

        switch ("" + PatientListSearchModel.getInstance().phoneType) {
            case PHONE_CELL_KEY:
                mSegPhone.check(R.id.rb_phone_mobile);
                break;

            case PHONE_FAX_KEY:
                mSegPhone.check(R.id.rb_phone_fax);
                break;

            case PHONE_HOME_KEY:
                mSegPhone.check(R.id.rb_phone_home);
                break;

            case PHONE_WORK_KEY:
                mSegPhone.check(R.id.rb_phone_work);
                break;

            default:
                mSegPhone.check(R.id.rb_phone_all);
                break;
        }

        switch ("" + PatientListSearchModel.getInstance().ccmStatus) {
            case STATUS_ACTIVE:
                mSegCcm.check(R.id.rb_ccm_enrolled);
                break;
            case STATUS_INACTIVE:
                mSegCcm.check(R.id.rb_ccm_not_enrolled);
                break;

            default:
                mSegCcm.check(R.id.rb_ccm_all);
                break;
        }

        switch ("" + PatientListSearchModel.getInstance().rpmStatus) {
            case STATUS_ACTIVE:
                mSegRpm.check(R.id.rb_rpm_enrolled);
                break;
            case STATUS_INACTIVE:
                mSegRpm.check(R.id.rb_rpm_not_enrolled);
                break;

            default:
                mSegRpm.check(R.id.rb_rpm_all);
                break;
        }

        // The status listener that resets inactiveReason is not installed yet, because it is added
        // only when the settings callback arrives after this method. Checking a button here
        // therefore keeps the saved reason.
        switch ("" + PatientListSearchModel.getInstance().patientStatus) {
            case STATUS_ACTIVE:
                mSegPatientStatus.check(R.id.rb_pat_status_active);
                break;
            case STATUS_INACTIVE:
                mSegPatientStatus.check(R.id.rb_pat_status_inactive);
                break;
            default:
                mSegPatientStatus.check(R.id.rb_pat_status_all);
                break;
        }

        // When the saved flag is true, this change fires the listener from initializeViews, which
        // disables and clears the MRN, phone, CCM and RPM fields restored above.
        mChkInsuredByParty.setChecked(PatientListSearchModel.getInstance().searchInsuredParty);
        mMyPatientSw.setChecked(PatientListSearchModel.getInstance().myPatient);

        swPendingAcknowledge.setChecked(PatientListSearchModel.getInstance().pendingAcknowledge);
        mPendingReviewSw.setChecked(PatientListSearchModel.getInstance().pendingReview);
        mPendingApprovalSw.setChecked(PatientListSearchModel.getInstance().pendingApproval);
        mPendingDiscussionSw.setChecked(PatientListSearchModel.getInstance().pendingDiscussion);
        mPendingSignSw.setChecked(PatientListSearchModel.getInstance().pendingSign);
        mPendingErx.setChecked(PatientListSearchModel.getInstance().pendingErx);

        // The switch listeners are attached only after the saved states are applied, so restoring
        // the switches does not write the model through them.
        setSwitchCheckChangeListener();
    }

    /**
     * Each listener copies its switch's checked state into the matching model flag.
     */
    private void setSwitchCheckChangeListener() {
        mMyPatientSw.setOnCheckedChangeListener((buttonView, isChecked) ->
                PatientListSearchModel.getInstance().myPatient = mMyPatientSw.isChecked());
        swPendingAcknowledge.setOnCheckedChangeListener((buttonView, isChecked) ->
                PatientListSearchModel.getInstance().pendingAcknowledge = swPendingAcknowledge
                        .isChecked());
        mPendingReviewSw.setOnCheckedChangeListener((buttonView, isChecked) ->
                PatientListSearchModel.getInstance().pendingReview = mPendingReviewSw
                        .isChecked());
        mPendingApprovalSw.setOnCheckedChangeListener((buttonView, isChecked) ->
                PatientListSearchModel.getInstance().pendingApproval = mPendingApprovalSw
                        .isChecked());
        mPendingDiscussionSw.setOnCheckedChangeListener((buttonView, isChecked) ->
                PatientListSearchModel.getInstance().pendingDiscussion = mPendingDiscussionSw
                        .isChecked());
        mPendingSignSw.setOnCheckedChangeListener((buttonView, isChecked) ->
                PatientListSearchModel.getInstance().pendingSign = mPendingSignSw
                        .isChecked());
        mPendingErx.setOnCheckedChangeListener((buttonView, isChecked) ->
                PatientListSearchModel.getInstance().pendingErx = mPendingErx
                        .isChecked());
    }

    /**
     * Leaves the field untouched when the value fails isValidValues, so a stale model entry never
     * blanks text already in the field.
     */
    private void setEditTextValue(EditText et, String value) {
        if (et != null && TextUtils.isValidValues(value)) {
            et.setText("" + value);
        }
    }

    /**
     * Builds the organization spinner from three fixed entries. A selection stores the entry text
     * as orgType, and clearing sets orgType to null.
     */
    private void populateHospiceSpinner() {
        mHospiceSp = SpinnerUtil.getCustomSpinner(getAct(), "Select Organization",
                R.id.spHospiceType,
                false, () -> PatientListSearchModel.getInstance().orgType = null);

        ArrayList<String> typeList = new ArrayList<>();
        typeList.add("Hospice");
        typeList.add("Home Health");
        typeList.add("Homeless");

        SpinnerUtil.setSpinnerAdapter(getAct(), mHospiceSp, SpinnerUtil.getSpinnerData(typeList),
                customSpinnerItemInfo1 -> PatientListSearchModel.getInstance().orgType =
                        customSpinnerItemInfo1.dataItem.toString());

        //set default data
        if (TextUtils.isValidValues(PatientListSearchModel.getInstance().orgType)) {
            // The saved organization is written as the spinner text 300 ms later through the UI
            // handler rather than selected by item.
            mUiHandler.postDelayed(() -> mHospiceSp.setText(PatientListSearchModel.getInstance()
                    .orgType), 300);
        }
    }

    /**
     * Copies every text field, segment, provider and location into the model and recomputes
     * isAdvanceSearch. orgType, contactType, awvType and ccmBillingStatus are not read here,
     * because their spinner callbacks have already set them.
     */
    private void saveDataInModel() {
        PatientListSearchModel.getInstance().fName = TextUtils.getEditTextString(mEtFirstName);
        PatientListSearchModel.getInstance().lName = TextUtils.getEditTextString(mEtLastName);
        PatientListSearchModel.getInstance().gender = getGenderTypeStr();
        PatientListSearchModel.getInstance().dob = TextUtils.getEditTextString(mEtDoB);

        PatientListSearchModel.getInstance().provider = mProvider;
        PatientListSearchModel.getInstance().mrn = TextUtils.getEditTextString(mEtMRN);
        PatientListSearchModel.getInstance().insurance = TextUtils.getEditTextString(mEtInsurance);
        PatientListSearchModel.getInstance().primaryCareProvider = mPrimaryCareProvider;
        PatientListSearchModel.getInstance().renderingProvider = mRenderingProvider;
        PatientListSearchModel.getInstance().referringProvider = mReferringProvider;

        PatientListSearchModel.getInstance().location = mSelectedLocation;
        PatientListSearchModel.getInstance().phoneType = getPhoneTypeStr();
        // The masked phone text is stored without its mask, matching what populateDataFromModel
        // passes back to setDefaultData.
        PatientListSearchModel.getInstance().phoneNo = PhoneNumberMaskUtil
                .getUnMaskedText(TextUtils.getEditTextString(mEtPhoneNumber));
        PatientListSearchModel.getInstance().ccmStatus = getCcmStatusStr();
        PatientListSearchModel.getInstance().ccmFromDate = TextUtils.getEditTextString(mEtCcmFromDate);
        PatientListSearchModel.getInstance().ccmToDate = TextUtils.getEditTextString(mEtCcmToDate);

        PatientListSearchModel.getInstance().ccmFromMin = TextUtils.getEditTextString(mETCcmFromMin);
        PatientListSearchModel.getInstance().ccmToMin = TextUtils.getEditTextString(mETCcmToMin);


        PatientListSearchModel.getInstance().rpmStatus = getRpmStatusStr();
        PatientListSearchModel.getInstance().rpmFromDate = TextUtils.getEditTextString(mEtRpmFromDate);
        PatientListSearchModel.getInstance().rpmToDate = TextUtils.getEditTextString(mEtRpmToDate);

        PatientListSearchModel.getInstance().rpmFromMin = TextUtils.getEditTextString(mEtRpmFromMin);
        PatientListSearchModel.getInstance().rpmToMin = TextUtils.getEditTextString(mEtRpmToMin);

        PatientListSearchModel.getInstance().emailAddress = TextUtils.getEditTextString(mEmailEt);
        PatientListSearchModel.getInstance().contactName = TextUtils.getEditTextString(mContactNameEt);
        PatientListSearchModel.getInstance().address = TextUtils.getEditTextString(mAddressEt);
        PatientListSearchModel.getInstance().patientStatus = getPatientStatusStr();
        PatientListSearchModel.getInstance().searchInsuredParty = mChkInsuredByParty.isChecked();

        // The flag is reset first so that a search with every filter empty ends with
        // isAdvanceSearch false.
        PatientListSearchModel.getInstance().isAdvanceSearch = false;

        // True when any listed string passes isAnyValidValues, when a location or any provider is
        // set, or when any boolean filter is on. "All" segments yield "" and contribute nothing.
        if (TextUtils.isAnyValidValues(PatientListSearchModel.getInstance().fName,
                PatientListSearchModel.getInstance().lName,
                PatientListSearchModel.getInstance().gender,
                PatientListSearchModel.getInstance().dob,
                PatientListSearchModel.getInstance().mrn,
                PatientListSearchModel.getInstance().insurance,
                PatientListSearchModel.getInstance().phoneType,
                PatientListSearchModel.getInstance().phoneNo,
                PatientListSearchModel.getInstance().ccmStatus,
                PatientListSearchModel.getInstance().ccmFromDate,
                PatientListSearchModel.getInstance().ccmToDate,
                PatientListSearchModel.getInstance().rpmStatus,
                PatientListSearchModel.getInstance().rpmFromDate,
                PatientListSearchModel.getInstance().rpmToDate,
                PatientListSearchModel.getInstance().emailAddress,
                PatientListSearchModel.getInstance().contactName,
                PatientListSearchModel.getInstance().address,
                PatientListSearchModel.getInstance().orgType,
                PatientListSearchModel.getInstance().patientStatus,
                PatientListSearchModel.getInstance().contactType,
                PatientListSearchModel.getInstance().awvType,
                PatientListSearchModel.getInstance().ccmBillingStatus) ||
                PatientListSearchModel.getInstance().location != null
                || PatientListSearchModel.getInstance().provider != null
                || PatientListSearchModel.getInstance().primaryCareProvider != null
                || PatientListSearchModel.getInstance().renderingProvider != null
                || PatientListSearchModel.getInstance().referringProvider != null
                || PatientListSearchModel.getInstance().myPatient
                || PatientListSearchModel.getInstance().pendingAcknowledge
                || PatientListSearchModel.getInstance().pendingReview
                || PatientListSearchModel.getInstance().pendingApproval
                || PatientListSearchModel.getInstance().pendingDiscussion
                || PatientListSearchModel.getInstance().pendingSign
                || PatientListSearchModel.getInstance().pendingErx
                || PatientListSearchModel.getInstance().searchInsuredParty) {
            PatientListSearchModel.getInstance().isAdvanceSearch = true;
        }
    }

    /**
     * isVisible is true when the insured-party box is unchecked. Spinners are disabled in every
     * case and come back only by being filled again, while the affected text fields are cleared in
     * both directions.
     */
    private void disableViewsForInsuredParty(boolean isVisible) {
        mPrimaryCareSL.enableDisableSearchLayout(isVisible, true);
        mRenderingProSL.enableDisableSearchLayout(isVisible, true);
        mReferringProSL.enableDisableSearchLayout(isVisible, true);

        // Refilling the location spinner also reapplies its default selection from the model or
        // the app's practice location.
        SpinnerUtil.disableSpinner(getAct(), mLocationSp);
        if (isVisible) {
            setLocationSpinnerData();
        }

        Util.setEditTextEnabled(mAQuery, R.id.et_mrn, "MRN", false, isVisible);
        // Text is cleared on every toggle, but the model keeps its old values until the next save
        // copies these now-empty fields in.
        mEtMRN.setText("");

        Util.enableDisableSegment(mSegPhone, isVisible, -1);

        Util.setEditTextEnabled(mAQuery, R.id.et_phone_number, "Phone", false, isVisible);
        mEtPhoneNumber.setText("");

        Util.enableDisableSegment(mSegCcm, isVisible, -1);
        Util.setEditTextEnabled(mAQuery, R.id.et_ccm_from_date, "From", false, isVisible);
        Util.setEditTextEnabled(mAQuery, R.id.et_ccm_to_date, "To", false, isVisible);

        Util.setEditTextEnabled(mAQuery, R.id.et_ccm_min_from, "CCM Minutes From:", false, isVisible);
        Util.setEditTextEnabled(mAQuery, R.id.et_ccm_min_to, "CCM Minutes To:", false, isVisible);
        mEtCcmFromDate.setText("");
        mEtCcmToDate.setText("");
        mETCcmFromMin.setText("");
        mETCcmToMin.setText("");

        // Billing, AWV and organization spinners are enabled again only by rerunning their
        // populate methods, which also restore their defaults from the model.
        SpinnerUtil.disableSpinner(getAct(), mCCMBillingStatusSp);
        if (isVisible) {
            populateCCMBillingStatusSp();
        }

        mMyPatientSw.setEnabled(isVisible);

        Util.enableDisableSegment(mSegRpm, isVisible, -1);
        Util.setEditTextEnabled(mAQuery, R.id.et_rpm_from_date, "From", false, isVisible);
        Util.setEditTextEnabled(mAQuery, R.id.et_rpm_to_date, "To", false, isVisible);

        Util.setEditTextEnabled(mAQuery, R.id.et_rpm_min_from, "RPM Minutes From:", false, isVisible);
        Util.setEditTextEnabled(mAQuery, R.id.et_rpm_min_to, "RPM Minutes To:", false, isVisible);
        mEtRpmFromDate.setText("");
        mEtRpmToDate.setText("");
        mEtRpmFromMin.setText("");
        mEtRpmToMin.setText("");

        swPendingAcknowledge.setEnabled(isVisible);
        Util.enableDisableSegment(mSegPatientStatus, isVisible, -1);

        SpinnerUtil.disableSpinner(getAct(), mAWVTypeSp);
        if (isVisible) {
            populateAWVTypesSp();
        }

        SpinnerUtil.disableSpinner(getAct(), mHospiceSp);

        if (isVisible) {
            populateHospiceSpinner();
        }

        mPendingReviewSw.setEnabled(isVisible);
        mPendingApprovalSw.setEnabled(isVisible);
        mPendingDiscussionSw.setEnabled(isVisible);
        mPendingSignSw.setEnabled(isVisible);
        mPendingErx.setEnabled(isVisible);

    }

    /**
     * Attaches the date-picker listener to the EditText object and, through AQuery, to the view
     * found by the given id. Nothing is attached when either argument is null.
     */
    private void setDateClickListener(EditText editText, int clickViewId, DateType
            dateType) {
        if ((editText != null) && (dateType != null)) {
            editText.setOnClickListener(getDateClickListener(dateType));
            mAQuery.id(clickViewId).clicked(getDateClickListener(dateType));
        }
    }

    /**
     * Date of birth always opens a picker. The CCM and RPM dates open one only while the
     * insured-party box is unchecked, matching the disabled state set by
     * disableViewsForInsuredParty.
     */
    private View.OnClickListener getDateClickListener(DateType dateType) {
        return v -> {
            if (dateType == DateType.DATE_DOB) {
                DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEtDoB,
                        false, true);
            } else if (!mChkInsuredByParty.isChecked()) {
                if (dateType == DateType.DATE_CCM_FROM) {
                    DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEtCcmFromDate,
                            false, true);
                } else if (dateType == DateType.DATE_CCM_TO) {
                    DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEtCcmToDate,
                            false, true);

                    // The range check is registered after the picker opens. When a date is set it
                    // compares the CCM From and To values and shows INVALID_DATE_MESSAGE if From
                    // is later, and it is skipped when From is empty.
                    DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() ->
                    {
                        if (TextUtils.isValidValues(TextUtils.getEditTextString(mEtCcmFromDate))
                                && DateTimeUtil.isStartDateGreater(TextUtils.getEditTextString
                                (mEtCcmFromDate), TextUtils.getEditTextString(mEtCcmToDate))) {
                            showToast(INVALID_DATE_MESSAGE);
                        }
                    });
                } else if (dateType == DateType.DATE_RPM_FROM) {
                    DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(),
                            mEtRpmFromDate,
                            false, true);
                } else if (dateType == DateType.DATE_RPM_TO) {
                    DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEtRpmToDate,
                            false, true);

                    // Same check for RPM: for example, From 10 and To 5 of the same month shows
                    // the toast, but the dates stay in the fields.
                    DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() ->
                    {
                        if (TextUtils.isValidValues(TextUtils.getEditTextString(mEtRpmFromDate))
                                && DateTimeUtil.isStartDateGreater(TextUtils.getEditTextString(mEtRpmFromDate),
                                TextUtils.getEditTextString(mEtRpmToDate))) {
                            showToast(INVALID_DATE_MESSAGE);
                        }
                    });
                }
            }
        };
    }

    /**
     * Toast text shown by both the CCM and the RPM To-date checks.
     */
    public static final String INVALID_DATE_MESSAGE = "To date cannot be earlier than From " +
            "date";

    /**
     * Creates one provider search layout and routes its results into the field chosen by
     * providerType. It then stores the layout and seeds the field and the layout from the saved
     * model provider.
     */
    private void setProviderLayout(String title, int layoutViewId, final ProviderType
            providerType, boolean isMandatory) {
        ProviderSearchLayoutUtil.SearchLayout searchLayout =
                ProviderSearchLayoutUtil.getInstance().setSearchLayoutData(title,
                        getActivity(), layoutViewId, isMandatory, new ProviderSearchEventCallback
                                () {
                            @Override
                            public void onProviderSearchCallback(ProviderSearchModel searchResult) {
                                // A search result replaces only the field that belongs to this
                                // layout's type.
                                switch (providerType) {
                                    case PROVIDER:
                                        mProvider = searchResult;
                                        break;

                                    case PRIMARY_CARE:
                                        mPrimaryCareProvider = searchResult;
                                        break;

                                    case RENDERING_PROVIDER:
                                        mRenderingProvider = searchResult;
                                        break;

                                    case REFERRING_PROVIDER:
                                        mReferringProvider = searchResult;
                                        break;
                                }
                            }

                            @Override
                            public void onCrossClick() {
                                // The cross button nulls the matching field, so saveDataInModel
                                // later writes null for that provider.
                                switch (providerType) {
                                    case PROVIDER:
                                        mProvider = null;
                                        break;

                                    case PRIMARY_CARE:
                                        mPrimaryCareProvider = null;
                                        break;

                                    case RENDERING_PROVIDER:
                                        mRenderingProvider = null;
                                        break;

                                    case REFERRING_PROVIDER:
                                        mReferringProvider = null;
                                        break;
                                }
                            }
                        });

        // Each case stores the layout for later enabling or disabling, copies the saved provider
        // into the field and shows it as the default.
        switch (providerType) {
            case PROVIDER:
                mProviderSL = searchLayout;

                mProvider = PatientListSearchModel.getInstance().provider;
                // The general provider layout searches with ProviderSearchType.RENDERING_PROVIDER,
                // as the rendering-provider layout does.
                searchLayout.setSearchLayout(ProviderSearchType.RENDERING_PROVIDER)
                        .setDefaultProvider(PatientListSearchModel.getInstance().provider);
                break;

            case PRIMARY_CARE:
                mPrimaryCareSL = searchLayout;

                mPrimaryCareProvider = PatientListSearchModel.getInstance().primaryCareProvider;
                searchLayout.setSearchLayout(ProviderSearchType.PRIMARY_PROVIDER)
                        .setDefaultProvider(PatientListSearchModel.getInstance()
                                .primaryCareProvider);
                break;

            case RENDERING_PROVIDER:
                mRenderingProSL = searchLayout;

                mRenderingProvider = PatientListSearchModel.getInstance().renderingProvider;
                searchLayout.setSearchLayout(ProviderSearchType.RENDERING_PROVIDER)
                        .setDefaultProvider(PatientListSearchModel.getInstance()
                                .renderingProvider);
                break;

            case REFERRING_PROVIDER:
                mReferringProSL = searchLayout;

                mReferringProvider = PatientListSearchModel.getInstance().referringProvider;
                // The referring layout searches with ProviderSearchType.REFERRING_PROVIDER_NEW.
                searchLayout.setSearchLayout(ProviderSearchType.REFERRING_PROVIDER_NEW)
                        .setDefaultProvider(PatientListSearchModel.getInstance()
                                .referringProvider);
                break;
        }
    }

    /**
     * Maps the checked gender button to a model key, returning "" for "all" or no selection.
     * populateDataFromModel maps the key back, so "female" round-trips to rb_gender_female.
     */
    public String getGenderTypeStr() {
        String genderStr = "";
        int selectedId = mSegGender.getCheckedRadioButtonId();
        if (selectedId == R.id.rb_gender_male) {
            genderStr = GENDER_MALE_KEY;
        } else if (selectedId == R.id.rb_gender_female) {
            genderStr = GENDER_FEMALE_KEY;
        } else if (selectedId == R.id.rb_gender_other) {
            genderStr = GENDER_OTHER_KEY;
        }
        return genderStr;
    }

    /**
     * Maps the checked phone button to its key, returning "" for "all". The same keys are matched
     * in populateDataFromModel to restore the segment.
     */
    public String getPhoneTypeStr() {
        String phoneTypeStr = "";
        int selectedId = mSegPhone.getCheckedRadioButtonId();
        if (selectedId == R.id.rb_phone_mobile) {
            phoneTypeStr = PHONE_CELL_KEY;
        } else if (selectedId == R.id.rb_phone_fax) {
            phoneTypeStr = PHONE_FAX_KEY;
        } else if (selectedId == R.id.rb_phone_home) {
            phoneTypeStr = PHONE_HOME_KEY;
        } else if (selectedId == R.id.rb_phone_work) {
            phoneTypeStr = PHONE_WORK_KEY;
        }
        return phoneTypeStr;
    }

    /**
     * Keys stored in the model and compared in populateDataFromModel's switch statements, so
     * changing one here changes both the saved value and the restore match.
     */
    private static final String PHONE_CELL_KEY = "cell";
    private static final String PHONE_HOME_KEY = "home";
    private static final String PHONE_WORK_KEY = "work";
    private static final String PHONE_FAX_KEY = "fax";

    private static final String GENDER_MALE_KEY = "male";
    private static final String GENDER_FEMALE_KEY = "female";
    /**
     * The "Other" gender button is stored as "unknown".
     */
    private static final String GENDER_OTHER_KEY = "unknown";

    /**
     * "Enrolled" maps to STATUS_ACTIVE and "not enrolled" to STATUS_INACTIVE; anything else gives
     * "".
     */
    public String getCcmStatusStr() {
        String ccmStatusStr = "";
        int selectedId = mSegCcm.getCheckedRadioButtonId();
        if (selectedId == R.id.rb_ccm_enrolled) {
            ccmStatusStr = STATUS_ACTIVE;
        } else if (selectedId == R.id.rb_ccm_not_enrolled) {
            ccmStatusStr = STATUS_INACTIVE;
        }
        return ccmStatusStr;
    }


    /**
     * The "inactive" result is also what populateInactiveReasonSpinner compares, ignoring case, to
     * decide whether to show the saved reason row.
     */
    public String getPatientStatusStr() {
        String patientStatus = "";
        int selectedId = mSegPatientStatus.getCheckedRadioButtonId();
        if (selectedId == R.id.rb_pat_status_active) {
            patientStatus = STATUS_ACTIVE;
        } else if (selectedId == R.id.rb_pat_status_inactive) {
            patientStatus = STATUS_INACTIVE;
        }

        return patientStatus;
    }

    /**
     * Status strings shared by the CCM, RPM and patient-status segments when saving and restoring.
     */
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_INACTIVE = "inactive";

    /**
     * Same mapping as getCcmStatusStr, applied to the RPM segment.
     */
    public String getRpmStatusStr() {
        String rpmStatusStr = "";
        int selectedId = mSegRpm.getCheckedRadioButtonId();
        if (selectedId == R.id.rb_rpm_enrolled) {
            rpmStatusStr = STATUS_ACTIVE;
        } else if (selectedId == R.id.rb_rpm_not_enrolled) {
            rpmStatusStr = STATUS_INACTIVE;
        }
        return rpmStatusStr;
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        // Passes the bottom button bar's id to the inherited keyboard handler.
        handleKeyboard(isShow, R.id.llBottomButtons);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The action bar title is set on every start, so it is restored when the fragment comes
        // back into view.
        setActionBarTitle("Search", null, false);
    }

    /**
     * Chooses which provider field and layout setProviderLayout updates.
     */
    private enum ProviderType {
        PROVIDER,
        PRIMARY_CARE,
        RENDERING_PROVIDER,
        REFERRING_PROVIDER
    }

    /**
     * Chooses which date field a click listener opens a picker for.
     */
    private enum DateType {
        DATE_DOB,
        DATE_CCM_FROM,
        DATE_CCM_TO,
        DATE_RPM_FROM,
        DATE_RPM_TO
    }
}
