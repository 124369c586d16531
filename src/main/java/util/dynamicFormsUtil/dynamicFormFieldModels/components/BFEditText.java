/*
 * Binds a free-text EditText to a form element. updateModelValues copies the field's text into the
 * data object, and isDataValid validates it.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components;

import android.widget.EditText;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import fragments.dynamicForms.models.DynamicFormElementModel;

import util.utilities.TextUtils;
import util.utilities.Util;

public class BFEditText extends BFView {

    @JsonProperty("mode")
    private int mode;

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
            String mailType = "email";
            // Filled fields of type "email" must also pass Util.isValidMail; other filled fields
            // keep the inherited result, while an empty field fails only when the element is
            // required.
            if(TextUtils.isValidEtString(editText)) { //Handling, special edittext cases
                if(TextUtils.areTwoStringEqual(getDataObj().getType(), mailType) && !Util.isValidMail(TextUtils.getEditTextString(editText)))
                    isValid = false;
            } else {
                if(getDataObj().getRequired())
                    isValid = false; //false, cause it's not valid
            }
        }

        // Focusing the failing field takes the user to the input that needs correcting.
        if(!isValid)
            editText.requestFocus();
        return isValid;
    }
}
