/*
 * Keeps one shared payer-eligibility response for the process, with the same lifecycle as the
 * medication model: getInstance lazily creates an empty holder, setList installs a parsed response
 * and marks it loaded, and onClearData discards it. The response data is a list of PayerData plans
 * mapped from PascalCase JSON keys. Each plan carries nested demographics with an address,
 * coverage status per benefit channel, pharmacy eligibilities and formulary references. Meta
 * carries one message, read through getDirCharLimitMsg with an empty-string fallback.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class ERXPayerModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;
    public Response response;
    private static ERXPayerModel _obj;
    public boolean isServiceDataLoaded;

    /**
     * Only data gets a default, an empty list set in Response's constructor; meta stays null, so
     * getDirCharLimitMsg returns an empty string until a parsed response supplies meta.
     */
    private ERXPayerModel() {
        this.response = new Response();
    }

    public class Response{
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<PayerData> data;

        public Meta meta;

        public Response() {
            data = new ArrayList<>();
        }
    }

    public class Meta {

        @SerializedName("directions_character_limit_msg")
        public String dirCharLimitMsg;
    }

    public static ERXPayerModel getInstance() {
        if (_obj == null) {
            _obj = new ERXPayerModel();
        }
        return _obj;
    }

    /**
     * obj must be non-null; it replaces whatever instance was shared, including the receiver.
     */
    public void setList(ERXPayerModel obj){
        _obj = obj;
        obj.isServiceDataLoaded = true;
    }

    /**
     * Throws NullPointerException if no instance exists yet; otherwise it marks the old holder
     * unloaded, drops it and returns true.
     */
    @Override
    public boolean onClearData(){
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * An empty plan list counts as invalid, so a freshly created holder fails this check.
     */
    public boolean isValidData(){
        return getInstance().response.data != null && !getInstance().response.data.isEmpty();
    }

    public boolean isValidMeta() {
        return getInstance().response.meta != null;
    }

    public String getDirCharLimitMsg(){
        return isValidMeta()
                ? TextUtils.getValidText(getInstance().response.meta.dirCharLimitMsg)
                : "";
    }

    public static class PayerData implements Serializable{
        @SerializedName("AlternativesId")
        public String alternativesId;

        @SerializedName("BinLocationNumber")
        public String binLocNum;

        @SerializedName("CardholderName")
        public String cardHolderName;

        @SerializedName("CheckID")
        public String checkId;

        @SerializedName("CopayId")
        public String copayId;

        @SerializedName("CoverageId")
        public String coverageId;

        @SerializedName("DataSource")
        public String dataSource;

        @SerializedName("DemographicChangeMsg")
        public String demographicChangeMsg;

        @SerializedName("PatientDataConflict")
        public String patDataConflict;

        @SerializedName("DemographicChanges")
        public String demographicChanges;

        @SerializedName("Demographics")
        public PayerDemographics demographics;

        @SerializedName("EligibilityStatusActive")
        public EligibilityStatus eligibilityStatus;

        @SerializedName("FormularyId")
        public String formularyId;

        @SerializedName("FormularyList")
        public FormularyList formularyListingObj;

        @SerializedName("GroupName")
        public String groupName;

        @SerializedName("GroupNumber")
        public String groupNum;

        @SerializedName("InterchangeControlNumber")
        public String interChngContrNum;

        @SerializedName("MailOrderPharmacy")
        public String mailOrderPharmcy;

        @SerializedName("PatientEligibilityId")
        public String patientEligibilityId;

        @SerializedName("PayerName")
        public String payerName;

        @SerializedName("PbmName")
        public String pbmName;

        @SerializedName("PbmUniqueMemberID")
        public String pbmUniqMemId;

        @SerializedName("PCNNumber")
        public String pcnNumber;

        /**
         * Per-pharmacy-type entries, each with its own type, eligibility status and name.
         */
        @SerializedName("PharmacyEligibilities")
        public ArrayList<PharmacyEligibility> pharmacyEligibilities;

        @SerializedName("PlanID")
        public String planId;

        @SerializedName("PlanName")
        public String planName;

        @SerializedName("PolicyNumber")
        public String policyNum;

        @SerializedName("PublisherID")
        public String publisherId;

        @SerializedName("Relationship")
        public String relationship;

        @SerializedName("RetailPharmacy")
        public String retailPharmcy;

        @SerializedName("Patient")
        public RxPatient rxPatient;

        @SerializedName("SourceNetwork")
        public String sourceNetwork;

        @Override
        public String toString() {
            super.toString();
            // Gives "planName (pbmName)" when pbmName is non-null and non-empty, for example "Plan
            // A (PBM B)"; otherwise it gives planName alone, which is null if the plan has no
            // name.
            return  pbmName != null && !pbmName.isEmpty()
                    ? (planName + " (" + pbmName + ")")
                    : planName ;
        }
    }

    public static class PayerDemographics implements Serializable{
        private static final long serialVersionUID = 1L;

        @SerializedName("DateOfBirth")
        public String dateOfBirth;

        @SerializedName("Gender")
        public String gender;

        @SerializedName("FirstName")
        public String firstName;

        @SerializedName("MiddleName")
        public String middleName;

        @SerializedName("LastName")
        public String lastName;

        @SerializedName("Suffix")
        public String suffix;

        @SerializedName("Address")
        public PayerAddress address;
    }

    /**
     * Plain address fields nested under the Address key of Demographics.
     */
    public static class PayerAddress{
        @SerializedName("AddressLine1")
        public String addressLine1;

        @SerializedName("AddressLine2")
        public String addressLine2;

        @SerializedName("City")
        public String city;

        @SerializedName("State")
        public String state;

        @SerializedName("ZipCode")
        public String zipCode;
    }

    public static class PharmacyEligibility {
        @SerializedName("PharmacyType")
        public String pharmacyType;

        @SerializedName("EligibilityStatus")
        public String eligibilityStatus;

        @SerializedName("Name")
        public String name;
    }

    /**
     * One coverage status for each pharmacy benefit channel (retail, mail order, LTC and
     * specialty), each wrapped in an object holding a CoverageStatus string.
     */
    public static class EligibilityStatus {
        @SerializedName("PharmacyBenefitRetail")
        public CoverageStatusClass pharmBenefitRetail;

        @SerializedName("PharmacyBenefitMailOrder")
        public CoverageStatusClass pharmBenefitMailOrder;

        @SerializedName("PharmacyBenefitLTC")
        public CoverageStatusClass pharmBenefitLTC;

        @SerializedName("PharmacyBenefitSpecialty")
        public CoverageStatusClass pharmBenefitSpeciality;
    }

    public static class CoverageStatusClass{
        @SerializedName("CoverageStatus")
        public String coverageStatus;
    }

    /**
     * Wrapper that matches the JSON shape, in which the formulary array sits under a Formulary key
     * inside FormularyList.
     */
    public static class FormularyList {
        @SerializedName("Formulary")
        public ArrayList<Formulary> formularyList;
    }

    public static class Formulary{

        @SerializedName("Type")
        public String type;

        @SerializedName("ExternalID")
        public String externalId;

        @SerializedName("PublisherID")
        public String publisherId;

        @SerializedName("RcopiaID")
        public String rcopiaId;

        @SerializedName("SourceNetwork")
        public String souurceNetwork;
    }

}
