/*
 * Shows a "Share Data" screen that sends the selected patient's shared data either by email, with
 * a phone number, or by eFax through a chosen account. onCreate reads the transaction model and
 * navigation direction that newInstance put in the arguments. onViewCreated builds the form, wires
 * the Email/eFax radio group to swap the visible layouts, restores a saved fax recipient and
 * prefills patient contact data. Send runs shareCCD, which checks the fields for the active mode,
 * asks for confirmation and calls PatientService. The callbacks store the reply in the
 * GeneralModel singleton, refresh the lists and leave the screen on a valid code, and show the
 * server message in every case. Phone, fax and account values live in fields filled by listeners,
 * and the FaxLocalSettingModel singleton carries the fax recipient and the email between visits.
 */
package fragments.CCM.sharedData;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.AQuery;

import communication.util.IMUtil;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.CCM.sharedData.models.FaxLocalSettingModel;
import fragments.CCM.sharedData.models.ShDataTransactionModel;
import fragments.CCM.sharedData.models.ShareDataModel;
import fragments.CCM.support.model.PhoneOptions;
import fragments.Documents.DocumentsUtil;
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.Fax.listeners.SetFaxNumberListener;
import fragments.Fax.models.FaxAccountsModel;
import fragments.Fax.utils.FaxUtil;
import fragments.encounter.EncounterUtil;
import fragments.scribe.models.ScribeUploadFileModel;

import java.util.ArrayList;
import java.util.HashMap;

import models.GeneralModel;
import models.Patient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.FloatLabeledEditText;
import util.utilities.GsonUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.volley.ServiceUtil;

public class ShDataViaEmailFaxFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Public so other code can show the same text; shareCCD shows it in email mode, outside letter
     * orders, when no phone number was captured.
     */
    public static final String EMPTY_NUMBER_MSG = "Please provide a number";
    private FloatLabeledEditText mEmailTextInputLayout;
    private EditText mEmailEditText;
    private AutoCompleteTextView mToAutoCompleteTv;
    private EditText mCommentsEditText;
    private EditText mSubjectEditText;
    private RadioGroup mOptionRadioGroup;
    /**
     * Shown when eFax is picked but GlobalACLModel.isFaxView is false.
     */
    private final String SEND_FAX_ACL_MESSAGE = "You don't have permissions to send Fax.";
    private PatientService patientService;
    /**
     * Starts as NONE and is replaced by the From spinner callback; it is sent as account_id and
     * checked by the eFax validation.
     */
    private String mSelectedAccountId = NONE;
    /**
     * Compared with "LetterDirection" and tested by EncounterUtil.isFromShareTriageNote to switch
     * the letter and triage-note behaviour.
     */
    private String mNavigationDirection;
    /**
     * Stays null when the arguments are invalid, so each use below checks for null first.
     */
    private ShDataTransactionModel mTransactionModel;
    private MaterialSpinner mFromSpinner;
    private String mFaxName = NONE;
    /**
     * Filled by the fax mask listener, by mSetFaxNumberListener, by the eFax validation callback
     * or from saved settings; the send uses this field, not the To view's text.
     */
    private String mFaxNumber = NONE;
    /**
     * The only route from the phone view to the request: the mask listener writes here, and
     * shareCCD never reads the view itself.
     */
    private String mPhoneNumber = NONE;
    public LinearLayout mFaxNumberTopLayout;
    private AutoCompleteAdapterUtil mAutoCompAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patientService = new PatientService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mViewScaler = new ViewScaler(getAct());
        // Only when isValidArgs passes are the model and direction read, under the same keys
        // newInstance writes; otherwise both stay null.
        if (isValidArgs()) {
            mTransactionModel = (ShDataTransactionModel) getSerialize("key");
            mNavigationDirection = getArguments().getString("direction_key");
        }
    }

    /**
     * Use this factory rather than the constructor so that onCreate finds "key" and
     * "direction_key" in the arguments.
     */
    public static ShDataViaEmailFaxFragment newInstance(ShDataTransactionModel itemData, String direction) {
        Bundle bundle = new Bundle();
        ShDataViaEmailFaxFragment fragment = new ShDataViaEmailFaxFragment();
        bundle.putSerializable("key", itemData);
        bundle.putString("direction_key", direction);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        // Hides the title text and closes the Nuance session before the view is torn down.
        hideTitleBarBelowTv();
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_via_email_fax, container,
                false);
    }

    /**
     * The mask listener hands back a value, and key decides which field receives it: MOBILE_KEY
     * goes to mPhoneNumber and FAX_KEY to mFaxNumber. Any other key drops the value.
     */
    private void setPhoneMasking(EditText phoneField, String text, final PhoneOptions key) {
        PhoneNumberMaskUtil.setMaskListener(phoneField, text, data -> {
            switch (key) {
                case MOBILE_KEY:
                    mPhoneNumber = data;
                    break;
                case FAX_KEY:
                    mFaxNumber = data;
                    break;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mEmailTextInputLayout = Util.getFloatingTextInputLayout(mAQuery, R.id.etEmail);
        mEmailEditText = Util.getFloatingLabelInput(mAQuery, "Email", R.id.etEmail, 0, true);

        // Kept local; only the masking set up below and populate ever touch it.
        EditText phoneEditText = Util.getPhoneFloatingInput(mAQuery, "Phone (Without country code)", R.id.etPhone, 0, true);
        Util.getNumberFloatingInput(mAQuery, "Validity", R.id.etValidity, 0, true).setGravity(Gravity.CENTER);
        mFromSpinner = getSpinner("From", R.id.spinnerFrom, true, null);
        mSubjectEditText = Util.getFloatingLabelInput(mAQuery, "Subject", R.id.etSubject, 0, false);
        mFaxNumberTopLayout = (LinearLayout) mAQuery.id(R.id.toAccountTopLayout).getView();
        mToAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.toAutoCompleteTv, "To", true);
        // The adapter given to the callback is kept and also used to attach fax number masking to
        // the To field.
        FaxUtil.setProviderSearchLayout(getAct(), mAQuery, mSetFaxNumberListener, autoCompAdapter -> {
            mAutoCompAdapter = autoCompAdapter;
            FaxUtil.setToNumberMasking(mToAutoCompleteTv, autoCompAdapter);
        });
        mCommentsEditText = Util.getFloatingLabelCommentInput(mAQuery, "Message", R.id.shareCCDNote, false);

        setPhoneMasking(phoneEditText, "", PhoneOptions.MOBILE_KEY);
        mEmailEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        ((AQuery) mAQuery.id(R.id.spinnerFrom)).gone();
        ((AQuery) mAQuery.id(R.id.llEmailFrom)).visible();
        // The starting layout is the email one: the account spinner and the fax block are hidden
        // and the email From row is shown. This matches the email branch of the radio listener.
        mFaxNumberTopLayout.setVisibility(View.GONE);
        mOptionRadioGroup = (RadioGroup) mAQuery.id(R.id.serverToggleRadioGroup).margin(0, 0, 0, 0).getView();
        // Relies on child order in the layout: index 0 is the email button and index 1 the eFax
        // button.
        RadioButton emailRb = (RadioButton) mOptionRadioGroup.getChildAt(0);
        emailRb.setText("Email");
        RadioButton eFaxRb = (RadioButton) mOptionRadioGroup.getChildAt(1);
        eFaxRb.setText("eFax");

        // For triage notes, a single Preview button previews the PDF whose uuid sits in the
        // ScribeUploadFileModel singleton.
        if (EncounterUtil.isFromShareTriageNote(mNavigationDirection)) {
            showView(mAQuery, R.id.ll_bottom_single_button);
            ((AQuery) mAQuery.id(R.id.btn_reopen).text("Preview")).clicked(v -> DocumentsUtil.invokePreviewDocs(getAct(), "direction_share_data", "",
                            "pdf", ScribeUploadFileModel.getInstance().response.data.uuid));
        }

        // Showing the eFax button needs isSendFax. Choosing it then needs isFaxView, which the
        // listener checks.
        mOptionRadioGroup.getChildAt(1).setVisibility(GlobalACLModel.getInstance().isSendFax() ? View.VISIBLE : View.GONE);
        // Any id other than rdBtnFax takes the email branch. In the fax branch without isFaxView,
        // only a toast appears and the layout is left as it was.
        mOptionRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rdBtnFax) {
                if (GlobalACLModel.getInstance().isFaxView()) {
                    mOptionRadioGroup.check(R.id.rdBtnFax);
                    mEmailTextInputLayout.setVisibility(View.GONE);
                    ((AQuery) mAQuery.id(R.id.directEmailAutoComplete)).gone();
                    mFaxNumberTopLayout.setVisibility(View.VISIBLE);
                    ((AQuery) mAQuery.id(R.id.spinnerFrom)).visible();
                    showView(mAQuery, R.id.etSubject);
                    ((AQuery) mAQuery.id(R.id.attachButton)).visible();
                    ((AQuery) mAQuery.id(R.id.llEmailFrom)).gone();
                } else {
                    ToastUtil.getInstance().showToastMsg(getAct(), SEND_FAX_ACL_MESSAGE);
                }
            } else {
                mOptionRadioGroup.check(R.id.rdBtnEmail);
                mEmailTextInputLayout.setVisibility(View.VISIBLE);
                // Sets the hint again, since the email layout may be coming back from the fax
                // layout.
                mEmailTextInputLayout.setHint(Html.fromHtml("Email"));
                ((AQuery) mAQuery.id(R.id.llEmailFrom)).visible();
                mFaxNumberTopLayout.setVisibility(View.GONE);
                ((AQuery) mAQuery.id(R.id.spinnerFrom)).gone();
                goneView(mAQuery, R.id.etSubject);
                ((AQuery) mAQuery.id(R.id.attachButton)).gone();
                ((AQuery) mAQuery.id(R.id.directEmailAutoComplete)).gone();
            }
        });

        // Both buttons go to onClick, which tells them apart by view id.
        mAQuery.id(R.id.btnSave).getButton().setText("Send");
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(this);
        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(this);

        // Without isShareDataSend the Send button is gone, so shareCCD cannot run from this
        // screen.
        if (GlobalACLModel.getInstance().isShareDataSend()) {
            showView(mAQuery, R.id.btnSave);
        } else {
            goneView(mAQuery, R.id.btnSave);
        }
        // The spinner callback writes the chosen account into mSelectedAccountId, which the eFax
        // validation and request use.
        setFromSpinnerData();
        // dataSaved is set only by mSetFaxNumberListener, so this restores the recipient picked on
        // an earlier visit and fills the To layout with it.
        if(FaxLocalSettingModel.getInstance().mFaxNumberData!=null && FaxLocalSettingModel.getInstance().mFaxNumberData.dataSaved){
            mFaxName = FaxLocalSettingModel.getInstance().mFaxNumberData.faxName;
            mFaxNumber = FaxLocalSettingModel.getInstance().mFaxNumberData.faxNumber;
            FaxUtil.setAccountLayoutData(mAQuery, mToAutoCompleteTv, mFaxName, mFaxNumber, mSetFaxNumberListener);
        }
        populate(phoneEditText);
    }

    private void setFromSpinnerData() {
        FaxAccountsModel.getInstance().setFromSpinner(getAct(), mFromSpinner, mSelectedAccountId, fromId -> {
            mSelectedAccountId = fromId;
        });
    }

    private void populate(EditText phoneEditText) {
        // Each field is filled only when the patient value passes isTextValid, so empty data does
        // not overwrite the field.
        if (isValidPat()) {
            if (TextUtils.isTextValid(((Patient) mSelectedPatient).email)) {
                mEmailEditText.setText(((Patient) mSelectedPatient).email);
            }
            if (TextUtils.isTextValid(mSelectedPatient.getPatientPhone())) {
                phoneEditText.setText(mSelectedPatient.getPatientPhone());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        String title = "Share Data";
        setTitleBarBelowText(title);
        // Speech input is off for the email and To fields and turned on, with a delay, only for
        // the comments field.
        disableSpeechViewNew(mEmailEditText,mToAutoCompleteTv);
        enableSpeechViewDelay(mCommentsEditText);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the typed email into the shared settings each time the screen pauses.
        FaxLocalSettingModel.getInstance().mFaxEmailData.email = "" + mEmailEditText.getText();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            IMUtil.hideKeyboard(mEmailEditText);
            popupBack();
        } else if (id == R.id.btnSave) {
            shareCCD();
        }
    }

    /**
     * The checked radio button picks the mode. In email mode, letter orders need a valid email or
     * a valid phone; other screens need both. For example, a letter with a valid email and no
     * phone passes, and the phone length check is skipped because the phone text is not valid.
     */
    private void shareCCD() {
        if (mOptionRadioGroup.getCheckedRadioButtonId() == R.id.rdBtnEmail) {
            String email = TextUtils.getFormatText(mEmailEditText.getText().toString());
            if(isFromLetterOrders()){
                if (!Util.isValidMail(email) && !TextUtils.isValidValues(mPhoneNumber)) {
                    showToast("Please enter valid Email or Phone Number");
                    return;
                }
            }else {
                if (!Util.isValidMail(email)) {
                    showToast("Please enter valid Email");
                    return;
                }
                if (!TextUtils.isTextValid(mPhoneNumber)) {
                    showToast(EMPTY_NUMBER_MSG);
                    return;
                }
            }


            if (TextUtils.isTextValid(mPhoneNumber) && !TextUtils.isPhoneNumberLimitValid(mPhoneNumber)) {
                showToast("Please enter valid phone number.");
                return;
            }

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("email", email);
            paramsMap.put("phone", mPhoneNumber);
            paramsMap.put("message", TextUtils.getEditTextString(mCommentsEditText));
            // A second put with the same key replaces the first, so the triage uuid overrides the
            // model id when both are present.
            if (mTransactionModel != null) {
                paramsMap.put("share_data_transaction_id", mTransactionModel.id);
            }
            if (EncounterUtil.isFromShareTriageNote(mNavigationDirection) && TextUtils.isTextValid(ScribeUploadFileModel.getInstance().response.data.uuid)) {
                paramsMap.put("share_data_transaction_id", ScribeUploadFileModel.getInstance().response.data.uuid);
            }
            paramsMap.put("pid", getPatPid());
            // Only which == 0 counts as confirmation; any other value sends nothing.
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM,"Are you sure, you want to send email?", which -> {
                if(which == 0)
                {
                      patientService.shareViaEmailNew(paramsMap, new CallBack(this, "shareVaiEmailCallback"), true);

                }
            });


        } else {
            //validation for eFax param
            if (FaxUtil.isNotValidEFaxValues(getAct(), mSelectedAccountId, mFaxNumber, mToAutoCompleteTv,
                    faxNumber -> mFaxNumber = faxNumber)) {
                return;
            }
            getSelectedOptions();
            // Passes an empty email id and direct as false; the selected options list is passed
            // but not read by the dialog.
            showSendConfirmationAlert("", false, getSelectedOptions());

        }
    }

    /**
     * Referred to only by the string given to CallBack in shareCCD, so the name and that string
     * must stay the same.
     */
    public void shareVaiEmailCallback(Object serviceName, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            ShDataUtil.getInstance().getUpdatedLists(getAct());
            popupBack();
        }
        // The message toast shows on success and on failure alike.
        String msg = ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message);
        showToast(msg);
    }

    private void showSendConfirmationAlert(final String emailID, final boolean direct, final ArrayList<String> selectedOptions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        builder.setTitle(DialogUtil.CONFIRM);
        builder.setMessage("Are you sure, you want to send eFax");
        builder.setNegativeButton("No", (dialog, which) -> {
            dialog.cancel();
            dialog.dismiss();
        });
        // Only the Yes button builds the parameters, from the current field values, and sends the
        // fax.
        builder.setPositiveButton("Yes", (dialog, which) -> {
            dialog.cancel();
            dialog.dismiss();
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("pid", getPatPid());
            paramsMap.put("message", NONE + mCommentsEditText.getText());
            paramsMap.put("subject", NONE + mSubjectEditText.getText());
            paramsMap.put("fax", mFaxNumber + NONE);
            paramsMap.put("account_id", NONE + mSelectedAccountId);
            if (mTransactionModel != null) {
                paramsMap.put("share_data_transaction_id", mTransactionModel.id);
                // The file parameter is a JSON array holding one object keyed by NONE whose value
                // is the model's fileUuid.
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(NONE, mTransactionModel.fileUuid);
                } catch (JSONException e) {
                    // A JSON error here is rethrown unchecked, while the triage branch below only
                    // prints it.
                    throw new RuntimeException(e);
                }
                jsonArray.put(jsonObject);
                paramsMap.put("file", jsonArray.toString());
            }
            // When a triage uuid is present, it replaces both the transaction id and the file
            // parameter set above.
            if (EncounterUtil.isFromShareTriageNote(mNavigationDirection) && TextUtils.isTextValid(ScribeUploadFileModel.getInstance().response.data.uuid)) {
                paramsMap.put("share_data_transaction_id", ScribeUploadFileModel.getInstance().response.data.uuid);
                try {
                    paramsMap.put("file", GsonUtil.getJSONArr(ScribeUploadFileModel.getInstance().response.data.uuid).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // direct comes straight from the caller, which is false in shareCCD.
            patientService.sendFax(direct, paramsMap, new CallBack(this, "sendFaxCallback"),true);
        });

        AlertDialog alertDialog = builder.create();
        DialogUtil.show(alertDialog, getAct());
    }

    /**
     * On a valid code this refreshes the shared-data lists and leaves the screen; the message
     * toast shows either way.
     */
    public void sendFaxCallback(Object serviceName, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            ShDataUtil.getInstance().getUpdatedLists(getAct());
            popupBack();
        }
        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));
    }

    /**
     * Unlike the other two callbacks, it leaves the screen on success without refreshing the
     * shared-data lists.
     */
    public void sendEmailCallback(Object serviceName, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            popupBack();
        }
        String msg = ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message);
        showToast(msg);
    }

    /**
     * Collects paramValue of every selected entry in the ShareDataModel singleton, in list order;
     * it returns an empty list when none is selected.
     */
    private ArrayList<String> getSelectedOptions() {
        ArrayList<String> selectedList = new ArrayList<>();
        for (ShareDataModel.ShareData shareData : ShareDataModel.getInstance().dataList) {
            if (shareData.isSelected) {
                selectedList.add(shareData.paramValue);
            }
        }
        return selectedList;
    }

    /**
     * Stores the picked recipient in this fragment and in the shared settings, and marks it saved
     * so the next onViewCreated restores it.
     */
    private final SetFaxNumberListener mSetFaxNumberListener = (faxName1, faxNumber1) -> {
        mFaxName = faxName1;
        mFaxNumber = faxNumber1;
        FaxLocalSettingModel.getInstance().mFaxNumberData.faxName = faxName1;
        FaxLocalSettingModel.getInstance().mFaxNumberData.faxNumber = faxNumber1;
        FaxLocalSettingModel.getInstance().mFaxNumberData.dataSaved = true;
    };

    private boolean isFromLetterOrders() {
        return isEqualStr(mNavigationDirection, "LetterDirection");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first; only letter-order screens get the preview menu.
        menu.clear();
        if (isFromLetterOrders()) {
            inflater.inflate(R.menu.preview_document_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the model is null, nothing opens. When fileUuid or id is valid, the preview opens,
        // and both branches pass fileUuid.
        if (item.getItemId() == R.id.action_preview_document) {
            if (mTransactionModel != null) {
                if (TextUtils.isTextValid(mTransactionModel.fileUuid)) {
                    pushScreen(ZalteRoPdfPreviewFragment.newInstance(mNavigationDirection, mTransactionModel.fileUuid,"","Letter Template"));
                } else if (TextUtils.isTextValid(mTransactionModel.id)) {
                    pushScreen(ZalteRoPdfPreviewFragment.newInstance(mNavigationDirection, mTransactionModel.fileUuid,"","Letter Template"));
                }
            }
        }
        // The parent handler runs for every item, including the preview.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // Keyboard show and hide is handed to the base class together with the bottom button bar.
        handleKeyboard(isShown,R.id.llBottomButtons);
    }
}
