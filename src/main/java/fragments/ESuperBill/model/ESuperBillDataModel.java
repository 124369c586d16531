/*
 * Holds the state of one superbill being edited as a lazily created, process-wide singleton: CPT
 * line items, CPT and ICD selections, dental procedures and tooth selections, insurances,
 * providers, location and copay or advance payments. Validation helpers report whether each piece
 * is set, "NotExist" checks guard against duplicate additions, and charge helpers total the
 * amounts as BigDecimal. The tooth pickers are built from the tooth list in ESuperBillSettingModel
 * and filtered against the other picker's selections and the procedures' teeth. Diagnosis
 * pointers, at most four per CPT item, are filled from the selected ICD codes unless
 * notForOakMedAndSummit returns true. onClear empties the lists and drops the instance, so the
 * next getInstance starts a fresh bill.
 */
package fragments.ESuperBill.model;

import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.Calendar.models.Appointment;
import fragments.Dental.models.DProDataModel;
import fragments.Dental.models.DentalDefaultModel;
import fragments.Dental.models.DentalModifierModel;
import fragments.Dental.utils.DentalUtil;
import fragments.encounter.models.EncType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import models.Labs.ICDDataModel;
import models.Provider;

import org.json.JSONException;
import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;

public class ESuperBillDataModel {
    public boolean isAssistantSurgeon = false;
    public boolean isEditable = false;
    /**
     * Read by isValidLocation and getLocationId; a null location yields false and an empty id
     * respectively.
     */
    public ESuperBillSettingModel.Location location;
    public ProvSpecialityModel.ProvSpeciality provSpeciality;
    /**
     * Not created by the constructor: it stays null until initCptModel runs, and addcptModel
     * appends to it directly, so initCptModel must be called first.
     */
    public ArrayList<CptCodeItemDataModel> cptCodeDataModelList;
    /**
     * Also left null by the constructor until initCptCodes runs; the lookups on it treat null the
     * same as empty.
     */
    public ArrayList<CptSearchModel> cptCodesSelectionList;
    public ArrayList<DentalDefaultModel> selectedMissingToothNum;
    public ArrayList<DentalDefaultModel> selectedExtractedToothNum;
    public String missingTooth = "";
    public String extTooth = "";
    /**
     * getPlanId matches its optionId against each selected insurance's type to choose the plan.
     */
    public ClaimIncTypeModel.ClaimIncType selectClaimType;
    /**
     * Cleared by removeCopayType when a selected insurance's copay equals its optionId.
     */
    public CopayTypeModel.CopayType selectCopayType;
    public String serviceDate;
    /**
     * Created lazily by getInstance and set back to null by onClear. Most methods read fields
     * through getInstance() rather than this, so an object kept across onClear reads the new
     * instance's fields in those methods.
     */
    private static ESuperBillDataModel instance;
    public ProviderSearchModel referringProvider;
    public ProviderSearchModel renderingProvider;
    public Provider orderingProvider;
    public ESuperBillSettingModel.UnBilledEncounter encounter;
    public String status = "";
    public Appointment linkedAppointment;
    public boolean isPaused = false;
    public boolean isFromAppointment = false;
    public ESuperBillSettingModel.UtilityObject visitReason;
    public EncType encType;
    public boolean isAddComment = false;
    public ArrayList<DProDataModel> dentalProcList;
    public ArrayList<DProDataModel> dentalProSelectedList;
    public ArrayList<InsuranceMeta> selectedInsuranceList;
    /**
     * Serialized into the request by putAdvancesParam, which also fills in defaults on this object
     * before writing it.
     */
    public Copay copay;
    public Copay advance;

    /**
     * Private, so instances come only from getInstance; it creates five lists, while the CPT lists
     * stay null until their init methods run.
     */
    private ESuperBillDataModel() {
        dentalProcList = new ArrayList<>();
        selectedInsuranceList = new ArrayList<>();
        dentalProSelectedList = new ArrayList<>();
        selectedMissingToothNum = new ArrayList<>();
        selectedExtractedToothNum = new ArrayList<>();
    }

    /**
     * Lazy creation with no locking, so every caller in the process shares the one bill until
     * onClear discards it.
     */
    public static ESuperBillDataModel getInstance() {
        if (instance == null) {
            instance = new ESuperBillDataModel();
        }
        return instance;
    }

    public boolean isValidReason() {
        return getInstance().visitReason != null;
    }

    public boolean isValidAppoint() {
        return getInstance().linkedAppointment != null;
    }

    public boolean isValidCodes() {
        return ListUtil.isValidList(icdCodesSelectionList);
    }

