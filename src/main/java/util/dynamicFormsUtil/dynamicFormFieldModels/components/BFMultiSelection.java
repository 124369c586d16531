/*
 * Lets the user pick several options for a form element through a search dialog, opened by tapping
 * the field or its floating-label layout. setListeners wires both tap targets and loads any
 * options already stored in the model. For that reason setEditText, setParentLayout and the data
 * object should be set before it. setFragment must also be called, or taps do nothing. The current
 * selection is shown as joined text in the EditText and written back to the model by
 * updateModelValues.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.annotation.JsonIgnore;

import fragments.dynamicForms.models.DynamicFormElementModel;
import fragments.dynamicForms.models.DynamicFormOptionListItem;

import java.util.ArrayList;

import util.dynamicFormsUtil.FormBuilder;
import util.utilities.FloatLabeledEditText;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.appDialog.SearchUtil;
import util.utilities.appDialog.SearchUtilDataItem;
import util.utilities.listAdapterUtil.ListUtil;

public class BFMultiSelection extends BFView {

    FloatLabeledEditText parentLayout;
    @JsonIgnore
    EditText editText;
    /**
     * Working list of chosen options; each dialog result replaces its contents rather than merging
     * into them.
     */
    private ArrayList<DynamicFormOptionListItem> selectedOptions = new ArrayList<>();
    private Fragment fragmentInstance;

    public EditText getEditText() {
        return editText;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setParentLayout(FloatLabeledEditText parentLayout) {
        this.parentLayout = parentLayout;
    }

    public void setListeners() {
        if(this.parentLayout != null)
            this.parentLayout.setOnClickListener(onClickListener);

        if(this.editText != null)
            this.editText.setOnClickListener(onClickListener);

        if(isValidDataObj() && ListUtil.isValidList(((DynamicFormElementModel)getDataObj()).getOptionsFromModel())) {
            selectedOptions.addAll(FormBuilder.getClonedOptionsObj(((DynamicFormElementModel) getDataObj()).getOptionsFromModel()));
            setSelectedOptionsText();
        }
    }

    private void setSelectedOptionsText() {
        // Joins each option's "text" key into one string; only a result accepted by
        // TextUtils.isValidValues is written, so otherwise the EditText keeps its current text.
        String data = ListUtil.getListByKeySeparator(selectedOptions, "text");
        if(TextUtils.isValidValues(data)) {
            if(editText != null)
                editText.setText(data);
        }
    }

    /******************** Listener handling ********************/
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without a data object or fragment the tap is ignored; an element without a valid
            // option list shows a "No Values" toast instead of opening the dialog.
            if(getDataObj() != null && fragmentInstance != null) {
                if(((DynamicFormElementModel)getDataObj()).isValidOptionList()) {
                    SearchUtil.getInstance().loadSearchDialog(fragmentInstance, getDataForOptions(), null, false, true,  (tagModelList, selectedTagsList) -> {

                        selectedOptions.clear();
                        selectedOptions.addAll(FormBuilder.getClonedOptionsObj(tagModelList));

                        // The EditText is refreshed 400 ms later through a Handler on the calling
                        // thread's looper, not at once.
                        new Handler().postDelayed(() -> {
                            setSelectedOptionsText();

                        }, 400);

                    });
                } else {
                    ToastUtil.getInstance().showToast(v.getContext(),"No Values", true);
                }
            }
        }
    };

    private SearchUtilDataItem getDataForOptions() {
        // The dialog receives the element label, the full option list and the current selection
        // passed through getClonedOptionsObj, which it uses as the preselected entries.
        return new SearchUtilDataItem(((DynamicFormElementModel) getDataObj()).getLabel(), getOptionsList(), getSelectedOptions());
    }

    private ArrayList<DynamicFormOptionListItem> getOptionsList() {
        if (getDataObj() != null && ((DynamicFormElementModel)getDataObj()).isValidOptionList())
            return ((DynamicFormElementModel)getDataObj()).getOptionsList();

        return new ArrayList<>();
    }

    private ArrayList<?> getSelectedOptions() {
        return FormBuilder.getClonedOptionsObj(selectedOptions);
    }

    public void setFragment(Fragment fragment) {
        fragmentInstance = fragment;
    }

    @Override
    public DynamicFormElementModel updateModelValues() {
        if(isValidDataObj()) {
            // An empty selection is stored as a null model rather than an empty list.
            if(ListUtil.isValidList(selectedOptions))
                getDataObj().setModel(selectedOptions);
            else
                getDataObj().setModel(null);
        }
        return super.updateModelValues();
    }
}
