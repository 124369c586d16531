package fragments.ESuperBill;

import activities.BaseActivity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.AWVUtil;
import fragments.BaseFragment;
import fragments.CCM.problems.models.ProblemData;
import fragments.ESuperBill.model.BillCharge;
import fragments.ESuperBill.model.CptCodeItemDataModel;
import fragments.ESuperBill.model.CptSearchModel;
import fragments.ESuperBill.model.EBillProcedure;
import fragments.ESuperBill.model.EMCategory;
import fragments.ESuperBill.model.ESuperBillDataModel;
import fragments.ESuperBill.model.ESuperBillProcedureModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.listeners.OnReasonAddedListener;
import fragments.encounter.models.AddReasonDataModel;
import java.util.ArrayList;
import java.util.Objects;
import models.Labs.ICDDataModel;
import models.Labs.LabsCodeModel;
import org.evsarix.carecinch.R;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.timerUtil.TimerDelayUtil;
import util.utilities.volley.ServiceUtil;

public class AddESuperBillFragment extends BaseFragment {
    private AQuery mAQuery;
    private String mShareOption;
    private boolean mIsFsCallForProNote;

    private String mNavigationDirection;
    private BillCharge mIsBillCharge;
    private boolean mIsBillReadOnly;

    private boolean mOrthoTreatment;
    private EditText mEtPlacementDate, mEtMissingToothNum, mEtExtractedToothNum;
    private MaterialSpinner mSpTotalMonths, mSpRemainingMonths, mSpSpeciality;
    private EditText mCommentsET;
    private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider mRenderingLayout;
    private AutoCompleteTextView mVisitReasonAutoComp;

    private AutoCompleteTextView mProviderAutoComp;

