/*
 * Ties one table row's inflated view and cross icon to its row model and to the per-column
 * wrappers built for it. updateDataInModel asks each wrapper to flush its widget state and
 * collects the column objects back into the row.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components.inputTable;

import android.view.View;
import android.widget.ImageView;

import fragments.dynamicForms.models.DynamicFormRowItem;

import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class BFInputTableGroupItem {
    public DynamicFormRowItem data;
    public View itemView;
    public ArrayList<BFTableView> views = new ArrayList<>();
    public ImageView imgCross;

    /**
     * Rebuilds columns in the order of views; with no views, data is returned untouched.
     */
    public DynamicFormRowItem updateDataInModel() {
        if (ListUtil.isValidList(views)) {
            if (data.columns != null) {
                data.columns.clear();
            } else {
                data.columns = new ArrayList<>();
            }
            for (BFTableView view : views) {
                view.updateModelValues();
                data.columns.add(view.getDataObj());
            }
        }
        return data;
    }

    public boolean isValidViews() {
        return ListUtil.isValidList(views);
    }
}
