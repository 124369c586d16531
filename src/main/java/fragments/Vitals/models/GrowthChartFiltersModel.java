package fragments.Vitals.models;

import activities.BaseActivity;

import fragments.CCM.PlanWizard.models.MetaKeyTitle;
import fragments.Vitals.util.VitalsUtil;
import fragments.charts.ChartUtil;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Singleton with the growth chart filters the user picked: organisation (who / cdc), age segment,
 * chart types and unit system.
 */
public class GrowthChartFiltersModel implements ClearAllModelsListener {
    private static GrowthChartFiltersModel _obj;

    public String org;
    public MetaKeyTitle ageSegment;
    public ArrayList<MetaKeyTitle> chartFilter = new ArrayList<>();
    public String unit;

    private GrowthChartFiltersModel() {
    }

    public static GrowthChartFiltersModel getInstance() {
        if (_obj == null) {
            _obj = new GrowthChartFiltersModel();
            BaseActivity.addClearDataListener(_obj);
        }
        return _obj;
    }

    /**
     * A detached instance, used as a working copy while the filters dialog is open.
     */
    public static GrowthChartFiltersModel newInstance() {
        return new GrowthChartFiltersModel();
    }

    public void setList(GrowthChartFiltersModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isStandard() {
        return TextUtils.areTwoStrEqIgnore(unit, "Standard");
    }

    public void addFilter(MetaKeyTitle filter) {
        if (filter != null && !chartFilter.contains(filter)) {
            chartFilter.add(filter);
        }
    }

    public void removeFilter(MetaKeyTitle filter) {
        chartFilter.remove(filter);
    }

    /**
     * Defaults for a patient born on dob: the segment of the patient's age, WHO below 2 years and
     * CDC above, the default chart of that segment and the first unit of the settings.
     */
    public void initFilters(String dob) {
        ageSegment = ChartUtil.getAgeSegment(dob);
        org = ageSegment != null && TextUtils.areTwoStrEqIgnore(ageSegment.key, VitalsUtil.BIRTH_TO_2)
                ? VitalsUtil.KEY_WHO : VitalsUtil.KEY_CDC;
        chartFilter = new ArrayList<>();
        addFilter(ChartUtil.getDefaultFilterBySegment(org, ageSegment));
        ArrayList<String> units = GrowthChartSettingsModel.getInstance().getUnits();
        unit = ListUtil.isValidList(units) ? units.get(0) : null;
    }

    /**
     * Drops empty and repeated chart types, which a default filter that does not exist for the
     * segment leaves behind.
     */
    public void consolidateData() {
        ArrayList<MetaKeyTitle> filters = new ArrayList<>();
        for (MetaKeyTitle filter : chartFilter) {
            if (filter != null && !filters.contains(filter)) {
                filters.add(filter);
            }
        }
        chartFilter = filters;
    }
}
