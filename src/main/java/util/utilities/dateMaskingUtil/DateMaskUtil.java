/*
 * Attaches an input-mask listener built from Constants.DATE_MASK to a date EditText and pre-fills
 * the field with a default date only when that date is usable.
 */
package util.utilities.dateMaskingUtil;

import android.widget.EditText;

import com.redmadrobot.inputmask.MaskedTextChangedListener;

import org.jetbrains.annotations.NotNull;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;

public class DateMaskUtil {

    public static void setMaskListener(EditText numberEditText, String defaultDate) {
        final MaskedTextChangedListener listener = new MaskedTextChangedListener(
                Constants.DATE_MASK,
                false,
                numberEditText,
                null,
                new MaskedTextChangedListener.ValueListener() {
                    @Override
                    public void onTextChanged(boolean maskFilled, @NotNull final String extractedValue) {

                    }
                }
        );
        numberEditText.addTextChangedListener(listener);
        numberEditText.setOnFocusChangeListener(listener);
        // The default text is set after the listener is attached, so it passes through the mask as
        // well.
        setDefaultData(numberEditText, defaultDate);
    }

    public static void setDefaultData(EditText numberEditText, String defaultDate) {
        // A default rejected by TextUtils.isValidValues or by DateTimeUtil.isDateValid with
        // MM/dd/yyyy leaves the field untouched instead of clearing it.
        if (TextUtils.isValidValues(defaultDate) && DateTimeUtil.isDateValid(defaultDate, "MM/dd/yyyy")) {
            //Has existing data, set it
            numberEditText.setText(defaultDate);
        }
    }


}
