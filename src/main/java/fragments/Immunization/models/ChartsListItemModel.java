/*
 * A Gson-read chart category with its vaccines, active flag, default-category flag and default
 * vaccine, convertible into an ImmunizationCategoryModel.
 */
package fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ChartsListItemModel implements Serializable {

    public String id;
    public String title;
    public ArrayList<ChartSlotVaccines> vaccines;
    public String active;

    @SerializedName("default_category")
    public boolean defaultCategory;

    @SerializedName("default_vaccine")
    public VaccineSearchModel defaultVaccine;

    /**
     * Concatenation turns a null title into the text "null" instead of throwing.
     */
    @Override
    public String toString() {
        return "" + this.title;
    }

    public ChartsListItemModel() {
        vaccines = new ArrayList<>();
    }

    private boolean isValidVaccines() {
        return ListUtil.isValidList(this.vaccines);
    }

    /**
     * Returns null unless both id and title are valid; the default vaccine travels along.
     */
    public ImmunizationCategoryModel getCategoryItem() {
        return TextUtils.isValidValues(this.id, this.title) ?
                new ImmunizationCategoryModel(this.id, this.title, defaultVaccine) : null;
    }

}
