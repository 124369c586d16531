/*
 * Drives a compose screen for direct or internal messages, used for new messages, replies,
 * forwards and drafts. The screen's working state lives in the shared ComposeDataModel singleton,
 * not in the fragment. onCreate seeds that model from the passed message once, populateData copies
 * the model into the views, and onPause and the send path write the views back. Attachments are
 * uploaded as they are picked or captured, appended to the model and re-rendered. Sending, saving
 * drafts and trashing drafts go through DMessageUtil, which pops the screen back on completion.
 */
package fragments.DirectMessaging;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.DirectMessaging.Listener.OnAttachmentLinkListener;
import fragments.DirectMessaging.Models.ComposeDataModel;
import fragments.DirectMessaging.Models.DMessageDataModel;
import fragments.DirectMessaging.Models.DUploadFileModel;
import fragments.DirectMessaging.Models.SaveDocModel;
import fragments.DirectMessaging.Utils.DMessageUtil;
import fragments.DirectMessaging.Utils.MsgActionEnum;
import fragments.DirectMessaging.Utils.SendMsgEnum;
import fragments.Fax.fragments.dialogs.LinkPatientDialogFragment;
import fragments.TaskAndAlert.models.AttachmentDataModel;

import interfaces.CaptureImageListener;

import java.io.File;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.ImageCaptureUtil;
import util.utilities.ImageUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.TokenAutoComTV;
import util.utilities.TokenAutoTvUtil;
import util.utilities.UploadFileUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Implements CaptureImageListener so camera results reach captureImage while this fragment is
 * registered with ImageCaptureUtil.
 */
public class AddDMessageFragment extends BaseFragment implements CaptureImageListener {

    /**
     * Wraps the tokenized "To" field; its isValidToMails check gates sending, discarding and
     * saving recipients.
     */
    private TokenAutoTvUtil mToAutoTv;
    private EditText mSubjectEt, mMessageEt;
    private CheckBox mAddToChartCb, mUrgentCb, mLinkCb;
    private AutoCompleteTextView mPatientAutoCompleteTv;
    /**
     * How the screen was opened (for example REPLY, FORWARD or DRAFT); many branches compare
     * against it, so it must be set from the arguments before the view is built.
     */
    private SendMsgEnum mDirection;
    /**
     * Message being replied to, forwarded or edited; null for a brand new message, in which case
     * getDraftId yields NONE.
     */
    private DMessageDataModel mSelectedMsg;
    /**
     * Patient chosen in the search field or restored from the model; its presence controls the
     * link checkbox and whether a patient is saved with the message.
     */
    private Patient mSearchedPatient = null;
    private LinearLayout mPatientRowLayout, mAttachmentsLayout;
    private MenuItem mUrgentMenu;
    /**
     * True when the navigation key marks internal messaging; only then are the patient, urgent and
     * link options shown and saved.
     */
    private boolean mIsInternalMsg;
    private TokenAutoComTV mTokenAcTv;

