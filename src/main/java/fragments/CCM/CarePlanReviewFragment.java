/*
 * Shows a form for either a care plan review or a patient contact entry, chosen by the type
 * argument, and sends it as JSON to the review service. getInstance packs the pid, the type and an
 * optional existing review into the arguments, and onCreate unpacks them. onViewCreated builds the
 * fields in initView and then fills them in populateData after a 300 ms delay. isCCMReview drives
 * the labels, the buttons shown, which stored fields are read and which JSON key carries the
 * minutes. Both save buttons go through saveNSignClicked, and its reply arrives by method name in
 * addReviewRemarkCallback, which closes the screen on a success code.
 */
package fragments.CCM;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.HomeUtil;
import fragments.PatientsList.services.PatientSearchService;

import listener.inputField.InputTextWatcher;

import models.CCMReviewData;
import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.NuanceUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.volley.ServiceUtil;

public class CarePlanReviewFragment extends BaseFragment implements View.OnClickListener {

    private static final String TYPE_BUNDLE_KEY = "TYPE_BUNDLE_KEY";
    private static final String PID_BUNDLE_KEY = "PID_BUNDLE_KEY";
    private static final String CCM_REVIEW_OBJ_KEY = "CCM_REVIEW_OBJ_KEY";

    private static final String REVIEW_TIME_ERROR = "Review time can not be 0 minutes";
    private static final String CONTACT_TIME_ERROR = "Please enter time spent on contact discussion";
    private static final String TIME_SPENT_ERROR = "Please enter time spent first";
    private static final String DATE_TIME_ERROR_MSG = "Please select date first";

    private String mPid = "";
    private String mType = "";
    /**
     * A null value means a new entry. A non-null value means an existing review is being edited,
     * which changes the buttons, pre-fills the form and adds its id to the request.
     */
    private CCMReviewData mCCcmReviewData;

    private Button btnSave;
    private Button btnSaveNSign;
    private Button btnCancel;

    private EditText edtDate;
    private EditText edtTime;
    private EditText edtRemarks;
    private CheckBox chkBoxCCMReviewChanged;

    public CarePlanReviewFragment() {
    }

