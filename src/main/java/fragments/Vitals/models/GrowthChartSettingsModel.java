/*
 * Holds the growth chart settings response in one shared instance and gives null-tolerant views of
 * it. getInstance creates the instance lazily, setList replaces it with a parsed response, and
 * onClearData drops it so the next getInstance starts empty. Each list getter falls back to a new
 * empty list when data or that list is missing, so the key lookups and callers can loop without
 * null checks. Both key lookups use one linear scan that ignores case and returns the first match.
 */
package fragments.Vitals.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.PlanWizard.models.MetaKeyTitle;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.TextUtils;

/**
 * Singleton for the growth chart settings: the age segments, the chart types and the units the
 * charts can be shown in.
 */
public class GrowthChartSettingsModel extends BaseModel implements ClearAllModelsListener {
    private static GrowthChartSettingsModel _obj;
    public Response response = new Response();

    /**
     * Every construction registers with BaseActivity's clear-data listeners, not only the shared
     * one, so instances built for parsing are registered too.
     */
    public GrowthChartSettingsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static GrowthChartSettingsModel getInstance() {
        if (_obj == null) {
            _obj = new GrowthChartSettingsModel();
        }
        return _obj;
    }

    public void setList(GrowthChartSettingsModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Only data is checked here; the lists inside it may still be null, which the list getters
     * cover.
     */
    public boolean isValidData() {
        return response.data != null;
    }

    public ArrayList<MetaKeyTitle> getSegment() {
        // The fallback list is new on each call, so adding to it never changes the stored data.
        return isValidData() && response.data.segments != null ? response.data.segments : new ArrayList<>();
    }

    public ArrayList<MetaKeyTitle> getGrowthCharts() {
        return isValidData() && response.data.growthCharts != null ? response.data.growthCharts : new ArrayList<>();
    }

    public ArrayList<String> getUnits() {
        return isValidData() && response.data.units != null ? response.data.units : new ArrayList<>();
    }

    /**
     * The segment whose key matches, ignoring case; null when there is none.
     */
    public MetaKeyTitle getSegmentByKey(String key) {
        return getByKey(getSegment(), key);
    }

    public MetaKeyTitle getGrowthChartByKey(String key) {
        return getByKey(getGrowthCharts(), key);
    }

    /**
     * Returns the first item whose key equals key ignoring case, or null when none does; an empty
     * list skips the loop and gives null.
     */
    private static MetaKeyTitle getByKey(ArrayList<MetaKeyTitle> list, String key) {
        for (MetaKeyTitle item : list) {
            if (TextUtils.areTwoStrEqIgnore(item.key, key)) {
                return item;
            }
        }
        return null;
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public static class Data {
        public ArrayList<MetaKeyTitle> segments;
        @SerializedName("growth_charts")
        public ArrayList<MetaKeyTitle> growthCharts;
        public ArrayList<String> units;
    }
}
