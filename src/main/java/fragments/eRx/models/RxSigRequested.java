/*
 * Describes a requested prescription: the drug, dose, route, quantity, refills and notes that Gson
 * sends as JSON under the SerializedName keys. It also holds two lists of drug and allergy
 * interactions that stay in memory only. The constructor creates the interaction lists but leaves
 * drug and sourceDrug null, so callers assign them before use, and clone gives a shallow copy.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import fragments.Allergies.models.AllergyInteractions;

import java.io.Serializable;
import java.util.ArrayList;

public class RxSigRequested implements Serializable, Cloneable{
    private static final long serialVersionUID = 1L;

    @SerializedName("Drug")
    public Drug drug;

    @SerializedName("Dose")
    public String dose;

    @SerializedName("Route")
    public String route;

    @SerializedName("Duration")
    public String duration;

    @SerializedName("Quantity")
    public String quantity;

    @SerializedName("QuantityUnit")
    public String quantityUnit;

    @SerializedName("QuantityUnitCode")
    public String quantityUnitCode;

    @SerializedName("Refills")
    public String refills;

    @SerializedName("Action")
    public String intakeAction; //here action value can be Continue, Discontinue etc

    @SerializedName("SubstitutionPermitted")
    public String substitutionPermit;

    @SerializedName("DoseTiming")
    public String doseTiming;

    @SerializedName("SourceDrug")
    public SourceDrug sourceDrug;

    @SerializedName("Comments")
    public String comments;

    @SerializedName("PatientNotes")
    public String patNotes;

    /**
     * Gson skips transient fields when it writes and reads JSON, and Java serialization does not
     * store them. Because a Serializable class's own constructor is not run on deserialization,
     * both lists come back null when read from a byte stream.
     */
    public transient ArrayList<MedicationInteraction> drugInterList;
    public transient ArrayList<AllergyInteractions> allergyInterList;

    /**
     * Only the interaction lists get empty instances, so adding an interaction needs no null
     * check, while drug and sourceDrug stay null.
     */
    public RxSigRequested() {
        drugInterList = new ArrayList<>();
        allergyInterList = new ArrayList<>();
    }

    /**
     * The copy and the original share the same Drug, SourceDrug and both interaction lists. Adding
     * to copy.drugInterList also adds to the original's list, while reassigning copy.dose does not
     * affect it.
     */
    @Override
    public RxSigRequested clone() {
        try {
            return (RxSigRequested) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e); // Can never happen
        }
    }

    /**
     * Gson reads and writes the fields that have no SerializedName, such as id, note, source,
     * quantity, refills, route and form, under their own field names. The rest use the mixed-case
     * or snake_case keys given.
     */
    public class Drug implements Serializable, Cloneable{

        public String id;
        public String note;
        public String source;
        public String quantity;
        public String refills;
        public String route;

        @SerializedName("pharmacy_id")
        public String pharmacyId;

        public String form;
        @SerializedName("LegendStatus")
        public String legendStatus;

        @SerializedName("RcopiaID")
        public String rcopiaId;

        @SerializedName("rxnorm_drugcode")
        public String rxnormCode;
        @SerializedName("Schedule")
        public String schedule; // C-II
        @SerializedName("Strength")
        public String strength; //1000 mg
        @SerializedName("drug_search_name")
        public String drugSearchName;

        @SerializedName("patient_id")
        public String pId;

        @SerializedName("provider_id")
        public String providerId;

        @SerializedName("BrandName")
        public String brandName;

        @SerializedName("GenericName")
        public String genericName;

        @SerializedName("drug_id")
        public String drugId;

        @SerializedName("ds_medication_id")
        public String dsMedId;

        @SerializedName("ds_medication_status")
        public String dsMedStatus;

        @SerializedName("ds_prescription_status")
        public String dsPrescStatus;

        @SerializedName("drug_rcopia_id")
        public String drugRcopiaId;

        @SerializedName("ds_route")
        public String dsRoute;

        @SerializedName("drug")
        public String drugName;

        @SerializedName("drug_form")
        public String drugForm;

        @SerializedName("drug_brand_type")
        public String drugBrandType;

        @SerializedName("dispense_unit_id")
        public String dispenseUnitId;

        @SerializedName("dispense")
        public String dispense;

        @SerializedName("dispense_units")
        public String dispenseUnit;

        @SerializedName("pharmacy_notes")
        public String pharmNotes;
    }

    public class SourceDrug {
        @SerializedName("SourceDrugDescription")
        public String sourcedrugDesc;

        @SerializedName("SourceDrugNDCID")
        public String sourcedrugNDCID;
    }
}
