package util.utilities.inputUtil;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * Accepts digits and one decimal point but no sign, and limits how many digits may follow the
 * point.
 */
public class DecimalValueFilter extends DigitsKeyListener {

    /**
     * Read on every keystroke, so setDigits applies to the next edit.
     */
    private int digits = 2;//Default digits are 2 after decimal

    /* Constructor */
    public DecimalValueFilter() {
        super(false, true);
    }

    /* Sets how many digits are allowed after the decimal point */
    public void setDigits(int digits) {
        this.digits = digits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The parent filter runs first. If it rewrote the input, the checks below work on its
        // output.
        CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
        if (filtered != null) {
            source = filtered;
            start = 0;
            end = filtered.length();
        }

        int len = end - start;

        //Return, if length is zero
        if (len == 0) {
            return source;
        }

        int destLen = dest.length();

        //Search for the decimal point
        for (int i = 0; i < dstart; i++) {
            if (dest.charAt(i) == '.') {

                //If found the '.', then calculate digits after this
                return (destLen - (i + 1) + len > digits) ? "" : new SpannableStringBuilder(source, start, end);
            }
        }

        // If the typed text carries the point, count the text after dend plus what follows the
        // point. Typing "." at 1 in "123" gives 2 and is accepted, while in "1234" it gives 3 and
        // returns "", which rejects the edit.
        for (int i = start; i < end; ++i) {
            if (source.charAt(i) == '.') {

                //If found the '.', then calculate digits after this
                return ((destLen - dend) + (end - (i + 1)) > digits) ? "" : new SpannableStringBuilder(source, start, end);
            }
        }

        //If there is no any decimal point, then return
        return new SpannableStringBuilder(source, start, end);
    }
}
