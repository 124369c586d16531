/*
 * Describes one dashboard entry: key, titles, a count, and search parameters both as a raw string
 * and as key/value pairs. It is the element type of OptionsData lists, and clone lets callers copy
 * an entry before changing its fields.
 */
package fragments.AWV.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import util.utilities.Logger;

public class DashboardItemModel implements Cloneable {
    public String key;

    public String title;

    public String count;

    @SerializedName("display_title")
    public String displayTitle;

    @SerializedName("search_params_string")
    public String searchParamStr;

    @SerializedName("search_params")
    public ArrayList<ParamsObj> searchParamsList;

    public static class ParamsObj {
        public String key;
        public String value;
    }

    /**
     * Creates a shallow clone of this DashboardItemModel object
     */
    @Override
    public DashboardItemModel clone() {
        // Only references are copied, so the clone shares searchParamsList with the original;
        // changing list contents affects both, while reassigning a field on one does not.
        try {
            return (DashboardItemModel) super.clone();
        } catch (CloneNotSupportedException e) {
            // Logs before rethrowing as an unchecked exception, so callers need no try/catch.
            Logger.logException(e);
            throw new RuntimeException(e);
        }
    }
}
