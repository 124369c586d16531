/*
 * Gson-mapped specialty entry with string fields only; toString returns its title passed through
 * TextUtils.getFormatText, and clone makes a field-by-field copy.
 */
package fragments.AWV.Histories.dynamicHistory.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.Logger;
import util.utilities.TextUtils;

public class ProviderSpecialityItemModel implements Serializable, Cloneable {
    @SerializedName("active")
    public String active;
    @SerializedName("id")
    public String id;
    @SerializedName("notes")
    public String notes;
    @SerializedName("option_id")
    public String optionId;
    @SerializedName("parent_id")
    public String parentId;
    @SerializedName("taxonomy_code")
    public String taxonomyCode;
    @SerializedName("title")
    public String title;

    @Override
    public String toString() {
        return TextUtils.getFormatText(title);
    }

    /**
     * A shallow copy is enough because every field is an immutable String. The catch cannot run,
     * since the class implements Cloneable, so null is never returned.
     */
    @Override
    public ProviderSpecialityItemModel clone() {
        ProviderSpecialityItemModel wrapper = null;
        try {
            wrapper = (ProviderSpecialityItemModel) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.logException(e);
        }
        return wrapper;
    }
}
