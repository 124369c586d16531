/*
 * Gson-mapped record of one dynamic history form, with scalar fields as strings and json_data and
 * specialities as typed lists. Three fields, form_cpt, form_modifier and characteristics, are kept
 * as raw Objects and become typed models only on demand. Each getter serializes the raw value back
 * to JSON text and parses it, and the isValid checks call those getters, so every check parses
 * again. Equality and hashing use id only, and clone builds an independent copy through a Gson
 * round trip.
 */
package fragments.AWV.Histories.dynamicHistory.models;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import fragments.dynamicForms.models.DynamicFormCharacteristics;
import fragments.dynamicForms.models.DynamicFormJsonDataModel;
import fragments.dynamicForms.models.DynamicFormModifiers;
import fragments.dynamicForms.models.DynamicFormsCptModel;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class DynamicHistoryFormItemModel implements Serializable, Cloneable {
    @SerializedName("active")
    public String active;
    @SerializedName("age_unit")
    public String ageUnit;
    /**
     * Kept as a raw Object because its JSON shape is not fixed; getFormCharacteristics turns it
     * into a typed object on each call.
     */
    @SerializedName("characteristics")
    private Object characteristics;
    /**
     * Raw value of form_cpt; getCptProcedure turns it into CPT models only when it is a JSON
     * array.
     */
    @SerializedName("form_cpt")
    private Object cptProcedure;
    @SerializedName("created")
    public String created;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("created_by_name")
    public String createdByName;
    @SerializedName("expiry")
    public String expiry;
    @SerializedName("form_sub_type")
    public String formSubType;
    @SerializedName("form_text")
    public String formText;
    @SerializedName("form_title")
    public String formTitle;
    @SerializedName("form_type")
    public String formType;
    @SerializedName("from_age")
    public String fromAge;
    @SerializedName("id")
    public String id;
    @SerializedName("json_data")
    public ArrayList<DynamicFormJsonDataModel> jsonData;
    @SerializedName("modified")
    public String modified;
    @SerializedName("modified_by")
    public String modifiedBy;
    /**
     * Raw value of form_modifier; getModifierList parses it under the same array-only rule as
     * form_cpt.
     */
    @SerializedName("form_modifier")
    private Object modifierList;
    @SerializedName("notification")
    public String notification;
    @SerializedName("practice_id")
    public String practiceId;
    @SerializedName("screening")
    public String screening;
    @SerializedName("show_alert")
    public String showAlert;
    @SerializedName("show_results")
    public String showResults;
    @SerializedName("specialities")
    public ArrayList<ProviderSpecialityItemModel> specialities;
    @SerializedName("title")
    public String title;
    @SerializedName("to_age")
    public String toAge;
    @SerializedName("updated")
    public String updated;
    @SerializedName("updated_by")
    public String updatedBy;
    @SerializedName("updated_by_name")
    public String updatedByName;
    @SerializedName("version")
    public String version;

    public boolean isValidJsonData() {
        return ListUtil.isValidList(jsonData);
    }

    public boolean isValidSpecialities() {
        return ListUtil.isValidList(specialities);
    }

    /**
     * Returns null in three cases: the field is null, the text does not start with '[' (for
     * example an object or a bare string), or parsing throws, in which case the exception is
     * logged.
     */
    public ArrayList<DynamicFormsCptModel> getCptProcedure() {
        if (cptProcedure != null) {
            String cptProcedureStr = GsonUtil.getStrFromObj(cptProcedure);
            // The '[' test means only an array is parsed, so a '{...}' value gives null here
            // rather than an exception from Gson.
            if (cptProcedureStr.startsWith("[")) {
                try {
                    Type listType = new TypeToken<ArrayList<DynamicFormsCptModel>>() {
                    }.getType();
                    return GsonUtil.getGson().fromJson(cptProcedureStr, listType);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
        return null;
    }

    /**
     * Uses the same round trip as getCptProcedure, but for DynamicFormModifiers; a missing field,
     * a non-array value or a parse error gives null.
     */
    public ArrayList<DynamicFormModifiers> getModifierList() {
        if (modifierList != null) {
            String modifierListStr = GsonUtil.getStrFromObj(modifierList);
            if (modifierListStr.startsWith("[")) {
                try {
                    Type listType = new TypeToken<ArrayList<DynamicFormModifiers>>() {
                    }.getType();
                    return GsonUtil.getGson().fromJson(modifierListStr, listType);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
        return null;
    }

    /**
     * Unlike the two list getters there is no shape check, so any non-null value goes to Gson; a
     * value Gson cannot map is logged and gives null.
     */
    public DynamicFormCharacteristics getFormCharacteristics() {
        if (characteristics != null) {
            String charactStr = GsonUtil.getStrFromObj(characteristics);
            try {
                return GsonUtil.getGson().fromJson(charactStr, DynamicFormCharacteristics.class);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return null;
    }

    /**
     * Builds the text from specialities titles in list order, passing the accumulated text through
     * Util.appendStrCommaSpace before each title; gives an empty string when the list is not
     * valid.
     */
    public String getSpecialityText() {
        String text = "";
        if (isValidSpecialities()) {
            for (ProviderSpecialityItemModel itemModel : specialities) {
                text = Util.appendStrCommaSpace(text) + itemModel.title;
            }
        }
        return text;
    }

    /**
     * Identity is the id alone, so two records with the same id compare equal even if every other
     * field differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DynamicHistoryFormItemModel that = (DynamicHistoryFormItemModel) o;
        return TextUtils.areTwoStringEqual(id, that.id);
    }

    /**
     * Hashes only id, which keeps it consistent with equals for use as a HashSet entry or HashMap
     * key.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    /**
     * super.clone alone would leave the lists shared with this object, so the Gson round trip
     * rebuilds every nested list and object. If either Gson step throws, the exception is logged
     * and the shallow copy is returned.
     */
    @Override
    public DynamicHistoryFormItemModel clone() {
        DynamicHistoryFormItemModel wrapper = null;
        try {
            wrapper = (DynamicHistoryFormItemModel) super.clone();
            // After the round trip the Object-typed fields hold whatever Gson builds for untyped
            // JSON (maps and lists), which is why the getters re-serialize them instead of
            // casting.
            String jsonStr = GsonUtil.getGson().toJson(wrapper);
            wrapper = GsonUtil.getGson().fromJson(jsonStr, DynamicHistoryFormItemModel.class);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return wrapper;
    }

    /**
     * Each call reparses form_cpt through getCptProcedure, so checking first and then calling the
     * getter parses the value twice.
     */
    public boolean isValidCptList() {
        return ListUtil.isValidList(getCptProcedure());
    }

    public boolean isValidModifiersList() {
        return ListUtil.isValidList(getModifierList());
    }

    /**
     * True only when getFormCharacteristics yields a non-null object; like the other checks, it
     * reparses on every call.
     */
    public boolean isValidFormCharacteristics() {
        return getFormCharacteristics() != null;
    }
}
