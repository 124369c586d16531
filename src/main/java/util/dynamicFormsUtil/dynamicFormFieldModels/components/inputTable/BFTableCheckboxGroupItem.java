/*
 * Pairs one checkbox, and the text field beside it when its option takes input, with that option's
 * model.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components.inputTable;

import android.widget.CheckBox;
import android.widget.EditText;

import fragments.dynamicForms.models.DynamicFormColComponentOptionListItem;

public class BFTableCheckboxGroupItem {
    public CheckBox checkBox;
    public EditText editText;
    public DynamicFormColComponentOptionListItem data;
}
