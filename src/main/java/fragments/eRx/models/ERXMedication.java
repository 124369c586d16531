/*
 * Holds one medication record as Gson maps it from server JSON, with each key set by
 * @SerializedName, and lets it move between screens through Java serialization and clone. The
 * transient fields hold screen-side state; Java serialization and Gson's default settings both
 * skip them, so they never travel with the record. The display methods read only mapped fields.
 * getSig merges note with additionalSig, and itemText stacks labelled lines separated by <br> tags
 * around that sig. getNoteSectionText and toString build one-line labels from drug.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import fragments.Allergies.models.AllergyInteractions;

import java.io.Serializable;
import java.util.ArrayList;

import models.CCMGoalsModel;
import models.Patient;

import util.utilities.Constants;
import util.utilities.RefusalsUtil.models.RefusalDataModel;
import util.utilities.TextUtils;
import util.utilities.Util;

public class ERXMedication implements Serializable, Cloneable{

    private static final long serialVersionUID = 1L;

    public String id, active, title;
    /**
     * The = "" initializer applies to instructions alone; the other names declared on this line
     * start as null until Gson or code assigns them.
     */
    public String selected, name, strength, dispense, medicine, instructions = "";
    /**
     * Transient, so vitals attached here are lost when the medication is serialized or passed
     * through Gson, and they must be set again on the receiving side.
     */
    public transient ErxVitalsData tempVitalsObj;
    @SerializedName("medicine_formated")
    public String medicineFormated;
    public String ndc, note, quantity, refills, form, route, schedule, prn, section, encounter, source, synced, created, updated, eid;

    public String pid, drug;
    public String substitute;
    public String interval, ghb;
    public String refill;
    public String code;
    @SerializedName("orginal_instructions")
    public String orginalInstruc;
    @SerializedName("interval_text")
    public String intervalText;
    public transient boolean isForBulk;

    @SerializedName("primary_diagnosis_id")
    public String primaryDiagnosisId;
    @SerializedName("secondary_diagnosis_id")
    public String secondaryDiagnosisId;

    @SerializedName("PrescriberAgent")
    public MedProvider prescAgent;
    @SerializedName("provider_id")
    public String prescAgentId;
    @SerializedName("Provider")
    public MedProvider provider;
    public ArrayList<Patient> patients;


    @SerializedName("Pharmacy")
    public Object pharmacy = new Object();


    @SerializedName("dispense_units")
    public String dispenseUnits;

    @SerializedName("dose_quantity")
    public String doseQuantity;

    //drugs interaction detail
    @SerializedName("DrugInteractions")
    public ArrayList<MedicationInteraction> medInteractions = new ArrayList<>();
    /**
     * Both interaction lists start empty, so a response without DrugInteractions or
     * Allergyinteractions leaves an empty list rather than null; an explicit JSON null still sets
     * the field to null.
     */
    @SerializedName("Allergyinteractions")
    public ArrayList<AllergyInteractions> allergyInteractions = new ArrayList<>();

    @SerializedName("GenericName")
    public String genericName;

    @SerializedName("RcopiaID")
    public String rcopiaId;

    @SerializedName("ds_medication_id")
    public String medicationId;

    @SerializedName("ds_medication_status")
    public String medicationStatus;

    @SerializedName("is_active")
    public boolean isActive;

    @SerializedName("is_added")
    public boolean isAdded;

    @SerializedName("ds_prescription_status")
    public String prescriptionStatus;

    @SerializedName("drug_brand_type")
    public String drugBrandType;

    @SerializedName("drug_brand_name")
    public String drugBrandName;

    @SerializedName("nuance_drugcode")
    public String nuanceDrugCode;

    @SerializedName("rxnorm_drugcode")
    public String rxnormDrugcode;

    public String nadean;

    @SerializedName("drug_rcopia_id")
    public String drugRcopiaId;

    @SerializedName("is_deleted")
    public boolean isDeleted;

    /**
     * Transient UI flags; Gson never writes them, and they come back false after Java
     * deserialization.
     */
    public transient boolean isChecked,forMap;

    @SerializedName("drug_search_name")
    public String drugSearchName;

    @SerializedName("goals")
    public ArrayList<CCMGoalsModel.GoalData> goalData = new ArrayList<>();

    @SerializedName("is_administered")
    public String isAdministered;
    @SerializedName("effective_date")
    public String effectiveDate;
    @SerializedName("effective_date_msg")
    public String effectiveDateMsg;
    @SerializedName("date_inactive")
    public String dateInactive;
    @SerializedName("date_written")
    public String dateWritten;
    @SerializedName("end_date")
    public String endDate;

    /**
     * Transient counterpart kept beside the serialized isFreeTextMed; these are separate fields
     * and nothing here copies one into the other.
     */
    public transient boolean isFreeTextTransient;

    @SerializedName("is_free_text_med")
    public boolean isFreeTextMed;

    @SerializedName("nadean_option")
    public String nadeanOpt;

    @SerializedName("nadean_other")
    public String nadeanOther;

    @SerializedName("lexi_drug_syn_id")
    public String lexiDrugSynId;

    @SerializedName("lexi_gen_product_id")
    public String lexiGenProductId;

    @SerializedName("is_mapped")
    public boolean isMapped;

    @SerializedName("lexi_synonym_type_id")
    public String lexiSynonymTypeId;

    @SerializedName("is_past")
    public String isPast;

    @SerializedName("date_prescribed")
    public String datePrescribed;

    @SerializedName("drug_restrictions")
    public ArrayList<String> drugRestrictions;

    @SerializedName("intake_action")
    public String intakeAction;

    @SerializedName("use_free_text")
    public String useFreeText;

    public transient boolean isFavMedSelected;
    public transient boolean isFavMedUpdate;

    @SerializedName("drug_description")
    public String drugDesc;

    @SerializedName("status_notes")
    public String statusNotes;

    @SerializedName("snomed_code")
    public String snomedCode;

    @SerializedName("is_detailed_self_reported")
    public String isDetailSelfReported;

    /**
     * Neither transient nor annotated, so Gson reads and writes it under its own field name,
     * saveAndAccept.
     */
    public boolean saveAndAccept;

    @SerializedName("clu_snomed_code")
    public String cluSnomedCode;

    @SerializedName("dispense_unit_id")
    public String dispenseUnitId;

    @SerializedName("dispense_unit")
    public String dispenseUnit;

    @SerializedName("ds_route")
    public String dsRoute;

    @SerializedName("route_unit")
    public String routeUnit;

    @SerializedName("route_unit_id")
    public String routeUnitId;

    @SerializedName("dosage_unit_id")
    public String dosageUnitId;
    @SerializedName("dosage_unit")
    public String dosageUnit;

    @SerializedName("drug_form")
    public String drugForm;

    @SerializedName("drug_type")
    public String drugType;

    @SerializedName("one_time")
    public String onTime;

    @SerializedName("pharmacy_notes")
    public String pharmacyNotes;

    @SerializedName("pharmacy_response_status")
    public String pharmResponseStatus;

    @SerializedName("pharmacy_response")
    public ArrayList<PharmResponseData> pharmRespList;

    @SerializedName("filled_date")
    public String filledDate;

    @SerializedName("rxfill_status_obj")
    public RxFillStatusData rxFillStatus;

    @SerializedName("rxfill_status_for")
    public String rxFillStatusFor;

    @SerializedName("refusal_obj")
    public RefusalDataModel refusal;

    @SerializedName("is_new_prescription")
    public String isNewPrescription;

    public transient String newId;

    @SerializedName("note_code")
    public String noteCode;

    @SerializedName("error_msg")
    public String errorMessage;

    @SerializedName("can_approve")
    public String canApprove;

    @SerializedName("denial_reason")
    public String denialReason;

    @SerializedName("on_reorder_get_sig_breakdown")
    public String isSigBreakdown;

    /**
     * Transient display strings that stay null until code sets them; they are not filled from
     * JSON.
     */
    public transient String primDiagWithIcd;

    public transient String secDiagWithIcd;

    public transient String displayNameFormatted;

    @SerializedName("show_cancel_option")
    public boolean isCancelOpt;

    @SerializedName("days_supply")
    public String daysSupply;

    @SerializedName("ds_matched")
    public boolean dsMatched;

    /**
     * Nested record of the same type; clone copies only this reference, so a clone and its source
     * share the replaced medication.
     */
    @SerializedName("change_with")
    public ERXMedication replacedMedication;

    @SerializedName("additional_sig")
    public String additionalSig;

    @SerializedName("med_status_for_mobile")
    public String medStatusForMob;

    @SerializedName("drfirst_status")
    public String drFirstStatus;

    @SerializedName("brand_name")
    public String brandName;

    @SerializedName("code_system")
    public String codeSystem;

    @SerializedName("response_date")
    public String responseDate;

    @SerializedName("updated_by_name")
    public String updatedByName;

    @SerializedName("patient_eligibility_id")
    public String patEligibilityId;

    @SerializedName("prior_auth")
    public String priorAuthNum;

    @SerializedName("sig_character_limit_msg")
    public String sigCharLimitMsg;

    @SerializedName("quantity_text")
    public String quantityText;

    @SerializedName("prn_option")
    public String prnOption;

    @SerializedName("prn_other_text")
    public String prnOtherText;

    @SerializedName("no_substitutions")
    public String noSubstitutions;

    @SerializedName("patient_id")
    public String patId;

    @SerializedName("legend_status")
    public String legendStatus;

    @SerializedName("generic_drug_name")
    public String genericDrugName;

    @SerializedName("primary_diagnosis_name")
    public String primDiagnosis;

    @SerializedName("secondary_diagnosis_name")
    public String secDiagnosis;

    /**
     * Shallow copy through Object.clone. The lists, provider objects, pharmacy and
     * replacedMedication are the same instances in both copies, so changing a list through one
     * changes it for the other. Because the class implements Cloneable, CloneNotSupportedException
     * cannot arise here. Callers must cast the Object result.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public class RxFillStatusData {

        @SerializedName("Status")
        public String status;

        @SerializedName("StatusTitle")
        public String statusTitle;

        @SerializedName("Dispensed")
        public String dispensed;

        @SerializedName("FillNote")
        public String fillNote;
    }

    /**
     * Gives "title - drug" when TextUtils.isTextValid accepts title, and otherwise just the drug
     * text from getValidText; for example, title Active and drug Aspirin give "Active - Aspirin".
     */
    @Override
    public String toString() {
        String strMedication = TextUtils.getValidText(drug);
        return (TextUtils.isTextValid(title) ? (title + " - ") : "") + strMedication;
    }

    /**
     * Builds the labelled summary as HTML-style markup, with each entry made by
     * TextUtils.getDifferentFontText(label, value). Supply is the only entry appended without a
     * leading <br>, and Sig is the only entry that is always present. The builder is returned
     * without converting it to a String.
     */
    public StringBuilder itemText() {
        StringBuilder builder = new StringBuilder("");
        String sig = "";
        String valOutSide;

        //Supply: 90 Days,
        if (TextUtils.isPositiveInt(daysSupply)) {
            // For example, daysSupply "90" becomes the value "90 Days".
            valOutSide = daysSupply + " Days";
            builder.append(TextUtils.getDifferentFontText("Supply: ", valOutSide));
        }

        //Quantity: 2
        if (TextUtils.isValidValues(quantityText, dosageUnit)) {
            // Requires both quantityText and dosageUnit, and a literal "0" quantity is dropped;
            // quantityText "2" with dosageUnit "tablet" shows "2 tablet".
            if (!quantityText.equalsIgnoreCase("0")) {
                valOutSide = quantityText + " " + dosageUnit;
                builder.append("<br>");
                builder.append(TextUtils.getDifferentFontText("Quantity: ", valOutSide));
            }
        }

        //Route: Route
        if (TextUtils.isTextValid(dsRoute)) {
            builder.append("<br>");
            builder.append(TextUtils.getDifferentFontText("Route: ", dsRoute));
        }

        //Frequency: 4 times a day
        if (TextUtils.isValidValues(intervalText) && !TextUtils.getValidText(intervalText).equalsIgnoreCase("false")) {
            // The frequency line is skipped when intervalText fails isValidValues or is the text
            // "false" in any letter case.
            builder.append("<br>");
            builder.append(TextUtils.getDifferentFontText("Frequency: ", intervalText));
        }

        // Sig is appended even when getSig returns an empty string, so the "Sig: " label always
        // appears.
        sig = getSig();
        builder.append("<br>");
        builder.append(TextUtils.getDifferentFontText("Sig: ", sig));

        //Dispense: 180 unit
        if (Util.getFloatValue(dispense) > 0) {
            // Reached only when Util.getFloatValue(dispense) is above zero; dispense "180" gives
            // "180 " followed by dispenseUnits as formatted by TextUtils.getFormatText.
            valOutSide = dispense + " " + TextUtils.getFormatText(dispenseUnits);
            builder.append("<br>");
            builder.append(TextUtils.getDifferentFontText("Dispense: ", valOutSide));
        }

        //Refills: 1
        if (TextUtils.isPositiveInt(refills)) {
            builder.append("<br>");
            builder.append(TextUtils.getDifferentFontText("Refills: ", "" + refills));
        }

        return builder;
    }

    /**
     * This method return sig text based on newly added additional sig with existing var note
     */
    public String getSig() {
        // note comes first and additionalSig is joined after it, with only a space when note
        // already ends in a period and ". " otherwise. For example, "Take one daily" plus "with
        // food" gives "Take one daily. with food", and "Take one daily." gives the same result.
        // When neither field is valid, the result is empty.
        StringBuilder finalSig = new StringBuilder();

        if (TextUtils.isTextValid(note)) {
            finalSig.append(note);
        }

        String delim = "";
        if (TextUtils.isTextValid(additionalSig)) {
            String sigBuilderVal;
            if (finalSig.length() > 0) {
                delim = finalSig.toString().endsWith(".") ? " " : ". ";
                sigBuilderVal = finalSig.toString() + delim + additionalSig;
                finalSig.setLength(0);
                finalSig.append(sigBuilderVal);
            } else {
                finalSig.append(additionalSig);
            }
        }

        return finalSig.toString();
    }

    /**
     * Returns the drug text, followed by Constants.COMMA, a space and a formatted "Sig: " entry,
     * but only when getSig yields valid text. getSig runs a second time for that entry and gives
     * the same text, because nothing changes between the two calls.
     */
    public String getNoteSectionText() {
        StringBuilder builder = new StringBuilder();
        builder.append(TextUtils.getValidText(drug));
        String sig = getSig();
        if(TextUtils.isTextValid(sig)) {
            builder.append(Constants.COMMA)
                    .append(" ")
                    .append(TextUtils.getDifferentFontText("Sig: ", getSig()));
        }

        return builder.toString();
    }
}
