/*
 * Carries one vital reading that Gson maps to and from the snake_case keys named in the
 * annotations. The constructors chain, each one setting the fields of the shorter one and then its
 * own. Every getter passes its field through TextUtils.getValidText, and the display helpers build
 * text from those getters rather than from the raw fields. The three title fields are transient,
 * so both Gson and Java serialization skip them.
 */
package fragments.Vitals.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

/**
 * One vital reading: a value with its unit and time, and up to four sub values (position, method,
 * source, volume ...) whose meaning depends on the vital. The sub value titles are only kept for
 * display and are not sent.
 */
public class ItemVitalModel implements Serializable {

    @SerializedName("value_id")
    public String valueId;
    public String title;
    @SerializedName("value_text")
    public String valueText;
    public String value;
    public String unit;
    public String time;
    @SerializedName("sub_val")
    public String subValue;
    @SerializedName("sub_unit")
    public String subUnit;
    @SerializedName("sub_val1")
    public String subValue1;
    @SerializedName("sub_val2")
    public String subValue2;
    @SerializedName("sub_val3")
    public String subValue3;
    public String color;
    public String delete;

    /**
     * Being transient, these are null again after any Gson or Java serialization round trip.
     */
    public transient String subValueTitle, subValue1Title, subValue2Title;

    public ItemVitalModel(String valueId, String title, String value, String unit, String time) {
        this.valueId = valueId;
        this.title = title;
        this.value = value;
        this.unit = unit;
        this.time = time;
    }

    /**
     * Chains to the five-argument form, then sets the sub value and its unit; subValue1 to
     * subValue3 stay null.
     */
    public ItemVitalModel(String valueId, String title, String value, String unit, String time,
                          String subValue, String subUnit) {
        this(valueId, title, value, unit, time);
        this.subValue = subValue;
        this.subUnit = subUnit;
    }

    /**
     * Builds on the seven-argument form and adds the three extra sub values.
     */
    public ItemVitalModel(String valueId, String title, String value, String unit, String time,
                          String subValue, String subUnit, String subValue1, String subValue2,
                          String subValue3) {
        this(valueId, title, value, unit, time, subValue, subUnit);
        this.subValue1 = subValue1;
        this.subValue2 = subValue2;
        this.subValue3 = subValue3;
    }

    public String getValueId() {
        return TextUtils.getValidText(valueId);
    }

    public String getTitle() {
        return TextUtils.getValidText(title);
    }

    public String getValueText() {
        return TextUtils.getValidText(valueText);
    }

    public String getValue() {
        return TextUtils.getValidText(value);
    }

    public String getUnit() {
        return TextUtils.getValidText(unit);
    }

    public String getTime() {
        return TextUtils.getValidText(time);
    }

    public String getSubValue() {
        return TextUtils.getValidText(subValue);
    }

    public String getSubUnit() {
        return TextUtils.getValidText(subUnit);
    }

    public String getSubValue1() {
        return TextUtils.getValidText(subValue1);
    }

    public String getSubValue2() {
        return TextUtils.getValidText(subValue2);
    }

    public String getSubValue3() {
        return TextUtils.getValidText(subValue3);
    }

    public String getColor() {
        return TextUtils.getValidText(color);
    }

    /**
     * Only the text "1" marks the reading deleted; "0" or any other text means it is kept.
     */
    public boolean isDeleted() {
        return TextUtils.getValidText(delete).equalsIgnoreCase("1");
    }

    /**
     * "120 mmHg"; without a unit only the value.
     */
    public String getValueAndUnit() {
        // Trimming removes the joining space when the unit text is empty, so value "98" with no
        // unit gives "98", not "98 ".
        return (getValue() + " " + getUnit()).trim();
    }

    /**
     * Blood sugar keeps the reading in the sub value and the meal time (fasting / post prandial)
     * in the value: "110 mg/dL (Fasting)".
     */
    public String getValueAndUnitFBSugar() {
        // The parenthesised part is added only when isValidValues accepts the value, so with no
        // meal time the text is just "110 mg/dL".
        String text = (getSubValue() + " " + getSubUnit()).trim();
        if (TextUtils.isValidValues(getValue())) {
            text += " (" + getValue() + ")";
        }
        return text;
    }

    /**
     * Printing the item or concatenating it into a string gives the same text as getValueAndUnit.
     */
    @Override
    public String toString() {
        return getValueAndUnit();
    }
}
