/*
 * Shows a comment box whose title, save-button label, length limit and save action depend on the
 * NuanceEnum passed to getInstance. The hint, text and direction travel through the argument
 * Bundle into onCreate. onViewCreated then fills the field, sets up the remaining-characters
 * counter and opens the keyboard. On save, onClick routes to a document-review comment request, to
 * a consent-reason hand-off to the listener, or to saveComment. saveComment stores the text in a
 * shared model or starts a delete, reject or plan request. Those requests report through the
 * callback methods or lambdas, which read the shared GeneralModel result and close the fragment on
 * success.
 */
package fragments;

import activities.DocToMeApplication;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.AWV.PreventiveServicePlan.models.AddPreventivePlanDataModel;
import fragments.AWV.officeTests.models.AddOfficeTestDataModel;
import fragments.AWV.wizard.AWVSummaryUtil;
import fragments.Demographic.Caregivers.util.CareGiversUtil;
import fragments.Documents.DocumentsUtil;
import fragments.ESuperBill.services.ESuperBillService;
import fragments.Patients.PatientInvite.Util.util.PatientInvitationUtil;
import fragments.encounter.services.EncounterServices;

import listener.inputField.InputTextWatcher;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.DocumentsService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.NuanceUtil.NuanceEnum;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.volley.ServiceUtil;

