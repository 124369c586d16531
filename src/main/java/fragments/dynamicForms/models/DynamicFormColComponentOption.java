/*
 * Holds the option choices of a column component along with a prototype item. getOptionsList
 * returns a fresh empty list when the stored list is absent or invalid, so callers can iterate the
 * result directly.
 */
package fragments.dynamicForms.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import models.BaseModel;

import util.utilities.listAdapterUtil.ListUtil;

public class DynamicFormColComponentOption extends BaseModel {
    @SerializedName("optionsList")
    ArrayList<DynamicFormColComponentOptionListItem> optionsList;

    @SerializedName("prototype")
    DynamicFormColComponentOptionListItem prototype;

    public boolean isOptionsListValid() {
        return ListUtil.isValidList(optionsList);
    }

    public ArrayList<DynamicFormColComponentOptionListItem> getOptionsList() {
        return ListUtil.isValidList(optionsList) ? optionsList : new ArrayList<>();
    }
}
