/*
 * Lets a user enter, update, acknowledge or delete the result of one procedure inside a procedure
 * order, or, in direct mode, collect a result and hand it back to the calling screen without
 * saving it to the server. onCreate reads the order, the procedure and the mode from the arguments
 * and seeds the shared AddProcedureResultModel singleton. onViewCreated binds the form, and a
 * delayed setPrePopulatedData copies that model into the fields. onPause writes the fields back
 * into the model, so values survive trips to the remarks, documents and picker screens. Saving
 * builds a JSON payload in addResult, and the result callbacks clear the model and pop back.
 * Attachments from the device, the camera, patient documents or a patient chart selection are all
 * put at the front of mAttachmentListResult.
 */
package fragments.ProcedureOrders;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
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

import androidx.appcompat.widget.LinearLayoutCompat;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.AWV.Histories.HistoryUtil;
import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.CCM.Interventions.radiology.AddRemarksFragment;
import fragments.CCM.Interventions.radiology.RadiologyUtil;
import fragments.CCM.Interventions.radiology.ResultFile;
import fragments.CCM.Interventions.radiology.ResultRemarks;
import fragments.CCM.Interventions.radiology.models.AddRemarksModel;
import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.Documents.DocumentsListFragment;
import fragments.Documents.DocumentsParentFragment;
import fragments.Fax.models.PatientRecordDataModel;
import fragments.ProcedureOrders.model.AddProcedureResultModel;
import fragments.ProcedureOrders.model.Procedure;
import fragments.ProcedureOrders.model.ProcedureOrder;
import fragments.ProcedureOrders.model.ProcedureOrdersSettingsModel;
import fragments.ProcedureOrders.model.ProcedureResult;
import fragments.ProcedureOrders.model.SaveProcedureModel;
import fragments.encounter.EncounterUtil;

import interfaces.CaptureImageListener;
import interfaces.DocumentSelectedListener;

import java.io.File;
import java.util.ArrayList;

