/*
 * A Serializable radiology test entry read from JSON. It is passed through a Bundle to
 * RadiologyTestDetailFragment, which seeds its detail model from these fields.
 */
package fragments.CCM.Interventions.radiology;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.RefusalsUtil.models.RefusalDataModel;

public class SearchRadiology implements Serializable {
    public String id;
    public String codes;
    /**
     * Filled from the JSON key exactly as spelled in the annotation.
     */
    @SerializedName("desciption")
    public String description;
    public String date;
    public String diet;
    public String urgency;
    /**
     * Both instruction fields start as empty strings, so they are non-null unless the JSON sets
     * them to null.
     */
    @SerializedName("patient_instructions")
    public String patientInstruction = "";
    @SerializedName("test_instructions")
    public String testInstruction = "";
    public String status;
    @SerializedName("observation_id")
    public String observationId;
    @SerializedName("Result")
    public RadiologyResult result;
    @SerializedName("radiology_practice_id")
    public String radiologyPracticeId;
    @SerializedName("cpt_id")
    public String cptId;
    public RefusalDataModel refusal;
    public boolean is_checked;


    @Override
    public String toString() {

        return codes + " - " + description;
    }
}
