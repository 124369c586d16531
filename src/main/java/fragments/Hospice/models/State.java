/*
 * Gson maps zone_code to id and zone_name to title. toString yields the code, formatted by
 * TextUtils.getFormatText, not the name.
 */
package fragments.Hospice.models;

import com.google.gson.annotations.SerializedName;

import util.utilities.TextUtils;

public class State {
    @SerializedName("zone_code")
    public String id;
    @SerializedName("zone_name")
    public String title;

    @Override
    public String toString() {
        return TextUtils.getFormatText(id);
    }
}
