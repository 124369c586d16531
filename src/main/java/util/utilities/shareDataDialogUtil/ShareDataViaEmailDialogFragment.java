/*
 * Collects an email, phone number and validity period in a dialog and sends a share request to one
 * of four backends: a summary note, an e-superbill, patient credentials, or a lab order or result.
 * The factory packs the arguments into a Bundle, onCreate reads them back into fields, and
 * onCreateDialog inflates the layout and wires the views through initViews. The title and the two
 * boolean flags pick which share path the Share button takes. The field values also sit in the
 * shared ShareDataModel singleton, so they survive a detour to the bill preview and are restored
 * in onStart.
 */
package util.utilities.shareDataDialogUtil;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import fragments.ESuperBill.services.ESuperBillService;
import fragments.FeedOrders.OpenUrlFragment;
import fragments.Patients.PatientInvite.Util.services.PatientInvitationService;

import java.util.HashMap;

import models.GeneralModel;
import models.Patient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.SummaryNoteService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.shareDataDialogUtil.models.ShareDataModel;
import util.utilities.volley.ServiceUtil;

public class ShareDataViaEmailDialogFragment extends DialogFragmentBase implements View.OnClickListener {
    /**
     * Bundle keys used by getInstance to store the arguments and by onCreate, initViews and the
     * model helpers to read them back.
     */
    private static final String NOTE_TITLE_KEY = "title_key";
    private static final String NOTE_ID_KEY = "note_id_key";
    private static final String SHARE_LINK_KEY = "share_link_key";
    private static final String PID_KEY = "pid_key";
    private static final String SHARE_CRED = "share_cred";
    private static final String FROM_KEY = "from_key";
    private static final String NOTE_TEXT_KEY = "note_text_key";
    private EditText etNote;

    private LayoutInflater mInflater;
    private SummaryNoteService mSummaryNoteService;
    /**
     * For notes this holds only the part of the incoming hash before the separator, because
     * getInstance strips the note text off.
     */
    private String shareHash = NONE;
    private String pid = NONE;
    private String mShareLink;
    private String mDialogTitle = NONE;
    LinearLayout PatientShowInfoLL;
    LinearLayout dayEnterLL;
    Patient mPatientDataObject;

    private EditText etEmail;
    private EditText etPhone;
    /**
     * Kept up to date by the phone mask listener set in initViews. The note and e-superbill paths
     * validate and send this value, not the raw etPhone text.
     */
    String mPhoneNumber = "";
    private EditText etDays;
    private AQuery mAQuery;
    private boolean isFromNote, isFromShareCred;
    private ESuperBillService mESuperBillService;
    private onShareDialogCancelListener mOnShareDialogCancelListener;
    private PatientInvitationService mInvitationService;
    private OnShareSuccessListener mOnShareSuccessListener;

    /**
     * Fired only from onCancelPressed, before the dialog is dismissed.
     */
    public interface onShareDialogCancelListener {
        void onShareDialogCancel();
    }

    /**
     * Fired only from shareNoteCallback after a response code of "0". The other share paths just
     * close the dialog.
     */
    public interface OnShareSuccessListener {
        void onShareSuccess();
    }

    public void setOnShareDialogCancelListener(onShareDialogCancelListener mOnShareDialogCancelListener) {
        this.mOnShareDialogCancelListener = mOnShareDialogCancelListener;
    }

    public void setOnShareSuccessListener(OnShareSuccessListener mOnShareSuccessListener) {
        this.mOnShareSuccessListener = mOnShareSuccessListener;
    }

