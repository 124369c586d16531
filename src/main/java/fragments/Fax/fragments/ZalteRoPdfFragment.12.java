package fragments.Fax.fragments;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.zaltero.uiextensions.modules.signature.carecinchModels.CareCinchSignModel;
import com.zaltero.uiextensions.modules.thumbnail.ThumbnailSupport;
import com.koushikdutta.ion.Ion;

import fragments.BaseFragment;
import fragments.Calendar.PdfDocumentAdapter;
import fragments.Fax.draft.DraftListFragment;
import fragments.Fax.listeners.FileDownloadListener;
import fragments.Fax.models.EFaxConsentModel;
import fragments.Fax.models.FaxData;
import fragments.Fax.models.FaxLocalSettingsModel;
import fragments.Fax.models.FaxToListModel;
import fragments.Fax.models.LinkedPagesInfo;
import fragments.Fax.models.MultiTaskDataModel;
import fragments.Fax.models.ProviderInfoModel;
import fragments.Fax.services.EFaxService;
import fragments.Fax.utils.FaxPopupEnum;
import fragments.Fax.utils.FaxUtil;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.Fax.utils.ZalteroActionsEnum;
import fragments.Fax.utils.pdfZalteroUtil.ZalteroEditorUtil;
import fragments.Fax.utils.pdfZalteroUtil.listeners.AppBaseEventListener;
import fragments.TaskAndAlert.TaskAndAlertListFragment;
import fragments.TaskAndAlert.TaskAndAlertUtil;
import fragments.TaskAndAlert.models.AddTaskDataModel;
import fragments.TaskAndAlert.models.FaxDetailModel;
import fragments.TaskAndAlert.models.TaskAndAlertModel;
import fragments.encounter.ShareDataViaFaxFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.prnd.StepProgressBar;
import models.GeneralModel;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.MixPanelAPIUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.volley.ServiceUtil;

public class ZalteRoPdfFragment extends BaseFragment implements View.OnClickListener {

    private StepProgressBar mStepProgressBar;
    private TextView mTvMultiFaxLeft;
    private Button mBtnSkipFax, mBtnSaveAndNext;

    private FileUploadState mFileUploadState;
    private Boolean forPrint = true;
    private boolean isTextEdit = false;
    private String mNavigationDirection = "";

    private EditText edtAnnot;
    private EditText mEtAdditionalComment;
    private CheckBox checkBoxCombineText;

    private int deletedPageIndex;
    private String mEntityID=NONE, mUUID, txtAdditionalComments;
    private JSONObject mFaxParams;

    private int mtotalPageCount;
    private MotionEvent mMotionEventFSignature;
    private PointF mTouchPoint;
    private FaxData mSelectedFax;
    private boolean shouldHideSignTopMenu;
    private int mSelectedFontSize;

    public enum FileUploadState {
        FOR_LINK, FOR_SEND_FAX, FOR_PREVIEW, SEND_AND_LINK, REPLY, FORWARD_SEND, FORWARD_SEND_LINK, SAVE_DRAFT, ADDITION_COMMENTS,
        ATTACH_DATA, DRAFT_SEND, DRAFT_SEND_LINK, TWILIO_CHAT_THREAD, TWILIO_CHAT_THREAD_SEND_LINK, DRAFT_UPDATE, APPROVE_DOCUMENT,
        SAVE_DOCUMENT, SIGN_AND_REPLY, SIGN_AND_ASSIGN, SAVE_AND_EDIT_TASK, SAVE_AND_COMPLETE_TASK, SAVE_FOR_THUMBNAIL_VIEW, FOR_ASSIGN_TASK,
        ATTACH_ENC, ROTATE_PAGES, LINK_MULTIPLE_PATIENTS, CONSENT_DONE
    }

    protected final Handler mUiHandler;
    private boolean isThumbnailView;
    private ThumbnailSupport mThumbnailSupport;
    private EFaxService mEFaxService;

