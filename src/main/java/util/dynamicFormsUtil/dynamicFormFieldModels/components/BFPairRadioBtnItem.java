/*
 * Plain holder pairing one RadioButton with the column data it stands for.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components;

import android.widget.RadioButton;

import fragments.dynamicForms.models.DynamicFormColumnItem;

public class BFPairRadioBtnItem {
    public RadioButton radioButton;
    public DynamicFormColumnItem columnData;
}
