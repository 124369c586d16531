/*
 * Shows one refill request taken from the fragment arguments and lets the user act on it. After
 * the view exists, initializeUI binds the widgets, works out whether the request's patient still
 * has to be accepted or linked, and fills the dispensed-medication, patient, provider and pharmacy
 * panels. It then wires the bottom buttons according to the action flag, the EPCS status and that
 * patient state. Accept and Deny open one shared dialog whose spinner choices are held in fields
 * until OK is pressed. The service calls report back through the public callback methods named in
 * each CallBack. Successful replies show a toast, refresh the refill count and pop the screen.
 */
package fragments.eRx;

import activities.BaseActivity;
import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.eRx.models.AcceptRefillReqModel;
import fragments.eRx.models.MedicationOptionModel;
import fragments.eRx.models.RefillRequestModel;
import fragments.eRx.models.RxPatient;
import fragments.eRx.models.RxPharmacy;
import fragments.eRx.models.RxProvider;
import fragments.eRx.models.RxSigModel;
import fragments.eRx.models.SendPrescriptionModel;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import models.GeneralModel;
import models.MedicationFormList;
import models.PatientDetailsModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import pusher.PusherUtil;

import services.CallBack;
import services.ERXService;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.GsonUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Reads mSelectedRefill from almost every method without a null check, so the fragment has to be
 * built through newInstance with a non-null queue item.
 */
public class RefillRequestDetailFragment extends BaseFragment {
    /**
     * Used as a button title and as the label of the Accept New Patient action, in both the
     * patient-added layout and the Link Patient layout.
     */
    public static final String ACCEPT_NEW_PATIENT = "Accept New Patient";
    public static final String LINK_PATIENT = "Link Patient";
    /**
     * Inserted as the first entry of the refill-status spinner with no data item, and also set as
     * its default selection. Choosing it therefore stores a null status, and getRefillStatVal
     * turns that into NONE.
     */
    public static final String REFILL_STATUS_NONE_REQUESTED = "-- None Requested --";

    /**
     * Bundle keys written by newInstance and read back in onCreate; the tag name travels under the
     * separate key "key" and ends up in mDirection.
     */
    private static final String KEY_REFILL_MODEL = "refillModel";
    private static final String KEY_FLAG_MESSAGE = "flagMessage";
    /**
     * Set once in initializeUI, before populateRefillDetails reads it. True means the request's
     * patient is neither linked nor carries a valid rcopia id. In that case the patient-added icon
     * shows and the buttons offer Deny, Link Patient and Accept New Patient.
     */
    private boolean isPatientAddedRequest = false;
    private ImageView imgPatientAdded;
    private TextView tvDispensedName, tvPatientName;
    private TextView tvProviderName;
    private TextView tvDispensedSig, tvDispensedSupply, tvDispensedPharmacyNotes, tvDispensedValue, tvDispensedRefill;
    private TextView tvPatientDOB, tvMRN, tvPatientPhone, tvPatientVitals, tvPatientAddress, mSourcePatLinkTv;
    private TextView tvProviderEmail, tvProviderFax, tvProviderNpi, tvProviderAddress;
    private TextView tvProviderPhone;
    private TextView mSourcePrescLinkTv;
    private TextView tvPharmacyName, tvPharmacyAddress, tvPharmacyPhone, tvPharmacyFax, mPharmTypeTv;
    private TextView tvDateWritten, tvDateFilled, tvDispenseSubstitution, mRouteTv;
    private TextView mRequestedOnTv;
    private TextView mPrescMedLinkTv;
    private TextView mRecievedAsTv;
    private Button leftBtn, centerBtn, rightBtn;
    private View mParentView;
    private LinearLayout rlParentView, llPatientPanel, llProviderPanel, llPharmacyPanel, llOldPatientPanel;
    private ERXService erxService;
    /**
     * Filled from the arguments in onCreate. The dialog, the listeners and all the id getters read
     * from it, and acceptNewPatientClickListener also writes the pharmacy id onto its
     * sourcePatient.
     */
    private RefillRequestModel.RxRequestQueueItem mSelectedRefill;
    /**
     * Text shown in an information dialog when the patient-added icon is tapped; an empty value
     * makes the tap do nothing.
     */
    private String mFlagMessage = NONE;
    /**
     * Tag name from the arguments. A blank value gives an action-bar title in onStart, and the
     * value is also passed to MedUtil when an EPCS signup URL comes back.
     */
    private String mDirection;
    /**
     * Used for Modify and Respond. It stores the refill in ERXUtils.reFillReqData so the edit flow
     * can reach it, then opens that flow with the mapped medication, the request patient and the
     * request rcopia id.
     */
    private final View.OnClickListener respondClickListener = (v) -> {
        String patientId = mSelectedPatient != null && mSelectedPatient.pid != null ? mSelectedPatient.pid : mSelectedRefill.rcopiaId;
        ERXUtils.reFillReqData = mSelectedRefill;
        ERXUtils.invokeEditMedForRefill(getAct(), "direction_rx_refill", ERXUtils.getMappedErxMedObj(mSelectedRefill), mSelectedRefill.patient, mSelectedRefill.rcopiaId, false);


    };

    /**
     * Opens the shared dialog in deny mode. The patient's rcopia id, or NONE when there is no
     * patient, becomes the id argument, and the request id argument is always NONE.
     */
    private final View.OnClickListener denyClickListener = (v) -> {
        showDenyRequestDialog(mSelectedRefill.patient != null ? mSelectedRefill.patient.rcopiaId : NONE, NONE, true);
    };

    /**
     * Same dialog in accept mode. The patient rcopia id passed here is what acceptRefillRequest
     * later receives as its first argument.
     */
    private final View.OnClickListener acceptClickListener = (v) -> {
        showDenyRequestDialog(mSelectedRefill.patient != null ? mSelectedRefill.patient.rcopiaId : NONE, NONE, false);
    };
    /**
     * Only wired for EPCS requests, as Sign & Complete. It sends and approves the new medication
     * id for the request's patient and reports to sendApproveCallBack.
     */
    private final View.OnClickListener epcsClickListener = (v) ->
            new ERXService(getAct()).sendAndApproveMedication(ERXUtils.getPid(mSelectedRefill.patient), mSelectedRefill.newDsMedId, mSelectedRefill.rcopiaId, "", NONE, NONE, new CallBack(this, "sendApproveCallBack"), true);

