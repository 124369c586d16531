package fragments.Fax.fragments;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.zaltero.uiextensions.utils.careCinchListeners.AppMenuListener;
import com.zaltero.uiextensions.utils.careCinchListeners.BottomMenuItemsListener;

import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Fax.models.FaxData;
import fragments.Fax.models.PatAttachEncModel;
import fragments.Fax.models.PatientRecordDataModel;
import fragments.Fax.models.UpdateFaxModel;
import fragments.Fax.services.EFaxService;
import fragments.Fax.utils.FaxPopupEnum;
import fragments.Fax.utils.FaxUtil;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.Fax.utils.pdfZalteroUtil.ZalteroEditorUtil;
import fragments.PatientEnrollment.models.AddPatEnrollmentDataModel;
import fragments.Patients.appointments.PatAppointEnum;
import fragments.TaskAndAlert.AddTaskAndAlertFragment;
import fragments.TaskAndAlert.TaskAndAlertListFragment;
import fragments.TaskAndAlert.TaskHint;
import fragments.TaskAndAlert.models.AddTaskDataModel;
import fragments.TaskAndAlert.models.TaskAndAlertListModel;
import fragments.TaskAndAlert.models.TaskSearchModel;
import fragments.TaskAndAlert.services.TaskAndAlertService;
import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.TaskEnum;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

/*
 * Fragment that has logic to perform on edit fax data
 * */
public class ZalteRoPdfFragment extends BaseFragment implements View.OnClickListener {

    private EFaxService mEFaxService;
    protected final Handler mUiHandler;

    private String mLinkPatientDirection = "";
    private String mUUID;
    private LinearLayout mainTopMenuContainer;
    private boolean mAttachEnc;


    private Boolean forPrint = true;
    private FaxData mSelectedFax;

    private String mNavigationDirection = "";
    private FileUploadState mFileUploadState;

    private BottomMenuItemsListener.InkBottomMenuClick mInkButtonMenuClickForConent;
    private AppMenuListener.SignatureMenuClick mSignatureMenuClickListener;

    private MenuItem mDocUnlinkFromPat;
    private boolean isDocumentUpdated;
    private boolean performSaveClickOnSign;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On the consent-sign path nothing in the switch runs until every signature is in. The
        // first return skips all item handling, and the second returns true so the chosen item
        // waits behind the signature step.
        if(isFromCustomConsentSign()){
            if(!ZalteroEditorUtil.getInstance().areAllSignDone()){
                if(isValidCustomConsentDataItem() && AddPatEnrollmentDataModel.getInstance().consentItemDataForPdf.requireMultipleSigns())
                    showToast("All signs are required");
                else
                    showToast(getString(R.string.please_sign_the_document));
                return super.onOptionsItemSelected(item);
            }

            performSaveClickOnSign =false;
            if (isValidMainLayout()) {
                if (mainTopMenuContainer.getVisibility() == View.VISIBLE && mSignatureMenuClickListener != null) {
                    // This flag is reset to false on every consent-sign click that gets this far,
                    // and is set true only when the signature action is triggered from here.
                    performSaveClickOnSign = true;
                    mSignatureMenuClickListener.onAddSignature();
                    return true;
                }
            }

        }


