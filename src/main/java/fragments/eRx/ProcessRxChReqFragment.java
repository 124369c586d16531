/*
 * Shows one change request from a pharmacy for a patient's prescription and lets the user deny it,
 * approve it, approve it with a change or validate it, then submits the chosen response.
 * newInstance packs the request and a direction string into the arguments. onCreate reads them
 * back and fetches interaction data for the requested drugs, and onViewCreated fills the patient,
 * pharmacy and medication sections and wires the radio buttons, spinners and supervising-provider
 * search. The user's choices live in shared fields: action, denial code, fill status, selected
 * drug and prescriber or supervisor inputs. processRxChangeRequest checks these fields, then posts
 * getDefaultParams, or for "change" opens the medication edit screen.
 */
package fragments.eRx;

import activities.MainActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.eRx.adapters.RxMedListAdapter;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.MedInteractionListModel;
import fragments.eRx.models.OrdMedModel;
import fragments.eRx.models.RefillRequestModel;
import fragments.eRx.models.RxChReqListModel;
import fragments.eRx.models.RxChReqModel;
import fragments.eRx.models.RxPatient;
import fragments.eRx.models.RxSigRequested;
import fragments.eRx.models.SendPrescriptionModel;

import java.util.ArrayList;

import models.MedicationFormList;
import models.Patient;
import models.State;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.ERXService;

