/*
 * Holds one vaccine entry whose snake_case JSON keys map onto fields through Gson's
 * @SerializedName. The constructor fills only id, title and active, so every other field starts as
 * null or false until set by deserialization or by direct assignment. Unit, route, body site and
 * VIS documentation id are returned through TextUtils.getValidText, while id and dose are turned
 * into strings by concatenation.
 */
package fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

public class VaccineSearchModel implements Serializable {

    public String id;

    public String title;

    @SerializedName("active")
    public boolean active;

    @SerializedName("cvx_code")
    public String cvxCode;

    public String ndc;

    @SerializedName("body_site")
    public String bodySite;

    @SerializedName("vis_edition")
    public String visEdition;

    @SerializedName("inactive_from")
    public String inactiveFrom;

    @SerializedName("route")
    public String route;

    @SerializedName("dose")
    public String dose;

    @SerializedName("unit")
    public String unit;

    @SerializedName("immunization_category_id")
    public String immunizationCategoryId;

    @SerializedName("vis_documentation_id")
    public String visDocumentationId;

    @SerializedName("updated")
    public String updated;

    @SerializedName("is_default")
    public boolean isDefault;

    @SerializedName("default_vaccine")
    public boolean defaultVaccine;

    @SerializedName("is_deleted")
    public boolean isDeleted;

    @SerializedName("created_by")
    public String createdBy;

    @SerializedName("created")
    public String created;

    @SerializedName("update_by")
    public String updateBy;

    @SerializedName("practice_id")
    public String practiceId;

    /**
     * Concatenating with "" means a null id comes back as the four-letter string "null", never as
     * null.
     */
    public String getId() {
        return id + "";
    }

    /**
     * Any field not assigned here keeps its default: null for the strings and false for isDefault,
     * defaultVaccine and isDeleted.
     */
    public VaccineSearchModel(String vaccineId, String title, boolean active) {

        this.id = vaccineId;
        this.title = title;
        this.active = active;

    }

    /**
     * Same concatenation as getId: a null dose yields "null", and a dose of "0.5" stays "0.5".
     */
    public String getDose() {
        return dose+ "";
    }

    public String getUnit() {
        return TextUtils.getValidText(unit);
    }

    public String getRoute() {
        return TextUtils.getValidText(route);
    }

    public String getBodySite() {
        return TextUtils.getValidText(bodySite);
    }

    public String getVisDocumentationId() {
        return TextUtils.getValidText(visDocumentationId);
    }
}
