/*
 * Represents a CPT code search result parsed from JSON with upper-case keys: code, short, medium
 * and long descriptions, and capability flags held as strings. Equality compares only cptCode,
 * clone gives a shallow copy, and toString renders the code with its short description.
 */
package fragments.ESuperBill.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

public class CptSearchModel implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @SerializedName("CPT_CODE")
    public String cptCode;
    public String description;
    public String title;
    @SerializedName("CPT_DESC_SHORT")
    public String cptDescShort;
    @SerializedName("CPT_DESC_LONG")
    public String cptDescLong;
    @SerializedName("CPT_DESC_MEDIUM")
    public String cptDescMedium;
    @SerializedName("IS_ORDERABLE")
    public String isOrderAble;
    @SerializedName("IS_PERFORMABLE")
    public String isPerformable;
    @SerializedName("IS_RESULTABLE")
    public String isResultAble;
    @SerializedName("IS_HISTORICAL")
    public String isHistorical;
    @SerializedName("IS_CHARGEABLE")
    public String isChargeable;

    /**
     * Transient, so default Gson and Java serialization never carry the checked state.
     */
    @Expose(deserialize = false, serialize = false)
    public transient boolean is_checked;

    @Override
    public boolean equals(Object other) {

        if (!(other instanceof CptSearchModel)) {
            return false;
        }

        CptSearchModel c = (CptSearchModel) other;
        // The receiver's cptCode must be non-null. Descriptions and flags play no part in
        // equality.
        return this.cptCode.equals(c.cptCode);
    }

    @Override
    public CptSearchModel clone() {
        try {
            return (CptSearchModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // Formats as the code, a spaced dash, then the short description, each passed through
        // getValidText.
        return TextUtils.getValidText(cptCode) + " - " + TextUtils.getValidText(cptDescShort);
    }

}
