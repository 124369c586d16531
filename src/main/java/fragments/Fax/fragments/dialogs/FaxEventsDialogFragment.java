/*
 * Full-screen dialog that gathers destination fax numbers and a sending account to reply to,
 * forward or send a draft fax, then hands the choice to a caller-supplied callback. getInstance
 * packs the arguments, and onCreate reads them and clears the shared FaxToListModel singleton.
 * initViews then seeds that list with reply numbers, and the autocomplete field, the search layout
 * and the Done key each add to it, rebuilding the recipient RecyclerView after each addition. The
 * From spinner writes the chosen account id into a field. A send click checks both values, joins
 * the numbers, calls onReplyEvent or onDraftOrForwardEvent according to the dialog type and the
 * button pressed, and then dismisses.
 */
package fragments.Fax.fragments.dialogs;

import activities.BaseActivity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.Calendar.AppointmentUtil;
import fragments.Fax.adapters.FaxToRvAdapter;
import fragments.Fax.fragments.ZalteRoPdfFragment;
import fragments.Fax.listeners.FaxDialogsEventListener;
import fragments.Fax.listeners.SetFaxNumberListener;
import fragments.Fax.models.FaxAccountsModel;
import fragments.Fax.models.FaxData;
import fragments.Fax.models.FaxToListModel;
import fragments.Fax.models.PatientRecordDataModel;
import fragments.Fax.utils.FaxUtil;
import fragments.Inbox.FileAttachmentModel;
import fragments.PatientSelection.PatientSelectionNewFragment;
import fragments.TaskAndAlert.TaskAndAlertUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.PatientEncounterListFragment;
import fragments.encounter.models.EncounterListSearchModel;
import fragments.encounter.models.EncountersListModel;

import java.util.ArrayList;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * The numbers chosen in this dialog live in the FaxToListModel singleton rather than in this
 * fragment, so any other code reading that model sees the same list.
 */
public class FaxEventsDialogFragment extends DialogFragmentBase {
    private static final String FAX_DATA_KEY = "fax_data_key";
    public static ArrayList<FileAttachmentModel> mAttachmentList = new ArrayList<>();
    private static final String REPLY_NUM_KEY = "REPLY_NUM_KEY";
    /**
     * Chooses the title, whether the received fax details are shown, and which callback a send
     * click reaches; it stays null when isValidArgs fails.
     */
    private DialogTypeEnum mDialogTypeEnum;
    private FaxData mFaxData;
    /**
     * Starts as NONE and is replaced from the arguments in onCreate. It is added as a recipient
     * only when the shared list is still empty after the task and alert numbers are added.
     */
    private String mReplyNum = NONE;
    private MaterialSpinner mFromSpinner;
    private AutoCompleteTextView mToAutoCompleteTv;
    private RecyclerView mToNumberRv;
    /**
     * Stays NONE until the From spinner reports a selection. btnClickListener refuses to send
     * while it fails TextUtils.isValidValues.
     */
    private String mSelectedAccountId = NONE;
    /**
     * Receives the send and close events. btnClickListener nulls it before dismissing, so a
     * completed send does not also fire onDialogClosed.
     */
    private FaxDialogEvents mFaxDialogsEvents;
    private String mNavigationDirection;
    private TextView mTitleTv;

    private LinearLayout mEncLayout, mAttachmentsLayout;
    private RecyclerView mEncListView;

