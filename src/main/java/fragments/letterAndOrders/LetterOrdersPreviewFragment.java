/*
 * Shows a letter or order template in a rich-text editor so it can be edited, signed or unsigned,
 * saved, printed or shared, with an optional uploaded header image. The arguments from getInstance
 * are read in onCreate, and onViewCreated wires the buttons and loads the template into the
 * editor. Save and Sign write the template and header image into JSON, post it through
 * LetterOrdersService, and completeListCallBack closes the screen when the response is valid.
 * Sharing chains printLetterCallBack into processDataCallback before opening the email/fax screen.
 * An image picked while the fragment is resumed goes through captureImage and
 * uploadImageWithProgress to uploadImageFileCallBack, which stores the attachment id for the next
 * save.
 */
package fragments.letterAndOrders;

import activities.DocToMeApplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.sharedData.ShDataService;
import fragments.CCM.sharedData.ShDataViaEmailFaxFragment;
import fragments.Fax.utils.FaxUtil;
import fragments.letterAndOrders.model.DataPrepareModel;
import fragments.letterAndOrders.model.LetterOrderEditPreviewModel;
import fragments.letterAndOrders.model.LetterPrintModel;

import interfaces.CaptureImageListener;

import java.io.File;

import jp.wasabeef.richeditor.RichEditor;

import models.UploadFileModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.FeedService;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.ImageCaptureUtil;
import util.utilities.ImageUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.volley.ServiceUtil;

public class LetterOrdersPreviewFragment extends BaseFragment implements CaptureImageListener {

    private static final String mEncoding = "UTF-8";
    private static final String minType = "text/html";
    /**
     * Bound to the fragment's root view in onViewCreated, so the image-upload methods that use it
     * need the view to exist.
     */
    private AQuery mAQuery;
    /**
     * The letter being edited, from the "key" argument; its template and isSigned fields are
     * changed in place before each save.
     */
    LetterOrderEditPreviewModel.Data mData;
    private boolean forEdit, scrollerAtEnd;
    private TextView mPreview;
    private LetterOrdersService mLetterOrdersService;
    /**
     * Starts as NONE, and the cross button resets it to NONE; the template header goes into the
     * save JSON only when TextUtils.isTextValid accepts this name.
     */
    private String mUploadFileName = NONE, imageAttachmentId;
    private File mTempImageFile;
    private Bitmap mImageBitmap;
    /**
     * Held only while an upload is in progress and cleared again in uploadImageFileCallBack.
     */
    private CallBack mFileUploadCB = null;
    private RichEditor mEditor;


