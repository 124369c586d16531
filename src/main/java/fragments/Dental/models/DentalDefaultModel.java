/*
 * A generic dental option such as a tooth or surface, displayed by its title and compared by
 * optionId.
 */
package fragments.Dental.models;

import com.google.gson.annotations.SerializedName;

import models.BaseModel;

import util.utilities.TextUtils;

public class DentalDefaultModel extends BaseModel {
    public String title;
    @SerializedName("option_id")
    public String optionId;
    public String id;
    public String active;
    public String notes;

    @Override
    public String toString() {
        return TextUtils.getValidText(title);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses optionId only. Two entries with the same optionId and different titles are
        // equal, for example in ArrayList.contains or remove.
        if (obj instanceof DentalDefaultModel) {
            DentalDefaultModel model = (DentalDefaultModel) obj;
            return TextUtils.areTwoStringEqual(model.optionId, optionId);
        }
        return false;
    }

    @Override
    public DentalDefaultModel clone() {
        return super.clone(this);
    }
}
