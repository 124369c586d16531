/*
 * Holds the genetic screening part of the OB/GYN history as a process-wide singleton together with
 * its Gson-mapped reply tree, Response to Data to GeneticScreening. getInstance creates an empty
 * instance on demand. setList swaps in a parsed instance and flags it as loaded, and onClearData
 * drops it so the next getInstance starts empty again. isValidGeneticScreening always reads the
 * singleton, not the object it is called on.
 */
package fragments.AWV.Histories.OBGynHistory.models;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

public class GeneticScreeningHistoryModel extends BaseModel implements ClearAllModelsListener {
    /**
     * Null until the first getInstance call, and null again after onClearData.
     */
    private static GeneticScreeningHistoryModel instance = null;
    /**
     * False on any newly built instance and set to true only by setList.
     */
    public boolean isDataLoaded = false;
    public Response response;

    //Singleton instance
    public static GeneticScreeningHistoryModel getInstance() {
        if (instance == null) instance = new GeneticScreeningHistoryModel();
        return instance;
    }

    /**
     * The argument becomes the singleton and is the object that gets flagged as loaded; the
     * previous instance keeps its own flag. The argument must be non-null, since its flag is
     * written directly.
     */
    public void setList(GeneticScreeningHistoryModel genticscreeninghistorymodel) {
        instance = genticscreeninghistorymodel;
        genticscreeninghistorymodel.isDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        instance.isDataLoaded = false;
        instance = null;
        return true;
    }

    /**
     * Reports this object's own flag. An older reference kept after setList can still return
     * false.
     */
    public boolean isDataLoaded() {
        return isDataLoaded;
    }

    /**
     * True only when the singleton's response, data and geneticScreening are all non-null. The
     * checks short-circuit, so a null at any level returns false without throwing.
     */
    public boolean isValidGeneticScreening() {
        return getInstance().response != null && getInstance().response.data != null && getInstance().response.data.geneticScreening != null;
    }

    public class Response extends BaseModel {
        public String code;
        public String message;
        public Data data;
    }

    public class Data extends BaseModel {

        /**
         * Gson fills this from the JSON key "genetic_screening".
         */
        @SerializedName("genetic_screening")
        public GeneticScreening geneticScreening;
    }

    /**
     * Every value stays a raw string; nothing here parses or checks it. Keys that differ from the
     * field names are mapped with SerializedName.
     */
    public static class GeneticScreening extends BaseModel {
        public String id;

        public String pid;

        public String updated;

        public String alcohol;

        /**
         * Six fields have a paired details field: alcohol, drugs, medication, prescription,
         * maternalDiabetes and uterine.
         */
        @SerializedName("alcohol_details")
        public String alcoholDetails;

        public String drugs;

        @SerializedName("drugs_details")
        public String drugsDetails;

        public String created;

        public String medication;

        @SerializedName("medication_details")
        public String medicationDetails;

        public String prescription;

        @SerializedName("created_by")
        public String createdBy;

        public String comments;

        @SerializedName("maternal_diabetes")
        public String maternalDiabetes;

        @SerializedName("prescription_details")
        public String prescriptionDetails;

        /**
         * Ten conditions each get four fields, for patient, partner, other and relation_id:
         * hemophilia, structural, intellectual, tay, congenital, neural, cystic, chromosome,
         * recurrent and hemoglobin.
         */
        @SerializedName("hemophilia_patient")
        public String hemophiliaPatient;

        @SerializedName("maternal_diabetes_details")
        public String maternalDiabetesDetails;

        @SerializedName("updated_by")
        public String updatedBy;

        public String uterine;

        @SerializedName("structural_patient")
        public String structuralPatient;

        @SerializedName("uterine_details")
        public String uterineDetails;

        @SerializedName("intellectual_patient")
        public String intellectualPatient;

        @SerializedName("tay_patient")
        public String tayPatient;

        @SerializedName("history_id")
        public String historyId;

        @SerializedName("congenital_patient")
        public String congenitalPatient;

        @SerializedName("hemophilia_partner")
        public String hemophiliaPartner;

        @SerializedName("updated_by_name")
        public String updatedByName;

        @SerializedName("neural_patient")
        public String neuralPatient;

        @SerializedName("cystic_patient")
        public String cysticPatient;

        @SerializedName("chromosome_patient")
        public String chromosomePatient;

        @SerializedName("recurrent_patient")
        public String recurrentPatient;

        @SerializedName("hemoglobin_patient")
        public String hemoglobinPatient;

        @SerializedName("hemophilia_other")
        public String hemophiliaOther;

        @SerializedName("hemophilia_relation_id")
        public String hemophiliaRelationId;

        @SerializedName("structural_partner")
        public String structuralPartner;

        @SerializedName("intellectual_partner")
        public String intellectualPartner;

        @SerializedName("tay_partner")
        public String tayPartner;

        @SerializedName("congenital_partner")
        public String congenitalPartner;

        @SerializedName("neural_partner")
        public String neuralPartner;

        @SerializedName("cystic_partner")
        public String cysticPartner;

        @SerializedName("chromosome_partner")
        public String chromosomePartner;

        @SerializedName("recurrent_partner")
        public String recurrentPartner;

        @SerializedName("hemoglobin_partner")
        public String hemoglobinPartner;

        @SerializedName("structural_other")
        public String structuralOther;

        @SerializedName("intellectual_other")
        public String intellectualOther;

        @SerializedName("tay_other")
        public String tayOther;

        @SerializedName("congenital_other")
        public String congenitalOther;

        @SerializedName("neural_other")
        public String neuralOther;

        @SerializedName("cystic_other")
        public String cysticOther;

        @SerializedName("chromosome_other")
        public String chromosomeOther;

        @SerializedName("recurrent_other")
        public String recurrentOther;

        @SerializedName("hemoglobin_other")
        public String hemoglobinOther;

        @SerializedName("structural_relation_id")
        public String structuralRelationId;

        @SerializedName("intellectual_relation_id")
        public String intellectualRelationId;

        @SerializedName("tay_relation_id")
        public String tayRelationId;

        @SerializedName("congenital_relation_id")
        public String congenitalRelationId;

        @SerializedName("neural_relation_id")
        public String neuralRelationId;

        @SerializedName("cystic_relation_id")
        public String cysticRelationId;

        @SerializedName("chromosome_relation_id")
        public String chromosomeRelationId;

        @SerializedName("recurrent_relation_id")
        public String recurrentRelationId;

        @SerializedName("hemoglobin_relation_id")
        public String hemoglobinRelationId;
    }
}
