package fragments.Fax.fragments;
import activities.DocToMeApplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.RectF;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.pdf.annots.FreeText;
import com.zaltero.uiextensions.utils.AppDmUtil;

import fragments.BaseFragment;
import fragments.Fax.draft.services.DraftService;
import fragments.Fax.fragments.dialogs.FaxEventsDialogFragment;
import fragments.Fax.models.FaxData;
import fragments.Fax.models.MultiTaskDataModel;
import fragments.Fax.models.PatientRecordDataModel;
import fragments.Fax.models.ProviderInfoModel;
import fragments.Fax.models.ReminderSetCallbackModel;
import fragments.Fax.services.EFaxService;
import fragments.Fax.utils.FaxPopupEnum;
import fragments.Fax.utils.FaxUtil;
import fragments.Fax.utils.pdfZalteroUtil.ZalteroEditorUtil;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;
import services.CallBack;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class ZalteRoPdfFragment extends BaseFragment implements View.OnClickListener {

    private EFaxService mEFaxService;
    private EditText edtAnnot;

    private boolean isTextEdit = false, isDateEdit = false, isProInfoEdit = false;

    private EditText editTextDocumentDate;
    private LinearLayout mainTopMenuContainer;
    private String mNavigationDirection = "", mSelectedAccountId = "", mToFaxNumber = "";
    private JSONObject mFaxParams;
    private FaxData mSelectedFax;
    private EditText mEtAdditionalComment;
    private FreeText mDateFreeText, mProInfoFreeText, mFreeText;
    private CheckBox checkBoxCombineText;
    private EditText mFTDateEt, mFTTypeWriterEt;
    private MenuItem mMarkAsAbnormal, mRemindMeLater;
    private int mSelectedFontSize;
    private String remindMeLaterTime;

    private void addTextAnnot(boolean isSecondLayout) {
        if (isSecondLayout) {
            try {
                mFTTypeWriterEt.setText(edtAnnot.getText().toString());
                int pageIndex = mFreeText.getPage().getIndex();
                com.zaltero.sdk.common.fxcrt.RectF pdfRFF = mFreeText.getRect();
                // The SDK rectangle is copied into an Android RectF and converted in place from
                // PDF space to page view space and then to display space. Only that region is
                // invalidated.
                RectF pageViewRectF = new RectF(pdfRFF.getLeft(), pdfRFF.getTop(), pdfRFF.getRight(), pdfRFF.getBottom());

                // Conversion and redraw are skipped when the annotation's page is not visible.
                if (ZalteroEditorUtil.getInstance().getPDFViewCtrl().isPageVisible(pageIndex)) {
                    ZalteroEditorUtil.getInstance().getPDFViewCtrl().convertPdfRectToPageViewRect(pageViewRectF, pageViewRectF, pageIndex);
                    ZalteroEditorUtil.getInstance().getPDFViewCtrl().convertPageViewRectToDisplayViewRect(pageViewRectF, pageViewRectF, pageIndex);
                    ZalteroEditorUtil.getInstance().getPDFViewCtrl().invalidate(AppDmUtil.rectFToRect(pageViewRectF));
                }
                isTextEdit = false;
            } catch (PDFException e) {
                e.printStackTrace();
            }
        } else {
            ZalteroEditorUtil.getInstance().setAnnotText(edtAnnot.getText().toString());
        }
        // The input is cleared in both branches.
        edtAnnot.setText("");
    }

    private void addDateAnnotation(String date, boolean isSecondLayout) {
        if (isSecondLayout) {
            try {
                // The font size is applied before the text is set.
                mDateFreeText.getDefaultAppearance().setText_size(mSelectedFontSize);
                mFTDateEt.setText(date);
                int pageIndex = mDateFreeText.getPage().getIndex();
                com.zaltero.sdk.common.fxcrt.RectF pdfRFF = mDateFreeText.getRect();
                RectF pageViewRectF = new RectF(pdfRFF.getLeft(), pdfRFF.getTop(), pdfRFF.getRight(), pdfRFF.getBottom());
                // Only this path checks isValidPDFViewCtrl before using the view control.
                if (ZalteroEditorUtil.getInstance().isValidPDFViewCtrl() && ZalteroEditorUtil.getInstance().getPDFViewCtrl().isPageVisible(pageIndex)) {
                    ZalteroEditorUtil.getInstance().getPDFViewCtrl().convertPdfRectToPageViewRect(pageViewRectF, pageViewRectF, pageIndex);
                    ZalteroEditorUtil.getInstance().getPDFViewCtrl().convertPageViewRectToDisplayViewRect(pageViewRectF, pageViewRectF, pageIndex);
                    ZalteroEditorUtil.getInstance().getPDFViewCtrl().invalidate(AppDmUtil.rectFToRect(pageViewRectF));
                }
                isDateEdit = false;
                editTextDocumentDate.setText("");
            } catch (PDFException e) {
                e.printStackTrace();
            }
        } else {
            ZalteroEditorUtil.getInstance().setAnnotText(date);
        }
    }

    private void addProInfoAnnotation(boolean isSecondLayout) {
        // Without both the annotation and the field, this falls through to the else-if branch.
        // That branch writes the provider info text only when it is valid.
        if (isSecondLayout && mProInfoFreeText != null && mFTDateEt != null) {
            try {
                mProInfoFreeText.getDefaultAppearance().setText_size(mSelectedFontSize);
                mFTDateEt.setText(editTextDocumentDate.getText().toString());
                int pageIndex = mProInfoFreeText.getPage().getIndex();
                com.zaltero.sdk.common.fxcrt.RectF pdfRFF = mProInfoFreeText.getRect();
                RectF pageViewRectF = new RectF(pdfRFF.getLeft(), pdfRFF.getTop(), pdfRFF.getRight(), pdfRFF.getBottom());
                if (ZalteroEditorUtil.getInstance().getPDFViewCtrl().isPageVisible(pageIndex)) {
                    ZalteroEditorUtil.getInstance().getPDFViewCtrl().convertPdfRectToPageViewRect(pageViewRectF, pageViewRectF, pageIndex);
                    ZalteroEditorUtil.getInstance().getPDFViewCtrl().convertPageViewRectToDisplayViewRect(pageViewRectF, pageViewRectF, pageIndex);
                    ZalteroEditorUtil.getInstance().getPDFViewCtrl().invalidate(AppDmUtil.rectFToRect(pageViewRectF));
                }
                isProInfoEdit = false;
                edtAnnot.setText("");
            } catch (PDFException e) {
                e.printStackTrace();
            }
        } else if (ProviderInfoModel.getInstance().isValidProInfo() && TextUtils.isValidValues(ProviderInfoModel.getInstance().response.providerInfo.formattedProviderInfo)) {
            ZalteroEditorUtil.getInstance().setAnnotText(ProviderInfoModel.getInstance().response.providerInfo.formattedProviderInfo);
        }
    }

    private void showSendDraftDialog(final boolean isDraft) {
        FaxEventsDialogFragment.DialogTypeEnum dialogTypeEnum = isDraft ? FaxEventsDialogFragment.DialogTypeEnum.DRAFT : FaxEventsDialogFragment.DialogTypeEnum.FORWARD;
        // Patient record data is reset each time the dialog opens. sendDraftFax reads it later
        // through putPid.
        PatientRecordDataModel.clearModel();
        // NONE is used when the fax or its dialed number is not valid.
        String patientNumber = isValidFax() && TextUtils.isValidValues(mSelectedFax.number_dialed) ? mSelectedFax.number_dialed : NONE ;
        FaxEventsDialogFragment.getInstance(mNavigationDirection, dialogTypeEnum, null,patientNumber, new FaxEventsDialogFragment.FaxDialogEvents() {

            @Override
            public void onDraftOrForwardEvent(FaxUtil.ThumbnailDialogDirection navigationDir, String acctId, String toFaxNumber) {
                // The account and number are stored here and read by sendDraftFax when it builds
                // the parameters.
                mSelectedAccountId = acctId;
                mToFaxNumber = toFaxNumber;
                showThumbnailDialog(navigationDir);
            }
        }).show(getChildFragmentManager(), FaxEventsDialogFragment.class.getName());
    }

    private void sendDraftFax(String fileName) {
        try {
            JSONArray jsonArray = null;
            // The parameters are built only once. Later calls reuse the same object, so "file"
            // keeps the first file name and only is_pre_generated_fax and draft_id are refreshed.
            if (mFaxParams == null) {
                mFaxParams = new JSONObject();
                mFaxParams.put("subject", "");
                mFaxParams.put("message", "");
                mFaxParams.put("account_id", "" + mSelectedAccountId);
                mFaxParams.put("content", "");
                mFaxParams.put("fax", mToFaxNumber);
                PatientRecordDataModel.putPid(mFaxParams);
                // A comma anywhere in the destination number string sets include_cover_page to
                // "1". Any other value sets it to "0".
                if(mToFaxNumber.contains(Constants.COMMA))
                    mFaxParams.put("include_cover_page", "1");
                else
                    mFaxParams.put("include_cover_page", "0");
                jsonArray = new JSONArray();
                jsonArray.put(fileName);
            }

            // jsonArray stays null when mFaxParams already existed, which leaves the earlier
            // "file" entry untouched.
            if (jsonArray != null) {
                mFaxParams.put("file", jsonArray.toString());
            }
            mFaxParams.put("is_pre_generated_fax", "0");
            mFaxParams.put("draft_id", DocToMeApplication.prefs.getDraftIdToUpdate());
        } catch (JSONException e) {
            // A JSON failure is rethrown unchecked before the progress bar is shown, so no request
            // is sent.
            throw new RuntimeException(e);
        }
        handleProgressBar(true);
        // The string passed to CallBack matches the public callback method name in this class.
        // Renaming that method means changing this string too.
        mEFaxService.sendFax(mFaxParams, new CallBack(this, "sendFaxCallback"), false);
    }


    public boolean isValidChBox() {
        return checkBoxCombineText != null;
    }

    private boolean isValidDateText(String addedDate) {
        // The length check requires exactly 10 characters for "MM/dd/yyyy", so unpadded input such
        // as a single-digit month is rejected even if the parser would accept it.
        return addedDate.length() == 10 && DateTimeUtil.isDateValid(addedDate, "MM/dd/yyyy");
    }


    private void toggleAnnotViewForHide(boolean showKeyboard) {
        if (showKeyboard) {
            mAQuery.id(R.id.ll_second_text_layout).gone();
            mAQuery.id(R.id.ll_annot).visible();
            KeyBoardUtil.showKeyboard(edtAnnot);
        } else {
            // ll_annot becomes invisible, not gone, so the visibility check on back press no
            // longer treats it as open.
            mAQuery.id(R.id.ll_annot).invisible();
            mAQuery.id(R.id.ll_second_text_layout).visible();
            KeyBoardUtil.hideKeyboard(edtAnnot);
        }
        mAQuery.id(com.zaltero.uiextensions.R.id.ll_bottom_buttons).gone();
    }

    @Override
    public void onCustomBackPress() {
        // Back press closes the open annotation input first, then the additional comment panel.
        // Only when neither is visible does it clear multi-task data and leave.
        if (mAQuery.id(R.id.ll_annot).getView().getVisibility() == View.VISIBLE) {
            onAnnotCancelClick();
        } else if (mAQuery.id(R.id.ll_additional_comment).getView().getVisibility() == View.VISIBLE) {
            toggleAdditionalCommentsView(false);
        } else {
            ZalteroEditorUtil.getInstance().dismissLogTabMenu();
            MultiTaskDataModel.getInstance().onClearData();
            super.onCustomBackPress();
        }
    }

    @Override
    public void showHideKeyboard(boolean isKeyboardVisible) {
        if (isKeyboardVisible) {
            mAQuery.id(com.zaltero.uiextensions.R.id.ll_bottom_buttons).gone();
        } else {
            // The bottom buttons stay hidden while the second text layout is shown, even after the
            // keyboard closes.
            if (mAQuery.id(R.id.ll_second_text_layout).getView().getVisibility() == View.VISIBLE) {
                return;
            }
            mAQuery.id(com.zaltero.uiextensions.R.id.ll_bottom_buttons).visible();
        }
    }


    private boolean isValidMainLayout() {
        return mainTopMenuContainer != null;
    }

    private void showRemindMeLaterDialog() {
        if (!isValidAct())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View view = getAct().getLayoutInflater().inflate(R.layout.dialog_fax_remind_me_later, null);
        builder.setView(view);
        Dialog dialog = builder.create();
        AQuery aq = new AQuery(getAct(), view);
        final EditText editText = Util.getDisableFloatingInput(aq, "Reminder Date and Time", R.id.et_remind_me_date, true, null, true);
        MaterialSpinner spinner = SpinnerUtil.getCustomSpinnerForDialog(getAct(), view, "Remind After", R.id.spinner_hour, true, null);
        Button btnCancel = aq.id(R.id.btn_cancel).getButton();
        Button btnSave = aq.id(R.id.btn_save).getButton();
        Button btnDelete = aq.id(R.id.btn_delete_reminder).getButton();

        SpinnerUtil.setSpinnerAdapter(getAct(), spinner, FaxUtil.getSpinnerDataForReminder(), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem spinnerItem) {
                Integer selectedMinutes = (Integer) spinnerItem.dataItem;
                // A value of 0 is the "Other" entry. Clearing remindMeLaterTime forces save to
                // wait for a date and time from the picker.
                if (selectedMinutes == 0) {
                    remindMeLaterTime = "";   // 0 represent Other if selected
                    aq.id(R.id.et_remind_me_date).visible();
                } else {
                    aq.id(R.id.et_remind_me_date).invisible();
                    // The spinner value is multiplied by 60 before the addition, e.g. 30 gives
                    // 1800.
                    remindMeLaterTime = DateTimeUtil.getDateTimeWithAddition(selectedMinutes * 60);
                }
            }
        });

        View.OnClickListener dateTimeClickListener = view1 -> {
            DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), editText, "MM/dd/yyyy h:mm a");
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), editText, true, false);
            DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
                // The picker writes 24-hour text. It is rewritten to the 12-hour "h:mm a" form
                // that save validates and converts.
                String remindDateForApi = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "MM/dd/yyyy h:mm a", "" + editText.getText());
                editText.setText(remindDateForApi);
                remindMeLaterTime = remindDateForApi;
            });

        };
        editText.setOnClickListener(dateTimeClickListener);
        aq.id(R.id.et_remind_me_date).clicked(dateTimeClickListener);


        View.OnClickListener onClickListener = view1 -> {
            switch (view1.getId()) {
                case R.id.btn_cancel:
                    dialog.dismiss();
                    break;

                case R.id.btn_save:
                    if (isValidAct()) {
                        // With "Other" selected and no valid time, the prompt asks for a date and
                        // time. Any other invalid time means nothing has been chosen yet.
                        if (spinner.getSelectedText().equalsIgnoreCase("Other") && !DateTimeUtil.isDateValid(remindMeLaterTime, "MM/dd/yyyy h:mm a")) {
                            ToastUtil.getInstance().showToastMsg(getAct(), "Select Date and Time");

                        } else if (!DateTimeUtil.isDateValid(remindMeLaterTime, "MM/dd/yyyy h:mm a")) {
                            ToastUtil.getInstance().showToastMsg(getAct(), "Please select reminder first");
                        } else {
                            // The value is converted to the API format first, and the past check
                            // uses that same format.
                            String remindMeLaterDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy h:mm a", "yyyy-MM-dd HH:mm", remindMeLaterTime);
                            if (DateTimeUtil.isPastDateAndTime("yyyy-MM-dd HH:mm", remindMeLaterDate)) {
                                ToastUtil.getInstance().showToastMsg(getAct(), "Reminder can't be in past");
                            } else {
                                if (isValidFax()) {
                                    String faxId = TextUtils.getValidText(mSelectedFax.id);
                                    handleProgressBar(true);
                                    mEFaxService.setReminder(faxId, remindMeLaterDate, new CallBack(this, "remindMeLaterCallback"), false);
                                }
                                // The dialog closes even when there is no valid fax, but then no
                                // request is sent.
                                dialog.dismiss();
                            }
                        }
                    }
                    break;

                case R.id.btn_delete_reminder:
                    if (isValidAct()) {
                        DialogUtil.showConformationDialog(getAct(), "Delete", "Do you want to delete this reminder", selectedIndex -> {
                            if (DialogUtil.CONFIRM_YES == selectedIndex) {
                                // The delete button is only made visible when a reminder exists.
                                // The empty id covers a fax that became invalid in between.
                                String reminderId = isValidFax() && mSelectedFax.scheduledReminder != null ? mSelectedFax.scheduledReminder.id : "";
                                dialog.dismiss();
                                handleProgressBar(true);
                                mEFaxService.deleteReminder(reminderId, new CallBack(this, "deleteReminderCallback"), false);
                            }
                        });
                    }
                    break;
            }
        };
        btnCancel.setOnClickListener(onClickListener);
        btnSave.setOnClickListener(onClickListener);
        btnDelete.setOnClickListener(onClickListener);

        // These are the defaults for adding a reminder. The block below switches the dialog to
        // update mode when the fax already has one.
        dialog.setCanceledOnTouchOutside(false);
        aq.id(R.id.btn_delete_reminder).gone();
        aq.id(R.id.et_remind_me_date).invisible();
        aq.id(R.id.tv_reminder_title).text("Add Reminder");

        if (isValidFax() && mSelectedFax.scheduledReminder != null) {
            aq.id(R.id.et_remind_me_date).visible();
            String readableTimeForShow = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", mSelectedFax.scheduledReminder.readableTime);
            SpinnerUtil.setSpinnerDefaultData(spinner, "Other");
            editText.setText(readableTimeForShow);
            aq.id(R.id.btn_delete_reminder).visible();
            aq.id(R.id.et_remind_me_date).visible();
            aq.id(R.id.tv_reminder_title).text("Update Reminder");
        }

        if (isValidAct())
            DialogUtil.show(dialog, getAct());
    }

    public void remindMeLaterCallback(Object caller, Object response) {
        ReminderSetCallbackModel.getInstance().setList((ReminderSetCallbackModel) response);
        handleProgressBar(false);
        // The fax's reminder is replaced only on a valid code with data. The toast is shown in
        // every case.
        if (ServiceUtil.isValidCode(ReminderSetCallbackModel.getInstance().response.code) && ReminderSetCallbackModel.getInstance().isValidData()) {
            mSelectedFax.scheduledReminder = ReminderSetCallbackModel.getInstance().response.data.scheduledReminder;
            updateMenuTextForRemindLater();
        }
        showToast(ServiceUtil.getServiceMsg(ReminderSetCallbackModel.getInstance().response.message));
    }

    private void markUnmarkAbnormal() {
        if (isValidFax()) {
            String faxId = mSelectedFax.id;
            handleProgressBar(true);
            // The request sends the opposite of the current abnormal flag.
            mEFaxService.markFaxAbnormal(faxId, !TextUtils.getBoolFromStr(mSelectedFax.isAbnormal), new CallBack(this, "markAsAbnormalCallback"), false);
        }
    }

    public void markAsAbnormalCallback(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        handleProgressBar(false);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode()) && isValidFax()) {
            // After success the flag is flipped locally rather than read back from the response,
            // matching the value sent.
            mSelectedFax.isAbnormal = TextUtils.getBoolFromStr(mSelectedFax.isAbnormal) ? "0" : "1";
            resetAbnormalMenuText();
        }
        showToast(Constants.getGeneralMsg());
    }

    public void deleteReminderCallback(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        handleProgressBar(false);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode()) && isValidFax()) {
            // After a successful delete, the reminder is dropped locally so the menu title goes
            // back to the add text.
            mSelectedFax.scheduledReminder = null;
            updateMenuTextForRemindLater();
        }
        showToast(Constants.getGeneralMsg());
    }

    private void resetAbnormalMenuText() {
        if (mMarkAsAbnormal != null) {
            mMarkAsAbnormal.setTitle(getStr(isValidFax() && TextUtils.getBoolFromStr(mSelectedFax.isAbnormal) ? R.string.fax_mark_normal : R.string.fax_mark_abnormal));
        }
    }

    private void updateMenuTextForRemindLater() {
        if (mRemindMeLater != null) {
            mRemindMeLater.setTitle(getStr(isValidFax() && mSelectedFax.scheduledReminder != null ? R.string.remind_me_later_update : R.string.remind_me_later));
        }
    }

    private void deleteDraft() {
        if (isValidAct()) {
            DialogUtil.showConformationDialog(getAct(), "Delete", "Are you sure you want to delete this draft?", selectedOption -> {
                if (selectedOption == DialogUtil.CONFIRM_YES) {
                    String draftId = DocToMeApplication.prefs.getDraftIdToUpdate();
                    DraftService draftData = new DraftService(getAct());
                    // The progress bar is hidden in deleteDraftCallback, which runs whatever the
                    // result.
                    draftData.deleteDraft(draftId, new CallBack(this, "deleteDraftCallback"), true);
                }
            });
        }
    }

    public void deleteDraftCallback(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        handleProgressBar(false);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            handlePopupForMultiFax(FaxPopupEnum.DEFAULT_POPUP);

            // The stored draft id is cleared only after the server confirms the delete.
            DocToMeApplication.prefs.setDraftIdToUpdate("");
        }
        showLongToast(Constants.getGeneralMsg());
    }

    private void updateDraft() {
        performSaveDoc(FileUploadState.DRAFT_UPDATE);
    }


    private void toggleAdditionalCommentsView(boolean show) {
        if (show) {
            if (isValidAddCommentEt()) {
                // The comment field is emptied each time the panel opens, so earlier text is not
                // carried over.
                mEtAdditionalComment.setText(NONE);
            }
            mAQuery.id(R.id.ll_additional_comment).visible();
        } else {
            mAQuery.id(R.id.ll_additional_comment).gone();
        }
        toggleNuance(show, true);
    }

    private boolean isValidAddCommentEt() {
        return mEtAdditionalComment != null;
    }

    private void getEFaxConsent(boolean showCustomProgress) {
        if (isValidAct()) {
            EFaxService eFaxService = new EFaxService(getAct());
            eFaxService.getEFaxConsent(new CallBack(this, "getEFaxConsentCallBack"), showCustomProgress);
        }
    }
}
