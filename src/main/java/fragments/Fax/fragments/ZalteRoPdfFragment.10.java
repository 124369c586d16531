package fragments.Fax.fragments;

import activities.BaseActivity;
import activities.DocToMeApplication;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.zaltero.uiextensions.UIExtensionsManager;
import com.zaltero.uiextensions.modules.thumbnail.ThumbnailSupport;
import com.zaltero.uiextensions.utils.careCinchListeners.BaseMenuEventListener;
import com.zaltero.uiextensions.utils.careCinchListeners.OnAnnotEditListener;

import fragments.BaseFragment;
import fragments.Fax.fragments.dialogs.FaxEventsDialogFragment;
import fragments.Fax.fragments.dialogs.LinkPatientDialogFragment;
import fragments.Fax.models.FaxData;
import fragments.Fax.models.FaxPreviewModel;
import fragments.Fax.models.FaxToListModel;
import fragments.Fax.models.LastSavedZalteRoUUID;
import fragments.Fax.models.PatientRecordDataModel;
import fragments.Fax.models.PdfAttachmentDataModel;
import fragments.Fax.models.RequestFaxModel;
import fragments.Fax.services.EFaxService;
import fragments.Fax.utils.FaxPopupEnum;
import fragments.Fax.utils.FaxUtil;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.Fax.utils.pdfZalteroUtil.ZalteroEditorUtil;
import fragments.Fax.utils.pdfZalteroUtil.listeners.AppBaseEventListener;
import fragments.TCM.TCMUtil;
import fragments.TwilioDialer.OnAddContact;
import fragments.VoiceMessage.ChatThreadMessagesFragment;
import fragments.VoiceMessage.LinkPatientToTwilioMessageDialogFragment;
import fragments.VoiceMessage.models.AttachFaxToTwilioMessageModel;

import java.io.File;
import java.util.ArrayList;
import models.UploadFileModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DialogUtil;
import util.utilities.ImageUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.volley.ServiceUtil;

@SuppressWarnings("FieldCanBeLocal")
public class ZalteRoPdfFragment extends BaseFragment implements View.OnClickListener {

    private EditText edtAnnot;
    private FileUploadState mFileUploadState;
    private String mNavigationDirection = "", mSelectedAccountId = "", mToFaxNumber = "", mUUID;
    private RectF mDateRect, mRectText;

    private EditText mEtAdditionalComment;
    private FaxData mSelectedFax;
    private EFaxService mEFaxService;
    private JSONObject mFaxParams;
    private static OnAddContact mOnAddContact;
    private Handler mHandler;
    private PointF mTouchPoint;
    private ThumbnailSupport mThumbnailSupport;
    private String txtAdditionalComments;
    private float touchPointY;
    private Bundle mSavedInstanceState;
    private boolean isDragonShow;
    private boolean isTextEdit = false;
    private boolean isReloadPdf = false;
    protected final Handler mUiHandler;
    private final UIExtensionsManager.OnDocSave onDocSaveListener;
    private final OnAnnotEditListener getOnAnnotEditListener;
    private final BaseMenuEventListener baseMenuTypeWriterEventListener;


    public void postPdfUuidCallback(Object caller, Object model) {
        AttachFaxToTwilioMessageModel.getInstance().setList((AttachFaxToTwilioMessageModel) model);
        handleProgressBar(false);
        // The service message is shown as a toast whether or not the code is valid. The screen
        // only navigates on success.
        if (ServiceUtil.isValidCode(AttachFaxToTwilioMessageModel.getInstance().response.code)) {
            if (mFileUploadState == FileUploadState.TWILIO_CHAT_THREAD_SEND_LINK) {
                String patientId = "";
                if (AttachFaxToTwilioMessageModel.getInstance().isDataValid()) {
                    // patientId stays empty when the response data is not valid, and the link
                    // dialog receives that empty id.
                    patientId = AttachFaxToTwilioMessageModel.getInstance().response.data.recordId;
                }
                LinkPatientToTwilioMessageDialogFragment dialogFragment = LinkPatientToTwilioMessageDialogFragment.getInstance(patientId);
                dialogFragment.show(getChildFragmentManager(), LinkPatientDialogFragment.class.getName());
                dialogFragment.setOnFaxLinkListener(() -> {
                    // The chat thread id for the fax is reset before returning to the chat thread
                    // screen, on both the linked and unlinked paths.
                    DocToMeApplication.prefs.setChatThreadIdForFax(NONE);
                    popupUntilPassFrag(ChatThreadMessagesFragment.class.getName());
                });
            } else {
                DocToMeApplication.prefs.setChatThreadIdForFax(NONE);
                popupUntilPassFrag(ChatThreadMessagesFragment.class.getName());
            }
        }
        showToast(ServiceUtil.getServiceMsg(AttachFaxToTwilioMessageModel.getInstance().response.message));
    }

