/*
 * Keeps the preventive service currently chosen for adding or editing in a lazily created
 * singleton. It registers with BaseActivity's clear-data listeners, so a data reset drops the
 * instance along with mSelectedService. setList replaces the singleton with the object given.
 */
package fragments.AWV.PreventiveServicePlan.models;

import activities.BaseActivity;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class AddPreventivePlanDataModel implements ClearAllModelsListener, Serializable {

    private static final long serialVersionUID = 1L;
    private static AddPreventivePlanDataModel _instance = null;
    /**
     * Stays null until a caller assigns it.
     */
    public AWVPreventiveServicePlanModel.PreventiveService mSelectedService;

    private AddPreventivePlanDataModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AddPreventivePlanDataModel getInstance() {
        if (_instance == null)
            _instance = new AddPreventivePlanDataModel();
        return _instance;
    }

    public void setList(AddPreventivePlanDataModel _obj) {
        AddPreventivePlanDataModel._instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }
}
