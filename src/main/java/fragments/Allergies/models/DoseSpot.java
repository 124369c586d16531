/*
 * Gson model of the dosespot settings block; AllergySettingsModel reads its registration flag and
 * the two message strings.
 */
package fragments.Allergies.models;

import com.google.gson.annotations.SerializedName;

public class DoseSpot {

    @SerializedName("registered_on_surescripts")
    public String registeredOnSureScripts;

    @SerializedName("drug_allergies_msg")
    public String drugAllergiesMsg;

    @SerializedName("medications_msg")
    public String medicationsMsg;

}
