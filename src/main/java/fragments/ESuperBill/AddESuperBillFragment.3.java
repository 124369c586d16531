package fragments.ESuperBill;

import android.text.Editable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.PatientAppointmentModel;
import fragments.Dental.models.DProDataModel;
import fragments.ESuperBill.model.BillCharge;
import fragments.ESuperBill.model.Copay;
import fragments.ESuperBill.model.CptCodeItemDataModel;
import fragments.ESuperBill.model.CptSearchModel;
import fragments.ESuperBill.model.EBillProcedure;
import fragments.ESuperBill.model.ESuperBillDataModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.encounter.models.EncType;
import java.util.ArrayList;

import listener.inputField.InputTextWatcher;
import org.evsarix.carecinch.R;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * This class provides the functionality to add new E-SuperBill.
 */
public class AddESuperBillFragment extends BaseFragment {

    private AQuery mAQuery;

    private String mProviderName;

    private MaterialSpinner mSpTotalMonths;
    private MaterialSpinner mSpRemainingMonths;

    private EditText mLocationEt;
    private EditText mEtExtractedToothNum;
    private EditText mEtMissingToothNum;

    private BillCharge mIsBillCharge;

    private MaterialSpinner mInsTypeSp;

    private CheckBox mPaidCheckBox;

    private EditText mCopayAmountET, mAppointmentEt, mAdvanceAmountEt, mCommentsET, mEtPlacementDate,
            mEtToothStatus, mEtToothExtracted;

    private RecyclerView mDiagnosisListView, mEMCodeGridView, mProcedureRecycler, rvInsurance;

    private MaterialSpinner mSpSpeciality;

    private ArrayList<String> mInsTypes;

    private AutoCompleteTextView mVisitReasonAutoComp, mEMCodeAutoComp, mProviderAutoComp,
            mEncTypeAutoComp;

    private String mSelectedDate, mCopAmount, mAdvAmount;

    private boolean mIsBillEditable;

    private EditText mEncDateTime;
    private MaterialSpinner mEncounterSpinner, mCopayTypeSp, mResponsibleSp;

    private ESuperBillSettingModel.UnBilledEncounter mSelectedEncounter;

    private InputTextWatcher mCopayAmountWatcher;

    /**
     * Converts saved procedures into row models and also records each CPT code in
     * cptCodesSelectionList. Null entries and entries without a cptCode are skipped. Pass
     * setAdapter false to defer the list refresh.
     */
    private void updateProcedureData(ArrayList<EBillProcedure> data, boolean setAdapter) {
        if (ListUtil.isValidList(data)) {
            for (EBillProcedure cptSearchModel : data) {
                CptCodeItemDataModel model = new CptCodeItemDataModel();
                if (cptSearchModel != null && cptSearchModel.cptCode != null) {
                    model.cptCode = cptSearchModel.cptCode.cptCode;
                    model.shortDesc = cptSearchModel.cptCode.cptDescShort;
                    model.title = cptSearchModel.cptCode.title;
                    model.cptModel = cptSearchModel.cptCode;
                    getAddInstance().initCptCodes();
                    getAddInstance().cptCodesSelectionList.add(cptSearchModel.cptCode);
                    model.unitType = cptSearchModel.unitType;
                    model.unit = cptSearchModel.unit;
                    model.isSelfPay = cptSearchModel.isSelfPay;
                    model.modifierList = cptSearchModel.modifierList;
                    model.chargeAmount = cptSearchModel.chargeAmount;
                    // Date of service is set to mSelectedDate only when the model already has a
                    // dos object.
                    if (model.dos != null) {
                        model.dos.from = mSelectedDate;
                        model.dos.to = mSelectedDate;
                    }

                    // Diagnosis pointers are copied only when the source list is valid and the
                    // target list exists.
                    if (ListUtil.isValidList(cptSearchModel.diagnosisPointerList) && model.dxPtnList
                            != null) {
                        model.dxPtnList.addAll(cptSearchModel.diagnosisPointerList);
                    }

                    addToCptCodeModel(model);
                }
            }
        }

        if (setAdapter) {
            setProceduresAdapter();
        }

    }

