/*
 * Lets the user enter, edit, save and acknowledge the results of one lab test inside a lab order,
 * together with its attachments, status, date, assignee and review remarks. onCreate reads the
 * order and test from the arguments and copies them into the TestResultDataModel singleton.
 * onViewCreated builds the form from that singleton, and child screens (result editor, document
 * picker, remarks) write back into it through listeners. Saving sends one request with the
 * selected test's edited results plus every other test in the order that already has results; on
 * success the callback clears the singleton and pops back. The isSingleFile flag decides whether
 * the next uploaded or picked file becomes the test's single file or joins the attachment list.
 */
package fragments.Labs;

import activities.BaseActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.AWV.Histories.HistoryUtil;
import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.CCM.Interventions.radiology.AddRadiologyDataModel;
import fragments.CCM.Interventions.radiology.AddRemarksFragment;
import fragments.CCM.Interventions.radiology.RadiologyInsuranceListFragment;
import fragments.CCM.Interventions.radiology.RadiologyUtil;
import fragments.CCM.Interventions.radiology.ResultFile;
import fragments.CareStream.ImageDialogFragment;
import fragments.Documents.DocumentsListFragment;
import fragments.Documents.DocumentsParentFragment;
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.encounter.EncounterUtil;

import interfaces.CaptureImageListener;

import java.io.File;
import java.util.ArrayList;

