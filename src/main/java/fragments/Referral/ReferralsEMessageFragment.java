/*
 * Screen for sending the selected patient's health summary as a Direct eMessage. Send validates
 * the recipient and subject and asks for confirmation. Then callzipFileUUID asks ReferralService
 * for a zip UUID for the CCD UUID held in ReferralCCResponseModel. zipFileUUIDCallback stores that
 * result and, on a valid code and non-empty UUID, calls callSendMsg, which posts the message.
 * sendMessageCallBack then records the CCD action, saves the referrals and pops back to
 * AddReferralsFragment. The CallBack objects name the public callback methods by string, so
 * renaming a callback means changing its string too.
 */
package fragments.Referral;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Inbox.AddressBookUtil;
import fragments.Referral.model.ReferralCCResponseModel;
import fragments.Referral.model.ReferralsZipFileUUIDModel;
import fragments.Referral.service.ReferralService;

import models.Patient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.Listeners.OnAutoCompleteListener;
import util.utilities.volley.ServiceUtil;

public class ReferralsEMessageFragment extends BaseFragment {

    protected Patient mSelectedPatient;
    private EditText mEtMsgBody;
    private EditText mEtSubject;
    private AutoCompleteTextView directEmailAutoComplete;
    private ReferralService mReferralService;
    private String mNavigationDirection;

    public ReferralsEMessageFragment() {
    }

    /**
     * The direction stored under "direction_key" is read back in onCreate and later handed to
     * callSaveReferrals.
     */
    public static ReferralsEMessageFragment newInstance(String direction) {
        ReferralsEMessageFragment fragment = new ReferralsEMessageFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient is read once here and dereferenced in onStart and initViews, so a patient
        // must already be selected when the fragment is created.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mReferralService = new ReferralService(getAct());
        if (isValidArgs()) {
            mNavigationDirection = getArgDirStr();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_referrals_emessage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("CCD" + SPACE + mSelectedPatient.getPatientFullName());
        disableSpeechViewDelay(mEtMsgBody, mEtSubject);
    }

    private void initViews() {
        mAQuery.id(R.id.btnCancel).clicked(v -> popupBack());
        // Checks run in order: an empty recipient only shows a toast. An empty subject asks
        // whether to send without one. Otherwise a plain confirmation is shown, and only an
        // accepted dialog starts the zip request.
        mAQuery.id(R.id.btnSave).text("Send").clicked(v -> {
            if (!TextUtils.isTextValid(TextUtils.getFormatText(directEmailAutoComplete.getText().toString())))
                showToast("Please enter a recipient");
            else if (!TextUtils.isTextValid("" + mEtSubject.getText()))
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Do you want to send the eMessage without a subject line?", dialogResult -> {
                    if (DialogUtil.isAccept(dialogResult))
                        callzipFileUUID();
                    else
                        showToast("Enter subject and try again");
                });
            else
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to send?", dialogResult -> {
                    if (DialogUtil.isAccept(dialogResult))
                        callzipFileUUID();
                });
        });
        mEtMsgBody = Util.getFloatingLabelInput(mAQuery, NONE, R.id.etMsgBody, 0, false);
        mEtSubject = Util.getFloatingLabelInput(mAQuery, "Subject", R.id.etSubject, 0, false);
        // Subject and body are prefilled from the patient, so the subject is empty only if the
        // user clears it.
        mEtSubject.setText(mSelectedPatient.getPatientFullName() + SPACE + "Health Summary");
        mEtMsgBody.setText(ReferralUtil.getMsgBodyTemplate(mSelectedPatient));
        mEtMsgBody.setSingleLine(false);
        setTVText(R.id.tvAttachmentValue, mSelectedPatient.getPatientFullName() + SPACE + "Health Summary", mAQuery);
        // The Send handler reads this field only when clicked, after this assignment has run.
        directEmailAutoComplete = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.directEmailAutoComplete, "To", false);
        setDirectEmailAutoComplete();
    }

    private void setDirectEmailAutoComplete() {
        AutoCompleteAdapterUtil suggestionAdapter = new AutoCompleteAdapterUtil();
        // The search URL is built by inserting the user token into the template. Suggestions for
        // the typed text come from AddressBookUtil.
        String url = String.format(Urls.getDirectEmailSearchUrl(), AppData.getUserToken());
        suggestionAdapter.setParams(getActivity(), mAQuery, url, R.id.directEmailAutoComplete, (charText, callBack) -> callBack.setRequiredData(AddressBookUtil.getSuggestionList(charText)));
        directEmailAutoComplete.setAdapter(suggestionAdapter.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(directEmailAutoComplete, new OnAutoCompleteListener() {
            @Override
            public void onItemClicked(AutoCompleteObject selectedObj) {
            }
        });
    }

    private void callzipFileUUID() {
        mReferralService.getZipFileUUID(ReferralCCResponseModel.getInstance().getRefCcdUuid(), new CallBack(this, "zipFileUUIDCallback"), true);
    }

    public void zipFileUUIDCallback(final Object caller, final Object response) {
        // The parsed response is stored as the shared instance before its code is checked. On an
        // invalid code or empty UUID nothing more happens and no message is shown.
        ReferralsZipFileUUIDModel.getInstance().setList((ReferralsZipFileUUIDModel) response);
        if (ServiceUtil.isValidCode(ReferralsZipFileUUIDModel.getInstance().response.code) && TextUtils.isTextValid(ReferralsZipFileUUIDModel.getInstance().getRefZipUuid()))
            callSendMsg(ReferralsZipFileUUIDModel.getInstance().getRefZipUuid());

    }

    private void callSendMsg(String zipFileUuid) {
        // The recipient must now pass isValidMail, which can be stricter than the non-empty check
        // on Send. A non-empty address that isValidMail rejects gets through the confirmation and
        // zip request but stops here with a toast.
        if (!Util.isValidMail(TextUtils.getFormatText(directEmailAutoComplete.getText().toString()))) {
            showToast("Please enter a recipient");
        } else if (!TextUtils.isTextValid("" + mEtSubject.getText())) {
            showToast("Enter subject and try again");
        } else {
            // The body takes the form {"message": body, "email": recipient, "subject": subject,
            // "file": [zipUuid]}, with the single zip UUID wrapped in an array.
            JSONArray fileArray = new JSONArray();
            fileArray.put(zipFileUuid);
            JSONObject messageObj = new JSONObject();
            try {
                messageObj.put("message", "" + mEtMsgBody.getText());
                messageObj.put("email", TextUtils.getFormatText(directEmailAutoComplete.getText().toString()));
                messageObj.put("subject", "" + mEtSubject.getText());
                messageObj.put("file", fileArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mReferralService.sendEMessage(messageObj, new CallBack(this, "sendMessageCallBack"), true);
        }
    }

    public void sendMessageCallBack(final Object caller, final Object response) {
        // Follow-up runs only when parseGenModel accepts the response. The action label joins
        // "Direct Message", a dash and the formatted recipient address.
        if (parseGenModel(response)) {
            ReferralUtil.addCCDActions("message", "Direct Message" + SPACE + DASH + SPACE + TextUtils.getFormatText(directEmailAutoComplete.getText().toString()));
            // Referrals are saved for the patient's pid with the stored direction. On completion
            // the back stack is popped until AddReferralsFragment.
            ReferralUtil.getInstance().callSaveReferrals(getAct(), mSelectedPatient.pid, mNavigationDirection, () -> Util.popupUntilPassingFragment(getAct(), AddReferralsFragment.class.getName()));
        }
    }

}
