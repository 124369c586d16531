/*
 * Builds a screen where the user picks patient data to share or request: clinical record
 * categories, attached encounters, referrals, lab results, billing charges, documents and uploaded
 * files. Clinical categories live in the ShareDataModel singleton and are shown by the inner
 * adapter with checkboxes and optional date ranges and lab choices. The other sections are filled
 * by other screens into singleton models or by uploads into the static lists, and each is redrawn
 * after those screens report back. Process turns every selection into one numbered list plus a
 * JSON params object and pushes the order request screen. Reset and onDestroy clear the shared
 * models and lists, so state does not carry over between uses.
 */
package fragments.CCM.sharedData;

import activities.MainActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.CCM.sharedData.models.PatAttachLabResultModel;
import fragments.CCM.sharedData.models.ShDataOrderReqModel;
import fragments.CCM.sharedData.models.ShareDataModel;
import fragments.Documents.DocumentsListFragment;
import fragments.Documents.DocumentsParentFragment;
import fragments.ESuperBill.ESuperBillChargeDataListFragment;
import fragments.ESuperBill.ESuperBillUtil;
import fragments.ESuperBill.model.ESuperBillChargeData;
import fragments.ESuperBill.model.PatAttachChargeDataModel;
import fragments.Fax.models.PatAttachEncModel;
import fragments.Fax.models.PatAttachReferralModel;
import fragments.Fax.models.PatientRecordDataModel;
import fragments.Inbox.FileAttachmentModel;
import fragments.Labs.LabsListNewFragment;
import fragments.Referral.ReferralListFragment;
import fragments.Referral.model.ReferralsObject;
import fragments.encounter.EncounterUtil;
import fragments.encounter.PatientEncounterListFragment;
import fragments.encounter.models.EncounterData;
import fragments.encounter.models.EncounterListSearchModel;
import fragments.encounter.models.EncountersListModel;

import interfaces.CaptureImageListener;

import java.io.File;
import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import models.Labs.LabOrder;
import models.Labs.LabSettingsModel;
import models.UploadFileModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.FloatLabeledEditText;
import util.utilities.GsonUtil;
import util.utilities.ImageCaptureUtil;
import util.utilities.ImageUtil;
import util.utilities.InputUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.UploadFileUtil;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.shareDataDialogUtil.ShareDataUtil;

/**
 * Handles the Process and Reset button clicks through onClick and receives camera captures through
 * CaptureImageListener.
 */
public class ShDataSelectionFragment extends BaseFragment implements View.OnClickListener, CaptureImageListener {

    /**
     * Static, so it is shared by every instance. It holds files uploaded from this screen, each
     * carrying the server attachment id in fileId. Reset and onDestroy clear it.
     */
    public static ArrayList<FileAttachmentModel> mUploadList = new ArrayList<FileAttachmentModel>();
    /**
     * Static list of attached documents. getSelectedOptions sends each entry's id and type as an
     * "attachments" request.
     */
    public static ArrayList<FileAttachmentModel> docAttachmentList = new ArrayList<FileAttachmentModel>();
    /**
     * Labs chosen in the lab search dialog. They are used for the row's display text and for the
     * lab_ids and labNames of the Labs request.
     */
    public static ArrayList<LabSettingsModel.Lab> selectedLabList = new ArrayList<LabSettingsModel.Lab>();
    private LinearLayout mUploadLl, mDocAttachedLl;
    private CheckBox mCbRPM, mCbCCM;
    private RecyclerView mEncounterRv, mReferralRv, mBillingDataRv, mLabResultRv;
    private Bitmap mImageBitmap;
    private PatientService patientService;
    private ShareDataRCAdapter mShareDataRCAdapter;
    private RecyclerView mShareDataLv;
    /**
     * Comes from the arguments. When it is not valid text, Process is shown whatever the ACL says.
     * A care-plan direction hides the "For" row.
     */
    private String mNavigationDirection;
    private View mRootView;