import util.ConversionUtil;
import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.GsonUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class ProcessRxChReqFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the serialized request; onCreate must read it back
     * with the same key or mRxChReqData stays null.
     */
    private static final String RX_DATA_KEY = "RxDataKey";
    /**
     * The request being processed, or null when the arguments were invalid; most view building is
     * guarded by isValidData for that case.
     */
    private RxChReqModel mRxChReqData;
    /**
     * Direction read from the "key" argument; onStart only checks whether it is empty to decide
     * where the screen title goes.
     */
    private String mDirection = NONE;
    private RecyclerView mRequestedRv;
    /**
     * Shared by both medication lists: the prescribed list assigns it first and setReqMedAdapter
     * may reassign it, so the interaction callback in onCreate refreshes whichever adapter was
     * bound last.
     */
    private RxMedListAdapter mAdapter;
    /**
     * Code of the denial reason picked in the deny spinner; it goes back to NONE when deny is
     * unchecked and is sent as response_code.
     */
    private String mSelectDenialCode = NONE;
    /**
     * One of "approve", "change", "validate" or "deny" once a radio button is checked, NONE before
     * that; processRxChangeRequest refuses to submit while it is empty.
     */
    private String mSelectedAction = NONE;
    private ERXService mErxService;
    private EditText mCommentEt;
    private EditText mPAutNumEt;
    /**
     * Requested drug the user tapped in the requested list; approve and change need it unless the
     * request takes the prior authorization path.
     */
    private RxSigRequested mSelectedDrug;
    private AutoCompleteTextView mProviderAutoTv;
    private EditText mPrescriberEt;
    /**
     * Sub-type code of the request, read once in onViewCreated; it decides which prescriber inputs
     * appear, how they are checked and which JSON keys carry them.
     */
    private String mPrescSubType = NONE;
    /**
     * Fill status picked in the refill spinner; null until picked, and then only its val is sent.
     */
    private MedicationFormList.KeyValData mRefillStatus;
    /**
     * Username of the supervising provider picked from search, set only for sub-type L when the
     * provider has one; when set, the supervisor is sent by username and getPrescInputErrorMsg
     * skips the field checks.
     */
    private String mUsername = NONE;
    private EditText mFnameEt;
    private EditText mLnameEt;
    private EditText mPhoneEt;
    private EditText mNpiEt;
    private EditText mDeaEt;
    private EditText mLicenseEt;
    private EditText mAddress1Et;
    private EditText mAddress2Et;
    private EditText mCityEt;
    private MaterialSpinner mStateSp;
    private EditText mZipEt;
    /**
     * Id of the picked supervising provider; it is sent under the id key of the Supervisor object
     * when mUsername is empty.
     */
    private String mProvRcopiaId = NONE;

    /**
     * Stores the request under RX_DATA_KEY and the direction under "key", the same two keys
     * onCreate reads back.
     */
    public static ProcessRxChReqFragment newInstance(RxChReqModel data, String direction) {
        ProcessRxChReqFragment fragment = new ProcessRxChReqFragment();
        Bundle args = new Bundle();
        args.putSerializable(RX_DATA_KEY, data);
        args.putString("key", direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCustomBackPress() {
        popupBack();
    }

    /**
     * Loads the arguments, then asks for drug and allergy interactions for all requested
     * medications in one call. The callback appends the interactions matching each medication's
     * drug id to that medication's lists and refreshes mAdapter. For example, two requested drugs
     * produce a drug_data array of two objects, and each drug then receives only the interactions
     * looked up by its own id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mRxChReqData = (RxChReqModel) getSerialize(RX_DATA_KEY);
            mDirection = getArgStr("key");
        }
        // The interaction model is a shared singleton, so it is cleared first; otherwise
        // isValidData in the callback could report data left from a previous screen.
        MedInteractionListModel.getInstance().onClearData();
        JSONObject params = new JSONObject();
        if (isValidData() && ListUtil.isValidList(mRxChReqData.medReqList)) {
            try {
                if (mRxChReqData.patient != null) {
                    params.put("pid", mRxChReqData.patient.pid);
                }
                // One object per requested medication; a medication without a drug still adds an
                // empty object, so the array length always equals the list size.
                JSONArray medArray = new JSONArray();
                for (RxSigRequested dirMed : mRxChReqData.medReqList) {
                    JSONObject medObj = new JSONObject();
                    if (dirMed.drug != null) {
                        medObj.put("drug_rcopia_id", dirMed.drug.rcopiaId);
                        medObj.put("drug_name", dirMed.drug.brandName);
                    }
                    medArray.put(medObj);
                }
                params.put("drug_data", medArray);
                if (mRxChReqData.patient != null) {
                    params.put("pid", mRxChReqData.patient.pid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The callback runs when the response arrives and uses mAdapter, which onViewCreated
            // assigns when it binds the medication lists.
            ERXUtils.getInstance().getInteractions(getAct(), params, obj -> {
                if (MedInteractionListModel.getInstance().isValidData()) {
                    for (RxSigRequested med : mRxChReqData.medReqList) {
                        // addAll appends to whatever the lists already hold; each lookup is keyed
                        // by the medication's own drug id.
                        med.drugInterList.addAll(MedInteractionListModel.getInstance().getDrugInter(med.drug.rcopiaId));
                        med.allergyInterList.addAll(MedInteractionListModel.getInstance().getAllergyInter(med.drug.rcopiaId));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_process_rx_change_req, container, false);
    }

    /**
     * Builds every section of the screen from mRxChReqData and wires all the controls. The order
     * matters: mPrescSubType is computed before the handler and the prescriber inputs that read
     * it. The prescribed list is bound before setReqMedAdapter, so mAdapter ends as the
     * requested-list adapter whenever that list is shown. Submit stays disabled until a radio
     * button is checked.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            ((AQuery) mAQuery.id(R.id.tv_source_pat_link)).clicked(v -> {
                PatientDetailDialogFragment
                        .getInstance(mRxChReqData.sourcePatient, "View Source Patient Details")
                        .show(getAct().getSupportFragmentManager(), MedDispensedDialogFragment.class.getName());
            });

            // Computed first because the provider handler, the prescriber inputs, the validate
            // button and the sub-type label all branch on it.
            mPrescSubType = getSubTypeCode();
            MaterialSpinner refillSp = SpinnerUtil.getCustomSpinner(getAct(), "Request Fill Status For", R.id.sp_refill_status, false, null);
            // Denial reasons come from the meta block of the shared request-list response; with no
            // meta the deny spinner gets an empty list.
            ArrayList<SpinnerItem> denySpinnerList = new ArrayList<>();
            if (RxChReqListModel.getInstance().response.meta != null) {
                for (RefillRequestModel.DenialCode denialCode : RxChReqListModel.getInstance().response.meta.denialCodeList) {
                    SpinnerItem spinnerItem = new SpinnerItem();
                    spinnerItem.dataItem = denialCode;
                    spinnerItem.displayItem.put("title", denialCode.title);
                    denySpinnerList.add(spinnerItem);
                }
            }
            getSpinner("Select Denial Reason", R.id.sp_deny, true, null);

            // Prior authorization number, capped at 35 characters; it is shown only on the prior
            // authorization path, and isValidForPA needs more than 4 characters.
            mPAutNumEt = Util.getCommentLayoutWithFixedLength(mAQuery, "Prior Authorization #", R.id.et_p_auth_num, 35, false);
            // Receives the provider picked in the search box through Message.obj and fills the
            // supervisor inputs on the UI thread. For sub-type L, a provider with a username makes
            // the inputs optional and the username is kept. The provider's id is stored, and
            // updateProviderView(false) swaps the search box for a card showing the picked
            // provider and locks the filled inputs.
            Handler prescHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.obj != null) {
                        AutoCompleteObject acObj = ((AutoCompleteObject) msg.obj);
                        // Cleared first so that a provider without a username falls back to being
                        // sent by id.
                        mUsername = NONE;
                        getAct().runOnUiThread(() -> {
                            if (isTextValid(acObj.rcopia_username) && isSubTypeL()) {
                                initFields(false);
                                mUsername = acObj.rcopia_username;
                            }
                            mFnameEt.setText(TextUtils.getValidText(acObj.fName));
                            mLnameEt.setText(TextUtils.getValidText(acObj.lName));
                            mPhoneEt.setText(TextUtils.getValidText(acObj.getPhone()));
                            mNpiEt.setText(TextUtils.getValidText(acObj.npi));
                            mDeaEt.setText(TextUtils.getValidText(acObj.dea));
                            mCityEt.setText(TextUtils.getValidText(acObj.city));
                            mAddress1Et.setText(TextUtils.getValidText(acObj.street));
                            mAddress2Et.setText(TextUtils.getValidText(acObj.streetb));
                            mZipEt.setText(TextUtils.getValidText(acObj.zip));
                            // The state spinner gets the provider's own state list and is preset
                            // to the entry whose id matches acObj.state, or to nothing when no id
                            // matches.
                            SpinnerUtil.setSpinnerAdapter(getAct(), mStateSp, SpinnerUtil.getSpinnerData(acObj.stateObjList));
                            SpinnerUtil.setSpinnerDefaultData(mStateSp, getStateById(acObj.stateObjList, acObj.state));
                            mProvRcopiaId = TextUtils.getValidText(acObj.id);
                            String name = TextUtils.getValidText(acObj.name);
                            updateProviderView(false, mProvRcopiaId, name);
                        });
                    }
                }
            };
            // Prescriber inputs are built only on the prescriber authorization path ("U"), posted
            // to the UI handler so they are created after the current pass.
            if (isPrescAuth()) {
                mUiHandler.post(() -> {
                    // Sub-types H, J and K take a date from a picker in a read-only field. L
                    // builds the full supervisor form. Every other sub-type gets one text field
                    // whose hint and maximum length come from ERXUtils for that sub-type.
                    if (TextUtils.areTwoStringEqualIgnoreCase(mPrescSubType, "H", "J", "K")) {
                        mPrescriberEt = Util.getDisableFloatingInput(mAQuery, ERXUtils.getPrescHint(mPrescSubType), R.id.et_prescriber, true, null, false);
                        mPrescriberEt.setOnClickListener(v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mPrescriberEt, false, false));
                    } else if (isSubTypeL()) {
                        initFields(true);
                    } else {
                        mPrescriberEt = Util.getCommentLayoutWithFixedLength(mAQuery, ERXUtils.getPrescHint(mPrescSubType), R.id.et_prescriber, ERXUtils.getMaxPrescLength(mPrescSubType), true);
                    }

                    mProviderAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.auto_tv_provider, "Supervising Provider", true);
                    AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
                    // The provider search URL is formatted with the user token and two empty
                    // placeholders.
                    String providerUrl = String.format(Urls.searchProviderDoctorWStateUrl(), AppData.getUserToken(), NONE, NONE);
                    // Suggestions for each typed query come from ERXUtils.getSuggestionList.
                    adapterUtil.setParams(getAct(), mAQuery, providerUrl, R.id.auto_tv_provider,
                            (query, listener) -> listener.setRequiredData(ERXUtils.getSuggestionList(query)));
                    mProviderAutoTv.setAdapter(adapterUtil.getAutocompleteAdapter());
                    // A picked suggestion is forwarded to prescHandler, so all filling of provider
                    // fields goes through one path.
                    AutoCompleteUtil.setItemListener(mProviderAutoTv, acObj -> {
                        Message msg = new Message();
                        msg.obj = acObj;
                        prescHandler.sendMessage(msg);
                    });
                });

            }

            MaterialSpinner denyReasonSp = SpinnerUtil.getCustomSpinner(getAct(), "Select Denial Reason", R.id.sp_deny, false, null);

            // Each action button is shown only under its matching permission, and validate also
            // needs the "U" path. For example, a user with only approve rights on a "U" request
            // sees approve and validate here; approve is hidden again further down, so validate is
            // the only choice left.
            RadioButton denyBtn = (RadioButton) mAQuery.id(R.id.rb_deny).getView();
            RadioButton validateBtn = (RadioButton) mAQuery.id(R.id.rb_validate).getView();
            RadioButton approveBtn = (RadioButton) mAQuery.id(R.id.rb_approve).getView();
            RadioButton approveWChBtn = (RadioButton) mAQuery.id(R.id.rb_approve_w_ch).getView();
            denyBtn.setVisibility(isDenyAcl() ? View.VISIBLE : View.GONE);
            approveBtn.setVisibility(isApproveAcl() ? View.VISIBLE : View.GONE);
            validateBtn.setVisibility(isApproveAcl() && isPrescAuth() ? View.VISIBLE : View.GONE);
            approveWChBtn.setVisibility(isApproveWChAcl() ? View.VISIBLE : View.GONE);
            // Without permission for any action the Submit button is hidden.
            if (!isDenyAcl() && !isApproveAcl() && !isApproveWChAcl()) {
                goneView(mAQuery, R.id.btnSave);
            }
            if (isValidData()) {
                // The patient rows are filled only when the request carries a patient.
                if (isValidRxPat()) {
                    ((AQuery) mAQuery.id(R.id.tv_pat_name)).text(mRxChReqData.patient.getFullName());
                    TextUtils.setItemLabelText(view, R.id.tv_pat_age, NONE, mRxChReqData.patient.getFormattedSexDob());
                    TextUtils.setItemLabelText(view, R.id.tv_pat_mrn, "MRN" + COLON_SPACE, mRxChReqData.patient.mrn);
                    TextUtils.setItemLabelText(view, R.id.tv_pat_address, "Address" + COLON_SPACE, mRxChReqData.patient.getFullAddress());
                    TextUtils.setItemLabelText(view, R.id.tv_payer, "Payer Name" + COLON_SPACE, mRxChReqData.patient.getFormattedPayerName());
                    TextUtils.setItemLabelText(view, R.id.tv_policy_num, "Policy Number" + COLON_SPACE, mRxChReqData.patient.getPolicyNum());

                    // Weight is converted with ConversionUtil.kgToLbzOz and its HTML text
                    // flattened to plain text. When an observed date exists it is appended after a
                    // line break; with no weight the row is hidden.
                    if (TextUtils.isValidValues(mRxChReqData.patient.weight)) {
                        ConversionUtil.WeightLbsOz weight = ConversionUtil.kgToLbzOz(mRxChReqData.patient.weight);
                        String weightStr = TextUtils.fromHtml(weight.toString()).toString();
                        if (TextUtils.isValidValues(mRxChReqData.patient.weightObservedDate)) {
                            weightStr = Util.appendNewLine(weightStr) + " | Last Verified: " + mRxChReqData.patient.weightObservedDate;
                        }
                        TextUtils.setItemLabelText(view, R.id.tv_pat_weight, "Weight" + COLON_SPACE, weightStr);
                    } else {
                        goneView(mAQuery, R.id.tv_pat_weight);
                    }

                    // Height follows the same steps as weight, using centimeterToFeetInches.
                    if (TextUtils.isValidValues(mRxChReqData.patient.height)) {
                        ConversionUtil.LengthFeetInch height = ConversionUtil.centimeterToFeetInches(mRxChReqData.patient.height);
                        String heightStr = TextUtils.fromHtml(height.toString()).toString();
                        if (TextUtils.isValidValues(mRxChReqData.patient.heightObservedDate)) {
                            heightStr = Util.appendNewLine(heightStr) + " | Last Verified: " + mRxChReqData.patient.heightObservedDate;
                        }
                        TextUtils.setItemLabelText(view, R.id.tv_pat_height, "Height" + COLON_SPACE, heightStr);
                    } else {
                        goneView(mAQuery, R.id.tv_pat_height);
                    }


                }
                // Shows the change type description and the sub-type code computed above.
                TextUtils.setItemLabelText(view, R.id.tv_type, "Type of Change", mRxChReqData.chgReqTypeDesc);
                TextUtils.setItemLabelText(view, R.id.tv_sub_type, "Sub Type: ", mPrescSubType);

                // The pharmacy note comes from the prescribed drug; without benefit data the card
                // holder id, card holder name and group id rows are all hidden.
                if (mRxChReqData.prescribedMed != null) {
                    if (mRxChReqData.prescribedMed.rxSig != null && mRxChReqData.prescribedMed.rxSig.drug != null) {
                        TextUtils.setItemLabelText(view, R.id.tv_notes, "Note from Pharmacy" + COLON_SPACE, mRxChReqData.prescribedMed.rxSig.drug.comments);
                    }
                    if (mRxChReqData.prescribedMed.drugBenefit != null) {
                        TextUtils.setItemLabelText(view, R.id.tv_card_holder_id, "Card Holder Id" + COLON_SPACE, mRxChReqData.prescribedMed.drugBenefit.cardHolderId);
                        String cardHolderNAme = getCardHolderName(mRxChReqData.prescribedMed.drugBenefit.cardHolder);
                        TextUtils.setItemLabelText(view, R.id.tv_card_holder_name, "Card Holder Name" + COLON_SPACE, cardHolderNAme);
                        TextUtils.setItemLabelText(view, R.id.tv_group_id, "Group Id" + COLON_SPACE, mRxChReqData.prescribedMed.drugBenefit.groupId);
                    } else {
                        goneView(mAQuery, R.id.tv_card_holder_id, R.id.tv_card_holder_name, R.id.tv_group_id);
                    }
                }

                // Pharmacy rows are filled only when the request names a pharmacy.
                if (mRxChReqData.pharmacy != null) {

                    ((AQuery) mAQuery.id(R.id.tv_pharm_name)).text(mRxChReqData.pharmacy.name);
                    TextUtils.setItemLabelText(view, R.id.tv_pharm_address, "Address" + COLON_SPACE, mRxChReqData.pharmacy.getFullAddress());
                    TextUtils.setItemLabelText(view, R.id.tv_pharm_type, "Type" + COLON_SPACE, mRxChReqData.pharmacy.pharmTypes);
                    TextUtils.setItemLabelText(view, R.id.tv_pharm_phone, "Phone" + COLON_SPACE, mRxChReqData.pharmacy.phone);
                    TextUtils.setItemLabelText(view, R.id.tv_fax_num, "Fax" + COLON_SPACE, mRxChReqData.pharmacy.fax);
                }
            }

            // The comment is capped at 70 characters and is sent as response_note.
            mCommentEt = getCommentInput("Comments", R.id.et_comment, false);
            Util.setInputTextLength(mCommentEt, 70);
            if (!mRxChReqData.isShowActBtn) {
                goneView(mAQuery, R.id.llButtons);
            }
            ((AQuery) mAQuery.id(R.id.btnSave).enabled(false).text(getSaveBtnText()))
                    .clicked(v -> processRxChangeRequest());

            ((AQuery) mAQuery.id(R.id.btnCancel).text("Cancel"))
                    .clicked(v -> popupBack());

            // Maps the checked button to an action string; any other id, including rb_deny, maps
            // to "deny". Every branch assigns a non-empty string, so the first check enables
            // Submit.
            RadioGroup rg = ((RadioGroup) mAQuery.id(R.id.rg_approve_deny).getView());
            if (rg != null) {
                rg.setOnCheckedChangeListener((radioGroup, i) -> {
                    if (i == R.id.rb_approve) {
                        mSelectedAction = "approve";
                    } else if (i == R.id.rb_approve_w_ch) {
                        mSelectedAction = "change";
                    } else if (i == R.id.rb_validate){
                        mSelectedAction = "validate";
                    } else {
                        mSelectedAction = "deny";
                    }
                    if (TextUtils.isTextValid(mSelectedAction)) {
                        ((AQuery) mAQuery.id(R.id.btnSave)).enabled(true);
                    }
                });
            }

            // The denial reason spinner shows only while deny is checked; unchecking clears the
            // chosen code, so a stale code is not sent with another action.
            if (denyBtn != null) {
                denyBtn.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    if (isChecked) {
                        showView(mAQuery, R.id.sp_deny);
                    } else {
                        mSelectDenialCode = NONE;
                        goneView(mAQuery, R.id.sp_deny);
                    }
                });
            }

            // The fill status spinner shows only while approve is checked.
            if (approveBtn != null) {
                approveBtn.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    if (isChecked) {
                        showView(mAQuery, R.id.sp_refill_status);
                    } else {
                        goneView(mAQuery, R.id.sp_refill_status);
                    }
                });
            }

            // Checking validate shows the supervising provider block for sub-type L and the single
            // prescriber field for any other sub-type; unchecking hides the same view.
            if (validateBtn != null) {
                validateBtn.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    if (isChecked) {
                        if (isSubTypeL()) {
                            showView(mAQuery, R.id.ll_supervising_prov);
                        } else {
                            showView(mAQuery, R.id.et_prescriber);
                        }
                    } else {
                        if (isSubTypeL()) {
                            goneView(mAQuery, R.id.ll_supervising_prov);
                        } else {
                            goneView(mAQuery, R.id.et_prescriber);
                        }
                    }
                });
            }


            // Two lists: the prescribed medication and the requested alternatives, each with 15
            // pixels of bottom padding.
            RecyclerView approvedRv = getRecyclerView(R.id.rv_pre_med);
            mRequestedRv = getRecyclerView(R.id.rv_req_med);
            approvedRv.setPadding(0, 0, 0, 15);
            mRequestedRv.setPadding(0, 0, 0, 15);
            RecyclerViewUtil.setRecyclerSetting(getAct(), approvedRv);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mRequestedRv);
            Util.setListViewEmptyViewText(mAQuery, NONE);
            approvedRv.setAdapter(null);
            // The prescribed list uses the adapter in its default mode (NONE); the requested list
            // uses the "dirRequestedMed" mode in setReqMedAdapter.
            if (isValidData() && mRxChReqData.prescribedMed != null) {
                if (mRxChReqData.prescribedMed.rxSig != null) {
                    ArrayList<Object> preMedList = new ArrayList<>();
                    preMedList.add(mRxChReqData.prescribedMed.rxSig);
                    mAdapter = new RxMedListAdapter(getAct(), mRxChReqData, NONE);
                    approvedRv.setAdapter(mAdapter);
                }
            }

            // The "P" and "U" paths hide the requested medications, so no drug can be picked
            // there. "P" shows the prior authorization number field and its message. "U" shows the
            // sub-type description in the error text and hides approve.
            if (isPriorAuth() || isPrescAuth()) {
                goneView(mAQuery, R.id.ll_req_med);
                if (isPriorAuth()) {
                    showView(mAQuery, R.id.et_p_auth_num, R.id.tv_pa_msg);
                } else {
                    if (mRxChReqData.subTypeListObj != null && mRxChReqData.subTypeListObj.subType != null) {
                        ((AQuery) mAQuery.id(R.id.error_tv).visible()).text(TextUtils.getValidText(mRxChReqData.subTypeListObj.subType.desc));
                    }
                    goneView(mAQuery, R.id.rb_approve);
                }
            } else {
                setReqMedAdapter();
            }

            // Approve with change is hidden for "P" and "U" requests.
            if (isChNotApplicable()) {
                goneView(mAQuery, R.id.rb_approve_w_ch);
            }

            if (isValidateApplicable()) {
                showView(mAQuery, R.id.rb_validate);
            }

            // Picking a denial reason stores only its code, which getDefaultParams sends as
            // response_code.
            SpinnerUtil.setSpinnerAdapter(getAct(), denyReasonSp, denySpinnerList, data -> {
                RefillRequestModel.DenialCode denialCode = (RefillRequestModel.DenialCode) data.dataItem;
                mSelectDenialCode = denialCode.code;
            });

            // The refill spinner is bound only when the medication form data holds fill statuses;
            // otherwise it stays empty and mRefillStatus stays null.
            if (MedicationFormList.getInstance().isValidRefillStatList()) {
                SpinnerUtil.setSpinnerAdapter(getAct(), refillSp, SpinnerUtil.getSpinnerData(
                        MedicationFormList.getInstance().response.data.medication.refillStatusList), data -> {
                    mRefillStatus = (MedicationFormList.KeyValData) data.dataItem;
                });
            }
        }
    }

    /**
     * With required true, creates all supervisor inputs with their length limits (names 60, NPI
     * 10, DEA 14, address, city and zip 14, license 35) and required flags; DEA and Address 2 stay
     * optional. With false it only relabels inputs that already exist, so the true call must run
     * first. mAQuery is rebuilt on the current root view each time.
     */
    private void initFields(boolean required) {
        mAQuery = new AQuery(getAct(), getView());
        if (!required) {
            updateLabelRequired(false);
        } else {
            mFnameEt = Util.getFloatingLabelInput(mAQuery, "First Name", R.id.et_first_name, 60, true);
            mLnameEt = Util.getFloatingLabelInput(mAQuery, "Last Name", R.id.et_last_name, 60, true);
            mPhoneEt = Util.getPhoneFloatingInput(mAQuery, "Phone", R.id.et_phone, 0, true);
            mNpiEt = Util.getFloatingLabelInput(mAQuery, ERXUtils.NPI, R.id.et_npi, 10, true);
            mDeaEt = Util.getFloatingLabelInput(mAQuery, "DEA Number", R.id.et_dea_num, 14, false);
            mAddress1Et = Util.getFloatingLabelInput(mAQuery, "Address 1", R.id.et_address_1, 14, true);
            mAddress2Et = Util.getFloatingLabelInput(mAQuery, "Address 2", R.id.et_address_2, 14, false);
            mCityEt = Util.getFloatingLabelInput(mAQuery, "City", R.id.et_city, 14, true);
            mZipEt = Util.getFloatingLabelInput(mAQuery, "Zip", R.id.et_zip, 14, true);
            mStateSp = SpinnerUtil.getCustomSpinner(getAct(), "State", R.id.sp_state, true, null);
            mLicenseEt = Util.getFloatingLabelInput(mAQuery, "State License Number", R.id.et_license_num, 35, true);
        }
    }

    /**
     * Switches the required marker on the supervisor labels; DEA and Address 2 are always
     * optional. The state spinner is rebuilt with the new flag, which replaces mStateSp. Called
     * with false when the picked provider has a username and with true when the user removes the
     * picked provider.
     */
    private void updateLabelRequired(boolean required) {
        Util.setFloatingHintOnly(mAQuery, "First Name", R.id.et_first_name, required);
        Util.setFloatingHintOnly(mAQuery, "Last Name", R.id.et_last_name, required);
        Util.setFloatingHintOnly(mAQuery, "Phone", R.id.et_phone, required);
        Util.setFloatingHintOnly(mAQuery, ERXUtils.NPI, R.id.et_npi, required);
        Util.setFloatingHintOnly(mAQuery, "DEA Number", R.id.et_dea_num, false);
        Util.setFloatingHintOnly(mAQuery, "Address 1", R.id.et_address_1, required);
        Util.setFloatingHintOnly(mAQuery, "Address 2", R.id.et_address_2, false);
        Util.setFloatingHintOnly(mAQuery, "City", R.id.et_city, required);
        Util.setFloatingHintOnly(mAQuery, "Zip", R.id.et_zip, required);
        mStateSp = SpinnerUtil.getCustomSpinner(getAct(), "State", R.id.sp_state, required, null);
        Util.setFloatingHintOnly(mAQuery, "State License Number", R.id.et_license_num, required);
    }

    /**
     * Joins first, middle and last name with single spaces, skipping an empty middle or last name.
     * Example: "Ann", "", "Lee" gives "Ann Lee"; with middle name "B" it gives "Ann B Lee". A null
     * card holder gives NONE.
     */
    private String getCardHolderName(OrdMedModel.CardHolder cardHolders) {
        String cardHolderName = NONE;
        if (cardHolders != null) {
            cardHolderName = TextUtils.getValidText(cardHolders.fName);
            if (isTextValid(cardHolders.mName)) {
                cardHolderName += " " + cardHolders.mName;
            }
            if (isTextValid(cardHolders.lName)) {
                cardHolderName += " " + TextUtils.getValidText(cardHolders.lName);
            }
        }
        return cardHolderName;
    }

    /**
     * An empty direction puts the title in the action bar; any other direction puts it as text
     * below the title bar.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!isTextValid(mDirection)) {
            setActionBarTitle("Process RxChange Request", null, false);
        } else {
            setTitleBarBelowText("Process RxChange Request");
        }
    }

    private boolean isValidData() {
        return mRxChReqData != null;
    }

    private RecyclerView getRecyclerView(int id) {
        return RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, id, FloatBtnEnum.HIDE_BTN);
    }

    /**
     * Each of these compares the request's change type with one letter; "P" drives the prior
     * authorization path and "U" the prescriber authorization path used throughout.
     */
    private boolean isTheraInter() {
        return isEqualStr(mRxChReqData.chgReqType, "T");
    }

    private boolean isPriorAuth() {
        return isEqualStr(mRxChReqData.chgReqType, "P");
    }

    private boolean isPrescAuth() {
        return isEqualStr(mRxChReqData.chgReqType, "U");
    }


    private boolean isGenSubs() {
        return isEqualStr(mRxChReqData.chgReqType, "G");
    }

    /**
     * Returns " - " for text isTextValid rejects, so empty values still show a placeholder.
     */
    private String getNonEmptyStr(String value) {
        return !isTextValid(value) ? " - " : value;
    }

    /**
     * Turns a denial label into its key with exact comparisons, so the text must match one of
     * these labels; for example "Payer Denied" gives "payer_denied", and any unknown label gives
     * NONE.
     */
    private String getDenialReasonKey(String reason) {
        if (TextUtils.areTwoStringEqual(reason, "Denied Patient Unknown")) {
            return "pat_unknown";
        } else if (TextUtils.areTwoStringEqual(reason, "Denied Patient Not Under Care")) {
            return "no_care";
        } else if (TextUtils.areTwoStringEqual(reason, "Denied Patient No Longer Under Patient Care")) {
            return "no_longer_care";
        } else if (TextUtils.areTwoStringEqual(reason, "Denied Never Prescribed")) {
            return "never_prescribed";
        } else if (TextUtils.areTwoStringEqual(reason, "Denied Have Patient Contact")) {
            return "pat_contact";
        } else if (TextUtils.areTwoStringEqual(reason, "Denied Change Inappropriate")) {
            return "change_inappropriate";
        } else if (TextUtils.areTwoStringEqual(reason, "Denied Need Appointment")) {
            return "need_appointment";
        } else if (TextUtils.areTwoStringEqual(reason, "Denied Prescriber Not Associate With Location")) {
            return "no_location";
        } else if (TextUtils.areTwoStringEqual(reason, "Denied No Prior Auth Attempt")) {
            return "no_prior_auth";
        } else if (TextUtils.areTwoStringEqual(reason, "Denied Already Hanged")) {
            return "already_hanged";
        } else if (TextUtils.areTwoStringEqual(reason, "Payer Denied")) {
            return "payer_denied";
        }
        return NONE;
    }

    /**
     * Checks in order: an action is chosen; a drug is chosen unless the request is "P" or the
     * action is validate or deny; on the "U" path the sub-type input passes, unless denying; the
     * prior authorization number is long enough, unless denying. Example: a "P" request, approve,
     * number "1234" passes the drug check but fails the length check, 4 not being more than 4.
     */
    private void processRxChangeRequest() {
        if (!isTextValid(mSelectedAction)) {
            showToast("Please select approve or deny.");
            return;
        }
        // No drug is needed where the requested list is hidden ("P") or the action does not act on
        // a drug.
        if (!isPriorAuth() && !isActionValidate() && !isActionDeny() && mSelectedDrug == null) {
            showToast("Please select medication");
            return;
        }
        if(isPrescAuth() && !isActionDeny()) {
            String errorMsg = getPrescInputErrorMsg();
            if (isTextValid(errorMsg)) {
                showToast(errorMsg);
                return;
            }
        }

        if (!isValidForPA() && !isActionDeny()) {
            showToast("Prior Authorization Number should be at least 5 characters long.");
            return;
        }
        // Every action except change is posted at once with the default parameters, and the screen
        // closes when the call completes.
        if (!isActionChange()) {
            ERXUtils.getInstance().processRxChMed(getAct(), getDefaultParams(), () -> {
                popupBackDefault();
            });
        } else {
            // For change, copies the selected requested drug into an ERXMedication for the edit
            // screen. Drug fields are copied only when a drug is present, while sig fields always
            // come from the selection. The sig's quantity fills both dispense and dispenseUnit,
            // and its dose fills quantity.
            ERXMedication editedMed = new ERXMedication();
            if (mSelectedDrug.drug != null) {
                editedMed.name = ERXUtils.getFormatMedName(mSelectedDrug.drug);
                editedMed.strength = mSelectedDrug.drug.strength;
                editedMed.dsRoute = mSelectedDrug.drug.dsRoute;
                editedMed.form = mSelectedDrug.drug.drugForm;
                editedMed.drugRcopiaId = mSelectedDrug.drug.drugRcopiaId;
                editedMed.rcopiaId = mSelectedDrug.drug.rcopiaId;
                editedMed.drug = mSelectedDrug.drug.drugName;
                editedMed.id = mSelectedDrug.drug.drugId;
                editedMed.patId = mSelectedDrug.drug.pId;
                editedMed.brandName = mSelectedDrug.drug.brandName;
                editedMed.medicationId = mSelectedDrug.drug.dsMedId;
                editedMed.medicationStatus = mSelectedDrug.drug.dsMedStatus;
                editedMed.prescriptionStatus = mSelectedDrug.drug.dsPrescStatus;
                editedMed.source = mSelectedDrug.drug.source;
                editedMed.note = mSelectedDrug.drug.note;
                editedMed.rxnormDrugcode = mSelectedDrug.drug.rxnormCode;
                editedMed.schedule = mSelectedDrug.drug.schedule;
            }

            if (mSelectedDrug.sourceDrug != null) {
                editedMed.drugDesc = TextUtils.getValidText(mSelectedDrug.sourceDrug.sourcedrugDesc);
            }
            editedMed.pharmacyNotes = mSelectedDrug.comments;
            editedMed.route = mSelectedDrug.route;
            editedMed.dispense = mSelectedDrug.quantity;
            editedMed.intakeAction = mSelectedDrug.intakeAction;
            editedMed.quantity = mSelectedDrug.dose;
            editedMed.refills = mSelectedDrug.refills;
            editedMed.daysSupply = mSelectedDrug.duration;
            editedMed.interval = mSelectedDrug.doseTiming;
            editedMed.dispenseUnit = mSelectedDrug.quantity;
            editedMed.dispenseUnitId = mSelectedDrug.quantityUnit;
            editedMed.instructions = mSelectedDrug.patNotes;
            editedMed.noSubstitutions = mSelectedDrug.substitutionPermit;
            // The request is placed in ERXUtils.rxChangeData, and the default parameters are
            // passed along, before the edit screen opens, so that screen has what it needs to send
            // the response.
            ERXUtils.rxChangeData = mRxChReqData;
            ERXUtils.invokeEditMedFRxCh(getAct(), "DIRECTION_RX_CHANGE", editedMed, mSelectedDrug.drug, false, getMappedPatObj(), getDefaultParams());
        }
    }

    /**
     * Always sends request id, comment, prior authorization number and action. Except for sub-type
     * L it adds request type, fill status, denial code, original date, medication id, pid, the
     * patient as JSON and, for change, the selected drug. On the "U" path it adds a Supervisor or
     * PrescriberValidation block. A JSONException is logged and the object built so far is
     * returned.
     */
    private JSONObject getDefaultParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("request_id", mRxChReqData.notifId);
            params.put("response_note", TextUtils.getEditTextString(mCommentEt));
            params.put("prior_auth_number", TextUtils.getEditTextString(mPAutNumEt));
            params.put("action", mSelectedAction);
            if (!isSubTypeL()) {
                params.put("RequestType", TextUtils.getValidText(mRxChReqData.chgReqType));
                params.put("rxfill_status_for", getRefillStatVal());
                params.put("response_code", mSelectDenialCode);
                // The original request date is converted to the server's format through
                // DateTimeUtil before sending.
                String date = DateTimeUtil.getServerDate(mRxChReqData.origReqDate);
                params.put("OriginalRequestDate", date);
                params.put("ds_medication_id", mRxChReqData.dsMedId);
                String patId = isValidRxPat() ? mRxChReqData.patient.pid : NONE;
                params.put("pid", patId);
                JSONObject patObj = GsonUtil.getJSONObj(mRxChReqData.patient);
                params.put("Patient", patObj);
                // Reached only for change, for which processRxChangeRequest has already required a
                // selected drug; the whole selection is serialized as "drug".
                if (isActionChange() && !isActionDeny()) {
                    params.put("selected_medication_rcopid_id", mSelectedDrug.drug.drugRcopiaId);
                    JSONObject selectedDrug = GsonUtil.getJSONObj(mSelectedDrug);
                    params.put("drug", selectedDrug);
                }
            }
            // Sub-type L sends a Supervisor object identified by username when the picked provider
            // had one, otherwise by provider id, with the phone unmasked and the license nested.
            // Other sub-types send PrescriberValidation: a verified date for H, J and K, otherwise
            // an Identification entry.
            if (isPrescAuth()) {
                if (isSubTypeL()) {
                    JSONObject supervisorObj = new JSONObject();
                    if (isTextValid(mUsername)) {
                        supervisorObj.put("Username", mUsername);
                    } else {
                        supervisorObj.put("RcopiaID", mProvRcopiaId);
                    }
                    supervisorObj.put("FirstName", TextUtils.getEditTextValue(mFnameEt));
                    supervisorObj.put("LastName", TextUtils.getEditTextValue(mLnameEt));
                    supervisorObj.put("Phone", PhoneNumberMaskUtil.getUnMaskedText(TextUtils.getEditTextValue(mPhoneEt)));
                    supervisorObj.put("NPI", TextUtils.getEditTextValue(mNpiEt));
                    supervisorObj.put("DEA", TextUtils.getEditTextValue(mDeaEt));
                    supervisorObj.put("Address1", TextUtils.getEditTextValue(mAddress1Et));
                    supervisorObj.put("Address2", TextUtils.getEditTextValue(mAddress2Et));
                    supervisorObj.put("City", TextUtils.getEditTextValue(mCityEt));
                    supervisorObj.put("Zip", TextUtils.getEditTextValue(mZipEt));
                    supervisorObj.put("State", mStateSp.getSelectedText());
                    JSONObject licenseObj = new JSONObject();
                    licenseObj.put("Number", TextUtils.getEditTextValue(mLicenseEt));
                    supervisorObj.put("StateLicense", licenseObj);
                    params.put("Supervisor", supervisorObj);
                } else {
                    JSONObject validationObj = new JSONObject();
                    if (isSubTypeH() || isSubTypeJ() || isSubTypeK()) {
                        validationObj.put("DateVerified", TextUtils.getEditTextValue(mPrescriberEt));
                    } else {
                        JSONObject identificationObj = new JSONObject();
                        if (isSubTypeA()) {
                            identificationObj.put("StateLicenseNumber", TextUtils.getEditTextValue(mLicenseEt));
                        } else {
                            // Example: sub-type B with prescriber text "AB1234567" produces
                            // {"Identification":{"DEANumber":"AB1234567"}} inside
                            // PrescriberValidation.
                            identificationObj.put(getValidKey(), TextUtils.getEditTextValue(mPrescriberEt));
                        }
                        validationObj.put("Identification", identificationObj);
                    }
                    params.put("PrescriberValidation", validationObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Maps the sub-type to its identification key; B and C share one key, D and E share another,
     * and any unlisted sub-type gives NONE.
     */
    private String getValidKey() {
        if (isSubTypeB() || isSubTypeC()) {
            return "DEANumber";
        } else if (isSubTypeD() || isSubTypeE()) {
            return "StateControlledSubstanceNumber";
        } else if (isSubTypeF()) {
            return "Data2000WaiverID";
        } else if (isSubTypeG()) {
            return "NPI";
        } else if (isSubTypeI()) {
            return "Specialty";
        } else if (isSubTypeM()) {
            return "CertificateToPrescribe";
        }
        return NONE;
    }

    private boolean isActionChange() {
        return TextUtils.areTwoStringEqual(mSelectedAction, "change");
    }

    /**
     * Copies the request patient into a Patient for the edit screen; without a patient it returns
     * an empty Patient rather than null.
     */
    private Patient getMappedPatObj() {
        Patient patient = new Patient();
        if (isValidRxPat()) {
            patient.setLname(mRxChReqData.patient.lName);
            patient.setFname(mRxChReqData.patient.fName);
            patient.fullName = TextUtils.getValidText(mRxChReqData.patient.fullName);
            patient.pid = TextUtils.getValidText(mRxChReqData.patient.pid);
            patient.address = TextUtils.getValidText(mRxChReqData.patient.address1);
            patient.city = TextUtils.getValidText(mRxChReqData.patient.city);
            patient.state = TextUtils.getValidText(mRxChReqData.patient.state);
            patient.dob = TextUtils.getValidText(mRxChReqData.patient.dob);
        }

        return patient;
    }

    /**
     * Binds the requested medications in "dirRequestedMed" mode. The adapter's info listener shows
     * a non-empty message as error text and hides approve. An empty message hides the error and
     * shows approve again, if permitted. Tapping a row stores it as the selected drug.
     */
    private void setReqMedAdapter() {
        mRequestedRv.setAdapter(null);
        if (isValidData() && ListUtil.isValidArrayList(mRxChReqData.medReqList)) {
            mAdapter = new RxMedListAdapter(getAct(), mRxChReqData, "dirRequestedMed");
            mRequestedRv.setAdapter(mAdapter);
            mAdapter.setInfoListener(message -> {
                if (isTextValid(message)) {
                    ((AQuery) mAQuery.id(R.id.error_tv).visible()).text(message);
                    setApproveVisib(false);
                } else {
                    setApproveVisib(true);
                }
            });
            mAdapter.setOnClickListener(obj -> {
                mSelectedDrug = (RxSigRequested) obj;
            });
        }
    }

    private boolean isValidRxPat() {
        return mRxChReqData.patient != null;
    }

    private boolean isActionDeny() {
        return TextUtils.areTwoStringEqual(mSelectedAction, "deny");
    }

    private boolean isActionValidate() {
        return TextUtils.areTwoStringEqual(mSelectedAction, "validate");
    }

    /**
     * Stores the interaction response in the shared model and shows its message as a toast.
     */
    public void getMedInteractionCallback(Object caller, Object response) {
        MedInteractionListModel.getInstance().setList((MedInteractionListModel) response);
        showToast(MedInteractionListModel.getInstance().response.message);
    }

    /**
     * True for "P" or "U" in either case; used to hide approve with change.
     */
    private boolean isChNotApplicable() {
        return TextUtils.areTwoStringEqualIgnoreCase(mRxChReqData.chgReqType, "P", "U");
    }

    /**
     * True only for "U"; used to show the validate button.
     */
    private boolean isValidateApplicable() {
        return TextUtils.areTwoStrEqIgnore(mRxChReqData.chgReqType, "U");
    }

    private String getRxPatId(RxPatient patient) {
        return patient != null ? patient.pid : NONE;
    }

    /**
     * Showing approve also hides the error text, while hiding approve leaves the error text as it
     * is; approve returns only under approve permission.
     */
    private void setApproveVisib(boolean show) {
        if (show) {
            if (isApproveAcl()) {
                showView(mAQuery, R.id.rb_approve);
            }
            goneView(mAQuery, R.id.error_tv);
        } else {
            goneView(mAQuery, R.id.rb_approve);
        }
    }

    /**
     * Returns the sub-type code, or NONE when the request or any level of the sub-type object is
     * missing.
     */
    private String getSubTypeCode() {
        if (isValidData() && mRxChReqData.subTypeListObj != null && mRxChReqData.subTypeListObj.subType != null) {
            return TextUtils.getValidText(mRxChReqData.subTypeListObj.subType.code);
        }
        return NONE;
    }

    private String getPrescInputErrorMsg() {
        if (TextUtils.areTwoStringEqualIgnoreCase(mPrescSubType, "B", "C") && !ERXUtils.isValidDEA(mPrescriberEt)) {
            return "DEA Number should format as XX9999999 or XX9999999-9999";
        } else if (TextUtils.areTwoStringEqualIgnoreCase(mPrescSubType, "D", "E") && !ERXUtils.isValidAlphaNumeric(mPrescriberEt)) {
            return "Special characters are not allowed.";
        } else if (TextUtils.areTwoStrEqIgnore(mPrescSubType, "F") && !ERXUtils.isValidNADEAN(mPrescriberEt)) {
            return "Please provide NADEAN 9 characters long, First 2 Alpha and 7 Numeric";
        } else if (TextUtils.areTwoStrEqIgnore(mPrescSubType, "G") && !ERXUtils.isValidNPI(mPrescriberEt)) {
            return "NPI must be 10 digits.";
        } else if (TextUtils.areTwoStrEqIgnore(mPrescSubType, "I") && !ERXUtils.isValidTaxonomy(mPrescriberEt)) {
            return "NUCC taxonomy code must be 10 alphanumeric characters, followed by 'X' or 'x'.";
        } else if (TextUtils.areTwoStringEqualIgnoreCase(mPrescSubType, "H", "J", "K") && TextUtils.isEmptyET(mPrescriberEt)) {
            // Sub-type L is checked only when no username was kept from a picked provider; the
            // fields are then checked top to bottom and the first problem is reported.
            return "Please select date";
        } else if (TextUtils.areTwoStrEqIgnore(mPrescSubType, "L") && !isTextValid(mUsername)) {
            if (isTextValid(mProvRcopiaId)) {
                return "Supervising Provider is Required.";
            } else if (TextUtils.isEmptyET(mFnameEt)) {
                return "First Name is Required.";
            } else if (TextUtils.isEmptyET(mLnameEt)) {
                return "Last Name is Required.";
            } else if (!ERXUtils.isValidAlphaNumeric(mFnameEt) || !ERXUtils.isValidAlphaNumeric(mLnameEt)) {
                return "Special characters are not allowed.";
            } else if (TextUtils.isEmptyET(mPhoneEt)) {
                return "Phone is Required.";
            } else if (!ERXUtils.isValidNPI(mPhoneEt)) {
                return "Phone must be 10 digits.";
            } else if (TextUtils.isEmptyET(mNpiEt)) {
                return ERXUtils.NPI + " is Required.";
            } else if (TextUtils.isEmptyET(mAddress1Et)) {
                return ERXUtils.ADDRESS_1 + " is Required.";
            } else if (TextUtils.isEmptyET(mCityEt)) {
                return "City is Required.";
            } else if (TextUtils.isEmptyET(mStateSp)) {
                return "State is Required.";
            } else if (TextUtils.isEmptyET(mZipEt)) {
                return "Zip is Required.";
            } else if (TextUtils.isEmptyET(mLicenseEt)) {
                return "State License Number is Required.";
            }
        }
        return NONE;
    }

    /**
     * Each sub-type check compares mPrescSubType with one letter, ignoring case; an empty sub-type
     * matches none of them.
     */
    private boolean isSubTypeL() {
        return TextUtils.areTwoStrEqIgnore(mPrescSubType, "L");
    }

    private boolean isSubTypeM() {
        return TextUtils.areTwoStrEqIgnore(mPrescSubType, "M");
    }

    private boolean isSubTypeA() {
        return TextUtils.areTwoStrEqIgnore(mPrescSubType, "A");
    }

    private boolean isSubTypeB() {
        return TextUtils.areTwoStrEqIgnore(mPrescSubType, "B");
    }

    private boolean isSubTypeC() {
        return TextUtils.areTwoStrEqIgnore(mPrescSubType, "C");
    }

    private boolean isSubTypeD() {
        return TextUtils.areTwoStrEqIgnore(mPrescSubType, "D");
    }

    private boolean isSubTypeE() {
        return TextUtils.areTwoStrEqIgnore(mPrescSubType, "E");
    }

    private boolean isSubTypeF() {
        return TextUtils.areTwoStrEqIgnore(mPrescSubType, "F");
    }

    private boolean isSubTypeG() {
        return TextUtils.areTwoStrEqIgnore(mPrescSubType, "G");
    }

    private boolean isSubTypeH() {
        return TextUtils.areTwoStrEqIgnore(mPrescSubType, "H");
    }

    private boolean isSubTypeI() {
        return TextUtils.areTwoStrEqIgnore(mPrescSubType, "I");
    }

    private boolean isSubTypeJ() {
        return TextUtils.areTwoStrEqIgnore(mPrescSubType, "J");
    }

    private boolean isSubTypeK() {
        return TextUtils.areTwoStrEqIgnore(mPrescSubType, "K");
    }

    /**
     * With showAuto false, hides the search box and shows a card with the picked provider's name
     * and photo. It then disables the state spinner and locks the filled inputs. With true, it
     * shows the search box again and clears all supervisor inputs and the state. The card's remove
     * icon asks for confirmation, then switches back to search, clears the username and marks the
     * fields required again.
     */
    private void updateProviderView(boolean showAuto, String providerId, String providerName) {
        View view = mAQuery.id(R.id.ll_provider_auto).getView();
        if (!showAuto) {
            RoundedImageView providerImage = view.findViewById(R.id.imgSearchedProvider);
            TextView providerNameTv = view.findViewById(R.id.tvSearchedProviderName);
            TextView providerRoleTv = view.findViewById(R.id.tvSearchedProviderRole);
            ((AQuery) mAQuery.id(R.id.auto_tv_provider)).visibility(View.VISIBLE);
            mProviderAutoTv.setText("");
            providerRoleTv.setVisibility(View.GONE);
            providerNameTv.setText(TextUtils.getFormatTextNA(providerName));
            view.findViewById(R.id.imgCrossProvider).setOnClickListener(v -> {
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, obj -> {
                    if (DialogUtil.isAccept(obj)) {
                        updateProviderView(true, NONE, NONE);
                        mUsername = NONE;
                        updateLabelRequired(true);
                    }
                });
            });
            // The provider photo is fetched by provider id with Volley, with a default contact
            // picture as fallback.
            BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(providerId), providerImage, R.drawable.male_contact_picture_circle);
        }
        ((AQuery) mAQuery.id(R.id.auto_tv_provider)).visibility(!showAuto ? View.GONE : View.VISIBLE);
        view.setVisibility(!showAuto ? View.VISIBLE : View.GONE);
        if (showAuto) {
            mFnameEt.setText(NONE);
            mLnameEt.setText(NONE);
            mPhoneEt.setText(NONE);
            mNpiEt.setText(NONE);
            mDeaEt.setText(NONE);
            mCityEt.setText(NONE);
            mAddress1Et.setText(NONE);
            mAddress2Et.setText(NONE);
            mZipEt.setText(NONE);
            SpinnerUtil.setSpinnerDefaultData(mStateSp, NONE);
        } else {
            SpinnerUtil.disableSpinner(getAct(), mStateSp);
        }
        // Locks the filled inputs after a pick and unlocks them when the card is removed.
        setEditEnable(showAuto, mFnameEt, mLnameEt, mPhoneEt, mNpiEt, mDeaEt, mAddress1Et, mAddress2Et, mCityEt, mZipEt);
    }

    /**
     * Changes the enabled state only for fields that currently hold valid text; empty fields keep
     * whatever state they had.
     */
    private void setEditEnable(boolean isEnabled, EditText... editTexts) {
        for (EditText editText : editTexts) {
            if (TextUtils.isValidEditTextString(editText)) {
                editText.setEnabled(isEnabled);
            }
        }
    }

    /**
     * Sends only the picked status's val, or NONE when none was picked.
     */
    private String getRefillStatVal() {
        return mRefillStatus != null ? mRefillStatus.val : NONE;
    }

    /**
     * The prescriber name and address helpers below return NONE when the request has no
     * prescriber.
     */
    private boolean isValidPresciber() {
        return isValidData() && mRxChReqData.prescriber != null;
    }

    private String getPrescriberName() {
        return isValidPresciber() ? mRxChReqData.prescriber.getFullName() : NONE;
    }

    private String getPrescriberAddress() {
        return isValidPresciber() ? mRxChReqData.prescriber.address1 : NONE;
    }

    /**
     * Sends the new medication id and the request id for sending and approval, with the patient id
     * or NONE; the result arrives in sendApproveCallBack.
     */
    private void performSignNSend() {
        String pid = getPid(mRxChReqData.patient);
        new ERXService(getAct()).sendAndApproveMedication(pid, mRxChReqData.newDsMedId, mRxChReqData.notifId, "", NONE, NONE, new CallBack(this, "sendApproveCallBack"), true);
    }

    private String getPid(RxPatient patient) {
        return patient != null ? patient.pid : NONE;
    }

    /**
     * Stores the response in the shared model. A valid code with a signup URL in meta starts the
     * controlled-substance flow, and error code 3 opens the agreement popup. Any other code shows
     * the server message in an error dialog on the main activity. Its name is passed as a string
     * to CallBack in performSignNSend, so renaming it means changing that string too.
     */
    public void sendApproveCallBack(Object caller, Object response) {
        SendPrescriptionModel.getInstance().setList((SendPrescriptionModel) response);
        if (ServiceUtil.isValidCode(SendPrescriptionModel.getInstance().response.code)) {
            if (SendPrescriptionModel.getInstance().isValidMeta() && isTextValid(SendPrescriptionModel.getInstance().response.meta.epcsSignupUrl)) {

                MedUtil.invokeControlSubstance(getAct(), "DIRECTION_RX_CHANGE", SendPrescriptionModel.getInstance().response.meta.epcsSignupUrl);
            }
        } else if (ServiceUtil.isErrorCode3(SendPrescriptionModel.getInstance().response.code)) {
            ERXUtils.getInstance().invokeAgreementPopup(getAct(), "");
        } else {
            DialogUtil.showHtmlInfoDialog(MainActivity.sMainInstance, "Error", SendPrescriptionModel.getInstance().response.message);
        }
    }

    /**
     * True when the request status is "pending_rxchange", ignoring case.
     */
    private boolean isSignNSend() {
        return TextUtils.areTwoStrEqIgnore(mRxChReqData.status, "pending_rxchange");
    }

    /**
     * Always true off the "P" path. On it the number needs at least 5 characters: "12345" passes
     * and "1234" fails.
     */
    private boolean isValidForPA() {
        return !isPriorAuth() || TextUtils.getEditTextString(mPAutNumEt).length() > 4;
    }

    /**
     * Returns the text of the first state whose id matches, ignoring case, or NONE when the list
     * is empty or nothing matches.
     */
    private String getStateById(ArrayList<State> stateList, String id) {
        String state = NONE;
        if (ListUtil.isValidList(stateList)) {
            for (State item : stateList) {
                if (TextUtils.areTwoStrEqIgnore(id, item.id)) {
                    state = item.toString();
                    break;
                }
            }
        }
        return state;
    }

    /**
     * Approve permission comes from the request-view check, while the change and deny permissions
     * need their eRx flags to equal 1; a missing eRx block counts as no permission.
     */
    private boolean isApproveAcl() {
        return GlobalACLModel.getInstance().isRxChReqView();
    }

    private boolean isApproveWChAcl() {
        return (GlobalACLModel.getInstance().getErx() != null && GlobalACLModel.getInstance().getErx().rxChReqApproveWithChange == 1);
    }

    private boolean isDenyAcl() {
        return (GlobalACLModel.getInstance().getErx() != null && GlobalACLModel.getInstance().getErx().rxChReqDeny == 1);
    }

    /**
     * Keyboard handling is tied to the button bar, so showing or hiding the keyboard acts on that
     * view.
     */
    @Override
    public void showHideKeyboard(boolean show) {
        handleKeyboard(show, R.id.llButtons);
    }

    /**
     * The label for the submit button, set when onViewCreated builds it.
     */
    private String getSaveBtnText() {
        return "Submit";
    }
}
