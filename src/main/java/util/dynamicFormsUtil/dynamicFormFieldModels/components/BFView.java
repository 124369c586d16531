/*
 * Base for dynamic form element views, wrapping the element model that subclasses read from and
 * write back to. Jackson picks the subclass from the "type" property already present in the JSON,
 * and visible=true keeps that property available to ordinary deserialization too. The defaults
 * here leave the model unchanged on save, score 0 and always report valid data, so subclasses
 * override only what they need, usually calling these base versions first.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import fragments.dynamicForms.models.DynamicFormElementModel;

import util.dynamicFormsUtil.dynamicFormFieldModels.BFDatePicker;
import util.dynamicFormsUtil.dynamicFormFieldModels.BFRadioGroupRatings;
import util.dynamicFormsUtil.dynamicFormFieldModels.BFSectionBreak;
import util.dynamicFormsUtil.dynamicFormFieldModels.BFSwitch;
import util.dynamicFormsUtil.dynamicFormFieldModels.BFTextView;
import util.dynamicFormsUtil.dynamicFormFieldModels.BFTimePicker;

@JsonTypeInfo(use= JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.EXISTING_PROPERTY, property="type", visible = true)
@JsonSubTypes({
        @JsonSubTypes.Type(value=BFTextView.class, name="textView"),
        @JsonSubTypes.Type(value=BFEditText.class, name="editText"),
        @JsonSubTypes.Type(value=BFCheckbox.class, name="checkbox"),
        @JsonSubTypes.Type(value=BFCheckboxGroup.class, name="checkboxGroup"),
        @JsonSubTypes.Type(value=BFRadioGroup.class, name="radioGroup"),
        @JsonSubTypes.Type(value=BFRadioGroupRatings.class, name="radioGroupRatings"),
        @JsonSubTypes.Type(value=BFDropDownList.class, name="dropDownList"),
        @JsonSubTypes.Type(value=BFDatePicker.class, name="datePicker"),
        @JsonSubTypes.Type(value=BFTimePicker.class, name="timePicker"),
        @JsonSubTypes.Type(value=BFSwitch.class, name="switch"),
        @JsonSubTypes.Type(value=BFSectionBreak.class, name="sectionBreak")
})
public class BFView {
    public DynamicFormElementModel dataObj;

    // Returns "" when no model is attached, so callers need not check for null.
    public String getViewType() {
        return dataObj != null ? dataObj.getType() : "";
    }

    public String getElementType() {
        return dataObj != null ? dataObj.getElementType() : "";
    }

    public void setDataObj(DynamicFormElementModel dataObj) {
        this.dataObj = dataObj;
    }

    public DynamicFormElementModel getDataObj() {
        return dataObj;
    }

    // Subclasses write their view state into the model first and then return this result.
    public DynamicFormElementModel updateModelValues() {
        return getDataObj();
    }

    protected boolean isValidDataObj() {
        return dataObj != null;
    }

    // False when no model is attached; otherwise the model's hidden flag decides.
    public boolean isHiddenItem() {
        return isValidDataObj() && dataObj.isElementHidden();
    }

    // Base score that the radio subclasses start from before adding their own.
    public int getScore() { return 0; }

    // The base class has nothing to check, so it always reports true.
    public boolean isDataValid() {
        return true;
    }
}
