/*
 * Holds one option of a dynamic form, filled by Gson from the JSON keys named on each field. It
 * supplies a display string, a check for an attached text box and a field-by-field copy.
 */
package fragments.dynamicForms.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

public class DynamicFormOptionListItem implements Serializable, Cloneable {
    @SerializedName("title")
    public String title;
    @SerializedName("text")
    public String text;
    @SerializedName("value")
    public String value;
    @SerializedName("textbox")
    public String textbox;
    @SerializedName("textboxVal")
    public String textboxVal;
    @SerializedName("score")
    public String score;
    @SerializedName("default")
    public String _default;
    @SerializedName("category")
    public String category;
    @SerializedName("label")
    public String label;
    @SerializedName("keyword")
    public String keyword;
    @SerializedName("parent_category")
    public String parentCategory;
    @SerializedName("colClass")
    public String colClass;
    @SerializedName("type")
    public String type;
    @SerializedName("model")
    public String model;
    @SerializedName("name")
    public String name;
    @SerializedName("id")
    public String id;
    @SerializedName("parentType")
    public String parentType;
    @SerializedName("parentId")
    public String parentId;
    @SerializedName("defaultScore")
    public int defaultScore;
    @SerializedName("sectionId")
    public String sectionId;
    @SerializedName("helptxt")
    public String helptxt;

    /**
     * The textbox flag arrives as a string, and TextUtils.getBoolFromStr turns it into the
     * boolean.
     */
    public boolean hasTextField() {
        return TextUtils.getBoolFromStr(textbox);

    }

    @Override
    public String toString() {
        if (TextUtils.isValidValues(title)) {
            return TextUtils.getFormatText(title);
        } else {
            return TextUtils.getFormatText(text);
        }
    }

    @Override
    public DynamicFormOptionListItem clone() {
        try {
            DynamicFormOptionListItem obj = (DynamicFormOptionListItem) super.clone();
            return obj;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e); // Can't happen
        }
    }
}
