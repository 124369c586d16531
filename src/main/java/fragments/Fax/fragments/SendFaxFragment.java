/*
 * Screen for composing, replying to or forwarding a fax: it collects a sender account, recipient
 * numbers, subject, comments and attachments, asks the server for a preview, then hands the
 * previewed file on. onCreate fills the static attachment list from the bundle arguments and from
 * any shared documents, and view setup fills recipients from the selected fax and from singletons
 * such as FaxToListModel and FaxLocalSettingsModel. Subject and comments are saved to
 * FaxLocalSettingsModel on pause and put back shortly after resume, so typed text survives trips
 * to picker screens. Save checks the inputs, builds JSON params through FaxUtil and calls
 * previewFax. previewFaxCallback then shows an agreement alert and routes the preview file UUID to
 * a reply listener, a send listener or FaxUtil.invokeZalteroPdf.
 */
package fragments.Fax.fragments;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import communication.util.IMUtil;

import fragments.BaseFragment;
import fragments.CCM.Interventions.radiology.RadiologyUtil;
import fragments.CCM.shareData.fragments.ShDataSelectionFragmentNEW;
import fragments.CCM.shareData.utils.ShDataUtilNEW;
import fragments.Documents.DocumentsListFragment;
import fragments.Documents.DocumentsParentFragment;
import fragments.Documents.models.ShareDocumentModel;
import fragments.Fax.adapters.FaxToRvAdapter;
import fragments.Fax.listeners.SetFaxNumberListener;
import fragments.Fax.models.EFaxConsentModel;
import fragments.Fax.models.FaxAccountsModel;
import fragments.Fax.models.FaxData;
import fragments.Fax.models.FaxLocalSettingsModel;
import fragments.Fax.models.FaxPreviewModel;
import fragments.Fax.models.FaxToListModel;
import fragments.Fax.models.PatientRecordDataModel;
import fragments.Fax.services.EFaxService;
import fragments.Fax.utils.FaxUtil;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.Inbox.FileAttachmentModel;
import fragments.Labs.LabsUtil;
import fragments.PatientSelection.PatientSelectionNewFragment;
import fragments.ProcedureOrders.ProcedureOrderUtils;
import fragments.Referral.ReferralUtil;
import fragments.TCM.TCMUtil;
import fragments.TCM.models.DischargeInfoModel;
import fragments.TaskAndAlert.TaskAndAlertUtil;
import fragments.Vitals.util.VitalsUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.PatientEncounterListFragment;
import fragments.encounter.models.EncounterListSearchModel;
import fragments.encounter.models.EncountersListModel;

import interfaces.CaptureImageListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import listener.OnFaxShDataListener;
import listener.OnPassDataListener;

