/*
 * Holds the family history being entered as a lazily created, app-wide singleton: a list of
 * diseases, each with its relatives, plus the id, reviewer, date, comments and unremarkable flag.
 * isDiseaseAlreadyExist and isRelationExists check for duplicates, and relatives are added or
 * removed by the disease's list index. onClear and onClearData both drop the singleton, so the
 * next getInstance starts empty.
 */
package fragments.AWV.Histories.FamilyHistory.model;

import fragments.AWV.Histories.FamilyHistory.HistoryRelationsFragment;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

/*
 *   The model is created to store the add family history data, unremarkable status and overall
 *   comments.
 */
public class AddFamilyHistoryDataModel implements ClearAllModelsListener {
    private static AddFamilyHistoryDataModel instance;
    public String id = "", reviewedByProvider = "", date = "", comments = "";
    public boolean unremarkable = false;
    public ArrayList<FamilyDisease> familyDiseaseList = new ArrayList<>();
    public boolean isDenies;

    private AddFamilyHistoryDataModel() {
        super();
    }

    public static AddFamilyHistoryDataModel getInstance() {
        if (instance == null)
            instance = new AddFamilyHistoryDataModel();
        return instance;
    }

    public void onClear() {
        instance = null;
    }

    /**
     * Matches on the ICD code only, ignoring case. A disease stored with problem code "E11.9"
     * counts as present when "e11.9" is clicked. Each stored disease needs a non-null problem and
     * code.
     */
    public boolean isDiseaseAlreadyExist(IcdCodeSearchModel clickedObject) {
        if (familyDiseaseList != null && !familyDiseaseList.isEmpty()) {
            for (FamilyDisease disease : familyDiseaseList) {
                if (disease.problem.code.equalsIgnoreCase(clickedObject.code)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the current singleton rather than this object, so a reference held from before a clear
     * sees the new instance's list.
     */
    public boolean isValidData() {
        return getInstance().familyDiseaseList != null
                && !getInstance().familyDiseaseList.isEmpty();
    }

    /**
     * Once the list is non-empty, position must index an existing disease. The title is compared
     * ignoring case, so "Mother" matches "mother".
     */
    public boolean isRelationExists(int position, String title) {
        if (isValidData()) {
            FamilyDisease familyDisease = getInstance().familyDiseaseList.get(position);
            if (familyDisease != null) {
                for (FamilyRelationData relationData : familyDisease.relationships) {
                    if (relationData.relationShip.equalsIgnoreCase(title))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the denies flag for the whole disease, overwriting any earlier value. It then appends a
     * relative with only its relationship name filled in; no duplicate check is made here.
     */
    public void addRelationAtPosition(int position, boolean denies,
                                      HistoryRelationsFragment.RelationItem relationItem) {
        FamilyRelationData relationData = new FamilyRelationData();
        relationData.relationShip = relationItem.title;
        getInstance().familyDiseaseList.get(position).isDenies = denies;
        getInstance().familyDiseaseList.get(position).relationships.add(relationData);
    }

    public void removeRelationAtPosition(int position, String title) {
        FamilyDisease familyDisease = getInstance().familyDiseaseList.get(position);
        if (familyDisease != null) {
            for (FamilyRelationData relationData : familyDisease.relationships) {
                // Removing inside the for-each works only because the method returns at once, and
                // only the first matching relative is removed.
                if (relationData.relationShip.equalsIgnoreCase(title)) {
                    familyDisease.relationships.remove(relationData);
                    return;
                }
            }
        }
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }
}
