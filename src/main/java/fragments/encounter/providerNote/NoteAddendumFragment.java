/*
 * Lets the user add an addendum to an existing encounter note: a visit date and time, an encounter
 * type, a template, a location, free text and file attachments. The EncounterData passed in the
 * arguments seeds the shared AppendEncDataModel singleton once, and every picker then reads from
 * and writes to that singleton. The type and template pickers are chained: in the isSummit()
 * branch the template is picked first and filters the types; otherwise the type filters the
 * templates, and picking the parent clears the child. Attachments are uploaded first and then
 * added to mAttachmentList. Add validates the model, may show a caution dialog listing changes,
 * then hands the attachments and text to CommentDoneListener and closes the screen.
 */
package fragments.encounter.providerNote;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.shareData.fragments.ShDataSelectionFragmentNEW;
import fragments.Inbox.FileAttachmentModel;
import fragments.encounter.models.EncLocation;
import fragments.encounter.models.EncTemplate;
import fragments.encounter.models.EncType;
import fragments.encounter.models.EncounterData;
import fragments.encounter.models.EncounterSettingsModel;
import fragments.encounter.providerNote.models.AppendEncDataModel;
import fragments.encounter.providerNote.smartPhrase.SmartPhraseFragment;

import interfaces.CaptureImageListener;

import java.io.File;
import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ImageCaptureUtil;
import util.utilities.ImageUtil;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.UploadFileUtil;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Handles the Add and Cancel clicks itself and receives camera captures through
 * CaptureImageListener once it is registered with ImageCaptureUtil.
 */
