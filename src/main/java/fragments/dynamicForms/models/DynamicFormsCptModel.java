/*
 * Holds one procedure-code record, filled by Gson from upper-case JSON keys. It displays as the
 * code plus its short description, and two records are equal when their CPT codes match.
 */
package fragments.dynamicForms.models;

import com.google.gson.annotations.SerializedName;

import models.BaseModel;

import util.utilities.TextUtils;

public class DynamicFormsCptModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    @SerializedName("IMO_LEXICAL_CODE")
    public String iMOLEXICALCODE;
    @SerializedName("CPT_CODE")
    public String cptCode;
    @SerializedName("CPT_DESC_SHORT")
    public String cptDescShort;
    @SerializedName("CPT_DESC_MEDIUM")
    public String cptDescMedium;
    @SerializedName("CPT_DESC_LONG")
    public String cptDescLong;
    /**
     * The HCPCS fields are typed Object, so Gson stores whatever JSON type arrives: a string,
     * number, map, list or null.
     */
    @SerializedName("HCPCS_CODE")
    public Object hCPCSCODE;
    @SerializedName("HCPCS_DESC_SHORT")
    public Object hCPCSDESCSHORT;
    @SerializedName("HCPCS_DESC_LONG")
    public Object hCPCSDESCLONG;
    @SerializedName("SNOMED_CODE")
    public String sNOMEDCODE;
    @SerializedName("SNOMED_DESCRIPTION")
    public String sNOMEDDESCRIPTION;
    @SerializedName("SCT_CONCEPT_ID")
    public String sCTCONCEPTID;
    /**
     * These flags arrive as strings, not booleans.
     */
    @SerializedName("IS_ORDERABLE")
    public String isOrderAble;
    @SerializedName("IS_PERFORMABLE")
    public String isPerformable;
    @SerializedName("IS_CHARGEABLE")
    public String isChargeable;
    @SerializedName("IS_HISTORICAL")
    public String isHistorical;
    @SerializedName("IS_RESULTABLE")
    public String isResultAble;

    /**
     * This field has no SerializedName, so its JSON key follows the field naming of the Gson
     * instance in use.
     */
    public String title;

    @Override
    public String toString() {
        return TextUtils.getValidText(cptCode) + " - " + TextUtils.getValidText(cptDescShort);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DynamicFormsCptModel)) {
            return false;
        }
        DynamicFormsCptModel other = (DynamicFormsCptModel) obj;
        if (TextUtils.areTwoStringEqual(this.cptCode, other.cptCode)) {
            return true;
        }
        return false;
    }
}
