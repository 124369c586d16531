/*
 * Shows and edits the follow-up actions of one referral held in the AddReferralsModel singleton: a
 * status spinner with a free-text "Other" status, two checkboxes, remarks and receipts lists, and
 * phone rows that open a dialer. onViewCreated builds the views, loads the status options, fills
 * them from the model and attaches both list adapters. saveFollowUpActions resends the whole
 * referral as JSON through ReferralService, and saveReviewUpCallback rebuilds the model from the
 * reply. The mOnlyReviews flag, set by whether a remark or the Save button started the request,
 * decides whether the callback closes the screen or only redraws it. Ticking a receipt posts a
 * confirmation, and the returned receipts replace the model's list.
 */
package fragments.Referral;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.HistoryUtil;
import fragments.BaseFragment;
import fragments.Referral.adapters.ReferralsReviewsAdapter;
import fragments.Referral.model.AddReferralsModel;
import fragments.Referral.model.ReceiptConfirmationModel;
import fragments.Referral.model.ReferralModel;
import fragments.Referral.model.ReferralReviewResponseModel;
import fragments.Referral.model.ReferralSettingsModel;
import fragments.Referral.service.ReferralService;
import fragments.TCM.TCMUtil;
import fragments.TCM.models.DischargeInfoModel;
import fragments.TwilioDialer.TwilioDialerFragment;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;

import java.util.ArrayList;

