/*
 * Keeps the current complaint search filter and whether searching is switched on, as a lazily
 * created singleton that BaseActivity clears. After a clear, getInstance starts over with an empty
 * filter and searching off.
 */
package fragments.Complaints.models;

import activities.BaseActivity;

import listener.ClearAllModelsListener;

public class ComplaintSearchDataModel implements ClearAllModelsListener {
    private static ComplaintSearchDataModel instance;

    public ComplaintSearchData data = new ComplaintSearchData();
    public boolean isSearchEnabled = false;


    private ComplaintSearchDataModel() {
        super();
        BaseActivity.addClearDataListener(this);
    }

    public static ComplaintSearchDataModel getInstance() {
        if (instance == null) {
            instance = new ComplaintSearchDataModel();
        }
        return instance;
    }

    public boolean onClearData() {
        instance = null;
        return true;
    }

    public boolean isDataValid() {
        return getInstance().data != null;
    }
}