    /**
     * When isFromNote is true, shareHash must contain the seven-underscore separator, because
     * hash[1] is read without a length check. The text after the separator becomes the read-only
     * note text.
     */
    public static ShareDataViaEmailDialogFragment getInstance(String noteTitle,
                                                              String shareHash, String shareLink,
                                                              String pid, Patient patient,
                                                              boolean isFromNote, boolean fromShare) {
        ShareDataViaEmailDialogFragment fragment = new ShareDataViaEmailDialogFragment();
        Bundle bundle = new Bundle();
        if (isFromNote){
            // With a limit of 2, only the first separator splits. For example, "a1b2_______Check
            // labs" gives the hash "a1b2" and the note text "Check labs".
            String[] hash = shareHash.split("_______", 2);
            shareHash = hash[0];
            bundle.putString(NOTE_TEXT_KEY,""+hash[1]);
        }
        bundle.putString(NOTE_TITLE_KEY, noteTitle);
        bundle.putString(NOTE_ID_KEY, shareHash);
        bundle.putString(SHARE_LINK_KEY, shareLink);
        bundle.putString(PID_KEY, pid);
        bundle.putBoolean(FROM_KEY, isFromNote);
        bundle.putBoolean(SHARE_CRED, fromShare);
        bundle.putSerializable("patientObjectKey", patient);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs before onCreateDialog, so the services, argument fields and inflater are ready when the
     * views are built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSummaryNoteService = new SummaryNoteService(getActivity());
        this.mInvitationService = new PatientInvitationService(getAct());
        if (getArguments() != null) {
            mDialogTitle = getArgStr(NOTE_TITLE_KEY);
            shareHash = getArgStr(NOTE_ID_KEY);
            mShareLink = getArgStr(SHARE_LINK_KEY);
            pid = getArgStr(PID_KEY);
            isFromNote = getArgBool(FROM_KEY);
            isFromShareCred = getArgBool(SHARE_CRED);
            mPatientDataObject = (Patient) getSerialize("patientObjectKey");
        }
        // Must be set here, because onCreateDialog inflates with it and would fail on a null
        // inflater.
        mInflater = LayoutUtil.getLayoutInflater(getActivity());
        mESuperBillService = new ESuperBillService(getActivity());

    }

