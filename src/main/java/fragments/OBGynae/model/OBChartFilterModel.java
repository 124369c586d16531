/*
 * Keeps the chart's selected filter and unit in a singleton, starting at "bp" and "kg". Clearing
 * drops the singleton, so the defaults return on the next access; it returns false, unlike the
 * response models.
 */
package fragments.OBGynae.model;

import activities.BaseActivity;

import listener.ClearAllModelsListener;

public class OBChartFilterModel implements ClearAllModelsListener {
    private static OBChartFilterModel _obj;

    public String selectedFilter = "bp";

    public String selectedUnit = "kg";

    public static OBChartFilterModel getInstance() {
        if (_obj == null)
            _obj = new OBChartFilterModel();

        return _obj;
    }

    public OBChartFilterModel() {
        BaseActivity.addClearDataListener(this);
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return false;
    }
}
