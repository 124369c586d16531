/*
 * Wraps a text-style cell around an EditText. updateModelValues copies the typed text into the
 * column model. isDataValid rejects a malformed email or an empty required field, and moves focus
 * to the field when it does.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components.inputTable;

import android.widget.EditText;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import fragments.dynamicForms.models.DynamicFormColumnItem;

import util.utilities.TextUtils;
import util.utilities.Util;

public class BFTableEditText extends BFTableView {

    /**
     * Jackson skips the widget but serializes mode under the name "mode".
     */
    @JsonIgnore
    EditText editText;
    @JsonProperty("mode")
    private int mode;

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
    public DynamicFormColumnItem updateModelValues() {
        if (editText != null) {
            dataObj.setModelValue(TextUtils.getEditTextString(editText));
        }
        return super.updateModelValues();
    }

    @Override
    public boolean isDataValid() {
        // Invalid in two cases. The first: text is present, inputType equals TYPE_EMAIL exactly,
        // and Util.isValidMail rejects the text. The second: the field is empty and the column's
        // component is required.
        boolean isValidData = super.isDataValid();
        if (editText != null && isValidDataObj() &&
                (TextUtils.isValidEtString(editText)
                        ? (TextUtils.areTwoStringEqual(getDataObj().inputType, BFTableInputGroup.TYPE_EMAIL) &&
                        !Util.isValidMail(TextUtils.getEditTextString(editText)))
                        : (getDataObj().component != null && getDataObj().component.isRequired()))) {
            isValidData = false;
        }
        if (!isValidData) {
            editText.requestFocus();
        }
        return isValidData;
    }
}
