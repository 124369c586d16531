/*
 * Lets the user write a direct message with a recipient email, a subject, a body and optional
 * attachments, and sends it through InboxService. onViewCreated builds the form, wires the
 * address-book autocomplete and the Send, Cancel and Attach buttons, then redraws any attachments
 * already held. Attachments live in a public static list that every instance shares. Device files
 * are uploaded in onActivityResult and added to that list by the upload callback, and the whole
 * list is cleared only after a send returns code 0. Send runs field checks, then a confirmation
 * dialog, then builds the request parameters, and the server reply arrives by name in
 * sendMessageCallBack.
 */
package fragments.Inbox;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.PatientSelection.PatientSelectionNewFragment;

import interfaces.DialogOptionCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import models.GeneralModel;
import models.UploadFileModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.InboxService;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.ImageUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.Listeners.OnAutoCompleteListener;
import util.validator.Validate;
import util.validator.validator.EmailValidator;
import util.validator.validator.NotEmptyValidator;

//This screen is to send Direct Inbox message/attachments to some-one.

public class NewInboxFragment extends BaseFragment {

    /**
     * Recipient field; its text is sent as the "email" parameter and must pass both the empty
     * check and Util.isValidMail before the confirmation dialog appears.
     */
    private AutoCompleteTextView autoTvSearchEmail;
    private EditText mSubjectEditText;
    private EditText mMessageEditText;
    private InboxService mInboxService;
    ArrayList<HashMap<String, String>> suggestions;
    private static String OBJECT="note";
    /**
     * Static, so entries outlive any single fragment instance or view. Each entry carries either a
     * fileId from an upload, which is sent in the "file" array, or an id, which is sent as a
     * document object.
     */
    public static ArrayList<FileAttachmentModel> mAttachmentList = new ArrayList<FileAttachmentModel>();
    private String mObjectType;
    private String mObjectId;
    /**
     * Argument keys: newInstance writes both values under them and onCreate reads them back.
     */
    private static String OBJ_TYPE_KEY = "passObjectTypeKey";
    private static String OBJ_ID ="passObjectIdKey";
    private LinearLayout mAttachmentsLayout;

    /**
     * Stores the object type and id in the arguments bundle rather than in fields, so Android
     * restores them when it recreates the fragment.
     */
    public static NewInboxFragment newInstance(String objType, String odjId) {
        NewInboxFragment fragment = new NewInboxFragment();

        Bundle args = new Bundle();
        args.putString(OBJ_TYPE_KEY, objType);
        args.putString(OBJ_ID,odjId);
        fragment.setArguments(args);

        return fragment;
    }

    public NewInboxFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSelectedPatient is an inherited field, filled here from the app-wide AppData singleton
        // each time the fragment is created.
        mInboxService = new InboxService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        // When the fragment is built with the bare constructor and no arguments, the object type
        // and id both stay null.
        if (getArguments() != null) {
            mObjectType = getArguments().getString(OBJ_TYPE_KEY);
            mObjectId = getArguments().getString(OBJ_ID);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_inbox_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every id lookup below goes through this AQuery, so it must be assigned before any of the
        // input fields are set up.
        mAQuery = new AQuery(getActivity(), view);

        mAttachmentsLayout = (LinearLayout) mAQuery.id(R.id.attachmentsLayout)
                .getView();

        mSubjectEditText = Util.getFloatingLabelInput(mAQuery,
                "Subject", R.id.subjectEditText, 0, true);

        mMessageEditText = Util.getFloatingLabelCommentInput(mAQuery, "Message",
                R.id.editTextMessage, true);

        autoTvSearchEmail = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.tvSearchAddress, "Type or Search an Email", false);

        // Must run after the three input fields are assigned, because each validator wraps one of
        // those views.
        validateFormFields();

        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();

        // The address-book URL template is filled with the current user token through
        // String.format.
        final String url = String.format(Urls.getAddressBookUrl(),
                AppData.getUserToken());

        // The lambda turns each JSON response into the suggestion list and hands it to the adapter
        // through the listener.
        autoCompleteAdapterUtil.setParams(
                getActivity(),
                mAQuery,
                url,
                R.id.tvSearchAddress,
                (json, listener) -> listener.setRequiredData(AddressBookUtil
                        .getSuggestionList(json)));

