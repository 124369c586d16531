/*
 * A dental category record whose toString gives only its description, through getValidText.
 */
package fragments.Dental.models;

import com.google.gson.annotations.SerializedName;

import util.utilities.TextUtils;

public class DentalCategory {
    public String id;
    public String description;
    
    public boolean active;
    @SerializedName("category_code_id")
    public String catCodeId;
    public String updated;
    public String created;
    @SerializedName("code_range")
    public String catCodeRange;

    @Override
    public String toString() {
        String str = "";
        str = TextUtils.getValidText(description);
        return str;
    }
}
