/*
 * Holds one vital's invalid-low and invalid-high bounds as text and exposes each as text and as a
 * number. The string getters go through getValidText, the double getters parse with
 * Util.getDoubleValue, and isValidInvLow and isValidInvHigh tell whether a bound was given, so a
 * caller can skip a missing bound instead of comparing against its parsed number.
 */
package fragments.Vitals.models;

import com.google.gson.annotations.SerializedName;

import util.utilities.TextUtils;
import util.utilities.Util;

/**
 * Invalid-low and invalid-high bounds of one vital, in the unit given with them.
 */
public class VitalValidationItemModel {

    @SerializedName("invalid_low")
    public String invalidLow;
    @SerializedName("invalid_high")
    public String invalidHigh;
    public String unit;

    /**
     * unit stays null with this constructor.
     */
    public VitalValidationItemModel(String invalidLow, String invalidHigh) {
        this.invalidLow = invalidLow;
        this.invalidHigh = invalidHigh;
    }

    public VitalValidationItemModel(String invalidLow, String invalidHigh, String unit) {
        this(invalidLow, invalidHigh);
        this.unit = unit;
    }

    public String getInvalidLow() {
        return TextUtils.getValidText(invalidLow);
    }

    public String getInvalidHigh() {
        return TextUtils.getValidText(invalidHigh);
    }

    /**
     * Parses the raw field, not getInvalidLow, so what an empty bound yields is decided by
     * Util.getDoubleValue.
     */
    public double getInvLowDouble() {
        return Util.getDoubleValue(invalidLow);
    }

    public double getInvHighDouble() {
        return Util.getDoubleValue(invalidHigh);
    }

    public boolean isValidInvLow() {
        return TextUtils.isValidValues(invalidLow);
    }

    public boolean isValidInvHigh() {
        return TextUtils.isValidValues(invalidHigh);
    }
}