    /**
     * Passes the letter and the edit flag through the fragment arguments under "key" and "isEdit",
     * which onCreate reads back.
     */
    public static LetterOrdersPreviewFragment getInstance(LetterOrderEditPreviewModel.Data data, Boolean forEdit) {
        LetterOrdersPreviewFragment vp = new LetterOrdersPreviewFragment();
        Bundle b = new Bundle();
        b.putSerializable("key", data);
        b.putBoolean("isEdit", forEdit);
        vp.setArguments(b);
        return vp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the arguments are not valid, mData stays null, and onViewCreated will then fail
        // when it reads mData.isSigned.
        if (isValidArgs()) {
            mData = (LetterOrderEditPreviewModel.Data) getSerialize("key");
            forEdit = getArgBool("isEdit");
            Logger.log("marlow log " + mData);
        }
        mLetterOrdersService = new LetterOrdersService(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.letter_preview_layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Letter Template");
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mAQuery = new AQuery(getActivity(), v);

        mAQuery.id(R.id.btnCancel).clicked(vw -> popupBack());

        Logger.log("value Sign Or not" + TextUtils.getIntToBoolean(mData.isSigned));
        // The label shows the action the button will take: "UnSign" when the letter is signed and
        // "Sign" otherwise.
        mAQuery.id(R.id.btnSave).text(TextUtils.getIntToBoolean(mData.isSigned) ? "UnSign" : "Sign").clicked(vw -> {
            // A signed letter keeps its stored template, because its editor content came from
            // loadData and not from setHtml. An unsigned letter takes the editor's current HTML.
            // The flag is then flipped (1 becomes 0, 0 becomes 1) before posting, so the server
            // gets the new state.
            mData.template = TextUtils.getIntToBoolean(mData.isSigned) ? mData.template : mEditor.getHtml();
            mData.isSigned = !TextUtils.getIntToBoolean(mData.isSigned) ? 1 : 0;
            if (forEdit) {
                editLetterOrdersSignList(true);
            } else {
                addLetterOrdersSignList(true);
            }
        });

        // Same as Sign except that isSigned is not flipped, so the letter is saved in its current
        // signed state.
        mAQuery.id(R.id.btnThree).text("Save").clicked(vw -> {
            mData.template = TextUtils.getIntToBoolean(mData.isSigned) ? mData.template : mEditor.getHtml();
            if (forEdit) {
                editLetterOrdersSignList(true);
            } else {
                addLetterOrdersSignList(true);
            }
        });

        // The attached-image row starts hidden in both cases. Only an unsigned letter gets the
        // attach link and the cross button that removes a chosen image.
        if (TextUtils.getIntToBoolean(mData.isSigned)) {
            mAQuery.id(R.id.rlAttachedImage).visibility(View.GONE);
            mAQuery.id(R.id.tvAttachImage).visibility(View.GONE);
        } else {
            mAQuery.id(R.id.rlAttachedImage).visibility(View.GONE);
            mAQuery.id(R.id.tvAttachImage).visibility(View.VISIBLE);
            mAQuery.id(R.id.tvAttachImage).clicked(view -> ImageCaptureUtil.getInstance().showImagePickerDialog(getAct(), null));
            mAQuery.id(R.id.crossImgV).clicked(view -> {
                mTempImageFile = null;
                // Clearing both the name and the attachment id keeps the next save from sending a
                // template_header.
                imageAttachmentId = mUploadFileName = NONE;
                mAQuery.id(R.id.crossImgV).invisible();
                mAQuery.id(R.id.tvAttachImage).visible();
                mAQuery.id(R.id.rlAttachedImage).gone();
            });
        }


        mEditor = (RichEditor) v.findViewById(R.id.editor);
        mEditor.setEditorFontSize(14);
        mEditor.setSelected(true);
        // A signed letter is loaded as a raw HTML page with loadData. An unsigned one goes through
        // setHtml, which the Sign and Save paths later read back with getHtml.
        if (TextUtils.getIntToBoolean(mData.isSigned)) {
            mEditor.loadData(mData.template, minType, mEncoding);

        } else {
            mEditor.setHtml(mData.template);

        }


        mEditor.setPadding(10, 10, 10, 10);
        mEditor.setPlaceholder("Insert text here...");
        mEditor.setInputEnabled(true);
        mEditor.setClickable(true);

        mPreview = (TextView) v.findViewById(R.id.preview);

        v.findViewById(R.id.action_undo).setOnClickListener(view -> mEditor.undo());

        v.findViewById(R.id.action_redo).setOnClickListener(view -> mEditor.redo());

        v.findViewById(R.id.action_bold).setOnClickListener(new View.OnClickListener() {
            private boolean isChanged;

            @Override
            public void onClick(View view) {
                // Only the button background flips here. The first click sets white_panel_bg, the
                // next sets the cyan card, and so on, while the editor applies bold to the
                // selection.
                v.findViewById(R.id.action_bold).setBackgroundResource(isChanged ? R.drawable.bg_order_reorder_card_cyan : R.drawable.white_panel_bg);
                isChanged = !isChanged;
                mEditor.setBold();
            }
        });

        v.findViewById(R.id.action_italic).setOnClickListener(new View.OnClickListener() {
            private boolean isChanged;

            @Override
            public void onClick(View view) {
                v.findViewById(R.id.action_italic).setBackgroundResource(isChanged ? R.drawable.bg_order_reorder_card_cyan : R.drawable.white_panel_bg);
                isChanged = !isChanged;
                mEditor.setItalic();
            }
        });

        v.findViewById(R.id.action_subscript).setOnClickListener(view -> mEditor.setSubscript());

        v.findViewById(R.id.action_superscript).setOnClickListener(view -> mEditor.setSuperscript());

        v.findViewById(R.id.action_strikethrough).setOnClickListener(view -> mEditor.setStrikeThrough());

        v.findViewById(R.id.action_underline).setOnClickListener(view -> mEditor.setUnderline());

        v.findViewById(R.id.action_heading1).setOnClickListener(view -> mEditor.setHeading(1));

        v.findViewById(R.id.action_heading2).setOnClickListener(view -> mEditor.setHeading(2));

        v.findViewById(R.id.action_heading3).setOnClickListener(view -> mEditor.setHeading(3));

        v.findViewById(R.id.action_heading4).setOnClickListener(view -> mEditor.setHeading(4));

        v.findViewById(R.id.action_heading5).setOnClickListener(view -> mEditor.setHeading(5));

        v.findViewById(R.id.action_heading6).setOnClickListener(view -> mEditor.setHeading(6));

        v.findViewById(R.id.action_indent).setOnClickListener(view -> mEditor.setIndent());

        v.findViewById(R.id.action_outdent).setOnClickListener(view -> mEditor.setOutdent());

        v.findViewById(R.id.action_align_left).setOnClickListener(view -> mEditor.setAlignLeft());

        v.findViewById(R.id.action_align_center).setOnClickListener(view -> mEditor.setAlignCenter());

        v.findViewById(R.id.action_align_right).setOnClickListener(view -> mEditor.setAlignRight());

        v.findViewById(R.id.action_blockquote).setOnClickListener(view -> mEditor.setBlockquote());

        v.findViewById(R.id.action_insert_bullets).setOnClickListener(view -> mEditor.setBullets());

        v.findViewById(R.id.action_insert_numbers).setOnClickListener(view -> mEditor.setNumbers());


        // Opens the dialog that rewrites the template's header-image element.
        v.findViewById(R.id.action_insert_image).setOnClickListener(view -> showImageDetailDialog());

    }


    /**
     * Builds the body for a new letter, including its created and updated audit fields, and posts
     * it to the same sign endpoint that editLetterOrdersSignList uses. The response goes to
     * completeListCallBack.
     */
    private void addLetterOrdersSignList(boolean showProgress) {
        if (mData != null) {
            JSONObject ccj = new JSONObject();
            try {
                ccj.put("created", mData.created);
                ccj.put("created_by", mData.createdBy);
                ccj.put("is_active", 1);
                ccj.put("is_signed", mData.isSigned);
                ccj.put("only_show_in_mapped_modules", false);
                ccj.put("pid", AppData.getInstance().getPatPid());
                ccj.put("practice_id", AppData.getInstance().getPracticeId() );
                // The header JSON is added only after an image has been chosen, because
                // uploadImageWithProgress sets the name.
                if (TextUtils.isTextValid(mUploadFileName))
                    ccj.put("template_header", getImageJson());
                ccj.put("system_generated", "false");
                ccj.put("template", mData.template);
                ccj.put("template_id", mData.templateId);
                ccj.put("template_name", mData.templateName);
                ccj.put("template_type", mData.templateType);
                ccj.put("updated", mData.updated);
                ccj.put("updated_by", mData.updatedBy);
                mLetterOrdersService.getLetterOrderTemplateSign(ccj, new CallBack(this, "completeListCallBack"), showProgress);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Describes the uploaded header as an image at 100% upload progress. attachment_id is null
     * until uploadImageFileCallBack succeeds.
     */
    private JSONObject getImageJson() {
        JSONObject ccj = new JSONObject();
        try {
            ccj.put("type", "image");
            ccj.put("upload_progress", 100);
            ccj.put("attachment_id", imageAttachmentId);
            ccj.put("name", mUploadFileName);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return ccj;
    }

    /**
     * Same body as the add case, but it names the existing letter by document_id and id and leaves
     * out the created and updated fields.
     */
    private void editLetterOrdersSignList(boolean showProgress) {
        if (mData != null) {
            JSONObject ccj = new JSONObject();
            try {
                ccj.put("document_id", mData.documentId);
                ccj.put("id", mData.id);
                ccj.put("is_active", 1);
                ccj.put("is_signed", mData.isSigned);
                ccj.put("only_show_in_mapped_modules", false);
                ccj.put("pid", AppData.getInstance().getPatPid());
                ccj.put("practice_id", AppData.getInstance().getPracticeId() );
                if (TextUtils.isTextValid(mUploadFileName))
                    ccj.put("template_header", getImageJson());
                ccj.put("system_generated", "false");
                ccj.put("template", mData.template);
                ccj.put("template_id", mData.templateId);
                ccj.put("template_name", mData.templateName);
                ccj.put("template_type", mData.templateType);
                mLetterOrdersService.getLetterOrderTemplateSign(ccj, new CallBack(this, "completeListCallBack"), showProgress);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Stores the save response in the shared LetterOrderEditPreviewModel and always shows its
     * message. The screen is left only when the model reports valid data, so after a failed save
     * the user stays with their edits.
     */
    public void completeListCallBack(Object caller, Object result) {
        LetterOrderEditPreviewModel.getInstance().setList((LetterOrderEditPreviewModel) result);
        String responseCode = LetterOrderEditPreviewModel.getInstance().response.code + "";
        showToast(LetterOrderEditPreviewModel.getInstance().response.msg);
        if (LetterOrderEditPreviewModel.getInstance().isValidData()) popupBack();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps the activity's items away; the print/share menu appears only for a
        // signed letter.
        menu.clear();
        if (TextUtils.getIntToBoolean(mData.isSigned))
            inflater.inflate(R.menu.letter_order_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Print needs the letter's uuid; without it the tap does nothing.
        if (item.getItemId() == R.id.action_print) {
            if (TextUtils.isTextValid(mData.uuid)) {
                FaxUtil.invokeZalteroPdf(getAct(), LetterOrdersService.DIRECT_LETTERORDERS,
                        null, mData.documentId, mData.uuid, null, false);
            }
        }
        if (item.getItemId() == R.id.action_share_email) {
            // Sharing starts a chain: fetch the printable letter, then printLetterCallBack
            // prepares share data, then processDataCallback opens the share screen.
            mLetterOrdersService.getPrintLetter(mData.id, mData.pid, new CallBack(this, "printLetterCallBack"), true);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When the print response is valid, sends its data as a "details" array together with the
     * current patient and practice ids. The prepared result goes into DataPrepareModel for
     * processDataCallback.
     */
    public void printLetterCallBack(Object caller, Object result) {
        LetterPrintModel.getInstance().setList((LetterPrintModel) result);
        String responseCode = LetterPrintModel.getInstance().response.code + "";
        if (LetterPrintModel.getInstance().isValidData()) {
            JSONObject ccj = new JSONObject();
            try {
                ccj.put("pid", AppData.getInstance().getPatPid());
                ccj.put("practice_id", AppData.getInstance().getPracticeId() );
                ccj.put("details", GsonUtil.getJSONArr(LetterPrintModel.getInstance().response.data));
                new ShDataService(getAct()).processShareData(ccj, new CallBack(this, "processDataCallback"), DataPrepareModel.getInstance(), true);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void processDataCallback(Object caller, Object result) {
        DataPrepareModel.getInstance().setList((DataPrepareModel) result);
        if (DataPrepareModel.getInstance().isValidData()) {
            // Opens the email/fax share screen, tagged with
            // LetterOrdersService.DIRECT_LETTERORDERS as its source.
            pushScreen(ShDataViaEmailFaxFragment.newInstance(DataPrepareModel.getInstance().setDataTransactionModel(), LetterOrdersService.DIRECT_LETTERORDERS));
        }
    }


    /**
     * Asks for image source, alt text, width and height, then writes them as an img into the
     * template element with id "header-image". The template is parsed from mData.template as it
     * stands when the dialog opens.
     */
    public void showImageDetailDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getAct());
        LayoutInflater layoutInflater = getAct().getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.dialog_letter_order, null);
        alertDialogBuilder.setView(dialogView);
        Dialog dialog = alertDialogBuilder.create();
        AQuery aBase = new AQuery(getAct(), dialogView);
        showView(aBase, R.id.llBottomButtons);


        EditText sourceImageV = Util.getFloatingLabelCommentInput(aBase, "Source", R.id.etSourceImageTv, false);
        EditText disV = Util.getFloatingLabelCommentInput(aBase, "Alternative Distination", R.id.etAlternativeDis, false);
        EditText widthV = Util.getFloatingLabelCommentInput(aBase, "Width", R.id.etWidth, false);
        widthV.setInputType(InputType.TYPE_CLASS_NUMBER);
        EditText heightV = Util.getFloatingLabelCommentInput(aBase, "Height", R.id.etHeight, false);
        heightV.setInputType(InputType.TYPE_CLASS_NUMBER);

        Document doc = Jsoup.parse(mData.template);

        // Holds null when the template has no header-image element. Done then only re-serializes
        // the body without adding an image.
        Element link = doc.selectFirst("#header-image");
        aBase.id(R.id.btnSave).text("Done").clicked(view -> {
            if (link != null)
                link.empty().appendElement("img").attr("src", sourceImageV.getText().toString()).attr("alt", disV.getText().toString())
                        .attr("width", widthV.getText().toString()).attr("height", heightV.getText().toString());
            // The body's inner HTML becomes the new template, so anything Jsoup places in the head
            // is dropped. The editor is reloaded to match.
            mData.template = doc.body().html();
            mEditor.setHtml(mData.template);
            Logger.log("marlow= " + mData.template);
            dialog.dismiss();
        });


        aBase.id(R.id.btnCancel).text(DialogUtil.CANCEL).clicked(view -> {
            dialog.dismiss();
        });


        util.utilities.DialogUtil.show(dialog, getActivity());

    }


    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * Switches the attachment row into upload mode and sets mUploadFileName before the upload
     * finishes. It then uploads the file through FeedService, which drives the progress bar reset
     * here (0 of 100).
     */
    private void uploadImageWithProgress(File f) {
        mAQuery.id(R.id.tvAttachImage).gone();
        mAQuery.id(R.id.rlAttachedImage).visible();
        mAQuery.id(R.id.extImgV).image(ImageUtil.getImgResource(f.getName()));
        mAQuery.id(R.id.attachmentNameTv).text(f.getName());
        mUploadFileName = f.getName();
        LinearLayout llView = (LinearLayout) mAQuery.id(R.id.attachmentLayout).getView();
        ProgressBar pbar = (ProgressBar) llView.findViewById(R.id.connectProgressBar);
        pbar.setProgress(0);
        pbar.setMax(100);
        pbar.setVisibility(View.VISIBLE);
        mAQuery.id(R.id.imageProgressBar).visible();
        mFileUploadCB = new CallBack(this, "uploadImageFileCallBack");
        new FeedService(getAct()).uploadConsentDocument("image", f, mFileUploadCB, pbar, null);
    }

    /**
     * On a valid response code, keeps the server's attachment id for getImageJson, deletes the
     * temporary capture file and shows the cross button. Otherwise it shows the service message.
     * Either way, the pending callback is released.
     */
    public void uploadImageFileCallBack(Object caller, Object result) {
        UploadFileModel.getInstance().setList((UploadFileModel) result);
        if (ServiceUtil.isValidCode(UploadFileModel.getInstance().response.code)) {
            imageAttachmentId = UploadFileModel.getInstance().response.data.attachmentId;
            ImageCaptureUtil.getInstance().deleteImageFile(getAct());
            onCompleteImageUploading();
        } else
            showToast(ServiceUtil.getServiceMsg(UploadFileModel.getInstance().response.message));
        mFileUploadCB = null;
    }

    private void onCompleteImageUploading() {
        mAQuery.id(R.id.crossImgV).visible();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registering only between onResume and onStop means picked images reach this fragment
        // only while it is visible.
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);
    }

    @Override
    public void onStop() {
        ImageCaptureUtil.getInstance().setCaptureImageListener(null);
        super.onStop();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Hands the picker or camera result to ImageCaptureUtil, with -1 and the default image
        // size. It then turns off the app lock-out setting through DocToMeApplication.prefs.
        ImageCaptureUtil.getInstance().handleImageAfterCapture(getAct(), resultCode,
                requestCode, data, mAQuery, -1, Util.IMG_WIDTH, Util.IMG_HEIGHT);
        DocToMeApplication.prefs.enableLockOutFromApp(false);
    }

    @Override
    public void captureImage(File capturedFile) {
        mTempImageFile = capturedFile;
        mImageBitmap = null;
        mImageBitmap = ImageCaptureUtil.getInstance().getBitmapFromFile(capturedFile);
        setImageBitmap();
        uploadImageWithProgress(mTempImageFile);
    }

    private void setImageBitmap() {
        if (mImageBitmap != null) {
            // Posted 450 ms later and scaled to percentages of the screen size from mViewScaler.
            // This replaces the file-type icon that uploadImageWithProgress put in the thumbnail
            // view.
            mUiHandler.postDelayed(() -> mAQuery.id(R.id.extImgV).image(Bitmap.createScaledBitmap(mImageBitmap, mViewScaler.getPixelsFromPercentageOfWidth(Util.D_IMG_WIDTH),
                    mViewScaler.getPixelsFromPercentageOfHeight(Util.D_IMG_HEIGHT), false)), 450L);
        }
    }
}