    /**
     * Needs the ERX ACL flag refillAcceptNewPatient to equal 1; any other value, or a missing ERX
     * entry, only shows a toast.
     */
    private final View.OnClickListener acceptNewPatientClickListener = (v) ->
    {
        if (GlobalACLModel.getInstance().getErx() != null && GlobalACLModel.getInstance().getErx().refillAcceptNewPatient == 1) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Do you want to accept new Patient?", new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int index) {
                    // Index 0 is the confirming choice of the confirmation dialog; every other
                    // index leaves without a request.
                    if (index == 0) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("request_id", getRcopiaId());
                            obj.put("patient_rcopia_id", getPatRcopiaId());
                            obj.put("provider_rcopia_id", getSoureProvRcopiaId());
                            // The source patient object is added only when present. Before it is
                            // serialized it gets the request pharmacy's rcopia id, which changes
                            // the shared refill model itself.
                            if (isValidData() && mSelectedRefill.sourcePatient != null) {
                                if (mSelectedRefill.pharmacy != null) {
                                    mSelectedRefill.sourcePatient.pharmRcopiaId = TextUtils.getValidText(mSelectedRefill.pharmacy.rcopiaId);
                                }
                                obj.put("patient_obj", GsonUtil.getJSONObj(mSelectedRefill.sourcePatient));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        erxService = new ERXService(getAct());
                        // The request patient's rcopia id goes as the first argument, or NONE
                        // without a patient. The reply reaches acceptNewPatientCallBack, which
                        // pops the screen on a valid code.
                        erxService.acceptNewPatient(isValidData() && mSelectedRefill.patient != null ? mSelectedRefill.patient.rcopiaId : NONE, mSelectedRefill.rcopiaId, obj, new CallBack(RefillRequestDetailFragment.this, "acceptNewPatientCallBack"), true);
                    }
                }
            });
        } else {
            showToast("Not enough permissions to accept new patient.");
        }
    };
    /**
     * Needs refillChangePatient equal to 1 in the ERX ACL; when allowed it pushes the patient
     * selection screen for this refill with no extra argument.
     */
    private final View.OnClickListener searchPatientClickListener = (v) -> {
        if (GlobalACLModel.getInstance().getErx() != null && GlobalACLModel.getInstance().getErx().refillChangePatient == 1) {
            pushScreen(RefillPatientSelectionFragment.newInstance(mSelectedRefill, null));
        } else {
            showToast("Not enough permissions to change patient. ");
        }
    };
    /**
     * Refill status chosen in the accept dialog. It stays null until a status with a data item is
     * chosen, and it is not cleared when the dialog is opened again.
     */
    MedicationFormList.KeyValData mRefillStatus;
    /**
     * Dialog state, reset each time showDenyRequestDialog opens. mSelectedCode holds the denial
     * code or the approved dispensing count, and option names the action OK will run: "NewRx",
     * "Deny" or "Accept".
     */
    String mSelectedCode = NONE, option = NONE;

    public RefillRequestDetailFragment() {
    }

    /**
     * Packs the queue item as a Serializable, so it must be serializable to survive the Bundle,
     * along with the flag message and the tag name.
     */
    public static RefillRequestDetailFragment newInstance(RefillRequestModel.RxRequestQueueItem selectedRefill, String tagName, String flagMessage) {
        RefillRequestDetailFragment refillRequestDetailFragment = new RefillRequestDetailFragment();
        Bundle argument = new Bundle();
        argument.putSerializable(KEY_REFILL_MODEL, selectedRefill);
        argument.putString(KEY_FLAG_MESSAGE, flagMessage);
        argument.putString("key", tagName);
        refillRequestDetailFragment.setArguments(argument);
        return refillRequestDetailFragment;
    }

    /**
     * Takes the selected patient as it is at creation time; getPatientCallBack later updates
     * AppData, but not this field. Without arguments mSelectedRefill stays null, and initializeUI
     * dereferences it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        erxService = new ERXService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (isValidArgs()) {
            mSelectedRefill = (RefillRequestModel.RxRequestQueueItem) getArguments().getSerializable(KEY_REFILL_MODEL);
            mFlagMessage = getArgStr(KEY_FLAG_MESSAGE);
            mDirection = getArgStr("key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refill_request_detail, container, false);
    }

    /**
     * Order matters here. mAQuery must exist before initializeUI, because every widget lookup goes
     * through it, and mParentView is read when the requested-on dates are filled. The
     * refill-status list loaded last is what the accept dialog checks with isValidRefillStatList.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mParentView = view;
        initializeUI();
        getPatientData();
        getMedicationOptions();
        MedicationFormList.getInstance().loadLists(getAct(), getPatPid(), getRcopiaId());
    }

    @Override
    public void onCustomBackPress() {
        popupBack();
    }

    /**
     * Binds the views and sets the three bottom buttons to 15sp. isPatientAddedRequest is worked
     * out before populateRefillDetails runs, because that method and its helpers read the flag.
     */
    private void initializeUI() {
        tvPatientName = mAQuery.id(R.id.tvPatientName).getTextView();
        tvPatientDOB = mAQuery.id(R.id.tvPatientDOB).getTextView();
        tvPatientAddress = mAQuery.id(R.id.tvPatientAddress).getTextView();
        tvMRN = mAQuery.id(R.id.tvMRN).getTextView();
        tvPatientPhone = mAQuery.id(R.id.tvPatientPhone).getTextView();
        tvPatientVitals = mAQuery.id(R.id.tv_pat_vitals).getTextView();
        mSourcePatLinkTv = mAQuery.id(R.id.tv_source_pat_link).getTextView();
        imgPatientAdded = mAQuery.id(R.id.imgPatientAdded).getImageView();

        tvProviderName = mAQuery.id(R.id.tvProviderName).getTextView();
        tvProviderAddress = mAQuery.id(R.id.tvProviderAddress).getTextView();
        tvProviderPhone = mAQuery.id(R.id.tvProviderPhone).getTextView();
        tvProviderEmail = mAQuery.id(R.id.tvProviderEmail).getTextView();
        tvProviderFax = mAQuery.id(R.id.tvProviderFax).getTextView();
        tvProviderNpi = mAQuery.id(R.id.tvProviderNpi).getTextView();
        mSourcePrescLinkTv = mAQuery.id(R.id.tv_source_prescriber_link).getTextView();

        tvPharmacyName = mAQuery.id(R.id.tvPharmacyName).getTextView();
        tvPharmacyAddress = mAQuery.id(R.id.tvPharmacyAddress).getTextView();
        tvPharmacyPhone = mAQuery.id(R.id.tvPharmacyPhone).getTextView();
        tvPharmacyFax = mAQuery.id(R.id.tvPharmacyFax).getTextView();
        tvDispensedName = mAQuery.id(R.id.tvDispensedName).getTextView();
        mRecievedAsTv = mAQuery.id(R.id.tvReceivedAs).getTextView();
        tvDateWritten = mAQuery.id(R.id.tvDateWritten).getTextView();
        tvDateFilled = mAQuery.id(R.id.tvDateLastFilled).getTextView();
        tvDispenseSubstitution = mAQuery.id(R.id.tvDispensedSubtitution).getTextView();
        tvDispensedSig = mAQuery.id(R.id.tvDispenseSig).getTextView();
        tvDispensedSupply = mAQuery.id(R.id.tvDispensedSupply).getTextView();
        tvDispensedPharmacyNotes = mAQuery.id(R.id.tvDispensedPharmacyNotes).getTextView();
        mPharmTypeTv = mAQuery.id(R.id.tv_pharmacy_type).getTextView();
        tvDispensedValue = mAQuery.id(R.id.tvDispenseValue).getTextView();
        mRouteTv = mAQuery.id(R.id.tv_route).getTextView();
        mRequestedOnTv = mAQuery.id(R.id.tv_requested_on).getTextView();
        mPrescMedLinkTv = mAQuery.id(R.id.tv_presc_med_link).getTextView();
        tvDispensedRefill = mAQuery.id(R.id.tvDispensedRefill).getTextView();


        rlParentView = (LinearLayout) mAQuery.id(R.id.rlParentView).getView();
        llPatientPanel = (LinearLayout) mAQuery.id(R.id.llPatientPanel).getView();
        llProviderPanel = (LinearLayout) mAQuery.id(R.id.llProviderPanel).getView();
        llPharmacyPanel = (LinearLayout) mAQuery.id(R.id.llPharmacyPanel).getView();
        llOldPatientPanel = (LinearLayout) mAQuery.id(R.id.llOldPatientPanel).getView();

        leftBtn = mAQuery.id(R.id.btn_bottom_left).getButton();
        centerBtn = mAQuery.id(R.id.btn_bottom_center).getButton();
        rightBtn = mAQuery.id(R.id.btn_bottom_right).getButton();

        leftBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        centerBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        isPatientAddedRequest = isValidFPatAddReq();
        populateRefillDetails();
    }

    /**
     * A linked patient always gives false. Otherwise the result is the opposite of
     * isValidPatRecopId, so a request patient with rcopia id "123" gives false, and a missing
     * patient or a blank id gives true.
     */
    private boolean isValidFPatAddReq() {
        if (mSelectedRefill.linkedPatient != null) {
            return false;
        }
        return !isValidPatRecopId();
    }

    private boolean isValidPatRecopId() {
        return isValidData() && mSelectedRefill.patient != null && TextUtils.isTextValid(mSelectedRefill.patient.rcopiaId);
    }

    /**
     * The method name matches the string in the CallBack built by acceptNewPatientClickListener.
     * The general message is always shown as a toast, but the screen is popped only when the
     * general code is valid.
     */
    public void acceptNewPatientCallBack(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(Constants.getGeneralCode()))
            popupBack();

    }

    /**
     * Fills every panel, then lays out the buttons. A non-empty permission warning then overrides
     * the left button by hiding it. For non-EPCS requests the warning lookup reads
     * sigDispensed.drug.schedule directly, so both must be present.
     */
    private void populateRefillDetails() {
        rlParentView.setVisibility(View.VISIBLE);
        RxSigModel sigDispensed = mSelectedRefill.rxSig != null ? mSelectedRefill.rxSig : null;
        populateDispensedDetails();
        populateRequestPatientDetails();
        populateRequestProviderDetails();
        populatePharmacyDetails();

        // Receives the opposite of isPatientAddedRequest, so a request whose patient still needs
        // accepting or linking gets the patient-added button set.
        if (isValidForActions()) {
            updateBottomBtns(!isPatientAddedRequest);
        }

        // EPCS requests skip the warning entirely, which keeps their Sign & Complete button
        // visible.
        String msg = isEPCS() ? NONE : RefillRequestListFragment.getWarnMsg(mSelectedRefill.medPermModel, mSelectedRefill.sigDispensed.drug.schedule);
        if (TextUtils.isValidValues(msg)) {
            showView(mAQuery, R.id.tv_perm_msg);
            mAQuery.id(R.id.tv_perm_msg).text(msg);
            goneViews(leftBtn);
        } else {
            // The left button is hidden first and shown again only when actions are allowed, so a
            // request without the action flag never shows it.
            leftBtn.setVisibility(View.GONE);
            goneView(mAQuery, R.id.tv_perm_msg);
            if (isValidForActions()) {
                showViews(leftBtn);
            }
        }
    }

    private void checksToShowHideBottomBtn(boolean isPatientAddedRequest, RxSigModel rxSigModel) {
        if (rxSigModel == null || rxSigModel.drug == null || !TextUtils.isAnyValidValues(rxSigModel.drug.schedule)) {
            return;
        }
        boolean isNonControl = !rxSigModel.drug.schedule.contains("non");
        if (isPatientAddedRequest) {
            if (isNonControl) {
                centerBtn.setVisibility(View.GONE);
                if (isValidForActions()) {
                    showViews(leftBtn, rightBtn);
                    leftBtn.setText("Search Patient");
                    centerBtn.setText(ACCEPT_NEW_PATIENT);
                    rightBtn.setText("Respond");

                    leftBtn.setOnClickListener(searchPatientClickListener);
                    centerBtn.setOnClickListener(acceptNewPatientClickListener);
                    rightBtn.setOnClickListener(respondClickListener);
                }
            } else {
                if (isValidForActions()) {
                    showViews(leftBtn, centerBtn, rightBtn);
                    leftBtn.setText(LINK_PATIENT);
                    centerBtn.setText(ACCEPT_NEW_PATIENT);
                    rightBtn.setText("Deny");

                    leftBtn.setOnClickListener(searchPatientClickListener);
                    centerBtn.setOnClickListener(acceptNewPatientClickListener);
                    rightBtn.setOnClickListener(denyClickListener);
                }
            }

        } else {
            if (isNonControl) {
                leftBtn.setVisibility(View.GONE);
                centerBtn.setVisibility(View.GONE);
                if (isValidForActions()) {
                    showViews(rightBtn);
                    rightBtn.setText("Respond");
                    rightBtn.setOnClickListener(respondClickListener);
                }
            } else {
                rightBtn.setVisibility(View.GONE);
                if (isValidForActions()) {
                    showViews(leftBtn, centerBtn);
                    leftBtn.setText("Accept");
                    centerBtn.setText("Deny");
                    leftBtn.setOnClickListener(acceptClickListener);
                    centerBtn.setOnClickListener(denyClickListener);
                }
            }
        }
    }

    /**
     * For an EPCS request only the left button is shown and wired; the center and right buttons
     * keep whatever visibility the layout gave them. Otherwise all three are shown. A true
     * argument gives Accept, Modify and Deny, and a patient-added request gets Accept New Patient,
     * Link Patient and Deny from left to right.
     */
    private void updateBottomBtns(boolean isValidRcopia) {
        if (isValidForActions()) {
            if (isEPCS()) {
                showViews(leftBtn);
                setBtnTextClick(leftBtn, "Sign & Complete", epcsClickListener);
            } else {
                showViews(leftBtn, centerBtn, rightBtn);
                if (isValidRcopia) {
                    setDefaultBtnsActions();
                } else {
                    if (isPatientAddedRequest) {
                        setBtnTextClick(rightBtn, "Deny", denyClickListener);
                        // These two get the neutral button colour, while setDefaultBtnsActions
                        // tints the same buttons orange and blue. Each layout therefore sets its
                        // own tint rather than relying on the drawable's previous state.
                        rightBtn.getBackground().setColorFilter(getColor(com.zaltero.uiextensions.R.color.button_normal_color), PorterDuff.Mode.SRC_IN);

                        setBtnTextClick(centerBtn, LINK_PATIENT, searchPatientClickListener);
                        centerBtn.getBackground().setColorFilter(getColor(com.zaltero.uiextensions.R.color.button_normal_color), PorterDuff.Mode.SRC_IN);

                        setBtnTextClick(leftBtn, ACCEPT_NEW_PATIENT, acceptNewPatientClickListener);
                    } else {
                        setDefaultBtnsActions();
                    }
                }
            }

        }
    }

    /**
     * Accept and Deny both open showDenyRequestDialog, in its two modes. Modify shares the respond
     * listener with the edit-medication flow.
     */
    private void setDefaultBtnsActions() {
        setBtnTextClick(leftBtn, "Accept", acceptClickListener);
        setBtnTextClick(centerBtn, "Modify", respondClickListener);
        centerBtn.getBackground().setColorFilter(getColor(com.zaltero.uiextensions.R.color.modify_orange), PorterDuff.Mode.SRC_IN);

        setBtnTextClick(rightBtn, "Deny", denyClickListener);
        rightBtn.getBackground().setColorFilter(getColor(com.zaltero.uiextensions.R.color.deny_blue), PorterDuff.Mode.SRC_IN);

    }

    private void setBtnTextClick(Button btn, String title, View.OnClickListener listener) {
        btn.setText(title);
        btn.setOnClickListener(listener);
    }

    /**
     * Every branch that shows or wires an action button checks this. A false or absent
     * isShowActBtn string therefore leaves the request as read-only detail.
     */
    private boolean isValidForActions() {
        return isValidData() && TextUtils.getBoolFromStr(mSelectedRefill.isShowActBtn);
    }

    /**
     * Gives the dialog its preselected dispensing count. A missing sigDispensed gives NONE, so OK
     * only shows the "select a refill number" toast until a value is picked.
     */
    private String getRequestedRefills() {
        return isValidData() && mSelectedRefill.sigDispensed != null ? mSelectedRefill.sigDispensed.refills : NONE;
    }

    /**
     * The next three helpers supply the patient pid, the drug brand name and the drug rcopia id
     * for the interaction check run before an accept. Each falls back to NONE when the nested
     * object is missing.
     */
    private String getValidPid() {
        return mSelectedRefill.patient != null ? mSelectedRefill.patient.pid : NONE;
    }

    private String getValidBrandName() {
        return mSelectedRefill.sigDispensed != null && mSelectedRefill.sigDispensed.drug != null ? TextUtils.getValidText(mSelectedRefill.sigDispensed.drug.brandName) : NONE;
    }

    private String getValidRcopiaId() {
        return mSelectedRefill.sigDispensed != null && mSelectedRefill.sigDispensed.drug != null ? TextUtils.getValidText(mSelectedRefill.sigDispensed.drug.rcopiaId) : NONE;
    }

    /**
     * Without sigDispensed the method returns at once, leaving every dispensed view as the layout
     * defines it. Each optional line below is shown only when its text is valid and hidden
     * otherwise, so no empty labels appear.
     */
    private void populateDispensedDetails() {
        if (mSelectedRefill.sigDispensed == null) {
            return;
        }
        RxSigModel sigDispensed = mSelectedRefill.sigDispensed;
        ERXUtils.setRxMedName(mSelectedRefill.sigDispensed, tvDispensedName, Color.BLACK, Color.RED, NONE);

        // Checks sourceDrug for null but calls isEmpty on sourceDrugDesc directly, so that
        // description must be non-null whenever sourceDrug is present.
        if (sigDispensed.sourceDrug != null && !sigDispensed.sourceDrug.sourceDrugDesc.isEmpty()) {
            TextUtils.setLabelText(mRecievedAsTv, "Received As: ", sigDispensed.sourceDrug.sourceDrugDesc);
        }
        if (TextUtils.isTextValid(sigDispensed.writtenDate)) {
            tvDateWritten.setText(TextUtils.getDifferentFontText("Date Written: ", sigDispensed.writtenDate));
        }
        if (TextUtils.isTextValid(sigDispensed.lastFillDate)) {
            tvDateFilled.setText(TextUtils.getDifferentFontText("Last Filled: ", sigDispensed.lastFillDate));
        }
        tvDispenseSubstitution.setVisibility(View.VISIBLE);
        // Only a non-null value other than "Y" reads as Not Allowed. Null, "Y" or "y" all show
        // Allowed, and "N" shows Not Allowed.
        if (sigDispensed.isSubsPermit != null && !sigDispensed.isSubsPermit.equalsIgnoreCase("Y")) {
            tvDispenseSubstitution.setText(TextUtils.getDifferentFontText("Substitution: ", "Not Allowed"));
        } else {
            tvDispenseSubstitution.setText(TextUtils.getDifferentFontText("Substitution: ", "Allowed"));
        }
        if (TextUtils.isTextValid(sigDispensed.patNotes)) {
            tvDispensedSig.setVisibility(View.VISIBLE);
            tvDispensedSig.setText(TextUtils.getDifferentFontText("Sig: ", sigDispensed.patNotes));
        } else {
            tvDispensedSig.setVisibility(View.GONE);
        }

        if (TextUtils.isTextValid(sigDispensed.duration)) {
            tvDispensedSupply.setVisibility(View.VISIBLE);
            // The duration is taken as a day count, so "30" is shown as "Supply: 30 Days".
            tvDispensedSupply.setText(TextUtils.getDifferentFontText("Supply: ", sigDispensed.duration + " Days"));
        } else {
            tvDispensedSupply.setVisibility(View.GONE);
        }
        if (TextUtils.isTextValid(sigDispensed.comments)) {
            tvDispensedPharmacyNotes.setVisibility(View.VISIBLE);
            tvDispensedPharmacyNotes.setText(TextUtils.getDifferentFontText("Comments From Pharmacy: ", sigDispensed.comments));
        } else {
            tvDispensedPharmacyNotes.setVisibility(View.GONE);
        }
        if (TextUtils.isTextValid(sigDispensed.quantity)) {
            tvDispensedValue.setVisibility(View.VISIBLE);
            // Quantity and unit are joined by a space, so a quantity of "60" is followed by the
            // unit text, or whatever getFormatTextNA gives for a missing unit.
            tvDispensedValue.setText(TextUtils.getDifferentFontText("Dispense: ", TextUtils.getValidText(sigDispensed.quantity) + " " + TextUtils.getFormatTextNA(sigDispensed.quantityUnit)));
        } else {
            tvDispensedValue.setVisibility(View.GONE);
        }
        if (sigDispensed.drug != null && TextUtils.isTextValid(sigDispensed.drug.route)) {
            mRouteTv.setVisibility(View.VISIBLE);
            mRouteTv.setText(TextUtils.getDifferentFontText("Route: ", TextUtils.getValidText(sigDispensed.drug.route)));
        } else {
            mRouteTv.setVisibility(View.GONE);
        }

        if (mSelectedRefill.creationDate != null) {
            mRequestedOnTv.setVisibility(View.VISIBLE);
            // The label carries an empty value. The dates themselves go as HTML into the separate
            // tv_requested_on_values view, built by getAllDates.
            mRequestedOnTv.setText(TextUtils.getDifferentFontText("Requested On: ", NONE, false));
            TextUtils.setItemLabelHtmlText(mParentView, R.id.tv_requested_on_values, getAllDates(mSelectedRefill.creationDate));
        } else {
            mRequestedOnTv.setVisibility(View.GONE);
        }

        // The link opens the prescribed medication (rxSig) in a dialog, as against the dispensed
        // one shown above, and is hidden when there is no rxSig.
        RxSigModel rxSigModel = mSelectedRefill.rxSig != null ? mSelectedRefill.rxSig : null;
        if (rxSigModel != null) {

            mPrescMedLinkTv.setOnClickListener(v -> {
                MedDispensedDialogFragment.getInstance(rxSigModel, NONE, NONE, "Prescribed Medication Details").show(getAct().getSupportFragmentManager(), MedDispensedDialogFragment.class.getName());
            });

        } else {
            mPrescMedLinkTv.setVisibility(View.GONE);
        }
        // sigDispensed is known to be non-null past the early return, so the label shows its
        // refills text.
        if (sigDispensed.refills != null) {
            tvDispensedRefill.setVisibility(View.VISIBLE);
            tvDispensedRefill.setText(TextUtils.getDifferentFontText("Refills: ", mSelectedRefill.sigDispensed != null ? TextUtils.getValidText(mSelectedRefill.sigDispensed.refills) : null + NONE));
        } else {
            tvDispensedRefill.setVisibility(View.GONE);
        }


    }


    /**
     * The patient panel shows only when the request has a patient, and the source-patient link is
     * wired separately after it. Name, sex, date of birth and age come from RxPatient helpers,
     * with SPACE between the formatted sex/DOB and the age.
     */
    private void populateRequestPatientDetails() {
        if (mSelectedRefill.patient != null) {
            RxPatient patient = mSelectedRefill.patient;
            llPatientPanel.setVisibility(View.VISIBLE);
            if (isPatientAddedRequest) {
                imgPatientAdded.setVisibility(View.VISIBLE);
            } else {
                imgPatientAdded.setVisibility(View.GONE);
            }
            tvPatientName.setText(patient.getFullNameWithTitle());
            TextUtils.setLabelText(tvPatientDOB, NONE, patient.getFormattedSexDob() + SPACE + patient.age);
            tvMRN.setVisibility(View.GONE);
            if (patient.mrn != null && !patient.mrn.isEmpty()) {
                tvMRN.setText(TextUtils.getDifferentFontText("MRN: ", patient.mrn));
            }
            tvPatientPhone.setVisibility(View.GONE);
            TextUtils.setLabelText(tvPatientPhone, "Home Phone: ", patient.homePhone);
            // Address parts are joined with ", " only when present. For example, "12 Main St",
            // "Springfield", a blank state and "10001" give "12 Main St, Springfield, 10001".
            String patientAddress = NONE;
            if (TextUtils.isTextValid(patient.address1)) {
                patientAddress = patient.address1;
            }
            if (patient.city != null && !patient.city.isEmpty()) {
                patientAddress += ", " + patient.city;
            }
            if (patient.state != null && !patient.state.isEmpty()) {
                patientAddress += ", " + patient.state;
            }
            if (TextUtils.isTextValid(patient.zip)) {
                patientAddress += ", " + patient.zip;
            }
            tvPatientAddress.setText(TextUtils.getDifferentFontText("Address: ", patientAddress));
            // Tapping the patient-added icon shows mFlagMessage, and only when it is not empty;
            // the icon is visible only for patient-added requests.
            imgPatientAdded.setOnClickListener((v) -> {
                if (!mFlagMessage.isEmpty()) {
                    DialogUtil.showInformationDialog(getAct(), "Information!", mFlagMessage, (position -> {
                    }));
                }
            });

            if (mSelectedRefill.patient != null) {
                String vitals = mSelectedRefill.patient.getPatientObservations();
                // Vitals are hidden first and shown again only when the observations string is
                // valid. The string is rendered as HTML through TextUtils.fromHtml.
                goneViews(tvPatientVitals);
                if (TextUtils.isValidValues(vitals)) {
                    tvPatientVitals.setText(TextUtils.fromHtml(vitals));
                    showViews(tvPatientVitals);
                }
            }


        } else {
            llPatientPanel.setVisibility(View.GONE);
        }

        // The link text and listener are set only when a source patient exists. Otherwise the view
        // keeps its layout text and has no click action.
        if (mSelectedRefill.sourcePatient != null) {
            mSourcePatLinkTv.setText((CharSequence) "View Source Patient Details");

            mSourcePatLinkTv.setOnClickListener(v -> {
                PatientDetailDialogFragment.getInstance(mSelectedRefill.sourcePatient, "Source Patient Details").show(getAct().getSupportFragmentManager(), MedDispensedDialogFragment.class.getName());
            });

        }
    }


    /**
     * The panel is shown when sourceProvider exists, but every field below is read from provider,
     * so both are expected together. Name parts are joined by single spaces, so "Dr", "Jane",
     * "Doe" and a blank suffix give "Dr Jane Doe".
     */
    private void populateRequestProviderDetails() {
        if (mSelectedRefill.sourceProvider != null) {
            llProviderPanel.setVisibility(View.VISIBLE);
            RxProvider provider = mSelectedRefill.provider;
            String providerName = NONE;
            if (provider.prefix != null && !provider.prefix.isEmpty()) {
                providerName = provider.prefix;
            }
            if (provider.fName != null && !provider.fName.isEmpty()) {
                if (providerName.isEmpty()) {
                    providerName = provider.fName;
                } else {
                    providerName = providerName + " " + provider.fName;
                }
            }
            if (provider.lName != null && !provider.lName.isEmpty()) {
                providerName = providerName + " " + provider.lName;
            }
            if (provider.suffix != null && !provider.suffix.isEmpty()) {
                providerName = providerName + " " + provider.suffix;
            }
            tvProviderName.setText(providerName);
            if (provider.email != null && !provider.email.isEmpty()) {
                tvProviderEmail.setText(TextUtils.getDifferentFontText("Email: ", provider.email));
            }
            // Fax and home phone pass through ERXUtils.getFormattedPhoneNumber before display.
            // Email and NPI are shown as received.
            TextUtils.setLabelText(tvProviderFax, "Fax: ", ERXUtils.getFormattedPhoneNumber(getAct(), provider.fax));
            TextUtils.setLabelText(tvProviderNpi, "NPI: ", provider.npi);
            String providerAddress = NONE;
            if (TextUtils.isTextValid(provider.address1)) {
                providerAddress = provider.address1;
            }
            if (provider.city != null && !provider.city.isEmpty()) {
                providerAddress += ", " + provider.city;
            }
            if (provider.state != null && !provider.state.isEmpty()) {
                providerAddress += ", " + provider.state;
            }
            if (TextUtils.isTextValid(provider.zip)) {
                providerAddress += ", " + provider.zip;
            }
            TextUtils.setLabelText(tvProviderAddress, "Address: ", providerAddress);

            if (TextUtils.isTextValid(provider.homePhone)) {
                TextUtils.setLabelText(tvProviderPhone, "Home Phone: ", ERXUtils.getFormattedPhoneNumber(getAct(), provider.homePhone));
            }

        } else {
            llProviderPanel.setVisibility(View.GONE);
        }
        // The source-prescriber link is wired whether or not a source provider exists, and the
        // dialog is handed sourceProvider as it stands.
        mSourcePrescLinkTv.setOnClickListener(v -> {
            RxProviderDetailDialogFragment.getInstance(mSelectedRefill.sourceProvider).show(getAct().getSupportFragmentManager(), RxProviderDetailDialogFragment.class.getName());
        });

    }

    /**
     * The pharmacy panel follows the same pattern as the patient panel: hidden without a pharmacy,
     * and the address joined with ", " only from non-empty parts.
     */
    private void populatePharmacyDetails() {
        if (mSelectedRefill.pharmacy != null) {
            RxPharmacy pharmacy = mSelectedRefill.pharmacy;
            llPharmacyPanel.setVisibility(View.VISIBLE);
            if (pharmacy.name != null) {
                tvPharmacyName.setText(pharmacy.name);
            }
            String pharmacyAddress = NONE;
            if (pharmacy.address1 != null && !pharmacy.address1.isEmpty()) {
                pharmacyAddress = pharmacy.address1;
            }
            if (pharmacy.city != null && !pharmacy.city.isEmpty()) {
                pharmacyAddress += ", " + pharmacy.city;
            }
            if (pharmacy.state != null && !pharmacy.state.isEmpty()) {
                pharmacyAddress += ", " + pharmacy.state;
            }
            if (pharmacy.zip != null && !pharmacy.zip.isEmpty()) {
                pharmacyAddress += ", " + pharmacy.zip;
            }
            tvPharmacyAddress.setText(TextUtils.getDifferentFontText("Address: ", pharmacyAddress));
            TextUtils.setLabelText(tvPharmacyPhone, "Phone: ", pharmacy.phone);
            TextUtils.setLabelText(tvPharmacyFax, "Fax: ", pharmacy.fax);
            TextUtils.setLabelText(mPharmTypeTv, "Type: ", pharmacy.pharmTypes);

        } else {
            llPharmacyPanel.setVisibility(View.GONE);
        }

    }

    private void populateOldPatientDetails() {
        if (mSelectedRefill.sourcePatient != null) {
            RxPatient prevPatient = mSelectedRefill.sourcePatient;
            llOldPatientPanel.setVisibility(View.VISIBLE);
            String patientName = TextUtils.getValidText(prevPatient.fullName);
            if (!TextUtils.isTextValid(patientName)) {
                if (prevPatient.prefix != null && !prevPatient.prefix.isEmpty()) {
                    patientName = prevPatient.prefix;
                }
                if (TextUtils.isTextValid(prevPatient.fName)) {
                    if (patientName.isEmpty()) {
                        patientName = prevPatient.fName;
                    } else {
                        patientName = patientName + " " + prevPatient.fName;
                    }
                }
                if (TextUtils.isTextValid(prevPatient.lName)) {
                    patientName = patientName + " " + prevPatient.lName;
                }
                if (prevPatient.suffix != null && !prevPatient.suffix.isEmpty()) {
                    patientName = patientName + " " + prevPatient.suffix;
                }
            }
            mAQuery.id(R.id.tvOldPatientName).text(patientName);

            String sex = NONE;
            if (TextUtils.isTextValid(prevPatient.sex)) {
                sex = prevPatient.sex;
            }
            String dob = NONE;
            if (prevPatient.dob != null && !prevPatient.dob.isEmpty()) {
                dob = TextUtils.getValidText(prevPatient.dob);
            }
            String age = NONE;
            if (prevPatient.age != null && !prevPatient.age.isEmpty()) {
                age = prevPatient.age;
            }
            mAQuery.id(R.id.tvOldPatientDOB).text(sex + ", " + dob + " (" + age + ")");

            ((AQuery) mAQuery.id(R.id.tvOldPatientPhone)).gone();
            if (TextUtils.isTextValid(prevPatient.homePhone)) {
                mAQuery.id(R.id.tvOldPatientPhone).text(TextUtils.getDifferentFontText("Home Phone: ", ERXUtils.getFormattedPhoneNumber(getAct(), prevPatient.homePhone)));
            }
            String patientAddress = NONE;
            if (TextUtils.isTextValid(prevPatient.address1)) {
                patientAddress = prevPatient.address1;
            }
            if (prevPatient.city != null && !prevPatient.city.isEmpty()) {
                patientAddress += ", " + prevPatient.city;
            }
            if (prevPatient.state != null && !prevPatient.state.isEmpty()) {
                patientAddress += ", " + prevPatient.state;
            }
            if (TextUtils.isTextValid(prevPatient.zip)) {
                patientAddress += ", " + prevPatient.zip;
            }
            mAQuery.id(R.id.tvOldPatientAddress).text(TextUtils.getDifferentFontText("Address: ", patientAddress));

        } else {
            llOldPatientPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A blank mDirection sets an action-bar title. Any other direction sets the text below the
     * title bar instead.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!TextUtils.isTextValid(mDirection)) {
            setActionBarTitle("Refill Details", null, false);
        } else {
            setTitleBarBelowText("Refill Details");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private float getFloatValue(String value) {

        return value != null && !value.isEmpty() ? Float.parseFloat(value) : 0.0f;
    }

    /**
     * Builds one dialog for both deny and accept. The state fields are cleared on entry so a
     * previous dialog's code or option cannot carry over. The spinners write mSelectedCode and
     * mRefillStatus, and OK reads them together with option to choose the request. The id argument
     * is used only on the accept path, and requestId only on the NewRx path.
     */
    private void showDenyRequestDialog(final String id, final String requestId, boolean isDeny) {
        mSelectedCode = NONE;
        option = NONE;
        final Dialog dialog = new Dialog(getAct());
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        // Alpha 5 out of 255 makes the black background almost transparent.
        colorDrawable.setAlpha(5);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.setContentView(R.layout.dialog_deny_request);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.gravity = Gravity.CENTER;
        final EditText etComments;
        MaterialSpinner spinnerReason;
        etComments = (EditText) dialog.findViewById(R.id.etComments);
        TextView txtNewERXLabel = (TextView) dialog.findViewById(R.id.txtNewERXLabel);
        final TextView tvCounter = (TextView) dialog.findViewById(R.id.txt_counter);

        TextView tvHeading = (TextView) dialog.findViewById(com.zaltero.uiextensions.R.id.tv_heading);
        TextView tvScreenTitle = (TextView) dialog.findViewById(R.id.tvRefillTitle);
        String msg = NONE;
        etComments.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // This shows how many of 70 characters remain, e.g. 12 typed gives "(58 characters
                // left)". The field's maxLength caps the input at 70, so the count stops at 0.
                tvCounter.setText("(" + (70 - s.toString().length()) + " characters left)");

            }
        });

        if (isDeny) {
            tvHeading.setText("(Optional) Provide any comments as to why the refill was denied:");
            dialog.findViewById(R.id.sp_refill_status).setVisibility(View.GONE);
            tvScreenTitle.setText("Deny Refill Request");
            // The denial reasons come from the RefillRequestModel singleton, so its response data
            // and denialCodes list must already be loaded before Deny is tapped.
            spinnerReason = SpinnerUtil.getCustomSpinnerForDialogObject(getAct(), dialog, "Reason", R.id.spinnerReason, true);
            ArrayList<RefillRequestModel.DenialCode> mDenialCodes = new ArrayList<>();
            new RefillRequestModel.DenialCode();
            mDenialCodes.addAll(RefillRequestModel.getInstance().response.data.denialCodes);

            ArrayList<SpinnerItem> spinnerDenialCodes = new ArrayList<>();
            for (RefillRequestModel.DenialCode data : RefillRequestModel.getInstance().response.data.denialCodes) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.dataItem = data;
                spinnerItem.displayItem.put("title", data.title);
                spinnerDenialCodes.add(spinnerItem);
            }
            SpinnerUtil.setSpinnerAdapter(getAct(), spinnerReason, spinnerDenialCodes, item -> {
                // DNTF switches to the new-prescription route: the comment field, its heading and
                // the counter are hidden, and the NewRx label is shown. Any other code restores
                // them and selects a plain deny.
                mSelectedCode = ((RefillRequestModel.DenialCode) item.dataItem).code;
                //Set the Free Text message
                if (mSelectedCode.equalsIgnoreCase("DNTF")) {
                    etComments.setVisibility(View.GONE);
                    tvHeading.setVisibility(View.GONE);
                    txtNewERXLabel.setVisibility(View.VISIBLE);
                    tvCounter.setVisibility(View.GONE);
                    option = "NewRx";

                } else {
                    etComments.setVisibility(View.VISIBLE);
                    tvHeading.setVisibility(View.VISIBLE);
                    txtNewERXLabel.setVisibility(View.GONE);
                    tvCounter.setVisibility(View.VISIBLE);
                    option = "Deny";
                }


            });
            msg = "Please select a valid reason.";
        } else {
            //Accept
            tvHeading.setText("(Optional) Provide any comments as to why the refill was approved:");
            tvScreenTitle.setText("Accept Refill Request");

            // In accept mode the reason spinner is reused to pick the total number of dispensings
            // approved, filled from the refill_array string resource.
            spinnerReason = SpinnerUtil.getCustomSpinnerForDialogObject(getAct(), dialog, "Total No. of Dispensings Approved", R.id.spinnerReason, true);

            dialog.findViewById(R.id.sp_refill_status).setVisibility(View.VISIBLE);
            MaterialSpinner sp_refill_status = SpinnerUtil.getCustomSpinnerForDialogObject(getAct(), dialog, "Request Fill Status For", R.id.sp_refill_status, false);
            // The status spinner gets items only when the refill-status list loaded in
            // onViewCreated is valid. The "None Requested" entry is put at index 0 with no data
            // item.
            if (MedicationFormList.getInstance().isValidRefillStatList()) {
                ArrayList<SpinnerItem> spinnerList = SpinnerUtil.getSpinnerData(MedicationFormList.getInstance().response.data.medication.refillStatusList);
                spinnerList.add(0, new SpinnerItem(REFILL_STATUS_NONE_REQUESTED, null));
                SpinnerUtil.setSpinnerAdapter(getAct(), sp_refill_status, spinnerList, item -> {
                    mRefillStatus = (MedicationFormList.KeyValData) item.dataItem;
                });
            }
            SpinnerUtil.setSpinnerDefaultData(sp_refill_status, REFILL_STATUS_NONE_REQUESTED);
            TextView txtReason = (TextView) dialog.findViewById(R.id.lblReason);
            // Accept is set before any choice is made, because the accept path has no spinner
            // callback that sets option.
            option = "Accept";
            ArrayList<SpinnerItem> spinnerList = new ArrayList<>();
            for (String data : getAct().getResources().getStringArray(R.array.refill_array)) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.dataItem = data;
                spinnerItem.displayItem.put("title", data);
                spinnerList.add(spinnerItem);
            }
            SpinnerUtil.setSpinnerAdapter(getAct(), spinnerReason, spinnerList, item -> {
                mSelectedCode = (String) item.dataItem;
            });
            // Preselects the request's own refill count, so OK works at once unless that count is
            // empty or "0".
            mSelectedCode = getRequestedRefills();
            SpinnerUtil.setSpinnerDefaultData(spinnerReason, mSelectedCode);
            msg = "Please select a refill number.";
        }

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
        btnSave.setText("OK");
        btnCancel.setOnClickListener((v) -> {
            dialog.dismiss();
        });
        String finalMsg = msg;
        btnSave.setOnClickListener((v) -> {
            // Blocks OK on an empty code or "0". That covers a deny with no reason chosen and an
            // accept of zero dispensings; the dialog stays open and shows the mode-specific
            // message.
            if (mSelectedCode.isEmpty() || mSelectedCode.equalsIgnoreCase("0")) {
                ToastUtil.getInstance().showToastMsg(getAct(), finalMsg);
            } else {
                dialog.dismiss();
                // Clears the six saved medication-search preferences so the search screen starts
                // empty. It then replaces the current fragment and passes along the request
                // patient's pid twice and the typed comments.
                if (option.equalsIgnoreCase("NewRx")) {
                    DocToMeApplication.prefs.setSearchedERX(NONE);
                    DocToMeApplication.prefs.setSearchDrugCode(NONE);
                    DocToMeApplication.prefs.setSearchedERXStrength(NONE);
                    DocToMeApplication.prefs.setSearchedERXDesc(NONE);
                    DocToMeApplication.prefs.setSearchedERXBrand(NONE);
                    DocToMeApplication.prefs.setSearchedERXForm(NONE);

                    BaseActivity.replaceFragmentByTag(getAct(), SearchERXMedicationFragment.newInstance("DIRECTION_REFILL_DENY", mSelectedPatient, null, null, 0,
                            requestId, mSelectedRefill.patient.pid,
                            mSelectedRefill.patient.pid, getRcopiaId(), getProvRcopiaId(), TextUtils.getEditTextString(etComments), ""));

                } else if (option.equalsIgnoreCase("Deny")) {
                    // Appending NONE turns the Editable into a String. The request id and the
                    // provider rcopia id identify what is denied, and the reply reaches
                    // denyRefillCallBack.
                    erxService.denyRefillRequest(null, getRcopiaId(), getProvRcopiaId(), mSelectedCode, etComments.getText() + NONE, new CallBack(RefillRequestDetailFragment.this, "denyRefillCallBack"), true);
                } else if (option.equalsIgnoreCase("Accept")) {
                    // The accept request is sent only from the interaction-check callback, after
                    // ERXUtils.invokeInteractionCheck has run for the dispensed drug and patient.
                    ERXUtils.invokeInteractionCheck(getAct(), getValidRcopiaId(), getValidBrandName(), getValidPid(), () -> {
                        erxService.acceptRefillRequest(id, getRefillStatVal(), getRcopiaId(), getProvRcopiaId(), mSelectedCode, etComments.getText() + NONE, new CallBack(RefillRequestDetailFragment.this, "acceptRefillCallBack"), true);
                    });
                }
            }
        });
        DialogUtil.show(dialog, getAct());
    }


    /**
     * Gives NONE both before any status is chosen and after the None Requested entry, whose data
     * item is null.
     */
    private String getRefillStatVal() {
        return mRefillStatus != null ? mRefillStatus.val : NONE;
    }


    /**
     * Every id getter below uses this guard and returns NONE on a missing refill, or on a missing
     * nested provider or patient.
     */
    private boolean isValidData() {
        return mSelectedRefill != null;
    }

    private String getRcopiaId() {
        return isValidData() ? TextUtils.getValidText(mSelectedRefill.rcopiaId) : NONE;
    }

    /**
     * The source provider and source patient ids feed only the accept-new-patient JSON.
     * getProvRcopiaId, from provider, is sent with deny and accept requests and with the
     * new-prescription search.
     */
    private String getSoureProvRcopiaId() {
        return isValidData() && mSelectedRefill.sourceProvider != null ? TextUtils.getValidText(mSelectedRefill.sourceProvider.rcopiaId) : NONE;
    }

    private String getProvRcopiaId() {
        return isValidData() && mSelectedRefill.provider != null ? TextUtils.getValidText(mSelectedRefill.provider.rcopiaId) : NONE;
    }

    private String getPatRcopiaId() {
        return isValidData() && mSelectedRefill.sourcePatient != null ? TextUtils.getValidText(mSelectedRefill.sourcePatient.rcopiaId) : NONE;
    }

    /**
     * A valid meta section takes priority and opens the controlled-substance signup with its URL,
     * without popping the screen. Only a valid code without such meta shows the message, refreshes
     * the refill count and pops. Any other reply does nothing.
     */
    public void acceptRefillCallBack(Object caller, Object response) {
        AcceptRefillReqModel.getInstance().setList((AcceptRefillReqModel) response);
        if (AcceptRefillReqModel.getInstance().isValidMeta()) {
            MedUtil.invokeControlSubstance(getAct(), "direction_rx_refill", AcceptRefillReqModel.getInstance().response.meta.epcsSignupUrl);
        } else if (ServiceUtil.isValidCode(AcceptRefillReqModel.getInstance().response.code)) {
            showToast(AcceptRefillReqModel.getInstance().response.message);
            PusherUtil.performRefillCountService(getAct());
            popupBack();
        }
    }

    /**
     * The message is shown whatever the result. The refill count is refreshed and the screen
     * popped only when the general code is valid.
     */
    public void denyRefillCallBack(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        showToast(GeneralModel.getInstance().response.message);
        if (ServiceUtil.isGeneralCodeValid()) {
            PusherUtil.performRefillCountService(getAct());
            popupBack();
        }
    }


    /**
     * Falls back to NONE when the request has no patient pid, and still makes the request in that
     * case. The reply goes to getPatientCallBack.
     */
    private void getPatientData() {
        String patientId = NONE;
        if (isValidData() && mSelectedRefill.patient != null && mSelectedRefill.patient.pid != null) {
            patientId = mSelectedRefill.patient.pid;
        }
        new PatientService(getAct()).getPatientById(patientId, new CallBack(this, "getPatientCallBack"), false);
    }

    /**
     * On a valid code with data, stores a clone in AppData as the selected patient and sets its
     * name from getPatientName. mSelectedPatient, captured in onCreate, is not refreshed here.
     */
    public void getPatientCallBack(Object caller, Object response) {

        PatientDetailsModel.getInstance().setList((PatientDetailsModel) response);
        if (ServiceUtil.isValidCode(PatientDetailsModel.getInstance().response.code)) {
            if (PatientDetailsModel.getInstance().response.data != null) {
                AppData.getInstance().setSelectedPatient(PatientDetailsModel.getInstance().response.data.clone());
                AppData.getInstance().getSelectedPatient().setName(AppData.getInstance().getSelectedPatient().getPatientName());
            }
        }

    }

    private void getMedicationOptions() {
        if (!MedicationOptionModel.getInstance().isValidData()) {
            String medId = NONE;
            if (isValidData() && mSelectedRefill.patient != null && mSelectedRefill.patient.pid != null) {
                medId = mSelectedRefill.patient.pid;
            }
        }

    }


    /**
     * Compares status with "pending_changed" and "pending_refill" through
     * TextUtils.areTwoStringEqualIgnoreCase. A true result gives the single Sign & Complete button
     * and skips the warning message.
     */
    private boolean isEPCS() {
        return TextUtils.areTwoStringEqualIgnoreCase(mSelectedRefill.status, "pending_changed", "pending_refill");
    }

    /**
     * On a valid code the screen stays as it is unless the meta carries a signup URL, which opens
     * the controlled-substance flow with mDirection. Error code 3 opens the agreement popup, and
     * any other code shows the message as HTML on the main activity.
     */
    public void sendApproveCallBack(Object caller, Object response) {
        SendPrescriptionModel.getInstance().setList((SendPrescriptionModel) response);
        if (ServiceUtil.isValidCode(SendPrescriptionModel.getInstance().response.code)) {
            if (SendPrescriptionModel.getInstance().isValidMeta() && TextUtils.isTextValid(SendPrescriptionModel.getInstance().response.meta.epcsSignupUrl)) {
                MedUtil.invokeControlSubstance(getAct(), mDirection, SendPrescriptionModel.getInstance().response.meta.epcsSignupUrl);
            }
        } else if (ServiceUtil.isErrorCode3(SendPrescriptionModel.getInstance().response.code)) {
            ERXUtils.getInstance().invokeAgreementPopup(getAct(), "");
        } else {
            DialogUtil.showHtmlInfoDialog(MainActivity.sMainInstance, "Error", SendPrescriptionModel.getInstance().response.message);
        }
    }

    /**
     * Builds the HTML for the requested-on block in a fixed order: creation date, follow-up
     * number, current request date. Blank fields are skipped, and each added field goes through
     * Util.appendNewHtmlLine, so a follow-up number of "2" adds "Follow Up Number: 2" on its own
     * line.
     */
    private String getAllDates(RefillRequestModel.CreationDate d) {
        String dateStr = NONE;
        if (TextUtils.isTextValid(d.orgReqDate)) {
            dateStr = Util.appendNewHtmlLine(dateStr) + "Creation Date: " + d.orgReqDate;
        }
        if (TextUtils.isTextValid(d.followUpNum)) {
            dateStr = Util.appendNewHtmlLine(dateStr) + "Follow Up Number: " + d.followUpNum;
        }
        if (TextUtils.isTextValid(d.currReqDate)) {
            dateStr = Util.appendNewHtmlLine(dateStr) + "Current Request Date: " + d.currReqDate;
        }
        return dateStr;
    }

}
