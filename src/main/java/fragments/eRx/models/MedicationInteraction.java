/*
 * Serializable Gson model of one interaction alert between two drugs, each side described by ID,
 * name, status, NDC and medication id under the suffixes 1 and 2, plus severity and warning text.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MedicationInteraction implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("Severity")
    public String severity;

    /**
     * An int, so it reads 0 when the key is absent.
     */
    @SerializedName("SeverityID")
    public int severityId;

    @SerializedName("SeverityDescription")
    public String severityDescription;

    @SerializedName("MonographCode")
    public String monographCode;

    @SerializedName("RcopiaID1")
    public String rcopiaId1;

    /**
     * Declared as Object, so Gson returns whatever the JSON holds: a map for an object, a list for
     * an array, a Double for a number, or a String or Boolean.
     */
    @SerializedName("RcopiaID1Multi")
    public Object rcopiaId1Multi;

    @SerializedName("RcopiaID2")
    public String rcopiaId2;

    @SerializedName(value = "RcopiaID1Name")
    public String drug1Name;

    @SerializedName(value = "RcopiaID2Name")
    public String drug2Name;

    @SerializedName("IsProspective")
    public boolean isProspective;

    @SerializedName("Warning")
    public String warning;

    @SerializedName("RcopiaID1Status")
    public String rcopiaId1status;

    @SerializedName("RcopiaID2Status")
    public String rcopiaId2Status;

    @SerializedName("NDCID1")
    public String ndcId1;

    @SerializedName("NDCID2")
    public String ndcId2;

    @SerializedName("DsMedicationId1")
    public String dsMedicationId1;

    @SerializedName("DsMedicationId2")
    public String dsMedicationId2;


    public class ConsumerText {
        @SerializedName("string")
        public String str;
    }
}
