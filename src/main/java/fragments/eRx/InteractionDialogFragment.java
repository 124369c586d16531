/*
 * Shows a popup for a medication or allergy interaction alert. The user can remove a medication or
 * override the alert with a reason, and the choice is posted to the server. The getInstance
 * factory packs the interaction lists, direction, type key, med type and list index into
 * arguments, and onCreate unpacks them. onCreateDialog inflates the layout, and initViews and
 * updateState choose the first step. Each Save click is routed by the button's current label and
 * the direction, so the set*View methods that relabel the button also move the dialog from step to
 * step. Removal goes through ERXService and override through OverriddenInteractionService; on code
 * "0" their callbacks close the dialog and report mIndex to the listener.
 */
package fragments.eRx;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import fragments.Allergies.models.AllergyInteractions;
import fragments.INTERACTIONS.services.OverriddenInteractionService;
import fragments.eRx.models.ERXMedicationModel;
import fragments.eRx.models.MedicationInteraction;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.GeneralModel;
import models.OverrInterGeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogFragmentBase;
import util.utilities.ERXUtils;
import util.utilities.InteractionUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class InteractionDialogFragment extends DialogFragmentBase implements View.OnClickListener {

    /**
     * Argument key for the med type; the other argument keys are written inline, and the same
     * literals must appear in getInstance and onCreate.
     */
    private static final String KEY_MED_TYPE = "Med Type";
    private LayoutInflater mInflater;
    private String mDialogTitle = "";
    private String mDirection = "";
    /**
     * A value of 0 marks a drug interaction (see isDrugInteraction); only that case gets a removal
     * step in updateState.
     */
    private int mKey;
    private MaterialSpinner mOverSp;
    /**
     * Holds the override reason picked in the spinner, starting at "Provider Approved". It is sent
     * as "reason" and decides whether an override comment is required.
     */
    private String mSelectedReason = "";
    private TextView mTopTV;
    private EditText mOverCommentEt;
    private OverriddenInteractionService overService;
    private CallBack mCallBack;
    private Button mSaveBtn;
    private Button mCancelBtn;
    private RadioGroup mRmReasonRg;
    private EditText mRmCommentEt;
    private String mMedType = "";
    private EditText mCompletedOnDateEt;
    private ERXService mErxService;
    private ArrayList<MedicationInteraction> mMedInteraction;
    private ArrayList<AllergyInteractions> mAllergyInteract;
    /**
     * List position handed back to dialogCancelListener after a successful server answer, so the
     * caller knows which row to refresh.
     */
    private int mIndex = 0;
    private DialogOptionCallBack dialogCancelListener;

    public InteractionDialogFragment() {

    }

    /**
     * The two lists are stored with putSerializable, and onCreate reads them back with the same
     * key strings. If a key is renamed on one side only, the field silently stays at its default.
     */
    public static InteractionDialogFragment getInstance(ArrayList<MedicationInteraction> medicationInteraction, ArrayList<AllergyInteractions> allergyIn, int key, String direction, String medType, int index) {
        InteractionDialogFragment dialogFragment = new InteractionDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("directionKey", direction);
        bundle.putString(KEY_MED_TYPE, medType);
        bundle.putInt("key", key);
        bundle.putSerializable("medicationObjectKey", medicationInteraction);
        bundle.putSerializable("AllergyObjectKey", allergyIn);
        bundle.putInt("indexKey", index);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get arguments
        if (getArguments() != null) {
            mDirection = getArguments().getString("directionKey");
            mMedType = getArguments().getString(KEY_MED_TYPE);
            mKey = getArguments().getInt("key");
            mIndex = getArguments().getInt("indexKey");
            // Unchecked casts back to the list types that getInstance stored under these keys.
            mMedInteraction = (ArrayList<MedicationInteraction>) getSerialize("medicationObjectKey");
            mAllergyInteract = (ArrayList<AllergyInteractions>) getSerialize("AllergyObjectKey");
        }
        overService = new OverriddenInteractionService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // The title depends on both direction and med type, so those two must be read from the
        // arguments before this line.
        mDialogTitle = InteractionUtil.getDialogTitle(mDirection, mMedType);
        mInflater = LayoutUtil.getLayoutInflater(getAct());
        mErxService = new ERXService(getAct());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Returns no dialog when the activity is not usable, so initViews never runs and every
        // view field stays null.
        if (isNotValidAct()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());

        View view = mInflater.inflate(R.layout.interaction_popup_layout, null, false);

        mAQuery = new AQuery(getAct(), view);

        initViews(view);

        builder.setView(view);
        return builder.create();
    }

    private void initViews(View view) {

        mAQuery.id(R.id.tvShareDialogTitle).getTextView().setText(mDialogTitle);

        mTopTV = mAQuery.id(R.id.tv_top).getTextView();

        LinearLayout ll = (LinearLayout) mAQuery.id(R.id.ll_radio_btn).getView();

        // Adds one radio view per medication interaction. With no valid list, the container stays
        // empty and updateState picks the reason step instead.
        if (ll != null && isValidAct() && ListUtil.isValidList(mMedInteraction)) {
            for (MedicationInteraction model : mMedInteraction) {
                ll.addView(InteractionUtil.getRadioBtnView(getAct(), model));
            }
        }

        mRmReasonRg = (RadioGroup) mAQuery.id(R.id.rg_rem_opt).getView();

        mCompletedOnDateEt = Util.getDisableFloatingInput(mAQuery, "Completed On", R.id.edt_completed_date, true, null, false);
        // Prefills today's date, so a "Completed" removal passes the mandatory-date check unless
        // the user clears the field. Tapping the field opens a picker that writes back into it.
        String date = DateTimeUtil.getCurrentDate(true);
        mCompletedOnDateEt.setText(date);
        mCompletedOnDateEt.setOnClickListener(v -> {
                    DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mCompletedOnDateEt, false, false);
                }
        );

        // Two comment fields: this one goes with removal ("comments" on delete), and the next one
        // goes with an override whose reason is "Other".
        mRmCommentEt = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.et_rem_reason, false);
        mOverCommentEt = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.et_override_reason, true);

        //cancel click event
        mAQuery.id(R.id.btnCross).getImageView().setOnClickListener(view1 -> cancelDialog());

        ArrayList<String> reasonList = new ArrayList<>();
        reasonList.add("Provider Approved");
        reasonList.add("Patient has been informed of this interaction");
        reasonList.add("Other");

        mOverSp = SpinnerUtil.getCustomSpinnerForDialog(getActivity(), view, "Override Reason", R.id.sp_override_reason, false, null);

        SpinnerUtil.setSpinnerDefaultData(mOverSp, "Provider Approved");

        mSelectedReason = "Provider Approved";

        // Choosing "Other" shows the override comment field, and any other reason hides it again.
        // The chosen text replaces mSelectedReason.
        SpinnerUtil.setSpinnerAdapter(getActivity(), mOverSp, SpinnerUtil.getSpinnerDataForString(reasonList), spinnerItem -> {
            mSelectedReason = (String) spinnerItem.dataItem;
            mAQuery.id(R.id.et_override_reason).visibility(mSelectedReason.equalsIgnoreCase("Other") ? View.VISIBLE : View.GONE);
        });


        mSaveBtn = mAQuery.id(R.id.btnSave).getButton();
        mCancelBtn = mAQuery.id(R.id.btnCancel).getButton();

        mSaveBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        // Runs last because it relabels mSaveBtn and mTopTV, which are assigned just above.
        updateState(mAQuery);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Back press and outside taps cannot close the dialog, so it closes only through the
            // cross, Cancel, or a successful server callback.
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    private void cancelDialog() {
        if (getDialog() != null) {
            getDialog().dismiss();
            getDialog().cancel();
        }
    }

    private boolean isDrugInteraction() {
        return mKey == 0;
    }

    /**
     * Picks the opening step. For a removal with key 0, it shows the medication radio list if
     * there are interactions, otherwise the removal-reason group. For a removal with any other key
     * it changes nothing. In every other case it shows the override confirmation with Yes/No.
     */
    private void updateState(AQuery aQuery) {
        if (aQuery != null && InteractionUtil.isFromRemove(mDirection)) {

            if (isDrugInteraction()) {
                if (ListUtil.isValidList(mMedInteraction)) {
                    setRemoveMedView(true);
                } else {
                    setRemoveReasonView(true);
                }
            }
        } else {
            setOverrideView(false);
        }
    }

    /**
     * With b false this is the confirmation step: spinner hidden, buttons "Yes"/"No". With b true
     * it is the reason step: spinner shown, buttons "Continue"/"Cancel". onClick relies on these
     * exact labels. If any of the four views is null, nothing changes.
     */
    private void setOverrideView(boolean b) {
        if (mOverSp != null && mTopTV != null && mSaveBtn != null && mCancelBtn != null) {
            mAQuery.id(R.id.sp_override_reason).visibility(b ? View.VISIBLE : View.GONE);

            mTopTV.setText(b ? "Please select a reason for overriding interaction alert " : "Are you sure you want to override interaction alert?");

            mSaveBtn.setText(b ? "Continue" : "Yes");

            mCancelBtn.setText(b ? "Cancel" : "No");
        }
    }

    /**
     * With b true, it first hides the reason group by calling setRemoveReasonView(false). The
     * false branches of these two methods only hide their own view, so the mutual calls stop after
     * one level.
     */
    private void setRemoveMedView(boolean b) {

        if (isValidAQuery(mAQuery) && b) {
            setRemoveReasonView(false);

            (mAQuery.id(R.id.ll_radio_btn)).visibility(View.VISIBLE);

            // The "Continue" label set here is what sends the next Save click to the
            // pending/non-pending check in onClick.
            mTopTV.setText("Select the medication to be removed");

            (mAQuery.id(R.id.btnSave)).text("Continue");
        } else {
            (mAQuery.id(R.id.ll_radio_btn)).visibility(View.GONE);
        }
    }

    private void setRemoveReasonView(boolean b) {

        if (isValidAQuery(mAQuery) && b) {
            setRemoveMedView(false);

            (mAQuery.id(R.id.rg_rem_opt)).visibility(View.VISIBLE);

            // The "Ok" label sends the next Save click to the delete request branch.
            mTopTV.setText("Why do you want to remove?");

            (mAQuery.id(R.id.btnSave)).text("Ok");
        } else {
            (mAQuery.id(R.id.rg_rem_opt)).visibility(View.GONE);
        }
    }

    /**
     * Confirmation step for a medication whose status is "Pending". It hides the radio list but
     * leaves the reason group hidden, so the delete request keeps the default completed status.
     */
    private void setConfirmView(boolean b) {

        if (isValidAQuery(mAQuery) && b) {
            setRemoveMedView(false);
            mTopTV.setText("Are you sure you want to remove medication?");
            (mAQuery.id(R.id.btnSave)).text("Yes");
            (mAQuery.id(R.id.btnCancel)).text("No");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnCancel) {
            cancelDialog();

        } else if (id == R.id.btnSave) {
            // The first Save click after a medication is chosen in a removal. The route depends on
            // the status of InteractionUtil.selectedMed, which is expected to be set before this
            // click.
            if (btnHasStr(mSaveBtn, "Continue") && InteractionUtil.isFromRemove(mDirection)) {

                if (InteractionUtil.selectedMed.medStatus.equalsIgnoreCase("Pending")) {
                    setConfirmView(true);
                } else {
                    setRemoveReasonView(true);
                }

            } else if (btnHasStr(mSaveBtn, "Ok", "Yes") && InteractionUtil.isFromRemove(mDirection)) {

                JSONObject reqObj = new JSONObject();
                // Completed is the default. It is kept when the reason group is hidden (the
                // pending confirm path) or when no radio button is checked.
                String status = ERXUtils.STATUS_COMPLETED;

                // Maps the checked reason to a status: completed keeps the date field, while
                // discontinued and duplicate (deleted) hide it. For example, picking duplicate
                // sends the deleted status and no "completed_on".
                if (mAQuery.id(R.id.rg_rem_opt).getView().getVisibility() == View.VISIBLE) {

                    showView(R.id.edt_completed_date);

                    int selectedId = mRmReasonRg.getCheckedRadioButtonId();
                    if (selectedId == R.id.rb_completed) {
                        status = ERXUtils.STATUS_COMPLETED;
                        showView(R.id.edt_completed_date);
                    } else if (selectedId == R.id.rb_discontinue) {
                        status = ERXUtils.STATUS_DISCONTINUED;
                        goneView(R.id.edt_completed_date);
                    } else if (selectedId == R.id.rb_duplicate) {
                        status = ERXUtils.STATUS_DELETED;
                        goneView(R.id.edt_completed_date);
                    }
                }
                try {
                    reqObj.put("status", status);
                    // Medication details are added only when a selected medication with an id
                    // exists. The request then still carries status and pid.
                    if (InteractionUtil.selectedMed != null && InteractionUtil.selectedMed.medId != null) {
                        reqObj.put("med_id", InteractionUtil.selectedMed.medId);

                        // extra needed fields
                        JSONObject med_obj = new JSONObject();
                        med_obj.put("DisplayName", InteractionUtil.selectedMed.drugName);
                        med_obj.put("LexiCompSynonymId", InteractionUtil.selectedMed.synId);
                        med_obj.put("SelfReportedMedicationId", InteractionUtil.selectedMed.medId);
                        med_obj.put("Status", status);

                        JSONArray med_array = new JSONArray();
                        med_array.put(med_obj);
                        reqObj.put("medications", med_array);

                        if (TextUtils.isValidValues(InteractionUtil.selectedMed.source)) {
                            // The self-reported source is sent as "self_reported". Any other
                            // source goes as its lowercase text, and an invalid source omits
                            // "med_type".
                            reqObj.put("med_type", InteractionUtil.selectedMed.source.equalsIgnoreCase(ERXUtils.TYPE_SELF_REPORTED) ? "self_reported" : InteractionUtil.selectedMed.source.toLowerCase());
                        }

                        reqObj.put("synced", InteractionUtil.selectedMed.synced);
                    }
                    reqObj.put("pid", mSelectedPatient.pid);
                    // Checked before the request is sent: a completed removal with an empty date
                    // shows a toast and returns without any server call.
                    if (TextUtils.areTwoStrEqIgnore(status, ERXUtils.STATUS_COMPLETED)) {
                        if (TextUtils.isEmptyET(mCompletedOnDateEt)) {
                            showToast("Completed on Date is mandatory.");
                            return;
                        }
                    }
                    if (TextUtils.isValidEditTextString(mRmCommentEt)) {
                        reqObj.put("comments", mRmCommentEt.getText().toString());
                    }
                    if (TextUtils.areTwoStrEqIgnore(status, ERXUtils.STATUS_COMPLETED)) {
                        // The picker text in MM/dd/yyyy is turned into yyyy-MM-dd for
                        // "completed_on".
                        String completedDate = Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", TextUtils.getFieldText(mCompletedOnDateEt));
                        reqObj.put("completed_on", completedDate);
                    }
                    // The answer arrives in delMedicineCallBack, which CallBack is given by name
                    // as a string, so that method's name must stay in step with this literal.
                    mErxService.deleteMedication(reqObj, new CallBack(this, "delMedicineCallBack"), true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (btnHasStr(mSaveBtn, "Yes") && InteractionUtil.isFromOverride(mDirection)) {
                // A "Yes" on the override confirmation only moves to the reason step; nothing is
                // sent yet.
                setOverrideView(true);

            } else if (btnHasStr(mSaveBtn, "Continue") && InteractionUtil.isFromOverride(mDirection)) {
                // "Other" needs a non-empty comment; the other reasons send no comment at all.
                if (isOtherReason() && !TextUtils.isValidEditTextString(mOverCommentEt)) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Please enter comments");
                    return;
                }

                JSONObject reqObj = new JSONObject();
                Gson gson = new Gson();

                try {
                    ERXMedicationModel model = ERXMedicationModel.getInstance();
                    // The override is sent only when the shared ERXMedicationModel reports valid
                    // data; otherwise the click does nothing.
                    if (model.isDataValid()) {
                        if (mMedInteraction != null && ListUtil.isValidList(mMedInteraction)) {
                            // The alert type comes from the first interaction only. If allergy
                            // interactions are present, the next block replaces it with
                            // "drug-allergy".
                            reqObj.put("alert_type", getInterType(mMedInteraction.get(0).severityDescription));
                            reqObj.put("type", InteractionUtil.getMedType(mMedType));
                            reqObj.put("ds_response", gson.toJson(mMedInteraction));
                        }
                        if (mAllergyInteract != null) {
                            reqObj.put("alert_type", "drug-allergy");
                            // With both lists, medications go under "ds_response" and allergies
                            // under "ds_response_allergy". With allergies alone, allergies take
                            // "ds_response".
                            reqObj.put(ListUtil.isValidList(mMedInteraction) ? "ds_response_allergy" : "ds_response", gson.toJson(mAllergyInteract));
                        }
                        reqObj.put("pid", mSelectedPatient.pid);
                        reqObj.put("reason", InteractionUtil.getKeyByReason(mSelectedReason));

                        if (mSelectedReason.equalsIgnoreCase("Other")) {
                            reqObj.put("comments", TextUtils.getEditTextValue(mOverCommentEt));
                        }
                        // The callback is kept in mCallBack until overIntCallBack clears it. As
                        // with the delete request, the string must match the handler's name.
                        mCallBack = new CallBack(this, "overIntCallBack");
                        overService.overrideInter(reqObj, mCallBack, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Compares the button text case-insensitively against each candidate and returns true on the
     * first match. For example, text "yes" with candidates "Ok", "Yes" is true. A null button is
     * false.
     */
    private boolean btnHasStr(Button v, String... one) {

        if (v != null) {
            String btnStr = v.getText().toString();
            for (String str : one) {
                if (btnStr.equalsIgnoreCase(str)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Text containing "Drug Interaction" gives "drug-drug"; any other text gives "drug-allergy".
     */
    private String getInterType(String severityDescription) {
        if (TextUtils.getValidText(severityDescription).contains("Drug Interaction")) {
            return "drug-drug";
        } else {
            return "drug-allergy";
        }
    }

    private boolean isOtherReason() {
        return mSelectedReason.equalsIgnoreCase("Other");
    }

    /**
     * Always shows the general message. Only code "0" closes the dialog and notifies the listener,
     * so on any other code the user stays on the same step.
     */
    public void delMedicineCallBack(Object caller, Object response) {
        GeneralModel model = (GeneralModel) response;
        GeneralModel.getInstance().setList(model);
        ToastUtil.getInstance().showLongToastMsg(getActivity(), Constants.getGeneralMsg());
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            cancelDialog();
            updateMedications();
        }
    }

    /**
     * Same contract as delMedicineCallBack, read from the override's own answer. The callback reference is dropped
     * first.
     */
    public void overIntCallBack(Object caller, Object response) {
        OverrInterGeneralModel model = (OverrInterGeneralModel) response;
        OverrInterGeneralModel.getInstance().setList(model);
        mCallBack = null;
        showToast(OverrInterGeneralModel.getInstance().response.message);
        if ("0".equals(OverrInterGeneralModel.getInstance().response.code)) {
            cancelDialog();
            updateMedications();
        }
    }

    /**
     * The listener is optional. When it is set, it receives mIndex, the position passed to
     * getInstance.
     */
    private void updateMedications() {
        if (dialogCancelListener != null) {
            dialogCancelListener.passClickedPosition(mIndex);
        }
    }

    /**
     * Must be set before a server callback returns, or updateMedications has no one to tell.
     */
    public void setDialogCancelListener(DialogOptionCallBack dialogCancelListener) {
        this.dialogCancelListener = dialogCancelListener;
    }

    public DialogOptionCallBack getDialogCancelListener() {
        return dialogCancelListener;
    }

    /**
     * Checks only for null; every step method relies on this before touching views.
     */
    private boolean isValidAQuery(AQuery aQuery) {
        return aQuery != null;
    }
}
