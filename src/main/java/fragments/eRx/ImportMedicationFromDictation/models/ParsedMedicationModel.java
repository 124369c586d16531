/*
 * Holds one medication record read from dictated text. Gson fills it from JSON, using
 * @SerializedName wherever the JSON key differs from the field name, and the class implements
 * Serializable and Cloneable. Two records are equal when their names match, ignoring case. A copy
 * can be made field by field through the copy constructor, or as a shallow clone that carries
 * every field.
 */
package fragments.eRx.ImportMedicationFromDictation.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ParsedMedicationModel implements Serializable, Cloneable{

    public String name, code, route;
    public String interval, strength, active, note;
    public  String source, section;
    @SerializedName("snomed_code")
    public String snomedCode;
    @SerializedName("nuance_drugcode")
    public String nuanceDrugCode;
    @SerializedName("date_written")
    public String dateWritten;
    public String synced;
    @SerializedName("dosage_unit")
    public String dosageUnit;
    @SerializedName("dispense_unit")
    public String dispenseUnit;
    @SerializedName("dosage_unit_id")
    public String dosageUnitId;
    @SerializedName("dispense_unit_id")
    public String dispenseUnitId = "";
    public String quantity;
    @SerializedName("code_system")
    public String codeSystem;
    @SerializedName("days_supply")
    public String daysSupply;
    @SerializedName("drug")
    public String drug = "";
    public String datePrescribed = "";
    @SerializedName("ds_route")
    public String dsRoute;
    @SerializedName("ds_matched")
    public String dsMatched = "";
    @SerializedName("interval_text")
    public String intervalText;
    @SerializedName("ds_medication_id")
    public String medicationId = "";
    @SerializedName("use_free_text")
    public String useFreeText = "";
    @SerializedName("quantity_text")
    public String quantityText = "";
    public String frequency = "";
    public String refills = "";
    @SerializedName("additional_sig")
    public String additionalSig = "";
    @SerializedName("pharmacy_notes")
    public String pharmacyNotes = "";
    public String prn = "";
    @SerializedName("prn_option")
    public String prnOption = "";
    @SerializedName("no_substitutions")
    public String substitute = "";
    @SerializedName("one_time")
    public String onTime = "";
    @SerializedName("prn_other_text")
    public String prnOtherText = "";
    public String instructions = "";
    public String dispense = "";
    @SerializedName("is_mapped")
    public boolean isMapped;
    @SerializedName("drug_search_name")
    public String drugSearchName;
    @SerializedName("is_new_prescription")
    public String isNewPrescription;
    @SerializedName("lexi_gen_product_id")
    public Integer lexiGenProductId;
    @SerializedName("lexi_drug_syn_id")
    public Integer lexiDrugSynId;
    @SerializedName("lexi_synonym_type_id")
    public Integer lexiSynonymTypeId;
    @SerializedName("rxnorm_drugcode")
    public String rxnormDrugcode;
    public String id;
    @SerializedName("ndc")
    public String ndc;
    @SerializedName("schedule")
    public String schedule;
    /**
     * Transient fields are skipped by Java serialization and by Gson's default settings, so
     * isChecked and isDiscontinued never appear in JSON or in a serialized copy.
     */
    public transient boolean isChecked;    //only for view
    public  transient boolean isDiscontinued; // discontinued medication only

    @SerializedName("is_deleted")
    public boolean isDeleted;
    @SerializedName("is_active")
    public boolean isActive;

    /**
     * Only name is compared, ignoring case, so "Aspirin" and "ASPIRIN" count as equal even when
     * every other field differs.
     */
    @Override
    public boolean equals(Object obj) {
        if (name.equalsIgnoreCase(((ParsedMedicationModel)obj).name))
            return true;
        return false;
    }

    /**
     * Copies only the fields assigned below, and copies them as references; String and Integer
     * values are immutable, so sharing them is harmless. Field initializers run before this body,
     * so fields left out here keep their declared defaults: frequency, refills and dispenseUnitId
     * become "", id and source stay null, and isActive and isMapped stay false. isChecked is
     * copied even though it is transient.
     */
    public ParsedMedicationModel(ParsedMedicationModel obj)
    {
        note = obj.note;
        route = obj.route;
        active = obj.active;
        strength = obj.strength;
        name = obj.name;
        this.code = obj.code;
        interval = obj.interval;
        dsRoute = obj.dsRoute;
        codeSystem = obj.codeSystem;
        dateWritten = obj.dateWritten;
        dosageUnit = obj.dosageUnit;
        dosageUnitId = obj.dosageUnitId;
        daysSupply = obj.daysSupply;
        intervalText = obj.intervalText;
        quantity = obj.quantity;
        dsMatched = obj.dsMatched;
        drug = obj.drug;
        drugSearchName=obj.drugSearchName;
        lexiGenProductId=obj.lexiGenProductId;
        lexiDrugSynId=obj.lexiDrugSynId;
        lexiSynonymTypeId=obj.lexiSynonymTypeId;
        rxnormDrugcode=obj.rxnormDrugcode;
        ndc=obj.ndc;
        schedule=obj.schedule;
        isChecked = obj.isChecked;
        isDeleted = obj.isDeleted;

    }

    /**
     * Object.clone makes a shallow copy that includes every field, transient ones too. The class
     * implements Cloneable, so CloneNotSupportedException cannot occur here; it is wrapped in a
     * RuntimeException only because the exception is checked.
     */
    @Override
    public ParsedMedicationModel clone(){
        try {
            return (ParsedMedicationModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