    public boolean isValidCptCodes() {
        return ListUtil.isValidList(cptCodesSelectionList);
    }


    public boolean isValidEncType() {
        return getInstance().encType != null;
    }

    /**
     * Returns false when cptCode already appears among the selected CPT search models, ignoring
     * case; a null or empty selection list returns true, so the first code is always accepted.
     */
    public boolean cptCodeNotExist(String cptCode) {
        if (cptCodesSelectionList != null && !cptCodesSelectionList.isEmpty()) {
            for (CptSearchModel cptCodeModel : cptCodesSelectionList) {
                if (TextUtils.isValidValues(cptCode, cptCodeModel.cptCode)) {
                    if (cptCode.equalsIgnoreCase(cptCodeModel.cptCode)) {
                        return false;
                    }
                }
            }

        }
        return true;
    }

    /**
     * Clears four lists in place before dropping the instance, so any caller still holding one of
     * those list references sees it empty. Dental and tooth lists are not cleared here; they are
     * simply abandoned with the old instance.
     */
    public void onClear() {
        if (icdCodesSelectionList != null) {
            icdCodesSelectionList.clear();
        }

        if (cptCodeDataModelList != null) {
            cptCodeDataModelList.clear();
        }

        if (cptCodesSelectionList != null) {
            cptCodesSelectionList.clear();
        }

        if (selectedInsuranceList != null) {
            selectedInsuranceList.clear();
        }

        instance = null;

    }

    public boolean isValidCptCodeModel() {
        return ListUtil.isValidList(getInstance().cptCodeDataModelList);
    }

    public boolean isValidDentalCpt() {
        return ListUtil.isValidList(getInstance().dentalProcList);
    }

    public ArrayList<DProDataModel> getDentalCpt() {
        return getInstance().dentalProcList;
    }

    /**
     * Same duplicate test as cptCodeNotExist, applied to the selected ICD codes: "J20.9" against a
     * stored "j20.9" returns false.
     */
    public boolean codeNotExist(String icd) {
        if (getInstance().icdCodesSelectionList != null && !getInstance().icdCodesSelectionList.isEmpty()) {
            for (ICDDataModel cptCodeModel : getInstance().icdCodesSelectionList) {
                if (TextUtils.isValidValues(icd, cptCodeModel.code)) {
                    if (icd.equalsIgnoreCase(cptCodeModel.code)) {
                        return false;
                    }
                }
            }

        }
        return true;
    }

    /**
     * Sets isDxPtnSelect on each selected ICD code to true only when its code appears (ignoring
     * case) in dxPtnList. For example, with selections A, B, C and dxPtnList [B], only B ends up
     * true and A and C are reset to false.
     */
    public void resetDxOption(ArrayList<ICDDataModel> dxPtnList) {
        for (ICDDataModel dataModel : getInstance().icdCodesSelectionList) {
            dataModel.isDxPtnSelect = false;
            for (ICDDataModel dxModel : dxPtnList) {
                if (dataModel.code.equalsIgnoreCase(dxModel.code)) {
                    dataModel.isDxPtnSelect = true;
                    break;
                }
            }
        }
    }

    /**
     * Checks the CPT line items rather than the search selections; a code counts as present only
     * when both strings pass TextUtils.isValidValues and match ignoring case.
     */
    public boolean cptCodeDataModelNotExist(String cptCode) {
        if (getInstance().cptCodeDataModelList != null && !getInstance().cptCodeDataModelList.isEmpty()) {
            for (CptCodeItemDataModel cptCodeModel : getInstance().cptCodeDataModelList) {
                if (TextUtils.isValidValues(cptCodeModel.cptCode, cptCode)) {
                    if (cptCode.equalsIgnoreCase(cptCodeModel.cptCode)) {
                        return false;
                    }
                }
            }

        }
        return true;
    }

    /**
     * Compares procedure ids instead of codes, ignoring case; a null or empty procedure list
     * returns true.
     */
    public boolean dentalCptNotExist(String id) {
        if (getInstance().dentalProcList != null && !getInstance().dentalProcList.isEmpty()) {
            for (DProDataModel cptCodeModel : getInstance().dentalProcList) {
                if (TextUtils.isValidValues(cptCodeModel.id, id)) {
                    if (id.equalsIgnoreCase(cptCodeModel.id)) {
                        return false;
                    }
                }
            }

        }
        return true;
    }

    public boolean cptCodeDataModelValid() {
        return ListUtil.isValidList(getInstance().cptCodeDataModelList);
    }

    public boolean isValidSelectedMissingToothList() {
        return ListUtil.isValidList(getInstance().selectedMissingToothNum);
    }

