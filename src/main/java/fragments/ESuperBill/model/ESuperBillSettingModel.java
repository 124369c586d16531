/*
 * Caches the billing settings response in one shared instance and answers lookups against it:
 * validity checks, searches by id or code, and a few derived values. Every query reads through
 * getInstance(), so calling a method on any instance consults the current shared object, which
 * setList replaces as a whole. Each new instance registers with BaseActivity's clear-data hook.
 * onClearData empties the E/M category and modifier lists and drops the shared object, so the next
 * getInstance() starts with a null response. The isValid checks guard the plain getters, which
 * dereference response and data without checking them.
 */
package fragments.ESuperBill.model;

import activities.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import fragments.Dental.models.DentalCategory;
import fragments.Dental.models.DentalDefaultModel;
import fragments.Dental.models.DentalModifierModel;
import fragments.encounter.models.EncType;

import java.util.ArrayList;
import java.util.Iterator;

import listener.ClearAllModelsListener;

import models.Provider;

import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ESuperBillSettingModel implements ClearAllModelsListener {

    /**
     * Shared instance. It is null until the first getInstance() or setList call, and becomes null
     * again after onClearData.
     */
    private static ESuperBillSettingModel _obj;

    /**
     * Registering here means every instance created, including the one getInstance() builds,
     * receives the clear-data broadcast.
     */
    public ESuperBillSettingModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ESuperBillSettingModel getInstance() {
        if (_obj == null) {
            _obj = new ESuperBillSettingModel();
        }
        return _obj;
    }

    /**
     * Replaces the whole shared object. Passing null makes the next getInstance() build a fresh
     * instance whose response is null.
     */
    public void setList(ESuperBillSettingModel list) {
        _obj = list;
    }

    public Response response;

    /**
     * Works on the shared object, not on this. The two lists are cleared in place before they are
     * dropped, so any caller still holding them sees them empty. Returns true in every case, even
     * when nothing was cached.
     */
    @Override
    public boolean onClearData() {
        if (_obj != null) {
            if (_obj.response != null && _obj.response.data != null) {
                if (_obj.response.data.enmCodesCategory != null) {
                    _obj.response.data.enmCodesCategory.clear();
                }
                _obj.response.data.enmCodesCategory = null;

                if (_obj.response.data.modifierList != null) {
                    _obj.response.data.modifierList.clear();
                }
                _obj.response.data.modifierList = null;
            }
        }
        _obj = null;
        return true;
    }

    // ---------- Response Models ---------- //

    public static class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public Data data;
    }

    public static class Units {
        public String key;
        public String value;

        /**
         * Display text is value passed through TextUtils.getValidText, whereas UtilityObject
         * returns value as is, null included.
         */
        @Override
        public String toString() {
            return TextUtils.getValidText(value);
        }
    }

    public static class UtilityObject {
        public String key;
        public String value;

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * The preference is held as Object so it can be either a plain string or a nested structure;
     * getLastUserEnmCodeCategoryObject handles both forms.
     */
    public static class BillUserPreference {
        @SerializedName("last_used_superbill_enm_category")
        public Object lastUsedSuperbillEnmCategory;
    }

    /**
     * Target type used to reparse the non-string form of the last-used E/M category preference.
     */
    public static class LastUsedEsuperbillCategory {
        @SerializedName("last_used_superbill_enm_category")
        public String lastUsedSuperbillEnmCategory;
    }

    public static class UnBilledEncounter {
        @SerializedName("encounter_type_title")
        public String encounterTypeTile;
        @SerializedName("display_field")
        public String displayField;
        @SerializedName("location_id")
        public String locationId;
        @SerializedName("encounter_type")
        public String encounterType;
        @SerializedName("provider_id")
        public String providerId;
        @SerializedName("referring_provider_id")
        public String referringProviderId;
        public String date;
        public String reason;
        public String encounter;
        public String type;
        public String subtype;
        public String template;

        @Override
        public String toString() {
            return TextUtils.getValidText(displayField);
        }
    }

    /**
     * Payload of the settings response: lookup lists for billing, encounters and dental charting,
     * plus the sign permission. A list stays null when its key is absent, and that is what the
     * isValid checks test.
     */
    public static class Data {
        @SerializedName("user_preferences")
        public BillUserPreference userPreference;
        @SerializedName("encounter_visit_reasons")
        public ArrayList<UtilityObject> visitReasons;
        @SerializedName("billing_credit_card_types")
        public ArrayList<UtilityObject> creditCardTypes;
        @SerializedName("billing_payment_types")
        public ArrayList<UtilityObject> paymentTypes;
        @SerializedName("ndc_units")
        public ArrayList<Units> ndcUnits;
        @SerializedName("cp_units")
        public ArrayList<Units> cpUnits;
        @SerializedName("visit_types")
        public ArrayList<EncType> encounterTypes;
        @SerializedName("enm_codes")
        public ArrayList<EMCategory> enmCodesCategory;
        public ArrayList<Location> locations;
        @SerializedName("unbilled_encounters")
        public ArrayList<UnBilledEncounter> unBilledEncounters;
        public ArrayList<Provider> providers;
        @SerializedName("can_sign_bill")
        public boolean canSignBill;

        @SerializedName("DentalCodeCategorie")
        public ArrayList<DentalCategory> dentalCatList;
        @SerializedName("modifiers")
        public ArrayList<DentalModifierModel> modifierList;
        @SerializedName("placement_statues")
        public ArrayList<DentalDefaultModel> placementStatusList;
        @SerializedName("prior_placement")
        public ArrayList<DentalDefaultModel> priorPlacementList;
        @SerializedName("tooth_number")
        public ArrayList<DentalDefaultModel> toothNumberList;
        @SerializedName("tooth_statuses")
        public ArrayList<DentalDefaultModel> toothStatusList;
        @SerializedName("tooth_surface_codes")
        public ArrayList<DentalDefaultModel> toothSurfaceCodeList;
        @SerializedName("oral_cavity_designations")
        public ArrayList<DentalDefaultModel> oralCavityDesigList;
    }

    public static class Location {
        public String name;
        public String id;
        public String location;

        /**
         * Concatenating with an empty string turns a null name into the text "null" instead of
         * returning null.
         */
        @Override
        public String toString() {
            return (name + "");
        }
    }

    //----------------- Checking for Bill Setting Data ---------------------//

    public boolean isValidLocation() {
        // Both checks read the shared instance. isValidData must pass first so that response.data
        // can be dereferenced.
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.locations);
    }

    public boolean isValidVisitReasons() {
        return getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.visitReasons);
    }

    /**
     * Resolves the stored last-used E/M category id to a cached category. Returns null unless both
     * the preference and a non-empty category list exist, and also returns null when no id
     * matches.
     */
    public EMCategory getLastUserEnmCodeCategoryObject() {
        EMCategory emCategory = null;
        if (getInstance().isValidLastEnmCodeId() && getInstance().isValidEMCodes()) {
            String emCategoryId = "";
            // A string value is the id itself.
            if (getInstance().response.data.userPreference.lastUsedSuperbillEnmCategory instanceof String) {
                emCategoryId = "" + getInstance().response.data.userPreference.lastUsedSuperbillEnmCategory;
            } else {
                // Any other value has its toString() reparsed as JSON into
                // LastUsedEsuperbillCategory to extract the id. A parse failure is only logged,
                // not thrown.
                try {
                    LastUsedEsuperbillCategory lastUsedEsuperbillCategory = new Gson().fromJson(getInstance().response.data.userPreference.lastUsedSuperbillEnmCategory.toString(), LastUsedEsuperbillCategory.class);

                    if (lastUsedEsuperbillCategory != null) {
                        emCategoryId = "" + lastUsedEsuperbillCategory.lastUsedSuperbillEnmCategory;
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // Ids match ignoring case, and the first matching category wins.
            for (EMCategory emCode : getInstance().response.data.enmCodesCategory) {
                if (emCode.id.equalsIgnoreCase(emCategoryId)) {
                    emCategory = emCode;
                    break;
                }
            }
        }

        return emCategory;
    }

    /**
     * False when no settings are cached; otherwise the server's can_sign_bill flag.
     */
    public boolean canSigned() {
        return getInstance().isValidData() && getInstance().response.data.canSignBill;
    }

    /**
     * Returns false when the text equals the label of any E/M category, ignoring case, and true
     * otherwise. It iterates without a validity check, so the category list must be non-null.
     */
    public boolean isEnmTextChanges(String editText) {
        for (EMCategory emCategory : getInstance().response.data.enmCodesCategory) {
            if (emCategory.toString().equalsIgnoreCase(editText)) {
                return false;
            }
        }
        return true;
    }

    public boolean isValidPaymentTypes() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.paymentTypes);
    }

    public boolean isValidCreditCardTypes() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.creditCardTypes);
    }

    /**
     * Maps a payment type key to its label. Returns an empty string when the id is blank, no types
     * are cached or no key matches.
     */
    public String getTitleByID(String payment_type_id) {
        String value = "";
        if (isValidPaymentTypes() && TextUtils.isTextValid(payment_type_id)) {
            for (UtilityObject modal : getInstance().response.data.paymentTypes) {
                if (TextUtils.areTwoStringEqual(modal.key, payment_type_id)) {
                    value = modal.value;
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Same lookup against credit card types, but without the blank-id check, so any id is compared
     * against the keys.
     */
    public String getCardByID(String payment_type_id) {
        String value = "";
        if (isValidCreditCardTypes()) {
            for (UtilityObject modal : getInstance().response.data.creditCardTypes) {
                if (TextUtils.areTwoStringEqual(modal.key, payment_type_id)) {
                    value = modal.value;
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Finds the modifier whose id is "GV", ignoring case. Returns null when none matches or the
     * modifier list is empty.
     */
    public DentalModifierModel getGVMod() {
        DentalModifierModel gVModifier = null;
        if (getInstance().isValidModifierList()) {
            for (DentalModifierModel modifierModel : getInstance().getModifierList()) {
                if (TextUtils.areTwoStrEqIgnore(modifierModel.id, "GV")) {
                    gVModifier = modifierModel;
                    break;
                }
            }
        }
        return gVModifier;
    }

    /**
     * Maps modifier codes to cached modifier objects in the order given. Unmatched codes are
     * skipped, and repeated codes add the same object again: ["gv", "ZZ", "GV"] with only GV
     * cached yields [GV, GV]. Returns null, not an empty list, when either list is null or empty.
     */
    public ArrayList<DentalModifierModel> getModFromCptList(ArrayList<String> cptMods) {
        ArrayList<DentalModifierModel> modList = null;
        if (getInstance().isValidModifierList() && ListUtil.isValidList(cptMods)) {
            modList = new ArrayList<>(cptMods.size());
            for (String mod : cptMods) {
                for (DentalModifierModel modifier : getInstance().getModifierList()) {
                    if (TextUtils.areTwoStrEqIgnore(modifier.id, mod)) {
                        modList.add(modifier);
                        break;
                    }
                }
            }
        }
        return modList;
    }

    public boolean isEncounterTypesValid() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.encounterTypes);
    }

    /**
     * Starts from a fallback type built from the slug itself, formatted and capitalised. It then
     * swaps in the cached encounter type whose slug matches ignoring case, so a non-null result is
     * returned.
     */
    public EncType getSlugBaseType(String slug) {
        EncType type = new EncType(slug, TextUtils.makeFirstLetterCapitals(TextUtils.getFormatText(slug)));
        if (isEncounterTypesValid()) {
            for (EncType encType : getInstance().response.data.encounterTypes) {
                if (encType.slug.equalsIgnoreCase(slug)) {
                    type = encType;
                    break;
                }
            }

        }
        return type;
    }

    /**
     * Base guard used by the other checks.
     */
    public boolean isValidData() {
        return getInstance().response != null && getInstance().response.data != null;
    }

    public boolean isValidEMCodes() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.enmCodesCategory);
    }

    public boolean isValidUnBilledEncounters() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.unBilledEncounters);
    }

    public boolean isValidProviders() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.providers);
    }

    public boolean isValidUserPreferences() {
        return isValidData() && getInstance().response.data.userPreference != null;
    }

    public boolean isValidLastEnmCodeId() {
        return getInstance().isValidUserPreferences() && getInstance().response.data.userPreference.lastUsedSuperbillEnmCategory != null;
    }

    /**
     * Copies each category's subCodes onto every one of its codes as categoryRange, so each code
     * carries its category's range. Each category's enmCodes must be non-null. The set call stores
     * the category at the position indexOf reports for it.
     */
    public void addEMCategoryInData() {
        if (getInstance().isValidEMCodes()) {
            for (EMCategory emCategory : getInstance().response.data.enmCodesCategory) {
                for (EMCode emCode : emCategory.enmCodes) {
                    emCode.categoryRange = emCategory.subCodes;
                }
                getInstance().response.data.enmCodesCategory.set(getInstance().response.data.enmCodesCategory.indexOf(emCategory), emCategory);
            }
        }
    }


    //---------------Check Dental Settings Validate -----------------------//


    public boolean isValidDentalCatList() {
        // Each dental check pairs with the getter of the same list below; those getters read
        // without any guard.
        return isValidData() && ListUtil.isValidList(getInstance().response.data.dentalCatList);
    }

    public boolean isValidOralCavList() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.oralCavityDesigList);
    }

    public boolean isValidPlacStatList() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.placementStatusList);
    }

    public boolean isValidPriorPlacList() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.priorPlacementList);
    }

    public boolean isValidToothNumList() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.toothNumberList);
    }

    public boolean isValidToothStatList() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.toothStatusList);
    }

    public boolean isValidModifierList() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.modifierList);
    }

    public boolean isValidToothSurfList() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.toothSurfaceCodeList);
    }


    /**
     * Returns the cached list itself. If response or data is null this throws, so a matching
     * isValid check should pass first.
     */
    public ArrayList<DentalCategory> getDentalCatList() {
        return getInstance().response.data.dentalCatList;
    }


    public ArrayList<DentalDefaultModel> getPlacStatusList() {
        return getInstance().response.data.placementStatusList;
    }

    public ArrayList<DentalDefaultModel> getPriorPlacStatusList() {
        return getInstance().response.data.priorPlacementList;
    }

    public ArrayList<DentalDefaultModel> getToothNumList() {
        return getInstance().response.data.toothNumberList;
    }

    public ArrayList<DentalDefaultModel> getToothStatusList() {
        return getInstance().response.data.toothStatusList;
    }

    public ArrayList<DentalDefaultModel> getToothSurfaceList() {
        return getInstance().response.data.toothSurfaceCodeList;
    }

    public ArrayList<DentalModifierModel> getModifierList() {
        return getInstance().response.data.modifierList;
    }

    public ArrayList<DentalDefaultModel> getOralCavityList() {
        return getInstance().response.data.oralCavityDesigList;
    }

    /**
     * Finds the first category holding a code whose cptCode matches the item's, ignoring case, and
     * returns category.clone() rather than the cached object. Null categories and codes are
     * skipped. Returns null for a null item, for no categories or for no match.
     */
    public EMCategory getSameEnMCode(CptCodeItemDataModel cptItemCode) {
        EMCategory emCategory = null;
        if (cptItemCode != null && getInstance().isValidData() && ListUtil.isValidList(getInstance().response.data.enmCodesCategory)) {
            for (EMCategory category : getInstance().response.data.enmCodesCategory) {
                if (category != null && ListUtil.isValidList(category.enmCodes)) {
                    for (EMCode code : category.enmCodes) {
                        if (code != null && TextUtils.areTwoStrEqIgnore(code.cptCode, cptItemCode.cptCode)) {
                            emCategory = category.clone();
                            break;
                        }
                    }
                }

                // The inner break leaves only the code loop; this break ends the category scan
                // after the first hit.
                if (emCategory != null) {
                    break;
                }
            }
        }
        return emCategory;
    }

}
