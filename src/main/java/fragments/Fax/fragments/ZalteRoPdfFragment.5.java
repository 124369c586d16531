package fragments.Fax.fragments;
import activities.DocToMeApplication;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zaltero.uiextensions.UIExtensionsManager;
import com.zaltero.uiextensions.modules.signature.carecinchModels.CareCinchSignModel;

import fragments.BaseFragment;
import fragments.Fax.models.FaxData;
import fragments.Fax.models.FaxPreviewModel;
import fragments.Fax.models.PatAttachEncModel;
import fragments.Fax.models.PatientRecordDataModel;
import fragments.Fax.models.PdfAttachmentDataModel;
import fragments.Fax.services.EFaxService;
import fragments.Fax.utils.FaxUtil;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.Fax.utils.pdfZalteroUtil.ZalteroEditorUtil;
import fragments.TCM.TCMUtil;
import fragments.TaskAndAlert.TaskAndAlertUtil;
import fragments.TaskAndAlert.models.AddTaskDataModel;
import fragments.TaskAndAlert.models.FaxDetailModel;

import java.io.File;

import kr.co.prnd.StepProgressBar;

import listener.inputField.InputTextWatcher;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.enumUtil.TaskEnum;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.volley.ServiceUtil;

public class ZalteRoPdfFragment extends BaseFragment implements View.OnClickListener {

    protected final Handler mUiHandler;

    private String mEntityID = NONE;
    private String mNavigationDirection = "", mUUID;
    private FaxData mSelectedFax;
    private EFaxService mEFaxService;
    private boolean mReloadCalling;
    private boolean mAttachEnc;
    private boolean isNavigatingToPreview = false;
    private boolean isReloadPdf = false;
    private boolean isPdDelete = false;
    private boolean isDataAttached;
    private boolean isThumbnailView;
    private CheckBox mToggleCheckBox;
    private CheckBox mTaskCompleteCheckBox;
    private TextView mTvMultiFaxLeft;
    private Button mBtnSkipFax, mBtnSaveAndNext;
    private StepProgressBar mStepProgressBar;
    private EditText mEtNuanceShow, edtAnnot;

    private Bundle mSavedInstanceState;
    private FileUploadState mFileUploadState;
    private Handler mHandler;
    private JSONObject mFaxParams;
    private int deletedPageIndex;
    private int mtotalPageCount;
    private final UIExtensionsManager.OnDocSave onDocSaveListener;

    public void attachPatientDataCallback(Object caller, Object model) {
        FaxPreviewModel.getInstance().setList((FaxPreviewModel) model);
        handleProgressBar(false);
        if (ServiceUtil.isValidCode(FaxPreviewModel.getInstance().response.code)) {
            String uuId = FaxPreviewModel.getInstance().response.data.fileUUID;
            String fileUrl = BaseService.getTimeZoneOffSet(String.format(Urls.readFaxDocumentUrl(), uuId, AppData.getUserToken()));
            if (isValidAct()) {
                ServiceProgressDialog.showDialogNotCancelable(getAct());
                ZalteRoUtils.downloadPdfFile(getAct(), fileUrl, false, (status, file) -> {
                    // Views are built only for a clean result with a file. A non-null status is
                    // shown as a toast, and the dialog is dismissed in every case.
                    if (status == null && file != null) {
                        initViews(mSavedInstanceState);
                    } else if (status != null) {
                        showLongToast("" + status);
                    }
                    ServiceProgressDialog.dismissDialog();
                });
            }
        }
    }

    private String getCommaSepValue() {
        String strValues = "";
        if (PatientRecordDataModel.getInstance().isDataSelected()) {
            for (PatientRecordDataModel.ShareData data : PatientRecordDataModel.getInstance().dataList) {
                if (data.isSelected) {
                    strValues += data.paramValue + ",";
                }
            }
        }
        if (TextUtils.isAnyValidValues(strValues)) {
            // Removes the trailing comma the loop leaves after the last value, so "a,b," becomes
            // "a,b". It is skipped when nothing is selected, and the method then returns the empty
            // string.
            strValues = strValues.substring(0, strValues.length() - 1);
        }
        return strValues;
    }

