/*
 * Holds one lab with its list of recommendations read from the acog_recommendations key. clone is
 * shallow, so copies share that list. isValidRecomList reports whether the list passes
 * ListUtil.isValidArrayList.
 */
package models.Labs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class LabRecommended implements Serializable, Cloneable {

    @SerializedName("lab_name")
    public String labName;
    @SerializedName("lab_id")
    public String labId;
    @SerializedName("lab_npi")
    public String labNPI;
    @SerializedName("acog_recommendations")
    public ArrayList<AcogRecommended> acogRecomList;

    @Override
    public LabRecommended clone() {
        try {
            LabRecommended clonedObject = (LabRecommended) super.clone();
            return clonedObject;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isValidRecomList() {
        return ListUtil.isValidArrayList(acogRecomList);
    }
}
