/*
 * A Serializable record for a single lab test result, read from JSON with Gson; snake_case keys
 * are mapped to camelCase fields. Nearly every field is kept as raw text, with isManual the only
 * boolean. getUnit passes the unit through TextUtils.getValidText instead of returning the raw
 * field.
 */
package models.Labs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

public class LabTestResult implements Serializable {

    public String type, code;
    public String id, result;
    @SerializedName("result_notes")
    public String notes;
    @SerializedName("color_code")
    public String colorCode;
    @SerializedName("lab_test_id")
    public String labTestId;
    public String flag;
    @SerializedName("flag_text")
    public String flagText;
    public String active;
    public String created;
    @SerializedName("created_by")
    public String createdBy;
    public String updated;
    @SerializedName("updated_by")
    public String updatedBy;
    @SerializedName("is_manual")
    public boolean isManual;
    @SerializedName("long_desc")
    public String longDesc;
    @SerializedName("short_desc")
    public String shortDesc;
    @SerializedName("lab_result_id")
    public String labResultId;
    @SerializedName("lab_order_id")
    public String labOrderId;
    @SerializedName("observation_id")
    public String observationId;
    /**
     * The field is named range but holds the lower bound from "range_min"; rangeMax holds the
     * upper bound.
     */
    @SerializedName("range_min")
    public String range;
    @SerializedName("range_max")
    public String rangeMax;
    @SerializedName("result_datetime")
    public String resultDatetime;
    public String unit;
    /**
     * file_id and file_title have no annotation, so Gson reads them from JSON keys of the same
     * names.
     */
    public String file_id;
    public String file_title;

    public String getUnit(){
        // Passes the raw unit through TextUtils.getValidText, so callers get that helper's result
        // when the unit is null.
        return TextUtils.getValidText(unit);
    }
}