    private void dismissThumbnailDialog() {
        // mThumbnailSupport may not have been created, in which case there is nothing to dismiss.
        if (mThumbnailSupport != null) {
            mThumbnailSupport.dismiss();
        }
    }

    @SuppressWarnings("unused")
    private void popBackToTCMContactFragment() {
        TCMUtil.invokeAddTcmContact(getAct(), mOnAddContact, "Fax");
    }


    @SuppressWarnings("unused")
    private void performClickAction() {
        if (isValidAct()) {
            log("performClickAction :: " + ZalteroEditorUtil.getInstance().isDocModify());
            // A modified document is saved first, and onDocSaveListener continues from there. An
            // unmodified one goes straight on using the current mUUID.
            if (ZalteroEditorUtil.getInstance().isDocModify()) {
                String savePath = ZalteRoUtils.getModifiedPdfFilePath(getAct());
                ZalteroEditorUtil.getInstance().savePdfDoc(savePath, onDocSaveListener);
            } else {
                performActionForFile(mUUID);
            }
        }
    }

    private void sendFaxWithOriginalDoc() {
        if (isValidAct()) {
            // The shared upload, attachment and recipient state is cleared so the new send screen
            // starts without data from an earlier fax.
            UploadFileModel.getInstance().onClearData();
            SendFaxFragment.mAttachmentList.clear();
            FaxToListModel.getInstance().onClear();
            SendFaxFragment sendFaxFragment = SendFaxFragment.newInstance("FORM_REPLY_WITH_OUT_DOC",
                    mSelectedFax, NONE, mNavigationDirection);
            BaseActivity.replaceFragmentByTag(getAct(), sendFaxFragment);
            // The send screen hands back the direction, UUID and fax parameters. They replace this
            // fragment's own values before the last saved PDF id is requested.
            sendFaxFragment.setOnReplyFaxListener((mNavigationDirection, mUUID, o) -> {
                this.mNavigationDirection = mNavigationDirection;
                this.mUUID = mUUID;
                mFaxParams = (JSONObject) o;
                updateMenuItem();
                handleProgressBar(true);
                mEFaxService.getLastSavedZalteRoUUId(new CallBack(this,
                        "getLastPdfIdCallBack"), false);
            });
        }
    }

    public void getLastPdfIdCallBack(Object caller, Object model) {
        LastSavedZalteRoUUID.getInstance().setList((LastSavedZalteRoUUID) model);
        if (ServiceUtil.isValidCode(LastSavedZalteRoUUID.getInstance().response.code)) {
            if (LastSavedZalteRoUUID.getInstance().isValidLastPdfId()) {
                String lastPdfId = LastSavedZalteRoUUID.getInstance().response.data.lastPdfId;
            }
        }
    }


