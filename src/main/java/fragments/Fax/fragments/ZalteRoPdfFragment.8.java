package fragments.Fax.fragments;

import activities.BaseActivity;
import activities.DocToMeApplication;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import com.zaltero.uiextensions.modules.signature.carecinchModels.CareCinchSignAreaData;
import com.zaltero.uiextensions.modules.thumbnail.ThumbnailItem;
import com.zaltero.uiextensions.modules.thumbnail.ThumbnailSupport;
import com.zaltero.uiextensions.utils.AppUtil;
import com.zaltero.uiextensions.utils.careCinchListeners.BaseBottomMenuItemListener;
import com.zaltero.uiextensions.utils.careCinchListeners.BaseMenuEventListener;
import com.zaltero.uiextensions.utils.careCinchListeners.OnAnnotEditListener;

import fragments.BaseFragment;
import fragments.Fax.draft.services.DraftService;
import fragments.Fax.models.FaxData;
import fragments.Fax.models.ProviderInfoModel;
import fragments.Fax.services.EFaxService;
import fragments.Fax.utils.FaxPopupEnum;
import fragments.Fax.utils.FaxUtil;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.Fax.utils.pdfZalteroUtil.ZalteroEditorUtil;
import fragments.Fax.utils.pdfZalteroUtil.listeners.AppBaseEventListener;
import fragments.PatientEnrollment.fragments.PatientEnrollmentWizardPagerFragment;
import fragments.PatientEnrollment.models.AddPatEnrollmentDataModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentProfileModel;
import fragments.PatientSelection.PatientSelectionNewFragment;
import fragments.TaskAndAlert.services.TaskAndAlertService;
import fragments.encounter.models.EncounterListSearchModel;
import fragments.encounter.models.EncountersListModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import models.GeneralModel;
import models.UploadFileModel;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Edits a PDF with the Zaltero UI extensions and uploads the result. mFileUploadState records why
 * the upload was started, and performActionForFile uses it to choose the follow-up request or
 * screen once the upload succeeds.
 */
public class ZalteRoPdfFragment extends BaseFragment implements View.OnClickListener {

    private ThumbnailSupport mThumbnailSupport;
    private ArrayList<ThumbnailItem> mSelectedThumbnails;
    private EFaxService mEFaxService;
    private FaxUtil.ThumbnailDialogDirection mShowThumbnailDir;
    private EditText edtAnnot;
    private RectF mDateRect;
    private boolean isAddSign, isThumbnailView;
    private String mNavigationDirection = "";
    private String mUUID, mToFaxNumber = "", mEntityID = NONE;
    private FileUploadState mFileUploadState;
    private JSONObject mFaxParams;
    private boolean isTextEdit = false, mIsDateWithSign, isDataAttached, mAttachEnc;
    private CheckBox mTaskCompleteCheckBox;
    private FaxData mSelectedFax;
    private final AppBaseEventListener mSignAppBaseEventListener;
    private final OnAnnotEditListener getOnAnnotEditListener;
    private final BaseMenuEventListener baseMenuTypeWriterEventListener;
    private final BaseMenuEventListener mSignatureMenuClick;
    private final BaseMenuEventListener mPenMenuClick;
    private final BaseBottomMenuItemListener mInkBottomMenuItemListener;
    private final BaseBottomMenuItemListener mSignatureBottomMenuItemListener;

