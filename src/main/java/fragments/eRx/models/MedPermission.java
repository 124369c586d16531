/*
 * Gson target for a medication permission response, mapping its capitalised keys to fields.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

public class MedPermission {
    @SerializedName("msg")
    public String message;

    @SerializedName("Source")
    public String source;

    @SerializedName("DrugSchedule")
    public String schedule;

    // Nadean
    @SerializedName("Ghb")
    public boolean isGHB;

    @SerializedName("Nadean")
    public boolean isNADEAN;

    @SerializedName("NadeanGhbLength")
    public String nadeanGhbLength;

    /**
     * Kept as the raw string from the response, not a boolean, unlike the flags above it.
     */
    @SerializedName("EpcsPermitted")
    public String isEpcsPermit;

    @SerializedName("status")
    public boolean status;


}
