/*
 * Form view holding two TextViews, one for a title and one for body text.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components;

import android.widget.TextView;

public class BFContent extends BFView {
    public TextView contentTitle;
    public TextView contentText;
}
