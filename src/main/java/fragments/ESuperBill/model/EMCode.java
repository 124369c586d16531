/*
 * Holds one CPT code entry: the uppercase-keyed descriptor fields from JSON plus modifier, unit
 * and selection state set for billing. getDesc and toString build the text shown for the entry.
 * equals treats two entries as the same code when their cptCode matches.
 */
package fragments.ESuperBill.model;

import com.google.gson.annotations.SerializedName;

import fragments.Dental.models.DentalModifierModel;

import java.util.ArrayList;

import models.BaseModel;

import util.utilities.TextUtils;

public class EMCode extends BaseModel {

    @SerializedName("CPT_CODE")
    public String cptCode;
    @SerializedName("CPT_DESC_LONG")
    public String cptDescLong;
    @SerializedName("CPT_DESC_MEDIUM")
    public String cptDescMedium;
    @SerializedName("CPT_DESC_SHORT")
    public String cptDescShort;
    @SerializedName("IS_CHARGEABLE")
    public String isChargeable;
    @SerializedName("IS_HISTORICAL")
    public String isHistorical;
    @SerializedName("IS_RESULTABLE")
    public String isResultable;
    @SerializedName("IS_PERFORMABLE")
    public String isPerformable;
    @SerializedName("IS_ORDERABLE")
    public String isOrderable;
    @SerializedName("sub_code_series")
    public String subCodeSeries;
    @SerializedName("modifier_arr")
    public ArrayList<DentalModifierModel> modifierList;
    public String modifier;
    /**
     * Not transient, so Gson writes this selection flag out along with the data fields.
     */
    public boolean isSelected = false;
    public String unit;
    public String unit_type;
    public String subcodes;
    public String title;
    public String description;
    @SerializedName("code_range")
    public String codeRange;
    public String categoryRange;

    /**
     * Adds up to three labelled parts in a fixed order: modifier, unit, unit_type. Each part comes
     * from getDifferentColorText with its prefix. A separating space is added only once desc
     * already holds text, so the result never starts with a space. For example, with only unit "2"
     * and unit_type "UN" set, the result is the Unit part, one space, then the Type part. With
     * none of the three set, the result is "".
     */
    public String getDesc() {
        String desc = "";
        if (TextUtils.isTextValid(modifier)) {
            desc = TextUtils.getDifferentColorText("Mod: ", modifier);
        }
        if (TextUtils.isTextValid(unit)) {
            if (TextUtils.isTextValid(desc)) {
                desc += " ";
            }
            desc += TextUtils.getDifferentColorText("Unit: ", unit);
        }
        if (TextUtils.isTextValid(unit_type)) {
            if (TextUtils.isTextValid(desc)) {
                desc += " ";
            }
            desc += TextUtils.getDifferentColorText("Type: ", unit_type);
        }
        return desc;
    }

    /**
     * Only cptCode is compared, so ArrayList.contains, indexOf and remove match entries by code
     * and ignore selection, unit and modifier. This side's cptCode goes through getValidText; the
     * other side's is used as is.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof EMCode) {
            return TextUtils.getValidText(cptCode).equals(((EMCode) obj).cptCode);
        }
        return false;
    }

    /**
     * Prints the code, " - ", then the first valid text among title, description and cptDescShort.
     * With title unset and description "Office visit", the result is the code followed by " -
     * Office visit".
     */
    @Override
    public String toString() {
        return TextUtils.getValidText(cptCode) + " - " + TextUtils.getValidText(TextUtils.isTextValid(title) ? title : TextUtils.isTextValid(description) ? description : cptDescShort);
    }

}
