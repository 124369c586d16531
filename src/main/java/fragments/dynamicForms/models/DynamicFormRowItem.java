/*
 * Extends a form option with a list of columns and finds the label of the column that matches a
 * given value.
 */
package fragments.dynamicForms.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class DynamicFormRowItem extends DynamicFormOptionListItem {

    @SerializedName("cols")
    public ArrayList<DynamicFormColumnItem> columns;

    public boolean isValidColumnsList() {
        return ListUtil.isValidList(columns);
    }

    /**
     * Never returns null. A list that fails ListUtil.isValidList is replaced by a new empty list,
     * which is not stored back.
     */
    public ArrayList<DynamicFormColumnItem> getColumns() {
        if (isValidColumnsList()) {
            return columns;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the label of the first column whose value equals val. For columns ("1", "Yes") and
     * ("2", "No"), a val of "2" gives "No". It gives an empty string when val or the list is not
     * valid, or when nothing matches.
     */
    public String getSelectedTitleFromColumnVal(String val) {
        if (TextUtils.isValidValues(val)) {
            if (isValidColumnsList()) {
                for (DynamicFormColumnItem columnItem : getColumns()) {
                    if (TextUtils.areTwoStringEqual(val, columnItem.value)) {
                        return columnItem.label;
                    }
                }
            }
        }
        return "";
    }

    @Override
    public DynamicFormRowItem clone() {
        try {
            DynamicFormRowItem obj = (DynamicFormRowItem) super.clone();
            // The JSON round trip rebuilds the columns list and its items, so the copy shares none
            // of them. Failures are logged and null is returned.
            obj = GsonUtil.getGson().fromJson(GsonUtil.getGson().toJson(obj),DynamicFormRowItem.class);
            return obj;
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return null;
    }

}