    /**
     * Saves the type, navigation direction, reply number and fax data in the arguments bundle so
     * onCreate can read them back. The callback is set directly on the instance field and is not
     * part of the bundle.
     */
    public static FaxEventsDialogFragment getInstance(String naviDir, FaxEventsDialogFragment.DialogTypeEnum faxDirection, FaxData faxData, String replyNum, FaxDialogEvents faxDialogsEvents) {
        FaxEventsDialogFragment faxEventsDialogFragment = new FaxEventsDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("direction_key", faxDirection);
        args.putString("indexKey", naviDir);
        args.putString(REPLY_NUM_KEY, replyNum);
        args.putSerializable(FAX_DATA_KEY, faxData);
        faxEventsDialogFragment.setArguments(args);
        faxEventsDialogFragment.mFaxDialogsEvents = faxDialogsEvents;
        return faxEventsDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mDialogTypeEnum = (DialogTypeEnum) getArguments().getSerializable("direction_key");
            mReplyNum = getArgStr(REPLY_NUM_KEY);
            mFaxData = (FaxData) getArguments().getSerializable(FAX_DATA_KEY);
            mNavigationDirection = getArguments().getString("indexKey");
        }
        FaxToListModel.getInstance().onClear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_send_link_fax, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initViews(view);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
        setDialogTitle();
    }

    @Override
    public void dismiss() {
        try {
            if (getDialog() != null && getDialog().isShowing()) {
                KeyBoardUtil.hideKeyboard(mToAutoCompleteTv);
                getDialog().dismiss();
            }
            if (mFaxDialogsEvents != null)
                mFaxDialogsEvents.onDialogClosed();
            super.dismiss();
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Order matters here: task and alert reply numbers are added first, and the single reply
     * number is added only if that left the list empty. For example, if addReplyToFaxNums adds two
     * numbers, mReplyNum is not added.
     */
    private void initViews(View view) {
        mTitleTv = mAQuery.id(R.id.tv_title_dialog).getTextView();
        mToAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.toAutoCompleteTv, "To", true);
        mToNumberRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_to_numbers);
        FaxUtil.setToSearchLayout(getAct(), mAQuery, "To", true, setFaxNumberListener, number -> {
        });
        if (TaskAndAlertUtil.isDirectionReviewDocument(mNavigationDirection) ||
                TextUtils.isValidDir(mNavigationDirection, "direction_alerts_and_task"))
            TaskAndAlertUtil.getInstance().addReplyToFaxNums();

        if (TextUtils.isValidValues(mReplyNum) && !FaxToListModel.getInstance().isValidToNumbersList())
            FaxToListModel.getInstance().addNumberToList(NONE, mReplyNum);
        setToRvAdapter();
        // On any focus change the field is cleared. A number is kept only when focus is lost, the
        // field is visible, the text has no "(", is digits only, passes the fax length check and
        // is not already listed. Text such as "(555) 123" is therefore dropped rather than added.
        mToAutoCompleteTv.setOnFocusChangeListener((v, hasFocus) -> {
            String num = mToAutoCompleteTv.getText().toString();
            if (!num.contains("(") && TextUtils.isDigitOnly(num) && v.getVisibility() == View.VISIBLE)
                if (!hasFocus && TextUtils.isFaxNumberLimitValid(num) && !FaxToListModel.getInstance().isAlreadyAdded(num)) {
                    FaxToListModel.getInstance().addNumberToList(NONE, num);
                    setToRvAdapter();
                }
            mToAutoCompleteTv.setText(NONE);
        });
        // Pressing Done adds the typed number under the same rules as addToNumberInList and clears
        // the field. Other IME actions return false so the default handling still runs.
        mToAutoCompleteTv.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                addToNumberInList();
                mToAutoCompleteTv.setText(NONE);
                return true;
            }
            return false;
        });
        // The spinner is filled only after the callback that stores the selected account id has
        // been wired up in setFromSpinnerData.
        mFromSpinner = SpinnerUtil.getCustomSpinnerForFaxDialog(getAct(), view, "From", true);
        setFromSpinnerData();
        Button cancelBtn = mAQuery.id(R.id.btn_cancel).getButton();
        Button sendBtn = mAQuery.id(R.id.btn_send_fax).getButton();
        Button sendAndSignBtn = mAQuery.id(R.id.btn_send_link_fax).getButton();
        sendBtn.setText("Send");
        cancelBtn.setOnClickListener(v -> dismiss());

        // Both buttons share one listener, and the listener uses the view id to tell a plain send
        // from the link variant.
        sendBtn.setOnClickListener(btnClickListener);
        sendAndSignBtn.setOnClickListener(btnClickListener);
        setToRvAdapter();

        // Only replies with fax data show a summary of the received fax: the sender name when it
        // has text, the masked dialed number, the page count and the received date, joined with
        // line breaks.
        if (mDialogTypeEnum == DialogTypeEnum.REPLY && mFaxData != null) {
            String faxInfoHtmlStr = NONE;
            if (TextUtils.isTextValid(mFaxData.numberDialedName))
                faxInfoHtmlStr += TextUtils.getDifferentColorTextWithBoldAndColon("From", mFaxData.numberDialedName + " - " + PhoneNumberMaskUtil.getMaskedText(mFaxData.number_dialed));
            else
                faxInfoHtmlStr += TextUtils.getDifferentColorTextWithBoldAndColon("From", PhoneNumberMaskUtil.getMaskedText(mFaxData.number_dialed));

            faxInfoHtmlStr += "<br>";
            faxInfoHtmlStr += TextUtils.getDifferentColorTextWithBoldAndColon("Pages", mFaxData.pageCount);
            faxInfoHtmlStr += "<br>";
            faxInfoHtmlStr += TextUtils.getDifferentColorTextWithBoldAndColon("Date", DateTimeUtil.getDisplayDateTime(mFaxData.date_received));
            mAQuery.id(R.id.tv_fax_info).visible().text(TextUtils.fromHtml(faxInfoHtmlStr));
        }
    }

    private void populatePatLayout() {
        if (PatientRecordDataModel.getInstance().patient != null) {
            FileAttachmentModel model = new FileAttachmentModel();
            String patName = "(" + PatientRecordDataModel.getInstance().patient.getPatientName() + ")";
            model.title = "Patient Data Attached " + patName;
            model.id = null;
            mAttachmentList.add(model);
            updateAttachmentViewAll();
        }
    }

    private void updateAttachmentViewAll() {
        mAttachmentsLayout.removeAllViews();
        LayoutInflater mInflater = LayoutUtil.getLayoutInflater(getAct());
        for (FileAttachmentModel model : mAttachmentList) {
            View customLayout = mInflater.inflate(R.layout.custom_attachment_layout, null);

            ((TextView) customLayout.findViewById(R.id.attachmentTitle)).setText(model.title);
            ((ImageView) customLayout.findViewById(R.id.attachmentDelImageView)).setTag(model);
            ((ImageView) customLayout.findViewById(R.id.attachmentDelImageView)).setOnClickListener(mAttachmentDelClickListener);
            mAttachmentsLayout.addView(customLayout);
            // Only the first attachment is shown
            break;
        }
        mAttachmentsLayout.setVisibility(View.VISIBLE);
    }

    private void setEncLayout() {
        mEncLayout = getLinearLayout(R.id.attachEncLayout);
        TextView encTitleTv = mEncLayout.findViewById(R.id.addBarrierPlusTitleTv);
        encTitleTv.setText("Attached Encounters");
        showView(R.id.attachEncLayout);
        handleEncLayout();
    }

    private void handleEncLayout() {
        View plusBtn = mEncLayout.findViewById(R.id.addBarrierPlusImgV);
        plusBtn.setOnClickListener(v -> handleEncClick());
        mEncListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.attachEncLayout);
        EncounterUtil.populatePatEnc(getAct(), mAQuery, mEncListView);
    }

    private void handleEncClick() {
        EncountersListModel.getInstance().onClearData();
        EncounterListSearchModel.getInstance().onClearData();

        if (PatientRecordDataModel.getInstance().isValidPat()) {
            Patient patient = PatientRecordDataModel.getInstance().patient.clone();
            AppointmentUtil.setPatientInfo(patient);
            AppData.getInstance().setSelectedPatient(patient);
            EncounterUtil.getInstance().loadEncounterSettings(getAct(), patient.pid, NONE,
                    false, null, "");
            String indexEnc = "DirectionFromEFaxSignEnc";
            PatientEncounterListFragment encounterListFragment = PatientEncounterListFragment.getInstance(indexEnc, NONE, null);
            BaseActivity.replaceFragmentByTag(getAct(), encounterListFragment);
            encounterListFragment.setDataPassListener((dataPassListener) ->
                    mUiHandler.postDelayed(() -> EncounterUtil.populatePatEnc(getAct(), mAQuery, mEncListView), 350));

        } else {
            PatientSelectionNewFragment patientSelectionNewFragment = PatientSelectionNewFragment.newInstance(null, 10);
            patientSelectionNewFragment.setDataPassListener(data -> {
                if (data instanceof Patient) {
                    PatientRecordDataModel.getInstance().patient = ((Patient) data).clone();
                    handleEncClick();
                }
            });
            BaseActivity.replaceFragmentByTag(getAct(), patientSelectionNewFragment);
        }
    }

    private final View.OnClickListener mAttachmentDelClickListener = v ->

            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to delete this attachment", which -> {
                if (which == 0) {
                    FileAttachmentModel model = (FileAttachmentModel) v.getTag();
                    if (model != null) {
                        mAttachmentList.remove(model);
                        mAttachmentsLayout.removeAllViews();
                        mAttachmentsLayout.setVisibility(View.GONE);
                        PatientRecordDataModel.clearModel();
                        EncounterUtil.populatePatEnc(getAct(), mAQuery, mEncListView);
                    }
                }
            });

    /**
     * The number typed in the field is added first, so text the user never confirmed with Done
     * still becomes a recipient. The account and the joined number string are then checked, and
     * each check shows its own toast and stops the send when it fails.
     */
    private final View.OnClickListener btnClickListener = v -> {
        addToNumberInList();

        if (!TextUtils.isValidValues(mSelectedAccountId)) {
            ToastUtil.getInstance().showToastMsg(getAct(), "Please select from number");
            return;
        }

        // The recipients are joined by ListUtil using Constants.Fax_Key, and this string is what
        // the callback receives.
        String sendFaxStr = ListUtil.getListByKey(FaxToListModel.getInstance().toNumbersList, Constants.Fax_Key);

        if (!TextUtils.isEmptyAutoComp(mToAutoCompleteTv) && TextUtils.isFaxNumberLimitValid(mToAutoCompleteTv.getText() + NONE)) {
            FaxToListModel.getInstance().addNumberToList(NONE, mToAutoCompleteTv.getText() + NONE);
        }
        if (!TextUtils.isValidValues(sendFaxStr)) {
            showToast("Please enter eFax number and try again");
            return;
        }
        // The send button id picks the plain state and the other button picks the link state. For
        // example, FORWARD with the second button sends FOR_FORWARD_LINK through
        // onDraftOrForwardEvent, while REPLY with btn_send_fax sends FileUploadState.REPLY through
        // onReplyEvent.
        if (mDialogTypeEnum != null) {
            switch (mDialogTypeEnum) {
                case REPLY:
                    ZalteRoPdfFragment.FileUploadState fileUploadState;
                    if (v.getId() == R.id.btn_send_fax) {
                        fileUploadState = ZalteRoPdfFragment.FileUploadState.REPLY;
                    } else {
                        fileUploadState = ZalteRoPdfFragment.FileUploadState.SEND_AND_LINK;
                    }
                    if (mFaxDialogsEvents != null)
                        mFaxDialogsEvents.onReplyEvent(fileUploadState, mSelectedAccountId, sendFaxStr);
                    break;
                case DRAFT:
                    FaxUtil.ThumbnailDialogDirection direction;
                    if (v.getId() == R.id.btn_send_fax) {
                        direction = FaxUtil.ThumbnailDialogDirection.FOR_DRAFT_SEND;
                    } else {
                        direction = FaxUtil.ThumbnailDialogDirection.FOR_DRAFT_LINK;
                    }
                    if (mFaxDialogsEvents != null)
                        mFaxDialogsEvents.onDraftOrForwardEvent(direction, mSelectedAccountId, sendFaxStr);
                    break;
                case FORWARD:
                    if (v.getId() == R.id.btn_send_fax) {
                        direction = FaxUtil.ThumbnailDialogDirection.FOR_FORWARD_SEND;
                    } else {
                        direction = FaxUtil.ThumbnailDialogDirection.FOR_FORWARD_LINK;
                    }
                    if (mFaxDialogsEvents != null)
                        mFaxDialogsEvents.onDraftOrForwardEvent(direction, mSelectedAccountId, sendFaxStr);
                    break;
            }
        }

        // Clearing the callback here means dismiss will not call onDialogClosed after a send event
        // has already been delivered.
        mFaxDialogsEvents = null;

        dismiss();
    };

    /**
     * Called from the search layout with a name and number pair. Duplicates are skipped, but the
     * field is cleared in either case.
     */
    private final SetFaxNumberListener setFaxNumberListener = (name, number) -> {
        if (!FaxToListModel.getInstance().isAlreadyAdded(number)) {
            FaxToListModel.getInstance().addNumberToList(name, number);
            setToRvAdapter();
        }
        mToAutoCompleteTv.setText(NONE);
    };

    /**
     * Adds the field text only when it contains no "(", is digits only, is within the fax length
     * limit and is not already in the list. It leaves the text in place, so callers clear it
     * themselves if needed.
     */
    private void addToNumberInList() {
        String num = mToAutoCompleteTv.getText().toString();
        if (!mToAutoCompleteTv.getText().toString().contains("(") && TextUtils.isDigitOnly(num))
            if (TextUtils.isFaxNumberLimitValid(num) && !FaxToListModel.getInstance().isAlreadyAdded(num)) {
                FaxToListModel.getInstance().addNumberToList(NONE, num);
                setToRvAdapter();
            }
    }

    /**
     * The adapter is reset to null first, so when the shared list is empty or the activity is
     * invalid the view keeps no stale rows. Otherwise a new adapter is built over the whole shared
     * list on every call.
     */
    private void setToRvAdapter() {
        mToNumberRv.setAdapter(null);
        if (isValidAct() && FaxToListModel.getInstance().isValidToNumbersList()) {
            mAQuery.id(R.id.rv_to_numbers).visible();
            FaxToRvAdapter adapter = new FaxToRvAdapter(getAct(), FaxToListModel.getInstance().toNumbersList, -1);
            mToNumberRv.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mToNumberRv);
            Util.setListViewEmptyViewText(mAQuery, NONE);
        }
    }

    /**
     * Passes the current account id so the spinner can preselect it, and the lambda writes each
     * new selection back to mSelectedAccountId.
     */
    private void setFromSpinnerData() {
        if (isValidAct()) {
            FaxAccountsModel.getInstance().setFromSpinner(getAct(), mFromSpinner, mSelectedAccountId, accountId -> mSelectedAccountId = accountId);
        }
    }

    @Override
    public void showHideKeyboard(final boolean show) {
        handleKeyboard(show, R.id.ll_bottom_btns);
    }

    /**
     * Maps the dialog type to its title and does nothing when the type is null, so a dialog
     * without valid arguments keeps the layout's own title.
     */
    private void setDialogTitle() {
        if (mDialogTypeEnum != null) {
            String lblTitle = NONE;
            switch (mDialogTypeEnum) {
                case REPLY:
                    lblTitle = "Reply";
                    break;
                case FORWARD:
                    lblTitle = "Forward";
                    break;
                case DRAFT:
                    lblTitle = "Draft";
                    break;
            }

            mTitleTv.setText(lblTitle);
        }
    }

    /**
     * Implements every FaxDialogsEventListener method as a no-op, so a caller can subclass it and
     * override only the events it needs.
     */
    public static class FaxDialogEvents implements FaxDialogsEventListener {

        @Override
        public void onReplyEvent(ZalteRoPdfFragment.FileUploadState state, String accountId, String sendFaxNums) {

        }

        @Override
        public void onDraftOrForwardEvent(FaxUtil.ThumbnailDialogDirection eventState, String accountId, String sendFaxNum) {

        }

        @Override
        public void onDialogClosed() {

        }
    }

    /**
     * Set through getInstance, this value selects the title, the reply summary and the callback
     * mapping used in btnClickListener.
     */
    public enum DialogTypeEnum {
        REPLY, DRAFT, FORWARD
    }
}
