/*
 * Runs the documents step of a patient enrollment wizard. Documents are kept in a shared singleton
 * list. The step shows that list, takes a photo from the camera, uploads it while a dialog shows
 * progress, and then adds the photo with a title and description to the list. A camera result goes
 * through captureImage, then showAddDocumentDialog, which starts the upload, then
 * uploadImageFileCallBack, which stores the attachment id, and then the dialog's Save button,
 * which builds the list item. When the step is verified, the list is posted with the enrollment
 * uuid, and the wizard moves on after success or at once if the list is empty.
 */
package fragments.PatientEnrollment.fragments;

import activities.DocToMeApplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.stepstone.stepper.VerificationError;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.Documents.DocumentsUtil;
import fragments.PatientEnrollment.Services.PatientEnrollmentWizardService;
import fragments.PatientEnrollment.models.AddPatEnrollmentDataModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentDocumentsModel;
import fragments.PatientEnrollment.models.PatEnrDocumentItemModel;
import fragments.PatientEnrollment.utils.PatEnrollmentFragListener;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;

import interfaces.CaptureImageListener;

import java.io.File;

import models.UploadFileModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.FeedService;

import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.ImageCaptureUtil;
import util.utilities.ImageUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class PatEnrollmentDocumentsFragment extends CCMWizardBaseFragment
        implements PatEnrollmentFragListener, CaptureImageListener {

    private RecyclerView mDocumentRv;
    private AQuery mDialogQuery;
    private File mTempImageFile;
    private String mUploadFileName = NONE;
    private ProgressBar progressBar;
    private boolean mUploadingFile;
    private String imageAttachmentId, imageAttachmentMimeType;
    /**
     * Created in onCreate, so it already exists when verifyStep calls handleSaveClick.
     */
    private PatientEnrollmentWizardService mPatEnrollmentWizardService;

    //region life cycle

    public static PatEnrollmentDocumentsFragment newInstance() {
        return new PatEnrollmentDocumentsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPatEnrollmentWizardService = new PatientEnrollmentWizardService(getAct());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pat_enrollment_document_list, container, false);
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is sized to leave room for the floating add button, and tapping that button
        // opens the camera.
        mDocumentRv = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);
        RecyclerViewUtil.setFloatingListener(mAQuery, view1 -> handleAddNewDocClick());
        setAdapter();
    }
    //endregion

    private void handleAddNewDocClick() {
        // Only the camera is offered, and the result comes back through onActivityResult.
        ImagePicker.with(getAct())
                .cameraOnly()
                .start();
    }

    /**
     * Builds a new adapter each time the list changes, so every add or delete must call this
     * again. An empty list removes the adapter and shows the "add new" empty text instead.
     */
    private void setAdapter() {
        if (ListUtil.isValidList(getAddModel().documentsList)) {
            mDocumentRv.setAdapter(new RecyclerViewAdapter<PatEnrDocumentItemModel>
                    (getAddModel().documentsList) {
                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                    View v = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.pat_enr_doc_list_item, parent, false);
                    return new DocumentItemHolder(v);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder holder, PatEnrDocumentItemModel documentData) {
                    DocumentItemHolder documentHolder = (DocumentItemHolder) holder;
                    if (TextUtils.isTextValid(documentData.title)) {
                        String docTitle = documentData.title;
                        documentHolder.tvDocumentTitle.setText(docTitle);
                    }
                    if (TextUtils.isValidValues(documentData.description)) {
                        showViews(documentHolder.tvDocComments);
                        String comment = TextUtils.getValidText(documentData.description);
                        documentHolder.tvDocComments.setText(comment);
                    } else {
                        goneViews(documentHolder.tvDocComments);
                    }
                    // The thumbnail is loaded by the document's uuid, with a placeholder shown
                    // until it arrives.
                    downloadImageFromUuidIntoImgV(documentData.uuid, documentHolder.imgType, R.drawable.ic_image_placeholder);
                    holder.itemView.setOnClickListener(v -> DocumentsUtil.invokePreviewDocs(getAct(), NONE, documentData.title, documentData.mimeType, documentData.uuid));

                    // A long press opens a dialog with a single option, and index 0 is that delete
                    // option. Returning true consumes the press, so the tap's preview does not
                    // also open.
                    holder.itemView.setOnLongClickListener(v -> {
                        String[] itemDialogArr = {getString(R.string.delete_document)};
                        DialogUtil.showOptionDialog(getActivity(), "", itemDialogArr, position -> {
                            if (position == 0) {
                                performDeleteDocument(documentData);
                            }
                        });
                        return true;
                    });
                }
            });
            Util.setListViewEmptyViewText(mAQuery, NONE);
            RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mDocumentRv);
        } else {
            mDocumentRv.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, getStr(R.string.no_documens_add_new));
        }
    }

    /**
     * Removes the item from the shared model first and then rebuilds the adapter so the list
     * matches it.
     */
    private void performDeleteDocument(PatEnrDocumentItemModel documentData) {
        if (documentData != null) {
            getAddModel().deleteDocument(documentData);
            setAdapter();
        }
    }

    /**
     * Documents item holder
     */

    private class DocumentItemHolder extends RecyclerView.ViewHolder {
        TextView tvDocumentTitle, tvDocComments;
        ImageView imgType;

        DocumentItemHolder(View view) {
            super(view);
            tvDocumentTitle = view.findViewById(R.id.tv_title);
            tvDocComments = view.findViewById(R.id.tv_description);
            imgType = view.findViewById(R.id.imgDocType);
        }
    }

    //region getters
    private AddPatEnrollmentDocumentsModel getAddModel() {
        // Every read here goes to the same singleton list that handleSaveClick sends.
        return AddPatEnrollmentDocumentsModel.getInstance();
    }
    //endregion

    @Override
    public void saveDataInModel() {

    }

    @Override
    public void setAdapterOnSelected() {

    }

    /**
     * Starts the save and always returns a non-null error, so the stepper does not advance by
     * itself. The move to the next step happens only in onDataSaved.
     */
    @Override
    public VerificationError verifyStep() {
        handleSaveClick();
        return new VerificationError("");
    }

    /**
     * Sends a body of the form {"uuid": enrollment uuid, "documents": [items]}. With an empty list
     * no request is made and the step completes at once. If building the JSON throws, the error is
     * only logged and the step does not advance.
     */
    private void handleSaveClick() {
        if (ListUtil.isValidList(AddPatEnrollmentDocumentsModel.getInstance().documentsList)) {
            try {
                JSONObject mainObj = new JSONObject();
                mainObj.put("uuid",AddPatEnrollmentDataModel.getInstance().getUuid());
                mainObj.put("documents",GsonUtil.getJSONArr(AddPatEnrollmentDocumentsModel.getInstance().documentsList));
                mPatEnrollmentWizardService.saveDocuments(mainObj,new CallBack(this, "addPatientDocumentsCallback"),true);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }else {
            onDataSaved();
        }
    }

    /**
     * Its name is given as a string to the CallBack in handleSaveClick, so its name and signature
     * must match that string. The toast runs whether or not the save succeeded.
     */
    public void addPatientDocumentsCallback(Object caller, Object data) {
        boolean isSuccess = parseGenModel(data);
        if (isSuccess) {
            onDataSaved();
        }
        showToast(Constants.getGeneralMsg());
    }

    /**
     * Adds the Summary tile, records Documents as the current step, marks it complete, and only
     * then moves forward.
     */
    public void onDataSaved() {
        PatientEnrollmentUtil.getInstance().addNextTile("Summary");
        PatientEnrollmentUtil.getInstance().updateRPMStep("Documents");
        markPatEnrollmentStepCompleted(true);
        moveToNextStepForPatEnr();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result with data turns the returned Uri's path into a File and hands it to
        // captureImage. An error result shows the picker's message, and any other code counts as a
        // cancel.
        if(resultCode == Activity.RESULT_OK) {
            if(data != null) {
                Uri imgUri = data.getData();
                captureImage(new File(imgUri.getPath()));
            }
        }else if(resultCode == ImagePicker.RESULT_ERROR) {
            showToast(ImagePicker.getError(data));
        } else {
            showToast("Task Cancelled");
        }
        // Runs for every result code, including errors and cancels.
        DocToMeApplication.prefs.enableLockOutFromApp(false);
    }

    //region file attachment
    private void uploadImageWithProgress(String uploadFileType, File mFile) {
        mDialogQuery.id(R.id.tvAttachImage).gone();
        mDialogQuery.id(R.id.rlAttachedImage).visible();
        mDialogQuery.id(R.id.extImgV).image(R.drawable.ic_image_placeholder);
        mDialogQuery.id(R.id.attachmentNameTv).text(mFile.getName());
        this.mUploadFileName = mFile.getName();

        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setMax(100);
            progressBar.setVisibility(View.VISIBLE);
        }

        mDialogQuery.id(R.id.imageProgressBar).visible();

        mUploadingFile = true;
        FeedService mFeedService = new FeedService(getAct());
        mFeedService.uploadConsentDocument(uploadFileType,mFile, new CallBack(this, "uploadImageFileCallBack"), progressBar ,
                (current, total) -> Logger.log("loading..."+(int)(current*100/total) +"::"+ total + "::" + current)
        );
    }

    /**
     * captureImage passes null for itemData, which makes this a new document. Each call replaces
     * mDialogQuery, so the upload and its callback always update the most recent dialog. The
     * upload starts after the dialog is shown.
     */
    private void showAddDocumentDialog(PatEnrDocumentItemModel itemData,
                                       String uploadFileType, File mFile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View v = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.pat_enr_add_document_item, null, false);
        builder.setView(v);
        mDialogQuery = new AQuery(v);
        final Dialog dialog = builder.create();
        // Tapping the attach label opens the attachment chooser.
        mDialogQuery.id(R.id.tvAttachImage).clicked(view1 -> {
            ImageUtil.showAttachmentDialog(getAct(),true,false, false);
        });

        // Cleared so that an id from an earlier dialog cannot satisfy this dialog's attachment
        // check.
        imageAttachmentId = NONE;

        // Removing the attachment clears its id, name and type, so Save is refused until a new
        // file is attached.
        mDialogQuery.id(R.id.crossImgV).clicked(view1 -> {
            mTempImageFile = null;
            imageAttachmentId = NONE;
            mUploadFileName = NONE;
            imageAttachmentMimeType = NONE;
            mDialogQuery.id(R.id.crossImgV).invisible();
            mDialogQuery.id(R.id.tvAttachImage).visible();
            mDialogQuery.id(R.id.rlAttachedImage).gone();
        });

        EditText edtTitle = Util.getFloatingLabelInput(mDialogQuery, getStr(R.string.title), R.id.edt_doc_title, 0, true);
        EditText edtDesc = Util.getCommentLayoutWithFixedLength(mDialogQuery, getStr(R.string.description), R.id.edt_doc_desc, 1000, false);
        LinearLayout imgDialog = (LinearLayout) mDialogQuery.id(R.id.attachmentLayout).getView();
        // This bar lives inside the dialog and is handed to the upload service to show progress.
        progressBar = imgDialog.findViewById(R.id.connectProgressBar);
        progressBar.setMax(100);

        // Fills the fields from an existing item and treats its stored uuid as an attachment that
        // is already uploaded.
        if (itemData != null) {
            edtTitle.setText(itemData.title);
            edtDesc.setText(itemData.description);
            imageAttachmentId = itemData.uuid;
            imageAttachmentMimeType = itemData.mimeType;
            mDialogQuery.id(R.id.tvAttachImage).gone();
            mDialogQuery.id(R.id.rlAttachedImage).visible();
            mDialogQuery.id(R.id.extImgV).image(ImageUtil.getImgResource(itemData.fileTitle));
            mDialogQuery.id(R.id.attachmentNameTv).text(itemData.fileTitle);
            mDialogQuery.id(R.id.extImgV).getImageView().setImageResource(R.drawable.ic_image_placeholder);
            mDialogQuery.id(R.id.crossImgV).visible();
            if (progressBar != null) {
                progressBar.setProgress(100);
            }
        }

        mDialogQuery.id(R.id.btnCancel).clicked(view12 -> {
            KeyBoardUtil.hideKeyboardView(v);
            dialog.dismiss();
        });

        // Checks run in order: a title is required, then no upload may be running, then an
        // attachment id must be set. The first failing check shows its toast and keeps the dialog
        // open.
        mDialogQuery.id(R.id.btnSave)
                .text(getStr(com.zaltero.sdk.R.string.ok))
                .clicked(view12 -> {
                    final PatEnrDocumentItemModel documentData1 = itemData;
                    if (!TextUtils.isValidEtString(edtTitle)) {
                        showToast(getStr(R.string.invalid_title));
                        return;
                    }
                   else if (mUploadingFile) {
                        showToast(getStr(R.string.uploading_file));
                        return;
                    }
                    else if (!isTextValid(imageAttachmentId)) {
                        showToast(getStr(R.string.no_attachments_msg));
                        return;
                    }
                    KeyBoardUtil.hideKeyboardView(v);

                    PatEnrDocumentItemModel document = documentData1;
                    // A new item is created with forEdit false, so it is added to the list below.
                    // An item with forEdit true is edited in place and not added again. The flag
                    // is then reset to false.
                    if (document == null) {
                        document = new PatEnrDocumentItemModel();
                        document.forEdit = false;
                    }
                    document.description = TextUtils.getFieldText(edtDesc);
                    document.title = TextUtils.getFieldText(edtTitle);
                    document.uuid = imageAttachmentId;
                    document.mimeType = imageAttachmentMimeType;
                    document.fileTitle = mUploadFileName;

                    if(!document.forEdit){
                        getAddModel().documentsList.add(document);
                    }
                    document.forEdit = false;
                    dialog.dismiss();

                    setAdapter();
                });
        // The dialog can close only through Cancel or Save, so the upload state cannot be left
        // behind by tapping outside it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        DialogUtil.show(dialog, getAct());

        uploadImageWithProgress(uploadFileType,mFile);
    }

    /**
     * Stores the response in the UploadFileModel singleton and clears mUploadingFile on both
     * outcomes, so a failed upload no longer blocks Save. On failure imageAttachmentId stays
     * empty, so Save is still refused. On success the captured temp file is deleted through
     * ImageCaptureUtil.
     */
    public void uploadImageFileCallBack(Object caller, Object data) {
        UploadFileModel.getInstance().setList((UploadFileModel) data);
        mUploadingFile = false;
        if (ServiceUtil.isValidCode(UploadFileModel.getInstance().response.code)) {
            imageAttachmentId = UploadFileModel.getInstance().response.data.attachmentId;
            imageAttachmentMimeType = UploadFileModel.getInstance().response.data.mimeType;
            Logger.log("Image Attachment id : " + imageAttachmentId);
            ImageCaptureUtil.getInstance().deleteImageFile(getAct());
            onCompleteImageUploading();
        } else {
            showToast(ServiceUtil.getServiceMsg(UploadFileModel.getInstance().response.message));

        }
    }

    /**
     * Shows the remove button and loads the uploaded image by its new attachment id.
     */
    private void onCompleteImageUploading() {
        mDialogQuery.id(R.id.crossImgV).visible();
        downloadImageFromUuidIntoImgV(imageAttachmentId,
                mDialogQuery.id(R.id.extImgV).getImageView(), R.drawable.ic_image_placeholder);
    }
    //endregion

    @Override
    public void captureImage(File mCaptured) {
        mTempImageFile = mCaptured;
        showAddDocumentDialog(null, "image", mCaptured);
    }

    //region register listeners
    @Override
    public void onResume() {
        super.onResume();
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);
    }
    @Override
    public void onStop() {
        ImageCaptureUtil.getInstance().setCaptureImageListener(null);
        super.onStop();
    }
    //endregion

    @Override
    public void onCustomBackPress() {
        if(PatientEnrollmentUtil.getPatEnrWizardInstance()!=null)
            PatientEnrollmentUtil.getPatEnrWizardInstance().onCustomBackPress();
        else
            super.onCustomBackPress();
    }

}
