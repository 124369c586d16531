/*
 * Pairs a systolic and a diastolic reading, either of which may be null, and serves shared
 * attributes from whichever half has them. Time, position, cuff size and cuff location each prefer
 * the systolic half and fall back to the diastolic one, giving an empty string when neither passes
 * TextUtils.isValidValues. AddVitalsDataModel flags both halves for deletion and builds
 * provider-note rows from getBpValForPn.
 */
package fragments.Vitals.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.evsarix.carecinch.R;

import util.utilities.TextUtils;

public class BloodPressureVitalModel implements Serializable {

    @SerializedName("systolic")
    public ItemVitalModel systolic;

    @SerializedName("diastolic")
    public ItemVitalModel diastolic;

    public BloodPressureVitalModel(ItemVitalModel systolic, ItemVitalModel diastolic) {
        this.systolic = systolic;
        this.diastolic = diastolic;
    }

    /**
     * Joins the halves with " \n" when both exist, so the systolic text comes first and the
     * diastolic text follows on a new line. With one half it returns that half's text, and with
     * neither an empty string.
     */
    @Override
    public String toString() {
        String value = "";
        if (systolic != null) {
            value = systolic.toString();

            if (diastolic != null) {
                value += " \n" + diastolic;
            }
        } else {
            if (diastolic != null) {
                value = diastolic.toString();
            }
        }

        return value;
    }

    public String getTime() {
        if (systolic != null && TextUtils.isValidValues(systolic.getTime())) {
            return systolic.getTime();
        } else if (diastolic != null && TextUtils.isValidValues(diastolic.getTime())) {
            return diastolic.getTime();
        }
        return "";
    }

    public String getSystolicValue() {
        return systolic != null ? systolic.getValue() : "";
    }

    public String getSystolicUnit() {
        return systolic != null ? systolic.getUnit() : "";
    }

    public String getDiastolicValue() {
        return diastolic != null ? diastolic.getValue() : "";
    }

    public String getDiastolicUnit() {
        return diastolic != null ? diastolic.getUnit() : "";
    }

    /**
     * Position is kept in subValue, cuff size in subValue1 and cuff location in subValue2 of
     * either half.
     */
    public String getPosition() {
        if (systolic != null && TextUtils.isValidValues(systolic.getSubValue())) {
            return systolic.getSubValue();
        } else if (diastolic != null && TextUtils.isValidValues(diastolic.getSubValue())) {
            return diastolic.getSubValue();
        }
        return "";
    }

    public String getCuffSize() {
        if (systolic != null && TextUtils.isValidValues(systolic.getSubValue1())) {
            return systolic.getSubValue1();
        } else if (diastolic != null && TextUtils.isValidValues(diastolic.getSubValue1())) {
            return diastolic.getSubValue1();
        }
        return "";
    }

    public String getCuffLocation() {
        if (systolic != null && TextUtils.isValidValues(systolic.getSubValue2())) {
            return systolic.getSubValue2();
        } else if (diastolic != null && TextUtils.isValidValues(diastolic.getSubValue2())) {
            return diastolic.getSubValue2();
        }
        return "";
    }

    /**
     * One flagged half is enough for the whole pair to count as deleted.
     */
    public boolean isBpDeleted() {
        return (systolic != null && TextUtils.getValidText(systolic.delete).equalsIgnoreCase("1"))
                || (diastolic != null && TextUtils.getValidText(diastolic.delete).equalsIgnoreCase("1"));
    }
    /**
     * For example, 120 and 80 give "120/80", and a null diastolic half gives "120/".
     */
    public String getBpValForPn() {
        return getSystolicValue() + "/" + getDiastolicValue();
    }

    /**
     * Falls back from the systolic unit to the diastolic unit, then to the unit_mmhg string
     * resource, or to an empty string when context is null.
     */
    public String getUnit(Context context) {
        if (TextUtils.isValidValues(getSystolicUnit())) {
            return getSystolicUnit();
        } else if (TextUtils.isValidValues(getDiastolicUnit())) {
            return getDiastolicUnit();
        }
        return context != null ? context.getString(R.string.unit_mmhg) : "";
    }
}
