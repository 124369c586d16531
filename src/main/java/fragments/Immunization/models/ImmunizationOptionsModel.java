/*
 * A single selectable option with an id, a title shown by toString and an option id.
 */
package fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImmunizationOptionsModel implements Serializable, Cloneable {

    public String id;
    public String title;
    @SerializedName("option_id")
    public String optionId;

    @Override
    public String toString() {
        return title+"";
    }

    @Override
    public ImmunizationOptionsModel clone() {
        try {
            // A field-by-field copy is enough here, since every field is an immutable String.
            return (ImmunizationOptionsModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public String getOptionId() {
        // A null optionId comes back as the text "null".
        return optionId + "";
    }

    public ImmunizationOptionsModel(String id, String title, String optionId) {
        this.id = id;
        this.title = title;
        this.optionId = optionId;
    }
}