    private EMCodeAdapter mEMCodeAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isValidAct()) return;
        mAQuery = new AQuery(getAct(), view);
        mUiHandler.post(() -> {
            initUIControls();
            // The sign button is visible only to a provider user who has the mark-signed
            // permission.
            mAQuery.id(R.id.btnSave).visibility(isCanSigned() ? View.VISIBLE : View.GONE).text("Save & Sign").clicked(view1 -> {
                // The ICD limit is checked before insurance so that an oversized list is reported
                // first. Signing happens only after the user confirms.
                if (icdLimitExceeded()) return;
                if (isValidInsuranceTitle()) {
                    DialogUtil.showInformationDialog(getAct(), "Alert!", "Primary Insurance must be selected", null);
                    return;
                }
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to sign eSuperbill?", isDialogAccepted -> {
                    if (DialogUtil.isAccept(isDialogAccepted)) {
                        saveDataIntoModel();
                        performSaveOrSign(true);
                    }
                });
            });
            mAQuery.id(R.id.btnCancel).text("Save").clicked(view1 -> {
                if (isValidInsuranceTitle()) {
                    DialogUtil.showInformationDialog(getAct(), "Alert!", "Primary Insurance must be selected", null);
                    return;
                }
                // The form is copied into the model before the branch, so both the save path and
                // the share path see current values.
                saveDataIntoModel();
                if (!mIsBillReadOnly) {
                    if (icdLimitExceeded()) return;
                    performSaveOrSign(false);
                } else {
                    // A read-only bill is not saved through performSaveOrSign and skips the ICD
                    // limit check. Instead it goes to performShareBill with the share option reset
                    // to NONE.
                    mShareOption = NONE;
                    performShareBill();
                }
            });
            setDateListener();
            mAQuery.id(R.id.activeIcdTv).text(R.string.pat_problems).clicked(view1 -> AssociateProblemsUtil.addHealthConditions(getAct(), mAQuery,
                    getAttachedIcd(),
                    AddESuperBillFragment.this::addAssociateProblems,
                    AWVUtil.InterventionDirection.FROM_ADD_E_SUPER_BILL));
            mAQuery.id(R.id.addPlusImgV).clicked(view1 -> showSearchDialog(true));
            mAQuery.id(R.id.addPlusProImgV).clicked(view1 -> {
                // The form is saved first so the diagnosis check and the procedure screen read
                // current values.
                saveDataIntoModel();
                // An appointment bill adds dental procedures directly, but only when at least one
                // diagnosis exists. Other bills go to the CPT search instead.
                if (isFromAppointment()) {
                    if (getAddInstance().isValidCodes())
                        invokeAddDentalProcedure(-1, false);
                    else showToast("Please select at least one Diagnosis");
                } else {
                    showSearchDialog(false);
                }
            });

            // Templates are hidden for read-only bills and for bills opened from an appointment.
            if (mIsBillReadOnly) goneView(mAQuery, R.id.templateLayout);

            if (isFromAppointment()) {
                goneView(mAQuery, R.id.templateLayout);
            } else {
                mAQuery.id(mAQuery.id(R.id.templateLastVisitTv).getView().findViewById(R.id.template_link_tv)).text(R.string.e_super_bill_temp_last_visit).clicked(view1 -> loadLastVisitCodes());
                mAQuery.id(mAQuery.id(R.id.templateMFrequentTv).getView().findViewById(R.id.template_link_tv)).text(R.string.e_super_bill_temp_frequent).clicked(view1 -> loadMostFreqCodes());
                // The template list calls setIcdAndCptAdapters when a template is chosen.
                mAQuery.id(mAQuery.id(R.id.templatesTv).getView().findViewById(R.id.template_link_tv)).text(R.string.e_super_bill_temp).clicked(view1 -> BaseActivity.replaceFragmentByTag(getAct(), TemplateListFragment.getInstance(this::setIcdAndCptAdapters)));
            }
            // getStr needs a context, and this posted runnable can run after the fragment has
            // detached.
            if (getContext() != null) {
                mAQuery.id(R.id.diagnosisTitleTv).text(TextUtils.getTextWithRedStar(getStr(R.string.e_super_bill_diagnosis)));
                mAQuery.id(R.id.procedureTitleTv).text(TextUtils.getTextWithRedStar(getStr(R.string.e_super_bill_procedure)));
                mAQuery.id(R.id.tv_insurance_title).text(TextUtils.getTextWithRedStar(getStr(R.string.lab_insurance_label)));
            }
            if (!mIsBillReadOnly) {
                mAQuery.id(R.id.btnSave).visibility(isCanSigned() ? View.VISIBLE : View.GONE);
            }
            // For a bill opened as "edit_signed_bill", or a signed bill opened from a provider
            // note, the sign button is hidden and Save is bound again. This replaces the listener
            // set above, and saving passes true so the bill keeps its signed state.
            if (TextUtils.areTwoStrEqIgnore(mNavigationDirection, "edit_signed_bill")
                    || (isFromProviderNote() && isBillSigned())) {

                goneView(mAQuery, R.id.btnSave);
                mAQuery.id(R.id.btnCancel).text("Save").clicked(view1 -> {
                    if (icdLimitExceeded()) return;
                    if (isValidInsuranceTitle()) {
                        DialogUtil.showInformationDialog(getAct(), "Alert!", "Primary Insurance must be selected", null);
                        return;
                    }
                    saveDataIntoModel();
                    performSaveOrSign(true);
                });
            }
            populateSavedData();
            EncounterUtil.getInstance().addReasonLayout(mAQuery, R.id.esuperbill_reason_layout, getAct(), new OnReasonAddedListener() {
                @Override
                public void onAddSuccess() {
                    ESuperBillSettingModel.UtilityObject object = new ESuperBillSettingModel.UtilityObject();
                    object.value = AddReasonDataModel.getInstance().response.data.title;
                    object.key = AddReasonDataModel.getInstance().response.data.slug;
                    // If the reason already exists it is not added to the settings list, but it is
                    // still made the current visit reason. If the settings data is null, the new
                    // reason is selected without being stored in the list.
                    if (!AddReasonDataModel.getInstance().response.data.isAdded) {
                        if (ESuperBillSettingModel.getInstance().isValidVisitReasons()) {
                            ESuperBillSettingModel.getInstance().response.data.visitReasons.add(object);
                        } else if (ESuperBillSettingModel.getInstance().response.data != null) {
                            ESuperBillSettingModel.getInstance().response.data.visitReasons = new ArrayList<>();
                            ESuperBillSettingModel.getInstance().response.data.visitReasons.add(object);
                        }
                    } else {
                        showToast("This reason already exists");
                    }
                    getAddInstance().visitReason = object;
                    setReasonSpinner();
                }

                @Override
                public void onAddError() {
                    showToast(NONE + AddReasonDataModel.getInstance().response.message);
                }
            });
            makeBillReadOnly();
            // This runs after makeBillReadOnly and decides the sign button's final visibility. It
            // shows only for a bill that is editable and unsigned, when the user can sign and the
            // settings allow signing.
            if (!mIsBillReadOnly && !isBillSigned()) {
                if (isCanSigned() && ESuperBillSettingModel.getInstance().canSigned())
                    showView(mAQuery, R.id.btnSave);
            }
            populateEMCodesForAC();
            getClaimIncTypeList();
            getCopayTypeList();
            loadPatientInsurance();
            loadEnnTemplate();
        });
    }

    /**
     * Problems marked duplicate are removed, together with their procedure links, while new codes
     * are added along with a diagnosis pointer. Adapters are refreshed only when at least one code
     * changed.
     */
    private void addAssociateProblems(ArrayList<ProblemData> listData) {
        if (ListUtil.isValidList(listData)) {
            boolean isAdd = false;
            for (ProblemData data : listData) {
                if (data.isDuplicate) {
                    ICDDataModel icdItem = new ICDDataModel();
                    icdItem.code = data.code;
                    // removeIf drops every entry with that code, not just the first one found.
                    getAddInstance().icdCodesSelectionList.removeIf(dataExist -> Objects.equals(icdItem.code, dataExist.code));
                    if (isFromAppointment()) removeFDentalProcedureList(icdItem);
                    else removeFromProcedureList(icdItem);
                    isAdd = true;
                } else if (getAddInstance().codeNotExist(data.code)) {
                    ICDDataModel icdItem = new ICDDataModel();
                    icdItem.code = data.code;
                    icdItem.short_desc = data.icd_short_desc;
                    icdItem.destination = data.icd_short_desc;
                    icdItem.chronic = data.isChronic;
                    icdItem.snomedCode = data.cluSnomedCode;
                    getAddInstance().icdCodesSelectionList.add(icdItem);
                    getAddInstance().addDxPointer(icdItem);
                    isAdd = true;
                }

            }
            if (isAdd) {
                setIcdCodeAdapter(true);
                notifyProcedureAdapter(false);
            }
        }
    }

    // region associate problem
    private ArrayList<ProblemData> getAttachedIcd() {
        ArrayList<ProblemData> tempList;
        if (ESuperBillDataModel.getInstance().isValidCodes()) {
            tempList = new ArrayList<>(ESuperBillDataModel.getInstance().icdCodesSelectionList.size());
            for (ICDDataModel data : ESuperBillDataModel.getInstance().icdCodesSelectionList) {
                ProblemData protemData = new ProblemData();
                protemData.code = data.code;
                protemData.icdIdAssociate = data.code;
                protemData.icd_short_desc = data.short_desc;
                protemData.destination = data.short_desc;
                protemData.isChronic = data.chronic;
                protemData.cluSnomedCode = data.snomedCode;
                tempList.add(protemData);
            }
        } else {
            tempList = new ArrayList<>(0);
        }
        return tempList;
    }
    //  endregion associate problem


    private void showSearchDialog(boolean isIcd) {
        ESuperBillSearchDialog dialog = ESuperBillSearchDialog.newInstance(isIcd);
        // Search results are posted to the UI handler because they change adapters and views.
        dialog.setPassDataListener(o -> mUiHandler.post(() -> {
            if (o instanceof ICDDataModel) {
                ICDDataModel data = (ICDDataModel) o;
                getAddInstance().icdCodesSelectionList.add(data);
                setIcdCodeAdapter(true);
                getAddInstance().addDxPointer(data);
                notifyProcedureAdapter(false);

            } else if (o instanceof CptSearchModel) {
                CptCodeItemDataModel cptModel = getCptCodeModel((CptSearchModel) o);
                // When another CPT from the same E&M category is already picked, the user must
                // confirm. Declining adds nothing.
                EMCategory sameCategoryEM = ESuperBillSettingModel.getInstance().getSameEnMCode(cptModel);
                if (sameCategoryEM != null) {
                    String selectCpt = ESuperBillUtil.getSelectCptFromSameEM(sameCategoryEM);
                    if (!TextUtils.isTextValid(selectCpt)) {
                        addCptToProcedure(cptModel);
                    } else {
                        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, selectCpt + " is already selected from E&M Codes Category range " + TextUtils.getValidText(sameCategoryEM.codeRange)
                                + "!\nAre you sure you want to select " + cptModel.cptCode + " from same E&M Codes category?", result -> {
                            if (DialogUtil.isAccept(result)) {
                                // The accepted path adds through ESuperBillUtil and refreshes both
                                // the procedure and E&M adapters. The direct path below only
                                // refreshes procedures.
                                ESuperBillUtil.addCptToProcedure(cptModel);
                                notifyProcedureAdapter(true);
                                callGetFS(cptModel.cptCode);
                                mEMCodeAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    addCptToProcedure(cptModel);
                }
            }
        }));
        dialog.show(getChildFragmentManager(), ESuperBillSearchDialog.class.getName());
    }

    private void addCptToProcedure(CptCodeItemDataModel cptModel) {

        addToCptCodeModel(cptModel);
        setProceduresAdapter();
        callGetFS(cptModel.cptCode);
    }

    private boolean isCanSigned() {
        return GlobalACLModel.getInstance().isBillMarkSigned() && ProviderUtil.isUserProvider();
    }

    /**
     * The status is compared without regard to case. The result is false when there is no valid
     * bill.
     */
    private boolean isBillSigned() {
        return (isValidBill() && TextUtils.areTwoStrEqIgnore(mIsBillCharge.status, "signed"));
    }


    /**
     * The check only counts the list and runs at save time, so more than 12 codes can be picked
     * while editing. Saving is blocked from 13 codes on, and exactly 12 is allowed.
     */
    private boolean icdLimitExceeded() {
        if (getAddInstance().icdCodesSelectionList.size() > 12) {
            showToast("Cannot add more than 12 icd codes");
            return true;

        } else return false;
    }

    private void populateSavedData() {
        // This Handler is bound to the calling thread's looper. The fields are therefore filled
        // only after the enclosing onViewCreated runnable returns, which is after the reason
        // layout, read-only state and service calls are set up.
        Handler handler = new Handler();
        handler.post(() -> {
            if (getAddInstance().isValidLocation()) setLocationAppearance();
            setEncounterDefaults();
            if (getAddInstance().isValidReason()) setReasonText(getAddInstance().visitReason.toString());
            if (isValidemCat()) {
                setENMSelectText();
                setEMCodeAdapter();
            }
            if (getAddInstance().isValidRefPro()) setReferringViewData();
            else setReferringViewData();
            setRenderingPro();
            mOrthoTreatment = getAddInstance().orthoTreatment;
            mAQuery.id(R.id.chkOrthodontics).checked(mOrthoTreatment);
            if (mEtPlacementDate != null && TextUtils.isTextValid(getAddInstance().placementDate)) {
                mEtPlacementDate.setText(DateTimeUtil.getDisplayDate(getAddInstance().placementDate));
            }
            if (TextUtils.isTextValid(getAddInstance().treatmentTotalMonths)) {
                SpinnerUtil.setSpinnerDefaultData(mSpTotalMonths, getAddInstance().treatmentTotalMonths);
            }
            if (TextUtils.isTextValid(getAddInstance().treatmentRemainingMonths)) {
                SpinnerUtil.setSpinnerDefaultData(mSpRemainingMonths, getAddInstance().treatmentRemainingMonths);
            }
            if (mEtMissingToothNum != null && TextUtils.isTextValid(getAddInstance().missingTooth)) {
                mEtMissingToothNum.setText(getAddInstance().missingTooth);
            }
            if (mEtExtractedToothNum != null && TextUtils.isTextValid(getAddInstance().extTooth)) {
                mEtExtractedToothNum.setText(getAddInstance().extTooth);
            }
            mAQuery.id(R.id.chkOrthodontics).checked(getAddInstance().orthoTreatment);
            mAQuery.id(R.id.chkAsstSurgeon).checked(getAddInstance().isAssistantSurgeon);
            // The ortho time layout is hidden first, so it stays visible only when orthodontic
            // treatment is set.
            goneView(mAQuery, R.id.llOrhtoTime);
            if (getAddInstance().orthoTreatment) showView(mAQuery, R.id.llOrhtoTime);
            // NONE leaves the provider field untouched, because setProviderData ignores invalid
            // text.
            setProviderData(getAddInstance().isValidOrdPro() ? getAddInstance().orderingProvider.toString() : NONE);
            setEncDate(DateTimeUtil.getValidDateFormat(getAddInstance().serviceDate));
            fillSelectedTooth();
            if (mCommentsET != null) mCommentsET.setText(TextUtils.getFormatText(getAddInstance().comments));
            performFSService();
        });
    }

    /**
     * This fires at most once per fragment instance because the flag is set before the call. It
     * runs only for an editable bill opened from a provider note, with a 1500 ms delay and then a
     * post back to the UI handler.
     */
    private void performFSService() {
        if (isFromProviderNote() && !mIsBillReadOnly && !mIsFsCallForProNote) {
            mIsFsCallForProNote = true;
            TimerDelayUtil.getInstance().startProcess(1500, () -> mUiHandler.post(() -> callGetFS(NONE)));
        }
    }

    private void setProviderData(String provider) {
        String displayText = TextUtils.getValidText(provider);
        if (isTextValid(displayText)) {
            AutoCompleteUtil.setDefaultData(mProviderAutoComp, displayText);
            showCrossBtnForProvider();
        }
    }

    private void setRenderingPro() {
        if (mRenderingLayout != null && getAddInstance().isValidRendPro()) {
            mRenderingLayout.setDefaultProvider(getAddInstance().renderingProvider);
            if (TextUtils.isTextValid(getAddInstance().renderingProvider.getProviderSpecialty()))
                SpinnerUtil.setSpinnerDefaultData(mSpSpeciality, getAddInstance().renderingProvider.getProviderSpecialty());
        }
    }

    private void setReasonText(String visitReason) {
        AutoCompleteUtil.setDefaultData(mVisitReasonAutoComp, visitReason);
        setCrossWithReason();
    }

    /**
     * The response replaces the shared LabsCodeModel. Null entries and codes that are already
     * selected are skipped, and the toast explains when nothing new was added.
     */
    public void icdCodesCallBack(Object callie, Object response) {
        LabsCodeModel.getInstance().setList((LabsCodeModel) response);
        if (ServiceUtil.isValidCode(NONE + LabsCodeModel.getInstance().response.code) && LabsCodeModel.getInstance().isDataValid()) {
            boolean isAdd = false;
            for (ICDDataModel data : LabsCodeModel.getInstance().response.data) {
                if (data != null && getAddInstance().codeNotExist(data.code)) {
                    isAdd = true;
                    getAddInstance().icdCodesSelectionList.add(data);
                }
            }
            if (isAdd) setIcdCodeAdapter(false);
            else {
                setIcdListEmptyMsg();
                showToast("All diagnosis from last visit are already added");
            }
        } else {
            showToast("No diagnosis in last visit");
        }
    }

    public void cptCodesCallBack(Object callie, Object response) {
        ESuperBillProcedureModel.getInstance().setList((ESuperBillProcedureModel) response);
        if (ServiceUtil.isValidCode(NONE + ESuperBillProcedureModel.getInstance().response.code) && ESuperBillProcedureModel.getInstance().isValidData()) {
            boolean isAdd = false;
            for (EBillProcedure data : ESuperBillProcedureModel.getInstance().response.data) {
                // isAdd becomes true only if at least one procedure from the last visit is not
                // already present.
                if (data != null && data.cptCode != null && getAddInstance().cptCodeDataModelNotExist(data.cptCode.cptCode)) {
                    setCptDataModel(false);
                    updateProcedureData(ESuperBillProcedureModel.getInstance().response.data, true);
                    isAdd = true;
                }
            }
            if (!isAdd) showToast("All Procedures from last visit are already added");
        } else {
            showToast("No procedure in last visit");
        }
    }
}
