/*
 * Holds the case being entered or edited as one process-wide, lazily created object. Its text
 * fields start as empty strings and its nested models start as empty objects. It checks that the
 * chosen type, recipient and providers are set, and builds neonatal rows from a saved copy.
 * Insurance options are deep-copied from CaseSettingsModel's shared response so edits do not reach
 * that response. onClearData empties the lists and drops the instance, so the next getInstance
 * starts blank.
 */
package fragments.Case.model;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;

public class CaseDataModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * getInstance creates this on its first call and onClearData resets it to null. The
     * check-then-create is not synchronized.
     */
    private static CaseDataModel _obj;

    /**
     * The defaults are empty strings rather than null, so callers can append or compare without
     * null checks until a field is given null.
     */
    public String openDate = "";
    public String endDate = "";
    public String reason = "";
    public String admissionDate = "";
    public String dischargeDate = "";
    public String referralNo = "";
    public String lmpDate = "";
    public String conceptionDate = "";
    public String multipleGestation = "";
    public String multipleGestCount = "";
    public String maleCount = "";
    public String femaleCount = "";
    public String weeks = "";
    public String days = "";
    public String unplannedPregnancy = "";
    public String educationId = "";
    public String educationTitle = "";
    public String occupationId = "";
    public String occupationTitle = "";
    public String obGynaeId = "";
    public String caseId = "";
    public String isDefinite = "";
    public String isApprox = "";
    public String is_unknown = "";
    public String typeOfWork = "";
    public String husbandFName = "";
    public String husbandLName = "";
    public String phoneNo = "";
    public String hospOfDelivery = "";

    public String anesthesiaPlanned = "";
    public String bloodTransfusionAcceptable = "";
    public String antepartumAnesthesiaConsult = "";

    public String gynaeApptLocationId = "";
    public String gynaeApptLocationName = "";
    public String gynaeyApptVisitType = "";

    public String remindLater = "";
    public String consideration = "";
    public String prePregUnit = "";
    public String visitWith = "";
    public String visitDate = "";
    public String deliveryDate = "";
    public StateReceipt statementRecipient = new StateReceipt();

    public CaseType caseType = new CaseType();
    public CaseProvider renderingProvider = new CaseProvider();
    public ProviderSearchModel referringProvider = new ProviderSearchModel();

    public ArrayList<CaseInsurance.InsuranceDataItem> insurances = new ArrayList<>();

    public ProviderSearchModel visitWithProvider = new ProviderSearchModel();
    /**
     * The rows currently shown or edited. addNeonatalRowsByCount rebuilds this list from
     * neonatalDataListCopy.
     */
    public ArrayList<CaseOBGynae.NeonatalData> neonatalDataList = new ArrayList<>();
    /**
     * A snapshot kept by cloneNeonatalList. addNeonatalRowsByCount restores rows from it, so data
     * the user typed survives a change in baby count.
     */
    public ArrayList<CaseOBGynae.NeonatalData> neonatalDataListCopy = new ArrayList<>();

    public CaseDataModel() {
    }

    public static CaseDataModel getInstance() {
        if (_obj == null) {
            _obj = new CaseDataModel();
        }
        return _obj;
    }

    /**
     * The lists are cleared before the reference is dropped, so anyone still holding them sees
     * them empty.
     */
    public boolean onClearData() {
        getInstance().insurances.clear();
        getInstance().neonatalDataList.clear();
        getInstance().neonatalDataListCopy.clear();
        _obj = null;
        return true;
    }

    /**
     * Builds a new CaseInsurance for each group in the settings response and clones each item into
     * it. The result shares no list or item with the settings. If the settings list is not valid
     * per Util, an empty list is returned.
     */
    public ArrayList<CaseInsurance> getInsurancesCloneList() {

        ArrayList<CaseInsurance> caseInsurances = new ArrayList<>();

        if (Util.isValidList(CaseSettingsModel.getInstance().response.data.insurances)) {

            for (CaseInsurance caseInsurance : CaseSettingsModel.getInstance().response.data.insurances) {

                CaseInsurance cloneItem = new CaseInsurance();
                cloneItem.type = caseInsurance.type;

                for (CaseInsurance.InsuranceDataItem insuranceDataItem : caseInsurance.insuranceDataList) {
                    // InsuranceDataItem.clone is a field-by-field copy, and all its fields are
                    // Strings and booleans.
                    CaseInsurance.InsuranceDataItem clone = insuranceDataItem.clone();
                    cloneItem.insuranceDataList.add(clone);
                }

                caseInsurances.add(cloneItem);
            }
        }
        return caseInsurances;
    }

    /**
     * Each isValid method checks the shared instance, not this object. Here an empty list counts
     * as invalid.
     */
    public boolean isValidInsurances() {
        return getInstance().insurances != null && !getInstance().insurances.isEmpty();
    }

    /**
     * A CaseType object always exists by default, so validity rests on its id having been set.
     */
    public boolean isValidCaseType() {
        return getInstance().caseType != null && getInstance().caseType.id != null;
    }

    public boolean isValidStateRecipt() {
        return getInstance().statementRecipient != null && getInstance().statementRecipient.id != null;
    }

    public boolean isValidRenderProvider() {
        return getInstance().renderingProvider != null && getInstance().renderingProvider.id != null;
    }

    public boolean isValidReferringProvider() {
        // The referring provider is a ProviderSearchModel, so its id comes from getProviderId
        // rather than an id field.
        return getInstance().referringProvider != null && getInstance().referringProvider.getProviderId() != null;
    }

    /**
     * Rebuilds the neonatal rows to the given count, reusing saved rows first and adding titled
     * blank rows for the rest. For example, with three saved rows and a count of 2, the list gets
     * three clones and then drops the third, and nothing is added. With a count of 5, it keeps all
     * three clones and adds two rows titled by indexes 3 and 4, which are "Forth Baby" and "Fifth
     * Baby".
     */
    public void addNeonatalRowsByCount(int maleFemaleCount) {

        // Swaps in a new empty list whenever ListUtil rejects the current one, before the
        // zero-count check.
        if (!ListUtil.isValidArrayList(getInstance().neonatalDataList)) {

            getInstance().neonatalDataList = new ArrayList<>();
        }

        // A count of zero leaves the current rows untouched instead of clearing them.
        if (maleFemaleCount == 0) {
            return;
        }

        getInstance().neonatalDataList.clear();

        String title = "";

        if (ListUtil.isValidArrayList(getInstance().neonatalDataListCopy)) {

            for (CaseOBGynae.NeonatalData data : getInstance().neonatalDataListCopy) {
                getInstance().neonatalDataList.add(data.clone());
            }

            // Trims the restored clones down to the requested count. A negative count would make
            // subList throw.
            if (getInstance().neonatalDataListCopy.size() >= maleFemaleCount) {
                getInstance().neonatalDataList.subList(maleFemaleCount, getInstance().neonatalDataListCopy.size()).clear();
            }

            // Turns the count into the number of rows still missing after the restore. It becomes
            // zero once the saved rows already cover the request.
            if (maleFemaleCount > getInstance().neonatalDataListCopy.size()) {
                maleFemaleCount = maleFemaleCount - getInstance().neonatalDataListCopy.size();
            } else if (maleFemaleCount <= getInstance().neonatalDataListCopy.size()) {
                maleFemaleCount = 0;
            }
        }

        // New titles continue numbering after the rows already in the list, so the titles stay in
        // sequence.
        int rowCount = 0;
        if (ListUtil.isValidArrayList(getInstance().neonatalDataList)) {

            rowCount = getInstance().neonatalDataList.size();
        }

        for (int i = 0; i < maleFemaleCount; i++) {

            title = getTitleForCount(rowCount + i);

            getInstance().neonatalDataList.add(new CaseOBGynae.NeonatalData(title));
        }
    }

    /**
     * Appends separate clones to both the snapshot and the live list without clearing either, so a
     * second call doubles the entries.
     */
    public void cloneNeonatalList(ArrayList<CaseOBGynae.NeonatalData> neonatalData) {

        if (ListUtil.isValidArrayList(neonatalData)) {

            for (CaseOBGynae.NeonatalData data : neonatalData) {

                getInstance().neonatalDataListCopy.add(data.clone());
                getInstance().neonatalDataList.add(data.clone());
            }

        }
    }

    /**
     * Maps a zero-based row index to an ordinal title: 0 gives "First Baby" and 9 gives "Tenth
     * Baby".
     */
    private String getTitleForCount(int count){

        String title = "";

        switch (count+1) {
            case 1:
                title = "First Baby";
                break;
            case 2:
                title = "Second Baby";
                break;
            case 3:
                title = "Third Baby";
                break;
            case 4:
                title = "Forth Baby";
                break;
            case 5:
                title = "Fifth Baby";
                break;
            case 6:
                title = "Sixth Baby";
                break;
            case 7:
                title = "Seventh Baby";
                break;
            case 8:
                title = "Eight Baby";
                break;
            case 9:
                title = "Ninth Baby";
                break;
            case 10:
                title = "Tenth Baby";
                break;

            // Indexes of 10 or more, and negative indexes, fall through and give an empty title.
            default: break;

        }

        return title;
    }
}
