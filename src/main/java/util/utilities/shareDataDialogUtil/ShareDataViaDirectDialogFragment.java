/*
 * Dialog that sends either a note or an e-superbill to a direct email address. getInstance packs
 * the title, share hash, link, patient id and a note-or-bill flag into arguments. onCreate unpacks
 * them and creates the services, then onCreateDialog inflates the layout and initViews binds the
 * fields and buttons. The Share button routes by the flag to shareNote, which posts through
 * PatientService, or to shareESuperBill, which posts through ESuperBillService. Each reply comes
 * back to the method named in its CallBack, which dismisses the dialog on code "0" and toasts the
 * server's message. onStart closes the dialog immediately when the hisp preference is not valid.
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
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.ESuperBill.services.ESuperBillService;
import fragments.FeedOrders.OpenUrlFragment;
import fragments.Inbox.AddressBookUtil;

import java.util.HashMap;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;
import services.SummaryNoteService;

import util.utilities.AppData;
import util.utilities.DialogFragmentBase;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;

public class ShareDataViaDirectDialogFragment extends DialogFragmentBase implements View.OnClickListener {

    private static final String TITLE_KEY = "title_key";
    private static final String NOTE_ID_KEY = "note_id_key";
    private static final String SHARE_LINK_KEY = "share_link_key";
    private static final String PID_KEY = "pid_key";
    private static final String FROM_KEY = "from_key";

    private static final String NOTE_TITLE = "Do you want to share this note?";

    private LayoutInflater mInflater;
    /**
     * True selects the note flow and hides the bill button; false selects the e-superbill flow.
     */
    private boolean isFromNote;
    /**
     * shareHash holds the NOTE_ID_KEY argument. It is sent as "message" for notes and as
     * "share_hash" for bills.
     */
    private String mDialogTitle, shareHash = "", pid = "";
    private AQuery mAQuery;
    /**
     * Relative path that the bill button appends to the base URL from preferences.
     */
    private String mShareLink;

    private AutoCompleteTextView directEmailAutoComplete;
    private EditText etComments, etSubject;
    private TextView tvTitle;
    private SummaryNoteService mSummaryNoteService;
    private ESuperBillService mESuperBillService;

    /**
     * Both listeners are optional and are null-checked before use.
     */
    private OnShareSuccessListener mOnShareSuccessListener;
    private onShareDialogCancelListener mOnShareDialogCancelListener;
    private PatientService patientService;

    public interface onShareDialogCancelListener {
        void onShareDialogCancel();
    }

    public void setOnShareDialogCancelListener(onShareDialogCancelListener mOnShareDialogCancelListener) {
        this.mOnShareDialogCancelListener = mOnShareDialogCancelListener;
    }

    public interface OnShareSuccessListener {
        void onShareSuccess();
    }

    public void setOnShareSuccessListener(OnShareSuccessListener mOnShareSuccessListener) {
        this.mOnShareSuccessListener = mOnShareSuccessListener;
    }

    /**
     * isMor is stored under FROM_KEY and read back in onCreate as isFromNote.
     */
    public static ShareDataViaDirectDialogFragment getInstance(String title,
                                                               String key,
                                                               String sLink,
                                                               String pid, boolean isMor) {
        ShareDataViaDirectDialogFragment mFrag = new ShareDataViaDirectDialogFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString(TITLE_KEY, title);
        mBundle.putString(NOTE_ID_KEY, key);
        mBundle.putString(SHARE_LINK_KEY, sLink);
        mBundle.putString(PID_KEY, pid);
        mBundle.putBoolean(FROM_KEY, isMor);
        mFrag.setArguments(mBundle);
        return mFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSummaryNoteService = new SummaryNoteService(getActivity());
        // Requires creation through getInstance; without arguments, getArguments() is null and
        // these reads throw.
        mDialogTitle = getArguments().getString(TITLE_KEY);
        shareHash = getArguments().getString(NOTE_ID_KEY);
        mShareLink = getArguments().getString(SHARE_LINK_KEY);
        pid = getArguments().getString(PID_KEY);
        isFromNote = getArguments().getBoolean(FROM_KEY);

        // The inflater is created here because onCreateDialog, which runs after onCreate, needs
        // it.
        mInflater = LayoutUtil.getLayoutInflater(getActivity());
        mESuperBillService = new ESuperBillService(getActivity());
        patientService = new PatientService(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because AlertDialog supplies its own container through setView.
        View v = mInflater.inflate(R.layout.note_share_via_direct_dialog_layout, null, false);
        // The AQuery is scoped to the dialog view so the ids in initViews resolve inside it. It
        // must exist before initViews runs.
        mAQuery = new AQuery(getActivity(), v);
        initViews();

        alert.setView(v);

        return alert.create();
    }

    private void initViews() {
        tvTitle = mAQuery.id(R.id.tvShareDialogTitle).getTextView();
        tvTitle.setText(mDialogTitle);

        directEmailAutoComplete = AutoCompleteUtil.getCustomAutoCompleteTv
                (mAQuery, R.id.directEmailAutoComplete, "To", false);

        etComments = Util.getFloatingLabelCommentInputNoFocus
                (mAQuery, "Comments", R.id.etShareDialogMessage, false);

        etSubject = Util.getFloatingLabelInputNoFocus(mAQuery, "Subject", R.id.etSubject, 0, false);
        // Handle bill view
        int billViewVisibility = isFromNote ? View.GONE : View.VISIBLE;
        // The bill preview button is visible only in the e-superbill flow.
        mAQuery.id(R.id.viewBillBtn).visibility(billViewVisibility).clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);
        // The save button is relabelled "Share", and all three buttons route to onClick.
        mAQuery.id(R.id.btnSave).text("Share").clicked(this);
        setDirectEmailAutoComplete();
    }

    private void setDirectEmailAutoComplete() {
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        // String.format fills the placeholder in the search URL template with the user token.
        String url = String.format(Urls.getDirectEmailSearchUrl(), AppData.getUserToken());
        autoCompleteAdapterUtil.setParams(getActivity(), mAQuery, url, R.id.directEmailAutoComplete,
                (ob, listener) -> listener.setRequiredData(AddressBookUtil.getSuggestionList(ob)));
        directEmailAutoComplete.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(directEmailAutoComplete, autoCompleteObject -> {
        });
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        int id = v.getId();
        // Cancel hides the keyboard, notifies the optional cancel listener, and then closes the
        // dialog.
        if (id == R.id.btnCancel) {
            Util.hideKeyboard(etSubject);
            if (mOnShareDialogCancelListener != null) {
                mOnShareDialogCancelListener.onShareDialogCancel();
            }
            cancelDialog();
        } else if (id == R.id.viewBillBtn) {
            // Opens the bill in an in-app URL fragment, built by joining the base URL with the
            // share link.
            String fullUrl = DocToMeApplication.prefs.getBaseUrl() + mShareLink;
            BaseActivity.replaceFragmentByTag(activity, OpenUrlFragment.newInstance("", fullUrl, false, false));
        } else if (id == R.id.btnSave) {
            if (isFromNote) {
                shareNote();
            } else {
                shareESuperBill();
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the dialog starts. Without a valid hisp value, the user gets a toast and
        // the dialog closes before it can be used.
        if (!TextUtils.isValidValues(DocToMeApplication.prefs.getHisp())) {
            showToast("You do not have hisp account, please contact your admin.");
            dismiss();
        }
    }

    private void shareNote() {
        String email = directEmailAutoComplete.getText().toString();
        email = TextUtils.getFormatText(email);
        String subject = etSubject.getText().toString();
        subject = TextUtils.getFormatText(subject);
        String comment = etComments.getText().toString();

        // Validation runs in order: the email first, then a non-empty subject. The comment may be
        // empty.
        if (!Util.isValidMail(email)) {
            showToast("Enter valid email and try again");
            return;
        }
        if (subject.isEmpty()) {
            showToast("Enter subject and try again");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", pid);
        params.put("message", shareHash);
        params.put("subject", subject);
        // content is always sent empty for notes; the note is identified by the "message" field
        // instead.
        params.put("content", "");
        params.put("email", email);
        params.put("note", comment);
        // The reply is delivered to sendFaxCallback on this fragment.
        patientService.sendFax(true, params, new CallBack(this, "sendFaxCallback"), true);
    }

    /**
     * Only response code "0" counts as success; it closes the dialog and notifies the success
     * listener. Because "" + null gives "null", a missing code never matches. The server message
     * is toasted whether the share succeeds or fails.
     */
    public void sendFaxCallback(Object object, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String message = "" + GeneralModel.getInstance().response.message;

        String code = "" + GeneralModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0")) {
            cancelDialog();
            if (mOnShareSuccessListener != null) {
                mOnShareSuccessListener.onShareSuccess();
            }
        }

        showToast(message);
    }

    /**
     * In the bill flow, the text of the subject field is sent as the optional phone value, and
     * only the email is validated.
     */
    private void shareESuperBill() {
        String email = directEmailAutoComplete.getText().toString();
        email = TextUtils.getFormatText(email);
        String phone = etSubject.getText().toString();
        phone = TextUtils.getFormatText(phone);
        if (!Util.isValidMail(email)) {
            showToast("Enter valid email and try again");
            return;
        }
        // Prefix the country code for 10-digit numbers, then add "+"

        if (!phone.isEmpty()) {
            // For example, "5551234567" becomes "15551234567" and then "+15551234567". An 11-digit
            // "15551234567" only gains the "+". Any other non-empty length also gets just the "+",
            // and an empty phone stays empty.
            if (phone.length() == 10) {
                phone = "1" + phone;
            }
            phone = "+" + phone;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("share_hash", shareHash);
        params.put("share_type", "direct");
        params.put("email", email);
        params.put("phone", phone);

        mESuperBillService.shareESuperBill(params, new CallBack(this, "shareESuperBillCallback"), true);
    }

    /**
     * Unlike the note callback, success here closes the dialog but calls no success listener.
     */
    public void shareESuperBillCallback(Object object, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);

        String code = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;
        if (code.equalsIgnoreCase("0")) {
            cancelDialog();
        }

        showToast(message);

    }

    /**
     * Closes the dialog and then cancels it; cancel also runs any cancel listener attached to the
     * Dialog.
     */
    private void cancelDialog() {
        this.getDialog().dismiss();
        this.getDialog().cancel();
    }

}
