/*
 * Describes a medication order as Gson-mapped, serializable data: the top-level object holds a
 * "Sig" block and a "DrugBenefit" block. The nested Sig, Drug, SourceDrug, DrugBenefit and
 * CardHolder classes are non-static inner classes, so each instance belongs to an enclosing
 * OrdMedModel. Sig refers to a Drug and a SourceDrug, and DrugBenefit refers to a CardHolder. Each
 * class here offers a clone built on Object.clone, which copies only field references.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A shallow clone shares the same rxSig and drugBenefit objects with the original, so changing a
 * nested field through either copy is visible through both.
 */
public class OrdMedModel implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * Starts as a fresh RxSigModel rather than null, so it can be read before any JSON is applied.
     * The field uses RxSigModel, not the nested Sig class below.
     */
    @SerializedName("Sig")
    public RxSigModel rxSig = new RxSigModel();

    /**
     * Stays null until a "DrugBenefit" value is assigned or parsed.
     */
    @SerializedName("DrugBenefit")
    public DrugBenefit drugBenefit;

    public OrdMedModel() {

    }

    @Override
    public OrdMedModel clone() {
        try {
            // call clone in Object.
            return (OrdMedModel) super.clone();
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so Object.clone does not throw here; the wrap
            // exists only because the checked exception must be handled.
            throw new RuntimeException(e);
        }
    }

    /**
     * Every property is kept as a String under its JSON key, so codes, IDs and strength are stored
     * as text and never parsed into numbers here.
     */
    public class Drug implements Serializable, Cloneable {

        @SerializedName("NDCID")
        public String ndcId;
        @SerializedName("Form")
        public String form;
        @SerializedName("GenericName")
        public String genericName;
        @SerializedName("LegendStatus")
        public String legendStatus;
        @SerializedName("FirstDataBankMedID")
        public String fDataBankMedId;
        @SerializedName("RcopiaID")
        public String rcopiaId;
        @SerializedName("RxnormID")
        public String rxNormId;
        @SerializedName("RxnormIDType")
        public String rxNormIdType;
        @SerializedName("BrandName")
        public String brandName;
        @SerializedName("BrandType")
        public String brandType;
        @SerializedName("Route")
        public String route;
        @SerializedName("Schedule")
        public String schedule;
        @SerializedName("Strength")
        public String strength;

        /**
         * All fields are Strings, which are immutable, so this shallow copy behaves as an
         * independent copy.
         */
        @Override
        public Drug clone() {
            try {
                // call clone in Object.
                return (Drug) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Holds the quantity, refills and substitution flag as Strings, plus a Drug and a SourceDrug.
     * Cloning a Sig copies those two references, so the clone shares them with the original.
     */
    public class Sig implements Serializable, Cloneable {

        @SerializedName("SubstitutionPermitted")
        public String isSubsPermit;
        @SerializedName("Quantity")
        public String quantity;
        @SerializedName("QuantityUnit")
        public String quantityUnit;
        @SerializedName("QuantityUnitCode")
        public String quantityUnitCode;
        @SerializedName("Refills")
        public String refills;
        @SerializedName("WrittenDate")
        public String writtenDate;
        @SerializedName("PatientNotes")
        public String patNotes;
        @SerializedName("Drug")
        public Drug drug;
        @SerializedName("SourceDrug")
        public SourceDrug sourceDrug;

        @Override
        public Sig clone() {
            try {
                // call clone in Object.
                return (Sig) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Carries the NDC ID and description of the source drug. Both are Strings, so a clone of it is
     * independent.
     */
    public class SourceDrug implements Serializable, Cloneable {
        @SerializedName("SourceDrugNDCID")
        public String sourceDrugNdcId;
        @SerializedName("SourceDrugDescription")
        public String sourceDrugDesc;

        @Override
        public SourceDrug clone() {
            try {
                // call clone in Object.
                return (SourceDrug) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Combines the cardholder, group and PCN identifiers with a nested CardHolder. A clone shares
     * that CardHolder object with the original.
     */
    public class DrugBenefit implements Serializable, Cloneable {

        @SerializedName("CardholderID")
        public String cardHolderId;
        @SerializedName("GroupID")
        public String groupId;
        @SerializedName("PCN")
        public String pcn;
        @SerializedName("Cardholder")
        public CardHolder cardHolder;

        @Override
        public DrugBenefit clone() {
            try {
                // call clone in Object.
                return (DrugBenefit) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Keeps first, middle and last name as separate Strings; a clone of it is independent because
     * every field is immutable.
     */
    public class CardHolder implements Serializable, Cloneable {

        @SerializedName("FirstName")
        public String fName;
        @SerializedName("MiddleName")
        public String mName;
        @SerializedName("LastName")
        public String lName;

        @Override
        public CardHolder clone() {
            try {
                // call clone in Object.
                return (CardHolder) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
