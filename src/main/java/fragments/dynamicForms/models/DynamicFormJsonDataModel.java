/*
 * Gson model for one section of a dynamic form, with its title, ids, layout hints and the element
 * models it contains. The form fragment renders one block per section and, on save, matches
 * sections back by id and title before replacing elements with the edited list.
 */
package fragments.dynamicForms.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

/**
 * A form section
 */
public class DynamicFormJsonDataModel implements Serializable, Cloneable {
    @SerializedName("title")
    public String title;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("id")
    public String id;

    @SerializedName("noteSection")
    public String noteSection;

    @SerializedName("childNum")
    public int childNum;

    @SerializedName("preview")
    public String preview;

    @SerializedName("type")
    public String type;

    @SerializedName("category")
    public String category;

    @SerializedName("parent_category")
    public String parentCategory;

    @SerializedName("parentId")
    public String parentId;

    @SerializedName("label")
    public String label;

    @SerializedName("score")
    public int score;

    @SerializedName("sectionId")
    public String sectionId;

    @SerializedName("cols")
    public int cols;

    @SerializedName("collapsible")
    public boolean collapsible;

    /**
     * Array of objects that each correspond to one input in the section
     */
    @SerializedName("elements")
    public ArrayList<DynamicFormElementModel> elements = null;

    //<editor-fold desc="Public Methods">
    public boolean isValidElementsList() {
        return ListUtil.isValidList(elements);
    }

    /**
     * A valid list is returned as the stored instance, so changes to it alter this section;
     * otherwise a new empty list is returned and not stored.
     */
    public ArrayList<DynamicFormElementModel> getElements() {
        return ListUtil.isValidList(elements) ? elements : new ArrayList<>();
    }

    @Override
    public DynamicFormJsonDataModel clone() {
        try {
            return (DynamicFormJsonDataModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
    //</editor-fold>
}
