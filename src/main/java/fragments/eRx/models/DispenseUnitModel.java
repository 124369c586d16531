/*
 * Holds the dispense-unit lookup for a chosen medication as a lazily created singleton, replaced
 * wholesale by setList and dropped by onClearData. Response.data carries drug identity fields
 * (RXCUI, names, strength, route, dose form, schedule). Meta carries the restrictive-permission
 * block plus a message and the nadean text. Every query goes through getInstance(), and each
 * nested check first confirms that the enclosing object exists, meta and then medPermission. A
 * missing part therefore yields false or an empty string instead of a null dereference.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class DispenseUnitModel implements Serializable, ClearAllModelsListener {
    private static DispenseUnitModel _obj;
    private static final long serialVersionUID = 1L;
    public Response response = new Response();

    private DispenseUnitModel() {
    }

    public static DispenseUnitModel getInstance() {
        if (_obj == null)
            _obj = new DispenseUnitModel();
        return _obj;
    }

    public void setList(DispenseUnitModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Returns the meta nadean text only when TextUtils accepts it; otherwise, including when meta
     * is null, it returns "".
     */
    public String getNadean() {
        if (getInstance().isValidMeta()) {
            if (TextUtils.isTextValid(getInstance().response.meta.nadean)) {
                return getInstance().response.meta.nadean;
            }
        }
        return "";
    }

    public boolean isValidRXCUI() {
        // Needs data to be present; the RXCUI string is then judged by TextUtils.isValidValues.
        return getInstance().response.data != null && TextUtils.isValidValues(getInstance().response.data.rXCUI);
    }

    public boolean isValidMeta() {
        return getInstance().response.meta != null;
    }

    public boolean isValidMedPerm() {
        return isValidMeta() && getInstance().response.meta.medPermission != null;
    }

    public boolean isEpcsPermit() {
        // EpcsPermitted arrives as a string, so it is converted with TextUtils.getBoolFromStr
        // rather than read as a boolean.
        return isValidMedPerm() && TextUtils.getBoolFromStr(getInstance().response.meta.medPermission.isEpcsPermit);
    }

    public String getEpcsWarnMsg() {
        return isValidMeta() ? TextUtils.getValidText(getInstance().response.meta.message) : "";
    }

    public boolean isNadean() {
        // Nadean and Ghb are primitive booleans, so a key missing from the JSON leaves them false.
        return isValidMedPerm() && getInstance().response.meta.medPermission.isNADEAN;
    }

    public boolean isGhb() {
        return isValidMedPerm() && getInstance().response.meta.medPermission.isGHB;
    }

    public boolean isSchedule2() {
        // Schedule is a string compared with "2" by TextUtils.areTwoStringEqual; isSchedule3To5
        // passes "3", "4" and "5" to the varargs form of the same helper.
        return isValidMedPerm() && TextUtils.areTwoStringEqual(getInstance().response.meta.medPermission.schedule, "2");
    }


    public boolean isSchedule3To5() {
        return isValidMedPerm() && TextUtils.areTwoStringEqual(getInstance().response.meta.medPermission.schedule, "3", "4", "5");
    }


    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public String getFormatedSchedule() {
        // Returns an empty string when data is absent; otherwise it returns the server's
        // preformatted schedule text.
        return isValidData() ? TextUtils.getValidText(getInstance().response.data.formatedSchedule) : "";
    }

    public static class Meta {
        @SerializedName("med_restrictive_permission")
        public MedPermission medPermission;
        @SerializedName("msg")
        public String message;
        public String nadean;
    }

    public static class Response {
        public DispenseUnit data;
        public Meta meta;
        public String code;
        @SerializedName("msg")
        public String message;
    }

    /**
     * Gson names follow the server's PascalCase keys, except msg and status, which are lower case.
     */
    public static class MedPermission {
        @SerializedName("EpcsPermitted")
        public String isEpcsPermit;
        @SerializedName("NadeanGhbLength")
        public String nadeanGhbLength;
        @SerializedName("Nadean")
        public boolean isNADEAN;
        @SerializedName("Source")
        public String source;
        @SerializedName("DrugSchedule")
        public String schedule;
        @SerializedName("msg")
        public String message;
        @SerializedName("status")
        public boolean status;
        @SerializedName("Ghb")
        public boolean isGHB;
    }

    /**
     * LexiDrugSynId, LexiSynonymTypeId and LexiGenProductId are boxed Integers, so an absent key
     * stays null rather than becoming 0.
     */
    public static class DispenseUnit {
        @SerializedName("LexiDrugSynId")
        public Integer lexiDrugSynId;
        @SerializedName("DispenseUnitId")
        public String id;
        @SerializedName("RXCUI")
        public String rXCUI;
        @SerializedName("GenericProductName")
        public String genericProductName;
        @SerializedName("LexiSynonymTypeId")
        public Integer lexiSynonymTypeId;
        @SerializedName("OTC")
        public String oTC;
        @SerializedName("RouteDescription")
        public String routeDescription;
        @SerializedName("MatchedDrugName")
        public String matchedDrugName;
        @SerializedName("DoseFormDescription")
        public String doseName;
        @SerializedName("DrugName")
        public String drugName;
        @SerializedName("DispenseUnitDescription")
        public String dispenseUnitDescription;
        @SerializedName("LexiGenProductId")
        public Integer lexiGenProductId;
        @SerializedName("StrengthName")
        public String strengthName;
        @SerializedName("RouteId")
        public String routeId;
        @SerializedName("DoseForm")
        public String doseId;
        @SerializedName("StrengthDescription")
        public String strengthDescription;
        @SerializedName("Schedule")
        public String schedule;
        @SerializedName("FormatedSchedule")
        public String formatedSchedule;
    }
}
