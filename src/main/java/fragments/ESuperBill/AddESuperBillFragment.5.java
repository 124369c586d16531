package fragments.ESuperBill;

import activities.BaseActivity;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import fragments.BaseFragment;
import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.Dental.AddProcedureFragment;
import fragments.Dental.adapters.DentalProcedureAdapter;
import fragments.Dental.models.DProDataModel;
import fragments.Dental.models.DentalModifierModel;
import fragments.ESuperBill.adapter.CptRecyclerAdapter;
import fragments.ESuperBill.adapter.InsuranceRVAdapter;
import fragments.ESuperBill.model.BillCharge;
import fragments.ESuperBill.model.ClaimIncTypeModel;
import fragments.ESuperBill.model.Copay;
import fragments.ESuperBill.model.CopayTypeModel;
import fragments.ESuperBill.model.CptCodeItemDataModel;
import fragments.ESuperBill.model.CptModsModel;
import fragments.ESuperBill.model.ESuperBillDataModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.ESuperBill.model.PatientInsuranceModel;
import fragments.ESuperBill.model.ProvSpecialityModel;
import fragments.ESuperBill.services.ESuperBillService;
import fragments.Patients.PatientInvite.Util.services.PatientInvitationService;

import java.math.BigDecimal;
import java.util.ArrayList;
import models.Provider;
import org.evsarix.carecinch.R;

