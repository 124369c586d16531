/*
 * Collects patient data categories, comments and attachments, and sends them either as an email
 * (with a phone number and a validity in days) or as an eFax through PatientService. onViewCreated
 * builds the form and wires the Email/eFax radio group, which swaps the visible fields. It also
 * restores the saved fax recipient and email from the FaxLocalSettingModel singleton and fills the
 * data list from the ShareDataModel singleton through the nested adapter. Send runs shareCCD,
 * which checks the active mode's fields, builds a parameter map and, after a confirmation dialog,
 * calls the service with a CallBack that names the public method receiving the reply. Attachments
 * live in the static mAttachmentList, which pickers and uploads add to; onCreate resets it, and
 * cancel or a successful fax clears it.
 */
package fragments.CCM.sharedData;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import communication.util.IMUtil;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.CCM.sharedData.models.FaxLocalSettingModel;
import fragments.CCM.sharedData.models.ShareDataModel;
import fragments.CCM.support.model.PhoneOptions;
import fragments.Documents.DocumentsListFragment;
import fragments.Documents.DocumentsParentFragment;
import fragments.Fax.listeners.SetFaxNumberListener;
import fragments.Fax.models.FaxAccountsModel;
import fragments.Fax.utils.FaxUtil;
import fragments.Inbox.FileAttachmentModel;

import interfaces.CaptureImageListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import models.GeneralModel;
import models.UploadFileModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.FloatLabeledEditText;
import util.utilities.ImageCaptureUtil;
import util.utilities.ImageUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.UploadFileUtil;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.volley.ServiceUtil;

/**
 * Fragment to share patient data via email or eFax
 */

public class ShareDataFragment extends BaseFragment implements View.OnClickListener, CaptureImageListener {

    public static final String EMAIL_FIELD_VALIDATION_ERROR_MSG = "Please select at least one item from Data or Comments";
    public static final String EMPTY_NUMBER_MSG = "Please provide a number";
    /**
     * Static, so one list is shared by every instance and by code outside this fragment. Entries
     * with an empty id and a fileId are uploaded files; entries with an id are sent as chart
     * documents when the fax is built. onCreate replaces the list, and cancel or a successful fax
     * clears it.
     */
    public static ArrayList<FileAttachmentModel> mAttachmentList = new ArrayList<FileAttachmentModel>();
    private static final String EMPTY_COMMENTS_MSG = "Comments can not be empty.";
    private final String SAVE_VALUE_NAME_KEY = "name_key";
    private final String SAVE_VALUE_FAX_KEY = "fax_key";
    private final String SEND_FAX_ACL_MESSAGE = "You don't have permissions to send Fax.";
    private final String VALIDITY_ERROR_MSG = "Validity can not be empty or 0.";
    /**
     * mSelectedAccountId is set by the From spinner callback, and mFaxName/mFaxNumber by the
     * provider search listener, the To field masking or eFax validation. mPhoneNumber is filled
     * only by the phone mask listener and is required in email mode.
     */
    private String mSelectedAccountId = "", mFaxName = "", mFaxNumber = "", mPhoneNumber = "";
    private final String mForType = "";
    private AutoCompleteTextView mToAutoCompleteTv;
    private MaterialSpinner mFromSpinner;
    private EditText mEmailEditText;
    private FloatLabeledEditText mEmailTextInputLayout;
    private EditText mValidityEditText;
    private EditText mCommentsEditText;
    private EditText mSubjectEditText;
    private FloatLabeledEditText mSubjectTextInputLayout;
    private LinearLayout mAttachmentsLayout;
    private RadioGroup mOptionRadioGroup;
    public LinearLayout mFaxNumberTopLayout;
    private CheckBox mCbCCM;
    private CheckBox mCbRPM;

