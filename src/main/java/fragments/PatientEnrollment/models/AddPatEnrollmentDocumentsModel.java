/*
 * Keeps the enrollment's document list in a lazily created shared instance that onClearData
 * discards.
 */
package fragments.PatientEnrollment.models;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class AddPatEnrollmentDocumentsModel implements ClearAllModelsListener {

    private static AddPatEnrollmentDocumentsModel instance;

    public ArrayList<PatEnrDocumentItemModel> documentsList = new ArrayList<>();

    public static AddPatEnrollmentDocumentsModel getInstance() {
        if (instance == null) {
            instance = new AddPatEnrollmentDocumentsModel();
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

    /**
     * Removes the first element equal to model, so matching depends on PatEnrDocumentItemModel's
     * equals; a null model or a list that ListUtil rejects makes this a no-op.
     */
    public void deleteDocument(PatEnrDocumentItemModel model) {
        if (model != null && ListUtil.isValidList(documentsList)) {
            documentsList.remove(model);
        }
    }

    /**
     * Replaces the list by reference only when the incoming list passes ListUtil; otherwise the
     * current documents stay.
     */
    public void populateModelForPendingReg(ArrayList<PatEnrDocumentItemModel> data) {
        if(!ListUtil.isValidList(data)) return;
        getInstance().documentsList = data;
    }
}
