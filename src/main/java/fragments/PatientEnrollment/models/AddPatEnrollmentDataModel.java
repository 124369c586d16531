/*
 * Holds the enrollment flow's settings in one singleton with a private constructor: whether an
 * existing record is being edited, the consent mode, which sections are to be updated, the
 * selected pid, uuid, copay amount and the consent item chosen for PDF signing.
 * setComponentsChecks turns a list of section names into seven update flags that the getters then
 * expose. Several validity checks read through getInstance() rather than the receiver, so they
 * reflect the shared instance. onClearData drops the instance and returns false; the next
 * getInstance call builds a fresh one with every flag false and pid and uuid empty.
 */
package fragments.PatientEnrollment.models;

import fragments.PatientEnrollment.models.PatEnrollmentConsentListModel.PatEnrConsentData;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class AddPatEnrollmentDataModel implements ClearAllModelsListener {

    private boolean isForUpdate;

    private boolean isForCovidConsents;

    private boolean updateCopay;

    private boolean updateDemographics;

    private boolean updateConsents;

    private boolean updateInsurance;

    private boolean updateHistories;

    private boolean updateFamily;

    private boolean updateDocuments;

    /**
     * Public, and also set through setConsentItemForCustomSign; isValidConsentItemForPdf only
     * tests it for null.
     */
    public PatEnrConsentData consentItemDataForPdf;

    private String copayAmount;

    private String uuid = "";

    public boolean isUpdateCopay() {
        return updateCopay;
    }

    public void setUpdateCopay(boolean updateCopay) {
        this.updateCopay = updateCopay;
    }

    public boolean isForCovidConsents() {
        return isForCovidConsents;
    }

    public void setForCovidConsents(boolean forCovidConsents) {
        isForCovidConsents = forCovidConsents;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    private AddPatEnrollmentDataModel() {
    }

    private static AddPatEnrollmentDataModel ourInstance;

    private String selectedPid = "";

    public static AddPatEnrollmentDataModel getInstance() {
        if (ourInstance == null) {
            ourInstance = new AddPatEnrollmentDataModel();
        }
        return ourInstance;
    }

    @Override
    public boolean onClearData() {
        ourInstance = null;
        return false;
    }

    public boolean isForUpdate() {
        return isForUpdate;
    }

    public void setForUpdate(boolean forUpdate) {
        isForUpdate = forUpdate;
    }

    /**
     * Returns true regardless of any stored state.
     */
    public boolean isLangSpanish() {
        return true;
    }

    public boolean isUpdateDemographics() {
        return updateDemographics;
    }

    public void setUpdateDemographics(boolean updateDemographics) {
        this.updateDemographics = updateDemographics;
    }

    public boolean isUpdateConsents() {
        return updateConsents;
    }

    public void setUpdateConsents(boolean updateConsents) {
        this.updateConsents = updateConsents;
    }

    public boolean isUpdateInsurance() {
        return updateInsurance;
    }

    public void setUpdateInsurance(boolean updateInsurance) {
        this.updateInsurance = updateInsurance;
    }

    public boolean isUpdateHistories() {
        return updateHistories;
    }

    public void setUpdateHistories(boolean updateHistories) {
        this.updateHistories = updateHistories;
    }

    public boolean isUpdateFamily() {
        return updateFamily;
    }

    public boolean isUpdateDocuments() {
        return updateDocuments;
    }

    public void setUpdateFamily(boolean updateFamily) {
        this.updateFamily = updateFamily;
    }

    public void setUpdateDocuments(boolean updateDocuments) {
        this.updateDocuments = updateDocuments;
    }

    /**
     * An empty or invalid list turns all seven flags on. Otherwise all of them are cleared first
     * and only the named sections are set, so earlier calls leave no residue. Names match exactly
     * and case-sensitively, unknown names are ignored, and a null element makes the String switch
     * throw NullPointerException. Example: ["consents", "copay"] leaves only updateConsents and
     * updateCopay true.
     */
    public void setComponentsChecks(ArrayList<String> components) {
        if (!ListUtil.isValidList(components)) {
            updateAllComponentsVisibility(true);
            return;
        }
        updateAllComponentsVisibility(false);
        for (String component : components) {
            switch (component) {
                case "demographics":
                    setUpdateDemographics(true);
                    break;
                case "consents":
                    setUpdateConsents(true);
                    break;
                case "insurances":
                    setUpdateInsurance(true);
                    break;
                case "histories":
                    setUpdateHistories(true);
                    break;
                case "family":
                    setUpdateFamily(true);
                    break;
                case "documents":
                    setUpdateDocuments(true);
                    break;
                case "copay":
                    setUpdateCopay(true);
            }
        }
    }

    /**
     * Used by both branches of setComponentsChecks so the seven flags always move together.
     */
    private void updateAllComponentsVisibility(boolean update) {
        setUpdateDemographics(update);
        setUpdateConsents(update);
        setUpdateInsurance(update);
        setUpdateHistories(update);
        setUpdateFamily(update);
        setUpdateDocuments(update);
        setUpdateCopay(update);
    }

    /**
     * Writes the same field as setForCovidConsents.
     */
    public void setForConsentUpdate(boolean isForUpdate){
        isForCovidConsents=isForUpdate;
    }

    public void setPid(String pid) {
        selectedPid = pid;
    }

    public String getPid() {
        return selectedPid;
    }

    public void setConsentItemForCustomSign(PatEnrConsentData itemData) {
        consentItemDataForPdf = itemData;
    }

    public boolean isValidPid() {
        return TextUtils.isTextValid(getInstance().getPid());
    }

    /**
     * Delegates to TextUtils.isPositiveDouble on the shared instance's copay text, which is null
     * until setCopayAmount runs.
     */
    public boolean isValidCopayAmount() {
        return TextUtils.isPositiveDouble(getInstance().getCopayAmount());
    }

    public void setCopayAmount(String copayAmount) {
        this.copayAmount = copayAmount;
    }

    public String getCopayAmount() {
        return copayAmount;
    }

    public boolean isValidConsentItemForPdf() {
        return getInstance().consentItemDataForPdf != null;
    }
}
