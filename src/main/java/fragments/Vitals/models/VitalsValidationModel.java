/*
 * Holds the per-vital validation bounds from the rules response, each as an item with an invalid
 * low, an invalid high and a unit. It reports whether a given vital has bounds. It also converts
 * the weight, height, waist, head circumference and body temperature bounds into other units. Each
 * converter first runs its validity check and returns null when that fails. Otherwise it builds a
 * new item with bounds rounded through VitalsUtil.getDoubleValueDecimal. VitalsRuleModel's checks
 * call the isValid methods here.
 */
package fragments.Vitals.models;

import com.google.gson.annotations.SerializedName;

import fragments.Vitals.util.VitalsUtil;

import util.utilities.Logger;
import util.utilities.TextUtils;

public class VitalsValidationModel {

    /**
     * Rounding precision passed to VitalsUtil.getDoubleValueDecimal for the converted weight
     * bounds.
     */
    private static int DECIMAL_PLACES;

    @SerializedName("body_temperature")
    public VitalValidationItemModel bodyTemperature;

    public VitalValidationItemModel diastolic;
    public VitalValidationItemModel systolic;
    public VitalValidationItemModel pulse;
    public VitalValidationItemModel respiration;
    public VitalValidationItemModel height;
    public VitalValidationItemModel weight;
    public VitalValidationItemModel bmi;
    public VitalValidationItemModel waist;
    public VitalValidationItemModel bsa;

    @SerializedName("head_circumference")
    public VitalValidationItemModel headCircumference;

    @SerializedName("oxygen_saturation")
    public VitalValidationItemModel oxygenSaturation;
    @SerializedName("oxygen_concentration")
    public VitalValidationItemModel oxygenConcentration;
    @SerializedName("oxygen_peak_flow")
    public VitalValidationItemModel peakFlow;

    @SerializedName("head_circumference_percentile")
    public VitalValidationItemModel headCircumferencePercentile;

    public boolean isValidPulse() {
        return isValidVitalValidationMode(pulse);
    }

    public boolean isValidOxygenSaturation() {
        return isValidVitalValidationMode(oxygenSaturation);
    }

    public boolean isValidInhaleConcentration() {
        return isValidVitalValidationMode(oxygenConcentration);
    }

    public boolean isValidPeakFlow() {
        return isValidVitalValidationMode(peakFlow);
    }

    public boolean isValidWeight() {
        return isValidVitalValidationMode(weight);
    }

    public boolean isValidHeight() {
        return isValidVitalValidationMode(height);
    }

    public boolean isValidWaist() {
        return isValidVitalValidationMode(waist);
    }

    public boolean isValidHeadCircum() {
        return isValidVitalValidationMode(headCircumference);
    }


    /**
     * Static so any item can be tested directly; a null item fails before its bounds are read, and
     * otherwise the raw invalid-low and invalid-high strings are judged together by
     * TextUtils.isAnyValidValues.
     */
    public static boolean isValidVitalValidationMode(VitalValidationItemModel data) {
        return data != null && TextUtils.isAnyValidValues(data.getInvalidLow(), data.getInvalidHigh());
    }

    /**
     * Converts kilogram bounds to pounds by dividing by 0.45359237 kg per pound, so a high of 70
     * becomes about 154.32 before rounding; the result is a new item carrying the original unit
     * string, and the stored weight entry is left untouched.
     */
    public VitalValidationItemModel getTransformedWeightToLbs() {

        if (!isValidWeight()) {
            return null;
        }

        double low = weight.getInvLowDouble() / 0.45359237;
        double high = (weight.getInvHighDouble()) / 0.45359237;

        Logger.log("Vitals:: Weight model transformed. low: " + weight.getInvalidLow() + " to " + VitalsUtil.getDoubleValueDecimal(low, DECIMAL_PLACES)
                + "high: " + weight.getInvalidHigh() + "to" + VitalsUtil.getDoubleValueDecimal(high, DECIMAL_PLACES));

        return new VitalValidationItemModel(VitalsUtil.getDoubleValueDecimal(low, DECIMAL_PLACES), VitalsUtil.getDoubleValueDecimal(high, DECIMAL_PLACES), weight.unit);

    }

