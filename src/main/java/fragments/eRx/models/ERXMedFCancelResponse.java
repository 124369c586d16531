/*
 * Models one medication record from the e-prescription service, with many Gson-mapped text and
 * flag fields plus nested interactions, goals, refusal and a replacement medication. itemText
 * builds an HTML fragment of labelled lines, adding each line only when its value passes a check
 * and joining lines with br tags. getSig merges note and additionalSig into one sig string, which
 * itemText and getNoteSectionText both display. clone makes a shallow copy, so lists and nested
 * objects stay shared with the original.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import models.CCMGoalsModel;
import models.Patient;

import util.utilities.Constants;
import util.utilities.RefusalsUtil.models.RefusalDataModel;
import util.utilities.TextUtils;
import util.utilities.Util;

public class ERXMedFCancelResponse implements Serializable, Cloneable {
    
    private static final long serialVersionUID = 1L;
    
    public String code, id, encounter;
    public String eid;
    @SerializedName("patient_id")
    public String pid;
    public String interval, route, schedule;
    @SerializedName("quantity_text")
    public String quantityText;
    @SerializedName("interval_text")
    public String intervalText;
    @SerializedName("ds_route")
    public String dsRoute;
    @SerializedName("one_time")
    public String onTime;
    @SerializedName("no_substitutions")
    public String noSubstitutions;
    @SerializedName("is_administered")
    public String isAdministered;
    @SerializedName("additional_sig")
    public String additionalSig;
    public ArrayList<Patient> patients;
    @SerializedName("is_new_prescription")
    public String isNewPrescription;
    @SerializedName("is_past")
    public String isPast;
    /**
     * Transient, so neither Java serialization nor Gson's default settings carry it.
     */
    public transient String newId;
    @SerializedName("refusal_obj")
    public RefusalDataModel refusal;
    @SerializedName("response_date")
    public String responseDate;
    public String source;
    @SerializedName("status_notes")
    public String statusNotes;
    public String note;
    public String section;
    /**
     * Also transient. It starts false on a constructed object and is not read from the reply.
     */
    public transient boolean forMap = false;
    @SerializedName("DrugInteractions")
    public ArrayList<MedicationInteraction> medInteractions = new ArrayList<>();
    @SerializedName("goals")
    public ArrayList<CCMGoalsModel.GoalData> goalData = new ArrayList<>();
    
    public String form, strength, active;
    public String synced, selected, refills, substitute, quantity, created, updated;
    /**
     * Only instructions gets a default here, an empty string. The other fields on this line start
     * null.
     */
    public String drug, name, ndc, instructions = "";
    @SerializedName("brand_name")
    public String brandName;
    @SerializedName("dosage_unit")
    public String dosageUnit;
    @SerializedName("drfirst_update_date")
    public String drFirstUpdateDate;
    @SerializedName("generic_drug_name")
    public String genericDrugName;
    @SerializedName("filled_date")
    public String filledDate;
    @SerializedName("drug_search_name")
    public String drugSearchName;
    @SerializedName("lexi_drug_syn_id")
    public String lexiDrugSynId;
    @SerializedName("lexi_synonym_type_id")
    public String lexiSynonymTypeId;
    @SerializedName("lexi_gen_product_id")
    public String lexiGenProductId;
    @SerializedName("denial_reason")
    public String denialReason;
    @SerializedName("nuance_drugcode")
    public String nuanceDrugCode;
    @SerializedName("is_active")
    public boolean isActive;
    @SerializedName("is_added")
    public boolean isAdded;
    @SerializedName("is_deleted")
    public boolean isDeleted;
    @SerializedName("is_mapped")
    public boolean isMapped;
    @SerializedName("prn_option")
    public String prnOption;
    @SerializedName("prn_other_text")
    public String prnOtherText;
    @SerializedName("note_code")
    public String noteCode;
    @SerializedName("drug_description")
    public String drugDesc;
    @SerializedName("ds_matched")
    public boolean dsMatched;
    @SerializedName("ds_prescription_status")
    public String prescriptionStatus;
    @SerializedName("ds_medication_id")
    public String medicationId;
    @SerializedName("ds_medication_status")
    public String medicationStatus;
    public String dispense;
    @SerializedName("date_written")
    public String dateWritten;
    @SerializedName("date_prescribed")
    public String datePrescribed;
    @SerializedName("pharmacy_notes")
    public String pharmacyNotes;
    @SerializedName("rxnorm_drugcode")
    public String rxnormDrugcode;
    @SerializedName("drug_recopia_id")
    public String rcopiaId;
    @SerializedName("date_inactive")
    public String dateInactive;
    @SerializedName("updated_by_name")
    public String updatedByName;
    @SerializedName("days_supply")
    public String daysSupply;
    @SerializedName("dispense_unit")
    public String dispenseUnit;
    @SerializedName("dispense_units")
    public String dispenseUnits;
    @SerializedName("drfirst_status")
    public String drFirstStatus;
    /**
     * Typed as Object, so Gson parses whatever arrives into generic maps, lists or primitives.
     */
    @SerializedName("Pharmacy")
    public Object pharmacy = new Object();
    @SerializedName("pharmacy_response_status")
    public String pharmResponseStatus;
    @SerializedName("primary_diagnosis_name")
    public String primDiagnosis;
    @SerializedName("secondary_diagnosis_name")
    public String secDiagnosis;
    
    /**
     * Every line after the supply line is prefixed with br. When supply is skipped, the result
     * therefore begins with a br tag.
     */
    public StringBuilder itemText() {
        StringBuilder htmlStrBuilder = new StringBuilder("");
        if (TextUtils.isPositiveInt(daysSupply)) {
            htmlStrBuilder.append(TextUtils.getDifferentFontText("Supply: ", daysSupply + " Days"));
        }
        
        // Needs both quantityText and dosageUnit valid, and drops a quantity of "0". For example,
        // 2 and tablet give "2 tablet".
        String quantityStr = TextUtils.isValidValues(quantityText, dosageUnit) && !quantityText.equalsIgnoreCase("0") ? quantityText + " " + dosageUnit : "";
        if (!quantityStr.isEmpty()) {
            htmlStrBuilder.append("<br>").append(TextUtils.getDifferentFontText("Quantity: ", quantityStr));
        }
        
        if (TextUtils.isTextValid(dsRoute)) {
            htmlStrBuilder.append("<br>").append(TextUtils.getDifferentFontText("Route: ", dsRoute));
        }
        
        // Checks a cleaned copy of intervalText against "false" in any letter case, but shows the
        // raw intervalText.
        if (TextUtils.isValidValues(intervalText)) {
            String txtInterval = TextUtils.getValidText(intervalText);
            if (!txtInterval.equalsIgnoreCase("false")) {
                htmlStrBuilder.append("<br>").append(TextUtils.getDifferentFontText("Frequency: ", intervalText));
            }
        }
        
        // Added unconditionally, so an empty sig still produces a bare "Sig: " label.
        htmlStrBuilder.append("<br>").append(TextUtils.getDifferentFontText("Sig: ", getSig()));
        
        // A parsed value of zero or below skips the dispense line.
        if (Util.getFloatValue(dispense) > 0) {
            // Uses dispenseUnits, from the dispense_units key, rather than dispenseUnit.
            htmlStrBuilder.append("<br>").append(TextUtils.getDifferentFontText("Dispense: ", dispense + " " + TextUtils.getFormatText(dispenseUnits)));
        }
        
        if (TextUtils.isPositiveInt(refills)) {
            htmlStrBuilder.append("<br>").append(TextUtils.getDifferentFontText("Refills: ", refills + ""));
        }
        return htmlStrBuilder;
    }
    
    /**
     * Example with both texts valid: note "Take 1 tab" and additionalSig "with food" give "Take 1
     * tab. with food". If the note ends in a period, only a space is added between them. When only
     * one text is valid, it is returned alone, and when neither is valid the result is empty.
     */
    public String getSig() {
        String newsig = "";
        
        if (TextUtils.isTextValid(note)) {
            newsig = note;
        }
        
        if (TextUtils.isTextValid(additionalSig)) {
            if (newsig.isEmpty()) {
                newsig = additionalSig;
            } else {
                newsig += newsig.endsWith(".") ? " " : ". ";
                newsig += additionalSig;
            }
        }
        
        return newsig;
    }
    
    public String getNoteSectionText() {
        String sig = getSig();
        // Yields the drug text alone when the sig is not valid. Otherwise it adds Constants.COMMA,
        // a space and the labelled sig, calling getSig a second time for the same result.
        String text = TextUtils.getValidText(drug) + (TextUtils.isTextValid(sig) ? Constants.COMMA + " " + TextUtils.getDifferentFontText("Sig: ", getSig()) : "");
        
        return text;
    }
    
    @Override
    public String toString() {
        // Returns only the drug text, so anything that prints this object shows just that.
        return TextUtils.getValidText(drug);
    }
    
    /**
     * isChecked is transient and not carried along, whereas isSelected is serialized.
     */
    public transient boolean isChecked;
    public boolean isSelected = false;
    
    @SerializedName("change_with")
    public ERXMedFCancelResponse replacedMedication;
    
    @SerializedName("use_free_text")
    public String useFreeText;
    public String prn;
    
    @SerializedName("dispense_unit_id")
    public String dispenseUnitId;
    @SerializedName("dosage_unit_id")
    public String dosageUnitId;
    
    @SerializedName("code_system")
    public String codeSystem;
    @SerializedName("clu_snomed_code")
    public String cluSnomedCode;
    @SerializedName("snomed_code")
    public String snomedCode;
    
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
    
}