    private void showThumbnailDialog(FaxUtil.ThumbnailDialogDirection from) {
        if (!isValidAct()) return;
        // Only one thumbnail dialog is kept open. The previous one is dismissed before a new one
        // replaces the reference.
        if (mThumbnailSupport != null)
            mThumbnailSupport.dismiss();
        isThumbnailView = true;
        boolean isForLinkPatientOnly = false;
        if (isFromCompose() && from != FaxUtil.ThumbnailDialogDirection.FOR_LINK_PATIENT)
            isForLinkPatientOnly = true;
        if (mFaxParams != null && mFaxParams.has("fax")) {
            String faxNumber = "";
            try {
                faxNumber = mFaxParams.get("fax").toString();
            } catch (JSONException e) {
                // has("fax") was checked first, so get() is not expected to fail. Any
                // JSONException is rethrown unchecked, not swallowed.
                throw new RuntimeException(e);
            }
            // Only a single valid fax number qualifies
            isForLinkPatientOnly = TextUtils.isValidValues(faxNumber) && !faxNumber.contains(Constants.COMMA);
        }
        // The isForLinkPatientOnly flag computed below is passed to the dialog. A "fax" entry in
        // mFaxParams overrides the compose-based value: it is true only for one non-empty number,
        // and a comma-separated list gives false.
        mThumbnailSupport = ZalteroEditorUtil.getInstance().showThumbnailDialog(getAct(), setActionBarTitle(), isForLinkPatientOnly, null, new AppBaseEventListener() {
            @Override
            public void onButtonClick(Object mObject, View view) {
                String filePath = AppUtil.getExtractPdfPath(getAct());
                // The selection is replaced only when the dialog passes a list. Otherwise the
                // earlier mSelectedThumbnails is kept for the next upload.
                if (mObject instanceof ArrayList) {
                    mSelectedThumbnails = new ArrayList<>();
                    mSelectedThumbnails.addAll((Collection<? extends ThumbnailItem>) mObject);
                }
                if (view.getId() == R.id.btn_link_patient)
                    thumbnailLeftBtnClick(from);
                else if (view.getId() == R.id.btn_preview) {
                    // Preview first saves the edited document so it can be reloaded. The state and
                    // direction are stored because they are read only after the asynchronous
                    // upload returns.
                    saveForReload();
                    mFileUploadState = FileUploadState.FOR_PREVIEW;
                    mShowThumbnailDir = from;
                    performUploadFile(filePath);
                }
            }

            @Override
            public void onDialogBackPress() {
                // The first back press while thumbnails are shown just leaves thumbnail mode. The
                // draft-list entry also reopens the default popup. Any later back press always
                // shows the default popup.
                if (isThumbnailView) {
                    if (isDirectFromDefault())
                        handlePopupForMultiFax(FaxPopupEnum.DEFAULT_POPUP);
                    changViewsState(false);
                    isThumbnailView = false;
                } else {
                    handlePopupForMultiFax(FaxPopupEnum.DEFAULT_POPUP);
                }
            }
        });
        setThumbnailDialogLeftBtnTitle(mThumbnailSupport, from);
    }

    private void saveForReload() {
        String modifiedPdfFilePath = ZalteRoUtils.getModifiedPdfFilePath(getAct());
        ZalteroEditorUtil.getInstance().savePdfDoc(modifiedPdfFilePath, null);
    }

    private void setThumbnailDialogLeftBtnTitle(ThumbnailSupport mThumbnailSupport, FaxUtil.ThumbnailDialogDirection from) {
        if (mThumbnailSupport != null) {
            // Directions not listed below leave NONE as the button text.
            String mBtnTitle = NONE;
            switch (from) {
                case FOR_SEND_ONLY:
                case FOR_SEND_LINK:
                case FOR_DRAFT_SEND:
                case FOR_DRAFT_LINK:
                    mBtnTitle = "Send";
                    break;
                case FOR_REPLY_LINK:
                case FOR_REPLY_SEND:
                    mBtnTitle = "Reply";
                    break;
                case FOR_FORWARD_LINK:
                case FOR_FORWARD_SEND:
                    mBtnTitle = "Forward";
                    break;
                case FOR_LINK_PATIENT:
                    mBtnTitle = "Link Patient";
                    break;
            }
            mThumbnailSupport.setLeftButtonText(mBtnTitle);
        }
    }

