/*
 * An eagerly created singleton with no fields. After onClearData nulls the instance, nothing
 * creates a new one, so getInstance then returns null.
 */
package fragments.TCM.models;

import listener.ClearAllModelsListener;

public class AddTCMDataModel implements ClearAllModelsListener {
    private static AddTCMDataModel instance = new AddTCMDataModel();

    public static AddTCMDataModel getInstance() {
        return instance;
    }

    @Override
    public boolean onClearData() {
        if (instance != null) {
            instance = null;
        }
        return true;
    }
}