import services.CallBack;
import util.utilities.DataUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class AddESuperBillFragment extends BaseFragment {

    private AQuery mAQuery;

    private BillCharge mIsBillCharge;

    private ESuperBillService mEBillService;

    // DIAGNOSIS CODE
    private RecyclerView mDiagnosisListView;
    private IcdCodeAdapter mICDCodeAdapter;

    private AutoCompleteTextView mRefAutoComp, mRendAutoComp;

    private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider mReferringLayout, mRenderingLayout;

    private MaterialSpinner mSpSpeciality;

    private EditText mCopayAmountET, mAdvanceAmountEt;
    private MaterialSpinner mCopayTypeSp;

    private CptRecyclerAdapter mCptAdapter;
    private RecyclerView rvInsurance;

    private void setCopayTypeValue() {
        if (getAddInstance().selectCopayType != null) {
            // The precondition is that selectedInsuranceList has at least one entry, since get(0)
            // throws on an empty list. This runs only when a copay type was already chosen. If no
            // default is found for the first insurance's copay, the previous choice stays.
            CopayTypeModel.CopayType copayType = CopayTypeModel.getInstance().getDefaultValue(getAddInstance().selectedInsuranceList.get(0).copay);

            if (copayType != null) {
                getAddInstance().selectCopayType = copayType;
                SpinnerUtil.setSpinnerDefaultData(mCopayTypeSp, copayType.toString());
            }
        }
    }

    private void getClaimIncTypeList() {
        // The fetch runs only when the cached list is invalid. With a valid cache nothing happens
        // here, and the claim type and responsible spinner are not refreshed.
        if (!ClaimIncTypeModel.getInstance().isValidClaimIncTypeList()) {
            CallBack callBack = new CallBack(this, "getClaimIncTypeCallback");

            mEBillService.getClaimIncTypes(callBack, false);
        }
    }

    // CallBack looks this method up by the name passed in getClaimIncTypeList, so renaming it
    // means changing that string too. The same holds for the other public callbacks here.
    public void getClaimIncTypeCallback(Object caller, Object object) {
        ClaimIncTypeModel.getInstance().setList((ClaimIncTypeModel) object);

        setDefaultClaimType();
        setSpResponsibleAdapter();
    }

    private void getCopayTypeList() {
        if (!CopayTypeModel.getInstance().isValidCopayList()) {
            CallBack callBack = new CallBack(this, "getCopayTypesCallback");

            mEBillService.getCopayTypes(callBack, false);
        } else {
            setSpCopayTypeAdapter();
        }
    }

    public void getCopayTypesCallback(Object caller, Object object) {
        CopayTypeModel.getInstance().setList((CopayTypeModel) object);

        // The spinner is filled only on a success code. On failure it keeps whatever adapter it
        // had.
        if (ServiceUtil.isValidCode(CopayTypeModel.getInstance().response.code)) {
            setSpCopayTypeAdapter();
        }
    }

    private void setInsuranceRvAdapter() {
        if (isValidInsurance()) {
            rvInsurance = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_insurance);

            rvInsurance.setAdapter(null);
            InsuranceRVAdapter insuranceRVAdapter = new InsuranceRVAdapter(getAct(), getAddInstance().selectedInsuranceList);

            rvInsurance.setAdapter(insuranceRVAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), rvInsurance);

            // After an insurance is removed, the claim type and spinners are recomputed. With no
            // insurance left, the form falls back to self-pay and the list is hidden. With
            // insurance left but no plan id, CPT charges are cleared.
            insuranceRVAdapter.setCrossClickedListener((data) -> {
                setDefaultClaimType();
                setInsuranceSpinnersValues();

                if (!isValidInsurance()) {
                    setInsuranceSpValue();
                    setSelfPaySp();

                    goneView(mAQuery, R.id.rv_insurance);
                } else if (getAddInstance().getPlanId().isEmpty()) {
                    makeEmptyCptCharges(false);
                }
            });
            mAQuery.id(R.id.rv_insurance).visibility(View.VISIBLE);
            Util.setListViewEmptyViewText(mAQuery, NONE);
        } else {
            Util.setListViewEmptyViewText(mAQuery, "Record doesn't exist.");
        }
    }

    private ArrayList<InsuranceMeta> getInsuranceMetaList(ArrayList<PatientInsuranceModel.Data> insuranceList, boolean isSelfPay) {
        ArrayList<InsuranceMeta> success = new ArrayList<>();

        for (PatientInsuranceModel.Data data : insuranceList) {
            // With isSelfPay, only groups titled "SelfPay" are kept; otherwise every other group
            // is kept. Null groups and groups without insurances are skipped.
            if (data != null && (isSelfPay && isEqualStr(data.title, "SelfPay") || !isSelfPay && !isEqualStr(data.title, "SelfPay")) && ListUtil.isValidList(data.insurances)) {

                for (InsuranceMeta meta : data.insurances) {
                    // This overwrites typeOrdinal on the input objects themselves, not on copies.
                    meta.typeOrdinal = data.title;
                    success.add(meta);
                }
            }
        }
        return success;
    }

    private void setReferringProvider(String providerId, String providerName) {
        // Both id and name must be valid. Otherwise the current referring provider is left
        // unchanged.
        if (TextUtils.isValidValues(providerId, providerName)) {
            initReferringPro();
            getAddInstance().referringProvider.setProviderId(providerId);
            getAddInstance().referringProvider.setProviderName(providerName);
        }
    }

    private void initReferringPro() {
        if (getAddInstance().referringProvider == null) {
            getAddInstance().referringProvider = new ProviderSearchModel();
        }
    }

    private void initRenderingPro() {
        if (getAddInstance().renderingProvider == null) {
            getAddInstance().renderingProvider = new ProviderSearchModel();
        }
    }

    private void initReferringView() {
        if (isValidAct()) {
            ProviderSearchLayoutUtil.SearchLayout searchUtil = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Referring Provider", getAct(), R.id.autoCompleteReferringPro, false, new ProviderSearchEventCallback() {
                @Override
                public void onProviderSearchCallback(ProviderSearchModel renderDataModel) {
                    getAddInstance().referringProvider = renderDataModel;
                }


                @Override
                public void onCrossClick() {
                    // This replaces the model with an empty one rather than null, so later setters
                    // on the provider do not hit null.
                    getAddInstance().referringProvider = new ProviderSearchModel();
                }
            });
            mRefAutoComp = searchUtil.getAutoComplete();
            mReferringLayout = searchUtil.setSearchLayout(ProviderSearchType.REFERRING_PROVIDER_NEW);
        }
    }

    private void initRenderingView() {
        if (isValidAct()) {
            ProviderSearchLayoutUtil.SearchLayout searchLayoutUtil = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Rendering Provider", getAct(), R.id.autoCompleteRenderingPro, true, new ProviderSearchEventCallback() {
                @Override
                public void onProviderSearchCallback(ProviderSearchModel renderDataModel) {
                    // Choosing a rendering provider clears the existing CPT charges before the
                    // data for the new provider is requested.
                    getAddInstance().renderingProvider = renderDataModel;
                    makeEmptyCptCharges(false);
                    callGetFS(NONE);

                    new PatientInvitationService(getAct()).getSpeciality(renderDataModel.getProviderId(), new CallBack(AddESuperBillFragment.this, "provSpecialityCallBack"), true);
                }

                @Override
                public void onCrossClick() {
                    // It stays non-null because resetRenderingSpecialty calls setters on it.
                    getAddInstance().renderingProvider = new ProviderSearchModel();

                    resetRenderingSpecialty();
                }
            });
            mRendAutoComp = searchLayoutUtil.getAutoComplete();
            mRenderingLayout = searchLayoutUtil.setSearchLayout(ProviderSearchType.RENDERING_PROVIDER);
        }
    }

    private void resetRenderingSpecialty() {
        getAddInstance().renderingProvider.setProviderSpecialty(NONE);
        getAddInstance().renderingProvider.setProviderSpecialtyId(NONE);

        SpinnerUtil.setSpinnerDefaultData(mSpSpeciality, NONE);
    }

    public void provSpecialityCallBack(Object caller, Object object) {
        ProvSpecialityModel.getInstance().setList((ProvSpecialityModel) object);

        // The server message is shown whether or not the code signals success.
        showToast(ProvSpecialityModel.getInstance().response.message);

        if (ServiceUtil.isValidCode(ProvSpecialityModel.getInstance().response.code)) {

            if (ProvSpecialityModel.getInstance().isValidData()) {
                SpinnerUtil.setSpinnerAdapter(getAct(), mSpSpeciality, ProvSpecialityModel.getInstance().getSpecialityList(), item -> {
                    getAddInstance().provSpeciality = (ProvSpecialityModel.ProvSpeciality) item.dataItem;
                    // The specialty is copied onto renderingProvider, which must be non-null when
                    // an item is picked.
                    getAddInstance().renderingProvider.setProviderSpecialty(getAddInstance().provSpeciality.specialityTitle);
                    getAddInstance().renderingProvider.setProviderSpecialtyId(getAddInstance().provSpeciality.specialityId);
                });
                ProvSpecialityModel.getInstance().setDefSpecialty(mSpSpeciality);
            }
        }
    }

    private void setReferringViewData() {
        if (getAddInstance().isValidRefPro()) {
            this.mReferringLayout.setDefaultProvider(getAddInstance().referringProvider);
        }
    }

    private void showAdvancedAndCopayDialog(String type, Copay model) {

        // While this flag is set, repeated calls skip opening another dialog. The flag is cleared
        // again by the posted reset below.
        if (!mIsShownDialog) {
            mIsShownDialog = true;
            if (type.equals("advance")) {
                // A blank method, or one that is a positive integer, is replaced by the title
                // looked up from payment_type_id.
                if (!TextUtils.isTextValid(model.method) || TextUtils.isPositiveInt(model.method)) {
                    model.method = ESuperBillSettingModel.getInstance().getTitleByID(model.payment_type_id);
                }
                if (!TextUtils.isTextValid(model.cardType)) {
                    model.cardType = ESuperBillSettingModel.getInstance().getCardByID(model.card_type_id);
                }
            } else {
                // A copay dialog is not opened when the paid box is checked.
                if (isPaidChecked()) {
                    // release the guard so the dialog can be opened again later
                    mIsShownDialog = false;
                    return;
                }
            }

            CopayDialogFragment paymentDialog = CopayDialogFragment.newInstance(type, model);

            paymentDialog.setCallerFragment(this);
            paymentDialog.show(getChildFragmentManager(), CopayDialogFragment.class.getName());
            paymentDialog.setDoneListener(() -> updateCopayViews(type));
        }
        // The reset is posted rather than run inline, so the guard blocks further calls only until
        // the queued message runs, for example a second tap handled in the same main-thread pass.
        // new Handler() throws on a thread without a Looper, which is why this is wrapped.
        try {
            new Handler().post(() -> mIsShownDialog = false);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void updateCopayViews(String type) {
        // Only a type equal to "copay", ignoring case, takes this branch. Any other type is
        // treated as an advance.
        if (mCopayAmountET != null && getAddInstance().copay != null && TextUtils.areTwoStrEqIgnore(type, "copay")) {
            setCopayVal(TextUtils.getFormatText(getAddInstance().copay.copayAmount));

            SpinnerUtil.updateRequiredToOptional(getAct(), "Copay Type", R.id.sp_copay_type, isCopyTRequired());
        } else {
            if (mAdvanceAmountEt != null && getAddInstance().advance != null) {
                setAdvancesVal(TextUtils.getFormatText(getAddInstance().advance.copayAmount));
                // The advance field is re-enabled only when its amount reads as zero.
                if (TextUtils.getDoubleValFromFieldText(mAdvanceAmountEt).doubleValue() == 0) {
                    mAdvanceAmountEt.setEnabled(true);
                }
            }
        }
    }

    private void populateBillData() {
        // The ordering provider is derived from the bill's rendering provider and set only when
        // that id is valid.
        if (TextUtils.isValidValues(mIsBillCharge.renderingProviderId)) {
            getAddInstance().orderingProvider = setOrderingProvider(mIsBillCharge.renderingProviderId, mIsBillCharge.renderingProvider);
            setProviderData(mIsBillCharge.renderingProvider);
        }
        populateReferringData(mIsBillCharge.referringProviderId, mIsBillCharge.referringProviderName);
        setLocationFromEnc(mIsBillCharge.locationId);
        setReason();
    }

    private void populateReferringData(String providerId, String providerName) {
        if (TextUtils.isValidValues(providerId)) {
            setReferringProvider(providerId, TextUtils.getValidText(providerName));
            setReferringViewData();
        }
    }

    private void setReason() {
        // An existing valid reason is never overwritten. When the bill has no reason id, the key
        // falls back to the reason text.
        if (!getAddInstance().isValidReason() && TextUtils.isValidValues(mIsBillCharge.visitReasonText)) {
            getAddInstance().visitReason = new ESuperBillSettingModel.UtilityObject();

            getAddInstance().visitReason.value = mIsBillCharge.visitReasonText;
            getAddInstance().visitReason.key = TextUtils.isValidValues(mIsBillCharge.visitReason) ? mIsBillCharge.visitReason : mIsBillCharge.visitReasonText;
        }
    }

    private Provider setOrderingProvider(String providerId, String providerName) {
        Provider provider = null;

        if (ESuperBillSettingModel.getInstance().isValidProviders()) {
            // Unknown ids fall back to a new Provider built from the given id and name, so this
            // never returns null.
            provider = (Provider) DataUtil.getObjByKV(ESuperBillSettingModel.getInstance().response.data.providers, "id", providerId);
        }

        if (provider != null) {
            return provider;
        } else {
            provider = new Provider();
            provider.id = providerId;
            provider.name = providerName;
            return provider;
        }
    }

    private void setServiceDate(String calendar) {
        // The first date set wins. Later calls do nothing once a valid date exists.
        if (!TextUtils.isTextValid(getAddInstance().serviceDate)) {
            getAddInstance().serviceDate = calendar;
        }
    }

    private boolean isFormEncValid() {
        return isValidBill() && mIsBillCharge.formEncounter != null;
    }

    private boolean isAppointLink() {
        // A bill counts as appointment-linked if it has both an id and an appointment id, or if
        // the form was opened from an appointment.
        return (isBillValidId() && TextUtils.isTextValid(mIsBillCharge.appointmentId)) || getAddInstance().isFromAppointment;
    }

    private String getAmount(String amount) {
        return TextUtils.getValidText(amount);
    }

    private void setCptDataModel(boolean addEmpty) {
        // This only makes sure the list exists. Existing entries are kept.
        if (getAddInstance().cptCodeDataModelList == null) {
            getAddInstance().cptCodeDataModelList = new ArrayList<>();
        }
    }


    // DENTAL
    private DentalProcedureAdapter mDentalProcAdapter;
    private RecyclerView mProcedureRecycler;
    private boolean mIsBottomHide, mIsBillReadOnly;
    private String mNavigationDirection;

    private void setProceduresAdapter() {
        if (!isValidAct()) {
            return;
        }

        // Appointment bills list dental procedures, while all others list CPT codes from
        // cptCodeDataModelList.
        if (isFromAppointment()) {
            if (getAddInstance().isValidDentalCpt()) {
                mDentalProcAdapter = null;
                mDentalProcAdapter = new DentalProcedureAdapter(mIsBillReadOnly);

                mDentalProcAdapter.setCrossListener((groupIdx) -> {
                    DialogUtil.showConformationDialog(getAct(), "Remove Charge Procedure",
                            "Are you sure you want to remove the selected Charge's Procedure?", (argBool) -> {
                                if (DialogUtil.isAccept(argBool)) {
                                    // The list may have changed while the confirmation dialog was
                                    // open, so the index is checked again before removing.
                                    if (getAddInstance().isValidDentalCpt() && groupIdx < getAddInstance().dentalProcList.size()) {
                                        getAddInstance().dentalProcList.remove(groupIdx);
                                        notifyDentalProcAdapter();

                                        if (!getAddInstance().isValidDentalCpt()) {
                                            goneBottomView();
                                        }
                                    }

                                }
                            });
                });
                mDentalProcAdapter.setItemClickListener((position) -> {
                    invokeAddDentalProcedure(position, mIsBillReadOnly);

                });
                RecyclerViewUtil.setRecyclerSetting(getAct(), mProcedureRecycler);
                mProcedureRecycler.setAdapter(mDentalProcAdapter);
                visibleBottomView();
                calculateTotalCharge();
            } else {
                goneBottomView();
            }
        } else {
            if (getAddInstance().cptCodeDataModelValid()) {
                mCptAdapter = null;
                mCptAdapter = new CptRecyclerAdapter(getAddInstance().cptCodeDataModelList, mIsBillReadOnly, false);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mProcedureRecycler);
                mProcedureRecycler.setAdapter(mCptAdapter);
                mCptAdapter.setOnGroupClickListener((groupPos) -> {
                    // Read-only bills ignore group clicks. Otherwise the form is saved into the
                    // model before the procedure dialog opens.
                    if (!mIsBillReadOnly) {
                        saveDataIntoModel();
                        ProcedureDialogFragment procedureDialogFragment = ProcedureDialogFragment.newInstance((Integer) groupPos);

                        procedureDialogFragment.setProcedureUpdateListener((argModel -> {
                                    // Any update rebuilds the whole adapter, which also recomputes
                                    // the total and re-requests modifiers.
                                    setProceduresAdapter();
                                })
                        );
                        pushScreen(procedureDialogFragment);
                    }
                });
                mCptAdapter.setCrossListener((CptItemPos) -> {
                    CptCodeItemDataModel model = (CptCodeItemDataModel) CptItemPos;
                    showRemoveConfirmation(model.cptCode, model.groupPos, true, true);
                });
                performCptModService();
                visibleBottomView();
                calculateTotalCharge();
            } else {
                goneBottomView();
            }
        }
    }

    private void performCptModService() {
        if(getAddInstance().isValidEncTypeMod() && getAddInstance().isValidCptCodeModel()) {
            // The refresh is posted to mUiHandler after the modifiers are applied, not run inline
            // in this callback.
            ESuperBillUtil.getInstance().getCptMods(getAct(), getPatPid(),getEncId(), ESuperBillDataModel.getInstance().encType.slug, ESuperBillDataModel.getInstance().getCptList(), () -> {
                if(CptModsModel.getInstance().isValidData()) {
                    for (CptModsModel.BillCptMod model : CptModsModel.getInstance().response.data.cptList ) {
                        // Entries whose modifier maps to an empty or invalid list are skipped, so
                        // those items keep their current modifiers.
                        final ArrayList<DentalModifierModel> modList = ESuperBillSettingModel.getInstance().getModFromCptList(model.modifier);
                        if(ListUtil.isValidList(modList)) {
                            for (CptCodeItemDataModel itemDataModel : ESuperBillDataModel.getInstance().cptCodeDataModelList) {
                                // Modifiers go to the first item whose code matches, then the
                                // search stops. A second item with the same CPT code gets none
                                // from this entry.
                                if(isEqualStr(model.cptCode, itemDataModel.cptCode)) {
                                    itemDataModel.setModifiersForCpt(modList);
                                    break;
                                }
                            }
                        }
                    }

                    mUiHandler.post(() ->
                            notifyProcedureAdapter(false)
                    );
                }
            });
        }
    }

    private void invokeAddDentalProcedure(int pos, boolean isBillReadOnly) {
        // Shared procedure data is cleared first so the screen does not show the previous
        // procedure.
        DProDataModel.getInstance().onClearData();
        BaseActivity.replaceFragmentByTag(getAct(), AddProcedureFragment.getInstance(mNavigationDirection, pos, isBillReadOnly));
    }

    @SuppressLint("SetTextI18n")
    private void calculateTotalCharge() {
        // No total is shown when charges are hidden. The amount comes from dental charges for
        // appointment bills and from CPT charges otherwise.
        if (!ESuperBillUtil.isNotViewCharges()) {
            mUiHandler.post(() -> {
               final BigDecimal totalCharge = isFromAppointment() ? getAddInstance().getDentalCptCharge() : getAddInstance().getCptCharge();
                final String amountStr = ESuperBillUtil.getFormatCharge(NONE + totalCharge);

                mAQuery.id(R.id.totalChargeTv).visible().text("Total Charge Amount: $" + amountStr);
            });
        }
    }

    private void goneBottomView() {
        mUiHandler.post(() -> {
            goneView(mAQuery, R.id.llButtons);
            mIsBottomHide = true;

            // The buttons are always hidden, but the total label is hidden only when the CPT list
            // is invalid.
            if(!isValidCptDataList()) {
                goneView(mAQuery, R.id.totalChargeTv);
            }
        });
    }

    private void visibleBottomView() {
        mUiHandler.post(() -> {
            showView(mAQuery, R.id.llButtons);
            mIsBottomHide = false;
        });
    }

    private void setIcdCodeAdapter(boolean isCross) {
        if (isValidAct()) {
            mICDCodeAdapter = new IcdCodeAdapter(getAddInstance().icdCodesSelectionList);
            mDiagnosisListView.setAdapter(mICDCodeAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mDiagnosisListView);
            setIcdListEmptyMsg();

            // Focus moves to the diagnosis list only when the rebuild follows a removal.
            if (isCross) {
                if (mDiagnosisListView != null)
                    mDiagnosisListView.requestFocus();
            }
        }
    }

}
