/*
 * Holds one prescription's sig details, such as dose, quantity, refills and dates, plus its drug
 * and source drug, which Gson maps to and from JSON by the SerializedName keys. The constructor
 * fills in empty Drug and SourceDrug objects, and each of the three classes offers a typed clone
 * built on Object.clone.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RxSigModel implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    @SerializedName("Dose")
    public String dose;

    @SerializedName("DoseUnit")
    public String doseUnit;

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

    @SerializedName("WrittenDate")
    public String writtenDate;

    @SerializedName("LastFillDate")
    public String lastFillDate;

    @SerializedName("Action")
    public String action;

    @SerializedName("SubstitutionPermitted")
    public String isSubsPermit;

    @SerializedName("Comments")
    public String comments;

    @SerializedName("OtherNotes")
    public String otherNotes;

    @SerializedName("PatientNotes")
    public String patNotes;

    @SerializedName("Drug")
    public Drug drug;

    @SerializedName("SourceDrug")
    public SourceDrug sourceDrug;

    /**
     * Creating both nested objects here lets code on a new model set or read drug and sourceDrug
     * fields at once, without a null check, until a parser or caller replaces them.
     */
    public RxSigModel() {
        drug = new Drug();
        sourceDrug = new SourceDrug();
    }

    /**
     * Object.clone copies fields one level deep, so the copy shares the same Drug and SourceDrug
     * instances. Setting copy.drug.genericName also changes the original, while reassigning
     * copy.dose does not. Calling drug.clone() and sourceDrug.clone() on the copy gives it
     * separate nested objects.
     */
    @Override
    public RxSigModel clone() {
        try {
            return (RxSigModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e); // Can never happen
        }
    }

    public class Drug implements Serializable, Cloneable{
        @SerializedName("GenericName")
        public String genericName;

        @SerializedName("BrandName")
        public String brandName;

        @SerializedName("BrandType")
        public String brandType;

        @SerializedName("RcopiaID")
        public String rcopiaId;

        @SerializedName("NDCID")
        public String ndcId;

        @SerializedName("FirstDataBankMedID")
        public String fDataBankMedId;

        @SerializedName("RxnormID")
        public String rxNormId;

        @SerializedName("RxnormIDType")
        public String rxNormIdType;

        @SerializedName("LegendStatus")
        public String legendStatus;  //prescription

        @SerializedName("Schedule")
        public String schedule;

        @SerializedName("Strength")
        public String strength; //250 mg

        @SerializedName("Form")
        public String form; // TAB, CAP ..etc

        @SerializedName("Route")
        public String route; // Mouth

        @SerializedName("Comments")
        public String comments;

        @SerializedName("Duration")
        public String duration;

        /**
         * Copies only this Drug's own fields, including its reference to the enclosing RxSigModel,
         * which is copied as is.
         */
        @Override
        public Drug clone() {
            try {
                return (Drug) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e); // Can never happen
            }
        }

        /**
         * Uses the same SourceDrugDescription key as SourceDrug.sourceDrugDesc without clashing,
         * since each is read from its own JSON object.
         */
        @SerializedName("SourceDrugDescription")
        public String drugDesc;
    }

    public class SourceDrug implements Serializable, Cloneable{
       @SerializedName("SourceDrugDescription")
       public String sourceDrugDesc;

       @SerializedName("SourceDrugNDCID")
       public String sourceDrugNdcId;

        @Override
        public SourceDrug clone() {
            try {
                return (SourceDrug) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e); // Can never happen
            }
        }
    }
}
