/*
 * Holds the change-request search page as a singleton; page starts at 1, and after onClearData the
 * next getInstance starts again at 1.
 */
package fragments.eRx.models;

import listener.ClearAllModelsListener;

public class RxChReqSearchModel implements ClearAllModelsListener {
    private static RxChReqSearchModel instance;
    public int page = 1;

    private RxChReqSearchModel() {
    }

    public static RxChReqSearchModel getInstance() {
        if (instance == null) instance = new RxChReqSearchModel();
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
     * Reads through getInstance, so it returns the shared page even when called on a discarded
     * instance.
     */
    public int getPage() {
        return getInstance().page;
    }

}
