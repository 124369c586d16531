/*
 * An insurance plan entry that maps JSON id, name and plan_type to id, planName and planType.
 */
package fragments.PatientEnrollment.models;

import com.google.gson.annotations.SerializedName;

public class PatEnrInsuranceMetaItem {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String planName;

    @SerializedName("plan_type")
    public String planType;
}
