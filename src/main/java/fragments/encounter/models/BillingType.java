/*
 * Serializable billing type option whose type string is its display text, with a
 * child_encounter_only flag read from JSON.
 */
package fragments.encounter.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BillingType implements Serializable {

    private static final long serialVersionUID = 1L;

    public String type;

    @SerializedName("child_encounter_only")
    public boolean childEncounterOnly;

    @Override
    public String toString() {
        return type;
    }
}
