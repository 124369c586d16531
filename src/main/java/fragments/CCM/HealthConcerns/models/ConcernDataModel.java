/*
 * Keeps no data of its own apart from a lazily created singleton that onClearData resets. Its
 * nested Concern class is the concern, status and id record used by the request builder, the list
 * models and the adapter.
 */
package fragments.CCM.HealthConcerns.models;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class ConcernDataModel implements ClearAllModelsListener {

    private static ConcernDataModel instance = null;

    public static ConcernDataModel getInstance() {
        if (instance == null) {
            instance = new ConcernDataModel();
        }

        return instance;
    }

    @Override
    public boolean onClearData() {
        if (instance != null)
            instance = null;
        return true;
    }

    public static class Concern implements Serializable {
        public String concern;
        public String status;
        public String id;
    }

}
