/*
 * Holds one set of vitals readings for a provider note as mapped from JSON: repeated measures such
 * as blood pressure and pulse as lists, single measures such as height and BMI as one item each,
 * plus a metric-unit flag. The constructor starts every list empty, and clone returns a shallow
 * copy.
 */
package fragments.encounter.providerNote.models;

import com.google.gson.annotations.SerializedName;

import fragments.Vitals.models.ItemVitalModel;

import java.util.ArrayList;

public class NoteVitalsModel implements Cloneable {


	/**
	 * transient, so Gson neither reads nor writes id and dateTime; client code fills them.
	 */
	public transient String id;
	public transient String dateTime;
	@SerializedName("is_active")
	public boolean isActive;
	@SerializedName("is_mapped")
	public boolean isMapped;
	@SerializedName("patient_instructions")
	public String comments;

	@SerializedName("blood_pressure")
	public ArrayList<ItemVitalModel> bloodPressure;
	@SerializedName("body_temperature")
	public ArrayList<ItemVitalModel> bodyTemperature;
	@SerializedName("oxygen_saturation")
	public ArrayList<ItemVitalModel> oxygenSaturation;
	@SerializedName("oxygen_peak_flow")
	public ArrayList<ItemVitalModel> oxygenPeakFlow;
	@SerializedName("oxygen_concentration")
	public ArrayList<ItemVitalModel> oxygenInhaledConcentration;
	@SerializedName("blood_sugar")
	public ArrayList<ItemVitalModel> bloodSugar;
	@SerializedName("pulse")
	public ArrayList<ItemVitalModel> pulse;
	@SerializedName("respiration")
	public ArrayList<ItemVitalModel> respiration;


	public ItemVitalModel bmi;
	public ItemVitalModel height;
	public ItemVitalModel weight;
	public ItemVitalModel waist;
	@SerializedName("blood_type")
	public ItemVitalModel bloodType;
	public ItemVitalModel bsa;
	@SerializedName("head_circumference")
	public ItemVitalModel headCircumference;
	@SerializedName("head_circumference_percentile")
	public ItemVitalModel headCircumferencePercentile;
	@SerializedName("is_metric")
	public boolean isMetric;

	/**
	 * Only the eight lists are pre-created; single-item vitals stay null unless the JSON supplies
	 * them.
	 */
	public NoteVitalsModel() {
		bloodPressure = new ArrayList<>();
		bodyTemperature = new ArrayList<>();
		oxygenSaturation = new ArrayList<>();
		oxygenPeakFlow = new ArrayList<>();
		oxygenInhaledConcentration = new ArrayList<>();
		bloodSugar = new ArrayList<>();
		pulse = new ArrayList<>();
		respiration = new ArrayList<>();
	}

	/**
	 * Shallow: the clone shares the same ArrayList and ItemVitalModel objects, so adding a reading
	 * to clone.pulse also changes the original's pulse list.
	 */
	public NoteVitalsModel clone() {
		try {
			return (NoteVitalsModel) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

}
