/*
 * Groups the last-seen, next-visit and last-encounter summaries that Gson fills from nested JSON
 * objects.
 */
package fragments.Calendar.oakmed.models;

import com.google.gson.annotations.SerializedName;

import models.BaseModel;

public class LastNextAppointment extends BaseModel
{
    @SerializedName("last_seen")
    public LastSeen lastSeen;

    @SerializedName("next_visit")
    public NextVisit nextVisit;

    @SerializedName("last_encounter")
    public LastEnc lastEnc;

}