import models.Patient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class ReferralActions extends BaseFragment implements View.OnClickListener {

    private ReferralService mReferralService;
    /**
     * True only while a save was started from the remarks dialog; it decides whether "review" is
     * sent and whether the callback stays on this screen.
     */
    private boolean mOnlyReviews = false;
    private RecyclerView rvReviews;
    private RecyclerView mRvReceipts;
    /**
     * Tracks whether the selected status title is "Other"; only then is the other-status text read
     * into the request.
     */
    private boolean mOtherStatus = false;
    protected Patient mSelectedPatient;
    private MaterialSpinner mSpStatus;
    private EditText mEtOtherStatus;
    /**
     * Read from the arguments; checked with TCMUtil.isFromTCM and passed to
     * EncounterUtil.addProviderNoteParam when saving.
     */
    private String mNavigationDirection = "";
    private Button mHistBtn;
    /**
     * Stays false unless the arguments pass isValidArgs in onCreate.
     */
    private boolean mIsIncoming;

    /**
     * Stores the direction under "direction_key" and the incoming flag under "isIncoming", which
     * onCreate reads back.
     */
    public static ReferralActions getInstance(String direction, boolean isIncoming) {
        ReferralActions referralActions = new ReferralActions();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", direction);
        bundle.putBoolean("isIncoming", isIncoming);
        referralActions.setArguments(bundle);
        return referralActions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient comes from the app-wide AppData. initViews and saveFollowUpActions use it
        // without a null check, so a patient must already be selected when this fragment is
        // created.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mReferralService = new ReferralService(getAct());
        mNavigationDirection = getArgDirStr();

        if (isValidArgs()) {
            mIsIncoming = getArgBool("isIncoming");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_referrals_actions, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(NONE, mSelectedPatient, false);
        // For example, an incoming referral shows "Incoming Referral Actions"; when opened from
        // TCM the next line replaces this with "Referrals".
        setTitleBarBelowText((mIsIncoming ? "Incoming" : "Outgoing") + SPACE + "Referral Actions");
        if (TCMUtil.isFromTCM(mNavigationDirection))
            setTitleBarBelowText("Referrals");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view lookup below goes through mAQuery, so it must be set before initViews and the
        // adapter setup run.
        mAQuery = new AQuery(getAct(), view);
        // initViews creates mSpStatus, mEtOtherStatus and both recycler views, which the following
        // calls rely on.
        initViews();
        setSpinnerData();
        populateDataFromModel();
        setReviewsAdapter();
        setReceiptsAdapter();
    }

    private void populateSpinnerFromModel() {
        // An empty status title is written back into the model as "Not Started", so that title is
        // also what a later save sends.
        if (!TextUtils.isTextValid(AddReferralsModel.getInstance().referralStatusTitle))
            AddReferralsModel.getInstance().referralStatusTitle = "Not Started";
        SpinnerUtil.setSpinnerDefaultData(mSpStatus, AddReferralsModel.getInstance().referralStatusTitle);
    }

    private void initViews() {

        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(this);
        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(this);
        rvReviews = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_remarks);
        mRvReceipts = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rvReceipts);

        mSpStatus = SpinnerUtil.getCustomSpinner(getAct(), "Status", R.id.sp_ref_ac_status, false, null);
        // Gives the receipts list a 2-pixel bottom padding.
        mRvReceipts.setPadding(0, 0, 0, 2);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRvReceipts);
        mEtOtherStatus = Util.getFloatingLabelInput(mAQuery, "Other Status", R.id.edt_other_status, 0, false);

        populateSpinnerFromModel();

        ((AQuery) mAQuery.id(R.id.llPatientPhone)).clicked(v -> {
            // Sets a shared static flag before opening the dialer: the patient row sets it true,
            // the provider row sets it false.
            ReferralUtil.CALL_PATIENT = true;
            openDialer();
        });

        ((AQuery) mAQuery.id(R.id.llProviderPhone)).clicked(v -> {
            ReferralUtil.CALL_PATIENT = false;
            openDialer();
        });
        mHistBtn = getBtn(mAQuery, R.id.btn_hist);
        ((AQuery) mAQuery.id(R.id.tvPatientPhoneNumber)).text("N/A");
        if (TextUtils.isValidValues(mSelectedPatient.getPatientPhone()))
            ((AQuery) mAQuery.id(R.id.tvPatientPhoneNumber)).text(mSelectedPatient.getPatientPhone());

        // All three views are shown by default and hidden again for incoming referrals. For those,
        // the provider row appears only when the referring provider has a phone, labelled "Follow
        // up with Referring Provider".
        showView(mAQuery, R.id.llPatientPhone, R.id.tvSummaryOfCareHeader, R.id.rvReceipts);
        if (mIsIncoming) {
            goneView(mAQuery, R.id.llPatientPhone, R.id.tvSummaryOfCareHeader, R.id.rvReceipts);
            String providerPhone = AddReferralsModel.getInstance().referringByProvider.getProviderPhone();
            if (TextUtils.isTextValid(providerPhone)) {
                showView(mAQuery, R.id.llProviderPhone);
                ((AQuery) mAQuery.id(R.id.tvProviderContact)).text("Follow up with Referring Provider");
                ((AQuery) mAQuery.id(R.id.tvProviderPhoneNumber)).text(providerPhone);
            }
        }
        ((AQuery) mAQuery.id(R.id.tvProviderPhoneNumber)).text("N/A");
        if (TextUtils.isValidValues(AddReferralsModel.getInstance().providerPhone)) {
            showView(mAQuery, R.id.llProviderPhone);
            ((AQuery) mAQuery.id(R.id.tvProviderPhoneNumber)).text(AddReferralsModel.getInstance().providerPhone);
        }

        ((AQuery) mAQuery.id(R.id.addPlusImgV))
                .clicked(v -> DialogUtil.showCommentsDialog(getAct(), "Referral Remarks", "Add remarks here", NONE, false,
                        remark -> {
                            // Empty remarks are ignored. A valid remark is stored in the model and
                            // marked as remark-only, so the full referral is posted with a
                            // "review" field and the callback keeps this screen open.
                            if (TextUtils.isTextValid(remark)) {
                                AddReferralsModel.getInstance().review = remark;
                                mOnlyReviews = true;
                                saveFollowUpActions();
                            }
                        }));

        // Both checkboxes write "1" or "0" strings straight into the model. A setChecked call from
        // populateDataFromModel that changes the state also fires these listeners.
        mAQuery.id(R.id.chkReferralInstructionGiven).getCheckBox()
                .setOnCheckedChangeListener((compoundButton, b) ->
                        AddReferralsModel.getInstance().isPatientInstructionGiven = b ? "1" : "0");
        mAQuery.id(R.id.chkSummarySent).getCheckBox().setOnCheckedChangeListener((compoundButton, b) ->
                AddReferralsModel.getInstance().isSummaryOfCareSent = b ? "1" : "0");

        // The history button appears only for a referral that already has an id, meaning one that
        // has been saved before.
        if (TextUtils.isTextValid(AddReferralsModel.getInstance().id)) {
            showView(mAQuery, R.id.btn_hist);
            mHistBtn.setOnClickListener
                    (v -> pushScreen(ReferralContHistListFragment.Companion.getInstance(NONE)));
        }
    }

    /**
     * Rebuilds the complete referral from the model rather than only the changed action fields.
     * visits_used is always "0" and is_active is always "true".
     */
    private void saveFollowUpActions() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", AddReferralsModel.getInstance().id);
            object.put("reason", AddReferralsModel.getInstance().reason);
            object.put("patient_insurance_id", AddReferralsModel.getInstance().patientInsuranceId);
            object.put("pid", mSelectedPatient.pid);
            object.put("referring_by_id", AddReferralsModel.getInstance().referringByProvider.getProviderId());
            object.put("referring_to_id", AddReferralsModel.getInstance().referringtoId);
            object.put("referral_type", mIsIncoming ? "incoming" : "outgoing");
            object.put("outgoing_referral_type", AddReferralsModel.getInstance().outgoing_referral_type);
            object.put("from_date", AddReferralsModel.getInstance().fromDate);
            object.put("to_date", AddReferralsModel.getInstance().toDate);
            object.put("visits_allowed", AddReferralsModel.getInstance().visitsAllowed);
            object.put("visits_used", "0");
            object.put("referral_no", AddReferralsModel.getInstance().referralNo);
            object.put("provider_auth_no", AddReferralsModel.getInstance().providerAuthNo);
            object.put("is_active", "true");
            // Falls back to NONE when the model has no valid assignee ids.
            object.put("assigned_to", TextUtils.isValidValues(AddReferralsModel.getInstance().getAssignToIds()) ?
                    AddReferralsModel.getInstance().getAssignToIds() : NONE);
            object.put("location_name", AddReferralsModel.getInstance().locationName);

            // location_id is added only when is_internal passes TextUtils.isValueOne.
            if (TextUtils.isValueOne(AddReferralsModel.getInstance().is_internal)) {
                object.put("location_id", AddReferralsModel.getInstance().locationID);
            }

            object.put("referral_status", AddReferralsModel.getInstance().referralStatus);
            object.put("referral_status_title", AddReferralsModel.getInstance().referralStatusTitle);
            object.put("urgency", AddReferralsModel.getInstance().referralUrgency);
            // The CPT and ICD arrays are included only when their lists pass
            // ListUtil.isValidArrayList.
            if (ListUtil.isValidArrayList(AddReferralsModel.getInstance().cptProcedure)) {
                object.put("associated_cpt_codes", HistoryUtil.getCptArrayForPost(AddReferralsModel.getInstance().cptProcedure));
            }
            if (ListUtil.isValidArrayList(AddReferralsModel.getInstance().icdCodeList)) {
                object.put("associated_icd_codes", HistoryUtil.getIcdArrayForPost(AddReferralsModel.getInstance().icdCodeList));
            }
            // The model's notes go under "comments" and its comments go under "clinical_notes".
            object.put("comments", AddReferralsModel.getInstance().notes);
            object.put("clinical_notes", AddReferralsModel.getInstance().comments);
            object.put("is_internal", AddReferralsModel.getInstance().is_internal);
            object.put("service_request_group1", AddReferralsModel.getInstance().service_request_group1);
            object.put("service_request_group2", AddReferralsModel.getInstance().service_request_group2);
            object.put("referral_provider_speciality", AddReferralsModel.getInstance().specialtyID);
            object.put("device_type", AddReferralsModel.getInstance().deviceType);
            object.put("is_patient_instruction_given", AddReferralsModel.getInstance().isPatientInstructionGiven);
            object.put("is_summary_of_care_sent", AddReferralsModel.getInstance().isSummaryOfCareSent);
            object.put("referring_by_name", AddReferralsModel.getInstance().referringByProvider.getProviderName());
            object.put("referring_to_name", AddReferralsModel.getInstance().referringtoName);
            object.put("patient_insurance_name", AddReferralsModel.getInstance().patientInsuranceName);
            object.put("urgency_title", AddReferralsModel.getInstance().urgency_title);
            object.put("urgency", AddReferralsModel.getInstance().referralUrgency);
            // The contact source depends on the direction: incoming uses the referring provider's
            // phone and fax, outgoing uses the model's providerPhone and providerFax.
            if (mIsIncoming) {
                object.put("referring_to_phone", AddReferralsModel.getInstance().referringByProvider.getProviderPhone());
                object.put("referring_to_fax", AddReferralsModel.getInstance().referringByProvider.getProviderFax());
            } else {
                object.put("referring_to_phone", AddReferralsModel.getInstance().providerPhone);
                object.put("referring_to_fax", AddReferralsModel.getInstance().providerFax);
            }

            // Each attachment becomes an object with title and uuid, plus type only when the type
            // text is valid.
            if (AddReferralsModel.getInstance().isValidAttachmentList()) {
                JSONArray array = new JSONArray();
                for (ReferralModel.AttachedFile file : AddReferralsModel.getInstance().attachmentList) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("title", file.title);
                    jsonObject.put("uuid", file.uuid);
                    if (TextUtils.isTextValid(file.type))
                        jsonObject.put("type", file.type);
                    array.put(jsonObject);
                }
                object.put("files", array);
            }

            object.put("ccd_action", NONE);
            object.put("receipt_title", NONE);

            // other_status is sent only when "Other" is selected and the edit text is not empty.
            if (mOtherStatus) {
                String otherStatus = mEtOtherStatus.getText().toString();
                if (TextUtils.isTextValid(otherStatus)) {
                    object.put("other_status", otherStatus);
                }
            }
            // The review goes out only on the remark path; a review left in the model is not sent
            // by the Save button.
            if (TextUtils.isValidValues(AddReferralsModel.getInstance().review) && mOnlyReviews)
                object.put("review", AddReferralsModel.getInstance().review);
            // Incoming referrals also carry reconcile_data, which holds the problem, allergy and
            // medication arrays built by ReferralUtil.
            if (mIsIncoming) {
                JSONObject obj = new JSONObject();
                obj.put("problem_data", ReferralUtil.getDiagnosisArrayForPost(AddReferralsModel.getInstance().diagnosisList));
                obj.put("allergy_data", ReferralUtil.getAllergyArrayForPost(AddReferralsModel.getInstance().allergyList));
                obj.put("medication_data", ReferralUtil.getMedicationsArrayForPost(AddReferralsModel.getInstance().medicationsList));
                object.put("reconcile_data", obj);
            }

            // From TCM, the referral is tied to the discharge record, so DischargeInfoModel's
            // response must already be loaded.
            if (TCMUtil.isFromTCM(mNavigationDirection)) {
                object.put("entity", TCMUtil.TCM_ENTITY);
                object.put("entity_id", DischargeInfoModel.getInstance().response.dischargeInfo.id);
            }

            EncounterUtil.addProviderNoteParam(mNavigationDirection, object);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The reply is routed to the method named in the string, so that name must match
        // saveReviewUpCallback.
        mReferralService.addReferrals(object, new CallBack(this, "saveReviewUpCallback"), true);
    }

    /**
     * Callback for the save and remarks API.
     *
     * @param caller Calling object instance.
     * @param model  Response object instance.
     */
    public void saveReviewUpCallback(Object caller, Object model) {
        // On a valid code the model is cleared and rebuilt from the returned data, so the screen
        // then reflects the server's copy. A Save refreshes the open encounter form with the
        // referral id and goes back; a remark redraws the status, checkboxes and both lists.
        ReferralReviewResponseModel.getInstance().setList((ReferralReviewResponseModel) model);
        if (ServiceUtil.isValidCode(ReferralReviewResponseModel.getInstance().response.code)) {
            AddReferralsModel.getInstance().onClearData();
            ReferralUtil.transformData(ReferralReviewResponseModel.getInstance().response.data);
            if (!mOnlyReviews) {
                EncOpenFormNew.getInstance().updateEditForm(AddReferralsModel.getInstance().id);
                popupBackDefault();
            } else {
                populateDataFromModel();
                setReviewsAdapter();
                setReceiptsAdapter();
            }
        }
    }

    /**
     * To set Remarks data.
     */
    private void setReviewsAdapter() {
        // Clearing the adapter first means an empty or missing list leaves no old rows, only the
        // "No record found" text.
        rvReviews.setAdapter(null);
        if (isValidAct() && ListUtil.isValidList(AddReferralsModel.getInstance().reviewsList)) {
            ReferralsReviewsAdapter adapter = new ReferralsReviewsAdapter(getAct(), AddReferralsModel.getInstance().reviewsList);
            rvReviews.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), rvReviews);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_remarks, "");
        } else {
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_remarks, "No record found");
        }
    }

    /**
     * To set Receipts data.
     */
    private void setReceiptsAdapter() {
        // The empty text is set first and cleared only when valid receipts exist, so any other
        // case ends showing "No record found".
        mRvReceipts.setAdapter(null);
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rvReceipts, "No record found");
        if (AddReferralsModel.getInstance().isValidReceipts()) {
            ReceiptsListAdapter receiptsListAdapter = new ReceiptsListAdapter(AddReferralsModel.getInstance().receipts);
            mRvReceipts.setAdapter(receiptsListAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mRvReceipts);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rvReceipts, "");
        }
    }

    /**
     * Method to populate UI with model data.
     */
    private void populateDataFromModel() {
        // When the title is "Other", the edit text is shown and filled with the model's
        // otherStatus; any other valid title hides it. An empty title leaves the spinner and the
        // flag as they were.
        if (TextUtils.isValidValues(AddReferralsModel.getInstance().referralStatusTitle)) {
            SpinnerUtil.setSpinnerDefaultData(mSpStatus, AddReferralsModel.getInstance().referralStatusTitle);
            if (TextUtils.isTextEquals(AddReferralsModel.getInstance().referralStatusTitle, "Other")) {
                mOtherStatus = true;
                showView(mAQuery, R.id.edt_other_status);
                mEtOtherStatus.setText(AddReferralsModel.getInstance().otherStatus);
            } else {
                mOtherStatus = false;
                goneView(mAQuery, R.id.edt_other_status);
            }
        }
        if (TextUtils.isTextValid(mSelectedPatient.getPatientPhone()))
            ((AQuery) mAQuery.id(R.id.tvPatientPhoneNumber)).text(mSelectedPatient.getPatientPhone());
        else
            ((AQuery) mAQuery.id(R.id.tvPatientPhoneNumber)).text("N/A");

        // Unlike initViews, this does not reset the provider number to "N/A" when the model has no
        // valid providerPhone.
        if (TextUtils.isTextValid(AddReferralsModel.getInstance().providerPhone)) {
            showView(mAQuery, R.id.tvProviderPhoneNumber);
            ((AQuery) mAQuery.id(R.id.tvProviderPhoneNumber)).text(AddReferralsModel.getInstance().providerPhone);
        }
        // A checkbox is changed only when the model holds a value, and it is checked when that
        // value passes isValueOne, for example "1".
        if (TextUtils.isTextValid(AddReferralsModel.getInstance().isPatientInstructionGiven))
            mAQuery.id(R.id.chkReferralInstructionGiven).getCheckBox()
                    .setChecked(TextUtils.isValueOne(AddReferralsModel.getInstance().isPatientInstructionGiven));

        if (TextUtils.isTextValid(AddReferralsModel.getInstance().isSummaryOfCareSent))
            mAQuery.id(R.id.chkSummarySent).getCheckBox()
                    .setChecked(TextUtils.isValueOne(AddReferralsModel.getInstance().isSummaryOfCareSent));

    }

    /**
     * Opens the Twilio dialer screen.
     */
    private void openDialer() {
        // Replaces the current screen by tag with the dialer, passing the referrals origin
        // constant and an empty second argument.
        BaseActivity.replaceFragmentByTag(getAct(), TwilioDialerFragment.newInstance(ReferralUtil.DIALER_FROM_REFERRALS, ""));
    }

    private void setSpinnerData() {
        // Nothing is attached when the settings model has no valid status data. Otherwise the
        // options come from getStatusListForIncomingRefs.
        if (ReferralSettingsModel.getInstance().isValidStatusData())
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpStatus,
                    SpinnerUtil.getSpinnerData(ReferralSettingsModel.getInstance().getStatusListForIncomingRefs()), item -> {
                        // A selection stores the option id and name in the model, hides the
                        // other-status field, and shows it again only for "Other".
                        AddReferralsModel.getInstance().referralStatus = ((ReferralSettingsModel.Status) item.dataItem).optionId;
                        AddReferralsModel.getInstance().referralStatusTitle = ((ReferralSettingsModel.Status) item.dataItem).name;
                        mOtherStatus = false;
                        goneView(mAQuery, R.id.edt_other_status);
                        if (TextUtils.isTextEquals(AddReferralsModel.getInstance().referralStatusTitle, "Other")) {
                            showView(mAQuery, R.id.edt_other_status);
                            mOtherStatus = true;
                        }
                    });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            // Cancel clears the shared fromCCD flag before the back navigation.
            ReferralUtil.fromCCD = false;
            onCustomBackPress();
        } else if (id == R.id.btnSave) {
            // Resetting the flag makes the Save reply close the screen and keeps any pending
            // remark out of the request.
            mOnlyReviews = false;
            saveFollowUpActions();
        }

    }


    /**
     * Inner adapter so rows can use the fragment's activity and send confirmations through
     * callReceiptConfirmation.
     */
    public class ReceiptsListAdapter extends RecyclerView.Adapter<ReceiptsListAdapter.ListViewHolder> {

        private final ArrayList<ReferralModel.Receipts> dataList;

        public class ListViewHolder extends RecyclerView.ViewHolder {

            TextView tvDate;
            TextView tvAction;
            TextView tvActionBy;
            CheckBox cbConfirmed;

            public ListViewHolder(View rowView) {
                super(rowView);
                // The row views are looked up only while the activity is valid; otherwise the
                // holder's fields stay null.
                if (isValidAct()) {
                    this.tvDate = ListItemUtil.getTV(rowView, R.id.tvDate);
                    this.tvAction = ListItemUtil.getTV(rowView, R.id.tvAction);
                    this.tvActionBy = ListItemUtil.getTV(rowView, R.id.tvActionBy);
                    this.cbConfirmed = ListItemUtil.getCheckBox(rowView, R.id.cbConfirmed);
                }
            }
        }

        public ReceiptsListAdapter(ArrayList<ReferralModel.Receipts> results) {
            this.dataList = results;
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutUtil.getLayoutInflater(getAct())
                    .inflate(R.layout.referrals_receipts_list_item, parent, false);

            return new ListViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, int position) {
            ReferralModel.Receipts data = dataList.get(position);

            holder.tvDate.setText(TextUtils.getDifferentFontText("Date" + COLON_SPACE, DateTimeUtil.getDisplayDate(data.receipt_date)));
            String action = data.action;
            // The actions "download" and "Print" get a capital first letter, so "download"
            // displays as "Download"; other actions show as received.
            if (TextUtils.isTextEquals(action, "download") ||
                    TextUtils.isTextEquals(action, "Print"))
                action = TextUtils.makeFirstLetterCapital(action);
            holder.tvAction.setText(TextUtils.getDifferentFontText("Action" + COLON_SPACE, action));
            holder.cbConfirmed.setChecked(data.is_confirmed);
            // Sends the opposite of the stored state, so a confirmed receipt posts "0". The row is
            // rebound from the model when the reply arrives.
            holder.cbConfirmed.setOnClickListener(v ->
                    callReceiptConfirmation(data.pid, data.id, data.is_confirmed ? "0" : "1", data.entity_id));

            // The "By" line is hidden unless the receipt has a confirmer name, which also clears
            // any state left in a recycled row.
            goneViews(holder.tvActionBy);
            if (TextUtils.isTextValid(data.confirmed_by_name)) {
                showViews(holder.tvActionBy);
                holder.tvActionBy.setText(TextUtils.getDifferentFontText("By" + COLON_SPACE, data.confirmed_by_name));

            }
        }


        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(dataList);
        }

        /**
         * To get Data List.
         *
         * @return data ArrayList
         */
        public ArrayList<ReferralModel.Receipts> getDataList() {
            return this.dataList;
        }


    }

    /**
     * The receipt's entity_id is what goes out as referral_id.
     */
    private void callReceiptConfirmation(String pid, String receiptID, String isConfirmed, String referralId) {
        JSONObject object = new JSONObject();
        try {
            object.put("pid", pid);
            object.put("receipt_id", receiptID);
            object.put("is_confirmed", isConfirmed);
            object.put("referral_id", referralId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mReferralService.receiptConfirmation(object, new CallBack(this, "receiptConfirmationCallback"), true);
    }

    /**
     * The service message is always toasted. Receipts are replaced only on a valid code with a
     * non-empty list, yet the adapter is always rebuilt, so after a failed request each checkbox
     * shows the model's unchanged state again.
     */
    public void receiptConfirmationCallback(Object caller, Object object) {
        ReceiptConfirmationModel.getInstance().setList((ReceiptConfirmationModel) object);

        showToast(ServiceUtil.getServiceMsg(ReceiptConfirmationModel.getInstance().response.message));
        if (ServiceUtil.isValidCode(ReceiptConfirmationModel.getInstance().response.code) &&
                ListUtil.isValidList(ReceiptConfirmationModel.getInstance().response.data)) {
            // Clearing and refilling keeps the same list object that the model already holds.
            AddReferralsModel.getInstance().receipts.clear();
            AddReferralsModel.getInstance().receipts.addAll(ReceiptConfirmationModel.getInstance().response.data);
        }
        setReceiptsAdapter();

    }
}
