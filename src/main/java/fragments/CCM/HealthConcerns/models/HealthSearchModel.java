/*
 * Singleton holding the current page number for the health concern list, starting at 1.
 * onClearData discards it, so the page is back to 1 on the next access.
 */
package fragments.CCM.HealthConcerns.models;

import listener.ClearAllModelsListener;

public class HealthSearchModel implements ClearAllModelsListener {
    private static HealthSearchModel instance = null;
    public int page = 1;

    private HealthSearchModel() {
    }

    public static HealthSearchModel getInstance() {
        if (instance == null) {
            instance = new HealthSearchModel();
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
     * Reads the page from the singleton whatever the receiver is.
     */
    public int getPage() {
        return getInstance().page;
    }
}
