/*
 * Keeps one shared, lazily created copy of the vitals rule response, which VitalsService fills
 * from its rules request, and answers whether that response carries usable validation bounds. The
 * instance registers for the app-wide clear-data signal when it is built. Clearing drops it, so
 * the next getInstance call builds an empty one. Every check reads through getInstance rather than
 * this, so it inspects the current shared copy.
 */
package fragments.Vitals.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class VitalsRuleModel implements ClearAllModelsListener, Serializable {

    /**
     * Registration happens only here, so each new instance, including the one rebuilt after a
     * clear, joins the clear-data listeners.
     */
    private VitalsRuleModel() {
        BaseActivity.addClearDataListener(this);
    }

    private static VitalsRuleModel _instance;
    private static final long serialVersionUID = 1L;

    public Response response = new Response();

    public static VitalsRuleModel getInstance() {
        if (_instance == null) {
            _instance = new VitalsRuleModel();
        }
        return _instance;
    }

    /**
     * Replaces the shared instance outright; later getInstance calls and every isValid check see
     * the passed object, and the previous one is dropped.
     */
    public void setList(VitalsRuleModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    /**
     * response and data start as empty objects, so a fresh instance passes isValidData, while
     * validationRules starts null and fails here until rules are filled in.
     */
    public boolean isValidValidationRules() {
        return isValidData() && getInstance().response.data.validationRules != null;
    }

    public boolean isValidOxygenSaturationValidationData() {
        return isValidValidationRules() && getInstance().response.data.validationRules.isValidOxygenSaturation();
    }

    public boolean isValidInhaledConcentrationValidationData() {
        return isValidValidationRules() && getInstance().response.data.validationRules.isValidInhaleConcentration();
    }

    public boolean isValidPeakFlowValidationData() {
        return isValidValidationRules() && getInstance().response.data.validationRules.isValidPeakFlow();
    }

    public boolean isValidPulseValidationData() {
        return isValidValidationRules() && getInstance().response.data.validationRules.isValidPulse();
    }

    public boolean isValidWeightValidationData() {
        return isValidValidationRules() && getInstance().response.data.validationRules.isValidWeight();
    }

    public boolean isValidHeightValidationData() {
        return isValidValidationRules() && getInstance().response.data.validationRules.isValidHeight();
    }

    /**
     * Unlike the other checks, this one only requires the body temperature entry to exist and does
     * not inspect its bounds.
     */
    public boolean isValidBodyTemp() {
        return isValidValidationRules() && getInstance().response.data.validationRules.bodyTemperature != null;
    }

    public class Data {

        @SerializedName("active")
        public String active;
        @SerializedName("from")
        public String from;
        @SerializedName("from_days")
        public String fromDays;
        @SerializedName("from_unit")
        public String fromUnit;
        @SerializedName("gender")
        public String gender;
        @SerializedName("id")
        public String id;
        @SerializedName("practice_id")
        public String practiceId;
        @SerializedName("to")
        public String to;
        @SerializedName("to_days")
        public String toDays;
        @SerializedName("to_unit")
        public String toUnit;

        /**
         * Holds the per-vital bounds that the isValid checks delegate to.
         */
        @SerializedName("rule_data")
        public VitalsValidationModel validationRules;
    }

    public class Response {

        public String code;

        @SerializedName("msg")
        public String message;
        public Data data = new Data();

    }


}