    /**
     * Maps the dialog direction to the upload state, then uploads the extracted pages.
     * FOR_REPLY_LINK shares SEND_AND_LINK with FOR_SEND_LINK, not the REPLY state.
     */
    private void thumbnailLeftBtnClick(FaxUtil.ThumbnailDialogDirection from) {
        switch (from) {
            case FOR_SEND_ONLY:
                mFileUploadState = FileUploadState.FOR_SEND_FAX;
                break;
            case FOR_SEND_LINK:
                mFileUploadState = FileUploadState.SEND_AND_LINK;
                break;
            case FOR_DRAFT_SEND:
                mFileUploadState = FileUploadState.DRAFT_SEND;
                break;
            case FOR_DRAFT_LINK:
                mFileUploadState = FileUploadState.DRAFT_SEND_LINK;
                break;
            case FOR_REPLY_LINK:
                mFileUploadState = FileUploadState.SEND_AND_LINK;
                break;
            case FOR_REPLY_SEND:
                mFileUploadState = FileUploadState.REPLY;
                break;
            case FOR_FORWARD_LINK:
                mFileUploadState = FileUploadState.FORWARD_SEND_LINK;
                break;
            case FOR_FORWARD_SEND:
                mFileUploadState = FileUploadState.FORWARD_SEND;
                break;
            case FOR_LINK_PATIENT:
                mFileUploadState = FileUploadState.FOR_LINK;
                break;
        }
        saveExtractedFile();
    }

    private void saveExtractedFile() {
        if (isValidAct()) {
            String filePath = AppUtil.getExtractPdfPath(getAct());
            performUploadFile(filePath);
        }
    }

    /**
     * The keyboard is hidden while edtAnnot still holds its text. The module is unloaded and
     * isTextEdit cleared so the next tap starts a fresh edit.
     */
    private void onAnnotCancelClick() {
        toggleAnnotView(false);
        if (isValidAct())
            Util.hideKeyboardOfEditText(edtAnnot, getAct());
        edtAnnot.setText("");
        ZalteroEditorUtil.getInstance().unLoadCurrentModule();
        isTextEdit = false;
    }

    private void rotatePage(boolean isClockwise) {
        ZalteroEditorUtil.getInstance().rotatePage(isClockwise);
        // The page is rotated locally first, and the server is then told about the same rotation.
        callRotatePageApi(FaxUtil.getInstance().getRotation(isClockwise));
    }

    private void callRotatePageApi(String degree) {
        handleProgressBar(true);
        // The page is sent 1-based. For example, current page 0 is sent as "1". Without a valid
        // fax the id is sent empty.
        String pageCount = "" + (getCurrentPage() + 1);
        mEFaxService.rotatePage((isValidFax() ? mSelectedFax.id : ""), degree, pageCount, new CallBack(this, "rotatePageCallback"), false);
    }

    public void rotatePageCallback(Object callie, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        handleProgressBar(false);
    }

    private void openPenModule() {
        ZalteroEditorUtil.getInstance().loadInkModule(mPenMenuClick, mInkBottomMenuItemListener);
    }

    /**
     * For custom consent the signer is the patient. The relation's names are used instead when a
     * relationship other than "Self" is selected.
     */
    private void openSignModule() {
        String mFirstName = NONE, mLastName = NONE;
        ArrayList<CareCinchSignAreaData> mSignAreaList = null;
        if (isValidCustomConsentDataItem()) {
            mFirstName = AddPatEnrollmentProfileModel.getInstance().fname;
            mLastName = AddPatEnrollmentProfileModel.getInstance().lname;
            if (AddPatEnrollmentProfileModel.getInstance().mSelectedRelationship != null && !TextUtils.areTwoStrEqIgnore(AddPatEnrollmentProfileModel.getInstance().mSelectedRelationship.title, "Self")) {
                mFirstName = AddPatEnrollmentProfileModel.getInstance().relationFName;
                mLastName = AddPatEnrollmentProfileModel.getInstance().relationLName;
            }
            if (ListUtil.isValidList(AddPatEnrollmentDataModel.getInstance().consentItemDataForPdf.signAreaData)) {
                mSignAreaList = AddPatEnrollmentDataModel.getInstance().consentItemDataForPdf.signAreaData;
            }
        }
        // loadSignatureModule always gets a list, empty when there are no sign areas.
        if (mSignAreaList == null)
            mSignAreaList = new ArrayList<>(0);

        ZalteroEditorUtil.getInstance().loadSignatureModule(mSignAppBaseEventListener, mSignatureMenuClick, mSignatureBottomMenuItemListener, isFromCustomConsentSign(), mSignAreaList, mFirstName, mLastName);
        isAddSign = false;
    }

    private boolean isValidCustomConsentDataItem() {
        return isFromCustomConsentSign() && AddPatEnrollmentDataModel.getInstance().isValidConsentItemForPdf();
    }

