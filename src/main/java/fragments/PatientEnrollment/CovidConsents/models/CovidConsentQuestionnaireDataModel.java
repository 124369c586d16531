/*
 * Holds the working copy of one consent's questions for the wizard, in a lazily created shared
 * instance that starts with an empty list and an empty consent id. setDataForWizard loads it by
 * cloning each question from a consent. Answers and comments entered during the wizard therefore
 * land on the copies and leave the source question objects unchanged.
 */
package fragments.PatientEnrollment.CovidConsents.models;

import fragments.PatientEnrollment.models.PatEnrollmentConsentListModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class CovidConsentQuestionnaireDataModel implements ClearAllModelsListener {
    private static CovidConsentQuestionnaireDataModel instance = null;
    public ArrayList<PatEnrConsentQuestionsData> dataList;
    public String consentId;

    private CovidConsentQuestionnaireDataModel() {
        dataList = new ArrayList<>();
        consentId = "";
    }
    public static CovidConsentQuestionnaireDataModel getInstance() {
        if(instance == null) {
            instance = new CovidConsentQuestionnaireDataModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        if (instance != null) {
            instance = null;
        }
        return true;
    }

    public void setDataForWizard(PatEnrollmentConsentListModel.PatEnrConsentData data) {
        if(data == null) {
            // A null consent returns at once, leaving the previous questions and id in place.
            return;
        }
        // The list is cleared before loading so questions from an earlier consent are not mixed
        // in. A consent without valid questions leaves the list empty with only the id updated.
        getInstance().dataList.clear();
        setConsentId(data.id);
        if(data.isValidQuestionsData()) {
            for (PatEnrConsentQuestionsData item : data.questionsData) {
                getInstance().dataList.add(item.clone());
            }
        }
    }

    public boolean isDataValid(int position) {
        // True when the list has items and position is not -1 and below the size. With three
        // questions, position 2 passes and 3 fails.
        return ListUtil.isValidList(getInstance().dataList) && position != -1 && position < getInstance().dataList.size();
    }

    public String getConsentId() {
        // Reads the field of the object it is called on, while most other methods here go through
        // getInstance.
        return consentId;
    }

    public void setConsentId(String consentId) {
        this.consentId = consentId;
    }

    public boolean isValidList() {
        return ListUtil.isValidList(getInstance().dataList);
    }
}
