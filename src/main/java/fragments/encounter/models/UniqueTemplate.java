/*
 * Template row with slug, title and encounter type links, where toString gives the title for
 * display.
 */
package fragments.encounter.models;

import com.google.gson.annotations.SerializedName;

public class UniqueTemplate {
    private static final long serialVersionUID = 1L;
    public String slug;
    public String title;
    public String id;

    @SerializedName("encounter_type_id")
    public String encounterTypeId;

    @SerializedName("encounter_type")
    public String encounterType;
    public String specialty;


    @Override
    public String toString() {
        return title;
    }

    /**
     * The only constructor sets slug and title; the other fields stay null until assigned.
     */
    public UniqueTemplate(String slug, String title) {
        this.slug = slug;
        this.title = title;
    }

}
