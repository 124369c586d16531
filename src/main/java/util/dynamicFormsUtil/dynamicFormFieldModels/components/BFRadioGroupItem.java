/*
 * One radio option: its button, an optional text field, and the option data whose id links it to
 * the model.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components;

import android.widget.EditText;
import android.widget.RadioButton;

import fragments.dynamicForms.models.DynamicFormOptionListItem;

public class BFRadioGroupItem {
    public RadioButton radioButton;
    public EditText editText;
    public DynamicFormOptionListItem data;
}
