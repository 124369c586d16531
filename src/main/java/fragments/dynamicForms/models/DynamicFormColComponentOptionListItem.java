/*
 * Gson model for one selectable option of a column component, with its display texts, ids, parent
 * links, default flag, score and an optional attached text box.
 */
package fragments.dynamicForms.models;

import com.google.gson.annotations.SerializedName;

import models.BaseModel;

import util.utilities.TextUtils;

public class DynamicFormColComponentOptionListItem extends BaseModel {
//    <editor-fold desc="Public Variables">

    @SerializedName("name")
    public String name;

    @SerializedName("text")
    public String text;

    @SerializedName("title")
    public String title;

    @SerializedName("label")
    public String label;

    @SerializedName("model")
    public String model;

    @SerializedName("keyword")
    public String keyword;

    @SerializedName("id")
    public String id;

    @SerializedName("value")
    public String value;

    @SerializedName("type")
    public String type;

    /**
     * Named _default because default is a Java keyword, while the annotation keeps the JSON key
     * "default"; as a boxed Boolean it stays null when the key is absent.
     */
    @SerializedName("default")
    public Boolean _default;

    @SerializedName("helptxt")
    public String helptxt;

    @SerializedName("category")
    public String category;

    @SerializedName("parent_category")
    public String parentCategory;

    /**
     * A primitive int, so it reads 0 when the JSON omits defaultScore.
     */
    @SerializedName("defaultScore")
    public int defaultScore;

    @SerializedName("parentId")
    public String parentId;

    @SerializedName("parentType")
    public String parentType;

    @SerializedName("textbox")
    public String textbox;

    @SerializedName("textboxVal")
    public String textboxVal;

    //</editor-fold>

    @Override
    public String toString() {
        // Displays the title through TextUtils.getValidText, which is what adapters and string
        // joins show for this item.
        return TextUtils.getValidText(title);
    }

    /**
     * The textbox field holds the flag as a string, and this converts it through
     * TextUtils.getBoolFromStr.
     */
    public boolean hasInputField() {
        return TextUtils.getBoolFromStr(textbox);
    }
}
