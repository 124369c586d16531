/*
 * Runs one step of a stepper wizard in which the user views, adds, edits or deletes a patient's
 * advance-directive consent: its type, status, dates, an attached document, a custodian's contact
 * details, and who obtained and gave it. loadEnrollmentMetaData clears two shared singletons and
 * requests metadata. getDirectiveConsentCallBack then copies any active consent into
 * DirectiveConsentDataModel and calls settingUpConsent, which shows a read-only summary, a blank
 * new-consent form or a prefilled edit form depending on the isEditing flag and on whether the
 * stored consent is valid. Form input stays in the views and selection fields until
 * updateConsentDataModel copies it into the shared AddConsentModel. saveNewConsent validates that
 * model and posts it, and the add and delete callbacks either leave the screen or reload metadata
 * to redraw it.
 */
package fragments.AWV.advanceDirective;

import activities.DocToMeApplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.stepstone.stepper.VerificationError;

import fragments.AWV.AWVUtil;
import fragments.AWV.advanceDirective.models.AdvanceDirectiveMetaModel;
import fragments.AWV.advanceDirective.models.DirectiveConsentDataModel;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.EnrollmentWizard.ViewConsentAttachmentDialog;
import fragments.CCM.EnrollmentWizard.models.AddConsentModel;
import fragments.CCM.PlanWizard.CCMWizardUtils;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.GiverByDataModel;
import fragments.CCM.PlanWizard.models.MetaIdName;
import fragments.CCM.PlanWizard.models.MetaIdTitle;
import fragments.CCM.PlanWizard.models.ProblemMeta;
import fragments.CCM.PlanWizard.models.RelationShip;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.CCM.support.model.PhoneOptions;

import interfaces.CaptureImageListener;

import java.io.File;
import java.util.ArrayList;