    /**
     * The obj argument may be null for a new entry. It is stored as a Serializable, so
     * CCMReviewData must stay serializable.
     */
    public static CarePlanReviewFragment getInstance(String pid, String type, CCMReviewData obj) {

        CarePlanReviewFragment fragment = new CarePlanReviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_BUNDLE_KEY, type);
        bundle.putString(PID_BUNDLE_KEY, pid);
        bundle.putSerializable(CCM_REVIEW_OBJ_KEY, obj);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, mType stays "", so isCCMReview is false and the screen runs in
        // contact mode.
        if (getArguments() != null) {
            mType = getArguments().getString(TYPE_BUNDLE_KEY, "");
            mPid = getArguments().getString(PID_BUNDLE_KEY, "");
            mSelectedPatient = AppData.getInstance().getSelectedPatient();
            mCCcmReviewData = (CCMReviewData) getArguments().getSerializable(CCM_REVIEW_OBJ_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_care_plan_review, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        initView();
        populateData();
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // Hides the bottom button bar while the keyboard is up and shows it again when the
        // keyboard closes.
        mAQuery.id(com.zaltero.uiextensions.R.id.ll_bottom_buttons).visibility(isShown ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        String screenHeader = isCCMReview() ? "Care Plan Review" : "Contact Patient";
        setTitleBarBelowText(screenHeader);

        enableSpeechViewDelay(edtRemarks);
    }

    @Override
    public void onDestroyView() {
        // Closes the shared speech utility before the view goes away, because
        // enableSpeechViewDelay attached it to the remarks field in onStart.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    private void initView() {
        edtDate = Util.getDisableFloatingInput(mAQuery, "Date", R.id.edt_date, true, null, false);
        // The date field does not accept typing; a date can only be picked through the dialog,
        // which writes into edtDate.
        edtDate.setOnClickListener(v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), edtDate, false, true));

        String txtLabel = isCCMReview() ? "Time spent on review" : "Time spent on contact";
        edtTime = Util.getNumberFloatingInput(mAQuery, txtLabel, R.id.edt_time, 2, true);

        chkBoxCCMReviewChanged = mAQuery.id(R.id.chkbox_ccm_changed).getCheckBox();

        String edtRemarkHint = isCCMReview() ? "Review Remarks" : "Notes";
        edtRemarks = Util.getFloatingLabelCommentInput(mAQuery, edtRemarkHint, R.id.edt_review_remark, false);
        edtRemarks = Util.setInputTextLength(edtRemarks, Constants.COMMENTS_LENGTH);
        // The counter starts at the full limit, and the watcher below lowers it as the user types.
        // For example, 20 typed characters show COMMENTS_LENGTH minus 20.
        mAQuery.id(R.id.comments_counter_tv).visible().text(getCharactersLeft(Constants.COMMENTS_LENGTH));
        edtRemarks.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable charSequence) {
                mAQuery.id(R.id.comments_counter_tv).text(getCharactersLeft(Constants.COMMENTS_LENGTH - charSequence.length()));
            }

        });

        btnSave = mAQuery.id(R.id.btn_submit).clicked(this).getButton();
        btnSaveNSign = mAQuery.id(R.id.btn_save_sign).clicked(this).getButton();
        btnCancel = mAQuery.id(R.id.btn_cancel).clicked(this).getButton();

        // Sets the defaults first, with the sign button and the checkbox hidden and the label
        // "Submit", and then lets review mode adjust them. As a result, "Submit" is only seen by a
        // non-provider creating a new review; contact mode always shows "Save".
        btnSaveNSign.setVisibility(View.GONE);
        chkBoxCCMReviewChanged.setVisibility(View.GONE);
        btnSave.setText("Submit");
        if (isCCMReview()) {

            // When a provider creates a new review, only Save & Sign is offered.
            if (ProviderUtil.isUserProvider()) {
                btnSaveNSign.setVisibility(View.VISIBLE);
                btnSave.setVisibility(View.GONE);

            }
            // editing already saved review
            if (isValidReviewData() && !TextUtils.isStringZero(mCCcmReviewData.careplanReviewedBy)) {
                btnSaveNSign.setVisibility(View.GONE);

                if (ProviderUtil.isUserProvider()) {
                    mAQuery.id(btnSave).text("Save").visible();
                }
            }

            // editing already saved review by user
            if (isValidReviewData() && !ProviderUtil.isUserProvider()) {
                btnSave.setText("Save");
            }
            chkBoxCCMReviewChanged.setVisibility(View.VISIBLE);
        } else {
            btnSave.setText("Save");
        }
    }

    private void populateData() {

        // Runs 300 ms later on the UI handler, after initView has created every field this block
        // writes to.
        mUiHandler.postDelayed(() -> {
            if (isValidReviewData()) {
                String dateTxt = "";

                if (isCCMReview()) {
                    // In review mode the stored review date is formatted without a validity check.
                    // If the result is empty, the branch below falls back to today's date.
                    dateTxt = DateTimeUtil.getDisplayDate(mCCcmReviewData.careplanReviewedOn);
                } else if (TextUtils.isValidValues(mCCcmReviewData.discussedWithSupportContactOn)) {
                    dateTxt = DateTimeUtil.getDisplayDate(mCCcmReviewData.discussedWithSupportContactOn);
                }

                if (TextUtils.isValidValues(dateTxt)) {
                    edtDate.setText(dateTxt);
                } else {
                    edtDate.setText(DateTimeUtil.getCurrentDate(true));
                }

                String txt = "";

                // If reviewMinutes is empty in review mode, the code falls through to
                // contactMinutes. The remarks below use the same fallback.
                if (isCCMReview() && TextUtils.isValidValues(mCCcmReviewData.reviewMinutes)) {

                    txt = mCCcmReviewData.reviewMinutes;
                } else if (TextUtils.isValidValues(mCCcmReviewData.contactMinutes)) {

                    txt = mCCcmReviewData.contactMinutes;
                }

                edtTime.setText(txt);

                // The checkbox is set from the stored flag in both modes, even though it is hidden
                // in contact mode.
                chkBoxCCMReviewChanged.setChecked(mCCcmReviewData.isCarePlanChanged);

                if (isCCMReview() && TextUtils.isValidValues(mCCcmReviewData.careplanReviewRemarks)) {
                    edtRemarks.setText(mCCcmReviewData.careplanReviewRemarks);
                } else if (TextUtils.isValidValues(mCCcmReviewData.supportContactRemarks)) {
                    edtRemarks.setText(mCCcmReviewData.supportContactRemarks);
                } else {
                    edtRemarks.setText("");
                }
            } else {
                edtDate.setText(DateTimeUtil.getCurrentDate(true));
            }
        }, 300L);
    }

    private boolean isCCMReview() {
        // The type is compared case-insensitively, and an empty or invalid type always means
        // contact mode.
        return TextUtils.isValidValues(mType) && mType.equalsIgnoreCase(HomeUtil.REVIEW_CCM_TYPE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save_sign:
            case R.id.btn_submit:
                // Both buttons share one path. isSign is true only for the Save & Sign button.
                saveNSignClicked(v.getId() == R.id.btn_save_sign);
                break;

            case R.id.btn_cancel:
                popupBackDefault();
                break;
        }
    }

    private void saveNSignClicked(boolean isSign) {

        // The displayed date is converted to the server format. An empty result, such as from an
        // unset field, stops the save with a toast.
        String dateText = DateTimeUtil.getServerDate(TextUtils.getFieldText(edtDate));
        if (!TextUtils.isValidValues(dateText)) {
            showToast(DATE_TIME_ERROR_MSG);
            return;
        }

        String timeText = TextUtils.getFieldText(edtTime);
        if (!TextUtils.isValidValues(timeText)) {
            showToast(TIME_SPENT_ERROR);
            return;
        }

        // In review mode, checking "care plan changed" requires the minutes to be a positive
        // integer, so "0" is rejected.
        if (isCCMReview() && chkBoxCCMReviewChanged.isChecked() && TextUtils.isNotPositiveInt(TextUtils.getFieldText(edtTime))) {
            showToast(REVIEW_TIME_ERROR);
            return;
        }

        if (!TextUtils.isValidValues(TextUtils.getFieldText(edtTime))) {
            showToast(CONTACT_TIME_ERROR);
            return;
        }

        JSONObject params = new JSONObject();

        try {
            params.put("datetime", dateText);

            if (TextUtils.isValidValues(timeText)) {
                // The same minutes value is sent under review_minutes in review mode and under
                // contact_minutes otherwise.
                String timekey = isCCMReview() ? "review_minutes" : "contact_minutes";
                params.put(timekey, timeText);
            }

            params.put("is_careplan_changed", TextUtils.getStrForBool(chkBoxCCMReviewChanged.isChecked()));
            params.put("remarks", TextUtils.getFieldText(edtRemarks));
            params.put("type", mType);
            params.put("pid", mPid);

            if (isValidReviewData()) {
                // The id is sent only when an existing review was passed in.
                params.put("id", mCCcmReviewData.id);
            }

            if (isCCMReview()) {
                // The sign flag is sent only in review mode, as the string form of isSign.
                params.put("sign", TextUtils.getStringFromBoolean(isSign));
            }

            // The request is tied to the patient's last CCM encounter.
            params.put("encounter", getPatLastCCMEncId());

            PatientSearchService service = new PatientSearchService(getAct());
            // CallBack finds the handler by its name, so renaming addReviewRemarkCallback would
            // silently stop the reply from arriving.
            CallBack callBack = new CallBack(this, "addReviewRemarkCallback");
            service.addCCMReview(params, callBack, true);

        } catch (JSONException e) {
            // A JSON error is only logged. No request is sent and no message is shown.
            e.printStackTrace();
        }
    }

    private boolean isValidReviewData() {
        return mCCcmReviewData != null;
    }

    /**
     * Copies the response into the shared GeneralModel, then reads the code and message through
     * Constants. On a valid code the screen is closed. The message toast is shown whether or not
     * the call succeeded.
     */
    public void addReviewRemarkCallback(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            popupBackDefault();
        }
        showToast(Constants.getGeneralMsg());
    }
}
