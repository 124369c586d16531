/*
 * Ties one Android CheckBox, plus an optional EditText, to the first entry of the element's option
 * list. updateModelValues writes the ticked state into that entry. When the entry has a text field
 * and the box is ticked, it also writes the typed text, then defers to BFView. getScore adds that
 * entry's defaultScore to the inherited score.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components;

import android.widget.CheckBox;
import android.widget.EditText;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import fragments.dynamicForms.models.DynamicFormElementModel;
import fragments.dynamicForms.models.DynamicFormOptionListItem;

import util.utilities.TextUtils;

public class BFCheckbox extends BFView {
    public EditText editText;
    @JsonProperty("description")
    private String description; //description for check box
    @JsonIgnore
    CheckBox checkBox;

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public DynamicFormElementModel updateModelValues() {
        if(isValidDataObj()) {
            if(checkBox != null)
                ((DynamicFormOptionListItem) dataObj.getOptionsList().get(0)).model = TextUtils.getStrForBool(checkBox.isChecked());
            // Typed text is kept only when the option has a text field and the box is ticked;
            // otherwise it is saved as an empty string.
            String checkBoxText = ((DynamicFormOptionListItem) getDataObj().getOptionsList().get(0)).hasTextField() && checkBox.isChecked() ? TextUtils.getFieldText(editText) : "";
            ((DynamicFormOptionListItem) dataObj.getOptionsList().get(0)).textboxVal = checkBoxText;
        }
        return super.updateModelValues();
    }

    @Override
    public int getScore() {
        int finalScore = super.getScore();

        // The option's score counts only when the box is ticked, isDataValid passes and the option
        // list is valid; otherwise the inherited score is returned unchanged.
        if(checkBox != null && checkBox.isChecked() && this.isDataValid() && dataObj.isValidOptionList())
            finalScore += ((DynamicFormOptionListItem) dataObj.getOptionsList().get(0)).defaultScore;
        return finalScore;
    }
}
