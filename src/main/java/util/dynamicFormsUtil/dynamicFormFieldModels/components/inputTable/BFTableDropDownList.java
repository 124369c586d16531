/*
 * Drives a dropdown cell. The caller hands over the spinner and clear icon, then
 * setMaterialSpinner wires them, fills the spinner from the column's options and preselects the
 * stored value. The chosen option lives in selectedItem: the adapter callback sets it, the clear
 * icon resets it, and updateModelValues turns it into the column's model id.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components.inputTable;

import android.text.Editable;
import android.view.View;
import android.widget.ImageView;

import fragments.dynamicForms.models.DynamicFormColComponentOptionListItem;
import fragments.dynamicForms.models.DynamicFormColumnItem;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class BFTableDropDownList extends BFTableView {
    public MaterialSpinner materialSpinner;
    private ImageView crossImage;
    private DynamicFormColComponentOptionListItem selectedItem;

    public void setCrossImage(ImageView imageBtn) {
        this.crossImage = imageBtn;
    }

    /**
     * Must run after setSpinner and setCrossImage. With no spinner, only the clear icon is wired
     * and no list is loaded.
     */
    public void setMaterialSpinner() {
        if (crossImage != null) {
            // Clearing resets both the remembered choice and the shown text, so a later
            // updateModelValues writes an empty model.
            crossImage.setOnClickListener(v -> {
                selectedItem = null;
                materialSpinner.setText("");
                materialSpinner.clearFocus();
            });
        }

        if (materialSpinner != null) {
            // Shows the clear icon only while the spinner displays text, so it appears after a
            // pick or preselection and hides after clearing.
            materialSpinner.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().isEmpty()) {
                        if (crossImage != null) {
                            crossImage.setVisibility(View.GONE);
                        }
                    } else {
                        if (crossImage != null) {
                            crossImage.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            ArrayList<DynamicFormColComponentOptionListItem> mData = new ArrayList<>();
            if (isValidDataObj() && (getDataObj().component != null) && getDataObj().component.isValidOptionsObj() &&
                    getDataObj().component.options.isOptionsListValid()) {
                mData.addAll(getDataObj().component.options.getOptionsList());
            }
            if (ListUtil.isValidList(mData)) {
                SpinnerUtil.setSpinnerAdapter(materialSpinner.getContext(), materialSpinner, SpinnerUtil.getSpinnerData(mData),
                        item -> selectedItem = (DynamicFormColComponentOptionListItem) item.dataItem);
                // The stored model wins over _default. For example, an empty model with _default
                // "b" preselects the option whose id is "b"; a value that matches no id leaves
                // nothing selected.
                String selectedVal = TextUtils.isValidValues(getDataObj().model) ? getDataObj().model :
                        (TextUtils.isValidValues(getDataObj()._default) ? getDataObj()._default : "");
                if (TextUtils.isValidValues(selectedVal)) {
                    for (DynamicFormColComponentOptionListItem listItem : mData) {
                        if (TextUtils.areTwoStringEqual(listItem.id, selectedVal)) {
                            selectedItem = listItem;
                            SpinnerUtil.setSpinnerDefaultData(materialSpinner, listItem.toString());
                            break;
                        }
                    }
                }
            }
        }
    }

    public void setSpinner(MaterialSpinner materialSpinner) {
        this.materialSpinner = materialSpinner;
    }

    @Override
    public DynamicFormColumnItem updateModelValues() {
        if (isValidDataObj()) {
            // Stores the option id, not its display text; with no selection the model becomes an
            // empty string.
            if (selectedItem == null) {
                getDataObj().model = "";
            } else {
                getDataObj().model = selectedItem.id;
            }
        }
        return super.updateModelValues();
    }

}
