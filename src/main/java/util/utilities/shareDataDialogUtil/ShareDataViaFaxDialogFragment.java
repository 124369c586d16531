/*
 * Shows a dialog for faxing either a note or an e-superbill. Which one is set by a boolean
 * argument that getInstance stores and onCreate reads. onCreateDialog inflates the layout,
 * initViews binds it once the activity exists, and onStart fills the From spinner and restores any
 * draft held in the ShareDataModel singleton. Pressing Share validates the account and fax number,
 * then sends a JSON object or a string map to a service. The service answers through a callback
 * method named by string, and a response code of "0" closes the dialog. Viewing the bill saves the
 * draft to the model first.
 */
package util.utilities.shareDataDialogUtil;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import fragments.ESuperBill.services.ESuperBillService;
import fragments.Fax.models.FaxAccountsModel;
import fragments.Fax.services.EFaxService;
import fragments.Fax.utils.FaxUtil;
import fragments.FeedOrders.OpenUrlFragment;

import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.shareDataDialogUtil.models.ShareDataModel;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Callers register the cancel and success listeners through the setters before showing the dialog.
 * The success listener is only notified on the note path.
 */
public class ShareDataViaFaxDialogFragment extends DialogFragmentBase implements View.OnClickListener {

    /**
     * Bundle keys shared by getInstance, onCreate and initViews. FROM_KEY holds the boolean that
     * picks note mode over bill mode.
     */
    private static final String TITLE_KEY = "title_key";
    private static final String NOTE_ID_KEY = "note_id_key";
    private static final String SHARE_LINK_KEY = "share_link_key";
    private static final String PID_KEY = "pid_key";
    private static final String FROM_KEY = "form_key";

    private static final String NOTE_TITLE = "Do you want to share this note?";
    private static final String NOTE_SHARED_MSG = "Note shared successfully.";
    private static final String FAX_ERROR_MSG = "You dont have any fax number, please add fax number in 'Settings'";

    private AutoCompleteTextView mToAutoCompleteTv;
    private MaterialSpinner spFrom;

    private TextView tvTitle;
    private EditText etComments;
    private EditText etSubject;
    private EditText etNote;
    private PatientService patientService;

    /**
     * These start empty, so if the arguments fail isValidArgs, shareNote's isEmpty check still
     * works and falls back to mShareLink.
     */
    private String shareHash = "";
    private String pid = "";
    private String mDialogTitle = "";
    private String mShareLink;
    /**
     * Updated by the spinner callback and passed back to setFromSpinner as the current selection
     * each time onStart runs.
     */
    private String mSelectedAccountId = "";
    /**
     * Null until the provider search or the validation callback supplies a number. This, not the
     * text view's content, is what gets sent and saved as "to".
     */
    private String mFaxNumber;

    private EFaxService mEFaxService;
    private ESuperBillService mESuperBillService;

    private AQuery mAQuery;
    private LayoutInflater mInflater;
    private View mDialogView;
    private onShareDialogCancelListener mOnShareDialogCancelListener;
    private OnShareSuccessListener mOnShareSuccessListener;
    private AutoCompleteAdapterUtil mAutoCompAdapter;
    private boolean isFromNote;

    public ShareDataViaFaxDialogFragment() {
    }

    public void setOnShareDialogCancelListener(onShareDialogCancelListener listener) {
        mOnShareDialogCancelListener = listener;
    }

    public void setOnShareSuccessListener(OnShareSuccessListener listener) {
        mOnShareSuccessListener = listener;
    }

    /**
     * Packs every value into the arguments bundle so it survives fragment recreation, instead of
     * using constructor fields.
     */
    public static ShareDataViaFaxDialogFragment getInstance(String title, String id, String shareLink, String pid, boolean isFrom) {
        ShareDataViaFaxDialogFragment f = new

                ShareDataViaFaxDialogFragment();

        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putString(NOTE_ID_KEY, id);
        args.putString(SHARE_LINK_KEY, shareLink);
        args.putString(PID_KEY, pid);
        args.putBoolean(FROM_KEY, isFrom);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isValidArgs()) {
            mDialogTitle = getArgStr(TITLE_KEY);
            shareHash = getArgStr(NOTE_ID_KEY);
            mShareLink = getArgStr(SHARE_LINK_KEY);
            pid = getArgStr(PID_KEY);
            isFromNote = getArgBool(FROM_KEY);
        }

        // The inflater is made here because onCreateDialog, which runs after onCreate, needs it.
        mInflater = LayoutUtil.getLayoutInflater(getActivity());

        mEFaxService = new EFaxService(getActivity());
        mESuperBillService = new ESuperBillService(getActivity());
        patientService = new PatientService(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // The inflated view is kept in mDialogView so initViews can bind AQuery to it later.
        mDialogView = mInflater.inflate(R.layout.note_share_via_fax_dialog_layout, null, false);
        alertDialogBuilder.setView(mDialogView);

        return alertDialogBuilder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound here rather than in onCreateDialog, but onCreateDialog has already run
        // by now, so mDialogView is set.
        initViews();
    }

