/*
 * Holds one lab test or code entry as Gson parses it. Annotated fields take snake_case JSON keys,
 * the rest match by field name, and every value except isChecked is kept as text.
 */
package models.Labs.models;

import com.google.gson.annotations.SerializedName;

public class EntityData {

    public String id;
    public String code;
    public String abbreviation;
    public String desciption;
    @SerializedName("short_desc")
    public String shortDescription;
    @SerializedName("long_desc")
    public String longDescription;
    @SerializedName("cpt_id")
    public String cptId;

    @SerializedName("radiology_practice_id")
    public String radiologyPracticeId;

    @SerializedName("observation_id")
    public String observationsId;

    @SerializedName("observations_count")
    public String observationsCount;

    public String category;
    public String units;

    @SerializedName("range_min")
    public String rangeMin;

    @SerializedName("range_max")
    public String rangeMax;

    public String codes;
    public String type;
    public String urgency;
    public String date;
    public String status;

    /**
     * Has no annotation, so Gson matches the key isChecked. It stays false when that key is
     * absent.
     */
    public boolean isChecked;
}