        // This runs before any item is handled, default ones included, so an active Zaltero editing
        // tool is always closed before its result is saved or discarded.
        ZalteroEditorUtil.getInstance().unLoadCurrentModule();
        // This must run before the switch, because later save prompts read isDocumentUpdated. The
        // flag is only ever set true in this class, so one edit makes every later prompt ask to
        // save.
        updateIsDocumentUpdated(item.getItemId());
        switch (item.getItemId()) {
            case R.id.ic_action_consent_done:
                handleConsentDone();
                break;

            case R.id.ic_action_attach_enc:
                // With a document id, the flag is set and the patient is picked first. Without
                // one, the ATTACH_ENC state is handled by the click action.
                if (TextUtils.isTextValid(mUUID)) {
                    mAttachEnc = true;
                    invokePatSelection();
                } else {
                    mFileUploadState = FileUploadState.ATTACH_ENC;
                    performClickAction();
                }
                return true;
            case R.id.ic_action_attach_document:
                mFileUploadState = FileUploadState.ATTACH_DATA;
                performClickAction();
                return true;
            case R.id.ic_action_print:
                // Print and share both save a draft first. forPrint is the only thing that tells
                // the two apart afterwards.
                forPrint = true;
                performSaveDoc(FileUploadState.SAVE_DRAFT);
                break;
            case R.id.ic_action_share_email_fax:
                forPrint = false;
                performSaveDoc(FileUploadState.SAVE_DRAFT);
                break;
            case R.id.ic_action_link_task:
                mFileUploadState = FileUploadState.FOR_ASSIGN_TASK;
                performClickAction();
                break;
            case R.id.ic_action_signoff_reply:
                signOffAndReplyDocument();
                break;
            case R.id.ic_action_signoff_assign:
                signOffAndAssign();
                break;
            case R.id.ic_action_save:
                saveDocument();
                break;
            case R.id.ic_action_without_O_doc:
                sendFaxWithOriginalDoc();
                return true;

            case R.id.ic_action_rotate:
                mFileUploadState = FileUploadState.ROTATE_PAGES;
                performClickAction();
                break;
            case R.id.ic_action_link_patient:
                ((AQuery) mAQuery.id(R.id.tv_back_to_link_patient))
                        .clicked(v -> showLinkMultiplePatientsDialog(mUUID));
                mFileUploadState = FileUploadState.LINK_MULTIPLE_PATIENTS;
                performClickAction();
                return true;
            case R.id.ic_action_update_draft:
                updateDraft();
                break;

            case R.id.ic_action_save_as_draft:
                saveAsDraft();
                return true;

            case R.id.ic_action_save_send:
                if(isDirectFromDefault())
                    showSendDraftDialog(true);
                else
                {
                    // The match ignores case. mNavigationDirection starts as "" so this call has a
                    // value to compare against.
                    if (mNavigationDirection.equalsIgnoreCase("TWILIO_COMPOSE"))
                        sendNewFax();
                    else
                        showThumbnailDialog(FaxUtil.ThumbnailDialogDirection.FOR_SEND_ONLY);
                }
                return true;

            case R.id.ic_action_forward:
                showSendDraftDialog(false);
                return true;
            case R.id.ic_action_reply:
                showReplayToDialog(false);
                return true;

            case R.id.ic_action_rotateACW:
                rotatePage(false);
                return true;

            case R.id.ic_action_task_complete:
                markTaskCompletedAction();
                break;

            case R.id.ic_action_rotateCW:
                rotatePage(true);
                return true;

            case R.id.ic_action_delete_draft:
                deleteDraft();
                break;

            case R.id.ic_action_unlink_from_pat:
                rejectDocument();
                break;

            case R.id.ic_action_approve:
                approveDocument();
                break;

            case R.id.ic_action_save_and_link:
                if(mNavigationDirection.equalsIgnoreCase("TWILIO_COMPOSE")) {
                    mFileUploadState = FileUploadState.TWILIO_CHAT_THREAD_SEND_LINK;
                    performClickAction();
                }
                else
                    showThumbnailDialog(FaxUtil.ThumbnailDialogDirection.FOR_SEND_LINK);
                return true;
            case R.id.ic_action_link_appoint:

                // The direction is set before saving so the link flow that follows knows to
                // schedule as well.
                mLinkPatientDirection = ZalteRoUtils.DIRECT_LINK_AND_SCHEDULE;
                saveForThumbnail();
                return true;

            case R.id.ic_action_mark_as_unread:
                handleProgressBar(true);
                mEFaxService.markFaxUnread(mUUID, true, new CallBack(this, "markAsUnreadCallback"), false);
                break;

            case R.id.ic_action_mark_as_abnormal:
                markUnmarkAbnormal();
                break;

            case R.id.ic_action_un_archive:
            // One handler serves both items. performArchiveService reads isArchive to pick archive
            // or unarchive.
            case R.id.ic_action_archive:
                performArchiveService();
                break;

            case R.id.ic_action_delete_current:
                deleteCurrentPageFromPdf();
                return true;

            case R.id.ic_action_delete:
                performDelService(true);
                break;

            case R.id.ic_action_restore:
                performDelService(false);
                break;

            case R.id.ic_action_linked_task:
                // Both shared search models are cleared before the filters are set, so an earlier
                // search cannot narrow this list. entityID limits it to tasks on this fax.
                TaskSearchModel.getInstance().onClearData();
                TaskAndAlertListModel.getInstance().onClearData();
                TaskSearchModel.getInstance().type = TaskHint.getFaxType();
                TaskSearchModel.getInstance().priority = TaskHint.getAllType();
                TaskSearchModel.getInstance().entityID = mSelectedFax.id;
                BaseActivity.replaceFragmentByTag(getAct(), TaskAndAlertListFragment.getInstance(TaskEnum.ListDirect.FROM_FAX.ordinal()));
                break;

            case R.id.ic_action_assign_doc_provider:
                showTaskEditDialogToSave(true);
                break;

            case R.id.ic_action_assign_doc_patient:
                showTaskEditDialogToSave(false);
                break;

            case R.id.ic_action_remind_later:
                showRemindMeLaterDialog();
                break;

            case R.id.ic_action_linked_appoint:
                if (isLinkedAppoint()) {
                    AppointmentUtil.invokePatAppointment((getAct()), PatAppointEnum.FROM_FAX, mSelectedFax.appointments);
                }
                return true;

            case R.id.ic_action_additional_comments:
                showAdditionalCommentsDialog();
                return true;

            case R.id.ic_action_linked_patients:
                // The dialog adapter reads linkedPagesInfo directly, so it opens only when that
                // list is valid.
                if (isValidFax() && Util.isValidList(mSelectedFax.linkedPagesInfo))
                    showLinkedPatientsDialog();
                else showToast("No linked patients");
                break;

            default:
        }

