/*
 * Holds the options of a form element, covering plain option lists, table-style rows and columns,
 * and text style flags. Gson fills the rows and rowPrototype fields with untyped values.
 * getRowItems, getRowPrototype and getRowItemsForProblems convert them by serializing back to JSON
 * and parsing into typed row classes, then store the result in place. rowItems is therefore
 * overwritten by whichever typed view was last requested, and setRowsDataList writes the same
 * field.
 */
package fragments.dynamicForms.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class DynamicFormOptionItem implements Serializable, Cloneable {
    //<editor-fold desc="Private Variables">
    @SerializedName("rowPrototype")
    private Object rowPrototype;
    @SerializedName("rows")
    private ArrayList<? extends Object> rowItems;

    @SerializedName("showProblemCode")
    private String showProblemCode;

    @SerializedName("disableManageRows")
    private String disableManageRows;
    //</editor-fold>

    //<editor-fold desc="Public Variables">
    @SerializedName("cols")
    public ArrayList<DynamicFormColumnItem> columnItems;

    /**
     * Has no SerializedName, so Gson reads it from the JSON key "optionsList" by field name.
     */
    public ArrayList<DynamicFormOptionListItem> optionsList;

    @SerializedName("bold")
    public String bold;
    @SerializedName("italic")
    public String italic;
    @SerializedName("underline")
    public String underline;

    @SerializedName("fontSize")
    public String fontSize;
    //</editor-fold>

    //<editor-fold desc="Public Methods">

    public ArrayList<DynamicFormRowItem> getRowItems() {
        // The first element decides the path. If it is already a DynamicFormRowItem the stored
        // list is returned as is; otherwise the whole list is reparsed into DynamicFormRowItem
        // objects and cached in rowItems. An absent or empty list yields a new empty list that is
        // not stored.
        if (!ListUtil.isValidList(rowItems)) {
            return new ArrayList<>();
        } else if (rowItems.get(0) instanceof DynamicFormRowItem) {
            return (ArrayList<DynamicFormRowItem>) rowItems;
        } else {
            String strFromObj = GsonUtil.getStrFromObj(rowItems);
            Type type = new TypeToken<ArrayList<DynamicFormRowItem>>() {
            }.getType();
            //noinspection unchecked
            rowItems = (ArrayList<? extends Object>) new Gson().fromJson(strFromObj, type);
            return (ArrayList<DynamicFormRowItem>) rowItems;
        }
    }

    /**
     * Applies the same lazy conversion to the single prototype row: null stays null, and any other
     * raw value is parsed into a DynamicFormRowItem and kept.
     */
    public DynamicFormRowItem getRowPrototype() {
        if (rowPrototype instanceof DynamicFormRowItem) {
            return (DynamicFormRowItem) rowPrototype;
        } else if (rowPrototype == null) {
            return null;
        } else {
            String strFromObj = GsonUtil.getStrFromObj(rowPrototype);
            rowPrototype = new Gson().fromJson(strFromObj, DynamicFormRowItem.class);
            return (DynamicFormRowItem) rowPrototype;
        }
    }

    /**
     * Problem rows are a list of lists. The list is reparsed into lists of
     * DynamicFormProblemRowItem unless its first entry is already a list whose first element has
     * that type. A parse failure is logged and returns a new empty list, leaving rowItems
     * unchanged.
     */
    public ArrayList<ArrayList<DynamicFormProblemRowItem>> getRowItemsForProblems() {
        if (!ListUtil.isValidList(rowItems)) {
            return new ArrayList<>();
        } else if (rowItems.get(0) == null || !(rowItems.get(0) instanceof ArrayList)
                || !(((ArrayList<? extends Object>) rowItems.get(0)).get(0) instanceof DynamicFormProblemRowItem)) {
            String strFromObj = GsonUtil.getStrFromObj(rowItems);
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ArrayList<DynamicFormProblemRowItem>>>() {
            }.getType();
            try {
                rowItems = gson.fromJson(strFromObj, type);
            } catch (Exception e) {
                Logger.logException(e);
                return new ArrayList<>();
            }
        }

        //noinspection unchecked
        return (ArrayList<ArrayList<DynamicFormProblemRowItem>>) rowItems;
    }

    public boolean isValidRowsList() {
        return ListUtil.isValidList(rowItems);
    }

    public boolean isValidColumnsList() {
        return ListUtil.isValidList(columnItems);
    }

    public boolean isTextBold() {
        return TextUtils.getBoolFromStr(bold);
    }

    public boolean isTextUnderline() {
        return TextUtils.getBoolFromStr(underline);
    }

    public boolean isTextItalic() {
        return TextUtils.getBoolFromStr(italic);
    }

    /**
     * Returns the parsed fontSize when TextUtils.isPositiveInt accepts it, otherwise 14; for
     * example, "18" gives 18, while null or "abc" give 14.
     */
    public int getFontSize() {
        if (TextUtils.isPositiveInt(fontSize)) {
            return TextUtils.getIntegerValue(fontSize);
        }
        return 14;
    }

    public boolean isValidList() {
        return ListUtil.isValidList(optionsList);
    }

    public ArrayList<DynamicFormOptionListItem> getOptionsList() {
        return isValidList() ? optionsList : new ArrayList<>();
    }

    @Override
    public DynamicFormOptionItem clone() {
        try {
            return (DynamicFormOptionItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Replaces the rows with raw data; the next typed getter reconverts it as needed.
     */
    public void setRowsDataList(ArrayList<Object> rowsDataList) {
        rowItems = rowsDataList;
    }

    public boolean showProblemCode() {
        return TextUtils.getBoolFromStr(showProblemCode);
    }

    public boolean disableManageRows() {
        return TextUtils.getBoolFromStr(disableManageRows);
    }
    //</editor-fold>
}