public class NoteAddendumFragment extends BaseFragment implements View.OnClickListener
        , CaptureImageListener {
    private EditText mCommentsEditText;
    private LinearLayout mAttachmentTopLayout;
    private LinearLayout mAttachmentsLayout;
    private CommentDoneListener mListener;
    /**
     * Holds attachments uploaded on this screen plus any preloaded from the shared document list;
     * it is rendered by ImageUtil and cleared when the screen is left through back.
     */
    public ArrayList<FileAttachmentModel> mAttachmentList = new ArrayList<>();
    /**
     * Set only in captureImage and passed as the preview image when an upload completes.
     */
    private Bitmap mImageBitmap;
    /**
     * Written before an upload starts and read in the upload completion callback to name the new
     * attachment.
     */
    private String mUploadFileName = "";

    private EncounterData mEncounterData;
    private EditText mVisitDateTime;
    private AutoCompleteTextView mEncTypeAutoComp, mEncTemplateAutoComp;
    private EditText mLocationEt;


    /**
     * If no listener is set, performSave still hides the keyboard and closes the screen but
     * delivers nothing.
     */
    public void setCommentDoneListener(CommentDoneListener listener) {
        this.mListener = listener;
    }

    /**
     * Stores the encounter under "indexKey", the same key onCreate reads back.
     */
    public static NoteAddendumFragment getInstance(EncounterData data) {
        NoteAddendumFragment fragment = new NoteAddendumFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("indexKey", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mEncounterData = (EncounterData) getSerialize("indexKey");
        }

        populateEditData();
    }

    /**
     * Copies the encounter into the singleton only when it has no valid encounterId yet, so values
     * already in the model (for example after the view is rebuilt) are kept rather than
     * overwritten.
     */
    private void populateEditData() {
        if (!TextUtils.isTextValid(AppendEncDataModel.getInstance().encounterId)) {
            AppendEncDataModel.getInstance().encounterId = mEncounterData.encounter;
            AppendEncDataModel.getInstance().dateOfService = DateTimeUtil.getDisplayDateTimeFAMPM(mEncounterData.date);

            // The location is copied only when both the location object and its separate id are
            // present; the id comes from locationId and the name from the object.
            if (mEncounterData.location != null && isTextValid(mEncounterData.locationId)) {
                AppendEncDataModel.getInstance().encLocation = new EncLocation();
                AppendEncDataModel.getInstance().encLocation.id = mEncounterData.locationId;
                AppendEncDataModel.getInstance().encLocation.name = mEncounterData.location.name;
            }

            // An EncType is built only when both the slug and its title are valid; the same rule
            // applies to the template below.
            if (TextUtils.isValidValues(mEncounterData.encounterType, mEncounterData.encounterTypeTitle)) {
                AppendEncDataModel.getInstance().encType = new EncType(mEncounterData.encounterType, mEncounterData.encounterTypeTitle);
            }

            if (TextUtils.isValidValues(mEncounterData.template, mEncounterData.templateTitle)) {
                AppendEncDataModel.getInstance().encTemplate = new EncTemplate(mEncounterData.template, mEncounterData.templateTitle);
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.note_addendum_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        // In isSummit() mode the two auto-complete fields swap layout ids, so the template field
        // takes the type's slot and the on-screen order flips.
        mVisitDateTime = Util.getDisableFloatingInputOckMed(mAQuery, R.drawable.date_time_ockmed,
                "Encounter Date and Time", R.id.etAppendDateTime, true, null, true);
        mEncTypeAutoComp = util.utilities.autoCompleteTextUtil.AutoCompleteUtil.getFloatingAutoCompleteTvOckMed(mAQuery,
                isSummit() ? R.id.local_auto_append_enc_template : R.id.local_auto_append_enc_type, R.drawable.encounter_type_ockmed,
                "Encounter Type", "Encounter Type", true);

        mEncTemplateAutoComp = AutoCompleteUtil.getFloatingAutoCompleteTvOckMed(mAQuery,
                isSummit() ? R.id.local_auto_append_enc_type : R.id.local_auto_append_enc_template, R.drawable.template_ockmed,
                "Template", "Template", true);

        mLocationEt = Util.getDisableFloatingInputOckMed(mAQuery, R.drawable.location_ockmed,
                "Location", R.id.et_append_location, true, null, false);
        mLocationEt.setOnClickListener(v -> {
            shownLocationDialog();
        });
        mAQuery.id(R.id.et_append_location).clicked(v -> {
            shownLocationDialog();
        });
        // Shows the stored location name, or the placeholder "Location" when none is valid.
        setLocationText();

        // Visit Date
        mVisitDateTime.setText(AppendEncDataModel.getInstance().dateOfService);
        // Both the view and its AQuery id get the same date listener.
        mVisitDateTime.setOnClickListener(dateClickListener);
        mAQuery.id(R.id.etAppendDateTime).clicked(dateClickListener);

        setEncTypeTemplate();

        mCommentsEditText = Util.getFloatingLabelCommentInput(mAQuery, "Addendum Note",
                R.id.comment_note_edit, false);
        // Caps the addendum text at 1000 characters.
        Util.setInputTextLength(mCommentsEditText, 1000);
        mCommentsEditText.setMaxLines(5);

        mAttachmentTopLayout = getLinearLayout(R.id.attachment_layout, mAQuery);
        mAttachmentsLayout = mAttachmentTopLayout.findViewById(R.id.attachments_layout);
        // The attachment dialog's result returns through onActivityResult for picked files or
        // captureImage for camera images.
        mAQuery.id(mAttachmentTopLayout.findViewById(R.id.attach_button)).visible().clicked(v -> {
            ImageUtil.showAttachmentDialog(getActivity(), false, true, false);
        });

        // Preloads documents already chosen in the shared data selection screen into this screen's
        // list.
        if (!ShDataSelectionFragmentNEW.Companion.getDocAttachmentList().isEmpty()) {
            mAttachmentList.addAll(ShDataSelectionFragmentNEW.Companion.getDocAttachmentList());
        }

        // Renders one row per attachment, with mDelListener as each row's delete handler.
        ImageUtil.updateAttachmentViewAll(getAct(), "",
                mAttachmentsLayout, mAttachmentList, mDelListener);


        mAQuery.id(R.id.btnSave).text("Add").clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);


        LinearLayout smartPhraseLayout = getLinearLayout(R.id.smart_phrases_layout, mAQuery);
        // Reuses the attach_button id inside the smart phrase layout as the Smart Phrases button.
        mAQuery.id(smartPhraseLayout.findViewById(R.id.attach_button)).text("Smart Phrases")
                .visible()
                .clicked(view1 -> {
                    SmartPhraseFragment fragment = SmartPhraseFragment.newInstance();
                    fragment.setOnDoneListener(smartPhrase -> {
                        // The phrase is appended to the current text on mUiHandler 450 ms after
                        // the callback, then the cursor is moved to the end of the combined text.
                        mUiHandler.postDelayed(() -> {
                            mCommentsEditText.setText(getFieldText(mCommentsEditText) + smartPhrase);
                            mCommentsEditText.setSelection(mCommentsEditText.getText().length());
                        }, 450);
                    });
                    pushScreen(fragment);
                });
    }


    /**
     * With isSummit() and no valid template, the follow-up template from settings becomes the
     * default, and the type list is filtered by it. Picking a template clears encType and rebuilds
     * the type choices. In the other branch the type list is attached only when settings hold
     * valid encounter types, but the template field is always rebuilt.
     */
    private void setEncTypeTemplate() {

        if (isSummit()) {
            // NONE is the field's initial text when nothing valid is selected.
            String encTemplate = NONE;
            if(!AppendEncDataModel.getInstance().isValidTemplate())
                AppendEncDataModel.getInstance().encTemplate = EncounterSettingsModel.getInstance().getFollowUpTemp();
            if (AppendEncDataModel.getInstance().isValidTemplate())
                encTemplate = AppendEncDataModel.getInstance().encTemplate.toString();

            ArrayList encTemplateList = EncounterSettingsModel.getInstance().getUniqueTempList();
            AutoCompleteUtil.setWithLocalDataOakMed(getAct(), mEncTemplateAutoComp, encTemplateList, encTemplate,
                    obj -> {
                        // selected template
                        AppendEncDataModel.getInstance().encTemplate = (EncTemplate) obj;
                        AppendEncDataModel.getInstance().encType = null;
                        setEncTypeForSummit();

                    });

            setEncTypeForSummit();
        } else {
            String encounterType = getEncType();

            if (EncounterSettingsModel.getInstance().isEncounterTypesValid()) {
            ArrayList encounterTypeList = EncounterSettingsModel.getInstance().response.data.encounterTypes;
            AutoCompleteUtil.setWithLocalDataOakMed(getAct(), mEncTypeAutoComp, encounterTypeList, encounterType,
                    obj -> {
                        // selected encounter type
                        AppendEncDataModel.getInstance().encType = (EncType) obj;
                        AppendEncDataModel.getInstance().encTemplate = null;
                        setEncTemplateData();
                    });
        }

        // With no valid encType this yields an empty template list, so the field offers nothing
        // until a type is chosen.
        setEncTemplateData();
        }
    }

    /**
     * Templates are looked up by the selected type's slug; choosing one only stores it in the
     * singleton.
     */
    private void setEncTemplateData() {
        String template = getEncTemplate();

        ArrayList<EncTemplate> encTemplateList = AppendEncDataModel.getInstance().isValidEncType() ?
                EncounterSettingsModel.getInstance().getEncTemplateListFromEncTypeSlug(AppendEncDataModel.getInstance().encType) :
                new ArrayList<>(0);

        AutoCompleteUtil.setWithLocalDataOakMed(getAct(), mEncTemplateAutoComp, encTemplateList, template,
                obj1 -> AppendEncDataModel.getInstance().encTemplate = (EncTemplate) obj1);
    }

    /**
     * Mirror of setEncTemplateData for the isSummit() branch: types are looked up by the
     * template's toString title, and choosing one only stores the type.
     */
    private void setEncTypeForSummit() {
        ArrayList<EncType> encTypeList = AppendEncDataModel.getInstance().isValidTemplate() ?
                EncounterSettingsModel.getInstance().getEncTypeByTempTitle(AppendEncDataModel.getInstance().encTemplate.toString()) :
                new ArrayList<>(0);
        String encType = getEncType();
        AutoCompleteUtil.setWithLocalDataOakMed(getAct(), mEncTypeAutoComp, encTypeList, encType,
                obj -> AppendEncDataModel.getInstance().encType = (EncType) obj);

    }

    /**
     * Returns the type's toString text, or NONE when the model has no valid type.
     */
    private String getEncType() {
        String encounterType = NONE;
        if (AppendEncDataModel.getInstance().isValidEncType())
            encounterType = AppendEncDataModel.getInstance().encType.toString();
        return encounterType;
    }

    /**
     * Returns the template's toString text, or NONE when the model has no valid template.
     */
    private String getEncTemplate() {
        String template = NONE;
        if (AppendEncDataModel.getInstance().isValidTemplate())
            template = AppendEncDataModel.getInstance().encTemplate.toString();
        return template;
    }


    /**
     * Opens only when settings hold valid locations. The current location, if valid, is passed as
     * a one-item preselected list, and the first item of the returned list becomes the new
     * location. Errors in the callback are logged instead of being thrown.
     */
    private void shownLocationDialog() {
        if (EncounterSettingsModel.getInstance().isLocationsValid()) {
            ArrayList<EncLocation> tempList = new ArrayList<>();

            if (AppendEncDataModel.getInstance().isValidEncLocation()) {
                tempList.add(AppendEncDataModel.getInstance().encLocation);
            }


            showBottomView(mLocationEt, R.id.llBottomButtons);
            LocationUtil.loadLocationSearchDialog(this, EncounterSettingsModel.getInstance().response.data.locations,
                    tempList, true, true, list -> {
                        try {
                            if (ListUtil.isValidList(list)) {
                                AppendEncDataModel.getInstance().encLocation = (EncLocation) list.get(0);
                                setLocationText();
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    });
        }
    }

    private void setLocationText() {
        mLocationEt.setText(AppendEncDataModel.getInstance().isValidEncLocation() ? AppendEncDataModel.getInstance().encLocation.name : "Location");
    }


    /**
     * Hides the attach button while at least one attachment exists and shows it when the list is
     * empty.
     */
    private void setAttachmentLayout() {
        mAQuery.id(mAttachmentTopLayout.findViewById(R.id.attach_button))
                .visibility(ListUtil.isValidList(mAttachmentList) ? View.GONE : View.VISIBLE);
    }


    /**
     * Opens the time picker and then the date picker on the same field. When the custom time-set
     * callback fires, the field text is reformatted with getDisplayDateTimeAMPM, stored as
     * dateOfService and written back to the field.
     */
    private final View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isValidAct()) {
                DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), mVisitDateTime, false, false);
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mVisitDateTime, false, false);

                DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
                    AppendEncDataModel.getInstance().dateOfService = DateTimeUtil.getDisplayDateTimeAMPM("" + getFieldText(mVisitDateTime));
                    mVisitDateTime.setText(AppendEncDataModel.getInstance().dateOfService);
                });
            }

        }
    };


    /**
     * Save checks the date, then the type, then the template; the first one that fails shows a
     * toast, takes focus and stops the save.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                // Reads the date from the field rather than the model, so whatever text is visible
                // is what gets validated and saved.
                AppendEncDataModel.getInstance().dateOfService = "" + getFieldText(mVisitDateTime);
                if (!isTextValid(AppendEncDataModel.getInstance().dateOfService)) {
                    showToast("Visit date cannot be empty.");
                    requestFocus(mVisitDateTime);
                } else if (!AppendEncDataModel.getInstance().isValidEncType()) {
                    showToast("Encounter type cannot be empty.");
                    requestFocus(mEncTypeAutoComp);
                } else if (!AppendEncDataModel.getInstance().isValidTemplate()) {
                    showToast("Template cannot be empty.");
                    requestFocus(mEncTemplateAutoComp);
                } else {
                    // A non-empty message describes how the model differs from the original
                    // encounter. Without a positive appointmentId (for example "0") only an info
                    // dialog is shown before saving. With an appointment, Yes sets updateData to
                    // "1" before saving and No saves without it.
                    String msg = AppendEncDataModel.getInstance().getChangeMsg(mEncounterData);
                    if (!msg.isEmpty()) {
                        if (!TextUtils.isPositiveInt(mEncounterData.appointmentId)) {
                            DialogUtil.showInfoHtmlDialog(getAct(), "Caution!", msg, s -> {
                                performSave();
                            });
                        } else {
                            DialogUtil.showCustomConformationDialog(getAct(), "Yes", "No",
                                    "Caution!", msg, (which) -> {
                                        if (DialogUtil.isAccept(which)) {
                                            AppendEncDataModel.getInstance().updateData = "1";
                                            performSave();
                                        } else
                                            performSave();
                                    });
                        }

                    } else {
                        performSave();
                    }
                }
                break;

            // Clears the shared model before going back, so the next opening reseeds from its
            // encounter; the back handler may still ask to discard text or attachments.
            case R.id.btnCancel:
                KeyBoardUtil.hideKeyboard(mCommentsEditText);
                AppendEncDataModel.getInstance().onClearData();
                onCustomBackPress();
                break;

        }
    }

    /**
     * Delivers the attachment list and the comment text, then closes this screen.
     */
    private void performSave() {
        if (mListener != null) {
            mListener.onDoneClick(mAttachmentList, TextUtils.getFieldText(mCommentsEditText));
        }
        KeyBoardUtil.hideKeyboard(mCommentsEditText);
        popupBack();
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        handleKeyboard(isShown, R.id.llBottomButtons);
    }


    /**
     * The bitmap is decoded before the upload starts so the completion callback can attach it as
     * the preview.
     */
    @Override
    public void captureImage(File file) {
        mImageBitmap = ImageCaptureUtil.getInstance().getBitmapFromFile(file);
        mUploadFileName = file.getName();
        performUploadFile(file);
    }

    /**
     * Request code 0 is the file-picker result; any other code is passed to
     * handleImageAfterCapture. Path and name are joined directly, and the size check allows up to
     * 10240 KB, so a 12000 KB file is rejected with a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (data != null) {
                String sFilePath = ImageUtil.getPickerFilePath(data);
                String sFileName = ImageUtil.getPickerFileName(data);

                if (!sFileName.isEmpty() && !sFilePath.isEmpty()) {

                    mUploadFileName = sFileName;
                    long fileSizeInKB = ImageUtil.getFileSize(sFilePath + sFileName);
                    if (ImageUtil.isValidSize(10240, fileSizeInKB)) {
                        performUploadFile(new File(sFilePath + sFileName));
                    } else {
                        showToast("File size should not be more than 10 MB");
                    }
                }
            }
        } else {
            ImageCaptureUtil.getInstance().handleImageAfterCapture(getActivity(), resultCode, requestCode, data, null,
                    -1, Util.IMG_WIDTH, Util.IMG_HEIGHT);
        }

    }


    /**
     * The attachment is added, labelled "image", only inside the upload success callback, and the
     * view is re-rendered there. The temporary capture file is deleted afterwards. Exceptions
     * thrown while starting the upload are logged and shown as a toast.
     */
    private void performUploadFile(File file) {
        try {
            UploadFileUtil.getInstance().uploadFile(getActivity(), file, true, () -> {
                mAttachmentList.add(UploadFileUtil.getAttachmentObj(mUploadFileName,
                        null, "image", mImageBitmap));
                ImageUtil.updateAttachmentViewAll(getActivity(), "",
                        mAttachmentsLayout, mAttachmentList, mDelListener);
                ImageCaptureUtil.getInstance().deleteImageFile(getActivity());
            });
        } catch (Exception e) {
            Logger.logException(e);
            showToast("Error: " + e.getMessage());
        }
    }

    /**
     * After confirmation (i == 0) the attachment is identified by the row view's tag and removed
     * from the list by equality, then the rows are redrawn.
     */
    private final View.OnClickListener mDelListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM,
                    "Are you sure you want to delete this attachment", i -> {
                        if (i == 0) {
                            FileAttachmentModel attachmentObj = (FileAttachmentModel) v.getTag();
                            if (attachmentObj != null && ListUtil.isValidList(mAttachmentList)) {
                                mAttachmentList.remove(attachmentObj);
                                ImageUtil.updateAttachmentViewAll(getActivity(), "",
                                        mAttachmentsLayout, mAttachmentList, mDelListener);
                            }
                        }
                    });


        }
    };

    /**
     * Registers this fragment for camera results (again in onResume), turns speech input off on
     * the picker fields and on for the comment field.
     */
    @Override
    public void onStart() {
        super.onStart();
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);

        disableSpeechViewDelay(mEncTypeAutoComp, mEncTemplateAutoComp, mVisitDateTime);
        enableSpeechViewDelay(mCommentsEditText);

        setTitleBarBelowText("Add Addendum");
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);
    }

    /**
     * Receives the final attachment list and addendum text when Add succeeds.
     */
    public interface CommentDoneListener {
        void onDoneClick(ArrayList<FileAttachmentModel> attachmentList, String addnTxt);
    }

    /**
     * If the comment has text or any attachment exists, leaving needs confirmation; the list is
     * cleared only when the user actually leaves.
     */
    @Override
    public void onCustomBackPress() {
        if (TextUtils.isValidEditTextString(mCommentsEditText) || !mAttachmentList.isEmpty()) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM,
                    DialogUtil.DISCARD_MSG, i -> {
                        if (i == DialogUtil.CONFIRM_YES) {
                            mAttachmentList.clear();
                            super.onCustomBackPress();
                        }
                    });
        } else {
            mAttachmentList.clear();
            super.onCustomBackPress();
        }
    }

    /**
     * True when the given field is not empty.
     */
    private boolean isMandatoryFilled(EditText mEditText) {
        return !TextUtils.isEmptyET(mEditText);
    }

    @Override
    public void onStop() {
        hideTitleBarBelowTv();
        super.onStop();
    }

    /**
     * Closes the speech helper and unregisters from ImageCaptureUtil so the singleton no longer
     * holds this fragment after its view is gone.
     */
    @Override
    public void onDestroyView() {
        NuanceUtil.getInstance().close();
        ImageCaptureUtil.getInstance().setCaptureImageListener(null);
        super.onDestroyView();
    }

}