    /**
     * Stores the direction in the arguments so onCreate can read it back with getArgDirStr.
     */
    public static ShDataSelectionFragment newInstance(String direction) {
        ShDataSelectionFragment fragment = new ShDataSelectionFragment();
        Bundle args = new Bundle();
        putArgDirStr(args, direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patientService = new PatientService(getAct());
        mNavigationDirection = getArgDirStr();
        // The selected patient is read once here. onViewCreated and performReset dereference it
        // without a null check.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Clears the clinical selections before this instance builds its list. The other models
        // are cleared in onDestroy instead.
        ShareDataModel.clearModel();
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static lists and singleton models on destroy, so the next instance starts
        // with empty sections.
        PatAttachEncModel.clearModel();
        mUploadList.clear();
        docAttachmentList.clear();
        selectedLabList.clear();
        PatAttachLabResultModel.clearModel();
        PatAttachReferralModel.clearModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shareccd_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers for capture results. onResume registers again and onPause unregisters, so only
        // the visible fragment receives captured images.
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);
        mRootView = view;
        mAQuery = new AQuery(getAct(), view);

        // Each section list is created with an empty view from RecyclerViewUtil. A click on the
        // list repopulates it from its model.
        mEncounterRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_encounters);
        mReferralRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_referrals);
        mBillingDataRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_bill_data);
        mLabResultRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_lab_results);

        mUploadLl = (LinearLayout) mAQuery.id(R.id.attachmentsLayout).getView();
        mDocAttachedLl = (LinearLayout) mAQuery.id(R.id.ll_documents).getView();
        View clinicalV = mAQuery.id(R.id.shareDataRecyclerView).getView();

        View docLl = mAQuery.id(R.id.ll_doc_parent).getView();
        View encLl = mAQuery.id(R.id.ll_enc_parent).getView();
        View refLl = mAQuery.id(R.id.ll_ref_parent).getView();
        View labLl = mAQuery.id(R.id.ll_lab_result_parent).getView();
        View billLl = mAQuery.id(R.id.ll_bill_parent).getView();
        View uploadLl = mAQuery.id(R.id.ll_upload_parent).getView();

        mAQuery.id(R.id.spinnerFrom).gone();
        mAQuery.id(R.id.llEmailFrom).visible();

        mEncounterRv.setOnClickListener(view1 -> updateEncView());
        mReferralRv.setOnClickListener(view12 -> updateRefView());
        mBillingDataRv.setOnClickListener(view13 -> updateBillDataView());
        mLabResultRv.setOnClickListener(view14 -> updateLabResultView());

        // Each header toggles its child view and its parent layout. The clinical section passes
        // null for the parent layout, so only the list toggles.
        handleHeaderClick(R.id.h_clinical, "Clinical Records", clinicalV, null);
        handleHeaderClick(R.id.h_upload, "Uploads", mUploadLl, uploadLl);
        handleHeaderClick(R.id.h_documents, "Documents", mDocAttachedLl, docLl);
        handleHeaderClick(R.id.h_encounters, "Encounters", mEncounterRv, encLl);
        handleHeaderClick(R.id.h_referrals, "Referrals", mReferralRv, refLl);
        handleHeaderClick(R.id.h_bill_data, "Billing Data", mBillingDataRv, billLl);
        handleHeaderClick(R.id.h_lab_result_data, "Lab Results", mLabResultRv, labLl);

        // The shared Save and Cancel buttons are relabelled Process and Reset and both route
        // through onClick.
        mAQuery.id(R.id.btnSave).text("Process").clicked(this);
        mAQuery.id(R.id.btnCancel).text("Reset").clicked(this);

        // Draws the upload and document sections from the static lists, showing their empty labels
        // when nothing is attached.
        updateUploadView();
        updateDocView();

        // Process is shown when the ACL allows sending or when no direction was given. For
        // example, a null direction shows it even if sending is denied.
        if (GlobalACLModel.getInstance().isShareDataSend() || !TextUtils.isTextValid(mNavigationDirection)) {
            mAQuery.id(R.id.btnSave).visible();
        } else {
            mAQuery.id(R.id.btnSave).gone();
        }

        mShareDataLv = (RecyclerView) mAQuery.id(R.id.shareDataRecyclerView).getView();
        // mShareDataLv is the same view as clinicalV above, so the clinical header toggles this
        // list.
        setShareDataListAdapter();
        if (CCMUtils.isFromCarePlan(mNavigationDirection)) {
            mAQuery.id(R.id.llFor).gone();
        }
        mCbRPM = mAQuery.id(R.id.cbRPM).getCheckBox();
        mCbCCM = mAQuery.id(R.id.cbCCM).getCheckBox();
        // The checkboxes are enabled only for an active RPM program or an active-or-paused CCM
        // program.
        mCbRPM.setEnabled(mSelectedPatient.isRPMActive());
        mCbCCM.setEnabled(mSelectedPatient.isCCMActiveOrPaused());

        // A click on either box unchecks the other, so at most one can be checked, but both may be
        // unchecked.
        mCbRPM.setOnClickListener(view15 -> mCbCCM.setChecked(false));

        mCbCCM.setOnClickListener(view16 -> mCbRPM.setChecked(false));

        // Populates the four attachment lists from their singleton models.
        updateEncView();
        updateRefView();
        updateBillDataView();
        updateLabResultView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ImageCaptureUtil.getInstance().setCaptureImageListener(null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnCancel) {
            performReset();
        } else if (id == R.id.btnSave) {
            processData();
        }
    }

    /**
     * Request code 0 is the file picker. Any other code is passed to ImageCaptureUtil, which
     * reports back through captureImage.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (data != null) {
                String mCurrentPath = ImageUtil.getPickerFilePath(data);
                String fileName = ImageUtil.getPickerFileName(data);

                // The upload runs only when both the picker path and the name are non-empty.
                if (!fileName.isEmpty() && !mCurrentPath.isEmpty()) {
                    try {
                        // The callback reads this field rather than a copy, so it names the upload
                        // with the most recently set file name.
                        mUploadFileName = fileName;
                        // Path and name are joined without a separator, so the picker path has to
                        // end with one already.
                        File filesDir = new File(mCurrentPath + fileName);
                        patientService.uploadEFaxFile(filesDir, new CallBack(this, "eFaxAttachmentCallBack"));
                    } catch (Exception e) {
                        Logger.logException(e);
                        ToastUtil.getInstance().showToastMsg(getAct(), "Error: " + e.getMessage());
                    }
                }
            }
        } else {
            ImageCaptureUtil.getInstance().handleImageAfterCapture(MainActivity.sMainInstance, resultCode, requestCode, data, null, -1, 14.4F, 16.4F);
        }
    }

    private String mUploadFileName = NONE;

    /**
     * Named in the CallBack built in onActivityResult, so its name and public signature must match
     * that string. It stores the parsed response in UploadFileModel and adds a "file" attachment
     * only on success.
     */
    public void eFaxAttachmentCallBack(Object callie, Object result) {
        UploadFileModel.getInstance().setList((UploadFileModel) result);
        // Success needs the response code to equal "0" when compared as text, and a non-null data
        // object.
        if ((NONE + UploadFileModel.getInstance().response.code).equalsIgnoreCase("0") && UploadFileModel.getInstance().response.data != null) {
            FileAttachmentModel model = new FileAttachmentModel();
            model.title = mUploadFileName;
            // id stays NONE; fileId holds the server attachment id, which getSelectedOptions sends
            // for uploads.
            model.id = NONE;
            model.type = "file";
            model.fileId = UploadFileModel.getInstance().response.data.attachmentId;
            mUploadList.add(model);
            updateUploadView();
        }
    }

    private void setShareDataListAdapter() {
        // Rebuilds the category list before the adapter is attached, because the adapter reads
        // dataList directly.
        ShareDataModel.getInstance().initDataList();
        mShareDataRCAdapter = new ShareDataRCAdapter();
        mShareDataLv.setAdapter(mShareDataRCAdapter);
        ERXUtils.setRecyclerSettingForShareData(getAct(), mShareDataLv);
    }

    /**
     * Joins the labs with comma-space and then trims the trailing comma. For example, labs A and B
     * give "A, B, ", which trims to "A, B," and returns "A, B".
     */
    private String getSelectLabText() {
        String labs = NONE;
        if (ListUtil.isValidList(selectedLabList)) {
            for (LabSettingsModel.Lab lab : selectedLabList) {
                labs += lab.toString() + Constants.COMMA_SPACE;
            }
        }

        return TextUtils.removeCommaFromEndIfExists(labs.trim());
    }

    @Override
    public void captureImage(File file) {
        // Keeps the bitmap so imageUploadCallback can build a thumbnail attachment after the
        // upload succeeds.
        mImageBitmap = ImageCaptureUtil.getInstance().getBitmapFromFile(file);
        mUploadFileName = file.getName();
        patientService.uploadEFaxFile(file, new CallBack(this, "imageUploadCallback"));
    }

    /**
     * Named in the CallBack built in captureImage. On the same success test as the file upload, it
     * adds an "image" attachment with a null id and the kept bitmap.
     */
    public void imageUploadCallback(Object ref, Object response) {
        UploadFileModel.getInstance().setList((UploadFileModel) response);
        if (("" + UploadFileModel.getInstance().response.code).equalsIgnoreCase("0") && UploadFileModel.getInstance().response.data != null) {
            mUploadList.add(UploadFileUtil.getAttachmentObj(mUploadFileName, null, "image",
                    mImageBitmap));
            updateUploadView();
        }
    }

    @Override
    public void showHideKeyboard(boolean show) {
        handleKeyboard(show, R.id.llBottomButtons);
    }

    /**
     * Keeps no copy of the data. It binds straight from ShareDataModel's dataList and rebinds
     * every row when a selection changes.
     */
    public class ShareDataRCAdapter extends RecyclerView.Adapter<ShareDataRCAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_record_data_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final ShareDataModel.ShareData shareData = ShareDataModel.getInstance().dataList.get(position);
            // Replaces "_s" with " S" for display, so a title such as "ccm_summary" shows as "ccm
            // Summary".
            holder.titleChkBox.setText(shareData.dataTitle.replace("_s", " S"));
            // Hides the CCM Summary row when the patient's CCM program is inactive.
            if (mSelectedPatient.isCCMInActive() && isEqualStr(shareData.dataTitle, "CCM Summary")) {
                holder.titleChkBox.setVisibility(View.GONE);
            }
            holder.titleChkBox.setChecked(shareData.isSelected);
            // Hides the range group and lab field on each bind; they are shown below only for
            // selected rows that allow options.
            holder.rangeRg.setVisibility(View.GONE);
            holder.labSearchEt.setVisibility(View.GONE);

            if (shareData.isSelected && ShareDataModel.getInstance().isAllowedOption(shareData.dataTitle)) {
                holder.rangeRg.setVisibility(View.VISIBLE);

                // If either date is stored, the range button is preselected and both date fields
                // are filled and shown.
                if (TextUtils.isAnyValidValues(shareData.startDate, shareData.endDate)) {
                    holder.rangeRg.check(R.id.rb_range);
                    holder.startDateEt.setText(shareData.startDate);
                    holder.endDateEt.setText(shareData.endDate);
                    holder.datesView.setVisibility(View.VISIBLE);
                }
                // Only the Labs row shows the lab selector, filled with the current selection
                // text.
                if (TextUtils.areTwoStrEqIgnore(shareData.dataTitle, "Labs")) {
                    holder.labSearchEt.setVisibility(View.VISIBLE);
                    holder.labSearchEt.setText(getSelectLabText());
                }
            }

            // Flips the row's selection in the model and rebinds all rows so the options appear or
            // disappear.
            holder.titleChkBox.setOnClickListener(view -> {
                boolean isSelected = ShareDataModel.getInstance().dataList.get(position).isSelected;
                ShareDataModel.getInstance().dataList.get(position).isSelected = !isSelected;

                notifyDataSetChanged();
            });

            // The lab picker is wired only when valid lab settings exist. Its result writes the
            // joined lab names into this row's labs field.
            if (LabSettingsModel.getInstance().isValidLabs()) {
                holder.labSearchEt.setOnClickListener(view -> {
                    SearchUtil.getInstance().loadSearchDialog(ShDataSelectionFragment.this, LabSettingsModel.getInstance().response.data.labs, getStr(R.string.labs),
                            selectedLabList, false, false, list -> {
                                String labs = getSelectLabText();
                                holder.labSearchEt.setText(labs);
                                ShareDataModel.getInstance().dataList.get(position).labs = labs;
                            });
                });
            }

            // The start field opens a date picker inline; the end field gets the same behaviour
            // through getDateListener. The pickers write into the field, and the text watchers
            // below copy the value into the model.
            holder.startDateEt.setOnClickListener(view -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), holder.startDateEt,
                    false, false));
            holder.endDateEt.setOnClickListener(getDateListener(holder.endDateEt));

            // Choosing the range button shows the date fields and any other choice hides them. The
            // stored dates are left unchanged.
            holder.rangeRg.setOnCheckedChangeListener((rg, view) -> holder.datesView.setVisibility(rg.getCheckedRadioButtonId() == R.id.rb_range ? View.VISIBLE : View.GONE));

            // Copies each edit of the date text into the row model, which getSelectedOptions reads
            // when building the request.
            holder.startDateEt.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    ShareDataModel.getInstance().dataList.get(position).startDate = editable.toString();
                }
            });

            holder.endDateEt.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    ShareDataModel.getInstance().dataList.get(position).endDate = editable.toString();
                }
            });
        }

        @Override
        public int getItemCount() {
            return ShareDataModel.getInstance().dataList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            CheckBox titleChkBox;
            RadioGroup optionRadioGrp;
            RadioGroup rangeRg;
            LinearLayout datesView;
            EditText labSearchEt, startDateEt, endDateEt;

            public ViewHolder(View itemView) {
                super(itemView);
                titleChkBox = (CheckBox) itemView.findViewById(R.id.shareTitleChkbx);
                optionRadioGrp = (RadioGroup) itemView.findViewById(R.id.optionGrp);
                rangeRg = (RadioGroup) itemView.findViewById(R.id.rg_range);
                datesView = (LinearLayout) itemView.findViewById(R.id.ll_date_parent);

                // The three inputs are passed through Util.markDisableEditText. Their values come
                // from the lab dialog and the date pickers.
                labSearchEt = getFloatingLabelInput(itemView, "Select Labs", R.id.et_lab_search, 0, false);
                startDateEt = getFloatingLabelInput(itemView, "Start", R.id.et_start_date, 0, false);
                endDateEt = getFloatingLabelInput(itemView, "End", R.id.et_end_date, 0, false);
            }
        }
    }

    /**
     * Finds the FloatLabeledEditText, sets its spanned hint (with the required mark when
     * showRequired is set) and returns its inner EditText. Returns null when the view is null.
     */
    public EditText getFloatingLabelInput(View view, String title, int viewId, int maxLength, boolean showRequired) {
        if (view != null) {
            FloatLabeledEditText etFloat = (FloatLabeledEditText) view.findViewById(viewId);
            etFloat.setHint(Util.getSpannedString(view.getContext(), title, showRequired));
            return Util.markDisableEditText(getFloatingEditText(etFloat, maxLength));
        }
        return null;
    }

    private EditText getFloatingEditText(View view, int maxLength) {
        if (view != null) {
            EditText editText = view.findViewById(R.id.etFloating);
            if (editText != null) {
                // Gives each inner field its own id from the incrementing static counter instead
                // of the shared R.id.etFloating.
                editText.setId(++InputUtil.sFieldsIdCount);
                editText.setSingleLine(true);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());

                // A length limit is applied only when maxLength is positive, so 0 means no limit.
                if (maxLength > 0) Util.setInputTextLength(editText, maxLength);
                editText.setMaxLines(1);
            }
            return editText;
        }

        return null;
    }

    private View.OnClickListener getDateListener(View et) {
        return view1 -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), et,
                false, false);
    }

    /**
     * The JSON is filled only for a non-empty list: details from Gson, is_ccm and is_rpm from the
     * checkboxes, and pid and practice id from AppData. A JSONException is only printed, and the
     * screen is still pushed with whatever was put.
     */
    private void processData() {
        ArrayList<ShDataOrderReqModel> orderReqList = getSelectedOptions();
        JSONObject jsonObject = new JSONObject();
        try {
            if (ListUtil.isValidList(orderReqList)) {
                jsonObject.put("details", GsonUtil.getJSONArr(orderReqList));
                jsonObject.put("is_ccm", TextUtils.getStrForBool(mCbCCM.isChecked()));
                jsonObject.put("is_rpm", TextUtils.getStrForBool(mCbRPM.isChecked()));
                jsonObject.put("pid", AppData.getInstance().getPatPid());
                jsonObject.put("practice_id", AppData.getInstance().getPracticeId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (ListUtil.isValidList(orderReqList)) {
            OrderRequestListFragment fragment = OrderRequestListFragment.newInstance(orderReqList);
            fragment.setParams(jsonObject);
            // When the order screen reports completion, this screen resets after a 400 ms delay on
            // mUiHandler.
            fragment.setDonListener(() -> mUiHandler.postDelayed(this::performReset, 400));
            pushScreen(fragment);
        } else {
            // Nothing selected in any section gives a toast and no navigation.
            showToast("Please select patient data to request");
        }
    }

    /**
     * Builds one request per selection. A single counter numbers the entries across all sections
     * in a fixed order: clinical, lab results, encounters, referrals, documents, billing, uploads.
     * For example, two clinical rows and one encounter get numbers 1, 2 and 3.
     */
    private ArrayList<ShDataOrderReqModel> getSelectedOptions() {
        ArrayList<ShDataOrderReqModel> list = new ArrayList<ShDataOrderReqModel>();
        ArrayList<ShareDataModel.ShareData> tmp = ShareDataModel.getInstance().dataList;
        int count = 0;
        for (ShareDataModel.ShareData shareData : tmp) {
            if (shareData.isSelected) {
                ShDataOrderReqModel reqData = new ShDataOrderReqModel();
                reqData.startDate = shareData.startDate;
                reqData.endDate = shareData.endDate;
                count++;
                reqData.number = NONE + count;
                reqData.order = NONE + count;
                // The title is lowercased before the case-insensitive checks below.
                reqData.title = shareData.dataTitle.toLowerCase();

                // Patient information always requests the whole sheet with "patient_sheet~all",
                // ignoring any dates.
                if (TextUtils.areTwoStringEqualIgnoreCase(reqData.title, "Patient Information & Insurances")) {
                    reqData.content = "patient_sheet~all";
                } else {
                    // Other rows become "title~start#end" in server date format when any date is
                    // set, otherwise "title~all". For example, "Medications" with no dates gives
                    // "medications~all".
                    reqData.content = shareData.dataTitle.toLowerCase() + "~" +
                            ((isDateSelected(reqData)) ? (DateTimeUtil.getServerDate(reqData.startDate) + "#" +
                                    DateTimeUtil.getServerDate(reqData.endDate)) : "all");
                }

                // The Labs row with labs chosen gets ", lab_ids~" plus the ids joined by '#', and
                // the lab names for display.
                if (TextUtils.areTwoStringEqualIgnoreCase(reqData.title, "Labs") && ListUtil.isValidList(selectedLabList)) {
                    reqData.content = reqData.content + Constants.COMMA_SPACE + "lab_ids~" + getLabIds(selectedLabList);
                    reqData.labNames = getLabNames(selectedLabList);
                }

                // CCM Summary replaces any content built above, so its dates never reach content;
                // rangeValue is still set below.
                if (TextUtils.areTwoStringEqualIgnoreCase(reqData.title, "CCM Summary")) {
                    reqData.content = "ccm_summary";
                }

                // rangeValue is the display text "start to end", using valid-text versions of both
                // dates.
                if (isDateSelected(reqData)) {
                    reqData.rangeValue = TextUtils.getValidText(reqData.startDate) + " to " + TextUtils.getValidText(shareData.endDate);
                }

                reqData.type = "clinical";
                reqData.typeDisplayText = "Clinical";

                list.add(reqData);
            }
        }

        // Each attached lab order becomes one "lab" entry titled "Lab Results", with the order id
        // as content.
        if (PatAttachLabResultModel.getInstance().isValidData()) {
            for (LabOrder data : PatAttachLabResultModel.getInstance().dataList) {
                count++;
                setShareData(list, count, "Lab Results", data.id, "lab", "Lab",
                        null, NONE);
            }
        }

        // Each encounter entry also carries the EncounterData object.
        if (PatAttachEncModel.getInstance().isValidData()) {
            for (EncounterData data : PatAttachEncModel.getInstance().dataList) {
                count++;
                setShareData(list, count, data.toString(), data.id, "encounter",
                        "Encounter", data, NONE);
            }
        }

        if (PatAttachReferralModel.getInstance().isValidData()) {
            for (ReferralsObject data : PatAttachReferralModel.getInstance().dataList) {
                count++;
                // Referrals are always sent with the "application/pdf" mime type.
                setShareData(list, count, data.reason, data.id, "referral",
                        "Referral", null, "application/pdf");
            }
        }


        if (ListUtil.isValidList(docAttachmentList)) {
            for (FileAttachmentModel data : docAttachmentList) {
                count++;
                setShareData(list, count, data.title, data.id, "attachments",
                        "Attachments", null, data.type);
            }
        }

        if (PatAttachChargeDataModel.getInstance().isValidData()) {
            for (ESuperBillChargeData data : PatAttachChargeDataModel.getInstance().dataList) {
                count++;
                setShareData(list, count, data.toString(), data.billingChargeId, "billing_data",
                        "billing_data", null, NONE);
            }
        }

        if (ListUtil.isValidList(mUploadList)) {
            for (FileAttachmentModel data : mUploadList) {
                count++;
                // Uploads send fileId, the server attachment id, rather than id.
                setShareData(list, count, data.title, data.fileId, "file", "File",
                        null, data.type);
            }
        }

        return list;
    }

    /**
     * Builds one attachment request: the id goes into content, and keyToSave into type.
     * encounterData is set only when given, and mimeType only when it is valid text.
     */
    private void setShareData(ArrayList<ShDataOrderReqModel> list, int count, String title, String id,
                              String keyToSave, String displayText, EncounterData encData, String mimeType) {
        ShDataOrderReqModel reqData = new ShDataOrderReqModel();
        reqData.number = NONE + count;
        reqData.order = NONE + count;
        reqData.title = title;
        reqData.content = id;
        reqData.type = keyToSave;
        reqData.typeDisplayText = displayText;
        if (encData != null) {
            reqData.encounterData = encData;
        }

        if (isTextValid(mimeType)) {
            reqData.mimeType = mimeType;
        }

        list.add(reqData);
    }

    /**
     * Rebuilds the clinical categories, clears the attachment models and static lists, and redraws
     * every section and the adapter. Checkbox enablement is recomputed from the patient.
     */
    private void performReset() {
        ShareDataModel.getInstance().dataList.clear();
        ShareDataModel.getInstance().initDataList();
        PatAttachEncModel.clearModel();
        PatAttachLabResultModel.clearModel();
        PatAttachReferralModel.clearModel();

        updateEncView();
        PatAttachChargeDataModel.clearModel();
        updateBillDataView();
        updateLabResultView();
        updateRefView();

        docAttachmentList.clear();
        updateDocView();

        mUploadList.clear();
        updateUploadView();
        mShareDataRCAdapter.notifyDataSetChanged();
        mCbRPM.setEnabled(mSelectedPatient.isRPMActive());
        mCbCCM.setEnabled(mSelectedPatient.isCCMActiveOrPaused());
    }

    /**
     * Returns early when the header has no arrow image or the child is null. Otherwise it sets the
     * title, wires the section's tv_invoke action and makes the header toggle the section.
     */
    private void handleHeaderClick(int sectionId, String headerTitle, View childView, View llView) {
        View headerView = mRootView.findViewById(sectionId);
        ImageView upDownArrowImg = (ImageView) headerView.findViewById(R.id.showHideImg);

        if (upDownArrowImg == null || childView == null) {
            return;
        }

        ((TextView) mRootView.findViewById(sectionId).findViewById(R.id.tv_title)).setText(headerTitle);

        TextView addEncTv = mRootView.findViewById(sectionId).findViewById(R.id.tv_invoke);

        if (TextUtils.areTwoStrEqIgnore(headerTitle, "Encounters")) {
            addEncTv.setVisibility(View.VISIBLE);
            addEncTv.setText("Attach Encounter");
            addEncTv.setOnClickListener(view -> handleEncLayout());
        } else if (TextUtils.areTwoStrEqIgnore(headerTitle, "Referrals")) {
            addEncTv.setVisibility(View.VISIBLE);
            addEncTv.setText("Attach Referrals");
            addEncTv.setOnClickListener(view -> handleRefLayout());
        } else if (TextUtils.areTwoStrEqIgnore(headerTitle, "Documents")) {
            addEncTv.setVisibility(View.VISIBLE);
            addEncTv.setText("Attach Documents");
            addEncTv.setOnClickListener(view -> {
                pushScreen(DocumentsParentFragment.newInstance(mSelectedPatient, DocumentsListFragment.NAV_SHARE_DATA));
            });
        } else if (TextUtils.areTwoStrEqIgnore(headerTitle, "Lab Results")) {
            addEncTv.setVisibility(View.VISIBLE);
            addEncTv.setText("Attach Lab Results");
            // The lab list screen is created once at setup and the same instance is pushed on
            // every click. Its data listener refreshes lab results after 400 ms.
            LabsListNewFragment picks = LabsListNewFragment.newInstance(false, true, null, null,
                    "direction_share_data");
            addEncTv.setOnClickListener(view -> {
                pushScreen(picks);
            });

            picks.setDataPassListener(o -> mUiHandler.postDelayed(this::updateLabResultView, 400));

        } else if (TextUtils.areTwoStrEqIgnore(headerTitle, "Billing Data")) {
            addEncTv.setVisibility(View.VISIBLE);
            addEncTv.setText("Attach Billing Data");
            addEncTv.setOnClickListener(v -> {
                // A new billing screen is created on each click, and its listener is set after it
                // is pushed.
                ESuperBillChargeDataListFragment f = ESuperBillChargeDataListFragment.newInstance(NONE);
                pushScreen(f);

                f.setDataPassListener(o -> mUiHandler.postDelayed(this::updateBillDataView, 400));
            });
        } else if (TextUtils.areTwoStrEqIgnore(headerTitle, "Uploads")) {
            // The Upload action is shown only with the attach permission. Otherwise tv_invoke
            // keeps its layout visibility.
            if (GlobalACLModel.getInstance().isShareDataAttach()) {
                addEncTv.setVisibility(View.VISIBLE);
                addEncTv.setText("Upload");

                addEncTv.setOnClickListener(v -> {
                    ImageUtil.showAttachmentDialog(getAct(), true, false, false);
                });
            }
        }

        // A visible child collapses with the back arrow and a hidden one expands with the down
        // arrow. The parent layout, when given, follows the child.
        mAQuery.id(sectionId).clicked(v -> {
            boolean isExpand = childView.getVisibility() == View.VISIBLE;
            if (isExpand) {
                upDownArrowImg.setImageResource(R.drawable.ic_arrow_back_white);
                childView.setVisibility(View.GONE);
                if (llView != null) llView.setVisibility(View.GONE);
            } else {
                upDownArrowImg.setImageResource(R.drawable.ic_arrow_down_white);
                childView.setVisibility(View.VISIBLE);
                if (llView != null) llView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void handleEncLayout() {
        // Puts a clone of the selected patient in PatientRecordDataModel and clears the encounter
        // list and search models, so earlier results do not show.
        PatientRecordDataModel.getInstance().patient = mSelectedPatient.clone();
        EncountersListModel.getInstance().onClearData();
        EncounterListSearchModel.getInstance().onClearData();

        // The encounter screen opens only for a valid patient. Settings load before it is pushed,
        // and updates are redrawn 400 ms after the screen reports back.
        if (PatientRecordDataModel.getInstance().isValidPat()) {
            PatientRecordDataModel.getInstance().setDefaultPat();

            EncounterUtil.getInstance().loadEncounterSettings(getAct(), PatientRecordDataModel.getInstance().patient.pid,
                    NONE, false, null, NONE);
            PatientEncounterListFragment fragment = PatientEncounterListFragment.getInstance("DirectionFromEFaxSignEnc",
                    NONE, null);

            pushScreen(fragment);
            fragment.setDataPassListener(o -> mUiHandler.postDelayed(this::updateEncView, 400));
        }
    }

    private void handleRefLayout() {
        // Opens referral selection in share-data mode and redraws the referrals 400 ms after it
        // reports back.
        ReferralListFragment f = ReferralListFragment.getInstance("direction_share_data", false);
        pushScreen(f);
        f.setDataPassListener(o -> mUiHandler.postDelayed(this::updateRefView, 400));
    }

    /**
     * Switches the empty label by list contents, then redraws every upload with the upload delete
     * listener.
     */
    private void updateUploadView() {
        if (ListUtil.isValidList(mUploadList)) {
            goneView(mAQuery, R.id.tv_empty_uploads);
        } else {
            showView(mAQuery, R.id.tv_empty_uploads);
        }

        ImageUtil.updateAttachmentViewAll(getAct(), NONE, mUploadLl,
                mUploadList, mAttachmentDelClickListener);
    }

    /**
     * Same as the upload view, but for attached documents with their own delete listener.
     */
    private void updateDocView() {
        if (ListUtil.isValidList(docAttachmentList)) {
            goneView(mAQuery, R.id.tv_empty_doc);
        } else {
            showView(mAQuery, R.id.tv_empty_doc);
        }

        ImageUtil.updateAttachmentViewAll(getAct(), NONE, mDocAttachedLl,
                docAttachmentList, mDocAttachDelClickListener);
    }

    /**
     * Each of these four methods renders its singleton model into its list, with the given text
     * shown when nothing is attached.
     */
    private void updateEncView() {
        EncounterUtil.populatePatEnc(getAct(), mAQuery, mEncounterRv, R.id.ll_enc_parent, getStr(R.string.encounters_are_not_attached));
    }

    private void updateRefView() {
        EncounterUtil.populatePatRef(getAct(), mAQuery, mReferralRv, R.id.ll_ref_parent, getStr(R.string.referrals_are_not_attached));
    }

    private void updateBillDataView() {
        ESuperBillUtil.populatePatChargeData(getAct(), mAQuery, mBillingDataRv, R.id.ll_bill_parent, getStr(R.string.billing_data_not_attached));
    }

    private void updateLabResultView() {
        ShareDataUtil.populateLabResultData(getAct(), mAQuery, mLabResultRv, R.id.ll_lab_result_parent, getStr(R.string.lab_results_are_not_attached));
    }

    /**
     * Asks for confirmation, where position 0 is the confirm choice. It expects the clicked view's
     * tag to hold the attachment, which is then removed from the uploads and redrawn.
     */
    private final View.OnClickListener mAttachmentDelClickListener = v -> {
        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure, you want to" +
                " delete this attachment", position -> {
            if (position == 0) {
                FileAttachmentModel attachment = (FileAttachmentModel) v.getTag();
                if (attachment != null && ListUtil.isValidList(mUploadList)) {
                    mUploadList.remove(attachment);
                    updateUploadView();
                }
            }
        });
    };

    /**
     * Same confirm-and-remove flow, but for documents.
     */
    private final View.OnClickListener mDocAttachDelClickListener = v -> {
        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure, you want to" +
                " delete this attachment", position -> {
            if (position == 0) {
                FileAttachmentModel attachment = (FileAttachmentModel) v.getTag();
                if (attachment != null && ListUtil.isValidList(docAttachmentList)) {
                    docAttachmentList.remove(attachment);
                    updateDocView();
                }
            }
        });
    };

    /**
     * Joins each non-null lab's text with '#' and drops the last character. For example, labs A
     * and B give "A#B#", which becomes "A#B".
     */
    private String getLabNames(ArrayList<LabSettingsModel.Lab> list) {
        String labNames = "";
        if (ListUtil.isValidList(list)) {
            for (LabSettingsModel.Lab lab : list) {
                if (lab != null) {
                    labNames += lab + "#";
                }
            }
        }

        labNames = labNames.trim();
        return labNames.substring(0, labNames.length() - 1);
    }

    /**
     * Same joining as getLabNames, but with ppid values, skipping labs whose ppid is not valid
     * text.
     */
    private String getLabIds(ArrayList<LabSettingsModel.Lab> list) {
        String labNames = "";
        if (ListUtil.isValidList(list)) {
            for (LabSettingsModel.Lab lab : list) {
                if (lab != null && TextUtils.isTextValid(lab.ppid)) {
                    labNames += lab.ppid + "#";
                }
            }
        }

        labNames = labNames.trim();
        return labNames.substring(0, labNames.length() - 1);
    }

    /**
     * True when either the start date or the end date is valid text, so one date alone counts as a
     * range.
     */
    private boolean isDateSelected(ShDataOrderReqModel reqData) {
        return TextUtils.isAnyValidValues(reqData.startDate, reqData.endDate);
    }
}