    public boolean isValidExtMissingToothList() {
        return ListUtil.isValidList(getInstance().selectedExtractedToothNum);
    }

    /**
     * A location counts as valid only when it is present and its id is neither zero nor invalid
     * text according to TextUtils.
     */
    public boolean isValidLocation() {
        return getInstance().location != null && !TextUtils.isValueZero(getInstance().location.id) && TextUtils.isTextValid(getInstance().location.id);
    }

    public boolean isValidEnc() {
        return getInstance().encounter != null;
    }

    public String getLocationId() {
        return getInstance().location != null ? TextUtils.getValidText(getInstance().location.id) : "";
    }

    public void initCptModel() {
        if (getInstance().cptCodeDataModelList == null) {
            getInstance().cptCodeDataModelList = new ArrayList<>();
        }
    }

    public void initDentalCpt() {
        if (getInstance().dentalProcList == null) {
            getInstance().dentalProcList = new ArrayList<>();
        }
    }

    public void initCptCodes() {
        if (getInstance().cptCodesSelectionList == null) {
            getInstance().cptCodesSelectionList = new ArrayList<>();
        }
    }

    public boolean isValidRefPro() {
        return getInstance().referringProvider != null;
    }

    public boolean isValidOrdPro() {
        return getInstance().orderingProvider != null;
    }

    public boolean isValidRendPro() {
        return getInstance().renderingProvider != null;
    }

    /**
     * The claim type's optionId is matched against each insurance type; because the loop does not
     * break, the last match's id wins. If nothing matched, or the claim type is unset, the first
     * selected insurance's planId is used instead, and an empty string is returned when there are
     * no insurances.
     */
    public String getPlanId() {
        String planId = "";
        if (getInstance().selectClaimType != null && TextUtils.isTextValid(getInstance().selectClaimType.optionId)) {
            if (getInstance().isInsuranceExist()) {
                for (InsuranceMeta item : getInstance().selectedInsuranceList) {
                    if (TextUtils.isTextEquals(item.type, getInstance().selectClaimType.optionId)) {
                        planId = item.id;
                    }
                }
            }
        }

        if (!TextUtils.isTextValid(planId) && getInstance().isInsuranceExist()) {
            planId = getInstance().selectedInsuranceList.get(0).planId;
        }
        return planId;
    }

    /**
     * Starts from a clone of the settings tooth list, so removals never change the shared list.
     * For the missing-teeth picker it removes teeth already marked extracted, teeth used by the
     * dental procedures and additional teeth from DProDataModel; for the extracted picker it
     * removes only teeth already marked missing. removeAll relies on DentalDefaultModel's equals
     * to match clones.
     */
    public ArrayList<DentalDefaultModel> updateToothNumList(boolean isMissingTeeth) {
        ArrayList<DentalDefaultModel> toothList = DentalUtil.getClonedDDefaultMList(ESuperBillSettingModel.getInstance().getToothNumList());
        if (isMissingTeeth) {
            if (ListUtil.isValidList(getInstance().selectedExtractedToothNum)) {
                toothList.removeAll(getInstance().selectedExtractedToothNum);
            }
            if (TextUtils.isTextValid(getInstance().getCommaSeparatedToothNumber())) {
                filterTeeth(toothList, false);
            }
            if (TextUtils.isTextValid(DProDataModel.getInstance().getCommaSepAddToothNum())) {
                filterTeeth(toothList, true);
            }

        } else {
            if (ListUtil.isValidList(getInstance().selectedMissingToothNum)) {
                toothList.removeAll(getInstance().selectedMissingToothNum);
            }
        }
        return toothList;
    }

    /**
     * Returns empty when there are no dental procedures; otherwise the string is the first
     * procedure's toothNumId followed by Constants.COMMA, since after that first pass the string
     * is no longer empty and the check stops further appends.
     */
    private String getCommaSeparatedToothNumber() {
        String strSelectedTeeth = "";
        if (getInstance().isValidDentalCpt()) {
            for (DProDataModel dProDataModel : getInstance().getDentalCpt()) {
                if (strSelectedTeeth.isEmpty()) {
                    strSelectedTeeth = dProDataModel.getToothNSurface().toothNumId;
                    strSelectedTeeth += Constants.COMMA;
                }
            }
        }
        return strSelectedTeeth;
    }

