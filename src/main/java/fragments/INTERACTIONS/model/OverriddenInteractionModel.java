/*
 * Describes one overridden interaction alert as parsed from JSON: comments, reason, names, alert
 * type, severity text and a nested decision-support reply that names the two drugs and lists their
 * medications. The SerializedName annotations map the server's field names onto these fields, and
 * clone produces a shallow copy.
 */
package fragments.INTERACTIONS.model;

import com.google.gson.annotations.SerializedName;

import fragments.eRx.models.MedData;

import java.io.Serializable;
import java.util.ArrayList;

public class OverriddenInteractionModel implements Serializable, Cloneable {
    public String comments;
    public String reason;
    public String created;
    public String name;
    @SerializedName("alert_type")
    public String alertType;
    @SerializedName("overriden_name")
    public String overriddenName;
    @SerializedName("SeverityDescription")
    public String severityDescription;

    @SerializedName("full_name")
    public String patFullName;


    @SerializedName("ds_response")
    public dsResponse responseDs;

    /**
     * super.clone copies fields by reference, so the clone shares the same responseDs object and
     * its medication lists with the original.
     */
    @Override
    public OverriddenInteractionModel clone() {
        try {
            return (OverriddenInteractionModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e); // Shouldn't happen
        }
    }


    /**
     * Non-static inner class, so each instance keeps a reference to its enclosing model.
     */
    public class dsResponse {
        @SerializedName("Message")
        public String message;
        @SerializedName("Drug1LexiBaseDrugSynonymDisplayName")
        public String drug1Name;
        @SerializedName("Drug2LexiBaseDrugSynonymDisplayName")
        public String drug2Name;
        @SerializedName("InteractionDescription")
        public String interDescrp;

        @SerializedName("ds_medication_1")
        public ArrayList<MedData> medicationOne;
        @SerializedName("ds_medication_2")
        public ArrayList<MedData> medicationTwo;

    }
}