    private void addElectronicSign(RectF mBox) {
        log("signCommonSignature: mBox:" + mBox);
        // The stamp is added only for providers, outside OakMed and custom-consent signing.
        // Otherwise the call does nothing.
        boolean canAdd = !isOakMed() && !isFromCustomConsentSign() && ProviderUtil.isUserProvider();
        if (canAdd) {
            // The coordinates have top above bottom, as PDF space does. The stamp keeps the box
            // height and sits 10 units under it. Example: top 700 and bottom 650 give a new top of
            // 640 and a new bottom of 590.
            float mTop = (mBox.bottom - 10f), mBottom = mTop - (mBox.top - mBox.bottom);
            // When the date is placed with the signature, the stamp goes under the date box
            // instead. mDateRect is cleared so it is used once.
            if (mIsDateWithSign && mDateRect != null) {
                try {
                    RectF mDateBox = new RectF(mDateRect.left, mDateRect.top, mDateRect.right, mDateRect.bottom);
                    mTop = mDateBox.bottom - 10f;
                    mBottom = mTop - (mDateBox.top - mDateBox.bottom);
                    mDateRect = null;
                } catch (Exception ignored) {
                }

            }
            RectF mRect = new RectF(mBox.left, mTop, mBox.right, mBottom);
            ZalteroEditorUtil.getInstance().addTextAnnot(getProviderStamp(), mRect, mIsDateWithSign, new AppBaseEventListener() {
                @Override
                public void onAnnotAdded(RectF mBox) {
                }

                @Override
                public void onTypeWriterViewClick(EditText mFaxEdt, String text, PointF mPoint) {
                }
            }, getOnAnnotEditListener, baseMenuTypeWriterEventListener);
            // The date option applies to a single stamp.
            mIsDateWithSign = false;
        }
    }

    private String getProviderStamp() {
        return "Electronically signed by " + ProviderInfoModel.getInstance().getFullName();
    }

    private void uploadPdfFile(File mPdfFile) {
        // A missing file does nothing: no progress bar, no callback.
        if (mPdfFile.exists()) {
            // Extra query parameters depend on what the upload is for
            String params = "";
            // Draft saves are flagged is_draft=1, and the listed send and attach states ask for
            // apply_conversion=1. Every other state sends no extra parameters.
            if ((mFileUploadState == FileUploadState.SAVE_DRAFT
                    || mFileUploadState == FileUploadState.DRAFT_UPDATE))
                params = "&is_draft=1";
            else if (mFileUploadState == FileUploadState.REPLY
                    || mFileUploadState == FileUploadState.FORWARD_SEND
                    || mFileUploadState == FileUploadState.FORWARD_SEND_LINK
                    || mFileUploadState == FileUploadState.DRAFT_SEND
                    || mFileUploadState == FileUploadState.DRAFT_SEND_LINK
                    || mFileUploadState == FileUploadState.SEND_AND_LINK
                    || mFileUploadState == FileUploadState.ATTACH_ENC
                    || mFileUploadState == FileUploadState.ATTACH_DATA)
                params = "&apply_conversion=1";
            handleProgressBar(true);
            mEFaxService.uploadEFaxFile(mPdfFile, params, new CallBack(this, "uploadFileCallback"));
        }
    }

    public void uploadFileCallback(Object call, Object model) {
        UploadFileModel.getInstance().setList((UploadFileModel) model);
        handleProgressBar(false);
        // On success the attachment id becomes mUUID. Letter orders attach it to the entity
        // document and skip the state dispatch.
        if (ServiceUtil.isValidCode(UploadFileModel.getInstance().response.code)) {
            String mAttachmentId = UploadFileModel.getInstance().response.data.attachmentId;
            mUUID = mAttachmentId;
            if (!isFromLetterOrders())
                performActionForFile(mUUID);
            else {
                updateEntityDocument(mUUID, mEntityID);
            }
        } else
            showToast(ServiceUtil.getServiceMsg(UploadFileModel.getInstance().response.message));
    }

