/*
 * Holds a group of checkbox rows, each pairing a CheckBox and EditText with one option item, and
 * maps their state back onto the element's option list. updateModelValues matches each option in
 * the data object to the row with the same id, then calls BFView. getScore starts from BFView's
 * score and adds the defaultScore of every ticked row.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components;

import fragments.dynamicForms.models.DynamicFormElementModel;
import fragments.dynamicForms.models.DynamicFormOptionListItem;

import java.util.ArrayList;
import java.util.List;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class BFCheckboxGroup extends BFView {
    private List<BFCheckboxGroupItem> options = new ArrayList<>();

    public void addCheckbox(BFCheckboxGroupItem checkBox) {
        this.options.add(checkBox);
    }

    public List<BFCheckboxGroupItem> getOptions() {
        return options;
    }

    public boolean isValidOptionsList() {
        return ListUtil.isValidList(options);
    }


    @Override
    public DynamicFormElementModel updateModelValues() {

        if(isValidDataObj() && getDataObj().isValidOptionList() && ListUtil.isValidList(options)) {

            for (DynamicFormOptionListItem item : getDataObj().getOptionsObj().optionsList) {
                for( int i = 0; i < options.size() ; i++) {
                    BFCheckboxGroupItem itm = options.get(i);
                    // Rows are matched by id, not by position; an option with no matching row
                    // keeps its previous model and text values.
                    if(!TextUtils.areTwoStringEqual(itm.data.id, item.id)) continue;
                    boolean isSelected = itm.checkBox.isChecked() ;


                    item.model = TextUtils.getStrForBool(isSelected);
                    // Text is kept only for a selected option that has a text field; otherwise it
                    // is cleared to an empty string.
                    String textBoxVal = item.hasTextField() && isSelected ? TextUtils.getFieldText(itm.editText) : "";
                    item.textboxVal = textBoxVal;
                    break;
                }

            }
        }

        return super.updateModelValues();
    }


    @Override
    public int getScore() {
        int finalScore = super.getScore();

        if(isValidOptionsList()) {
            for (BFCheckboxGroupItem item : getOptions()) {
                if (item.checkBox != null && item.checkBox.isChecked())
                    if (item.data != null && item.data.defaultScore != 0)
                        finalScore += item.data.defaultScore;

            }
        }
        return finalScore;
    }
}