    /**
     * Packs the message, direction and navigation key under the argument keys that onCreate reads
     * back.
     */
    public static AddDMessageFragment newInstance(DMessageDataModel message,
                                                  SendMsgEnum direction, String navDirection) {
        AddDMessageFragment fragment = new AddDMessageFragment();
        Bundle args = new Bundle();
        args.putSerializable("data_key", message);
        args.putSerializable("direction_key", direction);
        args.putString("key", navDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mIsInternalMsg) mSelectedPatient = AppData.getInstance().getSelectedPatient();// Map with internal messaging

        // Arguments are read only when isValidArgs passes; otherwise mSelectedMsg stays null and
        // no seeding happens.
        if (isValidArgs()) {
            mSelectedMsg = (DMessageDataModel) getSerialize("data_key");
            mDirection = (SendMsgEnum) getSerialize("direction_key");
            mIsInternalMsg = DMessageUtil.isInternalMsg(getArgStr("key"));
        }

        // Seeding happens only while the shared model has no valid id, so edits already held in it
        // (for example after onPause) are not overwritten when the fragment is recreated.
        if (isValidMsg() && !ComposeDataModel.getInstance().isValidId()) {
            ComposeDataModel.getInstance().id = mSelectedMsg.id;
            if (mSelectedMsg.patientAttached != null) {
                ComposeDataModel.getInstance().patAttached = mSelectedMsg.patientAttached;
            }

            // A reply keeps the body empty. An internal reply replaces the recipients with the
            // original sender and copies the subject. A direct reply appends the original To list
            // without clearing it first.
            if (mDirection.equals(SendMsgEnum.REPLY)) {

                if (mIsInternalMsg) {
                    if (mSelectedMsg.isValidRecipList()) {
                        ComposeDataModel.getInstance().toAddressList.clear();
                        ComposeDataModel.getInstance().toAddressList.add(mSelectedMsg.sender);
                        ComposeDataModel.getInstance().subject = mSelectedMsg.subject;
                    }
                } else if (mSelectedMsg.isValidToList()) {
                    ComposeDataModel.getInstance().toAddressList.addAll(mSelectedMsg.toList);
                }

            } else {

                // Drafts restore their recipients: internal drafts from recipientList, direct
                // drafts from toList. Forwards get no recipients here, but every non-reply copies
                // the subject, the HTML-stripped body and any attachments.
                if (mIsInternalMsg && mDirection.equals(SendMsgEnum.DRAFT)
                        && mSelectedMsg.isValidRecipList()) { // Recipients list for draft msg
                    ComposeDataModel.getInstance().toAddressList.addAll(mSelectedMsg.recipientList);
                } else if (mDirection.equals(SendMsgEnum.DRAFT) && mSelectedMsg.isValidToList()) {
                    ComposeDataModel.getInstance().toAddressList.addAll(mSelectedMsg.toList);
                }

                ComposeDataModel.getInstance().subject = mSelectedMsg.subject;
                ComposeDataModel.getInstance().message = TextUtils
                        .removeHtml(TextUtils.getValidText(mSelectedMsg.body));
                if (mSelectedMsg.isValidAttachment()) {
                    ComposeDataModel.getInstance().attachmentList = mSelectedMsg.attachments;
                }
            }
        }
    }

