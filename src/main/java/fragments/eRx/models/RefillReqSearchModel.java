/*
 * Process-wide holder for the refill-request search page number. The page starts at 1 on each new
 * instance, and onClearData drops the instance, so the next getInstance begins again at page 1.
 */
package fragments.eRx.models;

import listener.ClearAllModelsListener;

public class RefillReqSearchModel implements ClearAllModelsListener {
    private static RefillReqSearchModel instance;

    private RefillReqSearchModel() {

    }

    public static RefillReqSearchModel getInstance() {
        if (instance == null) {
            instance = new RefillReqSearchModel();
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
     * Public and mutable, so callers move pages by assigning to the shared instance's field.
     */
    public int page = 1;

    /**
     * Reads the shared instance's page, not this object's, so a detached instance reports the
     * singleton's page.
     */
    public int getPage() {
        return getInstance().page;
    }
}
