/*
 * Holds the parsed drug lookup for one medication as a singleton, installed by setList and dropped
 * by onClearData. Unlike the list models, Response.data is a single RxCuiMed object rather than a
 * list. It carries product, strength, dose form, route and schedule fields, an RxNormCUIList, and
 * the OriginalResponse block with its own names and another RxNormCUIList. isValidOrgResp reports
 * whether that original block was sent.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class RxCuiPrescriptionModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    private static RxCuiPrescriptionModel _obj;
    public Response response = new Response();
    public boolean isServiceDataLoaded;

    private RxCuiPrescriptionModel() {
    }

    public static RxCuiPrescriptionModel getInstance() {
        if (_obj == null)
            _obj = new RxCuiPrescriptionModel();
        return _obj;
    }

    public void setList(RxCuiPrescriptionModel objData) {
        _obj = objData;
        objData.isServiceDataLoaded = true;
    }

    /**
     * Requires an instance to exist, because _obj is read before it is set to null.
     */
    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * Goes through getInstance, so it checks the installed shared instance; response.data must be
     * non-null, which is not the case when no data key was parsed.
     */
    public boolean isValidOrgResp() {
        return getInstance().response.data.originalResponse != null;
    }

    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        /**
         * A single object, not a list, and null until Gson fills it.
         */
        @SerializedName("data")
        public RxCuiMed data;
    }

    public class RxCuiMed {

        @SerializedName("GenericProductName")
        public String genericProductName;

        @SerializedName("StrengthName")
        public String strengthName;

        @SerializedName("StrengthDescription")
        public String strengthDescription;

        @SerializedName("DrugName")
        public String drugName;

        @SerializedName("RXCUI")
        public String rXCUI;

        @SerializedName("RcopiaID")
        public String rcopiaID;

        @SerializedName("MatchedDrugName")
        public String matchedDrugName;

        @SerializedName("LexiGenProductId")
        public String lexiGenProductId;

        @SerializedName("LexiDrugSynId")
        public String lexiDrugSynId;

        @SerializedName("DispenseUnitId")
        public String dispenseUnitId;

        @SerializedName("DispenseUnitDescription")
        public String dispenseUnitDescription;

        @SerializedName("FormatedSchedule")
        public String formatedSchedule;

        @SerializedName("Schedule")
        public String schedule;

        @SerializedName("DoseFormDescription")
        public String doseFormDescription;

        @SerializedName("RouteCode")
        public String routeCode;

        @SerializedName("RouteDescription")
        public String routeDescription;

        @SerializedName("RepresentativeNDC")
        public String representativeNDC;

        /**
         * Boxed Boolean: null when the key is absent, so unboxing it directly would throw.
         */
        @SerializedName("status")
        public Boolean status;

        @SerializedName("OTC")
        public String oTC;

        @SerializedName("LexiSynonymTypeId")
        public String lexiSynonymTypeId;

        @SerializedName("RxNormCUIList")
        public RxNormCUIList rxNormCUIList;

        @SerializedName("OriginalResponse")
        public RxCuiOriginalResponseData originalResponse;

        /**
         * Same test on this object alone, so it needs neither the shared instance nor a non-null
         * Response.data.
         */
        public boolean isValidOrgResp() {
            return originalResponse != null;
        }
    }

    /**
     * Holds one RxNormCUI under the RxNormCUI key, not a list; both RxCuiMed and
     * RxCuiOriginalResponseData use it.
     */
    public class RxNormCUIList {

        @SerializedName("RxNormCUI")
        public RxNormCUI rxNormCUI;

    }

    public class RxCuiOriginalResponseData {

        @SerializedName("NDCID")
        public String nDCID;

        @SerializedName("Strength")
        public String strength;

        @SerializedName("Form")
        public String form;

        @SerializedName("GenericName")
        public String genericName;

        @SerializedName("GenericID")
        public String genericID;

        @SerializedName("BrandName")
        public String brandName;

        @SerializedName("BrandType")
        public String brandType;

        @SerializedName("BrandSource")
        public String brandSource;

        @SerializedName("Schedule")
        public String schedule;

        @SerializedName("RcopiaID")
        public String rcopiaID;

        @SerializedName("LegendStatus")
        public String legendStatus;

        @SerializedName("RouteCode")
        public String routeCode;

        @SerializedName("FirstDataBankMedID")
        public String firstDataBankMedID;

        @SerializedName("FirstDataBankMedIDDescription")
        public String firstDataBankMedIDDescription;

        @SerializedName("RxNormCUIList")
        public RxNormCUIList rxNormCUIList;

    }

    /**
     * All four fields are strings, Status included, unlike the Boolean status on RxCuiMed.
     */
    public class RxNormCUI {

        @SerializedName("Representative")
        public String representative;

        @SerializedName("RxnormIDType")
        public String rxnormIDType;

        @SerializedName("RxnormID")
        public String rxnormID;

        @SerializedName("Status")
        public String status;

    }
}
