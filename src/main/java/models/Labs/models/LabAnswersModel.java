/*
 * Describes how a lab question is answered: data type, limits, pattern, current value and, for
 * choice fields, a list of LabAnswerOptionsModel options.
 */
package models.Labs.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LabAnswersModel implements Serializable {

    @SerializedName("data_type")
    public String dataType;

    public String required;

    @SerializedName("min_value")
    public String minValue;

    @SerializedName("max_value")
    public String maxValue;

    public String limit;
    public String pattern;

    public String value;

    /**
     * Starts empty, so iterating it needs no null check unless the payload sends options as null.
     */
    public ArrayList<LabAnswerOptionsModel> options = new ArrayList<>();

    @SerializedName("field_type")
    public String fieldType;

    @SerializedName("emr_hint")
    public String emrHint;
}
