/*
 * Gson-mapped encounter summary with provider name, date, status, status initial and reason, all
 * kept as raw strings from the server.
 */
package fragments.Calendar.oakmed.models;

import com.google.gson.annotations.SerializedName;

import models.BaseModel;

public class LastEnc extends BaseModel
{
    @SerializedName("provider_name")
    public String provName;

    @SerializedName("encounter_date")
    public String encDate;

    @SerializedName("encounter_status")
    public String encStatus;

    @SerializedName("status_initial")
    public String statusInitial;

    @SerializedName("encounter_reason")
    public String encReason;
}