    /*-----------------------------Send Fax To fax List Start---------------------------------*/
    private void showReplayToDialog(boolean isForSendAndReply) {
        String toFaxNo = NONE;
        // The reply target falls back to NONE unless the selected fax has a valid dialed number.
        if (isValidFax() && TextUtils.isValidValues(mSelectedFax.number_dialed)) {
            toFaxNo = mSelectedFax.number_dialed;
        }
        // Patient record state is cleared so the reply dialog does not start with an earlier
        // selection.
        PatientRecordDataModel.clearModel();
        FaxEventsDialogFragment dialogFragment = FaxEventsDialogFragment.getInstance(mNavigationDirection,
                FaxEventsDialogFragment.DialogTypeEnum.REPLY,
                mSelectedFax, toFaxNo, new FaxEventsDialogFragment.FaxDialogEvents() {
                    @Override
                    public void onReplyEvent(FileUploadState fileUploadState, String accountId, String to) {
                        // The flag is true for every reply choice except SEND_AND_LINK.
                        // onDialogClosed reads it to decide whether the default popup still needs
                        // to be shown.
                        ZalteRoUtils.isRepliedFSign = fileUploadState != FileUploadState.SEND_AND_LINK;
                        performReplyAction(fileUploadState, accountId, to);
                    }

                    @Override
                    public void onDialogClosed() {
                        if (isForSendAndReply) {
                            // The default popup appears only when this dialog came from
                            // send-and-reply and the last choice was SEND_AND_LINK or no reply
                            // event fired.
                            if (!ZalteRoUtils.isRepliedFSign) {
                                handlePopupForMultiFax(FaxPopupEnum.DEFAULT_POPUP);
                            }
                        }
                    }
                });
        dialogFragment.show(getChildFragmentManager(), FaxEventsDialogFragment.class.getName());
    }

    private void performReplyAction(FileUploadState fileUploadState, String accountId, String to) {
        // These fields must be set before performClickAction, because the save and file actions
        // that follow read them.
        mFileUploadState = fileUploadState;
        mSelectedAccountId = accountId;
        mToFaxNumber = to;
        performClickAction();
    }


    @SuppressWarnings({"CodeBlock2Expr"})
    private void showSendAndLinkDialog() {
        ArrayList<String> sendWithAndLink = new ArrayList<>();
        sendWithAndLink.add("Send");
        sendWithAndLink.add("Send & Link");
        // Both options are always added above, so the option dialog is always shown when the
        // activity is valid.
        if (isValidAct() && !sendWithAndLink.isEmpty()) {
            DialogUtil.showOptionDialog(getAct(), "", ListUtil.getArrayFromList(sendWithAndLink),
                    which -> {
                        // The choice is matched by its label text, so these strings must match the
                        // ones added above.
                        if (sendWithAndLink.get(which).equalsIgnoreCase("Send")) {
                            showThumbnailDialog(FaxUtil.ThumbnailDialogDirection.FOR_REPLY_SEND);
                        } else if (sendWithAndLink.get(which).equalsIgnoreCase("Send & Link")) {
                            showThumbnailDialog(FaxUtil.ThumbnailDialogDirection.FOR_REPLY_LINK);
                        }
                    });
        }
    }

    public void replyFaxCallBack(Object caller, Object model) {
        RequestFaxModel.getInstance().setList((RequestFaxModel) model);
        handleProgressBar(false);
        showToast(ServiceUtil.getServiceMsg(RequestFaxModel.getInstance().response.message));
        if (ServiceUtil.isValidCode(RequestFaxModel.getInstance().response.code)) {
            if (isFromTaskAndAlerts() || isReviewDocument()) {
                // A reviewed document is reported as "accept_and_reply". A document from tasks and
                // alerts is reported as "accept".
                String presentStatus = isReviewDocument() ? "accept_and_reply" : "accept";
                // The status is sent for mUUID, which at this point names the document that was
                // just replied to.
                callDocumentActionApi(presentStatus, mUUID, NONE);
            } else {
                AppData.getInstance().fromSentMsg = true;
                handlePopupForMultiFax(FaxPopupEnum.DEFAULT_POPUP);
            }
        }
    }

    private void showAdditionalCommentsDialog() {
        toggleAdditionalCommentsView(true);
    }

