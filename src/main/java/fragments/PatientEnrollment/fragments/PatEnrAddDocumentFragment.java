/*
 * Lets the user assemble a list of documents, each with a title, an optional description and an
 * uploaded attachment, and hand the list to the shared AddPatEnrollmentDocumentsModel on Save. The
 * add menu action or a row's edit icon opens a dialog. Choosing an attachment there returns
 * through onActivityResult or captureImage, and both paths start an upload. The upload callback
 * stores the returned attachment id and mime type in fields, and the dialog's OK button needs that
 * id before saveAttachmentData adds or updates an item. notifyContactsAdapter rebuilds the list
 * view after each change. The attachment fields and aQuery are shared between the open dialog and
 * the upload callback, so they always refer to the most recently opened dialog.
 */
package fragments.PatientEnrollment.fragments;

import activities.DocToMeApplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.PatientEnrollment.models.AddPatEnrollmentDocumentsModel;
import fragments.PatientEnrollment.models.PatEnrDocumentItemModel;

import interfaces.CaptureImageListener;

import java.io.File;
import java.util.ArrayList;

import models.UploadFileModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.FeedService;

import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ImageCaptureUtil;
import util.utilities.ImageUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class PatEnrAddDocumentFragment extends CCMWizardBaseFragment implements View.OnClickListener, CaptureImageListener {

    /**
     * Re-created by every showAddDocumentDialog call and cleared again by saveAttachmentData.
     */
    private EditText mDocTitleEt, mDescriptionEt;
    /**
     * Bound to the view of the currently open dialog, not to the fragment layout. The upload and
     * capture code writes into that dialog through it.
     */
    private AQuery aQuery;

    /**
     * Attachment state filled by the upload callback or by an edited item, and read when OK is
     * pressed. mUploadFileName starts as NONE, the same value the remove icon resets these fields
     * to.
     */
    private String imageAttachmentId, mUploadFileName = NONE, imageAttachmentMimeType;
    private ProgressBar progressBar;
    private File mTempImageFile;

    /**
     * Documents added on this screen only. They reach AddPatEnrollmentDocumentsModel only when the
     * fragment's Save button is pressed.
     */
    private final ArrayList<PatEnrDocumentItemModel> documentsList = new ArrayList<>();
    public PatEnrAddDocumentFragment() {
        // Required empty public constructor
    }


    /**
     * Creates the fragment with an empty arguments Bundle.
     */
    public static PatEnrAddDocumentFragment newInstance() {
        PatEnrAddDocumentFragment fragment = new PatEnrAddDocumentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pat_enr_add_document, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery wraps the activity and drives the fragment's own Cancel and Save buttons and the
        // list. aQuery is kept for the dialog.
        mAQuery = new AQuery(getActivity());
        initViews();
        notifyContactsAdapter();
    }

    private void initViews() {
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnSave).clicked(this);
    }


    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText(getStr(R.string.add_documents));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideTitleBarBelowTv();

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel leaves the shared model unchanged. Save copies the local list into the model
        // first and then pops back.
        if (id == R.id.btnCancel) {
            onCustomBackPress();
        } else if (id == R.id.btnSave) {
            saveDataIntoModel();
            popupBack();
        }
    }

    private void saveDataIntoModel() {
        // addAll appends, so documents already held by the singleton stay, and each call adds the
        // whole local list again.
        AddPatEnrollmentDocumentsModel.getInstance().documentsList.addAll(documentsList);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops menu items contributed elsewhere, so only add_menu's items show
        // while this fragment owns the menu.
        menu.clear();
        inflater.inflate(R.menu.add_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_add) {
            showAddDocumentDialog(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens the add or edit dialog. A null itemData starts an empty form, while a non-null one
     * pre-fills the form from that item and updates it in place when OK is pressed.
     */
    private void showAddDocumentDialog(PatEnrDocumentItemModel itemData) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        final View view = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.add_pat_enr_attachment_rv_item, null, false);
        builder.setView(view);
        // Repointing aQuery here makes later upload progress, capture results and the callback
        // update this dialog's views.
        aQuery = new AQuery(view);
        Dialog dialog = builder.create();

        aQuery.id(R.id.tvDialogTitle).text("Add Document");
        // The chosen file comes back later through onActivityResult or captureImage, not through
        // this lambda.
        aQuery.id(R.id.tvAttachImage).clicked(v -> {
            ImageUtil.showAttachmentDialog(getAct(), true, false, false);
        });

        // Clears the attachment state so that OK rejects the form until a new file is uploaded,
        // and restores the attach prompt.
        aQuery.id(R.id.crossImgV).clicked(v -> {
            mTempImageFile = null;
            imageAttachmentId = NONE;
            mUploadFileName = NONE;
            imageAttachmentMimeType = NONE;
            aQuery.id(R.id.crossImgV).invisible();
            aQuery.id(R.id.tvAttachImage).visible();
            aQuery.id(R.id.rlAttachedImage).gone();
        });

        mDocTitleEt = Util.getFloatingLabelInput(aQuery, getStr(R.string.title), R.id.edt_doc_title, 0, true);
        // The description input is limited to 1000 characters, and the title input is created with
        // a 0 limit.
        mDescriptionEt = Util.getCommentLayoutWithFixedLength(aQuery, getStr(R.string.description), R.id.edt_doc_desc, 1000, false);
        LinearLayout llAttachedImage = (LinearLayout) aQuery.id(R.id.attachmentLayout).getView();
        progressBar = llAttachedImage.findViewById(R.id.connectProgressBar);
        progressBar.setMax(100);

        // When editing, the item's uuid becomes imageAttachmentId, so OK passes the attachment
        // check without a new upload. The progress bar is shown full.
        if (itemData != null) {
            mDocTitleEt.setText(itemData.title);
            mDescriptionEt.setText(itemData.description);
            imageAttachmentId = itemData.uuid;
            imageAttachmentMimeType = itemData.mimeType;
            aQuery.id(R.id.tvAttachImage).gone();
            aQuery.id(R.id.rlAttachedImage).visible();
            aQuery.id(R.id.extImgV).image(ImageUtil.getImgResource(itemData.fileTitle));
            aQuery.id(R.id.attachmentNameTv).text(itemData.fileTitle);
            aQuery.id(R.id.crossImgV).visible();
            if (progressBar != null)
                progressBar.setProgress(100);
        }

        aQuery.id(R.id.btnCancel).clicked(v -> {
            KeyBoardUtil.hideKeyboardView(view);
            dialog.dismiss();
        });

        // The title is checked before the attachment, so a form missing both shows only the
        // invalid-title toast. Only a form that passes both checks is saved, the dialog is closed
        // and the list is redrawn.
        aQuery.id(R.id.btnSave).text(getStr(com.zaltero.sdk.R.string.ok)).clicked(v -> {
            if (!TextUtils.isValidEtString(mDocTitleEt)) {
                showToast(getStr(R.string.invalid_title));
            } else if (!isTextValid(imageAttachmentId)) {
                showToast(getStr(R.string.no_attachments_msg));
            } else {
                KeyBoardUtil.hideKeyboardView(view);
                saveAttachmentData(itemData);
                dialog.dismiss();
                notifyContactsAdapter();
            }
        });

        // Back presses and outside touches cannot close the dialog, only its Cancel and OK
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        DialogUtil.show(dialog, getAct());
    }


    /**
     * Rebuilds the list by installing a new adapter over documentsList on each call, rather than
     * notifying an existing one.
     */
    private void notifyContactsAdapter() {
        RecyclerView recyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        if (ListUtil.isValidList(documentsList)) {

            recyclerView.setAdapter(new RecyclerViewAdapter<PatEnrDocumentItemModel>(documentsList) {
                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                    View view = ListItemUtil.getInflatedLayout(getAct(),
                            R.layout.pat_enr_add_document_layout, parent);
                    return new AttachmentView(view);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder holder, PatEnrDocumentItemModel itemData) {
                    AttachmentView aView = (AttachmentView) holder;
                    aView.fileNameTv.setText(itemData.fileTitle);
                    aView.extImgV.setImageResource(ImageUtil.getImgResource(itemData.fileTitle));
                    aView.titleTv.setText(itemData.title);
                    // Both optional blocks are hidden first and shown again only for valid values,
                    // so a reused holder never keeps the previous row's description or date.
                    goneViews(aView.descLayout, aView.dateLayout);
                    if (isTextValid(itemData.description)) {
                        showViews(aView.descLayout);
                        aView.descriptionTv.setText(itemData.description);
                    }
                    if (isTextValid(itemData.date)) {
                        showViews(aView.dateLayout);
                        aView.tvDate.setText(DateTimeUtil.getDisplayDateF(itemData.date));
                    }

                    // Marking forEdit tells saveAttachmentData that this instance is already in
                    // documentsList and must not be added again.
                    aView.editImgV.setOnClickListener(v -> {
                        itemData.forEdit = true;
                        showAddDocumentDialog(itemData);
                    });
                    // The item is removed only after the confirmation result is accepted, and the
                    // list is then rebuilt.
                    aView.crossImgV.setOnClickListener(v -> {
                        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM,
                                "Are you sure you want to delete this attachment", result -> {
                                    if (DialogUtil.isAccept(result)) {
                                        documentsList.remove(itemData);
                                        notifyContactsAdapter();
                                    }
                                });
                    });
                }
            });

            RecyclerViewUtil.setRecyclerSetting(getAct(), recyclerView);
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            // With no documents the adapter is removed and the empty view shows the prompt text.
            recyclerView.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, getStr(R.string.no_documens_add_new));
        }
    }


    /**
     * Copies the dialog's fields and the current attachment state into the item, creating a new
     * item when itemData is null.
     */
    private void saveAttachmentData(PatEnrDocumentItemModel itemData) {
        if (itemData == null) {
            itemData = new PatEnrDocumentItemModel();
            itemData.forEdit = false;
        }

        itemData.description = TextUtils.getFieldText(mDescriptionEt);
        itemData.title = TextUtils.getFieldText(mDocTitleEt);
        itemData.uuid = imageAttachmentId;
        itemData.mimeType = imageAttachmentMimeType;
        itemData.fileTitle = mUploadFileName;
        // Only new items are appended, because an edited item is the same instance already held in
        // documentsList. forEdit is then reset so a later edit starts clean.
        if (!itemData.forEdit) {
            documentsList.add(itemData);
        }
        itemData.forEdit = false;
        // The inputs belong to the dialog being closed, and the next dialog assigns new ones.
        mDescriptionEt = null;
        mDocTitleEt = null;

    }




    @Override
    public void showHideKeyboard(boolean show) {
        handleKeyboard(show, R.id.llBottomButtons);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Image capture results reach captureImage only between onResume and onStop.
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);
    }


    @Override
    public void onStop() {
        ImageCaptureUtil.getInstance().setCaptureImageListener(null);
        super.onStop();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the file-picker path. It needs non-empty values from both
        // getPickerFilePath and getPickerFileName.
        if (requestCode == 0) {
            if (data != null) {
                String mPath = ImageUtil.getPickerFilePath(data);
                String mFileName = ImageUtil.getPickerFileName(data);
                if (!mFileName.isEmpty() && !mPath.isEmpty()) {
                    // Image extensions upload with the type "image", and other files upload with
                    // the extension from TextUtils.getExtension.
                    String imgTypeName = ImageUtil.isImageExt(mFileName) ? "image" : TextUtils.getExtension(mFileName);
                    // The File is built by appending the file name to the picker path.
                    uploadImageWithProgress(imgTypeName, new File(mPath + mFileName));
                }
            }
        } else {
            // Any other request code is handed to ImageCaptureUtil along with the dialog's aQuery.
            ImageCaptureUtil.getInstance().handleImageAfterCapture(getAct(), resultCode, requestCode, data, aQuery, R.id.attachedImgView, Util.IMG_WIDTH, Util.IMG_HEIGHT);
        }
        // Runs for every result, whichever branch handled it.
        DocToMeApplication.prefs.enableLockOutFromApp(false);
    }


    @Override
    public void captureImage(File mFile) {
        mTempImageFile = mFile;
        uploadImageWithProgress("image", mFile);
    }

    /**
     * Shows the chosen file in the dialog and starts the upload.
     */
    private void uploadImageWithProgress(String imgTypeName, File mFile) {
        aQuery.id(R.id.tvAttachImage).gone();
        aQuery.id(R.id.rlAttachedImage).visible();
        aQuery.id(R.id.extImgV).image(ImageUtil.getImgResource(mFile.getName()));
        aQuery.id(R.id.attachmentNameTv).text(mFile.getName());
        mUploadFileName = mFile.getName();
        // OK stays disabled until uploadImageFileCallBack reports success, so the form cannot be
        // saved mid-upload.
        aQuery.id(R.id.btnSave).enabled(false);
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setMax(100);
            progressBar.setVisibility(View.VISIBLE);
        }
        aQuery.id(R.id.imageProgressBar).visible();
        FeedService feedService = new FeedService(getAct());
        // CallBack names its target method by string, so renaming uploadImageFileCallBack without
        // changing this string breaks the link.
        feedService.uploadConsentDocument(imgTypeName, mFile,
                new CallBack(this, "uploadImageFileCallBack"), progressBar,
                (bytesRead, contentLength) -> {
                    // Multiplying by 100L first keeps the product in long range. For example, 512
                    // of 2048 bytes gives 51200 / 2048 = 25 percent, which is only logged here.
                    int progressPercentage = (int) ((100L * bytesRead) / contentLength);
                    Logger.log("loading..." + progressPercentage + "::" + contentLength + "::" + bytesRead);
                });
    }

    /**
     * Stores the response in the UploadFileModel singleton and reads the result back from it. On
     * an invalid code it shows the service message, and OK stays disabled until a later upload
     * succeeds.
     */
    public void uploadImageFileCallBack(Object caller, Object m) {
        UploadFileModel.getInstance().setList((UploadFileModel) m);
        if (ServiceUtil.isValidCode(UploadFileModel.getInstance().response.code)) {
            imageAttachmentId = UploadFileModel.getInstance().response.data.attachmentId;
            imageAttachmentMimeType = UploadFileModel.getInstance().response.data.mimeType;
            Logger.log("Image Attachment id : " + imageAttachmentId);
            // Once the server holds the file, the captured image file is deleted.
            ImageCaptureUtil.getInstance().deleteImageFile(getAct());
            onCompleteImageUploading();
        } else {
            showToast(ServiceUtil.getServiceMsg(UploadFileModel.getInstance().response.message));
        }
    }

    /**
     * Re-enables OK and shows the remove icon so the uploaded attachment can be replaced.
     */
    private void onCompleteImageUploading() {
        aQuery.id(R.id.crossImgV).visible();
        aQuery.id(R.id.btnSave).enabled(true);
    }


    /**
     * Holds one document row. Its title, date and description blocks reuse the same label ids, so
     * each lookup is scoped to its own RelativeLayout.
     */
    private class AttachmentView extends RecyclerView.ViewHolder {
        public TextView fileNameTv, descriptionTv, titleTv, tvDate;
        public ImageView extImgV, crossImgV, editImgV;
        public RelativeLayout descLayout, dateLayout;

        public AttachmentView(View view) {
            super(view);
            fileNameTv = ListItemUtil.getTV(view, R.id.attachmentNameTv);
            extImgV = ListItemUtil.getImgV(view, R.id.extImgV);
            crossImgV = ListItemUtil.getImgV(view, R.id.crossImgV);
            editImgV = ListItemUtil.getImgV(view, R.id.editImgV);

            RelativeLayout titleLayout = ListItemUtil.getRelativeLayout(view, R.id.attachmentTitle);
            titleTv = ListItemUtil.getTV(titleLayout, R.id.rightLabelTV);
            ListItemUtil.getTV(titleLayout, R.id.leftLabelTV).setText(getStr(R.string.title));

            dateLayout = ListItemUtil.getRelativeLayout(view, R.id.attachmentDate);
            tvDate = ListItemUtil.getTV(dateLayout, R.id.rightLabelTV);
            ListItemUtil.getTV(dateLayout, R.id.leftLabelTV).setText(getStr(R.string.date));

            descLayout = ListItemUtil.getRelativeLayout(view, R.id.attachmentDesc);
            ListItemUtil.getTV(descLayout, R.id.leftLabelTV).setText(getStr(R.string.description));
            descriptionTv = ListItemUtil.getTV(descLayout, R.id.rightLabelTV);

        }
    }

}