    /**
     * The consent response is stored in the shared model for later reads.
     */
    public void getEFaxConsentCallBack(Object handler, Object object) {
        EFaxConsentModel.getInstance().setList((EFaxConsentModel) object);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_annot_paste:
                MixPanelAPIUtil.getInstance().performEvent(this, ZalteroActionsEnum.PASTE_TW_BTN_CLICK.getTitle());
                // isAddSign must be set before addTextAnnot, which adds plain text here and a
                // signed annotation in the paste-and-sign path.
                isAddSign = false;
                toggleAnnotView(false);
                // An existing text edit reuses the open typewriter, so the module is opened only
                // for new text.
                if (!isTextEdit) {
                    openTypeWriterModule();
                }
                // Font size and box mode are applied before the annotation is added, so the new
                // text uses them. Separate boxes are used unless combine is checked; a missing
                // checkbox counts as unchecked.
                ZalteroEditorUtil.getInstance().setFontSize(mSelectedFontSize);
                ZalteroEditorUtil.getInstance().enableMultiBox(!isCombineBoxChecked());
                addTextAnnot(isTextEdit);
                if (isValidAct()) Util.hideKeyboardOfEditText(edtAnnot, getAct());
                break;
            case R.id.btn_annot_cancel:
                MixPanelAPIUtil.getInstance().performEvent(this, ZalteroActionsEnum.CANCEL_BTN_CLICK.getTitle());
                onAnnotCancelClick();
                break;

            case R.id.btn_annot_paste_n_sign:
                MixPanelAPIUtil.getInstance().performEvent(this, ZalteroActionsEnum.PASTE_SIGN_TW_BTN_CLICK.getTitle());
                openTypeWriterModule();
                ZalteroEditorUtil.getInstance().enableMultiBox(!isCombineBoxChecked());
                ZalteroEditorUtil.getInstance().setFontSize(mSelectedFontSize);
                if (isValidAct()) {
                    // Text and signature are pasted only after the agreement is accepted. The
                    // keyboard is hidden at once, whether or not the user agrees.
                    FaxUtil.showAgreementAlert(getAct(), view -> {
                        isAddSign = true;
                        toggleAnnotView(false);
                        addTextAnnot(false);
                    });
                    Util.hideKeyboardOfEditText(edtAnnot, getAct());
                }
                break;

            case R.id.img_nuance_dialog_arrow:
                MixPanelAPIUtil.getInstance().performEvent(this, ZalteroActionsEnum.TW_DIALOG_HIDE_BTN_CLICK.getTitle());
                toggleAnnotViewForHide(false);
                break;

            case R.id.et_nuance_second:
                MixPanelAPIUtil.getInstance().performEvent(this, ZalteroActionsEnum.TW_DIALOG_SHOW_BTN_CLICK.getTitle());
                toggleAnnotViewForHide(true);
                break;
            case R.id.btn_cancel_additional_comment:
                toggleAdditionalCommentsView(false);
                break;
            case R.id.btn_save_additional_comment:
                // If the field is not valid, the earlier comment text is kept. The state is set
                // before performClickAction so that call runs the additional-comments action.
                if (isValidAddCommentEt()) {
                    txtAdditionalComments = mEtAdditionalComment.getText().toString();
                }
                mFileUploadState = FileUploadState.ADDITION_COMMENTS;
                performClickAction();
                toggleAdditionalCommentsView(false);
                break;
            default:
                break;
        }
    }

    private boolean isCombineBoxChecked() {
        return isValidChBox() && checkBoxCombineText.isChecked();
    }

    /**
     * After a delete, this moves to the page before the removed one. If the first page was
     * removed, it jumps to index mtotalPageCount - 2, which is the new last page when
     * mtotalPageCount still holds the count from before the delete. For example, deleting index 0
     * of 5 pages opens index 3, the last of the 4 left. When a lone page is removed, no page
     * change is made.
     */
    private void updatePageViewAfterDelete() {
        if (deletedPageIndex > 0) {
            ZalteroEditorUtil.getInstance().getPDFViewCtrl().gotoPage(deletedPageIndex - 1);
        } else if (deletedPageIndex == 0 && mtotalPageCount > 1) {
            ZalteroEditorUtil.getInstance().getPDFViewCtrl().gotoPage(mtotalPageCount - 2);
        }
    }

    private void getProviderInfo() {
        // Provider info is fetched only when the cached copy is not valid.
        if (!ProviderInfoModel.getInstance().isValidProInfo()) {
            mEFaxService.getProInfo(new CallBack(this, "getProviderInfoCallback"), false);
        }
    }

    public void getProviderInfoCallback(Object handler, Object object) {
        ProviderInfoModel.getInstance().setList((ProviderInfoModel) object);
        if (ServiceUtil.isValidCode(ProviderInfoModel.getInstance().response.code)) {
            ProviderInfoModel.getInstance().isValidProInfo();
        }
    }

    private void handleProgressBar(boolean show) {
        if (isValidAct()) {
            if (show) ServiceProgressDialog.showProgressBar(getAct(), "");
            else ServiceProgressDialog.dismissProgressBar();
        }
    }

    private void loadSignatureList() {
        if (isValidAct()) {
            CareCinchSignModel.getInstance().clearData();
            FaxUtil.getInstance().loadSignatureList(getAct(), false, null);
        }
    }

    private void showThumbnailDialogForRotation() {
        if (!isValidAct()) return;
        // Any open thumbnail dialog is dismissed first, so only one exists at a time.
        if (mThumbnailSupport != null) mThumbnailSupport.dismiss();
        isThumbnailView = true;
        mThumbnailSupport = ZalteroEditorUtil.getInstance().showThumbnailDialogForRotation(getAct(), setActionBarTitle(), new AppBaseEventListener() {
            @Override
            public void onDialogBackPress() {
                // The flag makes the view restore run once per opened dialog.
                if (isThumbnailView) {
                    changViewsState(false);
                    isThumbnailView = false;
                }
            }

            @Override
            public void onPagesRotation(Object object, boolean clockwise) {
                ArrayList<Integer> rotatedPageIndexes = (ArrayList<Integer>) object;
                // An empty selection sends no request. NONE is sent as the fax id when no fax is
                // selected.
                if (ListUtil.isValidArrayList(rotatedPageIndexes)) {
                    rotatePages(isValidFax() ? mSelectedFax.id : NONE, FaxUtil.getInstance().getRotation(clockwise), ZalteRoUtils.getAttachedPagesString(rotatedPageIndexes));
                }
            }
        });
    }

    private void rotatePages(String faxId, String rotation, String selectedPages) {
        handleProgressBar(true);
        mEFaxService.rotatePage(faxId, rotation, selectedPages, new CallBack(this, "rotatePagesCallback"), false);
    }

    /**
     * The progress bar is dismissed whatever the response was.
     */
    public void rotatePagesCallback(Object handler, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        showToast(Constants.getGeneralMsg());
        handleProgressBar(false);
    }

    private boolean isReviewDocument() {
        return TaskAndAlertUtil.isDirectionReviewDocument(mNavigationDirection);
    }

    private int getCurrentPage() {
        return ZalteroEditorUtil.getInstance().getCurrentPage();
    }

    private boolean isValidTypeWriter() {
        return ZalteroEditorUtil.getInstance().getTypeWriterHandler() != null;
    }

    private boolean isAddSign;

    /**
     * The touch point and event are kept for the delayed paste. The paste is scheduled 300 ms
     * later, and only when a signature list is already loaded; otherwise only the sign module is
     * opened.
     */
    private void onlyAddSignature(PointF touchPoint, MotionEvent motionEvent) {
        Logger.log("LongTabMenuClickListener ====> onDateAndSignItemClick");
        mTouchPoint = touchPoint;
        mMotionEventFSignature = motionEvent;
        isAddSign = false;
        shouldHideSignTopMenu = true;
        openSignModule();
        if (CareCinchSignModel.getInstance().isValidSignList())
            mUiHandler.postDelayed(this::pasteOnlySignature, 300);
    }


    private void updateMultiFaxViewVisibility() {
        // The bar shows only during a multi-task flow with tasks remaining. Save-and-next is
        // offered only for review-document tasks.
        if (isMultipleFaxFlow() && MultiTaskDataModel.getInstance().isValidTaskList()) {
            showView(mAQuery, R.id.rl_multi_fax_view);
            if (AppData.getInstance().isValidTaskDataForDoc() && AppData.getInstance().getTaskDataForDocument().isReviewDocument())
                showViews(mBtnSaveAndNext);
            else goneViews(mBtnSaveAndNext);

            // The step bar runs from the visited count up to the complete size.
            mStepProgressBar.setMax(MultiTaskDataModel.getInstance().getCompleteSize());
            mStepProgressBar.setStep(MultiTaskDataModel.getInstance().getVisitedListSize());
            mTvMultiFaxLeft.setText(MultiTaskDataModel.getInstance().getListSize() + " Left");
            mBtnSkipFax.setOnClickListener(v -> moveToNextFaxForMultiFlow());
            mBtnSaveAndNext.setOnClickListener(v -> {
                // The current Zaltero module is unloaded before the save starts.
                ZalteroEditorUtil.getInstance().unLoadCurrentModule();
                saveDocument();
            });
        } else goneView(mAQuery, R.id.rl_multi_fax_view);
    }

    private void moveToNextFaxForMultiFlow() {
        // The task at index 0 is moved to visited, so the next task to open is again at index 0.
        // When nothing is left, or the next task is neither an eFax nor a review document, the
        // multi-task data is cleared and the screen pops back.
        MultiTaskDataModel.getInstance().moveTaskAt0ToVisited();
        if (MultiTaskDataModel.getInstance().isValidTaskList()) {
            TaskAndAlertModel model = (TaskAndAlertModel) MultiTaskDataModel.getInstance().getTaskList().get(0);
            // Thumbnail page indexes belong to the previous document and must not carry over.
            ZalteRoUtils.clearThumbnailIndexList();
            if (TaskAndAlertUtil.isItemEFax(model) || TaskAndAlertUtil.isItemReviewDocument(model)) {
                AddTaskDataModel.getInstance().onClearData();
                // Review-document tasks open their linked eFaxId; eFax tasks open the entityId
                // itself.
                String entityId = model.entityId, faxId = TaskAndAlertUtil.isItemReviewDocument(model) ? model.eFaxId : entityId;
                handleProgressBar(true);
                TaskAndAlertUtil.getInstance().showFaxDetail(getAct(), faxId, model.getUuid(), false, () -> {
                    // This is reset first so an earlier review task is not left attached when the
                    // next task is a plain fax.
                    AppData.getInstance().setTaskDataDocument(null);
                    String direction;
                    if (TaskAndAlertUtil.isItemReviewDocument(model)) {
                        AppData.getInstance().setTaskDataDocument(model);
                        FaxData data = FaxDetailModel.getInstance().response.faxDetailData;
                        // Send settings are cleared before the reply-to fields are filled, so an
                        // earlier fax's recipient is never reused. When replyToShouldBeEmpty is
                        // set, they stay empty.
                        FaxLocalSettingsModel.getInstance().clearOnlySendSettings();
                        if (!data.replyToShouldBeEmpty) {
                            FaxLocalSettingsModel.getInstance().mSendFaxSetting.faxName = data.numberDialedName;
                            FaxLocalSettingsModel.getInstance().mSendFaxSetting.faxNumber = data.number_dialed;
                            FaxLocalSettingsModel.getInstance().taskDocTitle = model.title;
                        }
                        direction = "direction_review_document";
                    } else {
                        AppData.getInstance().setTaskDataFax(model);
                        direction = "direction_alerts_and_task";
                    }
                    handleProgressBar(true);
                    reInvokeZalteroPdfFragment(FaxDetailModel.getInstance().response.faxDetailData, direction);
                });
            } else {
                MultiTaskDataModel.getInstance().onClearData();
                popupBack();
            }
        } else {
            MultiTaskDataModel.getInstance().onClearData();
            popupBack();
        }
    }

    private void reInvokeZalteroPdfFragment(FaxData faxData, String direction) {
        if (faxData == null) {
            popupBack();
            return;
        }
        // The screen is replaced in the container rather than pushed, so walking through many
        // faxes does not grow the back stack. Missing detail data ends the flow with popupBack
        // instead.
        ZalteRoPdfFragment fragment = ZalteRoPdfFragment.newInstance(direction, faxData, mEntityID, faxData.uuid, null, false);
        getParentFragmentManager().beginTransaction().replace(R.id.container, fragment, ZalteRoPdfFragment.class.getName()).commit();
    }

    private void handlePopupForMultiFax(FaxPopupEnum popupType) {
        log("handlePopupForMultiFax :: " + popupType.name());
        if (isMultipleFaxFlow()) {
            moveToNextFaxForMultiFlow();
        } else if (popupType != FaxPopupEnum.SIGN_AND_REPLY && (isFromTaskAndAlerts() || isReviewDocument()) && Util.isCallFragInStack(getAct(), TaskAndAlertListFragment.class.getName())) {
            MultiTaskDataModel.getInstance().onClearData();
            popupUntilPassFrag(TaskAndAlertListFragment.class.getName());
        } else {
            switch (popupType) {
                case SAVE_DRAFT:
                    popupBack();
                    pushScreen(DraftListFragment.newInstance());
                    break;
                case SIGN_AND_REPLY:
                    // The flag stays false until the send screen hands back its params, so
                    // performClickAction sees it set only after compose returns. The recipient
                    // list and attachments are cleared so the previous compose does not leak in.
                    ZalteRoUtils.isRepliedFSign = false;
                    FaxToListModel.getInstance().onClear();
                    SendFaxFragment.mAttachmentList.clear();
                    FaxUtil.invokeSendFaxWListener(getAct(), "COMPOSE", mSelectedFax, mUUID, "direction_task_and_alert", param -> {
                        ZalteRoUtils.isRepliedFSign = true;
                        mFaxParams = (JSONObject) param;
                        performClickAction();
                    });
                    break;
                case TASK_AND_ALERT_REVIEW:
                    popupUntilPassFrag(TaskAndAlertListFragment.class.getName());
                    break;
                case FAX_PARENT:
                    Util.popupUntilPassingFragment(getAct(), FaxParentFragment.class.getName());
                    break;
                default:
                    onCustomBackPress();
                    break;
            }
        }
    }


    private boolean isMultipleFaxFlow() {
        return MultiTaskDataModel.getInstance().isMultiTaskFlow();
    }

    private void downLoadPdfFile(String selectedUUID) {
        String urlString = BaseService.getTimeZoneOffSet(String.format(Urls.getAttachmentUrl(), AppData.getUserToken(), selectedUUID));
        // The dialog cannot be cancelled and is dismissed by the download callback on both the
        // error and success paths.
        ServiceProgressDialog.showDialogNotCancelable(getAct());
        downloadPdfFile(urlString, (msg, valueObject) -> {
            // A non-empty message or a missing file counts as a failure. Success is reported with
            // an empty message.
            if (TextUtils.isValidValues(msg) || valueObject == null)
                ToastUtil.getInstance().showLongToastMsg(getAct(), msg);
            else
                printFile(valueObject);
            ServiceProgressDialog.dismissDialog();
        });
    }

    public void updateEntityDocument(String newUUID, String entityId) {
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("entity", "document");
        hashMap.put("entity_id", entityId);
        hashMap.put("new_doc_uuid", newUUID);
        mEFaxService.updateEntityDocumentUrl(hashMap, new CallBack(this, "updateEntityDocumentCallBack"), true);
    }

    public void updateEntityDocumentCallBack(Object handler, Object object) {

        GeneralModel.getInstance().setList((GeneralModel) object);

        // Concatenating with an empty string turns a null code into the text "null", which never
        // matches "0". For any code other than "0", nothing further happens.
        String successStatus = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;
        if (successStatus.equalsIgnoreCase("0")) {
            // forPrint starts true, so unless changed, a successful update leads to download and
            // print. Otherwise the document goes to the share-via-fax screen.
            if (forPrint)
                downLoadPdfFile(mUUID);
            else
                pushScreen(ShareDataViaFaxFragment.getInstance("LetterDirection", mUUID, null));
        }
    }

    /**
     * This stops silently when the folder is missing and cannot be created. The file goes to one
     * fixed path, so each download overwrites the last.
     */
    private void downloadPdfFile(String urlString, final FileDownloadListener listener) {
        String dirPath = ZalteRoUtils.getDirectoryPath(getAct());
        File folder = new File(dirPath);
        // Stop only when the folder is missing and cannot be created
        boolean isFolderCreated = true;
        if (!folder.exists()) {
            isFolderCreated = folder.mkdirs();
        }
        if (!isFolderCreated) return;
        File pdfFile = new File(ZalteRoUtils.getPdfFilePath(getAct()));
        Logger.log("PDF loader url: " + urlString);
        Ion.with(this)
                .load(urlString)
                .write(pdfFile)
                .setCallback((e, result) -> {
                    if (e == null && result != null) {
                        Logger.log("Downloaded File path === " + result.getAbsolutePath());
                        if (listener != null) listener.onCompleteDownLoad("", result);
                    } else {
                        Logger.logException(e);
                        if (listener != null && e != null) listener.onCompleteDownLoad(e.getMessage(), null);
                    }
                });
    }

    /**
     * Print failures are logged, not shown; the job is named "Document" and uses default
     * attributes.
     */
    private void printFile(File file) {
        PrintManager printManager = (PrintManager) getAct().getSystemService(Context.PRINT_SERVICE);
        try {
            printManager.print("Document", new PdfDocumentAdapter(getAct(), file.getAbsolutePath()), new PrintAttributes.Builder().build());
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * This shows one row per linked patient. It keeps the list it was given, so changes to that
     * list need an adapter notify to appear.
     */
    private class LinkedPatientsRvAdapter extends RecyclerView.Adapter<LinkedPatientsRvAdapter.RowViewHolder> {
        final private ArrayList<LinkedPagesInfo> dataList;

        LinkedPatientsRvAdapter(ArrayList<LinkedPagesInfo> dataList) {
            this.dataList = dataList;
        }

        @Override
        public LinkedPatientsRvAdapter.RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutUtil.getLayoutInflater(getContext()).inflate(R.layout.linked_patients_item, parent, false);
            return new RowViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ZalteRoPdfFragment.LinkedPatientsRvAdapter.RowViewHolder holder, int position) {
            LinkedPagesInfo linkedPagesInfo = dataList.get(position);
            holder.tvPatientName.setText("Patient: " + TextUtils.getFormatText(linkedPagesInfo.patientName));
            holder.tvLinkedPages.setText("Pages: " + TextUtils.getFormatText(linkedPagesInfo.pages));
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        class RowViewHolder extends RecyclerView.ViewHolder {
            TextView tvPatientName, tvLinkedPages;

            RowViewHolder(View itemView) {
                super(itemView);
                tvPatientName = itemView.findViewById(R.id.tv_patient_name);
                tvLinkedPages = itemView.findViewById(R.id.tv_linked_pages);
            }
        }
    }
}
