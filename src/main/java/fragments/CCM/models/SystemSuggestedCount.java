/*
 * Holds per-category suggestion counts as strings. Only otherInterventions needs a key mapping,
 * since the other field names match their JSON names.
 */
package fragments.CCM.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SystemSuggestedCount implements Serializable {

    public String goals;
    public String barriers;
    public String events;
    @SerializedName("other_interventions")
    public String otherInterventions;
}