    private void initViews() {
        mAQuery = new AQuery(getActivity(), mDialogView);

        tvTitle = mAQuery.id(R.id.tvShareDialogTitle).getTextView();
        tvTitle.setText(mDialogTitle);

        spFrom = SpinnerUtil.getCustomSpinnerForDialog(getActivity(), mDialogView, "From", R.id.spFrom, true, null);

        mToAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.toAutoCompleteTv, "To", true);
        // The first callback records the fax number picked from a provider search. The second
        // stores the adapter and applies number masking to the To field with it.
        FaxUtil.setProviderSearchLayout(getActivity(), mAQuery, (searchKey, faxNumber) -> {
            mFaxNumber = faxNumber;
        }, adapter -> {
            mAutoCompAdapter = adapter;
            FaxUtil.setToNumberMasking(mToAutoCompleteTv, mAutoCompAdapter);
        });

        etSubject = Util.getFloatingLabelInput(mAQuery, "Subject", R.id.etSubject, 0, false);
        etComments = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.etShareDialogMessage, false);

        // Note mode reads the bundle directly rather than isFromNote, though both come from the
        // same key. The note field is shown read-only, and the subject and comment inputs are
        // hidden.
        if (getArguments() != null && getArguments().getBoolean(FROM_KEY, false)) {
            etNote = mAQuery.id(R.id.etNoteFloating).getEditText();
            String qrcode = getArguments().getString(NOTE_ID_KEY);
            String link = getArguments().getString(SHARE_LINK_KEY);
            // If the note id fails the validity check (for example null or blank), the share link
            // is shown instead. Otherwise the id itself is displayed.
            if (!TextUtils.isValidValues(qrcode)) {
                etNote.setText(link);
            } else {
                etNote.setText(getArguments().getString(NOTE_ID_KEY));
            }
            etNote.setEnabled(false);
            etNote.setVisibility(View.VISIBLE);
            mAQuery.id(R.id.etShareDialogMessage).visibility(View.GONE);
            mAQuery.id(R.id.etSubject).visibility(View.GONE);

        }

        // The bill preview button only appears in bill mode.
        int billBtnVisibility = isFromNote ? View.GONE : View.VISIBLE;
        mAQuery.id(R.id.viewBillBtn).visibility(billBtnVisibility).clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnSave).text("Share").clicked(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs again whenever the fragment restarts, for example after returning from the
        // bill preview. So the spinner is refilled and the saved draft is reapplied each time.
        setFromSpinnerData();
        populateDataFromModel();
    }

    private void populateDataFromModel() {
        if (ShareDataModel.getInstance() != null) {
            FaxUtil.setFaxSpinnerText(spFrom, ShareDataModel.getInstance().from);

            if (TextUtils.isValidValues(ShareDataModel.getInstance().to))
                FaxUtil.setToTextMasking(mToAutoCompleteTv, ShareDataModel.getInstance().to, mAutoCompAdapter);
            if (TextUtils.isValidValues(ShareDataModel.getInstance().subject))
                etSubject.setText(ShareDataModel.getInstance().subject);
            if (TextUtils.isValidValues(ShareDataModel.getInstance().comments))
                etComments.setText(ShareDataModel.getInstance().comments);
            if (getArguments() != null && getArguments().getBoolean(FROM_KEY, false)) {
                if (TextUtils.isValidValues(ShareDataModel.getInstance().note)) {
                    etNote.setText(ShareDataModel.getInstance().note);
                }
            }
        }
    }

    private void setFromSpinnerData() {
        FaxAccountsModel faxAccountsModel = FaxAccountsModel.getInstance();
        faxAccountsModel.setFromSpinner(getActivity(), spFrom, mSelectedAccountId, accountId -> {
            mSelectedAccountId = accountId;
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Every button in the layout shares this listener.
        switch (view.getId()) {
            case R.id.btnCancel:
                // Asks for discard confirmation only when isDataProvided finds typed content. An
                // untouched dialog closes immediately.
                if (isDataProvided()) {
                    DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, result -> {
                        if (result == DialogUtil.CONFIRM_YES)
                            onCancelPressed();
                    });
                } else {
                    onCancelPressed();
                }
                break;
            case R.id.btnSave:
                if(isFromNote){
                    shareNote();
                }else{
                    shareESuperBill();
                }
                // The draft is cleared on every Share press, even when validation fails and the
                // share method returns early.
                ShareDataModel.getInstance().onClear();
                break;
            case R.id.viewBillBtn:
                saveDataIntoModel();
                // The stored prefix and the share link are joined with no separator. The draft is
                // saved first so populateDataFromModel can restore it when onStart runs again.
                String billUrl = DocToMeApplication.prefs.getBaseUrl() + mShareLink;
                BaseActivity.replaceFragmentByTag(getActivity(), OpenUrlFragment.newInstance("", billUrl, false, false));
                break;
        }
    }

    private boolean isDataProvided() {
        // Only comments, subject and a chosen fax number count as entered data. The From spinner
        // and the note field are ignored.
        boolean isProvided = TextUtils.isTextValid(etComments.getText().toString())
                || TextUtils.isTextValid(etSubject.getText().toString())
                || TextUtils.isTextValid(mFaxNumber);
        return isProvided;
    }

    private void onCancelPressed() {
        // The listener is notified before the dialog is dismissed, and the draft is cleared last
        // so a later dialog starts empty.
        KeyBoardUtil.hideKeyboard(etComments);
        if (mOnShareDialogCancelListener != null) {
            mOnShareDialogCancelListener.onShareDialogCancel();
        }
        cancelDialog();
        ShareDataModel.getInstance().onClear();
    }

    private void saveDataIntoModel() {
        if (ShareDataModel.getInstance() != null) {
            ShareDataModel.getInstance().to = mFaxNumber;
            ShareDataModel.getInstance().from = mSelectedAccountId;
            // Appending "" turns the Editable into a String for the model.
            ShareDataModel.getInstance().subject = etSubject.getText() + "";
            ShareDataModel.getInstance().comments = etComments.getText() + "";
            if (getArguments() != null && getArguments().getBoolean(FROM_KEY, false)) {
                ShareDataModel.getInstance().note = etNote.getText() + "";
            }
        }
    }

    private void shareNote() {
        // This returns true when the account or number is invalid, which aborts the share. Its
        // callback may replace mFaxNumber before the check finishes.
        if (FaxUtil.isNotValidEFaxValues(getActivity(), mSelectedAccountId, mFaxNumber, mToAutoCompleteTv, faxNumber -> {
            mFaxNumber = faxNumber;
        })) {
            return;
        }
        // Re-applies masking to the To field with the number that passed validation.
        FaxUtil.setToTextMasking(mToAutoCompleteTv, mFaxNumber, mAutoCompAdapter);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account_id", mSelectedAccountId);
            jsonObject.put("fax", mFaxNumber);
            // The note payload is the share hash when one was given, otherwise the share link. The
            // type value lowercases to "efax".
            if (shareHash.isEmpty()) {
                jsonObject.put("note", mShareLink);
            } else {
                jsonObject.put("note", shareHash);
            }
            jsonObject.put("pid", pid);
            jsonObject.put("type", "eFax".toLowerCase());
            // CallBack names the response handler by string, so the string must stay in step with
            // the public sendFaxCallback method below.
            patientService.shareNoteViaFax(jsonObject, new CallBack(this,
                    "sendFaxCallback"), true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the response into the GeneralModel singleton before reading it. Appending "" turns a
     * null code or message into the text "null" rather than throwing. Only code "0" counts as
     * success, but the server message is toasted either way.
     */
    public void sendFaxCallback(Object calledClass, Object obj) {
        GeneralModel.getInstance().setList((GeneralModel) obj);
        String message = GeneralModel.getInstance().response.message + "";
        String code = GeneralModel.getInstance().response.code + "";
        if (code.equalsIgnoreCase("0")) {
            cancelDialog();
            if (mOnShareSuccessListener != null)
                mOnShareSuccessListener.onShareSuccess();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }

    private void shareESuperBill() {
        String subject = etSubject.getText().toString();
        // The subject is passed through getFormatText, while the comment text goes out unchanged
        // under the "note" key.
        subject = TextUtils.getFormatText(subject);
        String comment = etComments.getText().toString();

        if (FaxUtil.isNotValidEFaxValues(getActivity(), mSelectedAccountId, mFaxNumber, mToAutoCompleteTv, faxNumber -> {
            mFaxNumber = faxNumber;
        })) {
            return;
        }
        FaxUtil.setToTextMasking(mToAutoCompleteTv, mFaxNumber, mAutoCompAdapter);
        // Unlike shareNote, the bill request sends the raw share hash with no fallback to the
        // link.
        HashMap map = new HashMap<String, String>();
        map.put("share_hash", shareHash);
        map.put("share_type", "fax");
        map.put("fax", mFaxNumber);
        map.put("account_id", mSelectedAccountId);
        map.put("subject", subject);
        map.put("note", comment);
        mESuperBillService.shareESuperBill(map, new CallBack(this,
                "shareBillCallback"), true);
    }

    /**
     * Mirrors sendFaxCallback, except a success here does not call mOnShareSuccessListener.
     */
    public void shareBillCallback(Object calledClass, Object obj) {
        GeneralModel.getInstance().setList((GeneralModel) obj);
        String code = GeneralModel.getInstance().response.code + "";
        String message = GeneralModel.getInstance().response.message + "";
        if (code.equalsIgnoreCase("0")) {
            cancelDialog();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }

    private void cancelDialog() {
        // Dismisses and then cancels the same dialog.
        getDialog().dismiss();
        getDialog().cancel();
    }

    /**
     * Implemented by callers that must react when the user abandons the share through the Cancel
     * button.
     */
    public interface onShareDialogCancelListener {
        void onShareDialogCancel();
    }

    public interface OnShareSuccessListener {
        void onShareSuccess();
    }
}
