/*
 * Connects a MaterialSpinner and an optional clear (cross) image to a single-choice form element.
 * setMaterialSpinner should run after setSpinner, setCrossImage and the data object are set. It
 * wires the clear button and shows or hides the cross as the spinner text changes. It also fills
 * the adapter from the option list and restores a preselected option from the model string. The
 * choice lives in selectedItem, and updateModelValues stores its id, or an empty string when
 * nothing is chosen.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components;

import android.text.Editable;
import android.view.View;
import android.widget.ImageView;

import fragments.dynamicForms.models.DynamicFormElementModel;
import fragments.dynamicForms.models.DynamicFormOptionListItem;

import listener.inputField.InputTextWatcher;

import util.utilities.TextUtils;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class BFDropDownList extends BFView {

    public MaterialSpinner materialSpinner;
    private ImageView crossImage;
    /**
     * Current choice; null means nothing is picked, which updateModelValues saves as an empty
     * model.
     */
    private DynamicFormOptionListItem selectedItem;

    public void setCrossImage(ImageView imageBtn) {
        this.crossImage = imageBtn;
    }


    /******************** Listener handling ********************/

    public void setMaterialSpinner() {
        if(this.crossImage != null) {
            crossImage.setOnClickListener(view -> {
                // Setting the spinner text to empty also fires the watcher below, which then hides
                // the cross image.
                selectedItem = null;
                materialSpinner.setText("");
                materialSpinner.clearFocus();

            });
        }

        if(this.materialSpinner != null) {
            materialSpinner.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if(s.toString().isEmpty()) {
                        if(BFDropDownList.this.crossImage != null)
                            BFDropDownList.this.crossImage.setVisibility(View.GONE);
                    } else {
                        if(BFDropDownList.this.crossImage != null)
                            BFDropDownList.this.crossImage.setVisibility(View.VISIBLE);
                    }
                }
            });

            if(isValidDataObj()) {
                SpinnerUtil.setSpinnerAdapter(this.materialSpinner.getContext(), this.materialSpinner, SpinnerUtil.getSpinnerData(getDataObj().getOptionsList()), item -> {
                    selectedItem = (DynamicFormOptionListItem) item.dataItem;
                });
            }

            // The model string holds an option id; for example a model of "2" selects the option
            // whose id is "2" and shows that item's toString() in the spinner.
            if(TextUtils.isValidValues(getDataObj().getModelString())) {
                String defaultValue = getDataObj().getModelString();
                if (getDataObj().isValidOptionList()) {
                    selectedItem = getDataObj().getOptionItemFromId(defaultValue);
                    if(selectedItem != null)
                        SpinnerUtil.setSpinnerDefaultData(materialSpinner, selectedItem.toString());
                }
            }

        }
    }

    public void setSpinner(MaterialSpinner materialSpinner) {
        this.materialSpinner = materialSpinner;
    }

    @Override
    public DynamicFormElementModel updateModelValues() {
        if(isValidDataObj()) {
            if(selectedItem == null)
                getDataObj().setModel("");
            else
                getDataObj().setModel(selectedItem.id);
        }
        return super.updateModelValues();
    }
}