        autoTvSearchEmail.setAdapter(autoCompleteAdapterUtil
                .getAutocompleteAdapter());

        // Picking a suggestion does no extra work here; only the field's text is read when the
        // user sends.
        AutoCompleteUtil.setItemListener(autoTvSearchEmail,
                new OnAutoCompleteListener() {

                    @Override
                    public void onItemClicked(AutoCompleteObject item) {
                        // Nothing to do when a suggestion is picked
                    }
                });


        ((AQuery) mAQuery.id(R.id.btnSave).text("Send"))
                .clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Send never sends directly: it validates first and then asks for
                        // confirmation.
                        sendDirectMessage();
                    }
                });

        ((AQuery) mAQuery.id(R.id.btnCancel))
                .clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancel shares the back-press path, so any text already typed triggers
                        // the discard prompt.
                        onCustomBackPress();
                    }
                });

        ((AQuery) mAQuery.id(R.id.attachButton)).visible().clicked(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAttachmentDialog();
                    }
                });
        // Because the attachment list is static, entries added before this view existed are drawn
        // again whenever the view is recreated.
        updateAttachmentViewAll();
    }


    @Override
    public void onDestroyView() {
        // Closes the shared NuanceUtil speech instance, which onStart enables on the message
        // field, before the base class tears the view down.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    @Override
    public void onCustomBackPress() {
        showDiscardConfirmation();
    }

    private void showDiscardConfirmation() {
        // Only the recipient is trimmed. A recipient of only spaces counts as empty, but a single
        // space in the subject or message counts as content and brings up the prompt.
        if (autoTvSearchEmail.getText().toString().trim().length() > 0
                || mSubjectEditText.getText().length() > 0
                || mMessageEditText.getText().length() > 0) {

            DialogUtil.showConformationDialog(getActivity(),
                    DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG,
                    new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int selectedPosition) {
                            // Position 0 is the confirming choice; any other choice keeps the user
                            // on the form.
                            if (selectedPosition == 0) {
                                // The qualified super call reaches BaseFragment's back handling.
                                // An unqualified onCustomBackPress would run this override and
                                // open the dialog again.
                                NewInboxFragment.super.onCustomBackPress();
                            }
                        }
                    });
        } else {
            super.onCustomBackPress();
        }
    }

    private void sendDirectMessage() {
        // Checks run in this order: recipient present, recipient well formed, message, subject.
        // The first failure shows its toast and stops, so an empty recipient and an empty message
        // together report only the recipient.
        if (!TextUtils.validateInputField(autoTvSearchEmail)) {
            ToastUtil.getInstance().showToastMsg(
                    getActivity(),
                    "Please enter valid email.");
            return;
        }else if (!Util.isValidMail(""+ autoTvSearchEmail.getText())){
            ToastUtil.getInstance().showToastMsg(
                    getActivity(),
                    "Please enter a valid email address.");
            return;
        }else if(!TextUtils.validateInputField(mMessageEditText)){
            ToastUtil.getInstance().showToastMsg(
                    getActivity(),
                    "Please enter email message.");
            return;
        }else if(!TextUtils.validateInputField(mSubjectEditText)){
            ToastUtil.getInstance().showToastMsg(
                    getActivity(),
                    "Enter email subject first.");
            return;
        }else{
            showSendConfirmationAlert();
        }

    }

    private void showSendConfirmationAlert() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Confirmation!");
        dialog.setMessage("Are you sure, you to send Direct Message?");
        // Declining closes the dialog and sends nothing.
        dialog.setNegativeButton("No", (di, i) -> {
            di.cancel();
            di.dismiss();
        });
        dialog.setPositiveButton("Yes", (di, i) -> {
            di.cancel();
            di.dismiss();
            // Each Editable is prefixed with "" so that a String goes into the parameter map.
            HashMap<String,String> params = new HashMap<String,String>();
            params.put("email",""+autoTvSearchEmail.getText());
            params.put("subject",""+mSubjectEditText.getText());
            params.put("message",""+mMessageEditText.getText());
            // With no attachments, neither the "file" key nor the "document" key is added.
            if(!mAttachmentList.isEmpty()){
                JSONArray attachIdsArray = new JSONArray();
                JSONArray attachDocArray = new JSONArray();
                for (FileAttachmentModel model : mAttachmentList) {
                    // An entry with only a fileId puts that id into the file array. An entry with
                    // an id becomes {"object":"document","object_id":id}, whether or not it also
                    // has a fileId. An entry with neither is skipped. Example: two uploads with
                    // fileIds A and B plus a document with id C give file=[A,B] and
                    // document=[{"object":"document","object_id":C}].
                    if(model.id == null && model.fileId !=null){
                        attachIdsArray.put(model.fileId);
                    }else if(model.id !=null){
                        try {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("object","document");
                            jsonObj.put("object_id",model.id);
                            attachDocArray.put(jsonObj);
                        }catch (JSONException e){
                            Logger.logException(e);
                        }catch (Exception e){
                            Logger.logException(e);
                        }
                    }
                }
                // Each array is added as a JSON string, and only when it holds at least one
                // element.
                if(attachIdsArray.length()>0){
                    params.put("file",attachIdsArray.toString());
                }
                if(attachDocArray.length()>0){
                    params.put("document",attachDocArray.toString());
                }
            }
            // Inside the lambda, this is the fragment. The callback names its target method as a
            // string, so sendMessageCallBack must keep exactly that name.
            mInboxService.sendDirectInboxMessage(params,new CallBack(this,"sendMessageCallBack"),true);
        });
        DialogUtil.show(dialog.create(), getActivity());
    }

    private void showAttachmentDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Choose Document Source");
        // Choice 0 opens the device file picker, whose result comes back in onActivityResult.
        // Choice 1 replaces this screen with the patient selection fragment for picking from
        // charts.
        CharSequence items[] = new CharSequence[] {"From Device", "From Charts" };

        dialog.setItems(items, (di, i) -> {
            switch (i) {
                case 0:
                    ImageUtil.startFilePickerActivity(getActivity(),
                            false, false);
                    break;
                case 1:
                    BaseActivity.replaceFragmentByTag(getActivity(),
                            PatientSelectionNewFragment.newInstance(null, 1));
                    break;
                default:
                    break;
            }
        });
        DialogUtil.show(dialog.create(), getActivity());
    }

    private void updateAttachmentViewAll() {
        // Both branches clear the layout. Only a non-empty list rebuilds the rows, one per entry,
        // in list order.
        if (mAttachmentList.isEmpty()) {
            mAttachmentsLayout.removeAllViews();
        } else {
            mAttachmentsLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for(FileAttachmentModel model : mAttachmentList){
                // Each row is inflated without a parent and then added, so every call produces a
                // fresh view with no recycling.
                View view = inflater.inflate(R.layout.custom_attachment_layout,
                        null);
                ((TextView) view.findViewById(R.id.attachmentTitle))
                        .setText(model.title);
                ((ImageView) view.findViewById(R.id.attachmentDelImageView))
                        .setTag(model);
                ((ImageView) view.findViewById(R.id.attachmentDelImageView))
                        .setOnClickListener(mAttachmentDelClickListener);
                mAttachmentsLayout.addView(view);
            }
        }
    }

    /**
     * One listener serves every delete icon. After confirmation at position 0, it removes the
     * tagged model from the static list and rebuilds all rows. A view without a tag changes
     * nothing.
     */
    private View.OnClickListener mAttachmentDelClickListener = (View v) -> DialogUtil.showConformationDialog(getActivity(),
            DialogUtil.CONFIRM, "Are you sure, you want to delete this attachment",
            new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int selectedPosition) {
                    if (selectedPosition == 0) {
                        FileAttachmentModel model = (FileAttachmentModel) v.getTag();
                        if(model !=null){
                            mAttachmentList.remove(model);
                            updateAttachmentViewAll();
                        }
                    }
                }
            });

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled, and a null result intent is ignored.
        if (requestCode == 0) {
            if (data != null) {
                String filepath = ImageUtil.getPickerFilePath(data);
                String fileName = ImageUtil.getPickerFileName(data);
                // The upload starts only when both the picked name and the picked path are
                // non-empty.
                if (!fileName.isEmpty() && !filepath.isEmpty()){
                    try {
                        // The name is kept in a field so the asynchronous upload callback can
                        // later use it as the attachment title.
                        mUploadFileName = fileName;
                        PatientService mPatientService = new PatientService(getActivity());
                        // The path and name are joined by plain concatenation, so the picker path
                        // must already end with a separator. Exceptions thrown while starting the
                        // upload are logged and shown as a toast containing the exception message.
                        mPatientService.uploadEFaxFile(new File(filepath
                                        + fileName),
                                new CallBack(this, "eFaxAttachmentCallBack"));
                    }catch(Exception e){
                        Logger.logException(e);
                        ToastUtil.getInstance().showToastMsg(getActivity(),"Error: "+e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Copies the upload response into the UploadFileModel singleton and reads the code and data
     * from there. When the data is non-null, it adds an entry titled with the stored file name,
     * with a null id and the returned attachmentId as its fileId, so a later send puts that id in
     * the "file" array. The rows are then redrawn.
     */
    public void eFaxAttachmentCallBack(Object callie, Object response){
        UploadFileModel.getInstance().setList((UploadFileModel)response);
        final String responseCode = ""+ UploadFileModel.getInstance().response.code;
        if (responseCode.equalsIgnoreCase(responseCode)) {
            if(UploadFileModel.getInstance().response.data != null){
                FileAttachmentModel mAttach = new FileAttachmentModel();
                mAttach.title = mUploadFileName;
                mAttach.id = null;
                mAttach.fileId = UploadFileModel.getInstance().response.data.attachmentId;
                mAttachmentList.add(mAttach);
                updateAttachmentViewAll();
            }
        }
    }

    /**
     * Holds the file name chosen in onActivityResult until eFaxAttachmentCallBack turns it into an
     * attachment title.
     */
    private String mUploadFileName = "";
    /**
     * Shows the server message whenever it is non-empty. Only code "0" clears the attachments and
     * pops this screen; any other code leaves the form and its attachments in place so the user
     * can try again.
     */
    public void sendMessageCallBack(Object callie, Object response) {
        GeneralModel.getInstance().setList((GeneralModel)response);
        String responseCode = ""+ GeneralModel.getInstance().response.code;
        String responseMessage = ""+ GeneralModel.getInstance().response.message;
        if(!responseMessage.isEmpty()){
            ToastUtil.getInstance().showToastMsg(getActivity(),responseMessage);
        }
        if(responseCode.equalsIgnoreCase("0")) {
            mAttachmentList.clear();
            popupBack();
        }
        Logger.log("sendMessageCallBack called");
    }

    /**
     * Adds a well-formed email rule and two not-empty rules to the inherited mValidationForm.
     * sendDirectMessage runs its own checks and does not read this form.
     */
    private void validateFormFields() {

        // Email : valid email
        // Subject : not empty
        // Message : not empty

        Validate emailValidate = new Validate(autoTvSearchEmail);
        emailValidate.addValidator(new EmailValidator(getActivity()));
        Validate subjectValidate = new Validate(mSubjectEditText);
        subjectValidate.addValidator(new NotEmptyValidator(getActivity()));
        Validate messageValidate = new Validate(mMessageEditText);
        messageValidate.addValidator(new NotEmptyValidator(getActivity()));
        mValidationForm.addValidates(emailValidate);
        mValidationForm.addValidates(subjectValidate);
        mValidationForm.addValidates(messageValidate);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the title is set again when the user returns to this screen.
        setActionBarTitle("Compose", null, false);

        // Speech input is turned off for the recipient and subject fields and on only for the
        // message body.
        disableSpeechView(autoTvSearchEmail, mSubjectEditText);
        enableSpeechView(mMessageEditText);
    }

    @Override
    public void showHideKeyboard(boolean isOpen) {
        // Passes the bottom button bar's id so the base keyboard handling can adjust that bar when
        // the keyboard opens or closes.
        handleKeyboard(isOpen, R.id.llBottomButtons);
    }
}