    private void performActionForFile(String mUUID) {
        switch (mFileUploadState) {
            case FOR_PREVIEW:
                // The index list is cleared and reloaded so the preview shows only the current
                // selection.
                ZalteRoUtils.clearThumbnailIndexList();
                ZalteRoUtils.loadSelectedThumbnailIndexList(mSelectedThumbnails);
                previewPdf(mUUID);
                break;
            case FOR_SEND_FAX:
                sendFax(mUUID, true);
                break;
            case FOR_LINK:
                showLinkPatientDialog(mUUID, mSelectedThumbnails);
                break;
            case SEND_AND_LINK:
                sendAndLinkFax(mUUID);
                break;
            case SAVE_DRAFT:
                savePdfToDraft(mUUID);
                break;
            case REPLY:
                sendFaxDirect(mUUID);
                break;
            case FORWARD_SEND:
            case FORWARD_SEND_LINK:
                sendFax(mUUID, false);
                break;
            case ADDITION_COMMENTS:
                addAdditionalComments(mUUID);
                break;
            case ATTACH_DATA:
                // No further request follows, so the progress bar is hidden here. The flag and
                // mUUID are kept for when the attachment dialog or patient selection returns.
                handleProgressBar(false);
                this.mUUID = mUUID;
                isDataAttached = true;
                if (isValidAct())
                    FaxUtil.showAttachmentDialog(getAct());
                break;
            case ATTACH_ENC:
                handleProgressBar(false);
                this.mUUID = mUUID;
                mAttachEnc = true;
                invokePatSelection();
                break;
            case DRAFT_SEND:
            case DRAFT_SEND_LINK:
                sendDraftFax(mUUID);
                break;
            case TWILIO_CHAT_THREAD:
            case TWILIO_CHAT_THREAD_SEND_LINK:
                sendFax(mUUID, true);
            case DRAFT_UPDATE:
                savePdfToDraft(mUUID);
                break;
            case APPROVE_DOCUMENT:
                callDocumentActionApi("accept", mUUID, "");
                break;
            case SAVE_DOCUMENT:
                callDocumentActionApi("save", mUUID, "");
                break;
            // If the reply was already sent, the fax goes out first. Otherwise
            // callDocumentActionApi shows the reply choice instead of calling the API.
            case SIGN_AND_REPLY:
                this.mUUID = mUUID;
                if (ZalteRoUtils.isRepliedFSign)
                    sendFax(this.mUUID, true);
                callDocumentActionApi("accept_and_reply", mUUID, "");
                break;
            case SIGN_AND_ASSIGN:
                this.mUUID = mUUID;
                callDocumentActionApi("accept_and_send_back", mUUID, "");
                break;
            case FOR_ASSIGN_TASK:
                this.mUUID = mUUID;
                assignTask(mUUID);
                break;
            // Falls through on purpose: it stores mUUID, then saves like SAVE_AND_COMPLETE_TASK.
            // approveDocumentCallback tells the two apart by state.
            case SAVE_AND_EDIT_TASK:
                this.mUUID = mUUID;
            case SAVE_AND_COMPLETE_TASK:
                callDocumentActionApi("save", mUUID, "");
                break;
            case ROTATE_PAGES:
                showThumbnailDialogForRotation();
                break;
            // Custom consent returns to the enrollment wizard and clears the consent item so it is
            // not signed twice.
            case CONSENT_DONE:
                setTransferData(mUUID);
                if (isFromCustomConsentSign()) {
                    Util.popupUntilPassingFragment(getAct(),
                            PatientEnrollmentWizardPagerFragment.class.getName());
                    AddPatEnrollmentDataModel.getInstance().setConsentItemForCustomSign(null);
                } else
                    handlePopupForMultiFax(FaxPopupEnum.DEFAULT_POPUP);
                break;
            case LINK_MULTIPLE_PATIENTS:
                this.mUUID = mUUID;
                showLinkMultiplePatientsDialog(mUUID);
                break;
        }
    }

    private void sendFaxDirect(String uuid) {
        if (isValidFax()) {
            JSONObject mParams = FaxUtil.getParametersForDirectReply(mSelectedFax, mToFaxNumber, uuid);
            mEFaxService.sendFax(mParams, new CallBack(this, "replyFaxCallBack"), false);
        }
    }

