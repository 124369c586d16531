/*
 * Serializable encounter template option with title, slug, encounter type and specialty; toString
 * returns title.
 */
package fragments.encounter.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EncTemplate implements Serializable {
    private static final long serialVersionUID = 1L;
    public String title;
    public String slug;

    @SerializedName("encounter_type")
    public String encounterType;
    public String specialty;

    /**
     * The first argument becomes slug and the second becomes title, whatever the parameter names
     * suggest.
     */
    public EncTemplate(String designation,String cptCode) {
        this.slug = designation;
        this.title = cptCode;
    }
    @Override
    public String toString() {
        return title;
    }

}