        // Cases that break fall through to the default handling. Cases that return true stop it.
        return super.onOptionsItemSelected(item);
    }

    private void handleConsentDone() {
        if (!isValidAct())
            return;
        if (isValidMainLayout()) {
            // Ink is committed only while the top menu is showing. Otherwise the save below goes
            // ahead with what is already on the page.
            if (mainTopMenuContainer.getVisibility() == View.VISIBLE && mInkButtonMenuClickForConent != null) {

                mInkButtonMenuClickForConent.inkDoneItemClick();
            }
        }

        // The save runs whether or not ink was committed above.
        performSaveDoc(FileUploadState.CONSENT_DONE);
    }

    private void assignTask(String uuid) {
        handleProgressBar(false);
        mSelectedFax.uuid = uuid;
        AppData.getInstance().setTaskDataDocument(null);
        // The singleton is cleared before it is filled, so only the fax id, type and fax data set
        // below reach the new task screen.
        AddTaskDataModel.getInstance().onClearData();
        AddTaskDataModel.getInstance().faxId = mSelectedFax.id;
        AddTaskDataModel.getInstance().type = TaskHint.getFaxType();
        /* Pass the eFax data as well. */
        AddTaskDataModel.getInstance().faxData = mSelectedFax;
        AddTaskAndAlertFragment fragment = AddTaskAndAlertFragment.newInstance(null, TaskEnum.ListDirect.FROM_FAX.ordinal());
        BaseActivity.replaceFragmentByTag(getAct(), fragment);
        // The listener is set after the fragment is shown. The reload is delayed 300 ms so this
        // fragment is back in front before the fax is fetched again.
        fragment.setDataPassListener(o -> mUiHandler.postDelayed(() -> reloadFaxForTask(true), 300));
    }

    private void performArchiveService() {
        if (isValidFax()) {
            // The prompt follows the current state. For example, an isArchive of "true" asks to
            // unarchive.
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to " + (TextUtils.getBoolFromStr(mSelectedFax.isArchive) ? "unarchive" : "archive") + " this eFax?", index -> {
                if (DialogUtil.isAccept(index)) {
                    FaxUtil.getInstance().performArchive(getAct(), mSelectedFax, () -> {
                        showToast(ServiceUtil.getServiceMsg(UpdateFaxModel.getInstance().response.message));
                        if (ServiceUtil.isValidCode(UpdateFaxModel.getInstance().response.code) && UpdateFaxModel.getInstance().isValidData()) {
                            mSelectedFax.isArchive = UpdateFaxModel.getInstance().response.data.isArchive;
                            mSelectedFax.archivedByUser = UpdateFaxModel.getInstance().response.data.archivedByUser;
                            mSelectedFax.archivedOn = UpdateFaxModel.getInstance().response.data.archivedOn;
                            inValidateOptionMenu();
                        }
                    });

                }
            });
        }
    }

    private void inValidateOptionMenu() {
        getAct().invalidateOptionsMenu();
        // invalidateOptionsMenu only asks for the menu to be rebuilt. The 300 ms delay lets that
        // rebuild happen before updateMenuItem changes the new items.
        mUiHandler.postDelayed(() -> {
            updateMenuItem();
            setActionBarTitle();
            updateBottomView();
        }, 300);

    }

    private void performDelService(final boolean isDelete) {
        if (isValidFax()) {
            // The word is lowercased, giving for example "Are you sure you want to delete this
            // eFax?".
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to " + (isDelete ? "Delete" : "Restore").toLowerCase() + " this eFax?", index -> {
                if (DialogUtil.isAccept(index)) {
                    handleProgressBar(true);
                    mEFaxService.performDelete(isDelete, mSelectedFax.id, UpdateFaxModel.getInstance(), new CallBack(this, "deleteFaxCallBack"), false);
                }
            });
        }
    }

    /**
     * The service reports back by the method name passed to CallBack, so this public name and its
     * (Object, Object) signature must keep matching that string.
     */
    public void deleteFaxCallBack(Object callie, Object model) {
        UpdateFaxModel.getInstance().setList((UpdateFaxModel) model);
        handleProgressBar(false);
        showToast(ServiceUtil.getServiceMsg(UpdateFaxModel.getInstance().response.message));
        // The toast above shows the server message even on failure. The local fax fields change
        // only when both the code and the data are valid, which keeps the menu in step with the
        // server.
        if (ServiceUtil.isValidCode(UpdateFaxModel.getInstance().response.code) && UpdateFaxModel.getInstance().isValidData()) {
            mSelectedFax.isDeleted = UpdateFaxModel.getInstance().response.data.isDeleted;
            mSelectedFax.deletedByUser = UpdateFaxModel.getInstance().response.data.deletedByUser;
            mSelectedFax.deletedOn = UpdateFaxModel.getInstance().response.data.deletedOn;

            inValidateOptionMenu();


        }
    }

    private void markTaskCompletedAction() {
        if (isDocumentUpdated) {
            // Yes saves first and completes the task from the save flow. No completes without
            // saving. Cancelling the dialog does nothing.
            DialogUtil.showConformationDialogCancelable(getAct(), "", "Do you want to save the changes ?", index -> {
                if (index == DialogUtil.CONFIRM_YES) {
                    saveAndMarkTaskCompleted();
                } else if (index == DialogUtil.DENY)
                    callTaskCompleteApi();

            });
        } else callTaskCompleteApi();
    }

    private void saveAndMarkTaskCompleted() {
        performSaveDoc(FileUploadState.SAVE_AND_COMPLETE_TASK);
    }

    private void updateIsDocumentUpdated(int itemId) {
        if (itemId == R.id.ic_action_sign ||
                itemId == R.id.ic_action_pen ||
                itemId == R.id.ic_action_text ||
                itemId == R.id.ic_action_date ||
                itemId == R.id.ic_action_rotateACW ||
                itemId == R.id.ic_action_rotateCW ||
                itemId == R.id.ic_action_additional_comments ||
                itemId == R.id.ic_action_attach_document ||
                itemId == R.id.ic_action_delete_current ||
                itemId == R.id.ic_action_mark_as_unread ||
                itemId == R.id.ic_action_mark_as_abnormal ||
                itemId == R.id.ic_action_remind_later ||
                itemId == R.id.ic_action_update_draft ||
                itemId == R.id.ic_action_link_task)
            isDocumentUpdated = true;
    }

    private void showTaskEditDialogToSave(final boolean forProvider) {
        if (isDocumentUpdated) {
            // forProvider only changes the message text. Both "No" and the no-changes case open
            // the same edit screen.
            DialogUtil.showConformationDialogCancelable(getAct(), "", "Do you want to save document before assigning " + (forProvider ? "Provider" : "Patient"), index -> {
                if (index == DialogUtil.CONFIRM_YES) {
                    saveAndEditTaskDocument();
                } else if (index == DialogUtil.DENY) {
                    openTaskAndAlertEditFragment(true);
                }

            });
        } else openTaskAndAlertEditFragment(true);
    }

    private void signOffAndReplyDocument() {
        performSaveDoc(FileUploadState.SIGN_AND_REPLY);
    }

    private void signOffAndAssign() {
        performSaveDoc(FileUploadState.SIGN_AND_ASSIGN);
    }

    private void saveAndEditTaskDocument() {
        performSaveDoc(FileUploadState.SAVE_AND_EDIT_TASK);
    }

    private void openTaskAndAlertEditFragment(boolean isForDocUpdate) {

        // Opening without task data for the document would give the edit screen nothing to update,
        // so it stops with a general error instead.
        if (!AppData.getInstance().isValidTaskDataForDoc()) {
            showToast(Constants.GENERAL_ERROR);
            return;
        }
        // The shared task model is cleared first so fields left from an earlier task do not carry
        // into this update screen.
        AddTaskDataModel.getInstance().onClearData();
        BaseActivity.replaceFragmentByTag(getAct(), AddTaskAndAlertFragment.newInstance(AppData.getInstance().getTaskDataForDocument(), TaskEnum.ListDirect.UPDATE_DOCUMENT_TASK.ordinal()));
    }

    private void callTaskCompleteApi() {
        // Without a linked task id, no request is made and only a toast is shown.
        if (isTextValid(getTaskId())) {
            new TaskAndAlertService(getAct()).updateTaskStatus(AppData.getInstance().getTaskDataForDocument(), new CallBack(this, "updateTaskCallback"), true);
        } else {
            showToast("No task is linked");
        }
    }

    public void updateTaskCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        handleProgressBar(false);

        // GeneralModel is filled first, because the general code and message are read from it. The
        // toast always shows, success or not.
        if (ServiceUtil.isValidCode(Constants.getGeneralCode()))
            handlePopupForMultiFax(FaxPopupEnum.DEFAULT_POPUP);

        showToast(Constants.getGeneralMsg());
    }

    private void rejectDocument() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View dialogLayout = getAct().getLayoutInflater().inflate(R.layout.dialog_document_reject, null);
        builder.setView(dialogLayout);
        Dialog dialog = builder.create();
        AQuery query = new AQuery(getAct(), dialogLayout);
        EditText et_reason;

        ((AQuery) query.id(R.id.tvRefillTitle)).text(mDocUnlinkFromPat.getTitle());
        et_reason = Util.getFloatingLabelCommentInput(query, "Reason", R.id.et_reason, false);
        et_reason.setLines(5);

        Button btnCancel = query.id(R.id.btnCancel).getButton();
        Button btnDone = query.id(R.id.btnSave).getButton();
        btnDone.setText(getStr(com.zaltero.uiextensions.R.string.btn_done));

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnDone.setOnClickListener(v -> {
            // The reason is sent as typed, and an empty reason is not blocked.
            callDocumentActionApi("reject", "", et_reason.getText().toString());
            dialog.dismiss();
        });

        DialogUtil.show(dialog, getAct());
    }

    private void approveDocument() {
        performSaveDoc(FileUploadState.APPROVE_DOCUMENT);
    }

    private void saveDocument() {
        performSaveDoc(FileUploadState.SAVE_DOCUMENT);
    }

    private void saveForThumbnail() {

        if (isValidAct()) {

            String fileName = ZalteRoUtils.getModifiedPdfFilePath(getAct());
            // The link-patient view opens only from the save callback, so the thumbnail dialog
            // works on the saved file and not the one being edited.
            ZalteroEditorUtil.getInstance().savePdfDoc(fileName, () ->
                    changeToLinkPatientView());
        }
    }

    private void changeToLinkPatientView() {
        changViewsState(true);
        showThumbnailDialog(FaxUtil.ThumbnailDialogDirection.FOR_LINK_PATIENT);
    }

    /**
     * Method to show linked patients dialog
     */

    private void showLinkedPatientsDialog() {
        if (!isValidAct()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View dialogLayout = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.fax_linked_patient_dialog, null, false);
        AQuery query = new AQuery(getAct(), dialogLayout);
        RecyclerView recyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(query);
        Button btn_ok = query.id(R.id.btn_ok).getButton();
        recyclerView.setAdapter(new LinkedPatientsRvAdapter((mSelectedFax.linkedPagesInfo)));
        RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), recyclerView);
        builder.setView(dialogLayout);
        Dialog dialog = builder.create();
        btn_ok.setOnClickListener(v -> {
            dialog.dismiss();
            dialog.cancel();
        });
        DialogUtil.show(dialog, getAct());
    }

    public void markAsUnreadCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        handleProgressBar(false);
        // The popup opens only on a valid code. A failure just hides the progress bar.
        if (ServiceUtil.isValidCode(Constants.getGeneralCode()))
            handlePopupForMultiFax(FaxPopupEnum.DEFAULT_POPUP);
    }

    /* Method to make API call with patient data as an attachment. */
    public void attachPatientData() {
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("content", getCommaSepValue());
            JSONArray attachArray = new JSONArray();
            attachArray.put(mUUID);
            // "file" is a JSON array written as a string, for example ["abc"] in quotes, not a
            // nested array.
            requestParams.put("file", attachArray.toString());
            requestParams.put("include_cover_page", "0");

            // pid and pname are added only for a valid patient. Otherwise the request goes out
            // without them.
            if (PatientRecordDataModel.getInstance().isValidPat()) {
                requestParams.put("pid", PatientRecordDataModel.getInstance().patient.pid);
                requestParams.put("pname", PatientRecordDataModel.getInstance().patient.getName());
            }
            requestParams.put("token", AppData.getUserToken());
        } catch (JSONException e) {
            // A failed put becomes an unchecked exception, so no half-built request is ever sent.
            throw new RuntimeException(e);
        }

        handleProgressBar(true);
        mEFaxService.previewFax(requestParams, new CallBack(this, "attachPatientDataCallback"), false);
    }

    /* Method to make API call with Encounter as an attachment. */
    public void attachEncData() {
        JSONObject requestParams = new JSONObject();
        JSONArray attachArray = new JSONArray();
        attachArray.put(mUUID);

        try {
            requestParams.put("file", attachArray.toString());
            requestParams.put("include_cover_page", "0");
            PatientRecordDataModel.putPid(requestParams);
            PatAttachEncModel.putEncParams(requestParams);
            requestParams.put("token", AppData.getUserToken());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        handleProgressBar(true);
        // The encounter model is cleared only after its values are copied into the request, so the
        // next attachment starts empty.
        PatAttachEncModel.clearModel();
        // This shares its callback with attachPatientData, so both attachment kinds are handled
        // the same way once the preview returns.
        mEFaxService.previewFax(requestParams, new CallBack(this, "attachPatientDataCallback"), false);
    }
}