    private final View.OnClickListener tvSelectAdvanceListener;

    private void initUIControls() {
        if (isValidAct()) {
            mEncounterSpinner = getSpinner("Select Encounter", R.id.sp_past_encounters,
                    false, null);
            // Clearing the appointment field unlinks the appointment and refreshes the dependent
            // views.
            mAppointmentEt =
                    Util.getDisableFloatingInput(mAQuery, "Select Appointment", R.id.sp_appointment, false,
                            () -> {
                                getAddInstance().linkedAppointment = null;
                                setLinkAppointData();
                            }, true);
            mEncTypeAutoComp = AutoCompleteUtil.getFloatingAutoCompleteTv(
                    mAQuery, R.id.local_auto_enc_type, "Encounter Type", true);
            mEncDateTime = Util.getDisableFloatingInput(mAQuery,
                    isFromAppointment() ? "Appointment Date" :
                            "Encounter Date", R.id.etEncDate, true, null, true);
            mLocationEt = Util.getDisableFloatingInput(mAQuery, "Location", R.id.et_location, true, null, false);
            mLocationEt.setOnClickListener(view -> shownLocationDialog());
            mVisitReasonAutoComp = AutoCompleteUtil.getFloatingAutoCompleteParentTv(mAQuery, R.id.esuperbill_reason_layout,
                    "Visit Reason", false);
            mEMCodeAutoComp =
                    AutoCompleteUtil.getFloatingAutoCompleteTv(
                            mAQuery, R.id.ac_em_code,
                            "Select E&M code", false);
            mEMCodeAutoComp.setHintTextColor(getColor(com.zaltero.sdk.R.color.black));
            // Copay and Advance both use 11 as the limit for the input and for the decimal filter.
            mCopayAmountET = Util.getDecimalNumberFloatingInput(mAQuery, "Copay", R.id.et_copay, 11, false);
            Util.getDecimalFilter(mCopayAmountET, 11);
            mPaidCheckBox = getCheckBox(mAQuery, R.id.paid_checkbox);
            mPaidCheckBox.setOnClickListener(view -> updateCopayOnPaid());
            mCopayAmountWatcher = new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    SpinnerUtil.updateRequiredToOptional(getAct(), "Copay Type",
                            R.id.sp_copay_type, isCopyTRequired());
                    updatePaidCheckBox();
                }
            };
            // The watcher is attached before the copay value is set below, so setCopayVal already
            // fires it. That recomputes whether Copay Type is required and re-syncs the Paid
            // checkbox, which can rebuild the insurance spinner before mInsTypeSp is created
            // further down.
            mCopayAmountET.addTextChangedListener(mCopayAmountWatcher);
            // After 700 ms the copay field loses its initial focus and the form scrolls back to
            // the top. The view at scrollView_main_bill must be a ScrollView or the cast throws.
            mCopayAmountET.postDelayed(() -> {
                mCopayAmountET.clearFocus();
                ScrollView scrollView = (ScrollView) mAQuery.id(R.id.scrollView_main_bill).getView();
                scrollView.fullScroll(View.FOCUS_UP);
            }, 700);
            mAdvanceAmountEt =
                    Util.getDecimalNumberFloatingInput(mAQuery, "Advance", R.id.et_advances, 11, false);
            Util.getDecimalFilter(mAdvanceAmountEt, 11);
            TextView tv = getTV(mAQuery, R.id.handle_copay);
            TextView tv1 = getTV(mAQuery, R.id.handle_advances);
            mProviderAutoComp =
                    AutoCompleteUtil.getFloatingAutoCompleteTv(
                            mAQuery, R.id.sp_ordering_provider,
                            "Provider", true);
            initReferringView();
            mEtToothStatus =
                    Util.getFloatingLabelInput(mAQuery, "Tooth Status", R.id.etToothStatus, 0, false);
            mEtToothExtracted =
                    Util.getFloatingLabelInput(mAQuery, NONE, R.id.etToothExtracted, 0, false);
            goneView(mAQuery, R.id.llRenderingPrvContainer, R.id.llOrthoContainer);
            mEMCodeGridView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.enm_recycler_view);
            mDiagnosisListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.icd_recycler_view);
            Util.setListViewEmptyViewText(mAQuery, NONE);
            mProcedureRecycler =
                    RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, R.id.cpt_recycler_view,
                            FloatBtnEnum.HIDE_BTN);
            mProcedureRecycler.setPadding(0, 0, 0, 15);

            // Comments are capped at 80 characters.
            mCommentsET =
                    Util.getCommentLayoutWithFixedLength(mAQuery, "Comments",
                            R.id.edtComments, 80, false);

            // Amounts are read from the bill only on a fresh load. When the screen comes back from
            // a pause, mCopAmount and mAdvAmount keep the values already held by the fragment, so
            // user edits are not overwritten.
            if (isValidBill() && !getAddInstance().isPaused) {
                mCopAmount = getAmount(mIsBillCharge.getCopayAmount());
                mAdvAmount = getAmount(mIsBillCharge.getAdvanceAmount());
            }

            setCopayVal(mCopAmount);
            setAdvancesVal(mAdvAmount);
            clearFocus(mAdvanceAmountEt);

            // The date defaults to now only when no service date is held yet.
            if (!TextUtils.isTextValid(getAddInstance().serviceDate)) {
                setDefaultDate();
            }
            populateFacilitySpinner();
            if (isFromAppointment()) {
                ESuperBillUtil.getInstance()
                        .loadDentalAppointments(getAct(), getPatPid(), false, null);
                initDentalView();
                goneView(mAQuery, R.id.sp_past_encounters);
                showView(mAQuery, R.id.sp_appointment);

                // Cached appointments are used when valid. Otherwise they are loaded first and the
                // picker opens only if the reload yields data, else a toast is shown.
                View.OnClickListener listener = v -> {
                    if (PatientAppointmentModel.getInstance().isValidData()) {
                        AppointmentUtil.invokeEncAppoint(getAct(), "eSuperBillDirection",
                                PatientAppointmentModel.getInstance().response.data.appointments);
                    } else {
                        ESuperBillUtil.getInstance()
                                .loadDentalAppointments(getAct(), getPatPid(), true,
                                        () -> {
                                            if (PatientAppointmentModel.getInstance().isValidData()) {
                                                AppointmentUtil
                                                        .invokeEncAppoint(getAct(),
                                                                "eSuperBillDirection",
                                                                PatientAppointmentModel.getInstance().response.data.appointments);
                                            } else {
                                                showToast("No appointments are available");
                                            }
                                        });
                    }
                };
                // A fixed appointment link disables the field and attaches no picker listener.
                if (isAppointLink()) {
                    mAppointmentEt.setEnabled(false);
                } else {
                    mAQuery.id(mAppointmentEt).clicked(listener);
                    mAQuery.id(R.id.sp_appointment).clicked(listener);
                }

                handleDentalCaseViews();
                setProceduresAdapter();
            } else {
                showView(mAQuery, R.id.sp_past_encounters);
                goneView(mAQuery, R.id.sp_appointment);
            }
            if (isValidBill()) {
                getAddInstance().isEditable = mIsBillEditable;
                getAddInstance().chargeId = mIsBillCharge.id;
                mProviderName = mIsBillCharge.renderingProvider;
                // The same pause rule applies here. Encounter, date and bill data are copied from
                // the charge only when not resuming, otherwise the in-memory model wins.
                if (!getAddInstance().isPaused) {
                    if (isFormEncValid()) {
                        // The linked form encounter is used only in the encounter flow. The
                        // appointment flow ignores it even when the bill has one.
                        if (!isFromAppointment()) {
                            getAddInstance().encounter = mIsBillCharge.formEncounter;
                            mSelectedEncounter = getAddInstance().encounter;
                            populateEncounterData(false);
                        }
                    } else {
                        // Without a form encounter, the bill's own encounter date becomes both the
                        // displayed date and the service date.
                        if (TextUtils.isValidValues(mIsBillCharge.encounterDate)) {
                            setEncDate(DateTimeUtil
                                    .getValidDateFormat(mIsBillCharge.encounterDate));
                            getAddInstance().serviceDate = mIsBillCharge.encounterDate;
                        }
                        populateBillData();
                    }
                }

                if (isFromAppointment()) {
                    getAddInstance().initDentalCpt();
                    if (ListUtil.isValidList(mIsBillCharge.dentalCptList)) {
                        for (DProDataModel dentalProcedure : mIsBillCharge.dentalCptList) {
                            // Dental procedures are de-duplicated by id, and a clone is added
                            // rather than the bill's own object, so edits in the list stay off
                            // mIsBillCharge.dentalCptList.
                            if (getAddInstance().dentalCptNotExist(dentalProcedure.id)) {
                                getAddInstance().dentalProcList.add(dentalProcedure.clone());
                            }
                        }
                    }
                    setProceduresAdapter();
                } else {
                    setCptDataModel(true);
                    setProceduresAdapter();
                }

                if (!getAddInstance().isPaused) {
                    // A fresh Copay is created first and replaced only when the bill carries one,
                    // so copay is non-null after this block on a fresh load.
                    if (getAddInstance().copay == null) {
                        getAddInstance().copay = new Copay();
                    }
                    if (mIsBillCharge.copay != null) {
                        getAddInstance().copay = mIsBillCharge.copay;
                    }

                    if (getAddInstance().advance == null) {
                        getAddInstance().advance = new Copay();
                    }
                    // The bill's default advance replaces the placeholder. Its method and card
                    // type titles are then looked up from the settings model by payment_type_id
                    // and card_type_id.
                    if (ListUtil.isValidList(mIsBillCharge.advances)) {
                        getAddInstance().advance = mIsBillCharge.getDefaultAdvance();
                        getAddInstance().advance.method =
                                ESuperBillSettingModel.getInstance()
                                        .getTitleByID(getAddInstance().advance.payment_type_id);
                        getAddInstance().advance.cardType =
                                ESuperBillSettingModel.getInstance()
                                        .getCardByID(getAddInstance().advance.card_type_id);
                    }
                }

                // The bill's referring provider is applied only when none is already chosen, so a
                // selection made before a pause survives.
                if (getAddInstance().referringProvider == null && TextUtils
                        .isValidValues(mIsBillCharge.referringProviderId)) {
                    setReferringProvider(mIsBillCharge.referringProviderId,
                            mIsBillCharge.referringProvider);
                    setReferringViewData();
                }
                setReason();
            }
            // Without valid ICD codes the list shows its empty message and the bottom view is
            // hidden.
            if (getAddInstance().isValidCodes()) {
                setIcdCodeAdapter(false);
            } else {
                setIcdListEmptyMsg();
                goneBottomView();
            }
            if (!isFromAppointment()) {
                if (getAddInstance().isValidCptCodes()) {
                    setCptDataModel(true);

                    // Each selected CPT code is turned into a row model, and a code already
                    // present in cptCodeDataModelList is skipped to avoid duplicate rows.
                    for (CptSearchModel cptSearchModel : getAddInstance().cptCodesSelectionList) {
                        CptCodeItemDataModel dataModel = getCptCodeModel(cptSearchModel);
                        if (getAddInstance().cptCodeDataModelNotExist(dataModel.cptCode)) {
                            addToCptCodeModel(dataModel);
                        }
                    }

                    setProceduresAdapter();
                } else if (getAddInstance().cptCodeDataModelValid()) {
                    setProceduresAdapter();
                    visibleBottomView();
                } else {
                    goneBottomView();
                }
            }

            tv.setOnClickListener(view -> {
                saveDataIntoModel();
                showAdvancedAndCopayDialog("copay", getAddInstance().copay);
            });

            // On an editable bill, an advance already above 0, such as 25.00, locks the Advance
            // field. A value of 0 or an empty field stays editable.
            if (mIsBillEditable && TextUtils.isValidEtString(mAdvanceAmountEt)) {
                if (TextUtils.getDoubleValFromFieldText(mAdvanceAmountEt) > 0.0) {
                    mAdvanceAmountEt.setEnabled(false);
                }
            }
            tv1.setOnClickListener(tvSelectAdvanceListener);
            rvInsurance = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_insurance);

            mResponsibleSp = getSpinner("Responsible",
                    R.id.sp_responsible, false, null);
            mCopayTypeSp = getSpinner("Copay Type",
                    R.id.sp_copay_type, isCopyTRequired(), null);

            mInsTypeSp = getSpinner(isFromAppointment() ? "Insurance" : "Bill To",
                    R.id.sp_ins_type, true, null);

            setCopayTypeSp();
            updatePaidCheckBox();
            // A second focus clear runs after 1000 ms, after the 700 ms scroll reset above.
            mUiHandler.postDelayed(AddESuperBillFragment.this::clearFocus, 1000);
            Logger.log("mVisitReasonAutoComp ");
        }
    }

    private void setCopayVal(String copayVal) {
        mCopayAmountET.setText(copayVal);
    }

    private void setAdvancesVal(String advancesVal) {
        mAdvanceAmountEt.setText(advancesVal);
    }

    /**
     * The field starts empty (NONE) when no encounter type is held. Picking one stores it, reloads
     * E&M codes and shows the clear icon.
     */
    private void setEncType() {
        String defaultData = NONE;
        if (getAddInstance().isValidEncType()) {
            defaultData = getAddInstance().encType.toString();
        }
        if (ESuperBillSettingModel.getInstance().isEncounterTypesValid()) {
            AutoCompleteUtil.setWithLocalDataOakMed(getAct(), mEncTypeAutoComp,
                    ESuperBillSettingModel.getInstance().response.data.encounterTypes,
                    defaultData, selected -> {
                        getAddInstance().encType = (EncType) selected;
                        populateEMCodesForAC();
                        showCrossOnEncType(getAddInstance().encType.toString());
                    });
        }
        showCrossOnEncType(defaultData);
    }

    /**
     * Any non-empty type shows the clear icon and triggers performCptModService. Tapping the icon
     * nulls encType on ESuperBillDataModel.getInstance().
     */
    private void showCrossOnEncType(String defaultData) {
        if (isTextValid(defaultData)) {
            AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.local_auto_enc_type, true,
                    () -> {
                        ESuperBillDataModel.getInstance().encType = null;
                    });
            performCptModService();
        } else {
            AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.local_auto_enc_type);
        }
    }

    /**
     * When paid, the copay field is locked. When unpaid, the field is unlocked and the insurance
     * spinner is rebuilt as "Insurance", not required, with exactly two options: "Self Pay" and
     * "Insurance". This replaces the label and required flag set in initUIControls.
     */
    private void updateCopayOnPaid() {
        if (isPaidChecked()) {
            Util.markDisableEditText(mCopayAmountET);
        } else {
            Util.markEnableEditText(mCopayAmountET);
            mInsTypeSp = getSpinner("Insurance",
                    R.id.sp_ins_type, false, null);
            mInsTypes = new ArrayList<>();
            mInsTypes.add("Self Pay");
            mInsTypes.add("Insurance");
            setSpInsTypeAdapter();
        }
    }

    private boolean isPaidChecked() {
        return mPaidCheckBox.isChecked();
    }

    /**
     * Paid can be ticked only while a copay amount is entered. Its checked state always comes from
     * copay.paid in the model, not from the previous checkbox state.
     */
    private void updatePaidCheckBox() {
        mPaidCheckBox.setEnabled(!getCopayEtText().isEmpty());
        mPaidCheckBox.setChecked(getAddInstance().copay != null && TextUtils.getBoolFromStr(
                getAddInstance().copay.paid));
        updateCopayOnPaid();
    }


    /**
     * The CPT row list is created lazily, and a row is added only if that list exists afterwards.
     */
    private void addToCptCodeModel(CptCodeItemDataModel model) {
        if (getAddInstance().cptCodeDataModelList == null) {
            getAddInstance().initCptModel();
        }
        if (getAddInstance().cptCodeDataModelList != null) {
            getAddInstance().addcptModel(model);
        }
    }

    /**
     * A null search model yields an empty row model. Otherwise both ends of the date of service
     * are set to mSelectedDate.
     */
    private CptCodeItemDataModel getCptCodeModel(CptSearchModel spCptSearch) {
        CptCodeItemDataModel model = new CptCodeItemDataModel();
        if (spCptSearch != null) {
            model.cptCode = spCptSearch.cptCode;
            model.shortDesc = spCptSearch.cptDescShort;
            model.title = spCptSearch.title;
            model.dos.from = mSelectedDate;
            model.dos.to = mSelectedDate;
            model.cptModel = spCptSearch;
        }
        return model;
    }

    /**
     * The same current date is used for the encounter field and the service date, so the two start
     * equal.
     */
    private void setDefaultDate() {
        mSelectedDate = DateTimeUtil.getCurrentDateTime(false);
        setEncDate(mSelectedDate);
        setServiceDate(mSelectedDate);
    }

    private void initDentalView() {
        initRenderingView();
        mSpSpeciality = getSpinner("Specialty",
                R.id.spSpeciality, false, null);
        mEtMissingToothNum = Util.getDisableFloatingCommentInputNoFocus(mAQuery, "Tooth Number",
                R.id.spToothNum, false, false,
                null);
        mEtExtractedToothNum = Util.getDisableFloatingCommentInputNoFocus(mAQuery, "Tooth Number",
                R.id.spExtractToothNum, false, false,
                null);
        mSpTotalMonths = getSpinner("Orthodontics Treatment Total Months",
                R.id.spTotalMonths, false, null);
        mSpRemainingMonths = getSpinner("Orthodontics Treatment Remaining Months",
                R.id.spRemainingMonths, false, null);
        mEtPlacementDate = Util.getDisableFloatingInput(mAQuery, "Orthodontics Treatment Placement Date",
                R.id.etPlacementDate, false, null, false);
    }

    /**
     * Previous tooth selections are always cleared first, so a bill without tooth data leaves both
     * lists empty. Comma-separated values such as "3,14" are split, and the M list is passed with
     * true and the E list with false.
     */
    private void fillSelectedTooth() {
        if(ListUtil.isValidList(getAddInstance().selectedMissingToothNum)){
            getAddInstance().selectedMissingToothNum.clear();
        }
        if(ListUtil.isValidList(getAddInstance().selectedExtractedToothNum)){
            getAddInstance().selectedExtractedToothNum.clear();
        }
        if(isValidBill() && mIsBillCharge.isValidToothMissingExt()){
            if (TextUtils.isTextValid(mIsBillCharge.toothStatusMissingExt.M)){
                ArrayList<String> toothNum = ListUtil.getArrayFromCommaSepString(mIsBillCharge.toothStatusMissingExt.M);
                getAddInstance().getToothArrayFromResponse(toothNum,true);
            }
            if (TextUtils.isTextValid(mIsBillCharge.toothStatusMissingExt.E)){
                ArrayList<String> extNum = ListUtil.getArrayFromCommaSepString(mIsBillCharge.toothStatusMissingExt.E);
                getAddInstance().getToothArrayFromResponse(extNum,false);
            }
        }

    }

}
