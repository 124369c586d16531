/*
 * Form view whose only addition to BFView is one label TextView.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components;

import android.widget.TextView;

public class BFLabelText extends BFView {
    public TextView textLabel;
}
