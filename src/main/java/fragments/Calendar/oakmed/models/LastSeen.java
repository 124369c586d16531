/*
 * Gson-mapped details of the last visit: provider with suffix and specialty, location, encounter
 * with its preview and status, visit time and appointment id, all as strings.
 */
package fragments.Calendar.oakmed.models;

import com.google.gson.annotations.SerializedName;

import models.BaseModel;

public class LastSeen extends BaseModel
{
    @SerializedName("provider_name")
    public String provName;

    @SerializedName("last_location")
    public String lastLoc;

    @SerializedName("last_seen_encounter")
    public String lastEnc;

    @SerializedName("last_seen")
    public String lastSeenTime;

    /**
     * The key must stay exactly as written to match the incoming JSON.
     */
    @SerializedName("appontment_id")
    public String appointId;

    @SerializedName("last_seen_encounter_perview")
    public String lastSeenEncPreview;

    @SerializedName("last_seen_encounter_status")
    public String lastEncStatus;

    @SerializedName("suffix")
    public String suffix;

    @SerializedName("specialty")
    public String specialty;
}
