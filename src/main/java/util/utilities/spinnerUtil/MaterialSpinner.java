package util.utilities.spinnerUtil;

import android.content.Context;
import android.util.AttributeSet;

import util.materialBetterSpinner.MaterialBetterSpinner;

/**
 * The app's drop-down field; the selection is read back as the shown text.
 */
public class MaterialSpinner extends MaterialBetterSpinner {

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getSelectedText() {
        return getText().toString();
    }
}
