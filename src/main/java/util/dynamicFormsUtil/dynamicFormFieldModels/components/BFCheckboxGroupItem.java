/*
 * Plain holder tying one checkbox row's CheckBox and EditText to its option data.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components;

import android.widget.CheckBox;
import android.widget.EditText;

import fragments.dynamicForms.models.DynamicFormOptionListItem;

public class BFCheckboxGroupItem {
     public CheckBox checkBox;
     public EditText editText;
     public DynamicFormOptionListItem data;
}
