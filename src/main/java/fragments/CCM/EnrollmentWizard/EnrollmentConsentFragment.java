/*
 * Drives the consent step of an enrollment wizard. It shows either a read-only summary of the
 * patient's active consent or a verbal/written consent form, copies the form into the shared
 * PlanConsentDataModel singleton, validates it and sends it through WizardService. The direction
 * passed to newInstance picks the variant (CCM, RPM, history, standalone written or verbal), which
 * sets the label, the bottom buttons, the enroll type and what a successful save does next. Server
 * metadata in EnrollmentMetaModel fills the spinners and supplies the active consent. After each
 * save or delete the metadata is reloaded, and updateOnLoadMeta rebuilds the screen and may
 * advance the wizard. The edit flag, the delete flag and the consent model live in singletons, so
 * they persist between calls and between fragment instances.
 */
package fragments.CCM.EnrollmentWizard;

import activities.DocToMeApplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.stepstone.stepper.VerificationError;

import fragments.AWV.ConsentUtil;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.EnrollmentWizard.models.AddConsentModel;
import fragments.CCM.EnrollmentWizard.models.PlanConsentDataModel;
import fragments.CCM.PlanWizard.CCMWizardUtils;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.EnrollmentMetaModel;
import fragments.CCM.PlanWizard.models.GiverByDataModel;
import fragments.CCM.PlanWizard.models.MetaIdName;
import fragments.CCM.PlanWizard.models.MetaIdTitle;
import fragments.CCM.PlanWizard.models.ProblemMeta;
import fragments.CCM.PlanWizard.models.RelationShip;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.CCM.support.model.PhoneOptions;
import fragments.Demographic.Consent.ConsentUtils;
import fragments.Demographic.Consent.models.ConsentCategoryModel;
import fragments.RemoteMonitoring.util.RPMUtil;

import interfaces.CaptureImageListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import models.GeneralModel;
import models.Provider;
import models.UploadFileModel;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.evsarix.carecinch.R;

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
import util.utilities.NavigationDirections;
import util.utilities.NuanceUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Implements CaptureImageListener so that ImageCaptureUtil can hand a captured file to
 * captureImage while this fragment is registered in onResume. verifyStep and onSelected are the
 * wizard hooks that drive saving and rebuilding.
 */
public class EnrollmentConsentFragment extends CCMWizardBaseFragment implements CaptureImageListener {

    private EditText mExpiryDateET, mEffectiveDateET;
    /**
     * Custodian and support-contact inputs. The phone inputs are masked, and the saved phone
     * values come from the number fields that the mask listeners fill, not from getText.
     */
    private EditText mFirstNameET, mMiddleNameET, mLastNameET, mAddress1ET, mAddress2ET, mCityET, mZipCodeET, mMobileNoET, mPhoneHomeET, mPhoneWorkET, mFaxET, mEmailET, mWorkExt, mOtherRelationEdt, mNameEdt;
    private EditText mDescriptionET;
    private ImageView imgEditConsent;
    private TextView mConsentDurationTV;
    private MaterialSpinner mStatusSpinner, mTypeSpinner, mSuffixSpinner, mTitleSpinner, mStateSpinner, mRelationshipSpinner, mGivenBySpinner, mContactTypeSpinner;
    /**
     * Selections restored while editing or picked in spinners. When one is null,
     * updateConsentDataModel leaves the matching model field as it was, except the custodian
     * title, which falls back to Mr.
     */
    private ProblemMeta mSelectedTitle, mSelectedCountry, mSelectedContactType;
    private GiverByDataModel.GivenBy mSelectedGivenBy;
    private RelationShip mSelectedRelation;
    private MetaIdTitle mSelectedState;
    private MetaIdName mSelectedStatus, mSelectedType;
    /**
     * Consent type strings, compared case-insensitively with the model's type everywhere below.
     */
    private final String TYPE_VERBAL = "verbal";
    private final String TYPE_WRITTEN = AppHint.WRITTEN;
    private final String DELETE_CONSENT = "Delete Consent";
    private final String EDIT_CONSENT = "Modify Consent";
    private final String DELETE_CONSENT_CONFIRMATION_MESSAGE = "Do you really want to delete consent?";
    /**
     * Not final because initializeUIControls overwrites it for each direction. It is the default
     * description that new consents start with.
     */
    private String CCM_CONSENT = "CCM Consent";
    /**
     * Placeholder text in the expiry field. The code that reads that field treats this text as
     * meaning no expiry date was chosen.
     */
    private final String SELECT_EXPIRY_DATE = "Select Date";
    private final String TYPE_IMAGE = "image";
    private final String TYPE_DOCUMENT = "file";
    private final String DELETE_ATTACHMENT_MESSAGE = "Are you sure you want to remove this Attachment?";
    private LinearLayout mActiveConsentPanel, mVerbalConsentPanel;
    private RadioGroup mRadioGroupConsent;
    private NavigationDirections mNavigationDirections;
    private WizardService mWizardService;
    /**
     * Type of the consent being entered. It is changed by the radio listener, by a fixed
     * standalone direction or by restoring an edit, and updateOnLoadMeta resets it to verbal on
     * every metadata reload.
     */
    private String mConsentType = TYPE_VERBAL;
    /**
     * Target size passed to ImageCaptureUtil when it draws a captured image into attachedImgView.
     */
    private final float IMG_WIDTH = 19.5F;
    private final float IMG_HEIGHT = 14.3F;
    /**
     * Server attachment id and path of the uploaded document. Empty strings mean no attachment.
     * updateConsentDataModel copies both into the model for written consents only.
     */
    private String imageAttachmentId = "";
    private String mFileType = "";
    /**
     * Title of the chosen suffix, sent through TextUtils.getFormatText when it is copied into the
     * custodian.
     */
    private String strSuffix = "";
    /**
     * True from the first RPM metadata request until updateOnLoadMeta has run once, so that the
     * initial load does not push the wizard to its next step.
     */
    private boolean firstRPMLoad = false;
    /**
     * Numbers reported by the phone mask listeners. These, not the raw field text, become the
     * custodian phone numbers.
     */
    private String mHomeNumber = "";
    private String mMobileNumber = "";
    private String mWorkNumber = "";
    private String mFaxNumber = "";
    /**
     * Comes from the key argument. When set, type and status spinners are filled from the consent
     * category list and must both be chosen before a save.
     */
    private boolean mIsObGyn = false;
    private ExpandableLayout mExpandableLayout;

    /**
     * Provider chosen in the Obtained By search, or the default built from
     * ProviderUtil.getProviderInfo. Its id and name are copied into obtainById and obtainByName on
     * save.
     */
    private ProviderSearchModel mSelectedProvider;
    private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider mObtainedByUserLayout;

