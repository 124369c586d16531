/*
 * Holds a care plan's interventions as typed lists, one per kind, for Gson to read from and write
 * to JSON. Each list starts empty, so building the object and adding items needs no null checks
 * first.
 */
package fragments.CCM.models;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.Interventions.models.CCMEducation;
import fragments.CCM.Interventions.models.CCMOtherIntervention;
import fragments.CCM.Interventions.models.CCMRadiology;

import java.io.Serializable;
import java.util.ArrayList;

import models.CCMGuidelinesModel;
import models.Labs.LabOrder;

public class Interventions implements Serializable {
    public ArrayList<CCMEducation> education=new ArrayList<>();
    public ArrayList<CCMRadiology> radiology=new ArrayList<>();
    public ArrayList<CCMGuidelinesModel.CCMGuideLine> guidelines=new ArrayList<>();
    /**
     * Mapped to the JSON key lab_orders rather than the field name labs.
     */
    @SerializedName("lab_orders")
    public ArrayList<LabOrder> labs=new ArrayList<>();
    public ArrayList<MedicationData> medication=new ArrayList<>();
    @SerializedName("other_interventions")
    public ArrayList<CCMOtherIntervention> otherInterventions=new ArrayList<>();

    /**
     * One medication entry. Its date and status are kept as raw strings and never parsed here.
     */
    public class MedicationData
    {
        public String id;
        public String drug;
        public String strength;
        @SerializedName("date_written")
        public String dateWritten;
        @SerializedName("lexi_gen_product_id")
        public String lexiGenProductId;
        @SerializedName("ds_medication_status")
        public String medicationStatus;
        @SerializedName("drug_search_name")
        public String drugSearchName;
    }
}
