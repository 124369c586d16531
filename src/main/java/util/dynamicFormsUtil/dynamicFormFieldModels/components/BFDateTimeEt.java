/*
 * Binds an EditText to a form element whose mode is marked as date or time. updateModelValues
 * copies the field's text into the data object, and isDataValid checks that text.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components;

import android.widget.EditText;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import fragments.dynamicForms.models.DynamicFormElementModel;

import util.utilities.TextUtils;

public class BFDateTimeEt extends BFView {

    @JsonProperty("mode")
    private int mode; //0: Date, 1: Time;

    @JsonIgnore
    EditText editText;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    @Override
    public DynamicFormElementModel updateModelValues() {
        if( editText != null)
            dataObj.setModelValue(TextUtils.getEditTextString(editText));
        return super.updateModelValues();
    }

    @Override
    public boolean isDataValid() {
        boolean isValid = super.isDataValid();
        if(editText != null && isValidDataObj()){

            // Text that passes isValidEtString makes the result true whatever the inherited check
            // said; otherwise it turns false only for a required element.
            if(TextUtils.isValidEtString(editText)) {
                isValid = true;
            } else {
                if(getDataObj().getRequired())
                    isValid = false; //false, cause it's not valid
            }
        }

        // On failure the field takes focus so the user is taken to the input that needs fixing.
        if(!isValid)
            editText.requestFocus();
        return isValid;
    }
}
