/*
 * Gson-mapped details of the next visit: provider name, provider id, suffix and specialty,
 * location, visit time and the next appointment id, all as raw strings.
 */
package fragments.Calendar.oakmed.models;

import com.google.gson.annotations.SerializedName;

import models.BaseModel;

public class NextVisit extends BaseModel
{
    @SerializedName("provider_name")
    public String provName;

    @SerializedName("next_location")
    public String nextLoc;

    @SerializedName("next_visit")
    public String nextVisitTime;

    @SerializedName("appontment_next_id")
    public String appointNextId;

    @SerializedName("next_visit_provider")
    public String nextVisitProvId;

    @SerializedName("suffix")
    public String suffix;

    @SerializedName("specialty")
    public String specialty;
}
