/*
 * Holds one growth chart response in a process-wide singleton. getInstance creates an empty model
 * on first use, setList swaps in a parsed one, and onClearData drops it so the next getInstance
 * starts empty again. getOrg picks the WHO or CDC reference set from the org in
 * GrowthChartFiltersModel. Each isValid…Data method checks one chart's curves in that set, and
 * each isValid…Vitals method checks the patient's readings for it. All checks guard against null
 * and return false before a response is loaded.
 */
package fragments.Vitals.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Vitals.util.VitalsUtil;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;
import models.PatientVitalsModel;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Singleton for the growth chart table: the reference curves of each organisation and the
 * patient's measured vitals to draw over them.
 */
public class GrowthChartDataModel extends BaseModel implements ClearAllModelsListener {
    /**
     * Replaced by setList and nulled by onClearData; getInstance recreates it on demand.
     */
    private static GrowthChartDataModel _obj;
    public Response response = new Response();

    public GrowthChartDataModel() {
        // Each instance, including one passed in later through setList, registers itself with
        // BaseActivity's clear-data listeners when it is built.
        BaseActivity.addClearDataListener(this);
    }

    public static GrowthChartDataModel getInstance() {
        if (_obj == null) {
            _obj = new GrowthChartDataModel();
        }
        return _obj;
    }

    public void setList(GrowthChartDataModel obj) {
        // No copy is made: the passed object itself becomes the singleton.
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * The curves of the organisation chosen in the filters; null before the table is loaded.
     */
    public OrgData getOrg() {
        if (response.data == null) {
            return null;
        }
        // Only an org equal to KEY_WHO, ignoring case, picks WHO; any other value picks CDC. The
        // result is also null when the chosen set is missing from the data.
        return TextUtils.areTwoStrEqIgnore(GrowthChartFiltersModel.getInstance().org, VitalsUtil.KEY_WHO)
                ? response.data.who : response.data.cdc;
    }

    private boolean isValidVitals() {
        return response.data != null && response.data.vitals != null;
    }

    public boolean isValidWeightData() {
        // Calls getOrg twice; both calls read the same filter, so the null check holds for the
        // list access.
        return getOrg() != null && ListUtil.isValidList(getOrg().weight);
    }

    public boolean isValidWeightVitals() {
        return isValidVitals() && ListUtil.isValidList(response.data.vitals.weight);
    }

    public boolean isValidBMIData() {
        return getOrg() != null && ListUtil.isValidList(getOrg().bmi);
    }

    public boolean isValidBMIVitals() {
        return isValidVitals() && ListUtil.isValidList(response.data.vitals.bmi);
    }

    public boolean isValidLengthData() {
        return getOrg() != null && ListUtil.isValidList(getOrg().length);
    }

    public boolean isValidLengthVitals() {
        // The patient's length readings sit in vitals.height, while the reference curves use
        // length.
        return isValidVitals() && ListUtil.isValidList(response.data.vitals.height);
    }

    public boolean isValidWeightLengthData() {
        return getOrg() != null && ListUtil.isValidList(getOrg().weightLength);
    }

    public boolean isValidWeightLengthVitals() {
        // A weight-for-length plot needs both lists of the pair non-empty; one empty side makes
        // the whole check false.
        return isValidVitals() && response.data.vitals.weightLength != null
                && ListUtil.isValidList(response.data.vitals.weightLength.height)
                && ListUtil.isValidList(response.data.vitals.weightLength.weight);
    }

    public boolean isValidHeadCircumferenceData() {
        return getOrg() != null && ListUtil.isValidList(getOrg().hc);
    }

    public boolean isValidHCVitals() {
        return isValidVitals() && ListUtil.isValidList(response.data.vitals.hc);
    }

    public boolean isValidStatureData() {
        return getOrg() != null && ListUtil.isValidList(getOrg().stature);
    }

    public boolean isValidStatureVitals() {
        return isValidVitals() && ListUtil.isValidList(response.data.vitals.stature);
    }

    public boolean isValidWeightStatureData() {
        return getOrg() != null && ListUtil.isValidList(getOrg().weightStature);
    }

    public boolean isValidWeightStatureVitals() {
        return isValidVitals() && response.data.vitals.weightStature != null
                && ListUtil.isValidList(response.data.vitals.weightStature.height)
                && ListUtil.isValidList(response.data.vitals.weightStature.weight);
    }

    public static class Response {
        /**
         * The code is kept as text, so callers compare it as a string.
         */
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    public static class Data {
        public OrgData who;
        /**
         * getOrg reads only one of who and cdc at a time.
         */
        public OrgData cdc;
        /**
         * The patient's readings do not depend on the org filter.
         */
        public Vitals vitals;
    }

    /**
     * Reference curves per chart, one ChartData per percentile.
     */
    public static class OrgData {
        public ArrayList<ChartData> weight;
        public ArrayList<ChartData> bmi;
        public ArrayList<ChartData> length;
        @SerializedName("weight_length")
        public ArrayList<ChartData> weightLength;
        @SerializedName("head_circumference")
        public ArrayList<ChartData> hc;
        public ArrayList<ChartData> stature;
        @SerializedName("weight_stature")
        public ArrayList<ChartData> weightStature;
    }

    /**
     * One curve: its values against age in months, or against length for the weight-for-length
     * and weight-for-stature charts.
     */
    public static class ChartData {
        public String type;
        public ArrayList<Float> values;
        public ArrayList<Float> months;
        @SerializedName("weight_length")
        public ArrayList<Float> weightLength;
        @SerializedName("length_unit")
        public String lengthUnit;
    }

    public static class Vitals {
        public ArrayList<PatientVitalsModel.VitalValue> weight;
        public ArrayList<PatientVitalsModel.VitalValue> bmi;
        public ArrayList<PatientVitalsModel.VitalValue> height;
        @SerializedName("head_circumference")
        public ArrayList<PatientVitalsModel.VitalValue> hc;
        public ArrayList<PatientVitalsModel.VitalValue> stature;
        @SerializedName("weight_length")
        public WeightStature weightLength;
        @SerializedName("weight_stature")
        public WeightStature weightStature;
    }

    /**
     * Paired height and weight readings of the charts that plot weight against length or stature.
     */
    public static class WeightStature {
        public ArrayList<PatientVitalsModel.VitalValue> height;
        public ArrayList<PatientVitalsModel.VitalValue> weight;
    }
}