    /**
     * Multiplies each centimetre bound by 0.393701 to get inches, then divides by 12, so the
     * returned bounds are in feet rounded to one decimal: 180 cm gives 70.87 in, then 5.906,
     * stored as 5.9.
     */
    public VitalValidationItemModel getTransformedHeightToInches(){
        if (!isValidHeight()) {
            return null;
        }
        double invLow;
        double invHigh;

        // A bound of 0 is kept as 0 rather than converted.
        if(height.getInvLowDouble()==0){
            invLow = 0;
        } else {
            invLow = height.getInvLowDouble() * 0.393701; //cm to inch
        }

        if(height.getInvHighDouble()==0){
            invHigh = 0;
        } else {
            invHigh = height.getInvHighDouble() * 0.393701; //cm to inch
        }

        invLow = invLow / 12;
        invHigh = invHigh / 12;

        Logger.log("Vitals:: Height model transformed. low: " + height.getInvalidLow() + " to " + VitalsUtil.getDoubleValueDecimal(invLow, 1)
                + "high: " + height.getInvalidHigh() + "to" + VitalsUtil.getDoubleValueDecimal(invHigh, 1));

        return new VitalValidationItemModel(VitalsUtil.getDoubleValueDecimal(invLow, 1), VitalsUtil.getDoubleValueDecimal(invHigh, 1), height.unit);
    }

    /**
     * When the stored unit is already F, the stored item itself is returned, not a copy, so
     * changes to the result alter the rule; otherwise both bounds go through
     * VitalsUtil.celciusToFHeight and are rounded to two places, and the two-argument constructor
     * leaves the unit unset.
     */
    public VitalValidationItemModel getBodyTemperatureFH() {
        if (!isValidHeight()) {
            return null;
        }

        if (bodyTemperature.unit.equalsIgnoreCase("F")) {
            return bodyTemperature;
        }

        return new VitalValidationItemModel(
                VitalsUtil.getDoubleValueDecimal(VitalsUtil.celciusToFHeight(bodyTemperature.invalidLow), 2),
                VitalsUtil.getDoubleValueDecimal(VitalsUtil.celciusToFHeight(bodyTemperature.invalidHigh), 2)
        );

    }

    /**
     * Mirror of the Fahrenheit getter: it returns the stored item when its unit is C, and
     * otherwise converts both bounds with VitalsUtil.fHeightToCelcius, rounded to two places.
     */
    public VitalValidationItemModel getBodyTemperatureCelcius() {
        if (!isValidHeight()) {
            return null;
        }

        if (bodyTemperature.unit.equalsIgnoreCase("C")) {
            return bodyTemperature;
        }

        return new VitalValidationItemModel(
                VitalsUtil.getDoubleValueDecimal(VitalsUtil.fHeightToCelcius(bodyTemperature.invalidLow), 2),
                VitalsUtil.getDoubleValueDecimal(VitalsUtil.fHeightToCelcius(bodyTemperature.invalidHigh), 2)
        );

    }

    /**
     * Same centimetre-to-inch step as the height converter but without the division by 12, so a 90
     * cm bound becomes 35.4 in after rounding to one decimal.
     */
    public VitalValidationItemModel getTransformedWaistToInches() {
        if (!isValidWaist()) {
            return null;
        }
        double invLow;
        double invHigh;

        if(waist.getInvLowDouble()==0){
            invLow = 0;
        } else {
            invLow = waist.getInvLowDouble() * 0.393701; //cm to inch
        }

        if(waist.getInvHighDouble()==0){
            invHigh = 0;
        } else {
            invHigh = waist.getInvHighDouble() * 0.393701; //cm to inch
        }

        Logger.log("Vitals:: Waist model transformed. low: " + waist.getInvalidLow() + " to " + VitalsUtil.getDoubleValueDecimal(invLow, 1)
                + "high: " + waist.getInvalidHigh() + "to" + VitalsUtil.getDoubleValueDecimal(invHigh, 1));

        return new VitalValidationItemModel(VitalsUtil.getDoubleValueDecimal(invLow, 1), VitalsUtil.getDoubleValueDecimal(invHigh, 1), waist.unit);
    }

    /**
     * Applies the waist conversion to the head circumference entry, so 45 cm gives 17.7 in.
     */
    public VitalValidationItemModel getTransformedHeadCircumToInches() {
        if (!isValidHeadCircum()) {
            return null;
        }
        double invLow;
        double invHigh;

        if(headCircumference.getInvLowDouble()==0){
            invLow = 0;
        } else {
            invLow = headCircumference.getInvLowDouble() * 0.393701; //cm to inch
        }

        if(headCircumference.getInvHighDouble()==0){
            invHigh = 0;
        } else {
            invHigh = headCircumference.getInvHighDouble() * 0.393701; //cm to inch
        }

        Logger.log("Vitals:: Waist model transformed. low: " + headCircumference.getInvalidLow() + " to " + VitalsUtil.getDoubleValueDecimal(invLow, 1)
                + "high: " + headCircumference.getInvalidHigh() + "to" + VitalsUtil.getDoubleValueDecimal(invHigh, 1));

        return new VitalValidationItemModel(VitalsUtil.getDoubleValueDecimal(invLow, 1), VitalsUtil.getDoubleValueDecimal(invHigh, 1), headCircumference.unit);


    }
}