    /**
     * Builds the dialog around a custom view. AQuery is bound to rootView so that the id lookups
     * in initViews and onClick resolve inside this layout.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(getAct());
        View rootView = mInflater.inflate(R.layout.note_share_via_email_dialog_layout,
                null, false);
        mAQuery = new AQuery(getActivity(), rootView);
        initViews(rootView);
        alertdialogBuilder.setView(rootView);
        return alertdialogBuilder.create();
    }

    /**
     * Sets up the input fields and button handlers, then switches the layout into credential mode
     * when a patient object and the share-credential flag are both present.
     */
    private void initViews(View rootView) {
        mAQuery.id(R.id.tvShareDialogTitle).getTextView().setText(mDialogTitle);
        etEmail = Util.getFloatingLabelInputNoFocus(mAQuery, "Email", R.id.etShareDialogEmail, InputType.TYPE_NULL, !isShareOrder());
        etEmail.setSingleLine(true);
        etEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        etPhone = Util.getPhoneFloatingInputNoFocus(mAQuery, "Phone", R.id.etShareDialogPhone, InputType.TYPE_NULL, !isShareOrder());
        // The lambda copies every value the mask reports into the field, which the validators and
        // requests read later.
        PhoneNumberMaskUtil.setMaskListener(etPhone, "",
                mPhoneNumber -> this.mPhoneNumber = mPhoneNumber);

        etDays = Util.getFloatingLabelInput(mAQuery, "Validity", R.id.etShareDialogDays, 3, true);
        etDays.setSingleLine(true);
        etDays.setInputType(InputType.TYPE_CLASS_NUMBER);
        etDays.setGravity(Gravity.CENTER);
        etDays.setMinimumWidth(20);
        // The note text is shown only for note shares, and it is disabled so it cannot be edited.
        if (getArguments() != null && getArguments().getBoolean(FROM_KEY, false)) {
            etNote = mAQuery.id(R.id.etNoteFloating).getEditText();
            etNote.setText(getArguments().getString(NOTE_TEXT_KEY, ""));
            etNote.setEnabled(false);
            etNote.setVisibility(View.VISIBLE);
        }

        TextView patientInfoTv = ListItemUtil.getTV(rootView, R.id.patientInfoTextView);
        TextView patientName = ListItemUtil.getTV(rootView, R.id.patientTextView);
        PatientShowInfoLL = ListItemUtil.getLinearLayout(rootView, R.id.patient_profile_email_ll);
        dayEnterLL = ListItemUtil.getLinearLayout(rootView, R.id.day_enter_ll);
        // The view-bill button is hidden for notes and shown for every other mode. The credential
        // branch below hides it again.
        int visibility = isFromNote ? View.GONE : View.VISIBLE;
        mAQuery.id(R.id.viewBillBtn).visibility(visibility).clicked(this);
        // In credential mode the patient's email and phone are written into the shared model, and
        // populateDateFromModel then copies them into the inputs. The validity row is hidden, so
        // these shares send no day count.
        if (isValidPatient()) {
            if (isFromShareCred){
                PatientShowInfoLL.setVisibility(View.VISIBLE);
                ((TextView)PatientShowInfoLL.findViewById(R.id.shareInfoTv))
                        .setText(getString(isShareOrder() ? R.string.share_order_info : R.string.share_info));
                if (isShareOrder()){
                    ((TextView)PatientShowInfoLL.findViewById(R.id.shareOrderTv)).setText(mShareLink);
                    PatientShowInfoLL.findViewById(R.id.shareOrderTv).setVisibility(View.VISIBLE);
                    PatientShowInfoLL.findViewById(R.id.shareDescTv).setVisibility(View.VISIBLE);
                }
                dayEnterLL.setVisibility(View.GONE);
                patientName.setText(AppData.getInstance().getPatientName(mPatientDataObject));
                patientInfoTv.setText(AppData.getInstance().getPatientSubTitle(mPatientDataObject));
                etDays.setVisibility(View.GONE);
                ShareDataModel.getInstance().email = mPatientDataObject.email;
                ShareDataModel.getInstance().phone = mPatientDataObject.getPhoneNumber();
                mAQuery.id(R.id.viewBillBtn).visibility(View.GONE);
                populateDateFromModel();
            }
        }
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnSave).text("Share").clicked(this);
    }

    /**
     * Order or result mode is chosen only from the dialog title, compared without regard to case.
     * Any other title falls through to the credential, note or bill paths.
     */
    private boolean isShareOrder() {
        return TextUtils.areTwoStrEqIgnore(mDialogTitle, "Share Order") || TextUtils.areTwoStrEqIgnore(mDialogTitle, "Share Result");
    }

    /**
     * Routes the Cancel, Share and view-bill buttons. The view ids are compared with a switch over
     * resource constants.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                // A discard confirmation is shown only when the email, phone or days input holds
                // text. An empty form closes at once.
                if (isDataProvided()) {
                    DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, confirmationType -> {
                        if (confirmationType == DialogUtil.CONFIRM_YES) {
                            Util.hideKeyboard(etEmail);
                            onCancelPressed();
                        }
                    });
                } else {
                    Util.hideKeyboard(etEmail);
                    onCancelPressed();
                }
                break;
            case R.id.btnSave:
                // The order path does not clear the shared model here.
                if (isShareOrder())
                    sharePatientCred(true);
                else {
                    if (isFromShareCred) {
                        sharePatientCred(false);
                    } else if (isFromNote)
                        shareNote();
                    else
                        shareESuperBill();
                    // The model is cleared as soon as the request is issued, before its callback
                    // runs. A failed share therefore cannot restore fields from the model after a
                    // later recreation.
                    ShareDataModel.getInstance().onClear();
                }
                break;
            case R.id.viewBillBtn:
                // The inputs are saved first so that onStart can refill them when the user comes
                // back from the bill page, which is opened as the base URL plus the share link.
                saveDataIntoModel();
                String link = DocToMeApplication.prefs.getBaseUrl() + mShareLink;
                BaseActivity.replaceFragmentByTag(getActivity(), OpenUrlFragment.newInstance("", link, false, false));
                break;
        }
    }

    /**
     * Runs every time the dialog becomes visible, so it refills the fields after a return from
     * OpenUrlFragment.
     */
    @Override
    public void onStart() {
        super.onStart();
        populateDateFromModel();
    }

    /**
     * Days and email are read from the fields, but the phone is read from mPhoneNumber, the value
     * the mask listener keeps.
     */
    private boolean isDataProvided() {
        return TextUtils.isTextValid(etDays.getText().toString()) || TextUtils.isTextValid(etEmail.getText().toString())
                || TextUtils.isTextValid(mPhoneNumber);
    }

    /**
     * Notifies the listener, then dismisses the dialog and clears the shared model, so the next
     * dialog starts empty.
     */
    private void onCancelPressed() {
        Util.hideKeyboard(etEmail);
        if (mOnShareDialogCancelListener != null)
            mOnShareDialogCancelListener.onShareDialogCancel();
        cancelDialog();
        ShareDataModel.getInstance().onClear();
    }

    /**
     * The checks run in order and stop at the first failure: email required and well formed, phone
     * optional but within the length limit when given, then days must be positive.
     */
    private void shareNote() {
        if (TextUtils.getFormatText(etEmail.getText().toString()).isEmpty() || !Util.isValidMail(etEmail.getText().toString())) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please enter valid email and try again");
            return;
        }
        if (!mPhoneNumber.isEmpty() && !TextUtils.isPhoneNumberLimitValid(mPhoneNumber)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Enter phone number and try again");
            return;
        }
        String days = TextUtils.getFormatText(etDays.getText().toString());
        // An empty field becomes 0 and is rejected. "0" is rejected too. "7" parses to 7 and
        // passes, and the trimmed string "7" is what gets sent.
        int dayInt = days.isEmpty() ? 0 : TextUtils.getIntegerValue(days);
        if (dayInt <= 0) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Validity can not be empty or 0");
            return;
        }
        mSummaryNoteService.shareSummaryNote(pid, shareHash, etEmail.getText() + "", days, mPhoneNumber,
                new CallBack(this, "shareNoteCallback"), true);
    }

    /**
     * The response code is turned into a string, so both a numeric 0 and the text "0" count as
     * success. The server message is shown as a toast in every case.
     */
    public void shareNoteCallback(Object caller, Object obj) {
        GeneralModel.getInstance().setList((GeneralModel) obj);
        String message = GeneralModel.getInstance().response.code + "";
        String msgToShow = GeneralModel.getInstance().response.message + "";
        if (message.equalsIgnoreCase("0")) {
            cancelDialog();
            if (mOnShareSuccessListener != null)
                mOnShareSuccessListener.onShareSuccess();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), msgToShow);
    }

    /**
     * Unlike shareNote, this path has no separate empty-email check and relies on Util.isValidMail
     * alone.
     */
    private void shareESuperBill() {
        String email = TextUtils.getFieldText(etEmail);
        String days = TextUtils.getFieldText(etDays);

        if (!Util.isValidMail(email)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Enter valid email and try again");
            return;
        }

        if (!mPhoneNumber.isEmpty() && !TextUtils.isPhoneNumberLimitValid(mPhoneNumber)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Enter phone number and try again.");
            return;
        }

        int dayInt = days.isEmpty() ? 0 : TextUtils.getIntegerValue(days);
        if (dayInt <= 0) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Validity can not be empty or 0");
            return;
        }

        // The form parameters for the e-superbill request. The days value is sent as the text
        // typed in the field.
        HashMap<String, String> params = new HashMap<>();
        params.put("share_hash", shareHash);
        params.put("share_type", "email");
        params.put("email", email);
        params.put("phone", mPhoneNumber);
        params.put("valid_days", days);

        mESuperBillService.shareESuperBill(params, new CallBack(this, "shareESuperBillCallback"), true);
    }

    /**
     * Closes the dialog only on code "0" and always shows the server message. It does not call the
     * success listener.
     */
    public void shareESuperBillCallback(Object caller, Object obj) {
        GeneralModel.getInstance().setList((GeneralModel) obj);
        String message = GeneralModel.getInstance().response.code + "";
        String msgToShow = GeneralModel.getInstance().response.message + "";
        if (message.equalsIgnoreCase("0"))
            cancelDialog();
        ToastUtil.getInstance().showToastMsg(getActivity(), msgToShow);
    }

    /**
     * The order path and the credential path share this validation.
     */
    private void sharePatientCred(boolean isSharedOrder) {
        String email = TextUtils.getFieldText(etEmail);
        boolean isEmailInvalid = TextUtils.getFormatText(email).isEmpty()
                || !Util.isValidMail(email);
        boolean isPhoneInvalid = !(TextUtils.isTextValid(etPhone.getText() + "")
                || TextUtils.isPhoneNumberLimitValid(etPhone.getText() + ""));
        // The share is blocked only when both the email and the phone fail. A valid phone alone
        // lets an empty email through.
        if (isEmailInvalid && isPhoneInvalid) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please enter valid email or valid phone Number");
            return;
        }
        if (isSharedOrder)
            performShareOrder();
        else
            mInvitationService.sendEmailToUserForCredential(email,
                    (pid),
                    mPatientDataObject.userName,
                    mPatientDataObject.password,
                    mPhoneNumber,
                    new CallBack(this, "sharePatientCredCallback"), true);
    }

    /**
     * Builds a JSON body with one entry in the lab_data array, which carries the patient id, the
     * contacts and shareHash as the lab_orders value. It is posted to the notify URL.
     */
    private void performShareOrder() {
        try {
            JSONObject paramObject = new JSONObject();
            JSONArray labOrder = new JSONArray();
            JSONObject labDataObject = new JSONObject();

            labDataObject.put("pid", mPatientDataObject.pid);
            labDataObject.put("email", TextUtils.getFieldText(etEmail));
            labDataObject.put("phone", mPhoneNumber);
            labDataObject.put("lab_orders", shareHash);
            labOrder.put(labDataObject);

            paramObject.put("lab_data", labOrder);
            // "Share Order" maps to "order". Every other title that reached this method, which
            // means "Share Result", maps to "result".
            paramObject.put("report_type", TextUtils.areTwoStrEqIgnore(mDialogTitle, "Share Order") ? "order" : "result");
            paramObject.put("contacts_reviewed", true);

            // The user token is put into the URL template with String.format.
            String url = String.format(Urls.labNotifyPatientUrl(), AppData.getUserToken());
            new BaseService(getAct())
                    .postWithJson(url, paramObject, new CallBack(this, "shareOrderCallback"),
                            GeneralModel.getInstance(), true);
        } catch (Exception e) {
            // Any JSON or request-setup exception is only logged. No toast is shown and the dialog
            // stays open.
            Logger.logException(e);
        }
    }

    /**
     * Shows the general message before the success check, so a failed share still shows its toast
     * and leaves the dialog open.
     */
    public void shareOrderCallback(Object caller, Object obj) {
        GeneralModel.getInstance().setList((GeneralModel) obj);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isGeneralCodeValid())
            cancelDialog();
    }

    /**
     * On code "0" the dialog closes. When the title is "Share Credentials", compared with
     * areTwoStringEqual rather than the ignore-case helper used elsewhere, the screen underneath
     * is also popped back.
     */
    public void sharePatientCredCallback(Object caller, Object obj) {
        GeneralModel.getInstance().setList((GeneralModel) obj);
        String msgCode = GeneralModel.getInstance().response.code + "";
        String msgToShow = GeneralModel.getInstance().response.message + "";
        if (msgCode.equalsIgnoreCase("0")) {
            cancelDialog();
            if (TextUtils.areTwoStringEqual(mDialogTitle, "Share Credentials"))
                popupBackDefault();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), msgToShow);
    }

    /**
     * getDialog() can be null once the dialog is already gone, so it is checked before dismissing.
     */
    private void cancelDialog() {
        if (getDialog() != null) {
            getDialog().dismiss();
            getDialog().cancel();
        }
    }


    /**
     * Copies the shared model into the inputs, skipping values that TextUtils.isValidValues
     * rejects, so the existing text is kept. The note is restored only when etNote was set up,
     * which happens only for note shares.
     */
    private void populateDateFromModel() {
        if (ShareDataModel.getInstance() != null) {
            if (TextUtils.isValidValues(ShareDataModel.getInstance().email))
                etEmail.setText(ShareDataModel.getInstance().email);
            if (TextUtils.isValidValues(ShareDataModel.getInstance().phone))
                etPhone.setText(ShareDataModel.getInstance().phone);
            if (TextUtils.isValidValues(ShareDataModel.getInstance().validity))
                etDays.setText(ShareDataModel.getInstance().validity);
            if (getArguments() != null && getArguments().getBoolean(FROM_KEY, false)) {
                if (TextUtils.isValidValues(ShareDataModel.getInstance().note))
                    etNote.setText(ShareDataModel.getInstance().note);
            }
        }
    }

    /**
     * The "" + concatenation stores each Editable as a String. The note is saved under the same
     * FROM_KEY guard, because etNote is set only in note mode.
     */
    private void saveDataIntoModel() {
        if (ShareDataModel.getInstance() != null) {
            ShareDataModel.getInstance().email = "" + etEmail.getText();
            ShareDataModel.getInstance().phone = "" + etPhone.getText();
            ShareDataModel.getInstance().validity = "" + etDays.getText();
            if (getArguments() != null && getArguments().getBoolean(FROM_KEY, false))
                ShareDataModel.getInstance().note = "" + etNote.getText();
        }
    }


    /**
     * Credential mode in initViews depends on this check, because it reads the patient's email,
     * phone and name directly.
     */
    private boolean isValidPatient() {
        return mPatientDataObject != null;
    }
}
