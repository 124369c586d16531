/*
 * Groups the repeatable readings of one vitals record, with each JSON key such as blood_pressure,
 * pulse or respiration mapped by Gson onto a list of ItemVitalModel entries. Each list starts
 * empty, so a newly built object answers its getters with empty lists rather than null. Getters
 * return the held list itself, so adding to or removing from a returned list changes this object.
 */
package fragments.Vitals.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VitalsListObservationValues {
    @SerializedName("blood_pressure") private ArrayList<ItemVitalModel> bloodPressure = new ArrayList();
    @SerializedName("blood_sugar") private ArrayList<ItemVitalModel> bloodSugars = new ArrayList();
    @SerializedName("body_temperature") private ArrayList<ItemVitalModel> bodyTemperature = new ArrayList();
    @SerializedName("oxygen_saturation") private ArrayList<ItemVitalModel> oxygenSaturation = new ArrayList();
    @SerializedName("oxygen_peak_flow") private ArrayList<ItemVitalModel> oxygenPeakFlow = new ArrayList();
    /**
     * The JSON key oxygen_concentration maps to oxygenInhaledConcentration, which is read through
     * getOxygenInhaledConcentration.
     */
    @SerializedName("oxygen_concentration") private ArrayList<ItemVitalModel> oxygenInhaledConcentration = new ArrayList();
    @SerializedName("pulse") private ArrayList<ItemVitalModel> pulse = new ArrayList();
    @SerializedName("respiration") private ArrayList<ItemVitalModel> respiration = new ArrayList();

    public ArrayList<ItemVitalModel> getBloodPressure() {
        return bloodPressure;
    }

    public ArrayList<ItemVitalModel> getBodyTemperature() {
        return bodyTemperature;
    }

    public ArrayList<ItemVitalModel> getOxygenSaturation() {
        return oxygenSaturation;
    }

    public ArrayList<ItemVitalModel> getOxygenPeakFlow() {
        return oxygenPeakFlow;
    }

    public ArrayList<ItemVitalModel> getOxygenInhaledConcentration() {
        return oxygenInhaledConcentration;
    }

    public ArrayList<ItemVitalModel> getBloodSugars() {
        return bloodSugars;
    }

    public ArrayList<ItemVitalModel> getPulse() {
        return pulse;
    }

    public ArrayList<ItemVitalModel> getRespiration() {
        return respiration;
    }

    /**
     * Setters replace the list reference and do not copy it, so later changes to the passed list
     * show through the getter, and passing null makes the getter return null.
     */
    public void setBloodPressure(ArrayList<ItemVitalModel> bloodPressure) {
        this.bloodPressure = bloodPressure;
    }

    public void setBodyTemperature(ArrayList<ItemVitalModel> bodyTemperature) {
        this.bodyTemperature = bodyTemperature;
    }

    public void setOxygenSaturation(ArrayList<ItemVitalModel> oxygenSaturation) {
        this.oxygenSaturation = oxygenSaturation;
    }

    /**
     * Stores into bloodSugars, which is read back through getBloodSugars.
     */
    public void setBSugar(ArrayList<ItemVitalModel> bSugarList) {
        this.bloodSugars = bSugarList;
    }

    public void setPulse(ArrayList<ItemVitalModel> pulse) {
        this.pulse = pulse;
    }

    public void setRespiration(ArrayList<ItemVitalModel> respiration) {
        this.respiration = respiration;
    }
}