    private void invokePatSelection() {
        EncountersListModel.getInstance().onClearData();
        EncounterListSearchModel.getInstance().onClearData();
        PatientSelectionNewFragment fragment = PatientSelectionNewFragment.newInstance(null, 11);
        BaseActivity.replaceFragmentByTag(getAct(), fragment);
    }

    private void callDocumentActionApi(String action, String uuid, String reason) {
        // A sign-and-reply that has not been replied yet stops here to ask for the reply, with no
        // document action call.
        if (mFileUploadState == FileUploadState.SIGN_AND_REPLY && !ZalteRoUtils.isRepliedFSign) {
            if (isMultipleFaxFlow())
                showReplayToDialog(true);
            else
                handlePopupForMultiFax(FaxPopupEnum.SIGN_AND_REPLY);
            return;
        }

        String mTaskId = getTaskId();
        // The action is sent only for a task id with the completion checkbox shown and ticked.
        // Otherwise nothing further happens after the upload.
        if (isTextValid(mTaskId) && mTaskCompleteCheckBox.getVisibility() == View.VISIBLE && mTaskCompleteCheckBox.isChecked()) {
            // The spinner is shown only for document review.
            handleProgressBar(isReviewDocument());
            new TaskAndAlertService(getAct()).reviewDocumentAction(mTaskId, uuid, action, reason, new CallBack(this, "approveDocumentCallback"), false);
        }
    }

    /**
     * A document-review task wins over a task-and-alert view. NONE when neither holds valid data.
     */
    private String getTaskId() {
        if (isReviewDocument() && AppData.getInstance().isValidTaskDataForDoc())
            return AppData.getInstance().getTaskDataForDocument().id;
        else if (isFromTaskAndAlerts() && AppData.getInstance().isValidTaskDataForView())
            return AppData.getInstance().getTaskDataForView().id;
        return NONE;
    }

    public void approveDocumentCallback(Object callie, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        handleProgressBar(false);
        // Code "0" is success. When the view has already navigated away, the toast is skipped.
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            if (updatedViewOnTaskComplete(false))
                return;
        }
        showToast(Constants.getGeneralMsg());
    }

    /**
     * Returns true when this method has moved to another screen, so the caller must stop.
     * isRepliedFSign is reset once consumed. The multiple-fax flow shows the reply dialog and
     * carries on.
     */
    private boolean updatedViewOnTaskComplete(boolean isReplyCall) {
        if (mFileUploadState == FileUploadState.SAVE_AND_EDIT_TASK) {
            openTaskAndAlertEditFragment(true);
            return true;
        } else if (mFileUploadState == FileUploadState.SAVE_AND_COMPLETE_TASK) {
            callTaskCompleteApi();
            return true;
        } else if (ZalteRoUtils.isRepliedFSign) {
            ZalteRoUtils.isRepliedFSign = false;
            if (!isMultipleFaxFlow()) {
                Util.popupWithPassingFragment(getAct(),
                        ZalteRoPdfFragment.class.getName());
                return true;
            }
            showReplayToDialog(true);
        }
        // Outside reply calls, the stored task document is dropped. The review popup is shown
        // except after send-and-link.
        if (!isReplyCall) {
            AppData.getInstance().setTaskDataDocument(null);
            if (mFileUploadState != FileUploadState.SEND_AND_LINK)
                handlePopupForMultiFax(FaxPopupEnum.TASK_AND_ALERT_REVIEW);
        }
        return false;
    }

    private void savePdfToDraft(String uuid) {
        String pageCount = ZalteroEditorUtil.getInstance().getPageCount();
        String mDraftId = "";
        // Only the draft-list entry reuses a stored draft id, so the existing draft is updated. An
        // empty id is passed otherwise.
        if (isDirectFromDefault())
            mDraftId = DocToMeApplication.prefs.getDraftIdToUpdate();
        new DraftService(getAct()).saveAsDraft(mDraftId, uuid, pageCount, false, new CallBack(this, "saveAsDraftCallback"), true);

    }

    private boolean isDirectFromDefault() {
        return isEqualStr(mNavigationDirection, "DIRECTION_DRAFT_LIST");
    }
}
