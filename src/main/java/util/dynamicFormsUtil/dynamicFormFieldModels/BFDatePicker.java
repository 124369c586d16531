package util.dynamicFormsUtil.dynamicFormFieldModels;

import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFView;

/**
 * A form element the JSON may name; it adds no fields or behaviour to BFView.
 */
public class BFDatePicker extends BFView {

}