import models.Document;
import models.GeneralModel;
import models.Patient;
import models.UploadFileModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.ImageCaptureUtil;
import util.utilities.ImageUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.PermissionUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class SendFaxFragment extends BaseFragment implements View.OnClickListener, CaptureImageListener {

    /**
     * Argument keys written by newInstance and read back in onCreate; both sides must use the same
     * constants.
     */
    private static final String BUNDLE_FAX_TYPE = "BUNDLE_FAX_TYPE";
    private static final String BUNDLE_ORDER_FILE_UUID = "BUNDLE_ORDER_FILE_UUID";
    private static final String BUNDLE_SELECTED_FAX = "BUNDLE_SELECTED_FAX";
    private static final String BUNDLE_DIRECTION = "BUNDLE_DIRECTION";


    /**
     * Shown when the comments field is empty and no shared patient data is attached. Attachments
     * alone do not pass that check in previewAndSendFax.
     */
    private static final String NO_ATTACHMENT_ERROR_MSG = "There is nothing to send/share. Please either add some comments or attach a file.";
    private static final String CAPTURE_IMAGE = "Capture Image";
    private static final String RADIOLOGY_REPORT = "Radiology Report";
    private static final String REFERRAL_REPORT = "Referral Report";
    private static final String PROCEDURE_REPORT = "Procedure Report";
    private static final String OPTION_DEVICE = "From Device";
    private static final String OPTION_DOCUMENT = "From Documents";
    private static final String OPTION_PATIENT_CHART = "From Patient Data";
    /**
     * The delete listener matches attachment titles against these two texts to tell a patient
     * chart or data placeholder from an uploaded file.
     */
    private final String PATIENT_CHART_ATTACHED = "Patient chart attached";
    private final String PATIENT_DATA_ATTACHED = "Patient Data Attached";
    /**
     * Static, so every instance shares one list. onCreate replaces it with a new list, and
     * pushBack and a successful send clear it. It holds order files, shared documents, the
     * patient-data placeholder and uploaded images in the order they were added.
     */
    public static ArrayList<FileAttachmentModel> mAttachmentList = new ArrayList<>();
    /**
     * Base delay in milliseconds. onResume shortens it by 50 for hiding the title bar and
     * setFormData shortens it by 150 for restoring text; the encounter list refresh uses it
     * unchanged.
     */
    private static final int DELAY_MILLIS = 350;

    private EditText editTextSubject, editTextComments;
    private CheckBox checkBoxOriginalDoc;
    private MaterialSpinner mFromSpinner;
    private EFaxService mEFaxService;
    /**
     * Stays empty until the From spinner callback stores an account id, and previewAndSendFax
     * refuses to continue while it is empty.
     */
    private String mSelectedAccountId = "";
    private AutoCompleteAdapterUtil mAutoCompAdapter;
    private RecyclerView mToNumberRv;
    private AutoCompleteTextView mToAutoCompleteTv;
    private LinearLayout mAttachmentsLayout;
    /**
     * Snapshots of the saved subject and comments taken during view setup. The cancel check reads
     * these, not the live field contents.
     */
    private String mSubjectText = "", mCommentText = "";
    private String mFaxType = "";
    /**
     * The attachment most recently created by captureImage or attachPatientChart.
     * eFaxAttachmentCallBack writes the server's attachment id into this object.
     */
    private FileAttachmentModel mAttachmentFile;
    /**
     * Stops attachPatientChart from adding a second placeholder on every resume. Deleting that
     * placeholder resets it.
     */
    private boolean isPatientDataAttach = false;
    /**
     * Server id of a file from the calling screen. It becomes the fileId of the attachment added
     * in onCreate and is sent as the "file" array for referral sends.
     */
    private String orderFileUUID = "";
    /**
     * Patient data chosen on the share-data screens. When it is set it replaces the details and
     * patient fields in the preview params and also satisfies the "something to send" check.
     */
    private JSONArray mShDataParams; //sh := share
    private Patient mShDataPat;
    private FaxData mSelectedFax;
    private OnReplyFaxListener mOnReplyFaxListener;
    private OnPassDataListener mSendListener;
    /**
     * Params built for the preview request, then rebuilt from the current fields after the
     * agreement alert is accepted.
     */
    private JSONObject mFaxParams;
    /**
     * Navigation direction of the caller. Many branches compare it with the direction checks of
     * the Labs, Radiology, Referral, Procedure, Immunization, Vitals, TCM and TaskAndAlert
     * utilities.
     */
    private String mNavigationDirection = "";
    private OnFaxShDataListener mOnFaxShDataListener;
    private PatientService mPatientService;
    private RecyclerView mEncListView;


    public SendFaxFragment() {
    }


    /**
     * Called by a screen that wants the preview file UUID and params for reply or forward-style
     * sends, instead of this fragment continuing the send.
     */
    public void setOnReplyFaxListener(OnReplyFaxListener listener) {
        this.mOnReplyFaxListener = listener;
    }

    /**
     * Setting this before the view is created changes the button label to "Send". After preview,
     * the params are then passed to this listener once and the listener is dropped.
     */
    public void setSendListener(OnPassDataListener doneListener) {
        this.mSendListener = doneListener;
    }

    /**
     * Packs the type, selected fax, order file UUID and direction into the argument bundle. The
     * fax is stored as a Serializable, so FaxData must stay serializable.
     */
    public static SendFaxFragment newInstance(String faxType, FaxData faxData, String orderFileUUid, String direction) {
        SendFaxFragment fragment = new SendFaxFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_FAX_TYPE, faxType);
        bundle.putString(BUNDLE_ORDER_FILE_UUID, orderFileUUid);
        bundle.putString(BUNDLE_DIRECTION, direction);
        bundle.putSerializable(BUNDLE_SELECTED_FAX, faxData);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The globally selected patient at creation time; the attachment dialog reads it again
        // later because it can change on other screens.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mEFaxService = new EFaxService(getAct());
        mPatientService = new PatientService(getAct());
        // Starts every new screen with an empty shared list, dropping attachments left over from
        // an earlier instance.
        mAttachmentList = new ArrayList<>();
        if (getArguments() != null) {
            mFaxType = getArgStr(BUNDLE_FAX_TYPE);
            mSelectedFax = (FaxData) getSerialize(BUNDLE_SELECTED_FAX);
            orderFileUUID = getArgStr(BUNDLE_ORDER_FILE_UUID);
            mNavigationDirection = getArgStr(BUNDLE_DIRECTION);
        }
        // A pending patient-record selection is kept only when the attachment dialog set
        // fromDocumentAttach before leaving. Otherwise stale chart data is wiped.
        if (!PatientRecordDataModel.getInstance().fromDocumentAttach) {
            PatientRecordDataModel.clearModel();
        }
        // Task-and-alert callers keep their prepared send settings; every other direction starts
        // with cleared subject and comments.
        if (!TaskAndAlertUtil.isDirectionTaskAndAlert(mNavigationDirection)) {
            FaxLocalSettingsModel.getInstance().clearOnlySendSettings();
        }
        if (TextUtils.getValidText(mFaxType).equalsIgnoreCase("FORM_REPLY_WITH_OUT_DOC")
                && ListUtil.isValidList(mAttachmentList)) {
            mAttachmentList.clear();
        }
        // The first matching direction picks the title of the single order-file attachment, e.g. a
        // lab-listing direction gives a "Lab Report" attachment whose fileId is orderFileUUID. A
        // direction that matches none of these adds nothing.
        if (orderFileUUID != null) {
            if (LabsUtil.isFromLabListing(mNavigationDirection)) {
                addAttachmentModel("Lab Report");
            } else if (RadiologyUtil.isFromRadiologyListing(mNavigationDirection)) {
                addAttachmentModel(RADIOLOGY_REPORT);
            } else if (TaskAndAlertUtil.isDirectionTaskAndAlert(mNavigationDirection)) {
                // For task-and-alert, the dialed number of the selected fax is remembered so view
                // setup can add it as a recipient.
                String numberDialed = "";
                if (isValidFax()) {
                    numberDialed = mSelectedFax.number_dialed;
                    numberToAddForTaskAndAlert = numberDialed;
                }
                addAttachmentModel(getTaskAndAlertTitle());
            } else if (ImmunizationUtil.isDirectionImmunization(mNavigationDirection)
                    || ImmunizationUtil.isDirectionChartsImmunization(mNavigationDirection)) {
                addAttachmentModel("Vaccine Document");
            } else if (ReferralUtil.isFromReferrals(mNavigationDirection)) {
                addAttachmentModel(REFERRAL_REPORT);
            } else if (ProcedureOrderUtils.isFromProcedures(mNavigationDirection)) {
                addAttachmentModel(PROCEDURE_REPORT);
            } else if (VitalsUtil.isFromChart(mNavigationDirection)) {
                addAttachmentModel("Growth Chart");
            }
        }
        // Each document chosen on the documents screen becomes an attachment; a missing url is
        // stored as an empty string.
        if (ShareDocumentModel.getInstance().documentShared) {
            for (Document document : ShareDocumentModel.getInstance().selectedDocList) {
                String documentUrl = TextUtils.isValidValues(document.url) ? document.url : "";
                FileAttachmentModel selectedFile = new FileAttachmentModel(document.id, document.title, document.mimeType, documentUrl, document.description);
                mAttachmentList.add(selectedFile);
            }
        }
    }

    /**
     * Uses the task document title when one is set, else "Patient Document", and adds a dot and
     * the PDF extension constant, e.g. "Discharge" gives "Discharge." followed by Constants.PDF.
     */
    private String getTaskAndAlertTitle() {
        String fileName = TextUtils.isTextValid(FaxLocalSettingsModel.getInstance().taskDocTitle)
                ? FaxLocalSettingsModel.getInstance().taskDocTitle : "Patient Document";
        return fileName + "." + Constants.PDF;
    }

    /**
     * Builds an attachment that points at the order file by id only; no url or mime type is set.
     */
    private void addAttachmentModel(String title) {
        FileAttachmentModel model = new FileAttachmentModel();
        model.fileId = orderFileUUID;
        model.title = title;
        mAttachmentList.add(model);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(getPageTitle(), null, false);
        NavToolBar.getInstance().setHeaderIconVisibility(false);
        // Voice input stays off for subject, sender and recipient and is turned on, after a delay,
        // only for the comments field.
        disableSpeechViewNew(editTextSubject, mFromSpinner, mToAutoCompleteTv);
        enableSpeechViewDelay(editTextComments);
        // Registers this fragment to receive captured images through captureImage. It is done
        // again in onResume and undone in onDestroyView.
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_fax, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For TCM directions the destroyed flag is not reset here, so userInterfaceInitialization
        // returns early if the flag is still set.
        if (!TCMUtil.isFromTCM(mNavigationDirection)) {
            mIsDestroyed = false;
        }
        mAQuery = new AQuery(getAct(), view);
        userInterfaceInitialization();
        setFromSpinnerData();

        // Fetches consent text only when it is not already cached; the agreement alert shown later
        // relies on this model.
        getEFaxConsent(false);
        updateAttachmentViewAll(null);
        // The share-data screens report through this listener. It stores the patient and the JSON
        // array of selected data, then refreshes the attached-data row.
        this.mOnFaxShDataListener = (model, patient) -> {
            this.mShDataPat = patient;
            this.mShDataParams = (JSONArray) model;
            updShDataAttachV();
        };

        updShDataAttachV();
    }


    private void userInterfaceInitialization() {
        // Does nothing once the view has been marked destroyed, so every later view field stays
        // unset.
        if (mIsDestroyed) {
            return;
        }
        mAttachmentsLayout = (LinearLayout) mAQuery.id(R.id.ll_attachments_layout).getView();
        mFromSpinner = SpinnerUtil.getCustomSpinner(getAct(), "From", R.id.spinner_from, true, null);
        editTextSubject = Util.getFloatingLabelInput(mAQuery, "Subject", R.id.et_fax_subject, 150, false);
        editTextComments = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.et_fax_comments, false);
        checkBoxOriginalDoc = mAQuery.id(R.id.checkbox_attach_original).getCheckBox();
        // "Attach original" is on by default but off for task-and-alert.
        // FaxUtil.getFaxServiceParams receives the checkbox itself and reads its state.
        checkBoxOriginalDoc.setChecked(true);

        if (TextUtils.isTextValid(mNavigationDirection)
                && TaskAndAlertUtil.isDirectionTaskAndAlert(mNavigationDirection)) {
            checkBoxOriginalDoc.setChecked(false);
        }

        String btnSendText = mSendListener != null ? "Send" : "Preview and Send";
        mAQuery.id(R.id.btnSave).text(btnSendText).clicked(this);

        mAQuery.id(R.id.btnCancel).clicked(this);
        // Clears the global selected patient so the share-data flow always begins with a fresh
        // patient selection.
        mAQuery.id(R.id.btn_share_data).visible().clicked(v -> {
            AppData.getInstance().setSelectedPatient(null);
            invokeShData(true);
        });
        mToAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.toAutoCompleteTv, "To", true);
        mToNumberRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_to_numbers);

        FaxUtil.setToSearchLayout(getAct(), mAQuery, "To", true, setFaxNumberListener, adapter -> mAutoCompAdapter = adapter);
        // When the field loses focus, typed text is kept as a number only if it has no "(", is all
        // digits, is within the fax length limit and is not already in the list. The field is
        // cleared in every case, e.g. "5551234567" is added while "(555)" is dropped.
        mToAutoCompleteTv.setOnFocusChangeListener((view1, hasFocus) -> {
            String toNumberText = mToAutoCompleteTv.getText().toString();
            if (!toNumberText.contains("(") && TextUtils.isDigitOnly(toNumberText)
                && view1.getVisibility() == View.VISIBLE && !hasFocus && TextUtils.isFaxNumberLimitValid(toNumberText)
                && !FaxToListModel.getInstance().isAlreadyAdded(toNumberText)) {
                FaxToListModel.getInstance().addNumberToList(NONE, toNumberText);
                setToRvAdapter();
            }
            mToAutoCompleteTv.setText(NONE);
        });

        // Replies without a document and task-and-alert replies start with the dialed number of
        // the original fax, added only when the recipient list is still empty. The
        // original-document checkbox is hidden for them.
        if (mFaxType.equalsIgnoreCase("FORM_REPLY_WITH_OUT_DOC")
                || TaskAndAlertUtil.isDirectionTaskAndAlert(mNavigationDirection)) {
            if (isValidFax() && TextUtils.isTextValid(mSelectedFax.number_dialed)) {
                if (TaskAndAlertUtil.isDirectionTaskAndAlert(mNavigationDirection)) {
                    TaskAndAlertUtil.getInstance().addReplyToFaxNums();
                }
                if (!FaxToListModel.getInstance().isValidToNumbersList()) {
                    FaxToListModel.getInstance().addNumberToList(NONE, mSelectedFax.number_dialed);
                    if (TextUtils.isTextValid(numberToAddForTaskAndAlert)) {
                        if (!FaxToListModel.getInstance().isValidToNumbersList()) {
                            FaxToListModel.getInstance().addNumberToList(NONE, numberToAddForTaskAndAlert);
                            numberToAddForTaskAndAlert = NONE;
                        }
                    }
                }
                setToRvAdapter();
            }
            checkBoxOriginalDoc.setVisibility(View.GONE);
        } else if (mFaxType.equalsIgnoreCase("REPLY")) {
            String number_dialed = isValidFax() ? mSelectedFax.number_dialed : "";
            if (isValidFax() && mSelectedFax.replyToShouldBeEmpty) {
                if (!FaxToListModel.getInstance().isAlreadyAdded(number_dialed)) {
                    FaxToListModel.getInstance().addNumberToList(NONE, number_dialed);

                    setToRvAdapter();
                }
            }
        }
        // Snapshots the saved subject and comments for the discard check in onClick.
        if (FaxLocalSettingsModel.getInstance().isFaxFromDataValid()) {
            mSubjectText = FaxLocalSettingsModel.getInstance().mSendFaxSetting.subject;
            mCommentText = FaxLocalSettingsModel.getInstance().mSendFaxSetting.comments;
        }
        if (FaxToListModel.getInstance().isValidToNumbersList()) {
            setToRvAdapter();
        }
        if (mFaxType.equalsIgnoreCase("COMPOSE") || mFaxType.equalsIgnoreCase("TWILIO_COMPOSE")) {
            checkBoxOriginalDoc.setVisibility(View.GONE);
        }

        if (mNavigationDirection.equalsIgnoreCase("DIRECTION_LAB_LIST")) {
            checkBoxOriginalDoc.setText("Lab Order");
        } else if (RadiologyUtil.isFromRadiologyListing(mNavigationDirection)) {
            checkBoxOriginalDoc.setText("Radiology Order");
        }
        // Must run after the attachment list is filled, because it reads the first attachment.
        setBodyTextForShareDoc();
    }

    /**
     * Opens patient selection (mode 13) for a new pick or when no patient has been chosen yet.
     * Otherwise it goes straight to data selection for the current patient. Both screens report
     * back through mOnFaxShDataListener.
     */
    private void invokeShData(boolean isForNewData) {
        if (isForNewData || mShDataPat == null) {
            PatientSelectionNewFragment fragment = PatientSelectionNewFragment.newInstance(null, 13);
            fragment.setFaxShDataListener(mOnFaxShDataListener);
            pushScreen(fragment);
        } else {
            pushScreen(ShDataSelectionFragmentNEW.Companion.newInstance("direction_fax_share_data", false,
                                                                    mShDataPat, mOnFaxShDataListener));
        }
    }


    /**
     * Writes a comment block from the first shared document into the saved settings; setFormData
     * later copies it into the comments field. Url and description are added only when a title
     * exists, e.g. title "Scan", url "u", description "d" gives "Document Title: Scan\nUrl:
     * u\nDescription: d".
     */
    private void setBodyTextForShareDoc() {
        if (ShareDocumentModel.getInstance().documentShared) {
            if (ListUtil.isValidArrayList(mAttachmentList)) {
                FileAttachmentModel attachmentModel = mAttachmentList.get(0);
                String titleText = TextUtils.isValidValues(attachmentModel.title) ? "Document Title: " + attachmentModel.title + "\n" : "";
                String urlText = TextUtils.isValidValues(attachmentModel.fileUrl) ? "Url: " + attachmentModel.fileUrl + "\n" : "";
                String descriptionText = TextUtils.isAnyValidValues(attachmentModel.mDescription) ? "Description: " + attachmentModel.mDescription : "";
                String commentsText = TextUtils.isValidValues(titleText) ? titleText : "";
                if (TextUtils.isValidValues(commentsText) && TextUtils.isValidValues(urlText)) {
                    commentsText += urlText;
                }
                if (TextUtils.isValidValues(commentsText) && TextUtils.isValidValues(descriptionText)) {
                    commentsText += descriptionText;
                }
                FaxLocalSettingsModel.getInstance().mSendFaxSetting.comments = commentsText;
            }
        }
    }

    private boolean isValidFax() {
        return mSelectedFax != null;
    }

    /**
     * Second number remembered in onCreate for task-and-alert replies; it is reset to NONE once it
     * has been added.
     */
    private String numberToAddForTaskAndAlert = NONE;
    /**
     * Called when a contact is picked from the recipient suggestions. It adds the name and number
     * unless the number is already listed, then clears the input.
     */
    private final SetFaxNumberListener setFaxNumberListener = (name, number) -> {
        if (!FaxToListModel.getInstance().isAlreadyAdded(number)) {
            FaxToListModel.getInstance().addNumberToList(name, number);
            setToRvAdapter();
        }
        mToAutoCompleteTv.setText(NONE);
    };

    /**
     * Maps the fax type to a title: COMPOSE or TWILIO_COMPOSE gives Compose, FORWARD or
     * FORWARD_INTERVENTION gives Forward, REPLY or FORM_REPLY_WITH_OUT_DOC gives Reply, and any
     * other or empty type gives Compose. "FORWARD" is lowercased to "forward" and then capitalised
     * to "Forward".
     */
    private String getPageTitle() {
        String titleText = "REPLY";
        if (TextUtils.isTextValid(mFaxType)) {
            if (isTypeEqual("COMPOSE") || isTypeEqual("TWILIO_COMPOSE")) {
                titleText = "COMPOSE";
            } else if (isTypeEqual("FORWARD_INTERVENTION") || isTypeEqual("FORWARD")) {
                titleText = "FORWARD";
            } else if (!(isTypeEqual("FORM_REPLY_WITH_OUT_DOC") || isTypeEqual("REPLY"))) {
                titleText = "COMPOSE";
            }
        } else {
            titleText = "COMPOSE";
        }
        return TextUtils.makeFirstLetterCapital(titleText.toLowerCase());
    }

    private boolean isTypeEqual(String compareWith) {
        return mFaxType.equalsIgnoreCase(compareWith);
    }

    /**
     * Fills the sender spinner from the loaded fax accounts, preselecting mSelectedAccountId, and
     * stores each new choice back into that field.
     */
    private void setFromSpinnerData() {
        FaxAccountsModel.getInstance().setFromSpinner(getAct(), mFromSpinner, mSelectedAccountId,
                                                      accountId -> mSelectedAccountId = accountId);
    }



    @Override
    public void onPause() {
        super.onPause();
        hideTitleBarBelowTv();
        closeNuanceWithDelay();
        // Saves the typed text before leaving, so pickers and other pushed screens do not lose it;
        // onResume restores it through setFormData.
        FaxLocalSettingsModel.getInstance().mSendFaxSetting.subject = editTextSubject.getText() + "";
        FaxLocalSettingsModel.getInstance().mSendFaxSetting.comments = editTextComments.getText() + "";
    }

    private void closeNuanceWithDelay() {
        NuanceUtil.getInstance().close();
    }


    @Override
    public void onResume() {
        super.onResume();
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);
        // Adds the patient-data placeholder if a chart selection was made while away. The chart
        // click listener is passed only while record data is selected.
        attachPatientChart();
        updateAttachmentViewAll(PatientRecordDataModel.getInstance().isDataSelected() ?
                                        patientChartsClickListener : null
        );
        mUiHandler.postDelayed(this::hideTitleBarBelowTv, DELAY_MILLIS - 50);
        setFormData();
    }

    /**
     * Restores subject and comments after a short delay, presumably so they are written after the
     * floating-label inputs have settled; the text comes from the settings saved in onPause or set
     * by setBodyTextForShareDoc.
     */
    private void setFormData() {
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            editTextSubject.setText(FaxLocalSettingsModel.getInstance().mSendFaxSetting.subject);
            editTextComments.setText(FaxLocalSettingsModel.getInstance().mSendFaxSetting.comments);
        }, DELAY_MILLIS - 150);
    }

    @Override
    public void onDestroyView() {
        // Marks the view as gone so a later view setup can tell, and releases the image-capture
        // and speech hooks tied to this view.
        mIsDestroyed = true;
        ImageCaptureUtil.getInstance().setCaptureImageListener(null);
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Share-data selections live in shared models, so they are cleared when this screen is
        // destroyed to keep them out of the next send.
        ShDataUtilNEW.Companion.clearShDataModels();
        super.onDestroy();
    }

    /**
     * Offers four sources; the index chosen in the dialog is mapped back to its option text, so
     * list order and the comparisons below must stay in step.
     */
    private void showAttachmentDialog() {
        ArrayList<String> options = new ArrayList<>();
        options.add(CAPTURE_IMAGE);

        options.add(OPTION_DEVICE);
        options.add(OPTION_DOCUMENT);
        options.add(OPTION_PATIENT_CHART);
        DialogUtil.showOptionDialog(getActivity(), "Choose Document Source", ListUtil.getArrayFromList(options),
                                    selectedOption -> {
                                        if (options.get(selectedOption).equalsIgnoreCase(OPTION_DEVICE)) {
                                            ImageUtil.startFilePickerActivity(getActivity(), false, false);
                                        } else if (options.get(selectedOption).equalsIgnoreCase(OPTION_DOCUMENT)) {

                                            // In the shared-document flow, documents are picked
                                            // for the selected patient; otherwise a patient must
                                            // be chosen first (mode 1).
                                            if (ShareDocumentModel.getInstance().documentShared) {
                                                pushScreen(DocumentsParentFragment.newInstance(AppData.getInstance().getSelectedPatient(), DocumentsListFragment.NAV_FAX_PDF));
                                            } else {
                                                pushScreen(PatientSelectionNewFragment.newInstance(null, 1));
                                            }
                                        } else if (options.get(selectedOption).equalsIgnoreCase(OPTION_PATIENT_CHART)) {
                                            mSelectedPatient = AppData.getInstance().getSelectedPatient();
                                            // fromDocumentAttach is set before opening the chart,
                                            // so onCreate does not wipe PatientRecordDataModel
                                            // when this screen is rebuilt. With no known patient,
                                            // patient selection opens in mode 2.
                                            if (ShareDocumentModel.getInstance().documentShared && mSelectedPatient != null) {
                                                PatientRecordDataModel.getInstance().fromDocumentAttach = true;
                                                pushScreen(PatientChartFragment.newInstance(2, mSelectedPatient));
                                            } else if (PatientRecordDataModel.getInstance().isValidPat()) {
                                                PatientRecordDataModel.getInstance().fromDocumentAttach = true;
                                                pushScreen(
                                                        PatientChartFragment.newInstance(2,
                                                                                         PatientRecordDataModel.getInstance().patient));
                                            } else {
                                                pushScreen(PatientSelectionNewFragment.newInstance(null, 2));
                                            }
                                        } else if (isEqualStr(options.get(selectedOption), CAPTURE_IMAGE)) {
                                            // The camera opens only after the permission is
                                            // granted; the image comes back through captureImage.
                                            PermissionUtil.checkPermission(getAct(), PermissionUtil.Permissions.CAMERA,
                                                            () -> ImageCaptureUtil.getInstance().showImageCameraOnly(getAct(), null));
                                        }
                                    }
        );
    }

    /**
     * Opens the chart of the record patient in mode 0 so the selected data can be viewed or
     * changed.
     */
    private final View.OnClickListener patientChartsClickListener = v ->
            pushScreen(PatientChartFragment.newInstance(0,
                    PatientRecordDataModel.getInstance().patient));

    /**
     * The attachment to delete is carried in the view tag. Removing a chart or data placeholder
     * also clears the record model and repopulates the encounter list.
     */
    private final View.OnClickListener mAttachmentDelClickListener = v ->
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM,
                    "Are you sure you want to delete this attachment", which -> {
                        // Here a which value of 0 counts as the confirming choice.
                        if (which == 0) {
                            FileAttachmentModel attachment = (FileAttachmentModel) v.getTag();
                            if (attachment != null) {
                                if (attachment.title.contains(PATIENT_CHART_ATTACHED)
                                        || attachment.title.contains(PATIENT_DATA_ATTACHED)) {
                                    isPatientDataAttach = false;
                                    PatientRecordDataModel.clearModel();
                                    EncounterUtil.populatePatEnc(getAct(), mAQuery, mEncListView);
                                }
                                mAttachmentList.remove(attachment);
                                updateAttachmentViewAll(null);
                            }
                        }
                    });

    /**
     * Adds one placeholder titled "Patient Data Attached (name)" with a null id when a record
     * patient exists and no placeholder is present. The encounter section is rebuilt on every
     * path.
     */
    private void attachPatientChart() {
        if (PatientRecordDataModel.getInstance().patient == null || isPatientDataAttach) {
            setEncLayout();
            return;
        }

        mAttachmentFile = new FileAttachmentModel();
        String patName = "(" + PatientRecordDataModel.getInstance().patient.getPatientName() + ")";
        mAttachmentFile.title = PATIENT_DATA_ATTACHED + " " + patName;
        mAttachmentFile.id = null;
        mAttachmentList.add(mAttachmentFile);
        updateAttachmentViewAll(patientChartsClickListener);
        isPatientDataAttach = true;
        setEncLayout();
    }

    /**
     * Sets up the "Attached Encounters" header, whose plus icon starts encounter selection, and
     * fills the list with the encounters already chosen.
     */
    private void setEncLayout() {
        LinearLayout encProblemLin = getLinearLayout(R.id.attachEncLayout, mAQuery);
        mEncListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.attachEncLayout);
        TextView plusText = encProblemLin.findViewById(R.id.addBarrierPlusTitleTv);
        View mPlusImageView = encProblemLin.findViewById(R.id.addBarrierPlusImgV);
        plusText.setText("Attached Encounters");
        mPlusImageView.setOnClickListener(v -> {
            handleEncLayout();
        });
        EncounterUtil.populatePatEnc(getAct(), mAQuery, mEncListView);
    }

    /**
     * Clears old encounter list and search state first. With a valid record patient it loads that
     * patient's encounter settings and opens the encounter list, refreshing this screen's list
     * after the delay once data comes back. Without one it opens patient selection (mode 10); a
     * returned Patient is cloned into the model and this method runs again, now on the valid
     * branch.
     */
    private void handleEncLayout() {
        EncountersListModel.getInstance().onClearData();
        EncounterListSearchModel.getInstance().onClearData();
        if (PatientRecordDataModel.getInstance().isValidPat()) {

            PatientRecordDataModel.getInstance().setDefaultPat();
            EncounterUtil.getInstance().loadEncounterSettings(getAct(), PatientRecordDataModel.getInstance().patient.pid,
                                                              NONE, false, null, "");

            PatientEncounterListFragment instance =
                    PatientEncounterListFragment.getInstance("DirectionFromEFaxSignEnc", NONE, null);
            BaseActivity.replaceFragmentByTag(getAct(), instance);
            instance.setDataPassListener(data -> mUiHandler.postDelayed(() ->
                    EncounterUtil.populatePatEnc(getAct(), mAQuery, mEncListView), DELAY_MILLIS)
            );
        } else {
            PatientSelectionNewFragment fragment = PatientSelectionNewFragment.newInstance(null, 10);
            fragment.setDataPassListener(data -> {
                if (data instanceof Patient) {
                    PatientRecordDataModel.getInstance().patient = ((Patient) data).clone();
                    handleEncLayout();
                }
            });
            BaseActivity.replaceFragmentByTag(getAct(), fragment);
        }

    }

    /**
     * Only clears the attachment container when the list is empty; a non-empty list leaves the
     * layout as it is.
     */
    private void updateAttachmentViewAll(View.OnClickListener clickListener) {
        if (mAttachmentList.isEmpty()) {
            mAttachmentsLayout.removeAllViews();
        }
    }

    private void moveScrollTop() {
        ScrollView scrollMain = (ScrollView) mAQuery.id(R.id.sv_main_content).getView();
        if (scrollMain != null) {
            mUiHandler.postDelayed(() -> {
            }, 400);
        }
    }

    /**
     * Scrolls after a short delay so the attached-data row is laid out before its bottom edge is
     * measured.
     */
    private void smoothScrlToShData() {
        ScrollView scrollMain = (ScrollView) mAQuery.id(R.id.sv_main_content).getView();
        mUiHandler.postDelayed(() -> scrollMain.smoothScrollTo(0,
                mAQuery.id(R.id.tv_attached_pat).getTextView().getBottom()), 400);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnCancel) {
            // Asks before discarding when an account, a saved subject or comment, an attachment or
            // a recipient exists; with none of these it leaves at once.
            if (TextUtils.isAnyValidValues(mSelectedAccountId, mSubjectText, mCommentText)
                || ListUtil.isValidList(mAttachmentList)
                || FaxToListModel.getInstance().isValidToNumbersList()) {
                DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, which -> {
                    if (which == DialogUtil.CONFIRM_YES) {
                        pushBack();
                    }
                });
            } else {
                pushBack();
            }
        } else if (id == R.id.btnSave) {
            previewAndSendFax();
        }
    }

    /**
     * Clears the shared attachment list before leaving, so it does not carry over to the next fax
     * screen.
     */
    private void pushBack() {
        IMUtil.hideKeyboard(editTextSubject);
        mAttachmentList.clear();
        onCustomBackPress();
    }

    @Override
    public void onCustomBackPress() {
        popupBack();
    }

    /**
     * Checks run in order: fax accounts loaded, sender chosen, at least one recipient, then
     * comments or shared data present. The first failure shows a toast and stops. Recipients are
     * read as one string taken from the list under Constants.Fax_Key.
     */
    private void previewAndSendFax() {
        if (!FaxAccountsModel.getInstance().isValidFaxData()) {
            showToast(FaxUtil.NO_FAX_MESSAGE);
            return;
        }
        if (mSelectedAccountId.isEmpty()) {
            showToast("Please select an account.");
            return;
        }
        String faxNumber = ListUtil.getListByKey(FaxToListModel.getInstance().toNumbersList, Constants.Fax_Key);
        if (!TextUtils.isValidValues(faxNumber)) {
            showToast("Please enter eFax number and try again");
            return;
        }
        String commentsText = getCommentText();
        DocToMeApplication.prefs.setPdfCommentsForChatThread("");
        // The comment text is stored for a chat thread only for the TWILIO_COMPOSE direction; any
        // other send clears it first.
        if (mNavigationDirection.equalsIgnoreCase("TWILIO_COMPOSE")) {
            DocToMeApplication.prefs.setPdfCommentsForChatThread(commentsText);
        }

        if (!TextUtils.validateInputField(editTextComments) && mShDataParams == null) {
            showToast(NO_ATTACHMENT_ERROR_MSG);
            return;
        }

        // Replies without a document use the reply param builder; every other type uses the full
        // builder with the selected fax, the type and the original-document checkbox.
        if (mFaxType.equalsIgnoreCase("FORM_REPLY_WITH_OUT_DOC")) {
            mFaxParams = FaxUtil.getReplyParams(
                    faxNumber, getSubjectText(), commentsText, mSelectedAccountId, mAttachmentList);

        } else {
            mFaxParams = FaxUtil.getFaxServiceParams(mSelectedFax, faxNumber, getSubjectText(), getCommentText(), mSelectedAccountId,
                                                     mFaxType, mAttachmentList, checkBoxOriginalDoc);
        }
        try {
            // Referral sends also pass the order file UUID, as the string form of a one-element
            // JSON array.
            if (ReferralUtil.isDirectionFromReferral(mNavigationDirection)) {
                JSONArray patientFileJsonArr = new JSONArray();
                patientFileJsonArr.put(orderFileUUID);
                mFaxParams.put("file", patientFileJsonArr.toString());
            }

            if (TCMUtil.isFromTCM(mNavigationDirection)) {
                mFaxParams.put("entity", TCMUtil.TCM_ENTITY);
                mFaxParams.put("entity_id", DischargeInfoModel.getInstance().response.dischargeInfo.id);
            }

            // A cover page is requested only when exactly one recipient is listed, e.g. two
            // numbers give "0".
            if (ListUtil.isSizeOne(FaxToListModel.getInstance().toNumbersList)) {
                mFaxParams.put("include_cover_page", "1");
            } else {
                mFaxParams.put("include_cover_page", "0");
            }

            // Patient record data and shared data both write details, message_type and patient
            // fields. Shared data is written second, so it wins when both are present.
            if (ListUtil.isValidList(PatientRecordDataModel.getInstance().dataList)) {
                mFaxParams.put("details", FaxUtil.getJsonArrFPatDataAttach());
                mFaxParams.put("message_type", "compose");
                if (PatientRecordDataModel.getInstance().patient != null) {
                    mFaxParams.put("pname", PatientRecordDataModel.getInstance().patient.fullName);
                    mFaxParams.put("mrn", PatientRecordDataModel.getInstance().patient.mrn);
                    mFaxParams.put("pid", PatientRecordDataModel.getInstance().patient.pid);
                }
            }
            if (mShDataParams != null) {
                mFaxParams.put("details", mShDataParams);
                mFaxParams.put("message_type", "compose");
                if (mShDataPat != null) {
                    mFaxParams.put("pname", mShDataPat.fullName);
                    mFaxParams.put("mrn", mShDataPat.mrn);
                    mFaxParams.put("pid", mShDataPat.pid);
                }
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // The callback is named by a string, so previewFaxCallback must keep this exact name and
        // its (Object, Object) signature.
        mEFaxService.previewFax(mFaxParams, new CallBack(this, "previewFaxCallback"), true);
    }

    /**
     * Stores the general response, shows its message, and on a valid code clears attachments and
     * shared-document state before going back.
     */
    public void sendFaxCallback(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        showToast(ServiceUtil.getServiceMsg(Constants.getGeneralMsg()));
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            mAttachmentList.clear();
            if (ShareDocumentModel.getInstance().documentShared) {
                ShareDocumentModel.getInstance().clearInstance();
            }
            popupBack();
        }
    }

    /**
     * On a valid code with a preview file UUID, the agreement alert is shown. Acceptance rebuilds
     * the params from the current fields after a short delay. Otherwise the server message is
     * shown, which reads "null" when the message is missing.
     */
    public void previewFaxCallback(Object caller, Object response) {
        FaxPreviewModel.getInstance().setList((FaxPreviewModel) response);
        String message = FaxPreviewModel.getInstance().response.message + "";
        if (ServiceUtil.isValidCode(FaxPreviewModel.getInstance().response.code) && FaxPreviewModel.getInstance().isValidFileUUID()) {
            String faxNumber = ListUtil.getListByKey(FaxToListModel.getInstance().toNumbersList, Constants.Fax_Key);
            FaxUtil.showAgreementAlert(getAct(), view -> mUiHandler.postDelayed(() -> {
                if (mFaxType.equalsIgnoreCase("FORM_REPLY_WITH_OUT_DOC")) {
                    mFaxParams = FaxUtil.getReplyParams(
                            faxNumber, getSubjectText(), getCommentText(), mSelectedAccountId, mAttachmentList);
                    if (mOnReplyFaxListener != null) {
                        mOnReplyFaxListener.onReplyFax(mFaxType, FaxPreviewModel.getInstance().response.data.fileUUID,
                                                       mFaxParams);
                    }
                    popupBack();
                } else if (mFaxType.equalsIgnoreCase("REPLY") || mFaxType.equalsIgnoreCase("FORWARD")) {
                    mFaxType = "COMPOSE";
                    mFaxParams = FaxUtil.getReplyParams(
                            faxNumber, getSubjectText(), getCommentText(), mSelectedAccountId, mAttachmentList);
                    if (mOnReplyFaxListener != null) {
                        mOnReplyFaxListener.onReplyFax(mFaxType, FaxPreviewModel.getInstance().response.data.fileUUID,
                                                       mFaxParams);
                    }
                    popupBack();
                } else {
                    mFaxParams = FaxUtil.getFaxServiceParams(mSelectedFax, faxNumber, getSubjectText(), getCommentText(),
                                                             mSelectedAccountId, mFaxType, mAttachmentList, checkBoxOriginalDoc);
                    // With a send listener the screen is popped first, then the params are handed
                    // over and the listener cleared, so a repeated tap cannot deliver twice.
                    if (mSendListener != null) {
                        popupBack();
                        mSendListener.setSelectedData(mFaxParams);
                        mSendListener = null;
                    } else if (RadiologyUtil.isFromRadiologyListing(mNavigationDirection)
                            || LabsUtil.isFromLabListing(mNavigationDirection)
                            || ReferralUtil.isFromReferrals(mNavigationDirection)
                            || ProcedureOrderUtils.isFromProcedures(mNavigationDirection)
                            || ImmunizationUtil.isDirectionImmunization(mNavigationDirection)
                            || ImmunizationUtil.isDirectionChartsImmunization(mNavigationDirection)
                            || VitalsUtil.isFromChart(mNavigationDirection)
                            || TCMUtil.isFromTCM(mNavigationDirection)) {
                        // For order-listing and TCM callers the direction, not the fax type, tells
                        // invokeZalteroPdf how to continue, and the task document title is reset.
                        FaxLocalSettingsModel.getInstance().taskDocTitle = NONE;
                        FaxUtil.invokeZalteroPdf(getAct(), mNavigationDirection, mSelectedFax, "",
                                               FaxPreviewModel.getInstance().response.data.fileUUID, mFaxParams, false);
                    } else {
                        FaxUtil.invokeZalteroPdf(getAct(), mFaxType, mSelectedFax, "",
                                               FaxPreviewModel.getInstance().response.data.fileUUID, mFaxParams, false);
                    }
                }
            }, 300));
        } else {
            showToast(message);
        }
    }

    private String getCommentText() {
        return TextUtils.getFieldText(editTextComments);
    }

    private String getSubjectText() {
        return TextUtils.getFieldText(editTextSubject);
    }

    /**
     * Adds the attachment at once with an empty fileId so it shows while uploading;
     * eFaxAttachmentCallBack fills the id later. Upload errors are logged and shown as a toast.
     */
    @Override
    public void captureImage(File file) {
        Logger.log("check calling =2 ");
        String fileName = file.getName();
        mAttachmentFile = new FileAttachmentModel();
        mAttachmentFile.title = fileName;
        mAttachmentFile.id = null;
        mAttachmentFile.fileId = NONE;
        mAttachmentList.add(mAttachmentFile);
        updateAttachmentViewAll(null);
        try {

            mPatientService.uploadEFaxFile(file, getProgressBar(fileName),
                                           new CallBack(this, "eFaxAttachmentCallBack"),
                                           (downloaded, total) -> Logger.log("uploadFileWithProgress :: downloaded, total "
                                                               + downloaded + Constants.COMMA + total));
        } catch (Exception e) {
            Logger.logException(e);
            showToast("Error: " + e.getMessage());
        }
    }

    /**
     * Returns the progress bar of the first attachment with the same title that has one, or null
     * when none matches.
     */
    private ProgressBar getProgressBar(String fileName) {
        for (FileAttachmentModel fileAttachmentModel : mAttachmentList) {
            if (isEqualStr(fileName, fileAttachmentModel.title)) {
                if (fileAttachmentModel.progressBar != null) {
                    return fileAttachmentModel.progressBar;
                }
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is handled as the device file picker: the file path is built from the
        // picker's path followed by its name and goes through captureImage. Any other code goes to
        // the camera helper, which reports back through the capture listener.
        if (requestCode == 0) {
            if (data != null) {
                ServiceProgressDialog.showDialogNotCancelable(getAct());
                String pickerFilePath = ImageUtil.getPickerFilePath(data);
                String pickerFileName = ImageUtil.getPickerFileName(data);
                if (TextUtils.isTextValid(pickerFileName) && TextUtils.isTextValid(pickerFilePath)) {
                    String documentPath = pickerFilePath + pickerFileName;
                    captureImage(new File(documentPath));
                }
            }
        } else {
            ServiceProgressDialog.showDialogNotCancelable(getAct());
            ImageCaptureUtil.getInstance().handleImageAfterCapture(getActivity(), resultCode, requestCode, data, null,
                                                                   -1, Util.IMG_WIDTH, Util.IMG_HEIGHT);
        }
    }

    /**
     * On a valid upload response, the server's attachment id is stored on mAttachmentFile and the
     * blocking progress dialog is dismissed.
     */
    public void eFaxAttachmentCallBack(Object callie, Object response) {
        UploadFileModel.getInstance().setList((UploadFileModel) response);
        String message = ServiceUtil.getServiceMsg(UploadFileModel.getInstance().response.code);
        if (ServiceUtil.isValidCode(message) && UploadFileModel.getInstance().isValidData()) {
            updateAttachment();
            ServiceProgressDialog.dismissDialogWithUi(getAct());
        }
    }

    /**
     * Writes into the last attachment created, so it relies on the upload answering before another
     * attachment is added.
     */
    private void updateAttachment() {
        mAttachmentFile.fileId = UploadFileModel.getInstance().response.data.attachmentId;
    }

    @Override
    public void showHideKeyboard(boolean isVisible) {
        handleKeyboard(isVisible, R.id.llBottomButtons);
    }

    /**
     * Requests consent text only when none is cached; the response is stored by
     * getEFaxConsentCallBack.
     */
    private void getEFaxConsent(boolean isShowProgressDialog) {
        if (!EFaxConsentModel.getInstance().isValidMainVerbiageText()) {
            mEFaxService.getEFaxConsent(new CallBack(this, "getEFaxConsentCallBack"), isShowProgressDialog);
        }
    }

    public void getEFaxConsentCallBack(Object Caller, Object response) {
        EFaxConsentModel.getInstance().setList((EFaxConsentModel) response);
    }

    /**
     * Receives the fax type, the preview file UUID and the send params after the agreement alert
     * is accepted for reply-style sends.
     */
    public interface OnReplyFaxListener {
        void onReplyFax(String type, String fileUUId, Object params);
    }

    /**
     * Drops the old adapter first, so an empty list or a detached activity leaves no stale rows.
     * Otherwise it shows the list and binds a new adapter over FaxToListModel's numbers.
     */
    private void setToRvAdapter() {
        mToNumberRv.setAdapter(null);
        if (!isValidAct() ||
                (!FaxToListModel.getInstance().isValidToNumbersList())) {
            return;
        }
        mAQuery.id(R.id.rv_to_numbers).visible();
        FaxToRvAdapter adapter = new FaxToRvAdapter(getAct(), FaxToListModel.getInstance().toNumbersList, -1);
        mToNumberRv.setAdapter(adapter);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mToNumberRv);
        Util.setListViewEmptyViewText(mAQuery, NONE);
    }

    /**
     * Shared data counts as attached only when both the patient and the data array are set.
     */
    private boolean isPatDataAttached() {
        return mShDataPat != null && mShDataParams != null;
    }

    /**
     * After a short delay, shows the "<patient>'s data" row with a tap to edit the same patient's
     * selection, or hides the row. The cross clears both fields and the shared models, then runs
     * this method again to hide the row.
     */
    private void updShDataAttachV() {
        mUiHandler.postDelayed(() -> {
            if (isPatDataAttached()) {
                showView(mAQuery, R.id.ll_sh_data_attached);
                mAQuery.id(R.id.tv_attached_pat).text(mShDataPat.fullName + "'s data")
                        .clicked(view -> invokeShData(false));
                mAQuery.id(R.id.img_cross_sh_data).clicked(v -> {
                    mShDataPat = null;
                    mShDataParams = null;
                    ShDataUtilNEW.Companion.clearShDataModels();
                    updShDataAttachV();
                });
                smoothScrlToShData();
            } else {
                goneView(mAQuery, R.id.ll_sh_data_attached);
            }
        }, 300);
    }
}
