/*
 * Holds one problem row's views and its list of name/model entries. updateDataInModel reads the
 * autocomplete, the code field and the spinner, writes them into the destination, code and status
 * entries and returns the same list, which is what the group saves.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import fragments.dynamicForms.models.DynamicFormProblemRowItem;

import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;

public class BFProblemsGroupItem {
    public View itemView;
    public EditText etCode;
    public AutoCompleteTextView autoCompleteTextView;
    public MaterialSpinner spStatus;
    public ImageView imgCross;
    public ArrayList<DynamicFormProblemRowItem> data;

    public ArrayList<DynamicFormProblemRowItem> updateDataInModel() {
        // A missing view counts as an empty value, so that entry's model is set to "" rather than
        // left unchanged.
        String destinationModel = autoCompleteTextView != null ? autoCompleteTextView.getText().toString() : "";
        String codeModel = etCode != null ? TextUtils.getFieldText(etCode) : "";
        String statusModel = spStatus != null ? spStatus.getSelectedText() : "";
        setFieldNameInList(BFProblemsGroup.DESTINATION, destinationModel);
        setFieldNameInList(BFProblemsGroup.CODE_NAME, codeModel);
        setFieldNameInList(BFProblemsGroup.STATUS_NAME, statusModel);
        return data;
    }

    /**
     * Every entry with a matching name is updated, not only the first; an invalid list or empty
     * name changes nothing.
     */
    private void setFieldNameInList(String name, String model) {
        if(ListUtil.isValidList(data) && TextUtils.isValidValues(name)) {
            for(DynamicFormProblemRowItem item: data) {
                if(TextUtils.areTwoStrEqIgnore(item.name, name)) {
                    item.model = model;
                }
            }
        }
    }
}