    /**
     * Stores the direction under direction_key and the ObGyn flag under key. onCreate reads them
     * back with the same keys, so the names must stay in step.
     */
    public static EnrollmentConsentFragment newInstance(NavigationDirections direction, boolean isObGyn) {
        EnrollmentConsentFragment fragment = new EnrollmentConsentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("direction_key", direction);
        bundle.putBoolean("key", isObGyn);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selected patient is read once here. Its pid is used by every save and metadata load
        // below, so a patient must already be selected when this fragment is created.
        mWizardService = new WizardService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Without arguments the direction stays null, so isFromHistory and isFromCCM return false
        // and the standalone written/verbal setup is not applied.
        if (isValidArgs()) {
            mNavigationDirections = (NavigationDirections) getSerialize("direction_key");
            mIsObGyn = getArgBool("key");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_consent, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        // Keeps this fragment instance across configuration changes, so fields such as the
        // attachment id and the selections survive a rotation.
        setRetainInstance(true);
        initializeUIControls();
        // Shows the type, status and description controls right away. setSpForObGyn fills the two
        // spinners once ConsentUtils delivers the category list.
        if (mIsObGyn) {
            showView(mAQuery, R.id.sp_type, R.id.spinnerStatus, R.id.etConsentDescription);
            ConsentUtils.getInstance().getConsentCatList(getAct(), true, this::setSpForObGyn);
        }
        // The RPM flow loads fresh metadata first and builds the view in updateOnLoadMeta, and
        // firstRPMLoad stops that first build from advancing the wizard. Other flows build
        // directly from the metadata and model already held in the singletons.
        if (RPMUtil.isFromRpmEnrollment(mNavigationDirections)) {
            firstRPMLoad = true;
            getEnrollmentMetaData();
        } else {
            settingUpConsent();
        }
        // Tapping the attachment thumbnail first copies the form into the model and sets isEditing
        // and isViewDocument. When this view is rebuilt, settingUpConsent then refills the form
        // instead of showing the summary.
        mAQuery.id(R.id.attachedImgView).clicked(view1 -> {
            if (isValidAct() && getAct().getSupportFragmentManager() != null) {
                updateConsentDataModel();
                PlanConsentDataModel.getInstance().isEditing = true;
                PlanConsentDataModel.getInstance().isViewDocument = true;
                ViewConsentAttachmentDialog.newInstance(PlanConsentDataModel.getInstance().addConsentModel.fileUuid,
                        TextUtils.getFileTypeFromPath(PlanConsentDataModel.getInstance().addConsentModel.fileType)).show(getAct().getSupportFragmentManager(), "Dialog");
            }
        });
    }

    /**
     * Chooses one of four layouts from the shared model. Editing with valid data (or while viewing
     * a document) fills the form; editing without data shows an empty form; not editing with a
     * valid model shows a read-only summary; otherwise a new-consent form with defaults is shown.
     * The radio listener is detached first, so the check calls here move the buttons without
     * changing mConsentType or toggling panels.
     */
    private void settingUpConsent() {
        mRadioGroupConsent.setOnCheckedChangeListener(null);
        if (PlanConsentDataModel.getInstance().isEditing) {
            // isViewDocument lets the form be rebuilt after the attachment viewer even when
            // isDataValid fails. populateDataForEditing itself fills nothing in that case.
            if (PlanConsentDataModel.getInstance().isDataValid() || PlanConsentDataModel.getInstance().isViewDocument) {
                populateDataForEditing();
                imgEditConsent.setVisibility(View.VISIBLE);
            } else {
                mActiveConsentPanel.setVisibility(View.GONE);
                mVerbalConsentPanel.setVisibility(View.VISIBLE);
                imgEditConsent.setVisibility(View.GONE);
                setSpinnerData();
            }
        } else {
            if (PlanConsentDataModel.getInstance().isDataValid()) {
                // Read-only summary: date inputs, status, custodian, upload and user pickers are
                // hidden, and the edit icon is the only way into editing or deleting.
                setActiveConsentData();
                mActiveConsentPanel.setVisibility(View.VISIBLE);
                showHideDateControls(false);
                mAQuery.id(R.id.spinnerStatus).gone();
                mVerbalConsentPanel.setVisibility(View.GONE);
                mConsentDurationTV.setVisibility(View.GONE);
                imgEditConsent.setVisibility(View.VISIBLE);
                mAQuery.id(R.id.llCustodianParentView).gone();
                mAQuery.id(R.id.tvCustodianTitle).gone();
                mAQuery.id(R.id.rlUploadDocumentView).gone();
                mAQuery.id(R.id.ll_users).gone();
            } else {
                // New consent: enables speech input for the description and starts with today's
                // effective date, the expiry placeholder and the description for the current
                // direction.
                enableNuance();
                mActiveConsentPanel.setVisibility(View.GONE);
                mVerbalConsentPanel.setVisibility(View.VISIBLE);
                showHideDateControls(true);
                mDescriptionET.setText(CCM_CONSENT);
                mEffectiveDateET.setText(DateTimeUtil.getCurrentDate(true));
                mExpiryDateET.setText(SELECT_EXPIRY_DATE);
                mConsentDurationTV.setVisibility(View.VISIBLE);
                mConsentDurationTV.setText(getString(R.string.initial_consent_text));
                // A type already stored in the model decides which radio button starts checked.
                // Any other case starts as verbal.
                if (PlanConsentDataModel.getInstance().isValidNewConsentType()) {
                    if (PlanConsentDataModel.getInstance().addConsentModel.type.equalsIgnoreCase(TYPE_WRITTEN)) {
                        mRadioGroupConsent.check(R.id.radioWritten);
                    } else {
                        mRadioGroupConsent.check(R.id.radioVerbal);
                    }
                } else {
                    mRadioGroupConsent.check(R.id.radioVerbal);
                }
                imgEditConsent.setVisibility(View.GONE);
                setSpinnerData();
                // Applies the default Obtained By provider only in this new-consent branch. The
                // editing branch sets it inside populateDataForEditing.
                setDefaultObtainedBy();
                // The given-by and obtained-by pickers are shown here only for RPM.
                // populateDataForEditing shows them in every flow.
                if (RPMUtil.isFromRpmEnrollment(mNavigationDirections)) {
                    mAQuery.id(R.id.ll_users).visible();
                }
            }
        }
        // Reattached only after all programmatic checks, so from now on only user taps change
        // mConsentType.
        mRadioGroupConsent.setOnCheckedChangeListener(mRadioCheckChangedListener);
    }

    /**
     * Builds the Obtained By selection from ProviderUtil.getProviderInfo when that returns a
     * provider. mSelectedProvider is shown in the search layout only when both its id and name are
     * valid.
     */
    private void setDefaultObtainedBy() {
        Provider provider = ProviderUtil.getProviderInfo();
        if (provider != null) {
            mSelectedProvider = new ProviderSearchModel();
            mSelectedProvider.setProviderId(provider.id);
            mSelectedProvider.setProviderName(provider.name);
            mSelectedProvider.setProviderSpecialty(provider.specialty);
        }
        if (TextUtils.isValidValues(mSelectedProvider.getProviderId(), mSelectedProvider.getProviderName())) {
            mObtainedByUserLayout.setDefaultProvider(mSelectedProvider);
        }
    }

    /**
     * Also toggles the description input, since the summary layout hides all three and the form
     * layouts show all three.
     */
    private void showHideDateControls(boolean show) {
        if (show) {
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
     * Fallback used by saveNewConsent when the model is still null. It builds a fresh
     * AddConsentModel from the type, patient, description, first consent category and the two date
     * fields. Dates are converted from the MM/dd/yyyy shown in the fields to yyyy-MM-dd.
     */
    private void updateDataModelIfNoConsent() {
        PlanConsentDataModel.getInstance().addConsentModel = new AddConsentModel();
        PlanConsentDataModel.getInstance().addConsentModel.type = mConsentType;
        PlanConsentDataModel.getInstance().addConsentModel.pid = mSelectedPatient.pid;
        PlanConsentDataModel.getInstance().addConsentModel.description = "" + mDescriptionET.getText();
        // The category id is always the first entry of the metadata's consent type list, and only
        // when that list passes isValidCategoryData.
        if (EnrollmentMetaModel.getInstance().isValidCategoryData()) {
            PlanConsentDataModel.getInstance().addConsentModel.categoryId = EnrollmentMetaModel.getInstance().response.data.consent.type.get(0).id;
        }
        PlanConsentDataModel.getInstance().addConsentModel.startDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", "" + mEffectiveDateET.getText());
        String expiryDate = "" + mExpiryDateET.getText();
        // The expiry is skipped while the field still reads To Date or any text containing Select,
        // so endDate stays unset for an open-ended consent.
        if (!expiryDate.equalsIgnoreCase("To Date") && !expiryDate.contains("Select")) {
            PlanConsentDataModel.getInstance().addConsentModel.endDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", "" + mExpiryDateET.getText());
        }
    }

    /**
     * Opens a date picker that writes straight into the effective date field.
     */
    private final View.OnClickListener mStartDateListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEffectiveDateET, false, true);
        }
    };