import models.GeneralModel;
import models.Labs.AddTestResultModel;
import models.Labs.LabObservation;
import models.Labs.LabOrder;
import models.Labs.LabSettingsModel;
import models.Labs.LabTestResult;
import models.Labs.TestResultDataModel;
import models.UploadFileModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.LabService;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.ImageCaptureUtil;
import util.utilities.ImageUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class TestResultFragment extends BaseFragment implements CaptureImageListener{

    /**
     * MIME type recorded in labAttachmentCallBack for every uploaded file, in both the single-file
     * branch and the list branch.
     */
    private static final String TYPE_IMAGE = "image/jpeg";
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String LAB_ORDER = "selected_lab_order";
    private static final String LAB_TEST = "selected_lab_test";
    /**
     * Static, so these two hold whatever the most recently created instance read in onCreate. They
     * are passed on to child result editors and used to pick the encounter when saving.
     */
    private static boolean isFromOrders;
    private static String mDirection;
    /**
     * Percentages of screen height and width given to mViewScaler in showAttahcment.
     */
    private final float THUMB_H = 10.4f;
    private final float THUMB_W = 12.6f;
    /**
     * Label for the acknowledge button.
     */
    private static final String ACK = "Acknowledge";
    /**
     * Routes the next picked or uploaded file. True sends it to the test's single file (fileId,
     * fileName, mimeType on the model); false appends it to resultFiles. The attach button sets it
     * to true and the plus icon sets it to false. It goes back to false once a single file is
     * stored or an upload fails.
     */
    private boolean isSingleFile;
    private LabService labService;
    private EditText mAccessionNumberEt;
    private AutoCompleteTextView mAssignToAutoTv;
    private EditText mCommentsEt;
    private EditText mResultDateTimeEt;
    private LinearLayout mProceduresLayout;
    private LinearLayout mAttachmentsLayout;
    private MaterialSpinner mStatusSp;
    /**
     * Test and order taken from the arguments. Most handlers below dereference them without
     * checks, so the fragment needs valid arguments.
     */
    private LabObservation mSelectedTest;
    private Button mAttachmentBtn;
    private LabOrder mSelectedLabOrder;
    private CheckBox mAwvReviewCheckbox;
    private TextView mTestNameTv;
    private LinearLayout mTestInformation;
    private TextView mLaboratoryTv;
    private TextView mLocationTv;
    private TextView mDateTimeTv;
    private TextView mOrderNumberTv;
    private TextView mProviderTv;
    private AQuery mAQuery;
    /**
     * Name shown for a file between starting its upload and the upload callback. It comes from the
     * picker in onActivityResult or is generated in captureImage.
     */
    private String mUploadFileName = NONE;
    /**
     * Width and height passed to ImageCaptureUtil when handling a capture result.
     */
    private float IMG_WIDTH = 14.4f;
    private float IMG_HEIGHT = 16.4f;
    /**
     * Result row currently being edited. While it is null, the done listener in populateResultList
     * creates a new row and appends it.
     */
    private LabTestResult mSelectedLabTestResult;

    public TestResultFragment() {
        // Required empty public constructor
    }


    /**
     * Packs the origin flag, direction, order and observation into the arguments; the order and
     * observation travel as Serializable.
     */
    public static TestResultFragment newInstance(boolean isFromOrders, String direction,
                                                 LabOrder labOrder, LabObservation testObservation) {
        TestResultFragment fragment = new TestResultFragment();
        Bundle args = new Bundle();
        args.putBoolean(LabsUtil.KEY_FROM_ORDERS, isFromOrders);
        args.putString(LabsUtil.BUNDLE_DIRECTION_KEY, direction);
        args.putSerializable(LAB_ORDER, labOrder);
        args.putSerializable(LAB_TEST, testObservation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selected patient is used for the encounter lookup on save and for the document
        // picker.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // The fields and the model are filled only when arguments are present.
        if (isValidArgs()) {
            mDirection = getArgStr(LabsUtil.BUNDLE_DIRECTION_KEY);
            isFromOrders = getArgBool(LabsUtil.KEY_FROM_ORDERS);
            mSelectedLabOrder = (LabOrder) getSerialize(LAB_ORDER);
            mSelectedTest = (LabObservation) getSerialize(LAB_TEST);
            initModelFromEdit();
        }
    }

    /**
     * Seeds the TestResultDataModel singleton from the order and test. Most fields are overwritten
     * only when the source value exists, so any field skipped here keeps what the singleton
     * already held. saveLabResultCallback clears the singleton with onClear after a successful
     * save.
     */
    private void initModelFromEdit() {
        // The status option is looked up by key among the configured result statuses. It uses the
        // order's own resultStatus, or the key "partial" when that is null or not valid text.
        if (mSelectedLabOrder.resultStatus != null && TextUtils.isTextValid(mSelectedLabOrder.resultStatus)) {
            TestResultDataModel.getInstance().status = LabsUtil.getLabOptionByKey(
                    LabSettingsModel.getInstance().response.data.resultStatuses, mSelectedLabOrder.resultStatus);
        } else {
            TestResultDataModel.getInstance().status = LabsUtil.getLabOptionByKey(
                    LabSettingsModel.getInstance().response.data.resultStatuses, "partial");
        }
        if (mSelectedLabOrder.Reviews != null) {
            // Copies the reviews into a fresh list, so remarks added later with add(0, ...) go
            // into this list and not into the order's Reviews list.
            TestResultDataModel.getInstance().remarks = new ArrayList<>();
            TestResultDataModel.getInstance().remarks.addAll(mSelectedLabOrder.Reviews);
        }
        if (mSelectedLabOrder.comments != null) {
            TestResultDataModel.getInstance().comments = mSelectedLabOrder.comments;
        }
        // An assignee is built only for a non-empty id; its name comes from assignToName.
        if (mSelectedLabOrder.assignTo != null && !mSelectedLabOrder.assignTo.isEmpty()) {
            TestResultDataModel.getInstance().assignTo = new RadiologyProvider();
            TestResultDataModel.getInstance().assignTo.id = mSelectedLabOrder.assignTo;
            TestResultDataModel.getInstance().assignTo.name = mSelectedLabOrder.assignToName;
        }
        if (mSelectedLabOrder.accessionNumber != null) {
            TestResultDataModel.getInstance().accessionNumber = mSelectedLabOrder.accessionNumber;
        }
        if (mSelectedTest.testResults != null) {
            TestResultDataModel.getInstance().results = new ArrayList<>();
            TestResultDataModel.getInstance().results.addAll(mSelectedTest.testResults);
        }
        // With no stored result time the model defaults to the current time, so validate's date
        // check normally passes on first open.
        if (mSelectedTest.resultDatetime != null && !mSelectedTest.resultDatetime.isEmpty()) {
            TestResultDataModel.getInstance().dateTime = mSelectedTest.resultDatetime;
        } else {
            TestResultDataModel.getInstance().dateTime = DateTimeUtil.getCurrentDateTime(true);
        }

        // resultFiles is always replaced with a new list, so attachments added or removed on this
        // screen change only the model's copy.
        TestResultDataModel.getInstance().resultFiles = new ArrayList();
        if (ListUtil.isValidArrayList(mSelectedLabOrder.resultFiles)) {
            TestResultDataModel.getInstance().resultFiles.addAll(mSelectedLabOrder.resultFiles);
        }
        // The single-file fields are copied only when fileId is non-null; fileTitle and mimeType
        // are copied as they are, even if null.
        if (mSelectedTest.fileId != null) {
            TestResultDataModel.getInstance().fileId = mSelectedTest.fileId;
            TestResultDataModel.getInstance().fileName = mSelectedTest.fileTitle;
            TestResultDataModel.getInstance().mimeType = mSelectedTest.mimeType;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_result, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // AQuery is bound to this fragment's view, so the id lookups below are resolved inside it.
        labService = new LabService(getAct());
        mAQuery = new AQuery(getAct(), view);

        // Notes field capped at 250 characters.
        mCommentsEt = Util.getFloatingLabelMultilineInputWithCharCount(mAQuery,
                getString(R.string.lab_notes_n_comm_label), R.id.etCommentsLayout, 250, false);

        // Accession number field capped at 30 characters; the filters set below also enforce that
        // cap.
        mAccessionNumberEt = Util.getFloatingLabelInput(mAQuery,
                getString(R.string.lab_acc_no_label), R.id.etAccNumber, 30, false);
        mStatusSp = SpinnerUtil.getCustomSpinner(getAct(), getString(R.string.lab_status_label),
                R.id.spStatus, true, null);

        // The date field is not typed into; its value is set through the picker in
        // mDateClickListener.
        mResultDateTimeEt = Util.getDisableFloatingInput(mAQuery,
                getString(R.string.lab_date_n_time_label), R.id.etResultDateTime, true, null, false);

        mAttachmentBtn = mAQuery.id(R.id.attachButton).getButton();
        mAssignToAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery,
                R.id.assignToAutoTV, getString(R.string.lab_assign_to_label), false);

        LinearLayout orderInfoLayout = (LinearLayout) mAQuery.id(R.id.orderInformationLayout).getView();
        mAttachmentsLayout = (LinearLayout) mAQuery.id(R.id.llAttachmentLayout).getView();
        LinearLayout addAttachmentLayout = (LinearLayout) mAQuery.id(R.id.addAttachmentLayout).getView();
        mLaboratoryTv = mAQuery.id(R.id.tvLaboratory).getTextView();
        mLocationTv = mAQuery.id(R.id.tvLocation).getTextView();
        mDateTimeTv = mAQuery.id(R.id.tvDateAndTime).getTextView();
        mOrderNumberTv = mAQuery.id(R.id.tvOrderNumber).getTextView();
        mProviderTv = mAQuery.id(R.id.tvOrderingProvider).getTextView();
        mTestInformation = (LinearLayout) mAQuery.id(R.id.testInformation).getView();
        mProceduresLayout = (LinearLayout) mAQuery.id(R.id.addResultsLayout).getView();
        mAwvReviewCheckbox = mAQuery.id(R.id.awvReviewCheckbox).getCheckBox();
        mTestNameTv = mAQuery.id(R.id.tvTestName).getTextView();
        ((TextView) addAttachmentLayout.findViewById(R.id.addPlusTitleTv)).setText(R.string.lab_attachments_label);
        // The review checkbox is hidden, but populateInformation still sets its state from the
        // order.
        mAwvReviewCheckbox.setVisibility(View.GONE);

        // The first filter scans the inserted characters. At the first one that is neither a
        // letter nor a digit, it returns a rewritten source with that character removed. Returning
        // null keeps the input as typed. Only that one character is stripped, so pasting "A-B"
        // gives "AB".
        mAccessionNumberEt.setFilters(new InputFilter[]{(source, start,
                                                         end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    return source.toString().replace(NONE+source.charAt(i), NONE);
                }
            }
            return null;
        }, new InputFilter.LengthFilter(30)});

        // Opens the date and time pickers; mDateClickListener ignores taps on acknowledged orders
        // or orders without manual results.
        mAQuery.id(mResultDateTimeEt).clicked(mDateClickListener);

        // Attachment
        addAttachmentLayout.findViewById(R.id.addPlusImgV).setOnClickListener(v -> {
            if (mSelectedLabOrder.acknowledged) return;
            isSingleFile = false;
            showAttachmentDialog();
        });

        // Writes straight onto the order's reviewed flag, which both save paths send as
        // "reviewed".
        mAwvReviewCheckbox.setOnClickListener(v -> mSelectedLabOrder.reviewed = mAwvReviewCheckbox.isChecked());

        // The attach button is wired only for unacknowledged orders. The handler checks again
        // because acknowledgeCallback can set acknowledged while the screen is open.
        if (!mSelectedLabOrder.acknowledged) {
            mAttachmentBtn.setOnClickListener(v -> {
                if (mSelectedLabOrder.acknowledged) return;
                isSingleFile = true;
                showAttachmentDialog();
            });
        } else {
            mAttachmentBtn.setVisibility(View.GONE);
        }

        ((TextView) orderInfoLayout.findViewById(R.id.tvHeaderTitle)).setText(R.string.lab_order_info_label);
        // Save
        mAQuery.id(R.id.btn_forward_fax).text("Save")
                .clicked(v -> {
                    // Passing the acknowledged flag makes validate skip the results check for
                    // already acknowledged orders.
                    if (validate(mSelectedLabOrder.acknowledged)) {
                        String msg = NONE;
                        msg = getString(R.string.lab_save_result_confirm_msg);
                        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, msg, true, position -> {
                            if (DialogUtil.isAccept(position)) {
                                // A plain save sends the current acknowledged value, so it never
                                // changes the acknowledgment state.
                                saveLabResult(mSelectedLabOrder.acknowledged, mSelectedLabOrder.reviewed);
                            }
                        });
                    }
                });
        // Overrides the "Save" text set above: "Update" when the test arrived with results.
        mAQuery.id(R.id.btn_forward_fax).text(isValidResult() ? "Update" : "Save");
        // Acknowledge
        if (!mSelectedLabOrder.acknowledged) {
            mAQuery.id(R.id.btn_reply_fax).text(ACK).visibility(View.VISIBLE)
                    .clicked(v -> {
                        // This branch runs only for unacknowledged orders, so validate(false)
                        // requires at least one valid result.
                        if (!validate(mSelectedLabOrder.acknowledged)) return;
                        DialogUtil.showConformationDialog(getAct(), LabsUtil.CONFIRMATION_MESSAGE,
                                mSelectedLabOrder.hasResult ? getString(R.string.lab_update_ack_result_confirm_msg) :
                                        "Are you sure you want to save and acknowledge lab result?", position -> {
                                    if (DialogUtil.isAccept(position)) {
                                        // Saves and acknowledges in the same request by forcing
                                        // acknowledge to true.
                                        saveLabResult(true, mSelectedLabOrder.reviewed);
                                    }
                                });
                    });
        } else {
            mAQuery.id(R.id.btn_reply_fax).text(ACK).visibility(View.GONE);
        }
        // Cancel
        mAQuery.id(R.id.btn_link_patient).text("Cancel").getButton().setOnClickListener(v -> popupBack());

        // Builds the static order details first, then the status spinner and its delayed prefill,
        // the results list, the attachment list, the assignee chip and search, the single file
        // tile and the remarks list.
        populateInformation();
        initializeSpinners();
        populateResultList();
        LabsUtil.updateAttachmentViewAll(getAct(), TestResultDataModel.getInstance().resultFiles, mAttachmentsLayout, mAttachmentDelClickListener);
        showProvider();
        setAutoCompleteFields(mAssignToAutoTv, R.id.assignToAutoTV);
        showAttahcment();
        showRemarks();
    }

    /**
     * True when the test arrived with results; results added on this screen do not change it.
     */
    private boolean isValidResult() {
        return ListUtil.isValidArrayList(mSelectedTest.testResults);
    }

    /**
     * Checks the results (skipped when isFromAck is true), then the status, then the date, and
     * then that the result time is not before the order time; the first failure shows a toast and
     * returns false. On success it copies non-empty accession and comments text into the model.
     * Empty fields leave earlier model values in place.
     */
    private boolean validate(boolean isFromAck) {
       if (!isFromAck && !TestResultDataModel.getInstance().isValidResults()) {
           showToast(String.format(getString(R.string.lab_input_error_msg), getString(R.string.lab_result_label)));
           return false;
       }
        if (!TestResultDataModel.getInstance().isValidStatus()) {
            showToast(String.format(getString(R.string.lab_input_error_msg), getString(R.string.lab_status_label)));
            return false;
        }
        if (!TestResultDataModel.getInstance().isValidDateTime()) {
            showToast(String.format(getString(R.string.lab_input_error_msg), getString(R.string.lab_date_n_time_label)));
            return false;
        }
        // before() is strict, so a result time equal to the order time passes. With the order at
        // 10:00, a result at 09:59 is rejected and one at 10:00 is accepted.
        if (DateTimeUtil.getFormatDateWithAll(TestResultDataModel.getInstance().dateTime).before(
                DateTimeUtil.getFormatDateWithAll(mSelectedLabOrder.orderDatetime))) {
            showToast(getString(R.string.lab_time_prior_msg));
            return false;
        }

        if (!mAccessionNumberEt.getText().toString().trim().isEmpty()) {
            TestResultDataModel.getInstance().accessionNumber = mAccessionNumberEt.getText().toString().trim();
        }

        if (!mCommentsEt.getText().toString().trim().isEmpty()) {
            TestResultDataModel.getInstance().comments = mCommentsEt.getText().toString().trim();
        }
        return true;
    }

    /**
     * Builds the request body as a JSONObject. Reviews, ResultFiles and LabTests are added as JSON
     * text strings, not as nested objects. Accession number and comments are read from the inputs
     * directly rather than from the model. Any exception is logged and no request is sent.
     */
    private void saveLabResult(boolean acknowledge, boolean reviwed) {
        try {
            JSONObject labResultObj = new JSONObject();
            labResultObj.put("pid", getPatPid());
            Gson gson = GsonUtil.getGson();
            if (mSelectedLabOrder != null) {
                labResultObj.put("lab_order_id", mSelectedLabOrder.id);
            }
            if (TestResultDataModel.getInstance().status != null) {
                labResultObj.put("status", TestResultDataModel.getInstance().status.key);
            }
            labResultObj.put("accession_number", mAccessionNumberEt.getText().toString());
            labResultObj.put("comments", mCommentsEt.getText().toString());
            labResultObj.put("Reviews", gson.toJson(TestResultDataModel.getInstance().remarks));
            labResultObj.put("result_date", TestResultDataModel.getInstance().dateTime);
            // Both flags are sent as the strings returned by getStrForBool.
            labResultObj.put("reviewed", TextUtils.getStrForBool(reviwed));
            labResultObj.put("acknowledged", TextUtils.getStrForBool(acknowledge));
            // "0" is sent when the model has no valid assignee.
            labResultObj.put("assign_to", TestResultDataModel.getInstance().isValidAssignTo() ? TestResultDataModel.getInstance().assignTo.id : "0");
            // The order's encounter is used when an order is present; otherwise the encounter
            // comes from the patient and direction.
            String directionEnc = LabsUtil.getEncounterByDirection(mSelectedPatient, mDirection);
            labResultObj.put("encounter", mSelectedLabOrder != null
                    ? mSelectedLabOrder.getEncounter()
                    : directionEnc);
            labResultObj.put("ResultFiles", gson.toJsonTree(TestResultDataModel.getInstance().resultFiles).getAsJsonArray().toString());
            JsonArray labTests = new JsonArray();
            // Each observation of the order is matched to the selected test by testId. The match
            // is sent with this screen's data: id and file from the selected test and model, code
            // and description from the observation. Any other observation is sent only if it
            // already has results, with its stored values. Observations without results are left
            // out.
            for (LabObservation testObj : mSelectedLabOrder.LabObservations) {
                if (testObj.testId.equals(mSelectedTest.testId)) {
                    JsonObject testJObject = new JsonObject();
                    testJObject.addProperty("id", mSelectedTest.id);
                    testJObject.addProperty("file_id", TestResultDataModel.getInstance().fileId);
                    testJObject.addProperty("code", testObj.code);
                    testJObject.addProperty("short_desc", testObj.shortDescription);
                    testJObject.addProperty("observation_id", testObj.testId);
                    testJObject.addProperty("file_title", TestResultDataModel.getInstance().fileName);
                    testJObject.add("TestResults", gson.toJsonTree(TestResultDataModel.getInstance().results).getAsJsonArray());
                    testJObject.addProperty("result_datetime", TestResultDataModel.getInstance().dateTime);
                    labTests.add(testJObject);
                } else {
                    if (ListUtil.isValidArrayList(testObj.testResults)) {
                        JsonObject testJObject = new JsonObject();
                        testJObject.addProperty("id", testObj.id);
                        testJObject.addProperty("file_title", testObj.fileTitle);
                        testJObject.addProperty("file_id", testObj.fileId);
                        // Another test with no stored result time is sent with the current time.
                        if (TextUtils.isTextValid(testObj.resultDatetime)) {
                            testJObject.addProperty("result_datetime", testObj.resultDatetime);
                        } else {
                            testJObject.addProperty("result_datetime", DateTimeUtil.getCurrentDateTime(true));
                        }
                        testJObject.add("TestResults", gson.toJsonTree(testObj.testResults).getAsJsonArray());
                        labTests.add(testJObject);
                    }
                }
            }
            // The callback names the public method saveLabResultCallback by string, so renaming
            // that method needs this string changed to match.
            labResultObj.put("LabTests", labTests.toString());
            labService.saveLabResult(labResultObj, new CallBack(this,
                    "saveLabResultCallback"), true);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Stores the response in GeneralModel and checks the shared status code. On success it clears
     * TestResultDataModel. In the provider-note flow it also records the order id for the
     * encounter and passes it back as transfer data, then pops back. The response message is shown
     * whether or not the save succeeded.
     */
    public void saveLabResultCallback(Object caller, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            TestResultDataModel.getInstance().onClear();
            if (EncounterUtil.isFromProviderNote(mDirection)) {
                if (mSelectedLabOrder != null && mSelectedLabOrder.id != null) {
                    HistoryUtil.addKeyForEnc(mDirection, mSelectedLabOrder.id);
                    setTransferData(mSelectedLabOrder.id);
                }
            }
            popupBack();
        }
        showToast(Constants.getGeneralMsg());
    }

    /**
     * Applies an acknowledge response. The code is compared as text with "0", ignoring case. On
     * success it marks the order acknowledged, hides the acknowledge button, disables assignee,
     * accession and status, and pops back. The message is shown either way.
     */
    public void acknowledgeCallback(Object caller, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        if ((NONE + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            mSelectedLabOrder.acknowledged = true;
            goneView(mAQuery, R.id.btn_reply_fax);
            mAssignToAutoTv.setEnabled(false);
            mAccessionNumberEt.setEnabled(false);
            mStatusSp.setEnabled(false);
            popupBack();
        }
        showToast(NONE + GeneralModel.getInstance().response.message);
    }


    /**
     * Fills the read-only order details and the test title from the order and the selected test.
     */
    private void populateInformation() {
        TextUtils.setItemWithTv(mLaboratoryTv, getStr(R.string.lab_laboratory_label), mSelectedLabOrder.labName);
        TextUtils.setItemWithTv(mLocationTv, getStr(R.string.lab_location_label), mSelectedLabOrder.location);
        TextUtils.setItemLabelText(mOrderNumberTv, getStr(R.string.lab_order_no_label), mSelectedLabOrder.orderNumber);

        // The label depends on the raw order time: text containing a colon gets the date-and-time
        // label, text without one gets the date-only label.
        int stringId = TextUtils.getValidText(mSelectedLabOrder.orderDatetime).contains(Constants.COLON) ?
                R.string.lab_date_n_time_label : R.string.lab_date_label;
        TextUtils.setItemLabelText(mDateTimeTv, getStr(stringId),
                DateTimeUtil.getValidDateFormatAMPM(mSelectedLabOrder.orderDatetime));
        // The ordering provider line is filled only when isImportXlu is false.
        if (!mSelectedLabOrder.isImportXlu()) {
            mProviderTv.setText(TextUtils.getDifferentFontText(getString(R.string.lab_ordering_provider_label),
                    mSelectedLabOrder.orderingProviderName));
        }
        mAwvReviewCheckbox.setText(R.string.lab_mark_as_review);
        mAwvReviewCheckbox.setChecked(mSelectedLabOrder.reviewed);
        // For Test Information.
        mTestNameTv.setText(mSelectedTest.code + " - " + mSelectedTest.shortDescription);
        // The test information block is hidden. Its plus icon is also hidden when the test already
        // has a file.
        mTestInformation.setVisibility(View.GONE);
        if (mSelectedTest.fileId != null && !mSelectedTest.fileId.isEmpty()) {
            mTestInformation.findViewById(R.id.addPlusImgV).setVisibility(View.GONE);
        }

    }

    /**
     * Sets the header, builds the done listener and rebinds the results list from the model. The
     * done listener calls this method again, so the list is rebuilt after each add or edit.
     */
    private void populateResultList() {
        ((TextView) mProceduresLayout.findViewById(R.id.addBarrierPlusTitleTv)).
                setText(TextUtils.getTextWithRedStar(getString(R.string.lab_results_label)));

        // Runs when the result editor finishes and reads its values from the AddTestResultModel
        // singleton. It edits the selected row in place, or fills a new LabTestResult when none is
        // selected. Unit and flag are copied only when that model reports them valid. The model's
        // test must be non-null, because its description, id and code are read without checks.
        LabOrderFilterFragment.OnDoneListener onDoneListener = () -> {
            LabTestResult testResult = mSelectedLabTestResult != null ? mSelectedLabTestResult :
                    new LabTestResult();
            testResult.result = AddTestResultModel.getInstance().result;
            if (AddTestResultModel.getInstance().isValidUnite()) {
                testResult.unit = AddTestResultModel.getInstance().unite.key;
            }
            if (AddTestResultModel.getInstance().isValidFlag()) {
                testResult.flag = AddTestResultModel.getInstance().flag.key;
            }
            testResult.labTestId = mSelectedTest.id;
            // The row's time is reset to now on every done, for edits as well as new rows.
            testResult.resultDatetime = DateTimeUtil.getCurrentDateTime(true);
            testResult.shortDesc = AddTestResultModel.getInstance().test.shortDescription;
            testResult.longDesc = AddTestResultModel.getInstance().test.longDescription;
            testResult.observationId = AddTestResultModel.getInstance().test.id;
            testResult.range = AddTestResultModel.getInstance().rangeMin;
            testResult.rangeMax = AddTestResultModel.getInstance().rangeMax;
            testResult.code = AddTestResultModel.getInstance().test.code;
            testResult.labOrderId = mSelectedLabOrder.id;
            testResult.file_id = AddTestResultModel.getInstance().fileId;
            testResult.file_title = AddTestResultModel.getInstance().fileName;
            testResult.notes = AddTestResultModel.getInstance().notes;
            // The list is replaced when isValidArrayList rejects it, so the add below always has a
            // list to go into.
            if (!ListUtil.isValidArrayList(TestResultDataModel.getInstance().results)) {
                TestResultDataModel.getInstance().results = new ArrayList<>();
            }
            // Only new rows are appended; an edited row is already in the list.
            if (mSelectedLabTestResult == null) {
                TestResultDataModel.getInstance().results.add(testResult);
            }
            populateResultList();
        };

        mProceduresLayout.findViewById(R.id.addBarrierPlusImgV).setOnClickListener(v -> {
            if (mSelectedLabOrder.acknowledged) return;
            // When manual results are not allowed, a tap on the plus icon does nothing.
            if (mSelectedLabOrder.allowManualResults) {
                AddLabTestResultFragment labTestResultFragment = AddLabTestResultFragment.newInstance(
                        isFromOrders, mDirection, mSelectedLabOrder, mSelectedTest, null);
                labTestResultFragment.setOnDoneListener(onDoneListener);
                BaseActivity.replaceFragmentByTag(getAct(), labTestResultFragment);
                // Cleared after opening the editor, so when the done listener later runs it treats
                // the entry as a new row.
                mSelectedLabTestResult = null;
            }
        });

        RecyclerView recyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.addResultsLayout);
        // The adapter is cleared first, so an empty or invalid results list shows no rows.
        recyclerView.setAdapter(null);
        if (TestResultDataModel.getInstance().isValidResults()) {
            recyclerView.setAdapter(new RecyclerViewAdapter<LabTestResult>(TestResultDataModel.getInstance().results) {

                @NonNull
                @Override
                public RecyclerView.ViewHolder setViewHolder(@NonNull ViewGroup viewGroup) {
                    View givenView = ListItemUtil.getInflatedLayout(getAct(), R.layout.lab_result_item, viewGroup);
                    return new ResultViewHolder(givenView);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder viewHolder, LabTestResult testResult) {
                    final ResultViewHolder holder = (ResultViewHolder) viewHolder;

                    if (testResult.shortDesc != null && !testResult.shortDesc.isEmpty()) {
                        holder.tvTestName.setVisibility(View.VISIBLE);
                        holder.tvTestName.setText(testResult.code + " - " + testResult.shortDesc);
                    } else {
                        holder.tvTestName.setVisibility(View.GONE);
                    }
                    // The range is hidden first and shown only when range is valid text, as "range
                    // - rangeMax", for example "3.5 - 5.0".
                    holder.tvRange.setVisibility(View.GONE);
                    if (testResult.range != null && TextUtils.isTextValid(testResult.range)) {
                        holder.tvRange.setVisibility(View.VISIBLE);
                        holder.tvRange.setText(TextUtils.getDifferentFontText(
                                getString(R.string.lab_range_label), testResult.range + " - " + testResult.rangeMax));
                    }
                    // The result value is shown followed by a space and getUnit().
                    if (testResult.result != null && TextUtils.isTextValid(testResult.result)) {
                        holder.tvResult.setVisibility(View.VISIBLE);
                        holder.tvResult.setText(TextUtils.getDifferentFontText(
                                getString(R.string.lab_result_info_label),
                                testResult.result + " " + testResult.getUnit()));
                    } else {
                        holder.tvResult.setVisibility(View.GONE);
                    }


                    // The stored flag key is looked up in the configured lab flags, and the
                    // option's value is shown when a match is found.
                    if (testResult.flag != null && TextUtils.isTextValid(testResult.flag)) {
                        LabSettingsModel.LabOption flagItem = LabsUtil.getLabOptionByKey(
                                LabSettingsModel.getInstance().response.data.labFlags, testResult.flag);
                        if (flagItem != null) {
                            holder.tvFlag.setVisibility(View.VISIBLE);
                            holder.tvFlag.setText(TextUtils.getDifferentFontText(
                                    getString(R.string.lab_flag_label), flagItem.value));
                        }
                    } else {
                        goneViews(holder.tvFlag);
                    }
                    if (testResult.range != null && TextUtils.isTextValid(testResult.range)) {
                        holder.tvRange.setText(TextUtils.getDifferentFontText(
                                getString(R.string.lab_range_label), testResult.range + " - " + testResult.rangeMax));
                    }
                    // The tag stores this row's result object; the row click reads it back as the
                    // edit target.
                    holder.itemView.setTag(testResult);

                    // On acknowledged orders, only rows marked isManual pass the first guard.
                    // Deleting also requires manual results to be allowed. Dialog position 0 is
                    // taken as confirmation.
                    holder.btnCross.setOnClickListener(v -> {
                        if (mSelectedLabOrder.acknowledged && !testResult.isManual) {
                            return;
                        }
                        if (!mSelectedLabOrder.allowManualResults) {
                            return;
                        }
                        DialogUtil.showConformationDialog(getAct(), LabsUtil.CONFIRMATION_MESSAGE,
                                getString(R.string.lab_remove_result_confirm_msg), position -> {
                                    if (position == 0) {
                                        // Removes the row from the model list that backs this
                                        // adapter, then refreshes the adapter.
                                        TestResultDataModel.getInstance().results.remove(testResult);
                                        notifyDataSetChanged();
                                    }
                                });
                    });

                    // Opens the editor on this row. The done listener updates the row in place
                    // because mSelectedLabTestResult is set.
                    holder.itemView.setOnClickListener(v -> {
                        if (mSelectedLabOrder.acknowledged) {
                            return;
                        }
                        if (mSelectedLabOrder.allowManualResults) {
                            mSelectedLabTestResult = (LabTestResult) holder.itemView.getTag();
                            AddLabTestResultFragment labTestResultFragment = AddLabTestResultFragment.newInstance(
                                    isFromOrders, mDirection, mSelectedLabOrder, mSelectedTest, mSelectedLabTestResult);
                            labTestResultFragment.setOnDoneListener(onDoneListener);
                            BaseActivity.replaceFragmentByTag(getAct(), labTestResultFragment);
                        }
                    });
                }
            });
        }
        RecyclerViewUtil.setRecyclerSetting(getAct(), recyclerView);
        // The empty view of the results list is always hidden.
        mAQuery.id(R.id.addResultsLayout).getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
    }

    /**
     * Offers two sources. Choice 0 opens the device picker, whose file comes back through
     * onActivityResult or captureImage and then the upload callback. Choice 1 opens the patient
     * documents list and handles the chosen document directly. isSingleFile decides where either
     * result lands.
     */
    private void showAttachmentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        builder.setTitle(R.string.lab_choose_from_source_label);
        CharSequence[] items = {getString(R.string.lab_from_device_label), getString(R.string.lab_from_pat_docs_label)};
        builder.setItems(items, (dialog, which) -> {
            if (which == 0) {
                ImageCaptureUtil.getInstance().showImagePickerDialog(getAct(), null);
            } else if (which == 1) {
                DocumentsParentFragment documentsParentFragment =
                        DocumentsParentFragment.newInstance(mSelectedPatient, DocumentsListFragment.DOCUMENT_LISTING_RADIOLOGY);
                // A picked document is not uploaded. In single-file mode its uuid becomes fileId.
                // In list mode a ResultFile is built with the document id as id and its uuid as
                // fileId, and the attachment list is redrawn.
                documentsParentFragment.setDocumentSelectedListener(selectedDoc -> {
                    if (isSingleFile) {
                        isSingleFile = false;
                        TestResultDataModel.getInstance().fileId = selectedDoc.uuid;
                        TestResultDataModel.getInstance().fileName = selectedDoc.title;
                        TestResultDataModel.getInstance().mimeType = selectedDoc.mimeType;
                        showAttahcment();
                    } else {
                        ResultFile resultFile = new ResultFile();
                        resultFile.fileTitle = selectedDoc.title;
                        resultFile.id = selectedDoc.id;
                        resultFile.fileId = selectedDoc.uuid;
                        resultFile.type = selectedDoc.mimeType;
                        resultFile.fileTitle = selectedDoc.title;
                        TestResultDataModel.getInstance().resultFiles.add(resultFile);
                        LabsUtil.updateAttachmentViewAll(getAct(), TestResultDataModel.getInstance().resultFiles,
                                mAttachmentsLayout, mAttachmentDelClickListener);
                    }
                });
                BaseActivity.replaceFragmentByTag(getAct(), documentsParentFragment);
            }
        });

        AlertDialog alert = builder.create();
        DialogUtil.show(alert, getAct());
    }

    /**
     * Titles the remarks header, wires its plus icon to AddRemarksFragment and binds the model's
     * remarks list. A new remark is inserted at index 0, so the newest is shown first, and the
     * method runs again to rebind.
     */
    public void showRemarks() {
        ((TextView) mAQuery.id(R.id.addRemarksHeader).getView().findViewById(R.id.addBarrierPlusTitleTv))
                .setText(R.string.lab_review_remarks_label);

        mAQuery.id(R.id.addRemarksHeader).getView().findViewById(R.id.addBarrierPlusImgV)
                .setOnClickListener(v -> BaseActivity.replaceFragmentByTag(getAct(),
                        AddRemarksFragment.newInstance(null, remarks -> {
                            TestResultDataModel.getInstance().remarks.add(0, remarks);
                            showRemarks();
                        })));

        LabsUtil.showRemarks(mAQuery,
                RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.addRemarksHeader),
                TestResultDataModel.getInstance().remarks, true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is handled as a file pick. The directory path and the file name are
        // joined into one File, and the upload starts only when both are non-empty. Any other
        // request code is passed to ImageCaptureUtil with IMG_WIDTH and IMG_HEIGHT.
        if (requestCode == 0) {
            if (data != null) {
                String filePath = ImageUtil.getPickerFilePath(data);
                String fileName = ImageUtil.getPickerFileName(data);
                if (!fileName.isEmpty() && !filePath.isEmpty()) {
                    try {
                        // The name is kept before the upload starts, so labAttachmentCallBack can
                        // label the file.
                        mUploadFileName = fileName;
                        new PatientService(getAct()).uploadEFaxFile(new File(filePath + fileName),
                                new CallBack(this, "labAttachmentCallBack"));
                    } catch (Exception ex) {
                        Logger.logException(ex);
                        showToast("Error: " + ex.getMessage());
                    }
                }
            }
        } else {
            ImageCaptureUtil.getInstance().handleImageAfterCapture(getAct(),
                    resultCode, requestCode, data, null, -1, IMG_WIDTH, IMG_HEIGHT);
        }
    }

    /**
     * Treats the upload as successful when the code is "0" as text and data is present. In
     * single-file mode it stores the attachment id, the kept name and TYPE_IMAGE, then redraws the
     * tile. In list mode it appends a ResultFile with a null id and redraws the list. On failure
     * it clears isSingleFile, so the file lands in the list unless the attach button sets the flag
     * again.
     */
    public void labAttachmentCallBack(Object caller, Object obj) {
        UploadFileModel.getInstance().setList((UploadFileModel) obj);
        if ((NONE + UploadFileModel.getInstance().response.code).equalsIgnoreCase("0") &&
                UploadFileModel.getInstance().response.data != null) {
            if (isSingleFile) {
                isSingleFile = false;
                TestResultDataModel.getInstance().fileId = UploadFileModel.getInstance().response.data.attachmentId;
                TestResultDataModel.getInstance().fileName = mUploadFileName;
                TestResultDataModel.getInstance().mimeType = TYPE_IMAGE;
                showAttahcment();
            } else {
                ResultFile resultFile = new ResultFile();
                resultFile.fileTitle = mUploadFileName;
                resultFile.id = null;
                resultFile.type = TYPE_IMAGE;
                resultFile.fileId = UploadFileModel.getInstance().response.data.attachmentId;
                TestResultDataModel.getInstance().resultFiles.add(resultFile);
                LabsUtil.updateAttachmentViewAll(getAct(), TestResultDataModel.getInstance().resultFiles, mAttachmentsLayout, mAttachmentDelClickListener);
            }
        } else {
            isSingleFile = false;
        }
    }

    /**
     * Only unacknowledged orders that allow manual results open the pickers. When the time is set,
     * the field text is read as "MM/dd/yyyy HH:mm", stored in the model as "yyyy-MM-dd HH:mm:ss"
     * and written back as "MM/dd/yyyy h:mm a". For example, 14:05 becomes "14:05:00" in the model
     * and "2:05 PM" on screen.
     */
    private final View.OnClickListener mDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mSelectedLabOrder.acknowledged && mSelectedLabOrder.allowManualResults) {
                DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), mResultDateTimeEt,
                        false, true);
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mResultDateTimeEt,
                        false, true);
                DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(new DateTimePickerUtil.OnTimeSetCustomListener() {
                    @Override
                    public void onTimeSetCustom() {
                        String selectedDate = mResultDateTimeEt.getText().toString();
                        TestResultDataModel.getInstance().dateTime = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm",
                                "yyyy-MM-dd HH:mm:ss", selectedDate);
                        mResultDateTimeEt.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss",
                                "MM/dd/yyyy h:mm a", TestResultDataModel.getInstance().dateTime));
                    }
                });
            }
        }
    };

    /**
     * Draws the test's single file. When fileName is non-empty, the attach button is hidden and a
     * tile is built from fileId, fileName and mimeType. Removing the file clears fileId and
     * fileName but keeps mimeType, then redraws. With no name, the tile is hidden and the attach
     * button shown.
     */
    private void showAttahcment() {
        LinearLayout llAttachment = (LinearLayout) mAQuery.id(R.id.attachmentView).getView();
        mViewScaler.getPixelsFromPercentageOfHeight(THUMB_H);
        mViewScaler.getPixelsFromPercentageOfWidth(THUMB_W);

        if (TestResultDataModel.getInstance().fileName != null && !TestResultDataModel.getInstance().fileName.isEmpty()) {
            goneViews(mAttachmentBtn);
            showViews(llAttachment);

            ResultFile file = new ResultFile();
            file.fileId = TestResultDataModel.getInstance().fileId;
            file.fileTitle = TestResultDataModel.getInstance().fileName;
            file.type = TestResultDataModel.getInstance().mimeType;
            LabsUtil.addAttacchment(getAct(), file, llAttachment, v -> {
                if (mSelectedLabOrder.acknowledged) {
                    return;
                }
                DialogUtil.showConformationDialog(getAct(), LabsUtil.CONFIRMATION_MESSAGE,
                        getString(R.string.lab_remove_attachment_confirm_msg), position -> {
                            if (position == 0) {
                                TestResultDataModel.getInstance().fileId = null;
                                TestResultDataModel.getInstance().fileName = null;
                                showAttahcment();
                            }
                        });
            }, true);
        } else {
            goneViews(llAttachment);
            showViews(mAttachmentBtn);
        }

    }

    /**
     * Delete handler for the attachment-list tiles; the clicked view's tag holds its ResultFile.
     * After confirmation at position 0, the file is removed from resultFiles and the list is
     * redrawn with this same listener. Acknowledged orders ignore the tap.
     */
    private final View.OnClickListener mAttachmentDelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View iView) {
            if (mSelectedLabOrder.acknowledged) return;
            DialogUtil.showConformationDialog(getAct(), LabsUtil.CONFIRMATION_MESSAGE,
                    getString(R.string.lab_remove_attachment_confirm_msg), position -> {
                        if (position == 0) {
                            ResultFile doc = (ResultFile) iView.getTag();
                            TestResultDataModel.getInstance().resultFiles.remove(doc);
                            LabsUtil.updateAttachmentViewAll(getAct(), TestResultDataModel.getInstance().resultFiles,
                                    mAttachmentsLayout, mAttachmentDelClickListener);
                        }
                    });
        }
    };

    /**
     * Builds the attachment URL from the file id and the user token as a query parameter, then
     * passes it through getTimeZoneOffSet. Types containing "image/" open in an image dialog and
     * types containing "pdf" open in a PDF preview; other types do nothing.
     */
    private final View.OnClickListener attachmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ResultFile doc = (ResultFile) v.getTag();
            String url = Urls.attachmentsUrl() + doc.fileId + "?token=" + AppData.getUserToken();
            String uri = BaseService.getTimeZoneOffSet(url);
            if (doc.type.contains("image/")) {
                ImageDialogFragment.newInstance(uri).show(getFragmentManager(), "Dialog");
            } else if (doc.type.contains("pdf")) {
                BaseActivity.replaceFragmentByTag(getAct(),
                        ZalteRoPdfPreviewFragment.newInstance(null,
                                doc.fileId, "", getString(R.string.lab_attachment_lab)));
            }
        }
    };

    /**
     * Opens the insurance list screen.
     */
    private final View.OnClickListener mInsuranceClickListener = v -> BaseActivity.replaceFragmentByTag(getAct(),
            RadiologyInsuranceListFragment.newInstance());

    /**
     * Receives a captured image from ImageCaptureUtil, which gets this fragment as its listener in
     * onResume. The file is named "Image_" followed by the current time in milliseconds and
     * uploaded with the same callback as picked files.
     */
    @Override
    public void captureImage(final File file) {
        mUploadFileName = "Image_" + System.currentTimeMillis();
        new PatientService(getAct()).uploadEFaxFile(file, new CallBack(this, "labAttachmentCallBack"));
    }

    /**
     * Backs the assignee search with provider suggestions built from the typed text. A chosen item
     * is converted with RadiologyUtil into the model's assignTo and shown as a chip by
     * showProvider. The field is disabled on acknowledged orders.
     */
    private void setAutoCompleteFields(final AutoCompleteTextView autoTv, int id) {
        AutoCompleteAdapterUtil autoAdapter = new AutoCompleteAdapterUtil();
        String url = ProviderUtil.getDocUrl(NONE, NONE);
        autoAdapter.setParams(getAct(), mAQuery, url, id, (txt, listener) ->
                listener.setRequiredData(CCMUtil.getSuggestionList(txt)));

        autoTv.setAdapter(autoAdapter.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(autoTv, object -> {
            TestResultDataModel.getInstance().assignTo = RadiologyUtil.getRadiologyPro(object);
            showProvider();
        });
        if (mSelectedLabOrder.acknowledged) {
            autoTv.setEnabled(false);
        }
    }

    /**
     * Switches between the search field and the assignee chip. With no valid assignee, the chip is
     * hidden and the empty search field shown. Otherwise the chip shows the name, formatted
     * through getFormatTextNA, with the role hidden and a photo loaded by assignee id.
     */
    private void showProvider() {
        View providerView = mAQuery.id(R.id.llAssignToAutoTv).getView();
        if (!TestResultDataModel.getInstance().isValidAssignTo()) {
            providerView.setVisibility(View.GONE);
            mAssignToAutoTv.setVisibility(View.VISIBLE);
            mAssignToAutoTv.setText("");
            return;
        }
        mAssignToAutoTv.setVisibility(View.GONE);
        mAssignToAutoTv.setText(NONE);
        providerView.setVisibility(View.VISIBLE);
        RoundedImageView imgSearchedProvider = providerView.findViewById(R.id.imgSearchedProvider);
        TextView tvSearchedProviderName = providerView.findViewById(R.id.tvSearchedProviderName);
        TextView tvSearchedProviderRole = providerView.findViewById(R.id.tvSearchedProviderRole);
        tvSearchedProviderName.setText(TextUtils.getFormatTextNA(TestResultDataModel.getInstance().assignTo.name));
        tvSearchedProviderRole.setVisibility(View.GONE);
        View imgCrossProvider = providerView.findViewById(R.id.imgCrossProvider);
        // Removing the assignee replaces it with a blank RadiologyProvider and redraws; on
        // acknowledged orders the tap is ignored.
        imgCrossProvider.setOnClickListener(view -> {
            if (mSelectedLabOrder.acknowledged) return;
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, position -> {
                if (position == 0) {
                    TestResultDataModel.getInstance().assignTo = new RadiologyProvider();
                    showProvider();
                }
            });
        });
        String imgUrlWithTime = PatientUtil.getPatientImgUrl(TestResultDataModel.getInstance().assignTo.id);
        BaseService.downloadImageWithVolley(imgUrlWithTime, imgSearchedProvider, R.drawable.male_contact_picture_circle);
    }

    /**
     * Handles an add-order response: when the code is "0" as text, it clears AddRadiologyDataModel
     * and pops back. The message is shown either way.
     */
    public void addLabOrderCallback(Object caller, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        if ((NONE + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            AddRadiologyDataModel.getInstance().onClear();
            popupBack();
        }
        showToast(NONE + GeneralModel.getInstance().response.message);
    }

    /**
     * Fills the status spinner with the result statuses, then schedules the delayed prefill of the
     * form.
     */
    private void initializeSpinners() {
        setSpinnerAdapter(mStatusSp, LabsUtil.getResultStatuses());
        prepopulateData();
    }

    private void prepopulateData() {
        // A Handler created without a looper uses the calling thread's looper. This runs from
        // onViewCreated, so the prefill runs on the main thread 350 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The spinner text is the status option's toString, shown only when the model's
                // status is valid.
                if (TestResultDataModel.getInstance().isValidStatus()) mStatusSp.setText(TestResultDataModel.getInstance().status.toString());

                //If order is acknowledged or not allow manual results, disable edit.
                if (mSelectedLabOrder.acknowledged || !mSelectedLabOrder.allowManualResults) {
                    mStatusSp.setOnClickListener(v -> {});
                    mAccessionNumberEt.setEnabled(false);
                    mStatusSp.setOnTouchListener((v, event) -> true);
                }

                // The model's dateTime is parsed with "yyyy-MM-dd HH:mm" and shown as "MM/dd/yyyy
                // h:mm a".
                mResultDateTimeEt.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", TestResultDataModel.getInstance().dateTime));
                if (TestResultDataModel.getInstance().isValidComments()) {
                    mCommentsEt.setText(TestResultDataModel.getInstance().comments);
                }
                if (TestResultDataModel.getInstance().isValidAccessionNumber()) {
                    mAccessionNumberEt.setText(TestResultDataModel.getInstance().accessionNumber);
                }
                // Clears the search text; a chosen assignee stays in the model and is shown by the
                // chip.
                mAssignToAutoTv.setText(NONE);
            }
        }, 350);
    }

    /**
     * A tapped status item is passed to LabSpData.setEncDataType.
     */
    private void setSpinnerAdapter(MaterialSpinner spinner, ArrayList<LabSpData> listData) {
        LabSpinnerAdapter adapter = new LabSpinnerAdapter(android.R.layout.simple_spinner_item, listData);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemClickListener((parent, view, position, id) ->
                LabSpData.setEncDataType((LabSpData) parent.getItemAtPosition(position)));
    }

    /**
     * Status spinner adapter. The closed view uses the given resource and shows LabsUtil.getTitle
     * in text1 with fixed pixel padding. Drop-down rows use spinner_item with black text. Both
     * reuse convertView when one is passed in.
     */
    private class LabSpinnerAdapter extends ArrayAdapter<LabSpData> {
        private ArrayList<LabSpData> mObjects;
        private int mResourceId;

        public LabSpinnerAdapter(int mResource, ArrayList<LabSpData> list) {
            super(getAct(), mResource, list);
            mObjects = list;
            mResourceId = mResource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutUtil.getLayoutInflater(getAct()).inflate(mResourceId, parent, false);
            }
            TextView tv = convertView.findViewById(android.R.id.text1);
            LabSpData labSpData = getItem(position);
            String itemStr = LabsUtil.getTitle(labSpData);
            tv.setText(itemStr);
            tv.setPadding(15, 30, 15, 30);
            return convertView;
        }

        @Override
        public LabSpData getItem(int position) {
            // Reads from the list reference kept in the constructor.
            return mObjects.get(position);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.spinner_item, parent, false);
            }
            LabSpData labSpData = getItem(position);
            String item = LabsUtil.getTitle(labSpData);
            // The row text is set only when getTitle returns non-null.
            if (item != null) {
                TextView textViewName = convertView.findViewById(R.id.tvTitle);
                textViewName.setTextColor(Color.BLACK);
                textViewName.setText(item);
            }
            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment on every resume, because ImageCaptureUtil is a shared singleton
        // and another screen may have replaced the listener.
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        handleKeyboard(isShow, com.zaltero.uiextensions.R.id.ll_bottom_buttons);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title says update or add, depending on whether the test arrived with results. Speech
        // input is enabled only for the notes field.
        String title =  isValidResult() ? getString(R.string.lab_update_result_title) :
                getString(R.string.lab_add_result_title);
       setTitleBarBelowText(title);
       disableSpeechView(mAccessionNumberEt, mAssignToAutoTv, mResultDateTimeEt, mStatusSp);
        enableSpeechView(mCommentsEt);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Copies the raw notes and accession text into the model, even when empty, so the values
        // survive while child screens replace this one and the view is rebuilt.
        TestResultDataModel.getInstance().comments = mCommentsEt.getText().toString();
        TestResultDataModel.getInstance().accessionNumber = mAccessionNumberEt.getText().toString();
        hideTitleBarBelowTv();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the shared helper obtained from NuanceUtil.getInstance().
        NuanceUtil.getInstance().close();
    }

    /**
     * Holds the views of one lab_result_item row: test name, result, flag, range and the delete
     * control.
     */
    public static class ResultViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTestName, tvResult, tvFlag, tvRange;
        public View btnCross;

        public ResultViewHolder(final View itemView) {
            super(itemView);
            tvTestName = (TextView) itemView.findViewById(R.id.tvTestName);
            tvResult = (TextView) itemView.findViewById(R.id.tvResult);
            tvFlag = (TextView) itemView.findViewById(R.id.tvFlag);
            tvRange = (TextView) itemView.findViewById(R.id.tvRange);
            btnCross = itemView.findViewById(R.id.btnCross);
        }
    }
}
