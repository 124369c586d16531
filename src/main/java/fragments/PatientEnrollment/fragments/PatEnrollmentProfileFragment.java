/*
 * Drives one step of a patient enrollment wizard that collects the patient's profile: name, birth
 * date, SSN, address, phones, email, gender and related choices, language, ethnicity and race, and
 * an optional social-demographics section. Views are built only once PatMetaModel holds valid
 * option data. They are then filled from the shared AddPatEnrollmentProfileModel singleton after a
 * short delay. Spinner, autocomplete and dialog choices are written to that model as soon as they
 * are made. Text fields are read only when the stepper calls verifyStep, which validates
 * everything, builds a JSON body and posts it. The save callback then reloads the consent list,
 * clears any stored consents, and moves the wizard on.
 */
package fragments.PatientEnrollment.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.stepstone.stepper.VerificationError;

import communication.util.CallingUtil;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.Demographic.DemographicUtil;
import fragments.Demographic.models.insurances.InsUtilModel;
import fragments.PatientEnrollment.Services.PatientEnrollmentWizardService;
import fragments.PatientEnrollment.models.AddPatEnrollmentConsentModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentDataModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentProfileModel;
import fragments.PatientEnrollment.utils.CamScannerUtil;
import fragments.PatientEnrollment.utils.PatEnrollmentFragListener;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;
import fragments.PatientEnrollment.utils.customIdScanner.CamScannerResultListener;
import fragments.PatientEnrollment.utils.customIdScanner.IdLicenseExtractionModel2;
import fragments.Patients.models.PatMetaModel;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.appDialog.SearchUtilDataItem;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerCrossClickListener;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * As a click listener it reacts only to the scan-card button. As a PatEnrollmentFragListener it
 * can be told to copy the field text into the shared model.
 */
public class PatEnrollmentProfileFragment extends CCMWizardBaseFragment implements View.OnClickListener, PatEnrollmentFragListener {
    private static final String TAG = "PatEnrollmentProfileFragment::: ";

    /**
     * Compared, ignoring case, with the slug (not the title) of the chosen gender identity. A
     * match shows the free-text Other field, and on save its text is sent as
     * gender_identity_displayfield.
     */
    public static final String OTHER_GENDER_IDENTITY = "Other, please specify";
    /**
     * Matched against the slug of the chosen sexual orientation in the same way, controlling
     * mEtSexOrientOther and the sexual_orientation_displayfield key.
     */
    public static final String OTHER_SEXUAL_ORIENTATION = "Something else, please describe";
    /**
     * Assigned in setSpinners during initViews. They stay null until the meta settings are valid,
     * so populateData and the save path must not run before initViews.
     */
    private MaterialSpinner mSpGender, mSpGenderIdentity, mSpSexOrientation, mSpMaritalStatus, mSpCountry, mSpResidentialStatus,
            mSpHomelessStatus, mSpVeteran, mSpEnglishProficiency, mSpSexAtBirth;
    /**
     * Bound in initViews. populateData, saveDataInModel and handleSaveClick all dereference these
     * without null checks.
     */
    private EditText mEtFirstName, mEtMiddleName, mEtLastName, mEtDob, mEtSsn, mEtAddressLine1, mEtAddressLine2,
            mEtCity, mEtZipCode, mEtPhoneNumber, mEtHomeNumber, mEtWorkNumber, mEtWorkExtension, mEtEmail,
            mEtLastStay, mEtLastMovedDate;
    private AutoCompleteTextView mStateAutoComp, mAutoPreferredLang;
    private EditText mEtEthnicity, mEtRace, mEtGenIdOther, mEtSexOrientOther;
    /**
     * Wait before populateData runs after initViews. It starts at 300 ms and is raised to 450 ms
     * after the first initViews, so every later call waits longer.
     */
    private long mDelayTime = 300;
    /**
     * Unmasked mobile digits, kept current by the mask listener and reset by populateData.
     * Validation, saveDataInModel and the JSON read this instead of the masked field text.
     */
    private String mPhoneNumber;
    private String mHomeNumber;
    private String mWorkNumber;
    /**
     * Unmasked SSN digits. When no valid pid exists, handleSaveClick requires exactly 9 of them if
     * the field has text, and sends this as "ss".
     */
    private String mSSN;
    /**
     * Created in onCreate with the host activity. handleSaveClick uses it to post the profile.
     */
    private PatientEnrollmentWizardService mEnrollmentWizardService;
    /**
     * Container for the "receiving" check boxes. The check-box helpers cast every child of it to
     * CheckBox.
     */
    private LinearLayout mLlPatReceiving;
    private String capturedBarcodeString;
    private Bitmap capturedFaceImage;
    private Bitmap capturedSelfieImage;
    private String documentInstanceID;
    private String facialLivelinessResultString;
    private boolean frontCaptured;
    private boolean isHealthCard;
    private boolean isInitialized;
    private boolean isRetrying;
    private boolean processingFacialLiveness;
    private boolean capturingImageData = true;
    /**
     * Tag of the "none of the above" check box. Ticking it clears the other boxes, and its state
     * decides whether the individual receiving flags or receiving_none is sent.
     */
    private static final String NONE_OF_ABOVE_TAG = "none_of_above";
    /**
     * Residential-status slug that reveals the homeless-status spinner and makes a homeless status
     * required on save.
     */
    private static final String HOMELESS_SLUG = "homeless";
    /**
     * Homeless-status slug that reveals the free-text last-stay field.
     */
    private static final String HOMELESS_OTHER_SLUG = "other";

    /**
     * Takes no arguments. All state the fragment shows comes from the singleton enrollment models.
     */
    public static PatEnrollmentProfileFragment newInstance() {
        return new PatEnrollmentProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the activity, so it is built in onCreate, well before verifyStep can trigger a
        // save.
        this.mEnrollmentWizardService = new PatientEnrollmentWizardService(this.getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pat_enrollment_profile, container, false);

        // Binds AQuery to the inflated root so that later mAQuery.id(...) lookups resolve inside
        // this layout.
        this.mAQuery = new AQuery(this.getActivity(), v);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.log("new enrollment = " + PatientEnrollmentUtil.getInstance().isNewEnrollment());

        // Every spinner and list reads option data from PatMetaModel. Views are built at once only
        // when that data is already valid; otherwise initViews runs from the load callback.
        if (PatMetaModel.getInstance().isDataValid()) {
            Logger.log(PatEnrollmentProfileFragment.TAG + "onViewCreated: Valid");
            this.initViews();
        } else {
            Logger.log(PatEnrollmentProfileFragment.TAG + "onViewCreated: InValid");
            // initViews is called from this callback whatever isSuccess is.
            PatientEnrollmentUtil.getInstance().loadPatMetaSettings(this.getAct(), false, true, isSuccess -> {
                Logger.log(PatEnrollmentProfileFragment.TAG + "onViewCreated: loadData");
                PatEnrollmentProfileFragment.this.initViews();
            });

            PatientEnrollmentUtil.getInstance().loadPatMetaSettings(getAct(), false, true, isSuccess -> initViews());
        }

    }

    /**
     * Binds each input, attaches mask and picker listeners, builds spinners and autocompletes, and
     * sets the initial visibility of dependent views. It ends by posting populateData, which by
     * then finds all fields and adapters in place.
     */
    private void initViews() {
        mEtFirstName = Util.getFloatingLabelInput(mAQuery, getStr(R.string.first_name), R.id.etFirstName, 0, true);
        mEtMiddleName = Util.getFloatingLabelInput(mAQuery, getStr(R.string.middle_name), R.id.etMiddleName, 0, false);
        mEtLastName = Util.getFloatingLabelInput(mAQuery, getStr(R.string.last_name), R.id.etLastName, 0, true);
        // Typing is disabled. A tap opens a date picker that writes its result straight into
        // mEtDob, and save converts that text with DateTimeUtil.getServerDate.
        mEtDob = Util.getDisableFloatingInput(mAQuery, getStr(R.string.dob), R.id.et_dob, true, null, false);
        mEtDob.setOnClickListener(view -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(PatEnrollmentProfileFragment.this.getActivity(), PatEnrollmentProfileFragment.this.mEtDob,
                    false, true, true);
        });