    private boolean isValidMsg() {
        return mSelectedMsg != null;
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("New Message", null, false);
        disableSpeechViewDelay(mTokenAcTv, mSubjectEt, mMessageEt);
        enableSpeechViewDelay(mMessageEt);
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);
    }

    @Override
    public void onPause() {
        // Persists the current field values into the shared model before pausing so populateData
        // can restore them. Passing false makes getDraftId store the message id rather than the
        // draft id.
        saveDataIntoModel(false);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        ImageCaptureUtil.getInstance().setCaptureImageListener(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_direct_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        initViews(view);

        // "Save Draft" is shown when editing an existing draft and "Save as Draft" otherwise; both
        // save via performSendMessage with isDraft true.
        mAQuery.id(R.id.btnSave).text(isDirectDraft() ? "Save Draft" : "Save as Draft").clicked(v -> {
            performSendMessage(true, false);
        });
        mAQuery.id(R.id.btnCancel).text("Discard").clicked(v -> handleDiscard());
    }

    private boolean isDirectDraft() {
        return mDirection.equals(SendMsgEnum.DRAFT);
    }

    /**
     * Asks for confirmation only when something would be lost: an existing draft, a recipient,
     * subject text, body text or an attachment. An empty new message pops back straight away.
     */
    private void handleDiscard() {

        if (isDirectDraft() || mToAutoTv.isValidToMails()
                || TextUtils.isValidEditTextString(mSubjectEt)
                || TextUtils.isValidEditTextString(mMessageEt)
                || ComposeDataModel.getInstance().isValidAttachment()) {

            discardDialog(() -> {
                // Discarding an existing draft also trashes it on the server using the model's id,
                // and pops back only after that action's callback.
                if (isDirectDraft()) {// Perform delete draft api if direct msg is in draft
                    AddDMessageFragment fragment = this;
                    DMessageUtil.getInstance().performAction(getAct(),
                            MsgActionEnum.trash.name(), ComposeDataModel.getInstance().id,
                            false, mIsInternalMsg, fragment::popupBack, true);
                } else {
                    popupBack();
                }
            });

        } else {
            popupBack();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items contributed by others before inflating, so only the compose menu is shown.
        menu.clear();
        inflater.inflate(R.menu.d_mess_compose_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_send:
                // Sending while opened as a draft passes sendFromDraft true so DMessageUtil knows
                // the message came from a saved draft.
                performSendMessage(false, mDirection.equals(SendMsgEnum.DRAFT));
                return true;

            case R.id.action_attach:
                // Shows the attachment picker; results come back through onActivityResult or, for
                // camera captures, through captureImage.
                ImageUtil.showAttachmentDialog(getAct(), true, false, false);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A real send needs a valid recipient and a non-empty body. A draft needs at least one of
     * recipient, subject or body. For example, a draft with only a subject passes, but a send with
     * only a subject fails on the recipient check.
     */
    private void performSendMessage(boolean isDraft, boolean sendFromDraft) {

        if (!isDraft) {
            if (!mToAutoTv.isValidToMails()) {
                showToast("Please add a valid recipient");
                return;
            } else if (TextUtils.isEmptyET(mMessageEt)) {
                showToast("Please enter message body first");
                return;
            }
        } else {
            if (!mToAutoTv.isValidToMails() && TextUtils.isEmptyET(mSubjectEt)
                    && TextUtils.isEmptyET(mMessageEt)) {
                showToast("Please enter something to continue");
                return;
            }
        }

        // The model must be filled before the call because DMessageUtil sends from
        // ComposeDataModel, not from the views.
        saveDataIntoModel(isDraft);
        DMessageUtil.getInstance().performSendMessage(getAct(), isDraft, mIsInternalMsg,
                sendFromDraft, () -> {
                    showToast(Constants.getGeneralMsg());
                    // The general message is toasted either way, but the screen closes only when
                    // the response code is valid, so a failed send keeps the user's input on
                    // screen.
                    if (ServiceUtil.isGeneralCodeValid()) {
                        popupBack();
                    }
                });
    }

    private void saveDataIntoModel(boolean isDraft) {
        ComposeDataModel.getInstance().subject = TextUtils.getFieldText(mSubjectEt);
        ComposeDataModel.getInstance().message = TextUtils.getFieldText(mMessageEt);
        // Stores the draft id for draft saves and the message id for sends, via getDraftId.
        ComposeDataModel.getInstance().ids = getDraftId(isDraft);

        // Recipients are overwritten only when the field holds valid addresses; otherwise the list
        // already in the model is kept.
        if (mToAutoTv.isValidToMails()) {
            ComposeDataModel.getInstance().toAddressList = mToAutoTv.getSelectedEmails();
        }

        if (mIsInternalMsg) {
            // The patient and add-to-chart flag are written only when a patient is selected, so a
            // null mSearchedPatient leaves any earlier patAttached in place.
            if (mSearchedPatient != null) {
                ComposeDataModel.getInstance().patAttached = mSearchedPatient;
                ComposeDataModel.getInstance().isAddToChart = mAddToChartCb.isChecked();
            }
            ComposeDataModel.getInstance().isUrgent = mUrgentCb.isChecked();
            ComposeDataModel.getInstance().isLink = mLinkCb.isChecked();
        }
    }

    private String getDraftId(boolean isDraft) {
        // For an existing message, a draft save uses dMessageId and a send uses id; with no
        // message both give NONE.
        return isValidMsg() ? (isDraft ? mSelectedMsg.dMessageId : mSelectedMsg.id) : NONE;
    }

    protected void initViews(View view) {
        mUrgentCb = (CheckBox) view.findViewById(R.id.cb_urgent);
        mLinkCb = (CheckBox) view.findViewById(R.id.cb_link);

        View toAcLayout = view.findViewById(R.id.ll_to_ac);
        mTokenAcTv = (TokenAutoComTV) toAcLayout.findViewById(R.id.searchView);

        mToAutoTv = new TokenAutoTvUtil(getAct());
        // Binds the tokenized "To" input inside the ll_to_ac container; mTokenAcTv above is the
        // same container's searchView, used to adjust speech input in onStart.
        mToAutoTv.setTokenAcTvSettings(view, R.id.ll_to_ac, "To", true);
        mToAutoTv.resetHint();

        mSubjectEt = Util.getFloatingLabelInput(mAQuery, "Subject", R.id.et_subject, 100, false);
        mMessageEt = Util.getFloatingLabelCommentInput(mAQuery, "Compose email", R.id.et_message, true);

        mAddToChartCb = getCheckBox(mAQuery, R.id.cb_add_to_chart);

        // Patient search
        mPatientAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery,
                R.id.patientAutoComplete, "Search a patient", false);
        mPatientRowLayout = (LinearLayout) mAQuery.id(R.id.encReferringProviderPanel).getView();

        mAttachmentsLayout = getLinearLayout(R.id.ll_attachments_compose, mAQuery);
        // Renders the model's attachments with a delete handler; tapping a non-image attachment
        // sets the action bar title from its name.
        ImageUtil.updateAttachmentViewAllWithLink(getAct(), "Send_direction_direct_messages",
                mAttachmentsLayout, ComposeDataModel.getInstance().attachmentList, mDelListener,
                null, (tagName, title) -> {
                    if (!tagName.contains(Constants.IMAGE)) {
                        setTopTitle(title);
                    }
                });
        // Attachment title, size and link visibility must be refreshed after every change to the
        // attachment list, so each render above is followed by this call.
        setAttachmentLayout();
        populateData();
        // Internal-only UI is adjusted 200 ms later, after populateData's undelayed post has
        // filled the fields and patient row.
        mUiHandler.postDelayed(this::handleVForInternal, 200);
    }

    private void handleVForInternal() {
        // Internal messaging only. Add-to-chart is enabled only when the original message has a
        // patient, and the link checkbox is visible only then; both take their checked state from
        // the original message.
        if (mIsInternalMsg) {
            showView(mAQuery, R.id.ll_pat_view);
            if (mSelectedMsg != null) {
                mAddToChartCb.setEnabled(mSelectedMsg.patientAttached != null);
                mAddToChartCb.setChecked(mSelectedMsg.addToPatChart);

                if (mUrgentCb != null) mUrgentCb.setChecked(mSelectedMsg.isUrgent);
                if (mLinkCb != null) {
                    mLinkCb.setVisibility(mSelectedMsg.patientAttached == null ? View.GONE : View.VISIBLE);
                    mLinkCb.setChecked(mSelectedMsg.isLinkedToPatDoc);
                }

                // Messages that came from an appointment keep their patient, so the remove cross
                // on the patient row is hidden.
                if (mSelectedMsg.isFromAppointment) hidePatViewCross();
            }
        }
    }

    private void setTopTitle(String title) {
        // Uses the part of the title before the first dot, so "Lab.pdf" becomes "Lab"; the title
        // is expected to contain a dot.
        String categoryShortName = title.substring(0, title.indexOf("."));
        setActionBarTitle(categoryShortName, null, false);
    }

    private void populateData() {
        // Posted so the views are filled after initViews has finished binding them.
        mUiHandler.post(() -> {
            mSearchedPatient = ComposeDataModel.getInstance().patAttached;
            mSubjectEt.setText(ComposeDataModel.getInstance().subject);
            mMessageEt.setText(ComposeDataModel.getInstance().message);

            if (ListUtil.isValidList(ComposeDataModel.getInstance().toAddressList)) {
                mToAutoTv.setToObject(ComposeDataModel.getInstance().toAddressList, true);
            }

            // From addresses go into the same token field but with the flag false, while To
            // addresses use true.
            if (ListUtil.isValidList(ComposeDataModel.getInstance().fromAddressList)) {
                mToAutoTv.setToObject(ComposeDataModel.getInstance().fromAddressList, false);
            }

            setPatientSearchLayout(R.id.patientAutoComplete);

            // Replies and forwards then get a prefixed, locked subject and restricted patient
            // controls.
            if (isRepOrFwd()) {
                updatePatVForRepFwd();
            }
        });
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // Moves the bottom button bar as the keyboard appears or hides.
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    /**
     * Deletes an attachment after confirmation; status 0 is the confirming answer. The row's tag
     * carries the AttachmentDataModel removed from the model before the list is redrawn.
     */
    private View.OnClickListener mDelListener = v -> {
        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM,
                "Are you sure you want to delete this attachment",
                status -> {
                    if (status == 0) {
                        AttachmentDataModel data = (AttachmentDataModel) v.getTag();

                        if (data != null && ComposeDataModel.getInstance().isValidAttachment()) {
                            ComposeDataModel.getInstance().attachmentList.remove(data);
                            ImageUtil.updateAttachmentViewAllWithLink(getAct(),
                                    "Send_direction_direct_messages", mAttachmentsLayout,
                                    ComposeDataModel.getInstance().attachmentList, this.mDelListener,
                                    null, (tagName, title) -> {
                                        if (!tagName.contains(Constants.IMAGE)) {
                                            setTopTitle(title);
                                        }
                                    });
                            setAttachmentLayout();
                        }
                    }
                });
    };

    @Override
    public void captureImage(File referenceFile) {
        // Camera images are uploaded the same way as picked files.
        performUploadFile(referenceFile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the file picker; the file is built by joining the picked path and name
        // directly, and is skipped if either is empty or there is no result data. Other codes go
        // to ImageCaptureUtil, which may report back through captureImage.
        if (requestCode == 0) {
            if (data != null) {
                String doctPath = ImageUtil.getPickerFilePath(data);
                String docName = ImageUtil.getPickerFileName(data);

                if (!docName.isEmpty() && !doctPath.isEmpty()) {
                    performUploadFile(new File(doctPath + docName));
                }
            }
        } else {
            ImageCaptureUtil.getInstance().handleImageAfterCapture(getActivity(), resultCode, requestCode, data,
                    null, -1, Util.IMG_WIDTH, Util.IMG_HEIGHT);
        }
    }

    private void performUploadFile(File file) {
        try {
            // Rejects a file that would push the total above 10 * 1024 * 1024 = 10485760 bytes.
            // For example, 9 MB attached plus a 2 MB file gives 11 MB and is refused; a total of
            // exactly 10 MB is allowed because the test is strictly greater.
            if (ComposeDataModel.getInstance().getAttachSize()
                    + file.length() > (10 * 1024 * 1024)) {
                // Total size should be less than 10 mb
                showToast("Total attachment's size should not be more than 10 MB");
            } else {
                UploadFileUtil.getInstance().uploadFileFDMsg(getAct(), mIsInternalMsg,
                        file, true, () -> {
                            // On upload success, a clone of the server's response data is
                            // appended, so later uploads that reuse the shared response object do
                            // not change this entry. The list is then redrawn and the temporary
                            // captured image file is deleted.
                            ComposeDataModel.getInstance().attachmentList
                                    .add(DUploadFileModel.getInstance().response.data.clone());
                            ImageUtil.updateAttachmentViewAllWithLink(getAct(),
                                    "Send_direction_direct_messages", mAttachmentsLayout,
                                    ComposeDataModel.getInstance().attachmentList, mDelListener,
                                    null, (tagName, title) -> {
                                        if (!tagName.contains(Constants.IMAGE)) {
                                            setTopTitle(title);
                                        }
                                    });
                            setAttachmentLayout();
                            ImageCaptureUtil.getInstance().deleteImageFile(getAct());
                        });
            }

        } catch (Exception e) {
            // Any failure in the size check or upload start is logged and shown to the user as a
            // toast with the exception message.
            Logger.logException(e);
            showToast("Error: " + e.getMessage());
        }
    }

    private final OnAttachmentLinkListener mLinkListener = new OnAttachmentLinkListener() {
        @Override
        public void onAttachmentLink(AttachmentDataModel data, ImageView view) {
            mUiHandler.postDelayed(() -> LinkPatientDialogFragment.getInstanceFDMessage(data,
                    "direction_direct_messages",
                    mSelectedMsg != null ? mSelectedMsg.id : NONE, attId -> {
                        showToast(attId);
                        view.setImageResource(R.drawable.ic_link_patient_hover);
                        data.lwpDetails = SaveDocModel.getInstance().response.data;
                    }, attId -> {
                        showToast(attId);
                        view.setImageResource(R.drawable.ic_link);
                        data.lwpDetails = null;
                    }).show(getChildFragmentManager(), LinkPatientDialogFragment.class.getName()), 300);
        }
    };

    private View.OnClickListener mDownloadListener = v -> {
    };

    private void setAttachmentLayout() {
        // Hides everything first and then shows only what applies, so the link checkbox appears
        // only when there are attachments and a patient is selected.
        goneView(mAQuery, R.id.tv_attachment_title, R.id.tv_attachment_size);
        goneView(mAQuery, R.id.cb_link);

        if (ComposeDataModel.getInstance().isValidAttachment()) {
            showView(mAQuery, R.id.tv_attachment_title, R.id.tv_attachment_size);

            if (mSearchedPatient != null) showView(mAQuery, R.id.cb_link);
            mAQuery.id(R.id.tv_attachment_size).text("Total Size : "
                    + ComposeDataModel.getInstance().getAttachmentSize());
        }
    }

    private void setPatientSearchLayout(int viewId) {
        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        // The patient search URL is built by formatting the user token into the search template;
        // results are turned into suggestion items by PatientSearchUtil.
        String url = String.format(Urls.searchProviderPatientUrl(), AppData.getUserToken());
        adapterUtil.setParams(getActivity(), mAQuery, url, viewId,
                (data, listener) -> listener.setRequiredData(PatientSearchUtil
                        .getPatientSearchSuggestionList(data)));

        mPatientAutoCompleteTv.setAdapter(adapterUtil.getAutocompleteAdapter());
        // Picking a patient clears and hides the search field, shows the patient row with a remove
        // action, and enables add-to-chart.
        AutoCompleteUtil.setItemListener(mPatientAutoCompleteTv, object -> {

            Patient patient = (Patient) object.itemData;
            mPatientAutoCompleteTv.setText(NONE);

            ((AQuery) mAQuery.id(viewId)).gone();
            mSearchedPatient = patient;
            setPatientRemoveListener(patient, viewId);

            // Enable add to chart once a patient is selected
            mAddToChartCb.setEnabled(true);
        });

        // A patient already in the model is restored the same way, except that add-to-chart is
        // left as handleVForInternal set it.
        if (ComposeDataModel.getInstance().patAttached != null) {
            mPatientAutoCompleteTv.setText(NONE);
            ((AQuery) mAQuery.id(viewId)).gone();
            mSearchedPatient = ComposeDataModel.getInstance().patAttached;
            setPatientRemoveListener(ComposeDataModel.getInstance().patAttached, viewId);
        }
    }

    private void setPatientRemoveListener(Patient patient, int viewId) {
        PatientUtil.setPatientRow(getActivity(), patient, mPatientRowLayout, () -> removePatient());
    }

    /**
     * Removing the patient shows the search field again and disables add-to-chart; the model is
     * untouched until the next save.
     */
    private void removePatient() {
        mSearchedPatient = null;
        hideShowPatView(true);
        mAddToChartCb.setEnabled(false);
    }

    private void hideShowPatView(boolean status) {
        // true shows the patient search field and false hides it.
        mAQuery.id(R.id.patientAutoComplete).getView().setVisibility(status ? View.VISIBLE : View.GONE);
    }

    private void hidePatViewCross() {
        mPatientRowLayout.findViewById(R.id.imgCrossProvider).setVisibility(View.GONE);
    }

    private void updatePatVForRepFwd() {
        // The subject gets "RE: " for a reply or "FWD: " for a forward, prefixed to the model's
        // subject, and is locked against editing.
        mSubjectEt.setText((isReply() ? "RE: " : "FWD: ")
                + ComposeDataModel.getInstance().subject);
        mSubjectEt.setEnabled(false);

        // An attached patient stays but cannot be removed; with no patient, both the search field
        // and add-to-chart are hidden, so none can be added.
        if (mSearchedPatient != null) {
            hidePatViewCross();
        } else {
            hideShowPatView(false);
            mAddToChartCb.setVisibility(View.GONE);
        }
    }

    private boolean isRepOrFwd() {
        return isReply() || isForward();
    }

    private boolean isReply() {
        return mDirection.equals(SendMsgEnum.REPLY);
    }

    private boolean isForward() {
        return mDirection.equals(SendMsgEnum.FORWARD);
    }
}
