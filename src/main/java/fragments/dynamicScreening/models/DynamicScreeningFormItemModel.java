/*
 * Represents one screening form as Gson maps it from the service's snake_case keys, with most
 * values kept as the strings received. The CPT and modifier entries are stored untyped and only
 * parsed into typed lists when asked for, so an unexpected shape does not break parsing of the
 * whole form. The validity helpers and getSpecialityText are built on those lists and on the raw
 * fields. clone produces a deep copy by a JSON round trip.
 */
package fragments.dynamicScreening.models;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import fragments.AWV.Histories.dynamicHistory.models.ProviderSpecialityItemModel;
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

public class DynamicScreeningFormItemModel implements Serializable, Cloneable {

    @SerializedName("form_sub_type")
    public String formSubType;
    @SerializedName("screening")
    public String screening;
    @SerializedName("show_results")
    public String showResults;
    @SerializedName("notification")
    public String notification;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("updated_by_name")
    public String updatedByName;
    @SerializedName("created")
    public String created;
    @SerializedName("created_by_name")
    public String createdByName;
    @SerializedName("json_data")
    public ArrayList<DynamicFormJsonDataModel> jsonData;
    @SerializedName("form_type")
    public String formType;
    @SerializedName("updated_by")
    public String updatedBy;
    @SerializedName("active")
    public String active;
    /**
     * Left as Object so any JSON shape for form_cpt deserializes; getFormCptList decides later
     * whether it is a usable array.
     */
    @SerializedName("form_cpt")
    private Object cptProcedure;

    @SerializedName("gender")
    public String gender;
    @SerializedName("to_age")
    public String toAge;
    @SerializedName("from_age")
    public String fromAge;
    @SerializedName("age_unit")
    public String ageUnit;

    @SerializedName("specialities")
    public ArrayList<ProviderSpecialityItemModel> specialities;

    @SerializedName("id")
    public String id;
    /**
     * Untyped for the same reason as cptProcedure; getFormModifiersList turns it into a list on
     * demand.
     */
    @SerializedName("form_modifier")
    private Object modifierList;

    @SerializedName("characteristics")
    public DynamicFormCharacteristics characteristics;

    @SerializedName("version")
    public String version;
    @SerializedName("form_text")
    public String formText;
    @SerializedName("expiry")
    public String expiry;
    @SerializedName("form_title")
    public String formTitle;
    @SerializedName("modified_by")
    public String modifiedBy;
    @SerializedName("provider_id")
    public String providerId;
    @SerializedName("updated")
    public String updated;
    @SerializedName("modified")
    public String modified;
    @SerializedName("title")
    public String title;
    @SerializedName("practice_id")
    public String practiceId;
    @SerializedName("show_alert")
    public String showAlert;

    /**
     * Has no SerializedName, so Gson uses the field name itself, and clone carries it over like
     * the other fields.
     */
    public boolean isSelected;

    /**
     * Goes through getFormCptList, so form_cpt is parsed again on every call.
     */
    public boolean isCptListValid() {
        return ListUtil.isValidList(getFormCptList());
    }

    public boolean isModifiersListValid() {
        return ListUtil.isValidList(getFormModifiersList());
    }

    public boolean isValidJsonData() {
        return ListUtil.isValidList(jsonData);
    }

    public boolean isValidSpecialities() {
        return ListUtil.isValidList(specialities);
    }

    /**
     * Each title is added after Util.appendStrCommaSpace has been applied to the text built so
     * far; with no valid specialities the result is empty text.
     */
    public String getSpecialityText() {
        String speciality = "";
        if (isValidSpecialities()) {
            for (ProviderSpecialityItemModel model : specialities) {
                speciality = Util.appendStrCommaSpace(speciality) + model.title;
            }
        }

        return speciality;
    }

    @Override
    public DynamicScreeningFormItemModel clone() {
        DynamicScreeningFormItemModel model = null;

        try {
            // super.clone alone would share the lists and nested objects with the original.
            model = (DynamicScreeningFormItemModel) super.clone();
            // Serialising and parsing again gives new list and nested instances; if this throws,
            // the exception is logged and the shallow copy is returned, and null comes back only
            // if super.clone itself fails.
            model = GsonUtil.getGson().fromJson(GsonUtil.getGson().toJson(model), DynamicScreeningFormItemModel.class);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return model;
    }

    public ArrayList<DynamicFormsCptModel> getFormCptList() {
        if (cptProcedure != null) {
            // The stored value is turned into text and parsed as a CPT list only when that text
            // starts with "["; anything else, or a parse error (logged), falls through to a new
            // empty list.
            String cpt = GsonUtil.getStrFromObj(cptProcedure);
            if (cpt.startsWith("[")) {
                try {
                    Type type1 = new TypeToken<ArrayList<DynamicFormsCptModel>>() {
                    }.getType();
                    return GsonUtil.getGson().fromJson(cpt, type1);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }

        return new ArrayList<>();
    }

    public ArrayList<DynamicFormModifiers> getFormModifiersList() {
        if (modifierList != null) {
            // Same rule as the CPT list: only text starting with "[" is parsed, and other shapes
            // or failures give an empty list.
            String modifiers = GsonUtil.getStrFromObj(modifierList);
            if (modifiers.startsWith("[")) {
                try {
                    Type type1 = new TypeToken<ArrayList<DynamicFormModifiers>>() {
                    }.getType();
                    return GsonUtil.getGson().fromJson(modifiers, type1);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }

        return new ArrayList<>();
    }

    public boolean isShowResult() {
        // show_results arrives as a string and is converted by TextUtils.getBoolFromStr.
        return TextUtils.getBoolFromStr(showResults);
    }
}