    private void addAdditionalComments(String attachmentId) {
        JSONObject attachmentParams = new JSONObject();
        try {
            attachmentParams.put("additional_comments", txtAdditionalComments);
            JSONArray jsonArray1 = new JSONArray();
            jsonArray1.put(attachmentId);
            // The server receives "file" as a JSON array serialized to a string, not as a nested
            // array.
            attachmentParams.put("file", jsonArray1.toString());
            attachmentParams.put("include_cover_page", "0");
            attachmentParams.put("token", AppData.getUserToken());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        handleProgressBar(true);
        mEFaxService.previewFax(attachmentParams, new CallBack(this, "previewFaxCallback"), false);
    }

    public void previewFaxCallback(Object caller, Object model) {
        handleProgressBar(false);
        FaxPreviewModel.getInstance().setList((FaxPreviewModel) model);
        if (ServiceUtil.isValidCode(FaxPreviewModel.getInstance().response.code)) {
            if (FaxPreviewModel.getInstance().isValidFileUUID()) {
                // The new preview UUID replaces mUUID before the download, so the reloaded PDF is
                // the preview that includes the comments.
                mUUID = FaxPreviewModel.getInstance().response.data.fileUUID;
                downLoadPdfFile(mSavedInstanceState);
                isReloadPdf = true;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isValidAct()) {
            // The editor sees every activity result first. Only request code 0 is treated here as
            // a picked file to upload.
            ZalteroEditorUtil.getInstance().onActivityResult(getAct(), requestCode, resultCode, data);
            if (requestCode == 0) {
                if (data != null) {
                    String path = ImageUtil.getPickerFilePath(data);
                    String name = ImageUtil.getPickerFileName(data);
                    if (!name.isEmpty() && !path.isEmpty()) {
                        try {
                            // The path and name are joined without a separator, so the picker path
                            // must already end with one.
                            new PatientService(getAct()).uploadEFaxFile(new File(path + name),
                                    new CallBack(this, "eFaxAttachmentCallBack"));
                        } catch (Exception e) {
                            Logger.logException(e);
                            ToastUtil.getInstance().showToastMsg(getAct(), "Error: " + e.getMessage());
                        }
                    }
                }
            }
        }
    }


    public void eFaxAttachmentCallBack(Object callie, Object model) {
        UploadFileModel.getInstance().setList((UploadFileModel) model);
        // The code is compared as text, so both a numeric 0 and the string "0" count as success. A
        // null code becomes "null" and fails.
        if (("" + UploadFileModel.getInstance().response.code).equalsIgnoreCase
                ("0")) {
            if (UploadFileModel.getInstance().response.data != null) {
                JSONObject attachmentParams = new JSONObject();
                JSONArray jsonArray1 = new JSONArray();
                // The current document UUID goes first and the new attachment second, so the
                // preview merges them in that order.
                jsonArray1.put(mUUID);
                jsonArray1.put(UploadFileModel.getInstance().response.data.attachmentId);
                try {
                    attachmentParams.put("file", jsonArray1.toString());
                    attachmentParams.put("include_cover_page", "0");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                handleProgressBar(true);
                mEFaxService.previewFax(attachmentParams, new CallBack(this, "attachDocumentCallback"), false);
            }
        }
    }

    public void attachDocumentCallback(Object caller, Object model) {
        FaxPreviewModel.getInstance().setList((FaxPreviewModel) model);
        handleProgressBar(false);
        // Reloading needs a live activity. The error toast below is handled separately, so it is
        // shown even when the activity is gone.
        if (isValidAct() && ServiceUtil.isValidCode(FaxPreviewModel.getInstance().response.code)) {
            String uuid = FaxPreviewModel.getInstance().response.data.fileUUID;
            String url = String.format(Urls.readFaxDocumentUrl(), uuid, AppData.getUserToken());
            String filePathAndName = BaseService.getTimeZoneOffSet(url);
            ServiceProgressDialog.showDialogNotCancelable(getAct());
            ZalteRoUtils.downloadPdfFile(getAct(), filePathAndName, false, (viewName, fileFolder) -> {
                ServiceProgressDialog.dismissDialog();
                if (isValidAct()) {
                    String filePath = ZalteRoUtils.getPdfFilePath(getAct());
                    // After the download finishes, the editor reloads from the fixed PDF path that
                    // ZalteRoUtils returns.
                    ZalteroEditorUtil.getInstance().reloadPdfFromPath(filePath);
                }
            });
        }
        if (!ServiceUtil.isValidCode(FaxPreviewModel.getInstance().response.code)) {
            String message = TextUtils.getFormatText(FaxPreviewModel.getInstance().response.message);
            showToast(message);
        }
    }

    private void attachPatientDoc() {
        handleProgressBar(true);
        JSONObject faxParams = FaxUtil.getParametersForDocuments(mSelectedFax, mToFaxNumber, mUUID,
                PdfAttachmentDataModel.getInstance().mAttachmentList);
        mEFaxService.previewFax(faxParams, new CallBack(this, "patientDocAttachCallback"), false);
    }


    public void patientDocAttachCallback(Object caller, Object model) {
        FaxPreviewModel.getInstance().setList((FaxPreviewModel) model);
        handleProgressBar(false);
        if (isValidAct() && ServiceUtil.isValidCode(FaxPreviewModel.getInstance().response.code)) {
            // On success, mUUID now points to the document with the patient records attached.
            mUUID = FaxPreviewModel.getInstance().response.data.fileUUID;
            downLoadPdfFile(mSavedInstanceState);
        }
        if (!ServiceUtil.isValidCode(FaxPreviewModel.getInstance().response.code)) {
            String message = TextUtils.getFormatText(FaxPreviewModel.getInstance().response.message);
            showToast(message);
        }
    }

    /*--------------------------------------------------------------------------------------------
                                TYPEWRITER MODULE(ADD TEXT, DATE & PROFESSIONAL INFO)
    --------------------------------------------------------------------------------------------*/

    /**
     * Used to provide type writer to edit in pdf document
     */
    private void openTypeWriterModule() {
        ZalteroEditorUtil.getInstance().loadTypeWriterModule(new AppBaseEventListener() {
            @Override
            public void onTypeWriterViewClick(EditText editText, String text, PointF touchPoint) {
                // Concatenating with "" turns a null text into the literal "null", which has
                // length 4. This means mText is never null inside the delayed block.
                String mText = "" + text;
                mTouchPoint = touchPoint;
                Logger.log("text: " + text);
                editText.setTag("tag_typewriter_text");
                if (mHandler != null) {
                    // The replay is posted with a delay and reads mTouchPoint when it runs, not
                    // the value captured here. If mHandler is null, the tap is never replayed.
                    mHandler.postDelayed(() -> {
                        Logger.log("Text Length == " + mText.length());
                        // Integer division by 40 counts only full 40-character lines, so any text
                        // shorter than 40 characters gives 0 lines. The factor below is then 0 and
                        // the replayed tap lands at Y = 0.
                        int no_of_lines = mText.length() / 40;
                        // The Y offset scales with the line count. For example, 85 characters give
                        // 2 lines and a factor of 5.0, so a tap at y = 100 is replayed at y = 500.
                        touchPointY = mTouchPoint.y * (no_of_lines * 2.5f);
                        PointF touch_point = new PointF(mTouchPoint.x, touchPointY);
                        // The same point is passed as both source and destination, so touch_point
                        // holds page-view coordinates after this call.
                        ZalteroEditorUtil.getInstance().convertDisplayViewPtToPageViewPt(touch_point, touch_point, getCurrentPage());
                        if (isValidTypeWriter()) {
                            ZalteroEditorUtil.getInstance().getTypeWriterHandler().onSingleTapOrLongPress(getCurrentPage(), touch_point);
                        }
                    }, 450);
                }
            }

            @Override
            public void onAnnotAdded(RectF rectF) {
                mRectText = rectF;
                // When isAddSign is set, adding a text annotation immediately opens the sign
                // module.
                if (isAddSign) {
                    openSignModule();
                }
            }
        }, getOnAnnotEditListener, baseMenuTypeWriterEventListener);
    }

    private boolean isAddSign;

    private void openTypeWriterForAddingDate() {
        ZalteroEditorUtil.getInstance().loadTypeWriterModule(new AppBaseEventListener() {
            @Override
            public void onTypeWriterViewClick(EditText editText, String text, PointF touchPoint) {
                String mText = "" + text;
                mTouchPoint = touchPoint;
                editText.setTag("tag_typewriter_date");
                if (mHandler != null) {
                    mHandler.postDelayed(() -> {
                        int no_of_lines = mText.length() / 40;
                        touchPointY = mTouchPoint.y * (no_of_lines * 2.5f);
                        PointF touch_point = new PointF(mTouchPoint.x, touchPointY);
                        ZalteroEditorUtil.getInstance().convertDisplayViewPtToPageViewPt(touch_point, touch_point, getCurrentPage());
                        if (isValidTypeWriter()) {
                            ZalteroEditorUtil.getInstance().getTypeWriterHandler().onSingleTapOrLongPress(getCurrentPage(), touch_point);
                        }
                        // Once the date has been replayed, the date-picker listener is cleared so
                        // later date picks do not reach this typewriter.
                        DateTimePickerUtil.getInstance().setOnDateSetCustomListener(null);
                    }, 200);
                }
            }

            @Override
            public void onAnnotAdded(RectF rectF) {
                mRectText = rectF;
                // This copies the four edges into a new rect, so mDateRect keeps the date bounds
                // even if rectF is later reused.
                mDateRect = new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
                if (isAddSign) {
                    openSignModule();
                }
            }
        }, getOnAnnotEditListener, baseMenuTypeWriterEventListener);
    }


    private void openTypeWriterForAddingProInfo() {
        ZalteroEditorUtil.getInstance().loadTypeWriterModule(new AppBaseEventListener() {
            @Override
            public void onTypeWriterViewClick(EditText editText, String text, PointF touchPoint) {
                String mText = "" + text;
                mTouchPoint = touchPoint;
                editText.setTag("tag_typewriter_pro_info");
                if (mHandler != null) {
                    mHandler.postDelayed(() -> {
                        int no_of_lines = mText.length() / 40;
                        touchPointY = mTouchPoint.y * (no_of_lines * 2.5f);
                        PointF touch_point = new PointF(mTouchPoint.x, touchPointY);
                        ZalteroEditorUtil.getInstance().convertDisplayViewPtToPageViewPt(touch_point, touch_point, getCurrentPage());
                        if (isValidTypeWriter()) {
                            ZalteroEditorUtil.getInstance().getTypeWriterHandler().onSingleTapOrLongPress(getCurrentPage(), touch_point);
                        }
                    }, 450);
                }
            }

            @Override
            public void onAnnotAdded(RectF rectF) {
            }
        }, getOnAnnotEditListener, baseMenuTypeWriterEventListener);
    }

    private void toggleAnnotView(boolean value) {
        if (value) {
            // This hides the bottom buttons that come from the Zaltero UI extensions resources while
            // the app's annotation bar is visible.
            mAQuery.id(com.zaltero.uiextensions.R.id.ll_bottom_buttons).gone();
            mAQuery.id(R.id.ll_annot).visible();
            mAQuery.id(R.id.btn_annot_paste_n_sign).visible();
            // While text is being edited, the paste-and-sign button stays hidden even though the
            // annotation bar is shown.
            if (isTextEdit) {
                mAQuery.id(R.id.btn_annot_paste_n_sign).gone();
            }
        } else {
            mAQuery.id(com.zaltero.uiextensions.R.id.ll_bottom_buttons).visible();
            mAQuery.id(R.id.ll_annot).gone();
        }
        // Dictation follows the annotation bar: it is enabled when the bar opens and closed when
        // the bar closes.
        toggleNuance(value, false);
    }

    private void toggleNuance(boolean value, boolean isAdditionalComment) {
        if (value) {
            // The flag is cleared right away. Dictation is attached to the chosen field only after
            // the 200 ms delay, and isDragonShow becomes true only then.
            mIsNuanceEnable = false;
            mUiHandler.postDelayed(() -> {
                if (isAdditionalComment) {
                    enableSpeechViewDelay(mEtAdditionalComment);
                } else {
                    enableSpeechViewDelay(edtAnnot);
                }
                isDragonShow = true;
            }, 200);

        } else {
            NuanceUtil.getInstance().close();
            isDragonShow = false;
        }
    }
}