    /**
     * For each settings tooth whose optionId appears in the chosen comma-separated string, removes
     * that model from toothList. The string is rebuilt on each pass of the outer loop.
     */
    private void filterTeeth(ArrayList<DentalDefaultModel> toothList, boolean isAdditionalTeeth) {
        if (ESuperBillSettingModel.getInstance().isValidToothNumList()) {
            for (DentalDefaultModel model : ESuperBillSettingModel.getInstance().getToothNumList()) {
                for (String item : ListUtil.getArrayFromCommaSepString(isAdditionalTeeth ? DProDataModel.getInstance().getCommaSepAddToothNum() : getCommaSeparatedToothNumber())) {
                    if (TextUtils.isTextEquals(item, model.optionId)) {
                        toothList.remove(model);
                    }
                }
            }
        }
    }


    /**
     * Maps tooth option ids from a response to the matching settings models and appends them to
     * the missing or extracted list. Nothing is cleared first, so repeated calls append the same
     * teeth again; nothing is added when the settings tooth list is not valid.
     */
    public void getToothArrayFromResponse(ArrayList<String> teethNumList, boolean isMissingTeeth) {
        if (ESuperBillSettingModel.getInstance().isValidToothNumList()) {
            for (String item : teethNumList) {
                for (DentalDefaultModel model : ESuperBillSettingModel.getInstance().getToothNumList()) {
                    if (TextUtils.isTextEquals(item, model.optionId)) {
                        if (isMissingTeeth) {
                            getInstance().selectedMissingToothNum.add(model);
                        } else {
                            getInstance().selectedExtractedToothNum.add(model);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the chargeAmount of every CPT item that has one, for example "10.00" and "5.5" give
     * 15.50. A non-numeric amount makes the BigDecimal constructor throw NumberFormatException.
     */
    public BigDecimal getCptCharge() {
        BigDecimal chargeAmountPrice = new BigDecimal("0");
        if (getInstance().cptCodeDataModelValid()) {
            for (CptCodeItemDataModel cptCodeItemDataModel : getInstance().cptCodeDataModelList) {
                if (cptCodeItemDataModel != null && TextUtils.isTextValid(cptCodeItemDataModel.chargeAmount)) {
                    chargeAmountPrice = chargeAmountPrice.add(new BigDecimal(cptCodeItemDataModel.chargeAmount));
                }
            }
        }
        return chargeAmountPrice;
    }

    /**
     * Adds each procedure's charge multiplied by its units, as computed by getSubTotalDProCharge.
     */
    public BigDecimal getDentalCptCharge() {
        BigDecimal totalCharges = new BigDecimal("0");
        if (getInstance().isValidDentalCpt()) {
            for (DProDataModel dentalCptObj : getInstance().dentalProcList) {
                totalCharges = totalCharges.add(getSubTotalDProCharge(dentalCptObj));
            }
        }
        return totalCharges;
    }

    /**
     * Adds the charge to zero and multiplies by units: charge "25.50" with unit "2" gives 51.00.
     * When either value is missing the result stays 0.
     */
    public BigDecimal getSubTotalDProCharge(DProDataModel dProDataModel) {
        BigDecimal subTotalCharges = new BigDecimal("0");
        if (dProDataModel != null && TextUtils.isTextValid(dProDataModel.chargeAmount) && TextUtils.isTextValid(dProDataModel.unit)) {
            subTotalCharges = subTotalCharges.add(new BigDecimal(dProDataModel.chargeAmount)).multiply(new BigDecimal(dProDataModel.unit));
        }
        return subTotalCharges;
    }

    public String getRendProId() {
        return getInstance().isValidRendPro() ? getInstance().renderingProvider.getProviderId() : "";
    }

    public String ordProId() {
        return getInstance().isValidOrdPro() ? getInstance().orderingProvider.id : "";
    }

    /**
     * Collects the dental CPT id of each procedure that passes its own isValidDentalCpt check,
     * then joins them with TextUtils.join.
     */
    public String getDentalCptId() {
        ArrayList<String> cptIds = new ArrayList<>();
        if (getInstance().isValidDentalCpt()) {
            for (DProDataModel dentalCptObj : getInstance().dentalProcList) {
                if (dentalCptObj.isValidDentalCpt()) {
                    cptIds.add(dentalCptObj.dentalCpt.id);
                }
            }
        }
        return TextUtils.join(cptIds);
    }

    /**
     * An empty or invalid range returns every item that has a cptModel. Otherwise it uses a plain
     * substring test on the range text, so any code that occurs anywhere in it is kept.
     */
    public ArrayList<CptCodeItemDataModel> getCpts(String range) {
        ArrayList<CptCodeItemDataModel> models = new ArrayList<>();
        if (getInstance().isValidCptCodeModel()) {
            for (CptCodeItemDataModel model : getInstance().cptCodeDataModelList) {
                if (model.cptModel != null) {
                    if (!TextUtils.isTextValid(range) ||
                            range.contains(model.cptCode)) {
                        models.add(model);
                    }
                }
            }
        }
        return models;
    }

    /**
     * Joins the optionIds of either the missing or the extracted selections, depending on the
     * flag; an empty selection gives whatever TextUtils.join returns for an empty list.
     */
    public String getCommaSepStr(boolean isMissingTeeth) {
        ArrayList<String> missingID = new ArrayList<>();

        boolean isValidList = isMissingTeeth ? getInstance().isValidSelectedMissingToothList() : getInstance().isValidExtMissingToothList();
        if (isValidList) {
            for (DentalDefaultModel model : isMissingTeeth ? getInstance().selectedMissingToothNum : getInstance().selectedExtractedToothNum) {
                missingID.add(model.optionId);
            }
        }

        return TextUtils.join(missingID);
    }

    /**
     * Each item's clone goes into a new list, so callers can edit the copies without touching the
     * bill's line items.
     */
    public ArrayList<CptCodeItemDataModel> getClonedCpt() {
        ArrayList<CptCodeItemDataModel> cptCodeItemDataModels = new ArrayList<>();

        if (this.isValidCptCodeModel()) {
            for (CptCodeItemDataModel cptModel : getInstance().cptCodeDataModelList) {
                cptCodeItemDataModels.add(cptModel.clone());
            }
        }

        return cptCodeItemDataModels;
    }

    public ArrayList<String> getCptList() {
        ArrayList<String> ctpList = new ArrayList<>();
        if (isValidCptCodeModel()) {
            for (CptCodeItemDataModel cptCodeItemDataModel : getInstance().cptCodeDataModelList) {
                ctpList.add(cptCodeItemDataModel.cptCode);
            }
        }
        return ctpList;
    }

    public ArrayList<ICDDataModel> getClonedIcdList() {
        ArrayList<ICDDataModel> icdCodeDataModels = new ArrayList<>();
        if (isValidCodes()) {
            for (ICDDataModel cptCodeItemDataModel : getInstance().icdCodesSelectionList) {
                icdCodeDataModels.add(cptCodeItemDataModel.clone());
            }
        }
        return icdCodeDataModels;
    }

    /**
     * Passes the procedures through a HashSet, so duplicates are judged by DProDataModel's equals
     * and hashCode, and the order of the list afterwards follows the set's iteration rather than
     * the original order.
     */
    public void removeDentalDuplicate() {
        if (isValidDentalCpt()) {
            Set<DProDataModel> hs = new HashSet<>();
            hs.addAll(getInstance().dentalProcList);
            getInstance().dentalProcList.clear();
            getInstance().dentalProcList.addAll(hs);
        }
    }

    /**
     * Removes the first selection matching the code and breaks at once; leaving the for-each right
     * after the remove avoids a ConcurrentModificationException.
     */
    public void removeSelectedCpt(String cptCode) {
        if (isValidCptCodes()) {
            for (CptSearchModel searchModel : cptCodesSelectionList) {
                if (TextUtils.areTwoStrEqIgnore(cptCode, searchModel.cptCode)) {
                    cptCodesSelectionList.remove(searchModel);
                    break;
                }
            }
        }
    }

    /**
     * Makes the E/M code selection exclusive: the code equal to cptCode (ignoring case) is
     * selected and every other code in the category is deselected.
     */
    public void updateEnmCatSelection(String cptCode) {
        if (emCategory != null && ListUtil.isValidList(emCategory.enmCodes)) {
            for (EMCode emCode : emCategory.enmCodes) {
                emCode.isSelected = TextUtils.areTwoStrEqIgnore(emCode.cptCode, cptCode);
            }
        }
    }

    /**
     * True only when an encounter type is set and its slug is one of the entries in
     * modVisitTypeList.
     */
    public boolean isValidEncTypeMod() {
        return getInstance().isValidEncType() && modVisitTypeList.contains(getInstance().encType.slug) ;
    }

    /**
     * Each plan goes through addInsurance, so later plans whose type is already present are
     * dropped.
     */
    public void addAllInsurance(ArrayList<InsuranceMeta> chargePlans) {
        for (InsuranceMeta item : chargePlans) {
            addInsurance(item);
        }
    }

    /**
     * Keeps at most one insurance per type, and the first added wins: adding a plan of type "P"
     * when a "P" plan is already selected does nothing.
     */
    public void addInsurance(InsuranceMeta insuranceMeta) {
        if (!selectedInsuranceList.isEmpty()) {
            boolean isTypeExist = false;

            for (InsuranceMeta meta : selectedInsuranceList) {
                if (TextUtils.areTwoStringEqual(meta.type, insuranceMeta.type)) {
                    isTypeExist = true;
                    break;
                }
            }

            if (!isTypeExist) {
                selectedInsuranceList.add(insuranceMeta);
            }
        } else {
            selectedInsuranceList.add(insuranceMeta);
        }
    }

    /**
     * Each id is followed by Constants.COMMA, so the result ends with the separator, and it is an
     * empty string when there are no insurances.
     */
    public String getInsureIds() {
        StringBuilder insureIds = new StringBuilder("");

        if (isInsuranceExist()) {
            for (InsuranceMeta meta : selectedInsuranceList) {
                insureIds.append(meta.getId()).append(Constants.COMMA);
            }
        }
        return insureIds.toString();
    }

    /**
     * Matches the types "PA", "P" and "Primary" ignoring case, and scans the whole list without
     * stopping early.
     */
    public boolean isParentInsureExist() {
        boolean isParentInsureExist = false;
        if (isInsuranceExist()) {
            for (InsuranceMeta meta : selectedInsuranceList) {
                if (meta != null && TextUtils.isTextValid(meta.type) &&
                        (TextUtils.areTwoStrEqIgnore(meta.type, "PA") || TextUtils.areTwoStrEqIgnore(meta.type, "P") || TextUtils.areTwoStrEqIgnore(meta.type, "Primary"))) {
                    isParentInsureExist = true;
                }
            }
        }
        return isParentInsureExist;
    }

    /**
     * Returns false for an empty list or for any entry whose id or planId equals "-1"; otherwise
     * true.
     */
    public boolean isInsureExist() {
        boolean isInsureExist = true;
        if (isInsuranceExist()) {
            for (InsuranceMeta meta : selectedInsuranceList) {
                if (meta != null && (TextUtils.areTwoStrEqIgnore(meta.id, "-1") || TextUtils.areTwoStrEqIgnore(meta.planId, "-1"))) {
                    isInsureExist = false;
                    break;
                }
            }
        } else {
            return false;
        }
        return isInsureExist;
    }

    /**
     * Method to add Advance param
     *
     * @param params    Object for adding the params
     * @param text      if text field for advance is having any value
     * @param apptId    appointmentID
     * @param patientId patientId for whom advance's adding
     */
    public void putAdvancesParam(JSONObject params, String text, String apptId, String patientId) {
        // Nothing is written when advance is null. Before serializing, the method changes advance
        // itself: it takes the amount from text if none is set, and defaults the type to
        // "advance", the method to "cash" with payment_type_id "1", and the payment date to today;
        // it also marks the advance as paid.
        if (this.advance != null) {
            try {
                JSONObject object = new JSONObject();
                if (TextUtils.isValidValues(advance.id)) {
                    object.put("id", TextUtils.getValidText(advance.id));
                }
                if (!TextUtils.isTextValid(advance.getAmount())) {
                    this.advance.setAmount(text);
                }
                if (TextUtils.getValidText(advance.type).isEmpty()) {
                    advance.type = "advance";
                }
                object.put("type", TextUtils.getValidText(advance.type));

                if (TextUtils.isTextValid(apptId)) {
                    object.put("appointment_id", TextUtils.getValidText(apptId));
                }
                if (!TextUtils.isTextValid(advance.method)) {
                    advance.method = "cash";
                    advance.payment_type_id = "1";
                }
                if (!TextUtils.isTextValid(advance.paymentDate)) {
                    advance.paymentDate = DateTimeUtil.getCurrentDate(false);
                }
                advance.is_paid = true;
                object.put("method", TextUtils.getValidText(advance.method));
                object.put("amount", TextUtils.getValidText(advance.getAmount()));
                object.put("amount_paid_credit", TextUtils.getValidText(advance.amountPaidCredit));
                // The debit amount repeats the advance amount, while the credit amount comes from
                // its own field.
                object.put("amount_paid_debit", TextUtils.getValidText(advance.getAmount()));
                object.put("payment_date", TextUtils.getValidText(advance.paymentDate));
                object.put("check_number", TextUtils.getValidText(advance.chequeNumber));
                object.put("check_date", TextUtils.getValidText(advance.chequeDate));
                object.put("bank", TextUtils.getValidText(advance.bank));
                object.put("card_number", TextUtils.getValidText(advance.cardNumber));
                object.put("card_type", TextUtils.getValidText(advance.cardType));
                object.put("card_type_id", TextUtils.getValidText(advance.card_type_id));
                object.put("card_expiry_date", TextUtils.getValidText(advance.cardExpiryDate));
                object.put("expiry_date", TextUtils.getValidText(advance.cardExpiryDate));
                object.put("comments", TextUtils.getValidText(advance.comments));
                object.put("copay_and_advance_id", TextUtils.getValidText(advance.copay_and_advance_id));
                object.put("is_active", advance.is_active);
                object.put("is_default", advance.is_default);
                object.put("is_paid", advance.is_paid);
                object.put("omni_paid", advance.omni_paid);
                object.put("paid", TextUtils.getValidText(advance.paid));
                object.put("payment_type_id", TextUtils.getValidText(advance.payment_type_id));
                object.put("ledger_account_id", TextUtils.getValidText(advance.ledger_account_id));
                object.put("ledger_account_name", TextUtils.getValidText(advance.ledger_account_name));
                object.put("pid", patientId);
                // The same JSON object is stored under two keys, and the raw text is sent
                // separately under "advance".
                params.put("advances_data", object);
                params.put("Advances", object);
                params.put("advance", TextUtils.getValidText(text));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Requires both the resolved plan id and the ordering provider id to pass
     * TextUtils.isValidValues.
     */
    public boolean hasFeeScheduleValid() {
        return TextUtils.isValidValues(getPlanId(),
                ordProId());
    }


    /**
     * Removes cptCode from the range, splits the rest on Constants.COMMA and returns the first
     * remaining code that matches a line item (ignoring case), or an empty string. With a comma
     * separator, range "99213,99214" and cptCode "99213" give ",99214", which splits into ["",
     * "99214"]; the result is "99214" if that item exists.
     */
    public String containAnyCpt(String range, String cptCode) {
        String matchedCpt = "";
        if (TextUtils.isTextValid(range)) {
            range = range.replace(cptCode, "");


            if (TextUtils.isTextValid(range)) {
                String[] cptArry = range.split(Constants.COMMA);
                if (cptArry.length > 0) {
                    if (ListUtil.isValidList(getInstance().cptCodeDataModelList)) {
                        for (String item : cptArry) {
                            for (CptCodeItemDataModel model : getInstance().cptCodeDataModelList) {
                                if (TextUtils.areTwoStrEqIgnore(model.cptCode, item)) {
                                    matchedCpt = model.cptCode;
                                    break;
                                }
                            }

                            if (TextUtils.isTextValid(matchedCpt)) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return matchedCpt;
    }

    /**
     * An existing insurance matches when either its id or its insuranceId equals item.id, ignoring
     * case.
     */
    public boolean isInsuranceExist(InsuranceMeta item) {
        if (isInsuranceExist()) {
            for (InsuranceMeta meta : selectedInsuranceList) {
                if (TextUtils.areTwoStrEqIgnore(meta.id, item.id) || TextUtils.areTwoStrEqIgnore(meta.insuranceId, item.id)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }


    /**
     * With an item, clears the copay type only if it matches that item's copay; with null, it
     * checks the selected insurances in order and stops at the first one that clears it.
     */
    public void updateCopayType(InsuranceMeta item) {
        boolean isUpdated = false;
        if (item != null) {
            isUpdated = removeCopayType(item);
        } else {
            if (isInsuranceExist()) {
                for (InsuranceMeta insuranceMeta : selectedInsuranceList) {
                    isUpdated = removeCopayType(insuranceMeta);
                    if (isUpdated) {
                        break;
                    }
                }
            }
        }

    }

    public boolean isInsuranceExist() {
        return ListUtil.isValidArrayList(selectedInsuranceList);
    }

    private boolean removeCopayType(InsuranceMeta item) {
        if (getInstance().selectCopayType != null && TextUtils.areTwoStrEqIgnore(item.copay,
                getInstance().selectCopayType.optionId)) {
            getInstance().selectCopayType = null;
            return true;
        }
        return false;
    }

    /**
     * The diagnosis-pointer methods return early whenever this is true, and because the two
     * negated flags are joined by OR, it is true in every case except when both AppData checks
     * hold.
     */
    private boolean notForOakMedAndSummit() {
        return !AppData.getInstance().isOakMed() || !AppData.getInstance().isSummit();
    }

    /**
     * Clones the selected ICD codes in order, stopping after four: six selections yield clones of
     * the first four.
     */
    private ArrayList<ICDDataModel> getMAxDxPointers() {
        ArrayList<ICDDataModel> dxPointers = new ArrayList<>();
        for (ICDDataModel dxPtnModel : getInstance().icdCodesSelectionList) {
            if (dxPointers.size() == 4) {
                break;
            }
            dxPointers.add(dxPtnModel.clone());
        }
        return dxPointers;
    }

    /**
     * With an empty pointer list the candidates are returned unchanged; otherwise only candidates
     * whose code is not already in dxPTnList are kept, compared ignoring case.
     */
    private Collection<? extends ICDDataModel> getUniqueDxPointer(ArrayList<ICDDataModel> dxPointers,
                                                                  ArrayList<ICDDataModel> dxPTnList) {
        if (ListUtil.isValidList(dxPTnList)) {
            ArrayList<ICDDataModel> list = new ArrayList<>();

            for (ICDDataModel dataModel : dxPointers) {
                boolean hasExist = false;

                for (ICDDataModel cptDx : dxPTnList) {
                    if (TextUtils.areTwoStrEqIgnore(dataModel.code, cptDx.code)) {
                        hasExist = true;
                        break;
                    }
                }

                if (!hasExist) {
                    list.add(dataModel);
                }
            }
            return list;
        }
        return dxPointers;
    }

    /**
     * Adds the given ICD to each CPT item that has fewer than four pointers and does not already
     * hold that code. The same icdModel object is shared by every item it is added to.
     */
    public void addDxPointer(ICDDataModel icdModel) {
        if (notForOakMedAndSummit()) return;

        if (isValidCodes() && isValidCptCodeModel()) {
            for (CptCodeItemDataModel cptModel : getInstance().cptCodeDataModelList) {
                if (ListUtil.getListSize(cptModel.dxPtnList) < 4) {
                    boolean hasICD = false;

                    if (ListUtil.isValidList(cptModel.dxPtnList)) {
                        for (ICDDataModel dxPtnModel : cptModel.dxPtnList) {
                            if (TextUtils.areTwoStrEqIgnore(icdModel.code, dxPtnModel.code)) {
                                hasICD = true;
                                break;
                            }
                        }
                    }
                    if (!hasICD) {
                        cptModel.dxPtnList.add(icdModel);
                    }
                }
            }
        }
    }

    /**
     * Only items without any pointers are filled, so pointers a user has already set are kept.
     */
    public void addDxPointerOnSave() {
        if (notForOakMedAndSummit()) return;

        if (isValidCodes() && isValidCptCodeModel()) {
            //add diagnosis pointer to each CPT item
            for (CptCodeItemDataModel cptModel : getInstance().cptCodeDataModelList) {

                if (!ListUtil.isValidList(cptModel.dxPtnList)) {
                    addDxPointerToCpt(cptModel);
                }
            }
        }
    }

    /**
     * The pointer list is appended to in place, using the first four selected codes that are not
     * already present.
     */
    private void addDxPointerToCpt(CptCodeItemDataModel cptCodeItemDataModel) {
        ArrayList<ICDDataModel> dxPointers = getMAxDxPointers();
        cptCodeItemDataModel.dxPtnList.addAll(getUniqueDxPointer(dxPointers, cptCodeItemDataModel.dxPtnList));
    }

    /**
     * For hospice patients the GV modifier from settings is merged into existing modifiers or set
     * as the only one. The item is then appended, which needs initCptModel to have run first, and
     * it is given default pointers when it has none.
     */
    public void addcptModel(CptCodeItemDataModel cptModel) {
        if (AppData.getInstance().isPatHospice()) {
            DentalModifierModel modGV = ESuperBillSettingModel.getInstance().getGVMod();
            if (modGV != null) {
                if (cptModel.isValidModifier()) {
                    cptModel.updateModifier(modGV);
                } else {
                    cptModel.setModifiers(modGV);
                }
            }
        }
        cptCodeDataModelList.add(cptModel);

        if (notForOakMedAndSummit()) return;

        //add diagnosis pointer to cpt item
        if (!ListUtil.isValidList(cptModel.dxPtnList)) {
            addDxPointerToCpt(cptModel);
        }
    }

    public boolean orthoTreatment = false;
    public String placementDate = "";
    public String treatmentTotalMonths = "";
    public String treatmentRemainingMonths = "";
    public static final String PA = "PA";
    public static final String P = "P";
    public BillCharge.ToothMissingExt toothStatusMissingExt;

    public ArrayList<ICDDataModel> icdCodesSelectionList = new ArrayList<>();

    public EMCategory emCategory;

    /**
     * Encounter type slugs checked by isValidEncTypeMod; the double-brace form creates an
     * anonymous ArrayList subclass.
     */
    public ArrayList<String> modVisitTypeList = new ArrayList<String>() {
        {
            add("catchup_visit");
            add("well_child_visit_new");
            add("pediatrics");
            add("well_child_visit");
            add("established_pediatric_sick");
        }
    };

    private String getModifiers() {
        String modStr = "AE";
        return modStr;
    }

    public String billType;
    public String comments;
    public String chargeId = "";
    public boolean isChargesFetched = false;
    public boolean CHECK_FOR_DIRECTION = false;
    public boolean mCheckValueScroll = true;
}
