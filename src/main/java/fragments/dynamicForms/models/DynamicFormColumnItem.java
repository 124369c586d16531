/*
 * Column entry of a table-style form element that adds an input type, row id, key and nested
 * component to the fields it inherits from DynamicFormOptionListItem.
 */
package fragments.dynamicForms.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DynamicFormColumnItem extends DynamicFormOptionListItem {
    //<editor-fold desc="Public Variables">
    @SerializedName("input_type")
    public String inputType;

    @SerializedName("rowId")
    public String rowId;

    @SerializedName("component")
    public DynamicFormColComponent component;

    @SerializedName("key")
    public String key;

    //</editor-fold>

    //<editor-fold desc="Public Methods">
    public void setModelValue(String newValue) {
        // Overwrites the model string inherited from DynamicFormOptionListItem.
        model = newValue;
    }

    public ArrayList<DynamicFormColComponentOptionListItem> getOptionsList() {
        // Returns the component's option choices, or a new empty list when the component has no
        // options object or its list is invalid.
        if (component.isValidOptionsObj() && component.options.isOptionsListValid()) {
            return component.options.getOptionsList();
        }
        return new ArrayList<>();
    }
    //</editor-fold>
}