    private void deleteCurrentPageFromPdf() {
        if (isValidAct()) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure, you want to delete page?", (status) -> {
                if (status == DialogUtil.CONFIRM_YES) {
                    // The index and total count are read before the page is removed, because the
                    // removal changes both values.
                    deletedPageIndex = getCurrentPage();
                    mtotalPageCount = TextUtils.getIntegerValue(ZalteroEditorUtil.getInstance().getPageCount());

                    ZalteroEditorUtil.getInstance().removeCurrentPage();
                    String savedPath = ZalteRoUtils.getModifiedPdfFilePath(getAct());
                    ZalteroEditorUtil.getInstance().savePdfDoc(savedPath, onDocSaveListener);

                    isPdDelete = true;
                    // This reads the count after the removal, so the title shows the reduced
                    // number of pages.
                    mSelectedFax.pageCount = ZalteroEditorUtil.getInstance().getPageCount();
                    setActionBarTitle();
                }
            });
        }
    }

    private void saveAsDraft() {
        if (isTextValid(mNavigationDirection) && TextUtils.areTwoStrEqIgnore(mNavigationDirection, "COMPOSE")) {
            if (mFaxParams != null && mFaxParams.has("fax")) {
                String faxNo = "";
                try {
                    faxNo = mFaxParams.get("fax").toString();
                } catch (JSONException e) {
                    // A value that cannot be read turns into a crash, not a skipped removal.
                    throw new RuntimeException(e);
                }
                // a single recipient: drop the first page before saving
                if (isTextValid(faxNo) && !faxNo.contains(Constants.COMMA)) {
                    ZalteroEditorUtil.getInstance().removeFirstPage();
                }
            }
        }
        performSaveDoc(FileUploadState.SAVE_DRAFT);
    }

    private void performSaveDoc(FileUploadState fileUploadState) {
        if (isValidAct()) {
            // Set before either branch, so the chosen state is in place whichever path runs.
            mFileUploadState = fileUploadState;

            boolean isModified = ZalteroEditorUtil.getInstance().isDocModify();
            // Consent-sign and letter-order flows always write a new copy, even when nothing was
            // edited. Otherwise an unchanged document is acted on by its existing UUID and is not
            // saved again.
            if (isModified || isFromCustomConsentSign() || isFromLetterOrders()) {
                String savedPath = ZalteRoUtils.getModifiedPdfFilePath(getAct());
                ZalteroEditorUtil.getInstance().savePdfDoc(savedPath, onDocSaveListener);
            } else {
                performActionForFile(mUUID);
            }
        }
    }

    private void sendNewFax() {
        performSaveDoc(FileUploadState.TWILIO_CHAT_THREAD);
    }

    private void performUploadFile(final String path) {
        log("performUploadFile ::" + ZalteroEditorUtil.getInstance().isDocModify());
        long delay = 300;
        // Validity is checked again after the 300 ms delay, because the activity may be gone by
        // then.
        mUiHandler.postDelayed(() -> {
            if (isValidAct()) {
                File newFile = new File(path);
                uploadPdfFile(newFile);
            }
        }, delay);
    }


    /*********************************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZalteroEditorUtil.getInstance().onCreate();
        if (getArguments() != null) {
            mNavigationDirection = getArgStr(ZalteRoUtils.BUNDLE_NAV_DIRECTION);
            mSelectedFax = (FaxData) getSerialize(ZalteRoUtils.BUNDLE_FAX_KEY);
            isThumbnailView = getArgBool(ZalteRoUtils.BUNDLE_THUMBNAIL_VIEW);
            mUUID = getArgStr(ZalteRoUtils.BUNDLE_UUID_KEY);
            mEntityID = getArgStr(ZalteRoUtils.BUNDLE_ENTITY_KEY);
            String mParamString = getArgStr(ZalteRoUtils.BUNDLE_PARAM_KEY);
            if (isTextValid(mParamString)) {
                try {
                    mFaxParams = new JSONObject(mParamString);
                } catch (JSONException e) {
                    // Malformed parameter JSON crashes creation instead of being ignored.
                    throw new RuntimeException(e);
                }
            }
        }
        mEFaxService = new EFaxService(getAct());
        mHandler = new Handler();

        DocToMeApplication.prefs.setFaxDeleted(isFaxDeleted());
        // The signature list is loaded only when it is not loaded already.
        if (!CareCinchSignModel.getInstance().isDataLoaded() && isValidAct()) {
            FaxUtil.getInstance().loadSignatureList(getAct(), true, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zaltero_pdf_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // In the TCM flow the destroyed flag is left as it was. If it is still set,
        // downLoadPdfFile returns without downloading.
        if (!TCMUtil.isFromTCM(mNavigationDirection)) {
            mIsDestroyed = false;
        }
        mAQuery = new AQuery(getAct(), view);

        mToggleCheckBox = mAQuery.id(R.id.chk_share_fax).getCheckBox();
        mTaskCompleteCheckBox = mAQuery.id(R.id.chk_complete_task_fax).getCheckBox();
        TaskAndAlertUtil.getInstance().loadTaskAndAlertSettings(getAct(), false, null);
        edtAnnot = mAQuery.id(R.id.et_annot).getEditText();

        edtAnnot.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Masking strips the pointer index from the action. Once the finger lifts, the
                // parent may intercept touches again and scrolling resumes.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false lets the EditText still handle the touch itself, such as placing
                // the cursor.
                return false;
            }
        });

        mSavedInstanceState = savedInstanceState;

        // Branch order sets priority: encounter attachment, then patient data, then return from
        // preview, then document attachment, and only then a plain download. The one-shot flags
        // are cleared before the call, so each attach runs once.
        if (PatAttachEncModel.getInstance().isValidData() && mAttachEnc) {
            mAttachEnc = false;
            attachEncData();
        } else if (PatientRecordDataModel.getInstance().isDataSelected() && isDataAttached) {
            isDataAttached = false;
            attachPatientData();
        } else if (isNavigatingToPreview) {
            initViews(mSavedInstanceState);
        } else if (PdfAttachmentDataModel.getInstance().isValidData()) {
            attachPatientDoc();
        } else {
            downLoadPdfFile(mSavedInstanceState);
        }

        mTvMultiFaxLeft = getTV(mAQuery, R.id.tv_multi_fax_left);
        mBtnSkipFax = getBtn(mAQuery, R.id.tv_skip_fax);
        mBtnSaveAndNext = getBtn(mAQuery, R.id.tv_save_and_next);

        mStepProgressBar = (StepProgressBar) getView(mAQuery, R.id.step_progress_fax);
        updateMultiFaxViewVisibility();

        if (isEqualStr(mNavigationDirection, "FAX_LIST_RECEIVED") || isEqualStr(mNavigationDirection, "DIRECTION_FAX_LIST_SENT")) {
            mToggleCheckBox.setVisibility(View.VISIBLE);
            mToggleCheckBox.setOnClickListener(v -> {
                boolean isPrivate = mToggleCheckBox.isChecked();
                String message = isPrivate ? "Do you want to mark this eFax as private?" : "Do you want to share this eFax?";
                if (isValidAct()) {
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, message, (status) -> {
                        if (status == DialogUtil.CONFIRM_YES) {
                            shareOrMarkPrivate(isPrivate, true);
                        } else if (status == -1) {
                            mToggleCheckBox.setChecked(!isPrivate);
                        }
                    });
                }
            });

            // A fax with no valid read value in these directions goes through shareOrMarkPrivate
            // without a confirmation. Otherwise only the checkbox state is refreshed.
            if (mSelectedFax != null && (!TextUtils.isValidValues(mSelectedFax.isRead))
                    && (isEqualStr(mNavigationDirection, "FAX_LIST_RECEIVED")
                    || isEqualStr(mNavigationDirection, "DIRECTION_FAX_LIST_SENT"))) {
                shareOrMarkPrivate(false, false);
            } else {
                updateCheckBox();
            }
        } else {
            mToggleCheckBox.setVisibility(View.GONE);
        }

        mTaskCompleteCheckBox.setVisibility((isFromTaskAndAlerts() || isReviewDocument() || isMultipleFaxFlow())?View.VISIBLE:View.GONE);

        edtAnnot.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both paste buttons are usable only while the annotation field holds text.
                if (s.length() > 0) {
                    mAQuery.id(R.id.btn_annot_paste).enabled(true);
                    mAQuery.id(R.id.btn_annot_paste_n_sign).enabled(true);
                } else {
                    mAQuery.id(R.id.btn_annot_paste).enabled(false);
                    mAQuery.id(R.id.btn_annot_paste_n_sign).enabled(false);
                }
                // showing text into another view;1 )set text 2) set selection end
                if (mEtNuanceShow != null && edtAnnot != null) {
                    String txt = NONE + edtAnnot.getText();
                    mEtNuanceShow.setText(txt);
                    mEtNuanceShow.setSelection(edtAnnot.getText().length());
                }
            }
        });

        reloadFaxForTask(false);

        if (isFromTaskAndAlerts() || isReviewDocument()) {
            getEFaxConsent(false);
        }

        updateBottomView();

        getProviderInfo();

        // The stored eFax id is cleared before reloading, except in the task flow.
        if (!isLinkedAppoint() || isTextValid(AppData.getInstance().getEFaxId())) {
            if (!isFromTaskAndAlerts()) {
                AppData.getInstance().setEFaxId("");
                reloadFaxObject();
            }
        }
    }

    private void updateBottomView() {
        goneView(mAQuery, R.id.deletedInfoTv);
        if (isFaxDeleted() || isFaxArchived()) {
            mAQuery.id(mToggleCheckBox).gone();
            mAQuery.id(R.id.deletedInfoTv).text(TextUtils.fromHtml(getDeletedText())).visible();
        }
    }

    private String getDeletedText() {
        String txt = "";
        if (isValidFax()) {
            if (isFaxArchived()) {
                txt += "<b>Archived By:</b> " + mSelectedFax.archivedByUser;
                txt += "<br><b>Archived On:</b> " + DateTimeUtil.getDisplayDateTime(mSelectedFax.archivedOn);
            } else {
                txt += "<b>Deleted By:</b> " + mSelectedFax.deletedByUser;
                txt += "<br><b>Deleted On:</b> " + DateTimeUtil.getDisplayDateTime(mSelectedFax.deletedOn);
            }
        }
        return txt;
    }

    private void reloadFaxForTask(boolean isForUpdateFaxObject) {
        // A fax already linked to a task is never reloaded here.
        if (isValidFax() && TextUtils.getBoolFromStr(mSelectedFax.isTaskLinked)) return;
        if ((isFromTaskAndAlerts() || isForUpdateFaxObject) && !isDirectionReviewDocument()) {
            if (TaskEnum.isFromFax(AddTaskDataModel.getInstance().direct) && isTextValid(AddTaskDataModel.getInstance().faxId)) {
                reloadFaxObject();
            }
        }
    }

    private boolean isDirectionReviewDocument() {
        return isReviewDocument();
    }

    private void reloadFaxObject() {
        // Guards against overlapping detail requests. The flag is cleared only when the response
        // holds valid fax detail, so after an invalid response this instance starts no further
        // reloads.
        if (!mReloadCalling && !ZalteRoUtils.isRepliedFSign) {
            mReloadCalling = true;
            TaskAndAlertUtil.getInstance().showFaxDetail(getAct(), getFaxId(), getUUId(), false, () -> {
                if (FaxDetailModel.getInstance().isValidFaxDetailData()) {
                    mReloadCalling = false;
                    // Stores a clone instead of the object held by the shared detail model.
                    mSelectedFax = FaxDetailModel.getInstance().response.faxDetailData.clone();
                    updateMenuItem();
                }
            });

        }
    }

    /**
     * Fallback order is the task model UUID, then the argument UUID, then the selected fax's UUID.
     * The result may still be empty.
     */
    private String getUUId() {
        String uuid = AddTaskDataModel.getInstance().getFaxUuid();
        if (!isTextValid(uuid) && isTextValid(mUUID)) {
            uuid = mUUID;
        }
        if (!isTextValid(uuid)) {
            if (isValidFax() && isTextValid(mSelectedFax.uuid)) {
                uuid = mSelectedFax.uuid;
            }
        }
        return uuid;
    }

    /**
     * Fallback order is the selected fax, then the task model's fax id, then NONE.
     */
    private String getFaxId() {
        if (isValidFax()) return mSelectedFax.id;
        if (isTextValid(AddTaskDataModel.getInstance().faxId)) {
            return AddTaskDataModel.getInstance().faxId;
        }
        return NONE;
    }

    public void attachDocumentCallBack(Object caller, Object model) {
        FaxPreviewModel.getInstance().setList((FaxPreviewModel) model);
        handleProgressBar(false);

        if (ServiceUtil.isValidCode(FaxPreviewModel.getInstance().response.code) &&
                FaxPreviewModel.getInstance().isValidFileUUID()) {
            // Clears the attachment model so that a later onViewCreated does not take the
            // attach-document branch again for the same file.
            PdfAttachmentDataModel.clearModel();
            mUUID = FaxPreviewModel.getInstance().response.data.fileUUID;
            downLoadPdfFile(mSavedInstanceState);
        }
    }

    private void downLoadPdfFile(final Bundle savedInstanceState) {
        if (mIsDestroyed) return;

        // If neither UUID is valid and no fax is selected, an empty UUID is placed into the URL.
        String uuid = TextUtils.isValidValues(mUUID) ? mUUID : mSelectedFax != null ? mSelectedFax.uuid : "";

        String docUrl = BaseService.getTimeZoneOffSet(String.format(Urls.getAttachmentUrl(), AppData.getUserToken(), uuid));
        // Downloads only while this fragment is on top.
        if (isValidAct() && isFragOnTop(ZalteRoPdfFragment.class.getName())) {
            // Show and hide are posted to the UI handler, so they run there in the order posted.
            mUiHandler.post(()-> handleProgressBar(true));
            ZalteRoUtils.downloadPdfFile(getAct(), docUrl, false, (status, file) -> {
                mUiHandler.post(()-> handleProgressBar(false));
                // Checked again after the download because the fragment may have been destroyed
                // while the request ran.
                if (mIsDestroyed) return;
                // Stops only when there is a status and no file. A status that arrives with a file
                // still goes on to display it.
                if (status != null && file == null) return;

                // A reload swaps the file inside the existing viewer instead of building the views
                // again. The flag is reset so the next download initializes normally.
                if (isReloadPdf) {
                    String pdfPath = ZalteRoUtils.getPdfFilePath(getAct());
                    Logger.log("pdf path ::" + pdfPath);
                    ZalteroEditorUtil.getInstance().reloadPdfFromPath(pdfPath);
                    isReloadPdf = false;
                } else {
                    initViews(savedInstanceState);
                }
            });
        }
    }

}
