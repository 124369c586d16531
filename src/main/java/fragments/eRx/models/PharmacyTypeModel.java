/*
 * Gson-mapped pharmacy type option. Equality is based only on optionId, and the title is used as
 * the text form, so lists or selectors compare items by option ID and show them by title. Cloning
 * is handed to BaseModel.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import models.BaseModel;

import util.utilities.TextUtils;

public class PharmacyTypeModel extends BaseModel {

    public String id;

    @SerializedName("list_id")
    public String listId;

    public String title;

    @SerializedName("option_id")
    public String optionId;

    @Override
    public String toString() {
        // Passes the title through TextUtils.getValidText instead of returning the field directly.
        return TextUtils.getValidText(title);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PharmacyTypeModel) {
            // Only optionId is compared. Two types with different IDs or titles are equal when
            // their option IDs match under TextUtils.areTwoStringEqual.
            return TextUtils.areTwoStringEqual(((PharmacyTypeModel) obj).optionId, optionId);
        } else {
            return false;
        }
    }

    @Override
    public PharmacyTypeModel clone() {
        return super.clone(this);
    }
}