    /**
     * Registers a date-set callback before opening the picker, so each chosen expiry recomputes
     * the duration line from both fields. A later effective date shows an error text; otherwise
     * the line reads Duration: followed by DateCalculator's result. An empty or placeholder expiry
     * leaves the line unchanged.
     */
    private final View.OnClickListener mExpiryDateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                String startDate = "" + mEffectiveDateET.getText();
                String endDate = "" + mExpiryDateET.getText();
                if (!endDate.isEmpty() && !endDate.equalsIgnoreCase(SELECT_EXPIRY_DATE)) {
                    if (DateTimeUtil.isStartDateGreater(startDate, endDate)) {
                        mConsentDurationTV.setText("Effective date can't be greater than expiry date.");
                    } else {
                        mConsentDurationTV.setText(TextUtils.getDifferentFontText("Duration: ", DateCalculator.getConsentDuration(startDate, endDate)));
                    }
                }
            });
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mExpiryDateET, true, false);
        }
    };

    /**
     * Keeps mConsentType in step with the radio buttons. The written-only controls (custodian,
     * upload, status) are shown for written and hidden for verbal.
     */
    private final RadioGroup.OnCheckedChangeListener mRadioCheckChangedListener = (radioGroup, id) -> {
        if (id == R.id.radioVerbal) {
            mConsentType = TYPE_VERBAL;
            toggleConsentType(true);
        } else if (id == R.id.radioWritten) {
            mConsentType = TYPE_WRITTEN;
            toggleConsentType(false);
        }
    };

    /**
     * Binds every view and wires its listeners each time the view is created. The direction block
     * near the end overwrites CCM_CONSENT after the description has already been set to the CCM
     * default; settingUpConsent later writes the direction's value into the new-consent form.
     */
    private void initializeUIControls() {
        mRadioGroupConsent = (RadioGroup) mAQuery.id(R.id.radioGroupConsent).getView();
        mActiveConsentPanel = getLinearLayout(R.id.activeConsentPanel, mAQuery);
        mVerbalConsentPanel = getLinearLayout(R.id.verbalConsentPanel, mAQuery);
        mStatusSpinner = getSpinner("Status", R.id.spinnerStatus, true, null);
        mTypeSpinner = getSpinner("Type", R.id.sp_type, true, null);
        mTitleSpinner = getSpinner("Title", R.id.spinnerTitle, false, null);
        mSuffixSpinner = getSpinner("Suffix", R.id.spSuffix, false, null);
        mStateSpinner = getSpinner("State", R.id.spinnerCustodianState, false, null);
        mDescriptionET = Util.getFloatingLabelCommentInput(mAQuery, "Description", R.id.etConsentDescription, false);
        mDescriptionET.setText(CCM_CONSENT);
        mDescriptionET.setMaxLines(5);
        mEffectiveDateET = Util.getDisableFloatingInput(mAQuery, "Effective Date", R.id.etFromDate, true, null, true);
        mEffectiveDateET.setText(DateTimeUtil.getCurrentDate(true));
        // The callback passed here resets the duration line to the initial consent text.
        mExpiryDateET = Util.getDisableFloatingInput(mAQuery, "Expiry Date", R.id.etEndDate, false, () -> mConsentDurationTV.setText(getString(R.string.initial_consent_text)), true);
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
        // The view found by id and the EditText returned by the helper both get the same listener,
        // so either one opens the picker.
        mAQuery.id(R.id.etFromDate).getView().setOnClickListener(mStartDateListener);
        mEffectiveDateET.setOnClickListener(mStartDateListener);
        mAQuery.id(R.id.etEndDate).getView().setOnClickListener(mExpiryDateListener);
        mExpiryDateET.setOnClickListener(mExpiryDateListener);
        // Acts as a toggle. While editing it cancels: the icon returns to the edit drawable, the
        // edit flag is cleared, the model is replaced by a clone of the server's active consent
        // and any attachment chosen during the edit is dropped before the view is rebuilt. When
        // not editing, it opens the Modify/Delete menu, but only if an active consent exists.
        imgEditConsent.setOnClickListener(view -> {
            if (PlanConsentDataModel.getInstance().isEditing) {
                imgEditConsent.setImageDrawable(getDrawable(R.drawable.edit_menu));
                PlanConsentDataModel.getInstance().isEditing = false;
                PlanConsentDataModel.getInstance().addConsentModel = new AddConsentModel();
                PlanConsentDataModel.getInstance().addConsentModel = EnrollmentMetaModel.getInstance().response.data.consent.activeConsent.clone();
                deleteAttachedImage();
                settingUpConsent();
            } else if (EnrollmentMetaModel.getInstance().isValidActiveConsent()) {
                showEditMenuDialog();
            }
        });
        // The form is copied into the shared model before the picker opens, so the entered values
        // are held there while the picker activity is in front.
        mAQuery.id(R.id.tvAttachImage).getView().setOnClickListener(view -> {
            updateConsentDataModel();
            // The picker intent is started from the activity rather than from this fragment.
            ImageCaptureUtil.getInstance().showImagePickerDialogWithFile(getAct(), (intent, requestCode) -> getAct().startActivityForResult(intent, requestCode));
        });

        // Removing an attachment asks for confirmation first, and the confirmation runs
        // deleteAttachedImage.
        mAQuery.id(R.id.deleteAttachedImgBtn).getView().setOnClickListener(view -> {
            deAttachFileConfirmationAlert(true);
        });
        // Expands or collapses the custodian section and flips its arrow. On expand, a scroll of
        // 800 pixels down is posted with a 100 ms delay instead of running at once.
        mAQuery.id(R.id.tvCustodianTitle).clicked(view -> {
            if (mExpandableLayout.isExpanded()) {
                mExpandableLayout.collapse();
                mAQuery.id(R.id.imgArrowCustodian).getImageView().setImageDrawable(getDrawable(R.drawable.cyan_arrow_down));
            } else {
                mAQuery.id(R.id.imgArrowCustodian).getImageView().setImageDrawable(getDrawable(R.drawable.cyan_arrow_up));
                Logger.log("Scroll Position : " + mAQuery.id(R.id.tvCustodianTitle).getView().getTop() * 2);
                mExpandableLayout.expand();
                ScrollView scrollView = (ScrollView) mAQuery.id(R.id.consentScrollView).getView();
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollBy(0, 800);
                    }
                }, 100L);
            }
            mExpandableLayout.toggle(false);
        });
        // Must run after the phone inputs are bound above, because it attaches listeners to them.
        applyPhoneNumberMasking();
        // Each direction sets its own label and default description. History and the standalone
        // written/verbal flows show Save and Cancel, CCM hides them, and RPM leaves them as laid
        // out.
        if (isFromHistory()) {
            mAQuery.id(R.id.llBottomButtons).visible();
            CCM_CONSENT = "ePrescription Consent";
            mAQuery.id(R.id.lblConsent).text(getString(R.string.label_patient_consent_for_e_prescription));
        } else if (isFromCCM()) {
            mAQuery.id(R.id.llBottomButtons).gone();
            CCM_CONSENT = "CCM Consent";
            mAQuery.id(R.id.lblConsent).text(getString(R.string.label_patient_consent));
        } else if (RPMUtil.isFromRpmEnrollment(mNavigationDirections)) {
            CCM_CONSENT = "RPM Consent";
            mAQuery.id(R.id.lblConsent).text(getString(R.string.label_patient_rpm_consent));
        } else if (ConsentUtils.isWrittenConsent(mNavigationDirections) || ConsentUtils.isVerbalConsent(mNavigationDirections)) {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
        // Cancel goes back without saving. Save runs the same validation and request as
        // verifyStep.
        mAQuery.id(R.id.btnCancel).clicked(view -> onCustomBackPress());
        mAQuery.id(R.id.btnSave).clicked(view -> saveNewConsent());
        // The callback replaces mSelectedProvider with whatever the user picks in the search.
        mObtainedByUserLayout = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Obtained By", getActivity(), R.id.ll_obtained_by, true, new ProviderSearchEventCallback() {
            @Override
            public void onProviderSearchCallback(ProviderSearchModel data) {
                mSelectedProvider = data;
            }
        }).setSearchLayout();
        // These spinners are created empty here; setSpinnerData fills them from metadata.
        mGivenBySpinner = getSpinner("Given By", R.id.sp_given_by, true, null);
        mContactTypeSpinner = getSpinner("Contact Type", R.id.sp_contact_type, true, null);
        mRelationshipSpinner = getSpinner("Relationship", R.id.sp_relationship, true, null);
        mOtherRelationEdt = Util.getFloatingLabelInput(mAQuery, "Relationship", R.id.edt_other_relation, 0, true);
        mNameEdt = Util.getFloatingLabelInput(mAQuery, "Name", R.id.edt_name, 0, true);
        // Standalone written or verbal flows fix the type. The radio group is hidden, and
        // mConsentType and the panels are set directly because no radio change will fire.
        if (ConsentUtils.isVerbalConsent(mNavigationDirections) || ConsentUtils.isWrittenConsent(mNavigationDirections)) {
            mRadioGroupConsent.setVisibility(View.GONE);
            if (ConsentUtils.isVerbalConsent(mNavigationDirections)) {
                mConsentType = TYPE_VERBAL;
                toggleConsentType(true);
            } else if (ConsentUtils.isWrittenConsent(mNavigationDirections)) {
                mConsentType = TYPE_WRITTEN;
                toggleConsentType(false);
            }
        }
    }

    /**
     * The support-contact block (contact type, relationship, name) is only relevant when someone
     * other than the patient gives consent.
     */
    private void toggleSupportView(boolean isVisible) {
        mAQuery.id(R.id.ll_support_contact).visibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The Other contact type swaps the relationship spinner for a free-text field.
     * updateConsentDataModel reads whichever one matches the contact type.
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
     * Each phone input reports its number into its own field, chosen by PhoneOptions. The starting
     * number passed in is empty.
     */
    private void applyPhoneNumberMasking() {
        setPhoneMasking(mPhoneHomeET, "", PhoneOptions.HOME_KEY);
        setPhoneMasking(mMobileNoET, "", PhoneOptions.MOBILE_KEY);
        setPhoneMasking(mPhoneWorkET, "", PhoneOptions.WORK_KEY);
        setPhoneMasking(mFaxET, "", PhoneOptions.FAX_KEY);
    }

    /**
     * Fills the form from the shared model when isDataValid holds. With invalid data nothing is
     * filled, not even obtained by or given by. Dates arrive as yyyy-MM-dd and are shown as
     * MM/dd/yyyy, and an end date equal to Constants.DEFAULT_SERVER_EMPTY_DATE counts as no
     * expiry.
     */
    private void populateDataForEditing() {
        enableNuance();
        AddConsentModel consentModel = PlanConsentDataModel.getInstance().isDataValid() ? PlanConsentDataModel.getInstance().addConsentModel : null;
        if (consentModel != null) {
            // Spinner adapters are set before any defaults are applied to them below.
            setSpinnerData();
            // With an empty type the dates, description and panels are left as they are, and only
            // obtained by and given by are restored.
            if (!TextUtils.getValidText(consentModel.type).isEmpty()) {
                String startDate = "";
                if (!TextUtils.getValidText(consentModel.startDate).isEmpty()) {
                    startDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", consentModel.startDate);
                }
                String endDate = "";
                if (!TextUtils.getValidText(consentModel.endDate).isEmpty() && !consentModel.endDate.equalsIgnoreCase(Constants.DEFAULT_SERVER_EMPTY_DATE)) {
                    endDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", consentModel.endDate);
                }
                mConsentDurationTV.setVisibility(View.VISIBLE);
                // With no expiry the initial consent text is shown instead of a duration.
                if (!endDate.isEmpty()) {
                    mConsentDurationTV.setText(TextUtils.getDifferentFontText("Duration: ", DateCalculator.getConsentDuration(startDate, endDate)));
                } else {
                    mConsentDurationTV.setText(getString(R.string.initial_consent_text));
                }
                showHideDateControls(true);
                mConsentType = consentModel.type;
                mDescriptionET.setText(TextUtils.getFormatText(consentModel.description));
                // Written consent: shows upload, status and custodian and restores their values.
                if (consentModel.type.equalsIgnoreCase(TYPE_WRITTEN)) {
                    mAQuery.id(R.id.rlUploadDocumentView).visible();
                    mAQuery.id(R.id.spinnerStatus).visible();
                    mAQuery.id(R.id.llCustodianParentView).visible();
                    mAQuery.id(R.id.tvCustodianTitle).visible();
                    // A stored attachment is shown as already uploaded, with a placeholder image
                    // and a new File- timestamp name. Its id and type are copied into the fields
                    // so that the next save keeps them.
                    if (consentModel.fileUuid != null && !consentModel.fileUuid.isEmpty()) {
                        onCompleteImageUploading();
                        imageAttachmentId = consentModel.fileUuid;
                        mFileType = consentModel.fileType;
                        String fileName = "File-" + DateTimeUtil.getTimeStampForFileName();
                        mAQuery.id(R.id.tvDocumentName).text(fileName);
                        mAQuery.id(R.id.attachedImgView).getImageView().setImageDrawable(getDrawable(R.drawable.device_placeholder));
                        mAQuery.id(R.id.imgDocument).visible();
                    } else {
                        mAQuery.id(R.id.imgDocument).gone();
                    }

                    mVerbalConsentPanel.setVisibility(View.VISIBLE);
                    mActiveConsentPanel.setVisibility(View.GONE);
                    mRadioGroupConsent.check(R.id.radioWritten);
                    mEffectiveDateET.setText(startDate);
                    mExpiryDateET.setText(endDate.isEmpty() ? SELECT_EXPIRY_DATE : endDate);
                    // The status id is looked up in the metadata status list, and the spinner
                    // shows that entry's name.
                    if (TextUtils.isValidValues(consentModel.status) && EnrollmentMetaModel.getInstance().isValidConsentStatusData()) {
                        mSelectedStatus = CCMWizardUtils.getMetaIdNameObjectById(consentModel.status, EnrollmentMetaModel.getInstance().response.data.consent.status);
                        SpinnerUtil.setSpinnerDefaultData(mStatusSpinner, mSelectedStatus.name);
                    }
                    if (consentModel.custodian != null) {
                        AddConsentModel.ConsentCustodian custodian = consentModel.custodian;
                        // Each custodian value is applied only when it is non-empty, so blank
                        // server fields leave the inputs as they were.
                        if (TextUtils.isValidValues(custodian.title)) {
                            SpinnerUtil.setSpinnerDefaultData(mTitleSpinner, custodian.title);
                            if (EnrollmentMetaModel.getInstance().isValidTitleData()) {
                                mSelectedTitle = CCMWizardUtils.getProblemMetaObject(custodian.title, EnrollmentMetaModel.getInstance().response.data.consent.title);
                            }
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
                        // State and country are only kept as selections for the next save; no
                        // spinner default is set for them here.
                        if (TextUtils.isValidValues(custodian.state) && EnrollmentMetaModel.getInstance().isValidStateData()) {
                            mSelectedState = CCMWizardUtils.getMetaIdTitleObject(custodian.state, EnrollmentMetaModel.getInstance().response.data.consent.states);
                        }
                        if (TextUtils.isValidValues(custodian.zipCode)) {
                            mZipCodeET.setText(custodian.zipCode);
                        }
                        if (TextUtils.isValidValues(custodian.country) && EnrollmentMetaModel.getInstance().isValidCountryData()) {
                            mSelectedCountry = CCMWizardUtils.getProblemMetaObject(custodian.country, EnrollmentMetaModel.getInstance().response.data.consent.country);
                        }
                        if (TextUtils.isValidValues(custodian.email)) {
                            mEmailET.setText(custodian.email);
                        }
                        AddConsentModel.CustodianPhone custodianPhone = null;
                        if (custodian.phone != null) {
                            custodianPhone = custodian.phone;
                        }
                        if (custodianPhone != null) {
                            if (TextUtils.isValidValues(custodianPhone.mobile)) {
                                // Masked phone inputs are filled through PhoneNumberMaskUtil
                                // rather than setText.
                                PhoneNumberMaskUtil.setDefaultData(mMobileNoET, custodianPhone.mobile);
                            }
                            if (TextUtils.isValidValues(custodianPhone.home)) {
                                PhoneNumberMaskUtil.setDefaultData(mPhoneHomeET, custodianPhone.home);
                            }
                            if (TextUtils.isValidValues(custodianPhone.work)) {
                                PhoneNumberMaskUtil.setDefaultData(mPhoneWorkET, custodianPhone.work);
                            }
                            if (TextUtils.isValidValues(custodianPhone.workExt)) {
                                mWorkExt.setText(custodianPhone.workExt);
                            }
                            if (TextUtils.isValidValues(custodianPhone.fax)) {
                                PhoneNumberMaskUtil.setDefaultData(mFaxET, custodianPhone.fax);
                            }
                        }
                    }
                } else {
                    // Verbal consent hides status and custodian and shows only the dates and
                    // description.
                    mVerbalConsentPanel.setVisibility(View.VISIBLE);
                    mActiveConsentPanel.setVisibility(View.GONE);
                    mAQuery.id(R.id.spinnerStatus).gone();
                    mAQuery.id(R.id.llCustodianParentView).gone();
                    mAQuery.id(R.id.tvCustodianTitle).gone();
                    mRadioGroupConsent.check(R.id.radioVerbal);
                    mEffectiveDateET.setText(startDate);
                    mExpiryDateET.setText(endDate.isEmpty() ? SELECT_EXPIRY_DATE : endDate);
                }
            }
            // A new selection object is built every time. A stored obtained-by with both id and
            // name wins; otherwise the provider default is applied.
            mSelectedProvider = new ProviderSearchModel();
            if (TextUtils.isValidValues(consentModel.obtainById, consentModel.obtainByName)) {
                mSelectedProvider.setProviderName(consentModel.obtainByName);
                mSelectedProvider.setProviderId(consentModel.obtainById);
                mSelectedProvider.setProviderSpecialty(consentModel.speciality);
                if (TextUtils.isValidValues(mSelectedProvider.getProviderId(), mSelectedProvider.getProviderName())) {
                    mObtainedByUserLayout.setDefaultProvider(mSelectedProvider);
                }
            } else {
                setDefaultObtainedBy();
            }
            // Restores the giver by slug. The support-contact block is shown only when the giver
            // resolves to something other than patient.
            if (TextUtils.isValidValues(consentModel.givenBy)) {
                mSelectedGivenBy = GiverByDataModel.getInstance().getObjectBySlug(consentModel.givenBy);
                if (mSelectedGivenBy != null) {
                    SpinnerUtil.setSpinnerDefaultData(mGivenBySpinner, mSelectedGivenBy.title);
                }
                toggleSupportView(false);
                if (mSelectedGivenBy != null && !mSelectedGivenBy.slug.equalsIgnoreCase("patient")) {
                    if (TextUtils.isValidValues(consentModel.contactType)) {
                        SpinnerUtil.setSpinnerDefaultData(mContactTypeSpinner, consentModel.contactType);
                        if (TextUtils.isValidValues(consentModel.contactRelationship)) {
                            // An existing relation object is reused and only its title is
                            // overwritten. For the Other contact type the title goes into the
                            // free-text field, otherwise into the spinner.
                            if (mSelectedRelation == null) {
                                mSelectedRelation = new RelationShip();
                            }
                            mSelectedRelation.title = consentModel.contactRelationship;
                            if (consentModel.contactType.equalsIgnoreCase("other")) {
                                mOtherRelationEdt.setText(mSelectedRelation.title);
                                toggleOtherView(true);
                            } else {
                                SpinnerUtil.setSpinnerDefaultData(mRelationshipSpinner, mSelectedRelation.title);
                            }
                        }
                    }
                    if (TextUtils.isValidValues(consentModel.contactName)) {
                        mNameEdt.setText(consentModel.contactName);
                    }
                    toggleSupportView(true);
                }
            }
            // The user pickers are shown in every editing flow, unlike the new-consent branch.
            mAQuery.id(R.id.ll_users).visible();
        }
    }

    /**
     * Copies the form into PlanConsentDataModel.addConsentModel. A new model is created only when
     * the current one has neither a usable type nor valid data, so model fields the form does not
     * cover are kept. Written-only data (status, attachment, custodian) is written only for
     * written consents, and the ObGyn status and type are applied after it.
     */
    private void updateConsentDataModel() {
        if (!PlanConsentDataModel.getInstance().isValidNewConsentType() && !PlanConsentDataModel.getInstance().isDataValid()) {
            PlanConsentDataModel.getInstance().addConsentModel = new AddConsentModel();
        }
        // Type, patient, description and category are written on every call, before the type check
        // below.
        PlanConsentDataModel.getInstance().addConsentModel.type = mConsentType;
        PlanConsentDataModel.getInstance().addConsentModel.pid = mSelectedPatient.pid;
        PlanConsentDataModel.getInstance().addConsentModel.description = "" + mDescriptionET.getText();
        if (EnrollmentMetaModel.getInstance().isValidCategoryData()) {
            PlanConsentDataModel.getInstance().addConsentModel.categoryId = EnrollmentMetaModel.getInstance().response.data.consent.type.get(0).id;
        }
        // Everything below runs only when isValidConsentType accepts the model.
        if (PlanConsentDataModel.getInstance().isValidConsentType()) {
            if (PlanConsentDataModel.getInstance().addConsentModel.type.equalsIgnoreCase(TYPE_WRITTEN)) {
                // For ObGyn the status is written in the block further down from the ObGyn status
                // spinner.
                if (mSelectedStatus != null && !mIsObGyn) {
                    PlanConsentDataModel.getInstance().addConsentModel.status = mSelectedStatus.id;
                }
                PlanConsentDataModel.getInstance().addConsentModel.fileUuid = imageAttachmentId;
                PlanConsentDataModel.getInstance().addConsentModel.fileType = mFileType;
                // A new custodian and phone object are built on each call, replacing any custodian
                // the model held. A missing or blank title falls back to Mr.
                PlanConsentDataModel.getInstance().addConsentModel.custodian = new AddConsentModel.ConsentCustodian();
                if (mSelectedTitle != null && !TextUtils.getFormatText(mSelectedTitle.title).isEmpty()) {
                    PlanConsentDataModel.getInstance().addConsentModel.custodian.title = mSelectedTitle.title;
                } else {
                    PlanConsentDataModel.getInstance().addConsentModel.custodian.title = "Mr.";
                }
                PlanConsentDataModel.getInstance().addConsentModel.custodian.firstName = "" + mFirstNameET.getText();
                PlanConsentDataModel.getInstance().addConsentModel.custodian.middleName = "" + mMiddleNameET.getText();
                PlanConsentDataModel.getInstance().addConsentModel.custodian.lastName = "" + mLastNameET.getText();
                PlanConsentDataModel.getInstance().addConsentModel.custodian.suffix = TextUtils.getFormatText(strSuffix);
                // addressLine1 holds both address inputs joined by a space, while addressLine2
                // holds the second input alone; inputs A and B give A B and B.
                String address = mAddress1ET.getText() + " " + mAddress2ET.getText();
                PlanConsentDataModel.getInstance().addConsentModel.custodian.addressLine1 = address;
                PlanConsentDataModel.getInstance().addConsentModel.custodian.addressLine2 = "" + mAddress2ET.getText();
                PlanConsentDataModel.getInstance().addConsentModel.custodian.city = "" + mCityET.getText();
                if (mSelectedState != null && !TextUtils.getFormatText(mSelectedState.id).isEmpty()) {
                    PlanConsentDataModel.getInstance().addConsentModel.custodian.state = mSelectedState.id;
                }
                PlanConsentDataModel.getInstance().addConsentModel.custodian.zipCode = "" + mZipCodeET.getText();
                if (mSelectedCountry != null && mSelectedCountry.title != null && !mSelectedCountry.title.isEmpty()) {
                    PlanConsentDataModel.getInstance().addConsentModel.custodian.country = mSelectedCountry.title;
                }
                PlanConsentDataModel.getInstance().addConsentModel.custodian.email = "" + mEmailET.getText();
                PlanConsentDataModel.getInstance().addConsentModel.custodian.phone = new AddConsentModel.CustodianPhone();
                // Phone values come from the mask listener fields, not from the EditText text.
                PlanConsentDataModel.getInstance().addConsentModel.custodian.phone.mobile = mMobileNumber;
                PlanConsentDataModel.getInstance().addConsentModel.custodian.phone.home = mHomeNumber;
                PlanConsentDataModel.getInstance().addConsentModel.custodian.phone.work = mWorkNumber;
                PlanConsentDataModel.getInstance().addConsentModel.custodian.phone.workExt = "" + mWorkExt.getText();
                PlanConsentDataModel.getInstance().addConsentModel.custodian.phone.fax = mFaxNumber;
            }
            // ObGyn overrides the status and replaces the metadata category with the selected
            // type's id.
            if (mIsObGyn) {
                if (mSelectedStatus != null) {
                    PlanConsentDataModel.getInstance().addConsentModel.status = mSelectedStatus.id;
                }
                if (mSelectedType != null) {
                    PlanConsentDataModel.getInstance().addConsentModel.categoryId = mSelectedType.id;
                }
            }
            // Both dates are converted from the field text by DateTimeUtil.getServerDate.
            PlanConsentDataModel.getInstance().addConsentModel.endDate = DateTimeUtil.getServerDate("" + mExpiryDateET.getText());
            PlanConsentDataModel.getInstance().addConsentModel.startDate = DateTimeUtil.getServerDate("" + mEffectiveDateET.getText());
            PlanConsentDataModel.getInstance().addConsentModel.description = "" + mDescriptionET.getText();
            if (RPMUtil.isFromRpmEnrollment(mNavigationDirections)) {
                // Produces the lowercase tag rpm, together with the patient's RPM encounter id.
                PlanConsentDataModel.getInstance().addConsentModel.enrollType = "RPM".toLowerCase();
                PlanConsentDataModel.getInstance().addConsentModel.encounter = getPatRpmEncounterId();
            }
            // With no provider selected, obtainById and obtainByName keep their previous values.
            if (mSelectedProvider != null) {
                PlanConsentDataModel.getInstance().addConsentModel.obtainById = mSelectedProvider.getProviderId();
                PlanConsentDataModel.getInstance().addConsentModel.obtainByName = mSelectedProvider.getProviderName();
            }
            // A non-patient giver also records contact type, relationship and name. The
            // relationship comes from the free-text field when the contact type is Other,
            // otherwise from the relationship spinner.
            if (mSelectedGivenBy != null) {
                PlanConsentDataModel.getInstance().addConsentModel.givenBy = mSelectedGivenBy.slug;
                if (!mSelectedGivenBy.slug.equalsIgnoreCase("patient")) {
                    if (mSelectedContactType != null) {
                        PlanConsentDataModel.getInstance().addConsentModel.contactType = mSelectedContactType.title;
                        if (mSelectedContactType.title.equalsIgnoreCase("other")) {
                            PlanConsentDataModel.getInstance().addConsentModel.contactRelationship = TextUtils.getFieldText(mOtherRelationEdt);
                        } else if (mSelectedRelation != null) {
                            PlanConsentDataModel.getInstance().addConsentModel.contactRelationship = mSelectedRelation.title;
                        }
                    }
                    PlanConsentDataModel.getInstance().addConsentModel.contactName = TextUtils.getFieldText(mNameEdt);
                }
            }
        }
    }

    /**
     * Syncs the form into the model, then runs the checks in a fixed order and stops at the first
     * failure with a toast. Fax, zip, email and phone values are validated only when the model
     * reports them as present. When every check passes, the consent is sent with the enroll type
     * and the patient's last CCM encounter id, and the reply arrives in addConsentCallBack.
     */
    private void saveNewConsent() {
        updateConsentDataModel();
        // Fallback for a model that is still null after syncing.
        if (PlanConsentDataModel.getInstance().addConsentModel == null) {
            updateDataModelIfNoConsent();
        }
        // ObGyn saves need both a status and a category id.
        if (mIsObGyn) {
            if (!PlanConsentDataModel.getInstance().isValidStatus()) {
                showToast("Please select type.");
                return;
            } else if (!PlanConsentDataModel.getInstance().isValidCatId()) {
                showToast("Please select status.");
                return;
            }
        }
        if (PlanConsentDataModel.getInstance().isValidFax() && !TextUtils.isPhoneNumberLimitValid(PlanConsentDataModel.getInstance().addConsentModel.custodian.phone.fax)) {
            showToast("Please provide valid Fax number");
            return;
        } else if (PlanConsentDataModel.getInstance().isValidZipCode() && !TextUtils.isValidZip(PlanConsentDataModel.getInstance().addConsentModel.custodian.zipCode)) {
            showToast("Please provide valid Zip code");
            return;
        } else if (PlanConsentDataModel.getInstance().isValidEmail() && !Util.isValidMail(PlanConsentDataModel.getInstance().addConsentModel.custodian.email)) {
            showToast("Please provide valid email");
            return;
        } else if (!PlanConsentDataModel.getInstance().isValidDescription()) {
            showToast("Please provide consent description.");
            return;
        } else if (!PlanConsentDataModel.getInstance().isValidStartDate()) {
            showToast("Please provide effective date.");
            return;
        } else if (PlanConsentDataModel.getInstance().addConsentModel.type.equalsIgnoreCase(TYPE_WRITTEN) && !TextUtils.isValidValues(PlanConsentDataModel.getInstance().addConsentModel.status)) {
            showToast("Please select status.");
            return;
        }
        String effectiveDate = TextUtils.getFieldText(mEffectiveDateET);
        String expirtyDate = TextUtils.getFieldText(mExpiryDateET);
        // The date order is checked on the visible field text, and the check is skipped while the
        // expiry still shows the placeholder.
        if (TextUtils.isValidValues(effectiveDate) && TextUtils.isValidValues(expirtyDate) && !expirtyDate.equalsIgnoreCase(SELECT_EXPIRY_DATE) && DateTimeUtil.isStartDateGreater("" + mEffectiveDateET.getText(), "" + mExpiryDateET.getText())) {
            showToast("Effective date can't be after Expiry date.");
            return;
        } else if (PlanConsentDataModel.getInstance().isValidPhone() && TextUtils.isValidValues(PlanConsentDataModel.getInstance().addConsentModel.custodian.phone.home) && !TextUtils.isPhoneNumberLimitValid(PlanConsentDataModel.getInstance().addConsentModel.custodian.phone.home)) {
            showToast("Please provide valid phone number");
            return;
        } else if (PlanConsentDataModel.getInstance().isValidPhone() && TextUtils.isValidValues(PlanConsentDataModel.getInstance().addConsentModel.custodian.phone.mobile) && !TextUtils.isPhoneNumberLimitValid(PlanConsentDataModel.getInstance().addConsentModel.custodian.phone.mobile)) {
            showToast("Please provide valid mobile number");
            return;
        } else if (PlanConsentDataModel.getInstance().isValidPhone() && TextUtils.isValidValues(PlanConsentDataModel.getInstance().addConsentModel.custodian.phone.work) && !TextUtils.isPhoneNumberLimitValid(PlanConsentDataModel.getInstance().addConsentModel.custodian.phone.work)) {
            showToast("Please provide valid work number");
            return;
        } else if (PlanConsentDataModel.getInstance().isValidFax() && !TextUtils.isPhoneNumberLimitValid(PlanConsentDataModel.getInstance().addConsentModel.custodian.phone.fax)) {
            showToast("Please provide valid Fax number");
            return;
        } else if (!TextUtils.isValidValues(PlanConsentDataModel.getInstance().addConsentModel.obtainByName, PlanConsentDataModel.getInstance().addConsentModel.obtainById)) {
            showToast("Please select obtained by provider");
            return;
        } else if (!TextUtils.isValidValues(PlanConsentDataModel.getInstance().addConsentModel.givenBy)) {
            showToast("Please select given by");
            return;
        } else if (!PlanConsentDataModel.getInstance().addConsentModel.givenBy.equalsIgnoreCase("Patient")) {
            if (!TextUtils.isValidValues(PlanConsentDataModel.getInstance().addConsentModel.contactType)) {
                showToast("Please select contact by");
                return;
            } else if (!TextUtils.isValidValues(PlanConsentDataModel.getInstance().addConsentModel.contactRelationship)) {
                showToast("Please select relationship");
                return;
            } else if (!TextUtils.isValidValues(PlanConsentDataModel.getInstance().addConsentModel.contactName)) {
                showToast("Please provide contact name");
                return;
            }
        }
        imgEditConsent.setImageDrawable(ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.edit_menu));
        // The string names the public callback method below, so the two must stay in step.
        mWizardService.addNewConsent(getEnrollType(), PlanConsentDataModel.getInstance().addConsentModel, getPatLastCCMEncId(), new CallBack(this, "addConsentCallBack"), true);
    }

    /**
     * RPM uses RPMUtil.RPM_TYPE and CCM uses ccm. Every other direction sends an empty enroll
     * type.
     */
    private String getEnrollType() {
        if (RPMUtil.isFromRpmEnrollment(mNavigationDirections)) {
            return RPMUtil.RPM_TYPE;
        } else if (isFromCCM()) {
            return "ccm";
        } else {
            return "";
        }
    }

    /**
     * Success is a response code of 0 compared as text; the server message is toasted whatever the
     * outcome. On success, history and standalone flows close the screen, while CCM and RPM clear
     * the edit flag and reload metadata so updateOnLoadMeta can rebuild the view and advance the
     * wizard. RPM also clears firstRPMLoad and isDeleting so that reload is allowed to advance.
     */
    public void addConsentCallBack(final Object caller, final Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String code = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;
        if (code.equalsIgnoreCase("0")) {
            if (isFromHistory() || ConsentUtils.isVerbalConsent(mNavigationDirections) || ConsentUtils.isWrittenConsent(mNavigationDirections)) {
                onCustomBackPress();
            } else if (isFromCCM()) {
                PlanConsentDataModel.getInstance().isEditing = false;
                getEnrollmentMetaData();
            } else if (RPMUtil.isFromRpmEnrollment(mNavigationDirections)) {
                firstRPMLoad = false;
                PlanConsentDataModel.getInstance().isEditing = false;
                PlanConsentDataModel.getInstance().isDeleting = false;
                getEnrollmentMetaData();
            }
        }
        showToast(message);
    }

    private boolean isFromHistory() {
        // Checks for null first, so a fragment without arguments is never treated as the history
        // flow.
        return (mNavigationDirections != null && mNavigationDirections == NavigationDirections.CONSENT_FROM_HISTORY);
    }

    private boolean isFromCCM() {
        // Checks for null first, so a fragment without arguments is never treated as the CCM flow.
        return (mNavigationDirections != null && mNavigationDirections == NavigationDirections.CONSENT_FROM_CCM_ENROLLMENT);
    }

    /**
     * Offers two fixed options, matched by their label text. Modify sets the edit flag, turns the
     * icon into a cross that cancels the edit, and fills the form with the radio listener
     * detached. Delete asks for confirmation only when the active consent has a non-empty id.
     */
    private void showEditMenuDialog() {
        ArrayList<String> list = new ArrayList<>();
        list.add(EDIT_CONSENT);
        list.add(DELETE_CONSENT);
        if (!list.isEmpty()) {
            DialogUtil.showOptionDialog(getActivity(), "", ListUtil.getArrayFromList(list), which -> {
                if (list.get(which).equalsIgnoreCase(EDIT_CONSENT)) {
                    PlanConsentDataModel.getInstance().isEditing = true;
                    mRadioGroupConsent.setOnCheckedChangeListener(null);
                    imgEditConsent.setImageDrawable(getDrawable(R.drawable.cross_cyan));
                    populateDataForEditing();
                    mRadioGroupConsent.setOnCheckedChangeListener(mRadioCheckChangedListener);
                } else if (list.get(which).equalsIgnoreCase(DELETE_CONSENT)) {
                    if (EnrollmentMetaModel.getInstance().isValidActiveConsent() && EnrollmentMetaModel.getInstance().response.data.consent.activeConsent.id != null && !EnrollmentMetaModel.getInstance().response.data.consent.activeConsent.id.isEmpty()) {
                        showDeleteConfirmationDialog(EnrollmentMetaModel.getInstance().response.data.consent.activeConsent.id);
                    }
                }
            });
        }
    }

    /**
     * Button index 0 confirms. isDeleting is set before the request so that the reload after
     * deletion rebuilds the view without advancing the wizard.
     */
    private void showDeleteConfirmationDialog(final String consentId) {
        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DELETE_CONSENT_CONFIRMATION_MESSAGE, which -> {
            if (which == 0) {
                PlanConsentDataModel.getInstance().isDeleting = true;
                mWizardService.deleteConsent(consentId, new CallBack(this, "deleteItemCallback"), true);
            }
        });
    }

    /**
     * Reloads metadata only on code 0, but clears the attachment fields and shows the server
     * message in every case.
     */
    public void deleteItemCallback(final Object caller, final Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String code = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;
        if (code.equalsIgnoreCase("0")) {
            getEnrollmentMetaData();
        }
        deleteAttachedImage();
        showToast(message);
    }

    /**
     * Requests the rpm_consent metadata for RPM and ccm_consent otherwise. updateOnLoadMeta runs
     * when it arrives.
     */
    private void getEnrollmentMetaData() {
        String type = RPMUtil.isFromRpmEnrollment(mNavigationDirections) ? "rpm_consent" : "ccm_consent";
        EnrollmentUtil.getInstance().loadEnrollmentMeta(true, getEnrollType(), getActivity(), mSelectedPatient.pid, type, this::updateOnLoadMeta, true);
    }

    /**
     * Runs after each metadata load. onClearData resets the shared model, so isDeleting is saved
     * before it and restored after. The model then becomes a clone of the server's active consent
     * if one exists, the type resets to verbal and the view is rebuilt.
     */
    private void updateOnLoadMeta() {
        boolean deleteRunning = PlanConsentDataModel.getInstance().isDeleting;
        PlanConsentDataModel.getInstance().onClearData();
        PlanConsentDataModel.getInstance().isDeleting = deleteRunning;
        if (EnrollmentMetaModel.getInstance().isValidActiveConsent()) {
            PlanConsentDataModel.getInstance().addConsentModel = EnrollmentMetaModel.getInstance().response.data.consent.activeConsent.clone();
        }
        mConsentType = TYPE_VERBAL;
        settingUpConsent();
        // Advances the wizard (2 for CCM, 4 otherwise) unless a delete is running or this is the
        // first RPM load. After a CCM save both flags are false and the wizard moves on; after a
        // delete it stays. Both flags are cleared at the end.
        if (!PlanConsentDataModel.getInstance().isDeleting && !firstRPMLoad && mGoNextStepListener != null) {
            if (isFromCCM()) {
                mGoNextStepListener.goNextStep(2);
            } else {
                mGoNextStepListener.goNextStep(4);
            }
        }
        this.firstRPMLoad = false;
        PlanConsentDataModel.getInstance().isDeleting = false;
    }

    /**
     * The type spinner is filled from the category list with getDataList(false) and the status
     * spinner with getDataList(true); each selection is stored as a MetaIdName.
     */
    private void setSpForObGyn() {
        SpinnerUtil.setSpinnerAdapter(getAct(), mTypeSpinner, SpinnerUtil.getSpinnerData(ConsentUtil.getMappMetIdNames(ConsentCategoryModel.getInstance().getDataList(false))), item -> {
            mSelectedType = (MetaIdName) item.dataItem;
        });
        SpinnerUtil.setSpinnerAdapter(getAct(), mStatusSpinner, SpinnerUtil.getSpinnerData(ConsentUtil.getMappMetIdNames(ConsentCategoryModel.getInstance().getDataList(true))), item -> {
            mSelectedStatus = (MetaIdName) item.dataItem;
        });
    }

    /**
     * Binds each spinner to its metadata list, and each listener stores the chosen item's data in
     * the matching field. The status adapter is set before the validity check, so this needs the
     * metadata response to be present.
     */
    private void setSpinnerData() {
        SpinnerUtil.setSpinnerAdapter(getActivity(), mStatusSpinner, SpinnerUtil.getSpinnerData(EnrollmentMetaModel.getInstance().response.data.consent.status), item -> {
            mSelectedStatus = (MetaIdName) item.dataItem;
        });
        if (EnrollmentMetaModel.getInstance().isValidConsentStatusData()) {
            // mSelectedStatus becomes the first status entry while the spinner shows the fixed
            // label Active Healthcare will.
            mSelectedStatus = EnrollmentMetaModel.getInstance().response.data.consent.status.get(0);
            SpinnerUtil.setSpinnerDefaultData(mStatusSpinner, "Active Healthcare will");
        }
        SpinnerUtil.setSpinnerAdapter(getActivity(), mTitleSpinner, SpinnerUtil.getSpinnerData(EnrollmentMetaModel.getInstance().response.data.consent.title), item -> {
            mSelectedTitle = (ProblemMeta) item.dataItem;
        });
        SpinnerUtil.setSpinnerAdapter(getActivity(), mSuffixSpinner, SpinnerUtil.getSpinnerData(CCMMetaModel.getInstance().response.data.demographics.suffixList), item -> {
            strSuffix = ((CCMMetaModel.Suffix) item.dataItem).title;
        });
        SpinnerUtil.setSpinnerAdapter(getActivity(), mStateSpinner, SpinnerUtil.getSpinnerData(EnrollmentMetaModel.getInstance().response.data.consent.states), item -> {
            mSelectedState = (MetaIdTitle) item.dataItem;
        });
        SpinnerUtil.setSpinnerAdapter(getActivity(), mGivenBySpinner, SpinnerUtil.getSpinnerData(GiverByDataModel.getInstance().getGivenByList()), item -> {
            mSelectedGivenBy = (GiverByDataModel.GivenBy) item.dataItem;
            toggleSupportView(false);
            if (!mSelectedGivenBy.slug.equalsIgnoreCase("patient")) {
                toggleSupportView(true);
            }
        });
        // The giver defaults to patient only when nothing was chosen yet, so a giver restored
        // during editing is kept.
        if (mSelectedGivenBy == null) {
            mSelectedGivenBy = GiverByDataModel.getInstance().getObjectBySlug("patient");
            SpinnerUtil.setSpinnerDefaultData(mGivenBySpinner, mSelectedGivenBy.title);
            toggleSupportView(false);
        }
        // Choosing Other swaps in the free-text relationship field; any other contact type shows
        // the relationship spinner.
        SpinnerUtil.setSpinnerAdapter(getActivity(), mContactTypeSpinner, SpinnerUtil.getSpinnerData(EnrollmentMetaModel.getInstance().response.data.consent.contactTypes), item -> {
            mSelectedContactType = (ProblemMeta) item.dataItem;
            toggleOtherView(false);
            if (mSelectedContactType != null && mSelectedContactType.title.equalsIgnoreCase("other")) {
                toggleOtherView(true);
            }
        });
        SpinnerUtil.setSpinnerAdapter(getActivity(), mRelationshipSpinner, SpinnerUtil.getSpinnerData(EnrollmentMetaModel.getInstance().response.data.consent.relationshipList), item -> {
            mSelectedRelation = (RelationShip) item.dataItem;
        });
    }

    /**
     * Shows or hides the written-only controls without changing mConsentType.
     */
    private void toggleConsentType(boolean isVerbal) {
        if (isVerbal) {
            goneView(mAQuery, R.id.llCustodianParentView, R.id.tvCustodianTitle, R.id.rlUploadDocumentView, R.id.spinnerStatus);
        } else {
            showView(mAQuery, R.id.llCustodianParentView, R.id.tvCustodianTitle, R.id.rlUploadDocumentView, R.id.spinnerStatus);
        }
    }

    /**
     * Fills the read-only summary from the model. The type falls back to Verbal, the description
     * to Not Available, and an end date that is missing or formats to empty shows To Date. The
     * document icon appears only for written consents with an attachment id and opens the
     * attachment viewer when tapped.
     */
    private void setActiveConsentData() {
        if (PlanConsentDataModel.getInstance().isDataValid()) {
            String consentType = "Verbal";
            if (PlanConsentDataModel.getInstance().isValidConsentType() && PlanConsentDataModel.getInstance().addConsentModel.type.equalsIgnoreCase(TYPE_WRITTEN)) {
                consentType = "Written";
                mRadioGroupConsent.check(R.id.radioWritten);
            } else {
                mRadioGroupConsent.check(R.id.radioVerbal);
            }
            String description = "Not Available";
            if (PlanConsentDataModel.getInstance().isValidDescription() && PlanConsentDataModel.getInstance().addConsentModel.description != null) {
                description = PlanConsentDataModel.getInstance().addConsentModel.description;
            }
            if (PlanConsentDataModel.getInstance().addConsentModel != null && TextUtils.isValidValues(PlanConsentDataModel.getInstance().addConsentModel.fileUuid) && PlanConsentDataModel.getInstance().isValidConsentType() && PlanConsentDataModel.getInstance().addConsentModel.type.equalsIgnoreCase(TYPE_WRITTEN)) {
                mAQuery.id(R.id.imgDocument).visible();
                mAQuery.id(R.id.imgDocument).clicked(view -> {
                    ViewConsentAttachmentDialog.newInstance(PlanConsentDataModel.getInstance().addConsentModel.fileUuid,
                            TextUtils.getFileTypeFromPath(PlanConsentDataModel.getInstance().addConsentModel.fileType)).show(getAct().getSupportFragmentManager(), "Dialog");
                });
            } else {
                mAQuery.id(R.id.imgDocument).gone();
            }
            mAQuery.id(R.id.consentType).text(TextUtils.getDifferentFontText("Type: ", consentType));
            mAQuery.id(R.id.activeDescription).text(TextUtils.getDifferentFontText("Description: ", description));
            if (PlanConsentDataModel.getInstance().isValidStartDate()) {
                String starDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", PlanConsentDataModel.getInstance().addConsentModel.startDate);
                mAQuery.id(R.id.activeEffectiveDate).visible().text(TextUtils.getDifferentFontText("Effective Date: ", starDate));
            } else {
                mAQuery.id(R.id.activeEffectiveDate).gone();
            }
            if (PlanConsentDataModel.getInstance().isValidEndDate()) {
                String endDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", PlanConsentDataModel.getInstance().addConsentModel.endDate);
                if (!endDate.isEmpty()) {
                    mAQuery.id(R.id.activeEndDate).visible().text(TextUtils.getDifferentFontText("Expiry Date: ", endDate));
                } else {
                    mAQuery.id(R.id.activeEndDate).visible().text(TextUtils.getDifferentFontText("Expiry Date: ", "To Date"));
                }
            } else {
                mAQuery.id(R.id.activeEndDate).visible().text(TextUtils.getDifferentFontText("Expiry Date: ", "To Date"));
            }
            if (TextUtils.isValidValues(PlanConsentDataModel.getInstance().addConsentModel.obtainByName)) {
                mAQuery.id(R.id.tv_obtained_by).text(TextUtils.getDifferentFontText("Obtained By: ", PlanConsentDataModel.getInstance().addConsentModel.obtainByName));
            }
            // The given-by text comes from EnrollmentUtil, not from this fragment's selection.
            String giverBy = EnrollmentUtil.getGivenByText();
            if (TextUtils.isValidValues(giverBy)) {
                mAQuery.id(R.id.tv_given_by).text(TextUtils.getDifferentFontText("Given By: ", giverBy));
            }
        }
    }

    @Override
    public VerificationError verifyStep() {
        if (RPMUtil.isFromRpmEnrollment(mNavigationDirections)) {
            RPMUtil.getInstance().addNextTile("Problems");
            RPMUtil.getInstance().updateRPMStep("Consent");
            markStepCompleted(true);
        }
        if (!EnrollmentMetaModel.getInstance().isValidActiveConsent() || PlanConsentDataModel.getInstance().isEditing) {
            saveNewConsent();
            return new VerificationError("");
        }
        return null;
    }

    @Override
    public void onSelected() {
        // Rebuilds the layout each time this step is shown, picking up any changes made to the
        // shared singletons in the meantime.
        settingUpConsent();
    }

    @Override
    public void captureImage(File file) {
        uploadImageWithProgress(TYPE_IMAGE, file);
        String fileName = "File-" + DateTimeUtil.getTimeStampForFileName();
        mAQuery.id(R.id.tvDocumentName).text(fileName);
    }

    /**
     * Shows the progress overlay at 0 of 100 and uploads through FeedService; the reply arrives in
     * uploadImageFileCallBack.
     */
    private void uploadImageWithProgress(final String type, final File file) {
        ProgressBar progressBar;
        TextView textView;
        FrameLayout frameLayout = (FrameLayout) mAQuery.id(R.id.imageProgressBar).getView();
        progressBar = frameLayout.findViewById(R.id.connectProgressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);
        mAQuery.id(R.id.imageProgressBar).visible();
        textView = frameLayout.findViewById(R.id.tvConnectProgress);
        FeedService feedService = new FeedService(getActivity());
        feedService.uploadConsentDocument(type, file, new CallBack(this, "uploadImageFileCallBack"), progressBar, (current, total) -> {
            // Long arithmetic keeps 100 times current from overflowing int; 512 of 2048 gives
            // 51200 / 2048 = 25, shown as 25%.
            int percent = (int) ((100L * current) / total);
            textView.setText(percent + "%");
            textView.setVisibility(View.VISIBLE);
            Logger.log("loading..." + percent + "::" + total + "::" + current);
        });
    }

    /**
     * On code 0, stores the attachment id and the returned path as the file type, copies the id
     * into the model when the model is valid, deletes the local capture file and shows the
     * attachment as uploaded. On failure only a log line is written.
     */
    public void uploadImageFileCallBack(final Object caller, final Object model) {
        UploadFileModel.getInstance().setList((UploadFileModel) model);
        String code = "" + UploadFileModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0")) {
            imageAttachmentId = UploadFileModel.getInstance().response.data.attachmentId;
            mFileType = UploadFileModel.getInstance().response.data.path;
            if (PlanConsentDataModel.getInstance().isDataValid()) {
                PlanConsentDataModel.getInstance().addConsentModel.fileUuid = imageAttachmentId;
            }
            Logger.log("Image Attachment id : " + imageAttachmentId);
            ImageCaptureUtil.getInstance().deleteImageFile(getActivity());
            onCompleteImageUploading();
        } else {
            Logger.log("Image Attachment error : ");
        }
    }

    /**
     * Shows the attached-file row and hides the progress bar and the attach link, using invisible
     * rather than gone.
     */
    private void onCompleteImageUploading() {
        mAQuery.id(R.id.rlAttachedImage).visible();
        mAQuery.id(R.id.imageProgressBar).invisible();
        mAQuery.id(R.id.tvAttachImage).invisible();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == CameraUtil.RESULT_OK) {
            switch (requestCode) {
                // Request codes 2012 and 1888 clear the uploading-consent preference and let
                // ImageCaptureUtil draw the result into attachedImgView at IMG_WIDTH by
                // IMG_HEIGHT.
                case 2012:
                case 1888:
                    DocToMeApplication.prefs.setUploadingConsent(false);
                    ImageCaptureUtil.getInstance().handleImageAfterCapture(getActivity(), resultCode, requestCode, data, mAQuery, R.id.attachedImgView, IMG_WIDTH, IMG_HEIGHT);
                    break;
                // Code 0 reads a picked file's path and name and uploads path plus name through
                // PatientService, and the reply arrives in eFaxAttachmentCallBack. Any exception
                // is logged and shown as a toast.
                case 0:
                    if (data != null) {
                        String path = ImageUtil.getPickerFilePath(data);
                        String fileName = ImageUtil.getPickerFileName(data);
                        if (!fileName.isEmpty() && !path.isEmpty()) {
                            try {
                                PatientService patientService = new PatientService(getActivity());
                                File file = new File(path + fileName);
                                patientService.uploadEFaxFile(file, new CallBack(this, "eFaxAttachmentCallBack"));
                            } catch (Exception e) {
                                Logger.logException(e);
                                showToast("Error: " + e.getMessage());
                            }
                        }
                    }
                    break;
            }
        }
        DocToMeApplication.prefs.enableLockOutFromApp(false);
    }

    /**
     * Accepts the upload only when ServiceUtil.isValidCode passes and data is present, then stores
     * the id and path and shows a placeholder thumbnail with a File- timestamp name.
     */
    public void eFaxAttachmentCallBack(final Object callie, final Object model) {
        UploadFileModel.getInstance().setList((UploadFileModel) model);
        if (ServiceUtil.isValidCode(UploadFileModel.getInstance().response.code) && UploadFileModel.getInstance().response.data != null) {
            imageAttachmentId = UploadFileModel.getInstance().response.data.attachmentId;
            mFileType = UploadFileModel.getInstance().response.data.path;
            String fileName = "File-" + DateTimeUtil.getTimeStampForFileName();
            mAQuery.id(R.id.tvDocumentName).text(fileName);
            mAQuery.id(R.id.attachedImgView).getImageView().setImageDrawable(ContextCompat.getDrawable(getAct(), R.drawable.device_placeholder));
            onCompleteImageUploading();
        }
    }

    /**
     * Only the image case does anything, and only after the user confirms with
     * DialogUtil.CONFIRM_YES.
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
     * Clearing both fields means the next updateConsentDataModel writes an empty attachment into a
     * written consent. The attach link is shown again.
     */
    private void deleteAttachedImage() {
        imageAttachmentId = "";
        mFileType = "";
        mAQuery.id(R.id.tvAttachImage).visible();
        mAQuery.id(R.id.rlAttachedImage).invisible();
        mAQuery.id(R.id.imageProgressBar).invisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment to receive captured images while it is resumed.
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);
    }

    @Override
    public void onStop() {
        // Unregisters before stopping, so a capture finishing later is not delivered to a stopped
        // fragment.
        ImageCaptureUtil.getInstance().setCaptureImageListener(null);
        super.onStop();
    }

    /**
     * Routes each masked number into the field chosen by phoneOption; those fields feed the
     * custodian phone on save.
     */
    private void setPhoneMasking(EditText editText, String defaultPhone, final PhoneOptions phoneOption) {
        PhoneNumberMaskUtil.setMaskListener(editText, defaultPhone, number -> {
            switch (phoneOption) {
                case HOME_KEY:
                    mHomeNumber = number;
                    break;
                case MOBILE_KEY:
                    mMobileNumber = number;
                    break;
                case WORK_KEY:
                    mWorkNumber = number;
                    break;
                case FAX_KEY:
                    mFaxNumber = number;
                    break;
            }
        });
    }

    /**
     * Turns speech input off for the dates, names, address, phones and email and turns it on,
     * after a delay, for the description alone. The null check skips everything before
     * initializeUIControls has bound the views.
     */
    private void enableNuance() {
        if (mDescriptionET != null) {
            disableSpeechViewNew(mEffectiveDateET, mExpiryDateET, mFirstNameET, mMiddleNameET, mLastNameET, mAddress1ET, mAddress2ET, mCityET, mZipCodeET, mMobileNoET, mPhoneHomeET, mWorkExt, mPhoneWorkET, mFaxET, mEmailET);
            enableSpeechViewDelay(mDescriptionET);
        }
    }

    @Override
    public void showHideKeyboard(boolean isShowing) {
        // In the standalone written and verbal flows, the Save/Cancel bar is hidden while the
        // keyboard is shown and shown again when it closes.
        if (ConsentUtils.isWrittenConsent(mNavigationDirections) || ConsentUtils.isVerbalConsent(mNavigationDirections)) {
            if (isShowing) {
                mAQuery.id(R.id.llBottomButtons).gone();
            } else {
                mAQuery.id(R.id.llBottomButtons).visible();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the speech helper before the view is torn down, since the description input it
        // serves goes away with the view.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }
}
