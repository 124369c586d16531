/*
 * Describes one immunization category as read from JSON, optionally carrying the vaccine chosen by
 * default for it.
 */
package fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImmunizationCategoryModel implements Serializable {

    public String id;
    public String title;
    public String created;
    public String updated;
    public boolean active;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("update_by")
    public String updateBy;
    @SerializedName("practice_id")
    public String practiceId;
    @SerializedName("default_category")
    public boolean defaultCategory;
    @SerializedName("default_vaccine")
    public VaccineSearchModel defaultVaccine;

    public boolean isValidDefaultVaccine() {
        // True whenever defaultVaccine is non-null; no other field is checked.
        return defaultVaccine != null ? true : false;
    }

    public String getId() {
        // Concatenation turns a null id into the text "null", so callers never get null but may
        // get that word.
        return id + "";
    }

    @Override
    public String toString() {
        return title + "";
    }

    /**
     * Builds a category in code: audit fields start empty, and both active and defaultCategory are
     * set to true.
     */
    public ImmunizationCategoryModel(String id, String title, VaccineSearchModel defaultVaccine) {
        this.id = id;
        this.title = title;
        this.created = "";
        this.updated = "";
        this.active = true;
        this.createdBy = "";
        this.updateBy = "";
        this.practiceId = "";
        this.defaultCategory = true;
        this.defaultVaccine = defaultVaccine;
    }
}
