/*
 * Base wrapper for one table cell, holding its column model. By default it writes nothing back and
 * reports valid data, so subclasses update the model from their widgets and then call super.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components.inputTable;

import fragments.dynamicForms.models.DynamicFormColumnItem;

public class BFTableView {

    DynamicFormColumnItem dataObj;

    public String getViewType() {
        return this.dataObj != null ? this.dataObj.type : "";
    }

    public String getElementType(){
        return this.dataObj != null ? this.dataObj.inputType : "";
    }

    public void setDataObj(DynamicFormColumnItem dataObj) {
        this.dataObj = dataObj;
    }

    public DynamicFormColumnItem getDataObj() {
        return dataObj;
    }

    public DynamicFormColumnItem updateModelValues(){
        return getDataObj();
    }

    protected boolean isValidDataObj() {
        return dataObj != null;
    }

    public boolean isDataValid(){
        return true;
    }
}
