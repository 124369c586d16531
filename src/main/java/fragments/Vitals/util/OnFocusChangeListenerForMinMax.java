/*
 * Checks an EditText's whole-number entry against an inclusive range when the field loses focus,
 * and puts an error on the field when the number falls outside it.
 */
package fragments.Vitals.util;

import android.view.View;
import android.widget.EditText;

import util.utilities.TextUtils;

public class OnFocusChangeListenerForMinMax implements View.OnFocusChangeListener {

    private int min;
    private int max;

    private String mErrorText;

    public OnFocusChangeListenerForMinMax(
            int min, int max, String errorText) {
        this.min = min;
        this.max = max;

        mErrorText = errorText;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && view != null && view instanceof EditText && TextUtils.isValidValues(((EditText) view).getText().toString())) {
            String value = ((EditText) view).getText().toString();

            // The bounds are inclusive: with min 30 and max 250, entries of 30 and 250 pass and
            // 251 sets the error. The error format gets min and max as strings, so its two
            // placeholders take min first and then max.
            if (Integer.valueOf(value) < min || Integer.valueOf(value) > max)
                ((EditText) view).setError(String.format(mErrorText, min + "", max + ""), null);
        }
    }
}
