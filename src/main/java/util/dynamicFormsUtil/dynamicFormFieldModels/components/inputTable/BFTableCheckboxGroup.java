/*
 * Wraps a checkbox-column cell. Checkbox/option pairs are added while the row is built.
 * updateModelValues matches them by id against the column's option list and writes each box's
 * state, plus the typed text for options with an input field, into those options before the base
 * class returns the column.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components.inputTable;

import fragments.dynamicForms.models.DynamicFormColComponentOptionListItem;
import fragments.dynamicForms.models.DynamicFormColumnItem;

import java.util.ArrayList;
import java.util.List;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class BFTableCheckboxGroup extends BFTableView {

    private List<BFTableCheckboxGroupItem> options = new ArrayList<>();

    public void addCheckbox(BFTableCheckboxGroupItem data) {
        options.add(data);
    }

    public List<BFTableCheckboxGroupItem> getOptions() {
        return options;
    }

    public boolean isValidOptionsList(){
        return ListUtil.isValidList(options);
    }

    @Override
    public DynamicFormColumnItem updateModelValues() {
        // Nothing is written unless the column has a non-empty option list and at least one
        // checkbox was added.
        if (isValidDataObj() && (getDataObj().component != null) && getDataObj().component.isValidOptionsObj() &&
                ListUtil.isValidList(options)) {
            ArrayList<DynamicFormColComponentOptionListItem> optionsList = getDataObj().component.options.getOptionsList();
            for (DynamicFormColComponentOptionListItem option : optionsList) {
                for (BFTableCheckboxGroupItem checkboxViews : options) {
                    // The first checkbox with the same id wins; an option with no such checkbox
                    // keeps its previous model and textboxVal.
                    if (TextUtils.areTwoStringEqual(checkboxViews.data.id, option.id)) {
                        boolean isChecked = checkboxViews.checkBox.isChecked();
                        option.model = TextUtils.getStrForBool(isChecked);
                        // Text is kept only for a ticked option that has an input field; otherwise
                        // it is cleared to an empty string.
                        option.textboxVal = option.hasInputField() && isChecked ?
                                TextUtils.getFieldText(checkboxViews.editText) : "";
                        break;
                    }
                }
            }
        }
        return super.updateModelValues();
    }
}
