/*
 * Tracks paging state for immunization searches, the page number and total count, in one shared
 * instance behind a private constructor.
 */
package fragments.Immunization.models;

import listener.ClearAllModelsListener;

public class ImmunizationSearchModel implements ClearAllModelsListener {

    private static ImmunizationSearchModel instance = null;

    public int totalCount = 0;
    public int page = 1;

    public static final String DRAFT = "Draft";

    private ImmunizationSearchModel() {

    }

    public static ImmunizationSearchModel getInstance() {
        if (instance == null) {
            instance = new ImmunizationSearchModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        if (instance != null) {
            // Dropping the instance means the next getInstance starts again at page 1 with a count
            // of 0.
            instance = null;
        }
        return true;
    }

    public String getPage() {
        return this.page + "";
    }
}