import models.GeneralModel;
import models.Provider;
import models.UploadFileModel;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.FeedService;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.CameraUtil;
import util.utilities.Constants;
import util.utilities.DateCalculator;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ImageCaptureUtil;
import util.utilities.ImageUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.phoneNumberMask.PhoneNumberMaskListener;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class DirectiveConsentFragment extends CCMWizardBaseFragment implements CaptureImageListener {

    /**
     * Bundle key for the boolean passed to newInstance. onCreate reads it into
     * isFromMedicationHistory, which changes the consent label and makes a successful save
     * navigate back instead of reloading this screen.
     */
    private static final String KEY_CONSENT_DIRECTION = "keyConsentDirection";

    private WizardService mWizardService;
    private LinearLayout mActiveConsentPanel;
    private ExpandableLayout mExpandableLayout;
    /**
     * Slug sent with getAwvMeta to say which consent metadata to fetch; the response fills
     * AdvanceDirectiveMetaModel with status, title, state, country, ACP time, contact type and
     * relationship lists.
     */
    private String CONSENT_TYPE_SLUG = "awv_consent";
    private ImageView imgEditConsent;
    private CheckBox mConsentCheckBox;
    /**
     * Current choices from the spinners, set either by spinner callbacks, by the defaults in
     * setSpinnerData or by populateDataForEditing, and read by updateConsentDataModel. A null
     * status becomes an empty status string, which stops saveNewConsent with the status toast.
     */
    private ProblemMeta mSelectedTitle, mSelectedCountry;
    private MetaIdName mSelectedStatus;
    private MetaIdTitle mSelectedState;
    private ProviderSearchModel mSelectedProvider;
    private GiverByDataModel.GivenBy mSelectedGivenBy;
    private AdvanceDirectiveMetaModel.ACPTime mSelectedAcpTime;
    private ProblemMeta mSelectedContactType;
    private RelationShip mSelectedRelation;


    private MaterialSpinner mStatusSpinner, mTitleSpinner, mSuffixSpinner, mStateSpinner, mCountrySpinner;
    private MaterialSpinner mAcpTimeSpinner, mGivenBySpinner, mContactTypeSpinner,
            mRelationshipSpinner;
    /**
     * Provider search layout for "Obtained By"; its callback replaces mSelectedProvider, and
     * setDefaultObtainedBy or populateDataForEditing preload it.
     */
    private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider mObtainedByUserLayout;
    private EditText mDescriptionET, mEffectiveDateET, mExpiryDateET, mFirstNameET, mMiddleNameET,
            mLastNameET, mAddress1ET, mAddress2ET, mCityET, mZipCodeET, mMobileNoET;
    private EditText mPhoneHomeET, mPhoneWorkET, mFaxET, mEmailET, mWorkExt;
    private EditText mOtherRelationEdt, mNameEdt;

    private TextView mConsentDurationTV;
    /**
     * The checkbox switches mConsentType between these two values: checked means verbal, unchecked
     * means written. Only a written consent gets its attachment and custodian details copied into
     * the model.
     */
    private String TYPE_VERBAL = "verbal";
    private String TYPE_WRITTEN = AppHint.WRITTEN;
    private String DELETE_CONSENT = "Delete Consent";
    private String EDIT_CONSENT = "Modify Consent";
    private String DELETE_CONSENT_CONFIRMATION_MESSAGE = "Do you really want to delete consent?";
    private String DIRECTIVE_CONSENT = "Advance Directive";
    /**
     * Serves as the expiry field's placeholder text and as a marker for "no expiry chosen": the
     * expiry listener skips the duration text while the field holds it, and
     * updateDataModelIfNoConsent skips endDate when the text contains "Select".
     */
    private String SELECT_EXPIRY_DATE = "Select Date";
    private String TYPE_IMAGE = "image", TYPE_DOCUMENT = "file";
    private String DELETE_ATTACHMENT_MESSAGE = "Are you sure you want to remove this Attachment?";

    private String mConsentType = TYPE_WRITTEN;
    /**
     * Thumbnail size values, passed to mViewScaler as percentages of width and height when
     * building the thumbnail URL and handed to ImageCaptureUtil after a camera capture.
     */
    private float IMG_WIDTH = 19.5f;
    private float IMG_HEIGHT = 14.3f;
    /**
     * imageAttachmentId and mFileType hold the id and server path of the last uploaded file and
     * are emptied by deleteAttachedImage. The four phone strings are filled by the mask listeners
     * in setPhoneMasking rather than read from the fields, and they are what
     * updateConsentDataModel stores.
     */
    private String imageAttachmentId = "", mFileType = "", strSuffix = "",
            mHomeNumber = "", mMobileNumber = "", mWorkNumber = "", mFaxNumber = "";

    private boolean isFromMedicationHistory = false;
    /**
     * Direction passed to newInstance; getEnrollType turns it into "awv" or an empty enroll type
     * for each service call.
     */
    private String mDirection = "";

    public DirectiveConsentFragment() {
    }

    /**
     * Stores both arguments in the fragment's argument bundle, so they come back after the system
     * recreates the fragment; onCreate reads them back under the same two keys.
     */
    public static DirectiveConsentFragment newInstance(String direction, boolean isFromEncounterNotes) {
        DirectiveConsentFragment fragment = new DirectiveConsentFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_CONSENT_DIRECTION, isFromEncounterNotes);
        args.putString("direction_key", direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWizardService = new WizardService(getAct());
        // The selected patient is read once here; its pid and lastAWEncounterId are used by every
        // load and save later on.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Without arguments both fields keep their defaults: not from medication history, and an
        // empty direction.
        if (getArguments() != null) {
            isFromMedicationHistory = getArguments().getBoolean(KEY_CONSENT_DIRECTION);
            mDirection = getArguments().getString("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_directory_consent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // AQuery is bound to this fragment's root view, so every mAQuery.id lookup below resolves
        // inside this layout.
        mAQuery = new AQuery(getActivity(), view);
        setRetainInstance(true);
        // The controls must exist before the metadata request starts, because
        // getDirectiveConsentCallBack and settingUpConsent use these fields directly.
        initializeUIControls();
        loadEnrollmentMetaData();

        // Before the attachment viewer opens, updateConsentDataModel pushes the current form into
        // the shared model. isEditing and isViewDocument are then set so that when onSelected
        // calls settingUpConsent again, it takes the prefill branch instead of showing a blank
        // form.
        mAQuery.id(R.id.attachedImgView).clicked(v -> {
            updateConsentDataModel();
            DirectiveConsentDataModel.getInstance().isEditing = true;
            DirectiveConsentDataModel.getInstance().isViewDocument = true;
            ViewConsentAttachmentDialog.newInstance(DirectiveConsentDataModel.getInstance().addConsentModel.fileUuid,
                    TextUtils.getFileTypeFromPath(DirectiveConsentDataModel.getInstance().addConsentModel.fileType)).show(getActivity().getSupportFragmentManager(), "Dialog");

        });
    }

    /**
     * Does nothing unless the activity is valid. Both singletons are cleared first, so a stale
     * consent cannot be shown while the new request is pending.
     */
    private void loadEnrollmentMetaData() {
        if (isValidAct()) {
            DirectiveConsentDataModel.getInstance().onClearData();
            AdvanceDirectiveMetaModel.getInstance().onClearData();
            // The callback is named by the string "getDirectiveConsentCallBack", which matches the
            // public method below; the method name and this string must change together.
            new WizardService(getActivity())
                    .getAwvMeta(
                            getEnrollType(),
                            mSelectedPatient.pid, CONSENT_TYPE_SLUG,
                            new CallBack(this, "getDirectiveConsentCallBack"), false);
        }
    }

    /**
     * Stores the metadata response. The code is turned into a string, so a null code becomes
     * "null" and counts as failure; in that case nothing is drawn and the parent view stays
     * hidden. On success, an active consent marks the stepper step and is cloned into the data
     * model, so form edits work on the copy rather than on the metadata object.
     */
    public void getDirectiveConsentCallBack(Object caller, Object model) {
        AdvanceDirectiveMetaModel.getInstance().setList((AdvanceDirectiveMetaModel) model);

        if (("" + AdvanceDirectiveMetaModel.getInstance().response.code).equalsIgnoreCase("0")) {
            Logger.log("Enrollment meta fetched.");
            if (AdvanceDirectiveMetaModel.getInstance().isValidActiveConsent()) {
                AWVStepperDataModel.getInstance().performStepperService(getActivity(),
                        AWVSetupUtils.StepperSlug.ADVANCE_DIRECTIVE, true, false, null);
                DirectiveConsentDataModel.getInstance().addConsentModel = AdvanceDirectiveMetaModel.getInstance().response.data.consent.activeConsent.clone();
            }
            settingUpConsent();
            mAQuery.id(R.id.llAddConsentParentView).visible();
        }
    }

    /**
     * Chooses one of three screens. When editing, a model that is neither valid nor opened from
     * the document viewer gets a blank form with defaults; otherwise the form is prefilled. When
     * not editing, a valid consent shows the read-only summary with every input hidden; without
     * one, a new-consent form appears with today's effective date and the placeholder expiry.
     */
    private void settingUpConsent() {
        if (DirectiveConsentDataModel.getInstance().isEditing) {
            if (!DirectiveConsentDataModel.getInstance().isDataValid() && !DirectiveConsentDataModel.getInstance().isViewDocument) {
                mActiveConsentPanel.setVisibility(View.GONE);
                imgEditConsent.setVisibility(View.GONE);
                mConsentCheckBox.setVisibility(View.VISIBLE);
                setSpinnerData();
            } else {
                populateDataForEditing();
                imgEditConsent.setVisibility(View.VISIBLE);
            }
            mAQuery.id(R.id.btnSave).visible();
        } else {
            if (DirectiveConsentDataModel.getInstance().isDataValid()) {
                setActiveConsentData();
                mActiveConsentPanel.setVisibility(View.VISIBLE);
                showHideDateControls(false);
                mAQuery.id(R.id.spinnerStatus).gone();
                mConsentDurationTV.setVisibility(View.GONE);
                imgEditConsent.setVisibility(View.VISIBLE);
                mAQuery.id(R.id.llCustodianParentView).gone();
                mAQuery.id(R.id.tvCustodianTitle).gone();
                mAQuery.id(R.id.rlUploadDocumentView).gone();
                mAQuery.id(R.id.btnSave).gone();
                mConsentCheckBox.setVisibility(View.GONE);
                mAQuery.id(R.id.ll_sp_acp_time).gone();
                mAQuery.id(R.id.ll_users).gone();
                // The summary has no text input, so the speech session is closed here.
                NuanceUtil.getInstance().close();
            } else {
                mActiveConsentPanel.setVisibility(View.GONE);
                showHideDateControls(true);
                // A saved description from the app preferences is reused when there is one;
                // deleteItemCallback clears it.
                if (TextUtils.isValidValues(DocToMeApplication.prefs.getDescriptionForDirectiveConsent())) {
                    mDescriptionET.setText(DocToMeApplication.prefs.getDescriptionForDirectiveConsent());
                }
                mEffectiveDateET.setText(DateTimeUtil.getCurrentDate(true));
                mExpiryDateET.setText(SELECT_EXPIRY_DATE);
                mConsentDurationTV.setVisibility(View.VISIBLE);
                mConsentDurationTV.setText(getString(R.string.initial_consent_text));
                mAQuery.id(R.id.llCustodianParentView).visible();
                mAQuery.id(R.id.tvCustodianTitle).visible();
                mAQuery.id(R.id.rlUploadDocumentView).visible();
                mAQuery.id(R.id.spinnerStatus).visible();
                imgEditConsent.setVisibility(View.GONE);
                mAQuery.id(R.id.btnSave).visible();
                mConsentCheckBox.setVisibility(View.VISIBLE);
                setSpinnerData();
                setDefaultObtainedBy();
                enableNuance();
            }
        }

    }

    /**
     * Uses the logged-in provider from ProviderUtil when there is one; if ProviderUtil returns
     * null, any earlier mSelectedProvider is kept. The search layout only gets a default when both
     * the id and the name are valid.
     */
    private void setDefaultObtainedBy() {
        Provider mSelectedProvider1 = ProviderUtil.getProviderInfo();
        if (mSelectedProvider1 != null) {
            mSelectedProvider = new ProviderSearchModel();
            mSelectedProvider.setProviderId(mSelectedProvider1.id);
            mSelectedProvider.setProviderName(mSelectedProvider1.name);
            mSelectedProvider.setProviderSpecialty(mSelectedProvider1.specialty);
        }
        if (TextUtils.isValidValues(mSelectedProvider.getProviderId(), mSelectedProvider.getProviderName())) {
            mObtainedByUserLayout.setDefaultProvider(mSelectedProvider);
        }

    }

    /**
     * The description and both date fields are always shown or hidden together, because the
     * summary shows these values as text instead.
     */
    private void showHideDateControls(boolean isShow) {
        if (isShow) {
            mAQuery.id(R.id.etConsentDescription).visible();
            mAQuery.id(R.id.etFromDate).visible();
            mAQuery.id(R.id.etEndDate).visible();
        } else {
            mAQuery.id(R.id.etConsentDescription).gone();
            mAQuery.id(R.id.etFromDate).gone();
            mAQuery.id(R.id.etEndDate).gone();
        }
    }

    /**
     * Builds a new model straight from the form. Dates go from month/day/year field text to
     * year-month-day. The end date stays unset while the expiry field still holds "To Date" or the
     * "Select" placeholder. categoryId always takes the first consent type in the metadata.
     */
    private void updateDataModelIfNoConsent() {
        DirectiveConsentDataModel.getInstance().addConsentModel = new AddConsentModel();
        DirectiveConsentDataModel.getInstance().addConsentModel.type = mConsentType;
        DirectiveConsentDataModel.getInstance().addConsentModel.pid = mSelectedPatient.pid;
        DirectiveConsentDataModel.getInstance().addConsentModel.description = "" + mDescriptionET.getText();
        if (AdvanceDirectiveMetaModel.getInstance().isValidCategoryData()) {
            DirectiveConsentDataModel.getInstance().addConsentModel.categoryId =
                    AdvanceDirectiveMetaModel.getInstance().response.data.consent.type.get(0).id;
        }

        DirectiveConsentDataModel.getInstance().addConsentModel.startDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", "" + mEffectiveDateET.getText());
        if (!("" + mExpiryDateET.getText()).equalsIgnoreCase("To Date") && !("" + mExpiryDateET.getText()).contains("Select"))
            DirectiveConsentDataModel.getInstance().addConsentModel.endDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", "" + mExpiryDateET.getText());
    }

    /**
     * Opens the shared date picker, which writes the chosen date into the effective date field.
     */
    View.OnClickListener mStartDateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DateTimePickerUtil.getInstance(
            ).showDatePickerDialog(getActivity(), mEffectiveDateET, false, true);
        }
    };
    View.OnClickListener mExpiryDateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The custom listener is registered on the shared picker instance each time before it
            // is shown, so after a date is picked the duration line is recomputed from both
            // fields. An empty or placeholder expiry leaves the text alone, and an effective date
            // after the expiry shows an error instead of a duration.
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                String startDate = mEffectiveDateET.getText() + "";
                String endDate = mExpiryDateET.getText() + "";
                if (!endDate.isEmpty() && !endDate.equalsIgnoreCase(SELECT_EXPIRY_DATE)) {
                    if (DateTimeUtil.isStartDateGreater(startDate, endDate)) {
                        mConsentDurationTV.setText("Effective date can't be greater than expiry date.");
                    } else {
                        mConsentDurationTV.setText(TextUtils.getDifferentFontText("Duration: ", DateCalculator.getConsentDuration(startDate, endDate)));
                    }
                }
            });
            DateTimePickerUtil.getInstance(
            ).showDatePickerDialog(getActivity(), mExpiryDateET, true, false);
        }
    };

    private void initializeUIControls() {
        mActiveConsentPanel = (LinearLayout) mAQuery.id(R.id.activeConsentPanel).getView();

        // Clearing the status spinner nulls mSelectedStatus, so a later save stops at the status
        // check until a status is chosen again.
        mStatusSpinner = getSpinner("Status", R.id.spinnerStatus, true, () -> {
            mSelectedStatus = null;
            mStateSpinner.setText("Select");
        });
        mTitleSpinner = getSpinner("Title", R.id.spinnerTitle, false, null);
        mSuffixSpinner = getSpinner("Suffix", R.id.spSuffix, false, null);
        mStateSpinner = getSpinner("State", R.id.spinnerCustodianState, false, null);
        mCountrySpinner = getSpinner("Country", R.id.spinnerCountry, false, null);
        mAcpTimeSpinner = getSpinner("Time", R.id.sp_acp_time, false, null);

        mDescriptionET = Util.getFloatingLabelCommentInput(mAQuery, "Description", R.id.etConsentDescription, true);
        mDescriptionET.setMaxLines(5);
        mEffectiveDateET = Util.getDisableFloatingInput(mAQuery, "Effective Date", R.id.etFromDate, true, null, true);
        mEffectiveDateET.setText(DateTimeUtil.getCurrentDate(true));
        // Clearing the expiry field puts back the initial consent text in the duration line, since
        // no duration can be worked out without an end date.
        mExpiryDateET = Util.getDisableFloatingInput(mAQuery, "Expiry Date", R.id.etEndDate, false, () -> {
            mConsentDurationTV.setText(getString(R.string.initial_consent_text));
        }, true);
        mExpiryDateET.setText(SELECT_EXPIRY_DATE);
        mFirstNameET = Util.getFloatingLabelInput(mAQuery, "First Name", R.id.etFirstName, 0, false);
        mMiddleNameET = Util.getFloatingLabelInput(mAQuery, "Middle Name", R.id.etMiddleName, 0, false);
        mLastNameET = Util.getFloatingLabelInput(mAQuery, "Last Name", R.id.etLastName, 0, false);
        mAddress1ET = Util.getFloatingLabelInput(mAQuery, "Address Line 1", R.id.etAddressLine1, 0, false);
        mAddress2ET = Util.getFloatingLabelInput(mAQuery, "Address Line 2", R.id.etAddressLine2, 0, false);
        mCityET = Util.getFloatingLabelInput(mAQuery, "City", R.id.etCustodianCity, 0, false);
        mZipCodeET = Util.getNumberFloatingInput(mAQuery, "ZipCode", R.id.etCustodianZipCode, 0, false);
        mMobileNoET = Util.getPhoneFloatingInput(mAQuery, "Mobile Phone", R.id.etCustodianMobile, 0, false);
        mPhoneHomeET = Util.getPhoneFloatingInput(mAQuery, "Home Phone", R.id.etCustodianPhoneHome, 0, false);
        mPhoneWorkET = Util.getPhoneFloatingInput(mAQuery, "Work Phone", R.id.etCustodianPhoneWork, 0, false);
        mWorkExt = Util.getPhoneFloatingInput(mAQuery, "Ext.", R.id.etHomeWorkExtension, 3, false);
        mFaxET = Util.getPhoneFloatingInput(mAQuery, "Fax", R.id.etCustodianFaxNumber, 0, false);
        mEmailET = Util.getFloatingLabelInput(mAQuery, "Email", R.id.etCustodianEmail, 0, false);


        imgEditConsent = mAQuery.id(R.id.editConsentImgV).getImageView();
        mConsentDurationTV = mAQuery.id(R.id.tvConsentDuration).getTextView();
        mExpandableLayout = (ExpandableLayout) mAQuery.id(R.id.elCustodianView).getView();
        mConsentCheckBox = mAQuery.id(R.id.check_box_patient_consent).getCheckBox();
        // The listener is attached both to the view found under each date id and to the returned
        // EditText, so a tap on either opens the picker.
        mAQuery.id(R.id.etFromDate).getView().setOnClickListener(mStartDateListener);
        mEffectiveDateET.setOnClickListener(mStartDateListener);
        mAQuery.id(R.id.etEndDate).getView().setOnClickListener(mExpiryDateListener);
        mExpiryDateET.setOnClickListener(mExpiryDateListener);

        // Checked means verbal. It shows the ACP time row and, through toggleStar, makes the
        // description optional, which matches saveNewConsent requiring a description only when the
        // box is unchecked. Calling setChecked from code also runs this listener.
        mConsentCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mConsentType = TYPE_VERBAL;
            } else {
                mConsentType = TYPE_WRITTEN;
            }
            mAQuery.id(R.id.ll_sp_acp_time).visibility(isChecked ? View.VISIBLE : View.GONE);
            toggleStar(isChecked);
        });
        // While editing, this icon works as cancel: it turns editing off, restores a fresh clone
        // of the active consent, drops any new attachment and redraws the summary. When not
        // editing it opens the edit/delete menu, but only if an active consent exists.
        imgEditConsent.setOnClickListener(v -> {
            if (DirectiveConsentDataModel.getInstance().isEditing) {
                imgEditConsent.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.edit_menu));
                DirectiveConsentDataModel.getInstance().isEditing = false;
                DirectiveConsentDataModel.getInstance().addConsentModel = new AddConsentModel();
                DirectiveConsentDataModel.getInstance().addConsentModel = AdvanceDirectiveMetaModel.getInstance().response.data.consent.activeConsent.clone();
                deleteAttachedImage();
                settingUpConsent();
            } else if (AdvanceDirectiveMetaModel.getInstance().isValidActiveConsent()) {
                showEditMenuDialog();
            }
        });
        mAQuery.id(R.id.tvAttachImage).getView().setOnClickListener(v ->
        {
            // Typed values are copied into the shared model before the picker activity opens; the
            // picked file comes back through onActivityResult, or through captureImage for camera
            // shots.
            updateConsentDataModel();
            ImageCaptureUtil.getInstance().showImagePickerDialogWithFile(getActivity(), (intent, requestCode) -> getActivity().startActivityForResult(intent, requestCode));
        });
        mAQuery.id(R.id.deleteAttachedImgBtn).getView().setOnClickListener(v -> deAttachFileConfirmationAlert(true));


        // Toggles the custodian section and its arrow icon. On expand, the scroll view is scrolled
        // down 800 pixels after a 100 ms delay, once the section has started opening.
        mAQuery.id(R.id.tvCustodianTitle).clicked(v -> {
            if (mExpandableLayout.isExpanded()) {
                mExpandableLayout.collapse();
                mAQuery.id(R.id.imgArrowCustodian).getImageView().setImageDrawable(ContextCompat.getDrawable(getActivity()
                        , R.drawable.cyan_arrow_down));
            } else {
                mAQuery.id(R.id.imgArrowCustodian).getImageView().setImageDrawable(ContextCompat.getDrawable(getActivity()
                        , R.drawable.cyan_arrow_up));
                Logger.log("Scroll Position : " + mAQuery.id(R.id.tvCustodianTitle).getView().getTop() * 2);
                mExpandableLayout.expand();
                ScrollView consentScrollView = (ScrollView) mAQuery.id(R.id.consentScrollView).getView();
                consentScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        consentScrollView.scrollBy(0, 800);
                    }
                }, 100);
            }
            mExpandableLayout.toggle(false);
        });
        applyPhoneNumberMasking();

        // From medication history, the title text and the label change to the ePrescription
        // wording; otherwise the general patient-consent label is used.
        if (isFromMedicationHistory) {
            DIRECTIVE_CONSENT = "ePrescription Consent";
            mAQuery.id(R.id.lblConsent).text(getActivity().getResources().getString(R.string.label_patient_consent_for_e_prescription));
        } else
            mAQuery.id(R.id.lblConsent).text(getActivity().getResources().getString(R.string.label_patient_consent));

        mAQuery.id(R.id.btnSave).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNewConsent();
            }
        });
        // Search layout for the provider who obtained the consent; each pick replaces
        // mSelectedProvider, which updateConsentDataModel copies into obtainById and obtainByName.
        mObtainedByUserLayout = ProviderSearchLayoutUtil.getInstance()
                .setSearchLayoutData("Obtained By",
                        getActivity(), R.id.ll_obtained_by,
                        true,
                        new ProviderSearchEventCallback() {
                            @Override
                            public void onProviderSearchCallback(ProviderSearchModel data) {
                                mSelectedProvider = data;
                            }
                        }).setSearchLayout();

        // These spinners and the two text inputs below belong to the support contact block, which
        // is only shown when the consent was given by someone other than the patient.
        mGivenBySpinner = getSpinner("Given By", R.id.sp_given_by, true, null);
        mContactTypeSpinner = getSpinner("Contact Type", R.id.sp_contact_type, true, null);
        mRelationshipSpinner = getSpinner("Relationship", R.id.sp_relationship, true, null);

        mOtherRelationEdt = Util.getFloatingLabelInput(mAQuery, "Relationship", R.id.edt_other_relation, 0, true);
        mNameEdt = Util.getFloatingLabelInput(mAQuery, "Name", R.id.edt_name, 0, true);
    }

    /**
     * Shows or hides the block with contact type, relationship and contact name.
     */
    private void toggleSupportView(boolean isShow) {
        mAQuery.id(R.id.ll_support_contact).visibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * For the "other" contact type, a free-text relationship field replaces the relationship
     * spinner, and updateConsentDataModel reads the free text in that case.
     */
    private void toggleOtherView(boolean isOther) {
        if (isOther) {
            mAQuery.id(R.id.sp_relationship).gone();
            mAQuery.id(R.id.edt_other_relation).visible();
        } else {
            mAQuery.id(R.id.edt_other_relation).gone();
            mAQuery.id(R.id.sp_relationship).visible();
        }
    }

    /**
     * Marks the description as required only for a written consent; a verbal consent (isRequired
     * true) makes it optional.
     */
    private void toggleStar(boolean isRequired) {
        Util.updateRequiredToOptional(mAQuery, "Description", R.id.etConsentDescription, !isRequired);
    }

    /**
     * Hooks the mask listener onto the four masked phone fields so each writes its own number
     * field. The work extension is not masked and is read straight from its text.
     */
    private void applyPhoneNumberMasking() {
        setPhoneMasking(mPhoneHomeET, "", PhoneOptions.HOME_KEY);
        setPhoneMasking(mMobileNoET, "", PhoneOptions.MOBILE_KEY);
        setPhoneMasking(mPhoneWorkET, "", PhoneOptions.WORK_KEY);
        setPhoneMasking(mFaxET, "", PhoneOptions.FAX_KEY);
    }

    /**
     * Prefills the form from the stored model and does nothing unless the model is valid and has a
     * type. setSpinnerData runs first to load the adapters and defaults, and the model's own
     * values then overwrite those defaults.
     */
    private void populateDataForEditing() {
        AddConsentModel model = DirectiveConsentDataModel.getInstance().isDataValid() ?
                DirectiveConsentDataModel.getInstance().addConsentModel : null;
        if (model != null) {
            setSpinnerData();
            if (!TextUtils.getValidText(model.type).isEmpty()) {
                String startDate = TextUtils.getValidText(model.startDate).isEmpty() ? "" : DateTimeUtil.getDisplayDateF(model.startDate);
                // An empty end date or the server's empty-date constant both count as no expiry:
                // the duration line gets the initial text and the expiry field gets the
                // placeholder.
                String endDate = TextUtils.getValidText(model.endDate).isEmpty() ||
                        model.endDate.equalsIgnoreCase(Constants.DEFAULT_SERVER_EMPTY_DATE) ? "" : DateTimeUtil.getDisplayDateF(model.endDate);

                mConsentDurationTV.setVisibility(View.VISIBLE);
                if (!endDate.isEmpty()) {
                    mConsentDurationTV.setText(TextUtils.getDifferentFontText("Duration: ",
                            DateCalculator.getConsentDuration(startDate, endDate)));
                } else {
                    mConsentDurationTV.setText(getString(R.string.initial_consent_text));
                }
                showHideDateControls(true);
                // The type is taken from the model, so saving keeps the stored type even if the
                // checkbox is never touched.
                mConsentType = model.type;
                mDescriptionET.setText(TextUtils.getFormatText(model.description));

                mAQuery.id(R.id.rlUploadDocumentView).visible();
                mAQuery.id(R.id.spinnerStatus).visible();
                mAQuery.id(R.id.llCustodianParentView).visible();
                mAQuery.id(R.id.tvCustodianTitle).visible();

                mAQuery.id(R.id.btnSave).visible();
                // When an attachment exists, its id and type are restored into the upload fields,
                // the upload row switches to the attached state, and a thumbnail is fetched. The
                // URL carries the user token and a size computed by mViewScaler from IMG_WIDTH and
                // IMG_HEIGHT. The shown name is a new timestamp label, not the stored file name.
                if (TextUtils.isValidValues(model.fileUuid)) {
                    onCompleteImageUploading();
                    imageAttachmentId = model.fileUuid;
                    mFileType = model.fileType;
                    String dateRecorded = "File-" + DateTimeUtil.getTimeStampForFileName();
                    mAQuery.id(R.id.tvDocumentName).text(dateRecorded);
                    final String attachmentUrl = Urls.attachmentsUrl() + model.fileUuid + "?token=" + AppData.getUserToken();
                    BaseService.downloadImageWithVolley(attachmentUrl
                                    + "&thumbnail="
                                    + (float) mViewScaler.getPixelsFromPercentageOfWidth(IMG_WIDTH) + "x"
                                    + (float) mViewScaler.getPixelsFromPercentageOfHeight(IMG_HEIGHT),
                            mAQuery.id(R.id.attachedImgView).getImageView(), R.drawable.device_placeholder);
                    mAQuery.id(R.id.imgDocument).visible();
                } else {
                    mAQuery.id(R.id.imgDocument).gone();
                }
                mActiveConsentPanel.setVisibility(View.GONE);
                mEffectiveDateET.setText(startDate);
                mExpiryDateET.setText(endDate.isEmpty() ? SELECT_EXPIRY_DATE : endDate);

                mConsentCheckBox.setVisibility(View.VISIBLE);
                // The ACP row starts hidden and is shown only for a verbal consent;
                // setChecked(true) also runs the checkbox listener, which sets mConsentType to
                // verbal.
                mAQuery.id(R.id.ll_sp_acp_time).gone();
                if (model.type.equalsIgnoreCase(TYPE_VERBAL)) {
                    mConsentCheckBox.setChecked(true);
                    mAQuery.id(R.id.ll_sp_acp_time).visible();

                }

                // The stored status holds an id, so it is looked up in the metadata status list to
                // get the object and the name to show.
                if (TextUtils.isValidValues(model.status)
                        && AdvanceDirectiveMetaModel.getInstance().isValidConsentStatusData()) {
                    mSelectedStatus = CCMWizardUtils.getMetaIdNameObjectById(model.status,
                            AdvanceDirectiveMetaModel.getInstance().response.data.consent.status);
                    SpinnerUtil.setSpinnerDefaultData(mStatusSpinner, mSelectedStatus.name);
                }
                // The spinner shows the stored key text, and mSelectedAcpTime is replaced only
                // when getAcpTimeByKey finds a matching object; otherwise the default from
                // setSpinnerData stays.
                if (TextUtils.isValidValues(model.acpTime)) {
                    SpinnerUtil.setSpinnerDefaultData(mAcpTimeSpinner, model.acpTime);
                    AdvanceDirectiveMetaModel.ACPTime defaultAcpTimeDataObject =
                            CCMWizardUtils.getAcpTimeByKey(model.acpTime);
                    if (defaultAcpTimeDataObject != null)
                        mSelectedAcpTime = defaultAcpTimeDataObject;
                }

                // A custodian field overwrites the form only when its stored value is valid, so
                // empty stored values leave the defaults set by setSpinnerData.
                if (model.custodian != null) {
                    AddConsentModel.ConsentCustodian custodian = model.custodian;
                    if (TextUtils.isValidValues(custodian.title)) {
                        SpinnerUtil.setSpinnerDefaultData(mTitleSpinner, custodian.title);
                        if (AdvanceDirectiveMetaModel.getInstance().isValidTitleData())
                            mSelectedTitle = CCMWizardUtils.getProblemMetaObject(custodian.title,
                                    AdvanceDirectiveMetaModel.getInstance().response.data.consent.title);
                    }
                    if (TextUtils.isValidValues(custodian.firstName)) {
                        mFirstNameET.setText(custodian.firstName);
                    }
                    if (TextUtils.isValidValues(custodian.middleName)) {
                        mMiddleNameET.setText(custodian.middleName);
                    }
                    if (TextUtils.isValidValues(custodian.lastName)) {
                        mLastNameET.setText(custodian.lastName);
                    }
                    if (TextUtils.isValidValues(custodian.suffix)) {
                        strSuffix = custodian.suffix;
                        SpinnerUtil.setSpinnerDefaultData(mSuffixSpinner, strSuffix);
                    }
                    if (TextUtils.isValidValues(custodian.addressLine1)) {
                        mAddress1ET.setText(custodian.addressLine1);
                    }
                    if (TextUtils.isValidValues(custodian.addressLine2)) {
                        mAddress2ET.setText(custodian.addressLine2);
                    }
                    if (TextUtils.isValidValues(custodian.city)) {
                        mCityET.setText(custodian.city);
                    }
                    if (TextUtils.isValidValues(custodian.state)
                            && AdvanceDirectiveMetaModel.getInstance().isValidStateData()) {
                        mSelectedState = CCMWizardUtils.getMetaIdTitleObject(custodian.state,
                                AdvanceDirectiveMetaModel.getInstance().response.data.consent.states);


                    }
                    if (TextUtils.isValidValues(custodian.zipCode)) {
                        mZipCodeET.setText(custodian.zipCode);
                    }
                    if (TextUtils.isValidValues(custodian.country)
                            && AdvanceDirectiveMetaModel.getInstance().isValidCountryData()) {
                        mSelectedCountry = CCMWizardUtils.getProblemMetaObject(custodian.country,
                                AdvanceDirectiveMetaModel.getInstance().response.data.consent.country);
                    }
                    if (TextUtils.isValidValues(custodian.email)) {
                        mEmailET.setText(custodian.email);
                    }
                    AddConsentModel.CustodianPhone phone;
                    if (custodian.phone != null) {
                        phone = custodian.phone;
                    } else
                        phone = null;

                    // Masked phone fields are filled through PhoneNumberMaskUtil.setDefaultData
                    // instead of setText; the plain extension field uses setText.
                    if (phone != null) {
                        if (TextUtils.isValidValues(phone.mobile)) {
                            PhoneNumberMaskUtil.setDefaultData(mMobileNoET, phone.mobile);
                        }
                        if (TextUtils.isValidValues(phone.home)) {
                            PhoneNumberMaskUtil.setDefaultData(mPhoneHomeET, phone.home);

                        }
                        if (TextUtils.isValidValues(phone.work)) {
                            PhoneNumberMaskUtil.setDefaultData(mPhoneWorkET, phone.work);
                        }
                        if (TextUtils.isValidValues(phone.workExt)) {
                            mWorkExt.setText(phone.workExt);
                        }
                        if (TextUtils.isValidValues(phone.fax)) {
                            PhoneNumberMaskUtil.setDefaultData(mFaxET, phone.fax);
                        }
                    }
                }

                // The stored obtained-by provider is used when both its id and name are valid;
                // otherwise the form falls back to the logged-in provider.
                if (TextUtils.isValidValues(model.obtainById, model.obtainByName)) {
                    mSelectedProvider = new ProviderSearchModel();
                    mSelectedProvider.setProviderName(model.obtainByName);
                    mSelectedProvider.setProviderId(model.obtainById);
                    mSelectedProvider.setProviderSpecialty(model.speciality);
                    mObtainedByUserLayout.setDefaultProvider(mSelectedProvider);
                } else {
                    setDefaultObtainedBy();
                }

                // The given-by slug is mapped to an object, and the support block is hidden first.
                // It is shown again only for a non-patient giver, with contact type, relationship
                // and name restored; for the "other" contact type the relationship goes into the
                // free-text field.
                if (TextUtils.isValidValues(model.givenBy)) {
                    mSelectedGivenBy = GiverByDataModel.getInstance().getObjectBySlug(model.givenBy);
                    if (mSelectedGivenBy != null)
                        SpinnerUtil.setSpinnerDefaultData(mGivenBySpinner, mSelectedGivenBy.title);
                    toggleSupportView(false);


                    if (mSelectedGivenBy != null && !mSelectedGivenBy.slug.equalsIgnoreCase("patient")) {
                        if (TextUtils.isValidValues(model.contactType)) {
                            SpinnerUtil.setSpinnerDefaultData(mContactTypeSpinner, model.contactType);
                            if (TextUtils.isValidValues(model.contactRelationship)) {
                                if (mSelectedRelation == null)
                                    mSelectedRelation = new RelationShip();
                                mSelectedRelation.title = model.contactRelationship;
                                if (model.contactType.equalsIgnoreCase("other")) {
                                    mOtherRelationEdt.setText(mSelectedRelation.title);
                                    toggleOtherView(true);
                                } else
                                    SpinnerUtil.setSpinnerDefaultData(mRelationshipSpinner, mSelectedRelation.title);
                            }
                        }
                        if (TextUtils.isValidValues(model.contactName))
                            mNameEdt.setText(model.contactName);

                        toggleSupportView(true);
                    }
                }

                mAQuery.id(R.id.ll_users).visible();

            }
        }
    }

    /**
     * Replaces the shared model with a new one only when it has neither a valid new consent type
     * nor valid data. Otherwise the model is updated in place, so fields not written here keep
     * their earlier values. Every save, attach and document view calls this first.
     */
    private void updateConsentDataModel() {
        if (!DirectiveConsentDataModel.getInstance().isValidNewConsentType() && !DirectiveConsentDataModel.getInstance().isDataValid()) {
            DirectiveConsentDataModel.getInstance().addConsentModel = new AddConsentModel();
        }
        DirectiveConsentDataModel.getInstance().addConsentModel.type = mConsentType;
        DirectiveConsentDataModel.getInstance().addConsentModel.pid = mSelectedPatient.pid;
        DirectiveConsentDataModel.getInstance().addConsentModel.description = "" + mDescriptionET.getText();
        if (AdvanceDirectiveMetaModel.getInstance().isValidCategoryData()) {
            DirectiveConsentDataModel.getInstance().addConsentModel.categoryId =
                    AdvanceDirectiveMetaModel.getInstance().response.data.consent.type.get(0).id;
        }
        // An empty status string, rather than a stale id, is what saveNewConsent checks for to ask
        // for a status.
        if (mSelectedStatus != null)
            DirectiveConsentDataModel.getInstance().addConsentModel.status = mSelectedStatus.id;
        else
            DirectiveConsentDataModel.getInstance().addConsentModel.status = "";

        // Nothing below runs unless the model's type is valid. For a written consent, the
        // attachment fields and a new custodian with a new phone object are rebuilt from the form
        // on every call; a verbal consent leaves any earlier custodian untouched.
        if (DirectiveConsentDataModel.getInstance().isValidConsentType()) {
            if (DirectiveConsentDataModel.getInstance().addConsentModel.type.equalsIgnoreCase(TYPE_WRITTEN)) {
                DirectiveConsentDataModel.getInstance().addConsentModel.fileUuid = imageAttachmentId;
                DirectiveConsentDataModel.getInstance().addConsentModel.fileUuid = imageAttachmentId;
                DirectiveConsentDataModel.getInstance().addConsentModel.fileType = mFileType;

                DirectiveConsentDataModel.getInstance().addConsentModel.custodian =
                        new AddConsentModel.ConsentCustodian();
                if (mSelectedTitle != null && !TextUtils.getFormatText(mSelectedTitle.title).isEmpty()) {
                    DirectiveConsentDataModel.getInstance().addConsentModel.custodian.title = mSelectedTitle.title;
                } else {
                    DirectiveConsentDataModel.getInstance().addConsentModel.custodian.title = "";
                }
                DirectiveConsentDataModel.getInstance().addConsentModel.custodian.firstName = "" + mFirstNameET.getText();
                DirectiveConsentDataModel.getInstance().addConsentModel.custodian.middleName = "" + mMiddleNameET.getText();
                DirectiveConsentDataModel.getInstance().addConsentModel.custodian.lastName = "" + mLastNameET.getText();
                DirectiveConsentDataModel.getInstance().addConsentModel.custodian.suffix = TextUtils.getFormatText(strSuffix);
                String address = "" + mAddress1ET.getText() + ' ' + mAddress2ET.getText();
                DirectiveConsentDataModel.getInstance().addConsentModel.custodian.addressLine1 = address;
                DirectiveConsentDataModel.getInstance().addConsentModel.custodian.addressLine2 = "" + mAddress2ET.getText();
                DirectiveConsentDataModel.getInstance().addConsentModel.custodian.city = "" + mCityET.getText();
                DirectiveConsentDataModel.getInstance().addConsentModel.custodian.state = "";
                if (mSelectedState != null && !TextUtils.getFormatText(mSelectedState.id).isEmpty())
                    DirectiveConsentDataModel.getInstance().addConsentModel.custodian.state = mSelectedState.id;
                DirectiveConsentDataModel.getInstance().addConsentModel.custodian.zipCode = "" + mZipCodeET.getText();
                // The country defaults to "US" and is replaced only when the selected country has
                // a non-empty title.
                DirectiveConsentDataModel.getInstance().addConsentModel.custodian.country = "US";
                if (mSelectedCountry != null && mSelectedCountry.title != null && !mSelectedCountry.title.isEmpty()) {
                    DirectiveConsentDataModel.getInstance().addConsentModel.custodian.country = mSelectedCountry.title;
                }
                DirectiveConsentDataModel.getInstance().addConsentModel.custodian.email = "" + mEmailET.getText();
                DirectiveConsentDataModel.getInstance().addConsentModel.custodian.phone = new AddConsentModel.CustodianPhone();
                DirectiveConsentDataModel.getInstance().addConsentModel.custodian.phone.mobile = mMobileNumber;
                DirectiveConsentDataModel.getInstance().addConsentModel.custodian.phone.home = mHomeNumber;
                DirectiveConsentDataModel.getInstance().addConsentModel.custodian.phone.work = mWorkNumber;
                DirectiveConsentDataModel.getInstance().addConsentModel.custodian.phone.workExt = "" + mWorkExt.getText();
                DirectiveConsentDataModel.getInstance().addConsentModel.custodian.phone.fax = mFaxNumber;

            }
            // Both dates are converted from the field text with getServerDate on every call, so
            // changes in the pickers reach the model.
            DirectiveConsentDataModel.getInstance().addConsentModel.endDate = DateTimeUtil.getServerDate("" + mExpiryDateET.getText());
            DirectiveConsentDataModel.getInstance().addConsentModel.startDate = DateTimeUtil.getServerDate("" + mEffectiveDateET.getText());
            DirectiveConsentDataModel.getInstance().addConsentModel.description = "" + mDescriptionET.getText();

            DirectiveConsentDataModel.getInstance().addConsentModel.awv = "1";
            // The ACP time is copied only for a verbal (checked) consent.
            if (mConsentCheckBox.isChecked())
                DirectiveConsentDataModel.getInstance().addConsentModel.acpTime = mSelectedAcpTime.key;
            if (mSelectedProvider != null) {
                DirectiveConsentDataModel.getInstance().addConsentModel.obtainById = mSelectedProvider.getProviderId();
                DirectiveConsentDataModel.getInstance().addConsentModel.obtainByName = mSelectedProvider.getProviderName();
            }

            if (mSelectedGivenBy != null) {
                DirectiveConsentDataModel.getInstance().addConsentModel.givenBy = mSelectedGivenBy.slug;

                // Contact details are sent only for a non-patient giver. The relationship comes
                // from the free-text field when the contact type is "other", and from the spinner
                // selection otherwise.
                if (!mSelectedGivenBy.slug.equalsIgnoreCase("patient")) {
                    if (mSelectedContactType != null) {
                        DirectiveConsentDataModel.getInstance().addConsentModel.contactType = mSelectedContactType.title;
                        if (mSelectedContactType.title.equalsIgnoreCase("other"))
                            DirectiveConsentDataModel.getInstance().addConsentModel.contactRelationship = TextUtils.getFieldText(mOtherRelationEdt);
                        else if (mSelectedRelation != null)
                            DirectiveConsentDataModel.getInstance().addConsentModel.contactRelationship = mSelectedRelation.title;
                    }
                    DirectiveConsentDataModel.getInstance().addConsentModel.contactName = TextUtils.getFieldText(mNameEdt);
                }
            }

        }
    }

    /**
     * Copies the form into the model, then runs the checks in a fixed order; the first failure
     * shows a toast and stops. Phone checks apply only when a number is present, and the
     * description is required only when the checkbox is unchecked. For example, a consent given by
     * a relative with type and relationship set but no contact name shows "Please provide contact
     * name" and sends nothing.
     */
    private void saveNewConsent() {
        updateConsentDataModel();

        // If the model is still null after the update, a new one is built straight from the form
        // fields.
        if (DirectiveConsentDataModel.getInstance().addConsentModel == null) {
            updateDataModelIfNoConsent();
        }
        if (!TextUtils.isValidValues(DirectiveConsentDataModel.getInstance().addConsentModel.status)) {
            showToast("Please select status.");
        } else if (DirectiveConsentDataModel.getInstance().isValidFax() && !TextUtils.
                isPhoneNumberLimitValid(DirectiveConsentDataModel.getInstance().addConsentModel.custodian.phone.fax)) {
            showToast("Please provide valid Fax number");
        } else if (DirectiveConsentDataModel.getInstance().isValidZipCode() && !TextUtils.
                isValidZip(DirectiveConsentDataModel.getInstance().addConsentModel.custodian.zipCode)) {
            showToast("Please provide valid Zip code");
        } else if (DirectiveConsentDataModel.getInstance().isValidEmail() && !Util.isValidMail(DirectiveConsentDataModel.getInstance().addConsentModel.custodian.email)) {
            showToast("Please provide valid email");
        } else if (!mConsentCheckBox.isChecked() && !DirectiveConsentDataModel.getInstance().isValidDescription()) {
            showToast("Please provide consent description.");
        } else if (!DirectiveConsentDataModel.getInstance().isValidStartDate()) {
            showToast("Please provide effective date.");
        } else if (DateTimeUtil.isStartDateGreater("" + mEffectiveDateET.getText(), "" + mExpiryDateET.getText())) {
            showToast("Effective date can't be after Expiry date.");

        } else if (DirectiveConsentDataModel.getInstance().isValidPhone()
                && TextUtils.isValidValues(DirectiveConsentDataModel.getInstance().addConsentModel.custodian.phone.home)
                && !TextUtils.isPhoneNumberLimitValid
                (DirectiveConsentDataModel.getInstance().addConsentModel.custodian.phone.home)) {
            showToast("Please provide valid phone number");
        } else if (DirectiveConsentDataModel.getInstance().isValidPhone()
                && TextUtils.isValidValues(DirectiveConsentDataModel.getInstance().addConsentModel.custodian.phone.mobile)
                && !TextUtils.isPhoneNumberLimitValid
                (DirectiveConsentDataModel.getInstance().addConsentModel.custodian.phone.mobile)) {
            showToast("Please provide valid mobile number");
        } else if (DirectiveConsentDataModel.getInstance().isValidPhone()
                && TextUtils.isValidValues(DirectiveConsentDataModel.getInstance().addConsentModel.custodian.phone.work)
                && !TextUtils.isPhoneNumberLimitValid
                (DirectiveConsentDataModel.getInstance().addConsentModel.custodian.phone.work)) {
            showToast("Please provide valid work number");
        } else if (DirectiveConsentDataModel.getInstance().isValidFax() && !TextUtils.
                isPhoneNumberLimitValid(DirectiveConsentDataModel.getInstance().addConsentModel.custodian.phone.fax)) {
            showToast("Please provide valid Fax number");
        } else if (!TextUtils.isValidValues(DirectiveConsentDataModel.getInstance().addConsentModel.obtainByName, DirectiveConsentDataModel.getInstance().addConsentModel.obtainById)) {
            showToast("Please select obtained by provider");
        } else if (!TextUtils.isValidValues(DirectiveConsentDataModel.getInstance().addConsentModel.givenBy)) {
            showToast("Please select given by");
        } else if (!DirectiveConsentDataModel.getInstance().addConsentModel.givenBy.equalsIgnoreCase("Patient")) {
            if (!TextUtils.isValidValues(DirectiveConsentDataModel.getInstance().addConsentModel.contactType)) {
                showToast("Please select contact by");
            } else if (!TextUtils.isValidValues(DirectiveConsentDataModel.getInstance().addConsentModel.contactRelationship)) {
                showToast("Please select relationship");
            } else if (!TextUtils.isValidValues(DirectiveConsentDataModel.getInstance().addConsentModel.contactName)) {
                showToast("Please provide contact name");
            } else {
                if (isValidAct()) {
                    imgEditConsent.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.edit_menu));
                }
                // The edit icon is reset before posting, and the request carries the patient's
                // last AWV encounter id; the result comes back to addConsentCallBack.
                mWizardService.addNewConsent(
                        getEnrollType(),
                        DirectiveConsentDataModel.getInstance().addConsentModel,
                        mSelectedPatient.lastAWEncounterId,
                        new CallBack(this, "addConsentCallBack"), true);

            }
        } else {
            if (isValidAct()) {
                imgEditConsent.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.edit_menu));
            }
            mWizardService.addNewConsent(
                    getEnrollType(),
                    DirectiveConsentDataModel.getInstance().addConsentModel,
                    mSelectedPatient.lastAWEncounterId,
                    new CallBack(this, "addConsentCallBack"), true);

        }
    }

    private String getEnrollType() {
        // "awv" when AWVUtil recognises the direction, otherwise an empty string; this value goes
        // with the metadata and add-consent requests.
        return AWVUtil.isAWVDirection(mDirection) ? "awv" : "";
    }

    /**
     * On success, the stepper step is marked done. From medication history the screen goes back;
     * otherwise editing ends and the metadata is reloaded, so the saved consent reappears as the
     * summary. The server message toast is shown whether or not the call succeeded.
     */
    public void addConsentCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {

            AWVStepperDataModel.getInstance().performStepperService(getActivity(),
                    AWVSetupUtils.StepperSlug.ADVANCE_DIRECTIVE, true, false, null);

            if (isFromMedicationHistory) {
                onCustomBackPress();
            } else {
                DirectiveConsentDataModel.getInstance().isEditing = false;
                loadEnrollmentMetaData();
                NuanceUtil.getInstance().close();

            }
        }
        showToast(ServiceUtil.getServiceMsg(Constants.getGeneralMsg()));
    }

    /**
     * Offers Modify and Delete. Modify turns on editing, swaps the icon to the cross (which then
     * acts as cancel), prefills the form and turns on speech input. Delete asks for confirmation
     * only when the active consent has a non-empty id.
     */
    private void showEditMenuDialog() {
        ArrayList<String> items = new ArrayList<>();
        items.add(EDIT_CONSENT);
        items.add(DELETE_CONSENT);

        if (!items.isEmpty()) {
            DialogUtil.showOptionDialog(getActivity(), "", items.toArray(new String[items.size()]), which -> {
                if (items.get(which).equalsIgnoreCase(EDIT_CONSENT)) {
                    DirectiveConsentDataModel.getInstance().isEditing = true;
                    imgEditConsent.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.cross_cyan));

                    populateDataForEditing();
                    enableNuance();
                } else if (items.get(which).equalsIgnoreCase(DELETE_CONSENT)) {
                    if (AdvanceDirectiveMetaModel.getInstance().isValidActiveConsent()
                            && AdvanceDirectiveMetaModel.getInstance().response.data.consent.activeConsent.id != null
                            && !AdvanceDirectiveMetaModel.getInstance().response.data.consent.activeConsent.id.isEmpty())
                        showDeleteConfirmationDialog(AdvanceDirectiveMetaModel.getInstance().response.data.consent.activeConsent.id);
                }
            });

        }
    }

    /**
     * Index 0 of the confirmation dialog is treated as yes; isDeleting is set on the shared model
     * before the delete request is sent.
     */
    private void showDeleteConfirmationDialog(String consentID) {
        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DELETE_CONSENT_CONFIRMATION_MESSAGE, which -> {
            if (which == 0) {
                DirectiveConsentDataModel.getInstance().isDeleting = true;

                mWizardService.deleteConsent(consentID, new CallBack(this, "deleteItemCallback"), true);
            }
        });
    }

    /**
     * On success, the status choice, the shared model and the saved description preference are
     * cleared, the form is reset and metadata is reloaded. The local attachment is dropped and the
     * server message is shown even when the delete fails.
     */
    public void deleteItemCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String code = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;
        if (code.equalsIgnoreCase("0")) {
            mSelectedStatus = null;
            DirectiveConsentDataModel.getInstance().addConsentModel = null;
            DocToMeApplication.prefs.setDescriptionForDirectiveConsent("");
            resetForm();
            loadEnrollmentMetaData();
        }
        deleteAttachedImage();
        showToast(message);
    }

    /**
     * Builds every spinner adapter and sets defaults: status "Active Living Will" when present;
     * title, suffix, state and country from the first entry; ACP time from getAcpTimeByKey(null).
     * Given-by falls back to patient only when nothing is chosen yet, so an earlier choice
     * survives a redraw. The contact type and relationship adapters read their lists straight from
     * the metadata.
     */
    private void setSpinnerData() {
        SpinnerUtil.setSpinnerAdapter(getActivity(), mStatusSpinner, getConsentStatusData(), item -> {
            mSelectedStatus = (MetaIdName) item.dataItem;
        });

        if (!getConsentStatusData().isEmpty()) {
            mSelectedStatus = getStatusDefaultValue();
            if (mSelectedStatus != null)
                SpinnerUtil.setSpinnerDefaultData(mStatusSpinner, mSelectedStatus.name);
        }

        SpinnerUtil.setSpinnerAdapter(getActivity(), mTitleSpinner, getTitleData(), item -> {
            mSelectedTitle = (ProblemMeta) item.dataItem;
        });
        SpinnerUtil.setSpinnerAdapter(getActivity(), mSuffixSpinner, getSuffixSpinnerData(), item -> {
            strSuffix = ((CCMMetaModel.Suffix) item.dataItem).title;
        });
        if (!getTitleData().isEmpty()) {
            mSelectedTitle = (ProblemMeta) getTitleData().get(0).dataItem;
            SpinnerUtil.setSpinnerDefaultData(mTitleSpinner, mSelectedTitle.title);
        }
        if (!getSuffixSpinnerData().isEmpty()) {
            strSuffix = ((CCMMetaModel.Suffix) getSuffixSpinnerData().get(0).dataItem).title;
            SpinnerUtil.setSpinnerDefaultData(mSuffixSpinner, strSuffix);
        }

        SpinnerUtil.setSpinnerAdapter(getActivity(), mStateSpinner, getStatesData(), item -> {
            mSelectedState = (MetaIdTitle) item.dataItem;
        });
        if (!getStatesData().isEmpty()) {
            mSelectedState = (MetaIdTitle) getStatesData().get(0).dataItem;
            SpinnerUtil.setSpinnerDefaultData(mStateSpinner, mSelectedState.id);
        }
        SpinnerUtil.setSpinnerAdapter(getActivity(), mCountrySpinner, getCountryData(), item -> {
            mSelectedCountry = (ProblemMeta) item.dataItem;
        });
        if (!getCountryData().isEmpty()) {
            mSelectedCountry = (ProblemMeta) getCountryData().get(0).dataItem;
            SpinnerUtil.setSpinnerDefaultData(mCountrySpinner, mSelectedCountry.title);
        }
        if (AdvanceDirectiveMetaModel.getInstance().isValidACPTimeData()) {
            SpinnerUtil.setSpinnerAdapter(
                    getActivity(),
                    mAcpTimeSpinner,
                    SpinnerUtil.getSpinnerData(AdvanceDirectiveMetaModel.getInstance().response.data.consent.acpTimes),
                    item -> {
                        mSelectedAcpTime = (AdvanceDirectiveMetaModel.ACPTime) item.dataItem;
                    });
            mSelectedAcpTime = CCMWizardUtils.getAcpTimeByKey(null);
            SpinnerUtil.setSpinnerDefaultData(mAcpTimeSpinner, mSelectedAcpTime.val);
        }

        SpinnerUtil.setSpinnerAdapter(getActivity(), mGivenBySpinner,
                SpinnerUtil.getSpinnerData(GiverByDataModel.getInstance().getGivenByList()), item -> {
                    this.mSelectedGivenBy = (GiverByDataModel.GivenBy) item.dataItem;

                    toggleSupportView(false);
                    if (!mSelectedGivenBy.slug.equalsIgnoreCase("patient")) {
                        toggleSupportView(true);

                    }
                });

        // The patient default also hides the support block, because a patient giver needs no
        // contact details.
        if (mSelectedGivenBy == null) {
            mSelectedGivenBy = GiverByDataModel.getInstance().getObjectBySlug("patient");
            SpinnerUtil.setSpinnerDefaultData(mGivenBySpinner, mSelectedGivenBy.title);
            toggleSupportView(false);

        }

        SpinnerUtil.setSpinnerAdapter(getActivity(), mContactTypeSpinner,
                SpinnerUtil.getSpinnerData(AdvanceDirectiveMetaModel.getInstance().response.data.consent.contactTypes), item -> {

                    this.mSelectedContactType = (ProblemMeta) item.dataItem;
                    toggleOtherView(false);

                    if (mSelectedContactType != null && mSelectedContactType.title.equalsIgnoreCase("other")) {
                        toggleOtherView(true);


                    }
                });
        SpinnerUtil.setSpinnerAdapter(getActivity(), mRelationshipSpinner,
                SpinnerUtil.getSpinnerData(AdvanceDirectiveMetaModel.getInstance().response.data.consent.relationshipList), item -> {

                    mSelectedRelation = (RelationShip) item.dataItem;


                });

    }

    /**
     * Scans the whole status list ignoring case, so the last matching entry wins; it returns null
     * when none matches and the spinner then keeps no default.
     */
    private MetaIdName getStatusDefaultValue() {
        MetaIdName metaIdName = null;
        for (SpinnerItem item : getConsentStatusData()) {
            if (item.displayItem.get("title").equalsIgnoreCase("Active Living Will")) {
                metaIdName = (MetaIdName) item.dataItem;
            }
        }
        return metaIdName;
    }

    /**
     * Rebuilt on each call from the current metadata. Each item shows the status name under the
     * "title" key and carries the status object; the list is empty when the metadata is missing or
     * invalid.
     */
    private ArrayList<SpinnerItem> getConsentStatusData() {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
        if (AdvanceDirectiveMetaModel.getInstance().isValidConsentStatusData()) {
            for (MetaIdName problemType : AdvanceDirectiveMetaModel.getInstance().response.data.consent.status) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.displayItem.put("title", problemType.name);
                spinnerItem.dataItem = problemType;
                spinnerItems.add(spinnerItem);
            }
        }
        return spinnerItems;
    }

    private ArrayList<SpinnerItem> getTitleData() {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
        if (AdvanceDirectiveMetaModel.getInstance().isValidTitleData()) {
            for (ProblemMeta problemType : AdvanceDirectiveMetaModel.getInstance().response.data.consent.title) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.displayItem.put("title", problemType.title);
                spinnerItem.dataItem = problemType;
                spinnerItems.add(spinnerItem);
            }
        }
        return spinnerItems;
    }

    /**
     * Suffixes come from CCMMetaModel, a separate singleton that loadEnrollmentMetaData neither
     * clears nor reloads.
     */
    private ArrayList<SpinnerItem> getSuffixSpinnerData() {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
        if (CCMMetaModel.getInstance().isValidSuffixData()) {
            for (CCMMetaModel.Suffix suffix : CCMMetaModel.getInstance().response.data.demographics.suffixList) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.dataItem = suffix;
                spinnerItem.displayItem.put("title", suffix.title);
                spinnerItems.add(spinnerItem);
            }
        }
        return spinnerItems;
    }

    /**
     * The state spinner displays each state's id instead of a title, and setSpinnerData sets its
     * default text with the id as well.
     */
    private ArrayList<SpinnerItem> getStatesData() {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
        if (AdvanceDirectiveMetaModel.getInstance().isValidStateData()) {
            for (MetaIdTitle problemType : AdvanceDirectiveMetaModel.getInstance().response.data.consent.states) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.displayItem.put("title", problemType.id);
                spinnerItem.dataItem = problemType;
                spinnerItems.add(spinnerItem);
            }
        }
        return spinnerItems;
    }

    private ArrayList<SpinnerItem> getCountryData() {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
        if (AdvanceDirectiveMetaModel.getInstance().isValidCountryData()) {
            for (ProblemMeta problemType : AdvanceDirectiveMetaModel.getInstance().response.data.consent.country) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.displayItem.put("title", problemType.title);
                spinnerItem.dataItem = problemType;
                spinnerItems.add(spinnerItem);
            }
        }
        return spinnerItems;
    }


    /**
     * Fills the read-only summary. Any type other than written is labelled Verbal. A missing
     * description shows "Not Available". Stored year-month-day dates are shown as month/day/year,
     * and the expiry reads "To Date" when missing or when conversion gives an empty string. ACP
     * time is shown only for a verbal consent.
     */
    private void setActiveConsentData() {
        if (DirectiveConsentDataModel.getInstance().isDataValid()) {
            String type = "";
            if (DirectiveConsentDataModel.getInstance().isValidConsentType() &&
                    DirectiveConsentDataModel.getInstance().addConsentModel.type.equalsIgnoreCase(TYPE_WRITTEN)) {
                type = "Written";
            } else {
                type = "Verbal";
            }
            String description = DirectiveConsentDataModel.getInstance().isValidDescription()
                    && DirectiveConsentDataModel.getInstance().addConsentModel.description != null
                    ? DirectiveConsentDataModel.getInstance().addConsentModel.description : "Not Available";

            mAQuery.id(R.id.imgDocument).gone();
            // The document icon is shown, and opens the attachment viewer, only when the consent
            // has a file id.
            if (DirectiveConsentDataModel.getInstance().addConsentModel != null && TextUtils.isValidValues(DirectiveConsentDataModel.getInstance().addConsentModel.fileUuid)) {
                mAQuery.id(R.id.imgDocument).visible();
                mAQuery.id(R.id.imgDocument).clicked(v ->
                {
                    ViewConsentAttachmentDialog.newInstance(DirectiveConsentDataModel.getInstance().addConsentModel.fileUuid,
                            TextUtils.getFileTypeFromPath(DirectiveConsentDataModel.getInstance().addConsentModel.fileType)).show(getActivity().getSupportFragmentManager(), "Dialog");

                });
            }
            // The status line ends up hidden and is shown again only when the model carries status
            // text.
            mAQuery.id(R.id.tv_status).visible().gone();
            if (TextUtils.isValidValues(DirectiveConsentDataModel.getInstance().addConsentModel.statusText)) {
                mAQuery.id(R.id.tv_status).visible().text(DirectiveConsentDataModel.getInstance().addConsentModel.statusText);
            }
            mAQuery.id(R.id.consentType).text(TextUtils.getDifferentFontText("Type: ", type));
            mAQuery.id(R.id.activeDescription).text(TextUtils.getDifferentFontText("Description: ", description));

            if (DirectiveConsentDataModel.getInstance().isValidStartDate()) {
                String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd",
                        "MM/dd/yyyy", DirectiveConsentDataModel.getInstance().addConsentModel.startDate);
                mAQuery.id(R.id.activeEffectiveDate).visible().text(TextUtils.getDifferentFontText("Effective Date: ", date));

            } else {
                mAQuery.id(R.id.activeEffectiveDate).gone();
            }
            if (DirectiveConsentDataModel.getInstance().isValidEndDate()) {
                String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd",
                        "MM/dd/yyyy", DirectiveConsentDataModel.getInstance().addConsentModel.endDate);
                if (!date.isEmpty()) {
                    mAQuery.id(R.id.activeEndDate).visible().text(TextUtils.getDifferentFontText("Expiry Date: ", date));

                } else {
                    mAQuery.id(R.id.activeEndDate).visible().text(TextUtils.getDifferentFontText("Expiry Date: ", "To Date"));
                }
            } else {
                mAQuery.id(R.id.activeEndDate).visible().text(TextUtils.getDifferentFontText("Expiry Date: ", "To Date"));

            }

            mAQuery.id(R.id.activeACPText).gone();
            mAQuery.id(R.id.tv_acp_time).gone();

            if (type.equalsIgnoreCase("Verbal")) {
                mAQuery.id(R.id.activeACPText).visible();
                mAQuery.id(R.id.tv_acp_time).visible().text(TextUtils.getDifferentFontText("ACP Time: ", DirectiveConsentDataModel.getInstance().addConsentModel.acpTime));

            }
            if (TextUtils.isValidValues(DirectiveConsentDataModel.getInstance().addConsentModel.obtainByName)) {
                mAQuery.id(R.id.tv_obtained_by).text(TextUtils.getDifferentFontText("Obtained By: ", DirectiveConsentDataModel.getInstance().addConsentModel.obtainByName));

            }

            // AdvanceDirectiveUtil works out the given-by label; the line is set only when that
            // text is valid.
            String givenBy = AdvanceDirectiveUtil.getGivenByText();
            if (TextUtils.isValidValues(givenBy)) {
                mAQuery.id(R.id.tv_given_by).text(TextUtils.getDifferentFontText("Given By: ", givenBy));
            }


        }
    }

    /**
     * Returns null, so the stepper may move on, only when an active consent exists and no edit is
     * in progress. Otherwise it starts a save and returns an error with an empty message, which
     * keeps the stepper on this step while the request runs.
     */
    @Override
    public VerificationError verifyStep() {
        if (AdvanceDirectiveMetaModel.getInstance().isValidActiveConsent() && !DirectiveConsentDataModel.getInstance().isEditing)
            return null;
        saveNewConsent();
        return new VerificationError("");
    }

    /**
     * Each time the step is shown, the screen is redrawn from the shared flags and model, which
     * the viewer and other steps may have changed.
     */
    @Override
    public void onSelected() {
        settingUpConsent();

    }

    /**
     * Called by ImageCaptureUtil after a camera capture while this fragment is registered between
     * onResume and onStop; the file is uploaded and labelled with a timestamp name.
     */
    @Override
    public void captureImage(File mFile) {
        uploadImageWithProgress(TYPE_IMAGE, mFile);
        String dateRecorded = "File-" + DateTimeUtil.getTimeStampForFileName();
        mAQuery.id(R.id.tvDocumentName).text(dateRecorded);
    }

    /**
     * Resets the progress bar to a 0 to 100 range and disables Save until uploadImageFileCallBack
     * enables it again.
     */
    private void uploadImageWithProgress(String fileType, File mFile) {

        final FrameLayout frameLayout = (FrameLayout) mAQuery.id(R.id.imageProgressBar).getView();
        final ProgressBar connectProgressBar = (ProgressBar) frameLayout.findViewById(R.id.connectProgressBar);
        connectProgressBar.setProgress(0);
        connectProgressBar.setMax(100);
        connectProgressBar.setVisibility(View.VISIBLE);
        mAQuery.id(R.id.imageProgressBar).visible();
        final TextView tvConnectProgress = (TextView) frameLayout.findViewById(R.id.tvConnectProgress);
        mAQuery.id(R.id.btnSave).enabled(false);
        new FeedService(getActivity()).uploadConsentDocument(fileType, mFile, new CallBack(this, "uploadImageFileCallBack"), connectProgressBar, (bytesWritten, totalSize) -> {
            // Multiplying by 100L first keeps the arithmetic in long and keeps integer precision,
            // so 512 of 2048 bytes gives 51200 / 2048 = 25 percent.
            int progress = (int) (100L * bytesWritten / totalSize);
            tvConnectProgress.setText(Integer.toString(progress) + "%");
            tvConnectProgress.setVisibility(View.VISIBLE);
            Logger.log("loading..." + progress + "::" + totalSize + "::" + bytesWritten);

        });
    }

    /**
     * On success, the attachment id and server path are stored; the model's fileUuid is updated at
     * once only when the model is valid, the local image file is deleted and the attached row is
     * shown. Save is enabled again on success and on failure.
     */
    public void uploadImageFileCallBack(Object caller, Object model) {
        UploadFileModel.getInstance().setList((UploadFileModel) model);
        if (("" + UploadFileModel.getInstance().response.code).equalsIgnoreCase("0")) {
            imageAttachmentId = UploadFileModel.getInstance().response.data.attachmentId;
            mFileType = UploadFileModel.getInstance().response.data.path;
            if (DirectiveConsentDataModel.getInstance().isDataValid()) {
                DirectiveConsentDataModel.getInstance().addConsentModel.fileUuid = imageAttachmentId;
            }
            Logger.log("Image Attachment id : " + imageAttachmentId);
            ImageCaptureUtil.getInstance().deleteImageFile(getActivity());
            onCompleteImageUploading();
        } else {
            Logger.log("Image Attachment error : ");
        }
        mAQuery.id(R.id.btnSave).enabled(true);
    }

    /**
     * On Complete image uploading
     */
    private void onCompleteImageUploading() {
        // Shows the attached-file row and hides both the progress overlay and the attach link, so
        // only one attachment is offered at a time.
        mAQuery.id(R.id.rlAttachedImage).visible();
        mAQuery.id(R.id.imageProgressBar).invisible();
        mAQuery.id(R.id.tvAttachImage).invisible();

    }

    /**
     * Camera results for the two listed request codes go to ImageCaptureUtil, which later calls
     * captureImage. A file from the picker is checked against restricted types and uploaded with
     * Save disabled until eFaxAttachmentCallBack.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == CameraUtil.RESULT_OK) {
            if (requestCode == 2012 || requestCode == 1888) {
                DocToMeApplication.prefs.setUploadingConsent(false);
                ImageCaptureUtil.getInstance().handleImageAfterCapture(getActivity(), resultCode, requestCode, data,
                        mAQuery, R.id.attachedImgView, IMG_WIDTH, IMG_HEIGHT);

            } else {
                if (requestCode == 0 && data != null) {//File selected from picker
                    String filePath = ImageUtil.getPickerFilePath(data);
                    String fileName = ImageUtil.getPickerFileName(data);
                    if (AdvanceDirectiveUtil.isRestrictedFile(TextUtils.getFileTypeFromPath(fileName))) {
                        showToast("Please attach a valid file.");
                        return;
                    } else if (!fileName.isEmpty() && !filePath.isEmpty()) {
                        try {
                            mAQuery.id(R.id.btnSave).enabled(false);
                            // The upload path is built by joining the picker's path and file name,
                            // and any exception is logged and shown as a toast, leaving Save
                            // disabled.
                            new PatientService(getActivity()).uploadEFaxFile(new File(filePath + fileName), new CallBack(this, "eFaxAttachmentCallBack"));
                        } catch (Exception e) {
                            Logger.logException(e);
                            showToast("Error: " + e.getMessage());
                        }

                    }
                }
            }
        }
        // Turns off the app lock-out flag after the external picker or camera returns.
        DocToMeApplication.prefs.enableLockOutFromApp(false);
    }

    /**
     * Success needs code "0" and a data object. A file upload has no thumbnail, so a placeholder
     * image is shown. Save is enabled again either way.
     */
    public void eFaxAttachmentCallBack(Object callie, Object model) {
        UploadFileModel.getInstance().setList((UploadFileModel) model);
        String code = "" + UploadFileModel.getInstance().response.code;

        if (code.equalsIgnoreCase("0") && UploadFileModel.getInstance().response.data != null) {
            imageAttachmentId = UploadFileModel.getInstance().response.data.attachmentId;
            mFileType = UploadFileModel.getInstance().response.data.path;
            String dateRecorded = "File-" + DateTimeUtil.getTimeStampForFileName();
            mAQuery.id(R.id.tvDocumentName).text(dateRecorded);
            mAQuery.id(R.id.attachedImgView).getImageView().setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.device_placeholder));
            onCompleteImageUploading();
        }
        mAQuery.id(R.id.btnSave).enabled(true);


    }

    /**
     * Only the confirm-yes answer removes the attachment, and only when isImage is true.
     */
    private void deAttachFileConfirmationAlert(final boolean isImage) {
        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DELETE_ATTACHMENT_MESSAGE, which -> {
            if (which == DialogUtil.CONFIRM_YES) {
                if (isImage) {
                    deleteAttachedImage();
                }

            }
        });
    }

    /**
     * Clears only the local attachment fields and the upload views; the model's fileUuid changes
     * on the next updateConsentDataModel, which copies the empty id for a written consent.
     */
    private void deleteAttachedImage() {
        imageAttachmentId = "";
        mFileType = "";
        mAQuery.id(R.id.tvAttachImage).visible();
        mAQuery.id(R.id.rlAttachedImage).invisible();
        mAQuery.id(R.id.imageProgressBar).invisible();

    }

    /**
     * Speech input is turned off for the dates, names, address, phones and email, and turned on
     * only for the description.
     */
    private void enableNuance() {
        disableSpeechViewNew(mEffectiveDateET, mExpiryDateET, mFirstNameET, mMiddleNameET, mLastNameET,
                mAddress1ET, mAddress2ET, mCityET, mZipCodeET, mMobileNoET, mPhoneHomeET, mWorkExt,
                mPhoneWorkET, mFaxET, mEmailET);

        enableSpeechView(mDescriptionET);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on resume and clearing on stop means camera results go only to this fragment
        // while it is visible.
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);
    }

    @Override
    public void onStop() {
        ImageCaptureUtil.getInstance().setCaptureImageListener(null);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Closes any speech session before the fragment is destroyed.
        NuanceUtil.getInstance().close();
        super.onDestroy();
    }

    /**
     * Each field's mask listener writes the number it passes back into the string chosen by key;
     * those strings, not the field text, are what get saved.
     */
    private void setPhoneMasking(EditText editText, String text, final PhoneOptions key) {
        PhoneNumberMaskUtil.setMaskListener(editText, text, new PhoneNumberMaskListener() {
            @Override
            public void passPhoneNumber(String phoneNumber) {

                switch (key) {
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
     * Clears the checkbox (its listener sets the type back to written), the title, suffix and
     * state spinner text, and the custodian fields. The status spinner, description and dates are
     * not reset here.
     */
    private void resetForm() {
        mConsentCheckBox.setChecked(false);
        SpinnerUtil.setSpinnerDefaultData(mTitleSpinner, "");
        SpinnerUtil.setSpinnerDefaultData(mSuffixSpinner, "");
        SpinnerUtil.setSpinnerDefaultData(mStateSpinner, "");
        mFirstNameET.setText("");
        mMiddleNameET.setText("");
        resetEditText(mFirstNameET, mMiddleNameET, mLastNameET,
                mAddress1ET, mAddress2ET, mCityET, mZipCodeET, mEmailET,
                mMobileNoET, mPhoneHomeET, mPhoneWorkET, mWorkExt,
                mFaxET);

        enableNuance();
    }

    private void resetEditText(EditText... editTexts) {
        for (EditText editText : editTexts) {
            editText.setText("");
        }
    }

    /**
     * While the keyboard is showing, the Save button is hidden; it comes back when the keyboard
     * closes.
     */
    @Override
    public void showHideKeyboard(boolean isShow) {
        if (isShow) {
            mAQuery.id(R.id.btnSave).gone();
        } else {
            mAQuery.id(R.id.btnSave).visible();
        }
    }
}