public class NuanceCommentsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shown as the top text when the direction is ESUPERBILL_DELETE_REASON.
     */
    public static final String E_SUPER_BILL_REQUIRE_MSG = "Please enter reason of deleting this eSuper Bill";
    public static final String ENCOUNTER_DELETE_REQUIRE_MSG = "Please enter reason of deleting this encounter";
    /**
     * Toast shown when a direction that needs a reason is saved with no valid text; the fragment
     * stays open.
     */
    private final String REASON_MSG = "Please provide reason";

    private EditText mCommentsEdt;
    private TextView mCounterTextView;

    /**
     * Set only from the arguments in onCreate and null when none were passed. A null direction
     * gets no counter, and saveComment then only notifies the listener and goes back.
     */
    private NuanceEnum mDirectionEnum;
    /**
     * Given the typed text by saveComment for every direction, and by the consent path only when
     * the reason is valid.
     */
    private CommentDoneListener mListener;
    /**
     * Called only from encounterRemoveCallBack, after a result code of "0".
     */
    private OnOperationCompleteListener mOnOperationCompleteListener;

    private static final String BUNDLE_HINT_KEY = "HINT_KEY";
    private static final String BUNDLE_TEXT_KEY = "TEXT_KEY";
    private TextView mNuanceTopTextTv;
    /**
     * The trailing space is part of the key; getInstance and onCreate both use this constant, so
     * the put and the get match.
     */
    private static final String BUNDLE_DIRECTION_KEY = "direction_key ";

    public void setCommentDoneListener(CommentDoneListener listener) {
        mListener = listener;
    }

    public void setOnOperationCompleteListener(OnOperationCompleteListener listener) {
        mOnOperationCompleteListener = listener;
    }

    public interface CommentDoneListener {
        void onDoneClick(String res);
    }

    public interface OnOperationCompleteListener {
        void onOperationComplete();
    }

    public NuanceCommentsFragment() {}

    /**
     * Values go into the arguments instead of fields, so they are still there when Android
     * re-creates the fragment with the empty constructor.
     */
    public static NuanceCommentsFragment getInstance(String hint, String text, NuanceEnum fromDirection) {
        NuanceCommentsFragment frag = new NuanceCommentsFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_HINT_KEY, hint);
        args.putString(BUNDLE_TEXT_KEY, text);
        args.putSerializable(BUNDLE_DIRECTION_KEY, fromDirection);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Defaults used only when the fragment has no arguments; otherwise onCreate replaces them.
     */
    private String mHint = "";
    private String mText = "";

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mHint = getArguments().getString(BUNDLE_HINT_KEY);
            mText = getArguments().getString(BUNDLE_TEXT_KEY);
            mDirectionEnum = (NuanceEnum)getArguments().getSerializable(BUNDLE_DIRECTION_KEY);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nuance_comments_fragment, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);
        // The counter starts hidden and is shown only for the directions listed in the condition
        // below.
        mCounterTextView = mAQuery.id(R.id.commentsCounterTextView).gone().getTextView();
        mNuanceTopTextTv = mAQuery.id(R.id.nuance_top_text).getTextView();
        // The comment field comes from Util.getCustomCommentsView with the hint; the prefilled
        // text is set on it afterwards.
        mCommentsEdt = Util.getCustomCommentsView(mAQuery, mHint);
        mCommentsEdt.setText(mText);

        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        view.findViewById(R.id.btnSave).setOnClickListener(this);
        // Default limit, replaced by 500 for deletes, caregiver reject and document review, and by
        // 250 for the consent reason.
        int textLength = AWVSummaryUtil.PLAN_LENGTH;
        // Must run after mNuanceTopTextTv is looked up above, because setTopText changes that
        // view.
        setTopText();

        // Only these directions get the counter and the length limit; for every other direction
        // neither is applied here.
        if (mDirectionEnum != null && (mDirectionEnum == NuanceEnum.ADDITION_TREATMENT_PLAN || isDirPatNote() ||
                mDirectionEnum == NuanceEnum.ADVANCE_DIRECTIVE || mDirectionEnum == NuanceEnum.ESUPERBILL_DELETE_REASON ||
                mDirectionEnum == NuanceEnum.ENCOUNTER_DELETE_REASON || mDirectionEnum == NuanceEnum.NOTES_COMMENTS
                || mDirectionEnum == NuanceEnum.DOC_REIVEWS_COMMENTS
                || mDirectionEnum == NuanceEnum.CARE_GIVER_REJECT
                || mDirectionEnum == NuanceEnum.PATIENT_INVITE_CANCEL
                || mDirectionEnum == NuanceEnum.PAT_ENROLLMENT_CONSENT_REASON)) {
            mCounterTextView.setVisibility(View.VISIBLE);
            if (mDirectionEnum == NuanceEnum.ESUPERBILL_DELETE_REASON ||
                    mDirectionEnum == NuanceEnum.ENCOUNTER_DELETE_REASON
                    || mDirectionEnum == NuanceEnum.CARE_GIVER_REJECT) {
                // Deletes and caregiver rejection share the 500-character limit and a "Delete"
                // button label.
                textLength = 500;
                ((AQuery)mAQuery.id(R.id.btnSave)).text("Delete");
            } else if (mDirectionEnum == NuanceEnum.DOC_REIVEWS_COMMENTS) {
                textLength = 500;
                ((AQuery)mAQuery.id(R.id.btnSave)).text("Add");
            } else if (mDirectionEnum == NuanceEnum.PATIENT_INVITE_CANCEL) {
                ((AQuery)mAQuery.id(R.id.btnSave)).text("Submit");
            }

            // This is a separate if, not part of the chain above, so the consent reason gets its
            // own 250 limit and a "Submit" label.
            if (mDirectionEnum == NuanceEnum.PAT_ENROLLMENT_CONSENT_REASON) {
                textLength = 250;
                ((AQuery)mAQuery.id(R.id.btnSave)).text("Submit");
            }

            Util.setInputTextLength(mCommentsEdt, textLength);
            // Starts from any prefilled text: with a limit of 500 and 20 characters already
            // present it shows "(480 characters left)".
            mCounterTextView.setText("(" + (textLength - mCommentsEdt.getText().length()) + " characters left)");

            // Copied into a final local so the anonymous watcher can capture it.
            final int finalTextLength = textLength;
            mCommentsEdt.addTextChangedListener(new InputTextWatcher() {
                @Override public void afterTextChanged(Editable editable) {
                    // Recomputed from the whole text after each edit, so pasting or deleting
                    // blocks of text also keeps the count right.
                    mCounterTextView.setText("(" + (finalTextLength - editable.length()) + " characters left)");
                }
            });
        }

        KeyBoardUtil.showKeyboard(mCommentsEdt);
    }

    private boolean isDirPatNote() {
        return mDirectionEnum == NuanceEnum.ACTION_PAT_NOTE;
    }

    /**
     * The title is hidden first, so directions not matched below keep it hidden. The two delete
     * directions also show parseAttentionTv with the delete warning formatted for "eSuperBill" or
     * "encounter".
     */
    private void setTopText() {
        mNuanceTopTextTv.setVisibility(View.GONE);
        if (mDirectionEnum == NuanceEnum.ESUPERBILL_DELETE_REASON) {
            visibleTopView();
            mNuanceTopTextTv.setText(E_SUPER_BILL_REQUIRE_MSG);
            ((AQuery)mAQuery.id(R.id.parseAttentionTv)
                    .text(String.format(getString(R.string.delete_attenion_msg), "eSuperBill"))).visible();
        } else if (mDirectionEnum == NuanceEnum.CARE_GIVER_REJECT) {
            visibleTopView();
            mNuanceTopTextTv.setText("Reject Reason");
        } else if (mDirectionEnum == NuanceEnum.PATIENT_INVITE_CANCEL) {
            visibleTopView();
            mNuanceTopTextTv.setText("Reason");
        } else if (mDirectionEnum == NuanceEnum.ENCOUNTER_DELETE_REASON) {
            visibleTopView();
            mNuanceTopTextTv.setText(ENCOUNTER_DELETE_REQUIRE_MSG);
            ((AQuery)mAQuery.id(R.id.parseAttentionTv)
                    .text(String.format(getString(R.string.delete_attenion_msg), "encounter"))).visible();
        } else if (isDirPatNote()) {
            visibleTopView();
            mNuanceTopTextTv.setText("Add Note");
        }
    }

    private void visibleTopView() {
        mNuanceTopTextTv.setVisibility(View.VISIBLE);
    }

    @Override public void onStart() {
        super.onStart();
        // Runs on each start, after onViewCreated has created mCommentsEdt.
        enableSpeechViewDelay(mCommentsEdt);
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onDestroy() {
        // Closes the shared NuanceUtil instance before the base class tears the fragment down.
        NuanceUtil.getInstance().close();
        super.onDestroy();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                // For these four directions, cancel leaves at once, even when text was typed.
                if (mDirectionEnum == NuanceEnum.ESUPERBILL_DELETE_REASON || mDirectionEnum == NuanceEnum.ENCOUNTER_DELETE_REASON
                        || mDirectionEnum == NuanceEnum.CARE_GIVER_REJECT ||
                        mDirectionEnum == NuanceEnum.PATIENT_INVITE_CANCEL) {
                    popupBack();
                } else if (TextUtils.isValidEditTextString(mCommentsEdt)) {
                    DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, index -> {
                        if (index == DialogUtil.CONFIRM_YES) {
                            popupBack();
                        }
                    });
                } else {
                    popupBack();
                }

                break;

            case R.id.btnSave:
                // Document-review directions skip saveComment and the listener; the return ends
                // onClick before the break.
                if (DocumentsUtil.isFromDocReview(mDirectionEnum)) {
                    addDocReviewComment();
                    return;
                }


                // The consent reason is checked before the listener gets it; invalid text shows
                // REASON_MSG and keeps the fragment open.
                if (mDirectionEnum == NuanceEnum.PAT_ENROLLMENT_CONSENT_REASON) {
                    String reasonMsg = "" + TextUtils.getFieldText(mCommentsEdt);
                    if (TextUtils.isTextValid(reasonMsg)) {
                        if (mListener != null) {
                            mListener.onDoneClick(reasonMsg);
                        }
                        popupBack();
                    } else {
                        showToast(REASON_MSG);
                    }
                } else {
                    saveComment();
                }

                break;
        }
    }

    private void addDocReviewComment() {
        // No request is built unless isValidAct passes.
        if (isValidAct()) {
            JSONObject params = new JSONObject();
            try {
                params.put("comment", TextUtils.getFieldText(mCommentsEdt));
                params.put("doc_id", DocumentsUtil.getInstance().getSelectedDocId());
                params.put("practice_id", AppData.getInstance().getSelectedPractice().id);
                params.put("comment_by", AppData.getUserId());
                // Uses the app's current patient pid when it is valid, and otherwise the PID taken
                // from tasks and alerts.
                params.put("pid", TextUtils.isValidValues(AppData.getInstance().getPatPid()) ? AppData.getInstance().getPatPid() : DocumentsUtil.getInstance().getPIDFromTaskAndAlerts());

                // The callback method is named here as a string, so addDocReviewCommentCallback
                // must keep that exact name.
                new DocumentsService(getAct()).addDocumentComments(params, new CallBack(this, "addDocReviewCommentCallback"), true);
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * The toast is shown whether or not the request succeeded; the fragment closes only when
     * ServiceUtil accepts the result code.
     */
    public void addDocReviewCommentCallback(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel)object);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            popupBack();
        }
        showToast(Constants.getGeneralMsg());

    }

    /**
     * The listener gets the text before any per-direction check, so for delete and reject
     * directions it also receives text that fails validation.
     */
    public void saveComment() {
        String text = "" + mCommentsEdt.getText();

        if (mListener != null) {
            mListener.onDoneClick(text);
        }

        if (mDirectionEnum != null) {
            if (mDirectionEnum == NuanceEnum.OFFICE_TEST_TUG) {
                AddOfficeTestDataModel.getInstance().tugNotes = mCommentsEdt.getText().toString();
            } else if (mDirectionEnum == NuanceEnum.PREVENTIVE_PLAN_NOTES) {
                // The note is written only when the selected service already has a comments
                // object.
                if (AddPreventivePlanDataModel.getInstance().mSelectedService.comments != null) {
                    AddPreventivePlanDataModel.getInstance().mSelectedService.comments.value = text;
                }
            } else if (mDirectionEnum == NuanceEnum.PREVENTIVE_PLAN_SCHEDULE_NOTES) {
                if (AddPreventivePlanDataModel.getInstance().mSelectedService.scheduleNotes != null) {
                    AddPreventivePlanDataModel.getInstance().mSelectedService.scheduleNotes = text;
                }
            } else if (mDirectionEnum == NuanceEnum.ADVANCE_DIRECTIVE) {
                DocToMeApplication.prefs.setDescriptionForDirectiveConsent(text);
            } else if (mDirectionEnum == NuanceEnum.TWILIO_LINK_PATIENT) {
                // Nothing to store for this direction.
            } else if (mDirectionEnum == NuanceEnum.ADDITION_TREATMENT_PLAN) {
                // Starts the request only; this fragment is closed later by
                // additionalServiceCallBack, not by the check at the end of this method.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("pid", AppData.getInstance().getSelectedPatient().pid);
                    jsonObject.put("encounter", AppData.getInstance().getAWVEncounterId());
                    jsonObject.put("plan", mCommentsEdt.getText().toString());
                    AWVSummaryUtil.getInstance()
                            .performAdditionalTreatPlanService(jsonObject, new CallBack(this, "additionalServiceCallBack"));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (mDirectionEnum == NuanceEnum.ESUPERBILL_DELETE_REASON) {
                // An empty reason shows REASON_MSG and sends no request; the fragment stays open
                // because this direction is excluded from the closing check below.
                if (TextUtils.isValidValues(text)) {
                    new ESuperBillService(getActivity())
                            .performDelete(AppData.getInstance().getESuperBillId(), text, new CallBack(this, "deleteBillCallBack"), true);
                } else {
                    showToast(REASON_MSG);
                }
            } else if (mDirectionEnum == NuanceEnum.ENCOUNTER_DELETE_REASON) {
                if (TextUtils.isValidValues(text)) {
                    new EncounterServices(getActivity()).performRemoveEncounter(AppData.getInstance()
                            .getEncounterDelId(), text, new CallBack(this, "encounterRemoveCallBack"), true);
                } else {
                    showToast(REASON_MSG);
                }

            } else if (mDirectionEnum == NuanceEnum.CARE_GIVER_REJECT) {
                if (TextUtils.isValidValues(text)) {
                    // On success the stored caregiver id is reset to NONE before going back; the
                    // general message toast is shown on both success and failure.
                    CareGiversUtil.getInstance().updateCareGiverStatus(getAct(), AppData.getInstance()
                            .getCaregiverDelId(), text, false, isSuccess -> {
                        if (isSuccess) {
                            AppData.getInstance().setCaregiverDelId(NONE);
                            popupBack();
                        }

                        showToast(Constants.getGeneralMsg());
                    });
                } else {
                    showToast(REASON_MSG);
                }
            } else if (mDirectionEnum == NuanceEnum.PATIENT_INVITE_CANCEL) {
                if (TextUtils.isValidValues(text)) {
                    // Same pattern as caregiver rejection: on success the stored invite id is
                    // reset to NONE, and the toast is shown either way.
                    PatientInvitationUtil.getInstance().rejectInviteFromId(getAct(), text, AppData.getInstance()
                                    .getInviteIdForRejection(),
                            isSuccess -> {
                                if (isSuccess) {
                                    AppData.getInstance().setInviteIdForRejection(NONE);
                                    popupBack();
                                }

                                showToast(Constants.getGeneralMsg());
                            });
                } else {
                    showToast(REASON_MSG);
                }
            }
        }
        // These five directions close from their own callbacks or lambdas. Every other direction,
        // including a null one, closes here right after saving.
        if (mDirectionEnum != NuanceEnum.ADDITION_TREATMENT_PLAN && mDirectionEnum != NuanceEnum
                .ESUPERBILL_DELETE_REASON && mDirectionEnum != NuanceEnum.ENCOUNTER_DELETE_REASON
                && mDirectionEnum != NuanceEnum.CARE_GIVER_REJECT && mDirectionEnum != NuanceEnum.PATIENT_INVITE_CANCEL) {
            onCustomBackPress();
        }
    }

    /**
     * Closes whatever the result code is; a code of "0" only adds a log line.
     */
    public void additionalServiceCallBack(Object callie, Object object) {
        GeneralModel.getInstance().setList((GeneralModel)object);
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            Logger.log("pusherServiceCallBack successfully");
        }

        Logger.log("pusherServiceCallBack message :: " + Constants.getGeneralMsg());
        onCustomBackPress();
    }

    /**
     * Closes only when the response code reads "0"; the message toast is shown in both cases.
     */
    public void deleteBillCallBack(Object callie, Object object) {
        GeneralModel.getInstance().setList((GeneralModel)object);
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            onCustomBackPress();
        }

        ToastUtil.getInstance().showToastMsg(getActivity(), Constants.getGeneralMsg());
    }

    /**
     * On a code of "0" the listener is told first and the fragment then closes; any other code
     * leaves it open with no toast.
     */
    public void encounterRemoveCallBack(Object caller, Object object) {

        GeneralModel.getInstance().setList((GeneralModel)object);
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            if (mOnOperationCompleteListener != null) {
                mOnOperationCompleteListener.onOperationComplete();
            }

            onCustomBackPress();
        }
    }

    /**
     * Passes the bottom button bar's id so the base class can adjust it when the keyboard opens or
     * closes.
     */
    @Override public void showHideKeyboard(boolean isShowing) {
        handleKeyboard(isShowing, R.id.llBottomButtons);
    }
}
