/*
 * Holds one vitals record as Gson reads it from JSON, with each @SerializedName key mapping a
 * snake_case response field onto a Java field. Single measurements such as height, weight or BMI
 * are ItemVitalModel objects, and repeated readings sit in a nested VitalsListObservationValues.
 * The class is Serializable so a record can be passed around whole, and a nested VitalRefusal
 * describes refused vitals. Apart from checked, which holds selection state, the getters return
 * fields unchanged, except getPatientInstructions.
 */
package fragments.Vitals.models;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.PlanWizard.models.MetaKeyTitle;

import java.io.Serializable;
import java.util.ArrayList;

public class VitalsListItemModel implements Serializable {

    @SerializedName("id") public String id;
    @SerializedName("pid") public String pid;
    @SerializedName("system") public String system;
    @SerializedName("observation_id") public String observationId;
    @SerializedName("code") public String code;
    @SerializedName("effective_datetime") public String effectiveDatetime;
    @SerializedName("status") public String status;
    @SerializedName("height") public ItemVitalModel height;
    @SerializedName("weight") public ItemVitalModel weight;
    @SerializedName("bmi") public ItemVitalModel bmi;
    @SerializedName("bsa") public ItemVitalModel bsa;
    @SerializedName("waist") public ItemVitalModel waist;
    @SerializedName("head_circumference") public ItemVitalModel headCircumference;
    @SerializedName("head_circumference_percentile") public ItemVitalModel headCircumferencePercentile;
    @SerializedName("blood_type") public ItemVitalModel bloodType;
    @SerializedName("provider_id") public String providerId;
    /**
     * Kept as the raw response string rather than a boolean, so callers must compare text.
     */
    @SerializedName("is_metric") public String isMetric;
    @SerializedName("entry_type") public String entryType;
    @SerializedName("date_ordered") public String dateOrdered;
    @SerializedName("created") public String created;
    @SerializedName("created_by_name") public String createdByName;
    @SerializedName("provider_name") public String providerName;
    /**
     * Boxed, so a key absent from the JSON leaves null rather than 0; callers must check for null
     * before unboxing.
     */
    @SerializedName("linked_with_awv") public Integer linkedWithAwv;
    @SerializedName("abnormal_count") public String abnormalCount;
    @SerializedName("pain_scale") public ItemVitalModel painScale;
    /**
     * Boxed like linkedWithAwv, so null means the key was absent, which differs from false.
     */
    @SerializedName("associated_intervention") public Boolean associatedIntervention;
    /**
     * These three Java names differ from their JSON keys: prepregnancy_weight maps to
     * pregnancyWeight, estimated_weight_gain to estimatedWeight and recommended_weight_gain to
     * recommendedWeight.
     */
    @SerializedName("prepregnancy_weight") public ItemVitalModel pregnancyWeight;
    @SerializedName("estimated_weight_gain") public ItemVitalModel estimatedWeight;
    @SerializedName("recommended_weight_gain") public ItemVitalModel recommendedWeight;
    /**
     * Private, unlike the other fields, so it is reached only through getObservationValues and
     * setObservationValues.
     */
    @SerializedName("observation_value") private VitalsListObservationValues observationValues;
    @SerializedName("additional_test") public AdditionalTestsVitalModel additionalTests;
    @SerializedName("patient_instructions") public String patientInstructions;
    @SerializedName("encounter_id") public String encounterId;

    /**
     * Transient, so Java serialization and Gson's default exclusion both skip it, and a
     * deserialized copy starts with false.
     */
    public transient boolean checked = false;

    public VitalRefusal refusal;

    /**
     * Refusal details for a record: the reason, time and comments plus the vital names as
     * key/title pairs.
     */
    public static class VitalRefusal implements Serializable {
        public String vitals = "";
        public String code;
        public String message;
        public String reason;
        public String time;
        public String comments;
        @SerializedName("vital_names") public ArrayList<MetaKeyTitle> vitalNames;
    }

    public ItemVitalModel getWeight() {
        return weight;
    }

    public ItemVitalModel getHeight() {
        return height;
    }

    public ItemVitalModel getBmi() {
        return bmi;
    }

    public ItemVitalModel getBsa() {
        return bsa;
    }

    public ItemVitalModel getWaist() {
        return waist;
    }

    public ItemVitalModel getHeadCircumference() {
        return headCircumference;
    }

    public ItemVitalModel getBloodType() {
        return bloodType;
    }

    public ItemVitalModel getPregnancyWeight() {
        return pregnancyWeight;
    }

    public ItemVitalModel getEstimatedWeight() {
        return estimatedWeight;
    }

    public ItemVitalModel getRecommendedWeight() {
        return recommendedWeight;
    }

    public VitalsListObservationValues getObservationValues() {
        return observationValues;
    }

    public void setObservationValues(VitalsListObservationValues observationValues) {
        this.observationValues = observationValues;
    }

    public AdditionalTestsVitalModel getAdditionalTests() {
        return additionalTests;
    }

    /**
     * The string concatenation means this never returns null, but a null field comes back as the
     * four-letter text "null", not as an empty string.
     */
    public String getPatientInstructions() {
        return ""+patientInstructions;
    }
}
