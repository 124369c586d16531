/*
 * One row of a radio-pair element: its radio group, the column buttons in the order they were
 * added, and the row data whose id links the row to its model row. getColumns returns the live
 * list, so callers see later additions.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components;

import android.widget.RadioGroup;

import fragments.dynamicForms.models.DynamicFormRowItem;

import java.util.ArrayList;
import java.util.List;

import util.utilities.listAdapterUtil.ListUtil;

public class BFRadioPairItem {
    public RadioGroup radioGroup;
    private List<BFPairRadioBtnItem> options = new ArrayList<>();
    public DynamicFormRowItem data;

    public void addRadioBtnPairItem(BFPairRadioBtnItem item) {
        options.add(item);
    }

    public List<BFPairRadioBtnItem> getColumns() {
        return options;
    }

    public boolean isValidColumns() {
        return ListUtil.isValidList(options);
    }
}
