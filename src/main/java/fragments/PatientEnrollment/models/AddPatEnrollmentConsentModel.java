/*
 * Keeps the consent selections of a patient enrollment in a lazily created shared instance: a
 * working list of consent items, a separate list of already signed consents, an approve/reject
 * status, and free-text name and reason. An item matches when its id, or its template id, equals
 * the id being looked up. addConsentItem first removes every such match, so the list holds one
 * entry per key and a re-added item moves to the end. onClearData empties the working list and
 * drops the instance, so the next getInstance call starts from empty lists.
 */
package fragments.PatientEnrollment.models;

import android.util.Log;

import fragments.PatientEnrollment.models.PatEnrListItemData.SummaryConsent;
import fragments.PatientEnrollment.models.PatEnrollmentConsentListModel.PatEnrConsentData;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class AddPatEnrollmentConsentModel implements ClearAllModelsListener {

    public String name;
    public String reason;

    private String CONSENT_APPROVED = "consent_approved";

    private String CONSENT_REJECTED = "consent_rejected";

    /**
     * Unset until updateConsentStatus stores one of the two constants above; isConsentAccepted and
     * isConsentRejected compare against those same constants.
     */
    private String consentStatus;

    private ArrayList<PatEnrConsentData> data = new ArrayList<>();

    private ArrayList<PatEnrConsentData> signedConsents = new ArrayList<>();

    private static AddPatEnrollmentConsentModel instance;

    public void updateConsentStatus(boolean isAccepted) {
        consentStatus = isAccepted ? CONSENT_APPROVED : CONSENT_REJECTED;
    }

    public boolean isConsentAccepted() {
        return TextUtils.areTwoStringEqual(consentStatus, CONSENT_APPROVED);
    }

    public boolean isConsentRejected() {
        return TextUtils.areTwoStringEqual(consentStatus, CONSENT_REJECTED);
    }

    public boolean isValidList() {
        return ListUtil.isValidList(data);
    }

    public ArrayList<PatEnrConsentData> getData() {
        return data;
    }

    /**
     * Sets each incoming item's markDisabled to isDisabled before adding it, which is what
     * isItemDisabled later reads; duplicates within the argument collapse to the last one.
     */
    public void setData(ArrayList<PatEnrConsentData> data, boolean isDisabled) {
        for (PatEnrConsentData model : data) {
            model.markDisabled = isDisabled;
            addConsentItem(model);
        }
    }

    /**
     * Example: if the list holds an item with id "7" and another whose templateId is "7", adding
     * an item with id "7" removes both and appends the new one.
     */
    public void addConsentItem(PatEnrConsentData itemData) {
        Log.e("addConsentItem: ", itemData.id + " " + itemData.templateId);
        removeConsentItem(itemData);
        data.add(itemData);
    }

    // An item matches either by its own id or by the template it was created from
    public void removeConsentItem(PatEnrConsentData itemData) {
        data.removeIf(consentItem -> TextUtils.areTwoStringEqual(consentItem.id, itemData.id)
                || TextUtils.areTwoStringEqual(consentItem.templateId, itemData.id));
    }

    public static AddPatEnrollmentConsentModel getInstance() {
        if (instance == null) {
            instance = new AddPatEnrollmentConsentModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        if (instance != null) {
            instance.data.clear();
            instance = null;
        }
        return true;
    }

    public boolean isItemAdded(PatEnrConsentData itemData) {
        return data.stream().anyMatch(consentItem ->
                TextUtils.areTwoStringEqual(consentItem.id, itemData.id) ||
                        TextUtils.areTwoStringEqual(consentItem.templateId, itemData.id));
    }

    /**
     * True only when a matching item also carries markDisabled, so an item added straight through
     * addConsentItem keeps whatever flag value it arrived with.
     */
    public boolean isItemDisabled(PatEnrConsentData itemData) {
        return data.stream().anyMatch(consentItem -> {
            return  (TextUtils.areTwoStringEqual(consentItem.id, itemData.id) ||
                    TextUtils.areTwoStringEqual(consentItem.templateId, itemData.id)) && consentItem.markDisabled;
        });
    }

    public String getReason() {
        return TextUtils.getValidText(getInstance().reason);
    }

    /**
     * Only an id match on the current list triggers the update, not a templateId match; the
     * replacement then goes through addConsentItem on the shared instance.
     */
    public void updateConsentSigned(PatEnrConsentData item) {
        if(data.stream().anyMatch(consentItem -> TextUtils.areTwoStringEqual(consentItem.id,item.id)))
            getInstance().addConsentItem(item);
    }

    /**
     * The incoming list is stored by reference, not copied, into the signed list or the working
     * list depending on isAlreadySignedConsents; a list that fails isValidConsentList leaves both
     * untouched.
     */
    public void populateModelForPendingReg(SummaryConsent consents) {
        if (consents == null) return;

        if(consents.isValidConsentList())
            if(consents.isAlreadySignedConsents)
                getInstance().signedConsents = consents.consents;
            else
                getInstance().data = consents.consents;
    }

    public ArrayList<PatEnrConsentData> getSignedConsents() {
        return getInstance().signedConsents;
    }

    public boolean isValidSignedConsents() {
        return ListUtil.isValidList(getInstance().signedConsents);
    }

    public void removeAllConsents() {
        getInstance().data.clear();
    }
}
