package fragments.ESuperBill;

import activities.BaseActivity;
import android.view.View;
import android.widget.EditText;

import com.androidquery.AQuery;
import fragments.BaseFragment;
import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.Calendar.triage.InsuranceListFragment;
import fragments.Dental.models.DentalDefaultModel;
import fragments.Dental.utils.DentalUtil;
import fragments.ESuperBill.model.BillCharge;
import fragments.ESuperBill.model.ClaimIncTypeModel;
import fragments.ESuperBill.model.CopayTypeModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.ESuperBill.model.PatientInsuranceModel;
import java.util.ArrayList;
import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddESuperBillFragment extends BaseFragment {

    private AQuery mAQuery;
    private String mSelectedInsType;
    private ArrayList<String> mInsTypes;
    private MaterialSpinner mCopayTypeSp, mInsTypeSp, mResponsibleSp, mSpTotalMonths, mSpRemainingMonths;
    private BillCharge mIsBillCharge;
    private String mCopayValue, mCopayAmountValue;
    private boolean mIsBillReadOnly;
    private boolean mIsAssistantSurgeon, mOrthoTreatment, isLoadDefault;
    private EditText mEtToothExtracted;
    private EditText mEtToothStatus;
    private EditText mEtMissingToothNum;
    private EditText mEtExtractedToothNum;
    private EditText mEtPlacementDate;

    /**
     * Dental claim fields are wired only when the bill is opened from an appointment; otherwise
     * the views keep their layout defaults.
     */
    private void handleDentalCaseViews() {
        if (isFromAppointment()) {
            showView(mAQuery, R.id.llOrthoContainer, R.id.llRenderingPrvContainer);
            goneView(mAQuery, R.id.emCodeLayout, R.id.llOrhtoTime, R.id.autoCompleteReferringPro, R.id.sp_ordering_provider);

            // The checkbox state is flipped by hand and copied to the shared add instance, so the
            // field and the instance always match after each tap.
            mAQuery.id(R.id.chkAsstSurgeon).clicked(v -> {
                mIsAssistantSurgeon = !mIsAssistantSurgeon;
                mAQuery.id(R.id.chkAsstSurgeon).checked(mIsAssistantSurgeon);
                getAddInstance().isAssistantSurgeon = mIsAssistantSurgeon;
            });

            // Both month spinners share this 1 to 15 list; the chosen text, such as "12", is
            // stored as is.
            ArrayList<String> total = new ArrayList<>();
            for (int i = 1; i <= 15; i++) total.add(String.valueOf(i));

            SpinnerUtil.setSpinnerDefaultData(mSpTotalMonths, "Please select");
            SpinnerUtil.setSpinnerDefaultData(mSpRemainingMonths, "Please select");

            SpinnerUtil.setSpinnerAdapter(getAct(), mSpTotalMonths, SpinnerUtil.getSpinnerData(total), mSpinnerItemClick -> getAddInstance().treatmentTotalMonths = mSpinnerItemClick.dataItem.toString());
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpRemainingMonths, SpinnerUtil.getSpinnerData(total), mSpinnerItemClick -> getAddInstance().treatmentRemainingMonths = mSpinnerItemClick.dataItem.toString());

            mEtMissingToothNum.setText("Please select");
            mEtExtractedToothNum.setText("Please select");

            // The date callback is registered on each open and converts the shown date text into
            // the server format before storing it.
            mEtPlacementDate.setOnClickListener(v -> {
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtPlacementDate, false, false);
                DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> getAddInstance().placementDate = DateTimeUtil.getServerDate("" + mEtPlacementDate.getText()));
            });
            Util.updateRequiredToOptional(mAQuery, "Claim Note", R.id.edtComments, false);

            // These labels are fixed and disabled; only the tooth number fields beside them are
            // editable.
            mEtToothStatus.setText("Missing");
            mEtToothExtracted.setText("To Be Extracted");

            mEtToothStatus.setEnabled(false);
            mEtToothExtracted.setEnabled(false);

            mEtMissingToothNum.setOnClickListener(v -> showToothNumDialog(true, mEtMissingToothNum));
            mEtExtractedToothNum.setOnClickListener(v -> showToothNumDialog(false, mEtExtractedToothNum));

            // The time row is hidden first and shown again only when ortho treatment is now on, so
            // turning it off always hides it.
            mAQuery.id(R.id.chkOrthodontics).clicked(v -> {
                mOrthoTreatment = !mOrthoTreatment;
                mAQuery.id(R.id.chkOrthodontics).checked(mOrthoTreatment);
                getAddInstance().orthoTreatment = mOrthoTreatment;
                goneView(mAQuery, R.id.llOrhtoTime);
                if (getAddInstance().orthoTreatment)
                    showView(mAQuery, R.id.llOrhtoTime);
            });
        }


    }

    private void handleOrthodonticsReadOnlyViews() {
        mEtMissingToothNum.setEnabled(false);
        mEtExtractedToothNum.setEnabled(false);
        mEtPlacementDate.setEnabled(false);

        SpinnerUtil.disableSpinner(getContext(), mSpRemainingMonths);
        SpinnerUtil.disableSpinner(getContext(), mSpTotalMonths);
        mAQuery.id(R.id.chkAsstSurgeon).enabled(false);
        mAQuery.id(R.id.chkOrthodontics).enabled(false);
    }

    /**
     * Does nothing unless the settings hold a valid tooth number list. The dialog gets a cloned
     * preselection, and the stored list changes only when the dialog returns.
     */
    private void showToothNumDialog(boolean missing, EditText eText) {
        if (ESuperBillSettingModel.getInstance().isValidToothNumList())
            SearchUtil.getInstance().loadSearchDialog(this, getAddInstance().updateToothNumList(missing), "Tooth Number", missing ? DentalUtil.getClonedDDefaultMList(getAddInstance().selectedMissingToothNum) : DentalUtil.getClonedDDefaultMList(getAddInstance().selectedExtractedToothNum), false, 32, NONE, list -> {
                if (missing) {
                    getAddInstance().selectedMissingToothNum.clear();
                    getAddInstance().selectedMissingToothNum.addAll(DentalUtil.getClonedDDefaultMList((ArrayList) list));
                    getAddInstance().missingTooth = getAddInstance().getCommaSepStr(true);
                } else {
                    getAddInstance().selectedExtractedToothNum.clear();
                    getAddInstance().selectedExtractedToothNum.addAll(DentalUtil.getClonedDDefaultMList((ArrayList) list));
                    getAddInstance().extTooth = getAddInstance().getCommaSepStr(false);
                }
                // Ids are joined as "id , " and the trailing separator is trimmed, so ids 3 and 5
                // become "3 , 5". The text comes from the list just edited, but the check looks at
                // both lists.
                if (ListUtil.isValidList(getAddInstance().selectedMissingToothNum) || ListUtil.isValidList(getAddInstance().selectedExtractedToothNum)) {
                    String res = NONE;
                    for (DentalDefaultModel teethNumModel : missing ? getAddInstance().selectedMissingToothNum : getAddInstance().selectedExtractedToothNum) {
                        res = res + teethNumModel.optionId + SPACE + Constants.COMMA + SPACE;
                    }
                    res = TextUtils.removeCommaFromEnd(res);
                    eText.setText(res);
                } else eText.setText(NONE);
            });
    }

    /**
     * Runs the defaults once per set flag; the flag is cleared first so a repeated load callback
     * does not apply them again.
     */
    private void setInsuranceClick() {
        if (isLoadDefault) {
            isLoadDefault = false;
            setInsuranceDefaultValue();
            setInsuranceSpinnersValues();
        }
    }

    /**
     * With no patient insurance, or no entries to choose from, the bill falls back to a single
     * self-pay entry.
     */
    private void invokeInsuranceScreen() {
        if (PatientInsuranceModel.getInstance().isValidData()) {
            if (isValidAct()) {
                ArrayList<InsuranceMeta> metaList = getInsuranceMetaList(PatientInsuranceModel.getInstance().response.data, false);
                if (!metaList.isEmpty()) {
                    InsuranceListFragment insuranceListFragment = InsuranceListFragment.newInstance(metaList, getAddInstance().selectedInsuranceList);
                    insuranceListFragment.setDiagnosisDoneListener(list -> {
                        getAddInstance().selectedInsuranceList.clear();
                        getAddInstance().selectedInsuranceList.addAll(list);
                        // The copay type belonged to the previous selection, so it is cleared
                        // before the claim type, list and fee data are rebuilt.
                        getAddInstance().selectCopayType = null;
                        mUiHandler.post(() -> {
                            setDefaultClaimType();
                            setInsuranceRvAdapter();
                            updateInsRvVisibility();
                            callGetFS(NONE);
                        });
                    });
                    BaseActivity.replaceFragmentByTag(getAct(), insuranceListFragment);
                } else {
                    DialogUtil.showInfoHtmlDialog(getAct(), "Alert!", "Patient Insurance not exist", null);
                    setInsuranceSpValue();
                }
            }
        } else {
            DialogUtil.showInfoHtmlDialog(getAct(), "Alert!", "Patient Insurance not exist", null);
            setInsuranceSpValue();
        }
    }

    private void setInsuranceSpValue() {
        mSelectedInsType = "Self Pay";
        addSelfPay(true);
        SpinnerUtil.setSpinnerDefaultData(mInsTypeSp, mSelectedInsType);
    }

    private boolean isBillValidId() {
        return isValidBill() && TextUtils.isTextValid(mIsBillCharge.id);
    }

    /**
     * The copay lookup is skipped while paused or for self pay. A case-insensitive match on the
     * bill's copay type is used, and the last match wins.
     */
    private void setInsuranceSpinnersValues() {
        setSpResponsibleAdapter();
        if (!getAddInstance().isPaused && !isEqualStr(mSelectedInsType, "Self Pay")) {
            mUiHandler.post(() -> {
                if (isValidBill() && mIsBillCharge.isValidCopay() && CopayTypeModel.getInstance().isValidCopayList())
                    for (CopayTypeModel.CopayType copayType : CopayTypeModel.getInstance().response.copayTypeList) {
                        if (copayType != null) {
                            if (TextUtils.areTwoStrEqIgnore(copayType.optionId, mIsBillCharge.copay.copayType)) {
                                getAddInstance().selectCopayType = copayType;
                            }
                        }
                    }
                setCopayTypeSp();
            });
        }
    }

    private void setCopayTypeSp() {
        if (mCopayTypeSp != null && getAddInstance().selectCopayType != null) {
            SpinnerUtil.setSpinnerDefaultData(mCopayTypeSp, getAddInstance().selectCopayType.toString());
        }
    }

    private void reSetCopayTypeSp() {
        SpinnerUtil.setSpinnerDefaultData(mCopayTypeSp, NONE);
        setCopayVal(NONE);
    }

    private void setCopayTypeSpValue(String copayTypeId) {
        if (TextUtils.isTextValid(copayTypeId)) {
            SpinnerUtil.setSpinnerDefaultData(mCopayTypeSp, CopayTypeModel.getInstance().getDefaultValue(copayTypeId).toString());
            setCopayVal(mCopayAmountValue);
        }
    }

    /**
     * Insurance types with no matching claim type are left out of the responsible spinner.
     */
    private void setSpResponsibleAdapter() {
        ArrayList<InsuranceMeta> selList = getSelectedInsurance();
        if (ListUtil.isValidList(selList)) {
            ArrayList<ClaimIncTypeModel.ClaimIncType> list = new ArrayList<>();
            for (InsuranceMeta meta : selList) {
                if (meta != null) {
                    ClaimIncTypeModel.ClaimIncType claimIncType = ClaimIncTypeModel.getInstance().getClaimTypeById(meta.type);
                    if (claimIncType != null)
                        list.add(claimIncType);
                }
            }
            SpinnerUtil.setSpinnerAdapter(getAct(), mResponsibleSp, SpinnerUtil.getSpinnerData(list), mSpinnerItemClick -> {
                // Picking a party by hand clears the bill's stored party, so getRespectiveInsParty
                // falls back to the first selected entry from then on.
                if (isValidBill()) mIsBillCharge.responsibleParty = NONE;
                getAddInstance().selectClaimType = (ClaimIncTypeModel.ClaimIncType) mSpinnerItemClick.dataItem;
                callGetFS(NONE);
            });
        }
        if (isValidClaim()) {
            SpinnerUtil.setSpinnerDefaultData(mResponsibleSp, getAddInstance().selectClaimType.title);
        }
    }

    /**
     * Self pay keeps only the "-1" entry built by addSelfPay. Insurance drops it; under SMC,
     * dental appointment locations keep only active default entries of plan type "2", and all
     * other cases drop plan type "2".
     */
    private ArrayList<InsuranceMeta> getSelectedInsurance() {
        ArrayList<InsuranceMeta> list = new ArrayList<>();
        for (InsuranceMeta meta : getAddInstance().selectedInsuranceList)
            if (meta != null) {
                if (isEqualStr(mSelectedInsType, "Self Pay")) {
                    if (isEqualStr(meta.id, "-1")) list.add(meta);
                } else if (isEqualStr(mSelectedInsType, "Insurance")) {
                    if (!isEqualStr(meta.id, "-1"))
                        if (isSMC()) {
                            if (isFromAppointment() && getAddInstance().isValidLocation() && getAddInstance().location.name.toLowerCase().indexOf("dental") > 0) {
                                if (isEqualStr(meta.planType, "2") && TextUtils.getBoolFromStr(meta.active) && TextUtils.getBoolFromStr(meta.isDefault))
                                    list.add(meta);
                            } else {
                                if (!isEqualStr(meta.planType, "2")) list.add(meta);
                            }
                        } else list.add(meta);
                }
            }
        return list;
    }

    private boolean isValidClaim() {
        return getAddInstance().selectClaimType != null;
    }

    private boolean isValidInsuranceTitle() {
        return isValidClaim() && isEqualStr(getAddInstance().selectClaimType.title, "Secondary");
    }

    /**
     * Only warns; the secondary claim type stays selected.
     */
    private void checkForSecondaryInsurance() {
        if (isValidInsuranceTitle()) {
            DialogUtil.showInformationDialog(getAct(), "Alert!", "Primary Insurance must be selected", null);
        }
    }

    private void setSpCopayTypeAdapter() {
        if (CopayTypeModel.getInstance().isValidCopayList()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mCopayTypeSp, SpinnerUtil.getSpinnerData(CopayTypeModel.getInstance().response.copayTypeList), mSpinnerItemClick -> getAddInstance().selectCopayType = (CopayTypeModel.CopayType) mSpinnerItemClick.dataItem);
        }
        setCopayTypeSp();
    }

    /**
     * The current bill-to value is shown before the adapter is set, so the spinner opens on the
     * existing choice.
     */
    private void setSpInsTypeAdapter() {
        SpinnerUtil.setSpinnerDefaultData(mInsTypeSp, getSelectedBillTo());
        SpinnerUtil.setSpinnerAdapter(getAct(), mInsTypeSp, SpinnerUtil.getSpinnerDataForString(mInsTypes), mSpinnerItemClick -> {
            mSelectedInsType = (String) mSpinnerItemClick.dataItem;
            if (isEqualStr(mSelectedInsType, "Insurance")) {
                invokeInsuranceScreen();
            } else {
                getAddInstance().updateCopayType(null);
                setSelfPaySp();
            }
            updateInsRvVisibility();
        });
        updateInsRvVisibility();
    }

    /**
     * The list is rebuilt before the CPT charges and copay are cleared, and fees are fetched last,
     * so the fetch sees the self-pay state.
     */
    private void setSelfPaySp() {
        selfPayReset();
        makeEmptyCptCharges(false);
        getAddInstance().selectCopayType = null;
        reSetCopayTypeSp();
        setCopayTypeSp();
        callGetFS(NONE);
    }

    private void selfPayReset() {
        getAddInstance().selectedInsuranceList.clear();
        getAddInstance().selectedInsuranceList.addAll(getInsuranceMetaList(PatientInsuranceModel.getInstance().response.data, true));
        if (!isValidInsurance())
            addSelfPay(false);
        setDefaultClaimType();
        setSpResponsibleAdapter();
    }

    /**
     * Any "PA" entry means self pay; a non-empty list without one means insurance. An empty list
     * leaves the current type unchanged.
     */
    private String getSelectedBillTo() {
        if (ListUtil.isValidList(getAddInstance().selectedInsuranceList)) {
            for (InsuranceMeta meta : getAddInstance().selectedInsuranceList)
                if (meta != null && isEqualStr(meta.type, "PA")) {
                    mSelectedInsType = "Self Pay";
                    return mSelectedInsType;
                }
            mSelectedInsType = "Insurance";
        }
        return mSelectedInsType;
    }

    /**
     * Leaving insurance collapses the selection to self pay. The spinners are refreshed even when
     * no type is set yet.
     */
    private void updateInsRvVisibility() {
        if (TextUtils.isTextValid(mSelectedInsType)) {
            boolean isInsVisible = isEqualStr(mSelectedInsType, "Insurance");
            if (!isInsVisible)
                addSelfPay(false);
            mAQuery.id(R.id.rv_insurance).visibility(isInsVisible ? View.VISIBLE : View.GONE);
        }
        setInsuranceSpinnersValues();
    }

    // Replaces the selection with a single self-pay entry, always when replace is set,
    // otherwise only when the first selected entry is not already self-pay.
    private void addSelfPay(boolean replace) {
        if (replace || (isValidInsurance() && !isEqualStr(getAddInstance().selectedInsuranceList.get(0).type, "PA"))) {
            getAddInstance().selectedInsuranceList.clear();
            InsuranceMeta payMeta = new InsuranceMeta();
            payMeta.id = "-1";
            payMeta.type = "PA";
            payMeta.planId = "-1";
            payMeta.planName = "Self Pay";
            payMeta.insuranceType = "Patient";
            getAddInstance().selectedInsuranceList.add(payMeta);
        }
    }

    /**
     * If insurances are not cached they are loaded first and the defaults run from the callback;
     * read-only bills never get defaults.
     */
    private void loadPatientInsurance() {
        if (!PatientInsuranceModel.getInstance().isValidData()) {
            ESuperBillUtil.getInstance().loadPatientInsurances(getAct(), getPatPid(), this::setInsuranceClick);
        } else {
            if (!mIsBillReadOnly) {
                setInsuranceDefaultValue();
                setInsuranceSpinnersValues();
            }
        }
    }

    /**
     * The patient's self-pay flag overrides any insurance on file.
     */
    private void setInsuranceDefaultValue() {
        if (TextUtils.isValueOne(AppData.getInstance().getSelectedPatient().selfPay)) {
            mSelectedInsType = "Self Pay";
            addSelfPay(true);
            SpinnerUtil.setSpinnerDefaultData(mInsTypeSp, mSelectedInsType);
            mAQuery.id(R.id.rv_insurance).visibility(View.GONE);
        } else {
            // Defaults are picked only for bills without a saved id; saved bills keep their stored
            // selection.
            if (!isBillValidId()) {
                if (!isValidInsurance() && PatientInsuranceModel.getInstance().isValidData()) {
                    ArrayList<InsuranceMeta> metaList = getInsuranceMetaList(PatientInsuranceModel.getInstance().response.data, false);
                    if (!metaList.isEmpty()) {
                        for (InsuranceMeta meta : metaList) {
                            // Every default insurance not already present is added; the copay
                            // values come from the last one added.
                            if (meta != null && TextUtils.getBoolFromStr(meta.isDefault) && !getAddInstance().isInsuranceExist(meta)) {
                                getAddInstance().selectedInsuranceList.add(meta);
                                mCopayValue = meta.copay;
                                mCopayAmountValue = meta.copayAmount;
                            }
                        }
                        if (isValidInsurance()) {
                            mSelectedInsType = "Insurance";
                            setDefaultClaimType();
                            setCopayTypeSpValue(mCopayValue);
                        }
                    } else {
                        getAddInstance().selectedInsuranceList.addAll(getInsuranceMetaList(PatientInsuranceModel.getInstance().response.data, true));
                        mSelectedInsType = "Self Pay";
                        setDefaultClaimType();
                    }
                }
                // If nothing is selected at this point, the synthetic self-pay entry guarantees a
                // non-empty list.
                if (!isValidInsurance()) {
                    addSelfPay(true);
                    mSelectedInsType = "Self Pay";
                    setDefaultClaimType();
                }
                SpinnerUtil.setSpinnerDefaultData(mInsTypeSp, mSelectedInsType);
                updateInsRvVisibility();
            }
            if (isValidInsurance()) {
                // Posted to the UI handler so the spinners and list refresh after the selection
                // above is complete.
                mUiHandler.post(() -> {
                    setCopayTypeSpValue(mCopayValue);
                    setDefaultClaimType();
                    setInsuranceRvAdapter();
                    setSpResponsibleAdapter();
                    setCopayTypeValue();
                    updateInsRvVisibility();
                });
            }
        }
    }

    /**
     * Leaves the claim type unchanged when the list is empty or the type has no claim match.
     */
    private void setDefaultClaimType() {
        if (isValidInsurance()) {
            ClaimIncTypeModel.ClaimIncType claimIncType = ClaimIncTypeModel.getInstance().getClaimTypeById(getRespectiveInsParty());
            if (claimIncType != null) {
                getAddInstance().selectClaimType = claimIncType;
            }
        }
    }

    /**
     * Callers must ensure the list is not empty, because the fallback reads entry 0. The bill's
     * saved party is used unless it is empty, "PA" or matches no selected entry.
     */
    private String getRespectiveInsParty() {
        String res = NONE;
        if (isValidBill() && TextUtils.isTextValid(mIsBillCharge.responsibleParty) && !isEqualStr(mIsBillCharge.responsibleParty, "PA")) {
            for (InsuranceMeta meta : getAddInstance().selectedInsuranceList) {
                if (meta != null && isEqualStr(meta.responsibleParty, mIsBillCharge.responsibleParty)) {
                    res = meta.type;
                    break;
                }
            }
        }
        if (res.isEmpty()) {
            res = getAddInstance().selectedInsuranceList.get(0).type;
        }
        return res;
    }

    private boolean isValidInsurance() {
        return ListUtil.isValidArrayList(getAddInstance().selectedInsuranceList);
    }
}
