/*
 * Lazily created singleton holding the ICD codes picked for family history, the chosen relation
 * names, the per-relation form entries, overall comments and the unremarkable flag. Each isValid
 * method reports whether one list is both non-null and non-empty. isCodeAlreadyExist reports
 * whether a code has already been picked.
 */
package fragments.AWV.Histories.FamilyHistory.model;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class FamilyHistoryDataModel implements ClearAllModelsListener {

    public ArrayList<IcdCodeSearchModel> icdSelectedCodeList = new ArrayList<>();
    public ArrayList<AddRelationObject> relationFormObjects;
    public String overallComments = "";
    public boolean unremarkable;
    public ArrayList<String> selectedRelationList;
    public String historyType;

    private static FamilyHistoryDataModel instance;

    private FamilyHistoryDataModel() {
        super();
    }

    public static FamilyHistoryDataModel getInstance() {
        if (instance == null)
            instance = new FamilyHistoryDataModel();
        return instance;
    }

    public boolean isValidCodes() {
        return icdSelectedCodeList != null && !icdSelectedCodeList.isEmpty();
    }

    public boolean isValidRelations() {
        return selectedRelationList != null && !selectedRelationList.isEmpty();
    }

    public boolean isValidRelationData() {
        return relationFormObjects != null && !relationFormObjects.isEmpty();
    }

    /**
     * Empties the two relation lists before dropping the singleton, so anything still holding
     * those list objects sees them empty. icdSelectedCodeList is left as it is.
     */
    public void onClear() {
        if (selectedRelationList != null) {
            selectedRelationList.clear();
        }
        if (relationFormObjects != null) {
            relationFormObjects.clear();
        }
        instance = null;
    }

    public boolean isCodeAlreadyExist(IcdCodeSearchModel clickedObject) {
        if (icdSelectedCodeList != null && !icdSelectedCodeList.isEmpty()) {
            for (IcdCodeSearchModel model : icdSelectedCodeList) {
                // Codes match ignoring case, so "I10" and "i10" count as the same code. Every
                // stored model needs a non-null code.
                if (model.code.equalsIgnoreCase(clickedObject.code)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * Holds one relative's form answers. All fields are strings and start as null.
     */
    public static class AddRelationObject implements Serializable {
        private static final long serialVersionUID = 1L;
        public String ageAtDeath, ageAtDiagnosis, comments, healthStatus, relationShip, yearOfBirth;
    }
}
