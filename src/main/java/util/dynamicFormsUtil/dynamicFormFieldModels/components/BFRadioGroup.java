/*
 * Keeps a single-choice radio element's view items and, on save, copies each button's checked
 * state, the chosen value and any attached text back into the matching option models, matched by
 * id. getScore adds the score of the checked option to the base score.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components;

import android.widget.RadioGroup;

import fragments.dynamicForms.models.DynamicFormElementModel;
import fragments.dynamicForms.models.DynamicFormOptionListItem;

import java.util.ArrayList;
import java.util.List;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class BFRadioGroup extends BFView {
    public RadioGroup radioGroup;

    private List<BFRadioGroupItem> options = new ArrayList<>();

    public List<BFRadioGroupItem> getOptions() {
        return options;
    }

    public boolean isValidOptionsList() {
        return ListUtil.isValidList(options);
    }

    public void addRadioButton(BFRadioGroupItem item) {
        options.add(item);
    }

    @Override
    public DynamicFormElementModel updateModelValues() {
        // Model options with no view item of the same id are left as they are; each view item's
        // data must be set, since its id is read without a null check.
        if(isValidDataObj() && getDataObj().isValidOptionList() && ListUtil.isValidList(options)) {
            for (DynamicFormOptionListItem obj : getDataObj().getOptionsObj().optionsList) {
                for (BFRadioGroupItem item : options) {
                    if (TextUtils.areTwoStringEqual(item.data.id, obj.id)) {
                        boolean isChecked = item.radioButton.isChecked();
                        // The element's model value is set from the checked option only; with no
                        // option checked, it keeps whatever value it had before.
                        obj.model = TextUtils.getStrForBool(isChecked);
                        if(isChecked)
                            getDataObj().setModelValue(obj.value);
                        // Text is kept only for a checked option that has a text field; every
                        // other option's text is cleared to "".
                        obj.textboxVal = obj.hasTextField() && isChecked ? TextUtils.getFieldText(item.editText): "";
                        break;
                    }
                }
            }
        }
        return super.updateModelValues();
    }

    @Override
    public int getScore() {
        int score = super.getScore();
        if(isValidOptionsList()) {
            for(BFRadioGroupItem item: getOptions()) {
                if(item.radioButton != null && item.radioButton.isChecked() && item.data !=null && item.data.defaultScore != 0) {
                    score += item.data.defaultScore;
                    break;
                }
            }
        }
        return score;
    }
}