        // Uses the numeric (phone) input type. The SSN mask listener further down keeps mSSN in
        // sync.
        mEtSsn = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.ssn), R.id.et_ssn, 0, false);

        // With a valid pid the SSN field is hidden. handleSaveClick then skips the 9-digit check
        // and sends the model's fullSSN instead of mSSN.
        if (AddPatEnrollmentDataModel.getInstance().isValidPid())
            PatEnrollmentProfileFragment.this.goneView(mAQuery, R.id.et_ssn);

        mEtAddressLine1 = Util.getFloatingLabelInput(mAQuery, getStr(R.string.address), R.id.etAddressLine1, 0, true);
        mEtAddressLine2 = Util.getFloatingLabelInput(mAQuery, getStr(R.string.line_2), R.id.etAddressLine2, 0, false);
        mEtCity = Util.getFloatingLabelInput(mAQuery, getStr(R.string.city), R.id.etCity, 0, true);
        mEtZipCode = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.zip_code), R.id.et_zip_code, 0, true);
        // Unlike the phone listeners, the zip listener writes the unmasked zip straight into the
        // model. handleSaveClick reads that model value first and falls back to the field text
        // only when it is not valid.
        PhoneNumberMaskUtil.setZipCodeMaskListener(this.mEtZipCode, NONE, zip -> {
            PatEnrollmentProfileFragment.this.getAddModel().zip = zip;
        });
        mEtPhoneNumber = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.mobile), R.id.etMobileNo, 0, false);
        mEtHomeNumber = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.home), R.id.etHomeNo, 0, false);
        mEtWorkNumber = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.work), R.id.etWorkNo, 0, false);
        mEtWorkExtension = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.ext_short), R.id.etWorkExt, 3, false);

        // Each mask listener receives the unmasked value. The lambda parameter shadows the field
        // of the same name, so the assignment has to qualify the field with the outer this.
        PhoneNumberMaskUtil.setMaskListener(mEtPhoneNumber, NONE, mPhoneNumber -> {
            PatEnrollmentProfileFragment.this.mPhoneNumber = mPhoneNumber;
        });

        PhoneNumberMaskUtil.setMaskListener(mEtHomeNumber, NONE, mHomeNumber -> {
            PatEnrollmentProfileFragment.this.mHomeNumber = mHomeNumber;
        });

        PhoneNumberMaskUtil.setMaskListener(mEtWorkNumber, NONE, mWorkNumber -> {
            PatEnrollmentProfileFragment.this.mWorkNumber = mWorkNumber;
        });

        // Keeps mSSN holding the unmasked digits that the 9-digit rule in handleSaveClick counts.
        PhoneNumberMaskUtil.setSSNMaskListener(mEtSsn, NONE, mSSN -> {
            PatEnrollmentProfileFragment.this.mSSN = mSSN;
        });

        mEtEmail = Util.getFloatingLabelInput(mAQuery, getStr(R.string.email), R.id.etEmail, 0, false);
        // Sets the email field up for email entry. The format itself is checked only at save,
        // through Util.isValidMail.
        Util.setEditTextForEmail(mEtEmail);

        // Choosing a state stores its id, not a display name, in the model. isEnteredStateListed
        // later compares the field text with state ids, so the text shown is expected to match an
        // id.
        this.mStateAutoComp = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.spinnerState, getStr(R.string.state), true);
        AutoCompleteUtil.setWithLocalData(getAct(), this.mStateAutoComp, PatientEnrollmentUtil.getSpinnerData(SpinnerOptions.STATE), NONE,
                adapterItem -> {
                    // Items from getSpinnerData(STATE) carry PatMetaModel.StateData, so this cast
                    // holds only for that list.
                    PatMetaModel.StateData item = (PatMetaModel.StateData) (((SpinnerItem) adapterItem).dataItem);
                    PatEnrollmentProfileFragment.this.getAddModel().mSelectedState = item.id;
                });

        // Must run before populateData, which selects default entries in these spinners and reads
        // the model values they may set, such as the defaulted country and relationship.
        setSpinners();

        ((AQuery) mAQuery.id(R.id.scan_card)).clicked(this);

        //--------------------------------------------------------------------------------
        //									Preferred Language
        //--------------------------------------------------------------------------------
        this.mAutoPreferredLang = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.auto_preferred_lang, getStr(R.string.preferred_language),
                false);
        // Attaches the server-backed language adapter and the item listener that stores the chosen
        // language id and title.
        setPreferredLangAdapter();

        // Typing is disabled here. A tap goes through getMultiChoiceListener, and the dialog
        // result is written back into the field text by setMultiChoiceFieldText.
        this.mEtEthnicity = Util.getDisableFloatingCommentInput(mAQuery, getStr(R.string.ethnicity), R.id.et_ethnicity,
                AppData.getInstance().isFqhcPractice(), false, null);
        mEtRace = Util.getDisableFloatingCommentInput(mAQuery, getStr(R.string.race), R.id.et_race,
                AppData.getInstance().isFqhcPractice(), false, null);

        // true selects ethnicity and false selects race. The same flag chooses the data, dialog
        // title and model list in the helpers below.
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_ethnicity, getMultiChoiceListener(true));
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_race, getMultiChoiceListener(false));

        // Hidden first and shown only when the profile model enables the section. That same flag
        // gates the residential validation and the social_demographics payload.
        goneView(mAQuery, R.id.ll_social_demographics);
        if (AddPatEnrollmentProfileModel.getInstance().isShowDemographicsSec()) {
            showView(mAQuery, R.id.ll_social_demographics);
        }

        mEtLastStay = Util.getFloatingLabelInput(mAQuery, "Other", R.id.edt_last_stay, 0, false);
        // The last-stay field stays hidden until a homeless status whose slug is "other" is
        // chosen.
        toggleStayEdt(false);

        mEtLastMovedDate = Util.getDisableFloatingInput(mAQuery, getStr(R.string.last_moved_on),
                R.id.edt_moved_date, true, null, false);
        // The picker writes into the tapped view. Save sends this text through
        // DateTimeUtil.getServerDate as last_moved_date.
        mEtLastMovedDate.setOnClickListener(view -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), view, false, false);
        });

        this.mLlPatReceiving = getLinearLayout(R.id.ll_pat_receiving, mAQuery);
        // Restores each box from the model and wires the exclusive behaviour between "none of the
        // above" and the rest.
        setReceivingCheckBoxClicks();

        //--------------------------------------------------------------------------------
        //									Other Views
        //--------------------------------------------------------------------------------
        this.mEtGenIdOther = Util.getFloatingLabelInput(mAQuery, "Other", R.id.et_gen_id_other, 0, false);
        // Both Other fields start hidden. populateData or a spinner choice reveals them when the
        // matching "Other" slug is selected.
        toggleOtherEdt(mEtGenIdOther, false);

        this.mEtSexOrientOther = Util.getFloatingLabelInput(mAQuery, "Other", R.id.et_sex_orient_other, 0, false);
        toggleOtherEdt(mEtSexOrientOther, false);

        // populateData runs later on the UI handler, after the whole setup above has completed.
        this.mUiHandler.postDelayed(PatEnrollmentProfileFragment.this::populateData, this.mDelayTime);

        // Only the first call uses 300 ms. Any later initViews posts populateData after 450 ms.
        if (this.mDelayTime == 300)
            this.mDelayTime = 450;
    }

    /**
     * Copies the shared model into the views. Text goes through the masking helpers, the unmasked
     * phone and SSN fields are reset, spinners are selected by title or toString, and dependent
     * visibility is restored afterwards.
     */
    private void populateData() {
        this.mEtFirstName.setText(TextUtils.getValidText(this.getAddModel().fname));
        this.mEtMiddleName.setText(TextUtils.getValidText(this.getAddModel().mname));
        this.mEtLastName.setText(TextUtils.getValidText(this.getAddModel().lname));
        this.mEtDob.setText(DateTimeUtil.getDisplayDateF(this.getAddModel().dob));
        this.mEtSsn.setText(PhoneNumberMaskUtil.getSSNMaskedText(this.getAddModel().fullSSN));
        // The unmasked copies are reset from the model, so validation and save see the stored
        // values even if the user never edits these fields.
        this.mSSN = PhoneNumberMaskUtil.getUnMaskedSsnText(this.getAddModel().fullSSN);
        this.mEtAddressLine1.setText(TextUtils.getValidText(this.getAddModel().street));
        this.mEtAddressLine2.setText(TextUtils.getValidText(this.getAddModel().street2));
        this.mEtCity.setText(TextUtils.getValidText(this.getAddModel().city));

        // The zip is shown masked, while the model keeps the unmasked value that the zip listener
        // stores.
        this.mEtZipCode.setText(PhoneNumberMaskUtil.getZipCodeMaskedText(this.getAddModel().zip));
        this.mEtPhoneNumber.setText(PhoneNumberMaskUtil.getMaskedText10Digit(this.getAddModel().phoneCell));
        this.mPhoneNumber = PhoneNumberMaskUtil.getUnMaskedText(this.getAddModel().phoneCell);

        this.mEtWorkNumber.setText(PhoneNumberMaskUtil.getMaskedText10Digit(this.getAddModel().phoneWork));
        this.mWorkNumber = PhoneNumberMaskUtil.getUnMaskedText(this.getAddModel().phoneWork);

        this.mEtWorkExtension.setText(TextUtils.getValidText(this.getAddModel().phoneWorkExt));
        this.mEtHomeNumber.setText(PhoneNumberMaskUtil.getMaskedText10Digit(this.getAddModel().phoneHome));
        this.mHomeNumber = PhoneNumberMaskUtil.getUnMaskedText(this.getAddModel().phoneHome);

        this.mEtEmail.setText(TextUtils.getValidText(this.getAddModel().email));
        mEtLastStay.setText(TextUtils.getValidText(getAddModel().lastStayLocation));
        // lastMovedDate is set as stored, unlike dob, which is formatted for display with
        // getDisplayDateF.
        mEtLastMovedDate.setText(getAddModel().lastMovedDate);

        //--------------------------------------------------------------------------------
        //									Populate Selectors
        //--------------------------------------------------------------------------------
        String selectedGenderName = NONE;
        if (this.getAddModel().mSelectedGender != null) {
            selectedGenderName = this.getAddModel().mSelectedGender.title;
        }
        SpinnerUtil.setSpinnerDefaultData(this.mSpGender, selectedGenderName);

        String selectedSexAtBirth = NONE;
        if (this.getAddModel().mSelectedSexAtBirth != null) {
            // Sex at birth, residential status, homeless status, veteran and English proficiency
            // are matched through toString() of the stored item rather than through its title
            // field.
            selectedSexAtBirth = this.getAddModel().mSelectedSexAtBirth.toString();
        }
        SpinnerUtil.setSpinnerDefaultData(this.mSpSexAtBirth, selectedSexAtBirth);

        selectedGenderName = NONE;
        if (this.getAddModel().mSelectedGenderIdentity != null) {
            selectedGenderName = this.getAddModel().mSelectedGenderIdentity.title;

            // Reopens the Other field and refills it with the saved display text only when the
            // saved gender identity has the "Other" slug.
            if (PatEnrollmentProfileFragment.this.isOtherGenIdSelected(this.getAddModel().mSelectedGenderIdentity)) {
                toggleOtherEdt(mEtGenIdOther, true);
                mEtGenIdOther.setText(getAddModel().genderIdentityDisplayField);
            }
        }
        SpinnerUtil.setSpinnerDefaultData(this.mSpGenderIdentity, selectedGenderName);

        selectedGenderName = NONE;
        if (this.getAddModel().mSelectedSexOrientation != null) {
            selectedGenderName = this.getAddModel().mSelectedSexOrientation.title;

            // Does the same for sexual orientation, restoring sexualOrientationDisplayField into
            // mEtSexOrientOther.
            if (PatEnrollmentProfileFragment.this.isOtherSexOrientSelected(this.getAddModel().mSelectedSexOrientation)) {
                toggleOtherEdt(mEtSexOrientOther, true);
                mEtSexOrientOther.setText(getAddModel().sexualOrientationDisplayField);
            }
        }
        SpinnerUtil.setSpinnerDefaultData(this.mSpSexOrientation, selectedGenderName);

        selectedGenderName = NONE;
        if (this.getAddModel().mSelectedMaritalStatus != null) {
            selectedGenderName = this.getAddModel().mSelectedMaritalStatus.title;
        }
        SpinnerUtil.setSpinnerDefaultData(this.mSpMaritalStatus, selectedGenderName);

        String selectedStateName;
        selectedStateName = NONE;
        // The autocomplete shows the stored state id directly, which keeps it comparable in
        // isEnteredStateListed.
        if (TextUtils.isValidValues(getAddModel().mSelectedState)) {
            selectedStateName = getAddModel().mSelectedState;
        }
        mStateAutoComp.setText(selectedStateName);

        selectedGenderName = NONE;
        if (this.getAddModel().mSelectedCountry != null) {
            selectedGenderName = this.getAddModel().mSelectedCountry.title;
        }
        SpinnerUtil.setSpinnerDefaultData(this.mSpCountry, selectedGenderName);

        selectedGenderName = NONE;
        if (getAddModel().mSelectedResidentialStatus != null)
            selectedGenderName = getAddModel().mSelectedResidentialStatus.toString();

        SpinnerUtil.setSpinnerDefaultData(this.mSpResidentialStatus, selectedGenderName);
        selectedGenderName = NONE;
        if (getAddModel().mSelectedHomelessStatus != null)
            selectedGenderName = getAddModel().mSelectedHomelessStatus.toString();

        SpinnerUtil.setSpinnerDefaultData(this.mSpHomelessStatus, selectedGenderName);
        selectedGenderName = NONE;
        if (getAddModel().mSelectedVeteran != null)
            selectedGenderName = getAddModel().mSelectedVeteran.toString();

        SpinnerUtil.setSpinnerDefaultData(this.mSpVeteran, selectedGenderName);
        selectedGenderName = NONE;
        if (getAddModel().mSelectedEngProficiency != null)
            selectedGenderName = getAddModel().mSelectedEngProficiency.toString();

        SpinnerUtil.setSpinnerDefaultData(this.mSpEnglishProficiency, selectedGenderName);

        // The language is restored only when both the id and the title are valid. attachCross then
        // locks the field and shows the clear icon; otherwise the field is emptied and made
        // editable.
        if (TextUtils.isValidValues(getAddModel().mSelectedLanguageId, this.getAddModel().mSelectedLanguageTitle)) {
            this.mAutoPreferredLang.setText(getAddModel().mSelectedLanguageTitle);
            this.attachCross();
        } else {
            this.mAutoPreferredLang.setText(NONE);
            this.onCrossClickForLang();
        }

        // Rebuilds the read-only ethnicity and race texts from the selected lists in the model.
        setMultiChoiceFieldText(true);
        setMultiChoiceFieldText(false);

        // Sex at birth is hidden unless the saved gender id equals "Unknown" ignoring case. This
        // mirrors the GENDER spinner listener and the rule in handleSaveClick.
        toggleSexAtBirthSpinnerView(false);
        if (getAddModel().mSelectedGender != null && TextUtils.areTwoStringEqualIgnoreCase(getAddModel().mSelectedGender.id, "Unknown"))
            toggleSexAtBirthSpinnerView(true);

        // The homeless spinner shows only when the model's isHomelessStatus flag is set. Inside
        // that, the last-stay field shows only for the homeless slug "other".
        if (getAddModel().isHomelessStatus) {
            toggleHomelessSpinnerView(true);

            if (getAddModel().mSelectedHomelessStatus != null)
                toggleStayEdt(isEqualStr(getAddModel().mSelectedHomelessStatus.slug, HOMELESS_OTHER_SLUG));
        }
    }

    //--------------------------------------------------------------------------------
    //									Pref. Lang.
    //--------------------------------------------------------------------------------
    private void setPreferredLangAdapter() {
        // Builds an autocomplete whose options come from the language list URL, formatted with the
        // current user token.
        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        String langUrl = String.format(Urls.getLanguageList(), AppData.getUserToken()) + "&keyword=";

        // Parameters are set only while the activity is valid, but the adapter from this util is
        // attached in every case.
        if (PatEnrollmentProfileFragment.this.isValidAct()) {
            adapterUtil.setParams(PatEnrollmentProfileFragment.this.getAct(), mAQuery, langUrl,
                    R.id.auto_preferred_lang, (isOnline, listener) -> {
                        if (listener != null) {
                            listener.setRequiredData(DemographicUtil.getLanguagesList(isOnline));
                        }
                    });
        }

        this.mAutoPreferredLang.setAdapter(adapterUtil.getAutocompleteAdapter());
        // The model is updated only for items with a valid id. attachCross runs for every
        // selection, locking the field either way.
        AutoCompleteUtil.setItemListener(this.mAutoPreferredLang, item -> {
            if (TextUtils.isValidValues(item.id)) {
                PatEnrollmentProfileFragment.this.getAddModel().mSelectedLanguageId = item.id;
                PatEnrollmentProfileFragment.this.getAddModel().mSelectedLanguageTitle = item.name;

                KeyBoardUtil.hideKeyboard(PatEnrollmentProfileFragment.this.mAutoPreferredLang);
            }

            PatEnrollmentProfileFragment.this.attachCross();
        });
    }

    private void attachCross() {
        // Turning off focus stops the chosen language from being edited until the cross is tapped,
        // which calls onCrossClickForLang.
        this.mAutoPreferredLang.setFocusable(false);
        AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.auto_preferred_lang, true,
                this::onCrossClickForLang);
    }

    /**
     * Resets only the view: the text is emptied and focus restored. The model's language id and
     * title are left as they are.
     */
    private void onCrossClickForLang() {
        this.mAutoPreferredLang.setText(NONE);
        this.mAutoPreferredLang.setFocusable(true);
        this.mAutoPreferredLang.setFocusableInTouchMode(true);
    }

    //--------------------------------------------------------------------------------
    //									Ethnicity / Race
    //--------------------------------------------------------------------------------
    View.OnClickListener getMultiChoiceListener(boolean isEthnicity) {
        // If the ethnicity or race options in PatMetaModel are not valid, the meta settings are
        // reloaded first. showMultiChoiceDialog re-checks validity, so no dialog opens if the
        // reload did not bring them in.
        return view -> {
            if (!isValidMultiChoiceData(isEthnicity)) {
                PatientEnrollmentUtil.getInstance().loadPatMetaSettings(getAct(), false, true, isSuccess -> showMultiChoiceDialog(isEthnicity));
            } else {
                showMultiChoiceDialog(isEthnicity);
            }
        };
    }

    private void showMultiChoiceDialog(boolean isEthnicity) {
        if (isValidMultiChoiceData(isEthnicity)) {
            ((AQuery) mAQuery.id(R.id.llBottomButtons)).visible();
            SearchUtil.getInstance().loadSearchDialog(PatEnrollmentProfileFragment.this, getMultiChoiceSearchData(isEthnicity),
                    null, false, false, (selectedValues, selectedIds) -> {
                        if (isEthnicity) {
                            // The dialog result replaces the previous selection entirely rather
                            // than being merged with it.
                            getAddModel().mSelectedEthnicities.clear();
                            getAddModel().mSelectedEthnicities.addAll(PatMetaModel.getClonedOptionItems(selectedValues));
                        } else {
                            getAddModel().mSelectedRaces.clear();
                            getAddModel().mSelectedRaces.addAll(PatMetaModel.getClonedOptionItems(selectedValues));
                        }

                        // After the dialog returns, the keyboard listener is set again and the
                        // field text is refreshed 450 ms later with the new titles.
                        setKeyBoardListener();
                        mUiHandler.postDelayed(() -> setMultiChoiceFieldText(isEthnicity), 450);
                    });
        }
    }

    /**
     * Picks the PatMetaModel validity check for the list being edited: ethnicity for true, race
     * for false.
     */
    private boolean isValidMultiChoiceData(boolean isEthnicity) {
        if (isEthnicity) {
            return PatMetaModel.getInstance().isEthnicityValid();
        }

        return PatMetaModel.getInstance().isRaceValid();
    }

    /**
     * The dialog receives the active options as choices and the current model selection as
     * pre-checked values.
     */
    private SearchUtilDataItem getMultiChoiceSearchData(boolean isEthnicity) {
        if (isEthnicity) {
            return new SearchUtilDataItem(getStr(R.string.ethnicity), PatMetaModel.getInstance().getActiveEthnicity(),
                    getSelectedMultiChoiceData(true));
        } else {
            return new SearchUtilDataItem(getStr(R.string.race), PatMetaModel.getInstance().getActiveRaces(),
                    getSelectedMultiChoiceData(false));
        }
    }

    /**
     * Passes the current selection through PatMetaModel.getClonedOptionItems before it reaches the
     * dialog.
     */
    private ArrayList<?> getSelectedMultiChoiceData(boolean isEthnicity) {
        if (isEthnicity) {
            return PatMetaModel.getClonedOptionItems(getAddModel().mSelectedEthnicities);
        }

        return PatMetaModel.getClonedOptionItems(getAddModel().mSelectedRaces);
    }

    /**
     * Builds the field text by joining the "title" key of each selected item through
     * ListUtil.getListByKeySeparator.
     */
    private void setMultiChoiceFieldText(boolean isEthnicity) {
        if (isEthnicity) {
            this.mEtEthnicity.setText(ListUtil.getListByKeySeparator(getAddModel().mSelectedEthnicities, "title"));
        } else {
            this.mEtRace.setText(ListUtil.getListByKeySeparator(getAddModel().mSelectedRaces, "title"));
        }
    }


    /**
     * Shows or hides the relationship info block as one unit.
     */
    private void showRelationNameFields(boolean shouldShow) {
        if (shouldShow) {
            showView(mAQuery, R.id.ll_relationship_info);
        } else {
            goneView(mAQuery, R.id.ll_relationship_info);
        }
    }

    /**
     * Creates every spinner with a cross (clear) listener that nulls the matching model field,
     * then attaches an adapter to each. After that it defaults the country and the relationship
     * when the model has none.
     */
    private void setSpinners() {
        //--------------------------------------------------------------------------------
        //									Spinners
        //--------------------------------------------------------------------------------
        this.mSpGender = getSpinner(getStr(R.string.gender), R.id.sp_gender, true, null);
        this.mSpSexAtBirth = getSpinner("Sex Assigned at Birth", R.id.sp_sex_at_birth, true, null);
        // Clearing gender identity nulls only the model value. The Other field keeps its current
        // visibility until a new identity is chosen.
        this.mSpGenderIdentity = getSpinner(getStr(R.string.gender_identity), R.id.sp_gender_identity,
                AppData.getInstance().isFqhcPractice(), () -> {
                    PatEnrollmentProfileFragment.this.getAddModel().mSelectedGenderIdentity = null;
                });
        this.mSpSexOrientation = getSpinner(getStr(R.string.sexual_orientation), R.id.sp_sex_orientation,
                AppData.getInstance().isFqhcPractice(), () -> {
                    PatEnrollmentProfileFragment.this.getAddModel().mSelectedSexOrientation = null;
                });
        // Uses the key-based factory, which clears mSelectedMaritalStatus.
        this.mSpMaritalStatus = getSpinner(getStr(R.string.marital_status), R.id.sp_marital_status, false,
                getSpinnerCrossListenerFromKey(SpinnerOptions.MARITAL_STATUS));
        this.mSpCountry = getSpinner(getStr(R.string.country), R.id.sp_country, true, null);
        // The country spinner is always hidden. The only way country gets a value here is the
        // single-country default below or a previously stored model value.
        this.goneView(mAQuery, R.id.sp_country);
        // Clearing residential status cascades: the homeless status is nulled and its spinner
        // reset, and the homeless spinner and last-stay field are hidden. Without this,
        // getResidentialStatusParam would still send the old homeless id, because it prefers
        // homeless status.
        this.mSpResidentialStatus = getSpinner("Residential Status", R.id.sp_residential_status, true,
                () -> {
                    PatEnrollmentProfileFragment.this.getAddModel().mSelectedResidentialStatus = null;
                    PatEnrollmentProfileFragment.this.getAddModel().mSelectedHomelessStatus = null;
                    PatEnrollmentProfileFragment.this.toggleHomelessSpinnerView(false);
                    PatEnrollmentProfileFragment.this.toggleStayEdt(false);
                    SpinnerUtil.setSpinnerDefaultData(PatEnrollmentProfileFragment.this.mSpHomelessStatus, NONE);
                    PatEnrollmentProfileFragment.this.mEtLastStay.setText(NONE);
                });
        // Clearing the homeless status also hides and empties the last-stay field.
        this.mSpHomelessStatus = getSpinner("Where did you stay?", R.id.sp_homeless_status, true,
                () -> {
                    PatEnrollmentProfileFragment.this.getAddModel().mSelectedHomelessStatus = null;
                    PatEnrollmentProfileFragment.this.toggleStayEdt(false);
                    PatEnrollmentProfileFragment.this.mEtLastStay.setText("");
                });
        // Hidden until a residential status with the homeless slug is selected.
        this.toggleHomelessSpinnerView(false);
        this.mSpVeteran = getSpinner("Are you veteran?", R.id.sp_veteran, false,
                () -> {
                    getAddModel().mSelectedVeteran = null;
                });
        this.mSpEnglishProficiency = getSpinner("Do you have limited English proficiency?", R.id.sp_english_proficiency, false,
                () -> {
                    getAddModel().mSelectedEngProficiency = null;
                });

        setSpinnerAdapter(mSpGender, SpinnerOptions.GENDER);
        setSpinnerAdapter(mSpSexAtBirth, SpinnerOptions.SEX_AT_BIRTH);
        setSpinnerAdapter(mSpGenderIdentity, SpinnerOptions.GENDER_IDENTITY);
        setSpinnerAdapter(mSpSexOrientation, SpinnerOptions.SEXUAL_ORIENTATION);
        setSpinnerAdapter(mSpMaritalStatus, SpinnerOptions.MARITAL_STATUS);
        setSpinnerAdapter(mSpCountry, SpinnerOptions.COUNTRY);
        setSpinnerAdapter(mSpResidentialStatus, SpinnerOptions.RESIDENTIAL_STATUS);
        setSpinnerAdapter(mSpHomelessStatus, SpinnerOptions.HOMELESS_STATUS);
        setSpinnerAdapter(mSpVeteran, SpinnerOptions.VETERAN);
        setSpinnerAdapter(mSpEnglishProficiency, SpinnerOptions.ENGLISH_PROFICIENCY);

        //--------------------------------------------------------------------------------
        //						Default country when only one is available
        //--------------------------------------------------------------------------------
        if (getAddModel().mSelectedCountry == null) {
            ArrayList<SpinnerItem> list = PatientEnrollmentUtil.getSpinnerData(SpinnerOptions.COUNTRY);
            if (ListUtil.isSizeOne(list)) {
                getAddModel().mSelectedCountry = (InsUtilModel.Data) (list.get(0).dataItem);
            }
        }

        //--------------------------------------------------------------------------------
        //									Set Relationship as Self
        //--------------------------------------------------------------------------------
        if (getAddModel().mSelectedRelationship == null) {
            getAddModel().mSelectedRelationship = InsUtilModel.getInstance().getNewDataItem("Self", "self");
        }
    }

    /**
     * Only MARITAL_STATUS is handled. For any other key the returned listener does nothing.
     */
    private SpinnerCrossClickListener getSpinnerCrossListenerFromKey(SpinnerOptions key) {
        return () -> {
            if (key == SpinnerOptions.MARITAL_STATUS) {
                PatEnrollmentProfileFragment.this.getAddModel().mSelectedMaritalStatus = null;
            }
        };
    }

    /**
     * Loads the options for the key. RELATIONSHIP additionally gets a Self entry at index 0.
     */
    private void setSpinnerAdapter(final MaterialSpinner materialSpinner, final SpinnerOptions key) {
        ArrayList<SpinnerItem> list;
        list = PatientEnrollmentUtil.getSpinnerData(key);

        if (key == SpinnerOptions.RELATIONSHIP) {
            list.add(0, new SpinnerItem("Self", InsUtilModel.getInstance().getNewDataItem("Self", "self")));
        }

        // Each branch casts dataItem to the type its list carries: YesNoOption for VETERAN and
        // ENGLISH_PROFICIENCY, InsUtilModel.Data for the rest. Keys without a case, such as STATE
        // or TITLE, store nothing.
        SpinnerUtil.setSpinnerAdapter(getActivity(), materialSpinner, list, spinnerSelectedItem -> {
            switch (key) {
                case GENDER:
                    InsUtilModel.Data gender = (InsUtilModel.Data) spinnerSelectedItem.dataItem;
                    PatEnrollmentProfileFragment.this.getAddModel().mSelectedGender = gender;
                    // For example, gender id "unknown" matches "Unknown" ignoring case, so the
                    // sex-at-birth spinner shows. Picking another gender hides it but leaves any
                    // earlier sex-at-birth choice in the model.
                    PatEnrollmentProfileFragment.this.toggleSexAtBirthSpinnerView(TextUtils.areTwoStringEqualIgnoreCase(gender.id, "Unknown"));
                    break;

                case SEX_AT_BIRTH:
                    InsUtilModel.Data sexAtBirth = (InsUtilModel.Data) spinnerSelectedItem.dataItem;
                    PatEnrollmentProfileFragment.this.getAddModel().mSelectedSexAtBirth = sexAtBirth;
                    break;

                case GENDER_IDENTITY:
                    InsUtilModel.Data genderIdentity = (InsUtilModel.Data) spinnerSelectedItem.dataItem;
                    PatEnrollmentProfileFragment.this.getAddModel().mSelectedGenderIdentity = genderIdentity;

                    // Shows the Other text field only for the "Other, please specify" slug, and
                    // hides it for every other choice.
                    PatEnrollmentProfileFragment.this.toggleOtherEdt(PatEnrollmentProfileFragment.this.mEtGenIdOther,
                            PatEnrollmentProfileFragment.this.isOtherGenIdSelected(genderIdentity));
                    break;

                case SEXUAL_ORIENTATION:
                    InsUtilModel.Data sexOrientation = (InsUtilModel.Data) spinnerSelectedItem.dataItem;
                    PatEnrollmentProfileFragment.this.getAddModel().mSelectedSexOrientation = sexOrientation;
                    PatEnrollmentProfileFragment.this.toggleOtherEdt(PatEnrollmentProfileFragment.this.mEtSexOrientOther,
                            PatEnrollmentProfileFragment.this.isOtherSexOrientSelected(sexOrientation));
                    break;

                case MARITAL_STATUS:
                    InsUtilModel.Data maritalStatus = (InsUtilModel.Data) spinnerSelectedItem.dataItem;
                    PatEnrollmentProfileFragment.this.getAddModel().mSelectedMaritalStatus = maritalStatus;
                    break;

                case COUNTRY:
                    InsUtilModel.Data country = (InsUtilModel.Data) spinnerSelectedItem.dataItem;
                    PatEnrollmentProfileFragment.this.getAddModel().mSelectedCountry = country;
                    break;

                case VETERAN:
                    PatMetaModel.YesNoOption veteran = (PatMetaModel.YesNoOption) spinnerSelectedItem.dataItem;
                    PatEnrollmentProfileFragment.this.getAddModel().mSelectedVeteran = veteran;
                    break;

                case ENGLISH_PROFICIENCY:
                    PatMetaModel.YesNoOption eng = (PatMetaModel.YesNoOption) spinnerSelectedItem.dataItem;
                    PatEnrollmentProfileFragment.this.getAddModel().mSelectedEngProficiency = eng;
                    break;

                case RESIDENTIAL_STATUS:
                    InsUtilModel.Data dataItem = (InsUtilModel.Data) spinnerSelectedItem.dataItem;
                    PatEnrollmentProfileFragment.this.getAddModel().mSelectedResidentialStatus = dataItem;
                    // Shows the homeless spinner only for the homeless slug. Choosing another
                    // status hides it but keeps any homeless selection in the model.
                    if (getAddModel().mSelectedResidentialStatus != null)
                        PatEnrollmentProfileFragment.this.toggleHomelessSpinnerView(isEqualStr(getAddModel().mSelectedResidentialStatus.slug, HOMELESS_SLUG));
                    break;

                case HOMELESS_STATUS:
                    dataItem = (InsUtilModel.Data) spinnerSelectedItem.dataItem;
                    PatEnrollmentProfileFragment.this.getAddModel().mSelectedHomelessStatus = dataItem;
                    // Shows the last-stay field only when the homeless status slug is "other".
                    if (getAddModel().mSelectedHomelessStatus != null)
                        PatEnrollmentProfileFragment.this.toggleStayEdt(isEqualStr(getAddModel().mSelectedHomelessStatus.slug, HOMELESS_OTHER_SLUG));
                    break;
            }
        });
    }

    private void toggleSexAtBirthSpinnerView(boolean shouldShow) {
        // Always hides first, then shows if asked. Repeated calls therefore leave the view in the
        // requested state whatever it was before.
        PatEnrollmentProfileFragment.this.goneView(mAQuery, R.id.sp_sex_at_birth);
        if (shouldShow)
            PatEnrollmentProfileFragment.this.showView(mAQuery, R.id.sp_sex_at_birth);
    }

    private void toggleHomelessSpinnerView(boolean shouldShow) {
        goneView(mAQuery, R.id.sp_homeless_status);
        if (shouldShow)
            showView(mAQuery, R.id.sp_homeless_status);
    }

    private void toggleStayEdt(boolean shouldShow) {
        goneView(mAQuery, R.id.edt_last_stay);
        if (shouldShow)
            showView(mAQuery, R.id.edt_last_stay);
    }

    /**
     * Keys passed to PatientEnrollmentUtil.getSpinnerData and to the adapter listener's switch.
     * Only some of them are used by this fragment.
     */
    public enum SpinnerOptions {
        CONTACT_TYPE, RELATIONSHIP, FAMILY_RELATIONSHIP, GENDER, SEX_AT_BIRTH, GENDER_IDENTITY, SEXUAL_ORIENTATION, MARITAL_STATUS, STATE,
        COUNTRY, TITLE, VETERAN, ENGLISH_PROFICIENCY, RESIDENTIAL_STATUS, HOMELESS_STATUS
    }

    /* ********************************************************* */
    /* *********************** on Click ************************ */
    /* ********************************************************* */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan_card) {
            // Marks the profile as filled by a scan in the model before the scanner is launched.
            AddPatEnrollmentProfileModel.getInstance().setProfileScan = true;
            this.startIdScan();
        }
    }

    private void startIdScan() {
        // Fills the fields from the extracted ID data. Most fields are overwritten only when the
        // extracted value is valid.
        CamScannerUtil.getInstance().startIdLicenceScan(getAct(), new CamScannerResultListener<IdLicenseExtractionModel2.Data>() {
            @Override
            public void onDataExtracted(final IdLicenseExtractionModel2.Data data) {
                // A null result leaves the form unchanged.
                if (data == null) return;
                if (data.extractedData.isValidFirstName())
                    mEtFirstName.setText(data.extractedData.getFirstName());
                if (data.extractedData.isValidMiddleName())
                    mEtMiddleName.setText(data.extractedData.getMiddleName());
                if (data.extractedData.isValidLastName())
                    mEtLastName.setText(data.extractedData.getLastName());
                if (data.extractedData.isValidAddress())
                    mEtAddressLine1.setText(data.extractedData.getAddress());
                if (data.extractedData.isValidDateOfBirth())
                    mEtDob.setText(data.extractedData.getDateOfBirth());
                if (data.extractedData.isValidCityName())
                    mEtCity.setText(data.extractedData.getCityName());
                // Setting the zip text goes through the zip mask listener, which updates the model
                // zip as well.
                if (data.extractedData.isValidZipCode())
                    mEtZipCode.setText(data.extractedData.getZipCode());
                // Gender is always replaced by the lookup result, even when it returns null, and
                // the spinner falls back to NONE in that case.
                getAddModel().mSelectedGender = PatMetaModel.getInstance().getGenderFromId(data.extractedData.getGender());
                SpinnerUtil.setSpinnerDefaultData(mSpGender, getAddModel().mSelectedGender != null ? getAddModel().mSelectedGender.title : NONE);
                if (data.extractedData.isValidStateName())
                    getAddModel().mSelectedState = data.extractedData.getStateName();
                // The state is changed only by a valid extracted name, but the field is always
                // rewritten from the model.
                mStateAutoComp.setText(getAddModel().mSelectedState != null ? getAddModel().mSelectedState : NONE);
                // These image ids are sent on save as driving_license_front_image and
                // driving_license_back_image.
                getAddModel().frontUuid = data.getFrontUuid();
                getAddModel().backUuid = data.getBackUuid();
            }

            @Override
            public void onError(String errorMessage) {
                showToast(errorMessage);
            }
        });
    }

    /**
     * Runs the checks in order, showing a toast for the first one that fails and stopping there.
     * Only when all pass are the zip, the phones and the email checked, the JSON built, and the
     * profile posted.
     */
    private void handleSaveClick() {
        if (this.getAddModel().mSelectedRelationship == null) {
            showToast("Please select relationship");

        } else if (!TextUtils.isTextValid(TextUtils.getFieldText(this.mEtFirstName))) {
            this.showToast(this.getStr(R.string.first_name_invalid));

        } else if (!TextUtils.isTextValid(TextUtils.getFieldText(this.mEtLastName))) {
            this.showToast(this.getStr(R.string.last_name_invalid));

        } else if (!TextUtils.isTextValid(TextUtils.getFieldText(this.mEtDob))) {
            this.showToast(this.getStr(R.string.invalid_dob));

        } else if (this.getAddModel().mSelectedGender == null) {
            this.showToast(this.getStr(R.string.invalid_gender));

        } else if (TextUtils.areTwoStringEqualIgnoreCase(getAddModel().mSelectedGender.id, "Unknown") &&
                getAddModel().mSelectedSexAtBirth == null) {
            this.showToast("Please select sex assigned at birth");

        } else if (AppData.getInstance().isFqhcPractice() && this.getAddModel().mSelectedGenderIdentity == null) {
            this.showToast(this.getStr(R.string.please_select_gender_identity));

        } else if (AppData.getInstance().isFqhcPractice() && this.getAddModel().mSelectedSexOrientation == null) {
            this.showToast(this.getStr(R.string.please_select_sex_orientation));

        } else if (AppData.getInstance().isFqhcPractice() && !ListUtil.isValidList(getAddModel().mSelectedRaces)) {
            showToast(getString(R.string.invalid_race));

        } else if (AppData.getInstance().isFqhcPractice() && !ListUtil.isValidList(getAddModel().mSelectedEthnicities)) {
            showToast(getString(R.string.invalid_ethnicity));

        } else if (AddPatEnrollmentProfileModel.getInstance().isShowDemographicsSec() &&
                getAddModel().mSelectedResidentialStatus == null) {
            showToast(getStr(R.string.invalid_residential_status));

        } else if (AddPatEnrollmentProfileModel.getInstance().isShowDemographicsSec() &&
                (getAddModel().mSelectedResidentialStatus != null && isEqualStr(getAddModel().mSelectedResidentialStatus.slug, HOMELESS_SLUG) &&
                        getAddModel().mSelectedHomelessStatus == null)) {
            showToast(getStr(R.string.invalid_homeless_status));

        } else if (!AddPatEnrollmentDataModel.getInstance().isValidPid() && TextUtils.isTextValid(TextUtils.getFieldText(this.mEtSsn))
                && this.mSSN.length() != 9) {
            this.showToast(this.getStr(R.string.require_ssn_9_digit));

        } else if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtAddressLine1))) {
            showToast(this.getStr(R.string.invalid_address));

        } else if (!TextUtils.isTextValid(TextUtils.getFieldText(this.mEtCity))) {
            this.showToast(this.getStr(R.string.invalid_city));

        } else if (!TextUtils.isValidValues(getAddModel().mSelectedState)) {
            this.showToast(this.getStr(R.string.invalid_state));

        } else if (TextUtils.isValidValues(getAddModel().mSelectedState) && !isEnteredStateListed()) {
            this.showToast(this.getStr(R.string.invalid_state));

        } else {
            // Prefers the unmasked zip that the mask listener stored in the model, and uses the
            // raw field text only when that is not valid.
            String zipCode = this.getAddModel().zip;
            if (!isTextValid(zipCode)) {
                zipCode = TextUtils.getFieldText(this.mEtZipCode);
            }

            if (TextUtils.isTextValid(zipCode)) {
                // After trimming, only lengths 5 and 9 are accepted. For example, "12345" passes
                // and "1234" is rejected.
                if (zipCode.trim().length() != 5 && zipCode.trim().length() != 9) {
                    this.showToast(this.getStr(R.string.invalid_zip_code));
                } else {
                    Logger.log("Valid ZipCode");
                    // At least one of the three numbers is needed, and each number that is present
                    // must pass isPhoneNumberLimitValid.
                    if (!TextUtils.isValidValues(this.mHomeNumber) && !TextUtils.isValidValues(this.mPhoneNumber) &&
                            !TextUtils.isValidValues(this.mWorkNumber)) {
                        this.showToast(this.getStr(R.string.no_phone_numbers));

                    } else if (TextUtils.isValidValues(this.mHomeNumber) && !TextUtils.isPhoneNumberLimitValid(this.mHomeNumber)) {
                        this.showToast(this.getStr(R.string.invalid_home_number));

                    } else if (TextUtils.isValidValues(this.mPhoneNumber) && !TextUtils.isPhoneNumberLimitValid(this.mPhoneNumber)) {
                        this.showToast(this.getStr(R.string.invalid_mobile_no));

                    } else if (TextUtils.isValidValues(this.mWorkNumber) && !TextUtils.isPhoneNumberLimitValid(this.mWorkNumber)) {
                        this.showToast(this.getStr(R.string.invalid_work_no));

                    } else {
                        String email = TextUtils.getFieldText(this.mEtEmail);
                        // Email is optional. If it is given, it must pass Util.isValidMail.
                        if (!TextUtils.isValidValues(email) || Util.isValidMail(email)) {
                            JSONObject mJsonPersonalData = new JSONObject();

                            try {
                                mJsonPersonalData.put("uuid", AddPatEnrollmentDataModel.getInstance().getUuid());

                                // Only a non-self relationship adds a contact object, built from
                                // the relation names, phones and contact type held in the model.
                                if (!TextUtils.areTwoStringEqual(getAddModel().mSelectedRelationship.slug , "self")) {
                                    JSONObject contactObject = new JSONObject();
                                    contactObject.put("relationship", getAddModel().mSelectedRelationship.slug);
                                    contactObject.put("relationship_title", getAddModel().mSelectedRelationship.title);

                                    JSONObject phoneObj = new JSONObject();
                                    phoneObj.put("phone", getAddModel().relationHomePhone);
                                    phoneObj.put("mobile", getAddModel().relationMobilePhone);
                                    phoneObj.put("work", getAddModel().relationWorkPhone);
                                    phoneObj.put("work_ext", getAddModel().relationWorkExt);

                                    contactObject.put("phone", phoneObj);
                                    contactObject.put("fname", getAddModel().relationFName);
                                    contactObject.put("lname", getAddModel().relationLName);

                                    if (getAddModel().selectedContactType != null) {
                                        contactObject.put("address_type", getAddModel().selectedContactType.id);
                                        contactObject.put("address_type_title", getAddModel().selectedContactType.title);
                                    }

                                    mJsonPersonalData.put("contact", contactObject);
                                }

                                // pid and mrn are sent only when the model has valid values.
                                if (TextUtils.isValidValues(getAddModel().pid))
                                    mJsonPersonalData.put("pid", getAddModel().pid);
                                if (TextUtils.isValidValues(getAddModel().mrn))
                                    mJsonPersonalData.put("mrn", getAddModel().mrn);

                                mJsonPersonalData.put("relationship", getAddModel().mSelectedRelationship.slug);
                                mJsonPersonalData.put("fname", TextUtils.getFieldText(this.mEtFirstName));
                                mJsonPersonalData.put("mname", TextUtils.getFieldText(this.mEtMiddleName));
                                mJsonPersonalData.put("lname", TextUtils.getFieldText(this.mEtLastName));
                                // The display date is converted to server format, matching
                                // saveDataInModel.
                                mJsonPersonalData.put("DOB", DateTimeUtil.getServerDate(TextUtils.getFieldText(this.mEtDob)));
                                if (getAddModel().mSelectedGender != null) {
                                    mJsonPersonalData.put("sex", getAddModel().mSelectedGender.id);
                                    mJsonPersonalData.put("sex_title", getAddModel().mSelectedGender.title);
                                }

                                if (getAddModel().mSelectedSexAtBirth != null)
                                    mJsonPersonalData.put("sex_assigned_at_birth", getAddModel().mSelectedSexAtBirth.id);

                                if (getAddModel().mSelectedGenderIdentity != null) {
                                    mJsonPersonalData.put("gender_identity", getAddModel().mSelectedGenderIdentity.id);

                                    if (isOtherGenIdSelected(getAddModel().mSelectedGenderIdentity))
                                        mJsonPersonalData.put("gender_identity_displayfield", getFieldText(mEtGenIdOther));
                                }

                                if (getAddModel().mSelectedSexOrientation != null) {
                                    mJsonPersonalData.put("sexual_orientation", getAddModel().mSelectedSexOrientation.id);

                                    if (isOtherSexOrientSelected(getAddModel().mSelectedSexOrientation))
                                        mJsonPersonalData.put("sexual_orientation_displayfield", getFieldText(mEtSexOrientOther));
                                }

                                if (TextUtils.isValidValues(getAddModel().mSelectedLanguageId)) {
                                    mJsonPersonalData.put("language", getAddModel().mSelectedLanguageId);
                                    mJsonPersonalData.put("language_title", getAddModel().mSelectedLanguageTitle);
                                }

                                if (getAddModel().mSelectedMaritalStatus != null) {
                                    mJsonPersonalData.put("marital_status", getAddModel().mSelectedMaritalStatus.id);
                                    mJsonPersonalData.put("marital_status_title", getAddModel().mSelectedMaritalStatus.title);
                                }

                                String ss = NONE;
                                // With a valid pid the stored fullSSN is sent, because the SSN
                                // field is hidden; otherwise the unmasked mSSN is sent.
                                mJsonPersonalData.put("ss", AddPatEnrollmentDataModel.getInstance().isValidPid() ? this.getAddModel().fullSSN : mSSN);
                                mJsonPersonalData.put("street", TextUtils.getFieldText(this.mEtAddressLine1));
                                mJsonPersonalData.put("street2", TextUtils.getFieldText(this.mEtAddressLine2));
                                mJsonPersonalData.put("city", TextUtils.getFieldText(this.mEtCity));
                                // Sends the model zip, not the field-text fallback that validation
                                // may have used.
                                mJsonPersonalData.put("postal_code", this.getAddModel().zip);
                                mJsonPersonalData.put("state", getAddModel().mSelectedState);
                                mJsonPersonalData.put("country_code", this.getAddModel().mSelectedCountry.slug);
                                mJsonPersonalData.put("email", TextUtils.getFieldText(this.mEtEmail));

                                mJsonPersonalData.put("phone_cell", this.mPhoneNumber);
                                mJsonPersonalData.put("phone_home", this.mHomeNumber);
                                mJsonPersonalData.put("phone_biz", this.mWorkNumber);
                                // The extension is sent only when both the work number and the
                                // extension are valid; otherwise the empty local ss is sent.
                                mJsonPersonalData.put("phone_biz_ext",
                                        TextUtils.isValidValues(this.mWorkNumber, TextUtils.getFieldText(this.mEtWorkExtension)) ?
                                                TextUtils.getFieldText(this.mEtWorkExtension) : ss);

                                // Each selected item is turned into a JSON object with GsonUtil.
                                // The array is added only for a non-empty selection.
                                if (ListUtil.isValidList(getAddModel().mSelectedEthnicities)) {
                                    JSONArray list = new JSONArray();

                                    for (InsUtilModel.Data item : getAddModel().mSelectedEthnicities) {
                                        list.put(GsonUtil.getJSONObj(item));
                                    }

                                    mJsonPersonalData.put("ethnicties", list);
                                }

                                if (ListUtil.isValidList(getAddModel().mSelectedRaces)) {
                                    JSONArray list = new JSONArray();

                                    for (InsUtilModel.Data item : getAddModel().mSelectedRaces) {
                                        list.put(GsonUtil.getJSONObj(item));
                                    }

                                    mJsonPersonalData.put("races", list);
                                }

                                mJsonPersonalData.put("driving_license_front_image", getAddModel().frontUuid);
                                mJsonPersonalData.put("driving_license_back_image", getAddModel().backUuid);

                                // The same getResidentialStatusParam value is sent as
                                // residential_status at the top level and, inside
                                // social_demographics, as both residential_status and
                                // housing_situation.
                                if (AddPatEnrollmentProfileModel.getInstance().isShowDemographicsSec())
                                    mJsonPersonalData.put("residential_status", getResidentialStatusParam());

                                if (AddPatEnrollmentProfileModel.getInstance().isShowDemographicsSec()) {
                                    JSONObject socialObj = new JSONObject();
                                    socialObj.put("residential_status", getResidentialStatusParam());
                                    socialObj.put("housing_situation", getResidentialStatusParam());
                                    socialObj.put("last_stay_location", getFieldText(mEtLastStay));
                                    socialObj.put("last_moved_date", DateTimeUtil.getServerDate(getFieldText(mEtLastMovedDate)));

                                    // When the none box reads "0", the four individual receiving
                                    // flags are sent. Any other result, including NONE when no box
                                    // has that tag, sends only receiving_none.
                                    String paramNone = getCheckBoxParam(NONE_OF_ABOVE_TAG);

                                    if (isEqualStr(paramNone, "0")) {
                                        socialObj.put("receiving_food_stamps", getCheckBoxParam("food_stamps"));
                                        socialObj.put("receiving_disability_support", getCheckBoxParam("disability_support"));
                                        socialObj.put("receiving_child_support", getCheckBoxParam("child_support"));
                                        socialObj.put("receiving_ssi", getCheckBoxParam("ssi"));
                                    } else {
                                        socialObj.put("receiving_none", paramNone);
                                    }

                                    // Veteran and English-proficiency answers are sent as the
                                    // option's value field, and only when chosen.
                                    if (getAddModel().mSelectedVeteran != null)
                                        socialObj.put("is_a_veteran", getAddModel().mSelectedVeteran.value);

                                    if (getAddModel().mSelectedEngProficiency != null)
                                        socialObj.put("has_limited_eng_proficiency", getAddModel().mSelectedEngProficiency.value);

                                    mJsonPersonalData.put("social_demographics", socialObj);
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                            // The progress dialog shown here is dismissed in
                            // addPatientProfileCallback.
                            ServiceProgressDialog.showDialog(this.getAct());
                            // The string names the public callback method below, so that method
                            // keeps this name and its (Object, Object) shape.
                            this.mEnrollmentWizardService.savePatientProfile(mJsonPersonalData,
                                    new CallBack(this, "addPatientProfileCallback"), false);
                        } else {
                            this.showToast(this.getStr(R.string.invalid_email));
                        }
                    }
                }
            } else {
                this.showToast(this.getStr(R.string.invalid_zip_code));
            }
        }
    }

    /**
     * Whether the state typed in the state field is one of the loaded states
     */
    private boolean isEnteredStateListed() {
        // Returns false if the state list is not valid. Otherwise the field text is compared with
        // each state id through TextUtils.areTwoStrEqIgnore.
        if (!PatMetaModel.getInstance().isStateValid())
            return false;

        for (PatMetaModel.StateData state : PatMetaModel.getInstance().response.data.state) {
            if (TextUtils.areTwoStrEqIgnore(state.id, TextUtils.getFieldText(mStateAutoComp)))
                return true;
        }

        return false;
    }

    /**
     * The homeless status id wins over the residential id. For example, residential "homeless"
     * with homeless status "other" sends the id of "other"; with neither chosen, NONE is sent.
     */
    private String getResidentialStatusParam() {
        if (getAddModel().mSelectedHomelessStatus != null)
            return getAddModel().mSelectedHomelessStatus.id;

        if (getAddModel().mSelectedResidentialStatus != null)
            return getAddModel().mSelectedResidentialStatus.id;

        return NONE;
    }

    /**
     * Every read and write goes to the singleton, so values outlive this fragment and are shared
     * with other wizard steps.
     */
    private AddPatEnrollmentProfileModel getAddModel() {
        return AddPatEnrollmentProfileModel.getInstance();
    }

    /* ********************************************************** */

    /**
     * Callback of the save patient profile request
     *
     * @param from Label whom from service responded
     * @param data Service response model data in object
     */
    public void addPatientProfileCallback(Object from, Object data) {
        // The response is stored in GeneralModel before the validity check and before the general
        // message toast.
        GeneralModel response = (GeneralModel) data;
        GeneralModel.getInstance().setList(response);

        if (ServiceUtil.isGeneralCodeValid()) {
            // On success the consent list is reloaded. If it holds consents, they are removed and
            // the user is told before the wizard advances; otherwise it advances at once.
            PatientEnrollmentUtil.getInstance().loadPatConsentListing(getAct(), AddPatEnrollmentDataModel.getInstance().getUuid(),
                    AddPatEnrollmentDataModel.getInstance().getPid(), true, false, isSuccess -> {
                        // A failed reload is treated like an empty consent list.
                        if (isSuccess ?
                                AddPatEnrollmentConsentModel.getInstance().isValidList() : false) {
                            AddPatEnrollmentConsentModel.getInstance().removeAllConsents();

                            DialogUtil.showInformationDialog(PatEnrollmentProfileFragment.this.getAct(), getStr(R.string.information),
                                    getStr(R.string.consent_clear_msg), position -> PatEnrollmentProfileFragment.this.handleOnSaveDataSuccess());
                        } else {
                            handleOnSaveDataSuccess();
                        }

                        // Dismissed only after the consent reload answers, so the dialog covers
                        // both requests.
                        ServiceProgressDialog.dismissDialog();
                    });
        } else {
            ServiceProgressDialog.dismissDialog();
        }

        // The general message toast appears on success and on failure alike.
        this.showToast(Constants.getGeneralMsg());
    }

    private void handleOnSaveDataSuccess() {
        // Adds the Consent tile, updates the RPM step, marks this step complete, and then moves
        // the wizard forward.
        PatientEnrollmentUtil.getInstance().addNextTile("Consent");
        PatientEnrollmentUtil.getInstance().updateRPMStep("Demographics");
        markPatEnrollmentStepCompleted(true);
        moveToNextStepForPatEnr();
    }

    @Override
    public VerificationError verifyStep() {
        // Saving happens inside verification. The returned VerificationError is never null, which
        // keeps the stepstone stepper from advancing by itself; the step moves on only through
        // handleOnSaveDataSuccess.
        this.handleSaveClick();
        return new VerificationError("");
    }

    /**
     * Dismiss progress dialog in run on UI thread
     */
    private void dismissProgressInUiThread() {
        // Posts the dismissal to the UI handler so it runs on the main thread.
        this.mUiHandler.post(ServiceProgressDialog::dismissProgressBar);
    }

    /**
     * Clear screen wake flag
     */
    private void clearWakeLockFlag() {
        // Delegates to CallingUtil to clear the keep-screen-on flag.
        CallingUtil.getInstance().clearScreenOnFlag();
    }

    /**
     * Save data in enrollment add  model
     */
    @Override
    public void saveDataInModel() {
        // Copies the text fields and the unmasked phone and SSN values into the model so that
        // populateData can restore them. Spinner choices and the zip already go to the model as
        // they change.
        this.getAddModel().fname = TextUtils.getFieldText(this.mEtFirstName);
        this.getAddModel().mname = TextUtils.getFieldText(this.mEtMiddleName);
        this.getAddModel().lname = TextUtils.getFieldText(this.mEtLastName);
        // Stored in server format. populateData turns it back for display with getDisplayDateF.
        this.getAddModel().dob = DateTimeUtil.getServerDate(TextUtils.getFieldText(this.mEtDob));

        this.getAddModel().fullSSN = this.mSSN;
        this.getAddModel().street = TextUtils.getFieldText(this.mEtAddressLine1);
        this.getAddModel().street2 = TextUtils.getFieldText(this.mEtAddressLine2);
        this.getAddModel().city = TextUtils.getFieldText(this.mEtCity);
        this.getAddModel().phoneCell = this.mPhoneNumber;
        this.getAddModel().phoneWork = this.mWorkNumber;
        this.getAddModel().phoneHome = this.mHomeNumber;
        this.getAddModel().phoneWorkExt = TextUtils.getFieldText(this.mEtWorkExtension);
        this.getAddModel().email = TextUtils.getFieldText(this.mEtEmail);
    }

    @Override
    public void setAdapterOnSelected() {
        this.mUiHandler.postDelayed(this::isValidAct, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //--------------------------------------------------------------------------------
    //									Check Box Helper
    //--------------------------------------------------------------------------------
    private void setReceivingCheckBoxClicks() {
        // Every child must be a CheckBox, or the cast fails. Each box is set from the model and
        // given the exclusive click rule.
        if (mLlPatReceiving != null) {
            for (int i = 0; i < mLlPatReceiving.getChildCount(); i++) {
                CheckBox chk = (CheckBox) mLlPatReceiving.getChildAt(i);
                if (chk != null) {
                    setReceivingCheckedValue(chk);

                    chk.setOnClickListener(v -> {
                        CheckBox check = ((CheckBox) v);
                        // A tap on any ordinary box passes true, which unchecks only the none box.
                        // A tap on the none box passes false, which unchecks all the others. This
                        // runs on unchecking too.
                        clearCheckbox(!isEqualStr((String) check.getTag(), NONE_OF_ABOVE_TAG));
                    });
                }
            }
        }
    }

    private void setReceivingCheckedValue(CheckBox chk) {
        if (chk != null) {
            boolean value = false;
            // Maps each known box id to its model flag. Any other id is set unchecked.
            if (chk.getId() == R.id.chk_food_stamps)
                value = getAddModel().receivingFoodStamps;
            else if (chk.getId() == R.id.chk_child_support)
                value = getAddModel().receivingChildSupport;
            else if (chk.getId() == R.id.chk_disability_support)
                value = getAddModel().receivingDisabilitySupport;
            else if (chk.getId() == R.id.chk_ssi)
                value = getAddModel().receivingSsi;
            else if (chk.getId() == R.id.chk_none_above)
                value = getAddModel().receivingNone;

            chk.setChecked(value);
        }
    }

    private void clearCheckbox(boolean isNoneChkClear) {
        // true clears only the box tagged "none of the above", and false clears every other box.
        for (int i = 0; i < mLlPatReceiving.getChildCount(); i++) {
            CheckBox chk = (CheckBox) mLlPatReceiving.getChildAt(i);

            if (chk != null) {
                if (isNoneChkClear) {
                    // The tag object is turned into a String here so it can be compared with the
                    // tag constant.
                    if (isEqualStr(NONE + chk.getTag(), NONE_OF_ABOVE_TAG))
                        chk.setChecked(false);
                } else {
                    if (!isEqualStr(NONE + chk.getTag(), NONE_OF_ABOVE_TAG))
                        chk.setChecked(false);
                }
            }
        }
    }

    private String getCheckBoxParam(String tag) {
        // Returns the TextUtils.getStrForBool value of the first box whose tag matches, or NONE
        // when no box has that tag.
        for (int i = 0; i < mLlPatReceiving.getChildCount(); i++) {
            CheckBox chk = (CheckBox) mLlPatReceiving.getChildAt(i);

            if (chk != null) {
                if (isEqualStr(tag, NONE + chk.getTag()))
                    return TextUtils.getStrForBool(chk.isChecked());
            }
        }

        return NONE;
    }

    //--------------------------------------------------------------------------------
    //									What Others?
    //--------------------------------------------------------------------------------
    private void toggleOtherEdt(EditText field, boolean shouldShow) {
        // A null field is ignored. Otherwise the field is hidden first and shown again only when
        // asked.
        if (field != null) {
            goneViews(field);

            if (shouldShow)
                showViews(field);
        }
    }

    public boolean isOtherGenIdSelected(InsUtilModel.Data data) {
        // Null data counts as not Other. The match is on the slug, ignoring case.
        return data != null && TextUtils.areTwoStringEqualIgnoreCase(data.slug, OTHER_GENDER_IDENTITY);
    }

    public boolean isOtherSexOrientSelected(InsUtilModel.Data data) {
        // Null data counts as not Other. The slug is compared with OTHER_SEXUAL_ORIENTATION,
        // ignoring case.
        return data != null && TextUtils.areTwoStringEqualIgnoreCase(data.slug, OTHER_SEXUAL_ORIENTATION);
    }
}
