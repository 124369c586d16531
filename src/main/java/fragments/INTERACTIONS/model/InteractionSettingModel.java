/*
 * Supplies the fixed list of interaction types offered for search, each pairing a display key with
 * a request value, through a lazily created singleton. The list is cleared and rebuilt on every
 * getInteractionTypeList call, and getInteractionTypeByKey maps a value string back to its entry.
 */
package fragments.INTERACTIONS.model;

import java.util.ArrayList;

import util.utilities.TextUtils;

public class InteractionSettingModel {
    private static InteractionSettingModel instance = null;
    /**
     * getInteractionTypeList hands out this same list object, which the next call clears and
     * refills.
     */
    private ArrayList<InteractionType> interactionTypeList = new ArrayList<>();

    public static InteractionSettingModel getInstance() {
        if (InteractionSettingModel.instance == null)
            InteractionSettingModel.instance = new InteractionSettingModel();
        return InteractionSettingModel.instance;
    }

    public ArrayList<InteractionType> getInteractionTypeList() {
        // Rebuilding on each call creates new InteractionType objects, so an entry kept from an
        // earlier call is not the same object as the matching one in the new list.
        loadInteractionTypeDataList();
        return getInstance().interactionTypeList;
    }

    private void loadInteractionTypeDataList() {
        getInstance().interactionTypeList.clear();
        InteractionType interactionTypeAll = new InteractionType();
        interactionTypeAll.key = "All";
        // All carries an empty val, so getInteractionTypeByKey can never return it.
        interactionTypeAll.val = "";
        getInstance().interactionTypeList.add(interactionTypeAll);

        InteractionType interactionTypeDrugDrug = new InteractionType();
        interactionTypeDrugDrug.key = "Drug Drug Interaction";
        interactionTypeDrugDrug.val = "drug_drug";
        getInstance().interactionTypeList.add(interactionTypeDrugDrug);

        InteractionType interactionTypeDrugAllergy = new InteractionType();
        interactionTypeDrugAllergy.key = "Drug Allergy Interaction";
        interactionTypeDrugAllergy.val = "drug_allergy";
        getInstance().interactionTypeList.add(interactionTypeDrugAllergy);
    }

    /**
     * Matches on val, not key, by substring, and returns the first hit in list order; for example
     * "drug_allergy" does not contain "drug_drug" but does contain "drug_allergy", so the Drug
     * Allergy Interaction entry is returned. An invalid argument or no match gives null.
     */
    public InteractionType getInteractionTypeByKey(String key) {
        if (TextUtils.isTextValid(key)) {
            for (InteractionType item : getInteractionTypeList()) {
                if (TextUtils.isTextValid(item.val) && key.contains(item.val))
                    return item;
            }
        }
        return null;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing InteractionSettingModel;
     * toString returns key, which is the text the search screen passes to preset the spinner.
     */
    public class InteractionType {
        public String key;
        public String val;

        @Override
        public String toString() {
            return key;
        }
    }
}
