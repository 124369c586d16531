/*
 * Keeps the encounter settings response (visit reasons, types, templates, providers, locations,
 * billing types and more) in one replaceable instance and answers lookups over it. A fetched model
 * is installed with setList. The query methods read through getInstance() rather than this, so
 * they always see the current instance. Most lists have an isXValid check that needs both data and
 * a non-empty list; most lookups call it and fall back to an empty list or null. onClearData
 * discards the instance when app data is cleared.
 */
package fragments.encounter.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Calendar.models.Appointment;
import fragments.encounter.EncounterUtil;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class EncounterSettingsModel implements ClearAllModelsListener {
    private static EncounterSettingsModel _obj;
    public Response response = new Response();

    /**
     * Every construction registers the new object, so each instance that getInstance builds after
     * a clear is registered again.
     */
    public EncounterSettingsModel() {
        // Clear data listener
        BaseActivity.addClearDataListener(this);
    }

    public static EncounterSettingsModel getInstance() {
        if (_obj == null) _obj = new EncounterSettingsModel();
        return _obj;
    }

    /**
     * Replaces the shared instance; the object it was called on is not changed.
     */
    public void setList(EncounterSettingsModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Blanks code and message on the old object before dropping it, so a screen still holding
        // that object sees an empty status.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * Example: with types A and B where B is child-only, isParentSelected false yields only A and
     * true yields both. An empty list comes back when there are no billing types.
     */
    public ArrayList<SpinnerItem> getEncBillingList(boolean isParentSelected) {
        if (getInstance().isBillingTypesValid()) {
            ArrayList<SpinnerItem> arrSpinnerTmp = new ArrayList<>();
            for (BillingType obj : getInstance().response.data.billingTypes) {
                if (!isParentSelected && obj.childEncounterOnly)
                    continue;
                arrSpinnerTmp.add(SpinnerUtil.getSpinnerItem(obj));
            }
            return arrSpinnerTmp;
        } else
            return new ArrayList<>(0);
    }

    /**
     * Built from the current encounter list, not from settings. Only encounters whose parentId
     * TextUtils.isNotPositiveInt reports as not a positive integer are kept.
     */
    public ArrayList<SpinnerItem> getParentEncList() {
        ArrayList<SpinnerItem> arrSpinnerTmp = new ArrayList<>();
        if (EncountersListModel.getInstance().isValidData())
            for (EncounterData obj : EncountersListModel.getInstance().response.data) {
                if (!TextUtils.isNotPositiveInt(obj.parentId))
                    continue;

                arrSpinnerTmp.add(SpinnerUtil.getSpinnerItem(obj));
            }
        return arrSpinnerTmp;
    }

    /**
     * The filtering by type is done in EncounterUtil; this only guards against missing templates.
     */
    public ArrayList<EncTemplate> getEncTemplateListFromEncTypeSlug(EncType encounterType) {
        if (getInstance().isEncounterTemplatesValid()) {
            return EncounterUtil.getEncTemplateListFromEncTypeSlug(encounterType, getInstance().response.data.encounterTemplates);
        } else
            return new ArrayList<>(0);
    }

    /**
     * Same filtering as the previous method, with the result turned into spinner rows.
     */
    public ArrayList<SpinnerItem> getEncTemplateSpinnerDataListFromEncTypeSlug(EncType encounterType) {
        if (getInstance().isEncounterTemplatesValid()) {
            ArrayList<EncTemplate> arrEncTemplates = EncounterUtil.getEncTemplateListFromEncTypeSlug(encounterType, getInstance().response.data.encounterTemplates);
            return SpinnerUtil.getSpinnerData(arrEncTemplates);
        } else
            return new ArrayList<>(0);
    }

    /**
     * True when a billing type with the same type text as billingType is marked
     * childEncounterOnly; null type text on either side is first passed through getValidText. A
     * null argument or a missing list gives false.
     */
    public boolean isParentBillableType(BillingType billingType) {
        if (billingType != null && getInstance().isBillingTypesValid())
            for (BillingType bType : getInstance().response.data.billingTypes)
                if (TextUtils.getValidText(bType.type).equals(TextUtils.getValidText(billingType.type)))
                    if (bType.childEncounterOnly)
                        return true;
        return false;
    }

    /**
     * Matches ids ignoring case and returns a clone, so the caller's changes do not reach the
     * settings list. Returns null when the id is invalid or not found. response.data and
     * providerList must be present, because they are read without a check.
     */
    public EncounterProviderMetaModel getProviderById(String selectedUserId) {
        EncounterProviderMetaModel providerObj = null;
        for (EncounterProviderMetaModel tempProvider : getInstance().response.data.providerList)
            if (TextUtils.isValidValues(selectedUserId, tempProvider.id) && selectedUserId.equalsIgnoreCase(tempProvider.id)) {
                providerObj = tempProvider.clone();
                break;
            }
        return providerObj;
    }

    /**
     * Unlike getProviderById, returns the stored object itself, so edits to it change the settings
     * data. Returns null when nothing matches, and has the same precondition on data and
     * locations.
     */
    public EncLocation getPatLocById(String selectedLocationId) {
        for (EncLocation location : getInstance().response.data.locations) {
            if (TextUtils.areTwoStrEqIgnore(selectedLocationId, location.id))
                return location;
        }
        return null;
    }

    public ArrayList<EncTemplate> getUniqueTempList() {
        if (isValidUniTemp()) {
            return getInstance().response.data.uniqueTemplates;
        } else
            return new ArrayList<>(0);
    }

    /**
     * Exact, case-sensitive match on the type text "Non Billable"; returns null when absent.
     */
    public BillingType getNonBillable() {
        if (getInstance().isBillingTypesValid()) {
            for (BillingType billingType : getInstance().response.data.billingTypes) {
                if (TextUtils.areTwoStringEqual(billingType.type, "Non Billable")) {
                    return billingType;
                }
            }
        }
        return null;
    }

    /**
     * Each isXValid below builds on this check, so all of them return false until data has
     * arrived.
     */
    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public boolean isEncounterTypesValid() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.encounterTypes);
    }

    public boolean isEncounterTemplatesValid() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.encounterTemplates);
    }

    public boolean isBillingTypesValid() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.billingTypes);
    }

    public boolean isVisitReasonsValid() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.visitReasons);
    }

    public boolean isLocationsValid() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.locations);
    }

    public boolean isPatientCasesValid() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.patientCases);
    }

    public boolean isValidAppointments() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.patientAppointments);
    }

    /**
     * Same check as isLocationsValid.
     */
    public boolean isEncLocationValid() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.locations);
    }

    public boolean isFindByValid() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.findBy);
    }

    public boolean isValidProviders() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.providerList);
    }

    public boolean isValidCcmConsentFlag() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.ccmConsentFlag);
    }

    public boolean isValidUniTemp() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.uniqueTemplates);
    }

    /**
     * Works in two passes. The first collects templates whose display text equals tempName; the
     * second adds each encounter type whose slug equals a collected template's encounterType.
     * Example: two templates titled "Exam" with types "a" and "b" give two types, while two with
     * the same type give that type twice, since nothing is de-duplicated. Returns empty when
     * tempName is blank or nothing matches.
     */
    public ArrayList<EncType> getEncTypeByTempTitle(String tempName) {
        if (TextUtils.isTextValid(tempName)) {
            ArrayList<EncTemplate> encTempList = new ArrayList<>();
            if (getInstance().isEncounterTemplatesValid()) {
                for (EncTemplate temObj : getInstance().response.data.encounterTemplates) {
                    if (temObj.toString().equals(tempName)) {
                        encTempList.add(temObj);
                    }
                }
            }

            if (getInstance().isEncounterTypesValid() && ListUtil.isValidList(encTempList)) {
                ArrayList<EncType> encTypeObjList = new ArrayList<>();
                for (EncTemplate encTemplate : encTempList) {
                    for (EncType encType1 : getInstance().response.data.encounterTypes) {
                        if (encTemplate.encounterType.equals(encType1.slug)) {
                            encTypeObjList.add(encType1);
                        }
                    }
                }
                return encTypeObjList;
            }
        }
        return new ArrayList<>(0);
    }

    /**
     * Case-insensitive match on the title "Follow-Up" among the unique templates; every title must
     * be non-null here. Returns null when none matches.
     */
    public EncTemplate getFollowUpTemp() {
        if (getInstance().isValidUniTemp()) {
            for (EncTemplate encTemplate : getInstance().response.data.uniqueTemplates) {
                if (encTemplate.title.equalsIgnoreCase("Follow-Up")) {
                    return encTemplate;
                }
            }
        }
        return null;
    }

    /**
     * Status and payload of the settings call; the "msg" key is mapped to message.
     */
    public static class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data;

    }

    /**
     * Any of these lists can be missing from the response, which is why the isXValid checks guard
     * them.
     */
    public static class Data {

        @SerializedName("visit_reasons")
        public ArrayList<VisitReason> visitReasons;

        @SerializedName("encounter_types")
        public ArrayList<EncType> encounterTypes;

        @SerializedName("provider_list")
        public ArrayList<EncounterProviderMetaModel> providerList;

        public ArrayList<EncLocation> locations;

        @SerializedName("patient_cases")
        public ArrayList<PatientsCase> patientCases;

        @SerializedName("encounter_templates")
        public ArrayList<EncTemplate> encounterTemplates;

        @SerializedName("unique_templates")
        public ArrayList<EncTemplate> uniqueTemplates;

        @SerializedName("patient_appointments")
        public ArrayList<Appointment> patientAppointments;

        @SerializedName("billing_types")
        public ArrayList<BillingType> billingTypes;

        @SerializedName("ccm_consent_flag")
        public ArrayList<EncounterCcmConsent> ccmConsentFlag;

        @SerializedName("find_by")
        public ArrayList<EncFindBy> findBy;

        @SerializedName("encounter_update_msg")
        public String encUpdateMsg;
    }
}
