/*
 * Keeps a singleton list of Concern records that starts empty. onClearData discards the instance,
 * so the next getInstance returns a new object with an empty list.
 */
package fragments.CCM.HealthConcerns.models;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ConcernModel implements ClearAllModelsListener {
    private static ConcernModel instance = null;
    public ArrayList<ConcernDataModel.Concern> concernList = new ArrayList<>();

    public static ConcernModel getInstance() {
        if (instance == null) {
            instance = new ConcernModel();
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
     * Returns true when concernList passes ListUtil.isValidList.
     */
    public boolean isValidList() {
        return ListUtil.isValidList(concernList);
    }
}