    private AutoCompleteAdapterUtil mAutoCompAdapter;
    private String mNavigationDirection;
    private Bitmap mImageBitmap;
    private ViewScaler mViewScaler;
    /**
     * Percentages of screen width and height, used with ViewScaler for attachment thumbnails and
     * passed to the image capture handler.
     */
    private final float IMG_WIDTH = 14.4f;
    private final float IMG_HEIGHT = 16.4f;
    private RecyclerView mShareDataLv;
    private PatientService patientService;
    /**
     * Keeps the chosen fax recipient on this fragment and also in the FaxLocalSettingModel
     * singleton with dataSaved set, so onViewCreated can restore it the next time the screen
     * opens.
     */
    private final SetFaxNumberListener mSetFaxNumberListener = (name, number) -> {
        ShareDataFragment.this.mFaxName = name;
        ShareDataFragment.this.mFaxNumber = number;
        FaxLocalSettingModel.getInstance().mFaxNumberData.faxName = name;
        FaxLocalSettingModel.getInstance().mFaxNumberData.faxNumber = number;
        FaxLocalSettingModel.getInstance().mFaxNumberData.dataSaved = true;
    };
    /**
     * The delete button's tag holds its FileAttachmentModel, set when the row is drawn. After the
     * user confirms, the model is removed and every row is redrawn, and this listener is passed
     * again so the new rows can still be deleted.
     */
    private final View.OnClickListener mAttachmentDelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View imgViewDelBtn) {

            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure, you want to delete " +
                    "this attachment", which -> {
                // The same which == 0 test gates sending in shareCCD, so 0 is treated as the
                // confirming choice.
                if (which == 0) {
                    FileAttachmentModel fileAttModel = (FileAttachmentModel) imgViewDelBtn.getTag();
                    if (fileAttModel != null && ListUtil.isValidList(mAttachmentList)) {
                        mAttachmentList.remove(fileAttModel);

                        ImageUtil.updateAttachmentViewAll(getAct(), "", mAttachmentsLayout, mAttachmentList,
                                ShareDataFragment.this.mAttachmentDelClickListener);
                    }
                }
            });

        }
    };
    /**
     * Holds the picked or captured file's name from the start of an upload until its callback,
     * which uses it as the attachment title; starting a second upload before the first reply
     * arrives overwrites it.
     */
    private String mUploadFileName = "";

    /**
     * @param navigateOption Direction from where it's navigated
     * @return Object of {@code ShareDataFragment}
     */
    public static ShareDataFragment newInstance(String navigateOption) {

        ShareDataFragment fragment = new ShareDataFragment();
        Bundle b = new Bundle();
        // Stores the navigation direction in the arguments bundle, which onCreate reads back with
        // getArgDirStr.
        putArgDirStr(b, navigateOption);

        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patientService = new PatientService(getAct());
        mNavigationDirection = getArgDirStr();
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Clears the singleton data model so selections from an earlier visit don't carry over;
        // setShareDataListAdapter later fills it again.
        ShareDataModel.clearModel();
        mViewScaler = new ViewScaler(getAct());
        // Starts each new fragment with an empty attachment list, because the static list may
        // still hold items from another instance.
        mAttachmentList = new ArrayList<>();
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        // Closes the speech session that onStart enables on the comments field.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shareccd, container, false);
    }

    /**
     * The mask listener hands back the number typed into editText, and key chooses which field
     * stores it. The lambda parameter shadows the mPhoneNumber field, which is why the field is
     * assigned through ShareDataFragment.this.
     */
    private void setPhoneMasking(EditText editText, String textInputLayout, final PhoneOptions key) {
        PhoneNumberMaskUtil.setMaskListener(editText, textInputLayout, mPhoneNumber -> {
            switch (key) {
                case MOBILE_KEY:
                    ShareDataFragment.this.mPhoneNumber = mPhoneNumber;
                    break;
                case FAX_KEY:
                    ShareDataFragment.this.mFaxNumber = mPhoneNumber;
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mAttachmentsLayout = (LinearLayout) mAQuery.id(R.id.attachmentsLayout).getView();

        // The wrapping layout is fetched separately so the radio group can hide or show the whole
        // email field.
        mEmailTextInputLayout = Util.getFloatingTextInputLayout(mAQuery, R.id.etEmail);

        mEmailEditText = Util.getFloatingLabelInput(mAQuery, "Email", R.id.etEmail, 0, true);

        // The phone input is not kept as a field; its value reaches mPhoneNumber only through the
        // masking set up below.
        EditText et_id_phone_number = Util.getPhoneFloatingInput(mAQuery, "Phone (Without country code)", R.id.etPhone, 0, true);

        mValidityEditText = Util.getNumberFloatingInput(mAQuery, "Validity", R.id.etValidity, 0, true);
        mValidityEditText.setGravity(Gravity.CENTER);

        mFromSpinner = getSpinner("From", R.id.spinnerFrom, true, null);

        mSubjectTextInputLayout = Util.getFloatingTextInputLayout(mAQuery, R.id.etSubject);
        mSubjectEditText = Util.getFloatingLabelInput(mAQuery, "Subject", R.id.etSubject, 0, false);

        mFaxNumberTopLayout = (LinearLayout) mAQuery.id(R.id.toAccountTopLayout).getView();
        mToAutoCompleteTv =
                AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.toAutoCompleteTv, "To", true);
        // The provider search adapter arrives through a callback, so number masking on the To
        // field can only be applied once it is delivered.
        FaxUtil.setProviderSearchLayout(getAct(), mAQuery, mSetFaxNumberListener, adapter -> {
            mAutoCompAdapter = adapter;
            FaxUtil.setToNumberMasking(mToAutoCompleteTv, adapter);
        });

        mCommentsEditText = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.shareCCDNote, false);

        setPhoneMasking(et_id_phone_number, "", PhoneOptions.MOBILE_KEY);

        mEmailEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // Starts in email mode: the fax sender spinner and the recipient block are hidden and the
        // email sender row is shown.
        mAQuery.id(R.id.spinnerFrom).gone();
        mAQuery.id(R.id.llEmailFrom).visible();
        mFaxNumberTopLayout.setVisibility(View.GONE);
        mOptionRadioGroup = (RadioGroup) mAQuery.id(R.id.serverToggleRadioGroup).margin(0, 0, 0, 0)
                .getView();
        // The group's children are addressed by index, with child 0 as Email and child 1 as eFax;
        // eFax is shown only when the ACL allows sending faxes.
        RadioButton radioButton0 = (RadioButton) mOptionRadioGroup.getChildAt(0);
        radioButton0.setText("Email");

        RadioButton radioButton1 = (RadioButton) mOptionRadioGroup.getChildAt(1);
        radioButton1.setText("eFax");
        mOptionRadioGroup.getChildAt(1).setVisibility(GlobalACLModel.getInstance().isSendFax() ? View.VISIBLE : View.GONE);
        // Switching to eFax applies the fax layout only when the ACL allows viewing fax, and
        // otherwise only shows a permission toast. Any other id restores the email layout.
        mOptionRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rdBtnFax) {
                if (GlobalACLModel.getInstance().isFaxView()) {
                    mOptionRadioGroup.check(R.id.rdBtnFax);
                    mEmailTextInputLayout.setVisibility(View.GONE);
                    mAQuery.id(R.id.directEmailAutoComplete).gone();
                    mFaxNumberTopLayout.setVisibility(View.VISIBLE);
                    mAQuery.id(R.id.spinnerFrom).visible();
                    mSubjectTextInputLayout.setVisibility(View.VISIBLE);
                    mAttachmentsLayout.setVisibility(View.VISIBLE);
                    mAQuery.id(R.id.attachButton).visible();
                    mAQuery.id(R.id.llEmailFrom).gone();
                } else {
                    ToastUtil.getInstance().showToastMsg(getAct(), SEND_FAX_ACL_MESSAGE);
                }
            } else {
                mOptionRadioGroup.check(R.id.rdBtnEmail);
                mEmailTextInputLayout.setVisibility(View.VISIBLE);
                mEmailTextInputLayout.setHint(Html.fromHtml("Email"));
                mAQuery.id(R.id.llEmailFrom).visible();
                mFaxNumberTopLayout.setVisibility(View.GONE);
                mAQuery.id(R.id.spinnerFrom).gone();
                mSubjectTextInputLayout.setVisibility(View.GONE);
                mAQuery.id(R.id.attachButton).gone();
                mAttachmentsLayout.setVisibility(View.GONE);
                mAQuery.id(R.id.directEmailAutoComplete).gone();
            }
        });
        mAQuery.id(R.id.btnSave).getButton().setText("Send");
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnSave).clicked(this);

        // The attach dialog starts the pickers, whose results come back through onActivityResult
        // or captureImage.
        mAQuery.id(R.id.attachButton).visible().clicked(v -> ImageUtil.showAttachmentDialog(getAct(), false,
                false, false));
        ImageUtil.updateAttachmentViewAll(getAct(), "", mAttachmentsLayout, mAttachmentList, mAttachmentDelClickListener);
        // The two ACL checks below override the visibility set above: Send and Attach appear only
        // when the user has the matching share permission and the patient is active.
        if (GlobalACLModel.getInstance().isShareDataSend() && isPatActive()) {
            mAQuery.id(R.id.btnSave).visible();
        } else {
            mAQuery.id(R.id.btnSave).gone();
        }

        if (GlobalACLModel.getInstance().isShareDataAttach() && isPatActive()) {
            mAQuery.id(R.id.attachButton).visible();
        } else {
            mAQuery.id(R.id.attachButton).gone();
        }

        setFromSpinnerData();
        setDirectEmailAutoComplete();
        mShareDataLv = (RecyclerView) mAQuery.id(R.id.shareDataRecyclerView).getView();
        setShareDataListAdapter();

        // Restores the recipient that mSetFaxNumberListener saved earlier, filling both the fields
        // and the To layout.
        if (FaxLocalSettingModel.getInstance().mFaxNumberData != null && FaxLocalSettingModel.getInstance().mFaxNumberData.dataSaved) {
            mFaxName = FaxLocalSettingModel.getInstance().mFaxNumberData.faxName;
            mFaxNumber = FaxLocalSettingModel.getInstance().mFaxNumberData.faxNumber;
            FaxUtil.setAccountLayoutData(mAQuery, mToAutoCompleteTv, mFaxName, mFaxNumber, mSetFaxNumberListener);
        }

        // Restores the email address that onPause saved.
        if (TextUtils.isAnyValidValues(FaxLocalSettingModel.getInstance().mFaxEmailData.email)) {
            mEmailEditText.setText(FaxLocalSettingModel.getInstance().mFaxEmailData.email);
        }

        // Hides the program section when the screen is opened from a care plan; addForTypeParams
        // then leaves out is_rpm.
        if (CCMUtils.isFromCarePlan(mNavigationDirection)) {
            mAQuery.id(R.id.llFor).gone();
        }

        mCbRPM = mAQuery.id(R.id.cbRPM).getCheckBox();
        mCbCCM = mAQuery.id(R.id.cbCCM).getCheckBox();
        // Each program checkbox can be used only when the patient is enrolled in that program.
        mCbRPM.setEnabled(mSelectedPatient.isRPMActive());
        mCbCCM.setEnabled(mSelectedPatient.isCCMActiveOrPaused());

        // The two listeners make the boxes mutually exclusive: a click on one unchecks the other,
        // while both may be left unchecked.
        mCbRPM.setOnClickListener(v -> mCbCCM.setChecked(false));
        mCbCCM.setOnClickListener(v -> mCbRPM.setChecked(false));


    }

    private void setFromSpinnerData() {
        // Passes the current account id so it can be preselected; the callback records the account
        // the user picks.
        FaxAccountsModel.getInstance().setFromSpinner(getAct(), mFromSpinner, mSelectedAccountId,
                accountId -> mSelectedAccountId = accountId);
    }

    /**
     * Offers three sources by index: 0 opens the device file picker, 1 replaces this screen with
     * the documents screen in share mode, and 2 opens the image picker.
     */
    private void showAttachmentDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getAct());
        dialog.setTitle("Choose Document Source");
        CharSequence src[] = new CharSequence[]{"From Device", "From Charts", "Image"};
        dialog.setItems(src, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        ImageUtil.startFilePickerActivity(getAct(), false, false);
                        break;
                    case 1:
                        BaseActivity.replaceFragmentByTag(getAct(), DocumentsParentFragment
                                .newInstance(mSelectedPatient, DocumentsListFragment.NAV_SHARE_DATA));

                        break;
                    case 2:
                        ImageCaptureUtil.getInstance().showImagePickerDialog(getAct(), null);
                        break;
                }
            }
        });
        DialogUtil.show(dialog.create(), getAct());
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Share Data");
        // Registers as the capture listener so captured photos reach captureImage; onPause
        // unregisters it.
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);
        // Speech input is turned off for the subject, email and To fields and turned on, after a
        // delay, for comments only.
        disableSpeechViewNew(mSubjectEditText, mEmailEditText, mToAutoCompleteTv);
        enableSpeechViewDelay(mCommentsEditText);
    }

    @Override
    public void onPause() {
        super.onPause();
        ImageCaptureUtil.getInstance().setCaptureImageListener(null);
        // Saves the typed email to the singleton so onViewCreated can refill it later; "" +
        // converts the Editable to a String.
        FaxLocalSettingModel.getInstance().mFaxEmailData.email = "" + mEmailEditText.getText();
    }

    /**
     * Rebuilds one row per attachment. Image-type entries that carry a bitmap get a thumbnail
     * sized from IMG_WIDTH/IMG_HEIGHT, and tapping it opens ShareImageDialogFragment; other
     * entries show an attachment icon beside the title.
     */
    private void updateAttachmentViewAll() {
        if (mAttachmentList.isEmpty()) {
            mAttachmentsLayout.removeAllViews();
        } else {

            mAttachmentsLayout.removeAllViews();
            LayoutInflater layoutInflater = LayoutUtil.getLayoutInflater(getAct());

            for (final FileAttachmentModel fileAttachmentModel : mAttachmentList) {

                View view = layoutInflater.inflate(R.layout.custom_attachment_layout, null);

                ImageView attImageView = (ImageView) view.findViewById(R.id.attachmentImageView);
                TextView attachmentTitle = (TextView) view.findViewById(R.id.attachmentTitle);

                attachmentTitle.setText(fileAttachmentModel.title);
                attachmentTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_message_attachment, 0, 0, 0);
                attImageView.setVisibility(View.GONE);

                // The type is matched by substring, so any type containing "image" counts as an
                // image.
                if (TextUtils.isValidValues(fileAttachmentModel.type) && fileAttachmentModel.type.contains("image")) {

                    attImageView.setVisibility(View.VISIBLE);
                    if (fileAttachmentModel.imageBitmap != null) {
                        Bitmap bitmap = Bitmap.createScaledBitmap(fileAttachmentModel.imageBitmap,
                                mViewScaler.getPixelsFromPercentageOfWidth(IMG_WIDTH),
                                mViewScaler.getPixelsFromPercentageOfHeight(IMG_HEIGHT), false);
                        int height = mViewScaler.getPixelsFromPercentageOfHeight(IMG_HEIGHT);
                        int width = mViewScaler.getPixelsFromPercentageOfWidth(IMG_WIDTH);
                        attImageView.getLayoutParams().height = height;
                        attImageView.getLayoutParams().width = width;

                        attImageView.setImageBitmap(fileAttachmentModel.imageBitmap);
                        attImageView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ShareImageDialogFragment d = ShareImageDialogFragment.newInstance(fileAttachmentModel
                                        .imageBitmap);
                                d.show(getFragmentManager(), "Dialog");
                            }
                        });
                    }

                    // Image rows drop the title's attachment icon.
                    attachmentTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                ImageView imgViewDelBtn = (ImageView) view.findViewById(R.id.attachmentDelImageView);
                // The tag lets mAttachmentDelClickListener find which model to remove.
                imgViewDelBtn.setTag(fileAttachmentModel);
                imgViewDelBtn.setOnClickListener(mAttachmentDelClickListener);
                mAttachmentsLayout.addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                IMUtil.hideKeyboard(mEmailEditText);
                // Cancel empties the static list so leftover attachments don't reach the next
                // share screen.
                mAttachmentList.clear();
                popupBack();
                break;
            case R.id.btnSave:
                shareCCD();
                break;
        }
    }

    private void shareCCD() {

        // The checked radio button alone decides between the email and fax paths.
        if (mOptionRadioGroup.getCheckedRadioButtonId() == R.id.rdBtnEmail) {
            String email = TextUtils.getFormatText(mEmailEditText.getText().toString());
            String validity = TextUtils.getFormatText(mValidityEditText.getText().toString());
            String comments = TextUtils.getFormatText(mCommentsEditText.getText().toString());
            String content = optionToString(getSelectedOptions());
            if (isTextValid(content)) {
                // Example: a selection "lab results~7" is sent as "lab_results~7".
                content = content.replaceAll(" ", "_");
            }
            // Checks run in a fixed order (email, validity, phone present, phone length, then
            // content or comments), and the first failure shows a toast and stops.
            if (!Util.isValidMail(email)) {
                showToast("Please enter valid Email");
                return;
            }

            // An empty field becomes 0, so both an empty field and "0" fail the next check; "7"
            // passes, and the original text is sent as days.
            int intValidity = validity.isEmpty() ? 0 : TextUtils.getIntegerValue(validity);

            if (intValidity <= 0) {
                showToast(VALIDITY_ERROR_MSG);
                return;
            }
            if (!TextUtils.isValidValues(mPhoneNumber)) {
                showToast(EMPTY_NUMBER_MSG);
                return;
            }
            if (TextUtils.isValidValues(mPhoneNumber) && !TextUtils.isPhoneNumberLimitValid(mPhoneNumber)) {
                showToast("Please enter valid phone number.");
                return;
            }
            // At least one of comments or the selected data must be non-empty.
            if (!TextUtils.isAnyValidValues(comments, content)) {

                showToast(EMAIL_FIELD_VALIDATION_ERROR_MSG);
                return;
            }

            final HashMap<String, String> svParams = new HashMap<>();
            svParams.put("email", email);
            svParams.put("phone", mPhoneNumber);
            svParams.put("days", validity);
            svParams.put("content", content);
            svParams.put("note", comments);
            svParams.put("pid", getPatPid());
            addForTypeParams(svParams);

            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure, you want to send email?",
                    which -> {
                        if (which == 0) {
                            // The string must match the callback method's name exactly, spelling
                            // included, because CallBack is given only the name.
                            patientService.shareViaEmail(svParams, new CallBack(ShareDataFragment.this, "shareVaiEmailCallback"), true);
                        }
                    });
        } else {

            // Returns true when the account, number or To field is invalid. It may also set
            // mFaxNumber through the callback before the later step reads it.
            if (FaxUtil.isNotValidEFaxValues(getAct(), mSelectedAccountId, mFaxNumber, mToAutoCompleteTv,
                    number -> mFaxNumber = number)) {
                return;
            }

            // An eFax needs at least one of comments, subject, selected data or an attachment.
            if (!TextUtils.isAnyValidValues(TextUtils.getFieldText(mCommentsEditText), TextUtils.getFieldText(mSubjectEditText), optionToString(getSelectedOptions()))
                    && !ListUtil.isValidList(mAttachmentList)) {

                ToastUtil.getInstance().showToastMsg(getAct(), "Please select at least one item from Attachments, Data or Comments");

                return;
            }

            ArrayList<String> selectedOptions = getSelectedOptions();

            // Sends an empty record type and false for isEmailAppOpen.
            showSendConfirmationAlert("", false, selectedOptions);
        }

    }

    /**
     * is_rpm is left out when the program section is hidden for care plan navigation, while is_ccm
     * is always sent.
     */
    private void addForTypeParams(HashMap<String, String> params) {
        if (!CCMUtils.isFromCarePlan(mNavigationDirection)) {
            params.put("is_rpm", TextUtils.getStrForBool(mCbRPM.isChecked()));
        }
        params.put("is_ccm", TextUtils.getStrForBool(mCbCCM.isChecked()));
    }

    public void shareVaiEmailCallback(Object caller, Object response) {
        // Copies the reply into the GeneralModel singleton before reading its code and message.
        GeneralModel.getInstance().setList((GeneralModel) response);
        // On a valid code the screen closes; the server message is shown in a toast either way.
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            popupBack();
        }

        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));
    }

    private void showSendConfirmationAlert(final String recordType, final boolean isEmailAppOpen, final ArrayList<String> selectedOptions) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getAct());
        alertDialogBuilder.setTitle(DialogUtil.CONFIRM);
        // No only closes the dialog. Yes builds the fax parameters from the current field values
        // and sends them.
        alertDialogBuilder.setMessage("Are you sure, you want to send eFax").setNegativeButton("No", (dialog, id) -> {
            dialog.cancel();
            dialog.dismiss();
        }).setPositiveButton("Yes", (dialog, id) -> {
            dialog.cancel();
            dialog.dismiss();
            String options = optionToString(selectedOptions);


            final HashMap<String, String> svParams = new HashMap<>();
            svParams.put("pid", getPatPid());
            svParams.put("message", "" + mCommentsEditText.getText());
            svParams.put("subject", "" + mSubjectEditText.getText());
            svParams.put("fax", "" + mFaxNumber);
            svParams.put("account_id", "" + mSelectedAccountId);
            svParams.put("content", options);

            // Splits attachments. An entry with no valid id but a valid fileId goes into "file" as
            // a JSON array of ids. Any other entry with a non-null id goes into "document" as
            // {"object":"document","object_id":id}. For example, an upload with fileId "12" plus a
            // document with id "5" gives file ["12"] and document
            // [{"object":"document","object_id":"5"}].
            if (!mAttachmentList.isEmpty()) {
                JSONArray mFilesList = new JSONArray();
                JSONArray mDocument = new JSONArray();
                for (FileAttachmentModel fileAttachmentModel : mAttachmentList) {
                    if (!TextUtils.isValidValues(fileAttachmentModel.id) && TextUtils.isValidValues(fileAttachmentModel.fileId)) {
                        mFilesList.put(fileAttachmentModel.fileId);
                    } else if (fileAttachmentModel.id != null) {
                        try {
                            JSONObject mObj = new JSONObject();
                            mObj.put("object", "document");
                            mObj.put("object_id", fileAttachmentModel.id);
                            mDocument.put(mObj);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }

                // Each key is added only when its array has at least one entry.
                if (mFilesList.length() > 0) {
                    svParams.put("file", mFilesList.toString());
                }
                if (mDocument.length() > 0) {
                    svParams.put("document", mDocument.toString());
                }
            }
            addForTypeParams(svParams);
            // The reply is handled by sendFaxCallback.
            patientService.sendFax(isEmailAppOpen, svParams, new CallBack(ShareDataFragment.this, "sendFaxCallback"), true);
        });
        DialogUtil.show(alertDialogBuilder.create(), getAct());
    }

    public void sendFaxCallback(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            // After a successful fax the shared list is emptied before the screen closes.
            mAttachmentList.clear();
            popupBack();
        }

        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));
    }

    @SuppressWarnings ("unused")
    public void sendEmailCallback(Object caller, Object response) {
        // Same handling as sendFaxCallback: on a valid code it clears attachments and closes, and
        // it always toasts the server message.
        GeneralModel.getInstance().setList((GeneralModel) response);
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            mAttachmentList.clear();
            popupBack();
        }

        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));
    }

    /**
     * @return Returns list of all options selected by user. It should have combination of
     * parameter name and range separated by tilde symbol.
     * e.g. list~1, appt~7
     */
    private ArrayList<String> getSelectedOptions() {
        // Keeps the order of dataList and takes each selected row's paramValue, which the
        // adapter's radio group sets.
        ArrayList<String> selectedOptionList = new ArrayList<>();
        for (ShareDataModel.ShareData data : ShareDataModel.getInstance().dataList) {
            if (data.isSelected) {
                selectedOptionList.add(data.paramValue);
            }
        }

        return selectedOptionList;
    }

    /**
     * @return Returns the given options joined into one comma separated string.
     * e.g. list~1,appt~7
     */
    private String optionToString(ArrayList<String> optionList) {
        // Example: ["list~1", "appt~7"] builds "list~1,appt~7," and the trailing comma is then
        // cut, giving "list~1,appt~7".
        String optStr = "";

        for (String option : optionList) {
            optStr += option + ",";
        }

        if (TextUtils.isAnyValidValues(optStr)) {
            optStr = optStr.substring(0, (optStr.length() - 1));
        }

        Logger.log("ShareCCD content values : " + optStr);

        return optStr;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is handled as a file pick. Every other code goes to ImageCaptureUtil,
        // which can deliver a file to captureImage.
        if (requestCode == 0) {
            if (data != null) {
                String mFilePath;
                String mFileName;
                mFilePath = ImageUtil.getPickerFilePath(data);
                mFileName = ImageUtil.getPickerFileName(data);
                if (!mFileName.isEmpty() && !mFilePath.isEmpty()) {
                    try {
                        mUploadFileName = mFileName;
                        // The path and name are joined directly, so the path must already end with
                        // a separator.
                        File file = new File(mFilePath + mFileName);
                        // The upload reply goes to eFaxAttachmentCallBack, which uses
                        // mUploadFileName as the title.
                        patientService.uploadEFaxFile(file, new CallBack(ShareDataFragment.this, "eFaxAttachmentCallBack"));
                    } catch (Exception e) {
                        Logger.logException(e);
                        ToastUtil.getInstance().showToastMsg(getAct(), "Error: " + e.getMessage());
                    }
                }
            }
        } else {
            ImageCaptureUtil.getInstance().handleImageAfterCapture(getAct(), resultCode, requestCode, data, null, -1,
                    IMG_WIDTH, IMG_HEIGHT);
        }
    }

    public void eFaxAttachmentCallBack(Object caller, Object response) {
        UploadFileModel.getInstance().setList((UploadFileModel) response);
        // The code is compared as text, so a numeric 0 and the string "0" are treated the same.
        if (("" + UploadFileModel.getInstance().response.code).equalsIgnoreCase("0")) {
            if (UploadFileModel.getInstance().response.data != null) {
                // Stores the server's attachmentId as fileId with an empty id, so
                // showSendConfirmationAlert sends this entry under "file".
                FileAttachmentModel attachment = new FileAttachmentModel();
                attachment.title = mUploadFileName;
                attachment.id = "";
                attachment.type = "file";
                attachment.fileId = UploadFileModel.getInstance().response.data.attachmentId;
                mAttachmentList.add(attachment);
                ImageUtil.updateAttachmentViewAll(getAct(), "", mAttachmentsLayout, mAttachmentList,
                        mAttachmentDelClickListener);
            }
        }
    }

    private void setDirectEmailAutoComplete() {

    }

    private void setShareDataListAdapter() {
        // Fills the singleton list before the adapter is attached; the adapter holds no data of
        // its own and reads the singleton on every bind.
        ShareDataModel.getInstance().initDataList();
        ShareDataRCAdapter shareAdapter = new ShareDataRCAdapter();
        mShareDataLv.setAdapter(shareAdapter);
        ERXUtils.setRecyclerSettingForShareData(getAct(), mShareDataLv);
    }

    @Override
    public void captureImage(File file) {
        // The bitmap is kept so imageUploadCallback can show a thumbnail once the upload succeeds.
        mImageBitmap = ImageCaptureUtil.getInstance().getBitmapFromFile(file);
        mUploadFileName = file.getName();
        patientService.uploadEFaxFile(file, new CallBack(ShareDataFragment.this, "imageUploadCallback"));
    }


    public void imageUploadCallback(Object caller, Object response) {
        UploadFileModel.getInstance().setList((UploadFileModel) response);
        if (("" + UploadFileModel.getInstance().response.code).equalsIgnoreCase("0")) {
            if (UploadFileModel.getInstance().response.data != null) {
                // Adds an image-type entry carrying the captured bitmap, so
                // updateAttachmentViewAll can draw its thumbnail.
                mAttachmentList.add(UploadFileUtil.getAttachmentObj(mUploadFileName, null,
                        "image", mImageBitmap));
                ImageUtil.updateAttachmentViewAll(getAct(), "", mAttachmentsLayout, mAttachmentList,
                        mAttachmentDelClickListener);
            }
        }
    }

    private void showImageDialog(Bitmap imageBm, String title) {
        // A null bitmap shows nothing, and the title is set only when it is valid text.
        if (imageBm == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        if (TextUtils.isValidValues(title)) {
            builder.setTitle(title);
        }

        ImageView imageView = new ImageView(getAct());
        imageView.setImageBitmap(imageBm);
        builder.setView(imageView);

        builder.setNegativeButton("Ok", (dialog, id) -> {
            dialog.cancel();
            dialog.dismiss();
        });
        DialogUtil.show(builder.create(), getAct());
    }

    @Override
    public void showHideKeyboard(boolean show) {
        // Passes the bottom button bar's id so the base class can adjust it when the keyboard
        // shows or hides.
        handleKeyboard(show, R.id.llBottomButtons);
    }

    /**
     * Class to show the options for different share data title
     */
    public static class ShareDataRCAdapter extends RecyclerView.Adapter<ShareDataRCAdapter.ViewHolder> {

        /**
         * Each row holds a title checkbox and a radio group of time ranges.
         */
        @Override
        public ShareDataRCAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // inflate the row Layout and pass it to viewHolder
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_record_data_item, parent,
                    false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ShareDataRCAdapter.ViewHolder holder, final int position) {
            ShareDataModel.ShareData data = ShareDataModel.getInstance().dataList.get(position);

            // Example: a title "vital_signs" is shown as "vital Signs"; the radio listener below
            // turns it back into "vital_signs".
            holder.titleChkBox.setText(data.dataTitle.replace("_s", " S"));
            holder.titleChkBox.setChecked(data.isSelected);

            holder.optionRadioGrp.setVisibility(View.GONE);
            // The old listener is removed before the group is restored, so a recycled row doesn't
            // write into another position's paramValue while being set up.
            holder.optionRadioGrp.setOnCheckedChangeListener(null);

            // The range group appears only for selected rows whose title ShareDataModel allows
            // options for.
            if (data.isSelected && ShareDataModel.getInstance().isAllowedOption(data.dataTitle)) {
                holder.optionRadioGrp.setVisibility(View.VISIBLE);

                String optionValue = TextUtils.getValidText(ShareDataModel.getInstance().dataList.get(position).paramValue);

                // The stored suffix picks the checked button, for example "appt~30" checks the
                // month button. A value matching no suffix leaves the group unchanged.
                if (optionValue.endsWith("1")) {
                    holder.optionRadioGrp.check(R.id.dayRdBtn);
                } else if (optionValue.endsWith("7")) {
                    holder.optionRadioGrp.check(R.id.weekRdBtn);
                } else if (optionValue.endsWith("30")) {
                    holder.optionRadioGrp.check(R.id.monthRdBtn);
                } else if (optionValue.endsWith("180")) {
                    holder.optionRadioGrp.check(R.id.sixMonthRdBtn);
                } else if (optionValue.endsWith("365")) {
                    holder.optionRadioGrp.check(R.id.yearRdBtn);
                } else if (optionValue.endsWith("all")) {
                    holder.optionRadioGrp.check(R.id.allRdBtn);
                }

                // 8 is View.GONE and 0 is View.VISIBLE, so the All button is shown only when the
                // title matches one of the two immunization names.
                int idx = 8;
                if (TextUtils.areTwoStringEqualIgnoreCase(data.dataTitle, "Immunization",
                        "Immunization Refusal")) {
                    idx = 0;
                }

                holder.optionRadioGrp.findViewById(R.id.allRdBtn).setVisibility(idx);
            }

            holder.titleChkBox.setOnClickListener(v -> {

                // Flips the selection in the singleton and redraws every row so the range group
                // appears or disappears; position is the one captured at bind time.
                ShareDataModel.getInstance().dataList.get(position).isSelected = !ShareDataModel.getInstance()
                        .dataList
                        .get(position).isSelected;

                ShareDataRCAdapter.this.notifyDataSetChanged();
            });

            holder.optionRadioGrp.setOnCheckedChangeListener((group, checkedId) -> {

                // The parameter is rebuilt from the displayed title, lowercased with spaces turned
                // into underscores, plus "~" and the range. Example: "vital Signs" with week
                // becomes "vital_signs~7".
                String dataTitle = holder.titleChkBox.getText().toString().toLowerCase().replace(" ", "_");

                switch (checkedId) {
                    case R.id.dayRdBtn:
                        dataTitle = dataTitle + "~" + "1";
                        break;
                    case R.id.weekRdBtn:
                        dataTitle = dataTitle + "~" + "7";
                        break;
                    case R.id.monthRdBtn:
                        dataTitle = dataTitle + "~" + "30";
                        break;
                    case R.id.sixMonthRdBtn:
                        dataTitle = dataTitle + "~" + "180";
                        break;
                    case R.id.yearRdBtn:
                        dataTitle = dataTitle + "~" + "365";
                        break;
                    case R.id.allRdBtn:
                        dataTitle = dataTitle + "~" + "all";
                        break;
                }

                // getSelectedOptions reads this value when the share is sent.
                ShareDataModel.getInstance().dataList.get(position).paramValue = dataTitle;
            });

        }

        @Override
        public int getItemCount() {
            // The row count always follows the singleton list.
            return ShareDataModel.getInstance().dataList.size();
        }

        /**
         * Caches the row's checkbox and radio group so binding doesn't search the view tree again.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            CheckBox titleChkBox;
            RadioGroup optionRadioGrp;

            public ViewHolder(View itemView) {
                super(itemView);
                titleChkBox = (CheckBox) itemView.findViewById(R.id.shareTitleChkbx);
                optionRadioGrp = (RadioGroup) itemView.findViewById(R.id.optionGrp);
            }
        }

    }
}
