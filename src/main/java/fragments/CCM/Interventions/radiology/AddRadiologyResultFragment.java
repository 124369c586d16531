/*
 * Lets the user enter, edit, acknowledge or delete the result of one radiology test on an order,
 * with its remarks, notes and file attachments. The order and test arrive as serialized arguments.
 * onCreate copies them into the shared AddRadiologyResultModel singleton only when the singleton
 * holds no id yet, so unsaved input survives while other screens are pushed over this one.
 * onViewCreated binds the views and fills them from the model after a short delay, and onPause
 * writes the field text back to the model. Save and Acknowledge validate the form, ask for
 * confirmation, then post a parameter map through RadiologyService. The public callback methods,
 * named by string in each CallBack, handle the replies.
 */
package fragments.CCM.Interventions.radiology;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.AWV.Histories.HistoryUtil;
import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.CCM.Interventions.models.CCMRadiology;
import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.CCM.Interventions.radiology.models.AddRadiologyResultModel;
import fragments.CCM.Interventions.radiology.models.AddRemarksModel;
import fragments.CCM.Interventions.radiology.models.RadiologySettingsModel;
import fragments.CCM.Interventions.radiology.services.RadiologyService;
import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.Documents.DocumentsListFragment;
import fragments.Documents.DocumentsParentFragment;
import fragments.Fax.models.PatientRecordDataModel;
import fragments.NuanceCommentsFragment;
import fragments.encounter.EncounterUtil;

import interfaces.CaptureImageListener;
import interfaces.DocumentSelectedListener;
import interfaces.OnDoneListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import models.Document;
import models.GeneralModel;
import models.UploadFileModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ImageCaptureUtil;
import util.utilities.ImageUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteDataListener;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteResponseListener;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Implements CaptureImageListener so that a photo picked through ImageCaptureUtil reaches
 * captureImage and is uploaded. onResume registers this fragment as that listener.
 */
public class AddRadiologyResultFragment extends BaseFragment implements CaptureImageListener {
    /**
     * Argument key for the serialized CCMRadiology order. The remarks button also writes the
     * current order back under this key before it pushes the remarks screen.
     */
    private static final String RADIOLOGY_KEY = "radiologyKey";
    /**
     * Argument key for the serialized SearchRadiology test entry whose result is edited here.
     */
    private static final String TEST_KEY = "testKey";
    private LinearLayout mOrderLayout, mResultLayout, mRemarksLayout, mAttachmentsLayout, mAttachmentsLayoutResults, mProblemsLayout, mNotesHeadingLayout, mRemarksHeadingLayout, attachmentsHeaderLayout, mllRenderingProvider;
    private CCMRadiology mSelectedRadiology;
    private MaterialSpinner mRadiologyStatusSp;
    private EditText mRadiologyDateEt, mAccessionNoTe, mResultEt, mNotesNCommentsEt;
    private TextView mDateTimeTv, mOrderNumberTv, mProviderTv, mTestTv, mNotesAndCommentsTv, mPracticeTv, mLocationTv;

    private AutoCompleteTextView mRenderingAutoTv;
    /**
     * Files attached to the result itself. They are drawn in attachmentsLayoutResult and sent as
     * "Files", and inside the per-test "Results" object.
     */
    public ArrayList<ResultFile> mAttachmentListResult = new ArrayList<>();
    /**
     * Files attached at order level through the attachments header. They are drawn in
     * attachmentsLayout and sent as "MetaFiles".
     */
    public ArrayList<ResultFile> mAttachmentList = new ArrayList<>();
    private SearchRadiology testData;
    private RadiologyService mRadiologyService;
    private OnDoneListener mOnDoneListener;
    private ResultRemarks mSelectedRemarks;
    /**
     * Set once the patient-chart placeholder attachment has been added, so later onResume calls do
     * not add it again for this fragment instance.
     */
    private boolean isPatientDataAttach = false;
    /**
     * Name of the file being uploaded. It is kept here between the start of the upload and
     * radiologyAttachmentCallBack, which uses it as the attachment title.
     */
    private String mUploadFileName = "";
    /**
     * MIME type recorded for the next uploaded attachment. It is set to TYPE_IMAGE for device
     * picks and to null for patient documents.
     */
    private String mUploadFileType = "";
    private final String TYPE_IMAGE = "image/png";
    private final float IMG_WIDTH = 14.4f, IMG_HEIGHT = 16.4f;
    /**
     * Chooses the target list for the next attachment: true sends it to mAttachmentList (header
     * plus icon), false sends it to mAttachmentListResult (attach button). It is read by the
     * document picker, the upload callback and attachPatientChart.
     */
    private boolean isAddingAttachment = false;
    /**
     * Navigation direction taken from the arguments. addRadiologyCallback reads it to decide
     * whether the saved id is passed back to a provider note.
     */
    private String mNavigationDirection = NONE;

    public AddRadiologyResultFragment() {
    }

