package fragments.AWV.utils;

import android.text.InputFilter;
import android.text.Spanned;

import util.utilities.TextUtils;

/**
 * Lets a numeric field hold only whole numbers from min to max. A number still shorter than min
 * is let through, so that min can be reached by typing more digits.
 */
public class InputFilterMinMax implements InputFilter {

    private final int min;
    private final int max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * A min that is not a whole number counts as 0; such a max sets no upper limit.
     */
    public InputFilterMinMax(String min, String max) {
        this(TextUtils.getIntegerValue(min), TextUtils.isDigitOnly(max) ? TextUtils.getIntegerValue(max) : Integer.MAX_VALUE);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        try {
            int value = Integer.parseInt(result);
            if (value <= max && (value >= min || result.length() < String.valueOf(min).length())) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a whole number: the edit is refused
        }
        return "";
    }
}
