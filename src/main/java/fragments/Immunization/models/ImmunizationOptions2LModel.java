/*
 * A two-level option: a titled entry with an option id and a child list of
 * ImmunizationOptionsModel, shown by its title through toString.
 */
package fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class ImmunizationOptions2LModel implements Serializable, Cloneable {

    private String title;
    @SerializedName("option_id")
    private String optionId;

    @SerializedName("child")
    private ArrayList<ImmunizationOptionsModel> childData   = new ArrayList<>();

    public ArrayList<ImmunizationOptionsModel> getSubList() {
        // The constructor sets childData to null, so locally built entries hand null to
        // ListUtil.getArrayList and ListUtil.isValidList.
        return ListUtil.getArrayList(childData);
    }

    public boolean isValidSubList() {
        return ListUtil.isValidList(childData);
    }

    @Override
    public String toString() {
        return title + "";
    }

    public ImmunizationOptions2LModel(String title, String optionId) {
        this.title      = title;
        this.optionId   = optionId;
        childData       = null;
    }


    @Override
    public ImmunizationOptions2LModel clone() {
        try {
            // Object.clone copies fields only, so the clone shares the same child list object as
            // the original.
            return (ImmunizationOptions2LModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public String getOptionId() {
        return optionId + "";
    }
}