    /**
     * Both objects are stored as Serializable, so the fragment reads back copies of them from its
     * arguments, not the caller's instances. navDirection is stored through Util.putDirKey and
     * read back with getArgDirStr.
     */
    public static AddRadiologyResultFragment newInstance(CCMRadiology radiology, SearchRadiology result, String navDirection) {
        AddRadiologyResultFragment fragment = new AddRadiologyResultFragment();
        Bundle args = new Bundle();
        args.putSerializable(RADIOLOGY_KEY, radiology);
        args.putSerializable(TEST_KEY, result);
        Util.putDirKey(args, navDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRadiologyService = new RadiologyService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (isValidArgs()) {
            mSelectedRadiology = (CCMRadiology) getSerialize(RADIOLOGY_KEY);
            testData = (SearchRadiology) getSerialize(TEST_KEY);
            mNavigationDirection = getArgDirStr();
        }
        // Seeds the model only for an existing order when the model has no valid id yet. When the
        // fragment is rebuilt after a child screen, the model already holds the id, so the user's
        // pending edits are not overwritten by the server values.
        if (mSelectedRadiology != null && !TextUtils.isValidValues(AddRadiologyResultModel.getInstance().id))
            populateEditData();//store edit data in model
    }

    /**
     * Copies the order and test values into the singleton form model. testData must be set here
     * because its fields are read without a null check. Result date and assignee are only taken
     * from the server when the model does not already hold a valid value.
     */
    private void populateEditData() {
        AddRadiologyResultModel.getInstance().id = mSelectedRadiology.id;
        AddRadiologyResultModel.getInstance().notes = mSelectedRadiology.resultNotes;

        //populate general data of edit listing model
        if (testData.result != null)
            AddRadiologyResultModel.getInstance().testNotes = testData.result.testNotes;

        if (testData.result != null) {
            // A date the user already picked (the model reports it valid) wins over the stored
            // result date.
            if (TextUtils.isValidValues(testData.result.resultDate) && !AddRadiologyResultModel.getInstance().isValidDate()) {
                AddRadiologyResultModel.getInstance().resultDate = testData.result.resultDate;
            }
            // A fresh list holds the remarks, so remarks added later through mRemarksAddedListener
            // go into the model's list and leave testData.result.Remarks unchanged.
            if (ListUtil.isValidArrayList(testData.result.Remarks)) {
                AddRadiologyResultModel.getInstance().remarks = new ArrayList<>();
                AddRadiologyResultModel.getInstance().remarks.addAll(testData.result.Remarks);
            }
        }
        AddRadiologyResultModel.getInstance().accNumber = mSelectedRadiology.accessionNumber;

        // The health condition ids on the order are resolved into ProblemData entries through
        // ProblemDataModel.
        if (TextUtils.isAnyValidValues(mSelectedRadiology.healthConditions)) {
            AddRadiologyResultModel.getInstance().selectedHealthCond = ProblemDataModel.getInstance().getProblemsWithIds(mSelectedRadiology.healthConditions);
        }


        // The assignee is only built when both its id and its name are valid and the model has no
        // valid assignee yet.
        if (TextUtils.isValidValues(mSelectedRadiology.assignedTo, mSelectedRadiology.assignedToName) && !AddRadiologyResultModel.getInstance().isValidAssignTo()) {
            AddRadiologyResultModel.getInstance().assignedTo = new RadiologyProvider();
            AddRadiologyResultModel.getInstance().assignedTo.id = mSelectedRadiology.assignedTo;
            AddRadiologyResultModel.getInstance().assignedTo.name = mSelectedRadiology.assignedToName;
        }

        //populate locals data of edit listing model
        if (mSelectedRadiology.resultStatus == null)
            AddRadiologyResultModel.getInstance().status = RadiologyUtil.getOptionByKey("partial", RadiologySettingsModel.getInstance().response.data.resultStatus);
        else {
            // Otherwise the status is rebuilt from the stored key and display text, so the spinner
            // label and the "status" parameter match the saved result.
            AddRadiologyResultModel.getInstance().status = new MetaKeyValue();
            AddRadiologyResultModel.getInstance().status.key = mSelectedRadiology.resultStatus;
            AddRadiologyResultModel.getInstance().status.value = mSelectedRadiology.resultStatusText;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ccm_add_radiology_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery is scoped to this view. The finds below therefore look only inside this
        // fragment's layout.
        mAQuery = new AQuery(getAct(), view);
        mOrderLayout = view.findViewById(R.id.orderInformationLayout);
        mResultLayout = view.findViewById(R.id.resultInformationLayout);
        mRemarksHeadingLayout = view.findViewById(R.id.reviewRemarkLayout);
        mNotesHeadingLayout = view.findViewById(R.id.reviewNotesLayout);
        mRemarksLayout = view.findViewById(R.id.remarksLayout);
        mProblemsLayout = view.findViewById(R.id.problemsPanel);
        mAttachmentsLayoutResults = (LinearLayout) mAQuery.id(R.id.attachmentsLayoutResult).getView();
        mAttachmentsLayout = (LinearLayout) mAQuery.id(R.id.attachmentsLayout).getView();

        mDateTimeTv = mAQuery.id(R.id.dateTextView).getTextView();
        mOrderNumberTv = mAQuery.id(R.id.orderNoTextView).getTextView();
        mProviderTv = mAQuery.id(R.id.providerTextView).getTextView();
        mPracticeTv = mAQuery.id(R.id.practiceTextView).getTextView();
        mTestTv = mAQuery.id(R.id.tvTest).getTextView();
        mNotesAndCommentsTv = mAQuery.id(R.id.tvNotesAndComments).getTextView();
        mLocationTv = mAQuery.id(R.id.locationTextView).getTextView();
        attachmentsHeaderLayout = (LinearLayout) mAQuery.id(R.id.attachmentsHeaderLayout).getView();

        // Only the remarks, notes and attachments headers keep a working plus icon. The order and
        // result headers show titles only.
        mOrderLayout.findViewById(R.id.addPlusImgV).setVisibility(View.GONE);
        mResultLayout.findViewById(R.id.addPlusImgV).setVisibility(View.GONE);
        ((TextView) mOrderLayout.findViewById(R.id.addPlusTitleTv)).setText(R.string.order_info);
        ((TextView) mResultLayout.findViewById(R.id.addPlusTitleTv)).setText(R.string.result_info);
        ((TextView) mRemarksHeadingLayout.findViewById(R.id.addPlusTitleTv)).setText(R.string.review_remarks);
        ((TextView) attachmentsHeaderLayout.findViewById(R.id.addPlusTitleTv)).setText(R.string.radiology_label_attachments);
        //Review remarks
        mRemarksHeadingLayout.findViewById(R.id.addPlusImgV).setOnClickListener(v -> {
            // Writes the current order object back into the arguments before the remarks screen is
            // pushed over this one.
            if (getArguments() != null)
                getArguments().putSerializable(RADIOLOGY_KEY, mSelectedRadiology);
            // Passing null opens the remarks editor for a new remark. The listener inserts
            // whatever it returns at the top of the model's remarks.
            pushScreen(AddRemarksFragment.newInstance(null, mRemarksAddedListener));
        });
        //Attachments
        attachmentsHeaderLayout.findViewById(R.id.addPlusImgV).setOnClickListener(v -> {
            // No attachments can be added once the order is acknowledged. Setting the flag to true
            // routes the chosen file into the order-level MetaFiles list.
            if (!mSelectedRadiology.acknowledged) {
                isAddingAttachment = true;
                showAttachmentDialog();
            }
        });
        //Notes
        ((TextView) mNotesHeadingLayout.findViewById(R.id.addPlusTitleTv)).setText(this.getStr(R.string.radiology_label_overall_comm));
        mNotesHeadingLayout.findViewById(R.id.addPlusImgV).setOnClickListener(v -> {
            // The comments editor opens prefilled with the current notes text. Its done listener
            // only updates the model, and setPrePopulatedData shows that value again when this
            // view is rebuilt.
            final NuanceCommentsFragment mNuanceCommentsFragment = NuanceCommentsFragment.getInstance(this.getStr(R.string.radiology_label_comm), mNotesAndCommentsTv.getText().toString(), NuanceUtil.NuanceEnum.NOTES_COMMENTS);
            mNuanceCommentsFragment.setCommentDoneListener(data -> {
                AddRadiologyResultModel.getInstance().notes = data;
            });
            BaseActivity.replaceFragmentByTag(getAct(), mNuanceCommentsFragment);
        });
        mRadiologyStatusSp = getSpinner(this.getStr(R.string.radiology_label_status), R.id.spStatus, true, null);
        // The date field takes no focus or typing. A value can only come from the picker opened by
        // mDateClickListener, which is bound both to the returned field and to the view id.
        mRadiologyDateEt = Util.getDisableFloatingInputNoFocus(mAQuery, this.getStr(R.string.radiology_label_date_result), R.id.etResultDateTime, true, null, true);
        mAQuery.id(mRadiologyDateEt).clicked(mDateClickListener);
        mAQuery.id(R.id.etResultDateTime).clicked(mDateClickListener);
        // Accession number input, limited to 30 characters.
        mAccessionNoTe = Util.getFloatingLabelInput(mAQuery, this.getStr(R.string.radiology_label_acc_no), R.id.etAccessionNo, 30, false);
        // Returning null keeps the inserted text as typed. Otherwise every occurrence of the first
        // non-letter/digit character is removed: typing "-" returns "" so nothing is inserted,
        // while typing "7" returns null and is kept.
        mAccessionNoTe.setFilters(new InputFilter[]{new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return source.toString().replace("" + source.charAt(i), "");
                    }
                }
                return null;
            }
        }});
        // The result text allows up to 8000 characters with a visible counter. The notes field
        // below allows 500.
        mResultEt = Util.getFloatingLabelMultilineInputWithCharCount(mAQuery, this.getStr(R.string.radiology_label_res), R.id.etResult, 8000, true);
        mNotesNCommentsEt = Util.getFloatingLabelMultilineInput(mAQuery, this.getString(R.string.radiology_label_notes_n_comm), R.id.etNotesComments, 500, false);
        mResultEt.setMaxLines(100);
        mNotesNCommentsEt.setMaxLines(100);

        // The shared bottom button is relabelled Cancel. After the user confirms, it goes through
        // onCustomBackPress, where showDiscardConfirmation may ask once more.
        mAQuery.id(R.id.btn_link_patient).text("Cancel").clicked(v -> DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, this.getString(R.string.radiology_discard_changes_msg), which -> {
            if (which == DialogUtil.CONFIRM_YES)
                onCustomBackPress();
        }));

        // The Acknowledge button appears only for provider users, and only while the order is not
        // yet acknowledged.
        if (!ProviderUtil.isUserProvider() || mSelectedRadiology.acknowledged)
            mAQuery.id(R.id.btn_reply_fax).getView().setVisibility(View.GONE);
        else
            mAQuery.id(R.id.btn_reply_fax).text("Acknowledge").clicked(v -> {
                if (validateForm())
                    DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, this.getStr(R.string.radiology_update_ack_result_confirm_msg), which -> {
                        // A confirmed acknowledge saves the form with the acknowledged flag set.
                        if (which == 0) addRadiologyResult(true);
                    });
            });
        mAQuery.id(R.id.btn_forward_fax).text("Save").clicked(v -> {
            if (validateForm())
                DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, this.getStr(R.string.radiology_msg_save_result), which -> {
                    // A plain save passes the current acknowledged state, so the flag is sent
                    // again for orders that are already acknowledged and left out otherwise.
                    if (which == 0) addRadiologyResult(mSelectedRadiology.acknowledged);
                });
        });

        // The attach button sets the flag to false, so its files go to the result's own Files
        // list.
        mAQuery.id(R.id.attachButton).clicked(v -> {
            if (!mSelectedRadiology.acknowledged) {
                isAddingAttachment = false;
                showAttachmentDialog();
            }
        });
        // The auto-complete field and the spinner adapter must exist before setPrePopulatedData,
        // because its delayed block writes into both.
        initAutoCompleteUi();
        setSpinnersData();
        setPrePopulatedData();
        populateOrderInformation();

        if (testData != null) {
            // A test with no result gets an empty one so the code below can use it. A non-blank
            // existing result relabels Save as Update.
            if (testData.result == null)
                testData.result = new RadiologyResult();
            else if (testData.result.result != null && !testData.result.result.trim().isEmpty())
                ((AQuery) mAQuery.id(R.id.btn_forward_fax)).text("Update");

            // Null lists are replaced with empty ones so later add calls and the list copies below
            // do not fail.
            if (testData.result.Remarks == null)
                testData.result.Remarks = new ArrayList<>();
            if (testData.result.Files == null)
                testData.result.Files = new ArrayList<>();
            //Remarks
            if (AddRemarksModel.getInstance().response.data != null) {
                ResultRemarks remarks = new ResultRemarks();
                remarks.id = AddRemarksModel.getInstance().response.data.id;
                remarks.remarks = AddRemarksModel.getInstance().response.data.remarks;
                remarks.created = AddRemarksModel.getInstance().response.data.created;
                remarks.createdByName = AddRemarksModel.getInstance().response.data.createdByName;

                testData.result.Remarks.add(0, remarks);
                AddRemarksModel.getInstance().response.data = null;
            }
            // Lists are filled only while empty. onViewCreated runs again each time the user
            // returns to this fragment, and this guard keeps the server files from being added
            // twice.
            if (testData.result != null && ListUtil.isValidArrayList(testData.result.Files) && mAttachmentListResult.isEmpty())
                mAttachmentListResult.addAll(testData.result.Files);
            //result pre-populate
            if (testData != null && testData.result != null && testData.result.result != null)
                AddRadiologyResultModel.getInstance().result = testData.result.result;
            if (mSelectedRadiology.accessionNumber != null && TextUtils.isTextValid(mSelectedRadiology.accessionNumber)) {

                mAccessionNoTe.setText(mSelectedRadiology.accessionNumber);
            }
        }
        // Same one-time fill for the order-level files. The isEmpty guard stops duplicates when
        // the view is rebuilt.
        if (mSelectedRadiology != null && ListUtil.isValidArrayList(mSelectedRadiology.metaFiles) && mAttachmentList.isEmpty())
            mAttachmentList.addAll(mSelectedRadiology.metaFiles);
        populateRemarksViews();

        // Both attachment areas are redrawn. Delete controls are offered only while the order is
        // not acknowledged.
        RadiologyUtil.updateAttachmentViewAll(getAct(), mAttachmentListResult, mAttachmentsLayoutResults, canDeleteAttachment());
        RadiologyUtil.updateAttachmentViewAll(getAct(), mAttachmentList, mAttachmentsLayout, canDeleteAttachment());

        // Runs after all setup so that HL7-sourced or non-savable orders end with the relevant
        // inputs locked.
        makeFieldDisabled();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_radiology_result, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The delete action is shown only for results flagged manual, and the check below hides it
        // for acknowledged orders in every case.
        if (testData != null && testData.result != null) {
            menu.findItem(R.id.action_delete_result).setVisible(testData.result.manual);
        } else {
            menu.findItem(R.id.action_delete_result).setVisible(false);
        }
        if (mSelectedRadiology.acknowledged) {
            menu.findItem(R.id.action_delete_result).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Deleting needs confirmation. The request names both the order id and the test entry id,
        // and deleteResultCallBack handles the reply.
        if (item.getItemId() == R.id.action_delete_result)
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, getString(R.string.radiology_msg_del_result), which -> {
                if (which == DialogUtil.CONFIRM_YES) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("radiology_id", mSelectedRadiology.id);
                    params.put("radiology_data_id", testData.id);
                    mRadiologyService.deleteRadiologyResult(params, new CallBack(AddRadiologyResultFragment.this, "deleteResultCallBack"), true);
                }
            });
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a patient-record selection made on another screen and adds it as an attachment
        // the first time this happens.
        attachPatientChart();
        // Registered again on every resume, so ImageCaptureUtil hands captured files back to this
        // fragment and not to a screen shown earlier.
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);
        // Redraws both lists on resume, because documents picked on a pushed screen were added
        // while this view was hidden.
        RadiologyUtil.updateAttachmentViewAll(getAct(), mAttachmentListResult, mAttachmentsLayoutResults, canDeleteAttachment());
        RadiologyUtil.updateAttachmentViewAll(getAct(), mAttachmentList, mAttachmentsLayout, canDeleteAttachment());
    }

    private void populateOrderInformation() {
        if (mSelectedRadiology != null) {
            // The stored order time uses "yyyy-MM-dd HH:mm:ss" and is shown as "MM/dd/yyyy h:mm
            // a", so 14:05:00 appears as 2:05 PM. Missing texts are replaced through
            // TextUtils.getValidText.
            mDateTimeTv.setText(TextUtils.getDifferentFontText(this.getString(R.string.lab_date_label) + Constants.COLON, DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", mSelectedRadiology.dateTime)));
            mOrderNumberTv.setText(TextUtils.getDifferentFontText(this.getString(R.string.radiology_label_order_no) + Constants.COLON, TextUtils.getValidText(mSelectedRadiology.orderNumber)));
            mProviderTv.setText(TextUtils.getDifferentFontText(this.getString(R.string.radiology_label_ordering_provider) + Constants.COLON, TextUtils.getValidText(mSelectedRadiology.orderingProviderName)));
            mPracticeTv.setText(TextUtils.getDifferentFontText(this.getString(R.string.radiology_label_practice) + Constants.COLON, TextUtils.getValidText(mSelectedRadiology.radiologyPracticeName)));
            mLocationTv.setText(TextUtils.getDifferentFontText(this.getString(R.string.radiology_label_location) + Constants.COLON, TextUtils.getValidText(mSelectedRadiology.locationName)));
            mTestTv.setText(testData.codes + " - " + testData.description);
        }
    }

    /**
     * Opens the date and time pickers for the result date. Nothing happens once the order is
     * acknowledged.
     */
    private final View.OnClickListener mDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSelectedRadiology.acknowledged) {
                return;
            }
            DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), mRadiologyDateEt, false, true);
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mRadiologyDateEt, false, true);
            // After the time is chosen, the field text is read as "MM/dd/yyyy HH:mm" and stored in
            // the model as "yyyy-MM-dd HH:mm:ss", then shown again in 12-hour form. For example,
            // 14:05 is displayed as 2:05 PM.
            DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(new DateTimePickerUtil.OnTimeSetCustomListener() {
                @Override
                public void onTimeSetCustom() {
                    if (!mSelectedRadiology.acknowledged) {
                        AddRadiologyResultModel.getInstance().resultDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm:ss", "" + mRadiologyDateEt.getText());
                        mRadiologyDateEt.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", "" + AddRadiologyResultModel.getInstance().resultDate));
                    }
                }
            });
        }
    };

    ///Rendering Provider Attached|Radiology///
    private void initAutoCompleteUi() {
        mllRenderingProvider = (LinearLayout) mAQuery.id(R.id.llRenderingAutoTv).getView();
        mllRenderingProvider = (LinearLayout) mAQuery.id(R.id.llRenderingAutoTv).getView();
        // The field is created and assigned in the same call. isReferring is true, so a picked
        // suggestion becomes the result's assignee.
        setAutoCompleteFields(mRenderingAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.renderingProviderAutoTV, getString(R.string.radiology_label_assign_to), false), R.id.renderingProviderAutoTV, true);
    }

    /**
     * Provider suggestions come from the URL built by ProviderUtil.getDocUrl with empty arguments.
     * Each response is turned into suggestion items by CCMUtil.getSuggestionList.
     */
    private void setAutoCompleteFields(final AutoCompleteTextView field, int viewId, final boolean isReferring) {
        AutoCompleteAdapterUtil autoCompleteData = new AutoCompleteAdapterUtil();
        String autoCompleteUrl = ProviderUtil.getDocUrl("", "");
        autoCompleteData.setParams(getActivity(), mAQuery, autoCompleteUrl, viewId, new AutoCompleteResponseListener() {
            @Override
            public void serviceResponse(String response, final AutoCompleteDataListener listener) {
                listener.setRequiredData(CCMUtil.getSuggestionList(response));
            }
        });
        field.setAdapter(autoCompleteData.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(field, new AutoCompleteUtil.OnItemSelectListener() {
            @Override
            public void onItemSelect(AutoCompleteObject object) {
                if (isReferring) {
                    // Writes into the model's existing assignee object. populateEditData or the
                    // chip's remove action is expected to have created it.
                    AddRadiologyResultModel.getInstance().assignedTo.id = object.id;
                    AddRadiologyResultModel.getInstance().assignedTo.name = object.name;
                    setRenderingView();
                }
            }
        });

        // Acknowledged orders keep the field visible but disabled.
        if (mSelectedRadiology.acknowledged) {
            field.setEnabled(false);
        }
    }

    /**
     * When the model has a usable assignee, its chip is shown and the search field is hidden.
     * Otherwise the view is left as it is.
     */
    private void setRenderingView() {
        if (AddRadiologyResultModel.getInstance().isValidRenderingProvider()) {
            setProviderValues(AddRadiologyResultModel.getInstance().assignedTo, mllRenderingProvider, true);
            showOrderingProviderView(true);
        }
    }

    private void showOrderingProviderView(boolean isRendering) {
        if (isRendering) {
            mllRenderingProvider.setVisibility(View.VISIBLE);
            mAQuery.id(R.id.renderingProviderAutoTV).gone();
        }
    }

    /**
     * Fills the selected-provider chip with the name or a not-available text. The role line is
     * hidden, and the photo is loaded by provider id with a default contact image.
     */
    private void setProviderValues(RadiologyProvider provider, LinearLayout providerViewParent, final boolean isRendering) {
        RoundedImageView providerImgV = providerViewParent.findViewById(R.id.imgSearchedProvider);
        TextView providerNameTv = providerViewParent.findViewById(R.id.tvSearchedProviderName);
        TextView providerRoleTv = providerViewParent.findViewById(R.id.tvSearchedProviderRole);
        providerNameTv.setText(TextUtils.getFormatTextNA(provider.name));
        providerRoleTv.setVisibility(View.GONE);
        // Removing the chosen provider needs confirmation and is blocked for acknowledged orders.
        // The model then gets an empty provider, so a save sends blank assignee fields.
        providerViewParent.findViewById(R.id.imgCrossProvider).setOnClickListener(view -> {
            if (!mSelectedRadiology.acknowledged) {
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, which -> {
                    if (which == 0) {
                        hideRenderView(isRendering);
                        if (isRendering)
                            AddRadiologyResultModel.getInstance().assignedTo = new RadiologyProvider();
                    }
                });
            }
        });
        BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(provider.id), providerImgV, R.drawable.male_contact_picture_circle);
    }

    /**
     * Brings back an empty search field and hides the chip. This is the reverse of
     * showOrderingProviderView.
     */
    private void hideRenderView(boolean isRendering) {
        if (isRendering) {
            mAQuery.id(R.id.renderingProviderAutoTV).visible();
            mRenderingAutoTv.setText("");
            mllRenderingProvider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
        // Closes the shared Nuance session after the view is gone, since only this screen's text
        // fields were enabled for speech.
        NuanceUtil.getInstance().close();
    }

    private void setSpinnersData() {
        // The status spinner gets its options only when the settings hold result statuses and the
        // order is not acknowledged. Each selection writes the MetaKeyValue straight into the
        // model.
        if (RadiologySettingsModel.getInstance().isValidResultStatus() && !mSelectedRadiology.acknowledged) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mRadiologyStatusSp, SpinnerUtil.getSpinnerData(RadiologySettingsModel.getInstance().response.data.resultStatus), new SpinnerUtil.Callback() {
                @Override
                public void onItemSelected(SpinnerItem item) {
                    AddRadiologyResultModel.getInstance().status = (MetaKeyValue) item.dataItem;
                }
            });
        }
    }

    /**
     * Fills every input from the model 350 ms after the view is built. Until then the fields show
     * their empty state.
     */
    private void setPrePopulatedData() {
        new Handler().postDelayed(() -> {
            // With no stored result date, the current date and time becomes the default result
            // date in "yyyy-MM-dd HH:mm:ss" form.
            if (testData.result == null || testData.result.resultDate == null)
                AddRadiologyResultModel.getInstance().resultDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss", DateTimeUtil.getCurrentDateTime(true));

            if (AddRadiologyResultModel.getInstance().status != null && AddRadiologyResultModel.getInstance().status.value != null)
                mRadiologyStatusSp.setText(TextUtils.makeFirstLetterCapital(AddRadiologyResultModel.getInstance().status.value));

            // setFieldDefaultValue skips empty formatted text, so an unparsable date leaves the
            // field blank and does not write an empty string into it.
            setFieldDefaultValue(mRadiologyDateEt, DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", AddRadiologyResultModel.getInstance().resultDate));
            setRenderingView();

            if (AddRadiologyResultModel.getInstance().isValidAccNumber())
                mAccessionNoTe.setText(AddRadiologyResultModel.getInstance().accNumber);
            else
                mAccessionNoTe.setText("");
            // The search box is always cleared. A chosen assignee appears as the chip drawn by
            // setRenderingView.
            mRenderingAutoTv.setText("");

            if (AddRadiologyResultModel.getInstance().notes != null)
                mNotesAndCommentsTv.setText(AddRadiologyResultModel.getInstance().notes);

            if (AddRadiologyResultModel.getInstance().testNotes != null)
                mNotesNCommentsEt.setText(AddRadiologyResultModel.getInstance().testNotes);

            if (TextUtils.isValidValues(AddRadiologyResultModel.getInstance().result))
                mResultEt.setText(AddRadiologyResultModel.getInstance().result);

            // Acknowledged orders are made read-only here. The spinner gets an empty click handler
            // and a touch listener that consumes every event, so it can no longer be opened.
            if (mSelectedRadiology.acknowledged) {
                mAccessionNoTe.setEnabled(false);
                mRenderingAutoTv.setEnabled(false);
                mRadiologyDateEt.setEnabled(false);
                mResultEt.setEnabled(false);
                mRadiologyStatusSp.setOnClickListener(view -> {
                });
                mRadiologyStatusSp.setEnabled(false);
                mRadiologyStatusSp.setOnTouchListener((view, motionEvent) -> true);
            }


        }, 350);

    }

    /**
     * Writes the value only when its formatted text is not empty.
     */
    private void setFieldDefaultValue(EditText resultDateTv, String currentDateTime) {
        if (!TextUtils.getFormatText(currentDateTime).isEmpty())
            resultDateTv.setText(currentDateTime);
    }

    @Override
    public void onPause() {
        // Saves the typed values before the fragment leaves the screen, for example when a child
        // screen replaces it, so they come back on return.
        saveFormData();
        super.onPause();
    }

    /**
     * Only text inputs are copied here. Status, result date and assignee already reach the model
     * through their own listeners.
     */
    private void saveFormData() {
        AddRadiologyResultModel.getInstance().testId = mSelectedRadiology.testId;
        AddRadiologyResultModel.getInstance().accNumber = mAccessionNoTe.getText().toString();
        AddRadiologyResultModel.getInstance().notes = mNotesAndCommentsTv.getText().toString();
        AddRadiologyResultModel.getInstance().result = mResultEt.getText().toString();
        AddRadiologyResultModel.getInstance().testNotes = mNotesNCommentsEt.getText().toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Add Radiology Result", mSelectedPatient, false);
        // Speech input is turned off for the structured fields and turned on only for the
        // free-text result and notes.
        disableSpeechViewNew(mRadiologyStatusSp, mRadiologyDateEt, mAccessionNoTe, mRenderingAutoTv);
        enableSpeechView(mResultEt, mNotesNCommentsEt);
    }

    /**
     * Builds the save request from the model and the current field text, then posts it.
     * addRadiologyCallback receives the reply.
     */
    private void addRadiologyResult(boolean isAck) {
        saveFormData();
        String labDate = AddRadiologyResultModel.getInstance().resultDate;

        try {
            // This one-element array is placed under "Results" first and then replaced by the Gson
            // array put under the same key below.
            JSONObject jsonObject = new JSONObject();
            JSONArray mJsonArray = new JSONArray();
            mJsonArray.put(jsonObject);
            HashMap<String, Object> params = new HashMap<>();
            Gson gson = new GsonBuilder().create();

            params.put("Results", mJsonArray);
            params.put("radiology_id", mSelectedRadiology.id);
            params.put("radiology_data_id", testData.id);
            params.put("order_number", mSelectedRadiology.orderNumber);
            params.put("observation_id", testData.observationId);
            params.put("token", AppData.getUserToken());
            // validateForm has already required a valid status unless the order was acknowledged,
            // in which case the model status comes from populateEditData.
            params.put("status", AddRadiologyResultModel.getInstance().status.key);
            params.put("result", mResultEt.getText() + "");
            params.put("accession_number", mAccessionNoTe.getText() + "");
            params.put("result_date", labDate);
            params.put("test_notes", mNotesNCommentsEt.getText().toString());
            params.put("result_notes", mNotesAndCommentsTv.getText().toString());

            // Gson serializes the attachment lists, and the JSON text is parsed back into org.json
            // arrays for the request map.
            params.put("Files", new JSONArray(gson.toJson(mAttachmentListResult, mAttachmentListResult.getClass())));
            params.put("MetaFiles", new JSONArray(gson.toJson(mAttachmentList, mAttachmentList.getClass())));
            // Remarks are sent as a JSON string, not as an array object.
            params.put("Remarks", gson.toJson(AddRadiologyResultModel.getInstance().remarks));


            // "Results" holds one object for this test only. Its Remarks and Files members are
            // added only when those lists are non-empty.
            JsonArray resultArray = new JsonArray();
            JsonObject adminMessageParam = new JsonObject();
            adminMessageParam.addProperty("radiology_data_id", testData.id);
            adminMessageParam.addProperty("observation_id", testData.observationId);
            adminMessageParam.addProperty("result_date", labDate);
            adminMessageParam.addProperty("result", mResultEt.getText() + "");
            adminMessageParam.addProperty("test_notes", mNotesNCommentsEt.getText().toString());
            if (ListUtil.isValidArrayList(AddRadiologyResultModel.getInstance().remarks))
                adminMessageParam.add("Remarks", gson.toJsonTree(AddRadiologyResultModel.getInstance().remarks).getAsJsonArray());
            if (ListUtil.isValidArrayList(mAttachmentListResult))
                adminMessageParam.add("Files", gson.toJsonTree(mAttachmentListResult, mAttachmentListResult.getClass()).getAsJsonArray());
            resultArray.add(adminMessageParam);

            params.put("Results", resultArray);
            // The "acknowledged" key is present only when true. A plain save of an unacknowledged
            // order does not send it.
            if (isAck)
                params.put("acknowledged", isAck);

            params.put("radiology_practice_id", mSelectedRadiology.radiologyPracticeId);

            // Without a valid assignee, empty strings are sent for both assignee fields.
            if (AddRadiologyResultModel.getInstance().isValidAssignTo()) {
                params.put("assigned_to", AddRadiologyResultModel.getInstance().assignedTo.id);
                params.put("assigned_to_name", AddRadiologyResultModel.getInstance().assignedTo.name);
            } else {
                params.put("assigned_to", "");
                params.put("assigned_to_name", "");
            }
            params.put("created_by", AppData.getUserId());

            RadiologyService labService = new RadiologyService(getAct());
            labService.addRadiologyResult(params, new CallBack(AddRadiologyResultFragment.this, "addRadiologyCallback"), true);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when the form may be sent, and shows a toast for the first failed check
     * otherwise. Acknowledged orders skip every check.
     */
    private boolean validateForm() {
        if (mSelectedRadiology.acknowledged) return true;
        if (!mRadiologyDateEt.getText().toString().isEmpty()) {
            // An unparsable field text gives an invalid value here, and the user is asked to
            // choose a date.
            String selectedDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", mRadiologyDateEt.getText().toString());
            if (!TextUtils.isValidValues(selectedDate)) {
                ToastUtil.getInstance().showToastMsg(getAct(), getString(R.string.radiology_msg_choose_date));
                return false;
            }

            // The result date may not be earlier than the order's date and time.
            String dateWithoutTime = "yyyy-MM-dd HH:mm";
            Date currentDate = DateTimeUtil.getFormattedDate(dateWithoutTime, selectedDate);
            Date refDate = DateTimeUtil.getFormattedDate(dateWithoutTime, mSelectedRadiology.dateTime);
            if (currentDate.before(refDate)) {
                ToastUtil.getInstance().showToastMsg(getAct(), this.getString(R.string.lab_time_prior_msg));
                return false;
            }

        }

        // A result status is required, and so is non-empty result text below.
        if (!AddRadiologyResultModel.getInstance().isValidStatus()) {
            ToastUtil.getInstance().showToastMsg(getAct(), getString(R.string.radiology_msg_select_result_status));
            return false;
        }

        if (!TextUtils.isTextValid(mResultEt.getText().toString())) {
            ToastUtil.getInstance().showToastMsg(getAct(), getString(R.string.radiology_msg_add_res));
            return false;
        }
        return true;
    }

    @Override
    public void onCustomBackPress() {
        showDiscardConfirmation();
    }

    private void showDiscardConfirmation() {
        // Leaves at once when the model holds neither a radiology date nor health conditions.
        // Otherwise it asks first, and only a confirm (choice 0) leaves.
        if (!TextUtils.isValidValues(AddRadiologyResultModel.getInstance().radiologyDate) && !AddRadiologyResultModel.getInstance().isValidHealthConditions()) {
            super.onCustomBackPress();
        } else {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, which -> {
                if (which == 0)
                    AddRadiologyResultFragment.super.onCustomBackPress();
            });
        }
    }

    /**
     * Each remark returned by the remarks screen is put first in the model list, and the remarks
     * list is redrawn.
     */
    private final AddRemarksFragment.OnRemarksAddListener mRemarksAddedListener = remarks -> {
        if (AddRadiologyResultModel.getInstance().remarks == null)
            AddRadiologyResultModel.getInstance().remarks = new ArrayList<>();
        AddRadiologyResultModel.getInstance().remarks.add(0, remarks);
        populateRemarksViews();
    };

    /**
     * The reply is stored in the shared GeneralModel. On a valid code the screen is popped, and
     * when it was opened from a provider note the order id is recorded and passed back. The server
     * message is shown on success and on failure alike.
     */
    public void addRadiologyCallback(Object object, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            popupBack();//pop on success
            if (EncounterUtil.isFromProviderNote(mNavigationDirection) & mSelectedRadiology != null && mSelectedRadiology.id != null) {
                HistoryUtil.addKeyForEnc(mNavigationDirection, mSelectedRadiology.id);
                setTransferData(mSelectedRadiology.id);
            }
        }
        ToastUtil.getInstance().showToastMsg(getAct(), GeneralModel.getInstance().response.message + "");
    }

    /**
     * On success the screen is popped and the listener set through setOnDoneListener is told, if
     * there is one. The server message is always shown.
     */
    public void deleteResultCallBack(Object volleyError, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            popupBack();//pop on success
            if (mOnDoneListener != null)
                mOnDoneListener.performDone();
        }
        ToastUtil.getInstance().showToastMsg(getAct(), GeneralModel.getInstance().response.message + "");
    }

    @Override
    public void showHideKeyboard(boolean show) {
        if (show)
            mAQuery.id(com.zaltero.uiextensions.R.id.ll_bottom_buttons).gone();
        else
            mAQuery.id(com.zaltero.uiextensions.R.id.ll_bottom_buttons).visible();
    }

    private void populateProblems() {
        int padding10 = Util.dpToPx(getAct(), 10);
        mProblemsLayout.removeAllViews();
        if (mSelectedRadiology != null && mSelectedRadiology.healthConditionList != null) {
            LinearLayout.LayoutParams healthCondTvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            healthCondTvParams.setMargins(0, padding10, 0, padding10);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dpToPx(getAct(), 1));
            for (ProblemData problem : mSelectedRadiology.healthConditionList) {
                TextView healthCondition = new TextView(getAct());
                healthCondition.setTextColor(ContextCompat.getColor(getAct(), R.color.summary_text_color));
                healthCondition.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                healthCondition.setLayoutParams(healthCondTvParams);
                healthCondition.setText(problem.name);
                mProblemsLayout.addView(healthCondition);

                View dividerView = new View(getAct());
                dividerView.setBackgroundColor(ContextCompat.getColor(getAct(), R.color.show_more_bg_color));
                dividerView.setLayoutParams(dividerParams);
                mProblemsLayout.addView(dividerView);
            }
        }
    }

    /**
     * Offers two sources: the device picker, whose file comes back through onActivityResult or
     * captureImage for upload, or the patient's documents, which are already on the server and are
     * attached directly.
     */
    private void showAttachmentDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getAct());
        builder.setTitle("Choose Document Source");
        String[] options = {"From Device", "From Patient Documents"};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        mUploadFileType = TYPE_IMAGE;
                        ImageCaptureUtil.getInstance().showImagePickerDialog(getAct(), null);
                        break;
                    case 1:
                        // A picked document keeps the MIME type from its own record, so the
                        // pending upload type is cleared here.
                        mUploadFileType = null;
                        DocumentsParentFragment mDocumentParentFragment = DocumentsParentFragment.newInstance(mSelectedPatient, DocumentsListFragment.DOCUMENT_LISTING_RADIOLOGY);
                        mDocumentParentFragment.setDocumentSelectedListener(new DocumentSelectedListener<Document>() {
                            @Override
                            public void onDocumentSelected(Document data) {
                                // The document's id and uuid are reused, so no upload is needed.
                                // isAddingAttachment decides which list gets the new entry at the
                                // top.
                                ResultFile attachment = new ResultFile();
                                attachment.fileTitle = data.title;
                                attachment.id = data.id;
                                attachment.fileId = data.uuid;
                                attachment.type = data.mimeType;
                                attachment.fileTitle = data.title;
                                if (isAddingAttachment) {
                                    mAttachmentList.add(0, attachment);
                                    RadiologyUtil.updateAttachmentViewAll(getAct(), mAttachmentList, mAttachmentsLayout, canDeleteAttachment());
                                } else {
                                    mAttachmentListResult.add(0, attachment);
                                    RadiologyUtil.updateAttachmentViewAll(getAct(), mAttachmentListResult, mAttachmentsLayoutResults, canDeleteAttachment());
                                }
                            }
                        });
                        BaseActivity.replaceFragmentByTag(getAct(), mDocumentParentFragment);
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        DialogUtil.show(dialog,getAct());
    }

    /**
     * When a patient record was selected on another screen, adds one titled placeholder attachment
     * with a null id to the list chosen by isAddingAttachment. The flag then stops it from being
     * added again.
     */
    private void attachPatientChart() {
        if (PatientRecordDataModel.getInstance().isDataSelected()) {
            if (!isPatientDataAttach) {
                String name = (PatientRecordDataModel.getInstance().patient != null) ? "(" + PatientRecordDataModel.getInstance().patient.getPatientName() + ")" : "";
                ResultFile attachment = new ResultFile();
                attachment.fileTitle = "Patient Data Attached " + name;
                attachment.id = null;
                if (isAddingAttachment) {
                    mAttachmentList.add(0, attachment);
                    RadiologyUtil.updateAttachmentViewAll(getAct(), mAttachmentList, mAttachmentsLayout, canDeleteAttachment());
                } else {
                    mAttachmentListResult.add(0, attachment);
                    RadiologyUtil.updateAttachmentViewAll(getAct(), mAttachmentListResult, mAttachmentsLayoutResults, canDeleteAttachment());
                }
                isPatientDataAttach = true;
            }
        }
    }

    /**
     * Draws the model's remarks as rows. Each row is tagged with its remark, so a tap opens the
     * editor with that remark, and findViewWithTag can find the row later.
     */
    private void populateRemarksViews() {
        mRemarksLayout.removeAllViews();
        if (!ListUtil.isValidArrayList(AddRadiologyResultModel.getInstance().remarks))
            return;
        mRemarksLayout.removeAllViews();
        LayoutInflater layoutInflater = LayoutUtil.getLayoutInflater(getAct());
        for (ResultRemarks remarks : AddRadiologyResultModel.getInstance().remarks) {
            View remarkView = layoutInflater.inflate(R.layout.bill_icd_list_item, null);
            TextView remarkTv = remarkView.findViewById(R.id.billIcdItemTv);
            remarkTv.setEllipsize(android.text.TextUtils.TruncateAt.END);
            remarkTv.setText(remarks.remarks);
            remarkView.findViewById(R.id.btnCross).setVisibility(View.GONE);

            remarkView.setTag(remarks);
            remarkView.setOnClickListener(v -> {
                BaseActivity.replaceFragmentByTag(getAct(), AddRemarksFragment.newInstance((ResultRemarks) v.getTag(), mRemarksAddedListener));
            });
            mRemarksLayout.addView(remarkView);
        }
    }

    /**
     * On a valid code, removes mSelectedRemarks from the test's remarks and removes the row tagged
     * with it. The server message is always shown.
     */
    public void deleteRemarksCallBack(Object caller, Object data) {
        GeneralModel model = (GeneralModel) data;
        if (ServiceUtil.isValidCode(model.response.code)) {
            testData.result.Remarks.remove(mSelectedRemarks);
            mRemarksLayout.removeView(mRemarksLayout.findViewWithTag(mSelectedRemarks));
        }
        ToastUtil.getInstance().showToastMsg(getAct(), model.response.message + "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (data != null) {
                String pickerUrl = ImageUtil.getPickerFilePath(data);
                String fileName = ImageUtil.getPickerFileName(data);
                if (fileName.isEmpty() || pickerUrl.isEmpty())
                    return;
                try {
                    // Kept for radiologyAttachmentCallBack, which titles the new attachment with
                    // it.
                    mUploadFileName = fileName;
                    PatientService service = new PatientService(getAct());
                    service.uploadEFaxFile(new File(pickerUrl + fileName), new CallBack(AddRadiologyResultFragment.this, "radiologyAttachmentCallBack"));
                } catch (Exception e) {
                    Logger.logException(e);
                    ToastUtil.getInstance().showToastMsg(getAct(), "Error: " + e.getMessage());
                }
            }
        } else {
            ImageCaptureUtil.getInstance().handleImageAfterCapture(getActivity(), resultCode, requestCode, data, null, -1, IMG_WIDTH, IMG_HEIGHT);
        }
    }

    /**
     * The upload message is shown first. Only a valid code with data adds an attachment, whose
     * fileId is the server's attachmentId and whose id stays null. Its title and type come from
     * the pending fields set before the upload.
     */
    public void radiologyAttachmentCallBack(Object caller, Object response) {//file upload
        UploadFileModel.getInstance().setList((UploadFileModel) response);
        ToastUtil.getInstance().showToastMsg(getAct(), UploadFileModel.getInstance().response.message + "");
        if (ServiceUtil.isValidCode(UploadFileModel.getInstance().response.code) && UploadFileModel.getInstance().response.data != null) {
            ResultFile attachment = new ResultFile();
            attachment.fileTitle = mUploadFileName;
            attachment.type = mUploadFileType;
            attachment.id = null;
            attachment.fileId = UploadFileModel.getInstance().response.data.attachmentId;
            if (isAddingAttachment) {
                mAttachmentList.add(0, attachment);
                RadiologyUtil.updateAttachmentViewAll(getAct(), mAttachmentList, mAttachmentsLayout, canDeleteAttachment());
            } else {
                mAttachmentListResult.add(0, attachment);
                RadiologyUtil.updateAttachmentViewAll(getAct(), mAttachmentListResult, mAttachmentsLayoutResults, canDeleteAttachment());
            }
        }
    }

    /**
     * Attachments can be deleted only while the order is not acknowledged. Every attachment view
     * update passes this value.
     */
    private boolean canDeleteAttachment() {
        return !mSelectedRadiology.acknowledged;
    }

    public void setOnDoneListener(OnDoneListener mOnDoneListener) {
        this.mOnDoneListener = mOnDoneListener;
    }

    @Override
    public void captureImage(File pickedFile) {
        mUploadFileName = "Image_" + System.currentTimeMillis();
        PatientService service = new PatientService(getAct());
        service.uploadEFaxFile(pickedFile, new CallBack(AddRadiologyResultFragment.this, "radiologyAttachmentCallBack"));
    }

    /**
     * HL7-sourced results lock the status spinner and the date field and remove the date click
     * handlers. Orders flagged as not savable disable the attach button and the result text.
     */
    private void makeFieldDisabled() {
        if (mSelectedRadiology != null) {
            if (TextUtils.getBoolFromStr(mSelectedRadiology.hl7Result)) {
                SpinnerUtil.disableSpinner(this.getAct(), mRadiologyStatusSp);
                mRadiologyDateEt.setEnabled(false);
                mAQuery.id(mRadiologyDateEt).clicked(null);
                mAQuery.id(R.id.etResultDateTime).clicked(null);
            }
            if (!TextUtils.getBoolFromStr(mSelectedRadiology.canSaveResults)) {
                mAQuery.id(R.id.attachButton).enabled(false);
                mResultEt.setEnabled(false);
            }


        }
    }
}
