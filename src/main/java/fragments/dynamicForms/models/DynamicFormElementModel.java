/*
 * Describes one input of a form section as parsed by Gson, keeping both its display strings and
 * the user's answer. The model and options fields are typed as Object, so Gson fills them with
 * untyped JSON values. getOptionsObj converts options into a DynamicFormOptionItem on first use
 * and caches it, while getOptionsFromModel parses an array-valued model into option items on each
 * call. Most string getters pass through TextUtils.getValidText, and string flags such as
 * required, hidden and now become booleans through TextUtils.getBoolFromStr.
 */
package fragments.dynamicForms.models;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * A model object for each form input
 */
public class DynamicFormElementModel implements Serializable, Cloneable {
    @SerializedName("name")
    public String name;

    @SerializedName("label")
    public String label;

    /**
     * Placeholder text for the field
     */
    @SerializedName("placeholder")
    public String placeholder;

    /**
     * Holds the user input: a string or an array of {@link DynamicFormOptionListItem}
     */
    @SerializedName("model")
    private Object model;
    /**
     * Has no SerializedName, so Gson matches the JSON key "options" by field name; getOptionsObj
     * turns its raw value into a typed object.
     */
    private Object options;

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;

    @SerializedName("id")
    public String id;

    @SerializedName("type")
    public String type;

    /**
     * The Component's input type
     */
    @SerializedName("elementType")
    public String elementType;

    @SerializedName("required")
    public String required;

    @SerializedName("value")
    public String value;

    @SerializedName("hidden")
    public String hidden;

    @SerializedName("icon")
    public String icon;

    @SerializedName("category")
    public String category;

    @SerializedName("parent_category")
    public String parentCategory;

    /**
     * Primitive ints such as score, cols and settings read 0 when their keys are missing.
     */
    @SerializedName("score")
    public int score;

    @SerializedName("sectionScore")
    public String sectionScore;

    @SerializedName("sectionId")
    public String sectionId;

    @SerializedName("parentId")
    public String parentId;

    @SerializedName("cols")
    public int cols;

    @SerializedName("now")
    public String now;

    @SerializedName("show_results")
    private String showResults;

    @SerializedName("settings")
    public int settings;

    @SerializedName("provider_only")
    private boolean providerOnly;

    /**
     * A non-empty string model is returned unchanged. Otherwise the result joins, through
     * Util.appendStrCommaSpace, the toString of each option whose model flag is true. For example,
     * with options A checked, B unchecked and C checked, only A and C appear; with none checked
     * the result is an empty string.
     */
    public String getModelString() {
        if (model != null && model instanceof String) {
            String value = (String) model;
            if (TextUtils.isTextValid(value)) {
                return value;
            }
        }

        String selectedOptions = "";
        if (isValidOptionList()) {
            for (DynamicFormOptionListItem item : getOptionsList()) {
                if (TextUtils.getBoolFromStr(item.model)) {
                    selectedOptions = Util.appendStrCommaSpace(selectedOptions) + item.toString();
                }
            }
        }
        return selectedOptions;
    }

    public boolean isValidOptionObject() {
        return getOptionsObj() != null;
    }

    public boolean isValidOptionList() {
        return getOptionsObj() != null && getOptionsObj().isValidList();
    }

    public ArrayList<DynamicFormOptionListItem> getOptionsList() {
        return isValidOptionList() ? getOptionsObj().getOptionsList() : new ArrayList<>();
    }

    /**
     * Resolves options lazily. An already converted DynamicFormOptionItem is returned directly.
     * Any other non-null value is serialized back to JSON and, when that text starts with "{",
     * parsed and stored in options so later calls skip the round trip. Other shapes, and parse
     * failures, return null, and the exception is logged.
     */
    public DynamicFormOptionItem getOptionsObj() {
        if (options instanceof DynamicFormOptionItem) {
            return (DynamicFormOptionItem) options;
        } else if (options != null) {
            String objectStr = GsonUtil.getStrFromObj(options);
            if (objectStr.startsWith("{")) {
                try {
                    DynamicFormOptionItem item = GsonUtil.getGson().fromJson(objectStr, DynamicFormOptionItem.class);
                    options = item;
                    return item;
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return TextUtils.getValidText(title);
    }

    public String getElementType() {
        return TextUtils.getValidText(elementType);
    }

    public String getLabel() {
        return TextUtils.getValidText(label);
    }

    public String getName() {
        return TextUtils.getValidText(name);
    }

    public String getId() {
        return TextUtils.getValidText(id);
    }

    public String getDescription() {
        return TextUtils.getValidText(description);
    }

    public String getPlaceholder() {
        return TextUtils.getValidText(placeholder);
    }

    public boolean getRequired() {
        return TextUtils.getBoolFromStr(required);
    }

    public String getValue() {
        return TextUtils.getValidText(value);
    }

//    <editor-fold desc="Getters, Setters and Adder">
    public void setModel(Object model) {
        this.model = model;
    }
    //</editor-fold>

    public boolean inSingleCheckbox() {
        // Counts as a single checkbox only when there is exactly one option and that option has no
        // text, as judged by TextUtils.isValidValues.
        if (isValidOptionList() && ListUtil.isSizeOne(getOptionsList())) {
            return !TextUtils.isValidValues(getOptionsObj().optionsList.get(0).text);
        }
        return false;
    }

    public void setModelValue(String newValue) {
        model = newValue;
    }

    /**
     * Linear search by id; returns the first matching option, or null when the list is invalid or
     * nothing matches.
     */
    public DynamicFormOptionListItem getOptionItemFromId(String id) {
        if (isValidOptionList()) {
            for (DynamicFormOptionListItem listItem : getOptionsObj().getOptionsList()) {
                if (TextUtils.areTwoStringEqual(id, listItem.id)) {
                    return listItem;
                }
            }
        }
        return null;
    }

    public boolean isModelValid() {
        return model != null;
    }

    /**
     * Unlike getOptionsObj, the parsed list is not stored back into model, so each call reparses
     * it and edits to the returned items leave model unchanged. A model whose JSON text does not
     * start with "[" or fails to parse yields an empty list.
     */
    public ArrayList<DynamicFormOptionListItem> getOptionsFromModel() {
        if (isModelValid()) {
            String objectStr = GsonUtil.getStrFromObj(model);
            if (objectStr.startsWith("[")) {
                try {
                    Type type = new TypeToken<ArrayList<DynamicFormOptionListItem>>() {
                    }.getType();
                    return GsonUtil.getGson().fromJson(objectStr, type);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Object.clone is shallow, so the copy shares model, options and every other object field with
     * the original.
     */
    @Override
    public DynamicFormElementModel clone() {
        try {
            return (DynamicFormElementModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isElementHidden() {
        return TextUtils.getBoolFromStr(hidden);
    }

    public boolean isShowResult() {
        return TextUtils.getBoolFromStr(showResults);
    }

    public boolean isSectionScore() {
        return TextUtils.getBoolFromStr(sectionScore);
    }

    /**
     * Despite its name, this only reads the now flag and changes no field.
     */
    public boolean setCurrentDatetime() {
        return TextUtils.getBoolFromStr(now);
    }
}