import models.Document;
import models.GeneralModel;
import models.UploadFileModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.PatientService;
import services.ProceduresService;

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
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteResponseListener;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class AddProcedureResultFragment extends BaseFragment implements CaptureImageListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate; ORDER_KEY is also rewritten
     * before the remarks screen opens.
     */
    private static String DIRECT_RESULT_KEY = "directResultKey";
    private static String ORDER_KEY = "orderKey";
    private static String TEST_KEY = "testKey";

    /**
     * The procedure whose result is edited; mSelectedOrder is the order that contains it. Most
     * view setup, onStart and addResult dereference both.
     */
    private Procedure mSelectedProcedure;
    private ProcedureOrder mSelectedOrder;
    /**
     * Attachments shown in the result section and sent with the save; new entries go in at index
     * 0, so the newest appear first.
     */
    public ArrayList<ResultFile> mAttachmentListResult = new ArrayList<>();

    private EditText mDateEt;
    private EditText mResultEt;
    private EditText mCommentsEt;
    private TextView mOrderNumberTv;
    private TextView mDateTimeTv;
    private TextView mProviderTv;
    private TextView mPracticeTv;
    private TextView mTestTv;
    private TextView mLocationTv;
    private LinearLayout mOrderLayout;
    private LinearLayout mResultLayout;
    private LinearLayout mProblemsLayout;
    private LinearLayout mAttachmentsLayoutResults;
    private LinearLayout mAttachmentsLayout;
    private MaterialSpinner mStatusSp;
    private AutoCompleteTextView mRenderingAutoTv;
    private LinearLayout mllRenderingProvider;
    private LinearLayout mRemarksHeadingLayout;
    LinearLayoutCompat mRemarksLayout;
    /**
     * When true, Save becomes Done and returns the model through setTransferData instead of
     * calling the server, and the order, status, assignee and comments widgets are hidden.
     */
    private boolean isDirectResult;

    /**
     * Guards attachPatientChart so the patient chart entry is added once per fragment instance,
     * even though onResume runs it again on every return.
     */
    private boolean isPatientDataAttach = false;
    /**
     * Name and MIME type of the file being uploaded, kept until procedureAttachmentCallBack labels
     * the new ResultFile with them; the type is image/png for the device source and null for
     * patient documents.
     */
    private String mUploadFileName = "";
    private String mUploadFileType = "";
    private final String TYPE_IMAGE = "image/png";
    /**
     * Target size passed to ImageCaptureUtil.handleImageAfterCapture for camera and gallery
     * images.
     */
    private float IMG_WIDTH = 14.4f, IMG_HEIGHT = 16.4f;
    /**
     * The remark that deleteRemarksCallBack removes, both from the procedure's remarks and, by
     * view tag, from the remarks layout.
     */
    private ResultRemarks mSelectedRemarks;

    /**
     * Factory that packs the mode flag, the Serializable order and procedure, and the navigation
     * direction into arguments; onCreate reads them back, with getArgDirStr returning the
     * direction stored by Util.putDirKey.
     */
    public static AddProcedureResultFragment newInstance(boolean isDirectResult, Procedure selectedTest, ProcedureOrder order, String dir) {
        AddProcedureResultFragment fragment = new AddProcedureResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(DIRECT_RESULT_KEY, isDirectResult);
        bundle.putSerializable(ORDER_KEY, order);
        bundle.putSerializable(TEST_KEY, selectedTest);
        Util.putDirKey(bundle, dir);
        fragment.setArguments(bundle);
        return fragment;
    }

    private ProceduresService mService;
    /**
     * Defaults to NONE; addResultCallback checks it to decide whether to record the saved order
     * for a provider note.
     */
    private String mNavigationDirection = NONE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both services are bound to the hosting activity; mService performs the save and delete
        // calls for the result.
        ccmService = new WizardService(getAct());
        mService = new ProceduresService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        if (getArguments() != null) {
            mSelectedOrder = (ProcedureOrder) getArguments().getSerializable(ORDER_KEY);
            mSelectedProcedure = (Procedure) getArguments().getSerializable(TEST_KEY);
            isDirectResult = getArguments().getBoolean(DIRECT_RESULT_KEY);
            mNavigationDirection = getArgDirStr();
        }

        // Only files and remarks are reset on each creation. Other model fields such as date,
        // assignee and result text persist in the singleton, and populateEditData keeps some of
        // them when they are already valid.
        AddProcedureResultModel.getInstance().files = new ArrayList<>();
        AddProcedureResultModel.getInstance().remarks = new ArrayList<>();

        // populateEditData also dereferences mSelectedProcedure, so a procedure must always come
        // with an order.
        if (mSelectedOrder != null) {
            populateEditData();
        }
    }

    private void populateEditData() {
        AddProcedureResultModel.getInstance().id = mSelectedProcedure.id;
        AddProcedureResultModel.getInstance().notes = mSelectedOrder.comments;
        if (mSelectedProcedure.result != null) {
            // The stored result date is copied only when the model has no valid date yet, so a
            // date the user already picked and kept in the singleton is not overwritten.
            if (TextUtils.isValidValues(mSelectedProcedure.result.resultDate) && !AddProcedureResultModel.getInstance().isValidDate()) {
                AddProcedureResultModel.getInstance().resultDate = mSelectedProcedure.result.resultDate;
            }

            // A new list is built so that adding remarks to the model does not grow the
            // procedure's own list; the ResultRemarks objects themselves are shared.
            if (ListUtil.isValidArrayList(mSelectedProcedure.result.Remarks)) {
                AddProcedureResultModel.getInstance().remarks = new ArrayList<>();
                AddProcedureResultModel.getInstance().remarks.addAll(mSelectedProcedure.result.Remarks);
            }

            // Existing result text is loaded only when the stored result has a date; otherwise the
            // result counts as new and its date defaults to now, as it also does when the
            // procedure has no result at all.
            if (TextUtils.isValidValues(mSelectedProcedure.result.resultDate)) {
                AddProcedureResultModel.getInstance().result = mSelectedProcedure.result.result;
            } else {
                AddProcedureResultModel.getInstance().resultDate = DateTimeUtil.getCurrentDateTime(true);
            }
        } else {
            AddProcedureResultModel.getInstance().resultDate = DateTimeUtil.getCurrentDateTime(true);
        }

        // Converts the order's health condition ids into problem objects from ProblemDataModel.
        if (TextUtils.isAnyValidValues(mSelectedOrder.healthConditions)) {
            AddProcedureResultModel.getInstance().selectedHealthCond = ProblemDataModel.getInstance().getProblemsWithIds(mSelectedOrder.healthConditions);
        }

        // The assignee is taken from the order only when both its id and its name are valid and
        // the model does not already hold a valid assignee.
        if (TextUtils.isValidValues(mSelectedOrder.assignTo, mSelectedOrder.assignToName)
                && !AddProcedureResultModel.getInstance().isValidAssignTo()) {
            AddProcedureResultModel.getInstance().assignedTo = new RadiologyProvider();
            AddProcedureResultModel.getInstance().assignedTo.id = mSelectedOrder.assignTo;
            AddProcedureResultModel.getInstance().assignedTo.name = mSelectedOrder.assignToName;
        }

        // With no status on the order, the "partial" option from the loaded settings'
        // resultStatuses is preselected; this needs ProcedureOrdersSettingsModel to have a
        // response with data. Otherwise a key/value pair is built from the order's status fields.
        if (!TextUtils.isValidValues(mSelectedOrder.resultStatus)) {
            AddProcedureResultModel.getInstance().status = ProcedureOrderUtils.getOptionByKey(
                    "partial",
                    ProcedureOrdersSettingsModel.getInstance().response.data.resultStatuses);
        } else {
            AddProcedureResultModel.getInstance().status = new MetaKeyValue();
            AddProcedureResultModel.getInstance().status.key = mSelectedOrder.resultStatus;
            AddProcedureResultModel.getInstance().status.value = mSelectedOrder.resultStatusText;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching; the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_procedure_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // AQuery is rooted at this fragment's view, so every mAQuery.id lookup below resolves
        // inside this layout.
        mAQuery = new AQuery(getAct(), view);
        mOrderLayout = view.findViewById(R.id.orderInformationLayout);
        mResultLayout = view.findViewById(R.id.resultInformationLayout);
        mRemarksHeadingLayout = view.findViewById(R.id.reviewRemarkLayout);
        mRemarksLayout = view.findViewById(R.id.remarksLayout);
        mProblemsLayout = view.findViewById(R.id.problemsPanel);
        mAttachmentsLayoutResults = (LinearLayout) mAQuery.id(R.id.attachmentsLayoutResult).getView();
        mAttachmentsLayout = (LinearLayout) mAQuery.id(R.id.attachmentsLayout).getView();


        mDateTimeTv = mAQuery.id(R.id.dateTextView).getTextView();
        mOrderNumberTv = mAQuery.id(R.id.orderNoTextView).getTextView();
        mProviderTv = mAQuery.id(R.id.providerTextView).getTextView();
        mPracticeTv = mAQuery.id(R.id.practiceTextView).getTextView();
        mTestTv = mAQuery.id(R.id.tvTest).getTextView();

        mLocationTv = mAQuery.id(R.id.locationTextView).getTextView();

        // All three section headers reuse a title-plus-icon layout. The plus icon is hidden for
        // order and result info and kept for remarks, where it opens the remarks editor.
        mOrderLayout.findViewById(R.id.addPlusImgV).setVisibility(View.GONE);
        mResultLayout.findViewById(R.id.addPlusImgV).setVisibility(View.GONE);
        ((TextView) mOrderLayout.findViewById(R.id.addPlusTitleTv)).setText(R.string.order_info);
        ((TextView) mResultLayout.findViewById(R.id.addPlusTitleTv)).setText(R.string.result_info);
        ((TextView) mRemarksHeadingLayout.findViewById(R.id.addPlusTitleTv)).setText(R.string.review_remarks);
        // Puts the current order back into the arguments before navigating, so onCreate reads the
        // same object if this fragment is created again.
        mRemarksHeadingLayout.findViewById(R.id.addPlusImgV).setOnClickListener(view1 -> {
            getArguments().putSerializable(ORDER_KEY, mSelectedOrder);
            BaseActivity.replaceFragmentByTag(getAct(), AddRemarksFragment.newInstance(null, mRemarksAddedListener));
        });

        // The date input cannot be typed into; clicks on the field and on its id both open the
        // picker through mDateClickListener. The result input allows 1000 characters with a
        // counter and comments allow 500.
        mStatusSp = SpinnerUtil.getCustomSpinner(getAct(), getString(R.string.radiology_label_status), R.id.spStatus, true, null);
        mDateEt = Util.getDisableFloatingInput(mAQuery,
                getString(R.string.radiology_label_date_result), R.id.etResultDateTime, true, null, true);
        ((AQuery) mAQuery.id(mDateEt)).clicked(mDateClickListener);
        ((AQuery) mAQuery.id(R.id.etResultDateTime)).clicked(mDateClickListener);
        mResultEt = Util.getFloatingLabelMultilineInputWithCharCount(mAQuery,
                getString(R.string.radiology_label_res), R.id.etResult, 1000, true);
        mCommentsEt = Util.getFloatingLabelMultilineInput(mAQuery,
                "Comments", R.id.etComments, 500, false);

        // Lets both multiline inputs grow to as many as 100 lines instead of scrolling within a
        // small box.
        mResultEt.setMaxLines(100);
        mCommentsEt.setMaxLines(100);

        ((AQuery) mAQuery.id(R.id.btn_link_patient).text("Cancel")).clicked(v -> DialogUtil.showConformationDialog(getAct(),
                DialogUtil.CONFIRM, getString(R.string.radiology_discard_changes_msg), i -> {
                    // Only an explicit yes leaves the screen; the model is not cleared here, so
                    // unsaved values stay in the singleton.
                    if (i == DialogUtil.CONFIRM_YES) {
                        popupBack();
                    }
                }));

        // Acknowledge is offered only to provider users, on orders not yet acknowledged and
        // outside direct mode. Because of short-circuiting, mSelectedOrder is read only when the
        // user is a provider.
        if (ProviderUtil.isUserProvider() && !mSelectedOrder.acknowledged && !isDirectResult) {
            ((AQuery) mAQuery.id(R.id.btn_reply_fax).text("Acknowledge")).clicked(v -> {
                // Validation runs before the confirmation; addResult(true) adds "acknowledged":
                // true to the payload.
                if (validateForm()) {
                    DialogUtil.showConformationDialog(getAct(),
                            DialogUtil.CONFIRM, "Are you sure you want to update and acknowledge procedure result?",
                            i -> {
                                addResult(true);
                            });
                }
            });
        } else {
            mAQuery.id(R.id.btn_reply_fax).getView().setVisibility(View.GONE);
        }

        ((AQuery) mAQuery.id(R.id.btn_forward_fax).text("Save")).clicked(v -> {
            if (validateForm()) {
                // Direct mode copies the result text and the attachment list into the model and
                // passes the whole model to the previous screen. No request is sent.
                if (isDirectResult) {
                    AddProcedureResultModel.getInstance().result = mResultEt.getText().toString();
                    AddProcedureResultModel.getInstance().files = mAttachmentListResult;
                    setTransferData(AddProcedureResultModel.getInstance());
                    popupBack();
                } else {
                    if (isValidAct()) {
                        // The wording depends on hasResult (save versus update). The save keeps
                        // the order's current acknowledged flag, so only the Acknowledge button
                        // sets it.
                        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM,
                                !mSelectedProcedure.hasResult ? "Are you sure you want to save this procedure result?" : "Are you sure you want to update this procedure result?",
                                i -> {
                                    if (i == DialogUtil.CONFIRM_YES) {
                                        boolean ack = mSelectedOrder.acknowledged;
                                        addResult(ack);
                                    }
                                });
                    }
                }
            }
        });

        ((AQuery) mAQuery.id(R.id.attachButton)).clicked(v -> {
            // Attachments can be added only while the order is unacknowledged, matching
            // canDeleteAttachment.
            if (!mSelectedOrder.acknowledged) {
                showAttachmentDialog();
            }
        });
        initAutoCompleteUi();

        // Status options are loaded only outside direct mode; direct mode hides the order-related
        // widgets and relabels the save button Done.
        if (!isDirectResult) {
            setSpinnersData();
        } else {
            ((AQuery) mAQuery.id(R.id.spStatus)).gone();
            ((AQuery) mAQuery.id(R.id.orderInformationLayout)).gone();
            ((AQuery) mAQuery.id(R.id.orderInfoDetailLayout)).gone();
            ((AQuery) mAQuery.id(R.id.renderingProviderAutoTV)).gone();
            ((AQuery) mAQuery.id(R.id.etComments)).gone();
            ((AQuery) mAQuery.id(R.id.btn_forward_fax)).text("Done");
        }

        // setPrePopulatedData posts its work with a delay, so it fills the fields after the rest
        // of this method, including the model result set below, has run.
        setPrePopulatedData();
        populateOrderInformation();
        // The null result and the null Remarks and Files lists are replaced with empty ones so
        // later code can add to them safely. The button reads Update when a non-blank result
        // already exists.
        if (mSelectedProcedure != null) {
            if (mSelectedProcedure.result == null) {
                mSelectedProcedure.result = new ProcedureResult();
            } else if (mSelectedProcedure.result.result != null && !mSelectedProcedure.result.result.trim().isEmpty()) {
                ((AQuery) mAQuery.id(R.id.btn_forward_fax)).text("Update");
            }

            if (mSelectedProcedure.result.Remarks == null) {
                mSelectedProcedure.result.Remarks = new ArrayList<>();
            }

            if (mSelectedProcedure.result.Files == null) {
                mSelectedProcedure.result.Files = new ArrayList<>();
            }

            // A remark saved on the remarks screen arrives through the AddRemarksModel singleton;
            // it is put at the front of the procedure's remarks and then cleared so it is added
            // once. This reads response.data, so that response must not be null.
            if (AddRemarksModel.getInstance().response.data != null) {
                ResultRemarks remarks = new ResultRemarks();
                remarks.id = AddRemarksModel.getInstance().response.data.id;
                remarks.remarks = AddRemarksModel.getInstance().response.data.remarks;
                remarks.created = AddRemarksModel.getInstance().response.data.created;
                remarks.createdByName = AddRemarksModel.getInstance().response.data.createdByName;
                mSelectedProcedure.result.Remarks.add(0, remarks);
                AddRemarksModel.getInstance().response.data = null;
            }

            // The stored files are copied in only while the list is empty, so when the view is
            // recreated on the same instance they are not duplicated and uploads made since are
            // kept.
            if (mSelectedProcedure.result != null && ListUtil.isValidArrayList(mSelectedProcedure.result.Files) && mAttachmentListResult.isEmpty()) {
                mAttachmentListResult.addAll(mSelectedProcedure.result.Files);
            }

            // Puts the stored result text into the model so the delayed field fill shows it.
            if (mSelectedProcedure != null && mSelectedProcedure.result.result != null) {
                AddProcedureResultModel.getInstance().result = mSelectedProcedure.result.result;
            }
        }
        // Draws the remarks and the attachments; delete controls on attachments appear only for
        // unacknowledged orders.
        populateRemarksViews();
        RadiologyUtil.updateAttachmentViewAll(getAct(), mAttachmentListResult, mAttachmentsLayoutResults, canDeleteAttachment());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces the menu with a delete action only when an order exists, the procedure already
        // has a result and the order is unacknowledged.
        if (mSelectedOrder != null && mSelectedProcedure.hasResult && !mSelectedOrder.acknowledged) {
            menu.clear();
            inflater.inflate(R.menu.delete_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_delete) {
            DialogUtil.showConformationDialog(getAct(),
                    DialogUtil.CONFIRM,
                    "Are you sure you want to delete procedure result?",
                    i -> {
                        if (i == DialogUtil.CONFIRM_YES) {
                            // Deletes by order id and procedure id. CallBack names its handler as
                            // a string, so deleteResultCallback must keep that exact name.
                            mService.deleteProcedureResult(mSelectedOrder.id, mSelectedProcedure.id, new CallBack(this, "deleteResultCallback"), true);
                        }
                    });
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen checks for a new patient chart selection, registers this
        // fragment again as the image capture listener, and redraws attachments changed while
        // away.
        attachPatientChart();
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);
        if (isValidAct())
            RadiologyUtil.updateAttachmentViewAll(getAct(), mAttachmentListResult, mAttachmentsLayoutResults, canDeleteAttachment());
    }

    /**
     * Each header line is a label plus value; the order time is converted from "yyyy-MM-dd HH:mm"
     * to "MM/dd/yyyy h:mm a", so a stored 14:05 shows as 2:05 PM.
     */
    private void populateOrderInformation() {
        if (mSelectedOrder != null) {
            mDateTimeTv.setText(TextUtils.getDifferentFontText(getString(R.string.lab_date_label) + Constants.COLON,
                    DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", mSelectedOrder.orderDatetime)));
            mOrderNumberTv.setText(TextUtils.getDifferentFontText(getString(R.string.radiology_label_order_no) + Constants.COLON, TextUtils.getValidText(mSelectedOrder.orderNumber)));
            mProviderTv.setText(TextUtils.getDifferentFontText(getString(R.string.radiology_label_ordering_provider) + Constants.COLON, TextUtils.getValidText(mSelectedOrder.orderingProviderName)));
            mLocationTv.setText(TextUtils.getDifferentFontText(getString(R.string.radiology_label_location) + Constants.COLON, TextUtils.getValidText(mSelectedOrder.location)));
            // Shows the test as "code - short description"; this line requires mSelectedProcedure
            // whenever an order is present.
            mTestTv.setText(mSelectedProcedure.code + " - " + mSelectedProcedure.shortDescription);
        }
    }

    /**
     * Sets up the assignee search field; suggestion lookup is wired only outside direct mode,
     * where the field is hidden anyway.
     */
    private void initAutoCompleteUi() {
        mllRenderingProvider = (LinearLayout) mAQuery.id(R.id.llRenderingAutoTv).getView();
        mllRenderingProvider = (LinearLayout) mAQuery.id(R.id.llRenderingAutoTv).getView();

        AutoCompleteTextView renderingProvider = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery,
                R.id.renderingProviderAutoTV, getString(R.string.radiology_label_assign_to), false);
        mRenderingAutoTv = renderingProvider;

        if (!isDirectResult) {
            setAutoCompleteFields(mRenderingAutoTv, R.id.renderingProviderAutoTV, true);
        }
    }

    /**
     * Suggestions for typed text come from CCMUtil.getSuggestionList. A picked item's id, name and
     * speciality are written into the existing model assignee object, and the search box is then
     * replaced by the provider card.
     */
    private void setAutoCompleteFields(final AutoCompleteTextView field, int tvId, final boolean forRendering) {
        AutoCompleteResponseListener autoCompleteDataListener = (searchText, listener) -> {
            ArrayList<AutoCompleteObject> list = CCMUtil.getSuggestionList(searchText);
            listener.setRequiredData(list);
        };

        AutoCompleteAdapterUtil suggestionUtil = new AutoCompleteAdapterUtil();
        String url = ProviderUtil.getDocUrl("", "");
        suggestionUtil.setParams(getAct(), mAQuery, url, tvId, autoCompleteDataListener);
        field.setAdapter(suggestionUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(field, autoCompleteObject -> {
                    if (forRendering) {
                        AddProcedureResultModel.getInstance().assignedTo.id = autoCompleteObject.id;
                        AddProcedureResultModel.getInstance().assignedTo.name = autoCompleteObject.name;
                        AddProcedureResultModel.getInstance().assignedTo.speciality = autoCompleteObject.speciality;
                        setRenderingView();
                    }
                    // After a pick on an acknowledged order the field is disabled so the assignee
                    // cannot change again.
                    if (mSelectedOrder.acknowledged) {
                        field.setEnabled(false);
                    }
                }
        );
    }

    /**
     * The provider card is shown only when the model holds a valid rendering provider; otherwise
     * the search box stays visible.
     */
    private void setRenderingView() {
        if (AddProcedureResultModel.getInstance().isValidRenderingProvider()) {
            setProviderValues(AddProcedureResultModel.getInstance().assignedTo, mllRenderingProvider, true);
            showOrderingProviderView(true);
        }
    }

    /**
     * Only the visible case is handled; hiding is done by hideRenderView.
     */
    private void showOrderingProviderView(boolean visible) {
        if (visible) {
            mllRenderingProvider.setVisibility(View.VISIBLE);
            ((AQuery) mAQuery.id(R.id.renderingProviderAutoTV)).gone();
        }
    }

    /**
     * Called by the remarks editor; the new remark goes to the front of the model's remarks, which
     * become the Remarks and reviews sent by addResult, and the list is redrawn.
     */
    private AddRemarksFragment.OnRemarksAddListener mRemarksAddedListener = remarks -> {
        if (AddProcedureResultModel.getInstance().remarks == null) {
            AddProcedureResultModel.getInstance().remarks = new ArrayList<>();
        }
        AddProcedureResultModel.getInstance().remarks.add(0, remarks);
        populateRemarksViews();
    };

    /**
     * Fills the provider card with the name, formatted for a missing value, hides the role, and
     * loads the photo by provider id with a default picture. The cross icon works only on
     * unacknowledged orders, and this dialog treats index 0 as confirmation.
     */
    private void setProviderValues(RadiologyProvider provider, LinearLayout llProvider, final boolean forRendering) {
        RoundedImageView img = (RoundedImageView) llProvider.findViewById(R.id.imgSearchedProvider);
        TextView name = (TextView) llProvider.findViewById(R.id.tvSearchedProviderName);
        TextView role = (TextView) llProvider.findViewById(R.id.tvSearchedProviderRole);
        name.setText(TextUtils.getFormatTextNA(provider.name));
        role.setVisibility(View.GONE);

        llProvider.findViewById(R.id.imgCrossProvider).setOnClickListener(view -> {
            if (!mSelectedOrder.acknowledged && isValidAct()) {
                DialogUtil.showConformationDialog(getAct(),
                        DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG,
                        i -> {
                            if (i == 0) {
                                // Restores the search box and resets the assignee to an empty
                                // provider, so isValidAssignTo fails and addResult sends empty
                                // assign_to fields.
                                hideRenderView(forRendering);
                                if (forRendering) {
                                    AddProcedureResultModel.getInstance().assignedTo = new RadiologyProvider();
                                }
                            }
                        });
            }
        });
        BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(provider.id), img, R.drawable.male_contact_picture_circle);
    }

    private void hideRenderView(boolean forRendering) {
        // Clears the search text so an old query does not reappear when the box is shown again.
        if (forRendering) {
            ((AQuery) mAQuery.id(R.id.renderingProviderAutoTV)).visible();
            mRenderingAutoTv.setText("");
            mllRenderingProvider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the sub-title text and closes the NuanceUtil session used for speech input on
        // this screen.
        hideTitleBarBelowTv();
        super.onDestroyView();
        NuanceUtil.getInstance().close();
    }

    private void setSpinnersData() {
        // Status choices come from the settings' resultStatuses and are offered only for
        // unacknowledged orders; the picked MetaKeyValue becomes the model status whose key
        // addResult sends.
        if (ProcedureOrdersSettingsModel.getInstance().isValidResultStatus() && !mSelectedOrder.acknowledged && isValidAct()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mStatusSp, SpinnerUtil.getSpinnerData(ProcedureOrdersSettingsModel.getInstance().response.data.resultStatuses), data -> {
                AddProcedureResultModel.getInstance().status = (MetaKeyValue) data.dataItem;
            });
        }
    }

    private void setPrePopulatedData() {
        // Runs 350 ms after posting, so the fill happens after the view setup in onViewCreated has
        // finished. The status label is capitalized and the stored date is shown in "MM/dd/yyyy
        // h:mm a".
        mUiHandler.postDelayed(() -> {
            if (AddProcedureResultModel.getInstance().status != null && AddProcedureResultModel.getInstance().status.value != null)
                mStatusSp.setText(TextUtils.makeFirstLetterCapital(AddProcedureResultModel.getInstance().status.value));
            setFieldDefaultValue(mDateEt, DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", AddProcedureResultModel.getInstance().resultDate));
            setRenderingView();
            // Clears any typed assignee search text; a valid assignee is shown on the card
            // instead.
            mRenderingAutoTv.setText("");
            if (AddProcedureResultModel.getInstance().notes != null) {
                mCommentsEt.setText(AddProcedureResultModel.getInstance().notes);
            }
            // An invalid stored result clears the field, so text left over from an earlier view is
            // not shown.
            if (TextUtils.isValidValues(AddProcedureResultModel.getInstance().result))
                mResultEt.setText(AddProcedureResultModel.getInstance().result);
            else {
                mResultEt.setText("");
            }

            // On acknowledged orders the fields become read-only. The spinner gets an empty click
            // listener and a touch listener that returns true, which consumes every touch so the
            // dropdown cannot open.
            if (mSelectedOrder.acknowledged) {
                mRenderingAutoTv.setEnabled(false);
                mDateEt.setEnabled(false);
                mResultEt.setEnabled(false);
                mStatusSp.setOnClickListener(v -> {
                });
                mStatusSp.setEnabled(false);
                mStatusSp.setOnTouchListener((v, event) -> true);
            }
        }, 350);
    }

    /**
     * Writes only non-empty text, leaving the field as it is otherwise.
     */
    private void setFieldDefaultValue(EditText editText, String text) {
        if (!TextUtils.getFormatText(text).isEmpty()) {
            editText.setText(text);
        }
    }

    @Override
    public void onPause() {
        // Saving the form on pause keeps typed text in the singleton while other screens are open;
        // setPrePopulatedData restores it.
        saveFormData();
        hideTitleBarBelowTv();
        super.onPause();
    }

    private void saveFormData() {
        // Copies the order's test id and the comments and result text into the model; addResult
        // calls this first so the payload uses the latest input.
        AddProcedureResultModel.getInstance().testId = mSelectedOrder.testId;
        AddProcedureResultModel.getInstance().notes = mCommentsEt.getText().toString();
        AddProcedureResultModel.getInstance().result = mResultEt.getText().toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sub-title reads Update Result when stored result text exists and Add Result
        // otherwise.
        if (mSelectedProcedure.result != null && TextUtils.isValidValues(mSelectedProcedure.result.result)) {
            setTitleBarBelowText("Update Result");
        } else {
            setTitleBarBelowText("Add Result");
        }

        // Speech input is turned off for the picker and search fields and on for the two free-text
        // fields.
        disableSpeechViewNew(mStatusSp, mDateEt, mRenderingAutoTv);
        enableSpeechView(mResultEt, mCommentsEt);
    }

    private View.OnClickListener mDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Acknowledged orders keep their date; clicks are ignored.
            if (mSelectedOrder.acknowledged) {
                return;
            }
            if (isValidAct()) {
                // The first listener rejects future times: it shows a toast, reopens the time
                // picker and tags the field with the date part before the first space. Otherwise
                // it stores the field converted from "MM/dd/yyyy HH:mm" to "yyyy-MM-dd HH:mm".
                DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), mDateEt, false, true);
                DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
                    String formattedDate = mDateEt.getText() + "";
                    if (!DateTimeUtil.isPastEqualDateTime("MM/dd/yyyy h:mm a", formattedDate)) {
                        showToast("Cannot select future time");
                        DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), mDateEt, false, true);
                        mDateEt.setTag(formattedDate.split(" ")[0]);
                    } else
                        AddProcedureResultModel.getInstance().resultDate =
                                DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm",
                                        mDateEt.getText() + "");
                });

                // The date picker opens with a second listener that stores the converted date in
                // the model and rewrites the field in the 12-hour display form, so the field and
                // the model stay in step.
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mDateEt, false, true);
                DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
                    if (!mSelectedOrder.acknowledged) {
                        AddProcedureResultModel.getInstance().resultDate =
                                DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm",
                                        mDateEt.getText() + "");

                        mDateEt.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a",
                                AddProcedureResultModel.getInstance().resultDate + ""));
                    }
                });
            }
        }
    };

    private void addResult(boolean isAcknowledge) {
        // Gathers the latest field text into the model, then builds the payload. The date comes
        // from the model, which the picker keeps in "yyyy-MM-dd HH:mm".
        saveFormData();
        String resultDate = AddProcedureResultModel.getInstance().resultDate;
        try {
            JSONObject jsonObject = new JSONObject();
            Gson gson = GsonUtil.getGson();
            // procedure_id is sent only for a valid order id; observation_id is the procedure
            // being edited.
            if (TextUtils.isValidValues(mSelectedOrder.id)) {
                jsonObject.put("procedure_id", mSelectedOrder.id);
            }
            jsonObject.put("pid", mSelectedPatient.pid);
            jsonObject.put("observation_id", mSelectedProcedure.id);
            jsonObject.put("comments", mCommentsEt.getText().toString());
            jsonObject.put("result_status", AddProcedureResultModel.getInstance().status.key);
            jsonObject.put("result_date", resultDate);
            // Files is sent as a JSON array of the attachment list, while Remarks is sent as a
            // single string, because gson.toJson returns text.
            jsonObject.put("Files", new JSONArray(gson.toJson(mAttachmentListResult, mAttachmentListResult.getClass())));
            jsonObject.put("Remarks", gson.toJson(AddProcedureResultModel.getInstance().remarks));

            JsonArray jsonArray = new JsonArray();
            // Builds procedure_items for the whole order. The edited procedure, matched by id
            // ignoring case against the model id, carries the current form values. Other
            // procedures are included only when they already have a result date and carry their
            // stored values. For procedures A (edited), B (dated result) and C (no result), items
            // are sent for A and B only.
            for(Procedure procedure : mSelectedOrder.procedures) {
                JsonObject procedureObj = new JsonObject();
                if(procedure.id != null && AddProcedureResultModel.getInstance().id != null && procedure.id.equalsIgnoreCase(AddProcedureResultModel.getInstance().id)) {
                    procedureObj.addProperty("cpt_code",mSelectedProcedure.code);
                    procedureObj.addProperty("result_date",AddProcedureResultModel.getInstance().resultDate);
                    procedureObj.addProperty("result",""+mResultEt.getText());
                    if(ListUtil.isValidArrayList(AddProcedureResultModel.getInstance().remarks))
                        procedureObj.add("reviews",gson.toJsonTree(AddProcedureResultModel.getInstance().remarks).getAsJsonArray());
                    if(ListUtil.isValidArrayList(AddProcedureResultModel.getInstance().files))
                        procedureObj.add("files",gson.toJsonTree(mAttachmentListResult).getAsJsonArray());
                    else
                        procedureObj.add("files",gson.toJsonTree(mAttachmentListResult));
                    jsonArray.add(procedureObj);
                } else if(procedure.result != null && TextUtils.isValidValues(procedure.result.resultDate)){
                    procedureObj.addProperty("cpt_code",procedure.code);
                    if(TextUtils.isValidValues(procedure.result.resultDate))
                        procedureObj.addProperty("result_date",procedure.result.resultDate);
                    if(TextUtils.isValidValues(procedure.result.result))
                        procedureObj.addProperty("result",procedure.result.result);
                    procedureObj.add("reviews",gson.toJsonTree(procedure.result.Remarks).getAsJsonArray());
                    procedureObj.add("files",gson.toJsonTree(procedure.result.Files).getAsJsonArray());
                    jsonArray.add(procedureObj);
                }
            }
            // The Gson tree is turned into text and parsed again, because the outer payload is an
            // org.json object.
            jsonObject.put("procedure_items",new JSONArray(jsonArray.toString()));

            // The acknowledged flag is added only when true, so a normal save on an unacknowledged
            // order leaves it out.
            if (isAcknowledge) {
                jsonObject.put("acknowledged", isAcknowledge);
            }

            // Without a valid assignee, empty strings are sent for both assign_to fields.
            if (AddProcedureResultModel.getInstance().isValidAssignTo()) {
                jsonObject.put("assign_to", AddProcedureResultModel.getInstance().assignedTo.id);
                jsonObject.put("assign_to_name", AddProcedureResultModel.getInstance().assignedTo.name);
            } else {
                jsonObject.put("assign_to", "");
                jsonObject.put("assign_to_name", "");
            }
            // Tags the save with the signed-in user's id; the reply is handled by
            // addResultCallback, named by string.
            jsonObject.put("created_by", AppData.getUserId());
            mService.saveProcedureResult(jsonObject, new CallBack(this, "addResultCallback"), true);
        } catch (Exception e) {
        }
    }

    private boolean validateForm() {
        // Acknowledged orders skip every check, since their fields are locked.
        if (mSelectedOrder.acknowledged) {
            return true;
        }
        if (!mDateEt.getText().toString().isEmpty()) {
            // Only the leading "MM/dd/yyyy" part of the field is parsed, so the comparison is by
            // day. A result on the order's own day passes, and one dated the day before fails with
            // the prior-date message.
            String time = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd HH:mm",
                    mDateEt.getText().toString());
            if(!TextUtils.isValidValues(time)) {
                showToast(getString(R.string.radiology_msg_choose_date));
                return false;
            }
            if (DateTimeUtil.getFormattedDate("yyyy-MM-dd", mSelectedOrder.orderDatetime)
                    .after(DateTimeUtil.getFormattedDate("yyyy-MM-dd", time))) {
                showToast(getString(R.string.lab_time_prior_msg));
                return false;
            }
        }


        // A status is required except in direct mode, where the status spinner is hidden.
        if ((!AddProcedureResultModel.getInstance().isValidStatus()) && !isDirectResult) {
            showToast(getString(R.string.radiology_msg_select_result_status));
            return false;
        }

        // The result text must be valid, so a blank result cannot be saved or returned.
        if (!TextUtils.isTextValid(mResultEt.getText().toString())) {
            showToast(getString(R.string.radiology_msg_add_res));
            return false;
        }

        return true;
    }

    @Override
    public void onCustomBackPress() {
        // Back press is routed through the discard check instead of leaving at once.
        showDiscardConfirmation();
    }

    private void showDiscardConfirmation() {
        // Asks for confirmation only when the model holds a radiology date or valid health
        // conditions; index 0 is taken as confirmation, and otherwise the screen closes with no
        // prompt.
        if (TextUtils.isValidValues(AddProcedureResultModel.getInstance().radiologyDate) ||
                AddProcedureResultModel.getInstance().isValidHealthConditions()) {
            DialogUtil.showConformationDialog(getAct(),
                    DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG,
                    i -> {
                        if (i == 0) {
                            super.onCustomBackPress();
                        }
                    });
        } else {
            super.onCustomBackPress();
        }
    }

    public void addResultCallback(Object caller, Object object) {
        // On success the shared model is cleared so the next result starts empty. When opened from
        // a provider note with an order id, that id is recorded for the encounter and passed back
        // before the screen closes. The server message is shown in every case.
        SaveProcedureModel model = (SaveProcedureModel) object;
        if (ServiceUtil.getInstance().isValidCode(model.response.code)) {
            AddProcedureResultModel.getInstance().onClear();
            if(EncounterUtil.isFromProviderNote(mNavigationDirection)){
                if(mSelectedOrder != null && mSelectedOrder.id != null){
                    HistoryUtil.addKeyForEnc(mNavigationDirection, mSelectedOrder.id);
                    setTransferData(mSelectedOrder.id);
                }
            }
            popupBack();
        }

        showToast(ServiceUtil.getServiceMsg(model.response.message));
    }

    public void deleteResultCallback(Object caller, Object object) {
        // Stores the response in the GeneralModel singleton; on success the model is cleared and
        // the screen closes, and the message is shown either way.
        GeneralModel.getInstance().setList((GeneralModel) object);
        if (ServiceUtil.getInstance().isValidCode(GeneralModel.getInstance().response.code)) {
            AddProcedureResultModel.getInstance().onClear();
            popupBack();
        }

        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));
    }


    public void deleteResultCallBack(Object caller, Object object) {
        // Same handling as deleteResultCallback, but the shared model is left as it is on success.
        GeneralModel.getInstance().setList((GeneralModel) object);
        if (ServiceUtil.getInstance().isValidCode(GeneralModel.getInstance().response.code)) {
            popupBack();
        }

        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // The bottom button bar is hidden while the keyboard is shown and restored when it closes.
        if (isShown) {
            ((AQuery) mAQuery.id(com.zaltero.uiextensions.R.id.ll_bottom_buttons)).gone();
        } else {
            ((AQuery) mAQuery.id(com.zaltero.uiextensions.R.id.ll_bottom_buttons)).visible();
        }
    }

    private WizardService ccmService;

    /**
     * Offers two sources. Index 0 opens the device image picker with type image/png; the upload
     * continues in onActivityResult or captureImage. Index 1 opens the patient documents listing
     * in radiology mode, and a chosen document becomes a ResultFile (title, id, uuid as fileId,
     * MIME type) at the front of the list.
     */
    private void showAttachmentDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        builder.setTitle("Choose Document Source");
        builder.setItems(new CharSequence[]
                        {"From Device", "From Patient Documents"},
                (dialog, which) -> {
                    switch (which) {
                        case 0:
                            mUploadFileType = TYPE_IMAGE;
                            ImageCaptureUtil.getInstance().showImagePickerDialog(getAct(), null);
                            break;
                        case 1:
                            mUploadFileType = null;
                            DocumentsParentFragment parentFragment = DocumentsParentFragment.newInstance(mSelectedPatient, DocumentsListFragment.DOCUMENT_LISTING_RADIOLOGY);
                            parentFragment.setDocumentSelectedListener(new DocumentSelectedListener<Document>() {
                                @Override
                                public void onDocumentSelected(Document document) {
                                    ResultFile file = new ResultFile();
                                    file.fileTitle = document.title;
                                    file.id = document.id;
                                    file.fileId = document.uuid;
                                    file.type = document.mimeType;
                                    file.fileTitle = document.title;
                                    if (isValidAct()) {
                                        mAttachmentListResult.add(0, file);
                                        RadiologyUtil.updateAttachmentViewAll(getAct(), mAttachmentListResult, mAttachmentsLayoutResults, canDeleteAttachment());
                                    }
                                }
                            });

                            if (isValidAct()) {
                                BaseActivity.replaceFragmentByTag(getAct(), parentFragment);
                            }

                            break;
                    }
                });

        //Create dialog
        final AlertDialog dialogDelete = builder.create();
        // The dialog is shown only while the fragment is still attached to a usable activity.
        if (isValidAct())
            DialogUtil.show(dialogDelete, getAct());
    }

    private void attachPatientChart() {
        // A patient chart selection becomes a placeholder file titled with the patient's name when
        // known, with a null id. The flag is set even if the activity check fails, so the entry is
        // not retried.
        if (PatientRecordDataModel.getInstance().isDataSelected() && !isPatientDataAttach) {
            ResultFile file = new ResultFile();
            file.fileTitle = "Patient Data Attached " +
                    ((PatientRecordDataModel.getInstance().patient != null) ? "(" + PatientRecordDataModel.getInstance().patient.getPatientName() + ")" : "");
            file.id = null;
            if (isValidAct()) {
                mAttachmentListResult.add(0, file);
                RadiologyUtil.updateAttachmentViewAll(getAct(), mAttachmentListResult, mAttachmentsLayoutResults, canDeleteAttachment());
            }
            isPatientDataAttach = true;
        }
    }

    private void populateRemarksViews() {
        // Clearing first means repeated calls redraw the list instead of adding duplicate rows.
        mRemarksLayout.removeAllViews();
        if (!ListUtil.isValidArrayList(AddProcedureResultModel.getInstance().remarks)) {
            return;
        }
        mRemarksLayout.removeAllViews();
        LayoutInflater inflater = LayoutUtil.getLayoutInflater(getAct());
        for (ResultRemarks remarks : AddProcedureResultModel.getInstance().remarks) {
            View view = inflater.inflate(R.layout.bill_icd_list_item, null);
            TextView tvMed = (TextView) view.findViewById(R.id.billIcdItemTv);
            tvMed.setEllipsize(android.text.TextUtils.TruncateAt.END);
            tvMed.setText(remarks.remarks);
            view.findViewById(R.id.btnCross).setVisibility(View.GONE);
            // Each row is tagged with its remark; the click handler opens that remark in the
            // editor, and deleteRemarksCallBack finds the row by the same tag.
            view.setTag(remarks);

            view.setOnClickListener(clickedView -> {
                if (isValidAct()) {
                    BaseActivity.replaceFragmentByTag(getAct(),
                            AddRemarksFragment.newInstance((ResultRemarks) clickedView.getTag(), mRemarksAddedListener));
                }
            });
            mRemarksLayout.addView(view);
        }
    }

    public void deleteRemarksCallBack(Object caller, Object result) {
        GeneralModel generalModel = (GeneralModel) result;
        // On success the remark is removed from the procedure's list and its row from the layout;
        // the server message is shown either way.
        if (ServiceUtil.getInstance().isValidCode(generalModel.response.code)) {
            mSelectedProcedure.result.Remarks.remove(mSelectedRemarks);
            mRemarksLayout.removeView(mRemarksLayout.findViewWithTag(mSelectedRemarks));
        }

        showToast(ServiceUtil.getServiceMsg(generalModel.response.message));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Request code 0 is treated as the file picker. The file is built from path plus name and
        // uploaded with PatientService, and its name is kept for the callback. Any other code goes
        // to ImageCaptureUtil, which later returns the image through captureImage.
        if (requestCode == 0) {
            if (result != null) {
                String fileName;
                String path;
                path = ImageUtil.getPickerFilePath(result);
                fileName = ImageUtil.getPickerFileName(result);
                // Both the path and the name must be non-empty before anything is uploaded.
                if (!fileName.isEmpty() && !path.isEmpty()) {
                    try {
                        mUploadFileName = fileName;
                        if (isValidAct()) {
                            new PatientService(getAct()).uploadEFaxFile(new File(path + fileName), new CallBack(this, "procedureAttachmentCallBack"));
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                        showToast("Error: " + e.getMessage());
                    }
                }
            }
        } else {
            if (isValidAct())
                ImageCaptureUtil.getInstance().handleImageAfterCapture(getAct(), resultCode, requestCode, result, null, -1, IMG_WIDTH, IMG_HEIGHT);
        }
    }

    /**
     * Stores the reply in the UploadFileModel singleton and always shows its message. On success
     * with data, a ResultFile with the kept name and type, a null id and the returned attachmentId
     * is put at the front of the list.
     */
    public void procedureAttachmentCallBack(Object caller, Object object) {
        UploadFileModel.getInstance().setList((UploadFileModel) object);
        showToast(ServiceUtil.getServiceMsg(UploadFileModel.getInstance().response.message));
        if (ServiceUtil.getInstance().isValidCode(UploadFileModel.getInstance().response.code) &&
                UploadFileModel.getInstance().response.data != null) {
            ResultFile resultFile = new ResultFile();
            resultFile.fileTitle = mUploadFileName;
            resultFile.type = mUploadFileType;
            resultFile.id = null;
            resultFile.fileId = UploadFileModel.getInstance().response.data.attachmentId;
            mAttachmentListResult.add(0, resultFile);
            if (isValidAct())
                RadiologyUtil.updateAttachmentViewAll(getAct(), mAttachmentListResult, mAttachmentsLayoutResults, canDeleteAttachment());
        }
    }

    /**
     * Attachments can be removed only while the order is unacknowledged.
     */
    private boolean canDeleteAttachment() {
        return !mSelectedOrder.acknowledged;
    }


    @Override
    public void captureImage(File imageFile) {
        mUploadFileName = "Image_" + System.currentTimeMillis();
        if (isValidAct()) {
            new PatientService(getAct()).uploadEFaxFile(imageFile, new CallBack(this, "procedureAttachmentCallBack"));
        }
    }

}
