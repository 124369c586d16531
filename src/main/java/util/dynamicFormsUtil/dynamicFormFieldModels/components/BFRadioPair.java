/*
 * Holds rows of radio choices, one row per model row, each with its own columns. On save, every
 * model row gets the value of its checked column, matched by id; getScore adds one column score
 * per row to the base.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components;

import fragments.dynamicForms.models.DynamicFormElementModel;
import fragments.dynamicForms.models.DynamicFormRowItem;

import java.util.ArrayList;
import java.util.List;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class BFRadioPair extends BFView {
    private List<BFRadioPairItem> options = new ArrayList<>();

    public List<BFRadioPairItem> getOptions() {
        return options;
    }

    public void addRadioPairItem(BFRadioPairItem item) {
        options.add(item);
    }

    public boolean isValidOptionsList() {
        return ListUtil.isValidList(options);
    }

    @Override
    public DynamicFormElementModel updateModelValues() {
        // A model row with a matching view row gets the first checked column's value, or "" when
        // no column is checked; unmatched rows are untouched.
        if(isValidDataObj() && getDataObj().isValidOptionObject() && getDataObj().getOptionsObj().isValidRowsList()) {
            for (DynamicFormRowItem obj: getDataObj().getOptionsObj().getRowItems()) {
                for(BFRadioPairItem item: options) {
                    // Each view row's data must be set, because its id is read without a null
                    // check.
                    if(TextUtils.areTwoStringEqual(item.data.id, obj.id)) {
                        String model = "";
                        for(BFPairRadioBtnItem columnItem: item.getColumns()) {
                            if(columnItem.radioButton.isChecked()) {
                                model = columnItem.columnData.value;
                                break;
                            }
                        }
                        obj.model = model;
                        break;
                    }
                }
            }
        }
        return super.updateModelValues();
    }

    @Override
    public int getScore() {
        // Each row contributes its first checked column with a non-zero score, e.g. two rows with
        // checked columns scored 2 and 1 add 3 to the base.
        int score = super.getScore();
        if(isValidOptionsList()) {
            for(BFRadioPairItem item: getOptions()) {
                if(item.isValidColumns()) {
                    for (BFPairRadioBtnItem columnItem : item.getColumns()) {
                        if (columnItem.radioButton != null && columnItem.radioButton.isChecked() && columnItem.columnData != null && columnItem.columnData.defaultScore != 0) {
                            score += columnItem.columnData.defaultScore;
                            break;
                        }
                    }
                }
            }
        }
        return score;
    }
}
